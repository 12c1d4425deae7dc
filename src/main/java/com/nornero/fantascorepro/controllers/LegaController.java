/*
 * Sends form-encoded POST requests to paths under DaGame.urlServer and turns the replies into Java
 * values, using the one JSONParser held by each LegaController instance. Action methods return the
 * value from makeHttpRequestForLong or makeHttpRequestForBooolean directly. List methods walk the
 * JSONArray from makeHttpRequestForArray and copy chosen string fields of each object into a
 * HashMap keyed by the TAG_ constants, which name both request parameters and reply fields.
 * getSquadreNoLega also writes DaGame.idSquadraNoLega and DaGame.nomeSquadraNoLega. The two
 * checkValori methods only compare counts locally and send nothing.
 */
package com.nornero.fantascorepro.controllers;

import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method builds its own parameter list and its own result list, so the only state shared
 * between calls on one instance is the jsonParser field.
 */
public class LegaController {

	/**
	 * Reply key read as text by getSquadreLega and getRosaUtenteNoLegaQuotazione, but parsed with
	 * Double.parseDouble by getSquadreNoLega, so there the server must send a numeric string such
	 * as "37.5".
	 */
	public static String TAG_RESIDUI = "residui";
	public static String TAG_MODULO = "modulo";
	/**
	 * Read from replies by getLegheUtente, getRosaUtenteNoLegaQuotazione and
	 * getCalciatoriNoLegaQuotazione; no method sends it.
	 */
	public static String TAG_ATTUALE = "attuale";
	public static String TAG_INIZIO = "inizio";
	public static String TAG_FINE = "fine";
	/**
	 * The plain key is read by getSquadreLega; the 1 and 2 variants below are read only by
	 * getSquadreLegaCalendario, where one reply object carries two sets of fields.
	 */
	public static String TAG_PRESIDENTE = "presidente";
	public static String TAG_PRESIDENTE1 = "presidente1";
	public static String TAG_PRESIDENTE2 = "presidente2";
	public static String TAG_IDSQUADRA = "idSquadra";
	public static String TAG_IDSQUADRA1 = "idSquadra1";
	public static String TAG_IDSQUADRA2 = "idSquadra2";
	public static String TAG_IDUTENTE = "idUtente";
	public static String TAG_IDUTENTE1 = "idUtente1";
	public static String TAG_IDUTENTE2 = "idUtente2";
	public static String TAG_IDSFIDA = "idSfida";
	/**
	 * Used both as a request parameter (creaLega, modificaLega, creaSquadra) and as a reply key in
	 * the list methods.
	 */
	public static String TAG_NOME = "nome";
	public static String TAG_NOME1 = "nome1";
	public static String TAG_NOME2 = "nome2";
	/**
	 * Has the same value as TAG_NOME, so in the player maps it fills the same "nome" entry; a
	 * caller reading either constant gets that one value.
	 */
	public static String TAG_NOMECALCIATORE = "nome";
	/**
	 * Only read from the getLegheUtente reply; modificaLega sends the new admin under the literal
	 * key "usernameNewAdmin" instead.
	 */
	public static String TAG_USERNAMEADMIN = "usernameadmin";
	/**
	 * Sent by creaLega and read back as a field of each getLegheUtente object.
	 */
	public static String TAG_PASSWORD = "password";
	public static String TAG_MEMBRI = "membri";
	public static String TAG_IDADMIN = "idAdmin";
	/**
	 * modificaLega sends it to pick the record to change; every list method except
	 * getSquadreLegaCalendario and getAlbo reads it from replies.
	 */
	public static String TAG_ID = "id";
	public static String TAG_IDCOMPETIZIONE = "idCompetizione";
	public static String TAG_ESISTECALENDARIO = "esisteCalendario";
	public static String TAG_IDMODALITA = "idModalita";
	public static String TAG_MODIFICATORE = "modificatore";
	public static String TAG_CAPITANO = "capitano";
	public static String TAG_TITOLARE = "titolare";
	public static String TAG_RUOLO = "ruolo";	
	public static String TAG_COMPAGINE = "compagine";	
	/**
	 * Lower-case "facebookid", while the two keys below use "facebookId1" and "facebookId2"; JSON
	 * keys are case-sensitive, so each spelling must match the reply exactly.
	 */
	public static String TAG_FACEBOOKID = "facebookid";
	public static String TAG_COINS = "coins";
	public static String TAG_FACEBOOKID1 = "facebookId1";
	public static String TAG_FACEBOOKID2 = "facebookId2";
	/**
	 * These nine keys are read only by getAlbo, three positions each with a user, a squadra and an
	 * fb field.
	 */
	public static String TAG_USER1 = "user1";
	public static String TAG_USER2 = "user2";
	public static String TAG_USER3 = "user3";
	public static String TAG_SQUADRA1 = "squadra1";
	public static String TAG_SQUADRA2 = "squadra2";
	public static String TAG_SQUADRA3 = "squadra3";
	public static String TAG_FB1 = "fb1";
	public static String TAG_FB2 = "fb2";
	public static String TAG_FB3 = "fb3";

	/**
	 * Single parser reused by every request method of this instance; any state it keeps between
	 * calls is shared across them.
	 */
	private JSONParser jsonParser = new JSONParser();
	
	/**
	 * Sends all ten arguments as form fields, turning ints into decimal text with String.valueOf
	 * (membri 8 becomes "8"), and returns the long the parser reads from the reply. Nothing here
	 * catches, so any exception from makeHttpRequestForLong reaches the caller.
	 */
	public long creaLega( String nome, String password, int idAdmin, int inizio, int fine, int membri, int idCompetizione, int idModalita, int capitano, int modificatore) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();		 
		params.add(new BasicNameValuePair(TAG_NOME, nome));		
		params.add(new BasicNameValuePair(TAG_PASSWORD, password));
		params.add(new BasicNameValuePair(TAG_IDADMIN, String.valueOf(idAdmin)));
		params.add(new BasicNameValuePair(TAG_INIZIO, String.valueOf(inizio)));
		params.add(new BasicNameValuePair(TAG_FINE, String.valueOf(fine)));
		params.add(new BasicNameValuePair(TAG_MEMBRI, String.valueOf(membri)));	
		params.add(new BasicNameValuePair(TAG_IDCOMPETIZIONE, String.valueOf(idCompetizione)));
		params.add(new BasicNameValuePair(TAG_IDMODALITA, String.valueOf(idModalita)));
		params.add(new BasicNameValuePair(TAG_CAPITANO, String.valueOf(capitano)));
		params.add(new BasicNameValuePair(TAG_MODIFICATORE, String.valueOf(modificatore)));
				
		// concat inserts no separator, so DaGame.urlServer must already end with the slash that
		// comes before "users/"; every method in this class builds its URL the same way.
		String url = DaGame.urlServer.concat("users/crea_lega.do");		
		
		return jsonParser.makeHttpRequestForLong(url, "POST", params);
	}
	
	/**
	 * Unlike creaLega it sends no password or idAdmin; the new admin goes under the literal key
	 * "usernameNewAdmin", and TAG_ID carries the id of the record to update.
	 */
	public long modificaLega( String nome, String usernameNewAdmin, int inizio, int fine, int membri, int idCompetizione, int idModalita, int capitano, int modificatore, int id) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();		 
		params.add(new BasicNameValuePair(TAG_NOME, nome));		
		params.add(new BasicNameValuePair("usernameNewAdmin", usernameNewAdmin));
		params.add(new BasicNameValuePair(TAG_INIZIO, String.valueOf(inizio)));
		params.add(new BasicNameValuePair(TAG_FINE, String.valueOf(fine)));
		params.add(new BasicNameValuePair(TAG_MEMBRI, String.valueOf(membri)));	
		params.add(new BasicNameValuePair(TAG_IDCOMPETIZIONE, String.valueOf(idCompetizione)));
		params.add(new BasicNameValuePair(TAG_IDMODALITA, String.valueOf(idModalita)));
		params.add(new BasicNameValuePair(TAG_CAPITANO, String.valueOf(capitano)));
		params.add(new BasicNameValuePair(TAG_MODIFICATORE, String.valueOf(modificatore)));		
		params.add(new BasicNameValuePair(TAG_ID, String.valueOf(id)));
				
		String url = DaGame.urlServer.concat("users/update_lega.do");		
		
		return jsonParser.makeHttpRequestForLong(url, "POST", params);
	}
	

	/**
	 * Names the target by the nomeLega and passwordLega pair, sent under literal keys that have no
	 * TAG_ constant, rather than by a numeric id.
	 */
	public Long creaSquadra(int idUtente, String nome, String nomeLega, String passwordLega) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_IDUTENTE, String.valueOf(idUtente)));
		params.add(new BasicNameValuePair(TAG_NOME, nome));
		params.add(new BasicNameValuePair("nomeLega", nomeLega));
		params.add(new BasicNameValuePair("passwordLega", passwordLega));
		
		String url = DaGame.urlServer.concat("users/crea_squadra.do");	
		
		return jsonParser.makeHttpRequestForLong(url, "POST", params);
	}
	
	/**
	 * Sends only the two ids and returns the parser's long; failures propagate to the caller.
	 */
	public long eliminaSquadra(int idSquadra, int idLega) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_IDSQUADRA, String.valueOf(idSquadra)));	
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		
		String url = DaGame.urlServer.concat("users/elimina_squadra.do");	
		
		return jsonParser.makeHttpRequestForLong(url, "POST", params);
	}

	/**
	 * Turns each reply object into a map of sixteen string fields. An empty array gives an empty
	 * list. If an object lacks any of the sixteen keys, getString throws JSONException, which is
	 * printed, and that whole object is skipped because the map is added only after every put
	 * succeeds.
	 */
	public ArrayList<HashMap<String, String>> getLegheUtente(int idUtente, int idLega) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_leghe = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/get_leghe_utente.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TAG_IDUTENTE, String.valueOf(idUtente)));	
		// idLega is sent with the literal key "idLega" because the class has no constant for it.
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		
		JSONArray json_leghe = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_leghe.length(); i++) {
			try {
				// The cast expects every element to be an object; a non-object element raises
				// ClassCastException, which the JSONException catch below does not handle, so it
				// leaves the method.
				JSONObject c = (JSONObject) json_leghe.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_ID, c.getString(TAG_ID));
				map.put(TAG_NOME, c.getString(TAG_NOME));				
				map.put(TAG_PASSWORD, c.getString(TAG_PASSWORD));
				map.put(TAG_IDADMIN, c.getString(TAG_IDADMIN));
				map.put(TAG_INIZIO, c.getString(TAG_INIZIO));
				map.put(TAG_FINE, c.getString(TAG_FINE));
				map.put(TAG_ATTUALE, c.getString(TAG_ATTUALE));
				map.put(TAG_IDSQUADRA, c.getString(TAG_IDSQUADRA));
				map.put(TAG_MODULO, c.getString(TAG_MODULO));
				map.put(TAG_USERNAMEADMIN, c.getString(TAG_USERNAMEADMIN));
				map.put(TAG_MEMBRI, c.getString(TAG_MEMBRI));
				map.put(TAG_IDCOMPETIZIONE, c.getString(TAG_IDCOMPETIZIONE));
				map.put(TAG_ESISTECALENDARIO, c.getString(TAG_ESISTECALENDARIO));
				map.put(TAG_IDMODALITA, c.getString(TAG_IDMODALITA));				
				map.put(TAG_CAPITANO, c.getString(TAG_CAPITANO));
				map.put(TAG_MODIFICATORE, c.getString(TAG_MODIFICATORE));

				// Reached only when all puts above succeeded, so the list never holds a partly
				// filled map.
				all_leghe.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Every value stays a string, including ids and flags; callers convert them as needed.
		return all_leghe;
	}
	
	
	/**
	 * Calls the same show_squadre.do endpoint with the same two parameters as getSquadreNoLega,
	 * but keeps every object with seven fields instead of reading only the first.
	 */
	public ArrayList<HashMap<String, String>> getSquadreLega(int idLega, int idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_squadre = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/show_squadre.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		params.add(new BasicNameValuePair(TAG_IDUTENTE, String.valueOf(idUtente)));	
		
		JSONArray json_squadre = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_squadre.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_squadre.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_ID, c.getString(TAG_ID));
				map.put(TAG_IDUTENTE, c.getString(TAG_IDUTENTE));
				map.put(TAG_NOME, c.getString(TAG_NOME));
				map.put(TAG_PRESIDENTE, c.getString(TAG_PRESIDENTE));
				map.put(TAG_FACEBOOKID, c.getString(TAG_FACEBOOKID));
				map.put(TAG_COINS, c.getString(TAG_COINS));
				map.put(TAG_RESIDUI, c.getString(TAG_RESIDUI));
								
				all_squadre.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return all_squadre;
	}
	
	
	/**
	 * Each reply object gives one map holding the sfida id plus five fields for each of its two
	 * sides, eleven keys in all.
	 */
	public ArrayList<HashMap<String, String>> getSquadreLegaCalendario(int idLega, boolean sottraiUno) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_squadre = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/show_squadre_calendario.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		// String.valueOf on a boolean sends the text "true" or "false".
		params.add(new BasicNameValuePair("sottraiUno", String.valueOf(sottraiUno)));
		
		JSONArray json_squadre = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_squadre.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_squadre.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_IDSFIDA, c.getString(TAG_IDSFIDA));
				map.put(TAG_IDUTENTE1, c.getString(TAG_IDUTENTE1));
				map.put(TAG_IDSQUADRA1, c.getString(TAG_IDSQUADRA1));
				map.put(TAG_NOME1, c.getString(TAG_NOME1));
				map.put(TAG_PRESIDENTE1, c.getString(TAG_PRESIDENTE1));
				map.put(TAG_FACEBOOKID1, c.getString(TAG_FACEBOOKID1));
				map.put(TAG_IDUTENTE2, c.getString(TAG_IDUTENTE2));
				map.put(TAG_IDSQUADRA2, c.getString(TAG_IDSQUADRA2));
				map.put(TAG_NOME2, c.getString(TAG_NOME2));
				map.put(TAG_PRESIDENTE2, c.getString(TAG_PRESIDENTE2));
				map.put(TAG_FACEBOOKID2, c.getString(TAG_FACEBOOKID2));
								
				all_squadre.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return all_squadre;
	}
	
	
	/**
	 * Reads only element 0 of the reply and ignores the rest. For
	 * [{"id":"12","nome":"A","residui":"37.5"}] it returns 37.5 and sets DaGame.idSquadraNoLega to
	 * 12 and DaGame.nomeSquadraNoLega to "A". An empty array makes get(0) throw JSONException, so
	 * the method returns 0.0 and leaves both DaGame fields unchanged.
	 */
	public double getSquadreNoLega(int idLega, int idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		String url = DaGame.urlServer.concat("users/show_squadre.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		params.add(new BasicNameValuePair(TAG_IDUTENTE, String.valueOf(idUtente)));	
		
		JSONArray json_utente = jsonParser.makeHttpRequestForArray(url, "POST", params);	
		
		double residui;
		try {
			JSONObject c = (JSONObject) json_utente.get(0);
			// Parsed before either DaGame write, so a missing residui key leaves both fields
			// unchanged; a non-numeric value throws NumberFormatException, which the JSONException
			// catch does not handle.
			residui = Double.parseDouble(c.getString(TAG_RESIDUI));
			// Integer.parseInt also throws NumberFormatException on text like "12.0". If TAG_NOME
			// is missing after this line has run, the id stays updated while the name keeps its
			// old value and the method returns 0.0.
			DaGame.idSquadraNoLega = Integer.parseInt(c.getString(TAG_ID));
			DaGame.nomeSquadraNoLega = c.getString(TAG_NOME);
		} catch (JSONException e) {
			e.printStackTrace();
			residui = 0.0;
		}
		

		return residui;
	}
	
	
	/**
	 * Four fields per player; idUtente is sent under the literal "idUtente", which has the same
	 * text as TAG_IDUTENTE.
	 */
	public ArrayList<HashMap<String, String>> getRosaUtenteLega(int idLega, int idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_calciatori = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/show_rosa_utente_lega.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		params.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));
		
		JSONArray json_calciatori = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_calciatori.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_calciatori.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_ID, c.getString(TAG_ID));
				map.put(TAG_RUOLO, c.getString(TAG_RUOLO));
				map.put(TAG_NOMECALCIATORE, c.getString(TAG_NOMECALCIATORE));
				map.put(TAG_COMPAGINE, c.getString(TAG_COMPAGINE));				
								
				all_calciatori.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return all_calciatori;
	}
	
	
	/**
	 * Parses exactly as getRosaUtenteLega does; only the endpoint differs.
	 */
	public ArrayList<HashMap<String, String>> getRosaUtenteNoLega(int idLega, int idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_calciatori = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/show_rosa_utente_no_lega.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		params.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));
		
		JSONArray json_calciatori = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_calciatori.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_calciatori.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_ID, c.getString(TAG_ID));
				map.put(TAG_RUOLO, c.getString(TAG_RUOLO));
				map.put(TAG_NOMECALCIATORE, c.getString(TAG_NOMECALCIATORE));
				map.put(TAG_COMPAGINE, c.getString(TAG_COMPAGINE));				
								
				all_calciatori.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return all_calciatori;
	}
	
	
	/**
	 * Same request as getRosaUtenteNoLega on its own endpoint, and each map also copies attuale
	 * and residui, six keys per player.
	 */
	public ArrayList<HashMap<String, String>> getRosaUtenteNoLegaQuotazione(int idLega, int idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_calciatori = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/show_rosa_utente_no_lega_quotazione.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		params.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));
		
		JSONArray json_calciatori = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_calciatori.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_calciatori.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_ID, c.getString(TAG_ID));
				map.put(TAG_RUOLO, c.getString(TAG_RUOLO));
				map.put(TAG_NOMECALCIATORE, c.getString(TAG_NOMECALCIATORE));
				map.put(TAG_COMPAGINE, c.getString(TAG_COMPAGINE));
				map.put(TAG_ATTUALE, c.getString(TAG_ATTUALE));
				map.put(TAG_RESIDUI, c.getString(TAG_RESIDUI));
								
				all_calciatori.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return all_calciatori;
	}	
	
	
	
	/**
	 * Adds idSquadra to the request and titolare to each map; the titolare value is kept as the
	 * server's text, without conversion.
	 */
	public ArrayList<HashMap<String, String>> getFormazione(int idLega, int idSquadra, int idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_calciatori = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/get_formazione.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		params.add(new BasicNameValuePair("idSquadra", String.valueOf(idSquadra)));
		params.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));
		
		JSONArray json_calciatori = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_calciatori.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_calciatori.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_ID, c.getString(TAG_ID));
				map.put(TAG_RUOLO, c.getString(TAG_RUOLO));
				map.put(TAG_NOMECALCIATORE, c.getString(TAG_NOMECALCIATORE));
				map.put(TAG_COMPAGINE, c.getString(TAG_COMPAGINE));
				map.put(TAG_TITOLARE, c.getString(TAG_TITOLARE));
								
				all_calciatori.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return all_calciatori;
	}
	
	
	/**
	 * Same five fields per player as getFormazione, but the request carries no idSquadra.
	 */
	public ArrayList<HashMap<String, String>> getFormazioneNoLega(int idLega, int idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_calciatori = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/get_formazione_no_lega.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		params.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));		
		JSONArray json_calciatori = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_calciatori.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_calciatori.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_ID, c.getString(TAG_ID));
				map.put(TAG_RUOLO, c.getString(TAG_RUOLO));
				map.put(TAG_NOMECALCIATORE, c.getString(TAG_NOMECALCIATORE));
				map.put(TAG_COMPAGINE, c.getString(TAG_COMPAGINE));
				map.put(TAG_TITOLARE, c.getString(TAG_TITOLARE));
								
				all_calciatori.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return all_calciatori;
	}	
	
	
	/**
	 * idUtente goes into the path, not the form fields: with idUtente 42 the URL is urlServer +
	 * "users/42/conferma_formazione.do". titolari, riserve and modulo are sent exactly as the
	 * caller formatted them.
	 */
	public long inviaFormazione(int idLega, int idSquadra, int idUtente, int idModalita, int capitano, int idGiornataLega, String titolari, String riserve, String modulo) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		String url = DaGame.urlServer.concat("users/").concat(String.valueOf(idUtente)).concat("/conferma_formazione.do");

	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
	    params.add(new BasicNameValuePair("idSquadra", String.valueOf(idSquadra)));
	    params.add(new BasicNameValuePair("idModalita", String.valueOf(idModalita)));
	    params.add(new BasicNameValuePair("capitano", String.valueOf(capitano)));
	    params.add(new BasicNameValuePair("idGiornataLega", String.valueOf(idGiornataLega)));
	    params.add(new BasicNameValuePair("titolari", titolari));
	    params.add(new BasicNameValuePair("riserve", riserve));	    
	    params.add(new BasicNameValuePair("modulo", modulo));
	   
	    long esito;
	    // Every exception is caught and turned into 0, so a network or parse failure never reaches
	    // the caller and looks the same as a reply whose value is 0.
	    try {
	    	esito = jsonParser.makeHttpRequestForLong(url, "POST", params);
		} catch (Exception e) {
			e.printStackTrace();
			esito = 0;
		}	   

		return esito;
	}
	
	
	/**
	 * Sends the roster as one caller-built string under "rosa" and returns the parser's long.
	 */
	public long inviaRosa(int idLega, int idSquadra, int idUtente, String rosa) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		String url = DaGame.urlServer.concat("users/insert_rosa.do");

	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
	    params.add(new BasicNameValuePair("idSquadra", String.valueOf(idSquadra)));
	    params.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));
	    params.add(new BasicNameValuePair("rosa", rosa));	    
	   
	    long esito;
	    try {
	    	// On any exception this returns 1, while inviaFormazione and puoiCalcolareGiornata
	    	// return 0, so each method's codes have to be read separately.
	    	esito = jsonParser.makeHttpRequestForLong(url, "POST", params);
		} catch (Exception e) {
			e.printStackTrace();
			esito = 1;
		}	   

		return esito;
	}
	
	
	/**
	 * residui goes through String.valueOf(double), so 37.5 becomes "37.5" and 40 becomes "40.0".
	 */
	public long inviaRosaNoLega(int idLega, int idUtente, String rosa, double residui) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		String url = DaGame.urlServer.concat("users/insert_rosa_no_lega.do");

	    List<NameValuePair> params = new ArrayList<NameValuePair>();	    
	    params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
	    params.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));
	    params.add(new BasicNameValuePair("rosa", rosa));
	    params.add(new BasicNameValuePair("residui", String.valueOf(residui)));	    
	   
	    long esito;
	    try {
	    	esito = jsonParser.makeHttpRequestForLong(url, "POST", params);
		} catch (Exception e) {
			e.printStackTrace();
			// As in inviaRosa, any failure is reported as 1, not thrown.
			esito = 1;
		}	   

		return esito;
	}
	
	/**
	 * Searches by the two strings given and keeps titolare with each match; the request key "nome"
	 * is also the map key TAG_NOMECALCIATORE fills.
	 */
	public ArrayList<HashMap<String, String>> getCalciatoriTrovati(String nome, String compagine) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_calciatori = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/get_calciatori_trovati.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nome", nome));
		params.add(new BasicNameValuePair("compagine", compagine));	
		JSONArray json_calciatori = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_calciatori.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_calciatori.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_ID, c.getString(TAG_ID));
				map.put(TAG_RUOLO, c.getString(TAG_RUOLO));
				map.put(TAG_NOMECALCIATORE, c.getString(TAG_NOMECALCIATORE));
				map.put(TAG_COMPAGINE, c.getString(TAG_COMPAGINE));
				map.put(TAG_TITOLARE, c.getString(TAG_TITOLARE));
								
				all_calciatori.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return all_calciatori;
	}
	
	
	/**
	 * Same request shape and five-field maps as getCalciatoriTrovati, sent to its own endpoint.
	 */
	public ArrayList<HashMap<String, String>> getCalciatoriNoLegaTrovati(String nome, String compagine) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_calciatori = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/get_calciatori_trovati_no_lega.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nome", nome));
		params.add(new BasicNameValuePair("compagine", compagine));	
		JSONArray json_calciatori = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_calciatori.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_calciatori.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_ID, c.getString(TAG_ID));
				map.put(TAG_RUOLO, c.getString(TAG_RUOLO));
				map.put(TAG_NOMECALCIATORE, c.getString(TAG_NOMECALCIATORE));
				map.put(TAG_COMPAGINE, c.getString(TAG_COMPAGINE));
				map.put(TAG_TITOLARE, c.getString(TAG_TITOLARE));
								
				all_calciatori.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return all_calciatori;
	}
	
	
	/**
	 * Keeps attuale instead of titolare for each match, so callers reading TAG_TITOLARE from these
	 * maps get null.
	 */
	public ArrayList<HashMap<String, String>> getCalciatoriNoLegaQuotazione(String nome, String compagine) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> all_calciatori = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/get_calciatori_no_lega_quotazione.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nome", nome));
		params.add(new BasicNameValuePair("compagine", compagine));	
		JSONArray json_calciatori = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_calciatori.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_calciatori.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_ID, c.getString(TAG_ID));
				map.put(TAG_RUOLO, c.getString(TAG_RUOLO));
				map.put(TAG_NOMECALCIATORE, c.getString(TAG_NOMECALCIATORE));
				map.put(TAG_COMPAGINE, c.getString(TAG_COMPAGINE));
				map.put(TAG_ATTUALE, c.getString(TAG_ATTUALE));
								
				all_calciatori.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return all_calciatori;
	}
	

	/**
	 * Sends only idLega. Any exception yields 0, the same value the server might send, so 0 alone
	 * does not tell the caller whether the request failed.
	 */
	public long puoiCalcolareGiornata( int idLega) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		
		String url = DaGame.urlServer.concat("users/puoi_calcolare_giornata.do");

	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));  
	    
	    long esito;
	    try {
	    	esito = jsonParser.makeHttpRequestForLong(url, "POST", params);
		} catch (Exception e) {
			esito = 0;
			e.printStackTrace();
		}	   

		return esito;
	}
	
	
	/**
	 * Sends the two ids; nothing is caught, so failures propagate.
	 */
	public long generaCalendario( int idLega, int idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
				
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		params.add(new BasicNameValuePair(TAG_IDUTENTE, String.valueOf(idUtente)));
						
		String url = DaGame.urlServer.concat("users/genera_calendario.do");		
		
		return jsonParser.makeHttpRequestForLong(url, "POST", params);
	}
	
	/**
	 * Passes the three ids unchanged and returns the parser's long.
	 */
	public long calcolaGiornata( int idLega, int idCompetizione, int idModalita) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
				
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		params.add(new BasicNameValuePair("idCompetizione", String.valueOf(idCompetizione)));
		params.add(new BasicNameValuePair("idModalita", String.valueOf(idModalita)));
						
		String url = DaGame.urlServer.concat("users/calcola_giornata_lega.do");		
		
		return jsonParser.makeHttpRequestForLong(url, "POST", params);
	}
	
	/**
	 * The list is empty but not null, so the POST carries no form fields.
	 */
	public long calcolaGiornataGenerale() throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		String url = DaGame.urlServer.concat("users/calcola_giornata_generale.do");		
		
		return jsonParser.makeHttpRequestForLong(url, "POST", params);
	}
	
	/**
	 * residui is sent as text from String.valueOf(double), for example 12.5 becomes "12.5".
	 */
	public long aggiornaResiduiLega(int idSquadra, double residui) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idSquadra", String.valueOf(idSquadra)));
		params.add(new BasicNameValuePair("residui", String.valueOf(residui)));
						
		String url = DaGame.urlServer.concat("users/aggiorna_residui_lega.do");		
		
		return jsonParser.makeHttpRequestForLong(url, "POST", params);
	}
	
	/**
	 * The only call here that returns a boolean, taken directly from makeHttpRequestForBooolean.
	 */
	public boolean updateNomeSquadra(int idSquadra, String nuovoNome) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("idSquadra", String.valueOf(idSquadra)));
		params.add(new BasicNameValuePair("nuovoNome", nuovoNome));
						
		String url = DaGame.urlServer.concat("users/update_nome_squadra.do");		
		
		return jsonParser.makeHttpRequestForBooolean(url, "POST", params);
	}
	
	/**
	 * Each reply object becomes one map with three positions of user, squadra and fb fields;
	 * stagione is sent unchanged as text.
	 */
	public ArrayList<HashMap<String, String>> getAlbo(int idLega, String stagione) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> classifica = new ArrayList<HashMap<String, String>>();
		
		String url = DaGame.urlServer.concat("users/get_albo.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		params.add(new BasicNameValuePair("stagione", stagione));
		
		JSONArray json_squadre = jsonParser.makeHttpRequestForArray(url, "POST", params);

		for (int i = 0; i < json_squadre.length(); i++) {
			try {
				JSONObject c = (JSONObject) json_squadre.get(i);

				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_USER1, c.getString(TAG_USER1));
				map.put(TAG_USER2, c.getString(TAG_USER2));
				map.put(TAG_USER3, c.getString(TAG_USER3));
				map.put(TAG_SQUADRA1, c.getString(TAG_SQUADRA1));
				map.put(TAG_SQUADRA2, c.getString(TAG_SQUADRA2));
				map.put(TAG_SQUADRA3, c.getString(TAG_SQUADRA3));
				map.put(TAG_FB1, c.getString(TAG_FB1));
				map.put(TAG_FB2, c.getString(TAG_FB2));
				map.put(TAG_FB3, c.getString(TAG_FB3));

				classifica.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return classifica;
	}
	
	/**
	 * The first test wins: (10, 6) gives "001" even though difensori is also off, (11, 6) gives
	 * "002", and only (11, 7) gives "000". Every branch assigns codice, so it never returns null.
	 */
	public String checkValori(int portieri, int difensori) {
		String codice = null;
		if (portieri != 11)
			codice = "001";
		else if (difensori != 7)
			codice = "002";
		else
			codice = "000";
		
		return codice;
	}
	
	
	/**
	 * All four counts must match exactly, 3, 8, 8 and 6, which is 25 in total; a single mismatch
	 * such as (3, 8, 8, 5) gives "001". Unlike checkValori, it does not say which count failed.
	 */
	public String checkValoriRosa(int portieri, int difensori, int centrocampisti, int attaccanti) {
		String codice;
		
		if (portieri != 3 || difensori != 8 || centrocampisti != 8 || attaccanti != 6)
			codice = "001";
		else
			codice = "000";
		
		return codice;
	}
	

}
