/*
 * Shows a receipt for one stored transaction and the spot on a map where it was made. onCreate
 * picks a layout from the screen size, then checks a session flag in shared preferences. Only when
 * the flag is set does initcomponents fill the labels from the Transaccion extra and the merchant
 * data held in Constantes; otherwise the flag is cleared and a fresh Activity_Login task starts.
 * initcomponents stores the transaction in a field before asking for the map, because onMapReady
 * reads that field later to place the marker. The back button and the back key both return to
 * Activity_Reverse in a cleared task.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

/**
 * Shows the receipt of one transaction and a map marker where it was made. The transaction must
 * arrive as a Serializable extra under "ve.com.eldenia.TRANSACCION". The delete button hands
 * that same transaction on to Activity_Password_Reverso.
 */
public class Activity_Bill extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Replaced in initcomponents by the intent extra. If that extra is absent, it is replaced with
     * null and the getter calls below would fail, so callers must always supply it.
     */
    private Transaccion transaccion = new Transaccion();

    private ImageButton btn_back;
    private Button btn_delete;

    private SharedPreferences settings;
    private DatabaseHelper db;

    /**
     * Assigned only in onMapReady, which runs after getMapAsync delivers the map.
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

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.i("UBII", "onCreate: " + metrics.densityDpi);
        Log.i("UBII", "onCreate: " + metrics.heightPixels);
        Log.i("UBII", "onCreate: " + metrics.widthPixels);


        // Tablets whose reported height is over 1800 px and width at least 1000 px get the large
        // layout; for example, 1600 wide by 2560 high qualifies, while 800 by 1280 falls back to
        // the default. Both layouts must define every view id used in initcomponents.
        if (Constantes.esTablet(getApplicationContext())) {
            if (metrics.heightPixels > 1800 && metrics.widthPixels >= 1000) {
                setContentView(R.layout.activity_bill_resume_tablet_2560x1600);
            } else {
                setContentView(R.layout.activity_bill);
            }
        } else {
            setContentView(R.layout.activity_bill);
        }

        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        // A missing key reads as 0, so only an explicit 1 counts as a live session.
        int ses = settings.getInt("ve.com.eldenia.SES", 0);
        Log.i("ELDENIA", "Session es :" + ses);
        if (ses == 1) {
            initcomponents();
        } else {
            // Any other value drops the key; commit writes it synchronously before the login task
            // replaces this one.
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("ve.com.eldenia.SES");
            editor.commit();
            // NEW_TASK with CLEAR_TASK empties the back stack, so the user cannot navigate back to
            // this receipt without logging in.
            Intent intent = new Intent(Activity_Bill.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
            startActivity(intent);
            finish();
        }
    }



    /**
     * Binds fonts and text to the views, loads the transaction, requests the map and wires both
     * buttons; it runs only after a valid session check.
     */
    private void initcomponents(){
        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);
        db = new DatabaseHelper(getApplicationContext());

        Typeface semiboldFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
        Typeface regularFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovaregular.otf");


        CircleImageView perf = (CircleImageView) findViewById(R.id.profile_image);

        // The profile bitmap is a shared static; when it is null, the layout's default image
        // stays.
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
        TextView lblTraReference = (TextView) findViewById(R.id.lblTraReference);
        TextView lblTraceReference = (TextView) findViewById(R.id.lblTraceReference);
        ImageView img_status = (ImageView) findViewById(R.id.img_status);

        lblLoteData.setTypeface(regularFont);
        lblTerminalData.setTypeface(regularFont);
        lblDireccion.setTypeface(regularFont);
        lblAprobacionData.setTypeface(regularFont);
        lblRefData.setTypeface(regularFont);
        lblTraceData.setTypeface(regularFont);
        lbldayspecfy.setTypeface(regularFont);
        lblTraReference.setTypeface(regularFont);
        lblTraceReference.setTypeface(regularFont);

        lblAfiliado.setTypeface(semiboldFont);
        lblRIF.setTypeface(semiboldFont);
        lblAmount.setTypeface(semiboldFont);

        Intent i = getIntent();
        this.transaccion = (Transaccion) i.getSerializableExtra("ve.com.eldenia.TRANSACCION");

        // Constantes.afiliado is dereferenced without a check, so it must be populated before this
        // screen opens.
        lblAfiliado.setText(Constantes.afiliado.getAfiliado_nombre());
        lblRIF.setText(Constantes.afiliado.getAfiliado_rif());
        lblTerminalData.setText(Constantes.afiliado.getAfiliado_terminal());
        lblDireccion.setText(Constantes.afiliado.getAfiliado_direccion());
        lblLoteData.setText(transaccion.getLote());
        lbldayspecfy.setText(transaccion.getHora_process());

        Log.i("UBII", "initcomponents: "+transaccion.getTipo_cuenta());

        lblRefData.setText( transaccion.getTipo_cuenta());
        // The amount string is shown unchanged with a currency suffix, e.g. "150,00" becomes
        // "150,00 Bs. ".
        lblAmount.setText(transaccion.getMonto_process()+" Bs. " );
        Log.i("UBII", "initcomponents: "+transaccion.getCedula());
        // Strips the display prefix, so "CI: 12345678" is shown as "12345678"; getCedula_process
        // must not be null.
        lblTraceData.setText(transaccion.getCedula_process().replace("CI: ",""));

        // Status is recognised by the drawable id stored in the transaction; only the approved id
        // swaps in the white icon, and any other status keeps the layout's image.
        if(transaccion.getImage()==R.drawable.ic_aprobada){

            img_status.setImageResource(R.drawable.ic_aprobadas_blanco);

        }

        lblTraceReference.setText(transaccion.getReference());
        // Converts the stored bank code into a display name via Constantes.
        lblAprobacionData.setText(Constantes.getBankName(transaccion.getBanco()));




        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this activity, which is why transaccion is
        // assigned above first.
        mapFragment.getMapAsync(this);



        btn_delete = (Button) findViewById(R.id.btn_delete);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(Activity_Bill.this, Activity_Password_Reverso.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The same Transaccion object travels on under the same extra key, so the next
                // screen reads it exactly as this one did.
                intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                startActivity(intent);
                finish();
            }
        });


        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves through a cleared task to Activity_Reverse rather than popping this
                // activity.
                Intent intent = new Intent(Activity_Bill.this, Activity_Reverse.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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

        // Places the marker at the coordinates stored with the transaction and zooms in to level
        // 20.
        LatLng pos = new LatLng(transaccion.getLatitud(), transaccion.getLongitud());
        mMap.addMarker(new MarkerOptions()
                .position(pos)
                .title("La transacción se realizo aquí")
                .icon(bitmapDescriptorFromVector(getApplicationContext(), R.drawable.ic_location1)));

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 20.0f));

    }

    /**
     * Rasterises a vector drawable at its intrinsic size into an ARGB_8888 bitmap, because
     * BitmapDescriptorFactory accepts bitmaps rather than vector drawables.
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
        // super.onBackPressed finishes this activity, but the code below still starts
        // Activity_Reverse in a cleared task.
        super.onBackPressed();


        Intent intent = new Intent(Activity_Bill.this, Activity_Reverse.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
        finish();

    }
}
