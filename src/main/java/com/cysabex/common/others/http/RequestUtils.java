/*
 * Maps server result codes to messages and forwards requests and image loads to shared managers.
 * validate looks a code up in a pair of parallel string-array resources, one of codes and one of
 * explanations at the same index. The addRequestEntity variants pass parameter maps, an optional
 * RequestMap, the action number and a JsonRequestListener to the HttpRequestManager singleton.
 * addLoadImage passes placeholder and error bitmaps to ImageCacheManger.
 */
package com.cysabex.common.others.http;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.http.RequestMap;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.utils.StringUtils;
import com.cysabex.common.volley.HttpRequestManager;
import com.cysabex.common.volley.image.ImageCacheManger;
import com.cysabex.standard.R;

import java.util.Map;

/**
 * <p/>
 * Description:网络请求工具类
 * <p/>
 */
public class RequestUtils {
    /**
     * Returned by the one-argument validate for a non-200 code with no explanation.
     * JsonRequestListener treats it as a failure shown without a toast.
     */
    public static final String FAIL = "fail";
    private static final String TAG = RequestUtils.class.getName();

    /**
     * There are three outcomes. A null, empty or "200" code gives "". A code found at index i in
     * the codes array gives explanation i. Any other code, or one whose index lies past the end of
     * the explanations array, gives FAIL.
     */
    public static String validate(String code) {
        if (!StringUtils.isEmpty(code) && !"200".equals(code)) {
            TypedArray codes = CysaBexApp.getResource().obtainTypedArray(R.array.network_result_code_selects);
            TypedArray explains = CysaBexApp.getResource().obtainTypedArray(R.array.network_result_explain_selects);
            boolean flag = false;
            for (int i = 0; i < codes.length(); i++) {
                if (code.equals(codes.getString(i))) {
                    if (explains.length() > i) {
                        return explains.getString(i);
                    }
                }
            }
            if (!flag) {
                return FAIL;
            }
            codes.recycle();
            explains.recycle();
        }
        return "";
    }

    /**
     * Same lookup on caller-chosen array resources, but an unknown code yields "", as success
     * does, rather than FAIL.
     */
    public static String validate(String code, int networkCodeResource, int networkResource) {
        if (!StringUtils.isEmpty(code) && !"200".equals(code)) {
            TypedArray codes = CysaBexApp.getResource().obtainTypedArray(networkCodeResource);
            TypedArray explains = CysaBexApp.getResource().obtainTypedArray(networkResource);
            for (int i = 0; i < codes.length(); i++) {
                if (code.equals(codes.getString(i))) {
                    if (explains.length() > i) {
                        return explains.getString(i);
                    }
                }

            }
            codes.recycle();
            explains.recycle();
        }
        return "";
    }

    /**
     * Description:添加请求
     *
     * @param map
     * @param action
     * @param listener
     */
    public static void addRequestEntity(Map<String, String> map, int action, JsonRequestListener listener) {
        HttpRequestManager.getInstance().getEntityByPost(map, listener, action);
    }

    /**
     * Takes the same arguments as addRequestEntity but sends them through getEntityByPostOthers.
     */
    public static void addRequestEntityOthers(Map<String, String> map, int action, JsonRequestListener listener) {
        HttpRequestManager.getInstance().getEntityByPostOthers(map, listener, action);
    }

    public static void addRequestEntity(Map<String, String> mapFixed, JsonRequestListener requestListener) {
        HttpRequestManager.getInstance().getEntityByPost(mapFixed, requestListener);
    }

    public static void addRequestEntityOthers(Map<String, String> mapFixed, JsonRequestListener requestListener) {
        HttpRequestManager.getInstance().getEntityByPostOthers(mapFixed, requestListener);
    }

    public static void addRequestEntity(Map<String, String> mapfixed, RequestMap map, int action, JsonRequestListener listene) {
        HttpRequestManager.getInstance().getEntityByPost(mapfixed, map, listene, action);
    }

    public static void addRequestEntity(Map<String, String> mapfixed, RequestMap map, JsonRequestListener listene) {
        HttpRequestManager.getInstance().getEntityByPost(mapfixed, map, listene);
    }

    /**
     * 网络请求图片(Volley)
     *
     * @param url
     * @param imageView
     * @param defaultBitmap
     * @param errorBitmap
     */
    public static void addLoadImage(String url, ImageView imageView, Bitmap defaultBitmap, Bitmap errorBitmap) {
        ImageCacheManger.loadImage(url, imageView, defaultBitmap, errorBitmap);
    }
    public static void addLoadImage(String url, ImageView imageView, int resLoadingId, int resErrorId) {
        try {
            // The resource ids are decoded to bitmaps first. If decoding or loading throws, the
            // view shows the error resource directly.
            ImageCacheManger.loadImage(url, imageView, getBitmapFromResources(resLoadingId), getBitmapFromResources(resErrorId));
        } catch (Exception e) {
            imageView.setImageResource(resErrorId);
        }
    }

    public static void addLoadImage(String url, ImageView imageView) {
        // Loads only into an empty view, so a view that already shows an image is left unchanged.
        // The loading drawable serves as both placeholder and error image.
        if (imageView.getDrawable() == null) {
            addLoadImage(url, imageView, R.drawable.image_loading, R.drawable.image_loading);
        }
    }

    /**
     * 获得资源文件中的Bitmap
     *
     * @param resId
     * @return
     */
    private static Bitmap getBitmapFromResources(int resId) {
        // Decodes with the app-wide Resources from CysaBexApp, so no context is needed.
        return BitmapFactory.decodeResource(CysaBexApp.getResource(), resId);
    }
}
