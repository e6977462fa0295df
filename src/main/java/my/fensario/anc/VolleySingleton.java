package my.fensario.anc;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Single shared Volley request queue for the app's calls to the HealthNet API.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private static Context mCtx;
    private RequestQueue mRequestQueue;

    /**
     * The application context is kept, so the queue does not hold on to the activity or receiver
     * that asked first. The queue is built on HttpURLConnection (HurlStack) directly, as
     * Volley.newRequestQueue would on every Android version the app runs on.
     */
    private VolleySingleton(Context context){
        mCtx = context.getApplicationContext();
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(mCtx.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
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
