package com.obdevex.kids.network.codec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdevex.kids.network.socket.BinarySocketEngine;

import java.io.File;
import java.nio.charset.Charset;

/**
 * The session key: the one cached in the cache dir while it is valid, else a new one from the server
 * (plaintext frame {"cmd":"getsecretkey"} on a connection of its own to the engine's host and port).
 */
public class KeyGenerator {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final BinarySocketEngine engine;
	private final File file;

	public KeyGenerator(BinarySocketEngine engine, String cacheDir) {
		this.engine = engine;
		this.file = new File(cacheDir, "eiot.key");
	}

	public EiotKey generateKey() throws Exception {
		EiotKey key = EiotKey.deSerializeFromFile(file);
		if (key != null && !key.isTimeout())
			return key.setFilePath(file.getPath());

		BinarySocketEngine plain = new BinarySocketEngine(engine.getHost(), engine.getPort());
		byte[] reply;
		try {
			plain.connect();
			plain.write("{\"cmd\":\"getsecretkey\"}".getBytes(UTF8));
			reply = plain.read();
		} finally {
			plain.disconnect();
		}
		JsonObject json = JsonParser.parseString(new String(reply, UTF8)).getAsJsonObject();
		if (json.get("code").getAsInt() != 0)
			throw new Exception("key exchange refused");
		JsonObject result = json.getAsJsonObject("result");
		key = new EiotKey().setAppid(result.get("appid").getAsString())
				.setSecretKey(result.get("key").getAsString().getBytes(UTF8))
				.setExpires(result.get("expires").getAsLong())
				.setFilePath(file.getPath());
		key.serializeToFile(file);
		return key;
	}
}
