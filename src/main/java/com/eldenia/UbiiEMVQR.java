package com.eldenia;

/**
 * The EMV QR payload: payload format indicator (00), point of initiation method (01), additional
 * data (62) and unreserved templates (80), closed by the CRC field (63).
 */
public class UbiiEMVQR {
    private String PayloadFormatIndicator;
    private String PointofInitationMethod;
    private AdditionalData additionalData;
    private UnreservedTemplates unreservedTemplates;

    public String getPayloadFormatIndicator() {return PayloadFormatIndicator;}

    public void setPayloadFormatIndicator(String PayloadFormatIndicator) {this.PayloadFormatIndicator = PayloadFormatIndicator;}

    public String getPointofInitationMethod() {return PointofInitationMethod;}

    public void setPointofInitationMethod(String PointofInitationMethod) {this.PointofInitationMethod = PointofInitationMethod;}

    public AdditionalData getAdditionalData() {return additionalData;}

    public void setAdditionalData(AdditionalData additionalData) {this.additionalData = additionalData;}

    public UnreservedTemplates getUnreservedTemplates() {return unreservedTemplates;}

    public void setUnreservedTemplates(UnreservedTemplates unreservedTemplates) {this.unreservedTemplates = unreservedTemplates;}

    @Override
    public String toString() {
        String result = "00" + String.format("%02d", PayloadFormatIndicator.length()) + PayloadFormatIndicator
                + "01" + String.format("%02d", PointofInitationMethod.length()) + PointofInitationMethod
                + additionalData.toString() + unreservedTemplates.toString() + "6304";
        // The CRC covers everything before it, its own tag and length included.
        return result + Parser.generateChecksumCRC16(result);
    }
}
