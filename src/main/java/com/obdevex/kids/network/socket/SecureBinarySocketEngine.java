/*
 * Wraps each frame in the coder that the factory hands out for this engine, optionally as base64.
 * write() fetches a fresh coder every time and keeps it. read() decodes with that last one,
 * fetching one only if nothing was written yet. volatile lets a reading thread see the writer's
 * coder.
 */
package com.obdevex.kids.network.socket;

import com.obdevex.kids.network.codec.Coder;
import com.obdevex.kids.network.codec.CoderFactory;

import java.io.IOException;

/** Frames encoded by the session coder (binary ports: no base64). */
public class SecureBinarySocketEngine extends BinarySocketEngine {

	private final CoderFactory factory;
	private final boolean base64;
	private volatile Coder coder;

	public SecureBinarySocketEngine(String host, int port, CoderFactory factory) {
		this(host, port, factory, false, false);
	}

	SecureBinarySocketEngine(String host, int port, CoderFactory factory, boolean base64, boolean persistent) {
		super(host, port, persistent);
		this.factory = factory;
		this.base64 = base64;
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		coder = factory.getCoder(this);
		writeFrame(coder.encode(bytes, base64));
	}

	@Override
	public byte[] read() throws IOException {
		if (coder == null) coder = factory.getCoder(this);
		return coder.decode(readFrame(), base64);
	}
}
