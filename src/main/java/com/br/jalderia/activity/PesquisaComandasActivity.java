/*
 * Searches consumption records by branch and card number against a web service and lets the user
 * act on a chosen result. On creation it fetches the branch list and the waiter-switch parameter
 * on a worker thread, fills the branch spinner and runs a first search. Later searches come from
 * the search button, the keyboard Enter/Done action, a spinner change or returning to the screen.
 * Each network call runs on a new thread, stores its result in an activity field and posts one of
 * the Runnable fields to the UI thread to bind it; on failure it sets textomsg and posts a toast
 * instead. Tapping a result opens an options dialog that either starts LancamentoConsumoActivity
 * to edit it or lists its items, and each item's own dialog can show its observation or fetch its
 * kit components.
 */
package com.br.jalderia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.br.jalderia.R;
import com.br.jalderia.Utils.Utils;
import com.br.jalderia.Utils.UtilsComunicacao;
import com.br.jalderia.adapter.AdapterConsumo;
import com.br.jalderia.adapter.AdapterItensConsumo;
import com.br.jalderia.adapter.AdapterItensKit;
import com.br.jalderia.classes.Configuracao;
import com.br.jalderia.classes.Consumo;
import com.br.jalderia.classes.ConsumoItens;
import com.br.jalderia.classes.Filial;
import com.br.jalderia.dialogs.DialogListarItens;
import com.br.jalderia.dialogs.DialogListarItensKit;
import com.br.jalderia.dialogs.DialogOptionsBuscarConsumos;
import com.br.jalderia.dialogs.DialogOptionsConsumoItensPesquisa;
import com.br.jalderia.dialogs.DialogVerObs;
import com.br.jalderia.service.ConfiguracaoService;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class PesquisaComandasActivity extends AppCompatActivity {
    private EditText edtnumcartao;

    private AdapterConsumo adapterConsumo;
    private ImageButton btnconsultarconsumos;
    private ArrayAdapter<Filial> adapter;
    private ListView listViewConsumos;
    /**
     * Latest search result, replaced wholesale by each listarConsumos call and bound by
     * carregarListaConsumo; the selected Consumo is read from the adapter, not from this list.
     */
    private List<Consumo> listaConsumo;
    /**
     * Set when a result row is tapped and read by the option dialogs' click handlers; cleared in
     * onCreate and onRestart.
     */
    private Consumo consumoSelecionado;
    private DialogListarItens dialogListarItens;
    private AdapterItensConsumo adapterItensConsumo;
    /**
     * Item tapped in the items dialog; buscarListaItensKit reads its product, consumption and kit
     * sequence codes from a worker thread, so it must be set before that fetch starts.
     */
    private ConsumoItens itemSelecionado;
    private AdapterItensKit adapterItensKit;
    private DialogListarItensKit dialogListarItensKit;
    /**
     * Kit components fetched by buscarListaItensKit and bound by carregarListaItensKit into
     * dialogListarItensKit.
     */
    private List<ConsumoItens> listaitenskit;
    private Spinner spfilial;
    /**
     * Message for the next toast posted through atualizadocomsucesso; every failure path in the
     * fetch methods sets it just before posting.
     */
    private String textomsg;
    /**
     * Host, port and waiter code read once in onCreate; every request builds its URL from it, and
     * several request paths use the waiter code.
     */
    Configuracao config;
    private ConfiguracaoService configuracaoService;
    /**
     * Gson type of the expected JSON list, reassigned by each worker before its request because
     * the field is shared.
     */
    Type listType;
    DialogOptionsBuscarConsumos dialogOptionsBuscarConsumos;
    /**
     * Progress dialog shared by popularFiliais, parametroTrocaGarcom and buscarListaItensKit; each
     * overwrites it when showing and dismisses it from its worker.
     */
    ProgressDialog dialog;
    /**
     * Server's waiter parameter; it stays null until popularFiliais or parametroTrocaGarcom sets
     * it, and while it is null the edit button is never hidden.
     */
    private String permiteTrocaGarcom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_consumo);
        configuracaoService = new ConfiguracaoService(this);
        // Configuration must be loaded before popularFiliais below, whose worker reads host, port
        // and waiter code from it.
        config = configuracaoService.retornarConfiguracao();

        spfilial = (Spinner) findViewById(R.id.spfilialconsulta);
        edtnumcartao = (EditText) findViewById(R.id.edtnumcartaoconsulta);
        listViewConsumos = (ListView) findViewById(R.id.listaConsumo);
        btnconsultarconsumos = (ImageButton) findViewById(R.id.btnconsultarconsumos);
        // Starts the branch fetch; the first consumption search is chained from atualizarFiliais
        // once the spinner has its adapter, because listarConsumos reads the selected branch.
        popularFiliais();
        consumoSelecionado = null;
        itemSelecionado = null;

        btnconsultarconsumos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listarConsumos(true);
            }
        });

        edtnumcartao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives with a KeyEvent, while the soft keyboard's Done action
                // may come with a null event, hence the null check before reading the key code.
                if ((event != null && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    listarConsumos(true);
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        // Any branch change repeats the search with the current card number.
        spfilial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listarConsumos(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listViewConsumos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The Consumo is taken from the adapter at the tapped position and kept in
                // consumoSelecionado for the dialog buttons below.
                consumoSelecionado = (Consumo) listViewConsumos.getAdapter().getItem(i);
                dialogOptionsBuscarConsumos = new DialogOptionsBuscarConsumos(PesquisaComandasActivity.this);
                // Hide the edit option when the consumption belongs to another waiter and switching is not allowed
                if(permiteTrocaGarcom!=null && permiteTrocaGarcom.equals("N")
                        && consumoSelecionado.getCodfunc()!=null && consumoSelecionado.getCodfunc()>0)
                {
                    // Long.equals returns false for any argument that is not a Long, so the
                    // configured code is converted with Long.valueOf first. Example: with
                    // parameter "N", a consumption codfunc of 5 and a configured code of 7, the
                    // button is hidden; with codfunc 7, 0 or null it stays.
                    if (!consumoSelecionado.getCodfunc().equals(Long.valueOf(config.getCodfunc()))) {
                        dialogOptionsBuscarConsumos.getBtnAlterarConsumo().setVisibility(View.GONE);
                    }
                }
                // The listener is attached even when the button is hidden; a hidden button simply
                // cannot be clicked.
                dialogOptionsBuscarConsumos.getBtnAlterarConsumo().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PesquisaComandasActivity.this, LancamentoConsumoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isedicao", true);
                        // The whole Consumo travels in the Intent, so it must stay Serializable;
                        // isedicao set to true marks the launch as an edit.
                        bundle.putSerializable("consumo", consumoSelecionado);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        dialogOptionsBuscarConsumos.dismiss();
                    }
                });
                dialogOptionsBuscarConsumos.getBtnVerItens().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogListarItens = new DialogListarItens(PesquisaComandasActivity.this);
                        // Items come from the list already held by the selected Consumo, so
                        // opening this dialog makes no request.
                        adapterItensConsumo = new AdapterItensConsumo<ConsumoItens>(PesquisaComandasActivity.this, R.layout.prod_consumo_detalhe_list, consumoSelecionado.getListaItens());
                        dialogListarItens.getListaItens().setAdapter(adapterItensConsumo);
                        dialogListarItens.getListaItens().setEmptyView(findViewById(R.id.emptymessageitenspesquisa));
                        // acoesItem must run after dialogListarItens is assigned above, since it
                        // binds the click listener on that dialog's list.
                        acoesItem();
                        dialogListarItens.setCanceledOnTouchOutside(false);
                        dialogListarItens.show();
                    }
                });
                dialogOptionsBuscarConsumos.setCanceledOnTouchOutside(false);
                dialogOptionsBuscarConsumos.show();
            }
        });

    }

    @Override
    protected void onRestart() {
        // onRestart runs when the activity returns after being stopped, such as coming back from
        // the edit screen, so the list is reloaded to show changes and stale selections are
        // dropped.
        listarConsumos(true);
        consumoSelecionado = null;
        itemSelecionado = null;
        super.onRestart();
    }

    /**
     * Binds the click handler of the current items dialog's list; each tap records the item in
     * itemSelecionado and opens a per-item options dialog.
     */
    private void acoesItem() {
        dialogListarItens.getListaItens().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemSelecionado = (ConsumoItens) dialogListarItens.getListaItens().getAdapter().getItem(i);
                final DialogOptionsConsumoItensPesquisa optionsConsumoItens = new DialogOptionsConsumoItensPesquisa(PesquisaComandasActivity.this,itemSelecionado);

                optionsConsumoItens.getBtnAdicionarObsItem().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the observation of the tapped item, which is captured when the
                        // dialog is built; the close button only dismisses it.
                        final DialogVerObs dialogVerObs=new DialogVerObs(PesquisaComandasActivity.this, itemSelecionado);
                        dialogVerObs.getBrnfechar().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogVerObs.dismiss();
                            }
                        });
                        dialogVerObs.setCanceledOnTouchOutside(false);
                        dialogVerObs.show();
                    }
                });
                optionsConsumoItens.getBtnVerificarItemKit().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The kit dialog is created before the fetch starts because
                        // carregarListaItensKit, posted from the worker, writes its adapter into
                        // this instance.
                        dialogListarItensKit = new DialogListarItensKit(PesquisaComandasActivity.this);
                        buscarListaItensKit();
                        dialogListarItensKit.setCanceledOnTouchOutside(false);
                        dialogListarItensKit.show();
                    }
                });
                optionsConsumoItens.setCanceledOnTouchOutside(false);
                optionsConsumoItens.show();
            }
        });
    }

    /**
     * Posted by popularFiliais after the branch adapter is built; the spinner is touched here on
     * the UI thread, and the silent search follows because only now does the spinner have a
     * selected branch.
     */
    private Runnable atualizarFiliais = new Runnable() {
        public void run() {
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spfilial.setAdapter(adapter);
            listarConsumos(false);
        }
    };
    /**
     * Shows textomsg as a long toast; every fetch failure path posts it after setting the message.
     */
    private Runnable atualizadocomsucesso = new Runnable() {
        public void run() {
            Toast.makeText(PesquisaComandasActivity.this, textomsg, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Wraps the current listaConsumo in a new AdapterConsumo on each search, replacing the
     * previous adapter rather than updating it; the empty view covers a result with no rows.
     */
    private Runnable carregarListaConsumo = new Runnable() {
        public void run() {
            adapterConsumo = new AdapterConsumo<Consumo>(PesquisaComandasActivity.this, R.layout.consumo_detalhe_list, listaConsumo);

            listViewConsumos.setAdapter(adapterConsumo);
            listViewConsumos.setEmptyView(findViewById(R.id.emptymessageconsumo));

        }
    };
    /**
     * Binds listaitenskit into the kit dialog currently held in dialogListarItensKit.
     */
    private Runnable carregarListaItensKit = new Runnable() {
        public void run() {
            adapterItensKit = new AdapterItensKit<ConsumoItens>(PesquisaComandasActivity.this, R.layout.prod_kit_detalhe_list, listaitenskit);
            dialogListarItensKit.getListaItens().setAdapter(adapterItensKit);
            dialogListarItensKit.getListaItens().setEmptyView(findViewById(R.id.emptymessagekit));

        }
    };

    /**
     * With islistar true, user-driven searches show a blocking progress dialog; with false the
     * search runs silently, as for the first search chained from atualizarFiliais. Offline, only a
     * toast is shown and the current list stays.
     */
    public void listarConsumos(final boolean islistar) {
        if (Utils.isOnline(PesquisaComandasActivity.this)) {
            // Each search keeps its own progress dialog, so one that overlaps another closes only its own.
            final ProgressDialog dialogBusca = islistar ? ProgressDialog.show(PesquisaComandasActivity.this, "Aguarde...", "Buscando Consumo...") : null;

            new Thread() {
                public void run() {
                    try {
                        // Gives this new thread a Looper, which Android requires before a Handler
                        // or Toast is created on it; using a fresh thread for each call means
                        // prepare never runs twice on one thread.
                        Looper.prepare();
                        String urlacesso = config.getHost();
                        // The port is appended only when it is set. Example: host H with port 8080
                        // gives H:8080; with a null or empty port the host is used alone.
                        if (config.getPorta() != null && !config.getPorta().equals(""))
                            urlacesso += ":" + config.getPorta();

                        List<Consumo> listaBusca = new ArrayList<>();

                        listType = new TypeToken<List<Consumo>>(){}.getType();
                        // The request path is branch/card/waiter. An empty card field becomes
                        // null, which string concatenation writes as the text null: branch 1, an
                        // empty card and waiter 7 give 1/null/7.
                        String codfilial = ((Filial) spfilial.getSelectedItem()).getCodfilial();
                        String codcartao = edtnumcartao.getText().toString();
                        if (codcartao.equals("")) {
                            codcartao = null;
                        }
                        // listaBusca is a fresh empty list handed to the call; the returned list
                        // replaces listaConsumo before the adapter is rebuilt on the UI thread.
                        listaConsumo = UtilsComunicacao.comunicacaoWS("getconsumos/", codfilial + "/" + codcartao + "/" + config.getCodfunc(), null, "L", listType, listaBusca, urlacesso);
                        runOnUiThread(carregarListaConsumo);
                        // Dismiss only when this call showed the progress dialog; a call with
                        // islistar false has nothing of its own to close.
                        if (islistar)
                            dialogBusca.dismiss();
                        Thread.interrupted();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        if (islistar)
                            dialogBusca.dismiss();
                        textomsg = "Erro ao conectar no Servidor!";
                        runOnUiThread(atualizadocomsucesso);
                        Thread.interrupted();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (islistar)
                            dialogBusca.dismiss();
                        textomsg = "Erro ao conectar no Servidor!";
                        runOnUiThread(atualizadocomsucesso);
                        Thread.interrupted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (islistar)
                            dialogBusca.dismiss();
                        textomsg = "Erro ao conectar no Servidor!";
                        runOnUiThread(atualizadocomsucesso);
                        Thread.interrupted();
                    }
                }
            }.start();
        } else {
            Toast.makeText(PesquisaComandasActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the branch list and then the waiter parameter on one worker, so both are set before
     * atualizarFiliais runs the first search.
     */
    private void popularFiliais() {
        if (Utils.isOnline(PesquisaComandasActivity.this)) {
            dialog = ProgressDialog.show(PesquisaComandasActivity.this, "Aguarde...", "Buscando Filiais ...");
            new Thread() {
                public void run() {
                    try {
                        Looper.prepare();
                        String urlacesso = config.getHost();
                        if (config.getPorta() != null && !config.getPorta().equals(""))
                            urlacesso += ":" + config.getPorta();

                        List<Filial> listaFiliais = new ArrayList<>();
                        listType = new TypeToken<List<Filial>>(){}.getType();
                        listaFiliais = UtilsComunicacao.comunicacaoWS("filiais/", config.getCodfunc(), null, "L", listType, listaFiliais, urlacesso);
                        // A TODAS entry is inserted at position 0, so it becomes the spinner's
                        // first, default choice ahead of the server's branches.
                        Filial f = new Filial("TODAS");
                        listaFiliais.add(0, f);
                        // The adapter is built here but is only attached to the spinner by
                        // atualizarFiliais on the UI thread.
                        adapter = new ArrayAdapter<>(PesquisaComandasActivity.this, android.R.layout.simple_spinner_item, listaFiliais);
                        permiteTrocaGarcom="";
                        // The empty string is passed to the call and the return value is cast to
                        // String; a return of any other type throws ClassCastException, which the
                        // generic handler below catches, closing the screen.
                        permiteTrocaGarcom = (String)UtilsComunicacao.comunicacaoWSObj("getparametrogarcom/", null, permiteTrocaGarcom, urlacesso);
                        runOnUiThread(atualizarFiliais);
                        dialog.dismiss();
                        Thread.interrupted();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        textomsg = "Erro ao conectar no Servidor!";
                        runOnUiThread(atualizadocomsucesso);
                        Thread.interrupted();
                        // If either request fails, the activity finishes after posting the error
                        // toast.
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
        } else {
            Toast.makeText(PesquisaComandasActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches only the waiter parameter into permiteTrocaGarcom, using the same URL building,
     * error handling and shared dialog as popularFiliais but without closing the screen on
     * failure.
     */
    private void parametroTrocaGarcom() {
        if (Utils.isOnline(PesquisaComandasActivity.this)) {
            dialog = ProgressDialog.show(PesquisaComandasActivity.this, "Aguarde...", "Buscando Parametro ...");
            new Thread() {
                public void run() {
                    try {
                        Looper.prepare();
                        String urlacesso = config.getHost();
                        if (config.getPorta() != null && !config.getPorta().equals(""))
                            urlacesso += ":" + config.getPorta();

                        permiteTrocaGarcom = "";
                        permiteTrocaGarcom = (String)UtilsComunicacao.comunicacaoWSObj("getparametrogarcom/", null, permiteTrocaGarcom, urlacesso);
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
            Toast.makeText(PesquisaComandasActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the components of itemSelecionado's kit, using the product code, consumption code
     * and kit sequence as the path, then posts carregarListaItensKit. Unlike the other fetches,
     * when offline it shows no toast, and the kit dialog stays as it was opened.
     */
    private void buscarListaItensKit() {
        if (Utils.isOnline(PesquisaComandasActivity.this)) {
            dialog = ProgressDialog.show(PesquisaComandasActivity.this, "Aguarade...", "Buscando Lista de Itens ...");
            new Thread() {
                public void run() {
                    try {
                        Looper.prepare();
                        String urlacesso = config.getHost();
                        if (config.getPorta() != null && !config.getPorta().equals(""))
                            urlacesso += ":" + config.getPorta();

                        listaitenskit = new ArrayList<>();
                        listType = new TypeToken<List<ConsumoItens>>(){}.getType();
                        // Path example: product 10, consumption 3 and kit sequence 1 give
                        // listaItensKit/10/3/1; the returned list replaces the empty one made
                        // above.
                        listaitenskit = UtilsComunicacao.comunicacaoWS("listaItensKit/", itemSelecionado.getCodprod() + "/" + itemSelecionado.getCodconsumo() + "/" + itemSelecionado.getSeqkit(), null, "L", listType, listaitenskit, urlacesso);
                        runOnUiThread(carregarListaItensKit);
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

}
