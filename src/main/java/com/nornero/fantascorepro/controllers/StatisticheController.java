/*
 * Fetches footballer statistics from the game server and flattens each JSON record into a string
 * map. Every public method builds an endpoint URL on DaGame.urlServer and POSTs form parameters
 * through the shared JSONParser. It stores the returned array in statResult, then copies the same
 * eighteen keys from each array element into a new HashMap. The four methods differ only in
 * endpoint path and in sending either the ruolo/compagine/filtro triple or a single id.
 * DaGame.urlServer must already hold the server prefix before any call.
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

public class StatisticheController {

	/**
	 * Each TAG constant serves twice: as the key read from the server's JSON object and as the key
	 * written into the result map, so callers look values up with the same constants. They are not
	 * final, so reassigning one changes both sides at once, and a name the server does not send
	 * makes every record fail.
	 */
	public static String TAG_ID = "id";
	public static String TAG_NOME = "nome";
	public static String TAG_RUOLO = "ruolo";
	public static String TAG_COMPAGINE = "compagine";
	public static String TAG_PRESENZE = "presenze";
	public static String TAG_MEDIAVOTO = "mediaVoto";
	public static String TAG_FANTAMEDIA = "fantaMedia";
	public static String TAG_GOLFATTI = "golFatti";
	public static String TAG_AUTOGOL = "autogol";
	public static String TAG_GOLSUBITI = "golSubiti";
	public static String TAG_RIGORISEGNATI = "rigoriSegnati";
	public static String TAG_RIGORITIRATI = "rigoriTirati";
	public static String TAG_RIGORIPARATI = "rigoriParati";
	public static String TAG_RIGORISBAGLIATI = "rigoriSbagliati";
	public static String TAG_AMMONIZIONI = "ammonizioni";
	public static String TAG_ESPULSIONI = "espulsioni";
	public static String TAG_ASSIST = "assist";
	public static String TAG_ASSISTFERMO = "assistFermo";
	
	/**
	 * Holds the array from the most recent request; each call overwrites it, and it keeps that
	 * response after the method returns.
	 */
	private JSONArray statResult;
	/**
	 * One parser per controller instance, reused by all four methods.
	 */
	private JSONParser jsonParser = new JSONParser();
	
	/**
	 * Returns one map per record, and an empty array from the server yields an empty list. The
	 * loop catches only JSONException, so the declared checked exceptions can come only out of the
	 * request call and propagate to the caller.
	 */
	public ArrayList<HashMap<String, String>> getStatistiche(String ruolo, String compagine, String filtro) throws
    UnsupportedEncodingException, ClientProtocolException,
    SocketTimeoutException, ConnectTimeoutException {
		
		ArrayList<HashMap<String, String>> statList = new ArrayList<>();
		// As set in DaGame's static block, urlServer ends with "/fan/", so the relative path is
		// appended without a leading slash.
		String userUrl = DaGame.urlServer.concat("users/get_lista_calciatore_statistiche.do");
				
		// The three filter values are passed through as given, in this order, with no checks here.
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("ruolo", ruolo));
		params.add(new BasicNameValuePair("compagine", compagine));
		params.add(new BasicNameValuePair("filtro", filtro));
		statResult = jsonParser.makeHttpRequestForArray(userUrl, "POST", params);

    	  // The try sits inside the loop, so a failing element is skipped and the loop moves on to
    	  // the next index.
    	  for (int i = 0; i < statResult.length(); i++) {
    		  try {
        	        // Each element is cast straight to JSONObject; only JSONException is caught
        	        // below, so an element of another type would end the call with a
        	        // ClassCastException.
        	        JSONObject lListElement = (JSONObject) statResult.get(i);
        	        HashMap<String, String> map = new HashMap<>();
        	        
        	        // getString throws JSONException when a key is missing. The map is added only
        	        // after all eighteen puts succeed, so a record lacking any one key is dropped
        	        // whole. Example: three elements where the second has no assist key give a
        	        // list of two maps, built from the first and third.
        	        map.put(TAG_ID, lListElement.getString(TAG_ID));
    	        	map.put(TAG_RUOLO, lListElement.getString(TAG_RUOLO));
    	        	map.put(TAG_NOME, lListElement.getString(TAG_NOME));
    	        	map.put(TAG_COMPAGINE, lListElement.getString(TAG_COMPAGINE));
					map.put(TAG_PRESENZE, lListElement.getString(TAG_PRESENZE));
    				map.put(TAG_MEDIAVOTO, lListElement.getString(TAG_MEDIAVOTO));
    				map.put(TAG_FANTAMEDIA, lListElement.getString(TAG_FANTAMEDIA));
    	        	map.put(TAG_GOLFATTI, lListElement.getString(TAG_GOLFATTI));
    	        	map.put(TAG_GOLSUBITI, lListElement.getString(TAG_GOLSUBITI));
    				map.put(TAG_RIGORIPARATI, lListElement.getString(TAG_RIGORIPARATI));
    				map.put(TAG_RIGORITIRATI, lListElement.getString(TAG_RIGORITIRATI));
    				map.put(TAG_RIGORISEGNATI, lListElement.getString(TAG_RIGORISEGNATI));
    				map.put(TAG_RIGORISBAGLIATI, lListElement.getString(TAG_RIGORISBAGLIATI));
    				map.put(TAG_ASSIST, lListElement.getString(TAG_ASSIST));
    				map.put(TAG_ASSISTFERMO, lListElement.getString(TAG_ASSISTFERMO));
    				map.put(TAG_AMMONIZIONI, lListElement.getString(TAG_AMMONIZIONI));
    				map.put(TAG_ESPULSIONI, lListElement.getString(TAG_ESPULSIONI));
    				map.put(TAG_AUTOGOL, lListElement.getString(TAG_AUTOGOL));
    		        
    		        // adding HashList to ArrayList
    	        	statList.add(map);
    		

        	  } 
    	  catch (JSONException e) {
        	        // The failure is only printed, and the caller gets no signal that a record was
        	        // dropped.
        	        e.printStackTrace();
        	    }
        	     
    	  }

		// Order matches the server array, minus any skipped records.
		return statList;
	}
	
	/**
	 * Same request shape and parsing as getStatistiche, sent to the _old endpoint with the same
	 * three parameters.
	 */
	public ArrayList<HashMap<String, String>> getStatisticheOld(String ruolo, String compagine, String filtro) throws
    UnsupportedEncodingException, ClientProtocolException,
    SocketTimeoutException, ConnectTimeoutException {
		
		ArrayList<HashMap<String, String>> statList = new ArrayList<>();
		String userUrl = DaGame.urlServer.concat("users/get_lista_calciatore_statistiche_old.do");
				
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("ruolo", ruolo));
		params.add(new BasicNameValuePair("compagine", compagine));
		params.add(new BasicNameValuePair("filtro", filtro));
		statResult = jsonParser.makeHttpRequestForArray(userUrl, "POST", params);

    	  for (int i = 0; i < statResult.length(); i++) {
    		  try {
        	        JSONObject lListElement = (JSONObject) statResult.get(i);
        	        HashMap<String, String> map = new HashMap<>();
        	        
        	        map.put(TAG_ID, lListElement.getString(TAG_ID));
    	        	map.put(TAG_RUOLO, lListElement.getString(TAG_RUOLO));
    	        	map.put(TAG_NOME, lListElement.getString(TAG_NOME));
    	        	map.put(TAG_COMPAGINE, lListElement.getString(TAG_COMPAGINE));
					map.put(TAG_PRESENZE, lListElement.getString(TAG_PRESENZE));
    				map.put(TAG_MEDIAVOTO, lListElement.getString(TAG_MEDIAVOTO));
    				map.put(TAG_FANTAMEDIA, lListElement.getString(TAG_FANTAMEDIA));
    	        	map.put(TAG_GOLFATTI, lListElement.getString(TAG_GOLFATTI));
    	        	map.put(TAG_GOLSUBITI, lListElement.getString(TAG_GOLSUBITI));
    				map.put(TAG_RIGORIPARATI, lListElement.getString(TAG_RIGORIPARATI));
    				map.put(TAG_RIGORITIRATI, lListElement.getString(TAG_RIGORITIRATI));
    				map.put(TAG_RIGORISEGNATI, lListElement.getString(TAG_RIGORISEGNATI));
    				map.put(TAG_RIGORISBAGLIATI, lListElement.getString(TAG_RIGORISBAGLIATI));
    				map.put(TAG_ASSIST, lListElement.getString(TAG_ASSIST));
    				map.put(TAG_ASSISTFERMO, lListElement.getString(TAG_ASSISTFERMO));
    				map.put(TAG_AMMONIZIONI, lListElement.getString(TAG_AMMONIZIONI));
    				map.put(TAG_ESPULSIONI, lListElement.getString(TAG_ESPULSIONI));
    				map.put(TAG_AUTOGOL, lListElement.getString(TAG_AUTOGOL));
    		        
    		        // adding HashList to ArrayList
    	        	statList.add(map);
    		

        	  } 
    	  catch (JSONException e) {
        	        e.printStackTrace();
        	    }
        	     
    	  }

		return statList;
	}
	
	/**
	 * Fetches statistics for a single footballer by id. The result is still a list, with one map
	 * per element the server returns.
	 */
	public ArrayList<HashMap<String, String>> getStatisticheCalciatore(int idCalciatore) throws
    UnsupportedEncodingException, ClientProtocolException,
    SocketTimeoutException, ConnectTimeoutException {
		
		ArrayList<HashMap<String, String>> statList = new ArrayList<>();
		String userUrl = DaGame.urlServer.concat("users/get_calciatore_statistiche.do");
				
		List<NameValuePair> params = new ArrayList<>();
		// The int id is sent as its decimal string; for example, 42 becomes "42".
		params.add(new BasicNameValuePair("id", String.valueOf(idCalciatore)));
		statResult = jsonParser.makeHttpRequestForArray(userUrl, "POST", params);

    	  for (int i = 0; i < statResult.length(); i++) {
    		  try {
        	        JSONObject lListElement = (JSONObject) statResult.get(i);
        	        HashMap<String, String> map = new HashMap<>();
        	        
        	        map.put(TAG_ID, lListElement.getString(TAG_ID));
    	        	map.put(TAG_RUOLO, lListElement.getString(TAG_RUOLO));
    	        	map.put(TAG_NOME, lListElement.getString(TAG_NOME));
    	        	map.put(TAG_COMPAGINE, lListElement.getString(TAG_COMPAGINE));
					map.put(TAG_PRESENZE, lListElement.getString(TAG_PRESENZE));
    				map.put(TAG_MEDIAVOTO, lListElement.getString(TAG_MEDIAVOTO));
    				map.put(TAG_FANTAMEDIA, lListElement.getString(TAG_FANTAMEDIA));
    	        	map.put(TAG_GOLFATTI, lListElement.getString(TAG_GOLFATTI));
    	        	map.put(TAG_GOLSUBITI, lListElement.getString(TAG_GOLSUBITI));
    				map.put(TAG_RIGORIPARATI, lListElement.getString(TAG_RIGORIPARATI));
    				map.put(TAG_RIGORITIRATI, lListElement.getString(TAG_RIGORITIRATI));
    				map.put(TAG_RIGORISEGNATI, lListElement.getString(TAG_RIGORISEGNATI));
    				map.put(TAG_RIGORISBAGLIATI, lListElement.getString(TAG_RIGORISBAGLIATI));
    				map.put(TAG_ASSIST, lListElement.getString(TAG_ASSIST));
    				map.put(TAG_ASSISTFERMO, lListElement.getString(TAG_ASSISTFERMO));
    				map.put(TAG_AMMONIZIONI, lListElement.getString(TAG_AMMONIZIONI));
    				map.put(TAG_ESPULSIONI, lListElement.getString(TAG_ESPULSIONI));
    				map.put(TAG_AUTOGOL, lListElement.getString(TAG_AUTOGOL));
    		        
    		        // adding HashList to ArrayList
    	        	statList.add(map);
    		

        	  } 
    	  catch (JSONException e) {
        	        e.printStackTrace();
        	    }
        	     
    	  }

		return statList;
	}
	
	/**
	 * Same as getStatisticheCalciatore, but sent to the _old endpoint.
	 */
	public ArrayList<HashMap<String, String>> getStatisticheCalciatoreOld(int idCalciatore) throws
    UnsupportedEncodingException, ClientProtocolException,
    SocketTimeoutException, ConnectTimeoutException {
		
		ArrayList<HashMap<String, String>> statList = new ArrayList<>();
		String userUrl = DaGame.urlServer.concat("users/get_calciatore_statistiche_old.do");
				
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", String.valueOf(idCalciatore)));
		statResult = jsonParser.makeHttpRequestForArray(userUrl, "POST", params);

    	  for (int i = 0; i < statResult.length(); i++) {
    		  try {
        	        JSONObject lListElement = (JSONObject) statResult.get(i);
        	        HashMap<String, String> map = new HashMap<>();
        	        
        	        map.put(TAG_ID, lListElement.getString(TAG_ID));
    	        	map.put(TAG_RUOLO, lListElement.getString(TAG_RUOLO));
    	        	map.put(TAG_NOME, lListElement.getString(TAG_NOME));
    	        	map.put(TAG_COMPAGINE, lListElement.getString(TAG_COMPAGINE));
					map.put(TAG_PRESENZE, lListElement.getString(TAG_PRESENZE));
    				map.put(TAG_MEDIAVOTO, lListElement.getString(TAG_MEDIAVOTO));
    				map.put(TAG_FANTAMEDIA, lListElement.getString(TAG_FANTAMEDIA));
    	        	map.put(TAG_GOLFATTI, lListElement.getString(TAG_GOLFATTI));
    	        	map.put(TAG_GOLSUBITI, lListElement.getString(TAG_GOLSUBITI));
    				map.put(TAG_RIGORIPARATI, lListElement.getString(TAG_RIGORIPARATI));
    				map.put(TAG_RIGORITIRATI, lListElement.getString(TAG_RIGORITIRATI));
    				map.put(TAG_RIGORISEGNATI, lListElement.getString(TAG_RIGORISEGNATI));
    				map.put(TAG_RIGORISBAGLIATI, lListElement.getString(TAG_RIGORISBAGLIATI));
    				map.put(TAG_ASSIST, lListElement.getString(TAG_ASSIST));
    				map.put(TAG_ASSISTFERMO, lListElement.getString(TAG_ASSISTFERMO));
    				map.put(TAG_AMMONIZIONI, lListElement.getString(TAG_AMMONIZIONI));
    				map.put(TAG_ESPULSIONI, lListElement.getString(TAG_ESPULSIONI));
    				map.put(TAG_AUTOGOL, lListElement.getString(TAG_AUTOGOL));
    		        
    		        // adding HashList to ArrayList
    	        	statList.add(map);
    		

        	  } 
    	  catch (JSONException e) {
        	        e.printStackTrace();
        	    }
        	     
    	  }

		return statList;
	}

}
