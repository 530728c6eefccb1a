/*
 * Binds a list of Transaccion objects to item_transaccion rows and opens a receipt screen when a
 * row is tapped. The public constructor targets Activity_Bill; subclasses pass another receipt
 * class and may override onOpenReceipt, which runs just before the intent starts. The list is kept
 * by reference, so the caller's changes show only after the adapter is notified.
 */
package com.eldenia.c2pVenezolano.Views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldenia.c2pVenezolano.Activitys.Activity_Bill;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;

import java.util.ArrayList;

/**
 * Today's transactions in Activity_Reverse. Tapping a row opens its receipt, Activity_Bill, from
 * where it can be annulled.
 */
public class ReverseAdapter extends RecyclerView.Adapter<ReverseAdapter.ReverseViewHolder> {

    private ArrayList<Transaccion> transaccionList;
    /**
     * The activity class started on a tap; it gets the tapped transaction under the extra key
     * ve.com.eldenia.TRANSACCION.
     */
    private final Class<?> receipt;

    public ReverseAdapter(ArrayList<Transaccion> transaccionList) {
        this(transaccionList, Activity_Bill.class);
    }

    /**
     * Protected, so only subclasses choose the receipt screen.
     */
    protected ReverseAdapter(ArrayList<Transaccion> transaccionList, Class<?> receipt) {
        this.transaccionList = transaccionList;
        this.receipt = receipt;
    }

    /** Runs when a row is tapped, before its receipt opens. */
    protected void onOpenReceipt() {
    }

    @Override
    public ReverseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaccion, parent, false);
        return new ReverseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReverseViewHolder holder, int position) {
        // final so the click listener keeps this row's transaction, not what the holder shows
        // after it is rebound.
        final Transaccion transaccion = transaccionList.get(position);
        holder.img_status.setImageResource(transaccion.getImage());
        holder.txt_cedula.setText(transaccion.getCedula());
        // The amount is shown as stored with " Bs." appended, and the date and time are joined by
        // one space.
        holder.txt_amount.setText(transaccion.getMonto_process() + " Bs.");
        holder.txt_bank.setText(transaccion.getBanco());
        holder.txt_date.setText(transaccion.getFecha_process() + " " + transaccion.getHora_process());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hook runs first, so any state it sets, such as a flag in Constantes, is in
                // place before the receipt starts.
                onOpenReceipt();
                // NEW_TASK with CLEAR_TASK clears the current task, so back from the receipt does
                // not return to this list.
                Intent intent = new Intent(v.getContext(), receipt).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // putExtra with an object only compiles if Transaccion is Serializable or
                // Parcelable.
                intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
                // Starts the receipt. The cast on the next line assumes the row's context is an
                // Activity.
                v.getContext().startActivity(intent);
                ((Activity) v.getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return transaccionList.size();
    }

    /**
     * Looks up the row's views once, so binding does not search the view tree again.
     */
    public static class ReverseViewHolder extends RecyclerView.ViewHolder {
        ImageView img_status;
        TextView txt_cedula, txt_amount, txt_bank, txt_date;

        public ReverseViewHolder(View itemView) {
            super(itemView);
            img_status = (ImageView) itemView.findViewById(R.id.img_status);
            txt_cedula = (TextView) itemView.findViewById(R.id.txt_cedula);
            txt_amount = (TextView) itemView.findViewById(R.id.txt_amount);
            txt_bank = (TextView) itemView.findViewById(R.id.txt_bank);
            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
        }
    }
}
