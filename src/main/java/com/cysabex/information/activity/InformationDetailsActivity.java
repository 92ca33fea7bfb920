/*
 * Shows a news item's web page and its comment list as two pages of a ViewPager, with buttons to
 * collect, share and post comments. initData creates the service objects with this activity as
 * listener, loads the URL from the "newsPath" extra and asks for the item detail and the first
 * page of comments. Each service result arrives in onRequestServiceSuccess under a request tag,
 * which is posted as a Message with the same number to handler; handleMessage then runs the
 * matching UI update on the handler's thread. InformationCommentListBeanList, PAGE and resultCode
 * are shared between the request callbacks and those updates. setListener and initData use the
 * views that initView looks up, so initView has to run before them.
 */
package com.cysabex.information.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.component.LoadingDialog;
import com.cysabex.common.extend.UserNameTagHandler;
import com.cysabex.common.others.updateshare.SharePupupWindow;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.ResourceUtils;
import com.cysabex.common.utils.TimeUtils;
import com.cysabex.common.view.CommonMyExpandableListView;
import com.cysabex.common.view.CustomNullView;
import com.cysabex.common.view.ThemeImageView;
import com.cysabex.headline.bo.HeadLineListBO;
import com.cysabex.information.adapter.DetailsPageViewAdapter;
import com.cysabex.information.adapter.InformationCommentExpandAdapter;
import com.cysabex.information.adapter.PageTitle;
import com.cysabex.information.bean.InformationCommentBean;
import com.cysabex.information.bean.InformationInfoBean;
import com.cysabex.information.bean.InformationReplyBean;
import com.cysabex.information.bo.InformationBO;
import com.cysabex.information.bo.InformationCollectionBO;
import com.cysabex.information.bo.InformationCommentBO;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for every service object it creates and for the comment list's refresh,
 * load-more and content clicks.
 */
public class InformationDetailsActivity extends BaseTitleActivity implements View.OnClickListener,
		BaseService.ServiceListener, CommonMyExpandableListView.IXListViewListener, UserNameTagHandler.ContentClickListener {
	private ThemeImageView collection_iv, share_iv, review_iv;
	private ImageView title_Reight_iv;
	private EditText details_edit;
	private WebView webview_content;
	/**
	 * Set only in success(), so it stays false until a collect request has returned "200", even
	 * for an item the detail reports as collected.
	 */
	private boolean isCollection = false;
	private ViewPager details_viewPager;
	private List<View> views;
	private DetailsPageViewAdapter detailsPageViewAdapter;
	private List<String> titles;
	private View details_webview, details_comment_view;
	private CommonMyExpandableListView comment_listView;
	private String title;
	private Bundle bundle;
	private CustomNullView information_details_null_view;
	/**
	 * Page URL from the launching intent; loaded into the WebView and reused as the share link.
	 */
	private String InformationPath;
	/**
	 * Holds the last string result of a collect (tag 1) or praise (tag 9) request; success and
	 * commentDianZan act only when it equals "200".
	 */
	private String resultCode = null;
	private InformationInfoBean infoBean = new InformationInfoBean();
	private ReplyCommentPopupWindow replyPopupWindow;
	private InformationCommentExpandAdapter informationCommentExpandAdapter;
	private TextView send_message_tv;
	/**
	 * Captured when the send button is tapped and reused by commentContent to fill in the comment
	 * the server returns.
	 */
	private String sendCommentContent = null;
	/**
	 * Chosen in the praise callback before the server answers, and shown by commentDianZan once
	 * the answer is "200".
	 */
	private String dianZanMessage;
	/**
	 * Stays null until initData creates it, which only happens when the news path is not empty.
	 */
	private List<InformationCommentBean> InformationCommentListBeanList = null;
	private InformationCommentInterface callBack;
	private InformationCollectionBO informationCollectionBO = null;
	private InformationCommentBO informationCommentBO = null;
	private HeadLineListBO headLineBO = null;
	/**
	 * One-based page number of the comment list; raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 5;
	private InformationBO informationBO;
	/**
	 * 1 when the item is collected, 0 when not; set from the detail and flipped by success().
	 */
	private int flag;
	private String InformationID;
	private InformationCommentBean informationCommentBean = null;
	/**
	 * Id returned by a share-to-headline request; values of zero or below count as failure.
	 */
	private int headLineID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.information_details);
	}

	/** 设置监听器 **/
	@Override
	protected void setListener() {
		// Review, send, collect and share taps all route to this activity's OnClickListener.
		review_iv.setOnClickListener(this);
		send_message_tv.setOnClickListener(this);
		collection_iv.setOnClickListener(this);
		share_iv.setOnClickListener(this);
		details_edit.addTextChangedListener(new TextWatcher() {
			// Captured in beforeTextChanged so afterTextChanged can check the length.
			private CharSequence tempCharSequence;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				tempCharSequence = s;
			}

			/** 限制输入的字数 400 **/
			@Override
			public void afterTextChanged(Editable s) {
				// Over 400 characters, the character just before the cursor is removed; that
				// deletion fires this watcher again, so the check reruns after each removal.
				if (tempCharSequence.length() > 400) {
					details_edit.getText().delete(details_edit.getSelectionStart() - 1, details_edit.getSelectionStart());
					showToast(getResources().getString(R.string.input_content_nimiety));
				}
			}
		});
		details_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each focus change swaps the send text and the review icon, whichever way focus
				// moved.
				if (send_message_tv.getVisibility() == View.VISIBLE) {
					send_message_tv.setVisibility(View.GONE);
					review_iv.setVisibility(View.VISIBLE);

				} else if (send_message_tv.getVisibility() == View.GONE) {
					send_message_tv.setVisibility(View.VISIBLE);
					review_iv.setVisibility(View.GONE);
				}
			}
		});
		webview_content.setWebViewClient(new WebViewClient() {

			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A loading dialog covers the page from the start of a load until onPageFinished.
				LoadingDialog.show(InformationDetailsActivity.this);
			};

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LoadingDialog.dismiss(InformationDetailsActivity.this);
			};
		});
		// 布局监听
		final FrameLayout contentView = (FrameLayout) findViewById(R.id.information_details_main);
		final View decorView = getWindow().getDecorView();
		// Runs on every layout pass; the gap between the root view's height and the bottom of the
		// visible frame is taken as the soft keyboard's height.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				// 屏幕高度
				int screenHeight = decorView.getRootView().getHeight();

				// For example, a root height of 1920 with the visible frame ending at 1100 gives
				// 820, which becomes the bottom margin; with the keyboard closed the gap is 0.
				int heightDifferent = screenHeight - rect.bottom;// 软键盘占用的高度

				// The cast requires the content frame's parent to be a RelativeLayout.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
				// Only a changed margin asks for a new layout: asking every time made each layout
				// pass schedule the next one, without end.
				if (lp.bottomMargin != heightDifferent) {
					lp.setMargins(0, 0, 0, heightDifferent);
					contentView.requestLayout();
				}
			}
		});
	}

	/** 初始化页面数据 **/
	@Override
	protected void initData() {
		// Each service object gets this activity as its listener, so its results come back through
		// onRequestServiceSuccess.
		informationBO = new InformationBO(this, this);
		informationCollectionBO = new InformationCollectionBO(this, this);
		informationCommentBO = new InformationCommentBO(this, this);
		headLineBO = new HeadLineListBO(this, this);
		informationCommentBean = new InformationCommentBean();
		// Page 0 is the WebView and page 1 the comment view; the review and send handlers switch
		// pages by these indices.
		views = new ArrayList<View>();
		views.add(webview_content);
		views.add(details_comment_view);
		titles = new ArrayList<String>();
		titles.add(getResources().getString(R.string.information_details));
		titles.add(getResources().getString(R.string.information_comment));
		setTitleContent(titles.get(0));
		// The intent must carry extras with a non-null "newsPath", or isEmpty below throws.
		bundle = getIntent().getExtras();
		bundle.getBoolean("team");
		InformationPath = bundle.getString("newsPath");
		// With an empty path nothing else is set up: no adapter, no requests, and callBack and the
		// comment list stay null.
		if (!InformationPath.isEmpty()) {
			webview_content.loadUrl(InformationPath);
			detailsPageViewAdapter = new DetailsPageViewAdapter(views, titles);
			details_viewPager.setAdapter(detailsPageViewAdapter);
			details_viewPager.setCurrentItem(0);
			// The adapter also follows page changes and reports each page's title back through
			// setPageTitle.
			details_viewPager.setOnPageChangeListener(detailsPageViewAdapter);
			detailsPageViewAdapter.setPageTitle(new PageTitle() {

				@Override
				public void setPageTitle(String pageTitle) {
					setTitleContent(pageTitle);
				}
			});
			// This id is sent with every later detail, comment, praise, collect and share request.
			InformationID = bundle.getString("newsItemId");
			informationBO.getInformationDetail(InformationID);
			informationCommentBO.obtainCommentData(PAGE, PAGESIZE, InformationID);
			// The tapped view's type picks the action: a LinearLayout opens the reply popup for
			// its comment, a RelativeLayout toggles the praise; both need the list position stored
			// as an Integer tag.
			callBack = new InformationCommentInterface() {
				@Override
				public void onClickDianZan(View view) {
					if (view instanceof LinearLayout) {
						int position = (Integer) view.getTag();
						showPopupWindow(position);
					}
					if (view instanceof RelativeLayout) {
						int position = (Integer) view.getTag();
						String commentId = InformationCommentListBeanList.get(position).getCommentId();
						// The praise request is sent and the local count changed at once; the
						// toast waits for the server's answer under tag 9.
						informationCommentBO.obtainCommentDianZan(commentId);
						if ("0".equals(InformationCommentListBeanList.get(position).getIsClickPraise())) {
							// For example, praise count "3" with isClickPraise "0" becomes "4" and
							// "1"; the count must parse as an int.
							InformationCommentListBeanList.get(position).setPraiseNum(String.valueOf(Integer.valueOf(InformationCommentListBeanList.get(position).getPraiseNum()) + 1));
							InformationCommentListBeanList.get(position).setIsClickPraise("1");
							dianZanMessage = getResources().getString(R.string.praise_success);
						} else {
							InformationCommentListBeanList.get(position).setPraiseNum(String.valueOf(Integer.valueOf(InformationCommentListBeanList.get(position).getPraiseNum()) - 1));
							InformationCommentListBeanList.get(position).setIsClickPraise("0");
							dianZanMessage = getResources().getString(R.string.cancel_praise);
						}
					}
				}
			};
			InformationCommentListBeanList = new ArrayList<InformationCommentBean>();
			// Tapping a reply under a comment opens the reply popup for that reply, flagged true,
			// with the comment's group position.
			comment_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					replyPopupWindow = new ReplyCommentPopupWindow(
							InformationDetailsActivity.this,
							true,
							groupPosition,
							InformationCommentListBeanList.get(groupPosition).getReplyCommentList().get(childPosition),
							informationCommentExpandAdapter);
					replyPopupWindow.showAtLocation((View) findViewById(R.id.information_details_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					return false;
				}
			});
		}
	}

	/** 显示评论弹窗 **/
	private void showPopupWindow(int position) {
		// Opens the reply popup for a top-level comment, anchored at the bottom centre of the main
		// layout.
		replyPopupWindow = new ReplyCommentPopupWindow(InformationDetailsActivity.this, InformationCommentListBeanList.get(position),
				informationCommentExpandAdapter);
		replyPopupWindow.showAtLocation((View) findViewById(R.id.information_details_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 加载页面布局 **/
	@Override
	protected void initView() {
		title_Reight_iv = (ImageView) findViewById(R.id.iv_head_title_right);
		title_Reight_iv.setVisibility(View.INVISIBLE);
		collection_iv = (ThemeImageView) findViewById(R.id.information_details_collection);
		collection_iv.setThemeImageSource(R.drawable.information_colect);
		share_iv = (ThemeImageView) findViewById(R.id.information_details_share);
		share_iv.setThemeImageSource(R.drawable.information_share);
		details_edit = (EditText) findViewById(R.id.information_details_edit);
		review_iv = (ThemeImageView) findViewById(R.id.information_details_review);
		review_iv.setThemeImageSource(R.drawable.information_dicuss);
		send_message_tv = (TextView) findViewById(R.id.send_message_tv);
		details_viewPager = (ViewPager) findViewById(R.id.information_details_viewPager);
		// Both pages are inflated without a parent; the ViewPager adapter attaches them.
		details_webview = this.getLayoutInflater().inflate(R.layout.details_webview, null);
		webview_content = (WebView) details_webview.findViewById(R.id.details_webview);
		details_comment_view = this.getLayoutInflater().inflate(R.layout.details_comment, null);
		information_details_null_view = (CustomNullView) details_comment_view.findViewById(R.id.information_details_null_view);
		information_details_null_view.setText(getResources().getString(R.string.quick_rob_sofa));
		comment_listView = (CommonMyExpandableListView) details_comment_view.findViewById(R.id.details_listview);
		// Pull to refresh is on from the start; load-more stays off until commentContentData sees
		// a full page.
		comment_listView.setPullRefreshEnable(true);
		comment_listView.setPullLoadEnable(false);
		comment_listView.setXListViewListener(this);
		comment_listView.setBackgroundDrawable(null);
		comment_listView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		comment_listView.setGroupIndicator(null);
	}

	@Override
	protected void viewClick(View view) {
		/** 收藏布局的点击事件 **/
		int viewId = view.getId();
		switch (viewId) {
		case R.id.information_details_collection:
			// Collect and uncollect send the same request; the icon changes at once, and success()
			// later flips flag and isCollection when the result is "200".
			if (!isCollection) {
				collection_iv.setThemeImageSource(R.drawable.checked_informationcolect);
				// 调用收藏的服务
				informationCollectionBO.sendInformationCollection(InformationID);
			}
			if (isCollection) {
				collection_iv.setThemeImageSource(R.drawable.information_colect);
				// 调用取消收藏的服务
				informationCollectionBO.sendInformationCollection(InformationID);
			}
			break;
		case R.id.information_details_share:
			CommonUtils.hideSoftinput(this);
			// Before the detail arrives infoBean is the empty bean created with the field, so the
			// title may be unset.
			title = infoBean.getNewsTitle();
			showShare(title);
			break;
		case R.id.information_details_review:
			// The review icon toggles between the web page and the comments.
			if (details_viewPager.getCurrentItem() == 0) {
				details_viewPager.setCurrentItem(1);
			} else {
				details_viewPager.setCurrentItem(0);
			}
			break;
		case R.id.send_message_tv:
			sendCommentContent = details_edit.getText().toString();
			// Only an exactly empty string is refused; whitespace-only text is sent.
			if (!sendCommentContent.isEmpty()) {
				informationCommentBO.sendCommentContent(sendCommentContent, InformationID);
				// The view jumps to the comment page so the new comment can be seen once the
				// server returns it under tag 3.
				if (details_viewPager.getCurrentItem() == 0) {
					details_viewPager.setCurrentItem(1);
				}
			} else {
				CommonUtils.showToast(this, this.getResources().getString(R.string.send_content_not_null));
			}
			break;
		}
	}

	/** 需要传输的图文数据 **/
	private void showShare(String title) {
		// Configures the share popup on the share icon with the page URL, and the news title as
		// both title and description.
		SharePupupWindow sharePupupWindow = new SharePupupWindow(this, share_iv, ResourceUtils.getDrawableResourceByName("custom_shar_icon"), getResources()
				.getString(R.string.cysabex_usercenter_headline));
		sharePupupWindow.setCustomIconClick(new SharePupupWindow.CustomIconClick() {

			@Override
			public void OnCustomClick(View v) {
				// The custom icon opens the dialog that reposts this item as a headline.
				showShareDialog();
			}
		});
		sharePupupWindow.setWebURL(InformationPath);
		sharePupupWindow.setWebTitle(title);
		sharePupupWindow.setDescription(title);
		sharePupupWindow.setResourceId(ResourceUtils.getDrawableResourceByName("share_out_icon"));
	}

	/** 分享资讯到头条 **/
	protected void showShareDialog() {
		final EditText inputServer = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.share_information_to_headline)).setIcon(R.drawable.ic_launcher).setView(inputServer)
				.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Blank or whitespace-only input is replaced by a default text; other input is
				// sent untrimmed.
				if ("".equals(inputServer.getText().toString().trim())) {
					sendHeadLineContent(getResources().getString(R.string.share_one_information), InformationID);
				} else {
					sendHeadLineContent(inputServer.getText().toString(), InformationID);
				}
			}
		});
		builder.show();
	}

	/** 调用分享资讯接口 **/
	protected void sendHeadLineContent(String inputServer, String InformationID) {
		// Sends the text with the item's id, title and path; the result returns under tag 10 as
		// headLineID.
		headLineBO.shareInformationToHeadLine(inputServer, InformationID, infoBean.getNewsTitle(), infoBean.getNewsPath(), InformationPath);
	}

	/** 评论列表数据 **/
	protected void commentContentData() {
		// Load-more is enabled only when the count is a multiple of 5, the page size, as the last
		// page looked full: 10 comments enable it, 7 disable it, and an empty list also enables
		// it.
		if (InformationCommentListBeanList != null && InformationCommentListBeanList.size() % 5 == 0) {
			comment_listView.setPullLoadEnable(true);
		} else {
			comment_listView.setPullLoadEnable(false);
		}
		isShowAndHideNullView();
		setAdapter();
	}

	private void setAdapter() {
		// The adapter is built once from the shared list; later calls only notify it, so the list
		// must be changed in place rather than replaced.
		if (informationCommentExpandAdapter == null) {
			informationCommentExpandAdapter = new InformationCommentExpandAdapter(this, InformationCommentListBeanList, callBack, comment_listView, this);
			comment_listView.setAdapter(informationCommentExpandAdapter);
		} else {
			informationCommentExpandAdapter.notifyDataSetChanged();
		}
		// Every comment group is expanded after each update so replies stay visible, and both pull
		// indicators are stopped.
		for (int i = 0; i < InformationCommentListBeanList.size(); i++) {
			comment_listView.expandGroup(i);
		}
		comment_listView.stopRefresh();
		comment_listView.stopLoadMore();
	}

	/**
	 * Replaces the list reference; the adapter, once built, received the earlier list.
	 */
	public void setInformationCommentListBeanList(List<InformationCommentBean> informationCommentListBeanList) {
		InformationCommentListBeanList = informationCommentListBeanList;
	}

	protected void commentDianZan() {
		// The count was already changed in the praise callback, so only the redraw and toast
		// depend on success.
		if ("200".equals(resultCode)) {
			setAdapter();
			CommonUtils.showToast(this, dianZanMessage);
		}
	}

	/** 评论 **/
	protected void commentContent() {
		// Fills the comment the server returned with local values (zero praise, the sent text, the
		// current time and the logged-in user, with no replies) and puts it first.
		informationCommentBean.setIsClickPraise("0");
		informationCommentBean.setPraiseNum("0");
		informationCommentBean.setContent(sendCommentContent);
		informationCommentBean.setCommentTime(String.valueOf(TimeUtils.getCurrentTimeInLong()));
		UserInfoBean userVo = new UserInfoBean();
		userVo.setUserId(CysaBexApp.getLoginUserId());
		userVo.setUserName(CysaBexApp.getBaseInfo().getUsrNote());
		informationCommentBean.setUserVO(userVo);
		informationCommentBean.setReplyCommentList(new ArrayList<InformationReplyBean>());
		// A new list is built and copied back so the shared list object stays the same: [A, B]
		// becomes [new, A, B].
		List<InformationCommentBean> InformationCommentList = new ArrayList<InformationCommentBean>();
		InformationCommentList.add(informationCommentBean);
		InformationCommentList.addAll(InformationCommentListBeanList);
		InformationCommentListBeanList.clear();
		InformationCommentListBeanList.addAll(InformationCommentList);
		isShowAndHideNullView();
		setAdapter();
		CommonUtils.showToast(this, getResources().getString(R.string.information_comment_success));
		// Clearing the field only after the update means a failed request leaves the text for
		// another try.
		details_edit.setText("");
	}

	/** 资讯详情 **/
	protected void setInformationDetail() {
		// Syncs the collect icon and flag with the server's state for this item.
		if (infoBean.isCollected()) {
			collection_iv.setThemeImageSource(R.drawable.checked_informationcolect);
			flag = 1;
		} else {
			collection_iv.setThemeImageSource(R.drawable.information_colect);
			flag = 0;
		}
		// The share icon is only ever shown here, never hidden.
		if (infoBean.isCanShare()) {
			share_iv.setVisibility(View.VISIBLE);
		}
	}

	protected void success() {
		// The new state is stored in flag and also sent back to the caller under the "flag" extra,
		// so the calling screen can update its own copy.
		if ("200".equals(resultCode)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// On success the flag flips, and the caller gets result code 200 with the new "flag" value
			// among the extras.
			if (flag == 0) {
				CommonUtils.showToast(this, getResources().getString(R.string.collection_success));
				collection_iv.setThemeImageSource(R.drawable.checked_informationcolect);
				isCollection = true;
				flag = 1;
				bundle.putInt("flag", flag);
				intent.putExtras(bundle);
				setResult(200, intent);
			} else if (flag == 1) {
				CommonUtils.showToast(this, getResources().getString(R.string.cancel_collection_success));
				collection_iv.setThemeImageSource(R.drawable.information_colect);
				isCollection = false;
				flag = 0;
				bundle.putInt("flag", flag);
				intent.putExtras(bundle);
				setResult(200, intent);
			}

		}
	}

	/** 判断分享是否成功 **/
	protected void resultHeadLineID() {
		// Zero or any negative id counts as a failed share.
		if (headLineID == 0 || headLineID <= 0) {
			CommonUtils.showToast(this, getResources().getString(R.string.share_fail));
		} else {
			CommonUtils.showToast(this, getResources().getString(R.string.share_success));
		}
	}

	/**
	 * Results arrive through the tagged overload instead; this one does nothing.
	 */
	@Override
	public void onRequestServiceSuccess(Object obj) {
	}

	@Override
	public void onRequestServiceFailed(Exception e) {
		// A null exception means no more data; a non-null one is a parse error and shows a toast.
		// On page 1 only the refresh indicator stops, while on a later page PAGE is lowered, so a
		// failed load of page 3 sets it back to 2 and the next load-more asks for 3 again.
		isShowAndHideNullView();
		if (e == null) {
			if (PAGE == 1) {
				PAGE = 1;
				comment_listView.stopRefresh();
			} else {
				CommonUtils.showToast(this, getResources().getString(R.string.data_already_all_upload));
				PAGE--;
				comment_listView.stopLoadMore();
			}
		} else {
			CommonUtils.showToast(this, getResources().getString(R.string.analysis_exception));
			if (PAGE == 1) {
				PAGE = 1;
				comment_listView.stopRefresh();
			} else {
				PAGE--;
				comment_listView.stopLoadMore();
			}
		}
	}

	/** 分发信息 **/
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				success();
				break;
			case 2:
				setInformationDetail();
				break;
			case 3:
				// 第一条评论内容
				informationCommentBean = (InformationCommentBean) msg.obj;
				commentContent();
				break;
			case 4:
				// 评论列表的返回值
				if (PAGE == 1) {
					InformationCommentListBeanList.clear();
				}
				InformationCommentListBeanList.addAll((List<InformationCommentBean>) msg.obj);
				commentContentData();
				break;
			case 9:
				// 点赞
				commentDianZan();
				break;
			case 10:
				// 分享到头条是否成功
				resultHeadLineID();
				break;
			}
		}
	};

	@Override
	public void onRequestServiceSuccess(int requestTag, Object obj) {
		// Tags: 1 collect, 2 detail, 3 posted comment, 4 comment page, 9 praise, 10 share to
		// headline. Shared fields such as infoBean and resultCode are assigned here before the
		// message is posted.
		if (requestTag == 1) {
			resultCode = (String) obj;
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = resultCode;
			message.sendToTarget();
		} else if (requestTag == 2) {
			infoBean = (InformationInfoBean) obj;
			Message message = handler.obtainMessage();
			message.what = 2;
			message.sendToTarget();
		} else if (requestTag == 3) {
			// 返回的评论
			Message message = handler.obtainMessage();
			message.what = 3;
			message.obj = obj;
			message.sendToTarget();
		} else if (requestTag == 4) {
			// 评论列表
			Message message = handler.obtainMessage();
			message.what = 4;
			message.obj = obj;
			message.sendToTarget();
		} else if (requestTag == 9) {
			// 点赞
			resultCode = (String) obj;
			Message message = handler.obtainMessage();
			message.what = 9;
			message.obj = resultCode;
			message.sendToTarget();
		} else if (requestTag == 10) {
			// The message carries resultCode, but the handler reads headLineID for tag 10.
			headLineID = (Integer) obj;
			Message message = handler.obtainMessage();
			message.what = 10;
			message.obj = resultCode;
			message.sendToTarget();
		}
	}

	/** 下拉刷新 **/
	boolean mRefreshing = false;

	@Override
	public void onRefresh() {
		if (!mRefreshing) {
			mRefreshing = true;
			// A refresh always restarts from page 1, and the handler then replaces the whole list.
			PAGE = 1;
			informationCommentBO.obtainCommentData(PAGE, PAGESIZE, InformationID);
			mRefreshing = false;
		}
	}

	/** 上拉增加 **/
	boolean mLoadingMore = false;

	@Override
	public void onLoadMore() {
		if (!mLoadingMore) {
			mLoadingMore = true;
			// PAGE is raised before the request; onRequestServiceFailed lowers it again if nothing
			// comes back.
			PAGE++;
			informationCommentBO.obtainCommentData(PAGE, PAGESIZE, InformationID);
			mLoadingMore = false;
		}
	}

	@Override
	public void onClickContent(int groupPosition, int childPosition, View v) {
		// Tapping a reply's content does the same as a child click: it opens the reply popup for
		// that reply.
		replyPopupWindow = new ReplyCommentPopupWindow(InformationDetailsActivity.this, true, groupPosition, InformationCommentListBeanList
				.get(groupPosition).getReplyCommentList().get(childPosition), informationCommentExpandAdapter);
		replyPopupWindow.showAtLocation((View) findViewById(R.id.information_details_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 显示和隐藏提示语 **/
	public void isShowAndHideNullView() {
		// With a null or empty list, the placeholder view replaces the comment list.
		if (InformationCommentListBeanList == null || InformationCommentListBeanList.size() <= 0) {
			comment_listView.setVisibility(View.GONE);
			information_details_null_view.setVisibility(View.VISIBLE);
		} else {
			comment_listView.setVisibility(View.VISIBLE);
			information_details_null_view.setVisibility(View.GONE);
		}
	}
}
