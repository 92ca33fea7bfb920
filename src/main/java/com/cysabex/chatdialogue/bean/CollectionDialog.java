/*
 * A popup action menu for one chat message, placed near a touch point. onCreate binds the copy,
 * collect and right-hand views to item indexes, and each click reports the item index together
 * with the data index and message stored by setData. updateStartPoint shows or hides items for the
 * current message, adds up the widths of the visible ones and centres the window horizontally on
 * the start point. If it runs before onCreate has built the layout, it sets a flag and onCreate
 * applies the position later, so setData should come first for copy's visibility to match the
 * message.
 */
package com.cysabex.chatdialogue.bean;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.common.utils.StringUtils;
import com.cysabex.standard.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class CollectionDialog extends Dialog {
	
	/**
	 * Item indexes handed to the listener; they are also the keys of functionItems.
	 */
	public final static int ITEM_COPY = 1;
	public final static int ITEM_COLLECT = 2;
	public final static int ITEM_DEL = 3;

	private Context context;
		
	public interface CollectionDialogClickListener {
		void onItemClick(int index, int messageIndex, MessageBean dialogueBean);
	}
	
	private CollectionDialogClickListener clickListener;
	private int dataIndex;
	private MessageBean dialogueBean;
	private String rightText;
	private boolean isOnlyRightView = false;
	
	/**
	 * Reads the dialog's dataIndex and dialogueBean only at click time, so a later setData call is
	 * reflected in clicks on views bound earlier.
	 */
	static class IdentedClickListener implements View.OnClickListener {
		private int clickItem;
		private CollectionDialog dialog;
		
		public IdentedClickListener(CollectionDialog dialog, int idx) {
			clickItem = idx;
			this.dialog = dialog;
		}

		public void onClick(View v) {
			if(dialog.clickListener != null) {
				dialog.clickListener.onItemClick(clickItem, dialog.dataIndex, dialog.dialogueBean);
			}
		}
	}
	
	private LinearLayout linearLayout = null;

	private int mStartX = 0;
	private int mStartY = 0;
	
	@SuppressLint("UseSparseArrays")
    private Map<Integer, View> functionItems = new HashMap<Integer, View>();
	
	public CollectionDialog(Context context, CollectionDialogClickListener listener, int theme) {
		super(context, theme);
		clickListener = listener;
		this.context = context;
	}
	
	/**
	 * A view not found in the layout is never registered, so it gets no click handling and adds
	 * nothing to the width sum.
	 */
	private void addFunctionItem(int index, int id) {
		View item = findViewById(id);
		if(item != null) {
			item.setOnClickListener(new IdentedClickListener(this, index));
			functionItems.put(index, item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatdialogue_collection_dialog);
		addFunctionItem(ITEM_COPY, R.id.collection_dialog_copy);
		addFunctionItem(ITEM_COLLECT, R.id.collection_dialog_left);
        addFunctionItem(ITEM_DEL, R.id.collection_dialog_right);
		linearLayout = (LinearLayout)findViewById(R.id.collection_dialog_Linear);
		// Applies a position that was requested before the layout existed.
		if(needUpdateStartPoint) {
			updateStartPoint();
		}
	}
	
	/**
	 * Takes effect only on the next updateStartPoint call.
	 */
	public void setOnlyRightView(boolean onlyRight) {
		isOnlyRightView = onlyRight;
	}
	
	public void setRightText(String text) {
		rightText = text;
		// Before onCreate, functionItems is empty, so no view text changes here.
		if(rightText != null) {
			View right = functionItems.get(ITEM_DEL);
			if(right instanceof TextView) {
				((TextView) right).setText(rightText);
			}
		}
	}
	
	public void setStartPoint(int x,int y) {
		mStartX = x;
		mStartY = y;
		updateStartPoint();
	}
	
    /**
     * For a TextView, the width is the measured text width plus the left padding counted twice,
     * for example 80 plus 2 times 10 gives 100; for other views it is the laid-out width.
     */
    private float textWidthOfView(View view) {
    	float width = 0;
    	
    	if(view instanceof TextView) {
    		TextView tv = (TextView)view;
    		width = StringUtils.getStringWidth(tv.getText().toString(), tv.getTextSize());
    		width += tv.getPaddingLeft() * 2;
    	} else {
    		width = view.getWidth();
    	}
    	return width;
    }
	
	/**
	 * Set when updateStartPoint runs while linearLayout is still null.
	 */
	private boolean needUpdateStartPoint = false;
	public void updateStartPoint() {
		if(linearLayout != null) {
			float linearLayoutWidth = 0;
			
			Iterator<Entry<Integer, View>> iterator = functionItems.entrySet().iterator();
	    	while(iterator.hasNext()) {
	    		Entry<Integer, View> entry = iterator.next();
	    		int id = entry.getKey();
	    		View view = entry.getValue();
	    		
	    		boolean visible = true;
	    		
	    		switch (id) {
	    		case ITEM_COPY:
	    			// Copy is shown only for text messages, and never in only-right mode or when
	    			// no message has been set.
	    			if(isOnlyRightView || dialogueBean == null || !"text".equals(dialogueBean.getMsgType())) {
	    				visible = false;
	    			}
	                break;
    		    case ITEM_COLLECT:
                    // The collect item is hidden every time this runs.
                    visible = false;
    		        break;
	    		// The right-hand item is always shown.
	    		default:
	    			break;
	    		}
	    		if(visible) {
	    			linearLayoutWidth += textWidthOfView(view);
	    		}
	    		
	    		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	    	}
	    	
	    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
			
			LayoutParams attris = getWindow().getAttributes();
			// With LEFT and BOTTOM gravity, x counts from the left edge and y counts upward from
			// the bottom. For a start point of (500, 600) on a 1920-pixel-high screen with 200
			// pixels of visible items, x is 400, which centres the menu, and y is 1320, which puts
			// its bottom edge at the touch height.
			attris.gravity = Gravity.LEFT | Gravity.BOTTOM;
			attris.x = (int) (mStartX - linearLayoutWidth/2.0f);
			attris.y = dm.heightPixels - mStartY;
			attris.width = LayoutParams.WRAP_CONTENT;  
			attris.height = LayoutParams.WRAP_CONTENT; 
			getWindow().setAttributes(attris);
		} else {
			needUpdateStartPoint = true;
		}
	}
	
	/**
	 * The index is handed back unchanged as messageIndex in onItemClick.
	 */
	public void setData(int index,MessageBean dialogueBean) {
		dataIndex = index;
		this.dialogueBean = dialogueBean;
	}
}
