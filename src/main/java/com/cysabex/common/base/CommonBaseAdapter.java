/*
 * Base for list adapters that keep their rows in itemList: getCount, getItem and getItemId read
 * from it, and the changing methods update it before calling notifyDataSetChanged. setItems keeps
 * a reference to the caller's list, so later changes by either side affect what is shown;
 * pushItems and the null case build new lists instead.
 */
package com.cysabex.common.base;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：数据为 List<T>，子类只需实现 getView。Every method that changes the items
 * refreshes the list.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Null unless the two-argument constructor is used.
	 */
	protected Handler handler;
	protected List<T> itemList = new ArrayList<T>();

	public CommonBaseAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public CommonBaseAdapter(Context context, Handler handler) {
		this(context);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public T getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when items are inserted or removed.
		return position;
	}

	public Context getContext() {
		return context;
	}

	public List<T> getAllItems() {
		return itemList;
	}

	/**
	 * The adapter shows the given list itself (not a copy); null gives an empty list.
	 */
	public void setItems(List<T> items) {
		itemList = (items == null) ? new ArrayList<T>() : items;
		notifyDataSetChanged();
	}

	/**
	 * 添加到末尾
	 */
	public void addItem(T item) {
		itemList.add(item);
		notifyDataSetChanged();
	}

	/**
	 * 添加到末尾
	 */
	public void addItems(List<T> items) {
		if (items != null) {
			itemList.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces all items by the given newest-first list, each one pushed on top of the one
	 * before, so the oldest ends at the top and the newest at the bottom. Callers (chat history,
	 * news groups) hand in the whole list loaded so far, e.g. [c, b, a] is shown as a, b, c.
	 */
	public void pushItems(List<T> items) {
		List<T> pushed = new ArrayList<T>();
		if (items != null) {
			for (T item : items) {
				// Inserting each item at index 0 reverses the order; a null list gives an empty
				// one.
				pushed.add(0, item);
			}
		}
		itemList = pushed;
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// The position must be within 0..getCount()-1; removing shifts later items up by one.
		itemList.remove(position);
		notifyDataSetChanged();
	}

	public void clearItems() {
		itemList.clear();
		notifyDataSetChanged();
	}
}
