package com.eldenia.c2pVenezolano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.eldenia.c2pVenezolano.Activitys.Activity_Login;
import com.eldenia.c2pVenezolano.Activitys.Activity_Nav;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Drives the app as a person does: from Activity_Login, through its screens, against the stand-in server. */
public final class AppDriver {
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    private AppDriver() {}

    /** A device has an ANDROID_ID; Robolectric's has none until one is set. */
    public static void setDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /** Runs the main looper until the activity starts another one (a reply from the server may come first). */
    public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Intent next = nextScreen(activity);
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started by " + activity.getClass().getSimpleName());
    }

    /** The next screen the activity started, past the system's permission requests. */
    public static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null)
            next = shadowOf(activity).getNextStartedActivity();
        return next;
    }

    /** Runs the main looper until a SweetAlert dialog shows the given type. */
    public static SweetAlertDialog waitForDialog(int alertType) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof SweetAlertDialog) {
                SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
                if (dialog.getAlertType() == alertType && dialog.isShowing()) return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog of type " + alertType);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the screen of the given type that the activity starts. Robolectric keeps one queue of started
     * activities for the whole app, so a screen an earlier one started late (a timer's) is passed over.
     */
    public static <T extends Activity> T next(Activity activity, Class<T> type) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Intent intent = waitForNextActivity(activity);
            if (type.getName().equals(intent.getComponent().getClassName())) return open(type, intent);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " did not start " + type.getSimpleName());
    }

    /** Logs in on Activity_Login and opens the home screen it starts. */
    public static Activity_Nav login(String user, String password) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        type(login, R.id.edt_user, user);
        type(login, R.id.edt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 400 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return next(login, Activity_Nav.class);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
