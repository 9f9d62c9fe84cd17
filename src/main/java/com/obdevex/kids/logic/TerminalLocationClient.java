/*
 * Asks the server to locate a terminal and streams the answer as an RxJava Observable. The
 * constructor serializes the location request and a heartbeat once, and each requestLocation call
 * builds a fresh RequestLocation. Its subscribe opens a secure string socket, sends the request
 * and blocks while reading JSON lines. A one-second timer on another thread counts down a shared
 * timeout, sends a heartbeat every tenth second and closes the socket when time runs out, while
 * progress replies extend the timeout. requestLocation shares the timer handle and disposes it
 * when the stream ends or is disposed.
 */
package com.obdevex.kids.logic;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.NetworkException;
import com.obdevex.kids.network.codec.CoderFactory;
import com.obdevex.kids.network.request.HeartParams;
import com.obdevex.kids.network.request.LocationActiveParams;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.socket.SecureStringSocketEngine;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.utils.NetUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class TerminalLocationClient {

	private final String json;
	private final String heart;

	public TerminalLocationClient(String userkey, String userid, String terminalid) {
		NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
		// Both payloads are fixed per client, so one instance can be reused for repeated requests
		// about the same terminal.
		this.json = networkClient.getGson().toJson(new LocationActiveParams(userkey, userid, terminalid));
		this.heart = networkClient.getGson().toJson(new HeartParams(userkey, userid));
	}

	public ObservableSource<LocationActiveResult.Result> requestLocation() {

		// Without a network connection the caller gets an immediate NetworkException and no socket
		// is opened.
		if (!NetUtil.checkNet(MyApplication.getInstance())) {
			return Observable.error(new NetworkException());
		}

		final RequestLocation request = new RequestLocation(json, heart);
		// The timer is disposed both here and on terminate, so heartbeats and the countdown stop
		// however the stream ends; resetting it to null keeps the second handler from disposing it
		// again.
		return Observable.create(request).doOnDispose(new Action() {
			@Override
			public void run() throws Exception {
				if (request.timer != null) {
					request.timer.dispose();
					request.timer = null;
				}
			}
		})
				.doOnTerminate(new Action() {
					@Override
					public void run() throws Exception {
						if (request.timer != null) {
							request.timer.dispose();
							request.timer = null;
						}
					}
				})
				.compose(new ThreadTransformer<LocationActiveResult.Result>());
	}

	static class RequestLocation implements ObservableOnSubscribe<LocationActiveResult.Result> {

		Disposable timer;
		/**
		 * Seconds left before the socket is closed. Both the timer thread and the reading thread
		 * use it, hence volatile and the synchronized accessors.
		 */
		private volatile long timeout = 15;
		private final String json;
		private final String heart;

		public RequestLocation(String json, String heart) {
			this.json = json;
			this.heart = heart;
		}

		private synchronized long tick() {
			return --timeout;
		}

		private synchronized void extend(long seconds) {
			timeout = timeout + seconds;
		}

		@Override
		public void subscribe(@NonNull final ObservableEmitter<LocationActiveResult.Result> e) throws Exception {

			CoderFactory factory = MyApplication.getInstance().getNetworkClient().getCoderFactory();
			final SecureStringSocketEngine engine = new SecureStringSocketEngine(com.obdevex.kids.network.Host.of("socket.vendor.example"), 11645, factory, true);
			try {
				engine.connect();
			} catch (IOException e1) {
				// When connect fails, the timer and the cancellable are never set up, so only the
				// engine needs closing.
				engine.disconnect();
				if (!e.isDisposed()) {
					e.onError(new NetworkException());
				}
				return;
			}

			// Disposing the subscription closes the socket from the disposing thread while
			// subscribe may still be blocked reading.
			e.setCancellable(new Cancellable() {
				@Override
				public void cancel() throws Exception {
					engine.disconnect();
				}
			});

			timer = Observable.interval(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
				@Override
				public void accept(@NonNull Long aLong) throws Exception {
					// With the initial 15 seconds and no progress replies, ticks 0-14 bring the
					// count to 0 and tick 15 drops it to -1, so the socket closes after about 16
					// seconds. Later ticks repeat the close until the timer is disposed.
					if(tick() < 0){
						engine.disconnect();  // 异步关闭
						return;
					}

					// Heartbeats go out at ticks 10, 20, 30 and so on, never at tick 0 right after
					// the request.
					if (aLong != 0 && aLong % 10 == 0) {
						IOUtil.write(engine, heart);  // 发心跳
					}
				}
			});

			IOUtil.write(engine, json);  // 发请求
			Gson gson = MyApplication.getInstance().getNetworkClient().getGson();
			String line;
			// Lines whose code is not 0, or whose state is not handled below, are skipped and the
			// loop keeps waiting.
			while ((line = IOUtil.read(engine)) != null) {  // 等待返回数据
				if (e.isDisposed()) {
					engine.disconnect();
					return;
				}
				LocationActiveResult result = gson.fromJson(line, LocationActiveResult.class);
				if (result.code == 0) {
					switch (result.result.state) {
						case 0:
						case 1:
							engine.disconnect();
							LocationResult.Data data = result.result.content;
							// Coordinates arrive as integer millionths of a degree, so 39904200
							// becomes 39.9042.
							data.latLng = new LatLng(data.googleLat / 1E6, data.googleLng / 1E6);
							// Reverse geocoding runs on this same subscribe thread before the
							// result is emitted.
							data.address = GeocodeService.getInstance().aMapRegeocodeSearch(data.latLng.latitude, data.latLng.longitude);
							if (!e.isDisposed()) {
								e.onNext(result.result);
								e.onComplete();
							}
							return;
						// States 3 to 5 all end the stream with the result flagged as powered off.
						case 3:
						case 4:
						case 5:
							engine.disconnect();
							result.result.isPowerOff = true;
							if (!e.isDisposed()) {
								e.onNext(result.result);
								e.onComplete();
							}
							return;
						case 2:
							// extend the wait while the terminal reports it is still working
							extend(60);
							result.result.isOnLine = true;
							if (!e.isDisposed()) {
								// Progress is emitted as an intermediate onNext, and the stream
								// stays open for a later final state.
								e.onNext(result.result);
							}
							break;
					}
				}
			}

			// The loop ends here once the read returns null, for example after the timer closed
			// the socket, and this is reported as a NetworkException.
			engine.disconnect();
			if (!e.isDisposed()) {
				e.onError(new NetworkException());
			}
		}
	}
}
