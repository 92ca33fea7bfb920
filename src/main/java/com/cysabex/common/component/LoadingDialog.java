/*
 * Shows one modal loading dialog at a time, held in a static field, with either a default loading
 * message or one the caller gives. getInstance replaces the dialog when a different context asks
 * for it, and the overridden dismiss clears the field so the next request builds a new one. The
 * message view is found when the dialog is first shown, so show sets the text only after showing.
 */
package com.cysabex.common.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cysabex.standard.R;

public class LoadingDialog extends Dialog {

    private static final String TAG = LoadingDialog.class.getName();
    private static TextView tv_dialog_loading_msg;
    private static LoadingDialog mLoadingDialog = null;
    /**
     * Every constructor overwrites this, so it holds the context of the most recently built
     * dialog; onCreate inflates with it.
     */
    private static Context mContext = null;

    public LoadingDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public LoadingDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public static LoadingDialog getInstance(Context context) {
        if (mLoadingDialog != null) {
            // Compared by reference: show(A) followed by show(A) reuses one dialog, but a later
            // show(B) dismisses A's dialog and builds a new one for B.
            if (context != mContext) {
                mLoadingDialog.dismiss();
            }
        }
        // 上下文变化时旧对话框已被关闭，需要重新创建
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context, R.style.dialog_style_loading);
        }
        return mLoadingDialog;
    }

    public static void show(Context context) {
        if (context != null) {
            try {
                LoadingDialog.getInstance(context).show();
                // Dialog.show runs onCreate on its first call, and onCreate assigns this view, so
                // this order matters. Any exception, including one from a null view, is swallowed,
                // and the dialog may then be showing without the text.
                tv_dialog_loading_msg.setText(R.string.dialog_warn_loading);
            } catch (Exception e) {
            }
        }
    }

    public static void show(Context context, String tipString) {
        if (context != null) {
            try {
                LoadingDialog.getInstance(context).show();
                tv_dialog_loading_msg.setText(tipString);
            } catch (Exception e) {
            }
        }
    }

    public static void dismiss(Context context) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View loading_view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_loading, null);
        tv_dialog_loading_msg=(TextView)loading_view.findViewById(R.id.tv_dialog_loading_msg);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(loading_view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mLoadingDialog = null;
    }

    /**
     * 当back键被按下时，关闭对话框 用于有些界面，loading之后直接finish的设置
     *
     * @param bool 是否在按下back键时关闭对话框并finish当前界面
     * @return 当前对话框实例
     */
    public LoadingDialog setOnKeyFinishListener(boolean bool) {
        if (!bool) {
            setOnKeyListener(null);
        } else {
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back closes the dialog and finishes mContext, which must be an Activity or
                    // the cast throws. Returning true keeps the key from going any further.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        ((Activity) mContext).finish();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        return mLoadingDialog;
    }

    /**
     * 设置对话框是否可以被取消
     *
     * @param bool 是否可取消
     * @return 当前对话框实例
     */
    public LoadingDialog setLoadingCancelable(boolean bool) {
        // onCreate sets cancelable back to false on the first show, so a value set before that
        // does not last.
        setCancelable(bool);
        return mLoadingDialog;
    }
}
