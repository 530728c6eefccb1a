/*
 * Tests annulling a payment. A merchant makes one approved payment, and the flow then goes from
 * the reversal list to the payment's receipt and on to the special-key screen, where a key and a
 * user name are entered. paid, delete and annul are meant to be chained. Because delete returns
 * the intent instead of an open screen, a test can start the special-key screen again for the same
 * payment. status reads the payment's row from the local database so the tests can check when that
 * row changes. The tests cover a successful annulment, an annulment tried twice, a wrong key, a
 * user who is not a supervisor, a missing device id and a bank that is down.
 */
package com.eldenia.c2pVenezolano.Activitys;

import static com.eldenia.c2pVenezolano.Activitys.C2PPaymentTest.*;
import static com.eldenia.c2pVenezolano.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenia.c2pVenezolano.Helper.DatabaseHelper;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.StandInTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class ReverseTest extends StandInTest {
    /** One approved payment of 25,50 Bs., then home. */
    private static Activity_Nav paid() throws InterruptedException {
        // The amount 2550 is in hundredths, so 25,50 Bs., and the key 1234 gets it approved.
        return home(receipt(send(fillForm(login("comercio1", "clave123"), R.id.btn_venezuela, "12345678", "04141234567", "2550"), "1234")));
    }

    /** Home, btn_reverse, the list's first row, its receipt, btn_delete: the intent of the special-key screen. */
    private static Intent delete(Activity_Nav nav) throws InterruptedException {
        click(nav, R.id.btn_reverse);
        Activity_Reverse list = next(nav, Activity_Reverse.class);
        RecyclerView rows = list.findViewById(R.id.rv_reverse);
        // There must be exactly one payment to pick, so row 0 is the one just paid.
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity_Bill bill = next(list, Activity_Bill.class);
        assertEquals("25,50 Bs. ", text(bill, R.id.lblAmount));
        click(bill, R.id.btn_delete);
        // Only the intent is taken, and the screen is not started, so annul can open it again
        // later.
        return waitForNextActivity(bill);
    }

    /** Keys the special key, sends, answers DialogUser with the user: the screen the reply opens, of the given type. */
    private static <T extends Activity> T annul(Intent intent, String key, String user, Class<T> type) throws InterruptedException {
        Activity_Password_Reverso password = open(Activity_Password_Reverso.class, intent);
        keyIn(password, key);
        click(password, R.id.btn_send);
        // The user dialog is the fragment tagged "example".
        DialogFragment dialog = (DialogFragment) password.getSupportFragmentManager().findFragmentByTag("example");
        ((EditText) dialog.getDialog().findViewById(R.id.edt_user)).setText(user);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Whether the reply opens Activity_Process or Activity_Process_New is decided by the
        // server's answer, and the type argument states which one the test expects.
        return next(password, type);
    }

    /** The status in the local table of the payment the special-key screen annuls. */
    private static int status(Intent delete) {
        Transaccion t = (Transaccion) delete.getSerializableExtra("ve.com.eldenia.TRANSACCION");
        // The payment is looked up by its id in the local table, not taken from the stale copy in
        // the intent.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getTransaccion(t.getUbii_id()).getStatus();
    }

    @Test
    public void aSupervisorAnnulsAnApprovedPaymentOnce() throws Exception {
        Intent delete = delete(paid());

        Activity_Process process = annul(delete, "1234", "supervisor1", Activity_Process.class);
        assertEquals("¡Transacción anulada!", text(process, R.id.txt_oper));
        // The annulment stores status 3 for the payment locally.
        assertEquals(3, status(delete));
        Activity_Bill_Process receipt = receipt(process);
        assertEquals("Anulada", text(receipt, R.id.lblstatus));
        Activity_Nav nav = home(receipt);

        // the list offers it no more: it was the only one
        click(nav, R.id.btn_reverse);
        Activity_Process_New none = next(nav, Activity_Process_New.class);
        assertEquals("No posees transacciones", text(none, R.id.txt_oper));
        next(none, Activity_Nav.class);

        // the special-key screen opened again for it, annulled already: the bank refuses it
        process = annul(delete, "1234", "gerente1", Activity_Process.class);
        assertEquals("Transacción rechazada", text(process, R.id.txt_oper));
        assertEquals("Rechazada", text(receipt(process), R.id.lblstatus));
        // A refused second try leaves the stored status at 3.
        assertEquals(3, status(delete));
    }

    @Test
    public void aWrongSpecialKeyOrAUserWhoIsNoSupervisorIsRefused() throws Exception {
        Intent delete = delete(paid());

        Activity_Process_New refused = annul(delete, "4321", "supervisor1", Activity_Process_New.class);
        assertEquals("Clave especial invalida", text(refused, R.id.txt_oper));
        next(refused, Activity_Nav.class);
        refused = annul(delete, "1234", "comercio1", Activity_Process_New.class);
        assertEquals("Usuario no autorizado", text(refused, R.id.txt_oper));
        // Neither refusal changes the stored status from 1.
        assertEquals(1, status(delete));
        // home after 2 s, where the list still offers it
        Activity_Nav nav = next(refused, Activity_Nav.class);
        click(nav, R.id.btn_reverse);
        assertEquals(1, ((RecyclerView) next(nav, Activity_Reverse.class).findViewById(R.id.rv_reverse)).getAdapter().getItemCount());
    }

    @Test
    public void aRequestThatCannotBeBuiltEndsOnAnError() throws Exception {
        Intent delete = delete(paid());
        // a device that gives no id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        Activity_Process_New error = annul(delete, "1234", "supervisor1", Activity_Process_New.class);
        assertEquals("Time out! \n Error de conexion con el banco", text(error, R.id.txt_oper));
        // A failed request leaves the stored status unchanged.
        assertEquals(1, status(delete));
    }

    @Test
    public void aBankThatIsDownIsAConnectionErrorAndTheUserStaysLoggedIn() throws Exception {
        Intent delete = delete(paid());
        // Stopping server leaves the annulment request nowhere to go.
        server.stop();
        Activity_Process_New error = annul(delete, "1234", "supervisor1", Activity_Process_New.class);
        assertEquals("Time out! \n Error de conexion con el banco", text(error, R.id.txt_oper));
        // A connection error keeps the logged-in affiliate data.
        assertNotNull(Constantes.afiliado);
    }
}
