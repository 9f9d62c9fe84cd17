/*
 * Sends a user's push client id and a state to the server on a background thread, then records in
 * the application's server_ok flag whether the server accepted it.
 */
package com.obdevex.kids.logic;

import android.util.Log;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.UpdatePushNotificationParams;
import com.obdevex.kids.network.response.BasicResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdatePushClientId implements Runnable {

	/**
	 * One static single-thread executor runs every update in turn, so updates reach the server in
	 * the order start was called and server_ok reflects the last one to finish.
	 */
	private static ExecutorService executorService = Executors.newSingleThreadExecutor();

	private String userid;
	private String userkey;
	private String clientId;
	private int state;

	public UpdatePushClientId(String userid, String userkey, String clientId, int state) {
		this.userid = userid;
		this.userkey = userkey;
		this.clientId = clientId;
		this.state = state;
	}

	public void start() {
		executorService.execute(this);
	}

	@Override
	public void run() {
		MyApplication application= MyApplication.getInstance();
        NetworkClient networkClient = application.getNetworkClient();
		BasicResult basicResult=networkClient.socketBlockingRequest(BasicResult.class,new UpdatePushNotificationParams(userkey,userid,clientId,state));
        Log.e("TAG","basicResult="+basicResult);
		// A null result counts as failure, just like a non-zero code.
		if (basicResult!=null&&basicResult.code==0){
			application.server_ok=true;
		}else{
			application.server_ok=false;
		}
	}
}
