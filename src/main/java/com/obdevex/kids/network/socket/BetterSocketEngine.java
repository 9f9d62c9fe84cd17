package com.obdevex.kids.network.socket;

/** One request and its reply on a fresh connection; null on any failure. */
public class BetterSocketEngine<T> {

	private final StringSocketEngine engine;

	public BetterSocketEngine(StringSocketEngine engine) {
		this.engine = engine;
	}

	@SuppressWarnings("unchecked")
	public T request(T request) {
		try {
			engine.connect();
			engine.write(String.valueOf(request));
			return (T) engine.read();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			engine.disconnect();
		}
	}
}
