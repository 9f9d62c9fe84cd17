/*
 * Builds a 200x200 group avatar for a Terminal from up to three member images plus the terminal's
 * own icon. It caches the avatar as a JPEG in the app cache and announces it through EventBus.
 * getGroupIcon returns the cached file, or a default resource, right away. When the file is
 * missing, or the MD5 of the icon URLs differs from the stored key, it starts a Task on a new
 * thread. taskList holds the ids of terminals with a build in progress, so each terminal has at
 * most one build at a time. A Task fetches member images through the image pipeline and draws each
 * as its callback arrives. After the last member it fetches, draws and saves the terminal icon.
 */
package com.obdevex.kids.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.obdevex.kids.R;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.GroupIconAvailable;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.network.NetworkClient;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import okio.ByteString;

public class CombineBitmap {
    /**
     * Ids of terminals whose avatar is being built; every read and write synchronizes on this
     * list.
     */
    private static ArrayList<String> taskList = new ArrayList<>();

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes. If MD5 is unavailable, it
     * falls back to the decimal hashCode, which still changes when the input changes.
     */
    private static String md5Hex(String s){
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            byte[] digest = md5.digest(s.getBytes(Charset.forName("UTF-8")));
            ByteString byteString = ByteString.of(digest);

            return byteString.hex();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return String.valueOf(s.hashCode());
    }

    private static void startTask(Terminal terminal, UserTerminalDefault userTerminalDefault, String md5Key) {
        // The Task, including its 200x200 bitmap, is created before the duplicate check, so a
        // rejected duplicate only discards it.
        Task task = new Task(terminal, userTerminalDefault, md5Key);
        String id = String.valueOf(terminal.userterminalid);
        synchronized (taskList) {
            if (taskList.contains(id)) {
                return;
            }
            taskList.add(id);
        }
        // Each accepted request gets its own thread. run() only starts the fetches; drawing and
        // saving happen in pipeline callbacks.
        new Thread(task).start();
    }

    private static void finishTask(Terminal terminal) {
        synchronized (taskList) {
            taskList.remove(String.valueOf(terminal.userterminalid));
        }
    }

    public static Uri getGroupIcon(Terminal terminal) {
        UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
        // Null when no avatar has been saved for this terminal.
        String path = userTerminalDefault.getGroupIconPath();
        Uri uri;

        if (path == null) {
            uri = ImageUris.getResUri(R.drawable.icon_group_default);
        } else {
            uri = ImageUris.getFileUri(path);
        }

        // The key joins the terminal icon with the first three member image URLs in list order,
        // e.g. icon "a" with members "u1","u2" hashes "au1u2". Changing, adding or reordering any
        // of them changes the key.
        String hashKey = terminal.icon.toString();

        int count = Math.min(terminal.groupInfos.size(), 3);

        for (int i = 0; i < count; i++) {
            hashKey += (terminal.groupInfos.get(i).openuserimageurl);
        }
        String md5Key = md5Hex(hashKey);

        // A rebuild still returns the old image or the default; callers receive the new path
        // through GroupIconAvailable.
        if (path == null || !(new File(path).exists())) {
            // 重建合成图
            startTask(terminal, userTerminalDefault, md5Key);
        } else if (!md5Key.equals(userTerminalDefault.getGroupIconId())) {
            startTask(terminal, userTerminalDefault, md5Key);
        }

        return uri;
    }

    static class Task implements Runnable{
        /**
         * Side length in pixels of the square avatar.
         */
        private static final int ICON_SIZE = 200;
        // 每个头像占合成图的一半边长
        private static final int CELL_SIZE = ICON_SIZE / 2;

        private Bitmap mergeBitmap;
        private Canvas canvas;
        Terminal terminal;
        UserTerminalDefault userTerminalDefault;
        String md5Key;
        /**
         * count is the number of member cells (0 to 3). runningTask counts member fetches still
         * unanswered and starts equal to count.
         */
        int count;
        int runningTask;

        public Task(Terminal terminal, UserTerminalDefault userTerminalDefault, String md5Key) {
            this.terminal = terminal;
            this.userTerminalDefault = userTerminalDefault;
            this.md5Key = md5Key;

            this.count =
                    runningTask =
                            Math.min(terminal.groupInfos.size(),3);

            mergeBitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(mergeBitmap);
            // This grey shows through any cell whose image failed to load.
            canvas.drawColor(Color.rgb(235, 235, 235));
        }

        @Override
        public void run() {
            // Fetches start in order, but callbacks can arrive in any order on the io executor.
            for (int i = 0; i < count; i++) {
                Uri uri = Controller.getUserIcon(terminal.groupInfos.get(i));

                fetchBitmap(uri,i);
            }
            // With no members no callback will come, so the id is released here and no file is
            // saved.
            if (count == 0) {
                finishTask(terminal);
            }
        }

        private void fetchBitmap(Uri uri, int index){
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(CELL_SIZE, CELL_SIZE))
                    .build();
            DataSource<CloseableReference<CloseableImage>> dataSource
                    = imagePipeline.fetchDecodedImage(imageRequest, this);

            // Success passes the bitmap and failure passes null, so every fetch decrements
            // runningTask and the build always finishes. The subscriber's bitmap is only
            // guaranteed during the callback, which is why it is drawn immediately.
            dataSource.subscribe(
                    new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            drawBitmap(index, bitmap);
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                            drawBitmap(index, null);
                        }
                    }, NetworkClient.ioExecutor);
        }

        /**
         * Synchronized on the Task so concurrent callbacks never draw on the canvas or update
         * runningTask at the same time.
         */
        private synchronized void drawBitmap(int index, Bitmap bitmap){
            // Index -1 marks the terminal's own icon, fetched after every member has answered. It
            // fills the cell the member layout leaves free, and the file is saved whether or not
            // the icon loaded.
            if(index == -1){
                if(bitmap != null){
                    // One member: the icon takes the left half, centred vertically, at
                    // (0,50)-(100,150).
                    if(count == 1) {
                        canvas.drawBitmap(bitmap, null, new Rect(0, CELL_SIZE / 2,
                                CELL_SIZE, CELL_SIZE + CELL_SIZE / 2),null);
                    }
                    else if(count == 2){
                        // Two members: the icon is centred along the top, at (50,0)-(150,100).
                        canvas.drawBitmap(bitmap, null, new Rect(CELL_SIZE / 2, 0,
                                CELL_SIZE + CELL_SIZE / 2, CELL_SIZE), null);
                    }
                    else {
                        // Three members: the icon takes the top-left quarter.
                        canvas.drawBitmap(bitmap, null, new Rect(0 , 0,
                                CELL_SIZE,CELL_SIZE),null);
                    }
                }
                saveFile();
            }
            else{
                if(bitmap != null) {
                    canvas.drawBitmap(bitmap, null, getRectByIndex(index), null);
                }

                runningTask--;

                // Only the last member answer reaches zero, so the icon fetch, and therefore
                // saveFile, happens exactly once.
                if (runningTask == 0) {
                    fetchBitmap(terminal.icon,-1);
                }
            }
        }

        /**
         * Places members around the icon's cell. For count 1, index 0 is the right half
         * (100,50)-(200,150). For count 2, indexes 0 and 1 are the bottom-left and bottom-right
         * quarters. For count 3, indexes 0, 1 and 2 are the top-right, bottom-left and
         * bottom-right quarters.
         */
        private Rect getRectByIndex(int index){
            if(index == 0){
                if(count == 1){
                    return new Rect(CELL_SIZE, CELL_SIZE / 2,
                            CELL_SIZE + CELL_SIZE, CELL_SIZE + CELL_SIZE / 2);
                }
                else if(count == 2){
                    return new Rect(0, CELL_SIZE,CELL_SIZE, CELL_SIZE + CELL_SIZE);
                }

                return new Rect(CELL_SIZE, 0,CELL_SIZE + CELL_SIZE, CELL_SIZE);
            }
            else if(index == 1){
                if(count == 2){
                    return new Rect(CELL_SIZE, CELL_SIZE,
                            CELL_SIZE + CELL_SIZE, CELL_SIZE + CELL_SIZE);
                }

                return new Rect(0, CELL_SIZE, CELL_SIZE, CELL_SIZE + CELL_SIZE);
            }

            return new Rect(CELL_SIZE, CELL_SIZE,
                    CELL_SIZE + CELL_SIZE, CELL_SIZE + CELL_SIZE);

        }

        /**
         * Overwrites cacheDir/icon2/<userterminalid> at JPEG quality 100, then stores the path and
         * md5Key so the next getGroupIcon finds a match and skips the rebuild. It then posts the
         * new path.
         */
        private void saveFile(){
            try {
                File file = new File(MyApplication.getInstance().getCacheDir(),
                        "icon2/" + terminal.userterminalid);
                File parent = file.getParentFile();

                if (!parent.exists()) {
                    parent.mkdirs();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                mergeBitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                fileOutputStream.close();

                String path = file.getAbsolutePath();

                userTerminalDefault.setGroupIconPath(path);
                userTerminalDefault.setGroupIconId(md5Key);

                EventBus.getDefault()
                        .post(new GroupIconAvailable(terminal.userterminalid, path));

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when writing fails, releasing the id so a later getGroupIcon can
                // retry.
                finishTask(terminal);
            }
        }
    }
}
