/*
 * Serializable data holder for one line of a Consumo, repeating the parent's codconsumo,
 * numcartao, numvenda, dtmov and dtfecha so a line can be matched to its record on its own.
 * Quantities and prices are BigDecimal, so values such as 0.1 keep their exact decimal form.
 * Accessors only store and return references; no field is computed or checked, and unset fields
 * stay null.
 */
package com.br.jalderia.classes;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class ConsumoItens implements Serializable {

	/**
	 * Fixed serialization version, so compatible field changes do not break reading previously
	 * serialized lines.
	 */
	private static final long serialVersionUID = 1L;
	private Long codconsumo;
	private Long numcartao;
	private Long numvenda;
	private Date dtmov;
	private Date dtfecha;
	private Long codprod;
	private BigDecimal qt;
	private BigDecimal punit;
	private Integer seq;
	private String excluido;
	private String descricao;
	private Long codbarra;
	private String codfilial;
	private Long codvend;
	private BigDecimal percom;
	private Long codprodkit;
	/**
	 * The option dialogs in this package treat a non-null seqkit above zero as the trigger for
	 * their kit button: with seqkit 2 the button is shown, with null or 0 it stays hidden.
	 */
	private Integer seqkit;
	/**
	 * Loaded into DialogAddObs and DialogVerObs when those dialogs open.
	 */
	private String obs;
	/**
	 * Stored independently of qt and punit; nothing here recomputes it when either changes, so a
	 * caller that edits qt or punit must also update tot.
	 */
	private BigDecimal tot;
	private String nomefunc;
	/**
	 * A String here, while Consumo.codfunc is a Long, so copying between the two needs a
	 * conversion.
	 */
	private String codfunc;
	
	
	public String getCodfunc() {
		return codfunc;
	}
	public void setCodfunc(String codfunc) {
		this.codfunc = codfunc;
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
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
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
	public Long getCodconsumo() {
		return codconsumo;
	}
	public void setCodconsumo(Long codconsumo) {
		this.codconsumo = codconsumo;
	}
	public Long getCodprod() {
		return codprod;
	}
	public void setCodprod(Long codprod) {
		this.codprod = codprod;
	}
	public BigDecimal getQt() {
		return qt;
	}
	public void setQt(BigDecimal qt) {
		this.qt = qt;
	}
	public BigDecimal getPunit() {
		return punit;
	}
	public void setPunit(BigDecimal punit) {
		this.punit = punit;
	}
	public Integer getSeq() {
		return seq;
	}
	public void setSeq(Integer seq) {
		this.seq = seq;
	}
	public String getExcluido() {
		return excluido;
	}
	public void setExcluido(String excluido) {
		this.excluido = excluido;
	}
	public Long getCodbarra() {
		return codbarra;
	}
	public void setCodbarra(Long codbarra) {
		this.codbarra = codbarra;
	}
	public String getCodfilial() {
		return codfilial;
	}
	public void setCodfilial(String codfilial) {
		this.codfilial = codfilial;
	}
	public Long getCodvend() {
		return codvend;
	}
	public void setCodvend(Long codvend) {
		this.codvend = codvend;
	}
	public BigDecimal getPercom() {
		return percom;
	}
	public void setPercom(BigDecimal percom) {
		this.percom = percom;
	}
	public Long getCodprodkit() {
		return codprodkit;
	}
	public void setCodprodkit(Long codprodkit) {
		this.codprodkit = codprodkit;
	}
	public Integer getSeqkit() {
		return seqkit;
	}
	public void setSeqkit(Integer seqkit) {
		this.seqkit = seqkit;
	}
	public String getObs() {
		return obs;
	}
	public void setObs(String obs) {
		this.obs = obs;
	}
	public BigDecimal getTot() {
		return tot;
	}
	public void setTot(BigDecimal tot) {
		this.tot = tot;
	}
	public String getNomefunc() {
		return nomefunc;
	}
	public void setNomefunc(String nomefunc) {
		this.nomefunc = nomefunc;
	}
}
