/*
 * Opens one TCP socket per connect() and moves length-prefixed byte frames over it. write() and
 * read() hand off to writeFrame and readFrame, which subclasses reuse after encoding or before
 * decoding. connect() must run first, or both throw "not connected". A persistent engine waits
 * indefinitely for the next frame; otherwise a read gives up after 30 seconds.
 */
package com.obdevex.kids.network.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A TCP connection carrying frames: 4-byte big-endian length, then the message. */
public class BinarySocketEngine {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private final String host;
	private final int port;
	private final boolean persistent;
	private volatile Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public BinarySocketEngine(String host, int port) {
		this(host, port, false);
	}

	public BinarySocketEngine(String host, int port, boolean persistent) {
		this.host = host;
		this.port = port;
		this.persistent = persistent;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public void connect() throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		// A timeout of 0 means a read blocks until data comes or the socket is closed.
		s.setSoTimeout(persistent ? 0 : READ_TIMEOUT);
		in = new DataInputStream(s.getInputStream());
		out = new DataOutputStream(s.getOutputStream());
		// Published last, after both streams exist, so disconnect() never sees a half-built
		// connection.
		socket = s;
	}

	public void write(byte[] bytes) throws IOException {
		writeFrame(bytes);
	}

	public byte[] read() throws IOException {
		return readFrame();
	}

	/**
	 * Synchronized so frames from two writer threads never interleave their length and body.
	 */
	protected final synchronized void writeFrame(byte[] bytes) throws IOException {
		if (out == null) throw new IOException("not connected");
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}

	protected final byte[] readFrame() throws IOException {
		if (in == null) throw new IOException("not connected");
		// The header decides the buffer. A header of 5 makes readFully block until exactly 5 bytes
		// arrive; a stream that ends early throws EOFException.
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return bytes;
	}

	/** Safe from any thread: a blocked read ends with an IOException. */
	public void disconnect() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}
}
