/*
 * Shows a lock-screen overlay with a clock and playback controls for the chat message currently
 * playing. onCreate inflates the layout and hands it to LockLayer, which locks the screen. It also
 * gives PullDoorView this activity's handler, so an MSG_LOCK_SUCESS message unlocks and finishes.
 * Incoming UPDATE_PLAY_VIEW_ACTION broadcasts refresh the playing item, and button presses go out
 * as CHANGE_PLAY_STATUS_ACTION broadcasts carrying a status code. A background thread posts the
 * current time to the handler every six seconds while isTime is true; onPause clears the flag and
 * onResume starts a new thread.
 */
package com.cysabex.chatdialogue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.service.NsLockService;
import com.cysabex.chatdialogue.view.LockLayer;
import com.cysabex.chatdialogue.view.PullDoorView;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.standard.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: LockScreenActivity.java
 * @Description: 锁屏
 */
public class LockScreenActivity extends Activity implements View.OnClickListener
{
	/**更新锁屏播放界面的广播*/
	public static final String UPDATE_PLAY_VIEW_ACTION = "UPDATE_PLAY_VIEW_ACTION";
	/**改变锁屏信息中操作项的广播*/
	public static final String CHANGE_PLAY_STATUS_ACTION = "CHANGE_PLAY_STATUS_ACTION";
	/**bundle中播放bean的成员信息*/
	public static String BUNDLE_CURRENT_PLAY_MESSAGEBEAN = "BUNDLE_CURRENT_PLAY_MESSAGEBEAN";
	/**bundle中播放用户名称组名字*/
	public static String BUNDLE_CURRENT_PLAY_TAGNAME = "BUNDLE_CURRENT_PLAY_TAGNAME";
	/**bundle中播放时 的播放状态*/
	public static String BUNDLE_PLAY_STATUS = "BUNDLE_PLAY_STATUS";
	/**解锁接收信息*/
	public static int MSG_LOCK_SUCESS = 0X123;
	/**更新时间信息*/
	public static int UPDATE_TIME = 0X234;
	private Context mContext;
	/**锁屏控制view*/
	private LockLayer lockLayer;
	private View lockView;
	/**图像*/
	private ImageView ivHint;
	private ImageView ivUserHead;
	/**组与用户名称*/
	private TextView tvGroupName;
	private TextView tvUserName;
	/**播放条目*/
	private LinearLayout playcontentLayout;
	/**上一条 暂停 下一条按钮*/
	private ImageButton btnLast;
	private ImageButton btnStop;
	private ImageButton btnNext;
	/**日期*/
	private TextView tvTime;
	private TextView tvDate;
	private AnimationDrawable animArrowDrawable = null;
	/**时间刷新线程是否继续*/
	private boolean isTime = true;
	private MessageBean playingBean;

	/**
	 * Created on the activity's main thread, so every view update, including clock ticks from the
	 * background thread, runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(MSG_LOCK_SUCESS==msg.what)
			{
				// The overlay is removed before the activity closes.
				lockLayer.unlock();
				finish();
			}
			if(UPDATE_TIME== msg.what)
			{
				Date date = (Date) msg.obj;
				tvTime.setText(TimeUtils.transformHourMinute(date));
				// Produces month-day, a tab, then the weekday, e.g. "03-07" + "\t" + the weekday
				// text from TimeUtils.
				tvDate.setText(TimeUtils.getTime(date, new SimpleDateFormat("MM-dd",Locale.CHINA)) +"\t"+ TimeUtils.getWeek(mContext,date));
			}
		}
	};
	/**
	 * Left empty so the Back key cannot dismiss the lock screen.
	 */
	@Override
	public void onBackPressed() {
		//屏蔽返回按钮
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// Inflated without a parent because the view is handed to LockLayer rather than set as
		// content; all lookups go through lockView.
		lockView = View.inflate(this, R.layout.active_lockscreen, null);
		lockLayer = new LockLayer(this);
		lockLayer.setLockView(lockView);
		lockLayer.lock();
		// The handler is passed through a static setter, so PullDoorView reaches this activity's
		// handler without holding the view instance.
		PullDoorView.setHandler(mHandler);
		// Must run before setListener and initData, which use the buttons and text views found
		// here.
		initView();
		//打开服务
		Intent lockServiceIntent=new Intent(this,NsLockService.class);
		startService(lockServiceIntent);
		// Paired with the unregister call in onDestroy.
		registerBoradcastReceiver();
		setListener();
		initData();
	}
	protected void setListener() {
		btnLast.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}
	protected void initData() {
		getNewTime();
		updateView(getIntent());
	}
	/**
	* 获取原先播放的内容并显示在锁屏界面
	*
	*/
	private void updateView(Intent intent)
	{
		// A missing extra hides the playing item and shows the play icon; otherwise the stop icon
		// is shown and the bean is kept for the stop button.
		MessageBean bean = (MessageBean) intent.getSerializableExtra(BUNDLE_CURRENT_PLAY_MESSAGEBEAN);
		if(bean == null)
		{
			playcontentLayout.setVisibility(View.GONE);
			btnStop.setBackgroundResource(R.drawable.mass_play_img);
		}else
		{
			playcontentLayout.setVisibility(View.VISIBLE);
			btnStop.setBackgroundResource(R.drawable.mass_stop_img);
			playingBean = bean;
			UserHeadImageService.getInstance().getUserheadPortrait(this, bean.getUserId(), ivUserHead, 0);
			String tagName = intent.getStringExtra(BUNDLE_CURRENT_PLAY_TAGNAME);
			// For chat type "2" the tag name is shown as the group and the user name comes from
			// the bean; otherwise the group row is hidden and the tag name is shown as the user
			// name.
			if(bean.getChatType().equals("2"))
			{
				tvGroupName.setVisibility(View.VISIBLE);
				tvGroupName.setText(tagName);
				tvUserName.setText( bean.getUserName());
			}else
			{
				tvGroupName.setVisibility(View.GONE);
				tvUserName.setText(tagName);
			}
		}
	}
	protected void initView() {
		playcontentLayout = (LinearLayout) lockView.findViewById(R.id.playcontent_layout);
		//播放条目
		ivUserHead = (ImageView) playcontentLayout.findViewById(R.id.iv_lockscreen_userHead);
		tvGroupName =(TextView) playcontentLayout.findViewById(R.id.tv_lockscreen_groupName);
		tvUserName =(TextView) playcontentLayout.findViewById(R.id.tv_lockscreen_userName);
		//控制按钮
		LinearLayout controlLayout = (LinearLayout) lockView.findViewById(R.id.control_layout);
		btnLast = (ImageButton)controlLayout.findViewById(R.id.btn_lockscreen_last);
		btnStop = (ImageButton) controlLayout.findViewById(R.id.btn_lockscreen_stop);
		btnNext = (ImageButton)controlLayout.findViewById(R.id.btn_lockscreen_next);
		//时间
		tvTime = (TextView) lockView.findViewById(R.id.tv_time);
		tvDate = (TextView) lockView.findViewById(R.id.tv_date);
		//滑动提示
		ivHint =(ImageView) lockView.findViewById(R.id.iv_hint);
		ivHint.setImageResource(R.anim.slider_tip_anim);
		// The cast requires the slider animation resource to be an AnimationDrawable.
		animArrowDrawable = (AnimationDrawable) ivHint.getDrawable();
		animArrowDrawable.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		exitBoradcastReceiver();
	}
	//根据action 改变当前锁屏界面
	public void registerBoradcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(UPDATE_PLAY_VIEW_ACTION);
		// Priority only affects ordered broadcasts.
		myIntentFilter.setPriority(100);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}
	public void exitBoradcastReceiver()
	{
		unregisterReceiver(mBroadcastReceiver);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(UPDATE_PLAY_VIEW_ACTION))
			{
				updateView(intent);
			}
		}
	};
	/**
	 * 获取当前时间
	 */
	private void getNewTime() {
		// Each call starts a new thread; it exits only after waking from its sleep and finding
		// isTime false.
		new Thread(){
			@Override
			public void run() {
				while (isTime) {
					Date date = new Date();
					Message msg = new Message();
					msg.obj = date;
					msg.what = UPDATE_TIME;
					mHandler.sendMessage(msg);
					try {
						// Ticks every 6000 ms, so the minute display can lag by up to six seconds.
						Thread.sleep(1000*6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPause结束了时钟线程，回到前台时重新启动
		if (!isTime) {
			isTime = true;
			getNewTime();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		isTime = false;
	}
	protected void onDestory(){
		super.onDestroy();
		isTime = false;
	}
	@Override
	public void onClick(View v) {
		// Status codes: 1 previous, 0 stop/play toggle, 2 next; any other view falls through with
		// 0.
		int status = 0;
		if(v.getId()==R.id.btn_lockscreen_last)
		{
			status = 1;
		}else if(v.getId()==R.id.btn_lockscreen_stop)
		{
			status = 0;
			//切换图标
			if(playingBean!=null)
			{
				// The icon follows the last bean received: a playing bean switches to the play
				// icon, otherwise the stop icon.
				if(playingBean.isPlaying())
				{
					btnStop.setBackgroundResource(R.drawable.mass_play_img);
				}else
				{
					btnStop.setBackgroundResource(R.drawable.mass_stop_img);
				}
			}
		}else if(v.getId()==R.id.btn_lockscreen_next)
		{
			status = 2;
		}
		Intent intent = new Intent();
		intent.setAction(CHANGE_PLAY_STATUS_ACTION);
		intent.putExtra(BUNDLE_PLAY_STATUS, status);
		// Sent on every click, including status 0.
		sendBroadcast(intent);
	}
}
