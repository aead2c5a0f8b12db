package com.telrebex.notification.protect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class Splash extends Activity {

    // Set the duration of the splash screen
    private static int Splash_Time_Out=2500;
    Animation animation;
    ImageView imageView;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
       animation= AnimationUtils.loadAnimation(this,R.anim.bounce);
        // This local shadows the field. Only the banner animation is attached to the image.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.banner);
        imageView=(ImageView)findViewById(R.id.immg);
        imageView.setAnimation(animation);

        // After 2500 ms, opens MainActivity and finishes, so Back from the main screen does not
        // return here. If the splash is closed first, onDestroy cancels it.
        handler.postDelayed(new Runnable() {
            @Override public void run() {

                Intent Home_intent = new Intent(Splash.this,MainActivity.class);
                startActivity(Home_intent);

                finish();

            }
        },Splash_Time_Out);




    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
