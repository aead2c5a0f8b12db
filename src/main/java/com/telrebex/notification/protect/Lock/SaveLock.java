/*
 * Second step of PIN setup: the user re-enters a five-digit PIN on an on-screen keypad, and it is
 * checked against the value that SetLock stored. The ten digit buttons append to etPin, Clear
 * empties it, and Save runs the check. A match copies the PIN into the "Password" preferences
 * under "myPassword" and closes the screen. A mismatch shows a toast and keeps the screen open.
 * SetLock has to run first, because the check reads its "SetLock" entry.
 */
package com.telrebex.notification.protect.Lock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telrebex.notification.protect.R;

public class SaveLock extends Activity {

    Button bt0,bt1,bt2,bt3,bt4,bt5,bt6,bt7,bt8,bt9,btClear,btSave;
    EditText etPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is added
        // makes the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_save_lock);

        etPin=(EditText)findViewById(R.id.pinSave);

        bt1=(Button)findViewById(R.id.btsave1);
        bt2=(Button)findViewById(R.id.btsave2);
        bt3=(Button)findViewById(R.id.btsave3);
        bt4=(Button)findViewById(R.id.btsave4);
        bt5=(Button)findViewById(R.id.btsave5);
        bt6=(Button)findViewById(R.id.btsave6);
        bt7=(Button)findViewById(R.id.btsave7);
        bt8=(Button)findViewById(R.id.btsave8);
        bt9=(Button)findViewById(R.id.btsave9);
        bt0=(Button)findViewById(R.id.btsave0);
        btClear=(Button)findViewById(R.id.btsaveclear);
        btSave=(Button)findViewById(R.id.btsavenext);


        // Each digit listener rebuilds the text as the old text plus its digit. None of them
        // limits length, so length is checked only when Save is pressed.
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt= SaveLock.this.etPin.getText().toString();
                SaveLock.this.etPin.setText(txt+"1");
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt= SaveLock.this.etPin.getText().toString();
                SaveLock.this.etPin.setText(txt+"2");
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt= SaveLock.this.etPin.getText().toString();
                SaveLock.this.etPin.setText(txt+"3");
            }
        });
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt= SaveLock.this.etPin.getText().toString();
                SaveLock.this.etPin.setText(txt+"4");
            }
        });
        bt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt= SaveLock.this.etPin.getText().toString();
                SaveLock.this.etPin.setText(txt+"5");
            }
        });
        bt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt= SaveLock.this.etPin.getText().toString();
                SaveLock.this.etPin.setText(txt+"6");
            }
        });
        bt7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt= SaveLock.this.etPin.getText().toString();
                SaveLock.this.etPin.setText(txt+"7");
            }
        });
        bt8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt= SaveLock.this.etPin.getText().toString();
                SaveLock.this.etPin.setText(txt+"8");
            }
        });
        bt9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt= SaveLock.this.etPin.getText().toString();
                SaveLock.this.etPin.setText(txt+"9");
            }
        });
        bt0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txt= SaveLock.this.etPin.getText().toString();
                SaveLock.this.etPin.setText(txt+"0");
            }
        });
        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the whole entry rather than removing one digit.
                SaveLock.this.etPin.setText("");
            }
        });

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed entry must be exactly five characters; for example, "1234" or
                // "123456" gets the 5-digit toast and nothing is read or saved.
                String txt= SaveLock.this.etPin.getText().toString().trim();
                if (txt.length()==5) {
                    SharedPreferences sharedPreferences = getSharedPreferences("SetLock",MODE_PRIVATE);
                    // If SetLock has stored nothing, the press does nothing and shows no message.
                    if (sharedPreferences.getString("SetLock",null)!=null){
                        String key=sharedPreferences.getString("SetLock",null);
                        // TextUtils.equals compares content, so "12345" typed here matches "12345"
                        // saved by SetLock.
                        if(TextUtils.equals(txt,key)){
                            SharedPreferences shared = getSharedPreferences("Password", MODE_PRIVATE);
                            SharedPreferences.Editor edit =shared.edit();
                            // commit writes synchronously, so myPassword is stored before finish
                            // closes the screen.
                            edit.putString("myPassword",txt);
                            edit.commit();
                            finish();

                        }
                        else{
                            // A wrong entry stays in etPin, so further digits make it longer than
                            // five; Clear is needed before retrying.
                            Toast.makeText(SaveLock.this, "Incorrect, Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    Toast.makeText(SaveLock.this, "Please Enter 5 Digit PIN Code", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


}
