/*
 * Builds the augmented-reality overlay from a layout, reads the starting series id and TV sizes
 * from the launching intent, and wires buttons that step through series and sizes and push each
 * choice to native methods. The series index, size index, sorted size list and current series are
 * shared by all button listeners and must stay consistent with each other. The constructor must
 * run first, then initButtons, because listeners and setters use buttons that initButtons fetches.
 * Turning the tutorial on clears the control buttons through deinitButtons, and the tutorial
 * button then calls initButtons again to rewire them. Tracker and tutorial state are static flags
 * shared with the activity.
 */
package br.com.zenlato.showroom2013.ar;

import static br.com.zenlato.showroom2013.activities.ARActivity.TUTORIAL_AR_STATE;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.activities.ARActivity;
import br.com.zenlato.showroom2013.data.Serie;
import br.com.zenlato.showroom2013.data.TV;
import br.com.zenlato.showroom2013.utils.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GUIManager {
	private View overlayView;
	private ImageButton next, previous;
	private ImageButton incButton, decButton, baseButton, cameraButton;
	private ImageButton tutorial;
	private Button tvButton;

	/**
	 * Status codes for the native changeStatus call; the shown code only passes FADE_OUT.
	 */
	private int SHOWING = 0;
	private int FADE_OUT = 1;
	private int FADE_IN = 2;
	private int LOADING = 3;

	private ViewFlipper flipper;
	private TextView arrow_left;
	private TextView arrow_right;
	private TextView arrow_down;
	private ImageView double_left;
	private TextView double_arrow_text;
	private ImageView double_right;
	private TextView arrow_up;

	private TextView tracker_msg;

	private TextView title;

	private ArrayList<Integer> tvSizes;
	private List<Serie> serie;
	private Serie actualSerie;
	private int sizeIndex;
	private int serieIndex;

	/**
	 * True shows the tv_base icon; the base button toggles it and sends it to nativeSetModeFlag.
	 */
	private boolean WALL_MODE_FLAG = true;
	/**
	 * Set by the camera button and read or reset by callers through getScreenShotState and
	 * setScreenShotState.
	 */
	private boolean SCREEN_SHOT_PRESSED = false;

	private QCARSampleGLView mGlView;

	/**
	 * Static, so every instance shares it; only trackerFind and trackerNotFound change it here.
	 */
	public static boolean TRACKER_FOUND = false;

	private ARActivity activity;

	public GUIManager(ARActivity activity) {
		overlayView = View.inflate(activity, R.layout.ar_interface_overlay,
				null);
		ImageView lg_logo = (ImageView) overlayView
				.findViewById(R.id.lg_image);
		lg_logo.setAlpha(100);

		// Tuto
		flipper = (ViewFlipper) overlayView.findViewById(R.id.flipper);
		arrow_left = (TextView) overlayView.findViewById(R.id.tuto_arrow_left);
		arrow_right = (TextView) overlayView
				.findViewById(R.id.tuto_arrow_right);
		arrow_down = (TextView) overlayView.findViewById(R.id.tuto_arrow_down);
		double_left = (ImageView) overlayView
				.findViewById(R.id.tuto_left_double);
		double_arrow_text = (TextView) overlayView
				.findViewById(R.id.tuto_arrow_text);
		double_right = (ImageView) overlayView
				.findViewById(R.id.tuto_right_double);
		arrow_up = (TextView) overlayView.findViewById(R.id.tuto_arrow_up);

		tracker_msg = (TextView) overlayView.findViewById(R.id.tracker_msg);

		title = (TextView) overlayView.findViewById(R.id.title);

		this.activity = activity;

		// Defaults to 0 when the extra is absent; the native series is set before the size list is
		// read.
		int serie_id = activity.getIntent().getIntExtra("serie", 0);
		setTVSerie(serie_id);

		// The intent must carry a non-empty "tv_sizes" list, because the sort and the later
		// get(sizeIndex) calls depend on it.
		tvSizes = activity.getIntent().getIntegerArrayListExtra("tv_sizes");

		// Ascending order makes index 0 the smallest size, e.g. [55, 42, 47] becomes [42, 47, 55].
		Collections.sort(tvSizes);
		sizeIndex = 0;

		serie = Global.getSerieList(activity).getSeries();
		// Series are looked up by a built name, e.g. id 6200 gives "LA6200 Series".
		actualSerie = Global.getSerieList(activity).getSerieByName(
				"LA" + serie_id + " Series");
		serieIndex = Global.getSerieList(activity).getSeriePosition(
				"LA" + serie_id + " Series");

		tutorial = (ImageButton) overlayView.findViewById(R.id.tutorial);
		tutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TUTORIAL_AR_STATE) {
					deinitTutorial();
				} else {
					initTutorial();
				}
				initButtons();
			}
		});
	}

	public void initButtons() {

		if (overlayView != null) {
			if (!TUTORIAL_AR_STATE) {
				title.setText(actualSerie.getName());
			}

			// BUTTON LEFT
			previous = (ImageButton) overlayView.findViewById(R.id.previous);
			previous.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serieIndex--;
					// Wraps to the last series, e.g. with 3 series index 0 goes to -1 and then 2.
					if (serieIndex < 0) {
						serieIndex = Global.getSerieList(getActivity())
								.getSeries().size() - 1;
					}
					// Takes the four characters after "LA", e.g. "LA6200 Series" gives 6200, so
					// series names need a four-digit id in that place.
					final int serie_id = Integer.parseInt(serie
							.get(serieIndex).getName().substring(2, 6));

					if (!TUTORIAL_AR_STATE) {
						title.setText("LA" + serie_id + " Series");
					}

					actualSerie = Global.getSerieList(activity)
							.getSerieByName("LA" + serie_id + " Series");
					// Sorting this list sorts the series' own size list in place, and the new
					// series always starts at its smallest size.
					tvSizes = serie.get(serieIndex).getTVsSize();

					Collections.sort(tvSizes);
					sizeIndex = 0;

					TV currentTV = actualSerie.getTVBySize(tvSizes
							.get(sizeIndex));
					float modelWidth = currentTV.getWidth();
					float modelHeight = currentTV.getHeight();
					float modelDepth = currentTV.getDepth();

					// The fade is requested before the native series, dimensions and size change.
					changeStatus(FADE_OUT);
					setTVSerie(serie_id);
					setModelDimensions(modelWidth, modelHeight, modelDepth);
					setModelSize(tvSizes.get(sizeIndex));

					tvButton.setText(String.valueOf(tvSizes.get(sizeIndex))
							+ "\"");
					// After a series change the size is the smallest, so decrease is off and
					// increase is on unless the series has a single size.
					decButton.setEnabled(false);
					decButton.setAlpha(100);
					incButton.setEnabled(true);
					incButton.setAlpha(255);

					if (tvSizes.size() == 1) {
						incButton.setEnabled(false);
						incButton.setAlpha(100);
					}

				}
			});

			// BUTTON RIGHT
			next = (ImageButton) overlayView.findViewById(R.id.next);
			next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serieIndex++;
					if (serieIndex > Global.getSerieList(getActivity())
							.getSeries().size() - 1) {
						// Wraps past the last series back to the first.
						serieIndex = 0;
					}
					final int serie_id = Integer.parseInt(serie
							.get(serieIndex).getName().substring(2, 6));

					if (!TUTORIAL_AR_STATE) {
						title.setText("LA" + serie_id + " Series");
					}

					actualSerie = Global.getSerieList(activity)
							.getSerieByName("LA" + serie_id + " Series");
					tvSizes = serie.get(serieIndex).getTVsSize();

					Collections.sort(tvSizes);
					sizeIndex = 0;

					TV currentTV = actualSerie.getTVBySize(tvSizes
							.get(sizeIndex));
					float modelWidth = currentTV.getWidth();
					float modelHeight = currentTV.getHeight();
					float modelDepth = currentTV.getDepth();

					changeStatus(FADE_OUT);
					setTVSerie(serie_id);
					setModelDimensions(modelWidth, modelHeight, modelDepth);
					setModelSize(tvSizes.get(sizeIndex));

					tvButton.setText(String.valueOf(tvSizes.get(sizeIndex))
							+ "\"");
					decButton.setEnabled(false);
					decButton.setAlpha(100);
					incButton.setEnabled(true);
					incButton.setAlpha(255);

					if (tvSizes.size() == 1) {
						incButton.setEnabled(false);
						incButton.setAlpha(100);
					}

				}
			});

			// DEC BUTTON
			decButton = (ImageButton) overlayView.findViewById(R.id.dec_size);
			// Decrease starts disabled at the smallest size, since its listener does not check the
			// lower bound.
			if (sizeIndex == 0) {
				decButton.setEnabled(false);
				decButton.setAlpha(100);
			}

			// Runs on every initButtons call, so re-entering after the tutorial sends the current
			// size's dimensions to native code again.
			TV currentTV = actualSerie
					.getTVBySize(tvSizes.get(sizeIndex));
			float modelWidth = currentTV.getWidth();
			float modelHeight = currentTV.getHeight();
			float modelDepth = currentTV.getDepth();

			Log.v("QCAR", "width = " + modelWidth);
			Log.v("QCAR", "height = " + modelHeight);
			Log.v("QCAR", "depth = " + modelDepth);

			setModelDimensions(modelWidth, modelHeight, modelDepth);

			decButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only reachable while the button is enabled, which the code keeps true only
					// when sizeIndex is above 0.
					sizeIndex--;

					TV currentTV = actualSerie
							.getTVBySize(tvSizes.get(sizeIndex));
					float modelWidth = currentTV.getWidth();
					float modelHeight = currentTV.getHeight();
					float modelDepth = currentTV.getDepth();

					Log.v("QCAR", "width = " + modelWidth);
					Log.v("QCAR", "height = " + modelHeight);
					Log.v("QCAR", "depth = " + modelDepth);

					setModelDimensions(modelWidth, modelHeight, modelDepth);

					setModelSize(tvSizes.get(sizeIndex));

					tvButton.setText(String.valueOf(tvSizes.get(sizeIndex))
							+ "\"");
					if (sizeIndex == 0) {
						decButton.setEnabled(false);
						decButton.setAlpha(100);
					}

					// Stepping down always leaves room to step up, so increase is re-enabled here.
					if (sizeIndex < tvSizes.size() - 1) {
						incButton.setEnabled(true);
						incButton.setAlpha(255);
					}
				}
			});

			// BASE BUTTON
			baseButton = (ImageButton) overlayView
					.findViewById(R.id.base_button);
			baseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving wall mode swaps to the without-base icon; the else branch does the
					// reverse.
					if (WALL_MODE_FLAG) {
						WALL_MODE_FLAG = false;
						baseButton.setImageResource(R.drawable.tv_without_base);

						SharedPreferences settings = activity.getSettings();

						// During the tutorial the interaction hint shows whenever the tracker is
						// found, whatever is saved, and the flag is sent before the early return.
						if (TUTORIAL_AR_STATE) {
							if (isTrackerFound()) {
								activity.initInteractTutorial();
							}
							nativeSetModeFlag(WALL_MODE_FLAG);
							return;
						}

						// Without a base, the hint shows only if the tracker is found and
						// TUTORIAL_INTERACT_TV is not yet saved as done.
						boolean tutorial_tvRotate = settings.getBoolean(
								Global.TUTORIAL_INTERACT_TV, false);
						if (!isTrackerFound() || tutorial_tvRotate) {
							activity.deinitInteractTutorial();
						} else {
							activity.initInteractTutorial();
						}

					} else {
						WALL_MODE_FLAG = true;
						baseButton.setImageResource(R.drawable.tv_base);

						SharedPreferences settings = activity.getSettings();

						if (TUTORIAL_AR_STATE) {
							if (isTrackerFound()) {
								activity.initInteractTutorial();
							}
							nativeSetModeFlag(WALL_MODE_FLAG);
							return;
						}

						// In wall mode the same check uses TUTORIAL_INTERACT_TV_WALL.
						boolean tutorial_tvWall = settings.getBoolean(
								Global.TUTORIAL_INTERACT_TV_WALL, false);
						if (!isTrackerFound() || tutorial_tvWall) {
							activity.deinitInteractTutorial();
						} else {
							activity.initInteractTutorial();
						}
					}

					nativeSetModeFlag(WALL_MODE_FLAG);

				}

			});

			// TV BUTTON
			tvButton = (Button) overlayView.findViewById(R.id.tv_button);
			// Labels the current size in inches, e.g. 42 gives 42".
			tvButton.setText(String.valueOf(tvSizes.get(sizeIndex)) + "\"");

			// INC SIZE
			incButton = (ImageButton) overlayView.findViewById(R.id.inc_size);
			// Increase starts disabled when no larger size exists, e.g. a single size turns both
			// size buttons off.
			if (tvSizes.size() == 1 || sizeIndex == tvSizes.size() - 1) {
				incButton.setEnabled(false);
				incButton.setAlpha(100);
			}
			incButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any increase leaves a smaller size behind, so decrease is enabled before the
					// index moves.
					decButton.setEnabled(true);
					decButton.setAlpha(255);
					sizeIndex++;

					TV currentTV = actualSerie
							.getTVBySize(tvSizes.get(sizeIndex));
					float modelWidth = currentTV.getWidth();
					float modelHeight = currentTV.getHeight();
					float modelDepth = currentTV.getDepth();

					Log.v("QCAR", "width = " + modelWidth);
					Log.v("QCAR", "height = " + modelHeight);
					Log.v("QCAR", "depth = " + modelDepth);

					setModelDimensions(modelWidth, modelHeight, modelDepth);

					setModelSize(tvSizes.get(sizeIndex));

					tvButton.setText(String.valueOf(tvSizes.get(sizeIndex))
							+ "\"");

					// Disabling at the last index keeps sizeIndex inside tvSizes, since the
					// listener does not check the upper bound.
					if (sizeIndex == tvSizes.size() - 1) {
						incButton.setEnabled(false);
						incButton.setAlpha(100);
					}
				}
			});

			// RESTORE STATE
			if (WALL_MODE_FLAG) {
				baseButton.setImageResource(R.drawable.tv_base);
			} else {
				baseButton.setImageResource(R.drawable.tv_without_base);
			}

			// CAMERA BUTTON
			cameraButton = (ImageButton) overlayView
					.findViewById(R.id.camera_button);
			cameraButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button stays disabled until enableScreenShotButton is called.
					SCREEN_SHOT_PRESSED = true;
					disableScreenShotButton();
				}
			});

			// Replaces the constructor's listener and also stops TV dragging and rotating before
			// the tutorial ends, so those states are recorded in deinitTutorial before being
			// reset.
			tutorial.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TUTORIAL_AR_STATE) {
						// disable tvdrag/tvrotate
						activity.setTVMovingState(false);
						activity.setTVRotateState(false);

						deinitTutorial();
					} else {
						initTutorial();
					}
					initButtons();
				}
			});
		}
	}

	/**
	 * The flag is set before the buttons are cleared, so initButtons, called afterwards by the
	 * tutorial listener, keeps the tutorial title.
	 */
	public void initTutorial() {
		TUTORIAL_AR_STATE = true;
		deinitButtons();
		title.setText(R.string.tutorial_ar_title);
		// Dims the flipper with semi-transparent black while the tutorial arrows show.
		flipper.setBackgroundColor(Color.parseColor("#77000000"));
		arrow_left.setVisibility(View.VISIBLE);
		arrow_right.setVisibility(View.VISIBLE);
		arrow_down.setVisibility(View.VISIBLE);
		double_left.setVisibility(View.VISIBLE);
		double_arrow_text.setVisibility(View.VISIBLE);
		double_right.setVisibility(View.VISIBLE);
		arrow_up.setVisibility(View.VISIBLE);

		if (isTrackerFound()) {
			trackerFind();

			activity.initInteractTutorial();

		} else {
			trackerNotFound();
		}
	}

	/**
	 * Saves whether the user moved or rotated the TV as done flags, then decides whether the
	 * interaction hint stays.
	 */
	public void deinitTutorial() {
		TUTORIAL_AR_STATE = false;
		flipper.setBackgroundColor(Color.parseColor("#00000000"));

		// save shared preferences for interact tutorial
		SharedPreferences settings = activity.getSettings();
		SharedPreferences.Editor editor = settings.edit();

		// Moving maps to TUTORIAL_INTERACT_TV_WALL and rotating to TUTORIAL_INTERACT_TV, the same
		// keys the base button reads.
		if (activity.isTVMoving()) {
			editor.putBoolean(Global.TUTORIAL_INTERACT_TV_WALL, true);
		} else {
			editor.putBoolean(Global.TUTORIAL_INTERACT_TV_WALL, false);
		}
		if (activity.isTVRotate()) {
			editor.putBoolean(Global.TUTORIAL_INTERACT_TV, true);
		} else {
			editor.putBoolean(Global.TUTORIAL_INTERACT_TV, false);
		}

		// commit writes synchronously, so the getBoolean read below sees the new values.
		editor.commit();

		arrow_left.setVisibility(View.INVISIBLE);
		arrow_right.setVisibility(View.INVISIBLE);
		arrow_down.setVisibility(View.INVISIBLE);
		double_left.setVisibility(View.INVISIBLE);
		double_arrow_text.setVisibility(View.INVISIBLE);
		double_right.setVisibility(View.INVISIBLE);
		arrow_up.setVisibility(View.INVISIBLE);

		if (isTrackerFound()) {
			trackerFind();

			// The hint stays only for an interaction of this mode not yet done.
			if (!settings.getBoolean(isWallMode() ? Global.TUTORIAL_INTERACT_TV_WALL : Global.TUTORIAL_INTERACT_TV, false))
				activity.initInteractTutorial();
			else
				activity.deinitInteractTutorial();

		} else {
			trackerNotFound();
		}
	}

	/**
	 * Removes listeners from the control and navigation buttons and nulls their fields; tvButton
	 * and the tutorial button are kept. Until initButtons runs again, setWallMode and the
	 * screenshot enable and disable methods would dereference null.
	 */
	public void deinitButtons() {
		if (overlayView != null) {
			if (baseButton != null) {
				baseButton.setOnClickListener(null);
				baseButton = null;
			}
			if (cameraButton != null) {
				cameraButton.setOnClickListener(null);
				cameraButton = null;
			}
			if (incButton != null) {
				incButton.setOnClickListener(null);
				incButton = null;
			}
			if (decButton != null) {
				decButton.setOnClickListener(null);
				decButton = null;
			}
			if (next != null) {
				next.setOnClickListener(null);
				next = null;
			}
			if (previous != null) {
				previous.setOnClickListener(null);
				previous = null;
			}
		}
	}

	public View getOverlayView() {
		return overlayView;
	}

	public Serie getActualSerie() {
		return actualSerie;
	}

	/**
	 * Reads the sorted list at the current index, so the result follows series and size changes.
	 */
	public int getActualSize() {
		return tvSizes.get(sizeIndex);
	}

	/**
	 * Updates only the flag and icon; unlike the base button it does not call nativeSetModeFlag.
	 */
	public void setWallMode(boolean mode) {
		WALL_MODE_FLAG = mode;
		if (WALL_MODE_FLAG) {
			baseButton.setImageResource(R.drawable.tv_base);
		} else {
			baseButton.setImageResource(R.drawable.tv_without_base);
		}
	}

	public void setSurfaceView(QCARSampleGLView mgl) {
		mGlView = mgl;
	}

	public void setScreenShotState(boolean state) {
		SCREEN_SHOT_PRESSED = state;
	}

	public boolean getScreenShotState() {
		return SCREEN_SHOT_PRESSED;
	}

	public ARActivity getActivity() {
		return activity;
	}

	public ViewFlipper getFlipper() {
		return flipper;
	}

	/**
	 * Hides the tracker message and records the tracker as found in the shared static flag.
	 */
	public void trackerFind() {
		TRACKER_FOUND = true;
		tracker_msg.setVisibility(View.GONE);
	}

	public void trackerNotFound() {
		TRACKER_FOUND = false;
		tracker_msg.setVisibility(View.VISIBLE);
	}

	public void enableScreenShotButton() {
		cameraButton.setEnabled(true);
	}

	public void disableScreenShotButton() {
		cameraButton.setEnabled(false);
	}

	public boolean isWallMode() {
		return WALL_MODE_FLAG;
	}

	public boolean isTrackerFound() {
		return TRACKER_FOUND;
	}

	/**
	 * Declared here and implemented in a native library; the listeners call these with the current
	 * series, dimensions, size and mode.
	 */
	private native void setTVSerie(int serie);

	private native void setModelDimensions(float width, float height,
			float depth);

	private native void changeStatus(int flagID);

	private native void setModelSize(int size);

	public native void nativeSetModeFlag(boolean flag);
}
