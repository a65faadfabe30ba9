/*
 * Plain bean with no behaviour: getters and setters over the employee code, name, company and
 * branch code.
 */
package com.br.jalderia.classes;

/**
 * The waiter identified by the back-end at login.
 */
public class Identificacao {

	/**
	 * Numeric here, while Configuracao stores the employee code as a String.
	 */
	private Long codfunc;
	private String nome;
	private String empresa;
	private String codfilial;

	public Long getCodfunc() {
		return codfunc;
	}
	public void setCodfunc(Long codfunc) {
		this.codfunc = codfunc;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getEmpresa() {
		return empresa;
	}
	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}
	public String getCodfilial() {
		return codfilial;
	}
	public void setCodfilial(String codfilial) {
		this.codfilial = codfilial;
	}
}
