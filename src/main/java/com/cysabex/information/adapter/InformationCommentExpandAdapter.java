/*
 * Drives an expandable list in which each group is a comment and its children are that comment's
 * replies, both read straight from the shared list passed to the constructor. Every change made
 * through the add and delete methods edits that list in place and then calls showChildView, which
 * refreshes and re-expands every group so replies always stay visible. Reply rows are built as
 * HTML with custom tags that UserNameTagHandler turns into clickable names and content. Praise
 * taps and taps on the comment body go to the InformationCommentInterface callback, while taps on
 * the avatar or name open that user's screens directly.
 */
package com.cysabex.information.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.extend.UserNameTagHandler;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.view.CommonMyExpandableListView;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.information.activity.InformationCommentInterface;
import com.cysabex.information.bean.InformationCommentBean;
import com.cysabex.information.bean.InformationReplyBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

import java.util.List;

/**
 * 咨询评论列表 适配器
 */
public class InformationCommentExpandAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	LayoutInflater inflater;
	/**
	 * The same list object the caller passed in; it is edited in place, and getList hands it back.
	 */
	private List<InformationCommentBean> list;
	/**
	 * Needed so showChildView can expand each group after the data changes.
	 */
	private CommonMyExpandableListView comment_listView;
	private Context context;
	private InformationCommentInterface callBack;
	/**
	 * Scratch holders reused within one getGroupView or getChildView call; they carry no state
	 * between rows.
	 */
	private GroupViewHolder groupViewHolder = null;
	private ChildViewHolder childViewHolder;
	/**
	 * Scratch references to the comment and reply being bound in the current call.
	 */
	private InformationCommentBean informationCommentListBean;
	private InformationReplyBean informationReplyListBean;
	private UserNameTagHandler.ContentClickListener contentClickCallBack;
	
	public InformationCommentExpandAdapter(Context context,
			List<InformationCommentBean> list, InformationCommentInterface callBack,CommonMyExpandableListView myelist,UserNameTagHandler.ContentClickListener contentClickCallBack) {
		super();
		this.context = context;
		this.list = list;
		this.callBack = callBack;
		this.comment_listView = myelist;
		inflater = LayoutInflater.from(context);

		this.contentClickCallBack = contentClickCallBack;
	}

	@Override
	public InformationReplyBean getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getReplyCommentList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group's reply list must not be null here, or size() throws.
		return list.get(groupPosition).getReplyCommentList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 增加新回复时刷新数据
	 * @param informationCommentBean
	 * @param replyContent
	 * @param replyId
	 * 
	 */
	public void addChildItem(InformationCommentBean informationCommentBean,String replyContent,String replyId){
		// The new reply is added to the comment's own reply list, so the change is kept in the
		// shared data, not only on screen.
		List<InformationReplyBean> informationReplylist = informationCommentBean.getReplyCommentList();
		InformationReplyBean ReplyBean = new InformationReplyBean();
		// The reply's author is the logged-in user, and its target is the author of the comment
		// being answered.
		ReplyBean.setTargetCommentId(informationCommentBean.getUserVO().getUserId());
		UserInfoBean userVo = new UserInfoBean();
		userVo.setUserId(CysaBexApp.getLoginUserId());
		userVo.setUserName(CysaBexApp.getBaseInfo().getUsrNote());
		ReplyBean.setUserVo(userVo);
		ReplyBean.setTargetUserVO(informationCommentBean.getUserVO());
		ReplyBean.setContent(replyContent);
		ReplyBean.setReplyId(replyId);
		ReplyBean.setTargetCommentId(replyId);
		informationReplylist.add(ReplyBean);
		showChildView();
	}

	/**
	 * 增加新回复时刷新数据
	 * @param position
	 * @param replyId
	 */
	public void addChildItem(int position,InformationReplyBean informationReplyBean,String replyContent,String replyId){
		// Variant for answering a reply: the group is found by position, and the target user is
		// that reply's author, not the comment's.
		List<InformationReplyBean> informationReplylists = list.get(position).getReplyCommentList();
		InformationReplyBean ReplyBean = new InformationReplyBean();
		UserInfoBean userVo = new UserInfoBean();
		userVo.setUserId(CysaBexApp.getLoginUserId());
		userVo.setUserName(CysaBexApp.getBaseInfo().getUsrNote());
		ReplyBean.setUserVo(userVo);
		ReplyBean.setTargetUserVO(informationReplyBean.getUserVo());
		ReplyBean.setContent(replyContent);
		ReplyBean.setReplyId(replyId);
		ReplyBean.setTargetCommentId(replyId);
		informationReplylists.add(ReplyBean);
		showChildView();
	}

	/**
	 * 重新渲染子View
	 */
	public void showChildView(){
		// Notifies first so the list sees the new group count, then expands every group so replies
		// stay visible after an add or delete.
		this.notifyDataSetChanged();
		for(int i = 0;i<getGroupCount();i++){
			comment_listView.expandGroup(i);
		}
	}
	/**
	 * 删除评论
	 * @param commentVo
	 */
	public void deleteGroupItem(InformationCommentBean commentVo) {
		// Removal uses equals, so a bean that is not in the list leaves it unchanged, yet the list
		// is still refreshed.
		list.remove(commentVo);
		showChildView();
	}

	public List<InformationCommentBean> getList() {
		return list;
	}

	/**
	 * 删除回复
	 */
	public void deleteChildItem(int groupPosition,InformationReplyBean replyCommentVo) {
		
		// Removes the reply from the group at groupPosition; the position must be valid or get
		// throws.
		list.get(groupPosition).getReplyCommentList().remove(replyCommentVo);
		showChildView();
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View childView, ViewGroup parent) {
		if (childView == null) {
			childView = inflater.inflate(R.layout.reply_child_view, null);

			childViewHolder = new ChildViewHolder();

			childViewHolder.linearLayout = (LinearLayout) childView.findViewById(R.id.chile_linearLayout);
			childViewHolder.replay_content_tv = (TextView) childView.findViewById(R.id.replay_content_tv);
			
			childViewHolder.divider_background_view = childView.findViewById(R.id.divider_background_view);
			
			childView.setTag(childViewHolder);

		} else {
			childViewHolder = (ChildViewHolder) childView.getTag();
		}
		informationReplyListBean = getChild(groupPosition, childPosition);
		// 回复人与被回复人名字
		String left_name = TextUtils.htmlEncode(String.valueOf(informationReplyListBean.getUserVo().getUserName()));
		String right_name = TextUtils.htmlEncode(String.valueOf(informationReplyListBean.getTargetUserVO().getUserName()));
		String reply_content = TextUtils.htmlEncode(String.valueOf(informationReplyListBean.getContent()));
		
		// The handler gets both user ids and the row position so clicks on its spans can report
		// who and which reply was tapped.
		UserNameTagHandler userHandler = new UserNameTagHandler(context, 
				informationReplyListBean.getUserVo().getUserId(), informationReplyListBean.getUserVo().getUserName(), 
				informationReplyListBean.getTargetUserVO().getUserId(),
				groupPosition, childPosition);
		
	    userHandler.setContentClickCallBack(contentClickCallBack);
	
		// replyText closes the reply-user tag and opens the comment-user tag, so the result reads
		// "<reply>A</reply> replies <comment>B</comment> : <content>text</content>", using the
		// real tag names.
		String replyText = "> "+context.getResources().getString(R.string.reply_text) + " <";
		Spanned replyUserContent = Html.fromHtml("<" + UserNameTagHandler.tag_Reply_UserName + ">"
				+ left_name+ "</"+UserNameTagHandler.tag_Reply_UserName  + replyText
				+ UserNameTagHandler.tag_Comment_UserName + ">" + right_name
				+ "</" + UserNameTagHandler.tag_Comment_UserName + "> : "+"<"
				+ UserNameTagHandler.tag_Content+">"+ reply_content+"</"+UserNameTagHandler.tag_Content+">"
				,null, userHandler);
		
		childViewHolder.replay_content_tv.setText(replyUserContent);
		childViewHolder.replay_content_tv.setClickable(true);
		// LinkMovementMethod is needed for the clickable spans from the tag handler to receive
		// touches.
		childViewHolder.replay_content_tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The divider shows only under a group's last reply; e.g. with three replies only child 2
		// shows it, closing off the comment block.
		if(list.get(groupPosition).getReplyCommentList() != null && (childPosition + 1) == list.get(groupPosition).getReplyCommentList().size()) {
			childViewHolder.divider_background_view.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.divider_background_view.setVisibility(View.GONE);
		}
		return childView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View groupView, ViewGroup parent) {
		if (groupView == null) {

			groupView = inflater.inflate(R.layout.comment_group_view, null);

			groupViewHolder = new GroupViewHolder();

			groupViewHolder.comment_group_view = (LinearLayout) groupView.findViewById(R.id.comment_group_view);

			groupViewHolder.comment_group_head_iv = (ImageView) groupView.findViewById(R.id.comment_group_head_iv);
			// Sets a default head image when the view is first inflated, before any user's avatar
			// is known.
			groupViewHolder.comment_group_head_iv.setImageResource(ResourceUtils.getDrawableResourceByName("default_head"));

			groupViewHolder.comment_name_tv = (TextView) groupView.findViewById(R.id.comment_name_tv);
			groupViewHolder.comment_time_tv = (TextView) groupView.findViewById(R.id.comment_time_tv);
			groupViewHolder.comment_dianzan_tv = (TextView) groupView.findViewById(R.id.comment_dianzan_tv);
			groupViewHolder.comment_dianzan_layout = (RelativeLayout) groupView.findViewById(R.id.comment_dianzan_layout);
			groupViewHolder.comment_dianzan_imageview = (ThemeImageView) groupView.findViewById(R.id.comment_dianzan_imageview);

			groupViewHolder.comment_reply_content_tv=(TextView) groupView.findViewById(R.id.comment_reply_content_tv);

			groupViewHolder.comment_divider_bg_view = groupView.findViewById(R.id.comment_divider_bg_view);
			
			groupView.setTag(groupViewHolder);

		} else {
			groupViewHolder = (GroupViewHolder) groupView.getTag();
		}

		// Guards against binding when the list is empty; in that case the view is returned without
		// data.
		if(list.size()>0){

			groupView.setClickable(true);

			informationCommentListBean = list.get(groupPosition);

			groupViewHolder.comment_name_tv.setText(informationCommentListBean.getUserVO().getUserName());//评论人名字
			
			groupViewHolder.comment_dianzan_tv.setText(informationCommentListBean.getPraiseNum());//点赞个数
			
			// "0" means the current user has not praised this comment and shows the unselected
			// icon; any other value shows the praised icon.
			if("0".equals(informationCommentListBean.getIsClickPraise())){
				groupViewHolder.comment_dianzan_imageview.setThemeImageSource(R.drawable.comment_unselect_praise_ico);
			}else{
				groupViewHolder.comment_dianzan_imageview.setThemeImageSource(R.drawable.comment_praise_ico);
			}

			// getCommentTime must be a numeric string; Long.valueOf throws NumberFormatException
			// on anything else.
			groupViewHolder.comment_time_tv.setText(TimeUtils.ComplaintChangeTimeMm(Long.valueOf(informationCommentListBean.getCommentTime())));//评论时间
			
			groupViewHolder.comment_reply_content_tv.setText(informationCommentListBean.getContent());
			
			// A comment with no replies draws its own divider; otherwise the last reply row draws
			// it, so each block ends with exactly one divider.
			if(informationCommentListBean.getReplyCommentList() == null || informationCommentListBean.getReplyCommentList().size() == 0){
				groupViewHolder.comment_divider_bg_view.setVisibility(View.VISIBLE);
				}else{
				groupViewHolder.comment_divider_bg_view.setVisibility(View.GONE);
			}
			//评论人头像
			final String head_iv = informationCommentListBean.getUserVO().getUserId();
			final String username = informationCommentListBean.getUserVO().getUserName();
			
			//显示头像
			groupViewHolder.comment_group_head_iv.setTag(head_iv);
			groupViewHolder.comment_group_head_iv.setImageResource(R.drawable.default_head);
			UserHeadImageService.getInstance().getUserheadPortrait(context, head_iv, groupViewHolder.comment_group_head_iv, groupPosition);

			// Both views share this adapter as listener, and the Integer position tags let the
			// callback tell which comment was tapped.
			groupViewHolder.comment_group_view.setOnClickListener(this);
			groupViewHolder.comment_dianzan_layout.setOnClickListener(this);

			groupViewHolder.comment_dianzan_layout.setTag(groupPosition);
			groupViewHolder.comment_group_view.setTag(groupPosition);
			
			// head_iv and username are final so these per-bind listeners capture this row's user.
			groupViewHolder.comment_group_head_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ChatDialogueUtil.intoUserDetails(context, head_iv);
				}
			});
			
			groupViewHolder.comment_name_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("userId", head_iv);
					bundle.putString("userName", username);
					ActivityUtils.startActivity(context, DynamicActivity.class, bundle);
				}
			});

		}

		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View v) {
		callBack.onClickDianZan(v);
	}


	static class GroupViewHolder {

		LinearLayout comment_group_view;

		ImageView comment_group_head_iv;

		TextView comment_name_tv;
		TextView comment_time_tv;
		
		TextView comment_dianzan_tv;
		RelativeLayout comment_dianzan_layout;
		ThemeImageView comment_dianzan_imageview;

		TextView comment_reply_content_tv;

		
		View comment_divider_bg_view;
	}

	static class ChildViewHolder {
		LinearLayout linearLayout;
		TextView replay_content_tv;
		View divider_background_view;
	}
}
