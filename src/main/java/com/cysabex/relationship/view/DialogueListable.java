package com.cysabex.relationship.view;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cysabex.common.others.http.ResultItem;

/**
 * 对话列表接口
 * T 为数据代表类型
 * */
public interface DialogueListable<T> {

    /**
     * 初始化 回调http接口
     * */
    void init(RequestCallBack<ResultItem> callBack);

    /**
     * 回调http接口 包装数据成标准数据 返回T
     * */
    T getHttpData(ResponseInfo<ResultItem> responseInfo);

    /**
     * 刷新数据获取
     * */
    T getRefreshData();

    /**
     * 加载更多数据获取
     * */
    T getLoadData();

    /**
     * 初始化数据列表时获取数据
     * */
    T getInitData();

    /**
     * 删除列表中数据
     * */
    T getDeleteData();

    /**
     * 列表子项点击事件
     * */
    boolean onItemClickEvent(int position);


}
