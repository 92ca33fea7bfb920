/*
 * Wraps one MediaRecorder at a time: start builds and starts it only when none exists, stop tears
 * it down, and getAmplitude samples it in between. On any start failure the recorder is released
 * and cleared, so a later start can retry and getAmplitude returns 0.
 */
package com.cysabex.chatdialogue.tools;

import android.media.MediaRecorder;

import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;

import java.io.IOException;

/**
 * @Name            : 录音器
 * @Explain         : 用MediaRecorder把麦克风录成AMR文件，保存在语音文件目录(ChatVoiceBucket)下，
 *                    录音中可取得当前音量。
 */
public class SoundMeter {

	/**
	 * getMaxAmplitude()的最大值32767除以它约为12，VoiceRecordManager再除以2得到0..6的音量图下标。
	 */
	private static final double AMPLITUDE_SCALE = 2700.0;

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音
	 * @param name 文件名，保存在FileManager.getFileSavePath(ChatVoiceBucket)目录下
	 */
	public void start(String name) {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			// MediaRecorder needs the source, format, encoder and output file set in this order
			// before prepare.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(FileManager
					.getFileSavePath(FileOssManager.OSSBucketType.ChatVoiceBucket) + name);
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
			} catch (IOException e) {
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * 停止录音并释放录音器
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 未录到任何数据时stop()抛出RuntimeException
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 取得上次调用以来的最大音量
	 * @return 0..约12，没有录音时为0
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude reports the peak since the previous call; for example, 13500 / 2700
			// = 5.0.
			return (mRecorder.getMaxAmplitude() / AMPLITUDE_SCALE);
		}
		return 0;
	}
}
