/*
 * Runs the first step of password recovery: the user enters an account plus either a phone number
 * or an email address, and the screen asks the server to send a verification code. The boolean
 * "flag" extra picks the channel for the whole screen: true means phone, false means email. Input
 * arrives from the button clicks or the keyboard Done action and goes through numberVerify or
 * mailboxVerify into LoginBo. LoginBo answers through onRequestServiceSuccess, and mChoiceFlag
 * tells that callback which channel was asked. On "200" the screen opens
 * FindPassResetPassWordActivity for a result and relays or finishes according to the result code
 * it gets back.
 */
package com.cysabex.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.login.bo.LoginBo;
import com.cysabex.standard.R;

/**
 * Is both the click listener and the service listener, so LoginBo replies come back to this same
 * object.
 */
public class FindPassAuthCodeActivity extends LoginBaseActivity implements View.OnClickListener, BaseService.ServiceListener {
    private static final String TAG            = FindPassAuthCodeActivity.class.getName();
    private static final boolean D              = true;

    private EditText mAccountEt;
    private EditText mPhoneEt;
    private EditText mEmailEt;
    //标记选择的找回密码的方式
    private int mChoiceFlag = 1;
    
    private LoginBo bo;
    private boolean flag;
    /**
     * Set when the screen opens and refreshed from the account field on every submit attempt;
     * onRequestServiceSuccess later passes this value as "username" to the reset screen.
     */
    private String accountStr;
    private String phoneNoStr;// 用户手机号码
    private String mailStr;

    /**
     * Request code for the reset screen; onActivityResult acts only on results carrying this code.
     */
    private static final int FIND_DATA=220;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_find_pass_authcode);
        // true selects the phone channel and false selects email; initView and setLinener both
        // branch on it.
        flag=getIntent().getExtras().getBoolean("flag");
        accountStr=getIntent().getExtras().getString("account");
        initView();
        setLinener();
    }

    @Override
    protected void initView() {
        super.initView();
        bo = new LoginBo(this, this);

        mAccountEt = (EditText) findViewById(R.id.account_et);
        mPhoneEt = (EditText) findViewById(R.id.phone_et);
        mEmailEt = (EditText) findViewById(R.id.email_et);

        // Hides the field and button of the unused channel, so only one channel can be triggered
        // from the UI.
        if(flag){
            mEmailEt.setVisibility(View.GONE);
            findViewById(R.id.get_mail_anthcode_tv).setVisibility(View.GONE);
        }else{
            mPhoneEt.setVisibility(View.GONE);
            findViewById(R.id.get_messege_anthcode_tv).setVisibility(View.GONE);
        }

        // When an account was passed in, it is filled in and the keyboard opens on the channel
        // field, which is the next thing to type.
        if(!accountStr.isEmpty()){
            mAccountEt.setText(accountStr);
            if(flag){
                CommonUtils.showSoftInput(mPhoneEt,100);
            }else{
                CommonUtils.showSoftInput(mEmailEt,100);
            }
        }
    }


    /**
     * Only the visible channel field gets a Done handler, matching the field left visible in
     * initView.
     */
    protected void setLinener() {
        super.setListener();

        findViewById(R.id.get_messege_anthcode_tv).setOnClickListener(this);
        findViewById(R.id.get_mail_anthcode_tv).setOnClickListener(this);

        if (flag){
            mPhoneEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionid, KeyEvent keyEvent) {
                    // Reads the fields fresh on each editor action, so the latest text is checked
                    // rather than what was there at setup.
                    accountStr=mAccountEt.getText().toString().trim();
                    phoneNoStr=mPhoneEt.getText().toString().trim();
                    if(actionid==EditorInfo.IME_ACTION_DONE){
                        numberVerify(accountStr,phoneNoStr);
                    }
                    // Returning false leaves the default IME handling in place after validation.
                    return false;
                }
            });

        }else{
            mEmailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    accountStr=mAccountEt.getText().toString().trim();
                    mailStr=mEmailEt.getText().toString().trim();
                    if(i==EditorInfo.IME_ACTION_DONE){
                        mailboxVerify(accountStr,mailStr);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // All three fields are read even though one is hidden; the hidden one is still in the
        // layout, and only the value for the clicked channel is used.
        accountStr = mAccountEt.getText().toString().trim();
        phoneNoStr = mPhoneEt.getText().toString().trim();
        mailStr = mEmailEt.getText().toString().trim();
        if (id == R.id.get_messege_anthcode_tv) {// 获得信息验证码
            numberVerify(accountStr, phoneNoStr);
        }
        if (id == R.id.get_mail_anthcode_tv) {// 获得邮箱验证码
            mailboxVerify(accountStr, mailStr);
        }
    }

    // 发送数据到后台获取短信验证码
    private void numberVerify(String accountStr, String phoneNoStr) {
        // Checks run in order and stop at the first failure, each with its own toast; the request
        // is sent only when account, presence and format all pass.
        if (TextUtils.isEmpty(accountStr)) {// 未输入账号
            CommonUtils.showToast(this, R.string.login_err_usr_name);
        } else if (TextUtils.isEmpty(phoneNoStr)) {// 未输入手机号
            CommonUtils.showToast(this, getString(R.string.enter_phone));
        } else if (!StringUtils.isMobileNO(phoneNoStr)) {// 手机号格式不正确
            CommonUtils.showToast(this, getString(R.string.enter_correct_phone));
        } else {
            // Set just before the request so the shared success callback knows the phone channel
            // was used.
            mChoiceFlag = 1;
            bo.getCodeByPhone(phoneNoStr, accountStr);
        }
    }

    // 发送数据到后台获取邮箱验证码
    private void mailboxVerify(String accountStr, String mailStr) {
        if (TextUtils.isEmpty(accountStr)) {// 未输入账号
            CommonUtils.showToast(this, R.string.login_err_usr_name);
        } else if (TextUtils.isEmpty(mailStr)) { // 未输入邮箱
            CommonUtils.showToast(this, R.string.null_email);
        } else if (!ValueUtil.isEmail(mailStr)) { // 邮箱格式不正确
            CommonUtils.showToast(this, getString(R.string.enter_correct_mail));
        } else {
            // Same as the phone path, but marks email so a "301" reply shows the email message.
            mChoiceFlag = 2;
            bo.getCodeByEmail(mailStr, accountStr);
        }
    }

    // 根据返回码显示对应的错误说明
    private void showErrorMessege(String result) {
        // Any code not handled explicitly in onRequestServiceSuccess goes to
        // CommonUtils.setErrorMessage. The code array is the same for both channels, and only the
        // explanation array changes with mChoiceFlag.
        switch (mChoiceFlag) {
        // 获取短信验证码
            case 1:
                CommonUtils.setErrorMessage(result, R.array.code_find_password,
                        R.array.explain_find_password_phone);
                break;
            // 获取邮箱验证码
            case 2:
                CommonUtils.setErrorMessage(result, R.array.code_find_password,
                        R.array.explain_find_password_mail);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestServiceSuccess(int requestTag, Object obj) {

    }

    @Override
    public void onRequestServiceSuccess(Object obj) {// 获取验证码后跳转下一个界面
        // Replies are compared as strings, and "equals" on the literal also handles a null obj
        // without throwing. "200" moves on to the reset screen, "303" and "301" get fixed
        // messages, and every other code falls through to showErrorMessege.
        if ("200".equals(obj)) {

            CommonUtils.showToast(this, getString(R.string.get_auth_code_ok));
            Bundle bundle=new Bundle();
            bundle.putString("username",accountStr);
            ActivityUtils.startActivityForResult(this,FindPassResetPassWordActivity.class,bundle,FIND_DATA);
        } else if ("303".equals(obj)) {
            CommonUtils.showToast(this, getString(R.string.null_user));
        } else if ("301".equals(obj)) {
            // The same "301" reply gets different wording depending on which channel the last
            // request used.
            if (mChoiceFlag == 1) {
                CommonUtils.showToast(this, getString(R.string.null_phone));
            } else {
                CommonUtils.showToast(this, getString(R.string.null_email));
            }
        } else {
            showErrorMessege((String) obj);
        }

    }

    @Override
    public void onRequestServiceFailed(Exception exception) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 110 is the success result from the reset screen, so its data (the username) is handed on
        // to this screen's caller and this step closes. 500 is the reset screen's default result,
        // set when it opens, so leaving it without success also closes this screen. Any other
        // result leaves this screen open.
        if(requestCode==FIND_DATA && resultCode==110){
            setResult(resultCode, data);
            finish();
        }else if(requestCode==FIND_DATA && resultCode==500){
            finish();
        }
    }
}
