/*
 * Shows and checks the first patient registration form, then saves it and moves on to
 * ThirdActivity. onCreate fills the header from the logged-in worker stored by SharedPrefManager
 * and wires the field listeners. When the intent's back extra is 1, it also reloads the saved
 * record for the MR_NO extra into the form. The spinner listener keeps the disability field in
 * step with the selection and shows or hides the details box. next validates every field in one
 * pass, and only when all checks pass does it insert the record and forward the returned MR_NO.
 */
package my.fensario.anc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class SecondActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private  EditText patient_name, husband_name, address, cnic, contact, age;
    private EditText editText_disability_details;
    private TextView textView_disability_details;
    private TextView disability_error;
    /**
     * rec_MR_NO is the record to reload, read from the intent; back is 1 when returning to this
     * screen and 0 when the extra is absent, since getInt defaults to 0.
     */
    private long rec_MR_NO, back;
    /**
     * MR_NO holds the key returned by the insert in next and is the value ThirdActivity receives.
     */
    private long MR_NO;
    private long emp_id;
    private long facility_code;
    private int cnic_error;
    private Spinner spinner_disability;
    /**
     * Set only in onItemSelected, including the call the Spinner makes for its initial selection;
     * next reads it, so it depends on that call having happened.
     */
    private String disability;
    private DatabaseHelper db_helper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        TextView textView_fac = (TextView)findViewById(R.id.textView_facnamedisplay);
        TextView textView_district = (TextView)findViewById(R.id.textView_district);
        String district,facility_name;
        // The worker's id, facility and district come from the values SharedPrefManager saved at
        // login; with nothing saved, the numbers are 0 and the strings null.
        lhv lhv = SharedPrefManager.getInstance(getApplicationContext()).getlhv();
        district = lhv.getDistrict();
        facility_name = lhv.getFacility_name();
        emp_id = lhv.getLhv_id();
        facility_code = lhv.getFacility_code();
        Bundle b = getIntent().getExtras();
        rec_MR_NO = b.getLong("MR_NO");
        back = b.getInt("back");
        textView_district.setText(district);
        textView_fac.setText(facility_name);

        patient_name = (EditText)findViewById(R.id.patient_name);
        // Gaining focus turns the field white again, clearing the error colour that next sets on a
        // failed check; the same pattern repeats for husband_name, address, contact and age.
        patient_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if(hasfocus){
                    patient_name.setBackgroundResource(R.color.white);
                }
            }
        });
        husband_name = (EditText)findViewById(R.id.husband_name);
        husband_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if(hasfocus){
                    husband_name.setBackgroundResource(R.color.white);
                }
            }
        });
        address = (EditText)findViewById(R.id.patient_address);
        address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if(hasfocus){
                    address.setBackgroundResource(R.color.white);
                }
            }
        });
        cnic = (EditText)findViewById(R.id.patient_cnic);
        cnic.addTextChangedListener(textWatcher_cnic);
        contact = (EditText)findViewById(R.id.contact_no);
        contact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if(hasfocus){
                    contact.setBackgroundResource(R.color.white);
                }
            }
        });
        age = (EditText)findViewById(R.id.patient_age);
        age.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if(hasfocus){
                    age.setBackgroundResource(R.color.white);
                }
                else if(!hasfocus) {
                    // On losing focus, an age of 10 or below or 60 or above is cleared with an
                    // error, so 11 and 59 are kept while 10 and 60 are wiped; the empty check in
                    // next then catches the blank field.
                    if(age.getText().length() > 0){
                        int a = Integer.parseInt(age.getText().toString());
                        if(a >= 60 || a <= 10){
                            age.setText("");
                            age.setError("Please enter correct age.");
                        }
                    }
                }
            }
        });
        spinner_disability = (Spinner)findViewById(R.id.spinner_disability);
        spinner_disability.setOnItemSelectedListener(this);
        editText_disability_details = (EditText)findViewById(R.id.editText_disability_details);
        textView_disability_details = (TextView)findViewById(R.id.textView_disability_details);
        disability_error = (TextView)findViewById(R.id.textView_disabilityError);


        //Coming back to this screen: refill the fields from the saved record
        if(back == 1){
            db_helper = DatabaseHelper.getInstance(SecondActivity.this);
            db_helper.getReadableDatabase();
            PatientDetailData patientDetailData;
            // Only the first row of the returned list is used, and the list must hold at least one
            // row for get(0) to succeed.
            List<PatientDetailData> onePatientDetailsList = db_helper.getOnePatientDetails(rec_MR_NO);
            patientDetailData = onePatientDetailsList.get(0);
            patient_name.setText(patientDetailData.patient_name);
            husband_name.setText(patientDetailData.husband_name);
            address.setText(patientDetailData.address);
            cnic.setText(patientDetailData.cnic);
            age.setText(patientDetailData.age);
            contact.setText(patientDetailData.contact);
            String s = patientDetailData.disability;
            // The first word of the stored text picks the spinner item; for example "Other weak
            // eyesight" gives "Other" and the details "weak eyesight". This relies on the stored
            // text containing a space, which next always adds.
            String shared_disability = s.substring(0, s.indexOf(' '));
            int selected_item = ((ArrayAdapter)spinner_disability.getAdapter()).getPosition(shared_disability);
            spinner_disability.setSelection(selected_item);
            if(shared_disability.matches("Other")){
                String shared_disability_details = s.substring(s.indexOf(' ')+1);
                editText_disability_details.setVisibility(View.VISIBLE);
                textView_disability_details.setVisibility(View.VISIBLE);
                editText_disability_details.setText(shared_disability_details);
            }
            // The first word of "Motor Disabilities" is "Motor", so the lookup above finds no
            // match. The full label is selected here, and everything after the label's second
            // space goes into the details box.
            if(shared_disability.matches("Motor")){
                selected_item = ((ArrayAdapter)spinner_disability.getAdapter()).getPosition("Motor Disabilities");
                spinner_disability.setSelection(selected_item);
                // For "Motor Disabilities weak leg" the first space is at index 5 and the second
                // at index 18, so the details become "weak leg".
                String shared_disability_details = s.substring(s.indexOf(' ', s.indexOf(' ')+1)+1);
                editText_disability_details.setVisibility(View.VISIBLE);
                textView_disability_details.setVisibility(View.VISIBLE);
                editText_disability_details.setText(shared_disability_details);
            }
        }
    }

    /**
     * Inserts the CNIC dashes while typing: len keeps the length before each edit, and a dash is
     * appended only when the text grows to 5 or 13 characters. Typing 13 digits thus yields the
     * form 12345-1234567-1, 15 characters in all; deleting back to 5 or 13 adds nothing because
     * the text shrank.
     */
    TextWatcher textWatcher_cnic = new TextWatcher() {
        int len = 0;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            len = cnic.getText().toString().length();
        }
        @Override
        public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
            String str = cnic.getText().toString();
            if( (str.length() == 5 && len < str.length()) || (str.length() == 13 && len < str.length()) ){
                // append re-enters the watcher with the text now at 6 or 14 characters, so no
                // second dash is added.
                cnic.append("-");
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spinner_disability) {
            // Other and Motor Disabilities show the details box; Please Select only records the
            // choice and leaves any error marks in place; every other item hides the box. Hiding
            // does not clear the box's text, and next appends that text whatever its visibility.
            if( (parent.getItemAtPosition(position).toString().contentEquals("Other")) || (parent.getItemAtPosition(position).toString().contentEquals("Motor Disabilities")) ){
                disability = parent.getItemAtPosition(position).toString();
                spinner_disability.setBackgroundResource(R.drawable.spinner_background);
                disability_error.setError(null);
                editText_disability_details.setVisibility(View.VISIBLE);
                textView_disability_details.setVisibility(View.VISIBLE);
            }
            else if(parent.getItemAtPosition(position).toString().contentEquals("Please Select")) {
                disability = parent.getItemAtPosition(position).toString();
            }
            else{
                disability = parent.getItemAtPosition(position).toString();
                editText_disability_details.setVisibility(View.GONE);
                textView_disability_details.setVisibility(View.GONE);
                spinner_disability.setBackgroundResource(R.drawable.spinner_background);
                disability_error.setError(null);
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void next(View v){
        // Each check marks its own field and does not return, so one press flags every failing
        // field; the name check also fails when the text has no lowercase letter a to z.
        if(patient_name.getText().toString().matches("") || !patient_name.getText().toString().matches(".*[a-z].*")){
            patient_name.setError("Please enter the patient's name");
            patient_name.setBackgroundResource(R.color.errortexts);
            Toast.makeText(this, "Please enter the patient's name", Toast.LENGTH_SHORT).show();
        }
        if(husband_name.getText().toString().matches("")){
            husband_name.setError("Please enter the husband's name");
            husband_name.setBackgroundResource(R.color.errortexts);
            Toast.makeText(this, "Please enter the husband's name", Toast.LENGTH_SHORT).show();
        }
        // Reset on every press so that an earlier failure does not block a corrected CNIC. The
        // CNIC is optional: an empty field passes, and a filled one needs at least 15 characters
        // and a dash.
        cnic_error = 0;
        if(!cnic.getText().toString().matches("")){
            if( (cnic.getText().length() < 15 || !cnic.getText().toString().contains("-")) ){
                cnic.setError("CNIC must be 15 digits with dashes.");
                cnic_error = 1;
            }
        }

        // Only the length is checked, so any 11 or more characters pass.
        if(contact.getText().length() < 11){
            contact.setError("Contact number must be 11 digits");
            contact.setBackgroundResource(R.color.errortexts);
        }
        if(address.getText().toString().matches("")){
            address.setError("Please enter address");
            address.setBackgroundResource(R.color.errortexts);
        }
        if(age.getText().toString().matches("")){
            age.setError("Please enter patient age");
            age.setBackgroundResource(R.color.errortexts);
        }
        if(disability.matches("Please Select")){
            disability_error.setError("Please Select Option.");
            spinner_disability.setBackgroundResource(R.drawable.spinner_background_error);
        }
        // The conditions are tested again here because the checks above only mark fields;
        // cnic_error carries the CNIC result because its test is not repeated.
        if(! patient_name.getText().toString().matches("") && !husband_name.getText().toString().matches("") && !address.getText().toString().matches("") && contact.getText().length() >= 11 && !disability.matches("Please Select") && cnic_error != 1 && !age.getText().toString().matches("")){
            String name = patient_name.getText().toString().toLowerCase();
            // The space is added even when the details are empty, e.g. "None ", so the first-word
            // split in onCreate always finds a space. disability itself keeps the spinner text, so
            // a second press does not add the details again.
            String disability_details = disability+" "+editText_disability_details.getText().toString(); //EXTRA DETAILS OF DISABILITY COMBINED WITH THE TYPE OF DISABILITY
            DatabaseHelper db_helper = DatabaseHelper.getInstance(this);
            db_helper.getWritableDatabase();
            // insert_activity2 receives the logged-in worker's emp_id and facility_code along with
            // the combined disability text, and its returned key becomes MR_NO.
            MR_NO = db_helper.insert_activity2(emp_id, facility_code, name, husband_name.getText().toString(), address.getText().toString(), cnic.getText().toString(), contact.getText().toString(), age.getText().toString(), disability_details);
            Intent i = new Intent(this,ThirdActivity.class);

            //PASSING THE FOREIGN KEY TO THE NEXT ACTIVITY [ThirdActivity]
            i.putExtra("MR_NO",MR_NO);
            if(back == 1){
                i.putExtra("back",1);
            }
            // REORDER_TO_FRONT brings an existing ThirdActivity in this task to the front instead
            // of creating another, and such an instance gets these extras through onNewIntent
            // rather than its original intent.
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);

        }
    }
    @Override
    public void onBackPressed(){
        // NEW_TASK with CLEAR_TASK empties the task before MainMenu starts, so going back from
        // this screen cannot return to earlier screens; finish ends this one too.
        Intent int_back = new Intent(this,MainMenu.class);
        int_back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(int_back);
        finish();
    }
}
