/*
 * Shows one group's comments, and the replies under them, as rows of a list, and handles taps on
 * those rows. A row with an empty reply target name is drawn as a comment with avatar, name and
 * time; any other row is drawn as a single coloured "user replies to user: text" line. getView
 * records each row's position and per-kind ordinal in two maps, which are later handed to the
 * group-level listeners. Tapping a row whose user name differs from the current user's note walks
 * up to its parent comment and reports a reply request; tapping a matching row offers deletion
 * instead. The delete request goes through a business object, its result comes back through the
 * handler, and only a 200 status removes the row and notifies DelCommentReplyPosition.
 */
package com.cysabex.headline.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ImageLoader;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.headline.activity.HeadLineReplyData;
import com.cysabex.headline.bean.CommentShowBean;
import com.cysabex.headline.bo.HeadLineCommentBO;
import com.cysabex.headline.bo.HeadLineReplyBo;
import com.cysabex.standard.R;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Acts as its own service listener and click listener, so both business objects' callbacks and
 * taps on the three tagged views all land in methods of this class.
 */
public class DetailsReplyShowAdapter extends CommonBaseAdapter<CommentShowBean> implements
												BaseService.ServiceListener, View.OnClickListener{
	
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Status code from the last delete callback; delCommentSuccess and delReplySuccess treat 200
	 * as success.
	 */
	private Integer resultData;
	private HeadLineCommentBO headLineCommentBO = null;
	private HeadLineReplyBo headLineReplyBo = null;

	/**
	 * Group index set by setGroupPosition and passed unchanged to both listeners.
	 */
	private int myGroupPosition;
	/**
	 * Row of the last tap; the dialog callbacks copy it into delCommentPosition or
	 * delReplyPosition.
	 */
	private int myPosition;
	/**
	 * Bean of the last bound or tapped row; both getView and onClick overwrite it.
	 */
	private CommentShowBean myCommentShowBean;
	//记录每一个评论在列表中的位置和评论序号
	private  LinkedHashMap<Integer,Integer> delCommentMap = new LinkedHashMap<Integer,Integer>();
	//记录每一个回复在列表中的位置和回复序号
	private LinkedHashMap<Integer,Integer> delReplyMap = new LinkedHashMap<Integer,Integer>();
	/**
	 * Both business objects receive this adapter as their listener, so delete results come back
	 * through onRequestServiceSuccess.
	 */
	public DetailsReplyShowAdapter(Context mcontext) {
		super(mcontext);
		this.context=mcontext;
		imageLoader=new ImageLoader(context, FileOssManager.OSSBucketType.HeadlineBucket);
		headLineCommentBO = new HeadLineCommentBO(context, this);
		headLineReplyBo = new HeadLineReplyBo(context,this);
	}

	
	/**
	 * Must be set before a delete succeeds, because delCommentSuccess and delReplySuccess call it
	 * without a null check.
	 */
	private DelCommentReplyPosition delCommentReplyPosition;
	
	public void setCommentReplyPosition(DelCommentReplyPosition delCommentReplyPosition){
		this.delCommentReplyPosition = delCommentReplyPosition;
	}
	
	public interface DelCommentReplyPosition{
		/**
		 * 
		 * @param flag 1为删除评论 2为删除回复
		 * @param delCommentPosition 删除评论/回复的位置
		 * @param commentMap 当前组里面评论的位置和序号
		 * @param delReplyMap 当前组里面回复的位置和序号
		 * @param groupPosition 删除评论时为组的位置, 删除回复时为所属评论的位置
		 * @param commentReplyNumber 删除回复时从所属评论到该回复的条数
		 */
		void setCommentReplyPosition(int flag,int delCommentPosition,LinkedHashMap<Integer, Integer> commentMap,
				LinkedHashMap<Integer, Integer> delReplyMap,int groupPosition,int commentReplyNumber);
	}
	
	/**
	 * groupPosition 当前组
	 */
	public void setGroupPosition(int groupPosition){
		this.myGroupPosition = groupPosition;
	}
	
	public int getGroupPosition(){
		return myGroupPosition;
	}
	
	/**
	 * Must be set before a row by another user is tapped, because onClick calls it directly.
	 */
	private SetOnItemClickListener setOnItemClickListener;
	public void setOnItemClickListener(SetOnItemClickListener mySetOnItemClickListener){
		this.setOnItemClickListener = mySetOnItemClickListener;
	}
	
	/**
	 * groupPostion表示当前组的位置
	 */
	public interface SetOnItemClickListener{
		void onItemReplyCommentClick(int groupPostion,int itemPosition,CommentShowBean commentShowBean,View view,LinkedHashMap<Integer,Integer> commentMap);
	}
	
	
	/**
	 * Binds a new or recycled row; click listeners and position tags are reset on every call
	 * because a recycled view may have shown a different row.
	 */
	public View getView(int postion, View view, ViewGroup viewGroup){
		ViewHolder viewHolder;
		if(view == null){
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.details_user_discuss_reply, null);
			viewHolder.commentContent = (TextView)view.findViewById(R.id.details_tv_discuss_comment_content);
			viewHolder.details_iv_avater = (ImageView)view.findViewById(R.id.details_iv_avater);
			viewHolder.details_tv_name = (TextView)view.findViewById(R.id.details_tv_name);
			viewHolder.details_tv_releace_time = (TextView)view.findViewById(R.id.details_tv_releace_time);
			viewHolder.v_line_praise = view.findViewById(R.id.v_line_praise);
			viewHolder.rl_reply_layout = (RelativeLayout)view.findViewById(R.id.rl_reply_layout);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		myCommentShowBean = getItem(postion);
		// Each row's ordinal is the number of earlier rows of its kind, whatever order getView is
		// called in. Map entries past the end of the data are dropped.
		trimPositionMaps();
		// Comment row: the header views are shown, and the separator line is hidden only on the
		// first row.
		if(isDelComment(myCommentShowBean)){
			viewHolder.details_iv_avater.setVisibility(View.VISIBLE);
			viewHolder.details_tv_name.setVisibility(View.VISIBLE);
			viewHolder.details_tv_releace_time.setVisibility(View.VISIBLE);
			if(postion == 0){
				viewHolder.v_line_praise.setVisibility(View.GONE);
			}else{
				viewHolder.v_line_praise.setVisibility(View.VISIBLE);
			}
			Bitmap userPortrait = UserHeadImageService.getInstance().getUserHeadImage(context,myCommentShowBean.getReplyUserId(),viewHolder.details_iv_avater);
			viewHolder.details_iv_avater.setImageBitmap(userPortrait);
			viewHolder.details_tv_name.setText(myCommentShowBean.getReplyUserName());
			viewHolder.details_tv_releace_time.setText(TimeUtils.formateDate(context, myCommentShowBean.getReplyTime()));
			//删除评论记录
			delCommentMap.put(postion, HeadLineReplyData.kindOrdinal(getAllItems(), postion));
			// Each position is kept in only one map, so a position that changes kind leaves no
			// stale entry in the other map.
			delReplyMap.remove(postion);
			
			viewHolder.commentContent.setText(myCommentShowBean.getReplyContent());
		}else{
			int textColor = context.getResources().getColor(R.color.headline_common_font_theme_color);
			//删除回复记录
			delReplyMap.put(postion, HeadLineReplyData.kindOrdinal(getAllItems(), postion));
			delCommentMap.remove(postion);
			viewHolder.details_iv_avater.setVisibility(View.GONE);
			viewHolder.details_tv_name.setVisibility(View.GONE);
			viewHolder.details_tv_releace_time.setVisibility(View.GONE);
			viewHolder.v_line_praise.setVisibility(View.GONE);
			// Both names are wrapped in font tags with the theme colour value; the line reads
			// replier, the reply_text string, target, a colon, then the content.
			viewHolder.commentContent.setText(Html.fromHtml("<font color=\""+textColor+"\">" + myCommentShowBean.getReplyUserName() + "</font>" +
					context.getResources().getString(R.string.reply_text)+"<font color=\""+textColor+"\">"+myCommentShowBean.getReplyTargerUserName()+"</font>"+":" + myCommentShowBean.getReplyContent()));
		}
		
		// The position tag lets onClick find the row behind any of these three views.
		viewHolder.rl_reply_layout.setOnClickListener(this);
		viewHolder.details_iv_avater.setOnClickListener(this);
		viewHolder.details_tv_name.setOnClickListener(this);
		viewHolder.details_tv_name.setTag(postion);
		viewHolder.details_iv_avater.setTag(postion);
		viewHolder.rl_reply_layout.setTag(postion);
		return view;
	}
	
	/**
	 * Drops keys at or past getCount(); for example, with 4 rows, keys 4 and 5 are removed, so
	 * positions of removed rows are not passed on.
	 */
	private void trimPositionMaps(){
		int count = getCount();
		Iterator<Integer> commentIt = delCommentMap.keySet().iterator();
		while(commentIt.hasNext()){
			if(commentIt.next() >= count){
				commentIt.remove();
			}
		}
		Iterator<Integer> replyIt = delReplyMap.keySet().iterator();
		while(replyIt.hasNext()){
			if(replyIt.next() >= count){
				replyIt.remove();
			}
		}
	}
	
	/**
	 * A row counts as a comment exactly when its reply target name is empty; every other row is a
	 * reply.
	 */
	private boolean isDelComment(CommentShowBean commentShowBean){
		if(StringUtils.isEmpty(commentShowBean.getReplyTargerUserName())){
			return true;
		}else{
			return false;
		}
	}
	
	class ViewHolder{
		TextView commentContent;
		ImageView details_iv_avater;
		TextView details_tv_name;
		TextView details_tv_releace_time;
		View v_line_praise;
		RelativeLayout rl_reply_layout;
	}
	
	@Override
	public void onRequestServiceSuccess(Object obj) {
		
	}
	
	/**
	 * Tag 5 is the comment deletion result and tag 6 the reply deletion result; each is posted to
	 * handler so the follow-up runs on the handler's thread. Other tags are ignored.
	 */
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		if (requestTag == 5){
			Message message = handler.obtainMessage();
			message.what = 5;
			message.obj = obj;
			message.sendToTarget();
		}else if( requestTag == 6){
			Message message = handler.obtainMessage();
			message.what = 6;
			message.obj = obj;
			message.sendToTarget();
		}
	}
	
	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception shows the empty-data message; any other exception shows the
		// parsing-error message.
		if (e == null) {
			CommonUtils.showToast(context,
					context.getResources().getString(R.string.data_by_null));
		} else {
			CommonUtils
					.showToast(
							context,
							context.getResources().getString(
									R.string.analysis_exception));
		}

	}
	
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the adapter; msg.obj must be an Integer status.
	 */
	Handler handler = new Handler() {

		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case 5:
				resultData = (Integer) msg.obj;
				delCommentSuccess();
				break;
				
			case 6:
				resultData = (Integer) msg.obj;
				delReplySuccess();
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		
		int position;
		// The tag holds the row position set in getView.
		position = (Integer)(v.getTag());
		myPosition = position;
		myCommentShowBean = getItem(position);
		if(v.getId() == R.id.details_tv_name){
			//传递当前用户id 跳转到动态界面
			Bundle bundle = new Bundle();
			bundle.putString("userId",myCommentShowBean.getReplyUserId());
			bundle.putString("userName",myCommentShowBean.getReplyUserName());
			ActivityUtils.startActivity(context, DynamicActivity.class, bundle);
		}
		if(v.getId() == R.id.details_iv_avater){
			//跳转到好友详情
		  	ChatDialogueUtil.intoUserDetails(context, myCommentShowBean.getReplyUserId());
		}
		
		if(v.getId() == R.id.rl_reply_layout){
			// A row whose user name differs from the current user's note opens a reply; a matching
			// row offers deletion instead.
			if(!(myCommentShowBean.getReplyUserName().equals(CysaBexApp.getBaseInfo().getUsrNote()))){
				/**向上查找最近的一级评论作为回复的父级评论*/
				int location = 0;
				CommentShowBean commentShowBean = myCommentShowBean;
				int tempPostion = myPosition;
				// Walks up to the nearest comment: with rows comment, reply, reply, tapping row 2
				// gives location 0. If no comment is found, the loop stops at -1 and location
				// stays 0.
				while(tempPostion != -1){
					CommentShowBean tempCommentShowBean = getItem(tempPostion);
					if(StringUtils.isEmpty(tempCommentShowBean.getReplyTargerUserName())){
						location = tempPostion;
						break;
					}else{
						tempPostion--;
					}
				}
				setOnItemClickListener.onItemReplyCommentClick(myGroupPosition,location,myCommentShowBean,v,delCommentMap);
				return;
			}
			else {
				//进行删除评论和删除回复的操作
				if(isDelComment(myCommentShowBean)){
					delComment = context.getResources().getStringArray(R.array.delete_comment_items);
					DialogUtils.showListDialog(context, null, delComment, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the first dialog item deletes; the row is kept so that
							// delCommentSuccess knows which one to remove.
							if(which == 0){
								delCommentPosition = myPosition;
								headLineCommentBO.delHeadLineComment(myCommentShowBean.getCurrentCommentId());
							}
						}
					});
				}else{
					delReply = context.getResources().getStringArray(R.array.delete_reply_items);
					DialogUtils.showListDialog(context, null, delReply, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								delReplyPosition = myPosition;
								headLineReplyBo.delHeadLineReply(myCommentShowBean.getCurrentReplyId());
							}
						}
					});
				}
			}
			
		}
	}
	
	private String[] delComment;
	private String[] delReply;
	private int delCommentPosition;
	private int delReplyPosition;
	
	/**
	 * 删除评论成功后的操作
	 */
	protected void delCommentSuccess(){
		if(resultData == 200){
			// delCommentPosition is the row whose deletion was confirmed in the dialog.
			int delPosition = delCommentPosition;
			// The listener is told before removeItem, so delPosition and delCommentMap still
			// describe the list as it was before the deletion.
			delCommentReplyPosition.setCommentReplyPosition(1,delPosition,delCommentMap,null,myGroupPosition,0);
			removeItem(delPosition);
			delCommentMap.remove(delPosition);
			CommonUtils.showToast(context, context.getResources().getString(R.string.delete_comment_success));
		}else{
			CommonUtils.showToast(context, context.getResources().getString(R.string.delete_comment_fail));
		}
	}
	
	/***
	 * 删除回复成功后的操作
	 */
	protected void delReplySuccess(){
		if(resultData == 200){
			int myFirstCommentPosition = 0;
			int commentReplyNumber = 0;
			CommentShowBean commentShowBean = myCommentShowBean;
			int tempPostion = delReplyPosition;
			// Counts rows from the deleted reply up to and including its comment: deleting row 3
			// under a comment at row 1 visits rows 3, 2 and 1, giving commentReplyNumber 3 and
			// myFirstCommentPosition 1.
			while(tempPostion != -1){
				commentReplyNumber++;
				CommentShowBean tempCommentShowBean = getItem(tempPostion);
				if(StringUtils.isEmpty(tempCommentShowBean.getReplyTargerUserName())){
					myFirstCommentPosition = tempPostion;
					break;
				}else{
					tempPostion--;
				}
			}
			int delPosition = delReplyPosition;
			delCommentReplyPosition.setCommentReplyPosition(2,delPosition,delCommentMap,delReplyMap,myFirstCommentPosition,commentReplyNumber);
			removeItem(delPosition);
			// Drops the stale key; trimPositionMaps prunes only keys beyond the shortened count.
			delReplyMap.remove(delPosition);
			CommonUtils.showToast(context, context.getResources().getString(R.string.delete_reply_success));
		}else{
		    CommonUtils.showToast(context, context.getResources().getString(R.string.delete_reply_fail));
		}
	}

}
