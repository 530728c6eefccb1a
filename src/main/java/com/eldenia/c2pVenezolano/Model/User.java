/*
 * Holds a user's name, cedula and bank, plus optionally the cedula of whoever processes the
 * operation. The three-argument constructor leaves Cedula_process null; the four-argument one sets
 * it.
 */
package com.eldenia.c2pVenezolano.Model;

public class User {
    private String nombre;
    private String Cedula;
    private String Banco_user;
    //cedula del que procesa la operacion
    private String Cedula_process;
    /**
     * Argument order differs between constructors: here banco is third, while the four-argument
     * form takes cedula_process third and banco last, and both start with three Strings.
     */
    public User(String nombre, String cedula, String banco)
    {   this.nombre= nombre;
        this.Cedula=cedula;
        this.Banco_user =banco;

    }
    public User(String nombre, String cedula, String cedula_process, String banco) {
        this.nombre = nombre;
        Cedula = cedula;
        this.Cedula_process = cedula_process;
        Banco_user = banco;
    }

    public String getCedula_process() {
        return Cedula_process;
    }

    public void setCedula_process(String cedula_process) {
        Cedula_process = cedula_process;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCedula() {
        return Cedula;
    }

    public void setCedula(String cedula) {
        Cedula = cedula;
    }

    public String getBanco_user() {
        return Banco_user;
    }

    public void setBanco_user(String banco) {
        Banco_user = banco;
    }
}
