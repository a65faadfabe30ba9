/*
 * Lets a user open the consumption for a card or table number at a chosen branch, see its items
 * and total, and add products or item notes. Each server call goes through UtilsComunicacao on a
 * new worker thread behind a ProgressDialog. The threads store results in fields such as
 * listaConsumo, produto, consumoItem and textomsg, then post the Runnable fields below to the UI
 * thread to redraw. The branch list must load before a card is searched, because later calls read
 * the selected Filial from the spinner. An item can only be added after carregarListaItens has set
 * consumo, since the new item takes its codconsumo.
 */
package com.br.jalderia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.br.jalderia.R;
import com.br.jalderia.Utils.Utils;
import com.br.jalderia.Utils.UtilsComunicacao;
import com.br.jalderia.adapter.AdapterItensConsumo;
import com.br.jalderia.adapter.AdapterProdutos;
import com.br.jalderia.classes.Configuracao;
import com.br.jalderia.classes.Consumo;
import com.br.jalderia.classes.ConsumoItens;
import com.br.jalderia.classes.Filial;
import com.br.jalderia.classes.Produto;
import com.br.jalderia.dialogs.DialogAddObs;
import com.br.jalderia.dialogs.DialogAddProduto;
import com.br.jalderia.dialogs.DialogOptionsConsumoItens;
import com.br.jalderia.service.ConfiguracaoService;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class LancamentoConsumoActivity extends ActionBarActivity {
	/**
	 * Built on the worker thread in popularFiliais from the server's branch list, and attached to
	 * the spinner only in atualizarFiliais on the UI thread.
	 */
	private ArrayAdapter<Filial> adapter;
	private Spinner spfilial;
	private EditText edcodcartao;
	private ImageButton btnbuscarconsumo;
	private FloatingActionButton btnAddProduto;
	private ListView listaConsumoItens;
	private TextView txttotalconsumo;
	/**
	 * Read from the "isedicao" extra; when true, the activity was opened for an existing
	 * consumption passed under the "consumo" extra.
	 */
	private Boolean isedicao;
	Bundle bundle;
	/**
	 * Set only by carregarListaItens to the first fetched consumption, and null until a card
	 * search succeeds; item insertion and every list refresh read its codconsumo, codfilial and
	 * numcartao.
	 */
	private Consumo consumo ;
	/**
	 * Item being inserted or annotated: built by the Adicionar button, replaced by the server's
	 * reply in inserirItem, set to the tapped item before a note, and cleared on cancel or clear.
	 */
	private ConsumoItens consumoItem;
	private ConsumoItens itemSelecionado;
	/**
	 * Gates the focus-loss product lookups in the add dialog; an Enter lookup sets it false so the
	 * focus change that follows does not search again, and filling or clearing the fields sets it
	 * back to true.
	 */
	private Boolean isFocusChange;
	/**
	 * Read by onCreateOptionsMenu to decide whether the card-change menu is inflated; true while a
	 * card is loaded.
	 */
	private Boolean isMenu;
	/**
	 * Lock flag set in carregarListaItens when another employee owns the consumption; it is handed
	 * to DialogAddObs and KitActivity.
	 */
	private Boolean isTrava;
	
	private Produto produto;
	
	/**
	 * Parameter read from getparametrogarcom; only the exact value "N" turns on the ownership lock
	 * in carregarListaItens.
	 */
	private String permiteTrocaGarcom;
	
	Configuracao config;
	/**
	 * Written by worker threads from getconsumos; carregarListaItens reads only index 0.
	 */
	private List<Consumo> listaConsumo;
	private List<Filial> listaFiliais;
	private List<Produto> listaProdutoBusca;
	AdapterItensConsumo<ConsumoItens> adapterItensConsumo;
	
	AdapterProdutos adapterProdutos;
	
	private ConfiguracaoService configuracaoService;
	
	/**
	 * Server base address, which is the host plus ":" and the port when a port is set, e.g. host h
	 * and port 8080 give h:8080; insercaoConsumoItem keeps it in this field so the kit
	 * confirmation thread can reuse it.
	 */
	private String urlacesso;
	
	/**
	 * Gson element type for the next comunicacaoWS list call; it is reassigned before each call so
	 * the reply is parsed as Consumo, Produto or Filial.
	 */
	Type listType;
	DialogAddProduto dialogAddProduto;
	DialogAddObs dialogAddObs;
	/**
	 * Every ProgressDialog.show stores into this one field, and each worker thread dismisses
	 * whatever the field holds when it finishes.
	 */
	ProgressDialog dialog;
	private String texto="";
	/**
	 * Set by a worker thread just before posting atualizadocomsucesso; the toast shows the value
	 * held when the Runnable runs.
	 */
	private String textomsg="";
	
	/**
	 * Updates the progress text from texto; dialog views must be touched on the UI thread, so this
	 * is meant for runOnUiThread.
	 */
	private Runnable changeMessage = new Runnable(){
		public void run(){
			dialog.setMessage(texto);
		}
	};
	
	/**
	 * Toasts textomsg and is used for both success and error messages.
	 */
	private Runnable atualizadocomsucesso = new Runnable(){
		public void run(){
			Toast.makeText(LancamentoConsumoActivity.this, textomsg, Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Runs once the branch list has loaded. In edit mode it restores the card number and branch,
	 * then calls lancamentoConsumo, which starts the consumption search.
	 */
	private Runnable atualizarFiliais = new Runnable(){
		public void run(){
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spfilial.setAdapter(adapter);
			if (bundle != null ){
				isedicao = bundle.getBoolean("isedicao");
				if (isedicao){
					Consumo c = (Consumo)bundle.getSerializable("consumo");
					edcodcartao.setText(String.valueOf(c.getNumcartao()));
					Filial f = new Filial(c.getCodfilial());
					// getPosition looks for an entry equal to a Filial built from the
					// consumption's codfilial, so the match depends on Filial.equals.
					spfilial.setSelection(adapter.getPosition(f));
					lancamentoConsumo();
				}
				
			}
		}
	};
	
	/**
	 * Shown after each insert. Sim opens DialogAddObs with no item, and its add button runs
	 * atualizarConsumoItens, which writes the note into consumoItem as returned by inserirItem.
	 */
	private Runnable addobs = new Runnable(){
		public void run(){
			final AlertDialog dialogSair= new AlertDialog.Builder(LancamentoConsumoActivity.this).create();
			dialogSair.setTitle("Informação");
			dialogSair.setMessage("Deseja informar observação ao produto?");
			dialogSair.setCancelable(true);
			dialogSair.setButton("Sim", new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogAddObs = new DialogAddObs(LancamentoConsumoActivity.this,null,isTrava);
					dialogAddObs.getBtnaddobs().setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							atualizarConsumoItens();							
						}
					});
					dialogAddObs.getBtncancelaobs().setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							dialogAddObs.dismiss();							
						}
					});
					dialogAddObs.setCanceledOnTouchOutside(false);
					dialogAddObs.show();
					dialogSair.dismiss();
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
	};
	/**
	 * Redraws the screen from the first fetched consumption and enables adding. It then clears
	 * isTrava and sets it again only if the ownership rule below applies.
	 */
	private Runnable carregarListaItens = new Runnable(){
		public void run(){
			consumo = listaConsumo.get(0);
			// A null total is shown as zero; the value is rounded by Utils.arredondamento before
			// display.
			txttotalconsumo.setText("Total: R$ " +String.valueOf(Utils.arredondamento(consumo.getTotal() == null ? new BigDecimal(0): consumo.getTotal())));
			adapterItensConsumo = new AdapterItensConsumo<>(LancamentoConsumoActivity.this, R.layout.prod_consumo_detalhe_list, consumo.getListaItens());
			listaConsumoItens.setAdapter(adapterItensConsumo);
			listaConsumoItens.setEmptyView(findViewById(R.id.emptymessageitensconsumo));
			btnAddProduto.setEnabled(true);
			isTrava = false;
			// Registers the item tap listener again after each reload, so the adapter set just
			// above is the one it reads from.
			acaoListaConsumo();
			// Locks only when the parameter is "N" and the consumption has a positive codfunc
			// different from the configured one, e.g. configured 7 with owner 12 locks, while
			// owner 0 or null does not lock.
			if (permiteTrocaGarcom != null && permiteTrocaGarcom.equals("N")){
				if (consumo.getCodfunc() != null && consumo.getCodfunc() >0 ){
					if (!consumo.getCodfunc().equals(Long.valueOf(config.getCodfunc()))){
						btnAddProduto.setEnabled(false);
						isTrava = true;
						Toast.makeText(LancamentoConsumoActivity.this, "Usuário sem permissão para alterar o consumo pois o mesmo foi feito por outro usuário!", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};
	
	/**
	 * Copies the looked-up produto into the add dialog. The quantity defaults to 1, so the
	 * subtotal is the unit price rounded, e.g. pvenda 4.50 shows "R$ " plus the rounded 4.50. It
	 * then focuses and selects the quantity and re-enables focus lookups.
	 */
	private Runnable preencherDadosProduto = new Runnable(){
		public void run(){
			dialogAddProduto.getEdtcodbarra().setText(String.valueOf(produto.getCodbarra()));
			dialogAddProduto.getEdtcodigo().setText(String.valueOf(produto.getCodprod()));
			dialogAddProduto.getDescricaoproduto().setText(produto.getDescricao());
			dialogAddProduto.getEmbprod().setText(produto.getEmbalagem());
			dialogAddProduto.getUnprod().setText(produto.getUnidade());
			dialogAddProduto.getQtdproduto().setText("1");
			dialogAddProduto.getPunitprod().setText(String.valueOf(produto.getPvenda()));
			// Multiplies by the default quantity of 1 so the subtotal follows the same rounding
			// path as the quantity editor.
			BigDecimal sub = produto.getPvenda().multiply(new BigDecimal(1));
			sub = Utils.arredondamento(sub);
			dialogAddProduto.getSubtot().setText(String.valueOf("R$ " + sub));
			dialogAddProduto.getQtdproduto().requestFocus();
			dialogAddProduto.getQtdproduto().selectAll();
			isFocusChange = true;
		}
	};
	/**
	 * Wraps the method so a worker thread can post it to the UI thread.
	 */
	private Runnable limparDadosInsercaoProduto = new Runnable(){
		public void run(){
			limparDadosInsercaoProduto();
		}
	};
	
	/**
	 * Kit message from verificaPossuiKit with each "|" turned into ";" for display in the
	 * confirmation.
	 */
	private String mensagemKit = "";
	/**
	 * Asked when verificaPossuiKit returns a non-empty message. The progress dialog from
	 * insercaoConsumoItem is still open here, and both buttons close it: Sim does so after
	 * inserting on a new thread, and Não does so without inserting.
	 */
	private Runnable produtosSemEmb = new Runnable(){
		public void run(){
			final AlertDialog dialogSair= new AlertDialog.Builder(LancamentoConsumoActivity.this).create();	
			dialogSair.setTitle("Confirmaçao");
			dialogSair.setMessage("Existe produto(s) do kit sem embalagem, deseja continuar a adicionar o kit? \n Código de Barras: "+ mensagemKit);
			dialogSair.setCancelable(true);
			dialogSair.setButton("Sim", new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The insert goes to the server, so it runs on a worker thread like the others.
					new Thread() {
						public void run(){
							try {
								Looper.prepare();
								// Reuses the urlacesso field that insercaoConsumoItem built before
								// posting this confirmation.
								inserirItem(urlacesso);
								LancamentoConsumoActivity.this.dialog.dismiss();
								Thread.interrupted();
								dialogSair.dismiss();
								dialogAddProduto.dismiss();
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								LancamentoConsumoActivity.this.dialog.dismiss();
								textomsg = "Erro ao conectar no Servidor!";				
								runOnUiThread(atualizadocomsucesso);
								Thread.interrupted();
							} catch (IOException e) {
								e.printStackTrace();
								LancamentoConsumoActivity.this.dialog.dismiss();
								textomsg = "Erro ao conectar no Servidor!";				
								runOnUiThread(atualizadocomsucesso);
								Thread.interrupted();
							} catch (Exception e) {
								e.printStackTrace();
								LancamentoConsumoActivity.this.dialog.dismiss();
								textomsg = "Erro ao conectar no Servidor!";				
								runOnUiThread(atualizadocomsucesso);
								Thread.interrupted();
							}
						}
					}.start();
				}
			});
			dialogSair.setButton2("Não", new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogSair.dismiss();
					dialogAddProduto.dismiss();
					LancamentoConsumoActivity.this.dialog.dismiss();
					Thread.interrupted();
				}
			});
			dialogSair.show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lancamento_consumo);
		configuracaoService = new ConfiguracaoService(this);
		config = configuracaoService.retornarConfiguracao();
		spfilial = (Spinner)findViewById(R.id.spfilial);
		edcodcartao = (EditText) findViewById(R.id.edtnumcartao);
		btnbuscarconsumo = (ImageButton)findViewById(R.id.btnbuscarconsumo);
		btnAddProduto = (FloatingActionButton)findViewById(R.id.btnAddProduto);
		listaConsumoItens = (ListView)findViewById(R.id.listaConsumoItens);
		txttotalconsumo = (TextView)findViewById(R.id.txttotal);
		isedicao = false;
		final Intent intent = getIntent();
		// May be null when no extras were sent; atualizarFiliais checks for that before reading
		// edit-mode values.
		bundle = intent.getExtras();
		isTrava = false;
		// The values set after this call are in place before atualizarFiliais runs, because that
		// Runnable is queued on this same UI thread.
		popularFiliais();
		btnAddProduto.setEnabled(false);
		isFocusChange = false;
		consumo = null;
		consumoItem = null;
		itemSelecionado = null;
		isMenu = false;
		edcodcartao.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Either a hardware Enter or the keyboard Done action starts the search; returning
				// false lets the default editor handling go on.
				if ((event != null && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))||(actionId == EditorInfo.IME_ACTION_DONE)) {
					
					lancamentoConsumo();
				}
				return false;
			}
		});
		btnbuscarconsumo.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				lancamentoConsumo();
				
			}
		});
		btnAddProduto.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				// Requires a card number only; the button itself stays disabled until
				// carregarListaItens enables it.
				if ((edcodcartao.getText() != null) && (edcodcartao.getText().toString() != null) && (!edcodcartao.getText().toString().equals(""))){
					dialogAddProduto = new DialogAddProduto(LancamentoConsumoActivity.this);					
					// Set true before the listeners are attached, so leaving a code field in the
					// new dialog triggers a lookup.
					isFocusChange = true;
					acoesDialogAddProduto();
					dialogAddProduto.setCanceledOnTouchOutside(false);
					dialogAddProduto.show();
				}else {
					Toast.makeText(LancamentoConsumoActivity.this, "Por favor, insira o código do cartão/mesa", Toast.LENGTH_LONG).show();
				}				
			}
		});
		
	}
	
	/**
	 * With a card number it searches, locks the card and branch fields and shows the menu. With an
	 * empty field it resets the list, total and fields to their initial state.
	 */
	private void lancamentoConsumo(){
		String codcartao = edcodcartao.getText().toString();
		// Requires the spinner adapter to be set, which happens only after popularFiliais
		// succeeds.
		String codfilial = ((Filial)spfilial.getSelectedItem()).getCodfilial();
		if  (!(codcartao == null) && !(codcartao.equals(""))) {
			buscarConsumo(codcartao, codfilial);
			isMenu = true;
			enableDisableCamposConsumo(false);
			// Makes the system call onCreateOptionsMenu again so the new isMenu value takes
			// effect.
			invalidateOptionsMenu();
			
		} else {
			adapterItensConsumo = new AdapterItensConsumo<>(this, R.layout.prod_consumo_detalhe_list, new ArrayList<ConsumoItens>());
			listaConsumoItens.setAdapter(adapterItensConsumo);
			TextView empty = (TextView) findViewById(R.id.emptymessageitensconsumo);
			empty.setText("");
			listaConsumoItens.setEmptyView(empty);
			btnAddProduto.setEnabled(false);
			enableDisableCamposConsumo(true);
			isMenu = false;
			invalidateOptionsMenu();
			txttotalconsumo.setText("Total: R$ 0.0");
		}

	}
	private void enableDisableCamposConsumo(Boolean enable) {
		spfilial.setEnabled(enable);
		edcodcartao.setEnabled(enable);
	};

	/**
	 * Wires the buttons and fields of the current dialogAddProduto, so it must be called again for
	 * each new dialog instance.
	 */
	private void acoesDialogAddProduto(){
		dialogAddProduto.getBtnbuscarproduto().setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				String codfilial = ((Filial)spfilial.getSelectedItem()).getCodfilial();	
				Intent intent = new Intent(LancamentoConsumoActivity.this,BuscarProdutoActivity.class); 
				Bundle bundle = new Bundle();
				bundle.putSerializable("config", config);
				bundle.putString("codfilial", codfilial);
				intent.putExtras(bundle);
				// Request code 2 is handled in onActivityResult, which fills the dialog from the
				// "prod" extra.
				startActivityForResult(intent, 2);		
				
			}
		});
		
		dialogAddProduto.getBtnCancelar().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				consumoItem =null;
				dialogAddProduto.dismiss();
			}
		});
		dialogAddProduto.getBtnAdicionar().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are parsed only after validarCampos has checked that the codes, price and
				// quantity are present.
				if (validarCampos()){
					String codprod= dialogAddProduto.getEdtcodigo().getText().toString();
					String codbarra= dialogAddProduto.getEdtcodbarra().getText().toString();
					BigDecimal qt =  new BigDecimal(dialogAddProduto.getQtdproduto().getText().toString());
					Long numcartao =  Long.valueOf(edcodcartao.getText().toString());
					String codfilial = ((Filial)spfilial.getSelectedItem()).getCodfilial();
					BigDecimal punit = new BigDecimal(dialogAddProduto.getPunitprod().getText().toString());
					consumoItem = new ConsumoItens();
					consumoItem.setCodprod(Long.valueOf(codprod));
					consumoItem.setCodbarra(Long.valueOf(codbarra));
					consumoItem.setQt(qt);
					consumoItem.setNumcartao(numcartao);
					consumoItem.setCodfilial(codfilial);
					consumoItem.setCodfunc(config.getCodfunc());
					// Reads consumo, which carregarListaItens set when the card was loaded.
					consumoItem.setCodconsumo(consumo.getCodconsumo());
					consumoItem.setPunit(punit);
					insercaoConsumoItem();
				}
				
			}
		});
		dialogAddProduto.getEdtcodbarra().setOnEditorActionListener(new OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An Enter on the barcode field searches by barcode only, passing null for the
				// code; isFocusChange is cleared first so the focus loss that follows does not
				// repeat the request.
				if ((event != null && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))||(actionId == EditorInfo.IME_ACTION_DONE)) {
					
				String codbarra = dialogAddProduto.getEdtcodbarra().getText().toString();
				String codfilial = ((Filial)spfilial.getSelectedItem()).getCodfilial();
				if (codbarra != null && !codbarra.equals("")) {
					isFocusChange = false;
					buscarProdutoCod(codbarra,null,codfilial);
				}	else {
					limparDadosInsercaoProduto();
					}
				}
				return false;
			}
		});
		dialogAddProduto.getEdtcodigo().setOnEditorActionListener(new OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((event != null && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))||(actionId == EditorInfo.IME_ACTION_DONE)) {
					
				String cod = dialogAddProduto.getEdtcodigo().getText().toString();
				String codfilial = ((Filial)spfilial.getSelectedItem()).getCodfilial();
				if (cod != null && !cod.equals("")) {
					isFocusChange = false;
					buscarProdutoCod(null,cod,codfilial);
				}	else {
					limparDadosInsercaoProduto();
					}
				}
				return false;
			}
		});
		dialogAddProduto.getEdtcodbarra().setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when focus leaves the field and lookups are enabled; an emptied field
				// clears the whole product area instead of searching.
				if ((!hasFocus) && (isFocusChange)){		
					String codbarra = dialogAddProduto.getEdtcodbarra().getText().toString();
					String codfilial = ((Filial)spfilial.getSelectedItem()).getCodfilial();
					if  (codbarra == null || codbarra.equals("")) {
						limparDadosInsercaoProduto();
					}	else {
						buscarProdutoCod(codbarra,null,codfilial);	
					}
				}
			}
		});
		
		dialogAddProduto.getEdtcodigo().setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ((!hasFocus) && (isFocusChange)){	
					
					String cod = dialogAddProduto.getEdtcodigo().getText().toString();
					String codfilial = ((Filial)spfilial.getSelectedItem()).getCodfilial();
					if (cod == null || cod.equals("")) {
						limparDadosInsercaoProduto();
					}	
					else {
						buscarProdutoCod(null,cod,codfilial);	
					}
				}
			}
		});
		
		dialogAddProduto.getQtdproduto().setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Opens the soft keyboard as soon as the quantity gets focus, which
				// preencherDadosProduto requests after a lookup.
				if (hasFocus){	
					InputMethodManager imgr = (InputMethodManager) getSystemService(LancamentoConsumoActivity.this.INPUT_METHOD_SERVICE);
				    imgr.showSoftInput(v,InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		
		dialogAddProduto.getQtdproduto().setOnEditorActionListener(new OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Rounds the quantity to three decimals, writes it back and recomputes the
				// subtotal, e.g. quantity 2 with unit 4.50 multiplies to 9 before
				// Utils.arredondamento; nothing changes unless both fields are filled.
				if ((event != null && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))||(actionId == EditorInfo.IME_ACTION_DONE)) {	
					String qtstr = dialogAddProduto.getQtdproduto().getText().toString();
					String punitstr = dialogAddProduto.getPunitprod().getText().toString();
					BigDecimal qt = new BigDecimal(0);
					BigDecimal punit= new BigDecimal(0);
					if (qtstr != null && !qtstr.equals("") && punitstr != null && !punitstr.equals("")) {
						qt =  new BigDecimal(qtstr);
						qt = Utils.arredondamento3Casas(qt);
						punit =  new BigDecimal(punitstr);
						BigDecimal sub = qt.multiply(punit);
						sub = Utils.arredondamento(sub);
						dialogAddProduto.getSubtot().setText(String.valueOf("R$ " + sub));
						dialogAddProduto.getQtdproduto().setText(String.valueOf(qt));
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Checks the barcode, code, unit price and quantity in that order and stops at the first
	 * failure with a toast and focus on that field. A barcode or code of "0" counts as missing,
	 * and a quantity of 0 or below is rejected.
	 */
	private boolean validarCampos(){
		boolean ok = true;
		if ( dialogAddProduto.getEdtcodbarra() == null || dialogAddProduto.getEdtcodbarra().getText() == null ||
			 dialogAddProduto.getEdtcodbarra().getText().toString().equals("") || (dialogAddProduto.getEdtcodbarra().getText().toString().equals("0"))){
			ok =false;
			Toast.makeText(LancamentoConsumoActivity.this, "Informe o Código de Barras!", Toast.LENGTH_LONG).show();	
			dialogAddProduto.getEdtcodbarra().requestFocus();			
		}
		else if ( dialogAddProduto.getEdtcodigo() == null || dialogAddProduto.getEdtcodigo().getText() == null ||
				 dialogAddProduto.getEdtcodigo().getText().toString().equals("") || (dialogAddProduto.getEdtcodigo().getText().toString().equals("0"))) {
			ok =false;	
			Toast.makeText(LancamentoConsumoActivity.this, "Informe o Código!", Toast.LENGTH_LONG).show();	
			dialogAddProduto.getEdtcodigo().requestFocus();
		}
		else if (dialogAddProduto.getPunitprod() == null || dialogAddProduto.getPunitprod().getText() == null ||
				dialogAddProduto.getPunitprod().getText().toString().equals("")){
			ok =false;	
			Toast.makeText(LancamentoConsumoActivity.this, "Não foi possível determinar o valor unitário!", Toast.LENGTH_LONG).show();	
			// The unit price comes only from a lookup, so focus goes back to the barcode field
			// rather than the price.
			dialogAddProduto.getEdtcodbarra().requestFocus();	
		}
		else if (dialogAddProduto.getQtdproduto() == null || dialogAddProduto.getQtdproduto().getText() == null ||
				dialogAddProduto.getQtdproduto().getText().toString().equals("")){
			ok =false;	
			Toast.makeText(LancamentoConsumoActivity.this, "Informe a quantidade!", Toast.LENGTH_LONG).show();	
			dialogAddProduto.getQtdproduto().requestFocus();	
		}
		else {
			Double qt = new Double(dialogAddProduto.getQtdproduto().getText().toString());
			if (qt == null || qt <=0){
				ok =false;	
				Toast.makeText(LancamentoConsumoActivity.this, "Informe a quantidade!", Toast.LENGTH_LONG).show();	
				dialogAddProduto.getQtdproduto().requestFocus();	
			}
		}
	
		return ok;
	}
	
	
	/**
	 * Runs on a worker thread. It sends the item to inserirConsumoItem and keeps the server's
	 * reply as consumoItem so a later note applies to the stored item. It then refetches the
	 * consumption and posts the reload, the note prompt and the success toast, which run in that
	 * order.
	 */
	private void inserirItem(String urlacesso) throws ClientProtocolException, IOException{		
		consumoItem = (ConsumoItens) UtilsComunicacao.comunicacaoWSEnvio("inserirConsumoItem/", consumoItem, urlacesso,consumoItem);
		listaConsumo = new ArrayList<Consumo>();
		listType = new TypeToken<List<Consumo>>(){}.getType();
		// The path is branch/card/employee, e.g. "1/25/7" for branch 1, card 25 and employee 7.
		listaConsumo = UtilsComunicacao.comunicacaoWS("getconsumos/", consumo.getCodfilial()+ "/"+ consumo.getNumcartao()+ "/"+ config.getCodfunc(), null, "L", listType, listaConsumo, urlacesso);
		
		runOnUiThread(carregarListaItens);
		
		runOnUiThread(addobs);
		textomsg = "Item Inserido!";				
		runOnUiThread(atualizadocomsucesso);
	}
	
	/**
	 * Builds the address, then asks verificaPossuiKit about the product with the path
	 * codprod/codfilial. A non-empty reply defers the insert to produtosSemEmb and leaves the
	 * progress and add dialogs open; an empty one inserts at once and closes both.
	 */
	private void insercaoConsumoItem(){
		if (Utils.isOnline(this)){ 
			dialog = ProgressDialog.show(this, "Aguarde...", "Inserindo Item...");
			new Thread() {
				public void run(){
					// Stored in the field instead of a local so the produtosSemEmb thread can
					// reuse it.
					urlacesso = config.getHost();
					try{
						Looper.prepare();
						
						if (config.getPorta() != null && !config.getPorta().equals("")){
							urlacesso += ":"+config.getPorta();
						}
						String msgkit = "";
						msgkit = (String) UtilsComunicacao.comunicacaoWSObj("verificaPossuiKit/", consumoItem.getCodprod()+ "/"+ consumoItem.getCodfilial(),msgkit, urlacesso);
						if (msgkit != null && !msgkit.equals("")){
							mensagemKit = msgkit.replace("|", ";");
							runOnUiThread(produtosSemEmb);
							
						}else {
							inserirItem(urlacesso);
							dialogAddProduto.dismiss();							
							dialog.dismiss();								
							Thread.interrupted();
						}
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
					}  catch (Exception e) {
						e.printStackTrace();
						dialog.dismiss();
						textomsg = "Erro ao conectar no Servidor!";				
						runOnUiThread(atualizadocomsucesso);
						Thread.interrupted();
					}
				}		
			}.start();
		}else {			
			Toast.makeText(LancamentoConsumoActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Exactly one of codbarra and codigo is passed as null, and it is joined into the path as the
	 * text "null", e.g. barcode 789 in branch 1 gives "789/null/1".
	 */
	private void buscarProdutoCod(final String codbarra,final String codigo,final String codfilial){
		if (Utils.isOnline(this)){ 
			dialog = ProgressDialog.show(LancamentoConsumoActivity.this, "Aguarde...", "Buscando Produto...");
			new Thread() {
				public void run(){
					
					try{
						Looper.prepare();
						String urlacesso = config.getHost();
						if (config.getPorta() != null && !config.getPorta().equals("")){
							urlacesso += ":"+config.getPorta();
						}
						List<Produto> listaProduto = new ArrayList<Produto>();
						listType = new TypeToken<List<Produto>>(){}.getType();
						listaProduto = UtilsComunicacao.comunicacaoWS("produtosCodigo/", codbarra +"/"+codigo+ "/"+ codfilial, null, "L", listType, listaProduto, urlacesso);				
						if (listaProduto != null && !listaProduto.isEmpty()) {
							// Only the first match is used; an empty or null reply clears the
							// dialog fields, including the code that was typed.
							produto = listaProduto.get(0);
							runOnUiThread(preencherDadosProduto);
						}else{
							runOnUiThread(limparDadosInsercaoProduto);
							
						}	
						
						dialog.dismiss();
						Thread.interrupted();
					}  catch (ClientProtocolException e) {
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
			}.start();
		}else {			
			Toast.makeText(LancamentoConsumoActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Sends the note text inside consumoItem to atualizarConsumoItens. Only a reply of exactly
	 * "OK" counts as success, and in that case the consumption is refetched and redrawn.
	 */
	private void atualizarConsumoItens(){
		if (Utils.isOnline(this)){ 
			dialog = ProgressDialog.show(this, "Aguarde...", "Atualizando Item...");
			new Thread() {
				public void run(){
					
					try{
						Looper.prepare();
						String urlacesso = config.getHost();
						if (config.getPorta() != null && !config.getPorta().equals("")){
							urlacesso += ":"+config.getPorta();
						}
						// The note is read from the dialog on this worker thread and stored on
						// consumoItem before it is sent.
						String obs = dialogAddObs.getEdtobs().getText().toString();
						consumoItem.setObs(obs);
						String retornoAtualizacao = "";
						retornoAtualizacao = (String) UtilsComunicacao.comunicacaoWSEnvio("atualizarConsumoItens/", consumoItem, urlacesso, retornoAtualizacao);				
						
						if (retornoAtualizacao != null && retornoAtualizacao.equals("OK")){
							listaConsumo = new ArrayList<Consumo>();
							listType = new TypeToken<List<Consumo>>(){}.getType();							
							listaConsumo = UtilsComunicacao.comunicacaoWS("getconsumos/", consumo.getCodfilial()+ "/"+ consumo.getNumcartao()+ "/"+ config.getCodfunc(), null, "L", listType, listaConsumo, urlacesso);
							runOnUiThread(carregarListaItens);
							textomsg = "Observação Adicionada!";
							runOnUiThread(atualizadocomsucesso);
						}else {
							textomsg = "Erro ao inserir Observação do Item!";
							runOnUiThread(atualizadocomsucesso);
						}
						
						// The note dialog closes after both an "OK" and a rejected reply; on an
						// exception it stays open.
						dialogAddObs.dismiss();
						dialog.dismiss();
						Thread.interrupted();
					}  catch (ClientProtocolException e) {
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
			}.start();
		}else {			
			Toast.makeText(LancamentoConsumoActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Fetches the consumption for this branch, card and employee. A null or empty reply creates
	 * one through inserirConsumo and refetches it with the keys the server returned, so searching
	 * an unknown card opens a new consumption.
	 */
	private void buscarConsumo(final String codcartao,final String codfilial){
		if (Utils.isOnline(this)){ 
			dialog = ProgressDialog.show(LancamentoConsumoActivity.this, "Aguarde...", "Buscando Consumo...");
			new Thread() {
				public void run(){
					
					try{
						Looper.prepare();
						String urlacesso = config.getHost();
						if (config.getPorta() != null && !config.getPorta().equals("")){
							urlacesso += ":"+config.getPorta();
						}
						listaConsumo = new ArrayList<Consumo>();
						listType = new TypeToken<List<Consumo>>(){}.getType();
						listaConsumo = UtilsComunicacao.comunicacaoWS("getconsumos/", codfilial+ "/"+ codcartao+ "/"+ config.getCodfunc(), null, "L", listType, listaConsumo, urlacesso);
						if ((listaConsumo != null) && (!listaConsumo.isEmpty())){
							runOnUiThread(carregarListaItens);
						}else {
							Consumo c = new Consumo();
							c.setCodfilial(codfilial);
							c.setCodfunc(Long.valueOf(config.getCodfunc()));
							// The card text is parsed as a Long here, so it must be numeric for a
							// new consumption to be created.
							c.setNumcartao(Long.valueOf(codcartao));
							Consumo c1 = (Consumo) UtilsComunicacao.comunicacaoWSEnvio("inserirConsumo/", c, urlacesso, c);
							listaConsumo = UtilsComunicacao.comunicacaoWS("getconsumos/", c1.getCodfilial() + "/"+ c1.getNumcartao() + "/"+ c1.getCodfunc(), null, "L", listType, listaConsumo, urlacesso);
							runOnUiThread(carregarListaItens);
						}
						dialog.dismiss();
						Thread.interrupted();
					}  catch (ClientProtocolException e) {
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
			}.start();
		}else {			
			Toast.makeText(LancamentoConsumoActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Loads the branches for the configured employee and the ownership parameter. Being offline or
	 * any failure closes the activity with finish, since no other action can run without a
	 * selected branch.
	 */
	private void popularFiliais(){
		if (Utils.isOnline(this)){ 
			dialog = ProgressDialog.show(this, "Aguarde...", "Buscando Filiais ...");
			new Thread() {
				public void run(){
					
					try{
						Looper.prepare();
						String urlacesso = config.getHost();
						if (config.getPorta() != null && !config.getPorta().equals("")){
							urlacesso += ":"+config.getPorta();
						}
						List<Filial> listaFiliais = new ArrayList<Filial>();
						listType = new TypeToken<List<Filial>>(){}.getType();
						listaFiliais = UtilsComunicacao.comunicacaoWS("filiais/", config.getCodfunc(), null, "L", listType, listaFiliais, urlacesso);				
						adapter = new ArrayAdapter<Filial>(LancamentoConsumoActivity.this, android.R.layout.simple_spinner_item, listaFiliais);
						// Reset to "" and passed as the result template, so comunicacaoWSObj can
						// return it as a String.
						permiteTrocaGarcom = "";
						permiteTrocaGarcom = (String) UtilsComunicacao.comunicacaoWSObj("getparametrogarcom/", null,permiteTrocaGarcom, urlacesso);
						// Dismissed first: in edit mode atualizarFiliais puts the consumo's own
						// progress dialog in the shared field.
						dialog.dismiss();
						runOnUiThread(atualizarFiliais);					
						Thread.interrupted();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						dialog.dismiss();
						textomsg = "Erro ao conectar no Servidor!";				
						runOnUiThread(atualizadocomsucesso);
						Thread.interrupted();
						finish();
					} catch (IOException e) {
						e.printStackTrace();
						dialog.dismiss();
						textomsg = "Erro ao conectar no Servidor!";				
						runOnUiThread(atualizadocomsucesso);
						Thread.interrupted();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						dialog.dismiss();
						textomsg = "Erro ao conectar no Servidor!";				
						runOnUiThread(atualizadocomsucesso);
						Thread.interrupted();
						finish();
					}
				}		
			}.start();
		}else {			
			Toast.makeText(LancamentoConsumoActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	/**
	 * Tapping an item opens its options dialog. The note button edits that item, and the kit
	 * button opens KitActivity with request code 1, whose OK result reloads the consumption.
	 */
	private void acaoListaConsumo(){
		listaConsumoItens.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				itemSelecionado = (ConsumoItens)listaConsumoItens.getAdapter().getItem(position);
				final DialogOptionsConsumoItens options = new DialogOptionsConsumoItens(LancamentoConsumoActivity.this, itemSelecionado,false);
				options.getBtnAdicionarObsItem().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Points consumoItem at the tapped item so atualizarConsumoItens annotates
						// that item and not the last inserted one.
						consumoItem = itemSelecionado;
						dialogAddObs = new DialogAddObs(LancamentoConsumoActivity.this, itemSelecionado, isTrava);
						dialogAddObs.getBtnaddobs().setOnClickListener(new OnClickListener() {						
							@Override
							public void onClick(View v) {
								atualizarConsumoItens();
								options.dismiss();
							}
						});
						dialogAddObs.getBtncancelaobs().setOnClickListener(new OnClickListener() {						
							@Override
							public void onClick(View v) {
								dialogAddObs.dismiss();							
							}
						});
						dialogAddObs.setCanceledOnTouchOutside(false);
						dialogAddObs.show();
						
					}
				});
				options.getBtnVerificarItemKit().setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LancamentoConsumoActivity.this, KitActivity.class); 					
						Bundle bundle = new Bundle();
						bundle.putSerializable("item", itemSelecionado);
						bundle.putSerializable("config", config);
						bundle.putBoolean("istrava", isTrava);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
						options.dismiss();
						
						
					}
				});
				options.setCanceledOnTouchOutside(false);
				options.show();
				
			}
		});
	}
	
	/**
	 * Empties every product field, sets the quantity back to "1", drops the pending and selected
	 * items and re-enables focus lookups.
	 */
	private void limparDadosInsercaoProduto(){
		dialogAddProduto.getEdtcodbarra().setText("");
		dialogAddProduto.getEdtcodigo().setText("");
		dialogAddProduto.getDescricaoproduto().setText("");
		dialogAddProduto.getEmbprod().setText("");
		dialogAddProduto.getUnprod().setText("");
		dialogAddProduto.getQtdproduto().setText("1");
		dialogAddProduto.getPunitprod().setText("");
		dialogAddProduto.getSubtot().setText("");
		consumoItem =null;
		itemSelecionado = null;
		isFocusChange = true;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				buscarConsumo(String.valueOf(consumo.getNumcartao()),consumo.getCodfilial());
				break;
			case 2:
				if (data.hasExtra("prod")) {	
					produto = (Produto) data.getExtras().getSerializable("prod");		
					// This callback already runs on the UI thread, so the Runnable executes at
					// once.
					runOnUiThread(preencherDadosProduto);
				}				
			default:
				break;
			}
			
						
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.		
		if (isMenu) {
			getMenuInflater().inflate(R.menu.menu_troca_comanda, menu);
		}
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok;
		int id = item.getItemId();
		// The card-change item resets the screen, and any other item goes to the default handling.
		if (id == R.id.trocacomanda) {
			trocaConsumo();
			ok = true;
		}else { ok = super.onOptionsItemSelected(item);}
		return ok;
	}
	/**
	 * Returns the screen to card selection: it empties the list and total, disables adding,
	 * unlocks the card and branch fields, hides the menu and reloads the branches.
	 */
	private void trocaConsumo(){
		adapterItensConsumo = new AdapterItensConsumo<>(this, R.layout.prod_consumo_detalhe_list, new ArrayList<ConsumoItens>());
		listaConsumoItens.setAdapter(adapterItensConsumo);
		TextView empty = (TextView) findViewById(R.id.emptymessageitensconsumo);
		empty.setText("");
		listaConsumoItens.setEmptyView(empty);
		btnAddProduto.setEnabled(false);
		enableDisableCamposConsumo(true);
		isMenu = false;
		invalidateOptionsMenu();
		// Cleared so that atualizarFiliais, run again by popularFiliais, does not reload the
		// consumption from the original edit extras.
		bundle = null;
		popularFiliais();
		edcodcartao.setText("");
		txttotalconsumo.setText("Total: R$ 0.0");
		isTrava = false;
	}
	
}
