/*
 * Exercises the app's upload to HealthNet against the test server the whole JVM shares. Each test
 * seeds rows in the app's database and sends a connectivity broadcast, which the MainMenu built in
 * setUp receives. It then idles the main looper until the transfer_status columns or the toasts
 * settle, and reads what the server holds through its login answer. Sending runs in two rounds:
 * the patient first, which gives her an ANC number, then her visits and past pregnancies on a
 * later change. Where a test looks a patient up on the server, her name carries System.nanoTime,
 * because the server keeps rows from earlier tests.
 */
package my.fensario.anc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Sending to the HealthNet stand-in on the connectivity changes that MainMenu listens to. */
@RunWith(RobolectricTestRunner.class)
public class TransferDataTest {

    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.logInSampleLhv();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Built only so that its connectivity receiver is registered; no test touches the activity
        // itself.
        Robolectric.buildActivity(MainMenu.class).setup();
    }

    /**
     * Idling after the broadcast lets the receiver run. The requests it starts answer later, and
     * the tests wait for them with idleUntil.
     */
    private static void networkChanges() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null argument means no active network at all.
     */
    private static void network(NetworkInfo active) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(active);
    }

    /** A patient finished on the forms: status 2, with one visit and one past pregnancy. */
    private long finishedPatient(String name) {
        // No updatePatientStatus call is made here, yet the offline test reads status 2 for such a
        // patient.
        long mrNo = db.insert_activity2(101, 3301, name, "ali", "House 5", "", "03001234567", "27", "None ");
        db.insert_activity3(mrNo, "1/5/2026", "8/2/2027", "2", "1", "0", "B+", "5.2", "MUAC > 21", "No.", "No.", "No.", "No.", "No.");
        db.insert_ANC(mrNo, 0, 101, 3301, "01/09/2026", "10:00:00", "18", "Single", "60", "98", "80", "120/80", "11", "", "",
                "", "", "", "", "", "", "", "", "", "", "24", "Negative", "Negative", "No.", "fine", 3);
        db.insert_activity5(mrNo, 3301, "2020", "Live birth", "Normal", "No.", "No. ", "No.");
        db.insert_activity6(mrNo, "No", "No", "No", "No", "No", "No", "No", "none");
        return mrNo;
    }

    /**
     * The login answer carries the rows the server holds for the sample LHV, so it serves as a
     * read of the server's tables.
     */
    private static JSONArray heldByStandIn(String key) throws Exception {
        return TestSupport.post("login", Map.of("cnic", TestSupport.CNIC, "password", TestSupport.PASSWORD)).getJSONArray(key);
    }

    /**
     * A linear scan for the row with this ANC number. It returns null when there is none, so a
     * missing row makes the caller fail with a NullPointerException.
     */
    private static JSONObject withAnc(JSONArray rows, long anc) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("anc_reg_no") == anc) return rows.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void aFinishedPatientIsSentFirstAndHerVisitAndPregnancyOnTheNextChange() throws Exception {
        long mrNo = finishedPatient("transfer " + System.nanoTime());

        // On the first change only the patient is sent. Once she reaches status 1, her ANC number
        // appears on her visit and pregnancy, which sit at status 2 until the next change.
        networkChanges();
        TestSupport.idleUntil(() -> db.getOnePatientDetails(mrNo).get(0).transfer_status == 1);
        long anc = Long.parseLong(db.getOnePatientDetails(mrNo).get(0).anc_reg_no);
        AntenatalVisitRecordData visit = db.getOneAntenatalRecord(mrNo).get(0);
        PastPregnanciesData pregnancy = db.retrievePastByMR(mrNo).get(0);
        assertEquals(anc, visit.anc_reg_no.longValue());
        assertEquals(anc, pregnancy.anc_reg_no.longValue());
        assertEquals(Integer.valueOf(2), visit.transfer_status);
        assertEquals("27", withAnc(heldByStandIn("patient_details"), anc).getString("age"));

        // On the second change the visit and the pregnancy are sent, and both reach status 1.
        networkChanges();
        TestSupport.idleUntil(() -> db.getOneAntenatalRecord(mrNo).get(0).transfer_status == 1
                && db.retrievePastByMR(mrNo).get(0).transfer_status == 1);
        assertEquals("120/80", withAnc(heldByStandIn("antenatal_visits"), anc).getString("bp"));
        assertEquals("2020", withAnc(heldByStandIn("past_pregnancies"), anc).getString("year_of_preg"));
    }

    @Test
    public void aRevisitOfADownloadedPatientIsSentOnTheNextChange() throws Exception {
        Map<String, String> patient = TestSupport.patientForm("downloaded " + System.nanoTime());
        // The patient is created on the server directly and brought in through insert_patients, as
        // a login download would do; findMR maps her ANC number back to the local MR number.
        long anc = TestSupport.post("transferPD", patient).getLong("anc_reg_no");
        db.insert_patients(new JSONArray().put(withAnc(heldByStandIn("patient_details"), anc)));
        long mrNo = db.findMR(anc);
        // checkForAnc supplies her ANC number for the visit, and the final 2 marks the visit as
        // not yet sent.
        db.insert_ANC(mrNo, db.checkForAnc(mrNo), 101, 3301, "05/12/2026", "11:00:00", "30", "Single", "63", "98", "80",
                "110/70", "11", "", "", "", "", "", "", "", "", "", "", "", "", "24", "Negative", "Negative", "No.", "revisit", 2);

        networkChanges();
        TestSupport.idleUntil(() -> db.getOneAntenatalRecord(mrNo).get(0).transfer_status == 1);
        assertEquals("revisit", withAnc(heldByStandIn("antenatal_visits"), anc).getString("lhvcomments"));
    }

    @Test
    public void aVisitTheStandInRefusesStaysUnsent() throws Exception {
        long mrNo = finishedPatient("refused");
        // 424242 is an ANC number the server has not issued. It is set on the patient and her
        // visit, so the server refuses the visit.
        db.updatePatientStatus(mrNo, 1, 424242);
        db.updateANCAR(mrNo, 424242);

        networkChanges();
        TestSupport.idleUntil(() -> "Error Response from an antenatal record. ".equals(ShadowToast.getTextOfLatestToast()));
        // The refused visit keeps status 2, so it stays unsent.
        assertEquals(Integer.valueOf(2), db.getOneAntenatalRecord(mrNo).get(0).transfer_status);
    }

    @Test
    public void onlyTheVisitAndPregnancyTheStandInAcceptsAreMarkedSent() throws Exception {
        // A real ANC number from the server, for the rows that should be accepted.
        long anc = TestSupport.post("transferPD", TestSupport.patientForm("partly " + System.nanoTime())).getLong("anc_reg_no");
        long mrNo = finishedPatient("partly");
        // A second visit with 424242, which the server will refuse.
        db.insert_ANC(mrNo, 424242, 101, 3301, "02/10/2026", "10:00:00", "22", "Single", "61", "98", "80", "110/70", "11",
                "", "", "", "", "", "", "", "", "", "", "", "", "24", "Negative", "Negative", "No.", "refused", 2);
        db.insert_activity5(mrNo, 3301, "2018", "Live birth", "Normal", "No.", "No. ", "No.");
        db.insert_activity6(mrNo, "No", "No", "No", "No", "No", "No", "No", "none");
        // Status 1 means the patient herself counts as sent, so this change carries only visits
        // and pregnancies.
        db.updatePatientStatus(mrNo, 1, anc);
        // The first visit, still at ANC number 0, gets the real number. The next statement gives
        // the 2018 pregnancy 424242 and the 2020 one the real number, so each table holds one row
        // to accept and one to refuse.
        db.getWritableDatabase().execSQL("UPDATE antenatal_visit_records SET anc_reg_no = ? WHERE MR_NO = ? AND anc_reg_no = 0",
                new Object[]{anc, mrNo});
        db.getWritableDatabase().execSQL("UPDATE past_pregnancies SET anc_reg_no = CASE year_of_preg WHEN ? THEN ? ELSE ? END"
                + " WHERE MR_NO = ?", new Object[]{"2018", 424242, anc, mrNo});

        networkChanges();
        // An error toast and a success toast for each table show that refusing one row does not
        // hold back the other.
        TestSupport.idleUntil(() -> ShadowToast.showedToast("Error Response from an antenatal record. ")
                && ShadowToast.showedToast("Error Response From a past pregnancy. ")
                && ShadowToast.showedToast("Data of Antenatal Records sent to HealthNet.")
                && ShadowToast.showedToast("Data of Past Pregnancies sent to HealthNet."));
        for (AntenatalVisitRecordData visit : db.getOneAntenatalRecord(mrNo)) {
            // A row counts as sent (1) only if it carries the real number; the 424242 rows stay at
            // 2.
            assertEquals(visit.anc_reg_no == anc ? 1 : 2, visit.transfer_status.intValue());
        }
        for (PastPregnanciesData pregnancy : db.retrievePastByMR(mrNo)) {
            assertEquals(pregnancy.anc_reg_no == anc ? 1 : 2, pregnancy.transfer_status.intValue());
        }
    }

    @Test
    public void withoutWifiOrMobileDataNothingIsSent() {
        long mrNo = finishedPatient("offline");
        // No active network gives the offline toast.
        network(null);
        networkChanges();
        assertEquals("Internet NOT available right now.", ShadowToast.getTextOfLatestToast());

        // A connected Ethernet network gets the same toast, so per the test name only Wi-Fi or
        // mobile data start a send.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0,
                true, NetworkInfo.State.CONNECTED));
        networkChanges();
        assertEquals("Internet NOT available right now.", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(2), db.getOnePatientDetails(mrNo).get(0).transfer_status);
        // Exactly the two offline toasts were shown, so no send ran.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
