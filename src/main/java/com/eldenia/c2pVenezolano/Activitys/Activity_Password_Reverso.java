/*
 * Takes a four-digit PIN and a user entry, then asks a bank server to reverse the transaction this
 * screen was started with, and passes the outcome to the next screen. Digit presses build strpin
 * and tamaño, and the four dot images mirror them. The send button checks the length and opens
 * DialogUser, whose applyText callback starts doReverse on a timer thread. Each request body is a
 * 15-character device prefix followed by JSON whose fields are AES-encrypted and Base64-encoded.
 * Replies carry replacement keys that go into Keys only after every other field is decrypted;
 * result code 5 starts a reconfirmation and code 4 the logout path.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.eldenia.c2pVenezolano.Helper.DatabaseHelper;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Security.AES;
import com.eldenia.c2pVenezolano.Views.DialogUser;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the shared click listener for the ten digit buttons and as the DialogUser listener. The
 * send, clear and back buttons use their own anonymous listeners instead. Several flows write the
 * same fields (transaccion, requestBody, rrequestBody, ubiiID, sslContext), so they are meant to
 * run one at a time; send is disabled in applyText before any request starts.
 */
public class Activity_Password_Reverso extends AppCompatActivity implements View.OnClickListener, DialogUser.DialogListener {

    public String password1 = "";
    public Button btn_send;
    /**
     * Volley queue that doReverseW creates for its /do420 request. aRequestQueue below is created
     * by doCheckBank for /doreconfirm. Each call builds a fresh queue rather than reusing one.
     */
    protected RequestQueue rRequestQueue;
    protected RequestQueue aRequestQueue;
    /**
     * Opened in onCreate from the "ve.com.eldenia.PREFERENCES" file. The code-4 branch of
     * doReverseW and the logout handler remove entries from it, so onCreate must have run before
     * either of them.
     */
    private SharedPreferences settings;
    /**
     * Stored transaction that doCheckBank and doCheckBankM reload using ubiiID. When the lookup
     * returns null, the reconfirmation falls back to ubiiID itself with code "91".
     */
    Transaccion trans_Ubii = new Transaccion();
    /**
     * Built by doReverse and dologout from the app key store just before they create an
     * OkHttpHandler or OkHttpHandlerLogout. Both handlers read it in a field initializer while
     * being constructed, so it must already be set. Otherwise getSocketFactory is called on null
     * and construction throws.
     */
    private SSLContext sslContext;
    private TextView txt_pass;
    /**
     * Digit buttons indexed by their digit: btn[3] is the view R.id.cmd_3. All ten share this
     * activity's onClick, which tells them apart by view id, not by array index.
     */
    private Button[] btn = new Button[10];
    private ImageButton btnC;
    private ImageButton btn_back;
    /**
     * Four PIN indicators, one per digit position. dot shows the first digit and dot3 the fourth;
     * refreshAmount fills them and pinAmount or defaultAmount empties them.
     */
    private ImageView dot, dot1, dot2, dot3;
    /**
     * Progress dialog created in applyText. Reply handlers and the failure path of doReverse
     * dismiss it, so it has to exist before any request is started.
     */
    private SweetAlertDialog dialog_process;
    private DatabaseHelper db;
    private ProgressDialog pd;
    /**
     * Body shared by the reconfirmation and logout requests. The Volley request in doCheckBank
     * reads this field in getBody when it sends, not when the request is built.
     */
    private String requestBody;
    /**
     * Set from the decrypted ubiiID of a code-5 reply, then read by doCheckBank and doCheckBankM
     * to look up the stored transaction and to fill the confirm part.
     */
    private String ubiiID;
    private String respuesta;
    /**
     * Body for the two reversal requests. doReverse and doReverseW build it, and doReverseW's
     * getBody reads it at send time.
     */
    private String rrequestBody;
    /**
     * The transaction to reverse. initcomponents replaces this default object with the serialized
     * extra. Reply handlers update its fields and pass it to the next screen.
     */
    private Transaccion transaccion = new Transaccion();
    /**
     * Local record that doReverseW creates for its reversal. Its database id is sent as idR, and
     * its details are copied from transaccion once the server answers.
     */
    private Transaccion transaccionRe = new Transaccion();
    /**
     * Entered PIN digits, at most four. tamaño counts them, and addtoarray and the clear button
     * change both together, so tamaño stays equal to strpin.length().
     */
    String strpin = "";
    int tamaño = 0;
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and portrait are fixed for this activity before any layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Fills metrics with the default display's density and pixel size. The layout choice below
        // compares these against fixed thresholds, and the logs record the three numbers.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.i("UBII","onCreate: "+metrics.densityDpi);
        Log.i("UBII","onCreate: "+metrics.heightPixels);
        Log.i("UBII","onCreate: "+metrics.widthPixels);


        // On Lollipop and later this block and the else branch below both call setContentView, and
        // the later call replaces the first. So on those versions the metric-based choice decides
        // the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Constantes.esTablet(getApplicationContext())){
                setContentView(R.layout.activity_password_reverso_tablet);
            }else {
                setContentView(R.layout.activity_password_reverso);
            }
        }
        // Before Lollipop, only tablet versus phone is told apart, with no screen-size check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (Constantes.esTablet(getApplicationContext())){
                setContentView(R.layout.activity_password_reverso_tablet);
            }else {
                setContentView(R.layout.activity_password_reverso);
            }
        }

        else {
            // Tablet case. heightPixels above 1800 together with widthPixels of at least 1000
            // picks the large layout. A 2560x1600 panel held in portrait reports height 2560 and
            // width 1600, passes both tests and gets it. A 1280x800 tablet gets the plain tablet
            // layout.
            if (Constantes.esTablet(getApplicationContext())){
                if (metrics.heightPixels > 1800 && metrics.widthPixels >= 1000){
                    setContentView(R.layout.activity_password_reverso_tablet_2560x1600);
                }else {
                    setContentView(R.layout.activity_password_reverso_tablet);
                }
            }else {
                // Phone case. All three thresholds must pass for the standard layout. A 1080x1920
                // screen at 480 dpi gets it. The same screen at exactly 320 dpi fails the strict
                // density test and gets the _dpi layout, as does any phone under 720 pixels wide.
                if (metrics.densityDpi > 320 && metrics.heightPixels > 1200 && metrics.widthPixels >= 720){
                    setContentView(R.layout.activity_password_reverso);
                }else {
                    setContentView(R.layout.activity_password_reverso_dpi);
                }

            }
        }
        // settings is opened before the views are wired, so every listener and handler set up from
        // here on can use it.
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        initcomponents();
    }

    private void initcomponents() {
        // The font is read from assets once, then applied to the title, the PIN text and each
        // digit button.
        final Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
        TextView txt_nameac = (TextView) findViewById(R.id.txt_name_activity);
        txt_nameac.setTypeface(font);
        // The activity must be started with this extra. Without it, transaccion becomes null and
        // the log call on the next line throws, so the screen never finishes setting up.
        transaccion = (Transaccion) getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION");
        Log.i("UBII","initcomponents: "+transaccion.getCedula());
        // The helper works on the application context, so it doesn't hold this activity; it is
        // used for the reversal records and for the reconfirmation lookup.
        db = new DatabaseHelper(getApplicationContext());
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN must be exactly four digits before the user dialog opens.
                // setCancelable(false) keeps the dialog from closing on the back key or an outside
                // touch, so it ends only through its own controls, and applyText then carries the
                // entered text back.
                if (validarpin()) {
                    DialogUser dialogUser = new DialogUser();
                    dialogUser.setCancelable(false);
                    dialogUser.show(getSupportFragmentManager(), "example");
                }

            }
        });
        txt_pass = (TextView) findViewById(R.id.txt_pass);
        txt_pass.setTypeface(font);
        btn_back = (ImageButton)  findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow goes to Activity_Nav with NEW_TASK and CLEAR_TASK, which removes
                // this screen and the rest of the task. The system back key takes a different
                // route, to Activity_Reverse, in onBackPressed.
                Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();

            }
        });

        // Index i gets the button for digit i. The ten lookups must match the ids the layout
        // defines, or the typeface loop and listener loop below hit null.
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
        btn[0].setTypeface(font);
        btn[1].setTypeface(font);
        btn[2].setTypeface(font);
        btn[3].setTypeface(font);
        btn[4].setTypeface(font);
        btn[5].setTypeface(font);
        btn[6].setTypeface(font);
        btn[7].setTypeface(font);
        btn[8].setTypeface(font);
        btn[9].setTypeface(font);

        // Every digit shares this activity's onClick, which turns the view id into the digit to
        // append.
        for (int i = 0; i < btn.length; i++) {

            btn[i].setOnClickListener(this);
        }
        // Clear button, which acts as backspace. Each press removes at most one digit and then
        // empties the dot that digit filled.
        btnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When nothing is entered, all four dots are emptied first. The reset branch below
                // then runs, and pinAmount empties dot again.
                if (strpin.length() == 0)
                    defaultAmount();
                // Removes the last digit, or resets the pin when there is nothing to remove
                if (tamaño > 0) {
                    // With strpin "12" and tamaño 2, the last digit goes, leaving "1" and 1.
                    // pinAmount then empties dot1, the slot the removed digit occupied.
                    if (strpin.length() > 0) {
                        strpin = strpin.substring(0, strpin.length() - 1);
                        tamaño = tamaño - 1;
                    } else {
                        // A positive count with an empty string is reset to zero, so the two
                        // fields agree again.
                        strpin = "";
                        tamaño = 0;
                    }
                } else {
                    strpin = "";
                    tamaño = 0;
                }
                // Runs after every clear press, using the already reduced count to pick the dot to
                // empty.
                pinAmount();

            }
        });

    }

    /**
     * Builds and sends the reversal request for transaccion. pass is the dialog text and goes as
     * s_user, while the PIN goes hashed as s. It runs on the Timer thread that applyText starts.
     * Credit purchases ("Compra credito") are refused and routed to Activity_Process_New with
     * "Operacion invalida". A sent request continues in OkHttpHandler.onPostExecute.
     */
    private void doReverse(String pass) {
        if (!transaccion.getTipo_cuenta().equals("Compra credito")) {
            try {
                Log.i("UBII", "doReverseW: entro"+transaccion.getCedula_process());

                JSONObject json_reg = new JSONObject();
                // GetImei supplies the device id, or null, which sends the code below to the Build
                // serial. The same rule decides both the imei field and the body prefix.
                String serial = new GetImei().setuImei(this);
                // Each field is encrypted with the JSON key and IV from Keys and then
                // Base64-encoded. The whole object is encrypted again with the string key and IV
                // when the body is built, so the server has to hold both current key pairs.
                json_reg.put("oper", "Do420C2P");
                json_reg.put("ubiiID" , new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),transaccion.getUbii_id().getBytes()))));
                json_reg.put("idR" , new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Long.toString(transaccion.getId()).getBytes()))));
                json_reg.put("cafU",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                json_reg.put("tlf_comercio",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tlf().getBytes()))));
                json_reg.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                json_reg.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
                // The PIN travels as its MD5 hash from Constantes.getHash, then encrypted like
                // every other field. The plain digits are never put in the request.
                json_reg.put("s",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.getHash(strpin,"MD5").getBytes()))));
                json_reg.put("cafB",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json_reg.put("c_name",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_nombre().getBytes()))));
                json_reg.put("terminal",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_terminal().getBytes()))));
                json_reg.put("rif",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_rif().getBytes()))));
                json_reg.put("c_id",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_id().getBytes()))));
                json_reg.put("c_tid",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_terminal_id().getBytes()))));
                json_reg.put("u_id",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
                json_reg.put("scod",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
                // pass is the text DialogUser returned through applyText. It is encrypted with the
                // same JSON key as the merchant fields.
                json_reg.put("s_user",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),pass.getBytes()))));
                json_reg.put("banco",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),"0104".getBytes()))));
                json_reg.put("version",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),"1.0.1".getBytes()))));
                json_reg.put("so",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),"1".getBytes()))));
                // Without a device id the serial number is used, left-padded with zeros to 15 characters
                if (serial == null) {
                    // On P and later getSerial is tried first. The Build.SERIAL checks after this
                    // block still run on every version and overwrite the imei and body whenever
                    // that value has a matching length.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Serials of 15 or more characters keep only their first 15. The branches
                        // below pad 10 to 14 characters, and shorter serials match no branch here.
                        if (Build.getSerial().length() >= 15){
                            json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Build.getSerial().substring(0,15).getBytes()))));
                            rrequestBody = Build.getSerial().substring(0, 15) +
                                    new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                        }
                        if (Build.getSerial().length() == 14) {
                            json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0" + Build.getSerial()).getBytes()))));
                            rrequestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                        }
                        if (Build.getSerial().length() == 13) {
                            json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00" + Build.getSerial()).getBytes()))));
                            rrequestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                        }
                        if (Build.getSerial().length() == 12) {
                            json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("000" + Build.getSerial()).getBytes()))));
                            rrequestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                        }
                        if (Build.getSerial().length() == 11) {
                            json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0000" + Build.getSerial()).getBytes()))));
                            rrequestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                        }
                        if (Build.getSerial().length() == 10) {
                            json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00000" + Build.getSerial()).getBytes()))));
                            rrequestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                        }
                    }
                    // Build.SERIAL is checked with separate ifs, but only one length can match. A
                    // serial under ten characters sets nothing, so rrequestBody keeps whatever it
                    // held before.
                    if (Build.SERIAL.length() >= 15){
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Build.SERIAL.substring(0,15).getBytes()))));
                        rrequestBody = Build.SERIAL.substring(0, 15) +
                                new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                    } if (Build.SERIAL.length() == 14) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0" + Build.SERIAL).getBytes()))));
                        rrequestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 13) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00" + Build.SERIAL).getBytes()))));
                        rrequestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 12) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("000" + Build.SERIAL).getBytes()))));
                        rrequestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 11) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0000" + Build.SERIAL).getBytes()))));
                        rrequestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 10) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00000" + Build.SERIAL).getBytes()))));
                        rrequestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                    }
                } else {
                    // A GetImei id is used as is, with no length check, so the prefix is exactly
                    // as long as that id. The imei field and the prefix hold the same text.
                    json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),serial.getBytes()))));
                    rrequestBody = serial + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
                }
                // The first four characters of the body are replaced by the bank code
                rrequestBody = "0104" + rrequestBody.substring(4);
                // The same key store supplies both the trust anchors and the client key. The
                // server must present a certificate the store trusts, and it receives this
                // client's key during the handshake.
                KeyStore store = Constantes.readKeyStore(getApplicationContext());
                sslContext = SSLContext.getInstance("SSL");
                TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustFactory.init(store);
                KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The password unlocks the private key entries the key manager needs. The trust
                // side was initialised above without one.
                keyFactory.init(store, "<KEYSTORE_PASSWORD>".toCharArray());
                sslContext.init(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), new SecureRandom());

                // sslContext was assigned just above. OkHttpHandler reads it in its field
                // initializer, so this statement has to stay after the context setup.
                new OkHttpHandler().execute(Constantes.IP_BANK+"/doReversoC2P",rrequestBody);
            } catch (JSONException e) {
                // A JSON error goes to Activity_Process with the timeout message and leaves the
                // progress dialog undismissed. finish then closes this screen.
                Constantes.Operacion = "Time out! \n Error de conexion con el banco";
                Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                // Any other failure, such as key store, factory or SSL setup errors, dismisses the
                // dialog first and then goes to Activity_Process_New with the same message.
                e.printStackTrace();
                dialog_process.dismiss();
                Constantes.Operacion = "Time out! \n Error de conexion con el banco";
                Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }else{
            // Credit purchases never reach the server. The user sees the refusal on
            // Activity_Process_New, and no request or database change happens.
            Constantes.Operacion = "Operacion invalida";
            Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void applyText(String user) {
        // Disabling send before anything else keeps a second tap from starting another reversal
        // while this one runs. The button is not re-enabled here, because every outcome leaves
        // this screen.
        btn_send.setEnabled(false);
        // The dialog has to exist before doReverse runs, because its failure path and the reply
        // handlers dismiss it.
        dialog_process = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog_process.setTitleText("¡Conectando con el banco!");
        dialog_process.setContentText("Espera por favor");
        dialog_process.show();
        // The 500 ms delay lets the dialog show first. doReverse then runs on the Timer's own
        // thread, not the main thread, so its work doesn't block the screen.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                doReverse(user);
            }
        }, 500);
    }

    /**
     * Asks /doreconfirm to settle a reversal whose first answer was code 5. The stored result goes
     * under "confirm" and a fresh Do420Cactus request under "trx", in one encrypted body.
     * OkHttpHandler calls this after installing the new keys, so both parts use them. Only
     * Build.SERIAL is used for the prefix, in an else-if chain, and OkHttpHandlerCheck handles the
     * reply.
     */
    private void doCheckBankM() {
        try {
            // Looks up the stored row for the ubiiID that came back with code 5. trans_Ubii
            // decides which values the confirm part reports.
            trans_Ubii = db.getTransaccion(ubiiID);
            JSONObject json_confirm = new JSONObject();
            JSONObject json_reg = new JSONObject();
            JSONObject json_c = new JSONObject();
            String serial = new GetImei().setuImei(this);
            // With a stored row, the confirm part reports that row's ubii_id and status string.
            // The trx part always describes transaccion, using its own id as idR.
            if (trans_Ubii != null) {
                json_confirm.put("oper", "reConfirm");
                json_confirm.put("ubiiID", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),trans_Ubii.getUbii_id().getBytes()))));
                json_confirm.put("codR", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),trans_Ubii.getStatus_string().getBytes()))));
                json_confirm.put("cafU", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                json_confirm.put("cafB", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json_confirm.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                json_confirm.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
                json_reg.put("oper", "Do420Cactus");
                json_reg.put("ubiiID" , new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),transaccion.getUbii_id().getBytes()))));
                json_reg.put("idR" , new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Long.toString(transaccion.getId()).getBytes()))));
                json_reg.put("cafU",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                json_reg.put("cafB",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json_reg.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                json_reg.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
                json_reg.put("s",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.getHash(strpin,"MD5").getBytes()))));

            }else {
                // Without a stored row, the confirm part reports the returned ubiiID with result
                // code "91". The trx part is the same as in the branch above.
                json_confirm.put("oper", "reConfirm");
                json_confirm.put("ubiiID", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),ubiiID.getBytes()))));
                json_confirm.put("codR", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),"91".getBytes()))));
                json_confirm.put("cafU", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                json_confirm.put("cafB", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json_confirm.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                json_confirm.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tipoc().getBytes()))));

                json_reg.put("oper", "Do420Cactus");
                json_reg.put("ubiiID" , new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),transaccion.getUbii_id().getBytes()))));
                json_reg.put("idR" , new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Long.toString(transaccion.getId()).getBytes()))));
                json_reg.put("cafU",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                json_reg.put("cafB",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json_reg.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                json_reg.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
                json_reg.put("s",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.getHash(strpin,"MD5").getBytes()))));

            }

            // Both parts carry the same imei value used as the body prefix. For example, a
            // 13-character serial becomes "00" plus the serial in both. json_c is filled only
            // inside a matching branch, so a serial under ten characters leaves requestBody from
            // its previous use.
            if (serial == null) {
                if (Build.SERIAL.length() >= 15){
                    json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Build.SERIAL.substring(0,15).getBytes()))));
                    json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Build.SERIAL.substring(0,15).getBytes()))));
                    json_c.put("confirm", json_confirm);
                    json_c.put("trx", json_reg);
                    requestBody = Build.SERIAL.substring(0, 15) +
                            new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                } else if (Build.SERIAL.length() == 14) {
                    json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0" + Build.SERIAL).getBytes()))));
                    json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0" + Build.SERIAL).getBytes()))));
                    json_c.put("confirm", json_confirm);
                    json_c.put("trx", json_reg);
                    requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                } else if (Build.SERIAL.length() == 13) {
                    json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00" + Build.SERIAL).getBytes()))));
                    json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00" + Build.SERIAL).getBytes()))));
                    json_c.put("confirm", json_confirm);
                    json_c.put("trx", json_reg);
                    requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                }
                else if (Build.SERIAL.length() == 12) {
                    json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("000" + Build.SERIAL).getBytes()))));
                    json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("000" + Build.SERIAL).getBytes()))));
                    json_c.put("confirm", json_confirm);
                    json_c.put("trx", json_reg);
                    requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                }
                else if (Build.SERIAL.length() == 11) {
                    json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0000" + Build.SERIAL).getBytes()))));
                    json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0000" + Build.SERIAL).getBytes()))));
                    json_c.put("confirm", json_confirm);
                    json_c.put("trx", json_reg);
                    requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                }
                else if (Build.SERIAL.length() == 10) {
                    json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00000" + Build.SERIAL).getBytes()))));
                    json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00000" + Build.SERIAL).getBytes()))));
                    json_c.put("confirm", json_confirm);
                    json_c.put("trx", json_reg);
                    requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                }


            } else {
                json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),serial.getBytes()))));
                json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),serial.getBytes()))));
                json_c.put("confirm", json_confirm);
                json_c.put("trx", json_reg);
                requestBody = serial + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
            }

            // OkHttpHandlerCheck sets only timeouts on its client, so this request does not depend
            // on sslContext being built.
            new OkHttpHandlerCheck().execute(Constantes.IP_BANK+"/doreconfirm", requestBody);


        } catch (JSONException e) {
            // A JSON error is only printed. Nothing is sent and no screen change follows, so the
            // progress dialog stays up.
            e.printStackTrace();
        }
    }
    /**
     * Builds the same reconfirmation payload as doCheckBankM, but the prefix follows doReverse's
     * order: getSerial on P and later, then Build.SERIAL on every version. The request goes
     * through Volley and its reply is handled inline. doReverseW's code-5 branch calls it after
     * installing the new keys.
     */
    private void doCheckBank() {
        try {
            // trans_Ubii is reloaded on every call, so a row saved between attempts is picked up
            // here.
            trans_Ubii = db.getTransaccion(ubiiID);
            JSONObject json_confirm = new JSONObject();
            JSONObject json_reg = new JSONObject();
            JSONObject json_c = new JSONObject();
            String serial = new GetImei().setuImei(this);
            if (trans_Ubii != null) {
                json_confirm.put("oper", "reConfirm");
                json_confirm.put("ubiiID", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),trans_Ubii.getUbii_id().getBytes()))));
                json_confirm.put("codR", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),trans_Ubii.getStatus_string().getBytes()))));
                json_confirm.put("cafU", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                json_confirm.put("cafB", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json_confirm.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                json_confirm.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
                json_reg.put("oper", "Do420Cactus");
                json_reg.put("ubiiID" , new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),transaccion.getUbii_id().getBytes()))));
                json_reg.put("idR" , new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Long.toString(transaccion.getId()).getBytes()))));
                json_reg.put("cafU",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                json_reg.put("cafB",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json_reg.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                json_reg.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
                json_reg.put("s",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.getHash(strpin,"MD5").getBytes()))));

            }else {
                json_confirm.put("oper", "reConfirm");
                json_confirm.put("ubiiID", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),ubiiID.getBytes()))));
                json_confirm.put("codR", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),"91".getBytes()))));
                json_confirm.put("cafU", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                json_confirm.put("cafB", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json_confirm.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                json_confirm.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tipoc().getBytes()))));

                json_reg.put("oper", "Do420Cactus");
                json_reg.put("ubiiID" , new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),transaccion.getUbii_id().getBytes()))));
                json_reg.put("idR" , new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Long.toString(transaccion.getId()).getBytes()))));
                json_reg.put("cafU",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                json_reg.put("cafB",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                json_reg.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                json_reg.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
                json_reg.put("s",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.getHash(strpin,"MD5").getBytes()))));

            }

            // As in doReverse, the getSerial branches run first on P and later. The Build.SERIAL
            // ifs below run on every version and replace requestBody when one of them matches.
            if (serial == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (Build.getSerial().length() >= 15){
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Build.getSerial().substring(0,15).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Build.getSerial().substring(0,15).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = Build.getSerial().substring(0, 15) +
                                new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    }
                    else if (Build.getSerial().length() == 14) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0" + Build.getSerial()).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0" + Build.getSerial()).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    } else if (Build.getSerial().length() == 13) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00" + Build.getSerial()).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00" + Build.getSerial()).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    }
                    else if (Build.getSerial().length() == 12) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("000" + Build.getSerial()).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("000" + Build.getSerial()).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    }
                    else if (Build.getSerial().length() == 11) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0000" + Build.getSerial()).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0000" + Build.getSerial()).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    }
                    else if (Build.getSerial().length() == 10) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00000" + Build.getSerial()).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00000" + Build.getSerial()).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    }
                }

                    if (Build.SERIAL.length() >= 15){
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Build.SERIAL.substring(0,15).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Build.SERIAL.substring(0,15).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = Build.SERIAL.substring(0, 15) +
                                new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    } if (Build.SERIAL.length() == 14) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0" + Build.SERIAL).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0" + Build.SERIAL).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 13) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00" + Build.SERIAL).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00" + Build.SERIAL).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 12) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("000" + Build.SERIAL).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("000" + Build.SERIAL).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 11) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0000" + Build.SERIAL).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("0000" + Build.SERIAL).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 10) {
                        json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00000" + Build.SERIAL).getBytes()))));
                        json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),("00000" + Build.SERIAL).getBytes()))));
                        json_c.put("confirm", json_confirm);
                        json_c.put("trx", json_reg);
                        requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
                    }
            } else {
                json_reg.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),serial.getBytes()))));
                json_confirm.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),serial.getBytes()))));
                json_c.put("confirm", json_confirm);
                json_c.put("trx", json_reg);
                requestBody = serial + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_c.toString().getBytes())));
            }
            // A new queue is created on each call and used for this single request.
            aRequestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Constantes.IP_BANK+"/doreconfirm",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.i("UBII", "onResponse: " + response);
                                // The whole reply is decrypted with the current string key before
                                // any field is read. A reply encrypted with another key fails here
                                // and lands in one of the catch clauses.
                                JSONObject json_response = new JSONObject(new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), response)));
                                Log.i("UBII", "onResponse: " + json_response);
                                // Without a result code the new keys come encrypted with the initial keys
                                if (json_response.isNull("R")) {
                                    Log.i("UBII", "onResponse2: " + response);
                                    Log.i("UBII", "onResponse2: " + json_response);
                                    String keyJson = new String(AES.decode("<INITIAL_KEY_J>", "<INITIAL_IV>", json_response.getString("keyJ")));
                                    String ivJson = new String(AES.decode("<INITIAL_KEY_J>", "<INITIAL_IV>", json_response.getString("ivJ")));
                                    String key_String = new String(AES.decode("<INITIAL_KEY_S>", "<INITIAL_IV>", json_response.getString("keyS")));
                                    String iv_String = new String(AES.decode("<INITIAL_KEY_S>", "<INITIAL_IV>", json_response.getString("ivS")));
                                    // valid is set and the user goes to login, with the
                                    // replacement keys already installed. The transaction is not
                                    // written to the database on this path.
                                    Constantes.valid = true;

                                    Keys.setKeyJson(keyJson);
                                    Keys.setIvJson(ivJson);
                                    Keys.setKeyString(key_String);
                                    Keys.setIvString(iv_String);
                                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                    finish();
                                }
                                else if (json_response.getString("R").equals("0")) {
                                    // The new keys, ubiiID and codR are all decrypted with the
                                    // current keys before any Keys setter runs. Moving the setters
                                    // up would make the later fields decrypt with the wrong key.
                                    dialog_process.dismissWithAnimation();
                                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                                    String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                                    String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                                    // transaccion takes type "0420", the server's ubiiID and codR.
                                    // updateTrasaccion saves those fields, and
                                    // updateTrasaccionStatus then records status 3 with the
                                    // decrypted codR.
                                    transaccion.setTipo_trasaccion("0420");
                                    Constantes.Operacion = "¡Transacción anulada!";
                                    transaccion.setUbii_id(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("ubiiID"))));
                                    transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codR"))));
                                    Log.i("UBII", "onResponse: " + db.updateTrasaccion(transaccion));
                                    transaccion.setImage(R.drawable.ic_reverso);
                                    db.updateTrasaccionStatus(transaccion, 3,new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codR"))));
                                    Keys.setKeyJson(keyJson);
                                    Keys.setIvJson(ivJson);
                                    Keys.setKeyString(key_String);
                                    Keys.setIvString(iv_String);
                                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                                    startActivity(intent);
                                    finish();
                                }

                                else if (json_response.getString("R").equals("1")) {
                                    // Rejected reconfirmation. The message for the next screen is
                                    // decrypted from codS, and the keys are replaced. The database
                                    // is left unchanged.
                                    dialog_process.dismissWithAnimation();
                                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                                    String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                                    String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                                    Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codS")));
                                    Keys.setKeyJson(keyJson);
                                    Keys.setIvJson(ivJson);
                                    Keys.setKeyString(key_String);
                                    Keys.setIvString(iv_String);
                                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                                    startActivity(intent);
                                    finish();

                                } else if (json_response.getString("R").equals("4")) {
                                    // Code 4 closes the dialog and hands over to dologout. The
                                    // keys in this reply are not installed.
                                    dialog_process.dismissWithAnimation();
                                    dologout();
                                }

                            } catch (RuntimeException e) {
                                // JSONException is a checked exception, not a RuntimeException, so
                                // it passes this clause and reaches the next one. Runtime errors,
                                // including any that AES.decode throws, go to logout.
                                dialog_process.dismissWithAnimation();
                                dologout();
                            } catch (JSONException e) {
                                // A reply with a missing field or bad JSON shows the connection
                                // error on Activity_Process_New. The database is not changed.
                                e.printStackTrace();
                                Constantes.Operacion = "Error al conectarse con el banco";
                                Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                e.printStackTrace();
                                Constantes.Operacion = "Error al conectarse con el banco";
                                Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error, including the 20-second timeout set below, goes to
                    // Activity_Process_New with the timeout message. The database is not touched.
                    Log.d("Error.Response", error.toString());

                    Constantes.Operacion = "Time out! \n Error al conectarse con el banco";
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();

                }
            }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Sends requestBody as UTF-8 text, read from the field at send time. null
                        // is returned only if UTF-8 were unsupported.
                        return requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

            };
            // 20000 ms timeout, 0 retries and a 1.0 backoff multiplier give one attempt of 20
            // seconds. A slow bank therefore produces a single timeout rather than a repeated
            // reconfirmation.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    1.0f));
            aRequestQueue.add(stringRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Another reversal path, through Volley to /do420. Unlike doReverse, it first stores a new
     * local record, transaccionRe, and sends that record's id as idR so the reply can be saved
     * against it. Codes 0, 1 and 2, and every error, end with the record at status 3 or 4. Code 6
     * deletes it, code 5 leaves it for the reconfirmation, and code 4 leaves it untouched.
     */
    private void doReverseW() {
        try {
            Log.i("UBII", "doReverseW: entro");

            JSONObject json_reg = new JSONObject();
            String serial = null;
            // The record is written with status 0 before the request, so a database id exists to
            // send as idR.
            transaccionRe.setTipo_trasaccion("0420");
            transaccionRe.setCliente_id(Constantes.afiliado.getAfiliado_id());
            transaccionRe.setTipo_aplicacion("UBIIC2P");
            transaccionRe.setStatus(0);
            long id = db.createTransaccion(transaccionRe);
            transaccionRe.setId(id);
            GetImei getImei = new GetImei();
            serial = getImei.setuImei(this);
            Log.i("UBII", "doReverseW: " + transaccion.getUbii_id());
            if (serial == null) {
                Log.i("UBII", "sendTransaccion: " + Build.SERIAL.length());
                // Without a device id, Build.SERIAL is cut to its first 15 characters, with no
                // zero padding as in doReverse. This value fills only the imei field.
                serial = Build.SERIAL.substring(0, 15);
            }
            json_reg.put("oper", "Do420Cactus");
            json_reg.put("ubiiID", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getUbii_id().getBytes()))));
            json_reg.put("idR", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Long.toString(transaccionRe.getId()).getBytes()))));
            json_reg.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), serial.getBytes()))));
            json_reg.put("cafU",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
            json_reg.put("cafB",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
            json_reg.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_direccion().getBytes()))));
            json_reg.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
            json_reg.put("s",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),Constantes.getHash(strpin,"MD5").getBytes()))));
            // The device id is read again for the body prefix. The prefix follows the same rule as
            // the imei field above.
            serial = getImei.setuImei(this);
            Log.i("UBII", "doLoginW: " + serial);
            if (serial == null) {
                rrequestBody = Build.SERIAL.substring(0, 15) +
                        new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
            } else {
                rrequestBody = serial + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json_reg.toString().getBytes())));
            }
            rRequestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    Constantes.IP_BANK+"/do420",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                                try {
                                    Log.i("UBII", "onResponse: " + response);
                                    JSONObject json_response = new JSONObject(new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), response)));
                                    Log.i("UBII", "onResponse: " + json_response);
                                    // Reversal accepted. transaccionRe takes the server's ubiiID
                                    // and codR, plus the original's time, location, account type,
                                    // bank, cédula, batch and amount, so the new row carries the
                                    // reversed transaction's details.
                                    if (json_response.getString("R").equals("0")) {
                                        dialog_process.dismissWithAnimation();
                                        String  keyJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("keyJ")));
                                        String  ivJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("ivJ")));
                                        String key_String= new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json_response.getString("keyS")));
                                        String iv_String = new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json_response.getString("ivS")));
                                        transaccionRe.setTipo_trasaccion("0420");
                                        Constantes.Operacion = "¡Transacción anulada!";
                                        transaccionRe.setImage(R.drawable.ic_reverso);
                                        transaccionRe.setUbii_id(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("ubiiID"))));
                                        transaccionRe.setStatus_string(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codR"))));
                                        transaccionRe.setHora_process(transaccion.getHora_process());
                                        transaccionRe.setLatitud(transaccion.getLatitud());
                                        transaccionRe.setLongitud(transaccion.getLongitud());
                                        transaccionRe.setTipo_cuenta(transaccion.getTipo_cuenta());
                                        transaccionRe.setBanco(transaccion.getBanco());
                                        transaccionRe.setCedula(transaccion.getCedula());
                                        transaccionRe.setLote(transaccion.getLote());
                                        transaccionRe.setMonto_process(transaccion.getMonto_process());
                                        // The row is saved first and then marked with status 3 and
                                        // codR. The key swap comes only after the last decryption.
                                        Log.i("UBII", "onResponse: " + db.updateTrasaccion(transaccionRe));
                                        db.updateTrasaccionStatus(transaccionRe, 3,new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codR"))));
                                        Keys.setKeyJson(keyJson);
                                        Keys.setIvJson(ivJson);
                                        Keys.setKeyString(key_String);
                                        Keys.setIvString(iv_String);
                                        Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccionRe);
                                        startActivity(intent);
                                        finish();

                                    } else if (json_response.getString("R").equals("1")) {
                                        // Rejected. The same details are copied, the row gets
                                        // status 4, and the message shown on the next screen is
                                        // the decrypted codR itself.
                                        dialog_process.dismissWithAnimation();
                                        transaccionRe.setTipo_trasaccion("0420");
                                        transaccionRe.setImage(R.drawable.ic_rechazada);
                                        String  keyJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("keyJ")));
                                        String  ivJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("ivJ")));
                                        String key_String= new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json_response.getString("keyS")));
                                        String iv_String = new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json_response.getString("ivS")));
                                        Constantes.Operacion =   new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codR")));
                                        transaccionRe.setStatus_string(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codR"))));
                                        transaccionRe.setHora_process(transaccion.getHora_process());
                                        transaccionRe.setLatitud(transaccion.getLatitud());
                                        transaccionRe.setLongitud(transaccion.getLongitud());
                                        transaccionRe.setTipo_cuenta(transaccion.getTipo_cuenta());
                                        transaccionRe.setBanco(transaccion.getBanco());
                                        transaccionRe.setCedula(transaccion.getCedula());
                                        transaccionRe.setLote(transaccion.getLote());
                                        transaccionRe.setMonto_process(transaccion.getMonto_process());
                                        db.updateTrasaccion(transaccionRe);
                                        db.updateTrasaccionStatus(transaccionRe, 4,new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codR"))));
                                        Keys.setKeyJson(keyJson);
                                        Keys.setIvJson(ivJson);
                                        Keys.setKeyString(key_String);
                                        Keys.setIvString(iv_String);
                                        Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccionRe);
                                        startActivity(intent);
                                        finish();

                                    }
                                    else if (json_response.getString("R").equals("2")) {
                                        // Code 2 doesn't copy the original's details or dismiss
                                        // the dialog. The message comes from M, the row gets
                                        // status 4, and the next screen is Activity_Bill_Process.
                                        String  keyJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("keyJ")));
                                        String  ivJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("ivJ")));
                                        String key_String= new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json_response.getString("keyS")));
                                        String iv_String = new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json_response.getString("ivS")));
                                        Constantes.Operacion =   new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("M")));
                                        transaccionRe.setImage(R.drawable.ic_rechazada);
                                        transaccionRe.setStatus_string(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codR"))));
                                        db.updateTrasaccion(transaccionRe);
                                        db.updateTrasaccionStatus(transaccionRe, 4,new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codR"))));
                                        Keys.setKeyJson(keyJson);
                                        Keys.setIvJson(ivJson);
                                        Keys.setKeyString(key_String);
                                        Keys.setIvString(iv_String);
                                        Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Bill_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccionRe);
                                        startActivity(intent);
                                        finish();
                                    } else if (json_response.getString("R").equals("4")) {
                                        // Keys are rotated and only the saved SES entry is removed
                                        // before login. transaccionRe keeps the status 0 it was
                                        // created with.
                                        dialog_process.dismissWithAnimation();
                                        String  keyJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("keyJ")));
                                        String  ivJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("ivJ")));
                                        String key_String= new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json_response.getString("keyS")));
                                        String iv_String = new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json_response.getString("ivS")));
                                        Keys.setKeyJson(keyJson);
                                        Keys.setIvJson(ivJson);
                                        Keys.setKeyString(key_String);
                                        Keys.setIvString(iv_String);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.remove("ve.com.eldenia.SES");
                                        editor.commit();
                                        Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                        finish();

                                    } else if (json_response.getString("R").equals("5")) {

                                        // Keys are replaced before doCheckBank, so the
                                        // reconfirmation is encrypted with the new ones. ubiiID is
                                        // decrypted first, while the old JSON key is still
                                        // current.
                                        String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                                        String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                                        String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                                        String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                                        ubiiID = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ubiiID")));

                                        Keys.setKeyJson(keyJson);
                                        Keys.setIvJson(ivJson);
                                        Keys.setKeyString(key_String);
                                        Keys.setIvString(iv_String);
                                        doCheckBank();
                                    }
                                    // This is a separate if rather than part of the chain, but R
                                    // holds a single value, so only one branch runs. Code 6
                                    // deletes the pending row and shows M on Activity_Process_New.
                                    if (json_response.getString("R").equals("6")) {

                                        String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                                        String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                                        String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                                        String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("M")));

                                        db.deleteTransaccion(transaccionRe.getId());
                                        Keys.setKeyJson(keyJson);
                                        Keys.setIvJson(ivJson);
                                        Keys.setKeyString(key_String);
                                        Keys.setIvString(iv_String);
                                        Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();

                                    }


                                } catch (JSONException e) {

                                    // A reply that can't be parsed marks the row as failed, with
                                    // status 4 and code "91", before the error screen opens.
                                    e.printStackTrace();
                                    db.updateTrasaccion(transaccionRe);
                                    db.updateTrasaccionStatus(transaccionRe, 4, "91");
                                    Constantes.Operacion = "Error en la data";
                                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    db.updateTrasaccion(transaccionRe);
                                    db.updateTrasaccionStatus(transaccionRe, 4, "91");
                                    Constantes.Operacion = "Error en la data";
                                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }


                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error or timeout marks the row failed the same way, with status 4
                    // and code "91". No retry policy is set here, so Volley's default applies.
                    db.updateTrasaccion(transaccionRe);
                    db.updateTrasaccionStatus(transaccionRe, 4, "91");
                    Constantes.Operacion = "Time out! \n Error de conexion con el banco";
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                }
            }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Sends rrequestBody as UTF-8, read from the field when Volley sends the
                        // request.
                        return rrequestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", rrequestBody, "utf-8");
                        return null;
                    }
                }

            };
            rRequestQueue.add(stringRequest);

        } catch (JSONException e) {
            // A JSON error while building the request also marks the row failed, although nothing
            // was sent. This path opens Activity_Process, not Activity_Process_New.
            db.updateTrasaccion(transaccionRe);
            db.updateTrasaccionStatus(transaccionRe, 4, "91");
            Constantes.Operacion = "Time out! \n Error de conexion con el banco";
            Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Returns true only for exactly four digits, and shows a toast otherwise. addtoarray already
     * caps the PIN at four, so the failing case here is fewer than four digits.
     */
    private boolean validarpin() {
        Boolean flag = true;
        if (strpin.length() != 4) {
            flag = false;
            Toast.makeText(getApplicationContext(), "Introduce 4 digitos de clave", Toast.LENGTH_LONG).show();
        }
        return flag;

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default. Activity_Reverse is then started
        // in a cleared task.
        super.onBackPressed();
        Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Reverse.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();

    }

    @Override
    public void onClick(View v) {
        // Maps a digit button's id to its digit and appends it, for example cmd_7 appends "7". Ids
        // that aren't digits fall to default and are ignored.
        Integer value = 0;
        try {
            switch (v.getId()) {
                case R.id.cmd_0:
                    value = 0;
                    addtoarray(value.toString());
                    break;
                case R.id.cmd_1:
                    value = 1;
                    addtoarray(value.toString());
                    break;
                case R.id.cmd_2:
                    value = 2;
                    addtoarray(value.toString());
                    break;
                case R.id.cmd_3:
                    value = 3;
                    addtoarray(value.toString());
                    break;
                case R.id.cmd_4:
                    value = 4;
                    addtoarray(value.toString());
                    break;
                case R.id.cmd_5:
                    value = 5;
                    addtoarray(value.toString());
                    break;
                case R.id.cmd_6:
                    value = 6;
                    addtoarray(value.toString());
                    break;
                case R.id.cmd_7:
                    value = 7;
                    addtoarray(value.toString());
                    break;
                case R.id.cmd_8:
                    value = 8;
                    addtoarray(value.toString());
                    break;
                case R.id.cmd_9:
                    value = 9;
                    addtoarray(value.toString());
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a removal and empties the dot at index tamaño, the slot just vacated. After
     * clearing the only digit, tamaño is 0 and dot is emptied; after going from three digits to
     * two, dot2 is emptied.
     */
    public void pinAmount() {

        if (tamaño == 0)
            dot.setImageResource(R.drawable.btn_dots_empty);
        if (tamaño == 1)
            dot1.setImageResource(R.drawable.btn_dots_empty);
        if (tamaño == 2)
            dot2.setImageResource(R.drawable.btn_dots_empty);
        if (tamaño == 3)
            dot3.setImageResource(R.drawable.btn_dots_empty);
    }

    /**
     * Empties all four dots. The clear button calls it when no digit is left to remove.
     */
    public void defaultAmount() {

        dot.setImageResource(R.drawable.btn_dots_empty);
        dot1.setImageResource(R.drawable.btn_dots_empty);
        dot2.setImageResource(R.drawable.btn_dots_empty);
        dot3.setImageResource(R.drawable.btn_dots_empty);
    }

    /**
     * Runs after an insertion and fills the dot numbered tamaño, counting from one, so the third
     * digit fills dot2. When a fifth press is rejected, tamaño stays 4 and dot3 is only filled
     * again.
     */
    public void refreshAmount() {
        if (tamaño == 1)
            dot.setImageResource(R.drawable.btn_dots);
        if (tamaño == 2)
            dot1.setImageResource(R.drawable.btn_dots);
        if (tamaño == 3)
            dot2.setImageResource(R.drawable.btn_dots);
        if (tamaño == 4)
            dot3.setImageResource(R.drawable.btn_dots);
    }

    /**
     * Appends one digit unless that would make five. For example, "1234" plus "5" is refused with
     * a toast, and strpin and tamaño stay as they are. refreshAmount runs either way.
     */
    public void addtoarray(String index) {
        String tempCad = strpin + index;
        try {
            if (tempCad.length() > 4) {
                Toast.makeText(this, "Solo puede insertar 4 digitos", Toast.LENGTH_SHORT).show();
            } else {
                strpin = strpin + index;
                tamaño = tamaño + 1;

            }
            refreshAmount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends DoLogout to IP_SESSION and leaves the rest to OkHttpHandlerLogout, which clears the
     * saved session whether or not a reply arrives. The body is encrypted with the Constantes
     * keyStringC and ivStringC values, not the rotating Keys values.
     */
    private void dologout() {
        try {
            JSONObject json_logout = new JSONObject();
            json_logout.put("oper", "DoLogout");
            // The first four fields use the Constantes keyJsonC and ivJsonC. banco, version and so
            // use the current Keys JSON pair.
            json_logout.put("u", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));
            json_logout.put("u_id", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            json_logout.put("scod", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            json_logout.put("c_id", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_id().getBytes()))));
            // JSONObject.put replaces the earlier scod, so the value sent is the one encrypted
            // with the current Keys JSON key.
            json_logout.put("scod", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            json_logout.put("banco",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),"0104".getBytes()))));
            json_logout.put("version",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),"1.0.1".getBytes()))));
            json_logout.put("so",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(),"1".getBytes()))));

            GetImei getImei = new GetImei();
            String serial = getImei.setuImei(this);
            // The prefix follows doReverse's rule: getSerial first on P and later, then
            // Build.SERIAL on every version, which replaces the earlier choice when its length
            // matches.
            if (serial == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (Build.getSerial().length() >= 15){
                        requestBody = Build.getSerial().substring(0, 15) +
                                new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                        Log.i("UBII", "doLogin15: " + requestBody);
                    } else {
                        if (Build.getSerial().length() == 14) {
                            requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                            Log.i("UBII", "doLogin14: " + requestBody);
                        }
                        if (Build.getSerial().length() == 13) {
                            requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                            Log.i("UBII", "doLogin13: " + requestBody);
                        }
                        if (Build.getSerial().length() == 12) {
                            requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                            Log.i("UBII", "doLogin12: " + requestBody);
                        }
                        if (Build.getSerial().length() == 11) {
                            requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                            Log.i("UBII", "doLogin11: " + requestBody);
                        }
                        if (Build.getSerial().length() == 10) {
                            requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                            Log.i("UBII", "doLogin10: " + requestBody);
                        }
                        Log.i("UBII", "doLogin9: " + requestBody);
                    }

                }
                if (Build.SERIAL.length() >= 15){
                    requestBody = Build.SERIAL.substring(0, 15) +
                            new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                    Log.i("UBII", "doLogin15: " + requestBody);
                } else {
                    if (Build.SERIAL.length() == 14) {
                        requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                        Log.i("UBII", "doLogin14: " + requestBody);
                    }
                    if (Build.SERIAL.length() == 13) {
                        requestBody =   "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                        Log.i("UBII", "doLogin13: " + requestBody);
                    }
                    if (Build.SERIAL.length() == 12) {
                        requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                        Log.i("UBII", "doLogin12: " + requestBody);
                    }
                    if (Build.SERIAL.length() == 11) {
                        requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                        Log.i("UBII", "doLogin11: " + requestBody);
                    }
                    if (Build.SERIAL.length() == 10) {
                        requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
                        Log.i("UBII", "doLogin10: " + requestBody);
                    }
                    Log.i("UBII", "doLogin9: " + requestBody);
                }
            } else {
                // A GetImei id is used as the prefix unchanged, whatever its length.
                requestBody = serial + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json_logout.toString().getBytes())));
            }
            // sslContext must be set before OkHttpHandlerLogout is constructed, because its client
            // reads the socket factory in a field initializer.
            KeyStore store = Constantes.readKeyStore(getApplicationContext());
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(store);
            KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyFactory.init(store, "<KEYSTORE_PASSWORD>".toCharArray());
            sslContext.init(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), new SecureRandom());
            new OkHttpHandlerLogout().execute(Constantes.IP_SESSION+"/doc2plogout", requestBody);
        } catch (
                JSONException e) {
            // Failures here are only printed. No logout request goes out, and the local session
            // data and keys stay as they were.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs the reversal POST off the main thread and handles its reply on the main thread. Its
     * OkHttpClient is built when the task is constructed, using sslContext's socket factory and
     * 20-second connect, write and read timeouts. Each instance can be executed only once.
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
            // params[0] is the URL and params[1] the body, sent as text/plain.
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(params[0]);
            RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), params[1]);
            builder.post(body);
            okhttp3.Request request = builder.build();

            try {
                // OkHttp returns normally for any HTTP status, so an error page's body comes back
                // as text too. Only exceptions, such as a timeout or a TLS failure, produce null.
                okhttp3.Response response = client.newCall(request).execute();
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String temp) {
            try {
                Log.i("UBII", "onResponse: " + temp);
                // No reply is reported as a timeout on Activity_Process_New. The progress dialog
                // is not dismissed and the database is unchanged.
                if (temp == null) {
                    Constantes.Operacion = "Time out! \n Error de conexion con el banco";
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    return;
                }
                // The reply is decrypted with the current string key. Every field inside is then
                // decrypted with the key pair named on each line, before any rotation.
                JSONObject json_response = new JSONObject(new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), temp)));
                Log.i("UBII", "onResponse: " + json_response);
                // Reversal accepted. Only the image, ubiiID and codR change on transaccion before
                // it is saved with status 3. The new keys are installed after the last decryption.
                if (json_response.getString("R").equals("0")) {

                    dialog_process.dismissWithAnimation();
                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                    String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                    String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                    Constantes.Operacion = "¡Transacción anulada!";
                    Log.i("UBII", "initcomponents: HOLIS " + transaccion.getCedula_process());
                    transaccion.setImage(R.drawable.ic_reverso);
                    transaccion.setUbii_id(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ubiiID"))));
                    transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("codR"))));
                    Log.i("UBII", "onResponse: " + db.updateTrasaccion(transaccion));
                    db.updateTrasaccionStatus(transaccion, 3, new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("codR"))));
                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(key_String);
                    Keys.setIvString(iv_String);
                    Log.i("UBII", "initcomponents: HOLIS " + transaccion.getCedula_process());
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                    startActivity(intent);
                    finish();
                }

                else if (json_response.getString("R").equals("1")) {
                    // Rejected. The message comes from codS and the database is not changed. The
                    // image set here travels with transaccion to Activity_Process.
                    dialog_process.dismissWithAnimation();
                    transaccion.setImage(R.drawable.ic_rechazada);
                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                    String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                    String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                    Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("codS")));
                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(key_String);
                    Keys.setIvString(iv_String);
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                    startActivity(intent);
                    finish();
                }
                // This is a separate if rather than else-if, but R holds one value, so only one
                // branch runs. Code 2 uses a fixed message, skips the dialog dismissal and leaves
                // the database unchanged.
                if (json_response.getString("R").equals("2")) {
                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                    String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                    String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                    Constantes.Operacion = "Transacción rechazada";
                    transaccion.setImage(R.drawable.ic_rechazada);
                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(key_String);
                    Keys.setIvString(iv_String);
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                    startActivity(intent);
                    finish();
                } else if (json_response.getString("R").equals("4")) {
                    // Code 4 closes the dialog and hands over to dologout. The keys in this reply
                    // are not installed.
                    dialog_process.dismissWithAnimation();
                    dologout();
                } else if (json_response.getString("R").equals("5")){
                    // Keys are installed before doCheckBankM, so the reconfirmation is encrypted
                    // with them. ubiiID is decrypted first, with the old JSON key.
                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                    String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                    String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                    ubiiID = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ubiiID")));
                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(key_String);
                    Keys.setIvString(iv_String);
                    doCheckBankM();

                }
                // Code 6 shows the decrypted M on Activity_Process_New after rotating keys.
                // Neither transaccion nor the database changes.
                if (json_response.getString("R").equals("6")) {
                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                    String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                    String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                    Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json_response.getString("M")));

                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(key_String);
                    Keys.setIvString(iv_String);
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                }

            } catch (RuntimeException e) {
                // Runtime errors go to logout without dismissing the dialog. JSONException is
                // checked, so it is handled by the next clause instead.
                dologout();
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply missing R or a key field shows "Error en la data" on
                // Activity_Process_New without touching the database.
                Constantes.Operacion = "Error en la data";
                Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Constantes.Operacion = "Error en la data";
                Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Sends the reconfirmation built by doCheckBankM and handles its reply with the same branches
     * as doCheckBank's inline listener, plus a NullPointerException case. Its client sets only
     * timeouts, so it uses OkHttp's default TLS setup rather than sslContext.
     */
    public class OkHttpHandlerCheck extends AsyncTask<String, String, String> {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the /doreconfirm URL and params[1] the body, posted as text/plain.
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(params[0]);
            RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), params[1]);
            builder.post(body);
            okhttp3.Request request = builder.build();

            try {
                // Any HTTP status with a body is returned as text. Exceptions, including the
                // 20-second timeouts, give null.
                okhttp3.Response response = client.newCall(request).execute();
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String temp) {
            try {
                Log.i("UBII", "onResponse: " + temp);
                // No reply shows the timeout message on Activity_Process_New, with a slide
                // animation, and leaves the database as it is.
                if (temp == null) {
                    Constantes.Operacion = "Time out! \n Error al conectarse con el banco";
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                    return;
                }
                // The reply is decrypted with the current string key before R is looked at.
                JSONObject json_response = new JSONObject(new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), temp)));
                Log.i("UBII", "onResponse: " + json_response);
                // Without a result code the new keys come encrypted with the initial keys
                if (json_response.isNull("R")) {
                    Log.i("UBII", "onResponse2: " + temp);
                    Log.i("UBII", "onResponse2: " + json_response);
                    String keyJson = new String(AES.decode("<INITIAL_KEY_J>", "<INITIAL_IV>", json_response.getString("keyJ")));
                    String ivJson = new String(AES.decode("<INITIAL_KEY_J>", "<INITIAL_IV>", json_response.getString("ivJ")));
                    String key_String = new String(AES.decode("<INITIAL_KEY_S>", "<INITIAL_IV>", json_response.getString("keyS")));
                    String iv_String = new String(AES.decode("<INITIAL_KEY_S>", "<INITIAL_IV>", json_response.getString("ivS")));
                    // valid is set and login follows, with the replacement keys installed. No
                    // transaction is written on this path.
                    Constantes.valid = true;

                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(key_String);
                    Keys.setIvString(iv_String);
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    finish();
                }

                else if (json_response.getString("R").equals("0")) {

                    // Unlike OkHttpHandler's code 0, this branch also sets type "0420" before
                    // saving transaccion with status 3. All decryption happens before the Keys
                    // setters.
                    dialog_process.dismissWithAnimation();
                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                    String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                    String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                    transaccion.setTipo_trasaccion("0420");
                    Constantes.Operacion = "¡Transacción anulada!";
                    transaccion.setImage(R.drawable.ic_reverso);
                    transaccion.setUbii_id(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ubiiID"))));
                    transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("codR"))));
                    Log.i("UBII", "onResponse: " + db.updateTrasaccion(transaccion));
                    db.updateTrasaccionStatus(transaccion, 3, new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("codR"))));
                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(key_String);
                    Keys.setIvString(iv_String);
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                    startActivity(intent);
                    finish();
                }
                else if (json_response.getString("R").equals("1")) {
                    // Rejected reconfirmation. The message comes from codS, the keys rotate, and
                    // the database is left unchanged.
                    dialog_process.dismissWithAnimation();
                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("keyJ")));
                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("ivJ")));
                    String key_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("keyS")));
                    String iv_String = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), json_response.getString("ivS")));
                    Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), json_response.getString("codS")));
                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(key_String);
                    Keys.setIvString(iv_String);
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                    startActivity(intent);
                    finish();
                } else if (json_response.getString("R").equals("4")) {
                    // Code 4 closes the dialog and starts the logout path without installing this
                    // reply's keys.
                    dialog_process.dismissWithAnimation();
                    dologout();
                }

            } catch(NullPointerException e){
                // This clause must come before RuntimeException, its superclass, or it would not
                // compile. It shows a connection error on Activity_Process and passes transaccion
                // along.
                Constantes.Operacion = "Error de conexion con el banco";
                Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                startActivity(intent);
                finish();
            }catch (RuntimeException e)

            {
                // Other runtime errors dismiss the dialog and go to logout.
                dialog_process.dismissWithAnimation();
                dologout();
            } catch(JSONException e)

            {
                // Parse errors show a connection error on Activity_Process_New. The database is
                // untouched.
                e.printStackTrace();
                Constantes.Operacion = "Error al conectarse con el banco";
                Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                finish();
            } catch(Exception e)

            {
                // Any remaining checked exception ends the same way as a parse error.
                e.printStackTrace();
                e.printStackTrace();

                Constantes.Operacion = "Error al conectarse con el banco";
                Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                finish();
            }
        }
    }

    /**
     * Posts the logout body through the sslContext client, then clears local session state in
     * onPostExecute. Both branches of the reply check do the same work, so the local logout
     * happens whether the server answered or the call failed.
     */
    public class OkHttpHandlerLogout extends AsyncTask<String, String, String> {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the /doc2plogout URL and params[1] the body built by dologout.
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(params[0]);
            RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), params[1]);
            builder.post(body);
            okhttp3.Request request = builder.build();

            try {
                okhttp3.Response response = client.newCall(request).execute();
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String temp) {
            try {
                if (temp != null) {
                    // Removes the cached session and merchant entries. commit writes
                    // synchronously, so they are gone before the next screen starts.
                    SharedPreferences.Editor editor = settings.edit();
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
                    // afiliado is cleared and Keys return to the Constantes starting values, so
                    // the next login begins from those keys.
                    Constantes.afiliado = null;
                    Constantes.valid = true;
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }else {
                    // Reply lost or call failed: the same cleanup and the same move to login run.
                    SharedPreferences.Editor editor = settings.edit();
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
                    Intent intent = new Intent(Activity_Password_Reverso.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }


            } catch (NullPointerException f) {
                // Only a null pointer is caught, for example if settings was never opened. In that
                // case nothing is cleared and no screen change follows.
                f.printStackTrace();
            }
        }
    }
}
