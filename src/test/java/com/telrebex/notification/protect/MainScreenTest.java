/*
 * Robolectric tests for Splash and the main list, driving rows through the real adapter and
 * reading the stored state back. Each test starts with empty preferences and no saved PIN, so
 * every launchMain sees SetLock started. A lock is checked in four places: the package key in
 * "SharedHide", the package+"Title" and package+"Text" keys in "Shared" (each holding "checked"),
 * and the resource of the row's lock image.
 */
package com.telrebex.notification.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrebex.notification.protect.Lock.SetLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds one lock flag per package name.
     */
    private final SharedPreferences hide = context.getSharedPreferences("SharedHide", Context.MODE_PRIVATE);
    /**
     * Holds one flag per hidden part, keyed by package name plus "Title" or "Text".
     */
    private final SharedPreferences parts = context.getSharedPreferences("Shared", Context.MODE_PRIVATE);

    @Test
    public void splashOpensMainScreenAfterTwoAndAHalfSeconds() {
        Activity splash = Robolectric.buildActivity(Splash.class).create().get();
        // Advancing 2499 ms and then 1 ms fixes the Splash delay at exactly 2500 ms: nothing is
        // started before that, and the start appears on the next millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenShowsARowForEachSupportedApp() {
        // These names mirror MainActivity's list in order; row() binds each position before its
        // label is read.
        String[] names = {"Facebook", "Hangouts", "imo", "Instagram", "Kik", "LINE", "LinkedIn", "Messenger", "SMS",
                "Messaging", "Skype", "Snapchat", "Telegram", "Twitter", "Viber", "VK", "WhatsApp", "WeChat"};
        Activity main = launchMain();
        assertEquals(names.length, list(main).getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(main, i).findViewById(R.id.AppName)).getText().toString());
        }
    }

    @Test
    public void tappingAnInstalledAppLocksThenUnlocksIt() {
        // Packages must be installed before launchMain, because MainActivity reads the installed
        // list only in onCreate.
        install("com.whatsapp");
        install("org.telegram.messenger");
        Activity main = launchMain();
        // Each entry holds the package, its adapter position in MainActivity's list and its label.
        String[][] apps = {{"com.whatsapp", "16", "WhatsApp"}, {"org.telegram.messenger", "12", "Telegram"}};
        for (String[] app : apps) {
            View row = row(main, Integer.parseInt(app[1]));
            row.findViewById(R.id.ll).performClick();
            // A single tap on an unlocked row sets the lock and hides both parts.
            assertEquals("checked", hide.getString(app[0], null));
            assertEquals("checked", parts.getString(app[0] + "Title", null));
            assertEquals("checked", parts.getString(app[0] + "Text", null));
            assertEquals(R.drawable.selected, marker(row));
            // The toast text is the label followed by " Locked".
            assertEquals(app[2] + " Locked", ShadowToast.getTextOfLatestToast());
        }
        // A row bound while its app is locked shows the locked marker.
        assertEquals(R.drawable.selected, marker(row(launchMain(), 16)));

        View row = row(main, 16);
        row.findViewById(R.id.ll).performClick();
        // Unlocking removes the keys instead of writing another value, which is why these checks
        // use contains.
        assertFalse(hide.contains("com.whatsapp"));
        assertFalse(parts.contains("com.whatsapp" + "Title"));
        assertFalse(parts.contains("com.whatsapp" + "Text"));
        assertEquals(R.drawable.un_selected, marker(row));
        assertEquals("WhatsApp Unlocked", ShadowToast.getTextOfLatestToast());
        // Unlocking one package leaves the other package's lock untouched.
        assertEquals("checked", hide.getString("org.telegram.messenger", null));
    }

    @Test
    public void tappingAnAppThatIsNotInstalledOpensItsStorePage() {
        Activity main = launchMain();
        // Position 0 is com.facebook.katana, which is not installed in this test, so the tap goes
        // to the store.
        row(main, 0).findViewById(R.id.ll).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.facebook.katana", store.getDataString());
        // Nothing is stored for a package that is not installed.
        assertTrue(hide.getAll().isEmpty());
        assertTrue(parts.getAll().isEmpty());
    }

    @Test
    public void settingsPopupHidesEachPartAndLocksWhileEitherIsHidden() {
        install("com.viber.voip");
        Activity main = launchMain();
        // Position 14 is com.viber.voip; the tap locks it with both parts hidden.
        View row = row(main, 14);
        row.findViewById(R.id.ll).performClick();

        // Clearing the title while the text is hidden keeps the lock.
        ListView popup = openPopup(row);
        assertTrue(checked(popup, 0));
        assertTrue(checked(popup, 1));
        popup.performItemClick(null, 0, 0);
        assertFalse(parts.contains("com.viber.voipTitle"));
        // The lock stays while at least one part flag remains.
        assertEquals("checked", hide.getString("com.viber.voip", null));
        assertEquals(R.drawable.selected, marker(row));

        // Clearing the text too unlocks the app.
        popup = openPopup(row);
        assertFalse(checked(popup, 0));
        assertTrue(checked(popup, 1));
        popup.performItemClick(null, 1, 1);
        assertFalse(parts.contains("com.viber.voipText"));
        // Once no part flag is left, the lock key is removed as well.
        assertFalse(hide.contains("com.viber.voip"));
        assertEquals(R.drawable.un_selected, marker(row));

        // Hiding one part of an unlocked app locks it.
        popup = openPopup(row);
        assertFalse(checked(popup, 0));
        assertFalse(checked(popup, 1));
        // Hiding one part of an unlocked package sets both that part's flag and the lock.
        popup.performItemClick(null, 0, 0);
        assertEquals("checked", parts.getString("com.viber.voipTitle", null));
        assertFalse(parts.contains("com.viber.voipText"));
        assertEquals("checked", hide.getString("com.viber.voip", null));
        assertEquals(R.drawable.selected, marker(row));
    }

    /** Launches the main screen and takes the PIN setup that a first start opens. */
    private static Activity launchMain() {
        // setupActivity runs the activity up to resume. The SetLock start is taken off the
        // started-activity queue here, so a later getNextStartedActivity, such as the store
        // intent, sees only what the test triggers.
        Activity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(SetLock.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static RecyclerView list(Activity main) {
        return (RecyclerView) main.findViewById(R.id.recyclerView);
    }

    private static View row(Activity main, int position) {
        // RecyclerView binds only rows in view: the list is scrolled and the looper idled first,
        // otherwise findViewHolderForAdapterPosition returns null.
        list(main).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int marker(View row) {
        // getCreatedFromResId gives the resource the image was loaded from, for comparison with
        // R.drawable.selected or un_selected.
        return shadowOf(((ImageView) row.findViewById(R.id.lockImg)).getDrawable()).getCreatedFromResId();
    }

    private static boolean checked(ListView popup, int item) {
        // The popup's list adapter holds MenuItem objects, so each item's check state is read
        // directly.
        return ((MenuItem) popup.getAdapter().getItem(item)).isChecked();
    }

    private static ListView openPopup(View row) {
        row.findViewById(R.id.settingImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings image opens a popup window whose content view is the menu's ListView.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
