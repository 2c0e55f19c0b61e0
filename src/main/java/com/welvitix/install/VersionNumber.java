/*
 * Parses versions of two or three dot-separated numbers and compares them, with a missing third
 * number acting as a wildcard. The constructor rejects any other form. isIncluding tests whether
 * one version covers another, and compareTo treats an absent third number as equal to any.
 */
package com.welvitix.install;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionNumber implements Comparable<VersionNumber> {

	/**
	 * Group 4 holds the optional third number without its dot. Group 3 includes the dot, so only
	 * group 4 is parsed.
	 */
	private static final Pattern VERSION_PATTERN = Pattern
			.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");

	/**
	 * numberThree stays null when the string has only two parts. The constructor always sets the
	 * other two.
	 */
	private Integer numberOne = null, numberTwo = null, numberThree = null;

	public VersionNumber(final String versionString) {
		Matcher versionMatcher = VERSION_PATTERN.matcher(versionString);
		if (!versionMatcher.matches()) {
			throw new RuntimeException("Invalid version string: "
					+ versionString);
		}
		// The pattern only checks for digits, so a long run of digits can still overflow int, and
		// parseInt then throws NumberFormatException.
		numberOne = Integer.parseInt(versionMatcher.group(1));
		numberTwo = Integer.parseInt(versionMatcher.group(2));
		if (versionMatcher.group(4) != null) {
			numberThree = Integer.parseInt(versionMatcher.group(4));
		}
	}

	/**
	 * Checks whether this version covers the given one; a version without a
	 * third number includes every third number of the same major.minor.
	 */
	public boolean isIncluding(final VersionNumber otherVersion) {
		// equals is used for equality because == on Integer objects compares identity. A version
		// with a third number never includes one without it: "3.1.7" does not include "3.1", while
		// "3.1" does include "3.1.7".
		return ((numberOne > otherVersion.numberOne)
				|| (numberOne.equals(otherVersion.numberOne) && numberTwo > otherVersion.numberTwo) || (numberOne.equals(otherVersion.numberOne)
				&& numberTwo.equals(otherVersion.numberTwo) && numberThree == null)) || (numberOne.equals(otherVersion.numberOne)
				&& numberTwo.equals(otherVersion.numberTwo) && numberThree != null
				&& otherVersion.numberThree != null && numberThree >= otherVersion.numberThree)
				;
	}

	@Override
	public String toString() {
		// Rebuilds the text from the parsed numbers, so leading zeros such as "03.1" come back as
		// "3.1".
		return numberOne.toString() + '.' + numberTwo.toString()
				+ ((numberThree != null) ? ("." + numberThree.toString()) : "");
	}

	public static void main(final String[] argv) {
		// Prints true, since a two-part version includes every third number of that major.minor.
		VersionNumber version = new VersionNumber("3.1");
		VersionNumber otherVersion = new VersionNumber("3.1.7");

		System.out.println(version.isIncluding(otherVersion));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(VersionNumber otherVersion) {
		// a missing third number compares as equal
		if (numberOne <= otherVersion.numberOne
				&& (!numberOne.equals(otherVersion.numberOne) || numberTwo <= otherVersion.numberTwo)
				&& (!numberOne.equals(otherVersion.numberOne)
				|| !numberTwo.equals(otherVersion.numberTwo) || numberThree == null
				|| otherVersion.numberThree == null || numberThree <= otherVersion.numberThree)) {
			// Reached when this version is not greater than the other. If it is not smaller
			// either, the result is 0, so "3.1" against "3.1.7" gives 0.
			if (numberOne >= otherVersion.numberOne
					&& (!numberOne.equals(otherVersion.numberOne) || numberTwo >= otherVersion.numberTwo)
					&& (!numberOne.equals(otherVersion.numberOne)
					|| !numberTwo.equals(otherVersion.numberTwo) || numberThree == null
					|| otherVersion.numberThree == null || numberThree >= otherVersion.numberThree)) {
				return 0;
			}
			return -1;
		}

		// Reached when the first test fails: "3.2" against "3.1.9" fails numberTwo <= and returns
		// 1.
		return 1;
	}
}
