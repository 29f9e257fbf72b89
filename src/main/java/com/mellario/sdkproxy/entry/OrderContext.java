package com.mellario.sdkproxy.entry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** The fields of the game's order, read and written by name. */
class OrderContext {
	private static final String[] KEYS = { "amount", "orderCode", "title", "description", "callbackUrl" };
	private final Map<String, String> values = new HashMap<String, String>();

	static OrderContext createContext(Object order) throws Exception {
		OrderContext context = new OrderContext();
		for (String key : KEYS) {
			Field f = order.getClass().getDeclaredField(key);
			f.setAccessible(true);
			Object v = f.get(order);
			context.put(key, v == null ? null : String.valueOf(v));
		}
		return context;
	}

	static Object createOrder(Object original, OrderContext context) throws Exception {
		Class<?> cls = original.getClass();
		Object copy = cls.getConstructor(String.class, int.class, String.class, String.class, String.class)
				.newInstance(context.get("title"), Integer.parseInt(context.get("amount")),
						context.get("orderCode"), context.get("description"), context.get("callbackUrl"));
		Field f = cls.getDeclaredField("tradeCode");
		f.setAccessible(true);
		f.set(copy, context.get("tradeCode"));
		return copy;
	}

	String get(String key) {
		return values.get(key);
	}

	void put(String key, String value) {
		values.put(key, value);
	}
}
