package br.com.zenlato.showroom2013.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.utils.CheckForUpdate;
import br.com.zenlato.showroom2013.utils.Global;

import java.io.IOException;
import java.io.InputStream;

/**
 * SplashActivity, this is the Splash Activity that is visible while application
 * is loading. After Loading the first activity on the stack will be the Main
 * Menu Activity.
 * 
 */
public class SplashActivity extends Activity {
	/**
	 * Delay time to be used on Splash Screen
	 */
	private static final long DELAY_TIME = 1000;

	/**
	 * State of the OK button into the Legal Term Dialog. Initially Disabled.
	 */
	private boolean bt_ok_state = false;

	/**
	 * Handler used to execute the transition to Main Menu Activity
	 */
	private Handler animationHandler = new Handler();

	/**
	 * This is a Dialog used on flashActivity to be presented with legal terms,
	 * at this app it has been used html format.
	 */
	private Dialog mDialog;

	/**
	 * Main Splash Image layout, used to invalidate the drawable after finishing
	 */
	private ImageView splash_image;
	
	/**
	 * Created in onCreate and used from onStart and from the delayed runnable, so it must exist
	 * before either of those runs.
	 */
	private CheckForUpdate checkForUpdate;

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so the update check repeats each time the activity becomes visible
		// again, not only on first launch.
		checkForUpdate.checkUpdate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first so that anything below that reads the global context sees this activity.
		Global.setContext(this);

		checkForUpdate = new CheckForUpdate(this);

		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "onCreate SplashActivity");
			Global.logHeap(SplashActivity.class);
		}

		// Checks if this app is running on a LG Phone
		if (!checkIfRunningOnLGPhone()) {
			setNotLGUI();
		}
		else {
			// splash_image is assigned only in this branch; on the LG-only screen it stays null.
			setContentView(R.layout.splash);
			splash_image = (ImageView) findViewById(R.id.splash_image);
		}
	}

	/**
	 * Check if this application is running on a LG Android device. The
	 * manufacturer check is currently disabled, so this always returns true.
	 * 
	 * @return if is running on LG phone
	 */
	private boolean checkIfRunningOnLGPhone() {
		// The manufacturer is read and trimmed, but the result does not affect the return value.
		String sManufacturer = Build.MANUFACTURER;
		sManufacturer = sManufacturer.trim();

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the LG-only screen is shown this flag is false, and no transition is ever
		// scheduled.
		if (Global.RUNNING_ON_LG_PHONE) {
			// Post the CallBack to invoke the Main Menu Activity
			animationHandler.postDelayed(callMainMenuActivity, DELAY_TIME);
		}

		if (Global.DEBUG_MODE) {

			Log.d(Global.TAG, "onResume SplashActivity");
			Global.logHeap(SplashActivity.class);
		}
	}

	/**
	 * If it is not on LG Phone don't start the Main Menu Activity at all, show
	 * the LG-only screen instead. OK Button only will close the APP.
	 */
	private void setNotLGUI() {
		// Cleared here so onResume will not schedule the transition to the main menu.
		Global.RUNNING_ON_LG_PHONE = false;
		setContentView(R.layout.lg_only);
		Button notLGOK = (Button) findViewById(R.id.ok_button_not_LG);
		notLGOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// splash_image is assigned only in the other onCreate branch, so it is null on
				// this screen when this line runs.
				splash_image.invalidateDrawable(splash_image.getDrawable());
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Remove Callback for Main Menu Activity
		animationHandler.removeCallbacks(callMainMenuActivity);

		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "onPause SplashActivity");
			Global.logHeap(SplashActivity.class);
		}
	}

	/**
	 * Called on Handler after time exceed the DELAY_TIME variable value. This is
	 * the runnable that will call the start of the Main Menu Activity. If the
	 * legal terms weren't accepted yet we will launch the legal terms dialog.
	 */
	public final Runnable callMainMenuActivity = new Runnable() {

		public void run() {

			SharedPreferences sharedPreferences = getSharedPreferences(Global.PREFS_NAME, Context.MODE_PRIVATE);

			// The stored flag defaults to false, so a first install always goes through the legal
			// terms dialog.
			if (sharedPreferences.getBoolean(Global.LEGAL_TERMS_ACCEPTED, false) == false) {

				// While the update dialog is open, neither the terms dialog nor the main menu is
				// shown, and nothing here posts the callback again. A terms dialog still showing
				// from before a pause is kept, with its tick.
				if (!checkForUpdate.isDialogOpen() && (mDialog == null || !mDialog.isShowing()))
					createDialog();

			} else {
				if (!checkForUpdate.isDialogOpen())
					startMainActivity();
			}
		}
	};

	/**
	 * Start the Main Menu Activity here, the first method to be executed is the
	 * onCreate method of the Main Menu Activity.
	 */
	private void startMainActivity() {

		Intent mainIntent = new Intent(SplashActivity.this, MainMenuActivity.class);
		SplashActivity.this.startActivity(mainIntent);

		// This must follow startActivity so the fade animation applies to the transition just
		// started.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		splash_image.invalidateDrawable(splash_image.getDrawable());
		splash_image.invalidate();
		SplashActivity.this.finish();
	}

	/**
	 * This is the default alert dialog for the lg app, with html file as a
	 * string.
	 */
	protected void createDialog() {
		/* Create custom Dialog */
		mDialog = new Dialog(SplashActivity.this, android.R.style.Theme_Dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.legal_term);

		CheckBox check = (CheckBox) mDialog.findViewById(R.id.check);
		WebView terms = (WebView) mDialog.findViewById(R.id.terms); // WebView
		Button agree = (Button) mDialog.findViewById(R.id.agree);
		Button disagree = (Button) mDialog.findViewById(R.id.disagree);

		// Calculate the size
		int sizeText = (int) ((int) getResources().getDimension(R.dimen.textViewSize) / getResources().getDisplayMetrics().scaledDensity);
		terms.getSettings().setDefaultFontSize(sizeText);

		InputStream raw = getResources().openRawResource(R.raw.legal_terms);
		try {
			// The buffer is sized from available() and filled with a single read, so the whole
			// terms file is expected to arrive in one read.
			byte[] b = new byte[raw.available()];
			raw.read(b);
			// new String(b) decodes with the platform default charset, even though "utf-8" is
			// passed to the WebView.
			terms.loadDataWithBaseURL(null, new String(b), "text/html", "utf-8", null);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				raw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/* Set listener buttons */
		agree.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Acceptance is stored only after the checkbox has been ticked; until then the
				// button just shows a hint toast.
				if (bt_ok_state) {

					SharedPreferences settings = getSharedPreferences(Global.PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();

					editor.putBoolean(Global.LEGAL_TERMS_ACCEPTED, true);
					// commit() writes synchronously, so the flag is stored before the main menu
					// starts.
					editor.commit();

					startMainActivity();

					mDialog.dismiss();

				} 
				else {

					View layout = getLayoutInflater().inflate(R.layout.customtoast, null);

					TextView msg = (TextView) layout.findViewById(R.id.toastMessage);
					msg.setText(R.string.legal_term_scroll);

					Toast toast = new Toast(SplashActivity.this);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(layout);
					toast.show();
				}
			}
		});

		disagree.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				SplashActivity.this.finish();
				splash_image.invalidateDrawable(splash_image.getDrawable());
				splash_image.invalidate();
			}
		});

		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				bt_ok_state = isChecked;

				if (bt_ok_state) {
					agree.setBackgroundResource(R.drawable.custom_button_enabled);
				} else {
					agree.setBackgroundResource(R.drawable.custom_button_disable);
				}
			}
		});

		/* Listener for cancel press */
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Backing out of the dialog counts as refusing the terms and closes the app.
				SplashActivity.this.finish();
			}
		});

		/* Dialog fills the screen width */

		ViewGroup.LayoutParams params = mDialog.getWindow().getAttributes();
		// The width is set on the window attributes before show() so the dialog spans the full
		// screen.
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		mDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "Destroying SplashActivity");
			Global.logHeap(SplashActivity.class);
		}
	}
}
