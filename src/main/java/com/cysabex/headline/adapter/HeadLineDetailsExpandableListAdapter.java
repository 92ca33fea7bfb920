/*
 * Displays one headline's detail page in an ExpandableListView. Each group row shows a headline's
 * author, text, images, shared-news card, address, time, praise names and a nested list of
 * comments and replies; child rows are inflated but kept hidden. Praise and delete requests go
 * through HeadLineListBO, whose results come back in onRequestServiceSuccess. They are posted to
 * the Handler, which stores the code in resultData and then runs praiseSuccess or delHeadLine. New
 * comments and replies come from ReplyCommentPopupwindow; on success the bean is appended to
 * lists, the nested list is rebuilt through setAdapter, and notifyDataSetChanged redraws the rows.
 */
package com.cysabex.headline.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.customview.WrapHeightGridView;
import com.cysabex.common.dialog.SweetAlertDialog;
import com.cysabex.common.others.imageselector.ImageSelectorBrowseActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.DisplayUtils;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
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
import com.cysabex.headline.activity.ReplyCommentPopupwindow;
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

/**
 * 头条详情页ExpandableListView的显示适配器
 *
 */

public class HeadLineDetailsExpandableListAdapter extends BaseExpandableListAdapter implements BaseService.ServiceListener {

	public static final String LOG_TAG = HeadLineDetailsExpandableListAdapter.class.getName();
	/**
	 * Image paths handed to ImageSelectorBrowseActivity; the same list is reused and cleared on
	 * every image tap, so it only ever holds the paths of the image or grid last tapped.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private Context context;
	private List<HeadLineListingBean> lists;
	/**
	 * Its getPosition() picks which entry of lists praiseLogic and praiseSuccess act on,
	 * independent of the group row that was bound.
	 */
	private PraiseCommentPopupwindow praiseCommentPopupwindow;
	private HeadLineListBO obtainHeadLineListingBO;
	/**
	 * Praise map sent by the last setPraise call; praiseSuccess reads it after the server answers
	 * to decide between praised and cancelled and to redraw the names.
	 */
	private LinkedHashMap<String, String> mylinkedHashMap;
	/**
	 * Holder captured with the praise map so praiseSuccess can refresh the praise names on the row
	 * that was tapped.
	 */
	private GroupViewHolder myGViewHolder;
	/**
	 * Result code copied from the Handler message; 200 means praise succeeded and 100 means delete
	 * succeeded.
	 */
	private Integer resultData;
	/**
	 * Position of this headline in the calling screen's list; it is returned in the result Intent
	 * when the headline is deleted.
	 */
	private int myGroupPosition;
	/**
	 * 图片工具类，用来控制加载图片的质量
	 */
	public BitmapUtils bitmapUtils;

	/**
	 * Creating HeadLineListBO with this adapter as listener makes every praise and delete result
	 * come back through onRequestServiceSuccess and onRequestServiceFailed below.
	 */
	public HeadLineDetailsExpandableListAdapter(Context mcontext, List<HeadLineListingBean> lists, int myGroupPosition) {
		this.context = mcontext;
		this.lists = lists;
		this.myGroupPosition = myGroupPosition;
		// Loaded images are cached under the file path FileManager gives for the headline OSS
		// bucket.
		bitmapUtils = new BitmapUtils(context, FileManager.getFileSavePath(FileOssManager.OSSBucketType.HeadlineBucket));
		praiseCommentPopupwindow = new PraiseCommentPopupwindow(context);
		obtainHeadLineListingBO = new HeadLineListBO(context, this);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are read straight from the group's comment list, by the same index that
		// getChildrenCount counts.
		return lists.get(groupPosition).getHeadLineComments().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View mconvertView, ViewGroup parent) {
		ChildViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view; the holder is kept in the
		// view's tag so a recycled row skips the findViewById calls.
		if (mconvertView == null) {
			viewHolder = new ChildViewHolder();
			mconvertView = LayoutInflater.from(context).inflate(R.layout.user_discuss_reply, null);

			viewHolder.replyName = (TextView) mconvertView.findViewById(R.id.tv_discuss_reply_cname);
			viewHolder.targetName = (TextView) mconvertView.findViewById(R.id.tv_discuss_reply_rname);
			viewHolder.replyContent = (TextView) mconvertView.findViewById(R.id.tv_discuss_reply_content);
			viewHolder.relativeLayout = (RelativeLayout) mconvertView.findViewById(R.id.rl_reply_layout);
			mconvertView.setTag(viewHolder);
			// The reply layout is hidden on both new and recycled rows, so child rows never show
			// content; comments are drawn by the nested list inside the group row.
			viewHolder.relativeLayout.setVisibility(View.GONE);
		} else {
			viewHolder = (ChildViewHolder) mconvertView.getTag();
			viewHolder.relativeLayout.setVisibility(View.GONE);
		}
		return mconvertView;
	}

	@Override

	public int getChildrenCount(int groupPosition) {
		// The count comes from the group's comment list, so it follows every add or remove that
		// setAdapter's callbacks and addComment make to that list.
		return lists.get(groupPosition).getHeadLineComments().size();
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

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		final GroupViewHolder gViewHolder;
		if (convertView == null) {
			gViewHolder = new GroupViewHolder();
			// The holder also owns one DetailsReplyShowAdapter per row view, so a recycled row
			// reuses its reply adapter and setAdapter clears and refills it.
			convertView = View.inflate(context, R.layout.item_release_details, null);
			gViewHolder.userHeadPortrait = (ImageView) convertView.findViewById(R.id.iv_avater);
			gViewHolder.headUserName = (TextView) convertView.findViewById(R.id.tv_name);
			gViewHolder.publishContent = (TextView) convertView.findViewById(R.id.tv_release_content);
			gViewHolder.publishImageLayout = (FrameLayout) convertView.findViewById(R.id.include_release_image);
			gViewHolder.gridViewImages = (WrapHeightGridView) convertView.findViewById(R.id.gv_images);
			gViewHolder.oneImage = (ImageView) convertView.findViewById(R.id.iv_image);
			gViewHolder.include_releace_share = (LinearLayout) convertView.findViewById(R.id.include_releace_share);
			gViewHolder.iv_dynamic_share_img = (ImageView) convertView.findViewById(R.id.iv_dynamic_share_img);
			gViewHolder.tv_dynamic_share_text = (TextView) convertView.findViewById(R.id.tv_dynamic_share_text);
			gViewHolder.publishTime = (TextView) convertView.findViewById(R.id.tv_releace_time);
			gViewHolder.dynamic_details_del = (TextView) convertView.findViewById(R.id.dynamic_details_del);
			gViewHolder.praiseLinearLayout = (LinearLayout) convertView.findViewById(R.id.include_releace_praise);
			gViewHolder.praiseName = (TextView) convertView.findViewById(R.id.tv_releace_item_praisename);
			gViewHolder.releace_item_prais_image = (ThemeImageView) convertView.findViewById(R.id.releace_item_prais_image);
			gViewHolder.praiseNameLine = convertView.findViewById(R.id.v_line_praise);
			gViewHolder.praise_and_comment_line = convertView.findViewById(R.id.praise_and_comment_line);
			gViewHolder.publishAddress = (TextView) convertView.findViewById(R.id.tv_release_item_address);
			gViewHolder.lv_releace_item_replay = (NoScrollListview) convertView.findViewById(R.id.lv_releace_item_replay);
			gViewHolder.replyShowAdapter = new DetailsReplyShowAdapter(context);
			convertView.setTag(gViewHolder);
		} else {
			gViewHolder = (GroupViewHolder) convertView.getTag();
		}

		final HeadLineListingBean headLineListingBean = getGroup(groupPosition);
		// Praise data maps each praising user's id to the display name; insertion order is the
		// order the names are shown.
		final LinkedHashMap<String, String> linkedHashMap = headLineListingBean.getHeadLinePraises();
		Bitmap userPortrait = UserHeadImageService.getInstance().getUserHeadImage(context,
				headLineListingBean.getHeadlinePublishUserId(), gViewHolder.userHeadPortrait);
		gViewHolder.userHeadPortrait.setImageBitmap(userPortrait);
		gViewHolder.headUserName.setText(headLineListingBean.getHeadLinePublishUserName());
		gViewHolder.publishContent.setText(headLineListingBean.getHeadLinePublishContent());
		// A single image gets its own view sized from the stored dimensions; two or more images go
		// to the grid in setHeadLineImages.
		if (headLineListingBean.getHeadLineImages() != null && headLineListingBean.getHeadLineImages().size() == 1) {

			// Width bounds used to scale the single image, both in raw pixels: at most 300 wide
			// and at least 200 wide, keeping the aspect ratio.
			int maxLen = 300;

			int imageHeight = ValueUtil.getIntValue(headLineListingBean.getHeadLineImages().get(0).getImageHeight());
			int imageWidth = ValueUtil.getIntValue(headLineListingBean.getHeadLineImages().get(0).getImageWidth());

			// Worked example: a 600x400 image gives height 400*300/600 = 200 and width 300. A
			// 100x50 image gives height 50*200/100 = 100 and width 200. Widths from 200 to 300 are
			// left as they are.
			if (maxLen < imageWidth) {
				imageHeight = imageHeight * maxLen / imageWidth;
				imageWidth = maxLen;

			} else if (imageWidth < 200) {
				// A width of zero or less skips the scaling to avoid dividing by zero; the width
				// is still set to 200 and the height keeps its stored value.
				if (imageWidth > 0) {
					imageHeight = imageHeight * 200 / imageWidth;
				}
				imageWidth = 200;
			}

			ViewGroup.LayoutParams params = gViewHolder.oneImage.getLayoutParams();
			// Both sides go through getImagePX before being applied to the view's existing layout
			// params.
			params.height = getImagePX(imageHeight);
			params.width = getImagePX(imageWidth);
			gViewHolder.oneImage.setLayoutParams(params);
			setHeadLineImages(gViewHolder.oneImage, headLineListingBean, gViewHolder.publishImageLayout, gViewHolder.gridViewImages);
		} else {
			setHeadLineImages(gViewHolder.oneImage, headLineListingBean, gViewHolder.publishImageLayout, gViewHolder.gridViewImages);
		}

		// Only the first shared item is shown, as an image and a title; tapping it opens that item
		// in InformationDetailsActivity.
		if (headLineListingBean.getHeadLineShares() != null && headLineListingBean.getHeadLineShares().size() > 0) {
			gViewHolder.include_releace_share.setVisibility(View.VISIBLE);
			bitmapUtils.display(gViewHolder.iv_dynamic_share_img, headLineListingBean.getHeadLineShares().get(0).getImagePath());
			gViewHolder.tv_dynamic_share_text.setText(headLineListingBean.getHeadLineShares().get(0).getTitle());
		} else {
			gViewHolder.include_releace_share.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(headLineListingBean.getHeadLineAddress())) {
			gViewHolder.publishAddress.setVisibility(TextView.VISIBLE);
			gViewHolder.publishAddress.setText(headLineListingBean.getHeadLineAddress());
		} else {
			gViewHolder.publishAddress.setVisibility(TextView.GONE);
		}

		gViewHolder.publishTime.setText(TimeUtils.formateDate(context, headLineListingBean.getHeadLinePublishTime()));
		// The delete button is shown only when the publisher's id equals the logged-in user's id.
		if (headLineListingBean.getHeadlinePublishUserId().equals(CysaBexApp.getLoginUserId())) {
			gViewHolder.dynamic_details_del.setVisibility(View.VISIBLE);
		} else {
			gViewHolder.dynamic_details_del.setVisibility(View.GONE);
		}

		gViewHolder.releace_item_prais_image.setThemeImageSource(R.drawable.headline_details_prais);
		// There are three cases. Praises with no comment list show the names without the separator
		// line. Praises with a comment list also show the separator line. No praises hide the
		// praise block and show the praise-and-comment line instead.
		if (linkedHashMap != null && linkedHashMap.size() != 0 && headLineListingBean.getHeadLineComments() == null) {
			gViewHolder.praiseLinearLayout.setVisibility(View.VISIBLE);
			gViewHolder.praiseNameLine.setVisibility(View.GONE);
			showPraiseName(gViewHolder, linkedHashMap.size(), linkedHashMap, context);
		} else if (linkedHashMap != null && linkedHashMap.size() != 0 && headLineListingBean.getHeadLineComments() != null) {
			gViewHolder.praiseLinearLayout.setVisibility(View.VISIBLE);
			gViewHolder.praiseNameLine.setVisibility(View.VISIBLE);
			showPraiseName(gViewHolder, linkedHashMap.size(), linkedHashMap, context);
		} else {
			gViewHolder.praiseLinearLayout.setVisibility(View.GONE);
			gViewHolder.praise_and_comment_line.setVisibility(View.VISIBLE);
		}

		// The nested list is rebuilt from the comment list on every bind, through
		// HeadLineReplyData, which turns comments into display rows.
		if (headLineListingBean.getHeadLineComments() != null && headLineListingBean.getHeadLineComments().size() > 0) {
			gViewHolder.lv_releace_item_replay.setVisibility(View.VISIBLE);
			setAdapter(gViewHolder.lv_releace_item_replay,
					HeadLineReplyData.getHeadLineReplyData(headLineListingBean.getHeadLineComments()), gViewHolder.replyShowAdapter, groupPosition);
		} else {
			gViewHolder.lv_releace_item_replay.setVisibility(View.GONE);
		}

		// The activity's praise button icon reflects whether the current user has praised this
		// headline.
		if (headLineListingBean.isPraises()) {
			((HeadLineDetailsActivity) context).setPraiseImageResource(R.drawable.more_agreen_circle_ed);
		} else {
			((HeadLineDetailsActivity) context).setPraiseImageResource(R.drawable.more_agreen_circle);
		}
		// Each bind registers new callbacks on the activity, so the activity's praise and comment
		// buttons act on the holder and group of the row bound most recently.
		final GroupViewHolder holder = gViewHolder;
		((HeadLineDetailsActivity) context).setPraiseCommentOnClickListener(new HeadLineDetailsActivity.PraiseCommentCallBack() {

			@Override
			public void praiseCommentOnClickListener(int flag, View view) {
				// Flag 1 toggles the current user's praise; any other flag opens the new-comment
				// popup for this group.
				if (flag == 1) {// 点赞
					praiseLogic(holder);
				} else {// 评论
					addComment(holder.lv_releace_item_replay, view, groupPosition, getGroup(groupPosition).getHeadLineID(), holder.replyShowAdapter,
							headLineListingBean);
				}
			}
		});

		gViewHolder.replyShowAdapter.setOnItemClickListener(new DetailsReplyShowAdapter.SetOnItemClickListener() {

			@Override
			public void onItemReplyCommentClick(int groupPosition, int position, CommentShowBean myCommentShowBean, View myView,
					LinkedHashMap<Integer, Integer> map) {
				// The groupPosition and position here come from the reply adapter's callback, not
				// from this method's group, and map translates the tapped row into a comment
				// index.
				addReply(holder.lv_releace_item_replay, holder.replyShowAdapter, headLineListingBean, groupPosition, position, myCommentShowBean,
						myView, map);

			}
		});

		gViewHolder.dynamic_details_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deletion runs only after the user confirms in the dialog; the server's answer
				// arrives later as request tag 12 and is handled by delHeadLine.
				DialogUtils.showdelDialog(context, context.getResources().getString(R.string.prompt), context.getResources().getString(R.string.sure_delete),
						new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								obtainHeadLineListingBO.delHeadLine(headLineListingBean.getHeadLineID());
								sweetAlertDialog.dismiss();
							}
						});
			}
		});

		gViewHolder.userHeadPortrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the avatar opens the publisher's user details; tapping the name below
				// opens DynamicActivity for that user.
				ChatDialogueUtil.intoUserDetails(context, headLineListingBean.getHeadlinePublishUserId());
			}
		});

		gViewHolder.headUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// DynamicActivity reads the publisher's id and name from these bundle keys.
				bundle.putString("userId", headLineListingBean.getHeadlinePublishUserId());
				bundle.putString("userName", headLineListingBean.getHeadLinePublishUserName());
				ActivityUtils.startActivity(context, DynamicActivity.class, bundle);
			}
		});

		gViewHolder.include_releace_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// Reads the first share again at click time; the card is only visible when the
				// share list is non-empty.
				bundle.putString("newsPath", headLineListingBean.getHeadLineShares().get(0).getNewsPath());
				bundle.putString("newsItemId", headLineListingBean.getHeadLineShares().get(0).getNewsItemId());
				ActivityUtils.startActivity(context, InformationDetailsActivity.class, bundle);

			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they shift when headlines or comments are added or removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 具体实现头条项
	 * 
	 * @param oneImage
	 * @param headLineListingBean
	 * @param publishImageLayout
	 * @param gridViewImages
	 */
	public void setHeadLineImages(ImageView oneImage, final HeadLineListingBean headLineListingBean, ViewGroup publishImageLayout, GridView gridViewImages) {
		// A null bean leaves all three image views as they were.
		if (null != headLineListingBean) {

			final List<ImageBean> urlLists = headLineListingBean.getHeadLineImages();

			// There are three branches. One image shows the single ImageView. Two or more images
			// show the grid. A null or empty list hides the whole image area.
			if (urlLists != null && urlLists.size() == 1) {

				publishImageLayout.setVisibility(View.VISIBLE);
				oneImage.setVisibility(View.VISIBLE);
				gridViewImages.setVisibility(View.GONE);
				bitmapUtils.display(oneImage, urlLists.get(0).getImagePath());
				oneImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Filling the list at tap time, not at bind time, lets the browser always
						// receive the current first image path.
						if (mImageUrls != null) {
							mImageUrls.clear();
							mImageUrls.add(headLineListingBean.getHeadLineImages().get(0).getImagePath());
						} else {
							mImageUrls.add(headLineListingBean.getHeadLineImages().get(0).getImagePath());
						}
						Intent intent = new Intent(context, ImageSelectorBrowseActivity.class);
						intent.putExtra("imageUriList", mImageUrls);
						intent.putExtra("imageType", FileOssManager.OSSBucketType.HeadlineBucket);
						context.startActivity(intent);
					}
				});

			} else if (urlLists != null && urlLists.size() > 1) {

				// Grid height depends on the image count: 2 to 3 images give 93dp (one row), 4 to
				// 6 give 189dp, and 7 to 9 give 285dp. More than 9 images leave the height at 0.
				int gridvHeight = 0;
				if (urlLists.size() > 1 && urlLists.size() <= 3) {
					gridvHeight = DisplayUtils.dp2px(context, 93);
				} else if (urlLists.size() > 3 && urlLists.size() <= 6) {
					gridvHeight = DisplayUtils.dp2px(context, 189);
				} else if (urlLists.size() > 6 && urlLists.size() <= 9) {
					gridvHeight = DisplayUtils.dp2px(context, 285);
				}
				ViewGroup.LayoutParams params = gridViewImages.getLayoutParams();
				params.height = gridvHeight;
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				gridViewImages.setLayoutParams(params);
				publishImageLayout.setVisibility(View.VISIBLE);
				oneImage.setVisibility(View.GONE);
				gridViewImages.setVisibility(View.VISIBLE);
				// A new ImageAdapter is built on every bind; the row's old grid adapter is
				// replaced, not refilled.
				ImageAdapter imageAdapter = new ImageAdapter(context);
				imageAdapter.addItems(urlLists);
				gridViewImages.setAdapter(imageAdapter);
				gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

						// The full list of image paths is rebuilt on each tap, and the tapped
						// index is passed as "position" so the browser opens at that image.
						if (mImageUrls != null) {
							mImageUrls.clear();
						}
						for (ImageBean imageBean : urlLists) {
							mImageUrls.add(imageBean.getImagePath());
						}
						LogUtils.d(LOG_TAG, "mImageUrls = " + mImageUrls.toString());
						Intent intent = new Intent(context, ImageSelectorBrowseActivity.class);
						intent.putExtra("imageUriList", mImageUrls);
						intent.putExtra("imageType", FileOssManager.OSSBucketType.HeadlineBucket);
						intent.putExtra("position", position);
						context.startActivity(intent);
					}
				});

			} else {
				publishImageLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 图片的lyaoutparams转成px
	 * 
	 * @param imagePx
	 * @return
	 */
	private int getImagePX(int imagePx) {
		// Converts the raw pixel value to dp and back to pixels with DisplayUtils, so the final
		// size follows that pair of conversions for the current screen density.
		int imageDp = DisplayUtils.px2dp(context, (float) imagePx);
		int imageHeightPx = DisplayUtils.dp2px(context, (float) imageDp);
		return imageHeightPx;
	}

	/**
	 * 绑定评论回复列表
	 * 
	 * @param noScrollListview
	 * @param headLineReplyData
	 * @param replyShowAdapter
	 * @param groupPosition
	 */
	private void setAdapter(NoScrollListview noScrollListview, List<CommentShowBean> headLineReplyData, final DetailsReplyShowAdapter replyShowAdapter,
			final int groupPosition) {
		// The group position is stored on the reply adapter before the delete callback is set,
		// because that callback uses getGroupPosition() to find the entry in lists.
		replyShowAdapter.setGroupPosition(groupPosition);
		// Clearing before adding makes the rows exactly the given data, even on a recycled adapter
		// that held another group's rows.
		replyShowAdapter.clearItems();
		replyShowAdapter.addItems(headLineReplyData);
		noScrollListview.setAdapter(replyShowAdapter);
		replyShowAdapter.setCommentReplyPosition(new DetailsReplyShowAdapter.DelCommentReplyPosition() {

			@Override
			public void setCommentReplyPosition(int flag, int myPosition, LinkedHashMap<Integer, Integer> commentMap,
					LinkedHashMap<Integer, Integer> replyMap, int location, int number) {// 高耦合，只能用于这个适配器，如果复用，则有可能发生问题

				// Flag 1 deletes a whole comment. commentMap turns the tapped row position into an
				// index in the comment list. Any other flag deletes one reply, found through the
				// comment at commentMap.get(location).
				if (flag == 1) {
					int count;
					if (lists.get(replyShowAdapter.getGroupPosition()).getHeadLineComments().get(commentMap.get(myPosition))
							.getmHeadLineCommentReplyBean() == null) {
						count = 0;
					} else {
						count = lists.get(replyShowAdapter.getGroupPosition()).getHeadLineComments().get(commentMap.get(myPosition))
								.getmHeadLineCommentReplyBean().size();
					}

					if (count != 0) {
						// Replies are removed from the last one back to index 0. Each pass also
						// removes display row myPosition + 1, because a comment's replies sit
						// right below its row. For example, a comment at row 3 with 2 replies
						// removes row 4 twice, as row 5 moves up to 4.
						for (int i = count - 1; i != -1; i--) {
							lists.get(replyShowAdapter.getGroupPosition()).getHeadLineComments().get(commentMap.get(myPosition)).getmHeadLineCommentReplyBean()
									.remove(i);
							replyShowAdapter.removeItem(myPosition + 1);
						}
						// The comment itself is removed from lists only after its replies, at the
						// same index commentMap gave; the cast picks remove by index, not remove
						// by object.
						lists.get(replyShowAdapter.getGroupPosition()).getHeadLineComments().remove((int) commentMap.get(myPosition));
					} else {
						lists.get(replyShowAdapter.getGroupPosition()).getHeadLineComments().remove((int) commentMap.get(myPosition));
					}
				} else {

					lists.get(replyShowAdapter.getGroupPosition()).getHeadLineComments().get(commentMap.get(location)).getmHeadLineCommentReplyBean()
							.remove(number - 2); // the reply's index under its comment (its row is number - 1 rows below it)
				}
			}
		});
		// NoScrollListview does not scroll itself, so its height is set from the sum of its rows
		// after the data is set.
		ViewUtils.setListViewHeightBasedOnChildren(noScrollListview);
	}

	/**
	 * 给lists完成赋值
	 * 
	 * @param lists
	 */
	public void setLists(List<HeadLineListingBean> lists) {
		// Only the reference is replaced; the caller must call notifyDataSetChanged to redraw.
		this.lists = lists;
	}

	/**
	 * 添加评论
	 * 
	 * @param headLineID
	 * @param replyShowAdapter
	 * @param headLineListingBean
	 */
	protected void addComment(final NoScrollListview noScrollListview, View view, final int groupPosition, String headLineID,
			final DetailsReplyShowAdapter replyShowAdapter, final HeadLineListingBean headLineListingBean) {

		// Popup type 3 posts a new comment on this headline; the popup calls the listener only
		// after the comment is saved, passing the new comment's id.
		ReplyCommentPopupwindow replyCommentPopupwindow = new ReplyCommentPopupwindow(context, 3);
		replyCommentPopupwindow.setHeadlineComment(headLineID);
		replyCommentPopupwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		replyCommentPopupwindow.setHeadLineCommentReplySuccessListener(new HeadLineCommentReplySuccessListener() {

			@Override
			public void onSuccess(String content, int commentIdOrReplyId) {
				HeadLineCommentBean myHeadLineCommentBean = new HeadLineCommentBean();
				myHeadLineCommentBean.setCurrentCommentId(String.valueOf(commentIdOrReplyId));
				myHeadLineCommentBean.setCommentUserId(CysaBexApp.getLoginUserId());
				myHeadLineCommentBean.setCurrentUserName(CysaBexApp.getBaseInfo().getUsrNote());
				myHeadLineCommentBean.setCommentContent(content);
				myHeadLineCommentBean.setCommentTime(String.valueOf(TimeUtils.getCurrentTimeInLong()));
				// An empty reply list is attached so that addReply can append to this comment
				// later without a null check.
				myHeadLineCommentBean.setmHeadLineCommentReplyBean(new ArrayList<HeadLineCommentReplyBean>());
				noScrollListview.setVisibility(View.VISIBLE);
				// The comment is appended to lists and the nested list is then rebuilt from
				// headLineListingBean's comments, which must be that same list for the new row to
				// appear.
				lists.get(groupPosition).getHeadLineComments().add(myHeadLineCommentBean);
				setAdapter(noScrollListview, HeadLineReplyData.getHeadLineReplyData(headLineListingBean.getHeadLineComments()), replyShowAdapter,
						groupPosition);
				// notifyDataSetChanged is needed because getChildrenCount and the group row both
				// read the comment list that just grew.
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 添加回复
	 * 
	 * @param groupPosition
	 * @param position
	 * @param myCommentShowBean
	 * @param myView
	 * @param headLineListingBean
	 * @param replyShowAdapter
	 * @param noScrollListview
	 */
	protected void addReply(final NoScrollListview noScrollListview, final DetailsReplyShowAdapter replyShowAdapter,
			final HeadLineListingBean headLineListingBean, final int groupPosition, final int position, final CommentShowBean myCommentShowBean,
			View myView, final LinkedHashMap<Integer, Integer> map) {
		// Popup type 4 replies to the comment or reply in myCommentShowBean; the success callback
		// passes the new reply's id.
		ReplyCommentPopupwindow replyCommentPopupwindow = new ReplyCommentPopupwindow(context, myCommentShowBean, 4);
		replyCommentPopupwindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
		replyCommentPopupwindow.setHeadLineCommentReplySuccessListener(new HeadLineCommentReplySuccessListener() {

			@Override
			public void onSuccess(String content, int commentIdOrReplyId) {
				HeadLineCommentReplyBean headLineCommentReplyBean = new HeadLineCommentReplyBean();
				headLineCommentReplyBean.setReplyId(String.valueOf(commentIdOrReplyId));
				headLineCommentReplyBean.setCurrentReplyCommentId(CysaBexApp.getLoginUserId());
				headLineCommentReplyBean.setReplyUserName(CysaBexApp.getBaseInfo().getUsrNote());
				headLineCommentReplyBean.setReplyContent(content);
				// The reply is tied to its parent comment by id and targets the user of the tapped
				// row, taken from myCommentShowBean.
				headLineCommentReplyBean.setCommentReplyId(myCommentShowBean.getCurrentCommentId());
				headLineCommentReplyBean.setTargetUserId(myCommentShowBean.getReplyUserId());
				headLineCommentReplyBean.setTargetUserName(myCommentShowBean.getReplyUserName());
				// map turns the tapped row position into a comment index, so the reply lands under
				// the right comment even when earlier comments have many reply rows.
				lists.get(groupPosition).getHeadLineComments().get(map.get(position)).getmHeadLineCommentReplyBean().add(headLineCommentReplyBean);
				setAdapter(noScrollListview, HeadLineReplyData.getHeadLineReplyData(headLineListingBean.getHeadLineComments()), replyShowAdapter,
						groupPosition);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 点赞逻辑
	 * 
	 * @param gViewHolder
	 */
	protected void praiseLogic(GroupViewHolder gViewHolder) {
		// The headline is chosen by the praise popup's position, not by the holder passed in.
		HeadLineListingBean headLineListingBean = lists.get(praiseCommentPopupwindow.getPosition());
		LinkedHashMap<String, String> linkedHashMap = headLineListingBean.getHeadLinePraises();
		// The praise map is changed locally before the request: the current user is added if
		// absent and removed if present. The server receives the whole updated map.
		if (linkedHashMap.size() == 0) {// 当前还没有点赞的用户时
			linkedHashMap.put(CysaBexApp.getLoginUserId(), CysaBexApp.getBaseInfo().getUsrNote());
			setPraise(headLineListingBean.getHeadLineID(), linkedHashMap, gViewHolder);
		} else {// 有点赞的用户
			if (linkedHashMap.containsKey(CysaBexApp.getLoginUserId())) {// 已点赞的用户
				linkedHashMap.remove(CysaBexApp.getLoginUserId());
				setPraise(headLineListingBean.getHeadLineID(), linkedHashMap, gViewHolder);
			} else {// 没有点赞的用户
				linkedHashMap.put(CysaBexApp.getLoginUserId(), CysaBexApp.getBaseInfo().getUsrNote());
				setPraise(headLineListingBean.getHeadLineID(), linkedHashMap, gViewHolder);
			}
		}
	}

	private void setPraise(String headLineID, LinkedHashMap<String, String> linkedHashMap, GroupViewHolder gViewHolder) {
		// The map and holder are kept here for the asynchronous praiseSuccess; a second tap before
		// the answer overwrites them.
		this.mylinkedHashMap = linkedHashMap;
		this.myGViewHolder = gViewHolder;
		obtainHeadLineListingBO.praiseAndClearPraise(headLineID, linkedHashMap);
	}

	protected void praiseSuccess() {
		// The map as changed locally decides the toast and the isPraises flag: if it now holds the
		// user, the headline counts as praised.
		if (resultData == 200) {
			if (mylinkedHashMap != null && mylinkedHashMap.containsKey(CysaBexApp.getLoginUserId())) {
				CommonUtils.showToast(context, context.getResources().getString(R.string.praise_success));
				lists.get(praiseCommentPopupwindow.getPosition()).setPraises(true);
			} else {
				CommonUtils.showToast(context, context.getResources().getString(R.string.cancel_praise));
				lists.get(praiseCommentPopupwindow.getPosition()).setPraises(false);
			}
			// The names are redrawn on the holder saved by setPraise, then notifyDataSetChanged
			// rebinds every row.
			showPraiseName(myGViewHolder, mylinkedHashMap.size(), mylinkedHashMap, context);
			notifyDataSetChanged();
		} else {
			CommonUtils.showToast(context, context.getResources().getString(R.string.praise_fail));
		}

	}

	/**
	 * The text reads the names plus a suffix. More than 5 praises also insert the count, e.g. 7
	 * names gives names + "7" + the person_feel_praise text. 1 to 5 praises use the feel_praise
	 * text. 0 praises hide the line.
	 */
	private void showPraiseName(GroupViewHolder gViewHolder, int number, LinkedHashMap<String, String> linkedHashMap, Context context) {
		String praiseNames = getPraiseNames(linkedHashMap);
		String praiseName;
		if (number > 5) {
			praiseName = praiseNames + number + context.getResources().getString(R.string.person_feel_praise);
			gViewHolder.praiseName.setVisibility(View.VISIBLE);
			// StringUtils.matchingUserName builds the text set on the view from the names and the
			// map.
			gViewHolder.praiseName.setText(StringUtils.matchingUserName(context, praiseNames, gViewHolder.praiseName, praiseName, linkedHashMap));
		} else if (number <= 5 && number > 0) {
			praiseName = praiseNames + context.getResources().getString(R.string.feel_praise);
			gViewHolder.praiseName.setVisibility(View.VISIBLE);
			gViewHolder.praiseName.setText(StringUtils.matchingUserName(context, praiseNames, gViewHolder.praiseName, praiseName, linkedHashMap));
		} else {
			gViewHolder.praiseName.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins the names in the map's insertion order with "、" between them and none after the last,
	 * so Ann then Bo gives "Ann、Bo"; an empty map gives "".
	 */
	private String getPraiseNames(LinkedHashMap<String, String> linkedHashMap) {
		String praisename = "";

		for (Iterator<String> iterator = linkedHashMap.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			if (iterator.hasNext()) {
				praisename = praisename + linkedHashMap.get(key) + "、";
			} else {
				praisename = praisename + linkedHashMap.get(key);
			}
		}
		return praisename;
	}

	protected void delHeadLine() {
		// Code 100 returns myGroupPosition to the calling screen with result code 100 and closes
		// the detail page; any other code only shows the failure toast.
		if (resultData == 100) {
			CommonUtils.showToast(context, context.getResources().getString(R.string.delete_success));
			Intent data = new Intent();
			data.putExtra("myGroupPosition", myGroupPosition);
			((HeadLineDetailsActivity) context).setResult(100, data);
			((HeadLineDetailsActivity) context).finish();
		} else {
			CommonUtils.showToast(context, context.getResources().getString(R.string.delete_fail));
		}

	}

	/**
	 * Holds the views of a child row so recycled rows skip findViewById; getChildView only hides
	 * its relativeLayout.
	 */
	public class ChildViewHolder {

		public TextView replyName;
		public TextView targetName;
		public TextView replyContent;
		public RelativeLayout relativeLayout;
	}

	/**
	 * Holds every view of a group row plus the row's own reply adapter; each field is set once
	 * when the row is inflated.
	 */
	public class GroupViewHolder {

		public ImageView userHeadPortrait;
		public TextView headUserName;
		public TextView publishContent;
		public ImageView oneImage;
		public FrameLayout publishImageLayout;
		public WrapHeightGridView gridViewImages;
		public TextView publishTime;
		public TextView dynamic_details_del;
		public TextView praiseName;
		public LinearLayout praiseLinearLayout;
		public TextView publishAddress;
		public NoScrollListview lv_releace_item_replay;
		public DetailsReplyShowAdapter replyShowAdapter;
		public ThemeImageView releace_item_prais_image;
		public View praiseNameLine;
		public View praise_and_comment_line;
		public LinearLayout include_releace_share;
		public ImageView iv_dynamic_share_img;
		public TextView tv_dynamic_share_text;
	}

	@Override
	public void onRequestServiceSuccess(Object obj) {

	}

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// 7：点赞结果，12：删除结果
		if (requestTag == 7) {
			// Each result is posted to the Handler, not handled here, so the toasts and view
			// changes run on the Handler's thread.
			Message message = handler.obtainMessage();
			message.what = 7;
			message.obj = obj;
			message.sendToTarget();
		}

		if (requestTag == 12) {
			Message message1 = handler.obtainMessage();
			message1.what = 12;
			message1.obj = obj;
			message1.sendToTarget();
		}
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception and a non-null one show different toasts; neither changes lists or the
		// views.
		if (e == null) {
			CommonUtils.showToast(context, context.getResources().getString(R.string.data_by_null));
		} else {
			CommonUtils.showToast(context, context.getResources().getString(R.string.analysis_exception));
		}
	}

	/**
	 * Built with the no-argument constructor, this Handler uses the looper of the thread that
	 * creates the adapter. The message's obj must be an Integer, since both cases cast it before
	 * praiseSuccess or delHeadLine reads resultData.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				resultData = (Integer) msg.obj;
				praiseSuccess();
				break;
			case 12:
				resultData = (Integer) msg.obj;
				delHeadLine();
				break;
			}
		}
	};
}
