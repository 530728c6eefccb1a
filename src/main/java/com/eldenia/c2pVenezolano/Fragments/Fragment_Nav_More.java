/*
 * Builds the secondary menu. It has three buttons, each of which starts one activity in a cleared
 * task and finishes the hosting activity. onCreateView measures the display first, because the
 * tablet branch also uses the pixel size to pick between two layouts. Phones go through the same
 * ordered size and density tests as the main menu, but with their own layout set. initcomponents
 * looks up the buttons and binds them after the layout is inflated.
 */
package com.eldenia.c2pVenezolano.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.eldenia.c2pVenezolano.Activitys.Activity_Amount_Wallet;
import com.eldenia.c2pVenezolano.Activitys.Activity_QR;
import com.eldenia.c2pVenezolano.Activitys.Activity_Questions;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.R;

/**
 * Secondary menu fragment: the questions screen, the card payment by QR and the wallet QR.
 */
public class Fragment_Nav_More extends Fragment {

    private Button btn_question, btn_qr, btn_wallet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=null;

        // Read before the tablet check because both branches need the pixel size.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.i("UBII", "onCreate: " + metrics.densityDpi);
        Log.i("UBII", "onCreate: " + metrics.heightPixels);
        Log.i("UBII", "onCreate: " + metrics.widthPixels);

        if(Constantes.esTablet(getContext())){

            // Both limits must be exceeded. A tablet at 1600x2560 in portrait passes (2560 > 1800,
            // 1600 > 1440) and gets the large layout. The same tablet in landscape has a height of
            // 1600 and falls to the plain tablet layout.
            if (metrics.heightPixels > 1800 && metrics.widthPixels > 1440){
                view = inflater.inflate(R.layout.fragment_nav_more_tablet_2560x1600, container, false);
            }else {
                view = inflater.inflate(R.layout.fragment_nav_more_tablet, container, false);

            }
            initcomponents(view);
            return view;
        }else{
            // Pick the phone layout by screen size and density
            if (metrics.heightPixels <= 800 && metrics.widthPixels <= 540) {
                // Same thresholds and order as the main menu's phone branch, with the first match
                // winning. A 720x1280 screen at 320 dpi ends at the 320-dpi layout, and an
                // unmatched screen gets the mdpi fallback below.
                view = inflater.inflate(R.layout.fragment_nav_more_800x400, container, false);

            }else if (metrics.densityDpi > 320 && metrics.widthPixels <=720){
                view = inflater.inflate(R.layout.fragment_nav_more, container, false);
            }else if(metrics.densityDpi == 320){
                view = inflater.inflate(R.layout.fragment_nav_more_dpi, container, false);
            }else if (metrics.densityDpi == 480){
                view = inflater.inflate(R.layout.fragment_nav_more_angosto, container, false);
            }else {
                Log.i("UBII", "onCreateView: Entro");
                view = inflater.inflate(R.layout.fragment_nav_more_mdpi, container, false);

            }

            initcomponents(view);
            return view;
        }

    }

    private void initcomponents(View view) {

        // Every layout variant above must declare btn_question, btn_qr and btn_wallet. A missing
        // id returns null and the setOnClickListener call that follows throws.
        btn_question = (Button) view.findViewById(R.id.btn_question);

        btn_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cleared task plus finish() means no earlier screen stays on the back stack.
                // The slide is requested right after startActivity so it applies to this switch.
                Intent intent = new Intent(getActivity(), Activity_Questions.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                getActivity().finish();
            }
        });

        btn_qr = (Button) view.findViewById(R.id.btn_qr);
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activity_QR.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                getActivity().finish();
            }
        });

        btn_wallet = (Button) view.findViewById(R.id.btn_wallet);
        btn_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the wallet amount screen, the step that comes before the wallet QR itself.
                Intent intent = new Intent(getActivity(), Activity_Amount_Wallet.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                getActivity().finish();
            }
        });

    }

}
