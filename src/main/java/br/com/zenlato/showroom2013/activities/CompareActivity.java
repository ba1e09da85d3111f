/*
 * Lets the user pick a second series to compare against the one named by the "serie_name" extra.
 * It reuses the cover-flow adapter held in Global with the current series hidden. It returns the
 * picked series name under "serie" with RESULT_OK, or RESULT_CANCELED when back is pressed.
 */
package br.com.zenlato.showroom2013.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.data.Serie;
import br.com.zenlato.showroom2013.utils.CoverFlow;
import br.com.zenlato.showroom2013.utils.Global;

public class CompareActivity extends Activity {
	private CoverFlow coverFlow;
	private ProgressDialog progressDialog;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		Global.setContext(this);
		setContentView(R.layout.main);
		
		//resets the primary activity's flipper view to first screen
		if (ShowRoomActivity.flipper != null) {
			ShowRoomActivity.flipper.setDisplayedChild(0);
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		//getting the serie name from the intent and getting its position
		String currentSerie = getIntent().getStringExtra("serie_name");
		// Index of the current series in the full list; this is the adapter slot that is hidden
		// below.
		int position = Global.getSerieList(this).getSeriePosition(currentSerie);
		
		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        // The adapter is shared with MainActivity, which calls showAllItems on it when it is
        // created. notifyDataSetChanged makes the cover flow redraw without the hidden item.
        Global.adapter.hideItem(position);
        Global.adapter.notifyDataSetChanged();
		
		coverFlow.setAdapter(Global.adapter);
		coverFlow.setSpacing(-15);
		coverFlow.setSelection(0, true);
		coverFlow.setAnimationDuration(1000);

		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
			  int position, long id) {

				// Taps act only on the centered item, and a tap on any other item does nothing
				// here.
				if (position == coverFlow.getSelectedItemPosition()) {
					Serie selectedSerie;
					// Adapter positions skip the hidden series, so positions at or past it are
					// shifted up by one to index the full list. With series 2 hidden, tapping
					// position 2 picks series 3, while position 1 stays series 1.
					if(position < Global.adapter.getHidePosition()) {
						selectedSerie = Global.getSerieList(CompareActivity.this).getSeries().get(position);
					} else {
						selectedSerie = Global.getSerieList(CompareActivity.this).getSeries().get(position + 1);
					}
					
					//creating an intent to pass the name of the series for the ShowRoomActivity class
					Intent mIntent = new Intent();
					mIntent.putExtra("serie", selectedSerie.getName());
					progressDialog.show();
					// The custom layout is set after show(), once the dialog has built its own
					// content, so it replaces that content.
					progressDialog.setContentView(R.layout.progressdialog);
					setResult(Activity.RESULT_OK, mIntent);
					finish();        
				}
			}
			}
		);
		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "onCreate CompareActivity");
			Global.logHeap(CompareActivity.class);
		}
	}
    
    /**
     * Finishing here without calling super also means no saved view state is restored.
     */
    protected void onRestoreInstanceState(Bundle bundle) {
    	//avoid restoring instance on the scenario when the Android OS kills
    	//the activity on background 
    	finish();
    }
    
    @Override
    public void onBackPressed()
    {
    	progressDialog.show();
    	progressDialog.setContentView(R.layout.progressdialog);
    	setResult(Activity.RESULT_CANCELED, null);
    	super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
    	progressDialog.dismiss();
    	super.onDestroy();
    	if (Global.DEBUG_MODE) {
    		Log.d(Global.TAG, "Destroying CompareActivity");
    	}
    }
}
