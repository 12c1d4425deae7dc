/*
 * Holds a codiceLogin and msgLogin string pair, with plain getters, setters and a no-argument
 * constructor.
 */
package com.nornero.fantascorepro.model;

import java.io.Serializable;

public class UpdatePasswordResultDTO implements Serializable {
	private String codiceLogin;
	private String msgLogin;
	
	public UpdatePasswordResultDTO (){}

	public String getCodiceLogin() {
		return codiceLogin;
	}

	public void setCodiceLogin(String codiceLogin) {
		this.codiceLogin = codiceLogin;
	}

	public String getMsgLogin() {
		return msgLogin;
	}

	public void setMsgLogin(String msgLogin) {
		this.msgLogin = msgLogin;
	}


}
