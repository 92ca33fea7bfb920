/*
 * Personal settings menu: a list of rows, each opening another settings screen, with one row
 * hidden at start-up. Views are looked up in initView, listeners are attached in setListener and
 * the title is set in initData. Every click is routed to viewClick, with the activity itself as
 * the click listener.
 */
package com.cysabex.menu.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.menu.bean.PersonagePrivacyBean;
import com.cysabex.standard.R;

/**
 * 个人设置
 */
public class PersonSetActivity extends BaseTitleActivity {
	private static final boolean D = true;
	private static final String TAG = PersonSetActivity.class.getName();
	private Fragment mPravicyFragment = null;
	private Fragment mWeiXinSetFragement = null;
	private RelativeLayout mPrivicyRl;
	private RelativeLayout micromessagesetRl;
	private RelativeLayout messagepushtRl;
	private PersonagePrivacyBean personagePrivacy = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.menu_personsetting);
	}

	@Override
	protected void setListener() {
		setTitleLeftListener(0, this);
		setTitleRightListener(2, null);
		mPrivicyRl.setOnClickListener(this);
		micromessagesetRl.setOnClickListener(this);
		messagepushtRl.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		addTitleContent(getString(R.string.personset_title), null);
	}

	@Override
	protected void initView() {
		mPrivicyRl = (RelativeLayout) findViewById(R.id.rl_privacy);
		micromessagesetRl = (RelativeLayout) findViewById(R.id.rl_micromessageset);
		messagepushtRl = (RelativeLayout) findViewById(R.id.rl_messagepush);
		// The micro-message row stays hidden, so its click listener never fires even though one is
		// registered.
		micromessagesetRl.setVisibility(View.GONE);
	}

	@Override
	protected void viewClick(View v) {
		int id = v.getId();
		// Clicks are told apart by view id. The left title icon closes the screen, and the privacy
		// and push rows start their activities without extras.
		if (id == R.id.iv_head_title_left) {
			finish();
		} else if (id == R.id.rl_privacy) {
			ActivityUtils.startActivity(this,
					PersonSetPrivacyActivity.class, null);
		}
		else if (id == R.id.rl_messagepush) {
			ActivityUtils.startActivity(this,
					MessagePushActivity.class, null);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stores the message object as the privacy bean; the cast assumes whatever is posted
			// is a PersonagePrivacyBean.
			personagePrivacy = (PersonagePrivacyBean) msg.obj;
		}

	};

}
