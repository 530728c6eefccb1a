/*
 * Checks that Constantes formats today's date in its Venezuelan locale and maps bank names to
 * codes.
 */
package com.eldenia.c2pVenezolano.Model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ConstantesTest {

    @Test
    public void dayIsToday() {
        // Four or more E letters give the full weekday name.
        SimpleDateFormat day = new SimpleDateFormat("EEEEEE, dd MMM yyyy", Constantes.VENEZUELA_LOCALE);
        assertEquals(day.format(new Date()), Constantes.getDay());
    }

    @Test
    public void unknownBankGetsNothingFromAnEarlierLookup() {
        assertEquals("0104", Constantes.getBank("Venezolano de Crédito"));
        // An unknown name must give an empty string, even right after a known bank was found.
        assertEquals("", Constantes.getBank("Banco Desconocido"));
    }
}
