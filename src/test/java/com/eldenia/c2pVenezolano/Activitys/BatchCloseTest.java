package com.eldenia.c2pVenezolano.Activitys;

import static com.eldenia.c2pVenezolano.Activitys.C2PPaymentTest.*;
import static com.eldenia.c2pVenezolano.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.StandInTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class BatchCloseTest extends StandInTest {
    /** Home, btn_lote, the special key keyed on Activity_Password_Lote, send. */
    private static Activity_Password_Lote close(Activity_Nav nav, String key) throws InterruptedException {
        click(nav, R.id.btn_lote);
        Activity_Password_Lote password = next(nav, Activity_Password_Lote.class);
        keyIn(password, key);
        click(password, R.id.btn_send);
        // The key screen is returned so the caller can key more digits or follow to whichever
        // screen the send opened.
        return password;
    }

    /**
     * Home, btn_reverse, the row of the given amount, Activity_Bill's btn_delete, the special key and the
     * supervisor's user: the receipt of the annulment.
     */
    static Activity_Bill_Process annul(Activity_Nav nav, String amount) throws InterruptedException {
        click(nav, R.id.btn_reverse);
        Activity_Reverse list = next(nav, Activity_Reverse.class);
        RecyclerView rows = list.findViewById(R.id.rv_reverse);
        // Every row whose amount text starts with the given amount is clicked, so "5,00" picks the
        // 5,00 Bs. row but not 50,00.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_amount)).getText().toString().startsWith(amount)) row.performClick();
        }
        Activity_Bill bill = next(list, Activity_Bill.class);
        click(bill, R.id.btn_delete);
        Activity_Password_Reverso password = next(bill, Activity_Password_Reverso.class);
        // The special key; the supervisor's user is then typed into the dialog shown below.
        keyIn(password, "1234");
        click(password, R.id.btn_send);
        // The supervisor prompt is a DialogFragment tagged "example", so its AlertDialog is
        // reached through the fragment manager.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) password.getSupportFragmentManager().findFragmentByTag("example")).getDialog();
        ((EditText) dialog.findViewById(R.id.edt_user)).setText("supervisor1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Activity_Process sends /doConfirmacion, which rotates the keys, only for a row of type 0200 or 0420
        Intent started = waitForNextActivity(password);
        // The key and the row's type are read before Activity_Process opens, so the loop can tell
        // whether a rotation is still due.
        String key = Keys.getKeyString(), type = ((Transaccion) started.getSerializableExtra("ve.com.eldenia.TRANSACCION")).getTipo_trasaccion();
        Activity_Process process = open(Activity_Process.class, started);
        assertEquals("¡Transacción anulada!", text(process, R.id.txt_oper));
        // Up to 400 × 50 ms ≈ 20 s, and only for types 0200 or 0420. For any other type the loop
        // does not run, because no rotation will come.
        for (int i = 0; i < 400 && (type.equals("0200") || type.equals("0420")) && key.equals(Keys.getKeyString()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return receipt(process);
    }

    @Test
    public void closeCountsApprovedDeclinedAndAnnulledPaymentsAndOpensTheNextLote() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        // Key 1234 approves 25,50 Bs. as the first payment of lote 1.
        Activity_Bill_Process bill = receipt(send(fillForm(nav, R.id.btn_venezuela, "12345678", "04141234567", "2550"), "1234"));
        assertEquals("1", text(bill, R.id.lblLoteData));
        // Key 4321 is the wrong key, so this 10,00 Bs. payment is declined.
        bill = receipt(send(fillForm(home(bill), R.id.btn_venezuela, "12345678", "04141234567", "1000"), "4321"));
        bill = receipt(send(fillForm(home(bill), R.id.btn_venezuela, "12345678", "04141234567", "500"), "1234"));
        // The third payment, 5,00 Bs., is approved and then annulled.
        nav = home(annul(home(bill), "5,00"));

        Activity_Lote lote = next(close(nav, "1234"), Activity_Lote.class);
        assertEquals("1", text(lote, R.id.txt_lote));
        assertEquals("1", text(lote, R.id.txt_cant_aprob));
        // Worked totals: one approved for 25,50, one declined for 10,00 and one annulled for 5,00,
        // so three transactions. The lote amount counts only the approved 25,50.
        assertEquals("25,50 Bs.", text(lote, R.id.txt_total_aprob));
        assertEquals("1", text(lote, R.id.txt_cant_rech));
        assertEquals("10,00 Bs.", text(lote, R.id.txt_total_rech));
        assertEquals("1", text(lote, R.id.txt_cant_rever));
        assertEquals("5,00 Bs.", text(lote, R.id.txt_total_rever));
        assertEquals("3", text(lote, R.id.txt_total_trans));
        assertEquals("25,50 Bs.", text(lote, R.id.txt_monto));

        click(lote, R.id.btn_back);
        bill = receipt(send(fillForm(next(lote, Activity_Nav.class), R.id.btn_venezuela, "12345678", "04141234567", "2550"), "1234"));
        // The first payment after the close goes into lote 2.
        assertEquals("2", text(bill, R.id.lblLoteData));
    }

    @Test
    public void aShortOrWrongKeyIsRefusedAndAnEmptyLoteHasNothingToClose() throws Exception {
        // Three digits give only a toast, and the screen stays open.
        Activity_Password_Lote password = close(login("comercio1", "clave123"), "123");
        assertEquals("Introduce 4 digitos de clave", ShadowToast.getTextOfLatestToast());
        // One more digit makes "1239", four digits but not the special key.
        keyIn(password, "9");
        click(password, R.id.btn_send);
        Activity_Process_New refused = next(password, Activity_Process_New.class);
        assertEquals("Pin invalido", text(refused, R.id.txt_oper));

        // A fresh home with no payments: the correct key still finds nothing to close.
        refused = next(close(next(refused, Activity_Nav.class), "1234"), Activity_Process_New.class);
        assertEquals("No posees transacciones en el lote", text(refused, R.id.txt_oper));
    }

    @Test
    public void aRequestThatCannotBeBuiltShowsAnErrorAndFreesTheSendButton() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        // a device that gives no id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        Activity_Password_Lote password = close(nav, "1234");
        // Without an id the close request is never sent. The error dialog shows, and btn_send is
        // enabled again so the user can retry.
        assertEquals("Error al conectarse con el servidor", waitForDialog(SweetAlertDialog.ERROR_TYPE).getContentText());
        assertTrue(password.findViewById(R.id.btn_send).isEnabled());
    }
}
