/*
 * Binds MapShopBean items to rows of the map_shop_item layout for a list of nearby shops and
 * handles three actions per row. getView inflates or reuses a row and its DisplayItemViewBean
 * holder, then fills it through initData. It also sets the adapter itself as click listener for
 * the message, call and route areas, and stores the row position in each area's tag. onClick reads
 * that tag back to find the bean. It then starts a chat, places a call, or hands the current
 * location and the shop's coordinates to NavigationPosition for route planning. The mode set by
 * setType decides whether rows show distance or star rating.
 */
package com.cysabex.map.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.map.MapLocation;
import com.cysabex.map.activity.NavigationPosition;
import com.cysabex.map.bean.MapShopBean;
import com.cysabex.relationship.bean.DisplayItemViewBean;
import com.cysabex.standard.R;

/**
 * 
 *@description:显示附近账户的适配器
 */
public class MapAroundShopAdapter extends CommonBaseAdapter<MapShopBean>
        implements View.OnClickListener
{

    /**
     * Returns the display mode read by initData. It must have been set through setType before rows
     * are bound, because initData calls equals on it.
     */
    public String getType()
    {
        return mType;
    }

    public void setType(String type)
    {
        this.mType = type;
    }

    /**
     * Display mode: "distance" shows the distance text, and any other value shows the star rating.
     */
    private String mType;

    public MapAroundShopAdapter(Context context)
    {
        super(context);
    }

    @Override
    public View getView(int postion, View view, ViewGroup viewGroup)
    {
        // 初始化列表
        DisplayItemViewBean itemBeanView=null;

        // Theme icons are set only when a row is first inflated; recycled rows keep them along
        // with their holder.
        if (view == null)
        {
            itemBeanView = new DisplayItemViewBean();
            view = LayoutInflater.from(context).inflate(R.layout.map_shop_item,
                    null, false);
            // 头像显示框
            itemBeanView.headIv = (ImageView) view
                    .findViewById(R.id.suround_head_image);
            // 提示图标
            itemBeanView.isApplyFriendIv = (ImageView) view
                    .findViewById(R.id.suround_hint_image);
            // 标题名字
            itemBeanView.titleTv = (TextView) view.findViewById(R.id.title_tv);
            // 类型说明Tv
            itemBeanView.applyTypeTv = (TextView) view
                    .findViewById(R.id.type_tv);
            // 展示距离等信息
            itemBeanView.contentTv = (TextView) view
                    .findViewById(R.id.type_show_tv);
            // 星级评分
            itemBeanView.mRatingBar = (RatingBar) view
                    .findViewById(R.id.ratingBar);
            // 地址
            itemBeanView.hintTitleTv = (TextView) view
                    .findViewById(R.id.adress_tv);
            // 条目布局
            itemBeanView.sideItemLayout = (LinearLayout) view
                    .findViewById(R.id.suround_item_layout);
            // 中间布局
            itemBeanView.mCenterLayout = (LinearLayout) view
                    .findViewById(R.id.center_layout);
            // 发消息
            itemBeanView.mDialogLayout = (LinearLayout) view
                    .findViewById(R.id.dialog_layout);

            // The message, call and route icons are each looked up inside their own layout and
            // given a theme drawable.
            ThemeImageView iv_dialog = (ThemeImageView) itemBeanView.mDialogLayout
                    .findViewById(R.id.dialog_image);

            iv_dialog.setThemeImageSource(R.drawable.send_message);

            // 联系方式 打电话
            itemBeanView.mCallLayout = (LinearLayout) view
                    .findViewById(R.id.ll_map_call);

            ThemeImageView iv_map_call = (ThemeImageView) itemBeanView.mCallLayout
                    .findViewById(R.id.iv_map_call);

            iv_map_call.setThemeImageSource(R.drawable.call_up);

            // 联系方式 画路线
            itemBeanView.mRouteLayout = (LinearLayout) view
                    .findViewById(R.id.ll_map_route);
            ThemeImageView iv_route = (ThemeImageView) itemBeanView.mRouteLayout
                    .findViewById(R.id.iv_map_route);
            iv_route.setThemeImageSource(R.drawable.line);
            // 星级布局
            itemBeanView.mStarLayout = (LinearLayout) view
                    .findViewById(R.id.star_layout);
            // The holder is saved in the tag so a recycled row skips all the lookups above.
            view.setTag(itemBeanView);
        } else
        {
            itemBeanView = (DisplayItemViewBean) view.getTag();
        }
        
        // 获取当前的数据对象
        MapShopBean bean = getItem(postion);
        // 初始化数据
        initData(itemBeanView, bean);

        // 设置监听
        setListener(itemBeanView);

        // 记录位置，点击时据此取对应数据
        itemBeanView.mDialogLayout.setTag(postion);
        // Tags are rewritten on every bind because a recycled row may now show a different
        // position; onClick unboxes them as Integer.
        itemBeanView.mCallLayout.setTag(postion);
        itemBeanView.mRouteLayout.setTag(postion);
        return view;
    }

    /**
     * 设置数据
     * 
     * @param itemBeanView
     * @param bean
     */
    private void initData(DisplayItemViewBean itemBeanView, MapShopBean bean)
    {
        // For example, in "distance" mode a distance of 350 shows 350m beside the
        // map_shop_distance label.
        if (getType().equals("distance"))
        {
            itemBeanView.applyTypeTv
                    .setText(context.getString(R.string.map_shop_distance));
            itemBeanView.contentTv.setText(new StringBuilder().append(
                    bean.getDistance()).append("m").toString());
        }
        // 否则显示星级
        else
        {
            // Star mode hides the centre layout and shows the star layout. The level string must
            // parse as a float, for example "4.5" gives four and a half stars, or parseFloat
            // throws.
            itemBeanView.mStarLayout.setVisibility(View.VISIBLE);
            itemBeanView.mCenterLayout.setVisibility(View.GONE);
            // 设置星级评分
            itemBeanView.mRatingBar.setRating(Float.parseFloat(bean.getLevel()));    
        }
        // 名称
        itemBeanView.titleTv.setText(bean.getShopName());
        // 地址
        itemBeanView.hintTitleTv.setText(bean.getAddress());
        // 头像
        String shopId = bean.getShopId();
        // The shop id is used as the key for the head image, through the same service that user
        // rows use.
        Bitmap bm = UserHeadImageService.getInstance().getUserHeadImage(
                context, shopId, itemBeanView.headIv);
        itemBeanView.headIv.setImageBitmap(bm);

    }

    /**
     * 设置监听
     */
    private void setListener(DisplayItemViewBean itemBeanView)
    {
        // One listener serves all three areas, and onClick tells them apart by view id.
        itemBeanView.mDialogLayout.setOnClickListener(this);
        itemBeanView.mCallLayout.setOnClickListener(this);
        itemBeanView.mRouteLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        // The position comes from the tag set in getView, so the bean matches the row that was
        // clicked even after recycling.
        int position=(Integer) v.getTag();
        MapShopBean bean = getItem(position);
        switch (viewId)
        {
        case R.id.dialog_layout:
        {
            // The shop's id and name are used as the chat partner's id and name.
            String userId = bean.getShopId();
            String name =  bean.getShopName();
            // 启动聊天
            ChatDialogueUtil.startChat(context, userId, name, false, null);
            break;
        }
        case R.id.ll_map_call:
        {
            CommonUtils.callTo(bean.getPhoneNumber(), context);
            break;
        }
        case R.id.ll_map_route:
        {
            // 画路线功能
            LatLng startLocation = MapLocation.getInstance().getLatLng();
            // LatLng takes latitude first. The bean's coordinate strings are parsed with
            // Double.valueOf, which throws on non-numeric text, and the start point is
            // MapLocation's current position.
            LatLng currentPt = new LatLng(Double.valueOf(bean.getLatitude()),Double.valueOf(bean.getLongitude()));
            NavigationPosition instance = NavigationPosition.getInstance();
            // The adapter's context is cast to Activity, so the route action needs the adapter to
            // be built with an Activity. initView then plans from the current location to the
            // shop.
            instance.initView((Activity)context,startLocation,currentPt);
            break;
        }
        }

    }

    

}
