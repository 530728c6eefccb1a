/*
 * Lists today's transactions for the current affiliate so they can be reversed. onCreate requires
 * the session flag in the "ve.com.eldenia.PREFERENCES" file to equal 1 and otherwise sends the
 * user to Activity_Login. initializeData reads the day's rows from DatabaseHelper, and
 * addTransaccions maps each one to a display Transaccion with a status icon and a bank name before
 * ReverseAdapter shows the list. A Handler-based idle timer counts ticks in the static
 * Constantes.timerSession; startTimer, stopTimer and resetTimer drive it, and after 180 ticks it
 * clears the session and returns to login.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.eldenia.c2pVenezolano.Helper.DatabaseHelper;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Views.ReverseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Activity_Reverse extends AppCompatActivity {

    private SharedPreferences settings;
    private ImageButton btn_back;
    private ArrayList<Transaccion> transaccionList;
    private DatabaseHelper db;
    /**
     * contador counts every row read, including the credit card purchases that are not shown.
     */
    private int contador = 0, image_bank, ic_status_image;
    private String status;
    private SweetAlertDialog dialog_process;
    int ic_status;
    /**
     * One tick every 1000 ms. IdleTimeout multiplies the 180-tick limit in validarIdleTimeout.
     */
    private int timerTick = 1000;
    private int IdleTimeout = 1;
    private boolean timerPause = false;
    /**
     * timerSwitch decides whether the runnable posts itself again. timerOnRunning records that it
     * has run since the last stop or reset.
     */
    private boolean timerSwitch = true;
    private boolean timerOnRunning = false;
    Handler timerHandler = new Handler();
    /**
     * Each run counts one tick even when paused, but it checks the timeout and reposts only when
     * not paused.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerOnRunning = true;
            // A static counter on Constantes, so its value outlives this activity instance.
            Constantes.timerSession++;
            if(!timerPause){
            validarIdleTimeout();
            if (timerSwitch) {
                timerHandler.postDelayed(this, timerTick);
            }
        }
    }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Portrait is fixed so rotation does not recreate the screen.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_reverse);
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", MODE_PRIVATE);
        // getInt returns 0 when the key is absent, so a removed session flag also leads to login.
        if(settings.getInt("ve.com.eldenia.SES", 0) == 1){
            initcomponents();
        }else{
            Intent intent = new Intent(Activity_Reverse.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    private void initcomponents() {
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
        TextView txt_name_activity = (TextView) findViewById(R.id.txt_name_activity);
        txt_name_activity.setTypeface(typeface);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Reverse.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });
        // Must run before the adapter is built, because it creates and fills transaccionList.
        initializeData();
        RecyclerView rv_reverse = (RecyclerView) findViewById(R.id.rv_reverse);
        rv_reverse.setHasFixedSize(true);
        rv_reverse.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ReverseAdapter reverseAdapter = new ReverseAdapter(transaccionList);
        rv_reverse.setAdapter(reverseAdapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(Activity_Reverse.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }


    private void initializeData() {
        db = new DatabaseHelper(getApplicationContext());
        // Two-digit day and month and a four-digit year, dash-separated, taken from the default
        // time zone. The day's rows are looked up by this exact string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        transaccionList = new ArrayList<Transaccion>();
        String date = dateFormat.format(Calendar.getInstance().getTime());
        Log.i("UBII", "initializeData: " + date);
        // Filters by both the date and the affiliate id, so Constantes.afiliado must already be
        // set.
        List<Transaccion> transacciones = db.getAllTransaccionsByDate(date, Constantes.afiliado.getAfiliado_id());
        Log.i("UBII", "initializeData: trans " + transacciones.size());
        for (Transaccion transaccion : transacciones) {
            Log.i("UBII", "initializeData: " + transaccion.getLote());
            Log.i("UBII", "addTransaccions: " + transaccion.getUbii_id());
            contador++;
            addTransaccions(transaccionList, transaccion);
        }
    }

    /**
     * Status mapping: 0 and 4 get the rejected icon, 3 gets the reversal icon, and any other
     * value, such as 1 or 2, gets the approved icon.
     */
    private void addTransaccions(ArrayList<Transaccion> transaccionList, Transaccion transaccion) {
        if (transaccion.getStatus() == 0) {
            ic_status_image = R.drawable.ic_rechazada;
        } else {
            if (transaccion.getStatus() == 3) {
                ic_status_image = R.drawable.ic_reverso;
            } else if (transaccion.getStatus() == 4) {
                ic_status_image = R.drawable.ic_rechazada;
            } else {
                ic_status_image = R.drawable.ic_aprobada;
            }
        }
        Log.i("UBII", "addTransaccions: " + transaccion.getTipo_cuenta());
        Log.i("UBII", "addTransaccions: " + transaccion.getCedula_process());
        Log.i("UBII", "addTransaccions: " + transaccion.getBanco());

        // An exact string match, so only rows typed exactly "Compra tarjeta de crédito" are left
        // off the list.
        if (!transaccion.getTipo_cuenta().equals("Compra tarjeta de crédito")) {
            // The copy carries the bank name from Constantes.getBankName and the icon resource
            // instead of the raw codes, for ReverseAdapter to display.
            transaccionList.add(new Transaccion(transaccion.getCedula(), transaccion.getTipo_cuenta(), Constantes.getBankName(transaccion.getBanco()), transaccion.getMonto_process(), ic_status_image, transaccion.getConcept(), transaccion.getConcept(), transaccion.getImei(), transaccion.getFecha_process(), transaccion.getHora_process(), transaccion.getId(), transaccion.getLatitud(), transaccion.getLongitud(), transaccion.getUbii_id(), transaccion.getLote(), transaccion.getReference(), transaccion.getCedula_process()));

        }

    }

    /**
     * With IdleTimeout 1 and one tick per 1000 ms, the limit is 180 ticks. A count of 179 does
     * nothing and 180 logs the user out.
     */
    private void validarIdleTimeout() {
        if (Constantes.timerSession >= IdleTimeout * 180) { // 3 minutes
            Constantes.timerSession = 0;
            Toast.makeText(getApplicationContext(), "Se ha vencido su tiempo de actividad de 3 min por favor inicie sesión de nuevo", Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = settings.edit();
            // Removing the key makes the check in onCreate fail the next time this screen opens.
            editor.remove("ve.com.eldenia.SES");
            // commit writes the change before the login screen is started.
            editor.commit();
            Intent intent = new Intent(Activity_Reverse.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
            // stopTimer then sets timerSwitch to false, so the runnable that called this method
            // does not post itself again.
            timerPause = true;
            stopTimer();
        }
    }
    /**
     * Only zeroes the counter and flags; a runnable already posted keeps running.
     */
    private void resetTimer() {
        Constantes.timerSession = 0;
        timerSwitch = true;
        timerOnRunning = false;
    }
    private void startTimer() {
        timerSwitch = true;
        // No new post once the runnable has run and set timerOnRunning.
        if (!timerOnRunning) {
            timerHandler.postDelayed(timerRunnable, 0);
        }
    }
    private void stopTimer() {
        timerSwitch = false;
        timerOnRunning = false;
        timerPause = false;
        Constantes.timerSession = 0;
        // Removes any pending run, so no further ticks are counted until startTimer posts it
        // again.
        timerHandler.removeCallbacks(timerRunnable);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
