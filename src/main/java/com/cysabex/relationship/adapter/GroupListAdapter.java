/*
 * Binds group info beans into the shared display-item layout with a name, a description and a head
 * image. The description line is the localized "group description" label, a full-width colon, and
 * the bean's text. Images load through RequestUtils by URL, with the default group head drawable
 * supplied for both placeholder arguments.
 */
package com.cysabex.relationship.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.standard.R;

/*
 *群组列表适配器
*/

public class GroupListAdapter extends CommonBaseAdapter<GroupInfoBean> {

	
	public GroupListAdapter(Context context) {
		super(context);
	}

	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		if (view == null) {
			mHolder = new ViewHolder();
			// The inflater and context are inherited from CommonBaseAdapter.
			view = inflater.inflate(R.layout.common_item_display, null);
			mHolder.groupName = (TextView) view.findViewById(R.id.tv_item_display_title);
			mHolder.groupDesc = (TextView) view.findViewById(R.id.tv_item_display_content);
			mHolder.groupHead = (ImageView) view.findViewById(R.id.iv_item_display_userportrai);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		GroupInfoBean groupInfoBean = getItem(postion);
		mHolder.groupName.setText(groupInfoBean.getGroupName());
		// With label "Description" and text "Team A", this gives "Description ：Team A";
		// concatenation writes a null description as "null".
		mHolder.groupDesc.setText(context.getResources().getString(R.string.group_description)+" ："+groupInfoBean.getGroupDescription());
		RequestUtils.addLoadImage(groupInfoBean.getHeadImageUrl(), mHolder.groupHead, R.drawable.default_group_head,R.drawable.default_group_head);
		return view;
	}
	
	class ViewHolder {
		TextView groupName;
		TextView groupDesc;
		ImageView groupHead;
	}

}
