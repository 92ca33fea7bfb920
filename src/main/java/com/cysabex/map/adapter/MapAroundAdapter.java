/*
 * Binds MapAroundBean items to rows of the map_list_item layout for a list of nearby users.
 * Recycled rows are reused through a DisplayItemViewBean holder stored as the view tag. Each row
 * shows the user name and the distance followed by a metre label. It also shows either a
 * last-location time or a contact address, depending on the bean's type, and a head image fetched
 * from UserHeadImageService.
 */
package com.cysabex.map.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.map.bean.MapAroundBean;
import com.cysabex.relationship.bean.DisplayItemViewBean;
import com.cysabex.standard.R;

/**
 * 
 * <p>类<code>MapAroundAdapter</code></p>
 * <p>描述 地图附近人等条目视图类</p>
 *
 */
public class MapAroundAdapter extends CommonBaseAdapter<MapAroundBean>
{
    private final static String TAG = MapAroundAdapter.class.getName();

    private final static boolean D = true;

    public MapAroundAdapter(Context context)
    {
        super(context);
    }

    /**
     * Recycled rows keep their holder in the tag, so the findViewById lookups run only when a row
     * is first inflated.
     */
    @Override
    public View getView(int postion, View view, ViewGroup viewGroup)
    {
        // 每个详细条目内容
        DisplayItemViewBean itemBeanView = null;

        // 如果条目View为空，新建View
        if (view == null)
        {
            itemBeanView = new DisplayItemViewBean();
            // Inflated without a parent; the list attaches the returned view itself.
            view = LayoutInflater.from(context).inflate(R.layout.map_list_item,
                    null);
            // 标题
            itemBeanView.titleTv = (TextView) view
                    .findViewById(R.id.tv_map_item_name);
            // 内容
            itemBeanView.contentTv = (TextView) view
                    .findViewById(R.id.tv_map_item_distance);
            // 时间
            itemBeanView.timeTv = (TextView) view
                    .findViewById(R.id.tv_map_item_time_or_address);
            // 图像
            itemBeanView.headIv = (ImageView) view
                    .findViewById(R.id.iv_map_item_head);
            // 设置View Tag
            view.setTag(itemBeanView);
        } else
        {
            itemBeanView = (DisplayItemViewBean) view.getTag();
        }

        // 获取对应位置数据
        MapAroundBean bean = getItem(postion);

        // 设置标题
        itemBeanView.titleTv.setText(bean.getUserInfoBean().getUserName());
        // 设置距离
        itemBeanView.contentTv.setText(new StringBuilder().append(
                bean.getDistance()).append(context.getString(R.string.map_meter)).toString());

        // Name and distance are set before this block, so a failure in the address, time or head
        // image step is logged and the row is still returned with them. For example, a distance of
        // 120 shows as 120 followed by the map_meter string.
        try
        {
            // Comparing against the literal keeps a null type on the address branch instead of
            // throwing. Type "1" shows the end_location label followed by the last date.
            if ("1".equals(bean.getType()))
            {
                itemBeanView.timeTv.setText(new StringBuilder().append(
                        context.getString(R.string.end_location)).append(
                        bean.getLastDate()).toString());
            } else
            {
                itemBeanView.timeTv.setText(bean.getUserInfoBean()
                        .getContactAddress());
            }
            // 设置头像
            Bitmap headBitmap = UserHeadImageService.getInstance()
                    .getUserHeadImage(context,
                            bean.getUserInfoBean().getUserId(),
                            itemBeanView.headIv);
            // The service is also given the ImageView; the bitmap it returns is set on the view
            // straight away.
            itemBeanView.headIv.setImageBitmap(headBitmap);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // 返回视图
        return view;
    }
}
