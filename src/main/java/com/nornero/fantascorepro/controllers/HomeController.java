/*
 * Fetches the current user's account situation, a league id tied to teams, one lineup id and a
 * list of code/value parameters from the server. Every call posts through one JSONParser to paths
 * under DaGame.urlServer. getSituazioneUtente also passes what it reads to
 * DaGame.updateSituazioneUtente, so other code sees the new values once it returns. The two
 * long-returning calls print any exception from the request and return 0, so callers get 0 both on
 * failure and when 0 is the real answer.
 */
package com.nornero.fantascorepro.controllers;

import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.model.SituazioneUtenteDTO;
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

public class HomeController {
    // JSON Node names
    public static String TAG_ID = "id";

    // Oggetto JSON
    private JSONObject result;
    private JSONParser jsonParser = new JSONParser();

    public HomeController() {
    }

    public SituazioneUtenteDTO getSituazioneUtente() throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

        // The parameter list is sent empty because the user id travels in the URL path instead.
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // With idUtente 42, for example, the path ends in users/42/get_situazione_utente.do.
        final String account_url = DaGame.urlServer
                .concat("users/")
                .concat(String.valueOf(DaGame.idUtente))
                .concat("/get_situazione_utente.do");

        // The response is kept in the result field, so that field holds the last response after
        // the call.
        result = jsonParser.makeHttpRequest(account_url, "POST", params);
        final SituazioneUtenteDTO situazioneUtenteDTO = new SituazioneUtenteDTO();

        try {
            // A null response skips parsing and the DaGame update, and returns a DTO with none of
            // its setters called.
            if (result != null) {

                // Each key is copied only when it is present and not JSON null; a missing field
                // simply leaves its setter uncalled.
                if (result.has("facebookId") && !result.isNull("facebookId")) {
                    situazioneUtenteDTO.setFacebookId(result.getString("facebookId"));
                }

                if (result.has("coinsgen") && !result.isNull("coinsgen")) {
                    situazioneUtenteDTO.setCoinsgen(result.getInt("coinsgen"));
                }

                if (result.has("pubblicita") && !result.isNull("pubblicita")) {
                    situazioneUtenteDTO.setPubblicita(result.getInt("pubblicita"));
                }

                if (result.has("giornataReale") && !result.isNull("giornataReale")) {
                    situazioneUtenteDTO.setGiornataReale(result.getInt("giornataReale"));
                }

                if (result.has("news") && !result.isNull("news")) {
                    situazioneUtenteDTO.setNews(result.getString("news"));
                }

                if (result.has("datascadenza") && !result.isNull("datascadenza")) {
                    situazioneUtenteDTO.setDatascadenza(result.getString("datascadenza"));
                }

                // This line is reached only when every getInt and getString above succeeded. A
                // non-numeric coinsgen, for instance, throws first, which skips this update and
                // returns a partly filled DTO.
                DaGame.updateSituazioneUtente(situazioneUtenteDTO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return situazioneUtenteDTO;
    }

    public long checkUtenteSquadreNoLega(int idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

        final String account_url = DaGame.urlServer.concat("users/check_utente_squadre_no_lega.do");
        final List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));

        // The value stays 0 unless the request succeeds; any exception it throws, checked or not,
        // is printed and swallowed here.
        long idLegaSquadra = 0;
        try {
            idLegaSquadra = jsonParser.makeHttpRequestForLong(account_url, "POST", qparams);
        } catch(Exception e){
            e.printStackTrace();
        }

        return idLegaSquadra;
    }

    public long getFormazioniNoLega(int idLega, int idUtente, int idGiornata) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        final String account_url = DaGame.urlServer.concat("users/get_formazioni_no_lega.do");
        final List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));
        qparams.add(new BasicNameValuePair("idUtente", String.valueOf(idUtente)));
        qparams.add(new BasicNameValuePair("idGiornata", String.valueOf(idGiornata)));

        long idFormazione = 0;
        try {
            final JSONArray formazioniResult = jsonParser.makeHttpRequestForArray(account_url,  "POST", qparams);
            // Only the first element is used, and an empty array throws at get(0), which yields 0.
            // For [{"id":"17"},{"id":"9"}] the result is 17.
            JSONObject result = (JSONObject) formazioniResult.get(0);
            // The id is parsed as an int and then widened, so an id beyond int range fails to
            // parse and also yields 0.
            idFormazione = Integer.parseInt(result.getString(TAG_ID));
        } catch(Exception e){
            e.printStackTrace();
        }

        return idFormazione;
    }

    public ArrayList<HashMap<String, String>> getListaParametri() throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        final ArrayList<HashMap<String, String>> arrayParametri = new ArrayList<HashMap<String, String>>();

        final String account_url = DaGame.urlServer.concat("users/get_lista_parametri.do");
        final List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        final JSONArray parametriResult = jsonParser.makeHttpRequestForArray(account_url,  "POST", qparams);

        // A null response gives an empty list instead of an exception.
        if (parametriResult != null) {
            for (int i = 0; i < parametriResult.length(); i++) {
                try {
                    // Creating new HashMap
                    JSONObject result = (JSONObject) parametriResult.get(i);
                    HashMap<String, String> map = new HashMap<String, String>();

                    // Each row keeps only codice and valore; a row missing either one is skipped
                    // by the catch below.
                    map.put("codice", result.getString("codice"));
                    map.put("valore", result.getString("valore"));

                    arrayParametri.add(map);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return arrayParametri;
    }
}
