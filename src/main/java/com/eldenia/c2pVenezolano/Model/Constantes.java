/*
 * Serves as the app's shared global state and helper set. Public static mutable fields carry the
 * current user, affiliate, transaction data and summary strings between screens, while final
 * strings act as fixed keys. Helpers format today's date in Spanish, hash text to hex, map bank
 * names to four-character codes and back, pick a drawable for a few codes, detect large screens
 * and load a keystore bundled in assets. The bank helpers store their results in the shared fields
 * bank, banco_image and bank_image as well as returning them, so each call overwrites what an
 * earlier call left there.
 */
package com.eldenia.c2pVenezolano.Model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.eldenia.c2pVenezolano.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Constantes {
    /**
     * These statics are shared by the whole process without synchronization. They return to these
     * initial values whenever the process starts again, so they hold state only while the app
     * runs.
     */
    public static String CEDULA = "";
    public static String Qrvalue = "";
    /**
     * Has no initializer, so it is null, not empty, until something assigns it.
     */
    public static String Total_Sum;
    public static String Operacion = "";
    public static User user;
    /**
     * Null until assigned. Every reader sees changes made through the shared instance's setters.
     */
    public static Afiliado afiliado;
    public static Bitmap img_profile;
    public static final String TAG = "ELDENIA";
    public static final String PREFERENCES_FILE = "ve.com.eldenia.PREFERENCES";

    public static final  String NAF = "ve.com.eldenia.NAF";
    public static final String NAM = "ve.com.eldenia.NAM";
    public static final String CI = "ve.com.eldenia.CI";
    public static final String USER_CUENTA = "ve.com.eldenia.USER_CUENTA";
    public static final String UBII = "ve.com.eldenia.UBII";

    public static final String KSN = "ve.com.eldenia.KSN";
    public static final String TER = "ve.com.eldenia.TER";
    public static final String TTYPE = "ve.com.eldenia.TTYPE";
    public static final String TVALUE = "ve.com.eldenia.TVALUE";

    public static final String TPC = "ve.com.eldenia.TPC";
    public static final String TPCN = "ve.com.eldenia.TPCN";
    public static final String RIF = "ve.com.eldenia.RIF";
    public static final String BANK_ADQ = "ve.com.eldenia.BANK_ADQ";
    /**
     * Equals the code getBank returns for "Venezolano de Crédito".
     */
    public static final String BANCO_CODE = "0104";
    public static final String UBI = "ve.com.eldenia.UBI";
    public static final String CCR = "ve.com.eldenia.CCR";
    public static final String USER="ve.com.eldenia.USER";
    public static final String TLF = "ve.com.eldenia.TLF";
    public static final String SESSION = "ve.com.eldenia.SES";
    public static final String TER_ID = "ve.com.eldenia.TER_ID";
    public static final String SCOD = "ve.com.eldenia.SCOD";
    public static final String UID = "ve.com.eldenia.UID";
    public static final String TPORC = "ve.com.eldenia.TPORC";
    public static final String TRANSACCION = "ve.com.eldenia.TRANSACCION";
    public static final String RESULT = "ve.com.eldenia.RESULT";
    public static final String CAFB = "ve.com.eldenia.CAFB";
    public static final String CAFU = "ve.com.eldenia.CAFU";
    public static String UbiiID = "";
    public static String Lote = "";
    /**
     * A String field named Date sits beside the imported java.util.Date. In getDay the name
     * appears only in type positions, so it resolves to the class.
     */
    public static String Date = "";
    public static String Cant_aprob = "";
    public static String Cant_rech = "";
    public static String Total_rech = "";
    public static String Total_aprob = "";
    public static String Cant_rever = "";
    public static String Total_rever = "";
    public static String Total_trans = "";
    public static String Cant_tdc = "";
    public static String Total_tdc = "";

    /**
     * Consecutive values from 0 to 4. Each status is told apart only by its number, so the values
     * must stay unique.
     */
    public static final int STATUS_CREADO = 0;
    public static final int STATUS_ENVIADO = 1;
    public static final int STATUS_REVISADO = 2;
    public static final int STATUS_REVERSADO = 3;
    public static final int STATUS_ANULADO = 4;

    public static int timerSession = 0;

    /**
     * Declared without an initializer, so it is null until assigned. The arrayList_* lists below,
     * by contrast, start empty.
     */
    public static  ArrayList<Transaccion> transaccionList ;
    public static final String IP_Merchant = "172.16.14.33";

    public static Transaccion transaccionC2p;
    public static String amount_c2p_txt;
    public static final int PORT_MERCHANT = 19680;

    /**
     * Unlike IP_Merchant and PORT_MERCHANT, these base URLs are not final. Code can repoint them
     * at runtime, and every later reader sees the change.
     */
    public static String IP_BANK="https://c2p.example:47350";
    public static String IP_SESSION = "https://c2p.example:47360";
    public static String IP_CHAT = "https://c2p.example:47370";

    public static final String Day="";
    /**
     * A boxed Long that starts at 0, so unboxing it is safe until something assigns null.
     */
    public static Long amount_c2p = Long.valueOf(0);

    public static Double latitud = 0.1;
    public static Double longitud = 0.1;
    public static boolean valid = false;
    public static boolean bill = false;

    /**
     * Primitive ints, so they start at 0 without an initializer.
     */
    public static int promA;
    public static int promRech;
    public static int promRever;

    public static String banco_image="";
    public static String monto="";
    public static String bank="";

    /**
     * Created empty once and shared. Items added on one screen stay until code clears the list.
     */
    public static ArrayList<String> arrayList_cedula = new ArrayList<>();
    public static ArrayList<String> arrayList_amount = new ArrayList<>();
    public static ArrayList<String> arrayList_phone  = new ArrayList<>();
    public static ArrayList<String> arrayList_concept= new ArrayList<>();

    public static String keyJsonC = "1234567890123456";
    public static String ivJsonC = "1234432112344321";

    public static String keyStringC = "1234567887654321";
    public static String ivStringC = "1234432112344321";

    /**
     * Null until assigned, unlike dataColor.
     */
    public static String[] dataCant;
    public static String[] dataResumen;
    /**
     * Three colours parsed once when the class loads, so only indexes 0 to 2 are valid.
     */
    public static int[] dataColor={
            Color.parseColor("#045e68"),
            Color.parseColor("#c03035"),
            Color.parseColor("#e68365")
    };

    public static int bank_image;


    /**
     * getDay uses this locale, so weekday and month names come out in Spanish.
     */
    public static final Locale VENEZUELA_LOCALE = new Locale("es", "VE");

    public static String getDay (){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Constantes.VENEZUELA_LOCALE);
            // Formatting with a date-only pattern and parsing the text back yields today at
            // midnight, which drops the time of day.
            Date d = sdf.parse(sdf.format(new Date()));
            // The same formatter switches to a pattern with four or more E letters. That gives the
            // full weekday name, then a two-digit day, a short month name and a four-digit year.
            sdf.applyPattern("EEEEEE, dd MMM yyyy");

            String day = sdf.format(d);
            Log.i(Constantes.TAG,"getDay: " + day);
            return day;

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * hashType must be a MessageDigest algorithm name. For example, "SHA-256" yields 32 bytes and
     * so 64 hex characters, and "MD5" yields 32 characters.
     */
    public static String getHash(String txt, String hashType) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(hashType);
            // getBytes() uses the platform default charset, so non-ASCII text is hashed in that
            // encoding. A null txt throws NullPointerException.
            byte[] array = md.digest(txt.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Masking with 0xFF makes the byte unsigned, and OR-ing 0x100 forces three hex
                // digits, so the last two are always zero-padded. For example, 0x0A becomes 0x10A,
                // "10a", then "0a", and -1 becomes 0x1FF, "1ff", then "ff".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            System.out.println(e.getMessage());
        }
        return null;
    }


    public static String getBank (String bankNAM){
        // Reset first, so a name that matches no branch returns "". banco_image is not reset, so
        // it keeps whatever value an earlier call left.
        bank="";
        // Matching is exact, including case and accents, so "Venezolano de Credito" without the
        // accent returns "". A null name throws NullPointerException.
        if (bankNAM.equals("Banco Central de Venezuela")) {
            bank="0001";
            banco_image = "Banco Central de Venezuela";

        } else if (bankNAM.equals("Banco de Venezuela")) {
            bank="0102";
            banco_image = "Banco de Venezuela";

        } else if (bankNAM.equals("Venezolano de Crédito")) {
            bank="0104";
            banco_image = "Venezolano de Crédito";

        } else if (bankNAM.equals("Banco Mercantil")) {
            bank="0105";
            banco_image = "Banco Mercantil";
        }

        //2
        if (bankNAM.equals("Banco Provincial")) {
            // Each block is a separate if chain, so every block is tested on every call. A name
            // can still set values only once, except Banco Sofitasa, which is listed in two blocks
            // with the same result.
            bank="0108";
            banco_image = "Banco Provincial";

        } else if (bankNAM.equals("Bancaribe")) {
            bank="0114";
            banco_image = "Bancaribe";

        } else if (bankNAM.equals("Banco Exterior")) {
            bank="0115";
            banco_image = "Banco Exterior";

        } else if (bankNAM.equals("Banco Occidental de Descuento")) {
            bank="0116";
            banco_image = "Banco Occidental de Descuento";
        }

        //3
        if (bankNAM.equals("Banco Caroni")) {
            bank="0128";
            banco_image = "Banco Caroni";

        } else if (bankNAM.equals("Banesco")) {
            bank="0134";
            banco_image = "Banesco";

        } else if (bankNAM.equals("Banco Sofitasa")) {
            bank="0137";
            banco_image = "Banco Sofitasa";

        } else if (bankNAM.equals("Banco Plaza")) {
            bank="0138";
            banco_image = "Banco Plaza";
        }

        //4
        if (bankNAM.equals("Banco de la Gente Emprendedora")) {
            bank="0146";
            banco_image = "Banco de la Gente Emprendedora";

        } else if (bankNAM.equals("Banco del Pueblo Soberano")) {
            bank="0149";
            banco_image = "Banco del Pueblo Soberano";

        } else if (bankNAM.equals("BFC Banco Fondo Común")) {
            bank="0151";
            banco_image = "BFC Banco Fondo Común";

        } else if (bankNAM.equals("100% Banco")) {
            bank="0156";
            banco_image = "100% Banco";
        }

        //5
        if (bankNAM.equals("Delsur")) {
            bank="0157";
            banco_image = "Delsur";

        } else if (bankNAM.equals("Banco del Tesoro")) {
            bank="0163";
            banco_image = "Banco del Tesoro";

        } else if (bankNAM.equals("Banco Agrícola")) {
            bank="0166";
            banco_image = "Banco Agrícola";

        } else if (bankNAM.equals("Bancrecer")) {
            bank="0168";
            banco_image = "Bancrecer";
        }

        //6
        if (bankNAM.equals("Mi Banco")) {
            bank="0169";
            banco_image = "Mi Banco";

        } else if (bankNAM.equals("Banco Activo")) {
            bank="0171";
            banco_image = "Banco Activo";

        } else if (bankNAM.equals("Bancamiga")) {
            bank="0172";
            banco_image = "Bancamiga";

        } else if (bankNAM.equals("Banco Internacional de Desarrollo")) {
            bank="0173";
            banco_image = "Banco Internacional de Desarrollo";
        }

        //7
        if (bankNAM.equals("Banplus")) {
            bank="0174";
            banco_image = "Banplus";

        } else if (bankNAM.equals("Banco Bicentenario")) {
            bank="0175";
            banco_image = "Banco Bicentenario";

        } else if (bankNAM.equals("NOVO Banco")) {
            bank="0176";
            banco_image = "NOVO Banco";

        } else if (bankNAM.equals("Banco de las Fuerzas Armadas")) {
            bank="0177";
            banco_image = "Banco de las Fuerzas Armadas";

        } else if (bankNAM.equals("CITIBank")) {
            bank="0190";
            banco_image = "CITIBank";
        }

        //8
        if (bankNAM.equals("Banco Nacional de Crédito")) {
            bank="0191";
            banco_image = "Banco Nacional de Crédito";

        } else if (bankNAM.equals("Credicard")) {
            // Some codes contain letters, such as "0CC0" and "07B0", so codes must be handled as
            // strings, not parsed as numbers.
            bank="0CC0";
            banco_image = "Credicard";

        } else if (bankNAM.equals("Banco Sofitasa")) {
            bank="0137";
            banco_image = "Banco Sofitasa";

        } else if (bankNAM.equals("Suiche 7B")) {
            bank="07B0";
            banco_image = "Suiche 7B";
        }

        // For example, "Banesco" returns "0134" and also leaves bank as "0134" and banco_image as
        // "Banesco".
        return bank;
    }

    public static String getBankName (String bankCode){

        // bank is not reset here. An unmatched code therefore returns whatever the last getBank or
        // getBankName call stored, which may be a code or a name. For example, getBankName("0104")
        // returns "Venezolano de Crédito", and passing that name to getBank gives "0104" back.
        if (bankCode.equals("0001")) {
            bank="Banco Central de Venezuela";
        } else if (bankCode.equals("0102")) {
            bank="Banco de Venezuela";
        } else if (bankCode.equals("0104")) {
            bank="Venezolano de Crédito";
        } else if (bankCode.equals("0105")) {
             bank="Banco Mercantil";
        }

        //2
        if (bankCode.equals("0108")) {
            bank="Banco Provincial";
        } else if (bankCode.equals("0114")) {
            bank="Bancaribe";
        } else if (bankCode.equals("0115")) {
            bank="Banco Exterior";
        } else if (bankCode.equals("0116")) {
            bank="Banco Occidental de Descuento";
        }

        //3
        if (bankCode.equals("0128")) {
            bank="Banco Caroni";
        } else if (bankCode.equals("0134")) {
            bank="Banesco";
        } else if (bankCode.equals("0137")) {
            bank="Banco Sofitasa";
        } else if (bankCode.equals("0138")) {
            bank="Banco Plaza";
        }

        //4
        if (bankCode.equals("0146")) {
            bank="Banco de la Gente Emprendedora";
        } else if (bankCode.equals("0149")) {
            bank="Banco del Pueblo Soberano";
        } else if (bankCode.equals("0151")) {
            bank="BFC Banco Fondo Común";
        } else if (bankCode.equals("0156")) {
            bank="100% Banco";
        }

        //5
        if (bankCode.equals("0157")) {
            bank="Delsur";
        } else if (bankCode.equals("0163")) {
            bank="Banco del Tesoro";
        } else if (bankCode.equals("0166")) {
            bank="Banco Agrícola";
        } else if (bankCode.equals("0168")) {
            bank="Bancrecer";
        }

        //6
        if (bankCode.equals("0169")) {
            bank="Mi Banco";
        } else if (bankCode.equals("0171")) {
            bank="Banco Activo";
        } else if (bankCode.equals("0172")) {
            bank="Bancamiga";
        } else if (bankCode.equals("0173")) {
            bank="Banco Internacional de Desarrollo";
        }

        //7
        if (bankCode.equals("0174")) {
            bank="Banplus";
        } else if (bankCode.equals("0175")) {
            bank="Banco Bicentenario";
        } else if (bankCode.equals("0176")) {
            bank="NOVO Banco";
        } else if (bankCode.equals("0177")) {
            bank="Banco de las Fuerzas Armadas";
        } else if (bankCode.equals("0190")) {
            bank="CITIBank";
        }

        //8
        if (bankCode.equals("0191")) {
            bank="Banco Nacional de Crédito";
        } else if (bankCode.equals("0CC0")) {
            bank="Credicard";
        } else if (bankCode.equals("07B0")) {
            bank="Suiche 7B";
        }

        return bank;
    }

    public static int getImageBank (String bankCode){
        // Only four codes map to a drawable. Every other code returns 0, which Android uses for
        // "no resource", so callers must check for 0 before using the result.
        bank_image=0;
        if (bankCode.equals("0175")) {
            bank_image=R.drawable.bicentenario;
        } else if (bankCode.equals("0151")) {
            bank_image=R.drawable.bfc;
        } else if (bankCode.equals("0177")) {
            bank_image=R.drawable.banfanb;
        }else if (bankCode.equals("0174")) {
            bank_image=R.drawable.banplus;
        }
        return bank_image;
    }

    public static boolean esTablet(Context context)
    {
        // Masking keeps only the screen-size class. The result is true for large and extra-large
        // screens, which are numbered above small and normal.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    //Cargar certificados SSL
    public static final String keystore = "KEYSTORE_PASSWORD_PLACEHOLDER";


    public static KeyStore readKeyStore(Context context) {
        KeyStore ks = null;
        try {
            // "BKS" is the Bouncy Castle keystore format that Android supports. The keystore
            // constant above is the password used to load it.
            ks = KeyStore.getInstance("BKS");
            char[] password = keystore.toCharArray();
            // The file is read from the app's assets under this name. The stream is closed only
            // after load succeeds.
            InputStream is = context.getAssets().open("eldenia.bks");
            ks.load(is, password);
            if (is != null) {
                is.close();
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ks;
    }




}
