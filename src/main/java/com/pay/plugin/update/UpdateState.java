package com.pay.plugin.update;

/**
 * Holds two private static state codes, ready as 1 and idle as 0.
 */
public final class UpdateState {
	private static int stateReady = 1;
	private static int stateIdle = 0;
}
