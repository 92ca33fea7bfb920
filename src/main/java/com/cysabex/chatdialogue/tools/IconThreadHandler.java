/*
 * Drives a three-frame voice-playing animation for either the right side (direction 0) or the left
 * side. A worker thread launched by start sleeps mSpeed ms and then posts a tick to this handler,
 * over and over. Each tick, handled on this handler's looper thread, picks the next frame and
 * forwards it to the outer handler as a message with the drawable id in arg1. close stops the loop
 * and sends the reset frame, and the worker sends one more reset request after its loop ends.
 */
package com.cysabex.chatdialogue.tools;

import android.os.Handler;
import android.os.Message;

import com.cysabex.standard.R;

/**
 * @name        : 播放动画图标线程
 */
public class IconThreadHandler extends Handler implements Runnable {

    // 控制播放时间
    private static final int PLAY_SHOW_SPEED = 500;

    // 右动画图片
    private final int[] sRightPlayingIcon = {R.drawable.component_chatto_voice_right_playing_1,
        R.drawable.component_chatto_voice_right_playing_2,
        R.drawable.component_chatto_voice_right_playing_3,
    };

    // 左动画图片
    private final int[] sLeftPlayingIcon = {R.drawable.component_chatto_voice_left_playing_1,
        R.drawable.component_chatto_voice_left_playing_2,
        R.drawable.component_chatto_voice_left_playing_3,
    };

    private int[] mIcons;

    private int mResetIcon;

    private Handler handler;

    private int index=0;

    private int mSpeed = PLAY_SHOW_SPEED;

    /**
     * The worker loop reads this each pass; once close clears it, the loop ends after its current
     * sleep and tick.
     */
    private boolean isRun = true;

    public IconThreadHandler(Handler handler,int direction) {
        this.handler = handler;

        // 0 为右侧，其他为左侧
        if(direction == 0){
            mIcons = sRightPlayingIcon;
            mResetIcon = R.drawable.component_chatto_voice_right_playing_3;
        }
        else
        {
            mIcons = sLeftPlayingIcon;
            mResetIcon = R.drawable.component_chatto_voice_left_playing_3;
        }

        //初始化播放状态
        updateViewResource(mResetIcon);
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 0:
                // Frames cycle 1, 2, 3, 1, ... as index grows. index is never reset, so a restart
                // resumes mid-cycle.
                updateViewResource(mIcons[(index++) % mIcons.length]);
                break;
            case 1:
                updateViewResource(mResetIcon);
                break;
            default:
                break;
        }
    }

    public void updateViewResource(int resourceId)
    {
        //通知线程句柄更新UI
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = resourceId;
        // Every update, frame or reset, reaches the outer handler with what set to 1.
        msg.sendToTarget();
    }

    @Override
    public void run() {

        while (isRun) {
            try {
                Thread.sleep(mSpeed);
                Message message = this.obtainMessage();
                message.what = 0;
                message.sendToTarget();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // After the loop ends, a final what 1 to this handler resets the icon once more.
        Message message = this.obtainMessage();
        message.what = 1;
        message.sendToTarget();
    }

    public void close()
    {
        isRun = false;
        updateViewResource(mResetIcon);
    }

    public void start() {
        Thread test = new Thread(this);
        isRun = true;
        test.start();
    }
}
