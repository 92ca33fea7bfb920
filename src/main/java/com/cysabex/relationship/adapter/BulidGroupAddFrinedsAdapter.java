/*
 * Backs a grid where every position but the last shows a friend's bitmap and name, and the last
 * position always shows an add tile. Each row's delete icon carries its position as a tag. A click
 * on it is passed to the selectFriendsCallback, which reads the tag to find which entry was hit.
 * Bitmaps come from the shared ImageUtils.bmp list by the same index as the names.
 */
package com.cysabex.relationship.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.view.MyGridView;
import com.cysabex.standard.R;

/**
 * 类描述：联系人model适配器
 */
public class BulidGroupAddFrinedsAdapter extends CommonBaseAdapter<String> implements
		View.OnClickListener {
	private static final String TAG = BulidGroupAddFrinedsAdapter.class
			.getName();
	/**
	 * Set only by the two-argument constructor; onClick forwards every delete tap to it.
	 */
	private selectFriendsCallback callback; 
	private static final boolean D = true;
	
	public BulidGroupAddFrinedsAdapter(Context context) {
		super(context);
	}
	
	public BulidGroupAddFrinedsAdapter(Context context,selectFriendsCallback callback) {
		super(context);
		this.callback=callback;
	}

	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		// The parent is cast unconditionally, so this adapter can only be attached to a
		// MyGridView.
		MyGridView gv = (MyGridView) viewGroup;
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context,R.layout.relationship_item_new_group_gridview_layout, null);
			holder.addFriendsIv = (ImageView) view.findViewById(R.id.iv_recommend_member);
			holder.friendNameTv = (TextView) view.findViewById(R.id.tv_invite_friend);
			holder.delectFriendsIv = (ImageView) view.findViewById(R.id.iv_delect_image_memery);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		// Runs on every bind, new or recycled, so the image always takes its layout from the
		// current grid.
		CommonUtils.setGridViewItemImgLps(gv, holder.addFriendsIv);
		
		// 设置GridView item数据，最后一项为添加按钮
		if (postion < getCount() - 1) {
			// Position N reads bitmap N from ImageUtils.bmp, so that list must stay aligned with
			// the items; with 4 items, positions 0–2 show bmp 0–2 and names 0–2, and position 3
			// becomes the add tile whatever its item is.
			holder.addFriendsIv.setImageBitmap(ImageUtils.bmp.get(postion));
			holder.friendNameTv.setText(getItem(postion));
			holder.friendNameTv.setVisibility(View.VISIBLE);
		} else {
			holder.addFriendsIv.setImageResource(R.drawable.compose_pic_add_more);
			holder.delectFriendsIv.setVisibility(View.GONE);
			holder.friendNameTv.setVisibility(View.GONE);
		}
		// 注册删除图片的点击事件，tag记录位置以便定位到相应的图片
		holder.delectFriendsIv.setOnClickListener(this);
		// Re-tagged on each bind because a recycled row may now stand at another position; the
		// callback gets the view and reads the position back from it.
		holder.delectFriendsIv.setTag(postion);
		return view;
	}

	public class ViewHolder {
		ImageView addFriendsIv;
		TextView friendNameTv;
		ImageView delectFriendsIv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delect_image_memery:
			callback.setOnClick(v);
			break;
		default:
			break;
		}

	}
	/**
	 * Receives the tapped delete icon itself, with its position as the view tag.
	 */
	public interface selectFriendsCallback {
		void setOnClick(View v);
	}
}
