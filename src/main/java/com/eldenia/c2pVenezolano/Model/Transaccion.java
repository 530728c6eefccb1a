/*
 * Carries one payment or batch record as a bean with many optional fields. Each constructor fills
 * only the subset one use needs; fields it skips keep their initializers, so strings read as empty
 * and numbers as zero unless a caller passes null. Amounts exist in three forms, monto as a long,
 * monto_process as text and monto_reverse as an int, each set on its own. Getters and setters only
 * read and write fields, with no checks.
 */
package com.eldenia.c2pVenezolano.Model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping fields changes it and instances serialized before then fail to deserialize. Every
 * field is a primitive, String or Double, so default serialization covers them all.
 */
public class Transaccion implements Serializable {
    /**
     * Field initializers run before every constructor body, so the no-argument constructor yields
     * empty strings, zeros and the coordinate defaults.
     */
    private String fecha="";
    private String hora="";
    private long id=0;
    private String tipo_trasaccion="";
    /**
     * status is an int code and status_string a separate text; nothing here links the two.
     */
    private int status=0;
    private String cedula="";
    private String bank="";
    //cedula del que proceso la operacion
    private String cedula_process="";
    private String tipo_cuenta="";
    private String banco="";
    private String pin="";
    /**
     * Only the full constructor, the eleven-argument one and the setters set monto; constructors
     * that take the amount as text fill monto_process instead and leave monto at 0.
     */
    private long monto=0;
    private String cliente_id="";
    private String ubii_id="";
    private String lote="";
    /**
     * latitud starts at 0.1 and longitud at 0.0; both are boxed Double, so the fields can hold
     * null and the getters return whatever is stored.
     */
    private Double latitud=0.1;
    private Double longitud=0.0;
    private String imei="";
    /**
     * Image and Imagebank are ints copied as given; nothing here checks or resolves them.
     */
    private int Image=0;
    private int Imagebank=0;
    private String status_string="";
    private int monto_reverse=0;
    private String Tipo_aplicacion="";
    private String number_lote="";
    private String total_lote="";
    private String monto_process="";
    private String fecha_process="";
    private String hora_process="";
    private String concept="";
    private String reference="";
    private String name_cripto="";
    private String codS="";
    private String phone="";

    /**
     * Leaves every field at its initializer; callers fill it through setters.
     */
    public Transaccion(){

    }

    /**
     * Fills only the batch number and total, both as text.
     */
    public Transaccion(String number_lote, String total_lote){
        this.number_lote=number_lote;
        this.total_lote= total_lote;
    }
    /**
     * Five-argument row form: cedula, both image ints, amount text and status text.
     */
    public Transaccion(String cedula, int imagebank, int image, String monto_process, String status_string) {
        this.cedula = cedula;
        this.Imagebank = imagebank;
        this.Image = image;
        this.monto_process = monto_process;
        this.status_string = status_string;
    }

    /**
     * Six-argument crypto row form: like the five-argument one but with name_cripto and concept
     * instead of Imagebank, which stays 0.
     */
    public Transaccion(String cedula, int image, String monto_process, String status_string,String name_cripto, String concept) {
        this.cedula = cedula;
        this.Image = image;
        this.monto_process = monto_process;
        this.status_string = status_string;
        this.name_cripto =name_cripto;
        this.concept= concept;

    }






    /**
     * Sets every field. Arguments are positional and many adjacent ones are Strings, so swapping
     * two compiles silently; tipoAplicacion goes into Tipo_aplicacion.
     */
    public Transaccion(String fecha, String hora, long id, String tipo_trasaccion, int status, String cedula,
                       String bank,String cedula_process, String tipo_cuenta, String banco, String pin,
                       long monto, String cliente_id, String ubii_id, String lote, Double latitud, Double longitud,
                       String imei, int image, int imagebank, String status_string, int monto_reverse,
                       String tipoAplicacion, String number_lote, String total_lote, String monto_process,
                       String fecha_process, String hora_process, String concept, String reference,
                       String name_cripto,String codS,String phone) {
        this.fecha = fecha;
        this.hora = hora;
        this.id = id;
        this.tipo_trasaccion = tipo_trasaccion;
        this.status = status;
        this.cedula = cedula;
        this.bank = bank;
        this.cedula_process=cedula_process;
        this.tipo_cuenta = tipo_cuenta;
        this.banco = banco;
        this.pin = pin;
        this.monto = monto;
        this.cliente_id = cliente_id;
        this.ubii_id = ubii_id;
        this.lote = lote;
        this.latitud = latitud;
        this.longitud = longitud;
        this.imei = imei;
        Image = image;
        Imagebank = imagebank;
        this.status_string = status_string;
        this.monto_reverse = monto_reverse;
        Tipo_aplicacion = tipoAplicacion;
        this.number_lote = number_lote;
        this.total_lote = total_lote;
        this.monto_process = monto_process;
        this.fecha_process = fecha_process;
        this.hora_process = hora_process;
        this.concept = concept;
        this.reference = reference;
        this.name_cripto=name_cripto;
        this.codS=codS;
        this.phone= phone;
    }

    /**
     * Fifteen-argument form; it shares its first five parameter types with the seventeen-argument
     * form, and the compiler tells them apart by count and later types. This one sets bank and
     * leaves status_string, ubii_id and cedula_process empty.
     */
    public Transaccion(String cedula, String tipo_cuenta, String banco, String monto_process, int image, String bank,String imei,
                       String fecha_process, String hora_process, long id, double latitud, double longitud, String lote,
                       String concept, String reference) {
        this.cedula = cedula;
        this.tipo_cuenta = tipo_cuenta;
        this.banco = banco;
        this.monto_process = monto_process;
        Image = image;
        this.bank = bank;
        this.imei=imei;
        this.fecha_process = fecha_process;
        this.hora_process = hora_process;
        this.id=id;
        // The primitive double arguments are boxed into the Double fields here.
        this.latitud= latitud;
        this.longitud= longitud;
        this.lote= lote;
        this.concept=concept;
        this.reference= reference;
    }

    /**
     * Seventeen-argument form; unlike the fifteen-argument one it sets status_string, ubii_id and
     * cedula_process but not bank, which stays empty.
     */
    public Transaccion(String cedula, String tipo_cuenta, String banco, String monto_process, int image, String concept,
                       String status_string, String imei,String fecha_process, String hora_process, long id, double latitud,
                       double longitud, String ubii_id, String lote, String reference,String cedula_process) {
        this.cedula = cedula;
        this.tipo_cuenta = tipo_cuenta;
        this.banco = banco;
        this.monto_process = monto_process;
        this.status_string = status_string;
        Image = image;
        this.concept = concept;
        this.imei=imei;
        this.fecha_process = fecha_process;
        this.hora_process = hora_process;
        this.id=id;
        this.latitud= latitud;
        this.longitud= longitud;
        this.ubii_id = ubii_id;
        this.lote= lote;
        this.reference= reference;
        this.cedula_process=cedula_process;
    }

    /**
     * Eleven-argument request form; the int monto widens into the long field, while processing,
     * date and display fields keep their defaults.
     */
    public Transaccion(String tipo_trasaccion, String cedula, String tipo_cuenta, String banco, String pin, int monto,
                        String cliente_id, String ubii_id, String lote, Double latitud, Double longitud) {
        this.tipo_trasaccion = tipo_trasaccion;
        this.cedula = cedula;
        this.tipo_cuenta = tipo_cuenta;
        this.banco = banco;
        this.pin = pin;
        this.monto = monto;
        this.cliente_id = cliente_id;
        this.ubii_id = ubii_id;
        this.lote = lote;
        this.latitud = latitud;
        this.longitud = longitud;
    }


    public String getName_cripto() {
        return name_cripto;
    }

    public void setName_cripto(String name_cripto) {
        this.name_cripto = name_cripto;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCedula_process() {
        return cedula_process;
    }

    public void setCedula_process(String cedula_process) {
        this.cedula_process = cedula_process;
    }

    /**
     * A long or int argument binds to this overload by widening; only an argument typed Long
     * reaches the boxed overload below.
     */
    public void setMonto(long monto) {
        this.monto = monto;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public String getFecha_process() {
        return fecha_process;
    }

    public void setFecha_process(String fecha_process) {
        this.fecha_process = fecha_process;
    }

    public String getHora_process() {
        return hora_process;
    }

    public void setHora_process(String hora_process) {
        this.hora_process = hora_process;
    }

    public String getMonto_process() {
        return monto_process;
    }

    public void setMonto_process(String monto_process) {
        this.monto_process = monto_process;
    }

    public String getNumber_lote() {
        return number_lote;
    }

    public void setNumber_lote(String number_lote) {
        this.number_lote = number_lote;
    }

    public String getTotal_lote() {
        return total_lote;
    }

    public void setTotal_lote(String total_lote) {
        this.total_lote = total_lote;
    }

    public String getTipo_aplicacion() {
        return Tipo_aplicacion;
    }

    public void setTipo_aplicacion(String tipoAplicacion) {
        Tipo_aplicacion = tipoAplicacion;
    }

    public int getMonto_reverse() {
        return monto_reverse;
    }

    public void setMonto_reverse(int monto_reverse) {
        this.monto_reverse = monto_reverse;
    }

    public String getStatus_string() {
        return status_string;
    }

    public void setStatus_string(String status_string) {
        this.status_string = status_string;
    }

    public int getImage() {
        return Image;
    }

    public void setImage(int image) {
        Image = image;
    }

    public int getImagebank() {
        return Imagebank;
    }

    public void setImagebank(int imagebank) {
        Imagebank = imagebank;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    /**
     * Returns the long amount, not monto_process; the two are never synced.
     */
    public long getMonto() {
        return monto;
    }

    /**
     * Unboxes the Long into the primitive monto field, so the stored value matches one set through
     * the long overload.
     */
    public void setMonto(Long monto) {
        this.monto = monto;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getUbii_id() {
        return ubii_id;
    }

    public void setUbii_id(String ubii_id) {
        this.ubii_id = ubii_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getTipo_trasaccion() {
        return tipo_trasaccion;
    }

    public void setTipo_trasaccion(String tipo_trasaccion) {
        this.tipo_trasaccion = tipo_trasaccion;
    }

    public String getCedula() {
        return cedula;
    }

    public void setCedula(String cedula) {
        this.cedula = cedula;
    }

    public String getTipo_cuenta() {
        return tipo_cuenta;
    }

    public void setTipo_cuenta(String tipo_cuenta) {
        this.tipo_cuenta = tipo_cuenta;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getCodS() {
        return codS;
    }

    public void setCodS(String codS) {
        this.codS = codS;
    }
}
