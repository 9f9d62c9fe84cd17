package com.obdevex.kids.network.http;

import java.nio.charset.Charset;

/** A serviceapi reply body: 4-byte big-endian state code, then the JSON text (UTF-8). */
public class EntityDecoder {

	public int stateCode;
	public String json;

	public EntityDecoder decode(byte[] bytes) {
		stateCode = ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
		json = new String(bytes, 4, bytes.length - 4, Charset.forName("UTF-8"));
		return this;
	}
}
