package com.eldenia.c2pVenezolano.Activitys;

import static com.eldenia.c2pVenezolano.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.eldenia.c2pVenezolano.Fragments.Fragment_Scan;
import com.eldenia.c2pVenezolano.Helper.DatabaseHelper;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.StandInTest;
import com.eldenia.c2pVenezolano.Security.AES;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class CardQrPaymentTest extends StandInTest {
    @Before
    public void registerCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The customer's QR: the tword, then the card data under the tword's key and the QR IV. */
    private static String qr(String tword, String key, String card, String exp, String cvv, String ci, String name) throws Exception {
        // The card data is a JSON object; its string form is what gets encrypted.
        JSONObject data = new JSONObject().put("qr_name", name).put("qr_ci", ci).put("qr_id", "1")
                .put("qr_card", card).put("qr_date_card", exp).put("qr_cvv", cvv);
        // Encrypted with the given key and the QR IV from Keys, then Base64-encoded and put after
        // the tword and a comma.
        return tword + "," + new String(Base64.encodeBase64(AES.encode(key, Keys.getIvQR(), data.toString().getBytes())));
    }

    /** From home's second page, scans the text and follows to the screen the scan opens. */
    private static <T extends Activity> T scan(String text, Class<T> screen) throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        ((ViewPager) nav.findViewById(R.id.container)).setCurrentItem(1);
        click(nav, R.id.btn_qr);
        Activity_QR qr = next(nav, Activity_QR.class);
        Fragment_Scan fragment = (Fragment_Scan) qr.getSupportFragmentManager().findFragmentById(R.id.fragment_scan);
        // Passes the text in as a decoded QR result, so no camera frame is needed.
        fragment.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return next(qr, screen);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aCardQrIsPaidAndTheReceiptShowsIt() throws Exception {
        // "QR0001" with this key is data the server can open, so the result screen shows the card
        // holder.
        Activity_QR_Result result = scan(qr("QR0001", "YOUR_KEY_QR_0016", "4111111111111111", "12/30", "123", "V-12.345.678", "Maria Perez"),
                Activity_QR_Result.class);
        assertEquals("Maria Perez", text(result, R.id.txt_name));
        assertEquals("C.I: V-12.345.678", text(result, R.id.txt_ci));

        click(result, R.id.btn_send);
        // With nothing keyed the amount is zero, so only a toast appears and no screen is started.
        assertEquals("El monto debe ser mayor a cero", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(result));

        // 2, 5 and 00 make "2500" cents, which the receipt shows as 25,00 Bs.
        click(result, R.id.cmd_2);
        click(result, R.id.cmd_5);
        click(result, R.id.cmd_00);
        click(result, R.id.btn_send);
        Activity_Process process = next(result, Activity_Process.class);
        assertEquals("Transacción Aprobada", text(process, R.id.txt_oper));

        Activity_Bill_Process bill = next(process, Activity_Bill_Process.class);
        assertEquals("25,00 Bs. ", text(bill, R.id.lblAmount));
        assertEquals("Aprobada", text(bill, R.id.lblstatus));
        assertEquals("Compra tarjeta de crédito", text(bill, R.id.lblRefData));
        assertEquals("Venezolano de Crédito", text(bill, R.id.lblAprobacionData));
    }

    @Test
    public void aQrTheServerCannotOpenGivesItsMessage() throws Exception {
        // A tword the server does not know gets "Codigo QR invalido".
        assertEquals("Codigo QR invalido", text(scan(qr("QR9999", "YOUR_KEY_QR_0016", "4111111111111111", "12/30", "123",
                "V-12.345.678", "Maria Perez"), Activity_Process_New.class), R.id.txt_oper));

        // a known tword whose card data was made under another key
        assertEquals("Error QR Vencido", text(scan(qr("QR0002", "YOUR_KEY_QR_0016", "4111111111111111", "12/30", "123",
                "V-12.345.678", "Maria Perez"), Activity_Process_New.class), R.id.txt_oper));
    }

    @Test
    public void aCardWithTooSmallABalanceIsDeclined() throws Exception {
        // "QR0002" opened with its own key is accepted; 1, 00, 00 is 10000 cents, or 100,00 Bs.,
        // more than this card's balance.
        Activity_QR_Result result = scan(qr("QR0002", "Qr2Key0123456789", "5500000000000004", "06/29", "456", "V-87.654.321",
                "Jose Rodriguez"), Activity_QR_Result.class);
        click(result, R.id.cmd_1);
        click(result, R.id.cmd_00);
        click(result, R.id.cmd_00);
        click(result, R.id.btn_send);
        Activity_Process process = next(result, Activity_Process.class);
        assertEquals("Saldo insuficiente", text(process, R.id.txt_oper));

        Activity_Bill_Process bill = next(process, Activity_Bill_Process.class);
        assertEquals("100,00 Bs. ", text(bill, R.id.lblAmount));
        // A declined card payment still gets a receipt, marked "Rechazada".
        assertEquals("Rechazada", text(bill, R.id.lblstatus));
    }

    @Test
    public void aPaymentWhoseSessionTheBankHasForgottenIsRecordedAsFailed() throws Exception {
        Activity_QR_Result result = scan(qr("QR0001", "YOUR_KEY_QR_0016", "4111111111111111", "12/30", "123", "V-12.345.678", "Maria Perez"),
                Activity_QR_Result.class);
        // the bank restarts and no longer knows the session
        server.stop();
        server = StandInServer.start();
        click(result, R.id.cmd_5);
        // 5 and 00 make 5,00 Bs.
        click(result, R.id.cmd_00);
        click(result, R.id.btn_send);
        waitForNextActivity(result);
        // The first stored row has status 4, the same status the declined payments in
        // C2PPaymentTest store.
        assertEquals(4, new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllTransaccions().get(0).getStatus());
    }
}
