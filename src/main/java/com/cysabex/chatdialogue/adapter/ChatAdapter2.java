/*
 * Renders a chat conversation as list rows: the logged-in user's messages appear on the right and
 * everyone else's on the left, each as expression text, an image, a voice clip or a media card,
 * with a send-time separator, a send/resend state and a long-press dialog. getView fills the
 * shared viewHolder field through internalGetView, then renderView binds the row's MessageBean
 * into it. Voice playback goes through the VoiceRecordManager: a tap calls playVoiceMessage, the
 * completion listener chains on to later voice items through autoPlayNext, and update() (as
 * Observer of each rendered voice bean) switches the playing animation and marks received clips
 * read. Playback state is announced with UPDATE_PLAY_VIEW_ACTION broadcasts, and message changes
 * go to the inherited handler as message codes 8 and 9.
 */
package com.cysabex.chatdialogue.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.chatdialogue.activity.LockScreenActivity;
import com.cysabex.chatdialogue.bean.CollectionDialog;
import com.cysabex.chatdialogue.bean.MediaMessageBean;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.chatdialogue.tools.ExpressionUtils;
import com.cysabex.chatdialogue.tools.VoiceRecordManager;
import com.cysabex.chatdialogue.tools.XUtilsImageLoader;
import com.cysabex.chatdialogue.tools.XmppMessageManager;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.CommonBaseAdapter;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.view.ProcessImageView;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.relationship.bean.GroupShipBean;
import com.cysabex.relationship.dao.GroupInfoDao;
import com.cysabex.standard.R;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.packet.Message;

/**
 * List adapter over MessageBean items that also observes the voice beans it renders, so a bean's
 * notifyObservers call reaches update() on this adapter.
 */
public class ChatAdapter2 extends CommonBaseAdapter<MessageBean> implements
		Observer {
	@SuppressWarnings("unused")
	private static final boolean D = false;

	private static final String TAG = "ChatDialogueAdapter";

	/**
	 * Threshold for the send-time label: renderView shows the label when TimeUtils.compareTime of
	 * the previous and current dates returns this value or more.
	 */
	private static final long DATE_DISPLAY_DIFER_LENGHT = 60;

	/**
	 * Holder of the row most recently prepared by internalGetView; renderView reads this field
	 * rather than a parameter, so internalGetView must run just before renderView for the same
	 * row.
	 */
	private ViewAdapter viewHolder = null;

	private VoiceRecordManager dialogueRecordManager = null;
	private int delectBeanId = 0;

	private boolean isGroup = false;
	private GroupShipBean groupShipBean;

	// 聊天对象的昵称
	private String chatTargetName;

	/**
	 * Maps a list position, as a string, to the voice icon last rendered there; update() finds the
	 * icon to animate by the bean's position. Recycled rows overwrite the entry each time a voice
	 * message renders at that position.
	 */
	private HashMap<String, ImageView> voiceMessageViewMap = new HashMap<String, ImageView>();
	/**
	 * Built once, on the first playback, and reused for every later clip; it reads
	 * currentPlayPosition when a clip ends, not the position it was created for.
	 */
	private MediaPlayer.OnCompletionListener voiceCompletionListener;

	private CollectionDialog collectionDialog;

	// 目前播放语音消息的位置
	private int currentPlayPosition;
	/**
	 * Bean last handed to playVoiceMessage; changePlayStatus pauses or resumes playback through it
	 * and returns early while it is null.
	 */
	private MessageBean currentPlayMessageBean;

	private XUtilsImageLoader mXUtilsImageLoader;

	/**
	 * Set true when playback is stopped by a tap or replaced by a skip in changePlayStatus; the
	 * completion listener then broadcasts instead of moving on to the next voice item.
	 */
	private boolean playWasBeStoped;

	/**
	 * Width cap passed to the image loader: the larger of 300 and a third of the screen width,
	 * e.g. 1080 px wide gives 360, 720 px gives 300 because 240 is below 300.
	 */
	private int imageMaxWith;

	/**
	 * Sets only the context; the record manager, image loader, collection dialog and handler stay
	 * unset, and rendering and playback use them.
	 */
	public ChatAdapter2(Context context) {
		super(context);
	}

	public ChatAdapter2(Context context,
			VoiceRecordManager dialogueRecordManager,
			CollectionDialog collectionDialog, boolean isGroup, Handler handler) {
		super(context);
		this.handler = handler;
		this.dialogueRecordManager = dialogueRecordManager;
		this.collectionDialog = collectionDialog;
		this.isGroup = isGroup;
		mXUtilsImageLoader = new XUtilsImageLoader(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Integer division, so a 1000 px screen gives 333 and the cap becomes 333.
		imageMaxWith = Math.max(300, dm.widthPixels / 3);
	}

	/**
	 * Needed before rendering a group chat: setUIVisibility and playVoiceMessage read the member
	 * name map from this bean whenever isGroup is true.
	 */
	public void setGroupShipBean(GroupShipBean GroupShipBean) {
		groupShipBean = GroupShipBean;
	}

	/**
	 * Changes the nickname flag on the stored group bean and redraws every row, so
	 * setGroupShipBean must have been called first.
	 */
	public void setShowName(boolean isShow) {
		groupShipBean.setShowNickName(isShow);
		this.notifyDataSetChanged();
	}

	public MessageBean getCurrentPlayMessageBean() {
		return currentPlayMessageBean;
	}

	public void setChatTargetName(String chatTargetName){
		this.chatTargetName = chatTargetName;
	}

	
	/**
	 * Binds one message into viewHolder. It picks the bean, decides the time label, then branches
	 * on sender: the right side for the logged-in user, the left side for others, and within each
	 * side on message type (voice, image, or text/media). The resend listener is attached last for
	 * every row.
	 */
	public void renderView(int position, View view) {
		LogUtils.e(TAG, "Randering position " + position);
		LogUtils.e(TAG, "Adapter Item Count: " + getCount());
		
		int pos = position;
		// Lowers the index to the last item when the requested position is past the end, e.g.
		// position 7 with 5 items renders item 4.
		while (pos > getCount() - 1){
			pos--;
		}
		MessageBean bean = getItem(pos);

		// Stores the requested position, not the clamped one, on the bean; update() uses it as the
		// key into voiceMessageViewMap, matching what addRecordPlayOnClickListener registered.
		bean.setPosition(position);
		// The holder's single long-click listener is rebound to this bean on every render, since
		// the row may be recycled from another message.
		viewHolder.longClickListener.setMessageBean(position, bean);
		MessageBean preborBean = null;
		if (pos > 0){
			preborBean = getItem(pos - 1);
		}
		try {
			// Hidden first because the row may be recycled from one that showed a time; any
			// exception while comparing or formatting dates is printed and rendering continues.
			viewHolder.tvSendTime.setVisibility(View.GONE);
			// 判断是否需要显示预发消息的时间
			if (preborBean == null
					|| DATE_DISPLAY_DIFER_LENGHT <= TimeUtils.compareTime(
							preborBean.getDate(), bean.getDate())) {
				viewHolder.tvSendTime.setText(TimeUtils.formateDateSimple(
						context, bean.getDate(), true));
				viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The comparison below picks the side; a null login id sends every message to the left
		// layout.
		String currUserId = CysaBexApp.getLoginUserId();
		String fromUserId = bean.getUserId();

		// 隐藏 左右布局
		if (currUserId != null && currUserId.equals(bean.getUserId())) {

			setUIVisibility(true, bean, viewHolder);
			// Tags the visible portrait with the sender id and clears the other side's tag, since
			// a recycled row may still carry a previous sender.
			viewHolder.rightPortrait.setTag(bean.getUserId());
			viewHolder.leftPortrait.setTag("");
			UserHeadImageService.getInstance().getUserheadPortrait(context,
					bean.getUserId(), viewHolder.rightPortrait, position);
			
			// Media messages swap to a separate bubble direction image on the right side.
			if("media".equals(bean.getMsgType()))
			{
				viewHolder.rightDirectionIvMedia.setVisibility(View.VISIBLE);
				viewHolder.rightDirectionIvNormal.setVisibility(View.GONE);	
			}
			else
			{
				viewHolder.rightDirectionIvNormal.setVisibility(View.VISIBLE);
				viewHolder.rightDirectionIvMedia.setVisibility(View.GONE);	
			}

			// Shows the spinner, resend icon or voice duration that match the bean's sending
			// state.
			viewHolder.setSendingAndReceivingState(bean);
			// Both image views are tagged with the server id and hidden here; setUIVisibility
			// never shows them, so image rows rely on the loader call below.
			viewHolder.leftContenImage.setTag(bean.getServerId());
			viewHolder.rightContenImage.setTag(bean.getServerId());
			viewHolder.leftContenImage.setVisibility(View.GONE);
			viewHolder.rightContenImage.setVisibility(View.GONE);
			if ("voice".equals(bean.getMsgType())) {
				viewHolder.tvRightVoiceTime.setText(bean.getContentSize()
						+ "\"");
				addRecordPlayOnClickListener(position,
						viewHolder.rightContenRecord);
				// java.util.Observable ignores a second add of the same observer, so re-rendering
				// a row does not register this adapter twice.
				bean.addObserver(this);

			} else if ("image".equals(bean.getMsgType())) {
				mXUtilsImageLoader.display(viewHolder.rightContenImage,
						bean.getImageBean(), bean.getServerId(), imageMaxWith);
				addImageShowOnClickListener(position,
						viewHolder.rightContenImage);
			} else {
				// Only text and media rows on the right side get long-click and portrait-click
				// listeners here; right-side voice and image rows skip this block.
				if("media".equals(bean.getMsgType()))
				{
					viewHolder.rightMediaContent.tvMediaTitle.setText(bean.getMediaBean().getMediaTitle());
					viewHolder.rightMediaContent.tvMediaDescription.setText(bean.getMediaBean().getMediaDescription());
					viewHolder.rightMediaContent.setMediaType(bean.getMediaBean().getMediaType());
				}
				else
				{
					SpannableString spannableStr = ExpressionUtils
							.getExpressionString(context, bean.getContent());
					viewHolder.tvRightContentText.setText(spannableStr);
				}

				viewHolder.tvRightContentText
						.setOnLongClickListener(viewHolder.longClickListener);
				viewHolder.rightContenImage
						.setOnLongClickListener(viewHolder.longClickListener);
				viewHolder.rightContenRecord
						.setOnLongClickListener(viewHolder.longClickListener);
				addPortaitOnClickListener(bean, viewHolder.rightPortrait);
			}
		} else {
			setUIVisibility(false, bean, viewHolder);

			viewHolder.leftPortrait.setTag(bean.getUserId());
			viewHolder.rightPortrait.setTag("");
			UserHeadImageService.getInstance().getUserheadPortrait(context,
					bean.getUserId(), viewHolder.leftPortrait, position);
			viewHolder.leftContenImage.setTag(bean.getServerId());
			viewHolder.rightContenImage.setTag(bean.getServerId());
			viewHolder.leftContenImage.setVisibility(View.GONE);
			viewHolder.rightContenImage.setVisibility(View.GONE);
			if ("voice".equals(bean.getMsgType())) {
				viewHolder.recivingProgress.setVisibility(View.GONE);
				viewHolder.tvLeftVoiceTime.setVisibility(View.VISIBLE);
				// The unread marker on received voice clips follows the bean's read flag; update()
				// flips that flag when playback starts.
				if (!bean.isReaded()) {
					viewHolder.ivLeftVoiceIsRead.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ivLeftVoiceIsRead.setVisibility(View.GONE);
				}

				viewHolder.tvLeftVoiceTime.setText(bean.getContentSize() + "\"");
				addRecordPlayOnClickListener(position,
						viewHolder.leftContenRecord);
				bean.addObserver(this);

			} else if ("image".equals(bean.getMsgType())) {
				viewHolder.tvLeftVoiceTime.setVisibility(View.GONE);
				viewHolder.ivLeftVoiceIsRead.setVisibility(View.GONE);
				viewHolder.recivingProgress.setVisibility(View.GONE);
				mXUtilsImageLoader.display(viewHolder.leftContenImage,
						bean.getImageBean(), bean.getServerId(), imageMaxWith);
				addImageShowOnClickListener(position, viewHolder.leftContenImage);
						
			} else {// 文本消息
				viewHolder.tvLeftVoiceTime.setVisibility(View.GONE);
				viewHolder.ivLeftVoiceIsRead.setVisibility(View.GONE);
				if("media".equals(bean.getMsgType()))
				{
					viewHolder.leftMediaContent.tvMediaTitle.setText(bean.getMediaBean().getMediaTitle());
					viewHolder.leftMediaContent.tvMediaDescription.setText(bean.getMediaBean().getMediaDescription());
					viewHolder.leftMediaContent.setMediaType(bean.getMediaBean().getMediaType());
				}
				else
				{
					SpannableString spannableStr = ExpressionUtils
							.getExpressionString(context, bean.getContent());
					viewHolder.tvLeftContentText.setText(spannableStr);
				}
			}

			// On the left side the long-click and portrait listeners are attached for every
			// message type.
			viewHolder.tvLeftContentText
					.setOnLongClickListener(viewHolder.longClickListener);
			viewHolder.leftContenImage
					.setOnLongClickListener(viewHolder.longClickListener);
			viewHolder.leftContenRecord
					.setOnLongClickListener(viewHolder.longClickListener);
			addPortaitOnClickListener(bean, viewHolder.leftPortrait);

			// A received bean flagged for auto-play is passed to the handler with message code 9.
			if (bean.isWaitForAutoPlay()) {
				CommonUtils.sendHandlerMessage(handler, 9, bean);
			}
		}

		// The resend listener is attached on both sides; the resend icon is only made visible
		// through setSendingAndReceivingState on the right-side path.
		setResendClickListener(position, viewHolder.ivResend);
	}
	
	/**
	 * Inflates a new row when there is no convertView or when the current holder lacks its key
	 * views; otherwise it takes the holder stored in the recycled view's tag. Inflation uses a
	 * null parent, so the root's layout parameters come from the list.
	 */
	@SuppressLint("InflateParams")
	private View internalGetView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || viewHolder.tvSendTime == null ||
					viewHolder.leftLayout == null || viewHolder.rightLayout == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chatdialogue_list_item_chatdialogue_content, null);
			viewHolder = new ViewAdapter(convertView);
			// Only a newly built holder gets the collection dialog; recycled holders keep the one
			// set when they were created.
			viewHolder.longClickListener.setCollectionDialog(collectionDialog);
		} else {
			viewHolder = ViewAdapter.ofView(convertView);
		}
		return convertView;
	}
	
	/**
	 * Same path as getView (prepare the holder, then bind), callable from outside to refresh a
	 * single row.
	 */
	public View getViewAndRender(int position, View convertView, ViewGroup parent) {
		View v = internalGetView(position, convertView, parent);
		renderView(position, v);
		return v;
	}

	/**
	 * 获取 View
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = internalGetView(position, convertView, parent);
		renderView(position, view);
		return view;
	}

	public int getDelectListItemId() {
		return delectBeanId;
	}

	/**
	 * Resets all four content views of the chosen side and then shows one per type: voice shows
	 * the record icon, image shows none, media shows the card and anything else shows the text
	 * view. On the left side, in groups with nicknames on, the sender's member name is shown, or
	 * the raw user id when the map has no entry.
	 */
	public void setUIVisibility(boolean isCurrent, MessageBean messageBean,
			ViewAdapter viewholder) {

		if (isCurrent) {
			viewholder.leftLayout.setVisibility(View.GONE);
			viewholder.rightLayout.setVisibility(View.VISIBLE);
			viewholder.tvRightContentText.setVisibility(View.GONE);
			viewholder.rightContenRecord.setVisibility(View.GONE);
			viewholder.rightContenImage.setVisibility(View.GONE);
			viewholder.rightMediaContent.mediaContentLayout.setVisibility(View.GONE);
			if ("voice".equals(messageBean.getMsgType())) {
				viewholder.rightContenRecord.setVisibility(View.VISIBLE);
			} else if ("image".equals(messageBean.getMsgType())) {

			} else {
				if("media".equals(messageBean.getMsgType()))
				{
					viewholder.rightMediaContent.mediaContentLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					viewholder.tvRightContentText.setVisibility(View.VISIBLE);
				}
			}
		} else {
			viewholder.leftLayout.setVisibility(View.VISIBLE);
			viewholder.rightLayout.setVisibility(View.GONE);

			if (isGroup && groupShipBean.isShowNickName()) {
				viewholder.tvLeftName.setVisibility(View.VISIBLE);
				String memberName = groupShipBean.getMemberNameMap().get(
						messageBean.getUserId());
				if (memberName == null) {
					viewholder.tvLeftName.setText(messageBean.getUserId());
				} else {
					viewholder.tvLeftName.setText(memberName);
				}
			} else {
				viewholder.tvLeftName.setVisibility(View.GONE);
			}
			viewholder.tvLeftContentText.setVisibility(View.GONE);
			viewholder.leftContenRecord.setVisibility(View.GONE);
			viewholder.leftContenImage.setVisibility(View.GONE);
			viewholder.leftMediaContent.mediaContentLayout.setVisibility(View.GONE);
			if ("voice".equals(messageBean.getMsgType())) {
				viewholder.leftContenRecord.setVisibility(View.VISIBLE);
			} else if ("image".equals(messageBean.getMsgType())) {
			} else {
				if("media".equals(messageBean.getMsgType()))
				{
					viewholder.leftMediaContent.mediaContentLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					viewholder.tvLeftContentText.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Ends any playback held by the record manager; does nothing when the adapter was built
	 * without one.
	 */
	public void close() {
		if (dialogueRecordManager != null) {
			dialogueRecordManager.playclose();
		}
	}

	/**
	 * The click opens the profile of the bean captured at render time, so recycled rows must be
	 * re-bound on every render.
	 */
	private void addPortaitOnClickListener(final MessageBean bean,
			ImageView portraitImage) {

		portraitImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatDialogueUtil.intoUserDetails(context, bean.getUserId());
			}
		});
	}

	/**
	 * Looks up the item again when clicked and opens the image viewer only if it is still an
	 * image, passing the whole list and the clicked position.
	 */
	private void addImageShowOnClickListener(final int position,
			ImageView imageView) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ("image".equals(getItem(position).getMsgType())) {
					ChatDialogueUtil.intoImageDetails(context,
							getAllItems(), position);
				}
			}
		});
	}

	private void setContentOnLongClickListener(int index, View view) {

	}

	/**
	 * 语音消息播放点击处理
	 * 
	 * @param position
	 * @param resourceView
	 */
	public void addRecordPlayOnClickListener(final int position,
			ImageView resourceView) {
		dialogueRecordManager.setRecordStopView();
		MessageBean buf = getItem(Math.min(position, getCount() - 1));
		if (buf.isPlaying()) {
			if (buf.getUserId().equals(CysaBexApp.getLoginUserId())) {
				dialogueRecordManager.setRecordPlayView(resourceView, 0);
			} else {
				dialogueRecordManager.setRecordPlayView(resourceView, 1);
			}
		}

		voiceMessageViewMap.put(position + "", resourceView);

		resourceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				playVoiceMessage(position, false);
			}
		});
	}

	/**
	 * 播放语音消息
	 * 
	 * @param position
	 * @param statusChanged
	 *            true 播放状态改变， false 播放状态没有改变
	 */
	private void playVoiceMessage(final int position, boolean statusChanged) {
		if (position >= 0 && position < getCount()) {
			playWasBeStoped = false;
			if (statusChanged) {
				playWasBeStoped = true;
				dialogueRecordManager.playclose();
			} else if (dialogueRecordManager.getmMediaPlayer().isPlaying()) {
				dialogueRecordManager.playclose();
				playWasBeStoped = true;
				return;
			}
			currentPlayPosition = position;
			if (voiceCompletionListener == null) {
				// At the end of a clip the current bean is marked not playing and its observers
				// are notified; playback then moves to the next item unless this was the last item
				// or playback had been stopped, in which case a bare UPDATE_PLAY_VIEW_ACTION is
				// broadcast.
				voiceCompletionListener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						MessageBean messageBean = getItem(currentPlayPosition);
						messageBean.setPlaying(false);
						messageBean.notifyObservers();
						if (currentPlayPosition < getCount() - 1
								&& !playWasBeStoped) {
							autoPlayNext(currentPlayPosition + 1);
						} else {
							Intent intent = new Intent();
							intent.setAction("UPDATE_PLAY_VIEW_ACTION");
							context.sendBroadcast(intent);
						}
					}
				};
			}
			MessageBean bean = getItem(position);
			currentPlayMessageBean = bean;

			// Sent and received clips take the same path; the bean is marked playing only when
			// playRecordFile reports success, and the notify triggers update() to animate its
			// icon.
			if ("voice".equals(bean.getMsgType())) {
				if (bean.getUserId().equals(CysaBexApp.getLoginUserId())) {
					if (dialogueRecordManager.playRecordFile(
							bean.getContent(), voiceCompletionListener)) {
						bean.setPlaying(true);
						bean.notifyObservers();
					}
				} else {
					if (dialogueRecordManager.playRecordFile(
							bean.getContent(), voiceCompletionListener)) {
						bean.setPlaying(true);
						bean.notifyObservers();
					}
				}
			}

			// Broadcast for every valid position, even a non-voice item, with the chat target's
			// name and the bean attached.
			Intent intent = new Intent();
			intent.setAction("UPDATE_PLAY_VIEW_ACTION");
			intent.putExtra(LockScreenActivity.BUNDLE_CURRENT_PLAY_TAGNAME, chatTargetName);
			// In groups the bean's user name is set from the member map, which may be null when
			// the sender has no entry.
			if (isGroup) {
				bean.setUserName(groupShipBean.getMemberNameMap().get(
						bean.getUserId()));
			}
			intent.putExtra(LockScreenActivity.BUNDLE_CURRENT_PLAY_MESSAGEBEAN, bean);
			context.sendBroadcast(intent);
		}

	}

	/**
	 * Walks forward past non-voice items recursively and plays the first voice item only when
	 * auto-play is enabled or that item is unread, e.g. text at 4, image at 5 and an unread clip
	 * at 6 plays item 6. A read clip with auto-play off ends the chain.
	 */
	private void autoPlayNext(int position) {
		if (position < getCount()) {
			MessageBean nextBean = getItem(position);
			if (!nextBean.getMsgType().equals("voice")) {
				autoPlayNext(position + 1);
			} else if (XmppMessageManager.getMessageManager(
					getContext().getApplicationContext())
					.isAutoPlayVoiceMessage() || !nextBean.isReaded()) {
				// 开启自动播放或下一条语音未读时才继续播放
				playVoiceMessage(position, false);
			}
		}
	}

	/**
	 * Code 1 steps back one item and code 2 steps forward one item, by list index rather than by
	 * voice item. Any other code pauses or resumes the media player directly and flips the bean's
	 * playing flag without notifying observers, so update() is not called.
	 */
	public void changePlayStatus(int statusType) {
		if (statusType == 1) {
			//up
			playVoiceMessage(currentPlayPosition - 1, true);
		} else if (statusType == 2) {
			//down
			playVoiceMessage(currentPlayPosition + 1, true);
		} else {
			if (currentPlayMessageBean == null) {
				return;
			}
			if (dialogueRecordManager.getmMediaPlayer().isPlaying()) {
				dialogueRecordManager.getmMediaPlayer().pause();
				currentPlayMessageBean.setPlaying(false);
			} else {
				dialogueRecordManager.getmMediaPlayer().start();
				currentPlayMessageBean.setPlaying(true);
			}
		}
	}

	/**
	 * 重新发送消息
	 */
	private void setResendClickListener(final int position,
			ImageView resendImage) {
		resendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogUtils.showConfirmDialog(context,
						context.getResources().getString(R.string.prompt),
						context.getResources().getString(R.string.retry_message), new SweetAlertDialog.OnSweetClickListener(){

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								new Thread() {
									@Override
									public void run() {
										MessageBean bean = getItem(position);
										bean.setSending(true);
										bean.setMessageIndex(position + 1);
										CommonUtils
												.sendHandlerMessage(
														handler,
														8,
														bean);
										Bitmap bitMap = null;
										if (bean.getImageBean() != null) {
											bitMap = bean.getImageBean()
													.getBitmap();
										}
										if (bean.getChatType().equals("1")) {
											XmppMessageManager
													.getMessageManager(context,
															Message.Type.chat, handler)
													.readySendMessage(bean,
															bitMap);
										}

										else {
											// A group message with no stored group name gets it
											// from the database by receiver id before sending.
											if (bean.getReciveGroupName() == null) {
												GroupInfoDao dao = new GroupInfoDao(
														context);
												bean.setReciveGroupName(dao
														.getGroupNameById(bean
																.getReciverId()));
											}
											XmppMessageManager
													.getMessageManager(context,
															Message.Type.groupchat,
															handler)
													.readySendMessage(bean,
															bitMap);
										}
									}
								}.start();
							}});
				
			}
		});
	}

	/**
	 * One instance per row holder, rebound on every render. A long press opens the collection
	 * dialog for the bound message, anchored at the view's horizontal centre and top edge, e.g. a
	 * view at x 100 and width 200 anchors at x 200. It always returns true, consuming the press.
	 */
	static class MessageLongClickListener implements View.OnLongClickListener {
		private MessageBean messageBean = null;
		private int dataIndex;
		private CollectionDialog collectionDialog = null;

		@Override
		public boolean onLongClick(View v) {
			if (messageBean != null) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				collectionDialog.setData(dataIndex,messageBean);
				collectionDialog.setStartPoint(
						location[0] + v.getWidth() / 2, location[1]);
				collectionDialog.setCanceledOnTouchOutside(true);
				collectionDialog.show();
			}
			return true;
		}

		public void setCollectionDialog(CollectionDialog collectionDialog) {
			this.collectionDialog = collectionDialog;
		}

		public void setMessageBean(int index, MessageBean messageBean) {
			this.dataIndex = index;
			this.messageBean = messageBean;
		}
	}

	/**
	 * Row view holder built once per inflated row and stored as the row's tag so recycled rows
	 * skip the view lookups.
	 */
	static class ViewAdapter {
		public RelativeLayout leftLayout;
		public RelativeLayout rightLayout;
		public RelativeLayout leftContentLayout;
		public RelativeLayout rightContentLayout;

		public ImageView leftPortrait;
		public TextView tvLeftContentText;
		public TextView tvLeftName;
		public ProcessImageView leftContenImage;
		public ImageView leftContenRecord;
		public ProgressBar recivingProgress;
		public TextView tvLeftVoiceTime;
		public ImageView ivLeftVoiceIsRead;
		
		public MediaContent leftMediaContent;
		
		

		public ImageView rightPortrait;
		public TextView tvRightContentText;
		public ProcessImageView rightContenImage;
		public ImageView rightContenRecord;
		public ProgressBar sendingProgress;
		public ImageView ivResend;
		public TextView tvRightVoiceTime;
		public TextView tvSendTime;
		
		
		public MediaContent rightMediaContent;

		/**
		 * 判断 View 当前有没有被渲染
		 */
		public boolean rendered = false;

		public ThemeImageView rightDirectionIvNormal;
		public ImageView rightDirectionIvMedia;

		public MessageLongClickListener longClickListener;

		public ViewAdapter(View convertView) {
			tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_chatdialogue_item_sendtime);
			leftLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_chatdialogue_item_left);
			leftContentLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_left_content);
			rightLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_chatdialogue_item_right);
			rightContentLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_right_content);

			leftPortrait = (ImageView) convertView
					.findViewById(R.id.iv_chatdialogue_item_left_head);
			tvLeftContentText = (TextView) convertView
					.findViewById(R.id.tv_chatdialogue_item_left_chatcontent);
			tvLeftName = (TextView) convertView
					.findViewById(R.id.tv_chatdialogue_item_left_name);
			leftContenImage = (ProcessImageView) convertView
					.findViewById(R.id.iv_chatdialogue_item_left_chatimage);
			leftContenRecord = (ImageView) convertView
					.findViewById(R.id.iv_chatdialogue_item_left_chatrecord);
			leftMediaContent = new MediaContent((RelativeLayout)convertView.findViewById(R.id.chatdialogue_media_content_left));
			recivingProgress = (ProgressBar) convertView
					.findViewById(R.id.pb_chatdialogue_item_left_reciving);
			tvLeftVoiceTime = (TextView) convertView
					.findViewById(R.id.tv_chatdialogue_item_left_chatrecord_time);
			ivLeftVoiceIsRead = (ImageView) convertView
					.findViewById(R.id.iv_chatdialogue_item_left_chatrecord_isread);
			rightPortrait = (ImageView) convertView
					.findViewById(R.id.iv_chatdialogue_item_right_head);
			tvRightContentText = (TextView) convertView
					.findViewById(R.id.tv_chatdialogue_item_right_chatcontent);
			rightContenImage = (ProcessImageView) convertView
					.findViewById(R.id.iv_chatdialogue_item_right_chatimage);
			rightContenRecord = (ImageView) convertView
					.findViewById(R.id.iv_chatdialogue_item_right_chatrecord);
			rightMediaContent = new MediaContent((RelativeLayout)convertView.findViewById(R.id.chatdialogue_media_content_right));
			rightDirectionIvNormal = (ThemeImageView)convertView.findViewById(R.id.iv_chatdialogue_item_right_direction_normal);
			rightDirectionIvMedia = (ImageView)convertView.findViewById(R.id.iv_chatdialogue_item_right_direction_media);
			// The normal bubble direction image is themed with the message layout drawable once,
			// when the holder is built.
			rightDirectionIvNormal.setThemeImageSource(R.drawable.chatdialogue_message_layout);
			
			sendingProgress = (ProgressBar) convertView
					.findViewById(R.id.pb_chatdialogue_item_right_sending);
			ivResend = (ImageView) convertView
					.findViewById(R.id.iv_chatdialogue_item_right_resend);
			tvRightVoiceTime = (TextView) convertView
					.findViewById(R.id.tv_chatdialogue_item_right_chatrecord_time);

			longClickListener = new MessageLongClickListener();

			// This tag is what ofView reads back when the row is recycled.
			convertView.setTag(this);
		}

		/**
		 * Returns null when the view has no tag or the tag is not a holder.
		 */
		public static ViewAdapter ofView(View view) {
			Object tag = view.getTag();
			tag = (tag != null && tag instanceof ViewAdapter) ? tag : null;
			return (ViewAdapter) tag;
		}

		/**
		 * For voice rows, a send or receive in progress shows the spinner and hides the duration,
		 * a failure count of 1 or more shows the resend icon, and otherwise the duration is shown.
		 * For other types the duration stays hidden, a send in progress shows the spinner (and,
		 * for images, pushes the send progress into the image view), and a failure shows resend.
		 */
		public void setSendingAndReceivingState(MessageBean messageBean) {
			if (messageBean == null) {
				return;
			}
			String msgType = messageBean.getMsgType();
			if ("voice".equals(msgType)) {
				if (messageBean.isSending() || messageBean.isReciving()) {
					sendingProgress.setVisibility(View.VISIBLE);
					ivResend.setVisibility(View.GONE);
					tvRightVoiceTime.setVisibility(View.GONE);
				} else {
					if (messageBean.getSendFail() >= 1) {
						sendingProgress.setVisibility(View.GONE);
						ivResend.setVisibility(View.VISIBLE);
						tvRightVoiceTime.setVisibility(View.GONE);
					} else {
						sendingProgress.setVisibility(View.GONE);
						ivResend.setVisibility(View.GONE);
						tvRightVoiceTime.setVisibility(View.VISIBLE);
					}
				}
			} else {
				tvRightVoiceTime.setVisibility(View.GONE);
				if (messageBean.isSending()) {
					if ("image".equals(msgType)) {
						rightContenImage.setProgress(messageBean
								.getSendingProcess());
					}
					sendingProgress.setVisibility(View.VISIBLE);
					ivResend.setVisibility(View.GONE);
				} else {
					if (messageBean.getSendFail() >= 1) {
						sendingProgress.setVisibility(View.GONE);
						ivResend.setVisibility(View.VISIBLE);
					} else {
						sendingProgress.setVisibility(View.GONE);
						ivResend.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * Called when an observed bean notifies. When the bean is playing, the icon registered under
	 * its position is animated (0 for own clips, 1 for others). A received clip not yet read is
	 * marked read, given index position + 1 and posted to the handler with code 8. When not
	 * playing, the play view is reset.
	 */
	@Override
	public void update(Observable observable, Object data) {
		MessageBean messageBean = (MessageBean) observable;

		if (messageBean.isPlaying()) {
			ImageView view = voiceMessageViewMap.get(messageBean.getPosition()
					+ "");
			if (messageBean.getUserId().equals(CysaBexApp.getLoginUserId())) {
				dialogueRecordManager.setRecordPlayView(view, 0);
			} else {
				dialogueRecordManager.setRecordPlayView(view, 1);
				// 如果是未播放的消息，加个标识，以便更换成已播放消息
				if (!messageBean.isReaded()) {
					messageBean.setReaded(true);
					messageBean.setMessageIndex(messageBean.getPosition() + 1);
					CommonUtils
							.sendHandlerMessage(
									handler,
									8,
									messageBean);
				}
			}
		} else {
			dialogueRecordManager.setRecordStopView();
		}
	}
	
	/**
	 * Views of a media card, looked up inside the given card layout; setMediaType sets the type
	 * icon from MediaMessageBean.getTypeDrawable.
	 */
	static class MediaContent
	{
		public RelativeLayout mediaContentLayout;
		public ImageView ivMediaType;
		public TextView tvMediaTitle;
		public TextView tvMediaLinkTitle;
		public TextView tvMediaDescription;
		public MediaContent(RelativeLayout view)
		{
			mediaContentLayout = view;
			this.ivMediaType = (ImageView) view
					.findViewById(R.id.iv_chatdialogue_media_type);
			this.tvMediaTitle = (TextView) view
					.findViewById(R.id.iv_chatdialogue_media_title);
			this.tvMediaLinkTitle = (TextView) view
					.findViewById(R.id.iv_chatdialogue_media_link_title);
			this.tvMediaDescription = (TextView) view
					.findViewById(R.id.iv_chatdialogue_media_description);
			
		}
		public void setMediaType(String mediaType)
		{
			ivMediaType.setImageResource(MediaMessageBean.getTypeDrawable(mediaType));
		}
	}
}
