/*
 * Option menu for one ConsumoItens line that decides, at construction, which of its three buttons
 * to show. The obs button keeps the layout's visibility, while the kit-check and kit-removal
 * buttons start hidden; only the kit-check button can be shown again, and only when iskit is false
 * and the item has a positive seqkit. Listeners are attached by the caller.
 */
package com.br.jalderia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.br.jalderia.R;
import com.br.jalderia.classes.ConsumoItens;

public class DialogOptionsConsumoItens extends Dialog{

	private Button btnAdicionarObsItem;
	private Button btnVerificarItemKit;
	private Button btnRemoverProdKit;
	
	public DialogOptionsConsumoItens (Context context, ConsumoItens it, boolean iskit) {
		super(context);
		setContentView(R.layout.dialogoptionsconsumoitens);
		setTitle("Selecione a opção: ");
		
		btnAdicionarObsItem = (Button) this.findViewById(R.id.btnAdicioarObsItem);
		btnVerificarItemKit = (Button) this.findViewById(R.id.btnVerificarItensKit);
		btnRemoverProdKit = (Button) this.findViewById(R.id.btnRemoverProdKit);
		
		// Hidden first so every path that skips the checks below ends with them hidden;
		// btnRemoverProdKit is never made visible by this constructor.
		btnVerificarItemKit.setVisibility(View.GONE);
		btnRemoverProdKit.setVisibility(View.GONE);
				
		// Example: iskit false and seqkit 3 shows the kit button; iskit true, or seqkit null or 0,
		// keeps it hidden. it is only read when iskit is false, so it may be null only when iskit
		// is true.
		if(!iskit){
			if(it.getSeqkit() != null && it.getSeqkit() > 0){
				btnVerificarItemKit.setVisibility(View.VISIBLE);	
			}
		}
	}

	public Button getBtnAdicionarObsItem() {
		return btnAdicionarObsItem;
	}

	public void setBtnAdicionarObsItem(Button btnAdicionarObsItem) {
		this.btnAdicionarObsItem = btnAdicionarObsItem;
	}

	public Button getBtnVerificarItemKit() {
		return btnVerificarItemKit;
	}

	public void setBtnVerificarItemKit(Button btnVerificarItemKit) {
		this.btnVerificarItemKit = btnVerificarItemKit;
	}

	public Button getBtnRemoverProdKit() {
		return btnRemoverProdKit;
	}

	public void setBtnRemoverProdKit(Button btnRemoverProdKit) {
		this.btnRemoverProdKit = btnRemoverProdKit;
	}
	
	
}
