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
 * Wraps the pronostico endpoints. Each list method returns one HashMap per JSON element, keyed by
 * the TAG constants below, with every value read as a String.
 */
public class PronosticoController {

	private JSONParser jsonParser;
	
	/**
	 * Each TAG value is both the JSON key read from the server and the map key callers read back,
	 * so changing one changes both sides. TAG_NOMECALCIATORE and TAG_NOME hold the same key,
	 * "nome", so they read the same field and map entry.
	 */
	public static String TAG_NOMECALCIATORE = "nome";
	public static String TAG_DATAINS = "dataIns";
	public static String TAG_CREDITIGIOCATI = "creditiGiocati";
	public static String TAG_CREDITIFINALI = "creditiFinali";
	public static String TAG_IDGIORNATA = "idGiornata";
	public static String TAG_MEDIA = "mediaVoto";
	public static String TAG_FANTAMEDIA = "fantaMedia";
	public static String TAG_PRESENZE = "presenze";
	public static String TAG_COMPAGINE = "compagine";
	public static String TAG_RUOLO = "ruolo";
	public static String TAG_VOTOREALE = "votoReale";
	public static String TAG_VOTOPRON = "votoPron";
	public static String TAG_TIPO = "tipo";
	public static String TAG_IDLEGA = "idLega";
	public static String TAG_IDMODALITA = "idModalita";
	public static String TAG_IDCOMPAGINE = "idCompagine";
	public static String TAG_IDPOR = "idPor";
	public static String TAG_IDDIF = "idDif";
	public static String TAG_IDCEN = "idCen";
	public static String TAG_IDATT = "idAtt";
	public static String TAG_IDSQUADRA = "idSquadra";
	public static String TAG_IDUTENTE = "idUtente";
	public static String TAG_PORNOME = "porNome";
	public static String TAG_PORCOM = "porCom";
	public static String TAG_DIFNOME = "difNome";
	public static String TAG_DIFCOM = "difCom";
	public static String TAG_CENNOME = "cenNome";
	public static String TAG_CENCOM = "cenCom";
	public static String TAG_ATTNOME = "attNome";
	public static String TAG_ATTCOM = "attCom";
	public static String TAG_COMNOME = "comNome";
	public static String TAG_NOME = "nome";
	public static String TAG_ID = "id";
	
	public PronosticoController() {
		jsonParser = new JSONParser();
	}
	
	/**
	 * Chiama il servizio remoto per restituire la lista degli elenchi trovati.
	 * 
	 * @param ruolo filtro ruolo calciatore.
	 * @param nome filtro nome.
	 * @param compagine filtro compagine calciatore.
	 * 
	 * @return lista degli elementi trovati.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws SocketTimeoutException
	 * @throws ConnectTimeoutException
	 */
	public ArrayList<HashMap<String,String>> getCalciatoriPronosticoTrovati(String ruolo, String nome, String compagine) 
	throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		ArrayList<HashMap<String, String>> calciatoriPronosticoList = new ArrayList<HashMap<String,String>>();
		
		String urlLista = DaGame.urlServer.concat("users/get_calciatori_pronostico_trovati.do");
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();		
		parameters.add(new BasicNameValuePair("ruolo", ruolo));
		parameters.add(new BasicNameValuePair("nome", nome));
		parameters.add(new BasicNameValuePair("compagine", compagine));
		JSONArray calciatoriJSON = jsonParser.makeHttpRequestForArray(urlLista, "POST", parameters);

		for (int i = 0; i < calciatoriJSON.length(); i++) {
			try {
				// The cast is outside the JSONException handling. An element that is not a JSON
				// object throws ClassCastException and ends the whole call, while a missing field
				// only drops that element.
				JSONObject c = (JSONObject) calciatoriJSON.get(i);

				HashMap<String, String> calciatori = new HashMap<String, String>();

				calciatori.put(TAG_ID, c.getString(TAG_ID));				
				calciatori.put(TAG_RUOLO, c.getString(TAG_RUOLO));
				calciatori.put(TAG_NOMECALCIATORE, c.getString(TAG_NOMECALCIATORE));
				calciatori.put(TAG_COMPAGINE, c.getString(TAG_COMPAGINE));
				calciatori.put(TAG_PRESENZE, c.getString(TAG_PRESENZE));
				calciatori.put(TAG_MEDIA, c.getString(TAG_MEDIA));
				calciatori.put(TAG_FANTAMEDIA, c.getString(TAG_FANTAMEDIA));

				// adding HashList to ArrayList
				calciatoriPronosticoList.add(calciatori);

			} catch (JSONException e) {
				// A row with any of the seven fields missing is logged and skipped. The returned
				// list can be shorter than the server array, down to empty.
				e.printStackTrace();
			}
		}
		
		return calciatoriPronosticoList;
	}
	
	/**
	 * Controlla i parametri del pronostico.
	 * 
	 * @return un codice che indica se c'è un errore.
	 */
	public String checkValoriPronostico(int idPor, int idDif, int idCen, int idAtt, int idComp, String creditiGiocati) {
		
		// Checks run in order, so an empty credit string gives "001" even when ids are also zero.
		// creditiGiocati must not be null, since equals is called on it.
		if (creditiGiocati.equals("")) {
			return "001";
		}
		
		// An id of 0 counts as no pick. All five slots must be non-zero to get "000".
		if ((idPor == 0) || (idDif == 0) || (idCen == 0) || (idAtt == 0) || (idComp == 0)) {
			return "002";
		}
		
		return "000";

	}	
	
	/**
	 * Invia il pronostico al server.
	 * 
	 * @param idUtente id utente iscritto alla lega.
	 * @param idLega id lega.
	 * @param idSquadra id squadra.
	 * @param idModalita id modalita gioco.
	 * @param creditiTotali crediti totali della lega
	 * @param idPor id portiere.
	 * @param idDif id difensore.
	 * @param idCen id centrocampista.
	 * @param idAtt id attaccante.
	 * @param idCompagine id compagine calciatori.
	 * @param creditiGiocati crediti giocati.
	 * 
	 * @return valore restituito dal server oppure 0 in caso di errore.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws SocketTimeoutException
	 * @throws ConnectTimeoutException
	 */
	public long inviaPronostico(int idUtente, int idLega, int idSquadra, int idModalita, int creditiTotali, int idPor, int idDif, int idCen, int idAtt, int idCompagine, int creditiGiocati) 
	throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		long result = 0;
		
		// Here idUtente goes in the URL path, e.g. user 42 gives "users/42/insert_pronostico.do".
		// The delete call sends it as a body parameter instead.
		String urlPronostico = DaGame.urlServer.concat("users/").concat(String.valueOf(idUtente)).concat("/insert_pronostico.do");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();	
		parameters.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		parameters.add(new BasicNameValuePair("idSquadra", String.valueOf(idSquadra)));
		parameters.add(new BasicNameValuePair("idModalita", String.valueOf(idModalita)));
		// Server field names differ from the Java names: creditiTotali goes as "crediti" and
		// creditiGiocati as "creditiInizialiGiocati".
		parameters.add(new BasicNameValuePair("crediti", String.valueOf(creditiTotali)));		
		parameters.add(new BasicNameValuePair("idPor", String.valueOf(idPor)));
		parameters.add(new BasicNameValuePair("idDif", String.valueOf(idDif)));
		parameters.add(new BasicNameValuePair("idCen", String.valueOf(idCen)));
		parameters.add(new BasicNameValuePair("idAtt", String.valueOf(idAtt)));
		parameters.add(new BasicNameValuePair("idCompagine", String.valueOf(idCompagine)));
		parameters.add(new BasicNameValuePair("creditiInizialiGiocati", String.valueOf(creditiGiocati)));
		
		try {

			result = jsonParser.makeHttpRequestForLong(urlPronostico, "POST",parameters);

		} catch (Exception e) {
			// Every exception, the declared timeouts included, is caught and turned into 0.
			// Callers see a failure the same way as a server reply of 0, and the declared checked
			// exceptions never escape.
			e.printStackTrace();
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Cancella il pronostico al server.
	 * 
	 * @param idUtente id utente.
	 * @param idLega id lega.
	 * @param idSquadra id squadra.
	 * @param idPronostico id pronostico.
	 * @param creditiGiocati crediti giocati.
	 * 
	 * @return valore restituito dal server oppure -1 in caso di errore.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws SocketTimeoutException
	 * @throws ConnectTimeoutException
	 */
	public long cancellaPronostico(int idUtente, int idLega, int idSquadra, int idPronostico, int creditiGiocati) 
	throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		long result = 0;
		
		String urlPronostico = DaGame.urlServer.concat("users/delete_pronostico.do");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();	
		parameters.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));
		parameters.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		parameters.add(new BasicNameValuePair("idSquadra", String.valueOf(idSquadra)));
		parameters.add(new BasicNameValuePair("idPronostico", String.valueOf(idPronostico)));
		parameters.add(new BasicNameValuePair("creditiInizialiGiocati", String.valueOf(creditiGiocati)));
				
		try {

			result = jsonParser.makeHttpRequestForLong(urlPronostico, "POST",parameters);

		} catch (Exception e) {
			// Failure is reported as -1 here, not 0 as in inviaPronostico. The initial 0 is always
			// overwritten, either by the reply or by -1.
			e.printStackTrace();
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * Chiama il servizio remoto per restituire il pronostico attuale.
	 * 
	 * @param idUtente id utente.
	 * @param idSquadra id squadra.
	 * @param idLega id lega.
	 * 
	 * @return lista degli elementi trovati.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws SocketTimeoutException
	 * @throws ConnectTimeoutException
	 */
	public ArrayList<HashMap<String,String>> getPronosticoGiornata(int idUtente, int idSquadra, int idLega) 
	throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		ArrayList<HashMap<String, String>> pronosticoList = new ArrayList<HashMap<String,String>>();
		
		String urlLista = DaGame.urlServer.concat("users/get_pronostico_giornata.do");
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();		
		parameters.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));
		parameters.add(new BasicNameValuePair("idSquadra", String.valueOf(idSquadra)));
		parameters.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		JSONArray formazioneJSON = jsonParser.makeHttpRequestForArray(urlLista, "POST", parameters);

		for (int i = 0; i < formazioneJSON.length(); i++) {
			try {
				// Same rule as above: a non-object element throws ClassCastException out of the
				// method.
				JSONObject c = (JSONObject) formazioneJSON.get(i);

				HashMap<String, String> formazioni = new HashMap<String, String>();

				formazioni.put(TAG_ID, c.getString(TAG_ID));
				formazioni.put(TAG_IDUTENTE, c.getString(TAG_IDUTENTE));
				formazioni.put(TAG_IDLEGA, c.getString(TAG_IDLEGA));				
				formazioni.put(TAG_IDSQUADRA, c.getString(TAG_IDSQUADRA));
				formazioni.put(TAG_IDGIORNATA, c.getString(TAG_IDGIORNATA));
				formazioni.put(TAG_CREDITIGIOCATI, c.getString(TAG_CREDITIGIOCATI));
				formazioni.put(TAG_IDPOR, c.getString(TAG_IDPOR));
				formazioni.put(TAG_IDDIF, c.getString(TAG_IDDIF));
				formazioni.put(TAG_IDCEN, c.getString(TAG_IDCEN));
				formazioni.put(TAG_IDATT, c.getString(TAG_IDATT));
				formazioni.put(TAG_IDCOMPAGINE, c.getString(TAG_IDCOMPAGINE));
				formazioni.put(TAG_CREDITIFINALI, c.getString(TAG_CREDITIFINALI));
				formazioni.put(TAG_PORNOME, c.getString(TAG_PORNOME));
				formazioni.put(TAG_PORCOM, c.getString(TAG_PORCOM));
				formazioni.put(TAG_DIFNOME, c.getString(TAG_DIFNOME));
				formazioni.put(TAG_DIFCOM, c.getString(TAG_DIFCOM));
				formazioni.put(TAG_CENNOME, c.getString(TAG_CENNOME));
				formazioni.put(TAG_CENCOM, c.getString(TAG_CENCOM));
				formazioni.put(TAG_ATTNOME, c.getString(TAG_ATTNOME));
				formazioni.put(TAG_ATTCOM, c.getString(TAG_ATTCOM));
				formazioni.put(TAG_COMNOME, c.getString(TAG_COMNOME));

				// adding HashList to ArrayList
				pronosticoList.add(formazioni);

			} catch (JSONException e) {
				// All twenty-one fields must be present, or that row is logged and dropped.
				e.printStackTrace();
			}
		}
		
		return pronosticoList;
	}
	
	/**
	 * Chiama il servizio remoto per restituire la lista dei pronostici di una giornata.
	 * 
	 * @param idUtente id utente.
	 * @param idLega id lega.
	 * @param idSquadra id squadra.
	 * @param idGiornata giornata del campionato.
	 * 
	 * @return lista degli elementi trovati.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws SocketTimeoutException
	 * @throws ConnectTimeoutException
	 */
	public ArrayList<HashMap<String,String>> getElencoPronostici(int idUtente, int idLega, int idSquadra, int idGiornata) 
	throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		ArrayList<HashMap<String, String>> pronosticiList = new ArrayList<HashMap<String,String>>();
		
		String urlLista = DaGame.urlServer.concat("users/get_result_pronostici.do");
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();		
		parameters.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));
		parameters.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
		parameters.add(new BasicNameValuePair("idSquadra", String.valueOf(idSquadra)));
		parameters.add(new BasicNameValuePair("idGiornata", String.valueOf(idGiornata)));
		JSONArray pronosticiJSON = jsonParser.makeHttpRequestForArray(urlLista, "POST", parameters);

		for (int i = 0; i < pronosticiJSON.length(); i++) {
			try {
				// A non-object element escapes as ClassCastException. A row missing any of its
				// five fields is skipped.
				JSONObject c = (JSONObject) pronosticiJSON.get(i);

				HashMap<String, String> pronostico = new HashMap<String, String>();

				pronostico.put(TAG_ID, c.getString(TAG_ID));
				pronostico.put(TAG_NOME, c.getString(TAG_NOME));
				pronostico.put(TAG_CREDITIGIOCATI, c.getString(TAG_CREDITIGIOCATI));
				pronostico.put(TAG_CREDITIFINALI, c.getString(TAG_CREDITIFINALI));
				pronostico.put(TAG_DATAINS, c.getString(TAG_DATAINS));
				
				
				// adding HashList to ArrayList
				pronosticiList.add(pronostico);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return pronosticiList;
	}
	
	/**
	 * Chiama il servizio remoto per restituire il dettaglio di un pronostico.
	 * 
	 * @param idPronostico id pronostico.
	 * 
	 * @return lista degli elementi trovati.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws ClientProtocolException
	 * @throws SocketTimeoutException
	 * @throws ConnectTimeoutException
	 */
	public ArrayList<HashMap<String,String>> getDettaglioPronostico(int idPronostico) 
	throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		
		ArrayList<HashMap<String, String>> dettaglioList = new ArrayList<HashMap<String,String>>();
		
		String urlLista = DaGame.urlServer.concat("users/get_dettaglio_result_pron.do");
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();		
		parameters.add(new BasicNameValuePair("idPronostico", String.valueOf(idPronostico)));
		JSONArray dettaglioJSON = jsonParser.makeHttpRequestForArray(urlLista, "POST", parameters);

		for (int i = 0; i < dettaglioJSON.length(); i++) {
			try {
				JSONObject c = (JSONObject) dettaglioJSON.get(i);

				HashMap<String, String> dettaglio = new HashMap<String, String>();

				dettaglio.put(TAG_TIPO, c.getString(TAG_TIPO));
				dettaglio.put(TAG_NOME, c.getString(TAG_NOME));
				dettaglio.put(TAG_VOTOPRON, c.getString(TAG_VOTOPRON));
				dettaglio.put(TAG_VOTOREALE, c.getString(TAG_VOTOREALE));
				dettaglio.put(TAG_CREDITIGIOCATI, c.getString(TAG_CREDITIGIOCATI));				
				dettaglio.put(TAG_CREDITIFINALI, c.getString(TAG_CREDITIFINALI));
				dettaglio.put(TAG_DATAINS, c.getString(TAG_DATAINS));
				dettaglio.put(TAG_IDMODALITA, c.getString(TAG_IDMODALITA));
				
				// adding HashList to ArrayList
				dettaglioList.add(dettaglio);

			} catch (JSONException e) {
				// Rows lacking any of the eight fields, idModalita included, are logged and left
				// out of the list.
				e.printStackTrace();
			}
		}
		
		return dettaglioList;
	}
	
}
