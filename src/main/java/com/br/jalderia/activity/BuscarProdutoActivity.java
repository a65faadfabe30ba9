/*
 * Lets the user pick one product from a list fetched from a web service, using a branch code and a
 * server configuration passed in the starting intent. onCreate binds the views, starts a
 * background load that fills listaProdutoBusca and then posts a runnable to show it, and wires
 * item selection and search. Typing filters the list live through a text watcher, while the
 * ENTER/DONE key or the search button runs the same filter once. Both read the full loaded list
 * and rebuild the adapter through carregarlista. Tapping a row returns that product as the result
 * and closes the screen.
 */
package com.br.jalderia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.jalderia.R;
import com.br.jalderia.Utils.Utils;
import com.br.jalderia.Utils.UtilsComunicacao;
import com.br.jalderia.adapter.AdapterProdutos;
import com.br.jalderia.classes.Configuracao;
import com.br.jalderia.classes.Produto;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class BuscarProdutoActivity extends AppCompatActivity
{
    private ListView listaProdutosBusca;
    private ImageButton btnbuscarproduto;
    private EditText edtDescricaoProdBusca;
    Type listType;
    Configuracao config;
    /**
     * Full product list from the web service, written by the loader thread. The filters only read
     * it and build new lists, so it stays complete for later searches.
     */
    private List<Produto> listaProdutoBusca;
    AdapterProdutos adapterProdutos;
    private String urlacesso;
    ProgressDialog dialog;
    private String texto = "";
    /**
     * Message for atualizadocomsucesso; the loader thread sets it before posting that runnable.
     */
    private String textomsg = "";

    private Runnable changeMessage = new Runnable() {
        @Override
        public void run()
        {
            dialog.setMessage(texto);
        }
    };

    /**
     * Posted by the loader thread after a failure, to show textomsg as a long toast on the UI
     * thread.
     */
    private Runnable atualizadocomsucesso = new Runnable() {
        @Override
        public void run()
        {
            Toast.makeText(BuscarProdutoActivity.this, textomsg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Runs on the UI thread once loading succeeds and shows the whole list; the empty-view message
     * appears when the list has no products.
     */
    private Runnable carregarListaItensProdutoBusca = new Runnable() {
        @Override
        public void run() {
            adapterProdutos = new AdapterProdutos(
                    BuscarProdutoActivity.this,
                    R.layout.prod_detalhe_list,
                    listaProdutoBusca);
            listaProdutosBusca.setAdapter(adapterProdutos);
            listaProdutosBusca.setEmptyView(findViewById(R.id.emptymessageprodutobusca));
        }
    };

    /**
     * One-shot search for the ENTER/DONE key and the search button. An empty field, or a text that
     * matches nothing, falls back to the whole list, so a failed search shows every product
     * instead of an empty list.
     */
    private Runnable acaoBuscaProduto = new Runnable() {
        @Override
        public void run() {
            String valorTexto = edtDescricaoProdBusca.getText().toString();
            try
            {
                // If loading has not finished, this is still null and the loop or addAll throws;
                // the catch only prints the trace, and the list on screen is left as it was.
                List<Produto> listaProduto = listaProdutoBusca;
                List<Produto> listaFiltroProdInteligente = new ArrayList<>();
                if(valorTexto != null && !valorTexto.equals(""))
                {
                    for(Produto p: listaProduto)
                    {
                        if(p.getDescricao() != null)
                        {
                            // a leading "%" matches anywhere in the description, otherwise only the start
                            if(valorTexto.startsWith("%"))
                            {
                                // Every "%" is stripped and both sides are upper-cased before
                                // comparing, so "%ar" looks for "AR" anywhere and "PARAFUSO"
                                // matches.
                                if(p.getDescricao().toString().toUpperCase().contains(String.valueOf(valorTexto).toUpperCase().replace("%", "")))
                                {
                                    listaFiltroProdInteligente.add(p);
                                }
                            }
                            else
                            {
                                // Prefix match: "par" keeps "PARAFUSO" but not "CAPA". A "%"
                                // inside the text is also removed, so "pa%r" searches for "PAR".
                                if(p.getDescricao().toString().toUpperCase().startsWith(String.valueOf(valorTexto).toUpperCase().replace("%","")))
                                {
                                    listaFiltroProdInteligente.add(p);
                                }
                            }
                        }
                    }
                    if(listaFiltroProdInteligente.size() > 0)
                    {
                        carregarlista(listaFiltroProdInteligente);
                    }
                    else
                    {
                        listaFiltroProdInteligente.addAll(listaProduto);
                        carregarlista(listaFiltroProdInteligente);
                    }
                }
                else
                {
                    listaFiltroProdInteligente.addAll(listaProduto);
                    carregarlista(listaFiltroProdInteligente);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Registers the live filter on the description field. It is run through runOnUiThread from
     * onCreate, which is already on the UI thread, so the watcher is added at once.
     */
    private Runnable acaoFiltroInteligente = new Runnable() {
        @Override
        public void run() {
            edtDescricaoProdBusca.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Filters on each edit with the same rules as acaoBuscaProduto, except for the
                // fallback. When nothing matches or the field is empty, the full list is shown
                // only if characters were removed (before > 0); when characters were only added,
                // the previous list stays. For example, with "PARAFUSO" and "CAPA" loaded, typing
                // "x" after "par" keeps showing "PARAFUSO", while deleting back to an empty field
                // restores both.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try
                    {
                        List<Produto> listaProduto = listaProdutoBusca;
                        List<Produto> listaFiltroProdInteligente = new ArrayList<>();
                        if(String.valueOf(s) != null && !String.valueOf(s).equals(""))
                        {
                            for(Produto p: listaProduto)
                            {
                                if(p.getDescricao() != null)
                                {
                                    if(String.valueOf(s).startsWith("%"))
                                    {
                                        if(p.getDescricao().toString().toUpperCase().contains(String.valueOf(s).toUpperCase().replace("%", "")))
                                        {
                                            listaFiltroProdInteligente.add(p);
                                        }
                                    }
                                    else
                                    {
                                        if(p.getDescricao().toString().toUpperCase().startsWith(String.valueOf(s).toUpperCase().replace("%","")))
                                        {
                                            listaFiltroProdInteligente.add(p);
                                        }
                                    }
                                }
                            }
                            if(listaFiltroProdInteligente.size() > 0)
                            {
                                carregarlista(listaFiltroProdInteligente);
                            }
                            else
                            {
                                if(before > 0)
                                {
                                    listaFiltroProdInteligente.addAll(listaProduto);
                                    carregarlista(listaFiltroProdInteligente);
                                }
                            }
                        }
                        else
                        {
                            if(before > 0)
                            {
                                listaFiltroProdInteligente.addAll(listaProduto);
                                carregarlista(listaFiltroProdInteligente);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    };

    /**
     * Reads the branch code and configuration from the extras. Without extras, codfilial stays ""
     * and config stays null. The loaded result reaches the list only through a runnable posted to
     * the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogbuscarproduto);
        listaProdutosBusca = (ListView)findViewById(R.id.listaProdutosBusca);
        edtDescricaoProdBusca = (EditText)findViewById(R.id.edtDescricaoProdBusca);
        btnbuscarproduto = (ImageButton)findViewById(R.id.btnbuscarproduto);
        String codfilial = "";
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if(b != null)
        {
            codfilial = b.getString("codfilial");
            config = (Configuracao) b.getSerializable("config");
        }
        carregarProdutos(codfilial);
        selecionarProduto();
        acoesPesquisa();
    }

    private void acoesPesquisa()
    {
        edtDescricaoProdBusca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                //Search on the ENTER key or the DONE action
                if ((event != null && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    runOnUiThread(acaoBuscaProduto);
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the key or action still runs.
                return false;
            }
        });

        btnbuscarproduto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                runOnUiThread(acaoBuscaProduto);
            }
        });
        runOnUiThread(acaoFiltroInteligente);
    }

    private void selecionarProduto()
    {
        listaProdutosBusca.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item comes from the adapter currently set, so position refers to the
                // filtered list on screen, not to listaProdutoBusca.
                Produto p = (Produto)listaProdutosBusca.getAdapter().getItem(position);
                Intent data = new Intent();
                Bundle parans = new Bundle();
                try
                {
                    // The chosen product goes back under the key "prod" with RESULT_OK. If packing
                    // it throws, the result is RESULT_CANCELED, and the screen closes either way.
                    parans.putSerializable("prod", p);
                    data.putExtras(parans);
                    setResult(Activity.RESULT_OK, data);
                }
                catch(Exception ex)
                {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    /**
     * Loads the products off the UI thread while a progress dialog covers the screen. When
     * offline, it only shows a toast and no list is loaded.
     */
    private void carregarProdutos(final String codfilial)
    {
        if(Utils.isOnline(this))
        {
            dialog = ProgressDialog.show(this, "Aguarde...", "Buscando Produtos...");
            Thread t = new Thread()
            {
                public void run()
                {
                    urlacesso = config.getHost();
                    try
                    {
                        Looper.prepare();
                        // The port is appended only when it is set, e.g. host "servidor" and port
                        // "8080" give "servidor:8080".
                        if(config.getPorta() != null && !config.getPorta().equals(""))
                        {
                            urlacesso = urlacesso + ":" + config.getPorta();
                        }
                        listaProdutoBusca = new ArrayList<>();
                        listType = new TypeToken<List<Produto>>() {}.getType();
                        // Asks the service for path "produtosDescricao/" with "null/" plus the
                        // branch code, passing the Gson list type built above so the reply comes
                        // back as a list of Produto.
                        listaProdutoBusca = UtilsComunicacao.comunicacaoWS("produtosDescricao/", "null/" + codfilial, null, "L", listType , listaProdutoBusca, urlacesso);
                        // The list view may only be changed on the UI thread, so the adapter is
                        // set through a posted runnable.
                        runOnUiThread(carregarListaItensProdutoBusca);
                        dialog.dismiss();
                        Thread.interrupted();
                    }
                    catch(ClientProtocolException cpe)
                    {
                        // Each failure closes the dialog and shows the same connection error
                        // through a toast posted to the UI thread; the three branches differ only
                        // in the exception type they catch.
                        cpe.printStackTrace();
                        dialog.dismiss();
                        textomsg = "Erro ao conectar no Servidor!";
                        runOnUiThread(atualizadocomsucesso);
                        Thread.interrupted();
                    }
                    catch(IOException io)
                    {
                        io.printStackTrace();
                        dialog.dismiss();
                        textomsg = "Erro ao conectar no Servidor!";
                        runOnUiThread(atualizadocomsucesso);
                        Thread.interrupted();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        dialog.dismiss();
                        textomsg = "Erro ao conectar no Servidor!";
                        runOnUiThread(atualizadocomsucesso);
                        Thread.interrupted();
                    }
                }
            };
            t.start();
        }
        else
        {
            Toast.makeText(BuscarProdutoActivity.this, "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the given list in a new adapter. The parameter shadows the field, so the full loaded
     * list is not replaced. The empty view appears when the given list has no items.
     */
    private void carregarlista(List<Produto> listaProdutoBusca)
    {
        adapterProdutos = new AdapterProdutos(
                BuscarProdutoActivity.this,
                R.layout.prod_detalhe_list,
                listaProdutoBusca);
        listaProdutosBusca.setAdapter(adapterProdutos);
        listaProdutosBusca.setEmptyView(findViewById(R.id.emptymessageprodutobusca));
    }
}
