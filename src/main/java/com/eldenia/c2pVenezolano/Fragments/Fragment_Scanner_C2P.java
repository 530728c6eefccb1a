/*
 * Scans a payment QR code with the camera, checks its trailing four-character CRC16, parses it
 * into the shared transaccion, and then either sends the charge at once or hands off to a PIN
 * screen. Sending stores a local row first. It then posts a body made of a 15-character device
 * identifier followed by Base64 of the AES-encrypted JSON, over a TLS context built from the app
 * keystore. The response handler decodes the reply with the current Keys, updates that row,
 * installs the key set the reply carries, and opens the result, login or logout path. Location
 * callbacks fill the transaction's coordinates while the camera is open, so they must arrive
 * before a scan to reach the payload. handleResult must run first because it creates
 * dialog_process and stops the camera, and sslContext must be set before either handler object is
 * built.
 */
package com.eldenia.c2pVenezolano.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.eldenia.c2pVenezolano.Activitys.Activity_C2P;
import com.eldenia.c2pVenezolano.Activitys.Activity_Login;
import com.eldenia.c2pVenezolano.Activitys.Activity_Password_C2P;
import com.eldenia.c2pVenezolano.Activitys.Activity_Process;
import com.eldenia.c2pVenezolano.Activitys.Activity_Process_New;
import com.eldenia.c2pVenezolano.Helper.DatabaseHelper;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.Parser;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.UbiiEMVQR;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Security.AES;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.NumberFormat;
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

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Scanner_C2P extends Fragment implements ZXingScannerView.ResultHandler, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Serves as the fragment's whole view; its camera is started here and in onResume, and stopped
     * in onPause and after each decoded result.
     */
    public ZXingScannerView mScannerView;
    /**
     * Created in sendC2P and read again by OkHttpHandler.onPostExecute to update the same row, so
     * a response can only be handled after sendC2P has assigned it.
     */
    private DatabaseHelper db;
    /**
     * Rebuilt by sendC2P and by dologout just before each request; each handler reads it in its
     * field initializer, so it must be initialised before the handler is constructed.
     */
    private SSLContext sslContext;
    /**
     * Created by handleResult and reused by the validation and send steps, which only change its
     * type and text; every error path here assumes it already exists.
     */
    private SweetAlertDialog dialog_process;
    /**
     * One transaction per fragment instance, filled in stages: coordinates from the location
     * callbacks, payment fields from the parsed QR, and server results from the response handler.
     */
    private Transaccion transaccion = new Transaccion();
    protected RequestQueue aRequestQueue;
    private String c2pcontent = "";
    private JSONObject jsonObject;
    private String key;
    /**
     * Opened in onCreateView; the logout handler removes the stored session keys from it.
     */
    private SharedPreferences settings;
    /**
     * Holds the last body built by sendC2P or dologout; the identifier branches only assign it for
     * identifiers of 10 or more characters, so otherwise it keeps its earlier value.
     */
    private String requestBody;
    /**
     * Formats the digits of the identity number for display, using the VENEZUELA_LOCALE grouping
     * with no forced decimals.
     */
    private NumberFormat nf;
    /**
     * Only assigned when latitudlongitud runs; the location check in isLocationServiceEnabled uses
     * its own local manager.
     */
    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;
    private boolean gps = true;
    /**
     * Replaced with the result of parser.dumpData once a scanned code passes the checksum.
     */
    UbiiEMVQR ubiiEMVQR = new UbiiEMVQR();

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * transaction and parser object come from field initialisers.
     */
    public Fragment_Scanner_C2P() {
    }


    /**
     * Builds and starts the scanner view, then starts location lookup only when a GPS or network
     * provider is enabled; otherwise the transaction keeps its default coordinates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settings = getActivity().getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        mScannerView = new ZXingScannerView(getActivity());
        mScannerView.setResultHandler(this);
        mScannerView.setAutoFocus(true);
        mScannerView.startCamera();
        mScannerView.setBackgroundColor(Color.BLACK);
        mScannerView.setBorderColor(Color.parseColor("#00aff0"));
        mScannerView.setLaserColor(Color.parseColor("#00aff0"));

        // A new GoogleApiClient is built once per instance; its onConnected callback copies the
        // fused last location into the transaction.
        if (isLocationServiceEnabled()) {
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(getContext())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API).build();
                googleApiClient.connect();
            } else {
                if (googleApiClient != null) {
                    googleApiClient.connect();
                }
            }

            // The LocationManager path runs only when latitude is exactly 0.1 and longitude
            // exactly 0; any other stored pair leaves coordinates to the fused client callback.
            if (transaccion.getLatitud() == 0.1 && transaccion.getLongitud() == 0) latitudlongitud();
        } else {
            // Records that no location provider was available; nothing else in this code reads the
            // flag.
            gps = false;
        }

        return mScannerView;
    }


    /**
     * Called by the scanner on the main thread with the decoded text. The camera stops first so no
     * second code is decoded while the request is pending, and the progress dialog is shown before
     * validation because later steps rely on it existing.
     */
    @Override
    public void handleResult(com.google.zxing.Result rawResult) {
        Log.i("UBII", "handleResult: " + rawResult.getText().length());
        mScannerView.stopCamera();
        dialog_process = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        dialog_process.setTitleText("¡Conectando con el servidor!");
        dialog_process.setContentText("Espera por favor");
        dialog_process.show();
        sendTransaccionC2P(rawResult.getText());
    }

    /**
     * Pairs with onPause so the camera is held only while the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    /**
     * Releases the Play services connection opened in onCreateView; the null check covers the case
     * where no provider was enabled and the client was never built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) googleApiClient.disconnect();
    }

    /**
     * Splits the scanned text into payload and checksum. For a 120-character code, the first 116
     * characters are hashed with generateChecksumCRC16 and compared with the last 4, uppercased.
     * Text shorter than 4 characters makes substring throw, which lands in the catch and resumes
     * scanning.
     */
    private void sendTransaccionC2P(String content) {
        try {
            Parser parser = new Parser();
            String mensaje = content;
            boolean check;
            Log.i("MABRACA ", "QR " + mensaje.length());
            mensaje = mensaje.substring(0, mensaje.length() - 4);
            String checksum = parser.generateChecksumCRC16(mensaje);
            // Only the scanned digits are uppercased, so the comparison is an exact match against
            // whatever case generateChecksumCRC16 returns.
            String crc = content.substring(content.length() - 4).toUpperCase();
            if (crc.equals(checksum)) {
                check = true;
            } else {
                check = false;
            }

            // On a mismatch the dialog becomes an error, and confirming it restarts Activity_C2P
            // as a new task instead of resuming this scanner.
            if (!check) {
                dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog_process.setTitleText("¡Error en la data!");
                dialog_process.setContentText("QR invalido");
                dialog_process.setConfirmText("Cerrar");
                dialog_process.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Intent intent = new Intent(getActivity(), Activity_C2P.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                dialog_process.show();
            } else {

                // The whole scanned text, checksum included, is parsed; the checksum check above
                // is the only gate before the fields are trusted for the transaction.
                ubiiEMVQR = parser.dumpData(content);
                Log.i("UBII", "sendTransaccionC2P: " + ubiiEMVQR.toString());

                transaccion.setTipo_trasaccion("0200");
                transaccion.setBanco(ubiiEMVQR.getUnreservedTemplates().getABABank());
                transaccion.setConcept("COMPRA C2P UBII");
                transaccion.setCedula(ubiiEMVQR.getAdditionalData().getDNINumber());
                nf = NumberFormat.getNumberInstance(Constantes.VENEZUELA_LOCALE);
                nf.setMinimumFractionDigits(0);
                // Builds the display form of the identity number: the first character, a dash, and
                // the rest parsed as a number and grouped by the locale. With a locale that groups
                // by dots, "V12345678" becomes "V-12.345.678". A non-numeric remainder throws
                // NumberFormatException, and an empty number throws in charAt; both reach the
                // catch.
                transaccion.setCedula_process(ubiiEMVQR.getAdditionalData().getDNINumber().charAt(0) + "-" + nf.format(Double.parseDouble(ubiiEMVQR.getAdditionalData().getDNINumber().substring(1, ubiiEMVQR.getAdditionalData().getDNINumber().length()))));
                Log.i("UBII", "EL monto es " + Constantes.amount_c2p);
                // The amount is not read from the QR; it comes from Constantes, which must be set
                // before the scanner opens.
                transaccion.setMonto(Constantes.amount_c2p);
                transaccion.setMonto_process(Constantes.amount_c2p_txt);
                transaccion.setTipo_aplicacion("UBIIC2P");
                transaccion.setTipo_cuenta("Compra C2P");
                transaccion.setPhone(ubiiEMVQR.getAdditionalData().getPhoneNumber());
                transaccion.setCliente_id(Constantes.afiliado.getAfiliado_id());

                // A token in the QR serves as the PIN and triggers the request immediately.
                // Without one, the transaction is passed as an extra to Activity_Password_C2P and
                // this activity finishes, so the dialog shown in handleResult leaves with it.
                if (ubiiEMVQR.getUnreservedTemplates().getToken() != null) {
                    transaccion.setPin(ubiiEMVQR.getUnreservedTemplates().getToken());
                    sendC2P();
                } else {
                    Intent intent = new Intent(getActivity(), Activity_Password_C2P.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getActivity().finish();
                }

            }

        } catch (Exception e) {
            // Any failure in parsing or building the transaction turns the dialog into an error
            // and restarts the camera preview in place, so the user can scan again without leaving
            // the screen.
            e.printStackTrace();
            dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            dialog_process.setTitleText("¡Error en la data!");
            dialog_process.setContentText("Qr invalido");
            dialog_process.setConfirmText("OK");
            dialog_process.setConfirmClickListener(null);
            mScannerView.startCamera();
            mScannerView.resumeCameraPreview(Fragment_Scanner_C2P.this);
        }
    }

    /**
     * Stores the transaction, builds the encrypted request and starts OkHttpHandler. Each JSON
     * value is AES-encoded with the JSON key and IV from Keys and then Base64-encoded. The whole
     * JSON is encoded again with the string key and IV and prefixed with a 15-character device
     * identifier, which the server can read before decrypting.
     */
    private void sendC2P() {
        db = new DatabaseHelper(getContext());
        try {
            // The row is inserted before any network call, and its generated id becomes the
            // transaction id sent as ubiiID; every response path later updates this same row.
            long id = db.createTransaccion(transaccion);
            transaccion.setTipo_trasaccion("0200");
            transaccion.setId(id);
            transaccion.setStatus(0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oper", "DoC2PS7B");
            jsonObject.put("c_id", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_id().getBytes()))));
            jsonObject.put("c_tid", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal_id().getBytes()))));
            jsonObject.put("c_name", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_nombre().getBytes()))));
            jsonObject.put("terminal", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal().getBytes()))));
            jsonObject.put("rif", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_rif().getBytes()))));
            jsonObject.put("bankad", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_bank_adq().getBytes()))));
            jsonObject.put("bankem", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getBanco().getBytes()))));
            jsonObject.put("ubiiID", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Long.toString(transaccion.getId()).getBytes()))));
            jsonObject.put("ci", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getCedula().getBytes()))));
            jsonObject.put("monto", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Long.toString(transaccion.getMonto()).getBytes()))));
            // This imei entry uses whatever the transaction already held. Each identifier branch
            // below puts the key again, so the resolved identifier replaces it in the JSON.
            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
            jsonObject.put("cafU", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
            jsonObject.put("cafB", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
            jsonObject.put("cp", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getConcept().getBytes()))));
            jsonObject.put("lat", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Double.toString(transaccion.getLatitud()).getBytes()))));
            jsonObject.put("long", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Double.toString(transaccion.getLongitud()).getBytes()))));
            jsonObject.put("tlf_cliente", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getPhone().getBytes()))));
            jsonObject.put("tlf_comercio", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_tlf().getBytes()))));
            jsonObject.put("dir", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_direccion().getBytes()))));
            jsonObject.put("tipoC", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
            jsonObject.put("pss", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getPin().getBytes()))));
            jsonObject.put("u_id", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            jsonObject.put("scod", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            // A null from GetImei selects the fallbacks below; a non-null value is used unchanged
            // with no padding or truncation.
            String imei = new GetImei().setuImei(getActivity());
            if (imei == null) {
                // From Q on, the ANDROID_ID is used. Values of 15 or more characters are cut to
                // 15, and values of 10 to 14 are left-padded with zeros to 15. A 12-character id
                // "a1b2c3d4e5f6" becomes "000a1b2c3d4e5f6". Ids shorter than 10 match no branch
                // and set neither imei nor requestBody.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (android_id.length() >= 15) {
                        Log.i("UBII", "dologout: " + android_id.length());
                        transaccion.setImei(android_id.substring(0, 15));
                        jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                        // The identifier is prepended in the clear and the JSON is re-encrypted
                        // after the imei entry is replaced, so both parts carry the same
                        // 15-character value.
                        requestBody = android_id.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin15: " + requestBody);
                    } else {
                        if (android_id.length() == 14) {
                            transaccion.setImei("0" + android_id);
                            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "0" + android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin14: " + requestBody);
                        }
                        if (android_id.length() == 13) {
                            transaccion.setImei("00" + android_id);
                            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "00" + android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin13: " + requestBody);
                        }
                        if (android_id.length() == 12) {
                            transaccion.setImei("000" + android_id);
                            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "000" + android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin12: " + requestBody);
                        }
                        if (android_id.length() == 11) {
                            transaccion.setImei("0000" + android_id);
                            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "0000" + android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin11: " + requestBody);
                        }
                        if (android_id.length() == 10) {
                            transaccion.setImei("00000" + android_id);
                            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "00000" + android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin10: " + requestBody);
                        }
                        Log.i("UBII", "doLogin9: " + requestBody);
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (android.os.Build.getSerial().length() >= 15) {
                        transaccion.setImei(android.os.Build.getSerial().substring(0, 15));
                        jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                        requestBody = android.os.Build.getSerial().substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                    } else {
                        if (android.os.Build.getSerial().length() == 14) {
                            transaccion.setImei("0" + android.os.Build.getSerial());
                            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "0" + android.os.Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }
                        if (android.os.Build.getSerial().length() == 13) {
                            transaccion.setImei("00" + android.os.Build.getSerial());
                            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "00" + android.os.Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }
                        if (android.os.Build.getSerial().length() == 12) {
                            transaccion.setImei("000" + android.os.Build.getSerial());
                            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "000" + android.os.Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }
                        if (android.os.Build.getSerial().length() == 11) {
                            transaccion.setImei("0000" + android.os.Build.getSerial());
                            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "0000" + android.os.Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }
                        if (android.os.Build.getSerial().length() == 10) {
                            transaccion.setImei("00000" + android.os.Build.getSerial());
                            jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "00000" + android.os.Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }
                        Log.i("UBII", "doLogin9: " + requestBody);
                    }
                }
                // This block runs after the version branches on every API level. Any Build.SERIAL
                // of 10 or more characters overrides the identifier chosen above. On recent
                // releases the field usually reads "unknown", seven characters, which matches no
                // branch, so the earlier choice stands.
                if (Build.SERIAL.length() >= 15) {
                    transaccion.setImei(Build.SERIAL.substring(0, 15));
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                } else if (Build.SERIAL.length() == 14) {
                    transaccion.setImei("0" + Build.SERIAL);
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }
                if (Build.SERIAL.length() == 13) {
                    transaccion.setImei("00" + Build.SERIAL);
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }
                if (Build.SERIAL.length() == 12) {
                    transaccion.setImei("000" + Build.SERIAL);
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }
                if (Build.SERIAL.length() == 11) {
                    transaccion.setImei("0000" + Build.SERIAL);
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }
                if (Build.SERIAL.length() == 10) {
                    transaccion.setImei("00000" + Build.SERIAL);
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }
            } else {
                // The GetImei value is sent as is, so its length decides where the server's
                // fixed-width prefix ends.
                transaccion.setImei(imei);
                jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
            }

            // The same app keystore supplies both the trust anchors for the server certificate and
            // the client key presented during the handshake, so the request only succeeds if that
            // store holds both.
            KeyStore keyStore = Constantes.readKeyStore(getContext());
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
            Log.i("UBII", "sendTransaccionC2P: " + requestBody);
            // params[0] is the URL and params[1] the body; the constructor runs on this thread and
            // captures sslContext's socket factory, so the context must be initialised first.
            new OkHttpHandler().execute(Constantes.IP_BANK + "/doC2P", requestBody);
        } catch (JSONException e) {
            // Both catches do the same thing: show an error dialog and resume scanning. The row
            // inserted above stays as stored, because no response handler will run for it.
            e.printStackTrace();
            dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            dialog_process.setTitleText("¡Error en la data!");
            dialog_process.setContentText("Qr invalido");
            dialog_process.setConfirmText("OK");
            dialog_process.setConfirmClickListener(null);
            mScannerView.startCamera();
            mScannerView.resumeCameraPreview(Fragment_Scanner_C2P.this);
        } catch (Exception e) {
            e.printStackTrace();
            dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            dialog_process.setTitleText("¡Error en la data!");
            dialog_process.setContentText("Qr invalido");
            dialog_process.setConfirmText("OK");
            dialog_process.setConfirmClickListener(null);
            mScannerView.startCamera();
            mScannerView.resumeCameraPreview(Fragment_Scanner_C2P.this);
        }
    }


    /**
     * Sends one POST on a background thread and turns the encrypted reply into database updates
     * and navigation on the main thread. It reads db, transaccion, dialog_process and Keys from
     * the enclosing fragment.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {

        /**
         * Connect, write and read each time out after 20 seconds; a timeout throws in
         * doInBackground and is reported to onPostExecute as a null response.
         */
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).sslSocketFactory(sslContext.getSocketFactory()).build();

        @Override
        protected String doInBackground(String... params) {
            String requestBody = params[1];
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), requestBody);
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(params[0]);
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
        protected void onPostExecute(String response) {
            try {
                if (response != null) {
                    String keyJson;
                    Log.i("MABRACA", "onResponse: " + response);
                    JSONObject OResponse = new JSONObject(new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), response)));
                    Log.i("MABRACA", "onResponse: " + OResponse);
                    // isNull is true when R is absent or JSON null. In that case the new keys are
                    // encoded with the fixed Constantes keys, are installed, and the user is sent
                    // to login, while the local row keeps its pending state.
                    if (OResponse.isNull("R")) {
                        Log.i("MABRACA", "onResponse2: " + response);
                        Log.i("MABRACA", "onResponse2: " + OResponse);
                        String keyJ = new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, OResponse.getString("keyJ")));
                        String ivJ = new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, OResponse.getString("ivJ")));
                        String keyS = new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, OResponse.getString("keyS")));
                        String ivS = new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, OResponse.getString("ivS")));
                        Constantes.valid = true;
                        Keys.setKeyJson(keyJ);
                        Keys.setIvJson(ivJ);
                        Keys.setKeyString(keyS);
                        Keys.setIvString(ivS);
                        Intent intent = new Intent(getActivity(), Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        getActivity().finish();
                    }

                    else if (OResponse.getString("R").equals("0")) {
                        // R equal to "0" marks approval: the row is updated with batch, date,
                        // trace and result code, and its status is set to 1. The result code also
                        // becomes Constantes.Operacion for the result screen, and the rotated keys
                        // replace the current ones before navigation.
                        dialog_process.dismissWithAnimation();
                        keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("keyJ")));
                        String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("ivJ")));
                        String keyString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), OResponse.getString("keyS")));
                        String ivString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), OResponse.getString("ivS")));
                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("codR")));
                        transaccion.setUbii_id(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("ubiiID"))));
                        Log.i("UBII", "doLoginW: " + new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("lote"))));
                        transaccion.setLote(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("lote"))));
                        transaccion.setHora_process(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("fecha"))));
                        transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("codR"))));
                        transaccion.setReference(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("trace"))));
                        transaccion.setImage(R.drawable.ic_aprobada);
                        db.updateTrasaccion(transaccion);
                        db.updateTrasaccionStatus(transaccion, 1, new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("codR"))));
                        Keys.setKeyJson(keyJson);
                        Keys.setIvJson(ivJson);
                        Keys.setKeyString(keyString);
                        Keys.setIvString(ivString);
                        Intent intent = new Intent(getActivity(), Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        getActivity().finish();
                    } else if (OResponse.getString("R").equals("1")) {
                        dialog_process.dismissWithAnimation();
                        keyJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("keyJ")));
                        String ivJson = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("ivJ")));
                        String keyString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), OResponse.getString("keyS")));
                        String ivString = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), OResponse.getString("ivS")));
                        transaccion.setUbii_id(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("ubiiID"))));
                        transaccion.setHora_process(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("fecha"))));
                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("codS")));
                        transaccion.setLote(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("lote"))));
                        Log.i("UBII", "doLoginW: " + new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),OResponse.getString("lote"))));
                        transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("codR"))));
                        transaccion.setReference(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("trace"))));
                        transaccion.setImage(R.drawable.ic_rechazada);
                        db.updateTrasaccion(transaccion);
                        db.updateTrasaccionStatus(transaccion, 4, new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), OResponse.getString("codR"))));
                        Keys.setKeyJson(keyJson);
                        Keys.setIvJson(ivJson);
                        Keys.setKeyString(keyString);
                        Keys.setIvString(ivString);
                        Intent intent = new Intent(getActivity(), Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        getActivity().finish();
                    } else if (OResponse.getString("R").equals("4")) {
                        dialog_process.dismissWithAnimation();
                        db.updateTrasaccion(transaccion);
                        db.updateTrasaccionStatus(transaccion, 4, "91");
                        dologout();
                    }
                } else {
                    // A null response means doInBackground failed, so the row is closed with
                    // status 4 and code "91", and Activity_Process shows the timeout message held
                    // in Constantes.Operacion.
                    db.updateTrasaccion(transaccion);
                    db.updateTrasaccionStatus(transaccion, 4, "91");
                    Constantes.Operacion = "Timeout!, intente mas tarde";
                    Intent intent = new Intent(getActivity(), Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getActivity().finish();
                }
            } catch (JSONException e) {
                // Malformed or missing JSON fields land here before any key rotation, so Keys keep
                // their previous values. This path opens Activity_Process_New without the
                // transaction extra.
                e.printStackTrace();
                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, "91");
                Constantes.Operacion = "Error en la data";
                Intent intent = new Intent(getActivity(), Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            } catch (RuntimeException e) {
                // Unchecked failures during decoding, including a reply that cannot be decrypted,
                // close the row with status 4 and force a logout instead of showing a result.
                dialog_process.dismissWithAnimation();
                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, "91");
                dologout();
            } catch (Exception e) {
                // Any other checked exception closes the row as failed and opens Activity_Process
                // with a generic data error.
                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), "91")));
                Constantes.Operacion = "Error en la data";
                Intent intent = new Intent(getActivity(), Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }
        }
    }

    /**
     * Sends a logout request for the current user, encrypted with the fixed Constantes keys rather
     * than the rotated Keys, and uses its own keystore password. Failures while building it are
     * only printed, so no request is sent and the screen stays as it is.
     */
    private void dologout() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oper", "DoLogout");
            jsonObject.put("u", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));
            String uimei = new GetImei().setuImei(getActivity());
            // The identifier fallback matches sendC2P except that there is no ANDROID_ID branch: P
            // and later try getSerial, then a Build.SERIAL of 10 or more characters overrides it.
            // On Q and later, getSerial can throw and skip the request entirely.
            if (uimei == null) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (Build.getSerial().length() >= 15) {
                        requestBody = Build.getSerial().substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin15: "+requestBody);
                    } else {
                        if (Build.getSerial().length() == 14) {
                            requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin14: "+requestBody);
                        }
                        if (Build.getSerial().length() == 13) {
                            requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin13: "+requestBody);
                        }
                        if (Build.getSerial().length() == 12) {
                            requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin12: "+requestBody);
                        }
                        if (Build.getSerial().length() == 11) {
                            requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin11: "+requestBody);
                        }
                        if (Build.getSerial().length() == 10) {
                            requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin10: "+requestBody);
                        }
                        Log.i("UBII", "doLogin9: "+requestBody);
                    }
                }
                if (Build.SERIAL.length() >= 15) {
                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                    Log.i("UBII", "doLogin15: "+requestBody);
                } else {
                    if (Build.SERIAL.length() == 14) {
                        requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin14: "+requestBody);
                    }
                    if (Build.SERIAL.length() == 13) {
                        requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin13: "+requestBody);
                    }
                    if (Build.SERIAL.length() == 12) {
                        requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin12: "+requestBody);
                    }
                    if (Build.SERIAL.length() == 11) {
                        requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin11: "+requestBody);
                    }
                    if (Build.SERIAL.length() == 10) {
                        requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin10: "+requestBody);
                    }
                    Log.i("UBII", "doLogin9: "+requestBody);
                }
            } else {
                requestBody = uimei + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
            }
            // Uses the application context to read the keystore, so reading it does not depend on
            // the fragment's own context.
            KeyStore keyStore = Constantes.readKeyStore(getActivity().getApplicationContext());
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "SESSION_KEYSTORE_PASSWORD".toCharArray());
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
            // The logout handler captures this freshly built sslContext on construction, replacing
            // the context the payment request used.
            new OkHttpHandlerLogout().execute(Constantes.IP_SESSION + "/doc2plogout", requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the logout body with the same 20-second timeouts as the payment handler. The reply
     * content is never parsed; only whether it arrived is checked.
     */
    public class OkHttpHandlerLogout extends AsyncTask<String, String, String> {

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).sslSocketFactory(sslContext.getSocketFactory()).build();

        @Override
        protected String doInBackground(String... params) {
            String requestBody = params[1];
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), requestBody);
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(body);
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (response != null) {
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
                    // commit writes synchronously, so the cleared preferences are on disk before
                    // the login activity starts and reads them.
                    editor.commit();
                    Constantes.afiliado = null;
                    Constantes.valid = true;
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);
                    Intent intent = new Intent(getActivity(), Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getActivity().finish();
                } else {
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
                    Intent intent = new Intent(getActivity(), Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getActivity().finish();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public void goToC2P() {
    }

    /**
     * Reports whether either the GPS or the network provider is enabled; an exception from either
     * check counts as disabled, so the method returns false only when neither check succeeds with
     * true.
     */
    public boolean isLocationServiceEnabled() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled || network_enabled;

    }

    @Override
    public void onLocationChanged(Location location) {
        transaccion.setLongitud(location.getLongitude());
        transaccion.setLatitud(location.getLatitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location != null) {
            transaccion.setLongitud(location.getLongitude());
            transaccion.setLatitud(location.getLatitude());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Chooses a provider for coarse accuracy with no altitude, bearing or speed, applies the last
     * known fix immediately, and registers this fragment for further updates. Passing false to
     * getBestProvider allows a disabled provider to be chosen.
     */
    private void latitudlongitud() {
        locationManager = (LocationManager) getActivity().getSystemService(getContext().LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);   // Alta
        String myProvider = locationManager.getBestProvider(criteria, false);
        if (myProvider != null && !myProvider.equals("")) {
            // Returns silently when neither fine nor coarse location permission is granted; this
            // code does not request permission, so it must have been granted elsewhere.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location location = locationManager.getLastKnownLocation(myProvider);
            // Updates are requested no more often than every 20000 milliseconds and only after a
            // move of at least 1 metre; each update goes to onLocationChanged.
            locationManager.requestLocationUpdates(myProvider, 20000, 1, this);
            if (location != null) {
                onLocationChanged(location);
            }
        }
    }

}
