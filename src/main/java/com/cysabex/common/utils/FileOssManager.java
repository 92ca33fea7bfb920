/*
 * Wraps a single shared OSS service: the constructor sets its context, default host, public-read
 * ACL, client-side request signing, clock and network limits, then resolves six buckets once.
 * getInstance keeps one lazily built instance, and every upload or download first maps an
 * OSSBucketType to one of those buckets through getFileOssBucket. Uploads queue a resumable
 * background transfer and return the file's resource URL at once. Downloads save into a folder
 * chosen by FileManager for the same bucket type. Results of both transfers reach the caller only
 * through the SDK callback passed in.
 */
package com.cysabex.common.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSToolKit;

import java.io.FileNotFoundException;

/**
* <p>标题: 文件存入服务器工具类（阿里云OSS）</p>
 */

public class FileOssManager{

    private static final String    TAG               = FileOssManager.class.getName();
    private static final boolean D = true;
    /**
     * Used only inside the token generator below, where every request is signed on the device with
     * this key pair.
     */
    private static final String KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";
    /**
     * mObjectOssManager is filled lazily by getInstance; mOssService is static and reassigned by
     * every construction, so all instances share one configured service.
     */
    private static FileOssManager  mObjectOssManager = null;
    private static OSSService      mOssService       = null;
    /**
     * The six bucket fields are resolved once in the constructor and only read afterwards, through
     * getFileOssBucket.
     */
    private OSSBucket chatImageBucket = null;//聊天生成的文件存储空间OSS(图片)
    private OSSBucket chatVoiceBucket = null;//聊天生成的文件存储空间OSS(语音)
    private OSSBucket chatFileBucket = null;//聊天生成的文件存储空间OSS(文件)
    private OSSBucket informationBucket = null;//新闻公告生成的文件存储空间OSS
    private OSSBucket headlineBucket = null;//通讯录头条生成的文件存储空间OSS
    private OSSBucket othersBucket = null;//其他生成的文件存储空间OSS

    /**
     * Only six of these values have a bucket field of their own; UserHeadBucket and ChatBucket
     * fall through to othersBucket in getFileOssBucket.
     */
    public enum OSSBucketType {
        UserHeadBucket,//用户头像OSS(图片)
        ChatBucket,//聊天生成的文件存储空间OSS
        ChatImageBucket,//聊天生成的文件存储空间OSS(图片)
        ChatVoiceBucket,//聊天生成的文件存储空间OSS(语音)
        ChatFileBucket,//聊天生成的文件存储空间OSS(文件)
        InformationBucket,//新闻公告生成的文件存储空间OSS
        HeadlineBucket,
        OthersBucket
    }

    /**
     * Sets global defaults on the shared service before the buckets are looked up, so the buckets
     * and the files taken from them later are created under this configuration.
     */
    public FileOssManager(Context context){
        //获取OSS service
        mOssService = OSSServiceProvider.getService();
        mOssService.setApplicationContext(context);

        //设置Global Region (OSS Region)
        mOssService.setGlobalDefaultHostId("oss-cn-shenzhen.aliyuncs.com");

        //设置Global ACL
        mOssService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);

        /* 设置鉴权模式 */
        mOssService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);//原生的key id 和 key secret 签名方式
        //设置token的generator
        mOssService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            // Builds the string to sign from method, MD5, content type and date, each followed by
            // a newline, then appends ossHeaders and resource directly; OSSToolKit signs it with
            // KEY_ID and KEY_SECRET.
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
                                        String resource) {
                /**
                 * 在客户端用key id 和 key secret 计算签名
                 */
                String content = httpMethod + "\n"
                        + md5 + "\n"
                        + type + "\n"
                        + date + "\n"
                        + ossHeaders
                        + resource;

                String xx = OSSToolKit.generateToken(KEY_ID, KEY_SECRET, content);
                return xx;
            }
        });
        // 设置Global Standard Time of Device
        mOssService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000l);

        //设置网络参数
        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are in milliseconds: 15 * 1000 is 15 seconds.
        conf.setConnectTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConnections(50); // 最大并发请求数
        mOssService.setClientConfiguration(conf);

        //获取OSSBucket
        chatImageBucket = mOssService.getOssBucket("xymobile-chat-image");
        chatVoiceBucket = mOssService.getOssBucket("xymobile-chat-voice");
        chatFileBucket = mOssService.getOssBucket("xymobile-chat-file");
        informationBucket = mOssService.getOssBucket("xymobile-information");
        headlineBucket = mOssService.getOssBucket("xymobile-headline");
        othersBucket = mOssService.getOssBucket("xymobile-others");
    }

    /**
     * 获取实例
     * @param context
     * @return
     */
    public static FileOssManager getInstance(Context context) {
        // There is no locking; the first caller's context builds the instance and contexts passed
        // on later calls are ignored.
        if (mObjectOssManager == null) {
            mObjectOssManager = new FileOssManager(context);
        }
        return mObjectOssManager;
    }

    /**
     * 获取OSS存储空间
     * @param bucketType
     * @return
     */
    private OSSBucket getFileOssBucket(OSSBucketType bucketType) {
        // Compared by identity in a fixed order; any value not listed, including null, selects
        // othersBucket.
        return (OSSBucketType.ChatImageBucket == bucketType) ? chatImageBucket :
                (OSSBucketType.ChatVoiceBucket == bucketType) ? chatVoiceBucket :
                (OSSBucketType.ChatFileBucket == bucketType) ? chatFileBucket :
                (OSSBucketType.InformationBucket == bucketType) ? informationBucket :
                (OSSBucketType.HeadlineBucket == bucketType) ? headlineBucket : othersBucket;
    }

    /**
     * 上传文件
     *
     * @param filePath
     * @param fileName  文件名
     * @param bucketType  OSS类型
     * @param callBack  回调
     * @return
     */
    public String uploadFile( String filePath,String fileName,OSSBucketType bucketType,SaveCallback callBack) {
        // Stays null when setUploadFilePath throws FileNotFoundException, so a missing local file
        // yields a null URL and no upload.
        String fileUrl = null;
        OSSFile bigfFile = mOssService.getOssFile(getFileOssBucket(bucketType), fileName);
        try {
            bigfFile.setUploadFilePath(filePath, "raw/binary");
            // The upload only starts here; the URL read next is built before the transfer
            // finishes, so success or failure is known only through callBack.
            bigfFile.ResumableUploadInBackground(callBack);//异步非阻塞
            fileUrl = bigfFile.getResourceURL();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileUrl;
    }

    /**
     * 上传文件
     *
     * @param filePath
     * @param bucketType  OSS类型
     * @param callBack  回调
     * @return 名称
     */
    public String uploadFile( String filePath,OSSBucketType bucketType,SaveCallback callBack) {
        String fileUrl = null;
        // The remote name is built from the login user ID, the current time and the path's
        // extension, but only the URL is handed back to the caller.
        String fileName = FileUtils.getUploadFileName(filePath);
        OSSFile bigfFile = mOssService.getOssFile(getFileOssBucket(bucketType), fileName);
        try {
            bigfFile.setUploadFilePath(filePath, "raw/binary");
            bigfFile.ResumableUploadInBackground(callBack);//异步非阻塞
            fileUrl = bigfFile.getResourceURL();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileUrl;
    }

    /**
     * 下载 获取文件
     *
     * @param fileName 文件名称
     * @param bucketType   存储空间
     * @param callBack 回调参数
     *
     */
    public void downloadFile(String fileName,OSSBucketType bucketType, GetFileCallback callBack) {
        //获取OSSFile
        try {
            // Uses the same FileManager prefix as FileUtils.getDownLoadFileLocalPath, so the two
            // agree on where a downloaded file ends up.
            String filePath = FileManager.getFileSavePath(bucketType) + fileName;//保存路径
            OSSFile bigFile = mOssService.getOssFile(getFileOssBucket(bucketType), fileName);
            ResumableTaskOption option = new ResumableTaskOption();
            // The resumable download is retried up to 2 times and split across 2 threads.
            option.setAutoRetryTime(2);	//重试次数
            option.setThreadNum(2);//线程数目
            bigFile.ResumableDownloadToInBackground(filePath, option, callBack);
        } catch (Exception e) {
            // Any exception thrown before the download is queued is only printed, so the callback
            // receives nothing from this call.
            e.printStackTrace();
        }
    }

}
