package br.com.zenlato.showroom2013.ar;

import android.util.Log;

/** 
 * Logging methods for QCAR-based projects. 
 * 
 * All logging should be done to the Logcat logger with the appropriate log
 * level.
 */
public class DebugLog
{
    /**
     * Every message from this class goes under the single "QCAR" tag.
     */
    private static final String LOGTAG = "QCAR";
       
    /**
     * These methods are static and only forward to android.util.Log, one per log level.
     */
    public static final void LOGE (String nMessage)
    {
        Log.e(LOGTAG, nMessage);
    }
    
    
    public static final void LOGW (String nMessage)
    {
        Log.w(LOGTAG, nMessage);
    }
    
  
    public static final void LOGD (String nMessage)
    {
        Log.d(LOGTAG, nMessage);
    }
    
    
    public static final void LOGI (String nMessage)
    {
        Log.i(LOGTAG, nMessage);
    }
}
