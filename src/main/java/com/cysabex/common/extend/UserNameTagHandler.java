/*
 * Turns custom tags in comment HTML into styled, clickable spans. Html.fromHtml calls handleTag at
 * each opening and closing of a tag it does not know. An opening records the current output length
 * as a start index, and the matching closing applies spans from that start to the new length. Name
 * tags become theme-coloured, non-underlined spans that open a user page on click. The content tag
 * becomes a black span that reports its list position through ContentClickListener. The
 * constructors choose which ids, names, view and bean those spans later use.
 */
package com.cysabex.common.extend;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.headline.bean.CommentShowBean;
import com.cysabex.standard.R;

import org.xml.sax.XMLReader;

public class UserNameTagHandler implements Html.TagHandler {
    /**
     * 评论者用户Id
     */
    public static String tag_Comment_UserName = "tag_Comment_UserName";
    /**
     * 被评论者用户Id
     */
    public static String tag_Reply_UserName = "tag_Replyt_UserName";
    /**
     * Marks the comment body; its span is the one that calls contentClickCallBack.
     */
    public static String tag_Content = "tag_Content";
    /**
     * 评论者用户Id、被评论者用户Id、评论内容起始角标
     */
    private int c_sIndex = 0, r_sIndex = 0, ct_sIndex = 0;
    /**
     * 评论者用户Id、评论内容结束角标
     */
    private int c_eIndex = 0, r_eIndex = 0, ct_eIndex = 0;
    /**
     * 评论人姓名
     */
    private String commetUserName;
    /**
     * 评论人ID
     */
    private String commetUserId;
    /**
     * 回复人姓名
     */
    private String replyUserName;
    /**
     * 回复人ID
     */
    private String replyUserId;
    /**
     * Used both to resolve colours in handleTag and to start screens when a name is clicked.
     */
    private final Context mContext;
    /**
     * Must be set through setContentClickCallBack before a content span is clicked, because
     * ContenteSpan calls it directly.
     */
    private ContentClickListener contentClickCallBack;
    private int groupPosition;
    private int childPosition;
    /**
     * Cast to CommentShowBean in handleTag when non-null, so its names can be compared with
     * userName.
     */
    private Object obj;

    private CommentShowBean commentShowBean;
    private View view;
    /**
     * When null, every name tag gets a click span; otherwise a name tag is left unclickable when
     * userName equals the bean's matching name.
     */
    private String userName;

    /**
     * 点击评论内容方法回调接口
     */
    public interface ContentClickListener {
        void onClickContent(int groupPosition, int childPosition, View view);
    }

    /**
     * 点击评论Item方法回调接口
     */
    public void setContentClickCallBack(ContentClickListener contentClick) {
        this.contentClickCallBack = contentClick;
    }

    /**
     * 发布评论文本带评论内容点击
     *
     * @param context         上下文
     * @param commentUserId   评论人ID
     * @param commentUserName 评论人姓名
     * @param groupPosition   组列表中的位置
     * @param childPosition   子列表中的位置
     */
    public UserNameTagHandler(Context context, String commentUserId, String commentUserName,
                              int groupPosition, int childPosition, View view, Object obj,
                              String userName) {
        this.mContext = context;
        // Here the given comment id and name are stored in the reply fields, so only reply-name
        // clicks use them and the commenter fields stay null.
        this.replyUserId = commentUserId;
        this.replyUserName = commentUserName;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.obj = obj;
        this.view = view;
        this.userName = userName;
    }

    /**
     * 回复评论文本或者回复的回复点击
     *
     * @param context         上下文
     * @param replyUserId     回复的评论人ID
     * @param replyUserName   回复的评论人姓名
     * @param commentUserId   被回复的评论人ID
     * @param groupPosition   组列表中的位置
     * @param childPosition   子列表中的位置
     */
    public UserNameTagHandler(Context context, String replyUserId, String replyUserName,
                              String commentUserId, int groupPosition, int childPosition) {
        // This constructor leaves view, obj and userName null, so handleTag never reads a bean and
        // every name tag stays clickable.
        this.mContext = context;
        this.replyUserId = replyUserId;
        this.replyUserName = replyUserName;
        this.commetUserId = commentUserId;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    /**
     * 回复评论文本或者回复的回复带评论内容点击
     *
     * @param context         上下文
     * @param replyUserId     回复的评论人ID
     * @param replyUserName   回复的评论人姓名
     * @param commentUserId   被回复的评论人ID
     * @param commentUserName 被回复的评论人姓名
     * @param groupPosition   组列表中的位置
     * @param childPosition   子列表中的位置
     */
    public UserNameTagHandler(Context context, String replyUserId, String replyUserName,
                              String commentUserId, String commentUserName, int groupPosition,
                              int childPosition, View view, Object obj, String userName) {
        this.mContext = context;
        this.replyUserId = replyUserId;
        this.replyUserName = replyUserName;
        this.commetUserId = commentUserId;
        this.commetUserName = commentUserName;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.obj = obj;
        this.view = view;
        this.userName = userName;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader reader) {
        // The cast is repeated on every tag callback; the bean is read only when userName is
        // non-null.
        if (obj != null) {
            commentShowBean = (CommentShowBean) obj;
        }
        if (tag.equals(tag_Comment_UserName)) {
            if (opening) {
                // The start is the length of text emitted so far, so the span begins at the first
                // character inside the tag.
                c_sIndex = output.length();
            } else {
                c_eIndex = output.length();
                // Skips the click span when userName equals the bean's reply target name; the
                // no-underline and colour spans are still applied.
                if (userName == null || !userName.equals(commentShowBean.getReplyTargerUserName())) {
                    output.setSpan(new CommentUserNameSpan(), c_sIndex, c_eIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // INCLUSIVE_EXCLUSIVE lets text inserted at the start join this span, unlike the
                // exclusive spans beside it.
                output.setSpan(new NoUnderlineSpan(), c_sIndex, c_eIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                output.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.headline_font_theme_color)), c_sIndex, c_eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (tag.equals(tag_Reply_UserName)) {
            if (opening) {
                r_sIndex = output.length();
            } else {
                r_eIndex = output.length();
                // Same rule as the commenter tag, compared against the bean's reply user name.
                if (userName == null || !userName.equals(commentShowBean.getReplyUserName())) {
                    output.setSpan(new ReplyUserNameSpan(), r_sIndex, r_eIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                output.setSpan(new NoUnderlineSpan(), r_sIndex, r_eIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                output.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.headline_font_theme_color)), r_sIndex, r_eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (tag.equals(tag_Content)) {
            if (opening) {
                ct_sIndex = output.length();
            } else {
                ct_eIndex = output.length();
                // Copies this handler's positions when the span is made, so a click reports the
                // row this text belongs to.
                output.setSpan(new ContenteSpan(groupPosition, childPosition), ct_sIndex,
                        ct_eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                output.setSpan(new NoUnderlineSpan(), ct_sIndex, ct_eIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                output.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), ct_sIndex, ct_eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 移除HTML标签下划线
     */
    public class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws in the paint's link colour with underlining turned off instead of the
            // underline the base class adds.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * 评论内容
     */
    private class ContenteSpan extends ClickableSpan implements View.OnClickListener {
        private int groupPosition;
        private int childPosition;

        public ContenteSpan(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View widget) {
            // Passes the handler's stored view rather than the widget that was clicked.
            contentClickCallBack.onClickContent(groupPosition, childPosition, UserNameTagHandler.this.view);
        }
    }

    /**
     * 评论者用户Id
     */
    private class CommentUserNameSpan extends ClickableSpan implements View.OnClickListener {

        @Override
        public void onClick(View widget) {
            // With a commenter name, opens DynamicActivity with the id and name in the bundle;
            // without one, opens the user details screen by id alone.
            if (commetUserName != null) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", commetUserId);
                bundle.putString("userName", commetUserName);
                ActivityUtils.startActivity(mContext, DynamicActivity.class, bundle);
            } else {
                ChatDialogueUtil.intoUserDetails(mContext, commetUserId);
            }
        }

    }

    /**
     * 回复用户姓名
     */
    private class ReplyUserNameSpan extends ClickableSpan implements View.OnClickListener {

        @Override
        public void onClick(View widget) {
            // Makes the same choice as the commenter span, using the reply id and name instead.
            if (replyUserName != null) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", replyUserId);
                bundle.putString("userName", replyUserName);
                ActivityUtils.startActivity(mContext, DynamicActivity.class, bundle);
            } else {
                ChatDialogueUtil.intoUserDetails(mContext, replyUserId);
            }
        }
    }
}
