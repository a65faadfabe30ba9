/*
 * Shows the component items of one kit line from a consumption, and lets the user add, annotate
 * and remove them through a remote web service. onCreate reads the parent item and the connection
 * settings from the intent and starts loading the list. Adding goes through DialogAddProduto: the
 * product is looked up by code, barcode or a search screen, then sent with its quantity. Tapping a
 * row opens an options dialog for an observation or a removal. Every network call runs on its own
 * worker thread and reports back through the Runnable fields via runOnUiThread, sharing the list,
 * product, selected item and message fields.
 */
package com.br.jalderia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.jalderia.R;
import com.br.jalderia.Utils.Utils;
import com.br.jalderia.Utils.UtilsComunicacao;
import com.br.jalderia.adapter.AdapterItensKit;
import com.br.jalderia.adapter.AdapterProdutos;
import com.br.jalderia.classes.Configuracao;
import com.br.jalderia.classes.ConsumoItens;
import com.br.jalderia.classes.Produto;
import com.br.jalderia.dialogs.DialogAddObs;
import com.br.jalderia.dialogs.DialogAddProduto;
import com.br.jalderia.dialogs.DialogOptionsConsumoItens;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Expects the launching intent to carry "item" (the kit line whose parts are listed), "config" and
 * "istrava"; item and config are read by every network call and by the add flow.
 */
public class KitActivity extends AppCompatActivity {

	private ListView listaKit;
	private FloatingActionButton btnAddProdutoKit;
	private AdapterItensKit adapter;
	/**
	 * Shared progress dialog: each network method replaces it before starting its worker, and that
	 * worker dismisses whatever the field holds when it finishes.
	 */
	ProgressDialog dialog;
	/**
	 * Written by worker threads from the "listaItensKit/" response and read on the UI thread by
	 * carregarListaItens.
	 */
	private List<ConsumoItens> listaitenskit;
	/**
	 * Reassigned before each list request to tell UtilsComunicacao the generic element type to
	 * parse into.
	 */
	Type listType;
	private Configuracao config;
	/**
	 * Message text shared between worker threads and the atualizadocomsucesso toast runnable.
	 */
	private String textomsg = "";
	/**
	 * item is the parent kit line from the intent; consumoItem is the row the next insert, update
	 * or remove sends, set either from the add dialog or from a tapped row.
	 */
	private ConsumoItens item,itemSelecionado, consumoItem;
	DialogAddProduto dialogAddProduto;
	DialogAddObs dialogAddObs;
	/**
	 * isFocusChange gates the lookup on focus loss in the code fields; isTrava puts the screen in
	 * read-only mode (no add button, no remove option).
	 */
	private Boolean isFocusChange, isTrava;
	/**
	 * Only insercaoConsumoItem uses this field; the other network methods build a local URL.
	 */
	private String urlacesso;
	/**
	 * Last product found, by code lookup or by the search screen, read by preencherDadosProduto.
	 */
	private Produto produto;
	AdapterProdutos adapterProdutos;
	private List<Produto> listaProdutoBusca;
	//Aplica a mensagem na tela
	private Runnable atualizadocomsucesso = new Runnable() {
		@Override
		public void run() {
			// textomsg is read when this runs, not when it is posted, so workers assign it before
			// calling runOnUiThread.
			Toast.makeText(KitActivity.this, textomsg, Toast.LENGTH_LONG).show();
		}
	};

	private Runnable carregarListaItens = new Runnable() {
		@Override
		public void run() {
			// A new adapter is built on every reload, so the ListView always shows the list most
			// recently fetched.
			adapter = new AdapterItensKit(KitActivity.this, R.layout.prod_kit_detalhe_list, listaitenskit);
			listaKit.setAdapter(adapter);
			listaKit.setEmptyView(findViewById(R.id.emptymessagekit));
			// Re-registers the row click listener after each reload.
			acaoListaConsumo();
		}
	};

	private Runnable preencherDadosProduto = new Runnable() {
		@Override
		public void run() {
			// Needs produto set and dialogAddProduto already created by the add button.
			dialogAddProduto.getEdtcodbarra().setText(String.valueOf(produto.getCodbarra()));
			dialogAddProduto.getEdtcodigo().setText(String.valueOf(produto.getCodprod()));
			dialogAddProduto.getDescricaoproduto().setText(produto.getDescricao());
			dialogAddProduto.getEmbprod().setText(produto.getEmbalagem());
			dialogAddProduto.getUnprod().setText(produto.getUnidade());
			dialogAddProduto.getQtdproduto().setText("1");
			dialogAddProduto.getPunitprod().setText(String.valueOf(produto.getPvenda()));
			// Subtotal for the default quantity 1: a price of 3.50 gives 3.50, rounded by
			// Utils.arredondamento and shown as "R$ " plus the value.
			BigDecimal sub = produto.getPvenda().multiply(new BigDecimal(1));
			sub = Utils.arredondamento(sub);
			dialogAddProduto.getSubtot().setText(String.valueOf("R$ " + sub));
			dialogAddProduto.getQtdproduto().requestFocus();
			dialogAddProduto.getQtdproduto().selectAll();
			// Set only after focus has moved to the quantity field, so the focus loss this causes
			// in a code field does not start a second lookup.
			isFocusChange = true;
		}
	};

	private Runnable limparDadosInsercaoProduto = new Runnable() {
		@Override
		public void run() {
			// Wraps the method so worker threads can post it with runOnUiThread.
			limparDadosInsercaoProduto();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kit);
		listaKit = (ListView) findViewById(R.id.listaKit);
		btnAddProdutoKit = (FloatingActionButton) findViewById(R.id.btnAddProdutoKit);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, item, config and isTrava stay unset.
		if (bundle != null) {
			item = (ConsumoItens) bundle.getSerializable("item");
			config = (Configuracao) bundle.getSerializable("config");
			isTrava = bundle.getBoolean("istrava");
		}

		itemSelecionado = null;
		consumoItem = null;
		// Title is "Kit - " followed by the parent item's product code.
		setTitle("Kit - "+ item.getCodprod());
		// The item list is requested as soon as the screen is created; the result arrives later
		// through carregarListaItens.
		buscarListaItensKit();

		isFocusChange = false;

		// In read-only mode new parts cannot be added.
		if(isTrava){
			btnAddProdutoKit.setEnabled(false);
		}

		btnAddProdutoKit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every click, so its listeners are attached again each
				// time by acoesDialogAddProduto.
				dialogAddProduto = new DialogAddProduto(KitActivity.this);
				// Enables lookups when a code field loses focus.
				isFocusChange = true;
				acoesDialogAddProduto();
				dialogAddProduto.setCanceledOnTouchOutside(false);
				dialogAddProduto.show();
			}
		});

	}

	//Ações
	private void acoesDialogAddProduto() {
		// Opens the product search; its result comes back in onActivityResult with request code 2.
		dialogAddProduto.getBtnbuscarproduto().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KitActivity.this, BuscarProdutoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("config", config);
				// The search is limited to the parent item's branch.
				bundle.putString("codfilial", item.getCodfilial());
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		});

		dialogAddProduto.getBtnCancelar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards any pending item so a later action cannot send it.
				consumoItem =null;
				dialogAddProduto.dismiss();
			}
		});

		dialogAddProduto.getBtnAdicionar().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validarCampos shows its own message and focuses the bad field, so nothing is
				// sent on failure.
				if (validarCampos()) {
					String codprod = dialogAddProduto.getEdtcodigo().getText().toString();
					String codbarra = dialogAddProduto.getEdtcodbarra().getText().toString();
					BigDecimal qt = new BigDecimal(dialogAddProduto.getQtdproduto().getText().toString());
					BigDecimal punit = new BigDecimal(dialogAddProduto.getPunitprod().getText().toString());

					// Product fields come from the dialog; card, branch, consumption and kit
					// sequence come from the parent item, and the employee code from config.
					consumoItem = new ConsumoItens();
					consumoItem.setCodprod(Long.valueOf(codprod));
					consumoItem.setCodbarra(Long.valueOf(codbarra));
					consumoItem.setQt(qt);
					consumoItem.setNumcartao(item.getNumcartao());
					consumoItem.setCodfilial(item.getCodfilial());
					consumoItem.setCodfunc(config.getCodfunc());
					consumoItem.setCodconsumo(item.getCodconsumo());
					consumoItem.setPunit(punit);
					// Links the new row to its kit: the parent's product code becomes codprodkit.
					consumoItem.setCodprodkit(item.getCodprod());
					consumoItem.setSeqkit(item.getSeqkit());

					// Sends consumoItem on a worker thread and reloads the list.
					insercaoConsumoItem();
				}
			}
		});


		//Buscas por código ou código de barras
		dialogAddProduto.getEdtcodbarra().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to a hardware Enter key or the keyboard's Done action.
				if ((event != null && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					String codbarra = dialogAddProduto.getEdtcodbarra().getText().toString();
					if (codbarra != null && !codbarra.equals("")) {
						// Clears the flag before the lookup so the focus change caused by filling
						// the form does not trigger it again.
						isFocusChange = false;
						// Only one of the two lookup keys is passed; the other stays null.
						buscarProdutoCod(codbarra, null);
					} else {
						// An empty field clears the whole form and any pending item.
						limparDadosInsercaoProduto();
					}
				}
				// Returning false leaves the event unconsumed, so the default editor handling
				// still runs.
				return false;
			}
		});

		dialogAddProduto.getEdtcodigo().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((event != null && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					String cod = dialogAddProduto.getEdtcodigo().getText().toString();
					if (cod != null && !cod.equals("")) {
						isFocusChange = false;
						// Looks up by internal product code instead of barcode.
						buscarProdutoCod(null, cod);
					} else {
						limparDadosInsercaoProduto();
					}
				}
				return false;
			}
		});

		dialogAddProduto.getEdtcodbarra().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires when the field loses focus, unless a lookup from the Enter key is already
				// in progress.
				if (!hasFocus && isFocusChange) {
					String codbarra = dialogAddProduto.getEdtcodbarra().getText().toString();
					if (codbarra != null && !codbarra.equals("")) {
						buscarProdutoCod(codbarra, null);
					} else {
						limparDadosInsercaoProduto();
					}
				}
			}
		});

		dialogAddProduto.getEdtcodigo().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && isFocusChange) {
					String cod = dialogAddProduto.getEdtcodigo().getText().toString();
					if (cod != null && !cod.equals("")) {
						buscarProdutoCod(null, cod);
					} else {
						limparDadosInsercaoProduto();
					}
				}
			}
		});

		dialogAddProduto.getQtdproduto().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Shows the soft keyboard whenever the quantity field gains focus.
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});


		//teclado enter
		dialogAddProduto.getQtdproduto().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Recomputes the subtotal only when both quantity and unit price are filled;
				// otherwise the fields are left as they are.
				if ((event != null && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					String qtstr = dialogAddProduto.getQtdproduto().getText().toString();
					String punitstr = dialogAddProduto.getPunitprod().getText().toString();
					BigDecimal qt = new BigDecimal(0);
					BigDecimal punit = new BigDecimal(0);

					if (qtstr != null && !qtstr.equals("")) {
						if (punitstr != null && !punitstr.equals("")) {
							qt = new BigDecimal(qtstr);
							// The quantity is rounded by Utils.arredondamento3Casas, then written
							// back to the field, so the user sees the value actually used.
							qt = Utils.arredondamento3Casas(qt);
							punit = new BigDecimal(punitstr);
							// Example: quantity "2" and price "3.50" give 7.00 before
							// Utils.arredondamento, shown as "R$ " plus the result.
							BigDecimal sub = qt.multiply(punit);
							sub = Utils.arredondamento(sub);
							dialogAddProduto.getSubtot().setText(String.valueOf("R$ " + sub));
							dialogAddProduto.getQtdproduto().setText(String.valueOf(qt));
						}
					}
				}
				return false;
			}
		});

	}

	private void acaoListaConsumo() {
		listaKit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selecting a row also makes it the target of the next update or removal.
				itemSelecionado = (ConsumoItens) listaKit.getAdapter().getItem(position);
				consumoItem = itemSelecionado;

				// The third argument marks these options as opened from a kit.
				final DialogOptionsConsumoItens options = new DialogOptionsConsumoItens(KitActivity.this, itemSelecionado, true);
				options.getBtnAdicionarObsItem().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The observation dialog receives isTrava, so read-only mode also applies
						// there.
						dialogAddObs = new DialogAddObs(KitActivity.this, itemSelecionado, isTrava);
						dialogAddObs.getBtnaddobs().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sends the observation, then closes the options dialog without
								// waiting for the server reply.
								atualizarConsumoItens();
								options.dismiss();
							}
						});
						dialogAddObs.getBtncancelaobs().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogAddObs.dismiss();
							}
						});
						dialogAddObs.setCanceledOnTouchOutside(false);
						dialogAddObs.show();
					}
				});

				// Removing a part is offered here, hidden while the tab is read-only.
				if (!isTrava) {
					options.getBtnRemoverProdKit().setVisibility(View.VISIBLE);
				}
				options.getBtnRemoverProdKit().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The options dialog closes at once; the removal itself happens only if
						// the confirmation is accepted.
						confirmacaoExclusao();
						options.dismiss();
					}
				});

				options.setCanceledOnTouchOutside(false);
				options.show();
			}
		});
	}

	private void atualizarConsumoItens() {
		if (Utils.isOnline(this)) {
			// Each worker runs one request and closes this progress dialog on success and on every
			// caught exception.
			dialog = ProgressDialog.show(KitActivity.this, "Aguarde...",
					"Atualizando Item...");
			new Thread() {
				public void run() {
					try {
						// Gives this new worker thread a Looper, which anything creating a Handler
						// on it requires.
						Looper.prepare();
						// The port is appended only when set: host "srv" and port "8080" give
						// "srv:8080".
						String urlacesso = config.getHost();
						if (config.getPorta() != null && !config.getPorta().equals("")) {
							urlacesso = urlacesso + ":" + config.getPorta();
						}

						// The observation typed in the dialog is stored on the tapped row before
						// it is sent.
						String obs =dialogAddObs.getEdtobs().getText().toString();
						consumoItem.setObs(obs);

						String retornoAtualizacao= "";
						retornoAtualizacao = (String) UtilsComunicacao.comunicacaoWSEnvio("atualizarConsumoItens/", consumoItem, urlacesso,retornoAtualizacao);
						// Only the literal reply "OK" counts as success; on success the list is
						// fetched again to show the change.
						if(retornoAtualizacao != null && retornoAtualizacao.equals("OK")){
							listaitenskit = new ArrayList<ConsumoItens>();
							listType = new TypeToken<List<ConsumoItens>>() {
							}.getType();
							listaitenskit = UtilsComunicacao.comunicacaoWS("listaItensKit/", item.getCodprod() +"/"+ item.getCodconsumo()+"/"+item.getSeqkit(), null,"L", listType, listaitenskit, urlacesso);
							runOnUiThread(carregarListaItens);

							textomsg = "Observação Adicionada!";
							runOnUiThread(atualizadocomsucesso);
						}else{
							textomsg = "Erro ao inserir Observação do Item!";
							runOnUiThread(atualizadocomsucesso);
						}
						// The observation dialog is closed on both the success and the error
						// reply, but stays open if an exception is thrown.
						dialogAddObs.dismiss();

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
			}.start();
		} else {
			Toast.makeText(this, "Verifique sua conexão com a internet!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs after the confirmation: sends the selected row to "removerItemKit/" and reloads the
	 * list when the reply is "OK".
	 */
	private void removerConsumoItens() {
		if (Utils.isOnline(this)) {
			dialog = ProgressDialog.show(KitActivity.this, "Aguarde...",
					"Removendo Item...");
			new Thread() {
				public void run() {
					try {
						Looper.prepare();
						String urlacesso = config.getHost();
						if (config.getPorta() != null && !config.getPorta().equals("")) {
							urlacesso = urlacesso + ":" + config.getPorta();
						}
						String retornoAtualizacao= "";
						// consumoItem is the row set by the last tap on the list.
						retornoAtualizacao = (String) UtilsComunicacao.comunicacaoWSEnvio("removerItemKit/", consumoItem, urlacesso,retornoAtualizacao);
						if(retornoAtualizacao != null && retornoAtualizacao.equals("OK")){
							listaitenskit = new ArrayList<ConsumoItens>();
							listType = new TypeToken<List<ConsumoItens>>() {
							}.getType();
							listaitenskit = UtilsComunicacao.comunicacaoWS("listaItensKit/", item.getCodprod() +"/"+ item.getCodconsumo()+"/"+item.getSeqkit(), null,"L", listType, listaitenskit, urlacesso);
							runOnUiThread(carregarListaItens);

							textomsg = "Item Removido!";
							runOnUiThread(atualizadocomsucesso);
						}else{
							textomsg = "Erro ao remover  Item!";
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
			}.start();
		} else {
			Toast.makeText(this, "Verifique sua conexão com a internet!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the parts of the parent kit line; unlike the other network methods it shows no message
	 * when offline.
	 */
	private void buscarListaItensKit() {
		if (Utils.isOnline(this)) {
			dialog = ProgressDialog.show(KitActivity.this, "Aguarade...",
					"Buscando Lista de Itens ...");

			new Thread() {
				public void run() {
					try {
						Looper.prepare();
						String urlacesso = config.getHost();
						if (config.getPorta() != null && !config.getPorta().equals("")) {
							urlacesso = urlacesso + ":" + config.getPorta();
						}
						listaitenskit = new ArrayList<ConsumoItens>();

						listType = new TypeToken<List<ConsumoItens>>() {
						}
								.getType();
						// The path is product code, consumption code and kit sequence: 10, 5 and 1
						// give "listaItensKit/10/5/1".
						listaitenskit = UtilsComunicacao.comunicacaoWS("listaItensKit/", item.getCodprod() +"/"+ item.getCodconsumo()+"/"+item.getSeqkit(), null,"L", listType, listaitenskit, urlacesso);
						runOnUiThread(carregarListaItens);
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
			}.start();
		}
	}

	@Override
	public void onBackPressed() {
		// Going back always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		finish();
		return;
	}

	private void confirmacaoExclusao(){

		// Confirmation before removal: "Sim" removes the row, "Não" only closes the dialog.
		final AlertDialog dialogExcluir = new AlertDialog.Builder(this).create();
		dialogExcluir.setTitle("Confirmaçao");
		dialogExcluir.setMessage("Deseja realmente excluir o produto? ");
		dialogExcluir.setCancelable(true);
		dialogExcluir.setButton("Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// removerConsumoItens acts on consumoItem, which still holds the tapped row.
				removerConsumoItens();
				dialogExcluir.dismiss();
			}
		});
		dialogExcluir.setButton2("Não", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogExcluir.dismiss();
			}
		});

		dialogExcluir.show();
	}

	/**
	 * Looks up a product by barcode or by code within the parent's branch; the caller passes one
	 * key and null for the other.
	 */
	private void buscarProdutoCod(final String codbarra, final String codigo) {
		if (Utils.isOnline(this)) {
			dialog = ProgressDialog.show(KitActivity.this, "Aguarde...",
					"Buscando Produto...");

			new Thread() {
				public void run() {
					try {
						Looper.prepare();
						String urlacesso = config.getHost();
						if (config.getPorta() != null && !config.getPorta().equals("")) {
							urlacesso = urlacesso + ":" + config.getPorta();
						}
						List<Produto> listaProduto = new ArrayList<Produto>();

						listType = new TypeToken<List<Produto>>() {
						}.getType();
						// The null key is concatenated as the text "null": barcode "789", no code
						// and branch "1" give "789/null/1".
						listaProduto = UtilsComunicacao.comunicacaoWS("produtosCodigoKit/",codbarra+"/"+codigo+"/"+item.getCodfilial(), null,"L", listType, listaProduto, urlacesso);

						if (listaProduto != null && !listaProduto.isEmpty()) {
							// Only the first match is used.
							produto = listaProduto.get(0);
							runOnUiThread(preencherDadosProduto);
						} else {
							// No match clears the form, which also clears the pending item.
							runOnUiThread(limparDadosInsercaoProduto);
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
			}.start();
		} else {
			Toast.makeText(this, "Verifique sua conexão com a internet!",
					Toast.LENGTH_LONG).show();
		}
	}

	private void limparDadosInsercaoProduto() {
		// The quantity goes back to "1", the same default used when a product is filled in.
		dialogAddProduto.getEdtcodbarra().setText("");
		dialogAddProduto.getEdtcodigo().setText("");
		dialogAddProduto.getDescricaoproduto().setText("");
		dialogAddProduto.getEmbprod().setText("");
		dialogAddProduto.getUnprod().setText("");
		dialogAddProduto.getQtdproduto().setText("1");
		dialogAddProduto.getPunitprod().setText("");
		dialogAddProduto.getSubtot().setText("");
		// Also clears any tapped row, so a later update or removal needs a new selection.
		consumoItem = null;
		itemSelecionado= null;
		isFocusChange = true;
	}

	/**
	 * Checks, in this order, barcode, code, unit price and quantity; stops at the first failure,
	 * shows a message and moves focus, so only one problem is reported per attempt.
	 */
	private boolean validarCampos() {
		boolean validar = true;

		// A barcode or code of exactly "0" is treated as missing.
		if (dialogAddProduto.getEdtcodbarra() == null
				|| dialogAddProduto.getEdtcodbarra().getText() == null
				|| dialogAddProduto.getEdtcodbarra().getText().toString()
				.equals("")
				|| dialogAddProduto.getEdtcodbarra().getText().toString()
				.equals("0")) {

			Toast.makeText(this, "Informe o Código de Barras!",
					Toast.LENGTH_LONG).show();
			dialogAddProduto.getEdtcodbarra().requestFocus();

			validar = false;
		} else if (dialogAddProduto.getEdtcodigo() == null
				|| dialogAddProduto.getEdtcodigo().getText() == null
				|| dialogAddProduto.getEdtcodigo().getText().toString()
				.equals("")
				|| dialogAddProduto.getEdtcodigo().getText().toString()
				.equals("0")) {

			Toast.makeText(this, "Informe o Código!", Toast.LENGTH_LONG).show();
			dialogAddProduto.getEdtcodigo().requestFocus();

			validar = false;
		}  else if (dialogAddProduto.getPunitprod() == null
				|| dialogAddProduto.getPunitprod().getText() == null
				|| dialogAddProduto.getPunitprod().getText().toString()
				.equals("")) {

			Toast.makeText(this, "Não foi possível determinar o valor unitário!",
					Toast.LENGTH_LONG).show();
			dialogAddProduto.getEdtcodbarra().requestFocus();
			validar = false;
		} else {
			// The price has to be positive; on failure focus returns to the barcode field, since
			// the price comes from the product lookup.
			Double punit = new Double(dialogAddProduto.getPunitprod().getText().toString());
			if (punit == null || punit <= 0) {
				Toast.makeText(this, "Não foi possível determinar o valor unitário!",
						Toast.LENGTH_LONG).show();
				dialogAddProduto.getEdtcodbarra().requestFocus();
				validar = false;
			} else if (dialogAddProduto.getQtdproduto() == null
					|| dialogAddProduto.getQtdproduto().getText() == null
					|| dialogAddProduto.getQtdproduto().getText().toString()
					.equals("")) {
				Toast.makeText(this, "Informe a quantidade!", Toast.LENGTH_LONG)
						.show();
				dialogAddProduto.getQtdproduto().requestFocus();
				validar = false;
			} else {
				Double qt = new Double(dialogAddProduto.getQtdproduto().getText().toString());
				if (qt == null ||  qt <= 0) {
					Toast.makeText(this, "Informe a quantidade!", Toast.LENGTH_LONG)
							.show();
					dialogAddProduto.getQtdproduto().requestFocus();
					validar = false;
				}
			}
		}

		return validar;
	}

	/**
	 * Sends the item built by the add button and closes the add dialog when the insert succeeds.
	 */
	private void insercaoConsumoItem() {
		if (Utils.isOnline(this)) {
			dialog = ProgressDialog.show(KitActivity.this, "Aguarde...",
					"Inserindo Item...");

			new Thread() {
				public void run() {
					// Stored in the field, then passed to inserirItem.
					urlacesso = config.getHost();
					try {
						Looper.prepare();
						if (config.getPorta() != null && !config.getPorta().equals("")) {
							urlacesso = urlacesso + ":" + config.getPorta();
						}

						// Any exception from inserirItem skips the dialog dismissal below, so the
						// add dialog stays open for a retry.
						inserirItem(urlacesso);
						dialogAddProduto.dismiss();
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
			}.start();
		} else {
			Toast.makeText(this, "Verifique sua conexão com a internet!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends consumoItem, replaces it with the server's reply, then fetches the list again and
	 * shows the success message; network exceptions go to the caller's catch blocks.
	 */
	private void inserirItem(final String urlacesso) throws ClientProtocolException, IOException {
		consumoItem = (ConsumoItens) UtilsComunicacao.comunicacaoWSEnvio("inserirConsumoItemKit/", consumoItem, urlacesso,consumoItem);
		listaitenskit = new ArrayList<ConsumoItens>();
		listType = new TypeToken<List<ConsumoItens>>() {
		}.getType();
		// The list is reloaded with the parent kit's keys, not with those of the inserted item.
		listaitenskit  = UtilsComunicacao.comunicacaoWS("listaItensKit/", item.getCodprod() +"/"+ item.getCodconsumo()+"/"+item.getSeqkit(), null,"L", listType, listaitenskit, urlacesso);
		runOnUiThread(carregarListaItens);
		textomsg = "Item Inserido!";
		runOnUiThread(atualizadocomsucesso);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is handled; request code 2 comes from the product search
		// started in the add dialog.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2:
					// Without the "prod" extra the form is left unchanged.
					if (data.hasExtra("prod")) {
						produto = (Produto) data.getExtras().getSerializable("prod");
						runOnUiThread(preencherDadosProduto);
					}
					break;
			}
		}
		// The superclass is called for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
