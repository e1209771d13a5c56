/*
 * Shows the splash layout for about two seconds, then opens MainActivity2 if the "denglu" flag in
 * the "xxdj" preferences is true, or DengluActivity otherwise. A background thread does the
 * waiting and posts a message to a main-thread handler, which starts the next screen and finishes
 * this one.
 */
package com.lanlavo.momo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanlavo.momo.R;

public class SplashActivity extends BaseActivity {

    private final int GO_HOME = 100;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        // sp must be set before update starts, because the handler reads it.
        sp = getSharedPreferences("xxdj",MODE_PRIVATE);
        update();
    }

    private void update() {
        new Thread() {
            @Override
            public void run() {
                Message message = Message.obtain();

                try {
                    Thread.sleep(2000);
                    message.what = GO_HOME;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Navigation is handed to the handler. It was created during construction on the
                // main thread, so the activity start runs there.
                handler.sendMessage(message);
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    // The flag defaults to false, so a missing value leads to the login screen.
                    // finish removes the splash from the back stack.
                    if (sp.getBoolean("denglu",false)) {
                        Intent intent = new Intent(SplashActivity.this,MainActivity2.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(SplashActivity.this,DengluActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }

    };

}
