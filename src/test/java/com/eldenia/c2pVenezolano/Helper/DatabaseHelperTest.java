package com.eldenia.c2pVenezolano.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.eldenia.c2pVenezolano.Model.Transaccion;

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
        t.setId(db.createTransaccion(t));

        // the row's timestamp is SQLite's current_timestamp, in UTC
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = day.format(new Date());

        assertTrue(db.getAllTransaccionsByDate(today, "77").isEmpty());
        assertEquals(1, db.updateTrasaccionStatus(t, 1, "00"));
        List<Transaccion> approved = db.getAllTransaccionsByDate(today, "77");
        assertEquals(1, approved.size());
        assertEquals("V12345678", approved.get(0).getCedula());
        assertEquals(1250L, approved.get(0).getMonto());
        assertTrue(db.getAllTransaccionsByDate(today, "78").isEmpty());
        assertEquals("00", db.getTransaccion("U-1").getStatus_string());

        db.updateTrasaccionStatus(t, 3, "00");
        assertTrue(db.getAllTransaccionsByDate(today, "77").isEmpty());
        assertEquals(3, db.getTransaccion("U-1").getStatus());
    }
}
