package com.obdevex.kids.network.codec;

/** No key: messages go as they are (plaintext frames, which the server passes through). */
public class DefaultCoder implements Coder {

	@Override
	public byte[] encode(byte[] bytes, boolean base64) {
		return bytes;
	}

	@Override
	public byte[] decode(byte[] bytes, boolean base64) {
		return bytes;
	}
}
