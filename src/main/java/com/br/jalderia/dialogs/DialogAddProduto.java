/*
 * Form dialog for entering a product line: it inflates its layout, widens the window to the screen
 * width and looks up its input fields, labels and buttons once in the constructor. No listeners,
 * product lookups or subtotal arithmetic happen here; the owning screen reads and wires every view
 * through the getters, so all behaviour lives in that caller.
 */
package com.br.jalderia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.br.jalderia.R;

public class DialogAddProduto extends Dialog {

	private EditText edtcodbarra;
	private EditText edtcodigo;
	private TextView descricaoproduto;
	private TextView embprod;
	private TextView unprod;
	private EditText qtdproduto;
	private EditText punitprod;
	/**
	 * Nothing here updates subtot when qtdproduto or punitprod change; the caller must refresh it.
	 */
	private TextView subtot;
	private Button btnAdicionar;
	private ImageButton btnbuscarproduto;
	private Button btnCancelar;
	
	public DialogAddProduto(Context context) {
		super(context);
		setContentView(R.layout.dialogadicionarproduto);
		setTitle("Inserção de Produto");
		
		// Called after setContentView; width fills the parent so the form spans the screen, while
		// height wraps its content.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Each lookup depends on the ids in dialogadicionarproduto; an id absent from that layout
		// leaves its field null and the caller's first use of it throws.
		edtcodbarra = (EditText) this.findViewById(R.id.edtcodbarra);
		edtcodigo = (EditText) this.findViewById(R.id.edtcodigo);
		descricaoproduto = (TextView) this.findViewById(R.id.descricaoproduto);
		embprod = (TextView) this.findViewById(R.id.embprod);
		unprod = (TextView) this.findViewById(R.id.unprod);
		qtdproduto = (EditText) this.findViewById(R.id.qtdproduto);
		punitprod = (EditText) this.findViewById(R.id.punitprod);
		subtot = (TextView) this.findViewById(R.id.subtot);
		btnAdicionar = (Button) this.findViewById(R.id.btnInsereProduto);
		btnCancelar = (Button) this.findViewById(R.id.btnCancelaInsercaoProduto);
		btnbuscarproduto = (ImageButton) this.findViewById(R.id.btnbuscarproduto);
	}

	
	public EditText getEdtcodbarra() {
		return edtcodbarra;
	}


	/**
	 * Setters only replace the stored reference; the view shown in the dialog stays the one found
	 * in the constructor.
	 */
	public void setEdtcodbarra(EditText edtcodbarra) {
		this.edtcodbarra = edtcodbarra;
	}


	public EditText getEdtcodigo() {
		return edtcodigo;
	}


	public void setEdtcodigo(EditText edtcodigo) {
		this.edtcodigo = edtcodigo;
	}


	public TextView getDescricaoproduto() {
		return descricaoproduto;
	}


	public void setDescricaoproduto(TextView descricaoproduto) {
		this.descricaoproduto = descricaoproduto;
	}


	public TextView getEmbprod() {
		return embprod;
	}


	public void setEmbprod(TextView embprod) {
		this.embprod = embprod;
	}


	public TextView getUnprod() {
		return unprod;
	}


	public void setUnprod(TextView unprod) {
		this.unprod = unprod;
	}


	public EditText getQtdproduto() {
		return qtdproduto;
	}


	public void setQtdproduto(EditText qtdproduto) {
		this.qtdproduto = qtdproduto;
	}


	/**
	 * Declared to return TextView although the field is an EditText, so a caller needing EditText
	 * methods must cast the result.
	 */
	public TextView getPunitprod() {
		return punitprod;
	}


	public void setPunitprod(EditText punitprod) {
		this.punitprod = punitprod;
	}


	public TextView getSubtot() {
		return subtot;
	}


	public void setSubtot(TextView subtot) {
		this.subtot = subtot;
	}


	public Button getBtnAdicionar() {
		return btnAdicionar;
	}


	public void setBtnAdicionar(Button btnAdicionar) {
		this.btnAdicionar = btnAdicionar;
	}

	public Button getBtnCancelar() {
		return btnCancelar;
	}


	public void setBtnCancelar(Button btnCancelar) {
		this.btnCancelar = btnCancelar;
	}


	public ImageButton getBtnbuscarproduto() {
		return btnbuscarproduto;
	}


	public void setBtnbuscarproduto(ImageButton btnbuscarproduto) {
		this.btnbuscarproduto = btnbuscarproduto;
	}
	
	
}
