/*
 * Sends made-up TYPE_NOTIFICATION_STATE_CHANGED events to the service and reads what it posts
 * through the NotificationManager shadow. Lock state is set up with the same preference keys the
 * main screen writes. A locked package is expected to get one replacement notification. In it, the
 * hidden parts read "Contents Hidden", the icon is the package's drawable, and the content intent
 * opens the package's launcher activity. An unlocked package gets no notification.
 */
package com.telrebex.notification.protect.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.SpannableString;
import android.view.accessibility.AccessibilityEvent;

import com.telrebex.notification.protect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationAccessibilityServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NotificationAccessibilityService service;

    @Before
    public void connect() {
        service = Robolectric.setupService(NotificationAccessibilityService.class);
        // setupService only creates the service, so the connect callback is called by hand before
        // each test.
        service.onServiceConnected();
    }

    @Test
    public void lockedAppGetsAReplacementWithBothPartsHidden() {
        // Each package is paired with the drawable the replacement is expected to use as its small
        // icon.
        Object[][] apps = {{"com.whatsapp", R.drawable.whatsapp}, {"org.telegram.messenger", R.drawable.telegram}};
        for (Object[] app : apps) {
            String pkg = (String) app[0];
            lock(pkg, true, true);
            Notification posted = post(pkg, "Alice", "See you at 5");
            assertEquals("Contents Hidden", shadowOf(posted).getContentTitle());
            assertEquals("Contents Hidden", shadowOf(posted).getContentText());
            assertEquals(app[1], posted.getSmallIcon().getResId());
            Intent open = shadowOf(posted.contentIntent).getSavedIntent();
            // The content intent points at the launcher activity that launcher() registered.
            assertEquals(new ComponentName(pkg, pkg + ".Main"), open.getComponent());
            // Clearing the posted notifications lets post() find exactly one for the next package.
            notifications().cancelAll();
        }
    }

    @Test
    public void eachFlagHidesOnlyItsOwnPart() {
        lock("com.viber.voip", true, false);
        Notification posted = post("com.viber.voip", "Bob", "Call me");
        assertEquals("Contents Hidden", shadowOf(posted).getContentTitle());
        // With only the title flag set, the text passes through unchanged.
        assertEquals("Call me", shadowOf(posted).getContentText());
        notifications().cancelAll();

        lock("com.viber.voip", false, true);
        posted = post("com.viber.voip", "Bob", "Call me");
        assertEquals("Bob", shadowOf(posted).getContentTitle());
        assertEquals("Contents Hidden", shadowOf(posted).getContentText());
    }

    @Test
    public void unlockedAppGetsNothing() {
        // The package has a launcher activity but no lock key.
        launcher("com.whatsapp");
        service.onAccessibilityEvent(event("com.whatsapp", "Alice", "Hi"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void styledPartsThatAreNotHiddenAreKept() {
        lock("com.whatsapp", true, false);
        Notification posted = post("com.whatsapp", "Alice", new SpannableString("Hi"));
        // The text is compared via toString, so a styled part only has to keep its characters.
        assertEquals("Hi", shadowOf(posted).getContentText().toString());
        notifications().cancelAll();

        lock("com.whatsapp", false, true);
        posted = post("com.whatsapp", new SpannableString("Alice"), "Hi");
        assertEquals("Alice", shadowOf(posted).getContentTitle().toString());
    }

    @Test
    public void devicesBelowKitKatStillGetTheReplacement() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to the API level below KitKat, and the finally block restores it so later
        // tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            lock("com.whatsapp", true, false);
            assertEquals("Contents Hidden", shadowOf(post("com.whatsapp", "Alice", "Hi")).getContentTitle());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Locks the app with the given part flags, as the main screen stores them. */
    private void lock(String pkg, boolean title, boolean text) {
        launcher(pkg);
        context.getSharedPreferences("SharedHide", Context.MODE_PRIVATE).edit().putString(pkg, "checked").commit();
        // clear() drops every part flag, including other packages' flags, so flags never carry
        // over between lock calls.
        SharedPreferences.Editor parts = context.getSharedPreferences("Shared", Context.MODE_PRIVATE).edit().clear();
        if (title) {
            parts.putString(pkg + "Title", "checked");
        }
        if (text) {
            parts.putString(pkg + "Text", "checked");
        }
        parts.commit();
    }

    /** Installs the app with a launcher activity, as a real installed app has. */
    private void launcher(String pkg) {
        // The ".Main" activity name exists only in this test; any launcher activity would do.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        // The MAIN/LAUNCHER filter lets the package manager resolve this activity as the package's
        // launch entry.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private Notification post(String pkg, CharSequence title, CharSequence text) {
        service.onAccessibilityEvent(event(pkg, title, text));
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Every check expects exactly one posted notification.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static AccessibilityEvent event(String pkg, CharSequence title, CharSequence text) {
        Notification notification = new Notification();
        // The title and text go under the standard notification extras keys.
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(pkg);
        // The event carries the original notification as its parcelable data.
        event.setParcelableData(notification);
        return event;
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
