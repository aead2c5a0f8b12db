/*
 * Watches the system's notification-state events and reposts them for packages the user has
 * switched on, masking the title, the text or both. onServiceConnected subscribes to notification
 * events only. onAccessibilityEvent then checks two preference files, builds the new title and
 * text, picks an icon by package and posts the new notification with a launch intent for the
 * source app. The fields title, text, bitmap and iconId are shared state that each event
 * overwrites before it is read. onCreate starts a background HandlerThread, whose looper onDestroy
 * later quits.
 */
package com.telrebex.notification.protect.Service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.telrebex.notification.protect.R;

public class NotificationAccessibilityService extends AccessibilityService {
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    /**
     * Overwritten on every handled event, so the initial value only matters before the first one;
     * the same holds for text below.
     */
    CharSequence title = "Contents Hidden";

    CharSequence text = "Contents Hidden";

    /**
     * Set only when the package matches one of the listed names; for any other package it keeps
     * the value from the last matching event, or null before any match.
     */
    Bitmap bitmap;

    /**
     * Drawable resource id for the small icon, chosen together with bitmap; it stays 0 until some
     * listed package has been handled.
     */
    int iconId;

    @Override
    protected void onServiceConnected() {

        Log.v("Tortuga", "AccessibilityService Connected");

        // Replaces whatever configuration the service had, so only the event types set here are
        // delivered.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        // In milliseconds: events of the same type reach onAccessibilityEvent no more often than
        // once per 100 ms.
        info.notificationTimeout = 100;

        this.setServiceInfo(info);
    }

    @Override
    public void onCreate() {

        // The looper must exist before onDestroy runs, because onDestroy calls quit on it without
        // a null check.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        Log.v("Tortuga", "FML");

        // A second guard beside the event filter in onServiceConnected, so other event types still
        // return without doing anything.
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {

            // Keys are package names. A missing key returns early, and so does any stored value
            // other than the exact string "checked".
            SharedPreferences app_hidden = getSharedPreferences("SharedHide", Context.MODE_PRIVATE);

            // Only packages marked as "checked" get their notifications replaced
            if (app_hidden.getString(String.valueOf(event.getPackageName()), null) == null) {
                return;
            } else {
                if (!TextUtils.equals(app_hidden.getString(String.valueOf(event.getPackageName()), null), "checked")) {
                    return;
                }
            }

            // Keys are the package name plus the suffix "Title" or "Text". Only whether a key is
            // present counts, never what it holds.
            SharedPreferences preferences = getSharedPreferences("Shared", Context.MODE_PRIVATE);

            try {

            // For notification events the parcelable is the posted Notification. A null or other
            // payload makes the reads below throw, and the catch at the end handles that.
            Notification notification = (Notification) event.getParcelableData();

            Bundle extras = new Bundle();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Notification.extras exists only from KitKat (API 19); below that, extras stays
                // empty and the parts that are not hidden are left blank.
                extras = notification.extras;
            }


            // Four cases from two key lookups. For example, if "pkgTitle" is set and "pkgText" is
            // missing, the second branch runs: the title becomes "Contents Hidden" and the
            // original text is kept. With both set, both are masked.
            if ((preferences.getString(event.getPackageName() + "Title", null) != null)
                    && (preferences.getString(event.getPackageName() + "Text", null) != null)) {

                title = "Contents Hidden";
                text = "Contents Hidden";

            } else if ((preferences.getString(event.getPackageName() + "Title", null) != null)
                    && (preferences.getString(event.getPackageName() + "Text", null) == null)) {

                // Only the title is masked here; "android.text" is read as a CharSequence, so
                // styled text is kept as it is.
                text = extras.getCharSequence("android.text");
                title = "Contents Hidden";

            } else if ((preferences.getString(event.getPackageName() + "Title", null) == null)
                    && (preferences.getString(event.getPackageName() + "Text", null) != null)) {

                // Read as a CharSequence, like the text in the branch above, so styled titles are
                // kept as they are.
                title = extras.getCharSequence("android.title");
                text = "Contents Hidden";

            } else {

                // With neither key present nothing is masked, and the source notification's own
                // title and text are copied.
                title = extras.getCharSequence("android.title");
                text = extras.getCharSequence("android.text");
            }

            // String.valueOf turns a null package name into "null", so the comparisons below never
            // get a null.
            final String pkg = String.valueOf(event.getPackageName());

                // Exact matches only. Two SMS package names share the same sms drawable, and any
                // other package falls through without touching bitmap or iconId.
                if (TextUtils.equals(pkg, "com.facebook.katana")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fb);
                    iconId = R.drawable.fb;

                } else if (TextUtils.equals(pkg, "com.google.android.talk")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hang);
                    iconId = R.drawable.hang;

                } else if (TextUtils.equals(pkg, "com.imo.android.imoim")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.imo);
                    iconId = R.drawable.imo;

                } else if (TextUtils.equals(pkg, "com.instagram.android")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.insta);
                    iconId = R.drawable.insta;

                } else if (TextUtils.equals(pkg, "kik.android")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kik);
                    iconId = R.drawable.kik;

                } else if (TextUtils.equals(pkg, "jp.naver.line.android")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line);
                    iconId = R.drawable.line;

                } else if (TextUtils.equals(pkg, "com.linkedin.android")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.linked);
                    iconId = R.drawable.linked;

                } else if (TextUtils.equals(pkg, "com.facebook.orca")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.messanger);
                    iconId = R.drawable.messanger;

                } else if (TextUtils.equals(pkg, "com.android.sms")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sms);
                    iconId = R.drawable.sms;

                } else if (TextUtils.equals(pkg, "com.android.messaging")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sms);
                    iconId = R.drawable.sms;

                } else if (TextUtils.equals(pkg, "com.skype.raider")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.skype);
                    iconId = R.drawable.skype;

                } else if (TextUtils.equals(pkg, "com.snapchat.android")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snap);
                    iconId = R.drawable.snap;

                } else if (TextUtils.equals(pkg, "org.telegram.messenger")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.telegram);
                    iconId = R.drawable.telegram;

                } else if (TextUtils.equals(pkg, "com.twitter.android")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twitter);
                    iconId = R.drawable.twitter;

                } else if (TextUtils.equals(pkg, "com.viber.voip")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.viber);
                    iconId = R.drawable.viber;

                } else if (TextUtils.equals(pkg, "com.vkontakte.android")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vk);
                    iconId = R.drawable.vk;

                } else if (TextUtils.equals(pkg, "com.whatsapp")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.whatsapp);
                    iconId = R.drawable.whatsapp;

                } else if (TextUtils.equals(pkg, "com.tencent.mm")) {

                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wechat);
                    iconId = R.drawable.wechat;

                }


                // Builds a copy of the source app's launch intent, so tapping the new notification
                // opens that app.
                Intent myIntent = new Intent(getPackageManager().getLaunchIntentForPackage(String.valueOf(event.getPackageName())));

                // If an instance of the target activity is already in the task, the activities
                // above it are cleared instead of stacking a new copy.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_ONE_SHOT allows this PendingIntent to be sent only once.
                PendingIntent pendingIntent =  PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_ONE_SHOT);

                Uri defaultSoundUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                NotificationCompat.Builder ncomp = new NotificationCompat.Builder(this);

                ncomp.setContentTitle(title);
                ncomp.setContentText(text);
                ncomp.setSmallIcon(iconId);
                ncomp.setLargeIcon(bitmap);
                ncomp.setContentIntent(pendingIntent);
                // DEFAULT_ALL turns on the default sound, vibration and lights, and setSound below
                // also sets the default notification tone.
                ncomp.setDefaults(Notification.DEFAULT_ALL);
                ncomp.setPriority(Notification.PRIORITY_HIGH);
                ncomp.setAutoCancel(true);
                ncomp.setSound(defaultSoundUri);

                // The current time truncated to int is used as the id, so each event posts under a
                // new id rather than replacing the previous post.
                nManager.notify((int) System.currentTimeMillis(), ncomp.build());
                // Also posts under a tag equal to the package name, with an id parsed from that
                // same string by Integer.valueOf.
                nManager.notify(pkg, Integer.valueOf(pkg), ncomp.build());

            } catch (Exception e) {

                // Every exception from the block above, from the payload cast through both notify
                // calls, is logged here and the event is dropped.
                Log.i("tag", "tag noti posted" + e.toString());
                e.printStackTrace();

            }

        }
    }

    @Override
    public void onDestroy() {
        // Stops the HandlerThread started in onCreate before the service itself is torn down.
        mServiceLooper.quit();
        super.onDestroy();
    }

    /**
     * Called when the system interrupts feedback; nothing needs to stop, because events are
     * handled synchronously.
     */
    @Override
    public void onInterrupt() {

    }

    /**
     * Bound to the background looper created in onCreate. It overrides no methods, so any message
     * sent to it gets the default Handler behaviour.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
    }

}
