/*
 * Asks for the server host and port, stores them as a Configuracao through ConfiguracaoService,
 * then opens LoginActivity and closes itself. Saving goes ahead only when validarDados finds a
 * host.
 */
package com.br.jalderia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.br.jalderia.R;
import com.br.jalderia.classes.Configuracao;
import com.br.jalderia.service.ConfiguracaoService;

public class ConfiguracaoActivity  extends AppCompatActivity
{
    ConfiguracaoService configuracaoService;
    EditText porta;
    EditText server;
    Button btnsalvar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracao);
        configuracaoService = new ConfiguracaoService(this);
        server = (EditText) findViewById(R.id.edtServer);
        porta = (EditText) findViewById(R.id.edtPorta);
        btnsalvar = (Button)findViewById(R.id.btnsalvarCOnfig);
        btnsalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the host is required; the port may be left blank, and both values are
                // stored exactly as typed.
                if(validarDados())
                {
                    Configuracao config = new Configuracao();
                    config.setPorta(porta.getText().toString());
                    config.setHost(server.getText().toString());
                    configuracaoService.insert(config);
                    Toast.makeText(ConfiguracaoActivity.this, "Configuração Salva!", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(ConfiguracaoActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    /**
     * Returns false and shows a toast when the server field is missing or empty. A host of only
     * spaces still passes, because the text is not trimmed.
     */
    private boolean validarDados()
    {
        boolean status = true;
        if(server == null || server.getText() == null || server.getText().toString() == null || server.getText().toString().equals(""))
        {
            Toast.makeText(ConfiguracaoActivity.this, "Por favor insira o Servidor", Toast.LENGTH_LONG).show();
            status = false;
        }
        return status;
    }
}
