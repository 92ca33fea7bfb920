/*
 * Shows address book search results in a flat list with three kinds of row, told apart by each
 * AddressBookSearchBean. A row whose contact name appears in listTag and whose contact id is null
 * is a section header: isEnabled returns false for it and getView shows only the name in the
 * description layout. A row with isMore set shows a show-more bar that opens
 * AddressbookSearchMoreActivity with the search text and the row's type index. Other rows show a
 * group or user result with its head image and signature. setList swaps the rows while listTag and
 * the search text stay as given to the constructor.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.relationship.activity.AddressbookSearchMoreActivity;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.standard.R;

import java.util.List;

public class AddressBookSearchAdapter extends BaseAdapter {

	/**
	 * Header names. A result counts as a header only if its name is in this list and it also has
	 * no contact id.
	 */
	private List<String> listTag;
	private List<AddressBookSearchBean> list;
	private LayoutInflater inflater;
	private Context myContext;
	/**
	 * The search query, fixed at construction and forwarded unchanged to the show-more screen.
	 */
	private String content;

	public void setList(List<AddressBookSearchBean> list) {
		this.list = list;
	}

	public AddressBookSearchAdapter(Context context, List<String> listTag,
			List<AddressBookSearchBean> list, String myContent) {
		this.listTag = listTag;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.myContext = context;
		this.content = myContent;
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
		// Disables header rows so they don't respond to taps. A contact whose name matches a tag
		// but which has an id stays enabled.
		if (listTag.contains(getItem(position).getContactName()) && getItem(position).getContactId() == null) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final AddressBookSearchBean searchBean;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.addressbook_search_child_views, null);
			viewHolder.addressbook_search_friend_description_layout = (RelativeLayout) convertView
					.findViewById(R.id.addressbook_search_friend_description_layout);
			viewHolder.addressbook_search_friend_description_tv = (TextView) convertView
					.findViewById(R.id.addressbook_search_friend_description_tv);
			viewHolder.addressbook_search_result = (RelativeLayout) convertView
					.findViewById(R.id.addressbook_search_result);
			viewHolder.addressbook_search_head_portrait = (ImageView) convertView
					.findViewById(R.id.addressbook_search_head_portrait);
			viewHolder.addressbook_search_username = (TextView) convertView
					.findViewById(R.id.addressbook_search_username);
			viewHolder.addressbook_search_signature = (TextView) convertView
					.findViewById(R.id.addressbook_search_signature);
			viewHolder.addressbook_search_show_more = (RelativeLayout) convertView
					.findViewById(R.id.addressbook_search_show_more);
			viewHolder.addressbook_search_more_text = (TextView) convertView
					.findViewById(R.id.addressbook_search_more_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		searchBean = getItem(position);
		// Reset so that a recycled user row doesn't carry its old contact id into a header, more
		// or group row.
		viewHolder.addressbook_search_head_portrait.setTag("");
		// Same test as isEnabled, so a row's enabled state and its rendering always agree.
		if (listTag.contains(searchBean.getContactName())
				&& searchBean.getContactId() == null) {
			viewHolder.addressbook_search_result.setVisibility(View.GONE);
			viewHolder.addressbook_search_show_more.setVisibility(View.GONE);
			viewHolder.addressbook_search_friend_description_layout.setVisibility(View.VISIBLE);
			viewHolder.addressbook_search_friend_description_tv.setText(searchBean.getContactName());
		} else {
			// The result layout is made visible here and hidden again for more rows below. This
			// way each kind of row ends with the right set of layouts, whatever the recycled row
			// showed before.
			viewHolder.addressbook_search_result.setVisibility(View.VISIBLE);
			viewHolder.addressbook_search_friend_description_layout.setVisibility(View.GONE);
			viewHolder.addressbook_search_username.setText(searchBean.getContactName());
			if (searchBean.isMore()) {
				// 显示更多
				viewHolder.addressbook_search_show_more.setVisibility(View.VISIBLE);
				viewHolder.addressbook_search_more_text.setText(searchBean.getContactName());
				viewHolder.addressbook_search_result.setVisibility(View.GONE);
			} else {
				if (searchBean.getContactType() == AddressBookSearchBean.AddressBookType.AddressBook_Group) {
					// 组
					RequestUtils.addLoadImage(searchBean.getHeadImageUrl(),
							viewHolder.addressbook_search_head_portrait,
							R.drawable.default_group_head,
							R.drawable.default_group_head);
					viewHolder.addressbook_search_signature.setText(myContext.getResources().getString(
							R.string.group_description)+" : "+getItem(position).getContactSignature());
					viewHolder.addressbook_search_show_more.setVisibility(View.GONE);
				} else {
					// 用户
					viewHolder.addressbook_search_head_portrait.setTag(searchBean.getContactId());
					viewHolder.addressbook_search_head_portrait.setImageResource(R.drawable.default_head);
					UserHeadImageService.getInstance().getUserheadPortrait(myContext,
							searchBean.getContactId(), viewHolder.addressbook_search_head_portrait, position);
					viewHolder.addressbook_search_signature.setText(myContext.getResources()
							.getString(R.string.signature)+" : "+getItem(position).getContactSignature());
					viewHolder.addressbook_search_show_more.setVisibility(View.GONE);
				}
			}
		}

		// The listener is attached on every row, but only more rows make the bar visible, so only
		// they can be clicked. It captures this row's bean.
		viewHolder.addressbook_search_show_more
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("content", content);
						// The type is sent as the index from getAddressBookTypeIndex, paired with
						// the adapter's query rather than this row's name.
						int type = AddressBookSearchBean
								.getAddressBookTypeIndex(searchBean
										.getContactType());
						bundle.putInt("type", type);
						ActivityUtils.startActivity(myContext,
								AddressbookSearchMoreActivity.class, bundle);
					}
				});
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout addressbook_search_friend_description_layout;
		TextView addressbook_search_friend_description_tv;
		RelativeLayout addressbook_search_result;
		ImageView addressbook_search_head_portrait;
		TextView addressbook_search_username;
		TextView addressbook_search_signature;
		RelativeLayout addressbook_search_show_more;
		TextView addressbook_search_more_text;
	}
}
