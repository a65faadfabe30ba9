/*
 * Search dialog holding a description input, a search button and a ListView for results, sized to
 * the screen width. It sets no adapter and runs no query; the caller attaches the search action to
 * the button, reads the description text and fills the list through the getters.
 */
package com.br.jalderia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.br.jalderia.R;

public class DialogBuscarProduto extends Dialog {

	private ListView listaProdutosBusca;
	private EditText edtDescricaoProdBusca;
	private ImageButton btnbuscarproduto;

	public DialogBuscarProduto(Context context) {
		super(context);
		setContentView(R.layout.dialogbuscarproduto);
		setTitle("Lista de Produtos");

		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		listaProdutosBusca = (ListView) this.findViewById(R.id.listaProdutosBusca);
		edtDescricaoProdBusca = (EditText) this.findViewById(R.id.edtDescricaoProdBusca);
		// Shares its id name with the search button in DialogAddProduto, but each dialog looks it
		// up in its own layout, so the two are separate views.
		btnbuscarproduto = (ImageButton) this.findViewById(R.id.btnbuscarproduto);
	}

	public ListView getListaProdutosBusca() {
		return listaProdutosBusca;
	}

	/**
	 * Replacing the reference does not swap the ListView shown on screen.
	 */
	public void setListaProdutosBusca(ListView listaProdutosBusca) {
		this.listaProdutosBusca = listaProdutosBusca;
	}

	public EditText getEdtDescricaoProdBusca() {
		return edtDescricaoProdBusca;
	}


	public void setEdtDescricaoProdBusca(EditText edtDescricaoProdBusca) {
		this.edtDescricaoProdBusca = edtDescricaoProdBusca;
	}


	public ImageButton getBtnbuscarproduto() {
		return btnbuscarproduto;
	}


	public void setBtnbuscarproduto(ImageButton btnbuscarproduto) {
		this.btnbuscarproduto = btnbuscarproduto;
	}
	

}
