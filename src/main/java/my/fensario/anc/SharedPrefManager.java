/*
 * Keeps the logged-in worker's details in a private SharedPreferences file behind a single shared
 * instance. userLogin stores them, getlhv rebuilds an lhv from them, isLoggedIn tests for a stored
 * CNIC, and logout erases the file and opens LoginPage. Every method reaches the file through the
 * context captured by the first getInstance call.
 */
package my.fensario.anc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "ancappsharedpref";
    private static final String KEY_EMP_ID = "keyemp_id";
    private static final String KEY_CNIC = "keycnic";
    private static final String KEY_NAME = "keyname";
    private static final String KEY_FACILITY_NAME = "keyfacname";
    private static final String KEY_FACILITY_CODE = "keyfacCode";
    private static final String KEY_DISTRICT = "keydistrict";
    private static SharedPrefManager mInstance;
    private static Context mCtx;

    private SharedPrefManager(Context context){
        mCtx = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument; synchronized keeps
     * two threads from creating separate instances.
     */
    public static synchronized SharedPrefManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }
    public void userLogin (lhv lhv){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_EMP_ID, lhv.getLhv_id());
        editor.putString(KEY_CNIC, lhv.getCnic());
        editor.putString(KEY_NAME, lhv.getName());
        editor.putString(KEY_FACILITY_NAME, lhv.getFacility_name());
        editor.putLong(KEY_FACILITY_CODE, lhv.getFacility_code());
        editor.putString(KEY_DISTRICT, lhv.getDistrict());
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getlhv call right after login already sees them.
        editor.apply();
    }
    public boolean isLoggedIn(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Login state rests on the CNIC key alone; storing a null CNIC with putString removes the
        // key, so such a login reads as logged out.
        if(sharedPreferences.getString(KEY_CNIC, null) != null)
            return true;
        return false;
    }
    public lhv getlhv(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Nothing checks the login state here: with an empty file the ids come back 0 and the
        // strings null.
        return new lhv(
                sharedPreferences.getLong(KEY_EMP_ID, 0),
                sharedPreferences.getString(KEY_CNIC, null),
                sharedPreferences.getString(KEY_NAME, null),
                sharedPreferences.getString(KEY_FACILITY_NAME, null),
                sharedPreferences.getLong(KEY_FACILITY_CODE, 0),
                sharedPreferences.getString(KEY_DISTRICT, null));
    }


    public void logout (){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        Intent intent = new Intent(mCtx, LoginPage.class);
        // mCtx is the application context, which can start an activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCtx.startActivity(intent);
    }

}
