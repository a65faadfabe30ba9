/*
 * Value object keyed by codfilial: equals, hashCode and toString all use codfilial alone, so two
 * instances with the same code but different filial text count as equal, and toString returns the
 * bare code.
 */
package com.br.jalderia.classes;

public class Filial {

	private String codfilial;
	private String filial;
	
	public Filial(String codfilial) {
		this.codfilial = codfilial;
	}

	public String getCodfilial() {
		return codfilial;
	}

	public void setCodfilial(String codfilial) {
		this.codfilial = codfilial;
	}

	public String getFilial() {
		return filial;
	}

	public void setFilial(String filial) {
		this.filial = filial;
	}
	
	@Override
	public String toString() {
		return this.codfilial;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Null codes match only other null codes; for example new Filial(null) equals new
		// Filial(null) but not new Filial("1").
		boolean retorno = false;
		if (this == obj) {
			retorno = true;
		} else if ((obj == null) || (this.getClass() != obj.getClass())) {
			retorno = false;
		} else {
			Filial filial = (Filial) obj;
			if (this.codfilial != null) {
				retorno = this.codfilial.equals(filial.codfilial);
			} else {
				if (filial.codfilial == null) {
					retorno = true;
				}
			}
		}
		return retorno;
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null code, consistent with equals treating two null codes as equal.
		return (this.codfilial != null) ? this.codfilial.hashCode() : 0;
	}
	
}
