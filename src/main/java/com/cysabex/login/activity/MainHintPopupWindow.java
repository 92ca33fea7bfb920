/*
 * Full-screen popup that tells the user the system created an account for them. It shows the user
 * name from CysaBexApp.getBaseInfo() and a password line built only from string resources. The
 * constructor builds the window and shows it right away at the bottom of the anchor view's window,
 * so creating an instance is enough to display it. The left button only closes the popup. The
 * right button opens UserChangePassActivity and then closes the popup.
 */
package com.cysabex.login.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.personalcenter.activity.UserChangePassActivity;
import com.cysabex.standard.R;

public class MainHintPopupWindow extends PopupWindow implements View.OnClickListener{

	/** 上下文 */
	private Activity activity;
	
	/**
	 * The view v is used only as the anchor for showAtLocation; the activity is kept for resources
	 * and for starting the change-password screen.
	 */
	public MainHintPopupWindow(Activity myActivity,View v){
		activity=myActivity;
		View view=View.inflate(myActivity, R.layout.main_hint_popupwindow, null);
		/* 设置popupWindow的显示窗口 */
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.cysabexPopupAnimation);
		// Focusable lets the popup receive key input; outside touches are also passed to it.
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// The window is shown before the texts are set; the setText calls below still update the
		// views already on screen.
		showAtLocation(v, Gravity.BOTTOM, 0, 0);
		update();
		// 得到布局中的各个控件的实例
		ImageView main_hint_popup_iv = (ImageView)view.findViewById(R.id.main_hint_popup_iv);
        TextView main_hint_popup_top_tv = (TextView)view.findViewById(R.id.main_hint_popup_top_tv);
        TextView main_hint_popup_center_tv_one = (TextView)view.findViewById(R.id.main_hint_popup_center_tv_one);
        TextView main_hint_popup_center_tv_two = (TextView)view.findViewById(R.id.main_hint_popup_center_tv_two);
        TextView main_hint_popup_bottom_tv = (TextView)view.findViewById(R.id.main_hint_popup_bottom_tv);
        TextView main_hint_popup_left_bt = (TextView)view.findViewById(R.id.main_hint_popup_left_bt);
        TextView main_hint_popup_right_bt = (TextView)view.findViewById(R.id.main_hint_popup_right_bt);
        main_hint_popup_iv.setImageResource(ResourceUtils.getDrawableResourceByName("popupwindow_hint_top_iv"));
        // The top line joins three strings, with the app name in the middle.
        main_hint_popup_top_tv.setText(activity.getResources().getString(R.string.system_auto_by_you_generate)+
        		               activity.getResources().getString(R.string.app_name)+
        		               activity.getResources().getString(R.string.account_number_two));
        main_hint_popup_center_tv_one.setText(activity.getResources().getString(R.string.account_number_three)+
        		                              CysaBexApp.getBaseInfo().getUsrName());
        // The password line is made only from two resource strings; no account password is read
        // here.
        main_hint_popup_center_tv_two.setText(activity.getResources().getString(R.string.password_two)+
        		                              activity.getResources().getString(R.string.number_two));
        main_hint_popup_bottom_tv.setText(activity.getResources().getString(R.string.popupwindow_message));
        main_hint_popup_left_bt.setOnClickListener(this);
        main_hint_popup_right_bt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// The two checks are separate ifs, but since the ids differ, at most one of them matches a
		// click.
		if(view.getId() == R.id.main_hint_popup_left_bt){
			
			dismiss();
		}
		if(view.getId() == R.id.main_hint_popup_right_bt){
			
			// The change-password screen is started first, then the popup is dismissed.
			ActivityUtils.startActivity(activity, UserChangePassActivity.class, null);
			dismiss();
		}
	}

}
