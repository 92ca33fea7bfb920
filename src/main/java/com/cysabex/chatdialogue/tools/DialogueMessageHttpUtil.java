package com.cysabex.chatdialogue.tools;

import java.util.Map;

import org.json.JSONObject;

public class DialogueMessageHttpUtil {

    private static final String TAG = DialogueMessageHttpUtil.class.getName();

    private static final boolean D = true;

    /**
     * 获取群成员信息
     *
     * @param roomID roomID
     * @return map
     */
    public static Map<String, String> getGroupMemberInfo(String roomID) {
        // Returns null for every roomID, so callers must handle a null map.
        Map<String, String> map = null;
        return map;
    }

    /**
     * 是否显示群成员备注名
     *
     * @param roomID roomID
     * @return true：显示 false：不显示
     */
    public static boolean isGroupMemberShowNoteName(String roomID) {
        boolean is = false;
        // Returns false for every roomID.
        return is;
    }

    /**
     * 获取当前群组的最大信息ID
     *
     * @param roomID roomID
     * @return MaxID
     */
    public static int getGroupServerMaxId(String roomID) {
        // Returns 0 for every roomID.
        int id = 0;

        return id;
    }

    /**
     * 获取群组的消息列表
     *
     * @param roomID 群ID
     * @param mPage 页号
     * @param mPageSize 每页记录数
     * @return 服务器获取的数据
     */
    public static JSONObject getGroupServerList(String roomID, int mPage, int mPageSize) {

        // Returns null for every room, page and page size.
        JSONObject mResultObject = null;

        return mResultObject;
    }
}
