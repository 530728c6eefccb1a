/*
 * Shows the totals of a batch close from static fields of Constantes, which must already be set
 * when this screen starts; nothing is fetched here. Counts are shown as stored, and amounts get "
 * Bs." appended. Both the back button and the back key call goNav, which starts Activity_Nav in a
 * cleared task and finishes this screen.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.R;

/**
 * Result of the batch close. Activity_Password_Lote leaves the totals in Constantes before it
 * starts this screen; the back button and the back key lead to Activity_Nav.
 */
public class Activity_Lote extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lote);
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
        TextView txt_name_activity = (TextView) findViewById(R.id.txt_name_activity);
        txt_name_activity.setTypeface(typeface);

        ((TextView) findViewById(R.id.txt_lote)).setText(Constantes.Lote);
        ((TextView) findViewById(R.id.txt_date)).setText(Constantes.Date);
        ((TextView) findViewById(R.id.txt_ubii_id)).setText(Constantes.UbiiID);
        ((TextView) findViewById(R.id.txt_cant_aprob)).setText(Constantes.Cant_aprob);
        ((TextView) findViewById(R.id.txt_total_aprob)).setText(Constantes.Total_aprob + " Bs.");
        ((TextView) findViewById(R.id.txt_cant_rech)).setText(Constantes.Cant_rech);
        ((TextView) findViewById(R.id.txt_total_rech)).setText(Constantes.Total_rech + " Bs.");
        ((TextView) findViewById(R.id.txt_cant_rever)).setText(Constantes.Cant_rever);
        ((TextView) findViewById(R.id.txt_total_rever)).setText(Constantes.Total_rever + " Bs.");
        ((TextView) findViewById(R.id.txt_cant_tdc)).setText(Constantes.Cant_tdc);
        ((TextView) findViewById(R.id.txt_total_tdc)).setText(Constantes.Total_tdc + " Bs.");
        ((TextView) findViewById(R.id.txt_total_trans)).setText(Constantes.Total_trans);
        ((TextView) findViewById(R.id.txt_monto)).setText(Constantes.monto + " Bs.");

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNav();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen, and goNav then starts Activity_Nav in a
        // new, cleared task.
        super.onBackPressed();
        goNav();
    }

    private void goNav() {
        // NEW_TASK with CLEAR_TASK removes the existing task before Activity_Nav starts, so back
        // from there does not return to this result screen.
        Intent intent = new Intent(Activity_Lote.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Called right after startActivity so the slide animation applies to that transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
