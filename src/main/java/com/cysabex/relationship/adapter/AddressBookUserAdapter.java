/*
 * Lists users from CommonBaseAdapter's items in the shared display row, showing each user's name,
 * signature and head image. When setSales(true) has been called and the login user has a non-empty
 * sales id, the first row gets a current-salesman title and the second a history-salesman title.
 * All other rows hide the title, as do all rows when either condition fails.
 */
package com.cysabex.relationship.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.login.bean.LoginUserBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

public class AddressBookUserAdapter extends CommonBaseAdapter<UserInfoBean> {

	private boolean isSales;

	public AddressBookUserAdapter(Context context) {
		super(context);

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		if (view == null) {
			mHolder = new ViewHolder();
			view = inflater.inflate(R.layout.common_item_display, null);
			mHolder.title = (TextView) view
					.findViewById(R.id.tv_item_display_hint_title);
			mHolder.username = (TextView) view
					.findViewById(R.id.tv_item_display_title);
			mHolder.signature = (TextView) view
					.findViewById(R.id.tv_item_display_content);
			mHolder.head = (ImageView) view
					.findViewById(R.id.iv_item_display_userportrai);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		UserInfoBean userInfoBean = getItem(postion);
		// Both checks must pass. The title is hidden explicitly in every other case because rows
		// are recycled and may still show an old title.
		if (isSales && !TextUtils.isEmpty(LoginUserBean.getInstance().getSalesId())) {
			if (postion == 0) {
				String title = context.getResources().getString(R.string.current_salesman);
				ViewUtils.setTextViewText(mHolder.title, title, View.VISIBLE);
			} else if (postion == 1) {
				String title = context.getResources().getString(R.string.history_salesman);
				ViewUtils.setTextViewText(mHolder.title, title, View.VISIBLE);
			} else {
				mHolder.title.setVisibility(View.GONE);
			}
		} else {
			mHolder.title.setVisibility(View.GONE);
		}
		mHolder.username.setText(userInfoBean.getUserName());
		mHolder.signature.setText(context.getResources().getString(
				R.string.signature)
				+ " ：" + userInfoBean.getSignature());
		// The head is set from the bitmap that getUserHeadImage returns; the same call also
		// receives the view.
		mHolder.head.setImageBitmap(UserHeadImageService.getInstance()
				.getUserHeadImage(context, userInfoBean.getUserId(),
						mHolder.head));

		return view;
	}

	public void setSales(boolean isSales) {
		this.isSales = isSales;
	}

	class ViewHolder {
		TextView title;
		TextView username;
		TextView signature;
		ImageView head;
	}
}
