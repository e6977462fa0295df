/*
 * Finds a returning patient by contact number or by name. next() sends input made only of digits
 * and plus signs to verifyPatientwithContact, and anything else, lower-cased, to
 * verifyPatientwithNAME. With no match it shows an alert; otherwise it opens
 * VerifyRevisitPatient_2 with the search value and "0" for the unused key.
 */
package my.fensario.anc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.util.List;

public class VerifyRevisitPatient extends AppCompatActivity {
    private EditText editText_givencontact;
    private String contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_revisit_patient);
        editText_givencontact = (EditText)findViewById(R.id.editText_givencnic);
    }

    public void next(View view){
        // An empty box shows an error on the field and runs no search.
        if(editText_givencontact.getText().toString().matches("")){
            editText_givencontact.setError("Please Enter Something.");
        }
        else if(editText_givencontact.getText().toString().matches("^[0-9+]+$")) {
            DatabaseHelper db = DatabaseHelper.getInstance(VerifyRevisitPatient.this);
            db.getReadableDatabase();
            // This query only checks that something matches; the next screen runs the same query
            // again to list the rows.
            List<PatientDetailData> check = db.verifyPatientwithContact(editText_givencontact.getText().toString());
            int a = check.size();
            if (a == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("No patient records for this contact number. Please enter the registered contact number.");
                builder.setTitle("Error Message.");
                builder.setPositiveButton("OK", null);
                builder.setCancelable(true);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Intent i = new Intent(VerifyRevisitPatient.this, VerifyRevisitPatient_2.class);
                i.putExtra("contact", editText_givencontact.getText().toString());
                // "0" marks the unused key; VerifyRevisitPatient_2 picks the search type by
                // testing which extra equals "0".
                i.putExtra("name", "0");
                startActivity(i);
            }
        }
        else{
            //SearchbyNAME
            String name = editText_givencontact.getText().toString().toLowerCase();
            DatabaseHelper db = DatabaseHelper.getInstance(VerifyRevisitPatient.this);
            db.getReadableDatabase();
            List<PatientDetailData> check = db.verifyPatientwithNAME(name);
            int a = check.size();
            if (a == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("No patient records for this name. Please enter the registered name or contact.");
                builder.setTitle("Error Message.");
                builder.setPositiveButton("OK", null);
                builder.setCancelable(true);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Intent i = new Intent(VerifyRevisitPatient.this, VerifyRevisitPatient_2.class);
                i.putExtra("contact", "0");
                i.putExtra("name", name);
                startActivity(i);
            }
        }
    }
}
