/*
 * Covers two screens reached from the home menu after logging in: the question list and the wallet
 * QR. The question list must show twelve entries and behave like an accordion. The wallet screen
 * turns the keyed amount into an encrypted QR code, which the test reads back with ZXing and
 * decrypts with the app's QR key and IV.
 */
package com.eldenia.c2pVenezolano.Activitys;

import static com.eldenia.c2pVenezolano.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.StandInTest;
import com.eldenia.c2pVenezolano.Security.AES;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The second menu page's jobs that need no server once logged in: the FAQ and the wallet QR. */
public class MenuScreensTest extends StandInTest {
    @Test
    public void faqShowsTwelveQuestionsAndKeepsOneAnswerOpen() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        click(nav, R.id.btn_question);
        Activity_Questions questions = next(nav, Activity_Questions.class);

        RecyclerView list = questions.findViewById(R.id.recyclerView);
        // The adapter holds all twelve questions, even if only some rows are laid out.
        assertEquals(12, list.getAdapter().getItemCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("¿Quiénes pueden realizar un pago a través de la aplicación C2P?",
                ((TextView) first.findViewById(R.id.txt_question)).getText().toString());
        // Answers start collapsed.
        assertEquals(View.GONE, first.findViewById(R.id.txt_answer).getVisibility());

        first.findViewById(R.id.txt_question).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.txt_answer).getVisibility());
        second.findViewById(R.id.txt_question).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.txt_answer).getVisibility());
        // Opening the second answer closes the first, so at most one answer is open at a time.
        assertEquals(View.GONE, first.findViewById(R.id.txt_answer).getVisibility());
    }

    @Test
    public void walletQrCarriesTheMerchantAndTheAmount() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        click(nav, R.id.btn_wallet);
        Activity_Amount_Wallet amount = next(nav, Activity_Amount_Wallet.class);

        click(amount, R.id.btn_send);
        // A zero amount only shows a toast and opens nothing.
        assertEquals("El monto debe ser mayor a cero", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(amount));

        // Keys 1, 2, 5, 0, 0 give 12500 in hundredths, shown as 125,00.
        for (int key : new int[]{R.id.cmd_1, R.id.cmd_2, R.id.cmd_5, R.id.cmd_0, R.id.cmd_0}) click(amount, key);
        click(amount, R.id.btn_send);
        Activity_QR_Wallet wallet = next(amount, Activity_QR_Wallet.class);

        assertEquals("Monto: 125,00 Bs. ", ((TextView) wallet.findViewById(R.id.txt_amount)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) wallet.findViewById(R.id.ubiiqr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // ZXing's RGBLuminanceSource takes packed ARGB pixels, which is what getPixels fills.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

        // The QR text is the AES ciphertext of a JSON object, decrypted with the QR key and IV.
        JSONObject data = new JSONObject(new String(AES.decode(Keys.getKeyQR(), Keys.getIvQR(), text)));
        assertEquals("Panaderia La Esquina", data.getString("af_name"));
        assertEquals("J-12345678-9", data.getString("af_rif"));
        // The plain amount is in hundredths (12500) and the printed one uses a decimal comma
        // (125,00).
        assertEquals(12500, data.getLong("af_m"));
        assertEquals("125,00", data.getString("af_m_p"));
    }
}
