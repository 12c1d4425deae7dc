/*
 * Retrieves one lineup's per-player match details and its total score from the server.
 * getDettaglioFormazione posts the lineup id and maps each JSON element to a string map keyed by
 * the TAG constants, replacing a "-50.0" rating with "S.V." in both rating fields.
 * getPunteggioFormazione posts the lineup and league ids and returns the score as a double. The
 * two calls are independent and share only the JSONParser instance.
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

public class FormazioneController {
    // JSON Node names
    public static String TAG_RUOLO = "ruolo";
    public static String TAG_NOME = "nome";
    public static String TAG_TITOLARE = "titolare";
    public static String TAG_VOTO = "voto";
    public static String TAG_FANTAVOTO = "fantaVoto";
    public static String TAG_GOLFATTO = "golFatto";
    public static String TAG_GOLSUBITO = "golSubito";
    public static String TAG_RIGOREPARATO = "rigoreParato";
    public static String TAG_RIGORESBAGLIATO = "rigoreSbagliato";
    public static String TAG_RIGORESEGNATO = "rigoreSegnato";
    public static String TAG_AUTORETE = "autorete";
    public static String TAG_AMMONIZIONE = "ammonizione";
    public static String TAG_ESPULSIONE = "espulsione";
    public static String TAG_ASSIST = "assist";
    public static String TAG_ASSISTFERMO = "assistFermo";
    public static String TAG_GDV = "gdv";
    public static String TAG_DATAINS = "dataIns";

    // Oggetto JSON
    private JSONParser jsonParser = new JSONParser();

    public FormazioneController() {
    }

    public ArrayList<HashMap<String, String>> getDettaglioFormazione(int idFormazione) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        final ArrayList<HashMap<String, String>> arrayFormazione = new ArrayList<HashMap<String, String>>();

        // urlServer is joined to the path with no separator added, so it has to carry its own
        // trailing slash.
        final String account_url = DaGame.urlServer.concat("users/get_dettaglio_result_form.do");
        final List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("idFormazione", String.valueOf(idFormazione)));

        final JSONArray formazioneResult = jsonParser.makeHttpRequestForArray(account_url,  "POST", qparams);

        // Elements are read in server order. A JSONException on any field, such as a missing key,
        // drops that player's row, and the loop goes on.
        for (int i = 0; i < formazioneResult.length(); i++) {
            try {
                // Creating new HashMap
                JSONObject result = (JSONObject) formazioneResult.get(i);
                HashMap<String, String> map = new HashMap<String, String>();

                map.put(TAG_RUOLO, result.getString(TAG_RUOLO));
                map.put(TAG_NOME, result.getString(TAG_NOME));
                map.put(TAG_TITOLARE, result.getString(TAG_TITOLARE));

                // The check is an exact text match, so "-50.0" becomes "S.V." for both voto and
                // fantaVoto, while a value written as "-50" passes through unchanged. In the
                // "S.V." case fantaVoto is never read.
                if (!result.getString(TAG_VOTO).equals("-50.0")) {
                    map.put(TAG_VOTO,result.getString(TAG_VOTO));
                    map.put(TAG_FANTAVOTO, result.getString(TAG_FANTAVOTO));
                } else {
                    map.put(TAG_VOTO, "S.V.");
                    map.put(TAG_FANTAVOTO, "S.V.");
                }

                // The remaining event counts and the last two fields are copied as the server's
                // text, with no conversion.
                map.put(TAG_GOLFATTO, result.getString(TAG_GOLFATTO));
                map.put(TAG_GOLSUBITO, result.getString(TAG_GOLSUBITO));
                map.put(TAG_RIGOREPARATO, result.getString(TAG_RIGOREPARATO));
                map.put(TAG_RIGORESBAGLIATO, result.getString(TAG_RIGORESBAGLIATO));
                map.put(TAG_RIGORESEGNATO, result.getString(TAG_RIGORESEGNATO));
                map.put(TAG_AUTORETE, result.getString(TAG_AUTORETE));
                map.put(TAG_AMMONIZIONE, result.getString(TAG_AMMONIZIONE));
                map.put(TAG_ESPULSIONE, result.getString(TAG_ESPULSIONE));
                map.put(TAG_ASSIST, result.getString(TAG_ASSIST));
                map.put(TAG_ASSISTFERMO, result.getString(TAG_ASSISTFERMO));
                map.put(TAG_GDV, result.getString(TAG_GDV));
                map.put(TAG_DATAINS, result.getString(TAG_DATAINS));

                arrayFormazione.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The list is empty when the server returns no players.
        return arrayFormazione;
    }

    /**
     * Network errors and an answer that is not a number reach the caller as the declared
     * exceptions, so they are not shown as a score of 0.
     */
    public double getPunteggioFormazione(int idFormazione, int idLega) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

        final String account_url = DaGame.urlServer.concat("users/get_punteggio_formazione.do");
        final List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("idFormazione", String.valueOf(idFormazione)));
        qparams.add(new BasicNameValuePair("idLega", String.valueOf(idLega)));

        // punteggio starts at 0 and stays 0 when the request throws any RuntimeException, which is
        // printed here instead of reaching the caller. Checked exceptions from the request still
        // propagate.
        double punteggio = 0;
        try {
            punteggio = jsonParser.makeHttpRequestForDouble(account_url, "POST", qparams);
        } catch(RuntimeException e){
            e.printStackTrace();
        }

        return punteggio;
    }
}
