/*
 * Robolectric tests for the app's floating controls: NAHandler starting or stopping
 * ChatHeadService and posting the shortcut notification, the head's tap, drag and trash drop, the
 * FloatingTB arc menu, the window counts of the overlay services, DismissNotif, the boot receiver
 * and the home-screen widget. Each test builds its components through Robolectric controllers and
 * then checks what they left in the shadow application: queued started or stopped services and
 * activities, the notification under id 100, shared preferences and the views ShadowWindows
 * reports. setUp runs before every test, so providers and permissions are in place before anything
 * is built.
 */
package com.alnevio.screensyncdonation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonsTest {
    /**
     * The Robolectric application of the current test, fetched again in setUp because each test
     * gets a new one.
     */
    private Application app;

    @Before
    public void setUp() {
        // Host.start clears FileProvider's static root cache and registers the media, Picasso and
        // Facebook init providers, so they exist before any activity or service is built.
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Storage permission is granted by default; the permission test revokes it itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Settings.canDrawOverlays reports true for these tests, so the overlay services are not
        // refused permission to draw.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Reads back the notification posted under id 100 from the shadow NotificationManager, or null
     * when none is active.
     */
    private Notification notification100() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    /** Clicks a button of a notification's custom view and returns the activity it started. */
    private String clickTarget(Notification notification, int button) {
        // RemoteViews.apply inflates the notification's custom layout into a real view tree under
        // a fresh FrameLayout, so its buttons and their pending intents can be clicked.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        view.findViewById(button).performClick();
        // Takes the next entry from the application's started-activity queue, so each call
        // consumes one entry and calls must match clicks one to one.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void nahandlerStartsTheHeadAndPostsTheShortcutNotification() {
        // setup runs create, start and resume; with storage granted and no head reported as
        // running, NAHandler is expected to start ChatHeadService.
        Robolectric.buildActivity(NAHandler.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), started.getComponent().getClassName());

        Notification notification = notification100();
        assertNotNull(notification);
        // Four buttons are checked one after another; clickTarget inflates its own copy of the
        // layout for each click.
        assertEquals(NAHandler.class.getName(), clickTarget(notification, R.id.button8));
        assertEquals(Gallery.class.getName(), clickTarget(notification, R.id.stop));
        assertEquals(DismissNotif.class.getName(), clickTarget(notification, R.id.button10));
        assertEquals(VideoGallery.class.getName(), clickTarget(notification, R.id.button15));
    }

    @Test
    public void nahandlerStopsARunningHead() {
        // Reports ChatHeadService as running in the shadow ActivityManager, so NAHandler is
        // expected to stop it instead of starting one.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChatHeadService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        Robolectric.buildActivity(NAHandler.class).setup();
        assertEquals(ChatHeadService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionNahandlerAsksAndCloses() {
        // Revokes the permission setUp granted, so NAHandler has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(NAHandler.class).setup().get();
        // Delivers a denial for request code 3 directly, as the permission dialog would.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        // Started intents without a component are tolerated, as Host.nextService skips them as the
        // Facebook SDK's own; any intent naming a component fails the test.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            assertTrue(started.getComponent() == null);
        }
    }

    @Test
    public void tappingTheHeadOpensTheArcMenu() {
        // startCommand(0, 1) passes no flags and start id 1; afterwards the widget state key
        // widgetNot is expected to read 0.
        ServiceController<ChatHeadService> head = Robolectric.buildService(ChatHeadService.class).create().startCommand(0, 1);
        assertEquals(0, app.getSharedPreferences("MyPrefs", 0).getInt("widgetNot", -1));
        // The head is taken as the latest view that ShadowWindows reports for the application.
        View headView = ShadowWindows.last(app);
        headView.performClick();
        // A tap is expected to start FloatingTB and to set bt_pos in the default preferences to 0.
        Intent menu = shadowOf(app).getNextStartedService();
        assertEquals(FloatingTB.class.getName(), menu.getComponent().getClassName());
        assertEquals(0, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("bt_pos", -1));

        // The menu service is built with the exact intent the head sent, so whatever extras it
        // carries reach onStartCommand; its arc layout is expected to hold 6 children.
        Robolectric.buildService(FloatingTB.class, menu).create().startCommand(0, 1);
        ViewGroup arc = ShadowWindows.last(app).findViewById(R.id.arc_layout);
        assertEquals(6, arc.getChildCount());
    }

    /**
     * Sends a down at (10, 10), one move and an up at the target, all with the same timestamp.
     */
    private static void drag(View view, float toX, float toY) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void theHeadKeepsWhereItIsDraggedAndClosesOnTheTrash() {
        ServiceController<ChatHeadService> head = Robolectric.buildService(ChatHeadService.class).create().startCommand(0, 1);
        View headView = ShadowWindows.last(app);
        // Worked example: the pointer travels from (10, 10) to (110, 210), and the saved position
        // is expected to equal that travel, 100 and 200.
        drag(headView, 110, 210);
        android.content.SharedPreferences position = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(100, position.getInt("last_position_x", -1));
        assertEquals(200, position.getInt("last_position_y", -1));

        android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // A drop at the bottom centre, 5 px above the lower edge, is expected to hit the trash:
        // the service stops itself and the saved position keeps the last normal drop.
        drag(headView, screen.widthPixels / 2f, screen.heightPixels - 5);
        assertTrue(shadowOf(head.get()).isStoppedBySelf());
        assertEquals(100, position.getInt("last_position_x", -1));
    }

    @Test
    public void theArcMenuButtonsOpenTheirScreens() {
        // Built without an intent, so the menu starts from default preferences.
        Robolectric.buildService(FloatingTB.class).create().startCommand(0, 1);
        View menu = ShadowWindows.last(app);
        // Runs queued main-thread work and then the pre-draw listeners by hand, so anything the
        // menu defers until its first draw has run before the buttons are clicked.
        ShadowLooper.idleMainLooper();
        menu.getViewTreeObserver().dispatchOnPreDraw();
        // Two arc buttons are clicked in turn; each assertion takes one activity off the start
        // queue.
        menu.findViewById(R.id.imageButton3).performClick();
        assertEquals(Tools.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.imageButton5).performClick();
        assertEquals(DialogFloatingButtonsTipActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noArcMenuWhenTheFloatingToolbarIsOff() {
        // fl set to 1 in MyPrefs is the state this test treats as the toolbar being switched off.
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("fl", 1).commit();
        // The count taken here is compared with the count after the full create, start and destroy
        // cycle.
        int before = ShadowWindows.count(app);
        Robolectric.buildService(FloatingTB.class).create().startCommand(0, 1).destroy();
        assertEquals(before, ShadowWindows.count(app));
    }

    @Test
    public void aSecondStartKeepsOneHeadOneMagicButtonAndOneImageOverlay() {
        // Image overlay settings, path screensync and a 350 by 100 size, written before the loop
        // so all three services start with them.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("imgoverlayrecorderpath", "screensync")
                .putInt("imgoverlayrecorderwidth", 350).putInt("imgoverlayrecorderheight", 100).commit();
        Class<?>[] overlays = {ChatHeadService.class, MagicButton.class, StreamWaterMarkService.class};
        for (Class<?> overlay : overlays) {
            int before = ShadowWindows.count(app);
            ServiceController<? extends android.app.Service> service =
                    Robolectric.buildService((Class<? extends android.app.Service>) overlay).create().startCommand(0, 1);
            int once = ShadowWindows.count(app);
            // A second onStartCommand with start id 2 must not add a window; the assertion message
            // names the service under test.
            service.startCommand(0, 2);
            assertEquals(overlay.getName(), once, ShadowWindows.count(app));
            service.destroy();
            // After destroy the count must be back to its value before the first start, so each
            // window the service added must be gone.
            assertEquals(overlay.getName(), before, ShadowWindows.count(app));
        }
    }

    @Test
    public void theTipClosesItsActivity() {
        Activity tip = Robolectric.buildActivity(DialogFloatingButtonsTipActivity.class).setup().get();
        // Lets the activity show its dialog before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, after which the activity is expected to be
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(tip.isFinishing());
    }

    @Test
    public void dismissNotifStopsBothServicesAndRemovesTheNotificationThatALaterStopLeavesAgain() {
        // A real head is running so that its destroy can be checked for the notification it
        // removes or leaves behind.
        ServiceController<ChatHeadService> head = Robolectric.buildService(ChatHeadService.class).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChatHeadService.class);
        ActivityManager.RunningServiceInfo menu = new ActivityManager.RunningServiceInfo();
        menu.service = new ComponentName(app, FloatingTB.class);
        // Both the head and FloatingTB are reported as running, so DismissNotif has two services
        // to stop.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(java.util.Arrays.asList(running, menu));
        Robolectric.buildActivity(DismissNotif.class).setup();
        ShadowApplication shadow = shadowOf(app);
        // Stops are read in queue order: the menu is expected to be stopped first and the head
        // second.
        assertEquals(FloatingTB.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals(ChatHeadService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        // The controller's destroy is what runs onDestroy, since a shadow stopService only records
        // the request; after a dismissal the notification under id 100 must be gone.
        head.destroy();
        assertNull(notification100());

        // A second head, this time closed by the trash drop instead of DismissNotif, is expected
        // to leave the notification showing the notification_widget layout.
        head = Robolectric.buildService(ChatHeadService.class).create().startCommand(0, 1);
        android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
        drag(ShadowWindows.last(app), screen.widthPixels / 2f, screen.heightPixels - 5);
        assertTrue(shadowOf(head.get()).isStoppedBySelf());
        head.destroy();
        assertEquals(R.layout.notification_widget, notification100().contentView.getLayoutId());
    }

    @Test
    public void bootPostsTheNotificationOnlyWhenAutoStartIsOn() {
        // The same boot broadcast is sent three times while only autos changes: unset and 0 post
        // nothing, and 1 posts the notification under id 100.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new AutoStart().onReceive(app, boot);
        assertNull(notification100());
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("autos", 0).commit();
        new AutoStart().onReceive(app, boot);
        assertNull(notification100());
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("autos", 1).commit();
        new AutoStart().onReceive(app, boot);
        assertNotNull(notification100());
    }

    @Test
    public void theWidgetShowsEachStateAndOpensNahandler() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Registers one WidgetS instance with the widget layout; the shadow keeps a view for it
        // that can be read and clicked.
        int id = shadowOf(manager).createWidget(WidgetS.class, R.layout.widget);
        int[] states = {R.string.widget_shown, R.string.widget_closed, R.string.widget_recording,
                R.string.widget_paused, R.string.widget_live};
        // widgetNot values 0 to 4 map in order to the shown, closed, recording, paused and live
        // strings; each pass stores the value, runs onUpdate and reads widgetState.
        for (int state = 0; state < states.length; state++) {
            app.getSharedPreferences("MyPrefs", 0).edit().putInt("widgetNot", state).commit();
            new WidgetS().onUpdate(app, manager, new int[]{id});
            View widget = shadowOf(manager).getViewFor(id);
            assertEquals(app.getString(states[state]), ((TextView) widget.findViewById(R.id.widgetState)).getText().toString());
        }
        // The widget button is expected to open NAHandler through the view from the last update.
        shadowOf(manager).getViewFor(id).findViewById(R.id.widgetButton).performClick();
        assertEquals(NAHandler.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
