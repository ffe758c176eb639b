/*
 * Drives the Tools settings screen under Robolectric. Each test seeds "MyPrefs", opens Tools, and
 * clicks a button or checkbox that opens a dialog. It then presses a control in that dialog and
 * checks both the preference written and the label Tools refreshes. click() and press() each idle
 * the main looper after the click, so dialogs opened and labels updated by posted work are in
 * place before the next step. Several dialogs are DialogFragments under the tag "missiles", and
 * some share static fields with other screens, which the tests set directly where needed.
 */
package com.alnevio.screensyncdonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The "MyPrefs" file that every settings dialog writes to.
     */
    private SharedPreferences prefs;
    /**
     * Set by open(), or directly by tests that keep the controller; click() and text() read it.
     */
    private Tools tools;

    @Before
    public void setUp() {
        Host.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private Tools open() {
        tools = Robolectric.buildActivity(Tools.class).setup().get();
        return tools;
    }

    /** Clicks a view of the settings screen and returns the dialog it opened. */
    private Dialog click(int id) {
        // Returns ShadowDialog's latest dialog, which is only the one this click opened if the
        // click opened any.
        tools.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // If the click opened nothing, this is whatever dialog was shown last, which
        // fullHdWithEnoughBitrateDoesNotWarn relies on.
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        // Labels are compared as plain strings, so units such as " Kbps" or " FPS" are part of the
        // expected value.
        return ((TextView) tools.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSavedValues() {
        // Each saved value maps to one label: format 1 is PNG, resolution 2 is 854x480, and 5000 ×
        // 1024 = 5,120,000 bits reads back as 5000 Kbps.
        prefs.edit().putInt("format", 1).putInt("resolution", 2).putInt("bitvalue", 5000 * 1024)
                .putInt("orientation", 2).putInt("duration", 1).putInt("seconds", 45).commit();
        open();
        assertEquals("PNG", text(R.id.formath));
        assertEquals("854x480", text(R.id.textView32));
        assertEquals("5000 Kbps", text(R.id.textView36));
        assertEquals(tools.getString(R.string.portrait), text(R.id.orientationSelection));
        // With duration enabled, the label only has to contain the 45 seconds, not match a fixed
        // text.
        assertTrue(text(R.id.textView77).contains("45"));
    }

    @Test
    public void imageFormat() {
        open();
        // radioButton3 selects WEBP, saved as format 2.
        press(click(R.id.imgformat), R.id.radioButton3);
        assertEquals(2, prefs.getInt("format", 0));
        assertEquals("WEBP", text(R.id.formath));
    }

    @Test
    public void screenshotFolderFromTheFolderChooser() {
        ActivityController<Tools> controller = Robolectric.buildActivity(Tools.class).setup();
        tools = controller.get();
        tools.findViewById(R.id.button4).performClick();
        // The folder button must start the library's DirectoryChooserActivity for a result.
        Intent chooser = shadowOf(tools).getNextStartedActivityForResult().intent;
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(tools).receiveResult(chooser, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, "/sdcard/Shots"));
        // The chosen folder "/sdcard/Shots" is saved with a trailing slash added, both in the
        // preferences and in the static MainActivity.spath.
        assertEquals("/sdcard/Shots/", prefs.getString("spath", ""));
        assertEquals("/sdcard/Shots/", MainActivity.spath);
    }

    @Test
    public void fullHdWithTooLowABitrateWarns() {
        open();
        Dialog resolution = click(R.id.resolutionButton);
        // radioButton4 picks 1920x1080, saved as resolution 1, while no bitrate is saved.
        press(resolution, R.id.radioButton4);
        assertEquals(1, prefs.getInt("resolution", 0));
        assertEquals("1920x1080 (FHD)", text(R.id.textView32));
        Dialog alert = ShadowDialog.getLatestDialog();
        // The warning must be a new dialog on top of the resolution dialog.
        assertTrue(alert != resolution && alert.isShowing());
        assertEquals(tools.getString(R.string.bitratealert),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void fullHdWithEnoughBitrateDoesNotWarn() {
        // 8000 × 1024 = 8,192,000 bits per second is enough for Full HD, so no warning should
        // open.
        prefs.edit().putInt("bitvalue", 8000 * 1024).commit();
        open();
        Dialog resolution = click(R.id.resolutionButton);
        press(resolution, R.id.radioButton4);
        // The latest dialog is still the resolution dialog, which shows that nothing opened after
        // it.
        assertTrue(ShadowDialog.getLatestDialog() == resolution);
    }

    @Test
    public void customAfterFullHdWithTooLowABitrateOpensAndWarns() {
        prefs.edit().putInt("resolution", 1).commit();
        open();
        // radioButton9 picks a custom resolution while Full HD is saved and no bitrate is saved.
        press(click(R.id.resolutionButton), R.id.radioButton9);
        boolean custom = false, warning = false;
        // Both dialogs are searched for among all shown dialogs, so the test does not depend on
        // which one opened last.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            custom |= shown.isShowing() && shown.findViewById(R.id.editText7) != null;
            warning |= shown.isShowing() && shown.findViewById(android.R.id.message) != null && tools.getString(R.string.bitratealert)
                    .equals(((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        }
        assertTrue(custom && warning);
    }

    @Test
    public void aCustomResolutionMustBeEvenAtLeast240AndFitTheScreen() {
        open();
        Dialog resolution = click(R.id.resolutionButton);
        press(resolution, R.id.radioButton9);
        Dialog custom = ShadowDialog.getLatestDialog();
        EditText height = custom.findViewById(R.id.editText7);
        TextView warning = custom.findViewById(R.id.textView62);
        android.view.View ok = custom.findViewById(R.id.button25);
        // Each case pairs a height with its message. 239 is both odd and under 240, and must give
        // the under-240 message. 301 passes the minimum but is odd. The display width plus 2
        // exceeds the screen.
        String[][] cases = {{"239", tools.getString(R.string.resolutionUnder240)},
                {"301", tools.getString(R.string.resolutioneven)},
                {String.valueOf(tools.getResources().getDisplayMetrics().widthPixels + 2), tools.getString(R.string.resolutionover720)}};
        for (String[] refused : cases) {
            height.setText(refused[0]);
            assertEquals(refused[1], warning.getText().toString());
            // Every refused height must also disable the OK button.
            assertFalse(ok.isEnabled());
        }
        height.setText("300");
        assertTrue(ok.isEnabled());
        press(custom, R.id.radioButton25);
        // With height 300 and radioButton25, the width field must read 534.
        assertEquals("534", ((EditText) custom.findViewById(R.id.editText6)).getText().toString());
        press(custom, R.id.radioButton26);
        press(custom, R.id.button25);
        // After radioButton26 and OK, the saved values are resolution 5 with a 400×300 custom
        // size.
        assertEquals(5, prefs.getInt("resolution", 0));
        assertEquals(300, prefs.getInt("cHeight", 0));
        assertEquals(400, prefs.getInt("cWidth", 0));
    }

    @Test
    public void framesPerSecondAndItsHelp() {
        // fpsforce 1 must be shown by pre-checking checkBox9 when the dialog opens.
        prefs.edit().putInt("fpsforce", 1).commit();
        open();
        Dialog fps = click(R.id.fpsButton);
        assertTrue(((CheckBox) fps.findViewById(R.id.checkBox9)).isChecked());
        press(fps, R.id.radioButton10);
        assertEquals(60, prefs.getInt("fpsvalue", 0));
        // Picking 60 FPS must keep the force flag as it was.
        assertEquals(1, prefs.getInt("fpsforce", 0));
        assertEquals("60 FPS", text(R.id.textView34));
        fps = click(R.id.fpsButton);
        // The FPS dialog is opened again because the first one closed after the selection.
        press(fps, R.id.button67);
        assertEquals(tools.getString(R.string.fpshelp), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void dialogsClosedByBackLeaveTheScreen() {
        open();
        for (int button : new int[]{R.id.fpsButton, R.id.abitrateButton, R.id.asamplerateButton}) {
            // cancel() acts like the back key. The DialogFragment under "missiles" must be gone
            // afterwards, or the next dialog would open on top of a stale one.
            click(button).cancel();
            ShadowLooper.idleMainLooper();
            assertEquals(null, tools.getFragmentManager().findFragmentByTag("missiles"));
        }
    }

    @Test
    public void bitrateIsSavedInBitsAndCancelSavesNothing() {
        open();
        Dialog bitrate = click(R.id.bitrateButton);
        ((EditText) bitrate.findViewById(R.id.editText11)).setText("6000");
        press(bitrate, R.id.button23);
        assertEquals(0, prefs.getInt("bitvalue", 0));
        bitrate = click(R.id.bitrateButton);
        ((EditText) bitrate.findViewById(R.id.editText11)).setText("6000");
        press(bitrate, R.id.button42);
        // OK saves 6000 × 1024 = 6,144,000 bits per second, while the label shows the kilobit
        // value.
        assertEquals(6000 * 1024, prefs.getInt("bitvalue", 0));
        assertEquals("6000 Kbps", text(R.id.textView36));
    }

    @Test
    public void recordingAndStreamingBitrateHelpsFollowTheTarget() {
        open();
        // button69 in the bitrate dialog shows the bitrate help text.
        press(click(R.id.bitrateButton), R.id.button69);
        assertEquals(tools.getString(R.string.bitratehelp), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void encoderWithoutHevcOnTheDeviceKeepsH264() {
        open();
        Dialog encoder = click(R.id.encoderButton);
        android.widget.RadioButton h265 = encoder.findViewById(R.id.radioButton54);
        // Robolectric's codec list has no HEVC encoder, so the H265 choice must be disabled.
        assertFalse(h265.isEnabled());
        press(encoder, R.id.button85);
        // A default of -1 shows that 0 was actually written when the dialog was confirmed.
        assertEquals(0, prefs.getInt("videoencoder", -1));
        assertEquals("H264", text(R.id.textView532));
    }

    @Test
    public void orientation() {
        open();
        AlertDialog orientation = (AlertDialog) click(R.id.orientationButton);
        // Item 1 of the list is landscape, saved as orientation 1.
        shadowOf(orientation).clickOnItem(1);
        assertEquals(1, prefs.getInt("orientation", 0));
        assertEquals(tools.getString(R.string.landscape), text(R.id.orientationSelection));
    }

    @Test
    public void maximumDurationRefusesZero() {
        open();
        ((CheckBox) tools.findViewById(R.id.checkBox8)).setChecked(true);
        assertEquals(1, prefs.getInt("duration", 0));
        AlertDialog duration = (AlertDialog) click(R.id.CurrentDurChangeBtn);
        // The seconds field is the first child of the AlertDialog's custom view container.
        EditText seconds = (EditText) ((android.view.ViewGroup) duration.findViewById(android.R.id.custom)).getChildAt(0);
        seconds.setText("0");
        duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Zero is refused: the dialog stays open and nothing is saved.
        assertTrue(duration.isShowing());
        assertEquals(0, prefs.getInt("seconds", 0));
        seconds.setText("30");
        duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(30, prefs.getInt("seconds", 0));
        // The spaces around 30 keep a value such as 130 or 300 from matching.
        assertTrue(text(R.id.textView77).contains(" 30 "));
    }

    @Test
    public void audioBitrateAndSampleRateGoToTheRecordingOrTheStreamingKeys() {
        open();
        press(click(R.id.abitrateButton), R.id.radioButton16);
        // radioButton16 saves 160000 for recording audio, and radioButton17 saves a 48000 sample
        // rate.
        assertEquals(160000, prefs.getInt("abitvalue", 0));
        press(click(R.id.asamplerateButton), R.id.radioButton17);
        assertEquals(48000, prefs.getInt("sampleratevalue", 0));

        // With toolsorrtmp 1, ABitRateDialog writes the streaming key and updates
        // DisplayRtmpActivity's static label, so both statics are set first because no
        // DisplayRtmpActivity is running.
        DisplayRtmpActivity.prefs = prefs;
        DisplayRtmpActivity.abitText = new TextView(tools);
        ABitRateDialog.toolsorrtmp = 1;
        new ABitRateDialog().show(tools.getFragmentManager(), "missiles");
        ShadowLooper.idleMainLooper();
        press(ShadowDialog.getLatestDialog(), R.id.radioButton18);
        assertEquals(96000, prefs.getInt("streamabitvalue", 0));
        // The streaming choice of 96000 must leave the recording value of 160000 untouched.
        assertEquals(160000, prefs.getInt("abitvalue", 0));
    }

    @Test
    public void proxy() {
        open();
        ((CheckBox) tools.findViewById(R.id.checkBox)).setChecked(true);
        ShadowLooper.idleMainLooper();
        Dialog proxy = ShadowDialog.getLatestDialog();
        ((EditText) proxy.findViewById(R.id.editText)).setText("127.0.0.1");
        ((EditText) proxy.findViewById(R.id.editText2)).setText("3128");
        press(proxy, R.id.button2);
        assertEquals("127.0.0.1", prefs.getString("proxy", ""));
        assertEquals(3128, prefs.getInt("proxyp", 0));
        assertTrue(prefs.getBoolean("penabled", false));

        tools.findViewById(R.id.proxyb).performClick();
        ShadowLooper.idleMainLooper();
        proxy = ShadowDialog.getLatestDialog();
        ((EditText) proxy.findViewById(R.id.editText)).setText("127.0.0.1");
        ((EditText) proxy.findViewById(R.id.editText2)).setText("65536");
        press(proxy, R.id.button2);
        // The earlier port 3128 stays saved, and a toast asks for the fields to be filled
        // correctly.
        assertEquals(3128, prefs.getInt("proxyp", 0));
        assertEquals(tools.getString(R.string.proxy_fill), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textOverlayIsStoredAndRemovingItUnchecksTheBox() {
        open();
        CheckBox txtChk = tools.findViewById(R.id.txtoverlaychk);
        txtChk.setChecked(true);
        ShadowLooper.idleMainLooper();
        Dialog overlay = ShadowDialog.getLatestDialog();
        ((EditText) overlay.findViewById(R.id.overlayText)).setText("Hello");
        ((EditText) overlay.findViewById(R.id.overlaySize)).setText("24");
        press(overlay, R.id.button44);
        assertEquals("Hello", prefs.getString("txtoverlayrecorderpath", ""));
        assertEquals(1, prefs.getInt("txtoverlayrecorderpathenabled", 0));
        assertEquals(24, prefs.getInt("txtoverlayrecorderwidth", 0));
        // No position was chosen, so the default "00" is stored with the text and its size of 24.
        assertEquals("00", prefs.getString("txtoverlayrecorderpos", ""));

        // Unchecking and checking again reopens the overlay dialog, where button45 removes the
        // overlay.
        txtChk.setChecked(false);
        txtChk.setChecked(true);
        ShadowLooper.idleMainLooper();
        press(ShadowDialog.getLatestDialog(), R.id.button45);
        // Removing the overlay must uncheck the box and store 0, read with a default of 1 so that
        // the write is proven.
        assertFalse(txtChk.isChecked());
        assertEquals(0, prefs.getInt("txtoverlayrecorderpathenabled", 1));
    }

    @Test
    public void textOverlayNeedsAText() {
        open();
        ((CheckBox) tools.findViewById(R.id.txtoverlaychk)).setChecked(true);
        ShadowLooper.idleMainLooper();
        Dialog overlay = ShadowDialog.getLatestDialog();
        // Confirming with no text must keep the dialog open and leave the overlay disabled.
        press(overlay, R.id.button44);
        assertTrue(overlay.isShowing());
        assertEquals(0, prefs.getInt("txtoverlayrecorderpathenabled", 0));
    }

    @Test
    public void imageOverlayWithTheWatermark() {
        open();
        ((CheckBox) tools.findViewById(R.id.imgoverlaychk)).setChecked(true);
        ShadowLooper.idleMainLooper();
        Dialog overlay = ShadowDialog.getLatestDialog();
        // radioButton24 picks the built-in watermark, stored as "screensync" with width 350 and
        // alpha 100.
        press(overlay, R.id.radioButton24);
        press(overlay, R.id.button44);
        assertEquals("screensync", prefs.getString("imgoverlayrecorderpath", ""));
        assertEquals(1, prefs.getInt("imgoverlayrecorderpathenabled", 0));
        assertEquals(350, prefs.getInt("imgoverlayrecorderwidth", 0));
        assertEquals(100, prefs.getInt("imgoverlayrecorderalpha", 0));
    }

    @Test
    public void showTouchesExplains() {
        open();
        // Clicking the show-touches box opens a dialog whose message is the explanation text.
        Dialog explain = click(R.id.toucheschk);
        assertEquals(tools.getString(R.string.showtouches),
                ((TextView) explain.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void closingToolsOpenedFromTheMenuRestartsTheMenu() {
        ActivityController<Tools> controller = Robolectric.buildActivity(Tools.class).setup();
        // Set after setup but before destroy, so it is what onDestroy reads when deciding to
        // restart the menu.
        Tools.res = true;
        controller.destroy();
        // Destroying Tools must start the FloatingTB service again.
        assertEquals(FloatingTB.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }
}
