/*
 * Static bridge between screens and XmppService. userLoggedIn records a context and binds the
 * service on a background thread. The ServiceConnection stores the bound service in a static
 * field, and the other helpers forward to it only while that field is non-null. userLoggedOut
 * disables the connection check, unbinds and clears the field. Connection state is also broadcast
 * app-wide as an int extra.
 */
package com.cysabex.chatdialogue.tools;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.login.activity.MainTabCarActivity;

/**
 * XMPP相关杂项函数
 */
public class XmppMiscUtils {

    /**
     * Sent in the broadcast as Connecting 1, Connected 2 and DisConnect 0.
     */
    public enum XmppConnectStatus {
        Connecting, Connected, DisConnect
    }

    /**
     * 发送XMPP状态广播
     */
    public static void sendXmppStatusBroadcast(XmppConnectStatus status) {
        Intent intent = new Intent(XmppConnection.XMPP_CONNECT_STATUS);
        // Receivers read the "connectStatus" extra; its starting value 0 matches DisConnect.
        int connectStatus = 0;
        switch (status) {
            case Connecting:
                connectStatus = 1;
                break;
            case Connected:
                connectStatus = 2;
                break;
            case DisConnect:
                connectStatus = 0;
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("connectStatus",connectStatus);
        intent.putExtras(bundle);
        CysaBexApp.getContext().sendBroadcast(intent);

    }

    /**
     * Null until onServiceConnected; every helper below checks it before use.
     */
    private static XmppService service = null;
    /**
     * Context from the latest userLoggedIn; when non-null it is passed with MainTabCarActivity to
     * ActivityUtils.startActivityFinish once the service is ready.
     */
    private static Context enteringContext = null;
    private static ServiceConnection xmppServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service is lost unexpectedly; clearing the field turns
            // the helpers into no-ops.
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A background thread waits in 100 ms steps until the service thread has made its first connection
            // attempt. It then opens the main tab screen only if userLoggedIn supplied a context.
            final XmppService boundService = ((XmppService.XmppSvcBinder) binder).getService();
            service = boundService;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!boundService.isStableRunning()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // enteringContext is read only when this posted task runs on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (enteringContext != null) {
                                ActivityUtils
                                        .startActivityFinish(enteringContext, MainTabCarActivity.class, null);
                            }
                        }
                    });
                }
            }).start();
        }
    };

    @SuppressLint("InlinedApi")
    public static void userLoggedIn(Context context) {
        enteringContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // BIND_AUTO_CREATE creates the service if needed, whose onCreate starts its looper
                // thread.
                Intent intent = new Intent(CysaBexApp.getContext(), XmppService.class);
                CysaBexApp.getContext()
                        .bindService(intent, xmppServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }).start();
    }

    public static void userLoggedOut() {
        if (service != null) {
            // Turned off before unbinding so that a pending CHECK_CONNECTION stops rescheduling
            // itself.
            service.disableConnectionCheck();
        }
        // Unbinding a connection that was never bound throws IllegalArgumentException, which
        // is ignored here.
        try {
            CysaBexApp.getContext().unbindService(xmppServiceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // 解绑不会回调onServiceDisconnected；不清空的话，下次不经userLoggedIn的登录(微信、绑定)会当作服务还在而不再绑定
        service = null;
    }

    /**
     * 启用XMPP连接检查
     */
    public static void enableXmppConnectionCheck() {
        if (service != null) {
            service.enableConnectionCheck();
        }
    }
    /**
     * 判断后台服务是否激活
     */
    public static boolean isServiceActivated() {
        return service != null;
    }
    /**
     * 获得XmppUtils对象
     */
    public static XmppConnection getXmppUtils() {
        // Null while unbound, even though the service itself returns XmppConnection.getUtils().
        return service == null ? null : service.getXmppUtils();
    }
    /**
     * 请求xmpp重连
     */
    public static void requestXmppReconnect(BaseService.ServiceListener reconnectListener) {
        if (service != null) {
            // The listener travels as the message object and is called back on the service's
            // looper thread, not the main thread.
            service.sendToHandler(XmppService.RECREATE_XMPP_CONNECTION, reconnectListener);
        }
    }

}
