/*
 * Converts between a Configuracao object and the configuration row kept by ConfiguracaoDAO.
 * Reading returns null when there is no row or reading fails; saving writes the row under ID 1.
 */
package com.br.jalderia.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.br.jalderia.DAO.ConfiguracaoDAO;
import com.br.jalderia.classes.Configuracao;

public class ConfiguracaoService {

    private ConfiguracaoDAO configuracaoDAO;

    public ConfiguracaoService(Context ctx) {
        this.configuracaoDAO = new ConfiguracaoDAO(ctx);
    }

    public Configuracao retornarConfiguracao(){
        Configuracao configuracao = null;
        Cursor c = configuracaoDAO.getConfiguracao();

        try {
            if (c != null) {
                // Only the first row is read, and columns are taken by position 0 to 5, so the DAO
                // query must return them in the order the setters below expect.
                if (c.moveToNext()) {
                    configuracao = new Configuracao();
                    configuracao.setHost(c.getString(0));
                    configuracao.setPorta(c.getString(1));
                    configuracao.setEmpregado(c.getString(2));
                    configuracao.setEmpresa(c.getString(3));
                    configuracao.setCodfilial(c.getString(4));
                    configuracao.setCodfunc(c.getString(5));
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if(c != null){
                c.close();
            }
        }
        return configuracao;
    }
    public void insert(Configuracao configuracao){
        try {
            ContentValues content = new ContentValues();
            // The fixed ID 1 keeps a single configuration row.
            content.put("ID", 1);
            content.put("HOST",configuracao.getHost());
            content.put("PORTA",configuracao.getPorta());
            content.put("EMPREGADO",configuracao.getEmpregado());
            content.put("EMPRESA",configuracao.getEmpresa());
            content.put("CODFILIAL", configuracao.getCodfilial());
            content.put("CODFUNC",configuracao.getCodfunc());

            // When update reports zero rows for ID 1, the row is inserted instead.
            if(configuracaoDAO.update(content, 1L) == 0)
            {
                configuracaoDAO.insert(content);
            }
        } catch (Exception er) {
            // Errors are only logged, so the caller is not told that saving failed.
            Log.w("PARAMETRO", "ERRO: " + er.getMessage());
        }
    }
}
