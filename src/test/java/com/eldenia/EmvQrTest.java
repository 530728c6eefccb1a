/*
 * Checks the EMV QR library on its own: a payload built through the setters is written by toString
 * as tag-length-value fields ending in a CRC, read back by Parser.dumpData, and validated field by
 * field. The qr helper fixes every field except the token, so both the encoding and the round trip
 * are compared with and without a token in template 80. The CRC test uses the standard
 * CRC-16/CCITT-FALSE check string. The last test reads the messages that validate and toString
 * return for bad fields.
 */
package com.eldenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmvQrTest {

    /**
     * Builds a payload with fixed payer data and the given token, which may be null.
     */
    private static UbiiEMVQR qr(String token) {
        AdditionalData data = new AdditionalData();
        data.setDNINumber("V012345667");
        data.setPhoneNumber("584142345678");
        UnreservedTemplates tem = new UnreservedTemplates();
        tem.setABABank("0104");
        tem.setToken(token);
        UbiiEMVQR ubiiQR = new UbiiEMVQR();
        ubiiQR.setAdditionalData(data);
        ubiiQR.setUnreservedTemplates(tem);
        ubiiQR.setPayloadFormatIndicator("01");
        ubiiQR.setPointofInitationMethod("12");
        return ubiiQR;
    }

    @Test
    public void encodesAndParsesBackAsMainDoes() {
        String text = qr(null).toString();
        // Tag, length, value: 00 len 02 "01"; 01 len 02 "12"; 62 len 30 holding 02 len 12 phone
        // and 06 len 10 DNI (4+12+4+10=30); 80 len 08 holding 01 len 04 ABA; then 63 len 04 with
        // the CRC after it.
        assertEquals("000201" + "010212" + "6230" + "0212584142345678" + "0610V012345667" + "800801040104" + "6304",
                text.substring(0, text.length() - 4));
        // The CRC covers everything up to and including "6304", so only the last four characters
        // are left out.
        assertEquals(Parser.generateChecksumCRC16(text.substring(0, text.length() - 4)), text.substring(text.length() - 4));

        UbiiEMVQR parsed = Parser.dumpData(text);
        assertEquals("01", parsed.getPayloadFormatIndicator());
        assertEquals("12", parsed.getPointofInitationMethod());
        assertEquals("584142345678", parsed.getAdditionalData().getPhoneNumber());
        assertEquals("V012345667", parsed.getAdditionalData().getDNINumber());
        assertEquals("0104", parsed.getUnreservedTemplates().getABABank());
        // A null token writes no subtag 02, and the parser gives null back.
        assertNull(parsed.getUnreservedTemplates().getToken());
    }

    @Test
    public void tokenSurvivesTheRoundTrip() {
        assertEquals("123456", Parser.dumpData(qr("123456").toString()).getUnreservedTemplates().getToken());
    }

    @Test
    public void crcIsCcittFalseInUppercaseHex() {
        // "123456789" is the standard check string, and 29B1 is its CRC-16/CCITT-FALSE value; with
        // no input, only the initial value FFFF remains.
        assertEquals("29B1", Parser.generateChecksumCRC16("123456789"));
        assertTrue(Parser.generateChecksumCRC16("").matches("FFFF"));
    }

    @Test
    public void validationMessages() {
        AdditionalData data = new AdditionalData();
        data.setPhoneNumber("58414");
        data.setDNINumber("V1");
        // Both fields are bad here, but the phone message is the one returned.
        assertEquals("Ingrese un numero de telefono valido", data.validate());
        data.setPhoneNumber("584142345678");
        data.setDNINumber("12345678");
        // A DNI without a letter prefix is refused; toString returns the message instead of an
        // encoding.
        assertEquals("Ingrese un numero de cedula valido", data.toString());
        data.setDNINumber("E12345678");
        assertEquals("Informacion valida", data.validate());

        UnreservedTemplates tem = new UnreservedTemplates();
        tem.setABABank("104");
        // A three-digit ABA is refused.
        assertEquals("Ingrese un ABA valido", tem.toString());
        tem.setABABank("0104");
        tem.setToken("123");
        // Three and nine digits are both refused; the four-digit token below passes.
        assertEquals("Ingrese un Token valido", tem.validate());
        tem.setToken("123456789");
        assertEquals("Ingrese un Token valido", tem.validate());
        tem.setToken("1234");
        // Template 80 with length 16: subtag 01 len 04 "0104" (8 chars), then subtag 02 len 04
        // "1234" (8 chars).
        assertEquals("801601040104" + "02041234", tem.toString());
    }
}
