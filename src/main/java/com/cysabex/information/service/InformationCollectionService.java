/*
 * Asks the server to collect a news item for the logged-in user. The request type, user id and
 * news item id are queued through RequestUtils, and the listener callback passes the server's
 * "result" string to serviceListener with code 1.
 */
package com.cysabex.information.service;

import android.content.Context;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class InformationCollectionService extends BaseService {

    public InformationCollectionService(Context ctx, ServiceListener listner) {
        super(ctx, listner);
    }

    /**收藏资讯
     * @param newsItemId 资讯id*/
    public void sendInformationCollection(String newsItemId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("requestType", "050104");
        map.put("userId", CysaBexApp.getLoginUserId());
        map.put("newsItemId", newsItemId);
        RequestUtils.addRequestEntity(map, new JsonRequestListener(context) {
            private String result;
            @Override
            public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                try {

                    // Success or failure depends only on whether reading "result" throws. The
                    // successflag argument is not consulted, so the content of the reply decides
                    // which callback runs.
                    result = resultItem.getString("result");

                } catch (Exception e) {
                    serviceListener.onRequestServiceFailed(e);
                    return;
                }
                serviceListener.onRequestServiceSuccess(1, result);
            }
        });
    }
}
