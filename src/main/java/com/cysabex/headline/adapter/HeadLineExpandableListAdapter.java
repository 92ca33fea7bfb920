/*
 * Binds a list of headline posts to an expandable list: each post is a group row showing author,
 * text, one image or an image grid, a shared-article card, address, time, a praise line and its
 * comments, which are listed in an inner NoScrollListview. Child rows are inflated, but their only
 * layout is always hidden. Tapping the more icon opens the one shared PraiseCommentPopupwindow,
 * and its stored position plus popupHolder drive praiseLogic or addComment. A praise toggle
 * changes the post's praise map, keeps it and the row holder in fields, and sends it through
 * HeadLineListBO; a tag 7 success is posted to the handler, which runs praiseSuccess. New comments
 * and replies are appended to the beans, and setAdapter then rebuilds the inner list.
 */
package com.cysabex.headline.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService.ServiceListener;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.customview.WrapHeightGridView;
import com.cysabex.common.others.imageselector.ImageSelectorBrowseActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DisplayUtils;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager.OSSBucketType;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.utils.ValueUtil;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.headline.activity.HeadLineCommentReplySuccessListener;
import com.cysabex.headline.activity.HeadLineDetailsActivity;
import com.cysabex.headline.activity.HeadLineReplyData;
import com.cysabex.headline.activity.PraiseCommentPopupwindow;
import com.cysabex.headline.activity.PraiseCommentPopupwindow.dynamicSetonItemClickListener;
import com.cysabex.headline.activity.ReplyCommentPopupwindow;
import com.cysabex.headline.adapter.ReplyShowAdapter.DelCommentReplyPosition;
import com.cysabex.headline.adapter.ReplyShowAdapter.SetOnItemClickListener;
import com.cysabex.headline.bean.CommentShowBean;
import com.cysabex.headline.bean.HeadLineCommentBean;
import com.cysabex.headline.bean.HeadLineCommentReplyBean;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.bean.HeadLineShareBean;
import com.cysabex.headline.bo.HeadLineListBO;
import com.cysabex.headline.view.NoScrollListview;
import com.cysabex.information.activity.InformationDetailsActivity;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HeadLineExpandableListAdapter extends BaseExpandableListAdapter
		implements ServiceListener {
	public static final String LOG_TAG = HeadLineExpandableListAdapter.class
			.getName();

	private Context context;
	private List<HeadLineListingBean> lists;
	/**
	 * Reused by every image click: it is cleared and refilled with the tapped post's image paths
	 * before being passed to the image browser.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private BitmapUtils bitmapUtils;
	private HeadLineListBO obtainHeadLineListingBO;
	/**
	 * Status value from the last praise request, cast from the message object in the handler and
	 * compared with 200 in praiseSuccess.
	 */
	private Integer resultData;
	/**
	 * The praise map most recently sent by setPraise; praiseSuccess reads it later to decide
	 * between the praised and cancelled outcomes, so only the latest pending request is tracked.
	 */
	private LinkedHashMap<String, String> mylinkedHashMap;
	/**
	 * Row holder paired with mylinkedHashMap, so praiseSuccess can redraw the praise names in the
	 * row that started the request.
	 */
	private GroupViewHolder myGViewHolder;// ViewHolder对象
	private PraiseCommentPopupwindow praiseCommentPopupwindow;
	private GroupViewHolder popupHolder;// 打开弹框的那一行

	/**
	 * The no-argument Handler runs on the looper of the thread that builds the adapter, so
	 * praiseSuccess and its view updates run there, whatever thread the service callback uses.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				resultData = (Integer) msg.obj;
				praiseSuccess();
				break;
			default:
				break;
			}
		}
	};
	private String username;

	/**
	 * When true, each bind makes the author's name open that user's DynamicActivity page; when
	 * false, no name listener is set in that bind.
	 */
	private boolean flag;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Sets no fields except the handler and mImageUrls; only the other constructor builds the
	 * image loader, the popup and the service object that the rest of the adapter uses.
	 */
	public HeadLineExpandableListAdapter() {

	}

	public HeadLineExpandableListAdapter(Context mcontext,
			List<HeadLineListingBean> obtainHeadLineListingBean, String userName) {
		context = mcontext;
		// The caller's list is kept by reference, so every comment, reply and praise change made
		// here also shows in the caller's list.
		lists = obtainHeadLineListingBean;
		username = userName;
		bitmapUtils = new BitmapUtils(context,
				FileManager.getFileSavePath(OSSBucketType.HeadlineBucket));
		// One popup serves every row; its getPosition value is how later callbacks find the group
		// that was tapped.
		praiseCommentPopupwindow = new PraiseCommentPopupwindow(context);
		// Passing this as the listener routes the service results to onRequestServiceSuccess and
		// onRequestServiceFailed below.
		obtainHeadLineListingBO = new HeadLineListBO(context, this);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are the post's comments, counted by getChildrenCount from the same list.
		return lists.get(groupPosition).getHeadLineComments()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	/**
	 * Child rows show nothing: both new and recycled views have their layout set to GONE, because
	 * the comments are drawn inside the group row instead.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ChildViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.user_discuss_replys, null);
			viewHolder.replyName = (TextView) view
					.findViewById(R.id.tv_discuss_reply_cname);
			viewHolder.targetName = (TextView) view
					.findViewById(R.id.tv_discuss_reply_rname);
			viewHolder.replyContent = (TextView) view
					.findViewById(R.id.tv_discuss_reply_content);
			viewHolder.relativeLayout = (RelativeLayout) view
					.findViewById(R.id.rl_reply_layout);
			view.setTag(viewHolder);
			// Hidden on every path, so the text views found above are never filled.
			viewHolder.relativeLayout.setVisibility(View.GONE);
		} else {
			viewHolder = (ChildViewHolder) view.getTag();
			viewHolder.relativeLayout.setVisibility(View.GONE);
		}
		return view;
	}

	public static class ChildViewHolder {
		public RelativeLayout relativeLayout;
		public TextView replyName;
		public TextView targetName;
		public TextView replyContent;
	}

	/**
	 * Caches the group row's views, plus that row's ReplyShowAdapter, so a recycled row keeps the
	 * same inner comment adapter.
	 */
	public static class GroupViewHolder {
		public ImageView userHeadPortrait;// 用户头像
		public TextView headUserName; // 用户名称
		public TextView publishContent; // 内容
		public FrameLayout publishImageLayout; // 图片的容器
		public WrapHeightGridView gridViewImages; // GridView多图
		public ImageView oneImage;
		public TextView publishTime;
		public TextView praiseName; // 点赞人员
		public View praiseNameLine; // 点赞的人名线。
		public TextView publishAddress; // 发布地址
		public ThemeImageView moreImageClick; // 评论，赞的图片容器
		public LinearLayout headLineLinearLayout;
		public NoScrollListview lv_releace_item_replay;
		public ReplyShowAdapter replyShowAdapter;
		public LinearLayout include_releace_share;
		public ImageView iv_dynamic_share_img;
		public TextView tv_dynamic_share_text;
		public LinearLayout praiseLinearLayout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Sized from the comment list, so it matches the child rows even though they render
		// nothing visible.
		return lists.get(groupPosition).getHeadLineComments()
				.size();
	}

	@Override
	public HeadLineListingBean getGroup(int groupPosition) {
		return lists.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return lists.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Rebinds every part of a row on each call, new or recycled, so that anything shown for one
	 * post is reset or hidden for the next post that reuses the view.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		GroupViewHolder gViewHolder;
		if (view == null) {
			gViewHolder = new GroupViewHolder();
			view = View.inflate(context, R.layout.item_release, null);
			gViewHolder.headLineLinearLayout = (LinearLayout) view
					.findViewById(R.id.head_line_linearlayout);
			gViewHolder.userHeadPortrait = (ImageView) view
					.findViewById(R.id.iv_avater);
			gViewHolder.headUserName = (TextView) view
					.findViewById(R.id.tv_name);
			gViewHolder.publishContent = (TextView) view
					.findViewById(R.id.tv_release_content);
			gViewHolder.publishImageLayout = (FrameLayout) view
					.findViewById(R.id.include_release_image);
			gViewHolder.gridViewImages = (WrapHeightGridView) view
					.findViewById(R.id.gv_images);
			gViewHolder.oneImage = (ImageView) view.findViewById(R.id.iv_image);
			gViewHolder.publishTime = (TextView) view
					.findViewById(R.id.tv_releace_time);
			gViewHolder.moreImageClick = (ThemeImageView) view
					.findViewById(R.id.iv_more_click);
			gViewHolder.include_releace_share = (LinearLayout) view
					.findViewById(R.id.include_releace_share);
			gViewHolder.iv_dynamic_share_img = (ImageView) view
					.findViewById(R.id.iv_dynamic_share_img);
			gViewHolder.tv_dynamic_share_text = (TextView) view
					.findViewById(R.id.tv_dynamic_share_text);
			gViewHolder.praiseLinearLayout = (LinearLayout) view
					.findViewById(R.id.include_releace_praise);
			gViewHolder.praiseName = (TextView) view
					.findViewById(R.id.tv_releace_item_praisename);
			gViewHolder.praiseNameLine = view
					.findViewById(R.id.v_line_praise);
			gViewHolder.publishAddress = (TextView) view
					.findViewById(R.id.tv_release_item_address);
			gViewHolder.lv_releace_item_replay = (NoScrollListview) view
					.findViewById(R.id.lv_releace_item_replay);
			// The group position given here is only correct for the first post bound; setAdapter
			// updates it with setGroupPosition each time the row is rebound.
			gViewHolder.replyShowAdapter = new ReplyShowAdapter(context,
					username, groupPosition);
			view.setTag(gViewHolder);
		} else {
			gViewHolder = (GroupViewHolder) view.getTag();
		}
		final HeadLineListingBean headLineListingBean = getGroup(groupPosition);
		// 点赞的用户；
		LinkedHashMap<String, String> linkedHashMap = headLineListingBean
				.getHeadLinePraises();
		// 发布人的ID
		String userID = headLineListingBean.getHeadlinePublishUserId();
		Bitmap userPortrait = UserHeadImageService.getInstance()
				.getUserHeadImage(context, userID, gViewHolder.userHeadPortrait);
		gViewHolder.userHeadPortrait.setImageBitmap(userPortrait);
		// 添加头条发布人的名称
		gViewHolder.headUserName.setText(headLineListingBean
				.getHeadLinePublishUserName());
		// 头条的广播内容
		gViewHolder.publishContent.setText(headLineListingBean
				.getHeadLinePublishContent());
		// Bounds for a single image's width before it is converted for display; the height is
		// scaled by the same factor to keep the aspect ratio.
		int maxImageLength = 300;
		int minImageLength = 200;
		if (headLineListingBean.getHeadLineImages() != null
				&& headLineListingBean.getHeadLineImages().size() == 1) {
			int imgHeight = ValueUtil.getIntValue(headLineListingBean
					.getHeadLineImages().get(0).getImageHeight());
			int imgWidth = ValueUtil.getIntValue(headLineListingBean
					.getHeadLineImages().get(0).getImageWidth());
			// Example: a 600×400 image becomes 300 wide and 400*300/600 = 200 high; a 100×150
			// image becomes 200 wide and 150*200/100 = 300 high. Integer division truncates the
			// height.
			if (maxImageLength < imgWidth) {
				imgHeight = imgHeight * maxImageLength / imgWidth;
				imgWidth = maxImageLength;
			} else if (imgWidth < minImageLength) {
				// A width of 0 would divide by zero, so the height is kept as it is and only the
				// width is raised to 200.
				if (imgWidth > 0) {
					imgHeight = imgHeight * minImageLength / imgWidth;
				}
				imgWidth = minImageLength;
			}
			LayoutParams imageParams = gViewHolder.oneImage.getLayoutParams();
			imageParams.height = getImagePX(imgHeight);
			imageParams.width = getImagePX(imgWidth);
			gViewHolder.oneImage.setLayoutParams(imageParams);
			// Both branches make the same call; only the single-image case first resizes oneImage,
			// since the grid works out its own height.
			setHeadLineImages(gViewHolder.oneImage, headLineListingBean,
					gViewHolder.publishImageLayout, gViewHolder.gridViewImages);
		} else {
			setHeadLineImages(gViewHolder.oneImage, headLineListingBean,
					gViewHolder.publishImageLayout, gViewHolder.gridViewImages);
		}
		// Only the first share entry is shown, both here and in the click handler further down.
		if (headLineListingBean.getHeadLineShares() != null
				&& headLineListingBean.getHeadLineShares().size() > 0) {
			gViewHolder.include_releace_share.setVisibility(View.VISIBLE);
			bitmapUtils.display(gViewHolder.iv_dynamic_share_img,
					headLineListingBean.getHeadLineShares().get(0)
							.getImagePath());
			gViewHolder.tv_dynamic_share_text.setText(headLineListingBean
					.getHeadLineShares().get(0).getTitle());
		} else {
			gViewHolder.include_releace_share.setVisibility(View.GONE);
		}
		// 添加头条发布的地址
		if (!StringUtils.isEmpty(headLineListingBean.getHeadLineAddress())) {
			gViewHolder.publishAddress.setVisibility(View.VISIBLE);
			gViewHolder.publishAddress.setText(headLineListingBean
					.getHeadLineAddress());
		} else {
			gViewHolder.publishAddress.setVisibility(View.GONE);
		}
		// 显示发布时间
		gViewHolder.publishTime.setText(TimeUtils.formateDate(context,
				headLineListingBean.getHeadLinePublishTime()));
		gViewHolder.moreImageClick
				.setThemeImageSource(R.drawable.click_more);
		// Praises with no comment list hide the separator line; praises with a comment list show
		// it between the names and the comments; no praises hide the whole praise block.
		if (linkedHashMap != null && linkedHashMap.size() != 0
				&& headLineListingBean.getHeadLineComments() == null) {
			gViewHolder.praiseLinearLayout.setVisibility(View.VISIBLE);
			gViewHolder.praiseNameLine.setVisibility(View.GONE);
			showPraiseName(gViewHolder, linkedHashMap.size(), linkedHashMap,
					context);
		} else if (linkedHashMap != null && linkedHashMap.size() != 0
				&& headLineListingBean.getHeadLineComments() != null) {
			gViewHolder.praiseLinearLayout.setVisibility(View.VISIBLE);
			gViewHolder.praiseNameLine.setVisibility(View.VISIBLE);
			showPraiseName(gViewHolder, linkedHashMap.size(), linkedHashMap,
					context);
		} else {
			gViewHolder.praiseLinearLayout.setVisibility(View.GONE);
		}
		if (headLineListingBean.getHeadLineComments() != null
				&& headLineListingBean.getHeadLineComments().size() > 0) {
			// The inner list is rebuilt from the flattened comment and reply rows each time the
			// row is bound.
			gViewHolder.lv_releace_item_replay.setVisibility(View.VISIBLE);
			setAdapter(
					gViewHolder.lv_releace_item_replay,
					HeadLineReplyData
							.getHeadLineReplyData(headLineListingBean
									.getHeadLineComments()),
					gViewHolder.replyShowAdapter, groupPosition);
		} else {
			gViewHolder.lv_releace_item_replay.setVisibility(View.GONE);
		}
		// A final copy, so the click listeners below use the holder of the row they were set on.
		final GroupViewHolder holder = gViewHolder;
		gViewHolder.moreImageClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 已点赞时弹框显示取消点赞的图标
				if (headLineListingBean.isPraises()) {
					praiseCommentPopupwindow
							.setPraiseImage(R.drawable.information_review_gooded);
				} else {// 列表显示点赞
					praiseCommentPopupwindow
							.setPraiseImage(R.drawable.information_review_good);
				}
				popupHolder = holder;
				praiseCommentPopupwindow.show(view, groupPosition);
			}
		});
		// This listener is replaced on every bind. Comments use the holder recorded when the popup
		// was opened, and the group itself is taken from the popup's position.
		praiseCommentPopupwindow
				.setOnItemClickListener(new dynamicSetonItemClickListener() {
					@Override
					public void setOnItemClickListener(int flag) {
						// 0是赞，其他是评论
						if (flag == 0) {
							praiseLogic(popupHolder);
						} else {
							addComment(
									popupHolder.lv_releace_item_replay,
									popupHolder.moreImageClick,
									getGroup(praiseCommentPopupwindow
											.getPosition()).getHeadLineID(),
									popupHolder.replyShowAdapter,
									getGroup(praiseCommentPopupwindow
											.getPosition()));
						}
					}
				});
		// 点击评论条目弹出回复输入框
		gViewHolder.replyShowAdapter
				.setOnItemClickListener(new SetOnItemClickListener() {
					@Override
					public void onItemReplyCommentClick(int groupPosition,
							int position,
							final CommentShowBean myCommentShowBean,
							View myView, LinkedHashMap<Integer, Integer> map) {
						addReply(holder.lv_releace_item_replay,
								holder.replyShowAdapter, headLineListingBean,
								groupPosition, position, myCommentShowBean,
								myView, map);
					}
				});
		// 点击头条广播条目进入详情；
		gViewHolder.headLineLinearLayout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						bundle.putString("headlineId",
								headLineListingBean.getHeadLineID());
						bundle.putInt("groupPosition", groupPosition);
						// The Activity cast needs context to be an Activity; the result comes back
						// to that Activity with request code 50, and the bundle names the post and
						// its group.
						ActivityUtils.startActivityForResult(
								(Activity) context,
								HeadLineDetailsActivity.class, bundle, 50);
					}
				});
		// 点击头像进入个人界面；
		gViewHolder.userHeadPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChatDialogueUtil.intoUserDetails(context, headLineListingBean
						.getHeadlinePublishUserId());
			}
		});
		// Because the listener is set only when the flag is true, a recycled name view can keep
		// the listener from a post it showed before.
		if (isFlag()) {
			// 点击名字进入个人界面；
			gViewHolder.headUserName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putString("userId",
							headLineListingBean.getHeadlinePublishUserId());
					bundle.putString("userName",
							headLineListingBean.getHeadLinePublishUserName());
					ActivityUtils
							.startActivity(context, DynamicActivity.class, bundle);
				}
			});
		}
		// 点击分享布局，进分享详情；
		gViewHolder.include_releace_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("newsPath", headLineListingBean.getHeadLineShares().get(0).getNewsPath());
				bundle.putString("newsItemId", headLineListingBean.getHeadLineShares().get(0).getNewsItemId());
				ActivityUtils.startActivity(context, InformationDetailsActivity.class, bundle);
			}
		});
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are only positions, which change as posts are added or removed, so they are reported
		// as not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 设置头条的图片
	 * 
	 */
	public void setHeadLineImages(final ImageView image,
			final HeadLineListingBean listingBean,
			ViewGroup publishImageLayout, GridView gridImages) {
		// A null bean leaves the image views as they were; a bean with no images hides the whole
		// image container.
		if (listingBean != null) {
			final List<ImageBean> urlLists = listingBean.getHeadLineImages();
			if (urlLists != null && urlLists.size() == 1) {
				publishImageLayout.setVisibility(View.VISIBLE);
				image.setVisibility(View.VISIBLE);
				gridImages.setVisibility(View.GONE);
				// A single image goes into oneImage and the grid is hidden; its click opens the
				// image browser with just that one path.
				bitmapUtils.display(image, urlLists.get(0).getImagePath());
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mImageUrls != null) {
							mImageUrls.clear();
							mImageUrls.add(listingBean.getHeadLineImages()
									.get(0).getImagePath());
						} else {
							mImageUrls.add(listingBean.getHeadLineImages()
									.get(0).getImagePath());
						}
						Intent intent = new Intent(context,
								ImageSelectorBrowseActivity.class);
						intent.putExtra("imageUriList",
								mImageUrls);
						intent.putExtra("imageType",
								OSSBucketType.HeadlineBucket);
						context.startActivity(intent);
					}
				});
			} else if (urlLists != null && urlLists.size() > 1) {
				// Grid height grows by row: 2–3 images give 93dp, 4–6 give 93+96 = 189dp, 7–9 give
				// 285dp; any other count keeps 0.
				int gridvHeight = 0;
				if (urlLists.size() > 1 && urlLists.size() <= 3) {
					gridvHeight = DisplayUtils.dp2px(context, 93);
				} else if (urlLists.size() > 3 && urlLists.size() <= 6) {
					gridvHeight = DisplayUtils.dp2px(context, 93 + 96);
				} else if (urlLists.size() > 6 && urlLists.size() <= 9) {
					gridvHeight = DisplayUtils.dp2px(context, 93 + 96 + 96);
				}
				LayoutParams imageParams = gridImages.getLayoutParams();
				imageParams.height = gridvHeight;
				imageParams.width = LayoutParams.WRAP_CONTENT;
				gridImages.setLayoutParams(imageParams);
				publishImageLayout.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				gridImages.setVisibility(View.VISIBLE);
				// A new ImageAdapter is built on every bind, so a recycled grid never shows the
				// previous post's images.
				ImageAdapter imageAdapter = new ImageAdapter(context);
				imageAdapter.addItems(urlLists);
				gridImages.setAdapter(imageAdapter);
				gridImages.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int postion, long arg3) {
						// The full image list is sent along with the tapped position, so the
						// browser can open at that image and page through the others.
						if (mImageUrls != null)
							mImageUrls.clear();
						for (ImageBean imageList : urlLists) {
							mImageUrls.add(imageList.getImagePath());
						}
						LogUtils.d(LOG_TAG, "mImageUrls = "
								+ mImageUrls.toString());
						Intent intent = new Intent(context,
								ImageSelectorBrowseActivity.class);
						intent.putExtra("imageUriList",
								mImageUrls);
						intent.putExtra("imageType",
								OSSBucketType.HeadlineBucket);
						intent.putExtra("position", postion);
						context.startActivity(intent);
					}
				});
			} else {
				publishImageLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 像素值先换算成dp，再换算回像素
	 * 
	 */
	private int getImagePX(int imageH) {
		// px2dp returns an int, so the round trip snaps the size to a whole number of dp before
		// turning it back into pixels.
		int imageHeightDp = DisplayUtils.px2dp(context, Float.valueOf(imageH));
		int imageHeightPx = DisplayUtils.dp2px(context,
				Float.valueOf(imageHeightDp));
		return imageHeightPx;
	}

	/**
	 * Resets the row's ReplyShowAdapter to this group and refills it with the flattened rows, then
	 * registers the delete callback that keeps the beans in step with rows deleted in the inner
	 * list.
	 */
	private void setAdapter(NoScrollListview noScrollListview,
			List<CommentShowBean> headLineReplyData,
			ReplyShowAdapter replyShowAdapter, int groupPosition) {
		replyShowAdapter.setGroupPosition(groupPosition);
		replyShowAdapter.clearItems();
		replyShowAdapter.addItems(headLineReplyData);
		noScrollListview.setAdapter(replyShowAdapter);
		replyShowAdapter
				.setCommentReplyPosition(new DelCommentReplyPosition() {
					@Override
					public void setCommentReplyPosition(int flag, int myPosition,
							LinkedHashMap<Integer, Integer> commentMap,
							LinkedHashMap<Integer, Integer> replyMap,
							int location, int number) {
						// flag 1 deletes a whole comment: its replies are removed from the bean
						// from last to first, each also removing adapter row myPosition + 1,
						// because the next reply row slides up into that slot. Example: a comment
						// on row 4 with two replies removes row 5 twice. The comment's own row is
						// not removed here.
						if (flag == 1) {
							int count = 0;
							if (lists.get(replyShowAdapter.getGroupPosition())
									.getHeadLineComments().get(commentMap.get(myPosition))
									.getmHeadLineCommentReplyBean() == null) {
								count = 0;
							} else {
								count = lists.get(replyShowAdapter.getGroupPosition())
										.getHeadLineComments().get(commentMap.get(myPosition))
										.getmHeadLineCommentReplyBean().size();
							}
							if (count != 0) {
								for (int i = count - 1; i != -1; i--) {
									lists.get(replyShowAdapter.getGroupPosition())
											.getHeadLineComments().get(commentMap.get(myPosition))
											.getmHeadLineCommentReplyBean().remove(i);
									replyShowAdapter.removeItem(myPosition + 1);
								}
								// intValue makes List.remove use the index form; passing the
								// Integer would call remove(Object) and delete nothing from a list
								// of comment beans.
								lists.get(replyShowAdapter.getGroupPosition())
										.getHeadLineComments().remove(commentMap.get(myPosition).intValue());
							} else {
								lists.get(replyShowAdapter.getGroupPosition())
										.getHeadLineComments().remove(commentMap.get(myPosition).intValue());
							}
						} else {
							lists.get(replyShowAdapter.getGroupPosition())
									.getHeadLineComments().get(commentMap.get(location))
									.getmHeadLineCommentReplyBean()
									.remove(number - 2); // the reply's index under its comment (its row is number - 1 rows below it)
						}
					}
				});
		// Runs after the adapter is set, so the height is measured from the new rows; the list
		// does not scroll, so this height decides how much of it is shown.
		ViewUtils.setListViewHeightBasedOnChildren(noScrollListview);
	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged themselves for the list to
	 * redraw.
	 */
	public void setLists(List<HeadLineListingBean> lists) {
		this.lists = lists;
	}

	/**
	 * Opens the comment box at the bottom over the more icon; when the server accepts, a local
	 * comment bean is built from the returned id, the logged-in user, the text and the current
	 * time.
	 */
	protected void addComment(final NoScrollListview noScrollListview,
			ImageView moreImageClick, String headLineID,
			final ReplyShowAdapter replyShowAdapter,
			final HeadLineListingBean headLineListingBean) {
		ReplyCommentPopupwindow replyCommentPopupwindow = new ReplyCommentPopupwindow(
				context, 3);
		replyCommentPopupwindow.setHeadlineComment(headLineID);
		replyCommentPopupwindow.showAtLocation(moreImageClick, Gravity.BOTTOM,
				0, 0);
		replyCommentPopupwindow
				.setHeadLineCommentReplySuccessListener(new HeadLineCommentReplySuccessListener() {
					@Override
					public void onSuccess(final String content,
							int commentIdOrReplyId) {
						HeadLineCommentBean myHeadLineCommentBean = new HeadLineCommentBean();
						myHeadLineCommentBean
								.setCurrentCommentId(String
										.valueOf(commentIdOrReplyId));
						myHeadLineCommentBean.setCommentUserId(CysaBexApp
								.getLoginUserId());
						myHeadLineCommentBean.setCurrentUserName(CysaBexApp
								.getBaseInfo().getUsrNote());
						myHeadLineCommentBean.setCommentContent(content);
						myHeadLineCommentBean.setCommentTime(String
								.valueOf(TimeUtils.getCurrentTimeInLong()));
						// An empty reply list is attached at once, so addReply can append replies
						// to this new comment without a null check.
						myHeadLineCommentBean
								.setmHeadLineCommentReplyBean(new ArrayList<HeadLineCommentReplyBean>());
						noScrollListview.setVisibility(View.VISIBLE);
						// The new comment goes into the group of the popup's current position,
						// while the inner rows are rebuilt from the bean passed in; both are the
						// same post when the popup has not been reopened for another row in the
						// meantime.
						lists
								.get(praiseCommentPopupwindow.getPosition())
								.getHeadLineComments().add(myHeadLineCommentBean);
						HeadLineExpandableListAdapter.this.setAdapter(
								noScrollListview,
								HeadLineReplyData
										.getHeadLineReplyData(headLineListingBean
												.getHeadLineComments()),
								replyShowAdapter,
								praiseCommentPopupwindow.getPosition());
						HeadLineExpandableListAdapter.this
								.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Opens the reply box for the tapped row; on success a reply bean aimed at that row's author
	 * is appended to the comment that map gives for position, and the row's inner list is rebuilt.
	 */
	protected void addReply(final NoScrollListview noScrollListview,
			final ReplyShowAdapter replyShowAdapter,
			final HeadLineListingBean headLineListingBean,
			final int groupPosition, final int position,
			final CommentShowBean myCommentShowBean, View myView,
			final LinkedHashMap<Integer, Integer> map) {
		ReplyCommentPopupwindow replyCommentPopupwindow = new ReplyCommentPopupwindow(
				context, myCommentShowBean, 4);
		replyCommentPopupwindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
		replyCommentPopupwindow
				.setHeadLineCommentReplySuccessListener(new HeadLineCommentReplySuccessListener() {
					@Override
					public void onSuccess(final String content,
							int commentIdOrReplyId) {
						// The server's returned id becomes the reply id, and the reply is linked
						// to its comment through the current comment id of the tapped row.
						HeadLineCommentReplyBean headLineCommentReplyBean = new HeadLineCommentReplyBean();
						headLineCommentReplyBean
								.setReplyId(String
										.valueOf(commentIdOrReplyId));
						headLineCommentReplyBean
								.setCurrentReplyCommentId(CysaBexApp
										.getLoginUserId());
						headLineCommentReplyBean.setReplyUserName(CysaBexApp
								.getBaseInfo().getUsrNote());
						headLineCommentReplyBean.setReplyContent(content);
						headLineCommentReplyBean
								.setCommentReplyId(myCommentShowBean
										.getCurrentCommentId());
						headLineCommentReplyBean
								.setTargetUserId(myCommentShowBean
										.getReplyUserId());
						headLineCommentReplyBean
								.setTargetUserName(myCommentShowBean
										.getReplyUserName());
						lists.get(groupPosition)
								.getHeadLineComments()
								.get(map.get(position))
								.getmHeadLineCommentReplyBean()
								.add(headLineCommentReplyBean);
						setAdapter(noScrollListview,
								HeadLineReplyData
										.getHeadLineReplyData(headLineListingBean
												.getHeadLineComments()),
								replyShowAdapter, groupPosition);
						HeadLineExpandableListAdapter.this
								.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 点赞与取消点赞 逻辑
	 * 
	 */
	protected void praiseLogic(final GroupViewHolder gViewHolder) {
		// Toggles the logged-in user in the post's praise map: an empty map or a missing id adds
		// the user, and an id already present removes it.
		HeadLineListingBean headLineListingBean = lists
				.get(praiseCommentPopupwindow.getPosition());
		LinkedHashMap<String, String> linkedHashMap = headLineListingBean
				.getHeadLinePraises();
		// The map is changed in place before the request, so the bean already shows the new state
		// while it waits, and setPraise sends that same map.
		if (linkedHashMap.size() == 0) {
			linkedHashMap.put(CysaBexApp.getLoginUserId(), CysaBexApp
					.getBaseInfo().getUsrNote());
			setPraise(headLineListingBean.getHeadLineID(), linkedHashMap,
					gViewHolder);
		} else if (linkedHashMap.containsKey(CysaBexApp.getLoginUserId())) {
			linkedHashMap.remove(CysaBexApp.getLoginUserId());
			setPraise(headLineListingBean.getHeadLineID(), linkedHashMap,
					gViewHolder);
		} else {
			linkedHashMap.put(CysaBexApp.getLoginUserId(), CysaBexApp
					.getBaseInfo().getUsrNote());
			setPraise(headLineListingBean.getHeadLineID(), linkedHashMap,
					gViewHolder);
		}
	}

	private void setPraise(String headLineID,
			LinkedHashMap<String, String> linkedHashMap,
			GroupViewHolder gViewHolder) {
		// Kept in fields because the reply comes back later through the handler; a second praise
		// before the reply replaces both values.
		mylinkedHashMap = linkedHashMap;
		myGViewHolder = gViewHolder;
		obtainHeadLineListingBO.praiseAndClearPraise(headLineID, linkedHashMap);
	}

	/*
	 * 点赞与取消点赞的回调方法
	 */
	protected void praiseSuccess() {
		// 200 counts as success. The outcome is read from whether the user's id is now in the
		// stored map, not from the response, and the bean's praised flag is set to match.
		if (resultData == 200) {
			if (mylinkedHashMap != null
					&& mylinkedHashMap.containsKey(CysaBexApp
					.getLoginUserId())) {
				CommonUtils.showToast(context,
						context.getResources().getString(R.string.praise_success));
				lists.get(praiseCommentPopupwindow.getPosition())
						.setPraises(true);
			} else {
				CommonUtils.showToast(context,
						context.getResources().getString(R.string.cancel_praise));
				lists.get(praiseCommentPopupwindow.getPosition())
				.setPraises(false);
			}
			// Redraws the stored holder's praise line at once; notifyDataSetChanged then rebinds
			// every visible row from the beans.
			showPraiseName(myGViewHolder, mylinkedHashMap.size(),
					mylinkedHashMap, context);
			notifyDataSetChanged();
		} else {
			CommonUtils.showToast(context,
					context.getResources().getString(R.string.praise_fail));
		}
	}

	/**
	 * 显示点赞名字 showPraiseName
	 * 
	 * 
	 */
	private void showPraiseName(GroupViewHolder gViewHolder, int number,
			LinkedHashMap<String, String> linkedHashMap, Context context) {
		String praiseNames = getPraiseNames(linkedHashMap);
		// Above five praisers, the first five names are followed by resource text holding the full
		// count: seven praisers show five names and then 7. From one to five, all names are
		// followed by a different suffix; zero hides the line.
		if (number > 5) {
			String el = praiseNames
					+ context.getResources().getString(R.string.wait)
					+ number
					+ context.getResources().getString(
							R.string.person_feel_praise);
			gViewHolder.praiseName.setVisibility(View.VISIBLE);
			// StringUtils.matchingUserName receives the names, the full text and the map, and
			// gives back the text that is shown.
			gViewHolder.praiseName.setText(StringUtils.matchingUserName(
					context, praiseNames, gViewHolder.praiseName, el,
					linkedHashMap));

		} else if (number <= 5 && number > 0) {
			String el = praiseNames
					+ context.getResources().getString(
							R.string.feel_praise);
			gViewHolder.praiseName.setVisibility(View.VISIBLE);
			gViewHolder.praiseName.setText(StringUtils.matchingUserName(
					context, praiseNames, gViewHolder.praiseName, el,
					linkedHashMap));
		} else {
			gViewHolder.praiseName.setVisibility(View.GONE);
		}
	}

	/**
	 * 前5个人名字 getPraiseNames
	 * 
	 * 
	 */
	private String getPraiseNames(LinkedHashMap<String, String> linkedHashMap) {
		// Walks the keys in insertion order, so the earliest praisers are listed first.
		Iterator<String> iterator = linkedHashMap.keySet().iterator();
		String praisename = "";
		int count = 0;
		// Joins at most five names with "、" and never leaves a trailing separator: three praisers
		// give "A、B、C", seven give "A、B、C、D、E", an empty map gives an empty string.
		while (iterator.hasNext() && count != 5) {
			count++;
			String key = iterator.next();
			if (iterator.hasNext()) {
				if (count == 5) {
					praisename = praisename + linkedHashMap.get(key);
				} else {
					praisename = praisename + linkedHashMap.get(key) + "、";
				}
			} else {
				praisename = praisename + linkedHashMap.get(key);
			}
		}
		return praisename;
	}

	@Override
	public void onRequestServiceSuccess(Object t) {

	}

	/**
	 * 请求成功
	 * 
	 * @param tag
	 *            请求标识
	 * @param t
	 *            请求成功后的信息
	 */
	@Override
	public void onRequestServiceSuccess(int tag, Object t) {
		// Only tag 7 is handled; the result object is posted unchanged, and the handler casts it
		// to the status value that praiseSuccess checks.
		if (tag == 7) {
			Message msgMessage = handler.obtainMessage();
			msgMessage.what = 7;
			msgMessage.obj = t;
			msgMessage.sendToTarget();
		}
	}

	/**
	 * 服务请求失败调用
	 * 
	 */
	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception and a real one show different toasts; neither undoes the praise map
		// change made before the request.
		if (e == null) {
			CommonUtils.showToast(context,
					context.getResources().getString(R.string.data_by_null));
		} else {
			CommonUtils.showToast(context,
					context.getResources().getString(R.string.analysis_exception));
		}
	}
}
