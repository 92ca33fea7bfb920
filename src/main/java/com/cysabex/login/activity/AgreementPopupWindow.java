/*
 * Shows a full-screen popup whose WebView holds the user agreement, and reports the user's choice
 * by broadcast. The constructor both builds and displays the window, then wires the two choice
 * texts to onClick. onClick sends AGREEN_AGREENMENT_CHANGED_ACTION with a boolean extra and closes
 * the popup, so interested code must register a receiver rather than expect a callback.
 */
package com.cysabex.login.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.CysaBexConstant;
import com.cysabex.common.utils.DeviceUtil;
import com.cysabex.standard.R;

/** 用户协议主界面 */
public class AgreementPopupWindow extends PopupWindow implements View.OnClickListener{
	private Context mContext;
	private WebView agreement_webview;
	private TextView agreement_title_textview;
	/**
	 * Receivers must match this action and extra key. The extra is true for agree and false for
	 * disagree.
	 */
	public static final String AGREEN_AGREENMENT_CHANGED_ACTION = "AGREEN_AGREENMENT_CHANGED_ACTION";
	public static final String AGREEN_AGREENMENT_STATUS = "AGREEN_AGREENMENT_STATUS";
	@SuppressWarnings("deprecation")
	public AgreementPopupWindow(final Context context,  View v,boolean isUpdate) {
		mContext = context;
		View view = View.inflate(context, R.layout.agreement_popupwindow, null);
		this.setAnimationStyle(R.style.cysabexPopupAnimation);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// Showing before the views are looked up works because the content view has already been
		// inflated and set.
		this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		this.update();

		agreement_title_textview = (TextView) view.findViewById(R.id.agreement_title_textview);
		agreement_webview = (WebView) view.findViewById(R.id.agreement_webview);
		
		TextView disagreen_agreement = (TextView) view.findViewById(R.id.disagreen_agreement_textview);
		disagreen_agreement.setTextColor(Color.BLUE);
		disagreen_agreement.setOnClickListener(this);
		
		TextView agreen_agreement = (TextView) view.findViewById(R.id.agreen_agreement_textview);
		agreen_agreement.setTextColor(Color.BLUE);
		agreen_agreement.setOnClickListener(this);
		
		if(isUpdate)
		{
			agreement_title_textview.setText(context.getString(R.string.user_agreement_update_title));
		}
		// The page address joins the network base, the industry type and the current device
		// language, so a different locale loads a different page.
		String agreement_url=CysaBexConstant.NETWORK_URL_INTER()+"/userArgeement?industryId="+CysaBexApp.getBaseInfo().getIndustrytype()
								+"&locale="+DeviceUtil.getCurrentLanguage(context);
		System.out.println("agreement_url:"+agreement_url);
		agreement_webview.loadUrl(agreement_url);
	}

	@Override
	public void onClick(View view) {
		// Because status starts as false, a click from any view other than the agree text is
		// reported as disagreement.
		boolean status = false;
		if (view.getId() == R.id.disagreen_agreement_textview) {
			status = false;
		}
		else if (view.getId() == R.id.agreen_agreement_textview) {
			status = true;
		}
		Intent intent = new Intent(AGREEN_AGREENMENT_CHANGED_ACTION);
		intent.putExtra(AGREEN_AGREENMENT_STATUS, status);
		// The broadcast goes out through the constructor's context. The popup then dismisses
		// itself, so each display sends a single answer.
		mContext.sendBroadcast(intent);
		dismiss();
	}
}
