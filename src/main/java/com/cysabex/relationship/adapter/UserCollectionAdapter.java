/*
 * Lists a user's collected items, each with an image and a title. Images are shown through an
 * xUtils BitmapUtils instance whose cache path comes from FileManager for the information bucket.
 * The backing list can be swapped with setCoItemBeanList, which only replaces the reference, so
 * the caller must refresh the list afterwards.
 */
package com.cysabex.relationship.adapter;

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
import com.cysabex.relationship.bean.CollectionItemBean;
import com.cysabex.standard.R;

import java.util.List;

public class UserCollectionAdapter extends BaseAdapter {
	
	private Context context;
	private List<CollectionItemBean> coItemBeanList;
	/**
	 * Created once per adapter and shared by all rows, so loads and caching go through one
	 * instance.
	 */
	private BitmapUtils bitmapUtils; 
	
	public UserCollectionAdapter(Context context, List<CollectionItemBean> coItemBeanList) {
		super();
		this.context = context;
		this.coItemBeanList = coItemBeanList;
		bitmapUtils = new BitmapUtils(context, FileManager.getFileSavePath(FileOssManager.OSSBucketType.InformationBucket));
	}

	@Override
	public int getCount() {
		return coItemBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return coItemBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Uses the package-level ViewHandler class as the row holder.
		ViewHandler viewHandler;
		if (view == null) {
			viewHandler = new ViewHandler();
			view = LayoutInflater.from(context).inflate(R.layout.user_collection_item, null);
			viewHandler.usercollectionImage = (ImageView) view.findViewById(R.id.user_collection_item_img);
			viewHandler.usercollectionTitle = (TextView) view.findViewById(R.id.user_collection_item_content);
			view.setTag(viewHandler);
		}else {
			viewHandler = (ViewHandler) view.getTag();
		}
		
		// BitmapUtils.display loads the path into the ImageView asynchronously, using the cache
		// directory set in the constructor.
		bitmapUtils.display(viewHandler.usercollectionImage, coItemBeanList.get(position).getImagePath());
		viewHandler.usercollectionTitle.setText(coItemBeanList.get(position).getTitle());
		
		return view;
	}

	/**
	 * Replaces the list reference only; getCount and getView read the new list on their next call.
	 */
	public void setCoItemBeanList(List<CollectionItemBean> coItemBeanList) {
		this.coItemBeanList = coItemBeanList;
	}
	
}
