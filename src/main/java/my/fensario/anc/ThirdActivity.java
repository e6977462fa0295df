/*
 * Collects a patient's first pregnancy check: last menstrual period (LMP) with a derived expected
 * delivery date (EDD), gravida, para, abortion, blood group, MUAC, height, and five complication
 * questions, each with an optional details box. onCreate reads MR_NO and back from the intent,
 * binds the widgets and registers the activity as the one listener for every spinner; when back is
 * 1 it reloads the saved row from DatabaseHelper into the widgets. onItemSelected copies each
 * spinner choice into a String field, and next(), back() and onBackPressed() read those fields
 * when they call saveForm(). They therefore rely on each spinner having reported a selection
 * first. next() saves only after every check passes and then opens FourthActivity, while back()
 * and onBackPressed() save without checks and open SecondActivity.
 */
package my.fensario.anc;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own OnItemSelectedListener, so a single onItemSelected serves all ten spinners and
 * tells them apart by the parent's view id.
 */
public class ThirdActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * The five details boxes md1 to md5 belong, in order, to hypertension, GD, anaemia,
     * pre-eclampsia and other; saveForm appends each box's text to its answer.
     */
    private EditText editText_height, editText_ccp_md1, editText_ccp_md2, editText_ccp_md3, editText_ccp_md4, editText_ccp_md5;
    /**
     * lmp_date and edd_date display the dates and are what saveForm reads; the other TextViews
     * only carry setError marks that next() sets and onItemSelected clears.
     */
    private TextView lmp_date, edd_date, abortion_error, hyp_error, gd_error, anaemia_error, para_error, anyother_error, gravida_error, muac_error, pe_error;
    private DatePickerDialog.OnDateSetListener onDateSetListenerlmp;
    /**
     * onItemSelected fills para, blood_group, gravida and abortion with the chosen item's text,
     * and the date listener fills lmp and edd.
     */
    private String para, blood_group, gravida, abortion, lmp, edd;
    private Spinner spinner_gravida, spinner_para, spinner_abortion, spinner_ccp_hypertension, spinner_ccp_gb,spinner_ccp_anaemia, spinner_ccp_pe, spinner_ccp_other, spinner_muac;
    private DatabaseHelper db_helper;
    /**
     * MR_NO is the patient key used for both loading and saving; back is 1 when this screen is
     * reopened to edit a saved record.
     */
    private long MR_NO, back;
    /**
     * Holds the chosen MUAC label, or "" after Please Select, which next() treats as unanswered.
     */
    private String muac_first;
    /**
     * Each complication field holds "No.", a Yes prefix ("Yes." or "Yes. "), or "" for unanswered;
     * saveForm joins the prefix with its details box.
     */
    private String PregFirstCheck_complication_hypertension;
    private String PregFirstCheck_complication_GD;
    private String PregFirstCheck_complication_anaemia;
    private String PregFirstCheck_complication_preeclampsia;
    private String PregFirstCheck_complication_other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getInt gives 0 when the caller put no "back" extra, so only an explicit 1 takes the
        // reload path below.
        MR_NO = extras.getLong("MR_NO");
        back = extras.getInt("back");

        lmp_date = findViewById(R.id.lmp_date);
        edd_date = findViewById(R.id.edd_date);

        // These error labels start with no error shown; next() sets an error on one when its field
        // fails, and a later valid choice clears it.
        gravida_error = findViewById(R.id.textView_gravidaError);
        para_error = findViewById(R.id.textView_paraError);
        abortion_error = findViewById(R.id.textView_abortionError);
        muac_error = findViewById(R.id.textView_muacError);
        hyp_error = findViewById(R.id.textView_hypError);
        gd_error = findViewById(R.id.textView_GBerror);
        anaemia_error = findViewById(R.id.textView_anaemiaError);
        pe_error = findViewById(R.id.textView_peError);
        anyother_error = findViewById(R.id.textView_otherError);

        // One listener serves every date dialog opened by displaylmpdate. It writes both dates to
        // the screen, and those TextViews are what saveForm stores.
        onDateSetListenerlmp = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker reports months from 0, so 1 is added for display and subtracted again
                // when the Calendar is set below.
                month = month + 1;
                // The LMP text is day/month/year with no zero padding, for example 5/3/2021.
                lmp = day + "/" + month + "/" + year;
                // EDD is LMP plus 7 days and then 9 months, counted on the calendar. For example,
                // LMP 28/1/2020 gives 4/2/2020 and then EDD 4/11/2020, and LMP 22/2/2021 gives
                // 1/3/2021 and then EDD 1/12/2021. A day that the ninth month lacks becomes its
                // last day: LMP 24/5/2021 gives 31/5/2021 and then EDD 28/2/2022.
                Calendar due = Calendar.getInstance();
                // clear() removes the time of day that getInstance() sets, so the calendar holds
                // only the picked date.
                due.clear();
                due.set(year, month - 1, day);
                due.add(Calendar.DAY_OF_MONTH, 7);   //adding 7 days to LMP day
                due.add(Calendar.MONTH, 9);  //adding 9 months
                // Calendar.MONTH also counts from 0, so 1 is added to give the same unpadded
                // day/month/year form as the LMP.
                edd = due.get(Calendar.DAY_OF_MONTH) + "/" + (due.get(Calendar.MONTH) + 1) + "/" + due.get(Calendar.YEAR);

                lmp_date.setText(lmp);
                edd_date.setText(edd);
            }
        };

        spinner_gravida = findViewById(R.id.spinner_gravida);
        spinner_para = findViewById(R.id.spinner_para);
        spinner_abortion = findViewById(R.id.spinner_abortion);
        spinner_ccp_hypertension = findViewById(R.id.spinner_ccp_hypertension);
        spinner_ccp_gb = findViewById(R.id.spinner_ccp_gb);
        spinner_ccp_anaemia = findViewById(R.id.spinner_ccp_anaemia);
        spinner_ccp_pe = findViewById(R.id.spinner_ccp_pe);
        spinner_ccp_other = findViewById(R.id.spinner_ccp_other);
        spinner_muac = findViewById(R.id.spinner_muac);

        // The blood type spinner is kept only as a local, because its value reaches blood_group
        // through onItemSelected.
        Spinner spinnerbt = findViewById(R.id.spinner_bloodtype);
        spinnerbt.setOnItemSelectedListener(this);

        // Registering every spinner before the reload below lets the selections made there pass
        // through onItemSelected like a user's choices.
        spinner_gravida.setOnItemSelectedListener(this);
        spinner_para.setOnItemSelectedListener(this);
        spinner_abortion.setOnItemSelectedListener(this);
        spinner_ccp_hypertension.setOnItemSelectedListener(this);
        spinner_ccp_gb.setOnItemSelectedListener(this);
        spinner_ccp_anaemia.setOnItemSelectedListener(this);
        spinner_ccp_pe.setOnItemSelectedListener(this);
        spinner_ccp_other.setOnItemSelectedListener(this);
        spinner_muac.setOnItemSelectedListener(this);

        editText_height = findViewById(R.id.editText_height);

        //height text box onfocus
        editText_height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean value) {
                if (value) {
                    editText_height.setBackgroundResource(R.color.white);//when have focus
                }
            }
        });

        // onItemSelected shows a details box for Yes and hides and empties it for No.
        editText_ccp_md1 = findViewById(R.id.editText_ccp_md1);
        editText_ccp_md2 = findViewById(R.id.editText_ccp_md2);
        editText_ccp_md3 = findViewById(R.id.editText_ccp_md3);
        editText_ccp_md4 = findViewById(R.id.editText_ccp_md4);
        editText_ccp_md5 = findViewById(R.id.editText_ccp_md5);

        // Edit mode: refill every widget from the saved record for MR_NO.
        if(back==1){
            db_helper = DatabaseHelper.getInstance(ThirdActivity.this);
            // The returned database is not kept; the query below goes through db_helper itself.
            db_helper.getReadableDatabase();
            // Only the first row is used, so the list must hold a row for MR_NO, or get(0) throws.
            List<PatientDetailData> PatientDetails = db_helper.getOnePatientDetails(MR_NO);

            lmp_date.setText(PatientDetails.get(0).lmp);
            edd_date.setText(PatientDetails.get(0).edd);
            // ArrayAdapter.getPosition returns the item's index, or -1 when the saved text is not
            // one of the spinner's items.
            ArrayAdapter myAdap = (ArrayAdapter) spinnerbt.getAdapter();
            int spinnerPosition = myAdap.getPosition(PatientDetails.get(0).blood_group);
            spinnerbt.setSelection(spinnerPosition);

            myAdap = (ArrayAdapter) spinner_gravida.getAdapter();
            spinnerPosition = myAdap.getPosition(PatientDetails.get(0).gravida);
            spinner_gravida.setSelection(spinnerPosition);

            myAdap = (ArrayAdapter) spinner_para.getAdapter();
            spinnerPosition = myAdap.getPosition(PatientDetails.get(0).para);
            spinner_para.setSelection(spinnerPosition);

            myAdap = (ArrayAdapter) spinner_abortion.getAdapter();
            spinnerPosition = myAdap.getPosition(PatientDetails.get(0).abortion);
            spinner_abortion.setSelection(spinnerPosition);

                // A saved complication shows as No only when it is exactly "No.". An empty one, saved
                // before it was answered, stays at Please Select. Anything else selects Yes and
                // loads the rest into the details box.
                if(PatientDetails.get(0).complication_hypertension.equals("No.")){
                    myAdap = (ArrayAdapter) spinner_ccp_hypertension.getAdapter();
                    spinnerPosition = myAdap.getPosition("No");
                    spinner_ccp_hypertension.setSelection(spinnerPosition);
                }
                else if(!PatientDetails.get(0).complication_hypertension.isEmpty()){
                    myAdap = (ArrayAdapter) spinner_ccp_hypertension.getAdapter();
                    spinnerPosition = myAdap.getPosition("Yes");
                    spinner_ccp_hypertension.setSelection(spinnerPosition);

                    // replaceFirst takes a regular expression, so the dot in "Yes." matches any
                    // one character. "Yes. severe" reloads as " severe", with its leading space
                    // kept, and "Yes.severe" reloads as "severe".
                    editText_ccp_md1.setText(PatientDetails.get(0).complication_hypertension.replaceFirst("Yes.", ""));
                    editText_ccp_md1.setVisibility(View.VISIBLE);
                    TextView textView_ccp1 = findViewById(R.id.textView_ccp_md1);
                    textView_ccp1.setVisibility(View.VISIBLE);
                }

                if(PatientDetails.get(0).complication_GD.equals("No.")){
                    myAdap = (ArrayAdapter) spinner_ccp_gb.getAdapter();
                    spinnerPosition = myAdap.getPosition("No");
                    spinner_ccp_gb.setSelection(spinnerPosition);
                }
                else if(!PatientDetails.get(0).complication_GD.isEmpty()){
                    myAdap = (ArrayAdapter) spinner_ccp_gb.getAdapter();
                    spinnerPosition = myAdap.getPosition("Yes");
                    spinner_ccp_gb.setSelection(spinnerPosition);

                    // GD is saved with "Yes." and no space, so "Yes.pre-existing" reloads into the
                    // box as "pre-existing".
                    editText_ccp_md2.setText(PatientDetails.get(0).complication_GD.replaceFirst("Yes.", ""));
                    editText_ccp_md2.setVisibility(View.VISIBLE);
                    TextView textView_ccp2 = findViewById(R.id.textView_ccp_md2);
                    textView_ccp2.setVisibility(View.VISIBLE);
                }

                if(PatientDetails.get(0).complication_anaemia.equals("No.")){
                    myAdap = (ArrayAdapter) spinner_ccp_anaemia.getAdapter();
                    spinnerPosition = myAdap.getPosition("No");
                    spinner_ccp_anaemia.setSelection(spinnerPosition);
                }
                else if(!PatientDetails.get(0).complication_anaemia.isEmpty()){
                    myAdap = (ArrayAdapter) spinner_ccp_anaemia.getAdapter();
                    spinnerPosition = myAdap.getPosition("Yes");
                    spinner_ccp_anaemia.setSelection(spinnerPosition);

                    editText_ccp_md3.setText(PatientDetails.get(0).complication_anaemia.replaceFirst("Yes.", ""));
                    editText_ccp_md3.setVisibility(View.VISIBLE);
                    TextView textView_ccp3 = findViewById(R.id.textView_ccp_md3);
                    textView_ccp3.setVisibility(View.VISIBLE);
                }

                if(PatientDetails.get(0).complication_preeclampsia.equals("No.")){
                    myAdap = (ArrayAdapter) spinner_ccp_pe.getAdapter();
                    spinnerPosition = myAdap.getPosition("No");
                    spinner_ccp_pe.setSelection(spinnerPosition);
                }
                else if(!PatientDetails.get(0).complication_preeclampsia.isEmpty()){
                    myAdap = (ArrayAdapter) spinner_ccp_pe.getAdapter();
                    spinnerPosition = myAdap.getPosition("Yes");
                    spinner_ccp_pe.setSelection(spinnerPosition);

                    editText_ccp_md4.setText(PatientDetails.get(0).complication_preeclampsia.replaceFirst("Yes.", ""));
                    editText_ccp_md4.setVisibility(View.VISIBLE);
                    TextView textView_ccp4 = findViewById(R.id.textView_ccp_md4);
                    textView_ccp4.setVisibility(View.VISIBLE);
                }

                if(PatientDetails.get(0).complication_other.equals("No.")){
                    myAdap = (ArrayAdapter) spinner_ccp_other.getAdapter();
                    spinnerPosition = myAdap.getPosition("No");
                    spinner_ccp_other.setSelection(spinnerPosition);
                }
                else if(!PatientDetails.get(0).complication_other.isEmpty()){
                    myAdap = (ArrayAdapter) spinner_ccp_other.getAdapter();
                    spinnerPosition = myAdap.getPosition("Yes");
                    spinner_ccp_other.setSelection(spinnerPosition);

                    editText_ccp_md5.setText(PatientDetails.get(0).complication_other.replaceFirst("Yes.", ""));
                    editText_ccp_md5.setVisibility(View.VISIBLE);
                    TextView textView_ccp5 = findViewById(R.id.textView_ccp_md5);
                    textView_ccp5.setVisibility(View.VISIBLE);
                }

            // Reselecting the saved MUAC label lets onItemSelected restore the advice box and
            // muac_first as well.
            myAdap = (ArrayAdapter) spinner_muac.getAdapter();
            spinnerPosition = myAdap.getPosition(PatientDetails.get(0).muac_first);
            spinner_muac.setSelection(spinnerPosition);
            // Height is restored as the raw saved text; next() checks its range again before any
            // move forward.
            editText_height.setText(PatientDetails.get(0).height);
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (parent.getId()) {
            case R.id.spinner_bloodtype:
                editText_height.clearFocus();//remove the focus of height editextbox
                // next() never checks blood_group, so whichever item is showing is saved.
                blood_group = parent.getItemAtPosition(pos).toString();

                break;
            case R.id.spinner_gravida:
                editText_height.clearFocus();//remove the focus of height editextbox
                // Clears the error mark and red border that a failed next() may have left, because
                // a new choice has been made.
                gravida_error.setError(null);
                spinner_gravida.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                // The item text is stored as it is; next() rejects only the exact text "Please
                // Select".
                gravida = parent.getItemAtPosition(pos).toString();
                break;
            case R.id.spinner_para:
                editText_height.clearFocus();//remove the focus of height editextbox
                para_error.setError(null);
                spinner_para.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                para = parent.getItemAtPosition(pos).toString();
                break;
            case R.id.spinner_abortion:
                editText_height.clearFocus();//remove the focus of height editextbox
                abortion_error.setError(null);
                spinner_abortion.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                abortion = parent.getItemAtPosition(pos).toString();

                break;
            case R.id.spinner_ccp_hypertension:
                editText_height.clearFocus();//remove the focus of height editextbox
                // "No" is stored as "No." and empties the hidden details box. "Yes" is stored as
                // "Yes. " with a trailing space here and for anaemia and pre-eclampsia, but as
                // "Yes." for GD and other. Any other item stores "", which next() treats as
                // unanswered.
                if (parent.getItemAtPosition(pos).toString().contentEquals("No")) {
                    hyp_error.setError(null);
                    spinner_ccp_hypertension.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    editText_ccp_md1 =  findViewById(R.id.editText_ccp_md1);//find the right extbox
                    TextView textView_ccp1 = findViewById(R.id.textView_ccp_md1);
                    // Emptying the hidden box matters because saveForm appends the box text even
                    // when the box is hidden.
                    editText_ccp_md1.setVisibility(View.GONE);//hide
                    editText_ccp_md1.setText("");//a No has no details
                    textView_ccp1.setVisibility(View.GONE);
                    // "No." joined with the emptied box saves exactly "No.", the one value the
                    // reload in onCreate maps back to No.
                    PregFirstCheck_complication_hypertension = "No.";
                } else if (parent.getItemAtPosition(pos).toString().contentEquals("Yes")) {
                    hyp_error.setError(null);
                    spinner_ccp_hypertension.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    editText_ccp_md1 =  findViewById(R.id.editText_ccp_md1);//find the right extbox
                    TextView textView_ccp1 = findViewById(R.id.textView_ccp_md1);
                    editText_ccp_md1.setVisibility(View.VISIBLE);//show
                    textView_ccp1.setVisibility(View.VISIBLE);

                    // With details "mild" this saves "Yes. mild". With an empty box it saves "Yes.
                    // ", which the reload treats as Yes with the box holding " ".
                    PregFirstCheck_complication_hypertension = "Yes. ";
                } else {
                    // Covers any item other than Yes or No; "" is what next() counts as unanswered
                    // for this question.
                    PregFirstCheck_complication_hypertension ="";
                }
                break;
            case R.id.spinner_ccp_gb:
                editText_height.clearFocus();//remove the focus of height editextbox
                if (parent.getItemAtPosition(pos).toString().contentEquals("No")) {
                    gd_error.setError(null);
                    spinner_ccp_gb.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    editText_ccp_md2 =  findViewById(R.id.editText_ccp_md2);//find the right extbox
                    TextView textView_ccp2 = findViewById(R.id.textView_ccp_md2);
                    editText_ccp_md2.setVisibility(View.GONE);//hide
                    editText_ccp_md2.setText("");//a No has no details
                    textView_ccp2.setVisibility(View.GONE);
                    PregFirstCheck_complication_GD = "No.";
                } else if (parent.getItemAtPosition(pos).toString().contentEquals("Yes")) {
                    gd_error.setError(null);
                    spinner_ccp_gb.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    editText_ccp_md2 =  findViewById(R.id.editText_ccp_md2);//find the right extbox
                    TextView textView_ccp2 = findViewById(R.id.textView_ccp_md2);
                    editText_ccp_md2.setVisibility(View.VISIBLE);//show
                    textView_ccp2.setVisibility(View.VISIBLE);

                    // GD uses "Yes." with no space, so details "x" are saved as "Yes.x".
                    PregFirstCheck_complication_GD = "Yes.";
                } else {
                    PregFirstCheck_complication_GD ="";
                }

                break;
            case R.id.spinner_ccp_anaemia:
                editText_height.clearFocus();//remove the focus of height editextbox
                if (parent.getItemAtPosition(pos).toString().contentEquals("No")) {
                    anaemia_error.setError(null);
                    spinner_ccp_anaemia.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    editText_ccp_md3 =  findViewById(R.id.editText_ccp_md3);//find the right extbox
                    TextView textView_ccp3 = findViewById(R.id.textView_ccp_md3);
                    editText_ccp_md3.setVisibility(View.GONE);//hide
                    editText_ccp_md3.setText("");//a No has no details
                    textView_ccp3.setVisibility(View.GONE);

                    // Saved alone as "No.", which the reload maps back to No for anaemia.
                    PregFirstCheck_complication_anaemia = "No.";
                } else if (parent.getItemAtPosition(pos).toString().contentEquals("Yes")) {
                    anaemia_error.setError(null);
                    spinner_ccp_anaemia.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    editText_ccp_md3 =  findViewById(R.id.editText_ccp_md3);//find the right extbox
                    TextView textView_ccp3 = findViewById(R.id.textView_ccp_md3);
                    editText_ccp_md3.setVisibility(View.VISIBLE);//show
                    textView_ccp3.setVisibility(View.VISIBLE);

                    // Like hypertension, anaemia keeps the trailing space, so "low Hb" is saved as
                    // "Yes. low Hb".
                    PregFirstCheck_complication_anaemia = "Yes. ";
                } else {
                    PregFirstCheck_complication_anaemia ="";
                }
                break;
            case R.id.spinner_ccp_pe:
                editText_height.clearFocus();//remove the focus of height editextbox
                if (parent.getItemAtPosition(pos).toString().contentEquals("No")) {
                    pe_error.setError(null);
                    spinner_ccp_pe.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    editText_ccp_md4 =  findViewById(R.id.editText_ccp_md4);//find the right extbox
                    TextView textView_ccp4 = findViewById(R.id.textView_ccp_md4);
                    editText_ccp_md4.setVisibility(View.GONE);//hide
                    editText_ccp_md4.setText("");//a No has no details
                    textView_ccp4.setVisibility(View.GONE);
                    PregFirstCheck_complication_preeclampsia = "No.";
                } else if (parent.getItemAtPosition(pos).toString().contentEquals("Yes")) {
                    pe_error.setError(null);
                    spinner_ccp_pe.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    editText_ccp_md4 =  findViewById(R.id.editText_ccp_md4);//find the right extbox
                    TextView textView_ccp4 = findViewById(R.id.textView_ccp_md4);
                    editText_ccp_md4.setVisibility(View.VISIBLE);//show
                    textView_ccp4.setVisibility(View.VISIBLE);

                    // Pre-eclampsia also keeps the trailing space after "Yes.".
                    PregFirstCheck_complication_preeclampsia = "Yes. ";
                } else {
                    PregFirstCheck_complication_preeclampsia ="";
                }

                break;
            case R.id.spinner_ccp_other:
                editText_height.clearFocus();//remove the focus of height editextbox
                if (parent.getItemAtPosition(pos).toString().contentEquals("No")) {
                    anyother_error.setError(null);
                    spinner_ccp_other.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    editText_ccp_md5 =  findViewById(R.id.editText_ccp_md5);//find the right extbox
                    TextView textView_ccp5 = findViewById(R.id.textView_ccp_md5);
                    editText_ccp_md5.setVisibility(View.GONE);//hide
                    editText_ccp_md5.setText("");//a No has no details
                    textView_ccp5.setVisibility(View.GONE);
                    PregFirstCheck_complication_other = "No.";
                } else if (parent.getItemAtPosition(pos).toString().contentEquals("Yes")) {
                    anyother_error.setError(null);
                    spinner_ccp_other.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    editText_ccp_md5 =  findViewById(R.id.editText_ccp_md5);//find the right extbox
                    TextView textView_ccp5 = findViewById(R.id.textView_ccp_md5);
                    editText_ccp_md5.setVisibility(View.VISIBLE);//show
                    textView_ccp5.setVisibility(View.VISIBLE);

                    // Like GD, other uses "Yes." without a space, so details are joined straight
                    // onto the dot.
                    PregFirstCheck_complication_other = "Yes.";
                } else {
                    PregFirstCheck_complication_other ="";
                }

                break;
            case R.id.spinner_muac:
                editText_height.clearFocus();//remove the focus of height editextbox
                // Only the exact labels "MUAC > 21" and "MUAC < 21" set muac_first and show
                // advice, with text and background colour from resources. Any other item except
                // Please Select leaves muac_first as it was.
                if (parent.getItemAtPosition(pos).toString().contentEquals("MUAC > 21")) {
                    muac_error.setError(null);
                    spinner_muac.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    muac_first = parent.getItemAtPosition(pos).toString();
                    TextView advice_textview = findViewById(R.id.textView_advice);
                    advice_textview.setText(R.string.muac_normal);
                    advice_textview.setBackgroundResource(R.color.muac_normal);
                    advice_textview.setVisibility(View.VISIBLE);
                } else if (parent.getItemAtPosition(pos).toString().contentEquals("MUAC < 21")) {
                    muac_error.setError(null);
                    spinner_muac.setBackgroundResource(R.drawable.spinner_background);//reset border colour
                    muac_first = parent.getItemAtPosition(pos).toString();
                    TextView advice_textview = findViewById(R.id.textView_advice);
                    advice_textview.setText(getString(R.string.muac_abnormal));
                    advice_textview.setBackgroundResource(R.color.muac_abnormal);
                    advice_textview.setVisibility(View.VISIBLE);

                } else if (parent.getItemAtPosition(pos).toString().contentEquals("Please Select")) {
                    TextView advice_textview = findViewById(R.id.textView_advice);
                    advice_textview.setVisibility(View.INVISIBLE);
                    muac_first="";
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Opens a date picker that starts on today's date and feeds onDateSetListenerlmp.
     */
    public void displaylmpdate(View v) { //onclick for lmp date
        // Removes any error mark from a failed next() as soon as the user starts to pick a date.
        lmp_date.setError(null);
        lmp_date.setBackgroundResource(R.color.white);//reset border colour

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog d = new DatePickerDialog(ThirdActivity.this, onDateSetListenerlmp, year, month, day);
        // The maximum date is one second before now, so no future day can be picked. The EDD can
        // then be at most about 9 months and 7 days after today.
        d.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);  //only past dates for LMP
        // Gives the dialog window a solid teal background.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(102,179,174)));
        d.show();
    }

    /**
     * Each check below marks its own widget and shows a toast, so several empty fields queue
     * several toasts. The final condition then repeats all the checks to decide whether to save
     * and move on.
     */
    public void next(View v) {
        // String.matches is a full-string regular expression match, so matches("") is true only
        // for the empty string. The fields must already be set, because a null field throws here.
        if(PregFirstCheck_complication_other.matches("")){
            anyother_error.setError("Enter Information");
            spinner_ccp_other.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }
        if(PregFirstCheck_complication_preeclampsia.matches("")){
            pe_error.setError("Enter Information");
            spinner_ccp_pe.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }
        if(PregFirstCheck_complication_anaemia.matches("")){
            anaemia_error.setError("Enter Anaemia");
            spinner_ccp_anaemia.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }

        if(PregFirstCheck_complication_GD.matches("")){
            gd_error.setError("Enter Information");
            spinner_ccp_gb.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }
        if(PregFirstCheck_complication_hypertension.matches("")){
            hyp_error.setError("Enter Complication Hypertension");
            spinner_ccp_hypertension.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }
        // An empty height box gets an error and the error colour; the range check below is skipped
        // for it.
        if(editText_height.getText().toString().matches("")) {
            editText_height.setError("Please Enter height");
            editText_height.setBackgroundResource(R.color.errortexts);
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }

        // The height must parse as a number from 3 to 8 inclusive. "5.4" passes, "2.9" and "9"
        // fail, and "abc" throws NumberFormatException, which the catch handles. A failure empties
        // the box, so the final condition sees an empty height and stays on this screen, with no
        // toast.
        if(!editText_height.getText().toString().matches("")) {
            try {
                Double check = Double.parseDouble( editText_height.getText().toString());
                if ((check < 3) || (check > 8)){
                    editText_height.setError("Please enter correct height");
                    editText_height.setBackgroundResource(R.color.errortexts);
                    editText_height.setText(""); //reset height
                }
            }
            catch (Exception e) {
                editText_height.setError("Please enter correct height");
                editText_height.setBackgroundResource(R.color.errortexts);
                editText_height.setText(""); //reset height
            }
        }
        // muac_first is "" only after Please Select was chosen.
        if(muac_first.matches(""))  {
            muac_error.setError("Enter muac");
            spinner_muac.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }
        // "Please Select" has no regular expression metacharacters, so this match is an exact
        // comparison with the item text.
        if(abortion.matches("Please Select"))  {
            abortion_error.setError("Enter abortion");
            spinner_abortion.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }
        if(para.matches("Please Select")) {
            para_error.setError("Enter Para");
            spinner_para.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }
        if(gravida.matches("Please Select")) {
            gravida_error.setError("Enter Gravida");
            spinner_gravida.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }

        // The LMP counts as unset while its label still reads exactly "Select Date", since only
        // the date listener replaces that text.
        if(lmp_date.getText().toString().matches("Select Date"))  {
            lmp_date.setError("FILL THIS FIELD!");//set error message
            lmp_date.setBackgroundResource(R.color.errortexts);//change border colour
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
            Toast.makeText(ThirdActivity.this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }

        // The height is read again here, after the range check may have emptied it.
        if(!((lmp_date.getText().toString().matches("Select Date")) || (gravida.matches("Please Select")) || (para.matches("Please Select")) ||
                (abortion.matches("Please Select"))||(muac_first.matches("")) ||(PregFirstCheck_complication_hypertension.matches(""))
                ||(PregFirstCheck_complication_GD.matches("")) ||(PregFirstCheck_complication_anaemia.matches("")) ||
                (PregFirstCheck_complication_preeclampsia.matches("")) || (PregFirstCheck_complication_other.matches(""))||(editText_height.getText().toString().matches("")))) { //if all fields are filled in
            // This runs only once every field is filled. Each answer is saved with the text of its
            // matching details box appended, which a No has emptied. For example, "Yes. " plus
            // "severe" is saved as "Yes. severe". The answers themselves stay as they are, so a
            // second press does not add the details again.
            db_helper = DatabaseHelper.getInstance(ThirdActivity.this);
            // The returned database is not kept; saving goes through insert_activity3 inside
            // saveForm.
            db_helper.getWritableDatabase();
            saveForm();
            Intent intent = new Intent(ThirdActivity.this, FourthActivity.class);
            // The edit flag is passed on only when this screen was itself opened for editing.
            if (back == 1) {
                intent.putExtra("back", 1);
            }
            intent.putExtra("MR_NO", MR_NO);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //bring an existing instance to the front
            ThirdActivity.this.startActivity(intent);
        }
    }
    /**
     * This saves the current values with no validation, each answer with its details box appended
     * as next() does. It then opens SecondActivity in back mode.
     */
    public void back(View view) {
        // Runs saveForm with no checks, so unset dates are saved as the labels' current text.
        db_helper = DatabaseHelper.getInstance(ThirdActivity.this);
        db_helper.getWritableDatabase();
        saveForm();
        Intent intent = new Intent(ThirdActivity.this, SecondActivity.class);
        intent.putExtra("back", 1);
        intent.putExtra("MR_NO", MR_NO);
        ThirdActivity.this.startActivity(intent);
    }

    @Override
    public void onBackPressed() { //save entries and return to the previous form
        db_helper = DatabaseHelper.getInstance(ThirdActivity.this);
        db_helper.getWritableDatabase();
        saveForm();
        Intent intent = new Intent(ThirdActivity.this, SecondActivity.class);
        intent.putExtra("back", 1);
        intent.putExtra("MR_NO", MR_NO);
        ThirdActivity.this.startActivity(intent);
    }

    /** Saves the form as it stands, each complication answer with its details box appended. */
    private void saveForm() {
        // The arguments go in a fixed order: the MR_NO key, both date texts, gravida, para,
        // abortion, blood group, height text and MUAC, then the five complications as prefix plus
        // details. For example, hypertension "Yes. " with box "mild" is passed as "Yes. mild", and
        // "No." with its emptied box as "No.".
        db_helper.insert_activity3(MR_NO, lmp_date.getText().toString(), edd_date.getText().toString(), gravida, para, abortion, blood_group, editText_height.getText().toString(),
                muac_first, PregFirstCheck_complication_hypertension + editText_ccp_md1.getText().toString(), PregFirstCheck_complication_GD + editText_ccp_md2.getText().toString(),
                PregFirstCheck_complication_anaemia + editText_ccp_md3.getText().toString(), PregFirstCheck_complication_preeclampsia + editText_ccp_md4.getText().toString()
                , PregFirstCheck_complication_other + editText_ccp_md5.getText().toString());
    }
}
