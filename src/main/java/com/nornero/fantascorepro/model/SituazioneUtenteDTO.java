/*
 * Carries the user status values that DaGame.updateSituazioneUtente copies into its static fields,
 * with one getter and setter per field and a no-argument constructor.
 */
package com.nornero.fantascorepro.model;

public class SituazioneUtenteDTO {
	private int coinsGen;
	private String facebookId;
	private int pubblicita;
	private int giornataReale;
	private String news;
	private String dataScadenza;
	
	public SituazioneUtenteDTO (){}

	/**
	 * The accessor names spell Coinsgen and Datascadenza, which differ in case from the fields
	 * coinsGen and dataScadenza; callers such as DaGame use these method names.
	 */
	public int getCoinsgen() {
		return coinsGen;
	}

	public void setCoinsgen(int coinsGen) {
		this.coinsGen = coinsGen;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	
	public int getPubblicita() {
		return pubblicita;
	}

	public void setPubblicita(int pubblicita) {
		this.pubblicita = pubblicita;
	}

	public int getGiornataReale() {
		return giornataReale;
	}

	public void setGiornataReale(int giornataReale) {
		this.giornataReale = giornataReale;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getDatascadenza() {
		return dataScadenza;
	}

	public void setDatascadenza(String dataScadenza) {
		this.dataScadenza = dataScadenza;
	}
	
}
