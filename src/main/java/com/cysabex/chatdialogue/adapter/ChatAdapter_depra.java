/*
 * Binds a conversation's MessageBean list to list rows. The logged-in user's messages go on the
 * right and everyone else's on the left, each as text with expressions, image, voice or media.
 * getView inflates or reuses one row layout, picks the visible side and content view through
 * setUIVisibility, and wires click listeners for portraits, images, voice clips and resend. Voice
 * playback goes through the shared VoiceRecordManager: playVoiceMessage starts a clip, its
 * completion listener chains to the next voice message through autoPlayNext, and each voice bean's
 * observer callback update swaps the playing or stopped animation. setGroupShipBean must be called
 * before rows of a group chat are bound, because the group paths read it without a null check.
 */
package com.cysabex.chatdialogue.adapter;

import android.content.Context;
import android.content.Intent;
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
 * Registers itself as an observer of each bound voice MessageBean, so play-state changes reach
 * update(), which redraws the voice icon stored in voiceMessageViewMap.
 */
public class ChatAdapter_depra extends CommonBaseAdapter<MessageBean> implements
		Observer {

	/**
	 * Holds group settings and member names; it is read for nickname display and for the user name
	 * placed in the playback broadcast, only when isGroup is true.
	 */
	private GroupShipBean groupShipBean;
	private static final boolean D = false;
	private static final String TAG = "ChatDialogueAdapter";
	private VoiceRecordManager mDialogueRecordManager = null;
	/**
	 * Holds the row currently being bound; getView reassigns it on every call and setUIVisibility
	 * works on it, so setUIVisibility only applies to the row getView is binding.
	 */
	private ViewHolder mViewHolder = null;
	private int mDelectBeanId = 0;
	private boolean isGroup = false;
	private CollectionDialog mCollectionDialog;
	private XUtilsImageLoader mXUtilsImageLoader;
	/**
	 * Maximum image width in pixels passed to the image loader; for a 1080 px wide screen at
	 * density 3 this is 1080 - 145 * 3 = 645.
	 */
	private int mImageMaxWith;
	/**
	 * Threshold for TimeUtils.compareTime between consecutive messages; the time header appears
	 * when the result is 60 or more.
	 */
	private static final long DATE_DISPLAY_DIFER_LENGHT = 60;
	/**
	 * Index of the voice message last started; the shared completion listener reads it when a clip
	 * ends, and changePlayStatus steps from it.
	 */
	private int currentPlayPosition;

	public ChatAdapter_depra(Context context) {
		super(context);
	}

	/**
	 * The one-argument constructor leaves the record manager, image loader and image width unset,
	 * while getView and voice playback use them, so live conversations are built with this
	 * constructor.
	 */
	public ChatAdapter_depra(Context context, VoiceRecordManager recordManager,
			CollectionDialog collectionDialog, boolean isGroup,
			Handler handler) {
		super(context);
		this.handler = handler;
		mDialogueRecordManager = recordManager;
		this.mCollectionDialog = collectionDialog;
		this.isGroup = isGroup;
		mXUtilsImageLoader = new XUtilsImageLoader(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 145 dp of horizontal space is subtracted from the screen width, converted to pixels with
		// the display density.
		mImageMaxWith = (int) (dm.widthPixels - 145 * dm.density);
	}

	public void setGroupShipBean(GroupShipBean shipBean) {
		this.groupShipBean = shipBean;
	}

	/**
	 * Requires setGroupShipBean to have been called first; the flag is stored on the shared group
	 * bean and the visible rows are rebound.
	 */
	public void setShowName(boolean isShowName) {
		groupShipBean.setShowNickName(isShowName);
		notifyDataSetChanged();
	}

	public MessageBean getCurrentPlayMessageBean() {
		return currentPlayMessageBean;
	}

	/**
	 * Bean of the clip most recently chosen by playVoiceMessage, returned to callers and used by
	 * changePlayStatus for pause and resume.
	 */
	private MessageBean currentPlayMessageBean;
	/**
	 * Maps a row position, written as a decimal string such as "3", to the voice icon bound for
	 * that row, so update() can animate the right view; binding a position again replaces its
	 * entry.
	 */
	private HashMap<String, ImageView> voiceMessageViewMap = new HashMap<>();
	/**
	 * Set when playback was stopped by a tap or by a previous/next request; while it is true the
	 * completion listener broadcasts instead of auto-playing the next voice message.
	 */
	private boolean playWasBeStoped;
	/**
	 * Created once on first playback and reused for every clip; it reads currentPlayPosition when
	 * a clip completes rather than capturing a position.
	 */
	private MediaPlayer.OnCompletionListener voiceCompletionListener;
	private String chatTargetName;

	/**
	 * Cached view references for one row; the left and right halves live in the same layout and
	 * are shown or hidden per message.
	 */
	class ViewHolder {
		public TextView sendTimeTv;

		public RelativeLayout leftLayoutRl;
		public RelativeLayout leftContentLayoutRl;
		public RelativeLayout rightLayoutRl;
		public RelativeLayout rightContentLayoutRl;

		public ImageView leftPortraitIv;
		public ImageView rightPortraitIv;
		public TextView leftContentTextTv;
		public TextView rightContentTextTv;
		public ProcessImageView leftContenImageIv;
		public ProcessImageView rightContenImageIv;
		public ImageView leftContenRecordIv;
		public ImageView rightContenRecordIv;
		public TextView leftNameTv;
		public MediaContent leftMediaContent;
		public MediaContent rightMediaContent;
		public ProgressBar recivingProgress;
		public ProgressBar sendingProgress;
		public ImageView ivLeftVoiceIsRead;

		public ThemeImageView rightDirectionIvNormal;
		public ImageView rightDirectionIvMedia;

		public ImageView ivResend;
		public TextView tvRightVoiceTime;
		public TextView tvLeftVoiceTime;

	}

	/**
	 * Wraps one media card layout and looks up its icon and text views once.
	 */
	class MediaContent {
		public RelativeLayout llMediaContent;
		public TextView tvMediaTitle;
		public TextView tvMediaLinkTitle;
		public TextView tvMediaDescription;
		public ImageView ivMediaType;

		public MediaContent(RelativeLayout rl) {
			this.llMediaContent = rl;
			ivMediaType = (ImageView) rl.findViewById(R.id.iv_chatdialogue_media_type);
			tvMediaTitle = (TextView) rl.findViewById(R.id.iv_chatdialogue_media_title);
			tvMediaLinkTitle = (TextView) rl.findViewById(R.id.iv_chatdialogue_media_link_title);
			tvMediaDescription = (TextView) rl.findViewById(R.id.iv_chatdialogue_media_description);
		}

		/**
		 * Sets the card icon to the drawable that MediaMessageBean returns for the given media
		 * type.
		 */
		public void setMediaType(String mediaType) {
			ivMediaType.setImageResource(MediaMessageBean.getTypeDrawable(mediaType));
		}

	}

	public void setChatTargetName(String targetName) {
		this.chatTargetName = targetName;
	}

	public View getView(final int position, View view, ViewGroup group) {
		// A new row is inflated when there is no view to reuse or when the holder from the
		// previous bind lacks the time, left or right layout views.
		if (view == null || mViewHolder.sendTimeTv == null
				|| mViewHolder.leftLayoutRl == null
				|| mViewHolder.rightLayoutRl == null) {
			mViewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.chatdialogue_list_item_chatdialogue_content, null);
			mViewHolder.sendTimeTv = (TextView) view
					.findViewById(R.id.tv_chatdialogue_item_sendtime);

			mViewHolder.leftLayoutRl = (RelativeLayout) view
					.findViewById(R.id.rl_chatdialogue_item_left);

			mViewHolder.leftContentLayoutRl = (RelativeLayout) view
					.findViewById(R.id.rl_left_content);

			mViewHolder.rightLayoutRl = (RelativeLayout) view
					.findViewById(R.id.rl_chatdialogue_item_right);

			mViewHolder.rightContentLayoutRl = (RelativeLayout) view
					.findViewById(R.id.rl_right_content);

			mViewHolder.leftPortraitIv = (ImageView) view
					.findViewById(R.id.iv_chatdialogue_item_left_head);

			mViewHolder.leftContentTextTv = (TextView) view
					.findViewById(R.id.tv_chatdialogue_item_left_chatcontent);
			mViewHolder.leftNameTv = (TextView) view
					.findViewById(R.id.tv_chatdialogue_item_left_name);
			mViewHolder.leftContenImageIv = (ProcessImageView) view
					.findViewById(R.id.iv_chatdialogue_item_left_chatimage);
			mViewHolder.leftContenRecordIv = (ImageView) view
					.findViewById(R.id.iv_chatdialogue_item_left_chatrecord);
			
			// The left and right media cards are found by id inside the row and wrapped, so their
			// parts can be set directly.
			mViewHolder.leftMediaContent = new MediaContent((RelativeLayout)view.findViewById(R.id.chatdialogue_media_content_left));

			mViewHolder.recivingProgress = (ProgressBar) view
					.findViewById(R.id.pb_chatdialogue_item_left_reciving);

			// left_play_voice_time
			mViewHolder.tvLeftVoiceTime = (TextView) view
					.findViewById(R.id.tv_chatdialogue_item_left_chatrecord_time);
			mViewHolder.ivLeftVoiceIsRead = (ImageView) view
					.findViewById(R.id.iv_chatdialogue_item_left_chatrecord_isread);

			mViewHolder.rightPortraitIv = (ImageView) view
					.findViewById(R.id.iv_chatdialogue_item_right_head);

			mViewHolder.rightContentTextTv = (TextView) view
					.findViewById(R.id.tv_chatdialogue_item_right_chatcontent);
			mViewHolder.rightContenImageIv = (ProcessImageView) view
					.findViewById(R.id.iv_chatdialogue_item_right_chatimage);
			mViewHolder.rightContenRecordIv = (ImageView) view
					.findViewById(R.id.iv_chatdialogue_item_right_chatrecord);
			mViewHolder.rightMediaContent = new MediaContent((RelativeLayout)view.findViewById(R.id.chatdialogue_media_content_right));

			mViewHolder.rightDirectionIvNormal = (ThemeImageView) view
					.findViewById(R.id.iv_chatdialogue_item_right_direction_normal);
			mViewHolder.rightDirectionIvMedia = (ImageView) view
					.findViewById(R.id.iv_chatdialogue_item_right_direction_media);
			// The outgoing bubble background is set through the themed image view.
			mViewHolder.rightDirectionIvNormal.setThemeImageSource(R.drawable.chatdialogue_message_layout);
			
			mViewHolder.sendingProgress = (ProgressBar) view
					.findViewById(R.id.pb_chatdialogue_item_right_sending);
			mViewHolder.ivResend = (ImageView) view
					.findViewById(R.id.iv_chatdialogue_item_right_resend);

			mViewHolder.tvRightVoiceTime = (TextView) view
					.findViewById(R.id.tv_chatdialogue_item_right_chatrecord_time);
			// The holder is stored on the row, so a reused row skips the id lookups.
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}
		MessageBean bean = getItem(position);
		// The position is stored on the bean so that update() can find this row's voice icon in
		// voiceMessageViewMap.
		bean.setPosition(position);
		// 显示发送时间，与上一条消息的时间间隔小于DATE_DISPLAY_DIFER_LENGHT时不显示
		MessageBean preBean = null;
		if (position > 0) {
			preBean = getItem(position - 1);
		}

		// The header is hidden first so a reused row never keeps an old time. The first message
		// always shows it; later ones show it only when compareTime of the previous and current
		// dates returns at least 60, so 59 keeps it hidden. An exception while comparing leaves it
		// hidden.
		try {
			mViewHolder.sendTimeTv.setVisibility(View.GONE);
			if (preBean == null
					|| DATE_DISPLAY_DIFER_LENGHT <= TimeUtils.compareTime(
							preBean.getDate(), bean.getDate())) {
				mViewHolder.sendTimeTv.setText(TimeUtils.formateDateSimple(
						context, bean.getDate(), true));
				mViewHolder.sendTimeTv.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A message counts as outgoing only when its user id equals the logged-in user id; with no
		// logged-in id, every message goes to the left side.
		String currUserId = CysaBexApp.getLoginUserId();
		// 根据对话消息的UserId来判断此会话是由谁发出的
		String headImageUrl = bean.getUserId();
		if (currUserId != null && currUserId.equals(bean.getUserId())) {
			// setUIVisibility runs first to choose the visible content view on this side, and only
			// then are content and status views filled in.
			setUIVisibility(true, bean);
			// The portrait view's tag is set to the sender's user id before the portrait service
			// is asked to load it for this row position.
			mViewHolder.rightPortraitIv.setTag(headImageUrl);
			UserHeadImageService.getInstance().getUserheadPortrait(context,
					bean.getUserId(), mViewHolder.rightPortraitIv, position);
			// Two bubble pointers exist: the media one for media cards and the themed normal one
			// for every other type.
			mViewHolder.rightDirectionIvNormal.setVisibility(View.GONE);
			mViewHolder.rightDirectionIvMedia.setVisibility(View.GONE);
			if ("media".equals(bean.getMsgType())) {// 为图文类型时显示相应的箭头图片
				mViewHolder.rightDirectionIvMedia.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.rightDirectionIvNormal.setVisibility(View.VISIBLE);
			}
			// 如果是语音类型的消息显示语音播放按钮和消息的长度数字
			if ("voice".equals(bean.getMsgType())) {
				// Outgoing voice status works in three cases. Sending or receiving shows the
				// spinner, and a send-fail count of 1 or more shows the resend icon. Otherwise the
				// duration shows, so a content size of 12 renders as 12".
				if ((bean.isSending() || bean.isReciving())) {
					mViewHolder.sendingProgress.setVisibility(View.VISIBLE);
					mViewHolder.ivResend.setVisibility(View.GONE);
					mViewHolder.tvRightVoiceTime.setVisibility(View.GONE);
				} else if (bean.getSendFail() >= 1) {
					mViewHolder.sendingProgress.setVisibility(View.GONE);
					mViewHolder.ivResend.setVisibility(View.VISIBLE);
					mViewHolder.tvRightVoiceTime.setVisibility(View.GONE);
				} else {
					mViewHolder.sendingProgress.setVisibility(View.GONE);
					mViewHolder.ivResend.setVisibility(View.GONE);
					mViewHolder.tvRightVoiceTime.setVisibility(View.VISIBLE);
				}
				mViewHolder.tvRightVoiceTime.setText(bean.getContentSize()
						+ "\"");
				addRecordPlayOnClickListener(position,
						mViewHolder.rightContenRecordIv);
				// Adding the adapter on every bind does not register it twice, since
				// java.util.Observable skips an observer it already holds.
				bean.addObserver(this);
			} else if ("image".equals(bean.getMsgType())) {
				mViewHolder.tvRightVoiceTime.setVisibility(View.GONE);
				mXUtilsImageLoader.display(mViewHolder.rightContenImageIv,
						bean.getImageBean(), bean.getServerId(), mImageMaxWith);
				// While an image is sending, its upload progress is drawn on the image itself and
				// the spinner is shown.
				if (bean.isSending()) {
					mViewHolder.rightContenImageIv.setProgress(bean
							.getSendingProcess());
					mViewHolder.sendingProgress.setVisibility(View.VISIBLE);
					mViewHolder.ivResend.setVisibility(View.GONE);
				} else {
					if (bean.getSendFail() >= 1) {
						mViewHolder.sendingProgress.setVisibility(View.GONE);
						mViewHolder.ivResend.setVisibility(View.VISIBLE);
					} else {
						mViewHolder.sendingProgress.setVisibility(View.GONE);
						mViewHolder.ivResend.setVisibility(View.GONE);
					}
				}
				addImageShowOnClickListener(position,
						mViewHolder.rightContenImageIv);
			} else {
				mViewHolder.tvRightVoiceTime.setVisibility(View.GONE);
				// Text and media messages use the same sending, failed and sent status handling as
				// images, without drawing progress.
				if (bean.isSending()) {
					mViewHolder.sendingProgress.setVisibility(View.VISIBLE);
					mViewHolder.ivResend.setVisibility(View.GONE);
				} else {
					if (bean.getSendFail() >= 1) {
						mViewHolder.sendingProgress.setVisibility(View.GONE);
						mViewHolder.ivResend.setVisibility(View.VISIBLE);
					} else {
						mViewHolder.sendingProgress.setVisibility(View.GONE);
						mViewHolder.ivResend.setVisibility(View.GONE);
					}
				}
				// Media cards take their title, description and type icon from the media bean;
				// every other type is rendered as text, with expressions converted into a
				// SpannableString.
				if ("media".equals(bean.getMsgType())) {// 文内容为图文时则显示图文的内容
					mViewHolder.rightMediaContent.tvMediaTitle.setText(bean.getMediaBean().getMediaTitle());
					mViewHolder.rightMediaContent.tvMediaDescription.setText(bean.getMediaBean().getMediaDescription());
					mViewHolder.rightMediaContent.setMediaType(bean.getMediaBean().getMediaType());
				} else {
					SpannableString spannableString = ExpressionUtils
							.getExpressionString(context, bean.getContent());
					mViewHolder.rightContentTextTv.setText(spannableString);
				}
				// On the outgoing side, long-press handlers and the portrait click are attached
				// only in this text and media branch, while the incoming side attaches them for
				// every type.
				setContentOnLongClickListener(position,
						mViewHolder.rightContentTextTv);
				setContentOnLongClickListener(position,
						mViewHolder.rightContenImageIv);
				setContentOnLongClickListener(position,
						mViewHolder.rightContenRecordIv);
				addPortaitOnClickListener(bean, mViewHolder.rightPortraitIv);
			}
		} else {
			setUIVisibility(false, bean);
			mViewHolder.leftPortraitIv.setTag(headImageUrl);
			UserHeadImageService.getInstance().getUserheadPortrait(context,
					bean.getUserId(), mViewHolder.leftPortraitIv, position);
			// 显示语音播放按钮和语音播放时间
			if ("voice".equals(bean.getMsgType())) {
				// Incoming voice rows never show the receive spinner, and the unread marker stays
				// until the bean is marked read, which update() does when playback starts.
				mViewHolder.recivingProgress.setVisibility(View.GONE);
				mViewHolder.tvLeftVoiceTime.setVisibility(View.VISIBLE);
				if (!bean.isReaded()) {
					mViewHolder.ivLeftVoiceIsRead.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.ivLeftVoiceIsRead.setVisibility(View.GONE);
				}
				mViewHolder.tvLeftVoiceTime.setText(bean.getContentSize()
						+ "\"");
				addRecordPlayOnClickListener(position,
						mViewHolder.leftContenRecordIv);
				bean.addObserver(this);
			} else if ("image".equals(bean.getMsgType())) {
				mViewHolder.tvLeftVoiceTime.setVisibility(View.GONE);
				mViewHolder.ivLeftVoiceIsRead.setVisibility(View.GONE);
				mViewHolder.recivingProgress.setVisibility(View.GONE);
				mXUtilsImageLoader.display(mViewHolder.leftContenImageIv,
						bean.getImageBean(), bean.getServerId(), mImageMaxWith);
				addImageShowOnClickListener(position,
						mViewHolder.leftContenImageIv);
			} else {
				mViewHolder.tvLeftVoiceTime.setVisibility(View.GONE);
				mViewHolder.ivLeftVoiceIsRead.setVisibility(View.GONE);
				if ("media".equals(bean.getMsgType())) {// 文内容为图文时则显示图文的内容
					mViewHolder.leftMediaContent.tvMediaTitle.setText(bean.getMediaBean().getMediaTitle());
					mViewHolder.leftMediaContent.tvMediaDescription.setText(bean.getMediaBean().getMediaDescription());
					mViewHolder.leftMediaContent.setMediaType(bean.getMediaBean().getMediaType());
				} else {
					SpannableString spannableString = ExpressionUtils
							.getExpressionString(context, bean.getContent());
					mViewHolder.leftContentTextTv.setText(spannableString);
				}
			}
			setContentOnLongClickListener(position, mViewHolder.leftContentTextTv);
			setContentOnLongClickListener(position,	mViewHolder.leftContenImageIv);
			setContentOnLongClickListener(position,	mViewHolder.leftContenRecordIv);
			addPortaitOnClickListener(bean, mViewHolder.leftPortraitIv);
			// A voice message flagged for auto-play is posted to the handler as message 9 with its
			// bean each time its row is bound.
			if (bean.isWaitForAutoPlay()) {
				CommonUtils.sendHandlerMessage(handler, 9, bean);
			}
		}
		// The resend listener is attached on both sides, though the resend icon lives in the right
		// half.
		setResendClickListener(position, mViewHolder.ivResend);
		return view;
	}

	/**
	 * @ 得到删除item的id
	 */
	public int getDelectListItemId() {
		return mDelectBeanId;
	}

	/**
	 * @ 设置左右两侧UI的显示隐藏
	 */
	public void setUIVisibility(boolean isPlayFromRightSide, MessageBean bean) {
		// Every content view on the chosen side is hidden first and at most one is shown again, so
		// a reused row never shows content left over from another message; for images none is made
		// visible here.
		if (isPlayFromRightSide) {
			mViewHolder.leftLayoutRl.setVisibility(View.GONE);
			mViewHolder.rightLayoutRl.setVisibility(View.VISIBLE);
			mViewHolder.rightContentTextTv.setVisibility(View.GONE);
			mViewHolder.rightContenRecordIv.setVisibility(View.GONE);
			mViewHolder.rightContenImageIv.setVisibility(View.GONE);
			mViewHolder.rightMediaContent.llMediaContent.setVisibility(View.GONE);
			if ("voice".equals(bean.getMsgType())) {
				mViewHolder.rightContenRecordIv.setVisibility(View.VISIBLE);
			} else if ("image".equals(bean.getMsgType())) {

			} else {
				if ("media".equals(bean.getMsgType())) {
					mViewHolder.rightMediaContent.llMediaContent.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.rightContentTextTv.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mViewHolder.leftLayoutRl.setVisibility(View.VISIBLE);
			mViewHolder.rightLayoutRl.setVisibility(View.GONE);
			// In a group with nicknames enabled, the sender's name comes from the member map,
			// falling back to the raw user id when the map has no entry.
			if (isGroup && groupShipBean.isShowNickName()) {
				mViewHolder.leftNameTv.setVisibility(View.VISIBLE);
				String nickName = groupShipBean.getMemberNameMap().get(
						bean.getUserId());
				if (nickName == null) {
					mViewHolder.leftNameTv.setText(bean.getUserId());
				} else {
					mViewHolder.leftNameTv.setText(nickName);
				}
			} else {
				mViewHolder.leftNameTv.setVisibility(View.GONE);
			}
			mViewHolder.leftContentTextTv.setVisibility(View.GONE);
			mViewHolder.leftContenRecordIv.setVisibility(View.GONE);
			mViewHolder.leftContenImageIv.setVisibility(View.GONE);
			mViewHolder.leftMediaContent.llMediaContent.setVisibility(View.GONE);
			if ("voice".equals(bean.getMsgType())) {
				mViewHolder.leftContenRecordIv.setVisibility(View.VISIBLE);
			} else if ("image".equals(bean.getMsgType())) {

			} else {
				if ("media".equals(bean.getMsgType())) {
					mViewHolder.leftMediaContent.llMediaContent.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.leftContentTextTv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * @ 关闭
	 */
	public void close() {
		// Playback is closed only when a record manager was supplied; the one-argument constructor
		// leaves it null.
		if (mDialogueRecordManager != null) {
			mDialogueRecordManager.playclose();
		}
	}

	/**
	 * @ 添加头像点击监听
	 */
	private void addPortaitOnClickListener(final MessageBean bean,
			ImageView imageView) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The sender's user id is captured when the row is bound and used to open that
				// user's details.
				ChatDialogueUtil.intoUserDetails(context, bean.getUserId());
			}

		});
	}

	/**
	 * @ 添加图片浏览监听
	 */
	private void addImageShowOnClickListener(final int position,
			ImageView imageView) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The bean is read again at click time by position, and the image viewer receives
				// the whole list with that position.
				MessageBean bean = getItem(position);
				if ("image".equals(bean.getMsgType())) {
					ChatDialogueUtil.intoImageDetails(context,
							getAllItems(), position);
				}
			}
		});
	}

	/**
	 * @ 添加内容长按监听
	 */
	private void setContentOnLongClickListener(final int index, View view) {
		// The long press is consumed by returning true, with no other action.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
	}

	/**
	 * @ 添加语音按钮点击监听
	 */
	public void addRecordPlayOnClickListener(final int position,
			ImageView imageView) {
		// The manager's stop view is reset first. If this row's bean is playing, the play
		// animation is then attached to this ImageView, 0 for the user's own message and 1 for
		// others, so a reused row picks up the running animation.
		mDialogueRecordManager.setRecordStopView();
		MessageBean bean = getItem(position);
		if (bean.isPlaying()) {
			if (bean.getUserId().equals(CysaBexApp.getLoginUserId())) {
				mDialogueRecordManager.setRecordPlayView(imageView, 0);
			} else {
				mDialogueRecordManager.setRecordPlayView(imageView, 1);
			}
		}
		// The icon is stored under the position string, replacing whatever view that position held
		// before.
		voiceMessageViewMap.put(position + "", imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap is a manual request: if a clip is already playing, the tap stops it
				// instead of starting this one.
				playVoiceMessage(position, false);
			}
		});
	}

	private void playVoiceMessage(final int nextPostion,
			boolean isPlayNextVoiceAuto) {
		// Both bounds are checked.
		if (nextPostion >= 0 && nextPostion < getCount()) {
			// The flag is cleared for each new request and set again if this call stops playback.
			playWasBeStoped = false;
			// On a manual request while anything is playing, the clip is closed and the method
			// returns, so the tap acts as stop.
			if (!isPlayNextVoiceAuto) {
				if (mDialogueRecordManager.getmMediaPlayer().isPlaying()) {
					mDialogueRecordManager.playclose();
					// 表明上一播放被停止
					playWasBeStoped = true;
					return;
				}
			} else {
				// Automatic requests from changePlayStatus close the current clip and play the
				// target, but leave the flag true, so that clip does not chain to the next voice
				// message unless a later call clears it.
				playWasBeStoped = true;
				mDialogueRecordManager.playclose();
			}
			// currentPlayPosition is updated before the clip starts, so the completion handler
			// refers to the clip about to play.
			currentPlayPosition = nextPostion;
			if (voiceCompletionListener == null) {
				voiceCompletionListener = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						MessageBean oldBean = getItem(currentPlayPosition);
						oldBean.setPlaying(false);
						oldBean.notifyObservers();
						// When a clip ends, its bean is marked not playing and observers are
						// notified. The next voice message is searched for only if this was not
						// the last row and playback was not stopped; otherwise a plain update
						// broadcast is sent.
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
			MessageBean bean = getItem(nextPostion);
			currentPlayMessageBean = bean;
			// A non-voice target still becomes the current bean and is broadcast, but nothing
			// plays. A voice bean is marked playing only if the manager reports that the file
			// named by its content started.
			if ("voice".equals(bean.getMsgType())) {
				if (bean.getUserId().equals(CysaBexApp.getLoginUserId())) {
					if (mDialogueRecordManager.playRecordFile(bean
							.getContent(), voiceCompletionListener)) {
						bean.setPlaying(true);
						bean.notifyObservers();
					}
				} else {
					if (mDialogueRecordManager.playRecordFile(bean
							.getContent(), voiceCompletionListener)) {
						bean.setPlaying(true);
						bean.notifyObservers();
					}
				}
			}
			// The broadcast carries the chat target name and the bean; in group chats the bean's
			// user name is first filled from the member map and becomes null when the sender is
			// not in it.
			Intent intent = new Intent();
			intent.setAction("UPDATE_PLAY_VIEW_ACTION");
			intent.putExtra(LockScreenActivity.BUNDLE_CURRENT_PLAY_TAGNAME,
					chatTargetName);
			if (isGroup) {
				bean.setUserName(groupShipBean.getMemberNameMap().get(
						bean.getUserId()));
			}
			intent.putExtra(LockScreenActivity.BUNDLE_CURRENT_PLAY_MESSAGEBEAN,
					bean);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Recursion skips forward over non-voice rows until it reaches a voice message or runs past
	 * the end. At the first voice message it plays only if auto-play is on or the message is
	 * unread, and stops searching either way. With row 4 a text and row 5 a read voice message
	 * while auto-play is off, nothing plays.
	 */
	private void autoPlayNext(int nextPostion) {
		if (nextPostion < getCount()) {
			final MessageBean bean = getItem(nextPostion);
			if (!bean.getMsgType().equals("voice")) {
				autoPlayNext(nextPostion + 1);
			} else {
				if (XmppMessageManager.getMessageManager(getContext())
						.isAutoPlayVoiceMessage() || !bean.isReaded()) {
					playVoiceMessage(nextPostion, false);
				}
				return;
			}

		}
	}

	public void changePlayStatus(int type) {
		// Type 1 plays the previous row and type 2 the next, both as automatic requests;
		// playVoiceMessage ignores indexes out of range, such as -1. Any other type toggles pause
		// and resume on the media player and sets the current bean's flag without notifying
		// observers.
		if (type == 1) {
			playVoiceMessage(currentPlayPosition - 1, true);
		} else if (type == 2) {
			playVoiceMessage(currentPlayPosition + 1, true);
		} else {
			if (currentPlayMessageBean == null) {
				return;
			}
			// 是否处于播放
			if (mDialogueRecordManager.getmMediaPlayer().isPlaying()) {
				mDialogueRecordManager.getmMediaPlayer().pause();
				currentPlayMessageBean.setPlaying(false);
			} else {
				mDialogueRecordManager.getmMediaPlayer().start();
				currentPlayMessageBean.setPlaying(true);
			}
		}
	}

	/**
	 * 重发消息的点击事件
	 * 
	 * @param position
	 * @param imageView
	 */
	private void setResendClickListener(final int position, ImageView imageView) {
		// The resend starts only after the user confirms the dialog.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogUtils.showConfirmDialog(
						context,
						context.getResources().getString(R.string.prompt),
						context.getResources().getString(R.string.retry_message),
						new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								// 重新发送消息
								new Thread() {
									// The send runs on a new background thread. The bean is marked
									// sending, given message index position + 1 and posted to the
									// handler as message 8 before the send starts.
									public void run() {
										MessageBean bean = getItem(position);
										bean.setSending(true);
										bean.setMessageIndex(position + 1);
										CommonUtils.sendHandlerMessage(handler,
												8, bean);
										// Chat type "1" is sent as a one-to-one chat. Any other
										// value is sent as a group chat, after a missing group
										// name is filled from GroupInfoDao by receiver id.
										if (bean.getChatType().equals("1")) {
											XmppMessageManager.getMessageManager(
													context, Message.Type.chat, handler)
													.readySendMessage(bean, null);
										} else {
											if (bean.getReciveGroupName() == null) {
												GroupInfoDao groupinfodao = new GroupInfoDao(
														context);
												bean.setReciveGroupName(groupinfodao
														.getGroupNameById(bean
																.getReciverId()));
											}
											XmppMessageManager.getMessageManager(
													context, Message.Type.groupchat,
													handler).readySendMessage(bean,
													null);
										}

									};
								}.start();
							}

						});
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		// The cast holds because getView registers the adapter only with MessageBean instances.
		MessageBean bean = (MessageBean) observable;
		// A playing bean gets the play animation on the icon stored for its position, 0 for the
		// user's own message and 1 for others. An unread incoming message is marked read and
		// posted to the handler as message 8 with index position + 1.
		if (bean.isPlaying()) {
			ImageView imageView = voiceMessageViewMap.get(bean.getPosition()
					+ "");
			if (bean.getUserId().equals(CysaBexApp.getLoginUserId())) {
				mDialogueRecordManager.setRecordPlayView(imageView, 0);
			} else {
				mDialogueRecordManager.setRecordPlayView(imageView, 1);
				if (!bean.isReaded()) {
					bean.setReaded(true);
					bean.setMessageIndex(bean.getPosition() + 1);
					CommonUtils.sendHandlerMessage(handler, 8, bean);
				}
			}
		} else {
			// When the bean is no longer playing, the manager's stop view is restored.
			mDialogueRecordManager.setRecordStopView();
		}
	}
}
