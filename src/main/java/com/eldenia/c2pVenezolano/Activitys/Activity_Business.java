/*
 * Fetches billing statistics from a server over TLS with a client key and shows them as two
 * amounts, a busiest-interval label, a line chart and a bar chart. onCreate binds the views, shows
 * a progress dialog and calls DoBusiness. DoBusiness encrypts affiliate values into a JSON
 * payload, puts a 15-character device id in front of it, builds the shared sslContext and starts
 * OkHttpHandler. That task posts the body off the main thread, then decrypts the reply, fills the
 * views and charts, and rotates the AES keys held in Keys. Reply code 4, or a runtime failure
 * while reading the reply, runs dologout; its task clears stored session entries, restores the
 * initial keys and opens the login screen.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Security.AES;
import com.eldenia.c2pVenezolano.Views.MyValueFormatter;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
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
 * The activity is also the chart selection listener, so the charting library calls onValueSelected
 * and onNothingSelected on it when either chart reports a selection.
 */
public class Activity_Business extends AppCompatActivity implements OnChartValueSelectedListener {

    /**
     * Bar chart, filled by initBarChart from the barras array inside the reply's promedio block.
     */
    private BarChart chart;
    /**
     * Line chart, filled by initLineChart from the intervalos array inside the reply's hora block;
     * onValueSelected animates this chart.
     */
    private LineChart chart2;
    /**
     * DoBusiness and dologout rebuild this before starting a task. OkHttpHandler and
     * OkHttpHandlerLogout read it in their client field initializers, so it must be initialised
     * before either task object is created, or construction throws.
     */
    private SSLContext sslContext;
    /**
     * Last body built: a 15-character device id in clear, then the Base64 text of the
     * AES-encrypted JSON payload. DoBusiness and dologout each overwrite it before sending.
     */
    private String requestBody;
    /**
     * Private preference file that holds the stored session entries; in this class only the logout
     * task writes to it, and only to remove entries.
     */
    private SharedPreferences settings;
    /**
     * Written only by the success branch of OkHttpHandler.onPostExecute.
     */
    private TextView amount_d, amount_m, time_d, month;
    private ImageButton btn_back;
    /**
     * One progress dialog for the whole screen. Later outcomes change its type and texts in place
     * instead of opening a new dialog, and each OK listener set on it goes back to Activity_Nav.
     */
    private SweetAlertDialog dialog_process;
    /**
     * Month names indexed by Calendar.MONTH, which runs from 0 to 11, so January is index 0 and
     * December is index 11.
     */
    private String[] MES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
    /**
     * Labels and amounts for the line chart (these two) and the bar chart (the next two). The
     * success branch of OkHttpHandler appends to them and passes each pair to its chart method;
     * the list index of an amount becomes its x value.
     */
    private ArrayList<String> stringLineArrayList = new ArrayList<>();
    private ArrayList<Double> doubleLineArrayList = new ArrayList<>();
    private ArrayList<String> stringBarArrayList = new ArrayList<>();
    private ArrayList<Double> doubleBarArrayList = new ArrayList<>();

    private final RectF onValueSelectedRectF = new RectF();

    /**
     * Sets the fullscreen window flags before setContentView so the layout is placed without the
     * status bar, then hands off to initComponents, which also starts the network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_business);

        initComponents();
    }

    /**
     * Views are bound and the dialog is shown before DoBusiness runs, because its error path and
     * the later reply handler both use dialog_process, the text views and the charts.
     */
    private void initComponents() {
        amount_d = (TextView) findViewById(R.id.amount_d);
        amount_m = (TextView) findViewById(R.id.amount_m);
        time_d = (TextView) findViewById(R.id.time_d);
        month = (TextView) findViewById(R.id.month);
        // The same preference file the logout task clears, opened in private mode.
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);

        chart = (BarChart) findViewById(R.id.chart1);
        chart2 = (LineChart) findViewById(R.id.chart2);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        // The back button and the system back key both go to Activity_Nav. CLEAR_TASK together
        // with NEW_TASK empties the current task, so Activity_Nav becomes its root, and finish
        // closes this screen.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Business.this,
                        Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);;
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });
        // PROGRESS_TYPE shows a spinner; on failure the code later switches the same dialog to
        // ERROR_TYPE or WARNING_TYPE.
        dialog_process = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog_process.setTitleText("¡Conectando con el servidor!");
        dialog_process.setContentText("Espera por favor");
        dialog_process.show();

        DoBusiness();
    }

    /**
     * super.onBackPressed already finishes this activity. The Intent still starts Activity_Nav as
     * the root of a fresh task and applies the slide transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this,
                Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);;
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Builds and sends the statistics request. Four values from Constantes.afiliado are each
     * AES-encrypted with the JSON key and IV in Keys and Base64-encoded. The whole JSON text is
     * then encrypted with the string key and IV and added after the device id. Constantes.afiliado
     * must be set, or the first getter throws into the generic catch.
     */
    private void DoBusiness() {

        try {
            Log.i("UBII", "DoResumenC2PW: entro");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oper", "DoInteligencia");
            jsonObject.put("c_id", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                    Keys.getIvJson(), Constantes.afiliado.getAfiliado_id().getBytes()))));

            jsonObject.put("c_tid", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                    Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal_id().getBytes()))));
            jsonObject.put("u_id", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                    Keys.getIvJson(), Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            jsonObject.put("scod", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                    Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));

            // GetImei gives the preferred device id. When it yields null, the hardware serial is
            // used instead and padded or trimmed below.
            String imei = new GetImei().setuImei(this);

            Log.i("UBII", "doLoginW: " + imei);

            // Fallback id rules. A serial of 15 or more characters is cut to its first 15. One of
            // 10 to 14 characters gets zeros on the left up to 15: the 12-character ABCDEFGHIJKL
            // becomes 000ABCDEFGHIJKL. The same id goes encrypted into the imei field and in clear
            // into the body prefix.
            if (imei == null) {

                // Build.getSerial exists from API 28 on. Without the phone-state permission it
                // throws SecurityException, which reaches the generic catch and shows the
                // connection error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    if (Build.getSerial().length() >= 15) {
                        jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                                Keys.getIvJson(), Build.getSerial().substring(0, 15).getBytes()))));
                        requestBody = Build.getSerial().substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                                jsonObject.toString().getBytes())));
                    } else if (Build.getSerial().length() == 14) {
                        jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                                Keys.getIvJson(), ("0" + Build.getSerial()).getBytes()))));
                        requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                                jsonObject.toString().getBytes())));
                    }
                    // These length checks are separate ifs, not else branches. The lengths exclude
                    // each other, so at most one of them matches.
                    if (Build.getSerial().length() == 13) {
                        jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                                Keys.getIvJson(), ("00" + Build.getSerial()).getBytes()))));
                        requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                                jsonObject.toString().getBytes())));
                    }
                    if (Build.getSerial().length() == 12) {
                        jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                                Keys.getIvJson(), ("000" + Build.getSerial()).getBytes()))));
                        requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                                jsonObject.toString().getBytes())));
                    }
                    if (Build.getSerial().length() == 11) {
                        jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                                Keys.getIvJson(), ("0000" + Build.getSerial()).getBytes()))));
                        requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                                jsonObject.toString().getBytes())));
                    }
                    if (Build.getSerial().length() == 10) {
                        jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                                Keys.getIvJson(), ("00000" + Build.getSerial()).getBytes()))));
                        requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                                jsonObject.toString().getBytes())));
                    }
                }

                // This Build.SERIAL block is not in an else of the API 28 block. Whenever its
                // length falls in a handled range, it overwrites the imei field and the
                // requestBody built from getSerial.
                if (Build.SERIAL.length() >= 15) {
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                            Keys.getIvJson(), Build.SERIAL.substring(0, 15).getBytes()))));
                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                            jsonObject.toString().getBytes())));
                } else if (Build.SERIAL.length() == 14) {
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                            Keys.getIvJson(), ("0" + Build.SERIAL).getBytes()))));
                    requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                            jsonObject.toString().getBytes())));
                }
                if (Build.SERIAL.length() == 13) {
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                            Keys.getIvJson(), ("00" + Build.SERIAL).getBytes()))));
                    requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                            jsonObject.toString().getBytes())));
                }
                if (Build.SERIAL.length() == 12) {
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                            Keys.getIvJson(), ("000" + Build.SERIAL).getBytes()))));
                    requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                            jsonObject.toString().getBytes())));
                }
                if (Build.SERIAL.length() == 11) {
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                            Keys.getIvJson(), ("0000" + Build.SERIAL).getBytes()))));
                    requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                            jsonObject.toString().getBytes())));
                }
                // A serial shorter than 10 characters matches no branch in either block, so
                // requestBody stays as it was. On the only call, from initComponents, it is still
                // null, and the substring call below throws into the generic catch.
                if (Build.SERIAL.length() == 10) {
                    jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                            Keys.getIvJson(), ("00000" + Build.SERIAL).getBytes()))));
                    requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                            jsonObject.toString().getBytes())));
                }

            } else {
                // A non-null id from GetImei is used as it is, with no padding or trimming to 15
                // characters.
                jsonObject.put("imei", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                        Keys.getIvJson(), imei.getBytes()))));
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(),
                        jsonObject.toString().getBytes())));
            }

            // Replaces the first four characters of the body with 0104 and keeps the length. For a
            // 15-character id, only its last 11 characters remain ahead of the ciphertext. The
            // body must hold at least four characters or substring throws.
            requestBody = "0104"+requestBody.substring(4);
            // The same key store serves as trust store and as key store. The server certificate is
            // checked against its entries, and the key managers offer its private key when the
            // server asks for client authentication.
            KeyStore keyStore = Constantes.readKeyStore(getApplicationContext());

            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            KeyManagerFactory kmf = KeyManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
            KeyManager[] keyManagers = kmf.getKeyManagers();
            TrustManager[] trustManagers = tmf.getTrustManagers();

            // Must run before the handler below is constructed, because OkHttpHandler calls
            // getSocketFactory in its field initializer.
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            // The first task parameter is the URL and the second is the body. execute returns at
            // once, and the reply is handled in onPostExecute on the main thread.
            new OkHttpHandler().execute(Constantes.IP_BANK + "/doGraf", requestBody);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
            dialog_process.setTitleText("¡Aviso!");
            dialog_process.setContentText("Error al conectarse al servidor");
            dialog_process.setConfirmText("OK");
            dialog_process.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {

                    Intent intent = new Intent(Activity_Business.this,
                            Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);;
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            });
        }
    }

    /**
     * Ends the server session. Some payload values are encrypted with the initial JSON key and IV
     * from Constantes, others with the current ones in Keys, and the whole JSON is encrypted with
     * the initial string key and IV. The id prefix follows the same padding rules as DoBusiness,
     * without the 0104 replacement. Failures are only printed, so no logout task starts and the
     * screen does not change.
     */
    private void dologout() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oper", "DoC2PLogout");
            jsonObject.put("u", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC,
                    Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));
            jsonObject.put("u_id", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC,
                    Constantes.ivJsonC, Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            jsonObject.put("scod", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC,
                    Constantes.ivJsonC, Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            jsonObject.put("c_id", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC,
                    Constantes.ivJsonC, Constantes.afiliado.getAfiliado_id().getBytes()))));
            jsonObject.put("scod", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                    Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            jsonObject.put("banco", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                    Keys.getIvJson(), "0104".getBytes()))));
            jsonObject.put("version", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                    Keys.getIvJson(), "1.0.1".getBytes()))));
            jsonObject.put("so", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),
                    Keys.getIvJson(), "1".getBytes()))));

            // Same id resolution as DoBusiness: GetImei first, then the padded hardware serial.
            String imei = new GetImei().setuImei(this);

            if (imei == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    // Cuts a serial of 15 or more characters to 15. The else below pads 10 to 14
                    // characters with leading zeros to reach 15.
                    if (Build.getSerial().length() >= 15) {

                        requestBody = Build.getSerial().substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC,
                                jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin15: " + requestBody);

                    } else {
                        if (Build.getSerial().length() == 14) {
                            requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC,
                                    jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin14: " + requestBody);

                        }
                        if (Build.getSerial().length() == 13) {
                            requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC,
                                    jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin13: " + requestBody);
                        }
                        if (Build.getSerial().length() == 12) {
                            requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC,
                                    jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin12: " + requestBody);
                        }
                        if (Build.getSerial().length() == 11) {
                            requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC,
                                    jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin11: " + requestBody);
                        }
                        if (Build.getSerial().length() == 10) {
                            requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC,
                                    jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin10: " + requestBody);
                        }
                        Log.i("UBII", "doLogin9: " + requestBody);
                    }

                }

                // As in DoBusiness, this check runs on every API level and overwrites a body built
                // from getSerial when the length matches.
                if (Build.SERIAL.length() >= 15) {

                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                            Constantes.ivStringC, jsonObject.toString().getBytes())));
                    Log.i("UBII", "doLogin15: " + requestBody);

                } else {
                    if (Build.SERIAL.length() == 14) {
                        requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                                Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin14: " + requestBody);

                    }
                    if (Build.SERIAL.length() == 13) {
                        requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                                Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin13: " + requestBody);
                    }
                    if (Build.SERIAL.length() == 12) {
                        requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                                Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin12: " + requestBody);
                    }
                    if (Build.SERIAL.length() == 11) {
                        requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                                Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin11: " + requestBody);
                    }
                    if (Build.SERIAL.length() == 10) {
                        requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                                Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin10: " + requestBody);
                    }
                    Log.i("UBII", "doLogin9: " + requestBody);
                }
            } else {
                // A non-null id from GetImei is prepended unchanged.
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC,
                        jsonObject.toString().getBytes())));
            }

            // The TLS context is rebuilt here because OkHttpHandlerLogout also takes its socket
            // factory from sslContext when it is constructed.
            KeyStore keyStore = Constantes.readKeyStore(getApplicationContext());

            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            KeyManagerFactory kmf = KeyManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
            KeyManager[] keyManagers = kmf.getKeyManagers();
            TrustManager[] trustManagers = tmf.getTrustManagers();

            sslContext.init(keyManagers, trustManagers, new SecureRandom());

            // Posts to Constantes.IP_SESSION, not the Constantes.IP_BANK address DoBusiness uses.
            // OkHttpHandlerLogout.onPostExecute handles the result.
            new OkHttpHandlerLogout().execute(Constantes.IP_SESSION + "/doc2plogout", requestBody);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the statistics request on a background thread and applies the reply on the main
     * thread. As an inner class it reads the activity's sslContext, dialog, views and lists
     * directly.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {

        /**
         * Built when the task object is created, so sslContext must already be initialised.
         * Connect, write and read each time out after 20 seconds.
         */
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        /**
         * Expects params[0] as the URL and params[1] as the already-encrypted text, posted as
         * text/plain. Any network failure, including a timeout, is printed and returns null, which
         * onPostExecute reports as a connection error.
         */
        @Override
        protected String doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params[1]);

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

        /**
         * Decrypts the whole reply with the current string key and IV and branches on its R field:
         * 0 shows the figures and charts, 1 reports no transactions, and 4 logs out. Any other
         * value changes nothing on screen, so the progress dialog stays open.
         */
        @Override
        protected void onPostExecute(final String response) {

            try {

                Log.i("UBII", "onResponse: " + response);

                if (response != null) {

                    Log.i("UBII", "onResponse: " + response);

                    JSONObject jsonObject = new JSONObject(new String(AES.decode(Keys.getKeyString(),
                            Keys.getIvString(), response)));

                    if (jsonObject.getString("R").equals("0")) {

                        // The dialog is dismissed before the data is parsed, so a parse failure
                        // further down can still change the type of this same dialog object.
                        dialog_process.dismissWithAnimation();

                        // keyJ and ivJ are decrypted with the JSON key pair, and keyS and ivS with
                        // the string key pair. They are stored in Keys only at the end of this
                        // branch, after hora and promedio have been decrypted with the keys still
                        // in use.
                        String key = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("keyJ")));
                        String iv = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ivJ")));

                        String nkey = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("keyS")));
                        String niv = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("ivS")));

                        // The hora block holds the daily average, the busiest interval and the
                        // interval list for the line chart.
                        JSONObject jsonObject2 = new JSONObject(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("hora"))));




                        amount_d.setText("Bs. " + jsonObject2.getString("monto_prom_dia"));

                        Calendar cal = Calendar.getInstance();
                        // Calendar.MONTH is zero-based: in March get returns 2, so the label reads
                        // Bs facturados en Marzo. The month comes from the device clock, not from
                        // the reply.
                        month.setText("Bs facturados en "+MES[(cal.get(Calendar.MONTH))]);
                        // The busiest interval is shown as its fechaI and fechaF values joined by
                        // the word a.
                        time_d.setText(jsonObject2.getJSONObject("max_intervalo").getString("fechaI")+" a "+jsonObject2.getJSONObject("max_intervalo").getString("fechaF"));

                        // Each interval adds a label and an amount at the same index, so position
                        // i becomes x value i in the line chart. monto arrives as a string. A
                        // non-numeric value throws NumberFormatException, a RuntimeException,
                        // which the first catch below handles by logging out.
                        for (int i = 0; i < jsonObject2.getJSONArray("intervalos").length(); i++) {

                            JSONObject jsonObject3 = jsonObject2.getJSONArray("intervalos").getJSONObject(i);

                            stringLineArrayList.add(jsonObject3.getString("fecha"));

                            doubleLineArrayList.add(Double.parseDouble(jsonObject3.getString("monto")));
                        }

                        // create a new chart object
                        initLineChart(stringLineArrayList, doubleLineArrayList);//Creamos el grafico

                        // The promedio block holds the monthly amount and the barras list for the
                        // bar chart, decrypted with the same JSON key pair as hora.
                        JSONObject jsonObject4 = new JSONObject(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("promedio"))));

                        amount_m.setText("Bs. " + jsonObject4.getString("monto"));

                        for (int i = 0; i < jsonObject4.getJSONArray("barras").length(); i++) {

                            JSONObject jsonObject5 = jsonObject4.getJSONArray("barras").getJSONObject(i);

                            stringBarArrayList.add(jsonObject5.getString("fecha"));

                            doubleBarArrayList.add(Double.parseDouble(jsonObject5.getString("monto")));
                        }

                        // create a new chart object
                        initBarChart(stringBarArrayList, doubleBarArrayList);//Creamos el grafico

                        // Keys are rotated only after every decryption and chart call in this
                        // branch succeeds. If anything above throws, Keys keeps the old values.
                        Keys.setKeyJson(key);
                        Keys.setIvJson(iv);

                        Keys.setKeyString(nkey);
                        Keys.setIvString(niv);

                    } else if (jsonObject.getString("R").equals("1")) {

                        // No transactions: the keys are still rotated, and then the dialog becomes
                        // a warning whose OK returns to Activity_Nav.
                        String key = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("keyJ")));
                        String iv = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ivJ")));

                        String nkey = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("keyS")));
                        String niv = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("ivS")));

                        Keys.setKeyJson(key);
                        Keys.setIvJson(iv);

                        Keys.setKeyString(nkey);
                        Keys.setIvString(niv);

                        dialog_process.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                        dialog_process.setTitleText("¡Lo sentimos!");
                        dialog_process.setContentText("No posees transacciones");
                        dialog_process.setConfirmText("OK");
                        dialog_process.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                Intent intent = new Intent(Activity_Business.this,
                                        Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);;
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();

                            }
                        });

                    } else if (jsonObject.getString("R").equals("4")) {

                        // Code 4 only starts the logout request. The progress dialog is left as it
                        // is until the logout task moves to Activity_Login.
                        dologout();
                    }

                } else {
                    // A null response means doInBackground failed to get a body.
                    dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    dialog_process.setTitleText("¡Aviso!");
                    dialog_process.setContentText("Error al conectarse al servidor");
                    dialog_process.setConfirmText("OK");
                    dialog_process.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            Intent intent = new Intent(Activity_Business.this,
                                    Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);;
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();
                        }
                    });
                }

            } catch (RuntimeException e){
                // Unchecked failures while reading the reply, such as a monto that does not parse,
                // end the session through dologout instead of showing a dialog. This catch comes
                // before the generic one, so it takes every RuntimeException.
                dologout();

            } catch (JSONException e) {
                // Missing fields, or decrypted text that is not valid JSON, raise JSONException
                // and show a connection error that returns to Activity_Nav.
                e.printStackTrace();
                dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog_process.setTitleText("¡Aviso!");
                dialog_process.setContentText("Error al conectarse al servidor");
                dialog_process.setConfirmText("OK");
                dialog_process.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        Intent intent = new Intent(Activity_Business.this,
                                Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);;
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                });

            } catch (Exception e) {
                // Any remaining checked exception shows an error with a different title and the
                // same return to Activity_Nav.
                e.printStackTrace();
                dialog_process.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog_process.setTitleText("¡Error en la data!");
                dialog_process.setContentText("Error al conectarse con el servidor");
                dialog_process.setConfirmText("OK");
                dialog_process.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        Intent intent = new Intent(Activity_Business.this,
                                Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);;
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Sends the logout request and, when it finishes, clears the local session whatever the server
     * answered.
     */
    public class OkHttpHandlerLogout extends AsyncTask<String, String, String> {

        /**
         * Like the client in OkHttpHandler, it is created from sslContext when the task is
         * constructed and uses 20-second timeouts.
         */
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        /**
         * Same contract as OkHttpHandler.doInBackground: URL and encrypted body in, response text
         * out, or null on any failure.
         */
        @Override
        protected String doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params[1]);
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

        /**
         * Both branches do the same local cleanup, so a failed request still signs the user out on
         * the device. Stored entries are removed, the affiliate is cleared, the valid flag is set,
         * and Keys goes back to the initial Constantes values before Activity_Login opens as the
         * root of a new task.
         */
        @Override
        protected void onPostExecute(final String response) {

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

                    // commit writes synchronously before it returns, so the removals are on disk
                    // before the next screen starts.
                    editor.commit();
                    Constantes.afiliado = null;
                    Constantes.valid = true;
                    // Keys go back to the initial values in Constantes, which drops any keys
                    // rotated by earlier replies in this session.
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);

                    Intent intent = new Intent(Activity_Business.this,
                            Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);;
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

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

                    Intent intent = new Intent(Activity_Business.this,
                            Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);;
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing to do when a chart selection is cleared.
     */
    @Override
    public void onNothingSelected() {
    }

    /**
     * Animates the line chart's viewport over 500 ms to centre the selected entry's x and y, using
     * the y axis that the highlighted data set depends on.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

            chart2.centerViewToAnimated(
                    e.getX(),
                    e.getY(),
                    chart2.getData().getDataSetByIndex(h.getDataSetIndex())
                            .getAxisDependency(),
                    500);
    }

    /**
     * Configures chart2 and loads one line data set in which entry i has x = i and y = data[i],
     * while IndexAxisValueFormatter prints labels[i] at x = i. For example, labels [08, 09] with
     * data [150.0, 320.5] give points (0, 150) and (1, 320.5) labelled 08 and 09. Both lists are
     * read by the same index, so they must have equal length.
     */
    public void initLineChart(ArrayList<String> labels, ArrayList<Double> data) {

        chart2.setOnChartValueSelectedListener(this);

        chart2.getDescription().setEnabled(false);

        // With touch disabled, the chart ignores touch events, so the drag, scale, pinch and
        // highlight-per-drag settings below take effect only if touch is enabled again.
        chart2.setTouchEnabled(false);

        // Friction runs from 0 to below 1: 0 stops a fling at once, while 0.9 lets it slow down
        // gradually.
        chart2.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling and dragging
        chart2.setDragEnabled(true);
        chart2.setScaleEnabled(true);
        chart2.setDrawGridBackground(false);
        chart2.setHighlightPerDragEnabled(true);

        chart2.setPinchZoom(true);

        chart2.setBackgroundColor(Color.TRANSPARENT);
        chart2.animateX(1500); // animate calls invalidate()...
        chart2.getLegend().setEnabled(false);
        // Both y axes are hidden, but the data set below still depends on the right axis for its
        // scaling.
        chart2.getAxisLeft().setEnabled(false);
        chart2.getAxisRight().setEnabled(false);
        // 50 dp of extra space under the chart leaves room for the x labels drawn at the bottom.
        chart2.setExtraBottomOffset(50);

        XAxis xAxis = chart2.getXAxis();

        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        // Half a unit of padding at each end keeps the first and last points, at x = 0 and x =
        // size - 1, off the chart edges.
        xAxis.setSpaceMax(0.5f);
        xAxis.setSpaceMin(0.5f);

        ArrayList<Entry> yVals3 = new ArrayList<Entry>();

        for (int i = 0; i < data.size(); i++) {
            yVals3.add(new Entry(i, data.get(i).floatValue()));
        }

        // If the chart already holds data, the values are replaced in place. notifyDataChanged
        // recomputes the data's minimum and maximum, and notifyDataSetChanged makes the chart
        // recompute its axes; without both, the old ranges would stay. Otherwise a new data set is
        // built.
        if (chart2.getData() != null &&
                chart2.getData().getDataSetCount() > 0) {
            ((LineDataSet)chart2.getData().getDataSetByIndex(2)).setValues(yVals3);
            chart2.getData().notifyDataChanged();
            chart2.notifyDataSetChanged();

        }else {

            LineDataSet set1;

            set1 = new LineDataSet(yVals3, "DataSet 3");
            set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set1.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            set1.setCircleColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            // Fill alpha uses a 0 to 255 scale, so 65 is about a quarter of full opacity.
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.colorWithAlpha(ContextCompat.getColor(this, R.color.colorPrimary), 200));
            set1.setDrawCircleHole(false);
            set1.setHighLightColor(Color.rgb(0, 58, 73));
            // setColors replaces the single colour given by setColor above, so the line is drawn
            // in verde_oscuroVenezolano.
            set1.setColors(new int[] {
                    ContextCompat.getColor(this, R.color.verde_oscuroVenezolano)});
            // create a data object with the datasets
            LineData cData = new LineData(set1);
            // Colour and size of the value text drawn next to each point.
            cData.setValueTextColor(Color.parseColor("#5e5e5e"));
            cData.setValueTextSize(9f);

            // set data
            chart2.setData(cData);
        }

        // Forces a redraw once the data has been set or updated.
        chart2.invalidate();
    }

    /**
     * Configures chart and loads one bar data set: bar i sits at x = i with height data[i], and
     * labels[i] appears under it through IndexAxisValueFormatter. For example, labels [Lun, Mar]
     * with data [200.0, 0.0] give a bar of 200 at x 0 and a zero-height bar at x 1.
     */
    public void initBarChart(ArrayList<String> labels, ArrayList<Double> data) {

        chart.setOnChartValueSelectedListener(this);
        chart.setDrawBarShadow(false);
        // Each value is printed above its bar instead of inside it.
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);

        // If more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        // Asks for about seven x labels; granularity 1 keeps them on whole indices, where
        // IndexAxisValueFormatter has a label.
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));

        // One formatter instance is shared by both y axes.
        MyValueFormatter custom = new MyValueFormatter("$");

        YAxis leftAxis = chart.getAxisLeft();
        // The left axis is disabled, but its minimum of 0 still sets the range for the data set,
        // so bars grow from zero even when all amounts are large.
        leftAxis.setEnabled(false);
        leftAxis.setLabelCount(8, false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawLimitLinesBehindData(false);
        leftAxis.setDrawGridLinesBehindData(false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // 15 percent of extra range above the tallest bar leaves room for the value text drawn
        // above it.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawLimitLinesBehindData(false);
        rightAxis.setDrawGridLinesBehindData(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(false);

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < data.size(); i++) {
            yVals1.add(new BarEntry(i, data.get(i).floatValue()));
        }
        BarDataSet set1;

        // Reuse path: the first data set gets the new values, and both notify calls recompute the
        // ranges. Otherwise a new BarData holding one set is created.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);

            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();


        }else{

            // The set's label would appear only in the legend, which is disabled above.
            set1 = new BarDataSet(yVals1, "The year 2017");

            set1.setDrawIcons(false);

            set1.setColors(new int[] {
                    ContextCompat.getColor(this, R.color.verde_oscuroVenezolano)});

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data1 = new BarData(dataSets);
            data1.setValueTextSize(10f);
            // Each bar takes 0.9 of the one-unit slot between x values, which leaves a gap of 0.1
            // between neighbours.
            data1.setBarWidth(0.9f);

            chart.setData(data1);
        }

        // Redraws with the new data; unlike the line chart, no animation is started.
        chart.invalidate();
    }

}
