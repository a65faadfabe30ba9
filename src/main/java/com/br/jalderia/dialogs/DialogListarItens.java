/*
 * Dialog wrapping one ListView, sized to the screen width, which the caller fills through
 * getListaItens; it sets no adapter or click handling itself.
 */
package com.br.jalderia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.br.jalderia.R;

public class DialogListarItens extends Dialog {

	private ListView listaItens;

	public DialogListarItens(Context context) {
		super(context);
		setContentView(R.layout.dialoglistaritens);
		setTitle("Lista de Itens");
		
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Uses listaItensPesquisa from dialoglistaritens; DialogListarItensKit has the same shape
		// but its own layout and list id.
		listaItens = (ListView) this.findViewById(R.id.listaItensPesquisa);
	}

	public ListView getListaItens() {
		return listaItens;
	}

	public void setListaItens(ListView listaItens) {
		this.listaItens = listaItens;
	}

}
