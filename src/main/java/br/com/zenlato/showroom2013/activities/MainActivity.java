/*
 * Opening screen: a cover flow of every series from the shared list, starting at
 * Global.initialPosition. Tapping the centered series starts ShowRoomActivity with that series'
 * name in "serie_name" and finishes this activity. The cover-flow adapter lives in Global and is
 * shared with CompareActivity.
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
import br.com.zenlato.showroom2013.data.SerieList;
import br.com.zenlato.showroom2013.utils.CoverFlow;
import br.com.zenlato.showroom2013.utils.CoverFlowAdapter;
import br.com.zenlato.showroom2013.utils.Global;

public class MainActivity extends Activity {
    
    private CoverFlow coverFlow;
    private SerieList serieList;
    private ProgressDialog progressDialog;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Global.setContext(this);
		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "onCreate MainActivity");
			Global.logHeap(MainActivity.class);
		}
        setContentView(R.layout.main);
        
        serieList = Global.getSerieList(this);
        
        progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		// Unlike on the other screens, this dialog cannot be cancelled with the back key.
		progressDialog.setCancelable(false);
        
        coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        
        // Created once and kept in Global, so later visits reuse the same adapter instead of
        // building a new one.
        if (Global.adapter == null){
        	Global.adapter = new CoverFlowAdapter(this, serieList);
    		if (Global.DEBUG_MODE) {
    			Log.d(Global.TAG, "Instanciating Coverflow");
    			Global.logHeap(MainActivity.class);
    		}
        }
        // CompareActivity hides the current series on this shared adapter, so every item is shown
        // again before the full list is displayed.
        Global.adapter.showAllItems();
        
        coverFlow.setAdapter(Global.adapter);
        coverFlow.setSpacing(-15);
        		
        		coverFlow.setSelection(Global.initialPosition, true);
        coverFlow.setAnimationDuration(1000);
        
        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
			  int position, long id) {
				
				if (position == coverFlow.getSelectedItemPosition()) {
					progressDialog.show();
					progressDialog.setContentView(R.layout.progressdialog);
					// After showAllItems, adapter positions match list indices, so the position
					// indexes serieList directly.
					String serieName = serieList.getSeries().get(position).getName();
					//creating an intent to pass the name of the selected series and then start ShowRoomActivity
					Intent intent = new Intent(MainActivity.this, ShowRoomActivity.class);
					intent.putExtra("serie_name", serieName);
					// The fade animation follows startActivity so that it applies to that
					// transition, and this activity finishes right after.
	                startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}
			}
        });
        
	}
    
    /**
     * Finishing without calling super also skips restoring saved view state.
     */
    protected void onRestoreInstanceState(Bundle bundle) {
    	//avoid restoring instance on the scenario when the Android OS kills
    	//the activity on background 
    	finish();
    }
    
    
    @Override
    protected void onDestroy() {
    	// Closes the dialog shown on tap when the activity goes away.
    	progressDialog.dismiss();
    	super.onDestroy();
    	if (Global.DEBUG_MODE) {
    		Log.d(Global.TAG, "Destroying MainActivity");
    	}
    }
}
