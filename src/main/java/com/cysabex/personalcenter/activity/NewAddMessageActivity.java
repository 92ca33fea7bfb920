/*
 * Edits one custom info entry: its name, content, visibility switch, tag, type and the friends it
 * is shown to, then saves it through MessageNameBo and returns the outcome to the caller. With a
 * DefineInfoListBean under "infoBe" in the extras the screen opens in edit mode with a delete
 * button; without one it creates a new entry. Picker pages started with request codes 110, 200 and
 * 1101 answer through onActivityResult. Chosen friends live in lists, userIdList and nameList,
 * which stay aligned by index, and lists also holds one trailing "add" placeholder. Service
 * results tagged 2, 3 or 4 are reposted to handler and end in result codes 207 (added), 208
 * (updated) or 209 (deleted) before finish.
 */
package com.cysabex.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.common.view.MyGridView;
import com.cysabex.personalcenter.adapter.NewAddMessageGridAdapter;
import com.cysabex.personalcenter.bean.DefineInfoListBean;
import com.cysabex.personalcenter.bean.MessageNameBean;
import com.cysabex.personalcenter.bo.MessageNameBo;
import com.cysabex.relationship.activity.ChoiceFriendActivity;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新增自定义信息
 */
public class NewAddMessageActivity extends BaseTitleActivity implements
		NewAddMessageGridAdapter.DeleteFriendHeadImageCallBack, BaseService.ServiceListener {

	/**
	 * Request code for MessageDesignationActivity; onActivityResult reads the chosen name only
	 * when this code comes back paired with NEWADDMESSAGEACTIVITY_RESULT.
	 */
	public static final int NEWADDMESSAGEACTIVITY_REQUEST = 110;
	public static final int NEWADDMESSAGEACTIVITY_RESULT = 120;
	private RelativeLayout new_add_message_activity_name_layout;
	private EditText new_add_message_activity_content;
	private EditText new_add_message_activity_input_content;
	private ToggleButton new_add_message_activity_tgbt;
	private RelativeLayout new_add_message_activity_select_friend;
	private TextView new_add_message_activity_select_friend_text;
	private EditText new_add_message_activity_flag_content;
	private MyGridView new_add_message_user_head_gv;
	private View new_add_message_user_head_gv_bottom_line;
	private TextView info_details_delete_bt;
	/**
	 * 保存昵称的list
	 */
	private List<String> nameList = new ArrayList<String>();
	/**
	 * 保存userId的list
	 */
	private List<String> userIdList = new ArrayList<String>();
	/**
	 * 自定义信息传进来的bean
	 */
	private DefineInfoListBean defineInfoListBean;
	/**
	 * list:gridView适配的数据源
	 */
	private List<MessageNameBean> lists = new ArrayList<MessageNameBean>();
	/**
	 * 适配器
	 */
	private NewAddMessageGridAdapter newAddMessageGridAdapter;
	/**
	 * 添加自定义信息网络请求执行类
	 */
	private MessageNameBo messageNameBo;
	/**
	 * 需要新增自定义信息的名称
	 */
	private String messageName;
	/**
	 * 需要新增自定义信息的内容
	 */
	private String messageContent;
	/**
	 * 自定义信息是否可见
	 */
	private String infoOpen;
	/**
	 * 标签
	 */
	private String flagContent;
	/**
	 * 信息类型
	 */
	private RelativeLayout new_add_message_activity_type_relativelayout;
	private TextView new_add_message_activity_type_content;
	/**
	 * 自定义信息类型,名称
	 */
	private String typeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.new_add_message_activity);
	}

	@Override
	protected void setListener() {
		// 标题的右键设置监听
		setTitleRightListener(R.drawable.save, this);
		// Every click listener registered with this activity lands in viewClick, which dispatches
		// on the view id.
		new_add_message_activity_name_layout.setOnClickListener(this);
		// 选择联系人的布局点击监听
		new_add_message_activity_select_friend.setOnClickListener(this);
		// 判断信息是否可见控件的点击监听
		new_add_message_activity_tgbt.setOnClickListener(this);
		// 点击删除按钮
		info_details_delete_bt.setOnClickListener(this);
		// 信息类型点击
		new_add_message_activity_type_relativelayout.setOnClickListener(this);
		new_add_message_user_head_gv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A long press only marks the item for deletion in the adapter; removal
						// happens when its delete icon calls back into setDeImagClick. Returning
						// false leaves the long press unconsumed.
						newAddMessageGridAdapter.setDeleteIndex(position);
						newAddMessageGridAdapter.notifyDataSetChanged();
						return false;
					}
				});
		new_add_message_user_head_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only the last cell, the "add" placeholder from listsAddBottom, opens the
						// friend picker; taps on friend cells do nothing. Example: two friends
						// plus the placeholder give size 3, so position 2 opens it.
						if (position == lists.size() - 1) {
							Bundle bundle = new Bundle();
							bundle.putBoolean(ChoiceFriendActivity.BUNDLE_CHOICEMORE,
									true);
							bundle.putBoolean(ChoiceFriendActivity.BUNDLE_RETURNBEAN,
									true);
							// Current ids are passed so the picker knows who is already chosen;
							// the cast holds because userIdList is created as an ArrayList.
							// Request code 200 is matched with result 201 in onActivityResult.
							bundle.putStringArrayList(
									ChoiceFriendActivity.BUNDLE_EXISTIDARRAY,
									(ArrayList<String>) userIdList);
							ActivityUtils.startActivityForResult(
									NewAddMessageActivity.this,
									ChoiceFriendActivity.class, bundle, 200);
						}
					}
				});
	}

	@Override
	protected void initData() {
		// The screen stays in new mode when there are no extras or when "infoBe" is missing.
		Bundle bundle = getIntent().getExtras();
		// The service reports back through this activity's ServiceListener methods, so it has to
		// exist before any save or delete click.
		messageNameBo = new MessageNameBo(this, this);
		if (bundle != null) {
			defineInfoListBean = (DefineInfoListBean) bundle
					.getSerializable("infoBe");
		}
		// Edit mode: the passed bean fills every field, and the toggle state decides whether the
		// friend row is usable, matching the toggle handling in viewClick.
		if (defineInfoListBean != null) {
			setTitleContent(getResources().getString(R.string.info_details));
			info_details_delete_bt.setVisibility(View.VISIBLE);
			// 自定义信息名称
			new_add_message_activity_content.setText(defineInfoListBean
					.getInfoName());
			// 自定义信息内容
			new_add_message_activity_input_content.setText(defineInfoListBean
					.getInfoValue());
			// 是否可见的设置以及相应的控件是否不可用
			if ("1".equals(defineInfoListBean.getInfoOpen())) {
				// Checked means infoOpen "1", so the friend picker row is greyed and disabled.
				new_add_message_activity_tgbt.setChecked(true);
				new_add_message_activity_select_friend_text
						.setTextColor(getResources().getColor(
								R.color.color_describe));
				new_add_message_activity_select_friend.setEnabled(false);
			} else {
				new_add_message_activity_tgbt.setChecked(false);
				new_add_message_activity_select_friend_text
						.setTextColor(getResources().getColor(R.color.black));
				new_add_message_activity_select_friend.setEnabled(true);
			}
			// 自定义信息标签
			new_add_message_activity_flag_content.setText(defineInfoListBean
					.getInfoTag());

			// 获取自定义信息已存在好友
			if (defineInfoListBean.getOpenUser() != null) {
				// Existing friends fill all three parallel lists in the same order, so a grid
				// position also indexes userIdList and nameList.
				lists = defineInfoListBean.getOpenUser();
				for (int i = 0; i < defineInfoListBean.getOpenUser().size(); i++) {
					MessageNameBean messageNameBean = defineInfoListBean.getOpenUser()
								.get(i);
					userIdList.add(messageNameBean.getInfoNameId());
					nameList.add(messageNameBean.getInfoName());
				}
				// The placeholder goes after the friends, keeping it the last element as
				// onItemClick and setAddMessageBean expect.
				listsAddBottom();// 设置添加按钮
				setGridViewAdapter();
				// More than one element means at least one real friend besides the placeholder;
				// with only the placeholder the grid and divider stay hidden.
				if (lists.size() > 1) {
					// 显示Gridview
					new_add_message_user_head_gv.setVisibility(View.VISIBLE);
					// 显示分割线
					new_add_message_user_head_gv_bottom_line
							.setVisibility(View.VISIBLE);
				} else {
					// 隐藏Gridview
					new_add_message_user_head_gv.setVisibility(View.GONE);
					// 隐藏分割线
					new_add_message_user_head_gv_bottom_line
							.setVisibility(View.GONE);
				}
			}
			// 设置信息类型
			infoType = defineInfoListBean.getTypeId();
			// infoType holds the type id that is sent on save and used for the email check; the
			// shown name is read back as typeName.
			new_add_message_activity_type_content.setText(defineInfoListBean
					.getTypeName());
		} else {
			// New mode starts with the friend picker disabled and no grid adapter; the adapter is
			// first created when a friend result arrives.
			setTitleContent(getResources().getString(R.string.new_add_message_text));
			new_add_message_activity_select_friend_text
					.setTextColor(getResources().getColor(R.color.color_describe));
			new_add_message_activity_select_friend.setEnabled(false);
		}
	}

	@Override
	protected void initView() {

		// initData and setListener use these fields, so they must be assigned before either runs.
		new_add_message_activity_name_layout = (RelativeLayout) findViewById(R.id.new_add_message_activity_name_layout);
		new_add_message_activity_content = (EditText) findViewById(R.id.new_add_message_activity_content);
		new_add_message_activity_input_content = (EditText) findViewById(R.id.new_add_message_activity_input_content);
		new_add_message_activity_tgbt = (ToggleButton) findViewById(R.id.new_add_message_activity_tgbt);
		new_add_message_activity_select_friend = (RelativeLayout) findViewById(R.id.new_add_message_activity_select_friend);
		new_add_message_activity_select_friend_text = (TextView) findViewById(R.id.new_add_message_activity_select_friend_text);

		new_add_message_activity_flag_content = (EditText) findViewById(R.id.new_add_message_activity_flag_content);
		new_add_message_user_head_gv = (MyGridView) findViewById(R.id.new_add_message_user_head_gv);
		new_add_message_user_head_gv_bottom_line = findViewById(R.id.new_add_message_user_head_gv_bottom_line);
		info_details_delete_bt = (TextView) findViewById(R.id.info_details_delete_bt);

		new_add_message_activity_type_relativelayout = (RelativeLayout) findViewById(R.id.new_add_message_activity_type_relativelayout);
		new_add_message_activity_type_content = (TextView) findViewById(R.id.new_add_message_activity_type_content);
	}

	/**
	 * 需要新增自定义信息
	 */
	private DefineInfoListBean newInfoBean;
	/**
	 * 请求结果码
	 */
	private String resultCod;
	/**
	 * Moves service results into the methods that react to them; msg.what equals the tag forwarded
	 * by onRequestServiceSuccess. Tag 2 must carry an Integer id and tags 3 and 4 a String result
	 * code, or the casts fail.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// A returned id of 0 is treated as failure by newAddMessageSuccess.
				infoId = (Integer) msg.obj;
				newAddMessageSuccess();
				break;
			case 3:
				resultCod = (String) msg.obj;
				updataSuccess();
				break;
			case 4:
				resultCod = (String) msg.obj;
				deleteSuccess();
				break;
			}
		}
	};
	/**
	 * Id returned for a newly added entry; it stays 0 until the tag 2 result arrives.
	 */
	private int infoId;
	/**
	 * 添加自定義信息名稱的標識，id code
	 */
	private String infoNameId = null;
	/**
	 * 信息类型id
	 */
	private String infoType;

	@Override
	protected void viewClick(View view) {
		int viewId = view.getId();
		// Opens the name picker; its answer sets infoNameId and the name text in onActivityResult.
		if (viewId == R.id.new_add_message_activity_name_layout) {
			ActivityUtils.startActivityForResult(NewAddMessageActivity.this,
					MessageDesignationActivity.class, null,
					NEWADDMESSAGEACTIVITY_REQUEST);
		}

		if (viewId == R.id.new_add_message_activity_tgbt) {
			// A ToggleButton has already flipped when its click listener runs, so checked here
			// means the entry was just made open: friend selection is disabled and the grid
			// hidden, while userIdList is kept.
			if (new_add_message_activity_tgbt.isChecked()) {
				// 判断选择控件的按钮不可用
				new_add_message_activity_select_friend_text
						.setTextColor(getResources().getColor(R.color.color_describe));
				new_add_message_activity_select_friend.setEnabled(false);
				// 隐藏Gridview
				new_add_message_user_head_gv.setVisibility(View.GONE);
				// 隐藏分割线
				new_add_message_user_head_gv_bottom_line
						.setVisibility(View.GONE);

			} else {
				// 判断选择控件的按钮可用
				new_add_message_activity_select_friend_text
						.setTextColor(getResources().getColor(R.color.black));
				new_add_message_activity_select_friend.setEnabled(true);
				// Unchecking shows the grid again only if friends remain, using the same size > 1
				// rule as initData.
				if (lists.size() > 1) {
					new_add_message_user_head_gv.setVisibility(View.VISIBLE);
					new_add_message_user_head_gv_bottom_line
							.setVisibility(View.VISIBLE);

				} else {
					new_add_message_user_head_gv.setVisibility(View.GONE);
					new_add_message_user_head_gv_bottom_line
							.setVisibility(View.GONE);

				}
			}
		}
		// Same picker launch as the grid's add cell, with the same request code 200 and the ids
		// already chosen.
		if (viewId == R.id.new_add_message_activity_select_friend) {
			Bundle bundle2 = new Bundle();
			bundle2.putBoolean(ChoiceFriendActivity.BUNDLE_CHOICEMORE, true);
			bundle2.putBoolean(ChoiceFriendActivity.BUNDLE_RETURNBEAN, true);
			bundle2.putStringArrayList(ChoiceFriendActivity.BUNDLE_EXISTIDARRAY,
					(ArrayList<String>) userIdList);
			ActivityUtils.startActivityForResult(NewAddMessageActivity.this,
					ChoiceFriendActivity.class, bundle2, 200);
		}

		if (viewId == R.id.new_add_message_activity_type_relativelayout) {
			// This local list and the local infoId array below shadow the fields of the same
			// names, so the grid data and the saved id are untouched.
			List<MessageNameBean> lists = new ArrayList<MessageNameBean>();
			String[] infoName = getResources().getStringArray(R.array.info_name_array);
			String[] infoId = getResources().getStringArray(R.array.info_id_array);
			// Exactly five type entries are built from the parallel name and id arrays, so both
			// arrays need at least five items; entry i pairs infoName[i] with infoId[i].
			for (int i = 0; i < 5; i++) {
				MessageNameBean messageNameBean = new MessageNameBean();
				messageNameBean.setInfoName(infoName[i]);
				messageNameBean.setInfoNameId(infoId[i]);
				lists.add(messageNameBean);
			}
			Bundle bundle2_ = new Bundle();
			bundle2_.putString("title", getResources().getString(R.string.type_name));
			bundle2_.putSerializable("lists", (Serializable) lists);
			// Request code 1101 is answered with result 200 carrying the chosen MessageNameBean
			// under "infoBean".
			ActivityUtils.startActivityForResult(NewAddMessageActivity.this,
					ChoiceMessageActivity.class, bundle2_, 1101);
		}
		if (viewId == R.id.iv_head_title_right) {
			// Save path: all four text values are trimmed before the checks, so input of only
			// spaces counts as empty.
			messageName = new_add_message_activity_content.getText().toString().trim();
			messageContent = new_add_message_activity_input_content.getText()
					.toString().trim();
			flagContent = new_add_message_activity_flag_content.getText().toString()
					.trim();
			typeName = new_add_message_activity_type_content.getText().toString().trim();
			// A blank tag and a blank type name are sent as null rather than as empty strings.
			if ("".equals(flagContent)) {
				flagContent = null;
			}
			
			if("".equals(typeName)){
				typeName = null;
			}
			
			// Name and content are required; the first missing one is reported and nothing is
			// sent.
			if (TextUtils.isEmpty(messageName)) {
				showToast(getResources().getString(R.string.message_name_null));
				return;
			} else if (TextUtils.isEmpty(messageContent)) {
				showToast(getResources().getString(R.string.message_content_null));
				return;
			} else {
				// 设置已存好友id，并按逗号分隔
				String infoOpenUser = null;
				// Joins friend ids with commas; with no friends infoOpenUser stays null. Example:
				// ids "12" and "34" give "12" after the first pass and "12,34" after the second.
				for (int i = 0; i < userIdList.size(); i++) {
					if (i == 0) {
						infoOpenUser = "";
						infoOpenUser = infoOpenUser + userIdList.get(i);
					} else {
						infoOpenUser = infoOpenUser + "," + userIdList.get(i);
					}
				}
				// The toggle maps to infoOpen "1" when checked and "0" otherwise, the same values
				// initData reads.
				if (new_add_message_activity_tgbt.isChecked()) {
					infoOpen = "1";
				} else {
					infoOpen = "0";
				}
				//判断信息类型
				if("email".equals(infoType)){
					//判断Email的格式
					boolean isEmail = ValueUtil.isEmail(messageContent);
					// Only for type "email": invalid content keeps the user on the page, switches
					// the input to email type and moves the cursor to the end of the text.
					if (!isEmail) {
						showToast(getResources().getString(R.string.enter_correct_mail));
						new_add_message_activity_input_content.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						showKeyboard(new_add_message_activity_input_content);
						return;
					}
				}
				
				// 更新或新增自定义信息
				if (defineInfoListBean != null) {
					// Update path: the entry keeps its existing id, and infoNameId is null unless
					// a name was picked on this screen. newInfoBean is built right after, and
					// updataSuccess reads it when the tag 3 result is handled.
					messageNameBo.userUpdataInFo(defineInfoListBean.getInfoId(),
							messageName, messageContent, infoOpen, flagContent,
							infoNameId, infoOpenUser, infoType);
					// 设置新增自定义信息的一个bean对象
					setAddMessageBean();
				} else {
					// 设置新增自定义信息的一个bean对象
					setAddMessageBean();
					// The add path builds newInfoBean first, since newAddMessageSuccess stores the
					// returned id into it.
					messageNameBo.userNewAddMessage(messageName, messageContent,
							infoOpen, flagContent, infoNameId, infoOpenUser, infoType);
				}
			}
		}

		// initData shows this button only in edit mode; the confirm callback deletes by
		// defineInfoListBean's id, and a tag 4 result ends in deleteSuccess.
		if (viewId == R.id.info_details_delete_bt) {
			// 删除自定义信息
			DialogUtils.showdelDialog(NewAddMessageActivity.this, getResources()
					.getString(R.string.prompt), getResources().getString(
					R.string.sure_delete), new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					messageNameBo.deleteMessage(defineInfoListBean.getInfoId());
					sweetAlertDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 设置新增自定义信息的一个bean对象
	 */
	private void setAddMessageBean() {
		// The "add" placeholder is the element of lists beyond the friends of userIdList; it is
		// dropped from a copy here to keep only real friends in the saved bean, while the grid
		// keeps it.
		List<MessageNameBean> openUser = new ArrayList<MessageNameBean>(lists);
		// Example: two friends plus the placeholder give 3 > 2, so only the placeholder is
		// dropped; with no friends both sizes are 0 and nothing is removed.
		if (openUser.size() > userIdList.size()) {
			openUser.remove(openUser.size() - 1);
		}
		// Fields are copied from the values viewClick has just read on save, so this must run
		// after them; the id is set later by the success handlers.
		newInfoBean = new DefineInfoListBean();
		newInfoBean.setInfoName(messageName);
		newInfoBean.setInfoOpen(infoOpen);
		newInfoBean.setInfoTag(flagContent);
		newInfoBean.setInfoValue(messageContent);
		newInfoBean.setOpenUser(openUser);
		newInfoBean.setTypeId(infoType);
		newInfoBean.setTypeName(typeName);
	}

	/**
	 * 输入法的显示的显示与光标的定位
	 * 
	 * @param edit
	 *            要显示输入法的控件
	 */
	private void showKeyboard(EditText edit) {
		// The cursor is placed after the last character so typing continues at the end.
		CommonUtils.showSoftInput(edit, 100);
		Editable et = edit.getText();
		edit.setSelection(et.length());
	}

	protected void newAddMessageSuccess() {
		// A nonzero id counts as success; the bean goes back as a Bundle under "newInfoBean", the
		// same key used for the extra and inside the Bundle, with result code 207.
		if (infoId != 0) {
			showToast(getResources().getString(R.string.new_add_message_success));
			// 绑定自定义信息的id，返回第一个页面
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			newInfoBean.setInfoId(String.valueOf(infoId));
			bundle.putSerializable("newInfoBean", newInfoBean);
			intent.putExtra("newInfoBean", bundle);
			setResult(207, intent);
			finish();
		} else {
			showToast(getResources().getString(R.string.new_add_message_fail));
		}
	}

	protected void updataSuccess() {
		// Only the string "200" counts as success; the existing id is copied onto the new bean and
		// returned with result 208.
		if ("200".equals(resultCod)) {
			showToast(getResources().getString(R.string.updata_message_success));
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			newInfoBean.setInfoId(defineInfoListBean.getInfoId());
			bundle.putSerializable("newInfoBean", newInfoBean);
			intent.putExtra("newInfoBean", bundle);
			setResult(208, intent);
			finish();
		} else {
			showToast(getResources().getString(R.string.updata_message_fail));
		}
	}

	protected void deleteSuccess() {
		// Success returns only the id string, wrapped in a Bundle under "infoId", with result 209.
		if ("200".equals(resultCod)) {
			showToast(getResources().getString(R.string.delete_message_success));
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("infoId", defineInfoListBean.getInfoId());
			intent.putExtra("infoId", bundle);
			setResult(209, intent);
			finish();
		} else {
			showToast(getResources().getString(R.string.delete_message_fail));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Name picker answer: a null Bundle means nothing was chosen and the fields stay as they
		// are; otherwise infoNameId and the name text are replaced and the keyboard moves to the
		// content field.
		if (requestCode == NEWADDMESSAGEACTIVITY_REQUEST
				&& resultCode == NEWADDMESSAGEACTIVITY_RESULT) {
			// 获取传递的bundle数据
			Bundle code = data.getBundleExtra("infoBean");
			// 判断在名称页面有没有选择
			if (code != null) {
				MessageNameBean mesNaBean = (MessageNameBean) code
						.getSerializable("infoBean");
				infoNameId = mesNaBean.getInfoNameId();
				// 设置传递过来的名字
				new_add_message_activity_content.setText(mesNaBean
						.getInfoName());
				// 调用弹出键盘方法
				CommonUtils.showSoftInput(
						new_add_message_activity_input_content, 100);
			}
		} else if (requestCode == 200 && resultCode == 201) {
			Bundle bundle = data.getExtras();
			// 选择好友页面选择了好友
			if (bundle != null) {
				// The grid is shown whenever a result Bundle arrives, without the size check used
				// elsewhere.
				new_add_message_user_head_gv.setVisibility(View.VISIBLE);
				new_add_message_user_head_gv_bottom_line
						.setVisibility(View.VISIBLE);
				// 返回选择的好友数据
				List<UserInfoBean> selectList = (List<UserInfoBean>) bundle
						.getSerializable(ChoiceFriendActivity.RETURN_USERARRAY);

				// The trailing placeholder is removed before appending so new friends stay ahead
				// of it; it is appended again below.
				if (lists.size() > 0) {
					lists.remove(lists.size() - 1);
				}
				// Duplicates are skipped by userId, so repeat picks never unbalance the three
				// lists. Example: lists [A, add] with picks [A, B] gives [A] after the removal,
				// then [A, B], then [A, B, add].
				for (int i = 0; i < selectList.size(); i++) {
					MessageNameBean mesNBean = new MessageNameBean();
					// 获取信息bean
					UserInfoBean bean = selectList.get(i);
					String userID = bean.getUserId();
					String userName = bean.getUserName();
					// 如果集合中没有相同的userId，则加入集合
					if (!userIdList.contains(userID)) {
						userIdList.add(userID);
						nameList.add(userName);

						mesNBean.setInfoNameId(userID);
						mesNBean.setInfoName(userName);
						lists.add(mesNBean);
					}
				}
				listsAddBottom();// 设置添加按钮
				// Reuses the adapter when it exists, which also clears any pending long-press
				// delete mark.
				setGridViewAdapter();
			}
		}else if(requestCode == 1101 && resultCode == 200) {
			Bundle bundle = data.getBundleExtra("infoBean");
			if (bundle != null) {
				MessageNameBean mesNaBean = (MessageNameBean) bundle.getSerializable("infoBean");
				//获取到id和name
				infoType = mesNaBean.getInfoNameId();
				new_add_message_activity_type_content.setText(mesNaBean.getInfoName());
				
				//获取信息的内容
				String infoContent = new_add_message_activity_input_content.getText().toString().trim();
				// Choosing "email" checks content already typed; empty content is left to the save
				// path, which runs the same validation.
				if(!"".equals(infoContent) && "email".equals(infoType)){
					//判断Email的格式
					boolean isEmail = ValueUtil.isEmail(infoContent);
					if (!isEmail) {
						showToast(getResources().getString(R.string.enter_correct_mail));
						new_add_message_activity_input_content.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						showKeyboard(new_add_message_activity_input_content);
						return;
					}
				}
			}
		}
	}

	/**
	 * 适配器的设置
	 */
	private void setGridViewAdapter() {
		// The first call binds the adapter to lists; later calls pass the same list again, reset
		// the delete index to -1 so no item stays marked, and refresh.
		if (newAddMessageGridAdapter == null) {
			newAddMessageGridAdapter = new NewAddMessageGridAdapter(
					NewAddMessageActivity.this, lists, this);
			new_add_message_user_head_gv.setAdapter(newAddMessageGridAdapter);
		} else {
			newAddMessageGridAdapter.setLists(lists);
			newAddMessageGridAdapter.setDeleteIndex(-1);
			newAddMessageGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setDeImagClick(View v) {
		if (v.getId() == R.id.new_add_message_grid_delete_iv) {
			// The delete icon's tag holds its grid position, and the same index is removed from
			// all three lists; this needs friends to come before the placeholder, in the same
			// order as userIdList and nameList.
			int position = (Integer) v.getTag();
			// 从集合中删除相应数据
			lists.remove(position);
			userIdList.remove(position);
			nameList.remove(position);
			setGridViewAdapter();
			// Same visibility rule as initData: the grid hides once only the placeholder is left.
			if (lists.size() > 1) {
				new_add_message_user_head_gv.setVisibility(View.VISIBLE);
				new_add_message_user_head_gv_bottom_line
						.setVisibility(View.VISIBLE);
			} else {
				new_add_message_user_head_gv.setVisibility(View.GONE);
				new_add_message_user_head_gv_bottom_line
						.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 在列表末尾添加一个元素，作为GridView右下方的添加按钮
	 */
	private void listsAddBottom() {
		// 在末尾添加名称为"add"的元素
		MessageNameBean bean = new MessageNameBean();
		bean.setInfoName("add");
		// The placeholder has no id and must stay last: the grid treats the last position as the
		// add cell, and setAddMessageBean and the friend result drop the last element.
		lists.add(bean);
	}

	/**
	 * Untagged success is ignored; results are routed only through the tagged variant below.
	 */
	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Tags 2, 3 and 4 are forwarded with the same value as msg.what and reach handler for the
		// add, update and delete results; other tags are dropped.
		if (requestTag == 2) {
			sendHandlerMessage(handler, 2, obj);
		}
		if (requestTag == 3) {
			sendHandlerMessage(handler, 3, obj);
		}
		if (requestTag == 4) {
			sendHandlerMessage(handler, 4, obj);
		}

	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception shows R.string.data_by_null and any other shows
		// R.string.analysis_exception; no field is reset, so saving can be tried again.
		if (e == null) {
			showToast(getResources().getString(R.string.data_by_null));
			return;
		} else {
			showToast(getResources().getString(R.string.analysis_exception));
		}
	}
}
