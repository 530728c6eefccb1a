/*
 * Shows the main screen after login for an affiliated merchant. It picks a layout by device size
 * and rebuilds the shared Constantes.afiliado from stored preferences. It brands the header by the
 * stored acquiring bank code and hosts a two-page pager. Pressing back asks for confirmation, then
 * dologout builds an encrypted logout body and a client-certificate TLS context and posts them
 * through OkHttpHandler. When the task finishes, whether or not a response arrived, session
 * preferences are cleared, Constantes.afiliado is nulled, Keys are reset to the Constantes values
 * and the login screen opens on a cleared task.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.rd.PageIndicatorView;
import com.eldenia.c2pVenezolano.Fragments.Fragment_Nav;
import com.eldenia.c2pVenezolano.Fragments.Fragment_Nav_More;
import com.eldenia.c2pVenezolano.Fragments.FullScreenDialog;
import com.eldenia.c2pVenezolano.Model.Afiliado;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Security.AES;

import de.hdodenhof.circleimageview.CircleImageView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Nav extends AppCompatActivity {

    private AppBarLayout appBarLayout;
    private SectionsPagerAdapterCC mSectionsPagerAdapterCC;
    private ViewPager mViewPager;
    /**
     * Created in onBackPressed and reused by its confirm listener; dologout dismisses it when
     * building the request throws.
     */
    private SweetAlertDialog dialog_process;
    private TextView txt_name, txt_rif, txt_usuario;
    private CircleImageView img_profile;
    private ImageView img_banco;
    /**
     * Assigned in initcomponents and read later by the catch blocks there and by
     * OkHttpHandler.onPostExecute to remove session keys.
     */
    private SharedPreferences settings;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the layout is inflated into a window that already hides the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.i("UBII", "onCreate: " + metrics.densityDpi);
        Log.i("UBII", "onCreate: " + metrics.heightPixels);
        Log.i("UBII", "onCreate: " + metrics.widthPixels);


        // Layout choice, for example: a tablet reporting 1600x2560 (width 1600, height 2560) gets
        // the large tablet layout; a phone at 320 dpi and 1080 px wide gets activity_nav_dpi; a
        // phone at 480 dpi gets activity_nav.
        if (Constantes.esTablet(getApplicationContext())) {
            if (metrics.heightPixels > 1800 && metrics.widthPixels >=1000) {
                setContentView(R.layout.activity_nav_tablet_2560x1600);
            } else {
                setContentView(R.layout.activity_nav_tablet);
            }
        } else {
            if (metrics.densityDpi <= 320 && metrics.widthPixels > 720) {
                setContentView(R.layout.activity_nav_dpi);
                Log.i("UBII", "onCreate: PASO 2");
            } else {
                setContentView(R.layout.activity_nav);
                Log.i("UBII", "onCreate: PASO");
            }
        }


        // Must run after setContentView, because every findViewById inside it needs the inflated
        // layout.
        initcomponents();

    }

    /**
     * Binds the header views, rebuilds the affiliate from preferences, sets up the pager and
     * applies bank branding and fonts. Any exception, such as a NullPointerException from a view
     * or stored value the code needs and does not find, is caught and sends the user back to login
     * with the stored session removed.
     */
    private void initcomponents() {
        try {
            txt_name = findViewById(R.id.txt_name);
            txt_rif = findViewById(R.id.txt_rif);
            img_profile = findViewById(R.id.profile_image);

            txt_usuario = findViewById(R.id.txt_usuario);

            settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", MODE_PRIVATE);


            // The 21 arguments are read in the order the Afiliado constructor takes them;
            // getString returns null for any key never saved.
            Constantes.afiliado = new Afiliado(
                    settings.getString("ve.com.eldenia.CAFB", null),
                    settings.getString("ve.com.eldenia.CAFU", null),
                    settings.getString("ve.com.eldenia.NAM", null),
                    settings.getString("ve.com.eldenia.NAF", null),
                    settings.getString("ve.com.eldenia.UBI", null),
                    settings.getString("ve.com.eldenia.KSN", null),
                    settings.getString("ve.com.eldenia.TPC", null),
                    settings.getString("ve.com.eldenia.RIF", null),
                    settings.getString("ve.com.eldenia.USER_CUENTA", null),
                    settings.getString("ve.com.eldenia.BANK_ADQ", null),
                    settings.getString("ve.com.eldenia.TER", null),
                    settings.getString("ve.com.eldenia.TPCN", null),
                    settings.getString("ve.com.eldenia.TTYPE", null),
                    settings.getString("ve.com.eldenia.TVALUE", null),
                    settings.getString("ve.com.eldenia.TPORC", null),
                    settings.getString("ve.com.eldenia.TLF", null),
                    settings.getString("ve.com.eldenia.USER", null),
                    settings.getString("ve.com.eldenia.CCR", null),
                    settings.getString("ve.com.eldenia.TER_ID", null),
                    settings.getString("ve.com.eldenia.SCOD", null),
                    settings.getString("ve.com.eldenia.UID", null)
            );

            mViewPager = findViewById(R.id.container);

            // The adapter gets the support fragment manager so the two page fragments are kept by
            // it across page swipes.
            mSectionsPagerAdapterCC = new SectionsPagerAdapterCC(getSupportFragmentManager());
            mViewPager.setAdapter(mSectionsPagerAdapterCC);

            PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
            // The count matches the adapter's getCount of 2.
            pageIndicatorView.setCount(2); // specify total count of indicators
            pageIndicatorView.setSelection(1);      // select current position

            appBarLayout = findViewById(R.id.appBarLayout);

            img_banco = findViewById(R.id.img_banco);

            // The four bank checks are independent; a code that matches none leaves the image and
            // app bar background defined in the layout. Padding values are in pixels.
            if (Constantes.afiliado.getAfiliado_bank_adq().equals("0175")) {
                img_banco.setBackgroundResource(R.drawable.bg_round_button_white);
                img_banco.setImageResource(R.drawable.bicentenario);
                appBarLayout.setBackgroundResource(R.drawable.gradient_bbu);
            }

            if (Constantes.afiliado.getAfiliado_bank_adq().equals("0138")) {
                img_banco.setBackgroundResource(R.drawable.bg_round_button_white);
                img_banco.setImageResource(R.drawable.bancoplaza);
                img_banco.setPadding(15,15,15,15);
                appBarLayout.setBackgroundResource(R.drawable.gradient_bp);
            }

            if (Constantes.afiliado.getAfiliado_bank_adq().equals("0104")) {
                img_banco.setImageResource(R.drawable.bancovenezolanocredito);
                img_banco.setPadding(10,10,10,10);
                appBarLayout.setBackgroundResource(R.drawable.gradient_bvdc);
            }

            if (Constantes.afiliado.getAfiliado_bank_adq().equals("0171")) {
                img_banco.setImageResource(R.drawable.bancoactivo);
                img_banco.setPadding(10,10,10,10);
                appBarLayout.setBackgroundResource(R.drawable.gradient_ba);
            }

            Typeface typeface_bold = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");
            Typeface typeface_regular = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovaregular.otf");

            txt_name.setTypeface(typeface_bold);
            txt_rif.setTypeface(typeface_regular);
            txt_usuario.setTypeface(typeface_regular);

            // Each label shows stored values, for example "Usuario: ana    Terminal: 7" when the
            // user is ana and the terminal is 7.
            txt_name.setText(Constantes.afiliado.getAfiliado_nombre());
            txt_rif.setText("Rif:  " + Constantes.afiliado.getAfiliado_rif());
            txt_usuario.setText("Usuario: " + Constantes.afiliado.getAfiliado_user() + "    Terminal: " + Constantes.afiliado.getAfiliado_terminal());

            // Shared bitmap held in Constantes; onResume repeats this so a bitmap set while the
            // activity was paused shows on return.
            if (Constantes.img_profile != null)
                img_profile.setImageBitmap(Constantes.img_profile);

            // Tapping the profile image opens FullScreenDialog through the support fragment
            // manager.
            img_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FullScreenDialog dialog = new FullScreenDialog();
                    dialog.show(getSupportFragmentManager(), "Fragment");
                }
            });

        } catch (NullPointerException e) {
            // Local logout without a server call: removes the session keys listed (CAFB, TER_ID,
            // SCOD and UID stay), nulls the shared affiliate and restores the Constantes keys into
            // Keys.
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
            editor.commit();
            Constantes.afiliado = null;
            Constantes.valid = true;

            // Later encryption through Keys uses these restored values until something sets new
            // ones.
            Keys.setKeyJson(Constantes.keyJsonC);
            Keys.setIvJson(Constantes.ivJsonC);

            Keys.setKeyString(Constantes.keyStringC);
            Keys.setIvString(Constantes.ivStringC);
            // NEW_TASK with CLEAR_TASK empties the task, so back from login cannot return here;
            // finish also ends this instance.
            startActivity(new Intent(this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            // Called right after startActivity so the slide animation applies to this transition.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }catch (Exception e){
            // Any other failure during setup gets the same local logout as the
            // NullPointerException case.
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
            editor.commit();
            Constantes.afiliado = null;
            Constantes.valid = true;

            Keys.setKeyJson(Constantes.keyJsonC);
            Keys.setIvJson(Constantes.ivJsonC);

            Keys.setKeyString(Constantes.keyStringC);
            Keys.setIvString(Constantes.ivStringC);
            startActivity(new Intent(this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constantes.img_profile != null)
            img_profile.setImageBitmap(Constantes.img_profile);
    }

    /**
     * Page 0 is Fragment_Nav and every other index is Fragment_Nav_More. FragmentPagerAdapter
     * calls getItem only when the fragment manager holds no fragment for that position, so each
     * page is normally created once.
     */
    public class SectionsPagerAdapterCC extends FragmentPagerAdapter {

        public SectionsPagerAdapterCC(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Log.i("UBII", "getItem: " + i);
            if (i == 0)
                return new Fragment_Nav();
            else
                return new Fragment_Nav_More();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * super is not called, so back never closes the activity directly; it opens a confirmation
     * dialog instead. Cancel closes the dialog, and confirm starts the logout.
     */
    @Override
    public void onBackPressed() {

        dialog_process = new SweetAlertDialog(Activity_Nav.this, SweetAlertDialog.WARNING_TYPE);

        dialog_process.setTitleText("Aviso");
        dialog_process.setContentText("¿Estás seguro (a) que deseas salir de la aplicación?");
        dialog_process.setCancelText("Cancelar");
        dialog_process.setConfirmText("Salir");
        dialog_process.showCancelButton(true);
        dialog_process.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });
        dialog_process.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // dologout returns once the background task is started, so the dialog switches to
                // progress mode while the request is in flight.
                dologout();
                dialog_process.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                dialog_process.setTitleText("Cerrando sesión");
                dialog_process.setContentText("Espera por favor");
            }
        });
        dialog_process.show();

    }

    /**
     * Builds a JSON object with the operation name and session fields. Each value is AES-encoded,
     * Base64-encoded and stored as a String. The whole JSON is encrypted the same way and prefixed
     * with a 15-character device identifier. An SSLContext is then built from the app keystore and
     * the body is posted to IP_SESSION + "/doc2plogout". A JSONException is only printed; any
     * other exception dismisses the dialog, and the user stays logged in.
     */
    private void dologout() {

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("oper", "DoLogout");

            // These fields use the Constantes JSON key and IV; the later fields use the ones
            // currently held in Keys.
            jsonObject.put("u", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));
            jsonObject.put("u_id", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            jsonObject.put("scod", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            jsonObject.put("c_id", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_id().getBytes()))));

            // JSONObject.put replaces an existing key, so the scod that is sent is this one,
            // encoded with the key and IV from Keys.
            jsonObject.put("scod", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            // Bank, version and so are fixed values, each encrypted like the session fields.
            jsonObject.put("banco", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "0104".getBytes()))));
            jsonObject.put("version", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1.0.1".getBytes()))));
            jsonObject.put("so", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1".getBytes()))));

            // When GetImei returns a value, it is used as the prefix unchanged; null selects the
            // fallbacks below.
            String imei = new GetImei().setuImei(Activity_Nav.this);

            // The request body is a 15-character device identifier, left-padded with zeros, followed by the encrypted payload
            if (imei == null) {

                // On API 29 and up the secure Android ID is used, and the payload is encrypted
                // with the string key and IV from Keys. Ids of 15 or more characters are cut to
                // 15; shorter ones are zero-padded, for example a 12-character id gets "000" in
                // front. Lengths under 10 match no branch and leave requestBody unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    String id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    if (id.length() >= 15) {
                        Log.i("UBII", "dologout: " + id.length());
                        requestBody = id.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));

                        Log.i("UBII", "doLogin15: " + requestBody);

                    } else {

                        if (id.length() == 14) {
                            requestBody = "0" + id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));

                            Log.i("UBII", "doLogin14: " + requestBody);
                        }

                        if (id.length() == 13) {
                            requestBody = "00" + id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));

                            Log.i("UBII", "doLogin13: " + requestBody);
                        }

                        if (id.length() == 12) {
                            requestBody = "000" + id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));

                            Log.i("UBII", "doLogin12: " + requestBody);
                        }

                        if (id.length() == 11) {
                            requestBody = "0000" + id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));

                            Log.i("UBII", "doLogin11: " + requestBody);
                        }

                        if (id.length() == 10) {
                            requestBody = "00000" + id + new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), jsonObject.toString().getBytes())));

                            Log.i("UBII", "doLogin10: " + requestBody);
                        }


                        Log.i("UBII", "doLogin9: " + requestBody);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (Build.getSerial().length() >= 15) {

                        requestBody = Build.getSerial().substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                        Log.i("UBII", "doLogin15: " + requestBody);

                    } else {

                        if (Build.getSerial().length() == 14) {
                            requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                            Log.i("UBII", "doLogin14: " + requestBody);
                        }

                        if (Build.getSerial().length() == 13) {
                            requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                            Log.i("UBII", "doLogin13: " + requestBody);
                        }

                        if (Build.getSerial().length() == 12) {
                            requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                            Log.i("UBII", "doLogin12: " + requestBody);
                        }

                        if (Build.getSerial().length() == 11) {
                            requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                            Log.i("UBII", "doLogin11: " + requestBody);
                        }

                        if (Build.getSerial().length() == 10) {
                            requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                            Log.i("UBII", "doLogin10: " + requestBody);
                        }

                        Log.i("UBII", "doLogin9: " + requestBody);

                    }
                }

                // Runs whenever imei is null, after either version branch. When Build.SERIAL has
                // 10 or more characters, the body built here from it replaces any set above, using
                // the same padding rule and the Constantes string key and IV.
                if (Build.SERIAL.length() >= 15) {

                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                    Log.i("UBII", "doLogin15: " + requestBody);

                } else {

                    if (Build.SERIAL.length() == 14) {
                        requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                        Log.i("UBII", "doLogin14: " + requestBody);
                    }

                    if (Build.SERIAL.length() == 13) {
                        requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                        Log.i("UBII", "doLogin13: " + requestBody);
                    }

                    if (Build.SERIAL.length() == 12) {
                        requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                        Log.i("UBII", "doLogin12: " + requestBody);
                    }

                    if (Build.SERIAL.length() == 11) {
                        requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                        Log.i("UBII", "doLogin11: " + requestBody);
                    }

                    if (Build.SERIAL.length() == 10) {
                        requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

                        Log.i("UBII", "doLogin10: " + requestBody);
                    }

                    Log.i("UBII", "doLogin9: " + requestBody);

                }
            } else {

                // The identifier returned by GetImei is prepended as-is, with no padding or
                // cutting.
                requestBody = imei + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));

            }

            // Password that unlocks the private key entry when the key manager is initialized
            // below.
            final char[] pass = "KEYSTORE_PASSWORD".toCharArray();
            // The same keystore serves both for the client certificate and as the set of trusted
            // server certificates.
            final KeyStore keyStore = Constantes.readKeyStore(getApplicationContext());

            sslContext = SSLContext.getInstance("SSL");

            final TrustManagerFactory tmf =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust managers accept only server chains that verify against entries in this
            // keystore.
            tmf.init(keyStore);

            final KeyManagerFactory kmf =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // Key managers present the keystore's client certificate during the TLS handshake.
            kmf.init(keyStore, pass);

            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
            // sslContext must be initialized before this line, because OkHttpHandler's client
            // field reads it when the handler is constructed. params[0] is the URL and params[1]
            // is the body.
            new OkHttpHandler().execute(Constantes.IP_SESSION + "/doc2plogout", requestBody);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            dialog_process.dismiss();
        }

    }

    /**
     * Written by dologout and read there when calling execute; sslContext is also read by each new
     * OkHttpHandler.
     */
    private String requestBody;
    private SSLContext sslContext;

    /**
     * Posts the logout body off the main thread; onPostExecute then runs on the main thread, where
     * it may touch preferences and start activities.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {
        /**
         * Built once per handler with 20-second connect, write and read timeouts and the socket
         * factory of the client-certificate context.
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
            // The body is sent as text/plain: the 15-character prefix followed by the Base64
            // ciphertext.
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();

            try {
                // The response body is read whatever the HTTP status; any exception, including a
                // timeout, yields null.
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        /**
         * Only null is told apart from a response; both branches perform the same cleanup, so
         * logout completes locally even when the server cannot be reached.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                Log.i("UBII", "onPostExecute Logout: " + s);

                if (s != null) {

                    // Unlike the setup catch blocks, this also removes SCOD and UID.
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

                    // Login opens on a cleared task, so this screen cannot be reached again with
                    // back.
                    Intent intent = new Intent(Activity_Nav.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                } else {

                    // Same cleanup as above when doInBackground returned null because the request
                    // failed.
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

                    Intent intent = new Intent(Activity_Nav.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
