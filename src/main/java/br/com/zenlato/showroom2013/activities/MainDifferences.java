/*
 * Builds a side-by-side table of only the specifications that differ between two TV series named
 * in the launching intent. onCreate looks up both series, pairs their tech-spec categories by
 * equal name, and hands each pair to getMainDifferences. That method fills two parallel lists,
 * where index i in each holds same-named items with different values. For each category with at
 * least one difference, a heading row is added, then one row per difference showing the first
 * series' value, the item name and the second series' value. A progress dialog is shown on back
 * and dismissed in onDestroy.
 */
package br.com.zenlato.showroom2013.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.data.Category;
import br.com.zenlato.showroom2013.data.Serie;
import br.com.zenlato.showroom2013.data.SpecItem;
import br.com.zenlato.showroom2013.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class MainDifferences extends Activity {

	/**
	 * Both series are resolved from the "tv1Serie" and "tv2Serie" intent extras and read only in
	 * onCreate.
	 */
	Serie tv1Serie;
	Serie tv2Serie;
	/**
	 * Created in onCreate and shown by onBackPressed; onDestroy dismisses it, so it exists before
	 * either of them runs.
	 */
	private ProgressDialog progressDialog;

	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.setContext(this);
		setContentView(R.layout.main_differs);
		
		res = getResources();

		// Resets the shared flipper in ShowRoomActivity to its first child whenever this screen
		// opens; skipped when that static is not set.
		if (ShowRoomActivity.flipper != null) {
			ShowRoomActivity.flipper.setDisplayedChild(0);
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);

		tv1Serie = Global.getSerieList(this).getSerieByName(
				getIntent().getStringExtra("tv1Serie"));

		TextView title_serie1 = (TextView) findViewById(R.id.serie1_title);
		title_serie1.setText(tv1Serie.getName());

		tv2Serie = Global.getSerieList(this).getSerieByName(
				getIntent().getStringExtra("tv2Serie"));

		TextView title_serie2 = (TextView) findViewById(R.id.serie2_title);
		title_serie2.setText(tv2Serie.getName());

		int textViewSize = (int) getResources().getDimension(R.dimen.textViewSize);
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// Converts the pixel dimension back to scaled pixels, the unit setTextSize(float) uses by
		// default; e.g. 24 px at scaledDensity 1.5 gives 16, and the int cast drops any fraction.
		int textSize = (int) (textViewSize / scaledDensity);

		TableRow cat_row;
		TextView category;
		TableLayout table = (TableLayout) findViewById(R.id.differsTable);
		TableRow.LayoutParams table_params = new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		table_params.weight = 1.0f;
		table_params.setMargins(0, 5, 0, 5);

		// If either series has no tech specs, nothing is added and the table stays as the layout
		// defines it.
		if (tv1Serie.getTechSpecs().size() > 0 && tv2Serie.getTechSpecs().size() > 0) {

			for (Category cat_tv1 : tv1Serie.getTechSpecs()) {
				String tv1_catName = cat_tv1.getName();
				ArrayList<SpecItem> tv1_specList = new ArrayList<SpecItem>();
				// Categories are paired by exact name, so a category present in only one series is
				// never shown.
				for (Category cat_tv2 : tv2Serie.getTechSpecs()) {
					String tv2_catName = cat_tv2.getName();
					ArrayList<SpecItem> tv2_specList = new ArrayList<SpecItem>();

					if(tv1_catName.equals(tv2_catName)) {
			
						getMainDifferences(cat_tv1, cat_tv2, tv1_specList, tv2_specList);
						
						// getMainDifferences always adds to both lists together, so they have
						// equal length and the loop below can index tv2_specList with the same i.
						if(tv1_specList.size() > 0 && tv2_specList.size() > 0) {
							// Create category row
							cat_row = new TableRow(this);

							category = new TextView(this);
							category.setTextSize(textSize);
							category.setTextColor(getResources().getColor(R.color.red_lg));
							category.setTypeface(Typeface.DEFAULT_BOLD);
							category.setText(tv1_catName);
							category.setBackgroundResource(R.color.table_info_white);
							category.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
							category.setPadding(0, 5, 0, 5);

							cat_row.setBackgroundResource(R.color.gray_lg);
							cat_row.addView(category, table_params);
	
							// Add category to table
							table.addView(cat_row);
							
							// Weights 2:1:2 give each value column twice the width of the middle
							// name column; width 0 lets the weights split the whole row.
							TableRow.LayoutParams table_params1 = new TableRow.LayoutParams(0,LayoutParams.FILL_PARENT);
							table_params1.weight = 2.0f;
							TableRow.LayoutParams table_params2 = new TableRow.LayoutParams(0,LayoutParams.FILL_PARENT);
							table_params2.weight = 1.0f;

							for(int i=0; i < tv1_specList.size(); i++) {
								// Create spec row
								TableRow row_spec = new TableRow(this);
								
								// Add spec1 to row
								TextView spec1 = new TextView(this);
								spec1.setTextSize(textSize - 1);
								// Color resources are read as text and parsed, so each must be a
								// color string that Color.parseColor accepts, such as "#RRGGBB".
								spec1.setTextColor(Color.parseColor(res.getString(R.color.gray_lg)));
								spec1.setText(tv1_specList.get(i).getValue());
								// Even rows (i = 0, 2, ...) use the dark red value background and
								// the light gray name background; odd rows use light red and gray,
								// so adjacent rows alternate.
								if (i % 2 == 0) {
									spec1.setBackgroundColor(Color.parseColor(res.getString(R.color.table_dark_red)));
					            } else {
					            	spec1.setBackgroundColor(Color.parseColor(res.getString(R.color.table_light_red)));
					            }
								spec1.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
								spec1.setPadding(0, 10, 0, 10);
					            row_spec.addView(spec1, table_params1);
					            
								TextView info = new TextView(this);
								info.setTextSize(textSize - 1);
								info.setTextColor(Color.WHITE);
								// The middle cell shows the item name from tv1's item, which
								// equals tv2's item name by construction.
								info.setText(tv1_specList.get(i).getName());
								if (i % 2 == 0) {
					            	info.setBackgroundColor(Color.parseColor(res.getString(R.color.table_light_gray)));
					            } else {
					            	info.setBackgroundColor(Color.parseColor(res.getString(R.color.gray_lg)));
					            }
								info.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
								info.setPadding(0, 10, 0, 10);
					            row_spec.addView(info, table_params2);
					            
								TextView spec2 = new TextView(this);
								spec2.setTextSize(textSize - 1);
								spec2.setTextColor(Color.parseColor(res.getString(R.color.gray_lg)));
								spec2.setText(tv2_specList.get(i).getValue());
								if (i % 2 == 0) {
					            	spec2.setBackgroundColor(Color.parseColor(res.getString(R.color.table_dark_red)));
					            } else {
					            	spec2.setBackgroundColor(Color.parseColor(res.getString(R.color.table_light_red)));
					            }
								spec2.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
								spec2.setPadding(0, 10, 0, 10);
					            row_spec.addView(spec2, table_params1);
					            					            
								// Add spec row to table
								table.addView(row_spec);
							}
						}
					}
				}
			}
		}
		
		// Creation and heap use are logged only when Global.DEBUG_MODE is set.
		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "onCreate MainDifferences");
			Global.logHeap(MainDifferences.class);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Closes the activity instead of restoring it, so a recreated instance is never rebuilt
		// from saved state.
		finish();
	}

	/**
	 * Appends to both lists, in the order of cat_tv1's items, each pair of items with equal names
	 * and unequal values; items with equal values or no same-named partner are left out. For each
	 * tv1 item, the scan over cat_tv2 stops at the first such differing match. Example: tv1
	 * {Size=42, Hz=60} and tv2 {Hz=120, Size=42} give [Hz=60] and [Hz=120]. tv1 item names and
	 * values must be non-null, since equals is called on them.
	 */
	private void getMainDifferences(Category cat_tv1, Category cat_tv2, List<SpecItem> specList_tv1, List<SpecItem> specList_tv2) {
		if(cat_tv1.getSpecItem().size() > 0 && cat_tv2.getSpecItem().size() > 0) {
			for(SpecItem spec_tv1 : cat_tv1.getSpecItem()) {
				
				String tv1_specName = spec_tv1.getName();
				
				for(SpecItem spec_tv2 : cat_tv2.getSpecItem()) {
					
					String tv2_specName = spec_tv2.getName();
					boolean differ_found = false;
					
					if(tv1_specName.equals(tv2_specName)) {
						if(!spec_tv1.getValue().equals(spec_tv2.getValue())) {
							specList_tv1.add(spec_tv1);
							specList_tv2.add(spec_tv2);
							differ_found = true;
						}
					}
					if(differ_found) {
						break;
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Shows the progress dialog with its custom layout before the default back handling
		// finishes the activity.
		progressDialog.show();
		progressDialog.setContentView(R.layout.progressdialog);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it does not outlive the activity's window.
		progressDialog.dismiss();
		super.onDestroy();
		if (Global.DEBUG_MODE) Log.d(Global.TAG, "Destroying MainDifferences");
	}
}
