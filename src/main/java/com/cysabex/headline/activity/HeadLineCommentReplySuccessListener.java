/*
 * Callback contract that hands onSuccess a comment id and a group position.
 */
package com.cysabex.headline.activity;

public interface HeadLineCommentReplySuccessListener {

	public void onSuccess(String commentId,int groupPosition);
}
