/*
 * Binds ChatListBean items into conversation-list rows, reusing inflated rows through a holder
 * stored as the row's tag. Single chats ("1") load the user's portrait with a normal-weight title.
 * Group chats ("2") load the group head image with a default fallback and a bold title. A badge on
 * the portrait frame shows the unread count.
 */
package com.cysabex.chatdialogue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.chatdialogue.bean.ChatListBean;
import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.relationship.view.BadgeView;
import com.cysabex.standard.R;

/**
 * @ClassName: ChatListAdapter.java
 */
public class ChatListAdapter  extends CommonBaseAdapter<ChatListBean> {

	public ChatListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup viewGroup) {
		ViewHodler viewHodler = null;
		// A null convertView means a fresh row: inflate it, find the children once and cache them
		// in a holder; recycled rows read the holder back from the tag.
		if(convertView == null){
			viewHodler = new ViewHodler();
			convertView =	inflater.inflate(R.layout.relationship_fragment_list_dialogue_item, null);
			viewHodler.messageTitleTv = (TextView) convertView.findViewById(R.id.tv_message_username);
			viewHodler.portraiIv = (ImageView) convertView.findViewById(R.id.iv_message_userportrai);
			viewHodler.portraiFl = (FrameLayout)convertView.findViewById(R.id.fl_message_userportrai_layout);
			viewHodler.messageTimeTv =(TextView)convertView.findViewById(R.id.tv_message_time);
			viewHodler.messageContentTv =(TextView)convertView.findViewById(R.id.tv_message_content);
			// The badge is attached to the portrait frame only when the row is first inflated,
			// then reused.
			viewHodler.messageNumBv =BadgeView.getDefaultBadgeView(context, viewHodler.portraiFl);
			convertView.setTag(viewHodler);
		}else{
			viewHodler =(ViewHodler) convertView.getTag();
		}
		ChatListBean chatListBean = getItem(postion);
		// Reset on every bind because recycled rows still carry the previous item's user id.
		viewHodler.portraiIv.setTag(chatListBean.getUserId());
		// Chat types other than "1" and "2" leave the portrait and bold state from the recycled
		// row unchanged.
		if("1".equals(chatListBean.getChatType())){
			//普通聊天 单用户
			UserHeadImageService.getInstance().getUserheadPortrait(context, chatListBean.getUserId(), viewHodler.portraiIv,postion);
			// Bold is set explicitly in both branches because a recycled row may come from the
			// other chat type.
			viewHodler.messageTitleTv.getPaint().setFakeBoldText(false);
		}else if("2".equals(chatListBean.getChatType())){
			//群聊 
			RequestUtils.addLoadImage(chatListBean.getGroupHeadUrl(), viewHodler.portraiIv, R.drawable.default_group_head, R.drawable.default_group_head);
			viewHodler.messageTitleTv.getPaint().setFakeBoldText(true);
		}
		viewHodler.messageContentTv.setText(chatListBean.getContent());
		viewHodler.messageTitleTv.setText(chatListBean.getUserName());
		//时间转换
		viewHodler.messageTimeTv.setText(TimeUtils.formateDateSimple(context,chatListBean.getDate(),false));
		//未读信息
		viewHodler.messageNumBv.setDefaultShow(chatListBean.getNoReadMessageCount());
		return convertView;
	}
	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls.
	 */
	class ViewHodler {
		TextView messageTitleTv;
		ImageView portraiIv;
		FrameLayout portraiFl;
		TextView messageContentTv;
		TextView messageTimeTv;
		BadgeView messageNumBv;
	}
	
}
