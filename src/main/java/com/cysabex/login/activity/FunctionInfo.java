/*
 * A plain holder for one bottom-tab entry: its focused and unfocused image ids, its fragment, and
 * its button view.
 */
package com.cysabex.login.activity;

import android.app.Fragment;

import com.cysabex.common.view.CustomMainBottomView;

class FunctionInfo {
    public int focusImageId;//获得焦点后的图片id
    public int unfocusImageId;//失去焦点的图片id
    public Fragment fragment;
    public CustomMainBottomView imageView;//按钮布局
}
