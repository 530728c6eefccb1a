/*
 * Checks DatabaseHelper on Robolectric's SQLite, with each test building its own helper from the
 * test application. The first test walks one transaction row through its statuses: it shows up in
 * the day's list for its client id only once its status is 1, and drops out at status 3 while it
 * can still be read by its U- id. The second test reads back an empty pin after a create and an
 * update. The third compares getAvgCount's approved and annulled counts with the statuses that
 * were written.
 */
package com.eldenia.c2pVenezolano.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.eldenia.c2pVenezolano.Model.Transaccion;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void transactionOfTheDayIsListedForItsMerchantOnlyWhileApproved() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Transaccion t = new Transaccion();
        t.setCedula("V12345678");
        t.setCliente_id("77");
        t.setMonto(1250L);
        t.setLatitud(10.5);
        t.setLongitud(-66.9);
        t.setUbii_id("U-1");
        // createTransaccion returns the new row's id; it is stored on t, which is then passed to
        // the updateTrasaccionStatus calls below.
        t.setId(db.createTransaccion(t));

        // the row's timestamp is SQLite's current_timestamp, in UTC
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        // SimpleDateFormat uses the JVM's default zone unless told otherwise. UTC keeps this day
        // string in step with the stored timestamp: 23:30 at UTC-4 is already the next day in UTC.
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = day.format(new Date());

        // A newly created row is not approved yet, so the day's list for client 77 starts empty.
        assertTrue(db.getAllTransaccionsByDate(today, "77").isEmpty());
        // The status update is expected to report exactly one row changed.
        assertEquals(1, db.updateTrasaccionStatus(t, 1, "00"));
        List<Transaccion> approved = db.getAllTransaccionsByDate(today, "77");
        assertEquals(1, approved.size());
        assertEquals("V12345678", approved.get(0).getCedula());
        assertEquals(1250L, approved.get(0).getMonto());
        // Same day but client id 78, so the row is filtered out.
        assertTrue(db.getAllTransaccionsByDate(today, "78").isEmpty());
        assertEquals("00", db.getTransaccion("U-1").getStatus_string());

        // Status 3 takes the row out of the day's list, but getTransaccion still finds it and
        // reads back status 3.
        db.updateTrasaccionStatus(t, 3, "00");
        assertTrue(db.getAllTransaccionsByDate(today, "77").isEmpty());
        assertEquals(3, db.getTransaccion("U-1").getStatus());
    }

    @Test
    public void paymentPinIsNotKeptInTheDatabase() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Transaccion t = new Transaccion();
        t.setPin("1234");
        t.setUbii_id("U-2");
        t.setId(db.createTransaccion(t));
        db.updateTrasaccion(t);
        // The pin "1234" set before create and update is read back as an empty string.
        assertEquals("", db.getTransaccion("U-2").getPin());
    }

    @Test
    public void dayCountSeparatesApprovedFromAnnulled() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Four rows with statuses 1, 1, 3 and 4 give 2 approved and 1 annulled, so one of statuses
        // 3 and 4 counts as neither.
        for (int status : new int[]{1, 1, 3, 4}) {
            Transaccion t = new Transaccion();
            t.setCliente_id("77");
            t.setId(db.createTransaccion(t));
            db.updateTrasaccionStatus(t, status, "00");
        }
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        // getAvgCount takes the client id first, then the day in the same dd-MM-yyyy UTC form.
        JSONObject count = db.getAvgCount("77", day.format(new Date()));
        assertEquals(2, count.getInt("Aprobadas"));
        assertEquals(1, count.getInt("Anuladas"));
    }
}
