/*
 * Abstract entry point for plugin loading; create returns a new PluginLoader on each call, and
 * minVersion is a process-wide threshold that loader reads.
 */
package com.ql.plugin;

import android.content.ContextWrapper;

/**
 * 插件配置加载基类,加载项目中包含jar库的插件
 */
public abstract class PluginLoaderBase {
	
	/**
	 * 最低版本号，默认为0，低于此版本的已有插件会被重新安装
	 */
	public static long minVersion=0;
	
	
	/**
	 * 创建配置加载器
	 */
	public static PluginLoaderBase create(){
		
		return new PluginLoader();
	}
	
	public abstract void load(ContextWrapper context,final String packageName,String entry,final LoadCallback callback);
	public abstract void loadWithEntry(ContextWrapper context, String apkFile, String entry, LoadCallback callback);
	
	
	/**
	 * 加载默认的插件(只加载1个插件)
	 */
	private void loadDefault(ContextWrapper context, final String defaultHost,final LoadCallback callback){
		load(context, defaultHost, null, callback);
	}

}
