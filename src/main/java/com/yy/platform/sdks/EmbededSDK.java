/*
 * Keeps one process-wide loader for the payment plugin APK and forwards the app's entry points
 * into it by reflection. On construction it loads a previously installed upgrade file if its
 * stored MD5 still matches. Otherwise it extracts the bundled APK into app files and loads that,
 * then starts an UpgradeThread. Application, receiver, service and activity hooks call static
 * methods or create instances in the loaded plugin, and createPayment wraps the plugin payment in
 * EmbededPayment. reload swaps in a new verified file, records it in preferences and re-runs init
 * with the saved Application.
 */
package com.yy.platform.sdks;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.yy.pay.sdk.YYPayment;
import com.yy.platform.sdks.utils.Md5Util;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 内嵌式支付SDK：加载已校验的升级APK，否则释放内置APK，并通过反射转发调用。
 */
public class EmbededSDK {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile EmbededSDK instance;

    private final Context context;

    /**
     * Current plugin loader. reload replaces it, but objects created earlier keep using the
     * previous one.
     */
    private DexClassLoader loader;

    /**
     * Saved by init so reload can initialise a newly loaded plugin. Stays null if init was never
     * called.
     */
    private Application application;

    private EmbededSDK(final Context context) {
        // The upgrade file is used only if preferences hold a non-empty version, a non-empty file
        // name that exists in app files, and a non-empty MD5 that matches the file. Any other case
        // sets this flag and falls back to the bundled APK.
        boolean isLoadErr = false;
        this.context = context;

        final SharedPreferences preferences = this.context.getSharedPreferences("yy_pay", Context.MODE_PRIVATE);
        final String version = preferences.getString("version", "");
        if (!TextUtils.isEmpty(version)) {
            final String filename = preferences.getString("file", "");
            if (!TextUtils.isEmpty(filename)) {
                final File file = this.context.getFileStreamPath(filename);
                if (file.exists()) {
                    final String md5 = preferences.getString("md5", "");
                    if (TextUtils.isEmpty(md5)) {
                        // A file with no MD5, or a wrong one, is deleted and its version and MD5
                        // entries removed, so later launches go straight to the bundled APK. The
                        // file entry is left as it was.
                        file.delete();
                        preferences.edit().remove("version").remove("md5").commit();
                        isLoadErr = true;
                    } else {
                        boolean checkResult = Md5Util.checkMd5(file, md5);
                        if (checkResult) {
                            Log.i("YY-VERSION", version);
                            final String absolutePath = file.getAbsolutePath();
                            // The parent is the system class loader rather than this app's loader,
                            // so plugin classes resolve separately from the host's. This is why
                            // payments, listeners and fee points cross over through reflection and
                            // proxies.
                            this.loader = new DexClassLoader(absolutePath, file.getParent(), null,
                                    ClassLoader.getSystemClassLoader());
                            isLoadErr = false;
                        } else {
                            file.delete();
                            preferences.edit().remove("version").remove("md5").commit();
                            isLoadErr = true;
                        }
                    }

                } else {
                    isLoadErr = true;
                }
            } else {
                isLoadErr = true;
            }
        } else {
            isLoadErr = true;
        }

        if (isLoadErr) {
            this.extractEmbeddedApk();
        }

        Log.i("YYYY", "SDK-Version:" + this.getCurrentVersion());

        // Started after a loader is set, once per construction, and getInstance allows only one
        // construction.
        new UpgradeThread(this.context).start();
    }

    /**
     * Reads pay.version from the properties resource inside the given loader and keeps the text
     * before the first hyphen, so a value of a-b gives a. Returns null if the resource is absent,
     * the value is empty or loading fails.
     */
    private static String readEmbeddedVersion(final DexClassLoader classLoader) {
        String version = null;

        final InputStream inputStream = classLoader.getResourceAsStream(
                "com/yy/pay/sdk/embedded.properties");
        if (inputStream != null) {
            try {
                final Properties properties = new Properties();
                properties.load(new InputStreamReader(inputStream));
                final String value = properties.getProperty("pay.version");
                if (!TextUtils.isEmpty(value)) {
                    final String[] parts = value.split("-");
                    version = parts[0];
                }
            } catch (final Exception e) {
                // ignore.
            } finally {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                }
            }
        }

        return version;
    }

    private void extractEmbeddedApk() {

        // 删除原文件
        final File apkFile = this.context.getFileStreamPath("yy_pay_default.apk");
        // The old copy is deleted first because the file is then opened in append mode, which
        // would otherwise add the new bytes after the old ones.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // 拷贝文件
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(
                    "com/yy/pay/sdk/embedded_pay");
            outputStream = this.context.openFileOutput("yy_pay_default.apk", Context.MODE_APPEND);
            final byte[] buffer = new byte[1024];

            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            int readSize = inputStream.read(buffer);

            while (readSize > 0) {
                outputStream.write(buffer, 0, readSize);
                readSize = inputStream.read(buffer);
            }
        } catch (final Exception e) {
            Log.e("YY", "EmbededSDK", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final IOException e1) {
                    // Do nothing.
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e1) {
                    // Do nothing.
                }
            }
        }

        this.loader = new DexClassLoader(apkFile.getAbsolutePath(), apkFile.getParent(), null,
                ClassLoader.getSystemClassLoader());
    }

    public static EmbededSDK getInstance(final Context context) {
        if (instance == null) {
            synchronized (EmbededSDK.class) {
                if (instance == null) {
                    // Stores the application context, so the first caller's activity or service is
                    // not retained. Later calls ignore their context argument.
                    instance = new EmbededSDK(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * 创建新的对象。
     */
    public YYPayment createPayment() {
        // Any failure yields an ErrorPayment, so callers always get a non-null payment that
        // reports errors to its listeners.
        YYPayment payment = null;
        try {
            final Class clazz = this.loader.loadClass("com.yy.pay.PaymentFactory");
            final Method method = clazz.getMethod("createPayment");
            final Object sourcePayment = method.invoke(null);

            payment = new EmbededPayment(this.loader, sourcePayment);
        } catch (final Exception e) {
            Log.e("YY", "createPayment Error", e);
            payment = new ErrorPayment();
        }

        return payment;
    }

    public YYPayment createPayment(final byte[] extra) {

        YYPayment payment = null;
        try {
            final Class clazz = this.loader.loadClass("com.yy.pay.PaymentFactory");
            // The extra bytes go unchanged to the plugin factory's byte-array overload.
            final Method method = clazz.getMethod("createPayment", byte[].class);
            final Object sourcePayment = method.invoke(null, extra);

            payment = new EmbededPayment(this.loader, sourcePayment);
        } catch (final Exception e) {
            Log.e("YY", "onReceive Error", e);
            payment = new ErrorPayment();
        }

        return payment;
    }

    public String getCurrentVersion() {
        return EmbededSDK.readEmbeddedVersion(this.loader);
    }

    /**
     * 启动支付SDK。
     */
    public void init(final Application app) {

        this.application = app;

        try {

            final Class clazz = this.loader.loadClass("com.yy.platform.YYEApplication");
            final Method method = clazz.getMethod("init", Application.class);
            method.invoke(null, app);
        } catch (final Exception e) {
            Log.e("YY", "Init Application Error", e);
        }
    }

    public EmbededActivity newActivity() {

        // Unlike createPayment there is no fallback: returns null if the plugin activity class
        // cannot be loaded or instantiated.
        EmbededActivity activity = null;
        try {

            final Class clazz = this.loader.loadClass("com.yy.platform.YYEActivity");
            final Object sourceActivity = clazz.newInstance();
            activity = new EmbededActivity(sourceActivity);
        } catch (final Exception e) {
            Log.e("YY", "onReceive Error", e);
        }

        return activity;
    }

    /**
     * 将广播转交给内嵌SDK处理。
     */
    public void onReceive(final Context context, final Intent intent) {
        try {
            final Class clazz = this.loader.loadClass("com.yy.platform.YYEReceiver");
            final Method method = clazz.getMethod("onReceive", Context.class, Intent.class);
            method.invoke(null, context, intent);
        } catch (final Exception e) {
            Log.e("YY", "onReceive Error", e);
        }
    }

    public void onServiceCreate(final Service service) {
        try {
            final Class clazz = this.loader.loadClass("com.yy.platform.YYEService");
            final Method method = clazz.getMethod("onCreate", Service.class);
            method.invoke(null, service);
        } catch (final Exception e) {
            Log.e("YY", "onServiceCreate Error", e);
        }
    }

    public void onServiceStart(final Service service, final Intent intent, final int startId) {
        try {
            final Class clazz = this.loader.loadClass("com.yy.platform.YYEService");
            final Method method = clazz.getMethod("onStart", Service.class, Intent.class, Integer.TYPE);
            method.invoke(null, service, intent, startId);
        } catch (final Exception e) {
            Log.e("YY", "onServiceStart Error", e);
        }
    }

    public boolean reload(final String filename, final String version, final String md5) {

        boolean reloaded = false;
        final SharedPreferences preferences = this.context.getSharedPreferences("yy_pay", Context.MODE_PRIVATE);
        final File file = this.context.getFileStreamPath(filename);
        // Returns false before touching the loader unless an MD5 is given, the file exists and
        // Md5Util.checkMd5 accepts it.
        if (TextUtils.isEmpty(md5) || !file.exists() || !Md5Util.checkMd5(file, md5)) {
            Log.e("YYYY", "UpgradeThread-Md5 Error-" + version);
            return reloaded;
        }
        final DexClassLoader newLoader = new DexClassLoader(file.getAbsolutePath(), file.getParent(), null,
                ClassLoader.getSystemClassLoader());

        // 检查文件版本是否一致
        final String embeddedVersion = EmbededSDK.readEmbeddedVersion(newLoader);
        // The version inside the APK must equal the expected one, ignoring case, and a null read
        // never matches. Only then is the loader swapped, the file recorded for the next launch
        // and the saved Application re-initialised.
        if (version.equalsIgnoreCase(embeddedVersion)) {
            this.loader = newLoader;
            // 将最新版本信息存入preference
            preferences.edit().putString("version", version).putString("file", filename).putString("md5", md5)
                    .commit();
            this.init(this.application);
            Log.i("YYYY", "reload-" + version);
            reloaded = true;
        } else {
            Log.e("YYYY", "UpgradeThread-Version Error-" + version + "<>" + embeddedVersion);
        }

        return reloaded;
    }
}
