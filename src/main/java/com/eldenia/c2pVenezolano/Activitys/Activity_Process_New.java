/*
 * Shows the result screen for the operation held in the static Constantes.Operacion, choosing
 * icon, text and background by its value, then after a fixed delay moves on to Activity_Nav with
 * the intent's transaction. When that transaction has type "0200" or "0420", doCheckM sends an
 * encrypted confirmation over client-certificate TLS and OkHttpHandler replaces the static Keys
 * from the reply. An unchecked failure there calls dologout, whose handler clears stored session
 * preferences, restores the default Constantes keys and opens Activity_Login. The sslContext field
 * must be set before each handler is created, since the handler's client reads it at construction.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Security.AES;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Process_New extends AppCompatActivity {
    /**
     * Preferences file opened in onCreate; only the logout handler edits it, removing the stored
     * session entries.
     */
    private SharedPreferences settings;
    /**
     * TLS context rebuilt by doCheckM and dologout right before each request; the handler classes
     * read it when constructed, so it must be assigned first.
     */
    private SSLContext sslContext;
    private ImageView img_ubii;
    protected RequestQueue aRequestQueue;
    /**
     * Delay in milliseconds before the timer in initcomponents opens Activity_Nav, whatever state
     * the confirmation request is in.
     */
    private static final long CheckActivity=2000;
    /**
     * Payload of the latest request: a 15-character device prefix followed by Base64 ciphertext;
     * doCheckM and dologout each overwrite it.
     */
    private String requestBody;
    private TextView txt_oper;
    /**
     * aux holds Constantes.Operacion in lower case; auxoper is that value with its first character
     * upper-cased, used only for the cancelled-text check.
     */
    private String  aux,auxoper;
    private RelativeLayout rl_process;
    /**
     * Replaced from the intent extra in initcomponents, so it ends up null when the extra is
     * absent.
     */
    private Transaccion transaccion=new Transaccion();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.aux = "";
        this.auxoper = "";
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.i("UBII", "onCreate: " + displayMetrics.densityDpi);
        Log.i("UBII", "onCreate: " + displayMetrics.heightPixels);
        Log.i("UBII", "onCreate: " + displayMetrics.widthPixels);
        this.settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        // The large layout is used only on tablets whose reported height is over 1800 and width at
        // least 1000 pixels; e.g. a 2560x1600 screen in landscape reports height 1600 and gets the
        // default layout, while in portrait (width 1600, height 2560) it gets the large one.
        if (Constantes.esTablet(getApplicationContext())) {
            if (displayMetrics.heightPixels <= 1800 || displayMetrics.widthPixels < 1000) {
                setContentView(R.layout.activity_process_new);
            } else {
                setContentView(R.layout.activity_process_2560x1600);
            }
        } else {
            setContentView(R.layout.activity_process_new);
        }
        // Views exist only after setContentView, so initcomponents must run after it.
        initcomponents();
    }

    private void initcomponents() {
        this.img_ubii = (ImageView) findViewById(R.id.img_ubii);
        // Lower-casing lets the "00"/"01" codes and the cancelled text below match regardless of
        // case.
        this.aux = Constantes.Operacion.toLowerCase();
        this.txt_oper = (TextView) findViewById(R.id.txt_oper);
        this.rl_process = (RelativeLayout) findViewById(R.id.rl_process);
        this.txt_oper.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf"));
        // Code "00": approved text with the layout's default icon and background, and all of the
        // app's notifications are cancelled.
        if (this.aux.equals("00")) {
            this.transaccion = (Transaccion) getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION");
            this.txt_oper.setText("Transacción Aprobada");
            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } else if (this.aux.equals("01")) {
            // Code "01": same notification cancel, with the sad icon and red background for a
            // denial.
            this.transaccion = (Transaccion) getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION");
            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            this.img_ubii.setImageResource(R.drawable.ic_ubii_triste);
            this.txt_oper.setText("Transacción negada");
            this.rl_process.setBackgroundColor(getResources().getColor(R.color.rojoRechazado));
        } else {
            // Any other value is shown as it came. Operacion must be non-empty here or
            // substring(0, 1) throws. Example: "¡Transacción Anulada!" lower-cases to
            // "¡transacción anulada!"; upper-casing '¡' leaves it unchanged, so auxoper equals the
            // literal below and the orange reversal style is used.
            String firstLetter = this.aux.substring(0, 1).toUpperCase();
            String rest = this.aux.substring(1);
            this.auxoper = firstLetter + rest;
            if (this.auxoper.equals("¡transacción anulada!")) {
                this.txt_oper = (TextView) findViewById(R.id.txt_oper);
                this.txt_oper.setText(Constantes.Operacion);
                this.img_ubii.setImageResource(R.drawable.ic_reverso_blanco_sin);
                this.rl_process.setBackgroundColor(getResources().getColor(R.color.naranja_venezolano));
            } else {
                // Any other message is shown verbatim with the sad icon on red.
                this.txt_oper.setText(Constantes.Operacion);
                this.img_ubii.setImageResource(R.drawable.ic_ubii_triste);
                this.rl_process.setBackgroundColor(getResources().getColor(R.color.rojoRechazado));
            }
        }
        // Re-read for every branch, so the confirmation and the timer below use the intent's
        // transaction, or null when there is none.
        transaccion = (Transaccion)getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION");
        if (transaccion!=null){
            Log.i("UBII", "initcomponents: "+transaccion.getTipo_trasaccion());
            // Only these two type strings trigger the confirmation request; any other type, or a
            // null transaction, skips the network call.
            if (transaccion.getTipo_trasaccion().equals("0200")){
                doCheckM();
            }
            if (transaccion.getTipo_trasaccion().equals("0420")){
                doCheckM();
            }
        }

        // Runs on the Timer's background thread after CheckActivity milliseconds; it starts
        // Activity_Nav as the root of a fresh task, passing the same transaction, and finishes
        // this screen. It is scheduled whether or not the confirmation request has answered.
        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                Intent aIntent = new Intent(Activity_Process_New.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                aIntent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                startActivity(aIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        };
        Timer timer=new Timer();
        timer.schedule(task,CheckActivity);
    }
    /**
     * Builds the confirmation payload in two encryption layers: each field value is AES-encrypted
     * with the JSON key and IV from Keys and Base64-encoded, then the whole JSON text is encrypted
     * with the String key and IV, Base64-encoded and prefixed with a 15-character device
     * identifier. Any exception is only printed, and then no request is sent.
     */
    private void doCheckM() {
        try {
            JSONObject jData = new JSONObject();
            jData.put("oper", "DoConfirmacion");
            // A null id or status string from the transaction makes getBytes throw, ending the
            // method before anything is sent.
            jData.put("ubiiID", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getUbii_id().getBytes()))));
            jData.put("codR", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getStatus_string().getBytes()))));
            jData.put("banco", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "0104".getBytes()))));
            jData.put("version", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1.0.1".getBytes()))));
            jData.put("so", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1".getBytes()))));
            // Needs Constantes.afiliado to be set; its terminal id is the last encrypted field.
            jData.put("c_tid", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal_id().getBytes()))));
            // A non-null result is used as the prefix as returned; on null, Build.SERIAL is
            // left-padded with zeros to 15 characters or cut to its first 15. Example: a
            // 12-character serial gets "000" in front, giving 15.
            String imei = new GetImei().setuImei(this);
            if (imei == null) {
                if (Build.SERIAL.length() >= 15) {
                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jData.toString().getBytes())));
                } else if (Build.SERIAL.length() == 14) {
                    requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jData.toString().getBytes())));
                } else if (Build.SERIAL.length() == 13) {
                    requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jData.toString().getBytes())));
                } else if (Build.SERIAL.length() == 12) {
                    requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jData.toString().getBytes())));
                } else if (Build.SERIAL.length() == 11) {
                    requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jData.toString().getBytes())));
                } else if (Build.SERIAL.length() == 10) {
                    requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jData.toString().getBytes())));
                }
            } else {
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jData.toString().getBytes())));
            }
            // Overwrites the first four prefix characters with the "0104" literal, keeping the
            // prefix at 15 characters. Example: serial "ABC1234567890" gives "00ABC1234567890...",
            // which becomes "0104C1234567890...".
            requestBody="0104" + requestBody.substring(4);
            // Trusted server certificates and the client key both come from the same app keystore;
            // the key manager offers the keystore's private key when the server asks for a client
            // certificate.
            KeyStore kstore = Constantes.readKeyStore(getApplicationContext());
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            trustManagerFactory.init(kstore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(kstore, "KEYSTORE_PASSWORD".toCharArray());
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
                    new SecureRandom());
            // Started only after sslContext is assigned, since the handler's client field reads it
            // at construction; params[0] is the URL and params[1] the body.
            new OkHttpHandler().execute(Constantes.IP_BANK + "/doBanco",requestBody);
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts one request off the main thread and handles the encrypted reply on the main thread; a
     * new instance is needed per request, as an AsyncTask executes only once.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {
        /**
         * Connect, write and read each wait up to 20 seconds; a timeout surfaces as an exception
         * in doInBackground.
         */
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();
        @Override
        protected String doInBackground(String... params) {
            Request.Builder aBuilder = new Request.Builder();
            aBuilder.url(params[0]);
            aBuilder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request aRequest = aBuilder.build();
            try {
                // Blocks until the whole body is read; any failure, including a timeout, yields
                // null.
                return client.newCall(aRequest).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Null means the request failed, so the keys are left unchanged.
            if (s == null) return;
            try {
                // The reply is decrypted as one block with the current String key and IV and must
                // parse as a JSON object.
                JSONObject respuesta = new JSONObject(new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), s)));
                // isNull is true both for a missing R and for a JSON null; then the new keys are
                // unwrapped with the fixed Constantes keys rather than the current ones, the
                // affiliate is cleared and the user is sent to Activity_Login.
                if (respuesta.isNull("R")){
                    Log.i("UBII", "onResponse2: "+s);
                    String KeyJson = new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, respuesta.getString("keyJ")));
                    String IVJson = new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, respuesta.getString("ivJ")));
                    String KeyString = new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, respuesta.getString("keyS")));
                    String IVString = new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, respuesta.getString("ivS")));
                    Constantes.afiliado = null;
                    Constantes.valid=true;
                    Keys.setKeyJson(KeyJson);
                    Keys.setIvJson(IVJson);
                    Keys.setKeyString(KeyString);
                    Keys.setIvString(IVString);
                    Intent aIntent=new Intent(Activity_Process_New.this,Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(aIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
                // Evaluated even after the branch above; when R is absent, getString throws
                // JSONException, which is only printed.
                if (respuesta.getString("R").equals("0")){
                    // All four values are decoded before any setter runs, because each decode
                    // reads the current Keys; setting the JSON key first would make the IV decode
                    // use the new key.
                    String KeyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), respuesta.getString("keyJ")));
                    String IVJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), respuesta.getString("ivJ")));
                    String KeyString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), respuesta.getString("keyS")));
                    String IVString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), respuesta.getString("ivS")));
                    Keys.setKeyJson(KeyJson);
                    Keys.setIvJson(IVJson);
                    Keys.setKeyString(KeyString);
                    Keys.setIvString(IVString);
                }else if(respuesta.getString("R").equals("1")) {
                    String KeyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), respuesta.getString("keyJ")));
                    String IVJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), respuesta.getString("ivJ")));
                    String KeyString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), respuesta.getString("keyS")));
                    String IVString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), respuesta.getString("ivS")));
                    Keys.setKeyJson(KeyJson);
                    Keys.setIvJson(IVJson);
                    Keys.setKeyString(KeyString);
                    Keys.setIvString(IVString);
                }
            }catch (RuntimeException e){
                // Unchecked exceptions from decoding or parsing end the session; the checked
                // JSONException and other exceptions below are only printed.
                dologout();
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
    /**
     * Sends a logout request for the current user, encrypting both layers with the fixed
     * Constantes keys instead of the rotating Keys. Needs Constantes.afiliado set; if it is null,
     * the NullPointerException is caught below, nothing is sent and no navigation happens.
     */
    private void dologout() {
        try {
            JSONObject jData = new JSONObject();
            jData.put("oper", "DoLogout");
            jData.put("u", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));
            String imei = new GetImei().setuImei(this);

            // Same device prefix rule as doCheckM, but without the "0104" overwrite afterwards.
            if (imei == null) {
                if (Build.SERIAL.length() >= 15) {
                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jData.toString().getBytes())));
                } else if (Build.SERIAL.length() == 14) {
                    requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jData.toString().getBytes())));
                } else if (Build.SERIAL.length() == 13) {
                    requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jData.toString().getBytes())));
                } else if (Build.SERIAL.length() == 12) {
                    requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jData.toString().getBytes())));
                } else if (Build.SERIAL.length() == 11) {
                    requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jData.toString().getBytes())));
                } else if (Build.SERIAL.length() == 10) {
                    requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jData.toString().getBytes())));
                }
            } else {
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jData.toString().getBytes())));
            }

            // Rebuilt here so OkHttpHandlerLogout, created a few lines below, reads a fresh
            // context at construction.
            KeyStore kstore = Constantes.readKeyStore(getApplicationContext());
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(kstore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(kstore, "KEYSTORE_PASSWORD".toCharArray());
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
            // Goes to the session host, not the bank host used by the confirmation.
            new OkHttpHandlerLogout().execute(Constantes.IP_SESSION + "/doc2plogout",requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like OkHttpHandler, but the reply's content is never read: the local session is
     * cleared either way.
     */
    public class OkHttpHandlerLogout extends AsyncTask<String, String, String> {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();
        @Override
        protected String doInBackground(String... params) {
            Request.Builder aBuilder = new Request.Builder();
            aBuilder.url(params[0]);
            aBuilder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request aRequest = aBuilder.build();
            try {
                // Null on any failure, which onPostExecute still treats as a completed logout.
                return client.newCall(aRequest).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Both branches do the same work, so the local logout happens whether or not the
                // server replied: session entries are removed, the affiliate is cleared, Keys
                // return to the Constantes defaults and Activity_Login replaces the task.
                if (s != null) {
                    SharedPreferences.Editor aEditor = settings.edit();
                    aEditor.remove("ve.com.eldenia.TTYPE");
                    aEditor.remove("ve.com.eldenia.TPORC");
                    aEditor.remove("ve.com.eldenia.TTYPE");
                    aEditor.remove("ve.com.eldenia.TVALUE");
                    aEditor.remove("ve.com.eldenia.NAM");
                    aEditor.remove("ve.com.eldenia.NAF");
                    aEditor.remove("ve.com.eldenia.UBI");
                    aEditor.remove("ve.com.eldenia.KSN");
                    aEditor.remove("ve.com.eldenia.TPC");
                    aEditor.remove("ve.com.eldenia.RIF");
                    aEditor.remove("ve.com.eldenia.USER_CUENTA");
                    aEditor.remove("ve.com.eldenia.BANK_ADQ");
                    aEditor.remove("ve.com.eldenia.TER");
                    aEditor.remove("ve.com.eldenia.TPCN");
                    aEditor.remove("ve.com.eldenia.CCR");
                    aEditor.remove("ve.com.eldenia.USER");
                    aEditor.remove("ve.com.eldenia.TLF");
                    aEditor.remove("ve.com.eldenia.CAFU");
                    // commit writes synchronously, so the entries are gone before Activity_Login
                    // starts.
                    aEditor.commit();
                    Constantes.afiliado = null;
                    Constantes.valid=true;
                    // Resets all four key slots to the fixed values dologout encrypted with.
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);
                    // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back cannot
                    // return here.
                    Intent aIntent=new Intent(Activity_Process_New.this,Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(aIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }else{
                    SharedPreferences.Editor aEditor = settings.edit();
                    aEditor.remove("ve.com.eldenia.TTYPE");
                    aEditor.remove("ve.com.eldenia.TPORC");
                    aEditor.remove("ve.com.eldenia.TTYPE");
                    aEditor.remove("ve.com.eldenia.TVALUE");
                    aEditor.remove("ve.com.eldenia.NAM");
                    aEditor.remove("ve.com.eldenia.NAF");
                    aEditor.remove("ve.com.eldenia.UBI");
                    aEditor.remove("ve.com.eldenia.KSN");
                    aEditor.remove("ve.com.eldenia.TPC");
                    aEditor.remove("ve.com.eldenia.RIF");
                    aEditor.remove("ve.com.eldenia.USER_CUENTA");
                    aEditor.remove("ve.com.eldenia.BANK_ADQ");
                    aEditor.remove("ve.com.eldenia.TER");
                    aEditor.remove("ve.com.eldenia.TPCN");
                    aEditor.remove("ve.com.eldenia.CCR");
                    aEditor.remove("ve.com.eldenia.USER");
                    aEditor.remove("ve.com.eldenia.TLF");
                    aEditor.remove("ve.com.eldenia.CAFU");
                    aEditor.commit();
                    Constantes.afiliado = null;
                    Constantes.valid=true;
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);
                    Intent aIntent=new Intent(Activity_Process_New.this,Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(aIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }

        }
    }

}
