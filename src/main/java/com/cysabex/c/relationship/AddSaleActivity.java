/*
 * Lets the user type or scan a salesman promo code and submit it to the server as a business
 * relationship. The field is prefilled from the launching intent's SaleManExtendCode extra, or
 * failing that from the logged-in user's current extend code. The scan button opens the scanner,
 * and its result fills the field in onActivityResult. Saving through the title-bar right icon
 * calls BusinessShipBo.addBusinessShip, whose listener callbacks post message 0 or 1 to a Handler
 * that shows a toast and, on success, closes the screen.
 */
package com.cysabex.c.relationship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysabex.c.R;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.others.scancode.ScanCodeActivity;
import com.cysabex.common.others.scancode.ScanCodeUtil;
import com.cysabex.common.others.scancode.VcardCode;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.view.JustifyTextView;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bo.BusinessShipBo;

public class AddSaleActivity extends BaseTitleActivity implements BaseService.ServiceListener {

	/**
	 * Key of the intent extra read in initData; a caller that puts a code under it gets that code
	 * shown in the field instead of the user's own.
	 */
	public static String SaleManExtendCode = "SaleManExtendCode";
	
	private RelativeLayout scan_code_layout_c;
	private EditText promo_code_et;
	private JustifyTextView promo_code_hint;
	private ImageView codeImageView;
	private ThemeImageView scan_code_add_salesman_btn;

	/**
	 * Last trimmed code sent to addBusinessShip, set each time save passes the checks in
	 * viewClick.
	 */
	private String newCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.relationship_activity_add_sale);
		setTitleContent(getResourceString(R.string.relationship_promo_code_add));
		// Clicks on the save icon come back to viewClick with the id R.id.iv_head_title_right.
		setTitleRightListener(R.drawable.save, this);
		// The business object gets this activity as its ServiceListener, so its request result
		// comes back through onRequestServiceSuccess or onRequestServiceFailed.
		shipBo = new BusinessShipBo(this, this);
	}

	@Override
	protected void initView() {
		
		scan_code_layout_c = (RelativeLayout)findViewById(R.id.scan_code_layout_c);

		promo_code_hint = (JustifyTextView) findViewById(R.id.promo_code_hint);

		promo_code_et = (EditText) findViewById(R.id.promo_code_et);
		// Caps the code at six characters.
		promo_code_et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		
		scan_code_add_salesman_btn = (ThemeImageView) findViewById(R.id.scan_code_add_salesman_btn);
		scan_code_add_salesman_btn.setThemeImageSource(R.drawable.quickmark);

		promo_code_hint.setText(getResources().getString(R.string.promo_code_hint_c));
	}

	@Override
	protected void setListener() {
		scan_code_add_salesman_btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		promo_code_et.setEnabled(true);
		promo_code_et.setFocusable(true);

		Bundle bundle = getIntent().getExtras();
		// Any extras bundle takes priority, even one without this key, in which case the field
		// gets whatever getString returns for a missing key.
		if (bundle != null) {
			String scanExtendCode = bundle.getString(SaleManExtendCode);
			promo_code_et.setText(scanExtendCode);
		} else {
			// The user's own code is shown only when it is not the empty string.
			if (!"".equals(LoginUserBean.getInstance().getExtendCode()))
				promo_code_et.setText(LoginUserBean.getInstance().getExtendCode());
		}
	}

	@Override
	protected void viewClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.iv_head_title_right) {

			newCode = promo_code_et.getText().toString().trim();

			// Blocks a request when nothing changed: if the user's code is "AB12CD" and the field
			// holds " AB12CD ", trimming makes them equal, so only the toast appears.
			if (TextUtils.isEmpty(newCode) || newCode.equals(LoginUserBean.getInstance().getExtendCode())) {
				showToast(getResources().getString(R.string.you_not_do_any_update));
				return;
			}

			shipBo.addBusinessShip(newCode);
		} else if (viewId == R.id.iv_head_title_left) {
			finish();
		} else if (viewId == R.id.scan_code_add_salesman_btn) {
			// Hides the keyboard before the scanner screen opens; the scanned result arrives in
			// onActivityResult.
			CommonUtils.hideSoftinput(this,promo_code_et);
			ScanCodeUtil.gotoActivity(this, true);
		}

	}

	@Override
	public void onRequestServiceSuccess(Object obj) {
		// Hands the outcome to the handler, which does the UI work; what 0 means success and 1
		// failure.
		sendHandlerMessage(handler, 0, null);
	}

	@Override
	public void onRequestServiceFailed(Exception exception) {
		sendHandlerMessage(handler, 1, null);
	}

	/**
	 * Maps what 0 to a success toast followed by finish, and what 1 to a toast asking for a
	 * correct code; other values are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showToast(getResources().getString(R.string.change_salesman_success));
				finish();
				break;
			case 1:
				showToast(getResources().getString(R.string.please_input_correct_code));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of the scan screen carrying a salesman card
		if (requestCode == 100 && resultCode == 101) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The scanner returns a serialized VcardCode under RETURN_USERBEAN. Its extend
				// code replaces the typed text, and the user still has to press save to submit it.
				VcardCode bean = (VcardCode) bundle.getSerializable(ScanCodeActivity.RETURN_USERBEAN);
				String extendCode = bean.getExtendCode();
				promo_code_et.setText(extendCode);
			}
		}
	};

	/**
	 * Created in onCreate and used by viewClick for the save request.
	 */
	private BusinessShipBo shipBo;

}
