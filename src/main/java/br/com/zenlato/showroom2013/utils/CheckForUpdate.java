package br.com.zenlato.showroom2013.utils;

import android.app.Activity;

public class CheckForUpdate {
	public CheckForUpdate(Activity activity) { }
	public void checkUpdate() { }
	public boolean isDialogOpen() { return false; }
}
