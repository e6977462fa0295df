/*
 * Sends locally stored records that are not yet synced to the remote server each time this
 * receiver gets a broadcast. onReceive keeps the Context in a field and calls isNetworkAvailable.
 * On a Wi-Fi or mobile connection, that method reads three pending lists from DatabaseHelper
 * (patient details, past pregnancies, antenatal visits) and queues one Volley POST per row. Each
 * request's response listener runs later and marks its row as transferred when the JSON reply has
 * "error" false. A patient reply also supplies anc_reg_no, which is written into that patient's
 * pregnancy and visit rows. The db and context fields are shared by all listeners and are set
 * before any request is queued.
 */
package my.fensario.anc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferData extends BroadcastReceiver {
    /**
     * Set in isNetworkAvailable and read by every response listener, so all requests queued in one
     * pass share it.
     */
    private DatabaseHelper db;
    private final String TAG = "Sam";
    /**
     * Kept so the later listeners can show Toasts and fetch the request queue; each broadcast
     * overwrites it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be assigned before isNetworkAvailable runs, because the transfer methods use this
        // field rather than a parameter.
        this.context = context;
        // The boolean result is discarded; the call is made for the upload it starts.
        isNetworkAvailable(context);
    }

    /**
     * Besides testing connectivity, it starts the whole upload when connected. It returns true
     * after queueing requests and false when no suitable network is found.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() returns null when there is no active network, which goes straight
        // to the "NOT available" Toast.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            // Only Wi-Fi and mobile count; any other active type, such as Ethernet, is treated
            // like no connection.
            if (((ni.getType() == ConnectivityManager.TYPE_WIFI) || (ni.getType() == ConnectivityManager.TYPE_MOBILE))) {

                Toast.makeText(context, "Internet Available.", Toast.LENGTH_LONG).show();
                db = DatabaseHelper.getInstance(context);
                db.getWritableDatabase();

                // Patient requests are queued ahead of the pregnancy and visit requests. The calls
                // below only queue work; replies arrive later through the listeners.
                List<PatientDetailData> pDetails = db.getunsyncedPatientDetails();
                List<PastPregnanciesData> pPregnancies;
                List<AntenatalVisitRecordData> aVisits;

                // The Toast appears once per pass and only when at least one row is pending. With
                // zero rows the loop does nothing and no request is sent.
                int a = pDetails.size();
                if(a > 0) {
                    Toast.makeText(context, "Data of patients is being sent to HealthNet.", Toast.LENGTH_LONG).show();
                }
                for (int i = 0; i < a; i++) {

                    transferDataPD(pDetails.get(i));
                }

                // Visits are read before pregnancies but sent after them; each list gets its own
                // Toast and loop, as for patients.
                aVisits = db.getunsyncedAntenatalVisits();
                pPregnancies = db.getunsyncedPastPregnancies();
                a = pPregnancies.size();
                if(a > 0) {
                    Toast.makeText(context, "Data of past pregnancies is being sent to HealthNet.", Toast.LENGTH_LONG).show();
                }
                for (int i = 0; i < a; i++) {

                    transferDataPP(pPregnancies.get(i));
                }

                a = aVisits.size();
                if(a > 0) {
                    Toast.makeText(context, "Data of antenatal records is being sent to HealthNet.", Toast.LENGTH_LONG).show();
                }
                for (int i = 0; i < a; i++) {

                    transferDataAR(aVisits.get(i));
                }


                // true means a usable connection was found, not that any request succeeded.
                return true;
            }
        }
        // Reached both when there is no active network and when its type is neither Wi-Fi nor
        // mobile.
        Toast.makeText(context, "Internet NOT available right now.", Toast.LENGTH_SHORT).show();
        return false;
    }


    //A Method for sending pending data of registered patients.
    private void transferDataPD(final PatientDetailData pd) {

        // A POST whose form body comes from getParams below; the reply is delivered as raw text to
        // onResponse.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.URL_TRANSFERPD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON object with a boolean "error". Non-JSON
                            // text or a missing key throws into the empty catch, and the patient
                            // row is left unchanged.
                            JSONObject obj = new JSONObject(response);

                            //if there is no error.
                            if (!obj.getBoolean("error")) {
                                // On success the server's number is stored three times, each
                                // matched by the local MR_NO: on the patient row with status 1,
                                // and on that patient's antenatal visit rows and past pregnancy
                                // rows.
                                long anc_reg_no = obj.getLong("anc_reg_no");
                                db.updatePatientStatus(pd.MR_NO, 1, anc_reg_no);
                                db.updateANCAR(pd.MR_NO, anc_reg_no);
                                db.updateANCPP(pd.MR_NO, anc_reg_no);
                            }

                            //error in response
                            else {
                                Toast.makeText(context, "Error Response from a patient registration.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and HTTP failures are dropped without notice, and the row keeps its
                    // old status in the database.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            // Volley calls this when it builds the body; numeric fields are turned into text with
            // String.valueOf.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Posting parameters to request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("emp_id", String.valueOf(pd.emp_id));
                params.put("facility_code", String.valueOf(pd.facility_code));
                params.put("patient_name",  pd.patient_name);
                params.put("husband_name", pd.husband_name);
                params.put("address", pd.address);
                params.put("cnic", pd.cnic);
                params.put("contact", pd.contact);
                params.put("age", pd.age);
                params.put("disability", pd.disability);
                params.put("lmp", pd.lmp);
                params.put("edd", pd.edd);
                params.put("gravida", pd.gravida);
                params.put("para", pd.para);
                params.put("abortion", pd.abortion);
                params.put("blood_group", pd.blood_group);
                params.put("height", pd.height);
                params.put("muac_first", pd.muac_first);
                params.put("complication_hypertension", pd.complication_hypertension);
                params.put("complication_GD", pd.complication_GD);
                params.put("complication_anaemia", pd.complication_anaemia);
                params.put("complication_preeclampsia", pd.complication_preeclampsia);
                params.put("complication_other", pd.complication_other);
                params.put("past_diabetesmellitus",  pd.past_diabetesmellitus);
                params.put("past_heartDisease",  pd.past_heartDisease);
                params.put("past_drugAllergy",  pd.past_drugAllergy);
                params.put("past_TB",  pd.past_TB);
                params.put("past_hypertension",  pd.past_hypertension);
                params.put("past_asthma",  pd.past_asthma);
                params.put("past_epilepsy",  pd.past_epilepsy);
                params.put("past_anyOther",  pd.past_anyOther);


                // checkParams runs last, so every key above is sent, with any null field sent as
                // an empty string.
                return checkParams(params);
            }

        };

        //Adding request to the queue
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }


    // Replaces null values with empty strings.
    private Map<String, String> checkParams(Map<String, String> map) {
        // Replacing the value of an existing key is not a structural change to a HashMap, so
        // calling put inside this loop does not raise ConcurrentModificationException.
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    //A Method for sending pending data of past pregnancies.
    private void transferDataPP(final PastPregnanciesData pp){

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.URL_TRANSFERPP,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if ((response == null) || response.isEmpty())
                                {
                                    Toast.makeText(context, "NULL Response From HealthNet. (PP)", Toast.LENGTH_SHORT).show();
                                }
                                JSONObject obj = new JSONObject(response);

                                // Only the row with this preg_id is marked 1. A reply with "error"
                                // true leaves its status as it was.
                                if (!obj.getBoolean("error")) {
                                    db.updateTransferStatusPastPregnancy(pp.preg_id, 1);
                                    Toast.makeText(context, "Data of Past Pregnancies sent to HealthNet.", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(context, "Error Response From a past pregnancy. ", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // anc_reg_no is read from the stored row, where updateANCPP writes it after a
                    // successful patient reply.
                    params.put("anc_reg_no", String.valueOf(pp.anc_reg_no));
                    params.put("facility_code", String.valueOf(pp.facility_code));
                    params.put("year_of_preg", pp.year_of_preg);
                    params.put("outcome_of_preg", pp.outcome_of_preg);
                    params.put("mode_of_delivery", pp.mode_of_delivery);
                    params.put("complicationsPregnancy", pp.complicationsPregnancy);
                    params.put("complicationsNatal", pp.complicationsNatal);
                    params.put("complicationsPostNatal", pp.complicationsPostNatal);


                    return params;
                }

            };


            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }


    //A Method for sending pending data of patient revisits.
    private void transferDataAR(final AntenatalVisitRecordData ar){
        // Same pattern as transferDataPP, keyed by visit_id: on a JSON reply with "error" false
        // the visit is marked 1, otherwise its status stays as it was.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.URL_TRANSFERAR,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if ((response == null) || response.isEmpty())
                            {
                                Toast.makeText(context, "Null Response From HealthNet.", Toast.LENGTH_SHORT).show();
                            }
                            JSONObject obj = new JSONObject(response);

                            if (!obj.getBoolean("error")) {
                                db.updateTransferStatusAntenatalRecord(ar.visit_id, 1);
                                Toast.makeText(context, "Data of Antenatal Records sent to HealthNet.", Toast.LENGTH_SHORT).show();

                            }
                            else {
                                Toast.makeText(context, "Error Response from an antenatal record. ", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Numeric ids become text through String.valueOf; the other values are sent as
                // stored.
                params.put("anc_reg_no", String.valueOf(ar.anc_reg_no));
                params.put("emp_id", String.valueOf(ar.emp_id));
                params.put("facility_code", String.valueOf(ar.facility_code));
                params.put("date", ar.date);
                params.put("time", ar.time);
                params.put("wop", ar.wop);
                params.put("top", ar.top);
                params.put("wt", ar.wt);
                params.put("temp", ar.temp);
                params.put("pulse", ar.pulse);
                params.put("bp", ar.bp);
                params.put("hb", ar.hb);
                params.put("bd", ar.bd);
                params.put("g_age", ar.g_age);
                params.put("pof", ar.pof);
                params.put("pof", ar.pof);
                params.put("lof", ar.lof);
                params.put("fh", ar.fh);
                params.put("fca", ar.fca);
                params.put("placenta", ar.placenta);
                params.put("af", ar.af);
                params.put("fl", ar.fl);
                params.put("fhr", ar.fhr);
                params.put("bsr", ar.bsr);
                params.put("uds", ar.uds);
                params.put("muac", ar.muac);
                params.put("HBSAg", ar.HBSAg);
                params.put("anti_hcv", ar.anti_hcv);
                params.put("refer", ar.refer);
                params.put("lhvcomments", ar.lhvcomments);


                return params;
            }

        };

        // Queued on the shared VolleySingleton queue; this call returns at once without waiting
        // for a reply.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
