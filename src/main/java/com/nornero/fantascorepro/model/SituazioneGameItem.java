/*
 * Holds one named attribute and its string value for the game given by a long, as a plain bean
 * with a no-argument constructor and setters.
 */
package com.nornero.fantascorepro.model;

public class SituazioneGameItem {
	private long game;
	private String attributo;
	private String valore;
	
	public SituazioneGameItem (){}

	public long getGame() {
		return game;
	}

	public void setGame(long game) {
		this.game = game;
	}

	public String getAttributo() {
		return attributo;
	}

	public void setAttributo(String attributo) {
		this.attributo = attributo;
	}

	public String getValore() {
		return valore;
	}

	public void setValore(String valore) {
		this.valore = valore;
	}

}
