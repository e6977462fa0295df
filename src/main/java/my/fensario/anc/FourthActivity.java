/*
 * Runs one antenatal visit form for a patient: it reads the patient number and a back flag from
 * the intent, then wires a focus listener to each typed reading and routes every spinner to
 * onItemSelected. On focus loss each reading is range-checked; bad input is cleared and marked
 * red, and an in-range reading may show a referral or advice line. Spinner choices are kept in the
 * first_*, refer and ultrasound fields, and next(), onBackPressed() and back(View) read those
 * fields together with the text boxes. next() saves only when every required field is filled, then
 * picks the next screen from the stored gravida, para and abortion values. The two back paths save
 * without checks and return to ThirdActivity with back set to 1.
 */
package my.fensario.anc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One activity serves as the listener for all ten spinners, so onItemSelected tells them apart by
 * parent.getId() rather than by the listener object.
 */
public class FourthActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Text inputs, looked up once in onCreate and read again by next(), onBackPressed() and
     * back(View) when a row is built.
     */
    private EditText editText_pulse, editText_bp_top, editText_bp_bottom, editText_temp, editText_hb, editText_ga, editText_fl, editText_bd, editText_bsr, editText_uds, editText_muac, editText_wop, editText_fh, editText_lhvcomment, editText_weight, editText_referWhere, editText_fhr;
    /**
     * Labels and advice lines. The advice_* views are found again inside each listener before use,
     * so a field here can still be null until its listener has run once.
     */
    private TextView textView_date, textView_time, textView_pof, advice_pof, textView_lof, advice_lof, textView_fh, textview_fca, advice_fca, advice_fhr, textView_placenta, textView_af, textView_referWhere;
    private TextView textView_ga, textView_fl, textView_bd, refer_error, ultra_error, advice_pulse, advice_temp, advice_wop, advice_weight, advice_bp, advice_hb;
    private Spinner spinner_pof, spinner_lof, spinner_fca, spinner_placenta, spinner_af, spinner_refer, spinner_ultra;
    /**
     * Last value from each spinner, written only by onItemSelected. next() turns null or "Please
     * Select" into "" for the first_* fields before saving; the back paths save them as they are.
     */
    private String time, date, first_top, first_af, first_lof, first_ahcv, first_fca, first_placenta, first_hbsag, refer, first_pof;
    private DatabaseHelper db_helper;
    /**
     * Read from the saved lhv user at the end of onCreate. Only insert_ANC takes them; update_ANC
     * does not.
     */
    private long emp_id, facility_code;
    /**
     * Patient number from the intent. It keys every read and write to the database here and is
     * passed on to the next screen.
     */
    private long MR_NO;
    /**
     * 1 means the screen was reopened for a visit already stored, so onCreate loads that record
     * and next() updates rather than inserts.
     */
    private int back;
    private TextView textView_fhr, textView_bsr;
    private String gravida, para, abortion;
    private static final String TAG = "Jeehan";
    /**
     * Parsed by the blood pressure focus listeners. They are set before the range check, so they
     * can hold a value that was just rejected.
     */
    private int bp_bottom, bp_top;
    /**
     * Rebuilt by bpOnScreen() each time a row is saved, as "top/bottom" or null.
     */
    private String bp;
    /**
     * Square of the patient's height in metres, used as the BMI divisor. It stays null if the
     * stored height does not parse. Example: 5 ft gives 5 * 12 * 0.025 = 1.5 m, so this holds
     * 2.25.
     */
    private Double heightforBMI;
    /**
     * Last choice on the ultrasound spinner. next() refuses to save while it is "Please Select",
     * and it also decides whether the ultrasound inputs are shown.
     */
    private String ultrasound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fourth);

        // get patient ID from intent
        Bundle bundle = getIntent().getExtras();
        // getExtras() is used with no null check, so the caller must always send MR_NO. A missing
        // "back" key reads as 0, which means a new visit.
        MR_NO = bundle.getLong("MR_NO");
        back = bundle.getInt("back");
        //show date and time
        textView_date = findViewById(R.id.textView_date);
        textView_time = findViewById(R.id.textView_time);

        textView_referWhere = findViewById(R.id.textView_referWhere);
        textView_af = findViewById(R.id.textView_af);
        textView_placenta = findViewById(R.id.textView_placenta);
        textView_ga = findViewById(R.id.textView_ga);
        textView_pof = findViewById(R.id.textView_pof);
        textView_lof = findViewById(R.id.textView_lof);
        textView_fh = findViewById(R.id.textView_fh);
        textview_fca = findViewById(R.id.textview_fca);
        textView_fl = findViewById(R.id.textView_fl);
        textView_bd = findViewById(R.id.textView_bd);
        // The fetal heart rate and BSR labels use the ids textView_hr1 and textView_BSR1, which
        // differ from their field names.
        textView_fhr = findViewById(R.id.textView_hr1);
        textView_bsr = findViewById(R.id.textView_BSR1);
        ultra_error = findViewById(R.id.textView_ultraError);
        refer_error = findViewById(R.id.textView_referError);
        // spinner_top, spinner_hbsag and spinner_anti_hcv are locals. They are used only here and
        // in the reload block below, while onItemSelected reaches them through parent.
        Spinner spinner_top = findViewById(R.id.spinner_top);
        spinner_pof = findViewById(R.id.spinner_pof);
        spinner_fca = findViewById(R.id.spinner_fca);
        spinner_placenta = findViewById(R.id.spinner_placenta);
        spinner_af = findViewById(R.id.spinner_af);
        Spinner spinner_hbsag = findViewById(R.id.spinner_hbsAg1);
        Spinner spinner_anti_hcv = findViewById(R.id.spinner_ahcv1);
        spinner_lof = findViewById(R.id.spinner_lof);
        spinner_refer = findViewById(R.id.spinner_refer);
        spinner_ultra = findViewById(R.id.spinner_ultra);

        // Each spinner must be registered before any setSelection call in the reload block, so
        // restored choices also pass through onItemSelected and land in the fields.
        spinner_ultra.setOnItemSelectedListener(this);
        spinner_refer.setOnItemSelectedListener(this);
        spinner_lof.setOnItemSelectedListener(this);
        spinner_top.setOnItemSelectedListener(this);
        spinner_pof.setOnItemSelectedListener(this);
        spinner_fca.setOnItemSelectedListener(this);
        spinner_placenta.setOnItemSelectedListener(this);
        spinner_af.setOnItemSelectedListener(this);
        spinner_hbsag.setOnItemSelectedListener(this);
        spinner_anti_hcv.setOnItemSelectedListener(this);

        // Must run after back is read and the date and time labels are found, since it reads back
        // and writes to those labels.
        displayCurrentDateTime();
        // get height
        db_helper = DatabaseHelper.getInstance(this);
        // The returned database is not kept; later calls go through db_helper's own methods.
        db_helper.getReadableDatabase();

        String height = db_helper.getHeight(MR_NO);
        try {
            // height in feet converted to metres (feet * 12 * 0.025), squared for BMI
            Double heightInFeet = Double.parseDouble(height);
            // Example: 5.5 ft gives 5.5 * 0.3 = 1.65 m, and 1.65 squared is 2.7225.
            heightforBMI = (heightInFeet * 12 * 0.025) * (heightInFeet * 12 * 0.025);

        } catch (Exception e) {

        }
        // Each reading below follows one pattern: focus gained resets the red background; focus
        // lost either clears a value outside the accepted range (with an error mark) or, inside
        // the range, may show an advice line. The advice is hidden first, so old advice never
        // lingers.
        editText_weight = findViewById(R.id.editText_weight);
        editText_weight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                advice_weight = findViewById(R.id.advice_weight1);
                advice_weight.setVisibility(View.GONE);
                if (hasFocus) {
                    editText_weight.setBackgroundResource(R.color.white);
                } else {
                    if (!editText_weight.getText().toString().matches("")) {
                        Double weightp = Double.parseDouble(editText_weight.getText().toString());

                        // Values strictly between 20 and 250 are accepted; 20 and 250 themselves
                        // are rejected.
                        if (weightp <= 20 || weightp >= 250) {
                            editText_weight.setError("Please enter correct weight");
                            editText_weight.setBackgroundResource(R.color.errortexts);
                            editText_weight.setText("");
                        } else {
                            // If heightforBMI is null, unboxing it throws, the empty catch
                            // swallows the error and no BMI advice is shown. Example: 40 kg with
                            // 2.25 gives about 17.8, below 18.5, so the underweight advice
                            // appears; 60 kg gives about 26.7 and shows nothing.
                            try {
                                //  bmi= weightinKg/ (heightinM * heightinM)
                                if ((weightp / heightforBMI) < 18.5) {
                                    advice_weight.setText("Patient is underweight! Refer patient.");
                                    advice_weight.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
        editText_wop = findViewById(R.id.editText_wop);
        editText_wop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                advice_wop = findViewById(R.id.advice_wop1);
                advice_wop.setVisibility(View.GONE);
                if (hasFocus) {
                    editText_wop.setBackgroundResource(R.color.white);
                } else {
                    if (editText_wop.getText().length() > 0) {

                        int wop = Integer.parseInt(editText_wop.getText().toString());
                        // 1 to 45 inclusive is accepted.
                        if (wop < 1 || wop > 45) {
                            editText_wop.setError("Enter correct week of pregnancy");
                            editText_wop.setBackgroundResource(R.color.errortexts);
                            Toast.makeText(FourthActivity.this, "Enter week between 1 and 40", Toast.LENGTH_SHORT).show();
                            editText_wop.setText("");
                        } else {
                            // Weeks 30 to 37 get the preterm line and 40 and above the post-term
                            // line. Weeks 1 to 29 and 38 to 39 show no advice.
                            if (wop >= 30 && wop <= 37) {
                                advice_wop.setText("If labour starts before 37 weeks, refer patient to Secondary or Tertiary care facility");
                                advice_wop.setVisibility(View.VISIBLE);

                            } else if (wop >= 40) {
                                advice_wop.setText("If labour starts after 40 weeks, refer patient to Secondary or Tertiary care facility");
                                advice_wop.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

        });
        editText_temp = findViewById(R.id.editText_temp);
        editText_temp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                advice_temp = findViewById(R.id.advice_temp1);
                advice_temp.setVisibility(View.GONE);
                if (hasFocus) {
                    editText_temp.setBackgroundResource(R.color.white);
                } else {
                    if (editText_temp.getText().length() > 0) {
                        double temp = Double.parseDouble(editText_temp.getText().toString());
                        // 93 to 106 inclusive is accepted, and 99 or more shows the fever line.
                        if (temp < 93 || temp > 106) {
                            editText_temp.setError("Enter correct temperature");
                            editText_temp.setBackgroundResource(R.color.errortexts);
                            Toast.makeText(FourthActivity.this, "Enter temperature between 96 and 105", Toast.LENGTH_SHORT).show();
                            editText_temp.setText("");
                        } else {
                            if (temp >= 99) {
                                advice_temp.setText("Fever is high. Check for any danger signs.");
                                advice_temp.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });

        editText_hb = findViewById(R.id.editText_hb);
        editText_hb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                advice_hb = findViewById(R.id.advice_hb1);
                advice_hb.setVisibility(View.GONE);
                if (hasFocus) {
                    editText_hb.setBackgroundResource(R.color.white);
                } else {
                    // Hb has no range check. Only a value that fails to parse is cleared and
                    // marked, through the catch. Any value below 8 shows the referral line.
                    try {
                        if (!editText_hb.getText().toString().matches("")) {
                            editText_hb.setBackgroundResource(R.color.white);
                            double modifiedDouble = Double.parseDouble(editText_hb.getText().toString());


                            if (modifiedDouble < 8) {
                                advice_hb.setText("Hb is low! Recommended for refer/second opinion!");
                                advice_hb.setVisibility(View.VISIBLE);
                            }

                        }
                    } catch (Exception e) {
                        editText_hb.setText("");
                        editText_hb.setError("Fill in correct reading.");
                        editText_hb.setBackgroundResource(R.color.errortexts);
                    }
                }
            }
        });


        editText_bp_top = findViewById(R.id.editText_bp_top);
        editText_bp_bottom = findViewById(R.id.editText_bp_bottom);

        // Both halves of the blood pressure share one advice line, advice_bp, so whichever half
        // loses focus last decides the message shown.
        editText_bp_top.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editText_bp_top.setBackgroundResource(R.color.white);
                } else {
                    try {
                        if (!editText_bp_top.getText().toString().equals("")) {
                            advice_bp = findViewById(R.id.advice_bp1);
                            String top = editText_bp_top.getText().toString();
                            bp_top = Integer.parseInt(top);
                            // Systolic 70 to 190 is accepted. 140 and above reads as high and 90
                            // and below as low; 91 to 139 hides the advice.
                            if (bp_top < 70 || bp_top > 190) {
                                editText_bp_top.setError("Please enter correct bp");
                                editText_bp_top.setBackgroundResource(R.color.errortexts);
                                editText_bp_top.setText("");
                            } else if (bp_top >= 140) {
                                advice_bp.setText("Blood pressure is high. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);
                            } else if (bp_top <= 90) {
                                advice_bp.setText("Blood pressure is low. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);
                            } else {
                                advice_bp.setVisibility(View.GONE);
                            }

                        }
                    } catch (Exception e) {
                        editText_bp_top.setText("");
                        editText_bp_top.setBackgroundResource(R.color.errortexts);
                        editText_bp_top.setError("Enter correct value.");
                    }
                }
            }
        });
        editText_bp_bottom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editText_bp_bottom.setBackgroundResource(R.color.white);
                } else {
                    if (!editText_bp_bottom.getText().toString().equals("")) {
                        String bottom = editText_bp_bottom.getText().toString();
                        bp_bottom = Integer.parseInt(bottom);
                        // Diastolic 40 to 100 is accepted. The checks go in order: 90 and above is
                        // high, 60 and below is low, and 80 to 89 is slightly high, because 90 was
                        // already taken by the first branch. Example: 85 shows "slightly high",
                        // while 70 hides the advice.
                        if (bp_bottom < 40 || bp_bottom > 100) {
                            editText_bp_bottom.setError("Please enter correct bp");
                            editText_bp_bottom.setBackgroundResource(R.color.errortexts);
                            editText_bp_bottom.setText("");
                        } else {
                            if (bp_bottom >= 90) {
                                advice_bp = findViewById(R.id.advice_bp1);
                                advice_bp.setText("Blood pressure is high. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);
                            } else if (bp_bottom <= 60) {
                                advice_bp = findViewById(R.id.advice_bp1);
                                advice_bp.setText("Blood pressure is low. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);
                            } else if (bp_bottom <= 90 && bp_bottom >= 80) {
                                advice_bp = findViewById(R.id.advice_bp1);
                                advice_bp.setText("Blood pressure is slightly high. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);
                            } else {
                                advice_bp = findViewById(R.id.advice_bp1);
                                advice_bp.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
        editText_pulse = findViewById(R.id.editText_pulse);
        editText_pulse.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                advice_pulse = findViewById(R.id.advice_pulse1);
                advice_pulse.setVisibility(View.GONE);
                if (hasFocus) {
                    editText_pulse.setBackgroundResource(R.color.white);
                } else {
                    if (editText_pulse.getText().length() > 0) {

                        Double pulse = Double.parseDouble(editText_pulse.getText().toString());
                        // 40 to 200 is accepted. 100 and above is high, below 60 is low, and 60 to
                        // 99 hides the advice.
                        if (pulse < 40 || pulse > 200) {
                            editText_pulse.setError("Enter correct Pulse");
                            editText_pulse.setBackgroundResource(R.color.errortexts);

                            Toast.makeText(FourthActivity.this, "Enter pulse between 40 and 200", Toast.LENGTH_SHORT).show();
                            editText_pulse.setText("");
                        } else {
                            if (pulse >= 100) {
                                advice_pulse.setText("Pulse is too high. Advise patient check-up.");
                                advice_pulse.setVisibility(View.VISIBLE);
                            } else if (pulse < 60) {
                                advice_pulse.setText("Pulse is too low. Advise patient check-up.");
                                advice_pulse.setVisibility(View.VISIBLE);
                            } else {
                                advice_pulse.setVisibility(View.GONE);
                            }

                        }

                    }
                }
            }
        });

        editText_ga = findViewById(R.id.editText_ga);
        editText_fl = findViewById(R.id.editText_fl);
        editText_bd = findViewById(R.id.editText_bd);
        editText_bsr = findViewById(R.id.editText_BSR1);
        editText_uds = findViewById(R.id.editText_uds1);
        editText_fhr = findViewById(R.id.editText_hr1);
        // No value is rejected here and the background is not reset. Any reading below 100 or
        // above 160 shows the referral line, so 100 and 160 themselves show nothing.
        editText_fhr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    advice_fhr = findViewById(R.id.advice_fhr);
                    advice_fhr.setVisibility(View.GONE);
                    if (editText_fhr.getText().length() > 0) {
                        double fhr = Double.parseDouble(editText_fhr.getText().toString());
                        // Example: 170 parses, fails the upper bound and shows the referral line.
                        if (fhr < 100 || fhr > 160) {
                            advice_fhr.setText("Refer the patient to secondary or tertiary care health facility");
                            advice_fhr.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });


        editText_fh = findViewById(R.id.editText_fh);
        editText_muac = findViewById(R.id.editText_muac);
        // MUAC 5 to 40 inclusive is accepted. It has no advice line, only the range check.
        editText_muac.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editText_muac.setBackgroundResource(R.color.white);
                } else {
                    if (editText_muac.getText().length() > 0) {

                        double muac = Double.parseDouble(editText_muac.getText().toString());
                        if (muac < 5 || muac > 40) {
                            editText_muac.setError("Enter correct MUAC");
                            editText_muac.setBackgroundResource(R.color.errortexts);
                            Toast.makeText(FourthActivity.this, "Enter MUAC between 5 and 40", Toast.LENGTH_SHORT).show();
                            editText_muac.setText("");
                        }

                    }
                }
            }
        });
        editText_lhvcomment = findViewById(R.id.editText_lhvcomment);
        // The LHV comment has no value check here; next() only requires it to be non-empty.
        editText_lhvcomment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editText_lhvcomment.setBackgroundResource(R.color.white);
                }
            }
        });
        editText_referWhere = findViewById(R.id.editText_referWhere);

        // get patient data and display it if Back
        if (back == 1) {

            // Reload path. It assumes getOneAntenatalRecord returns at least one row for MR_NO and
            // reads only the first.
            db_helper = DatabaseHelper.getInstance(this);
            db_helper.getReadableDatabase();
            List<AntenatalVisitRecordData> ancList = db_helper.getOneAntenatalRecord(MR_NO);
            String mRefer = ancList.get(0).refer;
            // refer is stored as "<answer>.<where>"
            String post = mRefer.substring(0, mRefer.indexOf('.'));


            // These labels show the stored date and time, but the date and time fields still hold
            // the current moment from displayCurrentDateTime(), and those fields are what gets
            // saved.
            textView_date.setText(ancList.get(0).date);
            textView_time.setText(ancList.get(0).time);
            editText_wop.setText(ancList.get(0).wop);
            // A spinner is restored by finding the stored text in its adapter. This assumes each
            // adapter is an ArrayAdapter<String> holding that exact text.
            spinner_top.setSelection(((ArrayAdapter<String>) spinner_top.getAdapter()).getPosition(ancList.get(0).top));
            editText_weight.setText(ancList.get(0).wt);
            editText_temp.setText(ancList.get(0).temp);
            editText_pulse.setText(ancList.get(0).pulse);
            String[] bpString;
            String delimiter = "/";
            // Reverses the "top/bottom" form from bpOnScreen(). Example: "120/80" fills the two
            // boxes with 120 and 80.
            bpString = ancList.get(0).bp.split(delimiter);
            // setText here does not trigger the focus listeners, so restored readings are not
            // re-checked and no advice appears until a box gains and loses focus.
            editText_bp_top.setText(bpString[0]);
            editText_bp_bottom.setText(bpString[1]);
            editText_hb.setText(ancList.get(0).hb);
            editText_ga.setText(ancList.get(0).g_age);
            spinner_pof.setSelection(((ArrayAdapter<String>) spinner_pof.getAdapter()).getPosition(ancList.get(0).pof));
            spinner_lof.setSelection(((ArrayAdapter<String>) spinner_lof.getAdapter()).getPosition(ancList.get(0).lof));
            spinner_refer.setSelection(((ArrayAdapter<String>) spinner_refer.getAdapter()).getPosition(post));
            editText_referWhere.setText(mRefer.substring(mRefer.indexOf('.') + 1));
            editText_fh.setText(ancList.get(0).fh);
            spinner_fca.setSelection(((ArrayAdapter<String>) spinner_fca.getAdapter()).getPosition(ancList.get(0).fca));
            spinner_placenta.setSelection(((ArrayAdapter<String>) spinner_placenta.getAdapter()).getPosition(ancList.get(0).placenta));
            spinner_af.setSelection(((ArrayAdapter<String>) spinner_af.getAdapter()).getPosition(ancList.get(0).af));
            editText_fl.setText(ancList.get(0).fl);
            editText_bd.setText(ancList.get(0).bd);
            editText_fhr.setText(ancList.get(0).fhr);
            editText_bsr.setText(ancList.get(0).bsr);
            editText_uds.setText(ancList.get(0).uds);
            editText_muac.setText(ancList.get(0).muac);
            spinner_hbsag.setSelection(((ArrayAdapter<String>) spinner_hbsag.getAdapter()).getPosition(ancList.get(0).HBSAg));
            spinner_anti_hcv.setSelection(((ArrayAdapter<String>) spinner_anti_hcv.getAdapter()).getPosition(ancList.get(0).anti_hcv));

            editText_lhvcomment.setText(ancList.get(0).lhvcomments);

        }

        //get lhv data
        SharedPrefManager lhvmanager = SharedPrefManager.getInstance(getApplicationContext());
        // The saved lhv user supplies the staff and facility ids that an insert needs.
        lhv lhvuser = lhvmanager.getlhv();
        emp_id = lhvuser.getLhv_id();
        facility_code = lhvuser.getFacility_code();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //on spinner selection
        switch (parent.getId()) {

            // The four advice cases (fca "Absent", lof "Traverse", pof "Breech", top "Multiple")
            // each hide their line first and show the referral text only for that one choice.
            // Picking any other value clears the advice.
            case R.id.spinner_fca:
                //advice
                advice_fca = findViewById(R.id.advice_fca);
                advice_fca.setVisibility(View.GONE);
                if (parent.getItemAtPosition(position).toString().contentEquals("Absent")) {
                    advice_fca.setText("Refer the patient to secondary or tertiary care health facility");
                    advice_fca.setVisibility(View.VISIBLE);
                }
                //get Spinner data and display its data to variable int order to store in database later
                first_fca = parent.getItemAtPosition(position).toString();
                break;
            // Amniotic fluid, placenta and the two blood tests only record the choice, with no
            // advice.
            case R.id.spinner_af:
                first_af = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_ahcv1:
                first_ahcv = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_hbsAg1:
                first_hbsag = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_lof:
                //advice
                advice_lof = findViewById(R.id.advice_lof);
                advice_lof.setVisibility(View.GONE);
                if (parent.getItemAtPosition(position).toString().contentEquals("Traverse")) {
                    advice_lof.setText("Refer the patient to secondary or tertiary care health facility");
                    advice_lof.setVisibility(View.VISIBLE);
                }
                //get Spinner data and display its data to variable int order to store in database later
                first_lof = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_placenta:
                //get Spinner data and display its data to variable int order to store in database later
                first_placenta = parent.getItemAtPosition(position).toString();

                break;
            case R.id.spinner_pof:
                //advice
                advice_pof = findViewById(R.id.advice_pof);
                advice_pof.setVisibility(View.GONE);
                if (parent.getItemAtPosition(position).toString().contentEquals("Breech")) {
                    advice_pof.setText("Refer the patient to secondary or tertiary care health facility");
                    advice_pof.setVisibility(View.VISIBLE);
                }
                //get Spinner data and display its data to variable int order to store in database later
                first_pof = parent.getItemAtPosition(position).toString();

                break;
            // Both answers clear the error mark left by next(). Only "Yes" shows the where box,
            // and a hidden box keeps its text, which is still saved after the '.'.
            case R.id.spinner_refer:
                if (parent.getItemAtPosition(position).toString().contentEquals("Yes")) {

                    refer_error.setError(null);
                    spinner_refer.setBackgroundResource(R.drawable.spinner_background);
                    editText_referWhere.setVisibility(View.VISIBLE);
                    textView_referWhere.setVisibility(View.VISIBLE);
                } else {
                    refer_error.setError(null);
                    spinner_refer.setBackgroundResource(R.drawable.spinner_background);
                    editText_referWhere.setVisibility(View.GONE);
                    textView_referWhere.setVisibility(View.GONE);
                }
                //get Spinner data and display its data to variable int order to store in database later
                refer = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_top:
                TextView advice_top = findViewById(R.id.advice_top);
                advice_top.setVisibility(View.GONE);
                // The match is on the exact text "Multiple", case and spaces included.
                if (parent.getItemAtPosition(position).toString().contentEquals("Multiple")) {
                    advice_top.setText("Refer Patient client to secondary or tertiary care health facility");
                    advice_top.setVisibility(View.VISIBLE);
                }
                first_top = parent.getItemAtPosition(position).toString();

                break;
            case R.id.spinner_ultra:
                ultrasound = "Please Select";
                // Only "Yes" shows the ultrasound inputs. Any other value, including "Please
                // Select", hides them along with their four advice lines. Hidden inputs keep their
                // contents, so next() still saves them.
                if (parent.getItemAtPosition(position).toString().contentEquals("Yes")) {
                    ultra_error.setError(null);
                    spinner_ultra.setBackgroundResource(R.drawable.spinner_background);
                    editText_ga.setVisibility(View.VISIBLE);
                    editText_fl.setVisibility(View.VISIBLE);
                    editText_bd.setVisibility(View.VISIBLE);
                    editText_fh.setVisibility(View.VISIBLE);
                    editText_fhr.setVisibility(View.VISIBLE);
                    spinner_pof.setVisibility(View.VISIBLE);
                    spinner_lof.setVisibility(View.VISIBLE);
                    spinner_fca.setVisibility(View.VISIBLE);
                    spinner_placenta.setVisibility(View.VISIBLE);
                    spinner_af.setVisibility(View.VISIBLE);


                    textView_ga.setVisibility(View.VISIBLE);
                    textView_pof.setVisibility(View.VISIBLE);
                    textView_lof.setVisibility(View.VISIBLE);
                    textView_fh.setVisibility(View.VISIBLE);
                    textview_fca.setVisibility(View.VISIBLE);
                    textView_placenta.setVisibility(View.VISIBLE);
                    textView_af.setVisibility(View.VISIBLE);

                    textView_fl.setVisibility(View.VISIBLE);
                    textView_bd.setVisibility(View.VISIBLE);
                    textView_fhr.setVisibility(View.VISIBLE);

                } else {

                    advice_pof = findViewById(R.id.advice_pof);
                    advice_lof = findViewById(R.id.advice_lof);
                    advice_fca = findViewById(R.id.advice_fca);
                    advice_fhr = findViewById(R.id.advice_fhr);
                    advice_fhr.setVisibility(View.GONE);
                    advice_fca.setVisibility(View.GONE);
                    advice_lof.setVisibility(View.GONE);
                    advice_pof.setVisibility(View.GONE);

                    ultra_error.setError(null);
                    spinner_ultra.setBackgroundResource(R.drawable.spinner_background);
                    editText_ga.setVisibility(View.GONE);
                    editText_fl.setVisibility(View.GONE);
                    editText_bd.setVisibility(View.GONE);
                    editText_fh.setVisibility(View.GONE);
                    editText_fhr.setVisibility(View.GONE);
                    spinner_pof.setVisibility(View.GONE);
                    spinner_lof.setVisibility(View.GONE);
                    spinner_fca.setVisibility(View.GONE);
                    spinner_placenta.setVisibility(View.GONE);
                    spinner_af.setVisibility(View.GONE);


                    textView_ga.setVisibility(View.GONE);
                    textView_pof.setVisibility(View.GONE);
                    textView_lof.setVisibility(View.GONE);
                    textView_fh.setVisibility(View.GONE);
                    textview_fca.setVisibility(View.GONE);
                    textView_placenta.setVisibility(View.GONE);
                    textView_af.setVisibility(View.GONE);

                    textView_fl.setVisibility(View.GONE);
                    textView_bd.setVisibility(View.GONE);
                    textView_fhr.setVisibility(View.GONE);

                }

                //get Spinner data and display its data to variable int order to store in database later
                ultrasound = parent.getItemAtPosition(position).toString();

                break;


        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Click handler for moving on. Validation first marks every empty required field with an error
     * and red background, so all gaps show in one pass. matches("") is true only for empty text,
     * because the whole input must match the empty pattern.
     */
    public void next(View view) {

        //Validation
        if (editText_wop.getText().toString().matches("")) {
            editText_wop.setError("Please fill in this field.");
            editText_wop.setBackgroundResource(R.color.errortexts);
            // Only the weeks box drops focus here, which stops its focus listener from running
            // again while the error is shown.
            editText_wop.clearFocus();
        }

        if (editText_weight.getText().toString().matches("")) {
            editText_weight.setError("Please fill in this field.");
            editText_weight.setBackgroundResource(R.color.errortexts);
        }
        if (editText_temp.getText().toString().matches("")) {
            editText_temp.setError("Please fill in this field.");
            editText_temp.setBackgroundResource(R.color.errortexts);
        }
        if (editText_pulse.getText().toString().matches("")) {
            editText_pulse.setError("Please fill in this field.");
            editText_pulse.setBackgroundResource(R.color.errortexts);
            Toast.makeText(FourthActivity.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
        }
        if (editText_bp_top.getText().toString().matches("")) {
            editText_bp_top.setError("Please fill in this field.");
            editText_bp_top.setBackgroundResource(R.color.errortexts);
            Toast.makeText(FourthActivity.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
        }
        if (editText_bp_bottom.getText().toString().matches("")) {
            editText_bp_bottom.setError("Please fill in this field.");
            editText_bp_bottom.setBackgroundResource(R.color.errortexts);
            Toast.makeText(FourthActivity.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
        }
        // Computed before the save gate, which needs bp to be non-null, meaning both halves are
        // filled.
        bp = bpOnScreen();
        if (editText_muac.getText().toString().matches("")) {
            editText_muac.setError("Please fill in this field.");
            editText_muac.setBackgroundResource(R.color.errortexts);
            Toast.makeText(FourthActivity.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
        }


        // refer and ultrasound are assigned only in onItemSelected, so this assumes the spinners
        // have reported a selection before the button is pressed.
        if (refer.matches("Please Select")) {
            refer_error.setError("Fill this field");
            spinner_refer.setBackgroundResource(R.color.errortexts);
            Toast.makeText(FourthActivity.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
        }
        if (ultrasound.matches("Please Select")) {
            ultra_error.setError("Fill this field");
            spinner_ultra.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(FourthActivity.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
        }
        if (editText_lhvcomment.getText().toString().matches("")) {
            editText_lhvcomment.setError("Please fill in this field.");
            editText_lhvcomment.setBackgroundResource(R.color.errortexts);
            Toast.makeText(FourthActivity.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
        }

        // Every empty required field above is marked before this check, so the user sees all
        // missing fields at once. Nothing is saved unless all of them pass. bp is only non-null
        // while both halves are entered.
        if (!editText_wop.getText().toString().matches("") && !editText_weight.getText().toString().matches("") && !editText_temp.getText().toString().matches("") && !editText_pulse.getText().toString().matches("") && bp != null && !bp.matches("") && !editText_muac.getText().toString().matches("") && !editText_lhvcomment.getText().toString().matches("") && !refer.matches("Please Select") && !ultrasound.matches("Please Select")) {

        //data entry
        if ((first_pof == null) || first_pof.matches("Please Select")) {
            // Optional spinners that still show "Please Select", or that never reported a choice,
            // are saved as "". Example: a first_pof of "Please Select" becomes "". first_hbsag and
            // first_ahcv are not cleared here and are saved as selected.
            first_pof = "";
        }
        if ((first_fca == null) || first_fca.matches("Please Select")) {
            first_fca = "";
        }
        if ((first_placenta == null) || first_placenta.matches("Please Select")) {
            first_placenta = "";
        }
        if ((first_af == null) || first_af.matches("Please Select")) {
            first_af = "";
        }
        if ((first_lof == null) || first_lof.matches("Please Select")) {
            first_lof = "";
        }
        if ((first_top == null) || first_top.matches("Please Select")) {
            first_top = "";
        }
        // This builds the "<answer>.<where>" form that onCreate splits on the first '.' when the
        // screen is reopened with back == 1. For example, "Yes" plus "District hospital" is stored
        // as "Yes.District hospital". A "No" answer still gets the dot, as "No.". refer itself
        // keeps the answer, so a second press does not add the place again.
        String refer_where = refer + "." + editText_referWhere.getText().toString();
        // Insert into DB
        DatabaseHelper helper = DatabaseHelper.getInstance(FourthActivity.this);
        helper.getWritableDatabase();

        // On the reload path the stored row is updated, keeping its original staff and facility
        // ids. Otherwise a new row is inserted with the ids read in onCreate.
        if (back == 1) {
            //if Back
            helper.update_ANC(MR_NO, date, time, editText_wop.getText().toString(), first_top, editText_weight.getText().toString(), editText_temp.getText().toString(), editText_pulse.getText().toString(), bp, editText_hb.getText().toString(), editText_ga.getText().toString(), first_pof, first_lof, editText_fh.getText().toString(), first_fca, first_placenta, first_af, editText_fl.getText().toString(), editText_bd.getText().toString(), editText_fhr.getText().toString(), editText_bsr.getText().toString(), editText_uds.getText().toString(), editText_muac.getText().toString(), first_hbsag, first_ahcv, refer_where, editText_lhvcomment.getText().toString());
        } else {
            helper.insert_ANC(MR_NO, 0, emp_id, facility_code, date, time, editText_wop.getText().toString(), first_top, editText_weight.getText().toString(), editText_temp.getText().toString(), editText_pulse.getText().toString(), bp, editText_hb.getText().toString(), editText_ga.getText().toString(), first_pof, first_lof, editText_fh.getText().toString(), first_fca, first_placenta, first_af, editText_fl.getText().toString(), editText_bd.getText().toString(), editText_fhr.getText().toString(), editText_bsr.getText().toString(), editText_uds.getText().toString(), editText_muac.getText().toString(), first_hbsag, first_ahcv, refer_where, editText_lhvcomment.getText().toString(), 3);
        }
        // Patient details are read after the save. They are used only to choose the next screen.
        List<PatientDetailData> Patientlist = helper.getOnePatientDetails(MR_NO);
        gravida = Patientlist.get(0).gravida;
        para = Patientlist.get(0).para;
        abortion = Patientlist.get(0).abortion;

        // The values are compared as strings. Only the exact combination "1", "0", "0" goes to
        // SixthActivity, with "Activity" set to 4 so that screen can tell who called it.
        if (gravida.equals("1") && para.equals("0") && abortion.equals("0")) {
            Intent sixthInt = new Intent(FourthActivity.this, SixthActivity.class);
            sixthInt.putExtra("Activity", 4);
            sixthInt.putExtra("MR_NO", MR_NO);
            startActivity(sixthInt);
        } else {
            Intent nextIntent = new Intent(FourthActivity.this, FifthActivity.class);
            nextIntent.putExtra("MR_NO", MR_NO);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing FifthActivity in this task to the
            // front instead of stacking a new one.
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(nextIntent);
        }
    }
    }

    /** The blood pressure on screen as "top/bottom", or null while either half is empty. */
    private String bpOnScreen() {
        // Both halves must be non-empty; the text itself is not checked again. Example: "130" and
        // "85" give "130/85", while "130" with an empty bottom gives null.
        if (!editText_bp_top.getText().toString().matches("") && !editText_bp_bottom.getText().toString().matches("")) {
            return editText_bp_top.getText().toString() + "/" + editText_bp_bottom.getText().toString();
        }
        return null;
    }

    /**
     * Stores the current date and time as strings in the date and time fields for the next save,
     * and shows them only on a fresh visit.
     */
    public void displayCurrentDateTime() {
        //Date and Time conversion
        Calendar calendar = Calendar.getInstance();

        // The patterns are dd/MM/yyyy and 24-hour HH:mm:ss, so a time reads like 14:05:09.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        date = dateFormat.format(calendar.getTime());
        time = timeFormat.format(calendar.getTime());


        // On the reload path the labels keep the stored values set later in onCreate.
        if (back != 1) {
            textView_date.setText(date);
            textView_time.setText(time);
        }
    }

    /**
     * Saves whatever is on screen without validation, so partial data is kept, with bp and refer
     * built as next() builds them. update_ANC is tried first, and a return of 0 falls through to
     * an insert.
     */
    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so this activity is not finished here; the system
        // back key only saves and starts ThirdActivity.
        db_helper = DatabaseHelper.getInstance(this);
        db_helper.getWritableDatabase();
        long rows_updated;
        bp = bpOnScreen();
        // With no where text this still produces "<answer>.", the same as next(). If refer was
        // never set, the string becomes "null.".
        String refer_where = refer + "." + editText_referWhere.getText().toString();

        rows_updated = db_helper.update_ANC(MR_NO, date, time, editText_wop.getText().toString(), first_top, editText_weight.getText().toString(), editText_temp.getText().toString(), editText_pulse.getText().toString(), bp, editText_hb.getText().toString(), editText_ga.getText().toString(), first_pof, first_lof, editText_fh.getText().toString(), first_fca, first_placenta, first_af, editText_fl.getText().toString(), editText_bd.getText().toString(), editText_fhr.getText().toString(), editText_bsr.getText().toString(), editText_uds.getText().toString(), editText_muac.getText().toString(), first_hbsag, first_ahcv, refer_where, editText_lhvcomment.getText().toString());

        if (rows_updated == 0) {
            // The insert uses the same arguments as in next(), so a row written here can later be
            // found by update_ANC when the screen is reopened.
            db_helper.insert_ANC(MR_NO, 0, emp_id, facility_code, date, time, editText_wop.getText().toString(), first_top, editText_weight.getText().toString(), editText_temp.getText().toString(), editText_pulse.getText().toString(), bp, editText_hb.getText().toString(), editText_ga.getText().toString(), first_pof, first_lof, editText_fh.getText().toString(), first_fca, first_placenta, first_af, editText_fl.getText().toString(), editText_bd.getText().toString(), editText_fhr.getText().toString(), editText_bsr.getText().toString(), editText_uds.getText().toString(), editText_muac.getText().toString(), first_hbsag, first_ahcv, refer_where, editText_lhvcomment.getText().toString(), 3);
        }

        Intent backIntent = new Intent(FourthActivity.this, ThirdActivity.class);
        backIntent.putExtra("MR_NO", MR_NO);
        // back = 1 is the same flag this screen reads in onCreate to load a stored record;
        // ThirdActivity receives it along with MR_NO.
        backIntent.putExtra("back", 1);
        startActivity(backIntent);
    }

        /**
         * Runs the same save-then-return steps as onBackPressed(). It is public and takes a View,
         * the form of a layout click handler.
         */
        public void back (View view){
            db_helper = DatabaseHelper.getInstance(this);
            db_helper.getWritableDatabase();
            long rows_updated;
            bp = bpOnScreen();
            String refer_where = refer + "." + editText_referWhere.getText().toString();

            // The update is tried first; a result of 0 means no stored row was changed, and the
            // code then inserts one.
            rows_updated = db_helper.update_ANC(MR_NO, date, time, editText_wop.getText().toString(), first_top, editText_weight.getText().toString(), editText_temp.getText().toString(), editText_pulse.getText().toString(), bp, editText_hb.getText().toString(), editText_ga.getText().toString(), first_pof, first_lof, editText_fh.getText().toString(), first_fca, first_placenta, first_af, editText_fl.getText().toString(), editText_bd.getText().toString(), editText_fhr.getText().toString(), editText_bsr.getText().toString(), editText_uds.getText().toString(), editText_muac.getText().toString(), first_hbsag, first_ahcv, refer_where, editText_lhvcomment.getText().toString());
            if (rows_updated == 0) {
                db_helper.insert_ANC(MR_NO, 0, emp_id, facility_code, date, time, editText_wop.getText().toString(), first_top, editText_weight.getText().toString(), editText_temp.getText().toString(), editText_pulse.getText().toString(), bp, editText_hb.getText().toString(), editText_ga.getText().toString(), first_pof, first_lof, editText_fh.getText().toString(), first_fca, first_placenta, first_af, editText_fl.getText().toString(), editText_bd.getText().toString(), editText_fhr.getText().toString(), editText_bsr.getText().toString(), editText_uds.getText().toString(), editText_muac.getText().toString(), first_hbsag, first_ahcv, refer_where, editText_lhvcomment.getText().toString(), 3);

            }
            // Leaves for ThirdActivity without finishing this screen, passing back = 1 and the
            // patient number.
            Intent backIntent = new Intent(FourthActivity.this, ThirdActivity.class);
            backIntent.putExtra("MR_NO", MR_NO);
            backIntent.putExtra("back", 1);
            startActivity(backIntent);
        }
}
