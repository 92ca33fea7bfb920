/*
 * Builds one dialog from the common_sweet_alert_dialog layout and configures it through setters
 * that each return the dialog, so calls can be chained. The constructor looks up every view once,
 * sends both buttons to onClick and ends with changeAlertType, which picks the icon and whether
 * the input field shows. Listeners are read only at click time, so they may be set before or after
 * show.
 */
package com.cysabex.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.standard.R;

/**
 * 提示对话框（sweet alert 样式）：图标、标题、内容、确定/取消按钮，另有自定义View和文字输入两种用法。
 * Alert types: 0 normal, 1 error, 2 success, 4 custom image, 6 text input. A button
 * without a click listener just closes the dialog. The cancel button shows once it has a text
 * (or through showCancelButton).
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	private static final int ERROR_TYPE = 1;
	private static final int SUCCESS_TYPE = 2;
	private static final int CUSTOM_IMAGE_TYPE = 4;
	private static final int INPUT_TYPE = 6;

	private int mAlertType;
	private ImageView mIconView;
	private TextView mTitleView;
	private TextView mContentView;
	private EditText mInputView;
	private Button mConfirmButton;
	private Button mCancelButton;
	private Drawable mCustomImage;
	private OnSweetClickListener mConfirmClickListener;
	private OnSweetClickListener mCancelClickListener;
	private OnSweetInputCompleteListener mInputCompleteListener;

	/**
	 * 按钮点击回调
	 */
	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	/**
	 * 输入完成回调（点击确定时，先于确定按钮的回调）
	 */
	public interface OnSweetInputCompleteListener {
		void onComplete(String text);
	}

	public SweetAlertDialog(Context context, int alertType) {
		this(context, alertType, null);
	}

	/**
	 * @param contentView 显示在内容下方的自定义View
	 */
	public SweetAlertDialog(Context context, int alertType, View contentView) {
		super(context);
		// The title feature has to be requested before setContentView, since Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_sweet_alert_dialog);
		// Removes the default dialog window background so only what the layout itself draws is
		// visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(true);
		// The back key cancels the dialog; a touch outside it does not.
		setCanceledOnTouchOutside(false);

		mIconView = (ImageView) findViewById(R.id.common_sweet_icon);
		mTitleView = (TextView) findViewById(R.id.common_sweet_title);
		mContentView = (TextView) findViewById(R.id.common_sweet_content);
		mInputView = (EditText) findViewById(R.id.common_sweet_input);
		mConfirmButton = (Button) findViewById(R.id.common_sweet_confirm);
		mCancelButton = (Button) findViewById(R.id.common_sweet_cancel);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		// The custom frame stays hidden unless a view is given here.
		if (contentView != null) {
			FrameLayout custom = (FrameLayout) findViewById(R.id.common_sweet_custom);
			custom.addView(contentView);
			custom.setVisibility(View.VISIBLE);
		}
		changeAlertType(alertType);
	}

	/**
	 * 切换对话框类型（图标、输入框）
	 */
	public SweetAlertDialog changeAlertType(int alertType) {
		mAlertType = alertType;
		// The input field is visible only for type 6; every other type, including the custom image
		// type, hides it.
		mInputView.setVisibility(alertType == INPUT_TYPE ? View.VISIBLE : View.GONE);
		switch (alertType) {
			case ERROR_TYPE:
				showIcon(getContext().getResources().getDrawable(android.R.drawable.ic_delete));
				break;
			case SUCCESS_TYPE:
				showIcon(getContext().getResources().getDrawable(android.R.drawable.checkbox_on_background));
				break;
			case CUSTOM_IMAGE_TYPE:
				// Shows whatever setCustomImage stored earlier; with nothing stored the icon stays
				// hidden until setCustomImage supplies one.
				showIcon(mCustomImage);
				break;
			// Type 0 and any unknown value show no icon.
			default:
				showIcon(null);
				break;
		}
		return this;
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleView.setText(text);
		// Only null hides the title; an empty string keeps an empty title visible.
		mTitleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setTitleText(int resId) {
		return setTitleText(getContext().getString(resId));
	}

	public SweetAlertDialog setContentText(String text) {
		mContentView.setText(text);
		mContentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setContentText(int resId) {
		return setContentText(getContext().getString(resId));
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmButton.setText(text);
		return this;
	}

	public SweetAlertDialog setConfirmText(int resId) {
		return setConfirmText(getContext().getString(resId));
	}

	/**
	 * 设置取消按钮文字，并显示取消按钮
	 */
	public SweetAlertDialog setCancelText(String text) {
		mCancelButton.setText(text);
		// A null text hides the cancel button; any other text, even an empty one, shows it.
		return showCancelButton(text != null);
	}

	public SweetAlertDialog setCancelText(int resId) {
		return setCancelText(getContext().getString(resId));
	}

	public SweetAlertDialog showCancelButton(boolean isShow) {
		mCancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	/**
	 * null: the cancel button only closes the dialog
	 */
	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCustomImage(Drawable drawable) {
		mCustomImage = drawable;
		// The icon is refreshed only when already in custom image type; otherwise the drawable
		// waits for changeAlertType(4).
		if (mAlertType == CUSTOM_IMAGE_TYPE) {
			showIcon(drawable);
		}
		return this;
	}

	public SweetAlertDialog setCustomImage(int resId) {
		return setCustomImage(getContext().getResources().getDrawable(resId));
	}

	public SweetAlertDialog setOnSweetInputCompleteListener(OnSweetInputCompleteListener listener) {
		mInputCompleteListener = listener;
		return this;
	}

	/**
	 * 输入框的初始文字，光标在末尾
	 */
	public void setEditText(String text) {
		mInputView.setText(text);
		if (text != null) {
			// Puts the cursor after the last character; with null no selection is set.
			mInputView.setSelection(text.length());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mConfirmButton) {
			// The input text is delivered before the confirm listener runs, so that listener can
			// already use it; it is read only for type 6.
			if (mAlertType == INPUT_TYPE && mInputCompleteListener != null) {
				mInputCompleteListener.onComplete(mInputView.getText().toString());
			}
			// A confirm listener replaces the default close, so it must call dismiss itself if the
			// dialog should go away.
			if (mConfirmClickListener != null) {
				mConfirmClickListener.onClick(this);
			} else {
				dismiss();
			}
		} else if (v == mCancelButton) {
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick(this);
			} else {
				dismiss();
			}
		}
	}

	private void showIcon(Drawable drawable) {
		mIconView.setImageDrawable(drawable);
		// A null drawable hides the icon view rather than leaving an empty gap.
		mIconView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
	}
}
