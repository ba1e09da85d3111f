package br.com.zenlato.showroom2013.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.showroom2013.R;
import br.com.zenlato.showroom2013.data.DatabaseManager;
import br.com.zenlato.showroom2013.data.SerieList;

import com.threed.jpct.util.BitmapHelper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Classe com informacoes e utilitarios
 */
public class Global {
	public static boolean RUNNING_ON_LG_PHONE = true;
	
	public static final String SCREEN_SIZE = "Screen Size";
	public static String TAG = "LGShowRoom";
	public static final String OBJ = ".obj";
	public static final String JPG = ".jpg";
	public static final String JPCT_PREFIX = "texB";
	public static final String AR_PREFIX = "texA";
	public static final String COVERFLOW_PREFIX = "coverflow";
	public static final String OBJ_PREFIX = "obj";
	public static final String TITLE_PREFIX = "tit";
	public static final String PREFS_NAME = "user_preferences";
	public static final String TRACKER_BUTTON = "tracker_button";
	public static final String LEGAL_TERMS_ACCEPTED = "legal_terms_accepted";
	public static final String NO_MORE_TRACKER_POPUP = "no_more_tracker_popup";
	public static final String TUTORIAL3D = "tutorial3D";
	public static final String TUTORIAL_AR = "tutorial_ar";
	
	// Parameters related to Web Service and data synchronization.
	public static final String SYNC_IP = System.getProperty("showroom.sync.ip", "203.0.113.10");
	public static final String SYNC_SERVICE = "showroom";
	public static int SYNC_PORT = 8092;
	public static final String CHECK_FOR_UPDATE_WEB_SERVICE_URL = "http://" + SYNC_IP + ":15000/versionmanager/showroom/version";
	public static final String DATABASE_JSON = "database.json";
	
	public static CoverFlowAdapter adapter;
	public static int initialPosition = 0;
	
	public static int tvID = 0;
	public static int compareTvID = 0;
	
	public static final String MANUFACTURER_LGE = "LGE";
	
	public static String locale;
	
	public static final String TUTORIAL_INTERACT_TV = "tutorial_interact_tv";
	public static final String TUTORIAL_INTERACT_TV_WALL = "tutorial_interact_tv_wall";
	
	private static Context currentContext;
	
	public static boolean DEBUG_MODE = false;
	
	private static DatabaseManager dbManager;
	
	//metodo que cria um bitmap a partir da View de conteudo da activity 
	public static Bitmap loadBitmapFromView(Activity mActivity) {
	    // view aponta para toda a tela atual
		View view = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		// The bitmap returned belongs to the view's drawing cache and stays tied to it.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		// view agora tem um cache aberto da tela
	    Bitmap bitmap = view.getDrawingCache();
	    
	    // espelhando horizontalmente um recorte de metade da largura e da altura
	    Matrix matrix = new Matrix();
	    matrix.reset();
	    matrix.preScale(-1, 1);
	    // The copy covers only the top-left quarter of the view and is mirrored horizontally.
	    // Filtering is turned on.
	    return Bitmap.createBitmap(bitmap, 0, 0, view.getMeasuredWidth()/2, view.getMeasuredHeight()/2, matrix, true);
	}
	
	//Metodo utilizado para carregar um bitmap baseado em uma View
	public static Bitmap loadBitmapFromView(View view) {
	 
	    // view tem um cache aberto da tela
	    view.setDrawingCacheEnabled(true);	 
	    view.buildDrawingCache(true);
	    view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
	   
	    return view.getDrawingCache();
	    
	}
	
	public static void loadDatabase() {
		dbManager = new DatabaseManager();
		dbManager.open();		
	}
	
	public static SerieList getSerieList(Context mContext) {		
		// The database is opened lazily on first use. The context passed in is not used.
		if (dbManager == null) {
			loadDatabase();
		}
		
		return dbManager.getSerieList();
	}
	
    public static String getVersionName(Context context){
        String displayVersionName = "v";
        String resultVersionName = new String();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pInfo.versionName;
            // Keeps at most the first two dot-separated parts: "2.3.1" becomes "v2.3". If the
            // version name has no dots, the whole name is kept.
            for(int i=0; i< 2; i++){
                if(versionName.split("\\.").length > i){
                    displayVersionName += versionName.split("\\.")[i] + ".";
                }
                resultVersionName = displayVersionName.substring(0, displayVersionName.length()-1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultVersionName;
    }
    
	public static void logHeap(Class clazz) {
		// Divides by 1048576 to turn bytes into megabytes.
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double(1048576);
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;


		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		
		Log.d(Global.TAG, "debug. =================================");
		Log.d(Global.TAG, "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getSimpleName() + "]");
		// maxMemory and freeMemory are divided by the integer 1048576, so the fractions are lost
		// before formatting. totalMemory uses 1048576.0 and keeps them.
		Log.d(Global.TAG, "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576.0)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) + "MB free)");
		Log.d(Global.TAG, " ");
		
		System.gc();
	}
	
	/**
	 * Gera um onclick em uma view (Ideal para utilizar em testes automatizados)
	 * 
	 * @param activity A activity atual
	 * @param view View a ser clicada
	 */
	public static void performViewClickTest(Activity activity, final View view) {
		// performClick is posted to the UI thread, so this can be called from a test thread.
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				view.performClick();	
			}
		});	
	}
	
	/**
	 * Seta o contexto atual
	 * @param context Novo contexto atual
	 */
	public static void setContext(Context context) {
		// currentContext is held statically. toast casts it to Activity, and getStream and
		// loadBitmap read files through it.
		currentContext = context;
	}
	
	/**
	 * Retorna o contexto atual
	 */
	public static Context getContext() {
		return currentContext;
	}
	
	/**
	 * Gera um toast abaixo do centro da tela com a mensagem referenceMessage
	 * @param referenceMessage Referencia para a mensagem @string
	 */	
	public static void toast(int referenceMessage) {
		toast(currentContext.getString(referenceMessage));
	}
	
	/**
	 * Gera um toast abaixo do centro da tela com a mensagem message
	 * @param message Mensagem a ser mostrada
	 */	
	public static void toast(String message) {
		//posicao
		DisplayMetrics deviceDisplayMetrics = new DisplayMetrics();
		((Activity)currentContext).getWindowManager().getDefaultDisplay().getMetrics(deviceDisplayMetrics);
		// The offset is 40% of the screen height below the vertical centre.
		int height = (int)Math.round(0.4 * deviceDisplayMetrics.heightPixels);
		
		LayoutInflater mInflater = ((Activity)currentContext).getLayoutInflater();
		View layout = mInflater.inflate(R.layout.customtoast,null);
		
		TextView tvmessage = (TextView)layout.findViewById(R.id.toastMessage);
		tvmessage.setText(message);
		Toast toast = new Toast(currentContext);
		
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, height);		
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		
		toast.show();
	}

	/**
	 * Retorna a stream referente ao arquivo filename
	 * 
	 * @param filename Nome do arquivo
	 */
	public static InputStream getStream(String filename) {
		// Returns null when the file is missing. CoverFlowAdapter wraps that null in a
		// BufferedInputStream, and the failure shows up only when it is read.
		InputStream is = null;
		try {
			is = currentContext.openFileInput(filename);
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Retorna o Bitmap referente ao arquivo filename
	 * 
	 * @param filename Nome do arquivo
	 */
	public static Bitmap loadBitmap(String filename) {
		Bitmap bitmap = null;
		
		try {
			// Any failure while loading, including a null stream, is logged and results in null.
			bitmap = BitmapHelper.loadImage(getStream(filename));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;		
	}
	
	public static SerieList getSerieList() {
		return Global.getSerieList(Global.currentContext);
	}
}
