/*
 * Lets the user pick one or several contacts from the address book and hands the choice back to
 * the caller through setResult with code 201. initData reads the intent extras (excluded ids,
 * maximum count, multi-choice flag, whether to return UserInfoBean objects or contact ids, friend
 * type), loads rows through AddressBookSearchBo and builds the adapter; the search box re-runs the
 * same query on each edit or search key. In single-choice mode a row tap returns at once; in
 * multi-choice mode the adapter reports checks through the handler, which updates selectUserList,
 * and the title button returns that list. initView must run before initData, and choiceMore must
 * be set by initData before setListener runs, or the row tap listener is installed regardless.
 */
package com.cysabex.relationship.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.relationship.adapter.AddressBookAddFriendAdapters;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 这个界面是接收新加好友的界面
 * 
 */
@SuppressLint("HandlerLeak")
public class ChoiceFriendActivity extends BaseTitleActivity {
	/**已存在id的ArrayList集合BUNDLE_EXISTIDARRAY String*/
	public static String BUNDLE_EXISTIDARRAY = "BUNDLE_EXISTIDARRAY";
	/**最大可选数字*/
	public static String BUNDLE_MAXCHOICECOUNT = "BUNDLE_MAXCHOICECOUNT";
	/**是否多选  boolean类型*/ 
	public static String BUNDLE_CHOICEMORE = "BUNDLE_CHOICEMORE";
	/**返回实体类  boolean */
	public static String BUNDLE_RETURNBEAN = "BUNDLE_RETURNBEAN";
	/** int好友类型*/
	public static String BUNDLE_FRIENDTYPE = "BUNDLE_FRIENDTYPE";
	/**选中的ArrayList集合 Object */
	public static String RETURN_USERARRAY = "RETURN_USERARRAY";
	/**选中的实体  UserInfoBean */
	public static String RETURN_USERBEAN = "RETURN_USERBEAN";
	/**选中用户id String */
	public static String RETURN_USERID = "RETURN_USERID";
	/**适配器集合*/
	private List<AddressBookSearchBean> lists;
	/**
	 * Group names returned with the rows; only the adapter's constructor receives them, and later
	 * searches replace this field without handing it to the adapter.
	 */
	private List<String> listTag;
	/** 好友查询 */
	private AddressBookSearchBo addressBookSearchBo;
	/** 好友查询适配器 */
	private AddressBookAddFriendAdapters adapter;
	private EditText add_friend_search_et;
	/**请求码 */
	public static final int REQUESTCODE = 200;
	/**结果码 */
	public static final int RESULTCODE = 201;
	/**
	 * Comma-joined ids excluded from every query, built by setExistIds; stays null when the intent
	 * has no extras.
	 */
	private String existIds;
	/** 标题右侧按钮 */
	private ImageView title_right_iv;
	/**
	 * Data of the last handler message; the add and clear methods read the row position from its
	 * "index" key.
	 */
	private Bundle bundle = null;
	private ListView addressbook_add_friend_listview;
	/** 是否可以多选 */
	private boolean choiceMore;
	/** 是否返回实体类 */
	private boolean returnBean;
	/** 记录多选的ID */
	private ArrayList<Object> selectUserList;
	/**
	 * Single-choice selection recorded by addFriend when returnBean is set; selectUserId is its
	 * counterpart when contact ids are returned.
	 */
	private UserInfoBean selectUserBean;
	/** 选择的用户ID */
	private String selectUserId;
	/** 最大选择数 */
	private int maxChoiceCount;
	/**选中的类型*/
	private int selectUserType; 
	
	/**
	 * Check-all image, shown only in multi-choice mode; isChecked mirrors whether it shows
	 * checked.
	 */
	private ThemeImageView addressbook_add_friend_checked_image;
	/**
	 * addFriend sets this when the maximum is reached and clearFriend resets it, so the next
	 * check-all click picks its branch from this field.
	 */
	private boolean isChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.addressbook_add_friend_activity);
	}

	/**
	 * 设置事件
	 */
	@Override
	protected void setListener() {
		this.title_right_iv.setOnClickListener(this);
		this.addressbook_add_friend_checked_image.setOnClickListener(this);
		this.add_friend_search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			/**
			 * 内容改变的时候
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// The map holds group names and rows under two keys; both fields are replaced, not
				// merged, and an empty keyword gives the same unfiltered list initData loads.
				String content = add_friend_search_et.getText().toString()
						.trim();
				HashMap<String, Object> mapList = addressBookSearchBo
						.showAddressBookForChoice(content, existIds,
								selectUserType);
				listTag = (List) mapList
						.get(AddressBookSearchBo.search_result_map_groupName);
				lists = (List) mapList
						.get(AddressBookSearchBo.search_result_map_groupValue);

				// lists now refers to a new object, so the existing adapter must get it through
				// setList before setAdapter only notifies.
				adapter.setList(lists);
				setAdapter();
			}
		});

		this.add_friend_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 输入法中按下搜索键
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String content = add_friend_search_et.getText().toString()
							.trim();
					HashMap<String, Object> mapList = addressBookSearchBo
							.showAddressBookForChoice(content, existIds,
									selectUserType);
					listTag = (List) mapList
							.get(AddressBookSearchBo.search_result_map_groupName);
					lists = (List) mapList
							.get(AddressBookSearchBo.search_result_map_groupValue);

					// Same query as afterTextChanged; the search key also toasts when nothing
					// matches and hides the keyboard.
					if (lists == null || lists.size() == 0) {// 没有相关信息
						adapter.setList(lists);
						setAdapter();
						CommonUtils.showToast(ChoiceFriendActivity.this,
								getResources().getString(
										R.string.no_correlation_data));
					} else {
						adapter.setList(lists);
						setAdapter();
					}
					CommonUtils.hideSoftinput(ChoiceFriendActivity.this);
				}
				// Returning false leaves the editor action unconsumed, so default handling still
				// runs.
				return false;
			}
		});

		// Only single-choice mode returns on a row tap; in multi-choice mode checks arrive as
		// handler messages from the adapter.
		if (!choiceMore) {

			this.addressbook_add_friend_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent data = new Intent();
							AddressBookSearchBean addressBookSearchBn = lists
									.get(position);
							// The caller gets either the whole UserInfoBean or only the contact
							// id, under different keys, depending on BUNDLE_RETURNBEAN.
							if (returnBean) {
								data.putExtra(RETURN_USERBEAN,
										addressBookSearchBn.getUserInfoBean());
							} else {
								data.putExtra(RETURN_USERID,
										addressBookSearchBn.getContactId());
							}

							setResult(RESULTCODE, data);
							finish();
						}
					});
		}
		this.addressbook_add_friend_listview
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Any scroll state change hides the soft keyboard.
						CommonUtils.hideSoftinput(ChoiceFriendActivity.this);

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
	}

	/**
	 * 获取数据
	 */
	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.addressbook_add_friend));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			setExistIds(bundle.getStringArrayList(BUNDLE_EXISTIDARRAY));
			// Any positive maximum forces multi-choice; 0, the default when the key is missing,
			// leaves it to BUNDLE_CHOICEMORE, and then maxChoiceNumber never limits.
			maxChoiceCount = bundle.getInt(BUNDLE_MAXCHOICECOUNT);
			// 判断是否多选
			if (maxChoiceCount >= 1) {
				choiceMore = true;
			} else {
				choiceMore = bundle.getBoolean(BUNDLE_CHOICEMORE);
			}
			returnBean = bundle.getBoolean(BUNDLE_RETURNBEAN);
			if (choiceMore) {
				// selectUserList is created only here, so it exists only in multi-choice mode; it
				// holds UserInfoBean objects when returnBean is set, otherwise contact id strings.
				selectUserList = new ArrayList<Object>();
				addressbook_add_friend_checked_image.setVisibility(View.VISIBLE);
				title_right_iv.setEnabled(true);
			} else {
				addressbook_add_friend_checked_image.setVisibility(View.GONE);
				// Single choice returns on row tap, so the save button is hidden and disabled.
				title_right_iv.setVisibility(View.INVISIBLE);
				title_right_iv.setEnabled(false);
			}
			// Friend type defaults to 0 when missing and is passed to every query.
			selectUserType = bundle
					.getInt(BUNDLE_FRIENDTYPE, 0);  
			
		}
		this.addressBookSearchBo = new AddressBookSearchBo(
				ChoiceFriendActivity.this);

		// Builds the adapter that the search listeners later reuse through setList.
		HashMap<String, Object> mapList = addressBookSearchBo
				.showAddressBookForChoice("", existIds, selectUserType);
		listTag = (List) mapList
				.get(AddressBookSearchBo.search_result_map_groupName);
		lists = (List) mapList
				.get(AddressBookSearchBo.search_result_map_groupValue);
		setAdapter();

	}

	/**
	 * 初始化页面
	 */
	@Override
	protected void initView() {
		// 设置标题右侧按钮的图片
		title_right_iv = (ImageView) findViewById(R.id.iv_head_title_right);
		title_right_iv.setImageResource(ResourceUtils
				.getDrawableResourceByName("save"));
		// Shown here; initData hides it again in single-choice mode.
		title_right_iv.setVisibility(View.VISIBLE);

		addressbook_add_friend_listview = (ListView) findViewById(R.id.addressbook_add_friend_listview);
		add_friend_search_et = (EditText) findViewById(R.id.add_friend_search_et);
		addressbook_add_friend_checked_image = (ThemeImageView) findViewById(R.id.addressbook_add_friend_checked_image);
	}

	/**
	 * 为listview设置适配器
	 */
	@SuppressWarnings("unchecked")
	private void setAdapter() {
		// The adapter is created once with the current listTag, lists, handler and choiceMore;
		// later calls only notify, so a new list must be passed through adapter.setList first.
		if (adapter == null) {
			adapter = new AddressBookAddFriendAdapters(ChoiceFriendActivity.this,
					listTag, lists, handler, choiceMore);
			addressbook_add_friend_listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 取消选中好友
	 */
	protected void clearFriend() {

		// Message 2: one row was unchecked. The count is now below any maximum, so the check-all
		// image is reset and the adapter's checked state turned off.
		if (bundle != null) {
			addressbook_add_friend_checked_image
					.setNormalImageSource(R.drawable.select_headline_unchecked);
			isChecked = false;
			adapter.setCheckedEnabled(false);
			int index = bundle.getInt("index");

			AddressBookSearchBean addressBookSearchBn = lists.get(index);
			addressBookSearchBn.setChicked(isChecked);
			// 多选

			if (choiceMore) {
				if (returnBean) {
					selectUserList.remove(addressBookSearchBn.getUserInfoBean());
				} else {
					// getContactId gives a String, so this is remove(Object), dropping the first
					// equal id rather than removing by position.
					selectUserList.remove(addressBookSearchBn.getContactId());
				}
			}
		}

	}

	/**
	 * 添加好友--选中状态
	 */
	protected void addFriend() {
		// Message 1: one row was checked; without message data it falls back to row 0.
		int index = 0;
		if (bundle != null) {
			index = bundle.getInt("index");
		}

		AddressBookSearchBean addressBookSearchBn = lists.get(index);

		if (choiceMore) {
			if (returnBean) {
				selectUserList.add(addressBookSearchBn.getUserInfoBean());
			} else {
				selectUserList.add(addressBookSearchBn.getContactId());
			}
		} else {
			if (returnBean) {
				selectUserBean = addressBookSearchBn.getUserInfoBean();
			} else {
				selectUserId = addressBookSearchBn.getContactId();
			}
		}
		// 如果已经达到最大数则显示提示框
		if (choiceMore && selectUserList.size() == maxChoiceCount
				&& maxChoiceCount > 0) {
			addressbook_add_friend_checked_image
					.setThemeImageSource(R.drawable.search_select_head_portrait_checked);
			isChecked = true;
			adapter.setCheckedEnabled(true);
			CommonUtils.showToast(
					ChoiceFriendActivity.this,
					getResources().getString(
							R.string.current_number_of_people_already_max));
		}
	}

	/**
	 * 多选时全选状态
	 */
	protected void addTypeFriend() {
		// Message 3: the group header at "index" was checked. isChecked is set true only so
		// members get setChicked(true), and is reset to false at the end.
		isChecked = true;
		if (bundle != null) {
			// Walks the members after the header until a row without contact id, which starts the
			// next group, or the end. Example: header at 4, members 5 to 7, max 3 with 2 chosen:
			// row 5 is added, then at row 6 maxChoiceNumber returns true and the loop stops.
			for (int i = bundle.getInt("index") + 1; i < lists.size(); i++) {
				AddressBookSearchBean addressBookSearchBn = lists.get(i);
				if (addressBookSearchBn.getContactId() != null) {
					if (maxChoiceNumber()) // 如果达到最大数输出提示框
						break;
					addFriendInFo(addressBookSearchBn);
					addressBookSearchBn.setChicked(isChecked);
				} else {
					// 如果达到最大数输出提示框，遇到下一个分组时结束
					maxChoiceNumber();
					// Reaching the next group still runs the limit check, so the toast appears if
					// this group filled the quota.
					break;
				}
			}

			adapter.setList(lists);
			setAdapter();
			// Leaves isChecked false, so the next check-all click takes the select-all branch.
			isChecked = false;
		}
	}

	/**
	 * 多选时全选不选状态
	 */
	protected void clearTypeFriend() {
		// Message 4: the group header was unchecked; removes each member up to the next group and
		// resets the check-all image.
		isChecked = false;
		if (bundle != null) {
			for (int i = bundle.getInt("index") + 1; i < lists.size(); i++) {
				AddressBookSearchBean addressBookSearchBn = lists.get(i);

				if (addressBookSearchBn.getContactId() != null) {
					clearFriendInFo(addressBookSearchBn);
					addressBookSearchBn.setChicked(isChecked);
				} else {
					break;
				}

			}

			addressbook_add_friend_checked_image
					.setNormalImageSource(R.drawable.select_headline_unchecked);
			adapter.setCheckedEnabled(false);
			adapter.setList(lists);
			setAdapter();
		}
	}

	/**
	 * 处理适配器中的选中回调
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The adapter receives this handler in setAdapter and posts what 1 to 4 with a data
			// bundle, which is stored in the shared field before the action method reads its
			// "index".
			switch (msg.what) {
			case 1:
				bundle = msg.getData();
				addFriend();
				break;
			case 2:
				bundle = msg.getData();
				clearFriend();
				break;
			case 3:
				bundle = msg.getData();
				addTypeFriend();
				break;
			case 4:
				bundle = msg.getData();
				clearTypeFriend();
				break;
			}
		}
	};

	/**
	 * 把不需过滤人的ID都拼接起来
	 * 
	 * @param existIdArr
	 */
	public void setExistIds(List<String> existIdArr) {
		// Always starts with "0", so the string is never empty; e.g. ["12","34"] gives "0,12,34"
		// and null gives "0".
		existIds = "0";
		if (existIdArr != null)
			for (String string : existIdArr) {
				existIds = existIds + "," + string;
			}
	}

	@Override
	protected void viewClick(View view) {
		// The save button returns selectUserList in multi-choice mode, otherwise an empty bundle,
		// with result code 201.
		if (view.getId() == R.id.iv_head_title_right) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			// 多选
			if (choiceMore) {

				bundle.putSerializable(RETURN_USERARRAY, selectUserList);
			}
			data.putExtras(bundle);
			setResult(RESULTCODE, data);
			finish();
		}
		// Check-all toggle over every row of the current list, group headers included.
		if (view.getId() == R.id.addressbook_add_friend_checked_image) {
			if (isChecked) {
				addressbook_add_friend_checked_image
						.setNormalImageSource(R.drawable.select_headline_unchecked);
				isChecked = false;
				// Unchecking stops at the row where the selection becomes empty, which also turns
				// off the adapter's checked state.
				for (int i = 0; i < lists.size(); i++) {
					AddressBookSearchBean addressBookSearchBean = lists.get(i);
					if (addressBookSearchBean.getContactId() != null) {
						if (choiceMore) {
							clearFriendInFo(addressBookSearchBean);
						}
						addressBookSearchBean.setChicked(isChecked);
						if (selectUserList.size() == 0) {
							adapter.setCheckedEnabled(false);
							break;
						}
					} else {
						addressBookSearchBean.setChicked(isChecked);
					}
				}
			} else {
				addressbook_add_friend_checked_image
						.setThemeImageSource(R.drawable.search_select_head_portrait_checked);
				isChecked = true;
				// Selecting stops at the first row where the maximum is already reached; without a
				// positive maximum every row is checked and every contact added.
				for (int i = 0; i < lists.size(); i++) {
					AddressBookSearchBean addressBookSearchBn = lists.get(i);
					if (addressBookSearchBn.getContactId() != null) {
						// 如果达到最大数输出提示框
						if (maxChoiceNumber())
							break;
						if (choiceMore) {
							addFriendInFo(addressBookSearchBn);
						}
						addressBookSearchBn.setChicked(isChecked);
					} else {
						// 如果达到最大数输出提示框
						if (maxChoiceNumber())
							break;
						addressBookSearchBn.setChicked(isChecked);
					}
				}

			}
			adapter.setList(lists);
			setAdapter();
		}
	}

	/**
	 * 判断是否达到最大数
	 * 
	 * @return
	 */
	private boolean maxChoiceNumber() {
		// True only when a positive maximum equals the current count; it also enables the
		// adapter's checked state and toasts, so callers use it as both test and notice. Needs
		// selectUserList, i.e. multi-choice mode.
		if (selectUserList.size() == maxChoiceCount && maxChoiceCount > 0) {
			
			adapter.setCheckedEnabled(true);
			CommonUtils.showToast(
					ChoiceFriendActivity.this,
					getResources().getString(
							R.string.current_number_of_people_already_max));
			return true;
		}
		return false;
	}

	/**
	 * 添加好友进人员ID集合或用户对象
	 */
	private void addFriendInFo(AddressBookSearchBean addressBookSearchBn) {
		// The contains check keeps an entry from being added twice when a row is chosen both
		// singly and through a group or check-all.
		if (returnBean) {
			if (!selectUserList.contains(addressBookSearchBn.getUserInfoBean()))
				selectUserList.add(addressBookSearchBn.getUserInfoBean());
		} else {
			if (!selectUserList.contains(addressBookSearchBn.getContactId()))
				selectUserList.add(addressBookSearchBn.getContactId());
		}
	}

	/**
	 * 从人员ID集合或用户对象中减少好友
	 */
	private void clearFriendInFo(AddressBookSearchBean addressBookSearchBn) {
		// Removes, by equality, the bean or id that matches the returnBean mode.
		if (returnBean) {
			if (selectUserList
					.contains(addressBookSearchBn.getUserInfoBean())) {
				selectUserList.remove(addressBookSearchBn.getUserInfoBean());
			}
		} else {
			if (selectUserList.contains(addressBookSearchBn.getContactId())) {
				selectUserList.remove(addressBookSearchBn.getContactId());
			}
		}
	}

}
