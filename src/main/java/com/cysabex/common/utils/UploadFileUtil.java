/*
 * Uploads local files to OSS storage through FileOssManager, either one file at a time or as a
 * batch that runs strictly one file after another. A single SaveCallback, built in the
 * constructor, receives every progress, failure and success event, and it chooses the single-file
 * or batch branch by whether mFilesListener is set. A batch starts on a new thread: uploadFiles
 * resets the batch fields and uploads index 0. After that, each success stores the remote path,
 * advances currentUploadingIndex and starts the next file, until the last one reports the whole
 * path list. All state lives in instance fields, so starting another upload on the same instance
 * changes where the shared callback reports.
 */
package com.cysabex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.cysabex.common.bean.UploadImageBean;
import com.cysabex.common.view.ProcessImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadFileUtil {

    private static final int MAX_UPLOAD_FILE_COUNT = 1;
    /**
     * Posts listener callbacks to the main thread, because upload callbacks and batch setup run on
     * other threads.
     */
    public Handler mainLooperHandler = new Handler(Looper.getMainLooper());
    private ProcessImageView ivImageView;
    /**
     * Position in waitUploadingList of the batch file now uploading; only the success path and
     * batch setup change it.
     */
    private int currentUploadingIndex;
    private String filePath;

    /**
     * Bucket reused for each later file of the batch when onSuccess chains the next upload.
     */
    private FileOssManager.OSSBucketType uploadingBucketType;

    /**
     * Remote address returned by the last single-file upload, handed back together with filePath
     * on success.
     */
    private String fileURL;
    private UpLoadFileListener mFileListener;

    private UpLoadFilesListener mFilesListener;

    private SaveCallback mSaveCallback;
    private Context mContext;

    private List<UploadImageBean> waitUploadingList;
    /**
     * Batch size, fixed at start; onSuccess compares the index against it to decide whether to
     * continue or finish.
     */
    private int uploadingTotalCount;
    /**
     * One slot per input position, pre-filled, so each result is set at its bean's index.
     */
    private List<String> returnPathList;

    /**
     * Keys are the names the upload callback reports: the file name for new uploads, or the remote
     * path for entries already uploaded. Values carry the batch index and the remote path.
     */
    private Map<String, UploadImageBean> uploadFilesBeanAndMap = new HashMap<String, UploadImageBean>();

    public UploadFileUtil(Context context){
        this.mContext = context;
        // The one callback built here serves every upload this instance starts.
        setSaveCallback();
    }

    private void setSaveCallback(){
        mSaveCallback = new SaveCallback() {

            @Override
            public void onProgress(final String arg0, int byteCount,
                                   int totalSize) {
                // Percentage from bytes sent, e.g. 512 of 2048 gives 25.0, which is truncated to
                // int for the view.
                double process = ((double) byteCount / totalSize) * 100;
                // mFilesListener is set by uploadFiles and cleared by the single-file uploads; while
                // set, every callback takes the batch branches.
                if (mFilesListener != null) {
                    Log.i("upload file:" + currentUploadingIndex + " process:",
                            process + "");
                    final UploadImageBean fileBean = uploadFilesBeanAndMap
                            .get(arg0);
                    if(fileBean.getmImageView() != null){
                        showUpload(fileBean.getmImageView(), (int) process);
                    }
                } else {
                    showUpload(ivImageView, (int) process);
                }
            }

            @Override
            public void onFailure(final String arg0, final OSSException arg1) {
                // A batch failure is reported once and the batch stops here, because no further
                // file is started.
                if (mFilesListener != null) {
                    Log.i("upload file:" + currentUploadingIndex + " fail:",
                            arg1.getMessage());
                    mainLooperHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mFilesListener.onUpLoadFilesError(arg1.getMessage());
                        }
                    });
                } else {
                    mainLooperHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mFileListener.onUpLoadFileError(arg0, arg1.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final String arg0) {
                if (mFilesListener != null) {
                    Log.i("upload file:" + currentUploadingIndex + " success:",
                            arg0);
                    final UploadImageBean fileBean = uploadFilesBeanAndMap
                            .get(arg0);
                    // Stores the remote path at the file's original position in the result list.
                    returnPathList.set(fileBean.getImageIndex(),
                            fileBean.getImagePath());
                    // For reversal beans, the local file at imageLocalPath is deleted once it has
                    // been uploaded.
                    if (fileBean.isReversal()) {
                        ImageUtils.deleteImageUri(mContext,
                                Uri.parse(fileBean.getImageLocalPath()));
                    }
                    // If this is not the last file, the code reports progress, advances the index
                    // and uploads the next file. For three files, indexes 0 and 1 chain on, and
                    // index 2 reports success with the full list.
                    if (currentUploadingIndex < uploadingTotalCount - 1) {
                        mainLooperHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int index = currentUploadingIndex;
                                mFilesListener.onUploadFilesProcess(index);
                            }
                        });
                        currentUploadingIndex++;
                        // Any exception while starting the next upload ends the batch with an
                        // error callback.
                        try {
                            doUploadFiles(waitUploadingList, uploadingBucketType,
                                    mFilesListener);
                        } catch (final Exception e) {
                            mainLooperHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mFilesListener.onUpLoadFilesError(e.getMessage());
                                }
                            });
                        }
                    } else {
                        mainLooperHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mFilesListener.onUpLoadFilesSuccess(returnPathList);
                            }
                        });
                    }
                } else {
                    mainLooperHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Single-file mode reports the local path and the address saved when
                            // the upload was started.
                            mFileListener.onUpLoadFileSuccess(filePath, fileURL);
                        }
                    });
                }
            }
        };
    }

    /**
     * The view's context is cast to Activity to reach its UI thread, so the view must belong to an
     * Activity; a null view is skipped.
     */
    private void showUpload(ProcessImageView imageView, int process) {
        if (imageView != null) {
            ShowUploadRunnable show = new ShowUploadRunnable(imageView, process);
            Activity act = (Activity) imageView.getContext();
            act.runOnUiThread(show);
        }
    }

    /**
     * Carries one progress value to the view so it can be set on the UI thread.
     */
    class ShowUploadRunnable implements Runnable {
        ProcessImageView mImageView;
        int mProcess;

        public ShowUploadRunnable(ProcessImageView imageView, int process) {
            mImageView = imageView;
            mProcess = process;
        }

        @Override
        public void run() {
            mImageView.setProgress(mProcess);
        }
    }

    /**
     * 获取路径去上传图片
     *
     * @param filePath  文件路径
     * @param buckType
     * @param mFileListener
     */
    public void uploadFile(String filePath,
                           FileOssManager.OSSBucketType buckType,
                           UpLoadFileListener mFileListener) {

        // Clearing the batch listener routes the shared callback's events into the single-file
        // branches.
        this.mFileListener = mFileListener;
        this.mFilesListener = null;
        this.filePath = filePath;

        String fileName = FileUtils.getUploadFileName(filePath);
        fileURL = FileOssManager.getInstance(mContext).uploadFile(filePath,
                fileName, buckType, mSaveCallback);
    }

    /**
     * 获取路径去上传具有进度的图片
     *
     * @param filePath  文件路径
     * @param buckType
     * @param mFileListener
     */
    public void uploadFileWithProcess(ProcessImageView imageView, String filePath,
                                      FileOssManager.OSSBucketType buckType,
                                      UpLoadFileListener mFileListener) {
        // Progress events from the shared callback go to this view while mFilesListener stays
        // null.
        this.mFileListener = mFileListener;
        this.filePath = filePath;
        this.ivImageView = imageView;
        this.mFilesListener = null;

        String fileName = FileUtils.getUploadFileName(filePath);
        fileURL = FileOssManager.getInstance(mContext).uploadFile(filePath,
                fileName, buckType, mSaveCallback);
    }

    public void uploadFiles(final List<UploadImageBean> list,
                            final FileOssManager.OSSBucketType buckType,
                            final UpLoadFilesListener listener) {
        // Setup and the first upload run on a new thread named after the current millisecond time;
        // every listener call is posted back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mFilesListener = listener;
                    uploadingBucketType = buckType;
                    // Later files in the chain are read from this copy rather than from the
                    // caller's list.
                    waitUploadingList = new ArrayList<UploadImageBean>();
                    waitUploadingList.addAll(list);
                    uploadingTotalCount = list.size();
                    returnPathList = new ArrayList<String>();
                    for (int i = 0; i < list.size(); i++) {
                        returnPathList.add("");
                    }
                    currentUploadingIndex = 0;
                    // Only the first file is started here; the rest are chained from onSuccess,
                    // which advances the index (left alone here: the upload runs on another thread)
                    if (list.size() > 0) {
                        // An empty list starts nothing and calls no listener method.
                        doUploadFiles(list, buckType, listener);
                    }
                } catch (final Exception e) {
                    mainLooperHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpLoadFilesError(e.getMessage());
                        }
                    });
                }
            }
        }, TimeUtils.getCurrentTimeInLongStr()).start();
    }

    private void doUploadFiles(final List<UploadImageBean> list,
                               final FileOssManager.OSSBucketType buckType,
                               final UpLoadFilesListener listener) {
        // The bean at the current index decides which path is taken.
        UploadImageBean fileBean = list.get(currentUploadingIndex);
        // No local file but a remote path means the entry is already uploaded. It is registered
        // under that path and onSuccess runs at once on this thread, so a run of such beans chains
        // through recursive calls.
        if (fileBean.getImageLocalPath() == null
                && fileBean.getImagePath() != null) {
            UploadImageBean uploadEntity = new UploadImageBean(currentUploadingIndex, fileBean.getImagePath());
            uploadFilesBeanAndMap.put(fileBean.getImagePath(), uploadEntity);
            mSaveCallback.onSuccess(fileBean.getImagePath());
        } else {
            // When the bean is reversed or not big, its bitmap is written to a file first. That
            // file becomes the local path, and the media scanner is told about it.
            if (fileBean.getBitmap() != null
                    && (fileBean.isReversal() || !fileBean.isBigImage())) {
                fileBean.setImageLocalPath(ImageUtils.saveBitmap(
                        fileBean.getBitmap(), fileBean.isBigImage()));
                mContext.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri
                        .parse(fileBean.getImageLocalPath())));
            }
            String fileName = FileUtils.getUploadFileName(fileBean
                    .getImageLocalPath());
            // Registered before the upload starts: its callbacks, on another thread, look the bean up.
            UploadImageBean uploadEntity = new UploadImageBean(currentUploadingIndex, (String) null);
            uploadFilesBeanAndMap.put(fileName, uploadEntity);
            String url = FileOssManager.getInstance(mContext).uploadFile(fileBean.getImageLocalPath(),
                    fileName, buckType, mSaveCallback);
            // The returned URL becomes the remote path that onSuccess stores in the result list.
            uploadEntity.setImagePath(url);
        }
    }

    /**
     * 上传文件回调
     *
     */
    public interface UpLoadFileListener {

        void onUpLoadFileSuccess(String file, String uploadFileURL);

        void onUpLoadFileError(String file, String errorMsg);
    }

    /**
     * 批量上传文件回调
     *
     */
    public interface UpLoadFilesListener {
        /**
         * Receives the index of the file just finished, not a percentage.
         */
        void onUploadFilesProcess(int process);

        /**
         * One remote path per input position, in input order.
         */
        void onUpLoadFilesSuccess(List<String> returnFilePath);

        void onUpLoadFilesError(String errorMsg);
    }
}
