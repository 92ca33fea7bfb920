/*
 * Declares a single callback that receives the comment text and an integer reply type once a reply
 * succeeds.
 */
package com.cysabex.information.activity;

public interface InformationCommentReplySuccessListener {
    void onSuccess(String commentContent, int replyType);
}
