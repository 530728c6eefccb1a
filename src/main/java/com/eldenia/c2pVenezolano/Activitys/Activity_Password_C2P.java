/*
 * Collects a numeric PIN of four to eight digits for a payment described by the Transaccion passed
 * in the intent, then sends it to the bank server and opens a result screen. Digit taps flow
 * through onClick and addtoarray into strpin, with tamaño counting digits and refreshAmount or
 * pinAmount adding or removing one dot view per digit. On send, sendTransaccionC2P stores the
 * transaction, builds an encrypted JSON request prefixed by a 15-character device id, prepares
 * sslContext and hands the body to OkHttpHandler. Its reply can rotate the session keys held in
 * Keys, update the local row, or trigger dologout.
 */
package com.eldenia.c2pVenezolano.Activitys;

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
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * The activity is its own digit-key listener and its own location and fused-client callback
 * target, so location callbacks write straight into the transaccion field that is later encrypted
 * into the request.
 */
public class Activity_Password_C2P extends AppCompatActivity implements View.OnClickListener, LocationListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    //Declaración de Objetos.
    public Button btn_send;
    /**
     * Digit keys indexed by the digit they enter, so btn[0] is cmd_0 and btn[9] is cmd_9; all ten
     * share this activity as click listener.
     */
    private Button[] btn = new Button[10];
    private ImageButton btn_back;
    private ImageButton btnC;

    private ProgressDialog pd;
    /**
     * Progress dialog shown while the request runs; a new one is created on each valid send and
     * dismissed by whichever result path runs, or by onResume if it is still showing.
     */
    private SweetAlertDialog dialog_process;
    /**
     * Filled once in onCreate and read again by refreshAmount, so dot sizing uses the same screen
     * figures that chose the layout.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Built on the first pass through location setup and connected only on a later pass, which in
     * practice is the onResume that follows onCreate.
     */
    private GoogleApiClient googleApiClient;

    //Declaración de parametros de trabajo.
    private TextView txt_pass;
    public String password1 = "";
    /**
     * Digits typed so far, at most eight. This value, not password1, is the PIN that ends up in
     * the pss field of the request.
     */
    private String strpin = "";
    public TextView txt_amount;
    /**
     * Plain-text POST body shared by the payment and logout paths: a 15-character device prefix
     * followed by the Base64 of the AES-encrypted JSON.
     */
    private String requestBody;

    /**
     * Row that receives the dot ImageViews, which are created and removed in code as digits are
     * typed and deleted.
     */
    private LinearLayout contenedor;

    /**
     * Eight dot views, one per digit: dot marks the first digit, dot1 the second, and so on to
     * dot7 for the eighth. Each is created fresh when its digit is typed and removed by pinAmount
     * or defaultAmount.
     */
    private ImageView dot;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private ImageView dot5;
    private ImageView dot6;
    private ImageView dot7;
    /**
     * Count of digits entered, kept equal to strpin.length() by addtoarray and the C button and
     * used to pick which dot to add or remove.
     */
    int tamaño = 0;

    //Db
    private DatabaseHelper db;

    //info preferences
    private Transaccion transaccion = new Transaccion();
    /**
     * Private preferences file; in this class it is only used by OkHttpHandlerLogout to remove the
     * session entries.
     */
    private SharedPreferences settings;

    //Data Protocol
    protected RequestQueue aRequestQueue;

    //Timer
    private int timerTick = 1000;
    private int IdleTimeout = 1;
    private boolean timerPause = false;
    private boolean timerSwitch = true;
    private boolean timerOnRunning = false;

    //Location

    private boolean gps = true;
    /**
     * Assigned only when latitudlongitud runs; onDestroy relies on it being non-null to stop the
     * updates that method registered.
     */
    private LocationManager locationManager;

    //Socket
    private SSLContext sslContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window goes full screen and the display metrics are captured before any layout is
        // chosen, because the layout choice below depends on those metrics.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // These are the same three figures tested below, so the log shows why a device landed on a
        // given layout.
        Log.i("UBII", "onCreate: "+metrics.densityDpi);
        Log.i("UBII", "onCreate: "+metrics.heightPixels);
        Log.i("UBII", "onCreate: "+metrics.widthPixels);



        // On Lollipop and later a tablet gets the tablet layout; a phone above 320 dpi that is
        // more than 1200 px tall and at least 720 px wide gets the standard layout; anything else
        // gets the compact dpi layout. For example 420 dpi at 1080x2220 takes the standard layout,
        // while 320 dpi at 720x1280 takes the dpi layout because the density test is strictly
        // greater than 320.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            if(Constantes.esTablet(getApplicationContext())){
                setContentView(R.layout.activity_password_c2_p_tablet);
            }

            else if(metrics.densityDpi>320 && metrics.heightPixels>1200 && metrics.widthPixels>=720){
                Log.i("UBII", "onCreate: Entro Lote111");
                setContentView(R.layout.activity_password_c2_p);
            }

            else {
                Log.i("UBII", "onCreate: Entro Lote12");
                setContentView(R.layout.activity_password_c2_p_dpi);
            }
        }
        else{
            // Before Lollipop, tablets more than 1800 px tall and at least 1000 px wide get the
            // large-tablet layout and other tablets the plain one; a tablet reporting exactly 1800
            // px height falls to the plain layout since the test is strict. Phones are split on
            // density alone.
            if(Constantes.esTablet(getApplicationContext())){
                if(metrics.heightPixels>1800 && metrics.widthPixels>=1000){setContentView(R.layout.activity_password_c2_p_tablet_2560x1600);}
                else{setContentView(R.layout.activity_password_c2_p_tablet);}
            }

            else if(metrics.densityDpi>320){
                Log.i("UBII", "onCreate: Entro Lote1");
                setContentView(R.layout.activity_password_c2_p);
            }

            else{
                Log.i("UBII", "onCreate: Entro Lote2");
                setContentView(R.layout.activity_password_c2_p_dpi);
            }
        }

        // Must run after setContentView, since every findViewById call in it depends on the layout
        // just chosen; each layout variant must therefore provide all the ids looked up there.
        initcomponents();
    }

    /**
     * Wires the screen: takes the transaction from the intent, starts location capture, fills the
     * amount label and attaches listeners to back, send, C and the ten digit keys. The transaction
     * extra must be present, because its fields are read right below and the first read of a
     * missing one throws.
     */
    private void initcomponents() {
        //Colocamos las typo de letra que vamos a usar.
        Typeface typeface = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "proximanovasemibold.otf");
        ((TextView)findViewById(R.id.txt_name_activity)).setTypeface(typeface);

        //obtenemos los valores de preferencias para se usados.
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", MODE_PRIVATE);


        //Recibimos la transaccion pasada como parametro por la activity C2P.
        transaccion = (Transaccion) getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION");

        //puntero de db que nos sirve pa qe entres cuando quiera a db.
        db = new DatabaseHelper(getApplicationContext());

        //Puntero del layout contenedor de los puntos del pin.
        contenedor = findViewById(R.id.linearLayout2);

        //Con esto atrapamos la latitud y longitud actuales.
        if (isLocationServiceEnabled()) {
            // On this first call the client is only built, not connected; connect() is reached
            // only when the client already exists, which is the case in the onResume that Android
            // runs after onCreate.
            if (googleApiClient == null) {

                googleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            } else if (googleApiClient != null)
                googleApiClient.connect();

            // The LocationManager fallback runs only when the transaction holds exactly latitude
            // 0.1 and longitude 0. Any other pair, including real coordinates already carried in,
            // is left for the fused client's onConnected to refresh.
            if (transaccion.getLatitud() == 0.1 && transaccion.getLongitud() == 0) {
                latitudlongitud();
            }
        }
        else
        {
            gps = false;
        }

        //Settings el txtamont para mostrar en pantalla el monto de cagar del negocio
        txt_amount = (TextView)findViewById(R.id.txt_amount);//Del XML
        txt_amount.setTypeface(typeface);//Typo de la letra
        // Uses the display getters cedula_process and monto_process. The request later sends
        // getCedula and getMonto instead, so changing this label does not change what is sent.
        txt_amount.setText("CI: "+transaccion.getCedula_process()+"    Monto: "+transaccion.getMonto_process()+" Bs.");//Pasar el string


        //Settings el txt_pass para mostrar pin del usuario.
        txt_pass = findViewById(R.id.txt_pass);
        txt_pass.setTypeface(typeface);

        //Settings el btnback para regresar a la activity C2P.
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the C2P entry screen in a fresh task. NEW_TASK with CLEAR_TASK drops
                // this activity and anything under it, so the PIN typed here is discarded.
                Intent intent = new Intent(Activity_Password_C2P.this, Activity_C2P.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });
        //Settings del btn_send.
        btn_send = findViewById(R.id.btn_send);
        btn_send.setTypeface(typeface);
        btn_send.setOnClickListener(new View.OnClickListener() { // este es el send
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the PIN has 4 to 8 digits; validarpin shows its own toast
                // when it rejects.
                if (validarpin()) {
                    // A new dialog is created for each send, and every dismiss call in the result
                    // paths acts on this latest instance through the field.
                    dialog_process = new SweetAlertDialog(Activity_Password_C2P.this, SweetAlertDialog.PROGRESS_TYPE);
                    dialog_process.setTitleText("¡Conectando con el banco!");
                    dialog_process.setContentText("Espera por favor");
                    dialog_process.show();

                    // sendTransaccionC2P runs 500 ms later on the Timer's own worker thread, not
                    // the UI thread, after the dialog has been shown. The task cancels the timer
                    // so that thread ends after this single run.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sendTransaccionC2P();
                            timer.cancel();
                        }
                    }, 500);
                }
            }
        });

        //Settings los btn de pin.
        btn[0] = (Button)findViewById(R.id.cmd_0);
        btn[1] = (Button)findViewById(R.id.cmd_1);
        btn[2] = (Button)findViewById(R.id.cmd_2);
        btn[3] = (Button)findViewById(R.id.cmd_3);
        btn[4] = (Button)findViewById(R.id.cmd_4);
        btn[5] = (Button)findViewById(R.id.cmd_5);
        btn[6] = (Button)findViewById(R.id.cmd_6);
        btn[7] = (Button)findViewById(R.id.cmd_7);
        btn[8] = (Button)findViewById(R.id.cmd_8);
        btn[9] = (Button)findViewById(R.id.cmd_9);

        //Usamos el imagebuttonpara poner una letra c
        btnC = (ImageButton) findViewById(R.id.cmd_C);

        //Settings la typo a las 0 - 9 btn
        btn[0].setTypeface(typeface);
        btn[1].setTypeface(typeface);
        btn[2].setTypeface(typeface);
        btn[3].setTypeface(typeface);
        btn[4].setTypeface(typeface);
        btn[5].setTypeface(typeface);
        btn[6].setTypeface(typeface);
        btn[7].setTypeface(typeface);
        btn[8].setTypeface(typeface);
        btn[9].setTypeface(typeface);
        // All digits share this activity's onClick, where the id-to-digit mapping lives, so a new
        // key needs both a slot in btn and a case in that switch.
        for (int i=0; i < btn.length; i++){
            btn[i].setOnClickListener(this);
        }
        //leemos el click de C pa borrar.
        btnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(strpin.length()==0) {
                    defaultAmount();
                    strpin = "";
                    tamaño = 0;
                }

                // Both counters must be positive before trimming, so tamaño cannot go below zero
                // and substring never gets a negative end.
                if(tamaño > 0 && strpin.length()>0) {
                    strpin = strpin.substring(0, strpin.length() - 1);
                    tamaño = tamaño-1;
                }
                else {
                    strpin = "";
                    tamaño = 0;
                }
                // Runs after the decrement, so tamaño already names the dot of the digit just
                // deleted.
                pinAmount();
            }
        });
    }

    /**
     * Builds and sends the payment request, running on the Timer thread started by the send
     * button. Order matters: the row is inserted first because its generated id is sent as ubiiID,
     * the PIN from strpin is set before pss is encrypted, and sslContext is initialized before
     * OkHttpHandler is constructed, because that handler's client reads it.
     */
    private void sendTransaccionC2P(){

        try {
            //Settings el pin para la transaccion.
            transaccion.setPin(password1);
            //Se refresca la transaccion para obtener el id y necesitamos
            //menu dependiendo donde se llame pata colocarle uno u otro
            transaccion.setTipo_trasaccion("0200");//0100 VERIFICACION 0200 TODO LO DE MAS
            // Type 0200 is set before the insert so the stored row carries it; it is set again
            // below with the same value.
            transaccion.setCliente_id(Constantes.afiliado.getAfiliado_id());

            //Obtenemos el IMEI.
            String imei = new GetImei().setuImei(Activity_Password_C2P.this);
            // Stores the transaction as it stands here, with password1 as its PIN, and returns the
            // new row id that is put on the transaction next.
            long id = db.createTransaccion(transaccion);

            //Settings el id,password a la transaccion para pasar al dialog process.
            transaccion.setTipo_trasaccion("0200");//0100 VERIFICACION 0200 TODO LO DE MAS
            transaccion.setId(id);
            // Replaces the PIN with the digits actually typed; from here on pss carries strpin.
            transaccion.setPin(strpin);
            //Settings el tipo de aplicacion para que el banco sepa que tú eres un afiliado Ubii.
            transaccion.setTipo_aplicacion("UBIIC2P");
            //Settings status de la transaccion cuando ud está ingresando el password.
            transaccion.setStatus(0);

            // USO TODO EL CIFRADO JSON
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oper","DoC2PS7B");
            jsonObject.put("c_id",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_id().getBytes()))));
            jsonObject.put("c_tid",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal_id().getBytes()))));
            jsonObject.put("c_name",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_nombre().getBytes()))));
            jsonObject.put("terminal",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_terminal().getBytes()))));
            jsonObject.put("rif",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_rif().getBytes()))));
            jsonObject.put("bankad",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_bank_adq().getBytes()))));
            jsonObject.put("bankem",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), transaccion.getBanco().getBytes()))));
            // ubiiID carries the local row id from the insert above. The server's ubiiID in the
            // reply is stored separately through setUbii_id.
            jsonObject.put("ubiiID",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Long.toString(transaccion.getId()).getBytes()))));
            jsonObject.put("ci",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), transaccion.getCedula().getBytes()))));
            // The amount goes out as the raw long from getMonto rather than the display string
            // shown on screen.
            jsonObject.put("monto",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Long.toString(transaccion.getMonto()).getBytes()))));
            // At this point imei holds whatever the incoming transaction carries. Each device-id
            // branch below rewrites this entry with the id it chooses.
            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), transaccion.getImei().getBytes()))));
            jsonObject.put("cafU",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_ubii().getBytes()))));
            jsonObject.put("cafB",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_codigo_banco().getBytes()))));
            jsonObject.put("cp",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), transaccion.getConcept().getBytes()))));
            // Coordinates are sent as Double.toString text, so a transaction still holding the
            // fallback pair sends "0.1" and "0.0".
            jsonObject.put("lat",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Double.toString(transaccion.getLatitud()).getBytes()))));
            jsonObject.put("long",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Double.toString(transaccion.getLongitud()).getBytes()))));
            jsonObject.put("tlf_cliente",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), transaccion.getPhone().getBytes()))));
            jsonObject.put("tlf_comercio",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_tlf().getBytes()))));
            jsonObject.put("dir",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_direccion().getBytes()))));
            jsonObject.put("tipoC",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_tipoc().getBytes()))));
            // pss is the strpin value set just above, encrypted like every other field.
            jsonObject.put("pss",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), transaccion.getPin().getBytes()))));
            jsonObject.put("u_id",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            jsonObject.put("scod",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            jsonObject.put("banco",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), "0104".getBytes()))));
            jsonObject.put("version",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), "1.0.1".getBytes()))));
            jsonObject.put("so",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), "1".getBytes()))));

            // The request starts with a 15-character device id. A non-null IMEI is used as is;
            // otherwise an id of 15 or more characters is cut to 15, and one of 10 to 14 is
            // left-padded with zeros, so a 13-character id gets "00" in front. Afterwards the
            // first four characters are overwritten with 0104: a prefix of 000123456789012 goes
            // out as 010423456789012, while the encrypted imei field keeps the full id.
            if(imei == null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    // From Android 10 the ANDROID_ID setting is the source. The same 15-character
                    // value also replaces the imei field before the JSON is encrypted, so the
                    // prefix and the payload agree.
                    String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    if(android_id.length()>=15){
                        Log.i("UBII", "dologout: "+android_id.length());
                        transaccion.setImei(android_id.substring(0,15));
                        jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                        // The 15-character id is prepended in clear, then the full JSON text is
                        // encrypted with the string key pair and Base64-encoded.
                        requestBody = android_id.substring(0,15) +  new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                    }

                    else {
                        if(android_id.length()==14){
                            transaccion.setImei("0"+android_id);
                            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "0"+ android_id +  new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(android_id.length()==13){
                            transaccion.setImei("00"+android_id);
                            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "00"+android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(android_id.length()==12){
                            transaccion.setImei("000"+android_id);
                            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "000"+ android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(android_id.length()==11){
                            transaccion.setImei("0000"+android_id);
                            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "0000"+android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(android_id.length()==10){
                            transaccion.setImei("00000"+android_id);
                            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "00000"+android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }
                    }
                }

                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if(Build.getSerial().length()>=15){
                        transaccion.setImei(Build.getSerial().substring(0,15));
                        jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                        requestBody = Build.getSerial().substring(0,15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                    }

                    else {
                        if(Build.getSerial().length()==14){
                            transaccion.setImei("0"+Build.getSerial());
                            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(Build.getSerial().length()==13){
                            transaccion.setImei("00"+Build.getSerial());
                            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(Build.getSerial().length()==12){
                            transaccion.setImei("000"+Build.getSerial());
                            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(Build.getSerial().length()==11){
                            transaccion.setImei("0000"+Build.getSerial());
                            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(Build.getSerial().length()==10){
                            transaccion.setImei("00000"+Build.getSerial());
                            jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                            requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }
                    }
                }

                // This Build.SERIAL block is not inside an else, so it runs on every version after
                // the branches above. Whenever SERIAL has 10 or more characters, its padded value
                // replaces the id and body chosen there.
                if(Build.SERIAL.length()>=15){
                    transaccion.setImei(Build.SERIAL.substring(0,15));
                    jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = Build.SERIAL.substring(0,15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }

                else if(Build.SERIAL.length()==14){
                    transaccion.setImei("0"+Build.SERIAL);
                    jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }

                if(Build.SERIAL.length()==13){
                    transaccion.setImei("00"+Build.SERIAL);
                    jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }

                if(Build.SERIAL.length()==12){
                    transaccion.setImei("000"+Build.SERIAL);
                    jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }

                if(Build.SERIAL.length()==11){
                    transaccion.setImei("0000"+Build.SERIAL);
                    jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }

                if(Build.SERIAL.length()==10){
                    transaccion.setImei("00000"+Build.SERIAL);
                    jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                    requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                }
            }

            else {
                // When an IMEI is available it goes into both the prefix and the payload
                // unchanged, with no length adjustment.
                transaccion.setImei(imei);
                jsonObject.put("imei",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), transaccion.getImei().getBytes()))));
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
            }

            //Los primeros 4 caracteres se reemplazan por el codigo del banco.
            requestBody = "0104"+requestBody.substring(4);

            // The keystore serves twice: its certificates become the trusted roots for the server,
            // and its private key entries, unlocked with the given password, are offered as client
            // credentials. A failure to load or unlock it throws into the general catch below.
            KeyStore keyStore = Constantes.readKeyStore(getApplicationContext()); //your method to obtain KeyStore

            sslContext = SSLContext.getInstance("SSL");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());

            // sslContext is a field rather than a local because OkHttpHandler's client takes its
            // socket factory when the handler object is created on the next step.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            //Send the request
            new OkHttpHandler().execute(Constantes.IP_BANK+"/doC2P", requestBody);

        } catch (JSONException e) {
            // A JSON error is only printed: the progress dialog stays up and no result screen
            // opens.
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure, including keystore, TLS setup or device-id errors, records the
            // row as status 4 with code 91 and shows the timeout message on Activity_Process_New,
            // the same outcome as a null server reply.
            e.printStackTrace();
            dialog_process.dismiss();

            db.updateTrasaccion(transaccion);
            db.updateTrasaccionStatus(transaccion, 4, "91");

            Constantes.Operacion="Timeout!, intente mas tarde";
            Intent intent = new Intent( Activity_Password_C2P.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Accepts 4 to 8 digits inclusive; for example three digits fail and four pass. addtoarray
     * already refuses a ninth digit, so in practice only the lower bound rejects.
     */
    private boolean validarpin() {
        Boolean bol = true;
        Log.i("UBII", "validarpin: " + strpin.length());
        if (strpin.length() < 4 || strpin.length() > 8) {
            Toast.makeText(getApplicationContext(), "Introduce entre 4 y 8 digitos de clave", Toast.LENGTH_LONG).show();
            bol = false;
        }
        return bol;
    }

    /**
     * super performs the default back handling first; the explicit navigation then restarts the
     * C2P screen in a fresh task, matching the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, Activity_C2P.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Maps each digit key's view id to the digit it adds. Views with other ids fall through the
     * switch with no effect.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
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
                case R.id.cmd_0:
                    addtoarray("0");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the single dot for position tamaño, counting from zero: dot for 0 up to dot7 for 7.
     * It is called after a deletion, when tamaño already equals the new length; values of 8 or
     * more remove nothing.
     */
    public void pinAmount(){
        Log.i("UBII", "pinAmount: "+tamaño);
        if (tamaño==0) contenedor.removeView(dot);
        if (tamaño==1) contenedor.removeView(dot1);
        if (tamaño==2) contenedor.removeView(dot2);
        if (tamaño==3) contenedor.removeView(dot3);
        if (tamaño==4) contenedor.removeView(dot4);
        if (tamaño==5) contenedor.removeView(dot5);
        if (tamaño==6) contenedor.removeView(dot6);
        if (tamaño==7) contenedor.removeView(dot7);
    }

    /**
     * Removes all eight dot views at once; views not currently in the row are left alone, so the
     * row ends up empty whatever was typed.
     */
    public void defaultAmount(){
        contenedor.removeView(dot);
        contenedor.removeView(dot1);
        contenedor.removeView(dot2);
        contenedor.removeView(dot3);
        contenedor.removeView(dot4);
        contenedor.removeView(dot5);
        contenedor.removeView(dot6);
        contenedor.removeView(dot7);
    }

    /**
     * Adds the dot for the digit just typed: a count of n creates the view numbered n-1 (dot for
     * 1, dot7 for 8) and appends it, so dots appear left to right. Sizes are raw pixels, 60x60 on
     * tablets, 40x40 on small screens and 50x50 otherwise, and each view's id is set to the count,
     * giving ids 1 to 8.
     */
    public void refreshAmount(){
        Log.i("UBII", "refreshAmount: "+tamaño);
        if (tamaño==1) {
            if(Constantes.esTablet(getApplicationContext())) {
                dot = new ImageView(this);
                dot.setId(tamaño);
                dot.setImageResource(R.drawable.btn_dots);

                // Tablet dots have only a 20 px right gap, while phone dots get 20 px on the left
                // and 10 px on the right.
                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(60, 60);
                paramsql.setMargins(0, 0, 20, 0);

                dot.setLayoutParams(paramsql);
                dot.requestLayout();
                contenedor.addView(dot);
            }

            else if(metrics.densityDpi<380 && (metrics.densityDpi<320 || metrics.heightPixels<=1200 || metrics.widthPixels<720)) {
                dot = new ImageView(this);
                dot.setId(tamaño);
                dot.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(40, 40);
                paramsql.setMargins(20, 0, 10, 0);

                dot.setLayoutParams(paramsql);
                dot.requestLayout();
                contenedor.addView(dot);
            }
            else {
                dot = new ImageView(this);
                dot.setId(tamaño);
                dot.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(50, 50);
                paramsql.setMargins(20, 0, 10, 0);

                dot.setLayoutParams(paramsql);
                dot.requestLayout();
                contenedor.addView(dot);
            }
        }
        if (tamaño==2) {
            if(Constantes.esTablet(getApplicationContext())) {
                dot1 = new ImageView(this);
                dot1.setId(tamaño);
                dot1.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(60, 60);
                paramsql.setMargins(0, 0, 20, 0);

                dot1.setLayoutParams(paramsql);
                dot1.requestLayout();
                contenedor.addView(dot1);
            }

            else if(metrics.densityDpi<380 && (metrics.densityDpi<320 || metrics.heightPixels<=1200 || metrics.widthPixels<720)) {
                dot1 = new ImageView(this);
                dot1.setId(tamaño);
                dot1.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(40, 40);
                paramsql.setMargins(20, 0, 10, 0);

                dot1.setLayoutParams(paramsql);
                dot1.requestLayout();
                contenedor.addView(dot1);
            }

            else {
                dot1 = new ImageView(this);
                dot1.setId(tamaño);
                dot1.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(50, 50);
                paramsql.setMargins(20, 0, 10, 0);

                dot1.setLayoutParams(paramsql);
                dot1.requestLayout();
                contenedor.addView(dot1);
            }
        }
        if (tamaño==3) {
            if(Constantes.esTablet(getApplicationContext())) {
                dot2 = new ImageView(this);
                dot2.setId(tamaño);
                dot2.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(60, 60);
                paramsql.setMargins(0, 0, 20, 0);

                dot2.setLayoutParams(paramsql);
                dot2.requestLayout();
                contenedor.addView(dot2);
            }

            else if(metrics.densityDpi<380 && (metrics.densityDpi<320 || metrics.heightPixels<=1200 || metrics.widthPixels<720)) {
                dot2 = new ImageView(this);
                dot2.setId(tamaño);
                dot2.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(40, 40);
                paramsql.setMargins(20, 0, 10, 0);

                dot2.setLayoutParams(paramsql);
                dot2.requestLayout();
                contenedor.addView(dot2);
            }

            else {
                dot2 = new ImageView(this);
                dot2.setId(tamaño);
                dot2.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(50, 50);
                paramsql.setMargins(20, 0, 10, 0);

                dot2.setLayoutParams(paramsql);
                dot2.requestLayout();
                contenedor.addView(dot2);
            }
        }
        if (tamaño==4) {
            if(Constantes.esTablet(getApplicationContext())) {
                dot3 = new ImageView(this);
                dot3.setId(tamaño);
                dot3.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(60, 60);
                paramsql.setMargins(0, 0, 20, 0);

                dot3.setLayoutParams(paramsql);
                dot3.requestLayout();
                contenedor.addView(dot3);
            }

            else if(metrics.densityDpi<380 && (metrics.densityDpi<320 || metrics.heightPixels<=1200 || metrics.widthPixels<720)) {
                dot3 = new ImageView(this);
                dot3.setId(tamaño);
                dot3.setImageResource(R.drawable.btn_dots);
                dot3.requestLayout();

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(40, 40);
                paramsql.setMargins(20, 0, 10, 0);

                dot3.setLayoutParams(paramsql);
                contenedor.addView(dot3);
            }
            else {
                dot3 = new ImageView(this);
                dot3.setId(tamaño);
                dot3.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(50, 50);
                paramsql.setMargins(20, 0, 10, 0);

                dot3.setLayoutParams(paramsql);
                dot3.requestLayout();
                contenedor.addView(dot3);
            }
        }
        if (tamaño==5) {
            if(Constantes.esTablet(getApplicationContext())) {
                dot4 = new ImageView(this);
                dot4.setId(tamaño);
                dot4.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(60, 60);
                paramsql.setMargins(0, 0, 20, 0);

                dot4.setLayoutParams(paramsql);
                dot4.requestLayout();
                contenedor.addView(dot4);
            }

            else if(metrics.densityDpi<380 && (metrics.densityDpi<320 || metrics.heightPixels<=1200 || metrics.widthPixels<720)) {
                dot4 = new ImageView(this);
                dot4.setId(tamaño);
                dot4.setImageResource(R.drawable.btn_dots);
                dot4.requestLayout();

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(40, 40);
                paramsql.setMargins(20, 0, 10, 0);

                dot4.setLayoutParams(paramsql);
                contenedor.addView(dot4);
            }

            else {
                dot4 = new ImageView(this);
                dot4.setId(tamaño);
                dot4.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(50, 50);
                paramsql.setMargins(20, 0, 10, 0);

                dot4.setLayoutParams(paramsql);
                dot4.requestLayout();
                contenedor.addView(dot4);
            }
        }
        if (tamaño==6) {
            if(Constantes.esTablet(getApplicationContext())) {
                dot5 = new ImageView(this);
                dot5.setId(tamaño);
                dot5.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(60, 60);
                paramsql.setMargins(0, 0, 20, 0);

                dot5.setLayoutParams(paramsql);
                dot5.requestLayout();
                contenedor.addView(dot5);
            }

            else if(metrics.densityDpi<380 && (metrics.densityDpi<320 || metrics.heightPixels<=1200 || metrics.widthPixels<720)) {
                dot5 = new ImageView(this);
                dot5.setId(tamaño);
                dot5.setImageResource(R.drawable.btn_dots);
                dot5.requestLayout();

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(40, 40);
                paramsql.setMargins(20, 0, 10, 0);

                dot5.setLayoutParams(paramsql);
                contenedor.addView(dot5);
            }

            else {
                dot5 = new ImageView(this);
                dot5.setId(tamaño);
                dot5.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(50, 50);
                paramsql.setMargins(20, 0, 10, 0);

                dot5.setLayoutParams(paramsql);
                dot5.requestLayout();
                contenedor.addView(dot5);
            }
        }
        if (tamaño==7) {
            if(Constantes.esTablet(getApplicationContext())) {
                dot6 = new ImageView(this);
                dot6.setId(tamaño);
                dot6.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(60, 60);
                paramsql.setMargins(0, 0, 20, 0);

                dot6.setLayoutParams(paramsql);
                dot6.requestLayout();
                contenedor.addView(dot6);
            }

            else if(metrics.densityDpi<380 && (metrics.densityDpi<320 || metrics.heightPixels<=1200 || metrics.widthPixels<720)) {
                dot6 = new ImageView(this);
                dot6.setId(tamaño);
                dot6.setImageResource(R.drawable.btn_dots);
                dot6.requestLayout();

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(40, 40);
                paramsql.setMargins(20, 0, 10, 0);

                dot6.setLayoutParams(paramsql);
                contenedor.addView(dot6);
            }

            else {
                dot6 = new ImageView(this);
                dot6.setId(tamaño);
                dot6.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(50, 50);
                paramsql.setMargins(20, 0, 10, 0);

                dot6.setLayoutParams(paramsql);
                dot6.requestLayout();
                contenedor.addView(dot6);
            }
        }
        // This is the eighth and last possible dot; addtoarray refuses a ninth digit, so no count
        // beyond 8 is handled.
        if (tamaño==8) {
            if(Constantes.esTablet(getApplicationContext())) {
                dot7 = new ImageView(this);
                dot7.setId(tamaño);
                dot7.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(60, 60);
                paramsql.setMargins(0, 0, 20, 0);

                dot7.setLayoutParams(paramsql);
                dot7.requestLayout();
                contenedor.addView(dot7);
            }

            else if(metrics.densityDpi<380 && (metrics.densityDpi<320 || metrics.heightPixels<=1200 || metrics.widthPixels<720)) {
                dot7 = new ImageView(this);
                dot7.setId(tamaño);
                dot7.setImageResource(R.drawable.btn_dots);
                dot7.requestLayout();

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(40, 40);
                paramsql.setMargins(20, 0, 10, 0);

                dot7.setLayoutParams(paramsql);
                contenedor.addView(dot7);
            }

            else {
                dot7 = new ImageView(this);
                dot7.setId(tamaño);
                dot7.setImageResource(R.drawable.btn_dots);

                LinearLayout.LayoutParams paramsql = new LinearLayout.LayoutParams(50, 50);
                paramsql.setMargins(20, 0, 10, 0);

                dot7.setLayoutParams(paramsql);
                dot7.requestLayout();
                contenedor.addView(dot7);
            }
        }
    }

    /**
     * Appends one digit unless the result would reach nine characters. In that case a toast is
     * shown and strpin, tamaño and the dots stay as they were. The test is for exactly 9, which
     * holds because strpin never grows past eight through this method.
     */
    public void addtoarray(String str) {
        String st_change = strpin + str;

        try {
            Log.i("UBII", "addtoarray: " + st_change.length());
            if (st_change.length() == 9) {
                Toast.makeText(Activity_Password_C2P.this, "Solo puede insertar 4 y 8 digitos", Toast.LENGTH_SHORT).show();

            } else {
                // tamaño is incremented before refreshAmount because that method picks the dot to
                // create from the new count.
                strpin = strpin + str;
                tamaño++;
                refreshAmount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Writes each fix straight into the transaction, so whichever position arrived last before
        // the send is the one encrypted into lat and long. It is called by LocationManager updates
        // and once directly by latitudlongitud.
        transaccion.setLongitud(location.getLongitude());
        transaccion.setLatitud(location.getLatitude());
    }

    /**
     * Returns true when either the GPS or the network provider is enabled; a provider whose check
     * throws counts as off rather than failing the caller.
     */
    public boolean isLocationServiceEnabled() {
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }
        return gps_enabled || network_enabled;
    }

    @Override
    public void onConnected(Bundle bundle) {//cuando el app se conecta la latitud y longitud.
        // Takes the fused provider's last known fix once, on connection. A null fix leaves the
        // transaction's coordinates unchanged, and this client requests no continuous updates.
        Location myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (myLocation != null) {
            transaccion.setLongitud(myLocation.getLongitude());
            transaccion.setLatitud(myLocation.getLatitude());
        }
    }

    /**
     * Fallback fix through LocationManager: it picks the best provider for coarse accuracy,
     * accepting disabled providers because enabledOnly is false. It returns early when neither
     * location permission is granted, otherwise applies the last known fix at once and then
     * subscribes this activity to updates every 20 s or 1 m.
     */
    private void latitudlongitud()
    {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Creating an empty criteria object
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        // Getting the name of the provider that meets the criteria
        String provider = locationManager.getBestProvider(criteria, false);

        // A null or empty provider name means nothing matched the criteria, and no location is
        // requested.
        if (provider != null && !provider.equals("")) {

            // Get the location from the given provider
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {return;}

            Location location = locationManager.getLastKnownLocation(provider);
            locationManager.requestLocationUpdates(provider, 20000, 1, this);

            if (location != null)
                onLocationChanged(location);

        }
    }

    /**
     * Runs after onCreate and on every return to the screen. A progress dialog still showing from
     * a send is dismissed. Location setup repeats: the client built in onCreate is connected here,
     * and later resumes call connect on it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (dialog_process != null) {
            if (dialog_process.isShowing()) {
                dialog_process.dismissWithAnimation();
                gps = true;
            }
        }

        //Con esto atrapamos la latitud y longitud actuales.
        if (isLocationServiceEnabled()) {
            if (googleApiClient == null) {

                googleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            } else if (googleApiClient != null)
                googleApiClient.connect();

            if (transaccion.getLatitud() == 0.1 && transaccion.getLongitud() == 0) {
                latitudlongitud();
            }
        }
        else
        {
            gps = false;
        }
    }

    /**
     * Stops LocationManager updates only if latitudlongitud ever created the manager, and
     * disconnects the fused client only if it was built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) locationManager.removeUpdates(this);
        if (googleApiClient != null) googleApiClient.disconnect();
    }

    /**
     * These callbacks only satisfy the implemented interfaces. Suspension, connection failure and
     * provider changes are ignored, so the transaction keeps its last coordinates.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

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


    /**
     * Sends a logout for the current session. Once the request is dispatched, OkHttpHandlerLogout
     * ends at the login screen whether or not a reply arrives. It is called when the payment reply
     * has R equal to 4 or raises an unchecked exception; an error while building the request is
     * only printed.
     */
    private void dologout(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oper","DoLogout");
            // The first four fields use the initial key pair from Constantes rather than the
            // session keys in Keys.
            jsonObject.put("u",new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC,Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));//usuario
            jsonObject.put("u_id",new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC,Constantes.ivJsonC, Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            jsonObject.put("scod",new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC,Constantes.ivJsonC, Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            jsonObject.put("c_id",new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC,Constantes.ivJsonC, Constantes.afiliado.getAfiliado_id().getBytes()))));
            // Putting scod a second time replaces the earlier value, so the field sent is the one
            // encrypted with the session JSON key from Keys.
            jsonObject.put("scod",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            jsonObject.put("banco",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), "0104".getBytes()))));
            jsonObject.put("version",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), "1.0.1".getBytes()))));
            jsonObject.put("so",new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(),Keys.getIvJson(), "1".getBytes()))));


            //Obtenemos el IMEI.
            String imei = new GetImei().setuImei(Activity_Password_C2P.this);

            // Same 15-character device prefix rule as the payment request, but without the 0104
            // overwrite. The Android 10 branch encrypts the body with the session string key,
            // while the Android 9, SERIAL and IMEI branches use the initial string key from
            // Constantes.
            if(imei == null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    if(android_id.length()>=15){
                        Log.i("UBII", "dologout: "+android_id.length());
                        requestBody = android_id.substring(0,15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                    }

                    else {
                        if(android_id.length()==14){
                            requestBody = "0" + android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(android_id.length()==13){
                            requestBody = "00" + android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(android_id.length()==12){
                            requestBody = "000" + android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(android_id.length()==11){
                            requestBody = "0000" + android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }

                        if(android_id.length()==10){
                            requestBody = "00000" + android_id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));
                        }
                    }
                }

                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if(Build.getSerial().length()>=15){
                        requestBody = Build.getSerial().substring(0,15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }

                    else {
                        if(Build.getSerial().length()==14){
                            requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        }

                        if(Build.getSerial().length()==13){
                            requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        }

                        if(Build.getSerial().length()==12){
                            requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        }

                        if(Build.getSerial().length()==11){
                            requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        }

                        if(Build.getSerial().length()==10){
                            requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        }
                    }
                }

                // As in the payment path, this SERIAL block also runs after the version branches
                // and overrides them when SERIAL is 10 or more characters long.
                if(Build.SERIAL.length()>=15){
                    requestBody = Build.SERIAL.substring(0,15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                }

                else {
                    if(Build.SERIAL.length()==14){
                        requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }

                    if(Build.SERIAL.length()==13){
                        requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }

                    if(Build.SERIAL.length()==12){
                        requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }

                    if(Build.SERIAL.length()==11){
                        requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }

                    if(Build.SERIAL.length()==10){
                        requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                    }
                }
            }

            else {
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
            }

            // Rebuilds the shared sslContext the same way as for the payment, before
            // OkHttpHandlerLogout is constructed and reads it.
            KeyStore keyStore = Constantes.readKeyStore(getApplicationContext()); //your method to obtain KeyStore

            sslContext = SSLContext.getInstance("SSL");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());

            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            // Goes to the session server address, not the bank address used for the payment.
            new Activity_Password_C2P.OkHttpHandlerLogout().execute(Constantes.IP_SESSION + "/doc2plogout",requestBody);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Posts the logout body, then clears the local session whatever the outcome. Its client takes
     * sslContext's socket factory when the task object is created, so dologout must initialize
     * sslContext first.
     */
    public class OkHttpHandlerLogout extends AsyncTask<String, String, String> {

        /**
         * 20-second limits apply to connect, write and read. A timeout surfaces as an exception in
         * doInBackground and becomes a null result.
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

            // The body is sent as text/plain because it is the device prefix followed by Base64
            // ciphertext, not JSON.
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params[1]);
            builder.post(body);

            Request request = builder.build();

            try {
                // A network or TLS failure is printed and yields null. A non-success HTTP status
                // still returns its body text.
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Both branches below run the same cleanup: they drop the in-memory affiliate, remove
            // the stored session entries, commit, set Constantes.valid and restore the initial
            // keys into Keys before opening login. The reply is only tested for null, never read.
            try {
                if(response!=null){
                    // The editor batches the removals, and nothing changes in the file until
                    // commit.
                    SharedPreferences.Editor spe = settings.edit();

                    // Constantes.afiliado stays null after this until something sets it again, so
                    // nothing may read it between here and the next login.
                    Constantes.afiliado=null;
                    spe.remove("ve.com.eldenia.TTYPE");
                    spe.remove("ve.com.eldenia.TPORC");
                    spe.remove("ve.com.eldenia.TTYPE");
                    spe.remove("ve.com.eldenia.TVALUE");

                    spe.remove("ve.com.eldenia.NAM");
                    spe.remove("ve.com.eldenia.NAF");
                    spe.remove("ve.com.eldenia.UBI");
                    spe.remove("ve.com.eldenia.KSN");
                    spe.remove("ve.com.eldenia.TPC");
                    spe.remove("ve.com.eldenia.RIF");
                    spe.remove("ve.com.eldenia.USER_CUENTA");

                    spe.remove("ve.com.eldenia.BANK_ADQ");
                    spe.remove("ve.com.eldenia.TER");
                    spe.remove("ve.com.eldenia.TPCN");
                    spe.remove("ve.com.eldenia.CCR");

                    spe.remove("ve.com.eldenia.USER");
                    spe.remove("ve.com.eldenia.TLF");
                    spe.remove("ve.com.eldenia.CAFU");
                    spe.remove("ve.com.eldenia.SCOD");
                    spe.remove("ve.com.eldenia.UID");
                    // commit writes synchronously, so the entries are gone before the login screen
                    // starts.
                    spe.commit();

                    Constantes.valid = true;

                    // Puts the initial key pair from Constantes back into Keys, so requests made
                    // from the login screen use it again.
                    Keys.setKeyJson(Constantes.keyJsonC);Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);Keys.setIvString(Constantes.ivStringC);

                    Intent intent = new Intent(Activity_Password_C2P.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
                else{
                    // Same cleanup as the branch above, so logout completes locally even when the
                    // session server could not be reached.
                    SharedPreferences.Editor spe = settings.edit();

                    Constantes.afiliado=null;
                    spe.remove("ve.com.eldenia.TTYPE");
                    spe.remove("ve.com.eldenia.TPORC");
                    spe.remove("ve.com.eldenia.TTYPE");
                    spe.remove("ve.com.eldenia.TVALUE");

                    spe.remove("ve.com.eldenia.NAM");
                    spe.remove("ve.com.eldenia.NAF");
                    spe.remove("ve.com.eldenia.UBI");
                    spe.remove("ve.com.eldenia.KSN");
                    spe.remove("ve.com.eldenia.TPC");
                    spe.remove("ve.com.eldenia.RIF");
                    spe.remove("ve.com.eldenia.USER_CUENTA");

                    spe.remove("ve.com.eldenia.BANK_ADQ");
                    spe.remove("ve.com.eldenia.TER");
                    spe.remove("ve.com.eldenia.TPCN");
                    spe.remove("ve.com.eldenia.CCR");

                    spe.remove("ve.com.eldenia.USER");
                    spe.remove("ve.com.eldenia.TLF");
                    spe.remove("ve.com.eldenia.CAFU");
                    spe.remove("ve.com.eldenia.SCOD");
                    spe.remove("ve.com.eldenia.UID");
                    spe.commit();

                    Constantes.valid = true;

                    Keys.setKeyJson(Constantes.keyJsonC);Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);Keys.setIvString(Constantes.ivStringC);

                    Intent intent = new Intent(Activity_Password_C2P.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    finish();
                }
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts the payment body and interprets the encrypted reply. The reply is decrypted with the
     * session string key, and its R field picks the outcome; on approval or rejection the new
     * session keys it carries replace those in Keys. Like the logout task, its client takes
     * sslContext's socket factory when constructed.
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

            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params[1]);
            builder.post(body);

            Request request = builder.build();

            try {
                // Returns the raw reply text, or null on any transport failure; onPostExecute
                // treats null as the timeout case.
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if(response!=null){
                    // The whole reply is one Base64 ciphertext under the current string key. A
                    // reply not in that form throws and falls into one of the catches below.
                    JSONObject jsonObject = new JSONObject(new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), response)));

                    //Si no llega R la sesion murio y hay que logearse de nuevo con las llaves iniciales...
                    if(jsonObject.isNull("R")) {
                        // A missing or JSON-null R means the session ended. The replacement keys
                        // in this reply are decrypted with the initial key pairs from Constantes,
                        // not the session ones, and the user is sent to login.
                        dialog_process.dismissWithAnimation();

                        String keyJ = new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, jsonObject.getString("keyJ")));
                        String ivJ = new String(AES.decode(Constantes.keyJsonC, Constantes.ivJsonC, jsonObject.getString("ivJ")));
                        String keyS = new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.getString("keyS")));
                        String ivS = new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.getString("ivS")));

                        Constantes.valid=true;

                        Keys.setKeyJson(keyJ);Keys.setIvJson(ivJ);
                        Keys.setKeyString(keyS);Keys.setIvString(ivS);

                        Intent intent = new Intent(Activity_Password_C2P.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }

                    else if(jsonObject.getString("R").equals("0")){
                        // R 0 means approval. Every result field and the new keys are decrypted
                        // with the current keys, and Keys is switched only after the row is
                        // updated; switching earlier would make the remaining decodes use the new
                        // keys.
                        dialog_process.dismissWithAnimation();

                        String keyJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("keyJ")));
                        String ivJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ivJ")));
                        String keyS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("keyS")));
                        String ivS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("ivS")));

                        // codR becomes both the message for the next screen and the code stored
                        // with row status 1.
                        Constantes.Operacion = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("codR")));
                        transaccion.setUbii_id(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("ubiiID"))));
                        transaccion.setLote(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("lote"))));
                        transaccion.setHora_process(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("fecha"))));
                        transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("codR"))));
                        transaccion.setCodS(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("codS"))));
                        transaccion.setReference(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("trace"))));
                        transaccion.setImage(R.drawable.ic_aprobada);

                        db.updateTrasaccion(transaccion);
                        db.updateTrasaccionStatus(transaccion, 1, new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("codR"))));

                        Keys.setKeyJson(keyJ);Keys.setIvJson(ivJ);
                        Keys.setKeyString(keyS);Keys.setIvString(ivS);

                        // Approval and rejection both open Activity_Process with the updated
                        // transaction as an extra, clearing the task so that back cannot return to
                        // the PIN screen.
                        Intent intent = new Intent(Activity_Password_C2P.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                        startActivity(intent);
                        finish();
                    }

                    else if(jsonObject.getString("R").equals("1")){
                        // R 1 means rejection. The key handling is the same as for approval, but
                        // the row gets status 4 with codR and the message shown is codS instead of
                        // codR.
                        dialog_process.dismissWithAnimation();
                        String keyJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("keyJ")));
                        String ivJ = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("ivJ")));
                        String keyS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("keyS")));
                        String ivS = new String(AES.decode(Keys.getKeyString(), Keys.getIvString(), jsonObject.getString("ivS")));

                        transaccion.setUbii_id(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("ubiiID"))));
                        transaccion.setHora_process(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("fecha"))));
                        Constantes.Operacion= new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("codS")));
                        transaccion.setLote(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("lote"))));
                        transaccion.setStatus_string(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("codR"))));
                        transaccion.setReference(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("trace"))));
                        transaccion.setImage(R.drawable.ic_rechazada);
                        transaccion.setCodS(new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("codS"))));

                        db.updateTrasaccion(transaccion);
                        db.updateTrasaccionStatus(transaccion, 4, new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(),jsonObject.getString("codR"))));

                        Keys.setKeyJson(keyJ);Keys.setIvJson(ivJ);
                        Keys.setKeyString(keyS);Keys.setIvString(ivS);

                        Intent intent = new Intent(Activity_Password_C2P.this, Activity_Process.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                        startActivity(intent);
                        finish();
                    }
                    else if(jsonObject.getString("R").equals("4")){
                        // R 4 marks the row failed with code 91 and logs out without rotating
                        // keys; the login screen comes from OkHttpHandlerLogout. Other R values
                        // match no branch, so nothing more happens here.
                        dialog_process.dismissWithAnimation();
                        db.updateTrasaccion(transaccion);
                        db.updateTrasaccionStatus(transaccion, 4, "91");
                        dologout();
                    }
                }
                else {
                    // A null reply, from a network failure or timeout, gives status 4, code 91 and
                    // the timeout message on Activity_Process_New.
                    dialog_process.dismissWithAnimation();
                    db.updateTrasaccion(transaccion);
                    db.updateTrasaccionStatus(transaccion, 4, "91");

                    Constantes.Operacion="Timeout!, intente mas tarde";
                    Intent intent = new Intent( Activity_Password_C2P.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

            } catch (JSONException e) {
                // Malformed or incomplete JSON, such as a missing field in the approval branch, is
                // reported as a data error with the same failed status. Keys in Keys stay
                // unchanged, because every branch decodes all fields before switching them.
                e.printStackTrace();
                dialog_process.dismissWithAnimation();

                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, "91");

                Constantes.Operacion="Error en la data";
                Intent intent = new Intent( Activity_Password_C2P.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            catch (RuntimeException e) {
                // Unchecked exceptions thrown anywhere above mark the row failed with code 91 and
                // log out instead of showing a message. Because this catch comes before the
                // general one, only checked exceptions other than JSONException reach the last
                // catch.
                dialog_process.dismissWithAnimation();

                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, "91");

                dologout();
            }
            catch (Exception e) {
                // The remaining checked exceptions are handled like bad JSON: failed status and
                // the data-error message on Activity_Process_New.
                dialog_process.dismissWithAnimation();
                db.updateTrasaccion(transaccion);
                db.updateTrasaccionStatus(transaccion, 4, "91");

                Constantes.Operacion="Error en la data";
                Intent intent = new Intent( Activity_Password_C2P.this, Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

}
