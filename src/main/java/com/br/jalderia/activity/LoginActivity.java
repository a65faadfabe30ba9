/*
 * Controls entry to the app in three stages: the write-external-storage permission, then a saved
 * server address, then a user identification code that a web service must accept. onCreate only
 * asks for the permission. init runs once the permission is granted, either directly or from
 * onRequestPermissionsResult, and it binds the views. validarAcesso runs the network chain on a
 * worker thread. A parameter lookup decides whether loginJaldeRia runs at once or after
 * verificacaoPortalCefas. Worker threads report back by setting textomsg and posting
 * atualizadocomsucesso to the UI thread.
 */
package com.br.jalderia.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.jalderia.R;
import com.br.jalderia.Utils.Utils;
import com.br.jalderia.Utils.UtilsComunicacao;
import com.br.jalderia.classes.Configuracao;
import com.br.jalderia.classes.ObjetoRetornoIdentificacao;
import com.br.jalderia.dialogs.DialogConfiguracao;
import com.br.jalderia.service.ConfiguracaoService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class LoginActivity extends AppCompatActivity {

	/**
	 * Progress dialog opened by validarAcesso and verificarWs; their worker thread dismisses it at
	 * the end of the try block and in each catch block.
	 */
	ProgressDialog dialog;
	private String texto = "";
	/**
	 * Toast text shared between worker threads and the UI thread. Each writer assigns it just
	 * before posting atualizadocomsucesso, so the toast shows whatever value is current when the
	 * runnable runs.
	 */
	private String textomsg = "";
	/**
	 * Identification typed by the user. The Entrar click stores it here, and loginJaldeRia later
	 * sends it from the worker thread.
	 */
	private String codbarra;
	private Button btnEntrar;
	private EditText edtSenha;
	private TextView txtVersao;
	ImageButton visivel;
	ImageButton invisivel;
	ImageView btnConfigLogin;
	PackageInfo packageInfo;

	private ConfiguracaoService configuracaoService;
	Configuracao c;
	/**
	 * Request code that links onRequestPermissionsResult back to the request made in
	 * verificarPermissao.
	 */
	private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// View setup is deferred: init runs only after storage permission is granted, either here
		// or in onRequestPermissionsResult.
		verificarPermissao();
	}
	
	private Runnable changeMessage = new Runnable() {
		@Override
		public void run() {
			dialog.setMessage(texto);
		}
	};
	/**
	 * Worker threads post this through runOnUiThread, so the toast is always created on the UI
	 * thread.
	 */
	private Runnable atualizadocomsucesso = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(LoginActivity.this, textomsg, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Loads the saved configuration. If there is none, or its host is null or empty, it starts
	 * ConfiguracaoActivity and finishes this activity. It then binds the views and their click
	 * listeners.
	 */
	private void init(){
		configuracaoService = new ConfiguracaoService(this);
		c = configuracaoService.retornarConfiguracao();

		if (c== null || c.getHost() == null || c.getHost().equals("")){
			Intent i = new Intent(LoginActivity.this, ConfiguracaoActivity.class);
			startActivity(i);
			finish();
		}

		edtSenha = (EditText) findViewById(R.id.edtSenha);
		btnEntrar = (Button) findViewById(R.id.btnEntrar);
		txtVersao = (TextView) findViewById(R.id.txtVersao);
		visivel = (ImageButton) findViewById(R.id.imageVisivel);
		invisivel = (ImageButton) findViewById(R.id.imageInvisivel);
		btnConfigLogin = (ImageView) findViewById(R.id.btnConfigLogin);
		
		// The package's versionName is the text shown in txtVersao.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		txtVersao.setText("Versão: "+packageInfo.versionName);
		
		btnEntrar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				codbarra = edtSenha.getText().toString();
				// An empty field produces a toast instead of a network call.
				if (codbarra != null && !codbarra.equals("")){
					validarAcesso();
				} else {
					Toast.makeText(LoginActivity.this, "Informe a Identificação do usuário!", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// Shows the typed code as plain text and swaps which eye button is visible, so after any
		// click only one of the two buttons shows.
		visivel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edtSenha.setInputType(InputType.TYPE_CLASS_TEXT);
				visivel.setVisibility(View.GONE);
				invisivel.setVisibility(View.VISIBLE);
			}
		});
		
		invisivel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A text variation only takes effect when combined with TYPE_CLASS_TEXT, so both
				// flags are set to mask the input again.
				edtSenha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				visivel.setVisibility(View.VISIBLE);
				invisivel.setVisibility(View.GONE);
			}
		});

		btnConfigLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the configuration again at click time, so the dialog shows values saved
				// after init ran.
				Configuracao config = configuracaoService.retornarConfiguracao();
				verificaConfiguracao(config);
			}
		});
	}

	/**
	 * Opens DialogConfiguracao, filled with the host and port when config exists. Salvar stores
	 * the typed host and port. Cancelar closes the whole activity when there was no saved config;
	 * otherwise it closes just the dialog. The verify button tests the typed address without
	 * saving it.
	 */
	private void verificaConfiguracao(final Configuracao config){
		final DialogConfiguracao dialogConfiguracao = new DialogConfiguracao(this);

		if (config != null){
			dialogConfiguracao.getEdthost().setText(config.getHost());
			dialogConfiguracao.getEdtporta().setText(config.getPorta());
		}

		dialogConfiguracao.getBtnSalvar().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The host is mandatory. The port may be left empty, and an empty port means no
				// ":port" suffix is added when URLs are built.
				if (dialogConfiguracao.getEdthost() != null && dialogConfiguracao.getEdthost().getText() != null &&
						!dialogConfiguracao.getEdthost().getText().toString().equals("")){

					String host = dialogConfiguracao.getEdthost().getText().toString();
					String porta = "";
					if (dialogConfiguracao.getEdtporta() != null){
						porta = dialogConfiguracao.getEdtporta().getText().toString();
					}


					// A new Configuracao is built with only host and port set before insert.
					Configuracao c = new Configuracao();
					c.setPorta(porta);
					c.setHost(host);
					configuracaoService.insert(c);

					dialogConfiguracao.dismiss();
				} else {
					Toast.makeText(LoginActivity.this, "Por favor, informe o host", Toast.LENGTH_LONG).show();
				}

			}
		});
		dialogConfiguracao.getBtnCancelar().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no saved configuration there is no server to log in against, so cancelling
				// leaves the activity.
				if (config == null){
					finish();
				} else {
					dialogConfiguracao.dismiss();
				}
			}
		});

		dialogConfiguracao.getBtnVerificarWs().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tests the address currently typed, even when it has not been saved.
				String host = dialogConfiguracao.getEdthost().getText().toString();
				String porta = "";
				if (dialogConfiguracao.getEdtporta() != null){
					porta = dialogConfiguracao.getEdtporta().getText().toString();
				}

				verificarWs(host, porta);
			}
		});
		// Touches outside the dialog are ignored, so only its buttons can close it.
		dialogConfiguracao.setCanceledOnTouchOutside(false);
		dialogConfiguracao.show();
	}

	/**
	 * When the device is online, shows a progress dialog and runs the login chain on a new thread.
	 * When it is offline, only a toast appears.
	 */
	private void validarAcesso(){
	if (Utils.isOnline(this)) {

			dialog = ProgressDialog.show(this, "Aguarde...", "Validando Acesso!");

			Thread thread = new Thread() {
				public void run() {
					try {
						// Gives this worker thread a Looper; Android requires one on any thread
						// that creates a Handler.
						Looper.prepare();

						Configuracao config = configuracaoService.retornarConfiguracao();

						String host = config.getHost();

						String urlacesso = host;
						if (config.getPorta() != null && !config.getPorta().equals("")){
							urlacesso += ":" + config.getPorta();
						}

						String parametro="";

						// com o parâmetro LIBERADO dispensa a verificação da empresa no portal
						parametro = (String) UtilsComunicacao.comunicacaoWSObj("getparametroliberado/", null, parametro, urlacesso);

						// Only an exact match counts. Null, empty or any other value, such as
						// "BLOQUEADO", takes the verification path.
						if (parametro != null && !parametro.equals("") && parametro.equals("LIBERADO")){
							loginJaldeRia();
						} else {

							verificacaoPortalCefas(config);

						}

						// Reached after either branch, whether the login went through or a message
						// was posted.
						dialog.dismiss();
						Thread.interrupted();
					} catch (ClientProtocolException e) {
						// Each failure ends the same way, including exceptions thrown from
						// loginJaldeRia or verificacaoPortalCefas: the progress dialog closes and
						// a generic server error toast is posted.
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
			Toast.makeText(LoginActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Gets the cnpj from the configured server's "getcnpj/" endpoint and passes it to
	 * UtilsComunicacao.verificaAcesso. It sends the outcome back through "atualizarParametro/" as
	 * LIBERADO or BLOQUEADO. Network exceptions propagate to the catch blocks in validarAcesso.
	 */
	private void verificacaoPortalCefas(Configuracao config) throws ClientProtocolException, IOException {
		String host = config.getHost();

		String urlacesso = host;
		if (config.getPorta() != null && !config.getPorta().equals("")){
			urlacesso += ":" + config.getPorta();
		}

		String cnpj = "";
		cnpj = (String) UtilsComunicacao.comunicacaoWSString("getcnpj/", null, cnpj, urlacesso);

		Boolean acessoLiberado = UtilsComunicacao.verificaAcesso(cnpj);

		if (acessoLiberado){

			String retorno = "";
			// Sends LIBERADO, the value validarAcesso looks for to skip this method, before
			// continuing to log in.
			retorno = (String) UtilsComunicacao.comunicacaoWSObj("atualizarParametro/", "LIBERADO", retorno, urlacesso);

			loginJaldeRia();
		} else {

			String retornoBloqueio = "";
			// A refused company is recorded as BLOQUEADO and gets a toast; no login happens on
			// this path.
			retornoBloqueio = (String) UtilsComunicacao.comunicacaoWSObj("atualizarParametro/", "BLOQUEADO", retornoBloqueio, urlacesso);

			textomsg = "EMPRESA NÃO LIBERADA PARA UTILIZAÇÃO DO CEFAS COMANDA! POR FAVOR, ENTRE EM CONTATO COM A ACME SOFTWARE!";
			runOnUiThread(atualizadocomsucesso);
		}
	}

	/**
	 * Sends codbarra to "autorizaCodbarraFunc/". On success it copies the returned employee data
	 * into the saved configuration and opens MainActivity.
	 */
	private void loginJaldeRia() throws ClientProtocolException, IOException {
		ObjetoRetornoIdentificacao retornoIdentificacao = new ObjetoRetornoIdentificacao();

		Configuracao config = configuracaoService.retornarConfiguracao();

		String host = config.getHost();

		String urlacesso = host;
		if (config.getPorta() != null && !config.getPorta().equals("")){
			urlacesso += ":" + config.getPorta();
		}

		retornoIdentificacao = (ObjetoRetornoIdentificacao)  UtilsComunicacao.comunicacaoWSObj("autorizaCodbarraFunc/", codbarra, retornoIdentificacao, urlacesso);



		if (retornoIdentificacao != null){

			// "OK" with an identification logs in. "OK" without one, a null or empty message, or a
			// null response shows a generic error. Any other non-empty message is shown verbatim.
			if (retornoIdentificacao.getMensagem() != null && retornoIdentificacao.getMensagem().equals("OK")){
				if (retornoIdentificacao.getIdentificacao() != null){
					// The employee label joins code and name with "-": code 12 and name "Joao"
					// give "12-Joao".
					String empregado = retornoIdentificacao.getIdentificacao().getCodfunc()+"-"+retornoIdentificacao.getIdentificacao().getNome();
					config.setEmpregado(empregado);
					config.setCodfunc(String.valueOf(retornoIdentificacao.getIdentificacao().getCodfunc()));
					config.setEmpresa(retornoIdentificacao.getIdentificacao().getEmpresa());
					config.setCodfilial(retornoIdentificacao.getIdentificacao().getCodfilial());
					// Saving must happen before MainActivity starts, because its onCreate reads
					// empresa and empregado from the saved configuration.
					configuracaoService.insert(config);

					Intent i = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(i);
					// Finishing removes the login screen from the back stack.
					finish();
				} else {
					textomsg = "Erro ao Identificar Usuário! Tente novamente!";
					runOnUiThread(atualizadocomsucesso);
				}
			} else if (retornoIdentificacao.getMensagem() != null && !retornoIdentificacao.getMensagem().equals("")){

				textomsg = retornoIdentificacao.getMensagem();
				runOnUiThread(atualizadocomsucesso);

			} else {
				textomsg = "Erro ao Identificar Usuário! Tente novamente!";
				runOnUiThread(atualizadocomsucesso);
			}
		} else {
			textomsg = "Erro ao Identificar Usuário! Tente novamente!";
			runOnUiThread(atualizadocomsucesso);
		}
	}

	/**
	 * Calls "wsfuncional/" on the given host and port from a worker thread and reports the result
	 * as a toast only; nothing is saved.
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

						// Any answer other than exactly "OK", including null, is reported as a
						// connection error.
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
			Toast.makeText(LoginActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Calls init straight away when the permission is already held. Otherwise it requests the
	 * permission, and the answer arrives in onRequestPermissionsResult.
	 */
	private void verificarPermissao(){
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
		} else {
			init();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only this activity's request code is handled. When the permission stays refused and the
		// retry condition fails, init never runs and the layout stays without listeners.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL: {


				int permissionCheck = ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);

				if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

					// Asks again only after a real refusal (empty results cancel a request made while
					// another is open) and while the user may still be asked.
					if (grantResults.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
					}

				} else {
					init();
				}
			}
		}
	}
}
