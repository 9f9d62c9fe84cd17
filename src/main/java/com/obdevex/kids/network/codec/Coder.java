/*
 * Turns message bytes into their sent form and back; each implementation decides what the base64
 * flag does.
 */
package com.obdevex.kids.network.codec;

public interface Coder {

	byte[] encode(byte[] bytes, boolean base64);

	byte[] decode(byte[] bytes, boolean base64);
}
