/*
 * Lists every patient matching the search passed from VerifyRevisitPatient as an underlined,
 * clickable TextView added to the linear1 layout, one per match. The "contact" and "name" extras
 * decide the query: contact "0" means a name search, name "0" a contact search. Tapping a row
 * opens RevisitPage with that row's MR_NO.
 */
package my.fensario.anc;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

public class VerifyRevisitPatient_2 extends AppCompatActivity  {

    private String  contact, name;
    /**
     * Ends up holding the MR_NO of the last row built; the click listeners do not read it.
     */
    private long mr_no;
    /**
     * Being a field, any listener reading it would see its value after the loop, equal to rows.
     * That is why each row copies its MR_NO into the final local rowMrNo.
     */
    private int currentIndex;
    private List<PatientDetailData> check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_revisit_patient2);

        Bundle extras = getIntent().getExtras();
        contact = extras.getString("contact");
        name = extras.getString("name");

        LinearLayout lnr = (LinearLayout)findViewById(R.id.linear1);
        DatabaseHelper db = DatabaseHelper.getInstance(VerifyRevisitPatient_2.this);
        db.getReadableDatabase();

        // Exactly one extra is expected to be "0". If neither is, check stays null before size()
        // is called below.
        if(contact.matches("0")) {
             check = db.verifyPatientwithNAME(name);
        }
        else if(name.matches("0")){
             check = db.verifyPatientwithContact(contact);
        }

        int rows = check.size();

        TextView[] textView = new TextView[rows];
        for (currentIndex = 0; currentIndex < rows; currentIndex++)
        {
            // These locals shadow the fields name and contact inside the loop only.
            String name = check.get(currentIndex).patient_name;
            String name_husband = check.get(currentIndex).husband_name;
            String contact = check.get(currentIndex).contact;
            // Each row opens its own patient.
            final long rowMrNo = check.get(currentIndex).MR_NO;
            mr_no = rowMrNo;

            textView[currentIndex] = new TextView(this);
            textView[currentIndex].setLayoutParams(new TableRow.LayoutParams());
            textView[currentIndex].setClickable(true);
            textView[currentIndex].setPadding(20,10,30,30);
            // ORs the underline flag into the existing paint flags, so other flags already set are
            // kept.
            textView[currentIndex].setPaintFlags(textView[currentIndex].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView[currentIndex].setText("Patient Name:  " + name + ", Husband Name:  " + name_husband + ", contact: " + contact);
            textView[currentIndex].setTextSize(20);
            textView[currentIndex].setTextColor(ContextCompat.getColor(this, R.color.button2));
            textView[currentIndex].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent myIntent = new Intent(VerifyRevisitPatient_2.this, RevisitPage.class);
                        myIntent.putExtra("MR_NO", rowMrNo);
                        startActivity(myIntent);


                    }
                });
            lnr.addView(textView[currentIndex]);
        }
    }
}
