/*
 * Drives MainActivity's first-start question about auto start under Robolectric. Each test builds
 * the activity, through start() or its own controller, and idles the main looper so that posted
 * dialogs appear. It then checks which dialog shows and what its buttons write. Answers land in
 * two preference files, "MyPrefs" and the one named by Config.SHARED_PREF_NAME, so each assertion
 * reads the file that holds its key.
 */
package com.alnevio.screensyncdonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Dialog start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs work posted to the main thread during setup; without this the question dialog would
        // not be showing yet.
        ShadowLooper.idleMainLooper();
        // Returns null when no dialog was shown, which noQuestionOnceTheAnswerIsSaved relies on.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartAsksAboutAutoStartAndOkSwitchesItOn() {
        Dialog dialog = start();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.checkBox7).performClick();
        dialog.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        Context app = RuntimeEnvironment.getApplication();
        // The checkbox answer goes to "MyPrefs", while the fact that the question was answered
        // goes to the Config file checked next.
        assertEquals(1, app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("autos", 0));
        assertTrue(app.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean("autostartask", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTurnedScreenKeepsOneQuestion() {
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // recreate() stands in for a screen rotation: the activity is destroyed and rebuilt with
        // its saved state.
        main.recreate();
        ShadowLooper.idleMainLooper();
        int shown = 0;
        // The HashSet drops a dialog listed more than once. Exactly one showing dialog containing
        // checkBox7 therefore means recreation did not stack a second question on the first.
        for (Dialog dialog : new java.util.HashSet<>(ShadowDialog.getShownDialogs())) {
            shown += dialog.isShowing() && dialog.findViewById(R.id.checkBox7) != null ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void noQuestionOnceTheAnswerIsSaved() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("autostartask", true).commit();
        assertNull(start());
    }

    @Test
    public void backReopensTheQuestionAndNoTurnsTheBootNotificationOff() {
        // cancel() acts like the back key. The dialog read after idling must be a fresh copy of
        // the question, not the cancelled one.
        start().cancel();
        ShadowLooper.idleMainLooper();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.cancel).performClick();
        // The default of -1 separates "never written" from the 0 that the cancel button must
        // store.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getInt("autos", -1));
    }
}
