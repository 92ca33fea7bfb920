/*
 * Serves industry news (type 1) and team news (type 2) from the local cache in
 * InformationGroupListDao when it can, and otherwise through InformationService. Results reach the
 * caller through the serviceListener held by BaseBo. The DAO and the service are built in field
 * initializers, which run after the super constructor, and the same DAO is handed to the service.
 * The remaining methods forward straight to the service.
 */
package com.cysabex.information.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.base.BaseService;
import com.cysabex.information.bean.InformationGroupBean;
import com.cysabex.information.dao.InformationGroupListDao;
import com.cysabex.information.service.InformationService;

import java.util.List;

public class InformationBO extends BaseBo {

	InformationGroupListDao groupDao = new InformationGroupListDao(context);
	InformationService informationService = new InformationService(context, serviceListener, groupDao);

	int maxGroupId = 0;

	public InformationBO(Context context,
			BaseService.ServiceListener serviceListener) {
		super(context, serviceListener);
	}

	/**
	 * Reads one cached group for this page. When there is a cache and this is not a refresh, the
	 * cached group is delivered at once and a network request still follows, so the listener can
	 * be called twice. When refreshing, the cache alone ends the call only if its group id equals
	 * maxGroupId - 1. For maxGroupId 8, a cached id of 7 returns early, while an id of 5 falls
	 * through to the request. An empty cache always goes to the network.
	 */
	public void getIndustryInformation(int page, int findType,
			int maxGroupId, boolean isRefresh) {
		List<InformationGroupBean> newsGroupItemList = groupDao
				.getInformationGroupData(page, 1);
		if (newsGroupItemList != null && newsGroupItemList.size() > 0) {
			if (!isRefresh) {
				serviceListener.onRequestServiceSuccess(newsGroupItemList);
				informationService.getIndustryInformation(findType,
						maxGroupId);
				return;
			} else {
				if (Integer.valueOf(newsGroupItemList.get(0).getNewsGroupId()) == maxGroupId - 1) {
					serviceListener.onRequestServiceSuccess(newsGroupItemList);
					return;
				}
			}
		}
		informationService.getIndustryInformation(findType, maxGroupId);
	}

	public void getInformationDetail(String newsItemId) {
		informationService.getInformationDetail(newsItemId);
	}

	/**
	 * @Title: getTeamInformation
	 * @Description:团队资讯
	 */
	public void getTeamInformation(int page, int findType,
			int maxGroupId, boolean isRefresh) {
		// Same flow as getIndustryInformation, but it reads cached groups of type 2 and calls the
		// team request.
		List<InformationGroupBean> newsGroupItemList = groupDao
				.getInformationGroupData(page, 2);
		if (newsGroupItemList != null && newsGroupItemList.size() > 0) {
			if (!isRefresh) {
				serviceListener.onRequestServiceSuccess(newsGroupItemList);
				informationService.getTeamInformation(findType, maxGroupId);
				return;
			} else {
				if (Integer.valueOf(newsGroupItemList.get(0).getNewsGroupId()) == maxGroupId - 1) {
					serviceListener.onRequestServiceSuccess(newsGroupItemList);
					return;
				}
			}
		}
		informationService.getTeamInformation(findType, maxGroupId);
	}
	
	public void getUserCollection(int pageNo) {
		informationService.getUserCollection(pageNo);
	}

	public void getSiteNavigation() {
		informationService.getSiteNavigation();
	}

}
