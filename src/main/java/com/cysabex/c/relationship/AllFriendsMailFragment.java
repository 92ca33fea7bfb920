/*
 * Shows which of the device's phone contacts are registered users. It reads every phone row
 * through ContentResolver, strips a leading plus together with the next two characters, and
 * records number-to-name pairs. When any number was found, it sends the number list to the
 * address-book-friends request. The parsed BoughtFriendBean list, minus the logged-in user, feeds
 * AddFriendsMailAdapter in a non-paging ZListView. The adapter gets this fragment's Handler; a
 * message with what 3 and a row index in arg1 opens StrangerInfoActivity for that user.
 */
package com.cysabex.c.relationship;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.http.RequestMap;
import com.cysabex.c.R;
import com.cysabex.c.relationship.adapter.AddFriendsMailAdapter;
import com.cysabex.c.relationship.bean.BeanUtils;
import com.cysabex.c.relationship.bean.BoughtFriendBean;
import com.cysabex.c.relationship.bean.UserListBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestFixedParam;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.relationship.activity.StrangerInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录好友 fragment
 */
public class AllFriendsMailFragment extends Fragment implements View.OnClickListener {
	public static final String LOG_TAG = "AllFriendsMailFragment";
	private Context mContext = null;
	private ZListView mZListView;
	private AddFriendsMailAdapter mAdapter;
	private CustomNullView null_view;
	/**
	 * Normalized numbers in cursor order; a number held by several contacts appears once per row.
	 */
	private List<String> mListPhoneNumber = new ArrayList<String>();
	private List<BoughtFriendBean> mBeans = new ArrayList<BoughtFriendBean>();
	/**
	 * Normalized number to contact name, passed to the adapter; for a duplicate number the last
	 * contact read wins.
	 */
	private HashMap<String, String> phoneNumToNameMap = new HashMap<String, String>();
	private String phoneNumber;

	/**
	 * Receives row taps from the adapter; only what 3 is handled, with arg1 taken as an index into
	 * mBeans.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				addFriends(msg);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.relationship_recommend_to_use_layout, null);
		// Views must be bound before InitData, because InitData may already toggle null_view and
		// mZListView.
		initView(view);
	
		InitData();
		return view;
	}

	private void initView(View view) {
		mContext = getActivity();
		mZListView = (ZListView) view.findViewById(R.id.recommended_use_lv);
		null_view = (CustomNullView) view.findViewById(R.id.recommended_use_null_view);
		
		// Both pull actions are off, so the list loads once per view creation.
		mZListView.setPullRefreshEnable(false);
		mZListView.setPullLoadEnable(false);
	}

	/**
	 * The projection order fixes the column indexes below: display name at 0, number at 1.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * 得到手机通讯录联系人信息
	 * **/
	private void getPhoneContacts() {
		// The dialog opened here is dismissed either in InitData's empty branch or after the
		// adapter is set in the request callback.
		LoadingDialog.show(mContext);
		ContentResolver resolver = mContext.getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		// The query runs on the calling thread, which is the main thread when reached from
		// onCreateView.
		while (phoneCursor.moveToNext()) {
			UserListBean bean = new UserListBean(); // 这个是自己定义的联系人的对象
			// 得到手机号码
			String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
			// Rows with no number are skipped, so they reach neither the list nor the map.
			if (!TextUtils.isEmpty(phoneNumber)) {
				if (phoneNumber.startsWith("+")) {
					// Drops the plus and two following characters: "+861234" becomes "1234".
					phoneNumber = phoneNumber.substring(3);
				}
				String userName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				bean.setUserName(userName);
				bean.setUserid(phoneNumber);
				mListPhoneNumber.add(phoneNumber);

				phoneNumToNameMap.put(phoneNumber, userName);
			}
		}
		
		phoneNumber=ValueUtil.listToString(mListPhoneNumber);

	}

	private void InitData() {
		getPhoneContacts();
		// Taken when no contact produced a number: the empty view shows, the list hides, and the
		// loading dialog closes.
		if ((mListPhoneNumber != null && "".equals(mListPhoneNumber.size()))||mListPhoneNumber.size()==0) {
			null_view.setVisibility(View.VISIBLE);
			mZListView.setVisibility(View.GONE);
					LoadingDialog.dismiss(mContext);
		} else {
			if (mListPhoneNumber != null && mListPhoneNumber.size() > 0) {
				// Request parameters come from RequestFixedParam built from the same number list.
				requestServer(RequestFixedParam.getAddressBookFriends(mListPhoneNumber));
			}
		}
	}

	private void setAdapter() {
		for (int i = 0; i < mBeans.size(); i++) {
			BoughtFriendBean bean = mBeans.get(i);
			// Drops the logged-in user's own entry so the list never offers the user themself.
			if (bean.getUserId().equals(CysaBexApp.getLoginUserId())) {
				mBeans.remove(bean);
			}
		}
		// The adapter is created once; later results reuse it and refresh it with the new items
		// and name map.
		if (mAdapter == null) {
			mAdapter = new AddFriendsMailAdapter(getActivity(), handler);
			mAdapter.setPhoneNumToNameMap(phoneNumToNameMap);
			mAdapter.setItems(mBeans);
			mZListView.setAdapter(mAdapter);
		} else {
			mAdapter.setPhoneNumToNameMap(phoneNumToNameMap);
			mAdapter.setItems(mBeans);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void addFriends(Message msg) {
		BoughtFriendBean bean = new BoughtFriendBean();
		Bundle bundle = new Bundle();
		// arg1 indexes mBeans as it stood when the adapter last got its items, and the chosen user
		// id is passed under StrangerInfoActivity.StrangerUserId.
		bean = mBeans.get(msg.arg1);
		bundle.putString(StrangerInfoActivity.StrangerUserId, bean.getUserId());
		ActivityUtils.startActivity(getActivity(), StrangerInfoActivity.class, bundle);
	}

	@Override
	public void onClick(View view) {

	}

	private void requestServer(Map<String, String> map) {
		RequestMap requestMap = new RequestMap();
		// Joins the numbers and removes every space from the result, so "138 0000" is sent as
		// "1380000".
		requestMap.put("phones", ValueUtil.listToString(mListPhoneNumber).replace(" ",""));
		RequestUtils.addRequestEntity(map, requestMap, new JsonRequestListener(getActivity()) {
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if (successflag) {
					try {
						// Each successful response replaces mBeans with a freshly parsed list.
						mBeans = BeanUtils.getAddressBookFriendsList(resultItem);
						LoadingDialog.show(mContext);
						setAdapter();
						LoadingDialog.dismiss(mContext);
						// Whether the list or the empty view shows depends on the filtered result
						// count.
						if (mBeans.size() > 0) {
							null_view.setVisibility(View.GONE);
							mZListView.setVisibility(View.VISIBLE);
						} else {
							null_view.setVisibility(View.VISIBLE);
							mZListView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

}
