/*
 * Adapts a list of news items, each carrying the comments and replies linked to the user, into an
 * expandable list. Each group row shows the newest comment or reply in the group, the news title
 * and image, and a nested list of all comments and replies built by InformationReplyData.
 * getGroupView wires click handlers that open the news details, open a user profile, start a reply
 * popup, or run a delete through the nested adapter. setAdapter and addReply both rebuild the
 * nested rows from the shared lists field and then call notifyDataSetChanged. Child rows carry no
 * data.
 */
package com.cysabex.information.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.utils.UserHeadImageService;
import com.cysabex.common.utils.ViewUtils;
import com.cysabex.headline.activity.DynamicActivity;
import com.cysabex.headline.bean.CommentShowBean;
import com.cysabex.headline.view.NoScrollListview;
import com.cysabex.information.activity.InformationCommentReplySuccessListener;
import com.cysabex.information.activity.InformationDetailsActivity;
import com.cysabex.information.activity.InformationReplyCommentPopupwindow;
import com.cysabex.information.activity.InformationReplyData;
import com.cysabex.information.bean.InformationReplyBean;
import com.cysabex.information.bean.UserCorrelationCommentListBean;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

import java.util.LinkedHashMap;
import java.util.List;

public class InformationCorrelationCommentExpandAdapter extends BaseExpandableListAdapter{
	private Context context;
	private List<UserCorrelationCommentListBean> lists;
	 /**
	  * Written by the header click handler in getGroupView and read later by that handler's
	  * callback; one field serves every group, so the last header clicked decides its value.
	  */
	 private int childIndex;//子条目位置
	 /**
	  * Loads each group's news image, caching files under the save path of the information bucket.
	  */
	 private BitmapUtils bitmapUtils;

	/**
	 * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setLists(List<UserCorrelationCommentListBean> lists) {
		this.lists = lists;
	}

	public InformationCorrelationCommentExpandAdapter(Context myContext,
			List<UserCorrelationCommentListBean> lists) {
		this.context = myContext;
		this.lists = lists;
		bitmapUtils=new BitmapUtils(context,FileManager.getFileSavePath(FileOssManager.OSSBucketType.InformationBucket));
	}

	/**
	 * Children are the comments of the group at groupPosition, in list order.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return lists.get(groupPosition).getCommentList().get(childPosition);
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Inflates or recycles a user_discuss_reply row and hides its reply layout in both branches;
	 * no comment data is bound, so every child row looks the same.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View mconvertView, ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (mconvertView == null) {
			viewHolder = new ChildViewHolder();
			mconvertView = LayoutInflater.from(context).inflate(
					R.layout.user_discuss_reply, null);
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
			viewHolder = (ChildViewHolder) mconvertView.getTag();
			viewHolder.relativeLayout.setVisibility(View.GONE);
		}
		return mconvertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return lists.get(groupPosition).getCommentList().size();
	}

	@Override
	public UserCorrelationCommentListBean getGroup(int groupPosition) {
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
	 * Binds one news item. Every listener is set again on each call, so a recycled view acts on
	 * the group it now shows and not on the one it was built for.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GroupViewHolder gViewHolder;
		if (convertView == null) {
			gViewHolder = new GroupViewHolder();
			convertView = View.inflate(context,
					R.layout.item_release_correlation_comment, null);
			gViewHolder.iv_avater = (ImageView) convertView.findViewById(R.id.iv_avater);
			gViewHolder.reple_content_relativelayout = (RelativeLayout) convertView.findViewById(R.id.reple_content_relativelayout);
			gViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			gViewHolder.comment_tv_releace_time = (TextView) convertView.findViewById(R.id.comment_tv_releace_time);
			gViewHolder.tv_release_content = (TextView) convertView.findViewById(R.id.tv_release_content);
			gViewHolder.content_linearlayout = (LinearLayout) convertView.findViewById(R.id.content_linearlayout);
			gViewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			gViewHolder.dynamic_details_share_text = (TextView) convertView.findViewById(R.id.dynamic_details_share_text);
			gViewHolder.lv_releace_item_replay = (NoScrollListview) convertView.findViewById(R.id.lv_releace_item_replay);
			// The nested adapter lives in the holder and is created only when a view is inflated;
			// setAdapter resets its group position on every bind, so recycled holders still point
			// at the right group.
			gViewHolder.informationCorrelationCommentReplyShowAdapter = new InformationCorrelationCommentReplyShowAdapter(context, groupPosition);
			
			convertView.setTag(gViewHolder);
		} else {
			gViewHolder = (GroupViewHolder) convertView.getTag();
		}
	
		final UserCorrelationCommentListBean informationListingBean = getGroup(groupPosition);
		
		// The header shows the newest entry. Gposition is the last comment, Cposition the last
		// reply to it; with 2 comments whose last has 3 replies, Gposition is 1 and Cposition is
		// 2. The group needs at least one comment here, since index -1 cannot be read.
		final int Gposition = informationListingBean.getCommentList().size()-1;
		final int Cposition = informationListingBean.getCommentList().get(Gposition).getReplyCommentList().size()-1;
		// Cposition is -1 when the last comment has no replies, and the branch then falls back to
		// the comment itself.
		if (informationListingBean.getCommentList().get(Gposition).getReplyCommentList() != null && Cposition >= 0) {
			String userReplyID = informationListingBean.getCommentList().get(Gposition).getReplyCommentList().get(Cposition).getUserVo().getUserId();
			Bitmap userPortrait = UserHeadImageService.getInstance().getUserHeadImage(context, userReplyID, gViewHolder.iv_avater);
			gViewHolder.iv_avater.setImageBitmap(userPortrait);
			gViewHolder.tv_name.setText(informationListingBean.getCommentList().get(Gposition).getReplyCommentList().get(Cposition).getUserVo().getUserName());
			gViewHolder.comment_tv_releace_time.setText(TimeUtils.formateDate(context,informationListingBean.getCommentList().get(Gposition).getReplyCommentList().get(Cposition).getReplyTime()));
			gViewHolder.tv_release_content.setText(informationListingBean.getCommentList().get(Gposition).getReplyCommentList().get(Cposition).getContent());
			// Gets Cposition+1, the reply count, 3 in the example above, while the comment branch
			// passes Gposition.
			gViewHolder.informationCorrelationCommentReplyShowAdapter.setLastIndex(Cposition+1);
		} else {
			String userCommentID = informationListingBean.getCommentList().get(Gposition).getUserVO().getUserId();
			Bitmap userPortrait = UserHeadImageService.getInstance().getUserHeadImage(context, userCommentID, gViewHolder.iv_avater);
			gViewHolder.iv_avater.setImageBitmap(userPortrait);
			gViewHolder.tv_name.setText(informationListingBean.getCommentList().get(Gposition).getUserVO().getUserName());
			gViewHolder.comment_tv_releace_time.setText(TimeUtils.formateDate(context,informationListingBean.getCommentList().get(Gposition).getCommentTime()));
			gViewHolder.tv_release_content.setText(informationListingBean.getCommentList().get(Gposition).getContent());
			gViewHolder.informationCorrelationCommentReplyShowAdapter.setLastIndex(Gposition);
		}
		
        gViewHolder.dynamic_details_share_text.setText(informationListingBean.getTitle());
        // Hidden before the null check, so a recycled row never keeps the image from an earlier
        // group.
        gViewHolder.iv_image.setVisibility(View.GONE);
        if (informationListingBean.getImagePath() != null) {
			gViewHolder.iv_image.setVisibility(View.VISIBLE);
			bitmapUtils.display(gViewHolder.iv_image,informationListingBean.getImagePath());
		} 
        if (informationListingBean.getCommentList() != null && informationListingBean.getCommentList().size() > 0) {
        	gViewHolder.lv_releace_item_replay.setVisibility(View.VISIBLE);
            // Rebuilds the nested rows from this group's comments on each bind and attaches the
            // delete callback.
            setAdapter(gViewHolder.lv_releace_item_replay, InformationReplyData.getInformationReplyData(informationListingBean.getCommentList()), gViewHolder.informationCorrelationCommentReplyShowAdapter, groupPosition);
		} else {
			gViewHolder.lv_releace_item_replay.setVisibility(View.GONE);
		}
        
		final GroupViewHolder holder = gViewHolder;
		// Row clicks inside the nested list open the reply popup. The map from the nested adapter
		// turns the clicked row position into a comment index, which addReply uses to find the
		// comment the reply goes under.
		gViewHolder.informationCorrelationCommentReplyShowAdapter.setOnItemClickListener(new InformationCorrelationCommentReplyShowAdapter.SetOnItemClickListener() {
			
			@Override
			public void onItemReplyCommentClick (final int groupPosition,final int position,final CommentShowBean myCommentShowBean, View myView, final LinkedHashMap<Integer, Integer> map) {
				addReply(holder.lv_releace_item_replay, holder.informationCorrelationCommentReplyShowAdapter,informationListingBean, groupPosition, position, myCommentShowBean,myView,map);
			}
		});
		
		gViewHolder.reple_content_relativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Counts the replies of the first comment, or 0 if it has none, and passes that as
				// the row position to the nested adapter. With 2 replies the position is 2.
				int replyAndCommentPosition = 0;
				if (informationListingBean.getCommentList().get(0).getReplyCommentList().size() > 0) {
					replyAndCommentPosition = informationListingBean.getCommentList().get(0).getReplyCommentList().size();
				}				
				childIndex = replyAndCommentPosition;		
				holder.informationCorrelationCommentReplyShowAdapter.setReplyAndCommentPosition(new InformationCorrelationCommentReplyShowAdapter.CorrelationCommentCallBack() {
					
					@Override
					public void onCorrelationCommentCallBack(CommentShowBean myCommentShowBean) {
						//根据replyUserName判断是当前用户还是其他用户
						if (myCommentShowBean.getReplyUserName().equals(CysaBexApp.getBaseInfo().getUsrNote())) {
							LinkedHashMap<Integer, Integer> delCommentMap = new LinkedHashMap<Integer, Integer>();
							LinkedHashMap<Integer, Integer> delReplyMap = new LinkedHashMap<Integer, Integer>();
							// A null target name marks a top-level comment, so only the comment
							// map gets an entry. A reply maps its row to reply index row-1, e.g.
							// row 2 to reply 1, under comment 0.
							if (myCommentShowBean.getReplyTargerUserName() == null) {
								delCommentMap.put(childIndex, childIndex);//被删除对评论的位置对应到数据源中对评论前缀位置
							} else {
								delCommentMap.put(0, 0);//被删除对评论的位置，默认设置成0
								delReplyMap.put(childIndex, childIndex-1);//被删除对回复的位置对应到数据源中对回复前缀位置
							}
							holder.informationCorrelationCommentReplyShowAdapter.delCommentOrRepley(context, myCommentShowBean, childIndex, groupPosition,delCommentMap,delReplyMap); 
						} else {							
							// Replying to someone else always targets comment 0, shown by map 0 to
							// 0 at position 0, with the popup anchored to the header layout.
							LinkedHashMap<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
							map.put(0, 0);
							addReply(holder.lv_releace_item_replay, holder.informationCorrelationCommentReplyShowAdapter,informationListingBean, groupPosition, 0, myCommentShowBean,holder.reple_content_relativelayout,map);
						}
					}
				}, replyAndCommentPosition);
			}
		});
		
		gViewHolder.content_linearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both keys go into the bundle, but the details screen opens only when both values
				// are non-null; otherwise the click does nothing.
				Bundle bundle=new Bundle();
				
				String newsPath = informationListingBean.getNewsPath();
				String newsItemId = informationListingBean.getNewsItemId();	
				bundle.putString("newsPath", newsPath);
				bundle.putString("newsItemId", newsItemId);
				if (newsPath != null && newsItemId != null) {
					ActivityUtils.startActivity(context, InformationDetailsActivity.class, bundle);
				}
			}
		});
		
		gViewHolder.iv_avater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String userId = "";
				// Repeats the header's choice, so the avatar opens the profile of the person whose
				// picture is shown.
				if (informationListingBean.getCommentList().get(Gposition).getReplyCommentList() != null && Cposition >= 0) {
					userId = informationListingBean.getCommentList().get(Gposition).getReplyCommentList().get(Cposition).getUserVo().getUserId();
				} else {
					userId = informationListingBean.getCommentList().get(Gposition).getUserVO().getUserId();
				}
				ChatDialogueUtil.intoUserDetails(context, userId);		
			}
		});
		
		gViewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String userId = "";
				String username = "";
				// Chooses the user the same way as the avatar, but passes both id and name to
				// DynamicActivity.
				if (informationListingBean.getCommentList().get(Gposition).getReplyCommentList() != null && Cposition >= 0) {
					userId = informationListingBean.getCommentList().get(Gposition).getReplyCommentList().get(Cposition).getUserVo().getUserId();
					username = informationListingBean.getCommentList().get(Gposition).getReplyCommentList().get(Cposition).getUserVo().getUserName();
				} else {
					userId = informationListingBean.getCommentList().get(Gposition).getUserVO().getUserId();
					username = informationListingBean.getCommentList().get(Gposition).getUserVO().getUserName();
				}
				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				bundle.putString("userName", username);
				ActivityUtils.startActivity(context, DynamicActivity.class, bundle);
			}
		});		
		
		return convertView;
	}

	/**
	 * Caches the views of one group row and the nested adapter that belongs to it.
	 */
	public class GroupViewHolder {		//group item view	
		public ImageView iv_avater;
	    public RelativeLayout reple_content_relativelayout;
	    public TextView tv_name;
	    public TextView comment_tv_releace_time;
	    public TextView tv_release_content;
	    public LinearLayout content_linearlayout;
	    public ImageView iv_image;
	    public TextView dynamic_details_share_text;
	    public NoScrollListview lv_releace_item_replay;

	    public InformationCorrelationCommentReplyShowAdapter informationCorrelationCommentReplyShowAdapter;
	}

	/**
	 * Caches the views of one child row; relativeLayout is the only one the adapter changes.
	 */
	public class ChildViewHolder {  //children item view

		public TextView replyName;

		public TextView targetName;

		public TextView replyContent;

		public RelativeLayout relativeLayout;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Refills the nested adapter, attaches it, registers the delete callback, and then sizes the
	 * list view to its rows. The list view cannot scroll inside the outer list, so it needs a
	 * fixed height. The height is set after the adapter is attached so that it measures the new
	 * rows.
	 */
	private void setAdapter(
			NoScrollListview noScrollListview,
			List<CommentShowBean> informationReplyData, 
			final InformationCorrelationCommentReplyShowAdapter informationCorrelationCommentReplyShowAdapter,final int groupPosition) {
		informationCorrelationCommentReplyShowAdapter.setGroupPosition(groupPosition);
	    informationCorrelationCommentReplyShowAdapter.clearItems();
	    informationCorrelationCommentReplyShowAdapter.addItems(informationReplyData);
		noScrollListview.setAdapter(informationCorrelationCommentReplyShowAdapter);	 	
		informationCorrelationCommentReplyShowAdapter.setCommentReplyPosition(new InformationCorrelationCommentReplyShowAdapter.DelCommentReplyPosition() {			
			@Override
			public void setCommentReplyPosition(int flag, int myPosition,
					LinkedHashMap<Integer, Integer> commentMap,
					LinkedHashMap<Integer, Integer> replyMap, int location, int number, int groupPostion) {
				
				// A flag of 1 removes the whole news group. Any other flag removes one reply from
				// the comment that commentMap maps location to.
				if (flag != 1) {
					// Counts the logged-in user's replies under that comment. If this is the only
					// one, the whole group is removed, since the group lists items the user has
					// commented on.
					int currentUserReplycount = 0;
					int replySize = lists.get(groupPostion).getCommentList().get(commentMap.get(location).intValue()).getReplyCommentList().size();
					for (int i = 0; i < replySize; i++) {
						String username = lists.get(groupPostion).getCommentList().get(commentMap.get(location).intValue()).getReplyCommentList().get(i).getUserVo().getUserName();
						if (username.equals(CysaBexApp.getBaseInfo().getUsrNote())) {
							currentUserReplycount++;
						}
					}
					if (currentUserReplycount == 1) {
						lists.remove(groupPostion);
					} else {
				    	// replyMap is keyed by row and number-1 picks the row. For example, number
				    	// 3 with replyMap {2 to 1} removes reply index 1.
				    	lists.get(groupPostion).getCommentList().get(commentMap.get(location).intValue()).getReplyCommentList().remove(replyMap.get(number-1).intValue());
					}			
				} else {
			    	lists.remove(groupPostion);
				}
			
			    // Redraws the outer list, which rebuilds the nested rows from the updated lists in
			    // the next getGroupView.
			    notifyDataSetChanged();		
			}
		});
	    ViewUtils.setListViewHeightBasedOnChildren(noScrollListview);
	}
	
	/**
	 * Shows the reply popup at the bottom of myView. The popup calls onSuccess with the saved text
	 * and the id of the new reply, and only then is the local data changed.
	 */
	protected void addReply(final NoScrollListview noScrollListview,
			final InformationCorrelationCommentReplyShowAdapter informationCorrelationCommentReplyShowAdapter,
			final UserCorrelationCommentListBean informationListingBean,
			final int groupPosition,final int position,
			final CommentShowBean myCommentShowBean,View myView, final LinkedHashMap<Integer, Integer> map) {
		InformationReplyCommentPopupwindow replyCommentPopupwindow = new InformationReplyCommentPopupwindow(context, myCommentShowBean,4);
		replyCommentPopupwindow.showAtLocation(myView, Gravity.BOTTOM, 0, 0);
		replyCommentPopupwindow.setHeadLineCommentReplySuccessListener(new InformationCommentReplySuccessListener() {

			@Override
			public void onSuccess(String content,int commentIdOrReplyId) {
				// Builds the reply locally instead of reloading it. The author is the logged-in
				// user, the target is the author of the clicked row, and the time is the current
				// time as a string.
				InformationReplyBean informationReplyBean=new InformationReplyBean();
				informationReplyBean.setReplyId(String.valueOf(commentIdOrReplyId));
				UserInfoBean userVO=new UserInfoBean();
				userVO.setUserId(CysaBexApp.getLoginUserId());
				userVO.setUserName(CysaBexApp.getBaseInfo().getUsrNote());
				informationReplyBean.setUserVo(userVO);
				informationReplyBean.setContent(content);
				informationReplyBean.setTargetCommentId(myCommentShowBean.getCurrentCommentId());
				UserInfoBean targetUserVO =new UserInfoBean();
				targetUserVO.setUserId(myCommentShowBean.getReplyUserId());
				targetUserVO.setUserName(myCommentShowBean.getReplyUserName());
				informationReplyBean.setTargetUserVO(targetUserVO);
				informationReplyBean.setReplyTime(String.valueOf(TimeUtils.getCurrentTimeInLong()));
				// map turns the clicked row position into the comment index. For example, position
				// 0 with map {0 to 0} appends to comment 0 of this group.
				lists.get(groupPosition).getCommentList().get(map.get(position)).getReplyCommentList().add(informationReplyBean);
				// The rows are rebuilt from informationListingBean, the same object just changed
				// through lists, so the new reply shows at once before the outer redraw.
				setAdapter(noScrollListview, InformationReplyData.getInformationReplyData(informationListingBean.getCommentList()), informationCorrelationCommentReplyShowAdapter, groupPosition);
				notifyDataSetChanged();
			}
		});
	}
}
