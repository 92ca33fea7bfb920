/*
 * Shows audit entries (friend, team and group applications and group invitations), each an
 * ApplyFriendAddGroupBean. getView first picks the head image by verify type: "4" uses the group
 * image and the inviter's name, and every other type uses the applicant's user head. It then sets
 * the state icon from the status and shows the remark only when it is non-empty. For verify types
 * "1" to "3" it finally sets the applicant's name and the matching description. setList replaces
 * the rows without refreshing the list.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.relationship.bean.ApplyFriendAddGroupBean;
import com.cysabex.standard.R;

import java.util.List;

public class AuditInfoAdapter extends BaseAdapter {

	private Context context;
	private List<ApplyFriendAddGroupBean> list;
	private LayoutInflater inflater;
	
	public AuditInfoAdapter(Context context,List<ApplyFriendAddGroupBean> list) {
		this.context=context;
		this.list=list;
		this.inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ApplyFriendAddGroupBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<ApplyFriendAddGroupBean> list) {
		this.list=list;
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;
		final ApplyFriendAddGroupBean bean;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.audit_info_adapter_item, null);
			viewHolder.audit_info_head_image=(ImageView) convertView.findViewById(R.id.audit_info_head_image);
			viewHolder.audit_info_state_image=(ImageView) convertView.findViewById(R.id.audit_info_state_image);
			viewHolder.audit_info_user_name=(TextView) convertView.findViewById(R.id.audit_info_user_name);
			viewHolder.audit_info_description=(TextView) convertView.findViewById(R.id.audit_info_description);
			viewHolder.audit_info_remark=(TextView) convertView.findViewById(R.id.audit_info_remark);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		bean=getItem(position);
		// Cleared so that a recycled row that showed an applicant keeps no stale user id while
		// showing a group image.
		viewHolder.audit_info_head_image.setTag("");
		if ("4".equals(bean.getVerifyType())) {
			// 邀请群加入
			if(bean.getGroupHeadImageUrl()!=null){
				RequestUtils.addLoadImage(bean.getGroupHeadImageUrl(), viewHolder.audit_info_head_image);
			}else{
				viewHolder.audit_info_head_image.setImageResource(R.drawable.default_group_head);
			}
			viewHolder.audit_info_user_name.setText(bean.getInviteUsername());
			viewHolder.audit_info_description.setText(context.getResources().getString(R.string.audit_info_invite_you_to_join_the_group)+bean.getGroupName());
		} else {
			// 申请好友、申请群组
			viewHolder.audit_info_head_image.setTag(bean.getApplyUserId());
			viewHolder.audit_info_head_image.setImageResource(R.drawable.default_head);
			UserHeadImageService.getInstance().getUserheadPortrait(context, bean.getApplyUserId(),
					viewHolder.audit_info_head_image, position);
		}
		// Status "0" selects the waiting icon, "1" the passed icon and "2" the refused icon.
		if ("0".equals(bean.getStatus())) {
			// 待审核
			viewHolder.audit_info_state_image.setImageResource(R.drawable.relationship_wait_apply);
		} else if ("1".equals(bean.getStatus())) {
			// 通过
			viewHolder.audit_info_state_image.setImageResource(R.drawable.relationship_pass_apply_friend);
		} else if ("2".equals(bean.getStatus())) {
			// 拒绝
			viewHolder.audit_info_state_image.setImageResource(R.drawable.relationship_refuse_apply_friend);
		}
		// The remark's visibility is decided only here. For example, a remark of "" hides the
		// view, and the remark texts set again in the type branches below leave it hidden.
		if(bean.getRemark()==null||"".equals(bean.getRemark())){
			viewHolder.audit_info_remark.setVisibility(View.GONE);
		}else{
			viewHolder.audit_info_remark.setVisibility(View.VISIBLE);
			viewHolder.audit_info_remark.setText(context.getResources().getString(R.string.audit_info_remark)+": "+bean.getRemark());
		}
		// Types "1" to "3" set the name and description here, after the remark step. Type "4"
		// matches none of these branches and keeps the inviter name and invitation text set above.
		if ("1".equals(bean.getVerifyType())) {
			// 好友验证
			viewHolder.audit_info_user_name.setText(bean.getApplyUsername());
			viewHolder.audit_info_description.setText(context.getResources().getString(R.string.audit_info_add_friends));
			viewHolder.audit_info_remark.setText(context.getResources().getString(R.string.audit_info_remark)+": "+bean.getRemark());
		} else if ("2".equals(bean.getVerifyType())) {
			// 团队验证
			viewHolder.audit_info_user_name.setText(bean.getApplyUsername());
			viewHolder.audit_info_description.setText(context.getResources().getString(R.string.aidit_info_add_team));
			viewHolder.audit_info_remark.setText(context.getResources().getString(R.string.audit_info_remark)+": "+bean.getRemark());
		} else if ("3".equals(bean.getVerifyType())) {
			// 群验证
			viewHolder.audit_info_user_name.setText(bean.getApplyUsername());
			viewHolder.audit_info_description.setText(context.getResources().getString(R.string.audit_info_apply_to_the_group)+bean.getGroupName());
			viewHolder.audit_info_remark.setText(context.getResources().getString(R.string.audit_info_remark)+": "+bean.getRemark());
		}
		return convertView;
	}
	
	private class ViewHolder{
		ImageView audit_info_head_image;
		ImageView audit_info_state_image;
		TextView audit_info_user_name;
		TextView audit_info_description;
		TextView audit_info_remark;
	}

}
