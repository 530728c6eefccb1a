/*
 * Shows the receipt of one transaction, with a map of where it took place. On create it picks a
 * layout by device size and reads a stored session flag. If the flag is set it fills the receipt,
 * otherwise it clears the flag and sends the user to login. The Transaccion arrives as a
 * serializable intent extra, and merchant fields come from the static Constantes.afiliado. The
 * transaccion field is shared with onMapReady; the map is requested only after that field is
 * replaced from the intent, so the callback reads the received transaction. Both the screen's back
 * button and the device back key reopen Activity_Resumen as a fresh task.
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

import androidx.annotation.DrawableRes;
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

public class Activity_Bill_Resumen extends AppCompatActivity implements OnMapReadyCallback {

    private SharedPreferences settings;
    /**
     * Placeholder instance; initcomponents replaces it with the intent's transaction before the
     * map callback can read it.
     */
    private Transaccion transaccion = new Transaccion();
    /**
     * Holds the map once onMapReady delivers it.
     */
    private GoogleMap mMap;

    private ImageButton btn_back;

    private LocationManager locationManager;

    private int timerTick = 1000;
    private int IdleTimeout =  1;
    private boolean timerPause = false;
    private boolean timerSwitch = true;
    private boolean timerOnRunning = false;


    private Button btn_delete;
    private DatabaseHelper db;

    private String status;
    private int image_bank;
    int ic_status;

    private int ic_status_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is applied before setContentView so the chosen layout is inflated without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.i("UBII", "onCreate: " + displayMetrics.densityDpi);
        Log.i("UBII", "onCreate: " + displayMetrics.heightPixels);
        Log.i("UBII", "onCreate: " + displayMetrics.widthPixels);

        if(Constantes.esTablet(getApplicationContext())){
            // Only tablets with height above 1800 and width of at least 1000 pixels get the large
            // layout. For example, 2560 by 1600 uses it, while 1280 by 800 falls back to the
            // regular layout. Phones always use the regular layout.
            if(displayMetrics.heightPixels > 1800 && displayMetrics.widthPixels >= 1000){
                setContentView(R.layout.activity_bill_resume_tablet_2560x1600);
            }else {
                setContentView(R.layout.activity_bill_resumen);
            }
        }else{
            setContentView(R.layout.activity_bill_resumen);
        }
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        // Missing flag reads as 0, which is treated as not logged in.
        int sesion  = settings.getInt("ve.com.eldenia.SES", 0);
        Log.i("ELDENIA", "Session es :" + sesion);

        // Only the value 1 counts as an active session; any other value leads to login.
        if(sesion == 1){
            initcomponents();
        }else {
            // The flag is removed with commit, which writes synchronously, so it is gone before
            // the login screen starts.
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("ve.com.eldenia.SES");
            editor.commit();
            // NEW_TASK plus CLEAR_TASK leaves login as the only activity, so back cannot return
            // here without a session.
            Intent intent = new Intent(Activity_Bill_Resumen.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }


    }
    // iniciar componentes
    private void initcomponents() {
        // Reopens the same preferences onCreate already loaded.
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        db = new DatabaseHelper(getApplicationContext());
        // Semibold face is used for headings, merchant name, RIF and amount; the regular face for
        // the other values.
        Typeface titulos =  Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
        Typeface textos =  Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovaregular.otf");

        // Locate the profile image
        CircleImageView img_profile = (CircleImageView) findViewById(R.id.profile_image);
        // Without a cached profile bitmap the layout's default image stays.
        if(Constantes.img_profile != null)img_profile.setImageBitmap(Constantes.img_profile);
        // Locate the TextViews in the layout
        TextView txt_name_activity = (TextView) findViewById(R.id.txt_name_activity);
        txt_name_activity.setTypeface(titulos);



        TextView terminal_data = (TextView) findViewById(R.id.lblTerminalData);
        TextView lote_data = (TextView) findViewById(R.id.lblLoteData);
        TextView Aprobacion_data = (TextView) findViewById(R.id.lblAprobacionData);
        TextView ref_data = (TextView) findViewById(R.id.lblRefData);
        TextView txtamount_data = (TextView) findViewById(R.id.lblAmount);
        TextView txtAfiliadoData = (TextView) findViewById(R.id.lblAfiliado);
        TextView txtDireccionData = (TextView) findViewById(R.id.lblDireccion);
        TextView rif = (TextView) findViewById(R.id.lblRIF);
        TextView txtTraceData = (TextView) findViewById(R.id.lblTraceData);
        TextView txtTime= (TextView) findViewById(R.id.lbldayspecfy);
        TextView txtStatus= (TextView) findViewById(R.id.lblstatus);
        TextView lblTraReference= (TextView) findViewById(R.id.lblTraReference);
        TextView txtTraceData_reference = (TextView) findViewById(R.id.lblTraceReference);
        ImageView img_status = (ImageView) findViewById(R.id.img_status);
        LinearLayout linear1 = (LinearLayout) findViewById(R.id.linear1);


        lote_data.setTypeface(textos);
        terminal_data.setTypeface(textos);
        txtDireccionData.setTypeface(textos);
        Aprobacion_data.setTypeface(textos);
        ref_data.setTypeface(textos);
        txtTraceData.setTypeface(textos);
        txtTime.setTypeface(textos);
        txtStatus.setTypeface(textos);
        lblTraReference.setTypeface(textos);
        txtTraceData_reference.setTypeface(textos);
        txtAfiliadoData.setTypeface(titulos);
        rif.setTypeface(titulos);
        txtamount_data.setTypeface(titulos);

        // Must run before the map request below; onMapReady reads the coordinates of whatever this
        // field holds.
        transaccion = (Transaccion) getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION");

        // Merchant name, RIF, terminal and address are read from the static Constantes.afiliado
        // without a null check, so it must be filled before this screen opens.
        txtAfiliadoData.setText(Constantes.afiliado.getAfiliado_nombre());
        rif.setText(Constantes.afiliado.getAfiliado_rif());
        terminal_data.setText(Constantes.afiliado.getAfiliado_terminal());
        txtDireccionData.setText(Constantes.afiliado.getAfiliado_direccion());
        lote_data.setText(transaccion.getLote());
        txtTime.setText(transaccion.getHora_process());

        // The account type code chooses the purchase label; any code other than the four tested
        // shows "Compra cuenta ahorro". Every branch shows the cedula with its "CI: " prefix
        // removed, so "CI: 12345678" becomes "12345678".
        if(transaccion.getTipo_cuenta().equals("999000") ){
            ref_data.setText("Compra crédito");
            txtTraceData.setText(transaccion.getCedula().replace("CI: ",""));
        }else{
            if(transaccion.getTipo_cuenta().equals("003000") ){
                ref_data.setText("Compra tarjeta de crédito");
                txtTraceData.setText(transaccion.getCedula().replace("CI: ",""));
            }else {
                if(transaccion.getTipo_cuenta().equals("282000") ){
                    ref_data.setText("Compra cuenta corriente");
                    txtTraceData.setText(transaccion.getCedula().replace("CI: ",""));
                }else{
                    if(transaccion.getTipo_cuenta().equals("560009")){
                        ref_data.setText("Compra C2P");
                        txtTraceData.setText(transaccion.getCedula().replace("CI: ",""));
                    }else{
                        ref_data.setText("Compra cuenta ahorro");
                        txtTraceData.setText(transaccion.getCedula().replace("CI: ",""));
                    }
                }
            }
        }


        // The amount is shown as stored, followed by " Bs. ".
        txtamount_data.setText(transaccion.getMonto_process()+ " Bs. ");
        txtTraceData_reference.setText(transaccion.getReference());
        // Status is matched on the drawable id stored in the transaction. The three ids differ, so
        // at most one branch applies. Approved keeps the layout's default background; reversed and
        // rejected swap it for their own rectangle.
        if(transaccion.getImage() == R.drawable.ic_aprobada){
            txtStatus.setText("Aprobada");
            img_status.setImageResource(R.drawable.ic_aprobadas_blanco);
        }
        if(transaccion.getImage() == R.drawable.ic_reverso){
            linear1.setBackgroundResource(R.drawable.rectangular_bill_rever);
            txtStatus.setText("Anulada");
            img_status.setImageResource(R.drawable.ic_reverso_blanco);
        }
        if(transaccion.getImage() == R.drawable.ic_rechazada){
            linear1.setBackgroundResource(R.drawable.rectangular_bill_rechazada);
            txtStatus.setText("Rechazada");
            img_status.setImageResource(R.drawable.ic_rechazada_blanco);
        }
        Log.e("STATUS","ES " + transaccion.getStatus_string());
        // Overwrites whatever status text the branches above set; only their icon and background
        // remain.
        txtStatus.setText(transaccion.getStatus_string());


        Log.i("UBII", "initcomponents: " + transaccion.getBanco());
        // The bank name fills the view named for the approval field.
        Aprobacion_data.setText(transaccion.getBanco());



        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Asynchronous; onMapReady is called on this activity once the map is ready.
        mapFragment.getMapAsync(this);


        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the task and opens the transaction list with the same slide animation as
                // device back.
                Intent intent = new Intent(Activity_Bill_Resumen.this, Activity_Resumen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });



    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Add a marker at the transaction location and move the camera
        LatLng trx = new LatLng(transaccion.getLatitud() , transaccion.getLongitud());
        mMap.addMarker(new MarkerOptions().position(trx).title("La transacción se realizo aquí") .icon(bitmapDescriptorFromVector(getApplicationContext(), R.drawable.ic_location2)));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(trx, 16));

    }
    /**
     * Map markers take a BitmapDescriptor, so the vector is drawn into a bitmap at its intrinsic
     * size. Bounds must be set before draw, or the drawable would paint nothing. ARGB_8888 keeps
     * the icon's transparent background.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorDrawableResourceId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorDrawableResourceId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * These lifecycle overrides only call through to the parent and hold no screen state.
     */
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
    // evento para el boton atras del dispositivo ,
    @Override
    public void onBackPressed() {



            // super.onBackPressed finishes this activity, then the list is started as a fresh
            // task, matching the on-screen back button.
            super.onBackPressed();
            startActivity(new Intent(this, Activity_Resumen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();




    }

}
