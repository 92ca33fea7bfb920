/*
 * Shows one modal uploading dialog at a time through a static field, reusing the loading layout
 * with a fixed uploading message set in onCreate. getInstance builds a new dialog when a different
 * context asks for it, and the overridden dismiss clears the field so the next request starts
 * afresh.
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

public class UploadDialog extends Dialog {

    private static final String TAG = UploadDialog.class.getName();
    private static UploadDialog mUploadDialog = null;
    /**
     * Each constructor overwrites this, so onCreate and the back-key listener use the context of
     * the most recently built dialog.
     */
    private static Context mContext = null;

    public UploadDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public UploadDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public UploadDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public static UploadDialog getInstance(Context context) {
        if (mUploadDialog != null) {
            // Compared by reference: show(A) followed by show(A) reuses one dialog, but a later
            // show(B) first dismisses A's dialog.
            if (context != mContext) {
                mUploadDialog.dismiss();
            }
        }
        // 上下文变化时旧对话框已被关闭，需要重新创建
        if (mUploadDialog == null) {
            mUploadDialog = new UploadDialog(context, R.style.dialog_style_loading);
        }
        return mUploadDialog;
    }

    public static void show(Context context) {
        // Takes no message; the text comes from onCreate, which Dialog.show runs on the first show
        // of each new instance.
        UploadDialog.getInstance(context).show();
    }

    public static void dismiss(Context context) {
        // The context argument is ignored; the current dialog, if there is one, is closed.
        if (mUploadDialog != null) {
            mUploadDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View loading_view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_loading, null);
        TextView msgTV = (TextView) loading_view
                .findViewById(R.id.tv_dialog_loading_msg);
        msgTV.setText(mContext.getString(R.string.dialog_warn_uploading));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(loading_view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mUploadDialog = null;
    }

    /**
     * 当back键被按下时，关闭对话框 用于有些界面，loading之后直接finish的设置
     *
     * @param bool 是否在按下back键时关闭对话框并finish当前界面
     * @return 当前对话框实例
     */
    public UploadDialog setOnKeyFinishListener(boolean bool) {
        if (!bool) {
            setOnKeyListener(null);
        } else {
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back dismisses the dialog and finishes mContext, so this setting needs an
                    // Activity context or the cast fails. Returning true marks the key as handled.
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
        return mUploadDialog;
    }

    /**
     * 设置对话框是否可以被取消
     *
     * @param bool 是否可取消
     * @return 当前对话框实例
     */
    public UploadDialog setLoadingCancelable(boolean bool) {
        // The first show runs onCreate, which sets cancelable to false again, so call this after
        // showing for the value to hold.
        setCancelable(bool);
        return mUploadDialog;
    }
}
