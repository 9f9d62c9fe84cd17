package com.obdevex.kids.network.socket;

import com.obdevex.kids.network.codec.CoderFactory;

/**
 * JSON messages encoded by the session coder with base64 (string ports). Persistent: no read timeout,
 * read() gives each message as it comes until disconnect() (from any thread).
 */
public class SecureStringSocketEngine extends StringSocketEngine {

	public SecureStringSocketEngine(String host, int port, CoderFactory factory) {
		this(host, port, factory, false);
	}

	public SecureStringSocketEngine(String host, int port, CoderFactory factory, boolean persistent) {
		super(new SecureBinarySocketEngine(host, port, factory, true, persistent));
	}
}
