/*
 * Hands out the socket Coder. Before returning it, this class replaces the Coder with an EiotCoder
 * on a newly generated key whenever the key is missing or has timed out.
 */
package com.obdevex.kids.network.codec;

import com.obdevex.kids.network.socket.BinarySocketEngine;

public class CoderFactory {

	private final String cacheDir;
	private volatile Coder coder;
	private volatile EiotKey key;

	public CoderFactory(String cacheDir) { this.cacheDir = cacheDir; } // constructor

	public Coder getCoder(BinarySocketEngine engine) {
		checkSecretKey(engine);
		return coder;
	}

	private void checkSecretKey(BinarySocketEngine engine) {
		if (key == null || key.isTimeout()) {
			synchronized (CoderFactory.class) {
				if (key == null || key.isTimeout()) {
					try {
						EiotKey eiotKey = new KeyGenerator(engine, cacheDir).generateKey();
						coder = new EiotCoder(eiotKey);
						// key is published after coder, so a thread that skips the lock on seeing
						// a fresh key finds the matching coder already set.
						key = eiotKey;
					} catch (Exception e) {
						// Generation failed. key keeps its old value, so the next getCoder call
						// tries generation again.
						e.printStackTrace();
						//出问题，直接使用默认加密。
						coder = new DefaultCoder();
					}
				}
			}
		}
	}

}
