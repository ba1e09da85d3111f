package com.threed.jpct.util;

/**
 * Stand-in for the jPCT-AE 3D engine's MemoryHelper: compacting memory does nothing here.
 */
public class MemoryHelper {
	public static void compact() {
	}
}
