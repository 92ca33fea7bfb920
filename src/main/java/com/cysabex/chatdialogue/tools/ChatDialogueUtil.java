/*
 * Static helpers that open chat-related screens and build the Intent for the chat screen. The
 * navigation methods cast the given Context to Activity and start screens for a result, so callers
 * must pass an Activity. startChat sends one specific ID to a separate screen and routes
 * everything else through startChatDialogueActivity. That method refuses to chat with the
 * logged-in user and otherwise relies on getChatDialogueIntent to validate the ID and name. The
 * string constants are the extra keys and values the chat screen is launched with.
 */
package com.cysabex.chatdialogue.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cysabex.chatdialogue.activity.ChatActivity2;
import com.cysabex.chatdialogue.bean.MessageBean;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.extend.SerializableMap;
import com.cysabex.common.others.imageselector.ImageSelectorBrowseActivity;
import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.relationship.activity.AudiInfoActivity;
import com.cysabex.relationship.activity.FriendInfoActivity;
import com.cysabex.relationship.activity.GroupDetailsActivity;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天相关工具类
 */
public class ChatDialogueUtil {

    private static final String TAG = ChatDialogueUtil.class.getName();

    private static final boolean D = true;

    /** 聊天对象ID */
    public final static String EXTERNAL_UID = "userID";

    /** 聊天对象名 */
    public final static String EXTERNAL_NAME = "userName";

    /** 聊天类型的key：群聊或单聊 */
    public final static String EXTERNAL_TYPE = "type";

    /** 聊天类型的value：单聊 */
    public final static String EXTERNAL_TYPE_SINGLE = "singleroom";

    /** 聊天类型的value：群聊 */
    public final static String EXTERNAL_TYPE_GROUP = "grouproom";

    /** 聊天消息的key：位置 */
    public final static String EXTERNAL_RESULT_POSITION = "position";

    /** 群ID */
    public final static String EXTR_GROUP_UID = "roomID";

    /** 群聊群主ID */
    public final static String EXTR_GROUP_OWNER_UID = "UID";

    public final static int REQUEST_CODE_GROUP_DETAIL = 100;
    public final static int REQUEST_CODE_FRIENDINFO = 101;

    /** 单条消息最大字数判断-长 */
    public static final int ONLAND_MAX_LEN = 100;

    /** 单条消息最大字数判断-短 */
    public static final int ONLAND_MORE_LEN = 10;

    /**
     * 跳转到好友详情
     *
     * @param context 上下文
     * @param id 用户ID
     */
    public static void intoUserDetails(Context context, String id) {
        Bundle mBundle = new Bundle();
        mBundle.putString(EXTERNAL_NAME, "");
        mBundle.putString(EXTERNAL_UID, id);

        Log.e(TAG, "intoUserDetails:--ID:" + id);
        // The literal 101 equals REQUEST_CODE_FRIENDINFO, and the result returns to this
        // Activity's onActivityResult.
        ActivityUtils.startActivityForResult((Activity) context, FriendInfoActivity.class, mBundle, 101);
    }

    /**
     * 跳转到图片详情
     *
     * @param context 上下文
     * @param mList 聊天消息列表数据
     * @param id 起始消息在列表中的位置
     */
    public static void intoImageDetails(Context context, List<MessageBean> mList, int id) {
        // temp becomes the index of the chosen message within the image-only list, and n counts
        // the image messages seen so far.
        int temp = 0;
        int n = 0;

        ArrayList<String> imageList = new ArrayList<String>();
        Map<String, Object> imageMap = new HashMap<String, Object>();
        for (int i = 0; i < mList.size(); i++) {
            MessageBean message = mList.get(i);
            if ("image".equals(message.getMsgType())) {
                imageList.add(message.getImageBean().getImagePath());
                // Each image path maps to its message's index in mList, stored as a string. If two
                // messages share a path, the map keeps the later index while the list keeps both
                // entries.
                imageMap.put(message.getImageBean().getImagePath(), new StringBuilder(String.valueOf(i)).toString());
                // Example: message types [text, image, text, image] with id 3 give an imageList of
                // two paths and a temp of 1. If id points to a non-image message, temp stays 0.
                if (i == id) {
                    temp = n;
                }
                n++;
            }
        }

        Intent intent = new Intent(context, ImageSelectorBrowseActivity.class);
        intent.putExtra("imageUriList", imageList);
        intent.putExtra("imageType", FileOssManager.OSSBucketType.ChatImageBucket);
        intent.putExtra("position", temp);
        // The map extra is attached only when at least one image was found. With no images, the
        // browser still starts, with an empty list at position 0.
        if (imageMap.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("imageUriMap", new SerializableMap(imageMap));
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(intent, 3001);
    }

    /**
     * 跳转到群聊详情
     *
     * @param context 上下文
     * @param mGroupId 群ID
     */
    public static void intoGroupDetails(Context context, String mGroupId) {
        Bundle mBundle = new Bundle();
        mBundle.putString(EXTR_GROUP_UID, mGroupId);

        ActivityUtils.startActivityForResult((Activity) context, GroupDetailsActivity.class, mBundle, 101);
    }

    /* 启动聊天界面 */
    public static void startChat(Context context, String strUID, String strName, boolean isGroup, Bundle myBundle) {
        // Only the exact string "4" opens AudiInfoActivity, with no extras. Every other ID goes to
        // the chat screen.
        if ("4".equals(strUID)) {
            ActivityUtils.startActivity(context, AudiInfoActivity.class, null);
        } else {
            startChatDialogueActivity(context, strUID, strName, isGroup, myBundle);
        }
    }

    /**
     * 启动聊天界面
     *
     * @param context 上下文
     * @param strUID 聊天对象ID
     * @param strName 聊天对象名
     * @param isGroup 是否是群组
     * @param myBundle 传递参数
     * @return 是否已启动
     */
    public static boolean startChatDialogueActivity(Context context, String strUID, String strName, boolean isGroup, Bundle myBundle) {
        boolean flag = false;
        // strUID must be non-null here, because equals is called on it before
        // getChatDialogueIntent checks it.
        if (strUID.equals(CysaBexApp.getLoginUserId())) {
            CommonUtils.showToast(context, R.string.no_and_oneself_dialog);
        } else {
            Intent intent = getChatDialogueIntent(context, strUID, strName, isGroup, myBundle);
            if (intent != null) {
                ((Activity) context).startActivityForResult(intent, 0);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 获取聊天页面的Intent
     *
     * @param context 上下文
     * @param strUID 用于查看的账号
     * @param strName 用于查看的名称
     * @param isGroup 是否是群组
     * @param myBundle
     * @return 返回获取的Intent
     */
    public static Intent getChatDialogueIntent(Context context, String strUID, String strName, boolean isGroup, Bundle myBundle) {
        Intent intent = null;
        // An empty ID, the literal text "null" or an empty name is rejected with a log entry and a
        // null result, which makes startChatDialogueActivity return false.
        if (("".equals(strUID)) || ("null".equals(strUID)) || ("".equals(strName))) {
            LogUtils.e(TAG, "getChatDialogueIntent 返回失败：" + "strUID = " + strUID + " strName=" + strName);
        } else {
            intent = new Intent(context, ChatActivity2.class);
            intent.putExtra(EXTERNAL_UID, strUID);
            intent.putExtra(EXTERNAL_NAME, strName);
            if (isGroup) {
                intent.putExtra(EXTERNAL_TYPE, EXTERNAL_TYPE_GROUP);
            } else {
                intent.putExtra(EXTERNAL_TYPE, EXTERNAL_TYPE_SINGLE);
            }
            // myBundle is merged after the standard extras, so any same-named key in it replaces
            // the UID, name or type set above.
            if (myBundle != null) {
                intent.putExtras(myBundle);
            }
            LogUtils.e(TAG, "start " + "" + TAG + "" + "  UID:" + strUID + "  strName:" + strName + "  isGroup:" + isGroup);
        }
        return intent;
    }
}
