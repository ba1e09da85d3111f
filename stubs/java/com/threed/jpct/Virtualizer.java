package com.threed.jpct;

import android.content.Context;

public class Virtualizer {
	public void setContext(Context c) { }
}
