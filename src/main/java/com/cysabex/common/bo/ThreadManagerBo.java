/*
 * Hands an outgoing operation and its payload to the relationship handler chosen by a thread data
 * type, on a new background thread. One shared instance keeps a lazily built handler for each of
 * the friend, business, colleague and group types and reuses it across calls. Only the context
 * given when that instance is first made is used.
 */
package com.cysabex.common.bo;

import android.content.Context;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseBo;
import com.cysabex.common.bean.SynchDataBean;
import com.cysabex.relationship.bo.BusinessShipBo;
import com.cysabex.relationship.bo.ColleagueShipBo;
import com.cysabex.relationship.bo.FriendsShipBo;
import com.cysabex.relationship.bo.GroupShipBo;

/**
 * 发送数据给其它几种关系的类统一管理中心
 */
public class ThreadManagerBo extends BaseBo {
    private static ThreadManagerBo threadBo;//本类的单例模式句柄

    //各个关系数据处理类句柄
    private FriendsShipBo friendsShipBo;//好友关系管理类
    /**
     * Like the friend handler, these start null, are built the first time their type is sent, and
     * are then kept for the life of the shared instance.
     */
    private BusinessShipBo businessShipBo;//工作关系管理类
    private ColleagueShipBo colleatueShipBo;//同事关系管理类
    private GroupShipBo groupShipBo;//群关系管理类

    public ThreadManagerBo(Context context) {
        super(context);
    }

    /**
     * Synchronized so two callers racing on first use still get the same instance; a context
     * passed after that is ignored.
     */
    public static synchronized ThreadManagerBo Instance(Context context) {
        if (threadBo == null) {
            threadBo = new ThreadManagerBo(context);
        }
        return threadBo;
    }

    /**
     * Made with the application's context when no screen has called Instance(Context) yet.
     */
    public static ThreadManagerBo getInstance() {
        return Instance(CysaBexApp.getContext());
    }

    /**
     * 启动线程，将数据按类型发送到相关关系类去处理
     *
     * @param dataType   Thread_DataType
     * @param optionType SynchData_OperationType
     * @param obj        Object
     */
    public void addThread(final SynchDataBean.Thread_DataType dataType, final SynchDataBean.SynchData_OperationType optionType, final Object obj) {
        // The caller is not blocked and gets no result or error back, and separate calls run on
        // separate threads with no ordering between them. optionType and obj are passed through
        // unchanged, and data types without a case are ignored.
        new Thread() {
            @Override
            public void run() {
                switch (dataType) {
                    case Thread_DataType_Friend:
                        if (friendsShipBo == null) {
                            friendsShipBo = new FriendsShipBo(context);
                        }
                        friendsShipBo.dealThread(optionType, obj);
                        break;
                    case Thread_DataType_Business:
                        if (businessShipBo == null) {
                            businessShipBo = new BusinessShipBo(context);
                        }
                        businessShipBo.dealThread(optionType, obj);
                        break;
                    case Thread_DataType_Colleague:
                        if (colleatueShipBo == null) {
                            colleatueShipBo = new ColleagueShipBo(context);
                        }
                        colleatueShipBo.dealThread(optionType, obj);
                        break;
                    case Thread_DataType_Group:
                        if (groupShipBo == null) {
                            groupShipBo = new GroupShipBo(context);
                        }
                        groupShipBo.dealThread(optionType, obj);
                        break;
                    default:
                        break;
                }
            }
        }.start();
    }
}
