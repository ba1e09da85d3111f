package br.com.zenlato.showroom2013.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.data.Feature;
import br.com.zenlato.showroom2013.data.FileType;
import br.com.zenlato.showroom2013.data.Serie;
import br.com.zenlato.showroom2013.utils.CustomDialog;
import br.com.zenlato.showroom2013.utils.Global;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.Virtualizer;
import com.threed.jpct.World;
import com.threed.jpct.util.AAConfigChooser;
import com.threed.jpct.util.BitmapHelper;
import com.threed.jpct.util.MemoryHelper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hosts the 3D showroom: a GLSurfaceView renders the scene and an inflated overlay on top of it
 * holds the menus, the side arrows and the tutorial hints. Only the first instance builds the
 * textures, the world and the hexagon objects. Later instances copy those fields from it through
 * master.
 */
public class ShowRoomActivity extends Activity {

	// Constants for Activity For Result issue
	private static final int VIEW_AR = 1;
	private static final int COMPARE = 2;
	private static final int SPECIFICATIONS = 3;
	private static final int TEC_SPECIFICATIONS = 5;
	private static final int MAIN_DIFFERENCES = 6;

	/**
	 * Variable containing the current execution state.
	 */
	private ExecutionState executionState = ExecutionState.MAINMENU;

	public enum ExecutionState {
		MAINMENU,
		TVDISPLAY,
		TVSPEC,
		COMPARECHOICE1,
		COMPARISON,
		COMPARECHOICE2,
		COMPARECHOICE3,
		COMPARISONSPEC,
		ANIMATION1,
		ANIMATION2,
		ANIMATION3,
		ANIMATION4,
		CHANGETV,
		CHANGETV_NEXT,
		CHANGETV_PREVIOUS,
		RASCENE,
		MAINDIFFERENCES
	}
	
	/* Used to show popups and animation indicating how to interact with the system */
	public enum TutorialState {
		TOUCH_TV,
		DRAG_TV,
		TOUCH_ARROWS,
		TOUCH_FEATURES,
		TOUCH_MENU,
		END
	}
	
	/* Tutorial state */
	public TutorialState tutorialState = TutorialState.END;

	private FrameBuffer fb = null;		// see 3d engine documentation/tutorial
	public World world = null;			// see 3d engine documentation/tutorial
	private RGBColor back = new RGBColor(50, 50, 100);	// background color
	private CustomDialog dialog;										// used for display informations
																		// about a particular feature
	public AnimationDrawable iconAnimation;
	
	/* 
	 * This map saves some camera positions that are used in some animations/transitions between displays
	 */
	private HashMap<String, float[]> camera_positions = new HashMap<String, float[]>();
	private SimpleVector tv_position1 = new SimpleVector(0.1792f, -1.12f, 4.733f); // Position of the TV when there's only one TV
	private SimpleVector tv_position2 = new SimpleVector(-2.48f, -1.12f, 4.035f);  // Positions when there's two TV's
	private SimpleVector compareTV_position = new SimpleVector(2.48f, -1.12f, 4.035f);
	private float[] angulation1 = {(float) Math.toRadians(270), (float) Math.toRadians(-15), (float) Math.toRadians(0)};
	private float[] angulation2 = {(float) Math.toRadians(270), 0, 0};

	public float transition1_angle = 0;
	public float transition2_angle = 0; // angle value used to control transition 2
	public float angle2 = 33.75f; // total angle of transitions 2 and 3
	public float transition3_angle = 0; // angle value used to control transition 3
	public float transition4_angle = 0;
	public boolean isTVRotate = true;
	public boolean isTVMoving = false;
	public boolean isTVtouch = false;

	public boolean isCompareTVRotate = true;
	public boolean isCompareTVMoving = false;
	public boolean isCompareTVtouch = false;

	public boolean isResumed = false;
	public boolean isTVChanged = false;

	// Touch tracking for dragging a TV
	private float touchTurn = 0;
	private float xpos = -1;

	private static ShowRoomActivity master = null;

	public Object3D[] hexagon, tv, compareTV, tv_previous, tv_next; // see
																	// 3d
																	// engine
																	// documentation/tutorial

	public int click;
	private ViewFlipper tutorialFlipper;
	private TextView tutorialText;
	private LinearLayout tutorialLayout;
	public static ImageView icon;
	public static ViewFlipper flipper;
	public static ImageButton previousBorder;
	public static ImageButton nextBorder;
	public static ImageButton previous;
	public static ImageButton next;
	private View overlayView;
	private GLSurfaceView mGLView;
	public MyRenderer renderer;
	private Serie tv1Serie;
	private Serie tv2Serie;
	public ArrayList<Object3D[]> tvList;
	public SharedPreferences settings;
	private ProgressDialog progressDialog;
	private LinearLayout.LayoutParams lp;
	int tutorialSideArrowTouched;
	
	/**
	 * Any restored instance is finished at once, so the 3D state is never rebuilt from a saved
	 * bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Global.setContext(this);
		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "onCreate ShowRoomActivity");
			Global.logHeap(ShowRoomActivity.class);
		}
		
		// Handle with SingleTon issues
		if (master != null)
			copy(master);

		super.onCreate(savedInstanceState);
		
		// Creating an array list that will contain all 3d objects for its respective TV
		tvList = new ArrayList<Object3D[]>(Global.getSerieList(this)
				.getSeries().size());

		// Putting a null value for every TV on initialization time so we have a known
		// clean state. This is a problem to support Singletons.
		for (int i = 0; i < Global.getSerieList(this).getSeries().size(); i++)
			tvList.add(null);

		// The serie to show first comes from the "serie_name" extra of the starting intent.
		tv1Serie = Global.getSerieList(this).getSerieByName(
				getIntent().getStringExtra("serie_name"));

		// Setting some initial settings for the GLSurfaceView
		mGLView = new GLSurfaceView(getApplication());
		mGLView.setEGLContextClientVersion(2);
		mGLView.setEGLConfigChooser(new AAConfigChooser(mGLView));
		renderer = new MyRenderer();
		mGLView.setRenderer(renderer);
		setContentView(mGLView);

		// Linking the overlay view to be displayed on top of the GLSurfaceView
		overlayView = View.inflate(this, R.layout.overlay, null);
		addContentView(overlayView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		flipper = (ViewFlipper) overlayView.findViewById(R.id.viewFlipper);
		tutorialFlipper = (ViewFlipper) overlayView.findViewById(R.id.tutorialFlipper);
		previous = (ImageButton) findViewById(R.id.changeTV_previous);
		next = (ImageButton) findViewById(R.id.changeTV_next);
		tutorialLayout = (LinearLayout) findViewById(R.id.tutorialLayout);
		tutorialText = (TextView) findViewById(R.id.tutorialText);
		icon = (ImageView) overlayView.findViewById(R.id.icon);
		lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
		
		/* Setting initial tutorial state */
		tutorialState = TutorialState.END;

		/*
		 * We are accessing a SharedPreferences object that was got by the
		 * getSharedPreferences method call. We will use this object to manage
		 * some application settings.
		 */
		settings = getSharedPreferences(Global.PREFS_NAME, MODE_PRIVATE);

		/* Loading before execute - avoids that the 3Dtv freezes the UI */
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setContentView(R.layout.progressdialog);
		
		/*
		 * In this case we are setting a TouchListener so that we can interact
		 * with the GLSurfaceView
		 */
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			// On touch down the start x is stored and the hit test runs, which sets isTVtouch or
			// isCompareTVtouch when a TV is hit. Move events rotate only the TV the down event
			// hit, and up resets all drag tracking.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					xpos = event.getX();
					showFeaturePopup(event);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE
						&& isTVtouch
						&& (executionState == ExecutionState.TVDISPLAY || executionState == ExecutionState.COMPARISON) 
						&& (tutorialState == TutorialState.DRAG_TV || tutorialState == TutorialState.END)) {
					float xd = event.getX() - xpos;
					// Small jitter is ignored until the finger has moved 2.5% of the display
					// width, for example 32 px on a 1280 px wide display. Once isTVMoving is set,
					// every move rotates.
					if (Math.abs(xd) < getWindowManager().getDefaultDisplay().getWidth() * 0.025 && !isTVMoving) {
					} else {
						isTVMoving = true;
						// touchTurn holds the rotation already applied during this drag, so only
						// the difference is added. For example, xd = 150 gives -1.5 in total; if
						// -1.0 was applied earlier, this call adds -0.5.
						tv[0].rotateY((xd / -100f) - touchTurn);
						touchTurn = (xd / -100f);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE
						&& isCompareTVtouch 
						&& executionState == ExecutionState.COMPARISON
						&& tutorialState == TutorialState.END) {
					float xd = event.getX() - xpos;
					if (Math.abs(xd) < getWindowManager().getDefaultDisplay().getWidth() * 0.025 && !isCompareTVMoving) {
					} else {
						isCompareTVMoving = true;
						compareTV[0].rotateY((xd / -100f) - touchTurn);
						touchTurn = (xd / -100f);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// A real drag during the DRAG_TV step moves the tutorial on to the arrows
					// step. A tap alone does not.
					if(tutorialState == TutorialState.DRAG_TV && isTVMoving) {
						tutorialState = TutorialState.TOUCH_ARROWS;
						showTutorial();
					}
					isTVMoving = false;
					isTVtouch = false;
					isCompareTVMoving = false;
					isCompareTVtouch = false;
					xpos = -1;
					touchTurn = 0;
				}
				return true;
			}
		};
		mGLView.setOnTouchListener(gestureListener);
	}

	/* Show the tutorial depending on which time is until the user finish the 
	 * tutorial
	 */
	public void showTutorial() {
		SimpleVector sv_tv = Interact2D.projectCenter3D2D(fb, tv[0]);
		SimpleVector sv_feature = Interact2D.projectCenter3D2D(fb, hexagon[7]);

		switch(tutorialState) {
		case TOUCH_TV: 
			tutorialFlipper.setDisplayedChild(1);
			tutorialText.setText(getResources().getString(R.string.tutorial_touch_tv));
			tutorialLayout.setAnimation(AnimationUtils.loadAnimation(
						this, R.anim.fade_in));
			tutorialLayout.setVisibility(View.VISIBLE);
			
			// Places the icon centred horizontally above the projected TV centre. The icon's
			// bottom edge sits at the centre point.
			lp.setMargins((int) (sv_tv.x - (lp.width / 2)), 
					(int) (sv_tv.y - lp.height), 
					0, 0);
				
			icon.setLayoutParams(lp);
				
			icon.setVisibility(View.VISIBLE);
			// The touch animation is attached only once. A later TOUCH_TV keeps the running
			// animation.
			if(iconAnimation == null) {
				icon.setBackgroundResource(R.drawable.touch_animation);
				iconAnimation = (AnimationDrawable) icon.getBackground();
				iconAnimation.start();
			}
			break;
		case DRAG_TV:
			// Each step stops the previous step's animation before it starts its own.
			// iconAnimation always refers to the animation started last.
			iconAnimation.stop();
			tutorialText.setText(getResources().getString(R.string.tutorial_drag_tv));
			lp.setMargins((int) (sv_tv.x - (lp.width / 2)), 
					(int) (sv_tv.y - lp.height), 
					0, 0);
				
			icon.setLayoutParams(lp);
				
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.swipe_animation);
			iconAnimation = (AnimationDrawable) icon.getBackground();
			iconAnimation.start();
			break;
		case TOUCH_ARROWS:
			icon.setVisibility(View.INVISIBLE);
			iconAnimation.stop();
			tutorialText.setText(getResources().getString(R.string.tutorial_touch_arrows));
				
			// Both arrows animate, but only the next button's animation stays referenced in
			// iconAnimation. TOUCH_FEATURES stops that one and restores both static images.
			previous.setImageResource(R.drawable.previousbutton_animation);
			iconAnimation = (AnimationDrawable) previous.getDrawable();
			iconAnimation.start();
				
			next.setImageResource(R.drawable.nextbutton_animation);
			iconAnimation = (AnimationDrawable) next.getDrawable();
			iconAnimation.start();
			break;
		case TOUCH_FEATURES:
			iconAnimation.stop();
			previous.setImageResource(R.drawable.previous_button);
			next.setImageResource(R.drawable.next_button);
				
			tutorialText.setText(getResources().getString(R.string.tutorial_touch_features));
			// Places the icon over the projected centre of hexagon[7], shifted up by a quarter of
			// its height.
			lp.setMargins((int) (sv_feature.x - (lp.width / 2)), 
					(int) (sv_feature.y - (lp.height / 4)), 
					0, 0);
				
			icon.setLayoutParams(lp);
				
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.touch_animation);
			iconAnimation = (AnimationDrawable) icon.getBackground();
			iconAnimation.start();
			break;
		case TOUCH_MENU:
			icon.setVisibility(View.INVISIBLE);
			iconAnimation.stop();
			tutorialText.setText(getResources().getString(R.string.tutorial_touch_menu));
			Button menu = (Button) findViewById(R.id.menu);
			iconAnimation = (AnimationDrawable) menu.getBackground();
			iconAnimation.start();
			break;
		case END:
			icon.setVisibility(View.GONE);
			iconAnimation.stop();
			iconAnimation.selectDrawable(0);
				
			// A side arrow pressed during the tutorial is replayed here through changeTV. The flag
			// is cleared afterwards.
			if(tutorialSideArrowTouched == -1)
				changeTV(next);
			else if(tutorialSideArrowTouched == 1)
				changeTV(previous);
			else {
				isTVRotate = true;
			}
			tutorialFlipper.setDisplayedChild(0);
			tutorialText.setText("");
			tutorialLayout.setAnimation(AnimationUtils.loadAnimation(
						this, R.anim.fade_out));
			tutorialLayout.setVisibility(View.GONE);
			tutorialSideArrowTouched = 0;
			break;
		default:
		}
	}
	/**
	 * Advances the tutorial by one step in enum order. Reaching END, the last value, stores
	 * "tutorial3D" so the tutorial does not start again. Calling this at END does nothing.
	 */
	public void skipTutorial(View v) {
		int state_pos = tutorialState.ordinal();
		state_pos++;
		TutorialState states[] = TutorialState.values();
		if(state_pos < states.length) {
			tutorialState = states[state_pos];
			
			if(state_pos == states.length - 1)
				settings.edit().putBoolean(Global.TUTORIAL3D, true).commit();
			
			showTutorial();
		}
	}
	/*
	 * Shows the side arrows only when the main menu page is displayed for a single TV
	 * and no feature dialog is showing
	 */
	public void showButtons() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// The arrows show only on the first flipper page, in a single-TV state, and while
				// no feature dialog is open.
				if (flipper.getDisplayedChild() == 0 && (executionState == ExecutionState.TVDISPLAY || executionState == ExecutionState.MAINMENU || executionState == ExecutionState.CHANGETV)
						&& !(dialog != null && dialog.isShowing())) {
					previous.setVisibility(View.VISIBLE);
					next.setVisibility(View.VISIBLE);
				} else {
					previous.setVisibility(View.GONE);
					next.setVisibility(View.GONE);
				}
			}
		});
	}

	/*
	 * Used to control flipper in order to show the correct menu
	 */
	public void MenuClick(View v) {
		if(tutorialState == TutorialState.END || tutorialState == TutorialState.TOUCH_MENU) {
			if (executionState == ExecutionState.TVDISPLAY || executionState == ExecutionState.COMPARISON) {
				if (flipper.getDisplayedChild() == 0)
					flipper.setDisplayedChild(1);
				else if (flipper.getDisplayedChild() == 1)
					flipper.setDisplayedChild(0);
			}
			if(tutorialState == TutorialState.TOUCH_MENU) {
				tutorialState = TutorialState.END;
				settings.edit().putBoolean(Global.TUTORIAL3D, true).commit();
				showTutorial();
			}
			showButtons();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu opens the menu. Back is reported as handled, so it does not reach the default
		// behaviour here.
		boolean handled = false;
		super.onKeyDown(keyCode, event);
		
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			MenuClick(null);
			handled = true;
		}
		else 	if(keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Each button sets executionState before starting its activity, because onActivityResult uses
	 * that state to know which result it is handling.
	 */
	public void showPopup(View v) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		switch (v.getId()) {
		case R.id.spec_btn:
			executionState = ExecutionState.TVSPEC;
			Intent specIntent = new Intent(this, SpecActivity.class);
			specIntent.putExtra("serie_name", tv1Serie.getName());
			startActivityForResult(specIntent, SPECIFICATIONS);
			break;
		case R.id.ar_btn:
			executionState = ExecutionState.RASCENE;
			ArrayList<Integer> tvSizes = tv1Serie.getTVsSize();
			Intent arIntent = new Intent(this, ARActivity.class);
			// Reads characters 2 to 5 of the serie name as an integer. The name must be at least 6
			// characters long, with digits at those positions, or parseInt throws.
			int serie = Integer.parseInt(tv1Serie.getName().substring(2, 6));
			arIntent.putExtra("serie", serie);
			arIntent.putIntegerArrayListExtra("tv_sizes", tvSizes);
			startActivityForResult(arIntent, VIEW_AR);
			break;
		case R.id.compare_btn:
			executionState = ExecutionState.COMPARECHOICE1;
			Intent compIntent = new Intent(this, CompareActivity.class);
			compIntent.putExtra("serie_name", tv1Serie.getName());
			startActivityForResult(compIntent, COMPARE);
			break;
		case R.id.tutorial_btn:
			flipper.setDisplayedChild(0);
			showButtons();
			tutorialState = TutorialState.TOUCH_TV;
			showTutorial();
			break;
		}
	}

	/*
	 * Called when an activity returns a value (is used directly or indirectly for change between mashups) 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == COMPARE) {
			// Code executed after choosing the TV to compare with the current one
			if (executionState == ExecutionState.COMPARECHOICE1) {
				if (resultCode == RESULT_OK) {
					View menuflipper0 = View.inflate(this, R.layout.menuflipper0, null);
					View menuflipper2 = View.inflate(this, R.layout.menuflipper2, null);
					flipper.removeAllViews();
					flipper.addView(menuflipper0);
					flipper.addView(menuflipper2);
					// ANIMATION2 makes onDrawFrame run the camera transition into the two-TV view.
					// It places compareTV when the transition ends.
					executionState = ExecutionState.ANIMATION2;
					transition2_angle = 0;
					tv2Serie = Global.getSerieList(this).getSerieByName(
							data.getStringExtra("serie"));
					// hexagon[2] holds the second serie's title, and hexagon[12] to [17] hold its
					// features. A serie with more than 6 features would index past the array.
					hexagon[2].setTexture(tv2Serie.getName() + "_title");
					for (int i = 0; i < tv2Serie.getFeatures().size(); i++)
						hexagon[i + 12].setTexture(tv2Serie.getFeatures().get(i)
								.getFeatureId());
					isTVRotate = true;
				} else if(resultCode == RESULT_CANCELED) {
					executionState = ExecutionState.TVDISPLAY;
				}
			}
			
			// Code executed after an activity returning from change the left TV in a comparison mashup
			if (executionState == ExecutionState.COMPARECHOICE2) {
				// The state is set to COMPARISON first so that the COMPARECHOICE3 block below does
				// not run on the same result.
				executionState = ExecutionState.COMPARISON;
				if (resultCode == RESULT_OK) {
					tv1Serie = Global.getSerieList(this).getSerieByName(
							data.getStringExtra("serie"));

					/*
					 * Load the next TV and the previous TV objects so that they are already
					 * in the list when the user decides to switch to one of them.
					 */
					new Thread(new Runnable() {
						public void run() { loadTVs(); }
					}).run();

					/* Are the objects for this serie loaded? If not, then load it. */
					int position = Global.getSerieList(this).getSeriePosition(tv1Serie.getName());
					if (tvList.get(position) == null)
						loadObj(position);
					tv = tvList.get(position);

					hexagon[1].setTexture(tv1Serie.getName() + "_title");
					for (int i = 0; i < tv1Serie.getFeatures().size(); i++)
						hexagon[i + 6].setTexture(tv1Serie.getFeatures().get(i).getFeatureId());

					// Removes the earlier left TV through its stored id before the new object is
					// added at the left position.
					if (tv != null && Global.tvID != 0)
						world.removeObject(Global.tvID);

					tv[0].setTexture(getTextureName(tv1Serie));
					setObjectPosition(tv[0], tv_position2, angulation2);
					tv[0].scale(tvScale);
					Global.tvID = tv[0].getID();

					isTVRotate = true;
					System.gc();
				}
			}
			
			// Code executed after an activity return with the result of change the right TV in a comparison mashup
			if (executionState == ExecutionState.COMPARECHOICE3) {
				executionState = ExecutionState.COMPARISON;
				if (resultCode == RESULT_OK) {
					tv2Serie = Global.getSerieList(this).getSerieByName(
							data.getStringExtra("serie"));


					hexagon[2].setTexture(tv2Serie.getName() + "_title");
					for (int i = 0; i < tv2Serie.getFeatures().size(); i++)
						hexagon[i + 12].setTexture(tv2Serie.getFeatures().get(i)
								.getFeatureId());

					if (compareTV != null && Global.compareTvID != 0)
						world.removeObject(Global.compareTvID);

					int position = Global.getSerieList(this).getSeriePosition(tv2Serie.getName());
					if (tvList.get(position) == null)
						loadObj(position);
					compareTV = tvList.get(position);

					compareTV[0].setTexture(getTextureName(tv2Serie));
					setObjectPosition(compareTV[0], compareTV_position, angulation2);
					compareTV[0].scale(tvScale);
					Global.compareTvID = compareTV[0].getID();

					isCompareTVRotate = true;
					System.gc();
				}
			}
        }
		if (requestCode == SPECIFICATIONS) {
			if (resultCode == RESULT_OK) {
				executionState = ExecutionState.TVDISPLAY;
				isTVRotate = true;
			}
		}
		if (requestCode == TEC_SPECIFICATIONS) {
			executionState = ExecutionState.COMPARISON;
		}
		
		if(requestCode == VIEW_AR) {

			// Reads the serie chosen on the AR screen from "tv1_serie". data is used without a
			// check here. CHANGETV then rebuilds the single-TV scene on the next frame.
			tv1Serie = Global.getSerieList(this).getSerieByName(
					data.getStringExtra("tv1_serie"));

			/*
			 * Load the next TV and the previous TV objects so that they are already
			 * in the list when the user decides to switch to one of them.
			 */
			new Thread(new Runnable() {
				public void run() { loadTVs(); }
			}).run();

			/* Are the objects for this serie loaded? If not, then load it. */
			int position = Global.getSerieList(this).getSeriePosition(tv1Serie.getName());
			if (tvList.get(position) == null)
				loadObj(position);
			tv = tvList.get(position);
			executionState = ExecutionState.CHANGETV;
			System.gc();
		} 
		
		if (requestCode == MAIN_DIFFERENCES) {
			executionState = ExecutionState.COMPARISON;
		}
		
	}

	/*
	 * Show the popup options with information to change the display for a
	 * specific displays
	 */
	public void showComparePopup(View v) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		switch (v.getId()) {
		case R.id.changeTV_btn:
			executionState = ExecutionState.COMPARECHOICE2;
			Intent intent = new Intent(this, CompareActivity.class);
			// Changing the left TV passes the right TV's serie, and changing the right TV passes
			// the left TV's serie, as "serie_name".
			intent.putExtra("serie_name", tv2Serie.getName());
			startActivityForResult(intent, COMPARE);
			break;
		case R.id.tec_spec_btn:
			executionState = ExecutionState.COMPARISONSPEC;
			Intent mIntent = new Intent(this, CompareSpecsActivity.class);
			mIntent.putExtra("serie_name", tv1Serie.getName());
			mIntent.putExtra("compare_serie_name", tv2Serie.getName());
			startActivityForResult(mIntent, TEC_SPECIFICATIONS);
			break;
		case R.id.differ_btn:
			executionState = ExecutionState.MAINDIFFERENCES;
			Intent differsIntent = new Intent(this, MainDifferences.class);
			differsIntent.putExtra("tv1Serie", tv1Serie.getName());
			differsIntent.putExtra("tv2Serie", tv2Serie.getName());
			startActivityForResult(differsIntent, MAIN_DIFFERENCES);
			break;
		case R.id.changeCompareTV_btn:
			executionState = ExecutionState.COMPARECHOICE3;
			Intent compareintent = new Intent(this, CompareActivity.class);
			compareintent.putExtra("serie_name", tv1Serie.getName());
			startActivityForResult(compareintent, COMPARE);
			break;
		}
	}

	/*
	 * Used to release the resources being used for the OpenGL part
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
		if (Global.DEBUG_MODE)
			Log.d(Global.TAG, "Pause ShowRoomActivity");

	}

	/*
	 * Called when the application is destroyed
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
			if (Global.DEBUG_MODE)
				Log.d(Global.TAG, "Destroying ShowRoomActivity");
	}

	/*
	 * Load the previous and next TV objects in order to prepare possible future changes between
	 * TV's
	 */
	public void loadTVs() {
		int tv_seriePosition = Global.getSerieList(this).getSeriePosition(
				tv1Serie.getName());
		tv_previous = loadTV(tv_seriePosition - 1);
		tv_next = loadTV(tv_seriePosition + 1);
	}
	
	/*
	 * Return the Object3D specified by the position parameter (tvList), if it's null load it first
	 */
	public Object3D[] loadTV(int tv_seriePosition) {

		// Wraps the index. -1 becomes the last serie and size becomes 0, so with 5 series,
		// positions -1 and 5 map to 4 and 0.
		if (tv_seriePosition < 0)
			tv_seriePosition = Global.getSerieList(this).getSeries().size() - 1;
		else if (tv_seriePosition > Global.getSerieList(this).getSeries()
				.size() - 1)
			tv_seriePosition = 0;

		if (tvList.get(tv_seriePosition) == null)
			loadObj(tv_seriePosition);

		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "Load TV");
			Global.logHeap(ShowRoomActivity.class);
		}
		
		System.gc();
		return tvList.get(tv_seriePosition);
	}

	/*
	 * Called when this or the another activity that was started by this terminates 
	 */
	@Override
	protected void onResume() {
		isResumed = false;
		super.onResume();
		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "onResume ShowRoomActivity");
			Global.logHeap(ShowRoomActivity.class);
		}
		// The flipper is rebuilt with the single-TV menu only in MAINMENU and TVDISPLAY. The
		// comparison menu from onActivityResult stays otherwise.
		if (executionState == ExecutionState.MAINMENU || executionState == ExecutionState.TVDISPLAY) {
			View menuflipper0 = View.inflate(this, R.layout.menuflipper0, null);
			View menuflipper1 = View.inflate(this, R.layout.menuflipper1, null);
			flipper.removeAllViews();
			flipper.addView(menuflipper0);
			flipper.addView(menuflipper1);
		}
		if (executionState == ExecutionState.TVDISPLAY)
			isTVRotate = true;
		else if (executionState == ExecutionState.COMPARISON) {
			// Resets both TVs to the upright orientation, 270 degrees around X, and to the
			// standard scale before rotation resumes.
			tv[0].clearRotation();
			tv[0].rotateX((float) Math.toRadians(270));
			tv[0].scale(tvScale);
			compareTV[0].clearRotation();
			compareTV[0].rotateX((float) Math.toRadians(270));
			compareTV[0].scale(tvScale);
			isTVRotate = true;
			isCompareTVRotate = true;
		}
		showButtons();
		mGLView.onResume();
	}

	/*
	 * Back press event
	 */
	public void onBackPressed() {
			// Back in the single-TV view returns to MainActivity. Back in comparison restores the
			// single-TV menu and starts the reverse transition, ANIMATION3.
			if (executionState == ExecutionState.TVDISPLAY && isResumed) {
				executionState = ExecutionState.MAINMENU;
				startActivity(new Intent(this, MainActivity.class));
				this.finish();
			} else if (executionState == ExecutionState.COMPARISON) {
				View menuflipper0 = View.inflate(this, R.layout.menuflipper0, null);
				View menuflipper1 = View.inflate(this, R.layout.menuflipper1, null);
				flipper.removeAllViews();
				flipper.addView(menuflipper0);
				flipper.addView(menuflipper1);
				flipper.setDisplayedChild(0);
				executionState = ExecutionState.ANIMATION3;
				transition3_angle = 0;
			}
			showButtons();
	}

	/**
	 * Copies every declared instance field of src onto this instance by reflection. src must be a
	 * ShowRoomActivity, or set() fails and is rethrown unchecked.
	 */
	private void copy(Object src) {
		try {
			for (Field f : src.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				f.setAccessible(true);
				f.set(this, f.get(src));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/* Set the change of TV's. Both the previous TV and the next TV have their objects already
	 * on TvList when the user enters the best to display so it could changes it immediately without
	 * executing any long time weight task.
	 */
	public synchronized void changeTV(View v) {
		if (executionState == ExecutionState.TVDISPLAY) {
			if(tutorialState == TutorialState.TOUCH_ARROWS || tutorialState == TutorialState.END) {
				progressDialog.show();
				progressDialog.setContentView(R.layout.progressdialog);
				int position = Global.getSerieList(this).getSeriePosition(
						tv1Serie.getName());
				// If v is neither arrow, position stays the same and the current serie is chosen
				// again.
				if (v.getId() == R.id.changeTV_previous) {
					position--;
					if (position < 0)
						position = Global.getSerieList(this).getSeries().size() - 1;
				} else if (v.getId() == R.id.changeTV_next) {
					position++;
					if (position > Global.getSerieList(this).getSeries().size() - 1)
						position = 0;
				}

				// tv1Serie already points at the new serie here, while tv still holds the old
				// object until onDrawFrame swaps it.
				tv1Serie = Global.getSerieList(this).getSeries().get(position);

				/*
				 * Changing the ExecutionState that will make the onDrawFrame return to
				 * perform the changes in the 3D
				 */
				if (v.getId() == R.id.changeTV_previous) {
					executionState = ExecutionState.CHANGETV_PREVIOUS;
					tutorialSideArrowTouched = -1;
				} else if (v.getId() == R.id.changeTV_next) {
					executionState = ExecutionState.CHANGETV_NEXT;
					tutorialSideArrowTouched = 1;
				}
				// Outside the tutorial there is no arrow press to replay, so the flag is cleared.
				if(tutorialState == TutorialState.END)
					tutorialSideArrowTouched = 0;
			}
			if(tutorialState == TutorialState.TOUCH_ARROWS) {
				tutorialState = TutorialState.TOUCH_FEATURES;
				showTutorial();
			}
		}
	}

	/*
	 * This method is used in order to execute some movement for the camera
	 * @param ini_pos - the initial camera position
	 * @param end_pos - the final camera position
	 * @param angle_step - the change of angle in this step
	 * @param rotation_angle - the total angle change in those two movements
	 */
	private void move_camera(float[] ini_pos, float[] end_pos, float angle_step, float rotation_angle) {
		
		world.getCamera().moveCamera(2,
				(end_pos[2] - ini_pos[2]) * angle_step / rotation_angle);
		world.getCamera().moveCamera(4,
				(end_pos[1] - ini_pos[1]) * angle_step / rotation_angle);
		world.getCamera().moveCamera(6,
				(end_pos[0] - ini_pos[0]) * angle_step / rotation_angle);
	}
	
	// This method is used in order to change a display object position . It clears the old
	// object position, set the new position and make a rotation if necessary in this new position.
	public void setObjectPosition(Object3D obj, SimpleVector translate_pos, float[] rotate_angle) {
		obj.clearRotation();
		obj.clearTranslation();
		obj.translate(translate_pos);
		obj.setRotationPivot(new SimpleVector(0, 0, 0));
		obj.rotateX(rotate_angle[0]);
		obj.rotateY(rotate_angle[1]);
		obj.rotateZ(rotate_angle[2]);
		world.addObject(obj);
	}
	
	// Used to put a texture on the Texture Manager
	public void addTexture(Bitmap bmp, String name, int scale) {
		if (!TextureManager.getInstance().containsTexture(name)) {
			Texture texture = new Texture(BitmapHelper.rescale(bmp, scale, scale));
			TextureManager.getInstance().addTexture(name, texture);
			TextureManager.getInstance().virtualize(texture);
		}
		System.gc();
	}

	// This method is used in order to show informations, rotate and scale when the user touches the screen
	// The default feedback of this method is to show informations about a particular feature with a 
	// popup information box on the screen
	private void showFeaturePopup(MotionEvent event) {
		flipper.setDisplayedChild(0);
		float eventX = event.getX();
		float eventY = event.getY();
		Object[] f = null;
		Boolean touchFeature = false;
		Feature feature = null;
		SimpleVector ray = Interact2D.reproject2D3DWS(world.getCamera(), fb, Math.round(eventX), Math.round(eventY));
		if (ray != null) {
			SimpleVector norm = ray.normalize();
			f = world.calcMinDistanceAndObject3D(world.getCamera().getPosition(), norm, 1000);
			// 1e12f is the distance reported when nothing is hit.
			if (!f[0].equals(1e12f)) {
				SimpleVector offset = new SimpleVector(norm);
				norm.scalarMul(Float.parseFloat(f[0].toString()));
				norm.calcSub(offset);
			}
		}
		if (f[1] != null) {
			Object3D obj = (Object3D) f[1];
			// Each touch on a TV toggles its auto-rotation. During the TOUCH_TV step it also moves
			// the tutorial on to DRAG_TV.
			if (tv != null && obj == tv[0]) {
				isTVtouch = true;
				if(tutorialState == TutorialState.TOUCH_TV || tutorialState == TutorialState.END) {
					if (isTVRotate)
						isTVRotate = false;
					else
						isTVRotate = true;
				
					if (executionState == ExecutionState.TVDISPLAY && tutorialState == TutorialState.TOUCH_TV) {
						tutorialState = TutorialState.DRAG_TV;
						showTutorial();
					}
					
				}
			} else if (compareTV != null && obj == compareTV[0]) {
				isCompareTVtouch = true;
				if (isCompareTVRotate)
					isCompareTVRotate = false;
				else
					isCompareTVRotate = true;
			} else if (obj == hexagon[6]) {
				// hexagon[6] to [11] map to features 0 to 5 of the left serie, and hexagon[12] to
				// [17] to features 0 to 5 of the right serie.
				feature = tv1Serie.getFeatures().get(0);
				touchFeature = true;
			} else if (obj == hexagon[7]) {
				feature = tv1Serie.getFeatures().get(1);
				touchFeature = true;
			} else if (obj == hexagon[8]) {
				feature = tv1Serie.getFeatures().get(2);
				touchFeature = true;
			} else if (obj == hexagon[9]) {
				feature = tv1Serie.getFeatures().get(3);
				touchFeature = true;
			} else if (obj == hexagon[10]) {
				feature = tv1Serie.getFeatures().get(4);
				touchFeature = true;
			} else if (obj == hexagon[11]) {
				feature = tv1Serie.getFeatures().get(5);
				touchFeature = true;
			} else if (obj == hexagon[12]) {
				feature = tv2Serie.getFeatures().get(0);
				touchFeature = true;
			} else if (obj == hexagon[13]) {
				feature = tv2Serie.getFeatures().get(1);
				touchFeature = true;
			} else if (obj == hexagon[14]) {
				feature = tv2Serie.getFeatures().get(2);
				touchFeature = true;
			} else if (obj == hexagon[15]) {
				feature = tv2Serie.getFeatures().get(3);
				touchFeature = true;
			} else if (obj == hexagon[16]) {
				feature = tv2Serie.getFeatures().get(4);
				touchFeature = true;
			} else if (obj == hexagon[17]) {
				feature = tv2Serie.getFeatures().get(5);
				touchFeature = true;
			}
		}
		// Any touch closes an open dialog. Closing the dialog during the TOUCH_FEATURES step moves
		// the tutorial on to TOUCH_MENU.
		if (dialog != null) {
			if (executionState == ExecutionState.TVDISPLAY && dialog.isShowing() && tutorialState == TutorialState.TOUCH_FEATURES) {
				tutorialState = TutorialState.TOUCH_MENU;
				showTutorial();
			}
			dialog.dismiss();
		} else if (executionState == ExecutionState.TVDISPLAY) {
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.VISIBLE);
		}
		// A feature dialog opens only outside the tutorial or during its features step.
		if (touchFeature && (tutorialState == TutorialState.TOUCH_FEATURES || tutorialState == TutorialState.END)) {
			createDisplayDialog(feature);
			if(executionState == ExecutionState.TVDISPLAY && tutorialState == TutorialState.TOUCH_FEATURES) {
				icon.setVisibility(View.INVISIBLE);
				if(iconAnimation != null)
					iconAnimation.stop();
			}
		}
		if (Global.DEBUG_MODE) {
			Log.d(Global.TAG, "showFeaturePopup");
			Global.logHeap(ShowRoomActivity.class);

		}
	}

	// Return the current execution state
	public ExecutionState getExecutionState() {
		return executionState;
	}

	// Set the current execution state
	public void setExecutionState(ExecutionState exec) {
		executionState = exec;
	}

	// Return the Serie object related with the left TV Object3D
	public Serie getTv1Serie() {
		return tv1Serie;
	}

	// Set the Serie object of the left TV Object3D
	public void setTv1Serie(Serie serie) {
		tv1Serie = serie;
	}

	/*
	 * This class provides the implementation of the onSurfaceCreated,onSurfaceChanged and onDrawFrame
	 * events. The three methods that was implemented here (onSurfaceCreated, onSurfaceChanged and
	 * onDrawFrame) are called on threads different from the main UI Thread. These methods basically
	 * consists in rendering the objects in OpenGL. The public Virtualizer getVirtualizer() was added
	 * so we could access the one that was created on this class from ShowRoomActivity class.
	 */
	class MyRenderer implements GLSurfaceView.Renderer {
		private Virtualizer virt;
		
		// Return this particular renderer Virtualizer
		public Virtualizer getVirtualizer() {
			return virt;
		}
	
		public MyRenderer() {
			
			// First of all we need to create the TextureManager and put all textures that we
			// are going to use in the 3D environment.
			if (master == null) {
				virt = new Virtualizer();
				virt.setContext(ShowRoomActivity.this);
				TextureManager.getInstance().setVirtualizer(virt);
				addTexture(BitmapHelper.convert(getResources().getDrawable(R.raw.textura_octogono_novo_512)), "chao", 512);

				Global.getSerieList(ShowRoomActivity.this).getSeries();
				for (int i = 0; i < Global.getSerieList(ShowRoomActivity.this).getSeries().size(); i++) {
					Serie serie = Global.getSerieList(ShowRoomActivity.this).getSeries().get(i);
					String title = serie.getName() + "_title";
					Bitmap bmpTitle = Global.loadBitmap(serie.getFilename(FileType.TITLE));
					addTexture(bmpTitle, title, 256);
					// Put the TV texture of each serie in the texture manager
					String nameTex = getTextureName(serie);
					Bitmap bmpTex = Global.loadBitmap(serie.getFilename(FileType.TEXTURE_JPCT));
					addTexture(bmpTex, nameTex, 512);
				}
				addTexture(BitmapHelper.convert(getResources().getDrawable(R.drawable.cinema_screen)), "cinema_screen", 128);
				addTexture(BitmapHelper.convert(getResources().getDrawable(R.drawable.smart_share)), "smart_share", 128);
				addTexture(BitmapHelper.convert(getResources().getDrawable(R.drawable.magic_remote)), "magic_remote", 128);
				addTexture(BitmapHelper.convert(getResources().getDrawable(R.drawable.magic_remote1)), "magic_remote1", 128);
				addTexture(BitmapHelper.convert(getResources().getDrawable(R.drawable.time_machine)), "time_machine", 128);
				addTexture(BitmapHelper.convert(getResources().getDrawable(R.drawable.lg_cloud)), "lg_cloud", 128);
				addTexture(BitmapHelper.convert(getResources().getDrawable(R.drawable.cinema_3d)), "cinema_3d", 128);

				addTexture(BitmapHelper.convert(getResources().getDrawable(R.raw.tv00_lg)), "tv00_lg", 512);
				addTexture(BitmapHelper.convert(getResources().getDrawable(R.raw.tv00)), "tv00", 64);
				
				camera_positions.put("position2", new float[] {-0.5f, 1.575f, -0.5f});
				camera_positions.put("position3", new float[] {0.025f, 1.575f, 1.6f});
			}

			if (Global.DEBUG_MODE) {

				Log.d(Global.TAG, "MyRenderer Constructor");
				Global.logHeap(ShowRoomActivity.class);
			}
		}

		/*
		 * onSurfaceCreated - this method is called when the GLSurfaceView appears on the device screen.
		 */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			if (Global.DEBUG_MODE) {
				Log.d(Global.TAG, "MyRenderer onSurfaceCreated");
				Global.logHeap(ShowRoomActivity.class);
			}
		}

		/*
		 * onSurfaceChanged(GL10, int, int) - Called when the surface changes size
		 */
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			// Each size change creates a new FrameBuffer with the surface's width and height,
			// after the old one is disposed.
			if (fb != null)
				fb.dispose();
			fb = new FrameBuffer(w, h);

			if (master == null) {
				world = new World();
				world.setAmbientLight(255, 255, 255);

				hexagon = Loader.loadOBJ(getResources().openRawResource(
						R.raw.octogono_final), null, 0.035f);
				Log.i("PORTUGAL", hexagon.length + "");
				SimpleVector sv = new SimpleVector(
						hexagon[2].getTransformedCenter().x,
						hexagon[2].getTransformedCenter().y,
						hexagon[2].getTransformedCenter().z);
				world.getCamera().setPosition(sv);
				// Maiores alterações na cena devem ser feitas aqui (Posicionamento das Informações)

				for (Object3D element : hexagon) {
					element.setCulling(false);
					element.build();
					element.setRotationPivot(sv);
					element.rotateX((float) Math.toRadians(-180));
					element.rotateY((float) Math.toRadians(-33.75));
					element.setVirtualizer(virt); // Converting OBJ to Virtual OBJ
					world.addObject(element); // the 3D object is ready to be used
				} // end of the For

				hexagon[0].setTexture("chao");
				hexagon[3].setTexture("tv00_lg");
				hexagon[4].setTexture("tv00");
				hexagon[5].setTexture("tv00");
				hexagon[12].setTexture("tv00");
				// Only objects with collision checks enabled can be hit by the picking ray in
				// showFeaturePopup.
				hexagon[12].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[13].setTexture("tv00");
				hexagon[13].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[14].setTexture("tv00");
				hexagon[14].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[15].setTexture("tv00");
				hexagon[15].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[16].setTexture("tv00");
				hexagon[16].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[17].setTexture("tv00");
				hexagon[17].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				world.getCamera().moveCamera(4, 1.575f);
				world.getCamera().moveCamera(1, 0.5f);
				world.getCamera().moveCamera(5, 0.5f);

				MemoryHelper.compact();

				// From here on, new instances take the world from this instance instead of
				// building it.
				if (master == null)
					master = ShowRoomActivity.this;
			}

			// Only the first surface change after start lays out the left serie and the TV. The
			// state then becomes TVDISPLAY, so later size changes skip this.
			if (executionState == ExecutionState.MAINMENU) {
				hexagon[1].setTexture(tv1Serie.getName() + "_title");
				hexagon[1].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[6].setTexture(tv1Serie.getFeatures().get(0).getFeatureId());
				hexagon[6].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[7].setTexture(tv1Serie.getFeatures().get(1).getFeatureId());
				hexagon[7].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[8].setTexture(tv1Serie.getFeatures().get(2).getFeatureId());
				hexagon[8].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[9].setTexture(tv1Serie.getFeatures().get(3).getFeatureId());
				hexagon[9].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[10].setTexture(tv1Serie.getFeatures().get(4).getFeatureId());
				hexagon[10].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
				hexagon[11].setTexture(tv1Serie.getFeatures().get(5).getFeatureId());
				hexagon[11].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);

				if (tv != null && Global.tvID != 0)
					world.removeObject(Global.tvID);

				// Load the previous and next TVs
				new Thread(new Runnable() {
					public void run() { loadTVs(); }
				}).run();

				int position = Global.getSerieList(ShowRoomActivity.this).getSeriePosition(tv1Serie.getName());
				if (tvList.get(position) == null)
					loadObj(position);
				tv = tvList.get(position);
				tv[0].setTexture(getTextureName(tv1Serie));
				Log.i("PORTUGAL", tv[0].getCenter().x + " "
						+ tv[0].getCenter().y + " " + tv[0].getCenter().z);
				setObjectPosition(tv[0], tv_position1, angulation1);
				tv[0].scale(tvScale);
				Log.i("PORTUGAL", tv[0].getCenter().x + " "
						+ tv[0].getCenter().y + " " + tv[0].getCenter().z);

				Global.tvID = tv[0].getID();
				isTVRotate = true;
				executionState = ExecutionState.TVDISPLAY;
				// The tutorial starts automatically until "tutorial3D" has been stored.
				// showTutorial runs on the UI thread because it touches views.
				if(!(settings.getBoolean(Global.TUTORIAL3D, false))) {
					tutorialState = TutorialState.TOUCH_TV;
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tutorialSideArrowTouched = 0;
							showTutorial();
						}
					});
				}				
				System.gc();
			}

			isResumed = true;
			if (Global.DEBUG_MODE) {
				Log.d(Global.TAG, "MyRenderer onSurfaceChanged");
				Global.logHeap(ShowRoomActivity.class);
			}
		}

		public void onDrawFrame(GL10 gl) {
			// Shrinks the current TV frame by frame. Once it has vanished, the cached neighbour
			// becomes tv and the slot that was freed is refilled one step further on.
			if (executionState == ExecutionState.CHANGETV_PREVIOUS) {
				if (!fadeOut()) {

					tv_next = tv;
					tv = tv_previous;
					tv_previous = loadTV(Global.getSerieList(ShowRoomActivity.this).getSeriePosition(tv1Serie.getName()) - 1);
					executionState = ExecutionState.CHANGETV;

				}
			} else if (executionState == ExecutionState.CHANGETV_NEXT) {
				if (!fadeOut()) {

					tv_previous = tv;
					tv = tv_next;
					tv_next = loadTV(Global.getSerieList(ShowRoomActivity.this).getSeriePosition(tv1Serie.getName()) + 1);
					executionState = ExecutionState.CHANGETV;
				}
			} else if (executionState == ExecutionState.CHANGETV) {
				if (!isTVChanged) {
					hexagon[1].setTexture(tv1Serie.getName() + "_title");

					for (int i = 0; i < tv1Serie.getFeatures().size(); i++)
						hexagon[i + 6].setTexture(tv1Serie.getFeatures().get(i).getFeatureId());

					if (tv != null && Global.tvID != 0)
						world.removeObject(Global.tvID);
					tv[0].setTexture(getTextureName(tv1Serie));
					setObjectPosition(tv[0], tv_position1, angulation1);
					// The new TV starts as small as fadeOut leaves the old one, and fadeIn grows it.
					tv[0].setScale(0.001f);
					Global.tvID = tv[0].getID();
					isTVRotate = true;
					isTVChanged = true;
					System.gc();
				}else{
					if(!fadeIn()){
						executionState = ExecutionState.TVDISPLAY;
						isTVChanged = false;
					}
				}
				// Once the fade-in has ended the TV is settled in its place at its full size.
				if (!isTVChanged) {
					if (tv != null && Global.tvID != 0) {
						world.removeObject(Global.tvID);
					}
					tv[0].setTexture(getTextureName(tv1Serie));
					setObjectPosition(tv[0], tv_position1, angulation1);
					tv[0].scale(tvScale);

					Global.tvID = tv[0].getID();
					isTVRotate = true;
					System.gc();
				}

				if (Global.DEBUG_MODE) {
					Log.d(Global.TAG, "MyRenderer Changing TV");
					Global.logHeap(ShowRoomActivity.class);
				}
			} else if (executionState == ExecutionState.ANIMATION2) {
				// Turns the scene by angle2 degrees in total, slowing down near the end: steps of
				// 1 up to 70%, 0.75 up to 85%, 0.5 up to 95%, then 0.25. With 33.75 the sum goes
				// 24, 29.25, 32.25 and ends exactly at 33.75, which is what the == check below
				// depends on. Other values of angle2 or other steps could jump past it.
				if (transition2_angle < angle2) {
					float angle_step = 1;
					if (transition2_angle < (0.7) * angle2)
						angle_step = 1;
					else if (transition2_angle >= (0.7) * angle2
							&& transition2_angle < (0.85) * angle2)
						angle_step = 0.75f;
					else if (transition2_angle >= (0.85) * angle2
							&& transition2_angle < (0.95) * angle2)
						angle_step = 0.5f;
					else
						angle_step = 0.25f;
					for (Object3D element : hexagon) {
						element.rotateY((float) Math.toRadians(-1 * angle_step));
					}
					move_camera(camera_positions.get("position2"), camera_positions.get("position3"), angle_step, angle2);
					// The single TV is removed on the first step and put back at the left position
					// when the turn ends.
					if (transition2_angle == 0)
						if (world.getObject(tv[0].getID()) != null)
							world.removeObject(tv[0]);
					transition2_angle += angle_step;
					if (transition2_angle == angle2) {
						tv[0].setTexture(getTextureName(tv1Serie));
						setObjectPosition(tv[0], tv_position2, angulation2);
						tv[0].scale(tvScale);
						int position = Global.getSerieList(ShowRoomActivity.this).getSeriePosition(tv2Serie.getName());
						if (tvList.get(position) == null)
							loadObj(position);
						compareTV = tvList.get(position);
						compareTV[0].setTexture(getTextureName(tv2Serie));
						setObjectPosition(compareTV[0], compareTV_position, angulation2);
						compareTV[0].scale(tvScale);

						Global.compareTvID = compareTV[0].getID();
						isCompareTVRotate = true;
						executionState = ExecutionState.COMPARISON;
					}
				}
			} else if (executionState == ExecutionState.ANIMATION3)	{
				// The reverse of ANIMATION2: it turns back by the same steps and moves the camera
				// from position3 to position2.
				if (transition3_angle < angle2) {
					float angle_step = 1;
					if (transition3_angle < (0.7) * angle2)
						angle_step = 1;
					else if (transition3_angle >= (0.7) * angle2
							&& transition3_angle < (0.85) * angle2)
						angle_step = 0.75f;
					else if (transition3_angle >= (0.85) * angle2
							&& transition3_angle < (0.95) * angle2)
						angle_step = 0.5f;
					else
						angle_step = 0.25f;
					for (Object3D element : hexagon) {
						element.rotateY((float) Math.toRadians(angle_step));
					}
					move_camera(camera_positions.get("position3"), camera_positions.get("position2"), angle_step, angle2);
					if (transition3_angle == 0) {
						if (world.getObject(tv[0].getID()) != null
								&& world.getObject(compareTV[0].getID()) != null) {
							world.removeObject(tv[0]);
							world.removeObject(compareTV[0]);
						}
					}
					transition3_angle += angle_step;
					if (transition3_angle == angle2) {
						tv[0].setTexture(getTextureName(tv1Serie));
						setObjectPosition(tv[0], tv_position1, angulation1);
						tv[0].scale(tvScale);

						isTVRotate = true;
						executionState = ExecutionState.TVDISPLAY;
						showButtons();
					}
				}
			}

			// Auto-rotation turns the TV 1 degree per frame, and a drag stops it.
			if (isTVRotate && tv != null && !isTVMoving) {
				tv[0].rotateY((float) Math.toRadians(1));
			} else if (isTVMoving) {
				isTVRotate = false;
			}

			// The comparison TV turns the opposite way, and only in COMPARISON.
			if (isCompareTVRotate && compareTV != null && !isCompareTVMoving && executionState == ExecutionState.COMPARISON) {
				compareTV[0].rotateY((float) Math.toRadians(-1));
			} else if (isCompareTVMoving) {
				isCompareTVRotate = false;
			}
			// After all calculations, we finally do the drawing on the
			// FrameBuffer, and display the content given by this FrameBuffer at
			// the SurfaceView.
			fb.clear(back);
			world.renderScene(fb);
			world.draw(fb);
			fb.display();
			// The progress dialog closes on the first frame drawn in a stable state.
			if (executionState == ExecutionState.COMPARISON && progressDialog.isShowing())
				progressDialog.dismiss();

			if (executionState == ExecutionState.TVDISPLAY && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		// Called to increase the tv scale in order to make it more visible
		private boolean fadeIn() {
			boolean wEnd = true;
			Object3D currentTV = tv[0];
			currentTV.setScale(currentTV.getScale() + vFade);
			if (currentTV.getScale() >= tvScale) {
				currentTV.setScale(tvScale); // Correct size for the TV Object
												// in this project
				wEnd = false;
			}
			return wEnd;
		}

		// Called to decrease the tv scale in order to make it invisible
		private boolean fadeOut() {
			boolean wEnd = true;
			float scale = tv[0].getScale() - vFade;
			if (scale > 0) {
				tv[0].translate(new SimpleVector(0, vFade / 10, 0));
				tv[0].setScale(scale);
			} else {

				setObjectPosition(tv[0], tv_position1, angulation1);
				tv[0].setScale(0.001f);
				wEnd = false;
			}
			return wEnd;
		}
	}

	/**
	 * vFade is one eighth of tvScale, so a full fade in or out takes about 8 frames.
	 */
	final float tvScale = 0.07f; // Correct size for the TV Object in this
									// project
	final float vFade = tvScale / 8;

	/*
	 * Method that is used to show the displays with feature information. It
	 * sets all desired parameter and then create an instance of CustomDialog.
	 * You can see the definition of this class on the utils package
	 */
	public void createDisplayDialog(Feature f) {
		// The icon is looked up by the name "<featureId>_icon" among the drawables, and a null
		// feature shows nothing. The dialog stays in the field, so the next touch closes it.
		if (f != null) {
			int iconRes = getResources().getIdentifier(
					f.getFeatureId() + "_icon", "drawable", getPackageName());
			dialog = new CustomDialog(this,
					android.R.style.Theme_Translucent_NoTitleBar,
					f.getDescriptionRes(), iconRes);
			dialog.show();
		}
	}

	/*
	 * Used to load an 3D object in a specific position on the list.
	 */
	private void loadObj(int position) {
		Serie s = Global.getSerieList(this).getSeries().get(position);
		InputStream obj = Global.getStream(s.getFilename(FileType.OBJ));
		tvList.set(position, Loader.loadOBJ(obj, null, 1));
		tvList.get(position)[0].build();
		tvList.get(position)[0].setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		tvList.get(position)[0].setVirtualizer(renderer.getVirtualizer());

	}

	/*
	 * Return the texture name for the specified serie
	 */
	private static String getTextureName(Serie serie) {
		return "textura_" + serie.getName();
	}
	
}
