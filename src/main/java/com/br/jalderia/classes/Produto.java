package com.br.jalderia.classes;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product of a branch, as the back-end returns it; passed between screens as "prod".
 */
public class Produto implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long codprod;
	private Long codbarra;
	private String descricao;
	private String embalagem;
	private String unidade;
	private BigDecimal pvenda;

	public Long getCodprod() {
		return codprod;
	}
	public Long getCodbarra() {
		return codbarra;
	}
	public String getDescricao() {
		return descricao;
	}
	public String getEmbalagem() {
		return embalagem;
	}
	public String getUnidade() {
		return unidade;
	}
	public BigDecimal getPvenda() {
		return pvenda;
	}
	public void setPvenda(BigDecimal pvenda) {
		this.pvenda = pvenda;
	}
}
