/*
 * Lets PluginLoader report whether a plugin load succeeded or failed.
 */
package com.ql.plugin;

public interface LoadCallback {
	void onSuccess();
	void onFailure();
}
