/*
 * Builds the main menu. onCreateView chooses a layout from the device type and, on phones, from
 * the screen's pixel size and density; initcomponents then binds the buttons. Every button starts
 * a different activity in a cleared task and finishes the hosting activity. The reverse button
 * first counts today's stored transactions for the current affiliate through DatabaseHelper. It
 * then opens either the reversal screen or the process screen, after placing a message in the
 * static Constantes.Operacion. Button labels depend on Constantes.afiliado and the font comes from
 * an asset, both read while the view is built.
 */
package com.eldenia.c2pVenezolano.Fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.eldenia.c2pVenezolano.Activitys.Activity_Business;
import com.eldenia.c2pVenezolano.Activitys.Activity_C2P;
import com.eldenia.c2pVenezolano.Activitys.Activity_Help;
import com.eldenia.c2pVenezolano.Activitys.Activity_Password_Lote;
import com.eldenia.c2pVenezolano.Activitys.Activity_Process_New;
import com.eldenia.c2pVenezolano.Activitys.Activity_Resumen;
import com.eldenia.c2pVenezolano.Activitys.Activity_Reverse;
import com.eldenia.c2pVenezolano.Helper.DatabaseHelper;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Fragment_Nav extends Fragment {

    /**
     * Reassigned in initcomponents each time a view is created, so these fields always point at
     * the buttons of the most recent view.
     */
    private Button btn_help,btn_reverse,btn_suiche,btn_resumen,btn_soon,btn_business,btn_lote;
    /**
     * Created on each reverse tap, not in onCreateView, so it stays null until the first tap.
     */
    private DatabaseHelper db;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=null;

        // Tablets skip the metrics checks and always get the single tablet layout.
        if(Constantes.esTablet(getContext())){
            view = inflater.inflate(R.layout.fragment_nav_tablet, container, false);
            initcomponents(view);
            return view;
        }else {
            // Filled from the default display. heightPixels and widthPixels follow the current
            // orientation, so rotating the phone can change which layout below is chosen.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            Log.i("UBII", "onCreate: " + metrics.densityDpi);
            Log.i("UBII", "onCreate: " + metrics.heightPixels);
            Log.i("UBII", "onCreate: " + metrics.widthPixels);

            // Pick the phone layout by screen size and density
            if (metrics.heightPixels <= 800 && metrics.widthPixels <= 540) {
                // The tests run in order and the first match wins. A 480x800 screen lands here at
                // any density. A 720x1280 screen at 320 dpi fails this test (height over 800) and
                // the next one (density not above 320), so it takes the 320-dpi layout. A
                // 1080x1920 screen at 480 dpi fails the second test on width and takes the 480-dpi
                // layout. A 1440x2560 screen at 560 dpi matches none of them.
                view = inflater.inflate(R.layout.fragment_nav_800x400, container, false);
                Log.i("UBII", "onCreateView: Entro 1");
            }else if (metrics.densityDpi > 320 && metrics.widthPixels <=720){
                Log.i("UBII", "onCreateView: Entro 2");
                view = inflater.inflate(R.layout.fragment_nav, container, false);
            }else if(metrics.densityDpi == 320){
                view = inflater.inflate(R.layout.fragment_nav_dpi, container, false);
                Log.i("UBII", "onCreateView: Entro 3");
            }else if (metrics.densityDpi == 480){
                view = inflater.inflate(R.layout.fragment_nav_angosto, container, false);
                Log.i("UBII", "onCreateView: Entro 4");
            }else {
                // Reached by a density above 320 other than 480 with a width over 720, or by a
                // density below 320 on a screen larger than the first test allows.
                view = inflater.inflate(R.layout.fragment_dashboard, container, false);
                Log.i("UBII", "onCreateView: Entro 5");
            }

            initcomponents(view);
            return view;
        }

    }

    private void initcomponents(View view) {

        // Typeface.createFromAsset throws if the font file is absent from the app's assets, which
        // would stop the view from being created.
        Typeface typeface = Typeface.createFromAsset(this.getActivity().getApplicationContext().getAssets(), "proximanovasemibold.otf");

        // Every layout chosen above must contain all six ids, because a null here fails at the
        // setTypeface or setOnClickListener calls that follow.
        btn_reverse = (Button) view.findViewById(R.id.btn_reverse);
        btn_lote= (Button) view.findViewById(R.id.btn_lote);
        btn_help = (Button) view.findViewById(R.id.btn_help);
        btn_suiche = (Button) view.findViewById(R.id.btn_suiche);
        btn_resumen = (Button) view.findViewById(R.id.btn_resume);
        btn_business = (Button) view.findViewById(R.id.btn_business);

        // Only these five buttons get the asset font. btn_lote keeps the font from its layout.
        btn_help.setTypeface(typeface);
        btn_reverse.setTypeface(typeface);
        btn_suiche.setTypeface(typeface);
        btn_resumen.setTypeface(typeface);
        btn_business.setTypeface(typeface);

        // Reads the affiliate held in Constantes, so it must be set before this fragment builds
        // its view. For any other code the button keeps the text defined in the layout.
        if (Constantes.afiliado.getAfiliado_bank_adq().equals("0104")){
            btn_lote.setText("CIERRE DE LOTE");
        }


        btn_resumen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TASK removes the task's existing activities and makes the
                // target its root. overridePendingTransition comes right after startActivity so
                // the slide applies to this switch.
                Intent intent = new Intent(getActivity(), Activity_Resumen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }
        });

        btn_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                db = new DatabaseHelper(getActivity().getApplicationContext());
                Calendar c = Calendar.getInstance();
                // Gives day, month and four-digit year joined by dashes, in the device's default
                // locale and time zone. The lookup receives this string, so its format has to
                // agree with the way the helper stores transaction dates.
                SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
                String date = dateformat.format(c.getTime());

                // Only size() of the result is used, to choose the next screen.
                List trans_date =  db.getAllTransaccionsByDate(date, Constantes.afiliado.getAfiliado_id());
                Log.i("UBII", "initializeData: fecha "+trans_date.size());

                // size() cannot be negative, so this branch is the empty case: no transaction
                // today for this affiliate.
                if(trans_date.size() <= 0){
                    // Set before the intent is launched, so the message is already in the shared
                    // static field when the process screen starts.
                    Constantes.Operacion = "No posees transacciones";
                    Intent intent = new Intent(getActivity(), Activity_Process_New.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getActivity().finish();
                }else{
                    // At least one transaction today, so the reversal screen opens directly and
                    // Constantes.Operacion is left as it was.
                    Intent intent = new Intent(getActivity(), Activity_Reverse.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    getActivity().finish();
                }


            }
        });

        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Activity_Help.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }
        });

        btn_lote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to a password screen first, not straight to the lot action whose label was
                // set above.
                Intent intent = new Intent(getActivity(), Activity_Password_Lote.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }
        });

        btn_suiche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Activity_C2P, the screen whose static autoTxt field BottomSheetDialog
                // fills.
                Intent intent = new Intent(getActivity(), Activity_C2P.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }
        });

        btn_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Activity_Business.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                getActivity().finish();
            }
        });
    }

}
