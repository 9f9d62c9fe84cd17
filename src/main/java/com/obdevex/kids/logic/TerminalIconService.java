/*
 * Fetches and replaces a terminal's icon through two channels. getIconUrl and updateIconUrl use
 * the shared NetworkClient: the first asks the socket server for the icon URL, and the second
 * uploads a picture over HTTP and then reports its two resulting URLs over the socket. load and
 * upload send a fixed binary frame to a separate secure socket engine and mirror the image into
 * the cache file icon/<terminalid>, returning that file's path. load and upload catch their own
 * errors and return null, but they build the frame before the try, so keys that are too short
 * throw to the caller.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.codec.CoderFactory;
import com.obdevex.kids.network.codec.KeyTimeoutException;
import com.obdevex.kids.network.request.FileUploadParams;
import com.obdevex.kids.network.request.GetTerminalIconUrlParams;
import com.obdevex.kids.network.request.UpdateTerminalIconUrlParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FileUploadResult;
import com.obdevex.kids.network.response.GetTerminalIconUrlResult;
import com.obdevex.kids.network.socket.SecureBinarySocketEngine;
import com.obdevex.kids.utils.IOUtil;

import java.io.File;
import java.io.FileOutputStream;

public class TerminalIconService {

	/**
	 * Sentinel that load returns when the server answers but holds no image yet, so callers can
	 * tell it apart from a failed request (null).
	 */
	public static final String NO_ICON = "NO_ICON";

	public static String getIconUrl(String userkey, String userterminalid) {
		NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        GetTerminalIconUrlResult getTerminalIconUrlResult=networkClient.socketBlockingRequest(GetTerminalIconUrlResult.class, new GetTerminalIconUrlParams(userkey, userterminalid));
		// Only a non-null result with code 0 yields the narrow image URL; every other outcome
		// returns null.
		if (getTerminalIconUrlResult!=null&&getTerminalIconUrlResult.code==0) {
			return getTerminalIconUrlResult.result.narrowimageurl;
		}

		return null;
	}

	/**
	 *获取上传图片的结果
     */
	public static String updateIconUrl(String picturePath, String userkey, String userterminalid) {
        //上传图片给服务器
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
        // The extension is the text after the last dot, so "/sdcard/a.jpg" gives "jpg"; a path
        // with no dot gives lastIndexOf -1, so the whole path is sent.
        FileUploadParams fileUploadParams=new FileUploadParams(picturePath.substring(picturePath.lastIndexOf(".")+1),"2","1","");
        FileUploadResult fileUploadResult=networkClient.http(fileUploadParams,new File(picturePath),false,FileUploadResult.class);
        if (fileUploadResult!=null&&fileUploadResult.code==0) {//上传到服务器成功给appserver服务器
            UpdateTerminalIconUrlParams updateTerminalIconUrlParams=new UpdateTerminalIconUrlParams(userkey, userterminalid, fileUploadResult.result.syspathurl, fileUploadResult.result.narrowpathurl);
            // The BasicResult of this update is not inspected, so the narrow URL is returned as
            // soon as the upload itself succeeded.
            networkClient.socketBlockingRequest(BasicResult.class,updateTerminalIconUrlParams);
            return fileUploadResult.result.narrowpathurl;
        }
		return null;
	}

	public static String load(String userkey, String userterminalid) {

		CoderFactory factory = MyApplication.getInstance().getNetworkClient().getCoderFactory();
		SecureBinarySocketEngine engine = new SecureBinarySocketEngine(com.obdevex.kids.network.Host.of("socket.vendor.example"), 11647, factory);
		byte[] userkeyBuffer = userkey.getBytes();
		byte[] userterminalidBuffer = userterminalid.getBytes();
		// Frame layout: byte 0 is the command (1 = download), bytes 1-32 hold the user key and
		// bytes 33-48 the terminal id, using the platform default charset. Keys shorter than 32
		// and 16 bytes make arraycopy throw IndexOutOfBoundsException before the try; longer keys
		// are cut.
		byte[] b = new byte[32 + 16 + 1];
		b[0] = 1;
		System.arraycopy(userkeyBuffer, 0, b, 1, 32);
		System.arraycopy(userterminalidBuffer, 0, b, 33, 16);

		// One retry is allowed on KeyTimeoutException. The finally block disconnects after every
		// attempt, including the one that continues, so the next pass reconnects from scratch.
		boolean retry = true;
		while (true) {
			try {
				engine.connect();
				engine.write(b);
				byte[] bs = engine.read();  // 下载图片
				// The reply must echo command byte 1, otherwise the download counts as failed.
				if (bs[0] != 1) {
					return null;
				}
				// The image follows a 257-byte header. A 1257-byte reply holds 1000 image bytes, a
				// reply shorter than 257 bytes means no icon, and exactly 257 bytes writes an
				// empty file.
				int imagelen = bs.length - 257;
				if (imagelen < 0) {
					return NO_ICON;  // 还么有图片
				}
				// The cache file is named after the terminal id and overwritten each time, so load
				// and upload share one copy per terminal.
				File file = new File(MyApplication.getInstance().getCacheDir(), "icon/" + userterminalid);
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					fileOutputStream.write(bs, 257, imagelen);
				} finally {
					fileOutputStream.close();
				}
				return file.getAbsolutePath();
			} catch (KeyTimeoutException e2) {
				e2.printStackTrace();
				if (retry) {
					retry = false;
					continue;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				engine.disconnect();
			}
		}
	}

	public static String upload(String picturePath, String userkey, String userterminalid) {
		// If file2Bytes yields null, the method returns before any connection is opened.
		byte[] b1 = IOUtil.file2Bytes(picturePath);
		if (b1 == null)
			return null;
		CoderFactory factory = MyApplication.getInstance().getNetworkClient().getCoderFactory();
		SecureBinarySocketEngine engine = new SecureBinarySocketEngine(com.obdevex.kids.network.Host.of("socket.vendor.example"), 11647, factory);
		byte[] userkeyBuffer = userkey.getBytes();
		byte[] userterminalidBuffer = userterminalid.getBytes();
		// Upload frame: command 2 and the same key fields as load, bytes 49-304 left zero, then
		// the picture bytes from offset 305; a 2000-byte picture gives a 2305-byte frame.
		byte[] b = new byte[305 + b1.length];
		b[0] = 2;
		System.arraycopy(userkeyBuffer, 0, b, 1, 32);
		System.arraycopy(userterminalidBuffer, 0, b, 33, 16);
		System.arraycopy(b1, 0, b, 305, b1.length);

		boolean retry = true;
		while (true) {
			try {
				engine.connect();
				engine.write(b);
				byte[] bs = engine.read();
				// A reply echoing command 2 is taken as success; nothing else in it is read.
				if (bs[0] != 2) {
					return null;
				}
				File file = new File(MyApplication.getInstance().getCacheDir(), "icon/" + userterminalid);
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					// The cache copy is filled from the local picture bytes rather than from the
					// server, so the cached icon matches what was sent without another download.
					fileOutputStream.write(b1);
				} finally {
					fileOutputStream.close();
				}
				return file.getAbsolutePath();
			} catch (KeyTimeoutException e2) {
				e2.printStackTrace();
				if (retry) {
					retry = false;
					continue;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				engine.disconnect();
			}
		}
	}
}
