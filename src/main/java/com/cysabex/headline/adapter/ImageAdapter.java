/*
 * Shows image thumbnails in a grid, loading each ImageBean's path through xUtils BitmapUtils. Each
 * cell sizes its ImageView from the GridView before the image is loaded into it.
 */
package com.cysabex.headline.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.standard.R;

public class ImageAdapter extends CommonBaseAdapter<ImageBean> {

	private Context context;
	private BitmapUtils bitmapUtils;

	public ImageAdapter(Context context) {
		super(context);
		this.context = context;
		// Decoded bitmaps are cached in the directory that FileManager returns for the headline
		// bucket.
		bitmapUtils = new BitmapUtils(context, FileManager.getFileSavePath(FileOssManager.OSSBucketType.HeadlineBucket));
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is cast to GridView, so this adapter works only inside one; any other parent
		// throws ClassCastException.
		GridView gv = (GridView) parent;
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_dynamic_image_grid, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.dynamic_item_imgs);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ViewUtils.setGridViewItemImgLps(gv, viewHolder.image);

		bitmapUtils.display(viewHolder.image, getItem(position).getImagePath());
		// The loading and failed placeholders use the same drawable.
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_loading);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_loading);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
	}
}
