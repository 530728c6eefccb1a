/*
 * Builds a tag-length-value string for an unreserved payment template from a bank ABA code and an
 * optional token. Fill the fields through the setters, then call toString, which runs validate
 * first and returns either the encoded string or the error message.
 */
package com.eldenia.c2pVenezolano.Model;

public class UnreservedTemplates {
    private String ABABank;
    private String Token;

    private String TAG = "80"; // Etiqueta de la plantilla de pagos no reservados
    private String TAGABA = "01"; // Etiqueta del ABA del banco
    private String TAGTOKEN = "02"; // Etiqueta del Token

    public UnreservedTemplates() {
    }



    public String getABABank() {
        return ABABank;

    }

    public void setABABank(String aba) {
        ABABank = aba;

    }

    public String getToken() {
        return Token;

    }

    public void setToken(String token) {
        Token = token;

    }


    /**
     * Requires ABABank to be set and exactly 4 characters; a null Token passes, otherwise it must
     * be 4 to 8 characters long.
     */
    public String validate() {
        if (ABABank.length() != 4) {
            return "Ingrese un ABA valido";
        } else if (Token != null) {

            if (Token.length() < 4 || Token.length() > 8 || Token.isEmpty()) {
                return "Ingrese un Token valido";
            }

        }
        return "Informacion valida";
    }

    /**
     * Each inner field is its tag, a two-digit length and the value: ABA 0102 with token 12345
     * gives 01040102 and 020512345, 17 characters, so the result is 8017 followed by both. Without
     * a token it gives 800801040102.
     */
    @Override
    public String toString() {

        String Informacion = this.validate();

        if (Informacion.equals("Informacion valida")) {
            // dependiendo de si se agrega o no el token
            if (Token != null) {

                int len_aba = ABABank.length();
                int len_tok = Token.length();

                String hex_tagAba = TAGABA + (String.format("%02d", len_aba)) + ABABank;

                String hex_tagToken = TAGTOKEN + (String.format("%02d", len_tok)) + Token;

                int hex_len = hex_tagAba.length() + hex_tagToken.length();

                // hex_len is not padded, but with a 4-character ABA and a 4-to-8-character token
                // it falls between 16 and 20, so it is always two digits.
                return TAG + hex_len + hex_tagAba + hex_tagToken;

            } else {

                int len_aba = ABABank.length();
                String hex_tagAba = TAGABA + String.format("%02d", len_aba) + ABABank;

                return TAG + String.format("%02d", hex_tagAba.length()) + hex_tagAba;
            }


        }
        return Informacion;


    }
}
