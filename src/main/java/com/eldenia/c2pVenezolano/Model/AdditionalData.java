/*
 * Checks a phone number and an ID string, then packs both into one tag-length-value field.
 * toString() runs validate() and returns either its error message or the encoded field, so callers
 * compare the result with the success text to tell them apart. Both values must be set first,
 * because a null one throws NullPointerException.
 */
package com.eldenia.c2pVenezolano.Model;

public class AdditionalData {

    private String PhoneNumber;
    private String DNINumber;
    private String TAG = "62";
    private String TAGPHONE = "02";
    private String TAGDNI = "06";
    private boolean phoneNumber = true;
    private boolean dniNumber = true;


    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getDNINumber() {
        return DNINumber;
    }

    public void setDNINumber(String DNINumber) {
        this.DNINumber = DNINumber;
    }

    /**
     * The phone must be exactly 12 characters. The ID must then be non-empty and start with an
     * uppercase V, E, J or P. The first check that fails picks the message.
     */
    public String validate() {

        String response = "";

        if (PhoneNumber.isEmpty() || PhoneNumber.length() != 12) {
            response = "Ingrese un numero de telefono valido";

        } else if (DNINumber.isEmpty()) {
            response = "Ingrese un numero de cedula valido";

        } else if (!(DNINumber.startsWith("V") || DNINumber.startsWith("E") || DNINumber.startsWith("J") || DNINumber.startsWith("P"))) {
            response = "Ingrese un numero de cedula valido";

        } else {
            response = "Informacion valida";
        }

        return response;

    }

    @Override
    public String toString() {
        String data = validate();

        if (data.equals("Informacion valida")) {

            int lengthPhone = PhoneNumber.length();
            int lengthDni = DNINumber.length();

            // For example, a 12-character phone gives "0212" plus the number (16 characters), and
            // "V12345678" gives "0609V12345678" (13 characters). The outer length is then 29, so
            // the field starts "6229". That outer length is not zero-padded.
            String phone = TAGPHONE + String.format("%02d", lengthPhone) + PhoneNumber;
            String DNI = TAGDNI + String.format("%02d", lengthDni) + DNINumber;

            int lengthField62 = phone.length() + DNI.length();

            data = TAG + lengthField62 + phone + DNI;
        }
        return data;

    }
}
