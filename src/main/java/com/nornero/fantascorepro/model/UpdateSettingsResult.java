/*
 * Holds a codice and mex string pair, with plain getters, setters and a no-argument constructor.
 */
package com.nornero.fantascorepro.model;

import java.io.Serializable;

public class UpdateSettingsResult implements Serializable {
	private String codice;
	private String mex;
	
	public UpdateSettingsResult (){}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public String getMex() {
		return mex;
	}

	public void setMex(String mex) {
		this.mex = mex;
	}

}
