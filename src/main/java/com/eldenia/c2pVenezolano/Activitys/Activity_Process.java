/*
 * Shows the result screen of a payment operation and, after a fixed delay, moves on to the receipt
 * screen. onCreate picks a layout by screen size. initcomponents sets the message and colours from
 * the global operation code, reads the Transaccion extra and, for two transaction types, calls
 * doCheckM. doCheckM encrypts a confirmation message, puts a 15-character device identifier in
 * front of it, builds a client-certificate SSLContext and posts the message through OkHttpHandler,
 * whose result replaces the shared AES keys held in Keys. dologout and OkHttpHandlerLogout use the
 * same request pattern to end the session, clear stored preferences, reset the keys and return to
 * login.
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
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stays on screen for about two seconds. The timer scheduled in initcomponents replaces it with
 * Activity_Bill_Process, even while a confirmation request started by doCheckM may still be
 * running.
 */
public class Activity_Process extends AppCompatActivity {

    /***** Find View *****/
    private ImageView img_ubii;
    protected RequestQueue aRequestQueue;
    /**
     * Rebuilt on each call to doCheckM or dologout. It must be assigned before an OkHttpHandler or
     * OkHttpHandlerLogout is created, because the client field of each handler reads it when the
     * handler is constructed.
     */
    private SSLContext sslContext;
    /**
     * Request payload. It is a 15-character device identifier followed by the Base64 text of the
     * AES-encrypted JSON message. doCheckM and dologout each overwrite it.
     */
    private String requestBody;
    private TextView txt_oper;
    private RelativeLayout rl_process;

    /**
     * Lower-cased copy of Constantes.Operacion. The value "00" selects the approved screen and
     * "01" the declined screen; any other text is shown as the message.
     */
    private String aux = "";
    /**
     * aux with its first character upper-cased. It is used only to detect the annulled-transaction
     * text.
     */
    private String auxoper = "";
    /**
     * Private preferences file. OkHttpHandlerLogout removes the session entries from it on logout.
     */
    private SharedPreferences settings;

    //Instancia de objeto Transaccion para manejar los datos
    private Transaccion transaccion = new Transaccion();
    /**
     * Delay in milliseconds before the timer in initcomponents opens Activity_Bill_Process.
     */
    private static final long CheckActivity = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the chosen layout is inflated
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.i("UBII", "onCreate: "+metrics.densityDpi);
        Log.i("UBII", "onCreate: "+metrics.heightPixels);
        Log.i("UBII", "onCreate: "+metrics.widthPixels);
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        //Tablets con pantalla grande usan un layout propio

        if (Constantes.esTablet(getApplicationContext())) {

            // Only tablets reach this test, and pixel sizes follow the current orientation. For
            // example, a 1600x2560 panel held upright gives height 2560 > 1800 and width 1600 >=
            // 1000, so it gets the large layout. The same panel in landscape reports height 1600
            // and falls back to the default layout.
            if(metrics.heightPixels > 1800 && metrics.widthPixels >= 1000){

                setContentView(R.layout.activity_process_2560x1600);

            }else{

                setContentView(R.layout.activity_process);
            }

        }else{

            setContentView(R.layout.activity_process);
        }

        // Runs after setContentView, because every findViewById in initcomponents needs the layout
        // inflated first.
        initcomponents();

    }

    /**
     * Styles the screen from Constantes.Operacion, starts the confirmation request when the
     * transaction type needs it, and schedules the move to the receipt screen. The views must
     * exist, so it runs only after a layout is set.
     */
    private void initcomponents() {

        img_ubii = (ImageView) findViewById(R.id.img_ubii);
        aux = Constantes.Operacion.toLowerCase();
        txt_oper = (TextView) findViewById(R.id.txt_oper);
        rl_process = (RelativeLayout) findViewById(R.id.rl_process);
        // Loads the font from the app assets on each call. The font is applied only to the
        // operation message.
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "proximanovasemibold.otf");
        txt_oper.setTypeface(tf);

        if (aux.equals("00")) {

            // Reads the transaction passed by the previous screen. The key string must match the
            // one the sender used, or null is returned.
            transaccion = (Transaccion) getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION");
            Log.i("UBII", "initcomponents: HOLIS "+transaccion.getCedula_process());
            txt_oper.setText("Transacción Aprobada");
            NotificationManager nManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels every notification this app has shown, on both the approved and the declined
            // path.
            nManager.cancelAll();

        }else if (aux.equals("01")) {

            transaccion = (Transaccion) getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION");
            NotificationManager nManager = (NotificationManager) getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancelAll();
            img_ubii.setImageResource(R.drawable.ic_ubii_triste);
            txt_oper.setText("Transacción negada");
            // Declined transactions replace the default icon and background with the sad icon and
            // a solid red colour.
            rl_process.setBackgroundColor(getResources().getColor(R.color.rojoRechazado));


        }else if (!aux.equals("00") && !aux.equals("01")) {

            //Cambiamos la primera letra del String aux a mayuscula
            auxoper = aux.substring(0, 1).toUpperCase() + aux.substring(1);

            // aux is fully lower-case, and "¡" has no upper-case form. So this test matches only
            // when Operacion, ignoring case, is exactly "¡transacción anulada!". The text shown is
            // Operacion in its original case. Operacion must be non-empty on this path, or
            // substring(0, 1) throws.
            if (auxoper.equals("¡transacción anulada!")) {

                txt_oper = (TextView) findViewById(R.id.txt_oper);
                txt_oper.setText(Constantes.Operacion);
                img_ubii.setImageResource(R.drawable.ic_reverso_blanco_sin);
                rl_process.setBackgroundColor(getResources().getColor(R.color.naranja_venezolano));

            }else {

                // Any other operation text is shown as it is, with the sad icon over the gradient
                // background.
                txt_oper.setText(Constantes.Operacion);
                img_ubii.setImageResource(R.drawable.ic_ubii_triste);
                rl_process.setBackgroundResource(R.drawable.gradient_process);

            }
        }

        // Reads the extra again on every path, so transaccion ends up as the same object whichever
        // branch ran. It is null when the extra is absent.
        transaccion = (Transaccion) getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION");

        if(transaccion != null){

            Log.i("UBII", "initcomponents: "+transaccion.getTipo_trasaccion());

            // Only types "0200" and "0420" trigger the confirmation request. Other types, or a
            // null Transaccion, skip the request but still reach the timer below.
            if(transaccion.getTipo_trasaccion().equals("0200")){

                doCheckM();

            }
            if(transaccion.getTipo_trasaccion().equals("0420")){
                doCheckM();
            }

        }

        // The task runs on the Timer's background thread. It forwards the same Transaccion to the
        // receipt screen, which may be null.
        TimerTask tarea = new TimerTask() {

            @Override
            public void run() {
                    // NEW_TASK together with CLEAR_TASK removes this activity and everything
                    // beneath it, so Back cannot return to the result screen.
                    Intent nextScreen = new Intent(Activity_Process.this,Activity_Bill_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    nextScreen.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                    startActivity(nextScreen);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

            }

        };
        Timer tiempo = new Timer();

        // Fires once, CheckActivity (2000 ms) after this call. It does not wait for the
        // OkHttpHandler response.
        tiempo.schedule(tarea, CheckActivity);  //Tiempo en milisegundos donde ejecutara Timer Task

    }

    /**
     * Builds the confirmation request and sends it in the background. Each field is encrypted with
     * the JSON key and IV from Keys and then Base64-encoded. The whole JSON text is then encrypted
     * with the string key and IV, Base64-encoded, and placed after a 15-character device
     * identifier. transaccion and Constantes.afiliado must be non-null here. Otherwise the call
     * throws, the catch below logs it and no request is sent.
     */
    private void doCheckM(){

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oper", "DoConfirmacion");
            // Each value passes through AES.encode, then Base64, then the platform default charset
            // into a JSON string.
            jsonObject.put("ubiiID",  new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getUbii_id().getBytes()))));
            jsonObject.put("codR", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getStatus_string().getBytes()))));
            jsonObject.put("c_id", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_id().getBytes()))));
            jsonObject.put("u_id", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            jsonObject.put("scod", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            // Fixed literals are encrypted the same way as the session fields.
            jsonObject.put("banco", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "0104".getBytes()))));
            jsonObject.put("version", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1.0.1".getBytes()))));
            jsonObject.put("so", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1".getBytes()))));
            jsonObject.put("c_tid", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal_id().getBytes()))));

            GetImei getImei = new GetImei();
            // When setuImei returns null, the hardware serial is used as the identifier instead.
            String imei = getImei.setuImei(Activity_Process.this);

            if (imei == null){
                // The Android 9 path reads Build.getSerial(). Serials of 15 or more characters are
                // cut to 15. Shorter ones down to 10 are left-padded with zeros; for example, the
                // 12-character "ABCDEF123456" becomes "000ABCDEF123456".
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P){
                    if (android.os.Build.getSerial().length() >= 15){
                        requestBody = Build.getSerial().substring(0,15)+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin15: "+requestBody);
                    }else {
                        if (android.os.Build.getSerial().length() == 14){
                            requestBody = "0"+Build.getSerial()+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin14: "+requestBody);
                        }
                        if (android.os.Build.getSerial().length() == 13){
                            requestBody = "00"+android.os.Build.getSerial()+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin13: "+requestBody);
                        }
                        if (android.os.Build.getSerial().length() == 12){
                            requestBody = "000"+android.os.Build.getSerial()+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin12: "+requestBody);
                        }
                        if (android.os.Build.getSerial().length() == 11){

                            requestBody = "0000"+android.os.Build.getSerial()+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin11: "+requestBody);

                        }
                        if (android.os.Build.getSerial().length() == 10){
                            requestBody = "00000"+android.os.Build.getSerial()+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin10: "+requestBody);

                        }

                        Log.i("UBII", "doLogin9: "+requestBody);
                    }
                }

                // This block runs for every device without an identifier, including Android 9. So
                // whenever Build.SERIAL has 10 or more characters, it overwrites what the
                // getSerial() block built. If the serial is shorter than 10, requestBody keeps its
                // earlier value.
                if (Build.SERIAL.length() >= 15){
                    requestBody = Build.SERIAL.substring(0,15)+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }else {

                    if (Build.SERIAL.length() == 14){
                        requestBody = "0"+Build.SERIAL+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 13){
                        requestBody = "00"+Build.SERIAL+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));

                    }
                    if (Build.SERIAL.length() == 12){
                        requestBody = "000"+Build.SERIAL+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));

                    }
                    if (Build.SERIAL.length() == 11){
                        requestBody = "0000"+Build.SERIAL+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));

                    }
                    if (Build.SERIAL.length() == 10){
                        requestBody = "00000"+Build.SERIAL+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                    }
                }

            }else{
                // The identifier is used exactly as returned, without padding or trimming to 15
                // characters.
                requestBody = imei+ new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
            }

            // Replaces the first four characters of the identifier and leaves its length
            // unchanged. For example, "123456789012345" followed by the ciphertext becomes
            // "010456789012345" followed by the ciphertext. If requestBody is still null here,
            // substring throws, the generic catch logs it and no request goes out.
            requestBody = "0104"+requestBody.substring(4);
            // One KeyStore supplies both the server certificates to trust and the client key that
            // this app presents during the TLS handshake.
            KeyStore keyStore = Constantes.readKeyStore(getApplicationContext()); //your method to obtain KeyStore
            sslContext = SSLContext.getInstance("SSL");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            final String password = "KEYSTORE_PASSWORD";

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password.toCharArray());
            // Installs both sets of managers in the context. OkHttpHandler later takes its socket
            // factory from this context.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            // The handler is constructed only after sslContext is assigned above. params[0] is the
            // URL and params[1] is the payload.
            new Activity_Process.OkHttpHandler().execute(Constantes.IP_BANK+"/doConfirmacion", requestBody);

        }catch (JSONException ex) {

            ex.printStackTrace();

        }catch (Exception ex) {

            // Failures are only logged, and no request is sent. The timer still moves the user on
            // to the receipt screen.
            ex.printStackTrace();

        }

    }
    /**
     * Posts one payload over the client-certificate connection, and on the main thread applies the
     * key changes from the server's encrypted JSON reply.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {
        /**
         * Built when the handler is constructed, from whatever sslContext holds at that moment.
         * Connect, write and read each time out after 20 seconds.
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
            // The prefixed payload is sent as raw text/plain, not as JSON.
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params[1]);
            builder.post(body);
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                // Returns the body text for any HTTP status, because OkHttp's execute throws only
                // on I/O failures. A timeout or network error returns null instead.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String responsestr) {
            JSONObject respuesta;

            try {
                // The reply is decrypted with the current string key and IV, so those must not
                // have changed since the request was encrypted.
                Log.i("UBII", "onResponse: process "+new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), responsestr)));
                respuesta = new JSONObject(new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), responsestr)));
                Log.i("UBII", "onResponse: "+respuesta);

                // isNull is true when "R" is absent or JSON null. In that case the new keys are
                // decoded with the fixed Constantes key pairs instead of the session keys. The
                // session is then cleared and login is opened.
                if(respuesta.isNull("R")){

                    Log.i("UBII", "onResponse2: "+responsestr);
                    Log.i("UBII", "onResponse2: "+respuesta);

                    // All four values are decoded before any Keys setter runs.
                    String keyJson = new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, respuesta.getString("keyJ")));
                    String ivJson = new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, respuesta.getString("ivJ")));
                    String keyString = new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, respuesta.getString("keyS")));
                    String ivString = new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, respuesta.getString("ivS")));

                    Constantes.afiliado = null;

                    Constantes.valid = true;

                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(keyString);
                    Keys.setIvString(ivString);

                    Intent nextScreen = new Intent(Activity_Process.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(nextScreen);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                }
                // These checks run even after the branch above. If "R" is absent, getString throws
                // a JSONException that is caught and logged, and the navigation to login already
                // started still goes ahead.
                if (respuesta.getString("R").equals("0")){

                    // All four values are decoded with the current keys before any setter runs.
                    // Calling setKeyJson first would make the ivJ decode use the new key.
                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), respuesta.getString("keyJ")));
                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), respuesta.getString("ivJ")));
                    String keyString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), respuesta.getString("keyS")));
                    String ivString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), respuesta.getString("ivS")));

                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(keyString);
                    Keys.setIvString(ivString);

                }else if(respuesta.getString("R").equals("1")){

                    // "1" rotates the keys exactly as "0" does. Any other "R" value leaves Keys
                    // unchanged.
                    String keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), respuesta.getString("keyJ")));
                    String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), respuesta.getString("ivJ")));
                    String keyString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), respuesta.getString("keyS")));
                    String ivString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), respuesta.getString("ivS")));

                    Keys.setKeyJson(keyJson);
                    Keys.setIvJson(ivJson);
                    Keys.setKeyString(keyString);
                    Keys.setIvString(ivString);

                }

            } catch (NullPointerException ex) {
                // NullPointerException has to be caught before RuntimeException, its superclass.
                // Every failure here is only logged and leaves the screen as it is.
                ex.printStackTrace();

            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } catch (JSONException e) {

                e.printStackTrace();

            }catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * Ends the session on the server. Only the user field is encrypted, and the fixed Constantes
     * key pairs are used instead of the session keys in Keys. The identifier prefix is chosen the
     * same way as in doCheckM, but the first four characters are not rewritten.
     * Constantes.afiliado must be non-null, or the catch logs the failure and nothing is sent.
     */
    private void dologout() {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oper", "DoLogout");
            // Uses the fixed JSON key pair, so this value does not depend on any key rotation that
            // OkHttpHandler applied.
            jsonObject.put("u", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));

            GetImei getImei = new GetImei();
            String imei = getImei.setuImei(Activity_Process.this);

            if (imei == null){
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.P){
                    if (android.os.Build.getSerial().length() >= 15){

                        requestBody = Build.getSerial().substring(0,15)+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin15: "+requestBody);

                    }else {
                        if (android.os.Build.getSerial().length() == 14){
                            requestBody = "0"+Build.getSerial()+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin14: "+requestBody);

                        }
                        if (android.os.Build.getSerial().length() == 13){
                            requestBody = "00"+android.os.Build.getSerial()+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin13: "+requestBody);

                        }
                        if (android.os.Build.getSerial().length() == 12){
                            requestBody = "000"+android.os.Build.getSerial()+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin12: "+requestBody);

                        }
                        if (android.os.Build.getSerial().length() == 11){
                            requestBody = "0000"+android.os.Build.getSerial()+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin11: "+requestBody);

                        }
                        if (android.os.Build.getSerial().length() == 10){
                            requestBody = "00000"+android.os.Build.getSerial()+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin10: "+requestBody);
                        }

                        Log.i("UBII", "doLogin9: "+requestBody);
                    }
                }

                // As in doCheckM, Build.SERIAL overwrites the Android 9 value whenever it has 10
                // or more characters.
                if (Build.SERIAL.length() >= 15){

                    requestBody = Build.SERIAL.substring(0,15)+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                    Log.i("UBII", "doLogin15: "+requestBody);
                }else {
                    if (Build.SERIAL.length() == 14){

                        requestBody = "0"+Build.SERIAL+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin14: "+requestBody);

                    }
                    if (Build.SERIAL.length() == 13){
                        requestBody = "00"+Build.SERIAL+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin13: "+requestBody);

                    }
                    if (Build.SERIAL.length() == 12){
                        requestBody = "000"+Build.SERIAL+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin12: "+requestBody);

                    }
                    if (Build.SERIAL.length() == 11){
                        requestBody = "0000"+Build.SERIAL+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin11: "+requestBody);

                    }
                    if (Build.SERIAL.length() == 10){
                        requestBody = "00000"+Build.SERIAL+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin10: "+requestBody);

                    }

                    Log.i("UBII", "doLogin9: "+requestBody);
                }

            }else{
                // Here too the identifier is used exactly as returned.
                requestBody = imei+ new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
            }

            // Builds the same client-certificate SSLContext as doCheckM. It must be ready before
            // OkHttpHandlerLogout is constructed below.
            KeyStore keyStore = Constantes.readKeyStore(getApplicationContext()); //your method to obtain KeyStore
            sslContext = SSLContext.getInstance("SSL");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            final String password = "KEYSTORE_PASSWORD";
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password.toCharArray());
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            // Sent to the session host rather than the bank host used for confirmation.
            new OkHttpHandlerLogout().execute(Constantes.IP_SESSION+"/doc2plogout", requestBody);

        }catch (JSONException ex) {

            ex.printStackTrace();

        }catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    /**
     * Sends the logout payload, then clears the local session on the main thread whatever the
     * server answered.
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
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params[1]);
            builder.post(body);
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();

                // As in OkHttpHandler, any HTTP status yields the body text, and only I/O failures
                // yield null.
                return response.body().string();

            } catch (Exception e) {

                e.printStackTrace();
                return null;

            }
        }

        @Override
        protected void onPostExecute(String responsestr) {

            try {

                // Both branches perform the same cleanup. So local logout completes whether or not
                // the server replied, and the reply content is never read.
                if (responsestr != null){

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
                    // commit writes synchronously, so the entries are gone before the login screen
                    // starts.
                    editor.commit();

                    Constantes.afiliado = null;
                    Constantes.valid = true;

                    // Restores the default Constantes key pairs, the same ones dologout used to
                    // encrypt its request.
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);

                    // Clears the task so the user cannot return to this screen with Back.
                    Intent nextScreen = new Intent(Activity_Process.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(nextScreen);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                }else{

                    // A null result means the request failed. The session is still cleared locally
                    // in exactly the same way.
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

                    Intent nextScreen = new Intent(Activity_Process.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(nextScreen);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                }

            }catch (NullPointerException e) {

                // Only NullPointerException is caught here. Any other exception thrown by this
                // method is not handled in this block.
                e.printStackTrace();
            }
        }

    }
}
