/*
 * Plain serializable data holder for one Consumo record: identifiers as Long, dates as Date, text
 * values as String, a list of its ConsumoItens lines and a BigDecimal total. Every getter returns
 * the stored reference as is and every setter replaces it, so nothing is computed, validated or
 * defaulted, and any field never set reads back as null.
 */
package com.br.jalderia.classes;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class Consumo implements Serializable{

	/**
	 * Explicit serialization version; keeping it fixed lets data serialized before a compatible
	 * field change still deserialize, while changing it makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private Long codconsumo;
	private Long numcartao;
	private Long numvenda;
	private Date dtmov;
	private Date dtfecha;
	private String cancelado;
	private String codfilial;
	private Long codcli;
	private String status;
	private Long codfunc;
	/**
	 * Stored and returned by reference, so a caller that adds or removes items through
	 * getListaItens changes this object's list directly; it stays null until setListaItens is
	 * called.
	 */
	private List<ConsumoItens> listaItens;
	/**
	 * Not derived from listaItens here; whatever sets it must keep it in step with the items.
	 */
	private BigDecimal total;
	private String nomefunc;
	
	public BigDecimal getTotal() {
		return total;
	}
	public void setTotal(BigDecimal total) {
		this.total = total;
	}
	public List<ConsumoItens> getListaItens() {
		return listaItens;
	}
	public void setListaItens(List<ConsumoItens> listaItens) {
		this.listaItens = listaItens;
	}
	public Long getCodconsumo() {
		return codconsumo;
	}
	public void setCodconsumo(Long codconsumo) {
		this.codconsumo = codconsumo;
	}
	public Long getNumcartao() {
		return numcartao;
	}
	public void setNumcartao(Long numcartao) {
		this.numcartao = numcartao;
	}
	public Long getNumvenda() {
		return numvenda;
	}
	public void setNumvenda(Long numvenda) {
		this.numvenda = numvenda;
	}
	public Date getDtmov() {
		return dtmov;
	}
	public void setDtmov(Date dtmov) {
		this.dtmov = dtmov;
	}
	public Date getDtfecha() {
		return dtfecha;
	}
	public void setDtfecha(Date dtfecha) {
		this.dtfecha = dtfecha;
	}
	public String getCancelado() {
		return cancelado;
	}
	public void setCancelado(String cancelado) {
		this.cancelado = cancelado;
	}
	public String getCodfilial() {
		return codfilial;
	}
	public void setCodfilial(String codfilial) {
		this.codfilial = codfilial;
	}
	public Long getCodcli() {
		return codcli;
	}
	public void setCodcli(Long codcli) {
		this.codcli = codcli;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Long getCodfunc() {
		return codfunc;
	}
	public void setCodfunc(Long codfunc) {
		this.codfunc = codfunc;
	}
	public String getNomefunc() {
		return nomefunc;
	}
	public void setNomefunc(String nomefunc) {
		this.nomefunc = nomefunc;
	}
	
}
