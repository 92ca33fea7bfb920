/*
 * Static helpers for Android screens: toasts, a double-press back-to-exit check, click debouncing,
 * soft-keyboard control, network and storage checks, and Baidu location setup. They also cover
 * confirm dialogs that start email, dial, SMS, map or web-page intents, plus dp/px conversion. Two
 * pieces of static state, isExit and lastClickTime, persist between calls and drive the exit and
 * fast-click checks. Most UI helpers need a Context that can show dialogs and start activities.
 */
package com.cysabex.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.activity.WebViewActivity;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.map.activity.MapActivity;
import com.cysabex.standard.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommonUtils {
	private static final String TAG = CommonUtils.class.getName();

	/**
	 * Holds the last accepted click time in milliseconds for isFastClick; starting at 0, the first
	 * call is always accepted.
	 */
	private static long lastClickTime;

	// 判断是否含有SD卡
	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 获取根文件路径
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/"; 
		} else {
			// Without mounted external storage, this falls back to the data directory plus
			// "/data/".
			return Environment.getDataDirectory().getAbsolutePath() + "/data/"; 
		}
	}

	public static void showToast(Context mContext, String msg) {
		if (!StringUtils.isEmpty(msg)) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context mContext, int res) {
		String msg = mContext.getResources().getString(res);
		if (!StringUtils.isEmpty(msg)) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set by the first back press and cleared by a timer two seconds later; isTimeOut reads it to
	 * tell a second press from a first.
	 */
	protected static boolean isExit = false;

	/**
	 * Returns true only for a second back press within two seconds. Example: a press at t=0 shows
	 * the hint and returns false; a press at t=1.2 s returns true; a press at t=2.5 s starts over.
	 * Other key codes always return false.
	 */
	public static boolean exitBackByTwoClick(Context mContext, int keyCode) {
		boolean istimeout = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			istimeout = isTimeOut();
			if (!istimeout) {
				showToast(mContext,
						mContext.getResources().getString(R.string.exit_hint_warn));
			}
			break;
		default:
			break;
		}
		return istimeout;
	}
	
	// 是否退出操作之间已经超时
	private static boolean isTimeOut() {
		boolean istimeout = true;
		if (!isExit) {
			isExit = true;
			Timer tExit = new Timer();
			// The reset runs on the Timer's own thread after 2000 ms.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
			istimeout = false;
		}
		return istimeout;
	}
	
	/**
	 * Synchronized so that concurrent callers see a consistent lastClickTime. A rejected click
	 * does not update the timestamp. Example: clicks at 0 and 1000 ms, then 1600 ms, give false,
	 * true, false.
	 */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 1500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	public static void exitApp()
	{
	}

	
	/** 隐藏软键盘*/
	public static void hideSoftinput(Context mContext,View view)
	{
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE );   
		// The keyboard is hidden only if the input method reports that it is active; the token
		// comes from the given view's window.
		if (imm.isActive())
		{   
			 imm.hideSoftInputFromWindow(view.getWindowToken(), 0);   
		}
	}
	
	/** 隐藏软键盘
	 * 使用实例 hideSoftinput(this);*/
	public static void hideSoftinput(Activity mActivity)
	{
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE );   
		if (imm.isActive())
		{   
			 imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);   
		}
	}
	
	/** 强制显示软键盘
	 * @param edit 输入框的对象
	 * @param delay 延时时间
	 */
	public static void showSoftInput(final EditText edit,int delay){   
	    edit.setFocusable(true);   
	    edit.setFocusableInTouchMode(true);   
	    edit.requestFocus();   
	    Timer timer = new Timer();   
	    // The keyboard request is delayed by delay milliseconds and issued from the Timer thread,
	    // after focus has already been requested on the field.
	    timer.schedule(new TimerTask() {   
	        @Override   
	        public void run() {   
	            InputMethodManager imm = (InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
	            imm.showSoftInput(edit, 2);   
	        }   
	    }, delay); 
	} 
	
	
	
	public static void InitLocation(LocationClient locationClicent) {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式

		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型

		// A non-zero span makes the client request a location again every 10 seconds until it is
		// stopped.
		int span = 10000;

		option.setScanSpan(span);// 设置发起定位请求的间隔时间为10000ms，为0表示单次定位

		option.setAddrType("all");

		locationClicent.setLocOption(option);
		// Options must be set before start, because start begins requests with the current
		// options.
		locationClicent.start();
	}
	
	/***
	 * 是否有网络
	 * 
	 * @return boolean
	 * */
	public static boolean isNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) CysaBexApp
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			CommonUtils.showToast(CysaBexApp.getContext(), CysaBexApp
					.getContext().getString(R.string.net_null));
		} else {
			// 获取所有网络信息
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
			CommonUtils.showToast(CysaBexApp.getContext(), CysaBexApp
					.getContext().getString(R.string.net_null));
		}
		return false;
	}
	
	/****
	 * 显示请求的错误信息
	 * 
	 * {@link RequestUtils}
	 * */
	public static void setErrorMessage(String errorMessage, int errorCode,
			int netCode) {
		// The text that RequestUtils.validate derives from the message, error code and HTTP code
		// is shown as a toast, but only when it is non-empty.
		CommonUtils.showToast(CysaBexApp.getContext(),
				RequestUtils.validate(errorMessage, errorCode, netCode));
	}
	
	/**
	 * 直接设置simplelistview的高度
	 * */
	public static void setSimpleListViewHeight(ListView mListView,int listviewHeight)
	{
		// The ListView must already have layout params, because only their height is overwritten.
		ViewGroup.LayoutParams lp;
		lp=mListView.getLayoutParams();
		lp.height=listviewHeight;
		mListView.setLayoutParams(lp);
	}
	
	/**设置editText的最大长度
	 *使用实例 eitTextJudge(edit, 50);*/
	public static void eitTextJudge(EditText editText,int length)
	{
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.parseInt(length+""))});
	}
	
	/**根据GridView的宽度直接设置GridView图片的宽高*/
	@SuppressLint("NewApi")
	public static void setGridViewItemImgLps(GridView gridview, View parent)
	{
		ViewGroup.LayoutParams lp = null;
		int mSpace = gridview.getHorizontalSpacing();
		int mGridCount = gridview.getNumColumns();
		// Splits the grid's inner width evenly across the columns, with integer division. Example:
		// width 1000, 3 columns, spacing 10 and padding 20 on each side give (1000-20-40)/3 = 313.
		// The grid must already be laid out for getWidth to be meaningful.
		int imgWidth = (gridview.getWidth() - (mGridCount - 1) * mSpace
				- gridview.getPaddingLeft() - gridview.getPaddingRight())
				/ mGridCount;

		// The item view gets square RelativeLayout params of that size.
		lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
		parent.setLayoutParams(lp);
	}
	
	public static void showErrorToast(EditText edit,String errorCode)
	{
		// Shows the error on the field itself and moves focus to it, so the user lands on the bad
		// input.
		edit.setError(errorCode);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
	}
	/** 
	 * description 给handler发送消息
	 * @param  whatValue message的值
	 * @param  message 传递的值
	 */
	public static void sendHandlerMessage(Handler handler, int whatValue,
			Object message) {
		// obtainMessage binds the message to this handler, so sendToTarget delivers it to that
		// same handler.
		Message msg = handler.obtainMessage();
		msg.what = whatValue;
		msg.obj = message;
		msg.sendToTarget();

	}
	
	
	private  void show(Context context)
	{
	}
	
	/**
	 * 发邮件
	 * 
	 * */
	public static void emailTo(final String email,final Context context){
		
		// TextUtils.isEmpty already covers both null and "", so any empty address stops here with
		// a toast.
		if(TextUtils.isEmpty(email)||email.equals("")){
			Toast.makeText(context,  context.getString(R.string.send_email_noemail),Toast.LENGTH_SHORT).show();
			return;
		}
		
		DialogUtils.showConfirmDialog(context,  context.getString(R.string.send_email_confirm_title), email, new SweetAlertDialog
				.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the dialog is
				// dismissed before the chooser opens.
				Intent data=new Intent(Intent.ACTION_SENDTO); 
				data.setData(Uri.parse("mailto:"+email)); 
				context.startActivity(Intent.createChooser(data, context.getString(R.string.send_email_select_email_type)));
			}
		});

	}
	
	/**
	 * 打电话
	 * */
	public static void callTo(final String phone,final Context context)
	{
		if(TextUtils.isEmpty(phone)||phone.equals("")){
			Toast.makeText(context,  context.getString(R.string.call_phone_nophone),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		DialogUtils.showConfirmDialog(context,  context.getString(
				R.string.call_phone_confirm_title), phone,
				new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent data = new Intent(Intent.ACTION_DIAL);
				data.setData(Uri.parse("tel:" + phone));
				context.startActivity(data);
				sweetAlertDialog.dismiss();
			}
		});
	}
	
	
	/** 方法：打电话或者发短信
	 * 	
	 * */
	public static void callMobilePhoneTo(final String phone,final Context context)
	{
		if(TextUtils.isEmpty(phone)||phone.equals("")){
			Toast.makeText(context,  context.getString(R.string.call_phone_nophone),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
			 DialogUtils.showListDialog(context, null, new String[]{context.getString(R.string.call_phone_confirm_title)
					,context.getString(R.string.sendsms_phone_confirm_title)}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index into the two-item list: 0 dials and 1 opens an SMS
					// compose screen through the smsto URI.
					if(which==0){
						Intent data = new Intent(Intent.ACTION_DIAL);
						data.setData(Uri.parse("tel:" + phone));
						context.startActivity(data);
					}else if(which==1){
						Intent data = new Intent(Intent.ACTION_SENDTO);
						data.setData(Uri.parse("smsto:" + phone));
						context.startActivity(data);
					}
				dialog.dismiss();
				}
			});
	
		}
	
	/**
	 * 地址选择复制或者在地图上显示
	 */
	public static void addressShowInMapOrCopy(final String address,final Context context)
	{
		if(TextUtils.isEmpty(address)||address.equals("")){
			Toast.makeText(context,  context.getString(R.string.address_show_in_map_or_copy_no_address),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
			 DialogUtils.showListDialog(context, null, new String[]{context.getString(R.string.copy)
					,context.getString(R.string.address_show_in_map)}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						final ClipData myClip;
						myClip = ClipData.newPlainText("text", address);
						// The context is cast to Activity here, so this helper must be given an
						// Activity.
						final ClipboardManager myClipboard = (ClipboardManager)((Activity) context).getSystemService(Context.CLIPBOARD_SERVICE);
						myClipboard.setPrimaryClip(myClip);
						
					}else if(which==1){
						// 把地址传给地图页面显示
						Bundle bundle=new Bundle();
						bundle.putString("address", address);
						// The address travels to MapActivity under the "address" key.
						ActivityUtils.startActivity(context, MapActivity.class, bundle);
					}
				dialog.dismiss();
				}
			});
	}
	
	/**点击连接后询问是否打开连接
	 *  分别传一个连接和内容上下文
	 * */
	public static void whetherOpenThisLink(final Context context,final  String url)
	{
		if(StringUtils.isEmpty(url)){
			showToast(context, context.getResources().getString(R.string.not_url));
		}else{
			DialogUtils.showConfirmDialog(context, context.getResources().getString(R.string.prompt),
					context.getResources().getString(R.string.you_sure_open_this_link), new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							String urlAras = url;
							Bundle budle = new Bundle();
							if (!url.contains("http")) {
								urlAras = "http://" + url;
							}
							budle.putString("url", urlAras);
							ActivityUtils.startActivity(context, WebViewActivity.class, budle);
							sweetAlertDialog.dismiss();
						}
					});
		}
	}
	
	/**显示根据长度显示时间*/
	public static void showLengthToast(Context context, String msg) {
		if (!StringUtils.isEmpty(msg)) {
			if (msg.length() > 10) {
				// 3秒的倍数
				int lenght = 3000;
				for (int i = 0; i < msg.length(); i++) {
					if (i != 0) {
						if (i % 10 == 0) {
							lenght += 3000;
						}
					}

				}
				// 达到总的lenght显示时间就cancel掉
				
				Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

				final Timer timer = new Timer();
				// The same toast is shown every 1 ms from time 0 so that it stays on screen past
				// its normal length.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						toast.show();
					}
				}, 0, 1);

				final Toast finalToast = toast;
				// After the computed time, a second timer cancels both the toast and the repeating
				// timer.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						finalToast.cancel();
						timer.cancel();
					}
				}, lenght);
			} else {
				// Messages of 10 characters or fewer get a single LENGTH_LONG toast.
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 获取手机状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system dimen is missing, and in that case the height is
		// reported as 0.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. Example: 10.5 dp at density
		// 3.0 gives 31.5 + 0.5, which is 32.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// This is the same rounding in reverse. Example: 100 px at density 2.625 gives 38.1 + 0.5,
		// which truncates to 38.
		return (int) (pxValue / scale + 0.5f);
	}
}
