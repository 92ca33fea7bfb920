/*
 * Hosts ImageSelectorFragment and collects the image paths it reports through the Callback methods
 * into resultList. showImageSelector starts it for a result, with options under string keys that
 * onCreate reads back and passes on to the fragment. Each selection change rewrites the submit
 * label as "(count/max)" and enables the button only while something is chosen. It ends with the
 * path list under EXTRA_RESULT and RESULT_OK, a single camera URI with result code 1, or
 * RESULT_CANCELED from the back button.
 */
package com.cysabex.common.others.imageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.utils.ActivityUtils;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.standard.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 多图选择
 */
public class ImageSelectorActivity extends FragmentActivity implements ImageSelectorFragment.Callback, View.OnClickListener {

    // 默认已选图片列表
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    // 结果数据
    public static final String EXTRA_RESULT = "select_result";
    // 大图回传标识
    public static final String EXTRA_BIG_IMAGE = "EXTRA_BIG_IMAGE";
    // 相册图片选择请求码
    public static final int REQUEST_IMAGE = 0x7D1;
    // 选择列表
    private ArrayList<String> resultList = new ArrayList<String>();
    // 完成按钮
    private TextView mSubmitButton;
    // 最大选择数量
    private int mDefaultCount;
    // 返回按钮
    private ImageView mTitleBackIv;
    /**
     * Set only in onActivityResult, from result code 1, and sent back as EXTRA_BIG_IMAGE;
     * otherwise false.
     */
    private boolean isBigImageSend;//大小图标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.imageselector_base_layout);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // These are the defaults when the caller omits a key: up to 9 images, multi mode, camera
        // shown, big image off.
        mDefaultCount = bundle.getInt("max_select_count", 9);
        int mode = bundle.getInt("select_count_mode", Mode.MODE_MULTI);
        boolean isShow = bundle.getBoolean("show_camera", true);
        boolean isShowBigImage = bundle.getBoolean("show_big_image", false);
        // Preselected paths are taken only in multi mode, so single mode starts with an empty
        // list.
        if (mode == Mode.MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            resultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        }

        Bundle bundle2 = new Bundle();
        bundle2.putInt("max_select_count", mDefaultCount);
        bundle2.putInt("select_count_mode", mode);
        bundle2.putBoolean("show_camera", isShow);
        bundle2.putBoolean("show_big_image", isShowBigImage);
        bundle2.putStringArrayList(EXTRA_DEFAULT_SELECTED_LIST, resultList);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second grid in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_image_grid_container, Fragment.instantiate(this, ImageSelectorFragment.class.getName(), bundle2)).commit();
        }

        // 返回按钮
        mTitleBackIv = (ImageView) findViewById(R.id.iv_title_back);

        // 完成按钮
        mSubmitButton = (TextView) findViewById(R.id.tv_title_commit);
        // With two preselected paths and the default maximum, the label reads the complete text
        // followed by "(2/9)".
        if (resultList != null && resultList.size() > 0) {
            // 有图片之后，按钮可用
            mSubmitButton.setText(getResources().getString(R.string.imageselector_complete) + "(" + resultList.size() + "/" + mDefaultCount
                    + ")");
            mSubmitButton.setEnabled(true);
        } else {
            mSubmitButton.setText(R.string.imageselector_complete);
            mSubmitButton.setEnabled(false);
        }
        mSubmitButton.setOnClickListener(this);
        mTitleBackIv.setOnClickListener(this);

    }

    /**
     * 大小图功能
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Any returned intent ends the selector with the current list, whatever the request
            // code. Result code 1 marks the big-image choice.
            isBigImageSend = resultCode == 1;
            returnImage();
        }
    }


    @Override
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();
        // Single mode loads no preselected paths, so the result usually holds only this path.
        resultList.add(path);
        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(String path) {
        // Repeated reports of the same path are ignored, so the count matches the number of
        // distinct paths.
        if (!resultList.contains(path)) {
            resultList.add(path);
        }
        // 有图片之后，按钮可用
        if (resultList.size() > 0) {
            mSubmitButton.setText(getResources().getString(R.string.imageselector_complete) + "(" + resultList.size() + "/" + mDefaultCount
                    + ")");
            if (!mSubmitButton.isEnabled()) {
                mSubmitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onImageUnselected(String path) {
        // The label is refreshed whether or not the path was in the list. Reaching zero then
        // resets it to the bare text and disables the button.
        if (resultList.contains(path)) {
            resultList.remove(path);
            mSubmitButton.setText(getResources().getString(R.string.imageselector_complete) + "(" + resultList.size() + "/" + mDefaultCount
                    + ")");
        } else {
            mSubmitButton.setText(getResources().getString(R.string.imageselector_complete) + "(" + resultList.size() + "/" + mDefaultCount
                    + ")");
        }

        // 当为选择图片时候的状态
        if (resultList.size() == 0) {
            mSubmitButton.setText(getResources().getString(R.string.imageselector_complete));
            mSubmitButton.setEnabled(false);
        }
    }

    @Override
    public void onCameraShot(Uri imageFile) {
        if (imageFile != null) {
            Intent data = new Intent();
            try {
                // Downsizes the shot, rotates it by the orientation found for its path and writes
                // it back over the same file. An IOException only skips that rewrite; the URI is
                // still returned.
                Bitmap bitmap = ImageUtils.revitionImageSize(this, imageFile);
                String path = ImageUtils.getImageAbsolutePath(this, imageFile);
                bitmap = ImageUtils.getRotateImage(path, bitmap);
                if (bitmap != null) {
                    ImageUtils.saveBitmap(path, bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Unlike the list results, a camera shot returns one URI string with result code 1, so
            // callers must check the code before reading EXTRA_RESULT.
            data.putExtra(EXTRA_RESULT, imageFile.toString());
            setResult(1, data);
            // Asks the media scanner to index the new file so it shows up in galleries.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFile));
            finish();
        }
    }

    /**
     *
     * @param context
     * @param selectMode		模式
     * @param showCamera		是否显示相机
     * @param maxImageCount		最多图片数量
     * @param showBigCamera		大小图
     */
    public static void showImageSelector(Context context, int selectMode, boolean showCamera, int maxImageCount, boolean showBigCamera) {
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxImageCount);
        bundle.putBoolean("show_camera", showCamera);
        bundle.putInt("select_count_mode", selectMode);
        bundle.putBoolean("show_big_image", showBigCamera);
        ActivityUtils.startActivityForResult((Activity)context, ImageSelectorActivity.class, bundle, REQUEST_IMAGE);
    }
    /**
     * 图片选择模式
     */
    public interface Mode {
        /** 单选 */
        int MODE_SINGLE = 1;
        /** 多选 */
        int MODE_MULTI = 2;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 完成
            case R.id.tv_title_commit:
                if (resultList != null && resultList.size() > 0) {
                    // Each path has its own try block, so a failing image is logged and the
                    // remaining paths are still processed before the list is returned.
                    for (String path : resultList) {
                        try {
                            Bitmap bitmap;
                            bitmap = ImageUtils.revitionImageSize(path);
                            ImageUtils.getBitmapPreventReversal(path, bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                returnImage();
                break;
            // 返回
            case R.id.iv_title_back:
                // Cancels without any data, so preselected paths are not returned.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }
    /**返回上一个页面，传值*/
    private void returnImage(){
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT,resultList);
        // False unless a child activity returned result code 1 with data.
        data.putExtra(EXTRA_BIG_IMAGE,isBigImageSend);
        setResult(RESULT_OK, data);
        finish();
    }
}
