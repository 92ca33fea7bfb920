/*
 * Sends and deletes replies to headline comments through HeadLineReplyService and copies each
 * success into the HeadLineReplyDao cache. The success callback gets a boxed Integer: the new
 * reply id when sending, a status code when deleting. A new reply is cached by wrapping it in a
 * comment bean keyed by the parent comment id, which is the form addReplyData takes.
 */
package com.cysabex.headline.bo;

import android.content.Context;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.headline.bean.HeadLineCommentBean;
import com.cysabex.headline.bean.HeadLineCommentReplyBean;
import com.cysabex.headline.dao.HeadLineReplyDao;
import com.cysabex.headline.service.HeadLineReplyService;

import java.util.ArrayList;
import java.util.List;

public class HeadLineReplyBo extends BaseBo {

    HeadLineReplyService groupService;
    HeadLineReplyDao replyDao;

    public HeadLineReplyBo(Context context, BaseService.ServiceListener serviceListener) {
        super(context, serviceListener);
        replyDao = new HeadLineReplyDao(context);
        groupService = new HeadLineReplyService(this.context, this.serviceListener);
    }

    /**
     * 发表头条评论的回复
     */
    public void sendHeadLineReply(final String mHeadLineCommentID, final String mContent, final String mTotargetUserId, final String mTotargetUserName) {
        groupService.sendHeadLineReply(mHeadLineCommentID, mContent, mTotargetUserId, new BaseService.ServiceSuccessListener() {
            @Override
            public void onRequestServiceSuccess(Object data) {
                // Zero means the server created no reply, so nothing is cached.
                int replyID = ((Integer) data).intValue();
                if (replyID != 0) {
                    // The reply is built from the arguments plus the logged-in user's id and note
                    // name. The target user's name is not sent to the server but is kept in the
                    // cached row.
                    List<HeadLineCommentReplyBean> mCommentReplylist = new ArrayList<HeadLineCommentReplyBean>();
                    HeadLineCommentBean mHeadLineCommentBean = new HeadLineCommentBean();
                    HeadLineCommentReplyBean mCommentReplyBean = new HeadLineCommentReplyBean();
                    mCommentReplyBean.setReplyId(String.valueOf(replyID));
                    mCommentReplyBean.setCurrentReplyCommentId(CysaBexApp.getLoginUserId());
                    mCommentReplyBean.setReplyUserName(CysaBexApp.getBaseInfo().getUsrNote());
                    mCommentReplyBean.setReplyContent(mContent);
                    mCommentReplyBean.setCommentReplyId(mHeadLineCommentID);
                    mCommentReplyBean.setTargetUserId(mTotargetUserId);
                    mCommentReplyBean.setTargetUserName(mTotargetUserName);
                    mCommentReplylist.add(mCommentReplyBean);
                    // The wrapper comment carries only the parent comment id and this single
                    // reply.
                    mHeadLineCommentBean.setCurrentCommentId(mHeadLineCommentID);
                    mHeadLineCommentBean.setmHeadLineCommentReplyBean(mCommentReplylist);
                    replyDao.addReplyData(mHeadLineCommentBean, replyDao.getWritableDatabase());
                }
                // The writable database is closed whether or not a row was written.
                replyDao.getWritableDatabase().close();
            }
        });
    }

    /**
     * 删除头条的回复服务器
     */
    public void delHeadLineReply(final String replyId) {
        groupService.delHeadLineReply(replyId, new BaseService.ServiceSuccessListener() {
            @Override
            public void onRequestServiceSuccess(Object mCode) {
                int code = ((Integer) mCode).intValue();
                // Only status 200 removes the cached reply; other codes keep it.
                if (code == 200) {
                    replyDao.deleteHeadLineReplyData(replyId);
                }
            }
        });
    }

}
