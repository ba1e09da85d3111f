/*
 * Shows a specification table for one series named by the "serie_name" extra, with one column per
 * TV in the series. The table rows already exist in the layout. onCreate adds to each row j a
 * label cell and then, for each TV, that TV's specification j, so the layout's row count decides
 * how many specifications appear. A final row holds one link per TV, and back shows a progress
 * dialog and returns RESULT_OK.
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
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.data.Serie;
import br.com.zenlato.showroom2013.data.TV;
import br.com.zenlato.showroom2013.utils.Global;

import java.util.List;

public class SpecActivity extends Activity {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.setContext(this);
		setContentView(R.layout.specifications_overlay);
		Global.logHeap(SpecActivity.class);

		if (ShowRoomActivity.flipper != null) {
			ShowRoomActivity.flipper.setDisplayedChild(0);
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);

		// The title comes straight from the extra, while the data comes from the series looked up
		// by that same name.
		String serieName = getIntent().getStringExtra("serie_name");

		TextView title = (TextView) findViewById(R.id.serie_title);
		title.setText(serieName);

		Serie serie = Global.getSerieList(this).getSerieByName(serieName);

		List<TV> tvList = serie.getTVs();

		// Text size in scaled pixels
		int textViewSize = (int) getResources().getDimension(R.dimen.textViewSize);
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// Same conversion back to the scaled pixels setTextSize expects; 24 px at scaledDensity
		// 1.5 gives 16.
		int textSize = (int) (textViewSize / scaledDensity);

		TableLayout table = (TableLayout) findViewById(R.id.specsTable);
		TableRow.LayoutParams table_params = null;
		TextView info = null;
		TableRow row;

		// Column i = -1 is the label column and i = 0..size-1 are the TVs; with 3 TVs and 5 layout
		// rows this adds 5×4 cells. Labels come from the first TV, so tvList must be non-empty and
		// every TV needs at least as many specifications as the table has rows, in the same order.
		for (int i = -1; i < tvList.size(); i++) {

			for (int j = 0; j < table.getChildCount(); j++) {

				table_params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

				row = (TableRow) table.getChildAt(j);

				info = new TextView(this);
				info.setTextSize(textSize - 1);

				if (i == -1) {
					info.setTypeface(Typeface.DEFAULT_BOLD);
					// Row 0 is the header; its label cell joins the spec_func_title string and the
					// first specification's name with "/".
					if (j == 0) {
						info.setText(getString(R.string.spec_func_title) + "/"
								+ tvList.get(0).getSpecifications().get(j).getName());
					} else {
						info.setText(tvList.get(0).getSpecifications().get(j).getName());
					}
				} else {
					// Only TV columns get weight, so they share the width left after the label
					// column.
					table_params.weight = 1.0f;
					if (j != 0) {
						// Values below the header row are two sizes smaller than header values.
						info.setTextSize(textSize - 3);
					}
					info.setText(tvList.get(i).getSpecifications().get(j).getValue());
				}

				info.setBackgroundColor(Color.parseColor(getString(R.color.table_light_red)));
				info.setTextColor(Color.parseColor(getString(R.color.gray_lg)));
				info.setGravity(Gravity.CENTER_HORIZONTAL);
				info.setPadding(2, 10, 2, 10);

				// Row 0 is white bold on red; below it, even rows are light red and odd rows dark
				// red, overriding the background set just above.
				if (j == 0) {
					info.setTextColor(Color.WHITE);
					info.setBackgroundColor(Color.parseColor(getString(R.color.red_lg)));
					info.setTypeface(Typeface.DEFAULT_BOLD);
				} else if (j % 2 == 0) {
					info.setBackgroundColor(Color.parseColor(getString(R.color.table_light_red)));
				} else {
					info.setBackgroundColor(Color.parseColor(getString(R.color.table_dark_red)));
				}

				row.addView(info, table_params);
			}
		}

		// Create link row

		row = new TableRow(this);

		// Same column scheme as above: a bold "more" label, then one link per TV.
		for (int i = -1; i < tvList.size(); i++) {
			table_params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			info = new TextView(this);
			info.setTextSize(textSize - 1);

			if (i == -1) {
				info.setTypeface(Typeface.DEFAULT_BOLD);
				info.setText(R.string.more);
			} else {
				table_params.weight = 1.0f;

				info.setTextSize(textSize - 3);

				// The link text is HTML built from each TV's getLink, and LinkMovementMethod makes
				// the anchor clickable.
				info.setText(Html.fromHtml("<a href=\"" + tvList.get(i).getLink() + "\">" +
				getString(R.string.tv_link) + "</a>"));

				info.setMovementMethod(LinkMovementMethod.getInstance());
				info.setAutoLinkMask(Linkify.WEB_URLS);
			}

			info.setTextColor(Color.parseColor(getString(R.color.gray_lg)));
			info.setGravity(Gravity.CENTER_HORIZONTAL);
			info.setPadding(2, 10, 2, 10);

			if (i == -1) {
				info.setTypeface(Typeface.DEFAULT_BOLD);
			}

			// The child count equals the index this row will take, so the even/odd shading of the
			// rows above continues; e.g. after 5 rows it gets index 5 and dark red.
			if (table.getChildCount() % 2 == 0) {
				info.setBackgroundColor(Color.parseColor(getString(R.color.table_light_red)));
			} else {
				info.setBackgroundColor(Color.parseColor(getString(R.color.table_dark_red)));
			}

			row.addView(info, table_params);
		}
		table.addView(row);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		finish();
	}

	@Override
	public void onBackPressed() {
		progressDialog.show();
		progressDialog.setContentView(R.layout.progressdialog);
		// RESULT_OK is set before the default handling finishes, so a caller that started this for
		// a result receives OK on back.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		super.onDestroy();
	}
}
