package com.valneria.gcherubini.typeyourpin;

/**
 * Listener that receives the PIN once it has been typed.
 */
public interface TypeYourPinInterface {

    /**
     * Called when a PIN has been typed.
     *
     * @param pin the typed PIN
     */
    void onPinTyped(String pin);

}
