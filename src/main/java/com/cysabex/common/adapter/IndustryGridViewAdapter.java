/*
 * Serves one page of a shared list of industry grid items to a GridView. pageNumber is the page
 * size and index is the page number, so the adapter's positions map onto the slice that starts at
 * pageNumber * index. getCount measures that slice and getItem offsets into the full list with the
 * same start. getView recycles item views through a ViewHolder stored as the view's tag, then
 * fills each one's image, background colour and title from the bean.
 */
package com.cysabex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.bean.IndustryKeyGridViewBean;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class IndustryGridViewAdapter extends BaseAdapter{

	private List<IndustryKeyGridViewBean> gridBean = new ArrayList<IndustryKeyGridViewBean>();
	private Context context;
	private LayoutInflater inflater;
	private int pageNumber;
	private int index;

	public IndustryGridViewAdapter(List<IndustryKeyGridViewBean> gridBean, int pageNumber, int index, Context context){
		this.gridBean = gridBean;
		this.context=context;
		this.pageNumber = pageNumber;	//每页条目数
		this.index = index;	//页索引
		this.inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Counts items from the page start up to the end of the list, capped at pageNumber. For
		// example, 10 items with pageNumber 4 and index 2 start at 8 and give a count of 2; a
		// start past the end gives 0.
		int i = pageNumber * index;
		int count = 0;
		for (; i < gridBean.size(); i++){
			if (count == pageNumber){
				break;
			}else{
				count++;
			}
		}
		return count;
	}

	@Override
	public IndustryKeyGridViewBean getItem(int position) {
		// Position is relative to the page, so with pageNumber 4 and index 2, position 1 reads
		// element 9 of the full list.
		return gridBean.get(pageNumber * index + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		// The cast requires the parent to be a GridView, because the image sizing helper takes the
		// grid; any other parent throws ClassCastException.
		final GridView gv = (GridView)parent;
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.industry_grie_content_item, null);
			viewHolder.image=(ImageView)convertView.findViewById(R.id.industry_grid_content_image);
			viewHolder.title=(TextView)convertView.findViewById(R.id.industry_grid_content_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		IndustryKeyGridViewBean itemBean = getItem(position);
		// Image size is set from the grid on every bind, recycled views included.
		ViewUtils.setGridViewItemImgLps(gv, viewHolder.image);
		viewHolder.image.setImageResource(itemBean.getResourceId());
		viewHolder.image.setBackgroundColor(itemBean.getBacgroundCoror());
		viewHolder.title.setText(itemBean.getTitle());
		
		return convertView;
	}
	
	public class ViewHolder{
		ImageView image;
		TextView  title;
	}

}
