/*
 * Carries one user's account fields, all null at first and filled one by one through the
 * no-argument constructor and the setters. It is Serializable, so an instance can be put into an
 * Intent extra or a Bundle.
 */
package com.nornero.fantascorepro.model;

import java.io.Serializable;

public class InfoUtenteDTO implements Serializable {
	/**
	 * This is a boxed Long, so an id that was never assigned reads as null rather than 0.
	 */
	private Long id;
	private String username;
	private String email;
	private String password;
	private String facebookid;
	private String codice;
	private String mex;
	
	public InfoUtenteDTO (){}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFacebookid(String facebookid) {
		this.facebookid = facebookid;
	}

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
