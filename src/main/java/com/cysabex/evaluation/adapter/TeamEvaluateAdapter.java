/*
 * Shows one row per team member, with a head image, a name and an evaluation count, built from
 * TeamEvaluateBean items. Rows are recycled through a ViewHolder stored in the view tag, and every
 * bind fills in the current bean's data. Tapping a row opens MyEvaluateActivity with a Bundle
 * holding the member's user id, the member's name and teamFlag set to true.
 */
package com.cysabex.evaluation.adapter;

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
import com.cysabex.evaluation.activity.MyEvaluateActivity;
import com.cysabex.evaluation.bean.TeamEvaluateBean;
import com.cysabex.standard.R;

import java.util.List;

public class TeamEvaluateAdapter extends BaseAdapter {

	/**
	 * Must be non-null, since getCount reads its size directly.
	 */
	private List<TeamEvaluateBean> list ;
	private Context context;
	private LayoutInflater inflater;
	
	public TeamEvaluateAdapter(List<TeamEvaluateBean> list, Context context) { 
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.team_evaluate_adapter_layout, null);
			vh.team_evaluate_layout = (RelativeLayout) convertView .findViewById(R.id.team_evaluate_layout);
			vh.team_evaluate_image = (ImageView) convertView.findViewById(R.id.team_evaluate_image);
			vh.team_evaluate_username = (TextView) convertView.findViewById(R.id.team_evaluate_username);
			vh.team_evaluate_count = (TextView) convertView .findViewById(R.id.team_evaluate_count);
			convertView.setTag(vh);
		} else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture this position's bean.
		final TeamEvaluateBean teamEvaluateBean = (TeamEvaluateBean) getItem(position);
		// The user id is already a string here; String.valueOf leaves it unchanged.
		Bitmap userImage = UserHeadImageService.getInstance().getUserHeadImage(context,String.valueOf(teamEvaluateBean.getUserId()), vh.team_evaluate_image);
		vh.team_evaluate_image.setImageBitmap(userImage);
		vh.team_evaluate_username.setText(teamEvaluateBean.getUserName());
		// The label is built by concatenation: the get string, then the count text (such as "5"),
		// then the line_evaluate string.
		vh.team_evaluate_count.setText(context.getResources().getString(R.string.get)+teamEvaluateBean.getCount()+context.getResources().getString(R.string.line_evaluate));
		// A new listener is set on every bind, replacing the one left by the row's previous item,
		// so a recycled row opens the member it now shows.
		vh.team_evaluate_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// userId is a String in this bean and is passed as a string extra, alongside the
				// name and the team flag.
				bundle.putString("userId", teamEvaluateBean.getUserId());
				bundle.putString("userName", teamEvaluateBean.getUserName());
				bundle.putBoolean("teamFlag", true);
				ActivityUtils.startActivity(context, MyEvaluateActivity.class,bundle);
			}
		});
		return convertView;
	}

	private static class ViewHolder{
		RelativeLayout team_evaluate_layout;
		ImageView team_evaluate_image;
		TextView team_evaluate_username;
		TextView team_evaluate_count;
	}
}
