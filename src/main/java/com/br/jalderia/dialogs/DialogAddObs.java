/*
 * Dialog for viewing or editing an item's obs text: the constructor fills the field from the given
 * ConsumoItens and, when isTrava is true, switches to read-only with only a Fechar button left.
 * Nothing is saved here; callers fetch the EditText and buttons through the getters and attach
 * their own listeners.
 */
package com.br.jalderia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputFilter.AllCaps;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.br.jalderia.R;
import com.br.jalderia.classes.ConsumoItens;

public class DialogAddObs extends Dialog {

	private EditText edtobs;
	private Button btnaddobs;
	private Button btncancelaobs;

	public DialogAddObs(Context context, ConsumoItens it, Boolean isTrava){
		super(context);
		
		setContentView(R.layout.dialogadicionarobs);
		setTitle("Observação do Item");
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		edtobs = (EditText) this.findViewById(R.id.edtobs);
		btnaddobs = (Button) this.findViewById(R.id.btninsereobs);
		btncancelaobs = (Button) this.findViewById(R.id.btncancelaobs);
		
		// A null item leaves the field empty instead of failing.
		if(it != null)
			edtobs.setText(it.getObs());
		
		// Installed after setText, so it upper-cases what the user types afterwards, not
		// necessarily the obs text loaded above.
		edtobs.setFilters(new InputFilter[]{
				new AllCaps()
		 });
		
		
		// isTrava is a Boolean wrapper unboxed here, so it must not be null.
		if(isTrava){
			edtobs.setEnabled(false);
			btnaddobs.setVisibility(View.GONE);
			btncancelaobs.setText("Fechar");
		}
	}

	public EditText getEdtobs() {
		return edtobs;
	}

	public void setEdtobs(EditText edtobs) {
		this.edtobs = edtobs;
	}

	public Button getBtnaddobs() {
		return btnaddobs;
	}

	public void setBtnaddobs(Button btnaddobs) {
		this.btnaddobs = btnaddobs;
	}

	public Button getBtncancelaobs() {
		return btncancelaobs;
	}

	public void setBtncancelaobs(Button btncancelaobs) {
		this.btncancelaobs = btncancelaobs;
	}
}
