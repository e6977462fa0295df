/*
 * Handles login. If a session is already stored, it goes straight to MainMenu. Otherwise it adds
 * dashes to the CNIC field as the user types and checks the input in login. It then posts the
 * dashed CNIC and the password through Volley to URLS.URL_LOGIN. On a success reply, it stores the
 * returned user with SharedPrefManager and loads the patient, past pregnancy and visit arrays into
 * DatabaseHelper before opening MainMenu.
 */
package my.fensario.anc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends AppCompatActivity {

    private EditText cnic, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //if the user is already logged in we will directly start the MainMenu activity
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            finish();
            startActivity(new Intent(this, MainMenu.class));
        }

        cnic = (EditText) findViewById(R.id.user_cnic);
        cnic.addTextChangedListener(new TextWatcher() {
            // Holds the length from before each edit, so afterTextChanged can tell typing from
            // deleting.
            int len=0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                len = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();

                // Typing the fifth character makes the length 5 where it was 4, so a dash follows:
                // "12345" becomes "12345-". The same happens at 13 characters, giving the 5-7-1
                // layout. The append fires this watcher again at length 6 or 14, which matches
                // neither case.
                if( (length==5 && len < length) || (length==13 && len < length)){
                    s.append("-");
                }
                else if ((length==5 && len > length) || (length==13 && len > length)){
                    s.delete(s.length()-1, s.length());
                }
            }
        });

        password = (EditText) findViewById(R.id.user_password);
    }

    public void login(View v){
        String cnic = this.cnic.getText().toString();
        // Stripping dashes makes the length check count only the 13 characters, wherever the user
        // put dashes.
        cnic = cnic.replace("-","");
        final String password_check = this.password.getText().toString();
        if(TextUtils.isEmpty(cnic)){
            this.cnic.setError("Please enter your CNIC");
            this.cnic.requestFocus();
            return;
        }
        if(cnic.length() != 13){
            this.cnic.setError("CNIC must be 13 digits.");
            this.cnic.requestFocus();
            return;
        }
        if(TextUtils.isEmpty(password_check)){
            this.password.setError("Please enter your password");
            this.password.requestFocus();
            return;
        }
        // Rebuilds the 5-7-1 dashed form no matter how it was typed. For example, "1234512345671"
        // becomes "12345-1234567-1", because substring(5,12) takes seven characters and charAt(12)
        // takes the last.
        final String cnic_check = cnic.substring(0,5) + "-" + cnic.substring(5,12) + "-" + cnic.charAt(12);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // An "error" value of false means success. A missing key throws
                            // JSONException and ends in the catch below.
                            if (!obj.getBoolean("error")) {
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                JSONObject userJson = obj.getJSONObject("lhv");
                                // Each getInt and getString throws if its key is missing, so an
                                // incomplete user object also ends in the catch.
                                lhv current_user = new lhv(
                                        userJson.getInt("emp_id"),
                                        userJson.getString("cnic"),
                                        userJson.getString("name"),
                                        userJson.getString("facility_name"),
                                        userJson.getInt("facility_code"),
                                        userJson.getString("district")
                                );
                                // Read before the LHV is stored, so a reply without them logs
                                // nobody in.
                                JSONArray patient_details = obj.getJSONArray("patient_details");
                                JSONArray past_pregnancies = obj.getJSONArray("past_pregnancies");
                                JSONArray antenatal_visits = obj.getJSONArray("antenatal_visits");
                                // The user is stored only after all three arrays have been read,
                                // so a failed read leaves no session behind.
                                SharedPrefManager.getInstance(getApplicationContext()).userLogin(current_user);

                                DatabaseHelper db_helper = DatabaseHelper.getInstance(LoginPage.this);
                                // The local tables are filled only after the session is stored,
                                // each from the whole array as received.
                                db_helper.insert_patients(patient_details);
                                db_helper.insert_pps(past_pregnancies);
                                db_helper.insert_ars(antenatal_visits);

                                // Closing the login screen before starting MainMenu keeps the back
                                // key from returning here.
                                finish();
                                startActivity(new Intent(getApplicationContext(), MainMenu.class));
                            } else {
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Login failed: HealthNet's reply could not be read.", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, including timeouts and error status codes, shows
                        // this same message.
                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection. Not working because of weak/no internet.", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected  Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cnic", cnic_check);
                params.put("password", password_check);
                return params;
            }
        };

        // The request runs on Volley's shared queue, and the reply and error listeners above are
        // called back on the main thread.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
