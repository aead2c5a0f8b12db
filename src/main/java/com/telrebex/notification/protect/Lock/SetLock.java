/*
 * First step of PIN setup: collects a five-digit PIN from an on-screen keypad, stores it in the
 * "SetLock" preferences and then opens SaveLock to confirm it. Digit buttons append to etPin and
 * Clear empties it; Next checks the length before saving. Only a confirmed PIN reaches the
 * "Password" entry, which SaveLock writes after comparing the second entry with the value stored
 * here.
 */
package com.telrebex.notification.protect.Lock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telrebex.notification.protect.R;

public class SetLock extends Activity {

    Button bt0,bt1,bt2,bt3,bt4,bt5,bt6,bt7,bt8,bt9,btClear,btNext;
    EditText etPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed ahead of setContentView because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_lock);

        etPin=(EditText)findViewById(R.id.pinSet);

        bt1=(Button)findViewById(R.id.btset1);
        bt2=(Button)findViewById(R.id.btset2);
        bt3=(Button)findViewById(R.id.btset3);
        bt4=(Button)findViewById(R.id.btset4);
        bt5=(Button)findViewById(R.id.btset5);
        bt6=(Button)findViewById(R.id.btset6);
        bt7=(Button)findViewById(R.id.btset7);
        bt8=(Button)findViewById(R.id.btset8);
        bt9=(Button)findViewById(R.id.btset9);
        bt0=(Button)findViewById(R.id.btset0);
        btClear=(Button)findViewById(R.id.btsetclear);
        btNext=(Button)findViewById(R.id.btsetnext);




       // Each digit listener appends with no limit; the five-digit rule is enforced only by Next.
       bt1.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String txt=SetLock.this.etPin.getText().toString();
               SetLock.this.etPin.setText(txt+"1");
           }
       });
       bt2.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String txt=SetLock.this.etPin.getText().toString();
               SetLock.this.etPin.setText(txt+"2");
           }
       });
       bt3.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String txt=SetLock.this.etPin.getText().toString();
               SetLock.this.etPin.setText(txt+"3");
           }
       });
       bt4.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String txt=SetLock.this.etPin.getText().toString();
               SetLock.this.etPin.setText(txt+"4");
           }
       });
       bt5.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String txt=SetLock.this.etPin.getText().toString();
               SetLock.this.etPin.setText(txt+"5");
           }
       });
       bt6.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String txt=SetLock.this.etPin.getText().toString();
               SetLock.this.etPin.setText(txt+"6");
           }
       });
       bt7.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String txt=SetLock.this.etPin.getText().toString();
               SetLock.this.etPin.setText(txt+"7");
           }
       });
       bt8.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String txt=SetLock.this.etPin.getText().toString();
               SetLock.this.etPin.setText(txt+"8");
           }
       });
       bt9.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String txt=SetLock.this.etPin.getText().toString();
               SetLock.this.etPin.setText(txt+"9");
           }
       });
       bt0.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String txt=SetLock.this.etPin.getText().toString();
               SetLock.this.etPin.setText(txt+"0");
           }
       });
       btClear.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Resets the whole entry at once.
               SetLock.this.etPin.setText("");
           }
       });

       btNext.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Spaces are trimmed before the length check, so only a five-character entry such
               // as "40213" passes.
               String txt=SetLock.this.etPin.getText().toString().trim();
               if (txt.length()==5){
                   SharedPreferences shared = getSharedPreferences("SetLock", MODE_PRIVATE);
                   SharedPreferences.Editor edit =shared.edit();
                   // Overwrites any earlier first-step PIN; SaveLock reads this same key when
                   // confirming.
                   edit.putString("SetLock",txt);
                   // commit finishes writing before SaveLock starts, so the new screen reads the
                   // value just saved.
                   edit.commit();
                   // finish only marks this screen to close, so startActivity below still runs;
                   // SetLock leaves the back stack, and Back from SaveLock does not return here.
                   finish();
                   startActivity(new Intent(SetLock.this,SaveLock.class));
               }
               else {
                   Toast.makeText(SetLock.this, "Please Enter 5 Digit PIN Code", Toast.LENGTH_SHORT).show();
               }
           }
       });



    }

}
