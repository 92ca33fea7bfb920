/*
 * Shows a paged, pull-to-refresh list of meetings filtered by a date code and a meeting-type code,
 * with the first meeting also shown in a header view. MeetingListBO makes the requests and calls
 * back through the ServiceListener methods. Those callbacks post to the handler, which merges
 * results into meetingLists and redraws through returnMeetingListData or returnMeetingTypeData.
 * page, meetingType and dateType are shared by onRefresh, onLoadMore and the dropdown selection,
 * and every request sends all of them. One ListView serves as the dropdown for both filters.
 * Tapping a meeting opens its details for a result, and result codes 100 or 150 trigger a reload.
 */
package com.cysabex.conferencetrain.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.zlistview.widget.ZListView;
import com.cysabex.conferencetrain.adapter.MeetingListAdapter;
import com.cysabex.conferencetrain.adapter.PullDownAdapter;
import com.cysabex.conferencetrain.bean.MeetingListBean;
import com.cysabex.conferencetrain.bo.MeetingListBO;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConferenceInviteFragment extends Fragment implements
		BaseService.ServiceListener, ZListView.IXListViewListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private int page = 1;// 页码
	private int pageSize = 10;// 每页记录数
	private int meetingType = 0;// 会议类型
	private int dateType = 15;// 时间类型，默认近三个月

	// 所有会议的listview
	private ZListView conference_invite_listview;
	// 下拉列表
	private ListView pull_down_listview;
	// 头布局
	private View meeting_head_layout;
	// 头布局中的控件
	private ImageView head_meeting_iv;
	private TextView head_title_tv;
	private TextView head_time_tv;
	private TextView head_finish_tv;
	private TextView head_join_people_number_tv;
	private TextView head_surplus_join_people_number_tv;
	// 时间
	private RelativeLayout date_relativeLayout;
	private TextView date_tv;
	// 全部
	private RelativeLayout all_date_relativeLayout;
	private TextView all_date_tv;
	// 透明背景
	private View lucency_background;
	// 暂无任何数据提示界面
	private LinearLayout null_linearlayout;

	private PullDownAdapter adapter;
	private List<MeetingListBean> meetingLists = new ArrayList<MeetingListBean>();
	private List<MeetingListBean> meetingtype = new ArrayList<MeetingListBean>();
	private MeetingListAdapter meetingListAdapter = null;
	private BitmapUtils bitmapUtils;
	private MeetingListBO meetingListBO;
	private ArrayList<String> months;
	/**
	 * Codes that run parallel to months: picking index n in the dropdown sets dateType or
	 * meetingType to array.get(n), and the label to months.get(n).
	 */
	private ArrayList<Integer> array;

	/**
	 * True while the dropdown holds date choices and false while it holds meeting types;
	 * onItemClick reads it to decide which filter the picked code goes to.
	 */
	private boolean timeAndTypeFlag;// 时间和类型的标记
	/**
	 * Tracks whether the dropdown and its see-through backdrop are showing; every toggle changes
	 * both views and this flag together.
	 */
	private boolean flag = false;
	/**
	 * Starts at 2 because the date list built in onClick puts code 15 at index 2, which matches
	 * the default dateType.
	 */
	private int myPosition = 2;// 标记时间的position
	/**
	 * Defaults to 0, the "all" entry that returnMeetingTypeData inserts with code 0, which matches
	 * the default meetingType.
	 */
	private int typePosition;// 标记type的position

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.conference_invite_fragment, null);
		initViews(view);
		// initViews must run first, because initDatas starts a request whose result is written
		// into those views, and setListeners configures the list that initViews finds.
		initDatas();
		setListeners();
		return view;
	}

	/**
	 * 初始化视图
	 * */
	private void initViews(View view) {
		date_tv = (TextView) view.findViewById(R.id.date_tv);
		all_date_tv = (TextView) view.findViewById(R.id.all_date_tv);

		conference_invite_listview = (ZListView) view
				.findViewById(R.id.conference_invite_listview);
		pull_down_listview = (ListView) view.findViewById(R.id.pull_down_listview);
		lucency_background = view.findViewById(R.id.lucency_background);
		null_linearlayout = (LinearLayout) view
				.findViewById(R.id.null_linearlayout);

		date_relativeLayout = (RelativeLayout) view
				.findViewById(R.id.date_relativeLayout);
		all_date_relativeLayout = (RelativeLayout) view
				.findViewById(R.id.all_date_relativeLayout);

		meeting_head_layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.meeting_head_layout, null);

		// 头部控件初始化
		head_meeting_iv = (ImageView) meeting_head_layout
				.findViewById(R.id.head_meeting_iv);
		head_title_tv = (TextView) meeting_head_layout
				.findViewById(R.id.head_title_tv);
		head_time_tv = (TextView) meeting_head_layout
				.findViewById(R.id.head_time_tv);
		head_finish_tv = (TextView) meeting_head_layout
				.findViewById(R.id.head_finish_tv);
		head_join_people_number_tv = (TextView) meeting_head_layout
				.findViewById(R.id.head_join_people_number_tv);
		head_surplus_join_people_number_tv = (TextView) meeting_head_layout
				.findViewById(R.id.head_surplus_join_people_number_tv);
		// The list's refresh header takes position 0 and this header, which shows the first
		// meeting, position 1, so every item position is one past its meetingLists index.
		conference_invite_listview.addHeaderView(meeting_head_layout, null,
				true);

	}

	/**
	 * 初始化数据
	 * */
	private void initDatas() {
		// 图片加载工具
		bitmapUtils = new BitmapUtils(getActivity(), FileManager
				.getFileSavePath(FileOssManager.OSSBucketType.OthersBucket));
		meetingListBO = new MeetingListBO(getActivity(), this);
		// 获取会议列表
		meetingListBO.getMeetingList(meetingType + "", dateType + "", page
				+ "", pageSize + "");
	}

	/**
	 * 设置监听器
	 * */
	private void setListeners() {
		// Load-more starts disabled; returnMeetingListData turns it on only when the loaded count
		// allows another page.
		conference_invite_listview.setPullLoadEnable(false);
		conference_invite_listview.setPullRefreshEnable(true);
		conference_invite_listview.setFooterDividersEnabled(false);
		conference_invite_listview.setHeaderDividersEnabled(false);
		conference_invite_listview.setXListViewListener(this);

		date_relativeLayout.setOnClickListener(this);
		all_date_relativeLayout.setOnClickListener(this);
		lucency_background.setOnClickListener(this);
		pull_down_listview.setOnItemClickListener(this);
		conference_invite_listview.setOnItemClickListener(this);
	}

	protected void returnMeetingListData() {
		null_linearlayout.setVisibility(View.GONE);
		meeting_head_layout.setVisibility(View.VISIBLE);
		conference_invite_listview.setVisibility(View.VISIBLE);

		// Load-more stays enabled only when the item count is a multiple of 5. For example, 10 or
		// 20 items enable it, while a total of 13 disables it, so a short page ends paging.
		if (meetingLists != null && meetingLists.size() % 5 == 0) {
			conference_invite_listview.setPullLoadEnable(true);
		} else {
			conference_invite_listview.setPullLoadEnable(false);
		}

		if (meetingLists != null) {
			// 显示第一个会议的简要信息
			if (meetingLists.get(0).getMeetingImagePath() != null) {
				bitmapUtils.display(head_meeting_iv, meetingLists.get(0)
						.getMeetingImagePath());
			} else {
				head_meeting_iv.setImageResource(ResourceUtils
						.getDrawableResourceByName("bacground"));
			}
			head_title_tv.setText(meetingLists.get(0).getTitle());
			String date = TimeUtils.ComplaintChangeTimeMm(Long
					.valueOf(meetingLists.get(0).getMeetingBeginDate()));
			String beginTime = TimeUtils.transformHourMinute(Long
					.valueOf(meetingLists.get(0).getMeetingBeginDate())
					.longValue());
			String endTime = TimeUtils.transformHourMinute(Long
					.valueOf(meetingLists.get(0).getMeetingEndDate())
					.longValue());

			// The time line shows the date, then the begin and end hour-minute joined by a dash,
			// all taken from the same numeric strings.
			head_time_tv
					.setText(date + " " + beginTime + "-" + endTime);
			head_join_people_number_tv.setText(getResources().getString(
					R.string.already_join)
					+ meetingLists.get(0).getAlreadyJoin()
					+ getResources().getString(R.string.person));

			// An empty quota string means no limit. Otherwise the remaining seats are quota minus
			// already joined; for example, a quota of 50 with 12 joined shows 38.
			if ("".equals(meetingLists.get(0).getQuotas())) {
				head_surplus_join_people_number_tv.setText(getResources()
						.getString(R.string.residue_name_unlimited));
			} else {
				int sum = Integer.valueOf(meetingLists.get(0).getQuotas());
				int already = Integer
						.valueOf(meetingLists.get(0).getAlreadyJoin());
				String surplus = String.valueOf(sum - already);
				head_surplus_join_people_number_tv.setText(getResources()
						.getString(R.string.residue_name)
						+ surplus
						+ getResources().getString(R.string.person));
			}

			long currentTime = TimeUtils.getCurrentTimeInLong();
			long meetingEndTime = Long.valueOf(meetingLists.get(0)
					.getMeetingEndDate());
			// The finished label shows only once the current time is past the meeting's end time.
			if (currentTime > meetingEndTime) {
				head_finish_tv.setVisibility(View.VISIBLE);
			} else {
				head_finish_tv.setVisibility(View.GONE);
			}
		}
		setAdapter();
	}

	private void setAdapter() {
		// The adapter is created once and afterwards only given the new list and notified. Both
		// the refresh and load-more indicators are stopped after every redraw.
		if (meetingListAdapter == null) {
			meetingListAdapter = new MeetingListAdapter(getActivity(),
					meetingLists);
			conference_invite_listview.setAdapter(meetingListAdapter);
		} else {
			meetingListAdapter.setMeetingLists(meetingLists);
			meetingListAdapter.notifyDataSetChanged();
		}
		conference_invite_listview.stopRefresh();
		conference_invite_listview.stopLoadMore();
	}

	protected void returnMeetingTypeData() {
		if (meetingtype != null) {
			// Receiving type data toggles the dropdown the same way the date button does, since
			// this request is started by tapping the type button.
			if (flag == false) {
				pull_down_listview.setVisibility(View.VISIBLE);
				lucency_background.setVisibility(View.VISIBLE);
				flag = true;
			} else {
				pull_down_listview.setVisibility(View.GONE);
				lucency_background.setVisibility(View.GONE);
				flag = false;
			}
			months = new ArrayList<String>();
			array = new ArrayList<Integer>();

			// Type ids become the codes and type names become the labels. An "all" entry with code
			// 0 is then put at index 0, shifting each type down by one.
			for (int i = 0; i < meetingtype.size(); i++) {
				array.add(Integer.valueOf(meetingtype.get(i).getTypeId()));
				months.add(meetingtype.get(i).getTypeName());
			}
			months.add(0, getResources().getString(R.string.all_date_tv));
			array.add(0, Integer.valueOf(0));
		}
		adapter = new PullDownAdapter(getActivity(), months);
		pull_down_listview.setAdapter(adapter);
		// Highlights the type picked last, which is kept in typePosition.
		adapter.setPosition(typePosition);
	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Results are posted to the handler so that view updates run on the handler's thread, not
		// the callback's. Tag 1 carries the meeting list and tag 2 the meeting types.
		if (requestTag == 1) {// 获取会议列表
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = obj;
			message.sendToTarget();
		}
		if (requestTag == 2) {// 获取会议类型
			Message message = handler.obtainMessage();
			message.what = 2;
			message.obj = obj;
			message.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception exception) {
		// When nothing is loaded yet, the adapter is still attached so the list can be shown
		// empty.
		if (meetingLists.size() == 0) {
			setAdapter();
		}

		// A null exception is handled as no more data. On page 1 the list is emptied and the
		// empty-state view replaces the list. On a later page, the page counter steps back to undo
		// onLoadMore's increment, and the loaded items stay.
		if (exception == null) {
			CommonUtils.showToast(getActivity(), getResources().getString(
					R.string.data_already_all_upload));
			if (page == 1) {
				page = 1;
				meetingLists.clear();
				setAdapter();
			} else {
				page = page - 1;
			}
			if (meetingLists.size() == 0) {
				null_linearlayout.setVisibility(View.VISIBLE);
				meeting_head_layout.setVisibility(View.GONE);
				conference_invite_listview.setVisibility(View.GONE);
			}
			conference_invite_listview.stopRefresh();
			conference_invite_listview.stopLoadMore();
		} else {
			// Any other failure keeps the loaded items, shows the analysis_exception toast and
			// steps page back the same way, so the next load-more asks for the same page again.
			setAdapter();
			CommonUtils.showToast(getActivity(), getResources().getString(
					R.string.analysis_exception));
			if (page == 1) {
				page = 1;
			} else {
				page = page - 1;
			}
			conference_invite_listview.stopRefresh();
			conference_invite_listview.stopLoadMore();
		}
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {

	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 会议列表
				// Page 1 replaces the list, as on a refresh or a new filter, while later pages
				// append; for example, page 2 adds its items after the first page's 10.
				if (page == 1) {
					meetingLists.clear();
				}
				meetingLists.addAll((List<MeetingListBean>) msg.obj);
				returnMeetingListData();
				break;

			case 2:// 会议类型
				meetingtype = (List<MeetingListBean>) msg.obj;
				returnMeetingTypeData();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Resets to the first page with the current filters; onResume and a details result both
		// come through here.
		page = 1;
		meetingListBO.getMeetingList(meetingType + "", dateType + "", page
				+ "", pageSize + "");
	}

	@Override
	public void onLoadMore() {
		// Increments before requesting; if the request fails, onRequestServiceFailed steps page
		// back.
		page = page + 1;
		meetingListBO.getMeetingList(meetingType + "", dateType + "", page
				+ "", pageSize + "");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date_relativeLayout) {// 时间
			timeAndTypeFlag = true;
			if (flag == false) {
				pull_down_listview.setVisibility(View.VISIBLE);
				lucency_background.setVisibility(View.VISIBLE);
				flag = true;
			} else {
				pull_down_listview.setVisibility(View.GONE);
				lucency_background.setVisibility(View.GONE);
				flag = false;
			}

			// Calendar.MONTH is zero-based, so month + 1 is the current month number. In March
			// (MONTH 2), the loop adds 3 to 12.
			int month = Calendar.getInstance().get(Calendar.MONTH);
			months = new ArrayList<String>();
			array = new ArrayList<Integer>();

			for (int i = month + 1; i < 13; i++) {
				array.add(Integer.valueOf(i));
				months.add(i + getResources().getString(R.string.month));
			}
			months.add(0,
					getResources().getString(R.string.recently_three_month));
			months.add(0, getResources().getString(R.string.recently_one_month));
			months.add(0, getResources().getString(R.string.date_tv));

			// The three fixed choices are inserted at the front in reverse order, so they end up
			// as codes 13, 14, 15 at indexes 0 to 2. In March, array reads 13, 14, 15, 3, ..., 12.
			array.add(0, 15);
			array.add(0, 14);
			array.add(0, 13);

			adapter = new PullDownAdapter(getActivity(), months);
			pull_down_listview.setAdapter(adapter);
			adapter.setPosition(myPosition);
		}
		if (v.getId() == R.id.all_date_relativeLayout) {// 所有会议
			timeAndTypeFlag = false;
			// The type dropdown is filled only when the type request returns, in
			// returnMeetingTypeData.
			meetingListBO.getMeetingTypeData();
		}

		// Tapping the backdrop closes the dropdown without changing any filter.
		if (v.getId() == R.id.lucency_background) {// 透明背景
			pull_down_listview.setVisibility(View.GONE);
			lucency_background.setVisibility(View.GONE);
			flag = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		if (parent == pull_down_listview) {// 下拉listview
			pull_down_listview.setVisibility(View.GONE);
			lucency_background.setVisibility(View.GONE);
			null_linearlayout.setVisibility(View.GONE);
			flag = false;
			// The picked index maps to a code through array and to a label through months. The
			// index is kept so the dropdown highlights it when reopened.
			if (timeAndTypeFlag == true) {
				dateType = array.get(position);
				myPosition = position;
				date_tv.setText(months.get(position));
			} else {
				meetingType = array.get(position);
				typePosition = position;
				all_date_tv.setText(months.get(position));
			}
			// 筛选条件改变后从第一页重新加载
			page = 1;
			meetingListBO.getMeetingList(meetingType + "", dateType + "", page
					+ "", pageSize + "");
		}

		// Position 0 opens nothing; other positions read meetingLists at position - 1. Request
		// code 50 is the code onActivityResult checks to decide on a reload.
		if (parent == conference_invite_listview && position > 0) {// 会议邀请列表
			Bundle bundle = new Bundle();
			String detailsUrl = meetingLists.get(position - 1)
					.getMeetingDescURL();
			String meetingId = meetingLists.get(position - 1).getMeetingId();
			String joinStatus = meetingLists.get(position - 1)
					.getUserJoinStatus();
			String meetingTitle = meetingLists.get(position - 1).getTitle();
			bundle.putString("detailsURL", detailsUrl);
			bundle.putString("meetingId", meetingId);
			bundle.putString("joinStatus", joinStatus);
			bundle.putString("meetingTitle", meetingTitle);
			ActivityUtils.startActivityForResult(getActivity(),
					MeetingDetailsActivity.class, bundle, 50);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 100 or 150 from the details screen reload page 1; the hosting activity
		// forwards these same codes here.
		if (requestCode == 50 && (resultCode == 100 || resultCode == 150)) {
			onRefresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment reloads page 1, on top of the request made in initDatas on
		// creation.
		onRefresh();
	}

}
