/*
 * Finds or installs a checked copy of the named plugin jar and hands its path to ApkLoader. load
 * records the plugin name, which resolvePluginFile and installPlugin use for file names and the
 * preference key. resolvePluginFile picks a plugin directory, looks up the last chosen file stem
 * in SharedPreferences, and reuses that jar only if JarParser accepts it and its version reaches
 * PluginLoaderBase.minVersion; otherwise installPlugin extracts a fresh copy. The chosen stem is
 * saved again for the next call.
 */
package com.ql.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ql.sdk.libapkrunner.apkrunner.ApkLoader;
import com.ql.sdk.libapkrunner.apkrunner.RunnerFlags;

import java.io.File;

final class PluginLoader extends PluginLoaderBase {

	/**
	 * Preferences file mapping each plugin name to the stem of its last chosen jar, e.g. "demo" to
	 * "demo_3".
	 */
	private final static String PREFS_NAME = "freeplugins_Ver";
	private String pluginName;
	/**
	 * Set by resolvePluginFile from the jar it returns.
	 */
	private JarInfo currentInfo; //当前加载的插件信息
	
	private static PackageInfo getArchiveInfo(Context context, String apkPath){
		PackageManager packageManager = context.getPackageManager();
		return packageManager.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
	}
	
	private static JarInfo parseJarInfo(String jarPath) throws Exception{
		return JarParser.parse(jarPath);
	}
	
	/**
	 * 更新插件
	 */
	private File resolvePluginFile(Context context){
		
		String pluginPath;
		
		boolean externalUsable=FileUtils.canUseExternalStorage(8);//获得外存卡存储权限通过
		
		if(!externalUsable){//无外存，在内存开辟硬件卡权限
			pluginPath= FileUtils.getDir(context, "plugins");
		}else{
			pluginPath =StoragePaths.pluginsDir;
		}
		// A non-zero status from checkDir means the directory could not be prepared, and
		// resolution fails.
		if(FileUtils.checkDir(pluginPath)!=0){
			return null;
		}
		
		/*获得当前版本*/
		final String currentVersion=getSavedVersion(context,pluginName);
		
		File pluginFile=null;
		// getSavedVersion returns "" when nothing is stored, so the empty check covers the first
		// run.
		if(currentVersion==null||currentVersion.length()==0){
			//没更新过
			pluginFile=installPlugin(pluginPath);
		}else{
			//检查现有的是否可用
			
			pluginFile=new File(pluginPath,currentVersion+".jar");
			if(!pluginFile.exists()){
				pluginFile=installPlugin(pluginPath);
			}else{
				//现有版本不可用，用asset中的
				try {
					JarInfo info=parseJarInfo(pluginFile.getAbsolutePath());
					// Versions are read unsigned, so the default minVersion of 0 never forces a
					// reinstall here.
					if(info.version<minVersion){
						pluginFile.delete();
						pluginFile=installPlugin(pluginPath);
					}
				} catch (Exception e) {
					// Any parse failure, including a checksum mismatch, discards the jar and falls
					// back to a fresh install.
					pluginFile.delete();
					pluginFile=installPlugin(pluginPath);
				}
			}
		}
		if(pluginFile==null) return null;
		
		try {
			// Parsed again after any install so currentInfo matches the file actually returned.
			currentInfo=parseJarInfo(pluginFile.getAbsolutePath());
		} catch (Exception e) {
			return null;
		}
		// Strips the four-character ".jar" suffix; e.g. demo_3.jar is saved as demo_3, which the
		// next call turns back into demo_3.jar.
		saveVersion(context,pluginName,pluginFile.getName().substring(0, pluginFile.getName().length()-4));
		
		return pluginFile;
	}
	
	private static void saveVersion(Context context, String name, String version){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(name, version);
		// commit writes synchronously, so the stem is stored before load goes on.
		editor.commit();
		
	}
	
	/**
	 * 安装插件到插件目录
	 * 
	 * @return 插件文件，失败时为null
	 */
	private File installPlugin(String pluginPath){
		
		// Extraction goes to a fixed temporary name per plugin, which is renamed once its version
		// is known.
		File extractedFile = new File(pluginPath,pluginName +"_dexres_tmp.jar");
		if(FileUtils.extractPlugin(pluginName,extractedFile)!=0){
			return null;
		}

		long version;
		try {
			// Parsing both checks the checksum and yields the version used in the final name, e.g.
			// demo_3.jar.
			JarInfo info=parseJarInfo(extractedFile.getAbsolutePath());
			version=info.version;
			final String duplicatedLibName = pluginName +"_"+version+".jar" ;
			File realLibFile = new File(pluginPath,duplicatedLibName);
			
			// A present file with the same version is kept if it still parses; the fresh extract
			// replaces it only when it fails.
			if(!realLibFile.exists()) {
				extractedFile.renameTo(realLibFile);
			}else {
				// 已存在的jar先校验，校验失败再替换
				try {
					parseJarInfo(realLibFile.getAbsolutePath());
				}catch(Exception e){
					realLibFile.delete();
					extractedFile.renameTo(realLibFile);
				}
			}
			
			return realLibFile;
		}catch(Exception ex){
			return null;
		}finally {
			// Runs on every path and removes whatever extract remains at the temporary name,
			// renamed or not.
			extractedFile.delete();
		}
	}
	
	private static String getSavedVersion(Context context, String name){
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(name, "");
	}
	
	public final void load(final ContextWrapper context,final String packageName,String entry,final LoadCallback callback){

		// Must be set before resolvePluginFile, which builds file names and the preference key
		// from it.
		pluginName=packageName;
		File pluginFile=resolvePluginFile(context);//解析出来文件地址

		if(pluginFile==null){
			callback.onFailure();
			return;
		}else{
			String apkFile = pluginFile.getAbsolutePath();
			// The callback is invoked directly on the calling thread once these calls return.
			ApkLoader resLoader = ApkLoader.create(context, apkFile);
			RunnerFlags.prepare();
			String entryClass=null;//传入的entry不使用
			if(entryClass!=null){ //可以在newInstance之前获得classloader. 目前没使用到这个特性
				try {
					Class<?> cls=resLoader.getClassLoader().loadClass(entryClass);
					cls.newInstance();
					callback.onSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure();
				}
			}else{
				callback.onSuccess();
			}
		}
	}

	/**
	 * 加载指定路径的插件，entry不为空时实例化入口类
	 */
	public final void loadWithEntry(ContextWrapper context, String apkFile, String entry, LoadCallback callback) {
		// Unlike load, the path is used as given: no directory lookup, checksum parse or saved
		// version.
		ApkLoader resLoader = ApkLoader.create(context, apkFile);
		RunnerFlags.prepare();
		if(entry!=null){
			try {
				// The entry class needs an accessible no-arg constructor; any failure to load or
				// create it is reported through onFailure.
				Class<?> cls=resLoader.getClassLoader().loadClass(entry);
				cls.newInstance();
				
				callback.onSuccess();
				
			} catch (Exception e) {
				e.printStackTrace();
				callback.onFailure();
			}
		}else{
			callback.onSuccess();
		}
	}
}
