/*
 * Helpers for placing a plug-in file on the device: checking external storage for free space,
 * getting or creating a private directory, and copying a bundled class-path resource into a target
 * file. Failures come back as false or -1 instead of being thrown.
 */
package com.ql.plugin;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 插件文件的存储与释放
 */
public final class FileUtils {

	/**
	 * 外存卡已挂载且剩余空间不少于sizeMb兆字节
	 */
	public static boolean canUseExternalStorage(long sizeMb) {
		try {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return false;
			}
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// sizeMb is multiplied as a long, so 100 becomes 104857600 bytes with no int overflow.
			return stat.getAvailableBytes() >= sizeMb * 1024 * 1024;
		} catch (Exception e) {
			// Any failure reading the storage stats counts as unusable storage.
			return false;
		}
	}

	public static String getDir(Context context, String name) {
		return context.getDir(name, Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * @return 0 目录可用，-1 无法创建
	 */
	public static int checkDir(String path) {
		File dir = new File(path);
		// An existing directory succeeds without mkdirs; a path that already exists as a plain
		// file gives -1.
		if (dir.isDirectory() || dir.mkdirs()) {
			return 0;
		}
		return -1;
	}

	/**
	 * 把随应用发布的插件（本包下的同名资源）复制到目标文件
	 *
	 * @return 0 成功，-1 失败
	 */
	public static int extractPlugin(String pluginName, File target) {
		// The name resolves relative to this class's package unless it starts with a slash.
		InputStream in = FileUtils.class.getResourceAsStream(pluginName);
		if (in == null) {
			return -1;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return 0;
		} catch (Exception e) {
			// Removes the partial copy so a half-written plug-in file is not left at the target.
			target.delete();
			return -1;
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
