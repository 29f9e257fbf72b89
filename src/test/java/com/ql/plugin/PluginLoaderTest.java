/*
 * Robolectric tests for the plug-in loader: parsing and checking the shipped bin jar, installing
 * it, reinstalling it when it falls below a minimum version, and the package manager proxy that a
 * load sets up. shipped() extracts a fresh copy of the bin plug-in into the cache on each call,
 * and poke() overwrites one byte, so each damaged case starts from an intact file. Loads report
 * through the Result callback, which keeps the last outcome. PluginLoaderBase.minVersion is a
 * static shared by all tests, so the test that raises it puts it back in finally.
 */
package com.ql.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.ql.sdk.libapkrunner.apkrunner.ActivityThreadHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
    static class Result implements LoadCallback {
        /**
         * Null until a callback arrives, so assertTrue(result.success) throws NullPointerException
         * if load never answers.
         */
        Boolean success;

        public void onSuccess() {
            success = true;
        }

        public void onFailure() {
            success = false;
        }
    }

    private static File shipped() {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bin.jar");
        // Every call writes the same cache path, replacing any earlier copy, and extractPlugin
        // must return 0.
        assertEquals(0, FileUtils.extractPlugin("bin", f));
        return f;
    }

    private static void poke(File f, long at, int value) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.seek(at);
            // RandomAccessFile.write(int) stores only the low 8 bits of value, at the position
            // just sought.
            raf.write(value);
        }
    }

    @Test
    public void jarParserChecksTheFile() throws Exception {
        assertEquals(4003, JarParser.parse(shipped().getPath()).version);

        File changed = shipped();
        // A changed byte near the end is expected to be caught as a SecurityException, which is
        // separate from the format error below.
        poke(changed, changed.length() - 10, 0x55);
        try {
            JarParser.parse(changed.getPath());
            fail();
        } catch (SecurityException e) {
            assertEquals("IllegalJarFileException", e.getMessage());
        }

        File wrongFormat = shipped();
        // Setting the byte 4 from the end to 2 is expected to read as an unsupported format, and
        // the parser is expected to delete the file as well.
        poke(wrongFormat, wrongFormat.length() - 4, 2);
        try {
            JarParser.parse(wrongFormat.getPath());
            fail();
        } catch (Exception e) {
            assertEquals("JarFormatNotSupportException", e.getMessage());
        }
        assertFalse(wrongFormat.exists());
    }

    @Test
    public void loadInstallsTheShippedPluginAndReinstallsOneBelowMinVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Result result = new Result();
        PluginLoaderBase.create().load(app, "bin", null, result);
        assertTrue(result.success);
        // A load records the installed name, bin_ plus the version, under the plug-in's key in
        // freeplugins_Ver, and it places the jar in the app's plugins directory under that name.
        assertEquals("bin_4003", app.getSharedPreferences("freeplugins_Ver", 0).getString("bin", ""));
        File installed = new File(app.getDir("plugins", 0), "bin_4003.jar");
        assertTrue(installed.exists());

        long saved = PluginLoaderBase.minVersion;
        PluginLoaderBase.minVersion = 5000;
        try {
            // The modification time is set to 1000 ms after the epoch as a marker. With minVersion
            // 5000 above the installed 4003, the second load is expected to rewrite the jar, which
            // changes that time.
            assertTrue(installed.setLastModified(1000));
            PluginLoaderBase.create().load(app, "bin", null, result);
            assertTrue(installed.lastModified() != 1000);
        } finally {
            PluginLoaderBase.minVersion = saved;
        }
    }

    @Test
    public void packageManagerProxyAnswersForTheLoadedPlugin() throws Exception {
        Result result = new Result();
        PluginLoaderBase.create().load(RuntimeEnvironment.getApplication(), "bin", null, result);
        assertTrue(result.success);
        Object pm = ActivityThreadHelper.getPackageManager();
        // The object's type is unknown here, so getPackageInfo(String, long, int) is looked up on
        // its runtime class; a missing method throws NoSuchMethodException.
        Method get = pm.getClass().getMethod("getPackageInfo", String.class, long.class, int.class);
        // com.mellario.pay.sdk is the package of the billing engine that the bin plug-in carries,
        // and the proxy is expected to answer for it once the plug-in is loaded.
        PackageInfo info = (PackageInfo) get.invoke(pm, "com.mellario.pay.sdk", 0L, 0);
        assertEquals("com.mellario.pay.sdk", info.packageName);
    }
}
