/*
 * Holds a phone number and an identity number, checks them, and renders them as nested
 * tag-length-value text: an outer field tagged 62 that wraps a phone sub-field tagged 02 and an
 * identity sub-field tagged 06.
 */
package com.eldenia;

public class AdditionalData {
    private String PhoneNumber, DNINumber;
    private String TAG = "62";
    private String TAGPHONE = "02";
    private String TAGDNI = "06";
    private boolean phoneNumber = true, dniNumber = true;

    public String getPhoneNumber() {return PhoneNumber;}

    public void setPhoneNumber(String PhoneNumber) {this.PhoneNumber = PhoneNumber;}

    public String getDNINumber() {return DNINumber; }

    public void setDNINumber(String DNINumber) {this.DNINumber = DNINumber;}

    /**
     * Both numbers must be set before this runs. toString encodes only when the exact text
     * "Informacion valida" comes back; any other message is returned unchanged.
     */
    public String validate(){
        if (PhoneNumber.isEmpty() || PhoneNumber.length()!=12)
            return "Ingrese un numero de telefono valido";
        if (DNINumber.isEmpty())
            return "Ingrese un numero de cedula valido";
        // This passes if V, E, J or P appears anywhere in the number, not only at its start.
        if (!(DNINumber.contains("V")||DNINumber.contains("E")||DNINumber.contains("J")||DNINumber.contains("P")))
            return "Ingrese un numero de cedula valido";
        return "Informacion valida";
    }

    @Override
    public String toString() {
        String result = validate();
        if (result.equals("Informacion valida")) {
            int phoneLength = PhoneNumber.length();
            int DNILength = DNINumber.length();
            String phoneResult, DNIResult;

                phoneResult = TAGPHONE + (String.format("%02d", phoneLength)) + PhoneNumber;
                DNIResult = TAGDNI + (String.format("%02d", DNILength)) + DNINumber;

            int totalLength = phoneResult.length() + DNIResult.length();

            // Example: phone 584142345678 (12 characters) gives 0212584142345678 (16), and
            // identity V012345667 (10) gives 0610V012345667 (14), so the result starts with 6230.
            result = TAG + totalLength + phoneResult + DNIResult;
        }
        return result;
    }
}
