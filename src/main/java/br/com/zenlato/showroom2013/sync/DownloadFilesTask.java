/*
 * Downloads a list of requests in the background behind a non-cancelable progress dialog, updating
 * a bar and an n/total counter after each file. The run stops at the first failed file. The server
 * timestamp is saved only when every file succeeded, so the next check lists the same changes
 * again. On failure it shows a retry popup when no network is up, or a closing dialog on a first
 * install. Global.getContext() must be an Activity for the finish calls.
 */
package br.com.zenlato.showroom2013.sync;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.utils.Global;

import java.util.ArrayList;

public class DownloadFilesTask extends AsyncTask<ArrayList<Request>, Integer, Boolean> {
	int countFiles;
	boolean isFirstTime;
	WebService webservice;
	ProgressDialog mProgressDialog;
	Dialog progressDialog;
	
	public DownloadFilesTask(WebService webservice) {
		super();
		this.webservice = webservice;
		
		// A stored timestamp of 0 means no sync has ever completed, and that is what makes
		// failures here close the screen.
		isFirstTime = (webservice.getTimestamp() == 0);
	}

	@Override
	protected void onPreExecute() {

		progressDialog = new Dialog(Global.getContext(), android.R.style.Theme_Dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.customprogress);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		progressDialog.setCancelable(false);

		progressDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(ArrayList<Request>... requests) {
		ArrayList<Request> allRequests = new ArrayList<Request>();
		boolean success = false;
		
		// All batches passed to execute are flattened into one ordered list.
		for (ArrayList<Request> batch : requests) {
			for (Request r : batch) {
				allRequests.add(r);
			}
		}
		countFiles = allRequests.size();
		
		// With no requests the loop never runs and success stays false, so nothing is saved.
		for(int i = 0; i < countFiles; i++) { 
			success = webservice.download(allRequests.get(i));
			if (!success) {
				break;
			}				
			// Sends the percent and the count; e.g. the third of 8 files gives (3/8)*100 = 37.5,
			// cast to 37, and 3.
			publishProgress((int) (((float) (i + 1) / countFiles) * 100), i + 1);
		}
		
		if (success) {
			webservice.setTimestamp();
		}
		
		return success;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		ProgressBar bar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
		bar.setProgress(progress[0]);
		
		TextView tv = (TextView) progressDialog.findViewById(R.id.counter);
		tv.setText(progress[1] + "/" + countFiles); 
	}

	@Override
	protected void onPostExecute(Boolean success) {
		progressDialog.dismiss();
		
		
		// With a network up on a later run, a failure shows nothing and leaves the stored
		// timestamp unchanged.
		if (!success) {
			if (webservice.hasConnection()) {

				if (isFirstTime) {
					finishDialog();
				}
			}else {				
				askRetry();
				
			}
		}
		progressDialog.dismiss();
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
				// Retries the whole request list from its start, including files already saved.
				new DownloadFilesTask(webservice).execute(webservice.getRequests());
				retryDownloadPopup.dismiss();
			}
		}); 
		
		cancel.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				retryDownloadPopup.dismiss();
				// Cancel closes the screen only when nothing was ever synced.
				if (isFirstTime ) {
					((Activity) Global.getContext()).finish();
				}
			}
		}); 
		
		retryDownloadPopup.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		retryDownloadPopup.show();
		
	
	}
	private void finishDialog() {
		final Dialog dialog = new Dialog(Global.getContext(), android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		ImageButton close = (ImageButton) dialog.findViewById(R.id.dialogButton);
		TextView text = (TextView) dialog.findViewById(R.id.dialogMessage);
		text.setText(Global.getContext().getString(R.string.server_failed));
		
		close.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				dialog.dismiss();
				((Activity) Global.getContext()).finish();
			}
		}); 
		
		dialog.show();

	}
}
