/*
 * Binds contact rows showing a name, a photo and a button whose label depends on the type. The
 * photo comes from a separate bitmap list at the same position as the item, so that list must be
 * aligned with the items and at least as long. A button tap posts message code 3 with the row
 * position to the handler set through setHandler.
 */
package com.cysabex.c.relationship.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.c.R;
import com.cysabex.c.relationship.bean.UserListBean;
import com.cysabex.common.base.CommonBaseAdapter;

import java.util.List;

public class RecommendedUseAdapter extends CommonBaseAdapter<UserListBean> {

	private Handler mHandler;
	private static final String TAG = RecommendedUseAdapter.class.getName();
	private static final boolean D = true;
	private int mType ;
	private List<Bitmap> mContactsPhonto;
	
	public RecommendedUseAdapter(Context context, List<Bitmap> mContactsPhonto) {
		super(context);
		this.mContactsPhonto = mContactsPhonto;
	}
	/**
	 * This constructor leaves the photo list and handler null; setmContactsPhonto and setHandler
	 * must be called before rows are drawn or tapped.
	 */
	public RecommendedUseAdapter(Context context) {
		super(context);
	}
	
	public View getView(final int postion, View view,ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.relationship_activity_addfriends_mail_item,null);
			viewHolder.mUserName = (TextView) view.findViewById(R.id.addfriends_mail_item_name);
			viewHolder.mRecomendBtn = (Button) view.findViewById(R.id.addfriends_mail_item_btn);
			viewHolder.mUserHeadIv = (ImageView) view.findViewById(R.id.user_head_lv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final UserListBean mUserListBean = getItem(postion);
		viewHolder.mUserName.setText(mUserListBean.getUserName());
		// An empty name falls back to the user id, which in the contacts screen holds the phone
		// number.
		if(mUserListBean.getUserName().equals("")){
			viewHolder.mUserName.setText(mUserListBean.getUserid());
		}
		
		// The listener is replaced on every bind so a recycled row reports its current position.
		viewHolder.mRecomendBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					Message message = mHandler.obtainMessage();
					message.arg1 = postion;
					message.what = 3;
					message.sendToTarget();
			}
		});
		viewHolder.mUserHeadIv.setImageBitmap(mContactsPhonto.get(postion));
		// Type 2 shows the recommend label and 1 the add-friend label; any other value leaves
		// whatever label the reused view already had.
		if(2 == mType){
			viewHolder.mRecomendBtn.setText(R.string.addfriends_mail_btn);
		}else if(1 == mType){
			viewHolder.mRecomendBtn.setText(R.string.add_friend);
		}
		return view;
	}
	
	public class ViewHolder {
		private TextView mUserName;
		private ImageView mUserHeadIv;
		private Button mRecomendBtn;
	}
	
	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}
	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public void setmContactsPhonto(List<Bitmap> mContactsPhonto) {
		this.mContactsPhonto = mContactsPhonto;
	}

}
