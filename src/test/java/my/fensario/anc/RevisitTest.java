/*
 * Drives the revisit path in Robolectric. setUp seeds three patients in the app's database. search
 * opens MainMenu, taps New Record and queries VerifyRevisitPatient, and the results screen
 * VerifyRevisitPatient_2 lists one TextView per match; tapping one starts RevisitPage with MR_NO.
 * The save tests open RevisitPage directly for sara and read back what the database then holds.
 */
package my.fensario.anc;

import static my.fensario.anc.TestSupport.click;
import static my.fensario.anc.TestSupport.enter;
import static my.fensario.anc.TestSupport.next;
import static my.fensario.anc.TestSupport.select;
import static my.fensario.anc.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Finding a returning patient from MainMenu's New Record, and recording her revisit. */
@RunWith(RobolectricTestRunner.class)
public class RevisitTest {

    private DatabaseHelper db;
    private long sara;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.logInSampleLhv();
        // Fetched after TestSupport.setUp has closed and cleared the previous DatabaseHelper
        // instance, so this test gets a new one.
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // sara and sana share the contact prefix 0300123, which the first test relies on to get
        // exactly two contact matches.
        sara = finished("sara bibi", "03001234567", 7001);
        finished("sana bibi", "03001234999", 7002);
        // sadia gets only the first registration step, with no visit and no status update, so she
        // must stay out of every result even though her contact also begins with 0300123.
        db.insert_activity2(101, 3301, "sadia", "h", "a", "", "03001234888", "30", "None ");
    }

    /** A registered patient at status 2 with the ANC number she was given and one visit. */
    private long finished(String name, String contact, long anc) {
        // insert_activity2 returns the new MR number, which every later call for this patient keys
        // on.
        long mrNo = db.insert_activity2(101, 3301, name, "ali", "a", "", contact, "25", "None ");
        // Her one earlier visit, with weight 60; the revisit test compares its own weight against
        // it.
        db.insert_ANC(mrNo, 0, 101, 3301, "01/11/2026", "10:00:00", "20", "Single", "60", "98", "80", "120/80", "11", "",
                "", "", "", "", "", "", "", "", "", "", "", "24", "Negative", "Negative", "No.", "first", 3);
        db.insert_activity6(mrNo, "No", "No", "No", "No", "No", "No", "No", "none");
        // Status 2 with the given ANC number makes her a finished patient that the revisit search
        // can find.
        db.updatePatientStatus(mrNo, 2, anc);
        return mrNo;
    }

    /**
     * Each call builds a new MainMenu, so every search starts from a fresh screen; the caller
     * takes whatever the search page started next.
     */
    private VerifyRevisitPatient search(String what) {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        click(menu, "New Record");
        VerifyRevisitPatient find = next(menu, VerifyRevisitPatient.class);
        type(find, R.id.editText_givencnic, what);
        click(find, "Search");
        return find;
    }

    /**
     * linear1 holds one child per matching patient.
     */
    private static LinearLayout matches(VerifyRevisitPatient_2 list) {
        return list.findViewById(R.id.linear1);
    }

    @Test
    public void digitsSearchTheContactOtherTextTheNameAndATapOpensTheRevisit() {
        // A digits-only query matches contacts: sara and sana, but not sadia.
        VerifyRevisitPatient_2 byContact = next(search("0300123"), VerifyRevisitPatient_2.class);
        assertEquals(2, matches(byContact).getChildCount());

        // A letters query matches names regardless of case, so SARA finds sara bibi but not sana
        // bibi.
        VerifyRevisitPatient_2 byName = next(search("SARA"), VerifyRevisitPatient_2.class);
        assertEquals(1, matches(byName).getChildCount());
        TextView match = (TextView) matches(byName).getChildAt(0);
        assertTrue(match.getText().toString().contains("sara bibi"));
        // The tap must start RevisitPage and carry her MR number under MR_NO.
        match.performClick();
        Intent revisit = shadowOf(byName).getNextStartedActivity();
        assertEquals(RevisitPage.class.getName(), revisit.getComponent().getClassName());
        assertEquals(sara, revisit.getLongExtra("MR_NO", 0));
    }

    @Test
    public void noMatchShowsTheErrorDialogAndAnEmptySearchIsMarked() {
        // sadia is still being registered (status 3), so she can't be found yet.
        VerifyRevisitPatient find = search("sadia");
        // With no match, the search page shows an AlertDialog instead of starting the results
        // screen.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No patient records for this name. Please enter the registered name or contact.",
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(find).getNextStartedActivity());

        // An empty query marks the field with an error and again starts nothing.
        type(find, R.id.editText_givencnic, "");
        click(find, "Search");
        assertNotNull(((TextView) find.findViewById(R.id.editText_givencnic)).getError());
        assertNull(shadowOf(find).getNextStartedActivity());
    }

    /**
     * Opens RevisitPage as the results list would, with sara's MR_NO.
     */
    private RevisitPage revisit() {
        return TestSupport.open(RevisitPage.class, sara);
    }

    @Test
    public void aRevisitIsSavedAtStatus2WithTheAncNumberAndAdviceOnALowerWeight() {
        RevisitPage page = revisit();
        // enter moves the focus away, which runs the field's check; a weight of 58 is below her
        // earlier 60, and the weight advice shows at once.
        enter(page, R.id.editText_wop2, "24");
        enter(page, R.id.editText_weight2, "58");
        assertEquals(View.VISIBLE, page.findViewById(R.id.advice_weight).getVisibility());
        enter(page, R.id.editText_temp2, "98");
        enter(page, R.id.editText_pulse2, "82");
        enter(page, R.id.editText_bp_top2, "118");
        enter(page, R.id.editText_bp_bottom2, "78");
        // An hb of 10.5 brings up the hb advice as well.
        enter(page, R.id.editText_hb2, "10.5");
        assertEquals(View.VISIBLE, page.findViewById(R.id.advice_hb).getVisibility());
        enter(page, R.id.editText_muac2, "23");
        select(page, R.id.spinner_ultra2, "No");
        select(page, R.id.spinner_refer2, "No");
        type(page, R.id.editText_lhvcomment2, "second visit");
        // Save returns to MainMenu only when every required field passes, which the next line
        // relies on.
        click(page, "Save");

        next(page, MainMenu.class);
        List<AntenatalVisitRecordData> visits = db.getOneAntenatalRecord(sara);
        // Two visits now: the one from setUp and this revisit.
        assertEquals(2, visits.size());
        AntenatalVisitRecordData last = db.getLastVisitRecord(sara).get(0);
        assertEquals("58", last.wt);
        // The two blood pressure fields are stored joined by a slash, 118 and 78 giving 118/78.
        assertEquals("118/78", last.bp);
        // The refer spinner's No is stored with a trailing dot.
        assertEquals("No.", last.refer);
        // The revisit takes sara's ANC number 7001 and status 2, so it waits to be sent.
        assertEquals(Integer.valueOf(7001), last.anc_reg_no);
        assertEquals(Integer.valueOf(2), last.transfer_status);
    }

    @Test
    public void aRevisitWithAnEmptyRequiredFieldIsMarkedAndNotSaved() {
        RevisitPage page = revisit();
        enter(page, R.id.editText_wop2, "24");
        // Only the weeks field is filled before Save.
        click(page, "Save");

        assertNotNull(((TextView) page.findViewById(R.id.editText_weight2)).getError());
        // The refer spinner is marked through its separate error TextView.
        assertNotNull(((TextView) page.findViewById(R.id.textView_referError2)).getError());
        // Nothing is started and no visit is added, so a failed Save leaves the database as setUp
        // made it.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(1, db.getOneAntenatalRecord(sara).size());
    }
}
