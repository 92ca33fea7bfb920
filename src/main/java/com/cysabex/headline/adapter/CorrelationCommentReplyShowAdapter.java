/*
 * Lists the comments and replies under one group, drawing each row as HTML whose tagged parts
 * UserNameTagHandler turns into clickable spans. A row counts as a comment when it has no target
 * user name, and as a reply otherwise. Tapping content on someone else's row starts a reply
 * through SetOnItemClickListener, while tapping your own row offers deletion. A confirmed delete
 * calls a service, whose answer is posted to a Handler. A 200 answer notifies
 * DelCommentReplyPosition, removes the row and drops it from the position maps, which getView
 * fills with each drawn row's position and kindOrdinal.
 */
package com.cysabex.headline.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.extend.UserNameTagHandler;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.headline.activity.HeadLineReplyData;
import com.cysabex.headline.bean.CommentShowBean;
import com.cysabex.headline.bo.HeadLineCommentBO;
import com.cysabex.headline.bo.HeadLineReplyBo;
import com.cysabex.standard.R;

import java.util.LinkedHashMap;

public class CorrelationCommentReplyShowAdapter extends CommonBaseAdapter<CommentShowBean> implements
		BaseService.ServiceListener,View.OnClickListener,UserNameTagHandler.ContentClickListener {
	private CommentShowBean myCommentShowBean;
	private HeadLineCommentBO headLineCommentBO = null;
	private HeadLineReplyBo headLineReplyBo = null;
	/**
	 * Dialog options for deleting; only the first choice, index 0, sends a request.
	 */
	private String[] delComment;
	private String[] delReply;
	/**
	 * myPosition is the row last tapped. delPosition copies it only when a delete is confirmed,
	 * and the service answer removes that row.
	 */
	private int myPosition, myGroupPosition;
	private int delPosition;
	private Context context;
	private CorrelationCommentCallBack correlationCommentCallBack;
	private SetOnItemClickListener setOnItemClickListener;
	/**
	 * Maps a comment row's position to its HeadLineReplyData.kindOrdinal value. Keys are positions
	 * as last drawn, and delCommentOrRepley can swap in a caller's map.
	 */
	private LinkedHashMap<Integer, Integer> delCommentMap = new LinkedHashMap<Integer, Integer>();
	private LinkedHashMap<Integer, Integer> delReplyMap = new LinkedHashMap<Integer, Integer>();
	
	public interface DelCommentReplyPosition {
		void setCommentReplyPosition(int type, int isThisPosition, LinkedHashMap<Integer, Integer> delCommentMap,
				LinkedHashMap<Integer, Integer> delReplyMap,int commentReplyPosition,int commentPosition,int groupPosition);
	}

	public interface SetOnItemClickListener {
		void onItemReplyCommentClick(int groupPosition, int childPosInadapter, CommentShowBean currentCommentBean,View view,LinkedHashMap<Integer, Integer> delCommentMap);
	}
	public interface CorrelationCommentCallBack {
		void onCorrelationCommentCallBack(CommentShowBean commentShowBean);
	}
	public CorrelationCommentReplyShowAdapter(Context mcontext,int groupPosition) {
		super(mcontext);
		this.context = mcontext;
		// Both service objects report to this adapter, so delete answers arrive in
		// onRequestServiceSuccess.
		headLineCommentBO = new HeadLineCommentBO(context, this);
		headLineReplyBo = new HeadLineReplyBo(context, this);
		this.myGroupPosition = groupPosition;
	}

	public void setCommentReplyPosition(DelCommentReplyPosition commentReplyPosition) {
		this.delCommentReplyPosition = commentReplyPosition;
	}
	public void setGroupPosition(int groupPosition) {
		this.myGroupPosition = groupPosition;
	}
	public int getGroupPosition() {
		return this.myGroupPosition;
	}
	public void setOnItemClickListener(SetOnItemClickListener SetOnItemClickListener) {
		setOnItemClickListener = SetOnItemClickListener;
	}
	/**
	 * Stores the callback and at once calls it with the row at the given position.
	 */
	public void setReplyAndCommentPosition(CorrelationCommentCallBack correlationCommentCallBack,int replyAndCommentPosition) {
		this.correlationCommentCallBack = correlationCommentCallBack;
		CommentShowBean myCommentShowBean = getItem(replyAndCommentPosition);
		correlationCommentCallBack.onCorrelationCommentCallBack(myCommentShowBean);
	}
	/**
	 * Position of the row whose rl_reply_layout getView hides.
	 */
	private int lastIndex;
	
	public void setLastIndex(int index) {
		this.lastIndex = index;
	}

	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.user_correlation_reply, null);
			viewHolder.replyContent = (TextView) view.findViewById(R.id.tv_discuss_reply_content);
			viewHolder.rl_reply_layout = (RelativeLayout) view.findViewById(R.id.rl_reply_layout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		CommentShowBean myCommentShowBean = getItem(postion);
		if (isDelComment(myCommentShowBean)) {// 评论
			// Records this row's kindOrdinal each time it is drawn, so the map covers only rows
			// that have been shown.
			delCommentMap.put(postion, HeadLineReplyData.kindOrdinal(getAllItems(), postion));
			UserNameTagHandler userHandler = new UserNameTagHandler(context, myCommentShowBean.getReplyUserId(), myCommentShowBean.getReplyUserName(), myGroupPosition, postion, viewHolder.replyContent,myCommentShowBean,null);
			// Names and content are HTML-escaped before being wrapped in the handler's tags, and
			// String.valueOf turns a null value into the text null. The row reads as name :
			// content.
			Spanned replyUserContent = Html.fromHtml("" + "<" + UserNameTagHandler.tag_Reply_UserName + ">" + htmlText(myCommentShowBean.getReplyUserName()) + "</"+ UserNameTagHandler.tag_Reply_UserName + ">" + " : <"+ UserNameTagHandler.tag_Content + ">"+ htmlText(myCommentShowBean.getReplyContent()) + "</"+ UserNameTagHandler.tag_Content + ">", null, userHandler);
			userHandler.setContentClickCallBack(this);
			viewHolder.replyContent.setText(replyUserContent);
		} else {
			delReplyMap.put(postion, HeadLineReplyData.kindOrdinal(getAllItems(), postion));
			UserNameTagHandler userHandler = new UserNameTagHandler(context, myCommentShowBean.getReplyUserId(), myCommentShowBean.getReplyUserName(), myCommentShowBean.getReplyTragetUserId(), myCommentShowBean.getReplyTargerUserName(), myGroupPosition, postion,viewHolder.replyContent,myCommentShowBean,null);
			// replyText closes the replier's name tag and opens the target's, so the row reads
			// replier, the reply word, target, then : content.
			String replyText = "> "+ context.getResources().getString(R.string.reply_text) + " <";
			Spanned replyUserContent = Html.fromHtml("" + "<"+ UserNameTagHandler.tag_Reply_UserName + ">"+ htmlText(myCommentShowBean.getReplyUserName()) + "</"+ UserNameTagHandler.tag_Reply_UserName + replyText + UserNameTagHandler.tag_Comment_UserName
					+ ">" + htmlText(myCommentShowBean.getReplyTargerUserName()) + "</"+ UserNameTagHandler.tag_Comment_UserName + "> : <"+ UserNameTagHandler.tag_Content + ">"
					+ htmlText(myCommentShowBean.getReplyContent()) + "</"+ UserNameTagHandler.tag_Content + ">", null, userHandler);
			userHandler.setContentClickCallBack(this);
			viewHolder.replyContent.setText(replyUserContent);
		}
		viewHolder.replyContent.setClickable(true);
		// LinkMovementMethod lets the clickable spans from the tag handler receive taps.
		viewHolder.replyContent.setMovementMethod(LinkMovementMethod.getInstance());
		// Taken together, the two checks hide the layout on the row at lastIndex and show it on
		// every other row.
		if (postion == lastIndex && lastIndex > 0) {
			viewHolder.rl_reply_layout.setVisibility(View.GONE);
		} else {
			viewHolder.rl_reply_layout.setVisibility(View.VISIBLE);
		}
		if (postion == lastIndex && lastIndex == 0) {
			viewHolder.rl_reply_layout.setVisibility(View.GONE);
		}
		return view;
	}
	/**
	 * 评论中只有User没有TargerUser
	 * 
	 * @param commentShowBean
	 * @return 是否为评论
	 */
	private boolean isDelComment(CommentShowBean commentShowBean) {
		// Rows with an empty target user name are comments; all others are replies.
		return StringUtils.isEmpty(commentShowBean.getReplyTargerUserName());
	}

	private static String htmlText(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	DelCommentReplyPosition delCommentReplyPosition;
	class ViewHolder {
		TextView replyContent;
		RelativeLayout rl_reply_layout;
	}

	final private static int STATE_DELCOMMENT = 5;
	final private static int STATE_DELREPLY = 6;
	/**
	 * Runs delete answers on the thread that built the adapter; each message carries the service's
	 * Integer status.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_DELCOMMENT:
				resultData = (Integer) msg.obj;
				delCommentSuccess();
				break;
			case STATE_DELREPLY:
				resultData = (Integer) msg.obj;
				delReplySuccess();
				break;
			}
		};
	};
	/**
	 * Status code of the last delete answer; 200 means success.
	 */
	private Integer resultData;

	protected void delCommentSuccess() {
		if (resultData == 200) {
			// Type 1 marks a comment delete. The listener is told before the row and its map entry
			// are removed, so it still sees the deleted position in delCommentMap.
			delCommentReplyPosition.setCommentReplyPosition(1, delPosition,delCommentMap,null,0,0,myGroupPosition);
			removeItem(delPosition);
			delCommentMap.remove(delPosition);
			CommonUtils.showToast(context, context.getResources().getString(R.string.delete_comment_success));
		} else {
			CommonUtils.showToast(context, context.getResources().getString(R.string.delete_comment_fail));
		}
	}

	protected void delReplySuccess() {
		if (resultData == 200) {
			int location = 0;
			int number = 0;
			CommentShowBean myCommentShowBean = this.myCommentShowBean;
			// Walks back from the reply to the nearest comment row. number counts every row
			// visited, both ends included. For example, a comment at 2 and a reply at 4 give
			// location 2 and number 3. With no comment found, location stays 0 and number is
			// delPosition + 1.
			for (int i = delPosition; i != -1; i--) {
				number++;
				CommentShowBean myComtSBean = getItem(i);
				if (StringUtils.isEmpty(myComtSBean.getReplyTargerUserName())) {
					location = i;
					break;
				}
			}
			// Type 2 marks a reply delete and passes the nearest comment's position and the row
			// count found by the walk above.
			delCommentReplyPosition.setCommentReplyPosition(2, delPosition,delCommentMap,delReplyMap,location,number,myGroupPosition);
			removeItem(delPosition);
			delReplyMap.remove(delPosition);
			CommonUtils.showToast(context, context.getResources().getString(R.string.delete_reply_success));
		} else {
			CommonUtils.showToast(context, context.getResources().getString(R.string.delete_reply_fail));
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Tag 5 is a comment delete and 6 a reply delete, matching the handler codes.
		if (requestTag == 5) {
			Message message = handler.obtainMessage();
			message.what = STATE_DELCOMMENT;
			message.obj = obj;
			message.sendToTarget();
		} else if (requestTag == 6) {
			Message message = handler.obtainMessage();
			message.what = STATE_DELREPLY;
			message.obj = obj;
			message.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		if (e == null)
			CommonUtils.showToast(context, context.getResources().getString(R.string.data_by_null));
		else
			CommonUtils.showToast(context, context.getResources().getString(R.string.analysis_exception));
	}
	@Override
	public void onClick(View view) {
	}

	/**
	 * Replaces the adapter's context and maps with the caller's before showing the dialog, so
	 * later answers update the maps the caller holds.
	 */
	public void delCommentOrRepley(Context context, CommentShowBean commentShowBean, int childPosition,
			int groupPosition,LinkedHashMap<Integer, Integer> mapDelCommentMap,LinkedHashMap<Integer, Integer> mapDelReplyMap) {
		this.context = context;
		myCommentShowBean = commentShowBean;
		this.myPosition = childPosition;
		this.myGroupPosition = groupPosition;
		this.delCommentMap = mapDelCommentMap;
		this.delReplyMap = mapDelReplyMap;
		if (isDelComment(myCommentShowBean)) {
			delComment = context.getResources().getStringArray(R.array.delete_comment_items);
			DialogUtils.showListDialog(context, null, delComment, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// delPosition is set only here, just before the request, so a dismissed dialog
					// leaves the last delete target unchanged.
					if (which == 0) {
						delPosition = myPosition;
						headLineCommentBO.delHeadLineComment(myCommentShowBean.getCurrentCommentId());
					}
				}
			});
		} else {
			delReply = context.getResources().getStringArray(R.array.delete_reply_items);
			DialogUtils.showListDialog(context, null, delReply, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						delPosition = myPosition;
						headLineReplyBo.delHeadLineReply(myCommentShowBean.getCurrentReplyId());
					}
				}
			});
		}
		
	}
	@Override
	public void onClickContent(int groupPosition, int childPosition, View v) {
		this.myPosition = childPosition;
		this.myCommentShowBean = getItem(myPosition);
		// Rows written by someone else, compared by name with getUsrNote, start a reply; the
		// current user's own rows offer deletion instead.
		if (!this.myCommentShowBean.getReplyUserName().equals(CysaBexApp.getBaseInfo().getUsrNote())) {
			int location = 0;
			CommentShowBean myCommentShowBean = this.myCommentShowBean;
			// Walks back to the nearest comment row so the reply attaches to that comment. With a
			// comment at 1 and replies at 2 and 3, tapping 3 gives location 1; if no comment is
			// found, location stays 0.
			for (int i = myPosition; i != -1; i--) {
				CommentShowBean myCtSBean = getItem(i);
				if (StringUtils.isEmpty(myCtSBean.getReplyTargerUserName())) {
					location = i;
					break;
				}
			}
			setOnItemClickListener.onItemReplyCommentClick(myGroupPosition, location, this.myCommentShowBean,v,delCommentMap);
		} else {
			delCommentOrRepley(context, this.myCommentShowBean,this.myPosition, this.myGroupPosition,delCommentMap,delReplyMap);
		}
		
	}

}
