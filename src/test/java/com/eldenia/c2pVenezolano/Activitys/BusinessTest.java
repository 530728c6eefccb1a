package com.eldenia.c2pVenezolano.Activitys;

import static com.eldenia.c2pVenezolano.Activitys.C2PPaymentTest.*;
import static com.eldenia.c2pVenezolano.AppDriver.*;
import static org.junit.Assert.assertEquals;

import androidx.core.content.ContextCompat;

import com.eldenia.c2pVenezolano.Model.Keys;
import com.eldenia.c2pVenezolano.R;
import com.eldenia.c2pVenezolano.StandInTest;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.StandInServer;

public class BusinessTest extends StandInTest {
    /**
     * Indexed by Calendar.MONTH, which counts from 0 for January.
     */
    private static final String[] MES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto",
            "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    @After
    public void resetClock() {
        // pay leaves a fixed clock in a static field, so it is reset here; otherwise later tests
        // would get stamped times.
        StandInServer.clock = Clock.systemDefaultZone();
    }

    /** An approved C2P payment from home, stamped by the stand-in at the given day and time: home again. */
    private static Activity_Nav pay(Activity_Nav nav, LocalDate day, int hour, int minute, String amount) throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        StandInServer.clock = Clock.fixed(day.atTime(hour, minute).atZone(zone).toInstant(), zone);
        return home(receipt(send(fillForm(nav, R.id.btn_venezuela, "12345678", "04141234567", amount), "1234")));
    }

    /** Home, btn_business: Activity_Business, once the reply to its /doGraf has come (it rotates the keys). */
    private static Activity_Business business(Activity_Nav nav) throws Exception {
        click(nav, R.id.btn_business);
        Activity_Business business = next(nav, Activity_Business.class);
        String key = Keys.getKeyString();
        // Waits up to 400 × 50 ms for the keys to change. Unlike result, it returns the screen
        // even if no rotation came.
        for (int i = 0; i < 400 && key.equals(Keys.getKeyString()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return business;
    }

    /** What the chart draws: each entry as "label=value", its x axis label as the text. */
    private static List<String> drawn(Chart<?> chart) {
        List<String> entries = new ArrayList<>();
        // Only the first data set is read; each entry becomes its formatted x label, then "=",
        // then its y value.
        IDataSet<? extends Entry> set = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            entries.add(chart.getXAxis().getFormattedLabel(e.getX()) + "=" + e.getY());
        }
        return entries;
    }

    @Test
    public void showsTheAverageTheBusiestHourTheMonthAndBothCharts() throws Exception {
        // Both days fall in the current month, so all three payments count toward its total.
        LocalDate first = LocalDate.now().withDayOfMonth(1), second = first.plusDays(1);
        Activity_Nav nav = login("comercio1", "clave123");
        nav = pay(nav, first, 9, 10, "2550");
        nav = pay(nav, first, 14, 5, "1000");
        nav = pay(nav, second, 14, 40, "3000");

        Activity_Business business = business(nav);
        // Worked figures: 25,50 + 10,00 + 30,00 = 65,50 over two days is 32,75 a day. The 14:00
        // hour holds 10,00 + 30,00 = 40,00, more than the 25,50 at 09:00.
        assertEquals("Bs. 32,75", text(business, R.id.amount_d));
        assertEquals("14:00 a 15:00", text(business, R.id.time_d));
        assertEquals("Bs facturados en " + MES[Calendar.getInstance().get(Calendar.MONTH)], text(business, R.id.month));
        assertEquals("Bs. 65,50", text(business, R.id.amount_m));

        Chart<?> bars = business.findViewById(R.id.chart1), line = business.findViewById(R.id.chart2);
        DateTimeFormatter dayMonth = DateTimeFormatter.ofPattern("dd/MM");
        // The bars are per day (25,50 + 10,00 = 35,5 on the first, 30,0 on the second) and the
        // line is per hour.
        assertEquals(Arrays.asList(first.format(dayMonth) + "=35.5", second.format(dayMonth) + "=30.0"), drawn(bars));
        assertEquals(Arrays.asList("09:00=25.5", "14:00=40.0"), drawn(line));
        // drawn in the app's colours
        int green = ContextCompat.getColor(business, R.color.verde_oscuroVenezolano);
        assertEquals(green, bars.getData().getDataSetByIndex(0).getColor(0));
        LineDataSet hours = (LineDataSet) line.getData().getDataSetByIndex(0);
        assertEquals(green, hours.getColor(0));
        assertEquals(ContextCompat.getColor(business, R.color.colorPrimaryDark), hours.getCircleColor());
    }

    @Test
    public void withoutPaymentsItSaysSoAndGoesHome() throws Exception {
        Activity_Business business = business(login("comercio1", "clave123"));

        SweetAlertDialog dialog = waitForDialog(SweetAlertDialog.WARNING_TYPE);
        assertEquals("No posees transacciones", dialog.getContentText());
        // Confirming the warning leaves the screen for home.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        next(business, Activity_Nav.class);
    }

    @Test
    public void withTheBankDownItSaysSoAndGoesHome() throws Exception {
        Activity_Nav nav = login("comercio1", "clave123");
        // The server is stopped before the screen opens, so its /doGraf gets no reply.
        server.stop();
        click(nav, R.id.btn_business);
        Activity_Business business = next(nav, Activity_Business.class);

        SweetAlertDialog dialog = waitForDialog(SweetAlertDialog.ERROR_TYPE);
        assertEquals("Error al conectarse al servidor", dialog.getContentText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        next(business, Activity_Nav.class);
    }
}
