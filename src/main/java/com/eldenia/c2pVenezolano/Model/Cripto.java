/*
 * Holds one cryptocurrency wallet entry: its name, balance as text, address, and either a QR
 * bitmap or an int image type plus a hash. The two constructors fill different subsets, so an
 * instance built one way leaves the other way's fields at their defaults (null or 0) until the
 * setters fill them.
 */
package com.eldenia.c2pVenezolano.Model;

import android.graphics.Bitmap;

public class Cripto {
    private String name_cripto;
    private String balance_cripto;
    private Bitmap qr_cripto;
    private String address_cripto;
    private int image_type;
    private String hash;

    /**
     * Builds an entry around a ready QR bitmap; image_type stays 0 and hash stays null.
     */
    public Cripto(String name_cripto, String balance_cripto, Bitmap qr_cripto,String address_cripto) {
        this.name_cripto = name_cripto;
        this.balance_cripto = balance_cripto;
        this.qr_cripto = qr_cripto;
        this.address_cripto=address_cripto;
    }

    /**
     * Builds an entry without a bitmap, so getQr_cripto returns null until setQr_cripto is called;
     * the address comes last here but fourth in the other constructor.
     */
    public Cripto(String name_cripto, String balance_cripto, int image_type,String hash,String address_cripto) {
        this.name_cripto = name_cripto;
        this.balance_cripto = balance_cripto;
        this.address_cripto = address_cripto;
        this.image_type= image_type;
        this.hash = hash;
    }

    public int getImage_type() {
        return image_type;
    }

    public void setImage_type(int image_type) {
        this.image_type = image_type;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getName_cripto() {
        return name_cripto;
    }

    public void setName_cripto(String name_cripto) {
        this.name_cripto = name_cripto;
    }

    public String getBalance_cripto() {
        return balance_cripto;
    }

    public void setBalance_cripto(String balance_cripto) {
        this.balance_cripto = balance_cripto;
    }

    public Bitmap getQr_cripto() {
        return qr_cripto;
    }

    public void setQr_cripto(Bitmap qr_cripto) {
        this.qr_cripto = qr_cripto;
    }

    public String getAddress_cripto() {
        return address_cripto;
    }

    public void setAddress_cripto(String address_cripto) {
        this.address_cripto = address_cripto;
    }
}
