package br.com.zenlato.showroom2013.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.activities.SplashActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the version service for the newest version of the app and, when it is newer than the
 * installed one, offers the store page.
 */
public class CheckForUpdate {
	private Activity activity;
	private AlertDialog dialog;
	/** Set once the splash has gone on to the terms or the main menu. */
	private boolean splashWentOn;

	public CheckForUpdate(Activity activity) {
		this.activity = activity;
	}

	public void checkUpdate() {
		new CheckVersionTask().execute();
	}

	/**
	 * The splash asks this when its delay ends and after Later: on false it goes on to the terms or
	 * the main menu, so an answer that comes after that shows nothing.
	 */
	public boolean isDialogOpen() {
		boolean open = dialog != null && dialog.isShowing();
		// This flag never resets: once the splash has seen no open dialog, a late answer shows
		// nothing.
		splashWentOn |= !open;
		return open;
	}

	private class CheckVersionTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(Global.CHECK_FOR_UPDATE_WEB_SERVICE_URL).openConnection();
				// Any answer other than 200 counts as no update.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				// Only the first line is read, as the newest version. An empty body gives null,
				// and the NullPointerException it causes is caught below as no update.
				String newest = reader.readLine();
				reader.close();

				String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
				// A version part that is not a number throws NumberFormatException in isNewer,
				// which is also caught as no update.
				return isNewer(newest.trim(), installed);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean newer) {
			// Shown once at most, and only while the splash still waits.
			if (newer && dialog == null && !splashWentOn) {
				showDialog();
			}
		}
	}

	/**
	 * Compares dotted versions part by part as numbers: "1.10" is newer than "1.9".
	 */
	private static boolean isNewer(String newest, String installed) {
		String[] n = newest.split("\\.");
		String[] i = installed.split("\\.");
		// Missing parts count as zero: "1.2" equals "1.2.0", and "1.2.1" is newer than "1.2".
		for (int k = 0; k < Math.max(n.length, i.length); k++) {
			int a = k < n.length ? Integer.parseInt(n[k]) : 0;
			int b = k < i.length ? Integer.parseInt(i[k]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dialog_title);
		builder.setMessage(R.string.dialog_message);
		builder.setCancelable(false);

		builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
				activity.startActivity(store);
				// The splash is finished after the store opens, so it does not go on to the menu.
				dialog.dismiss();
				activity.finish();
			}
		});

		builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// Dismissed first, so that the splash sees the dialog closed and goes on.
				dialog.dismiss();
				((SplashActivity) activity).callMainMenuActivity.run();
			}
		});

		// Kept in the field because onPostExecute and isDialogOpen test it and both buttons
		// dismiss it.
		dialog = builder.create();
		dialog.show();
	}
}
