/*
 * Pairs an Identificacao with a text mensagem so one value can carry both; both fields start as
 * null.
 */
package com.br.jalderia.classes;

public class ObjetoRetornoIdentificacao {

	private Identificacao identificacao;
	private String mensagem;
	
	public Identificacao getIdentificacao() {
		return identificacao;
	}

	public void setIdentificacao(Identificacao identificacao) {
		this.identificacao = identificacao;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
}
