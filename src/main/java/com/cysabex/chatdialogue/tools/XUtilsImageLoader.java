/*
 * Loads chat images into ImageViews through an xUtils BitmapUtils instance that keeps a disk cache
 * under the chat-image save path and a memory cache sized from the heap limit, and resizes each
 * view's RelativeLayout params to fit the image. The ImageBean overload first works out a target
 * BitmapSize from the bean's recorded width and height. It then uses the bitmap already held by
 * the bean, else decodes a local path, and only for http or https paths starts an asynchronous
 * load. CustomBitmapLoadCallBack sends finished loads to the private display method, and the bean
 * keeps each decoded bitmap for later calls.
 */
package com.cysabex.chatdialogue.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.cysabex.common.bean.ImageBean;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.utils.LogUtils;
import com.cysabex.common.utils.ValueUtil;

import java.util.ArrayList;
import java.util.List;

public class XUtilsImageLoader{

    /**
     * First layer of the transition in fadeInDisplay, which fades from it to the loaded bitmap.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
    private BitmapUtils bitmapUtils;
    private Context mContext;
    private List<String> imageList;

    private static final String TAG = "XUtilsImageLoader";
    private static final boolean DEBUG = true;
    public XUtilsImageLoader(Context context){

        mContext=context;
        //可以缓存本地文件的工具类
        final int memClass = ((int) Runtime.getRuntime().maxMemory());
        // maxMemory is in bytes, so with a 256 MB heap limit this gives 268435456 / 8 = 33554432
        // bytes (32 MB) of memory cache.
        final int cacheSize =  memClass / 8;
        bitmapUtils=new BitmapUtils(context, FileManager.getFileSavePath( FileOssManager.OSSBucketType.ChatImageBucket), cacheSize);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory but
        // dropping alpha.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        imageList=new ArrayList<String>();
    }

    /**
     * When the bitmap is wider than the limit, the view gets the limit's width and a height scaled
     * by the same ratio; otherwise it takes the bitmap's own pixel size. Example: an 800x600
     * bitmap with max width 400 gives value 0.5 and a 400x300 view. Any exception, such as params
     * that are not RelativeLayout params, is swallowed and the view keeps its old size.
     */
    private void configImageView(ImageView imageView, Bitmap bitmap, BitmapSize bmpSize) {
        try {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            if(bitmap.getWidth()>bmpSize.getWidth()){
                layoutParams.width = bmpSize.getWidth();
                double value=(double)bmpSize.getWidth()/(double)bitmap.getWidth();
                layoutParams.height =(int)(bitmap.getHeight()*value);
                System.out.println("value:"+value+";old heigth:"+bitmap.getHeight()+";new height:"+ layoutParams.height);
            }else{
                layoutParams.width = bitmap.getWidth();
                layoutParams.height =bitmap.getHeight();
            }
            imageView.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Sets a two-layer drawable, sizes the view, then crossfades from transparent to the bitmap
     * over 500 ms.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
        TransitionDrawable transitionDrawable=new TransitionDrawable(new Drawable[]{
                TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap),
            });
        imageView.setImageDrawable(transitionDrawable);
        configImageView(imageView, bitmap, config.getBitmapMaxSize());
        transitionDrawable.startTransition(500);

    }
    /**
     * Width is always the max width, so narrower bitmaps are scaled up. Height uses integer math:
     * a 300x200 bitmap with max width 400 gives 200*400/300 = 266. A bitmap width of 0 throws
     * ArithmeticException.
     */
    private void display(ImageView imageView, Bitmap bitmap,BitmapSize bmpSize) {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = bmpSize.getWidth();
        layoutParams.height = (bitmap.getHeight()*bmpSize.getWidth()/bitmap.getWidth());
        imageView.setLayoutParams(layoutParams);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }
    private boolean localDisplay(ImageView container, ImageBean imageBean, BitmapSize maxSize){
        boolean loaded=false;
        String imageUrl=imageBean.getImagePath();
        if(imageUrl.contains("http://") || imageUrl.contains("https://")){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParams.width = maxSize.getWidth();
            layoutParams.height = maxSize.getHeight();
            container.setLayoutParams(layoutParams);
            container.setVisibility(View.VISIBLE);
        }else{
            Bitmap bitmap= ImageUtils.getBitmap(imageUrl, maxSize.getWidth(), maxSize.getHeight());
            Bitmap temp= ImageUtils.getBitmapPreventReversal(imageUrl, bitmap);
            if(bitmap!=temp){
                bitmap=temp;
            }
            // Keeping the bitmap on the bean makes the next display call for it take the getBitmap
            // branch and skip decoding.
            imageBean.setBitmap(bitmap);
            if(maxSize!=null){
                try {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    layoutParams.width = maxSize.getWidth();
                    layoutParams.height = maxSize.getHeight();
                    container.setLayoutParams(layoutParams);
                    container.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
            container.setImageBitmap(bitmap);
            loaded=true;
        }
        return loaded;
    }
    /**
     * Uses BitmapUtils' default config, so the callback sizes the view from the default max size
     * set by the latest ImageBean display call, if any.
     */
    public void display(ImageView container, String uri,int maxLen) {
        bitmapUtils.display(container, uri, new CustomBitmapLoadCallBack());
    }

    public void display(final ImageView container, final ImageBean imageBean,final String serverId,int maxLen) {
        container.setTag(serverId);
        // maxLen is raised to at least 300 before sizing.
        maxLen=Math.max(300, maxLen);
        int width=ValueUtil.getIntValue(imageBean.getImageWidth());
        int height=ValueUtil.getIntValue(imageBean.getImageHeight());
        BitmapSize maxSize;
        // Examples with maxLen 400: 1000x500 shrinks to 400x200. 150x300 widens to 200 x
        // 300*200/150 = 200x400. A width of 0 fails the width>0 test and yields 0x0.
        if(maxLen<width){
            maxSize= new BitmapSize(maxLen,(int)(height*((double)maxLen/(double)width)));
        }else{
            if(width<200 && width>0){
                maxSize= new BitmapSize(200, height*200/width);
            }else{
                maxSize= new BitmapSize(width,height);
            }
        }
        // Written into BitmapUtils' default config; the callback later reads it back through
        // config.getBitmapMaxSize().
        bitmapUtils.configDefaultBitmapMaxSize(maxSize);
        if(imageBean.getBitmap()!=null){
            display(container, imageBean.getBitmap(), maxSize);
        }else if(!localDisplay(container, imageBean, maxSize)){
            String imageUrl=imageBean.getImagePath();
            bitmapUtils.display(container, imageUrl, new CustomBitmapLoadCallBack(){
                @Override
                public void onLoadCompleted(ImageView container,
                                            String uri,
                                            Bitmap bitmap,
                                            BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                    // The tag set at the start must still be serverId, so a view reused for
                    // another message ignores a late result. The bitmap is kept on the bean either
                    // way.
                    if(serverId.equals(container.getTag())){
                        super.onLoadCompleted(container, uri, bitmap, config, from);
                    }
                    imageBean.setBitmap(bitmap);
                }
            });
        }
    }
    /**
     * The callback sizes the view from displayConfig's max size.
     */
    public void display(ImageView container, String uri, BitmapDisplayConfig displayConfig) {
            bitmapUtils.display(container, uri, displayConfig, new CustomBitmapLoadCallBack());
    }

    /**
     * Only a memory-cache lookup; nothing is loaded on a miss.
     */
    public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig displayConfig) {
        return bitmapUtils.getBitmapFromMemCache(uri, displayConfig);
    }



    /**
     * Replaces the default display behaviour: progress is ignored, finished loads go through the
     * outer private display sizing, and failures only log the uri and leave the view unchanged.
     */
    public class CustomBitmapLoadCallBack extends  DefaultBitmapLoadCallBack<ImageView> {
        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            display(container, bitmap, config.getBitmapMaxSize());
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            LogUtils.e(TAG, "装入图片["+uri+"]失败！");
        }
    }
}
