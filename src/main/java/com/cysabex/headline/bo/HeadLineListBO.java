/*
 * Coordinates the headline feed between HeadLineListService and the HeadLineListDao cache. The
 * same DAO instance is handed to the service when it is built. Loading the feed without a manual
 * refresh first sends any cached listings to serviceListener under request code 2, then always
 * asks the server for the same page. The UI can therefore show cached data before fresh data
 * arrives. Praise, delete, publish and share each make a network call whose success callback gets
 * a boxed Integer and, when that value signals success, writes the change into the cache. Paging,
 * detail, dynamic and background requests are forwarded unchanged.
 */
package com.cysabex.headline.bo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.bean.HeadLineShareBean;
import com.cysabex.headline.dao.HeadLineListDao;
import com.cysabex.headline.service.HeadLineListService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HeadLineListBO extends BaseBo {

    HeadLineListService groupService;
    HeadLineListDao listDao;

    public HeadLineListBO(Context context, BaseService.ServiceListener serviceListener) {
        super(context, serviceListener);
        listDao = new HeadLineListDao(context);
        // listDao is passed to the service so that both work against the same cache object.
        groupService = new HeadLineListService(this.context, this.serviceListener, listDao);
    }

    /**
     * 获取头条数据
     */
    public void obtainHeadLineListingData(int page, int pageSize , boolean ishandRefresh) {
        // A manual refresh skips the cache and only requests the page from the server.
        if (ishandRefresh) {
            groupService.obtainHeadLineListingData(page, pageSize);
        } else {
            List<HeadLineListingBean> mHandLineList = listDao.getHeadLineListData();
            // A null or empty cache sends nothing here, so the listener hears only from the
            // network request below.
            if (mHandLineList != null && mHandLineList.size() > 0) {
                serviceListener.onRequestServiceSuccess(2, mHandLineList);
            }
            groupService.obtainHeadLineListingData(page, pageSize);
        }
    }

    /**
     * 首页赞和取消赞
     */
    public void praiseAndClearPraise(final String mHeadLineID, final LinkedHashMap<String, String> data) {
        groupService.praiseAndClearPraise(mHeadLineID, new BaseService.ServiceSuccessListener() {
            @Override
            public void onRequestServiceSuccess(Object mCode) {
                int code = ((Integer) mCode).intValue();
                // The cached praise state changes only on status 200; data holds the values
                // applied to the row for mHeadLineID.
                if (code == 200) {
                    listDao.updatePraise(listDao.getWritableDatabase(), mHeadLineID, data);
                }
            }
        });
    }

    /**
     * 删除自己发的头条
     */
    public void delHeadLine(final String mHeadLineID) {
        groupService.delHeadLine(mHeadLineID, new BaseService.ServiceSuccessListener() {
            @Override
            public void onRequestServiceSuccess(Object arg) {
                int mCode = ((Integer) arg).intValue();
                // For this request success is code 100; any other value leaves the cached headline
                // untouched.
                if (mCode == 100) {
                    listDao.deleteHeadLineData(mHeadLineID);
                }
            }
        });
    }

    /**
     * 头条详情加载正文数据
     */
    public void getHeadLineDetailsData(String mHeadLineID) {
        groupService.getHeadLineDetailsData(mHeadLineID);
    }

    /**
     * 获取个人动态分页数据
     */
    public void getDynamicMore(String mUserId, int page, String minId) {
        groupService.getDynamicMore(mUserId, page, minId);
    }

    /**
     * 获取某人的动态
     */
    public void getSomeoneDynamic(String toUserId, int page) {
        groupService.getSomeoneDynamic(toUserId, page);
    }

    /**
     * 获取头条数据分页
     */
    public void obtainHeadLineListingMore(int page, String minId) {
        groupService.obtainHeadLineListingMore(page, minId);
    }

    /**
     * 头条数据的发布
     */
    public void publishHeadLine(final List<String> mImgUris, final List<String> imageWidthList, final List<String> imageHeightList, final String publishContent, final String publishAddress) {
        groupService.publishHeadLine(mImgUris, imageWidthList, imageHeightList, publishContent, publishAddress, new BaseService.ServiceSuccessListener() {
            @Override
            public void onRequestServiceSuccess(Object data) {
                // The service returns the new headline's record id. Zero means nothing was created
                // and nothing is cached.
                int recordId = ((Integer) data).intValue();
                SQLiteDatabase database = listDao.getWritableDatabase();
                // The try/finally closes the database even if building or inserting the bean
                // throws.
                try {
                    if (recordId != 0) {
                        HeadLineListingBean mHeadLineListingBeans = new HeadLineListingBean();
                        mHeadLineListingBeans.setHeadLineID(String.valueOf(recordId));
                        mHeadLineListingBeans.setHeadlinePublishUserId(CysaBexApp.getLoginUserId());
                        mHeadLineListingBeans.setHeadLinePublishUserName(CysaBexApp.getBaseInfo().getUsrNote());
                        mHeadLineListingBeans.setHeadLinePublishContent(publishContent);
                        mHeadLineListingBeans.setHeadLineAddress(publishAddress);
                        mHeadLineListingBeans.setHeadLinePublishTime(String.valueOf(TimeUtils.getCurrentTimeInLong()));

                        // Builds one ImageBean per uploaded uri, pairing it with the width and
                        // height at the same index. For example, two uris with widths 640 and 800
                        // and heights 480 and 600 give beans (uri0, 640, 480) and (uri1, 800,
                        // 600). The size and dimension lists must be at least as long as mImgUris,
                        // or get throws.
                        List<ImageBean> mImageList = new ArrayList<ImageBean>();
                        if (mImgUris != null && mImgUris.size() > 0) {
                            for (int j = 0; j < mImgUris.size(); j++) {
                                ImageBean mImageBean = new ImageBean(mImgUris.get(j), imageWidthList.get(j), imageHeightList.get(j), "3");
                                mImageList.add(mImageBean);
                            }
                        }
                        // With no images, an empty list is stored rather than null.
                        mHeadLineListingBeans.setHeadLineImages(mImageList);
                        listDao.addData(mHeadLineListingBeans,database);
                    }
                }finally {
                    database.close();
                }
            }
        });
    }

    /**
     * Shares a news item into the headline feed. Only the comment and item id go to the server;
     * title, imagePath and itemPath are kept only for the cached copy.
     */
    public void shareInformationToHeadLine(final String shareComment, final String itemId, final String title, final String imagePath, final String itemPath){
        groupService.shareInformationToHeadLine(shareComment, itemId, new BaseService.ServiceSuccessListener() {
            @Override
            public void onRequestServiceSuccess(Object data) {
                int mRecordID = ((Integer) data).intValue();
                // A non-zero id means the share was created. The cached headline then holds one
                // HeadLineShareBean for the shared item, author fields from the logged-in user,
                // and the local time.
                if(mRecordID != 0){
                    List<HeadLineShareBean> mHeadLineShareBeens = new ArrayList<HeadLineShareBean>();
                    HeadLineListingBean mHeadLineListingBeans = new HeadLineListingBean();
                    mHeadLineListingBeans.setHeadLineID(String.valueOf(mRecordID));
                    mHeadLineListingBeans.setHeadlinePublishUserId(CysaBexApp.getLoginUserId());
                    mHeadLineListingBeans.setHeadLinePublishUserName(CysaBexApp.getBaseInfo().getUsrNote());
                    mHeadLineListingBeans.setHeadLinePublishContent(shareComment);
                    mHeadLineListingBeans.setHeadLinePublishTime(String.valueOf(TimeUtils.getCurrentTimeInLong()));
                    HeadLineShareBean mHeadLineShareBeen = new HeadLineShareBean();
                    mHeadLineShareBeen.setImagePath(imagePath);
                    mHeadLineShareBeen.setNewsItemId(itemId);
                    mHeadLineShareBeen.setNewsPath(itemPath);
                    mHeadLineShareBeen.setTitle(title);
                    mHeadLineShareBeens.add(mHeadLineShareBeen);
                    mHeadLineListingBeans.setHeadLineShares(mHeadLineShareBeens);
                    listDao.addData(mHeadLineListingBeans, listDao.getWritableDatabase());
                }
                // The writable database is closed even when nothing was written.
                listDao.getWritableDatabase().close();
            }
        });
    }

    /**
     * 背景图
     */
    public void getHeadLineDynamicbackground(String mUserId){
        groupService.getHeadLineDynamicbackground(mUserId);
    }

}
