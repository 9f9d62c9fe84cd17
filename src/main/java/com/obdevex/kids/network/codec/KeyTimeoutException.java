/*
 * An unchecked exception that carries only a message and no other state.
 */
package com.obdevex.kids.network.codec;

public class KeyTimeoutException extends RuntimeException {

	public KeyTimeoutException(String message) {
		super(message);
	}
}
