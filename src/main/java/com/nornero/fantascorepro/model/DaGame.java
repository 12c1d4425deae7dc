/*
 * Holds the app's process-wide session and navigation state as public static fields, which other
 * classes read and write directly; StatisticheController, for one, builds its request URLs on
 * urlServer. The static block fixes the server base once, when the class loads. storeOnBundle and
 * restoreFromBundle copy a fixed subset of these fields to and from an Android Bundle.
 * initializeUserInfo and updateSituazioneUtente fill the user fields from server result objects.
 * All state is static, so Java serialization of an instance carries none of it.
 */
package com.nornero.fantascorepro.model;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nornero.fantascorepro.adapters.InserisciFormazioneAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DaGame implements Serializable {
	public static BillingClient billingClient;

	public static String backToAlboActivity = "classifica";
	public static String backDettaglioFormazioneActivity;
	public static String backAggiornaNomeSquadraActivity;
	public static String backDettaglioPronosticoActivity;
	public static Date dataIns;
	
    /**
     * Tested only in the static block, which has already run by the time other code can change it.
     * Later assignments, including the one in restoreFromBundle, do not recompute daServer.
     */
    public static String mode = "PRODUCTION";
    public static DisplayImageOptions defaultOptions;
    public static Class<?> classeHelp;
    
	public static String dataScadenza = "";
	
    public static String daServer;
    /**
     * Server base plus "/fan/". Every endpoint path in the controllers is appended to it, so it
     * must end with a slash.
     */
    public static String urlServer;
    public static String fbAppId = "YOUR_FACEBOOK_APP_ID";
    public static String[] fbPermission = {"publish_actions"};
	
	public static int idUtente;	
	public static String username = null;
	public static String password = null;
	public static String email = null;
	public static String facebookId = null;
	public static int coins = 0;
	public static int coinsGen = 0;
	public static long avatar = 1L;
	public static int pubblicita;
	public static int connesso = 0;
	public static int giornataReale;
	public static String news = "";
	
	public static ArrayList<HashMap<String, String>> resultConCrediti;
	
	public static InserisciFormazioneAdapter adapterTitolari, adapterRiserve, adapterTitolariNoLega, adapterRiserveNoLega;
	
	public static HashMap<String, String> itemScelto;
	public static HashMap<String, String> itemRosaScelto;
	
	public static int idLega = 0;
	public static String nomeLega = "";
	/**
	 * Fields declared without an initializer, such as idUtenteSelezionato and responseCode here,
	 * start at 0.
	 */
	public static int giornataInizioLega = 1, giornataFineLega = 1, giornataAttualeLega = 1, idUtenteSelezionato, responseCode;
	public static int idUtenteSelezionato1, idUtenteSelezionato2;
	public static String modulo = "3-4-3";
	public static int idAdmin, idCompetizione;
	public static String usernameAdmin = "";
	public static int membri;
	
	//x statistiche
	public static int idCalciatoreStatistiche;
	public static String filtroStatistiche = "";
    public static String stagione = "";
	
	//superlega
	public static int idSquadra = 0, idSquadra1 = 0, idSquadra2 = 0, idSquadraUtente = 0; 
	public static String nomeSquadraSelezionata = "";
	
	//pronostici
	public static int idSquadraPronostico = 0;
	public static int idLegaPronostico = 0;
	public static int giornataInizioLegaPronostico, giornataFineLegaPronostico, giornataAttualeLegaPronostico;
	
	//fai la formazione e inserisci risultati
	public static int idFormazione = 0, idFormazione1 = 0, idFormazione2 = 0;
	public static int idPronostico = 0, idPronostico1 = 0, idPronostico2 = 0;
	public static int idCapitano1 = 0, idCapitano2 = 0;
	public static String nome1 = "", nome2 = "";
	
	/* 1 se il calendario esiste, 0 altrimenti. */
	public static int esisteCalendario = 0;
	public static int giornataSelezionataLega = 0;

	public static String tipoPronostico = "";
    public static String tipoFormazione = "";
    public static String arrivoDa = "";
	
	public static int giornataSelezionataPronostico = 0;
	
	//x capitano
	public static int idModalita = 0, usaCapitano = 0, modificatore = 0, idCapitano = 0;
	
	public static String nomeCapitano = "";
	
	//no lega
	public static int idModalitaPronosticoGenerale = 0, idModalitaSquadra = 0, idModalitaFormazione = 0, idModalitaInvioFormazione = 0;
	public static int idSquadraNoLega;
	public static String nomeSquadraNoLega;
	public static double residui = 0;
	public static double residuiSquadraLega = 0;
	public static int giornataSelezionataNoLega = 0;
	public static int idFormazioneNoLega;
	public static int posizioneSquadraCrediti = 0;
	
	static {
		// Runs once at class load, after the field initializers above it, so mode already holds
		// "PRODUCTION" when it is tested.
		if ("PRODUCTION".equals(mode))
			daServer = "https://203.0.113.10";
		else
			daServer = "http://192.168.1.121:8080";
		// the setting fantascore.server points the app at another server
		daServer = System.getProperty("fantascore.server", daServer);

	    // Built after the property override so it follows that override: a daServer value S gives
	    // S + "/fan/", to which StatisticheController appends paths such as
	    // users/get_calciatore_statistiche.do. Assigning daServer later does not rebuild
	    // urlServer.
	    urlServer = DaGame.daServer.concat("/fan/");
	}
	
	/**
	 * Writes only these seventeen fields. Others, such as coins, dataIns or the league and
	 * formation ids, are not saved and keep whatever value the static field holds.
	 */
	public static void storeOnBundle(Bundle savedInstanceState) {
		savedInstanceState.putString("mode", mode);
		savedInstanceState.putString("daServer", daServer);
		savedInstanceState.putString("urlServer", urlServer);
		savedInstanceState.putString("fbAppId", fbAppId);
		savedInstanceState.putStringArray("fbPermission", fbPermission);
		savedInstanceState.putInt("idUtente", DaGame.idUtente);
		savedInstanceState.putString("username", DaGame.username);
		savedInstanceState.putString("password", DaGame.password);
		savedInstanceState.putString("email", DaGame.email);
		savedInstanceState.putString("facebookId", DaGame.facebookId);
		savedInstanceState.putInt("coinsGen", DaGame.coinsGen);
		savedInstanceState.putLong("avatar", DaGame.avatar);
		savedInstanceState.putInt("pubblicita", DaGame.pubblicita);
		savedInstanceState.putInt("connesso", DaGame.connesso);
		savedInstanceState.putInt("giornataReale", DaGame.giornataReale);
		savedInstanceState.putString("news", DaGame.news);
		savedInstanceState.putString("dataScadenza", DaGame.dataScadenza);
	}
	
	/**
	 * Overwrites the same seventeen fields from the bundle. A missing key gives null for strings
	 * and arrays and 0 for ints and longs, so the bundle should be one filled by storeOnBundle.
	 * mode, daServer and urlServer are taken as stored, not rebuilt.
	 */
	public static void restoreFromBundle(Bundle savedInstanceState) {
		mode = savedInstanceState.getString("mode");
		daServer = savedInstanceState.getString("daServer");
		urlServer = savedInstanceState.getString("urlServer");
		fbAppId = savedInstanceState.getString("fbAppId");
		fbPermission = savedInstanceState.getStringArray("fbPermission");
		DaGame.idUtente = savedInstanceState.getInt("idUtente");
		DaGame.username = savedInstanceState.getString("username");
		DaGame.password = savedInstanceState.getString("password");
		DaGame.email = savedInstanceState.getString("email");
		DaGame.facebookId = savedInstanceState.getString("facebookId");
		DaGame.coinsGen = savedInstanceState.getInt("coinsGen");
		DaGame.avatar = savedInstanceState.getLong("avatar");
		DaGame.pubblicita = savedInstanceState.getInt("pubblicita");
		DaGame.connesso = savedInstanceState.getInt("connesso");
		DaGame.giornataReale = savedInstanceState.getInt("giornataReale");
		DaGame.news = savedInstanceState.getString("news");
		DaGame.dataScadenza = savedInstanceState.getString("dataScadenza");
	}
	
	/**
	 * Copies the login result into the static session fields and leaves password and coins as they
	 * were. The id is narrowed to int by the cast.
	 */
	public static void initializeUserInfo(LoginResultDTO loginresult) {
		coinsGen = loginresult.getCoinsgen();
		email = loginresult.getEmail();
		facebookId = loginresult.getFacebookId();
		avatar = loginresult.getAvatar();
		username = loginresult.getUsername();
		idUtente = (int)loginresult.getId();
		pubblicita = loginresult.getPubblicita();
		connesso = loginresult.getConnesso();
		dataIns = loginresult.getDatains();
	}
	
	/**
	 * Refreshes the fields that can change during a session and leaves identity fields such as
	 * idUtente, username and email untouched.
	 */
	public static void updateSituazioneUtente(SituazioneUtenteDTO situazioneUtenteDTO) {
		facebookId = situazioneUtenteDTO.getFacebookId();
		coinsGen = situazioneUtenteDTO.getCoinsgen();
		pubblicita = situazioneUtenteDTO.getPubblicita();
		giornataReale = situazioneUtenteDTO.getGiornataReale();
		news = situazioneUtenteDTO.getNews();
		dataScadenza = situazioneUtenteDTO.getDatascadenza();
	}

}
