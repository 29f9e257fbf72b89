/*
 * Asks a remote endpoint whether a newer pay package exists, downloads it to app-private storage,
 * checks its MD5 and passes it to EmbededSDK.reload. Every run ends in scheduleRetry. Online, a
 * Timer fires UpgradeTimerTask, which starts a new UpgradeThread. Offline, UpgradeReceiver waits
 * for a connectivity broadcast and does the same. The static retryCount, shared by all instances,
 * sets the delay: it is reset to 0 after a run that ends without a failure flag and grows with
 * each failing run.
 */
package com.yy.platform.sdks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.yy.pay.sdk.util.HttpUtil;
import com.yy.platform.sdks.utils.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UpgradeThread extends Thread {

	/**
	 * When the incremented count reaches this, it is set back to 1, so failure delays cycle from 2
	 * up to 24 hours.
	 */
	public static final int RETRY_LIMIT = 24;
	/**
	 * Static so the count outlives the new UpgradeThread instance that each retry creates.
	 */
	private static AtomicInteger retryCount = new AtomicInteger(0);
	/**
	 * Registered only on the offline path; UpgradeReceiver unregisters it through this thread's
	 * context.
	 */
	BroadcastReceiver receiver = new UpgradeReceiver(this);
	final Context context;

	public UpgradeThread(Context context) {
		this.context = context;
	}

	/**
	 * False when there is no ConnectivityManager or no active network, or when the active network
	 * reports itself unavailable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}

		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return false;
		}

		return true;
	}

	/**
	 * True only for a 200 response whose body was fully copied. A non-200 status returns false and
	 * leaves the file untouched. Errors from client.execute propagate, while read and write errors
	 * are swallowed and leave the result false.
	 */
	private boolean downloadFile(String filename, String downloadUrl) throws IOException {
		boolean isSuccess = false;
		HttpClient client = HttpUtil.createClient(context);

		HttpGet request = new HttpGet(downloadUrl);
		HttpResponse response = client.execute(request);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			File file = context.getFileStreamPath(filename);
			// The file is opened in append mode below, so without this delete a new download would
			// be added after the old bytes.
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = null;
			InputStream inputStream = null;
			try {
				fos = context.openFileOutput(filename, Context.MODE_APPEND);
				inputStream = response.getEntity().getContent();
				byte[] buffer = new byte[1024];
				int bytesRead = inputStream.read(buffer);
				// read returns -1 at end of stream; a 0 return also ends the loop.
				while (bytesRead > 0) {
					fos.write(buffer, 0, bytesRead);
					bytesRead = inputStream.read(buffer);
				}
				isSuccess = true;
			} catch (Exception e) {
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return isSuccess;
	}

	private void scheduleRetry() {
		if (isNetworkAvailable()) {
			Timer timer = new Timer();
			// The default is 24 hours in milliseconds. With retryCount 3 the delay becomes 3600000
			// * 4, which is 4 hours.
			long upgradePeriod = 3600000 * 24;
			if (retryCount.get() > 0) {
				upgradePeriod = 3600000 * (retryCount.get() + 1);
			}
			timer.schedule(new UpgradeTimerTask(this), upgradePeriod);
		} else {
			// Wait for connectivity before trying again
			IntentFilter filter = new IntentFilter();
			// Either broadcast wakes UpgradeReceiver, which starts a new run that checks the
			// network again.
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			context.getApplicationContext().registerReceiver(receiver, filter);
		}
	}

	/**
	 * Compare two versions as string [x.x.x]
	 * 
	 * @return >0 : arg1 > arg2<br />
	 *         =0 : arg1 = arg2<br />
	 *         <0 : arg1 < arg2<br />
	 */
	public static int compareVersion(String arg1, String arg2) {
		int result = 0;

		// The magnitude of the result is the 1-based position where the versions first differ. For
		// example, 1.2.3 against 1.4 gives -2. A part that is not numeric throws
		// NumberFormatException.
		String[] arg1Ints = arg1.split("\\.");
		String[] arg2Ints = arg2.split("\\.");

		for (int i = 0; i < arg1Ints.length; i++) {
			// All shared parts match and arg1 has extra parts, so arg1 counts as greater; 1.2.0
			// against 1.2 gives 3.
			if (i >= arg2Ints.length) {
				result = i + 1;
				return result;
			}
			int arg1Int = Integer.parseInt(arg1Ints[i]);
			int arg2Int = Integer.parseInt(arg2Ints[i]);
			if (arg1Int > arg2Int) {
				result = i + 1;
				return result;
			}
			if (arg1Int < arg2Int) {
				result = -i - 1;
				return result;
			}
		}
		// For example, 1.2 against 1.2.0 gives -3, because the longer version wins even when its
		// extra part is 0.
		if (arg1Ints.length < arg2Ints.length) {
			result = -arg1Ints.length - 1;
		}

		return result;
	}

	@Override
	public void run() {
		if (isNetworkAvailable()) {
			Log.i("YYYY", "UpgradeThread-Start");

			// From 0 this goes to 1 on the first run. A count of 23 goes to 24, is set back to 1,
			// and gives a 2-hour delay.
			if (retryCount.incrementAndGet() >= RETRY_LIMIT) {
				retryCount.set(1);
			}

			try {
				HttpClient client = HttpUtil.createClient(context);
				List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
				queryParams.add(new BasicNameValuePair("package", "pay"));

				// If the resource is missing this is null, and the exception that follows is
				// swallowed below; scheduleRetry still runs.
				InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("com/yy/pay/sdk/pay.properties");

				Properties properties = new Properties();
				properties.load(new InputStreamReader(inputStream));
				inputStream.close();

				// Keeps only the text before the first hyphen, so 2.1.0-beta becomes 2.1.0.
				String payVersion = properties.getProperty("pay.version").split("-")[0];
				queryParams.add(new BasicNameValuePair("version", payVersion));

				// The query is package=pay plus the version above, encoded as UTF-8.
				URI uri = URIUtils.createURI("https", "upgrade.example", -1, "/safe_api/upgrade/jar", URLEncodedUtils.format(queryParams, "UTF-8"), null);
				HttpGet request = new HttpGet(uri);
				HttpResponse response = client.execute(request);

				// Only decides whether retryCount goes back to 0, which gives a 24-hour wait, or
				// keeps its raised value, which gives a shorter retry.
				boolean releaseLock = true;
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					Log.e("YYYY", "UpgradeThread-Http Status:" + response.getStatusLine().getStatusCode());
					releaseLock = false;
				} else {
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					Properties envelope = new Properties();
					// The response body is itself parsed as properties with the keys version, md5
					// and download.
					envelope.load(new StringReader(body));
					String version = envelope.getProperty("version");
					String md5Url = envelope.getProperty("md5");
					String url = envelope.getProperty("download");

					if (TextUtils.isEmpty(version)) {
						Log.i("YYYY", "UpgradeThread-Empty Version");
						releaseLock = true;
					} else {
						String currentVersion = EmbededSDK.getInstance(context).getCurrentVersion();
						// Downloads when no version is loaded yet or the loaded one is lower; an
						// equal or higher remote version skips the download.
						if (TextUtils.isEmpty(currentVersion) || compareVersion(currentVersion, version) < 0) {
							HttpGet md5Request = new HttpGet(md5Url);
							HttpClient md5Client = HttpUtil.createClient(context);
							HttpResponse md5Response = md5Client.execute(md5Request);
							String serverMd5 = "";
							if (md5Response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								// Keeps the first space-separated token of the body; a non-200
								// response leaves it empty.
								serverMd5 = EntityUtils.toString(md5Response.getEntity()).split(" ")[0];
							}

							if (TextUtils.isEmpty(serverMd5)) {
								Log.e("YYYY", "UpgradeThread-Empty Md5");
								releaseLock = false;
							} else {
								// For version 1.3 this gives yy_pay_1.3.apk.
								String filename = MessageFormat.format("yy_pay_{0}.apk", version);
								File apkFile = context.getFileStreamPath(filename);
								// A failed or partial file is deleted so that the next attempt
								// starts from an empty file.
								if (!downloadFile(filename, url)) {
									apkFile.delete();
									Log.e("YYYY", "UpgradeThread-Download Error");
									releaseLock = false;
								} else if (!Md5Util.checkMd5(apkFile, serverMd5)) {
									apkFile.delete();
									Log.e("YYYY", "UpgradeThread-Md5 Failed");
									releaseLock = false;
								} else {
									// A failed reload still counts as done, so retryCount resets
									// and the next check waits 24 hours.
									if (!EmbededSDK.getInstance(context).reload(filename, version, serverMd5)) {
										apkFile.delete();
										Log.e("YYYY", "UpgradeThread-Load Error");
									}
									releaseLock = true;
								}
							}
						} else {
							Log.i("YYYY", "UpgradeThread-Version Equals");
							releaseLock = true;
						}
					}
				}

				if (releaseLock) {
					retryCount.set(0);
				}
			} catch (Exception e) {
			} finally {
				// Because this runs in finally, every online run, including one that threw,
				// schedules the next attempt.
				scheduleRetry();
			}
		} else {
			scheduleRetry();
		}
	}
}
