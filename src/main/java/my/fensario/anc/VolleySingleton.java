package my.fensario.anc;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Single shared Volley request queue for the app's calls to the HealthNet API.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private static Context mCtx;
    private RequestQueue mRequestQueue;

    /**
     * The application context is kept, so the queue does not hold on to the activity or receiver
     * that asked first.
     */
    private VolleySingleton(Context context){
        mCtx = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mCtx);
    }

    public static synchronized VolleySingleton getInstance(Context context){
        if(mInstance == null){
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req){
        mRequestQueue.add(req);
    }
}
