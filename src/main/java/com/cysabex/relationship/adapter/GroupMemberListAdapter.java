/*
 * Lists group members with a head image, a display name, a signature line, a role badge, and an
 * optional check image. The checked state lives on each UserInfoBean, so it survives row
 * recycling. The check image's listener updates both the icon and the bean directly, without a
 * list refresh. setCheckBox shows or hides the check images, but only rows bound after the change
 * reflect it.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.relationship.bean.DisplayItemViewBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

/**
 * 类描述：群组成员列表适配器
 */

public class GroupMemberListAdapter extends CommonBaseAdapter<UserInfoBean> {

	private static final String TAG = GroupMemberListAdapter.class.getName();
	private static final boolean D = true;
	/**
	 * Read in getView on each bind; changing it has no effect until rows are re-bound.
	 */
	private boolean isCheckBox;
	
	
	public boolean isCheckBox() {
		return isCheckBox;
	}

	public void setCheckBox(boolean isCheckBox) {
		this.isCheckBox = isCheckBox;
	}

	public GroupMemberListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		DisplayItemViewBean itemBeanView;
		if (view == null) {
			itemBeanView = new DisplayItemViewBean();
			view = LayoutInflater.from(context).inflate(R.layout.relationship_group_list_item, null);
			itemBeanView.headIv = (ImageView) view.findViewById(R.id.iv_group_list_image);
			itemBeanView.isApplyFriendIv = (ImageView) view.findViewById(R.id.iv_group_manager);
			itemBeanView.titleTv = (TextView) view.findViewById(R.id.tv_group_list_name);
			itemBeanView.checkedImage = (ThemeImageView) view.findViewById(R.id.group_list_checked_image);
			itemBeanView.contentTv = (TextView) view.findViewById(R.id.tv_group_list_signature);
			view.setTag(itemBeanView);
		} else {
			itemBeanView = (DisplayItemViewBean) view.getTag();
		}
		final UserInfoBean userInfoBean = getItem(postion);
		// Icon choice follows the bean flag, so a recycled row shows the state of the member it
		// now holds.
		if (userInfoBean.isChecked()) {
			itemBeanView.checkedImage.setThemeImageSource(R.drawable.select_head_portrait);
		}else {
			itemBeanView.checkedImage.setNormalImageSource(R.drawable.select_headline_unchecked);
		}
		
		if (isCheckBox()) {
			itemBeanView.checkedImage.setVisibility(View.VISIBLE);
		}else {
			itemBeanView.checkedImage.setVisibility(View.GONE);
		}
		
		// The service returns a bitmap for immediate display and is also given the ImageView.
		itemBeanView.headIv.setImageBitmap(UserHeadImageService.getInstance().getUserHeadImage(context, userInfoBean.getUserId(),itemBeanView.headIv));
		
		itemBeanView.contentTv.setText(context.getResources().getString(R.string.signature)+":"+userInfoBean.getSignature());
		
		initName(itemBeanView.titleTv, userInfoBean);
		initManager(itemBeanView.isApplyFriendIv, userInfoBean);
		
		final DisplayItemViewBean bean = itemBeanView;
		// A fresh listener is attached on every bind and captures the current bean, so a recycled
		// row toggles the member it now shows.
		bean.checkedImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Flips the bean flag and swaps the icon in place; the themed source marks checked
				// and the normal source marks unchecked, the same as in the bind code.
				if (!userInfoBean.isChecked()) {
					bean.checkedImage.setThemeImageSource(R.drawable.select_head_portrait);
					userInfoBean.setChecked(true);
				}else {
					bean.checkedImage.setNormalImageSource(R.drawable.select_headline_unchecked);
					userInfoBean.setChecked(false);
				}
			}
		});
		
		return view;

	}
	
	/**
	 * Shows the nickname unless it is null or empty, and otherwise falls back to the user name.
	 */
	private void initName(TextView textView,UserInfoBean userInfo){
		if (userInfo.getNickName() != null && !"".equals(userInfo.getNickName())) {
			textView.setText(userInfo.getNickName());
		}else {
			textView.setText(userInfo.getUserName());
		}
	}
	
	// 角色"2"为群创建者，"1"为管理员
	private void initManager(ImageView imageView,UserInfoBean userInfo){
		// Any other role, or none, hides the badge, so a recycled row never keeps a previous
		// member's badge.
		if (userInfo.getRole() != null) {
			if("2".equals(userInfo.getRole())){
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.relationship_group_creater);
			}else if("1".equals(userInfo.getRole())){
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.relationship_group_manager);
			}else {
				imageView.setVisibility(View.GONE);
			}
		}else {
			imageView.setVisibility(View.GONE);
		}
	}

}
