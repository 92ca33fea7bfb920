/*
 * Renders the rows of one comment thread in a list and handles taps on a row's text. A row with an
 * empty reply-target name is treated as a top-level comment, and any other row is treated as a
 * reply. getView turns each row into HTML with custom tags, which UserNameTagHandler parses, and
 * it registers this adapter so content taps come back to onClickContent. Tapping a row whose user
 * name differs from CysaBexApp.getBaseInfo().getUsrNote() passes the nearest comment above it to
 * the item-click listener. Tapping any other row offers deletion and sends a request through the
 * comment or reply service object; the result returns through onRequestServiceSuccess and the
 * Handler to delCommentSuccess or delReplySuccess. The tapped row, its item and the pending delete
 * position are held in fields shared by the tap, the dialog and the later result.
 */
package com.cysabex.headline.adapter;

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

/**
 * 
 * @Description:在头条模块中评论回复适配器类
 * @ClassName: ReplyShowAdapter
 */
public class ReplyShowAdapter extends CommonBaseAdapter<CommentShowBean> implements BaseService.ServiceListener,
        View.OnClickListener, UserNameTagHandler.ContentClickListener {
    /**
     * Used for resources, toasts, dialogs and the tag handlers.
     */
    private Context context;
    /**
     * Passed unchanged to every UserNameTagHandler built in getView.
     */
    private String userName;
    /**
     * Group index, set by the constructor or setGroupPosition, and passed to the tag handlers and
     * the item-click listener. It is also sent as the root position when a comment is deleted.
     */
    private int myGroupPosition;
    /**
     * Row last tapped in onClickContent; the dialog callbacks copy it into delPosition.
     */
    private int myPosition;
    /**
     * Row whose delete request is pending. It is set only when the first dialog option is chosen
     * and read when the result arrives, so the success methods remove whichever row it holds at
     * that moment.
     */
    private int delPosition;

    private String[] delComment ; // 删除评论选项
    private String[] delReply;// 删除回复选项
    /**
     * Status code of the last delete response, written by the handler just before the success
     * method runs; only 200 counts as success.
     */
    private Integer resultData;
    private HeadLineCommentBO headLineCommentBO = null;
    private HeadLineReplyBo headLineReplyBo = null;
    /**
     * Item of the last tapped row; the dialog callbacks read its comment or reply ID when they
     * send the request.
     */
    private CommentShowBean myCommentShowBean;
    /**
     * Must be set before a row owned by another user is tapped, because onClickContent calls it
     * directly.
     */
    private SetOnItemClickListener setOnItemClickListener;
    /**
     * Must be set before any delete result arrives, because both success methods call it directly.
     */
    private DelCommentReplyPosition delCommentReplyPosition;
    // 记录一条评论ID下,被删除评论所在位置;和回复的个数
    private LinkedHashMap<Integer, Integer> delCommentMap = new LinkedHashMap<Integer, Integer>();
    // 记录一条评论ID下,被删除回复所在位置;和回复的个数
    private LinkedHashMap<Integer, Integer> delReplyMap = new LinkedHashMap<Integer, Integer>();

    /**
     * Both service objects get this adapter as their listener, so their results arrive in the
     * callbacks below.
     */
    public ReplyShowAdapter(Context mcontext, String username, int groupPosition) {
        super(mcontext);
        this.context = mcontext;
        userName = username;
        headLineCommentBO = new HeadLineCommentBO(context, this);
        headLineReplyBo = new HeadLineReplyBo(context, this);
        this.myGroupPosition = groupPosition;
    }

    public void setCommentReplyPosition(DelCommentReplyPosition delCommentReplyPosition) {
        this.delCommentReplyPosition = delCommentReplyPosition;
    }

    // 设置评论的分类ID
    public void setGroupPosition(int groupPosition) {
        myGroupPosition = groupPosition;
    }

    // 得到评论的分类ID
    public int getGroupPosition() {
        return myGroupPosition;
    }

    public void setOnItemClickListener(SetOnItemClickListener mySetOnItemClickListener) {
        this.setOnItemClickListener = mySetOnItemClickListener;
    }

    /**
     * 描述：list view 视图生成器
     * 
     * @param postion
     *            集合项的位置
     * @param view
     *            当前显示的视图 如果未空则创建新的视图
     * @param viewGroup
     *            视图所在的父视图容器
     **/
    @Override
    public View getView(int postion, View view, ViewGroup viewGroup) {
        // Reuses the recycled row and its ViewHolder when the list passes one in; otherwise it
        // inflates user_discuss_reply and caches its TextView in the tag.
        ViewHolder vh;
        if (null == view) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.user_discuss_reply, null); // 实例化内容和评论

            vh.replyContent = (TextView) view.findViewById(R.id.tv_discuss_reply_content);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        CommentShowBean myCommentShowBean = getItem(postion);

        // Comment row: on every bind, records the row in delCommentMap with its
        // HeadLineReplyData.kindOrdinal value. It then renders "name : content" inside the
        // handler's custom tags.
        if (isDelComment(myCommentShowBean)) {
            delCommentMap.put(postion, HeadLineReplyData.kindOrdinal(getAllItems(), postion));
            UserNameTagHandler userHandler = new UserNameTagHandler(context, myCommentShowBean.getReplyUserId(),
                    myCommentShowBean.getReplyUserName(), myGroupPosition, postion, vh.replyContent,
                    myCommentShowBean, userName);
            // Names and content are HTML-escaped, so a '<' or '&' typed by a user is shown as text
            // and not read as a tag.
            Spanned replyUserContent = Html.fromHtml("<" + UserNameTagHandler.tag_Reply_UserName + ">"
                    + htmlText(myCommentShowBean.getReplyUserName()) + "</" + UserNameTagHandler.tag_Reply_UserName + "> : <"
                    + UserNameTagHandler.tag_Content + ">" + htmlText(myCommentShowBean.getReplyContent()) + "</"
                    + UserNameTagHandler.tag_Content + ">", null, userHandler);
            userHandler.setContentClickCallBack(this);
            vh.replyContent.setText(replyUserContent);
        } else {
            // Reply row: recorded in delReplyMap the same way, and rendered as "name reply target
            // : content".
            delReplyMap.put(postion, HeadLineReplyData.kindOrdinal(getAllItems(), postion));
            UserNameTagHandler userHandler = new UserNameTagHandler(context, myCommentShowBean.getReplyUserId(),
                    myCommentShowBean.getReplyUserName(), myCommentShowBean.getReplyTragetUserId(),
                    myCommentShowBean.getReplyTargerUserName(), myGroupPosition, postion, vh.replyContent,
                    myCommentShowBean, userName);
            // The leading "> " closes the reply-user end tag opened just before it, and the
            // trailing " <" opens the comment-user tag, giving "</A> reply <B>" between the two
            // names.
            String replyText = "> " + context.getResources().getString(R.string.reply_text) + " <";
            Spanned replyUserContent = Html.fromHtml("<" + UserNameTagHandler.tag_Reply_UserName + ">"
                    + htmlText(myCommentShowBean.getReplyUserName()) + "</" + UserNameTagHandler.tag_Reply_UserName + replyText
                    + UserNameTagHandler.tag_Comment_UserName + ">" + htmlText(myCommentShowBean.getReplyTargerUserName()) + "</"
                    + UserNameTagHandler.tag_Comment_UserName + "> : <" + UserNameTagHandler.tag_Content + ">"
                    + htmlText(myCommentShowBean.getReplyContent()) + "</" + UserNameTagHandler.tag_Content + ">", null,
                    userHandler);

            userHandler.setContentClickCallBack(this);
            vh.replyContent.setText(replyUserContent);
        }
        // LinkMovementMethod lets clickable spans in the text react to touches.
        vh.replyContent.setClickable(true);
        vh.replyContent.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    /**
     * Escapes HTML special characters; null is returned unchanged.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * A row is a comment when its reply-target user name is empty according to
     * StringUtils.isEmpty. getView and onClickContent use this method, and the parent searches in
     * delReplySuccess and onClickContent apply the same test.
     */
    private boolean isDelComment(CommentShowBean commentShowBean) {
        if (StringUtils.isEmpty(commentShowBean.getReplyTargerUserName())) {
            return true;
        }
        return false;
    }

    /**
     * @return void
     * @Description:删除评论成功后的相应操作
     */
    protected void delCommentSuccess() {
        // On 200, the listener is called with type 1, the still-unremoved position and
        // delCommentMap before the row is removed and its map entry is dropped.
        if (resultData == 200) {
            delCommentReplyPosition.setCommentReplyPosition(1, delPosition, delCommentMap, null, myGroupPosition, 0);
            removeItem(delPosition);// 集合删除被点击的评论
            delCommentMap.remove(delPosition);
            CommonUtils.showToast(context, context.getResources().getString(R.string.delete_comment_success));
        } else {
            CommonUtils.showToast(context, context.getResources().getString(R.string.delete_comment_fail));
        }
    }

    /**
     * @return void
     * @Description:删除回复成功后的相应操作
     */
    protected void delReplySuccess() {
        if (resultData == 200) {
            int location = 0;
            int number=0;
            CommentShowBean myCommentShowBean = this.myCommentShowBean;
            // Walks up from the deleted reply to the nearest comment row, and number counts the
            // rows visited, both ends included. For example, delPosition 4 with a comment at 2
            // gives location 2 and number 3. With no comment row above it, the loop ends at -1
            // with location 0 and number delPosition + 1.
            for (int i = delPosition; i != -1; i--) {
                number++ ;
                CommentShowBean myComtSBean = getItem(i);
                if (StringUtils.isEmpty(myComtSBean.getReplyTargerUserName())) {
                    location = i;
                    break;
                }
            }
            // Type 2 marks a reply delete; the parent position and count are sent before the row
            // is removed.
            delCommentReplyPosition.setCommentReplyPosition(2, delPosition, delCommentMap, delReplyMap, location,number);
            removeItem(delPosition);// 集合删除被点击的人的回复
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
        // Tag 5 (comment delete) and tag 6 (reply delete) are reposted to the handler with the
        // same what and the raw result, so the list changes and toasts run on the handler's
        // thread. Other tags are ignored.
        if (requestTag == 5) {
            Message message = handler.obtainMessage();
            message.what = 5;
            message.obj = obj;
            message.sendToTarget();
        } else if (requestTag == 6) {
            Message message = handler.obtainMessage();
            message.what = 6;
            message.obj = obj;
            message.sendToTarget();
        }

    }

    @Override
    public void onRequestServiceFailed(Exception e) {
        // A null exception shows the data_by_null message; any other exception shows the
        // analysis_exception message.
        if (e == null) {
            CommonUtils.showToast(context, context.getResources().getString(R.string.data_by_null));
        } else {
            CommonUtils.showToast(context, context.getResources().getString(R.string.analysis_exception));
        }
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates the
     * adapter. msg.obj must be an Integer, or the cast throws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5: // 删除评论
                    resultData = (Integer) msg.obj;
                    delCommentSuccess();
                    break;
                case 6: // 删除回复
                    resultData = (Integer) msg.obj;
                    delReplySuccess();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    public interface SetOnItemClickListener {
        void onItemReplyCommentClick(int groupPosition, int childPosition, CommentShowBean myCommentShowBean,
                View view, LinkedHashMap<Integer, Integer> delCommentMap);
    }

    public interface DelCommentReplyPosition {
        // 设置删除评论或回复的位置.
        public void setCommentReplyPosition(int type, int position,
                LinkedHashMap<Integer, Integer> delCommentMap, LinkedHashMap<Integer, Integer> delReplyMap,
                int rootComPosition,int delreplynum);
    }

    @Override
    // 内容点击响应事件
    public void onClickContent(int groupPosition, int childPosition, View v) {
        // The tapped position and item are stored first, because the dialog callbacks and the
        // later delete result read them from these fields.
        myPosition = childPosition;
        myCommentShowBean = getItem(childPosition);
        if (!myCommentShowBean.getReplyUserName().equals(CysaBexApp.getBaseInfo().getUsrNote())) {
            int location = 0;
            CommentShowBean myCommentShowBean = this.myCommentShowBean;
            // Finds the nearest comment row at or above the tap; for example, tapping a reply at 5
            // under a comment at 3 gives 3. If no row matches, location stays 0.
            for (int i = myPosition; i != -1; i--) {
                CommentShowBean myCtSBean = getItem(i);
                if (StringUtils.isEmpty(myCtSBean.getReplyTargerUserName())) {
                    location = i;
                    break;
                }
            }
            setOnItemClickListener.onItemReplyCommentClick(myGroupPosition, location, myCommentShowBean, v,
                    delCommentMap);
        } else {
            // 说明是一条删除评论的信息
            if (isDelComment(myCommentShowBean)) {
                // Only the first option sends a request; any other choice, or dismissing the
                // dialog, leaves delPosition as it was.
                delComment = context.getResources().getStringArray(R.array.delete_comment_items);
                DialogUtils.showListDialog(context, null, delComment,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                if (position == 0) {// 点击第一个选项
                                    delPosition = myPosition;
                                    // The callback reads myCommentShowBean when the option is
                                    // chosen, not when the dialog opens.
                                    headLineCommentBO.delHeadLineComment(myCommentShowBean.getCurrentCommentId());
                                }
                            }
                        });
            } else {// 说明是一条删除回复的消息
                delReply = context.getResources().getStringArray(R.array.delete_reply_items);
                DialogUtils.showListDialog(context, null, delReply,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                if (position == 0) {// 点击第一个选项
                                    delPosition = myPosition;
                                    headLineReplyBo.delHeadLineReply(myCommentShowBean.getCurrentReplyId());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Holds the row's single TextView so a recycled view skips findViewById.
     */
    class ViewHolder {
        TextView replyContent;
    }
}
