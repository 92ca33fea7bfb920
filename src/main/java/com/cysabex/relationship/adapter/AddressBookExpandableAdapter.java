/*
 * Binds an address book to an expandable list. Each group is an AddressBookNewBean, and its
 * children come from the friend list when type is 1 or from the group list for any other type, so
 * getChild, getChildrenCount and both click paths branch on the same field. getChildView fills a
 * recycled row through a view holder, sets the user head or group image, shows the divider only
 * under a group's last child and starts a chat on click. getGroupView writes the header text,
 * swapping in current-service and history-service labels for the first two groups under the
 * conditions checked there. setDatas replaces the list without refreshing, so notifyDataSetChanged
 * has to follow it.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bean.AddressBookNewBean;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

import java.util.List;

public class AddressBookExpandableAdapter extends BaseExpandableListAdapter {
	private List<AddressBookNewBean> datas;
	private Context mContext;
	/**
	 * Set once in the constructor: 1 selects friend children (UserInfoBean) and every other value
	 * selects group children (GroupInfoBean). The casts in getChildView rely on this matching the
	 * list that is actually filled.
	 */
	private int type;
	private LayoutInflater inflater;
	/**
	 * Only read in getGroupView, and only together with the client app type and a non-empty sales
	 * id of the login user.
	 */
	private boolean isSalesman;

	public AddressBookExpandableAdapter(List<AddressBookNewBean> datas,
			Context context, int type) {
		this.datas = datas;
		this.mContext = context;
		this.type = type;
		this.inflater = LayoutInflater.from(mContext);
	}

	public void setDatas(List<AddressBookNewBean> datas) {
		this.datas = datas;
	}

	public void setSalesman(boolean isSalesman) {
		this.isSalesman = isSalesman;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return type == 1
				? datas.get(groupPosition).getFriendChildContent().get(
						childPosition)
				: datas.get(groupPosition).getFlockChildContent().get(
						childPosition);
	}

	/**
	 * Ids are just the child position, so child 0 of group 0 and child 0 of group 2 both get id 0;
	 * hasStableIds returns false to match.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		UserInfoBean userBean;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.addressbook_child_view_layout, null);
			childViewHolder.child_view_relativelayout = (RelativeLayout) convertView
					.findViewById(R.id.addressbook_child_view_relativelayout);
			childViewHolder.image = (ImageView) convertView
					.findViewById(R.id.addressbook_child_view_image);
			childViewHolder.name = (TextView) convertView
					.findViewById(R.id.addressbook_child_view_name);
			childViewHolder.description = (TextView) convertView
					.findViewById(R.id.addressbook_child_view_description);
			childViewHolder.view_line = convertView
					.findViewById(R.id.addressbook_child_view_list);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Cleared first so that a row recycled from a user row keeps no stale user id when it now
		// shows a group.
		childViewHolder.image.setTag("");
		if (type == 1) {
			userBean = (UserInfoBean) getChild(groupPosition, childPosition);
			// The tag is set to the user id and the default head is shown before the head service
			// is called, so a recycled row never keeps the previous user's picture.
			childViewHolder.image.setTag(userBean.getUserId());
			childViewHolder.image.setImageResource(R.drawable.default_head);
			UserHeadImageService.getInstance().getUserheadPortrait(mContext,
					userBean.getUserId(), childViewHolder.image, childPosition);
			childViewHolder.name.setText(userBean.getUserName());
			childViewHolder.description.setText(mContext.getResources()
					.getString(R.string.signature)
					+ " ："
					+ userBean.getSignature());
		} else {
			GroupInfoBean shipBean = (GroupInfoBean) getChild(groupPosition,
					childPosition);
			RequestUtils.addLoadImage(shipBean.getHeadImageUrl(),
					childViewHolder.image, R.drawable.default_group_head,
					R.drawable.default_group_head);
			childViewHolder.name.setText(shipBean.getGroupName());
			childViewHolder.description.setText(mContext.getResources()
					.getString(R.string.group_description)
					+ " ："
					+ shipBean.getGroupDescription());
		}
		// For example, with 3 children only childPosition 2 shows the line. Both branches are
		// needed because a recycled row keeps its last visibility.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			childViewHolder.view_line.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.view_line.setVisibility(View.GONE);
		}
		// A new listener is set on every bind so that the captured positions match this row. The
		// child is looked up again at click time, so the click reflects the data at that moment.
		childViewHolder.child_view_relativelayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (type == 1) {
							UserInfoBean userBean = (UserInfoBean) getChild(
									groupPosition, childPosition);
							ChatDialogueUtil.startChat(mContext, userBean
									.getUserId(), userBean.getUserName(),
									false, null);
						} else {
							GroupInfoBean shipBean = (GroupInfoBean) getChild(
									groupPosition, childPosition);
							// Same call as the friend branch, but with the group id, the group
							// name and true instead of false.
							ChatDialogueUtil.startChat(mContext, shipBean
									.getGroupId(), shipBean.getGroupName(),
									true, null);
						}
					}
				});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return type == 1 ? datas.get(groupPosition).getFriendChildContent().size()
				: datas.get(groupPosition).getFlockChildContent().size();
	}

	@Override
	public AddressBookNewBean getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.addressbook_group_view_layout, null);
			groupViewHolder.groupContent = (TextView) convertView
					.findViewById(R.id.addressbook_group_view_text);
			groupViewHolder.groupContentTitle = (TextView) convertView
					.findViewById(R.id.addressbook_group_view_text_title);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		AddressBookNewBean newBean = getGroup(groupPosition);
		// All three conditions must hold. Otherwise every header, including groups 0 and 1, takes
		// the plain branch below.
		if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTC
				&& !TextUtils.isEmpty(LoginUserBean.getInstance()
						.getSalesId()) && isSalesman) {
			// Group 0 replaces its content with a fixed current-service label. Group 1 keeps its
			// content and adds a history-service title above it. Later groups show only their
			// content. Every branch sets the title's visibility because header views are recycled.
			if (groupPosition == 0) {
				groupViewHolder.groupContentTitle.setVisibility(View.GONE);
				groupViewHolder.groupContent.setText(mContext.getResources()
						.getString(R.string.addressbook_c_current_service));
			} else if (groupPosition == 1) {
				groupViewHolder.groupContentTitle.setVisibility(View.VISIBLE);
				groupViewHolder.groupContentTitle.setText(mContext
						.getResources().getString(
								R.string.addressbook_c_history_service));
				groupViewHolder.groupContent.setText(newBean.getGroupContent());
			} else {
				groupViewHolder.groupContentTitle.setVisibility(View.GONE);
				groupViewHolder.groupContent.setText(newBean.getGroupContent());
			}
		} else {
			groupViewHolder.groupContentTitle.setVisibility(View.GONE);
			groupViewHolder.groupContent.setText(newBean.getGroupContent());
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildViewHolder {

		ImageView image;
		TextView name;
		TextView description;
		RelativeLayout child_view_relativelayout;
		View view_line;
	}

	private class GroupViewHolder {
		TextView groupContent;
		TextView groupContentTitle;
	}
}
