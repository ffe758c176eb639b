/*
 * Tests the app's server features against a local HTTPS server process. The class-level hooks
 * start that process only when nothing already listens on port 443, and stop it only if this class
 * started it. Each test puts the app into a known state through preferences and static flags. It
 * then drives activities and dialogs, and uses Host.waitFor to poll until the work done off the
 * main thread shows up in preferences, views, statics or files. Image previews are tracked in a
 * list so they can be torn down mid-test or afterwards, which resets their shared static state
 * before the next step.
 */
package com.alnevio.screensyncdonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The server jobs, against the stand-in server started by its README command. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Null when a server was already listening, so stopTheStandIn leaves a process it does not own
     * running.
     */
    private static Process server;
    private android.app.Application app;
    private SharedPreferences login;
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> previews = new java.util.ArrayList<>();

    /**
     * Any failure to connect within 200 ms, whether refused, timed out or something else, counts
     * as not listening.
     */
    static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @BeforeClass
    public static void startTheStandIn() throws Exception {
        if (!listening()) {
            // Runs the server's single source file directly with this JVM's java launcher;
            // inheritIO sends its output to the test log.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java")
                    .inheritIO().start();
            // Polls every 100 ms for up to 30 seconds, and fails at once if the process dies
            // before the port opens.
            long end = System.currentTimeMillis() + 30000;
            while (!listening()) {
                assertTrue("the stand-in server did not start", System.currentTimeMillis() < end && server.isAlive());
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopTheStandIn() {
        if (server != null) {
            server.destroy();
        }
    }

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        login = app.getSharedPreferences(Config.SHARED_PREF_NAME, 0);
        // Written before any preview opens, so ImagePreview sees it on its first start.
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("imagepreviewfirstopen", 1).commit();
        // These flags are static and are waited on becoming true; a true left by an earlier test
        // would satisfy the wait at once.
        ImagePreview.getlink = false;
        ImagePreview.getvisionlink = false;
    }

    /** The previews close, as the user closes them, which resets their shared state. */
    @org.junit.After
    public void closePreviews() {
        // Destroying each preview runs the teardown that resets its static state.
        for (org.robolectric.android.controller.ActivityController<?> preview : previews) {
            preview.pause().stop().destroy();
        }
        // Clearing the list lets tests call this mid-test and then again from @After without
        // destroying a preview twice.
        previews.clear();
    }

    private void logIn(String password) {
        // Stores a logged-in state directly, without any server call; the server checks the
        // password only when a request is made.
        login.edit().putString("email", "tester@screensync.example").putString("pass", password)
                .putBoolean("loggedin", true).commit();
    }

    /** Types the stand-in's account into LogIn and waits until the login is stored. */
    private void logInWith(Dialog logIn) throws Exception {
        ((EditText) logIn.findViewById(R.id.editTextEmail)).setText("tester@screensync.example");
        ((EditText) logIn.findViewById(R.id.editTextPassword)).setText("correct-horse");
        logIn.findViewById(R.id.buttonLogin).performClick();
        // The login happens off the main thread, so the test waits for the stored flag rather than
        // checking right away.
        Host.waitFor(() -> login.getBoolean("loggedin", false));
    }

    /** ImagePreview on a picked picture. */
    private ImagePreview preview() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Up");
        folder.mkdirs();
        // nanoTime keeps each file name unique, so repeated pictures in one test never collide on
        // disk or on the server.
        File picture = ImagesTest.png(folder, "up" + System.nanoTime() + ".png", 64, 64);
        // Set before the activity is built, because ImagePreview reads it during setup and then
        // asks to pick a picture.
        ImagePreview.flag = true;
        org.robolectric.android.controller.ActivityController<ImagePreview> controller =
                Robolectric.buildActivity(ImagePreview.class).setup();
        previews.add(controller);
        ImagePreview preview = controller.get();
        Intent picker = shadowOf(preview).getNextStartedActivityForResult().intent;
        // The picker request is answered with the file's Uri as if a user had picked it.
        shadowOf(preview).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.waitFor(ImagesTest::loaded);
        return preview;
    }

    private static void tap(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar_bottom)).getMenu().performIdentifierAction(item, 0);
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns an empty string when nothing has been copied, so a failed copy shows up as a
        // failed prefix check rather than a null pointer.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : "";
    }

    @Test
    public void aRefusedPasswordOpensLogInAndTheRightOneIsStored() throws Exception {
        // The stored password is wrong, so the server refuses the first share and the app must
        // clear the login and show LogIn.
        logIn("wrong");
        ImagePreview preview = preview();
        tap(preview, R.id.sharel);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogin) != null);
        // Defaulting to true proves that the flag was written as false, not merely left missing.
        assertFalse(login.getBoolean("loggedin", true));
        Dialog logIn = ShadowDialog.getLatestDialog();

        // Pressing login with the fields empty must leave the dialog open.
        logIn.findViewById(R.id.buttonLogin).performClick();
        assertTrue(logIn.isShowing());
        logInWith(logIn);
        assertEquals("correct-horse", login.getString("pass", ""));
    }

    @Test
    public void afterLogInFromTheStartScreenAnUploadedLinkIsCopiedListedAndDeletedFromTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logging in from the start screen opens the same LogIn dialog that logInWith fills.
        main.findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper();
        logInWith(ShadowDialog.getLatestDialog());
        ImagePreview preview = preview();
        tap(preview, R.id.sharel);
        Host.waitFor(() -> ImagePreview.getlink);
        String link = clipboard();
        assertTrue(link, link.startsWith("https://uploads.example/images/"));
        // The server keeps uploads under target/standin/uploads, named by the link's last path
        // segment, so the file on disk can be checked.
        File stored = Paths.get("target/standin/uploads", Uri.parse(link).getLastPathSegment()).toFile();
        assertTrue(stored.exists());
        // The preview is closed before the gallery opens, as a user would close it.
        closePreviews();

        Activity gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        gallery.findViewById(R.id.uploads).performClick();
        // The grid switches to ImageAdapterServer once the upload list has arrived, which marks
        // the list as loaded.
        Host.waitFor(() -> ((GridView) gallery.findViewById(R.id.gridview)).getAdapter() instanceof ImageAdapterServer);
        // Gallery.link holds the listed links in grid order, so the index found is the grid
        // position to click.
        int position = java.util.Arrays.asList(Gallery.link).indexOf(link);
        assertTrue(position >= 0);

        GridView grid = gallery.findViewById(R.id.gridview);
        // The click must start an ImagePreview for the server copy, whose intent is then used to
        // build that activity.
        grid.performItemClick(grid, position, position);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<ImagePreview> serverPreview =
                Robolectric.buildActivity(ImagePreview.class, open).setup();
        previews.add(serverPreview);
        ImagePreview onServer = serverPreview.get();
        shadowOf(onServer).clickMenuItem(R.id.delete);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Deletion is confirmed by the file disappearing from the server's folder, not only by the
        // app's state.
        Host.waitFor(() -> !stored.exists());
        // Set when the server-side list has changed, as it has after this delete.
        assertTrue(Gallery.changesServer);
    }

    @Test
    public void visionPicturesPublishOneAfterAnotherAndGetACommentThatThenLists() throws Exception {
        // Two pictures are published in turn, each preview closed before the next opens, to check
        // that one publish does not block the next.
        for (int picture = 0; picture < 2; picture++) {
            ImagePreview preview = preview();
            tap(preview, R.id.sharevision);
            ShadowLooper.idleMainLooper();
            // The confirmation is a DialogFragment under the tag "missiles"; its positive button
            // starts the publish.
            VisionAskDialog ask = (VisionAskDialog) preview.getFragmentManager().findFragmentByTag("missiles");
            ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.waitFor(() -> ImagePreview.getvisionlink);
            closePreviews();
        }

        Activity vision = Robolectric.buildActivity(VisionGallery.class).setup().get();
        GridView grid = vision.findViewById(R.id.gridview);
        Host.waitFor(() -> grid.getAdapter() != null);
        // The last entry is taken as the most recent picture.
        int last = VisionGallery.link.length - 1;
        grid.performItemClick(grid, last, last);
        Activity picture = Robolectric.buildActivity(VisionImagePreview.class,
                shadowOf(vision).getNextStartedActivity()).setup().get();
        Host.waitFor(() -> ((ListView) picture.findViewById(R.id.comments)).getAdapter() != null);

        // nanoTime makes the comment unique, so the wait cannot match a comment left on the server
        // by an earlier run.
        String words = "Nice shot " + System.nanoTime();
        picture.findViewById(R.id.addComment).performClick();
        ShadowLooper.idleMainLooper();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editTextEmail)).setText("Ann");
        ((EditText) add.findViewById(R.id.editTextPassword)).setText(words);
        add.findViewById(R.id.button46).performClick();
        Host.waitFor(() -> VisionImagePreview.comment.length > 0
                && VisionImagePreview.comment[VisionImagePreview.comment.length - 1].equals(words));
        // commentFrom runs parallel to comment, so the same last index gives that comment's
        // author.
        assertEquals("Ann", VisionImagePreview.commentFrom[VisionImagePreview.comment.length - 1]);
    }

    @Test
    public void announcementsAndTheUpdateNoticeShowTheServedText() throws Exception {
        // Marks the auto-start question as answered, so MainActivity opens without that dialog in
        // the way.
        login.edit().putBoolean("autostartask", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialogs show at once, with no text until the main thread gets it from the read.
        main.findViewById(R.id.announcements).performClick();
        // Shows the DialogFragment now instead of on a later looper pass, so its text can be read
        // before the download lands.
        main.getFragmentManager().executePendingTransactions();
        TextView announcement = ShadowDialog.getLatestDialog().findViewById(R.id.textView23);
        assertEquals("", announcement.getText().toString());
        // The served text is the trimmed content of the file the server reads from.
        String served = new String(Files.readAllBytes(Paths.get("stubs/server/announcements.txt"))).trim();
        Host.waitFor(() -> served.equals(announcement.getText().toString()));

        main.findViewById(R.id.update).performClick();
        main.getFragmentManager().executePendingTransactions();
        Dialog update = ShadowDialog.getLatestDialog();
        TextView changes = update.findViewById(R.id.textView23);
        assertEquals("", changes.getText().toString());
        Host.waitFor(() -> changes.getText().toString().startsWith("Text overlays"));
        // A second press opens a fresh dialog, which must end up with the same change text as the
        // first.
        main.findViewById(R.id.update).performClick();
        ShadowLooper.idleMainLooper();
        TextView again = ShadowDialog.getLatestDialog().findViewById(R.id.textView23);
        Host.waitFor(() -> again.getText().toString().equals(changes.getText().toString()));
        // button83 opens a confirmation; its positive button must open the store page in a view
        // intent.
        update.findViewById(R.id.button83).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(DialogUpdateFrom.STORE_PAGE, store.getDataString());
    }

    @Test
    public void theSpeedTestSetsTheStreamSettings() throws Exception {
        // Granting these permissions lets DisplayRtmpActivity open without its permission requests
        // getting in the way.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        Activity live = Robolectric.buildActivity(DisplayRtmpActivity.class).setup().get();
        live.findViewById(R.id.button82).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.button87).performClick();
        // The set button only appears once the measurement has finished.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.set) != null);
        // The measured speed is kept in a static field, and must be above zero before any values
        // are applied.
        assertTrue(DialogAutoCalibration.uploadSpeed > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.set).performClick();
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", 0);
        // Pressing set must write both a streaming bitrate and a frame rate above zero.
        assertTrue(prefs.getInt("streambitvalue", 0) > 0);
        assertTrue(prefs.getInt("streamfpsvalue", 0) > 0);
    }
}
