/*
 * Runs the second step of password recovery: the user types a new password twice plus the
 * verification code, and the screen sends the request for the username received as an extra.
 * Submit comes from the confirm button or the code field's Done action, and both paths run
 * checkData. checkData validates locally, then passes an MD5 digest of the password to LoginBo.
 * The reply arrives in onRequestServiceSuccess, and this screen's result (110 with the name, or
 * the default 500) tells FindPassAuthCodeActivity whether to finish.
 */
package com.cysabex.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.MD5Utils;
import com.cysabex.login.bo.LoginBo;
import com.cysabex.standard.R;

public class FindPassResetPassWordActivity extends LoginBaseActivity implements View.OnClickListener,BaseService.ServiceListener {
    private static final String TAG            = FindPassResetPassWordActivity.class.getName();
    private static final boolean D              = true;

    private EditText mNewPasswordEt;
    private EditText mNewPasswordSureEt;
    private EditText mAuthCodeEt;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_find_pass_reset_password);
        // The username comes from the "username" extra that FindPassAuthCodeActivity puts in the
        // bundle, and it is the only identity sent with the change request.
        username=getIntent().getStringExtra("username");
        initView();
        setLinener();
    }

    @Override
    protected void initView() {
        super.initView();

        mNewPasswordEt = (EditText) findViewById(R.id.new_password_et);
        mNewPasswordSureEt = (EditText) findViewById(R.id.new_password_sure_et);
        mAuthCodeEt = (EditText) findViewById(R.id.find_code);
    }

    protected void setLinener() {
        super.setListener();

        // Sets the default result before any input, so backing out without a successful change
        // returns 500 to the caller. Only a "200" reply replaces it with 110.
        setResult(500);
        findViewById(R.id.affirm_submit_tv).setOnClickListener(this);

        mAuthCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i==EditorInfo.IME_ACTION_DONE){
                    // The code field is the last input, so Done on it submits the same way the
                    // confirm button does.
                    checkData();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id=view.getId();
        if(id==R.id.affirm_submit_tv){
            checkData();
        }
    }

    /**
     * Checks run in order and stop at the first failure. Length is measured after trimming, so
     * "abc12" (5 characters) gets pass_format even if the fields match, while "abc123" in both
     * passes on to the code check.
     */
    private void checkData(){
        String newPassWordStr = mNewPasswordEt.getText().toString()
                .trim();
        String newPassWordSureStr = mNewPasswordSureEt.getText()
                .toString().trim();
        String authCodeStr=mAuthCodeEt.getText().toString().trim();

        if(newPassWordStr.isEmpty()){
            CommonUtils.showToast(this,getString(R.string.null_pass));
        }else if(newPassWordSureStr.isEmpty()){
            CommonUtils.showToast(this,getString(R.string.null_pass));
        }else if((newPassWordStr.length() < 6) || (newPassWordSureStr.length() < 6)){
            CommonUtils.showToast(this,getString(R.string.pass_format));
        }else if(! newPassWordStr.equals(newPassWordSureStr)) {
            CommonUtils.showToast(this,getString(R.string.two_enterpass_no_same));
        }else if(authCodeStr.isEmpty()){
            CommonUtils.showToast(this,getString(R.string.null_authcode));
        }else{
            // A new LoginBo is built on each valid submit, with this activity as the listener for
            // the reply.
            LoginBo bo = new LoginBo(this, this);
            // Only the digest goes to LoginBo; the plain password is not passed on.
            String md5 = MD5Utils.stringToMD5(newPassWordStr);
            bo.modificationPassword(md5, authCodeStr, username);
        }
    }

    @Override
    public void onRequestServiceSuccess(Object obj) {
        // Codes are compared as strings. A code outside this list, including a null reply, shows
        // nothing and leaves the screen open for another try.
        if ("200".equals(obj)) {
            CommonUtils.showToast(this, getString(R.string.change_ok));
            Intent it=new Intent();
            it.putExtra("name",username);
            // Returns 110 together with the "name" extra. FindPassAuthCodeActivity forwards this
            // intent to its own caller and closes.
            setResult(110,it);
            finish();
        } else if ("400".equals(obj)) {
            CommonUtils.showToast(this, getString(R.string.parameter_abnormal));
        } else if ("301".equals(obj)) {
            CommonUtils.showToast(this, getString(R.string.auth_cade_inexistence));
        } else if ("206".equals(obj)) {
            CommonUtils.showToast(this, getString(R.string.auth_cade_overtime));
        } else if ("205".equals(obj)) {
            CommonUtils.showToast(this, getString(R.string.auth_cade_content_wrong));
        } else if ("202".equals(obj)) {
            CommonUtils.showToast(this, getString(R.string.change_password_failed));
        }
    }

    @Override
    public void onRequestServiceSuccess(int requestTag, Object obj) {

    }

    @Override
    public void onRequestServiceFailed(Exception exception) {
    }
}
