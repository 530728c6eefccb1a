/*
 * Shows a summary of the merchant's payments: a three-bar chart of approved, rejected and reversed
 * counts, a total amount and a scrolling list of rows. On start it checks a session flag in shared
 * preferences. It then either redraws from data kept in static Constantes fields or builds a
 * doubly encrypted request and posts it on a background task. Replies are decrypted and either
 * fill the screen and the static cache, trigger a reconfirmation call, show a warning or force a
 * logout; most replies carry the next key set, which is installed in Keys only after the reply has
 * been decoded with the current one. sslContext must be initialised before any handler that reads
 * it is constructed, and every exit path clears the task and opens another screen.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.app.Dialog;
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.eldenia.c2pVenezolano.BarChart.BarChartModel;
import com.eldenia.c2pVenezolano.BarChart.Barchart;
import com.eldenia.c2pVenezolano.Helper.DatabaseHelper;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Security.AES;
import com.eldenia.c2pVenezolano.Views.ResumenAdapter;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static org.apache.commons.codec.binary.Base64.encodeBase64;

/**
 * Activity whose state lives partly in its own fields and partly in static Constantes and Keys
 * values shared with other screens; the response handlers change both from onPostExecute, which
 * runs on the main thread.
 */
public class Activity_Resumen extends AppCompatActivity {

    /**
     * Opened in initcomponents and read only by doCheck, to look up a locally stored transaction
     * by ubiiID.
     */
    private DatabaseHelper db;
    protected RequestQueue aRequestQueue;
    /**
     * Result of the database lookup in doCheck; null selects the branch that sends the raw ubiiID
     * with a fixed status literal instead of the stored transaction's own values.
     */
    private Transaccion trans_Ubii;
    /**
     * Output shared by the three request builders: each one assigns it, and the value it holds
     * when execute is called is what gets posted. Because it is a field, a path that assigns
     * nothing leaves the body from an earlier call in place.
     */
    private String requestBody;
    /**
     * Built from the app keystore in DoResumenC2P and dologout. OkHttpHandler and
     * OkHttpHandlerLogout read it in their field initialisers, so it must be set before those task
     * objects are created.
     */
    private SSLContext sslContext;
    /**
     * Scratch value for the current row's icon, overwritten on every pass of the transaction loop
     * before the row is built.
     */
    private int ic_status_image;
    /**
     * Per-row label: a fixed text when the row's Banco code is 0175, otherwise null; it is passed
     * to each Transaccion next to the name from Constantes.getBankName.
     */
    private String bank;
    /**
     * Preferences file read in onCreate for the session flag and cleared by the logout handler.
     */
    private SharedPreferences settings;
    /**
     * Set from the reply that has R equal to 5 and read by doCheck, which runs right after it is
     * assigned.
     */
    private String ubiiID;
    private NumberFormat nf;
    /**
     * Chart view that receives three bars from whichever path fills the screen.
     */
    private Barchart barChartHorizontal;
    /**
     * Progress dialog created only on the network path of initcomponents. The handlers reuse this
     * same dialog to show warnings or errors by changing its type, rather than opening new
     * dialogs.
     */
    private SweetAlertDialog dialog_process;
    private RecyclerView rv;
    private LinearLayoutManager llm;
    /**
     * Total amount label and its caption; both paths make them visible only once a total is
     * available to set.
     */
    private TextView txt_amount, txt_name_amount;
    private ImageButton btn_back;

    Dialog dialog_new;

    /**
     * Runs full screen in portrait, picks a layout from the display size, then lets the screen
     * proceed only when the stored session flag is set.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        getWindow ( ).setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        // Raw display size in pixels is logged and then used for the layout choice below.
        DisplayMetrics metrics = new DisplayMetrics ( );
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.i ( "UBII" , "onCreate: " + metrics.densityDpi );
        Log.i ( "UBII" , "onCreate: " + metrics.heightPixels );
        Log.i ( "UBII" , "onCreate: " + metrics.widthPixels );
        // Only tablets taller than 1800 px and at least 1000 px wide get the large layout. A
        // 1600x2560 portrait display qualifies; an 800x1280 one falls back to the default layout,
        // as do all non-tablets.
        if( Constantes.esTablet(getApplicationContext())){
            if((metrics.heightPixels > 1800) && (metrics.widthPixels >= 1000)){
                setContentView ( R.layout.activity_resumen_2560x1600 );
            }else{
                setContentView ( R.layout.activity_resumen );
            }
        }else{
            setContentView ( R.layout.activity_resumen );
        }

        // SES equal to 1 marks an open session; any other value, including a missing key, which
        // reads as 0, sends the user to login.
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", MODE_PRIVATE);
        if(settings.getInt("ve.com.eldenia.SES",0) == 1){
            initcomponents ( );
        }else{
            // commit writes synchronously, so the flag is gone from storage before the login
            // screen starts and reads preferences.
            SharedPreferences.Editor editor = settings.edit ( );
            editor.remove ( "ve.com.eldenia.SES" );
            editor.commit ( );
            // NEW_TASK together with CLEAR_TASK removes this screen and everything beneath it from
            // the back stack, so back from login cannot return here.
            Intent in = new Intent(Activity_Resumen.this,Activity_Login.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            startActivity ( in );
            overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
            Activity_Resumen.this.finish ( );
        }


    }

    /**
     * super already finishes the activity, but the rest still runs and replaces the task with the
     * navigation screen. Resetting Constantes.bill makes the next visit to this screen fetch fresh
     * data instead of redrawing the cache.
     */
    @Override
    public void onBackPressed ( ) {
        super.onBackPressed ( );
        Constantes.bill = false;
        Intent in = new Intent(Activity_Resumen.this,Activity_Nav.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity ( in );
        overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
        Activity_Resumen.this.finish ( );
    }

    /**
     * Binds views and fonts, then uses Constantes.bill to choose between the cached path and the
     * network path. It must run after setContentView, because every view here is looked up by id
     * in the chosen layout.
     */
    private void initcomponents ( ) {
        dialog_new = new Dialog ( Activity_Resumen.this );
        btn_back = (ImageButton)findViewById ( R.id.btn_back );
        // Back button does the same as the system back key: clears the bill flag and replaces the
        // task with the navigation screen.
        btn_back.setOnClickListener ( new View.OnClickListener ( ) {@Override public void onClick ( View v ) {
                Constantes.bill = false;
                Intent in = new Intent(Activity_Resumen.this,Activity_Nav.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity ( in );
                overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
                Activity_Resumen.this.finish ( );
            }
        } );
        // Font is loaded from the app assets on every start; a missing file makes createFromAsset
        // throw and the activity fail to start.
        Typeface font_bold = Typeface.createFromAsset ( getApplicationContext ( ).getAssets (), "proximanovasemibold.otf" );
        TextView txt_name_activity = (TextView)findViewById ( R.id.txt_name_activity );
        txt_name_activity.setTypeface ( font_bold );
        txt_amount = (TextView)findViewById ( R.id.txt_amount );
        txt_name_amount = (TextView)findViewById ( R.id.txt_name_amount );
        txt_amount.setTypeface ( font_bold );
        txt_name_amount.setTypeface ( font_bold );
        db = new DatabaseHelper ( getApplicationContext ( ) );
        barChartHorizontal = ( Barchart ) findViewById ( R.id.bar_chart_horizontal );
        // bill false shows progress and posts a request; bill true redraws from static fields
        // filled by an earlier successful reply, with no dialog and no network call.
        if(!Constantes.bill){
            dialog_process = new SweetAlertDialog( Activity_Resumen.this , SweetAlertDialog.PROGRESS_TYPE);
            dialog_process.setTitleText ("¡Conectando con el servidor!");
            dialog_process.setContentText ( "Espera por favor" );
            // Dialog is shown before the request is built, so the generic catch in DoResumenC2P
            // has a visible dialog to turn into an error message.
            dialog_process.show ( );
            DoResumenC2P ( );
        }else{
            DoResumenC2PBill ( );
        }
    }

    /**
     * Rebuilds the chart, the total and the list only from Constantes: promA, promRech, promRever,
     * dataResumen, dataCant, dataColor, Total_Sum and transaccionList. The handlers' R equal to 0
     * branches write all of these except dataColor, so this path shows whatever the last
     * successful reply stored.
     */
    private void DoResumenC2PBill ( ) {
        rv=(RecyclerView)findViewById(R.id.rv_resumen);
        rv.setHasFixedSize(true);
        llm = new LinearLayoutManager ( getApplicationContext ( ) );
        rv.setLayoutManager(llm);
        this.barChartHorizontal=(Barchart) findViewById(R.id.bar_chart_horizontal);
        // Exactly three bars; index i selects value, colour, text, count and icon in the order
        // approved, rejected, reversed, so each indexed array needs at least three entries.
        for(int i = 0 ; i<3 ; i++){
            BarChartModel it =new BarChartModel();
            if(i == 0){
                it.setBarValue(Constantes.promA);
                it.setBarColor(Constantes.dataColor[i]);
                it.setBarTag(null);
                it.setBarText ( Constantes.dataResumen[i] );
                it.setBarTextCant ( Constantes.dataCant[i] );
                it.setBarImg ( R.drawable.ic_aprobadas_blanco );
            }
            if(i == 1){
                it.setBarValue(Constantes.promRech);
                it.setBarColor(Constantes.dataColor[i]);
                it.setBarTag(null);
                it.setBarText ( Constantes.dataResumen[i] );
                it.setBarTextCant ( Constantes.dataCant[i] );
                it.setBarImg ( R.drawable.ic_rechazada_blanco );        }
            if(i == 2){
                it.setBarValue(Constantes.promRever);
                it.setBarColor(Constantes.dataColor[i]);
                it.setBarTag(null);
                it.setBarText ( Constantes.dataResumen[i] );
                it.setBarTextCant ( Constantes.dataCant[i] );
                it.setBarImg ( R.drawable.ic_reverso_blanco );        }

            barChartHorizontal.addBar(it);
        }

        txt_name_amount.setVisibility ( View.VISIBLE );
        txt_amount.setVisibility ( View.VISIBLE );
        // Total_Sum already carries the currency suffix that was appended when it was stored.
        txt_amount.setText ( Constantes.Total_Sum );
        // Adapter is built over Constantes.transaccionList, the list filled row by row by the last
        // successful summary reply.
        ResumenAdapter adapter = new ResumenAdapter ( Constantes.transaccionList );
        rv.setAdapter ( adapter );
    }

    /**
     * Builds the summary request. Each field is encrypted with the JSON key and IV from Keys and
     * Base64 encoded; the whole JSON text is then encrypted with the string key and IV, Base64
     * encoded and prefixed with a device identifier. Next it builds the TLS context from the app
     * keystore and starts OkHttpHandler. Any failure other than JSONException turns the progress
     * dialog into an error whose OK returns to the navigation screen.
     */
    private void DoResumenC2P ( ) {
        String imei = "";
        try {
            Log.i ( "UBII" , "DoResumenC2PW: entro" );
            JSONObject firstObject = new JSONObject();
            firstObject.put("oper","DoResumenC2P");
            // Affiliate values come from Constantes.afiliado. A null afiliado or a null field
            // throws NullPointerException, which reaches the generic catch and shows the error
            // dialog.
            firstObject.put("tlf_comercio",new String(encodeBase64( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_tlf().getBytes() ) ) ) );
            firstObject.put("c_id",new String(encodeBase64( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_id().getBytes() ) ) ) );
            // c_tid here and c_ttid below are both filled from the terminal id, so the same
            // encrypted value is sent under two keys.
            firstObject.put("c_tid", new String(encodeBase64( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_terminal_id().getBytes() ) ) ) );
            firstObject.put("u_id",new String(encodeBase64( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_ubii_id().getBytes() ) ) ) );
            firstObject.put("c_ttid",new String(encodeBase64( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_terminal_id().getBytes() ) ) ) );
            firstObject.put("scod",new String(encodeBase64(AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_session_cod ().getBytes())))) ;
            // Bank code, version and OS marker are fixed literals, encrypted the same way as the
            // other fields.
            firstObject.put("banco",new String(Base64.encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , "0104".getBytes() ) ) ) );
            firstObject.put("version", new String(Base64.encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , "1.0.1".getBytes() ) ) ));
            firstObject.put("so",new String(Base64.encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , "1".getBytes() ) ) ) );
            // When GetImei yields null, the serial-number branches below supply the identifier
            // instead.
            imei = new GetImei().setuImei ( this );
            Log.i ( "UBII" , "doLoginW: "+ imei  );
            if(imei == null){
                // From API 28 the serial comes from Build.getSerial(), which throws
                // SecurityException when the app lacks permission; that exception reaches the
                // generic catch and shows the connection error.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Identifiers are normalised to exactly 15 characters. Longer serials are cut
                    // to their first 15; serials of 10 to 14 characters are left-padded with
                    // zeros, so ABCDEF123456 (12) becomes 000ABCDEF123456. The same value is
                    // placed inside the JSON as imei and in clear at the front of the body.
                    if (Build.getSerial ( ).length ( ) >= 15) {
                        firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Build.getSerial ( ).substring(0,15).getBytes() ) ) ));
                        // The outer layer uses the string key and IV, not the JSON ones, and
                        // encrypts the JSON text including the imei just added, so the put has to
                        // come before this line.
                        requestBody = Build.getSerial().substring(0,15) + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                    }  else if (Build.getSerial ( ).length ( ) == 14) {
                        firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ("0" + (Build.getSerial ( ))).getBytes() ) ) ));
                        requestBody = "0" + Build.getSerial ( ) + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                    }
                    // Separate ifs follow an else-if pair, but the lengths checked exclude each
                    // other, so at most one assignment runs. A serial shorter than 10 characters
                    // matches none of them and leaves requestBody as it was.
                    if (Build.getSerial ( ).length ( ) == 13) {
                        firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ("00" + (Build.getSerial ( ))).getBytes() ) ) ));
                        requestBody = "00" + Build.getSerial ( ) + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                    }
                    if (Build.getSerial ( ).length ( ) == 12) {
                        firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , (("000" + (Build.getSerial ( )))).getBytes() ) ) ));
                        requestBody = "000" + Build.getSerial ( ) + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                    }
                    if (Build.getSerial ( ).length ( ) == 11) {
                        firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , (("0000" + (Build.getSerial ( )))).getBytes() ) ) ));
                        requestBody = "0000" + Build.getSerial ( ) + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                    }
                    if (Build.getSerial ( ).length ( ) == 10) {
                        firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , (("00000" + (Build.getSerial ( )))).getBytes() ) ) ));
                        requestBody = "00000" + Build.getSerial ( ) + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                    }
                }
                // This Build.SERIAL block runs on every API level, including after the getSerial
                // block above. Whenever its length checks match, its imei and body replace the
                // ones computed above.
                if (Build.SERIAL.length ( ) >= 15) {
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , (Build.SERIAL.substring(0,15)).getBytes() ) ) ));
                    requestBody = Build.SERIAL.substring(0,15) + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                } else if (Build.SERIAL.length ( ) == 14) {
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ("0" + (Build.SERIAL)).getBytes() ) ) ));
                    requestBody = "0" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                }
                if (Build.SERIAL.length ( ) == 13) {
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ("00" + (Build.SERIAL)).getBytes() ) ) ));
                    requestBody = "00" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                }
                if (Build.SERIAL.length ( ) == 12) {
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , (("000" + (Build.SERIAL))).getBytes() ) ) ));
                    requestBody = "000" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                }
                if (Build.SERIAL.length ( ) == 11) {
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , (("0000" + (Build.SERIAL))).getBytes() ) ) ));
                    requestBody = "0000" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                }
                if (Build.SERIAL.length ( ) == 10) {
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , (("00000" + (Build.SERIAL))).getBytes() ) ) ));
                    requestBody = "00000" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
                }
            }else{
                // An identifier from GetImei is used as returned, with no padding or truncation,
                // so the clear prefix is as long as that value.
                firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , (imei).getBytes() ) ) ));
                requestBody = imei + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , firstObject.toString ( ).getBytes() ) ) );
            }
            // The first four characters of the identifier prefix carry the bank code
            requestBody = "0104" + requestBody.substring(4);
            Log.i ( "UBII" , "DoResumenC2P: " + requestBody );
            // One keystore supplies both the trusted certificates and the client key, the key
            // opened with the literal password string. The resulting context is stored in the
            // field that OkHttpHandler reads when it is constructed.
            KeyStore tks = Constantes.readKeyStore ( getApplicationContext ( ) );
            sslContext = SSLContext.getInstance ( "SSL" );
            TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
            tmf.init(tks);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(tks, "KEYSTORE_PASSWORD".toCharArray());
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
            // Base URL comes from Constantes.IP_BANK. The handler is constructed only after
            // sslContext is set, because its client field reads the context at that moment.
            new Activity_Resumen.OkHttpHandler().execute (Constantes.IP_BANK+"/doResumenC2P", requestBody);
        } catch ( JSONException e ) {
            e.printStackTrace ( );
        } catch ( Exception e ) {
            e.printStackTrace ( );
            // The showing progress dialog is turned into an error in place; its OK replaces the
            // task with the navigation screen.
            dialog_process.changeAlertType( SweetAlertDialog.ERROR_TYPE );
            dialog_process.setTitleText ( "¡Aviso!" );
            dialog_process.setContentText ( "Error al conectarse al servidor" );
            dialog_process.setConfirmText ( "OK" );
            dialog_process.setConfirmClickListener ( new SweetAlertDialog.OnSweetClickListener ( ) {
                @Override
                public void onClick ( SweetAlertDialog sweetAlertDialog ) {
                    Intent in =new Intent(Activity_Resumen.this,Activity_Nav.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    startActivity ( in );
                    overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
                    Activity_Resumen.this.finish ( );
                }
            } );
        }
    }

    /**
     * Builds a reconfirmation request after the summary reply asks for one. A confirm object
     * describes the pending transaction and a trx object repeats the summary fields; both are
     * nested in one JSON that is encrypted and prefixed like the summary body. It posts to
     * /doreconfirm through OkHttpHandlerCheck and relies on db and ubiiID, which initcomponents
     * and the R equal to 5 branch set.
     */
    private void doCheck ( ) {
        try {
            // Looks up the locally stored transaction for the id the server returned.
            trans_Ubii = db.getTransaccion ( ubiiID );
            JSONObject firstObject = new JSONObject();
            JSONObject jso3 = new JSONObject();
            JSONObject jso2 = new JSONObject();
            String imei = new GetImei().setuImei ( this );
            // A stored transaction supplies its own id and status string; without one, the raw
            // ubiiID and the literal status 91 are sent.
            if(trans_Ubii != null){
                firstObject.put("oper","reConfirm");
                firstObject.put("ubiiID",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , trans_Ubii.getUbii_id().getBytes() ) ) ));
                firstObject.put("codR",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , trans_Ubii.getStatus_string().getBytes() ) ) ));
                firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , imei.getBytes() ) ) ));
                firstObject.put("cafU",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_codigo_ubii().getBytes() ) ) ));
                firstObject.put("cafB",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_codigo_banco().getBytes() ) ) ));
                firstObject.put("dir",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_direccion().getBytes() ) ) ));
                firstObject.put("tipoC",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_tipoc().getBytes() ) ) ));
                // trx carries operation DoResumenC2P together with the affiliate bank and platform
                // codes, id and terminal id, each encrypted with the JSON key and IV.
                jso3.put("oper","DoResumenC2P");
                jso3.put("cafB",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_codigo_banco().getBytes() ) ) ));
                jso3.put("cafU",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_codigo_ubii().getBytes() ) ) ));
                jso3.put("c_id",new String(encodeBase64( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_id().getBytes() ) ) ) );
                jso3.put("c_tid",new String(encodeBase64(AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_terminal_id().getBytes())) ) ) ;
            }else{
                firstObject.put("oper","reConfirm");
                firstObject.put("ubiiID",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ubiiID.getBytes() ) ) ));
                firstObject.put("codR",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , "91".getBytes() ) ) ));
                firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , imei.getBytes() ) ) ));
                firstObject.put("cafU",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_codigo_ubii().getBytes() ) ) ));
                firstObject.put("cafB",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_codigo_banco().getBytes() ) ) ));
                firstObject.put("dir",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_direccion().getBytes() ) ) ));
                firstObject.put("tipoC",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_tipoc().getBytes() ) ) ));
                jso3.put("oper","DoResumenC2P");
                jso3.put("cafB",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_codigo_banco().getBytes() ) ) ));
                jso3.put("cafU",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_codigo_ubii().getBytes() ) ) ));
                jso3.put("c_id",new String(encodeBase64( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_id().getBytes() ) ) ) );
                jso3.put("c_tid",new String(encodeBase64(AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_terminal_id().getBytes())) ) ) ;
            }
            // Same 15-character normalisation as DoResumenC2P, but only from Build.SERIAL; both
            // nested objects receive the identical imei. confirm and trx are nested inside each
            // branch, so a serial shorter than 10 characters assigns no body here.
            if(imei == null) {
                if (Build.SERIAL.length ( ) >= 15) {
                    jso3.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Build.SERIAL.substring(0,15).getBytes() ) ) ));
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Build.SERIAL.substring(0,15).getBytes() ) ) ));
                    // jso2 is serialised only at the end of the branch, after both nested objects
                    // are complete, and then encrypted under the string key as a whole.
                    jso2.put ( "confirm" , firstObject );
                    jso2.put ( "trx" , jso3 );
                    requestBody = Build.SERIAL.substring(0,15) + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , jso2.toString ( ).getBytes() ) ) );
                } else if (Build.SERIAL.length ( ) == 14) {
                    jso3.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ("0" + (Build.SERIAL)).getBytes() ) ) ));
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ("0" + (Build.SERIAL)).getBytes() ) ) ));
                    jso2.put ( "confirm" , firstObject );
                    jso2.put ( "trx" , jso3 );
                    requestBody = "0" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , jso2.toString ( ).getBytes() ) ) );
                }
                if (Build.SERIAL.length ( ) == 13) {
                    jso3.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() ,
                                    ("00" + (Build.SERIAL)).getBytes() ) ) ));
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ("00" + (Build.SERIAL)).getBytes() ) ) ));
                    jso2.put ( "confirm" , firstObject );
                    jso2.put ( "trx" , jso3 );
                    requestBody = "00" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , jso2.toString ( ).getBytes() ) ) );
                }
                if (Build.SERIAL.length ( ) == 12) {
                    jso3.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() ,
                                    ("000" + (Build.SERIAL)).getBytes() ) ) ));
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ("000" + (Build.SERIAL)).getBytes() ) ) ));
                    jso2.put ( "confirm" , firstObject );
                    jso2.put ( "trx" , jso3 );
                    requestBody = "000" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , jso2.toString ( ).getBytes() ) ) );
                }
                if (Build.SERIAL.length ( ) == 11) {
                    jso3.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() ,
                                    ("0000" + (Build.SERIAL)).getBytes() ) ) ));
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ("0000" + (Build.SERIAL)).getBytes() ) ) ));
                    jso2.put ( "confirm" , firstObject );
                    jso2.put ( "trx" , jso3 );
                    requestBody = "0000" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , jso2.toString ( ).getBytes() ) ) );
                }
                if (Build.SERIAL.length ( ) == 10) {
                    jso3.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() ,
                                    ("00000" + (Build.SERIAL)).getBytes() ) ) ));
                    firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , ("00000" + (Build.SERIAL)).getBytes() ) ) ));
                    jso2.put ( "confirm" , firstObject );
                    jso2.put ( "trx" , jso3 );
                    requestBody = "00000" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , jso2.toString ( ).getBytes() ) ) );
                }
            }else{
                jso3.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , (imei).getBytes() ) ) ));
                firstObject.put("imei",new String( encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , (imei).getBytes() ) ) ));
                jso2.put ( "confirm" , firstObject );
                jso2.put ( "trx" , jso3 );
                // With an identifier from GetImei, both objects receive it unchanged and it also
                // forms the clear prefix.
                requestBody = imei + new String( encodeBase64 ( AES.encode( Keys.getKeyString() , Keys.getIvString() , jso2.toString ( ).getBytes() ) ) );
            }
            // The body is posted as built, without the four-character overwrite used for the
            // summary, and goes through OkHttpHandlerCheck, whose client has no custom socket
            // factory.
            new Activity_Resumen.OkHttpHandlerCheck().execute (Constantes.IP_BANK+"/doreconfirm", requestBody);
        } catch ( JSONException e ) {
            e.printStackTrace ( );
        }
    }

    /**
     * Sends the logout request. Most fields are encrypted with the constant keys keyJsonC and
     * ivJsonC from Constantes; the second scod and the fixed fields use the current Keys, and the
     * outer layer uses keyStringC and ivStringC. Its reply handler clears the session the same way
     * whatever the server returns.
     */
    private void dologout ( ) {
        String imei = "";
        try {
            JSONObject firstObject = new JSONObject();
            firstObject.put("oper","DoC2PLogout");
            firstObject.put("u",new String( encodeBase64 ( AES.encode( Constantes.keyJsonC , Constantes.ivJsonC , Constantes.afiliado.getAfiliado_user().getBytes() ) ) ));
            firstObject.put("u_id",new String(encodeBase64( AES.encode( Constantes.keyJsonC , Constantes.ivJsonC , Constantes.afiliado.getAfiliado_ubii_id().getBytes() ) ) ) );
            firstObject.put("scod",new String(encodeBase64(AES.encode( Constantes.keyJsonC , Constantes.ivJsonC , Constantes.afiliado.getAfiliado_session_cod ().getBytes())))) ;
            firstObject.put("c_id",new String(encodeBase64( AES.encode( Constantes.keyJsonC , Constantes.ivJsonC , Constantes.afiliado.getAfiliado_id().getBytes() ) ) ) );
            // A second put of scod replaces the first, so the value sent is the one encrypted with
            // the current Keys.
            firstObject.put("scod",new String(encodeBase64(AES.encode( Keys.getKeyJson() , Keys.getIvJson() , Constantes.afiliado.getAfiliado_session_cod ().getBytes())))) ;
            firstObject.put("banco",new String(Base64.encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , "0104".getBytes() ) ) ) );
            firstObject.put("version", new String(Base64.encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , "1.0.1".getBytes() ) ) ));
            firstObject.put("so",new String(Base64.encodeBase64 ( AES.encode( Keys.getKeyJson() , Keys.getIvJson() , "1".getBytes() ) ) ) );
            imei = new GetImei().setuImei ( this );
            // Same identifier normalisation as DoResumenC2P, except the identifier appears only in
            // clear in front of the body, not inside the JSON, and no four-character overwrite
            // follows.
            if(imei == null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (Build.getSerial ( ).length ( ) >= 15) {
                        requestBody = Build.getSerial().substring(0,15) + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                        Log.i ( "UBII" , "doLogin15: " + requestBody );
                    } else {
                        if (Build.getSerial ( ).length ( ) == 14) {
                            requestBody = "0" + Build.getSerial ( ) + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                            Log.i ( "UBII" , "doLogin14: " + requestBody );
                        }
                        if (Build.getSerial ( ).length ( ) == 13) {
                            requestBody = "00" + Build.getSerial ( ) + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                            Log.i ( "UBII" , "doLogin13: " + requestBody );
                        }
                        if (Build.getSerial ( ).length ( ) == 12) {
                            requestBody = "000" + Build.getSerial ( ) + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                            Log.i ( "UBII" , "doLogin12: " + requestBody );
                        }
                        if (Build.getSerial ( ).length ( ) == 11) {
                            requestBody = "0000" + Build.getSerial ( ) + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                            Log.i ( "UBII" , "doLogin11: " + requestBody );
                        }
                        if (Build.getSerial ( ).length ( ) == 10) {
                            requestBody = "00000" + Build.getSerial ( ) + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                            Log.i ( "UBII" , "doLogin10: " + requestBody );
                        }
                        Log.i ( "UBII" , "doLogin9: " + requestBody );
                    }
                }
                // Runs on every API level after the getSerial block, so a matching Build.SERIAL
                // length decides the final body.
                if (Build.SERIAL.length ( ) >= 15) {
                    requestBody = Build.SERIAL.substring(0,15) + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                    Log.i ( "UBII" , "doLogin15: " + requestBody );
                } else {
                    if (Build.SERIAL.length ( ) == 14) {
                        requestBody = "0" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                        Log.i ( "UBII" , "doLogin14: " + requestBody );
                    }
                    if (Build.SERIAL.length ( ) == 13) {
                        requestBody = "00" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                        Log.i ( "UBII" , "doLogin13: " + requestBody );
                    }
                    if (Build.SERIAL.length ( ) == 12) {
                        requestBody = "000" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                        Log.i ( "UBII" , "doLogin12: " + requestBody );
                    }
                    if (Build.SERIAL.length ( ) == 11) {
                        requestBody = "0000" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                        Log.i ( "UBII" , "doLogin11: " + requestBody );
                    }
                    if (Build.SERIAL.length ( ) == 10) {
                        requestBody = "00000" + Build.SERIAL + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
                        Log.i ( "UBII" , "doLogin10: " + requestBody );
                    }
                    Log.i ( "UBII" , "doLogin9: " + requestBody );
                }
            }else{
                // GetImei's value becomes the clear prefix unchanged.
                requestBody = imei + new String( encodeBase64 ( AES.encode( Constantes.keyStringC , Constantes.ivStringC , firstObject.toString ( ).getBytes() ) ) );
            }
            // Rebuilds the TLS context, replacing the one from the summary request, before
            // OkHttpHandlerLogout reads it on construction.
            KeyStore tks = Constantes.readKeyStore ( getApplicationContext ( ) );
            sslContext = SSLContext.getInstance ( "SSL" );
            TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
            tmf.init(tks);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(tks, "KEYSTORE_PASSWORD".toCharArray());
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
            // Posted to the session server base Constantes.IP_SESSION rather than IP_BANK.
            new Activity_Resumen.OkHttpHandlerLogout().execute (Constantes.IP_SESSION+"/doc2plogout", requestBody);
        } catch ( JSONException e ) {
            e.printStackTrace ( );
        } catch ( Exception e ) {
            e.printStackTrace ( );
        }
    }

    /**
     * Background POST for logout. Its client is built when the task object is created and takes
     * its socket factory from sslContext at that moment, with 20-second connect, write and read
     * timeouts.
     */
    public class OkHttpHandlerLogout extends AsyncTask< String,String,String> {
        OkHttpClient client = new OkHttpClient.Builder ( ).connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .readTimeout(20, TimeUnit.SECONDS).build ();

        @Override
        protected String doInBackground ( String... params ) {
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(
                    RequestBody.create(
                            MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                // Whatever the HTTP status, the full body text is returned as the result.
                return response.body().string();
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute ( String response ) {
            try{
                if (response != null) {
                    SharedPreferences.Editor editor = settings.edit ( );
                    // Removing a key already removed, as with TTYPE below, has no further effect.
                    editor.remove ( "ve.com.eldenia.TTYPE");
                    editor.remove ( "ve.com.eldenia.TPORC");
                    editor.remove ( "ve.com.eldenia.TTYPE");
                    editor.remove ( "ve.com.eldenia.TVALUE" );
                    editor.remove ( "ve.com.eldenia.NAM");
                    editor.remove ( "ve.com.eldenia.NAF");
                    editor.remove ( "ve.com.eldenia.UBI");
                    editor.remove ( "ve.com.eldenia.KSN");
                    editor.remove ( "ve.com.eldenia.TPC");
                    editor.remove ( "ve.com.eldenia.RIF");
                    editor.remove ( "ve.com.eldenia.USER_CUENTA");
                    editor.remove ( "ve.com.eldenia.BANK_ADQ");
                    editor.remove ( "ve.com.eldenia.TER");
                    editor.remove ( "ve.com.eldenia.TPCN");
                    editor.remove ( "ve.com.eldenia.CCR");
                    editor.remove ( "ve.com.eldenia.USER");
                    editor.remove ( "ve.com.eldenia.TLF");
                    editor.remove ( "ve.com.eldenia.CAFU" );
                    editor.remove ( "ve.com.eldenia.SCOD" );
                    editor.remove ( "ve.com.eldenia.UID" );
                    // Synchronous write, so the login screen reads the cleared values.
                    editor.commit ( );
                    Constantes.afiliado = null;
                    Constantes.valid = true;
                    // Restores the constant key set, so later requests are encrypted with the
                    // defaults again instead of the last rotated keys.
                    Keys.setKeyJson ( Constantes.keyJsonC );
                    Keys.setIvJson ( Constantes.ivJsonC );
                    Keys.setKeyString ( Constantes.keyStringC );
                    Keys.setIvString ( Constantes.ivStringC );
                    Intent in = new Intent(Activity_Resumen.this,Activity_Login.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    startActivity ( in );
                    overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
                    Activity_Resumen.this.finish ( );
                }else {
                    SharedPreferences.Editor editor = settings.edit ( );
                    editor.remove ( "ve.com.eldenia.TTYPE");
                    editor.remove ( "ve.com.eldenia.TPORC");
                    editor.remove ( "ve.com.eldenia.TTYPE");
                    editor.remove ( "ve.com.eldenia.TVALUE" );
                    editor.remove ( "ve.com.eldenia.NAM");
                    editor.remove ( "ve.com.eldenia.NAF");
                    editor.remove ( "ve.com.eldenia.UBI");
                    editor.remove ( "ve.com.eldenia.KSN");
                    editor.remove ( "ve.com.eldenia.TPC");
                    editor.remove ( "ve.com.eldenia.RIF");
                    editor.remove ( "ve.com.eldenia.USER_CUENTA");
                    editor.remove ( "ve.com.eldenia.BANK_ADQ");
                    editor.remove ( "ve.com.eldenia.TER");
                    editor.remove ( "ve.com.eldenia.TPCN");
                    editor.remove ( "ve.com.eldenia.CCR");
                    editor.remove ( "ve.com.eldenia.USER");
                    editor.remove ( "ve.com.eldenia.TLF");
                    editor.remove ( "ve.com.eldenia.CAFU" );
                    editor.remove ( "ve.com.eldenia.SCOD" );
                    editor.remove ( "ve.com.eldenia.UID" );
                    editor.commit ( );
                    Constantes.afiliado = null;
                    Constantes.valid = true;
                    Keys.setKeyJson ( Constantes.keyJsonC );
                    Keys.setIvJson ( Constantes.ivJsonC );
                    Keys.setKeyString ( Constantes.keyStringC );
                    Keys.setIvString ( Constantes.ivStringC );
                    Intent in = new Intent(Activity_Resumen.this,Activity_Login.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                    startActivity ( in );
                    overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
                    Activity_Resumen.this.finish ( );
                }
            }catch (NullPointerException e){
                e.printStackTrace ( );
            }
        }
    }
    /**
     * Background POST for reconfirmation, with the same 20-second timeouts; its client uses
     * OkHttp's default TLS setup, so it does not read sslContext.
     */
    public class OkHttpHandlerCheck extends AsyncTask< String,String,String> {
        OkHttpClient client = new OkHttpClient.Builder ( ).connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build ();

        @Override
        protected String doInBackground ( String... params ) {
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(
                    RequestBody.create(
                            MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute ( String response ) {
            try{
                if (response != null) {
                    Log.i ( "UBII" , "onResponse: " + response );
                    // The whole reply is one Base64 ciphertext under the string key; its fields
                    // are each encrypted again under the JSON key.
                    JSONObject json = new JSONObject(new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),response)));
                    Log.i ( "UBII" , "onResponse" );
                    // No R at all: the next keys are decoded with the constant keys, not the
                    // current ones, installed, and the user is sent to login.
                    if(json.isNull ( "R" )){
                        Log.i ( "UBII" , "onResponse2: " + response );
                        Log.i ( "UBII" , "onResponse2" );
                        String keyJson = new String(AES.decode(Constantes.keyJsonC,Constantes.ivJsonC,json.getString("keyJ")));
                        String ivJson = new String(AES.decode(Constantes.keyJsonC,Constantes.ivJsonC,json.getString("ivJ")));
                        String keyString = new String(AES.decode(Constantes.keyStringC,Constantes.ivStringC,json.getString("keyS")));
                        String ivString =  new String(AES.decode(Constantes.keyStringC,Constantes.ivStringC,json.getString("ivS")));
                        Constantes.afiliado = null;
                        Constantes.valid = true;
                        Keys.setKeyJson ( keyJson );
                        Keys.setIvJson ( ivJson );
                        Keys.setKeyString ( keyString );
                        Keys.setIvString ( ivString );
                        Intent in =new Intent(Activity_Resumen.this,Activity_Login.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                        startActivity ( in );
                        overridePendingTransition ( R.anim.slide_in_left,R.anim.slide_out_left );
                        Activity_Resumen.this.finish ( );
                    } else if(json.getString ( "R" ).equals ( "0"  )){
                        dialog_process.dismissWithAnimation ( );
                        String keyJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("keyJ")));
                        String ivJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("ivJ")));
                        String keyString = new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json.getString("keyS")));
                        String ivString =  new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json.getString("ivS")));
                        rv=(RecyclerView)findViewById(R.id.rv_resumen);
                        rv.setHasFixedSize(true);
                        llm = new LinearLayoutManager ( getApplicationContext ( ) );
                        rv.setLayoutManager(llm);
                        barChartHorizontal = ( Barchart ) findViewById ( R.id.bar_chart_horizontal );
                        // Replaces the shared list that the cached path and adapter read,
                        // discarding rows from any earlier reply.
                        Constantes.transaccionList = new ArrayList<Transaccion> ( );
                        Log.i ( "UBII" , "onResponse" );
                        // Rates arrive as encrypted decimal text; a non-numeric value throws
                        // NumberFormatException, which the RuntimeException catch turns into a
                        // logout.
                        Constantes.promA = Integer.parseInt(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Prom_aprobadas"))));
                        Constantes.promRech = Integer.parseInt(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Prom_rechazadas"))));
                        Constantes.promRever = Integer.parseInt(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Prom_reversadas"))));
                        // Labels and counts for the three bars, in approved, rejected, reversed
                        // order, stored in Constantes so DoResumenC2PBill can redraw them without
                        // a request.
                        String[] datos  = new String[]{
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("aprob"))),
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("recha"))),
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("rever")))};
                        Constantes.dataCant = new String[]{
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Cant_aprobadas"))),
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Cant_rechazadas"))),
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Cant_reversadas"))),};
                        Constantes.dataResumen = datos;
                        // Same three-bar build as DoResumenC2PBill, fed from the values just
                        // decoded.
                        for(int i = 0 ; i<3 ; i++){
                            BarChartModel it =new BarChartModel();
                            if(i == 0){
                                it.setBarValue(Constantes.promA);
                                it.setBarColor(Constantes.dataColor[i]);
                                it.setBarTag(null);
                                it.setBarText ( Constantes.dataResumen[i] );
                                it.setBarTextCant ( Constantes.dataCant[i] );
                                it.setBarImg ( R.drawable.ic_aprobadas_blanco );
                            }
                            if(i == 1){
                                it.setBarValue(Constantes.promRech);
                                it.setBarColor(Constantes.dataColor[i]);
                                it.setBarTag(null);
                                it.setBarText ( Constantes.dataResumen[i] );
                                it.setBarTextCant ( Constantes.dataCant[i] );
                                it.setBarImg ( R.drawable.ic_rechazada_blanco );        }
                            if(i == 2){
                                it.setBarValue(Constantes.promRever);
                                it.setBarColor(Constantes.dataColor[i]);
                                it.setBarTag(null);
                                it.setBarText ( Constantes.dataResumen[i] );
                                it.setBarTextCant ( Constantes.dataCant[i] );
                                it.setBarImg ( R.drawable.ic_reverso_blanco );
                            }
                            barChartHorizontal.addBar(it);
                        }
                        Log.i ( "UBII" , "onResponse" );
                        // The row list is itself an encrypted JSON array in text form.
                        JSONArray transacciones = new JSONArray(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Transacciones"))));
                        for(int i = 0; i<transacciones.length(); i++){
                            JSONObject jsonObject = transacciones.getJSONObject(i);
                            Transaccion item;
                            // Row type selects the icon: approved, two rejected types, and
                            // anything else drawn as reversed. Matching is exact and case
                            // sensitive, so any other spelling takes the reversed icon.
                            if(jsonObject.getString ( "Tipo_Trans" ).equals ( "Compra Aprobada" )){
                                // Monto is parsed after removing commas and dots, so 1.250,50
                                // becomes 125050; non-numeric text throws NumberFormatException
                                // and ends in the RuntimeException catch, which logs out.
                                double valor = Double.parseDouble ( jsonObject.getString ( "Monto" ).replace ( "," , "").replace("." , "") );
                                ic_status_image = R.drawable.ic_aprobada;
                            }else if(jsonObject.getString ( "Tipo_Trans" ).equals ( "Compra Rechazada" )){
                                ic_status_image = R.drawable.ic_rechazada;
                            }else if(jsonObject.getString ( "Tipo_Trans" ).equals ( "Reverso Rechazado" )){
                                ic_status_image = R.drawable.ic_rechazada;
                            }else{
                                double valor = Double.parseDouble ( jsonObject.getString ( "Monto" ).replace ( "," , "").replace("." , "") );
                                ic_status_image = R.drawable.ic_reverso;
                            }
                            if(jsonObject.getString ( "Banco" ).equals ( "0175" )){
                                bank = "Banco bicentenario";
                            }else{
                                bank = null;
                            }
                            // CI formatting inserts a dash after every V, J or E in the text, so
                            // V12345678 becomes CI: V-12345678. IL is parsed as int and LT and LG
                            // as double; a parse failure ends in logout through the
                            // RuntimeException catch.
                            item = new Transaccion (
                                    "CI: " + jsonObject.getString ( "CI_Cliente" ).replace ( "V","V-" ).replace ( "J","J-" ).replace ( "E","E-" ),
                                    jsonObject.getString ( "TC" ),
                                    Constantes.getBankName (jsonObject.getString ( "Banco" )),
                                    jsonObject.getString ( "Monto" ),
                                    ic_status_image,
                                    bank,
                                    jsonObject.getString ( "IM" ),
                                    jsonObject.getString ( "FC" ),
                                    jsonObject.getString ( "HR" ),
                                    Integer.parseInt(jsonObject.getString ( "IL" )),
                                    Double.parseDouble (jsonObject.getString ( "LT" )),
                                    Double.parseDouble (jsonObject.getString ( "LG" )),
                                    jsonObject.getString ( "LD" ),
                                    jsonObject.getString ( "CP" ),
                                    jsonObject.getString ( "trace" )
                            );
                            Constantes.transaccionList.add ( item );
                        }
                        Log.i ( "UBII" , "onResponse: " + Constantes.transaccionList );
                        txt_name_amount.setVisibility ( View.VISIBLE );
                        txt_amount.setVisibility ( View.VISIBLE );
                        // Total is shown with the currency suffix and saved in Total_Sum in the
                        // same form for the cached path.
                        txt_amount.setText ( new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("montoT"))) + " Bs. " );
                        Constantes.Total_Sum = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("montoT")))+" Bs. ";
                        ResumenAdapter adapter = new ResumenAdapter ( Constantes.transaccionList );
                        rv.setAdapter ( adapter );
                        // Key rotation comes last, after every field of this reply has been
                        // decoded with the old keys.
                        Keys.setKeyJson ( keyJson );
                        Keys.setIvJson ( ivJson );
                        Keys.setKeyString ( keyString );
                        Keys.setIvString ( ivString );
                    }else if(json.getString ( "R" ).equals ( "1" )){
                        String keyJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("keyJ")));
                        String ivJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("ivJ")));
                        String keyString = new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json.getString("keyS")));
                        String ivString =  new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json.getString("ivS")));
                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("M")));
                        Keys.setKeyJson ( keyJson );
                        Keys.setIvJson ( ivJson );
                        Keys.setKeyString ( keyString );
                        Keys.setIvString ( ivString );
                        dialog_process.changeAlertType( SweetAlertDialog.WARNING_TYPE );
                        dialog_process.setTitleText ( "¡Aviso!" );
                        dialog_process.setContentText ( Constantes.Operacion );
                        dialog_process.setConfirmText ( "OK" );
                        dialog_process.setConfirmClickListener ( null );
                    }else if(json.getString ( "R" ).equals ( "4" )){
                        dologout ( );
                    }
                }else{
                    // Null means the POST failed; the dialog turns into an error whose OK replaces
                    // the task with the navigation screen.
                    dialog_process.changeAlertType( SweetAlertDialog.ERROR_TYPE );
                    dialog_process.setTitleText ( "¡Aviso!" );
                    dialog_process.setContentText ( "Error al conectarse al servidor" );
                    dialog_process.setConfirmText ( "OK" );
                    dialog_process.setConfirmClickListener ( new SweetAlertDialog.OnSweetClickListener ( ) {
                        @Override
                        public void onClick ( SweetAlertDialog sweetAlertDialog ) {
                            Intent in =new Intent(Activity_Resumen.this,Activity_Nav.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                            startActivity ( in );
                            overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
                            Activity_Resumen.this.finish ( );
                        }
                    } );
                }
            }catch (RuntimeException e){
                dologout();
            }
            catch (JSONException e){
                e.printStackTrace ( );
                Constantes.Operacion = "Error al conectarse con el banco";
                Intent in =new Intent(Activity_Resumen.this,Activity_Process_New.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity ( in );
                overridePendingTransition ( R.anim.slide_in_left,R.anim.slide_out_left );
                Activity_Resumen.this.finish ( );
            }catch (Exception e){
                e.printStackTrace ( );
                e.printStackTrace ( );
                Constantes.Operacion = "Error al conectarse con el banco";
                Intent in =new Intent(Activity_Resumen.this,Activity_Process_New.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity ( in );
                overridePendingTransition ( R.anim.slide_in_left,R.anim.slide_out_left );
                Activity_Resumen.this.finish ( );
            }
        }
    }


    /**
     * Background POST for the summary request; its client reads sslContext when the task is
     * created, which is why DoResumenC2P builds the context first.
     */
    public class OkHttpHandler extends AsyncTask< String,String,String> {
        OkHttpClient client = new OkHttpClient.Builder ( ).connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .readTimeout(20, TimeUnit.SECONDS).build ();

        @Override
        protected String doInBackground ( String... params ) {
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(
                    RequestBody.create(
                            MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute ( String response ) {
            try{
                Log.i("UBII", "onResponse: "+ response );
                if (response != null) {
                    Log.i("UBII", "onResponse: "+ response );
                    Log.i("UBII", "onResponse" );
                    // Reply is decoded with the string key that encrypted the request, since
                    // rotation happens only after decoding.
                    JSONObject json = new JSONObject(new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),response)));
                    Log.i ( "UBII" , "onResponse" );
                    // No R at all: new keys are decoded with the constant keys from Constantes,
                    // installed, afiliado is cleared and login opens as a new task.
                    if(json.isNull ( "R" )){
                        Log.i ( "UBII" , "onResponse2: " + response );
                        Log.i ( "UBII" , "onResponse2" );
                        String keyJson = new String(AES.decode(Constantes.keyJsonC,Constantes.ivJsonC,json.getString("keyJ")));
                        String ivJson = new String(AES.decode(Constantes.keyJsonC,Constantes.ivJsonC,json.getString("ivJ")));
                        String keyString = new String(AES.decode(Constantes.keyStringC,Constantes.ivStringC,json.getString("keyS")));
                        String ivString =  new String(AES.decode(Constantes.keyStringC,Constantes.ivStringC,json.getString("ivS")));
                        Constantes.afiliado = null;
                        Constantes.valid = true;
                        Keys.setKeyJson ( keyJson );
                        Keys.setIvJson ( ivJson );
                        Keys.setKeyString ( keyString );
                        Keys.setIvString ( ivString );
                        Intent in =new Intent(Activity_Resumen.this,Activity_Login.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                        startActivity ( in );
                        overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
                        Activity_Resumen.this.finish ( );
                    } else if(json.getString ( "R" ).equals ( "0"  )){
                        dialog_process.dismissWithAnimation ( );
                        String keyJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("keyJ")));
                        String ivJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("ivJ")));
                        String keyString = new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json.getString("keyS")));
                        String ivString =  new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json.getString("ivS")));
                        rv=(RecyclerView)findViewById(R.id.rv_resumen);
                        rv.setHasFixedSize(true);
                        llm = new LinearLayoutManager ( getApplicationContext ( ) );
                        rv.setLayoutManager(llm);
                        barChartHorizontal = ( Barchart ) findViewById ( R.id.bar_chart_horizontal );
                        // Fresh list for this reply; the cached path and adapter read this same
                        // static field.
                        Constantes.transaccionList = new ArrayList<Transaccion> ( );
                        Log.i ( "UBII" , "onResponse" );
                        // Each rate is decrypted and parsed as int; text that is not an integer
                        // ends in the RuntimeException catch and a logout.
                        Constantes.promA = Integer.parseInt(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Prom_aprobadas"))));
                        Constantes.promRech = Integer.parseInt(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Prom_rechazadas"))));
                        Constantes.promRever = Integer.parseInt(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Prom_reversadas"))));
                        String[] datos  = new String[]{
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("aprob"))),
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("recha"))),
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("rever")))};
                        Constantes.dataCant = new String[]{
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Cant_aprobadas"))),
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Cant_rechazadas"))),
                                new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Cant_reversadas"))),};
                        Constantes.dataResumen = datos;
                        // Three bars in approved, rejected, reversed order, using dataColor for
                        // colours.
                        for(int i = 0 ; i<3 ; i++){
                            BarChartModel it =new BarChartModel();
                            if(i == 0){
                                it.setBarValue(Constantes.promA);
                                it.setBarColor(Constantes.dataColor[i]);
                                it.setBarTag(null);
                                it.setBarText ( Constantes.dataResumen[i] );
                                it.setBarTextCant ( Constantes.dataCant[i] );
                                it.setBarImg ( R.drawable.ic_aprobadas_blanco );
                            }
                            if(i == 1){
                                it.setBarValue(Constantes.promRech);
                                it.setBarColor(Constantes.dataColor[i]);
                                it.setBarTag(null);
                                it.setBarText ( Constantes.dataResumen[i] );
                                it.setBarTextCant ( Constantes.dataCant[i] );
                                it.setBarImg ( R.drawable.ic_rechazada_blanco );        }
                            if(i == 2){
                                it.setBarValue(Constantes.promRever);
                                it.setBarColor(Constantes.dataColor[i]);
                                it.setBarTag(null);
                                it.setBarText ( Constantes.dataResumen[i] );
                                it.setBarTextCant ( Constantes.dataCant[i] );
                                it.setBarImg ( R.drawable.ic_reverso_blanco );
                            }
                            barChartHorizontal.addBar(it);
                        }
                        Log.i ( "UBII" , "onResponse" );
                        // The row array is decoded with the current JSON key, like the other inner
                        // fields.
                        JSONArray transacciones = new JSONArray(new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("Transacciones"))));
                        for(int i = 0; i<transacciones.length(); i++){
                            JSONObject jsonObject = transacciones.getJSONObject(i);
                            Transaccion item;
                            // Type strings here differ in case and wording from those in
                            // OkHttpHandlerCheck: Compra aprobada gets the approved icon, while
                            // Compra Aprobada would get the reversed icon.
                            if(jsonObject.getString ( "Tipo_Trans" ).equals ( "Compra aprobada" )){
                                ic_status_image = R.drawable.ic_aprobada;
                                double valor = Double.parseDouble ( jsonObject.getString ( "Monto" ).replace ( "," , "").replace("." , "") );
                            }else if(jsonObject.getString ( "Tipo_Trans" ).equals ( "Compra rechazada" )){
                                ic_status_image = R.drawable.ic_rechazada;
                            }else if(jsonObject.getString ( "Tipo_Trans" ).equals ( "Anulación rechazada" )){
                                ic_status_image = R.drawable.ic_rechazada;
                            }else{
                                double valor = Double.parseDouble ( jsonObject.getString ( "Monto" ).replace ( "," , "").replace("." , "") );
                                ic_status_image = R.drawable.ic_reverso;
                            }
                            if(jsonObject.getString ( "Banco" ).equals ( "0175" )){
                                bank = "Banco bicentenario";
                            }else{
                                bank = null;
                            }
                            // Row fields come straight from the decoded array; CI gets a dash
                            // after every V, J or E, and IL, LT and LG must parse as numbers or
                            // the RuntimeException catch logs out.
                            item = new Transaccion (
                                    "CI: " + jsonObject.getString ( "CI_Cliente" ).replace ( "V","V-" ).replace ( "J","J-" ).replace ( "E","E-" ),
                                    jsonObject.getString ( "TC" ),
                                    Constantes.getBankName (jsonObject.getString ( "Banco" )),
                                    jsonObject.getString ( "Monto" ),
                                    ic_status_image,
                                    bank,
                                    jsonObject.getString ( "IM" ),
                                    jsonObject.getString ( "FC" ),
                                    jsonObject.getString ( "HR" ),
                                    Integer.parseInt(jsonObject.getString ( "IL" )),
                                    Double.parseDouble (jsonObject.getString ( "LT" )),
                                    Double.parseDouble (jsonObject.getString ( "LG" )),
                                    jsonObject.getString ( "LD" ),
                                    jsonObject.getString ( "CP" ),
                                    jsonObject.getString ( "trace" )
                            );
                            Constantes.transaccionList.add ( item );
                        }
                        txt_name_amount.setVisibility ( View.VISIBLE );
                        txt_amount.setVisibility ( View.VISIBLE );
                        // Total is shown with the currency suffix and stored in the same form in
                        // Total_Sum for DoResumenC2PBill.
                        txt_amount.setText ( new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("montoT"))) + " Bs. " );
                        Constantes.Total_Sum = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("montoT")))+" Bs. ";
                        ResumenAdapter adapter = new ResumenAdapter ( Constantes.transaccionList );
                        rv.setAdapter ( adapter );
                        rv.invalidate ( );
                        // Rotation last, so the next request made anywhere uses the keys this
                        // reply delivered.
                        Keys.setKeyJson ( keyJson );
                        Keys.setIvJson ( ivJson );
                        Keys.setKeyString ( keyString );
                        Keys.setIvString ( ivString );
                    }else if(json.getString ( "R" ).equals ( "1" )){
                        String keyJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("keyJ")));
                        String ivJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("ivJ")));
                        String keyString = new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json.getString("keyS")));
                        String ivString =  new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json.getString("ivS")));
                        Keys.setKeyJson ( keyJson );
                        Keys.setIvJson ( ivJson );
                        Keys.setKeyString ( keyString );
                        Keys.setIvString ( ivString );
                        dialog_process.changeAlertType( SweetAlertDialog.WARNING_TYPE );
                        dialog_process.setTitleText ( "¡Lo sentimos!" );
                        dialog_process.setContentText ( "No posees transacciones" );
                        dialog_process.setConfirmText ( "OK" );
                        dialog_process.setConfirmClickListener ( new SweetAlertDialog.OnSweetClickListener ( ) {
                            @Override
                            public void onClick ( SweetAlertDialog sweetAlertDialog ) {
                                Intent in =new Intent(Activity_Resumen.this,Activity_Nav.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                                startActivity ( in );
                                overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
                                Activity_Resumen.this.finish ( );
                            }
                        } );
                    } else if(json.getString ( "R" ).equals ( "4" )){
                        dologout ( );
                    } else if(json.getString("R").equals ( "5" )){
                        String keyJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("keyJ")));
                        String ivJson = new String(AES.decode(Keys.getKeyJson(),Keys.getIvJson(),json.getString("ivJ")));
                        String keyString = new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json.getString("keyS")));
                        String ivString =  new String(AES.decode(Keys.getKeyString(),Keys.getIvString(),json.getString("ivS")));
                        ubiiID = json.getString ( "ubiiID" );
                        Keys.setKeyJson ( keyJson );
                        Keys.setIvJson ( ivJson );
                        Keys.setKeyString ( keyString );
                        Keys.setIvString ( ivString );
                        doCheck();
                    }
                }else{
                    // Null means the POST failed or its body could not be read; OK returns to the
                    // navigation screen.
                    dialog_process.changeAlertType( SweetAlertDialog.ERROR_TYPE );
                    dialog_process.setTitleText ( "¡Aviso!" );
                    dialog_process.setContentText ( "Error al conectarse al servidor" );
                    dialog_process.setConfirmText ( "OK" );
                    dialog_process.setConfirmClickListener ( new SweetAlertDialog.OnSweetClickListener ( ) {
                        @Override
                        public void onClick ( SweetAlertDialog sweetAlertDialog ) {
                            Intent in =new Intent(Activity_Resumen.this,Activity_Nav.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                            startActivity ( in );
                            overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
                            Activity_Resumen.this.finish ( );
                        }
                    } );
                }
            }catch (RuntimeException e){
                dologout();
            }
            catch (JSONException e){
                dialog_process.changeAlertType( SweetAlertDialog.ERROR_TYPE );
                dialog_process.setTitleText ( "¡Aviso!" );
                dialog_process.setContentText ( "Error al conectarse al servidor" );
                dialog_process.setConfirmText ( "OK" );
                dialog_process.setConfirmClickListener ( new SweetAlertDialog.OnSweetClickListener ( ) {
                    @Override
                    public void onClick ( SweetAlertDialog sweetAlertDialog ) {
                        Intent in =new Intent(Activity_Resumen.this,Activity_Nav.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                        startActivity ( in );
                        overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
                        Activity_Resumen.this.finish ( );
                    }
                } );
            }catch (Exception e){
                e.printStackTrace ( );
                dialog_process.changeAlertType( SweetAlertDialog.ERROR_TYPE );
                dialog_process.setTitleText ( "¡Error en la data!" );
                dialog_process.setContentText ( "Error al conectarse con el servidor" );
                dialog_process.setConfirmText ( "OK" );
                dialog_process.setConfirmClickListener ( new SweetAlertDialog.OnSweetClickListener ( ) {
                    @Override
                    public void onClick ( SweetAlertDialog sweetAlertDialog ) {
                        Intent in =new Intent(Activity_Resumen.this,Activity_Nav.class).addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                        startActivity ( in );
                        overridePendingTransition ( R.anim.slide_in_right,R.anim.slide_out_left );
                        Activity_Resumen.this.finish ( );
                    }
                } );
            }
        }
    }
}
