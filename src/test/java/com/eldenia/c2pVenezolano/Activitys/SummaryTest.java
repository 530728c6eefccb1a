/*
 * Tests the day's summary screen against a day of four payments. In order, the payments are 10,00
 * (annulled), 25,50 and 14,50 (both approved) and 5,00 (refused because the wrong key, 4321, was
 * used). rows waits until the list has laid out enough rows, and the h800dp height makes room for
 * all four. bars reads the chart's private bar list by reflection. The tests check the totals, the
 * rows, each receipt, the message for an empty day, and that the summary's reply is not written to
 * the log.
 */
package com.eldenia.c2pVenezolano.Activitys;

import static com.eldenia.c2pVenezolano.Activitys.C2PPaymentTest.*;
import static com.eldenia.c2pVenezolano.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenia.c2pVenezolano.BarChart.BarChartModel;
import com.eldenia.c2pVenezolano.BarChart.Barchart;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.StandInTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** A tall phone, so the summary shows all its rows. */
@Config(qualifiers = "h800dp")
public class SummaryTest extends StandInTest {
    /** Runs the main looper until the list shows the given number of rows. */
    private static List<View> rows(Activity activity, int listId, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        // The adapter check comes first because the list has no adapter until the summary arrives;
        // the loop gives up after 400 rounds of 50 ms, about 20 s.
        for (int i = 0; i < 400 && (list.getAdapter() == null || list.getChildCount() < count); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Exactly count children are required, so extra rows also fail.
        assertEquals(count, rows.size());
        return rows;
    }

    /** Each bar as "share% amount count". */
    @SuppressWarnings("unchecked")
    private static List<String> bars(Activity resumen) throws Exception {
        Field field = Barchart.class.getDeclaredField("bars");
        // bars is a private field of Barchart, so it is read by reflection.
        field.setAccessible(true);
        List<String> bars = new ArrayList<>();
        for (BarChartModel bar : (List<BarChartModel>) field.get(resumen.findViewById(R.id.bar_chart_horizontal)))
            bars.add(bar.getBarValue() + "% " + bar.getBarText() + " " + bar.getBarTextCant());
        return bars;
    }

    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.txt_cedula)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_bank)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_amount)).getText();
    }

    @Test
    public void theDaysSummaryShowsBarsTotalAndPaymentsAndEachReceipt() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        // The first payment, 10,00, is annulled right after its receipt through BatchCloseTest's
        // annul.
        nav = home(BatchCloseTest.annul(home(receipt(send(fillForm(nav, R.id.btn_venezuela, "12345678", "04141234567", "1000"), "1234"))), "10,00"));
        nav = home(receipt(send(fillForm(nav, R.id.btn_venezuela, "12345678", "04141234567", "2550"), "1234")));
        nav = home(receipt(send(fillForm(nav, R.id.btn_venezuela, "12345678", "04141234567", "1450"), "1234")));
        // The key 4321 gets this 5,00 payment refused.
        nav = home(receipt(send(fillForm(nav, R.id.btn_venezuela, "12345678", "04141234567", "500"), "4321")));

        click(nav, R.id.btn_resume);
        Activity_Resumen resumen = next(nav, Activity_Resumen.class);
        List<View> rows = rows(resumen, R.id.rv_resumen, 4);
        // The total counts only approved payments: 25,50 + 14,50 = 40,00.
        assertEquals("40,00 Bs. ", text(resumen, R.id.txt_amount));
        // approved, rejected, annulled: share of the count, amount, count
        List<String> expected = Arrays.asList("50% 40,00 2", "25% 5,00 1", "25% 10,00 1");
        assertEquals(expected, bars(resumen));
        // Rows are listed in the order the payments were made, so the first row is the annulled
        // 10,00 and the last is the refused 5,00.
        assertEquals("CI: V-12345678 Banco de Venezuela 10,00 Bs.", row(rows.get(0)));
        assertEquals("CI: V-12345678 Banco de Venezuela 5,00 Bs.", row(rows.get(3)));

        rows.get(0).performClick();
        Activity_Bill_Resumen bill = next(resumen, Activity_Bill_Resumen.class);
        assertEquals("10,00 Bs. ", text(bill, R.id.lblAmount));
        assertEquals("000001", text(bill, R.id.lblTraceReference));
        assertEquals("V-12345678", text(bill, R.id.lblTraceData));
        assertEquals("Compra C2P", text(bill, R.id.lblRefData));
        // The annulled payment's receipt carries the ic_reverso icon.
        assertEquals(R.drawable.ic_reverso, ((Transaccion) bill.getIntent().getSerializableExtra("ve.com.eldenia.TRANSACCION")).getImage());

        click(bill, R.id.btn_back);
        resumen = next(bill, Activity_Resumen.class);
        // Coming back from a receipt loads the summary again, and the totals and bars must be the
        // same.
        rows(resumen, R.id.rv_resumen, 4);
        assertEquals("40,00 Bs. ", text(resumen, R.id.txt_amount));
        assertEquals(expected, bars(resumen));
        click(resumen, R.id.btn_back);
        next(resumen, Activity_Nav.class);
    }

    @Test
    public void aDayWithNothingSaysSoAndGoesHome() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        click(nav, R.id.btn_resume);
        Activity_Resumen resumen = next(nav, Activity_Resumen.class);
        // A day with no payments shows a warning dialog instead of the chart.
        SweetAlertDialog dialog = waitForDialog(SweetAlertDialog.WARNING_TYPE);
        assertEquals("No posees transacciones", dialog.getContentText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        next(resumen, Activity_Nav.class);
    }

    @Test
    public void theSummarysReplyIsNotWrittenToTheLog() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        // Clearing first means only log lines written while the summary loads are checked.
        ShadowLog.clear();
        click(nav, R.id.btn_resume);
        next(nav, Activity_Resumen.class);
        waitForDialog(SweetAlertDialog.WARNING_TYPE);
        // No log message written while the summary loads may contain the text keyJ.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("keyJ"));
    }
}
