/*
 * Handles login-related calls to the game server. Each network method builds form parameters and
 * posts them through the shared JSONParser to a path under DaGame.urlServer. It then maps the JSON
 * answer into a DTO. A successful login (code "000") passes the filled LoginResultDTO to
 * DaGame.initializeUserInfo, and getSituazioneUtente passes its DTO to
 * DaGame.updateSituazioneUtente, so these calls feed the state held in DaGame. Every network
 * method except recuperaPassword overwrites the loginResult field with its raw response. The
 * network exceptions declared in the signatures are left to the caller, while JSON errors are
 * caught and leave a partly filled DTO.
 */
package com.nornero.fantascorepro.controllers;

import android.util.Log;

import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.model.LoginResultDTO;
import com.nornero.fantascorepro.model.SituazioneUtenteDTO;
import com.nornero.fantascorepro.model.UpdatePasswordResultDTO;
import com.nornero.fantascorepro.utils.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {




	/**
	 * One parser instance serves every request of this controller; the login methods test its
	 * result for null before reading it.
	 */
	private JSONParser jsonParser = new JSONParser();

	/**
	 * Shared across methods and overwritten by each request. The login methods reset it to null
	 * when parsing fails, so its content is only meaningful right after the call that set it.
	 */
	private JSONObject loginResult;

	/**
	 * Controlla che u username e una password siano valorizzati
	 */
	public String checkValori(String username, String password) {
		// The check is exact, so a username made only of spaces passes. The result is either a
		// message for the user or "000", so callers must compare against "000" rather than test
		// for null.
		if (username == null || "".equals(username) || password == null || "".equals(password)) {
			return "Valorizzare username e password ";

		} else {
			return "000";
		}

	}

	/**
	 * Effettua il login dandu username e password Set singleton with user info
	 */
	public LoginResultDTO effettuaLogin(String username, String password) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both values are sent as separate POST form fields, not as a JSON body.
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));

		// getting JSON string from URL
		loginResult = jsonParser.makeHttpRequest(DaGame.urlServer.concat("exec_login.do"), "POST", params);

		// Created before parsing so a DTO is returned in every case. With a null response or a
		// parse error, the caller gets a DTO on which this method set no error code, and must
		// treat that as a failure.
		LoginResultDTO loginResultDTO = new LoginResultDTO();

		try {
			if (loginResult != null) {

				// Throws JSONException if codiceLogin is absent, which goes to the catch below
				// with the DTO still empty.
				String codiceLogin = loginResult.getString("codiceLogin");
				// Only "000" counts as success. Any other code, for example "001", copies just the
				// code and message, and DaGame is left untouched.
				if ("000".equals(codiceLogin)) {

					// Each getter throws if its key is missing, so a success response lacking any
					// field stops partway: the DTO is partly filled and DaGame is never
					// initialized.
					loginResultDTO.setAvatar(loginResult.getLong("avatar"));
					loginResultDTO.setFacebookId(loginResult.getString("facebookid"));
					loginResultDTO.setId(loginResult.getLong("id"));
					loginResultDTO.setUsername(loginResult.getString("username"));
					loginResultDTO.setCoinsgen(loginResult.getInt("coinsgen"));
					loginResultDTO.setEmail(loginResult.getString("email"));
					loginResultDTO.setErrorCode(loginResult.getString("codiceLogin"));
					loginResultDTO.setErrorMessage(loginResult.getString("msgLogin"));
					loginResultDTO.setPubblicita(loginResult.getInt("pubblicita"));
					loginResultDTO.setConnesso(loginResult.getInt("connesso"));
					
					// datains is optional. When present it is read as epoch milliseconds, for
					// example 86400000 gives 2 January 1970 UTC.
					if(loginResult.has("datains") && !loginResult.isNull("datains")){
						Date date = new Date();
						date.setTime(loginResult.getLong("datains"));
						loginResultDTO.setDatains(date);
					}
								
					// Reached only after every required field above has been copied, so DaGame
					// receives a complete DTO.
					DaGame.initializeUserInfo(loginResultDTO);

				} else {
					loginResultDTO.setErrorCode(loginResult.getString("codiceLogin"));
					loginResultDTO.setErrorMessage(loginResult.getString("msgLogin"));
				}
			}
		}catch(JSONException | NullPointerException ex) {

			// On a missing key or a null access, the failure is logged and loginResult is cleared,
			// so the field never keeps a response that could not be parsed.
			Log.e("Error", String.valueOf(username));
			System.out.println(String.valueOf(username));
			ex.printStackTrace();
			loginResult = null;
		}
		return loginResultDTO;

	}
	
	
	/**
	 * Login da facebookid
	 */
	public LoginResultDTO effettuaLoginByFbId(String facebookid) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the Facebook id is posted. The response handling below repeats effettuaLogin,
		// including the DaGame initialization on "000".
		params.add(new BasicNameValuePair("facebookid", facebookid));

		// getting JSON string from URL
		loginResult = jsonParser.makeHttpRequest(DaGame.urlServer.concat("exec_login_byfbid.do"), "POST", params);

		LoginResultDTO loginResultDTO = new LoginResultDTO();

		try {
			if (loginResult != null) {

				String codiceLogin = loginResult.getString("codiceLogin");
				if ("000".equals(codiceLogin)) {

					loginResultDTO.setAvatar(loginResult.getLong("avatar"));
					loginResultDTO.setFacebookId(loginResult.getString("facebookid"));
					loginResultDTO.setId(loginResult.getLong("id"));
					loginResultDTO.setUsername(loginResult.getString("username"));
					loginResultDTO.setCoinsgen(loginResult.getInt("coinsgen"));
					loginResultDTO.setEmail(loginResult.getString("email"));
					loginResultDTO.setErrorCode(loginResult.getString("codiceLogin"));
					loginResultDTO.setErrorMessage(loginResult.getString("msgLogin"));
					loginResultDTO.setPubblicita(loginResult.getInt("pubblicita"));
					loginResultDTO.setConnesso(loginResult.getInt("connesso"));
					
					if(loginResult.has("datains") && !loginResult.isNull("datains")){
						Date date = new Date();
						date.setTime(loginResult.getLong("datains"));
						loginResultDTO.setDatains(date);
					}
					
					DaGame.initializeUserInfo(loginResultDTO);

				} else {
					loginResultDTO.setErrorCode(loginResult.getString("codiceLogin"));
					loginResultDTO.setErrorMessage(loginResult.getString("msgLogin"));
				}
			}
		} catch(JSONException | NullPointerException ex) {
			ex.printStackTrace();
			// Clears the shared field as in effettuaLogin, but only prints the stack trace without
			// a log tag.
			loginResult = null;
		}
		return loginResultDTO;

	}
	

	/**
	 * Salva i dati della situazione utente nel sigleton 
	 */
	public SituazioneUtenteDTO getSituazioneUtente() throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The path embeds DaGame.idUtente, so it must hold the current user's id before the call.
		// For example, id 42 gives urlServer + "users/42/situazione.do". No form parameters are
		// sent.
		String url = DaGame.urlServer.concat("users/").concat("" + DaGame.idUtente)
				.concat("/situazione.do");
		loginResult = jsonParser.makeHttpRequest(url, "POST", params);

		SituazioneUtenteDTO situazioneUtenteDTO = new SituazioneUtenteDTO();
		try {
			if (loginResult != null) {

				// Each field is optional and copied only when present and non-null. Absent fields
				// keep the DTO's defaults, so getInt and getString here fail only on a wrongly
				// typed value.
				if(loginResult.has("coinsgen") && !loginResult.isNull("coinsgen")){
					situazioneUtenteDTO.setCoinsgen(loginResult.getInt("coinsgen"));
				}
				if(loginResult.has("facebookId") && !loginResult.isNull("facebookId")){
					situazioneUtenteDTO.setFacebookId(loginResult.getString("facebookId"));
				}
				if(loginResult.has("pubblicita") && !loginResult.isNull("pubblicita")){
					situazioneUtenteDTO.setPubblicita(loginResult.getInt("pubblicita"));
				}
	
				if(loginResult.has("giornataReale") && !loginResult.isNull("giornataReale")){
					situazioneUtenteDTO.setGiornataReale(loginResult.getInt("giornataReale"));
				}
				
				if(loginResult.has("news") && !loginResult.isNull("news")){
					situazioneUtenteDTO.setNews(loginResult.getString("news"));
				}						
				if(loginResult.has("datascadenza") && !loginResult.isNull("datascadenza")){
					situazioneUtenteDTO.setDatascadenza(loginResult.getString("datascadenza"));
				}	
				
				// Called whenever a response arrived, even if none of the fields above was
				// present.
				DaGame.updateSituazioneUtente(situazioneUtenteDTO);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return situazioneUtenteDTO;

	}

	/**
	 * Invia la password all'email dell'utente
	 */
	public UpdatePasswordResultDTO recuperaPassword(String username, String email) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException{
		UpdatePasswordResultDTO updatePasswordResultDTO = new UpdatePasswordResultDTO();
		// Not tied to a user id: the account is identified by the username and email form fields.
		String url = new StringBuilder(DaGame.urlServer).append("users/recupera_password.do").toString();

		// Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("email", email));

		// getting JSON string from URL
		JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
		try {
			// msgLogin is read before codiceLogin, so if msgLogin is missing, neither value is
			// set.
			updatePasswordResultDTO.setMsgLogin(json.getString("msgLogin"));
			updatePasswordResultDTO.setCodiceLogin(json.getString("codiceLogin"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return updatePasswordResultDTO;
	}


	public LoginResultDTO checkFacebookId(String username, String password, String email, String facebookid, String connesso) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The JSONObject.put calls drop a key whose value is null, so null arguments are simply
		// absent from the serialized form.
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("username", username);
			jsObj.put("password", password);
			jsObj.put("email", email);
			jsObj.put("facebookid", facebookid);
			jsObj.put("connesso", connesso);
			// All five values travel together as one JSON string in the "form" field.
			params.add(new BasicNameValuePair("form", jsObj.toString()));
			
			// facebookid is also sent on its own, besides being inside the JSON form.
			params.add(new BasicNameValuePair("facebookid", facebookid));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// getting JSON string from URL
		loginResult = jsonParser.makeHttpRequest(DaGame.urlServer.concat("check_facebookid.do"), "POST", params);

		LoginResultDTO loginResultDTO = new LoginResultDTO();

		try {

			// There is no null check before this read: a null response throws
			// NullPointerException, which the catch below absorbs, and the method returns an empty
			// DTO.
			String codiceLogin = loginResult.getString("codiceLogin");
			if ("000".equals(codiceLogin)) {

				loginResultDTO.setAvatar(loginResult.getInt("avatar"));
				loginResultDTO.setFacebookId(loginResult.getString("facebookid"));
				loginResultDTO.setId(loginResult.getLong("id"));
				loginResultDTO.setUsername(loginResult.getString("username"));
				loginResultDTO.setCoinsgen(loginResult.getInt("coinsgen"));
				loginResultDTO.setEmail(loginResult.getString("email"));
				loginResultDTO.setErrorCode(loginResult.getString("codiceLogin"));
				loginResultDTO.setErrorMessage(loginResult.getString("msgLogin"));
				loginResultDTO.setPubblicita(loginResult.getInt("pubblicita"));
				loginResultDTO.setConnesso(loginResult.getInt("connesso"));

				if(loginResult.has("datains") && !loginResult.isNull("datains")){
					Date date = new Date();
					date.setTime(loginResult.getLong("datains"));
					loginResultDTO.setDatains(date);
				}				
				
				// As in the other login methods, DaGame is updated only on "000" and only after
				// every required field has been read.
				DaGame.initializeUserInfo(loginResultDTO);

			} else {
				loginResultDTO.setErrorCode(loginResult.getString("codiceLogin"));
				loginResultDTO.setErrorMessage(loginResult.getString("msgLogin"));
			}
		} catch(JSONException | NullPointerException ex) {

			// Unlike the two login methods, loginResult is not cleared here, so it keeps whatever
			// response was received.
			ex.printStackTrace();
		}
		return loginResultDTO;
	}


}
