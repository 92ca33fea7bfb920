// Replacement for the Aliyun OSS Android SDK's OSSService, written for this app's calls.
// Objects live in this project's file store (the backend replacement), reached over plain HTTP:
// an object's URL is http://<bucket>.<hostId>:8080/<objectKey> (hostId as the app sets it, e.g.
// oss-cn-shenzhen.aliyuncs.com); PUT stores the bytes, GET returns them.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class OSSService {

	/** The port the file store listens on. */
	public static final int FILE_STORE_PORT = 8080;

	private Context applicationContext;
	private String globalDefaultHostId;
	private AccessControlList globalDefaultACL;
	private AuthenticationType authenticationType;
	private TokenGenerator globalDefaultTokenGenerator;
	private long standardTimeOffsetMillis;
	private ClientConfiguration clientConfiguration = new ClientConfiguration();
	private ThreadPoolExecutor executor;

	OSSService() {
	}

	public void setApplicationContext(Context context) {
		this.applicationContext = context;
	}

	/** The region host; a bucket's host is <bucket>.<hostId>. */
	public void setGlobalDefaultHostId(String hostId) {
		this.globalDefaultHostId = hostId;
	}

	/** Sent as x-oss-object-acl with every upload. */
	public void setGlobalDefaultACL(AccessControlList acl) {
		this.globalDefaultACL = acl;
	}

	public void setAuthenticationType(AuthenticationType authenticationType) {
		this.authenticationType = authenticationType;
	}

	/** Signs every request (Authorization header) when the authentication type is ORIGIN_AKSK. */
	public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
		this.globalDefaultTokenGenerator = tokenGenerator;
	}

	/** The current time as the server counts it; request dates are shifted by the difference. */
	public void setCustomStandardTimeWithEpochSec(long epochSec) {
		this.standardTimeOffsetMillis = epochSec * 1000L - System.currentTimeMillis();
	}

	/** Timeouts of each request; maxConnections bounds the transfers running at once (read at the first one). */
	public synchronized void setClientConfiguration(ClientConfiguration conf) {
		this.clientConfiguration = conf;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(this, bucket, objectKey);
	}

	// ---- used by OSSFile ----

	public String getGlobalDefaultHostId() {
		return globalDefaultHostId;
	}

	public AccessControlList getGlobalDefaultACL() {
		return globalDefaultACL;
	}

	/** The Authorization value for a request, or null when requests are not signed. */
	public String signRequest(String httpMethod, String md5, String type, String date, String ossHeaders,
			String resource) {
		if (authenticationType != AuthenticationType.ORIGIN_AKSK || globalDefaultTokenGenerator == null) {
			return null;
		}
		return globalDefaultTokenGenerator.generateToken(httpMethod, md5, type, date, ossHeaders, resource);
	}

	/** The RFC 1123 date for the Date header, in the server's time. */
	public String getRequestDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(System.currentTimeMillis() + standardTimeOffsetMillis));
	}

	public ClientConfiguration getClientConfiguration() {
		return clientConfiguration;
	}

	/** Runs an upload or download off the calling thread, at most maxConnections at a time. */
	public synchronized void execute(Runnable task) {
		if (executor == null) {
			int n = Math.max(1, clientConfiguration.getMaxConnections());
			final AtomicInteger count = new AtomicInteger();
			executor = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
					new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "oss-" + count.incrementAndGet());
							t.setDaemon(true);
							return t;
						}
					});
			executor.allowCoreThreadTimeOut(true);
		}
		executor.execute(task);
	}
}
