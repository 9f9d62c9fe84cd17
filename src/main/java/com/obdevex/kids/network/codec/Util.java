/*
 * Byte helpers for building frames.
 */
package com.obdevex.kids.network.codec;

public class Util {

	/** 4 bytes, big-endian. */
	public static byte[] wrapInt(int value) {
		// For example, 258 gives 00 00 01 02. >>> shifts in zeros, and each cast keeps only the
		// low 8 bits.
		return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
	}
}
