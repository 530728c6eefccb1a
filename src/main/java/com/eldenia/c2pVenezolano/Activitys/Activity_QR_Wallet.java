/*
 * Shows a wallet payment as a QR code and returns to Activity_Amount_Wallet when the user leaves
 * or 180 seconds pass. onCreate picks a layout from the screen metrics, then initcomponents starts
 * the countdown, wires two back buttons, shows the affiliate name and amount, and calls
 * setupQrimage. setupQrimage puts the affiliate fields from Constantes.afiliado, the two amount
 * extras and a device id into JSON, encrypts it with AES, Base64-encodes it and draws it with
 * ZXing. Every exit cancels the shared countdown first; a failure while building the code sends
 * the user to Activity_Process_New instead.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Security.AES;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_QR_Wallet extends AppCompatActivity {
    private ImageButton btn_back;
    /**
     * Kept as a field because setupQrimage reads densityDpi again to choose the QR size.
     */
    private DisplayMetrics metrics;
    /**
     * Shared by every exit path; each one cancels it before leaving so onFinish cannot later open
     * Activity_Amount_Wallet a second time.
     */
    private MyCountDownTimer countDownTimer;
    private TextView txt_name_activity, txt_amount, txt_masterpass, txt_name;
    private ImageView img_qr;
    private Button btn_back_s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.i("UBII", "onCreate: " + metrics.densityDpi);
        Log.i("UBII", "onCreate: " + metrics.heightPixels);
        Log.i("UBII", "onCreate: " + metrics.widthPixels);
        // Worked cases: a tablet reporting 2560x1600 passes both tests (2560 > 1800, 1600 >= 1000)
        // and gets the 2560x1600 layout. A phone at 320 dpi with 1280x720 passes the second test
        // and gets the dpi layout. The same phone at 300 dpi gets the plain layout.
        if(Constantes.esTablet(getApplicationContext())){
            if((metrics.heightPixels > 1800 && metrics.widthPixels >= 1000)){
                this.setContentView(R.layout.activity_qr_wallet_tablet_2560x1600);
            }else{
                this.setContentView(R.layout.activity_qr_wallet_tablet);
            }
        }else{
            if(metrics.densityDpi >= 380 || (metrics.densityDpi >= 320 && metrics.heightPixels > 1200 && metrics.widthPixels >= 720)){
                this.setContentView(R.layout.activity_qr_wallet_dpi);
            }else {
                this.setContentView(R.layout.activity_qr_wallet);
            }
        }
        // Runs only after setContentView, since every findViewById below needs the chosen layout.
        initcomponents();
    }

    private void initcomponents() {
        // 180000 ms in total, ticking every 1000 ms, so onFinish fires after three minutes unless
        // it is cancelled.
        countDownTimer = new MyCountDownTimer(180000, 1000);
        countDownTimer.start();
        // One semibold font from assets is applied to the four text views below.
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
        txt_name_activity = (TextView) findViewById(R.id.txt_name_activity);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_amount = (TextView) findViewById(R.id.txt_amount);
        img_qr = (ImageView) findViewById(R.id.ubiiqr);
        txt_masterpass = (TextView) findViewById(R.id.txt_masterpass);
        txt_name_activity.setTypeface(typeface);
        txt_name.setTypeface(typeface);
        txt_amount.setTypeface(typeface);
        txt_masterpass.setTypeface(typeface);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDownTimer.cancel();
                // NEW_TASK with CLEAR_TASK empties the back stack, so the amount screen becomes
                // the only activity in the task.
                Intent intent = new Intent(Activity_QR_Wallet.this, Activity_Amount_Wallet.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });

        btn_back_s = (Button) findViewById(R.id.btn_back_s);
        // Does the same as btn_back, so a layout may expose either button or both.
        btn_back_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDownTimer.cancel();
                Intent intent = new Intent(Activity_QR_Wallet.this, Activity_Amount_Wallet.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        });


        // Needs Constantes.afiliado to be set before this screen starts; setupQrimage reads it
        // again for the payload.
        txt_name.setText(Constantes.afiliado.getAfiliado_nombre());
        // The string extra "amount_p" is shown exactly as received; the numeric "amount" extra
        // goes only into the QR payload.
        txt_amount.setText("Monto: " + getIntent().getStringExtra("amount_p") + " Bs. ");
        setupQrimage();
    }

    /**
     * The order is JSON, then UTF bytes, then AES with the QR key and IV, then Base64, then QR. A
     * reader must undo these steps in reverse order.
     */
    private void setupQrimage() {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("af_codU", Constantes.afiliado.getAfiliado_codigo_ubii());
            jsonObject.put("af_codC", Constantes.afiliado.getAfiliado_codigo_ccr());
            jsonObject.put("af_name", Constantes.afiliado.getAfiliado_nombre());
            jsonObject.put("af_dir", Constantes.afiliado.getAfiliado_direccion());
            jsonObject.put("af_adq", Constantes.afiliado.getAfiliado_bank_adq());
            jsonObject.put("af_rif", Constantes.afiliado.getAfiliado_rif());
            // af_m_p carries the display string and af_m the long extra; af_m is 0 when "amount"
            // is missing.
            jsonObject.put("af_m_p", getIntent().getStringExtra("amount_p"));
            jsonObject.put("af_m", getIntent().getLongExtra("amount", 0));
            GetImei getImei = new GetImei();
            // A null result here sends the code to the Build.SERIAL fallback below.
            String id = getImei.setuImei(Activity_QR_Wallet.this);
            String codigo;
            // With no device id, Build.SERIAL is fitted to 15 characters. Serials of 15 or more
            // are cut to the first 15. Serials of 10 to 14 characters are left-padded with zeros; a
            // 12-character serial, for instance, gets "000". A serial shorter than 10 adds no
            // af_imei key.
            if (id == null) {
                if (Build.SERIAL.length() >= 15) {
                    codigo = Build.SERIAL;
                    jsonObject.put("af_imei", codigo.substring(0, 15));
                } else {
                    String codigo2 = Build.SERIAL;
                    if (codigo2.length() == 14) {
                        jsonObject.put("af_imei", "0" + codigo2);
                    }
                    if (codigo2.length() == 13) {
                        jsonObject.put("af_imei", "00" + codigo2);
                    }
                    if (codigo2.length() == 12) {
                        jsonObject.put("af_imei", "000" + codigo2);
                    }
                    if (codigo2.length() == 11) {
                        jsonObject.put("af_imei", "0000" + codigo2);
                    }
                    if (codigo2.length() == 10) {
                        jsonObject.put("af_imei", "00000" + codigo2);
                    }
                }
            } else {
                jsonObject.put("af_imei", id);
            }

            BitMatrix bitMatrix;
            // 500x500 modules for densityDpi of 380 or more, otherwise 400x400. For example, 420
            // dpi gives 500 and 320 dpi gives 400, whichever layout was chosen.
            if(metrics.densityDpi >= 380){
                bitMatrix = multiFormatWriter.encode(new String(Base64.encodeBase64(AES.encode(Keys.getKeyQR(), Keys.getIvQR(), jsonObject.toString().getBytes()))), BarcodeFormat.QR_CODE, 500, 500);
            }else{
                bitMatrix = multiFormatWriter.encode(new String(Base64.encodeBase64(AES.encode(Keys.getKeyQR(), Keys.getIvQR(), jsonObject.toString().getBytes()))), BarcodeFormat.QR_CODE, 400, 400);
            }
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // BarcodeEncoder turns the bit matrix into a Bitmap for the image view.
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            img_qr.setImageBitmap(bitmap);
        } catch (WriterException | JSONException e) {
            countDownTimer.cancel();
            // The error text is stored in the static Constantes.Operacion before moving on.
            Constantes.Operacion = "Error al generar el codigo";
            Intent intent = new Intent(Activity_QR_Wallet.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            finish();
        }catch (Exception ev){
            countDownTimer.cancel();
            Constantes.Operacion = "Error al generar el codigo";
            Intent intent = new Intent(Activity_QR_Wallet.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit as the two back buttons: stop the countdown, then return to the amount screen
        // with a cleared task.
        countDownTimer.cancel();
        Intent intent = new Intent(Activity_QR_Wallet.this, Activity_Amount_Wallet.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

    /**
     * Inner rather than static, so onFinish can start activities and finish the enclosing screen.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // l is the time remaining as passed by CountDownTimer; the tick only logs.
            System.out.println("Han pasado para cerrar sesion " + l + " segundos");
        }

        @Override
        public void onFinish() {
            // Reached only when the full 180000 ms has run out without a cancel.
            Intent intent = new Intent(Activity_QR_Wallet.this, Activity_Amount_Wallet.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            finish();
        }
    }
}
