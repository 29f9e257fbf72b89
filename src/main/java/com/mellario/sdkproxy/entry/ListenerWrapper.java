package com.mellario.sdkproxy.entry;

import java.lang.reflect.Method;

/** Calls the game listener's method of the given name and arity by reflection. */
class ListenerWrapper {
	private final Object listener;

	ListenerWrapper(Object listener) {
		this.listener = listener;
	}

	void call(String name, Object... args) {
		if (listener == null) {
			return;
		}
		for (Method m : listener.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					m.invoke(listener, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}
}
