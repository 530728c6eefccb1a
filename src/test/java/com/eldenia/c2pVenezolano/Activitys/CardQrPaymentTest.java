package com.eldenia.c2pVenezolano.Activitys;

import static com.eldenia.c2pVenezolano.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.eldenia.c2pVenezolano.Fragments.Fragment_Scan;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.Security.AES;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CardQrPaymentTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        setDeviceId();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The customer's QR: the tword, then the card data under the tword's key and the QR IV. */
    private static String qr(String tword, String key, String card, String exp, String cvv, String ci, String name) throws Exception {
        JSONObject data = new JSONObject().put("qr_name", name).put("qr_ci", ci).put("qr_id", "1")
                .put("qr_card", card).put("qr_date_card", exp).put("qr_cvv", cvv);
        return tword + "," + new String(Base64.encodeBase64(AES.encode(key, Keys.getIvQR(), data.toString().getBytes())));
    }

    /** From home's second page, scans the text and follows to the screen the scan opens. */
    private static Intent scan(String text) throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        ((ViewPager) nav.findViewById(R.id.container)).setCurrentItem(1);
        click(nav, R.id.btn_qr);
        Activity_QR qr = open(Activity_QR.class, waitForNextActivity(nav));
        Fragment_Scan fragment = (Fragment_Scan) qr.getSupportFragmentManager().findFragmentById(R.id.fragment_scan);
        fragment.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return waitForNextActivity(qr);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aCardQrIsPaidAndTheReceiptShowsIt() throws Exception {
        Activity_QR_Result result = open(Activity_QR_Result.class,
                scan(qr("QR0001", "YOUR_KEY_QR_0016", "4111111111111111", "12/30", "123", "V-12.345.678", "Maria Perez")));
        assertEquals("Maria Perez", text(result, R.id.txt_name));
        assertEquals("C.I: V-12.345.678", text(result, R.id.txt_ci));

        click(result, R.id.btn_send);
        assertEquals("El monto debe ser mayor a cero", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(result));

        click(result, R.id.cmd_2);
        click(result, R.id.cmd_5);
        click(result, R.id.cmd_00);
        click(result, R.id.btn_send);
        Activity_Process process = open(Activity_Process.class, waitForNextActivity(result));
        assertEquals("Transacción Aprobada", text(process, R.id.txt_oper));

        Activity_Bill_Process bill = open(Activity_Bill_Process.class, waitForNextActivity(process));
        assertEquals("25,00 Bs. ", text(bill, R.id.lblAmount));
        assertEquals("Aprobada", text(bill, R.id.lblstatus));
        assertEquals("Compra tarjeta de crédito", text(bill, R.id.lblRefData));
        assertEquals("Venezolano de Crédito", text(bill, R.id.lblAprobacionData));
    }

    @Test
    public void aQrTheServerCannotOpenGivesItsMessage() throws Exception {
        Intent next = scan(qr("QR9999", "YOUR_KEY_QR_0016", "4111111111111111", "12/30", "123", "V-12.345.678", "Maria Perez"));
        assertEquals(Activity_Process_New.class.getName(), next.getComponent().getClassName());
        Activity_Process_New refused = open(Activity_Process_New.class, next);
        assertEquals("Codigo QR invalido", text(refused, R.id.txt_oper));
        waitForNextActivity(refused); // its 2 s timer goes home: taken here, not as the next scan's screen

        // a known tword whose card data was made under another key
        next = scan(qr("QR0002", "YOUR_KEY_QR_0016", "4111111111111111", "12/30", "123", "V-12.345.678", "Maria Perez"));
        assertEquals("Error QR Vencido", text(open(Activity_Process_New.class, next), R.id.txt_oper));
    }

    @Test
    public void aCardWithTooSmallABalanceIsDeclined() throws Exception {
        Activity_QR_Result result = open(Activity_QR_Result.class,
                scan(qr("QR0002", "Qr2Key0123456789", "5500000000000004", "06/29", "456", "V-87.654.321", "Jose Rodriguez")));
        click(result, R.id.cmd_1);
        click(result, R.id.cmd_00);
        click(result, R.id.cmd_00);
        click(result, R.id.btn_send);
        Activity_Process process = open(Activity_Process.class, waitForNextActivity(result));
        assertEquals("Saldo insuficiente", text(process, R.id.txt_oper));

        Activity_Bill_Process bill = open(Activity_Bill_Process.class, waitForNextActivity(process));
        assertEquals("100,00 Bs. ", text(bill, R.id.lblAmount));
        assertEquals("Rechazada", text(bill, R.id.lblstatus));
    }
}
