/*
 * Shows the activity_qr layout full screen and, on Back, returns to Activity_Nav as the root of a
 * fresh task.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.eldenia.c2pVenezolano.R;

public class Activity_QR extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_qr);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen; the flags then clear the whole task so
        // Activity_Nav becomes its only activity.
        super.onBackPressed();
        Intent aIntent = new Intent(Activity_QR.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(aIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
