/*
 * Creates, versions and opens the SQLite file that holds the single configuration table used by
 * ConfiguracaoDAO.
 */
package com.br.jalderia.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * The file sits in a cefas_comanda folder on external storage, so that folder must exist and
     * be writable.
     */
    private static final String DB_NAME = android.os.Environment.getExternalStorageDirectory()+"/cefas_comanda/"+"CEFAS_COMANDA.db";
    private static final int DB_VERSION = 1;
    private static final String CREATE_TABELA_CONFIGURACAO = "CREATE TABLE IF NOT EXISTS CONFIGURACAODB (ID REAL(10), HOST TEXT, PORTA TEXT, EMPREGADO TEXT, EMPRESA TEXT, CODFILIAL TEXT, CODFUNC TEXT );";

    private static final String TABELA_CONFIGURACAO = "CONFIGURACAODB";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABELA_CONFIGURACAO);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DB_VERSION drops the table and recreates it empty, which discards the saved
        // configuration.
        db.execSQL("DROP TABLE IF EXISTS " + TABELA_CONFIGURACAO);
        onCreate(db);
    }



}
