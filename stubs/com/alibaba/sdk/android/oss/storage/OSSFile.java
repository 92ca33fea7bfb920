// Replacement for the Aliyun OSS Android SDK's OSSFile, written for this app's calls: one object of a bucket.
// Upload = HTTP PUT of the file's bytes to getResourceURL(); download = HTTP GET of it (a broken download is
// taken up again with a Range request). Both run off the calling thread; callbacks come on that thread.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class OSSFile {

	private static final int BUFFER_SIZE = 8 * 1024;

	private final OSSService service;
	private final OSSBucket bucket;
	private final String objectKey;
	private String uploadFilePath;
	private String contentType;

	public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
		this.service = service;
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	/** The file to upload and its content type; throws when the file is not there. */
	public void setUploadFilePath(String filePath, String contentType) throws FileNotFoundException {
		File file = new File(filePath);
		if (!file.isFile()) {
			throw new FileNotFoundException(filePath);
		}
		this.uploadFilePath = filePath;
		this.contentType = contentType;
	}

	/** The object's public URL: http://<bucket>.<hostId>:8080/<objectKey>. */
	public String getResourceURL() {
		return "http://" + getHost() + ":" + OSSService.FILE_STORE_PORT + "/" + objectKey;
	}

	private String getHost() {
		return bucket.getBucketName() + "." + service.getGlobalDefaultHostId();
	}

	private URL getRequestURL() throws IOException {
		try {
			return new URI("http", null, getHost(), OSSService.FILE_STORE_PORT, "/" + objectKey, null, null).toURL();
		} catch (URISyntaxException e) {
			throw new IOException("Bad object key: " + objectKey, e);
		}
	}

	private HttpURLConnection open(String method, String type, String ossHeaders) throws IOException {
		ClientConfiguration conf = service.getClientConfiguration();
		HttpURLConnection conn = (HttpURLConnection) getRequestURL().openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(conf.getConnectTimeout());
		conn.setReadTimeout(conf.getSocketTimeout());
		conn.setUseCaches(false);
		String date = service.getRequestDate();
		conn.setRequestProperty("Date", date);
		String authorization = service.signRequest(method, "", type == null ? "" : type, date, ossHeaders,
				"/" + bucket.getBucketName() + "/" + objectKey);
		if (authorization != null) {
			conn.setRequestProperty("Authorization", authorization);
		}
		return conn;
	}

	private static String readError(HttpURLConnection conn) {
		try {
			InputStream in = conn.getErrorStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** Uploads the file set by setUploadFilePath in the background. */
	public void ResumableUploadInBackground(final SaveCallback callback) {
		service.execute(new Runnable() {
			@Override
			public void run() {
				upload(callback);
			}
		});
	}

	/**
	 * Sends the whole file in a single PUT and never resumes a broken upload, unlike the SDK's
	 * resumable upload, which sends the file in parts and picks up after the last part that
	 * arrived.
	 */
	private void upload(SaveCallback callback) {
		if (uploadFilePath == null) {
			callback.onFailure(objectKey, new OSSException("No upload file set for " + objectKey));
			return;
		}
		HttpURLConnection conn = null;
		try {
			File file = new File(uploadFilePath);
			long total = file.length();
			String ossHeaders = "";
			if (service.getGlobalDefaultACL() != null) {
				ossHeaders = "x-oss-object-acl:" + service.getGlobalDefaultACL() + "\n";
			}
			conn = open("PUT", contentType, ossHeaders);
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			if (service.getGlobalDefaultACL() != null) {
				conn.setRequestProperty("x-oss-object-acl", service.getGlobalDefaultACL().toString());
			}
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(total);
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			try {
				byte[] buf = new byte[BUFFER_SIZE];
				long sent = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					sent += n;
					callback.onProgress(objectKey, (int) sent, (int) total);
				}
				out.flush();
			} finally {
				in.close();
				out.close();
			}
			int code = conn.getResponseCode();
			if (code / 100 == 2) {
				conn.getInputStream().close();
				callback.onSuccess(objectKey);
			} else {
				callback.onFailure(objectKey, new OSSException("Upload of " + objectKey + " failed: HTTP " + code + " "
						+ readError(conn)));
			}
		} catch (IOException e) {
			callback.onFailure(objectKey, new OSSException("Upload of " + objectKey + " failed: " + e, e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads the object to filePath in the background. The bytes go to filePath + ".tmp" first;
	 * a broken transfer is taken up again from there up to option's retry count.
	 */
	public void ResumableDownloadToInBackground(final String filePath, final ResumableTaskOption option,
			final GetFileCallback callback) {
		service.execute(new Runnable() {
			@Override
			public void run() {
				download(filePath, option == null ? 0 : option.getAutoRetryTime(), callback);
			}
		});
	}

	private void download(String filePath, int retries, GetFileCallback callback) {
		File target = new File(filePath);
		File temp = new File(filePath + ".tmp");
		if (target.getParentFile() != null && !target.getParentFile().exists()) {
			target.getParentFile().mkdirs();
		}
		// A leftover .tmp file is deleted here, so a broken download is taken up again only by the
		// retries of this same call, not by a later call.
		if (temp.exists()) {
			temp.delete();
		}
		OSSException failure = null;
		for (int attempt = 0; attempt <= retries; attempt++) {
			HttpURLConnection conn = null;
			try {
				long have = temp.exists() ? temp.length() : 0;
				conn = open("GET", "", "");
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				boolean append;
				long total;
				if (code == HttpURLConnection.HTTP_PARTIAL && have > 0) {
					append = true;
					total = have + conn.getContentLengthLong();
				} else if (code == HttpURLConnection.HTTP_OK) {
					append = false;
					have = 0;
					total = conn.getContentLengthLong();
				} else {
					callback.onFailure(objectKey, new OSSException("Download of " + objectKey + " failed: HTTP " + code
							+ " " + readError(conn)));
					return;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(temp, append);
				try {
					byte[] buf = new byte[BUFFER_SIZE];
					long received = have;
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						received += n;
						callback.onProgress(objectKey, (int) received, (int) (total >= 0 ? total : received));
					}
					if (total >= 0 && received < total) {
						throw new IOException("Connection closed after " + received + " of " + total + " bytes");
					}
				} finally {
					in.close();
					out.close();
				}
				if (target.exists()) {
					target.delete();
				}
				if (!temp.renameTo(target)) {
					callback.onFailure(objectKey, new OSSException("Cannot write " + filePath));
					return;
				}
				callback.onSuccess(objectKey, filePath);
				return;
			} catch (IOException e) {
				failure = new OSSException("Download of " + objectKey + " failed: " + e, e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		temp.delete();
		callback.onFailure(objectKey, failure);
	}
}
