/*
 * Decides the app's first screen at launch. A launch from a push notification click skips the
 * splash and goes straight to automatic login through XyEntering. Otherwise a preference flag
 * together with MainTabCarActivity.context shows whether the app is still alive, which picks
 * between the same no-splash login and the logo path that leads to the guide or logo screen. Both
 * paths register the WeChat API first and keep it in the static api field.
 */
package com.cysabex.login.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.PreferencesUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.standard.R;

/**
 * 功能描述：启动时进入的第一个界面<br>
 */
public class FirstActivity extends BaseActivity {
    private static final String TAG = FirstActivity.class.getName();
    /**
     * Static, so other classes can use the registered WeChat API after this activity finishes.
     */
    public static IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView call, and jumpView is the one that calls it later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtils.d(TAG, "onCreate:" + CysaBexApp.getBaseInfo().toString());
        // A non-null result means the start came from a push notification click.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) { // 判断是否来自信鸽的打开方式
            // When this is the only activity in its task, the app is started fresh through
            // automatic login. Otherwise an existing task already has screens, so this activity
            // just closes and reveals them.
            if (isTaskRoot()) {
                jumpNoView();
            } else {
                finish();
            }
        } else {
            SharedPreferences sp = getSharedPreferences(PreferencesUtils.getPreferencesName("cysabex_CSM_"), Activity.MODE_PRIVATE);
            // Stays true, which sends the user to the logo path, unless the preference file
            // exists, holds "csm_is_alive", and MainTabCarActivity.context is set. Only when all
            // three hold does it go to automatic login.
            boolean flag = true; // 标志应用程序是否被杀掉
            if (sp != null && MainTabCarActivity.context != null
                    && sp.contains("csm_is_alive")) {
                flag = false;
            }
            if (flag) {
                jumpView();
            } else {
                jumpNoView();
            }
        }
    }



    private void wechatAppRegister() {
        //使用ShareSDK.xml配置
        String _APP_ID =  ResourceUtils.getShareAppId(this,"ShareSDK.xml","Wechat","AppId");
        api = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        api.registerApp(_APP_ID);
    }

    /**
     * 功能描述：跳转到图片界面<br>
     */
    private void jumpView() {
        setContentView(R.layout.base_logo);
        //微信相关
        wechatAppRegister();
        // First use goes to the guide pages and later launches go to the logo screen. Both calls
        // finish this activity.
        boolean isFirstLogin = LoginUserBean.isFistUse(this);
        if (isFirstLogin) {
            ActivityUtils.startActivityFinish(this, GuidePageActivity.class, null);
        } else {
            ActivityUtils.startActivityFinish(this, LogoActivity.class, null);
        }
    }
    /**
     * 功能描述：免登陆跳转，不需要显示图片等待<br>
     */
    private void jumpNoView(){
        wechatAppRegister();
        XyEntering xyEntering = new XyEntering(this,null);
        xyEntering.autoLogin();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
