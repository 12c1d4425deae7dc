/*
 * Holds the fields of one login reply, from the account's identity and counters to an error code
 * and message. It is filled through the no-argument constructor and the setters.
 */
package com.nornero.fantascorepro.model;

import java.io.Serializable;
import java.util.Date;

public class LoginResultDTO implements Serializable {
	/**
	 * The numeric fields are primitives, so any that are never set read as 0 rather than null.
	 */
	private long avatar;
	private String facebookId;
	private long id;
	private String username;
	private int coinsgen;
	private String email;
	private String errorCode;
	private String errorMessage;
	private int pubblicita;
	private int connesso;
	private Date datains;
	
	public LoginResultDTO (){}

	public long getAvatar() {
		return avatar;
	}

	public void setAvatar(long avatar) {
		this.avatar = avatar;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getCoinsgen() {
		return coinsgen;
	}

	public void setCoinsgen(int coinsgen) {
		this.coinsgen = coinsgen;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getPubblicita() {
		return pubblicita;
	}

	public void setPubblicita(int pubblicita) {
		this.pubblicita = pubblicita;
	}

	public int getConnesso() {
		return connesso;
	}

	public void setConnesso(int connesso) {
		this.connesso = connesso;
	}

	public Date getDatains() {
		// Returns the stored Date object itself, so a caller that changes it also changes this
		// object's value.
		return datains;
	}

	public void setDatains(Date datains) {
		this.datains = datains;
	}

}
