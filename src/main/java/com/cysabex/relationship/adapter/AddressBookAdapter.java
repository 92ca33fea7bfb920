/*
 * Binds DisplayBean rows (title, time, content, portrait) for an address-book list and, in check
 * mode, records ticked rows in two parallel lists of uIDs and titles read through getUserIds and
 * getUserNames. When the static isSales flag is set and the logged-in user has a sales id, rows 0
 * and 1 get the current and history salesman section titles. Portraits of single users are
 * requested from UserHeadImageService by uID; group rows get a fixed group drawable.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bean.DisplayBean;
import com.cysabex.relationship.bean.DisplayItemViewBean;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class AddressBookAdapter extends CommonBaseAdapter<DisplayBean> {
    /**
     * Static, so it is shared by every instance of this adapter; it switches on the salesman
     * section titles in getView.
     */
    public static boolean isSales = false;
    private static final String TAG = AddressBookAdapter.class.getName();

    /**
     * Check mode; getView shows the check box only while this is true.
     */
    private boolean isCheck = false;
    /**
     * uIDs of checked rows, appended in the order they were ticked and removed on untick.
     */
    private List<String> mUserIds;
    /**
     * Titles of checked rows, changed in step with mUserIds.
     */
    private List<String> mUserNames;

    public AddressBookAdapter(Context context) {
        super(context);
        mUserIds = new ArrayList<String>();
        mUserNames = new ArrayList<String>();
    }

    public List<String> getUserNames() {
        return mUserNames;
    }

    public List<String> getUserIds() {
        return mUserIds;
    }

    @Override
    public View getView(final int postion, View view, ViewGroup viewGroup) {
        final DisplayItemViewBean itemBeanView;
        // A new row inflates the layout and caches its views in the tag; a recycled row reuses
        // that holder.
        if (view == null) {
            itemBeanView = new DisplayItemViewBean();
            view = inflater.inflate(R.layout.common_item_display, null);
            itemBeanView.hintTitleTv = (TextView)view.findViewById(R.id.tv_item_display_hint_title);
            itemBeanView.titleTv = (TextView)view.findViewById(R.id.tv_item_display_title);
            itemBeanView.timeTv = (TextView)view.findViewById(R.id.tv_item_display_time);
            itemBeanView.contentTv = (TextView)view.findViewById(R.id.tv_item_display_content);
            itemBeanView.portraiIv = (ImageView)view.findViewById(R.id.iv_item_display_userportrai);
            itemBeanView.mCheckBox = (CheckBox)view.findViewById(R.id.cb_item_display_check);
            view.setTag(itemBeanView);
        } else {
            itemBeanView = (DisplayItemViewBean)view.getTag();
        }
        // In check mode every bind shows the box unchecked. The row's previous listener is
        // detached first, since the new one is set further down.
        itemBeanView.mCheckBox.setOnCheckedChangeListener(null);
        if(isCheck()){
            itemBeanView.mCheckBox.setVisibility(View.VISIBLE);
            itemBeanView.mCheckBox.setChecked(false);
        }else{
            itemBeanView.mCheckBox.setVisibility(View.GONE);
        }
        
        final DisplayBean displayBean = getItem(postion);

        // Both the static flag and a non-empty sales id are needed; for example, with a sales id
        // present row 0 shows the current-salesman title, row 1 the history title, and row 2
        // onward hides the hint title.
        if (isSales && !TextUtils.isEmpty(LoginUserBean.getInstance().getSalesId())) {
            if (postion == 0) {
                String title = context.getResources().getString(R.string.current_salesman);
                ViewUtils.setTextViewText(itemBeanView.hintTitleTv, title, View.VISIBLE);
            } else if (postion == 1) {
                String title = context.getResources().getString(R.string.history_salesman);
                ViewUtils.setTextViewText(itemBeanView.hintTitleTv, title, View.VISIBLE);
            } else {
                ViewUtils.setTextViewText(itemBeanView.hintTitleTv, displayBean.getHintTitle(), View.GONE);
            }
        } else {
            // Outside salesman mode the hint title is always hidden, even when the bean has one.
            ViewUtils.setTextViewText(itemBeanView.hintTitleTv, displayBean.getHintTitle(), View.GONE);
        }
        ViewUtils.setTextViewText(itemBeanView.titleTv, displayBean.getTitle());
        ViewUtils.setTextViewText(itemBeanView.timeTv, displayBean.getTime());
        ViewUtils.setTextViewText(itemBeanView.contentTv, displayBean.getContent());
        // The image view is tagged with this row's uID, so a recycled view carries the id of the
        // row it now shows.
        itemBeanView.portraiIv.setTag(displayBean.getuID());
        if (!displayBean.isGroupChat()) {
            UserHeadImageService.getInstance().getUserheadPortrait(context, displayBean.getuID(),
                    itemBeanView.portraiIv, postion);
        } else {
            itemBeanView.portraiIv.setImageResource(R.drawable.default_group_head);

        }
        // The listener captures this bind's displayBean, so a tick records the bean now shown in
        // the row rather than an earlier one.
        itemBeanView.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mUserIds.add(displayBean.getuID());
					mUserNames.add(displayBean.getTitle());
				}else{
					// List.remove(Object) drops only the first equal string, so two ticked rows
					// with the same title leave one copy after one is unticked.
					mUserIds.remove(displayBean.getuID());
					mUserNames.remove(displayBean.getTitle());
				}
				
			}
		});
        return view;
    }
	public boolean isCheck() {
		return isCheck;
	}
	/**
	 * Only stores the mode; rows change the next time getView binds them.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
