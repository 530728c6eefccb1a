/*
 * Collects a four-digit PIN on an on-screen keypad, sends a batch-close request to the bank server
 * and routes the user by the server's answer code. The send button checks the PIN, shows a
 * progress dialog and calls doLote. doLote builds an AES-encrypted, Base64-encoded JSON body with
 * a 15-character device identifier in front and posts it through OkHttpHandler over a TLS context
 * built from the app keystore. Each handled reply carries new keys, and these replace the values
 * in Keys only after the rest of the reply has been decoded with the old ones. Reply code 5 leads
 * on to doCheckBankM and OkHttpHandlerCheck, and code 4 leads to dologout and OkHttpHandlerLogout.
 * Results reach later screens through static fields of Constantes.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Security.AES;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the ten digit buttons can share one onClick. The back, send
 * and delete buttons get their own anonymous listeners in initcomponents.
 */
public class Activity_Password_Lote  extends AppCompatActivity implements View.OnClickListener{

    protected com.android.volley.RequestQueue rRequestQueue;
    protected com.android.volley.RequestQueue aRequestQueue;
    public Button  btn_send;
    public String password1="";
    private TextView txt_pass;
    /**
     * Digit buttons, each stored at the index of the digit it types. initcomponents fills all ten
     * slots, and the loop that attaches listeners would fail on any slot left null.
     */
    private Button btn[] = new Button[10];
    private ImageView dot, dot1, dot2, dot3;
    private ImageButton btnC;
    private ImageButton btn_back;

    /**
     * Digits typed so far. addtoarray keeps it at four characters or fewer, validarpin requires
     * exactly four, and doLote and doCheckBankM send it only after Constantes.getHash.
     */
    String strpin="";

    /**
     * Digit count kept in step with strpin. The dot indicators read this count rather than strpin,
     * so every change to strpin must also adjust it.
     */
    int tamaño = 0;
    /**
     * Preferences file that holds the session entries which the idle check and the reply handlers
     * remove.
     */
    private SharedPreferences settings;
    private ProgressDialog pd;
    /**
     * Local transaction store. It is read by doCheckBankM and updated or cleared by the reply
     * handlers on success codes.
     */
    private DatabaseHelper db;
    /**
     * requestBody holds the latest reconfirm or logout body and rrequestBody the batch-close body.
     * Both are fields, so a branch that assigns nothing leaves the value from an earlier request
     * in place.
     */
    private String requestBody,rrequestBody;
    /**
     * Identifier taken from a reply with code 5. doCheckBankM reads it to look up the stored
     * transaction and puts it in the reconfirm request.
     */
    private String ubiiID;
    private Transaccion trans_Ubii;
    /**
     * Built in doLote and dologout just before a handler is created. OkHttpHandler and
     * OkHttpHandlerLogout read it in their field initializers, so it must be initialized before
     * those handlers are constructed.
     */
    private SSLContext sslContext;
    /**
     * timerTick is the delay between ticks in milliseconds. With IdleTimeout at 1 the idle limit
     * is 1 × 180 = 180 ticks, about three minutes at one tick per second.
     */
    private int timerTick = 1000, IdleTimeout = 1;
    /**
     * timerSwitch decides whether the runnable posts itself again. timerPause stops a tick from
     * checking or reposting. timerOnRunning stops startTimer from posting a second chain while one
     * is marked as running.
     */
    private boolean timerPause = false, timerSwitch = true, timerOnRunning = false;
    /**
     * Created with no looper argument during activity construction, so it uses the main thread's
     * looper and every tick runs on the UI thread, where it may show toasts and start activities.
     */
    Handler timerHandler = new Handler();
    /**
     * Progress dialog created on each accepted send tap. doLote's error paths and the reply
     * handlers all change this same instance, so it is still null until send has been accepted
     * once.
     */
    private SweetAlertDialog dialog_process;
    /**
     * Idle clock tick. Each run marks the chain as running and adds one to the session counter
     * shared through Constantes. While the chain is not paused, it checks the limit and schedules
     * the next run timerTick milliseconds later.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerOnRunning = true;
            // The counter is a static field on Constantes, so ticks counted by any other code that
            // increments it add to the same total.
            Constantes.timerSession++;
            if (!timerPause) {
                validarIdleTimeout();
                // validarIdleTimeout may call stopTimer, which clears timerSwitch, so the check
                // has to run before this test. If the order were reversed, one more tick would
                // still be queued after the user was sent to login.
                if (timerSwitch) timerHandler.postDelayed(this, timerTick);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar by setting the full-screen window flag on this activity's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Screen metrics decide which layout is used
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i("UBII", "onCreate: "+dm.densityDpi);
        Log.i("UBII", "onCreate: "+dm.heightPixels);
        Log.i("UBII", "onCreate: "+dm.widthPixels);
        // On Lollipop and later, a phone gets the standard layout only with density above 320 dpi,
        // height above 1200 px and width of at least 720 px. A 1080×1920 screen at 480 dpi gets
        // activity_password_lote. A 720×1280 screen at 320 dpi gets the _dpi variant, because 320
        // is not above 320.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
            if (Constantes.esTablet(getApplicationContext())){
                setContentView(R.layout.activity_password_lote_tablet);
            }else {
                if (dm.densityDpi > 320 && dm.heightPixels > 1200 && dm.widthPixels >= 720){
                    Log.i("UBII", "onCreate: Entro Lote11");
                    setContentView(R.layout.activity_password_lote); }
                else {
                    Log.i("UBII", "onCreate: Entro Lote22");
                    setContentView(R.layout.activity_password_lote_dpi); }
            }
        } else {
            // Before Lollipop, tablets can get a layout for large panels. A portrait 1600×2560
            // screen (height 2560 > 1800, width 1600 ≥ 1000) selects the 2560x1600 layout, and any
            // smaller tablet gets the regular tablet layout.
            if (Constantes.esTablet(getApplicationContext())){
                if (dm.heightPixels > 1800 && dm.widthPixels >= 1000) {
                    setContentView(R.layout.activity_password_lote_tablet_2560x1600);
                }
                else {
                    setContentView(R.layout.activity_password_lote_tablet);
                }
            }
            else {
                // Older phones are split by density alone: above 320 dpi gives the standard
                // layout, otherwise the _dpi variant.
                if (dm.densityDpi > 320){
                    Log.i("UBII", "onCreate: Entro Lote23");
                    setContentView(R.layout.activity_password_lote); }
                else {
                    Log.i("UBII", "onCreate: Entro Lote12");
                    setContentView(R.layout.activity_password_lote_dpi); }
            }
        }
        // initcomponents looks views up by id, so it must run after setContentView. Every layout
        // variant chosen above must contain the same ids, or a lookup returns null and the setup
        // that follows fails.
        initcomponents();
    }

    /**
     * Sets up the screen. It loads the font from assets, opens the preferences file and the
     * database helper, and attaches listeners for back, send, the ten digits and the delete key.
     */
    private void initcomponents() {
        // The font is loaded once and shared by the title, the PIN label and all ten digit
        // buttons.
        Typeface type = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
        TextView txt_name_activity = (TextView) findViewById(R.id.txt_name_activity);
        txt_name_activity.setTypeface(type);
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        db = new DatabaseHelper(this.getApplicationContext());
        txt_pass = (TextView) findViewById(R.id.txt_pass);
        txt_pass.setTypeface(type);

        btn_back=(ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to Activity_Nav in a fresh task. The clear-task flag removes this screen
                // and anything beneath it, so back cannot return to the PIN pad.
                Intent intent=new Intent(Activity_Password_Lote.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });

        btn_send=(Button)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If fewer or more than four digits are entered, validarpin shows a toast and
                // nothing else happens.
                if (validarpin()){
                    // Disabled so a second tap cannot start a parallel request while one is
                    // pending. Several error handlers enable it again, and the success paths leave
                    // the activity.
                    btn_send.setEnabled(false);
                    // The dialog must exist before doLote runs, because the catch blocks in doLote
                    // and the reply handlers turn this same dialog into an error message.
                    dialog_process = new SweetAlertDialog(Activity_Password_Lote.this, SweetAlertDialog.PROGRESS_TYPE);
                    dialog_process.setTitleText("¡Validando Pin!");
                    dialog_process.setContentText("Espera por favor");
                    dialog_process.show();
                    // doLote builds the request and starts a background task, then returns at
                    // once. The reply is handled later in OkHttpHandler.onPostExecute on the main
                    // thread.
                    doLote();
                }

            }
        });

        btn[0] = (Button) findViewById(R.id.cmd_0);
        btn[1] = (Button) findViewById(R.id.cmd_1);
        btn[2] = (Button) findViewById(R.id.cmd_2);
        btn[3] = (Button) findViewById(R.id.cmd_3);
        btn[4] = (Button) findViewById(R.id.cmd_4);
        btn[5] = (Button) findViewById(R.id.cmd_5);
        btn[6] = (Button) findViewById(R.id.cmd_6);
        btn[7] = (Button) findViewById(R.id.cmd_7);
        btn[8] = (Button) findViewById(R.id.cmd_8);
        btn[9] = (Button) findViewById(R.id.cmd_9);

        dot = (ImageView) findViewById(R.id.dot);
        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        dot3 = (ImageView) findViewById(R.id.dot3);

        btnC = (ImageButton) findViewById(R.id.cmd_C);

        btn[0].setTypeface(type);
        btn[1].setTypeface(type);
        btn[2].setTypeface(type);
        btn[3].setTypeface(type);
        btn[4].setTypeface(type);
        btn[5].setTypeface(type);
        btn[6].setTypeface(type);
        btn[7].setTypeface(type);
        btn[8].setTypeface(type);
        btn[9].setTypeface(type);

        // All ten digit buttons go to this activity's onClick, which maps the view id back to its
        // digit.
        for (int i = 0; i < btn.length; i++){
            btn[i].setOnClickListener(this);
        }

        // Delete key. It removes the last digit and empties the dot that digit had filled.
        btnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is typed, all four dots are cleared as a full reset before the
                // branch below runs.
                if (strpin.length()==0){
                    defaultAmount();
                }
                // Worked example: with "123" and tamaño 3, this gives "12" with tamaño 2, and
                // pinAmount then empties dot2, the third dot.
                if (tamaño > 0 && strpin.length() > 0) {
                    strpin = strpin.substring(0, strpin.length() - 1);
                    tamaño--;
                } else {
                    // If either the count or the string is already empty, both are reset together,
                    // which keeps strpin and tamaño from drifting apart.
                    strpin = "";
                    tamaño = 0;
                }
                pinAmount();
            }
        });
    }

    /**
     * Builds the batch-close request. Each field is AES-encrypted with the JSON key and IV from
     * Keys and then Base64-encoded. The whole JSON is encrypted again with the string key and IV,
     * and a 15-character identifier is put in front. The TLS context is built from the keystore
     * before OkHttpHandler posts the body to /doCierreC2P.
     */
    private void doLote() {
        try {
            Log.i("UBII", "doReverseW: entro");
            String imei = new GetImei().setuImei(this);
            JSONObject json = new JSONObject();
            // oper names the operation for the server and is the only field in this object sent
            // without encryption.
            json.put("oper", "Do620C2P");
            // Affiliate values come from the static Constantes.afiliado, so a logged-in session
            // must be loaded. If afiliado is null, the call throws and the generic catch below
            // shows the error dialog.
            json.put("u", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_user().getBytes()))));
            json.put("c_id", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_id().getBytes()))));
            json.put("c_tid", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal_id().getBytes()))));
            json.put("cafU", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
            // The PIN is sent as the result of Constantes.getHash with "MD5", and that result is
            // encrypted like every other field.
            json.put("s", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.getHash(strpin, "MD5").getBytes()))));
            json.put("u_id", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            json.put("scod", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            // banco, version and so are fixed strings in this request, encrypted the same way as
            // the session values.
            json.put("banco", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "0104".getBytes()))));
            json.put("version", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1.0.1".getBytes()))));
            json.put("so", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1".getBytes()))));
            /*Enviando el imei de 4 pos + bank + Body*/
            if (imei == null) {
                // Without an IMEI, the device serial supplies the identifier, read through
                // Build.getSerial() from Android P. A serial of 15 or more characters is cut to
                // 15. A serial of 10 to 14 characters is padded on the left with zeros to 15, so a
                // 12-character serial gets "000" in front.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (Build.getSerial().length() >= 15) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Build.getSerial().substring(0, 15).getBytes()))));
                        rrequestBody = Build.getSerial().substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                    } else if (Build.getSerial().length() == 14) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0" + Build.getSerial()).getBytes()))));
                        rrequestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                    } if (Build.getSerial().length() == 13) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00" + Build.getSerial()).getBytes()))));
                        rrequestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                    } if (Build.getSerial().length() == 12) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("000" + Build.getSerial()).getBytes()))));
                        rrequestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                    } if (Build.getSerial().length() == 11) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0000" + Build.getSerial()).getBytes()))));
                        rrequestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                    } if (Build.getSerial().length() == 10) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00000" + Build.getSerial()).getBytes()))));
                        rrequestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                    }
                }
                // This block runs after the getSerial block on every API level. When Build.SERIAL
                // also matches a length, its imei entry and body replace the ones set above.
                if (Build.SERIAL.length() >= 15) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Build.SERIAL.substring(0, 15).getBytes()))));
                    rrequestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                } else if (Build.SERIAL.length() == 14) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0" + Build.SERIAL).getBytes()))));
                    rrequestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                } if (Build.SERIAL.length() == 13) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00" + Build.SERIAL).getBytes()))));
                    rrequestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                } if (Build.SERIAL.length() == 12) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("000" + Build.SERIAL).getBytes()))));
                    rrequestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                } if (Build.SERIAL.length() == 11) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0000" + Build.SERIAL).getBytes()))));
                    rrequestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                } if (Build.SERIAL.length() == 10) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00000" + Build.SERIAL).getBytes()))));
                    rrequestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
                }
            } else {
                // An IMEI returned by GetImei is used exactly as returned, with no trimming or
                // padding.
                json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), imei.getBytes()))));
                rrequestBody = imei + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes())));
            }
            // Replaces the first four characters of the identifier with "0104". For example, a
            // prefix "000ABC123456789" becomes "0104BC123456789" in front of the ciphertext. If no
            // branch above assigned the body, the field keeps its earlier value; on a first
            // attempt that is null, so substring throws and control goes to the generic catch.
            rrequestBody = "0104" + rrequestBody.substring(4);
            // The keystore from Constantes.readKeyStore serves both as the trust store that checks
            // the server and as the source of the client key the app presents.
            KeyStore trustedCert = Constantes.readKeyStore(getApplicationContext());
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustedCert);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // KeyManagerFactory needs the keystore password to read the private key entries it
            // will offer during the handshake.
            kmf.init(trustedCert, "<KEYSTORE_PASSWORD>".toCharArray());
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
            // The handler's OkHttpClient reads sslContext when the handler object is constructed
            // on this line, which is why the context is initialized just above.
            new OkHttpHandler().execute(Constantes.IP_BANK + "/doCierreC2P", rrequestBody);
        } catch (JSONException e) {
            e.printStackTrace();
            dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            dialog_process.setTitleText("¡Error en la data!");
            dialog_process.setContentText("Error al conectarse con el servidor");
            dialog_process.setConfirmText("OK");
            dialog_process.setConfirmClickListener(null);
        } catch (Exception e) {
            e.printStackTrace();
            btn_send.setEnabled(true);
            dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            dialog_process.setTitleText("¡Error en la data!");
            dialog_process.setContentText("Error al conectarse con el servidor");
            dialog_process.setConfirmText("OK");
            dialog_process.setConfirmClickListener(null);
        }
    }

    /**
     * Accepts exactly four digits only. Shorter input shows a long toast and returns false, and
     * strpin is left as it is.
     */
    private boolean validarpin(){
        Boolean valid=true;
        if (strpin.length()!=4){
            valid=false;
            Toast.makeText(getApplicationContext(),"Introduce 4 digitos de clave",Toast.LENGTH_LONG).show();
        }
        return valid;
    }

    /**
     * Back goes to Activity_Nav in a fresh task, the same as the on-screen back button, and then
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=new Intent(Activity_Password_Lote.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Shared handler for the ten digit buttons. Ids not listed in the switch are ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.cmd_0:
                    addtoarray("0");
                    break;
                case R.id.cmd_1:
                    addtoarray("1");
                    break;
                case R.id.cmd_2:
                    addtoarray("2");
                    break;
                case R.id.cmd_3:
                    addtoarray("3");
                    break;
                case R.id.cmd_4:
                    addtoarray("4");
                    break;
                case R.id.cmd_5:
                    addtoarray("5");
                    break;
                case R.id.cmd_6:
                    addtoarray("6");
                    break;
                case R.id.cmd_7:
                    addtoarray("7");
                    break;
                case R.id.cmd_8:
                    addtoarray("8");
                    break;
                case R.id.cmd_9:
                    addtoarray("9");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a deletion. It empties the dot at index tamaño, which is the one whose digit
     * was just removed. Going from 4 digits to 3 empties dot3, and a count of 4 or more matches no
     * branch.
     */
    public void pinAmount() {
        if (tamaño == 0) {
            dot.setImageResource(R.drawable.btn_dots_empty);
        }
        if (tamaño == 1) {
            dot1.setImageResource(R.drawable.btn_dots_empty);
        }
        if (tamaño == 2) {
            dot2.setImageResource(R.drawable.btn_dots_empty);
        }
        if (tamaño == 3) {
            dot3.setImageResource(R.drawable.btn_dots_empty);
        }
    }
    /**
     * Empties all four dots regardless of tamaño. The delete key uses it when nothing is typed.
     */
    public void defaultAmount() {
        dot.setImageResource(R.drawable.btn_dots_empty);
        dot1.setImageResource(R.drawable.btn_dots_empty);
        dot2.setImageResource(R.drawable.btn_dots_empty);
        dot3.setImageResource(R.drawable.btn_dots_empty);
    }

    /**
     * Called after a digit is typed. It fills the dot for the newest digit: tamaño 1 fills dot and
     * tamaño 4 fills dot3. A refused fifth digit leaves tamaño at 4, so dot3 is simply filled
     * again.
     */
    public void refreshAmount() {
        if (tamaño == 1) {
            dot.setImageResource(R.drawable.btn_dots);
        }
        if (tamaño == 2) {
            dot1.setImageResource(R.drawable.btn_dots);
        }
        if (tamaño == 3) {
            dot2.setImageResource(R.drawable.btn_dots);
        }
        if (tamaño == 4) {
            dot3.setImageResource(R.drawable.btn_dots);
        }
    }

    /**
     * Appends one digit while fewer than four are held. A fifth digit is refused with a short
     * toast, and neither strpin nor tamaño changes.
     */
    public void addtoarray(String s) {
        String tempSTR = strpin + s;
        try {
            if (tempSTR.length() > 4) {
                Toast.makeText(Activity_Password_Lote.this, "Solo puede insertar 4 digitos", Toast.LENGTH_SHORT).show();
            } else {
                strpin = strpin + s;
                tamaño++;
            }
            refreshAmount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the session after IdleTimeout × 180 ticks, which is 180 with the current values. It
     * resets the shared counter, removes the SES preference, opens Activity_Login in a fresh task
     * and stops the timer chain.
     */
    private void validarIdleTimeout() {
        if (Constantes.timerSession >= (IdleTimeout * 180)) {
            Constantes.timerSession = 0;
            Toast.makeText(getApplicationContext(), "Se ha vencido su tiempo de actividad de 3 min por favor inicie sesión de nuevo", Toast.LENGTH_LONG).show();
            Editor editor = settings.edit();
            editor.remove("ve.com.eldenia.SES");
            // commit writes synchronously, so the session entry is removed from storage before the
            // login screen is started.
            editor.commit();
            Intent mainIntent = new Intent(Activity_Password_Lote.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
            // timerPause is set here and then cleared again by stopTimer. The chain actually ends
            // because stopTimer clears timerSwitch and removes any queued runnable.
            timerPause = true;
            stopTimer();
        }
    }

    /**
     * Zeroes the shared counter and clears timerOnRunning, so a later startTimer may post a new
     * chain.
     */
    private void resetTimer() {
        Constantes.timerSession = 0;
        timerSwitch = true;
        timerOnRunning = false;
    }

    /**
     * Posts the first tick with no delay, unless timerOnRunning is already set. The runnable sets
     * that flag itself when it first runs.
     */
    private void startTimer() {
        timerSwitch = true;
        if (!timerOnRunning) timerHandler.postDelayed(timerRunnable, 0);
    }

    /**
     * Stops ticking and resets the counter and all three flags. removeCallbacks drops a tick that
     * is already queued on the handler.
     */
    private void stopTimer() {
        timerSwitch = false;
        timerOnRunning = false;
        timerPause = false;
        Constantes.timerSession = 0;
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

    /**
     * Sends a reconfirm request after reply code 5. It builds two objects: confirm, which
     * identifies the transaction, and trx, which carries the bank code and hashed PIN. Both go
     * into one envelope that is encrypted with the string key, given the identifier prefix and
     * posted to /doreconfirm through OkHttpHandlerCheck. It runs after OkHttpHandler has installed
     * the new keys, so every field is encrypted with those keys.
     */
    private void doCheckBankM() {
        try {
            // Looks up the local transaction stored under the ubiiID from the reply. When a record
            // is found, its own id and status are placed in the confirm object.
            trans_Ubii = db.getTransaccion(ubiiID);
            JSONObject jsonCheckBank = new JSONObject();
            JSONObject json = new JSONObject();
            JSONObject arrayjson = new JSONObject();
            String imei = new GetImei().setuImei(this);
            if (trans_Ubii != null) {
                jsonCheckBank.put("oper", "reConfirm");
                jsonCheckBank.put("ubiiID", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), trans_Ubii.getUbii_id().getBytes()))));
                jsonCheckBank.put("codR", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), trans_Ubii.getStatus_string().getBytes()))));
                jsonCheckBank.put("cafU", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                jsonCheckBank.put("cafB", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                jsonCheckBank.put("dir", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                jsonCheckBank.put("tipoC", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
                json.put("oper", "Do620Cactus");
                json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), imei.getBytes()))));
                json.put("cafB", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json.put("s", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.getHash(strpin, "MD5").getBytes()))));
            } else {
                // With no local record, the server's ubiiID is sent with the fixed code "91".
                jsonCheckBank.put("oper", "reConfirm");
                jsonCheckBank.put("ubiiID", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ubiiID.getBytes()))));
                jsonCheckBank.put("codR", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "91".getBytes()))));
                jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), imei.getBytes()))));
                jsonCheckBank.put("cafU", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                jsonCheckBank.put("cafB", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                jsonCheckBank.put("dir", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                jsonCheckBank.put("tipoC", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
                json.put("oper", "Do620Cactus");
                json.put("cafB", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json.put("s", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.getHash(strpin, "MD5").getBytes()))));
            }
            // Uses the same identifier rules as doLote: a 10 to 14 character serial is zero-padded
            // to 15, a longer one is cut to 15, and the Build.SERIAL block runs last. The imei
            // entry is added to both objects before they go into the envelope.
            if (imei == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (Build.getSerial().length() >= 15) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Build.getSerial().substring(0, 15).getBytes()))));
                        jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Build.getSerial().substring(0, 15).getBytes()))));
                        // The envelope is encrypted right after both objects are added, so its
                        // ciphertext includes the imei entries just set.
                        arrayjson.put("confirm", jsonCheckBank);
                        arrayjson.put("trx", json);
                        requestBody = Build.getSerial().substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                    } else if (Build.getSerial().length() == 14) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0" + Build.getSerial()).getBytes()))));
                        jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0" + Build.getSerial()).getBytes()))));
                        arrayjson.put("confirm", jsonCheckBank);
                        arrayjson.put("trx", json);
                        requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                    } if (Build.getSerial().length() == 13) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00" + Build.getSerial()).getBytes()))));
                        jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00" + Build.getSerial()).getBytes()))));
                        arrayjson.put("confirm", jsonCheckBank);
                        arrayjson.put("trx", json);
                        requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                    } if (Build.getSerial().length() == 12) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("000" + Build.getSerial()).getBytes()))));
                        jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("000" + Build.getSerial()).getBytes()))));
                        arrayjson.put("confirm", jsonCheckBank);
                        arrayjson.put("trx", json);
                        requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                    } if (Build.getSerial().length() == 11) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0000" + Build.getSerial()).getBytes()))));
                        jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0000" + Build.getSerial()).getBytes()))));
                        arrayjson.put("confirm", jsonCheckBank);
                        arrayjson.put("trx", json);
                        requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                    } if (Build.getSerial().length() == 10) {
                        json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00000" + Build.getSerial()).getBytes()))));
                        jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00000" + Build.getSerial()).getBytes()))));
                        arrayjson.put("confirm", jsonCheckBank);
                        arrayjson.put("trx", json);
                        requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                    }
                }
                if (Build.SERIAL.length() >= 15) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Build.SERIAL.substring(0, 15).getBytes()))));
                    jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Build.SERIAL.substring(0, 15).getBytes()))));
                    arrayjson.put("confirm", jsonCheckBank);
                    arrayjson.put("trx", json);
                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                } else if (Build.SERIAL.length() == 14) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0" + Build.SERIAL).getBytes()))));
                    jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0" + Build.SERIAL).getBytes()))));
                    arrayjson.put("confirm", jsonCheckBank);
                    arrayjson.put("trx", json);
                    requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                } if (Build.SERIAL.length() == 13) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00" + Build.SERIAL).getBytes()))));
                    jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00" + Build.SERIAL).getBytes()))));
                    arrayjson.put("confirm", jsonCheckBank);
                    arrayjson.put("trx", json);
                    requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                } if (Build.SERIAL.length() == 12) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("000" + Build.SERIAL).getBytes()))));
                    jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("000" + Build.SERIAL).getBytes()))));
                    arrayjson.put("confirm", jsonCheckBank);
                    arrayjson.put("trx", json);
                    requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                } if (Build.SERIAL.length() == 11) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0000" + Build.SERIAL).getBytes()))));
                    jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("0000" + Build.SERIAL).getBytes()))));
                    arrayjson.put("confirm", jsonCheckBank);
                    arrayjson.put("trx", json);
                    requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                } if (Build.SERIAL.length() == 10) {
                    json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00000" + Build.SERIAL).getBytes()))));
                    jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ("00000" + Build.SERIAL).getBytes()))));
                    arrayjson.put("confirm", jsonCheckBank);
                    arrayjson.put("trx", json);
                    requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
                }
            } else {
                json.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), imei.getBytes()))));
                jsonCheckBank.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), imei.getBytes()))));
                arrayjson.put("confirm", jsonCheckBank);
                arrayjson.put("trx", json);
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), arrayjson.toString().getBytes())));
            }
            // OkHttpHandlerCheck builds its own client and does not read sslContext. This body
            // keeps its identifier prefix as built, with no "0104" rewrite.
            new OkHttpHandlerCheck().execute(Constantes.IP_BANK + "/doreconfirm", requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            btn_send.setEnabled(true);
            dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            dialog_process.setTitleText("¡Error en la data!");
            dialog_process.setContentText("Error al conectarse con el servidor");
            dialog_process.setConfirmText("OK");
            dialog_process.setConfirmClickListener(null);
        }
    }

    /**
     * Asks the session server to end the session. Session fields are encrypted with the fixed keys
     * in Constantes, and the body with Constantes.keyStringC and ivStringC. The body is posted to
     * /doc2plogout over the keystore TLS context. OkHttpHandlerLogout clears the stored session
     * whatever the reply.
     */
    private void dologout() {
        try {
            JSONObject json = new JSONObject();
            json.put("oper", "DoLogout");
            // These first four fields use Constantes.keyJsonC and ivJsonC. The fields added after
            // them are encrypted with the key pair currently in Keys.
            json.put("u", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));
            json.put("u_id", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            json.put("scod", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            json.put("c_id", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_id().getBytes()))));
            // JSONObject.put replaces the scod value set above, so the server receives the copy
            // encrypted with the key from Keys.
            json.put("scod", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            json.put("banco", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "0104".getBytes()))));
            json.put("version", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1.0.1".getBytes()))));
            json.put("so", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1".getBytes()))));
            String imei = new GetImei().setuImei(this);
            // Uses the same identifier rules as doLote but without the "0104" overwrite. Each
            // branch logs the body it built.
            if (imei == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (Build.getSerial().length() >= 15) {
                        requestBody = Build.getSerial().substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                        Log.i("UBII", "doLogin15: " + requestBody);
                    } else {
                        if (Build.getSerial().length() == 14) {
                            requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                            Log.i("UBII", "doLogin14: " + requestBody);
                        } if (Build.getSerial().length() == 13) {
                            requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                            Log.i("UBII", "doLogin13: " + requestBody);
                        } if (Build.getSerial().length() == 12) {
                            requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                            Log.i("UBII", "doLogin12: " + requestBody);
                        } if (Build.getSerial().length() == 11) {
                            requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                            Log.i("UBII", "doLogin11: " + requestBody);
                        } if (Build.getSerial().length() == 10) {
                            requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                            Log.i("UBII", "doLogin10: " + requestBody);
                        } Log.i("UBII", "doLogin9: " + requestBody);
                    }
                }
                if (Build.SERIAL.length() >= 15) {
                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                    Log.i("UBII", "doLogin15: " + requestBody);
                } else {
                    if (Build.SERIAL.length() == 14) {
                        requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                        Log.i("UBII", "doLogin14: " + requestBody);
                    } if (Build.SERIAL.length() == 13) {
                        requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                        Log.i("UBII", "doLogin13: " + requestBody);
                    } if (Build.SERIAL.length() == 12) {
                        requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                        Log.i("UBII", "doLogin12: " + requestBody);
                    } if (Build.SERIAL.length() == 11) {
                        requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                        Log.i("UBII", "doLogin11: " + requestBody);
                    } if (Build.SERIAL.length() == 10) {
                        requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
                        Log.i("UBII", "doLogin10: " + requestBody);
                    } Log.i("UBII", "doLogin9: " + requestBody);
                }
            } else
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes())));
            // Same TLS setup as doLote. It must finish before OkHttpHandlerLogout is constructed,
            // because that handler reads sslContext in its field initializer.
            KeyStore trustedCert = Constantes.readKeyStore(getApplicationContext());
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustedCert);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(trustedCert, "<KEYSTORE_PASSWORD>".toCharArray());
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
            // Logout goes to the session server, IP_SESSION, while the batch-close and reconfirm
            // requests go to IP_BANK.
            new OkHttpHandlerLogout().execute(Constantes.IP_SESSION + "/doc2plogout", requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the logout body. When the call ends, successful or not, it clears the local session.
     */
    public class OkHttpHandlerLogout extends AsyncTask<String, String, String> {
        /**
         * Built when the task object is created, using the sslContext set just before. Connect,
         * write and read timeouts are each 20 seconds.
         */
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        @Override
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String str) {
            try {
                if (str != null) {
                    Editor editor = settings.edit();
                    editor.remove("ve.com.eldenia.TTYPE");
                    editor.remove("ve.com.eldenia.TPORC");
                    editor.remove("ve.com.eldenia.TTYPE");
                    editor.remove("ve.com.eldenia.TVALUE");
                    editor.remove("ve.com.eldenia.NAM");
                    editor.remove("ve.com.eldenia.NAF");
                    editor.remove("ve.com.eldenia.UBI");
                    editor.remove("ve.com.eldenia.KSN");
                    editor.remove("ve.com.eldenia.TPC");
                    editor.remove("ve.com.eldenia.RIF");
                    editor.remove("ve.com.eldenia.USER_CUENTA");
                    editor.remove("ve.com.eldenia.BANK_ADQ");
                    editor.remove("ve.com.eldenia.TER");
                    editor.remove("ve.com.eldenia.TPCN");
                    editor.remove("ve.com.eldenia.CCR");
                    editor.remove("ve.com.eldenia.USER");
                    editor.remove("ve.com.eldenia.TLF");
                    editor.remove("ve.com.eldenia.CAFU");
                    editor.remove("ve.com.eldenia.SCOD");
                    editor.remove("ve.com.eldenia.UID");
                    editor.commit();
                    Constantes.afiliado = null;
                    Constantes.valid = true;
                    // Keys goes back to the Constantes pair that dologout used to encrypt this
                    // request body.
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);
                    // NEW_TASK combined with CLEAR_TASK removes every activity in the task before
                    // Activity_Login starts, so back cannot return to this screen.
                    Intent intent = new Intent(Activity_Password_Lote.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    Editor editor = settings.edit();
                    editor.remove("ve.com.eldenia.TTYPE");
                    editor.remove("ve.com.eldenia.TPORC");
                    editor.remove("ve.com.eldenia.TTYPE");
                    editor.remove("ve.com.eldenia.TVALUE");
                    editor.remove("ve.com.eldenia.NAM");
                    editor.remove("ve.com.eldenia.NAF");
                    editor.remove("ve.com.eldenia.UBI");
                    editor.remove("ve.com.eldenia.KSN");
                    editor.remove("ve.com.eldenia.TPC");
                    editor.remove("ve.com.eldenia.RIF");
                    editor.remove("ve.com.eldenia.USER_CUENTA");
                    editor.remove("ve.com.eldenia.BANK_ADQ");
                    editor.remove("ve.com.eldenia.TER");
                    editor.remove("ve.com.eldenia.TPCN");
                    editor.remove("ve.com.eldenia.CCR");
                    editor.remove("ve.com.eldenia.USER");
                    editor.remove("ve.com.eldenia.TLF");
                    editor.remove("ve.com.eldenia.CAFU");
                    editor.remove("ve.com.eldenia.SCOD");
                    editor.remove("ve.com.eldenia.UID");
                    editor.commit();
                    Constantes.afiliado = null;
                    Constantes.valid = true;
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);
                    Intent intent = new Intent(Activity_Password_Lote.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            } catch (NullPointerException NE) {
                NE.printStackTrace();
            }
        }
    }

    /**
     * Posts the reconfirm envelope from doCheckBankM and routes on the reply code. Its client sets
     * the same three 20-second timeouts but no socket factory.
     */
    public class OkHttpHandlerCheck extends AsyncTask<String, String, String> {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        @Override
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String str) {
            try {
                if (str != null) {
                    Log.i("UBII", "onResponse: " + str);
                    // Uses the same string key and IV that doCheckBankM used for the envelope,
                    // since Keys has not changed since that request was built.
                    JSONObject jsonTrx = new JSONObject(new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), str)));
                    Log.i("UBII", "onResponse: " + jsonTrx);
                    // isNull is true both for a missing R and for a JSON null. The new keys are
                    // then decoded with the literal key and IV in this method, not with the pair
                    // in Keys.
                    if (jsonTrx.isNull("R")) {
                        Log.i("UBII", "onResponse2: " + str);
                        Log.i("UBII", "onResponse2: " + jsonTrx);
                        String kj = new String(AES.decode("<DEFAULT_KEY_JSON>", "<DEFAULT_IV>", jsonTrx.getString("keyJ")));
                        String ij = new String(AES.decode("<DEFAULT_KEY_JSON>", "<DEFAULT_IV>", jsonTrx.getString("ivJ")));
                        String ks = new String(AES.decode("<DEFAULT_KEY_STRING>", "<DEFAULT_IV>", jsonTrx.getString("keyS")));
                        String is = new String(AES.decode("<DEFAULT_KEY_STRING>", "<DEFAULT_IV>", jsonTrx.getString("ivS")));
                        Constantes.afiliado = null;
                        Constantes.valid = true;
                        Keys.setKeyJson(kj);
                        Keys.setIvJson(ij);
                        Keys.setKeyString(ks);
                        Keys.setIvString(is);
                        Intent intent = new Intent(Activity_Password_Lote.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        finish();
                    } else if (jsonTrx.getString("R").equals("0")) {
                        dialog_process.dismissWithAnimation();
                        String valueKJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("keyJ")));
                        String valueIJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("ivJ")));
                        String valueKS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("keyS")));
                        String valueIS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("ivS")));
                        Constantes.UbiiID = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("ubiiID")));
                        Constantes.Lote = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("lote")));
                        Constantes.monto = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("monto_t")));
                        Constantes.Date = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("fecha")));
                        Constantes.Cant_aprob = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("t_aprob")));
                        Constantes.Cant_rech = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("t_recha")));
                        Constantes.Cant_rever = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("t_rever")));
                        Constantes.Total_aprob = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("monto_a")));
                        Constantes.Total_rech = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("monto_r")));
                        Constantes.Total_rever = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("monto_rv")));
                        Constantes.Total_trans = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("t_total")));
                        // The batch number is written to the stored transactions before
                        // deleteDatabase runs, and both happen before the keys change.
                        db.updateTrasaccionLote(Constantes.Lote);
                        db.deleteDatabase();
                        Keys.setKeyJson(valueKJ);
                        Keys.setIvJson(valueIJ);
                        Keys.setKeyString(valueKS);
                        Keys.setIvString(valueIS);
                        Intent intent = new Intent(Activity_Password_Lote.this, Activity_Lote.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (jsonTrx.getString("R").equals("1")) {
                        String valueKJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("keyJ")));
                        String valueIJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("ivJ")));
                        String valueKS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("keyS")));
                        String valueIS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("ivS")));
                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("M")));
                        db.deleteDatabase();
                        Keys.setKeyJson(valueKJ);
                        Keys.setIvJson(valueIJ);
                        Keys.setKeyString(valueKS);
                        Keys.setIvString(valueIS);
                        Intent intent = new Intent(Activity_Password_Lote.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        finish();
                    } else if (jsonTrx.getString("R").equals("4")) {
                        dialog_process.dismissWithAnimation();
                        String valueKJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("keyJ")));
                        String valueIJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("ivJ")));
                        String valueKS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("keyS")));
                        String valueIS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("ivS")));
                        Keys.setKeyJson(valueKJ);
                        Keys.setIvJson(valueIJ);
                        Keys.setKeyString(valueKS);
                        Keys.setIvString(valueIS);
                        Editor editor = settings.edit();
                        editor.remove("ve.com.eldenia.SES");
                        editor.commit();
                        Constantes.afiliado = null;
                        Constantes.valid = true;
                        Intent intent = new Intent(Activity_Password_Lote.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        finish();
                    }
                } else {
                    // A null reply means the call threw in the background, and it is reported to
                    // the user as a timeout on Activity_Process_New.
                    Constantes.Operacion = "Timeout!, intente mas tarde";
                    Intent intent = new Intent(Activity_Password_Lote.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } catch (RuntimeException re) {
                // Retry reading the response with the default keys and send the user back to login
                try {
                    // The dialog is closed first so that it is gone even if the retry fails. A
                    // JSONException during the retry is only logged and the screen stays where it
                    // is. An unchecked exception here is not caught by this method.
                    dialog_process.dismissWithAnimation();
                    Log.i("UBII", "onResponse2: " + str);
                    JSONObject jsonTrx = new JSONObject(new String(AES.decode("<DEFAULT_KEY_STRING>", "<DEFAULT_IV>", str)));
                    Log.i("UBII", "onResponse2: " + jsonTrx);
                    String kj = new String(AES.decode("<DEFAULT_KEY_JSON>", "<DEFAULT_IV>", jsonTrx.getString("keyJ")));
                    String ij = new String(AES.decode("<DEFAULT_KEY_JSON>", "<DEFAULT_IV>", jsonTrx.getString("ivJ")));
                    String ks = new String(AES.decode("<DEFAULT_KEY_STRING>", "<DEFAULT_IV>", jsonTrx.getString("keyS")));
                    String is = new String(AES.decode("<DEFAULT_KEY_STRING>", "<DEFAULT_IV>", jsonTrx.getString("ivS")));
                    // Clears the affiliate and removes the SES entry as for code 4, but with keys
                    // decoded from the literal pair.
                    Constantes.afiliado = null;
                    Constantes.valid = true;
                    Keys.setKeyJson(kj);
                    Keys.setIvJson(ij);
                    Keys.setKeyString(ks);
                    Keys.setIvString(is);
                    Editor editor = settings.edit();
                    editor.remove("ve.com.eldenia.SES");
                    editor.commit();
                    Intent intent = new Intent(Activity_Password_Lote.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Constantes.Operacion = "Error al conectarse con el banco";
                Intent intent = new Intent(Activity_Password_Lote.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                e.printStackTrace();
                Constantes.Operacion = "Error al conectarse con el banco";
                Intent intent = new Intent(Activity_Password_Lote.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
            }
        }
    }

    /**
     * Posts the batch-close body from doLote and routes on the reply code. Its client uses the
     * keystore TLS context through sslContext.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        @Override
        protected String doInBackground(String... params) {
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String str) {
            try {
                if (str != null) {
                    Log.i("UBII", "onResponse: " + str);
                    JSONObject jsonTrx = new JSONObject(new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), str)));
                    Log.i("UBII", "onResponse: "+jsonTrx);
                    // When R is missing, the new keys are decoded with the fixed keys in
                    // Constantes, the affiliate is cleared and the user goes back to login.
                    if (jsonTrx.isNull("R")) {
                        dialog_process.dismissWithAnimation();
                        Log.i("UBII", "onResponse2: " + str);
                        Log.i("UBII", "onResponse2: " + jsonTrx);
                        String kj = new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, jsonTrx.getString("keyJ")));
                        String ij = new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, jsonTrx.getString("ivJ")));
                        String ks = new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, jsonTrx.getString("keyS")));
                        String is = new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, jsonTrx.getString("ivS")));
                        Constantes.afiliado = null;
                        Constantes.valid = true;
                        Keys.setKeyJson(kj);
                        Keys.setIvJson(ij);
                        Keys.setKeyString(ks);
                        Keys.setIvString(is);
                        Intent intent = new Intent(Activity_Password_Lote.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    } else if (jsonTrx.getString("R").equals("0")) {
                        dialog_process.dismissWithAnimation();
                        String valueKJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("keyJ")));
                        String valueIJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("ivJ")));
                        String valueKS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("keyS")));
                        String valueIS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("ivS")));
                        Constantes.UbiiID = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("ubiiID")));
                        Constantes.Lote = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("lote")));
                        Constantes.monto = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("monto_t")));
                        Constantes.Date = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("fecha")));
                        Constantes.Cant_aprob = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("t_aprob")));
                        Constantes.Cant_rech = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("t_recha")));
                        Constantes.Cant_rever = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("t_rever")));
                        Constantes.Total_aprob = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("monto_a")));
                        Constantes.Total_rech = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("monto_r")));
                        Constantes.Total_rever = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("monto_rv")));
                        Constantes.Total_trans = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("t_total")));
                        Constantes.Total_tdc = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("monto_w")));
                        Constantes.Cant_tdc = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("t_total_w")));
                        // The batch number is written first and deleteDatabase runs next, the same
                        // order as in the reconfirm path.
                        db.updateTrasaccionLote(Constantes.Lote);
                        db.deleteDatabase();
                        Keys.setKeyJson(valueKJ);
                        Keys.setIvJson(valueIJ);
                        Keys.setKeyString(valueKS);
                        Keys.setIvString(valueIS);
                        Intent intent = new Intent(Activity_Password_Lote.this, Activity_Lote.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (jsonTrx.getString("R").equals("1")) {
                        String valueKJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("keyJ")));
                        String valueIJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("ivJ")));
                        String valueKS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("keyS")));
                        String valueIS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("ivS")));
                        Constantes.Operacion = "No posees transacciones";
                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("M")));
                        Keys.setKeyJson(valueKJ);
                        Keys.setIvJson(valueIJ);
                        Keys.setKeyString(valueKS);
                        Keys.setIvString(valueIS);
                        Intent intent = new Intent(Activity_Password_Lote.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (jsonTrx.getString("R").equals("4")) {
                        dialog_process.dismissWithAnimation();
                        dologout();
                    } else if (jsonTrx.getString("R").equals("5")) {
                        String valueKJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("keyJ")));
                        String valueIJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("ivJ")));
                        String valueKS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("keyS")));
                        String valueIS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("ivS")));
                        ubiiID = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("ubiiID")));
                        Keys.setKeyJson(valueKJ);
                        Keys.setIvJson(valueIJ);
                        Keys.setKeyString(valueKS);
                        Keys.setIvString(valueIS);
                        doCheckBankM();
                    } else if (jsonTrx.getString("R").equals("6")) {
                        String valueKJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("keyJ")));
                        String valueIJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("ivJ")));
                        String valueKS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("keyS")));
                        String valueIS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonTrx.getString("ivS")));
                        Constantes.Operacion = "Pin invalido";
                        Log.i("UBII", "onResponse: "+new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonTrx.getString("M"))));
                        Keys.setKeyJson(valueKJ);
                        Keys.setIvJson(valueIJ);
                        Keys.setKeyString(valueKS);
                        Keys.setIvString(valueIS);
                        Intent intent = new Intent(Activity_Password_Lote.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A null reply is reported as a timeout, as in OkHttpHandlerCheck.
                    Constantes.Operacion = "Timeout!, intente mas tarde";
                    Intent intent = new Intent(Activity_Password_Lote.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } catch (RuntimeException re) {
                // Any unchecked exception while reading the reply leads to a full logout through
                // dologout.
                dologout();
            } catch (JSONException e1) {
                // A checked JSON error enables send again and turns the dialog into an error the
                // user can confirm before trying again.
                btn_send.setEnabled(true);
                dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog_process.setTitleText("¡Error en la data!");
                dialog_process.setContentText("Error al conectarse con el servidor");
                dialog_process.setConfirmText("OK");
                dialog_process.setConfirmClickListener(null);
            } catch (Exception ex) {
                // Any other checked exception is handled the same way, after its stack trace is
                // logged.
                ex.printStackTrace();
                btn_send.setEnabled(true);
                dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog_process.setTitleText("¡Error en la data!");
                dialog_process.setContentText("Error al conectarse con el servidor");
                dialog_process.setConfirmText("OK");
                dialog_process.setConfirmClickListener(null);
            }
        }

    }

}
