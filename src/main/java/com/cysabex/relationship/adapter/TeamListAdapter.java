/*
 * Shows each team by name with the expand icon always hidden. The team flagged "0" as current gets
 * the localized current-team label added in square brackets.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.relationship.bean.TeamBean;
import com.cysabex.standard.R;

/*
 *团队列表适配器
*/

public class TeamListAdapter extends CommonBaseAdapter<TeamBean> {

	
	
	public TeamListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		if (view == null) {
			mHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_team, null);
			mHolder.name = (TextView) view.findViewById(R.id.item_team_content_tv);
			mHolder.expend = (ImageView) view.findViewById(R.id.item_team_expend_iv);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// Hidden on every bind, so no row in this list ever shows the icon.
		mHolder.expend.setVisibility(View.GONE);
		TeamBean bean = getItem(postion);
		// Always set first, so a recycled row loses a previous current-team suffix; for example, a
		// current team "Alpha" is then rewritten as "Alpha[current team]".
		mHolder.name.setText(bean.getTeamName());
		
		// "0"表示当前团队
		if ("0".equals(bean.getIsCurrentTeam())) {
			mHolder.name.setText(bean.getTeamName()+"["+context.getResources().getString(R.string.current_team)+"]");
		}

		return view;
	}
	
	class ViewHolder {
		TextView name;
		ImageView expend;
		View line;
	}

}
