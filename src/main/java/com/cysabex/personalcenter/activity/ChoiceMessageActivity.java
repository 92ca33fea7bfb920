/*
 * Shows a list of MessageNameBean items handed in through the launching Intent and returns the
 * tapped one to the caller. initData reads the title, the flags, the selected id and the list from
 * the extras. The flags control the save icon and the search header, and are passed to
 * ChoiceMessageAdapter. A tap puts the chosen bean into the result Intent with
 * CHOICEMESSAGEACTIVITY_RESULTCODE and closes the screen. setListener and initData use views that
 * initView assigns, so initView has to run first.
 */
package com.cysabex.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.personalcenter.adapter.ChoiceMessageAdapter;
import com.cysabex.personalcenter.bean.MessageNameBean;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiceMessageActivity extends BaseTitleActivity implements BaseService.ServiceListener, ZListView.IXListViewListener, AdapterView.OnItemClickListener {
	private Bundle data;
	private String title;
	/**
	 * The three static strings are extras keys for the boolean flags. A missing key reads as
	 * false.
	 */
	public static String is_submit = "is_submit";
	public static String is_search = "is_search";
	public static String is_select_btn = "is_select_btn";
	private boolean isSubmit;
	private boolean isSearch;
	private boolean isSelectBtn;
	private ChoiceMessageAdapter choiceMessageAdapter;
	private List<MessageNameBean> lists = new ArrayList<MessageNameBean>();
	private View handView;
	private EditText message_name_search_edit;
	private String messageId;
	private ZListView choice_message_listview;
	private CustomNullView choice_message_custom_null_view;
	/**
	 * The result code the caller checks in onActivityResult to find the chosen bean.
	 */
	public static final int CHOICEMESSAGEACTIVITY_RESULTCODE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.choice_message_activity);
	}

	@Override
	public void onRequestServiceSuccess(Object result) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void setListener() {
		choice_message_listview.setPullLoadEnable(false);
		choice_message_listview.setXListViewListener(this);
		choice_message_listview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		data = this.getIntent().getExtras();
		// With no extras, lists stays the empty ArrayList set at its declaration, and every flag
		// stays false.
		if (data != null) {
			title = data.getString("title");
			isSubmit = data.getBoolean(is_submit);
			isSearch = data.getBoolean(is_search);
			isSelectBtn = data.getBoolean(is_select_btn);
			messageId = data.getString("messageId");
			// Replaces the initial list with the caller's serialized list, so the caller must put
			// a List of MessageNameBean under "lists".
			lists = (List<MessageNameBean>) data.getSerializable("lists");
		}
		if (isSubmit) {
			setTitleRightListener(R.drawable.save, this);
		}
		if (isSearch) {
			// The search header, with its EditText, is shown only when the caller sets the
			// is_search flag.
			choice_message_listview.addHeaderView(handView);
		}
		// A non-empty list is shown at once with pull-to-refresh turned off. An empty list gets no
		// adapter and has pull-to-refresh turned on.
		if (lists.size() > 0) {
			choice_message_listview.setPullRefreshEnable(false);
			setAdapter();
		} else {
			choice_message_listview.setPullRefreshEnable(true);
		}
		setTitleContent(title);

	}

	private void setAdapter() {
		// Creates the adapter once and binds it to the list. Later calls only tell it that lists
		// has changed.
		if (choiceMessageAdapter == null) {
			choiceMessageAdapter = new ChoiceMessageAdapter(lists, this, isSearch, isSelectBtn, messageId);
			choice_message_listview.setAdapter(choiceMessageAdapter);
		} else {
			choiceMessageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initView() {
		choice_message_listview = (ZListView) findViewById(R.id.choice_message_listview);
		choice_message_custom_null_view = (CustomNullView) findViewById(R.id.choice_message_custom_null_view);

		// Inflated with no parent, so it can be attached later as the list header.
		handView = LayoutInflater.from(this).inflate(R.layout.message_designation_search, null);
		message_name_search_edit = (EditText) handView.findViewById(R.id.message_designation_search_et);
	}

	@Override
	protected void viewClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_title_right:
			
			break;
		}
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object result) {

	}

	@Override
	public void onRequestServiceFailed(Exception error) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// The position is taken as one past the index in lists, so position 1 returns
		// lists.get(0).
		MessageNameBean messageNameBean = lists.get(position - 1);
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("infoBean", messageNameBean);
		// The bean sits in a Bundle nested under "infoBean", so the caller reads
		// getBundleExtra("infoBean") and then getSerializable("infoBean").
		data.putExtra("infoBean", bundle);
		this.setResult(CHOICEMESSAGEACTIVITY_RESULTCODE, data);
		finish();
	}
}
