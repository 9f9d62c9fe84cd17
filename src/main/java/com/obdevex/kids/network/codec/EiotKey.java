/*
 * Holds the session key material: the length-prefixed appid that EiotCoder writes into every
 * frame, the DES key, an expiry time in milliseconds and the path of the file it is cached in.
 * Setters return this, so a key can be built in one chain. The key is Java-serialized to and from
 * that file, and isTimeout decides when CoderFactory replaces it.
 */
package com.obdevex.kids.network.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Key;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EiotKey implements Serializable {

    private static final long serialVersionUID = 1L;

	private byte[] appid;
	private Key secretKey;
	/** the time to invalid */
	private long expires;
	private String path;

	public static EiotKey deSerializeFromFile(File file) {
		// Returns null when the file is missing or reading fails for any reason, so callers must
		// handle null.
		if (file == null || !file.exists())
			return null;

		EiotKey key = null;
		try (FileInputStream fis = new FileInputStream(file);
				ObjectInputStream is = new ObjectInputStream(fis)) {
			key = (EiotKey) is.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return key;
	}

	public void serializeToFile(File file) {
		if (file == null)
			return;

		try (FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream os = new ObjectOutputStream(fos)) {
			os.writeObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public EiotKey setAppid(String appid) {
		byte[] bytes = appid.getBytes();
		// Example: "abc" gives Util.wrapInt(3) in the first four bytes, then the three characters,
		// seven bytes in all.
		byte[] appidLength = Util.wrapInt(bytes.length);
		this.appid = new byte[bytes.length + 4];
		System.arraycopy(appidLength, 0, this.appid, 0, 4);
		System.arraycopy(bytes, 0, this.appid, 4, bytes.length);
		return this;
	}

	public EiotKey setSecretKey(byte[] keyBytes) throws Exception {
		this.secretKey = toKey(keyBytes);
		return this;
	}

	/**
	 * date to decimal milliseconds
	 */
	public EiotKey setExpires(long expires) {
		this.expires = expires;
		return this;
	}

	public byte[] getAppid() { return appid; }
	public Key getSecretKey() { return secretKey; }
	public void delete() {
        // Setting expires to now makes isTimeout true at once. setFilePath must have been called
        // first, because new File rejects a null path.
        setExpires(System.currentTimeMillis());
	    File file = new File(path);
        if (file.exists()) file.delete();
	}

	public EiotKey setFilePath(String path) {
		this.path = path;
		return this;
	}

	// 距离过期不足5分钟即视为超时
	public boolean isTimeout() {
		long currentTimeMillis = System.currentTimeMillis();
		// Example: expires 600000 ms ahead gives false, while 200000 ms ahead gives true. An unset
		// expires of 0 is always timed out.
		return (expires - currentTimeMillis) < 300000L;
	}

	private Key toKey(byte[] key) throws Exception {
		// DESKeySpec needs at least eight bytes and uses the first eight; shorter input throws
		// InvalidKeyException.
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = keyFactory.generateSecret(dks);
		return secretKey;
	}

}
