package my.fensario.anc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * What the tests share: the HealthNet stand-in of stubs/, run once for the whole test JVM, with
 * URLS pointed at it through the healthnet.root property; the app's singletons reset between
 * tests; and waiting on the main looper for Volley's answers.
 */
final class TestSupport {

    static final String CNIC = "12345-1234567-1";
    static final String PASSWORD = "lhv12345";
    static final long EMP_ID = 101;
    static final long FACILITY_CODE = 3301;

    private TestSupport() {
    }

    /** Starts the stand-in unless it runs, resets the app's singletons, and logs nobody in. */
    static void setUp() throws Exception {
        if (System.getProperty("healthnet.root") == null) startStub("0");
        // Spinners report a selection on layout, as on a device, not at once from setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        for (Class<?> singleton : new Class<?>[]{SharedPrefManager.class, VolleySingleton.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field store = DatabaseHelper.class.getDeclaredField("sInstance");
        store.setAccessible(true);
        if (store.get(null) != null) ((DatabaseHelper) store.get(null)).close();
        store.set(null, null);
    }

    static void logInSampleLhv() {
        SharedPrefManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .userLogin(new lhv(EMP_ID, CNIC, "Amina Bibi", "BHU Chak 45", FACILITY_CODE, "Faisalabad"));
    }

    /** Starts the stand-in with the JDK's source launcher, as the README does. */
    static synchronized void startStub(String port) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        Process process = new ProcessBuilder(java, "stubs/HealthNetStub.java", port, "stubs/accounts.txt")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("http://")) throw new IllegalStateException("stand-in: " + line);
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        System.setProperty("healthnet.root", line.substring(line.indexOf("http://")));
        System.setProperty("healthnet.pid", String.valueOf(process.pid()));
    }

    /** Stops the stand-in, for a test of the app without a server; restartStub brings it back. */
    static void stopStub() {
        ProcessHandle.of(Long.parseLong(System.getProperty("healthnet.pid"))).ifPresent(handle -> {
            handle.destroy();
            handle.onExit().join();
        });
    }

    static void restartStub() throws Exception {
        URI root = URI.create(System.getProperty("healthnet.root"));
        startStub(String.valueOf(root.getPort()));
    }

    /** Posts one form to the stand-in, as the app does, and returns its JSON answer. */
    static JSONObject post(String call, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) URI.create(System.getProperty("healthnet.root") + call).toURL().openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static final String[] PATIENT_FIELDS = {"husband_name", "address", "contact", "disability", "lmp", "edd",
            "gravida", "para", "abortion", "blood_group", "height", "muac_first", "complication_hypertension",
            "complication_GD", "complication_anaemia", "complication_preeclampsia", "complication_other",
            "past_diabetesmellitus", "past_heartDisease", "past_drugAllergy", "past_TB", "past_hypertension",
            "past_asthma", "past_epilepsy", "past_anyOther"};

    /** A patient of the sample LHV as TransferData posts her to transferPD. */
    static Map<String, String> patientForm(String name) {
        Map<String, String> form = new java.util.HashMap<>();
        for (String key : PATIENT_FIELDS) form.put(key, "x");
        form.put("emp_id", String.valueOf(EMP_ID));
        form.put("facility_code", String.valueOf(FACILITY_CODE));
        form.put("patient_name", name);
        form.put("cnic", "");
        form.put("age", "26");
        return form;
    }

    /** A patient of the sample LHV as a login answer carries her, for insert_patients. */
    static JSONObject downloadedPatient(String name, long ancRegNo) throws org.json.JSONException {
        JSONObject patient = new JSONObject();
        for (String key : PATIENT_FIELDS) patient.put(key, "x");
        return patient.put("patient_name", name).put("reg_cnic", "").put("lhv_emp_id", EMP_ID)
                .put("facility_code", FACILITY_CODE).put("anc_reg_no", ancRegNo);
    }

    /** Runs the main looper until the condition holds, for Volley's answers from its threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Picks the spinner's item with this text, and lets the spinner report it. */
    static void select(Activity activity, int spinnerId, String item) {
        Spinner spinner = activity.findViewById(spinnerId);
        int position = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.contentEquals((CharSequence) spinner.getItemAtPosition(i))) position = i;
        }
        if (position < 0) throw new AssertionError("no item " + item);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    /** Types into the field and moves the focus away, which runs its checks. */
    static void enter(Activity activity, int editTextId, String text) {
        EditText field = activity.findViewById(editTextId);
        field.setText(text);
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    static String text(Activity activity, int textViewId) {
        return ((TextView) activity.findViewById(textViewId)).getText().toString();
    }

    static String selected(Activity activity, int spinnerId) {
        return ((Spinner) activity.findViewById(spinnerId)).getSelectedItem().toString();
    }

    /** Starts the screen for this patient, with MR_NO as the screen before it sends it. */
    static <T extends Activity> T open(Class<T> screen, long mrNo) {
        return open(screen, new Intent().putExtra("MR_NO", mrNo));
    }

    static <T extends Activity> T open(Class<T> screen, Intent extras) {
        extras.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, extras).setup().get();
    }

    /** Starts the activity of the intent that the screen started last. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing was started from " + from.getClass().getSimpleName());
        if (!expected.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks the layout's button (or other view) with this text, through its onClick binding. */
    static void click(Activity activity, String text) {
        TextView view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no button " + text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
