/*
 * Collects a patient's past medical history for the record MR_NO: seven choices from spinners and
 * a free-text "any other" box. Each spinner selection is copied into a matching String field, and
 * that spinner's error look is cleared. next() checks those fields and the text and marks every
 * missing one. Only when all are filled does it save through DatabaseHelper.insert_activity6 and
 * return to MainMenu. back() and the system back key save the current values without any check and
 * reopen an earlier form, chosen by the "Activity" extra.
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

public class SixthActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{

    /**
     * Each spinner pairs with one past_* String and one *_error label. onItemSelected and next()
     * must both handle the same seven pairs, so adding a condition means changing both the switch
     * and the checks.
     */
    private Spinner spinner_dm, spinner_da, spinner_hd, spinner_tb, spinner_hyp, spinner_asthma, spinner_epilepsy;
    private EditText past_anyOther;
    /**
     * Each holds the text of the item currently selected in its spinner. The Java default is null
     * until onItemSelected has run for that spinner, and the text "Please Select" means no real
     * choice yet.
     */
    private String past_diabetesmellitus, past_heartDisease, past_drugAllergy, past_TB, past_hypertension, past_asthma, past_epilepsy;
    private TextView dm_error, hd_error, da_error, tb_error, hyp_error, asthma_error, epilepsy_error;
    /**
     * Comes from the "MR_NO" extra; every save and every outgoing Intent uses it to tie this
     * history to one patient.
     */
    private long MR_NO;
    /**
     * Comes from the "Activity" extra; back() and onBackPressed() read it to choose which screen
     * to open.
     */
    private int back_act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sixth);

        // getExtras() is used without a null check, so the launching Intent must carry extras. A
        // missing "MR_NO" or "Activity" key yields 0 from getLong or getInt.
        Bundle b = getIntent().getExtras();
        MR_NO = b.getLong("MR_NO");
        back_act = b.getInt("Activity");

        dm_error = (TextView)findViewById(R.id.textView_dmError);
        hd_error = (TextView)findViewById(R.id.textView_hdError);
        da_error = (TextView)findViewById(R.id.textView_daError);
        tb_error = (TextView)findViewById(R.id.textView_TBError);
        hyp_error = (TextView)findViewById(R.id.textView_hypError);
        asthma_error = (TextView)findViewById(R.id.textView_asthmaError);
        epilepsy_error = (TextView)findViewById(R.id.textView_epilepsyError);

        spinner_dm = (Spinner)findViewById(R.id.spinner_dm);
        spinner_da = (Spinner)findViewById(R.id.spinner_da);
        spinner_hd = (Spinner)findViewById(R.id.spinner_hd);
        spinner_tb = (Spinner)findViewById(R.id.spinner_tb);
        spinner_hyp = (Spinner)findViewById(R.id.spinner_hyp);
        spinner_asthma = (Spinner)findViewById(R.id.spinner_asthma);
        spinner_epilepsy = (Spinner)findViewById(R.id.spinner_epilepsy);

        // This activity is the single listener for all seven spinners; onItemSelected tells them
        // apart by the view id.
        spinner_dm.setOnItemSelectedListener(this);
        spinner_da.setOnItemSelectedListener(this);
        spinner_hd.setOnItemSelectedListener(this);
        spinner_tb.setOnItemSelectedListener(this);
        spinner_hyp.setOnItemSelectedListener(this);
        spinner_asthma.setOnItemSelectedListener(this);
        spinner_epilepsy.setOnItemSelectedListener(this);

        past_anyOther = (EditText)findViewById(R.id.editText_anyother);

        // next() paints the box in the error colour and clears its focus. When the user taps back
        // into it, this listener restores white; losing focus changes nothing.
        past_anyOther.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    past_anyOther.setBackgroundResource(R.color.white);
                }
            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // parent's id is compared with each spinner id. A spinner whose id is not listed here is
        // ignored and its field keeps its old value.
        switch (parent.getId()) {
            case R.id.spinner_dm:
                // Any selection, even "Please Select" again, resets the error background drawn by
                // next(). It is shown again only on the next call to next().
                spinner_dm.setBackgroundResource(R.drawable.spinner_background);
                past_diabetesmellitus = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spinner_hd:
                spinner_hd.setBackgroundResource(R.drawable.spinner_background);
                past_heartDisease = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spinner_da:
                spinner_da.setBackgroundResource(R.drawable.spinner_background);
                past_drugAllergy = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spinner_tb:
                spinner_tb.setBackgroundResource(R.drawable.spinner_background);
                past_TB = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spinner_hyp:
                spinner_hyp.setBackgroundResource(R.drawable.spinner_background);
                past_hypertension = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spinner_asthma:
                spinner_asthma.setBackgroundResource(R.drawable.spinner_background);
                past_asthma = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spinner_epilepsy:
                spinner_epilepsy.setBackgroundResource(R.drawable.spinner_background);
                past_epilepsy = parent.getItemAtPosition(position).toString();
                break;


        }
    }

    /**
     * No action, so each field keeps the last item it was given.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void next(View v){
        // The form is accepted only when no spinner field equals "Please Select" and the text box
        // is not empty. String.matches takes a regular expression, which for these patterns is an
        // exact whole-string match. For example, with diabetes left on "Please Select" and
        // everything else filled, only the diabetes branch below runs and nothing is saved.
        if((past_diabetesmellitus.matches("Please Select")) || (past_heartDisease.matches("Please Select")) || (past_drugAllergy.matches("Please Select")) || (past_TB.matches("Please Select")) || (past_hypertension.matches("Please Select")) || (past_asthma.matches("Please Select")) || (past_epilepsy.matches("Please Select")) || (past_anyOther.getText().toString().matches(""))) {

            // These are separate ifs, not else-if, so one press marks every missing field at once
            // rather than one at a time.
            if(past_diabetesmellitus.matches("Please Select")) {
                spinner_dm.setBackgroundResource(R.drawable.spinner_background_error);
                dm_error.setError("Fill in Information");
            }
            if(past_heartDisease.matches("Please Select")) {
                hd_error.setError("Fill in Information");
                spinner_hd.setBackgroundResource(R.drawable.spinner_background_error);
            }
            if(past_drugAllergy.matches("Please Select")) {
                da_error.setError("Fill in Information");
                spinner_da.setBackgroundResource(R.drawable.spinner_background_error);
            }
            if(past_TB.matches("Please Select")) {
                tb_error.setError("Fill in Information");
                spinner_tb.setBackgroundResource(R.drawable.spinner_background_error);
            }
            if(past_hypertension.matches("Please Select")) {
                hyp_error.setError("Fill in Information");
                spinner_hyp.setBackgroundResource(R.drawable.spinner_background_error);
            }
            if(past_asthma.matches("Please Select")) {
                asthma_error.setError("Fill in Information");
                spinner_asthma.setBackgroundResource(R.drawable.spinner_background_error);
            }
            if(past_epilepsy.matches("Please Select")) {
                epilepsy_error.setError("Fill in Information");
                spinner_epilepsy.setBackgroundResource(R.drawable.spinner_background_error);
            }
            if(past_anyOther.getText().toString().matches("")){
                past_anyOther.setError("Fill in Information");
                past_anyOther.setBackgroundResource(R.color.errortexts);
                // Clearing focus lets the onCreate focus listener fire and restore the white
                // background once the user taps the box again.
                past_anyOther.clearFocus();
            }


        }
        else
        {
            // getWritableDatabase() is called before the insert and its return value is not kept;
            // the insert itself goes through the helper.
            DatabaseHelper db = DatabaseHelper.getInstance(SixthActivity.this);
            db.getWritableDatabase();
            db.insert_activity6(MR_NO, past_diabetesmellitus, past_heartDisease, past_drugAllergy, past_TB, past_hypertension, past_asthma, past_epilepsy, past_anyOther.getText().toString());

            Intent i = new Intent(SixthActivity.this, MainMenu.class);
            // NEW_TASK with CLEAR_TASK empties the activity stack, so back from MainMenu cannot
            // return to this form or the ones before it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }

    }

    /**
     * Saves the current values as they stand, even "Please Select" or empty text, then opens the
     * earlier form. Unlike next(), it does not call finish(), so this screen stays beneath the new
     * one.
     */
    public void back(View v){
        DatabaseHelper db = DatabaseHelper.getInstance(SixthActivity.this);
        db.getWritableDatabase();
        db.insert_activity6(MR_NO, past_diabetesmellitus, past_heartDisease, past_drugAllergy, past_TB, past_hypertension, past_asthma, past_epilepsy, past_anyOther.getText().toString());

        // Any value other than 4 goes to FifthActivity, including 0 from a missing extra. For
        // example, back_act 5 or 6 both open FifthActivity here.
        if(back_act == 4) {
            Intent i = new Intent(SixthActivity.this, FourthActivity.class);
            i.putExtra("MR_NO", MR_NO);
            i.putExtra("back", 1);
            startActivity(i);
        }
        else{
            Intent i = new Intent(SixthActivity.this, FifthActivity.class);
            i.putExtra("MR_NO", MR_NO);
            i.putExtra("back", 1);
            startActivity(i);
        }
    }


    @Override
    public void onBackPressed() {
        // Saves first, then moves only when back_act is 4, 5 or 6, 4 and 5 as back() does.
        // super.onBackPressed() is never called, so any other value keeps this screen open.
        DatabaseHelper db = DatabaseHelper.getInstance(SixthActivity.this);
        db.getWritableDatabase();
        db.insert_activity6(MR_NO, past_diabetesmellitus, past_heartDisease, past_drugAllergy, past_TB, past_hypertension, past_asthma, past_epilepsy, past_anyOther.getText().toString());

        // For back_act 6, the new SixthActivity gets only "MR_NO" and "back". Its own back_act
        // therefore reads 0, and its back() goes to FifthActivity, while its onBackPressed()
        // matches no branch.
        if(back_act == 5) {
            Intent i = new Intent(SixthActivity.this, FifthActivity.class);
            i.putExtra("MR_NO", MR_NO);
            i.putExtra("back", 1);
            startActivity(i);
        }
        else if(back_act == 4){
            Intent i = new Intent(SixthActivity.this, FourthActivity.class);
            i.putExtra("MR_NO", MR_NO);
            i.putExtra("back", 1);
            startActivity(i);
        }
        else if(back_act == 6){
            Intent i = new Intent(SixthActivity.this, SixthActivity.class);
            i.putExtra("MR_NO", MR_NO);
            i.putExtra("back", 1);
            startActivity(i);
        }
    }
}
