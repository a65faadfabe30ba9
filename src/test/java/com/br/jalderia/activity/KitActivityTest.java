/*
 * Tests the kit screen of the waiter app against the local back-end server. abrirKit builds each
 * scenario: it opens a tab with a kit item through the back-end, logs waiter 7 in, loads the tab
 * on the launch screen, taps the kit line and starts KitActivity from the intent that screen
 * fired. partes and tocarParte reread the parts list and open a part's options dialog. The tests
 * cover adding and removing parts, returning to the launch screen, observations, price checks, and
 * read-only access for another waiter's tab.
 */
package com.br.jalderia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.br.jalderia.R;
import com.br.jalderia.TesteComServidor;
import com.br.jalderia.classes.ConsumoItens;
import com.br.jalderia.dialogs.DialogAddObs;
import com.br.jalderia.dialogs.DialogAddProduto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kit screen, reached from a kit item of a tab; behind the login of waiter 7. */
public class KitActivityTest extends TesteComServidor {

	/**
	 * Kept so a test can hand the kit screen's result back to the launch screen.
	 */
	private LancamentoConsumoActivity lancamento;

	/** Opens card 10 of branch 2, which holds the kit 200 made of 101 and twice 104, and its kit screen. */
	private KitActivity abrirKit(long codfunc) throws Exception {
		// The tab is created through the back-end before any screen starts; codfunc picks its
		// owner, so 7 gives an editable kit and any other code a read-only one.
		lancarItem(abrirComanda(codfunc, "2", 10), 200, 7891000200018L, "1", "19.90");
		// The configuration row must exist before the activity is built, because the screen reads
		// it when it starts.
		logarGarcom();
		lancamento = Robolectric.buildActivity(LancamentoConsumoActivity.class).setup().get();
		esperarTarefas();
		((Spinner) lancamento.findViewById(R.id.spfilial)).setSelection(1);
		((EditText) lancamento.findViewById(R.id.edtnumcartao)).setText("10");
		// Branch 2 sits at spinner position 1, so the card is looked up on the branch where
		// abrirKit opened the tab.
		lancamento.findViewById(R.id.btnbuscarconsumo).performClick();
		esperarTarefas();
		ListView itens = (ListView) lancamento.findViewById(R.id.listaConsumoItens);
		// populateItems creates the row views, without which getChildAt returns nothing to click.
		shadowOf(itens).populateItems();
		itens.performItemClick(itens.getChildAt(0), 0, 0);
		View verKit = ShadowDialog.getLatestDialog().findViewById(R.id.btnVerificarItensKit);
		// The options dialog shows the kit button only for a kit line; part 2 and a plain item
		// show it as GONE.
		assertEquals(View.VISIBLE, verKit.getVisibility());
		verKit.performClick();
		// The intent the launch screen fired is used to build KitActivity, carrying whatever
		// extras it set.
		KitActivity kit = Robolectric.buildActivity(KitActivity.class, shadowOf(lancamento).getNextStartedActivity()).setup().get();
		esperarTarefas();
		return kit;
	}

	/**
	 * Repopulates on each call, so counts and rows reflect the adapter after the latest reload.
	 */
	private static ListView partes(KitActivity kit) {
		ListView lista = (ListView) kit.findViewById(R.id.listaKit);
		shadowOf(lista).populateItems();
		return lista;
	}

	/**
	 * Returns the options dialog the tap opened, taken as the most recent dialog shown.
	 */
	private static Dialog tocarParte(KitActivity kit, int posicao) {
		ListView lista = partes(kit);
		lista.performItemClick(lista.getChildAt(posicao), posicao, 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void kitListaAdicionaERemoveParteEVoltaRecarrega() throws Exception {
		KitActivity kit = abrirKit(7);
		assertEquals("Kit - 200", kit.getTitle().toString());
		// Two parts listed for 101 and the double 104, and the first one carries sequence "1".
		assertEquals(2, partes(kit).getAdapter().getCount());
		assertEquals("1", ((TextView) partes(kit).getChildAt(0).findViewById(R.id.seqkit)).getText().toString());

		kit.findViewById(R.id.btnAddProdutoKit).performClick();
		DialogAddProduto dialogo = (DialogAddProduto) ShadowDialog.getLatestDialog();
		// A kit is no part of a kit: its barcode finds nothing here.
		dialogo.getEdtcodbarra().setText("7891000200018");
		dialogo.getEdtcodbarra().onEditorAction(EditorInfo.IME_ACTION_DONE);
		esperarTarefas();
		assertEquals("", dialogo.getDescricaoproduto().getText().toString());
		dialogo.getEdtcodigo().setText("102");
		dialogo.getEdtcodigo().onEditorAction(EditorInfo.IME_ACTION_DONE);
		esperarTarefas();
		assertEquals("BOLO DE CAFE", dialogo.getDescricaoproduto().getText().toString());
		dialogo.getBtnAdicionar().performClick();
		esperarTarefas();
		assertEquals("Item Inserido!", ShadowToast.getTextOfLatestToast());
		// Part 102 is added, taking the parts list from 2 to 3.
		assertEquals(3, partes(kit).getAdapter().getCount());

		Dialog opcoes = tocarParte(kit, 2);
		assertEquals(View.GONE, opcoes.findViewById(R.id.btnVerificarItensKit).getVisibility());
		opcoes.findViewById(R.id.btnRemoverProdKit).performClick();
		// The negative answer keeps the part, so the count stays at 3.
		responder(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, partes(kit).getAdapter().getCount());
		tocarParte(kit, 0).findViewById(R.id.btnRemoverProdKit).performClick();
		// Confirming removes part 0 (101), which leaves 104 at the head of the list.
		responder(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		esperarTarefas();
		assertEquals("Item Removido!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, partes(kit).getAdapter().getCount());
		assertEquals(104L, ((ConsumoItens) partes(kit).getAdapter().getItem(0)).getCodprod().longValue());

		// Going back finishes the kit screen with RESULT_OK, and passing that result to the launch
		// screen makes it reload the tab.
		kit.onBackPressed();
		assertTrue(kit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(kit).getResultCode());
		shadowOf(lancamento).receiveResult(new Intent(lancamento, KitActivity.class), Activity.RESULT_OK, null);
		esperarTarefas();
		// 27.90 is 19.90 plus 8.00, the unit price the lookup fills for product 102 in
		// LancamentoConsumoActivityTest.
		assertEquals("Total: R$ 27.90", ((TextView) lancamento.findViewById(R.id.txttotal)).getText().toString());
	}

	@Test
	public void observacaoDeParteEPrecoObrigatorio() throws Exception {
		KitActivity kit = abrirKit(7);
		tocarParte(kit, 1).findViewById(R.id.btnAdicioarObsItem).performClick();
		DialogAddObs obs = (DialogAddObs) ShadowDialog.getLatestDialog();
		obs.getEdtobs().setText("BEM ASSADO");
		obs.getBtnaddobs().performClick();
		esperarTarefas();
		assertEquals("Observação Adicionada!", ShadowToast.getTextOfLatestToast());
		// The new observation is read back from part 1 after the list reloads.
		assertEquals("BEM ASSADO", ((ConsumoItens) partes(kit).getAdapter().getItem(1)).getObs());

		// A part needs a price above zero.
		kit.findViewById(R.id.btnAddProdutoKit).performClick();
		DialogAddProduto dialogo = (DialogAddProduto) ShadowDialog.getLatestDialog();
		// Fields are set without the Done lookup, so only the zero price can fail the check.
		dialogo.getEdtcodbarra().setText("7891000100028");
		dialogo.getEdtcodigo().setText("102");
		dialogo.getPunitprod().setText("0");
		dialogo.getBtnAdicionar().performClick();
		assertEquals("Não foi possível determinar o valor unitário!", ShadowToast.getTextOfLatestToast());
		// The rejection leaves the dialog open for correction, with no server call made.
		assertTrue(dialogo.isShowing());
	}

	@Test
	public void kitDeOutroGarcomSoLeitura() throws Exception {
		// The tab belongs to waiter 8 while waiter 7 is logged in, so adding is disabled, removal
		// hidden and the observation field read-only.
		KitActivity kit = abrirKit(8);
		assertFalse(kit.findViewById(R.id.btnAddProdutoKit).isEnabled());
		Dialog opcoes = tocarParte(kit, 0);
		assertEquals(View.GONE, opcoes.findViewById(R.id.btnRemoverProdKit).getVisibility());
		opcoes.findViewById(R.id.btnAdicioarObsItem).performClick();
		assertFalse(((DialogAddObs) ShadowDialog.getLatestDialog()).getEdtobs().isEnabled());
	}
}
