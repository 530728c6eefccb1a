/*
 * Holds a four-character bank code and an optional token, checks them, and renders them as a field
 * tagged 80 that wraps sub-field 01 (bank code) and sub-field 02 (token, only when set).
 */
package com.eldenia;

public class UnreservedTemplates {
    private String ABABank;
    private String Token;
    private String TAG = "80";
    private String TAGABA = "01";
    private String TAGTOKEN = "02";

    public String getABABank() {
        return ABABank;
    }

    public void setABABank(String ABABank) {
        this.ABABank = ABABank;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    /**
     * The bank code must be set. A token, when present, must be 4 to 8 characters long.
     */
    public String validate() {
        if (ABABank.length()!= 4)
            return "Ingrese un ABA valido";
        if ((Token!=null) && (Token.length()<4||Token.length()>8||Token.isEmpty()))
            return "Ingrese un Token valido";
        return "Informacion valida";
    }

    @Override
    public String toString() {
        String result = validate();
        if (result.equals("Informacion valida")) {
            if (Token!=null) {
                int abaLength = ABABank.length(), tokenLength = Token.length();
                String abaResult, tokenResult;
                abaResult = TAGABA +  String.format("%02d", abaLength) + ABABank;
                tokenResult = TAGTOKEN +  String.format("%02d", tokenLength) + Token;
                int totalLength = abaResult.length() + tokenResult.length();
                // The total length is written unpadded; it stays two digits because a valid body
                // is 16 to 20 characters.
                return TAG + totalLength + abaResult + tokenResult;
            }
            int abaLength = ABABank.length();
            String abaResult;
            abaResult = TAGABA +  String.format("%02d", abaLength)+ ABABank;
            // Example: bank code 0104 gives 01040104, so the result is 800801040104.
            result = TAG + String.format("%02d", abaResult.length()) + abaResult;
        }
        return result;
    }
}
