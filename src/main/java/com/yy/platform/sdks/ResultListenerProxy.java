/*
 * Turns a proxy call named onFinish, matched ignoring case, into a typed call on a wrapped
 * ResultListener; the first argument goes through EmbededFeePointConvertor and the rest are cast.
 * Every call returns null.
 */
package com.yy.platform.sdks;

import com.yy.pay.sdk.domain.FeePoint;
import com.yy.pay.sdk.listeners.ResultListener;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ResultListenerProxy implements InvocationHandler {
	private final ResultListener listener;

	public ResultListenerProxy(DexClassLoader classLoader, ResultListener listener) {
		this.listener = listener;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		if (method.getName().equalsIgnoreCase("onFinish")) {
			// Expects six arguments in this order: fee point, success flag, price, order number,
			// code, message. Too few arguments or a wrong type throws.
			FeePoint feePoint = EmbededFeePointConvertor.toFeePoint(args[0]);
			// A null args[1] throws NullPointerException on unboxing.
			boolean successed = (Boolean) args[1];
			Long price = (Long) args[2];
			String orderNo = (String) args[3];
			String code = (String) args[4];
			String message = (String) args[5];
			listener.onFinish(feePoint, successed, price, orderNo, code, message);
		}
		return null;
	}
}
