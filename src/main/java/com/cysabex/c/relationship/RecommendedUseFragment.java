/*
 * Loads the phone's contacts on a background task and shows them in a searchable list, each row
 * with a button that opens the SMS composer with a recommendation text for that contact. While
 * loading, a dialog is shown; when it finishes, either an empty-state view or the list is
 * displayed. mUserList and mContactsPhonto are parallel lists, with entry i of one matching entry
 * i of the other, and the search field keeps a filtered pair in the same way. Row button taps come
 * back from the adapter as handler messages, and sendMessage resolves the tapped position against
 * whatever list the adapter currently shows.
 */
package com.cysabex.c.relationship;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cysabex.c.R;
import com.cysabex.c.relationship.adapter.RecommendedUseAdapter;
import com.cysabex.c.relationship.bean.UserListBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.menu.activity.AboutSoftwareActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐使用
 * 
 */
public class RecommendedUseFragment extends Fragment implements
        OnClickListener, ZListView.IXListViewListener{

	private ZListView mZListView;
	private Context mContext = null;
	/**
	 * Every contact row with a non-empty phone number, in cursor order; index-aligned with
	 * mContactsPhonto.
	 */
	private List<UserListBean> mUserList = new ArrayList<UserListBean>();
	private RecommendedUseAdapter mAdapter;
	private CustomNullView null_view;

	/**
	 * One bitmap per entry of mUserList, either the contact's photo or the default head.
	 */
	private List<Bitmap> mContactsPhonto = new ArrayList<Bitmap>();
	private EditText recommend_search_et;
	/**
	 * Filtered subset of mUserList for the current search text; phontoImag holds the matching
	 * photos at the same indices.
	 */
	private List<UserListBean> userLis = new ArrayList<UserListBean>();
	private boolean isOK;
	private List<Bitmap> phontoImag = new ArrayList<Bitmap>();

	/**
	 * Message code 3 carries the adapter position of a tapped row in arg1 and is forwarded to
	 * sendMessage; any other code is ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 3:
				RecommendedUseFragment.this.sendMessage(msg.arg1);
				break;
			}
		};
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.relationship_all_friends_mail_layout, null);

		// initView must run first because it sets mContext and the search field, which InitData
		// and setListener use.
		initView(view);

		InitData();

		setListener();

		return view;
	};

	protected void initView(View view) {

		mContext = getActivity();

		mZListView = (ZListView) view.findViewById(R.id.all_friends_mail_lv);
		null_view = (CustomNullView) view.findViewById(R.id.all_friends_null_view);
		null_view.setText(mContext.getResources().getString(R.string.you_address_book_not_linkman));

		// The search box is a separate layout added as a list header rather than being part of the
		// fragment's own layout.
		View handView = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_search, null);

		recommend_search_et= (EditText) handView.findViewById(R.id.recommend_search_et);

		// Pull-to-load and pull-to-refresh are both turned off, so the list only changes through
		// searching.
		mZListView.setPullLoadEnable(false);
		mZListView.setPullRefreshEnable(false);
		mZListView.setPullLoadEnable(false);
		mZListView.addHeaderView(handView);

	}

	/**
	 * Queries phone-number rows, not contacts, so a contact with two numbers yields two entries;
	 * runs inside doInBackground. Each kept row appends to mUserList and mContactsPhonto together
	 * to keep them aligned.
	 */
	private void getPhoneContacts() {

		ContentResolver resolver = mContext.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null,null,null);

		if(phoneCursor != null){
			while(phoneCursor.moveToNext()){
				UserListBean bean = new UserListBean();

				//得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				//当手机号码为空或者为空字段 跳过当前循环
				if(TextUtils.isEmpty(phoneNumber)){
					continue;
				}
				//得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				//得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				//得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				//得到联系人头像Bitamp
				Bitmap contactPhoto = null;

				//photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if(photoid > 0 ) {
					Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(input);
				}else {
					contactPhoto = ImageUtils.readBitMap(getActivity(), R.drawable.default_head);
				}

				bean.setUserName(contactName);
				// The phone number is stored as the user id; sendMessage later reads it back as
				// the SMS recipient.
				bean.setUserid(phoneNumber);
				mUserList.add(bean);
				mContactsPhonto.add(contactPhoto);
			}
			phoneCursor.close();
		}
	}

	protected void InitData() {

		// The dialog is dismissed in loadData.onPostExecute in both outcomes.
		LoadingDialog.show(mContext);
		new loadData().execute(0);
	}

	protected void setListener() {

		mZListView.setXListViewListener(this);

		//软键盘-搜索
		recommend_search_et.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// The search key only hides the keyboard; returning false leaves default handling
				// in place, and filtering itself happens on every text change.
				if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
					CommonUtils.hideSoftinput(getActivity());
				}
				return false;
			}
		});
		recommend_search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {

				// Both filtered lists are rebuilt from scratch on each edit.
				userLis.clear();
				phontoImag.clear();
				String content = recommend_search_et.getText().toString().trim();
				if(!"".equals(content)){

					for(int i = 0 ;i<mUserList.size();i++){
						String userName = mUserList.get(i).getUserName();
						// Case-sensitive substring match on the name, e.g. "Li" matches "Lily" but
						// not "lily".
						if(userName.contains(content)){
							userLis.add(mUserList.get(i));
							phontoImag.add(mContactsPhonto.get(i));
						}
					}
					mAdapter.setHandler(handler);
					mAdapter.setType(2);
					// The photo list is swapped before the items so both adapter lists stay
					// aligned by index.
					mAdapter.setmContactsPhonto(phontoImag);
					mAdapter.setItems(userLis);

				}else{
					mAdapter.setHandler(handler);
					mAdapter.setType(2);
					mAdapter.setmContactsPhonto(mContactsPhonto);
					mAdapter.setItems(mUserList);
				}
			}
		});

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {

		default:
			break;
		}
	}

	
	//发送推荐短信
	public void sendMessage(int position) {
		String num = mAdapter.getAllItems().get(position).getUserid();
		Intent mIntent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:"+num));
		mIntent.putExtra("sms_body", CysaBexApp.getBaseInfo()
				.getUsrNote()+"您使用"+getString(R.string.app_name)+"，点此下载:"+AboutSoftwareActivity.appDownLoadUri);
		startActivity(mIntent);
	}

	/**
	 * The first call builds the adapter from the full lists; later calls only refresh it.
	 */
	private void setAdapter() {
		if (mAdapter == null) {
			mAdapter = new RecommendedUseAdapter(getActivity(),mContactsPhonto);
			mAdapter.setItems(mUserList);
			mAdapter.setHandler(handler);
			mAdapter.setType(2);
			mZListView.setAdapter(mAdapter);

		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The column order here must match the four index constants below.
	 */
	private static final String[] PHONES_PROJECTION = new String[]{
		Phone.DISPLAY_NAME, Phone.NUMBER,Photo.PHOTO_ID,Phone.CONTACT_ID};

	/**联系人显示名称**/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/**电话号码**/
	private static final int PHONES_NUMBER_INDEX = 1;

	/**头像ID**/
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	/**联系人的ID**/
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/**
	 * Always reports success; onPostExecute runs on the main thread and picks the empty view or
	 * the list by whether any contact was kept.
	 */
	private class loadData extends AsyncTask<Integer, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... param) {
			getPhoneContacts();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (mUserList == null || "".equals(mUserList.size())
						|| mUserList.size() == 0) {
					null_view.setVisibility(View.VISIBLE);
					mZListView.setVisibility(View.GONE);
					LoadingDialog.dismiss(mContext);

				} else {
					null_view.setVisibility(View.GONE);
					mZListView.setVisibility(View.VISIBLE);
					setAdapter();
					LoadingDialog.dismiss(mContext);
				}
			}
		}
	}

}
