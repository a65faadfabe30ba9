package com.br.jalderia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.br.jalderia.DAO.DBHelper;
import com.br.jalderia.Utils.UtilsComunicacao;
import com.br.jalderia.classes.Configuracao;
import com.br.jalderia.classes.Consumo;
import com.br.jalderia.classes.ConsumoItens;
import com.br.jalderia.service.ConfiguracaoService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import standin.PortalLicencaStandIn;
import standin.WebServiceStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the back-end stand-in on a free port and the licence portal stand-in, with the storage
 * permission granted as the user would. Background work of the screens posts back to the main
 * looper, so the tests wait with {@link #esperar}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteComServidor {

	protected WebServiceStandIn servidor;
	protected Application app;

	@Before
	public void iniciarServidores() throws Exception {
		PortalLicencaStandIn.iniciar();
		servidor = WebServiceStandIn.iniciar();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The database file outlives a test: each test starts from an empty device.
		new DBHelper(app).getWritableDatabase().delete("CONFIGURACAODB", null, null);
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	/** Saves the back-end's address, as the setup screen does. */
	protected void salvarServidor() {
		new ConfiguracaoService(app).insert(servidorLocal());
	}

	private Configuracao servidorLocal() {
		Configuracao c = new Configuracao();
		c.setHost("localhost");
		c.setPorta(String.valueOf(servidor.getPorta()));
		return c;
	}

	/** The configuration row of waiter 7 (JOAO, branch 1) after a login. */
	protected void logarGarcom() {
		Configuracao c = servidorLocal();
		c.setEmpregado("7-JOAO");
		c.setEmpresa("RESTAURANTE BEIRA RIO LTDA");
		c.setCodfilial("1");
		c.setCodfunc("7");
		new ConfiguracaoService(app).insert(c);
	}

	protected String urlacesso() {
		return "localhost:" + servidor.getPorta();
	}

	/** A tab opened on the back-end by another device, as a waiter would from there. */
	protected Consumo abrirComanda(long codfunc, String codfilial, long numcartao) throws Exception {
		Consumo c = new Consumo();
		c.setCodfunc(codfunc);
		c.setCodfilial(codfilial);
		c.setNumcartao(numcartao);
		return (Consumo) UtilsComunicacao.comunicacaoWSEnvio("inserirConsumo/", c, urlacesso(), c);
	}

	protected ConsumoItens lancarItem(Consumo c, long codprod, long codbarra, String qt, String punit) throws Exception {
		ConsumoItens it = new ConsumoItens();
		it.setCodconsumo(c.getCodconsumo());
		it.setCodprod(codprod);
		it.setCodbarra(codbarra);
		it.setQt(new BigDecimal(qt));
		it.setPunit(new BigDecimal(punit));
		it.setCodfunc(String.valueOf(c.getCodfunc()));
		return (ConsumoItens) UtilsComunicacao.comunicacaoWSEnvio("inserirConsumoItem/", it, urlacesso(), it);
	}

	/** The title a plain dialog shows on screen, or null when its window has no title bar. */
	protected static String tituloNaTela(Dialog dialogo) {
		TextView titulo = (TextView) dialogo.getWindow().getDecorView().findViewById(android.R.id.title);
		return titulo != null && titulo.isShown() ? titulo.getText().toString() : null;
	}

	/** Whether a field's text area is wide enough for the text; real text widths need the native graphics mode. */
	protected static boolean cabeNoCampo(TextView campo, String texto) {
		return campo.getWidth() - campo.getCompoundPaddingLeft() - campo.getCompoundPaddingRight() >= campo.getPaint().measureText(texto);
	}

	/** An alert dialog's button answers through the main looper. */
	protected static void responder(AlertDialog dialogo, int botao) {
		dialogo.getButton(botao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void esperar(BooleanSupplier condicao) {
		long limite = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < limite) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicao.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condição não atingida");
	}

	/** For error paths, which post their message after dismissing the progress dialog. */
	protected static void esperarToast(String texto) {
		esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until every progress dialog shown so far is dismissed, which each background task does last. */
	protected static void esperarTarefas() {
		esperar(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}
}
