/*
 * Base for service classes; depending on the constructor, each holds a context, a service
 * listener, a list-update listener and a DAO. updateServerList hands a list to the update listener
 * on the main thread through a main-looper Handler. The two save helpers each run a
 * SaveServiceDataListener method on a new background thread named after the service class. The
 * nested interfaces define callbacks such as ServiceListener, which BaseListFragment implements,
 * and SaveServiceDataListener, which BaseDao implements.
 */
package com.cysabex.common.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaseService {
	protected ServiceListener serviceListener;
	protected UpdateServiceListListener updateServerListener;
	protected Context context;
	protected BaseDao baseDao;
	
	//刷新UI
	protected Handler mainLooperHandler = new Handler(Looper.getMainLooper());
	
	public BaseService(){
		
	}
	
	public BaseService(Context context){
		this.context = context;
	}
	
	public BaseService(Context context, ServiceListener serviceListener){
		this.context = context;
		this.serviceListener = serviceListener;
	}
	
	public BaseService(Context context, ServiceListener serviceListener, BaseDao baseDao){
		this.context = context;
		this.serviceListener = serviceListener;
		this.baseDao = baseDao;
	}
	
	public BaseService(Context context, UpdateServiceListListener updateServerListener){
		this.context = context;
		this.updateServerListener = updateServerListener;
	}
	
	protected void updateServerList(final List<Object> list){
		// Does nothing when no update listener was given.
		if(updateServerListener != null && mainLooperHandler != null){
			mainLooperHandler.post(new Runnable() {

				@Override
				public void run() {
					updateServerListener.updateServerList(list);
				}
			});
		}
	}
	
	protected void saveServiceDataListToLocal(final SaveServiceDataListener listener, final Object obj){
		if(listener != null){
			// Each call starts its own thread with no pooling, so saves may run at the same time
			// and finish in any order.
			new Thread(new Runnable() {
				@Override
				public void run() {
					listener.saveServiceDataList(obj);
				}
			}, this.getClass().getName()).start();
		}
	}
	
	protected void saveServiceDataEntityToLocal(final SaveServiceDataListener listener, final Object obj){
		if(listener != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					listener.saveServiceDataEntity(obj);
				}
			}, this.getClass().getName()).start();
		}
	}
	
	public interface ServiceListener{
		public void onRequestServiceSuccess(Object obj);
		public void onRequestServiceFailed(Exception e);
		/**
		 * requestTag lets one listener tell several requests apart.
		 */
		public void onRequestServiceSuccess(int requestTag,Object obj);
	}
	
	public interface ServiceSuccessListener{
		public void onRequestServiceSuccess(Object obj);
	}
	
	public interface UpdateServiceListListener{
		public void updateServerList(Object obj);
	}
	
	public interface SaveServiceDataListener{
		public void saveServiceDataList(Object obj);
		public void saveServiceDataEntity(Object obj);
	}
}
