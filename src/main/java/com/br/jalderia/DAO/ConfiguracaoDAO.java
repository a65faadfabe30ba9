/*
 * Reads and writes the configuration row kept in table CONFIGURACAODB. The constructor opens a
 * writable handle through DBHelper, and every method then uses it. Errors are caught, so callers
 * get a null cursor or a zero result instead of an exception.
 */
package com.br.jalderia.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ConfiguracaoDAO {

    SQLiteDatabase sqLiteDatabase;
    Context context;

    /**
     * Only the row with ID 1 is read here, so an insert or update must use that ID for
     * getConfiguracao to see it.
     */
    private static String RETORNAR_CONFIGURACAO =
        "SELECT [HOST], [PORTA],[EMPREGADO], [EMPRESA], [CODFILIAL], [CODFUNC] FROM CONFIGURACAODB WHERE ID = 1 ";

    public ConfiguracaoDAO(Context context){
        this.context = context;
        DBHelper dbHelper = new DBHelper(this.context);
        sqLiteDatabase = dbHelper.getWritableDatabase();

    }

    /**
     * The caller owns the returned cursor and must close it; it is null if the query threw.
     */
    public Cursor getConfiguracao(){
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(RETORNAR_CONFIGURACAO, null);
        } catch (Exception E){
            E.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns the count of rows changed, so 0 means no row had that ID or an exception was caught.
     */
    public long update(ContentValues values, Long codigo){
        long result = 0;
        try{
            result = sqLiteDatabase.updateWithOnConflict("CONFIGURACAODB", values, "ID = ?", new String[] { String.valueOf(codigo) }, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception E){
            E.printStackTrace();
        }
        return  result;
    }

    /**
     * Returns the new row ID, -1 if SQLite reports a failed insert, or 0 if an exception is caught
     * here.
     */
    public long insert(ContentValues values){
        long result = 0;
        try {
                result = sqLiteDatabase.insert("CONFIGURACAODB", null, values);
        } catch (Exception e) {
            Log.w("CONFIGURACAODB", "ERRO: " + e.getMessage());
        }
        return result;
    }


}
