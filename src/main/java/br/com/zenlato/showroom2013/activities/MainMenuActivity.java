/*
 * Runs the main menu: onCreate binds the buttons and starts a background check of the sync server,
 * and each onResume rewires the buttons. A shared-preference flag picks one of two layouts. When
 * the flag is off, the tracker button acts as exit and the separate exit button is hidden. When it
 * is on, the tracker button mails a PDF copied once from raw resources to external storage, and
 * the exit button is shown. Other buttons open the series screen and the about screen with a fade
 * transition, and destroying the menu ends the process.
 */
package br.com.zenlato.showroom2013.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.sync.VerifyServerTask;
import br.com.zenlato.showroom2013.sync.WebService;
import br.com.zenlato.showroom2013.utils.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Main class Activity. Presents menu options to user.
 * 
 */
public class MainMenuActivity extends Activity {

	public static String TAG = MainMenuActivity.class.getSimpleName();

	private Button selectButton;
	private Button exitButton;
	private Button trackerButton;
	private ImageButton infoButton;
	/**
	 * Read afresh in initButtons on every resume.
	 */
	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Global.setContext(this);
		setContentView(R.layout.main_menu);
		if (Global.DEBUG_MODE) {
			Global.logHeap(MainMenuActivity.class);
		}

		// Init buttons
		selectButton = (Button) findViewById(R.id.select);
		trackerButton = (Button) findViewById(R.id.tracker_send);
		exitButton = (Button) findViewById(R.id.exit);
		infoButton = (ImageButton) findViewById(R.id.info);
		
		// Runs once per creation, unlike the button setup done in onResume.
		initSync();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Listeners and the tracker/exit choice are set on every resume, so a change to the
		// TRACKER_BUTTON preference shows up when the menu returns to the foreground.
		initButtons();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; the method returns false for every key, reporting the event
		// as not consumed.
		super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handle back button
			finish();
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// System.exit(0) ends the whole process after the menu is destroyed, taking any other
		// activity or running task with it.
		System.exit(0);
	}
	
	private void initButtons() {
		selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(MainMenuActivity.this,
						MainActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
		settings = getSharedPreferences(Global.PREFS_NAME, MODE_PRIVATE);
		
		// The preference defaults to false, so until it is set the menu shows only the exit action
		// on the tracker button.
		if (!settings.getBoolean(Global.TRACKER_BUTTON, false)) {
			// Init exit button
			trackerButton.setText(R.string.exit);
			trackerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			exitButton.setVisibility(View.GONE);
		} else {
			// Init tracker button
			trackerButton.setText(R.string.tracker_send);
			trackerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendMail();
				}
			});
			// Init exit button
			exitButton.setVisibility(View.VISIBLE);
			exitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMenuActivity.this, AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
	}

	/**
	 * Send mail method for sending the tracking PDF file
	 */
	private void sendMail() {

		String emailBody = getResources().getString(R.string.email_body);

		// Save resource as a File to be sent
		final File tempTrackerFile;
		try {

			// getAppPath returns null when storage is not mounted; then there is nothing to send.
			String appPath = getAppPath();
			if (appPath == null)
				return;
			tempTrackerFile = new File(appPath);
			// The PDF is copied from the raw resource only when no file exists at the path, so
			// later sends reuse the earlier copy.
			if (!tempTrackerFile.exists()) {
				InputStream assetTrackerFile = getResources().openRawResource(R.raw.lg_identifier);
				int size = assetTrackerFile.available();

				byte[] buffer = new byte[size];

				assetTrackerFile.read(buffer);
				assetTrackerFile.close();

				FileOutputStream trackerOutputStream = new FileOutputStream(tempTrackerFile);
				trackerOutputStream.write(buffer);

				trackerOutputStream.flush();
				trackerOutputStream.close();
			}

			Intent email = new Intent(Intent.ACTION_SEND);

			email.setType("message/rfc822");

			email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
			email.putExtra(Intent.EXTRA_TEXT, emailBody);
			// The attachment is a file URI on external storage, read directly by whichever mail
			// app the user picks.
			email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempTrackerFile));

			// Wraps the send intent in a chooser titled from resources so the user selects the
			// mail app.
			startActivity(Intent.createChooser(email, getText(R.string.tracker_send_title)));

		} catch (IOException e) {
		}
	}

	/**
	 * Get the path of the tracking PDF file on external storage, or null if it is not mounted
	 */
	private String getAppPath() {

		// Stays null unless external storage is mounted, which sendMail treats as nothing to send.
		String appPath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			appPath = Environment.getExternalStorageDirectory().getPath();
			appPath += "/LGShowroom";

			File f = new File(appPath);

			if (!f.exists()) {
				// mkdir creates just this one folder level directly under the storage root.
				f.mkdir();
			}

			// The file name includes the locale string resource, so each locale keeps its own
			// copy.
			appPath += "/lg_identifier_" + getResources().getString(R.string.locale) + ".pdf";
		}

		return appPath;
	}
	
	private void initSync() {
		WebService webservice = new WebService(this, Global.SYNC_IP, Global.SYNC_PORT, Global.SYNC_SERVICE);
		// The server address and service come from Global constants carried by the WebService; the
		// task is executed with no URLs.
		new VerifyServerTask(webservice).execute((URL[]) null);
	}
}
