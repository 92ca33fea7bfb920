/*
 * Static shortcuts that open the picker with preset arguments, plus one that opens the browse
 * screen for a user's cached avatar.
 */
package com.cysabex.common.others.imageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorUtils {

    /**
     * Shared defaults are mode 2, camera shown and up to 9 images; the last flag is true only in
     * showWithBigImage.
     */
    public static void show(Context context) {
        ImageSelectorActivity.showImageSelector(context, 2, true, 9, false);
    }

    public static void showWithBigImage(Context context) {
        ImageSelectorActivity.showImageSelector(context, 2, true, 9, true);
    }

    public static void show(Context context, int count, int empty) {
        ImageSelectorActivity.showImageSelector(context, 2, true, count, false);
    }

    /**
     * Unlike the other shortcuts, this one hides the camera by default.
     */
    public static void show(Context context, int mode) {
        ImageSelectorActivity.showImageSelector(context, mode, false, 9, false);
    }

    public static void show(Context context, int mode, boolean isShowCamera) {
        ImageSelectorActivity.showImageSelector(context, mode, isShowCamera, 9, false);
    }

    public static void show(Context context, int mode, boolean isShowCamera, int count) {
        ImageSelectorActivity.showImageSelector(context, mode, isShowCamera, count, false);
    }

    /**
     * 查看用户头像图片
     * @param context 上下文
     * @param accountId 用户ID
     */
    public static void showUserHead(Context context, String accountId) {
        ArrayList<String> list = new ArrayList<>();
        // The path is the user-head cache directory plus accountId plus ".png.xy", where UserHeadImageService stores avatars.
        String filePath = FileManager.getFileSavePath(FileOssManager.OSSBucketType.UserHeadBucket) + File.separator + accountId + ".png.xy";
        list.add(filePath);

        // Opens the browse screen in non-album mode, so the title bar is hidden and a tap closes
        // it; the cast requires an Activity context.
        Intent intent = new Intent(context, ImageSelectorBrowseActivity.class);
        // These literal keys match EXTRA_IMAGE_LIST and EXTRA_IMAGE_TYPE in the browse activity.
        intent.putExtra("imageUriList", list);
        intent.putExtra("imageType", FileOssManager.OSSBucketType.UserHeadBucket);
        ((Activity)context).startActivity(intent);
    }
}
