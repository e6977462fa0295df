/*
 * Exercises DatabaseHelper directly on the Robolectric application's database. It covers three
 * things: how the insert_patients, insert_pps and insert_ars downloads treat a row missing a key,
 * how a fresh registration treats look-alike patients, and what onUpgrade leaves behind. Each test
 * starts from TestSupport.setUp and gets the helper through getInstance. findMR turns a downloaded
 * ANC number into the local MR number that retrievePastByMR, getOneAntenatalRecord and
 * getOnePatientDetails take.
 */
package my.fensario.anc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store's rules that the forms, the login download and an upgrade rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a downloaded row for ANC number ancRegNo at facility 3301 and LHV 101, with each
     * named key set to "1". Callers remove one key afterwards to get a row that lacks it.
     */
    private static JSONObject row(long ancRegNo, String... keys) throws Exception {
        JSONObject row = new JSONObject().put("anc_reg_no", ancRegNo).put("facility_code", 3301).put("lhv_emp_id", 101);
        for (String key : keys) row.put(key, "1");
        return row;
    }

    @Test
    public void aDownloadedRowThatLacksAKeyIsSkippedNotStoredAsACopyOfTheOneBefore() throws Exception {
        // Only the address is removed, so patient 9002 is incomplete and whole patient 9001 must
        // be the only one stored.
        JSONObject broken = TestSupport.downloadedPatient("broken", 9002);
        broken.remove("address");
        db.insert_patients(new JSONArray().put(TestSupport.downloadedPatient("whole", 9001)).put(broken));
        assertEquals(1, db.getAllPatientDetails().size());

        String[] pregnancy = {"year_of_preg", "outcome_of_preg", "mode_of_delivery", "complicationsPregnancy",
                "complicationsNatal", "complicationsPostNatal"};
        // Both pregnancy rows point at ANC 9001 and the second lacks mode_of_delivery, so exactly
        // one past pregnancy may end up under 9001's MR number.
        JSONObject lacking = row(9001, pregnancy);
        lacking.remove("mode_of_delivery");
        db.insert_pps(new JSONArray().put(row(9001, pregnancy)).put(lacking));
        long mrNo = db.findMR(9001);
        assertEquals(1, db.retrievePastByMR(mrNo).size());

        String[] visit = {"date", "time", "wop", "top", "wt", "temp", "pulse", "bp", "hb", "bd", "g_age", "pof", "lof", "fh",
                "fca", "placenta", "af", "fl", "fhr", "bsr", "uds", "muac", "HBSAg", "anti_hcv", "lhvcomments"};
        // Same check for visits: the row without bp must not add a second visit to 9001.
        JSONObject noBp = row(9001, visit);
        noBp.remove("bp");
        db.insert_ars(new JSONArray().put(row(9001, visit)).put(noBp));
        assertEquals(1, db.getOneAntenatalRecord(mrNo).size());
    }

    @Test
    public void registeringAgainWhenTwoPatientsShareNameHusbandAndContactLeavesBothAndAddsOne() throws Exception {
        // Both rows come from the same helper with the same name and differ in ANC number, 9101
        // and 9102.
        db.insert_patients(new JSONArray().put(TestSupport.downloadedPatient("twin", 9101))
                .put(TestSupport.downloadedPatient("twin", 9102)));
        // The new registration gets its own MR number, and the two kept rows must still carry
        // transfer status 1 and address "x", so neither was overwritten or merged.
        long mrNo = db.insert_activity2(101, 3301, "twin", "x", "new house", "", "x", "25", "None ");

        // Three rows: the two downloaded patients plus the new one.
        assertEquals(3, db.getAllPatientDetails().size());
        for (long anc : new long[]{9101, 9102}) {
            PatientDetailData kept = db.getOnePatientDetails(db.findMR(anc)).get(0);
            assertNotEquals(mrNo, kept.MR_NO.longValue());
            assertEquals(Integer.valueOf(1), kept.transfer_status);
            assertEquals("x", kept.address);
        }
        assertEquals("new house", db.getOnePatientDetails(mrNo).get(0).address);
    }

    @Test
    public void anUpgradeDropsEveryTableAndMakesThemAnew() {
        long mrNo = db.insert_activity2(101, 3301, "sara", "ali", "a", "", "03001234567", "25", "None ");
        db.insert_ANC(mrNo, 0, 101, 3301, "01/11/2026", "10:00:00", "20", "Single", "60", "98", "80", "120/80", "11", "",
                "", "", "", "", "", "", "", "", "", "", "", "24", "Negative", "Negative", "No.", "first", 3);
        db.insert_activity5(mrNo, 3301, "2020", "Live birth", "Normal", "No.", "No. ", "No.");
        SQLiteDatabase sql = db.getWritableDatabase();
        // SQLiteOpenHelper upgrades before onOpen turns the foreign keys on.
        sql.execSQL("PRAGMA foreign_keys=OFF");
        db.onUpgrade(sql, 1, 2);

        // The reads succeed and return nothing, so each table exists again, empty.
        assertTrue(db.getAllPatientDetails().isEmpty());
        assertTrue(db.getAllAntenatalRecords().isEmpty());
        assertTrue(db.getAllPregnancyRecords().isEmpty());
    }
}
