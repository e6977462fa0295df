/*
 * Opens the activity named by the manifest's launcher intent and prints the visible text of its
 * views. When the cnic property is set and that screen is LoginPage, it fills in the credentials,
 * clicks Login, waits on the main looper, and prints the toast and any screen that login started.
 * It asserts nothing.
 */
package my.fensario.anc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not part of the test suite (its name matches no test pattern): starts the app in Robolectric
 * from the manifest's launcher activity, against the server that healthnet.root names, and prints
 * what the first screen shows. With -Dcnic and -Dpassword it also logs in and prints the next
 * screen. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is resolved by name from the intent, so the run follows the manifest rather
        // than a fixed screen.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        print(screen);
        String cnic = System.getProperty("cnic");
        // Without a cnic, or when the first screen is not LoginPage, the run ends after the first
        // print.
        if (cnic == null || !(screen instanceof LoginPage)) return;
        EditText cnicField = screen.findViewById(R.id.user_cnic);
        // Dashes are stripped, and each remaining character is appended on its own, like
        // keystrokes, rather than set in one call.
        for (char c : cnic.replace("-", "").toCharArray()) cnicField.getText().append(c);
        ((EditText) screen.findViewById(R.id.user_password)).setText(System.getProperty("password", ""));
        TestSupport.click(screen, "Login");
        Activity login = screen;
        // Waits until the login screen finishes or a toast shows; idleUntil throws an
        // AssertionError after about 15 seconds.
        TestSupport.idleUntil(() -> login.isFinishing() || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        System.out.println("Toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // This is null when login started nothing, and then only the toast is printed.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets. A view with neither prints nothing,
            // but its children are still visited.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println(view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
