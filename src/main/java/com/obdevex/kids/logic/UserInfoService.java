/*
 * Reads and writes the user profile through an HTTP service API and handles the profile picture
 * separately. Both methods post a multipart form whose single field j carries the JSON request,
 * select the operation with the cmd header and decode the reply with EntityDecoder. query also
 * refreshes the stored icon URL through the socket channel. update first uploads a new local
 * picture and then posts the profile. Both block the calling thread.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.http.EntityDecoder;
import com.obdevex.kids.network.request.FileUploadParams;
import com.obdevex.kids.network.request.QueryUserImage;
import com.obdevex.kids.network.request.UpdateUserImage;
import com.obdevex.kids.network.request.UpdateUserInfoParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FileUploadResult;
import com.obdevex.kids.network.response.QueryUserImageResult;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.UserDefault;

import java.io.File;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserInfoService {

	public static String query(String userid, String userkey) {
		NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
		Request.Builder builder = new Request.Builder().url(com.obdevex.kids.network.Host.of("http://203.0.113.10/serviceapi"));
		builder.addHeader("cmd", "getuserinfo");
		builder.addHeader("version", "1.0");
		builder.addHeader("licence", "YOUR_LICENCE_KEY");
		// userid and userkey are inserted without escaping, so for the JSON to stay valid they
		// must not contain quotes or backslashes.
		String j = "{\"userid\":\""+userid+"\",\"userkey\":\""+userkey +"\",\"syschannel\":\"和相伴-和相伴\"}";
		MultipartBody body = new MultipartBody.Builder().addFormDataPart("j", j).build();
		builder.post(body);
		
		String json = null;
		try {
			Call call = networkClient.okHttpClient().newCall(builder.build());
			Response response = call.execute();
			if (response.isSuccessful()) {
                EntityDecoder d=new EntityDecoder().decode(response.body().bytes());
				// json is set before the icon lookup, so an exception during the lookup still
				// returns the profile JSON.
				json = d.json;
				Logger.i("code: " + d.stateCode + ", json: " + json);
				response.close();

				QueryUserImageResult queryUserImageResult=networkClient.socketBlockingRequest(QueryUserImageResult.class,new QueryUserImage(userid,userkey));
				// The icon URL is stored under the userid only when the socket query succeeds;
				// otherwise UserDefault is not touched.
				if (queryUserImageResult!=null&&queryUserImageResult.code==0){
					UserDefault userDefault=new UserDefault(userid);
					userDefault.setIconUrl(queryUserImageResult.result.narrowimageurl);
				}

			} else {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// null means the HTTP call threw or returned a non-success status.
		return json;
	}

	public static int update(UpdateUserInfoParams params) {
		NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
		OkHttpClient okHttpClient = networkClient.okHttpClient();
		Request.Builder builder = new Request.Builder().url(com.obdevex.kids.network.Host.of("http://203.0.113.10/serviceapi"));
		builder.addHeader("cmd", "updateuserinfo");
		builder.addHeader("version", "1.0");
		builder.addHeader("licence", "YOUR_LICENCE_KEY");
		// The params are serialized before the upload, so the posted JSON carries params.filename
		// as given, including a local path.
		String j = networkClient.getGson().toJson(params);
		MultipartBody.Builder b = new MultipartBody.Builder().addFormDataPart("j", j);
		// A filename starting with "/" is treated as a local file to upload. A failed upload is
		// skipped without notice and the profile is still posted.
		if (params.filename != null && params.filename.startsWith("/")) {

			FileUploadParams fileUploadParams=new FileUploadParams(params.fileextraname,"2","1","");
			FileUploadResult fileUploadResult=networkClient.http(fileUploadParams,new File(params.filename),false,FileUploadResult.class);
			if (fileUploadResult!=null&&fileUploadResult.code==0){
				UserDefault userDefault=new UserDefault(params.userid);
				userDefault.setIconUrl(fileUploadResult.result.narrowpathurl);
				networkClient.socketBlockingRequest(BasicResult.class,new UpdateUserImage(params.userid,params.userkey,fileUploadResult.result.syspathurl,fileUploadResult.result.narrowpathurl));
			}

		}
		builder.post(b.build());
		
		// Returns the decoded state code, or -1 for a non-success HTTP status or any exception.
		int code = -1;
		try {
			Call call = okHttpClient.newCall(builder.build());
			Response response = call.execute();
			if (response.isSuccessful()) {
                EntityDecoder d=new EntityDecoder().decode(response.body().bytes());
				code = d.stateCode;
				Logger.i("code: " + d.stateCode + ", json: " + d.json);
				response.close();
			} else {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
		}
		return code;
	}


}
