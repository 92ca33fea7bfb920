/*
 * Declares a single callback that receives the clicked View, letting an implementing class handle
 * that click.
 */
package com.cysabex.information.activity;

import android.view.View;

public interface InformationCommentInterface {
    void onClickDianZan(View view);
}
