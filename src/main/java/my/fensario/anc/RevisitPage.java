/*
 * Records one follow-up antenatal visit for the patient whose MR_NO arrives in the launching
 * intent's extras. onCreate stamps the current date and time. It loads the patient's last visit
 * record to get the earlier weight, Hb and blood pressure. It then attaches focus listeners that
 * check each vital when its field loses focus and show advice by comparing the value with fixed
 * limits or the earlier values. Spinner choices pass through onItemSelected, which stores each one
 * in a field and shows or hides the referral and ultrasound sections. saveAndExit marks every
 * empty required input and, once all are filled, writes one visit row and opens the main menu as a
 * fresh task.
 */
package my.fensario.anc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnItemSelectedListener so that one callback, onItemSelected, serves all ten spinners
 * and tells them apart by the parent view's id.
 */
public class RevisitPage extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private EditText editText_wop,editText_weight,editText_temp,editText_hb,editText_bp_top,editText_bp_bottom;
    private EditText editText_ga,editText_fh,editText_fl,editText_bd,editText_fhr,editText_bsr;
    private EditText editText_pulse,editText_muac,editText_lhvcomment,editText_uds,editText_referWhere;
    private TextView textView_af,textView_ga,textView_pof,textView_lof,textView_fh,textview_fca,textView_referWhere;
    private TextView textView_placenta,textView_fl,textView_bd,textView_fhr,textView_bsr,ultra_error,refer_error;

    private Spinner spinner_af,spinner_fca,spinner_lof,spinner_pof,spinner_placenta,spinner_refer,spinner_ultra;
    /**
     * MR_NO comes from the intent. lhv_id and facility_code are read from SharedPrefManager at the
     * end of onCreate. All three are passed with the saved record.
     */
    private long MR_NO,lhv_id,facility_code;
    /**
     * The first_* strings hold the text of the latest spinner selection. They stay null until
     * onItemSelected runs for that spinner. date and time are set once, by displayCurrentDateTime
     * in onCreate, and reused at save, so the stored time is when the page opened.
     */
    private String first_top,first_af,first_lof,first_fca,first_pof,date, time;
    /**
     * prev_wt, prev_hb and prev_bp come from the last visit record, or are "0" when there is none.
     * bp is rebuilt on each saveAndExit call from the two blood pressure fields.
     */
    private String first_placenta,prev_bp,prev_wt,prev_hb,first_hbsag,first_ahcv,bp;
    private TextView advice_pof,advice_hb,advice_lof,advice_weight;
    private TextView advice_fca,advice_temp,advice_pulse,advice_bp,advice_fhr;
    /**
     * upper_before and lower_before are the two halves of prev_bp, used by the blood pressure
     * listeners. bp_top and bp_bottom keep the latest value parsed from each field.
     */
    private int upper_before,lower_before,bp_top,bp_bottom;
    /**
     * saveAndExit calls matches on both strings, so it relies on onItemSelected having stored a
     * selection for the ultrasound and refer spinners first.
     */
    private String ultrasound,refer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisit_page);
        Bundle extras = getIntent().getExtras();
        // getExtras is dereferenced directly, so the starting intent must carry extras. getLong
        // gives 0 when the MR_NO key is absent.
        MR_NO = extras.getLong("MR_NO");
        // Runs after setContentView because it looks up the date and time views in this layout.
        displayCurrentDateTime();

        //Spinners
        Spinner spinner_top = findViewById(R.id.spinner_top2);
        spinner_pof = findViewById(R.id.spinner_pof2);
        spinner_fca = findViewById(R.id.spinner_fca2);
        spinner_placenta = findViewById(R.id.spinner_placenta2);
        spinner_af = findViewById(R.id.spinner_af2);
        Spinner spinner_hbsAg = findViewById(R.id.spinner_hbsAg2);
        Spinner spinner_ahcv = findViewById(R.id.spinner_ahcv2);
        spinner_lof = findViewById(R.id.spinner_lof2);
        spinner_refer = findViewById(R.id.spinner_refer2);
        spinner_ultra = findViewById(R.id.spinner_ultra2);

        //Spinner item listeners
        spinner_ultra.setOnItemSelectedListener(this);
        spinner_refer.setOnItemSelectedListener(this);
        spinner_lof.setOnItemSelectedListener(this);
        spinner_top.setOnItemSelectedListener(this);
        spinner_pof.setOnItemSelectedListener(this);
        spinner_fca.setOnItemSelectedListener(this);
        spinner_placenta.setOnItemSelectedListener(this);
        spinner_af.setOnItemSelectedListener(this);
        spinner_hbsAg.setOnItemSelectedListener(this);
        spinner_ahcv.setOnItemSelectedListener(this);


        //Textviews
        textView_af = (TextView) findViewById(R.id.textView_af2);
        textView_ga = (TextView) findViewById(R.id.textView_ga2);
        textView_pof = (TextView) findViewById(R.id.textView_pof2);
        textView_lof = (TextView) findViewById(R.id.textView_lof2);
        textView_fh = (TextView) findViewById(R.id.textView_fh2);
        textview_fca = (TextView) findViewById(R.id.textview_fca2);
        textView_placenta = (TextView) findViewById(R.id.textView_placenta2);
        textView_fl = (TextView) findViewById(R.id.textView_fl2);
        textView_bd = (TextView) findViewById(R.id.textView_bd2);
        textView_fhr = (TextView) findViewById(R.id.textView_hr2);
        textView_bsr = (TextView) findViewById(R.id.textView_BSR2);
        ultra_error = (TextView)findViewById(R.id.textView_ultraError2);
        refer_error = (TextView)findViewById(R.id.textView_referError2);
        textView_referWhere = (TextView)findViewById(R.id.textView_referWhere2);


        //Get Previous values
        DatabaseHelper db_helper= DatabaseHelper.getInstance(RevisitPage.this);
        // The returned database is not kept. The query goes through the helper's
        // getLastVisitRecord.
        db_helper.getReadableDatabase();
        List<AntenatalVisitRecordData> antenatalVisitRecordDatas = db_helper.getLastVisitRecord(MR_NO);

        // Only element 0 of the list is read. With no earlier visit, all three previous values
        // become "0". A weight must exceed 20 to pass its range check, so it can never be below
        // that "0" and the weight-loss advice stays hidden.
        if(antenatalVisitRecordDatas.size() != 0 ) {
            prev_wt = antenatalVisitRecordDatas.get(0).wt;
            prev_hb = antenatalVisitRecordDatas.get(0).hb;
            prev_bp = antenatalVisitRecordDatas.get(0).bp;
        }
        else
        {
            prev_wt = "0";
            prev_hb = "0";
            prev_bp = "0";
        }
        // Example: "120/80" gives upper_before 120 and lower_before 80. "/80" has an empty first
        // part, so both become -1. The default "0" has no slash, so this block is skipped and both
        // keep their int default of 0.
        if(prev_bp.contains("/"))
        {
            String[] prev_bp_parts = prev_bp.split("/");
            if(prev_bp_parts.length>1 && !(prev_bp_parts[0].matches(""))) {
                upper_before = Integer.parseInt(prev_bp_parts[0]);
                lower_before = Integer.parseInt(prev_bp_parts[1]);
            }
            else
            {
                upper_before = -1;
                lower_before = -1;
            }
        }

        //Enter Current Values

        editText_wop = (EditText) findViewById(R.id.editText_wop2);
        // Validation happens when the field loses focus. Regaining focus only resets the
        // background that an error turned red.
        editText_wop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The advice is hidden at every focus change, so after a change only the latest
                // accepted value can show it.
                TextView advice_w = (TextView)findViewById(R.id.advice_wop);
                advice_w.setVisibility(View.GONE);
                if (!hasFocus) {
                    if (editText_wop.getText().length() > 0) {
                        int get_wop = Integer.parseInt(editText_wop.getText().toString());
                        // Accepted weeks are 1 to 45. A value outside that range is cleared,
                        // marked with an error and reported in a toast.
                        if (get_wop < 1 || get_wop > 45) {
                            editText_wop.setError("Enter correct week of pregnancy");
                            editText_wop.setBackgroundResource(R.color.errortexts);
                            editText_wop.clearFocus();
                            Toast.makeText(RevisitPage.this, "Enter week between 1 and 40", Toast.LENGTH_SHORT).show();
                            editText_wop.setText("");
                        }else if (get_wop >= 30 && get_wop <= 37) {
                            advice_w.setText("If labour starts before 37 weeks, refer patient to Secondary or Tertiary care facility");
                            advice_w.setVisibility(View.VISIBLE);

                        } else if (get_wop >= 40) {
                            advice_w.setText("If labour starts after 40 weeks, refer patient to Secondary or Tertiary care facility");
                            advice_w.setVisibility(View.VISIBLE);

                        }
                    }
                } else {
                    editText_wop.setBackgroundResource(R.color.white);
                }
            }
        });

        editText_weight = (EditText) findViewById(R.id.editText_weight2);
        editText_weight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any earlier advice is hidden and shown again only if the new weight still falls.
                advice_weight = (TextView) findViewById(R.id.advice_weight);
                advice_weight.setVisibility(View.GONE);
                if(!hasFocus)
                {

                    if(!(editText_weight.getText().toString().matches(""))) {
                        Double this_weight = Double.parseDouble(editText_weight.getText().toString());
                        // Accepted weights lie strictly between 20 and 250. Example: 20 or 250 is
                        // rejected and cleared.
                        if(this_weight <= 20 || this_weight >= 250)
                        {
                            editText_weight.setError("Please enter correct weight");
                            editText_weight.setBackgroundResource(R.color.errortexts);
                            editText_weight.clearFocus();
                            editText_weight.setText("");

                        }
                        else if(Double.parseDouble(editText_weight.getText().toString()) < Double.parseDouble(prev_wt))
                        {
                            advice_weight = (TextView) findViewById(R.id.advice_weight);
                            advice_weight.setText("Weight has decreased. Advise proper diet.");
                            advice_weight.setVisibility(View.VISIBLE);
                        }
                    }

                }else {
                    editText_weight.setBackgroundResource(R.color.white);
                }

            }
        });
        editText_temp = (EditText) findViewById(R.id.editText_temp2);
        editText_temp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same pattern as the wop listener: hide the advice, check the range on focus
                // loss, and reset the background on focus gain.
                advice_temp = (TextView) findViewById(R.id.advice_temp);
                advice_temp.setVisibility(View.GONE);
                if (!hasFocus) {
                    if (editText_temp.getText().length() > 0) {
                        double get_temp = Double.parseDouble(editText_temp.getText().toString());
                        // Accepted values are 93 to 106. Any accepted value of 99 or more shows
                        // the fever advice, for example 100.4.
                        if (get_temp < 93 || get_temp > 106) {
                            editText_temp.setError("Enter correct temperature");
                            editText_temp.setBackgroundResource(R.color.errortexts);
                            editText_temp.clearFocus();
                            Toast.makeText(RevisitPage.this, "Enter temperature between 96 and 105", Toast.LENGTH_SHORT).show();
                            editText_temp.setText("");
                        } else if (get_temp >= 99) {
                            advice_temp.setText("Fever is high. Check for any danger signs.");
                            advice_temp.setVisibility(View.VISIBLE);

                        }
                    }
                } else {
                    editText_temp.setBackgroundResource(R.color.white);
                }
            }
        });
        editText_hb = (EditText) findViewById(R.id.editText_hb2);
        editText_hb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This listener has no range check and does not hide its advice first. Once the
                // decrease advice appears, it stays visible after later entries.
                advice_hb = (TextView) findViewById(R.id.advice_hb);

                if (!hasFocus&&!editText_hb.getText().toString().equals("")) {
                    Double current_hb = Double.parseDouble(editText_hb.getText().toString());
                    // An empty previous Hb counts as 0. Example: previous "11.2" and current 10.5
                    // show the advice. With the "0" used when there is no earlier visit, no
                    // positive entry triggers it.
                    Double before_hb = prev_hb.equals("") ? 0:Double.parseDouble(prev_hb);

                    if(current_hb < before_hb)
                    {
                        advice_hb.setText("Hb level has decreased from last visit! Check for any danger signs.");
                        advice_hb.setVisibility(View.VISIBLE);
                    }


            }
        }
        });
        editText_bp_top = (EditText) findViewById(R.id.editText_bp_top2);
        editText_bp_bottom = (EditText) findViewById(R.id.editText_bp_bottom2);
        editText_bp_top.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both blood pressure listeners write to the same advice view, so the field that
                // lost focus last decides which message is showing.
                advice_bp = (TextView)findViewById(R.id.advice_bp);

                if (!hasFocus) {
                    if (!editText_bp_top.getText().toString().equals("")) {
                        // The try catches a parse failure, such as letters or a number beyond int
                        // range. The field is then cleared and marked instead of the page failing.
                        try {
                            String bp_t = editText_bp_top.getText().toString();
                            bp_top = Integer.parseInt(bp_t);
                            // Range is checked first, then the fixed limits, then the comparisons
                            // with upper_before, and the first match wins. Example: 150 shows the
                            // high message and 85 the low one. 120, with a previous upper value of
                            // 0, falls to the else branch and hides the advice.
                            if (bp_top < 70 || bp_top > 190) {
                                editText_bp_top.setError("Please enter correct bp");
                                editText_bp_top.setBackgroundResource(R.color.errortexts);
                                editText_bp_top.setText("");

                            } else if (bp_top >= 140) {
                                advice_bp.setText("Blood pressure is high. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);

                            } else if (bp_top <= 90 && bp_top >= 70) {
                                advice_bp.setText("Blood pressure is low. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);

                            } else if (bp_top < upper_before && upper_before <= 90) {
                                advice_bp.setText("Blood pressure has decreased dangerously from last visit! Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);


                            }
                            else if (bp_top > upper_before && upper_before >= 140) {
                                advice_bp.setText("Blood pressure has increased dangerously from last visit! Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);
                            }
                            else {
                                advice_bp.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            editText_bp_top.setText("");
                            editText_bp_top.setBackgroundResource(R.color.errortexts);
                            editText_bp_top.setError("Enter correct value.");
                        }

                    }
                } else {
                    editText_bp_top.setBackgroundResource(R.color.white);
                }
            }
        });
        editText_bp_bottom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Unlike the upper field, this listener has no branch for gaining focus, so it
                // never resets the background here.
                advice_bp = (TextView)findViewById(R.id.advice_bp);
                if (!hasFocus) {
                    if (!editText_bp_bottom.getText().toString().equals("")) {
                        try {
                            advice_bp = (TextView)findViewById(R.id.advice_bp);
                            String bp_b = editText_bp_bottom.getText().toString();
                            bp_bottom = Integer.parseInt(bp_b);
                            // Accepted lower values are 40 to 100. Order matters: 90 is caught by
                            // the high branch before the 80 to 90 branch. Example: 95 shows high,
                            // 55 low, 85 slightly high, and 70 hides the advice.
                            if (bp_bottom < 40 || bp_bottom > 100) {
                                editText_bp_bottom.setError("Please enter correct bp");
                                editText_bp_bottom.setBackgroundResource(R.color.errortexts);
                                editText_bp_bottom.setText("");

                            } else if (bp_bottom >= 90) {
                                advice_bp.setText("Blood pressure is high. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);

                            } else if (bp_bottom <= 60) {
                                advice_bp.setText("Blood pressure is low. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);

                            } else if (bp_bottom <= 90 && bp_bottom >= 80) {
                                advice_bp.setText("Blood pressure is slightly high. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);

                            } else if (bp_bottom < lower_before && bp_bottom <= 60) {
                                advice_bp.setText("Blood pressure is has decreased from last visit. Advise check-up to patient.");
                                advice_bp.setVisibility(View.VISIBLE);
                            }
                            else {
                                advice_bp = (TextView)findViewById(R.id.advice_bp);
                                advice_bp.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            editText_bp_bottom.setText("");
                            editText_bp_bottom.setBackgroundResource(R.color.errortexts);
                            editText_bp_bottom.setError("Enter correct value.");
                        }
                    }
                }
            }
        });

        editText_pulse = (EditText) findViewById(R.id.editText_pulse2);
        editText_pulse.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Accepted pulse values are 40 to 200. Example: 110 shows the high advice, 50 the
                // low one, and 75 hides it.
                advice_pulse = (TextView) findViewById(R.id.advice_pulse);
                advice_pulse.setVisibility(View.GONE);
                if (!hasFocus) {
                    if (editText_pulse.getText().length() > 0) {
                        Double pulse = Double.parseDouble(editText_pulse.getText().toString());
                        if (pulse < 40 || pulse > 200) {
                            editText_pulse.setError("Enter correct temperature");
                            editText_pulse.setBackgroundResource(R.color.errortexts);
                            editText_pulse.clearFocus();
                            Toast.makeText(RevisitPage.this, "Enter pulse between 40 and 200", Toast.LENGTH_SHORT).show();
                            editText_pulse.setText("");
                        } else if (pulse >= 100) {
                            advice_pulse.setText("Pulse is too high. Advise patient check-up.");
                            advice_pulse.setVisibility(View.VISIBLE);

                        } else if (pulse < 60) {
                            advice_pulse.setText("Pulse is too low. Advise patient check-up.");
                            advice_pulse.setVisibility(View.VISIBLE);

                        } else {
                            advice_pulse.setVisibility(View.GONE);
                        }
                    }
                } else {
                    editText_pulse.setBackgroundResource(R.color.white);
                }
            }
        });


        // The gestational age, fundal height, FL and BD fields have no listeners. Their text is
        // saved as typed and may be empty. They are shown only when the ultrasound spinner is
        // "Yes".
        editText_ga = (EditText) findViewById(R.id.editText_ga2);
        editText_fh = (EditText) findViewById(R.id.editText_fh2);
        editText_fl = (EditText) findViewById(R.id.editText_fl2);
        editText_bd = (EditText) findViewById(R.id.editText_bd2);
        editText_fhr = (EditText) findViewById(R.id.editText_hr2);
        editText_fhr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    // The advice is reset only on focus loss. It appears for any heart rate below
                    // 100 or above 160, for example 95 or 170. The entered value is never cleared.
                    TextView advice_fhr = (TextView)findViewById(R.id.advice_fhr2);
                    advice_fhr.setVisibility(View.GONE);
                    if (editText_fhr.getText().length() > 0) {
                        double fhr = Double.parseDouble(editText_fhr.getText().toString());
                        if(fhr<100||fhr>160)
                        {
                            advice_fhr.setText("Refer the patient to secondary or tertiary care health facility");
                            advice_fhr.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }
        });

        // The BSR and UDS fields are not validated and are optional at save. Their raw text,
        // possibly empty, is stored.
        editText_bsr = (EditText) findViewById(R.id.editText_BSR2);
        editText_uds = (EditText) findViewById(R.id.editText_uds2);
        editText_muac = (EditText) findViewById(R.id.editText_muac2);
        editText_muac.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (editText_muac.getText().length() > 0) {
                        double muac = Double.parseDouble(editText_muac.getText().toString());
                        // Accepted MUAC values are 5 to 40. A value outside them is cleared with
                        // an error and a toast.
                        if(muac <5 || muac > 40)
                        {
                            editText_muac.setError("Enter correct MUAC");
                            editText_muac.setBackgroundResource(R.color.errortexts);
                            Toast.makeText(RevisitPage.this, "Enter MUAC between 5 and 40", Toast.LENGTH_SHORT).show();
                            editText_muac.setText("");
                            editText_muac.clearFocus();
                        }
                    }
                }
                else {
                    editText_muac.setBackgroundResource(R.color.white);
                }
            }
        });

        editText_lhvcomment = (EditText) findViewById(R.id.editText_lhvcomment2);
        // Only resets the error background on focus. saveAndExit checks whether the comment is
        // empty.
        editText_lhvcomment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    editText_lhvcomment.setBackgroundResource(R.color.white);
                }
            }
        });


        editText_referWhere = (EditText)findViewById(R.id.editText_referWhere2);

        // The lhv id and facility code from shared preferences are attached to every visit saved
        // from this page.
        lhv lhv = SharedPrefManager.getInstance(getApplicationContext()).getlhv();
        lhv_id = lhv.getLhv_id();
        facility_code = lhv.getFacility_code();

    }
    /**
     * For spinners with advice, the advice is hidden before the new text is tested. Moving a
     * selection off the triggering value therefore removes the advice. Every case ends by storing
     * the selected text in its field.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.spinner_top2:
                TextView advice_top = (TextView)findViewById(R.id.advice_top2);
                advice_top.setVisibility(View.GONE);
                // contentEquals needs an exact, case-sensitive match with the adapter's item text,
                // so renaming an entry to "multiple" would stop the referral advice.
                if (parent.getItemAtPosition(position).toString().contentEquals("Multiple")) {
                    advice_top.setText("Refer Patient client to secondary or tertiary care health facility");
                    advice_top.setVisibility(View.VISIBLE);

                }
                first_top = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spinner_pof2:
                advice_pof = (TextView)findViewById(R.id.advice_pof2);
                advice_pof.setVisibility(View.GONE);
                if (parent.getItemAtPosition(position).toString().contentEquals("Breech")) {
                    advice_pof.setText("Refer the patient to secondary or tertiary care health facility");
                    advice_pof.setVisibility(View.VISIBLE);

                }
                first_pof = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spinner_fca2:
                advice_fca = (TextView)findViewById(R.id.advice_fca2);
                advice_fca.setVisibility(View.GONE);
                if (parent.getItemAtPosition(position).toString().contentEquals("Absent")) {
                    advice_fca.setText("Refer the patient to secondary or tertiary care health facility");
                    advice_fca.setVisibility(View.VISIBLE);

                }
                first_fca = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_placenta2:
                first_placenta = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_af2:
                first_af = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_hbsAg2:
                first_hbsag = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_ahcv2:
                first_ahcv = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spinner_lof2:
                advice_lof = (TextView)findViewById(R.id.advice_lof2);
                advice_lof.setVisibility(View.GONE);
                if (parent.getItemAtPosition(position).toString().contentEquals("Traverse")) {
                    advice_lof.setText("Refer the patient to secondary or tertiary care health facility");
                    advice_lof.setVisibility(View.VISIBLE);
                }
                first_lof = parent.getItemAtPosition(position).toString();
                break;
            // Both branches clear the error set by saveAndExit and restore the normal background,
            // even for the placeholder. Only "Yes" shows the destination label and field.
            case R.id.spinner_refer2:
                if (parent.getItemAtPosition(position).toString().contentEquals("Yes")) {
                    refer_error.setError(null);
                    spinner_refer.setBackgroundResource(R.drawable.spinner_background);
                    editText_referWhere.setVisibility(View.VISIBLE);
                    textView_referWhere.setVisibility(View.VISIBLE);
                }
                else
                {
                    refer_error.setError(null);
                    spinner_refer.setBackgroundResource(R.drawable.spinner_background);
                    editText_referWhere.setVisibility(View.GONE);
                    textView_referWhere.setVisibility(View.GONE);
                }
                // saveAndExit rejects "Please Select" here and stores this answer in front of the
                // destination text.
                refer = parent.getItemAtPosition(position).toString();
                break;
            // "Yes" shows every ultrasound input. Any other choice hides them and their advice.
            // Hiding does not clear typed text or stored spinner choices, so values entered before
            // switching away are still saved.
            case R.id.spinner_ultra2:
                if(parent.getItemAtPosition(position).toString().contentEquals("Yes")) {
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
                }else
                    {
                        ultra_error.setError(null);
                        spinner_ultra.setBackgroundResource(R.drawable.spinner_background);
                        // The advice views are looked up here rather than reused, because those
                        // fields are only assigned inside other cases or not at all before this
                        // point.
                        advice_pof = (TextView)findViewById(R.id.advice_pof2);
                        advice_lof = (TextView)findViewById(R.id.advice_lof2);
                        advice_fca = (TextView)findViewById(R.id.advice_fca2);
                        advice_fhr = (TextView)findViewById(R.id.advice_fhr2);
                        advice_fhr.setVisibility(View.GONE);
                        advice_fca.setVisibility(View.GONE);
                        advice_lof.setVisibility(View.GONE);
                        advice_pof.setVisibility(View.GONE);
                    editText_ga.setVisibility(View.GONE);
                    editText_fl.setVisibility(View.GONE);
                    editText_fh.setVisibility(View.GONE);
                    editText_bd.setVisibility(View.GONE);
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
                ultrasound = parent.getItemAtPosition(position).toString();
                break;
        }
    }
    /**
     * One Calendar reading feeds both strings, so date and time describe the same instant. The
     * time uses HH, a 24-hour clock.
     */
    public void displayCurrentDateTime() {
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat simpletimeformat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        date = simpledateformat.format(calender.getTime());
        time = simpletimeformat.format(calender.getTime());
        TextView text_date = (TextView) findViewById(R.id.textView_date2);
        TextView text_time = (TextView) findViewById(R.id.textView_time2);
        text_date.setText(date);
        text_time.setText(time);
    }

    /**
     * Nothing is cleared when a spinner loses its selection. The field keeps the last text stored.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Runs two passes. The first marks every empty required input and shows a toast for each one,
     * so several toasts can queue. The second, the combined condition below, decides whether
     * anything is saved. matches("") is true only for an empty string, and "Please Select"
     * contains no regex metacharacters, so it matches only that exact text.
     */
    public void saveAndExit(View view) {
        if (editText_wop.getText().toString().matches("")) {
            Toast.makeText(RevisitPage.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
            editText_wop.setError("Please fill in this field.");
            editText_wop.setBackgroundResource(R.color.errortexts);
            editText_wop.clearFocus();
        }
        // Throws if refer is still null, which is why the spinner must have reported a selection
        // before save.
        if(refer.matches("Please Select"))
        {
            refer_error.setError("Please fill in this field");
            Toast.makeText(RevisitPage.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
            spinner_refer.setBackgroundResource(R.drawable.spinner_background_error);
        }
        if(ultrasound.matches("Please Select"))
        {
            ultra_error.setError("Fill this field");
            spinner_ultra.setBackgroundResource(R.drawable.spinner_background_error);
            Toast.makeText(RevisitPage.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
        }
        if (editText_weight.getText().toString().matches("")) {
            Toast.makeText(RevisitPage.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
            editText_weight.setError("Please fill in this field.");
            editText_weight.setBackgroundResource(R.color.errortexts);
        }
        if (editText_temp.getText().toString().matches("")) {
            Toast.makeText(RevisitPage.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
            editText_temp.setError("Please fill in this field.");
            editText_temp.setBackgroundResource(R.color.errortexts);
        }
        if (editText_pulse.getText().toString().matches("")) {
            Toast.makeText(RevisitPage.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
            editText_pulse.setError("Please fill in this field.");
            editText_pulse.setBackgroundResource(R.color.errortexts);
        }
        if (editText_bp_top.getText().toString().matches("")) {
            editText_bp_top.setError("Please fill in this field.");
            editText_bp_top.setBackgroundResource(R.color.errortexts);
            Toast.makeText(RevisitPage.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
        }
        if (editText_bp_bottom.getText().toString().matches(""))
        {
            editText_bp_bottom.setError("Please fill in this field.");
            editText_bp_bottom.setBackgroundResource(R.color.errortexts);
            Toast.makeText(RevisitPage.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
        }
        // bp is built only when both halves are filled, and is null otherwise. The save condition
        // checks for both null and empty.
        bp = null;
        if (!editText_bp_top.getText().toString().matches("")&&!editText_bp_bottom.getText().toString().matches(""))
        {
            bp = editText_bp_top.getText().toString()+"/"+editText_bp_bottom.getText().toString();
        }

        if (editText_muac.getText().toString().matches("")) {
            Toast.makeText(RevisitPage.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
            editText_muac.setError("Please fill in this field.");
            editText_muac.setBackgroundResource(R.color.errortexts);
        }
        if (editText_lhvcomment.getText().toString().matches("")) {
            Toast.makeText(RevisitPage.this, "Please complete all fields", Toast.LENGTH_SHORT).show();
            editText_lhvcomment.setError("Please fill in this field.");
            editText_lhvcomment.setBackgroundResource(R.color.errortexts);
        }


        // Required inputs are wop, weight, temperature, pulse, both blood pressure halves through
        // bp, MUAC, the comment, and the refer and ultrasound answers. Hb and the ultrasound
        // fields are optional, as are BSR, UDS, HBsAg and anti-HCV. If any required input is
        // missing, the method returns with only the error marks.
        if (!editText_wop.getText().toString().matches("")&&!editText_weight.getText().toString().matches("")&&!editText_temp.getText().toString().matches("")&&
                !editText_pulse.getText().toString().matches("")&&bp != null&&!bp.matches("")&&!editText_muac.getText().toString().matches("")&&
                !editText_lhvcomment.getText().toString().matches("")&&!refer.matches("Please Select")&&!ultrasound.matches("Please Select"))
        {
            // A spinner that never fired or still shows the placeholder is stored as an empty
            // string. first_hbsag and first_ahcv are passed as selected, without this blanking.
            if(first_pof == null||first_pof.matches("Please Select"))
            {
                first_pof = "";
            }
            if(first_fca == null||first_fca.matches("Please Select"))
            {
                first_fca = "";
            }
            if(first_placenta == null||first_placenta.matches("Please Select"))
            {
                first_placenta = "";
            }
            if(first_af == null||first_af.matches("Please Select"))
            {
                first_af = "";
            }
            if(first_lof == null||first_lof.matches("Please Select"))
            {
                first_lof = "";
            }
            if(first_top == null||first_top.matches("Please Select"))
            {
                first_top = "";
            }


            DatabaseHelper db_helper= DatabaseHelper.getInstance(RevisitPage.this);
            // As at load, the returned database is not kept; the insert goes through the helper.
            db_helper.getWritableDatabase();

            // The destination text is always appended after a dot, whatever the answer. For
            // example, "Yes" with destination text T is stored as "Yes.T", and "No" with an empty
            // field is stored as "No.". refer itself keeps the answer.
            String refer_where = refer+"."+ editText_referWhere.getText().toString();
            // checkForAnc is called with the patient's MR_NO, and its result is passed to
            // insert_ANC as anc_no.
            long anc_no = db_helper.checkForAnc(MR_NO);
            // All values are positional strings and longs, so this order must match insert_ANC's
            // parameters. Swapping two same-typed arguments would store them in each other's
            // columns without any error.
            db_helper.insert_ANC(MR_NO, anc_no, lhv_id, facility_code, date, time,
                    editText_wop.getText().toString(), first_top, editText_weight.getText().toString(),
                    editText_temp.getText().toString(), editText_pulse.getText().toString(),
                    bp, editText_hb.getText().toString(), editText_ga.getText().toString(),
                    first_pof, first_lof, editText_fh.getText().toString(), first_fca,
                    first_placenta, first_af, editText_fl.getText().toString(), editText_bd.getText().toString(),
                    editText_fhr.getText().toString(), editText_bsr.getText().toString(),editText_uds.getText().toString(),
                    editText_muac.getText().toString(), first_hbsag, first_ahcv,
                    refer_where, editText_lhvcomment.getText().toString(),2L);
            Intent intent = new Intent(this, MainMenu.class);
            // NEW_TASK with CLEAR_TASK removes every earlier screen, so pressing back from the
            // main menu cannot return to this form. finish also ends this instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.finish();
        }




    }
}
