/*
 * Base for the app's activities. On creation it locks portrait, drops the title bar, keeps the
 * soft keyboard hidden and resizes the window when it shows, and asks for a translucent status
 * bar. It also wraps toast and loading-dialog helpers, hides the keyboard on finish and closes the
 * loading dialog before destruction. Each time resources are read, it resets them to a default
 * configuration.
 */
package com.cysabex.common.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.cysabex.common.component.LoadingDialog;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.StringUtils;

public class BaseActivity extends Activity  {
    // Debugging
  private static final boolean D = true;

  @Override
  @SuppressLint("InlinedApi")
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // requestWindowFeature must run before any content view is set, so subclasses call
      // super.onCreate before setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
              | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
  }

  public void showToast(String msg){
  	CommonUtils.showToast(this, msg);
  }
  
  public void showToast(int resId){
	  	CommonUtils.showToast(this, resId);
  }
  
  public String getResourceString(int resId) {
	  String msg = this.getResources().getString(resId);
	  // An empty resource text falls back to the shared default string.
	  if(StringUtils.isEmpty(msg)){
		  msg = StringUtils.getDefaultValue();
	  }
	  return msg;
  }
  
  public void showLoadingDialog() {
	  LoadingDialog.show(BaseActivity.this);
  }

  public void closeLoadingDialog(){
	  LoadingDialog.dismiss(BaseActivity.this);
  }

  public LoadingDialog getLoadingDialog(){
  	return LoadingDialog.getInstance(this);
  }

  @Override
  public void finish() {
      super.finish();
      CommonUtils.hideSoftinput(this); // 关闭软键盘
  }

  @Override
  protected void onDestroy() {
      // The loading dialog tied to this activity is closed while the activity still exists, before
      // super.onDestroy runs.
      this.closeLoadingDialog();
      super.onDestroy();
  }

  // 每次都恢复默认配置，使界面不受系统设置（如字体大小）影响
  @Override
  public Resources getResources() {
	  Resources res = super.getResources();    //resources 
	  // A fresh Configuration reset with setToDefaults replaces system settings such as font scale
	  // on every call, so text sizes ignore the user's font setting.
	  Configuration config = new Configuration();  //config

	  config.setToDefaults();

	 res.updateConfiguration(config,res.getDisplayMetrics() );
	 return res ;
 }
}
