/*
 * Shows third-party account bindings in a list and starts WeChat binding from a row. Each entry of
 * the string list is a row, but only a row whose text equals the localized WeChat name is filled
 * in, with its icon and bound or unbound label chosen from the ThirdAuthorizationInfoBean. Tapping
 * the unbound label launches the WeChat login flow and registers a callback. A "200" result marks
 * the bean bound and posts it to the Handler given at construction as message what 200, so the
 * owner can refresh. setThirdInfoBean swaps the bean that later getView calls read.
 */
package com.cysabex.personalcenter.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.login.activity.LoginActivity;
import com.cysabex.login.service.WXLoginUtils;
import com.cysabex.personalcenter.bean.ThirdAuthorizationInfoBean;
import com.cysabex.standard.R;

import java.util.ArrayList;

/**
 * 关联绑定适配器
 *
 */
public class CorrelationBindingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity context;
    private ArrayList<String> thirdList; // 第三方列表
    /**
     * Source of the binding state. getWechat() "0" means unbound and any other value is shown as
     * bound; the binding callback below also changes it.
     */
    private ThirdAuthorizationInfoBean thirdInfoBean;
    /**
     * Receives the what=200 message after a successful binding; the thread that handles it is the
     * one running this handler's looper.
     */
    private Handler handler;

    public CorrelationBindingAdapter(
            ThirdAuthorizationInfoBean thirdInfoBean, Activity context, ArrayList<String> myThirdList, Handler myHandler) {
        this.thirdInfoBean = thirdInfoBean;
        this.context = context;
        this.thirdList = myThirdList;
        this.handler = myHandler;
        inflater = LayoutInflater.from(context);
    }

    public void setThirdInfoBean(ThirdAuthorizationInfoBean thirdInfoBean) {
        this.thirdInfoBean = thirdInfoBean;
    }

    @Override
    public int getCount() {
        return thirdList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the list entry; code that needs the name reads
        // thirdList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.correlation_binding_adapter_layout, null);
            holder.correlation_binding_wei_xin_iv = (ImageView) view.findViewById(R.id.correlation_binding_wei_xin_iv);
            holder.correlation_binding_third_tv = (TextView) view.findViewById(R.id.correlation_binding_third_tv);
            holder.already_binding_tv = (TextView) view.findViewById(R.id.already_binding_tv);
            holder.not_binding_tv = (TextView) view.findViewById(R.id.not_binding_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The label strings are read for each row, and the WeChat name also serves as the key
        // matched against thirdList entries.
        final String weixin = context.getResources().getString(
                R.string.wei_xin);
        String alreadyBinding = context.getResources().getString(
                R.string.already_binding);
        String not_binding = context.getResources().getString(
                R.string.not_binding);
        String weixinWhetherBinding = thirdInfoBean.getWechat();
        holder.already_binding_tv.setText(alreadyBinding);
        holder.not_binding_tv.setText(not_binding);
        if (weixin.equals(thirdList.get(position))) {
            // Example: getWechat() "0" gives the no_weixin icon and the not-bound label; "1", or
            // even null, gives the weixin icon and the already-bound label.
            if ("0".equals(weixinWhetherBinding)) {
                holder.correlation_binding_wei_xin_iv
                        .setImageResource(R.drawable.no_weixin);
                holder.already_binding_tv.setVisibility(View.GONE);
                holder.not_binding_tv.setVisibility(View.VISIBLE);
            } else {
                holder.correlation_binding_wei_xin_iv
                        .setImageResource(R.drawable.weixin);
                holder.already_binding_tv.setVisibility(View.VISIBLE);
                holder.not_binding_tv.setVisibility(View.GONE);
            }
            holder.correlation_binding_third_tv.setText(weixin);
        }

        // A new listener is attached on every getView call and replaces the one left on a recycled
        // view, so the captured position always matches this row.
        holder.not_binding_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (weixin.equals(thirdList.get(position))) {
                    // Launches WeChat authorization with the false flag, then registers the
                    // callback on the shared WXLoginUtils instance that reports the binding
                    // result.
                    LoginActivity.callWeiXinInterface(context, false);
                    WXLoginUtils.getInstance(context).setBindingCallBack(
                            new WXLoginUtils.BindingCallBack() {

                                @Override
                                public void onBindingCallBack(
                                        String bindingReturnCode) {
                                    // Only a "200" result changes state; any other code leaves the
                                    // bean and the list as they are.
                                    if ("200".equals(bindingReturnCode)) {
                                        thirdInfoBean.setWechat("1");
                                        Message msg = handler.obtainMessage();
                                        msg.what = 200;
                                        msg.obj = thirdInfoBean;
                                        msg.sendToTarget();
                                    }
                                }
                            });
                }
            }
        });
        return view;
    }

    public class ViewHolder {
        ImageView correlation_binding_wei_xin_iv;
        TextView correlation_binding_third_tv;
        TextView already_binding_tv;
        TextView not_binding_tv;
    }
}
