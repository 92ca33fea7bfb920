/*
 * Lists third-party account bindings, currently a single entry from the wei_xin string, using the
 * authorization bean from the extras or a newly built one. The adapter receives the handler and
 * reports a changed bean with a BINDING_REQUESTCODE message. The activity then refreshes the list
 * and stores the bean as its result under BINDING_RESULTCODE.
 */
package com.cysabex.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.personalcenter.adapter.CorrelationBindingAdapter;
import com.cysabex.personalcenter.bean.ThirdAuthorizationInfoBean;
import com.cysabex.standard.R;

import java.util.ArrayList;

public class CorrelationBindingActivity extends BaseTitleActivity {
	/**
	 * Within this class it serves as the handler message code that carries an updated bean from
	 * the adapter.
	 */
	public static final int BINDING_REQUESTCODE=200;
	/**
	 * Result code the caller receives together with the updated bean.
	 */
	public static final int BINDING_RESULTCODE=300;
	private ThirdAuthorizationInfoBean thirdInfoBean = new ThirdAuthorizationInfoBean();
	private ArrayList<String> thirdList = new ArrayList<String>();
	private CorrelationBindingAdapter correlationBindingAdapter;
	private ListView correlation_binding_listview;
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BINDING_REQUESTCODE:
				thirdInfoBean = (ThirdAuthorizationInfoBean)msg.obj;
				updataAdapterData();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.correlation_binding_activity);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		setTitleContent(getResources().getString(R.string.correlation_binding));
		Bundle data=getIntent().getExtras();
		if(null!=data){
			thirdInfoBean = (ThirdAuthorizationInfoBean)data.getSerializable("thirdInfo");
		}
		thirdList.add(getResources().getString(R.string.wei_xin));
		setAdapter();
	}
	
	private void setAdapter(){
		// The adapter is built once with the list and bean; later calls only notify it of changes.
		if(null == correlationBindingAdapter){
			correlationBindingAdapter = new CorrelationBindingAdapter(
					thirdInfoBean,this,thirdList,handler);
			correlation_binding_listview.setAdapter(correlationBindingAdapter);
		}else
			correlationBindingAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initView() {
		correlation_binding_listview=(ListView)findViewById(R.id.correlation_binding_listview);
	}

	@Override
	protected void viewClick(View view) {
	}
	
	protected void updataAdapterData() {
		// Relies on setAdapter having run in initData. The result is set without finishing, so the
		// caller gets the latest bean when the screen is closed.
		correlationBindingAdapter.setThirdInfoBean(thirdInfoBean);
		correlationBindingAdapter.notifyDataSetChanged();
		Intent intent= new Intent();
		Bundle bundle= new Bundle();
		bundle.putSerializable("thirdInfoBean", thirdInfoBean);
		intent.putExtra("thirdInfoBean", bundle);
		setResult(BINDING_RESULTCODE, intent);
	}

}
