/*
 * Builds a sample payload from an identity number, a phone number and a bank code, and prints its
 * encoded text. It then parses that text back with Parser.dumpData and prints each recovered field
 * to show the round trip.
 */
package com.eldenia;

public class Main {

    public static void main(String[] args) {
	    AdditionalData data = new AdditionalData();
        data.setDNINumber("V012345667");
        data.setPhoneNumber("584142345678");

        UnreservedTemplates tem = new UnreservedTemplates();
        tem.setABABank("0104");

        UbiiEMVQR ubiiQR = new UbiiEMVQR();

        ubiiQR.setAdditionalData(data);
        ubiiQR.setUnreservedTemplates(tem);

        ubiiQR.setPayloadFormatIndicator("01");
        ubiiQR.setPointofInitationMethod("12");
        System.out.println(ubiiQR.toString());

        UbiiEMVQR ubiiQR2 = Parser.dumpData(ubiiQR.toString());
        System.out.println(ubiiQR2.getPayloadFormatIndicator());
        System.out.println(ubiiQR2.getPointofInitationMethod());
        System.out.println(ubiiQR2.getAdditionalData().getPhoneNumber());
        System.out.println(ubiiQR2.getAdditionalData().getDNINumber());
        System.out.println(ubiiQR2.getUnreservedTemplates().getABABank());
        // No token was set above, and UnreservedTemplates.toString writes no token sub-field in
        // that case.
        System.out.println(ubiiQR2.getUnreservedTemplates().getToken());
    }
}
