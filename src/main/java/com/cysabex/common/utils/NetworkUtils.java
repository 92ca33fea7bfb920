/*
 * Reports server connectivity as whether the XmppConnection helper is currently logged in.
 */
package com.cysabex.common.utils;

import com.cysabex.chatdialogue.tools.XmppConnection;

public class NetworkUtils {

    /**
     * 当前服务器(XMPP)连接登录状态
     */
    public static boolean isServerConnectable() {
        return XmppConnection.getUtils().isLogin();
    }
}
