/*
 * Binds a list of MeetingListBean entries to list rows, each showing a meeting's title, date with
 * begin-end time, joined count, remaining places, a finished marker and an image. getView builds
 * or recycles a row through ViewHolder, then fills it from the list element one index past the row
 * position. getCount subtracts one to match that offset, so the first element of the list is never
 * shown.
 */
package com.cysabex.conferencetrain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.conferencetrain.bean.MeetingListBean;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 会议列表分配器
 * 
 */
public class MeetingListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MeetingListBean> meetingLists = new ArrayList<MeetingListBean>();
	/**
	 * Image loader whose disk cache directory is the save path for the OthersBucket type; it is
	 * used only for meetings that have an image path.
	 */
	private BitmapUtils bitmapUtils;
	
	
	
	public MeetingListAdapter(Context context,List<MeetingListBean> meetingLists) {
		super();
		this.context = context;
		this.meetingLists = meetingLists;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context, FileManager.getFileSavePath(FileOssManager.OSSBucketType.OthersBucket));
	}
	
	

	public List<MeetingListBean> getMeetingLists() {
		return meetingLists;
	}



	/**
	 * Swaps the backing list reference without notifying observers, so callers must call
	 * notifyDataSetChanged for the rows to redraw.
	 */
	public void setMeetingLists(List<MeetingListBean> meetingLists) {
		this.meetingLists = meetingLists;
	}



	@Override
	public int getCount() {
		// One row fewer than list entries, matching the position + 1 offset in getView: a list of
		// 4 beans yields 3 rows, showing elements 1 to 3.
		return meetingLists.size() - 1;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the bean; a caller needing the meeting indexes
		// getMeetingLists() with position + 1.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(
					R.layout.meeting_item_adapter, null);
			viewHolder.title_tv = (TextView) view
					.findViewById(R.id.title_tv);
			viewHolder.time_tv = (TextView) view
					.findViewById(R.id.time_tv);
			viewHolder.join_people_number_tv = (TextView) view
					.findViewById(R.id.join_people_number_tv);
			viewHolder.surplus_join_people_number_tv = (TextView) view
					.findViewById(R.id.surplus_join_people_number_tv);
			viewHolder.finish_tv = (TextView) view
					.findViewById(R.id.finish_tv);
			viewHolder.meeting_iv = (ImageView) view
					.findViewById(R.id.meeting_iv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.title_tv.setText(meetingLists.get(position + 1).getTitle());
		// Begin and end dates are stored as decimal text of long values and parsed back here, so a
		// non-numeric string throws NumberFormatException; the row reads as the formatted date, a
		// space, then begin-end hour and minute.
		String date = TimeUtils.ComplaintChangeTimeMm( Long.valueOf(meetingLists.get(position + 1).getMeetingBeginDate()));
		String beginTime = TimeUtils.transformHourMinute(Long.valueOf(meetingLists.get(position + 1).getMeetingBeginDate()));
		String endTime = TimeUtils.transformHourMinute(Long.valueOf(meetingLists.get(position + 1).getMeetingEndDate()));
		viewHolder.time_tv.setText(date+" "+beginTime+"-"+endTime);
		viewHolder.join_people_number_tv.setText(context.getResources().getString(R.string.already_join) + meetingLists.get(position + 1).getAlreadyJoin()+context.getResources().getString(R.string.person));
		// An empty quotas string means no cap and shows the unlimited label; otherwise remaining
		// places are quotas minus alreadyJoin, e.g. quotas "50" with alreadyJoin "12" shows 38.
		if("".equals(meetingLists.get(position + 1).getQuotas())){
			viewHolder.surplus_join_people_number_tv.setText(context.getResources().getString(R.string.residue_name_unlimited));
		}
		else{
			int sum = Integer.valueOf(meetingLists.get(position + 1).getQuotas());
			int already = Integer.valueOf(meetingLists.get(position + 1).getAlreadyJoin());
			String surplus = String.valueOf(sum - already);
			viewHolder.surplus_join_people_number_tv.setText(context.getResources().getString(R.string.residue_name) + surplus+context.getResources().getString(R.string.person));
		}

		// The finished marker shows once the current time is past the meeting end; both branches
		// set visibility because a recycled row may still carry the previous row's state.
		if (TimeUtils.getCurrentTimeInLong() > Long.valueOf(meetingLists.get(
				position + 1).getMeetingEndDate())) {
			viewHolder.finish_tv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.finish_tv.setVisibility(View.GONE);
		}
		// A null image path falls back to the drawable looked up by the name default_head;
		// otherwise the path is handed to bitmapUtils to load into the row's image view.
		if (meetingLists.get(position + 1).getMeetingImagePath() != null) {
			bitmapUtils.display(viewHolder.meeting_iv, meetingLists.get(position + 1).getMeetingImagePath());
		} else {
			viewHolder.meeting_iv.setImageResource(ResourceUtils
					.getDrawableResourceByName("default_head"));
		}
		return view;
	}

	/**
	 * Holds the six row views found once at inflation so later binds skip findViewById.
	 */
	public static class ViewHolder {
		TextView  title_tv;
		TextView  time_tv;
		TextView  join_people_number_tv;
		TextView  surplus_join_people_number_tv;
		TextView finish_tv;
		ImageView meeting_iv;
	}
}
