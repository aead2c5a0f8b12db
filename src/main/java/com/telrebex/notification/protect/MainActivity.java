/*
 * Builds a fixed list of supported packages and the names of the packages installed on the device,
 * and hands both to Adaptar, which binds one RecyclerView row per entry. Once the list is in
 * place, the "myPassword" value in the "Password" preferences decides what comes next. If it is
 * missing, SetLock is started on top of the list. If it is present, askPin covers the list with a
 * PIN dialog. This class only reads that value; the tests show the SetLock and SaveLock screens
 * storing it.
 */
package com.telrebex.notification.protect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.telrebex.notification.protect.Lock.SetLock;

import java.util.ArrayList;

/**
 * The app list that Splash opens: one row for each app whose notifications the service can hide.
 * Without a saved PIN it starts the PIN setup; with one, it asks for the PIN first.
 */
public class MainActivity extends Activity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The packages and icons that NotificationAccessibilityService handles.
        ArrayList<Model_Class> apps = new ArrayList<>();
        // The order matters: adapter positions follow this list, and the tests reach rows by
        // index, so position 14 is com.viber.voip and position 16 is com.whatsapp.
        apps.add(new Model_Class("Facebook", "com.facebook.katana", R.drawable.fb));
        apps.add(new Model_Class("Hangouts", "com.google.android.talk", R.drawable.hang));
        apps.add(new Model_Class("imo", "com.imo.android.imoim", R.drawable.imo));
        apps.add(new Model_Class("Instagram", "com.instagram.android", R.drawable.insta));
        apps.add(new Model_Class("Kik", "kik.android", R.drawable.kik));
        apps.add(new Model_Class("LINE", "jp.naver.line.android", R.drawable.line));
        apps.add(new Model_Class("LinkedIn", "com.linkedin.android", R.drawable.linked));
        apps.add(new Model_Class("Messenger", "com.facebook.orca", R.drawable.messanger));
        // This entry and the next share one icon but have different package names, so each is
        // locked separately under its own key.
        apps.add(new Model_Class("SMS", "com.android.sms", R.drawable.sms));
        apps.add(new Model_Class("Messaging", "com.android.messaging", R.drawable.sms));
        apps.add(new Model_Class("Skype", "com.skype.raider", R.drawable.skype));
        apps.add(new Model_Class("Snapchat", "com.snapchat.android", R.drawable.snap));
        apps.add(new Model_Class("Telegram", "org.telegram.messenger", R.drawable.telegram));
        apps.add(new Model_Class("Twitter", "com.twitter.android", R.drawable.twitter));
        apps.add(new Model_Class("Viber", "com.viber.voip", R.drawable.viber));
        apps.add(new Model_Class("VK", "com.vkontakte.android", R.drawable.vk));
        apps.add(new Model_Class("WhatsApp", "com.whatsapp", R.drawable.whatsapp));
        apps.add(new Model_Class("WeChat", "com.tencent.mm", R.drawable.wechat));

        // The installed names are read once per onCreate. The tests show the adapter using them to
        // choose between locking a tapped row and opening that package's store page.
        ArrayList<String> installed = new ArrayList<>();
        // Flag 0 asks for no extra package details; only the package name is used.
        for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
            installed.add(info.packageName);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new Adaptar(this, apps, installed));

        // Only a missing key counts as a first start. This is read after the adapter is set, so
        // the list already sits under the dialog or behind SetLock.
        String password = getSharedPreferences("Password", MODE_PRIVATE).getString("myPassword", null);
        if (password == null) {
            // MainActivity is not finished here, so the list is shown again when the PIN setup
            // screens close.
            startActivity(new Intent(this, SetLock.class));
        } else {
            askPin(password);
        }
    }

    /** Keeps the list covered until the saved PIN is entered; leaving the prompt closes the screen. */
    void askPin(final String password) {
        final EditText pin = new EditText(this);
        // Shows a numeric keypad and masks the typed digits.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(R.string.enter_pin)
                .setView(pin)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller passes a non-null password, so this compares the typed text
                        // against the saved PIN.
                        if (!TextUtils.equals(pin.getText().toString(), password)) {
                            Toast.makeText(MainActivity.this, "Incorrect, Try Again", Toast.LENGTH_SHORT).show();
                            // The positive button has already dismissed this dialog, so each retry
                            // builds a new one. A correct entry adds nothing, and the dialog
                            // simply closes.
                            askPin(password);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the prompt, for example with the back key, closes the screen,
                        // so the list is never left uncovered without the PIN.
                        finish();
                    }
                })
                .show();
    }
}
