package com.sysaria.android.util;

/**
 * One touch queued for the engine: pointer id, action and position in the game's space.
 */
public class TouchInfo {
	public int pid;
	public int action;
	public int x;
	public int y;
}
