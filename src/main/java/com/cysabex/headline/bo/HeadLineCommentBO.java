/*
 * Connects headline comment actions to both the network service and the local SQLite cache. Each
 * public method forwards its request to HeadLineCommentService. For sending and deleting, a
 * success callback then copies the server result into HeadLineCommentDao, so the cached comments
 * match what the server accepted. The callback gets the result as a boxed Integer: the new comment
 * id when sending, a status code when deleting. Fetching related comments only passes the page on,
 * and the service reports back through the shared serviceListener.
 */
package com.cysabex.headline.bo;

import android.content.Context;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.headline.bean.HeadLineCommentBean;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.dao.HeadLineCommentDao;
import com.cysabex.headline.service.HeadLineCommentService;

import java.util.ArrayList;
import java.util.List;

public class HeadLineCommentBO extends BaseBo {

    HeadLineCommentService groupService;
    HeadLineCommentDao commonDao;

    public HeadLineCommentBO(Context context, BaseService.ServiceListener serviceListener) {
        super(context, serviceListener);
        commonDao = new HeadLineCommentDao(context);
        groupService = new HeadLineCommentService(this.context, this.serviceListener);
    }

    /**
     * 发表头条评论
     */
    public void sendHeadLineComment(final String mHeadLineID, final String mConentString) {
        groupService.sendHeadLineComment(mHeadLineID, mConentString, new BaseService.ServiceSuccessListener() {
            @Override
            public void onRequestServiceSuccess(Object data) {
                // The service returns the new comment's id. Zero means no comment was created, so
                // nothing is cached.
                int commonID = ((Integer) data).intValue();
                if (commonID != 0) {
                    // The DAO stores comments through a listing bean, so a listing holding one
                    // comment is built around the headline id. The author fields come from the
                    // logged-in user, and the time is the local clock in milliseconds.
                    List<HeadLineCommentBean> mLineCommentList = new ArrayList<HeadLineCommentBean>();
                    HeadLineListingBean listingBean = new HeadLineListingBean();
                    HeadLineCommentBean mHeadLineComment = new HeadLineCommentBean();
                    mHeadLineComment.setCurrentCommentId(String.valueOf(commonID));
                    mHeadLineComment.setCommentUserId(CysaBexApp.getLoginUserId());
                    mHeadLineComment.setCurrentUserName(CysaBexApp.getBaseInfo().getUsrNote());
                    mHeadLineComment.setCommentContent(mConentString);
                    mHeadLineComment.setCommentTime(String.valueOf(TimeUtils.getCurrentTimeInLong()));
                    mLineCommentList.add(mHeadLineComment);
                    listingBean.setHeadLineID(mHeadLineID);
                    listingBean.setHeadLineComments(mLineCommentList);
                    commonDao.addCommentData(listingBean, commonDao.getWritableDatabase());
                }
                // The writable database is closed whether or not a row was written.
                commonDao.getWritableDatabase().close();
            }
        });
    }

    /**
     * 删除头条评论
     */
    public void delHeadLineComment(final String mHeadLineCommentId) {
        groupService.delHeadLineComment(mHeadLineCommentId, new BaseService.ServiceSuccessListener() {
            @Override
            public void onRequestServiceSuccess(Object data) {
                int mCode = ((Integer) data).intValue();
                // Only status 200 removes the cached comment; any other code leaves the local row
                // in place.
                if (mCode == 200) {
                    commonDao.deleteHeadLineCommentData(mHeadLineCommentId);
                }
            }
        });
    }

    /**
     * 获取相关评论
     */
    public void getCorrelationComment(final int page){
        groupService.getCorrelationCommentData(page);
    }

}
