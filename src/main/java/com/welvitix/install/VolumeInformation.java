/*
 * Reads a Windows volume's serial number through JNA's Kernel32 binding, and reports every failure
 * as an IOException.
 */
package com.welvitix.install;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;

/**
 * Reads the serial number of a Windows volume.
 */
public class VolumeInformation
{
	/**
	 * Returns the serial number of the volume at root, e.g. "c:\\".
	 * 
	 * @throws IOException where there is no such volume
	 */
	public static int getVolumeSerialNumber(String root) throws IOException
	{
		if (!Platform.isWindows())
		{
			// Other platforms get the same exception type as a missing volume, so callers need
			// only one error path.
			throw new IOException("No Windows volume " + root + " on this system");
		}
		IntByReference serialNumber = new IntByReference();
		// Only the serial number buffer is passed; name and file-system buffers are null with size
		// 0.
		if (!Kernel32.INSTANCE.GetVolumeInformation(root, null, 0, serialNumber, null, null, null, 0))
		{
			// Adds the Win32 error code to help tell a missing drive from other failures.
			throw new IOException("Cannot read volume information of " + root + ": error "
					+ Kernel32.INSTANCE.GetLastError());
		}
		return serialNumber.getValue();
	}
}
