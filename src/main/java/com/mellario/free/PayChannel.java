package com.mellario.free;

public class PayChannel {
	public int id;
	public String icon;
	public String name;
}
