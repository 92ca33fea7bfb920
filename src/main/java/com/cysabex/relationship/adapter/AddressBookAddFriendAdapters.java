/*
 * Lists address-book search results in which a bean whose name is in listTag and whose contact id
 * is null is drawn as a section header, and every other bean as a contact or group row. With
 * choiceMore on, headers and rows show a check icon, and a tap flips the bean's isChicked flag and
 * posts a message to the supplied handler: what 1 or 2 for a row checked or unchecked, 3 or 4 for
 * a header, each with the position under "index". While isCheckedEnabled is true, a tap on an
 * unchecked item shows a toast instead of checking it, and unchecking still works. isEnabled makes
 * header rows unselectable as list items.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.standard.R;

import java.util.List;

public class AddressBookAddFriendAdapters extends BaseAdapter{
	/**
	 * Held by reference; check flags set by taps are written straight into these beans.
	 */
	private List<AddressBookSearchBean> list;
	private LayoutInflater inflater;
	private Context myContext;
	private boolean choiceMore;
	private Handler handler;
	/**
	 * Names that mark section headers, but only for beans whose contact id is null.
	 */
	private List<String> listTag;
	/**
	 * When true, new checks are refused with a toast; unchecks are unaffected.
	 */
	private boolean isCheckedEnabled;
	

	public void setCheckedEnabled(boolean isCheckedEnabled) {
		this.isCheckedEnabled = isCheckedEnabled;
	}

	/**
	 * Only swaps the reference; the adapter does not notify itself, so the list redraws once the
	 * caller notifies it.
	 */
	public void setList(List<AddressBookSearchBean> list) {
		this.list = list;
	}
	
	
	public AddressBookAddFriendAdapters(Context context,List<String> listTag,List<AddressBookSearchBean> list,Handler handler,boolean choiceMore) {
		super();
		this.listTag=listTag;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.myContext=context;
		this.handler=handler;
		this.choiceMore=choiceMore;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AddressBookSearchBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// For example, a bean named like a tag with a null id is disabled, while the same name
		// with a contact id falls through to the default.
		if (!listTag.contains(getItem(position).getContactName())||getItem(position).getContactId()!=null) {
			return super.isEnabled(position);
		}else {
			return false;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		final AddressBookSearchBean searchBean=getItem(position);
		if (view==null) {
			viewHolder=new ViewHolder();
			view=inflater.inflate(R.layout.addressbook_add_friend_view, null);
			viewHolder.addressbook_add_friend_description_layout=(RelativeLayout)view.findViewById(R.id.addressbook_add_friend_description_layout);
			viewHolder.addressbook_add_friend_description_tv=(TextView) view.findViewById(R.id.addressbook_add_friend_description_tv);
			viewHolder.addressbook_add_friend_result=(RelativeLayout) view.findViewById(R.id.addressbook_add_friend_result);
			viewHolder.addressbook_add_friend_head_portrait=(ImageView) view.findViewById(R.id.addressbook_add_friend_head_portrait);
			viewHolder.addressbook_add_friend_checked_iv=(ThemeImageView) view.findViewById(R.id.addressbook_add_friend_checked_iv);
			viewHolder.addressbook_add_friend_description_iv=(ThemeImageView) view.findViewById(R.id.addressbook_add_friend_description_iv);
			viewHolder.addressbook_add_friend_username=(TextView) view.findViewById(R.id.addressbook_add_friend_username);
			viewHolder.addressbook_add_friend_signature=(TextView) view.findViewById(R.id.addressbook_add_friend_signature);
			view.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) view.getTag();
		}
		// Clears a tag left by a recycled contact row; group and header rows keep the empty tag.
		viewHolder.addressbook_add_friend_head_portrait.setTag("");
		// section headers are tagged names without a contact id
		if (listTag.contains(searchBean.getContactName())&&searchBean.getContactId()==null) {
			viewHolder.addressbook_add_friend_result.setVisibility(View.GONE);
			viewHolder.addressbook_add_friend_description_layout.setVisibility(View.VISIBLE);
			viewHolder.addressbook_add_friend_description_tv.setText(searchBean.getContactName());
			setViewShowAndHide(viewHolder.addressbook_add_friend_description_iv,choiceMore);
			setShowCheckedAndUnChecked(searchBean.isChicked(),viewHolder.addressbook_add_friend_description_iv);
		}else {
			viewHolder.addressbook_add_friend_result.setVisibility(View.VISIBLE);
			viewHolder.addressbook_add_friend_description_layout.setVisibility(View.GONE);
			viewHolder.addressbook_add_friend_username.setText(searchBean.getContactName());
			// Groups load their image from the bean's URL and show the group description; contacts
			// load by contact id and show the signature.
			if (searchBean.getContactType()==AddressBookSearchBean.AddressBookType.AddressBook_Group) {
				RequestUtils.addLoadImage(searchBean.getHeadImageUrl(),viewHolder.addressbook_add_friend_head_portrait);
				viewHolder.addressbook_add_friend_signature.setText(myContext.getResources().getString(R.string.group_description)+" : "+searchBean.getContactSignature());
			}else {
				viewHolder.addressbook_add_friend_head_portrait.setTag(searchBean.getContactId());
				// The default head is set first, so a recycled row does not show the previous
				// contact's portrait.
				viewHolder.addressbook_add_friend_head_portrait.setImageResource(R.drawable.default_head);
				UserHeadImageService.getInstance().getUserheadPortrait(myContext, searchBean.getContactId(), viewHolder.addressbook_add_friend_head_portrait, position);
				viewHolder.addressbook_add_friend_signature.setText(myContext.getResources().getString(R.string.signature)+" : "+searchBean.getContactSignature());
			}
			// Both the contact branch and the header branch draw the check icon from the bean's
			// flag on each bind, so recycled rows show their own state.
			setViewShowAndHide(viewHolder.addressbook_add_friend_checked_iv,choiceMore);
			setShowCheckedAndUnChecked(searchBean.isChicked(), viewHolder.addressbook_add_friend_checked_iv);
		}

		// The bind position is stored in the tag and read back by the click listeners to fill the
		// message's "index".
		viewHolder.addressbook_add_friend_result.setTag(position);
		viewHolder.addressbook_add_friend_description_layout.setTag(position);
		// Click listeners are attached only in multi-choice mode.
		if (choiceMore) {
			viewHolder.addressbook_add_friend_result.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					int index=(Integer) arg0.getTag();
					if (searchBean.isChicked()) {
						// The icon is updated in place, without a rebind; the message tells the
						// handler which position changed.
						viewHolder.addressbook_add_friend_checked_iv.setNormalImageSource(R.drawable.select_headline_unchecked);
						searchBean.setChicked(false);
						sendHandlerData(handler, index, 2);
					}else {
						// Only new checks are blocked; for example, once the owner sets the flag,
						// tapping an unchecked row shows the toast and sends no message.
						if (isCheckedEnabled) {
							CommonUtils.showToast(myContext, myContext.getResources().getString(R.string.current_number_of_people_already_max));
						}else {
							viewHolder.addressbook_add_friend_checked_iv.setThemeImageSource(R.drawable.select_head_portrait);
							searchBean.setChicked(true);
							sendHandlerData(handler, index, 1);
						}
					}
				}
			});
			
			viewHolder.addressbook_add_friend_description_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					int index=(Integer) arg0.getTag();
					if (searchBean.isChicked()) {
						viewHolder.addressbook_add_friend_description_iv.setNormalImageSource(R.drawable.select_headline_unchecked);
						searchBean.setChicked(false);
						// Header codes 3 and 4 let the handler tell a header tap from a row tap,
						// which uses 1 and 2.
						sendHandlerData(handler, index, 4);
					}else {
						if (isCheckedEnabled) {
							CommonUtils.showToast(myContext, myContext.getResources().getString(R.string.current_number_of_people_already_max));
						}else {
							viewHolder.addressbook_add_friend_description_iv.setThemeImageSource(R.drawable.select_head_portrait);
							searchBean.setChicked(true);
							sendHandlerData(handler, index, 3);
						}
					}
				}
			});
		}
		
		return view;
	}
	
	/**
	 * obtainMessage ties the message to handler, and sendToTarget queues it there, so the handler
	 * runs it later on its own thread; for example, unchecking row 5 sends what 2 with index 5.
	 */
	protected void sendHandlerData(Handler handler,int index,int i) {
		Message message=handler.obtainMessage();
		Bundle bundle=new Bundle();
		bundle.putInt("index", index);
		message.setData(bundle);
		message.what=i;
		message.sendToTarget();
	}

	/**
	 * Checked uses the themed selected image; unchecked uses the plain unchecked image.
	 */
	private void setShowCheckedAndUnChecked(boolean checked,ThemeImageView iv) {
		if (checked) {
			iv.setThemeImageSource(R.drawable.select_head_portrait);
		}else {
			iv.setNormalImageSource(R.drawable.select_headline_unchecked);
		}
	}

	/**
	 * The check icon is visible exactly when multi-choice mode is on.
	 */
	private void setViewShowAndHide(ThemeImageView iv,boolean choiceMore) {
		if (!choiceMore) {
			iv.setVisibility(View.GONE);
		}else {
			iv.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Holds the views found once per inflated row, reused when the list recycles that row.
	 */
	private static class ViewHolder {
		RelativeLayout addressbook_add_friend_result;
		RelativeLayout addressbook_add_friend_description_layout;
		ImageView addressbook_add_friend_head_portrait;
		ThemeImageView addressbook_add_friend_checked_iv;
		ThemeImageView addressbook_add_friend_description_iv;
		TextView addressbook_add_friend_username;
		TextView addressbook_add_friend_signature;
		TextView addressbook_add_friend_description_tv;
	}

}
