/*
 * Home screen shown after login. It displays the company and employee saved by LoginActivity and
 * opens LancamentoConsumoActivity and PesquisaComandasActivity. Its settings button opens the same
 * server dialog as the login screen, including the worker-thread web service check. The exit
 * button and the back key both go through confirmacao, differing only in whether LoginActivity is
 * started again. Worker threads report through textomsg and atualizadocomsucesso.
 */
package com.br.jalderia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.jalderia.R;
import com.br.jalderia.Utils.Utils;
import com.br.jalderia.Utils.UtilsComunicacao;
import com.br.jalderia.classes.Configuracao;
import com.br.jalderia.dialogs.DialogConfiguracao;
import com.br.jalderia.service.ConfiguracaoService;
import com.goka.blurredgridmenu.GridMenuFragment;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class MainActivity extends ActionBarActivity {

	private ImageView btnLancamentos;
	private ImageView btnConsulta;
	private ImageView btnConfig;
	private ImageView btnSair;
	private TextView empresa;
	private TextView empregado;
    private GridMenuFragment mGridMenuFragment;
	private ConfiguracaoService configuracaoService;

	/**
	 * Progress dialog opened by verificarWs and dismissed by its worker thread on every path.
	 */
	ProgressDialog dialog;
	/**
	 * Toast text written by the worker thread just before it posts atualizadocomsucesso.
	 */
	private String textomsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnLancamentos = (ImageView) findViewById(R.id.btnLancamento);
        btnConsulta = (ImageView) findViewById(R.id.btnConsulta);
		btnConfig = (ImageView) findViewById(R.id.btnConfig);
		btnSair = (ImageView) findViewById(R.id.btnsair);
		empresa = (TextView) findViewById(R.id.tvempresa);
		empregado = (TextView) findViewById(R.id.tvfunc);

		configuracaoService =new ConfiguracaoService(this);
		// Read once here for the header labels; the click handlers read the configuration again.
		Configuracao config = configuracaoService.retornarConfiguracao();



        btnLancamentos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i =new Intent(MainActivity.this,LancamentoConsumoActivity.class);
				startActivity(i);

			}
		});
        btnConsulta.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i =new Intent(MainActivity.this,PesquisaComandasActivity.class);
				startActivity(i);

			}
		});

		btnConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh read, so the dialog reflects the latest saved host and port.
				Configuracao config = configuracaoService.retornarConfiguracao();
				verificaConfiguracao(config);
			}
		});

		btnSair.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true sends the user back to the login screen after confirming.
				confirmacao(true);
			}
		});

		// These values are written by loginJaldeRia in LoginActivity before it starts this screen.
		empresa.setText(config.getEmpresa());
		empregado.setText(config.getEmpregado());
	}

	private Runnable atualizadocomsucesso = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(MainActivity.this, textomsg, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * On "Sim", starts LoginActivity first when btnsair is true, then finishes this activity in
	 * both cases. "Não" only closes the dialog.
	 */
	private void confirmacao(final boolean btnsair) {
		final AlertDialog dialogSair  = new AlertDialog.Builder(this).create();
		dialogSair.setTitle("Confirmaçao");
		dialogSair.setMessage("Deseja realmente sair? ");
		dialogSair.setCancelable(true);
		dialogSair.setButton("Sim", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
				if (btnsair) {
					Intent i =new Intent(MainActivity.this,LoginActivity.class);
					startActivity(i);
				}
				MainActivity.this.finish();
	

	        }
	    });
		dialogSair.setButton2("Não", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialogSair.dismiss();
	        }
	    });

		dialogSair.show();
	}

	private void verificaConfiguracao(final Configuracao config){
		final DialogConfiguracao dialogConfiguracao = new DialogConfiguracao(this);

		if (config != null){
			dialogConfiguracao.getEdthost().setText(config.getHost());
			dialogConfiguracao.getEdtporta().setText(config.getPorta());
		}

		dialogConfiguracao.getBtnSalvar().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (dialogConfiguracao.getEdthost() != null && dialogConfiguracao.getEdthost().getText() != null &&
						!dialogConfiguracao.getEdthost().getText().toString().equals("")){

					String host = dialogConfiguracao.getEdthost().getText().toString();
					String porta = "";
					if (dialogConfiguracao.getEdtporta() != null){
						porta = dialogConfiguracao.getEdtporta().getText().toString();
					}


					// Reuses the loaded configuration when one exists, so fields such as empresa
					// and empregado are kept when only host and port change.
					Configuracao c = config != null ? config : new Configuracao();
					c.setPorta(porta);
					c.setHost(host);
					configuracaoService.insert(c);

					dialogConfiguracao.dismiss();
				} else {
					Toast.makeText(MainActivity.this, "Por favor, informe o host", Toast.LENGTH_LONG).show();
				}

			}
		});
		dialogConfiguracao.getBtnCancelar().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no saved configuration, cancelling closes the home screen itself.
				if (config == null){
					MainActivity.this.finish();
				} else {
					dialogConfiguracao.dismiss();
				}
			}
		});

		dialogConfiguracao.getBtnVerificarWs().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String host = dialogConfiguracao.getEdthost().getText().toString();
				String porta = "";
				if (dialogConfiguracao.getEdtporta() != null){
					porta = dialogConfiguracao.getEdtporta().getText().toString();
				}

				verificarWs(host, porta);
			}
		});
		// Touches outside the dialog are ignored, so only its buttons close it.
		dialogConfiguracao.setCanceledOnTouchOutside(false);
		dialogConfiguracao.show();
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation; "Sim" finishes this screen without reopening login.
		confirmacao(false);
	}

	/**
	 * Same check as in LoginActivity: calls "wsfuncional/" in the background and shows the result
	 * as a toast.
	 */
	private void verificarWs(final String host, final String porta){
		if (Utils.isOnline(this)) {

			dialog = ProgressDialog.show(this, "Aguarde...", "Verificando WebService...");

			Thread thread = new Thread() {
				public void run() {
					try {
						Looper.prepare();

						String urlacesso = host;
						if (porta != null && !porta.equals("")){
							urlacesso += ":" + porta;
						}

						String retorno = "";
						retorno = (String) UtilsComunicacao.comunicacaoWSString("wsfuncional/", null, retorno, urlacesso);

						// Anything other than exactly "OK", including null, counts as a failure.
						if (retorno != null && retorno.equals("OK")){

							textomsg = "WebService Funcional!";
							runOnUiThread(atualizadocomsucesso);

						} else {
							textomsg = "Erro ao conectar no Servidor!";
							runOnUiThread(atualizadocomsucesso);
						}



						dialog.dismiss();
						Thread.interrupted();
					} catch (ClientProtocolException e) {
						// Every exception type gets the same handling: the dialog is dismissed and
						// a generic server error toast is shown.
						e.printStackTrace();
						dialog.dismiss();
						textomsg = "Erro ao conectar no Servidor!";
						runOnUiThread(atualizadocomsucesso);

						Thread.interrupted();
					} catch (IOException e) {
						e.printStackTrace();
						dialog.dismiss();
						textomsg = "Erro ao conectar no Servidor!";
						runOnUiThread(atualizadocomsucesso);

						Thread.interrupted();
					} catch (Exception e) {
						e.printStackTrace();
						dialog.dismiss();
						textomsg = "Erro ao conectar no Servidor!";
						runOnUiThread(atualizadocomsucesso);

						Thread.interrupted();
					}
				}
			};
			thread.start();
		} else {
			Toast.makeText(MainActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
		}
	}

}
