/*
 * Lets the user key in a wallet payment amount on a keypad and passes it to the wallet QR screen.
 * strMonto holds the typed cents as digits. Digit keys append through addtoarray and the clear key
 * drops the last digit. After each change, refreshAmount parses the string into montoTotal and
 * shows it divided by 100 with two decimals. Send goes on only for amounts above zero and puts the
 * amount and its formatted text in the intent as "amount" and "amount_p". Both the back key and
 * the back icon return to Activity_Nav.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.eldenia.c2pVenezolano.Helper.DatabaseHelper;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;

import java.text.NumberFormat;

/**
 * Registered as the click listener for the eleven digit keys; clear, send and back use anonymous
 * listeners.
 */
public class Activity_Amount_Wallet extends AppCompatActivity implements View.OnClickListener{
    //Componentes visuales
    private Button[] btn = new Button[11];
    private Button btn_send;
    private TextView txt_amount;
    private TextView txt_name;
    private TextView txt_ci;
    private ProgressDialog pd;
    private SweetAlertDialog dialog_process;
    private ImageButton btn_Clear;
    private ImageView btn_back;
    private Button btn_00;
    //Variables
    private DatabaseHelper db;
    /**
     * Cents as typed digits, starting from "0"; for example "0250" is 2.50. addtoarray limits its
     * length, leading zero included.
     */
    private String strMonto="0";
    /**
     * Kept in step with strMonto by refreshAmount and read by the send button.
     */
    private long montoTotal = 0;
    private String ubiiID;
    private Transaccion transaccion = new Transaccion();
    private Transaccion trans_Ubii = new Transaccion();
    private NumberFormat nf;
    private LocationManager locationManager;
    /**
     * Formatted text last shown, sent as the "amount_p" extra.
     */
    private String monto_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i("UBII", "onCreate: "+ dm.densityDpi);
        Log.i("UBII", "onCreate: "+ dm.heightPixels);
        Log.i("UBII", "onCreate: "+ dm.widthPixels);
        if( Constantes.esTablet(getApplicationContext())){
            // Tablets get the largest layout only above 1800 px tall and at least 1000 px wide.
            if(dm.heightPixels > 1800 && dm.widthPixels >= 1000 ){
                setContentView(R.layout.activity_amount_wallet_tablet_2560x1600);
            } else {
                setContentView(R.layout.activity_amount_wallet_tablet);
            }
        }else{

            // Phones get the dense layout at 380 dpi or more, or at 320 dpi or more with a screen
            // over 1200 px tall and at least 720 px wide.
            if( dm.densityDpi >= 380 || (dm.densityDpi >= 320 && dm.heightPixels > 1200 && dm.widthPixels >= 720) ){
                setContentView(R.layout.activity_amount_wallet_dpi);
            } else {
                setContentView(R.layout.activity_amount_wallet);
            }
        }
        // Needs the layout already set, since it finds every view by id.
        initcomponents();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reopens Activity_Nav in a new task with the old one cleared, so this screen is not left
        // on the back stack.
        startActivity(new Intent(Activity_Amount_Wallet.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
        finish();
    }

    private void initcomponents(){
        Typeface fame = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
        txt_amount = (TextView) findViewById(R.id.txtMonto);
        txt_amount.setTypeface(fame);
        strMonto = "0";
        this.db = new DatabaseHelper(getApplicationContext());
        btn_back = (ImageView) this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Amount_Wallet.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                finish();
            }
        });

        this.nf = NumberFormat.getNumberInstance(Constantes.VENEZUELA_LOCALE);
        // Two minimum fraction digits keep cents visible on whole amounts.
        nf.setMinimumFractionDigits(2);

        this.btn[0] = (Button) findViewById(R.id.cmd_0);
        this.btn[1] = (Button) findViewById(R.id.cmd_1);
        this.btn[2] = (Button) findViewById(R.id.cmd_2);
        this.btn[3] = (Button) findViewById(R.id.cmd_3);
        this.btn[4] = (Button) findViewById(R.id.cmd_4);
        this.btn[5] = (Button) findViewById(R.id.cmd_5);
        this.btn[6] = (Button) findViewById(R.id.cmd_6);
        this.btn[7] = (Button) findViewById(R.id.cmd_7);
        this.btn[8] = (Button) findViewById(R.id.cmd_8);
        this.btn[9] = (Button) findViewById(R.id.cmd_9);
        // Index 10 is the double-zero key.
        this.btn[10] = (Button) findViewById(R.id.cmd_00);

        for (int x = 0; x < this.btn.length; x++){
            this.btn[x].setOnClickListener(this);
        }

        btn_Clear = (ImageButton) findViewById(R.id.cmd_C);
        btn_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A single digit clears straight to "0", which then falls to the else branch.
                if(strMonto.length() == 1)
                    strMonto = "0";

                // A positive value loses its last digit ("0250" becomes "025", 0.25). An all-zero
                // string like "00" has value 0 and resets to "0".
                if(Long.valueOf(strMonto)>0 && strMonto.length()>0){
                    strMonto=strMonto.substring(0,strMonto.length()-1);

                    montoTotal = Long.valueOf(strMonto);
                    if (montoTotal<0){
                        return;
                    }
                }else{
                    strMonto = "0";
                    montoTotal=0l;
                }
                refreshAmount();
            }
        });


        this.btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setTypeface(fame);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only amounts above zero are sent; zero shows a toast and keeps the screen open.
                long montoc2p = montoTotal;

                if(montoc2p > 0){

                    Intent intent = new Intent(Activity_Amount_Wallet.this, Activity_QR_Wallet.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // "amount" carries the long in cents, and "amount_p" carries the text last
                    // displayed for it.
                    intent.putExtra("amount", montoc2p);
                    intent.putExtra("amount_p", monto_txt);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                    finish();

                }else{
                    Toast.makeText(getApplicationContext(), "El monto debe ser mayor a cero", Toast.LENGTH_LONG).show();
                }

            }
        });


        refreshAmount();

    }

    public void refreshAmount(){
        // Parses the cents string, then divides by 100 for display: "012345" gives 12345, shown as
        // 123.45 before locale formatting.
        montoTotal = Long.valueOf(strMonto);
        Log.i("UBII", "refreshAmount: "+ montoTotal);
        Double monto_d = montoTotal / 100d;

        monto_txt = nf.format(monto_d);

        txt_amount.setText(nf.format(monto_d));

    }

    @Override
    public void onClick(View v) {
        try {
            // Each key appends its digit text; "00" appends two zeros. Exceptions are logged, not
            // rethrown.
            switch (v.getId()) {
                case R.id.cmd_0: addtoarray("0"); break;
                case R.id.cmd_00: addtoarray("00"); break;
                case R.id.cmd_1: addtoarray("1"); break;
                case R.id.cmd_2: addtoarray("2"); break;
                case R.id.cmd_3: addtoarray("3"); break;
                case R.id.cmd_4: addtoarray("4"); break;
                case R.id.cmd_5: addtoarray("5"); break;
                case R.id.cmd_6: addtoarray("6"); break;
                case R.id.cmd_7: addtoarray("7"); break;
                case R.id.cmd_8: addtoarray("8"); break;
                case R.id.cmd_9: addtoarray("9"); break;
            }

        } catch (Exception ex) {
            Log.e("UBII", "Error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void addtoarray(String j){
        String mm = strMonto + j;
        try{
            Log.i("UBII", "addtoarray: "+ mm);
            Log.i("UBII", "addtoarray: "+ mm.length());
            // Accepts the new digits only while the result stays under 11 characters including the
            // leading zero, so at most 9 digits (up to 999999999 cents). A "00" press that would
            // cross the limit is dropped whole. The amount is refreshed either way.
            if(mm.length() < 11){
                strMonto = strMonto+j;
            }
        refreshAmount();
        }catch(Exception ex){
            Log.e("UBII", ex.getMessage());
            ex.printStackTrace();
        }
    }
}
