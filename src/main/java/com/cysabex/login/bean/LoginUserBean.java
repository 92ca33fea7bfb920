/*
 * Holds the logged-in user's in-memory state (access token, team and referral fields) in one
 * lazily created shared instance, plus static helpers that save and read login credentials and
 * third-party login data in preferences. getLoginAccessToken hands a token to a callback, first
 * asking the server for a new one when the stored one has expired. The preference helpers work on
 * fixed keys, so the setter and getter for a value must use the same key. clearnLoginPassWord
 * resets the stored password and third-party data together and also closes the chat list instance.
 */
package com.cysabex.login.bean;

import android.content.Context;

import com.cysabex.chatdialogue.bo.ChatListBo;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.PreferencesUtils;
import com.cysabex.common.utils.StringUtils;

import java.util.LinkedHashMap;

/**
 * 登录临时数据保存
 */
public class LoginUserBean {

    /**
     * Null means no token is held; getLoginAccessToken then reports an empty string instead of
     * requesting one.
     */
    private String loginAccessToken; //用登录的Token操作所有数据
    private long loginAccessTokenDate;  //登录的Token的创建时间
    /**
     * Compared directly against System.currentTimeMillis() minus loginAccessTokenDate, so it must
     * be in the same unit as that difference.
     */
    private int loginAccessTokenExpires;// 登录的Token的有效期限

    private String myTeamName ="";
    private String myTeamId ="";
    private int myTeamStatus = 0; //是我创建的队伍的判定值 -1 未初始化  0，未创建  1，创建未审核通过 2，创建已经审核通过

    private String joinTeamId = "";
    private String joinTeamName="";

    //扩展码
    private String extendCode="";
    //销售经理Id
    private String salesId="";

    private static LoginUserBean loginBean = null;
    /**
     * True only while a refresh request is outstanding, so concurrent callers do not start a
     * second refresh.
     */
    private boolean isGetToken;
    private boolean isChangeDevice;
    
    public LoginUserBean(){
        // Overrides the field initializer of 0, so a fresh instance reports -1 (not initialized)
        // until a team status is set.
        myTeamStatus = -1;
    }

    public String getMyTeamName() {
		return myTeamName;
	}

	public void setMyTeamName(String myTeamName) {
		this.myTeamName = myTeamName;
	}

	public String getMyTeamId() {
        return myTeamId;
    }
	
    public void setMyTeamId(String teamId) {
        this.myTeamId = teamId;
    }

    public int getMyTeamStatus() {
        return myTeamStatus;
    }

    public void setMyTeamStatus(int myTeamStatus) {
        this.myTeamStatus = myTeamStatus;
    }

    public String getJoinTeamId() {
        return joinTeamId;
    }

    public void setJoinTeamId(String joinTeamId) {
        this.joinTeamId = joinTeamId;
    }

    public String getJoinTeamName() {
        return joinTeamName;
    }

    public void setJoinTeamName(String joinTeamName) {
        this.joinTeamName = joinTeamName;
    }

	public String getExtendCode() {
		return extendCode;
	}

	public void setExtendCode(String extendCode) {
		this.extendCode = extendCode;
	}

	public String getSalesId() {
		return salesId;
	}
	public void setSalesId(String salesId) {
		this.salesId = salesId;
	}

    public boolean isChangeDevice() {
        return isChangeDevice;
    }

    public void setChangeDevice(boolean isChangeDevice) {
        this.isChangeDevice = isChangeDevice;
    }

    /**
     * 获取臨時token.
     * @param context
     * @param listener
     */
    public void getLoginAccessToken(Context context ,final BaseService.ServiceSuccessListener listener){

        // Without a token there is nothing to send as the refresh sign, so the caller gets "" at
        // once and no request is made.
        if(loginAccessToken == null ){
            listener.onRequestServiceSuccess("");
        }else {

            // Example: created at 1,000,000, expires 7,200, now 1,010,000 gives an age of 10,000,
            // which is over 7,200, so a refresh starts; at exactly 7,200 the token is still used.
            if(System.currentTimeMillis() - loginAccessTokenDate > loginAccessTokenExpires){
               // While a refresh is in flight the possibly expired token is returned rather than
               // waiting for the new one.
               if(isGetToken){
                   // 正在刷新token时先返回当前token
                   listener.onRequestServiceSuccess(loginAccessToken);
                   return ;
               }

                LinkedHashMap<String, String> commonMap = new LinkedHashMap<String, String>();
                commonMap.put("requestType", "020023");
                commonMap.put("userId", CysaBexApp.getLoginUserId());
                // The current token itself is the sign that authorizes issuing its replacement.
                commonMap.put("sign", loginAccessToken);
                // Set before the request is queued so that calls arriving in the meantime take the
                // early-return branch above.
                isGetToken = true;
                RequestUtils.addRequestEntity(commonMap, new JsonRequestListener(context) {
                    @Override
                    public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
                        // Cleared before the result is examined, so a failed or malformed response
                        // still lets the next call retry.
                        isGetToken = false;
                        if ("200".equals(resultItem.getString("result"))) {
                            ResultItem itemData = resultItem.getItem("data");
                            if (itemData != null) {

                                // Token, creation time and lifetime are replaced together so the
                                // expiry check stays consistent with the new token.
                                loginAccessToken = itemData.getString("accessToken");
                                loginAccessTokenDate =itemData.getLongValue("createDate");
                                loginAccessTokenExpires =itemData.getIntValue("expires");
                                listener.onRequestServiceSuccess(loginAccessToken);
                                return;
                            }
                        }
                        // A non-200 result or a missing data item leaves the old token and
                        // timestamps unchanged and returns the old token to the caller.
                        listener.onRequestServiceSuccess(loginAccessToken);
                    }
            });
            }else{
                listener.onRequestServiceSuccess(loginAccessToken);
            }
        }
    }

    public void setLoginAccessToken(String loginAccessToken) {
        this.loginAccessToken = loginAccessToken;
    }

    public long getLoginAccessTokenDate() {
        return loginAccessTokenDate;
    }

    public void setLoginAccessTokenDate(long loginAccessTokenDate) {
        this.loginAccessTokenDate = loginAccessTokenDate;
    }

    public int getLoginAccessTokenExpires() {
        return loginAccessTokenExpires;
    }

    public void setLoginAccessTokenExpires(int loginAccessTokenExpires) {
        this.loginAccessTokenExpires = loginAccessTokenExpires;
    }

    /**
     * Synchronized so two threads cannot both see null and create separate instances.
     */
    public static synchronized LoginUserBean getInstance(){

        if(loginBean == null){
            loginBean = new LoginUserBean();
        }

        return loginBean;
    }

    public void clearnInstance(){

        // Drops only the shared reference; the next getInstance builds a new bean with a null
        // token and status -1, while callers still holding the old object keep its values.
        loginBean = null;
    }

//-------------------------------------------------------------------------------------
    public static final String LONIG_FISRT_FLAG = "cysabex.login.isfirstlogin";
    public static final String LONIG_NAME = "cysabex.login.name";
    public static final String LONIG_PASSWORD = "cysabex.login.pwd";
    public static final String XMPP_PASSWORD= "cysabex.xmpp.pwd";
    public static final String THIRD_LONIG_TYPE = "cysabex.third.login.type";
    public static final String THIRD_LONIG_CODE = "cysabex.third.login.code";
    /**
     * 登录用户是否为第一次使用
     * 
     * @param context
     * @return
     */
    public static boolean isFistUse(Context context) {

        // Defaults to true, so a device that never wrote this key counts as first use.
        boolean flg = PreferencesUtils.getBoolean(context,
                LONIG_FISRT_FLAG, true);

        return flg;
    }

    /**
     * 是否第一次登录设置
     * 
     * @param context
     * @param flg
     */
    public static void setIsFistUse(Context context, boolean flg) {

        PreferencesUtils.putBoolean(context, LONIG_FISRT_FLAG, flg);

    }

    /**
     * 保存登录用户名和密码
     * 
     * @param context
     * @param loginName
     * @param passWord
     */
    public static void setLoginNameAndPwd(Context context, String loginName, String passWord) {

        // An empty name means nothing is saved, not even the password.
        if (StringUtils.isEmpty(loginName)) {
            return;
        }
        PreferencesUtils.putString(context, LONIG_NAME, loginName);
        // An empty password leaves any previously saved one in place.
        if (!StringUtils.isEmpty(passWord)) {
            // Saved under the XMPP key, read back by getLoginXmppPwd, not by getLoginPwd.
            PreferencesUtils.putString(context, XMPP_PASSWORD, passWord);
        }
    }

    /**
     * 注册用户已经设置的登录用户名和密码
     * 
     * @param context
     * @param loginName
     * @param passWord
     */
    public static void setRegisterNameAndPwd(Context context, String loginName, String passWord) {

        if (StringUtils.isEmpty(loginName)) {
            return;
        }
        PreferencesUtils.putString(context, LONIG_NAME, loginName);
        if (!StringUtils.isEmpty(passWord)) {
            // Unlike setLoginNameAndPwd, this stores under LONIG_PASSWORD, which getLoginPwd
            // reads.
            PreferencesUtils.putString(context, LONIG_PASSWORD, passWord);
        }
    }

    /**
     * 设置三方登录的登录方式
     * 
     * @param context
     */

    public static void setThiredLoginTypeAndCode(Context context, ThirdLoginType thriedType,String code) {

        // The enum is stored as its int code from getThiredLoginIntType; getThiredLoginType
        // returns that int, not the enum.
        PreferencesUtils.putInt(context, THIRD_LONIG_TYPE, getThiredLoginIntType(thriedType));
        PreferencesUtils.putString(context, THIRD_LONIG_CODE, code);
    }

    /**
     * 获得已经登录的用户名
     * 
     * @param context
     * @return
     */
    public static String getLoginName(Context context) {

        return PreferencesUtils.getString(context, LONIG_NAME, "");
    }

    /**
     * 设置登录的用户密码
     * 
     * @param context
     * @param passWord
     */
    public static void setLoginPwd(Context context, String passWord) {

        PreferencesUtils.putString(context, LONIG_PASSWORD, passWord);
    }
    
    /**
     * 获得登录用户的密码
     * 
     * @param context
     * @return
     */
    public static String getLoginPwd(Context context) {

        return PreferencesUtils.getString(context, LONIG_PASSWORD, "");
    }

    /**
     * 获得登录用户的XMPP密码
     *
     * @param context
     * @return
     */
    public static String getLoginXmppPwd(Context context) {

        return PreferencesUtils.getString(context, XMPP_PASSWORD, "");
    }

    /**
     * 删除登录用户密码信息
     * 
     * @param context
     */
    public static void clearnLoginPassWord(Context context) {

        // The login name and the XMPP password are not touched here, only the plain password and
        // the third-party type and code.
        PreferencesUtils.putString(context, LONIG_PASSWORD, "");
        PreferencesUtils.putInt(context, THIRD_LONIG_TYPE, 0);
        PreferencesUtils.putString(context, THIRD_LONIG_CODE, "");

        // Closing the chat list instance ties chat state to the credentials being cleared.
        ChatListBo.getInstance(context).closeInstance();
    }

    private static int getThiredLoginIntType(ThirdLoginType thirdLoginType) {
 
	    // QQ maps to 1, Wechat to 2, Weibo to 3; 0 is also what getThiredLoginType returns when
	    // nothing is stored.
	    int result = 0;
	  switch (thirdLoginType) {
             case ThirdQQLogin:
                  result = 1;
                break;
            case ThirdWechatLogin:
                    result = 2;
                break;
            case ThirdWeiboLogin:
                    result = 3;
                break;
            case ThirdFacebookLogin:
                  result = 3;
              break;
             default:
                   result = 0;
              break;
         }
        return result;
    }

    /**
     * 获得三方登录的方式
     * 
     * @param context
     * @return
     */
    public static int getThiredLoginType(Context context) {

        // Returns 0 when no third-party login was saved or after clearnLoginPassWord reset it.
        return PreferencesUtils.getInt(context, THIRD_LONIG_TYPE, 0);
    }

    /**
     * 获得三方登录的登录CODE
     *
     * @param context
     * @return
     */
    public static String getThiredLoginCode(Context context) {

        return PreferencesUtils.getString(context, THIRD_LONIG_CODE, "");
    }


    /**
     * 三方登录type
     */
    public enum ThirdLoginType {
        // QQ三方登录
        ThirdQQLogin,
        // 微信三方登录
        ThirdWechatLogin,
        // 微博三方登录
        ThirdWeiboLogin,
        // facebook三方登录
        ThirdFacebookLogin

    }

}
