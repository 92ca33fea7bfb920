/*
 * Static helpers that build and show the app's pop-up dialogs, mostly SweetAlertDialog instances
 * configured through chained setters, plus one platform AlertDialog list picker. A typical method
 * creates the dialog, sets title, content and button labels from string resources, attaches the
 * caller's click listeners, then calls show(). The callback variants instead restyle a dialog the
 * caller already holds and never call show(). The note-name methods return the dialog so the
 * caller keeps a handle to it. None of the methods reads or writes a static field, so calls share
 * no state.
 */
package com.cysabex.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.standard.R;

public class DialogUtils {
	private static final String TAG = DialogUtils.class.getName();
	private static final boolean D = true;
	
	private static String mMessage;  
	
	/**
	 * Notice: 错误类型对话框，只有一个按钮
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void showErrorDialog(Context context, String title, String msg) {			
		// Uses alert type 1, the same integer as the other error helpers. The single button is
		// labelled with the cancel string and no confirm listener is attached here, so what a tap
		// does is left to SweetAlertDialog.
		new SweetAlertDialog(context, 1).setTitleText(title).setContentText(msg)
			.setConfirmText(context.getResources().getString(R.string.cancel)).show();
	}
	/**
	 * Notice: 错误类型对话框，只有一个按钮
	 * @param context
	 * @param titleid
	 * @param msgid
	 */
	public static void showErrorDialog(Context context,int titleid,int msgid) {			
		// Builds the same dialog as the String overload, but title and content are passed as
		// resource ids to SweetAlertDialog's int setters instead of resolved text.
		new SweetAlertDialog(context, 1).setTitleText(titleid).setContentText(msgid)
			.setConfirmText(context.getResources().getString(R.string.cancel)).show();
	}
	/**
	 * Notice：成功类型对话框，只有一个按钮
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void showSuccessDialog(Context context, String title, String msg) { 
		// Uses alert type 2, shared with the int overload and showSuccessCallBackDialog. The lone
		// button again carries the cancel string and gets no listener.
		new SweetAlertDialog(context, 2).setTitleText(title).setContentText(msg)
			.setConfirmText(context.getResources().getString(R.string.cancel)).show();
	}
	/**
	 * Notice: 成功类型对话框，只有一个按钮
	 * @param context
	 * @param titleid
	 * @param msgid
	 */
	public static void showSuccessDialog(Context context,int titleid,int msgid) {			
		new SweetAlertDialog(context, 2).setTitleText(titleid).setContentText(msgid)
			.setConfirmText(context.getResources().getString(R.string.cancel)).show();
	}
	
	/**
	 * Notice: 将已有对话框切换为成功类型，只有一个“确定”按钮，点击回调方法
	 * @param sweetAlertDialog
	 * @param title
	 * @param msg
	 * @param onSweetClickListener 点击回调方法
	 */
	public static void showSuccessCallBackDialog(SweetAlertDialog sweetAlertDialog, String title, String msg, 
											SweetAlertDialog.OnSweetClickListener onSweetClickListener) {			
		// Nothing is created or shown here: the caller's dialog is reused, so it must be non-null
		// or the first setter throws NullPointerException. The cancel button is hidden and the
		// confirm label set to R.string.ok before changeAlertType(2), which is the last call in
		// the chain, so the new text and listener are already in place when the type changes.
		sweetAlertDialog.setTitleText(title).setContentText(msg)
			.setConfirmText(R.string.ok).showCancelButton(false).setConfirmClickListener(onSweetClickListener)
			.changeAlertType(2);
	}
	/**
	 * Notice: 将已有对话框切换为错误类型，只有一个“确定”按钮，点击回调方法
	 * @param sweetAlertDialog
	 * @param title
	 * @param msg
	 * @param onSweetClickListener 点击回调方法
	 */
	public static void showErrorCallBackDialog(SweetAlertDialog sweetAlertDialog, String title, String msg, 
										SweetAlertDialog.OnSweetClickListener onSweetClickListener) {			
		// Mirrors showSuccessCallBackDialog; the only difference is the final changeAlertType(1).
		sweetAlertDialog.setTitleText(title).setContentText(msg)
			.setConfirmText(R.string.ok).showCancelButton(false).setConfirmClickListener(onSweetClickListener)
		.changeAlertType(1);
	}
	
	/**
	 * Notice: 此方法包括 “确定”和“取消” 两个按钮。参数 ：title 可传null
	 * @param context
	 * @param title
	 * @param msg
	 * @param onSweetClickListener
	 */
	public static void showConfirmDialog(Context context, String title, String msg, 
			SweetAlertDialog.OnSweetClickListener onSweetClickListener) {
		SweetAlertDialog sd = new SweetAlertDialog(context, 0);
		// A null or empty title skips setTitleText entirely, so no title text is set rather than
		// an empty one. Every other setter is chained unconditionally afterwards.
		if (!StringUtils.isEmpty(title)) {
			sd.setTitleText(title);
		}
		// The cancel listener is explicitly null, so only a confirm tap reaches the caller's code.
		// Any cancel behaviour comes from SweetAlertDialog itself.
		sd.setContentText(msg)
				.setConfirmClickListener(onSweetClickListener)
				.setConfirmText(context.getResources().getString(R.string.sure))
				.setCancelText(context.getResources().getString(R.string.cancel))
				.setCancelClickListener(null).show();
	}
	
	/**
	 * Notice: 此方法包括 “确定”和“取消” 两个按钮。参数 ：title 可传null
	 * @param context
	 * @param title
	 * @param msg
	 * @param onSweetClickConfirmListener：确定
	 * @param onSweetClickCancelListener：取消
	 */
	public static void showConfirmDialog(Context context, String title, String msg, 
			SweetAlertDialog.OnSweetClickListener onSweetClickConfirmListener, SweetAlertDialog.OnSweetClickListener onSweetClickCancelListener) {
		// Built like the single-listener overload, except that the caller also supplies the cancel
		// listener. Passing null for it gives the same dialog as that overload.
		SweetAlertDialog sd = new SweetAlertDialog(context, 0);
		if (!StringUtils.isEmpty(title)) {
			sd.setTitleText(title);
		}
		sd.setContentText(msg)
				.setConfirmClickListener(onSweetClickConfirmListener)
				.setConfirmText(context.getResources().getString(R.string.sure))
				.setCancelText(context.getResources().getString(R.string.cancel))
				.setCancelClickListener(onSweetClickCancelListener).show();
	}
	
	
	/**
	 * Notice：显示列表对话框
	 * @param context 
	 * @param title 列表对话框的标题 
	 * @param items 列表的数据项
	 * @param listener 点击列表中的数据的监听事件
	 */
	public static AlertDialog showListDialog(Context context, String title,	String[] items,	DialogInterface.OnClickListener listener) {
		// Uses the platform AlertDialog.Builder rather than SweetAlertDialog. Builder.show() both
		// creates and displays the dialog, and returning it lets the caller dismiss it later.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 设置对话框的标题
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		// Each string in items is bound into the TextView R.id.tv_content of an
		// R.layout.dialog_list_item row. The listener's which argument is the tapped row's
		// position, i.e. its index in items; for example, tapping the third row passes 2.
		ListAdapter listAdapter = new ArrayAdapter<String>(context,	R.layout.dialog_list_item, R.id.tv_content, items);
		AlertDialog dialog = builder.setAdapter(listAdapter, listener).show();
		return dialog;
	}
	
	/**
	 * Notice：两个按钮（确定、取消）
	 * @param context
	 * @param title
	 * @param view
	 * @param onSweetClickListener
	 */
	public static void showCustomViewDialog(Context context, String title, View view, 
			SweetAlertDialog.OnSweetClickListener onSweetClickListener) {	
		// Type 0 dialog that hosts the caller's view through the three-argument constructor.
		// Unlike showConfirmDialog, the title is set even when it is null or empty.
		new SweetAlertDialog(context, 0, view).setTitleText(title)
		.setCancelText(context.getResources().getString(R.string.cancel))
		.setConfirmText(context.getResources().getString(R.string.sure))
		.setCancelClickListener(null)
		.setConfirmClickListener(onSweetClickListener)
		.show();
	}
	
	/**
	 * Notice：两个按钮（确定、取消）
	 * @param context
	 * @param title
	 * @param drawable
	 * @param msg
	 * @param onSweetClickListener
	 */
	public static void showCustomImgDialog(Context context, String title, Drawable drawable, String msg, 
			SweetAlertDialog.OnSweetClickListener onSweetClickListener) {	
		// Type 4 is the only type paired with setCustomImage in this class. The drawable is shown
		// with msg, the cancel listener is null and the confirm listener is the caller's.
		new SweetAlertDialog(context, 4).setTitleText(title)
		.setCancelText(context.getResources().getString(R.string.cancel))
		.setConfirmText(context.getResources().getString(R.string.sure))
		.setContentText(msg).setCustomImage(drawable).setCancelClickListener(null)
		.setConfirmClickListener(onSweetClickListener)
		.show();
	}
	/**
	 * Notice：两个按钮（确定、取消）
	 * @param context
	 * @param titleid
	 * @param drid
	 * @param msgid
	 * @param onSweetClickListener
	 */
	public static void showCustomImgDialog(Context context, int titleid, 
			int drid, int msgid, SweetAlertDialog.OnSweetClickListener onSweetClickListener) throws Resources.NotFoundException{	
		// Resource-id twin of the Drawable overload: the ids go to the int setters, and the
		// declared Resources.NotFoundException covers an id that cannot be resolved.
		new SweetAlertDialog(context, 4).setTitleText(titleid)
		.setCancelText(context.getResources().getString(R.string.cancel))
		.setConfirmText(context.getResources().getString(R.string.sure))
		.setContentText(msgid).setCustomImage(drid).setCancelClickListener(null)
		.setConfirmClickListener(onSweetClickListener)
		.show();
	}
	public static SweetAlertDialog showChangeNoteName(Context context, String noteName,
			SweetAlertDialog.OnSweetInputCompleteListener onSweetInputCompleteListener,
			SweetAlertDialog.OnSweetClickListener onSweetClickListener) throws Resources.NotFoundException {	
		// Type 6 dialog titled with the group-nickname string. The input-complete listener
		// receives the entered text, and the dialog is returned so the caller can read or close it
		// later.
		SweetAlertDialog mSweetAlertDialog =  new SweetAlertDialog(context, 
				6);
		mSweetAlertDialog.setTitleText(context.getResources().getString(R.string.i_be_this_group_nickname));
		mSweetAlertDialog.setConfirmText(R.string.sure);
		mSweetAlertDialog.setCancelText(R.string.cancel);
		mSweetAlertDialog.setCancelClickListener(null);
		mSweetAlertDialog.setOnSweetInputCompleteListener(onSweetInputCompleteListener);
		mSweetAlertDialog.setConfirmClickListener(onSweetClickListener);
		mSweetAlertDialog.show();
		// noteName is written into the field only after show(); it is the only setter in this
		// class called after the dialog is displayed, so the field opens pre-filled with the
		// current name.
		mSweetAlertDialog.setEditText(noteName);
		return mSweetAlertDialog;
	}
	
	public static SweetAlertDialog showChangeNoteName(Context context, String noteName,
			SweetAlertDialog.OnSweetInputCompleteListener onSweetInputCompleteListener,
			SweetAlertDialog.OnSweetClickListener onSweetClickListener,
			SweetAlertDialog.OnSweetClickListener onSweetClickListenerS) throws Resources.NotFoundException {	
		SweetAlertDialog mSweetAlertDialog =  new SweetAlertDialog(context, 
				6);
		mSweetAlertDialog.setTitleText(context.getResources().getString(R.string.i_be_this_group_nickname));
		mSweetAlertDialog.setConfirmText(R.string.sure);
		mSweetAlertDialog.setCancelText(R.string.cancel);
		// This overload differs from the one above only here: onSweetClickListenerS becomes the
		// cancel listener instead of null.
		mSweetAlertDialog.setCancelClickListener(onSweetClickListenerS);
		mSweetAlertDialog.setOnSweetInputCompleteListener(onSweetInputCompleteListener);
		mSweetAlertDialog.setConfirmClickListener(onSweetClickListener);
		mSweetAlertDialog.show();
		mSweetAlertDialog.setEditText(noteName);
		return mSweetAlertDialog;
	}
	/**
	 * 通用警告对话框，点击按钮后关闭当前 Activity
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void showAlertDialog(final Context context, String title, String msg) {
		new SweetAlertDialog(context, 0)
		.setTitleText(title)
		.setContentText(msg)
		.setConfirmText(context.getResources().getString(R.string.got_it))
		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// The handler dismisses the dialog first, then finishes the host. The cast is
				// checked only when the button is tapped, so a context that is not an Activity
				// fails at that moment with ClassCastException, not when the dialog is shown.
				sweetAlertDialog.dismiss();
				((Activity)context).finish();
			}
		})
		.show();
	}
	/**
	 * Notice：有两个按钮，“确定”（查看），“取消”对于对话框进行关闭处理
	 * @param context
	 * @param title
	 * @param msg
	 * @param sweetClickListener
	 */
	public static void showJumpDialog(Context context, String title, String msg, 
			SweetAlertDialog.OnSweetClickListener sweetClickListener) {
		SweetAlertDialog sd = new SweetAlertDialog(context, 0);
		if (!StringUtils.isEmpty(title)) {
			sd.setTitleText(title);
		}
		// Same structure as showConfirmDialog; only the confirm label differs, taken here from
		// R.string.examine.
		sd.setContentText(msg)
				.setConfirmClickListener(sweetClickListener)
				.setConfirmText(context.getResources().getString(R.string.examine))
				.setCancelText(context.getResources().getString(R.string.cancel))
				.setCancelClickListener(null).show();
	}
	
	/**
	 * Notice:有两个按钮
	 * 		“确定”（删除），“取消”对于对话框进行关闭处理
	 * @param context
	 * @param title
	 * @param msg
	 * @param sweetClickListener
	 */
	public static void showdelDialog(Context context, String title, String msg,
			SweetAlertDialog.OnSweetClickListener sweetClickListener) {
		SweetAlertDialog sd = new SweetAlertDialog(context, 0);
		if (!StringUtils.isEmpty(title)) {
			sd.setTitleText(title);
		}
		// Same structure as showJumpDialog, with the confirm button labelled R.string.delete.
		sd.setContentText(msg)
				.setConfirmClickListener(sweetClickListener)
				.setConfirmText(context.getResources().getString(R.string.delete))
				.setCancelText(context.getResources().getString(R.string.cancel))
				.setCancelClickListener(null).show();
	}
	
	/**
	 * Notice:有两个按钮
	 * 		“确定”（更新），“取消”对于对话框进行关闭处理
	 * @param context
	 * @param title
	 * @param msg
	 * @param sweetClickListener
	 */
	public static void showUpdateDialog(Context context, String title, String msg,
			SweetAlertDialog.OnSweetClickListener sweetClickListener) {
		SweetAlertDialog sd = new SweetAlertDialog(context, 0);
		if (!StringUtils.isEmpty(title)) {
			sd.setTitleText(title);
		}
		// Same structure again, with the confirm button labelled R.string.update.
		sd.setContentText(msg)
				.setConfirmClickListener(sweetClickListener)
				.setConfirmText(context.getResources().getString(R.string.update))
				.setCancelText(context.getResources().getString(R.string.cancel))
				.setCancelClickListener(null).show();
	}
	
	/**
	 * 对话框（错误类型）
	 * @param context
	 * @param msg
	 */
	public static void showErrorDialog(Context context, String msg) {
		// The title is fixed to the prompt string and the button reads ok with no listener, so
		// callers supply only the message.
		new SweetAlertDialog(context, 1)
		.setTitleText(context.getResources().getString(R.string.prompt))
		.setContentText(msg)
		.setConfirmText(context.getResources().getString(R.string.ok))
		.show();
	}
	
	/**
	 * Notice：两个按钮，按钮文字由调用方指定
	 * @param context
	 * @param title
	 * @param message
	 * @param confirmText
	 * @param cancelText
	 * @param onConfirmListener
	 * @param onCancelListener
	 */
	public static void showLinkDialog(Activity context, String title, String message,
			String confirmText, String cancelText, SweetAlertDialog.OnSweetClickListener onConfirmListener, 
			SweetAlertDialog.OnSweetClickListener onCancelListener){
		SweetAlertDialog sd = new SweetAlertDialog(context, 0);
		// Both button labels come straight from the caller's strings rather than resources, and
		// both listeners are the caller's.
		sd.setContentText(message)
		.setConfirmClickListener(onConfirmListener)
		.setConfirmText(confirmText)
		.setCancelText(cancelText)
		.setCancelClickListener(onCancelListener)
		.show();
	}
	
	/**
	 * Notice：提示对话框，点击按钮关闭
	 * @param context
	 * @param msg
	 */
	public static void showTipDialog(Context context, String msg) {
		// The confirm handler only dismisses the dialog and no caller callback is involved, so the
		// dialog just informs.
		new SweetAlertDialog(context, 0)
		.setTitleText(context.getResources().getString(R.string.prompt))
		.setContentText(msg)
		.setConfirmText(context.getResources().getString(R.string.sure))
		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * 提示对话框（确定）
	 * @param context 
	 * @param title
	 * @param msg 
	 */
	public static void showTipDialog(Context context, String title, String msg) {
		// The caller chooses the title, but the button label is a fixed literal rather than a
		// string resource. The handler again only dismisses the dialog.
		new SweetAlertDialog(context, 0)
		.setTitleText(title)
		.setContentText(msg)
		.setConfirmText("确定")
		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		})
		.show();
	}
}
