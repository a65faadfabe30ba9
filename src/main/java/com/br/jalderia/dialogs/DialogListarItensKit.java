/*
 * Dialog wrapping one ListView, sized to the screen width, which the caller fills through
 * getListaItens; no adapter or click handling is set here.
 */
package com.br.jalderia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.br.jalderia.R;

public class DialogListarItensKit extends Dialog {

	private ListView listaItens;

	public DialogListarItensKit(Context context) {
		super(context);
		setContentView(R.layout.dialoglistaritenskit);
		setTitle("Lista de Itens");
		
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Uses listaItensPesquisaKit from dialoglistaritenskit, separate from the list in
		// DialogListarItens.
		listaItens = (ListView) this.findViewById(R.id.listaItensPesquisaKit);
	}

	public ListView getListaItens() {
		return listaItens;
	}

	public void setListaItens(ListView listaItens) {
		this.listaItens = listaItens;
	}

}
