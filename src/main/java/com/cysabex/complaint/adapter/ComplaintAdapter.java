/*
 * Binds a list of UserComplaintBean records to list rows. Each row shows an avatar, a name line, a
 * creation time and a status label. getView reuses rows through a ViewHolder kept as the view tag.
 * It then picks whose identity to show from three inputs: whether flag is null, the app type from
 * CysaBexApp, and the ComplaintList marker. Tapping a row opens ComplaintDetailsActivity with the
 * bound bean and the same flag.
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

import com.cysabex.common.AppBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.complaint.activity.ComplaintDetailsActivity;
import com.cysabex.complaint.bean.UserComplaintBean;
import com.cysabex.standard.R;

import java.util.List;

/**
 * @Description 所有投诉适配器
 */
public class ComplaintAdapter extends BaseAdapter {
    // 适配器数据源
    private List<UserComplaintBean> list;
    // 上下文对象
    private Context context;
    // 标记
    private String flag;
    // 用于区分投诉集合适配器
    private String ComplaintList;
    // 布局生成器对象
    private LayoutInflater inflater;

    /**
     * flag and ComplaintList stay fixed for the adapter's life and choose the getView branch for
     * every row. list must not be null, because getCount calls size on it directly.
     */
    public ComplaintAdapter(List<UserComplaintBean> list, Context context, String flag, String ComplaintList) {
        super();
        this.list = list;
        this.context = context;
        this.flag = flag;
        this.ComplaintList = ComplaintList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置集合
     *
     * @param list 集合对象
     */
    public void setList(List<UserComplaintBean> list) {
        // Only the reference is swapped and the list view is not told, so callers call
        // notifyDataSetChanged afterwards to redraw with the new data.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserComplaintBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and shift when items are
        // inserted or the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder ui;
        // A null convertView means no row can be recycled, so a fresh layout is inflated and its
        // five views are looked up once into the tag. Otherwise the holder is read back, and every
        // view is overwritten below because it still shows an earlier item.
        if (convertView == null) {
            ui = new ViewHolder();
            convertView = inflater.inflate(R.layout.complaint_adapter_layout, null);
            ui.complaint_adapter_image = (ImageView) convertView.findViewById(R.id.complaint_adapter_image);
            ui.complaint_adapter_name_tv = (TextView) convertView.findViewById(R.id.complaint_adapter_name_tv);
            ui.complaint_adapter_time_tv = (TextView) convertView.findViewById(R.id.complaint_adapter_time_tv);
            ui.complaint_adapter_state_tv = (TextView) convertView.findViewById(R.id.complaint_adapter_state_tv);
            ui.complaint_adapter_layout = (RelativeLayout) convertView.findViewById(R.id.complaint_adapter_layout);
            convertView.setTag(ui);
        } else {
            ui = (ViewHolder) convertView.getTag();
        }
        final UserComplaintBean userComplaintBean = getItem(position);
        // A null flag selects the display that depends on app type. Any non-null flag, whatever
        // its value, goes to the else branch, which shows the complainant or the anonymous label.
        if (flag == null) {
            if (CysaBexApp.getAppType() == AppBean.AppType.CLIENTC) {
                // On CLIENTC, only the exact marker "ComplaintList_C" shows the complainant. Any
                // other marker, null included, shows the person complained about.
                if (ComplaintList != null && "ComplaintList_C".equals(ComplaintList)) {
                    // 判断投诉信息是否是匿名投诉
                    if (userComplaintBean.getAnonymous() == 1) {
                        // For an anonymous complaint, the fixed default head replaces any avatar
                        // left in a recycled row, and the name line reads the complainant label
                        // plus the anonymous text.
                        ui.complaint_adapter_image.setImageResource(R.drawable.default_head);
                        ui.complaint_adapter_name_tv.setText(context.getResources().getString(R.string.complaint_person) + " : "
                                + context.getResources().getString(R.string.user_anonymouscomplaint));
                    }
                    // 否则则不是
                    else {
                        // The avatar service receives both the user id and the target ImageView,
                        // and the Bitmap it returns is set at once.
                        String userId = userComplaintBean.getFromUserVO().getUserId();
                        Bitmap userHeadImage = UserHeadImageService.getInstance().getUserHeadImage(context, userId,
                                ui.complaint_adapter_image);
                        ui.complaint_adapter_image.setImageBitmap(userHeadImage);
                        ui.complaint_adapter_name_tv.setText(context.getResources().getString(R.string.complaint_person) + " : "
                                + userComplaintBean.getFromUserVO().getUserName());
                    }
                } else {
                    // This branch reads toUserVO and ignores the anonymous value, because it names
                    // the complaint target. The target label is joined straight to the name,
                    // without the " : " separator.
                    String userId = userComplaintBean.getToUserVO().getUserId();
                    Bitmap userHeadImage = UserHeadImageService.getInstance().getUserHeadImage(context, userId,
                            ui.complaint_adapter_image);
                    ui.complaint_adapter_image.setImageBitmap(userHeadImage);
                    ui.complaint_adapter_name_tv.setText(context.getResources().getString(R.string.my_complaint_object)
                            + userComplaintBean.getToUserVO().getUserName());
                }
            } else {
                // App types other than CLIENTC show the complainant, using the same anonymity rule
                // as the non-null-flag branch.
                if (userComplaintBean.getAnonymous() == 1) {
                    ui.complaint_adapter_image.setImageResource(R.drawable.default_head);
                    ui.complaint_adapter_name_tv.setText(context.getResources().getString(R.string.complaint_person) + " : "
                            + context.getResources().getString(R.string.user_anonymouscomplaint));
                } else {
                    String userId = userComplaintBean.getFromUserVO().getUserId();
                    Bitmap userHeadImage = UserHeadImageService.getInstance().getUserHeadImage(context, userId,
                            ui.complaint_adapter_image);
                    ui.complaint_adapter_image.setImageBitmap(userHeadImage);
                    ui.complaint_adapter_name_tv.setText(context.getResources().getString(R.string.complaint_person) + " : "
                            + userComplaintBean.getFromUserVO().getUserName());
                }
            }
        }
        else {
            // 判断投诉信息是否是匿名投诉
            if (userComplaintBean.getAnonymous() == 1) {
                ui.complaint_adapter_image.setImageResource(R.drawable.default_head);
                ui.complaint_adapter_name_tv.setText(context.getResources().getString(R.string.complaint_person) + " : "
                        + context.getResources().getString(R.string.user_anonymouscomplaint));
            }
            // 否则则不是
            else {
                String userId = userComplaintBean.getFromUserVO().getUserId();
                Bitmap userHeadImage = UserHeadImageService.getInstance().getUserHeadImage(context, userId,
                        ui.complaint_adapter_image);
                ui.complaint_adapter_image.setImageBitmap(userHeadImage);
                ui.complaint_adapter_name_tv.setText(context.getResources().getString(R.string.complaint_person) + " : "
                        + userComplaintBean.getFromUserVO().getUserName());
            }
        }
        ui.complaint_adapter_time_tv.setText(TimeUtils.ComplaintChangeTimeMm(Long.valueOf(userComplaintBean
                .getCreateDateTime())));
        // 判断用户的处理状态
        int type = userComplaintBean.getStatus();
        // Status codes 0 to 4 map to fixed labels; for example, status 2 shows the in-progress
        // text. Any other value leaves the label untouched, so a recycled row keeps its previous
        // state text.
        switch (type) {
            // 待定点
            case 0:
                ui.complaint_adapter_state_tv.setText(context.getResources().getString(R.string.my_complaint_stay_designate));
                break;
            // 未处理
            case 1:
                ui.complaint_adapter_state_tv.setText(context.getResources().getString(R.string.my_complaint_not_dispose));
                break;
            // 投诉处理中
            case 2:
                ui.complaint_adapter_state_tv.setText(context.getResources().getString(R.string.my_complaint_dispose_center));
                break;
            // 无法处理
            case 3:
                ui.complaint_adapter_state_tv.setText(context.getResources().getString(R.string.my_complaint_cannot_solve));
                break;
            // 已解决
            case 4:
                ui.complaint_adapter_state_tv.setText(context.getResources().getString(R.string.my_complaint_already_solve));
                break;
            default:
                break;
        }
        // A new listener is attached on each bind and replaces the one from the row's previous
        // item, so a tap opens the bean now shown.
        ui.complaint_adapter_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle pBundle = new Bundle();
                // The details screen gets the bean under "userComplaintBean" and the flag under
                // "argsFlag". A null flag is stored as null.
                pBundle.putSerializable("userComplaintBean", userComplaintBean);
                pBundle.putString("argsFlag", flag);
                ActivityUtils.startActivity(context, ComplaintDetailsActivity.class, pBundle);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        // 头像
        ImageView complaint_adapter_image;
        // 投诉人
        TextView complaint_adapter_name_tv;
        // 投诉时间
        TextView complaint_adapter_time_tv;
        // 投诉状态
        TextView complaint_adapter_state_tv;
        // 投诉布局
        RelativeLayout complaint_adapter_layout;
    }
}
