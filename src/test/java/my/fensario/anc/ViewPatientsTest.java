/*
 * Checks the patient table that MainMenu's View All opens, and the page for one patient. setUp
 * seeds one patient at each status: one downloaded and already sent, one finished with two unsent
 * visits, and one still being entered. The row tests read cells by column index, and read the
 * status icon by the drawable resource it was created from. A tap on a name cell starts
 * ViewSpecificPatient with MR_NO.
 */
package my.fensario.anc;

import static my.fensario.anc.TestSupport.click;
import static my.fensario.anc.TestSupport.next;
import static my.fensario.anc.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The table of all patients from MainMenu's View All, and one patient's page. */
@RunWith(RobolectricTestRunner.class)
public class ViewPatientsTest {

    private DatabaseHelper db;
    private long waiting;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.logInSampleLhv();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Downloaded at login (1) with one visit, sent long ago.
        db.insert_patients(new JSONArray().put(TestSupport.downloadedPatient("sent", 9001)));
        // Finished and waiting to be sent (2), with two visits.
        waiting = db.insert_activity2(101, 3301, "waiting", "ali", "House 5", "", "03002222222", "25", "None ");
        db.insert_activity3(waiting, "1/5/2026", "8/2/2027", "2", "1", "0", "B+", "5.2", "MUAC > 21", "No.", "No.", "No.", "No.", "No.");
        // Two visits a month apart; the table should show the later date.
        visit(waiting, "01/09/2026", "60");
        visit(waiting, "01/10/2026", "62");
        db.insert_activity6(waiting, "No", "No", "No", "No", "No", "No", "No", "none");
        // Still being entered (3).
        db.insert_activity2(101, 3301, "incomplete", "h", "a", "", "03003333333", "30", "None ");
    }

    /**
     * Each visit gets ANC number 0 and the given weight; the page test reads that weight back.
     */
    private void visit(long mrNo, String date, String weight) {
        db.insert_ANC(mrNo, 0, 101, 3301, date, "10:00:00", "20", "Single", weight, "98", "80", "120/80", "11", "", "", "", "",
                "", "", "", "", "", "", "", "", "24", "Negative", "Negative", "No.", "fine", 3);
    }

    private ViewAllPatients viewAll() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        click(menu, "View All");
        return next(menu, ViewAllPatients.class);
    }

    /**
     * Column 0 is the ANC number, 1 the name, 2 the husband, 3 the contact, 4 the latest visit
     * date and 5 the status icon.
     */
    private static String cell(TableRow row, int column) {
        return ((TextView) row.getChildAt(column)).getText().toString();
    }

    /**
     * Compares icons by the resource id that Robolectric recorded for the drawable.
     */
    private static int icon(TableRow row) {
        return shadowOf(((ImageView) row.getChildAt(5)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void oneRowAPatientWithHerLatestVisitAndTheIconOfHerStatus() {
        TableLayout table = viewAll().findViewById(R.id.main_table);
        // One row per patient, with no header row in main_table.
        assertEquals(3, table.getChildCount());

        // The rows run in the reverse of setUp's insertion order, and these indexes depend on it.
        TableRow incomplete = (TableRow) table.getChildAt(0);
        assertEquals("incomplete", cell(incomplete, 1));
        assertEquals(R.drawable.warning_new, icon(incomplete));

        TableRow unsent = (TableRow) table.getChildAt(1);
        assertEquals("waiting", cell(unsent, 1));
        assertEquals("ali", cell(unsent, 2));
        assertEquals("03002222222", cell(unsent, 3));
        // The later of her two visits.
        assertEquals("01/10/2026", cell(unsent, 4));
        assertEquals(R.drawable.wait_new, icon(unsent));

        TableRow sent = (TableRow) table.getChildAt(2);
        // The downloaded patient's first column shows the ANC number she came with.
        assertEquals("9001", cell(sent, 0));
        assertEquals(R.drawable.tick_mark_new, icon(sent));
    }

    @Test
    public void aSentPatientWithAnUnsentRevisitShowsAsWaiting() {
        long sent = db.findMR(9001);
        // A revisit at status 2 on the patient who was already sent.
        db.insert_ANC(sent, 9001, 101, 3301, "02/12/2026", "10:00:00", "30", "Single", "64", "98", "80", "120/80", "11", "", "",
                "", "", "", "", "", "", "", "", "", "", "24", "Negative", "Negative", "No.", "revisit", 2);
        // She keeps her place as the third row.
        TableRow row = (TableRow) ((TableLayout) viewAll().findViewById(R.id.main_table)).getChildAt(2);

        assertEquals("sent", cell(row, 1));
        assertEquals("02/12/2026", cell(row, 4));
        // One unsent visit is enough to show her as waiting again, and her date moves to the new
        // visit.
        assertEquals(R.drawable.wait_new, icon(row));
    }

    @Test
    public void aTapOnANameOpensThePatientWithHerDetailsAndEveryVisit() {
        ViewAllPatients all = viewAll();
        TableRow row = (TableRow) ((TableLayout) all.findViewById(R.id.main_table)).getChildAt(1);
        // The tap goes to the name cell, column 1.
        row.getChildAt(1).performClick();
        ViewSpecificPatient patient = next(all, ViewSpecificPatient.class);
        assertEquals(waiting, patient.getIntent().getLongExtra("MR_NO", 0));

        assertEquals("waiting", text(patient, R.id.retrievepatientname));
        assertEquals("House 5", text(patient, R.id.retrievepatientaddress));
        assertEquals("8/2/2027", text(patient, R.id.retrieveedd));
        assertEquals("none", text(patient, R.id.retrieve_anyOther));
        LinearLayout visits = patient.findViewById(R.id.container_viewRecords);
        // One child per visit; child 1 holds the second visit inserted, with weight 62.
        assertEquals(2, visits.getChildCount());
        assertEquals("Weight: 62 , Temp. : 98",
                ((TextView) visits.getChildAt(1).findViewById(R.id.textView_weighttemp)).getText().toString());
    }

    @Test
    public void theHeaderHidesTheDetailsAndShowsThemAgain() {
        ViewSpecificPatient patient = TestSupport.open(ViewSpecificPatient.class, waiting);
        // Clicking the header text hides the details while the visit list stays visible; a second
        // click shows the details again.
        click(patient, "Patient details");
        assertEquals(View.GONE, patient.findViewById(R.id.retrievepatientname).getVisibility());
        assertEquals(View.GONE, patient.findViewById(R.id.View_compCurrentPreg).getVisibility());
        assertEquals(View.VISIBLE, patient.findViewById(R.id.container_viewRecords).getVisibility());
        click(patient, "Patient details");
        assertEquals(View.VISIBLE, patient.findViewById(R.id.retrievepatientname).getVisibility());
        assertEquals(View.VISIBLE, patient.findViewById(R.id.View_compCurrentPreg).getVisibility());
    }
}
