/*
 * Configures ChoiceMessageAdapter through its constructor alone; the two false flags and the null
 * last argument are the whole difference, and no method is overridden.
 */
package com.cysabex.personalcenter.adapter;

import android.content.Context;

import com.cysabex.personalcenter.bean.MessageNameBean;

import java.util.List;

/**
 * 信息名称列表适配器: a ChoiceMessageAdapter with neither search divider nor check mark, so a row
 * shows only the info name.
 *
 */
public class MessageDesignationAdapter extends ChoiceMessageAdapter {

    public MessageDesignationAdapter(List<MessageNameBean> lists, Context context) {
        super(lists, context, false, false, null);
    }
}
