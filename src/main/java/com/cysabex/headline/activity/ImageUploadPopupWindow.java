/*
 * Bottom popup that offers local photos, a cloud picker, the current position, or cancel.
 * Constructing it shows it at once at the bottom of parent and wires the four buttons. Each choice
 * except cancel starts its screen from the host activity and then dismisses the popup. Results
 * come back to the host's onActivityResult under request codes 4000 (cloud) and 100 (position).
 */
package com.cysabex.headline.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cysabex.common.others.imageselector.ImageSelectorUtils;
import com.cysabex.common.others.thirdparty.onedrive.OneDrivedDownload;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.map.activity.CurrentPositionActivity;
import com.cysabex.standard.R;

public class ImageUploadPopupWindow extends PopupWindow implements View.OnClickListener {

	private Activity activity = null;
	/**
	 * Replaced by the constructor's imageCount and passed to ImageSelectorUtils when local photos
	 * are chosen.
	 */
	private int picCount = 9;

	public ImageUploadPopupWindow(Activity context,View parent,boolean isShowPosition,int imageCount) {
		super();
		this.activity = context;
		this.picCount = imageCount;
		View view=View.inflate(context, R.layout.image_upload_popupwindow, null);
		setAnimationStyle(R.style.cysabexPopupAnimation);
		setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Semi-transparent black; with a background set and outside touch enabled, a tap outside
		// closes the popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent,Gravity.BOTTOM, 0, 0);
		update();
		Button popupwindow_local_photo = (Button) view.findViewById(R.id.popupwindow_local_photo);
		Button popupwindow_cloud = (Button) view.findViewById(R.id.popupwindow_cloud);
		Button popupwindow_current_position=(Button) view.findViewById(R.id.popupwindow_current_position);
		Button popupwindow_cancel = (Button) view.findViewById(R.id.popupwindow_cancel);
		popupwindow_local_photo.setOnClickListener(this);
		popupwindow_cloud.setOnClickListener(this);
		popupwindow_current_position.setOnClickListener(this);
		popupwindow_cancel.setOnClickListener(this);
		// Callers can hide the position option, for example where only images may be added.
		if(isShowPosition){
			popupwindow_current_position.setVisibility(View.VISIBLE);
		}else{
			popupwindow_current_position.setVisibility(View.GONE);
		}
	}
	
	public ImageUploadPopupWindow(Activity context,View parent){
		// Shows the position option and passes 9 as the image count.
		this(context, parent, true,9);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.popupwindow_local_photo) {// 本地上传
			ImageSelectorUtils.show(activity, 2, true, picCount);
			this.dismiss();
		}
		if (v.getId() == R.id.popupwindow_cloud) {// 云、网络
			ActivityUtils.startActivityForResult(activity, OneDrivedDownload.class,4000);
			this.dismiss();
		}
		if (v.getId() == R.id.popupwindow_current_position) {// 当前位置
			Bundle bundle=new Bundle();
			// CurrentPositionActivity is started with "state" set to 0.
			bundle.putInt("state", 0);
			ActivityUtils.startActivityForResult(activity, CurrentPositionActivity.class,bundle,100);
			this.dismiss();
		}
		if (v.getId() == R.id.popupwindow_cancel) {// 取消
			this.dismiss();
		}
	}

}
