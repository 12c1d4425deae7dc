/*
 * Fetches two rankings from the server, one for a league and one general, and turns each JSON
 * array element into a string map keyed by the TAG constants. Both methods post form parameters
 * through one JSONParser, keep the raw array in the classificaResult field and copy the known
 * fields row by row. The field is overwritten by whichever call ran last. A row missing any
 * expected field is skipped and its stack trace is printed, while the other rows keep their server
 * order.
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

public class ClassificaController {
    // JSON Node names
    public static String TAG_POSIZIONE = "posizione";
    public static String TAG_ID = "id";
    public static String TAG_USERNAME = "username";
    /**
     * The key of the coins in the maps of both rankings.
     */
    public static String TAG_COINS = "coins";
    public static String TAG_FACEBOOKID = "facebookid";
    public static String TAG_PUNTI = "punti";
    public static String TAG_GF = "gf";
    public static String TAG_GS = "gs";
    /**
     * Only league rows are filled under this key; general rows have no idutente entry.
     */
    public static String TAG_IDUTENTE = "idutente";
    /**
     * Only the general ranking reads this key; league rows carry no name entry.
     */
    public static String TAG_NOME = "nome";

    // Oggetto JSON
    private JSONArray classificaResult;

    private JSONParser jsonParser = new JSONParser();

    public ClassificaController() {
    }

    /**
     * inizio and fine are sent as the "position" and "size" parameters, and idCompetizione as
     * "idCompetizione". Network and encoding failures propagate to the caller.
     */
    public ArrayList<HashMap<String, String>> getClassificaLega(int lega, int inizio, int fine, int idCompetizione) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        ArrayList<HashMap<String, String>> arrayClassifica = new ArrayList<HashMap<String, String>>();

        // urlServer is joined to the path with no separator added, so it has to carry its own
        // trailing slash.
        String account_url = DaGame.urlServer.concat("users/classifica_lega.do");
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("idlega", String.valueOf(lega)));
        qparams.add(new BasicNameValuePair("position", String.valueOf(inizio)));
        qparams.add(new BasicNameValuePair("size", String.valueOf(fine)));
        qparams.add(new BasicNameValuePair("idCompetizione", String.valueOf(idCompetizione)));
        classificaResult = jsonParser.makeHttpRequestForArray(account_url,  "POST", qparams);

        // Each element is cast to JSONObject. getString throws JSONException for a missing key,
        // and the catch below turns that into a skipped row rather than a failed call.
        for (int i = 0; i < classificaResult.length(); i++) {
            try {
                // Creating new HashMap
                JSONObject result = (JSONObject) classificaResult.get(i);
                HashMap<String, String> map = new HashMap<String, String>();

                // All values are kept as strings, including positions and points, so any numeric
                // sort or sum has to parse them first.
                map.put(TAG_POSIZIONE, result.getString(TAG_POSIZIONE));
                map.put(TAG_ID, result.getString(TAG_ID));
                map.put(TAG_USERNAME, result.getString(TAG_USERNAME));
                map.put(TAG_COINS, result.getString(TAG_COINS));
                map.put(TAG_FACEBOOKID, result.getString(TAG_FACEBOOKID));
                map.put(TAG_PUNTI, result.getString(TAG_PUNTI));
                map.put(TAG_GF, result.getString(TAG_GF));
                map.put(TAG_GS, result.getString(TAG_GS));
                map.put(TAG_IDUTENTE, result.getString(TAG_IDUTENTE));

                arrayClassifica.add(map);

            } catch (JSONException e) {
                // Only this row is lost; the loop continues, and the method still returns every
                // other row it could parse.
                e.printStackTrace();
            }
        }

        // The list is empty when the server returns an empty array.
        return arrayClassifica;
    }

    /**
     * Requests the general ranking for the user id, with inizio and fine sent as position and size
     * just as in the league ranking. Its rows carry a name but no idutente.
     */
    public ArrayList<HashMap<String, String>> getClassificaGenerale(int user, int inizio, int fine) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        ArrayList<HashMap<String, String>> arrayClassifica = new ArrayList<HashMap<String, String>>();

        String account_url = DaGame.urlServer.concat("users/classifica_generale.do");
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("id", String.valueOf(user)));
        qparams.add(new BasicNameValuePair("position", String.valueOf(inizio)));
        qparams.add(new BasicNameValuePair("size", String.valueOf(fine)));
        // This replaces whatever the league call left in classificaResult.
        classificaResult = jsonParser.makeHttpRequestForArray(account_url,  "POST", qparams);

        // The general ranking reports coins under "coinsgen". The maps keep them under TAG_COINS,
        // as the league ranking's do.
        for (int i = 0; i < classificaResult.length(); i++) {
            try {
                // Creating new HashMap
                JSONObject result = (JSONObject) classificaResult.get(i);
                HashMap<String, String> map = new HashMap<String, String>();

                map.put(TAG_POSIZIONE, result.getString(TAG_POSIZIONE));
                map.put(TAG_ID, result.getString(TAG_ID));
                map.put(TAG_NOME, result.getString(TAG_NOME));
                map.put(TAG_USERNAME, result.getString(TAG_USERNAME));
                map.put(TAG_COINS, result.getString("coinsgen"));
                map.put(TAG_FACEBOOKID, result.getString(TAG_FACEBOOKID));
                map.put(TAG_PUNTI, result.getString(TAG_PUNTI));
                map.put(TAG_GF, result.getString(TAG_GF));
                map.put(TAG_GS, result.getString(TAG_GS));

                arrayClassifica.add(map);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrayClassifica;
    }


}
