/*
 * Grid of message recipients' head images with an add tile at the end and an optional delete
 * badge. getView loads each head through UserHeadImageService, treats the last entry named "add"
 * as the add button, and shows the delete icon only on the item chosen with setDeleteIndex. Each
 * delete icon carries its position as a tag and routes clicks through this adapter to the
 * DeleteFriendHeadImageCallBack, which can read the position back from the view. setLists and
 * setDeleteIndex only change fields, so the owner decides when to refresh the grid.
 */
package com.cysabex.personalcenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.personalcenter.bean.MessageNameBean;
import com.cysabex.standard.R;

import java.util.List;

public class NewAddMessageGridAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<MessageNameBean> lists;
    private LayoutInflater inflater;
    /**
     * Position whose delete icon is shown; -1 or any other negative value shows none.
     */
    private int deleteIndex = -1; // 显示删除按钮的项，-1表示不显示
    private DeleteFriendHeadImageCallBack deleteFriendHeadImageCallBack;

    public NewAddMessageGridAdapter(Context context, List<MessageNameBean> lists,
                                    DeleteFriendHeadImageCallBack mydeleteFriendHeadImageCallBack) {
        this.context = context;
        this.lists = lists;
        this.deleteFriendHeadImageCallBack = mydeleteFriendHeadImageCallBack;
        inflater = LayoutInflater.from(context);
    }

    public void setDeleteIndex(int deleteIndex) {
        this.deleteIndex = deleteIndex;
    }

    public void setLists(List<MessageNameBean> lists) {
        this.lists = lists;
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
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.new_add_message_grid_adapter, null);
            holder.new_add_message_grid_head_iv = (ImageView) convertView
                    .findViewById(R.id.new_add_message_grid_head_iv);
            holder.new_add_message_grid_delete_iv = (ImageView) convertView
                    .findViewById(R.id.new_add_message_grid_delete_iv);
            holder.new_add_message_grid_friend_text = (TextView) convertView
                    .findViewById(R.id.new_add_message_grid_friend_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageNameBean grdMessBean = getItem(position);
        // 每一项设置头像
        if (position != lists.size() - 1) { // 防止最后一个当成好友头像
            Bitmap bm = UserHeadImageService.getInstance()
                    .getUserHeadImage(context,
                            grdMessBean.getInfoNameId(),
                            holder.new_add_message_grid_head_iv);
            holder.new_add_message_grid_head_iv.setImageBitmap(bm);
            holder.new_add_message_grid_friend_text.setVisibility(View.VISIBLE);
        } else if (position == lists.size() - 1
                && "add".equals(grdMessBean.getInfoName())) { // 最后一个加号按钮
            holder.new_add_message_grid_head_iv
                    .setImageResource(R.drawable.compose_pic_add_pressed);
            holder.new_add_message_grid_friend_text.setVisibility(View.GONE);
        }
        // 每一项设置好友名称
        holder.new_add_message_grid_friend_text.setText(grdMessBean
                .getInfoName());
        // 删除的监听按钮
        holder.new_add_message_grid_delete_iv.setTag(position);
        // The position tag lets the callback tell which item to remove. Example: with three
        // friends plus the add tile at index 3, deleteIndex 1 shows the badge on item 1 only,
        // while deleteIndex 3 or -1 shows none, so the add tile never gets one.
        holder.new_add_message_grid_delete_iv.setOnClickListener(this);
        // 刚进入时"deleteIndex"为默认值-1
        if (deleteIndex >= 0 && deleteIndex == position
                && deleteIndex != lists.size() - 1)
            holder.new_add_message_grid_delete_iv.setVisibility(View.VISIBLE);
        else
            holder.new_add_message_grid_delete_iv.setVisibility(View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        ImageView new_add_message_grid_head_iv; // 每个消息头像
        ImageView new_add_message_grid_delete_iv; // 每个消息删除按钮
        TextView new_add_message_grid_friend_text; // 每个消息名称
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked delete icon unchanged; the callback given to the constructor must
        // not be null.
        this.deleteFriendHeadImageCallBack.setDeImagClick(v);
    }

    /**
     * 删除好友头像的监听接口
     *
     */
    public static interface DeleteFriendHeadImageCallBack {
        /**
         * 监听
         *
         * @param view
         */
        void setDeImagClick(View view);
    }

}
