/*
 * Opens MainMenu for the sample LHV over a store holding three patients in different transfer
 * states. It checks that each button starts its screen and that the Logout dialog's two answers
 * either clear the session and prune the store or change nothing. The rows are written before the
 * activity is built, so the menu sees them from its start.
 */
package my.fensario.anc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private DatabaseHelper db;
    private MainMenu menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.logInSampleLhv();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // A downloaded patient (1) with a visit, a finished one waiting to be sent (2) and one
        // still being entered (3).
        db.insert_patients(new JSONArray().put(TestSupport.downloadedPatient("downloaded", 5001)));
        // Basic details, one visit and the insert_activity6 answers make this the patient the
        // comment above calls finished and waiting to be sent.
        long waiting = db.insert_activity2(101, 3301, "waiting", "h", "a", "", "03001234567", "25", "None ");
        db.insert_ANC(waiting, 0, 101, 3301, "01/01/2026", "10:00:00", "12", "", "60", "98", "80", "120/80", "11", "",
                "", "", "", "", "", "", "", "", "", "", "", "24", "", "", "No.", "ok", 3);
        db.insert_activity6(waiting, "No", "No", "No", "No", "No", "No", "No", "none");
        // Only basic details are saved, so this patient is still being entered.
        db.insert_activity2(101, 3301, "incomplete", "h", "a", "", "03001234568", "30", "None ");
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    /**
     * Reads the names of every stored patient, in the order getAllPatientDetails returns them.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (PatientDetailData patient : db.getAllPatientDetails()) names.add(patient.patient_name);
        return names;
    }

    @Test
    public void theButtonsOpenTheirScreens() {
        // Each click must start exactly its own screen; the started intent is taken from the
        // menu's record after each click.
        TestSupport.click(menu, "New Patient");
        assertEquals(SecondActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(menu, "New Record");
        assertEquals(VerifyRevisitPatient.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(menu, "View All");
        assertEquals(ViewAllPatients.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutYesKeepsOnlyUnsentRowsClearsTheSessionAndOpensLoginPage() {
        TestSupport.click(menu, "Logout");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the work posted by the dialog's answer runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the waiting patient remains: both the downloaded patient and the one still being
        // entered are removed.
        assertEquals(List.of("waiting"), names());
        // The downloaded patient's visit goes too, leaving only the waiting patient's one visit.
        assertEquals(1, db.getAllAntenatalRecords().size());
        assertFalse(SharedPrefManager.getInstance(menu).isLoggedIn());
        assertTrue(menu.isFinishing());
        // LoginPage's intent is read from the application's record of started activities, not the
        // menu's.
        assertEquals(LoginPage.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutNoChangesNothing() {
        TestSupport.click(menu, "Logout");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // All three patients are still there, the session holds and the menu stays open.
        assertEquals(3, names().size());
        assertTrue(SharedPrefManager.getInstance(menu).isLoggedIn());
        assertFalse(menu.isFinishing());
    }
}
