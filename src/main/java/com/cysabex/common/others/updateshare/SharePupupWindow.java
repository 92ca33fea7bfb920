/*
 * Builds a full-screen popup whose grid lists share targets (WeChat chat and WeChat Moments,
 * optionally preceded by a caller-supplied custom icon) and shows it at the bottom of the parent
 * view as soon as it is constructed. The constructor fills two parallel lists of icons and titles,
 * wraps them into GridViewBean items for ShareGridViewAdapter, and records which grid positions
 * map to which target. onItemClick reads the URL, title, description and thumbnail fields at tap
 * time, so the setters can be called after construction as long as it is before the user taps.
 */
package com.cysabex.common.others.updateshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

public class SharePupupWindow extends PopupWindow implements OnItemClickListener,View.OnClickListener{
	private Context context;
	private String webURL;
	private String webTitle;
	private String description;
	private int resourceId;
	
	private IWXAPI api;
	/**
	 * Parallel lists: entry i of bitmap is the drawable id and entry i of title is the label for
	 * grid cell i, so they must always be changed together.
	 */
	private List<Integer> bitmap = new ArrayList<Integer>();
	private List<String> title = new ArrayList<String>();
	/**
	 * True only while a custom icon sits at grid position 0; cleared once that icon has been
	 * tapped.
	 */
	private boolean flag;
	/**
	 * Grid positions of the two WeChat targets; they shift to 1 and 2 when the custom icon is
	 * inserted at position 0.
	 */
	private int WX_CHAT = 0;
	private int WX_CIRCLE_OF_FRIENDS =1;
	
	public SharePupupWindow(Context context,View parent,int resourceId,String customTitle){
		this.context = context;
		// The WeChat AppId is read from the Wechat entry of ShareSDK.xml; the resulting api
		// instance is what onItemClick uses to send requests.
		String appID = ResourceUtils.getShareAppId(context, "ShareSDK.xml", "Wechat", "AppId");
		api = WXAPIFactory.createWXAPI(context,appID); 
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.share_popupwindow_item, null);
		setAnimationStyle(R.style.cysabexPopupAnimation);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		update();
		GridView gridView = (GridView)view.findViewById(R.id.share_gridview);
		Button cancel_bt = (Button)view.findViewById(R.id.cancel_bt);
		cancel_bt.setBackgroundResource(ResourceUtils.getDrawableResourceByName("btn_cancel_back"));
		
		bitmap.add(Integer.valueOf(ResourceUtils.getDrawableResourceByName("logo_wechat")));
		bitmap.add(Integer.valueOf(ResourceUtils.getDrawableResourceByName("logo_wechatmoments")));
		title.add(context.getResources().getString(R.string.WX_friend));
		title.add(context.getResources().getString(R.string.WX_Circle_of_Friends));
		// 自定义图标放在第一位，微信选项依次后移
		if (resourceId != 0 && customTitle != null) {
			flag = true;
			bitmap.add(0, resourceId);
			title.add(0, customTitle);
			WX_CHAT = 1;
			WX_CIRCLE_OF_FRIENDS = 2;
		}
		List<GridViewBean> gridBean = new ArrayList<GridViewBean>();
		for (int i = 0; i < bitmap.size(); i++) {
			GridViewBean gridViewBean = new GridViewBean();
			gridViewBean.setResourceId(bitmap.get(i));
			gridViewBean.setTitle(title.get(i));
			gridBean.add(gridViewBean);
		}
		ShareGridViewAdapter shareGridViewAdapter = new ShareGridViewAdapter(gridBean, context);
		gridView.setAdapter(shareGridViewAdapter);
		cancel_bt.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		// The window shows itself here, so callers do not call a show method afterwards.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	public void setCustomIconClick(CustomIconClick myCustomIconClick){
		this.customIconClick = myCustomIconClick;
	}
	
	private CustomIconClick customIconClick;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}
	
	public void setWebTitle(String webTitle) {
		this.webTitle = webTitle;
	}
	
	/**
	 * This field supplies the WeChat thumbnail; it is separate from the constructor's resourceId
	 * argument, which only sets the custom grid icon.
	 */
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (flag) {
			if (position == 0) {
				// The listener set through setCustomIconClick must be present whenever a custom
				// icon was added.
				customIconClick.OnCustomClick(view);
				flag = false;
				this.dismiss();
			}
		}
		
		// Compared against the possibly shifted positions. Example: with a custom icon, a tap on
		// position 1 shares to chat.
		if(position == WX_CHAT){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = webTitle;
			msg.description = description;
			// The thumbnail is decoded from the resourceId field at tap time, not from the custom
			// icon.
			Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resourceId);
			msg.setThumbImage(thumb);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			// The chat branch sends with WXSceneSession and the Moments branch with
			// WXSceneTimeline; otherwise the two requests are built the same way.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			this.dismiss();
		}else if(position == WX_CIRCLE_OF_FRIENDS){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = webTitle;
			msg.description = description;
			Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resourceId);
			msg.setThumbImage(thumb);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel_bt) {
			this.dismiss();
		}
	}
	
	public interface CustomIconClick{
		public void OnCustomClick(View view);
	}
}
