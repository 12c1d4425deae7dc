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
 * Wraps the results endpoints. Rows come back as HashMaps keyed by the TAG constants below, all
 * values as Strings.
 */
public class RisultatiController {

	private JSONParser jsonParser;
	
	/**
	 * Each value is both the JSON key read and the map key exposed to callers, so renaming one
	 * changes both the server contract and every reader of the map.
	 */
	public static String TAG_POSIZIONE = "posizione";
	public static String TAG_NOME = "nome";
	public static String TAG_PUNTICLASSIFICA = "puntiClassifica";
	public static String TAG_PUNTITOTALI = "puntiTotali";
	public static String TAG_PUNTIFORMAZIONE = "puntiFormazione";
	public static String TAG_PUNTIPRONOSTICO = "puntiPronostico";
	public static String TAG_IDSQUADRA = "idSquadra";
	public static String TAG_IDFORMAZIONE = "idFormazione";
	public static String TAG_IDPRONOSTICO = "idPronostico";
	public static String TAG_IDSFIDA = "idSfida";
	/**
	 * Fields ending in 1 belong to one side of a match and those ending in 2 to the other, e.g.
	 * punti1 goes with nome1 and idSquadra1.
	 */
	public static String TAG_NOME1 = "nome1";
	public static String TAG_NOME2 = "nome2";
	public static String TAG_PUNTI1 = "punti1";
	public static String TAG_PUNTI2 = "punti2";
	public static String TAG_IDSQUADRA1 = "idSquadra1";
	public static String TAG_IDSQUADRA2 = "idSquadra2";
	public static String TAG_IDFORMAZIONE1 = "idFormazione1";
	public static String TAG_IDFORMAZIONE2 = "idFormazione2";
	public static String TAG_IDPRONOSTICO1 = "idPronostico1";
	public static String TAG_IDPRONOSTICO2 = "idPronostico2";
	
	public RisultatiController() {
		jsonParser = new JSONParser();
	}

	/**
	 * Chiama il servizio remoto per restituire la lista dei risultati per la lega, giornata.
	 * 
	 * @param idLega id lega.
	 * @param idCompetizione id competizione.
	 * @param idGiornata giornata del campionato.
	 * 
	 * @return lista degli elementi trovati.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws SocketTimeoutException
	 * @throws ConnectTimeoutException
	 */
	public ArrayList<HashMap<String,String>> getElencoRisultati(int idLega, int idCompetizione, int idGiornata) 
	throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		ArrayList<HashMap<String, String>> risultatiList = new ArrayList<HashMap<String,String>>();
		
		String urlLista = DaGame.urlServer.concat("users/get_result_giornata.do");
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();		
		parameters.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		parameters.add(new BasicNameValuePair("idCompetizione", String.valueOf(idCompetizione)));
		parameters.add(new BasicNameValuePair("idGiornata", String.valueOf(idGiornata)));
		JSONArray resultList = jsonParser.makeHttpRequestForArray(urlLista, "POST", parameters);

		for (int i = 0; i < resultList.length(); i++) {
			try {
				// The cast is outside the JSONException handling. An element that is not a JSON
				// object throws ClassCastException and ends the whole call instead of being
				// skipped.
				JSONObject c = (JSONObject) resultList.get(i);

				HashMap<String, String> risultati = new HashMap<String, String>();

				risultati.put(TAG_POSIZIONE, c.getString(TAG_POSIZIONE));
				risultati.put(TAG_NOME, c.getString(TAG_NOME));
				risultati.put(TAG_PUNTICLASSIFICA, c.getString(TAG_PUNTICLASSIFICA));
				risultati.put(TAG_PUNTITOTALI, c.getString(TAG_PUNTITOTALI));
				risultati.put(TAG_PUNTIFORMAZIONE, c.getString(TAG_PUNTIFORMAZIONE));
				risultati.put(TAG_PUNTIPRONOSTICO, c.getString(TAG_PUNTIPRONOSTICO));
				risultati.put(TAG_IDSQUADRA, c.getString(TAG_IDSQUADRA));
				risultati.put(TAG_IDFORMAZIONE, c.getString(TAG_IDFORMAZIONE));
				risultati.put(TAG_IDPRONOSTICO, c.getString(TAG_IDPRONOSTICO));
				
				// adding HashList to ArrayList
				risultatiList.add(risultati);

			} catch (JSONException e) {
				// A row missing any of the nine fields is logged and dropped, so the list can be
				// shorter than the server array.
				e.printStackTrace();
			}
		}
		
		return risultatiList;
	}
	
	
	/**
	 * Chiama il servizio remoto per restituire la lista dei calcoli di campionato per la lega, giornata.
	 * 
	 * @param idLega id lega.
	 * @param idGiornataLega id giornata lega.
	 * @param idGiornata giornata del campionato.
	 * 
	 * @return lista degli elementi trovati.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws SocketTimeoutException
	 * @throws ConnectTimeoutException
	 */
	public ArrayList<HashMap<String,String>> getElencoRisultatiCalendario(int idLega, int idGiornataLega, int idGiornata) 
	throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		ArrayList<HashMap<String, String>> risultatiList = new ArrayList<HashMap<String,String>>();
		
		String urlLista = DaGame.urlServer.concat("users/get_result_giornata_calendario.do");
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();		
		parameters.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		parameters.add(new BasicNameValuePair("idGiornataLega", String.valueOf(idGiornataLega)));
		parameters.add(new BasicNameValuePair("idGiornata", String.valueOf(idGiornata)));
		JSONArray resultList = jsonParser.makeHttpRequestForArray(urlLista, "POST", parameters);

		for (int i = 0; i < resultList.length(); i++) {
			try {
				JSONObject c = (JSONObject) resultList.get(i);

				HashMap<String, String> risultati = new HashMap<String, String>();

				// Each row is one match between two teams, and all eleven fields must be present
				// or the row is skipped.
				risultati.put(TAG_IDSFIDA, c.getString(TAG_IDSFIDA));
				risultati.put(TAG_NOME1, c.getString(TAG_NOME1));
				risultati.put(TAG_NOME2, c.getString(TAG_NOME2));
				risultati.put(TAG_PUNTI1, c.getString(TAG_PUNTI1));
				risultati.put(TAG_PUNTI2, c.getString(TAG_PUNTI2));
				risultati.put(TAG_IDSQUADRA1, c.getString(TAG_IDSQUADRA1));
				risultati.put(TAG_IDSQUADRA2, c.getString(TAG_IDSQUADRA2));
				risultati.put(TAG_IDFORMAZIONE1, c.getString(TAG_IDFORMAZIONE1));
				risultati.put(TAG_IDFORMAZIONE2, c.getString(TAG_IDFORMAZIONE2));
				risultati.put(TAG_IDPRONOSTICO1, c.getString(TAG_IDPRONOSTICO1));
				risultati.put(TAG_IDPRONOSTICO2, c.getString(TAG_IDPRONOSTICO2));
				
				// adding HashList to ArrayList
				risultatiList.add(risultati);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return risultatiList;
	}
	
	/**
	 * Chiama il servizio remoto per sapere se ci sono calcoli di campionato da fare per la lega, giornata.
	 * 
	 * @param idLega id lega.
	 * @param idGiornata giornata del campionato.
	 * 
	 * @return risposta del server.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws SocketTimeoutException
	 * @throws ConnectTimeoutException
	 */
	public boolean isEmptyCalcolaLega(int idLega, int idGiornata) 
	throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		String urlLista = DaGame.urlServer.concat("users/is_empty_calcola_lega.do");
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();		
		parameters.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		parameters.add(new BasicNameValuePair("idGiornata", String.valueOf(idGiornata)));
		
		try {

			return jsonParser.makeHttpRequestForBooolean(urlLista, "POST", parameters);

		} catch (RuntimeException e) {
			e.printStackTrace();
			// Network errors and timeouts reach the caller as the declared exceptions; anything
			// else becomes true.
			return true;
		}
		
	}
	
	
	
}
