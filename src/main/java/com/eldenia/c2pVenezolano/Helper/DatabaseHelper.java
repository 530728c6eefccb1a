/*
 * Stores payment transactions in one local SQLite table and reads them back for listings and daily
 * summaries. The Android open helper creates the transaccion table on first use. Callers insert a
 * Transaccion, then change its status, response code or lote through updates keyed by the local
 * id. Rows are read back by server id, by lote, or by affiliate plus day. Day filters compare
 * strftime('%d-%m-%Y') of the fecha column with the caller's string, so dates must be passed as
 * dd-MM-yyyy text. The summary methods return JSONObject counts or ratios for status codes 1, 3
 * and 4.
 */
package com.eldenia.c2pVenezolano.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.eldenia.c2pVenezolano.Model.Transaccion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method asks the helper for the database handle it needs, and the helper opens that handle
 * lazily. The only state is the one SQLite file named by DATABASE_NAME.
 */
public class DatabaseHelper extends SQLiteOpenHelper {


    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "eldenia";

    // Table Names
    private static final String TABLE_TRANSACCION = "transaccion" ;

    // Common column names
    private static final String KEY_FECHA = "fecha";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_LATITUD = "latitud";
    private static final String KEY_LONGITUD = "longitud";
    private static final String KEY_ID_UBII = "id_transaccion_server";
    private static final String KEY_TIPO_CUENTA = "tipo_cuenta";
    private static final String KEY_CEDULA = "cedula";
    private static final String KEY_CEDULA_REAL = "cedulareal";
    private static final String KEY_MONTO = "monto";
    /**
     * The constant is used for the transaction type, but the column it names is "nombre", so raw
     * SQL and reads by column name must use that name.
     */
    private static final String KEY_TIPO_TRANSACCION = "nombre";
    private static final String KEY_CONCEPT = "concept";
    private static final String KEY_BANCO = "banco";
    private static final String KEY_PIN = "pin";
    private static final String KEY_STATUS = "status";
    private static final String KEY_STATUS_MENSAJE = "status_mensaje";
    private static final String KEY_CODIGO_RESPUESTA = "respuesta";
    /**
     * Declared INTEGER in the table, yet insert and update put the client id here and also in the
     * afiliado column, and reads take it back with getString.
     */
    private static final String KEY_CLIENTE_ID = "clienteId";
    private static final String KEY_ID = "id";
    private static final String KEY_LOTE_M = "lote";
    private static final String KEY_FECHA_REAL = "fechareal";
    private static final String KEY_HORA_REAL = "horareal";
    private static final String KEY_MONTO_REAL = "montoreal";
    private static final String KEY_REF = "reference";
    /**
     * Affiliate filter column. Its only writes in this file copy getCliente_id(), so every
     * affiliate query here matches on the client id.
     */
    private static final String KEY_CODIGO_AFILIADO = "afiliado";
    private static final String KEY_TAG_ID = "tag_id";
    private static final String KEY_TAG_NAME = "tag_name";
    private static final String KEY_TODO_ID = "todo_id";

    // Creating table transaccion
    private static final String CREATE_TABLE_TRANSACCION = "CREATE TABLE "
            + TABLE_TRANSACCION + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_FECHA + " TIMESTAMP NOT NULL DEFAULT current_timestamp,"
            + KEY_CEDULA + " TEXT,"
            + KEY_CEDULA_REAL + " TEXT,"
            + KEY_BANCO + " TEXT,"
            + KEY_PIN + " TEXT,"
            + KEY_CONCEPT + " TEXT,"
            + KEY_STATUS + " INTEGER DEFAULT 0,"
            + KEY_STATUS_MENSAJE + " TEXT,"
            + KEY_CODIGO_RESPUESTA + " TEXT,"
            + KEY_TIPO_TRANSACCION + " TEXT,"
            + KEY_TIPO_CUENTA + " TEXT,"
            + KEY_IMEI + " TEXT,"
            + KEY_MONTO + " REAL,"
            + KEY_LATITUD + " TEXT,"
            + KEY_LONGITUD + " TEXT,"
            + KEY_LOTE_M + " TEXT,"
            + KEY_ID_UBII + " TEXT,"
            + KEY_MONTO_REAL + " TEXT,"
            + KEY_FECHA_REAL + " TEXT,"
            + KEY_HORA_REAL + " TEXT,"
            + KEY_REF + " TEXT,"
            + KEY_CODIGO_AFILIADO + " TEXT,"
            + KEY_CLIENTE_ID + " INTEGER"
            + ")";

    /**
     * Log tag used by every Log.i call in this class.
     */
    private static final String TAG = "ELDENIA";
    private static final String LOG ="DatabaseHelper";


    /**
     * Passing a null CursorFactory gives the default cursors. The file is not opened until the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, and again from onUpgrade after the
     * drop.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TRANSACCION);
    }

    /**
     * Drops the table and rebuilds it empty, so an upgrade keeps no earlier rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSACCION);
        // create new tables
        onCreate(db);
    }

    /**
     * Removes every row but keeps the table and the file. A null where clause makes delete return
     * the number of rows removed.
     */
    public int deleteDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_TRANSACCION,null,null);
    }

    /**
     * Takes the current handle from the helper and closes it if it is open. Any later call to a
     * method here reopens it through the helper.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Inserts a row in the transaccion table.
     *
     * @param transaccion
     * @return the new row id, or 0 if the insert failed
     */
    public long createTransaccion(Transaccion transaccion) {
        // Writes every column except id, fecha, status, status_mensaje and respuesta, which come
        // from the schema defaults or from the later update methods.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TIPO_CUENTA, transaccion.getTipo_cuenta());
        values.put(KEY_CEDULA, transaccion.getCedula());
        values.put(KEY_CEDULA_REAL, transaccion.getCedula_process());
        values.put(KEY_MONTO, transaccion.getMonto());
        values.put(KEY_TIPO_TRANSACCION, transaccion.getTipo_trasaccion());
        values.put(KEY_BANCO, transaccion.getBanco());
        // The pin column is always written as an empty string, whatever the Transaccion holds.
        values.put(KEY_PIN, "");
        values.put(KEY_CONCEPT, transaccion.getConcept());
        values.put(KEY_CLIENTE_ID, transaccion.getCliente_id());
        values.put(KEY_ID_UBII, transaccion.getUbii_id());
        values.put(KEY_LOTE_M, transaccion.getLote());
        // The afiliado column gets the client id, the same value as clienteId, so later affiliate
        // queries must be given this id.
        values.put(KEY_CODIGO_AFILIADO, transaccion.getCliente_id());
        values.put(KEY_MONTO_REAL, transaccion.getMonto_process());
        values.put(KEY_FECHA_REAL, transaccion.getFecha_process());
        values.put(KEY_HORA_REAL, transaccion.getHora_process());
        // Latitude and longitude go into TEXT columns. The list readers parse them back with
        // Double.parseDouble.
        values.put(KEY_LATITUD, transaccion.getLatitud());
        values.put(KEY_LONGITUD, transaccion.getLongitud());
        values.put(KEY_IMEI, transaccion.getImei());
        values.put(KEY_REF, transaccion.getReference());

        Log.i(TAG, "createTransaccion: " + transaccion.getConcept());
        // insert row
        long todo_id = 0;
        // SQLiteDatabase.insert reports a failed insert by returning -1. The 0 set above is
        // returned only when insert itself throws.
        try {
            todo_id = db.insert(TABLE_TRANSACCION, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return todo_id;
    }

    /**
     * Looks up the row by its server transaction id and returns a partly filled Transaccion.
     * Concept, real cedula, IMEI, coordinates and the processed amount, date and hour are not
     * read.
     */
    public Transaccion getTransaccion(String ubiiId) {
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String selectQuery = "SELECT  * FROM " + TABLE_TRANSACCION + " WHERE " + KEY_ID_UBII + " = ?";

            Log.i(TAG, "getTransaccion: " + selectQuery);
            // String.valueOf turns a null ubiiId into the text "null", which is then matched as a
            // literal value.
            c = db.rawQuery(selectQuery, new String[]{String.valueOf(ubiiId)});

            if (c != null) {
                // With no match moveToFirst returns false, and the first getInt below throws
                // CursorIndexOutOfBoundsException, which the catch turns into a null result. The
                // query has no ORDER BY, so if several rows share the server id, which one comes
                // first is not fixed.
                c.moveToFirst();
            }

            Transaccion trasaccion = new Transaccion();
            trasaccion.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            trasaccion.setTipo_trasaccion(c.getString(c.getColumnIndex(KEY_TIPO_TRANSACCION)));
            trasaccion.setCedula(c.getString(c.getColumnIndex(KEY_CEDULA)));
            trasaccion.setTipo_cuenta(c.getString(c.getColumnIndex(KEY_TIPO_CUENTA)));
            trasaccion.setBanco(c.getString(c.getColumnIndex(KEY_BANCO)));
            trasaccion.setPin(c.getString(c.getColumnIndex(KEY_PIN)));
            trasaccion.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
            // monto is a REAL column read with getLong, so only the whole part reaches the
            // Transaccion; a stored 150.75 comes back as 150.
            trasaccion.setMonto(c.getLong(c.getColumnIndex(KEY_MONTO)));
            trasaccion.setCliente_id(c.getString(c.getColumnIndex(KEY_CLIENTE_ID)));
            trasaccion.setUbii_id(c.getString(c.getColumnIndex(KEY_ID_UBII)));
            trasaccion.setLote(c.getString(c.getColumnIndex(KEY_LOTE_M)));
            // Fills the status text from status_mensaje, which stays null until
            // updateTrasaccionStatus has run for this row.
            trasaccion.setStatus_string(c.getString(c.getColumnIndex(KEY_STATUS_MENSAJE)));
            trasaccion.setReference(c.getString(c.getColumnIndex(KEY_REF)));
            c.close();
            return trasaccion;

        } catch (CursorIndexOutOfBoundsException e) {
            c.close();
            return null;
        }

    }

    /**
     * Returns each calendar day that has at least one row, oldest first, as dd-MM-yyyy strings.
     * For example, three rows on one day and one on the next give two entries. If anything throws,
     * it returns whatever was collected before the error.
     */
    public List<String> getAllTransaccionsDatesReverse() {
        List<String> transaccions = new ArrayList<>();
        try {

            // Distinct dates, oldest first
            String selectQuery = "SELECT strftime('%d-%m-%Y',"+KEY_FECHA+") as "+KEY_FECHA+" FROM " + TABLE_TRANSACCION + " GROUP BY date(" + KEY_FECHA + ") ORDER BY date(" + KEY_FECHA + ") ASC";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    // The alias reuses the name fecha, so this column lookup finds the formatted
                    // day and not the raw timestamp.
                    transaccions.add(c.getString(c.getColumnIndex(KEY_FECHA)));

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return transaccions;

    }

    /**
     * Same day listing as above, limited to one affiliate code and newest day first. Each returned
     * string can be passed straight back as the fecha argument of the per-day queries below.
     */
    public List<String> getAllTransaccionsDates(String afiliado_id) {
        List<String> transaccions = new ArrayList<>();
        try {

            // Distinct dates of the affiliate, newest first
            String selectQuery = "SELECT strftime('%d-%m-%Y',"+KEY_FECHA+") as "+ KEY_FECHA +" FROM " + TABLE_TRANSACCION + " WHERE " +KEY_CODIGO_AFILIADO+"=? GROUP BY date(" + KEY_FECHA + ") ORDER BY date(" + KEY_FECHA + ") DESC";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(afiliado_id)});

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    transaccions.add(c.getString(c.getColumnIndex(KEY_FECHA)));

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return transaccions;

    }

    /**
     * Lists one affiliate's rows for a single dd-MM-yyyy day, newest local id first. Only rows
     * with status 1 are kept, so rows not yet updated (status 0) or with other codes are excluded.
     */
    public List<Transaccion> getAllTransaccionsByDate(String fecha,String afiliado_id) {
        List<Transaccion> transaccions = new ArrayList<>();
        String selectQuery = "SELECT id, strftime('%d-%m-%Y', " + KEY_FECHA
                + ") as " +  KEY_FECHA
                + ", " + KEY_TIPO_TRANSACCION
                + ", " + KEY_CEDULA
                + ", " + KEY_CEDULA_REAL
                + ", " + KEY_TIPO_CUENTA
                + ", " + KEY_MONTO
                + ", " + KEY_BANCO
                + ", " + KEY_PIN
                + "," + KEY_CLIENTE_ID
                + "," + KEY_STATUS
                + "," + KEY_ID_UBII
                + "," + KEY_CONCEPT
                + "," + KEY_LOTE_M
                + "," + KEY_MONTO_REAL
                + "," + KEY_FECHA_REAL
                + "," + KEY_HORA_REAL
                + "," + KEY_IMEI
                + "," + KEY_LONGITUD
                + "," + KEY_LATITUD
                + "," + KEY_REF
                + ", time(" + KEY_FECHA + ") as hora "
                + "FROM " + TABLE_TRANSACCION
                + " WHERE strftime('%d-%m-%Y', " + KEY_FECHA + ")"
                + "=?"
                + " AND " + KEY_CODIGO_AFILIADO + "=?"
                + " AND  " + KEY_STATUS + "='" + 1 + "' " + " ORDER BY id DESC";


        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();

            Log.i(TAG, "getAllTransaccionsByDate: ]" + fecha);
            Log.i(TAG, "getAllTransaccionsByDate: ]" + selectQuery);


            // The bind order must follow the placeholders: the day first, then the affiliate code.
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(fecha), String.valueOf(afiliado_id)});

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Transaccion transaccion = new Transaccion();
                    // fecha in this cursor holds the formatted day, and the time(fecha) column
                    // "hora" is selected but not copied into the Transaccion.
                    transaccion.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    transaccion.setTipo_trasaccion(c.getString(c.getColumnIndex(KEY_TIPO_TRANSACCION)));
                    transaccion.setCedula(c.getString(c.getColumnIndex(KEY_CEDULA)));
                    transaccion.setCedula_process(c.getString(c.getColumnIndex(KEY_CEDULA_REAL)));
                    transaccion.setTipo_cuenta(c.getString(c.getColumnIndex(KEY_TIPO_CUENTA)));
                    transaccion.setBanco(c.getString(c.getColumnIndex(KEY_BANCO)));
                    transaccion.setPin(c.getString(c.getColumnIndex(KEY_PIN)));
                    transaccion.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
                    transaccion.setMonto(c.getLong(c.getColumnIndex(KEY_MONTO)));
                    transaccion.setConcept(c.getString(c.getColumnIndex(KEY_CONCEPT)));
                    transaccion.setCliente_id(c.getString(c.getColumnIndex(KEY_CLIENTE_ID)));
                    transaccion.setUbii_id(c.getString(c.getColumnIndex(KEY_ID_UBII)));
                    transaccion.setImei(c.getString(c.getColumnIndex(KEY_IMEI)));
                    transaccion.setMonto_process(c.getString(c.getColumnIndex(KEY_MONTO_REAL)));
                    transaccion.setFecha_process(c.getString(c.getColumnIndex(KEY_FECHA_REAL)));
                    transaccion.setHora_process(c.getString(c.getColumnIndex(KEY_HORA_REAL)));
                    // A row whose latitude or longitude is null or not numeric makes parseDouble
                    // throw. The catch below then stops the loop, and the list holds only the rows
                    // read before it.
                    transaccion.setLatitud(Double.parseDouble(c.getString(c.getColumnIndex(KEY_LATITUD))));
                    transaccion.setLongitud(Double.parseDouble(c.getString(c.getColumnIndex(KEY_LONGITUD))));
                    transaccion.setLote(c.getString(c.getColumnIndex(KEY_LOTE_M)));
                    transaccion.setReference(c.getString(c.getColumnIndex(KEY_REF)));

                    transaccions.add(transaccion);

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return transaccions;

    }

    /**
     * Reads every row with no filter or order, so the order is whatever SQLite returns. Concept,
     * reference, the real cedula and the processed amount, date and hour are not copied.
     */
    public List<Transaccion> getAllTransaccions() {
        List<Transaccion> transaccions = new ArrayList<>();
        try {

            // Select All Query
            String selectQuery = "SELECT * FROM " + TABLE_TRANSACCION;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Transaccion transaccion = new Transaccion();
                    transaccion.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    transaccion.setTipo_trasaccion(c.getString(c.getColumnIndex(KEY_TIPO_TRANSACCION)));
                    transaccion.setCedula(c.getString(c.getColumnIndex(KEY_CEDULA)));
                    transaccion.setTipo_cuenta(c.getString(c.getColumnIndex(KEY_TIPO_CUENTA)));
                    transaccion.setBanco(c.getString(c.getColumnIndex(KEY_BANCO)));
                    transaccion.setPin(c.getString(c.getColumnIndex(KEY_PIN)));
                    transaccion.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
                    transaccion.setMonto(c.getLong(c.getColumnIndex(KEY_MONTO)));
                    transaccion.setCliente_id(c.getString(c.getColumnIndex(KEY_CLIENTE_ID)));
                    transaccion.setUbii_id(c.getString(c.getColumnIndex(KEY_ID_UBII)));
                    transaccion.setImei(c.getString(c.getColumnIndex(KEY_IMEI)));
                    // The same parse rule holds here: one row with missing coordinates ends the
                    // scan early, and the rows gathered so far are returned.
                    transaccion.setLatitud(Double.parseDouble(c.getString(c.getColumnIndex(KEY_LATITUD))));
                    transaccion.setLongitud(Double.parseDouble(c.getString(c.getColumnIndex(KEY_LONGITUD))));
                    transaccion.setLote(c.getString(c.getColumnIndex(KEY_LOTE_M)));
                    transaccions.add(transaccion);


                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return transaccions;

    }


    /**
     * avg over a boolean comparison gives the share of matching rows, because each comparison
     * counts as 1 or 0. For four rows of one affiliate on one day with statuses 1, 1, 3 and 4,
     * this yields Aprobadas 0.5, Reversadas 0.25 and Anuladas 0.25.
     */
    public JSONObject getAvgProm(String codigo_afiliado, String fecha) {

        try {
            String selectResult = "SELECT " +
                    "avg(" + KEY_STATUS + "= 1) as Aprobadas, " +
                    "avg(" + KEY_STATUS + "= 3) as Reversados, " +
                    "avg(" + KEY_STATUS + "= 4) as Anuladas " +
                    "FROM " + TABLE_TRANSACCION +
                    " WHERE " + KEY_CODIGO_AFILIADO + " = ?" +
                    " AND strftime('%d-%m-%Y', " + KEY_FECHA + ")" + "=?";

            JSONObject jsonObject = new JSONObject();

            Log.i(TAG, "getAvgProm: " + selectResult);
            SQLiteDatabase db = this.getReadableDatabase();
            // Bind order is affiliate code first, then the dd-MM-yyyy day, which is the reverse of
            // getAllTransaccionsByDate.
            Cursor c = db.rawQuery(selectResult, new String[]{String.valueOf(codigo_afiliado), String.valueOf(fecha)});
            if (c != null) {
                c.moveToFirst();
            }

            // An aggregate query without GROUP BY returns exactly one row, so this loop body runs
            // once.
            do {
                jsonObject.put("Aprobadas", (c.getDouble(c.getColumnIndex("Aprobadas"))));
                // The SQL alias is Reversados, but the JSON key written is Reversadas, the key
                // used by getCount.
                jsonObject.put("Reversadas", (c.getDouble(c.getColumnIndex("Reversados"))));
                jsonObject.put("Anuladas", (c.getDouble(c.getColumnIndex("Anuladas"))));
            } while (c.moveToNext());
            c.close();
            return jsonObject;
        } catch (JSONException jse) {
            jse.printStackTrace();
            return null;
        }
    }


    /**
     * Runs three separate count queries on the same bound arguments and returns the raw numbers
     * under Aprobadas, Reversadas and Anuladas. With the earlier example of statuses 1, 1, 3 and
     * 4, it gives 2, 1 and 1.
     */
    public JSONObject getCount(String codigo_afiliado, String fecha) {

        try {
            // count(column) skips nulls, so approved and reversed rows without a server id are not
            // counted. The annulled query counts status instead, which is never null among rows
            // matched by status = 4.
            String queryAprobadas = "SELECT count(" + KEY_ID_UBII + ") " +
                    " FROM " + TABLE_TRANSACCION +
                    " WHERE " + KEY_CODIGO_AFILIADO + " = ?" +
                    " AND " + KEY_STATUS + "= 1" +
                    " AND strftime('%d-%m-%Y', " + KEY_FECHA + ")" + "=?";

            String queryReversadas = "SELECT count(" + KEY_ID_UBII + ") " +
                    " FROM " + TABLE_TRANSACCION +
                    " WHERE " + KEY_CODIGO_AFILIADO + " = ?" +
                    " AND " + KEY_STATUS + "= 3 " +
                    " AND strftime('%d-%m-%Y', " + KEY_FECHA + ")" + "=?";


            String queryAnuladas = "SELECT count(" + KEY_STATUS + ")" +
                    " FROM " + TABLE_TRANSACCION +
                    " WHERE " + KEY_CODIGO_AFILIADO + " = ?" +
                    " AND " + KEY_STATUS + "= 4 " +
                    " AND strftime('%d-%m-%Y', " + KEY_FECHA + ")" + "=?";

            // One argument array serves all three queries, since each places the affiliate code
            // before the day.
            String[] args = new String[]{String.valueOf(codigo_afiliado), String.valueOf(fecha)};

            JSONObject jsonObject = new JSONObject();

            Log.i(TAG, "getAvgProm: " + queryAprobadas);
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cA = db.rawQuery(queryAprobadas, args);
            Cursor cR = db.rawQuery(queryReversadas, args);
            Cursor cAnu = db.rawQuery(queryAnuladas, args);

            // Each count query returns a single row even when nothing matches, so getInt(0) reads
            // 0 in that case.
            if (cA != null) {
                cA.moveToFirst();
                    jsonObject.put("Aprobadas", cA.getInt(0));
            }

            if (cR != null) {
                cR.moveToFirst();
                jsonObject.put("Reversadas", cR.getInt(0));
            }

            if (cAnu != null) {
                cAnu.moveToFirst();
                jsonObject.put("Anuladas", cAnu.getInt(0));
            }

            cA.close();
            cR.close();
            cAnu.close();

            return jsonObject;
        } catch (JSONException jse) {
            jse.printStackTrace();
            return null;
        }
    }

    /**
     * SUM of the comparison counts matching rows rather than averaging them: statuses 1, 1, 3 and
     * 4 give Aprobadas 2 and Anuladas 1. Reversed rows are not reported. When no row matches the
     * affiliate and day, SUM yields NULL.
     */
    public JSONObject getAvgCount(String codigo_afiliado, String fecha) {

        try {
            String selectResult = "SELECT " +
                    "SUM(" + KEY_STATUS + "= 1) as Aprobadas, " +
                    "SUM(" + KEY_STATUS + "= 4) as Anuladas " +
                    "FROM " + TABLE_TRANSACCION +
                    " WHERE " + KEY_CODIGO_AFILIADO + " = ?" +
                    " AND strftime('%d-%m-%Y', " + KEY_FECHA + ")" + "=?";

            JSONObject jsonObject = new JSONObject();

            Log.i(TAG, "getAvgProm: " + selectResult);
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectResult, new String[]{String.valueOf(codigo_afiliado), String.valueOf(fecha)});
            if (c != null) {
                c.moveToFirst();
            }

            do {
                jsonObject.put("Aprobadas", (c.getInt(c.getColumnIndex("Aprobadas"))));
                jsonObject.put("Anuladas", (c.getInt(c.getColumnIndex("Anuladas"))));
            } while (c.moveToNext());
            c.close();
            return jsonObject;
        } catch (JSONException jse) {
            jse.printStackTrace();
            return null;
        }
    }

    /**
     * Lists every row of one lote regardless of status, newest local id first. Concept, reference,
     * IMEI and coordinates are not copied into the Transaccion, even though IMEI and coordinates
     * are selected.
     */
    public List<Transaccion> getAllTransaccionsByLote(String lote) {
        List<Transaccion> transaccions = new ArrayList<>();
        String selectQuery = "SELECT id, strftime('%d-%m-%Y', " + KEY_FECHA
                + ") as " +  KEY_FECHA
                + ", " + KEY_TIPO_TRANSACCION
                + ", " + KEY_CEDULA
                + ", " + KEY_CEDULA_REAL
                + ", " + KEY_TIPO_CUENTA
                + ", " + KEY_MONTO
                + ", " + KEY_BANCO
                + ", " + KEY_PIN
                + "," + KEY_CLIENTE_ID
                + "," + KEY_STATUS
                + "," + KEY_ID_UBII
                + "," + KEY_LOTE_M
                + "," + KEY_IMEI
                + "," + KEY_MONTO_REAL
                + "," + KEY_FECHA_REAL
                + "," + KEY_HORA_REAL
                + "," + KEY_LONGITUD
                + "," + KEY_LATITUD
                + "," + KEY_LOTE_M
                + ", time(" + KEY_FECHA + ") as hora "
                + "FROM " + TABLE_TRANSACCION
                + " WHERE " +KEY_LOTE_M
                + "=?"
                + "  ORDER BY id DESC";


        try {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(lote)});

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Transaccion transaccion = new Transaccion();
                    transaccion.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    transaccion.setTipo_trasaccion(c.getString(c.getColumnIndex(KEY_TIPO_TRANSACCION)));
                    transaccion.setCedula(c.getString(c.getColumnIndex(KEY_CEDULA)));
                    transaccion.setCedula_process(c.getString(c.getColumnIndex(KEY_CEDULA_REAL)));
                    transaccion.setTipo_cuenta(c.getString(c.getColumnIndex(KEY_TIPO_CUENTA)));
                    transaccion.setBanco(c.getString(c.getColumnIndex(KEY_BANCO)));
                    transaccion.setPin(c.getString(c.getColumnIndex(KEY_PIN)));
                    transaccion.setMonto(c.getLong(c.getColumnIndex(KEY_MONTO)));
                    transaccion.setCliente_id(c.getString(c.getColumnIndex(KEY_CLIENTE_ID)));
                    transaccion.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
                    transaccion.setMonto_process(c.getString(c.getColumnIndex(KEY_MONTO_REAL)));
                    transaccion.setFecha_process(c.getString(c.getColumnIndex(KEY_FECHA_REAL)));
                    transaccion.setHora_process(c.getString(c.getColumnIndex(KEY_HORA_REAL)));
                    transaccion.setUbii_id(c.getString(c.getColumnIndex(KEY_ID_UBII)));
                    transaccion.setLote(c.getString(c.getColumnIndex(KEY_LOTE_M)));
                    transaccions.add(transaccion);

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return transaccions;

    }

    /**
     * Rewrites every field of the row whose local id is t.getId() and returns the number of rows
     * changed: 1 on a match, 0 when that id does not exist. Status, status message, response code
     * and fecha are left as they are.
     */
    public int updateTrasaccion(Transaccion t) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TIPO_CUENTA, t.getTipo_cuenta());
        values.put(KEY_CEDULA, t.getCedula());
        values.put(KEY_CEDULA_REAL, t.getCedula_process());
        values.put(KEY_MONTO, t.getMonto());
        values.put(KEY_TIPO_TRANSACCION, t.getTipo_trasaccion());
        values.put(KEY_BANCO, t.getBanco());
        // Like the insert, this resets pin to an empty string on every full update.
        values.put(KEY_PIN, "");
        values.put(KEY_CONCEPT, t.getConcept());
        values.put(KEY_CLIENTE_ID, t.getCliente_id());
        values.put(KEY_ID_UBII, t.getUbii_id());
        values.put(KEY_LOTE_M, t.getLote());
        // The afiliado column is again set from the client id, keeping it equal to clienteId after
        // the update.
        values.put(KEY_CODIGO_AFILIADO, t.getCliente_id());
        values.put(KEY_MONTO_REAL, t.getMonto_process());
        values.put(KEY_FECHA_REAL, t.getFecha_process());
        values.put(KEY_HORA_REAL, t.getHora_process());
        values.put(KEY_LATITUD, t.getLatitud());
        values.put(KEY_LONGITUD, t.getLongitud());
        values.put(KEY_IMEI, t.getImei());
        values.put(KEY_REF, t.getReference());

        // updating row
        return db.update(TABLE_TRANSACCION, values, KEY_ID + " = ?",
                new String[]{String.valueOf(t.getId())});
    }

    /**
     * Changes only status and its message, matched by local id. Setting status to 1 is what makes
     * a row appear in getAllTransaccionsByDate, and 1, 3 or 4 decide which bucket the summaries
     * count it in.
     */
    public int updateTrasaccionStatus(Transaccion t, int status, String status_string) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, status);
        values.put(KEY_STATUS_MENSAJE, status_string);

        // updating row
        return db.update(TABLE_TRANSACCION, values, KEY_ID + " = ?",
                new String[]{String.valueOf(t.getId())});
    }

    /**
     * Stores the response code in the respuesta column of the row with t's local id. No read
     * method in this file returns this column.
     */
    public int updateTrasaccionRespuesta(Transaccion t, String respuesta) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CODIGO_RESPUESTA, respuesta);

        // updating row
        return db.update(TABLE_TRANSACCION, values, KEY_ID + " = ?",
                new String[]{String.valueOf(t.getId())});
    }

    // Assigns the given lote to every row that has an empty lote
    public void updateTrasaccionLote(String lote) {
        // Only rows whose lote is exactly the empty string are updated; rows with a null lote do
        // not match ='' in SQL, so they keep no lote. Any error is printed and swallowed, and the
        // caller is not told how many rows changed.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String selectQuery = "UPDATE " + TABLE_TRANSACCION +
                    " SET " + KEY_LOTE_M + "=?" +
                    " WHERE " + KEY_LOTE_M + "='' ";

            db.execSQL(selectQuery, new Object[]{String.valueOf(lote)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Deletes by local primary key, such as the id returned from createTransaccion. An id with no
     * row deletes nothing and reports nothing.
     */
    public void deleteTransaccion(long todo_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TRANSACCION, KEY_ID + " = ?",
                new String[]{String.valueOf(todo_id)});
    }

    /**
     * Get datetime
     */
    public String getDateTime() {
        // Formats the current moment in the device's default time zone and locale as yyyy-MM-dd
        // HH:mm:ss. The fecha column instead defaults to SQLite's UTC current_timestamp. None of
        // the queries in this file use this value.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

}
