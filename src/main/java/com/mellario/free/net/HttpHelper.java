/*
 * Sends HTTP requests for an activity: a form post returning text, a raw post returning bytes and
 * the status, a GET returning an open connection, and a resumable download reporting percentages.
 * Every request method first asks getProxy for a mobile-network proxy, then applies the shared
 * 10-second timeouts. The activity constructor changes settings for the whole process, keep-alive
 * and the HTTPS hostname verifier, and these affect every connection in the app. Failures are
 * printed and returned as null or false instead of thrown.
 */
package com.mellario.free.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.mellario.free.pay.PayUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {

	Activity activity = null;

	public HttpHelper(Activity activity) {
		this.activity = activity;
		// Build.VERSION.SDK holds the API level as a string. From level 14 keep-alive is turned
		// off for every HttpURLConnection in the process, not only for this object's connections.
		if (Integer.valueOf(Build.VERSION.SDK) >= 14) {
			System.setProperty("http.keepAlive", "false");
		}
		// Sets the default for all HttpsURLConnection instances; the verifier forwards to the
		// platform check it captured when its class loaded.
		HttpsURLConnection
				.setDefaultHostnameVerifier(new PlatformHostnameVerifier(this));
	}

	/**
	 * Returns an HTTP proxy only when the active network is available, mobile and has a default
	 * proxy host. Otherwise it returns null, and callers connect directly.
	 */
	private Proxy getProxy() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// 是手机网络，判断手机网络状态
			String proxyHost = android.net.Proxy.getDefaultHost();// 获取代理ip
			int proxyPort = android.net.Proxy.getDefaultPort();// 获取代理端口
			if (proxyHost != null) {
				InetSocketAddress addr = new InetSocketAddress(proxyHost,
						proxyPort);
				return new Proxy(java.net.Proxy.Type.HTTP, addr);
			}
		}
		return null;
	}

	private int connectTimeout = 10 * 1000;
	private int readTimeout = 10 * 1000;

	/**
	 * Sends from as UTF-8 through postBytes and decodes the reply with the platform default
	 * charset; the status code is dropped.
	 */
	private String postString(String from, String url) {
		String ret = null;
		try {
			int[] code = new int[1];
			byte[] body = postBytes(from.getBytes("utf-8"), url, code);
			ret = new String(body);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sends from as the single URL-encoded form field requestData and returns the reply as text.
	 * It returns null on IOException, which HttpURLConnection also throws from getInputStream for
	 * error statuses such as 404.
	 */
	public final String postForm(String from, String url) {
		Proxy proxy = getProxy();

		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		nvps.add(new BasicNameValuePair("requestData", from));
		String ret = null;

		URL requestUrl = null;
		HttpURLConnection conn = null;
		UrlEncodedFormEntity entity = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			entity = new UrlEncodedFormEntity(nvps, "utf-8");

			requestUrl = new URL(url);
			if (proxy != null) {
				conn = (HttpURLConnection) requestUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) requestUrl.openConnection();
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);

			conn.setDoOutput(true);
			conn.addRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=utf-8");

			conn.connect();

			os = conn.getOutputStream();
			entity.writeTo(os);
			os.flush();
			is = conn.getInputStream();
			ret = PayUtil.readText(is);
		} catch (IOException e) {
			// A certificate-validation failure is taken to mean the device clock is wrong; the
			// toast touches the UI, so it is posted with runOnUiThread.
			if (null != e.getMessage() && -1 != e.getMessage().indexOf("validate certificate"))
				activity.runOnUiThread(new TimeErrorToast(this));
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the connection only for status 200, leaving the caller to read it and call
	 * disconnect. Other statuses, malformed URLs and I/O errors give null. getResponseCode is what
	 * sends the request.
	 */
	public final HttpURLConnection openGet(String url) {
		Proxy proxy = getProxy();

		HttpURLConnection conn = null;
		URL requestUrl = null;
		try {
			requestUrl = new URL(url);
			if (proxy != null) {
				conn = (HttpURLConnection) requestUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) requestUrl.openConnection();
			}
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (200 == conn.getResponseCode()) {
				return conn;
			} else {
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final boolean downloadFile(String url, String save,
			ProgressListener listener) {
		Proxy proxy = getProxy();

		URL requestUrl = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile os = null;
		boolean ret = false;
		try {
			File saveFile = new File(save);
			long pos = 0;
			// createNewFile returns false when the file already exists, and its length then
			// becomes the resume offset. A missing parent directory makes it throw, which ends in
			// onProgress(-1).
			if (!saveFile.createNewFile()) {
				pos = saveFile.length();
			}

			requestUrl = new URL(url);
			if (proxy != null) {
				conn = (HttpURLConnection) requestUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) requestUrl.openConnection();
			}
			// For example, "bytes=1000-" asks only for what follows 1000 saved bytes.
			conn.setRequestProperty("Range", "bytes="
					+ Long.valueOf(pos).toString() + "-");

			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoInput(true);
			conn.connect();

			long max = conn.getContentLength();

			// An unknown length (-1) or an empty reply skips the loop, so the method returns false
			// without calling the listener.
			if (max > 0) {
				// the reply holds the bytes after pos, so the whole file is pos + max
				max += pos;
				int current = 0;

				listener.onProgress(current);
				is = conn.getInputStream();
				os = new RandomAccessFile(saveFile, "rw");
				final byte buffer[] = new byte[1024];
				int len = 0;
				os.seek(pos);
				while ((len = is.read(buffer)) > 0) {
					pos += len;
					os.write(buffer, 0, len);
					// For example, 1000 bytes saved and 3000 remaining give max 4000; after one
					// 1024-byte read pos is 2024 and t is 50. The listener hears 0 first, then
					// each higher whole percent at most once.
					long t = (pos * 100 / max);
					if (t > current) {
						current = (int) t;
						listener.onProgress(current);
					}
				}

				ret = true;
			}
		} catch (IOException e) {
			listener.onProgress(-1);
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Posts from as the raw body; code needs at least one element and receives the status. Only
	 * 200 returns the reply bytes, any other status returns null, and an IOException before the
	 * status is read leaves code[0] unchanged.
	 */
	public final byte[] postBytes(byte[] from, String url, int[] code) {
		Proxy proxy = getProxy();

		URL requestUrl = null;
		HttpURLConnection conn = null;
		ByteArrayEntity entity = null;
		byte[] ret = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			entity = new ByteArrayEntity(from);

			requestUrl = new URL(url);
			if (proxy != null) {
				conn = (HttpURLConnection) requestUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) requestUrl.openConnection();
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);

			conn.setDoOutput(true);
			conn.addRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=utf-8");
			conn.connect();

			os = conn.getOutputStream();
			entity.writeTo(os);
			os.flush();
			code[0] = conn.getResponseCode();
			if (200 == code[0]) {
				is = conn.getInputStream();
				ret = PayUtil.readBytes(is);
			} else if (503 == code[0]) { // Service Temporarily Unavailable
			} else if (301 == code[0]) { // Moved Permanently 永久移动，请求的资源已被永久的移动到新URI，返回信息会包括新的URI，浏览器会自动定向到新URI。

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Leaves activity null and changes no setting for the process.
	 */
	public HttpHelper() {

	}

	private void installHostnameVerifier() {
		HttpsURLConnection
				.setDefaultHostnameVerifier(new PlatformHostnameVerifier(this));
	}

	/**
	 * 获取 SharedPreferences，失败时删除配置文件后重试
	 */
	public static SharedPreferences openPreferences(Context context,
			String name, int mode) {
		SharedPreferences preferences = null;
		try {
			preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		} catch (Exception e) {
			// The deleted file takes its stored values with it, and an exception from the retry is
			// not caught.
			String filepath = context.getFilesDir().getParent() + "/shared_prefs/"+name+".xml";
			File file = new File(filepath);
			file.delete();
			preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		return preferences;
	}
}
