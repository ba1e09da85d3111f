/*
 * Draws the augmented-reality view through native code and QCAR on the GL thread, and turns a
 * requested screenshot into a shareable picture. While mIsActive is set, each frame is rendered;
 * when the GUI manager flags a screenshot, SavePixels copies the framebuffer through the static
 * buffers, and the view work is posted to the handler, which shows the share screen and wires its
 * OK and Cancel buttons. OK renders the share layout to a bitmap, writes it as a numbered JPEG
 * through SaveImage and createExternalPath, adds it to the media store and opens a share chooser.
 * Cancel goes back to the camera. setGUIManager must run before a frame takes a screenshot,
 * because it finds the share views and sizes the buffers.
 */
package br.com.zenlato.showroom2013.ar;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.activities.ARActivity;
import br.com.zenlato.showroom2013.utils.Global;

import com.qualcomm.QCAR.QCAR;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer class for the ARActivity sample. 
 */
public class ARRenderer implements GLSurfaceView.Renderer {
	
	// Needed in order to display Share Screen
	private GUIManager mGUIManager;
	RelativeLayout shareView;
	ImageView img;
	
	/**
	 * Static pixel buffers, sized once from the display in setGUIManager and shared by every
	 * renderer instance. SavePixels writes the whole display into them on each screenshot.
	 */
	static int []argb = null;
	static ByteBuffer rgba = null;
	/**
	 * While false, onDrawFrame neither renders nor takes a screenshot.
	 */
	public boolean mIsActive = false;
	
	/**
	 * Posts run on the looper of the thread that built the renderer. onDrawFrame uses it to move
	 * all view changes off the GL thread.
	 */
	Handler handler = new Handler();



	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		DebugLog.LOGD("GLRenderer::onSurfaceCreated");
		
		// Native setup runs before QCAR is told about the new surface.
		initRendering();
		QCAR.onSurfaceCreated();
	}
	
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		DebugLog.LOGD("GLRenderer::onSurfaceChanged");
		
		// The new size goes both to the native renderer and to QCAR.
		updateRendering(width, height);
		QCAR.onSurfaceChanged(width, height);
	}
	
	
	@Override
	public void onDrawFrame(GL10 gl)
	{		
		try {
			if (!mIsActive)
				return;
			
			renderFrame();
			
	
			if (mGUIManager.getScreenShotState()) {
	
				// The flag is cleared before the capture, so one request gives one screenshot even
				// if a later step fails.
				mGUIManager.setScreenShotState(false);
	
				System.gc();
	
				final ViewFlipper flipper = mGUIManager.getFlipper();
				final Display display = mGUIManager.getActivity().getWindowManager().getDefaultDisplay();
				
				if (Global.DEBUG_MODE) {
					Log.d(Global.TAG, "Generating the bitmap from OpenGL ARRenderer");
					Global.logHeap(ARRenderer.class);
				}
				
				// Reads the full display size. It must match the size used to allocate argb and
				// rgba in setGUIManager.
				final Bitmap screenshot = SavePixels(0, 0, display.getWidth(), display.getHeight(), gl);
	
				handler.post(new Runnable() {
					
					public void run() {
	
						flipper.showNext();
						
						mGUIManager.getActivity().progressDialog.dismiss();
	
						img.setImageBitmap(screenshot);
	
						TextView tv_name = (TextView) shareView.findViewById(R.id.tv_name);					
						// The label strips "lm" from the series image name. A size of 47 with
						// image "lm7600" reads "...: LG 47LM7600".
						tv_name.setText(mGUIManager.getActivity().getString(R.string.share_image_desc) 
								+ ": LG " + mGUIManager.getActualSize() + "LM" 
								+ mGUIManager.getActualSerie().getImage().replace("lm",""));
	
						final RelativeLayout buttons = (RelativeLayout) mGUIManager.getOverlayView().findViewById(R.id.buttons);
						Button okButton = (Button) mGUIManager.getOverlayView().findViewById(R.id.okButton);
	
						okButton.setOnClickListener(new View.OnClickListener() {
	
							public void onClick(View v) {
	
								try {
	
									mGUIManager.getActivity().progressDialog = new ProgressDialog(mGUIManager
											.getActivity());
	
									mGUIManager.getActivity().progressDialog.setIndeterminate(true);
									mGUIManager.getActivity().progressDialog.show();
									mGUIManager.getActivity().progressDialog.setContentView(R.layout.progressdialog);
	
									buttons.setVisibility(View.INVISIBLE);
	
									shareView.setDrawingCacheEnabled(true);
									// The layout's drawing cache supplies the bitmap that is
									// saved, so the picture holds the screenshot together with its
									// label.
									shareView.buildDrawingCache(false);
	
									// Returns an empty string when the picture could not be
									// saved; no media entry is made and the share intent is skipped.
									String path = SaveImage(shareView.getDrawingCache(false));
	
									ContentValues values = new ContentValues(2);
									values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
									values.put(MediaStore.Images.ImageColumns.DATA, new File(path).getAbsolutePath());
									// With an empty path, no media entry is inserted and uri stays
									// null.
									Uri uri = path.equals("") ? null : mGUIManager.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
	
									Intent shareIntent = new Intent(Intent.ACTION_SEND);
	
									shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	
									shareIntent.setType("image/jpeg");
	
									// The camera view and the screenshot button come back before
									// the chooser opens, whether or not the save worked.
									flipper.showPrevious();
									mGUIManager.enableScreenShotButton();
	
									buttons.setVisibility(View.VISIBLE);
	
									if (!path.equals("")) {
										shareIntent.putExtra(Intent.EXTRA_SUBJECT, mGUIManager.getActivity().getResources().getString(R.string.share_image_desc));
										shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	
										// Set only when a chooser is actually launched.
										ARActivity.KEEP_CAMERA_ON = true;
	
										mGUIManager.getActivity().startActivityForResult(
												Intent.createChooser(shareIntent, mGUIManager.getActivity().getString(R.string.share_msg)),
												ARActivity.REQUEST_SEND);
									}
	
									// cleaning bitmaps
									img.setImageBitmap(null);
									// The image view is cleared first, so it no longer draws the
									// bitmap once it has been recycled.
									screenshot.recycle();
	
									if (Global.DEBUG_MODE) {
										Log.d(Global.TAG, "Sharing bitmap ARRenderer");
										Global.logHeap(ARRenderer.class);
									}
	
								} 
								catch (java.lang.NullPointerException e) {
	
									if (Global.DEBUG_MODE) {
										Log.i(Global.TAG, "NullPointerException - Strange Out Of Memory Crash!");
										Global.logHeap(ARRenderer.class);
									}
	
									System.gc();
	
									mGUIManager.getActivity().runOnUiThread(new Runnable() {
	
										public void run() {
	
											View layout = mGUIManager.getActivity().getLayoutInflater().inflate(R.layout.customtoast, null);
	
											TextView msg = (TextView) layout.findViewById(R.id.toastMessage);
											msg.setText(R.string.share_image_error);
	
											Toast toast = new Toast(mGUIManager.getActivity());
	
											toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
											toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
											toast.setDuration(Toast.LENGTH_LONG);
											toast.setView(layout);
											toast.show();
										}
									});
	
									// Puts the screen back the same way the normal path does: the
									// progress dialog is dismissed, the flipper steps back, the
									// button is enabled again, the buttons are shown and the
									// bitmap is released.
									mGUIManager.getActivity().progressDialog.dismiss();
	
									mGUIManager.getFlipper().showPrevious();
									mGUIManager.enableScreenShotButton();
	
									mGUIManager.getOverlayView().findViewById(R.id.buttons).setVisibility(View.VISIBLE);
	
									// cleaning down the bitmaps
									img.setImageBitmap(null);
									screenshot.recycle();
								}
	
							}
						});
	
						Button cancelButton = (Button) mGUIManager.getOverlayView().findViewById(R.id.cancelButton);
	
						cancelButton.setOnClickListener(new View.OnClickListener() {
	
							public void onClick(View v) {
	
								flipper.showPrevious();
								mGUIManager.enableScreenShotButton();
	
								// cleaning down the bitmaps
								img.setImageBitmap(null);
								screenshot.recycle();
	
								if (Global.DEBUG_MODE) {
									Log.d(Global.TAG, "Cancel Sharing ARRenderer");
									Global.logHeap(ARRenderer.class);
								}
							}
						});
	
					}
				});
	
			}
			
		} catch (java.lang.OutOfMemoryError e) {
			// cleaning down the bitmap
			System.gc();
			
			// An OutOfMemoryError from rendering or capture lands here, and only a toast is shown.
			// If it came after the flag was cleared, the capture is not retried.
			mGUIManager.getActivity().runOnUiThread(new Runnable() {
				
				public void run() {

					View layout = mGUIManager.getActivity().getLayoutInflater()
							.inflate(R.layout.customtoast, null);

					TextView msg = (TextView) layout.findViewById(R.id.toastMessage);
					msg.setText(R.string.share_image_error);

					Toast toast = new Toast(mGUIManager.getActivity());

					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(layout);
					toast.show();
				}
			});
		}
	}

	
	/** 
	 * Creates a real image from handled bitmap.
	 * @return complete path of the new image 
	 */
	public String SaveImage(Bitmap bmp) throws NullPointerException {
		// The result is an empty string when storage is not mounted or the file cannot be opened;
		// nothing is written then.
		String fullPath = createExternalPath();
		try {
			if (!fullPath.equals("")) {
				File f = new File(fullPath);
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileOutputStream fos = new FileOutputStream(f);
				try {
					// JPEG at quality 70. The stream is closed in finally even if compressing or
					// flushing fails.
					bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
					try {
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} finally {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Asks the media scanner to index the new file. The completion callback does
				// nothing.
				MediaScannerConnection.scanFile(mGUIManager.getActivity(),
						new String[] { f.toString() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {

							public void onScanCompleted(String path, Uri uri) {

							}
						});

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A file that cannot be opened turns into the empty-path result that callers test for.
			fullPath = "";
		}
		return fullPath;
	}

	/**
	 * Generates a new Bitmap from a snapshot of the actual screen.
	 */
	public Bitmap SavePixels(int x, int y, int w, int h, GL10 gl) {
		
		Bitmap bmp;
		
		// An alignment of 1 packs the rows without padding, so row i starts at byte i*w*4 as the
		// loop below expects.
		gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 1);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba);					

		// Flip the rows vertically and convert RGBA bytes to ARGB ints
		int idx = 0;
		// GL rows come bottom-up, so reading from the last row down makes the bitmap upright. A
		// pixel with bytes R=0x10, G=0x20, B=0x30, A=0xFF becomes 0xFF102030.
		for (int i = h - 1; i >= 0; i--) {
			for (int j = 0; j < w * 4; j += 4) {
							
				argb[idx++] = ((0xff & rgba.get(i * w * 4 + j + 3)) << 24)
							| ((0xff & rgba.get(i * w * 4 + j)) << 16)
							| ((0xff & rgba.get(i * w * 4 + j + 1)) << 8)
							| ((0xff & rgba.get(i * w * 4 + j + 2))); 
			}
		}
												
		// The RGB_565 config keeps no alpha, so the alpha byte packed above is dropped in the
		// bitmap.
		bmp = Bitmap.createBitmap(argb, w, h, Bitmap.Config.RGB_565);
		
				
		System.gc();
		
		return bmp;

	}



	/**	 
	 * Create external storage path to save an image.
	 * 
	 * @return image path
	 */
	private String createExternalPath() {
		String extFolder = "";
		int i = 0;
		// When storage is not mounted, the result is the empty string.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String fileName = "";
			extFolder = Environment.getExternalStorageDirectory().getPath();
			extFolder += "/LGShowRoom/";
			File sdCardFileDir = new File(extFolder);

			if (sdCardFileDir.exists()) {
				/**
				 * Find the next free image index
				 */
				File[] listFile = sdCardFileDir.listFiles();
				// The new index is one more than the largest found. Existing LGTV_3.jpeg and
				// LGTV_7.jpeg give LGTV_8.jpeg, and a folder without pictures gives LGTV_1.jpeg.
				for (File f : listFile) {
					if (f.toString().contains(".jpeg")) {
						// Splitting the name on '.' and '_' puts the index at position 1;
						// "LGTV_7.jpeg" gives 7.
						String[] matchs = f.getName().split("[._]");
						// A name whose second token is not a number takes no part.
						try {
							i = Math.max(i, Integer.parseInt(matchs[1]));
						} catch (NumberFormatException e) {
						}
					}
				}
				++i;
				fileName = "LGTV_" + i + ".jpeg"; 
				extFolder += fileName;
			} else {
				// A newly made folder starts at index 0, so its first file is LGTV_0.jpeg.
				sdCardFileDir.mkdir();
				fileName = "LGTV_" + i + ".jpeg";				
				extFolder += fileName;
			}			
		}
		return extFolder;
	}

	
	/** 
	 * Needed to display the share screen.
	 * @param guiManager
	 */
	public void setGUIManager(GUIManager guiManager) {
		mGUIManager = guiManager;
		// Both views come from the overlay, which onDrawFrame's posted work and the button
		// handlers use later.
		shareView = (RelativeLayout) mGUIManager.getOverlayView().findViewById(R.id.rootShare);
		img = (ImageView) shareView.findViewById(R.id.ar_image_screen);

		/* Get our current display */
		Display display = mGUIManager.getActivity().getWindowManager().getDefaultDisplay();

		// Allocated only when still null, so the first display size counts for all later
		// instances. A 480x800 display gives 384000 ints and 1536000 bytes.
		if(argb == null) {
			argb = new int[display.getWidth() * display.getHeight()];
		}
		
		if(rgba == null) {
			rgba = ByteBuffer.allocate(display.getWidth() * display.getHeight() * 4);
		}
	
		
	}
	
	/** 
	 * Method called to notify the state of the renderer when a marker is found.
	 * 
	 */
	public void trackerFind() {
		// Forwards the tracker state straight to the activity held by the GUI manager.
		mGUIManager.getActivity().trackerFind();			
	}
	
	/** 
	 * Method called to notify the state of the renderer when a marker is not found.
	 * 
	 */
	public void trackerNotFound() {
		mGUIManager.getActivity().trackerNotFound();		
	}
	
	/**
	 * Implemented in native code. The GLSurfaceView callbacks above call these on the GL thread.
	 */
	public native void initRendering();
	public native void updateRendering(int width, int height);
	public native void renderFrame();
    
}
