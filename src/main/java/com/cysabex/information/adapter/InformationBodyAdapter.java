/*
 * Renders the secondary news items of one group, each as a title, an image loaded through
 * BitmapUtils from the information bucket's save path, and a divider line. Views are recycled
 * through a DisplayItemViewBean holder kept in the view tag. InformationAdapter creates one
 * instance per group row and gives it every item after the headline.
 */
package com.cysabex.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.information.bean.InformationInfoBean;
import com.cysabex.relationship.bean.DisplayItemViewBean;
import com.cysabex.standard.R;

public class InformationBodyAdapter extends CommonBaseAdapter<InformationInfoBean> {

	private BitmapUtils bitmapUtils;

	public InformationBodyAdapter(Context context) {
		super(context);
		bitmapUtils = new BitmapUtils(context,
				FileManager
						.getFileSavePath(FileOssManager.OSSBucketType.InformationBucket));
	}

	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		final InformationInfoBean infoBean = getItem(postion);
		DisplayItemViewBean itemView;
		// Inflate and look up child views only when there is no recycled view to reuse.
		if (view == null) {
			itemView = new DisplayItemViewBean();
			view = LayoutInflater.from(context).inflate(
					R.layout.information_body, null);
			itemView.titleTv = (TextView)view.findViewById(R.id.tv_information_body_title);
			itemView.portraiIv = (ImageView)view.findViewById(R.id.iv_information_body_image);
			itemView.divisionLine = view.findViewById(R.id.division_view_line);
			view.setTag(itemView);
		} else {
			itemView = (DisplayItemViewBean) view.getTag();
		}
		// Hides the divider under the final row so the list has no trailing line; with three items
		// only position 2 hides it.
		if(postion == itemList.size()-1){
			itemView.divisionLine.setVisibility(View.GONE);
		}
		itemView.titleTv.setText(infoBean.getNewsTitle());
		// The image is requested on every bind, so a recycled row gets the current item's picture.
		bitmapUtils.display(itemView.portraiIv, infoBean.getNewsImage());
		return view;
	}
}
