/*
 * Reads SIM and device identifiers from the telephony service and classifies the carrier.
 * getProvidersID calls getIMSIEx, which tries the subscriber ID, then the SIM operator code, then
 * three reflective lookups with argument 1, and finally a fixed "000000". The prefix of that
 * result picks one of the SIM_* codes. getInstance keeps one shared instance, though the public
 * constructor lets callers make more.
 */
package com.miterix.fish;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public final class SimCardInfo {
    public static final String SIM_NONE = "none";
    public static final String SIM_CM = "cm";
    public static final String SIM_CU = "cu";
    public static final String SIM_CT = "ct";
    public static final String tag = "SIMCardInfo";

    private TelephonyManager mTMgr;
    private Context mContext;
    /**
     * Created on the first getInstance call and never replaced, so contexts passed to later calls
     * are ignored; the null check is not synchronized.
     */
    private static SimCardInfo sSimCardInfo = null;
    
    public SimCardInfo(Context context) {
    	mContext = context;
    	mTMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    public static SimCardInfo getInstance(Context context) {
    	if (sSimCardInfo == null) {
    		sSimCardInfo = new SimCardInfo(context);
    	}
    	return sSimCardInfo;
    }
    
    public final String getIMEI() {
        return mTMgr.getDeviceId(); 
     }  
      
    
     public final String getIMSI() {
        return mTMgr.getSubscriberId(); 
     }  
     
     /**
      * Each stage runs only when the previous one left the value null or empty, and every failing
      * reflective stage resets it to null so the next stage still runs.
      */
     public final String getIMSIEx() {
    	 String IMSI = "000000";
    	 try {
    	        IMSI = getIMSI();
    	        Log.e(tag, "SubscriberId = " + IMSI);
    	        
    	        if(IMSI == null || "".equals(IMSI)){
    	            // The operator code is MCC plus MNC, e.g. "46000", so it still matches the
    	            // prefixes in getProvidersID even though it is not a full subscriber ID.
    	            IMSI = mTMgr.getSimOperator();
    	            Log.e(tag, "SimOperator = " + IMSI);
    	        }
    	        
    	        if(IMSI == null || "".equals(IMSI)){
    	            //----------------MTK---------------------------
    	            try {
    	                Method mthd = mTMgr.getClass().getDeclaredMethod("getSubscriberIdGemini", int.class);
    	                mthd.setAccessible(true); 
    	                // Passes 1 as the int argument; any lookup, access or invocation error
    	                // lands in the catch and moves on to the next stage.
    	                IMSI = (String) mthd.invoke(mTMgr,1);
    	                
    	                Log.e(tag, "[MTK]imsi = " + IMSI);
    	            } catch (Exception e) {
    	                IMSI = null;
    	            }
    	            //----------------------------------------------
    	        }
    	        
    	        if(IMSI == null || "".equals(IMSI)){
    	            //----------------ZX---------------------------
    	            try {
    	                String className = "com.android.internal.telephony.PhoneFactory";  
    	                Class<?> cl = Class.forName(className);
    	                Method mthd = cl.getMethod("getServiceName", String.class, int.class);  
    	                // Gets a service name for index 1 and looks up a second TelephonyManager
    	                // under it; a null manager throws inside this try and is caught.
    	                String spreadTmService = (String) mthd.invoke(cl, Context.TELEPHONY_SERVICE, 1);
    	                TelephonyManager secondManager = (TelephonyManager) mContext.getSystemService(spreadTmService);  
    	                
    	                IMSI = secondManager.getSubscriberId();
    	                Log.e(tag, "[ZX]imsi = " + IMSI);
    	            } catch (Exception e) {
    	                IMSI = null;
    	            }
    	            //----------------------------------------------
    	        }
    	        
    	        if(IMSI == null || "".equals(IMSI)){
    	            //----------------GT---------------------------
    	            try {
    	                Method mthd = mTMgr.getClass().getDeclaredMethod("getSimSerialNumber", int.class);
    	                mthd.setAccessible(true); 
    	                IMSI = (String) mthd.invoke(mTMgr,1);
    	                
    	                Log.e(tag, "[GT]imsi = " + IMSI);
    	            } catch (Exception e) {
    	                IMSI = null;
    	            }
    	            //----------------------------------------------
    	        }
    	        
    	        if(IMSI == null || "".equals(IMSI)){
    	        	// The placeholder keeps the result non-null, so getProvidersID can call
    	        	// startsWith without a null check; it matches no carrier prefix.
    	        	IMSI = "000000";
    	        }
    	        
    	    }catch (Exception e) {  
    	    	IMSI = "000000";
    	    }  
    	 
    	 return IMSI;
     }
     
     public final String getNumber() {
         return mTMgr.getLine1Number(); 
     }  
     
     public final String getProvidersID() {
    	 
    	 String SIM = SIM_NONE;
    	 
    	 String IMSI = getIMSIEx();
	        
	        // Worked example: "460021234567890" starts with "46002" and yields SIM_CM, while
	        // "000000" matches nothing and stays SIM_NONE.
	        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
	                || IMSI.startsWith("46007"))
	        {
	            //ChinaMobile
	        	SIM = SIM_CM;
	        }
	        else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
	            //ChinaUnicom
	        	SIM = SIM_CU;
	        } else if (IMSI.startsWith("46003")) {
	            //ChinaTelecom
	        	SIM = SIM_CT;
	        }
	     
	     return SIM;
     }
     
     public final int getSIMCardState() {
    	 return mTMgr.getSimState();
     }    
}
