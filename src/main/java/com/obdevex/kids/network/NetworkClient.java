/*
 * Performs blocking requests to a backend over socket engines and over HTTP, with Observable
 * wrappers for the socket JSON calls. JSON requests are serialized with one shared Gson and sent
 * through a SecureStringSocketEngine on the port picked by the public entry point, and the reply
 * is parsed into the caller's class. Binary file transfers use a SecureBinarySocketEngine with a
 * leading command byte. Every socket path opens a fresh engine per call, retries once after a
 * KeyTimeoutException, disconnects after each attempt and reports failure as null or false instead
 * of throwing.
 */
package com.obdevex.kids.network;

import android.content.Context;

import com.obdevex.kids.network.codec.CoderFactory;
import com.obdevex.kids.network.codec.KeyTimeoutException;
import com.obdevex.kids.network.http.HttpH5Params;
import com.obdevex.kids.network.request.HttpParams;
import com.obdevex.kids.network.socket.SecureBinarySocketEngine;
import com.obdevex.kids.network.socket.SecureStringSocketEngine;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.BitmapUtil;
import com.obdevex.kids.utils.IOUtil;
import com.obdevex.kids.utils.Logger;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkClient {
    /**
     * A fixed pool of eight threads; work placed on scheduler runs on at most eight of them at
     * once.
     */
    public static final ExecutorService ioExecutor = Executors.newFixedThreadPool(8);
    public static final Scheduler scheduler = Schedulers.from(ioExecutor);
    /**
     * Content type of the file part in the multipart HTTP bodies.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    private final OkHttpClient okHttpClient;
    /**
     * Shared by every socket engine this client creates, and built from the app cache directory.
     */
    private final CoderFactory coderFactory;
    private final Gson gson;

    public NetworkClient(Context context) {
        String cacheDir = context.getCacheDir().getAbsolutePath();
        // Built with default settings; one client serves every HTTP call, so OkHttp can pool its
        // connections.
        okHttpClient = new OkHttpClient.Builder()
                .build();
        coderFactory = new CoderFactory(cacheDir);
        gson = new Gson();
    }

    public OkHttpClient okHttpClient() {
        return okHttpClient;
    }

    public CoderFactory getCoderFactory() {
        return coderFactory;
    }

    public Gson getGson() {
        return gson;
    }

    public <T> Observable<T> socketRequest(final Class<T> clazz, final Object requestParam) {
        // The blocking request runs on whichever thread subscribes. A null result, which is how
        // every failure is reported, becomes a NetworkException, and nothing is emitted once the
        // subscriber has disposed.
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<T> e) throws Exception {
                T result = socketBlockingRequest(clazz, requestParam);
                if (!e.isDisposed()) {
                    if (result == null)
                        e.onError(new NetworkException());
                    else {
                        e.onNext(result);
                        e.onComplete();
                    }
                }
            }
        });
    }

    public <T> T socketBlockingRequest(Class<T> clazz, Object requestParam) {
        // The three blocking variants differ only in the port they pass to the shared
        // implementation.
        return socketBlockingRequestImpl(clazz, requestParam, 11645);
    }

    public <T> Observable<T> socketRequestNew(final Class<T> clazz, final Object requestParam) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<T> e) throws Exception {
                T result = socketBlockingRequestNew(clazz, requestParam);
                if (!e.isDisposed()) {
                    if (result == null)
                        e.onError(new NetworkException());
                    else {
                        e.onNext(result);
                        e.onComplete();
                    }
                }
            }
        });
    }

    public <T> T socketBlockingRequestNew(Class<T> clazz, Object requestParam) {
        return socketBlockingRequestImpl(clazz, requestParam, 11695);
    }

    public <T> Observable<T> socketRequestV5(final Class<T> clazz, final Object requestParam) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<T> e) throws Exception {
                T result = socketBlockingRequestV5(clazz, requestParam);
                if (!e.isDisposed()) {
                    if (result == null)
                        e.onError(new NetworkException());
                    else {
                        e.onNext(result);
                        e.onComplete();
                    }
                }
            }
        });
    }

    public <T> T socketBlockingRequestV5(Class<T> clazz, Object requestParam) {
        return socketBlockingRequestImpl(clazz, requestParam, 11641);
    }

    /**
     * Returns the parsed reply or null. Retry trace: a first KeyTimeoutException sets retry to
     * false and the loop reconnects, while a second one breaks with result still null. Any other
     * exception breaks at once. The finally block disconnects after every attempt, so each retry
     * starts with a fresh connect.
     */
    private <T> T socketBlockingRequestImpl(Class<T> clazz, Object requestParam, int port) {
        T result = null;
        String json = gson.toJson(requestParam);
        SecureStringSocketEngine engine = new SecureStringSocketEngine(Host.of("app.vendor.example"), port, coderFactory);
        boolean retry = true;
        while (true) {
            try {
                engine.connect();
                engine.write(json);
                Logger.i(json);
                String reponse = engine.read();
                Logger.i(reponse);
                // Gson returns null for an empty reply, which callers treat the same as a failure.
                result = gson.fromJson(reponse, clazz);
                break;
            } catch (KeyTimeoutException ee) {
                ee.printStackTrace();
                if (retry) {
                    retry = false;
                } else {
                    break;
                }
            } catch (Exception eee) {
                eee.printStackTrace();
                break;
            } finally {
                engine.disconnect();
            }
        }
        return result;
    }

    /**
     * The request frame is the get command byte followed by the JSON bytes, so 20 bytes of JSON
     * give a 21-byte buffer. A reply counts only if its first byte echoes getCmd, and its
     * remaining bytes are the payload. A delCmd of -1 skips the follow-up; any other value resends
     * the same frame with delCmd in front after a matching read. With localPath the payload is
     * written to that file and the path is returned; without it the payload is decoded as a
     * String.
     */
    private String loadFileImpl(String json, byte getCmd, byte delCmd, int port, String localPath) {
        String result = null;
        SecureBinarySocketEngine engine = new SecureBinarySocketEngine(Host.of("app.vendor.example"), port, coderFactory);
        byte[] bytes = json.getBytes();
        byte[] buffer = new byte[bytes.length + 1];
        buffer[0] = getCmd;
        System.arraycopy(bytes, 0, buffer, 1, bytes.length);
        boolean retry = true;
        while (true) {
            try {
                engine.connect();
                engine.write(buffer);
                byte[] reponse = engine.read();
                if (reponse[0] == getCmd) {
                    if (delCmd != -1) {
                        buffer[0] = delCmd;
                        engine.write(buffer);
                    }
                    if (localPath != null) {
                        FileOutputStream fos = new FileOutputStream(localPath);
                        fos.write(reponse, 1, reponse.length - 1);
                        fos.flush();
                        fos.close();
                        result = localPath;
                    } else
                        result = new String(reponse, 1, reponse.length - 1);
                }
                // A reply with another leading byte still ends the loop, leaving result null.
                break;
            } catch (KeyTimeoutException ee) {
                ee.printStackTrace();
                if (retry) {
                    retry = false;
                } else {
                    break;
                }
            } catch (Exception eee) {
                eee.printStackTrace();
                break;
            } finally {
                engine.disconnect();
            }
        }
        return result;
    }

    /**
     * The two load variants differ only in port.
     */
    public String loadFileBlocking(String json, byte getCmd, byte delCmd, String localPath) {
        return loadFileImpl(json, getCmd, delCmd, 11647, localPath);
    }

    public String loadFileBlockingNew(String json, byte getCmd, byte delCmd, String localPath) {
        return loadFileImpl(json, getCmd, delCmd, 11697, localPath);
    }

    /**
     * Returns false without connecting when the file cannot be read into bytes.
     */
    public boolean sendFileBlocking(String json, byte cmd, String localPath) {
        byte[] data = IOUtil.file2Bytes(localPath);
        if (data == null) return false;
        return sendFileBlockingImpl(json, cmd, data, 11647);
    }

    public boolean sendFileBlockingNew(String json, byte cmd, String localPath) {
        byte[] data = IOUtil.file2Bytes(localPath);
        if (data == null) return false;
        return sendFileBlockingImpl(json, cmd, data, 11697);
    }

    public boolean sendFileBlockingNew(String json, byte cmd, byte[] data) {
        return sendFileBlockingImpl(json, cmd, data, 11697);
    }

    /**
     * Frame layout: command byte, 4-byte JSON length from IOUtil.wrapInt, JSON bytes, then the raw
     * data. For example, 10 bytes of JSON and 100 of data give 1 + 4 + 10 + 100 = 115 bytes, with
     * the JSON at offset 5 and the data at offset 15. The same one-retry rule on
     * KeyTimeoutException applies as in the other socket paths.
     */
    private boolean sendFileBlockingImpl(String json, byte cmd, byte[] data, int port) {
        boolean result = false;
        SecureBinarySocketEngine engine = new SecureBinarySocketEngine(Host.of("app.vendor.example"), port, coderFactory);
        byte[] text = json.getBytes();
        byte[] buffer = new byte[1 + 4 + text.length + data.length];
        buffer[0] = cmd;
        System.arraycopy(IOUtil.wrapInt(text.length), 0, buffer, 1, 4);
        System.arraycopy(text, 0, buffer, 1 + 4, text.length);
        System.arraycopy(data, 0, buffer, 1 + 4 + text.length, data.length);
        boolean retry = true;
        while (true) {
            try {
                engine.connect();
                engine.write(buffer);
                byte[] response = engine.read();
                // Success is a reply whose first byte echoes cmd, except that command 8 is also
                // accepted when the reply starts with 4.
                if (cmd == 8 && response[0] == 4) {
                    result = true;
                } else
                    if (response[0] == cmd) {
                        result = true;
                    }
                break;
            } catch (KeyTimeoutException ee) {
                ee.printStackTrace();
                if (retry) {
                    retry = false;
                } else {
                    break;
                }
            } catch (Exception eee) {
                eee.printStackTrace();
                break;
            } finally {
                engine.disconnect();
            }
        }
        return result;
    }

    /**
     * Builds the URL from the stored user id and key, lets HttpH5Params add its suffix, names the
     * command in a cmd header and posts the serialized params as the eqcjson form part. Returns
     * the parsed body on a 2xx status, and null on any other status or on an exception during the
     * call.
     */
    public <T> T http(HttpParams params, File file, boolean compress, Class<T> clazz) {
        AppDefault appDefault = new AppDefault();
        String userId = appDefault.getUserid();
        String userKey = appDefault.getUserkey();
        String url = Host.of("http://businessapp.vendor.example/serviceapihttp?userid=") + userId + "&userkey=" + userKey;
        url = HttpH5Params.getH5SuffixUrl(url);
        Request.Builder builder = new Request.Builder().url(url);
        builder.addHeader("cmd", params.cmd());
        String requestJson = gson.toJson(params);
        Logger.i(requestJson);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .addFormDataPart("eqcjson", requestJson);
        if (file != null) {
            // With compress, BitmapUtil's bytes are sent in place of the file; if it returns null,
            // the file part is left out and the request is still sent.
            if (compress) {
                byte[] bytes = BitmapUtil.compress(file.getPath());
                if (bytes != null)
                    multipartBuilder.addFormDataPart("f", "123", RequestBody.create(MEDIA_TYPE, bytes));
            } else {
                multipartBuilder.addFormDataPart("f", "123", RequestBody.create(MEDIA_TYPE, file));
            }
        }
        builder.post(multipartBuilder.build());

        T result = null;
        try {
            Call call = okHttpClient.newCall(builder.build());
            Response response = call.execute();
            // The response is closed on both branches, and a non-2xx status yields null without
            // reading the body.
            if (response.isSuccessful()) {
                String body = response.body().string();
                Logger.i(body);
                result = gson.fromJson(body, clazz);
                response.close();
            } else {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same request shape as http, but sent to a fixed host with no user id, key or H5 suffix in
     * the URL.
     */
    public <T> T httpTestHost(HttpParams params, File file, boolean compress, Class<T> clazz) {
        String url = Host.of("http://203.0.113.10:8081/serviceapihttp");
        Request.Builder builder = new Request.Builder().url(url);
        builder.addHeader("cmd", params.cmd());
        String requestJson = gson.toJson(params);
        Logger.i(requestJson);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .addFormDataPart("eqcjson", requestJson);
        if (file != null) {
            if (compress) {
                byte[] bytes = BitmapUtil.compress(file.getPath());
                if (bytes != null)
                    multipartBuilder.addFormDataPart("f", "123", RequestBody.create(MEDIA_TYPE, bytes));
            } else {
                multipartBuilder.addFormDataPart("f", "123", RequestBody.create(MEDIA_TYPE, file));
            }
        }
        builder.post(multipartBuilder.build());

        T result = null;
        try {
            Call call = okHttpClient.newCall(builder.build());
            Response response = call.execute();
            if (response.isSuccessful()) {
                String body = response.body().string();
                Logger.i(body);
                result = gson.fromJson(body, clazz);
                response.close();
            } else {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
