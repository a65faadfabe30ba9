/*
 * Settings dialog with host and port inputs plus save, cancel and btnVerificarWs buttons. Unlike
 * most dialogs in this package it does not call getWindow().setLayout, so it keeps the platform's
 * default dialog width. Reading, validating and saving the values, and what btnVerificarWs does,
 * are left to the caller, which gets each view through the getters.
 */
package com.br.jalderia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.br.jalderia.R;

public class DialogConfiguracao extends Dialog{
	
	private EditText edthost;
	/**
	 * Holds text, so the caller must parse it into a number and handle empty or non-numeric input.
	 */
	private EditText edtporta;
	private Button btnSalvar;
	private Button btnCancelar;
	private Button btnVerificarWs;

	public DialogConfiguracao(Context context) {
		super(context);
		setContentView(R.layout.dialogconfiguracao);
		setTitle("Configuração");
		
		edthost = (EditText) this.findViewById(R.id.edthost);
		edtporta = (EditText) this.findViewById(R.id.edtporta);
		btnSalvar = (Button) this.findViewById(R.id.btnSalvaoConfiguracao);
		btnCancelar = (Button) this.findViewById(R.id.btncancelarConfiguracao);
		btnVerificarWs = (Button) this.findViewById(R.id.btnVerificarWs);
	}

	public Button getBtnCancelar() {
		return btnCancelar;
	}

	public void setBtnCancelar(Button btnCancelar) {
		this.btnCancelar = btnCancelar;
	}

	public EditText getEdthost() {
		return edthost;
	}

	public void setEdthost(EditText edthost) {
		this.edthost = edthost;
	}

	public EditText getEdtporta() {
		return edtporta;
	}

	public void setEdtporta(EditText edtporta) {
		this.edtporta = edtporta;
	}

	public Button getBtnSalvar() {
		return btnSalvar;
	}

	public void setBtnSalvar(Button btnSalvar) {
		this.btnSalvar = btnSalvar;
	}

	public Button getBtnVerificarWs() {
		return btnVerificarWs;
	}

	public void setBtnVerificarWs(Button btnVerificarWs) {
		this.btnVerificarWs = btnVerificarWs;
	}
	
}
