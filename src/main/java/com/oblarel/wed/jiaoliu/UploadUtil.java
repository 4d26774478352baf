/*
 * Sends one local file plus optional text fields to a URL as a multipart/form-data POST on a new
 * background thread, and reports progress to a listener. uploadFile takes a copy of the current
 * listener and hands everything to toUploadFile. That method checks the file, writes the field
 * parts, the file part header, the raw bytes in 1024-byte chunks and the closing boundary, and
 * then reads the reply. The listener gets initUpload with the file length, then onUploadProcess
 * with the running total after every chunk. It ends with onUploadDone, carrying either the HTTP
 * status and body or -1 with a message. Every path calls the listener on the upload thread, so one
 * must be set before uploadFile.
 */
package com.oblarel.wed.jiaoliu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以 multipart/form-data 方式把文件上传到服务器（在新线程中进行），通过 OnUploadProcessListener 报告进度与结果。
 */
public class UploadUtil {
	/**
	 * Created lazily on first use; getInstance is synchronized so that two threads making the
	 * first call still share one object.
	 */
	private static UploadUtil uploadUtil;
	/**
	 * Each part opens with PREFIX + boundary + LINE_END, and the body closes with PREFIX +
	 * boundary + PREFIX.
	 */
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static final String CONTENT_TYPE = "multipart/form-data";
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds, so each wait is 20
	 * seconds.
	 */
	private static final int TIME_OUT = 20000;// 超时时间
	/**
	 * Shared by every caller of the single instance; uploadFile reads it only once, at call time.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传文件：params 作为表单字段，文件作为名为 fileKey 的部分
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		// Copied before the thread starts, so a later setOnUploadProcessListener does not redirect
		// an upload already under way.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(listener, filePath, fileKey, requestURL, params);
			}
		}).start();
	}

	private void toUploadFile(OnUploadProcessListener listener, String filePath, String fileKey,
			String requestURL, Map<String, String> params) {
		File file = new File(filePath);
		// A missing path or a directory is reported as -1, and no connection is opened.
		if (!file.isFile()) {
			listener.onUploadDone(-1, "文件不存在：" + filePath);
			return;
		}
		// A random UUID is very unlikely to appear inside field values or file bytes; the same
		// string goes in the header and in every delimiter.
		String BOUNDARY = UUID.randomUUID().toString();// 边界标识
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			// Output must be enabled before getOutputStream can be used for the request body.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// 表单字段
			StringBuilder sb = new StringBuilder();
			// A null map just means no text fields are sent; each entry becomes one part whose
			// body is the value followed by CRLF.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"").append(LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
				}
			}
			// 文件部分的头
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
					.append("\"; filename=\"").append(file.getName()).append("\"")
					.append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END);
			sb.append(LINE_END);
			// The fields and the file part header go out as a single UTF-8 chunk, so non-ASCII
			// names and values are sent as UTF-8 bytes.
			dos.write(sb.toString().getBytes("UTF-8"));

			// 文件内容
			listener.initUpload((int) file.length());
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len;
			// Running byte total passed on after each chunk; for a 2500-byte file the listener
			// sees 1024, 2048 and then 2500.
			int curLen = 0;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
				curLen += len;
				listener.onUploadProcess(curLen);
			}
			is.close();
			// The CRLF ends the file bytes, and --boundary-- then tells the server that no more
			// parts follow.
			dos.write(LINE_END.getBytes("UTF-8"));
			dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("UTF-8"));
			dos.flush();
			dos.close();

			// 服务器应答
			int res = conn.getResponseCode();
			// A status of 400 or above keeps its body on the error stream, where getInputStream
			// would throw; if getErrorStream returns null, the result stays empty.
			InputStream input = res >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String result = "";
			if (input != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				while ((len = input.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				input.close();
				result = out.toString("UTF-8");
			}
			listener.onUploadDone(res, result);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a connect or read timeout, is reported as -1 together with
			// the exception message.
			listener.onUploadDone(-1, "上传失败：" + e.getMessage());
		} finally {
			if (conn != null) {
				// Runs on every path, success or failure, so the connection is always released.
				conn.disconnect();
			}
		}
	}

	/**
	 * 上传进度与结果的回调
	 */
	public interface OnUploadProcessListener {
		/** 上传完成：responseCode 为 HTTP 状态码（失败时为 -1），message 为应答内容或错误说明 */
		void onUploadDone(int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 开始上传，fileSize 为文件大小 */
		void initUpload(int fileSize);
	}
}
