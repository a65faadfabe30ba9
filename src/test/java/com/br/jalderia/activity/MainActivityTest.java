/*
 * Robolectric tests of MainActivity, each started after logarGarcom has stored a logged-in waiter.
 * The header shows the saved company and employee. The buttons start the tab-entry and tab-search
 * screens or show DialogConfiguracao, and leaving is confirmed through an AlertDialog that
 * responder answers. One test saves a new host through the dialog and then opens a tab, showing
 * that the login data survives the save.
 */
package com.br.jalderia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.br.jalderia.R;
import com.br.jalderia.TesteComServidor;
import com.br.jalderia.classes.Configuracao;
import com.br.jalderia.dialogs.DialogConfiguracao;
import com.br.jalderia.service.ConfiguracaoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, behind the login. */
public class MainActivityTest extends TesteComServidor {

	@Test
	public void menuMostraGarcomEAbreTelas() {
		logarGarcom();
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both header texts come from the configuration that logarGarcom saved.
		assertEquals("RESTAURANTE BEIRA RIO LTDA", ((TextView) menu.findViewById(R.id.tvempresa)).getText().toString());
		assertEquals("7-JOAO", ((TextView) menu.findViewById(R.id.tvfunc)).getText().toString());

		// getNextStartedActivity removes each intent it returns, so every check sees only the
		// click just before it.
		menu.findViewById(R.id.btnLancamento).performClick();
		assertEquals(LancamentoConsumoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btnConsulta).performClick();
		assertEquals(PesquisaComandasActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btnConfig).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo instanceof DialogConfiguracao && dialogo.isShowing());
		dialogo.findViewById(R.id.btncancelarConfiguracao).performClick();
		assertFalse(dialogo.isShowing());
	}

	@Test
	public void configuracaoPeloMenuVerificaESalva() {
		logarGarcom();
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.btnConfig).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		dialogo.findViewById(R.id.btnVerificarWs).performClick();
		esperarTarefas();
		assertEquals("WebService Funcional!", ShadowToast.getTextOfLatestToast());
		EditText host = (EditText) dialogo.findViewById(R.id.edthost);
		host.setText("");
		dialogo.findViewById(R.id.btnSalvaoConfiguracao).performClick();
		assertEquals("Por favor, informe o host", ShadowToast.getTextOfLatestToast());
		host.setText("127.0.0.1");
		dialogo.findViewById(R.id.btnSalvaoConfiguracao).performClick();
		assertFalse(dialogo.isShowing());
		Configuracao salva = new ConfiguracaoService(app).retornarConfiguracao();
		assertEquals("127.0.0.1", salva.getHost());
		// Saving from the dialog must keep the employee, its code and the branch stored at login.
		assertEquals("7-JOAO", salva.getEmpregado());
		assertEquals("7", salva.getCodfunc());
		assertEquals("1", salva.getCodfilial());

		// The waiter kept by the save opens a tab at the new address.
		menu.findViewById(R.id.btnLancamento).performClick();
		// The screen is built with the intent the menu started, so it receives whatever extras the
		// click put there.
		LancamentoConsumoActivity lancamento = Robolectric.buildActivity(LancamentoConsumoActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// Work started on creation must end before the card is typed.
		esperarTarefas();
		((EditText) lancamento.findViewById(R.id.edtnumcartao)).setText("31");
		// Card 31 is looked up; this test takes the enabled add-product button as the sign that
		// the lookup succeeded at the new host.
		lancamento.findViewById(R.id.btnbuscarconsumo).performClick();
		esperarTarefas();
		assertTrue(lancamento.findViewById(R.id.btnAddProduto).isEnabled());
	}

	@Test
	public void sairConfirmaEVoltaAoLogin() {
		logarGarcom();
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.btnsair).performClick();
		AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
		// Refusing keeps the menu open and starts nothing.
		responder(confirmacao, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());

		menu.findViewById(R.id.btnsair).performClick();
		// Confirming starts LoginActivity and finishes the menu.
		responder(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void voltarConfirmaEFecha() {
		logarGarcom();
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.onBackPressed();
		// Back, once confirmed, finishes the menu without starting the login screen, unlike
		// btnsair.
		responder(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
