package com.mellario.freesky.dynamicload;

public interface ClassLoadNotify {
	void result(String jarName, long jarVer, Class<?> cls, Object impl);
}
