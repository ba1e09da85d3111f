/*
 * Builds a side-by-side specification comparison of the two series named by the "serie_name" and
 * "compare_serie_name" extras. Each side gets a row of tab buttons, one per TV, and a table column
 * whose rows hold spec values 1 onward of one TV, plus a last row linking to that TV. A middle
 * column holds the spec names. Both tables are filled for each series' first TV in onCreate, and a
 * tab click later rewrites those existing rows in place for its TV, so the click handlers depend
 * on the row layout built here.
 */
package br.com.zenlato.showroom2013.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.data.Serie;
import br.com.zenlato.showroom2013.data.TV;
import br.com.zenlato.showroom2013.utils.Global;

public class CompareSpecsActivity extends Activity {
	private ProgressDialog progressDialog;
	public static int scrollY = 0;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		Global.setContext(this);
		setContentView(R.layout.comparison);
		
		//change the displayed view to the first screen
		if (ShowRoomActivity.flipper != null) {
			ShowRoomActivity.flipper.setDisplayedChild(0);
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		
		String serieName1 = getIntent().getStringExtra("serie_name");
		// Looked up by name from the shared series list; s1 and s2 are captured by the tab click
		// handlers below.
		final Serie s1 = Global.getSerieList(this).getSerieByName(serieName1);
		TextView tvTitle1 = (TextView) findViewById(R.id.tvTitle1);
		tvTitle1.setText(serieName1);
		
		String serieName2 = getIntent().getStringExtra("compare_serie_name");
		final Serie s2 = Global.getSerieList(this).getSerieByName(serieName2);
		TextView tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
		tvTitle2.setText(s2.getName());
		
		// A pixel dimension divided by scaledDensity and truncated gives the value passed to
		// setTextSize; for example, 27 px at scaledDensity 1.5 gives 18. Table cells use one less
		// than this.
		final int textSize = (int) ((int)getResources().getDimension(R.dimen.textViewSize) / getResources().getDisplayMetrics().scaledDensity);
		// One LayoutParams instance is shared by every tab on both sides. Weight 1 makes the tabs
		// in a host split its width evenly, so three tabs get a third each.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1f;
		
		//creating tabs for each TV of the left-hand side family
		final LinearLayout host1 = (LinearLayout) findViewById(R.id.tabs1);
		// Each tab host is at least half the screen width.
		host1.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
		for(int i=0; i<s1.getTVs().size(); i++) {
			final TV tv = s1.getTVs().get(i);
			
			final Button tab = new Button(this);
	        tab.setLayoutParams(params);
	        tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selector));
	        tab.setTextSize(textSize);
	        tab.setTextColor(Color.WHITE);
	        tab.setTypeface(null, Typeface.BOLD);
	        // Spec 0 of a TV is its tab label, which is why the tables start at spec 1. The tag is
	        // the TV's index, used both to find the tabs again and to pick the TV on click.
	        tab.setText(tv.getSpecifications().get(0).getValue());
	        tab.setTag(i);
	        
	        host1.addView(tab);
	        
	        // Only the first tab starts selected, matching the tables below, which are filled from
	        // TV 0.
	        if(i == 0) {
	        	tab.setSelected(true);
	        }
	        
	        //monitoring both name and tag of the tab in order to select and displaying its TV specs
	        tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tags are boxed Integers and findViewWithTag compares with equals, so each
					// index from 0 to size-1 finds its tab. All tabs are cleared before the
					// clicked one is selected.
					for(int i=0; i<s1.getTVs().size(); i++) {
						Button pTab = (Button) host1.findViewWithTag(i);
						pTab.setSelected(false);
					}
					tab.setSelected(true);

					//editing content in the specifications table for the selected TV
					TableLayout tablecontent1 = (TableLayout) findViewById(R.id.tableContent1);
					// Row i-1 holds spec i, because spec 0 is the tab label. The bound comes from
					// the first TV's spec count, whichever TV is selected. With 5 specs, rows 0 to
					// 3 get specs 1 to 4 and row 4 is the link row.
					for (int i=1; i<s1.getTVs().get(0).getSpecifications().size(); i++) {
						TableRow row = (TableRow) tablecontent1.getChildAt(i-1);
						// The value cell is found by its "text" tag rather than by child index.
						TextView info = (TextView) row.findViewWithTag("text");
						info.setText(s1.getTVs().get((Integer)tab.getTag()).getSpecifications().get(i).getValue());
					}
					// The last row holds only the link cell. It is removed and rebuilt because its
					// href changes with the TV; on this side the cell sits at index 0 and is put
					// back at index 0.
					TableRow row = (TableRow) tablecontent1.getChildAt(tablecontent1.getChildCount()-1);
					row.removeViewAt(0);
					
					TableRow.LayoutParams paramsLink = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
					paramsLink.setMargins(2, 0, 2, 0);
					paramsLink.weight = 1f;
					final TextView linkInfo1 = new TextView(CompareSpecsActivity.this);
					linkInfo1.setTag("text");
					linkInfo1.setTextSize(textSize-1);
					linkInfo1.setText(Html.fromHtml("<a href=\""+s1.getTVs().get((Integer)tab.getTag()).getLink()+"\">"+getString(R.string.tv_link)+"</a>"));
					linkInfo1.setMovementMethod(LinkMovementMethod.getInstance());
					linkInfo1.setAutoLinkMask(Linkify.WEB_URLS);
					linkInfo1.setGravity(Gravity.CENTER_HORIZONTAL);
					linkInfo1.setPadding(0, 10, 0, 10);
					
					// By now the table also holds the link row, so this parity test is the reverse
					// of the one in onCreate. With 5 specs there are 4 value rows plus the link
					// row, so the count is 5, which is odd and gives dark. That matches the colour
					// the link got at build time, when the count was 4.
					if (tablecontent1.getChildCount() % 2 != 0) {
						linkInfo1.setBackgroundColor(Color.parseColor(getString(R.color.table_dark_red)));
					} else {
						linkInfo1.setBackgroundColor(Color.parseColor(getString(R.color.table_light_red)));
					}
					row.addView(linkInfo1, 0, paramsLink);
					
				}
	        });
		}
		
		//creating tabs for each TV of the right-hand side family
		final LinearLayout host2 = (LinearLayout) findViewById(R.id.tabs2);
		host2.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
		for(int i=0; i<s2.getTVs().size(); i++) {
			final TV tv = s2.getTVs().get(i);
			
			final Button tab = new Button(this);
	        tab.setLayoutParams(params);
	        tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selector));
	        tab.setTextSize(textSize);
	        tab.setTextColor(Color.WHITE);
	        tab.setTypeface(null, Typeface.BOLD);
	        tab.setText(tv.getSpecifications().get(0).getValue());
	        tab.setTag(i);
	        
	        host2.addView(tab);
	        
	        if(i == 0) {
	        	tab.setSelected(true);
	        }
	        
	        //monitoring both name and tag of the tab in order to select and displaying its TV specs
	        tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int i=0; i<s2.getTVs().size(); i++) {
						Button pTab = (Button) host2.findViewWithTag(i);
						pTab.setSelected(false);
					}
					tab.setSelected(true);

					//editing content in the specifications table for the selected TV
					TableLayout tablecontent2 = (TableLayout) findViewById(R.id.tableContent2);
					for (int i=1; i<s2.getTVs().get(0).getSpecifications().size(); i++) {
						TableRow row = (TableRow) tablecontent2.getChildAt(i-1);
						TextView info = (TextView) row.findViewWithTag("text");
						info.setText(s2.getTVs().get((Integer)tab.getTag()).getSpecifications().get(i).getValue());
					}
					TableRow row = (TableRow) tablecontent2.getChildAt(tablecontent2.getChildCount()-1);
					// On this side the link cell is removed from the end and re-added at the end
					// by the two-argument addView.
					row.removeViewAt(row.getChildCount()-1);
					
					TableRow.LayoutParams paramsLink = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
					paramsLink.setMargins(2, 0, 2, 0);
					paramsLink.weight = 1f;
					final TextView linkInfo2 = new TextView(CompareSpecsActivity.this);
					linkInfo2.setTag("text");
					linkInfo2.setTextSize(textSize - 1);
					linkInfo2.setText(Html.fromHtml("<a href=\""+s2.getTVs().get((Integer)tab.getTag()).getLink()+"\">"+getString(R.string.tv_link)+"</a>"));
					linkInfo2.setMovementMethod(LinkMovementMethod.getInstance());
					linkInfo2.setAutoLinkMask(Linkify.WEB_URLS);
					linkInfo2.setGravity(Gravity.CENTER_HORIZONTAL);
					linkInfo2.setPadding(0, 10, 0, 10);
					
					// Same parity rule as the left side: the count includes the link row, so an
					// odd count means dark.
					if (tablecontent2.getChildCount() % 2 != 0) {
						linkInfo2.setBackgroundColor(Color.parseColor(getString(R.color.table_dark_red)));
					} else {
						linkInfo2.setBackgroundColor(Color.parseColor(getString(R.color.table_light_red)));
					}
					row.addView(linkInfo2, paramsLink);
				}
	        });
		}
		
		//defines default TVs to be compared to (in this case, the first TV from both families)
		TableLayout tablecontent1 = (TableLayout) findViewById(R.id.tableContent1);
		// Default left column: one row per spec from 1 on, for TV 0, with each cell tagged "text"
		// so tab clicks can find it.
		for (int i=1; i<s1.getTVs().get(0).getSpecifications().size(); i++) {
			TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
			params1.setMargins(2, 0, 2, 0);
			params1.weight = 1f;
			TableRow row = new TableRow(this);
			final TextView info = new TextView(this);
			info.setTag("text");
			info.setTextSize(textSize-1);
			info.setText(s1.getTVs().get(0).getSpecifications().get(i).getValue());
			// Dark is the default and even specs switch to light, so rows alternate dark, light,
			// starting with spec 1.
			info.setBackgroundColor(Color.parseColor(getString(R.color.table_dark_red)));
			info.setTextColor(Color.parseColor(getString(R.color.gray_lg)));
			info.setGravity(Gravity.CENTER_HORIZONTAL);
			info.setPadding(0, 10, 0, 10);
			if (i % 2 == 0) {
				info.setBackgroundColor(Color.parseColor(getString(R.color.table_light_red)));
			}
			row.addView(info, params1);
			tablecontent1.addView(row);
		}
		TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
		params1.setMargins(2, 0, 2, 0);
		params1.weight = 1f;
		TableRow row1 = new TableRow(this);
		final TextView linkInfo1 = new TextView(this);
		linkInfo1.setTag("text");
		linkInfo1.setTextSize(textSize - 1);
		linkInfo1.setText(Html.fromHtml("<a href=\""+s1.getTVs().get(0).getLink()+"\">"+getString(R.string.tv_link)+"</a>"));
		linkInfo1.setMovementMethod(LinkMovementMethod.getInstance());
		linkInfo1.setAutoLinkMask(Linkify.WEB_URLS);
		linkInfo1.setGravity(Gravity.CENTER_HORIZONTAL);
		linkInfo1.setPadding(0, 10, 0, 10);
		// The count is taken before the link row is added, so it equals the number of spec rows.
		// An even count keeps the alternation going: 4 spec rows (dark, light, dark, light) give a
		// dark link row.
		if (tablecontent1.getChildCount() % 2 == 0) {
			linkInfo1.setBackgroundColor(Color.parseColor(getString(R.color.table_dark_red)));
		} else {
			linkInfo1.setBackgroundColor(Color.parseColor(getString(R.color.table_light_red)));
		}
		row1.addView(linkInfo1, params1);
		tablecontent1.addView(row1);
		
		//defines specification names
		TableLayout table = (TableLayout) findViewById(R.id.tableContentName);
		// The name column is built from the first TV of the left series only: one name row per
		// spec, then one label row.
		for (int i=1; i<s1.getTVs().get(0).getSpecifications().size(); i++) {
			TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
			params2.setMargins(2, 0, 2, 0);
			params2.weight = 1f;
			TableRow row = new TableRow(this);
			TextView info = new TextView(this);
			info.setTextSize(textSize-1);
			info.setText(s1.getTVs().get(0).getSpecifications().get(i).getName());
			info.setBackgroundColor(Color.parseColor(getString(R.color.table_light_gray)));
			info.setTextColor(Color.WHITE);
			info.setGravity(Gravity.CENTER_HORIZONTAL);
			info.setPadding(0, 10, 0, 10);
			// Names alternate in grey, with table_light_gray for odd specs and gray_lg for even
			// ones.
			if (i % 2 == 0) {
				info.setBackgroundColor(Color.parseColor(getString(R.color.gray_lg)));
			}
			row.addView(info, params2);
			table.addView(row);
		}
		// The last name row is a plain "more" label beside the link rows. It has no "text" tag and
		// no link handling, and it reuses params1 from the left link row.
		TableRow row2 = new TableRow(this);
		TextView linkInfo2 = new TextView(this);
		linkInfo2.setTextSize(textSize - 1);
		linkInfo2.setText(R.string.more);
		linkInfo2.setTextColor(Color.WHITE);
		linkInfo2.setGravity(Gravity.CENTER_HORIZONTAL);
		linkInfo2.setPadding(0, 10, 0, 10);
		// Same parity as the link rows: with 4 name rows the count is even, so it gets
		// table_light_gray and continues the odd-spec colour.
		if (table.getChildCount() % 2 == 0) {
			linkInfo2.setBackgroundColor(Color.parseColor(getString(R.color.table_light_gray)));
		} else {
			linkInfo2.setBackgroundColor(Color.parseColor(getString(R.color.gray_lg)));
		}
		row2.addView(linkInfo2, params1);
		table.addView(row2);
		
		//defines default TVs to be compared to (in this case, the first TV from both families - part 2)
		TableLayout tablecontent2 = (TableLayout) findViewById(R.id.tableContent2);
		// The right-hand default column is built like the left one, but from TV 0 of s2 and with
		// s2's own spec count.
		for (int i=1; i<s2.getTVs().get(0).getSpecifications().size(); i++) {
			TableRow.LayoutParams params3 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
			params3.setMargins(2, 0, 2, 0);
			params3.weight = 1f;
			TableRow row = new TableRow(this);
			final TextView info = new TextView(this);
			info.setTag("text");
			info.setTextSize(textSize-1);
			info.setText(s2.getTVs().get(0).getSpecifications().get(i).getValue());
			info.setBackgroundColor(Color.parseColor(getString(R.color.table_dark_red)));
			info.setTextColor(Color.parseColor(getString(R.color.gray_lg)));
			info.setGravity(Gravity.CENTER_HORIZONTAL);
			info.setPadding(0, 10, 0, 10);
			if (i % 2 == 0) {
				info.setBackgroundColor(Color.parseColor(getString(R.color.table_light_red)));
			}
			row.addView(info, params3);
			tablecontent2.addView(row);
		}
		TableRow row3 = new TableRow(this);
		TextView linkInfo3 = new TextView(this);
		linkInfo3.setTag("text");
		linkInfo3.setTextSize(textSize-1);
		linkInfo3.setText(Html.fromHtml("<a href=\""+s2.getTVs().get(0).getLink()+"\">"+getString(R.string.tv_link)+"</a>"));
		linkInfo3.setMovementMethod(LinkMovementMethod.getInstance());
		linkInfo3.setAutoLinkMask(Linkify.WEB_URLS);
		linkInfo3.setGravity(Gravity.CENTER_HORIZONTAL);
		linkInfo3.setPadding(0, 10, 0, 10);
		// Same parity as in the left table; params1, built for the left link row, is reused for
		// this cell.
		if (tablecontent2.getChildCount() % 2 == 0) {
			linkInfo3.setBackgroundColor(Color.parseColor(getString(R.color.table_dark_red)));
		} else {
			linkInfo3.setBackgroundColor(Color.parseColor(getString(R.color.table_light_red)));
		}
		row3.addView(linkInfo3, params1);
		
		tablecontent2.addView(row3);
		
		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "onCreate CompareSpecsActivity");
			Global.logHeap(CompareSpecsActivity.class);
		}
	}
    
    protected void onRestoreInstanceState(Bundle bundle) {
    	//avoid restoring instance on the scenario when the Android OS kills
    	//the activity on background 
    	finish();
    }
    
    @Override
    public void onBackPressed()
    {
    	// Shows the progress dialog while leaving; no result is set here.
    	progressDialog.show();
    	progressDialog.setContentView(R.layout.progressdialog);
    	super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
    	// Closes the dialog shown on back when the activity goes away.
    	progressDialog.dismiss();
    	super.onDestroy();
    	if (Global.DEBUG_MODE) {
    		Log.d(Global.TAG, "Destroying CompareSpecsActivity");
    	}
    }
}
