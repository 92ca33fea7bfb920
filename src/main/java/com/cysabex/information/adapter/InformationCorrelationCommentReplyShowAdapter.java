/*
 * Shows the comment and reply rows of one group and lets the signed-in user delete their own rows.
 * getView builds each row's text as HTML with custom tags that UserNameTagHandler turns into
 * clickable spans. A tap on the content calls onClickContent. A row by another user goes to
 * SetOnItemClickListener along with the index of the nearest comment row above it. A row whose
 * reply user name matches the user's note opens a delete dialog, which sends a request through a
 * BO. The success callback posts to the handler, which stores resultData and, on "200", reports to
 * DelCommentReplyPosition and removes the row. myPosition, myCommentShowBean and myGroupPosition
 * are shared across these steps, so the delete acts on the row set most recently.
 */
package com.cysabex.information.adapter;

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
import com.cysabex.information.bo.InformationCommentBO;
import com.cysabex.information.bo.InformationReplyBO;
import com.cysabex.standard.R;

import java.util.LinkedHashMap;

/**
 * 相关评论回复适配器
 */
@SuppressLint("HandlerLeak")
public class InformationCorrelationCommentReplyShowAdapter extends
		CommonBaseAdapter<CommentShowBean> implements BaseService.ServiceListener,
		View.OnClickListener, UserNameTagHandler.ContentClickListener {
	/**
	 * Index of the row most recently tapped or passed for deletion. delCommentSuccess and
	 * delReplySuccess read it when the server answers, so it must still point at that row then.
	 */
	private int myPosition;
	private int myGroupPosition;
	private String[] delComment;
	private String[] delReply;
	private SetOnItemClickListener setOnItemClickListener;
	private CommentShowBean myCommentShowBean;
	private CorrelationCommentCallBack correlationCommentCallBack;
	private Context context;
	private DelCommentReplyPosition delCommentReplyPosition;
	private InformationCommentBO informationCommentBO = null;
	private InformationReplyBO informationReplyBO = null;
	/**
	 * Maps a rendered row index to HeadLineReplyData.kindOrdinal for rows drawn as comments.
	 * getView fills it as a side effect of rendering, so only rows already drawn have entries.
	 */
	private LinkedHashMap<Integer, Integer> delCommentMap = new LinkedHashMap<Integer, Integer>();
	/**
	 * Same as delCommentMap, but for rows drawn as replies.
	 */
	private LinkedHashMap<Integer, Integer> delReplyMap = new LinkedHashMap<Integer, Integer>();
	private int lastIndex; // 表示最底下的自评回复帖
	private String resultData;// 接口返回的数据

	public void setCommentReplyPosition(
			DelCommentReplyPosition delCommentReplyPosition) {
		this.delCommentReplyPosition = delCommentReplyPosition;
	}

	/**
	 * Called after a successful delete with type 1 for a comment or 2 for a reply. For type 1,
	 * delReplyMap is null and commentPosition and replys are 0.
	 */
	public interface DelCommentReplyPosition {
		public void setCommentReplyPosition(int type, int position,
				LinkedHashMap<Integer, Integer> delCommentMap,
				LinkedHashMap<Integer, Integer> delReplyMap, int commentPosition, int replys, int groupPosition);
	}

	public void setGroupPosition(int groupPosition) {
		myGroupPosition = groupPosition;
	}

	public int getGroupPosition() {
		return myGroupPosition;
	}

	public InformationCorrelationCommentReplyShowAdapter(Context mcontext,
			int groupPosition) {
		super(mcontext);
		this.context = mcontext;
		informationCommentBO = new InformationCommentBO(context, this);
		informationReplyBO = new InformationReplyBO(context, this);
		this.myGroupPosition = groupPosition;
	}

	/**
	 * 评论帖回调接口
	 */
	public interface CorrelationCommentCallBack {
		public void onCorrelationCommentCallBack(CommentShowBean CommentShowBean);
	}

	/**
	 * 回复与评论帖点击接口
	 */
	public interface SetOnItemClickListener {
		public void onItemReplyCommentClick(int groupPosition,
				int childPosition, CommentShowBean CommentShowBean, View view,
				LinkedHashMap<Integer, Integer> delCommentMap);
	}

	/**
	 * 设定点击接口
	 * 
	 * @param mySetOnItemClickListener
	 */
	public void setOnItemClickListener(
			SetOnItemClickListener mySetOnItemClickListener) {
		setOnItemClickListener = mySetOnItemClickListener;
	}

	/**
	 * Stores the callback and at once hands it the item at the given position.
	 */
	public void setReplyAndCommentPosition(
			CorrelationCommentCallBack myCorrelationCommentCallBack,
			int replyAndCommentPosition) {
		correlationCommentCallBack = myCorrelationCommentCallBack;
		CommentShowBean commentShowBean = this.getItem(replyAndCommentPosition);
		correlationCommentCallBack.onCorrelationCommentCallBack(commentShowBean);
	}
	
	/***
	 * 设置最后一条跟帖，用来判断是否隐藏 所有自评跟帖分割的重合
	 * @param index
	 */
	public void setLastIndex(int index) {
		this.lastIndex = index;
	}
	

	class ViewHolder {
		public TextView replyContent;
		public RelativeLayout rl_reply_layout;
	}

	/**
	 * Reuses the ViewHolder kept in the tag of a recycled view. It then renders either a comment
	 * row as "name : content" or a reply row as "name reply target : content".
	 */
	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.user_correlation_reply, null);
			viewHolder.replyContent = (TextView) view
					.findViewById(R.id.tv_discuss_reply_content);
			viewHolder.rl_reply_layout = (RelativeLayout) view.findViewById(R.id.rl_reply_layout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			
		}
		final CommentShowBean myCommentShowBean = this.getItem(postion);

		UserNameTagHandler userHandler;
		Spanned replyUserContent = null;
		// A row counts as a comment when its reply target name is empty. Any other row is treated
		// as a reply.
		if (isDelComment(myCommentShowBean)) {
			delCommentMap.put(postion, HeadLineReplyData.kindOrdinal(getAllItems(), postion));
			userHandler = new UserNameTagHandler(context,
					myCommentShowBean.getReplyUserId(),
					myCommentShowBean.getReplyUserName(), myGroupPosition,
					postion, viewHolder.replyContent, myCommentShowBean, null);
			replyUserContent = Html.fromHtml("<"
					+ UserNameTagHandler.tag_Reply_UserName + ">"
					+ htmlText(myCommentShowBean.getReplyUserName()) + "</"
					+ UserNameTagHandler.tag_Reply_UserName + "> : <"
					+ UserNameTagHandler.tag_Content + ">"
					+ htmlText(myCommentShowBean.getReplyContent()) + "</"
					+ UserNameTagHandler.tag_Content + ">", null, userHandler);
			userHandler.setContentClickCallBack(this);
			viewHolder.replyContent.setText(replyUserContent);
		} else {
			delReplyMap.put(postion, HeadLineReplyData.kindOrdinal(getAllItems(), postion));
			userHandler = new UserNameTagHandler(context,
					myCommentShowBean.getReplyUserId(),
					myCommentShowBean.getReplyUserName(),
					myCommentShowBean.getReplyTragetUserId(),
					myCommentShowBean.getReplyTargerUserName(), myGroupPosition,
					postion, viewHolder.replyContent, myCommentShowBean, null);
			// Closes the replier-name tag and opens the target-name tag around the localized reply
			// word. For example, it yields "</A> reply <B>" when the tags are A and B and the word
			// is "reply".
			String replyText = "> "
					+ context.getResources().getString(R.string.reply_text)
					+ " <";
			replyUserContent = Html.fromHtml("<"
					+ UserNameTagHandler.tag_Reply_UserName + ">"
					+ htmlText(myCommentShowBean.getReplyUserName()) + "</"
					+ UserNameTagHandler.tag_Reply_UserName + replyText
					+ UserNameTagHandler.tag_Comment_UserName + ">"
					+ htmlText(myCommentShowBean.getReplyTargerUserName()) + "</"
					+ UserNameTagHandler.tag_Comment_UserName + "> : <"
					+ UserNameTagHandler.tag_Content + ">"
					+ htmlText(myCommentShowBean.getReplyContent()) + "</"
					+ UserNameTagHandler.tag_Content + ">", null, userHandler);
			userHandler.setContentClickCallBack(this);
			viewHolder.replyContent.setText(replyUserContent);
		}

		// LinkMovementMethod lets the clickable spans produced by the tag handler receive taps.
		viewHolder.replyContent.setClickable(true);
		viewHolder.replyContent.setMovementMethod(LinkMovementMethod
				.getInstance());
		// 最后一条跟帖不显示分割线
		if (postion == lastIndex && (lastIndex > 0)) {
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
	 * String.valueOf turns a null into the text "null". The result is escaped, so a name
	 * containing < or & cannot open a tag in the markup.
	 */
	private static String htmlText(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	private boolean isDelComment(CommentShowBean CommentShowBean) {
		if (StringUtils.isEmpty(CommentShowBean.getReplyTargerUserName())) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 删除评论和回复方框
	 * 
	 * @param context
	 * @param CommentShowBean
	 */
	public void delCommentOrRepley(Context context,
			CommentShowBean CommentShowBean, int childPosition,
			int groupPosition, LinkedHashMap<Integer, Integer> delCommentMap,
			LinkedHashMap<Integer, Integer> delReplyMap) {
		// The dialog listener and the later handler callbacks read these fields, so they are saved
		// here. The caller's maps replace the adapter's own.
		this.context = context;
		myCommentShowBean = CommentShowBean;
		myPosition = childPosition;
		myGroupPosition = groupPosition;
		this.delCommentMap = delCommentMap;
		this.delReplyMap = delReplyMap;
		if (isDelComment(myCommentShowBean)) {
			delComment = context.getResources().getStringArray(
					R.array.delete_comment_items);
			DialogUtils.showListDialog(context, null, delComment, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int position) {
					switch (position) {
					// Only the first dialog entry sends a delete request; any other entry does
					// nothing.
					case 0:
						informationCommentBO
								.deleteGroupItem(myCommentShowBean
										.getCurrentCommentId());

						break;
					default:
						break;
					}
				}
			});

		} else {
			delReply = context.getResources().getStringArray(
					R.array.delete_reply_items);
			DialogUtils.showListDialog(context, null, delReply, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int position) {
					switch (position) {
					case 0:
						informationReplyBO.deleteChildItem(myCommentShowBean
								.getCurrentReplyId());
						break;
					default:
						break;
					}

				}
			});
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	/**
	 * Only tags 5 and 7 are handled; they are passed to the handler thread. All other tags are
	 * ignored.
	 */
	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// 5: 删除评论, 7: 删除回复
		if (requestTag == 5) {
			Message message = handler.obtainMessage();
			message.what = 5;
			message.obj = obj;
			message.sendToTarget();
		} else if (requestTag == 7) {
			Message message = handler.obtainMessage();
			message.what = 7;
			message.obj = obj;
			message.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception shows the no-data message; any other exception shows the parse-error
		// message.
		if (null == e) {
			CommonUtils.showToast(context,
					context.getResources().getString(
							R.string.data_by_null));
		} else {
			CommonUtils.showToast(context,
					context.getResources().getString(
							R.string.analysis_exception));
		}
	}

	/*
	 * 删除评论成功 resultData : 删除评论返回结果
	 */
	protected void delCommentSuccess() {
		// Only the literal string "200" counts as success. After the row is removed, just its own
		// key is dropped, and the keys after it in the map are not renumbered.
		if ("200".equals(resultData)) {
			delCommentReplyPosition.setCommentReplyPosition(1, myPosition,
					delCommentMap, null, 0, 0, myGroupPosition);
			removeItem(myPosition);
			delCommentMap.remove(myPosition);
			CommonUtils.showToast(context,
					context.getResources()
							.getString(R.string.delete_information_comment_success));
		} else {
			CommonUtils.showToast(
					context,
					context.getResources().getString(
							R.string.delete_information_comment_fail));
		}
	}

	protected void delReplySuccess() {
		if ("200".equals(resultData)) {
			// Walks upward from myPosition to the nearest comment row, and number counts every row
			// visited. For example, with rows [comment, reply, reply] and myPosition 2, the result
			// is location 0 and number 3. If no comment row is found, location stays 0 and number
			// is myPosition+1.
			int location = 0;
			int number = 0;
			CommentShowBean myCS = this.myCommentShowBean;
			for (int i = myPosition; i != -1; i--) {
				number++;
				myCS = this.getItem(i);
				if (StringUtils.isEmpty(myCS.getReplyTargerUserName())) {
					location = i;
					break;
				}

			}
			// The listener is notified before removeItem, so it still sees the old positions.
			delCommentReplyPosition.setCommentReplyPosition(2, myPosition,
					delCommentMap, delReplyMap, location, number, myGroupPosition);
			removeItem(myPosition);
			delReplyMap.remove(myPosition);
			CommonUtils.showToast(context,
					context.getResources()
							.getString(R.string.delete_information_reply_success));
		} else {
			CommonUtils.showToast(context,
					context.getResources()
					.getString(R.string.delete_information_reply_fail));
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				// Assumes the BO delivers the result as a String.
				resultData = (String) msg.obj;
				delCommentSuccess();
				break;
			case 7:
				resultData = (String) msg.obj;
				delReplySuccess();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClickContent(int groupPosition, int childPosition,
			View v) {
		myPosition = childPosition;
		myCommentShowBean = this.getItem(childPosition);
		// If the row's user name matches the signed-in user's note, the row is the user's own and
		// the delete dialog opens. Otherwise the tap is passed to the listener as a reply action.
		if (!myCommentShowBean.getReplyUserName().equals(
				CysaBexApp.getBaseInfo().getUsrNote())) {
			// Uses the same upward search as delReplySuccess to find the nearest comment row at or
			// above the tap, falling back to 0.
			int location = 0;
			CommentShowBean myCS = myCommentShowBean;
			for (int i = myPosition; i != -1; i--) {
				myCS = this.getItem(i);
				if (StringUtils.isEmpty(myCS.getReplyTargerUserName())) {
					location = i;
					break;
				}

			}
			setOnItemClickListener.onItemReplyCommentClick(myGroupPosition,
					location, myCommentShowBean, v,
					delCommentMap);

		} else {
			delCommentOrRepley(context, myCommentShowBean, myPosition,
					myGroupPosition, delCommentMap, delReplyMap);
		}
	}
}
