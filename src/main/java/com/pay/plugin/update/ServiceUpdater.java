/*
 * Makes sure the external payment service is installed, using one shared instance. checkAndUpdate
 * returns at once if the com.alipay.android.app package is present. Otherwise it shows a progress
 * dialog and starts an UpdateCheckTask, which copies the bundled APK to the cache and asks the
 * server whether that version needs updating. UPDATE_FOUND leads through DownloadThread to
 * downloadPlugin, whose progress comes back as PROGRESS messages, and PROGRESS 100 closes the
 * dialog and shows the install prompt. activity, apkPath and progressDialog are shared between the
 * UI thread and these workers.
 */
package com.pay.plugin.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.mellario.free.net.HttpHelper;

public final class ServiceUpdater {
	/**
	 * Created in the static block, so every caller of getInstance shares activity, apkPath and the
	 * dialog.
	 */
	private static ServiceUpdater instance;
    /**
     * Message codes read by UpdateHandler: UPDATE_FOUND carries the download URL in obj, and
     * PROGRESS carries a percentage in arg1, where 100 means ready to install and a negative value
     * means failure.
     */
    static final int UPDATE_FOUND = 0;
	static final int PROGRESS = 1;
    ProgressDialog progressDialog;
    Activity activity;
    UpdateHandler updateHandler;
    String apkPath;

    static
    {
    	ServiceUpdater.instance = new ServiceUpdater();
    }

    private ServiceUpdater()
    {
        this.progressDialog = null;
        this.activity = null;
        // Handler's no-argument constructor binds to the Looper of the thread that first
        // initializes this class, so that thread must have one.
        this.updateHandler = new UpdateHandler(this);
        this.apkPath = "";
    }

    /**
     * 复制asset目录中的Apk到指定路径
     * @param context
     * @param name apk名称
     * @param outPath 指定路径
     * @return 是否复制成功
     */
    static boolean copyAsset(final Context context, final String name, final String outPath) {
            AssetManager assetManager;
            InputStream inputStream;
            boolean copied = false;
            FileOutputStream fileOutputStream;
            fileOutputStream = null;
            inputStream = null;
            
            try {
                assetManager = context.getAssets();
                inputStream = assetManager.open(name);
                final File file = new File(outPath);
                // The result of createNewFile is ignored; an existing file is truncated by the
                // FileOutputStream below.
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer;
                buffer = new byte[1024];
                int bufferSize = 0;
                while ((bufferSize = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferSize);
                }
                // Reached only after the whole asset was written; after an IOException a partial
                // file can stay on disk.
                copied = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
                        fileOutputStream.close();
                    } catch (IOException ioException) {
                    }
				}
				if (inputStream != null) {
					try {
                        inputStream.close();
                    } catch (IOException localIOException) {
                    }
				}
			}
            return copied;
    }

    /**
     * @return ServiceUpdater
     */
    public static ServiceUpdater getInstance()
    {
        return ServiceUpdater.instance;
    }

    /**
     * 检查是否有更新
     * @param packageInfo PackageInfo
     * @return String返回更新地址，或者返回null表示没有更新
     */
    String checkUpdateUrl(final PackageInfo packageInfo) {

    	// This default is sent when the archive could not be parsed, for example after a failed
    	// asset copy.
    	String version = "1.0.0";
    	if (packageInfo != null) {
    		version = packageInfo.versionName;
    	}
    	
    	try {
            String updateUrl = null;
    		final JSONObject rstObj = this.requestUpdateInfo(version);

            if(rstObj!=null)
            {

	            // A missing needUpdate or updateUrl key throws JSONException, which is caught
	            // below and treated as no update.
	            if (rstObj.getString("needUpdate").equalsIgnoreCase("true"))
	                updateUrl = rstObj.getString("updateUrl");
	            return updateUrl;
            } else {
            	return null;
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        return null;
    }

    /**
     * 向服务端请求更新信息并返回
     * @param version 当前版本号
     * @return JSONObject 服务端返回的更新信息
     */
    private JSONObject requestUpdateInfo(final String version) {
        JSONObject result;
        result = null;
        try {

	        final JSONObject data = new JSONObject();
	        // The body looks like
	        // {"action":"update","data":{"platform":"android","version":"1.0.0","partner":""}},
	        // with key order left to JSONObject.
	        data.put("action", "update");
	        final JSONObject params = new JSONObject();
	        params.put("platform", "android");
	        params.put("version", version);
	        params.put("partner", "");
	        data.put("data", params);
	        result = this.postRequest(data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
    }

    /**
     * 安装Apk提示框
     * @param context 上下文
     * @return boolean true表示弹出提示框，否则没有
     */
    boolean showInstallDialog(final Context context) {
        boolean shown;
        shown = false;
        // The prompt is shown only when apkPath names an existing regular file; otherwise nothing
        // appears and false is returned.
        if (new File(this.apkPath).isFile()) {
            shown = true;
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("安装提示");
            alertDialogBuilder.setMessage("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n" + "点击确定，立即安装。");
            alertDialogBuilder.setPositiveButton("确定", new InstallClickListener(this, context));
            alertDialogBuilder.setNegativeButton("取消", new CancelClickListener(this));
            alertDialogBuilder.show();
        }
        return shown;
    }
    
    static PackageInfo getArchiveInfo(final Context context, final String apkPath) {
        // Parses the APK file without installing it; getPackageArchiveInfo returns null if it
        // cannot be parsed.
        return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
    }

    /**
     * 下载Apk
     * @param downloadUrl 下载地址
     * @param savePath 保存路径
     * @return boolean 下载结果成功或失败
     */
    final boolean downloadPlugin(final String downloadUrl, final String savePath) {
        HttpHelper helper;
        boolean downloaded;
        downloaded = false;
        try {
            helper = new HttpHelper(this.activity);
            downloaded = helper.downloadFile(downloadUrl, savePath, new DownloadProgressListener(this));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return downloaded;
    }
    
    private JSONObject postRequest(final String body) {
        final HttpHelper httpHelper = new HttpHelper(this.activity);
        try {
            String postForm = null;
            synchronized (httpHelper) {
                postForm = httpHelper.postForm(body, "https://msp.alipay.com/x.htm");
            }
            // A null response, or one that is not JSON, yields null, which checkUpdateUrl treats
            // as no update.
            if (postForm != null) {
                final JSONObject jsonObject = new JSONObject(postForm);
                return jsonObject;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 检查支付宝安全支付服务是否已安装
     * @return 是否安装
     */
    private boolean isAlipayInstalled() {
    	final List<PackageInfo> installedPackages;
        int i = 0;
        boolean installed;
        installed = false;
        installedPackages = this.activity.getPackageManager().getInstalledPackages(0);
        while (i < installedPackages.size()) {
            if (installedPackages.get(i).packageName.equalsIgnoreCase("com.alipay.android.app")) {
            	installed = true;
                break;
            }
            i++;
        }
        return installed;
    }

    /**
     * 检查是否安装支付宝更新apk，如果没有安装则提示更新并下载安装apk
     * @param act 当前打开本界面的Activity
     * @return boolean 是否已安装
     */
    public final boolean checkAndUpdate(final Activity act) {
        this.activity = act;
        final boolean alipayInstalled = this.isAlipayInstalled();
        if (!alipayInstalled) {
            // The APK path is the app cache's temp.apk, where UpdateCheckTask copies the bundled
            // asset.
            this.apkPath = this.activity.getCacheDir().getAbsolutePath() + "/temp.apk";
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setTitle(null);
            this.progressDialog.setMessage("正在检测安全支付服务…");
            this.progressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so it stays until UpdateHandler dismisses it on
            // PROGRESS 100 or on failure.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            new Thread(new UpdateCheckTask(this)).start();
        }
        // false means the check has started, not that it failed; the outcome arrives later through
        // dialogs.
        return alipayInstalled;
    }
}
