/*
 * Fetches files over the app's shared OkHttp client. downLoadZipFile unpacks the question zip
 * under the cache on an io thread. getQuestion parses one folder's questions.json with Gson.
 * download caches a single picture or voice by URL hash. download and get block the calling
 * thread, so callers keep them off the main thread.
 */
package com.obdevex.kids.ui.iknowledge;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdevex.kids.components.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The question pack: a zip unpacked under <external cache>/question (folders ask_<version>/<stage>/<category>,
 * each with a questions.json list), and the pictures and voices fetched for single questions.
 */
public class QuestionManage {
    private final Context context;

    public QuestionManage(Context context) {
        this.context = context;
    }

    /**
     * Children are deleted first, because File.delete fails on a directory that is not empty; a
     * plain file lists as null and is simply deleted.
     */
    public void deleteQuestions(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteQuestions(f);
        file.delete();
    }

    private InputStream get(String url) throws Exception {
        Response response = MyApplication.getInstance().getNetworkClient().okHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute();
        // A non-success response is closed before throwing; on success the caller owns the
        // returned stream and must close it.
        if (!response.isSuccessful()) {
            response.close();
            throw new IllegalStateException("HTTP " + response.code());
        }
        return response.body().byteStream();
    }

    public Observable<Boolean> downLoadZipFile(final String url, final Context context) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File root = new File(context.getExternalCacheDir(), "question");
                try (ZipInputStream zip = new ZipInputStream(get(url))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        File f = new File(root, e.getName());
                        // Entries whose canonical path falls outside root, such as "../x.json",
                        // are skipped rather than written.
                        if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) continue;
                        // Directory entries only create folders; file entries are copied from the
                        // zip stream up to the end of the current entry.
                        if (e.isDirectory()) f.mkdirs();
                        else copy(zip, f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void copy(InputStream in, File f) throws Exception {
        // Parent folders are made here, so a file entry works even when its directory entry comes
        // later or is absent.
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
    }

    public List<QuestionBean> getQuestion(String folder) throws Exception {
        File f = new File(folder, "questions.json");
        // A folder without questions.json yields an empty list, not an exception.
        if (!f.isFile()) return new ArrayList<>();
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
            return new Gson().fromJson(r, new TypeToken<List<QuestionBean>>() {
            }.getType());
        }
    }

    /** Fetches url once into the cache and gives the local path. */
    public String download(Context context, String url) throws Exception {
        // The file name is the URL's hashCode plus everything from its last '.'; for ".../7.mp3"
        // that is "<hash>.mp3". A URL with no '.' makes substring(-1) throw.
        File f = new File(new File(context.getExternalCacheDir(), "question_media"), String.valueOf(url.hashCode()) + url.substring(url.lastIndexOf('.')));
        // An existing file is a cache hit and skips the network.
        if (!f.isFile()) {
            try (InputStream in = get(url)) {
                copy(in, f);
            } catch (Exception e) {
                // A partly written file is deleted so the next call does not take it as cached,
                // then the error is rethrown.
                f.delete();
                throw e;
            }
        }
        return f.getPath();
    }
}
