/*
 * Renders a list of UserEvaluateBean records as rows, each showing a head image, a user name, a
 * formatted time, the comment text and a star rating. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so child views are looked up only when a row is first
 * inflated. The flag given at construction decides whether the anonymous field is honoured.
 * setList swaps the backing list, but the host still has to refresh the view itself.
 */
package com.cysabex.evaluation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.evaluation.bean.UserEvaluateBean;
import com.cysabex.standard.R;

import java.util.List;

/**
 * 评价列表适配器
 * 
 */
public class EvaluationAdapter extends BaseAdapter {

    /**
     * Backing rows; getCount and getItem read it directly, so it must be non-null before the
     * adapter is attached.
     */
    private List<UserEvaluateBean> list;

    private Context context;

    private LayoutInflater inflater;
    
    /**
     * When true, rows whose anonymous value is nonzero are masked in getView; when false, every
     * row shows the stored username.
     */
    private boolean flag;

    public EvaluationAdapter(List<UserEvaluateBean> list, Context context,boolean flag) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    
    /**
     * Replaces the reference only and does not call notifyDataSetChanged, so callers must trigger
     * the refresh after swapping.
     */
    public void setList(List<UserEvaluateBean> list){
    	this.list = list;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A fresh row is inflated and its children are looked up once; a recycled row already
        // carries its ViewHolder in the tag set below.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.evaluation_adapter, null);
            vh.evaluation_list_head_image = (ImageView) convertView.findViewById(R.id.evaluation_list_head_image);
            vh.evaluation_list_username = (TextView) convertView.findViewById(R.id.evaluation_list_username);
            vh.evaluation_list_time = (TextView) convertView.findViewById(R.id.evaluation_list_time);
            vh.evaluation_list_content = (TextView) convertView.findViewById(R.id.evaluation_list_content);
            vh.evaluation_list_ratingbar = (RatingBar) convertView.findViewById(R.id.evaluation_list_ratingbar);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final UserEvaluateBean bean = (UserEvaluateBean) getItem(position);
        // The head image is looked up by the user id turned into a string (id 42 becomes "42"),
        // and the target ImageView is passed along with it.
        Bitmap userImage = UserHeadImageService.getInstance().getUserHeadImage(context,
                String.valueOf(bean.getUserId()), vh.evaluation_list_head_image);
        vh.evaluation_list_head_image.setImageBitmap(userImage);
        // With flag true and anonymous 1, the row shows the anonymity string and the default head,
        // replacing the bitmap just set; with anonymous 0, or with flag false, the real username
        // is shown with the fetched image.
        if(flag){
        	if(bean.getAnonymous() == 0 ){
        		vh.evaluation_list_username.setText(bean.getUsername()); 
        	}else{
        		vh.evaluation_list_username.setText(context.getResources().getString(R.string.anonymity_user));
        		vh.evaluation_list_head_image.setImageResource(R.drawable.default_head);
        	}
        }else{
        	vh.evaluation_list_username.setText(bean.getUsername()); 
        }
        // creationDate is a long timestamp, which TimeUtils turns into display text.
        vh.evaluation_list_time.setText(TimeUtils.EvaluateChangeTimeMm(bean.getCreationDate()));
        vh.evaluation_list_content.setText(bean.getContent());
        // The integer level becomes the bar's float rating, so level 4 sets 4.0.
        vh.evaluation_list_ratingbar.setRating(bean.getLevel());
        return convertView;
    }

    /**
     * Caches a row's child views so rebinding a recycled row skips findViewById; an instance lives
     * in the row's tag.
     */
    public static class ViewHolder {
        ImageView evaluation_list_head_image;
        TextView evaluation_list_username;
        TextView evaluation_list_time;
        TextView evaluation_list_content;
        RatingBar evaluation_list_ratingbar;
    }

}
