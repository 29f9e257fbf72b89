/*
 * Forwards reflective proxy calls to a wrapped OrderGenerator: only a method named
 * generateOrderId, matched ignoring case, is passed on, and every other call returns null.
 */
package com.yy.platform.sdks;

import com.yy.pay.sdk.OrderGenerator;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OrderGeneratorProxy implements InvocationHandler {

	private final OrderGenerator orderGenerator;

	public OrderGeneratorProxy(DexClassLoader classLoader, OrderGenerator orderGenerator) {
		this.orderGenerator = orderGenerator;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getName().equalsIgnoreCase("generateOrderId")) {
			return orderGenerator.generateOrderId();
		}
		return null;
	}
}
