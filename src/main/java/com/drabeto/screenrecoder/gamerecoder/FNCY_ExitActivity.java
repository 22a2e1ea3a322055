/*
 * Shows a full-screen prompt with no title bar. The yes handler closes this activity and every one
 * below it in the same task, while the no handler closes only the prompt.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks before leaving: yes closes the app's screens, no goes back to the main screen.
 */
public class FNCY_ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fncy_activity_exit);
    }

    public void onYesClick(View view) {
        finishAffinity();
    }

    public void onNoClick(View view) {
        finish();
    }
}
