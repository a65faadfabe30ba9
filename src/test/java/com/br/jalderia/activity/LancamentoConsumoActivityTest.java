/*
 * Tests the tab launch screen of the waiter app with waiter 7 logged in and the local back-end
 * server running. The helpers drive the screen the way a user would: iniciar builds it,
 * buscarCartao looks up a card, abrirInsercao opens the product dialog, and enter confirms a field
 * with Done; each waits until the progress dialogs close. The tests cover opening and resetting a
 * tab, empty, invalid and offline input, another waiter's tab, edit mode, insertion by barcode or
 * code, field checks, kits with a confirmation question, and the product search screen that hands
 * its choice back to the open dialog.
 */
package com.br.jalderia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.br.jalderia.R;
import com.br.jalderia.TesteComServidor;
import com.br.jalderia.Utils.UtilsComunicacao;
import com.br.jalderia.classes.Consumo;
import com.br.jalderia.classes.ConsumoItens;
import com.br.jalderia.dialogs.DialogAddObs;
import com.br.jalderia.dialogs.DialogAddProduto;

import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open a tab, add an item, product search, observations; behind the login of waiter 7. */
public class LancamentoConsumoActivityTest extends TesteComServidor {

	/**
	 * Field filled by iniciar; tela is the activity it built.
	 */
	private ActivityController<LancamentoConsumoActivity> controle;
	private LancamentoConsumoActivity tela;

	@Before
	public void abrirTela() {
		logarGarcom();
	}

	/**
	 * Takes an intent so edit-mode extras can reach the screen; the wait covers the branch loading
	 * started on creation.
	 */
	private void iniciar(Intent intent) {
		controle = Robolectric.buildActivity(LancamentoConsumoActivity.class, intent).setup();
		tela = controle.get();
		esperarTarefas();
	}

	private String texto(int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	/**
	 * The card is read from the field when the button is clicked, so the text must be set first.
	 */
	private void buscarCartao(String cartao) {
		((EditText) tela.findViewById(R.id.edtnumcartao)).setText(cartao);
		tela.findViewById(R.id.btnbuscarconsumo).performClick();
		esperarTarefas();
	}

	private ListView itens() {
		return (ListView) tela.findViewById(R.id.listaConsumoItens);
	}

	/**
	 * The add button is only enabled once a tab is open, so call this after buscarCartao.
	 */
	private DialogAddProduto abrirInsercao() {
		tela.findViewById(R.id.btnAddProduto).performClick();
		return (DialogAddProduto) ShadowDialog.getLatestDialog();
	}

	/**
	 * Done on the field runs the product lookup, and the wait lets its result fill the dialog.
	 */
	private static void enter(EditText campo, String valor) {
		campo.setText(valor);
		campo.onEditorAction(EditorInfo.IME_ACTION_DONE);
		esperarTarefas();
	}

	@Test
	public void cartaoAbreComandaEMenuTrocaReinicia() throws Exception {
		iniciar(new Intent());
		// Two branches are loaded; adding stays disabled until a tab is found.
		assertEquals(2, ((Spinner) tela.findViewById(R.id.spfilial)).getAdapter().getCount());
		assertFalse(tela.findViewById(R.id.btnAddProduto).isEnabled());

		buscarCartao("10");
		// Once a tab is open the card field and branch spinner lock, so the card cannot change
		// under it.
		assertEquals("Total: R$ 0.00", texto(R.id.txttotal));
		assertTrue(tela.findViewById(R.id.btnAddProduto).isEnabled());
		assertFalse(tela.findViewById(R.id.edtnumcartao).isEnabled());
		assertFalse(tela.findViewById(R.id.spfilial).isEnabled());

		// The menu's tab switch clears the card and unlocks the fields; the reset total is written
		// as "0.0", while a loaded tab shows two decimals.
		assertTrue(shadowOf(tela).clickMenuItem(R.id.trocacomanda));
		esperarTarefas();
		assertEquals("", texto(R.id.edtnumcartao));
		assertEquals("Total: R$ 0.0", texto(R.id.txttotal));
		assertTrue(tela.findViewById(R.id.edtnumcartao).isEnabled());
		assertFalse(tela.findViewById(R.id.btnAddProduto).isEnabled());

		// The same card again finds the tab just created instead of opening another.
		buscarCartao("10");
		assertEquals("Total: R$ 0.00", texto(R.id.txttotal));
		// The back-end's tab list for waiter 7 holds a single entry, showing the second search
		// reused the tab.
		assertEquals(1, UtilsComunicacao.comunicacaoWS("getconsumos/", "TODAS/null/7", null, "L",
				new TypeToken<List<Consumo>>(){}.getType(), null, urlacesso()).size());
	}

	@Test
	public void cartaoVazioReiniciaECartaoInvalidoDaErro() {
		iniciar(new Intent());
		// An empty card clears the screen and leaves it ready for input, with no toast.
		buscarCartao("");
		assertEquals("", texto(R.id.emptymessageitensconsumo));
		assertTrue(tela.findViewById(R.id.edtnumcartao).isEnabled());
		assertFalse(tela.findViewById(R.id.btnAddProduto).isEnabled());

		// A non-numeric card ends in the connection error, which is posted after the progress
		// dialog closes, hence esperarToast.
		buscarCartao("abc");
		esperarToast("Erro ao conectar no Servidor!");

		// Offline no branches arrive, so the screen closes.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LancamentoConsumoActivity semRede = Robolectric.buildActivity(LancamentoConsumoActivity.class).setup().get();
		assertEquals("Verifique sua conexão com a internet!", ShadowToast.getTextOfLatestToast());
		assertTrue(semRede.isFinishing());
	}

	@Test
	public void comandaDeOutroGarcomSoLeitura() throws Exception {
		// Waiter 8 opens card 20 on branch 1 with one item 101 at 4.50, and waiter 7 then looks it
		// up.
		Consumo outra = abrirComanda(8, "1", 20);
		lancarItem(outra, 101, 7891000100011L, "1", "4.50");
		iniciar(new Intent());
		buscarCartao("20");
		assertEquals("Usuário sem permissão para alterar o consumo pois o mesmo foi feito por outro usuário!", ShadowToast.getTextOfLatestToast());
		assertFalse(tela.findViewById(R.id.btnAddProduto).isEnabled());
		// The tab is still loaded and totalled even though editing is refused.
		assertEquals("Total: R$ 4.50", texto(R.id.txttotal));

		// Its observation can only be read.
		ListView lista = itens();
		shadowOf(lista).populateItems();
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAdicioarObsItem).performClick();
		DialogAddObs obs = (DialogAddObs) ShadowDialog.getLatestDialog();
		assertFalse(obs.getEdtobs().isEnabled());
		assertEquals(View.GONE, obs.getBtnaddobs().getVisibility());
		// With saving hidden, the cancel button reads "Fechar".
		assertEquals("Fechar", obs.getBtncancelaobs().getText().toString());
	}

	@Test
	public void edicaoReabreComandaDaPesquisa() throws Exception {
		Consumo c = abrirComanda(7, "2", 30);
		lancarItem(c, 105, 7891000100059L, "2", "3.50");
		Intent intent = new Intent();
		// The "isedicao" and "consumo" extras make the screen load the given tab at start instead
		// of waiting for a card.
		intent.putExtra("isedicao", true);
		intent.putExtra("consumo", c);
		iniciar(intent);
		assertEquals("30", texto(R.id.edtnumcartao));
		assertEquals("2", String.valueOf(((Spinner) tela.findViewById(R.id.spfilial)).getSelectedItem()));
		// 2 × 3.50 = 7.00 for the single item.
		assertEquals("Total: R$ 7.00", texto(R.id.txttotal));
		assertEquals(1, itens().getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "w360dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void adicionaItemPorCodigoDeBarrasEObservacao() {
		iniciar(new Intent());
		buscarCartao("10");
		DialogAddProduto dialogo = abrirInsercao();
		assertEquals("Inserção de Produto", tituloNaTela(dialogo));
		// The barcode lookup fills code, description, packaging, unit and price; the subtotal is 1
		// × 8.00.
		enter(dialogo.getEdtcodbarra(), "7891000100028");
		assertTrue(cabeNoCampo(dialogo.getEdtcodbarra(), "7891000100028"));
		assertEquals("102", dialogo.getEdtcodigo().getText().toString());
		assertEquals("BOLO DE CAFE", dialogo.getDescricaoproduto().getText().toString());
		assertEquals("FATIA", dialogo.getEmbprod().getText().toString());
		assertEquals("UN", dialogo.getUnprod().getText().toString());
		assertEquals("8.00", dialogo.getPunitprod().getText().toString());
		assertEquals("R$ 8.00", dialogo.getSubtot().getText().toString());

		dialogo.getQtdproduto().setText("2.5");
		dialogo.getQtdproduto().onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The quantity is reformatted to three decimals and the subtotal becomes 2.5 × 8.00 =
		// 20.00.
		assertEquals("2.500", dialogo.getQtdproduto().getText().toString());
		assertEquals("R$ 20.00", dialogo.getSubtot().getText().toString());

		dialogo.getBtnAdicionar().performClick();
		esperarTarefas();
		assertFalse(dialogo.isShowing());
		assertEquals("Total: R$ 20.00", texto(R.id.txttotal));
		assertEquals(1, itens().getAdapter().getCount());
		assertEquals("Item Inserido!", ShadowToast.getTextOfLatestToast());

		// After an insertion the screen asks about an observation; answering yes opens
		// DialogAddObs for the new item.
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja informar observação ao produto?", shadowOf(pergunta).getMessage().toString());
		responder(pergunta, DialogInterface.BUTTON_POSITIVE);
		DialogAddObs obs = (DialogAddObs) ShadowDialog.getLatestDialog();
		assertEquals("Observação do Item", tituloNaTela(obs));
		obs.getEdtobs().setText("SEM CALDA");
		obs.getBtnaddobs().performClick();
		esperarTarefas();
		assertEquals("Observação Adicionada!", ShadowToast.getTextOfLatestToast());
		assertEquals("SEM CALDA", ((ConsumoItens) itens().getAdapter().getItem(0)).getObs());
	}

	@Test
	public void observacaoDeItemTocado() throws Exception {
		// Item 101 at 4.50 already sits on waiter 7's card 10 of branch 1 when the screen opens.
		lancarItem(abrirComanda(7, "1", 10), 101, 7891000100011L, "1", "4.50");
		iniciar(new Intent());
		buscarCartao("10");
		ListView lista = itens();
		shadowOf(lista).populateItems();
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		Dialog opcoes = ShadowDialog.getLatestDialog();
		assertEquals("Selecione a opção: ", tituloNaTela(opcoes));
		// A plain item's options hide the kit button.
		assertEquals(View.GONE, opcoes.findViewById(R.id.btnVerificarItensKit).getVisibility());
		opcoes.findViewById(R.id.btnAdicioarObsItem).performClick();
		DialogAddObs obs = (DialogAddObs) ShadowDialog.getLatestDialog();
		obs.getEdtobs().setText("BEM QUENTE");
		obs.getBtnaddobs().performClick();
		esperarTarefas();
		assertEquals("Observação Adicionada!", ShadowToast.getTextOfLatestToast());
		assertFalse(obs.isShowing());
		assertEquals("BEM QUENTE", ((ConsumoItens) itens().getAdapter().getItem(0)).getObs());
	}

	@Test
	public void codigoSubtotalEChecagensDosCampos() {
		// The checks run in order, barcode, code, unit price, quantity, and stop at the first
		// failure, so the fields are emptied one at a time.
		iniciar(new Intent());
		buscarCartao("10");
		DialogAddProduto dialogo = abrirInsercao();
		dialogo.getBtnAdicionar().performClick();
		assertEquals("Informe o Código de Barras!", ShadowToast.getTextOfLatestToast());

		// Leaving the code field looks the product up too.
		dialogo.getEdtcodigo().requestFocus();
		dialogo.getEdtcodigo().setText("101");
		dialogo.getQtdproduto().requestFocus();
		esperarTarefas();
		assertEquals("7891000100011", dialogo.getEdtcodbarra().getText().toString());
		assertEquals("CAFE EXPRESSO", dialogo.getDescricaoproduto().getText().toString());

		dialogo.getEdtcodigo().setText("");
		dialogo.getBtnAdicionar().performClick();
		assertEquals("Informe o Código!", ShadowToast.getTextOfLatestToast());
		dialogo.getEdtcodigo().setText("101");
		dialogo.getPunitprod().setText("");
		dialogo.getBtnAdicionar().performClick();
		assertEquals("Não foi possível determinar o valor unitário!", ShadowToast.getTextOfLatestToast());
		dialogo.getPunitprod().setText("4.50");
		dialogo.getQtdproduto().setText("");
		dialogo.getBtnAdicionar().performClick();
		assertEquals("Informe a quantidade!", ShadowToast.getTextOfLatestToast());
		dialogo.getQtdproduto().setText("0");
		// The toast text matches the previous one, so the reset ensures the assertion sees a new
		// toast caused by the zero quantity.
		ShadowToast.reset();
		dialogo.getBtnAdicionar().performClick();
		assertEquals("Informe a quantidade!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialogo.isShowing());

		// An unknown code clears the form.
		enter(dialogo.getEdtcodigo(), "999");
		assertEquals("", dialogo.getDescricaoproduto().getText().toString());
		assertEquals("1", dialogo.getQtdproduto().getText().toString());
	}

	@Test
	public void kitSemEmbalagemPerguntaAntesDeInserir() {
		iniciar(new Intent());
		buscarCartao("10");
		DialogAddProduto dialogo = abrirInsercao();
		enter(dialogo.getEdtcodbarra(), "7891000200018");
		dialogo.getBtnAdicionar().performClick();
		// ProgressDialog extends AlertDialog, so the wait must skip the spinner to reach the
		// question.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		// The question names the part by its barcode at the end of the message.
		assertTrue(shadowOf(pergunta).getMessage().toString().endsWith("Código de Barras: 7891000100042"));
		// Answering no inserts nothing, and the list stays empty.
		responder(pergunta, DialogInterface.BUTTON_NEGATIVE);
		esperarTarefas();
		assertEquals(0, itens().getAdapter().getCount());

		dialogo = abrirInsercao();
		enter(dialogo.getEdtcodbarra(), "7891000200018");
		// Clearing the tracked alerts stops the wait from matching the previous question.
		ShadowAlertDialog.reset();
		dialogo.getBtnAdicionar().performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		responder(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		esperarTarefas();
		// Answering yes inserts kit 200 at 19.90 as one line with sequence 1.
		assertEquals("Total: R$ 19.90", texto(R.id.txttotal));
		ConsumoItens kit = (ConsumoItens) itens().getAdapter().getItem(0);
		assertEquals(200L, kit.getCodprod().longValue());
		assertEquals(1, kit.getSeqkit().intValue());

		// The server gone by the answer: the error is shown and the progress dialog closes.
		dialogo = abrirInsercao();
		enter(dialogo.getEdtcodbarra(), "7891000200018");
		ShadowAlertDialog.reset();
		dialogo.getBtnAdicionar().performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The server stops after the question appears, so the request sent by the yes answer
		// fails.
		servidor.parar();
		responder(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		esperarToast("Erro ao conectar no Servidor!");
		esperarTarefas();
		// On failure the insertion dialog stays open.
		assertTrue(dialogo.isShowing());
	}

	@Test
	public void buscaDeProdutoFiltraEDevolveProduto() {
		iniciar(new Intent());
		buscarCartao("10");
		DialogAddProduto dialogo = abrirInsercao();
		dialogo.getBtnbuscarproduto().performClick();
		Intent pedido = shadowOf(tela).getNextStartedActivity();
		// The search screen is asked for products of branch "1", the one selected on the launch
		// screen.
		assertEquals("1", pedido.getStringExtra("codfilial"));

		BuscarProdutoActivity busca = Robolectric.buildActivity(BuscarProdutoActivity.class, pedido).setup().get();
		esperarTarefas();
		ListView lista = (ListView) busca.findViewById(R.id.listaProdutosBusca);
		EditText descricao = (EditText) busca.findViewById(R.id.edtDescricaoProdBusca);
		// All 5 products are listed; typing "bo" filters live to 1, and after the added "Z" the
		// count stays 1.
		assertEquals(5, lista.getAdapter().getCount());
		descricao.setText("bo");
		assertEquals(1, lista.getAdapter().getCount());
		descricao.append("Z");
		assertEquals(1, lista.getAdapter().getCount());
		busca.findViewById(R.id.btnbuscarproduto).performClick();
		// The search button shows all 5 again.
		assertEquals(5, lista.getAdapter().getCount());
		descricao.setText("%cafe");
		// A leading % gives 3 matches, while plain "cafe" confirmed with Done gives 1.
		assertEquals(3, lista.getAdapter().getCount());
		descricao.setText("cafe");
		descricao.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, lista.getAdapter().getCount());

		shadowOf(lista).populateItems();
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		assertTrue(busca.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(busca).getResultCode());
		// The result is delivered with the original request intent, and the launch screen fills
		// the still-open dialog with product 101 and its 4.50 subtotal.
		shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, shadowOf(busca).getResultIntent());
		assertEquals("CAFE EXPRESSO", dialogo.getDescricaoproduto().getText().toString());
		assertEquals("101", dialogo.getEdtcodigo().getText().toString());
		assertEquals("R$ 4.50", dialogo.getSubtot().getText().toString());
	}

}
