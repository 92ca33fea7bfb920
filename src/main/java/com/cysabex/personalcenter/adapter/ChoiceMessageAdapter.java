/*
 * Lists message names to choose from, one row per MessageNameBean in the given list. getView
 * reuses row views through a ViewHolder kept in the view tag, writes the bean's name, and shows
 * the checkmark image only on the row whose id matches the messageId passed in, and only when
 * selection marks are enabled. The flags and the selected id are fixed at construction, and no
 * setter changes them, so a different selection needs a new adapter.
 */
package com.cysabex.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysabex.common.view.ThemeImageView;
import com.cysabex.personalcenter.bean.MessageNameBean;
import com.cysabex.standard.R;

import java.util.List;

/**
 * 选择消息适配器
 *
 */
public class ChoiceMessageAdapter extends BaseAdapter {
    private List<MessageNameBean> lists;
    private boolean isSearch; // 是否搜索状态
    private LayoutInflater inflater;
    private Context myContext;
    private boolean isSelectBtn; // 是否有选中按钮
    /**
     * Id of the current choice; each bean's getInfoNameId() is compared with it to decide which
     * row carries the checkmark.
     */
    private String messageId;

    public ChoiceMessageAdapter(List<MessageNameBean> lists, Context context,
                                boolean isSearch, boolean isSelectBtn, String messageId) {
        this.lists = lists;
        this.myContext = context;
        this.isSearch = isSearch;
        this.isSelectBtn = isSelectBtn;
        this.messageId = messageId;

        // The inflater is created once here and reused by every getView call.
        inflater = LayoutInflater.from(myContext);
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
        // The row id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.choice_message_adapter_item,
                    null);
            viewHolder.choice_message_adapter_text = (TextView) convertView
                    .findViewById(R.id.choice_message_adapter_text);
            viewHolder.choice_message_adapter_image = (ThemeImageView) convertView
                    .findViewById(R.id.choice_message_adapter_image);
            viewHolder.choice_message_adapter_view_line = convertView
                    .findViewById(R.id.choice_message_adapter_view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MessageNameBean bean = getItem(position);
        viewHolder.choice_message_adapter_text
                .setText(bean.getInfoName());
        // Every row gets the checkmark drawable; the visibility check below decides whether it
        // appears.
        viewHolder.choice_message_adapter_image
                .setThemeImageSource(R.drawable.select_headline_checked);

        if (isSearch)
            viewHolder.choice_message_adapter_view_line
                    .setVisibility(View.VISIBLE);

        // Example: with isSelectBtn true and messageId "7", only the row whose bean id is "7"
        // shows the mark; with isSelectBtn false no row shows it. Visibility is set in both
        // branches so a recycled row never keeps an old mark.
        if (isSelectBtn && bean.getInfoNameId().equals(messageId))
            viewHolder.choice_message_adapter_image.setVisibility(View.VISIBLE);
        else
            viewHolder.choice_message_adapter_image.setVisibility(View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView choice_message_adapter_text; // 消息名称
        ThemeImageView choice_message_adapter_image; // 选中按钮还是三角按钮
        View choice_message_adapter_view_line; // 分割线
    }
}
