/*
 * Asks the server for the mall settings of the current build's industry and passes them to the
 * registered listener. getMallProperty queues a request with a request type code and the industry
 * id. The response handler copies the fields of the data object into a MallProperty, or reports
 * failure with a null argument.
 */
package com.cysabex.mall;

import android.content.Context;

import com.cysabex.common.base.BaseDao;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.industry.VersionSpecFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class MallService extends BaseService{
	/**
	 * Passed with a successful result so a listener shared between requests can tell which one
	 * answered.
	 */
	public static final int SERVICE_INDEX_MALL_PROPERTY = 1;

	private static final String REQ_GET_MALL_PROPERTY="090101";

	public MallService(Context context, ServiceListener serviceListener,
			BaseDao dao) {
		super(context, serviceListener, dao);
	}
	
	public void getMallProperty(){
		try {
			Map<String, String> restParams = new LinkedHashMap<String, String>();
			restParams.put("requestType", REQ_GET_MALL_PROPERTY);
			restParams.put("industryId", VersionSpecFactory.getSpec().industryType().typeID()+"");
			RequestUtils.addRequestEntity(restParams,
					new JsonRequestListener(context) {

						@Override
						public void resultHandle(boolean successflag,
								ResultItem resultItem, int actionId) {
										if(successflag){
											ResultItem data=resultItem.getItem("data");
											MallProperty ret=new MallProperty();
											ret.setMallId(  data.getIntValue("mallId"));
											ret.setDisplayName(  data.getString("displayName"));
											ret.setIndustryId(  data.getIntValue("industryId"));
											ret.setEntranceUrl(  data.getString("entranceUrl"));
											ret.setUserIntfUrl(  data.getString("userIntfUrl"));
											MallService.this.serviceListener.onRequestServiceSuccess(SERVICE_INDEX_MALL_PROPERTY, ret);
										}else{
											MallService.this.serviceListener.onRequestServiceFailed(null);
										}
							
						}
						

					});

		} catch (Exception e) {
			// Errors while building or queuing the request are only printed, and the listener then
			// hears neither success nor failure.
			e.printStackTrace();
		}

		}

}
