/*
 * Shows one patient's registration details and every antenatal visit for the MR_NO passed in the
 * launching intent. onCreate reads that extra, binds the label views and the value views, fills
 * the values from getOnePatientDetails, and then calls displayAntenatalVisitRecords, which
 * inflates one visit card per record into layout_container. dropdown_menu has the public void
 * method(View) signature that an android:onClick handler needs. It switches all label and value
 * views together between visible and gone, and the open field remembers which state they are in.
 */
package my.fensario.anc;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ViewSpecificPatient extends AppCompatActivity {

    /**
     * Label views. Each one except compCurrentPreg has a matching retrieve value view below, and
     * dropdown_menu hides or shows both sets in the same branch.
     */
    private TextView patientname;
    private TextView husbandname;
    private TextView patientaddress;
    private TextView contactNumber;
    private TextView cnic;
    private TextView ANCreg;
    private TextView lmp;
    private TextView edd;
    private TextView gravida;
    private TextView para;
    private TextView abortion;
    private TextView blood_group;
    private TextView height;
    private TextView muacfirst;
    private TextView dm;
    private TextView hd;
    private TextView da;
    private TextView tb;
    private TextView hyp;
    private TextView asthma;
    private TextView epilepsy;
    private TextView anyOther;
    private TextView compCurrentPreg;
    private TextView ccp_hypertension;
    private TextView ccp_gb;
    private TextView ccp_anaemia;
    private TextView ccp_pe;
    private TextView ccp_other;
    /**
     * Value views, filled from the patient record in onCreate.
     */
    private TextView retrievepatientname;
    private TextView retrievehusbandname;
    private TextView retrievepatientaddress;
    private TextView retrieveContactNumber;
    private TextView retrievecnic;
    private TextView retrieveANCreg;
    private TextView retrievelmp;
    private TextView retrieveedd;
    private TextView retrievegravida;
    private TextView retrievepara;
    private TextView retrieveabortion;
    private TextView retrieveBlood_group;
    private TextView retrieveheight;
    private TextView retrievemuacfirst;
    private TextView retrievedm;
    private TextView retrievehd;
    private TextView retrieveda;
    private TextView retrievetb;
    private TextView retrieve_hyp;
    private TextView retrieve_asthma;
    private TextView retrieve_epilepsy;
    private TextView retrieve_anyOther;
    private TextView retrieve_ccp_hypertension;
    private TextView retrieve_ccp_gb;
    private TextView retrieve_ccp_anaemia;
    private TextView retrieve_ccp_pe;
    private TextView retrieve_ccp_other;

    /**
     * Parent that receives one inflated visit card per record, appended in list order.
     */
    private LinearLayout layout_container;
    /**
     * These card fields hold only the views of the most recently inflated card, because each pass
     * of displayAntenatalVisitRecords overwrites them.
     */
    private TextView textView_dateTime;
    private TextView textView_viewweeks;
    private TextView textView_viewtype;
    private TextView textView_pulsebp;
    private TextView textView_weighttemp;
    private TextView textView_hbGage;
    private TextView textView_muac;
    private TextView textView_statusComments;

    private DatabaseHelper db_helper;

    /**
     * 1 means the details are shown and 0 means hidden. onCreate sets it to 1, so the first
     * dropdown_menu call hides the details. dropdown_menu treats any value other than 0 as shown.
     */
    private int open; //To collapse and Expand
    /**
     * Medical record number taken from the launching intent. It is the key for both the
     * patient-details query and the visit query.
     */
    private long MR_NO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_specific_patient);

        // The activity must be started with extras. getExtras returns null when there are none,
        // and the next line would then fail. If the MR_NO key is missing, getLong returns 0 and
        // both queries run with 0.
        Bundle receiveData = getIntent().getExtras();
        MR_NO = receiveData.getLong("MR_NO");

        // Starts in the shown state, matching the first call to dropdown_menu, which hides.
        open = 1;
        layout_container = (LinearLayout) findViewById(R.id.container_viewRecords);

        // These lookups only work after setContentView, because they search the layout it set.
        patientname = (TextView) findViewById(R.id.viewpatientname);
        husbandname = (TextView) findViewById(R.id.ViewHusbandName);
        patientaddress = (TextView) findViewById(R.id.Viewpatientaddress);
        contactNumber = (TextView) findViewById(R.id.ViewContactNumber);
        cnic = (TextView) findViewById(R.id.ViewCNIC);
        ANCreg = (TextView) findViewById(R.id.ViewANCreg);
        lmp = (TextView) findViewById(R.id.Viewlmp);
        edd = (TextView) findViewById(R.id.View_edd);
        gravida = (TextView) findViewById(R.id.View_gravida);
        para = (TextView) findViewById(R.id.View_para);
        abortion = (TextView) findViewById(R.id.View_abortion);
        blood_group = (TextView) findViewById(R.id.View_bloodgroup);
        height = (TextView) findViewById(R.id.View_height);
        muacfirst = (TextView) findViewById(R.id.View_muac);
        dm = (TextView) findViewById(R.id.View_dm);
        hd = (TextView) findViewById(R.id.View_hd);
        da = (TextView) findViewById(R.id.View_da);
        tb = (TextView) findViewById(R.id.View_TB);
        hyp = (TextView) findViewById(R.id.View_hyp);
        asthma = (TextView) findViewById(R.id.View_asthma);
        epilepsy = (TextView) findViewById(R.id.View_epilepsy);
        anyOther = (TextView) findViewById(R.id.View_anyother);
        compCurrentPreg = (TextView) findViewById(R.id.View_compCurrentPreg);
        ccp_hypertension = (TextView) findViewById(R.id.View_ccp_hypertension);
        ccp_gb = (TextView) findViewById(R.id.View_ccp_gb);
        ccp_anaemia = (TextView) findViewById(R.id.View_ccp_anaemia);
        ccp_pe = (TextView) findViewById(R.id.View_ccp_pe);
        ccp_other = (TextView) findViewById(R.id.View_ccp_other);


        retrievepatientname = (TextView) findViewById(R.id.retrievepatientname);
        retrievehusbandname = (TextView) findViewById(R.id.retrievehusbandname);
        retrievepatientaddress = (TextView) findViewById(R.id.retrievepatientaddress);
        retrieveContactNumber = (TextView) findViewById(R.id.retrieveContactNumber);
        retrievecnic = (TextView) findViewById(R.id.retrievecnic);
        retrieveANCreg = (TextView) findViewById(R.id.retrieveANCreg);
        retrievelmp = (TextView) findViewById(R.id.retrievelmp);
        retrieveedd = (TextView) findViewById(R.id.retrieveedd);
        retrievegravida = (TextView) findViewById(R.id.retrievegravida);
        retrievepara = (TextView) findViewById(R.id.retrievepara);
        retrieveabortion = (TextView) findViewById(R.id.retrieveabortion);
        retrieveBlood_group = (TextView) findViewById(R.id.retrieveBlood_group);
        retrieveheight = (TextView) findViewById(R.id.retrieveheight);
        retrievemuacfirst = (TextView) findViewById(R.id.retrievemuacfirst);
        retrievedm = (TextView) findViewById(R.id.retrievedm);
        retrievehd = (TextView) findViewById(R.id.retrievehd);
        retrieveda = (TextView) findViewById(R.id.retrieveda);
        retrievetb = (TextView) findViewById(R.id.retrievetb);
        retrieve_hyp = (TextView) findViewById(R.id.retrieve_hyp);
        retrieve_asthma = (TextView) findViewById(R.id.retrieve_asthma);
        retrieve_epilepsy = (TextView) findViewById(R.id.retrieve_epilepsy);
        retrieve_anyOther = (TextView) findViewById(R.id.retrieve_anyOther);
        retrieve_ccp_hypertension = (TextView) findViewById(R.id.retrieve_ccp_hypertension);
        retrieve_ccp_gb = (TextView) findViewById(R.id.retrieve_ccp_gb);
        retrieve_ccp_anaemia = (TextView) findViewById(R.id.retrieve_ccp_anaemia);
        retrieve_ccp_pe = (TextView) findViewById(R.id.retrieve_ccp_pe);
        retrieve_ccp_other = (TextView) findViewById(R.id.retrieve_ccp_other);

        // Same shared helper instance that ViewAllPatients uses. The database returned by
        // getReadableDatabase is not kept; the later reads go through the helper's own query
        // methods.
        db_helper = DatabaseHelper.getInstance(ViewSpecificPatient.this);
        db_helper.getReadableDatabase();

        //-------- Getting One Patient Details Data -----------//.
        List<PatientDetailData> patientDetailsList = db_helper.getOnePatientDetails(MR_NO);
        // If the query returns several records, each pass overwrites the same views, so the last
        // record's values stay on screen. An empty list leaves the value views with whatever text
        // the layout gave them.
        int allData = patientDetailsList.size();
        for (int i = 0; i < allData; i++) {

            retrievepatientname.setText(patientDetailsList.get(i).patient_name);
            retrievehusbandname.setText(patientDetailsList.get(i).husband_name);
            retrievepatientaddress.setText(patientDetailsList.get(i).address);
            retrieveContactNumber.setText(patientDetailsList.get(i).contact);
            retrievecnic.setText(patientDetailsList.get(i).cnic);
            retrieveANCreg.setText(patientDetailsList.get(i).anc_reg_no);
            retrievelmp.setText(patientDetailsList.get(i).lmp);
            retrieveedd.setText(patientDetailsList.get(i).edd);
            retrievegravida.setText(patientDetailsList.get(i).gravida);
            retrievepara.setText(patientDetailsList.get(i).para);
            retrieveabortion.setText(patientDetailsList.get(i).abortion);
            retrieveBlood_group.setText(patientDetailsList.get(i).blood_group);
            retrieveheight.setText(patientDetailsList.get(i).height);
            retrievemuacfirst.setText(patientDetailsList.get(i).muac_first);
            retrievedm.setText(patientDetailsList.get(i).past_diabetesmellitus);
            retrievehd.setText(patientDetailsList.get(i).past_heartDisease);
            retrieveda.setText(patientDetailsList.get(i).past_drugAllergy);
            retrievetb.setText(patientDetailsList.get(i).past_TB);
            retrieve_hyp.setText(patientDetailsList.get(i).past_hypertension);
            retrieve_asthma.setText(patientDetailsList.get(i).past_asthma);
            retrieve_epilepsy.setText(patientDetailsList.get(i).past_epilepsy);
            retrieve_anyOther.setText(patientDetailsList.get(i).past_anyOther);
            retrieve_ccp_hypertension.setText(patientDetailsList.get(i).complication_hypertension);
            retrieve_ccp_gb.setText(patientDetailsList.get(i).complication_GD);
            retrieve_ccp_anaemia.setText(patientDetailsList.get(i).complication_anaemia);
            retrieve_ccp_pe.setText(patientDetailsList.get(i).complication_preeclampsia);
            retrieve_ccp_other.setText(patientDetailsList.get(i).complication_other);

        }

        // Runs once per onCreate. It never clears layout_container, so calling it a second time
        // would append a duplicate set of cards.
        displayAntenatalVisitRecords();

    }

    /**
     * Toggles the details section. The view argument is used only to reach the static VISIBLE and
     * GONE constants. GONE takes a view out of the layout, so the section's space collapses. A new
     * detail field must be added to both branches, or it will stay stuck in one state.
     */
    public void dropdown_menu(View view)  {

        // Only 0, the hidden state, takes this branch. It shows every label and value and records
        // the shown state.
        if (open == 0) {
            patientname.setVisibility(view.VISIBLE);
            husbandname.setVisibility(view.VISIBLE);
            patientaddress.setVisibility(view.VISIBLE);
            contactNumber.setVisibility(view.VISIBLE);
            cnic.setVisibility(view.VISIBLE);
            ANCreg.setVisibility(view.VISIBLE);
            lmp.setVisibility(view.VISIBLE);
            edd.setVisibility(view.VISIBLE);
            gravida.setVisibility(view.VISIBLE);
            para.setVisibility(view.VISIBLE);
            abortion.setVisibility(view.VISIBLE);
            blood_group.setVisibility(view.VISIBLE);
            height.setVisibility(view.VISIBLE);
            muacfirst.setVisibility(view.VISIBLE);
            dm.setVisibility(view.VISIBLE);
            hd.setVisibility(view.VISIBLE);
            da.setVisibility(view.VISIBLE);
            tb.setVisibility(view.VISIBLE);
            hyp.setVisibility(view.VISIBLE);
            asthma.setVisibility(view.VISIBLE);
            epilepsy.setVisibility(view.VISIBLE);
            anyOther.setVisibility(view.VISIBLE);
            compCurrentPreg.setVisibility(view.VISIBLE);
            ccp_hypertension.setVisibility(view.VISIBLE);
            ccp_gb.setVisibility(view.VISIBLE);
            ccp_anaemia.setVisibility(view.VISIBLE);
            ccp_pe.setVisibility(view.VISIBLE);
            ccp_other.setVisibility(view.VISIBLE);

            retrievepatientname.setVisibility(view.VISIBLE);
            retrievehusbandname.setVisibility(view.VISIBLE);
            retrievepatientaddress.setVisibility(view.VISIBLE);
            retrieveContactNumber.setVisibility(view.VISIBLE);
            retrievecnic.setVisibility(view.VISIBLE);
            retrieveANCreg.setVisibility(view.VISIBLE);
            retrievelmp.setVisibility(view.VISIBLE);
            retrieveedd.setVisibility(view.VISIBLE);
            retrievegravida.setVisibility(view.VISIBLE);
            retrievepara.setVisibility(view.VISIBLE);
            retrieveabortion.setVisibility(view.VISIBLE);
            retrieveBlood_group.setVisibility(view.VISIBLE);
            retrieveheight.setVisibility(view.VISIBLE);
            retrievemuacfirst.setVisibility(view.VISIBLE);
            retrievedm.setVisibility(view.VISIBLE);
            retrievehd.setVisibility(view.VISIBLE);
            retrieveda.setVisibility(view.VISIBLE);
            retrievetb.setVisibility(view.VISIBLE);
            retrieve_hyp.setVisibility(view.VISIBLE);
            retrieve_asthma.setVisibility(view.VISIBLE);
            retrieve_epilepsy.setVisibility(view.VISIBLE);
            retrieve_anyOther.setVisibility(view.VISIBLE);
            retrieve_ccp_hypertension.setVisibility(view.VISIBLE);
            retrieve_ccp_gb.setVisibility(view.VISIBLE);
            retrieve_ccp_anaemia.setVisibility(view.VISIBLE);
            retrieve_ccp_pe.setVisibility(view.VISIBLE);
            retrieve_ccp_other.setVisibility(view.VISIBLE);


            open = 1;
        } else {
            patientname.setVisibility(view.GONE);
            husbandname.setVisibility(view.GONE);
            patientaddress.setVisibility(view.GONE);
            contactNumber.setVisibility(view.GONE);
            cnic.setVisibility(view.GONE);
            ANCreg.setVisibility(view.GONE);
            lmp.setVisibility(view.GONE);
            edd.setVisibility(view.GONE);
            gravida.setVisibility(view.GONE);
            para.setVisibility(view.GONE);
            abortion.setVisibility(view.GONE);
            blood_group.setVisibility(view.GONE);
            height.setVisibility(view.GONE);
            muacfirst.setVisibility(view.GONE);
            dm.setVisibility(view.GONE);
            hd.setVisibility(view.GONE);
            da.setVisibility(view.GONE);
            tb.setVisibility(view.GONE);
            hyp.setVisibility(view.GONE);
            asthma.setVisibility(view.GONE);
            epilepsy.setVisibility(view.GONE);
            anyOther.setVisibility(view.GONE);
            compCurrentPreg.setVisibility(view.GONE);
            ccp_hypertension.setVisibility(view.GONE);
            ccp_gb.setVisibility(view.GONE);
            ccp_anaemia.setVisibility(view.GONE);
            ccp_pe.setVisibility(view.GONE);
            ccp_other.setVisibility(view.GONE);

            retrievepatientname.setVisibility(view.GONE);
            retrievehusbandname.setVisibility(view.GONE);
            retrievepatientaddress.setVisibility(view.GONE);
            retrieveContactNumber.setVisibility(view.GONE);
            retrievecnic.setVisibility(view.GONE);
            retrieveANCreg.setVisibility(view.GONE);
            retrievelmp.setVisibility(view.GONE);
            retrieveedd.setVisibility(view.GONE);
            retrievegravida.setVisibility(view.GONE);
            retrievepara.setVisibility(view.GONE);
            retrieveabortion.setVisibility(view.GONE);
            retrieveBlood_group.setVisibility(view.GONE);
            retrieveheight.setVisibility(view.GONE);
            retrievemuacfirst.setVisibility(view.GONE);
            retrievedm.setVisibility(view.GONE);
            retrievehd.setVisibility(view.GONE);
            retrieveda.setVisibility(view.GONE);
            retrievetb.setVisibility(view.GONE);
            retrieve_hyp.setVisibility(view.GONE);
            retrieve_asthma.setVisibility(view.GONE);
            retrieve_epilepsy.setVisibility(view.GONE);
            retrieve_anyOther.setVisibility(view.GONE);
            retrieve_ccp_hypertension.setVisibility(view.GONE);
            retrieve_ccp_gb.setVisibility(view.GONE);
            retrieve_ccp_anaemia.setVisibility(view.GONE);
            retrieve_ccp_pe.setVisibility(view.GONE);
            retrieve_ccp_other.setVisibility(view.GONE);
            open = 0;
        }
    }

    /**
     * Queries every visit for MR_NO and appends one inflated view_visit_records card per record to
     * layout_container, in list order, numbered from 1. It fetches the shared helper again, so it
     * does not depend on onCreate having set db_helper.
     */
    public void displayAntenatalVisitRecords()
    {
        db_helper = DatabaseHelper.getInstance(ViewSpecificPatient.this);

        List<AntenatalVisitRecordData> visitRecordsList = db_helper.getOneAntenatalRecord(MR_NO);
        int size = visitRecordsList.size();

        // An empty visit list adds no cards.
        for(int i = 0; i < size; i++)
        {
            // Gets the inflater from the base context on every pass.
            LayoutInflater vi = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout params on the XML root are not applied. The card
            // takes the container's defaults when it is added on the next line.
            View v = vi.inflate(R.layout.view_visit_records, null);
            // Added before it is filled, which does not matter because the text is set on its own
            // child views below.
            layout_container.addView(v);

            // Looks up views inside v, the new card, not inside the activity. An activity-level
            // lookup would find the first card's views, so later records would overwrite the first
            // card.
            textView_dateTime = (TextView) v.findViewById(R.id.textView_dateTime);
            // setTextSize takes 18 in scaled pixels, the same size on every line of the card.
            textView_dateTime.setTextSize(18);

            textView_viewweeks = (TextView) v.findViewById(R.id.textView_viewweeks);
            textView_viewweeks.setTextSize(18);

            textView_viewtype = (TextView) v.findViewById(R.id.textView_viewtype);
            textView_viewtype.setTextSize(18);

            textView_weighttemp = (TextView) v.findViewById(R.id.textView_weighttemp);
            textView_weighttemp.setTextSize(18);

            textView_pulsebp = (TextView) v.findViewById(R.id.textView_pulsebp);
            textView_pulsebp.setTextSize(18);

            textView_hbGage = (TextView) v.findViewById(R.id.textView_hbGage);
            textView_hbGage.setTextSize(18);

            textView_muac = (TextView) v.findViewById(R.id.textView_muac);
            textView_muac.setTextSize(18);


            textView_statusComments = (TextView) v.findViewById(R.id.textView_statusComments);
            textView_statusComments.setTextSize(18);

            // i is zero-based, so the first record is labelled 1. In string concatenation a null
            // field appears as the word null.
            textView_dateTime.setText((i+1) + ". Date: " + visitRecordsList.get(i).date + " , Time: " + visitRecordsList.get(i).time);
            textView_viewweeks.setText("Weeks of Pregnancy : " + visitRecordsList.get(i).wop);
            textView_viewtype.setText("Type of Pregnancy : " + visitRecordsList.get(i).top);
            // Each line joins two fields with a comma, so an empty field still leaves its label in
            // place.
            textView_weighttemp.setText("Weight: " + visitRecordsList.get(i).wt + " , Temp. : " + visitRecordsList.get(i).temp);
            textView_pulsebp.setText("Pulse: " + visitRecordsList.get(i).pulse + " , B.P " + visitRecordsList.get(i).bp);
            textView_hbGage.setText("Hb : " + visitRecordsList.get(i).hb + " , G-age: " + visitRecordsList.get(i).g_age);
            textView_muac.setText("MUAC: " + visitRecordsList.get(i).muac);
            // Last line of the card, showing the comment text stored with the visit.
            textView_statusComments.setText("Status/Comments: " + visitRecordsList.get(i).lhvcomments);
        }
    }
}
