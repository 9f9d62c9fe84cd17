/*
 * Records microphone audio as AMR narrowband into a file the caller names, capped at 60 s, on one
 * reusable MediaRecorder. start prepares and starts the recorder. stop keeps the file and returns
 * its path, while cancel and release delete it. After release the recorder is null and start
 * returns at once.
 */
package com.obdevex.kids.logic;

import android.media.MediaRecorder;

import java.io.File;

public class RecoderService implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
	private MediaRecorder mMediaRecorder;
	private String mCurrentFilePath;
	private boolean hasError;
	private static final int RECORDER_MAX = 60000;//60s
	
	private boolean isRecodeing;
	public RecoderService() {
		initMediaRecorder();
	}
	
	private void initMediaRecorder() {
		release();
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setOnInfoListener(this);
		mMediaRecorder.setOnErrorListener(this);
	}
	
	public void release() {
		if (mMediaRecorder != null) {
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
		isRecodeing = false;
		deleteCurrentFile();
	}
	
	/**
	 * On failure it sets hasError and calls itself once. That call rebuilds the recorder, and the
	 * release inside it deletes any partial file at filePath. hasError is never cleared, so every
	 * later start rebuilds the recorder first and gets no second attempt.
	 */
	public void start(String filePath) {
		if(mMediaRecorder == null) {return;}
		if (hasError) {
			initMediaRecorder();
		}
		mCurrentFilePath = filePath;
		try {
			mMediaRecorder.reset();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setMaxDuration(RECORDER_MAX);
			mMediaRecorder.setOutputFile(filePath);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			isRecodeing = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (!hasError) {
				hasError = true;
				start(filePath);
			}
		}
	}
	
	/**
	 * @return file path
	 */
	public String stop(){
		// The path is returned even if stopping failed, because tryStop only logs the error.
		tryStop();
		String ret = mCurrentFilePath;
		mCurrentFilePath = null;
		isRecodeing = false;
		return ret;
	}
	
	public void cancel() {
		tryStop();
		deleteCurrentFile();
		isRecodeing = false;
	}
	
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		
	}
	
	private void deleteCurrentFile() {
		if (mCurrentFilePath != null) {
			File file = new File(mCurrentFilePath);
			if (file.exists()) {
				file.delete();
			}
			mCurrentFilePath = null;
		}
	}
	
	private void tryStop() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	}
	
	public boolean isRecodeing() {
		return isRecodeing;
	}
	
	public int getAmplitude(){
		if (mMediaRecorder != null) {
			return mMediaRecorder.getMaxAmplitude();
		}else {
			return 0;
		}
	}

	/**
	 * getMaxAmplitude gives the peak since its previous call, 0..32767, so the result runs
	 * 1..maxLevel. For example, peak 16384 with maxLevel 7 gives 16384*7/32768+1 = 4. getAmplitude
	 * resets the same peak.
	 */
	public int getVoiceLevel(int maxLevel) {
        if(mMediaRecorder != null){
            try{
                return  mMediaRecorder.getMaxAmplitude() * maxLevel / 32768 + 1;
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
        return 1;
    }
	
}
