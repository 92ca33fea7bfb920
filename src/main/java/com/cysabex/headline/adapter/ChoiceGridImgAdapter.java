/*
 * Feeds a grid with the chosen bitmaps, followed by one extra cell that shows an add-more picture.
 * getCount reports one more than the bitmap count, and getView fills each cell, sizing its image
 * to the grid it sits in.
 */
package com.cysabex.headline.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.customview.WrapHeightGridView;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.standard.R;

public class ChoiceGridImgAdapter extends CommonBaseAdapter<Bitmap> {
	public ChoiceGridImgAdapter(Context context) {
		super(context);

	}

	@Override
	public int getCount() {

		// For example, three bitmaps give 4 cells and an empty list gives 1, so only the add cell
		// shows.
		if (itemList.size() > 0) {
			return itemList.size() + 1;
		}
		return 1;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The parent must be a WrapHeightGridView, or this cast fails.
		WrapHeightGridView gv = (WrapHeightGridView) parent;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_release_grid, null);
			holder.iv_release_image = (ImageView) convertView.findViewById(R.id.iv_release_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ViewUtils.setGridViewItemImgLps(gv, holder.iv_release_image);
		// Every position below the last holds a bitmap and the last is the add cell: with 3
		// bitmaps, positions 0 to 2 show images and 3 shows the add picture.
		if (position < getCount() -1) {
			Bitmap bitmap = getItem(position);
			holder.iv_release_image.setImageBitmap(bitmap);
		} else {
			holder.iv_release_image.setImageResource(R.drawable.compose_pic_add_more);
		}

		return convertView;
	}



	class ViewHolder {
		ImageView iv_release_image;
	}

}
