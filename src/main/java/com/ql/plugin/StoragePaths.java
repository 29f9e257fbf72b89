/*
 * Computes the shared external plugin directory once, at class initialization, as the external
 * storage root followed by freesky/plugins/, e.g. /sdcard/freesky/plugins/ when the root is
 * /sdcard.
 */
package com.ql.plugin;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径，以及常用的文件路径常量
 */
public final class StoragePaths {

	/**
	 * 主应用的目录名
	 */
	private static String appDirName="freesky";
	
	private static String rootDir,dataDir;
	
	private static String sdcardRoot=Environment.getExternalStorageDirectory()+File.separator;
	
	private static String pluginDirName="plugins";
	private static long maxPluginSize=4*1024*1024;
	private static long minPluginSize=2*1024*1024;
	private static String freeskyRoot=sdcardRoot+"freesky"+File.separator;
	
	public static final String pluginsDir=freeskyRoot+"plugins"+File.separator;
	
}
