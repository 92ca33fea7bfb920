/*
 * Builds the request parameters for each headline operation, sends them through
 * RequestUtils.addRequestEntity, and handles the JSON reply in an anonymous JsonRequestListener
 * whose resultHandle runs once the response arrives. The four list-style calls (first page, more,
 * detail, one user's posts and their "more") walk the same tree: each entry of "data" becomes a
 * HeadLineListingBean holding its images, a praise map, comments with nested replies, and at most
 * one shared news item. Every outcome goes to the inherited serviceListener with an integer code,
 * so one listener can tell which call answered. The publish, share, praise and delete calls also
 * notify a per-call ServiceSuccessListener after serviceListener. Only the first-page call writes
 * its result to local storage, through listDao.
 */
package com.cysabex.headline.service;

import android.content.Context;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.base.BaseService;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.others.http.JsonRequestListener;
import com.cysabex.common.others.http.RequestUtils;
import com.cysabex.common.others.http.ResultItem;
import com.cysabex.common.utils.FileUtils;
import com.cysabex.headline.bean.HeadLineCommentBean;
import com.cysabex.headline.bean.HeadLineCommentReplyBean;
import com.cysabex.headline.bean.HeadLineListingBean;
import com.cysabex.headline.bean.HeadLineShareBean;
import com.cysabex.headline.dao.HeadLineListDao;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 信圆头条列表
 */
public class HeadLineListService extends BaseService{
	
	/**
	 * Storage handed to saveServiceDataListToLocal after a first-page load; it stays null when the
	 * two-argument constructor is used, and no other method here reads it.
	 */
	private HeadLineListDao listDao;
	
	/**
	 * Leaves listDao null, so this instance suits every call except a first-page load that is
	 * expected to cache its rows.
	 */
	public HeadLineListService(Context ctx, ServiceListener listner) {
		super(ctx, listner);
	}
	
	/**
	 * Chains to the two-argument constructor first so BaseService sets up context and
	 * serviceListener, and only then stores the DAO.
	 */
	public HeadLineListService(Context ctx, ServiceListener listner,HeadLineListDao listDao) {
		this(ctx, listner);
		this.listDao = listDao;
	}
	
	/**
	 * Loads one page of the headline feed for the logged-in user, reports it with code 2, then
	 * caches it through listDao; page and pageSize go to the server as decimal strings.
	 */
	public void obtainHeadLineListingData(int page , int pageSize){
		// LinkedHashMap keeps the parameters in insertion order, so requestType always comes first
		// in whatever RequestUtils builds from the map.
		Map<String,String> map = new LinkedHashMap<String,String>();
		map.put("requestType", "040108");
		map.put("userId", CysaBexApp.getLoginUserId());
		// String concatenation turns the int into its decimal text, for example page 3 becomes
		// "3".
		map.put("page", page+"");
		map.put("pageSize", pageSize+"");
		// The listener subclass receives successflag and the parsed reply; all parsing happens
		// inside its resultHandle, after this method has already returned.
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){
			
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if(successflag){
					try {
						List<HeadLineListingBean> lists = new ArrayList<HeadLineListingBean>();
						// If getItems returned null here, the enhanced for loop would throw a
						// NullPointerException inside the try, and the catch would report it as a
						// failure.
						List<ResultItem> items = resultItem.getItems("data");
						for(ResultItem myResultItem:items){
							HeadLineListingBean headLineListingBean = new HeadLineListingBean();
							// Numeric ids are read as int and stored as text, so an id of 42
							// becomes "42"; every bean field filled here is a String.
							headLineListingBean.setHeadLineID(String.valueOf(myResultItem.getIntValue("headlindId")));
							headLineListingBean.setHeadlinePublishUserId(String.valueOf(myResultItem.getIntValue("userId")));
							headLineListingBean.setHeadLinePublishUserName(myResultItem.getString("username"));
							headLineListingBean.setHeadLinePublishContent(myResultItem.getString("content"));
							// Image, praise and comment arrays are iterated directly, so each post
							// entry is expected to carry all three keys, even if an array is
							// empty.
							List<ResultItem> imageItems = myResultItem.getItems("headlineImage");
							List<ImageBean> imagePaths =  new ArrayList<ImageBean>();
							for(ResultItem imageResultItem:imageItems){
								ImageBean imageBean= new ImageBean();
								imageBean.setId(String.valueOf(imageResultItem.getIntValue("imageId")));
								imageBean.setImageHeight(imageResultItem.getString("imageHeight"));
								imageBean.setImageWidth(imageResultItem.getString("imageWidth"));
								// The test uses the size of the whole image array, not the current
								// image. For a post with three images, each path is built with the
								// 278, 278 arguments. For a post with exactly one image, the
								// single-argument FileUtils call is used.
								if(imageItems != null && imageItems.size() >1){
									imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageResultItem.getString("imagePath"),278,278));
								}else{
									imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageResultItem.getString("imagePath")));
								}
								imagePaths.add(imageBean);
							}
							headLineListingBean.setHeadLineImages(imagePaths);
							List<ResultItem> praiseItmes = myResultItem.getItems("headlinePraise");
							// Keys are the praising users' ids as text and values their names. A
							// repeated userId keeps its first position but takes the later name,
							// as LinkedHashMap.put does on an existing key.
							LinkedHashMap<String,String> linkedHashMap =  new LinkedHashMap<String,String>();
							for(ResultItem praiseItem:praiseItmes){
								linkedHashMap.put(String.valueOf(praiseItem.getIntValue("userId")), praiseItem.getString("username"));
							}
							// The praised flag is true only when the logged-in user's id string
							// equals one of the keys exactly; for example "7" matches key "7",
							// built from int 7, but not "07".
							if(linkedHashMap != null && linkedHashMap.containsKey(CysaBexApp.getLoginUserId())){
								headLineListingBean.setPraises(true);
							}else{
								headLineListingBean.setPraises(false);
							}
							headLineListingBean.setHeadLinePraises(linkedHashMap);
							List<ResultItem> commentItems = myResultItem.getItems("headlineComment");
							List<HeadLineCommentBean> comments = new ArrayList<HeadLineCommentBean>();
							// Each comment carries its own reply array under "headlineReply",
							// turned into a list on the comment bean; replies are not linked to
							// comments in any other way here.
							for(ResultItem commentResultItem:commentItems){
								HeadLineCommentBean headLineCommentBean = new HeadLineCommentBean();
								headLineCommentBean.setCurrentCommentId(String.valueOf(commentResultItem.getIntValue("commentId")));
								headLineCommentBean.setCurrentUserName(commentResultItem.getString("username"));
								headLineCommentBean.setCommentUserId(String.valueOf(commentResultItem.getIntValue("userId")));
								headLineCommentBean.setCommentContent(commentResultItem.getString("content"));
								// creationDate is read as a long and kept as its decimal text; no
								// formatting into a readable time happens in this class.
								headLineCommentBean.setCommentTime(String.valueOf(commentResultItem.getLongValue("creationDate")));
								List<ResultItem> replyItems = commentResultItem.getItems("headlineReply");
								List<HeadLineCommentReplyBean> commentReplys = new ArrayList<HeadLineCommentReplyBean>();
								for(ResultItem commentReplyResultItem:replyItems){
									HeadLineCommentReplyBean headLineCommentReplyBean = new HeadLineCommentReplyBean();
									headLineCommentReplyBean.setReplyId(String.valueOf(commentReplyResultItem.getIntValue("replyId")));
									headLineCommentReplyBean.setCommentReplyId(String.valueOf(commentReplyResultItem.getIntValue("targetCommentId")));
									// The reply author's userId is the value stored through
									// setCurrentReplyCommentId, while targetUserId and
									// targetUsername identify who the reply is addressed to.
									headLineCommentReplyBean.setCurrentReplyCommentId(String.valueOf(commentReplyResultItem.getIntValue("userId")));
									headLineCommentReplyBean.setReplyUserName(commentReplyResultItem.getString("username"));
									headLineCommentReplyBean.setTargetUserId(String.valueOf(commentReplyResultItem.getIntValue("targetUserId")));
									headLineCommentReplyBean.setTargetUserName(commentReplyResultItem.getString("targetUsername"));
									headLineCommentReplyBean.setReplyContent(commentReplyResultItem.getString("content"));
									headLineCommentReplyBean.setReplyTime(String.valueOf(commentReplyResultItem.getLongValue("creationDate")));
									commentReplys.add(headLineCommentReplyBean);
								}
								headLineCommentBean.setmHeadLineCommentReplyBean(commentReplys);
								comments.add(headLineCommentBean);
							}
							
							// The shared news object is optional. When it is absent,
							// setHeadLineShares is never called and the bean keeps whatever its
							// own default is. When present, it is wrapped as a one-element list.
							ResultItem shareItems = myResultItem.getItem("newsItemVO");
							if(shareItems != null){
								List<HeadLineShareBean> shares = new ArrayList<HeadLineShareBean>();
								HeadLineShareBean headLineShareBean = new HeadLineShareBean();
								headLineShareBean.setImagePath(shareItems.getString("imagePath"));
								headLineShareBean.setNewsItemId(String.valueOf(shareItems.getIntValue("newsItemId")));
								headLineShareBean.setNewsPath(shareItems.getString("newsPath"));
								headLineShareBean.setTitle(shareItems.getString("title"));
								shares.add(headLineShareBean);
								headLineListingBean.setHeadLineShares(shares);
							}
							
							headLineListingBean.setHeadLineComments(comments);
							headLineListingBean.setHeadLineAddress(myResultItem.getString("address"));
							headLineListingBean.setHeadLinePublishTime(String.valueOf(myResultItem.getLongValue("creationDate")));
							lists.add(headLineListingBean);
						}
						// The listener receives the list before the local save. A throw from
						// saveServiceDataListToLocal still lands in the catch below, so the
						// listener can get a failure call after the success call.
						serviceListener.onRequestServiceSuccess(2, lists);
						saveServiceDataListToLocal(listDao, lists);
					} catch (Exception e) {
						// Any parse error, such as a missing array or a non-numeric id, ends the
						// whole page. No partial list is delivered.
						serviceListener.onRequestServiceFailed(e);
					}
				}else{
					// A failed request reports a null exception, so listeners must accept null
					// here.
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
	
	
	/**
	 * Loads the next batch of the feed below minId, with a fixed page size of 10. It reports code
	 * 10 and, unlike the first-page load, saves nothing locally.
	 */
	public void obtainHeadLineListingMore(int page , String minId){
		Map<String,String> map = new LinkedHashMap<String,String>();
		map.put("requestType", "040112");
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("page", page+"");
		// The page size is hard-coded here, whatever pageSize the first-page call used.
		map.put("pageSize", "10");
		// minId is passed through unchecked; a null value is simply put into the map as null.
		map.put("minId", minId);
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){
			
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if(successflag){
					try {
						List<HeadLineListingBean> lists = new ArrayList<HeadLineListingBean>();
						List<ResultItem> items = resultItem.getItems("data");
						// Each entry is mapped exactly as in obtainHeadLineListingData, so a
						// change to the bean layout has to be repeated in all five parsing blocks
						// of this class.
						for(ResultItem myResultItem:items){
							HeadLineListingBean headLineListingBean = new HeadLineListingBean();
							headLineListingBean.setHeadLineID(String.valueOf(myResultItem.getIntValue("headlindId")));
							headLineListingBean.setHeadlinePublishUserId(String.valueOf(myResultItem.getIntValue("userId")));
							headLineListingBean.setHeadLinePublishUserName(myResultItem.getString("username"));
							headLineListingBean.setHeadLinePublishContent(myResultItem.getString("content"));
							List<ResultItem> imageItems = myResultItem.getItems("headlineImage");
							List<ImageBean> imagePaths =  new ArrayList<ImageBean>();
							for(ResultItem imageResultItem:imageItems){
								ImageBean imageBean= new ImageBean();
								imageBean.setId(String.valueOf(imageResultItem.getIntValue("imageId")));
								imageBean.setImageHeight(imageResultItem.getString("imageHeight"));
								imageBean.setImageWidth(imageResultItem.getString("imageWidth"));
								// Same rule as the first-page load: posts with more than one image
								// get the 278, 278 variant for every image.
								if(imageItems != null && imageItems.size() >1){
									imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageResultItem.getString("imagePath"),278,278));
								}else{
									imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageResultItem.getString("imagePath")));
								}
								imagePaths.add(imageBean);
							}
							headLineListingBean.setHeadLineImages(imagePaths);
							List<ResultItem> praiseItmes = myResultItem.getItems("headlinePraise");
							LinkedHashMap<String,String> linkedHashMap =  new LinkedHashMap<String,String>();
							for(ResultItem praiseItem:praiseItmes){
								linkedHashMap.put(String.valueOf(praiseItem.getIntValue("userId")), praiseItem.getString("username"));
							}
							if(linkedHashMap != null && linkedHashMap.containsKey(CysaBexApp.getLoginUserId())){
								headLineListingBean.setPraises(true);
							}else{
								headLineListingBean.setPraises(false);
							}
							headLineListingBean.setHeadLinePraises(linkedHashMap);
							List<ResultItem> commentItems = myResultItem.getItems("headlineComment");
							List<HeadLineCommentBean> comments = new ArrayList<HeadLineCommentBean>();
							for(ResultItem commentResultItem:commentItems){
								HeadLineCommentBean headLineCommentBean = new HeadLineCommentBean();
								headLineCommentBean.setCurrentCommentId(String.valueOf(commentResultItem.getIntValue("commentId")));
								headLineCommentBean.setCurrentUserName(commentResultItem.getString("username"));
								headLineCommentBean.setCommentUserId(String.valueOf(commentResultItem.getIntValue("userId")));
								headLineCommentBean.setCommentContent(commentResultItem.getString("content"));
								headLineCommentBean.setCommentTime(String.valueOf(commentResultItem.getLongValue("creationDate")));
								List<ResultItem> replyItems = commentResultItem.getItems("headlineReply");
								List<HeadLineCommentReplyBean> commentReplys = new ArrayList<HeadLineCommentReplyBean>();
								for(ResultItem commentReplyResultItem:replyItems){
									HeadLineCommentReplyBean headLineCommentReplyBean = new HeadLineCommentReplyBean();
									headLineCommentReplyBean.setReplyId(String.valueOf(commentReplyResultItem.getIntValue("replyId")));
									headLineCommentReplyBean.setCommentReplyId(String.valueOf(commentReplyResultItem.getIntValue("targetCommentId")));
									headLineCommentReplyBean.setCurrentReplyCommentId(String.valueOf(commentReplyResultItem.getIntValue("userId")));
									headLineCommentReplyBean.setReplyUserName(commentReplyResultItem.getString("username"));
									headLineCommentReplyBean.setTargetUserId(String.valueOf(commentReplyResultItem.getIntValue("targetUserId")));
									headLineCommentReplyBean.setTargetUserName(commentReplyResultItem.getString("targetUsername"));
									headLineCommentReplyBean.setReplyContent(commentReplyResultItem.getString("content"));
									headLineCommentReplyBean.setReplyTime(String.valueOf(commentReplyResultItem.getLongValue("creationDate")));
									commentReplys.add(headLineCommentReplyBean);
								}
								headLineCommentBean.setmHeadLineCommentReplyBean(commentReplys);
								comments.add(headLineCommentBean);
							}
							// Here comments are attached before the share; the setters are
							// independent, so this ordering has no effect on the result.
							headLineListingBean.setHeadLineComments(comments);
							
							ResultItem shareItems = myResultItem.getItem("newsItemVO");
							if(shareItems != null){
								List<HeadLineShareBean> shares = new ArrayList<HeadLineShareBean>();
								HeadLineShareBean headLineShareBean = new HeadLineShareBean();
								headLineShareBean.setImagePath(shareItems.getString("imagePath"));
								headLineShareBean.setNewsItemId(String.valueOf(shareItems.getIntValue("newsItemId")));
								headLineShareBean.setNewsPath(shareItems.getString("newsPath"));
								headLineShareBean.setTitle(shareItems.getString("title"));
								shares.add(headLineShareBean);
								headLineListingBean.setHeadLineShares(shares);
							}
							
							headLineListingBean.setHeadLineAddress(myResultItem.getString("address"));
							headLineListingBean.setHeadLinePublishTime(String.valueOf(myResultItem.getLongValue("creationDate")));
							lists.add(headLineListingBean);
						}
						// Code 10 is also used by shareInformationToHeadLine, so a listener
						// handling both calls sees the same code for two different payload types:
						// a list here and an int id there.
						serviceListener.onRequestServiceSuccess(10, lists);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
	
   /**
    * 新增信圆头条
    * @param mImgUris  图片集合
    * @param imageWidthList  图片宽度集合
    * @param imageHeightList  图片高度集合
    * @param publishContent  发布内容
    * @param publishAddress  发布地址
    * @param successListener 成功回调
    */
	public void publishHeadLine(List<String> mImgUris,List<String> imageWidthList,List<String> imageHeightList,String publishContent,String publishAddress,final  ServiceSuccessListener successListener) {
		// The RequestMap carries the post body, while the LinkedHashMap below carries requestType
		// and userId; both go to addRequestEntity together.
		RequestMap requestMap = new RequestMap();
		// With a null or empty image list, no image keys are sent, and the post carries only
		// address and content.
		if(mImgUris != null && mImgUris.size()>0){
			for(int i = 0; i<mImgUris.size(); i++) {
				// Keys are indexed per image, for example two images give imagePathList[0] and
				// imagePathList[1], with matching width and height keys. The width and height
				// lists must be at least as long as mImgUris, or get(i) throws before any request
				// is sent.
				requestMap.put("imagePathList["+i+"]", mImgUris.get(i));
				requestMap.put("imageWidthList["+i+"]", imageWidthList.get(i));
				requestMap.put("imageHeightList["+i+"]", imageHeightList.get(i));
			}
		}
		requestMap.put("address", publishAddress);
		requestMap.put("content", publishContent);
		// The declared type is HashMap, but the instance is a LinkedHashMap, so parameter order is
		// still insertion order.
		HashMap<String,String> map = new LinkedHashMap<String,String>();
		map.put("requestType", "040101");
		map.put("userId", CysaBexApp.getLoginUserId());
		// Unlike the list calls, this overload also takes the body map and an int argument, here
		// 0.
		RequestUtils.addRequestEntity(map,requestMap,0, new JsonRequestListener(context){
			
			// Holds the id of the new post; as an int field it starts at 0 and only changes if
			// parsing succeeds.
			private int headLineID;

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if(successflag){
					try {
						  // Reads the new post's id from the "data" object. If "data" is missing,
						  // the chained getIntValue call throws into the catch.
						  headLineID = resultItem.getItem("data").getIntValue("headlindId");
					} catch (Exception e) {
					// The catch does not return, so after a parse failure both success calls below
					// still run, with headLineID at 0.
					serviceListener.onRequestServiceFailed(e);
					}
					// serviceListener is told first with code 1, then the caller's successListener
					// with the same id; successListener must be non-null or this line's successor
					// throws.
					serviceListener.onRequestServiceSuccess(1, headLineID);
					successListener.onRequestServiceSuccess(headLineID);
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
	/**
	 * 把资讯转发到头条
	 * @param shareContent  分享的内容
	 * @param informationId  资讯Id
	 * @param successListener 成功回调
	 */
	public void shareInformationToHeadLine(String shareContent,String informationId, final  ServiceSuccessListener successListener) {
		// A share goes through the same request type as a normal post, distinguished only by the
		// shareId and shareType fields in the body.
		RequestMap requestMap = new RequestMap();
		requestMap.put("shareId", informationId);
		// The share type is always sent as "1"; no other value is produced in this class.
		requestMap.put("shareType", "1");
		requestMap.put("content", shareContent);
		HashMap<String,String> map = new LinkedHashMap<String,String>();
		// Same request type as publishHeadLine, so the server reply is parsed the same way,
		// reading the id from data.headlindId.
		map.put("requestType", "040101");
		map.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(map,requestMap,0, new JsonRequestListener(context){
			
			private int headLineID;

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if(successflag){
					try {
						   // As in publishHeadLine, a parse failure leaves headLineID at 0 and
						   // falls through to the success calls below.
						   headLineID = resultItem.getItem("data").getIntValue("headlindId");
					} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
					}
					// Code 10 is shared with obtainHeadLineListingMore; here the payload is an int
					// id, not a list.
					serviceListener.onRequestServiceSuccess(10, headLineID);
					successListener.onRequestServiceSuccess(headLineID);
				}else{
					// A failed request is reported through the success callback with code 10 and
					// id 0, and successListener is not called at all, so listeners must treat id 0
					// as the non-success case.
					serviceListener.onRequestServiceSuccess(10, 0);
				}
			}
		});
	}
	/**
	 * 点赞或者取消点赞
	 * @param headlineId
	 */
	public void praiseAndClearPraise(String headlineId,final ServiceSuccessListener successListener){
		// The same request toggles the praise; whether it adds or removes is decided by the
		// server, and the current state is not sent.
		Map<String,String> map = new LinkedHashMap<String,String>();
		map.put("requestType", "040103");
		map.put("headlindId", headlineId);
		map.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){
			
			// The server's numeric result code, parsed from the reply string.
			private int result;

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				// successflag is not checked. Any reply whose "result" parses as an integer is
				// passed on as a success, so callers must inspect the value themselves.
				try {
					// Integer.valueOf throws NumberFormatException for a null or non-numeric
					// string. The catch reports that as a failure and returns, so neither success
					// callback runs.
					result = Integer.valueOf(resultItem.getString("result"));
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
					return;
				}
				// Code 7 and the same result value go to both listeners, serviceListener first.
				serviceListener.onRequestServiceSuccess(7, result);
				successListener.onRequestServiceSuccess(result);
			}
		});
		
	}
	
	/**
	 * Deletes a headline by id only; unlike the other calls, the logged-in user id is not added to
	 * the request.
	 */
	public void delHeadLine(String headlineId,final ServiceSuccessListener successListener){
		Map<String,String> map = new LinkedHashMap<String,String>();
		// headlineId is sent under the key "headlindId", the same key the parsing blocks read, so
		// the spelling must stay as it is.
		map.put("requestType", "040102");
		map.put("headlindId", headlineId);
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){
			
			private int result;

			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				try {
					result = Integer.valueOf(resultItem.getString("result"));
					// Only 200 is rewritten, to 100; any other code passes through unchanged. For
					// example, "200" yields 100 and "500" yields 500.
					if(result==200){
						result = 100;
					}
				} catch (Exception e) {
					serviceListener.onRequestServiceFailed(e);
					return;
				}
				// Code 12 carries the possibly rewritten result to both listeners. As with praise,
				// successflag is ignored.
				serviceListener.onRequestServiceSuccess(12, result);
				successListener.onRequestServiceSuccess(result);
			}
		});
		
	}
	/**
	 * 获得头条详情内容
	 * @param headlineId
	 */
	public void getHeadLineDetailsData(String headlineId){
		// Fetches one headline, but the reply's "data" is still read as an array, so the listener
		// receives a list, usually of one bean, under code 11.
		Map<String,String> map = new LinkedHashMap<String,String>();
		map.put("requestType", "040110");
		map.put("headlindId", headlineId);
		map.put("userId", CysaBexApp.getLoginUserId());
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){
			
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if(successflag){
					try {
						List<HeadLineListingBean> lists = new ArrayList<HeadLineListingBean>();
						// An empty "data" array gives an empty list, which is still reported as
						// success with code 11.
						List<ResultItem> items = resultItem.getItems("data");
						for(ResultItem myResultItem:items){
							HeadLineListingBean headLineListingBean = new HeadLineListingBean();
							headLineListingBean.setHeadLineID(String.valueOf(myResultItem.getIntValue("headlindId")));
							headLineListingBean.setHeadlinePublishUserId(String.valueOf(myResultItem.getIntValue("userId")));
							headLineListingBean.setHeadLinePublishUserName(myResultItem.getString("username"));
							headLineListingBean.setHeadLinePublishContent(myResultItem.getString("content"));
							List<ResultItem> imageItems = myResultItem.getItems("headlineImage");
							List<ImageBean> imagePaths =  new ArrayList<ImageBean>();
							for(ResultItem imageResultItem:imageItems){
								ImageBean imageBean= new ImageBean();
								imageBean.setId(String.valueOf(imageResultItem.getIntValue("imageId")));
								imageBean.setImageHeight(imageResultItem.getString("imageHeight"));
								imageBean.setImageWidth(imageResultItem.getString("imageWidth"));
								if(imageItems != null && imageItems.size() >1){
									imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageResultItem.getString("imagePath"),278,278));
								}else{
									imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageResultItem.getString("imagePath")));
								}
								imagePaths.add(imageBean);
							}
							headLineListingBean.setHeadLineImages(imagePaths);
							List<ResultItem> praiseItmes = myResultItem.getItems("headlinePraise");
							LinkedHashMap<String,String> linkedHashMap =  new LinkedHashMap<String,String>();
							for(ResultItem praiseItem:praiseItmes){
								linkedHashMap.put(String.valueOf(praiseItem.getIntValue("userId")), praiseItem.getString("username"));
							}
							if(linkedHashMap != null && linkedHashMap.containsKey(CysaBexApp.getLoginUserId())){
								headLineListingBean.setPraises(true);
							}else{
								headLineListingBean.setPraises(false);
							}
							headLineListingBean.setHeadLinePraises(linkedHashMap);
							List<ResultItem> commentItems = myResultItem.getItems("headlineComment");
							List<HeadLineCommentBean> comments = new ArrayList<HeadLineCommentBean>();
							for(ResultItem commentResultItem:commentItems){
								HeadLineCommentBean headLineCommentBean = new HeadLineCommentBean();
								headLineCommentBean.setCurrentCommentId(String.valueOf(commentResultItem.getIntValue("commentId")));
								headLineCommentBean.setCurrentUserName(commentResultItem.getString("username"));
								headLineCommentBean.setCommentUserId(String.valueOf(commentResultItem.getIntValue("userId")));
								headLineCommentBean.setCommentContent(commentResultItem.getString("content"));
								headLineCommentBean.setCommentTime(String.valueOf(commentResultItem.getLongValue("creationDate")));
								List<ResultItem> replyItems = commentResultItem.getItems("headlineReply");
								List<HeadLineCommentReplyBean> commentReplys = new ArrayList<HeadLineCommentReplyBean>();
								for(ResultItem commentReplyResultItem:replyItems){
									HeadLineCommentReplyBean headLineCommentReplyBean = new HeadLineCommentReplyBean();
									headLineCommentReplyBean.setReplyId(String.valueOf(commentReplyResultItem.getIntValue("replyId")));
									headLineCommentReplyBean.setCommentReplyId(String.valueOf(commentReplyResultItem.getIntValue("targetCommentId")));
									headLineCommentReplyBean.setCurrentReplyCommentId(String.valueOf(commentReplyResultItem.getIntValue("userId")));
									headLineCommentReplyBean.setReplyUserName(commentReplyResultItem.getString("username"));
									headLineCommentReplyBean.setTargetUserId(String.valueOf(commentReplyResultItem.getIntValue("targetUserId")));
									headLineCommentReplyBean.setTargetUserName(commentReplyResultItem.getString("targetUsername"));
									headLineCommentReplyBean.setReplyContent(commentReplyResultItem.getString("content"));
									headLineCommentReplyBean.setReplyTime(String.valueOf(commentReplyResultItem.getLongValue("creationDate")));
									commentReplys.add(headLineCommentReplyBean);
								}
								headLineCommentBean.setmHeadLineCommentReplyBean(commentReplys);
								comments.add(headLineCommentBean);
							}
							ResultItem shareItems = myResultItem.getItem("newsItemVO");
							if(shareItems != null){
								List<HeadLineShareBean> shares = new ArrayList<HeadLineShareBean>();
								HeadLineShareBean headLineShareBean = new HeadLineShareBean();
								headLineShareBean.setImagePath(shareItems.getString("imagePath"));
								headLineShareBean.setNewsItemId(String.valueOf(shareItems.getIntValue("newsItemId")));
								headLineShareBean.setNewsPath(shareItems.getString("newsPath"));
								headLineShareBean.setTitle(shareItems.getString("title"));
								shares.add(headLineShareBean);
								headLineListingBean.setHeadLineShares(shares);
							}
							headLineListingBean.setHeadLineComments(comments);
							headLineListingBean.setHeadLineAddress(myResultItem.getString("address"));
							headLineListingBean.setHeadLinePublishTime(String.valueOf(myResultItem.getLongValue("creationDate")));
							lists.add(headLineListingBean);
						}
						// Code 11 identifies the detail result; the list shape matches the feed so
						// the same views can render it.
						serviceListener.onRequestServiceSuccess(11, lists);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
	/**
	 * 获取某个人发的头条
	 * @param toUserId  想要查看的人Id
	 * @param page
	 */
	public void getSomeoneDynamic(String toUserId,int page){
		// Loads the first page of posts by toUserId, as seen by the logged-in user; the page size
		// is fixed at 10 and the result comes back with code 8.
		Map<String,String> map = new LinkedHashMap<String,String>();
		map.put("requestType", "040109");
		map.put("toUserId", toUserId);
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("page", page+"");
		// 10 + "" gives "10", the same fixed size the more-loading calls use.
		map.put("pageSize", 10+"");
		
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){
			
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if(successflag){
					try {
						List<HeadLineListingBean> lists = new ArrayList<HeadLineListingBean>();
						List<ResultItem> items = resultItem.getItems("data");
						for(ResultItem myResultItem:items){
							HeadLineListingBean headLineListingBean = new HeadLineListingBean();
							headLineListingBean.setHeadLineID(String.valueOf(myResultItem.getIntValue("headlindId")));
							headLineListingBean.setHeadlinePublishUserId(String.valueOf(myResultItem.getIntValue("userId")));
							headLineListingBean.setHeadLinePublishUserName(myResultItem.getString("username"));
							headLineListingBean.setHeadLinePublishContent(myResultItem.getString("content"));
							List<ResultItem> imageItems = myResultItem.getItems("headlineImage");
							List<ImageBean> imagePaths =  new ArrayList<ImageBean>();
							for(ResultItem imageResultItem:imageItems){
								ImageBean imageBean= new ImageBean();
								imageBean.setId(String.valueOf(imageResultItem.getIntValue("imageId")));
								imageBean.setImageHeight(imageResultItem.getString("imageHeight"));
								imageBean.setImageWidth(imageResultItem.getString("imageWidth"));
								if(imageItems != null && imageItems.size() >1){
									imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageResultItem.getString("imagePath"),278,278));
								}else{
									imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageResultItem.getString("imagePath")));
								}
								imagePaths.add(imageBean);
							}
							headLineListingBean.setHeadLineImages(imagePaths);
							List<ResultItem> praiseItmes = myResultItem.getItems("headlinePraise");
							LinkedHashMap<String,String> linkedHashMap =  new LinkedHashMap<String,String>();
							for(ResultItem praiseItem:praiseItmes){
								linkedHashMap.put(String.valueOf(praiseItem.getIntValue("userId")), praiseItem.getString("username"));
							}
							if(linkedHashMap != null && linkedHashMap.containsKey(CysaBexApp.getLoginUserId())){
								headLineListingBean.setPraises(true);
							}else{
								headLineListingBean.setPraises(false);
							}
							headLineListingBean.setHeadLinePraises(linkedHashMap);
							List<ResultItem> commentItems = myResultItem.getItems("headlineComment");
							List<HeadLineCommentBean> comments = new ArrayList<HeadLineCommentBean>();
							for(ResultItem commentResultItem:commentItems){
								HeadLineCommentBean headLineCommentBean = new HeadLineCommentBean();
								headLineCommentBean.setCurrentCommentId(String.valueOf(commentResultItem.getIntValue("commentId")));
								headLineCommentBean.setCurrentUserName(commentResultItem.getString("username"));
								headLineCommentBean.setCommentUserId(String.valueOf(commentResultItem.getIntValue("userId")));
								headLineCommentBean.setCommentContent(commentResultItem.getString("content"));
								headLineCommentBean.setCommentTime(String.valueOf(commentResultItem.getLongValue("creationDate")));
								List<ResultItem> replyItems = commentResultItem.getItems("headlineReply");
								List<HeadLineCommentReplyBean> commentReplys = new ArrayList<HeadLineCommentReplyBean>();
								for(ResultItem commentReplyResultItem:replyItems){
									HeadLineCommentReplyBean headLineCommentReplyBean = new HeadLineCommentReplyBean();
									headLineCommentReplyBean.setReplyId(String.valueOf(commentReplyResultItem.getIntValue("replyId")));
									headLineCommentReplyBean.setCommentReplyId(String.valueOf(commentReplyResultItem.getIntValue("targetCommentId")));
									headLineCommentReplyBean.setCurrentReplyCommentId(String.valueOf(commentReplyResultItem.getIntValue("userId")));
									headLineCommentReplyBean.setReplyUserName(commentReplyResultItem.getString("username"));
									headLineCommentReplyBean.setTargetUserId(String.valueOf(commentReplyResultItem.getIntValue("targetUserId")));
									headLineCommentReplyBean.setTargetUserName(commentReplyResultItem.getString("targetUsername"));
									headLineCommentReplyBean.setReplyContent(commentReplyResultItem.getString("content"));
									headLineCommentReplyBean.setReplyTime(String.valueOf(commentReplyResultItem.getLongValue("creationDate")));
									commentReplys.add(headLineCommentReplyBean);
								}
								headLineCommentBean.setmHeadLineCommentReplyBean(commentReplys);
								comments.add(headLineCommentBean);
							}
							// The shared news item is handled the same way as in the feed: a
							// one-element list when present, untouched otherwise.
							ResultItem shareItems = myResultItem.getItem("newsItemVO");
							if(shareItems != null){
								List<HeadLineShareBean> shares = new ArrayList<HeadLineShareBean>();
								HeadLineShareBean headLineShareBean = new HeadLineShareBean();
								headLineShareBean.setImagePath(shareItems.getString("imagePath"));
								headLineShareBean.setNewsItemId(String.valueOf(shareItems.getIntValue("newsItemId")));
								headLineShareBean.setNewsPath(shareItems.getString("newsPath"));
								headLineShareBean.setTitle(shareItems.getString("title"));
								shares.add(headLineShareBean);
								headLineListingBean.setHeadLineShares(shares);
							}
							headLineListingBean.setHeadLineComments(comments);
							headLineListingBean.setHeadLineAddress(myResultItem.getString("address"));
							headLineListingBean.setHeadLinePublishTime(String.valueOf(myResultItem.getLongValue("creationDate")));
							lists.add(headLineListingBean);
						}
						// Code 8 distinguishes this first page from getDynamicMore's code 9, so a
						// listener can replace rather than append.
						serviceListener.onRequestServiceSuccess(8, lists);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				}else{
					// On a failed request, the server's result code is still read to single out
					// one case before falling back to a plain failure.
					String responseCode = resultItem.getString("result");
					// Result "311" is reported as a success with code 311 and a null payload; any
					// other code, including a missing one, becomes onRequestServiceFailed(null).
					if("311".equals(responseCode)){
						serviceListener.onRequestServiceSuccess(311, null);
					}else{
						serviceListener.onRequestServiceFailed(null);
					}
				}
			}
		});
	}
	/**
	 * 获取自己或者好友动态更多数据
	 * @param toUserId 自己或者好友Id
	 * @param page
	 * @param minId //当前消息列表中消息id的最小值
	 */
	public void getDynamicMore(String toUserId,int page,String minId){
		// Loads posts by toUserId below minId, the smallest message id already shown, 10 at a
		// time; the result comes back with code 9 and no local save.
		HashMap<String,String> map = new LinkedHashMap<String,String>();
		map.put("requestType", "040113");
		map.put("toUserId", toUserId);
		map.put("userId", CysaBexApp.getLoginUserId());
		map.put("page", page+"");
		map.put("pageSize", 10+"");
		// With minId and page both sent, the batch boundary is set by the two together, as in
		// obtainHeadLineListingMore.
		map.put("minId", minId);
		
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){
			
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if(successflag){
					try {
						List<HeadLineListingBean> lists = new ArrayList<HeadLineListingBean>();
						List<ResultItem> items = resultItem.getItems("data");
						for(ResultItem myResultItem:items){
							HeadLineListingBean headLineListingBean = new HeadLineListingBean();
							headLineListingBean.setHeadLineID(String.valueOf(myResultItem.getIntValue("headlindId")));
							headLineListingBean.setHeadlinePublishUserId(String.valueOf(myResultItem.getIntValue("userId")));
							headLineListingBean.setHeadLinePublishUserName(myResultItem.getString("username"));
							headLineListingBean.setHeadLinePublishContent(myResultItem.getString("content"));
							List<ResultItem> imageItems = myResultItem.getItems("headlineImage");
							List<ImageBean> imagePaths =  new ArrayList<ImageBean>();
							for(ResultItem imageResultItem:imageItems){
								ImageBean imageBean= new ImageBean();
								imageBean.setId(String.valueOf(imageResultItem.getIntValue("imageId")));
								imageBean.setImageHeight(imageResultItem.getString("imageHeight"));
								imageBean.setImageWidth(imageResultItem.getString("imageWidth"));
								if(imageItems != null && imageItems.size() >1){
									imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageResultItem.getString("imagePath"),278,278));
								}else{
									imageBean.setImagePath(FileUtils.getDownLoadSmalImagePath(imageResultItem.getString("imagePath")));
								}
								imagePaths.add(imageBean);
							}
							headLineListingBean.setHeadLineImages(imagePaths);
							List<ResultItem> praiseItmes = myResultItem.getItems("headlinePraise");
							LinkedHashMap<String,String> linkedHashMap =  new LinkedHashMap<String,String>();
							for(ResultItem praiseItem:praiseItmes){
								linkedHashMap.put(String.valueOf(praiseItem.getIntValue("userId")), praiseItem.getString("username"));
							}
							if(linkedHashMap != null && linkedHashMap.containsKey(CysaBexApp.getLoginUserId())){
								headLineListingBean.setPraises(true);
							}else{
								headLineListingBean.setPraises(false);
							}
							headLineListingBean.setHeadLinePraises(linkedHashMap);
							List<ResultItem> commentItems = myResultItem.getItems("headlineComment");
							List<HeadLineCommentBean> comments = new ArrayList<HeadLineCommentBean>();
							for(ResultItem commentResultItem:commentItems){
								HeadLineCommentBean headLineCommentBean = new HeadLineCommentBean();
								headLineCommentBean.setCurrentCommentId(String.valueOf(commentResultItem.getIntValue("commentId")));
								headLineCommentBean.setCurrentUserName(commentResultItem.getString("username"));
								headLineCommentBean.setCommentUserId(String.valueOf(commentResultItem.getIntValue("userId")));
								headLineCommentBean.setCommentContent(commentResultItem.getString("content"));
								headLineCommentBean.setCommentTime(String.valueOf(commentResultItem.getLongValue("creationDate")));
								List<ResultItem> replyItems = commentResultItem.getItems("headlineReply");
								List<HeadLineCommentReplyBean> commentReplys = new ArrayList<HeadLineCommentReplyBean>();
								for(ResultItem commentReplyResultItem:replyItems){
									HeadLineCommentReplyBean headLineCommentReplyBean = new HeadLineCommentReplyBean();
									headLineCommentReplyBean.setReplyId(String.valueOf(commentReplyResultItem.getIntValue("replyId")));
									headLineCommentReplyBean.setCommentReplyId(String.valueOf(commentReplyResultItem.getIntValue("targetCommentId")));
									headLineCommentReplyBean.setCurrentReplyCommentId(String.valueOf(commentReplyResultItem.getIntValue("userId")));
									headLineCommentReplyBean.setReplyUserName(commentReplyResultItem.getString("username"));
									headLineCommentReplyBean.setTargetUserId(String.valueOf(commentReplyResultItem.getIntValue("targetUserId")));
									headLineCommentReplyBean.setTargetUserName(commentReplyResultItem.getString("targetUsername"));
									headLineCommentReplyBean.setReplyContent(commentReplyResultItem.getString("content"));
									headLineCommentReplyBean.setReplyTime(String.valueOf(commentReplyResultItem.getLongValue("creationDate")));
									commentReplys.add(headLineCommentReplyBean);
								}
								headLineCommentBean.setmHeadLineCommentReplyBean(commentReplys);
								comments.add(headLineCommentBean);
							}
							headLineListingBean.setHeadLineComments(comments);
							
							ResultItem shareItems = myResultItem.getItem("newsItemVO");
							if(shareItems != null){
								List<HeadLineShareBean> shares = new ArrayList<HeadLineShareBean>();
								HeadLineShareBean headLineShareBean = new HeadLineShareBean();
								headLineShareBean.setImagePath(shareItems.getString("imagePath"));
								headLineShareBean.setNewsItemId(String.valueOf(shareItems.getIntValue("newsItemId")));
								headLineShareBean.setNewsPath(shareItems.getString("newsPath"));
								headLineShareBean.setTitle(shareItems.getString("title"));
								shares.add(headLineShareBean);
								headLineListingBean.setHeadLineShares(shares);
							}
							
							headLineListingBean.setHeadLineAddress(myResultItem.getString("address"));
							headLineListingBean.setHeadLinePublishTime(String.valueOf(myResultItem.getLongValue("creationDate")));
							lists.add(headLineListingBean);
						}
						// Code 9 marks an append batch for a user's posts, as opposed to code 8
						// for their first page.
						serviceListener.onRequestServiceSuccess(9, lists);
					} catch (Exception e) {
						serviceListener.onRequestServiceFailed(e);
					}
				}else{
					serviceListener.onRequestServiceFailed(null);
				}
			}
		});
	}
	
	/**
	 * 获取头条页动态背景图片
	 */
	 public void getHeadLineDynamicbackground(String userId){
		// Sends the given userId, not the logged-in user's id, so any user's background can be
		// requested.
		HashMap<String,String> map = new LinkedHashMap<String,String>();
		map.put("requestType", "020005");
		// A null userId is put into the map as is; nothing here checks it.
		map.put("userId", userId);
		RequestUtils.addRequestEntity(map, new JsonRequestListener(context){
			// Built fresh on each reply and holding only the background image; the rest of
			// UserInfoBean is left at its defaults.
			private UserInfoBean userinfo;
			@Override
			public void resultHandle(boolean successflag, ResultItem resultItem, int actionId) {
				if(successflag){
					try{
						userinfo = new UserInfoBean();
						ResultItem items = resultItem.getItem("data");
						ImageBean imageBean = new ImageBean();
						// bImageVO is optional. Without it, the ImageBean keeps no path but is
						// still attached, so the listener always receives a non-null image object
						// unless parsing failed earlier.
						if(items.getItem("bImageVO")!=null){
							imageBean.setImagePath(items.getItem("bImageVO").getString("imagePath"));
						}
						// Only the background image is filled in; no other user fields are read
						// from "data".
						userinfo.setbImageVO(imageBean);
					}catch(Exception e){
						// The catch does not return, so a parse failure is followed by the success
						// call below with userinfo partly built, or still null if the constructor
						// never ran.
						serviceListener.onRequestServiceFailed(e);
					}
					// Code 14 reports the background. There is no else branch, so a failed request
					// produces no callback of either kind.
					serviceListener.onRequestServiceSuccess(14, userinfo);
				}
			}
		});
	}
	
}
