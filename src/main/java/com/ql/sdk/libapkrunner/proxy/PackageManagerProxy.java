package com.ql.sdk.libapkrunner.proxy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;

import com.ql.sdk.libapkrunner.apkrunner.ActivityThreadHelper;
import com.ql.sdk.libapkrunner.apkrunner.ApkLoader;
import com.ql.sdk.libapkrunner.apkrunner.RunnerFlags;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 代理PackageManager,需要跟宿主PackageManager区别开来
 */
public final class PackageManagerProxy implements InvocationHandler {

	// 关心的函数,其他就调用原函数
	private static final String RESOLVE_INTENT = "resolveIntent";
	private static final String GET_PACKAGE_INFO = "getPackageInfo";
	private static final String GET_APPLICATION_INFO = "getApplicationInfo";
	private static final String GET_ACTIVITY_INFO = "getActivityInfo";
	private static final String CHECK_PERMISSION = "checkPermission"; 
	private static final String GET_PERMISSION_INFO = "getPermissionInfo";
	private static final String QUERY_INTENT_RECEIVERS = "queryIntentReceivers";
	
	private Object target;

	private static Object wrap(Object target) {
		PackageManagerProxy proxy = new PackageManagerProxy(target);
		return Proxy.newProxyInstance(target.getClass().getClassLoader(),
				target.getClass().getInterfaces(), proxy);
	}

	private PackageManagerProxy(Object target) {
		this.target = target;
	}

	public static void install() {
		Object rawPm = ActivityThreadHelper.getPackageManager();

		Object pmProxy = wrap(rawPm);
		ActivityThreadHelper.setPackageManager(pmProxy);
	}

	private static boolean sameString(String a, String b) {
		return a.equals(b);
	}

	@Override
	public final Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		
		// XXX change private
		if (RunnerFlags.enabled) {
			method.setAccessible(true); 
		
			final String methodName = method.getName();
			final ApkLoader apk = ApkLoader.getInstance();
	
			if (null == apk) {
				try {
					return method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
			
			if (sameString(methodName, RESOLVE_INTENT)) {
				ActivityInfo activityInfo = apk.resolveActivity((Intent) args[0]);
				if (null != activityInfo) {
					ResolveInfo resolveInfo = new ResolveInfo();
					resolveInfo.activityInfo = activityInfo;
					return resolveInfo;
				}
			} else if (sameString(methodName, GET_PACKAGE_INFO)) {
				
				String packageName = (String) args[0];
				if (packageName.equals(apk.getPackageName())) {
					int flags = ((Number) args[1]).intValue(); // a long from API 33 on
					return apk.getPackageInfo(flags);
				}
			} else if (sameString(methodName, GET_APPLICATION_INFO)) {
				String packageName = (String) args[0];
				if (packageName.equals(apk.getPackageName())) {
					return apk.getDefaultPackageInfo().applicationInfo;
				}
			} else if (sameString(methodName, GET_ACTIVITY_INFO)) {
				
				ComponentName component = (ComponentName) args[0];
				ActivityInfo info = apk.findActivity(component.getClassName());
				if (null != info) {
					return info;
				}
			} else if (sameString(methodName, CHECK_PERMISSION)) {
				return PackageManager.PERMISSION_GRANTED;
			} else if (sameString(methodName, GET_PERMISSION_INFO)) {
				return new PermissionInfo();
			} else if (sameString(methodName, QUERY_INTENT_RECEIVERS)) {
				
				List<ResolveInfo> list = new ArrayList<ResolveInfo>(1);
				ResolveInfo ri = new ResolveInfo();
				list.add(ri);
				ri.activityInfo = new ActivityInfo();
				return list;
			}
		}
		
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// the real package manager's own error, as its callers expect it
			throw e.getCause();
		}
	}
}
