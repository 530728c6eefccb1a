/*
 * Collects the details of a C2P payment (bank, identity document, mobile phone, amount and
 * concept) and formats the amount and ID while they are typed. It then checks the input and passes
 * a Transaccion to the password screen. onCreate picks a layout from the device size and then
 * calls initcomponents, which finds the views and attaches their listeners. The next button runs
 * validate, then addinarraylist, then doc2p, so only accepted values go into the shared
 * autocomplete lists in Constantes. Every way out of the screen clears the task and finishes this
 * activity.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.eldenia.c2pVenezolano.Fragments.BottomSheetDialog;
import com.eldenia.c2pVenezolano.Model.Bank;
import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.Model.GetImei;
import com.eldenia.c2pVenezolano.Model.Transaccion;
import com.eldenia.c2pVenezolano.R;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Form screen for a C2P charge; its fields hold the typed values and the values derived from them.
 */
public class Activity_C2P extends AppCompatActivity{

    /* DATOS PARA HACER LA TRANSACCION */
    private ArrayList<Bank> banks = new ArrayList<>();
    private boolean validPhone = true;
    /**
     * ID number with its grouping dots removed, set in doc2p; for example "12.345.678" becomes
     * "12345678".
     */
    private String cedulaS;
    /**
     * Bank value that Constantes.getBank returns for the bank name shown in autoTxt; doc2p stores
     * it in the transaction.
     */
    private String ban;
    /**
     * Set by validate when the concept holds any character from alpha; it is reset to false before
     * each scan.
     */
    private boolean containAlpha = false;
    /**
     * Characters rejected in the concept field: accented vowels, diaeresis letters and common
     * punctuation. One match anywhere in the concept fails validation.
     */
    private char[] alpha = new char[]{'á','é','í','ó','ú','Á','É','Í','Ó','Ú','ü','Ü','.','`','~','!','@','#','$','%','^','&','*','(',')','_','-','+','=','{','}','[',']','|',';',':','"','<','>','?','/'};

    /* COMPONENTES DEL LAYOUT */
    private ImageButton btn_back;
    private ImageButton btn_qr;
    private Button btn_next;
    private AppCompatAutoCompleteTextView edt_phone;
    private AppCompatAutoCompleteTextView edt_concept;
    private AppCompatAutoCompleteTextView edt_amount;
    /**
     * Public static, so code outside this activity can reach it. Its text is the chosen bank name,
     * which validate and doc2p read.
     */
    public static AppCompatAutoCompleteTextView autoTxt;
    private AppCompatAutoCompleteTextView edt_cedula;

    private BetterSpinner spin_ci;
    /**
     * Document type prefixes shown in spin_ci; doc2p puts the chosen one in front of the ID
     * digits.
     */
    private String[] string_ci = new String[]{"V","J","E","P","R"};

    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Amount with every separator removed, ready for Long.parseLong; for example "1.234,56"
     * becomes "123456".
     */
    private String montofinal;
    /**
     * Prefixed ID sent in the transaction, for example "V12345678".
     */
    private String cedula_;

    protected RequestQueue aRequestQueue;


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is requested before setContentView so the chosen layout is laid out without
        // the status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics are read only to choose a layout and to log the screen size.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.i("UBII", "onCreate: "+displayMetrics.densityDpi);
        Log.i("UBII", "onCreate: "+displayMetrics.heightPixels);
        Log.i("UBII", "onCreate: "+displayMetrics.widthPixels);


        //2560x1600
        if(Constantes.esTablet(getApplicationContext())){
            // A tablet that reports more than 1800 px of height and at least 1000 px of width gets
            // the large layout; a 1280x800 tablet falls back to the default layout. heightPixels
            // follows the current orientation.
            if(displayMetrics.heightPixels>1800 && displayMetrics.widthPixels>=1000){
                setContentView(R.layout.activity_c2_p_tablet_2560x1600);
            }else{
                setContentView(R.layout.activity_c2_p);
            }

        }else{
            //SMARTPHONE
            setContentView(R.layout.activity_c2_p);
        }

        // Runs after setContentView because every findViewById in initcomponents searches the
        // layout chosen above. Both layouts therefore need the same view ids.
        initcomponents();
    }

    private void initcomponents() {

        //TYPOGRAPHY
        Typeface tf_medium = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");


        // The bank picker dialog opens from both a click and focus gain. setCancelable(false)
        // stops back presses and outside touches from dismissing it.
        autoTxt = findViewById(R.id.autoTextViewBanks);

        autoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialog dialog = new BottomSheetDialog();
                dialog.show(getSupportFragmentManager(), "Dialog");
                dialog.setCancelable(false);
            }
        });

        autoTxt.setTypeface(tf_medium);
        autoTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    BottomSheetDialog dialog = new BottomSheetDialog();
                    dialog.show(getSupportFragmentManager(), "Dialog");
                    dialog.setCancelable(false);
                }
            }
        });

        btn_qr = findViewById(R.id.btn_qr);
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK starts the amount screen in a fresh task, so
                // back does not return here; finish also ends this instance.
                Intent intent = new Intent(Activity_C2P.this, Activity_Amount_C2P.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the navigation screen in a fresh task, the same way onBackPressed
                // does.
                Intent intent = new Intent(Activity_C2P.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addinarraylist and doc2p run only when every check in validate passes, so
                // rejected values never reach the suggestion lists or the transaction.
                if(validate()){
                    addinarraylist();
                    doc2p();
                }
            }
        });


        /* COMPONENTES */
        spin_ci = findViewById(R.id.spin_ci);
        // Binds the document type prefixes to the spinner, using the same item layout for the
        // closed view and the drop-down.
        ArrayAdapter ciadapter = new ArrayAdapter(Activity_C2P.this, R.layout.spinner_list_item, string_ci);
        ciadapter.setDropDownViewResource(R.layout.spinner_list_item);
        spin_ci.setAdapter(ciadapter);

        // For acquiring bank "0171" the document type spinner is hidden, and doc2p uses a fixed
        // "V" prefix instead.
        if(Constantes.afiliado.getAfiliado_bank_adq().equals("0171")){
            spin_ci.setVisibility(View.GONE);
        }

        edt_concept = findViewById(R.id.edt_concept); edt_concept.setTypeface(tf_medium);
        edt_phone = findViewById(R.id.edt_phone);
        // This watcher only records the after count and changes nothing, so the phone text is kept
        // exactly as typed.
        edt_phone.addTextChangedListener(new TextWatcher() {
            private boolean mFormatting;
            private int mAfter;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mAfter = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing to do here
            }
        });
        edt_phone.setTypeface(tf_medium);

        edt_amount = findViewById(R.id.edt_amount);
        edt_amount.addTextChangedListener(onTextChangedListener());
        edt_amount.setTypeface(tf_medium);



        edt_cedula = findViewById(R.id.edt_cedula); edt_cedula.setTypeface(tf_medium);
        // Regroups the ID digits with dots after each change. For example "1234567" is parsed and
        // formatted as "1,234,567", then shown as "1.234.567". A typed dot is first turned into a
        // comma, and the comma is stripped. Empty or non-numeric text makes parseLong throw; the
        // exception is caught and the text stays unchanged.
        edt_cedula.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                /* Ante todo, quita el TextWatcher de la vista para que no se dispare
                 *  indefinidamente al cambiar el texto */
                edt_cedula.removeTextChangedListener(this);

                try {

                    String userInput= charSequence.toString();
                    /* Comprueba si la cadena contiene algun caracter que no sea numero */
                    if (userInput.contains(".")) {
                        userInput = userInput.replace(".", ",");
                    }

                    /* Elimina todos los caracteres ',' o '.' que pudiesen haber en userInput */
                    String cleanString =  userInput.contains(",") ? userInput.replaceAll(",", "" ) : userInput;

                    /* Transforma el string obtenido en un long apto para darle formato al número */
                    Long parsed = Long.parseLong(cleanString);

                    /* Inicializa un DecimalFormat para poder darle el formato adecuado a la parte entera*/

                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    // Grouping only, with no decimals, so the ID stays a whole number.
                    formatter.applyPattern("###,###,###");
                    String formatedParseLong = formatter.format(parsed);

                    if (formatedParseLong.contains(",")) {
                        formatedParseLong = formatedParseLong.replaceAll(",", "." );
                    }

                    /* Cambia en el EditText el valor por el formateado*/
                    edt_cedula.setText(formatedParseLong);

                    // setText moves the cursor back to the start, so it is placed at the end again
                    // for further typing.
                    edt_cedula.setSelection(edt_cedula.getText().length());


                } catch (NumberFormatException nfe) {
                    /* Ante alguna excepcion prefiero poner un log y continuar funcionando,
                     * antes que hacer que la app se cierre */
                    nfe.printStackTrace();
                }
                /* Finalmente agrega el TextWatcher al EditText */
                edt_cedula.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int before, int count) {
            }
        });

        // The four adapters read the shared static lists in Constantes, so values saved by
        // addinarraylist show up as suggestions.
        ArrayAdapter<String> paramsPhone = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, Constantes.arrayList_phone);
        ArrayAdapter<String> paramsCi = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, Constantes.arrayList_cedula);
        ArrayAdapter<String> paramsConcept = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, Constantes.arrayList_concept);
        ArrayAdapter<String> paramsAmount = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, Constantes.arrayList_amount);

        edt_cedula.setAdapter(paramsCi);
        edt_amount.setAdapter(paramsAmount);
        edt_phone.setAdapter(paramsPhone);
        edt_concept.setAdapter(paramsConcept);

    }

    /**
     * For each of the four fields, a linear scan checks whether the current text is already in its
     * list; the text is added only if no entry equals it, so repeated submits add no duplicates.
     * The local flag hides the field of the same name.
     */
    private void addinarraylist() {
        /* ARRAYLIST PARA AUTOCOMPLETADO */
        boolean ban = false;
        for(int a = 0; a<Constantes.arrayList_phone.size(); a++){
            if(Constantes.arrayList_phone.get(a).equals(edt_phone.getText().toString())){
                ban = true;
            }
        }
        if(!ban){
            Constantes.arrayList_phone.add(edt_phone.getText().toString());
        }
        ban = false;
        for(int a = 0; a<Constantes.arrayList_cedula.size(); a++){
            if(Constantes.arrayList_cedula.get(a).equals(edt_cedula.getText().toString())){
                ban = true;
            }
        }
        if(!ban){
            Constantes.arrayList_cedula.add(edt_cedula.getText().toString());
        }
        ban = false;
        for(int a = 0; a<Constantes.arrayList_amount.size(); a++){
            if(Constantes.arrayList_amount.get(a).equals(edt_amount.getText().toString())){
                ban = true;
            }
        }
        if(!ban){
            Constantes.arrayList_amount.add(edt_amount.getText().toString());
        }
        ban = false;
        for(int a = 0; a<Constantes.arrayList_concept.size(); a++){
            if(Constantes.arrayList_concept.get(a).equals(edt_concept.getText().toString())){
                ban = true;
            }
        }
        if(!ban){
            Constantes.arrayList_concept.add(edt_concept.getText().toString());
        }
    }

    /**
     * Normalizes the validated input into a Transaccion and opens the password screen with it. It
     * expects validate to have passed: the phone must be 11 characters and the amount must be
     * numeric after its separators are removed.
     */
    private void doc2p(){
        ban = Constantes.getBank(autoTxt.getText().toString());
        String get_cedula = edt_cedula.getText().toString();
        String get_ci = spin_ci.getText().toString();
        String imei = null;
        String device = "";

        // When GetImei returns null, a device id is read instead, and the API level decides which
        // source is used.
        imei = new GetImei().setuImei(this);
        if (imei == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                // Keeps the first 15 characters of ANDROID_ID.
                String shortString = androidId.substring(0, 15);
                device = shortString;
            }
            // On API 29 and up only the ANDROID_ID branch runs. A serial keeps at most its first 15
            // characters.
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String serialId = android.os.Build.getSerial();
                serialId = serialId.substring(0, Math.min(15, serialId.length()));
                device = serialId;
            } else {
                String serialId = Build.SERIAL;
                serialId = serialId.substring(0, Math.min(15, serialId.length()));
                device = serialId;
            }

        }if(get_cedula.contains(".")){
            cedulaS = get_cedula.replace(".","");
        }else{
            cedulaS = get_cedula;
        }

            Log.i("UBII", "doBancoW: " + cedulaS + ", " + ban);

            // Matches the hidden spinner for bank "0171": the prefix is always "V".
            if (Constantes.afiliado.getAfiliado_bank_adq().equals("0171")) {
                cedula_ = "V" + cedulaS;
            } else {
                cedula_ = get_ci + cedulaS;
            }

            Log.i("UBII", "doBancoW: " + cedula_);



        // The amount watcher shows hundredths with dots and a decimal comma, for example
        // "1.234,56". Removing the dots gives "1234,56", and removing the comma gives "123456",
        // which is the amount in hundredths.
        String montoinicial = edt_amount.getText().toString();
        String montooriginal;

        if(montoinicial.contains(".")){
            montooriginal = montoinicial.replace(".","");
        }else{
            montooriginal =  montoinicial;
        }

        if(montooriginal.contains(",")){
            montofinal = montooriginal.replace(",","");
        }

        // Covers text with no separators at all, such as "5", which is kept as it is.
        if(!montooriginal.contains(".") && !montooriginal.contains(",")){
            montofinal = montooriginal;
        }


        Transaccion transaccion = new Transaccion();
        // The raw dotted ID is kept for display, and the prefixed digits are kept for processing.
        transaccion.setCedula_process(get_cedula);
        transaccion.setCedula(cedula_);
        transaccion.setBanco(ban);

        // An empty concept falls back to "C2P".
        if(edt_concept.getText().toString().isEmpty()){
            transaccion.setConcept("C2P");
        }else{
            transaccion.setConcept(edt_concept.getText().toString());
        }


        // The numeric amount is in hundredths, so "1.234,56" gives 123456; the formatted text is
        // kept alongside it.
        transaccion.setMonto(Long.parseLong(montofinal));
        transaccion.setMonto_process(montoinicial);

        transaccion.setTipo_cuenta("Compra C2P");
        // Turns the local number into the international form by dropping the leading 0 and adding
        // 58; "04121234567" becomes "584121234567".
        transaccion.setPhone("58"+edt_phone.getText().toString().substring(1, edt_phone.getText().toString().length()));

        // The new task and clear flags plus finish mean back from the password screen does not
        // return to this form.
        Intent intent = new Intent(this, Activity_Password_C2P.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();

    }

    /**
     * Runs every check without stopping early, so each bad field shows its own error, and returns
     * false if any check failed.
     */
    private boolean validate(){
        boolean valid = true;

        if(edt_cedula.getText().toString().isEmpty()){
            edt_cedula.setError("Ingrese una cédula valida");
            valid = false;
        }
        // length() counts the formatted text, dots included, so "1.234" has 5 characters and
        // passes.
        if(edt_cedula.length()<5){
            edt_cedula.setError("Ingrese una cédula valida");
            valid = false;
        }
        if(edt_concept.getText().toString().isEmpty()){
            edt_concept.setError("Ingrese una concepto valido");
            valid = false;
        }
        // Rejects empty input and the zero forms that the amount watcher can leave in the field,
        // such as "0,00", "0," and "0,0".
        if(edt_amount.getText().toString().isEmpty() || edt_amount.getText().toString().equals("0,00") || edt_amount.getText().toString().equals("0,") || edt_amount.getText().toString().equals("0,0") || edt_amount.getText().toString().equals("0")){
            edt_amount.setError("Ingrese un monto valido");
            valid = false;
        }

        // The placeholder text means no bank has been chosen yet.
        if(autoTxt.getText().toString().equals("Seleccione un banco")){
            autoTxt.setError("Seleccione un banco valido");
            valid = false;
        }

        // A valid number has exactly 11 characters, such as "04121234567".
        if(edt_phone.getText().toString().equals("+58")||edt_phone.getText().toString().isEmpty()||edt_phone.getText().toString().length()!= 11){
            edt_phone.setError("Ingrese un telefono valido");
            valid = false;
        }else{
            // This branch runs only after the length check, so substring(0,4) cannot go past the
            // end. The first four characters must be one of the five listed mobile prefixes.
            if(!edt_phone.getText().toString().substring(0,4).equals("0412") && !edt_phone.getText().toString().substring(0,4).equals("0414") && !edt_phone.getText().toString().substring(0,4).equals("0424") && !edt_phone.getText().toString().substring(0,4).equals("0416") && !edt_phone.getText().toString().substring(0,4).equals("0426")){
                edt_phone.setError("Ingrese un telefono valido");
                valid = false;
            }
        }

        // Compares every concept character with every entry of alpha; a single match flags the
        // concept.
        if(!edt_concept.getText().toString().isEmpty()){
            containAlpha = false;
            for (int i = 0; i < edt_concept.getText().toString().length(); i ++) {
                for (int a = 0; a < alpha.length; a ++) {
                    if(edt_concept.getText().toString().charAt(i) == alpha[a]){
                        containAlpha = true;
                    }
                }
            }

            if(containAlpha){
                edt_concept.setError("Ingrese un concepto valido");
                valid = false;
            }

        }

        return valid;
    }

    /**
     * Builds the amount watcher, which treats every typed digit as part of an amount in
     * hundredths. Typing 1, 2 and 3 gives "0,01", then "0,12", then "1,23".
     */
    private TextWatcher onTextChangedListener() {
        return new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                /* Ante todo, quita el TextWatcher de la vista para que no se dispare
                 *  indefinidamente al cambiar el texto */
                edt_amount.removeTextChangedListener(this);

                try {

                    String userInput= editable.toString();

                    Log.i("ENCORE", "afterTextChanged: "+userInput);

                    // "0," and "0,0" only get an error and are left unformatted, so they stay in
                    // the field until the next edit.
                    if(userInput.equals("0,")){
                        edt_amount.setError("Monto invalido");
                    }else{
                        if(userInput.equals("0,0")){
                            edt_amount.setError("Monto invalido");
                        }else{

                            /* Comprueba si la cadena contiene algun caracter que no sea numero */
                            if (userInput.contains(".")) {
                                userInput = userInput.replace(".", ",");
                            }

                            /* Elimina todos los caracteres ',' o '.' que pudiesen haber en userInput */
                            String cleanString =  userInput.contains(",") ? userInput.replaceAll(",", "" ) : userInput;

                            /* Transforma el string obtenido en un long apto para darle formato al número */
                            Long parsed = Long.parseLong(cleanString);

                            String cleanStringDots="";

                            /* Inicializa un DecimalFormat para poder darle el formato adecuado a la parte entera*/

                            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                            // The last two digits become the decimals and the integer part is
                            // grouped in threes. For example, 123456 formats as "1,234.56", then
                            // "1.234.56", and is shown as "1.234,56"; 123 ends as "1,23".
                            formatter.applyPattern("#,##0.00");
                            // BigDecimal.valueOf(parsed, 2) divides by 100 exactly, so 123456
                            // becomes 1234.56 with no floating-point rounding.
                            String formatedParseLong = formatter.format(BigDecimal.valueOf(parsed, 2));

                            // Both the grouping comma and the decimal point end up as dots at this
                            // step; the next step restores the decimal comma.
                            if(formatedParseLong.contains(",")){
                                cleanStringDots= formatedParseLong.replaceAll(",", "." );

                            }else{
                                cleanStringDots= formatedParseLong;
                            }

                            Log.i("UBII", "afterTextChanged: "+cleanStringDots);

                            String array, resultarray;

                            // Output from the pattern has at least four characters, such as "0.05"
                            // for an input of 5. Splitting it gives "0" and ",05", which join as
                            // "0,05".
                            if(cleanStringDots.length()>3){
                                // replaceFirst takes a regex, and "." there matches any character.
                                // The tail is always ".dd", so its first character is that dot and
                                // it becomes the decimal comma.
                                array = cleanStringDots.substring(cleanStringDots.length() - 3).replaceFirst(".",",");

                                resultarray = cleanStringDots.substring(0,cleanStringDots.length()-3);
                                resultarray += array;



                                edt_amount.setText(resultarray);

                            }else if(cleanStringDots.length()==2){
                                Log.i("UBII", "afterTextChanged: "+cleanStringDots);
                                edt_amount.setText("0,"+ cleanStringDots);
                                Log.i("ENCORE", "afterTextChanged: 2 "+ "0,"+ cleanStringDots);

                            }else if(cleanStringDots.length()==1){
                                edt_amount.setText("0,0"+ cleanStringDots);
                            }

                            // Puts the cursor at the end, because setText resets it and digits are
                            // always appended.
                            edt_amount.setSelection(edt_amount.getText().length());

                        }
                    }

                } catch (NumberFormatException nfe) {
                    // Empty text, non-numeric text or a digit string too long for a long makes
                    // parseLong throw, and the field is cleared. The watcher is still detached, so
                    // this setText does not fire it again.
                    edt_amount.setText("");
                }

                /* Finalmente agrega el TextWatcher al EditText */
                edt_amount.addTextChangedListener(this);
            }

            /* Como no voy a usar ni beforeTextChanged ni onTextChanged dejo los metodos sin definicion*/

            public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }
            public void onTextChanged(CharSequence cs, int start, int before, int count) { }
        };
    }

    /**
     * Writes the three given values to the debug log under the class's simple name.
     */
    private void logValueListener(boolean valid, String email, String passw) {
        String LOG_TAG = Activity_C2P.class.getSimpleName();
        Log.d(LOG_TAG, email);
        Log.d(LOG_TAG, String.valueOf(valid));
        Log.d(LOG_TAG, String.valueOf(passw));
    }


    /**
     * Back goes to the navigation screen in a fresh task instead of popping the back stack, the
     * same as btn_back.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

}
