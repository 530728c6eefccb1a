/*
 * Shows a full-screen profile panel for the signed-in affiliate, filled from the shared static
 * Constantes.afiliado. It lets the user swap the profile picture for a gallery image or a camera
 * shot, cached in Constantes.img_profile. It also logs out: dologout builds a JSON request with
 * AES-encrypted fields, prefixes a device identifier, and posts it through OkHttpHandler over an
 * SSLContext built from the app keystore. Once the response or failure arrives, onPostExecute
 * clears saved preferences and static session state, then restarts at the login screen. sslContext
 * must be initialised before an OkHttpHandler is constructed, because the handler's client reads
 * it at construction.
 */
package com.eldenia.c2pVenezolano.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.appbar.AppBarLayout;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.eldenia.c2pVenezolano.Activitys.Activity_Login;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Security.AES;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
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
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A DialogFragment that gets its full-screen theme in onCreate and its match-parent window size in
 * onStart. The view fields are bound once in initcomponents and reused by the click listeners and
 * result callbacks.
 */
public class FullScreenDialog extends DialogFragment {

    public static String TAG = "FullScreenDialog";

    private ImageButton img_close;
    private TextView txt_name;
    private TextView txt_rif;
    private TextView txt_bank;
    private TextView txt_num_terminal;
    private TextView txt_type_commerce;
    private TextView txt_user;
    private TextView txt_id_type_commerce;
    private TextView txt_id_num_terminal;
    private TextView txt_id_user;
    private TextView txt_id_bank;

    // SSLContext
    private SSLContext sslContext;
    /**
     * Holds the device identifier prefix followed by the Base64 text of the AES-encrypted logout
     * JSON. It is rebuilt in dologout and handed to OkHttpHandler as params[1]; the local
     * requestBody inside doInBackground shadows this field.
     */
    private String requestBody;

    private Button btn_profile;
    private Button btn_change_image;
    private Button btn_logout;

    private AppBarLayout appBarLayout;

    private DisplayMetrics metrics;

    private CircleImageView img_ecommerce;

    /**
     * These request codes tell gallery results from camera results in onActivityResult, so the two
     * values must stay distinct.
     */
    private int GALLERY = 1, CAMERA = 2;
    /**
     * Created fresh on every tap of the profile image. onActivityResult dismisses it, which relies
     * on the chooser having been shown before any result arrives.
     */
    private SweetAlertDialog dialog_image;

    /**
     * The logout confirmation alert. After confirmation it is turned into a progress alert, and
     * dologout dismisses it when a non-JSON exception occurs.
     */
    private SweetAlertDialog dialog_process;

    /**
     * Assigned in onCreateView and later cleared by OkHttpHandler.onPostExecute, which removes the
     * session keys from this same preferences file.
     */
    private SharedPreferences settings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog and its window are created, or
        // the full-screen theme does not apply.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.FullScreenDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);
        // Sets the full-screen flag on the host activity's window rather than on the dialog's own
        // window.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen metrics are logged here, and the tablet check below uses them to choose a
        // layout.
        Log.i("UBII", "onCreate: "+ (metrics.densityDpi));
        Log.i("UBII", "onCreate: "+(metrics.heightPixels) );
        Log.i("UBII", "onCreate: "+ (metrics.widthPixels));

        // Uses the same preferences file name that onPostExecute clears on logout, so the two must
        // match.
        settings = getActivity().getSharedPreferences("ve.com.eldenia.PREFERENCES", Context.MODE_PRIVATE);

        View view;

        if (Constantes.esTablet(getContext())) {

            // Tablets only get the large layout when height is over 1800 and width is at least
            // 1000. For example, 1600x2560 in portrait gives height 2560 and width 1600, which
            // selects the large layout. The same device in landscape, at 2560x1600, has height
            // 1600, fails the first test, and falls back to the regular layout.
            if (metrics.heightPixels > 1800 && metrics.widthPixels >= 1000) {
                view = inflater.inflate(R.layout.layout_full_screen_dialog_2560x1600, container, false);
            } else {
                view = inflater.inflate(R.layout.layout_full_screen_dialog, container, false);
            }
        }else{
            view = inflater.inflate(R.layout.layout_full_screen_dialog, container, false);
        }

        initcomponents(view);

        return view;
    }

    /**
     * Binds the views, applies the custom font, and fills the texts from Constantes.afiliado, so
     * that object must be non-null when the view is created. It also wires the close, image and
     * logout listeners.
     */
    private void initcomponents(View view){


        // Typeface.createFromAsset throws a RuntimeException if the font file is missing from
        // assets.
        Typeface typeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),"proximanovaregular.otf");

        img_close = (ImageButton)view.findViewById(R.id.img_close);
        img_ecommerce = (CircleImageView)view.findViewById(R.id.img_ecommerce);
        txt_name = (TextView)view.findViewById(R.id.txt_name);
        txt_rif = (TextView)view.findViewById(R.id.txt_rif);
        appBarLayout = (AppBarLayout)view.findViewById(R.id.appBarLayout);
        txt_bank = (TextView)view.findViewById(R.id.txt_bank);
        txt_user = (TextView)view.findViewById(R.id.txt_user);
        txt_type_commerce = (TextView)view.findViewById(R.id.txt_type_commerce);
        txt_num_terminal = (TextView)view.findViewById(R.id.txt_num_ter);
        txt_id_bank = (TextView)view.findViewById(R.id.txt_id_bank);
        txt_id_user = (TextView)view.findViewById(R.id.txt_id_user);
        txt_id_type_commerce = (TextView)view.findViewById(R.id.txt_id_type_commerce);
        txt_id_num_terminal = (TextView)view.findViewById(R.id.txt_id_num_ter);
        btn_logout = (Button)view.findViewById(R.id.btn_logout);

        txt_name.setTypeface(typeface);
        txt_rif.setTypeface(typeface);
        txt_bank.setTypeface(typeface);
        txt_num_terminal.setTypeface(typeface);
        txt_type_commerce.setTypeface(typeface);
        txt_user.setTypeface(typeface);
        txt_id_bank.setTypeface(typeface);
        txt_id_num_terminal.setTypeface(typeface);
        txt_id_type_commerce.setTypeface(typeface);
        txt_id_user.setTypeface(typeface);
        btn_logout.setTypeface(typeface);

        // Terminal, commerce type and user come straight from the static affiliate; a null getter
        // result would leave the TextView empty.
        txt_num_terminal.setText(Constantes.afiliado.getAfiliado_terminal());
        txt_type_commerce.setText(Constantes.afiliado.getAfiliado_tipoc_name());
        txt_user.setText(Constantes.afiliado.getAfiliado_user());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The acquiring bank code picks the app bar gradient. For the first code only the
        // background changes and txt_bank keeps its layout text; the two later codes also set the
        // bank name. Any other code leaves the layout defaults untouched. The codes are distinct
        // strings, so at most one of these branches matches.
        if(Constantes.afiliado.getAfiliado_bank_adq().equals("0175")){
            appBarLayout.setBackgroundResource(R.drawable.gradient_bbu);
        }else if(Constantes.afiliado.getAfiliado_bank_adq().equals("0138")){
            appBarLayout.setBackgroundResource(R.drawable.gradient_bp);
            txt_bank.setText(Constantes.getBankName(Constantes.afiliado.getAfiliado_bank_adq()));
        }

        Log.i(TAG, "initcomponents: "+ Constantes.afiliado.getAfiliado_bank_adq());
        if(Constantes.afiliado.getAfiliado_bank_adq().equals("0104")) {
            appBarLayout.setBackgroundResource(R.drawable.gradient_bvdc);
            txt_bank.setText(Constantes.getBankName(Constantes.afiliado.getAfiliado_bank_adq()));
        }

        // Reuses the bitmap cached in the static field, so an image chosen earlier reappears each
        // time this dialog is reopened.
        if (Constantes.img_profile != null) {
            img_ecommerce.setImageBitmap(Constantes.img_profile);
        }

        img_ecommerce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button launches the camera and the cancel button launches the
                // gallery. Both are started through the fragment's startActivityForResult, so the
                // result comes back to this fragment's onActivityResult with the matching request
                // code.
                dialog_image = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);

                dialog_image.setTitleText("Imagen de Perfil");
                dialog_image.setContentText("Seleccionar la imagen de la galeria \n o \n Tomar una foto");
                dialog_image.setConfirmText("Camara");
                dialog_image.setCancelText("Galeria");

                // Touching outside the chooser closes it without starting either activity.
                dialog_image.setCanceledOnTouchOutside(true);
                dialog_image.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, CAMERA);
                    }
                });

                dialog_image.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, GALLERY);
                    }
                });
                dialog_image.show();


            }
        });

        txt_name.setText(Constantes.afiliado.getAfiliado_nombre());
        txt_rif.setText(Constantes.afiliado.getAfiliado_rif());

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for confirmation before logging out. Cancel only closes the alert, while
                // confirm starts the logout request.
                dialog_process = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);

                dialog_process.setTitleText("Aviso");
                dialog_process.setContentText("¿Estás seguro (a) que deseas salir de la aplicación?");
                dialog_process.setCancelText("Cancelar");
                dialog_process.setConfirmText("Salir");
                dialog_process.showCancelButton(true);
                dialog_process.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
                dialog_process.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                        // dologout only prepares the request and starts the asynchronous call. The
                        // alert is therefore switched to a progress state straight afterwards and
                        // stays that way until onPostExecute moves to the login screen.
                        dologout();
                        dialog_process.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                        dialog_process.setTitleText("Cerrando sesión");
                        dialog_process.setContentText("Espera por favor");
                    }
                });
                dialog_process.show();

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is embedded instead of shown as a dialog. When
        // a dialog does exist, both dimensions are forced to MATCH_PARENT so it fills the screen
        // whatever the theme's default size.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery activity only closes the chooser alert and leaves the
        // current image in place.
        if (resultCode == getActivity().RESULT_CANCELED) {
            dialog_image.dismissWithAnimation();
            return;
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                // The gallery returns a content URI, which MediaStore.Images.Media.getBitmap loads
                // at full size through the content resolver. An IOException while reading it shows
                // a short toast instead.
                Uri contentURI = data.getData();
                try {
                    dialog_image.dismissWithAnimation();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);

                    // Storing the bitmap in the static field lets later openings of this dialog
                    // show the same image.
                    Constantes.img_profile = bitmap;
                    img_ecommerce.setImageBitmap(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                }
            }else{
                dialog_image.dismissWithAnimation();
            }

        } else if (requestCode == CAMERA) {
            dialog_image.dismissWithAnimation();
            // Because ACTION_IMAGE_CAPTURE is sent without an output URI, the camera app returns a
            // small thumbnail Bitmap in the "data" extra.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

            Constantes.img_profile = thumbnail;
            img_ecommerce.setImageBitmap(thumbnail);
        }
    }

    /**
     * * Funcion para cerrar sesión
     *
     */
    private void dologout() {
        // Builds the logout JSON, chooses a device identifier prefix, sets up the SSL context, and
        // fires OkHttpHandler. The network result is handled only in onPostExecute.
        try {
            JSONObject jsonObject = new JSONObject();

            // The operation name goes in plain text. The user, ubii id, session code and affiliate
            // id are each AES-encoded with keyJsonC and ivJsonC, then Base64-encoded into a
            // String.
            jsonObject.put("oper", "DoLogout");
            jsonObject.put("u", new String(org.apache.commons.codec.binary.Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));
            jsonObject.put("u_id", new String(org.apache.commons.codec.binary.Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            jsonObject.put("scod", new String(org.apache.commons.codec.binary.Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            jsonObject.put("c_id", new String(org.apache.commons.codec.binary.Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_id().getBytes()))));

            // The identifier from GetImei is used as the prefix when it is non-null; otherwise the
            // code falls back to the hardware serial.
            String imei = new GetImei().setuImei(getActivity());

            if (imei == null) {

                // On API 28 and above the serial is padded with leading zeros up to 15 characters.
                // For example, a 13-character serial gets "00" in front and becomes 15 characters.
                // A serial longer than 15 is cut to its first 15. The whole JSON is then encrypted
                // with the keyStringC and ivStringC pair, which differs from the pair used for the
                // fields.
                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.P) {
                    if (Build.getSerial().length() >= 15) {
                        requestBody = Build.getSerial().substring(0, 15) + new String(org.apache.commons.codec.binary.Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin15");
                    } else {
                        // Only lengths 10 to 14 are padded. A shorter serial sets nothing here,
                        // and the "doLogin9" log line below is written for every length under 15.
                        if (Build.getSerial().length() == 14) {
                            requestBody = "0" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin14");
                        }
                        if (Build.getSerial().length() == 13) {
                            requestBody = "00" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin13");
                        }
                        if (Build.getSerial().length() == 12) {
                            requestBody = "000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin12");
                        }
                        if (Build.getSerial().length() == 11) {
                            requestBody = "0000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin11");
                        }
                        if (Build.getSerial().length() == 10) {
                            requestBody = "00000" + Build.getSerial() + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                            Log.i("UBII", "doLogin10");
                        }
                        Log.i("UBII", "doLogin9");
                    }
                }
                // This block runs on every API level after the one above. Whenever it assigns, its
                // value replaces the one built from getSerial. When Build.SERIAL is shorter than
                // 10 characters, requestBody keeps whatever value it already held.
                if (Build.SERIAL.length() >= 15) {
                    requestBody = Build.SERIAL.substring(0, 15) + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                    Log.i("UBII", "doLogin15");
                } else {
                    if (Build.SERIAL.length() == 14) {
                        requestBody = "0" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin14");
                    }
                    if (Build.SERIAL.length() == 13) {
                        requestBody = "00" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin13");
                    }
                    if (Build.SERIAL.length() == 12) {
                        requestBody = "000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin12");
                    }
                    if (Build.SERIAL.length() == 11) {
                        requestBody = "0000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin11");
                    }
                    if (Build.SERIAL.length() == 10) {
                        requestBody = "00000" + Build.SERIAL + new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
                        Log.i("UBII", "doLogin10");
                    }
                    Log.i("UBII", "doLogin9");
                }

            } else {
                // The identifier from GetImei is prepended as-is, with no padding or truncation.
                requestBody = imei + new String(org.apache.commons.codec.binary.Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, jsonObject.toString().getBytes())));
            }

            //Se genera el SSL Personalizado para validar la conexion
            KeyStore trustStore = Constantes.readKeyStore(getActivity().getApplicationContext());

            // The same keystore serves as both the trust store for server certificates and the key
            // store for the client key, unlocked with the literal password below.
            sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(trustStore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(trustStore, "KEYSTORE_PASSWORD".toCharArray());
            // sslContext must be initialised here before OkHttpHandler is constructed, since the
            // handler's client field reads sslContext.getSocketFactory() when the handler object
            // is created.
            sslContext.init(keyManagerFactory.getKeyManagers(), trustFactory.getTrustManagers(),new SecureRandom());

            //Funcion OkHttp
            new OkHttpHandler().execute(Constantes.IP_SESSION + "/doc2plogout", requestBody);
        } catch (JSONException e) {
            // A JSONException is only printed, so the progress alert stays on screen and no
            // request is sent.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, such as a keystore or SSL setup error, is printed and closes the
            // progress alert, leaving the user on this screen.
            dialog_process.dismiss();
        }

    }

    /**
     * Conexion OkHttp
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {
        /**
         * Each handler instance builds its own client with 20-second connect, write and read
         * timeouts. It uses the socket factory of the SSLContext prepared in dologout.
         */
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL and params[1] the body, which is posted as text/plain.
            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), params[1]);
            builder.post(requestBody);
            Request request = builder.build();
            try {
                // Returns the response body text whatever the HTTP status. Any exception,
                // including a timeout, yields null.
                Response response = client.newCall(request).execute();
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread. Both branches perform identical cleanup, so the session
            // ends locally whether or not the server answered.
            try {
                if (s != null) {
                    // Removes the saved session and commerce keys, then commits synchronously, so
                    // the login screen started below already sees the cleared values.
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

                    // Clears the static affiliate and resets the key holders in Keys to the
                    // constant defaults, so the next login starts from the default keys.
                    Constantes.afiliado = null;
                    Constantes.valid = true;
                    //Restaurando las llaves por defecto
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);

                    // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back
                    // from the login screen cannot return to session screens. The host activity is
                    // then finished with a slide transition.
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
                    //Restaurando las llaves por defecto
                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);

                    Intent intent = new Intent(getActivity(), Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getActivity().finish();
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }
}
