/*
 * A dialog fragment that collects one line of text and reports it to its host activity. onAttach
 * casts the context to DialogListener, so a host that does not implement it fails with
 * ClassCastException on attach. onCreateDialog builds the alert around the dialog_user layout.
 */
package com.eldenia.c2pVenezolano.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.eldenia.c2pVenezolano.R;

/**
 * Asks for the supervisor's user name before an annulment. The host activity must implement
 * DialogListener; "Aceptar" passes it the text typed, "Cancelar" only closes the dialog.
 */
public class DialogUser extends AppCompatDialogFragment {

    public interface DialogListener {
        void applyText(String user);
    }

    private DialogListener listener;
    private EditText edt_user;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the positive button can reach the host without a reference passed through
        // arguments.
        listener = (DialogListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_user, null);
        edt_user = (EditText) view.findViewById(R.id.edt_user);
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Usuario supervisor")
                .setView(view)
                .setNegativeButton("Cancelar", null)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text goes out untrimmed and may be empty; this dialog does not check
                        // it.
                        listener.applyText(edt_user.getText().toString());
                    }
                })
                .create();
    }
}
