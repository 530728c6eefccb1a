package com.eldenia.c2pVenezolano.Views;

import com.eldenia.c2pVenezolano.Activitys.Activity_Bill_Resumen;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.Transaccion;

import java.util.ArrayList;

/**
 * The day's transactions in Activity_Resumen, in the rows of ReverseAdapter. Tapping a row opens its
 * receipt, Activity_Bill_Resumen, whose back button starts Activity_Resumen again.
 */
public class ResumenAdapter extends ReverseAdapter {

    public ResumenAdapter(ArrayList<Transaccion> transaccionList) {
        super(transaccionList, Activity_Bill_Resumen.class);
    }

    @Override
    protected void onOpenReceipt() {
        // Activity_Resumen then redraws from the data it kept in Constantes instead of asking the
        // server again; its own back button clears the flag.
        Constantes.bill = true;
    }
}
