/*
 * Shows the user's own meetings (from getMyMeetingList) in a pull-to-refresh list, with the first
 * meeting repeated in a header view, and offers two dropdown filters for time range and meeting
 * type. Requests go through MeetingListBO, whose tagged success callback posts the result to a
 * Handler (tag 3 for the meeting list, tag 2 for the types), and the Handler merges pages into
 * meetingLists before refreshing the header and adapter. The fields page, dateType and meetingType
 * are shared request state: refresh, filter picks and onResume reset page to 1, load-more
 * increments it first, and failures roll it back. One dropdown ListView serves both filters, and
 * timeAndTypeFlag tells onItemClick which filter the parallel lists months and array currently
 * describe.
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

/**
 * <p>
 * 类描述： 个人中的会议界面
 * </p>
 */
public class MyConferenceFragment extends Fragment implements BaseService.ServiceListener,
        ZListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /* zlistview */
    private ZListView conference_invite_listview;
    /** 页数 */
    private int page = 1;
    /** 页码大小 */
    private int pageSize = 10;
    /** 会议类型ID，0为全部 */
    private int meetingType = 0;
    /**
     * 时间类型： 13最近一个月， 14最近三个月， 15默认, 也可以直接输入1-12的整数，代表月份
     */
    private int dateType = 15;
    /** 时间区域 */
    private TextView date_tv;
    /** 全部状态区域 */
    private TextView all_date_tv;
    /** 月份 */
    private ArrayList<String> months;
    /** 月份对应的Id */
    private ArrayList<Integer> array;
    /** 会议列表 */
    private List<MeetingListBean> meetingLists = new ArrayList<MeetingListBean>();
    /** 会议类型列表 */
    private List<MeetingListBean> meetingtype = new ArrayList<MeetingListBean>();
    /** 会议列表的adapter */
    private MeetingListAdapter meetingListAdapter = null;
    /** 时间区域 */
    private RelativeLayout date_relativeLayout;
    /** 全部状态区域 */
    private RelativeLayout all_date_relativeLayout;
    /** 下拉选择的adapter */
    private PullDownAdapter adapter;
    /** 下拉列表是否显示 */
    private boolean flag;
    /** 判断是时间还是会议的状态 */
    private boolean timeAndTypeFlag;
    /** 时间区域下拉listview */
    private ListView pull_down_listview;
    /** 全局透明背景 */
    private View lucency_background;
    /**
     * 我的界面没有信息时显示该界面
     */
    private LinearLayout null_linearlayout;

    /** 会议列表的业务类 */
    private MeetingListBO meetingListBO;

    /** 状态栏点击的位置 */
    private int typePosition;
    /** 时间区域点击的位置 */
    private int myPosition = 2;
    /** 图片 */
    private BitmapUtils bitmapUtils;
    /** 顶部会议内容 */
    private View meeting_head_layout;
    /** 顶部会议图片 */
    private ImageView head_meeting_iv;
    /** 顶部会议标题 */
    private TextView head_title_tv;
    /** 顶部会议时间 */
    private TextView head_time_tv;
    /** 顶部会议完毕 */
    private TextView head_finish_tv;
    /** 顶部会议参与人数 */
    private TextView head_join_people_number_tv;
    /** 顶部会议剩余人数 */
    private TextView head_surplus_join_people_number_tv;

    /**
     * Created as a field initializer, so the Handler is bound to the looper of the thread that
     * constructs the fragment; results from MeetingListBO reach the views through handleMessage on
     * that looper.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            /** 会议的列表数据 */
            case 1:
                // Page 1 means a fresh load (refresh, filter change or resume), so old rows are
                // dropped; later pages append, e.g. page 2 with 10 rows takes the list from 10 to
                // 20 entries.
                if (page == 1) {
                    meetingLists.clear();
                }
                meetingLists.addAll((List<MeetingListBean>) msg.obj);
                returnMeetingListData();
                break;
            /** 会议类型 */
            case 2:
                // The type list is replaced as a whole, and the dropdown is then rebuilt from it.
                meetingtype = (List<MeetingListBean>) msg.obj;
                returnMeetingTypeData();
                break;
            default:
                break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Order matters: initViews must find the views before initDatas sends a request whose
        // answer touches them, and listeners are attached last.
        View view = inflater.inflate(R.layout.conference_invite_fragment, null);
        initViews(view);
        initDatas();
        setListeners();
        return view;
    }

    private void initViews(View view) {
        date_tv = (TextView) view.findViewById(R.id.date_tv);
        all_date_tv = (TextView) view.findViewById(R.id.all_date_tv);
        conference_invite_listview = (ZListView) view
                .findViewById(R.id.conference_invite_listview);
        pull_down_listview = (ListView) view
                .findViewById(R.id.pull_down_listview);
        lucency_background = view.findViewById(R.id.lucency_background);
        null_linearlayout = (LinearLayout) view
                .findViewById(R.id.null_linearlayout);
        date_relativeLayout = (RelativeLayout) view
                .findViewById(R.id.date_relativeLayout);
        all_date_relativeLayout = (RelativeLayout) view
                .findViewById(R.id.all_date_relativeLayout);
        // 顶部会议
        meeting_head_layout = LayoutInflater.from(getActivity()).inflate(
                R.layout.meeting_head_layout, null);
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
        // 将顶部会议加入到listview中
        conference_invite_listview.addHeaderView(meeting_head_layout, null,
                true);
    }

    private void initDatas() {
        bitmapUtils = new BitmapUtils(getActivity(),
                FileManager.getFileSavePath(FileOssManager.OSSBucketType.OthersBucket));
        meetingListBO = new MeetingListBO(getActivity(), this);
        // The first request uses the defaults: meetingType 0 (all types), dateType 15, page 1 and
        // pageSize 10, each sent as a string.
        meetingListBO.getMyMeetingList(meetingType + "", dateType + "", page
                + "", pageSize + "");
    }

    private void setListeners() {
        // Load-more starts off; returnMeetingListData switches it on only when the list length
        // looks like whole pages.
        conference_invite_listview.setPullLoadEnable(false);
        conference_invite_listview.setPullRefreshEnable(true);
        conference_invite_listview.setFooterDividersEnabled(false);
        conference_invite_listview.setHeaderDividersEnabled(false);
        conference_invite_listview.setXListViewListener(this);
        date_relativeLayout.setOnClickListener(this);
        all_date_relativeLayout.setOnClickListener(this);
        lucency_background.setOnClickListener(this);
        pull_down_listview.setOnItemClickListener(this);
        // Both list views share this fragment as item-click listener, and onItemClick tells them
        // apart by the parent argument.
        conference_invite_listview.setOnItemClickListener(this);
    }

    /**
     * <p>
     * 方法描述：会议列表
     * </p>
     */
    protected void returnMeetingListData() {
        // 界面没有内容时的提示布局隐藏
        null_linearlayout.setVisibility(View.GONE);
        // 会议列表的listview头部显示
        meeting_head_layout.setVisibility(View.VISIBLE);
        // 会议列表的listview显示
        conference_invite_listview.setVisibility(View.VISIBLE);
        // Load-more is enabled when the total row count is a multiple of 5, e.g. 10 or 20 rows
        // enable it and 13 rows disable it.
        if (meetingLists != null && meetingLists.size() % 5 == 0) {
            conference_invite_listview.setPullLoadEnable(true);
        } else {
            conference_invite_listview.setPullLoadEnable(false);
        }

        // The header always shows the first meeting in meetingLists, so it changes whenever page 1
        // is reloaded.
        if (meetingLists != null) {
            // 会议内容
            if (meetingLists.get(0).getMeetingImagePath() != null) {
                bitmapUtils.display(head_meeting_iv, meetingLists.get(0)
                        .getMeetingImagePath());
            } else {
                head_meeting_iv.setImageResource(ResourceUtils
                        .getDrawableResourceByName("bacground"));
            }
            head_title_tv.setText(meetingLists.get(0).getTitle());
            // Begin and end dates are numeric timestamps held as strings; the header shows the
            // begin date, then the begin and end hour-minute joined by a dash.
            String date = TimeUtils.ComplaintChangeTimeMm(Long
                    .valueOf(meetingLists.get(0).getMeetingBeginDate()));
            String beginTime = TimeUtils.transformHourMinute(Long.valueOf(
                    meetingLists.get(0).getMeetingBeginDate()).longValue());
            String endTime = TimeUtils.transformHourMinute(Long.valueOf(
                    meetingLists.get(0).getMeetingEndDate()).longValue());
            head_time_tv.setText(date + " " + beginTime + "-" + endTime);
            head_join_people_number_tv.setText(getResources().getString(
                    R.string.already_join)
                    + meetingLists.get(0).getAlreadyJoin()
                    + getResources().getString(R.string.person));
            // 判断可参加的人员
            if ("".equals(meetingLists.get(0).getQuotas())) {
                head_surplus_join_people_number_tv.setText(getResources()
                        .getString(R.string.residue_name_unlimited));
            } else {
                // An empty quota string means unlimited places; otherwise the remaining count is
                // quotas minus alreadyJoin, e.g. quotas "50" and alreadyJoin "12" give 38.
                int sum = Integer
                        .valueOf(meetingLists.get(0).getQuotas()).intValue()
                        - Integer.valueOf(
                                meetingLists.get(0).getAlreadyJoin()).intValue();
                String surplus = String.valueOf(sum);
                head_surplus_join_people_number_tv.setText(getResources()
                        .getString(R.string.residue_name)
                        + surplus
                        + getResources().getString(R.string.person));
            }

            // The finished label shows only once the current time is past the first meeting's end
            // time.
            if (TimeUtils.getCurrentTimeInLong() > Long.valueOf(meetingLists
                    .get(0).getMeetingEndDate())) {
                head_finish_tv.setVisibility(View.VISIBLE);
            } else {
                head_finish_tv.setVisibility(View.GONE);
            }

        }
        setAdapter();
    }

    /**
     * The adapter is created once and bound to the list view; later calls hand it the current list
     * and notify it, and both paths stop the refresh and load-more indicators.
     */
    private void setAdapter() {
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

    /**
     * 
     * <p>
     * 方法描述： 会议类型数据
     * </p>
     */
    protected void returnMeetingTypeData() {
        // Each arrival of type data toggles the dropdown using the same flag as onClick, so a
        // second tap on the type area closes it again.
        if (meetingtype != null) {
            if (!flag) {
                pull_down_listview.setVisibility(View.VISIBLE);
                lucency_background.setVisibility(View.VISIBLE);
                flag = true;
            } else {
                pull_down_listview.setVisibility(View.GONE);
                lucency_background.setVisibility(View.GONE);
                flag = false;
            }
            // The two lists are built in parallel, then "all" with id 0 is inserted at index 0, so
            // dropdown position i maps to array.get(i); e.g. types with ids 4 and 7 give array [0,
            // 4, 7].
            months = new ArrayList<String>();
            array = new ArrayList<Integer>();
            for (int i = 0; i < meetingtype.size(); i++) {
                array.add(Integer.valueOf(meetingtype.get(i).getTypeId()));
                months.add(meetingtype.get(i).getTypeName());
            }
            months.add(0, getResources()
                    .getString(R.string.all_date_tv));
            array.add(0, Integer.valueOf(0));
        }
        // The adapter is rebuilt each time, and typePosition restores the highlight of the last
        // type picked.
        adapter = new PullDownAdapter(getActivity(), months);
        pull_down_listview.setAdapter(adapter);
        adapter.setPosition(typePosition); // 显示被点击到
    }

    /**
     * Tag 3 carries meeting list data and tag 2 carries meeting types; any other tag is ignored.
     */
    public void onRequestServiceSuccess(int requestTag, Object obj) {
        // 会议的列表返回值
        if (requestTag == 3) {
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = obj;
            message.sendToTarget();
        }
        // 会议类型
        if (requestTag == 2) {
            Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = obj;
            message.sendToTarget();
        }
    }

    /**
     * A null exception is treated as no more data and a non-null one as a failed answer; either
     * way page is stepped back so the next load-more asks again for the page that gave nothing,
     * e.g. page 3 returns to 2.
     */
    public void onRequestServiceFailed(Exception exception) {
        // 列表没有数据时，重新setAdapter刷新一下
        if (meetingLists.size() == 0) {
            setAdapter();
        }
        if (exception == null) {
            CommonUtils.showToast(getActivity(), getResources().getString(
                    (R.string.data_already_all_upload)));
            if (page == 1) {
                page = 1;
                // An empty first page: nothing is left to show (e.g. the last record was deleted).
                meetingLists.clear();
            } else {
                page--;
            }
            // With no rows left, the empty-state layout replaces the header and list.
            if (meetingLists.size() == 0) {
                null_linearlayout.setVisibility(View.VISIBLE);
                meeting_head_layout.setVisibility(View.GONE);
                conference_invite_listview.setVisibility(View.GONE);
            }
            conference_invite_listview.stopRefresh();
            conference_invite_listview.stopLoadMore();
        } else {
            // setAdapter also stops the refresh and load-more indicators, so the later stop calls
            // in this branch repeat that.
            setAdapter();
            CommonUtils.showToast(getActivity(), getResources().getString(
                    R.string.analysis_exception));
            if (page == 1) {
                page = 1;
            } else {
                page--;
            }
            conference_invite_listview.stopRefresh();
            conference_invite_listview.stopLoadMore();
        }
    }

    /**
     * Left empty; results arrive only through the tagged onRequestServiceSuccess.
     */
    public void onRequestServiceSuccess(Object obj) {

    }

    /**
     * Refresh keeps the current type and time filters and only resets paging.
     */
    public void onRefresh() {
        page = 1;
        meetingListBO.getMyMeetingList(meetingType + "", dateType + "", page
                + "", pageSize + "");

    }

    /**
     * The pre-increment moves page before the request is sent, e.g. from 1 to 2;
     * onRequestServiceFailed undoes it if nothing comes back.
     */
    public void onLoadMore() {
        meetingListBO.getMyMeetingList(meetingType + "", dateType + "",
                ++page + "", pageSize + "");
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // 时间状态列表
        if (parent == pull_down_listview) {
            // Picking a filter always closes the dropdown and clears flag, so the next tap on
            // either area opens it.
            pull_down_listview.setVisibility(View.GONE);
            lucency_background.setVisibility(View.GONE);
            null_linearlayout.setVisibility(View.GONE);
            flag = false;
            // timeAndTypeFlag is set by onClick: true when the time area opened the dropdown,
            // false when the type area did.
            if (timeAndTypeFlag) {
                // months and array are parallel, so the same position gives both the label shown
                // and the id sent in the request.
                dateType = array.get(position).intValue();
                myPosition = position;
                date_tv.setText(months.get(position));
            } else {
                meetingType = array.get(position).intValue();
                typePosition = position;
                all_date_tv.setText(months.get(position));
            }

            // Reloads both filters from the first page, so the answer replaces the list.
            page = 1;
            meetingListBO.getMyMeetingList(meetingType + "", dateType + "",
                    page + "", pageSize + "");

        }
        // 会议列表
        if (parent == conference_invite_listview && position > 0) {
            // Position 0 is the header view, so rows are shifted by one: position 1 reads
            // meetingLists.get(0), and taps on the header are skipped by the position check.
            Bundle bundle = new Bundle();
            String detailsUrl = meetingLists.get(position - 1)
                    .getMeetingDescURL();
            String meetingId = meetingLists.get(position - 1).getMeetingId();
            String joinStatus = meetingLists.get(position - 1)
                    .getUserJoinStatus();
            String recordId = meetingLists.get(position - 1).getRecordId();
            String meetingTitle = meetingLists.get(position - 1).getTitle();
            long time = Long.valueOf(meetingLists.get(position - 1).getMeetingEndDate());
            bundle.putString("detailsURL", detailsUrl);
            bundle.putString("meetingId", meetingId);
            bundle.putString("joinStatus", joinStatus);
            bundle.putString("recordId", recordId);
            bundle.putBoolean("flag", true);
            bundle.putLong("time", time);
            bundle.putString("meetingTitle", meetingTitle);
            // Request code 100 is matched again in onActivityResult to decide whether to reload.
            ActivityUtils.startActivityForResult(getActivity(),
                    MeetingDetailsActivity.class, bundle, 100);
        }
    }

    public void onClick(View v) {
        // 时间区域下拉
        if (v.getId() == R.id.date_relativeLayout) {
            timeAndTypeFlag = true;
            // Unlike the type dropdown, the time dropdown is built locally without a request, so
            // it toggles at once.
            if (!flag) {
                pull_down_listview.setVisibility(View.VISIBLE);
                lucency_background.setVisibility(View.VISIBLE);
                flag = true;
            } else {
                pull_down_listview.setVisibility(View.GONE);
                lucency_background.setVisibility(View.GONE);
                flag = false;
            }
            Calendar cal = Calendar.getInstance();
            int month = cal.get(Calendar.MONTH);
            months = new ArrayList<String>();
            array = new ArrayList<Integer>();
            // Calendar.MONTH is zero-based, so adding one gives the current month number; in March
            // (2) the loop adds months 3 through 12.
            for (int i = month + 1; i < 13; i++) {
                array.add(Integer.valueOf(i));
                months.add(i + getResources().getString(R.string.month));
            }
            // Each add at index 0 pushes earlier entries down, so the labels end up as date_tv,
            // recently_one_month, recently_three_month, then the month names.
            months.add(0, getResources()
                    .getString(R.string.recently_three_month));
            months.add(0, getResources().getString(R.string.recently_one_month));
            months.add(0, getResources().getString(R.string.date_tv));
            // The same reversed inserts make the ids start 13, 14, 15, matching the labels by
            // index; the default myPosition of 2 highlights the entry whose id is 15, the initial
            // dateType.
            array.add(0, Integer.valueOf(15));
            array.add(0, Integer.valueOf(14));
            array.add(0, Integer.valueOf(13));
            adapter = new PullDownAdapter(getActivity(), months);
            pull_down_listview.setAdapter(adapter);
            adapter.setPosition(myPosition); // 显示被点击到
        }
        // 状态类型
        if (v.getId() == R.id.all_date_relativeLayout) {
            timeAndTypeFlag = false;
            // The type dropdown opens only when the type data arrives and returnMeetingTypeData
            // toggles it.
            meetingListBO.getMeetingTypeData();// 获取会议类型数据
        }
        // 全局透明背景
        if (v.getId() == R.id.lucency_background) {
            // Tapping the dim background closes whichever dropdown is open without changing any
            // filter.
            pull_down_listview.setVisibility(View.GONE);
            lucency_background.setVisibility(View.GONE);
            flag = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 200 and 150 from the detail screen trigger a reload of the first page.
        if (requestCode == 100) {
            if (resultCode == 200 || resultCode == 150) {
                // 更新数据
                onRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        // onResume also runs right after the first display, so a first-page request is sent both
        // from initDatas and from here; since page 1 clears the list before adding, a second
        // answer replaces the rows rather than duplicating them.
        super.onResume();
        // 更新数据
        onRefresh();
    }
}
