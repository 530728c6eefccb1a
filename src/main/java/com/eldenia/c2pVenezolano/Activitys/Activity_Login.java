/*
 * Logs a merchant in and hands over to the main screen. doLogin checks the two fields and builds a
 * JSON request whose values are each AES-encrypted with the keyJsonC pair and Base64-encoded. It
 * then encrypts the whole JSON with the keyStringC pair, puts the device id in front, and builds
 * an SSLContext from the bundled keystore. OkHttpHandler posts that body off the main thread and
 * builds its client from the sslContext field, so doLogin must set that field before it creates
 * the handler. A reply with R equal to "0" stores the session keys in Keys and the profile in
 * preferences, then Activity_Nav replaces this task; any other outcome ends in showError.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Keys;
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

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * The launcher: logs the merchant in with user and password, keeps the affiliate's profile and the
 * session keys, and opens Activity_Nav.
 */
public class Activity_Login extends AppCompatActivity {

    // The reply's profile fields, stored as "ve.com.eldenia." + name, which Activity_Nav reads
    private static final String[] PROFILE = {"CAFB", "CAFU", "NAM", "NAF", "UBI", "KSN", "TPC", "RIF", "USER_CUENTA",
            "BANK_ADQ", "TER", "TPCN", "TTYPE", "TVALUE", "TPORC", "TLF", "USER", "CCR", "TER_ID", "SCOD", "UID"};

    private EditText edt_user, edt_password;
    private Button btn_login;
    /**
     * One dialog is reused: doLogin's progress spinner is turned into the error alert by
     * showError, or a new alert is created when none is showing.
     */
    private SweetAlertDialog dialog_process;
    private SharedPreferences settings;
    private String requestBody;
    private SSLContext sslContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // onPostExecute writes the profile keys and the SES session flag into this preferences
        // file.
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", MODE_PRIVATE);
        edt_user = findViewById(R.id.edt_user);
        edt_password = findViewById(R.id.edt_password);
        btn_login = findViewById(R.id.btn_login);

        Typeface typeface_bold = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
        ((TextView) findViewById(R.id.txt_name_activity)).setTypeface(typeface_bold);
        btn_login.setTypeface(typeface_bold);

        // The scanners, the location and the device id check these permissions; nothing else asks
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE}, 1);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    /**
     * Checks the input, builds the encrypted body and the TLS context, locks the button, shows a
     * progress dialog and starts the network task. An exception while preparing goes to showError,
     * and nothing is sent.
     */
    private void doLogin() {
        String user = edt_user.getText().toString().trim();
        // The password is not trimmed, unlike the user, so leading or trailing spaces count as
        // part of it.
        String password = edt_password.getText().toString();

        // A user of only spaces is empty after trimming and is rejected here, before any crypto or
        // network work.
        if (user.isEmpty() || password.isEmpty()) {
            showError("¡Aviso!", "Ingrese su usuario y clave");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oper", "DoLogin");
            jsonObject.put("u", encodeC(user));
            // The server receives the digest from Constantes.getHash with "MD5", encrypted like
            // the other fields, not the typed password.
            jsonObject.put("p", encodeC(Constantes.getHash(password, "MD5")));
            jsonObject.put("banco", encodeC("0104"));
            jsonObject.put("version", encodeC("1.0.1"));
            jsonObject.put("so", encodeC("1"));

            String imei = new GetImei().setuImei(Activity_Login.this);
            // The body is the device id in plain text followed directly by the Base64 of the outer
            // encryption, with no separator between them.
            requestBody = imei + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

            final char[] pass = "KEYSTORE_PASSWORD".toCharArray();
            final KeyStore keyStore = Constantes.readKeyStore(getApplicationContext());

            // The same keystore serves as trust store (which server certificates are accepted) and
            // as key store (the client certificate presented), opened with pass.
            sslContext = SSLContext.getInstance("SSL");

            final TrustManagerFactory tmf =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            final KeyManagerFactory kmf =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass);

            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

            // The button stays disabled until showError re-enables it or the activity finishes, so
            // a second tap cannot start a parallel login.
            btn_login.setEnabled(false);
            dialog_process = new SweetAlertDialog(Activity_Login.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog_process.setTitleText("Iniciando sesión");
            dialog_process.setContentText("Espera por favor");
            // Not cancelable, so the user cannot dismiss it while the request is in flight;
            // showError or the success path later changes or dismisses it.
            dialog_process.setCancelable(false);
            dialog_process.show();

            // params[0] is the URL and params[1] the body, the order doInBackground reads them in.
            new OkHttpHandler().execute(Constantes.IP_SESSION + "/doc2plogin", requestBody);
        } catch (Exception e) {
            e.printStackTrace();
            showError("¡Aviso!", "Error al conectarse al servidor");
        }
    }

    /**
     * Encrypts one field with the keyJsonC pair; Base64 turns the cipher bytes into text that fits
     * in a JSON string.
     */
    private static String encodeC(String value) {
        return new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, value.getBytes())));
    }

    /**
     * Reverses encodeC for a reply field, since AES.decode takes the Base64 text itself. A
     * malformed value throws RuntimeException, which onPostExecute catches.
     */
    private static String decodeC(String value) {
        return new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, value));
    }

    /**
     * Changes a showing dialog into an error alert in place, or opens a new one, so only this
     * dialog is left on screen. Clearing the confirm listener stops any earlier action from
     * running on OK.
     */
    private void showError(String title, String message) {
        btn_login.setEnabled(true);
        if (dialog_process == null || !dialog_process.isShowing()) {
            dialog_process = new SweetAlertDialog(Activity_Login.this, SweetAlertDialog.ERROR_TYPE);
            dialog_process.show();
        } else {
            dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        }
        dialog_process.setTitleText(title);
        dialog_process.setContentText(message);
        dialog_process.setConfirmText("OK");
        dialog_process.setConfirmClickListener(null);
    }

    public class OkHttpHandler extends AsyncTask<String, String, String> {
        /**
         * Built when the task is constructed, which comes after doLogin set sslContext. Connect,
         * write and read each have a 20-second limit, after which doInBackground returns null.
         */
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        /**
         * Runs off the main thread. Any failure, including a reply with no body, returns null
         * instead of throwing, and onPostExecute reports null as a connection error.
         */
        @Override
        protected String doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            // Sent as text/plain because the body is the id followed by Base64 text, not JSON.
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();

            try {
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the main thread, so it can change the dialog and start activities.
         */
        @Override
        protected void onPostExecute(String s) {
            Log.i("UBII", "onPostExecute Login: " + s);
            if (s == null) {
                showError("¡Aviso!", "Error de conexion con el servidor");
                return;
            }
            try {
                // The whole reply is Base64 text encrypted with the same keyStringC pair as the
                // request. A wrong key or a result that is not JSON lands in the catch below.
                JSONObject OResponse = new JSONObject(new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, s)));

                // R equal to "0" is success; any other value comes with an encrypted message in M.
                if (OResponse.getString("R").equals("0")) {
                    // keyJ and ivJ are decrypted with the field pair, and keyS and ivS with the
                    // outer pair, the same pairs each was encrypted with.
                    Keys.setKeyJson(decodeC(OResponse.getString("keyJ")));
                    Keys.setIvJson(decodeC(OResponse.getString("ivJ")));
                    Keys.setKeyString(new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, OResponse.getString("keyS"))));
                    Keys.setIvString(new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, OResponse.getString("ivS"))));

                    SharedPreferences.Editor editor = settings.edit();
                    // Every PROFILE name must be in the reply. A missing one throws before commit,
                    // so no preference is written, although Keys was already updated.
                    for (String field : PROFILE)
                        editor.putString("ve.com.eldenia." + field, decodeC(OResponse.getString(field)));
                    // SES=1 marks an open session and is saved in the same commit as the profile.
                    editor.putInt("ve.com.eldenia.SES", 1);
                    // commit writes synchronously, so the data is stored before Activity_Nav
                    // starts.
                    editor.commit();

                    dialog_process.dismiss();
                    // NEW_TASK with CLEAR_TASK empties the task before Activity_Nav starts, so
                    // back from there does not return to the login.
                    startActivity(new Intent(Activity_Login.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    showError("¡Aviso!", decodeC(OResponse.getString("M")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError("¡Error en la data!", "Error al conectarse con el servidor");
            }
        }
    }
}
