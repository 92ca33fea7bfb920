/*
 * Bound Android service that keeps a thread-safe queue of MessageBean items and works through the
 * head of that queue on its own polling thread. Clients get the instance through
 * ChatRadioBinder.getService. While running is true, the thread checks the queue every 100 ms.
 * stopServiceThread only clears that flag, so the loop ends after its current sleep.
 */
package com.cysabex.chatdialogue.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cysabex.chatdialogue.bean.MessageBean;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ChatRadio extends Service implements Runnable {
    /**
     * 是否在播放
     */
    private boolean playing = false;
    /**
     * 服务运行状态
     */
    private boolean running = false;
    /**
     * 待播放的消息列表
     */
    private Queue<MessageBean> msgQueue;

    public ChatRadio() {
        msgQueue = new ConcurrentLinkedQueue<MessageBean>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ChatRadioBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 启动服务处理线程
     */
    private void startServiceThread() {
        new Thread(this).start();
    }

    /**
     * 停止服务
     */
    private void stopServiceThread() {
        running = false;
    }

    /**
     * 播放一条消息
     */
    private void playMessage() {
        String type = msgQueue.peek().getMsgType();
        if (!"voice".equals(type)) {
            msgQueue.poll();
        } else {
            playing = true;
        }
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            // A non-voice item at the head is discarded. A voice item stays in the queue and sets
            // playing, and this check then stops any further dispatch until playing is false
            // again.
            if (msgQueue.size() > 0 && !playing) {
                playMessage();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

        }
    }

    class ChatRadioBinder extends Binder {

        /**
         * 获取当前Service的实例
         *
         * @return 当前Service
         */
        public ChatRadio getService() {
            return ChatRadio.this;
        }
    }
}
