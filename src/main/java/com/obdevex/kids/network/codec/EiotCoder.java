/*
 * Encrypts outgoing socket data and decrypts incoming data with the DES key held in an EiotKey
 * that it shares with CoderFactory. encode frames the ciphertext, optionally Base64-encoded, as
 * the fixed prefix, then the length-prefixed appid, then the data. decode looks for the same
 * prefix, strips only those six bytes and decrypts the rest. Input without the prefix is returned
 * unchanged.
 */
package com.obdevex.kids.network.codec;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * 完成对SOCKET数据的加解密。
 *
 */
public class EiotCoder implements Coder {

	private static final byte[] PREFIX = "SECRET".getBytes();

	private final EiotKey key;

	public EiotCoder(EiotKey key) { this.key = key; } // constructor

	@Override
	public byte[] encode(byte[] bytes, boolean base64) {
		byte[] dataBuffer = doEncrypt(bytes, base64);

		byte[] appidBuffer = key.getAppid();
		// Example: appid "abc" is stored as 7 bytes, so 16 bytes of ciphertext give a 6 + 7 + 16 =
		// 29 byte frame.
		int totalLength = PREFIX.length + appidBuffer.length + dataBuffer.length;
		// 最终发送出去的SOCKET数据：PREFIX + appid + 加密数据
		byte[] totalBuffer = new byte[totalLength];
		System.arraycopy(PREFIX, 0, totalBuffer, 0, PREFIX.length);
		System.arraycopy(appidBuffer, 0, totalBuffer, PREFIX.length, appidBuffer.length);
		System.arraycopy(dataBuffer, 0, totalBuffer, PREFIX.length + appidBuffer.length, dataBuffer.length);
		return totalBuffer;
	}

	private byte[] doEncrypt(byte[] data, boolean base64) {

		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(key.getSecretKey().getEncoded());
			cipher.init(Cipher.ENCRYPT_MODE, key.getSecretKey(), iv);
			if (base64)
				return Base64.encode(cipher.doFinal(data), Base64.DEFAULT);
			else
				return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	@Override
	public byte[] decode(byte[] bytes, boolean base64) {
	    // Input too short to hold the prefix expires the key and removes its file. Because
	    // CoderFactory checks this same EiotKey, its next getCoder call generates a new key.
	    if(bytes.length < 6) {
	        key.delete();
	        throw new KeyTimeoutException("Key timeout!");
        }

		byte[] prefix = new byte[6];
		System.arraycopy(bytes, 0, prefix, 0, 6);

		if (checkPrefix(prefix)) {
			try {
				// 减去PREFIX的长度
				byte[] data = new byte[bytes.length - 6];
				System.arraycopy(bytes, 6, data, 0, data.length);

				Cipher decryptCipher = Cipher.getInstance("DES");
				decryptCipher.init(Cipher.DECRYPT_MODE, key.getSecretKey());

				if (base64)
					return decryptCipher.doFinal(Base64.decode(data, Base64.DEFAULT));
				else return decryptCipher.doFinal(data);

			} catch (Exception e) {
				// Any failure, including bad Base64 or bad padding, becomes an
				// IllegalStateException that keeps the cause.
				throw new IllegalStateException("Decryption failed", e);
			}
		}

		return bytes;
	}

	private boolean checkPrefix(byte[] prefix) {
		return PREFIX[0] == prefix[0] && PREFIX[1] == prefix[1] && PREFIX[2] == prefix[2]
				&& PREFIX[3] == prefix[3] && PREFIX[4] == prefix[4] && PREFIX[5] == prefix[5];
	}

}
