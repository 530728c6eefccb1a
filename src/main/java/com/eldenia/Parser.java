/*
 * Decodes tag-length-value payload text back into a UbiiEMVQR together with its additional-data
 * and unreserved-template objects. dumpData walks the top level and hands the bodies of tags 62
 * and 80 to the two sub-parsers, which scan their nested fields the same way. The static flags
 * record which top-level tags were already read, and each dumpData call resets them first.
 * generateChecksumCRC16 stands apart and computes a checksum over a string.
 */
package com.eldenia;

public class Parser {
    static boolean checkTag00;
    static boolean checkTag01;
    static boolean checkTag80;
    static boolean checkTag63;
    static boolean checkTag62;

    // Each field is a two-digit tag, a two-digit length and then the value.
    public static UbiiEMVQR dumpData (String data){
        checkTag00 = false;
        checkTag01 = false;
        checkTag80 = false;
        checkTag63 = false;
        checkTag62 = false;
        UbiiEMVQR ubiiQR = new UbiiEMVQR();
        AdditionalData additionalData = new AdditionalData();
        UnreservedTemplates unreservedTemplates = new UnreservedTemplates();
        // In one pass the checks run in the order 00, 01, 62, 80, 63, and each starts from i as
        // the one before left it. Consecutive fields in that order are therefore all consumed in a
        // single pass, and the closing i+=2 then takes i past the end.
        for(int i = 2; i<data.length(); i+=2) {
            // substring(0, i) has i characters, so it can equal "00" only when i is 2. Tag 00 is
            // therefore read only when it opens the text, and its length sits at offsets 2..3.
            if (data.substring(0, i).equals("00")) {
                int length = Integer.parseInt(data.substring(i, i + 2));
                int result = i + 2;
                i = result + length;
                ubiiQR.setPayloadFormatIndicator(data.substring(result, i));
                checkTag00 = true;
            }
            if (data.substring(i, i + 2).equals("01") && !checkTag01) {
                int length = Integer.parseInt(data.substring(i + 2, i + 4));
                int result = i + 4;
                i = result + length;
                ubiiQR.setPointofInitationMethod(data.substring(result, i));
                checkTag01 = true;
            }
            if (data.substring(i, i + 2).equals("62") && !checkTag62) {
                int length = Integer.parseInt(data.substring(i + 2, i + 4));
                int result = i + 4;
                i = result + length;
                additionalData = dumpDataAdditionalData(data.substring(result, i));
                checkTag62 = true;
            }
            if (data.substring(i, i + 2).equals("80") && !checkTag80) {
                int length = Integer.parseInt(data.substring(i + 2, i + 4));
                int result = i + 4;
                i = result + length;
                unreservedTemplates = dumpDataUnreservedTemplates(data.substring(result, i));
                checkTag80 = true;
            }
            if (data.substring(i, i + 2).equals("63") && !checkTag63) {
                int length = Integer.parseInt(data.substring(i + 2, i + 4));
                // The tag 63 value is skipped without being stored.
                i = i + 4 + length;
                checkTag63 = true;
            }

        }
        ubiiQR.setAdditionalData(additionalData);
        ubiiQR.setUnreservedTemplates(unreservedTemplates);
        return ubiiQR;
    }

    public static AdditionalData dumpDataAdditionalData(String data) {
        AdditionalData additionalData = new AdditionalData();
        boolean checkTagPhone = false, checkTagDNI = false;
        for(int i = 2; i<data.length(); i+=2) {
            // The phone is read only when tag 02 opens the text. Example: 0212584142345678
            // followed by 0610V012345667 gives phone 584142345678 (offsets 4..16) and identity
            // V012345667 (offsets 20..30).
            if (data.substring(0, i).equals("02") && !checkTagPhone) {
                int length = Integer.parseInt(data.substring(i, i+2));
                int result = i+2;
                i=result+length;
                additionalData.setPhoneNumber(data.substring(result,i));
                checkTagPhone = true;
            }
            if (data.substring(i,i+2).equals("06") && !checkTagDNI) {
                int length = Integer.parseInt(data.substring(i+2, i+4));
                int result = i+4;
                i=result+length;
                additionalData.setDNINumber(data.substring(result, i));
                checkTagDNI = true;
            }
        }
        return additionalData;
    }

    public static UnreservedTemplates dumpDataUnreservedTemplates(String data) {
        UnreservedTemplates unT = new UnreservedTemplates();
        boolean checkTagABA = false, checkTagToken = false;
        for(int i = 2; i<data.length(); i+=2) {
            if (data.substring(0, i).equals("01") && !checkTagABA) {
                int length = Integer.parseInt(data.substring(i, i+2));
                int result = i+2;
                i=result+length;
                unT.setABABank(data.substring(result,i));
                checkTagABA=true;
            }
            // When the bank code ends the text, i equals its length, and this guard keeps
            // substring(i, i+2) from running past it. For example, 01040104 leaves i at 8.
            if (i!=data.length() && data.substring(i, i+2).equals("02") && !checkTagToken) {
                int length = Integer.parseInt(data.substring(i+2, i+4));
                int result = i+4;
                i=result+length;
                unT.setToken(data.substring(result, i));
                checkTagToken = true;
            }
        }
        return unT;
    }

    /** CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF), as 4 uppercase hex digits. */
    public static String generateChecksumCRC16(String data) {
        int crc = 0xFFFF;
        for (byte b : data.getBytes()) {
            // The byte enters the top eight bits of the 16-bit register. Bits shifted above bit 15
            // never feed back into the low 16, so masking once at the end is enough. For example,
            // "123456789" gives 29B1.
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return String.format("%04X", crc & 0xFFFF);
    }
}
