/*
 * Formats a double the way C's %.Ng conversion does, using a precision parsed once from the format
 * string. sprintf rounds the exact binary value to p significant digits and takes the decimal
 * exponent from a %e rendering. From that exponent it picks scientific or fixed notation, and
 * stripZeros then trims the mantissa.
 */
package com.welvitix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Formats a double as C's printf does for one "%.Ng" conversion: like Java's %g, but rounding the
 * exact binary value with ties to even, with the trailing zeros of the mantissa removed and the
 * exponent written as e+XX.
 */
public class PrintfFormat
{
	private final Locale m_locale;
	private final int m_precision;

	public PrintfFormat(Locale locale, String format)
	{
		m_locale = locale;
		int dot = format.indexOf('.');
		// Reads the digits between the dot and the last character, so "%.4g" gives 4; a format
		// with no dot uses 6.
		m_precision = dot < 0 ? 6 : Integer.parseInt(format.substring(dot + 1, format.length() - 1));
	}

	public String sprintf(double value)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
			return String.valueOf(value).toLowerCase(Locale.US).replace("infinity", "inf");
		// As in C, a precision of 0 counts as 1.
		int p = Math.max(m_precision, 1);
		// Zero stays a double to keep the sign of -0.0
		Object rounded = value == 0 ? (Object) value : new BigDecimal(value).round(new MathContext(p, RoundingMode.HALF_EVEN));
		// C chooses scientific notation when the exponent is below -4 or not below the precision
		String e = String.format(m_locale, "%." + (p - 1) + "e", rounded);
		int exponent = Integer.parseInt(e.substring(e.indexOf('e') + 1));
		// Example for p = 6: 0.000123456 has exponent -4, which is not below -4, so it takes the
		// fixed branch with 6-1+4 = 9 decimals and gives 0.000123456; 1234567 has exponent 6,
		// which is not below 6, so it gives 1.23457e+06.
		if (exponent < -4 || exponent >= p)
		{
			String mantissa = stripZeros(e.substring(0, e.indexOf('e')));
			return mantissa + String.format("e%s%02d", exponent < 0 ? "-" : "+", Math.abs(exponent));
		}
		// p-1-exponent decimals keep exactly p significant digits in fixed notation.
		return stripZeros(String.format(m_locale, "%." + (p - 1 - exponent) + "f", rounded));
	}

	private String stripZeros(String number)
	{
		// Only a number with a decimal separator ('.' or a locale's ',') is trimmed, so "100"
		// keeps its zeros.
		if (number.indexOf('.') < 0 && number.indexOf(',') < 0)
			return number;
		int end = number.length();
		while (number.charAt(end - 1) == '0')
			end--;
		// Drops a separator left dangling, so "1.000" becomes "1" and not "1.".
		if (!Character.isDigit(number.charAt(end - 1)))
			end--;
		return number.substring(0, end);
	}
}
