/*
 * Tests the PIN flow across MainActivity, SetLock, SaveLock and the askPin dialog. On a first
 * start, five digits are entered on SetLock's keys and confirmed on SaveLock, which stores them as
 * "myPassword". On a later start, no screen is started and the saved PIN is asked for. Activities
 * started by intent are opened with Start.launch, so each one receives the intent that was
 * recorded for it.
 */
package com.telrebex.notification.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.telrebex.notification.protect.Lock.SaveLock;
import com.telrebex.notification.protect.Lock.SetLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences password = context.getSharedPreferences("Password", Context.MODE_PRIVATE);

    @Test
    public void firstStartSetsUpThePinOnBothScreensAndReturnsToTheList() throws Exception {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        Activity set = Start.launch(shadowOf(main).getNextStartedActivity());
        press(set, "set", "12345");
        // Next with five digits closes SetLock and starts SaveLock.
        set.findViewById(R.id.btsetnext).performClick();
        assertTrue(set.isFinishing());

        Activity save = Start.launch(shadowOf(set).getNextStartedActivity());
        assertEquals(SaveLock.class, save.getClass());
        press(save, "save", "12345");
        save.findViewById(R.id.btsavenext).performClick();
        assertEquals("12345", password.getString("myPassword", null));
        assertTrue(save.isFinishing());
        // MainActivity stays alive, so the list is shown once both PIN screens close.
        assertFalse(main.isFinishing());
    }

    @Test
    public void laterStartAsksForTheSavedPin() {
        // commit writes synchronously, so the PIN is in place before onCreate reads it.
        password.edit().putString("myPassword", "24680").commit();
        Activity main = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(main).getNextStartedActivity());

        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A wrong entry leaves a different, newly shown dialog as the latest one.
        AlertDialog again = enter("13579");
        assertEquals("Incorrect, Try Again", ShadowToast.getTextOfLatestToast());
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());
        // A correct entry builds no new dialog, so the latest is still the retry dialog, now
        // closed.
        assertSame(again, enter("24680"));
        assertFalse(again.isShowing());
        assertFalse(main.isFinishing());

        main = Robolectric.setupActivity(MainActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // The looper is idled so the cancel listener runs and finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pinScreensRefuseAWrongLengthAMismatchAndClear() {
        Activity set = Robolectric.setupActivity(SetLock.class);
        press(set, "set", "1234");
        set.findViewById(R.id.btsetnext).performClick();
        // Four digits are refused with a toast, and SetLock stays open.
        assertEquals("Please Enter 5 Digit PIN Code", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        set.findViewById(R.id.btsetclear).performClick();
        assertEquals("", ((EditText) set.findViewById(R.id.pinSet)).getText().toString());
        // A refused entry stores nothing under the "SetLock" key.
        assertNull(context.getSharedPreferences("SetLock", Context.MODE_PRIVATE).getString("SetLock", null));

        // Writing the "SetLock" value directly lets SaveLock be tested without going through
        // SetLock; SaveLock checks its entry against this value.
        context.getSharedPreferences("SetLock", Context.MODE_PRIVATE).edit().putString("SetLock", "12345").commit();
        Activity save = Robolectric.setupActivity(SaveLock.class);
        // Six digits are refused as well, so the length must be exactly five.
        press(save, "save", "123456");
        save.findViewById(R.id.btsavenext).performClick();
        assertEquals("Please Enter 5 Digit PIN Code", ShadowToast.getTextOfLatestToast());
        save.findViewById(R.id.btsaveclear).performClick();
        assertEquals("", ((EditText) save.findViewById(R.id.pinSave)).getText().toString());
        press(save, "save", "54321");
        save.findViewById(R.id.btsavenext).performClick();
        assertEquals("Incorrect, Try Again", ShadowToast.getTextOfLatestToast());
        // A mismatch against "12345" saves no PIN and keeps SaveLock open.
        assertNull(password.getString("myPassword", null));
        assertFalse(save.isFinishing());
    }

    /** Presses the screen's digit keys, e.g. btset1, in the order of the PIN. */
    private static void press(Activity screen, String keys, String pin) {
        for (char digit : pin.toCharArray()) {
            // The key ids are looked up by name: keys "save" and digit '5' give btsave5.
            int id = screen.getResources().getIdentifier("bt" + keys + digit, "id", screen.getPackageName());
            screen.findViewById(id).performClick();
        }
    }

    /** Types the entry into the latest PIN prompt and presses OK. */
    private static AlertDialog enter(String pin) {
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(pin);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
