/*
 * Holds a low and a high double limit, which can be read singly or as a two-element array and
 * widened to cover new values.
 */
package com.welvitix.util;

	public class Range 
	{
		private double lowLimit;
		private double highLimit;
		
		public Range(double[] limits)
		{
			this(limits[0], limits[1]);
		}
		
		public Range(double lowLimit, double highLimit)
		{
			this.lowLimit = lowLimit;
			this.highLimit = highLimit;
		}
		
		public double getLowLimit() {
			return lowLimit;
		}

		public double getHighLimit() {
			return highLimit;
		}

		public double[] toArray()
		{
			return new double[]{lowLimit, highLimit};
		}
		
		/**
		 * The range only grows: extending [2,5] with 7 gives [2,7], and extending it with 3 leaves
		 * it unchanged.
		 */
		public void extendToInclude(double value)
		{
			lowLimit = Math.min(lowLimit, value);
			highLimit = Math.max(highLimit, value);
		}
	}
