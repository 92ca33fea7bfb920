/*
 * Adapts a list of headline items to an ExpandableListView. Each group row shows the headline
 * author and text, the first headline image and a header for the latest comment or reply. It also
 * holds a nested NoScrollListview of the group's comments and replies, built by HeadLineReplyData
 * and shown through a per-row CorrelationCommentReplyShowAdapter. Tapping an item opens a
 * ReplyCommentPopupwindow through addReply, whose success callback appends a
 * HeadLineCommentReplyBean to lists; the delete callback installed in setAdapter removes a reply
 * or the whole group. Both paths end in notifyDataSetChanged, so headers and nested lists are
 * rebound from lists.
 */
package com.cysabex.headline.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager.OSSBucketType;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.headline.activity.HeadLineCommentReplySuccessListener;
import com.cysabex.headline.activity.HeadLineDetailsActivity;
import com.cysabex.headline.activity.HeadLineReplyData;
import com.cysabex.headline.activity.ReplyCommentPopupwindow;
import com.cysabex.headline.adapter.CorrelationCommentReplyShowAdapter.CorrelationCommentCallBack;
import com.cysabex.headline.adapter.CorrelationCommentReplyShowAdapter.DelCommentReplyPosition;
import com.cysabex.headline.adapter.CorrelationCommentReplyShowAdapter.SetOnItemClickListener;
import com.cysabex.headline.bean.CommentShowBean;
import com.cysabex.headline.bean.HeadLineCommentBean;
import com.cysabex.headline.bean.HeadLineCommentReplyBean;
import com.cysabex.headline.bean.HeadLineCorrelationCommentBean;
import com.cysabex.headline.view.NoScrollListview;
import com.cysabex.standard.R;

import java.util.LinkedHashMap;
import java.util.List;

public class MyCommentCorrelationExpandableListAdapter extends
		BaseExpandableListAdapter {

	public final static String LOG_TAG = MyCommentCorrelationExpandableListAdapter.class
			.getName();
	/**
	 * Headline groups backing the outer list and, per group, the nested list; replies are appended
	 * and groups or replies removed in place, so whoever holds the same list object sees those
	 * changes.
	 */
	private List<HeadLineCorrelationCommentBean> lists;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Reply count of the first comment, stored when a group's reply area is clicked and read later
	 * inside the delete callback; one field serves every group, so the latest click decides its
	 * value.
	 */
	private int childIndex;
	/**
	 * Only stored and returned by the accessors below; nothing else in this adapter reads it.
	 */
	private boolean flag;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Leaves every field at its default; the two-argument constructor is the one that sets
	 * context, lists and the image loader.
	 */
	public MyCommentCorrelationExpandableListAdapter() {
	}

	public MyCommentCorrelationExpandableListAdapter(Context mcontext,
			List<HeadLineCorrelationCommentBean> lists) {
		this.context = mcontext;
		this.lists = lists;
		// Image loader whose disk cache sits under the headline bucket's save path; it loads only
		// each group's first headline image.
		this.bitmapUtils = new BitmapUtils(context,FileManager.getFileSavePath(OSSBucketType.HeadlineBucket));
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition) {
		// Children are the group's comments, the same list getChildrenCount sizes, so the two stay
		// in step.
		return lists.get(groupPosition).getHeadLineComments().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View mconvertView, ViewGroup parent) {
		// Every child row, new or recycled, comes back with its reply layout hidden, so what a
		// group visibly shows comes from its own nested list.
		if (mconvertView == null) {
			ChildViewHolder viewHolder = new ChildViewHolder();
			mconvertView = LayoutInflater.from(context).inflate(
					R.layout.user_discuss_replys, null);
			viewHolder.replyName = (TextView) mconvertView
					.findViewById(R.id.tv_discuss_reply_cname);
			viewHolder.targetName = (TextView) mconvertView
					.findViewById(R.id.tv_discuss_reply_rname);
			viewHolder.replyContent = (TextView) mconvertView
					.findViewById(R.id.tv_discuss_reply_content);
			viewHolder.relativeLayout = (RelativeLayout) mconvertView
					.findViewById(R.id.rl_reply_layout);
			mconvertView.setTag(viewHolder);
			viewHolder.relativeLayout.setVisibility(View.GONE);
		} else {
			ChildViewHolder viewHolder = (ChildViewHolder) mconvertView.getTag();
			viewHolder.relativeLayout.setVisibility(View.GONE);
		}

		return mconvertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return lists.get(groupPosition).getHeadLineComments().size();
	}

	@Override
	public HeadLineCorrelationCommentBean getGroup(int groupPosition) {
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

	public class GroupViewHolder {

		public ImageView iv_avater/* 用户头像 */, iv_image/* 标题图片 */;
		public TextView tv_name/* 用户姓名 */, comment_tv_releace_time/* 发布时间 */,
				tv_release_content/* 内容 */, dynamic_details_share_text;
		public NoScrollListview lv_releace_item_replay;
		public LinearLayout content_linearlayout;
		public RelativeLayout reple_content_relativelayout;
		/**
		 * Created once per inflated row; a recycled row keeps it and setAdapter points it at the
		 * group now being bound.
		 */
		public CorrelationCommentReplyShowAdapter correlationCommentReplyShowAdapter;
	}

	public class ChildViewHolder {
		public TextView replyName;
		public TextView targetName;
		public TextView replyContent;
		public RelativeLayout relativeLayout;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GroupViewHolder gViewHolder;
		if (convertView == null) {
			gViewHolder = new GroupViewHolder();
			convertView = View.inflate(context,
					R.layout.item_release_correlation_comment, null);
			gViewHolder.iv_avater = (ImageView) convertView
					.findViewById(R.id.iv_avater);
			gViewHolder.reple_content_relativelayout = (RelativeLayout) convertView
					.findViewById(R.id.reple_content_relativelayout);
			gViewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			gViewHolder.comment_tv_releace_time = (TextView) convertView
					.findViewById(R.id.comment_tv_releace_time);
			gViewHolder.tv_release_content = (TextView) convertView
					.findViewById(R.id.tv_release_content);
			gViewHolder.content_linearlayout = (LinearLayout) convertView
					.findViewById(R.id.content_linearlayout);
			gViewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			gViewHolder.dynamic_details_share_text = (TextView) convertView
					.findViewById(R.id.dynamic_details_share_text);
			gViewHolder.lv_releace_item_replay = (NoScrollListview) convertView
					.findViewById(R.id.lv_releace_item_replay);
			// The position passed here is that of the group bound when the row was inflated;
			// setAdapter sets it again on each bind because recycled rows serve other groups.
			gViewHolder.correlationCommentReplyShowAdapter = new CorrelationCommentReplyShowAdapter(
					context, groupPosition);
			convertView.setTag(gViewHolder);
		} else {
			gViewHolder = (GroupViewHolder) convertView.getTag();
		}
		final HeadLineCorrelationCommentBean headLineListingBean = getGroup(groupPosition);
		// set replay content
		final int Gposition = headLineListingBean.getHeadLineComments().size() - 1;
		// Gposition is the last comment's index and Cposition the last reply's index under it;
		// e.g. three comments with two replies on the last give Gposition 2 and Cposition 1, so
		// the header shows that second reply and setLastIndex gets 2.
		final int Cposition = headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean().size() - 1;
		// With no replies on the last comment Cposition is -1 and the header falls back to the
		// comment itself, passing Gposition to setLastIndex instead of a reply count.
		if (headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean() != null && Cposition >= 0) {
			String userReplyID = headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean().get(Cposition).getCurrentReplyCommentId();
			Bitmap userPortrait = UserHeadImageService.getInstance().getUserHeadImage(context, userReplyID,gViewHolder.iv_avater);
			gViewHolder.iv_avater.setImageBitmap(userPortrait);
			gViewHolder.tv_name.setText(headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean().get(Cposition).getReplyUserName());
			gViewHolder.comment_tv_releace_time.setText(TimeUtils.formateDate(context,headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean().get(Cposition).getReplyTime()));
			gViewHolder.tv_release_content
					.setText(headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean().get(Cposition).getReplyContent());
			gViewHolder.correlationCommentReplyShowAdapter.setLastIndex(Cposition + 1);
		} else {
			//set comment content
			String userCommentID = headLineListingBean.getHeadLineComments().get(Gposition).getCommentUserId();
			Bitmap userPortrait = UserHeadImageService.getInstance().getUserHeadImage(context, userCommentID,gViewHolder.iv_avater);
			gViewHolder.iv_avater.setImageBitmap(userPortrait);
			gViewHolder.tv_name.setText(headLineListingBean.getHeadLineComments().get(Gposition).getCurrentUserName());
			gViewHolder.comment_tv_releace_time.setText(TimeUtils.formateDate(context,headLineListingBean.getHeadLineComments().get(Gposition).getCommentTime()));
			gViewHolder.tv_release_content.setText(headLineListingBean.getHeadLineComments().get(Gposition).getCommentContent());
			gViewHolder.correlationCommentReplyShowAdapter.setLastIndex(Gposition);
		}

		// The theme color is inserted as a number into a font tag, so the headline author's name
		// and colon are styled apart from the headline content that follows.
		int headLineColor = context.getResources().getColor(
				R.color.headline_font_theme_color);

		gViewHolder.dynamic_details_share_text.setText(Html
				.fromHtml("<font color=\"" + headLineColor + "\">"
						+ headLineListingBean.getHeadlineUserName() + " : "
						+ "</font>" + headLineListingBean.getHeadlindContent()));
		setHeadLineImages(gViewHolder.iv_image, headLineListingBean);

		// The nested list is rebound on every bind from the list HeadLineReplyData builds out of
		// the group's comments; an empty comment list hides it instead.
		if (headLineListingBean.getHeadLineComments() != null
				&& headLineListingBean.getHeadLineComments().size() > 0) {
			gViewHolder.lv_releace_item_replay.setVisibility(View.VISIBLE);
			setAdapter(
					gViewHolder.lv_releace_item_replay,
					HeadLineReplyData.getHeadLineReplyData(headLineListingBean
							.getHeadLineComments()),
					gViewHolder.correlationCommentReplyShowAdapter,
					groupPosition);
		} else {
			gViewHolder.lv_releace_item_replay.setVisibility(View.GONE);
		}
		// Listeners below are reattached on each bind so they capture this group's bean and
		// position, not those of the group the recycled row showed before.
		final GroupViewHolder holder = gViewHolder;
		gViewHolder.correlationCommentReplyShowAdapter
				.setOnItemClickListener(new SetOnItemClickListener() {
					@Override
					public void onItemReplyCommentClick(int groupPosition,
							int position, CommentShowBean myCommentShowBean,
							View myView, LinkedHashMap<Integer, Integer> map) {
						// A reply tapped in the nested list opens the reply popup at the tapped
						// view, with the nested adapter's map telling addReply which comment
						// receives the new reply.
						addReply(holder.lv_releace_item_replay,
								holder.correlationCommentReplyShowAdapter,
								headLineListingBean, groupPosition, position,
								myCommentShowBean, myView, map);
					}
				});
		gViewHolder.content_linearlayout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						bundle.putString("headlineId",
								headLineListingBean.getHeadlindId());
						bundle.putInt("groupPosition", groupPosition);
						// Context must be an Activity for this cast; request code 50 identifies
						// the result, and groupPosition in the bundle tells the caller which group
						// was opened.
						ActivityUtils.startActivityForResult((Activity) context,
								HeadLineDetailsActivity.class, bundle, 50);
					}
				});
		gViewHolder.reple_content_relativelayout
				.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {

						int replyAndCommentPosition;
						// The position handed to the nested adapter is the first comment's reply
						// count, 0 when it has none; e.g. two replies give 2, and childIndex keeps
						// that value for the callback.
						if (headLineListingBean.getHeadLineComments().get(0).getmHeadLineCommentReplyBean().size() > 0) {
							replyAndCommentPosition = headLineListingBean
									.getHeadLineComments().get(0)
									.getmHeadLineCommentReplyBean().size();
						} else {

							replyAndCommentPosition = 0;
						}

						childIndex = replyAndCommentPosition;
						holder.correlationCommentReplyShowAdapter
								.setReplyAndCommentPosition(
										new CorrelationCommentCallBack() {
											@Override
											public void onCorrelationCommentCallBack(
													CommentShowBean myCommentShowBean) {
												// Items whose author name equals the logged-in
												// user's note are deleted; any other item is
												// answered with a reply addressed to comment 0.
												if (myCommentShowBean
														.getReplyUserName()
														.equals(CysaBexApp
																.getBaseInfo()
																.getUsrNote())) {

													LinkedHashMap<Integer, Integer> delCommentMap = new LinkedHashMap<Integer, Integer>();
													LinkedHashMap<Integer, Integer> delReplyMap = new LinkedHashMap<Integer, Integer>();
													// A null target name maps childIndex to itself in
													// the comment map; otherwise comment 0 is mapped and
													// the reply map holds childIndex to childIndex - 1,
													// e.g. 2 to 1.
													if (myCommentShowBean
															.getReplyTargerUserName() == null) {// 判断是评论还是回复
														delCommentMap.put(
																childIndex,
																childIndex);
													} else {
														delCommentMap.put(0, 0);
														delReplyMap
																.put(childIndex,
																		childIndex - 1);
													}
													holder.correlationCommentReplyShowAdapter
															.delCommentOrRepley(
																	context,
																	myCommentShowBean,
																	childIndex,
																	groupPosition,
																	delCommentMap,
																	delReplyMap);

												} else {
													// 目标回复人是我自己，所以只能回复给楼主，楼主已经标定为0，所以传0
													LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
													map.put(0, 0);
													addReply(
															holder.lv_releace_item_replay,
															holder.correlationCommentReplyShowAdapter,
															headLineListingBean,
															groupPosition, 0,
															myCommentShowBean,
															holder.reple_content_relativelayout,
															map);
												}

											}
										}, replyAndCommentPosition);
					}
				});
		// 点击头像查看用户详情
		gViewHolder.iv_avater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String userId = "";
				// Uses the same branch as the header, so the profile opened belongs to whoever the
				// header shows.
				if (headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean() != null && Cposition >= 0) {
					userId = headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean().get(Cposition).getCurrentReplyCommentId();
				} else {
					userId = headLineListingBean.getHeadLineComments().get(Gposition).getCommentUserId();
				}
				ChatDialogueUtil.intoUserDetails(context, userId);
			}
		});

		gViewHolder.tv_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String userId = "";
				String username = "";
				// Picks id and name by the same branch as the header and hands both to
				// DynamicActivity.
				if (headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean() != null && Cposition >= 0) {
					userId = headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean().get(Cposition).getCurrentReplyCommentId();
					username = headLineListingBean.getHeadLineComments().get(Gposition).getmHeadLineCommentReplyBean().get(Cposition).getReplyUserName();
				} else {
					userId = headLineListingBean.getHeadLineComments().get(Gposition).getCommentUserId();
					username = headLineListingBean.getHeadLineComments().get(Gposition).getCurrentUserName();
				}
				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				bundle.putString("userName", username);
				ActivityUtils.startActivity(context, DynamicActivity.class, bundle);
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setHeadLineImages(ImageView imageView,
			HeadLineCorrelationCommentBean headLineCorrelationCommentBean) {
		// A null bean leaves the image view untouched; otherwise only the first image path is
		// loaded, and the view is hidden when the bean has no images.
		if (headLineCorrelationCommentBean != null) {
			List<ImageBean> urlLists = headLineCorrelationCommentBean
					.getHeadLineImages();
			if (urlLists != null && urlLists.size() > 0) {
				imageView.setVisibility(View.VISIBLE);
				bitmapUtils.display(imageView, urlLists.get(0)
						.getImagePath());
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * set all replys
	 * 
	 * */
	private void setAdapter(NoScrollListview listView,
			List<CommentShowBean> list,
			CorrelationCommentReplyShowAdapter myCommentReplyShowAdapter,
			int groupPosition) {
		// Group position is set before the items are swapped, since the nested adapter may belong
		// to a recycled row first built for another group.
		myCommentReplyShowAdapter.setGroupPosition(groupPosition);
		myCommentReplyShowAdapter.clearItems();
		myCommentReplyShowAdapter.addItems(list);
		listView.setAdapter(myCommentReplyShowAdapter);
		// This delete callback is installed again on every call and edits lists directly, so the
		// group index it receives must still point at the same entry in lists.
		myCommentReplyShowAdapter
				.setCommentReplyPosition(new DelCommentReplyPosition() {
					@Override
					public void setCommentReplyPosition(int flag,
							int myPosition,
							LinkedHashMap<Integer, Integer> commentMap,
							LinkedHashMap<Integer, Integer> replyMap,
							int location, int number, int groupPosition) {
						// flag 1 drops the whole group. Otherwise the code counts the current
						// user's replies on the comment at commentMap.get(location). If exactly
						// one is found, the group is dropped; if not, only the reply at
						// index number - 2 under that comment is removed.
						if (flag != 1) {
							int currentUserReplycount = 0;
							int replySize = lists.get(groupPosition)
									.getHeadLineComments()
									.get(commentMap.get(location))
									.getmHeadLineCommentReplyBean().size();
							for (int i = 0; i < replySize; i++) {
								String username = lists
										.get(groupPosition).getHeadLineComments()
										.get(commentMap.get(location))
										.getmHeadLineCommentReplyBean().get(i)
										.getReplyUserName();
								if (username.equals(CysaBexApp.getBaseInfo().getUsrNote())) {
									currentUserReplycount++;
								}
							}
							if (currentUserReplycount == 1) {
								// Removing a group shifts every later group down by one index.
								lists.remove(groupPosition);
							} else {

								lists.get(groupPosition)
										.getHeadLineComments()
										.get(commentMap.get(location))
										.getmHeadLineCommentReplyBean()
										.remove(number - 2); // the reply's index under its comment (its row is number - 1 rows below it)
							}

						} else {
							lists.remove(groupPosition);

						}
						// Rebinds all groups so headers and nested lists reflect the removal.
						notifyDataSetChanged();
					}
				});
		// Runs after the adapter is attached and filled, so the nested list is measured with the
		// rows just added.
		ViewUtils.setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * Replaces the backing list without notifying; the caller has to call notifyDataSetChanged
	 * before the view shows the new data.
	 */
	public void setLists(List<HeadLineCorrelationCommentBean> lists) {
		this.lists = lists;

	}

	protected void addReply(final NoScrollListview listView,
			final CorrelationCommentReplyShowAdapter myCommentReplyShowAdapter,
			final HeadLineCorrelationCommentBean headLineListingBean,
			final int groupPosition, final int position,
			final CommentShowBean myCommentShowBean, View myView,
			final LinkedHashMap<Integer, Integer> map) {
		// 弹出回复框，回复成功后加入列表
		ReplyCommentPopupwindow replyCommentPopupwindow = new ReplyCommentPopupwindow(
				context, myCommentShowBean, 4);
		// The popup is placed at the bottom of the window that holds myView.
		replyCommentPopupwindow.showAtLocation(myView,
				Gravity.BOTTOM, 0, 0);
		replyCommentPopupwindow
				.setHeadLineCommentReplySuccessListener(new HeadLineCommentReplySuccessListener() {
					@Override
					public void onSuccess(String content, int commentIdOrReplyId) {
						// Builds the new reply locally from the logged-in user and the clicked
						// item, so it shows at once; commentIdOrReplyId becomes its reply id.
						HeadLineCommentReplyBean headLineCommentReplyBean = new HeadLineCommentReplyBean();
						headLineCommentReplyBean
								.setReplyId(String.valueOf(commentIdOrReplyId));
						headLineCommentReplyBean.setCurrentReplyCommentId(CysaBexApp.getLoginUserId());
						headLineCommentReplyBean.setReplyUserName(CysaBexApp.getBaseInfo().getUsrNote());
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

						// Reply time is the current time in long form stored as a string, the form
						// later handed to TimeUtils.formateDate when the header shows a reply.
						headLineCommentReplyBean
								.setReplyTime(String.valueOf(TimeUtils
										.getCurrentTimeInLong()));

						// The target comment index is map.get(position); e.g. the header path
						// passes map {0:0} with position 0, so the reply goes to comment 0, while
						// a key missing from the map unboxes null and throws.
						lists.get(groupPosition).getHeadLineComments()
								.get(map.get(position))
								.getmHeadLineCommentReplyBean()
								.add(headLineCommentReplyBean);

						// The nested list is rebuilt from the updated comments, then
						// notifyDataSetChanged rebinds the group, so the header shows the new
						// reply when it was added to the last comment.
						setAdapter(
								listView,
								HeadLineReplyData
										.getHeadLineReplyData(headLineListingBean
												.getHeadLineComments()),
								myCommentReplyShowAdapter, groupPosition);
						notifyDataSetChanged();
					}
				});
	}

}
