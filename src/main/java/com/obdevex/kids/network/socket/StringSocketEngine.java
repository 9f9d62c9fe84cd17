/*
 * Turns strings into UTF-8 bytes and back, leaving framing and transport to the wrapped binary
 * engine. The package-private constructor lets a subclass supply a different engine, as
 * SecureStringSocketEngine does with an encoding one.
 */
package com.obdevex.kids.network.socket;

import java.io.IOException;
import java.nio.charset.Charset;

/** Plain text messages (UTF-8) over frames, no encoding. */
public class StringSocketEngine {

	static final Charset UTF8 = Charset.forName("UTF-8");

	final BinarySocketEngine engine;

	public StringSocketEngine(String host, int port) {
		this(new BinarySocketEngine(host, port));
	}

	StringSocketEngine(BinarySocketEngine engine) {
		this.engine = engine;
	}

	public void connect() throws IOException {
		engine.connect();
	}

	public void write(String message) throws IOException {
		engine.write(message.getBytes(UTF8));
	}

	public String read() throws IOException {
		return new String(engine.read(), UTF8);
	}

	public void disconnect() {
		engine.disconnect();
	}
}
