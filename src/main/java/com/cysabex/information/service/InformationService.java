/*
 * Loads news feeds, a news item's details, the user's collected items and the site navigation tree
 * from the server. Each method queues an insertion-ordered parameter map through
 * RequestUtils.addRequestEntity and parses the JSON reply in an anonymous JsonRequestListener into
 * beans, which are handed to the shared serviceListener. Some calls pass a result code (2 for
 * detail, 1 for navigation), while others use the single-argument success callback. The two feed
 * methods also hand their parsed groups to saveServiceDataListToLocal with the
 * InformationGroupListDao given to the three-argument constructor. A false successflag always
 * yields onRequestServiceFailed(null).
 */
package com.cysabex.information.service;

import android.content.Context;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.information.bean.InformationGroupBean;
import com.cysabex.information.bean.InformationInfoBean;
import com.cysabex.information.bean.InformationSiteMapBean;
import com.cysabex.information.dao.InformationGroupListDao;
import com.cysabex.relationship.bean.CollectionItemBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InformationService extends BaseService {

    /**
     * Set only by the three-argument constructor. With the two-argument constructor it stays null
     * when the feed methods pass it to saveServiceDataListToLocal.
     */
    InformationGroupListDao groupDao;
    public int findType;
    public int maxGroupId;

    public InformationService(Context ctx, ServiceListener listner) {
        super(ctx, listner);
    }

    public InformationService(Context ctx, ServiceListener listner, InformationGroupListDao gpd) {
        super(ctx, listner);
        groupDao = gpd;
    }

    /**查询行业信息
     * @param findType 查询类型
     * @param maxGroupId 最大信息id*/
    public void getIndustryInformation(final int findType, int maxGroupId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "050101");
        map.put("userId", CysaBexApp.getLoginUserId());
        // The industry id is read from CysaBexApp.getBaseInfo(), which must be non-null here or
        // the call throws before any request is queued.
        map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
        // Sent as decimal text, e.g. 120 becomes "120"; findType below is converted the same way.
        map.put("maxNewsGroupId", maxGroupId + "");
        map.put("findType", findType + "");
        // Page and page size are fixed at "1" whatever the arguments.
        map.put("page", "1");
        map.put("pageSize", "1");
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                if (successflag) {
                    try {
                        List<InformationGroupBean> list = new ArrayList<InformationGroupBean>();
                        List<ResultItem> groupList = resultItem.getItems("data");
                        for (ResultItem rstGroup : groupList) {
                            // Each data element is one news group carrying its id and its release
                            // time as a long.
                            InformationGroupBean groupBean = new InformationGroupBean();
                            groupBean.setNewsGroupId(rstGroup.getString("newsGroupId"));
                            groupBean.setReleaseDateTime(rstGroup.getLongValue("releaseDateTime"));
                            // Type 1 tags groups from this feed. getTeamInformation tags its
                            // groups 2, which is the only difference in parsing.
                            groupBean.setType(1);
                            // A group is added to the result only when its newsItemList passes
                            // ValueUtil.isListVlaue. Groups without items are dropped, so the list
                            // can be shorter than the data array.
                            if (ValueUtil.isListVlaue(rstGroup.getString("newsItemList"))) {
                                List<ResultItem> infoList = rstGroup.getItems("newsItemList");
                                for (ResultItem rstInfo : infoList) {
                                    InformationInfoBean infoBean = new InformationInfoBean();
                                    // Each item keeps its id, title, image path and news path as
                                    // strings exactly as sent.
                                    infoBean.setNewsItemId(rstInfo.getString("newsItemId"));
                                    infoBean.setNewsTitle(rstInfo.getString("title"));
                                    infoBean.setNewsImage(rstInfo.getString("imagePath"));
                                    infoBean.setNewsPath(rstInfo.getString("newsPath"));
                                    // Items are appended to the list the group bean already holds,
                                    // so getNewsItemList() must return a non-null list on a new
                                    // bean.
                                    groupBean.getNewsItemList().add(infoBean);
                                }

                                list.add(groupBean);
                            }
                        }
                        // The listener receives the list before it is saved through groupDao. Both
                        // calls sit inside the try, so an exception from either reaches
                        // onRequestServiceFailed.
                        serviceListener.onRequestServiceSuccess(list);
                        saveServiceDataListToLocal(groupDao, list);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }
        });

    }

    /**查询我司信息
     * @param findType 查询类型
     * @param maxGroupId 最大信息id*/
    public void getTeamInformation(final int findType, int maxGroupId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Same parameters as the industry feed; only the request type differs.
        map.put("requestType", "050102");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("industryId", CysaBexApp.getBaseInfo().getIndustrytype());
        map.put("maxNewsGroupId", maxGroupId + "");
        map.put("findType", findType + "");
        map.put("page", "1");
        map.put("pageSize", "1");
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                if (successflag) {
                    try {
                        List<InformationGroupBean> list = new ArrayList<InformationGroupBean>();
                        List<ResultItem> groupList = resultItem.getItems("data");
                        for (ResultItem rstGroup : groupList) {
                            InformationGroupBean groupBean = new InformationGroupBean();
                            groupBean.setNewsGroupId(rstGroup.getString("newsGroupId"));
                            groupBean.setReleaseDateTime(rstGroup.getLongValue("releaseDateTime"));
                            // Type 2 marks groups from this feed.
                            groupBean.setType(2);
                            if (ValueUtil.isListVlaue(rstGroup.getString("newsItemList"))) {
                                List<ResultItem> infoList = rstGroup.getItems("newsItemList");
                                for (ResultItem rstInfo : infoList) {
                                    InformationInfoBean infoBean = new InformationInfoBean();
                                    infoBean.setNewsItemId(rstInfo.getString("newsItemId"));
                                    infoBean.setNewsTitle(rstInfo.getString("title"));
                                    infoBean.setNewsImage(rstInfo.getString("imagePath"));
                                    infoBean.setNewsPath(rstInfo.getString("newsPath"));
                                    groupBean.getNewsItemList().add(infoBean);
                                }

                                list.add(groupBean);
                            }
                        }
                        serviceListener.onRequestServiceSuccess(list);
                        saveServiceDataListToLocal(groupDao, list);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }
        });

    }

    /**查询信息详情
     * @param informationId 信息id*/
    public void getInformationDetail(String informationId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "050112");
        map.put("userId", CysaBexApp.getLoginUserId());
        // The item id is sent as given; the reply is a single data object rather than an array.
        map.put("newsItemId", informationId);
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                if (successflag) {
                    try {
                        // All detail fields come from the single data object. An exception while
                        // reading any of them reports failure instead.
                        ResultItem rstUser = resultItem.getItem("data");
                        InformationInfoBean infoBean = new InformationInfoBean();
                        // newsItemId is read as an int and stored as text. isCollect and canShare
                        // are stored as their int values, and the bean goes out with code 2.
                        infoBean.setNewsItemId(String.valueOf(rstUser.getIntValue("newsItemId")));
                        infoBean.setNewsTitle(rstUser.getString("title"));
                        infoBean.setNewsPath(rstUser.getString("imagePath"));
                        infoBean.setCollected(rstUser.getIntValue("isCollect"));
                        infoBean.setCanShare(rstUser.getIntValue("canShare"));
                        serviceListener.onRequestServiceSuccess(2, infoBean);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }
            }
        });
    }

    /**获取我的收藏*/
    public void getUserCollection(int pageNo) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Collected items are requested page by page for the logged-in user.
        map.put("requestType", "050103");
        map.put("userId", CysaBexApp.getLoginUserId());
        // The page number is sent as text; the page size comes from the static BaseBo.pageSize.
        map.put("page", pageNo+"");
        map.put("pageSize", BaseBo.pageSize);
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem,
                                     int actionId) {
                if (successflag) {
                    try {
                        List<ResultItem> items = resultItem.getItems("data");
                        List<CollectionItemBean> colItemBeans = new ArrayList<CollectionItemBean>();
                        // Each data element maps to one CollectionItemBean in server order.
                        // newsItemId is read as an int and stored as text, e.g. 305 becomes "305".
                        for (int i = 0; i < items.size(); i++) {
                            CollectionItemBean colItemBean = new CollectionItemBean();
                            colItemBean.setImagePath(items.get(i).getString("imagePath"));
                            colItemBean.setNewsItemId(String.valueOf(items.get(i).getIntValue("newsItemId")));
                            colItemBean.setNewsPath(items.get(i).getString("newsPath"));
                            colItemBean.setTitle(items.get(i).getString("title"));

                            colItemBeans.add(colItemBean);
                        }
                        // Uses the single-argument success callback, so no result code accompanies
                        // the list.
                        serviceListener.onRequestServiceSuccess(colItemBeans);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }

            }
        });
    }

    /**获取站点导航信息*/
    public void getSiteNavigation() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "050205");
        map.put("userId", CysaBexApp.getLoginUserId());
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {

            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem,
                                     int actionId) {
                if (successflag) {
                    try {
                        List<InformationSiteMapBean> list = new ArrayList<InformationSiteMapBean>();
                        // The navigation tree is read two levels deep: top-level entries and their
                        // direct children. A child's own childrenNavigationList is not read.
                        List<ResultItem> items = resultItem.getItems("data");
                        for (int i = 0; i < items.size(); i++) {
                            // Each top-level entry copies five string fields: id, name, link,
                            // parent id and creating user id.
                            InformationSiteMapBean site = new InformationSiteMapBean();
                            site.setNavigationId(items.get(i).getString("navigationId"));
                            site.setNavigationName(items.get(i).getString("navigationName"));
                            site.setLinkUrl(items.get(i).getString("linkUrl"));
                            site.setParentId(items.get(i).getString("parentId"));
                            site.setCreateUserId(items.get(i).getString("createUserId"));
                            // Children are parsed only when getItems returns a non-null list.
                            // Otherwise setChildrenNavigationList is never called, and the entry
                            // keeps whatever list its bean starts with.
                            if (items.get(i).getItems("childrenNavigationList") != null) {
                                List<ResultItem> items2 = items.get(i).getItems("childrenNavigationList");
                                // A fresh list is built for each parent and attached after all its
                                // children are read.
                                List<InformationSiteMapBean> infoList = new ArrayList<InformationSiteMapBean>();
                                for (int j = 0; j < items2.size(); j++) {
                                    InformationSiteMapBean site1 = new InformationSiteMapBean();
                                    site1.setNavigationId(items2.get(j).getString("navigationId"));
                                    site1.setNavigationName(items2.get(j).getString("navigationName"));
                                    site1.setLinkUrl(items2.get(j).getString("linkUrl"));
                                    site1.setParentId(items2.get(j).getString("parentId"));
                                    site1.setCreateUserId(items2.get(j).getString("createUserId"));
                                    infoList.add(site1);
                                }
                                site.setChildrenNavigationList(infoList);
                            }
                            list.add(site);
                        }
                        // Code 1 identifies the navigation result to the listener; an empty data
                        // array yields an empty list.
                        serviceListener.onRequestServiceSuccess(1, list);
                    } catch (Exception e) {
                        serviceListener.onRequestServiceFailed(e);
                    }
                } else {
                    serviceListener.onRequestServiceFailed(null);
                }

            }
        });
    }
}
