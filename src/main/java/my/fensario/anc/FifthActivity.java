/*
 * Collects a patient's past pregnancies one at a time and saves each through DatabaseHelper.
 * onCreate reads MR_NO and a back flag from the launching intent and binds the views. When back is
 * 1, it first lists the pregnancies already stored for that MR_NO. onItemSelected records each
 * spinner's current text, and for the three complication spinners it also sets a "Yes. " or "No."
 * prefix and shows or hides a details box. add_new and next both check those values and then call
 * insertPregnancy, which appends the details and inserts a row. add_new then shows the entry as a
 * card and resets the form, while next moves on to SixthActivity.
 */
package my.fensario.anc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class FifthActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private Spinner spinner_outcome, spinner_mod,spinner_comp1,spinner_comp2,spinner_comp3;
    /**
     * The complication strings start as the prefix set in onItemSelected, and insertPregnancy
     * appends the typed details to them, so each one holds the full text that gets saved.
     */
    private String outcome_of_preg,mode_of_delivery,complicationsPregnancy,complicationsNatal,complicationsPostNatal;
    /**
     * These hold the raw spinner text, placeholder included, and validation in add_new and next
     * compares them against "Please Select".
     */
    private String spinner_comp1o,spinner_comp2o,spinner_comp3o;
    /**
     * The view_entries heading stays hidden until the first entry card is added, either by add_new
     * or by displayAllSaved.
     */
    private TextView view_entries,outcome_error,mode_error,preg_error,natal_error,pn_error;
    private LinearLayout layout_original;
    private EditText editText_mentiond1,editText_mentiond2,editText_mentiond3;
    private EditText year_of_preg;
    private long MR_NO;
    private DatabaseHelper db_helper;
    private long facility_code;
    /**
     * When back is 1, onCreate calls displayAllSaved to list the rows already saved. back is 1
     * when the user returns from a later screen.
     */
    private int back;

    /**
     * Number shown on the next card. It starts at 1, and displayAllSaved moves it past the saved
     * entries, so new cards continue the sequence.
     */
    private Integer count_entries=1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fifth);
        Bundle extras = getIntent().getExtras();
        // MR_NO and back are read from the launching intent's extras, so that intent must carry
        // them.
        MR_NO = extras.getLong("MR_NO");
        back = extras.getInt("back");
        view_entries = (TextView)findViewById(R.id.view_entries);
        view_entries.setVisibility(View.GONE);

        layout_original = (LinearLayout)findViewById(R.id.container);
        spinner_outcome = (Spinner) findViewById(R.id.spinner_outcome);
        spinner_mod = (Spinner)findViewById(R.id.spinner_mod);


        spinner_comp1 = (Spinner)findViewById(R.id.spinner_comp1);
        spinner_comp2 = (Spinner)findViewById(R.id.spinner_comp2);
        spinner_comp3 = (Spinner)findViewById(R.id.spinner_comp3);

        // All five spinners share this one listener, and onItemSelected tells them apart by view
        // id. Android also reports each spinner's initial selection, which is how the String
        // fields get a value before the user picks anything.
        spinner_comp1.setOnItemSelectedListener(this);
        spinner_comp2.setOnItemSelectedListener(this);
        spinner_comp3.setOnItemSelectedListener(this);
        spinner_outcome.setOnItemSelectedListener(this);
        spinner_mod.setOnItemSelectedListener(this);

        editText_mentiond1 = (EditText)findViewById(R.id.editText_mentiond1);
        editText_mentiond2 = (EditText)findViewById(R.id.editText_mentiond2);
        editText_mentiond3 = (EditText)findViewById(R.id.editText_mentiond3);
        year_of_preg = (EditText)findViewById(R.id.editText_yop);

        outcome_error = (TextView)findViewById(R.id.textView_outcomeError);
        mode_error = (TextView)findViewById(R.id.textView_modError);
        preg_error = (TextView)findViewById(R.id.textView_pregnancyError);
        natal_error = (TextView)findViewById(R.id.textView_natalError);
        pn_error = (TextView)findViewById(R.id.textView_postnatalError);

        // displayAllSaved only needs MR_NO, so it can run before facility_code is read.
        if(back == 1){
            displayAllSaved();
        }

        // The facility code comes from the logged-in user stored in SharedPrefManager, and
        // insertPregnancy passes it with every row.
        facility_code = SharedPrefManager.getInstance(getApplicationContext()).getlhv().getFacility_code();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // On selecting a spinner item
        switch(parent.getId()){
            case R.id.spinner_outcome:
                outcome_of_preg = parent.getItemAtPosition(pos).toString();
                // Choosing any item clears the red error background that next() sets on a spinner
                // left at the placeholder.
                spinner_outcome.setBackgroundResource(R.drawable.spinner_background);
                break;
            case R.id.spinner_mod:
                mode_of_delivery = parent.getItemAtPosition(pos).toString();
                spinner_mod.setBackgroundResource(R.drawable.spinner_background);
                break;
            case R.id.spinner_comp1:
                spinner_comp1.setBackgroundResource(R.drawable.spinner_background);
                spinner_comp1o = parent.getItemAtPosition(pos).toString();
                // contentEquals needs the exact text, so only the items "No" and "Yes" change the
                // details box. Any other item, such as the placeholder, sets an empty prefix and
                // leaves the box as it was.
                if(parent.getItemAtPosition(pos).toString().contentEquals("No")){
                    TextView mentiond = (TextView)findViewById(R.id.textView_mentiond1);
                    // Hiding the details box also keeps insertPregnancy from appending its text,
                    // so a "No" is saved as just "No.".
                    complicationsPregnancy = "No.";
                    editText_mentiond1.setVisibility(View.GONE);
                    mentiond.setVisibility(View.GONE);
                }else if(parent.getItemAtPosition(pos).toString().contentEquals("Yes")){
                    // The trailing space separates the prefix from the appended details. For
                    // example, "Yes. " plus "anaemia" is saved as "Yes. anaemia".
                    complicationsPregnancy = "Yes. ";
                    editText_mentiond1.setVisibility(View.VISIBLE);
                    TextView mentiond = (TextView)findViewById(R.id.textView_mentiond1);
                    mentiond.setVisibility(View.VISIBLE);
                }else{
                    complicationsPregnancy = "";
                }
                break;
            // Same handling as the first complication spinner, using the second details box and
            // its label.
            case R.id.spinner_comp2:
                spinner_comp2.setBackgroundResource(R.drawable.spinner_background);
                spinner_comp2o = parent.getItemAtPosition(pos).toString();
                if(parent.getItemAtPosition(pos).toString().contentEquals("No")){
                    TextView mentiond = (TextView)findViewById(R.id.textView_mentiond2);
                    complicationsNatal = "No. ";
                    editText_mentiond2.setVisibility(View.GONE);
                    mentiond.setVisibility(View.GONE);
                }else if(parent.getItemAtPosition(pos).toString().contentEquals("Yes")){
                    complicationsNatal = "Yes. ";
                    editText_mentiond2.setVisibility(View.VISIBLE);
                    TextView mentiond = (TextView)findViewById(R.id.textView_mentiond2);
                    mentiond.setVisibility(View.VISIBLE);
                }else{
                    complicationsNatal = "";
                }
                break;
            // Same handling again, for the third details box and its label.
            case R.id.spinner_comp3:
                spinner_comp3.setBackgroundResource(R.drawable.spinner_background);
                spinner_comp3o = parent.getItemAtPosition(pos).toString();
                if(parent.getItemAtPosition(pos).toString().contentEquals("No")){
                    TextView mentiond = (TextView)findViewById(R.id.textView_mentiond3);
                    complicationsPostNatal = "No.";
                    editText_mentiond3.setVisibility(View.GONE);
                    mentiond.setVisibility(View.GONE);
                }else if(parent.getItemAtPosition(pos).toString().contentEquals("Yes")){
                    complicationsPostNatal = "Yes. ";
                    editText_mentiond3.setVisibility(View.VISIBLE);
                    TextView mentiond = (TextView)findViewById(R.id.textView_mentiond3);
                    mentiond.setVisibility(View.VISIBLE);
                }else{
                    complicationsPostNatal = "";
                }
                break;
        }
    }
    /**
     * Required by the listener interface. The spinner fields keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public void add_new(View v) {
        // String.matches tests the whole string as a regex. "Please Select" has no special
        // characters, and "" matches only an empty string, so these checks work as exact
        // comparisons.
        if( year_of_preg.getText().toString().matches("") || outcome_of_preg.matches("Please Select")
                || mode_of_delivery.matches("Please Select") || spinner_comp1o.matches("Please Select")
                || spinner_comp2o.matches("Please Select") || spinner_comp3o.matches("Please Select")){
            Toast.makeText(this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }else {
            // The save runs before the card is built and the form is cleared, because
            // insertPregnancy reads the year box and the details boxes.
            insertPregnancy();
            LayoutInflater vi = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The card is inflated without a parent and then added to the container, so cards pile
            // up below earlier ones.
            View inflatedLayout = vi.inflate(R.layout.layout_toinflate, null); // We are inflating the layout.
            layout_original.addView(inflatedLayout);
            view_entries.setVisibility(View.VISIBLE);
            // this is where we reflect the input from the user.
            final TextView yopView = (TextView) inflatedLayout.findViewById(R.id.textView_yop_edit);
            // With two saved entries already listed, count_entries is 3, so this card reads "3.
            // Year of Pregnancy: " followed by the typed year, and the counter moves on to 4.
            yopView.setText(count_entries.toString() + ". Year of Pregnancy: "+year_of_preg.getText().toString());
            count_entries++;
            final TextView outcomeView = (TextView) inflatedLayout.findViewById(R.id.textView_outcome_edit);
            outcomeView.setText("   Outcome : "+outcome_of_preg);
            final TextView modeView = (TextView) inflatedLayout.findViewById(R.id.textView_mod_edit);
            modeView.setText("  Mode of Delivery : "+mode_of_delivery);
            final TextView compPreg = (TextView) inflatedLayout.findViewById(R.id.textView_complicationPregnancy);
            compPreg.setText(" Complications in Pregnancy : "+complicationsPregnancy);
            final TextView compNatal = (TextView) inflatedLayout.findViewById(R.id.textView_complicationsNatal);
            compNatal.setText(" Complications in Pregnancy : "+complicationsNatal);
            final TextView compPostnatal = (TextView) inflatedLayout.findViewById(R.id.textView_complicationPostNatal);
            compPostnatal.setText(" Complications in Pregnancy : "+complicationsPostNatal);

            //clear fields...
            year_of_preg.setText("");
            editText_mentiond1.setText("");
            editText_mentiond2.setText("");
            editText_mentiond3.setText("");
            // Moving each spinner back to the placeholder makes the listener report it again,
            // which resets the stored text and prefixes so the next entry is checked from scratch.
            spinner_outcome.setSelection(((ArrayAdapter<String>)spinner_outcome.getAdapter()).getPosition("Please Select"));
            spinner_outcome.setSelection(((ArrayAdapter<String>)spinner_outcome.getAdapter()).getPosition("Please Select"));
            spinner_mod.setSelection(((ArrayAdapter<String>)spinner_outcome.getAdapter()).getPosition("Please Select"));
            spinner_comp1.setSelection(((ArrayAdapter<String>)spinner_outcome.getAdapter()).getPosition("Please Select"));
            spinner_comp2.setSelection(((ArrayAdapter<String>)spinner_outcome.getAdapter()).getPosition("Please Select"));
            spinner_comp3.setSelection(((ArrayAdapter<String>)spinner_outcome.getAdapter()).getPosition("Please Select"));

            ScrollView sv = (ScrollView) findViewById(R.id.fifth_scrollView);
            // Scrolls back to the top so the cleared form is in view for the next entry.
            sv.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * Builds the three complication strings from their prefix and visible details, then inserts
     * one row for this MR_NO and facility.
     */
    public void insertPregnancy(){
        db_helper = DatabaseHelper.getInstance(FifthActivity.this);
        db_helper.getWritableDatabase();

        // Only a box that a Yes shows adds its details, so text typed before a No is left out.
        if (editText_mentiond1.getVisibility() == View.VISIBLE){
            // For example, a prefix of "Yes. " and a typed "pre-eclampsia" becomes "Yes.
            // pre-eclampsia". The field itself is updated, so the card built afterwards in add_new
            // shows the same text.
            complicationsPregnancy = complicationsPregnancy + editText_mentiond1.getText().toString();
        }
        if (editText_mentiond2.getVisibility() == View.VISIBLE){
            complicationsNatal = complicationsNatal + editText_mentiond2.getText().toString();
        }
        if (editText_mentiond3.getVisibility() == View.VISIBLE){
            complicationsPostNatal = complicationsPostNatal + editText_mentiond3.getText().toString();
        }
        // The arguments go in the order insert_activity5 expects: MR_NO, facility, year, outcome,
        // mode, then the three complication strings.
        db_helper.insert_activity5(MR_NO,facility_code,year_of_preg.getText().toString(),outcome_of_preg,
                mode_of_delivery,complicationsPregnancy,complicationsNatal,complicationsPostNatal);
    }

    /**
     * Rebuilds one card for each row that retrievePastByMR returns for this MR_NO, in the list's
     * order. With an empty list no card is added, the heading stays hidden and count_entries
     * becomes 1.
     */
    public void displayAllSaved(){
        db_helper = DatabaseHelper.getInstance(FifthActivity.this);
        List<PastPregnanciesData> pregnancies = db_helper.retrievePastByMR(MR_NO);
        int pregnancies_size = pregnancies.size();
        for(int i = 0; i < pregnancies_size; i++) {
            LayoutInflater vi = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayout= vi.inflate(R.layout.layout_toinflate, null); // We are inflating the layout.
            layout_original.addView(inflatedLayout);
            view_entries.setVisibility(View.VISIBLE);
            // this is where we reflect the saved pregnancy.
            final TextView yopView = (TextView) inflatedLayout.findViewById(R.id.textView_yop_edit);
            // i+1 is evaluated as an integer before the text is joined, so the first row (i = 0)
            // reads "1. Year of Pregnancy: …".
            yopView.setText(i+1 + ". Year of Pregnancy: "+pregnancies.get(i).year_of_preg);
            final TextView outcomeView = (TextView) inflatedLayout.findViewById(R.id.textView_outcome_edit);
            outcomeView.setText("   Outcome : "+pregnancies.get(i).outcome_of_preg);
            final TextView modeView = (TextView) inflatedLayout.findViewById(R.id.textView_mod_edit);
            modeView.setText("  Mode of Delivery : "+pregnancies.get(i).mode_of_delivery);
            final TextView compPreg = (TextView) inflatedLayout.findViewById(R.id.textView_complicationPregnancy);
            compPreg.setText(" Complications in Pregnancy : "+pregnancies.get(i).complicationsPregnancy);
            final TextView compNatal = (TextView) inflatedLayout.findViewById(R.id.textView_complicationsNatal);
            compNatal.setText(" Complications in Pregnancy : "+pregnancies.get(i).complicationsNatal);
            final TextView compPostnatal = (TextView) inflatedLayout.findViewById(R.id.textView_complicationPostNatal);
            compPostnatal.setText(" Complications in Pregnancy : "+pregnancies.get(i).complicationsPostNatal);
        }
        // Entries added next are numbered on from the saved ones.
        count_entries = pregnancies_size + 1;
    }

    /**
     * Moves on to SixthActivity in one of two ways. An empty year means nothing is saved. A year
     * with every spinner set means one last insert. A year with any spinner still at the
     * placeholder keeps the user here.
     */
    public void next(View v){
        // An empty year makes the whole form count as unused, so any spinner choices are dropped
        // without a check.
        if (year_of_preg.getText().toString().matches("")){
            Toast.makeText(FifthActivity.this, "This entry will not be saved.", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, SixthActivity.class);
            i.putExtra("MR_NO", MR_NO);
            i.putExtra("Activity",5);
            // REORDER_TO_FRONT brings an existing SixthActivity in the task forward instead of
            // stacking a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            //next activity...
        }else if(!year_of_preg.getText().toString().matches("") && (outcome_of_preg.matches("Please Select")
                    || mode_of_delivery.matches("Please Select") || spinner_comp1o.matches("Please Select")
                    || spinner_comp2o.matches("Please Select") || spinner_comp3o.matches("Please Select"))) {
            if(outcome_of_preg.matches("Please Select")){
                // setError on the label shows the error icon, and the spinner turns red until a
                // new choice resets its background in onItemSelected.
                outcome_error.setError("Please fill this field");
                spinner_outcome.setBackgroundResource(R.drawable.spinner_background_error);
            }
            if(mode_of_delivery.matches("Please Select")){
                mode_error.setError("Fill in this Field");
                spinner_mod.setBackgroundResource(R.drawable.spinner_background_error);
            }
            if(spinner_comp1o.matches("Please Select")){
                preg_error.setError("Please Fill this Field");
                spinner_comp1.setBackgroundResource(R.drawable.spinner_background_error);
            }
            if(spinner_comp2o.matches("Please Select")){
                natal_error.setError("Please Fill this Field");
                spinner_comp2.setBackgroundResource(R.drawable.spinner_background_error);
            }
            if(spinner_comp3o.matches("Please Select")){
                pn_error.setError("Please Fill this Field");
                spinner_comp3.setBackgroundResource(R.drawable.spinner_background_error);
            }
            Toast.makeText(this, "Please complete all fields.", Toast.LENGTH_SHORT).show();
        }else{
            // Every field is complete, so the last entry is saved before moving on, with the same
            // extras and flag as the branch that skips saving.
            insertPregnancy();
            Intent i = new Intent(this, SixthActivity.class);
            i.putExtra("MR_NO", MR_NO);
            i.putExtra("Activity",5);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        }
    }

    /**
     * Opens FourthActivity with back=1, the same flag this screen reads in its own onCreate to
     * list saved entries.
     */
    public void back(View v){
        Intent i = new Intent(this, FourthActivity.class);
        i.putExtra("MR_NO",MR_NO);
        i.putExtra("back",1);
        startActivity(i);
    }
    @Override
    public void onBackPressed(){
        Intent i = new Intent(this, FourthActivity.class);
        i.putExtra("MR_NO", MR_NO);
        i.putExtra("back", 1);
        startActivity(i);
    }
}
