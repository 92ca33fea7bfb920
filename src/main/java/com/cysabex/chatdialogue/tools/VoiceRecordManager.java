/*
 * Drives a press-to-talk voice recorder and voice-message playback for a chat screen. A touch
 * handler passes MotionEvents to setRecordTouchEvent, which starts recording when a press lands
 * inside the external text view. While recording, it polls amplitude every 300 ms to swap a volume
 * image. On release it either deletes the file (release over the hint area), shows a too-short
 * hint (under one second), or returns the saved file's path. Playback uses one shared MediaPlayer
 * and remembers the playing path so audio-route switches can restart it. A proximity-sensor
 * listener moves audio between speaker and earpiece and holds or drops a screen-off wake lock.
 */
package com.cysabex.chatdialogue.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.FormatUtils;
import com.cysabex.standard.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

@SuppressLint("InflateParams") 
public class VoiceRecordManager extends FrameLayout implements
		SensorEventListener {

	/**
	 * Used as the log tag and as the wake lock's tag.
	 */
	private static final String TAG = "DialogueRecordManager";
	private static final boolean D = true;

	private Context mContext;

	/**
	 * Runs the amplitude poll, the sleep task and the delayed hide of the too-short hint on the
	 * thread that built this view.
	 */
	private Handler mHandler = new Handler();

	/**
	 * True between start() and stop(). setRecordTouchEvent reads it to decide whether events other
	 * than a starting press are forwarded.
	 */
	private boolean mRecordStart = false;

	private TextView mExternalTv;
	private RelativeLayout mRecordingRl;
	private LinearLayout mRecordLoadingLl;
	private LinearLayout mRecordTooShortLl;
	private ImageView mRecordVolumeIv;
	private TextView mRecrodShowTextTv;

	/**
	 * Hit rectangles in window coordinates. While idle they are rebuilt on every incoming event,
	 * so they follow the current layout.
	 */
	private RecordSpaceInfo mRecordingShowSpace;
	private RecordSpaceInfo mRecordingStartSpace;

	/**
	 * 统一处理的MediaPlayer对象
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	
	/**
	 * 声音播放时的图片动画
	 */
	private IconThreadHandler mIconThreadHandler;

	/**
	 * 声音大小Image
	 */
	private int[] arrayResInts = { R.drawable.component_amp1,
			R.drawable.component_amp2, R.drawable.component_amp3,
			R.drawable.component_amp4, R.drawable.component_amp5,
			R.drawable.component_amp6, R.drawable.component_amp7 };

	/**
	 * States for selectShowUI. Any value other than the three named ones, RECORD_SELECT_NULL
	 * included, hides all three hint views.
	 */
	private final static int RECORD_SELECT_NULL = 0;
	private final static int RECORD_SELECT_RECORDINT = 1;
	private final static int RECORD_SELECT_LOADING = 2;
	private final static int RECORD_SELECT_TOOSHORT = 3;

	private static final int POLL_INTERVAL = 300;

	/**
	 * Must equal the length of arrayResInts, which is seven, because setVolumeDisplay clamps its
	 * index to 0 through VOLUME_CONUT - 1.
	 */
	private final static int VOLUME_CONUT = 7;

	private SoundMeter mSoundMeter;
	/**
	 * Set on each press and read on release to measure how long the recording ran.
	 */
	private Date mStartRecordDate;
	/**
	 * New name for each press. The full file path is the chat voice bucket's save path followed by
	 * this name.
	 */
	private String mRecordNameStr;

	private AudioManager mAudioManager;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLoke;
	/**
	 * Last bean played through playRecordFile(MessageBean), kept so playclose can clear its
	 * playing flag.
	 */
	private MessageBean messageBean;
	/**
	 * Path of the last file started, replayed by changeToReceiver and changeToSpeaker after they
	 * switch the audio route.
	 */
	private String playingFile;

	/**
	 * Ends recording when run. stop() removes any pending post of it.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Reposts itself after each run, so polling continues until stop() removes the callback.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSoundMeter.getAmplitude();
			setVolumeDisplay(amp);

			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * externalTv is the press-to-talk label. Its text is updated with the recording state, and its
	 * window bounds decide where a press may start recording.
	 */
	public VoiceRecordManager(Context context, TextView externalTv) {
		super(context);
		mContext = context;
		mExternalTv = externalTv;

		View voiceRecordView = LayoutInflater.from(context).inflate(
				R.layout.component_dialogue_record, null);

		mRecordingRl = (RelativeLayout) voiceRecordView
				.findViewById(R.id.rl_record_hint_rcding);
		mRecordLoadingLl = (LinearLayout) voiceRecordView
				.findViewById(R.id.ll_record_hint_loading);
		mRecordTooShortLl = (LinearLayout) voiceRecordView
				.findViewById(R.id.ll_record_hint_tooshort);

		mRecordVolumeIv = (ImageView) voiceRecordView
				.findViewById(R.id.iv_record_volume);
		mRecrodShowTextTv = (TextView) voiceRecordView
				.findViewById(R.id.tv_record_text);

		mSoundMeter = new SoundMeter();

		// Also registers the proximity listener, so building this view starts sensor callbacks
		// until unRegisterListener is called.
		initDate();

		addView(voiceRecordView);

	}

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Resets the volume image to its lowest step and the hint text to the start prompt, then
	 * creates the hit rectangles, looks up the system services and makes the wake lock.
	 */
	public void initDate() {

		setVolumeDisplay(0);

		updateRecordShowDate(R.string.chatdialogue_record_show_start);

		mRecordingShowSpace = new RecordSpaceInfo();
		mRecordingStartSpace = new RecordSpaceInfo();

		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		registerListener();

		mPowerManager = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);

		// While held, a proximity screen-off lock turns the screen off whenever the sensor reports
		// something near.
		mWakeLoke = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
				TAG);
	}

	public void registerListener() {
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unRegisterListener() {
		mSensorManager.unregisterListener(this);
	}

	public boolean isRecordStart() {
		return mRecordStart;
	}

	public void setRecordStart(boolean recordStart) {
		this.mRecordStart = recordStart;
	}

	/**
	 * Bounds are inclusive. With pointX 100 and width 200, any x from 100 to 300 counts as inside.
	 */
	public boolean isTouchInRecordShow(Float x, Float y) {
		if (x >= mRecordingShowSpace.pointX
				&& x <= mRecordingShowSpace.pointX
						+ mRecordingShowSpace.width
				&& y >= mRecordingShowSpace.pointY
				&& y <= mRecordingShowSpace.pointY
						+ mRecordingShowSpace.height) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置坐标,目的主要取消点击区域，为设置点击后再UI未出现时，坐标异常。
	 */
	public void setRecordShowSpace() {

		// The cancel area takes its origin from the loading layout and its height and width from
		// the recording layout.
		int[] locin = new int[2];
		mRecordLoadingLl.getLocationInWindow(locin);
		mRecordingShowSpace.init(locin[0], locin[1],
				mRecordingRl.getHeight(), mRecordingRl.getWidth());
	}

	public void setRecordStartSpace() {
		int[] locin = new int[2];
		mExternalTv.getLocationInWindow(locin);
		mRecordingStartSpace.init(locin[0], locin[1],
				mExternalTv.getHeight(), mExternalTv.getWidth());
	}

	public boolean isTouchInRecordStart(Float x, Float y) {
		if (x >= mRecordingStartSpace.pointX
				&& x <= mRecordingStartSpace.pointX
						+ mRecordingStartSpace.width
				&& y >= mRecordingStartSpace.pointY
				&& y <= mRecordingStartSpace.pointY
						+ mRecordingStartSpace.height) {
			return true;
		} else {
			return false;
		}
	}

	public void selectShowUI(int selectId) {
		switch (selectId) {
		case RECORD_SELECT_RECORDINT:

			mRecordingRl.setVisibility(VISIBLE);
			mRecordLoadingLl.setVisibility(View.GONE);
			mRecordTooShortLl.setVisibility(View.GONE);

			break;
		case RECORD_SELECT_LOADING:

			mRecordingRl.setVisibility(View.GONE);
			mRecordLoadingLl.setVisibility(VISIBLE);
			mRecordTooShortLl.setVisibility(View.GONE);

			break;

		case RECORD_SELECT_TOOSHORT:

			mRecordingRl.setVisibility(View.GONE);
			mRecordLoadingLl.setVisibility(View.GONE);
			mRecordTooShortLl.setVisibility(VISIBLE);

			break;

		default:

			mRecordingRl.setVisibility(View.GONE);
			mRecordLoadingLl.setVisibility(View.GONE);
			mRecordTooShortLl.setVisibility(View.GONE);

			break;
		}
	}

	/**
	 * While idle, only an ACTION_DOWN inside the start area is handled. Once recording, every
	 * event is forwarded, so move, up and cancel are seen even outside that area. Returns the file
	 * path only for a release that ends a long enough recording, otherwise null.
	 */
	public String setRecordTouchEvent(MotionEvent event) {

		String string = null;
		if (!isRecordStart()) {

			setRecordShowSpace();
			setRecordStartSpace();

			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& isTouchInRecordStart(event.getX(), event.getY())) {

				string = recordTouchEvent(event);

			}

		} else {
			string = recordTouchEvent(event);
		}

		return string;
	}

	private String recordTouchEvent(MotionEvent event) {

		String recordPath = null;

		// A press stops any playback and then begins a new recording under a fresh file name.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// 按下开始录音
			if (!Environment.getExternalStorageDirectory().exists()) {

				Toast.makeText(mContext, "No SDCard", Toast.LENGTH_LONG).show();

			} else {
				
				// Stops playback, its icon animation and the bean's playing flag before the
				// recorder starts.
				playclose();

				selectShowUI(RECORD_SELECT_LOADING);
				updateExternalDate(R.string.chatdialogue_record_edit_start);
				mStartRecordDate = new Date(System.currentTimeMillis());
				mRecordNameStr = FormatUtils.getCharacterAndNumber() + ".amr";

				/**
				 * 添加按下录音操作 开始录音
				 */

				start(mRecordNameStr);

				selectShowUI(RECORD_SELECT_RECORDINT);
				setRecordStart(true);
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			updateExternalDate(R.string.chatdialogue_record_edit_stop);
			// Releasing over the hint area cancels the recording, and the partly written file is
			// deleted.
			if (isTouchInRecordShow(event.getX(), event.getY())) {// 取消录音.

				/**
				 * 终止录音操作
				 */

				stop();

				/**
				 * 判断录音文件，如果存在，删除。
				 */

				File fileRecord = new File(FileManager
						.getFileSavePath(FileOssManager.OSSBucketType.ChatVoiceBucket)
						+ mRecordNameStr);

				if (fileRecord.exists()) {
					fileRecord.delete();
				}

				selectShowUI(RECORD_SELECT_NULL);

			} else {// 结束录音

				/**
				 * 终止录音操作
				 */

				stop();

				/**
				 * 判断录音时间，如果不足1s显示过短提示，否则返回录音文件路径
				 */

				Date endDate = new Date(System.currentTimeMillis());

				// Integer division truncates, so 950 ms gives 0 and is rejected as too short,
				// while 1999 ms gives 1 and is accepted.
				int time = (int) ((endDate.getTime() - mStartRecordDate
						.getTime()) / 1000);

				if (time < 1) {

					selectShowUI(RECORD_SELECT_TOOSHORT);

					// Leaves the too-short hint visible for 500 ms, then hides every hint.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							selectShowUI(RECORD_SELECT_NULL);

						}
					}, 500);

				} else {

					// Same path the recording was written under, built from the bucket save path
					// and mRecordNameStr.
					recordPath = FileManager
							.getFileSavePath(FileOssManager.OSSBucketType.ChatVoiceBucket)
							+ mRecordNameStr;

					selectShowUI(RECORD_SELECT_NULL);

				}

			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// 判断当前是否在Show中
			if (isTouchInRecordShow(event.getX(), event.getY())) {

				// Dragging onto the hint area switches both texts to the release-to-cancel prompt;
				// dragging away restores the recording prompts.
				updateExternalDate(R.string.chatdialogue_record_show_destroy);
				updateRecordShowDate(R.string.chatdialogue_record_show_destroy);

			} else {

				updateExternalDate(R.string.chatdialogue_record_edit_start);
				updateRecordShowDate(R.string.chatdialogue_record_show_start);

			}

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

			// A cancelled gesture stops recording without deleting the file and returns null.
			updateExternalDate(R.string.chatdialogue_record_edit_stop);
			stop();
			selectShowUI(RECORD_SELECT_NULL);

		}

		return recordPath;

	}

	public void updateExternalDate(int recordShowId) {

		mExternalTv.setText(recordShowId);
	}

	public void updateRecordShowDate(int recordShowId) {

		mRecrodShowTextTv.setText(recordShowId);
	}

	/**
	 * Polling starts one interval after the meter starts, so the first volume update comes after
	 * 300 ms.
	 */
	private void start(String name) {
		mSoundMeter.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		setRecordStart(true);
	}

	private void stop() {
		// Removing both callbacks first stops the poll from updating the volume image after the
		// meter has stopped.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSoundMeter.stop();
		setVolumeDisplay(0);
		setRecordStart(false);
	}

	private void setVolumeDisplay(double value) {

		// The cast applies before the division. An amplitude of 9.7 gives 9, then 4, so the fifth
		// image is shown; 20 gives 10, which is clamped to 6.
		int resPosition = (int) value / 2;

		// 限制在图片数组的下标范围内
		if (resPosition > VOLUME_CONUT - 1) {
			resPosition = VOLUME_CONUT - 1;
		}

		if (resPosition < 0) {
			resPosition = 0;
		}
		mRecordVolumeIv.setImageResource(arrayResInts[resPosition]);
	}

	/**
	 * 得到amr文件的时长，单位：秒
	 */
	public static int getVoiceRecordtime(String filePath) {

		// A throwaway player is used only to read the duration. It is released on every path.
		MediaPlayer mp = new MediaPlayer();
		boolean prepared = false;

		try {
			mp.setDataSource(filePath);
			mp.prepare();
			prepared = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaplayer) {

				int duration = mediaplayer.getDuration();
				String strTime = "" + duration / 1000 + "''";
			}
		});

		// Rounds milliseconds up to whole seconds: 1500 ms gives 2 and 1000 ms gives 1. The result
		// is 0 if preparing failed.
		int ms = prepared ? (int) Math.ceil(mp.getDuration() / 1000.0) : 0;

		if (prepared) {
			mp.stop();
		}
		mp.release();

		return ms;

	}

	/**
	 * 录制文件播放
	 */
	public void setRecordPlayView(ImageView playRecordIV, int recordId) {

		/**
		 * 关闭当前视图播放
		 */

		if (mIconThreadHandler != null) {
			// Closing the previous animation first means only one message icon animates at a time.
			mIconThreadHandler.close();
		}

		/**
		 * 切换对应的视图播放效果
		 */

		mIconThreadHandler = new IconThreadHandler(new IVHandler(playRecordIV),
				recordId);
		mIconThreadHandler.start();

	}

	

	/**
	 * 关闭文件播放视图
	 */
	public void setRecordStopView() {

		// 关闭当前播放动画
		if (mIconThreadHandler != null) {
			mIconThreadHandler.close();
		}

	}

	/**
	 * 录音播放
	 * 
	 * @param filePath
	 * @return 是否开始播放
	 */
	public boolean playRecordFile(String filePath) {

		// Works as a toggle. If anything is playing it only stops and returns false; otherwise it
		// resets, prepares synchronously and starts the file. Any exception yields false.
		boolean start = false;

		try {

			Log.e(TAG, "录音播放" + filePath);
			if (mMediaPlayer.isPlaying()) {

				mMediaPlayer.stop();
				
			} else {
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {

								if (mIconThreadHandler != null) {
									mIconThreadHandler.close();
								}
							}
						});

				// reset returns the shared player to its idle state, which setDataSource needs
				// when a file was loaded before.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(filePath);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				
				playingFile = filePath;
				start = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return start;
	}
	
	/**
	 * Same toggle as the path overload, but it records the bean for playclose, and its completion
	 * listener clears that bean's playing flag.
	 */
	public boolean playRecordFile(final MessageBean messageBean) {

		boolean start = false;

		try {

			Log.e(TAG, "录音播放" + messageBean.getContent());
			if (mMediaPlayer.isPlaying()) {

				mMediaPlayer.stop();
				
			} else {
				// 记录当前播放的messageBean，供playclose()重置播放状态
				VoiceRecordManager.this.messageBean = messageBean;
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {

								messageBean.setPlaying(false);
							}
						});

				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(messageBean.getContent());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				
				playingFile = messageBean.getContent();
				
				start = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return start;
	}
	
	
	/**
	 * The caller's completion listener replaces whichever listener an earlier call set on the
	 * shared player.
	 */
	public boolean playRecordFile(String path, MediaPlayer.OnCompletionListener listener) {
		boolean start = false;

		try {

			Log.e(TAG, "录音播放" + path);
			if (mMediaPlayer.isPlaying()) {

				mMediaPlayer.stop();

			} else {
				mMediaPlayer.setOnCompletionListener(listener);

				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				playingFile = path;
				start = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return start;
		
	}

	/**
	 * Safe to call when nothing is playing; each step checks state first.
	 */
	public void playclose() {
		
		if (mMediaPlayer.isPlaying()) {
			
			mMediaPlayer.stop();
		}
		
		if (mIconThreadHandler != null) {
			mIconThreadHandler.close();
		}
		
		if (messageBean != null) {
			messageBean.setPlaying(false);
		}
	}

	/**
	 * After a stop, playback restarts from the beginning through the path overload, whose
	 * completion listener replaces any bean listener.
	 */
	public void changeToReceiver() {
		
		if (mMediaPlayer.isPlaying()) {
			
			mMediaPlayer.stop();
			
			changeToReceiverNoStop();
			
			playRecordFile(playingFile);
			
		} else {
			
			changeToReceiverNoStop();
		}
	}
	
	public void changeToReceiverNoStop() {
		
		mAudioManager.setSpeakerphoneOn(false);// 关闭扬声器

		// MODE_IN_COMMUNICATION exists from API level 11; older releases fall back to MODE_IN_CALL
		// to route audio to the earpiece.
		if (Build.VERSION.SDK_INT >= 11) {

			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

		} else {

			mAudioManager.setMode(AudioManager.MODE_IN_CALL);

		}
		
	}

	public void changeToSpeaker() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			
			changeToSpeakerNoStop();
			
			playRecordFile(playingFile);
			
		} else {
			
			changeToSpeakerNoStop();
		}
		
	}
	
	public void changeToSpeakerNoStop() {
		
		// Normal mode is set before the speakerphone is enabled, which undoes
		// changeToReceiverNoStop.
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mAudioManager.setSpeakerphoneOn(true);// 打开扬声器
	}

	public void changeToHeadset() {
		mAudioManager.setSpeakerphoneOn(false);// 关闭扬声器
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public boolean isWiredHeadsetOn() {
		return mAudioManager.isWiredHeadsetOn();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For a proximity sensor, values[0] is a distance, and a reading equal to the maximum
		// range is treated as far. While playing, far selects the speaker and releases the screen
		// lock, and near selects the earpiece and turns the screen off. When idle, only far is
		// acted on.
		float distance = event.values[0];

		if (mMediaPlayer.isPlaying()) {
			if (distance == mSensor
					.getMaximumRange()) {
				changeToSpeaker();
				setScreenOn();
			} else {
				changeToReceiver();
				setScreenOff();
			}
		} else {
			if (distance == mSensor
					.getMaximumRange()) {
				changeToSpeaker();
				setScreenOn();
			}
		}

	}

	/**
	 * init takes height before width, so callers must pass getHeight() ahead of getWidth().
	 */
	private class RecordSpaceInfo {
		int pointX;
		int pointY;
		int height;
		int width;

		public void init(int pointX, int pointY, int height, int width) {
			this.pointX = pointX;
			this.pointY = pointY;
			this.height = height;
			this.width = width;
		}

	}

	/**
	 * Static, so it keeps no reference to the outer view. A message with what 1 sets the image to
	 * the drawable id carried in arg1; other messages are ignored.
	 */
	private static class IVHandler extends Handler {
		private ImageView view;

		public IVHandler(ImageView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				view.setImageResource(msg.arg1);
				break;
			default:
				break;
			}
		}
	}

	private void setScreenOff() {
		// Recreates the lock when setScreenOn has released and cleared it.
		if (mWakeLoke == null) {
			mWakeLoke = mPowerManager.newWakeLock(
					PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
		}
		mWakeLoke.acquire();
	}

	private void setScreenOn() {
		if (mWakeLoke != null) {
			// Turning reference counting off lets this single release drop the lock even if
			// setScreenOff acquired it several times while the sensor stayed near.
			mWakeLoke.setReferenceCounted(false);
			mWakeLoke.release();
			mWakeLoke = null;
		}
	}

}
