/*
 * Small option menu with two buttons, btnAlterarConsumo and btnVerItens, at the default dialog
 * width; it attaches no listeners, so the caller decides what each choice does.
 */
package com.br.jalderia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.br.jalderia.R;

public class DialogOptionsBuscarConsumos extends Dialog{

	private Button btnAlterarConsumo;
	private Button btnVerItens;
	
	public DialogOptionsBuscarConsumos(Context context) {
		super(context);
		setContentView(R.layout.dialogoptionsbuscarconsumos);
		setTitle("Selecione a opção: ");
		
		// Both buttons stay visible in every case; unlike the item option dialogs, nothing here
		// depends on input data.
		btnAlterarConsumo = (Button) this.findViewById(R.id.btnalterarConsumo);
		btnVerItens = (Button) this.findViewById(R.id.btnVerItens);
	}

	public Button getBtnAlterarConsumo() {
		return btnAlterarConsumo;
	}

	public void setBtnAlterarConsumo(Button btnAlterarConsumo) {
		this.btnAlterarConsumo = btnAlterarConsumo;
	}

	public Button getBtnVerItens() {
		return btnVerItens;
	}

	public void setBtnVerItens(Button btnVerItens) {
		this.btnVerItens = btnVerItens;
	}
}
