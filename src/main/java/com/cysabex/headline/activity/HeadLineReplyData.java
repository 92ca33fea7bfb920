/*
 * Flattens comments and their replies into one ordered list of CommentShowBean rows, and counts
 * earlier rows of the same kind. getHeadLineReplyData writes each comment row followed at once by
 * its reply rows, keeping input order. kindOrdinal reads that flattened list back, telling the two
 * kinds apart by whether a reply-target name is present.
 */
package com.cysabex.headline.activity;

import com.cysabex.common.utils.StringUtils;
import com.cysabex.headline.bean.CommentShowBean;
import com.cysabex.headline.bean.HeadLineCommentBean;
import com.cysabex.headline.bean.HeadLineCommentReplyBean;

import java.util.ArrayList;
import java.util.List;

public class HeadLineReplyData {
	
	public static List<CommentShowBean> getHeadLineReplyData(List<HeadLineCommentBean> headLineComments){
		List<CommentShowBean> commentShowBeans=new ArrayList<CommentShowBean>();
		// An empty input yields an empty list; a null input throws a NullPointerException.
		for(HeadLineCommentBean headLineCommentBean:headLineComments){
			// Both branches write the same comment row; this one also appends the replies.
			// Example: A with replies r1, r2 and then B without replies gives A, r1, r2, B.
			if(headLineCommentBean.getmHeadLineCommentReplyBean()!=null&&headLineCommentBean.getmHeadLineCommentReplyBean().size()>0){
				CommentShowBean commentShowBean=new CommentShowBean();
				commentShowBean.setCurrentCommentId(headLineCommentBean.getCurrentCommentId());
				commentShowBean.setReplyContent(headLineCommentBean.getCommentContent());
				commentShowBean.setReplyTime(headLineCommentBean.getCommentTime());
				commentShowBean.setReplyUserId(headLineCommentBean.getCommentUserId());
				commentShowBean.setReplyUserName(headLineCommentBean.getCurrentUserName());
				commentShowBeans.add(commentShowBean);
				for(HeadLineCommentReplyBean headLineCommentReplyBean:headLineCommentBean.getmHeadLineCommentReplyBean()){
					// Reply rows set a target user name, which comment rows never set; kindOrdinal
					// depends on that difference.
					CommentShowBean commentShowBean2=new CommentShowBean();
					commentShowBean2.setCurrentReplyId(headLineCommentReplyBean.getReplyId());
					commentShowBean2.setReplyTragetUserId(headLineCommentReplyBean.getTargetUserId());
					commentShowBean2.setReplyTargerUserName(headLineCommentReplyBean.getTargetUserName());
					commentShowBean2.setReplyUserId(headLineCommentReplyBean.getCurrentReplyCommentId());
					commentShowBean2.setReplyUserName(headLineCommentReplyBean.getReplyUserName());
					commentShowBean2.setReplyContent(headLineCommentReplyBean.getReplyContent());
		    		commentShowBean2.setReplyTime(headLineCommentReplyBean.getReplyTime());
					commentShowBean2.setCurrentCommentId(headLineCommentReplyBean.getCommentReplyId());
					commentShowBeans.add(commentShowBean2);
				}
			}else{
				CommentShowBean commentShowBean=new CommentShowBean();
				commentShowBean.setCurrentCommentId(headLineCommentBean.getCurrentCommentId());
				commentShowBean.setReplyContent(headLineCommentBean.getCommentContent());
				commentShowBean.setReplyTime(headLineCommentBean.getCommentTime());
				commentShowBean.setReplyUserId(headLineCommentBean.getCommentUserId());
				commentShowBean.setReplyUserName(headLineCommentBean.getCurrentUserName());
				commentShowBeans.add(commentShowBean);
			}
			
		}
		return commentShowBeans;
	}


	/**
	 * The number of rows before position of the same kind as the row there (a comment row has no
	 * reply-target name, a reply row has one), whatever order the rows are bound in. Example: A,
	 * r1, r2, B gives 0, 0, 1, 1.
	 */
	public static int kindOrdinal(List<CommentShowBean> rows, int position){
		// position must be a valid index. Each call rescans every earlier row, so cost grows with
		// position.
		boolean comment = StringUtils.isEmpty(rows.get(position).getReplyTargerUserName());
		int ordinal = 0;
		for(int i = 0; i < position; i++){
			if(StringUtils.isEmpty(rows.get(i).getReplyTargerUserName()) == comment){
				ordinal++;
			}
		}
		return ordinal;
	}
}
