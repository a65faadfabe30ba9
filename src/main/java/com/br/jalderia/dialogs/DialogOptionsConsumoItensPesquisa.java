/*
 * Option menu for one ConsumoItens line: the obs button keeps the layout's visibility, and the kit
 * button is shown only when the item's seqkit is positive. Unlike DialogOptionsConsumoItens it has
 * no kit-removal button and no iskit flag.
 */
package com.br.jalderia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.br.jalderia.R;
import com.br.jalderia.classes.ConsumoItens;

public class DialogOptionsConsumoItensPesquisa extends Dialog{

	private Button btnAdicionarObsItem;
	private Button btnVerificarItemKit;
	
	public DialogOptionsConsumoItensPesquisa (Context context, ConsumoItens it) {
		super(context);
		setContentView(R.layout.dialogoptionsconsumoitenspesquisa);
		setTitle("Selecione a opção: ");
		
		// Bound to btnVerObsItem in this layout, so callers get that button from
		// getBtnAdicionarObsItem.
		btnAdicionarObsItem = (Button) this.findViewById(R.id.btnVerObsItem);
		btnVerificarItemKit = (Button) this.findViewById(R.id.btnVerItensKit);
		
		btnVerificarItemKit.setVisibility(View.GONE);
		
		// it must not be null here; seqkit 1 shows the button, null or 0 leaves it hidden.
		if(it.getSeqkit() != null && it.getSeqkit() > 0){
			btnVerificarItemKit.setVisibility(View.VISIBLE);	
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

	
	
}
