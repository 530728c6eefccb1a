/*
 * Tests logging in and out against the test servers. They check what the home and profile screens
 * show, what the app keeps in its shared preferences, and which session keys it uses. Every test
 * except the two about bad input logs in through AppDriver's login. preferences() reads the same
 * preferences file the app writes, so a test can see whether the session values were stored or
 * cleared. post sends a raw request to the bank over HTTPS trusted by the app's key store, so a
 * test can check how the server answers the old session keys after logout.
 */
package com.eldenia.c2pVenezolano.Activitys;

import static com.eldenia.c2pVenezolano.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.StandInTest;
import com.eldenia.c2pVenezolano.Security.AES;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class LoginTest extends StandInTest {
    private static SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE; this opens the app's own preferences file by name.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ve.com.eldenia.PREFERENCES", 0);
    }

    @Test
    public void loginOpensHomeWithTheMerchantsData() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");

        assertEquals("Panaderia La Esquina", ((TextView) nav.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Rif:  J-12345678-9", ((TextView) nav.findViewById(R.id.txt_rif)).getText().toString());
        assertEquals("Usuario: comercio1    Terminal: T0010001", ((TextView) nav.findViewById(R.id.txt_usuario)).getText().toString());
        // The session flag is stored as 1 after login; the test reads it with a default of 0, so a
        // missing value fails.
        assertEquals(1, preferences().getInt("ve.com.eldenia.SES", 0));
        assertEquals("0104", preferences().getString("ve.com.eldenia.BANK_ADQ", null));
        // Login replaces the starting JSON key with a session key, so the two differ.
        assertFalse(Keys.getKeyJson().equals(Constantes.keyJsonC));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        type(login, R.id.edt_user, "comercio1");
        type(login, R.id.edt_password, "otra");
        login.findViewById(R.id.btn_login).performClick();

        // The dialog text comes from the server's reply, not from the app's own checks.
        assertEquals("Usuario o clave invalida", waitForDialog(SweetAlertDialog.ERROR_TYPE).getContentText());
        assertNull(nextScreen(login));
        // Nothing is stored for a failed login.
        assertNull(preferences().getString("ve.com.eldenia.NAM", null));
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        type(login, R.id.edt_user, "comercio1");
        login.findViewById(R.id.btn_login).performClick();

        // the request path would show a progress dialog first
        assertEquals("Ingrese su usuario y clave", waitForDialog(SweetAlertDialog.ERROR_TYPE).getContentText());
        // The button stays enabled, which shows no request was started.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(nextScreen(login));
    }

    @Test
    public void logoutClearsTheSessionAndTheServerForgetsItsKeys() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        // The session keys are captured before logout, which resets them.
        String keyString = Keys.getKeyString(), ivString = Keys.getIvString();

        nav.onBackPressed();
        // Back on the home screen asks for confirmation, and only confirming logs out.
        waitForDialog(SweetAlertDialog.WARNING_TYPE).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        next(nav, Activity_Login.class);
        assertNull(preferences().getString("ve.com.eldenia.NAM", null));
        assertNull(preferences().getString("ve.com.eldenia.USER", null));
        // After logout the key string is back to the constant starting key.
        assertEquals(Constantes.keyStringC, Keys.getKeyString());

        // the session's last keys no longer open a bank request
        JSONObject json = new JSONObject().put("oper", "DoResumenC2P");
        // The body is the bank code, DEVICE_ID without its first five characters, and the base64
        // of the JSON encrypted with the old session key and IV.
        String body = "0104" + DEVICE_ID.substring(5) + new String(Base64.encodeBase64(AES.encode(keyString, ivString, json.toString().getBytes())));
        String reply = post(Constantes.IP_BANK + "/doResumenC2P", body);
        // The reply is decrypted with the constant keys, and its R field must be "4".
        assertEquals("4", new JSONObject(new String(AES.decode(Constantes.keyStringC, Constantes.ivStringC, reply))).getString("R"));
    }

    @Test
    public void profileShowsTheAffiliateTakesAPhotoAndLogsOut() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        click(nav, R.id.profile_image);
        // The profile is a fragment added under the tag Fragment, so its view is looked up that
        // way.
        View profile = nav.getSupportFragmentManager().findFragmentByTag("Fragment").getView();
        assertEquals("Panaderia La Esquina", ((TextView) profile.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("J-12345678-9", ((TextView) profile.findViewById(R.id.txt_rif)).getText().toString());
        // The bank line shows the name that Constantes.getBankName gives for the stored bank code.
        assertEquals(Constantes.getBankName("0104"), ((TextView) profile.findViewById(R.id.txt_bank)).getText().toString());
        assertEquals("T0010001", ((TextView) profile.findViewById(R.id.txt_num_ter)).getText().toString());

        profile.findViewById(R.id.img_ecommerce).performClick();
        // Confirming the dialog is what starts the camera intent.
        waitForDialog(SweetAlertDialog.NORMAL_TYPE).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent camera = shadowOf(nav).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The camera result's data extra carries the bitmap, as the image-capture result does
        // without an output URI.
        shadowOf(nav).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // assertSame requires the very bitmap object from the result, not a copy.
        assertSame(photo, Constantes.img_profile);

        profile.findViewById(R.id.btn_logout).performClick();
        // Logging out from the profile goes through the same confirmation as logging out from
        // home.
        waitForDialog(SweetAlertDialog.WARNING_TYPE).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        next(nav, Activity_Login.class);
        assertNull(preferences().getString("ve.com.eldenia.NAM", null));
    }

    private static String post(String url, String body) throws Exception {
        KeyStore keyStore = Constantes.readKeyStore(RuntimeEnvironment.getApplication());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("SSL");
        // Trusts only the certificates in the app's key store; no client certificate is sent.
        ssl.init(null, tmf.getTrustManagers(), new SecureRandom());
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(ssl.getSocketFactory()).build();
        // The call is synchronous, and the reply body is read as text.
        return client.newCall(new Request.Builder().url(url).post(RequestBody.create(MediaType.parse("text/plain"), body)).build())
                .execute().body().string();
    }
}
