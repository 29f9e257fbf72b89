/*
 * Forwards reflective proxy calls to a wrapped MessageFactory: a method named getMessage, matched
 * ignoring case, gets its first argument unboxed as an int, and every other method returns null.
 */
package com.yy.platform.sdks;

import com.yy.pay.sdk.MessageFactory;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class MessageFactoryProxy implements InvocationHandler {

	private final MessageFactory messageFactory;

	public MessageFactoryProxy(DexClassLoader classLoader, MessageFactory messageFactory) {
		this.messageFactory = messageFactory;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getName().equalsIgnoreCase("getMessage")) {
			// args[0] must be a non-null Integer, or the cast or the unboxing throws.
			return messageFactory.getMessage(((Integer) args[0]).intValue());
		}
		return null;
	}

}
