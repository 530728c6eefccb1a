/*
 * Takes an amount on a numeric keypad for a payer whose card and identity data arrive as a JSON
 * string in the launching intent, then sends an encrypted card charge to the bank server and moves
 * to a result screen. onCreate picks a layout and calls initcomponents, which parses the payload
 * into jsonObject, wires the keypad and starts location lookup; the keypad builds strMonto as a
 * string of cents that refreshAmount formats. The send button stores a Transaccion row and calls
 * sendTransaccionM, which posts through OkHttpHandler; the reply either finishes the payment, asks
 * for reconfirmation through doCheckBankM and OkHttpHandlerCheck, or ends the session through
 * dologout and OkHttpHandlerLogout. The shared transaccion object is filled by the location
 * callbacks, the send path and the reply handlers. Approved, declined and reconfirm replies
 * replace the static Keys, which the next request then uses.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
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
import java.text.NumberFormat;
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
 * Acts as its own click listener for the eleven keypad buttons, as a LocationListener for
 * LocationManager updates, and as the GoogleApiClient callback target, so location can reach
 * transaccion through either the fused last location or the platform provider.
 */
public class Activity_QR_Result extends AppCompatActivity implements View.OnClickListener,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{

    private TextView txt_name;
    private TextView txt_ci;
    private TextView txt_amount;
    /**
     * Slots 0 to 9 hold the digit keys and slot 10 holds the double-zero key; every slot is filled
     * in initcomponents before listeners are attached.
     */
    private Button[] btn = new Button[11];
    private Button btn_send;
    private ImageButton btn_Clear;
    /**
     * Amount in cents kept as a digit string whose first character stays "0", because it starts as
     * "0", digits are only appended, and the clear key only drops trailing characters or resets it
     * to "0". Integer.valueOf ignores that leading zero, so "0125" means 125 cents.
     */
    private String strMonto = "0";
    /**
     * Locale-formatted amount produced by the last refreshAmount call; sendTransaccionM stores it
     * as the display amount of the transaction.
     */
    private String monto_txt;
    /**
     * Integer cents parsed from strMonto; the send button reads it and only sends when it is above
     * zero.
     */
    private int montoTotal = 0;

    private NumberFormat nf;

    private SweetAlertDialog dialog_process;

    private DatabaseHelper db;

    /**
     * The payment being built and sent; location callbacks write its coordinates, sendTransaccionM
     * fills its request fields, and the reply handlers fill in the bank results before it is saved
     * and handed to the next screen.
     */
    private Transaccion transaccion = new Transaccion();
    /**
     * Local database row looked up by the ubiiID from a reconfirm reply; doCheckBankM chooses its
     * payload shape by whether this lookup returned null.
     */
    private Transaccion trans_Ubii = new Transaccion();


    protected RequestQueue aRequestQueue;
    /**
     * Built by sendTransaccionM and by dologout from the app keystore. OkHttpHandler and
     * OkHttpHandlerLogout read it in their field initializers, so it must be set before either
     * handler is constructed, or the constructor fails on a null context.
     */
    private SSLContext sslContext;
    /**
     * Device identifier followed by the Base64 text of the AES-encrypted request JSON; rebuilt
     * before each post and passed to the handler as its second parameter.
     */
    private String requestBody;

    private ProgressDialog pd;

    private ImageView btn_back;

    private GoogleApiClient googleApiClient;
    private LocationManager locationManager;

    /**
     * Parsed QR payload read for display and for every request field taken from the card; the
     * reply handlers declare a local with the same name, so they reach this one through
     * Activity_QR_Result.this.jsonObject.
     */
    private JSONObject jsonObject;

    /**
     * Set to false when neither GPS nor network location is enabled, and back to true in onResume
     * when a leftover progress dialog is closed.
     */
    private boolean gps = true;

    /**
     * Private preferences opened in onCreate; the logout handler removes the session entries from
     * this store.
     */
    private SharedPreferences settings;

    /**
     * Transaction id decrypted from a reply whose R is "5"; doCheckBankM uses it to find the
     * matching local row and, when there is none, sends it directly.
     */
    private String ubiiID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sets full screen before setContentView so the chosen layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Display metrics decide which of the four layouts is inflated below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.i("UBII", "onCreate: " + displayMetrics.densityDpi);
        Log.i("UBII", "onCreate: " + displayMetrics.heightPixels);
        Log.i("UBII", "onCreate: " + displayMetrics.widthPixels);

        // Tablets get the large layout when heightPixels is above 1800 and widthPixels is at least
        // 1000. Phones get the dense layout at 380 dpi or more, or at 320 dpi or more with a
        // height above 1200 and a width of at least 720. For example, a 320 dpi phone at 1280 by
        // 720 takes the dense layout, while the same density at 1184 by 720 falls back to the
        // regular one.
        if (Constantes.esTablet(getApplicationContext()))
        {
            if (displayMetrics.heightPixels > 1800 && displayMetrics.widthPixels >= 1000)
            {
                setContentView(R.layout.activity_qr_result_tablet_2560x1600);
            }
            else
            {
                setContentView(R.layout.activity_qr_result_tablet);
            }
        }
        else
        {
            if (displayMetrics.densityDpi >= 380 ||
                    (displayMetrics.densityDpi >= 320 && displayMetrics.heightPixels > 1200 &&
                            displayMetrics.widthPixels >= 720))
            {

                setContentView(R.layout.activity_qr_result_dpi);
            }
            else
            {

                setContentView(R.layout.activity_qr_result);
            }
        }

        // Opened here because only the logout handler uses it, and that can run at any point after
        // the screen starts.
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);

        // Has to come after setContentView, since every findViewById inside resolves against the
        // inflated layout.
        initcomponents();
    }

    @Override
    public void onBackPressed()
    {
        // Lets the default back handling run, then replaces the whole task with Activity_Nav so
        // this payment screen cannot be reached again by going back.
        super.onBackPressed();

        startActivity(new Intent(this, Activity_Nav.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        finish();
    }

    /**
     * Everything inside one try block depends on the QR payload. A JSONException from parsing or
     * from a missing "qr_name" or "qr_ci" key is only printed, and the steps after it (back arrow,
     * keypad, send button, first refresh) are then skipped.
     */
    private void initcomponents()
    {
        try
        {
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),
                    "proximanovasemibold.otf");

            // The intent extra holds the scanned QR result as JSON text; keys read from it here
            // and later are "qr_name", "qr_ci", "qr_id", "qr_card", "qr_date_card" and "qr_cvv".
            jsonObject = new JSONObject(getIntent().getStringExtra("ve.com.eldenia.RESULT"));

            txt_amount = (TextView) findViewById(R.id.txtMonto);

            strMonto = "0";

            txt_name = (TextView) findViewById(R.id.txt_name);
            txt_ci = (TextView) findViewById(R.id.txt_ci);

            txt_name.setTypeface(font);
            txt_ci.setTypeface(font);
            txt_amount.setTypeface(font);

            txt_name.setText(jsonObject.getString("qr_name"));

            // The displayed id keeps its raw form; the copies sent to the server strip prefix and
            // dots separately.
            txt_ci.setText("C.I: " + jsonObject.getString("qr_ci"));

            // On this first pass googleApiClient is still null, so it is only built here; it is
            // connected in onResume, which runs after onCreate and finds it non-null. onConnected
            // then copies the fused last location into transaccion.
            if (isLocationServiceEnabled())
            {
                if (googleApiClient == null)
                {
                    googleApiClient = new GoogleApiClient.Builder(this)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(LocationServices.API)
                            .build();
                }
                else if (googleApiClient != null)
                {
                    googleApiClient.connect();
                }

                // Falls back to LocationManager only while transaccion still holds latitude 0.1
                // and longitude 0.0, which means no location callback has written coordinates yet.
                if (transaccion.getLatitud() == 0.1 && transaccion.getLongitud() == 0.0)
                {
                    latitudlongitud();
                }
            }
            else
            {
                gps = false;
            }

            Log.i("UBII", "initcomponents: " + jsonObject.names());

            db = new DatabaseHelper(getApplicationContext());

            btn_back = (ImageView) findViewById(R.id.btn_back);

            // Does the same navigation as the back key but without calling the default back
            // handling, clearing the task and opening Activity_Nav.
            btn_back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(Activity_QR_Result.this, Activity_Nav.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                    finish();
                }
            });

            // Amounts are shown with at least two decimals in the Venezuelan locale, so 12345
            // cents is displayed as 123.45 with that locale's separators.
            nf = NumberFormat.getNumberInstance(Constantes.VENEZUELA_LOCALE);
            nf.setMinimumFractionDigits(2);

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
            btn[10] = (Button) findViewById(R.id.cmd_00);

            // All keypad buttons share this activity's onClick, which tells them apart by view id.
            for (int i = 0; i < btn.length; i++)
            {
                btn[i].setOnClickListener(this);
            }

            btn_Clear = (ImageButton) findViewById(R.id.cmd_C);

            // Removes the last typed digit. Example: "0125" has value 125 above zero, so it
            // becomes "012" and shows 0.12. A one-character string is first reset to "0", which
            // then takes the else branch, as does any string whose value is 0, such as "000" from
            // pressing zero twice.
            btn_Clear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (strMonto.length() == 1)
                    {
                        strMonto = "0";
                    }

                    // The value check comes before the length check, and strMonto is never empty
                    // here, because it is at least "0" after the reset above.
                    if (Integer.valueOf(strMonto) > 0 && strMonto.length() > 0)
                    {
                        strMonto = strMonto.substring(0, strMonto.length() - 1);
                        montoTotal = Integer.valueOf(strMonto);

                        if (montoTotal < 0)
                        {
                            return;
                        }

                    }
                    else
                    {
                        strMonto = "0";
                        montoTotal = 0;
                    }

                    refreshAmount();
                }
            });

            // The send button freezes the current amount, opens a progress dialog that stays up
            // until a reply handler or an error path closes it, and starts the request.
            btn_send = (Button) findViewById(R.id.btn_send);

            btn_send.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final int montoT = montoTotal;

                    // A zero amount shows a toast and sends nothing, so no database row is
                    // created.
                    if (montoT > 0)
                    {
                        dialog_process = new SweetAlertDialog(Activity_QR_Result.this, SweetAlertDialog.PROGRESS_TYPE);
                        dialog_process.setTitleText("¡Conectando con el banco!");
                        dialog_process.setContentText("Espera por favor");
                        dialog_process.show();

                        // The amount is stored in cents; sendTransaccionM later sends it as the
                        // decimal string of this long, for example "12345".
                        transaccion.setMonto(montoT);

                        sendTransaccionM();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "El monto debe ser mayor a cero", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Shows the initial 0.00 before any key is pressed.
            refreshAmount();

        }
        catch (JSONException e1)
        {
            e1.printStackTrace();

        }
    }

    /**
     * Coarse criteria with cost allowed; getBestProvider with false may return a provider that is
     * currently disabled. If neither location permission is granted the method returns without
     * requesting one, and the coordinates stay as they were.
     */
    private void latitudlongitud()
    {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        String provider = locationManager.getBestProvider(criteria, false);
        if (provider != null && !provider.equals(""))
        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            // A cached fix is applied at once through onLocationChanged, so transaccion gets
            // coordinates even before the first live update arrives.
            Location location = locationManager.getLastKnownLocation(provider);
            // Asks for updates at most every 20000 ms and after at least 1 metre of movement,
            // delivered to onLocationChanged.
            locationManager.requestLocationUpdates(provider, 20000, 1, this);
            if (location != null)
            {
                onLocationChanged(location);
            }
        }
    }

    /**
     * Parses strMonto and divides by 100 as a double, so "0123456" becomes 123456 cents and
     * 1234.56 on screen. Because addtoarray keeps strMonto under 11 characters and its first
     * character is "0", the largest value is 999999999, which fits in an int.
     */
    public void refreshAmount()
    {
        montoTotal = Integer.valueOf(strMonto);

        Log.i("UBII", "refreshAmount: " + montoTotal);

        // The same formatted text is kept in monto_txt for the request and shown in the amount
        // view.
        Double monto = montoTotal / 100d;
        monto_txt = nf.format(monto);

        txt_amount.setText(nf.format(monto));
    }

    /**
     * Maps the pressed view id to the text to append; the double-zero key adds two characters at
     * once, so it hits the length limit sooner.
     */
    @Override
    public void onClick(View v)
    {
        try
        {
            String digito = "";

            switch (v.getId())
            {

                case R.id.cmd_0:
                    digito = "0";
                    addtoarray(digito);
                    break;
                case R.id.cmd_1:
                    digito = "1";
                    addtoarray(digito);
                    break;
                case R.id.cmd_2:
                    digito = "2";
                    addtoarray(digito);
                    break;
                case R.id.cmd_3:
                    digito = "3";
                    addtoarray(digito);
                    break;
                case R.id.cmd_4:
                    digito = "4";
                    addtoarray(digito);
                    break;
                case R.id.cmd_5:
                    digito = "5";
                    addtoarray(digito);
                    break;
                case R.id.cmd_6:
                    digito = "6";
                    addtoarray(digito);
                    break;
                case R.id.cmd_7:
                    digito = "7";
                    addtoarray(digito);
                    break;
                case R.id.cmd_8:
                    digito = "8";
                    addtoarray(digito);
                    break;
                case R.id.cmd_9:
                    digito = "9";
                    addtoarray(digito);
                    break;
                case R.id.cmd_00:
                    digito = "00";
                    addtoarray(digito);
                    break;
            }

        }
        catch (Exception e)
        {
            Log.e("UBII", "Error: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Appends only if the result stays under 11 characters. Example: a 9-character strMonto
     * accepts one more digit but rejects "00", since that would make 11. refreshAmount runs either
     * way, so a rejected key still redraws the same amount.
     */
    public void addtoarray(String value)
    {
        try
        {
            String montoAddToArray = strMonto + value;

            if (montoAddToArray.length() < 11)
            {

                strMonto += value;
                Log.i("UBII", "montoAddToArray " + strMonto);
            }

            refreshAmount();

        }
        catch (Exception e)
        {
            Log.e("UBII", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fills transaccion with fixed request fields and payer data, inserts it locally to get an id,
     * builds a JSON object whose fields are each AES-encrypted with the JSON key and IV and
     * Base64-encoded, encrypts the whole object again with the string key and IV, prefixes the
     * device id, builds the TLS context and starts OkHttpHandler.
     */
    private void sendTransaccionM()
    {
        try
        {
            transaccion.setTipo_trasaccion("0200");
            // The stored id drops the "V-" prefix and the dots, so "V-1.234.567" becomes
            // "1234567"; an "E-" prefix is kept here but removed in the request field below.
            transaccion.setCedula(jsonObject.getString("qr_ci").replace("V-", "").replace(".", ""));
            transaccion.setCliente_id(Constantes.afiliado.getAfiliado_id());
            transaccion.setTipo_aplicacion("UBIIMOVIL");
            transaccion.setStatus(0);
            transaccion.setMonto_process(monto_txt);
            transaccion.setTipo_cuenta("Compra tarjeta de crédito");
            transaccion.setConcept("Compra tarjeta de crédito");
            transaccion.setCedula_process(jsonObject.getString("qr_ci"));

            String imeiT = "";

            GetImei getImei = new GetImei();

            // When GetImei returns null, a 15-character id is derived from Build.SERIAL: longer
            // serials are cut to their first 15 characters, and serials of 10 to 14 characters are
            // left-padded with zeros, so a 12-character serial gets "000" in front.
            if ((imeiT = getImei.setuImei(this)) == null)
            {

                if (Build.SERIAL.length() >= 15)
                {
                    transaccion.setImei(Build.SERIAL.substring(0, 15));
                }
                else
                {
                    if (Build.SERIAL.length() == 14)
                    {
                        transaccion.setImei("0" + Build.SERIAL);
                    }
                    if (Build.SERIAL.length() == 13)
                    {
                        transaccion.setImei("00" + Build.SERIAL);
                    }
                    if (Build.SERIAL.length() == 12)
                    {
                        transaccion.setImei("000" + Build.SERIAL);
                    }
                    if (Build.SERIAL.length() == 11)
                    {
                        transaccion.setImei("0000" + Build.SERIAL);
                    }
                    if (Build.SERIAL.length() == 10)
                    {
                        transaccion.setImei("00000" + Build.SERIAL);
                    }
                }
            }
            else
            {
                transaccion.setImei(imeiT);
            }

            // The row is inserted before the request is built, because the returned id is sent as
            // the request's ubiiID and later lets the reply handlers update the same row.
            long tReg = db.createTransaccion(transaccion);

            transaccion.setId(tReg);

            JSONObject jsonObject1 = new JSONObject();

            jsonObject1.put("oper", "Do200Credicard");
            // Each field follows the same pattern: bytes of the value, AES with the JSON key and
            // IV from Keys, then Base64 and a String. The values of Keys at this moment matter,
            // since the reply handlers replace them.
            jsonObject1.put("c_id", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_id().getBytes()))));
            jsonObject1.put("c_tid", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal_id().getBytes()))));
            jsonObject1.put("ubiiID", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Long.toString(transaccion.getId()).getBytes()))));
            jsonObject1.put("cafC", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_ccr().getBytes()))));
            jsonObject1.put("id", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_id").getBytes()))));
            // This copy removes "V-", "E-" and dots, so "E-1.234.567" becomes "1234567".
            jsonObject1.put("ci", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_ci").replace("V-", "").replace("E-", "").replace(".", "").getBytes()))));
            jsonObject1.put("pan", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_card").getBytes()))));
            jsonObject1.put("fExp", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_date_card").getBytes()))));
            jsonObject1.put("monto", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Long.toString(transaccion.getMonto()).getBytes()))));
            jsonObject1.put("imei", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
            jsonObject1.put("cafU", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
            jsonObject1.put("cvv", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_cvv").getBytes()))));
            jsonObject1.put("dir", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_direccion().getBytes()))));
            // Coordinates go as Double.toString text, so before any location arrives they are sent
            // as the initial 0.1 and 0.0 held by transaccion.
            jsonObject1.put("lat", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Double.toString(transaccion.getLatitud()).getBytes()))));
            jsonObject1.put("long", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Double.toString(transaccion.getLongitud()).getBytes()))));

            jsonObject1.put("u_id", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            jsonObject1.put("scod", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));

            // The bank code, version and "so" values are fixed literals rather than values from
            // the affiliate.
            jsonObject1.put("banco", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "0104".getBytes()))));
            jsonObject1.put("version", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1.0.1".getBytes()))));
            jsonObject1.put("so", new String(Base64.encodeBase64(
                    AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1".getBytes()))));

            String imei = "";

            // Calls GetImei again to choose the prefix; when it is null the serial-derived id
            // stored in transaccion is used, so the prefix always matches the "imei" field inside
            // the payload.
            if ((imei = getImei.setuImei(this)) == null)
            {
                // The outer layer uses the string key and IV, unlike the per-field JSON key and
                // IV, and the reply handlers decrypt the response with the string key and IV as
                // well.
                requestBody = transaccion.getImei() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(),
                        Keys.getIvString(), jsonObject1.toString().getBytes())));
                Log.i("UBII", "doLoginW: " + transaccion.getImei());
            }
            else
            {
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(),
                        Keys.getIvString(), jsonObject1.toString().getBytes())));
            }

            // The same keystore supplies both the trusted certificates and the client key, so the
            // server is checked against it and the app presents a client certificate from it.
            KeyStore keyStore = Constantes.readKeyStore(getApplicationContext());

            // Assigned before OkHttpHandler is created, because that handler's client reads
            // sslContext while it is being constructed.
            sslContext = SSLContext.getInstance("SSL");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());

            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            // The URL and body become params[0] and params[1] of doInBackground.
            new OkHttpHandler().execute(Constantes.IP_BANK + "/do200Ccr", requestBody);

        }
        catch (JSONException ex)
        {
            // Only printed: unlike the general catch below, this path neither closes the progress
            // dialog nor marks the stored row.
            ex.printStackTrace();
        }
        catch (Exception e)
        {
            // Covers failures such as keystore, TLS or encryption errors before the request
            // starts; the row is saved with status 4 and code "91", and the error text is put in
            // Constantes.Operacion for Activity_Process_New to show.
            e.printStackTrace();

            dialog_process.dismissWithAnimation();

            db.updateTrasaccion(transaccion);
            db.updateTrasaccionStatus(transaccion, 4, "91");

            Constantes.Operacion = "Error en al conectarse con el servidor";

            Intent intent = new Intent(Activity_QR_Result.this, Activity_Process_New.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Fired after googleApiClient.connect() in onResume; a null last location leaves the
     * coordinates already in transaccion.
     */
    @Override
    public void onConnected(Bundle bundle)
    {
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (location != null)
        {
            transaccion.setLongitud(location.getLongitude());
            transaccion.setLatitud(location.getLatitude());
        }

    }

    @Override
    public void onConnectionSuspended(int i)
    {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {

    }

    /**
     * Called by LocationManager updates and directly by latitudlongitud with a cached fix; each
     * call overwrites both coordinates.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        transaccion.setLongitud(location.getLongitude());
        transaccion.setLatitud(location.getLatitude());

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle)
    {

    }

    @Override
    public void onProviderEnabled(String s)
    {


    }

    @Override
    public void onProviderDisabled(String s)
    {


    }


    /**
     * Posts the charge request. Its client is built when the handler is constructed, with
     * 35-second connect, write and read timeouts and the socket factory from sslContext.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String>
    {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .writeTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        @Override
        protected String doInBackground(String... params)
        {
            // Sends the body as text/plain. OkHttp does not throw for HTTP error statuses, so any
            // response body is returned; null is returned only when the call or body read throws,
            // including on timeout.
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();

            try
            {
                Response response = client.newCall(request).execute();
                return response.body().string();

            }
            catch (Exception exception)
            {
                exception.printStackTrace();

                return null;
            }
        }

        /**
         * Runs on the main thread. A null body means the call failed; otherwise the text is
         * decrypted with the current string key and IV, parsed as JSON and dispatched on its "R"
         * value: "0", "1", "4" or "5".
         */
        @Override
        protected void onPostExecute(String strJson)
        {
            try
            {
                if (strJson != null)
                {
                    Log.i("UBII", "onResponse: " + strJson);

                    JSONObject jsonObject = new JSONObject(new String(AES.decode(Keys.getKeyString(),
                            Keys.getIvString(), strJson)));

                    Log.i("UBII", "onResponse: " + jsonObject);

                    // Approved reply. The new key pairs and every result field are decrypted with
                    // the current keys first; Keys is replaced only afterwards, because a decode
                    // after the swap would use the new keys on data encrypted with the old ones.
                    if (jsonObject.getString("R").equals("0"))
                    {
                        String keyJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("keyJ")));
                        String ivJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ivJ")));

                        String keyS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("keyS")));
                        String ivS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("ivS")));

                        dialog_process.dismissWithAnimation();

                        transaccion.setImage(R.drawable.ic_aprobada);
                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("codR")));
                        transaccion.setUbii_id(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ubiiID"))));
                        transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("codR"))));
                        transaccion.setLote(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("lote"))));
                        transaccion.setReference(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("trace"))));
                        // The decrypted bank code is turned into a display name by
                        // Constantes.getBankName before being stored.
                        transaccion.setBanco(Constantes.getBankName(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("banco")))));
                        transaccion.setHora_process(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("fecha"))));

                        Log.i("UBII", "onPostExecute: " + new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("banco"))));

                        // The row is saved, then its status is set to 1 with the decrypted codR;
                        // the declined branch uses status 4 instead.
                        db.updateTrasaccion(transaccion);
                        db.updateTrasaccionStatus(transaccion, 1, new String(AES.decode(Keys.getKeyJson(),
                                Keys.getIvJson(), jsonObject.getString("codR"))));

                        Keys.setKeyJson(keyJ);
                        Keys.setIvJson(ivJ);

                        Keys.setKeyString(keyS);
                        Keys.setIvString(ivS);

                        Intent intent = new Intent(Activity_QR_Result.this, Activity_Process.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The filled transaction is passed whole to Activity_Process, which opens
                        // in a cleared task so this screen cannot be returned to.
                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                        startActivity(intent);
                        finish();

                    }
                    else if (jsonObject.getString("R").equals("1"))
                    {

                        // Declined reply: same key handling as the approved branch, but the
                        // message comes from "codS", the image is the rejected one, and lote and
                        // the bank id are not set.
                        String keyJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("keyJ")));
                        String ivJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ivJ")));

                        String keyS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("keyS")));
                        String ivS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("ivS")));

                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("codS")));
                        transaccion.setImage(R.drawable.ic_rechazada);
                        transaccion.setHora_process(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("fecha"))));
                        transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("codR"))));
                        transaccion.setReference(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("trace"))));
                        transaccion.setBanco(Constantes.getBankName(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("banco")))));

                        db.updateTrasaccion(transaccion);
                        db.updateTrasaccionStatus(transaccion, 4, new String(AES.decode(Keys.getKeyJson(),
                                Keys.getIvJson(), jsonObject.getString("codR"))));

                        dialog_process.dismissWithAnimation();

                        Keys.setKeyJson(keyJ);
                        Keys.setIvJson(ivJ);

                        Keys.setKeyString(keyS);
                        Keys.setIvString(ivS);

                        Intent intent = new Intent(Activity_QR_Result.this, Activity_Process.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                        startActivity(intent);
                        finish();
                    }
                    else if (jsonObject.getString("R").equals("4"))
                    {
                        // An R of "4" closes the dialog and ends the session without replacing
                        // Keys or updating the stored row.
                        dialog_process.dismissWithAnimation();

                        dologout();
                    }
                    else if (jsonObject.getString("R").equals("5"))
                    {
                        // Outcome unknown: rotate keys and ask the bank to reconfirm
                        String keyJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("keyJ")));
                        // The progress dialog is left open here, so it keeps showing while the
                        // reconfirm request runs.
                        String ivJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ivJ")));

                        String keyS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("keyS")));
                        String ivS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("ivS")));

                        ubiiID = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ubiiID")));

                        // Keys are swapped before doCheckBankM runs, so the reconfirm request is
                        // encrypted with the keys this reply just delivered.
                        Keys.setKeyJson(keyJ);
                        Keys.setIvJson(ivJ);

                        Keys.setKeyString(keyS);
                        Keys.setIvString(ivS);

                        doCheckBankM();
                    }

                }
                else
                {

                    // A null body, from a network error or timeout in doInBackground, marks the
                    // row with status 4 and code "91" and opens Activity_Process_New with a
                    // connection error message.
                    db.updateTrasaccion(transaccion);
                    db.updateTrasaccionStatus(transaccion, 4, "91");

                    Constantes.Operacion = "Error en al conectarse con el servidor";

                    Intent intent = new Intent(Activity_QR_Result.this, Activity_Process_New.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();

                // Reached when the decrypted reply is not JSON or lacks a key such as "R", "codR"
                // or "keyJ"; the row is marked as failed the same way as a connection error, but
                // with a data error message.
                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, "91");

                Constantes.Operacion = "Error en la data";

                Intent intent = new Intent(Activity_QR_Result.this, Activity_Process_New.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
            catch (RuntimeException e)
            {
                // Any unexpected runtime failure ends the session, once the payment is recorded as failed
                dialog_process.dismissWithAnimation();

                // Since JSONException is checked and handled above, this branch gets unchecked
                // errors such as a NullPointerException; unlike the last catch it ends the session
                // instead of showing Activity_Process_New.
                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, "91");

                dologout();
            }
            catch (Exception e)
            {
                // Any remaining checked exception is handled like a data error: the row is marked
                // with status 4 and "91", and Activity_Process_New is shown.
                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, "91");

                Constantes.Operacion = "Error en la data";

                Intent intent = new Intent(Activity_QR_Result.this, Activity_Process_New.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }


        }

    }

    /**
     * Builds a two-part request: a "confirm" object naming the transaction to check and a "trx"
     * object repeating the charge fields, both encrypted per field with the JSON key and IV that
     * were just set from the "5" reply. The whole object is encrypted with the string key and IV
     * and posted to the reconfirm endpoint through OkHttpHandlerCheck.
     */
    private void doCheckBankM()
    {
        try
        {
            // Looks up the local row whose id matches the reply's ubiiID; the null check below
            // decides which payload shape is sent.
            this.trans_Ubii = db.getTransaccion(ubiiID);

            JSONObject jsonConfirm = new JSONObject();

            JSONObject jsonT = new JSONObject();

            String imeiT = "";

            GetImei getImei = new GetImei();

            // When GetImei returns null, the serial-derived id already stored in transaccion is
            // used.
            if ((imeiT = getImei.setuImei(this)) == null)
            {
                Log.i("UBII", "sendTransaccion: " + Build.SERIAL.length());
                imeiT = transaccion.getImei();

            }

            // With a stored row, confirm takes its ubiiID and status string, and trx carries
            // "cafB" instead of "cafU". Without one, confirm sends the reply's ubiiID with a fixed
            // codR of "91", and trx carries "cafU".
            if (trans_Ubii != null)
            {


                jsonConfirm.put("oper", "reConfirm");
                jsonConfirm.put("ubiiID", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), trans_Ubii.getUbii_id().getBytes()))));
                jsonConfirm.put("codR", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), trans_Ubii.getStatus_string().getBytes()))));
                jsonConfirm.put("imei", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), imeiT.getBytes()))));
                jsonConfirm.put("cafU", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                jsonConfirm.put("cafB", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                jsonConfirm.put("dir", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                jsonConfirm.put("tipoC", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_tipoc().getBytes()))));


                jsonT.put("oper", "Do200Credicard");
                jsonT.put("c_id", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_id().getBytes()))));
                jsonT.put("c_tid", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal_id().getBytes()))));
                jsonT.put("ubiiID", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Long.toString(transaccion.getId()).getBytes()))));
                jsonT.put("id", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_id").getBytes()))));
                // In this branch the id loses "V-" and dots; the branch below removes only "V-",
                // and neither removes "E-".
                jsonT.put("ci", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_ci").replace("V-", "").replace(".", "").getBytes()))));
                jsonT.put("pan", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_card").getBytes()))));
                jsonT.put("fExp", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_date_card").getBytes()))));
                jsonT.put("monto", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Long.toString(transaccion.getMonto()).getBytes()))));
                jsonT.put("imei", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));

                jsonT.put("cafB", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));

                jsonT.put("cvv", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_cvv").getBytes()))));
                jsonT.put("dir", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                jsonT.put("lat", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Double.toString(transaccion.getLatitud()).getBytes()))));
                jsonT.put("long", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Double.toString(transaccion.getLongitud()).getBytes()))));


            }
            else
            {

                jsonConfirm.put("oper", "reConfirm");
                jsonConfirm.put("ubiiID", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), ubiiID.getBytes()))));
                jsonConfirm.put("codR", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "91".getBytes()))));
                jsonConfirm.put("imei", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), imeiT.getBytes()))));
                jsonConfirm.put("cafU", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                jsonConfirm.put("cafB", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
                jsonConfirm.put("dir", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                jsonConfirm.put("tipoC", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_tipoc().getBytes()))));


                jsonT.put("oper", "Do200Credicard");
                jsonT.put("c_id", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_id().getBytes()))));
                jsonT.put("c_tid", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal_id().getBytes()))));
                jsonT.put("ubiiID", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Long.toString(transaccion.getId()).getBytes()))));
                jsonT.put("id", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_id").getBytes()))));
                jsonT.put("ci", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_ci").replace("V-", "").getBytes()))));
                jsonT.put("pan", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_card").getBytes()))));
                jsonT.put("fExp", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_date_card").getBytes()))));
                jsonT.put("monto", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Long.toString(transaccion.getMonto()).getBytes()))));
                jsonT.put("imei", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                jsonT.put("cafU", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
                jsonT.put("cvv", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("qr_cvv").getBytes()))));
                jsonT.put("dir", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_direccion().getBytes()))));
                jsonT.put("lat", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Double.toString(transaccion.getLatitud()).getBytes()))));
                jsonT.put("long", new String(Base64.encodeBase64(
                        AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Double.toString(transaccion.getLongitud()).getBytes()))));
            }

            // The server receives a single object with "confirm" and "trx" keys rather than flat
            // fields.
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("confirm", jsonConfirm);
            jsonObject1.put("trx", jsonT);

            // A third GetImei call picks the prefix; when it is null, imeiT from above is used, so
            // the prefix matches the confirm "imei" field.
            String imei = getImei.setuImei(this);

            Log.i("UBII", "doLoginW: " + imei);

            if (imei == null)
            {
                requestBody = imeiT + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(),
                        Keys.getIvString(), jsonObject1.toString().getBytes())));

            }
            else
            {
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(),
                        Keys.getIvString(), jsonObject1.toString().getBytes())));
            }

            // The handler's client sets no socket factory, so this request uses OkHttp's default
            // TLS setup instead of sslContext.
            new OkHttpHandlerCheck().execute(Constantes.IP_BANK + "/doreconfirm", requestBody);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Posts the reconfirm request with 20-second timeouts and no custom socket factory;
     * doInBackground matches OkHttpHandler's, returning the body text or null on any exception.
     */
    public class OkHttpHandlerCheck extends AsyncTask<String, String, String>
    {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        @Override
        protected String doInBackground(String... params)
        {
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();

            try
            {
                Response response = client.newCall(request).execute();
                return response.body().string();

            }
            catch (Exception exception)
            {
                exception.printStackTrace();

                return null;

            }
        }

        /**
         * Handles reconfirm replies like OkHttpHandler does, except there is no "5" branch: an R
         * other than "0", "1" or "4" changes nothing, and the progress dialog stays shown.
         */
        @Override
        protected void onPostExecute(final String strJson)
        {
            try
            {
                if (strJson != null)
                {
                    Log.i("UBII", "onResponse: " + strJson);

                    JSONObject jsonObject = new JSONObject(new String(AES.decode(Keys.getKeyString(),
                            Keys.getIvString(), strJson)));

                    Log.i("UBII", "onResponse: " + jsonObject);

                    // Approved on reconfirm: like the first approval, but it also sets
                    // cedula_process and does not set the reference or bank, so those keep any
                    // values set earlier.
                    if (jsonObject.getString("R").equals("0"))
                    {
                        String keyJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("keyJ")));
                        String ivJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ivJ")));

                        String keyS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("keyS")));
                        String ivS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("ivS")));

                        dialog_process.dismissWithAnimation();

                        transaccion.setImage(R.drawable.ic_aprobada);

                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("codR")));

                        transaccion.setUbii_id(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ubiiID"))));
                        transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("codR"))));
                        transaccion.setLote(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("lote"))));
                        // Qualified with the activity, because the local jsonObject here is the
                        // decrypted reply and not the QR payload.
                        transaccion.setCedula_process(Activity_QR_Result.this.jsonObject.getString("qr_ci"));
                        transaccion.setHora_process(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("fecha"))));

                        db.updateTrasaccion(transaccion);
                        db.updateTrasaccionStatus(transaccion, 1, new String(AES.decode(Keys.getKeyJson(),
                                Keys.getIvJson(), jsonObject.getString("codR"))));

                        // Keys is replaced only after all reply fields are decoded with the keys
                        // used for the reconfirm request.
                        Keys.setKeyJson(keyJ);
                        Keys.setIvJson(ivJ);

                        Keys.setKeyString(keyS);
                        Keys.setIvString(ivS);

                        Intent intent = new Intent(Activity_QR_Result.this, Activity_Process.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                        startActivity(intent);

                        finish();

                    }
                    else if (jsonObject.getString("R").equals("1"))
                    {

                        // Declined on reconfirm: sets lote, time and status text, and stores
                        // status 4 with codR; the message shown comes from "codS".
                        String keyJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("keyJ")));
                        String ivJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ivJ")));

                        String keyS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("keyS")));
                        String ivS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("ivS")));

                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("codS")));
                        transaccion.setImage(R.drawable.ic_rechazada);
                        transaccion.setCedula_process(Activity_QR_Result.this.jsonObject.getString("qr_ci"));
                        transaccion.setLote(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("lote"))));
                        transaccion.setHora_process(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("fecha"))));
                        transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("codR"))));

                        db.updateTrasaccion(transaccion);
                        db.updateTrasaccionStatus(transaccion, 4, new String(AES.decode(Keys.getKeyJson(),
                                Keys.getIvJson(), jsonObject.getString("codR"))));

                        dialog_process.dismissWithAnimation();

                        Keys.setKeyJson(keyJ);
                        Keys.setIvJson(ivJ);

                        Keys.setKeyString(keyS);
                        Keys.setIvString(ivS);

                        Intent intent = new Intent(Activity_QR_Result.this, Activity_Process.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                        startActivity(intent);

                        finish();
                    }
                    else if (jsonObject.getString("R").equals("4"))
                    {
                        dialog_process.dismissWithAnimation();

                        dologout();

                    }

                }
                else
                {

                    // A failed reconfirm call records the row with status 4 and "91" and shows the
                    // connection error, just like a failed first request.
                    db.updateTrasaccion(transaccion);
                    db.updateTrasaccionStatus(transaccion, 4, "91");

                    Constantes.Operacion = "Error en al conectarse con el servidor";

                    Intent intent = new Intent(Activity_QR_Result.this, Activity_Process_New.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();

                // A reply that cannot be parsed, or lacks a needed key, is treated as a data error
                // with the same status and "91" code.
                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, "91");

                Constantes.Operacion = "Error en la data";

                Intent intent = new Intent(Activity_QR_Result.this, Activity_Process_New.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                finish();

            }
            catch (Exception e)
            {
                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, "91");

                Constantes.Operacion = "Error en la data";

                Intent intent = new Intent(Activity_QR_Result.this, Activity_Process_New.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                finish();

            }

        }

    }

    /**
     * Closes a progress dialog left open, for example after returning from another app, and resets
     * gps. It then repeats the location setup from initcomponents, and this is where an already
     * built googleApiClient gets connected.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (dialog_process != null && dialog_process.isShowing())
        {
            dialog_process.dismissWithAnimation();
            gps = true;
        }

        if (isLocationServiceEnabled())
        {
            if (googleApiClient == null)
            {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            else if (googleApiClient != null)
            {
                googleApiClient.connect();
            }

            // Retries the platform provider each time the screen resumes while no coordinates have
            // been written.
            if (transaccion.getLatitud() == 0.1 && transaccion.getLongitud() == 0.0)
            {
                latitudlongitud();
            }
        }
        else
        {
            gps = false;
        }

    }

    /**
     * Returns true if either the GPS or the network provider is enabled; an exception from
     * isProviderEnabled counts as disabled for that provider.
     */
    public boolean isLocationServiceEnabled()
    {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled=false,network_enabled=false;

        try{
            gps_enabled= locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}

        try{
            network_enabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}

        if(gps_enabled || network_enabled){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Posts the logout request with 20-second timeouts, using sslContext, which dologout rebuilds
     * just before constructing this handler.
     */
    public class OkHttpHandlerLogout extends AsyncTask<String, String, String>
    {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        @Override
        protected String doInBackground(String... params)
        {
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();

            try
            {
                Response response = client.newCall(request).execute();
                return response.body().string();

            }
            catch (Exception exception)
            {
                exception.printStackTrace();

                return null;

            }
        }

        /**
         * Both branches do the same cleanup, so the session ends locally whether or not the server
         * answered, and the reply body is never read.
         */
        @Override
        protected void onPostExecute(String strJson)
        {
            try
            {
                if (strJson != null)
                {
                    // Removes the stored session entries and commits synchronously, so the login
                    // screen started next cannot read stale values.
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

                    // Clears the in-memory affiliate and resets Keys to the default pairs in
                    // Constantes, the same pairs dologout used to encrypt the logout request.
                    Constantes.afiliado = null;
                    Constantes.valid = true;

                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);

                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);

                    // Login opens in a new cleared task, so no earlier payment screen stays
                    // reachable by going back.
                    Intent intent = new Intent(Activity_QR_Result.this, Activity_Login.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    finish();

                }
                else
                {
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

                    Intent intent = new Intent(Activity_QR_Result.this, Activity_Login.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    finish();

                }

            }
            catch (NullPointerException e)
            {
                // Only a NullPointerException is caught here; other exceptions from this callback
                // are not handled.
                e.printStackTrace();

            }

        }

    }

    /**
     * Builds a logout request carrying the encrypted user name under "u". It uses the default key
     * pairs from Constantes instead of the rotated Keys, because the logout handler resets Keys to
     * those same defaults. The device id prefix follows the same serial rules as sendTransaccionM.
     * Any exception, including a null Constantes.afiliado, is only printed, and then no request is
     * sent and the screen stays as it is.
     */
    private void dologout()
    {

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oper", "DoLogout");
            // The user name is the only field and uses the default JSON key and IV; the whole
            // object is then encrypted with the default string key and IV.
            jsonObject.put("u", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));

            GetImei getImei = new GetImei();

            String imei = "";

            // When GetImei returns null, the serial is cut to 15 characters or zero-padded from 10
            // to 14 characters, as in sendTransaccionM, but it is written straight into
            // requestBody.
            if ((imei = getImei.setuImei(this)) == null)
            {

                if (Build.SERIAL.length() >= 15)
                {
                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                            Constantes.ivStringC, jsonObject.toString().getBytes())));
                }
                else
                {
                    if (Build.SERIAL.length() == 14)
                    {
                        requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                                Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 13)
                    {
                        requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                                Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 12)
                    {
                        requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                                Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 11)
                    {
                        requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                                Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }
                    if (Build.SERIAL.length() == 10)
                    {
                        requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                                Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }
                }
            }
            else
            {
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC,
                        Constantes.ivStringC, jsonObject.toString().getBytes())));
            }

            // The TLS context is rebuilt from the keystore here because OkHttpHandlerLogout reads
            // sslContext in its field initializer; this also covers the case where no charge
            // request has created it yet.
            KeyStore keyStore = Constantes.readKeyStore(getApplicationContext());

            sslContext = SSLContext.getInstance("SSL");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());

            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            // This request goes to the session server rather than the bank server used by the
            // charge and reconfirm calls.
            new OkHttpHandlerLogout().execute(Constantes.IP_SESSION + "/doc2plogout", requestBody);


        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }


    }


}
