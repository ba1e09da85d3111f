/*
 * Checks in the background whether the server lists new files, then decides on the UI thread how
 * to continue. On a first install it shows a spinner and starts the download at once when there
 * are changes; otherwise it offers a retry or quitting. On later runs it asks the user before
 * downloading and says nothing when there are no changes or no network. Both paths hand the same
 * WebService, with its request list filled by load, to DownloadFilesTask.
 */
package br.com.zenlato.showroom2013.sync;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.utils.Global;

import java.net.URL;
import java.util.ArrayList;

public class VerifyServerTask extends AsyncTask<URL, Integer, Boolean> {
		boolean isFirstTime;
		ProgressDialog loadDialog;
		WebService webservice;
		
		public VerifyServerTask(WebService webservice) {
			super();
			this.webservice = webservice;
			// A stored timestamp of 0 means no sync has completed yet, so only that run blocks the
			// screen with a spinner.
			isFirstTime = (webservice.getTimestamp() == 0);
		}

		@Override
		protected void onPreExecute() {
			if (isFirstTime) {
				loadDialog = new ProgressDialog(Global.getContext());
				loadDialog.setIndeterminate(true);
				loadDialog.setCancelable(false);
				loadDialog.show();
				loadDialog.setContentView(R.layout.progressdialog);
			}
		}

		@Override
		protected Boolean doInBackground(URL... params) {
			boolean hasRequests = false;
			
			// Without an active network, load is skipped and the result is false, the same as an
			// empty listing.
			if (webservice.hasConnection()) {
				hasRequests = webservice.load();
			}
			return hasRequests;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}

		@Override
		protected void onPostExecute(Boolean hasRequests) {
			
			// loadDialog exists only on a first run, hence the null check.
			if (loadDialog != null) {
				loadDialog.dismiss();
			}

			if (hasRequests) {
				if (isFirstTime) {
					new DownloadFilesTask(webservice).execute(webservice.getRequests());

				} else {
					createShouldDownloadPopup();
				}

			} else {
				
				if (isFirstTime) {
					askRetry();
				}
			}
		}
		
		/**
		 * Offers a later update. OK starts DownloadFilesTask with the loaded requests; cancel
		 * keeps the current timestamp, so the same changes are listed next time.
		 */
		protected void createShouldDownloadPopup() {
			final Dialog shouldDownloadPopup = new Dialog(Global.getContext(), android.R.style.Theme_Dialog);
			shouldDownloadPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			shouldDownloadPopup.setContentView(R.layout.custompopup);
			shouldDownloadPopup.setCancelable(false);
			shouldDownloadPopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			Button ok = (Button) shouldDownloadPopup.findViewById(R.id.ok);
			Button cancel = (Button) shouldDownloadPopup.findViewById(R.id.cancel);

			ok.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					new DownloadFilesTask(webservice).execute(webservice.getRequests());
					shouldDownloadPopup.dismiss();
				}
			}); 
			
			cancel.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					shouldDownloadPopup.dismiss();
				}
			}); 
			
			shouldDownloadPopup.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
			shouldDownloadPopup.show();
		}
		
		
		private void askRetry() {
			final Dialog retryDownloadPopup = new Dialog(Global.getContext(), android.R.style.Theme_Dialog);
			retryDownloadPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			retryDownloadPopup.setContentView(R.layout.custompopup);
			retryDownloadPopup.setCancelable(false);
			
			TextView text = (TextView) retryDownloadPopup.findViewById(R.id.message);
			text.setText(R.string.connection_failed);

			retryDownloadPopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			Button ok = (Button) retryDownloadPopup.findViewById(R.id.ok);
			Button cancel = (Button) retryDownloadPopup.findViewById(R.id.cancel);

			ok.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					// A fresh task is needed because an AsyncTask runs only once.
					new VerifyServerTask(webservice).execute((URL []) null);
					retryDownloadPopup.dismiss();
				}
			}); 
			
			cancel.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					retryDownloadPopup.dismiss();
					// Cancel ends the whole process rather than only the activity.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}); 
			
			retryDownloadPopup.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
			retryDownloadPopup.show();
		}

}
