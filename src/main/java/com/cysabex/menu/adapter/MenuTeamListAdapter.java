/*
 * Adapter that lists TeamBean names, coloured red when getIsCurrentTeam returns "0" and white
 * otherwise; the list is held by reference and can be replaced through setTeams.
 */
package com.cysabex.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysabex.relationship.bean.TeamBean;
import com.cysabex.standard.R;

import java.util.List;

public class MenuTeamListAdapter extends BaseAdapter {
	private Context mContext;
	private List<TeamBean> teams;
	private LayoutInflater inflater;

	public MenuTeamListAdapter(Context mContext, List<TeamBean> teams) {
		this.mContext = mContext;
		this.teams = teams;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the rows already shown to
	 * update.
	 */
	public void setTeams(List<TeamBean> teams) {
		this.teams = teams;
	}

	@Override
	public int getCount() {
		return teams.size();
	}

	@Override
	public TeamBean getItem(int position) {
		return teams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.menu_right_addressbook_team_list_linearlayout, null);
			viewHolder.teamName = (TextView) convertView.findViewById(R.id.menu_right_addressbook_team_list_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		TeamBean team = getItem(position);
		viewHolder.teamName.setText(team.getTeamName());
		// Comparing from the constant side means a null flag gives white instead of an exception;
		// both branches set a colour because a recycled row would otherwise keep the previous
		// team's colour.
		if ("0".equals(team.getIsCurrentTeam())) {
			viewHolder.teamName.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			viewHolder.teamName.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView teamName;
	}

}
