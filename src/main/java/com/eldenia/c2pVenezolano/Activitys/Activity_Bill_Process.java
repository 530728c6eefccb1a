/*
 * Displays the outcome of one transaction passed in as a Serializable extra: amount, reference,
 * bank, status and a map marker where it was made. onCreate chooses a layout from the screen size
 * and always calls initcomponents, with no session check. initcomponents derives the status text,
 * icon and card background from the transaction's stored drawable id. A non-empty status code then
 * overrides only the text. The transaction field set there is read again when onMapReady fires
 * after getMapAsync. The close button, the back button and the back key all leave through a
 * cleared task to Activity_Nav.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.eldenia.c2pVenezolano.Helper.DatabaseHelper;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class Activity_Bill_Process extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Overwritten in initcomponents with the intent extra, which must be present because its
     * getters are called without null checks.
     */
    private Transaccion transaccion = new Transaccion();

    private ImageButton btn_back;
    private Button btn_cerrar;

    private SharedPreferences settings;
    private DatabaseHelper db;

    /**
     * Set only when the map callback arrives.
     */
    private GoogleMap mMap;

    private LocationManager locationManager;


    int     ic_status;
    private int ic_status_image;
    private String status;

    private int image_bank;

    private int timerTick = 1000;
    private int IdleTimeout = 1;
    private boolean timerPause = false;
    private boolean timerSwitch = true;
    private boolean timerOnRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.i("UBII", "onCreate: " + metrics.densityDpi);
        Log.i("UBII", "onCreate: " + metrics.heightPixels);
        Log.i("UBII", "onCreate: " + metrics.widthPixels);


        // The large-tablet layout needs height over 1800 px and width at least 1000 px, e.g.
        // 1600x2560 qualifies and 800x1280 does not; every layout must contain the ids looked up
        // below, including linear1 and lblstatus.
        if (Constantes.esTablet(getApplicationContext())) {
            if (metrics.heightPixels > 1800 && metrics.widthPixels >= 1000) {
                setContentView(R.layout.activity_bill_process_tablet_2560x1600);
            } else {
                setContentView(R.layout.activity_bill_process);
            }
        } else {
            setContentView(R.layout.activity_bill_process);
        }

        // Runs unconditionally; unlike the login-gated flow, no session flag is consulted here.
        initcomponents();

    }



    private void initcomponents(){
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        db = new DatabaseHelper(getApplicationContext());

        Typeface semiboldFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
        Typeface regularFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovaregular.otf");


        CircleImageView perf = (CircleImageView) findViewById(R.id.profile_image);

        // The shared static profile bitmap replaces the layout image only when one is loaded.
        if(Constantes.img_profile!=null){

            perf.setImageBitmap(Constantes.img_profile);

        }

        TextView title = (TextView) findViewById(R.id.txt_name_activity);
        title.setTypeface(semiboldFont);

        TextView lblTerminalData = (TextView) findViewById(R.id.lblTerminalData);
        TextView lblLoteData = (TextView) findViewById(R.id.lblLoteData);
        TextView lblAprobacionData = (TextView) findViewById(R.id.lblAprobacionData);
        TextView lblRefData = (TextView) findViewById(R.id.lblRefData);
        TextView lblAmount = (TextView) findViewById(R.id.lblAmount);
        TextView lblAfiliado = (TextView) findViewById(R.id.lblAfiliado);
        TextView lblDireccion = (TextView) findViewById(R.id.lblDireccion);
        TextView lblRIF = (TextView) findViewById(R.id.lblRIF);
        TextView lblTraceData = (TextView) findViewById(R.id.lblTraceData);
        TextView lbldayspecfy = (TextView) findViewById(R.id.lbldayspecfy);
        TextView lblstatus = (TextView) findViewById(R.id.lblstatus);
        TextView lblTraReference = (TextView) findViewById(R.id.lblTraReference);
        TextView lblTraceReference = (TextView) findViewById(R.id.lblTraceReference);
        ImageView img_status = (ImageView) findViewById(R.id.img_status);

        // Card container whose background is swapped for reversed and rejected transactions.
        LinearLayout linear = (LinearLayout) findViewById(R.id.linear1);

        lblLoteData.setTypeface(regularFont);
        lblTerminalData.setTypeface(regularFont);
        lblDireccion.setTypeface(regularFont);
        lblAprobacionData.setTypeface(regularFont);
        lblRefData.setTypeface(regularFont);
        lblTraceData.setTypeface(regularFont);
        lbldayspecfy.setTypeface(regularFont);
        lblstatus.setTypeface(regularFont);
        lblTraReference.setTypeface(regularFont);
        lblTraceReference.setTypeface(regularFont);

        lblAfiliado.setTypeface(semiboldFont);
        lblRIF.setTypeface(semiboldFont);
        lblAmount.setTypeface(semiboldFont);

        btn_cerrar = (Button) findViewById(R.id.btn_cerrar);

        // Closing always starts a fresh Activity_Nav task, whatever the transaction's status.
        btn_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Activity_Bill_Process.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                finish();

            }
        });

        Intent i = getIntent();
        this.transaccion = (Transaccion) i.getSerializableExtra("ve.com.eldenia.TRANSACCION");

        // Merchant details come from the static Constantes.afiliado, which must already be loaded.
        lblAfiliado.setText(Constantes.afiliado.getAfiliado_nombre());
        lblRIF.setText(Constantes.afiliado.getAfiliado_rif());
        lblTerminalData.setText(Constantes.afiliado.getAfiliado_terminal());
        lblDireccion.setText(Constantes.afiliado.getAfiliado_direccion());
        lblLoteData.setText(transaccion.getLote());
        lbldayspecfy.setText(transaccion.getHora_process());

        // Maps the account type to a label: "Corriente" becomes "Compra cuenta corriente", the two
        // purchase strings pass through, and anything else, including "", shows as a savings
        // purchase. A null type would throw here.
        if (transaccion.getTipo_cuenta().equals("Corriente")) {
            lblRefData.setText("Compra cuenta corriente");
        } else if (transaccion.getTipo_cuenta().equals("Compra tarjeta de crédito")) {
            lblRefData.setText("Compra tarjeta de crédito");
        } else if (transaccion.getTipo_cuenta().equals("Compra C2P")) {
            lblRefData.setText("Compra C2P");
        } else {
            lblRefData.setText("Compra cuenta ahorro");
        }
        Log.i("UBII", "initcomponents: cedula "+transaccion.getCedula_process());
        lblAmount.setText(transaccion.getMonto_process()+" Bs. " );
        // Removes the "CI: " prefix, so "CI: 12345678" displays as "12345678".
        lblTraceData.setText(transaccion.getCedula_process().replace("CI: ",""));
        lblTraceReference.setText(transaccion.getReference());

        Log.i("UBII", "initcomponents: "+transaccion.getImage());


        // Three independent checks against distinct drawable ids, so at most one matches; if none
        // does, the status text, icon and background keep their layout defaults.
        if (transaccion.getImage() == R.drawable.ic_aprobada) {
            lblstatus.setText("Aprobada");
            img_status.setImageResource(R.drawable.ic_aprobadas_blanco);
        }

        // A reversed transaction gets the reverse card background, the text "Anulada" and a white
        // reverse icon.
        if (transaccion.getImage() == R.drawable.ic_reverso) {
            linear.setBackgroundResource(R.drawable.rectangular_bill_rever);
            lblstatus.setText("Anulada");
            img_status.setImageResource(R.drawable.ic_reverso_blanco);
        }

        // A rejected transaction gets the rejected card background, the text "Rechazada" and a
        // white rejected icon.
        if (transaccion.getImage() == R.drawable.ic_rechazada) {
            linear.setBackgroundResource(R.drawable.rectangular_bill_rechazada);
            lblstatus.setText("Rechazada");
            img_status.setImageResource(R.drawable.ic_rechazada_blanco);
        }

        Log.e("Status ","es "+transaccion.getCodS());

        // Any non-empty status code replaces the status text but leaves the icon and background as
        // set above, e.g. a rejected card can show the code's own wording. getCodS must not be
        // null.
        if(!transaccion.getCodS().equals("")){

            lblstatus.setText(transaccion.getCodS());

        }


        // An empty bank code shows a blank field instead of being passed to the name lookup.
        if(transaccion.getBanco().equals("")){
            lblAprobacionData.setText("");
        }else {

            lblAprobacionData.setText(Constantes.getBankName(transaccion.getBanco()));

        }



        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is invoked later with the map and uses transaccion, which is already assigned
        // above.
        mapFragment.getMapAsync(this);


        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves through a cleared task to Activity_Nav, the same destination as the
                // close button.
                Intent intent = new Intent(Activity_Bill_Process.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                finish();
            }
        });


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // The marker sits at the transaction's stored coordinates with zoom level 16.
        LatLng pos = new LatLng(transaccion.getLatitud(), transaccion.getLongitud());
        mMap.addMarker(new MarkerOptions()
                .position(pos)
                .title("La transacción se realizo aquí")
                .icon(bitmapDescriptorFromVector(getApplicationContext(), R.drawable.ic_location2)));

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 16.0f));

    }

    /**
     * Draws the vector resource at its intrinsic width and height into an ARGB_8888 bitmap so it
     * can serve as a marker icon.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes this activity first, and the lines below then open
        // Activity_Nav in a cleared task.
        super.onBackPressed();

        Intent intent = new Intent(Activity_Bill_Process.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
        finish();
    }
}
