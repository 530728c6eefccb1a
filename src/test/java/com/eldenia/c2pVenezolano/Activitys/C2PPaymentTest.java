package com.eldenia.c2pVenezolano.Activitys;

import static com.eldenia.c2pVenezolano.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.eldenia.AdditionalData;
import com.eldenia.UbiiEMVQR;
import com.eldenia.UnreservedTemplates;
import com.eldenia.c2pVenezolano.Fragments.Fragment_Scanner_C2P;
import com.eldenia.c2pVenezolano.Helper.DatabaseHelper;
import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.StandInTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class C2PPaymentTest extends StandInTest {
    /**
     * Position i holds the key for digit i, so keyIn can index it by the digit's value.
     */
    private static final int[] DIGITS = {R.id.cmd_0, R.id.cmd_1, R.id.cmd_2, R.id.cmd_3, R.id.cmd_4,
            R.id.cmd_5, R.id.cmd_6, R.id.cmd_7, R.id.cmd_8, R.id.cmd_9};

    /** Home, btn_suiche, Activity_C2P: the bank picked in the bottom sheet, the payer's data; next opens the key screen. */
    static Activity_Password_C2P fillForm(Activity_Nav nav, int bankButton, String ci, String phone, String amount)
            throws InterruptedException {
        click(nav, R.id.btn_suiche);
        Activity_C2P form = next(nav, Activity_C2P.class);
        click(form, R.id.autoTextViewBanks);
        ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("Dialog")).getView().findViewById(bankButton).performClick();
        type(form, R.id.edt_cedula, ci);
        type(form, R.id.edt_phone, phone);
        type(form, R.id.edt_amount, amount);
        type(form, R.id.edt_concept, "Pan");
        click(form, R.id.btn_next);
        return next(form, Activity_Password_C2P.class);
    }

    /** Taps the keypad's digit keys (cmd_0 to cmd_9). */
    static void keyIn(Activity keypad, String digits) {
        // c - '0' maps '0'..'9' to 0..9; digits must hold only those characters, since any other
        // falls outside the array and throws.
        for (char c : digits.toCharArray()) click(keypad, DIGITS[c - '0']);
    }

    /** Keys the payer's C2P key and sends: the result screen, once its /doConfirmacion has answered. */
    static Activity_Process send(Activity_Password_C2P password, String key) throws InterruptedException {
        keyIn(password, key);
        click(password, R.id.btn_send);
        return result(password);
    }

    /**
     * Opens the result screen the activity started and waits for the reply to its /doConfirmacion,
     * which rotates the session keys: a request sent before that reply would leave the app with
     * keys the stand-in has dropped.
     */
    static Activity_Process result(Activity activity) throws InterruptedException {
        // The key is read before the next screen opens, so a rotation that happens while next
        // waits is still noticed.
        String key = Keys.getKeyString();
        Activity_Process process = next(activity, Activity_Process.class);
        // Up to 400 × 50 ms ≈ 20 s, idling the main looper so the reply's callback can run, before
        // failing.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (!key.equals(Keys.getKeyString())) return process;
            Thread.sleep(50);
        }
        throw new AssertionError("no reply to /doConfirmacion");
    }

    /** The receipt Activity_Process opens after its 2 s timer. */
    static Activity_Bill_Process receipt(Activity_Process process) throws InterruptedException {
        return next(process, Activity_Bill_Process.class);
    }

    /** The local row of the payment on the receipt. */
    static Transaccion row(Activity_Bill_Process bill) {
        Transaccion t = (Transaccion) bill.getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION");
        // Reads the row from the database by its id, so the status checked is the one stored, not
        // the one carried in the intent.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getTransaccion(t.getUbii_id());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Receipt, close, home again. */
    static Activity_Nav home(Activity_Bill_Process bill) throws InterruptedException {
        click(bill, R.id.btn_cerrar);
        return next(bill, Activity_Nav.class);
    }

    @Test
    public void approvedByFormShowsTheReceipt() throws Exception {
        // The amount is typed in cents, so "2550" is 25,50 Bs.
        Activity_Process process = send(fillForm(login("comercio1", "clave123"), R.id.btn_venezuela, "12345678", "04141234567", "2550"), "1234");

        assertEquals("Transacción Aprobada", text(process, R.id.txt_oper));
        Activity_Bill_Process bill = receipt(process);
        // The receipt's amount label ends with a space.
        assertEquals("25,50 Bs. ", text(bill, R.id.lblAmount));
        // The first payment of the session gets trace 000001.
        assertEquals("000001", text(bill, R.id.lblTraceReference));
        assertEquals("Aprobada", text(bill, R.id.lblstatus));
        Transaccion row = row(bill);
        // Status 1 with code "00" is what an approved payment stores.
        assertEquals(1, row.getStatus());
        assertEquals("00", row.getStatus_string());
        home(bill);
    }

    @Test
    public void anAmountOfThousandsIsGroupedInThrees() throws Exception {
        Activity_Password_C2P password = fillForm(login("comercio1", "clave123"), R.id.btn_venezuela, "12345678", "04141234567", "123456");
        // Worked formatting: "123456" cents becomes 1.234,56, and the CI is grouped in threes as
        // 12.345.678.
        assertEquals("CI: 12.345.678    Monto: 1.234,56 Bs.", text(password, R.id.txt_amount));
    }

    @Test
    public void theKeyScreenStopsItsLocationUpdatesOnceDestroyed() {
        // With the permission granted and location enabled, the key screen registers for location
        // updates when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        // setup runs the whole create-to-resume cycle and destroy ends it, so any listener still
        // registered afterwards was never removed.
        Robolectric.buildActivity(Activity_Password_C2P.class, new Intent().putExtra("ve.com.eldenia.TRANSACCION", new Transaccion())).setup().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    /** The bank down when Activity_Process_New sends its confirmation: the session stays and the screen goes home. */
    @Test
    public void anUnansweredConfirmationKeepsTheSession() throws Exception {
        Activity_Bill_Process bill = receipt(send(fillForm(login("comercio1", "clave123"), R.id.btn_venezuela, "12345678", "04141234567", "2550"), "1234"));
        // The payment is approved before the server stops; only the confirmation sent from
        // Activity_Process_New meets the stopped server.
        server.stop();
        Activity_Process_New process = open(Activity_Process_New.class, new Intent().putExtra("ve.com.eldenia.TRANSACCION", bill.getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION")));
        // With no reply, the screen still moves on to Activity_Nav, not back to login.
        assertEquals(Activity_Nav.class.getName(), waitForNextActivity(process).getComponent().getClassName());
    }

    @Test
    public void aShortKeyIsNotSentAndAWrongKeyOrTooSmallABalanceIsDeclined() throws Exception {
        Activity_Password_C2P password = fillForm(login("comercio1", "clave123"), R.id.btn_venezuela, "12345678", "04141234567", "2550");
        // Three digits are refused with a toast and the typed digits stay on the screen.
        keyIn(password, "432");
        click(password, R.id.btn_send);
        assertEquals("Introduce entre 4 y 8 digitos de clave", ShadowToast.getTextOfLatestToast());

        // "1" makes the key "4321", which this payer does not have, so the payment is declined.
        Activity_Process process = send(password, "1");
        assertEquals("Clave invalida", text(process, R.id.txt_oper));
        Activity_Bill_Process bill = receipt(process);
        assertEquals("Clave invalida", text(bill, R.id.lblstatus));
        Transaccion row = row(bill);
        // A declined payment stores status 4 with the bank's code, here "55" for a wrong key.
        assertEquals(4, row.getStatus());
        assertEquals("55", row.getStatus_string());

        // the second payer has 200,00 Bs.: 150,00 goes through, and then 100,00 is more than is left
        bill = receipt(send(fillForm(home(bill), R.id.btn_venezolano, "87654321", "04247654321", "15000"), "87654321"));
        assertEquals(1, row(bill).getStatus());
        process = send(fillForm(home(bill), R.id.btn_venezolano, "87654321", "04247654321", "10000"), "87654321");
        assertEquals("Saldo insuficiente", text(process, R.id.txt_oper));
        row = row(receipt(process));
        assertEquals(4, row.getStatus());
        // Same status 4, with code "51" for too small a balance.
        assertEquals("51", row.getStatus_string());
    }

    /** Home, btn_suiche, btn_qr, the amount keyed on Activity_Amount_C2P, send: the scanner's fragment, its camera on. */
    private static Fragment_Scanner_C2P scanner(Activity_Nav nav, String amount) throws InterruptedException {
        // A camera is registered so the scanner fragment can open it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(nav, R.id.btn_suiche);
        Activity_C2P form = next(nav, Activity_C2P.class);
        click(form, R.id.btn_qr);
        Activity_Amount_C2P keypad = next(form, Activity_Amount_C2P.class);
        keyIn(keypad, amount);
        click(keypad, R.id.btn_send);
        Activity_QR_C2P_Scan scan = next(keypad, Activity_QR_C2P_Scan.class);
        return (Fragment_Scanner_C2P) scan.getSupportFragmentManager().findFragmentById(R.id.fragment_scanner_c2p);
    }

    /** The payer's EMV QR, as the app's library writes it. */
    private static String qr(String ci, String phone, String bank, String token) {
        AdditionalData data = new AdditionalData();
        data.setDNINumber(ci);
        data.setPhoneNumber(phone);
        UnreservedTemplates templates = new UnreservedTemplates();
        templates.setABABank(bank);
        templates.setToken(token);
        UbiiEMVQR qr = new UbiiEMVQR();
        qr.setPayloadFormatIndicator("01");
        qr.setPointofInitationMethod("12");
        qr.setAdditionalData(data);
        qr.setUnreservedTemplates(templates);
        return qr.toString();
    }

    private static void read(Fragment_Scanner_C2P scanner, String text) {
        // Hands the text to the fragment as if the camera had decoded it, skipping the image.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void aQrWithATokenPaysAtOnceAndOneWithoutAsksForTheKey() throws Exception {
        Fragment_Scanner_C2P scanner = scanner(login("comercio1", "clave123"), "2550");
        // With a token in the QR no key screen opens; the scanner's activity goes straight to
        // Activity_Process, so result is used instead of send.
        read(scanner, qr("V12345678", "584141234567", "0102", "1234"));
        Activity_Process process = result(scanner.getActivity());
        assertEquals("Transacción Aprobada", text(process, R.id.txt_oper));
        Activity_Bill_Process bill = receipt(process);
        assertEquals("25,50 Bs. ", text(bill, R.id.lblAmount));
        assertEquals(1, row(bill).getStatus());

        scanner = scanner(home(bill), "1000");
        // A null token leaves template 80 without a token, so the key screen opens.
        read(scanner, qr("V87654321", "584247654321", "0104", null));
        Activity_Password_C2P password = next(scanner.getActivity(), Activity_Password_C2P.class);
        // The QR's DNI "V87654321" is shown as V-87.654.321, and the keyed 1000 as 10,00 Bs.
        assertEquals("CI: V-87.654.321    Monto: 10,00 Bs.", text(password, R.id.txt_amount));
        assertEquals("Transacción Aprobada", text(send(password, "87654321"), R.id.txt_oper));
    }

    @Test
    public void aQrWithAWrongCrcIsRefusedAndGoesBackToTheForm() throws Exception {
        Fragment_Scanner_C2P scanner = scanner(login("comercio1", "clave123"), "2550");
        String text = qr("V12345678", "584141234567", "0102", "1234");
        // Only the last four characters, the CRC, are replaced, so the check fails while the rest
        // of the payload is intact.
        read(scanner, text.substring(0, text.length() - 4) + "0000");

        SweetAlertDialog dialog = waitForDialog(SweetAlertDialog.ERROR_TYPE);
        assertEquals("QR invalido", dialog.getContentText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the error dialog returns to the C2P form.
        next(scanner.getActivity(), Activity_C2P.class);
    }
}
