package com.cysabex.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysabex.personalcenter.bean.MessageNameBean;
import com.cysabex.standard.R;

import java.util.List;

/**
 * 信息名称列表适配器
 *
 */
public class MessageDesignationAdapter extends BaseAdapter {
    /**
     * The list is held as given, not copied, so changes to it show once the list view redraws.
     */
    private List<MessageNameBean> lists;
    private LayoutInflater inflater;

    public MessageDesignationAdapter(List<MessageNameBean> lists, Context context) {
        this.lists = lists;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public MessageNameBean getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameText;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choice_message_adapter_item,
                    null);
            nameText = (TextView) convertView
                    .findViewById(R.id.choice_message_adapter_text);
            convertView.setTag(nameText);
        } else {
            nameText = (TextView) convertView.getTag();
        }
        nameText.setText(getItem(position).getInfoName());
        return convertView;
    }
}
