/*
 * Shows an about page in a WebView. The HTML in the raw "about" resource is read whole into
 * memory, a paragraph with the app title, the version name from Global and two signature strings
 * is appended to it, and the result is loaded as UTF-8 HTML with no base URL.
 */
package br.com.zenlato.showroom2013.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.utils.Global;

import java.io.IOException;
import java.io.InputStream;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.logHeap(AboutActivity.class);
		Global.setContext(this);
		setContentView(R.layout.about);
		
		WebView text = (WebView) findViewById(R.id.aboutTxt);
	    // The dimension comes back in pixels. Dividing by scaledDensity gives the scaled size the
	    // WebView font setting takes, truncated to an int: for example, 24 px at scaledDensity 1.5
	    // gives 16.
	    text.getSettings().setDefaultFontSize((int) ((int)getResources().getDimension(R.dimen.textViewSize) / getResources().getDisplayMetrics().scaledDensity));
	    text.setOnTouchListener( new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            // Consuming move events keeps drags from reaching the WebView, while taps and
	            // other actions still pass through.
	            if(event.getAction() == MotionEvent.ACTION_MOVE) return true;
	            return false;
	        }
	    });
	    
	    
		InputStream raw = getResources().openRawResource(R.raw.about);
		try {
			int len = raw.available();
			byte[] b = new byte[len];
			raw.read(b);
			
			//get the version name
			String v = Global.getVersionName(this);
			String app = getResources().getString(R.string.title);
			String sig = getResources().getString(R.string.signature)+"<br>"+getResources().getString(R.string.lg_electronics);
			String content = new String(b) + "<p>" + app + " " + v + "<br>" + sig + "</p>";
			text.loadDataWithBaseURL(null, content, "text/html", "utf-8", null );
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				raw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
