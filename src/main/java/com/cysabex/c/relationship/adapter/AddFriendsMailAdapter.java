/*
 * Binds rows for users matched from phone contacts: each row shows the user name from the bean,
 * the contact name looked up by phone number, an add button labelled by relation type, and a head
 * image loaded by user id. A button tap posts message code 3 with the row position to the given
 * handler. setPhoneNumToNameMap must be called before rows are drawn, and the handler constructor
 * is needed for taps to be delivered.
 */
package com.cysabex.c.relationship.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.c.R;
import com.cysabex.c.relationship.bean.BoughtFriendBean;
import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.UserHeadImageService;

import java.util.HashMap;

public class AddFriendsMailAdapter extends CommonBaseAdapter<BoughtFriendBean>{
	
	private Handler mHandler;
	private static final String TAG = AddFriendsMailAdapter.class.getName();
	private static final boolean D = true;
	private HashMap<String,String> phoneNumToNameMap;
	
	public AddFriendsMailAdapter(Context context, Handler handler) {
		super(context);
		mHandler = handler;
	}
	public AddFriendsMailAdapter(Context context) {
		super(context);
	}
	
	public void setPhoneNumToNameMap(HashMap<String, String> phoneNumToNameMap){
		this.phoneNumToNameMap = phoneNumToNameMap;
	}
	
	
	/**
	 * Reuses the ViewHolder stored in the view's tag when the list recycles a row.
	 */
	public View getView(final int postion, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.relationship_activity_addfriends_mail_item,null);
			viewHolder.mUserName = (TextView) view.findViewById(R.id.addfriends_mail_item_name);
			viewHolder.mBtn = (Button) view.findViewById(R.id.addfriends_mail_item_btn);
			viewHolder.mHeadImageIv = (ImageView) view.findViewById(R.id.user_head_lv);
			viewHolder.mNoteName = (TextView) view.findViewById(R.id.addfriends_mail_item_note_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final BoughtFriendBean bean = getItem(postion);
		viewHolder.mNoteName.setText(bean.getUserName());
		viewHolder.mNoteName.setVisibility(View.VISIBLE);
		// The contact-name line is hidden when the number has no entry or an empty one.
		viewHolder.mUserName.setText(phoneNumToNameMap.get(bean.getPhoneNumber()));
		if(!"".equals(phoneNumToNameMap.get(bean.getPhoneNumber())) && phoneNumToNameMap.get(bean.getPhoneNumber()) != null){
			viewHolder.mUserName.setVisibility(View.VISIBLE);	
		}else{
			viewHolder.mUserName.setVisibility(View.GONE);	
		}
		
		// Relation type "0" shows the add label; any other value shows "already added".
		if(!"0".equals(bean.getRelationType())){
			viewHolder.mBtn.setText(context.getResources().getString(R.string.already_add));
		}else{
			viewHolder.mBtn.setText(context.getResources().getString(R.string.relationship_add));
		}
		viewHolder.mBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only "1" and "2" stop with a toast; for example type "3" is labelled already
				// added but still posts the message.
				if("1".equals(bean.getRelationType()) || "2".equals(bean.getRelationType())){
					Toast.makeText(context, context.getResources().getString(R.string.this_user_already_you_friend), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// obtainMessage targets mHandler, so sendToTarget delivers code 3 with the
				// position to it.
				Message message = mHandler.obtainMessage();
				message.arg1 = postion;
				message.what = 3;
				message.sendToTarget();
				
			}
		});
		
		// The image is tagged with the position and reset to the default head before the request,
		// so a recycled row does not keep the previous user's picture while the new one loads.
		viewHolder.mHeadImageIv.setTag(postion);
		viewHolder.mHeadImageIv.setImageResource(R.drawable.default_head);
		UserHeadImageService.getInstance().getUserheadPortrait(context,
				bean.getUserId(), viewHolder.mHeadImageIv, postion);
	
		return view;
	}
	
	public class ViewHolder {
		private TextView mNoteName;
		private ImageView mHeadImageIv;
		private Button mBtn;
		private TextView mUserName;
	}
	

}
