/*
 * Bound service that runs XMPP connection work on its own looper thread. onCreate starts run() on
 * a new thread, which creates the Handler, makes a first recreateConnection attempt, enables
 * connection checks, sets stableRunning and enters the loop. All messages go through sendToHandler
 * and are handled on that thread. CHECK_CONNECTION logs and, while checks are enabled, schedules
 * itself again. RECREATE_XMPP_CONNECTION rebuilds the connection and reports to an optional
 * listener, and STOP_SERVICE quits the looper. Callers must wait for isStableRunning, since the
 * handler only exists once run() has created it.
 */
package com.cysabex.chatdialogue.tools;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;

/**
 * xmpp后台服务类。
 */

public class XmppService extends Service implements Runnable {
    private XmppSvcBinder svcBinder = new XmppSvcBinder();
    /**
     * False until run() has made its first connection attempt, successful or not; reset on destroy
     * and stop. XmppMiscUtils polls it through isStableRunning.
     */
    boolean stableRunning = false;

    private Handler handler;
    private Looper serviceLooper;
    private static final int CHECK_CONNECTION = 1;
    public static final int RECREATE_XMPP_CONNECTION = 2;
    private static final int STOP_SERVICE = 99999;
    private XMPPConnection xmppConnection = null;
    /**
     * Replaced on every recreate request, so only the latest listener is called.
     */
    private BaseService.ServiceListener recreateListener = null;

    /**
     * 服务绑定器
     */
    public class XmppSvcBinder extends Binder {
        XmppService getService() {
            return XmppService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return svcBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Reset before the new thread starts, so pollers wait for this thread's first attempt.
        stableRunning = false;
        startServiceThread();
    }

    @Override
    public void onDestroy() {
        // Quitting through a message lets messages already queued ahead of it run first.
        sendToHandler(STOP_SERVICE);
        stableRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private void startServiceThread() {
        new Thread(this).start();
    }

    private void sendToHandler(int what) {
        sendToHandler(what, null);
    }

    public void sendToHandler(int what, Object obj) {
        // Requires handler, which run() creates on the service thread; before isStableRunning
        // turns true it can still be null.
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }

    @Override
    public boolean stopService(Intent intent) {
        sendToHandler(STOP_SERVICE);
        stableRunning = false;
        return super.stopService(intent);
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case STOP_SERVICE:
                // Ends Looper.loop(), so run() returns and the service thread finishes.
                serviceLooper.quit();
                break;
            case CHECK_CONNECTION:
                LogUtils.w("XmppService", "尝试Touch_Xmpp_Connection");
                // Only reschedules while enabled; once disableConnectionCheck runs, the chain
                // stops after the next timer fires.
                if (connectionCheck) {
                    scheduleConnectionCheck();
                }
                break;
            case RECREATE_XMPP_CONNECTION:
                // Cleared first so a previous request's listener is never called for this one.
                recreateListener = null;
                if (msg.obj instanceof BaseService.ServiceListener) {
                    recreateListener = (BaseService.ServiceListener) msg.obj;
                }
                boolean success = false;
                Exception ex = null;
                try {
                    xmppConnection = XmppConnection.getUtils().recreateConnection();
                    // Success needs a non-null, connected and authenticated connection. When
                    // recreateConnection returns without throwing but fails these checks, ex stays
                    // null and onRequestServiceFailed receives null.
                    if (xmppConnection == null || !xmppConnection.isConnected() ||
                            !xmppConnection.isAuthenticated()) {
                        success = false;
                    } else {
                        success = true;
                    }
                } catch (Exception e) {
                    xmppConnection = null;
                    ex = e;
                    e.printStackTrace();
                }
                if (recreateListener != null) {
                    if (success) {
                        recreateListener.onRequestServiceSuccess(xmppConnection);
                    } else {
                        recreateListener.onRequestServiceFailed(ex);
                    }
                }
                break;
        }
    }

    public XmppConnection getXmppUtils() {
        return XmppConnection.getUtils();
    }

    /**
     * 启用xmpp连接检查
     */
    public void enableConnectionCheck() {
        if (!connectionCheck) {
            connectionCheck = true;
        }
    }

    /**
     * 禁用xmpp连接检查
     */
    public void disableConnectionCheck() {
        connectionCheck = false;
    }

    /**
     * Written by callers on other threads and read on the service thread by CHECK_CONNECTION.
     */
    boolean connectionCheck = false;

    private void scheduleConnectionCheck() {
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                sendToHandler(CHECK_CONNECTION);
            }
        };
        // One-shot 5000 ms delay; each call creates its own Timer, and the task only posts
        // CHECK_CONNECTION back to the handler.
        new java.util.Timer().schedule(task, 5000L);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void run() {
        // prepare must come before creating the Handler; the no-argument Handler binds to this
        // thread's looper, so handleMessage runs here.
        Looper.prepare();
        this.serviceLooper = Looper.myLooper();
        LogUtils.w("XmppService", "myLooper is " + this.serviceLooper);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                XmppService.this.handleMessage(msg);
            }
        };
        try {
            xmppConnection =
                    XmppConnection.getUtils()
                            .recreateConnection();
        } catch (Exception e) {
            e.printStackTrace();
            xmppConnection = null;
            // After a failed first attempt, retrying is left to XmppConnection's scheduled login
            // task; stableRunning is still set below so waiting callers proceed.
            XmppConnection.getUtils().createScheduleLoginServerTask();
        }
        enableConnectionCheck();
        stableRunning = true;
        // Blocks until STOP_SERVICE quits the looper.
        Looper.loop();
    }


    public boolean isStableRunning() {
        return stableRunning;
    }

    public XMPPConnection getXmppConnection() {
        return xmppConnection;
    }
}
