/*
 * Checks registration input locally, then sends it to the server and turns the JSON reply into a
 * LoginResultDTO. checkValori and effettuaRegistrazione are independent: the caller decides
 * whether to call the second after the first returns "000". On a "000" reply the new user's data
 * is also pushed into DaGame. The loginResult field is overwritten by each registration call.
 */
package com.nornero.fantascorepro.controllers;

import com.nornero.fantascorepro.activities.RegisterActivity;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.model.LoginResultDTO;
import com.nornero.fantascorepro.utils.FantascoreUtil;
import com.nornero.fantascorepro.utils.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController {

	private RegisterActivity activity;
	
	// JSON Parser instance
	private JSONParser jsonParser;
	/**
	 * Raw reply of the latest effettuaRegistrazione call; it is replaced on every call and read
	 * only inside that method.
	 */
	private JSONObject loginResult;

	public RegisterController(RegisterActivity registerActivity) {
		activity = registerActivity;
		jsonParser = new JSONParser();
	}

	/**
	 * Controlla i dati di registrazione.
	 * 
	 * @param username username.
	 * @param password password.
	 * @param email mail.
	 * 
	 * @return un codice che indica se c'è un errore.
	 */
	public String checkValori(String username, String password, String email) {
		
		// Emptiness is checked first, so an empty email gives "001" rather than failing the email
		// check with "002".
		if ("".equals(email) || "".equals(password) || "".equals(username)) {
			return "001";
		}
		else if (!FantascoreUtil.validateEmail(email)) {
			return "002";
		}
		else if (!FantascoreUtil.validatePassword(password)) {
			return "004";
		}
		else if (username.length() > 15) {
			// A 16-character username is rejected here even when its characters are allowed.
			return "005";
		}
		else if (!Pattern.matches("[a-zA-Z0-9._]+", username)) {
			// The whole username must match, so "mario.rossi_1" passes while "mario rossi" returns
			// "006".
			return "006";
		}
		else
			return "000";

	}
	
	/**
	 * Effettua la registrazione sul server.
	 * 
	 * @param username username.
	 * @param password password.
	 * @param email mail.
	 * @param socialId id social.
	 * @param connesso stato di connessione.
	 * 
	 * @throws SocketTimeoutException 
	 * @throws ConnectTimeoutException 
	 * @throws ClientProtocolException 
	 * @throws UnsupportedEncodingException 
	 */
	public LoginResultDTO effettuaRegistrazione(String username, 
													String password, 
													String email, 
													String socialId, 
													String connesso)
													throws UnsupportedEncodingException, 
															ClientProtocolException, 
															SocketTimeoutException, 
															ConnectTimeoutException {
		
		// Building Parameters
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		       
        // All five fields go into one JSON string, sent to the server as a single "form"
        // parameter.
        JSONObject jObject = new JSONObject();
        
        try {        	
        	jObject.put("username", username);
        	jObject.put("password", password);
            jObject.put("email", email);
            jObject.put("facebookid", socialId);
            jObject.put("connesso", connesso);
        	
        	parameters.add(new BasicNameValuePair("form", jObject.toString()));
        }
        catch (JSONException e) {
			// If building the JSON fails, "form" is never added and the request is still sent with
			// no parameters.
			e.printStackTrace();
			
		}     
     
        String urlRegister = DaGame.urlServer.concat("exec_register.do");

		// getting JSON object
		loginResult = jsonParser.makeHttpRequest(urlRegister, "POST", parameters);
		
		LoginResultDTO result = new LoginResultDTO();
		
		try {
			
			// Only "000" counts as success; any other code keeps just the server's code and
			// message.
			if ("000".equals(loginResult.getString("codiceLogin"))) {
				
				result.setAvatar(loginResult.getInt("avatar"));
				result.setFacebookId(loginResult.getString("facebookid"));
				result.setId(loginResult.getLong("id"));
				result.setUsername(loginResult.getString("username"));
				result.setCoinsgen(loginResult.getInt("coinsgen"));
				result.setEmail(loginResult.getString("email"));	
				result.setErrorCode(loginResult.getString("codiceLogin"));
				result.setErrorMessage(loginResult.getString("msgLogin"));
				result.setPubblicita(loginResult.getInt("pubblicita"));
				result.setConnesso(loginResult.getInt("connesso"));
				
				// Runs only after every field above was read, so a missing key skips the global
				// update.
				DaGame.initializeUserInfo(result);
				
			} 		
			else {
				result.setErrorCode(loginResult.getString("codiceLogin"));
				result.setErrorMessage(loginResult.getString("msgLogin"));
			}
						
		} 
		catch (JSONException | NullPointerException e) {
			
			// A null reply or a missing key lands here, and the DTO comes back empty or partly
			// filled.
			e.printStackTrace();
		}
		
		return result;
	}
	

}
