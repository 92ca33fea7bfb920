/*
 * Binds mixed search results in which each row is either a person or a group, chosen by the bean's
 * numeric type. Person rows show the user name, the head image from UserHeadImageService and a
 * signature line. Group rows show the group name, the head image loaded from its URL, and a
 * description line. Both kinds write the same four views, so recycled rows always get fully
 * overwritten.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.relationship.bean.MoreSearchBean;
import com.cysabex.standard.R;

/**
 * 类描述：搜索好友适配器
 */

public class SearchFriendAdapter extends CommonBaseAdapter<MoreSearchBean> {

	private static final String TAG = SearchFriendAdapter.class.getName();
	private static final boolean D = true;

	public SearchFriendAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		MoreSearchBean itbean = getItem(postion);
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.relationship_dialogue_search_friend_item, null);
			holder.headImg = (ImageView) view.findViewById(R.id.cysabex_head_image_view);
			holder.name = (TextView) view.findViewById(R.id.name_tv);
			holder.remark = (TextView) view.findViewById(R.id.search_friend_remark_tv);
			holder.comeFrom = (TextView) view.findViewById(R.id.content_come_from_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 类型1为个人，其余为群组
		if (itbean.getType().intValue() == 1) {
			holder.comeFrom.setText(context.getResources().getString(R.string.comefrom_personage));
			holder.name.setText(itbean.getUserName());
			holder.headImg.setImageBitmap(UserHeadImageService.getInstance().getUserHeadImage(context, itbean.getUserId(), holder.headImg));
			holder.remark.setText(context.getResources().getString(R.string.signature)+" ："+itbean.getDescription());
		} else {
			holder.comeFrom.setText(context.getResources().getString(R.string.comefrom_group));
			holder.name.setText(itbean.getGroupName());
			// When the URL is null, the default group head is set directly instead of starting a
			// load.
			if (itbean.getGroupHeadUrl() !=null) {
				RequestUtils.addLoadImage(itbean.getGroupHeadUrl(), holder.headImg);
			}else {
				holder.headImg.setImageResource(R.drawable.default_group_head);
			}
			holder.remark.setText(context.getResources().getString(R.string.group_description)+" ："+ itbean.getDescription());
		}
		return view;
	}

	class ViewHolder {
		ImageView headImg;
		TextView name;
		TextView remark;
		TextView comeFrom;
	}

}
