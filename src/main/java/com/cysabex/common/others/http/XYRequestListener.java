package com.cysabex.common.others.http;

import java.util.List;

/**
 * 
 * <P>Description:网络请求返回处理（不包含Json数据）-Listener
 * <p>
 *
 */
public interface XYRequestListener {
	/**
	 * @Description:网络成功的操作放到该方法中。
	 * @param array
	 */
	public void onSuccess(List<ResultItem> array);
	/*
	 * @Description:网络失败的操作放到该方法中。
	 */
	public void onError();
}
