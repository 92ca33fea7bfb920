/*
 * Shows a list of image paths full screen in a swipeable pager, where each page is a zoomable
 * ProcessImageView. Album images are decoded from local files. Other images are looked up in the
 * xUtils disk cache; when no big version is cached, it is downloaded with progress shown, and
 * afterwards the local database, the key map and the cached small file are updated. onCreate must
 * run initView before initData, because loadImage and setData fill the views that initView finds.
 * The back button may return the key map; commit returns the current file path or the whole list.
 */
package com.cysabex.common.others.imageselector;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.cysabex.chatdialogue.dao.ImageDao;
import com.cysabex.common.base.BaseActivity;
import com.cysabex.common.extend.SerializableMap;
import com.cysabex.common.utils.DialogUtils;
import com.cysabex.common.utils.FileManager;
import com.cysabex.common.utils.FileOssManager;
import com.cysabex.common.utils.FileUtils;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.common.view.ProcessImageView;
import com.cysabex.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Serves as the click listener for three views: the back arrow, the commit text and the
 * original-image radio button.
 */
public class ImageSelectorBrowseActivity extends BaseActivity implements View.OnClickListener {
    public static final String LOG_TAG = ImageSelectorBrowseActivity.class.getName();

    /**
     * Intent key for the ArrayList of path strings; it is also the result key when album mode
     * commits.
     */
    public static final String EXTRA_IMAGE_LIST = "imageUriList";
    /**
     * Key for a SerializableMap from image key to message id, optional on input and returned on
     * back after downloads.
     */
    public static final String EXTRA_IMAGE_MAP = "imageUriMap";

    public static final int REQUEST_UPDATE_HD_IMAGE = 3001;
    /**
     * When true, commit returns the cached file of the current page instead of the list.
     */
    public static final String EXTRA_IMAGE_SAVE = "EXTRA_IMAGE_SAVE";

    /**
     * True when paths are local album files; it enables the index counter, toolbar toggling on tap
     * and the size label.
     */
    public static final String EXTRA_IMAGE_ALBUM = "imageAlbum";
    public static final String EXTRA_IMAGE_TYPE = "imageType";
    /**
     * Starting page; a missing value or -1 falls back to 0.
     */
    public static final String EXTRA_IMAGE_POSITION = "position";
    public static final String EXTRA_ISSEND_IMAGE = "isSendImage";

    // 显示原图 或选择原图 Checkbox
    private RadioButton rbBigImage;

    /**
     * One path per page. In non-album mode, loadImage replaces entries whose big image must be
     * downloaded with the download URI, so later lookups by mPosition use that key.
     */
    private ArrayList<String> mUris;
    /**
     * Stays null unless the caller passed EXTRA_IMAGE_MAP.
     */
    private Map<String, Object> imageUriMap;
    private HackyViewPager mImagebrowseVg;
    /**
     * Holds one view per entry of mUris in the same order, so the page index equals the list
     * index.
     */
    private List<View> mViews;
    private TextView mImagebrowseCountTv;
    private FileOssManager.OSSBucketType imageType;
    /**
     * Current page index, kept in sync by the page listener; commit and the long-press save both
     * read it.
     */
    private int mPosition;
    private BrowsePageAdapter mBrowsePageAdapter;
    private boolean mSaveImage = false;
    private BitmapUtils bitmapUtil;
    private CustomBitmapLoadCallBack bitmapLoadCallBack;

    /**
     * Holds only the attachers of pages being downloaded, keyed by download URI, so
     * onLoadCompleted can refresh their zoom bounds once the bitmap arrives; a non-empty map also
     * makes back return the key map.
     */
    private Map<String, PhotoViewAttacher> photoAttacherList;

    // 从相册
    private boolean imageAlbum;

    private TextView mSubmitButton;

    /**
     * Static, so it is shared by every instance; onDestroy clears it.
     */
    private static OnDeleteImageListener mOnDeleteImageListener;

    public interface OnDeleteImageListener {
        void onDeleteImage(int position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageselector_browse_image_layout);

        initView();
        initData();
        setListener();
    }

    /**
     * Order matters: the callback and the attacher map come first because loadImage uses them,
     * BitmapUtils must exist before loadImage queries its cache, and loadImage fills mViews before
     * setData hands the list to the adapter.
     */
    private void initData() {
        bitmapLoadCallBack = new CustomBitmapLoadCallBack();
        imageDao = new ImageDao(this);
        photoAttacherList = new HashMap<>();

        Intent intent = getIntent();
        mUris = (ArrayList<String>) intent.getSerializableExtra(EXTRA_IMAGE_LIST);
        // 图片映射
        SerializableMap map = (SerializableMap) intent.getExtras().get(EXTRA_IMAGE_MAP);
        // The map arrives wrapped in a Serializable and is unwrapped here; without the extra,
        // imageUriMap stays null.
        if (map != null)
            imageUriMap = map.getMap();

        // The bucket type chooses the BitmapUtils cache directory and defaults to OthersBucket.
        imageType = (FileOssManager.OSSBucketType) intent.getSerializableExtra(EXTRA_IMAGE_TYPE);
        if (imageType == null)
            imageType = FileOssManager.OSSBucketType.OthersBucket;
        imageAlbum = intent.getBooleanExtra(EXTRA_IMAGE_ALBUM, false);
        mPosition = intent.getIntExtra(EXTRA_IMAGE_POSITION, -1);
        if (mPosition == -1)
            mPosition = 0;

        mSaveImage = intent.getBooleanExtra(EXTRA_IMAGE_SAVE, false);
        // Read from the literal key "show_big_image"; when false, setData hides the bottom bar
        // holding the original-image button.
        mShowBigImage = intent.getBooleanExtra("show_big_image", false);

        // 图片工具
        bitmapUtil = new BitmapUtils(this, FileManager.getFileSavePath(imageType));

        loadImage();

        setData();
    }

    /**
     * Does nothing when no list was passed, which leaves the pager without an adapter.
     */
    private void setData() {
        if (mUris != null) {
            mBrowsePageAdapter = new BrowsePageAdapter(mViews);
            mImagebrowseVg.setAdapter(mBrowsePageAdapter);

            // count is captured for the listener; it stays valid because loadImage replaces
            // entries rather than adding them.
            final int count = mUris.size();
            // The counter is 1-based, so position 0 of 5 shows "1/5"; outside album mode the whole
            // title bar is hidden.
            if (imageAlbum)
                mImagebrowseCountTv.setText((mPosition + 1) + "/" + mUris.size());
            else
                title_Rl.setVisibility(View.GONE);

            if (!mShowBigImage)
                bottom_Rl.setVisibility(View.GONE);

            // The listener is not attached yet, so this jump fires no onPageSelected; the counter
            // was already set above.
            mImagebrowseVg.setCurrentItem(mPosition);
            mImagebrowseVg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    mPosition = arg0;
                    if (imageAlbum)
                        mImagebrowseCountTv.setText((arg0 + 1) + "/" + count);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    private void setListener() {
        mSubmitButton.setOnClickListener(this);
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        rbBigImage.setOnClickListener(this);
    }

    private RelativeLayout title_Rl;
    private RelativeLayout bottom_Rl;
    private ImageDao imageDao;
    /**
     * Comes from the show_big_image extra.
     */
    private boolean mShowBigImage;
    /**
     * Toggled by the radio button; it picks the result code when album mode commits.
     */
    private boolean isBigImageSend;

    /**
     * The count label and commit button live inside the title layout and the radio button inside
     * the bottom layout, so hiding a layout hides them as well.
     */
    private void initView() {
        mViews = new ArrayList<>();
        title_Rl = (RelativeLayout) findViewById(R.id.imageselector_base_title_view);
        mImagebrowseCountTv = (TextView) title_Rl.findViewById(R.id.tv_title_left_content);
        mSubmitButton = (TextView) title_Rl.findViewById(R.id.tv_title_commit);
        mSubmitButton.setText(getResources().getString(R.string.imageselector_complete));

        mImagebrowseVg = (HackyViewPager) findViewById(R.id.vp_image_browse);

        bottom_Rl = (RelativeLayout) findViewById(R.id.rl_bottom);

        rbBigImage = (RadioButton) bottom_Rl.findViewById(R.id.rb_bigImage);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_title_back) {
            // 有从服务器加载的大图时，返回更新后的图片映射
            if (photoAttacherList.size() > 0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(EXTRA_IMAGE_MAP,
                        new SerializableMap(imageUriMap));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }

            finish();
        } else if (viewId == R.id.tv_title_commit) {
            // Save mode uses the current page's key, which may be the download URI set in
            // loadImage. If that file is not yet in the disk cache, a toast appears and the screen
            // stays open. When neither save nor album mode is on, commit does nothing.
            if (mSaveImage) {
                // 保存并返回已选图片
                String fileName = mUris.get(mPosition);
                // 获取文件，并保存
                File file = bitmapUtil.getBitmapFileFromDiskCache(fileName);
                if (null != file && file.exists()){
                    fileName = file.getAbsolutePath();
                    Intent intent = new Intent();
                    intent.putExtra("RETURN_SELECT_IMAGE_PATH", fileName);
                    // Returns result code 4001 with the absolute path under
                    // RETURN_SELECT_IMAGE_PATH.
                    setResult(4001, intent);
                    finish();
                } else {
                    showToast(getString(R.string.imageselector_save_after_download));
                }
            } else if (imageAlbum) {
                // 返回图片列表，结果码表示是否发送原图
                Intent intent = new Intent();
                intent.putExtra(EXTRA_IMAGE_LIST, mUris);
                // The list goes back either way; RESULT_FIRST_USER means the originals are to be
                // sent and RESULT_CANCELED means they are not.
                setResult(isBigImageSend ? RESULT_FIRST_USER : RESULT_CANCELED, intent);
                finish();
            }
        } else if (viewId == R.id.rb_bigImage) {
            // Flips the flag and sets the button from it, because tapping a checked RadioButton
            // does not uncheck it.
            isBigImageSend = !isBigImageSend ? true : false;
            rbBigImage.setChecked(isBigImageSend);
        }
    }

    /**
     * Builds one view per path in list order, with setId(i) equal to its index. Album mode decodes
     * the local file and adds up file sizes. Other modes use a cached big image if there is one;
     * otherwise they show the cached small image as a placeholder and start downloading the big
     * one.
     */
    public void loadImage() {
        if (mUris != null) {
            int imageTotalSize = 0;
            for (int i = 0; i < mUris.size(); i++) {
                final String imagePath = mUris.get(i);
                // 是否需要从服务器下载大图
                boolean hdImage = false;
                String remoteUri = imagePath;
                ProcessImageView imageView = new ProcessImageView(this);
                imageView.setShowPercentOnly(true);
                imageView.setId(i);

                if (imageAlbum) {
                    Bitmap bmp = null;
                    try {
                        // If decoding fails, the error is printed and bmp stays null, so the page
                        // shows no bitmap.
                        Bitmap revitionBitmap = ImageUtils.revitionImageSize(imagePath);
                        bmp = ImageUtils.getBitmapPreventReversal(imagePath, revitionBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    imageView.setImageBitmap(bmp);

                    File imageFile = new File(imagePath);
                    // length() is 0 for a missing file, so missing files add nothing to the total.
                    imageTotalSize += imageFile.length();
                } else {
                    // 小图
                    String smallImagePath = "";
                    File smallImageFile = bitmapUtil
                            .getBitmapFileFromDiskCache(imagePath);
                    if (smallImageFile != null && smallImageFile.exists()) {
                        smallImagePath = smallImageFile.getAbsolutePath();
                    }

                    // 大图
                    remoteUri = FileUtils.getDownLoadBigImagePath(imagePath);
                    String bigImagePath = "";
                    // The cache is checked under the big-image key; an empty bigImagePath means it
                    // is not cached.
                    File bigImageFile = bitmapUtil
                            .getBitmapFileFromDiskCache(remoteUri);
                    if (bigImageFile != null && bigImageFile.exists()) {
                        bigImagePath = bigImageFile.getAbsolutePath();
                    }


                    // A cached big image is decoded straight from disk and nothing is downloaded.
                    if (!bigImagePath.equals("")) {
                        Bitmap bmp = null;
                        try {
                            Bitmap revitionBitmap = ImageUtils.revitionImageSize(bigImagePath);
                            bmp = ImageUtils.getBitmapPreventReversal(bigImagePath, revitionBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imageView.setImageBitmap(bmp);
                    } else {
                        hdImage = true;
                        if (!smallImagePath.equals("")) {
                            // 使用小图填充，加快显示速度
                            Bitmap bmp = ImageUtils.getSmallBitmap(smallImagePath);
                            // This sets the default on the shared BitmapUtils, so it remains for
                            // later display calls; if no small file is cached, the previous
                            // default is kept.
                            bitmapUtil.configDefaultLoadingImage(bmp);
                        }
                        // Progress and completion arrive through bitmapLoadCallBack with remoteUri
                        // as the uri.
                        bitmapUtil.display(imageView, remoteUri, bitmapLoadCallBack);
                        // Replacing the entry with the download URI makes commit and long-press
                        // save look up the big image's key.
                        mUris.set(i, remoteUri);
                    }
                }

                // A minimum scale of 1.0 prevents zooming out below the fitted size; update()
                // recomputes the matrix for the current drawable.
                PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
                photoViewAttacher.setMinimumScale(1.0f);
                photoViewAttacher.update();

                photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float v, float v1) {
                        // A tap toggles the toolbars in album mode and closes the viewer
                        // otherwise.
                        if (imageAlbum)
                            hiddenOrShowToolBar();
                        else
                            finish();
                    }
                });

                //为每一张图片，设置长按事件
                photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        // Every item in the list dialog leads to the same save below.
                        String[] items = getResources().getStringArray(
                                R.array.image_dialog_items);
                        DialogUtils.showListDialog(ImageSelectorBrowseActivity.this,
                                null, items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // 保存相册—执行操作
                                            String fileName = mUris.get(mPosition);
                                            // 获取文件，并保存
                                            File file = bitmapUtil.getBitmapFileFromDiskCache(fileName);
                                            if (null != file && file.exists()) {
                                                // Decodes the cached file and writes it through
                                                // ImageUtils.saveFile under the list key; the
                                                // media-scan broadcast then makes the file visible
                                                // to gallery apps.
                                                File myCaptureFile = ImageUtils.saveFile(ImageSelectorBrowseActivity.this,
                                                        BitmapFactory.decodeFile(file.getAbsolutePath()),
                                                        mUris.get(mPosition));
                                                // 通知多媒体数据库更新
                                                sendBroadcast(new Intent(
                                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                                        .setData(Uri.fromFile(myCaptureFile)));
                                            } else {
                                                showToast(getString(R.string.imageselector_save_after_download));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                        );

                        // Returning true consumes the long press.
                        return true;
                    }
                });

                // The view is added even when decoding failed, so page indexes stay aligned with
                // mUris.
                mViews.add(imageView);

                if (hdImage)
                    photoAttacherList.put(remoteUri, photoViewAttacher);
            }

            // The label becomes the big-image text followed by the formatted total in parentheses;
            // with a total of 0 it keeps its layout text.
            if (imageTotalSize > 0) {
                rbBigImage.setText((getString(R.string.imageselector_big_image))
                        + "("
                        + FileUtils.getFileSize(imageTotalSize)
                        + ")");
            }
        }
    }

    // 上下隐藏/显示状态栏
    private void hiddenOrShowToolBar() {
        // The title bar's visibility drives both bars, so after each tap they end in the same
        // state.
        if (title_Rl.getVisibility() == View.VISIBLE) {
            title_Rl.setVisibility(View.GONE);
            bottom_Rl.setVisibility(View.GONE);
        } else {
            title_Rl.setVisibility(View.VISIBLE);
            bottom_Rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pages are the prebuilt views, and the count is fixed when the adapter is constructed.
     */
    class BrowsePageAdapter extends PagerAdapter {
        private List<View> views;
        private int size;

        public BrowsePageAdapter(List<View> views) {
            this.views = views;
            size = views == null ? 0 : views.size();
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED tells ViewPager that views never move, so notifyDataSetChanged
            // does not rebuild pages.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((HackyViewPager) container).addView(views.get(position % size), 0);
            // ViewPager only asks for positions below getCount, so the modulo above leaves the
            // index unchanged; returning the view itself lets isViewFromObject compare by
            // identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((HackyViewPager) container).removeView((View) object);
        }
    }

    /**
     * Drives download progress and the bookkeeping after a download for pages started in
     * loadImage.
     */
    private class CustomBitmapLoadCallBack extends
            DefaultBitmapLoadCallBack<ImageView> {
        @Override
        public void onLoading(ImageView container, String uri,
                              BitmapDisplayConfig config, long total, long current) {
            // Gives a percentage; for example, 300 of 1200 bytes yields 25. Any exception from the
            // cast or setProgress is swallowed.
            double progress = (double) current / total * 100;
            try {
                ((ProcessImageView) container)
                        .setProgress((int) progress);
            } catch (Exception e) {
            }
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
            // super displays the bitmap first, so the update() below sees the new drawable size.
            super.onLoadCompleted(container, uri, bitmap, config, from);

            // 图片下载完毕，更新Attacher
            PhotoViewAttacher photoAttacher = photoAttacherList.get(uri);
            if (photoAttacher != null)
                photoAttacher.update();

            // 更新图片路径
            String smallUri = FileUtils.getDownLoadSmalImagePath(uri);
            // The small key is derived back from the big URI, and the database row for the small
            // URL is repointed to the big one.
            imageDao.updateImageUrl(smallUri, uri);
            if (imageUriMap != null) {
                // 记录待更新图片
                String messageId = (String) imageUriMap.get(smallUri);
                imageUriMap.remove(smallUri);
                imageUriMap.put(uri, messageId);
            }

            // 删除小图
            File imageFile = bitmapUtil.getBitmapFileFromDiskCache(smallUri);
            // Once the big image is stored, the cached small file is deleted.
            if (imageFile != null
                    && imageFile.exists()) {
                imageFile.delete();
            }
        }

        /**
         * Failures are ignored; the page keeps its placeholder and its entry stays in
         * photoAttacherList.
         */
        @Override
        public void onLoadFailed(ImageView container, String uri,
                                 Drawable drawable) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listener so it holds no reference once this screen is gone.
        mOnDeleteImageListener = null;
        System.gc();
    }

    /**
     * Static setter shared by all instances; it must be called before each opening, since
     * onDestroy resets the listener.
     */
    public static void setOnDeleteImageListener(OnDeleteImageListener mOnDeleteImageListener) {
        ImageSelectorBrowseActivity.mOnDeleteImageListener = mOnDeleteImageListener;
    }
}
