/*
 * Holds twenty-one string attributes of one affiliate record. The constructor fills every field in
 * one call, and each field then has its own getter and setter, with no validation and no derived
 * values. Constantes keeps a public static reference of this type, so a setter call on that shared
 * instance is seen by every piece of code that later reads it.
 */
package com.eldenia.c2pVenezolano.Model;

public class Afiliado {

    /**
     * All fields are Strings with no defaults. Whatever the constructor receives, including null
     * or empty text, is stored unchanged.
     */
    private String afiliado_codigo_banco;
    private String afiliado_codigo_ubii ;
    private String afiliado_nombre     ;
    private String afiliado_id         ;
    private String afiliado_direccion  ;
    private String afiliado_ksn        ;
    private String afiliado_tipoc      ;//  tipo cuenta
    private String afiliado_rif        ;
    private String afiliado_email      ;
    private String afiliado_bank_adq   ;
    private String afiliado_terminal   ;
    private String afiliado_tipoc_name ;// Nombre del tipo de cuenta
    private String afiliado_type_c     ;
    private String afiliado_type_v     ;
    private String afiliado_type_p     ;
    private String afiliado_tlf        ;
    private String afiliado_user       ;
    private String afiliado_codigo_ccr ;
    private String afiliado_terminal_id;//Terminal  id
    private String afiliado_session_cod;
    private String afiliado_ubii_id;

    /**
     * Parameters follow the field declaration order exactly. All twenty-one are Strings, so two
     * arguments passed in swapped positions still compile and silently land in the wrong fields.
     * Every caller must follow any change to this order.
     */
    public Afiliado(String afiliado_codigo_banco, String afiliado_codigo_ubii, String afiliado_nombre,
                    String afiliado_id, String afiliado_direccion, String afiliado_ksn,
                    String afiliado_tipoc, String afiliado_rif, String afiliado_email,
                    String afiliado_bank_adq, String afiliado_terminal, String afiliado_tipoc_name,
                    String afiliado_type_c, String afiliado_type_v, String afiliado_type_p,
                    String afiliado_tlf,String afiliado_user, String afiliado_codigo_ccr,
                    String afiliado_terminal_id, String afiliado_session_cod, String afiliado_ubii_id) {
        this.afiliado_codigo_banco = afiliado_codigo_banco;
        this.afiliado_codigo_ubii = afiliado_codigo_ubii;
        this.afiliado_nombre = afiliado_nombre;
        this.afiliado_id = afiliado_id;
        this.afiliado_direccion = afiliado_direccion;
        this.afiliado_ksn = afiliado_ksn;
        this.afiliado_tipoc = afiliado_tipoc;
        this.afiliado_rif = afiliado_rif;
        this.afiliado_email = afiliado_email;
        this.afiliado_bank_adq = afiliado_bank_adq;
        this.afiliado_terminal = afiliado_terminal;
        this.afiliado_tipoc_name = afiliado_tipoc_name;
        this.afiliado_type_c = afiliado_type_c;
        this.afiliado_type_v = afiliado_type_v;
        this.afiliado_type_p = afiliado_type_p;
        this.afiliado_tlf = afiliado_tlf;
        this.afiliado_user = afiliado_user;
        this.afiliado_codigo_ccr = afiliado_codigo_ccr;
        this.afiliado_terminal_id = afiliado_terminal_id;
        this.afiliado_session_cod = afiliado_session_cod;
        this.afiliado_ubii_id = afiliado_ubii_id;
    }





    /**
     * Each setter below overwrites its field directly with no checks. Each getter returns the
     * stored reference as it is, so any getter can return null.
     */
    public String getAfiliado_session_cod() {
        return afiliado_session_cod;
    }

    public void setAfiliado_session_cod(String afiliado_session_cod) {
        this.afiliado_session_cod = afiliado_session_cod;
    }

    /**
     * Stored apart from afiliado_codigo_ubii and from Constantes.UbiiID. This class never copies
     * one into another, so keeping them in step is the caller's job.
     */
    public String getAfiliado_ubii_id() {
        return afiliado_ubii_id;
    }

    public void setAfiliado_ubii_id(String afiliado_ubii_id) {
        this.afiliado_ubii_id = afiliado_ubii_id;
    }



    /**
     * Independent of afiliado_terminal. Updating one leaves the other unchanged, so code that
     * needs both to match must set both.
     */
    public String getAfiliado_terminal_id() {
        return afiliado_terminal_id;
    }

    public void setAfiliado_terminal_id(String afiliado_terminal_id) {
        this.afiliado_terminal_id = afiliado_terminal_id;
    }

    public String getAfiliado_codigo_ccr() {
        return afiliado_codigo_ccr;
    }

    public void setAfiliado_codigo_ccr(String afiliado_codigo_ccr) {
        this.afiliado_codigo_ccr = afiliado_codigo_ccr;
    }

    public String getAfiliado_tlf() {
        return afiliado_tlf;
    }

    public void setAfiliado_tlf(String afiliado_tlf) {
        this.afiliado_tlf = afiliado_tlf;
    }

    public String getAfiliado_user() {
        return afiliado_user;
    }

    public void setAfiliado_user(String afiliado_user) {
        this.afiliado_user = afiliado_user;
    }

    /**
     * Independent of afiliado_tipoc. Neither setter touches the other field, so keeping the pair
     * consistent is up to the caller.
     */
    public String getAfiliado_tipoc_name() {
        return afiliado_tipoc_name;
    }

    public void setAfiliado_tipoc_name(String afiliado_tipoc_name) {
        this.afiliado_tipoc_name = afiliado_tipoc_name;
    }

    public String getAfiliado_terminal() {
        return afiliado_terminal;
    }

    public void setAfiliado_terminal(String afiliado_terminal) {
        this.afiliado_terminal = afiliado_terminal;
    }

    public String getAfiliado_bank_adq() {
        return afiliado_bank_adq;
    }

    public void setAfiliado_bank_adq(String afiliado_bank_adq) {
        this.afiliado_bank_adq = afiliado_bank_adq;
    }

    /**
     * A free-form string here. Nothing in this class checks it against the four-character codes
     * that Constantes.getBank produces.
     */
    public String getAfiliado_codigo_banco() {
        return afiliado_codigo_banco;
    }

    public void setAfiliado_codigo_banco(String afiliado_codigo_banco) {
        this.afiliado_codigo_banco = afiliado_codigo_banco;
    }

    public String getAfiliado_codigo_ubii() {
        return afiliado_codigo_ubii;
    }

    public void setAfiliado_codigo_ubii(String afiliado_codigo_ubii) {
        this.afiliado_codigo_ubii = afiliado_codigo_ubii;
    }

    public String getAfiliado_nombre() {
        return afiliado_nombre;
    }

    public void setAfiliado_nombre(String afiliado_nombre) {
        this.afiliado_nombre = afiliado_nombre;
    }

    public String getAfiliado_id() {
        return afiliado_id;
    }

    public void setAfiliado_id(String afiliado_id) {
        this.afiliado_id = afiliado_id;
    }

    public String getAfiliado_direccion() {
        return afiliado_direccion;
    }

    public void setAfiliado_direccion(String afiliado_direccion) {
        this.afiliado_direccion = afiliado_direccion;
    }

    public String getAfiliado_ksn() {
        return afiliado_ksn;
    }

    public void setAfiliado_ksn(String afiliado_ksn) {
        this.afiliado_ksn = afiliado_ksn;
    }

    public String getAfiliado_tipoc() {
        return afiliado_tipoc;
    }

    public void setAfiliado_tipoc(String afiliado_tipoc) {
        this.afiliado_tipoc = afiliado_tipoc;
    }

    public String getAfiliado_rif() {
        return afiliado_rif;
    }

    public void setAfiliado_rif(String afiliado_rif) {
        this.afiliado_rif = afiliado_rif;
    }

    public String getAfiliado_email() {
        return afiliado_email;
    }

    public void setAfiliado_email(String afiliado_email) {
        this.afiliado_email = afiliado_email;
    }

    /**
     * afiliado_type_c, afiliado_type_v and afiliado_type_p are stored independently. Nothing ties
     * them to each other or to afiliado_tipoc.
     */
    public String getAfiliado_type_c() {
        return afiliado_type_c;
    }

    public void setAfiliado_type_c(String afiliado_type_c) {
        this.afiliado_type_c = afiliado_type_c;
    }

    public String getAfiliado_type_v() {
        return afiliado_type_v;
    }

    public void setAfiliado_type_v(String afiliado_type_v) {
        this.afiliado_type_v = afiliado_type_v;
    }

    public String getAfiliado_type_p() {
        return afiliado_type_p;
    }

    public void setAfiliado_type_p(String afiliado_type_p) {
        this.afiliado_type_p = afiliado_type_p;
    }



}
