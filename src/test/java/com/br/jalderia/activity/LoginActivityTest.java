/*
 * Robolectric tests drive LoginActivity and ConfiguracaoActivity through several flows: the
 * storage permission request on first start, saving the server address, the licence refusal,
 * identification, showing and hiding the typed identification, and the configuration dialog. Each
 * test gets app, servidor and the helpers from TesteComServidor. Most tests first call
 * salvarServidor so that a configuration exists, then iniciarLogin to reach the login screen with
 * the permission granted. Outcomes are read from the latest toast, the next started intent, and
 * the Configuracao that ConfiguracaoService reads back. Network work ends in the background, so
 * the tests call esperarTarefas, esperar or esperarToast before asserting on it.
 */
package com.br.jalderia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.br.jalderia.R;
import com.br.jalderia.TesteComServidor;
import com.br.jalderia.Utils.UtilsComunicacao;
import com.br.jalderia.classes.Configuracao;
import com.br.jalderia.service.ConfiguracaoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First-run setup, start, login behind the licence check, id visibility, configuration dialog. */
public class LoginActivityTest extends TesteComServidor {

	/**
	 * Runs create, start and resume, then reports request code 1 as granted for storage, the same
	 * code and result the permission test sends when it grants, so callers begin on a usable login
	 * screen.
	 */
	private LoginActivity iniciarLogin() {
		ActivityController<LoginActivity> controle = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controle.get();
		login.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		return login;
	}

	@Test
	public void inicioPedePermissaoESemServidorAbreConfiguracao() {
		// With the permission denied, setup must request it: index 0 of the last request is
		// checked, and only the prompt may have started, not ConfiguracaoActivity.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<LoginActivity> controle = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controle.get();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
		Intent pedido = shadowOf(login).getNextStartedActivity(); // the system's permission prompt
		assertNull(shadowOf(login).getNextStartedActivity());

		// A refusal is asked again; turning the device while asked keeps that one request; "don't ask again" ends it.
		Intent recusa = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { PackageManager.PERMISSION_DENIED });
		// On Android, a denial while shouldShowRequestPermissionRationale is true is an ordinary
		// refusal, so a new prompt is expected and checked just below.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		shadowOf(login).receiveResult(pedido, Activity.RESULT_OK, recusa);
		pedido = shadowOf(login).getNextStartedActivity();
		assertNotNull(pedido);
		// recreate destroys and rebuilds the activity as a rotation does, and the pending
		// request's answer then goes to the new instance.
		login = controle.recreate().get();
		// Android reports a denial with the rationale flag false as "don't ask again", so no
		// further prompt may follow.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		shadowOf(login).receiveResult(pedido, Activity.RESULT_OK, recusa);
		assertNull(shadowOf(login).getNextStartedActivity());

		// This test never calls salvarServidor, so granting must lead to ConfiguracaoActivity and
		// finish the login screen; request code 1 matches iniciarLogin.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		login.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(ConfiguracaoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void configuracaoSalvaServidorEAbreLogin() {
		ConfiguracaoActivity tela = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
		((EditText) tela.findViewById(R.id.edtPorta)).setText("8080");
		// Only the port is filled, so the save is refused with a toast and, as the next line
		// checks, no configuration is stored.
		tela.findViewById(R.id.btnsalvarCOnfig).performClick();
		assertEquals("Por favor insira o Servidor", ShadowToast.getTextOfLatestToast());
		assertNull(new ConfiguracaoService(app).retornarConfiguracao());

		((EditText) tela.findViewById(R.id.edtServer)).setText("localhost");
		// With a host as well, both values are stored as typed (the port as the string "8080") and
		// the login screen is started.
		tela.findViewById(R.id.btnsalvarCOnfig).performClick();
		Configuracao c = new ConfiguracaoService(app).retornarConfiguracao();
		assertEquals("localhost", c.getHost());
		assertEquals("8080", c.getPorta());
		assertEquals(LoginActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void salvarDuasVezesGuardaUmaLinha() {
		// Two saves in a row, one by salvarServidor and one by logarGarcom. The employee from the
		// second is read back and the ConfiguracaoDAO cursor counts exactly one row, so a save
		// must update the stored row rather than add another.
		salvarServidor();
		logarGarcom();
		ConfiguracaoService service = new ConfiguracaoService(app);
		assertEquals("7-JOAO", service.retornarConfiguracao().getEmpregado());
		assertEquals(1, new com.br.jalderia.DAO.ConfiguracaoDAO(app).getConfiguracao().getCount());
	}

	@Test
	public void loginComServidorMostraVersaoEExigeIdentificacao() {
		salvarServidor();
		LoginActivity login = iniciarLogin();
		// With a saved server, start-up stays on the login screen, unlike the first test, where
		// ConfiguracaoActivity opens.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("Versão: 1.0", ((TextView) login.findViewById(R.id.txtVersao)).getText().toString());
		login.findViewById(R.id.btnEntrar).performClick();
		assertEquals("Informe a Identificação do usuário!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void licencaRecusadaBloqueiaLogin() throws Exception {
		salvarServidor();
		LoginActivity login = iniciarLogin();
		((EditText) login.findViewById(R.id.edtSenha)).setText("1234");
		login.findViewById(R.id.btnEntrar).performClick();
		esperarTarefas();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("EMPRESA NÃO LIBERADA"));
		assertNull(shadowOf(login).getNextStartedActivity());
		// This reads the licence parameter straight from the server: after the refusal it is
		// BLOQUEADO. The URL is host:port, built from the test server's port.
		assertEquals("BLOQUEADO", UtilsComunicacao.comunicacaoWSString("getparametroliberado/", null, "", "localhost:" + servidor.getPorta()));

		// The back-end refuses to be set free by anything but the portal, so the next try is checked again.
		UtilsComunicacao.comunicacaoWSString("atualizarParametro/", "LIBERADO", "", "localhost:" + servidor.getPorta());
		// The answer to that write is not checked; what counts is that the second click again ends
		// in the refusal toast with no screen started.
		login.findViewById(R.id.btnEntrar).performClick();
		esperarTarefas();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("EMPRESA NÃO LIBERADA"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Begins behind the licence check: the identification that follows it. */
	private void identificar(LoginActivity login, String codbarra) throws Exception {
		// The private field and method are looked up by name, so renaming codbarra or
		// loginJaldeRia fails these tests with NoSuchFieldException or NoSuchMethodException. An
		// exception inside loginJaldeRia arrives wrapped in InvocationTargetException.
		Field campo = LoginActivity.class.getDeclaredField("codbarra");
		campo.setAccessible(true);
		campo.set(login, codbarra);
		Method metodo = LoginActivity.class.getDeclaredMethod("loginJaldeRia");
		metodo.setAccessible(true);
		metodo.invoke(login);
		esperar(() -> true);
	}

	@Test
	public void identificacaoGuardaGarcomEAbreMenu() throws Exception {
		salvarServidor();
		LoginActivity login = iniciarLogin();
		// 1234 is an identification the test server knows. The saved configuration then holds the
		// employee as code-name, the company, branch 1, code 7 and, still, the test server's port
		// from salvarServidor, and MainActivity is started.
		identificar(login, "1234");
		Configuracao c = new ConfiguracaoService(app).retornarConfiguracao();
		assertEquals("7-JOAO", c.getEmpregado());
		assertEquals("RESTAURANTE BEIRA RIO LTDA", c.getEmpresa());
		assertEquals("1", c.getCodfilial());
		assertEquals("7", c.getCodfunc());
		assertEquals(String.valueOf(servidor.getPorta()), c.getPorta());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void identificacaoDesconhecidaMostraMensagemDoServidor() throws Exception {
		salvarServidor();
		LoginActivity login = iniciarLogin();
		// 9999 matches no employee, so the server's message becomes the toast unchanged and no
		// screen opens. The configuration kept from salvarServidor still has no employee code.
		identificar(login, "9999");
		assertEquals("Funcionário não encontrado para a identificação informada!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(new ConfiguracaoService(app).retornarConfiguracao().getCodfunc());
	}

	@Test
	public void olhosMostramEEscondemIdentificacao() {
		salvarServidor();
		LoginActivity login = iniciarLogin();
		EditText senha = (EditText) login.findViewById(R.id.edtSenha);
		View visivel = login.findViewById(R.id.imageVisivel);
		View invisivel = login.findViewById(R.id.imageInvisivel);
		// The open-eye image shows the identification as plain text (TYPE_CLASS_TEXT, 0x1) and
		// swaps itself for the closed-eye image.
		visivel.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT, senha.getInputType());
		assertEquals(View.GONE, visivel.getVisibility());
		assertEquals(View.VISIBLE, invisivel.getVisibility());
		// The closed-eye image hides it again: 0x1 | TYPE_TEXT_VARIATION_PASSWORD (0x80) gives
		// 0x81. The exact value is compared, so any extra flag fails.
		invisivel.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, senha.getInputType());
		assertEquals(View.VISIBLE, visivel.getVisibility());
		assertEquals(View.GONE, invisivel.getVisibility());
	}

	@Test
	public void dialogoConfiguracaoVerificaESalva() throws Exception {
		salvarServidor();
		LoginActivity login = iniciarLogin();
		// The dialog opens filled from the saved configuration, hence the localhost from
		// salvarServidor.
		login.findViewById(R.id.btnConfigLogin).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		EditText host = (EditText) dialogo.findViewById(R.id.edthost);
		EditText porta = (EditText) dialogo.findViewById(R.id.edtporta);
		assertEquals("localhost", host.getText().toString());

		dialogo.findViewById(R.id.btnVerificarWs).performClick();
		esperarTarefas();
		assertEquals("WebService Funcional!", ShadowToast.getTextOfLatestToast());

		// ServerSocket(0) takes a free port and closes it when the block ends, so the check then
		// dials a port nothing in the test listens on. Its failure toast arrives later, hence
		// esperarToast.
		try (ServerSocket s = new ServerSocket(0)) {
			porta.setText(String.valueOf(s.getLocalPort()));
		}
		dialogo.findViewById(R.id.btnVerificarWs).performClick();
		esperarToast("Erro ao conectar no Servidor!");

		// An empty host is refused with a toast while the dialog stays open; valid values then
		// close it and are stored as typed.
		host.setText("");
		dialogo.findViewById(R.id.btnSalvaoConfiguracao).performClick();
		assertEquals("Por favor, informe o host", ShadowToast.getTextOfLatestToast());
		assertTrue(dialogo.isShowing());

		host.setText("servidor.local");
		porta.setText("9090");
		dialogo.findViewById(R.id.btnSalvaoConfiguracao).performClick();
		assertFalse(dialogo.isShowing());
		Configuracao c = new ConfiguracaoService(app).retornarConfiguracao();
		assertEquals("servidor.local", c.getHost());
		assertEquals("9090", c.getPorta());

		// A second dialog, when cancelled, closes without finishing the login screen.
		login.findViewById(R.id.btnConfigLogin).performClick();
		Dialog outro = ShadowDialog.getLatestDialog();
		outro.findViewById(R.id.btncancelarConfiguracao).performClick();
		assertFalse(outro.isShowing());
		assertFalse(login.isFinishing());
	}
}
