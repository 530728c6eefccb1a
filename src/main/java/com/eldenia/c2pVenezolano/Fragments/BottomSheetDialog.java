/*
 * Shows a bottom sheet of bank buttons. Tapping a bank writes that bank's display name into the
 * static text field Activity_C2P.autoTxt and closes the sheet, while the exit button only closes
 * it. onCreateView picks the tablet or phone layout through Constantes.esTablet and passes the
 * inflated view to initcomponents, which finds each button by id and attaches its listener. The
 * sheet keeps no selection of its own. Its only result is the text left in that shared static
 * field, which is already set when the sheet goes away.
 */
package com.eldenia.c2pVenezolano.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.eldenia.c2pVenezolano.Activitys.Activity_C2P;
import com.eldenia.c2pVenezolano.Model.Bank;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.R;

import java.util.ArrayList;

public class BottomSheetDialog extends BottomSheetDialogFragment {

    private ArrayList<Bank> banks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts null and is always replaced by one of the two inflations below before it is
        // returned.
        View view=null;
        // Both layouts must declare every id that initcomponents looks up. A missing id makes
        // findViewById return null, and the setOnClickListener call that follows then throws.
        if(Constantes.esTablet(getContext())){
            // Passing false for attachToRoot leaves it to the fragment framework to add the
            // returned view to the sheet. The container only supplies layout parameters.
            view = inflater.inflate(R.layout.popup_item_tablet, container, false);
        }else{
            view = inflater.inflate(R.layout.popup_item, container, false);
        }
        // Listeners are attached before the view is returned, so every button responds as soon as
        // the sheet is shown.
        initcomponents(view);
        return view;
    }

    /**
     * Every bank handler has the same two steps in the same order: put the label into
     * Activity_C2P.autoTxt, then call dismiss(). Setting the text first means the field already
     * holds the choice when the sheet closes.
     */
    private void initcomponents( View view) {

        // Closes the sheet without touching Activity_C2P.autoTxt, so whatever text the field held
        // before stays unchanged.
        Button btn_exit= (Button) view.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageButton btn_bbu= (ImageButton) view.findViewById(R.id.btn_bbu);
        btn_bbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal string is exactly what lands in the shared field as the selected
                // bank. Changing its spelling changes the value the rest of the program sees for
                // this choice.
                Activity_C2P.autoTxt.setText("Banco Bicentenario");
                dismiss();
            }
        });

        ImageButton btn_banplus= (ImageButton) view.findViewById(R.id.btn_banplus);
        btn_banplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banplus");
                dismiss();
            }
        });

        ImageButton btn_banfanb= (ImageButton) view.findViewById(R.id.btn_banfanb);
        btn_banfanb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco de las Fuerzas Armadas");
                dismiss();
            }
        });

        ImageButton btn_mibanco= (ImageButton) view.findViewById(R.id.btn_mibanco);
        btn_mibanco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Mi Banco");
                dismiss();
            }
        });

        ImageButton btn_bp= (ImageButton) view.findViewById(R.id.btn_bp);
        btn_bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco Plaza");
                dismiss();
            }
        });

        ImageButton btn_bt= (ImageButton) view.findViewById(R.id.btn_bt);
        btn_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco del Tesoro");
                dismiss();
            }
        });

        ImageButton btn_venezuela= (ImageButton) view.findViewById(R.id.btn_venezuela);
        btn_venezuela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco de Venezuela");
                dismiss();
            }
        });

        ImageButton btn_delsur= (ImageButton) view.findViewById(R.id.btn_delsur);
        btn_delsur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Delsur");
                dismiss();
            }
        });

        ImageButton btn_provincial= (ImageButton) view.findViewById(R.id.btn_provincial);
        btn_provincial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco Provincial");
                dismiss();
            }
        });

        ImageButton btn_banesco= (ImageButton) view.findViewById(R.id.btn_banesco);
        btn_banesco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banesco");
                dismiss();
            }
        });

        // The resource id here is btn_100banco, not btn_banco_100 like the variable. Edits must
        // use the id as it is declared in the layouts.
        ImageButton btn_banco_100= (ImageButton) view.findViewById(R.id.btn_100banco);
        btn_banco_100.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label begins with a digit and a percent sign, which setText stores as plain
                // text with no formatting applied.
                Activity_C2P.autoTxt.setText("100% Banco");
                dismiss();
            }
        });

        ImageButton btn_caroni= (ImageButton) view.findViewById(R.id.btn_caroni);
        btn_caroni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco Caroni");
                dismiss();
            }
        });

        ImageButton btn_bancrecer= (ImageButton) view.findViewById(R.id.btn_bancrecer);
        btn_bancrecer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Bancrecer");
                dismiss();
            }
        });

        ImageButton btn_activo= (ImageButton) view.findViewById(R.id.btn_activo);
        btn_activo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco Activo");
                dismiss();
            }
        });

        ImageButton btn_bancaribe= (ImageButton) view.findViewById(R.id.btn_bancaribe);
        btn_bancaribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Bancaribe");
                dismiss();
            }
        });

        ImageButton btn_exterior= (ImageButton) view.findViewById(R.id.btn_exterior);
        btn_exterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco Exterior");
                dismiss();
            }
        });

        ImageButton btn_mercantil= (ImageButton) view.findViewById(R.id.btn_mercantil);
        btn_mercantil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco Mercantil");
                dismiss();
            }
        });

        ImageButton btn_venezolano= (ImageButton) view.findViewById(R.id.btn_venezolano);
        btn_venezolano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accented character is part of the stored label. The source encoding has to
                // keep it intact, or the text placed in the field changes.
                Activity_C2P.autoTxt.setText("Venezolano de Crédito");
                dismiss();
            }
        });

        ImageButton btn_sofitasa= (ImageButton) view.findViewById(R.id.btn_sofitasa);
        btn_sofitasa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco Sofitasa");
                dismiss();
            }
        });

        ImageButton btn_bancamiga= (ImageButton) view.findViewById(R.id.btn_bancamiga);
        btn_bancamiga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Bancamiga");
                dismiss();
            }
        });

        ImageButton btn_bnc= (ImageButton) view.findViewById(R.id.btn_bnc);
        btn_bnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("Banco Nacional de Crédito");
                dismiss();
            }
        });

        // Last of the bank buttons. Adding a bank takes a button with a matching id in both
        // layouts, plus a handler of this same set-then-dismiss shape.
        ImageButton btn_bfc= (ImageButton) view.findViewById(R.id.btn_bfc);
        btn_bfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_C2P.autoTxt.setText("BFC Banco Fondo Común");
                dismiss();
            }
        });

    }

}
