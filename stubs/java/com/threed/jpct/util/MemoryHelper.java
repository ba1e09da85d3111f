package com.threed.jpct.util;

public class MemoryHelper {
	public static void compact() { }
}
