/*
 * Routes one sync record to the relationship handler for its data type, doing the work on a new
 * background thread so the caller returns at once. One shared instance keeps a lazily built
 * handler for each of the friend, business, colleague and group types and reuses it across calls,
 * while user-state records go to that handler's own shared instance. Handlers get the context
 * passed when the shared instance was first made.
 */
package com.cysabex.common.bo;

import android.content.Context;

import com.cysabex.common.base.BaseBo;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.relationship.bo.BusinessShipBo;
import com.cysabex.relationship.bo.ColleagueShipBo;
import com.cysabex.relationship.bo.FriendsShipBo;
import com.cysabex.relationship.bo.GroupShipBo;
import com.cysabex.relationship.bo.UserStateBo;

/**
 * @ClassName: SynchDataBo
 * @Description: 同步数据处理类，按数据类型分发到相关关系类
 */
public class SynchDataBo extends BaseBo {

    /**
     * Set once by getInstance and never cleared, so contexts passed in later calls are ignored.
     */
    private static SynchDataBo synchBo;//类单例模式句柄

    /**
     * Each handler below stays null until the first record of its type arrives, then is reused for
     * every later record of that type.
     */
    private FriendsShipBo friendShipBo;//好友关系管理类
    private BusinessShipBo businessShipBo;//工作关系管理类
    private ColleagueShipBo colleagueShipBo;//同事关系管理类
    private GroupShipBo groupShipBo;//群关系管理类

    public SynchDataBo(Context context) {
        super(context);
    }

    public static synchronized SynchDataBo getInstance(Context context) {
        if (synchBo == null) {
            synchBo = new SynchDataBo(context);
        }
        return synchBo;
    }

    /**
     * Returns before the record is handled. Each call starts its own thread, so records may be
     * processed concurrently and in any order, and types without a case are dropped.
     */
    public void dealSynchData(final SynchDataBean synchData) {
        new Thread() {
            @Override
            public void run() {
                switch (synchData.getDataType()) {
                    case SynchData_DataType_Friend:
                        if (friendShipBo == null) {
                            friendShipBo = new FriendsShipBo(context);
                        }
                        friendShipBo.synchData(synchData);
                        break;
                    case SynchData_DataType_Business:
                        if (businessShipBo == null) {
                            businessShipBo = new BusinessShipBo(context);
                        }
                        businessShipBo.synchData(synchData);
                        break;
                    case SynchData_DataType_Colleague:
                        if (colleagueShipBo == null) {
                            colleagueShipBo = new ColleagueShipBo(context);
                        }
                        colleagueShipBo.synchData(synchData);
                        break;
                    case SynchData_DataType_Group:
                        if (groupShipBo == null) {
                            groupShipBo = new GroupShipBo(context);
                        }
                        groupShipBo.synchData(synchData);
                        break;
                    case SynchData_DataType_UserState:
                        UserStateBo userStateBo = UserStateBo.getInstance(context);
                        userStateBo.synchData(synchData);
                        break;
                    default:
                        break;
                }
            }
        }.start();
    }
}
