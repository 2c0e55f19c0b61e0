/*
 * Encodes and checks a fixed phrase tied to the machine. The volume serial number of c:\ is XORed
 * into each 24-bit group of the phrase's bytes, and the result is written in the base-64 alphabet.
 * getEncodedPhrase produces that string. isValidPhrase decodes a candidate with the same serial
 * and compares the result to the phrase, so it matches only when the same cipher is used for both
 * steps. encode and decode are inverse except for zero padding, which decode strips. main prints a
 * sample string, its encoding and its decoding with a fixed cipher.
 */
package com.welvitix.install;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseKeyUtil
{
	private static final Logger logger = LogManager.getLogger(LicenseKeyUtil.class);
	
	private static final String PHRASE = "<LICENSE_PHRASE>";
	
	/**
	 * Returns an encoded phrase (base-64) as an String. Uses default
	 * drive for cipher.
	 * @return encoded phrase based on default drive.
	 */
	public static String getEncodedPhrase()
	{
		// This random value is used only if the serial lookup throws; the output then depends on
		// it and a later call cannot reproduce it.
		int cipher = (int) (Math.random() * (double) Integer.MAX_VALUE);
	  
		try
		{
			cipher = VolumeInformation.getVolumeSerialNumber("c:\\");
		}
		catch (Exception ex)
		{
			logger.error("Could not get volume serial number", ex);
		}
		
		return encode(PHRASE,cipher);
	}
	
	/**
	 * Returns true if input matches decoded PHRASE.
	 * @param encodedPhrase encoded phrase
	 * @return true if encoded phrase property decodes with default drive cipher
	 */
	public static boolean isValidPhrase(String encodedPhrase)
	{
		if(encodedPhrase == null) 
		{
			return false;
		}
		
		int cipher = (int) (Math.random() * (double) Integer.MAX_VALUE);
		
		try
		{
			cipher = VolumeInformation.getVolumeSerialNumber("c:\\");
		}
		catch (Exception ex)
		{
			logger.error("Could not get volume serial number", ex);
		}
		
		// decode ignores a trailing fragment shorter than four characters, and through mapFrom any
		// character outside the base-64 alphabet ends the JVM.
		return decode(encodedPhrase,cipher).equals(PHRASE);
	}
  
	public static void main(String[] args)
	{
		String toBeEncoded = "<LICENSE_KEY>";
		int cipher = -46378;
		
		String encoded = encode(toBeEncoded,cipher);
		
		System.out.println(toBeEncoded);
		System.out.println(encoded);
		System.out.println(decode(encoded,cipher));
	}
  
	/**
	 * Encode string with an integer cipher
	 * @param string
	 * @param cipher
	 * @return base-64 encoded string
	 */
	private static String encode(String string, int cipher)
	{
		byte[] stringArray;
		try
		{
			// Falls back to the default charset only if the UTF-8 lookup throws.
			stringArray = string.getBytes("UTF-8");
		}
		catch (Exception ignored)
		{
			stringArray = string.getBytes();
		}
	    // determine how many padding bytes to add to the output
		int paddingCount = (3 - (stringArray.length % 3)) % 3;
	    // add any necessary padding to the input
		stringArray = zeroPad(stringArray.length + paddingCount, stringArray);
	    // process 3 bytes at a time, churning data
		byte[] output = new byte[(stringArray.length / 3) * 4];
		// Each group of three bytes forms a 24-bit value, which is XORed with the cipher and split
		// into four 6-bit fields from high to low; e.g. 5 input bytes get 1 padding byte, giving 2
		// groups and 8 output characters. Only the cipher's low 24 bits reach the output.
		for (int i = 0; i < stringArray.length / 3; i++)
	    {
			int concat = (stringArray[i * 3 + 0] << 16) | (stringArray[i * 3 + 1] << 8) | (stringArray[i * 3 + 2]);
			concat = concat ^ cipher;
			output[i * 4 + 3] = (byte) mapTo((int) ((concat) & 63));
			output[i * 4 + 2] = (byte) mapTo((int) ((concat >> 6) & 63));
			output[i * 4 + 1] = (byte) mapTo((int) ((concat >> 12) & 63));
			output[i * 4 + 0] = (byte) mapTo((int) ((concat >> 18) & 63));
		}
		// Every output byte is one of the 64 ASCII characters produced by mapTo; no "=" padding
		// characters are written.
		return new String(output);
	}

	/**
	 * Decode a base-64 string with a cipher
	 * @param string
	 * @param cipher
	 * @return decoded string with trailing zero bytes removed
	 */
	private static String decode(String string, int cipher)
	{
		// process 4 characters at a time, churning data. Note that if the string is not 
		// an integral number of 4-character sets, the last fragment will be neglected
		byte[] output = new byte[(string.length() / 4) * 3];
		for (int i = 0; i < string.length() / 4; i++)
		{
			// Rebuilds the 24-bit group from four 6-bit values, most significant first; the XOR
			// with the same cipher then undoes encode.
			int concat = mapFrom(string.codePointAt(i * 4 + 0)) << 18
					| mapFrom(string.codePointAt(i * 4 + 1)) << 12
					| mapFrom(string.codePointAt(i * 4 + 2)) << 6
					| mapFrom(string.codePointAt(i * 4 + 3));
			concat = concat ^ cipher;
			// Only the low 24 bits are kept, so, as in encode, cipher bits above bit 23 have no
			// effect.
			output[i * 3 + 2] = (byte) (concat & 255);
			output[i * 3 + 1] = (byte) ((concat >> 8) & 255);
			output[i * 3 + 0] = (byte) ((concat >> 16) & 255);
		}
		// Strips trailing zero bytes, which removes encode's padding but also any zero bytes that
		// ended the original text.
		return new String(zeroTrim(output));
	}

	/**
	 * Map six-bit value to an alphanumeric value: A-Z,a-z,0-9,+,/
	 * @param val
	 * @return character code of the mapped value
	 */
	private static int mapTo(int val)
	{
		// The ranges do not overlap, so the order of the checks does not matter; e.g. 30 lies in
		// 26..51 and gives 97 + 4 = 101. A value outside 0..63 prints a message and ends the JVM
		// with status 0.
		int returnVal = 0;
		// this value is "/", special case, look it up by hand, don't calculate it
		if (val == 63)
		{
			returnVal = 47;
		}
		// this value is "+", special case, look it up by hand, don't calculate it
		else if (val == 62)
		{
			returnVal = 43;
		}
		// this range is '0'-'9'
		else if (val >= 52 && val <= 61)
		{
			returnVal = 48 + (val - 52);
		}
		// this range is 'A'-'Z'
		else if (val >= 0 && val <= 25)
		{
			returnVal = 65 + val;
		}
		// this range is 'a'-'z'
		else if (val >= 26 && val <= 51)
		{
			returnVal = 97 + (val - 26);
		}
		else
		{
			System.out.println("Not a possible six-bit value");
			System.exit(0);
		}
		return returnVal;
	}

	/**
	 * Map a six-bit character to a value
	 * 
	 * @see #mapTo(int)
	 * @param val
	 * @return six-bit value of the character
	 */
	private static int mapFrom(int val)
	{
		// input here can only be a 7-bit 'ASCII' value either +,/,0-9,A-Z, or a-z
	    int returnVal = 0;
	    // this value is "/", special case, look it up by hand, don't calculate it
	    if (val == 47)
	    {
	    	returnVal = 63;
	    }
	    // this value is "+", special case, look it up by hand, don't calculate it
	    else if (val == 43)
	    {
	    	returnVal = 62;
	    }
	    // this range is '0'-'9'
	    else if (val >= 48 && val <= 57)
	    {
	    	// Inverse of mapTo; e.g. code 53 gives 52 + 5 = 57, and code 101 gives 26 + 4 = 30 in
	    	// the lower-case branch.
	    	returnVal = 52 + (val - 48);
	    }
	    // this range is 'A'-'Z'
	    else if (val >= 65 && val <= 90)
	    {
	    	returnVal = 0 + (val - 65);
	    }
	    // this range is 'a'-'z'
	    else if (val >= 97 && val <= 122)
	    {
	    	returnVal = 26 + (val - 97);
	    }
	    // this must not be a valid base-64 character
	    else
	    {
	    	// Any other code point prints a message and ends the JVM with status 0, so one bad
	    	// character stops the whole program.
	    	System.out.println("Not a possible six-bit value");
	    	System.exit(0);
	    }
	    return returnVal;
	}

	/** pad a byte array with zeros */
	private static byte[] zeroPad(int length, byte[] bytes)
	{
		// Copies into a zero-filled array; length must be at least bytes.length, or arraycopy
		// throws.
		byte[] padded = new byte[length]; // initialized to zero by JVM
	    System.arraycopy(bytes, 0, padded, 0, bytes.length);
	    return padded;
	}
	
	/** trim a byte array of ending zeros */
	private static byte[] zeroTrim(byte[] bytes)
	{
		int length = bytes.length;
		// Scans back to the last non-zero byte; an all-zero input gives an empty array.
		while (length > 0 && bytes[length - 1] == 0)
		{
			--length;
		}
		byte[] trimmed = new byte[length];
		System.arraycopy(bytes, 0, trimmed, 0, length);
		return trimmed;
	}
}
