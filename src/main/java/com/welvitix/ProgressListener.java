/*
 * Single-method callback that receives a done count, a total and a label, and returns a boolean.
 */
package com.welvitix;

public interface ProgressListener {
	boolean calcProgressed(int done, int total, String label);
}
