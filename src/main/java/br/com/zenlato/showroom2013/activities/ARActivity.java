/*
 * Runs the augmented reality screen as a chain of states driven by updateApplicationStatus. The
 * chain does window setup, then starts the QCAR SDK on a background task, then native tracker
 * init, then builds the GL view, renderer and overlay, and finally starts the camera. Native
 * methods from the two libraries loaded in the static block handle the camera, the projection and
 * the moving and turning of the TV model. Touch gestures on the GL view either translate or rotate
 * that model, depending on GUIManager's wall mode, and shared preferences remember which tutorials
 * and popups were already seen. The init task and onDestroy both hold mShutdownLock, so teardown
 * cannot run while QCAR is still initializing.
 */
package br.com.zenlato.showroom2013.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.ar.ARRenderer;
import br.com.zenlato.showroom2013.ar.DebugLog;
import br.com.zenlato.showroom2013.ar.GUIManager;
import br.com.zenlato.showroom2013.ar.QCARSampleGLView;
import br.com.zenlato.showroom2013.ar.Texture;
import br.com.zenlato.showroom2013.data.Serie;
import br.com.zenlato.showroom2013.utils.Global;

import com.qualcomm.QCAR.QCAR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Owns the whole AR session: the native state, the QCAR lifecycle, the textures handed to the
 * renderer and the dialogs shown while the camera is not yet running.
 */
public class ARActivity extends Activity
{
    /**
     * Names passed to System.loadLibrary by the static block; the QCAR library is loaded before
     * the one that holds this class's native methods.
     */
    private static final String NATIVE_LIB_QCAR = "QCAR";
    private static final String NATIVE_LIB_SAMPLE = "FrameMarkers";
    /**
     * Request code for the tracker mail chooser; onActivityResult uses it to bring the progress
     * dialog back until the camera runs.
     */
    private static final int REQUEST_SEND_TRACKER = 2;
    /**
     * Results with this request code only dismiss the progress dialog in onActivityResult.
     */
    public static int REQUEST_SEND = 1;
    /**
     * Reset to false on every onResume, so setting it keeps the camera and GL view alive across
     * the next single pause only.
     */
    public static boolean KEEP_CAMERA_ON = false;
    /**
     * While true, tracker found or lost always toggles the interaction hint, and touch-up or back
     * ends the AR tutorial.
     */
    public static boolean TUTORIAL_AR_STATE = false;
    /**
     * States in the order the chain visits them: UNINITED, INIT_APP, INIT_QCAR, then after the
     * async task INIT_TRACKER, INIT_APP_AR, INITED and CAMERA_RUNNING. After that, CAMERA_STOPPED
     * and CAMERA_RUNNING alternate with pause and resume. Note that INIT_TRACKER's value is larger
     * than INIT_APP_AR's even though it runs first.
     */
    private final int APPSTATUS_UNINITED        = -1;
    private final int APPSTATUS_INIT_APP         = 0;
    private final int APPSTATUS_INIT_QCAR       = 1;
    private final int APPSTATUS_INIT_APP_AR      = 2;
    private final int APPSTATUS_INIT_TRACKER    = 3;
    private final int APPSTATUS_INITED          = 4;
    private final int APPSTATUS_CAMERA_STOPPED  = 5;
    private final int APPSTATUS_CAMERA_RUNNING  = 6;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mAppStatus = APPSTATUS_UNINITED;
    /**
     * Held by the init task for the whole QCAR.init loop and by onDestroy during teardown, so
     * native deinit waits for init to end.
     */
    private Object mShutdownLock = new Object();
    private InitQCARTask mInitQCARTask;
    private int mQCARFlags = 0;
    private Vector<Texture> mTextures;
    private QCARSampleGLView mGlView;
    private GUIManager mGUIManager;
    private ARRenderer mRenderer;
    private SharedPreferences settings;
    /**
     * Screen point where the current gesture started; set to -1 when a finger lifts or the tracker
     * is lost.
     */
    private float xpos,ypos;
    public boolean isTVRotate = false;
    public boolean isTVMoving = false;
    public boolean stopAnimation = true;
    /**
     * Part of the drag offset already sent to native code, so each move event passes only the new
     * increment.
     */
    private float xTouchTurn, yTouchTurn;
    /**
     * Mirrors the popup's "do not display" checkbox; it is persisted only when a popup button is
     * pressed.
     */
    private boolean trackerNoMoreState = false;
    private Dialog trackerDialog;
    public ProgressDialog progressDialog;
    
    private SensorManager sensorManager;
    private float mAccelerometerAngle = 0;
    
    //Controle do flash
    private boolean mFlash = false;

    /**
     * Pixel dimensions go to initApplicationNative; they are refreshed again on configuration
     * changes.
     */
    private void storeScreenDimensions()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Any instance recreated from saved state closes at once instead of rebuilding the AR
        // session.
        finish();
    }

    /**
     * Shows either the tracker popup or the progress dialog, loads textures, then starts the state
     * chain that ends with the camera running.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i(Global.TAG, "onCreate");
        Global.setContext(this);
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        settings = getSharedPreferences(Global.PREFS_NAME, MODE_PRIVATE);
        
        // The popup keeps appearing until the user opts out; each showing also stores
        // TRACKER_BUTTON as true. Otherwise the progress dialog stays up until the CAMERA_RUNNING
        // state dismisses it.
        if (!settings.getBoolean(Global.NO_MORE_TRACKER_POPUP, false))
        {
            createTrackerDialog();
            trackerDialog.show();
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(Global.TRACKER_BUTTON, true);
            editor.commit();
        }
        else
        {
            progressDialog.show();
            progressDialog.setContentView(R.layout.progressdialog);
        }
        
        // Returns the showroom flipper to its first page when that activity has created one.
        if(ShowRoomActivity.flipper!=null)
        	ShowRoomActivity.flipper.setDisplayedChild(0);

        mTextures = new Vector<Texture>();
        // Textures must exist before the renderer runs, since it reads them through
        // getTextureCount and getTexture.
        loadTextures();

        mQCARFlags = getInitializationFlags();
        // Runs initApplication synchronously and then moves on to INIT_QCAR, which launches the
        // background task.
        updateApplicationStatus(APPSTATUS_INIT_APP);
        
        if(Global.DEBUG_MODE){
	    	Log.d(Global.TAG, "onCreate ARActivity");
	    	Global.logHeap(ARActivity.class);
        }
    }
    
    private void manageCheckBoxState()
    {
        // Only an opt-out is written; unticking the box never clears a stored true.
        if (trackerNoMoreState)
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(Global.NO_MORE_TRACKER_POPUP, trackerNoMoreState);
            editor.commit();
        }
    }
    
    /**
     * Builds the popup, whose HTML text comes from a raw resource and whose two buttons both save
     * the checkbox choice before closing.
     */
    private void createTrackerDialog()
    {
        trackerDialog = new Dialog(this, android.R.style.Theme_Dialog); 
        trackerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        trackerDialog.setContentView(R.layout.tracker_popup);
        
        WebView textView = (WebView) trackerDialog.findViewById(R.id.tracker_text);
        CheckBox noMoreCheck = (CheckBox) trackerDialog.findViewById(R.id.do_not_display);
        Button sendNowButton = (Button) trackerDialog.findViewById(R.id.tracker_send);
        Button sendLaterButton = (Button) trackerDialog.findViewById(R.id.tracker_later);
        
        // Converts the pixel dimension back to scaled units: for example, 25 px at scaledDensity
        // 1.5 gives 16.67, which is truncated to 16.
        textView.getSettings().setDefaultFontSize((int)((int)this.getResources().getDimension(R.dimen.textViewSize)/this.getResources().getDisplayMetrics().scaledDensity));

        InputStream raw = getResources().openRawResource(R.raw.tracker_text);
        try
        {
            // The buffer is sized from available() and filled with one read.
            byte[] buffer = new byte[raw.available()];
            raw.read(buffer);
            textView.loadDataWithBaseURL(null, new String(buffer), "text/html", "utf-8", null);
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                raw.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // The checkbox starts from the stored flag, and each change flips the field, so the two
        // stay matched from that starting state.
        trackerNoMoreState = settings.getBoolean(Global.NO_MORE_TRACKER_POPUP, false);
        noMoreCheck.setChecked(trackerNoMoreState);
        noMoreCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                trackerNoMoreState = !trackerNoMoreState;
            }
        });

        // After the chooser returns, onActivityResult reshows the progress dialog if the camera is
        // not running yet.
        sendNowButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                manageCheckBoxState();
                sendMail();
                trackerDialog.dismiss();
            }
        });

        // The progress dialog covers the wait until CAMERA_RUNNING dismisses it; if the camera
        // already runs, nothing is shown.
        sendLaterButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                manageCheckBoxState();
                trackerDialog.dismiss();
                if (mAppStatus != APPSTATUS_CAMERA_RUNNING)
                {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.progressdialog);
                }
            }
        });
    }

    private void loadDataWithBaseURL(Object baseUrl, String data, String mimeType, String encoding, Object historyUrl)
    {
    }

    /**
     * Copies the raw resource to external storage once, then offers it as an attachment through a
     * chooser. If an IOException occurs, no chooser opens.
     */
    private void sendMail()
    {
        String emailBody = getResources().getString(R.string.email_body);

        try
        {
            // getAppPath returns null when external storage is not mounted; then there is
            // nothing to send.
            String appPath = getAppPath();
            if (appPath == null)
                return;
            File tempTrackerFile = new File(appPath);

            // An existing copy is reused as it is, whatever its content.
            if (!tempTrackerFile.exists()) // If the file haven't been created
                                           // before, copy it.
            {
                InputStream assetTrackerFile = this.getResources().openRawResource(R.raw.lg_identifier);
                int size = assetTrackerFile.available();
                byte[] buffer = new byte[size];
                assetTrackerFile.read(buffer);
                assetTrackerFile.close();

                FileOutputStream trackerOutputStream = new FileOutputStream(tempTrackerFile);
                trackerOutputStream.write(buffer);
                trackerOutputStream.flush();
                trackerOutputStream.close();
            }

            Intent email = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle mail.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
            email.putExtra(Intent.EXTRA_TEXT, emailBody);
            email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempTrackerFile));
            startActivityForResult(Intent.createChooser(email, getText(R.string.tracker_send_title)), REQUEST_SEND_TRACKER);
        	
        	if(Global.DEBUG_MODE){
            	Log.d(Global.TAG, "Sending email");
            	Global.logHeap(ARActivity.class);
            }
        } catch (IOException e)
        {
        }
    }

    /**
     * Returns a path in an app folder at the root of external storage, or null when storage is not
     * mounted. The file name ends with the locale string resource and ".pdf", and the folder is
     * created first if it is missing.
     */
    private String getAppPath()
    {
        String filePath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            String primaryFolder = Environment.getExternalStorageDirectory().getPath();
            primaryFolder += "/LGShowroom";

            File folder = new File(primaryFolder);
            if (!folder.exists()) // If the folder haven't been created before,
                                  // create it.
            {
                folder.mkdir();
            }
            filePath = primaryFolder + "/lg_identifier_" + getResources().getString(R.string.locale) + ".pdf";
        }
        return filePath;
    }

    /**
     * Acts only on the change from not found to found, so repeated calls while tracking do
     * nothing. The UI work is posted to the UI thread because the caller may be another thread.
     */
    public void trackerFind()
    {
        if (!mGUIManager.isTrackerFound())
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The hint appears when the current mode's interaction tutorial has not yet
                    // been completed, or when the AR tutorial is active.
                    if (!settings.getBoolean(Global.TUTORIAL_INTERACT_TV_WALL, false) && mGUIManager.isWallMode())
                    {
                        initInteractTutorial();
                    }
                    else if (!settings.getBoolean(Global.TUTORIAL_INTERACT_TV, false) && !mGUIManager.isWallMode())
                    {
                        initInteractTutorial();
                    }
                    else if(TUTORIAL_AR_STATE)
                    	initInteractTutorial();
                    
                    mGUIManager.trackerFind();
                }
            });
        }
    }

    /**
     * Mirrors trackerFind on loss; gesture state and the native model position are reset right
     * away on the calling thread, not in the posted runnable.
     */
    public void trackerNotFound()
    {
        if (mGUIManager.isTrackerFound())
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (!settings.getBoolean(Global.TUTORIAL_INTERACT_TV_WALL, false) && mGUIManager.isWallMode())
                    {
                        deinitInteractTutorial();
                    }
                    else if (!settings.getBoolean(Global.TUTORIAL_INTERACT_TV, false) && !mGUIManager.isWallMode())
                    {
                        deinitInteractTutorial();
                    }
                    else if(TUTORIAL_AR_STATE)
                    	deinitInteractTutorial();
                    
                    mGUIManager.trackerNotFound();
                }
            });
            
            // Clearing the gesture start makes the next drag measure from a fresh touch instead of
            // a stale one.
            xpos = -1;
    		xTouchTurn = 0;
            ypos = -1;
    		yTouchTurn = 0;
            resetTVPosition();
        }
    }

    public SharedPreferences getSettings()
    {
        return this.settings;
    }

    /**
     * Shows the interaction hint: wall mode gets the move text and image, otherwise the rotate
     * ones. Clearing stopAnimation lets the blink loop in animate keep going.
     */
    public void initInteractTutorial()
    {
        ImageView imageView = (ImageView) mGUIManager.getOverlayView().findViewById(R.id.image_interact);
        TextView textView = (TextView) mGUIManager.getOverlayView().findViewById(R.id.text_interact);

        if (mGUIManager.isWallMode())
        {
            mGUIManager.getOverlayView().findViewById(R.id.tuto_interact).setVisibility(View.VISIBLE);
            this.stopAnimation = false;
            textView.setText(R.string.tutorial_ar_move);
            imageView.setImageResource(R.drawable.move_ar);
        }
        else
        {
            mGUIManager.getOverlayView().findViewById(R.id.tuto_interact).setVisibility(View.VISIBLE);
            this.stopAnimation = false;
            textView.setText(R.string.tutorial_ar_rotate);
            imageView.setImageResource(R.drawable.swipe_ar);
        }

        animate(imageView);
    }

    public void deinitInteractTutorial()
    {
        mGUIManager.getOverlayView().findViewById(R.id.tuto_interact).setVisibility(View.GONE);
        // The loop in animate checks this flag when each pass ends, so the image stops after its
        // current pass.
        this.stopAnimation = true;
    }

    /**
     * One pass fades in over 500 ms, then fades out starting at 800 ms for 500 ms, about 1300 ms
     * in all. When a pass ends, the listener starts a new one unless stopAnimation is set.
     */
    public void animate(final View view)
    {
        int fadeInDuration = 500; // Configure time values here
        int fadeOutDuration = 500;

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator(1.0f));
        fadeOut.setStartOffset(800);
        fadeOut.setDuration(fadeOutDuration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        view.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationEnd(Animation animation)
            {
                if (!stopAnimation)
                {
                    // A new AnimationSet is built for each pass, so the loop grows no call stack.
                    animate(view);
                }
            }
        });
    }

    // Loads the Serie's textures from storage
    private void loadTextures()
    {
        // One texture per series, in the series list's order, so texture index i matches series i.
        for (Serie s : Global.getSerieList().getSeries())
            mTextures.add(Texture.loadTextureFromStorage(s.getSerieId()));
    }

    /**
     * The value goes both to QCAR.setInitParameters and to the GL view's init.
     */
    private int getInitializationFlags()
    {
        return 1;
    }

    // Called when the activity first starts or the user navigates back to
    // an activity.
    protected void onResume()
    {
        Log.i(Global.TAG, "onResume");
        super.onResume();

        // Cleared here so a keep-camera request made before leaving covers only that one pause.
        KEEP_CAMERA_ON = false;

        // QCAR-specific resume operation
        QCAR.onResume();

        // We may start the camera only if the QCAR SDK has already been
        // initialized
        if (mAppStatus == APPSTATUS_CAMERA_STOPPED)
        {
            updateApplicationStatus(APPSTATUS_CAMERA_RUNNING);

            if (mFlash)
            {
                // Reapplies the remembered flash setting after a camera restart and logs whether
                // the native call succeeded.
                boolean result = activateFlash(mFlash);
                DebugLog.LOGI("Turning flash " + (mFlash ? "ON" : "OFF") + " " + (result ? "WORKED" : "FAILED") + "!!");
            }
        }

        // Resume the GL view:
        if (mGlView != null)
        {
            mGlView.setVisibility(View.VISIBLE);
            mGlView.onResume();
        }
        
        if(Global.DEBUG_MODE){
	    	Log.d(Global.TAG, "onResume ARActivity");
        }
    }

    // Callback for configuration changes the activity handles itself
    public void onConfigurationChanged(Configuration config)
    {
        Log.i(Global.TAG, "onConfigurationChanged");
        super.onConfigurationChanged(config);

        // The projection depends on screen size, so it is rebuilt once QCAR is up.
        storeScreenDimensions();

        if (QCAR.isInitialized())
            setProjectionMatrix();
    }

    // Called when the system is about to start resuming a previous activity.
    protected void onPause()
    {
        DebugLog.LOGD("onPause");
        super.onPause();

        // With KEEP_CAMERA_ON set, the GL view, camera and QCAR all stay active while paused.
        if(!KEEP_CAMERA_ON)
        {
	        // Pause the GL view:
	        if (mGlView != null)
	        {
	            mGlView.setVisibility(View.INVISIBLE);
	            mGlView.onPause();
	        }
	
	        // Only a running camera is stopped; pausing during init leaves the state chain where
	        // it is.
	        if (mAppStatus == APPSTATUS_CAMERA_RUNNING)
	        {
	            updateApplicationStatus(APPSTATUS_CAMERA_STOPPED);
	        }
	
	        // QCAR-specific pause operation
	        QCAR.onPause();
	        
	        if(Global.DEBUG_MODE){
		    	Log.d(Global.TAG, "onPause ARActivity");
	        }
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(requestCode==REQUEST_SEND)
        {
        	if(Global.DEBUG_MODE){
		    	Log.d(Global.TAG, "onActivityResult Share");
		    	Global.logHeap(ARActivity.class);
        	}
        	progressDialog.dismiss();
        }else if(requestCode==REQUEST_SEND_TRACKER)
        {
        	// Back from the tracker mail chooser: the progress dialog covers the wait if the
        	// camera has not started yet.
        	System.gc();
        	
        	if (mAppStatus != APPSTATUS_CAMERA_RUNNING)
            {
                progressDialog.show();
                progressDialog.setContentView(R.layout.progressdialog);
            }
        }
        
    }
    
    public void onBackPressed()
    {
    	
    	// Back first walks the flipper to its first page, then leaves the tutorial if it is
    	// active, and only then closes the activity, returning the current series name. Until
    	// the AR view is up there is no series to return, so back waits for it.
    	if(mGUIManager == null)
    		return;
    	if(mGUIManager.getFlipper().getDisplayedChild()==0)
    	{
    		if(TUTORIAL_AR_STATE)
    		{
    			isTVMoving = false;
    		    isTVRotate = false;
    			mGUIManager.deinitTutorial();
    			mGUIManager.initButtons();
    		}
    		else
    		{
    			progressDialog.show();
    			progressDialog.setContentView(R.layout.progressdialog);
    			Intent mIntent = new Intent();
    			// The caller receives the current series name under the "tv1_serie" key.
    			mIntent.putExtra("tv1_serie", mGUIManager.getActualSerie().getName());
    			setResult(Activity.RESULT_OK, mIntent);
    			super.onBackPressed();
    		}
    	}
    	else
    		mGUIManager.getFlipper().showPrevious();
    }

    /**
     * Cancels a pending init task, then tears down native state, textures, tracker and QCAR under
     * the shutdown lock.
     */
    protected void onDestroy()
    {
    	
    	progressDialog.dismiss();
    	// Cancel potentially running tasks
        if (mInitQCARTask != null && !(mInitQCARTask.getStatus() == InitQCARTask.Status.FINISHED))
        {
            // With cancel(true) the init loop sees isCancelled between QCAR.init steps and stops
            // early.
            mInitQCARTask.cancel(true);
            mInitQCARTask = null;
        }

        // Ensure that all asynchronous operations to initialize QCAR and load
        // the tracker data have finished, the camera is closed and the tracker
        // destroyed
        synchronized (mShutdownLock)
        {

            deinitApplicationNative();
            mTextures.clear();
            // After this, getTexture and getTextureCount would fail, so the renderer must not draw
            // anymore.
            mTextures = null;
            
            deinitTracker();
            QCAR.deinit();
        }
        
        System.gc();
        progressDialog.dismiss();

        super.onDestroy();
        
        if(Global.DEBUG_MODE)
        	Log.d(Global.TAG, "Destroying ARActivity");
        
    }

    /**
     * Each call sets a state and runs its work, and several states chain into the next by calling
     * themselves. Requests for the current state return at once. Synchronized is reentrant, so the
     * nested calls from one thread do not block, while calls from other threads wait. For example,
     * INIT_APP runs initApplication, then INIT_QCAR starts the task; later the task's
     * onPostExecute enters INIT_TRACKER, which chains to INIT_APP_AR, INITED and CAMERA_RUNNING.
     */
    private synchronized void updateApplicationStatus(int appStatus)
    {
        if (mAppStatus == appStatus)
            return;

        mAppStatus = appStatus;

        switch (mAppStatus)
        {
        case APPSTATUS_INIT_APP:
            initApplication();
            updateApplicationStatus(APPSTATUS_INIT_QCAR);
            break;

        case APPSTATUS_INIT_QCAR:
            // Initialize QCAR SDK asynchronously to avoid blocking the
            // main (UI) thread.
            try
            {
                mInitQCARTask = new InitQCARTask();
                // The task's onPostExecute runs on the UI thread and continues the chain with
                // INIT_TRACKER.
                mInitQCARTask.execute();
            }
            catch (Exception e)
            {
                DebugLog.LOGE("Initializing QCAR SDK failed");
            }
            break;

        case APPSTATUS_INIT_APP_AR:
            initApplicationAR();
            updateApplicationStatus(APPSTATUS_INITED);
            break;
            
        case APPSTATUS_INIT_TRACKER:
            // A negative result stops the chain at INIT_TRACKER, with no GL view and with any
            // progress dialog left showing.
            if(initTracker() >= 0)
            	updateApplicationStatus(APPSTATUS_INIT_APP_AR);
            break;

        case APPSTATUS_INITED:
            // Hint to the virtual machine that it would be a good time to
            // run the garbage collector
            System.gc();

            // Activate the OpenGL surface view
            mRenderer.mIsActive = true;

            // Now add the GL surface view and the overlay view
           addContentView(mGlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
           addContentView(mGUIManager.getOverlayView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
           mGUIManager.setSurfaceView(mGlView);

            // The AR tutorial opens by itself only on the first run; the flag is saved right away.
            if (!settings.getBoolean(Global.TUTORIAL_AR, false))
            {
                mGUIManager.initTutorial();
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(Global.TUTORIAL_AR, true);
                editor.commit();
            }
            mGUIManager.initButtons();
            // The camera starts inside this nested call, so resetTVPosition runs only after the
            // camera and projection are set.
            updateApplicationStatus(APPSTATUS_CAMERA_RUNNING);
            resetTVPosition();

            break;

        case APPSTATUS_CAMERA_STOPPED:
            
			stopCamera();
            
            break;

        case APPSTATUS_CAMERA_RUNNING:
        	
			startCamera();
            
            setProjectionMatrix();
            // Set the camera focus mode
            int AUTO_FOCUS = 2;
            // The native focus call returns a boolean that is not checked here.
            setFocusMode(AUTO_FOCUS);

	        // End of the loading wait started in onCreate, a popup button or onActivityResult.
	        progressDialog.dismiss();
            
            break;

        default:
            // UNINITED and any unknown value land here.
            throw new RuntimeException("Invalid application state");
        }
    }


    private void initApplication()
    {
        // Set the screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Landscape is forced just above, so native code is told not to use portrait layout.
        setActivityPortraitMode(false);

        // Query display dimensions:
        storeScreenDimensions();
        
        // Keeps the display on for the whole AR session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
    }


    /**
     * Native init receives the stored screen size, then the GL view, renderer, GUI manager and
     * touch handling are built. It runs once, from the INIT_APP_AR state.
     */
    private void initApplicationAR()
    {
        // Do application initialization in native code (e.g. registering
        // callbacks, etc.)
        initApplicationNative(mScreenWidth, mScreenHeight);

        
        // Depth and stencil sizes for the GL configuration, with translucency taken from QCAR.
        int depthSize = 16;
        int stencilSize = 0;
        boolean translucent = QCAR.requiresAlpha();

        // Initialize the GLView with proper flags
        mGlView = new QCARSampleGLView(this);
        mGlView.init(mQCARFlags, translucent, depthSize, stencilSize);

// Sets the ARRenderer to be used for rendering
        mRenderer = new ARRenderer(); 
        mGlView.setRenderer(mRenderer);
        
        mGUIManager = new GUIManager(this);
        // The renderer talks to the GUI manager, which also reaches back to this activity.
        mRenderer.setGUIManager(mGUIManager);
        
		// A down event records the start point. A move with the tracker found either translates
		// the model in wall mode or rotates it otherwise; without the tracker, the move just
		// resets the start point. An up event clears the gesture and can end the tutorial.
		View.OnTouchListener gestureListener = new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					xpos = event.getX();
					ypos = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if(mGUIManager.isTrackerFound())
					{
						float xd = event.getX() - xpos;
						float yd = event.getY() - ypos;

		                if(mGUIManager.isWallMode())
		                {
		                	// The first real drag marks the mode's interaction tutorial done and
		                	// hides its hint.
		                	SharedPreferences.Editor editor = settings.edit();
		                    editor.putBoolean(Global.TUTORIAL_INTERACT_TV_WALL, true);
		                    editor.commit();
		                    mGUIManager.getOverlayView().findViewById(R.id.tuto_interact).setVisibility(View.GONE);
		        	        stopAnimation = true;
		                   
		                    isTVMoving = true;
		                    
				            if (Math.abs(xd) < getWindowManager().getDefaultDisplay().getWidth()*0.05 && !isTVMoving)
				            	return true;
			                    
							// Only the increment since the last move is sent; for example, down at
							// x=100, a move to 130 sends 30, and a move to 140 then sends 10.
							float dx = xd - xTouchTurn;
							xTouchTurn = xd;
							float dy = yd - yTouchTurn;
							yTouchTurn = yd;
							translateTV(dx, dy);
		                }
		                else
		                {
		                	SharedPreferences.Editor editor = settings.edit();
		                    editor.putBoolean(Global.TUTORIAL_INTERACT_TV, true);
		                    editor.commit();
		                    mGUIManager.getOverlayView().findViewById(R.id.tuto_interact).setVisibility(View.GONE);
		        	        stopAnimation = true;
		                   
		                    isTVRotate=true;
		    				
		                    if (Math.abs(xd) < getWindowManager().getDefaultDisplay().getWidth()*0.05 && !isTVRotate)
		                		return true;
		    				
		    				// Rotation uses horizontal travel only, in pixels, passed as an
		    				// increment in the same way as translation.
		    				float angle = xd - xTouchTurn;
		    				xTouchTurn = xd;
		    				rotateTV(angle);
		                }

					}
					else
					{
						// Until the tracker is found, the start follows the finger, so a drag
						// counts from where tracking began.
						xpos = event.getX();
						ypos = event.getY();
					}

				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					xpos = -1;
					xTouchTurn = 0;				
					ypos = -1;
					yTouchTurn = 0;
					
					// Lifting a finger ends the AR tutorial. The interaction hint is hidden only
					// if the current mode's interaction tutorial is already done; otherwise it
					// stays.
					if (TUTORIAL_AR_STATE)
					{
						mGUIManager.deinitTutorial();
						if((settings.getBoolean(Global.TUTORIAL_INTERACT_TV_WALL, false) && mGUIManager.isWallMode())
	                    		|| (settings.getBoolean(Global.TUTORIAL_INTERACT_TV, false) && !mGUIManager.isWallMode()))
	                            deinitInteractTutorial();
						mGUIManager.initButtons();
					}
					if(mGUIManager.isWallMode())
						isTVMoving = false;
					else
						isTVRotate=false;
					
				}
				
				return true;
			}
		};
		
		mGlView.setOnTouchListener(gestureListener);
    }

    public boolean isTVMoving()
    {
        return isTVMoving;
    }

    public void setTVMovingState(boolean value)
    {
        isTVMoving = value;
    }
    
    public boolean isTVRotate()
    {
        return isTVRotate;
    }

    public void setTVRotateState(boolean value)
    {
        isTVRotate = value;
    }
    
    public int getTextureCount()
    {
        return mTextures.size();
    }

    public Texture getTexture(int i)
    {
        return mTextures.elementAt(i);
    }
    
    /**
     * Returns false and logs when a library is missing or blocked; the static block ignores the
     * result.
     */
    public static boolean loadLibrary(String nLibName)
    {
        try
        {
            System.loadLibrary(nLibName);
            DebugLog.LOGI("Native library lib" + nLibName + ".so loaded");
            return true;
        }
        catch (UnsatisfiedLinkError ulee)
        {
            DebugLog.LOGE("The library lib" + nLibName + ".so could not be loaded");
        }
        catch (SecurityException se)
        {
            DebugLog.LOGE("The library lib" + nLibName + ".so was not allowed to be loaded");
        }

        return false;
    }

    private native void initApplicationNative(int width, int height);
    private native void deinitApplicationNative();
    
    private native void startCamera();
    private native void stopCamera();
    
    private native void setProjectionMatrix();
    
    private native boolean setFocusMode(int mode);
    private native boolean autofocus();
    private native boolean activateFlash(boolean flash);
    
    /**
     * A negative result stops the state chain at INIT_TRACKER.
     */
    public native int initTracker();
    public native void deinitTracker();
    private native void translateTV(float xd, float yd);
    private native void rotateTV(float angle);
    private native void resetTVPosition();
    private native void setActivityPortraitMode(boolean isPortrait);


    /**
     * Runs when the class loads, so both libraries are present before any native method is called.
     */
    static
    {
        loadLibrary(NATIVE_LIB_QCAR);
        loadLibrary(NATIVE_LIB_SAMPLE);
    }


    // An async task to initialize QCAR asynchronously
    private class InitQCARTask extends AsyncTask<Void, Integer, Boolean>
    {
        // Initialize with invalid value:
        private int mProgressValue = -1;
        
        /**
         * Holds the shutdown lock across the whole loop, so onDestroy waits until init stops.
         */
        protected Boolean doInBackground(Void... params)
        {
            // Prevent the onDestroy() method to overlap with initialization:
            synchronized (mShutdownLock)
            {
                // Parameters must be set before the first QCAR.init call.
                QCAR.setInitParameters(ARActivity.this, mQCARFlags);
                do
                {
                    // QCAR.init() reports initialization progress in
                    // percents (0 ... 100%); a negative value indicates an
                    // error. Initialization is done when progress has
                    // reached 100%.
                    mProgressValue = QCAR.init();

                    publishProgress(mProgressValue);
                } while (!isCancelled() && mProgressValue >= 0 && mProgressValue < 100);
                
                // Success only when the loop ended with a positive value, normally 100; a negative
                // error or a cancel before progress gives false.
                return (mProgressValue > 0);
            }
        }


        protected void onProgressUpdate(Integer... values)
        {
        }


        /**
         * Runs on the UI thread: on success it continues the state chain, on failure it shows an
         * error dialog whose button ends the process.
         */
        protected void onPostExecute(Boolean result)
        {
            // Done initializing QCAR, proceed to next application
            // initialization status:
            
            if (result)
            {
                DebugLog.LOGD("InitQCARTask::onPostExecute: QCAR initialization successful");
                
                updateApplicationStatus(APPSTATUS_INIT_TRACKER);
            }
            else
            {
                AlertDialog dialogError = new AlertDialog.Builder(ARActivity.this).create();
                dialogError.setButton("Close", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        System.exit(1);
                    }
                });

                String logMessage;

                // A result of -2 gets the unsupported-device message, and every other failure gets
                // the generic one.
                if (mProgressValue == -2)
                {
                    logMessage = "Failed to initialize QCAR because this device is not supported.";
                }
                else
                {
                    logMessage = "Failed to initialize QCAR.";
                }

                DebugLog.LOGE("InitQCARTask::onPostExecute: " + logMessage + " Exiting.");
                
                dialogError.setMessage(logMessage);
                dialogError.show();
            }
        }
    }
}
