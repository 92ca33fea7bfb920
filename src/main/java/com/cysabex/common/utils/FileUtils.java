/*
 * Moves files between the device and an OSS storage service, and manages local copies. Upload
 * names are built from the logged-in user id, the current time and the source extension. Uploads
 * and downloads are handed to the FileOssManager singleton along with a caller's callback.
 * Thumbnail and full-size image URLs are turned into each other by swapping ".oss" and ".img" and
 * adding or dropping an "@" suffix. Other helpers sum sizes, format byte counts and delete files
 * or directory trees, and downLoadFile fetches a URL on an AsyncTask and opens the saved file with
 * a PDF viewer.
 */
package com.cysabex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.cysabex.common.CysaBexApp;
import com.cysabex.common.component.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>标题: 文件操作工具类</p>
 * <p>描述: 文件创建，删除，寻找，大小 修改 获取属性</p>
 */
public class FileUtils {

    /**[公用方法] 上传文件
     * @param context  应用上下文
     * @param filePath 来路文件路径 不能为空
     * @param bucketType  OSS类型
     * @param callBack  回调
     * @return 名称
     */
    public static String uploadFile(Context context,String filePath,FileOssManager.OSSBucketType bucketType,SaveCallback callBack){
        String fileName = "";
        if (StringUtils.isEmpty(filePath)) return fileName;
        String[] splits = filePath.split("\\.");
        // The extension is the text after the last dot, so "/a/b.jpg" for user 7 at time 1000
        // gives "7_1000.jpg"; with no dot at all the whole path becomes the extension. The same
        // name is passed to FileOssManager and returned so the caller can record it.
        fileName = CysaBexApp.getLoginUserId() + "_" + String.valueOf(System.currentTimeMillis()) + "." + splits[splits.length - 1];
        FileOssManager.getInstance(context.getApplicationContext()).uploadFile(filePath, fileName, bucketType, callBack);
        return fileName;
    }

    /**[公用方法] 获取上传文件的名字
     * @param filePath 来路文件路径 不能为空
     * @return 名称
     */
    public static String getUploadFileName(String filePath) {
        String fileName = "";
        if (StringUtils.isEmpty(filePath)) return fileName;
        String[] splits = filePath.split("\\.");
        // Follows the same rule as uploadFile but reads the clock again, so calling both for one
        // file yields different names.
        fileName = CysaBexApp.getLoginUserId() + "_" + String.valueOf(System.currentTimeMillis()) + "." + splits[splits.length - 1];
        return fileName;
    }

    /**[公用方法] 获取下载文件的本地路径
     * @param fileURL   文件URL
     * @param buckType  OSS存储空间类型
     *
     *  @return  本地路径
     */
    public static String getDownLoadFileLocalPath(String fileURL,FileOssManager.OSSBucketType buckType){
        String  path= "";
        if (StringUtils.isEmpty(fileURL)) return path;
        // Only the last path segment matters, and it must contain a dot to count as a file;
        // otherwise the empty string is returned.
        String[]pathArr = fileURL.split(File.separator);
        boolean isFile = isFileFlag(pathArr[pathArr.length-1]);
        if (!isFile) return path;
        // The save path is joined by plain concatenation, so it has to end with a separator for
        // the result to be a path inside that folder.
        path =  FileManager.getFileSavePath(buckType) + pathArr[pathArr.length-1];

        return path;
    }

    /**
     *获取缩略图名字
     * @param bigImageURL  图片原本URL地址名字
     * @return  路径
     */
    public static String getDownLoadSmalImagePath(String bigImageURL){
        String smallImgUrl =   bigImageURL.replace(".oss",".img") + "@300w" ;
        return smallImgUrl;
    }
    /**
     *获取缩略图名字
     * @param bigImageURL  图片原本URL地址名字
     * @return  路径
     */
    public static String getDownLoadSmalImagePath(String bigImageURL ,int width,int height){
        // With width 200 and height 100 the suffix is "@100h_200w_1e_1c", height first.
        String smallImgUrl =   bigImageURL.replace(".oss",".img")+"@"+height+"h_"+width+"w_1e_1c";
        return smallImgUrl;
    }
    /**
     * 获取大图片名字
     * @param smalImageURL 图片缩略图名字
     * @return  路径
     */
    public static String getDownLoadBigImagePath(String smalImageURL){
        String  bigImageUrl = smalImageURL;
        // Reverses the thumbnail helpers: everything from the first "@" is dropped after ".img" is
        // swapped back to ".oss". With no "@" the input is returned unchanged, ".img" included.
        String[]pathArr = smalImageURL.replace(".img",".oss").split("@");
        if(pathArr.length > 1){
            bigImageUrl = pathArr[0];
        }
        return bigImageUrl;
    }

    /**
     * 获取文件名称
     * @param fileURL 文件路径
     * @return  名字
     */
    public static String getDownLoadFileName(String fileURL){
        String  fileName = "";
        if (StringUtils.isEmpty(fileURL)) return fileName;
        // "a/b/c.pdf" gives "c.pdf"; for a trailing "/" split drops the empty tail, so "a/b/"
        // gives "b".
        String[]pathArr = fileURL.split("/");
        fileName =pathArr[pathArr.length-1] ;
        return fileName;
    }

    /**
     * 下载文件 （公用 之后栓处理）
     * @param context 应用上下文
     * @param fileUrl 任务对象
     * @param bucketType  OSS类型
     * @param callBack  判断
     */
    public static boolean downloadFile(Context context,String fileUrl,FileOssManager.OSSBucketType bucketType,GetFileCallback callBack){
        boolean flag = false;
        if (StringUtils.isEmpty(fileUrl)) return flag;
        // Only the bare file name, not the full URL, is sent to FileOssManager. A true result
        // means the request was handed off, not that the download finished.
        String[]pathArr = fileUrl.split(File.separator);
        boolean isFile = isFileFlag(pathArr[pathArr.length-1]);
        if (!isFile) return flag;
        String fileName = getDownLoadFileName(fileUrl);
        FileOssManager.getInstance(context.getApplicationContext()).downloadFile(fileName, bucketType, callBack);
        flag = true;
        return flag;
    }

    /**
     * 判断是否是文件
     * @param name 文件名字
     * @return 判断文件
     */
    public static boolean isFileFlag(String name){
        boolean flag = false;
        if (StringUtils.isEmpty(name)) return flag;
        // "a.pdf" and ".hidden" split into two pieces and count as files. "readme" stays one
        // piece, and so does "a." because split drops the trailing empty string.
        String[] arr = name.split("\\.");
        if (arr.length <= 1){
            flag = false;
        }else{
            flag = true;
        }
        return  flag;
    }
    /**
     * 创建文件
     * @param ossBucketType OSS存储空间类型
     * @param fileURL   文件URL
     */
    public static File getLocalPathFile(String fileURL ,FileOssManager.OSSBucketType ossBucketType){
        // Returns the bucket's save directory itself, creating it and any missing parents first.
        File f = new File(FileManager.getFileSavePath(ossBucketType));
        if(!f.exists()){
            f.mkdirs();
        }
        return f;
    }

    /**
     * 得到某个目录或文件的大小
     * @param file 文件路径
     * @return double
     */
    public static double getSize(File file) {
        // Recurses into directories and adds up each file's length in megabytes, so 2,097,152
        // bytes count as 2.0. A missing path counts as 0 and each file's size is printed to
        // standard output.
        if (file.exists()) {
            double size = 0;
            if (file.isDirectory()) {
                File[] fl = file.listFiles();
                for (File f : fl) {
                    size = size + getSize(f);
                }
                return size;
            }
            size = file.length();
            size = size / 1024.0 / 1024.0;
            // 换算为MB 如果要换算为KB则只需要size = file.length()/1024.0
            System.out.println(file.getName() + " : " + size + "MB");
            return size;
        } else {
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
            return 0.0D;
        }
    }


    /**
     * 获取文件大小
     * @param size 字节
     * @return
     */
    public static String getFileSize(long size) {
        // size / 1024 is integer division done before the conversion, so 1536 bytes gives 1 KB.
        // The thresholds are strict: 1,048,576 bytes is exactly 1024 KB and stays in KB. Anything
        // below 1 KB is shown as 1 KB.
        double kilobyte = size / 1024;
        if (kilobyte > 1024.0) {
            double megabyte = kilobyte / 1024;
            if (megabyte > 1024) {
                double gigabyte = megabyte / 1024;
                return ValueUtil.getDoubleValue(gigabyte) + "G";
            } else {
                return ValueUtil.getDoubleValue(megabyte) + "M";
            }
        } else {
            if(kilobyte<1){
                kilobyte = 1.0;
            }

            return ValueUtil.getDoubleValue(kilobyte) + "KB";
        }
    }


    /**
     * 删除单个文件
     *
     * @param sPath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }


    /**
     * 删除目录（文件夹）以及目录下的文件
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        boolean flag = false;
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            }
            //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }




    /**
     * Downloads url in the background and, when that succeeds, asks a PDF viewer to open the saved
     * file. AsyncTask.execute must be called from the main thread. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start the viewer.
     */
    public static void downLoadFile(final Context context,String url){
        class className extends AsyncTask<String,Void,String> {

            @Override
            protected String doInBackground(String... params) {
                try {
                    /**
                     * 显示进度加载，弹出进度dialog
                     */
                    LoadingDialog.show(context);
                    File SDcard = Environment.getExternalStorageDirectory();
                    // 缓存文件夹路径
                    File fi = new File(SDcard + "/download/");
                    if (!fi.exists())
                        fi.mkdirs();
                    // params[0] is the url handed to execute below.
                    URL url = new URL(params[0]);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    // Every run writes to the same fixed name, and FileOutputStream truncates it,
                    // so each download replaces the previous one.
                    FileOutputStream out = new FileOutputStream(new File(fi,
                            "official.rar"));
                    byte[] buff = new byte[1024];
                    int currentLenght = 0;
                    // The loop stops when read returns -1 at end of stream.
                    while ((currentLenght = in.read(buff)) > 0) {
                        // 将内容写到指定文件夹
                        out.write(buff, 0, currentLenght);
                    }
                    in.close();
                    out.flush();
                    out.close();
                    // 返回文件下载到本地sdcard的路径
                    return fi + "/official.rar";
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Both exception paths end here, and onPostExecute treats null as failure: it
                // closes the dialog and starts no activity.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                /**
                 * 关闭加载框并打开PDF预览
                 */
                LoadingDialog.dismiss(context);
                if (result != null) {
                    Intent intent = getPdfFileIntent(result);
                    context.startActivity(intent);
                }
                super.onPostExecute(result);
            }

            private Intent getPdfFileIntent(String param) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The URI comes from DownloadProvider, and FLAG_GRANT_READ_URI_PERMISSION lets the
                // receiving app read it.
                Uri uri = DownloadProvider.getUri(context, new File(param));
                intent.setDataAndType(uri, "application/pdf");
                return intent;
            }
        }
        /**
         * 初始化ASyncTask来下载文件
         */
        className down = new className();
        down.execute(url);


    }
}
