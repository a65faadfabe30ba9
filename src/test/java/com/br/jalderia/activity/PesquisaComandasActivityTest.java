/*
 * Robolectric tests of PesquisaComandasActivity. Before each test, two tabs are put on the test
 * server, the waiter is logged in, and the screen waits for its list. The tests filter by card and
 * branch, reload on return, survive a server that stops answering, limit editing to the waiter's
 * own tab, and open items, notes and kit parts.
 */
package com.br.jalderia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.br.jalderia.R;
import com.br.jalderia.TesteComServidor;
import com.br.jalderia.classes.Consumo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab search; behind the login of waiter 7, with the waiter-switch parameter "N". */
public class PesquisaComandasActivityTest extends TesteComServidor {

	/**
	 * Rebuilt by abrirTela before every test, since JUnit makes a new instance for each test.
	 */
	private ActivityController<PesquisaComandasActivity> controle;
	private PesquisaComandasActivity tela;
	private ListView comandas;

	@Before
	public void abrirTela() throws Exception {
		// Card 10 on branch 1, with items at 4.50 and 19.90 that add up to the 24.40 total the
		// list must show; the other tab, card 20, is outside branch 1.
		Consumo minha = abrirComanda(7, "1", 10);
		lancarItem(minha, 101, 7891000100011L, "1", "4.50");
		lancarItem(minha, 200, 7891000200018L, "1", "19.90");
		lancarItem(abrirComanda(8, "2", 20), 105, 7891000100059L, "2", "3.50");
		logarGarcom();
		controle = Robolectric.buildActivity(PesquisaComandasActivity.class).setup();
		tela = controle.get();
		comandas = (ListView) tela.findViewById(R.id.listaConsumo);
		esperarLista(2);
	}

	/**
	 * Waits until the adapter holds exactly quantas rows and pending tasks end. Then populateItems
	 * turns adapter rows into child views; without that, getChildAt returns null under
	 * Robolectric.
	 */
	private void esperarLista(int quantas) {
		esperar(() -> comandas.getAdapter() != null && comandas.getAdapter().getCount() == quantas);
		esperarTarefas();
		shadowOf(comandas).populateItems();
	}

	private Dialog tocar(ListView lista, int posicao) {
		// Clicks the row's own child view with id 0 and returns the dialog that the click opened,
		// which callers expect to appear at once.
		lista.performItemClick(lista.getChildAt(posicao), posicao, 0);
		return ShadowDialog.getLatestDialog();
	}

	private static String texto(View linha, int id) {
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listaFiltraPorFilialECartaoERecarregaNaVolta() throws Exception {
		Spinner filiais = (Spinner) tela.findViewById(R.id.spfilialconsulta);
		assertEquals("TODAS", filiais.getAdapter().getItem(0).toString());
		assertEquals(3, filiais.getAdapter().getCount());
		View linha = comandas.getChildAt(0);
		assertEquals("1", texto(linha, R.id.codconsumo));
		assertEquals("10", texto(linha, R.id.numcartao));
		assertEquals("1", texto(linha, R.id.codfilialconsumo));
		assertTrue(texto(linha, R.id.dtconsumo).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("24.40", texto(linha, R.id.totalconsumo));
		assertEquals("7 - JOAO", texto(linha, R.id.funconsumo));

		EditText cartao = (EditText) tela.findViewById(R.id.edtnumcartaoconsulta);
		assertTrue(cabeNoCampo(cartao, "Cartão/Mesa"));
		cartao.setText("20");
		// The keyboard's Done action alone runs the search, leaving only card 20.
		cartao.onEditorAction(EditorInfo.IME_ACTION_DONE);
		esperarLista(1);
		assertEquals("20", texto(comandas.getChildAt(0), R.id.numcartao));

		cartao.setText("");
		// Position 1 is the first branch after TODAS; choosing it reloads the list without a
		// click, leaving card 10.
		filiais.setSelection(1);
		esperarLista(1);
		assertEquals("10", texto(comandas.getChildAt(0), R.id.numcartao));

		filiais.setSelection(0);
		tela.findViewById(R.id.btnconsultarconsumos).performClick();
		esperarLista(2);

		abrirComanda(7, "2", 30);
		// A tab added on the server appears after this stop-and-return cycle without any click, so
		// returning to the screen reloads the list.
		controle.pause().stop().restart().start().resume();
		esperarLista(3);

		// Two searches at once on a back-end that stops answering: each closes its own progress dialog.
		int porta = servidor.getPorta();
		// The plain socket on the freed port queues connections in its backlog of 50 but never
		// reads or answers them. Closing it at the block's end drops them, so both searches fail
		// with the error toast.
		servidor.parar();
		try (ServerSocket parado = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress())) {
			tela.findViewById(R.id.btnconsultarconsumos).performClick();
			tela.findViewById(R.id.btnconsultarconsumos).performClick();
		}
		esperarToast("Erro ao conectar no Servidor!");
		esperarTarefas();
	}

	@Test
	public void alterarSoParaComandaPropria() {
		// Row 1 is another waiter's tab, so the edit button is hidden there.
		Dialog opcoes = tocar(comandas, 1);
		assertEquals(View.GONE, opcoes.findViewById(R.id.btnalterarConsumo).getVisibility());
		opcoes.dismiss();

		opcoes = tocar(comandas, 0);
		assertEquals(View.VISIBLE, opcoes.findViewById(R.id.btnalterarConsumo).getVisibility());
		// Editing starts LancamentoConsumoActivity with isedicao true and the tab itself, card 10,
		// as a serialized extra.
		opcoes.findViewById(R.id.btnalterarConsumo).performClick();
		Intent edicao = shadowOf(tela).getNextStartedActivity();
		assertEquals(LancamentoConsumoActivity.class.getName(), edicao.getComponent().getClassName());
		assertTrue(edicao.getBooleanExtra("isedicao", false));
		assertEquals(10L, ((Consumo) edicao.getSerializableExtra("consumo")).getNumcartao().longValue());
	}

	@Test
	public void verItensObservacaoEPartesDoKit() {
		tocar(comandas, 0).findViewById(R.id.btnVerItens).performClick();
		ListView itens = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listaItensPesquisa);
		shadowOf(itens).populateItems();
		// Only the two launched items are listed; the kit's parts are reached from the kit's own
		// row.
		assertEquals(2, itens.getAdapter().getCount());

		Dialog opcoes = tocar(itens, 0);
		// The first item is no kit, so its parts button is hidden, and an item with no note shows
		// the placeholder text.
		assertEquals(View.GONE, opcoes.findViewById(R.id.btnVerItensKit).getVisibility());
		opcoes.findViewById(R.id.btnVerObsItem).performClick();
		assertEquals("O ITEM NÃO TEM OBSERVAÇÃO",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtverobs)).getText().toString());

		opcoes = tocar(itens, 1);
		// The second item is a kit whose parts load in the background, so the list is awaited
		// until it holds two.
		opcoes.findViewById(R.id.btnVerItensKit).performClick();
		ListView partes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listaItensPesquisaKit);
		esperar(() -> partes.getAdapter() != null && partes.getAdapter().getCount() == 2);
	}
}
