/*
 * Scans a QR code, splits its text on commas and sends the first part, encrypted, to the bank's
 * doqrkey endpoint over TLS built from the app keystore, prefixed with a device id. A reply with R
 * "0" installs the new keys from the reply into Keys and uses its tkey to decrypt the QR's second
 * part, which opens the result screen. R "1" opens the process screen with the server's message,
 * and R "4" or a RuntimeException while reading the reply starts a logout. Logout posts an
 * encrypted DoLogout body and then, with or without a reply, clears the stored session
 * preferences, resets Keys to the Constantes defaults and opens login. The shared fields carry
 * state between these steps: split goes from handleResult to onPostExecute, and sslContext must be
 * initialised before either handler is created.
 */
package com.eldenia.c2pVenezolano.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.google.zxing.Result;
import com.eldenia.c2pVenezolano.Activitys.Activity_Login;
import com.eldenia.c2pVenezolano.Activitys.Activity_Process_New;
import com.eldenia.c2pVenezolano.Activitys.Activity_QR_Result;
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

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import static com.eldenia.c2pVenezolano.Security.AES.decode;
import static org.apache.commons.codec.binary.Base64.encodeBase64;

public class Fragment_Scan extends Fragment implements ZXingScannerView.ResultHandler {

    /**
     * Created in onCreateView and returned as the fragment's entire view; the lifecycle methods
     * below start and stop its camera.
     */
    public ZXingScannerView mScannerView;
    /**
     * Holds the outgoing body: a device id followed by Base64 cipher text. It is overwritten by
     * both doCheck and dologout, and a branch that matches nothing leaves the previous value in
     * place.
     */
    private String requestBody;
    /**
     * Read by each handler's client field initializer when the handler is constructed, so it must
     * be initialised first or creating the handler fails.
     */
    private SSLContext sslContext;
    /**
     * A fresh Transaccion that is attached unchanged as an extra when the server answers R "1".
     */
    private Transaccion transaccion = new Transaccion();
    /**
     * The QR text split on commas. Index 0 is sent to the server; index 1 is decrypted later with
     * the server-supplied tkey.
     */
    private String[] split;
    /**
     * Opened in onCreateView; the logout handler edits it, so it must be set before any logout
     * runs.
     */
    private SharedPreferences settings;
    protected RequestQueue aRequestQueue;
    /**
     * Holds the decrypted QR payload, which is passed on as a string extra.
     */
    private JSONObject jsonObject;
    /**
     * The tkey from the reply, decoded with the JSON key that was current before rotation; it
     * decrypts split[1].
     */
    private String key;
    private ViewGroup container;
    private LayoutInflater inflater;

    /**
     * Also opens the preferences used by logout, registers this fragment as the scanner's result
     * handler and starts the camera immediately.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settings = getActivity().getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        mScannerView = new ZXingScannerView(getActivity());
        mScannerView.setResultHandler(this);
        mScannerView.setAutoFocus(true);
        mScannerView.startCamera();
        mScannerView.setBackgroundColor(Color.BLACK);
        mScannerView.setBorderColor(Color.parseColor("#00aff0"));
        mScannerView.setLaserColor(Color.parseColor("#00aff0"));
        return mScannerView;
    }

    /**
     * Called by the scanner library with a decoded code. For text "a,b", split becomes ["a","b"].
     * The camera is stopped so no second scan fires while the request runs.
     */
    @Override
    public void handleResult(Result rawResult) {
        Log.i("UBII", "handleResult: " + rawResult.getText());
        // A code with no comma yields a one-element array, so reading split[1] later throws inside
        // the R "0" branch and ends on the "Error QR Vencido" screen.
        split = rawResult.getText().split(",");
        mScannerView.stopCamera();
        doCheck();
    }

    /**
     * Restarts the camera when the fragment comes back; onCreateView has already started it on
     * first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        mScannerView.startCamera();
    }

    /**
     * Releases the camera whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    /**
     * Builds the DoQRKey request. Its tword field is split[0] encrypted with the JSON key and IV,
     * and the whole JSON is then encrypted with the string key and IV. The request is prefixed
     * with a 15-character device id and posted off the UI thread. Any failure while building it
     * goes straight to the connection-error screen.
     */
    private void doCheck() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("oper", "DoQRKey");
            obj.put("tword", new String(encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), split[0].getBytes()))));
            // A non-null IMEI is used as the prefix exactly as returned, with no padding or
            // truncation.
            String imei = new GetImei().setuImei(getActivity());
            if (imei == null) {
                // On Android P and later the serial comes from Build.getSerial(). A
                // SecurityException from it lands in the general catch below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Serials of 15 or more characters are cut to their first 15, and lengths 10
                    // to 14 are left-padded with zeros to 15. For example, a 12-character serial
                    // gets "000". Shorter serials match no branch.
                    if (Build.getSerial().length() >= 15) {
                        requestBody = Build.getSerial().substring(0, 15) + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));
                        Log.i("UBII", "doLogin15: " + requestBody);

                    } else {
                        if (Build.getSerial().length() == 14) {
                            requestBody = "0" + Build.getSerial() + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));
                            Log.i("UBII", "doLogin14: " + requestBody);
                        }
                        if (Build.getSerial().length() == 13) {
                            requestBody = "00" + Build.getSerial() + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));
                            Log.i("UBII", "doLogin13: " + requestBody);
                        }
                        if (Build.getSerial().length() == 12) {
                            requestBody = "000" + Build.getSerial() + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));
                            Log.i("UBII", "doLogin12: " + requestBody);
                        }
                        if (Build.getSerial().length() == 11) {
                            requestBody = "0000" + Build.getSerial() + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));
                            Log.i("UBII", "doLogin11: " + requestBody);
                        }
                        if (Build.getSerial().length() == 10) {
                            requestBody = "00000" + Build.getSerial() + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));
                            Log.i("UBII", "doLogin10: " + requestBody);
                        }
                        // Runs for every serial shorter than 15 characters and logs whatever
                        // requestBody holds, including an older value or null.
                        Log.i("UBII", "doLogin9: " + requestBody);
                    }
                }
                // These Build.SERIAL checks run after the getSerial block at every SDK level. When
                // one of them matches, it replaces the value built above; when none match, that
                // value stays. The lengths are mutually exclusive, so at most one branch assigns.
                if (Build.SERIAL.length() >= 15) {
                    requestBody = Build.SERIAL.substring(0, 15) + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));
                } else if (Build.SERIAL.length() == 14) {
                    requestBody = "0" + Build.SERIAL + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));

                }
                if (Build.SERIAL.length() == 13) {
                    requestBody = "00" + Build.SERIAL + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));

                }
                if (Build.SERIAL.length() == 12) {
                    requestBody = "000" + Build.SERIAL + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));

                }
                if (Build.SERIAL.length() == 11) {
                    requestBody = "0000" + Build.SERIAL + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));

                }
                if (Build.SERIAL.length() == 10) {
                    requestBody = "00000" + Build.SERIAL + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));

                }
            } else {
                requestBody = imei + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));
            }


            Log.i("UBII", "sendTransaccion: " + requestBody);

            // The same keystore serves as trust store and key store: tmf checks the server's
            // certificate chain against it, and kmf presents its key to the server, which requires
            // the matching password.
            KeyStore keyStore = Constantes.readKeyStore(getContext());
            String password = "KEYSTORE_PASSWORD";

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password.toCharArray());

            // Must finish before the handler is constructed on the next line, because the
            // handler's client reads sslContext.getSocketFactory() during construction.
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

            // params[0] is the server base; the handler appends "/doqrkey". params[1] is the
            // encrypted body.
            new OkHttpHandler().execute(Constantes.IP_BANK, requestBody);

        } catch (JSONException e) {
            // Reached if putting fields into the JSON fails; the user is sent to the process
            // screen with a connection-error message and the task cleared.
            e.printStackTrace();
            Constantes.Operacion = "Error de conexion con el banco";
            Intent mainD = new Intent(getActivity(), Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(mainD);
            getActivity().finish();
        } catch (Exception e) {
            // Catches keystore, TLS and serial-read failures, among others, with the same error
            // screen.
            e.printStackTrace();
            Constantes.Operacion = "Error de conexion con el banco";
            Intent mainD = new Intent(getActivity(), Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(mainD);
            getActivity().finish();
        }

    }

    /**
     * Its client is built when the handler is created, using 20-second connect, write and read
     * timeouts and the fragment's current sslContext.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        /**
         * Posts params[1] as text/plain to params[0] plus "/doqrkey". Any exception, such as a
         * timeout or TLS failure, leaves body null, which onPostExecute treats as a connection
         * error. The HTTP status is not checked, so any returned body is passed on.
         */
        @Override
        protected String doInBackground(String... params) {
            String body = null;
            Request.Builder builder = new Request.Builder();
            builder.url(params[0] + "/doqrkey");
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                body = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return body;
        }

        /**
         * Runs on the UI thread. The reply is decrypted with the string key and IV in use when the
         * request was sent, and its R field picks the branch. An R other than "0", "1" or "4" does
         * nothing and leaves the camera stopped.
         */
        @Override
        protected void onPostExecute(String s) {

            try {
                if (s != null) {
                    JSONObject jsonRootObject;
                    Log.i("UBII", "onResponse: " + s);
                    jsonRootObject = new JSONObject(new String(decode(Keys.getKeyString(), Keys.getIvString(), s)));
                    Log.i("UBII", "onResponse: " + jsonRootObject);
                    if (jsonRootObject.getString("R").equals("0")) {
                        // New keys are decoded with the keys still in Keys (JSON key for keyJ and
                        // ivJ, string key for keyS and ivS) before any setter runs, since the
                        // setters would change what decode uses.
                        String kj = new String(decode(Keys.getKeyJson(), Keys.getIvJson(), jsonRootObject.getString("keyJ")));
                        String ivj = new String(decode(Keys.getKeyJson(), Keys.getIvJson(), jsonRootObject.getString("ivJ")));
                        String ks = new String(decode(Keys.getKeyString(), Keys.getIvString(), jsonRootObject.getString("keyS")));
                        String ivs = new String(decode(Keys.getKeyString(), Keys.getIvString(), jsonRootObject.getString("ivS")));

                        try {
                            // tkey is decoded before setKeyJson replaces the JSON key, so it uses
                            // the old key. Moving the setters above this line would decode it with
                            // the new key.
                            key = new String(decode(Keys.getKeyJson(), Keys.getIvJson(), jsonRootObject.getString("tkey")));
                            Keys.setKeyJson(kj);
                            Keys.setIvJson(ivj);
                            Keys.setKeyString(ks);
                            Keys.setIvString(ivs);
                            // The QR's second part is decrypted with the session key from the
                            // reply and the fixed QR IV; the result must parse as JSON to reach
                            // the result screen.
                            jsonObject = new JSONObject(new String(decode(key, Keys.getIvQR(), split[1])));
                            Intent mainD = new Intent(getActivity(), Activity_QR_Result.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mainD.putExtra("ve.com.eldenia.RESULT", jsonObject.toString());
                            getActivity().startActivity(mainD);
                            getActivity().finish();
                        }catch (RuntimeException e){
                            // The new keys are installed on this path too, so the next request
                            // uses the rotated keys even though the QR could not be read.
                            Keys.setKeyJson(kj);
                            Keys.setIvJson(ivj);
                            Keys.setKeyString(ks);
                            Keys.setIvString(ivs);
                            // Any RuntimeException from the inner block, such as a missing
                            // split[1] or a failed decrypt, is shown as an expired QR.
                            Constantes.Operacion = "Error QR Vencido";
                            Intent mainD = new Intent(getActivity(), Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(mainD);
                            getActivity().finish();
                        }



                    } else if (jsonRootObject.getString("R").equals("1")) {
                        // As in the R "0" branch, the new keys are decoded before any are
                        // installed.
                        String kj = new String(decode(Keys.getKeyJson(), Keys.getIvJson(), jsonRootObject.getString("keyJ")));
                        String ivj = new String(decode(Keys.getKeyJson(), Keys.getIvJson(), jsonRootObject.getString("ivJ")));
                        String ks = new String(decode(Keys.getKeyString(), Keys.getIvString(), jsonRootObject.getString("keyS")));
                        String ivs = new String(decode(Keys.getKeyString(), Keys.getIvString(), jsonRootObject.getString("ivS")));

                        // Decoded with the old JSON key, which is why this happens before
                        // setKeyJson below; the text becomes the message on the process screen.
                        Constantes.Operacion = new String(decode(Keys.getKeyJson(), Keys.getIvJson(), jsonRootObject.getString("M")));
                        Keys.setKeyJson(kj);
                        Keys.setIvJson(ivj);
                        Keys.setKeyString(ks);
                        Keys.setIvString(ivs);


                        Intent mainD = new Intent(getActivity(), Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Attaches the fragment's blank Transaccion under the TRANSACCION extra.
                        mainD.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                        getActivity().startActivity(mainD);
                        getActivity().finish();


                    } else if (jsonRootObject.getString("R").equals("4")) {
                        //finalizar session
                        dologout();
                    }


                } else {
                    // A null reply means doInBackground caught an exception, so a connection error
                    // is shown.
                    Constantes.Operacion = "Error de conexion con el banco";
                    Intent mainD = new Intent(getActivity(), Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(mainD);
                    getActivity().finish();

                }
            } catch (RuntimeException e) {
                // A RuntimeException while reading the reply, such as a decrypt that fails under
                // the current keys, ends the session instead of showing an error.
                dologout();
            } catch (JSONException e) {
                // JSONException is checked, so it reaches this catch only when parsing or a
                // missing field fails; the connection-error screen follows.
                e.printStackTrace();
                Constantes.Operacion = "Error de conexion con el banco";
                Intent mainD = new Intent(getActivity(), Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(mainD);
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
                Constantes.Operacion = "Error de conexion con el banco";
                Intent mainD = new Intent(getActivity(), Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(mainD);
                getActivity().finish();
            }

        }
    }

    /**
     * Builds a DoLogout request whose u field is the affiliate's user encrypted with the JSON key.
     * Constantes.afiliado must be non-null; otherwise the exception is only printed and no request
     * or navigation happens.
     */
    private void dologout() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("oper", "DoLogout");
            obj.put("u", new String(encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_user().getBytes()))));
            String imei = new GetImei().setuImei(getActivity());

            // The serial path encrypts the body with the default Constantes string key and IV,
            // while the IMEI path below uses the current Keys string key and IV.
            if (imei == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Same padding rule as in doCheck: 15 or more characters are truncated to 15,
                    // and 10 to 14 are zero-padded to 15.
                    if (Build.getSerial().length() >= 15) {
                        requestBody = Build.getSerial().substring(0, 15) + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                        Log.i("UBII", "doLogin15: " + requestBody);

                    } else {
                        if (Build.getSerial().length() == 14) {
                            requestBody = "0" + Build.getSerial() + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                            Log.i("UBII", "doLogin14: " + requestBody);
                        }
                        if (Build.getSerial().length() == 13) {
                            requestBody = "00" + Build.getSerial() + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                            Log.i("UBII", "doLogin13: " + requestBody);
                        }
                        if (Build.getSerial().length() == 12) {
                            requestBody = "000" + Build.getSerial() + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                            Log.i("UBII", "doLogin12: " + requestBody);
                        }
                        if (Build.getSerial().length() == 11) {
                            requestBody = "0000" + Build.getSerial() + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                            Log.i("UBII", "doLogin11: " + requestBody);
                        }
                        if (Build.getSerial().length() == 10) {
                            requestBody = "00000" + Build.getSerial() + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                            Log.i("UBII", "doLogin10: " + requestBody);
                        }
                        Log.i("UBII", "doLogin9: " + requestBody);
                    }
                }
                // Runs after the getSerial block regardless of SDK level, and a match replaces its
                // result; lengths below 10 assign nothing.
                if (Build.SERIAL.length() >= 15) {
                    requestBody = Build.SERIAL.substring(0, 15) + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                    Log.i("UBII", "doLogin15: " + requestBody);

                } else {
                    if (Build.SERIAL.length() == 14) {
                        requestBody = "0" + Build.SERIAL + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                        Log.i("UBII", "doLogin14: " + requestBody);

                    }
                    if (Build.SERIAL.length() == 13) {
                        requestBody = "00" + Build.SERIAL + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                        Log.i("UBII", "doLogin13: " + requestBody);

                    }
                    if (Build.SERIAL.length() == 12) {
                        requestBody = "000" + Build.SERIAL + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                        Log.i("UBII", "doLogin12: " + requestBody);

                    }
                    if (Build.SERIAL.length() == 11) {
                        requestBody = "0000" + Build.SERIAL + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                        Log.i("UBII", "doLogin11: " + requestBody);

                    }
                    if (Build.SERIAL.length() == 10) {
                        requestBody = "00000" + Build.SERIAL + new String(encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, obj.toString().getBytes())));
                        Log.i("UBII", "doLogin10: " + requestBody);

                    }
                    Log.i("UBII", "doLogin9: " + requestBody);
                }
            } else {
                requestBody = imei + new String(encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), obj.toString().getBytes())));
            }

            // Uses the application context to read the same keystore as doCheck and builds a fresh
            // SSLContext, which the logout handler reads when it is created.
            KeyStore keyStore = Constantes.readKeyStore(getActivity().getApplicationContext());
            String password = "KEYSTORE_PASSWORD";

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password.toCharArray());

            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

            // Unlike the scan request, the full URL including "/doulogout" is built here, and the
            // handler posts to params[0] unchanged.
            new OkHttpHandlerLogout().execute(Constantes.IP_SESSION + "/doulogout", requestBody);
        } catch (JSONException e) {
            // Failures are only printed: no logout request is sent and the user stays on this
            // screen.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same timeouts as the scan handler and the socket factory of the sslContext set just
     * before it is created.
     */
    public class OkHttpHandlerLogout extends AsyncTask<String, String, String> {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        /**
         * Returns the response body, or null if the call throws; the HTTP status is not checked.
         */
        @Override
        protected String doInBackground(String... params) {
            String body = null;
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                body = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return body;
        }

        /**
         * Both branches do the same work, so logout finishes locally whether or not the server
         * answered, and the reply content is never read.
         */
        @Override
        protected void onPostExecute(String s) {

            try {

                if (s != null) {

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
                    // commit writes synchronously, so the preferences are already cleared when the
                    // login screen starts and reads them.
                    editor.commit();

                    // Clearing the affiliate and restoring the default keys means the next login
                    // starts from the built-in keys, not ones rotated by earlier replies.
                    Constantes.afiliado = null;
                    Constantes.valid = true;
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);

                    // Clears the task so the user cannot navigate back into the scanner after
                    // logging out.
                    Intent mainD = new Intent(getActivity(), Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainD);
                    // Requires a non-null activity; a null one throws and is caught below.
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getActivity().finish();

                } else {
                    // Same cleanup as the success branch, applied when no reply was received.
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

                    Intent mainD = new Intent(getActivity(), Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainD);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getActivity().finish();

                }
            } catch (NullPointerException e) {
                // A NullPointerException, such as from getActivity() returning null after
                // detaching, is only printed and the navigation is skipped.
                e.printStackTrace();
            }


        }
    }

}
