/*
 * Looks up two views by id in the hosting Activity when constructed and exposes them through
 * getters and setters. The context must be an Activity, or the constructor's cast throws.
 */
package com.cysabex.chatdialogue.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cysabex.standard.R;

public class ChatImageView extends View {
	private ImageView iv_chat;
	private View v_chat;

	public ChatImageView(Context context) {
		super(context);
		iv_chat = (ImageView)((Activity)context).findViewById(R.id.iv_chat);
		v_chat = ((Activity)context).findViewById(R.id.v_chat);
	}

	public ImageView getIv_chat() {
		return iv_chat;
	}

	public void setIv_chat(ImageView iv_chat) {
		this.iv_chat = iv_chat;
	}

	public View getV_chat() {
		return v_chat;
	}

	public void setV_chat(View v_chat) {
		this.v_chat = v_chat;
	}
	
}
