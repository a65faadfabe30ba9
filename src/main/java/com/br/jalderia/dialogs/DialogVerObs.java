/*
 * Dialog that displays an item's obs, substituting a fixed notice when there is none, with a close
 * button the caller wires through getBrnfechar. Its window fills the screen width like the other
 * full-width dialogs.
 */
package com.br.jalderia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputFilter.AllCaps;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.br.jalderia.R;
import com.br.jalderia.classes.ConsumoItens;

public class DialogVerObs extends Dialog {

	private EditText edtobs;
	private Button brnfechar;

	public DialogVerObs(Context context, ConsumoItens it){
		super(context);
		
		setContentView(R.layout.dialogverobs);
		setTitle("Observação do Item");
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		edtobs = (EditText) this.findViewById(R.id.edtverobs);
		brnfechar = (Button) this.findViewById(R.id.btnfecharobs);
		
		// A null item, a null obs or an empty string all fall back to the notice text, so the
		// field never opens blank.
		if(it != null && it.getObs() != null && !it.getObs().equals(""))
			edtobs.setText(it.getObs());
		else
			edtobs.setText("O ITEM NÃO TEM OBSERVAÇÃO");
		
		// Added after the text is set, so it upper-cases only later typing, not the obs already
		// shown.
		edtobs.setFilters(new InputFilter[]{
				new AllCaps()
		 });
	}

	public EditText getEdtobs() {
		return edtobs;
	}

	public void setEdtobs(EditText edtobs) {
		this.edtobs = edtobs;
	}

	public Button getBrnfechar() {
		return brnfechar;
	}

	public void setBrnfechar(Button btnfechar) {
		this.brnfechar = btnfechar;
	}
}
