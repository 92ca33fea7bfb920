/*
 * Binds TeamComplaintBean records to rows showing a user's avatar, name and complaint count,
 * reusing rows through a ViewHolder kept as the view tag. args and type are fixed at construction.
 * They are passed unchanged, with the tapped user's id and name, to TeamComplaintListActivity when
 * a row is clicked.
 */
package com.cysabex.complaint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.complaint.activity.TeamComplaintListActivity;
import com.cysabex.complaint.bean.TeamComplaintBean;
import com.cysabex.standard.R;

import java.util.List;

/**
 * @Description 投诉统计适配器
 */
public class TeamComplaintAdapter extends BaseAdapter {

    private List<TeamComplaintBean> list;

    private Context context;
    private LayoutInflater inflater;

    /**
     * args and type are not used for display. They are only forwarded in the click bundle under
     * "flagArgs" and "types".
     */
    private String args;
    private int type;

    public TeamComplaintAdapter(List<TeamComplaintBean> list, Context context, String args, int type) {
        super();
        this.list = list;
        this.context = context;
        this.args = args;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only the reference is replaced, so callers call notifyDataSetChanged afterwards to make the
     * list redraw.
     */
    public void setList(List<TeamComplaintBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // The declared return type is Object, so getView casts the result back to
        // TeamComplaintBean.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder ui;
        // New rows are inflated once and their four views are cached in the tag. Recycled rows
        // reuse those views, so every one is overwritten below.
        if (convertView == null) {
            ui = new ViewHolder();
            convertView = inflater.inflate(R.layout.team_evaluate_adapter_layout, null);
            ui.team_evaluate_layout = (RelativeLayout) convertView.findViewById(R.id.team_evaluate_layout);
            ui.team_evaluate_image = (ImageView) convertView.findViewById(R.id.team_evaluate_image);
            ui.team_evaluate_username = (TextView) convertView.findViewById(R.id.team_evaluate_username);
            ui.team_evaluate_count = (TextView) convertView.findViewById(R.id.team_evaluate_count);
            convertView.setTag(ui);
        } else {
            ui = (ViewHolder) convertView.getTag();
        }
        final TeamComplaintBean teamComplaintBean = (TeamComplaintBean) getItem(position);
        // 获取客户的头像
        Bitmap userHeadImage = UserHeadImageService.getInstance().getUserHeadImage(context, teamComplaintBean.getUserId(),
                ui.team_evaluate_image);
        // The avatar service is also handed the target ImageView, and the Bitmap it returns is set
        // at once.
        ui.team_evaluate_image.setImageBitmap(userHeadImage);
        ui.team_evaluate_username.setText(teamComplaintBean.getUsername());
        // The count sits between two string resources. For example, a count of 3 gives the first
        // label, then 3, then the second label, with no spaces added.
        ui.team_evaluate_count.setText(context.getResources().getString(R.string.get) + teamComplaintBean.getCount()
                + context.getResources().getString(R.string.line_complaint));
        // The listener is rebound on every call, so a recycled row opens the list for the user it
        // now shows.
        ui.team_evaluate_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle pBundle = new Bundle();
                pBundle.putString("userId", teamComplaintBean.getUserId());
                pBundle.putString("userName", teamComplaintBean.getUsername());
                pBundle.putString("flagArgs", args);
                pBundle.putInt("types", type);
                ActivityUtils.startActivity(context, TeamComplaintListActivity.class, pBundle);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout team_evaluate_layout;
        ImageView team_evaluate_image;
        TextView team_evaluate_username;
        TextView team_evaluate_count;
    }
}
