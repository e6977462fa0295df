/*
 * Drives LoginPage under Robolectric against the local HealthNet server that TestSupport runs. A
 * good login stores the LHV in SharedPrefManager, copies her patients, past pregnancies and visits
 * into DatabaseHelper and starts MainMenu. A wrong password, no server, or a reply without the
 * records shows a toast, leaves the page open and logs nobody in. Replies arrive asynchronously
 * through Volley, so each test waits with TestSupport.idleUntil before it asserts. Tests that take
 * the server down call restartStub in finally, so later tests find it running even after a failed
 * assertion.
 */
package my.fensario.anc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * Runs LoginPage through create, start and resume and returns it ready for input.
     */
    private static LoginPage start() {
        return Robolectric.buildActivity(LoginPage.class).setup().get();
    }

    /** Types the CNIC a key at a time, as the LHV does, and the password. */
    private static void type(LoginPage page, String digits, String password) {
        EditText cnic = page.findViewById(R.id.user_cnic);
        // Appending a char at a time makes each digit its own edit, as a keyboard would, rather
        // than one setText.
        for (char c : digits.toCharArray()) cnic.getText().append(c);
        ((EditText) page.findViewById(R.id.user_password)).setText(password);
    }

    @Test
    public void sampleAccountLogsInStoresTheLhvAndHerRecordsAndOpensMainMenu() throws Exception {
        // nanoTime keeps the name distinct, so the final name check can only pass if this
        // patient's row was downloaded.
        String name = "login patient " + System.nanoTime();
        Map<String, String> patient = TestSupport.patientForm(name);
        // The patient is posted first because the anc_reg_no the server returns is what links the
        // pregnancy and visit posted next.
        String anc = String.valueOf(TestSupport.post("transferPD", patient).getLong("anc_reg_no"));
        Map<String, String> pregnancy = new LinkedHashMap<>();
        for (String key : new String[]{"year_of_preg", "outcome_of_preg", "mode_of_delivery", "complicationsPregnancy",
                "complicationsNatal", "complicationsPostNatal"}) pregnancy.put(key, "2019");
        pregnancy.put("anc_reg_no", anc);
        pregnancy.put("facility_code", "3301");
        // error false means the server accepted the past pregnancy under that ANC number.
        assertFalse(TestSupport.post("transferPP", pregnancy).getBoolean("error"));
        Map<String, String> visit = new LinkedHashMap<>();
        // Every visit field is posted as "1", which is why the stored visit's wt reads "1" at the
        // end.
        for (String key : new String[]{"date", "time", "wop", "top", "wt", "temp", "pulse", "bp", "hb", "bd", "g_age", "pof",
                "lof", "fh", "fca", "placenta", "af", "fl", "fhr", "bsr", "uds", "muac", "HBSAg", "anti_hcv", "refer",
                "lhvcomments"}) visit.put(key, "1");
        visit.put("anc_reg_no", anc);
        visit.put("emp_id", "101");
        visit.put("facility_code", "3301");
        assertFalse(TestSupport.post("transferAR", visit).getBoolean("error"));

        LoginPage page = start();
        type(page, "1234512345671", TestSupport.PASSWORD);
        // Thirteen digits typed one by one must leave the field holding exactly TestSupport.CNIC.
        assertEquals(TestSupport.CNIC, ((EditText) page.findViewById(R.id.user_cnic)).getText().toString());
        TestSupport.click(page, "Login");
        // LoginPage finishes itself once the login and the download are done, so finishing is the
        // signal to go on.
        TestSupport.idleUntil(page::isFinishing);

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        // The stored LHV must carry emp id 101 and facility 3301 from the sample account.
        lhv stored = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getlhv();
        assertEquals(101, stored.getLhv_id());
        assertEquals(3301, stored.getFacility_code());
        // MainMenu is built from the very intent LoginPage started, and its greeting comes from
        // the stored LHV's name.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
        assertEquals("Welcome Amina Bibi!", ((TextView) menu.findViewById(R.id.textView_lhvName)).getText().toString());

        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        long mrNo = db.findMR(Long.parseLong(anc));
        List<PatientDetailData> found = db.getOnePatientDetails(mrNo);
        assertEquals(name, found.get(0).patient_name);
        // Transfer status 1 marks the patient as one that came down from the server.
        assertEquals(Integer.valueOf(1), found.get(0).transfer_status);
        assertEquals(1, db.retrievePastByMR(mrNo).size());
        assertEquals("1", db.getOneAntenatalRecord(mrNo).get(0).wt);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginPage page = start();
        type(page, "1234512345671", "wrong");
        TestSupport.click(page, "Login");
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid CNIC or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertFalse(SharedPrefManager.getInstance(page).isLoggedIn());
    }

    @Test
    public void withNoServerTheConnectionToastShows() throws Exception {
        // With the server stopped, the request fails to connect; the toast text is matched only by
        // its start.
        TestSupport.stopStub();
        try {
            LoginPage page = start();
            type(page, "1234512345671", TestSupport.PASSWORD);
            TestSupport.click(page, "Login");
            TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please check your Internet Connection."));
            assertFalse(page.isFinishing());
        } finally {
            TestSupport.restartStub();
        }
    }

    @Test
    public void aReplyWithoutTheLhvsRecordsShowsAnErrorAndLogsNobodyIn() throws Exception {
        TestSupport.stopStub();
        // Binds a one-off server on the loopback port that healthnet.root names, so LoginPage
        // reaches it in place of the usual one.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(System.getProperty("healthnet.root")).getPort()), 0);
        server.createContext("/", exchange -> {
            // The body has error false, a message and an lhv object, but no patient,
            // past-pregnancy or visit arrays.
            byte[] body = ("{\"error\":false,\"message\":\"Login successful.\",\"lhv\":{\"emp_id\":101,\"cnic\":\""
                    + TestSupport.CNIC + "\",\"name\":\"Amina Bibi\",\"facility_name\":\"BHU Chak 45\",\"facility_code\":3301,"
                    + "\"district\":\"Faisalabad\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            LoginPage page = start();
            type(page, "1234512345671", TestSupport.PASSWORD);
            TestSupport.click(page, "Login");
            // Waits for a second toast; the latest one must be the read failure, and the LHV must
            // not be kept as logged in.
            TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("Login failed: HealthNet's reply could not be read.", ShadowToast.getTextOfLatestToast());
            assertFalse(page.isFinishing());
            assertFalse(SharedPrefManager.getInstance(page).isLoggedIn());
        } finally {
            // stop(0) closes at once, freeing the port before restartStub binds it again.
            server.stop(0);
            TestSupport.restartStub();
        }
    }

    @Test
    public void emptyCnicShortCnicAndEmptyPasswordAreMarked() {
        LoginPage page = start();
        EditText cnic = page.findViewById(R.id.user_cnic);
        EditText password = page.findViewById(R.id.user_password);

        TestSupport.click(page, "Login");
        assertEquals("Please enter your CNIC", cnic.getError().toString());

        type(page, "12345123", "");
        TestSupport.click(page, "Login");
        assertEquals("CNIC must be 13 digits.", cnic.getError().toString());

        // The field is cleared first because type appends to what is already there.
        cnic.setText("");
        type(page, "1234512345671", "");
        TestSupport.click(page, "Login");
        assertEquals("Please enter your password", password.getError().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aLoggedInUserGoesStraightToMainMenu() {
        // With a session already stored, LoginPage skips the form, finishes and starts MainMenu
        // straight away.
        TestSupport.logInSampleLhv();
        LoginPage page = start();

        assertTrue(page.isFinishing());
        assertEquals(MainMenu.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
