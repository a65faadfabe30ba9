/*
 * Serializable bean with no logic, holding the back-end host and port and the logged-in waiter's
 * name, company, branch code and employee code, all kept as plain strings.
 */
package com.br.jalderia.classes;

import java.io.Serializable;

/**
 * The single configuration row: back-end host and port, and the logged-in waiter's data.
 */
public class Configuracao implements Serializable {

	private static final long serialVersionUID = 1L;
	private String host;
	/**
	 * Port kept as text; the tests fill it with String.valueOf of the running server's port.
	 */
	private String porta;
	/**
	 * The tests write it as code and name joined by a hyphen, as in "7-JOAO".
	 */
	private String empregado;
	private String empresa;
	private String codfilial;
	/**
	 * Employee code as text ("7"), whereas Identificacao holds the same code as a Long.
	 */
	private String codfunc;

	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPorta() {
		return porta;
	}
	public void setPorta(String porta) {
		this.porta = porta;
	}
	public String getEmpregado() {
		return empregado;
	}
	public void setEmpregado(String empregado) {
		this.empregado = empregado;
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
	public String getCodfunc() {
		return codfunc;
	}
	public void setCodfunc(String codfunc) {
		this.codfunc = codfunc;
	}
}
