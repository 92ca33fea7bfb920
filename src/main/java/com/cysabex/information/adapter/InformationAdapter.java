/*
 * Binds each news group to a row that shows its first item as a headline (time, title, image) and
 * lists the remaining items in a nested ListView driven by InformationBodyAdapter. Row views are
 * recycled through an InformationView holder stored in the view tag. Tapping the headline or a
 * nested item posts a message with what 20 and a Bundle holding newsItemId and newsPath through
 * the adapter's handler, so the handler must come from the two-argument constructor.
 */
package com.cysabex.information.adapter;

import android.content.Context;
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
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.information.bean.InformationGroupBean;
import com.cysabex.information.bean.InformationInfoBean;
import com.cysabex.standard.R;

/**
 * 资讯适配器
 */
public class InformationAdapter extends CommonBaseAdapter<InformationGroupBean> {

	/**
	 * Image loader that caches under the information bucket's save path; only the two-argument
	 * constructor creates it, and getView relies on it.
	 */
	private BitmapUtils bitmapUtils;

	public InformationAdapter(Context context) {
		super(context);
	}

	public InformationAdapter(Context context, Handler hd) {
		super(context, hd);
		bitmapUtils = new BitmapUtils(context,
				FileManager
						.getFileSavePath(FileOssManager.OSSBucketType.InformationBucket));
	}

	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		final InformationGroupBean displayBean = getItem(postion);
		InformationView newsView;
		// A null view means nothing to recycle, so the row is inflated and its child views are
		// looked up once and kept in the holder.
		if (view == null) {
			newsView = new InformationView();
			view = LayoutInflater.from(context).inflate(
					R.layout.information_head, null);
			newsView.headLayout = (LinearLayout) view.findViewById(R.id.ll_information_head);
			newsView.newsImage = (ImageView) view
					.findViewById(R.id.iv_information_head);
			newsView.newsTitle = (TextView) view
					.findViewById(R.id.tv_information_head_title);
			newsView.bodyListView = (ListView) view
					.findViewById(R.id.information_body_list);
			newsView.newsTime = (TextView) view
					.findViewById(R.id.tv_information_time);
			view.setTag(newsView);
		} else {
			newsView = (InformationView) view.getTag();
		}
		//设置图的时间数据
		newsView.newsTime.setText(TimeUtils.formateDateSimple(context, displayBean.getReleaseDateTime()+"", true));
		// The group's item list must be non-empty: index 0 is the headline, and get(0) throws on
		// an empty list.
		final InformationInfoBean headInfo = displayBean.getNewsItemList()
				.get(0);
		newsView.newsTitle.setText(headInfo.getNewsTitle());
		bitmapUtils.display(newsView.newsImage, headInfo.getNewsImage());
		// A fresh listener is set on every bind so a recycled row opens the item it now shows, not
		// the one it showed before.
		newsView.headLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("newsItemId", headInfo.getNewsItemId());
				bundle.putString("newsPath", headInfo.getNewsPath());
				message.setData(bundle);
				message.what = 20;
				message.sendToTarget();
			}
		});
		
		// Example: four items give a headline plus subList(1, 4), so three rows appear in the
		// nested list.
		if(displayBean.getNewsItemList().size()>1){
			final InformationBodyAdapter bodyAdapter = new InformationBodyAdapter(context);
			// subList is a view backed by the group's own list, so changes to that list show
			// through to the nested adapter.
			bodyAdapter.setItems(displayBean.getNewsItemList().subList(1, displayBean.getNewsItemList().size()));
			newsView.bodyListView.setAdapter(bodyAdapter);
			// Called after setAdapter so the height is worked out from this group's items.
			ViewUtils.setListViewHeight(newsView.bodyListView);
			newsView.bodyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pst, long arg3) {
					InformationInfoBean infoBean = bodyAdapter.getItem(pst);
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("newsItemId", infoBean.getNewsItemId());
					bundle.putString("newsPath", infoBean.getNewsPath());
					message.setData(bundle);
					message.what = 20;
					message.sendToTarget();
				}
			});
		} else {
			// With exactly one item, subList(1, 1) is empty, so the nested list is cleared instead
			// of keeping a recycled row's old items.
			InformationBodyAdapter emptyAdapter = new InformationBodyAdapter(context);
			emptyAdapter.setItems(displayBean.getNewsItemList().subList(1, 1));
			newsView.bodyListView.setAdapter(emptyAdapter);
			ViewUtils.setListViewHeight(newsView.bodyListView);
			// The listener is removed for the same reason, so an empty list can't fire a click
			// left over from an earlier group.
			newsView.bodyListView.setOnItemClickListener(null);
		}
		return view;
	}

	class InformationView {
		public ListView bodyListView;
		public LinearLayout headLayout;
		public ImageView newsImage;
		public TextView newsTitle;
		public TextView newsTime;
	}
}
