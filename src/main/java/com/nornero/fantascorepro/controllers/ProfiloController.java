/*
 * Wraps the user-profile calls to the server. Most URLs are built as urlServer + "users/<id>/...",
 * and the parameters are posted through one JSONParser. The JSON answer becomes a DTO, a result
 * object or a boolean. getInfoUtente and updateInfoUtente both read the response with fillDTO, and
 * updateInfoUtente serializes its DTO with fillJsonObject into a single "form" field.
 * checkInfoUtente is a local pre-check that makes no request. connettiUtente and checkAdmin catch
 * every exception and return false, while the other network methods let the declared exceptions
 * reach the caller.
 */
package com.nornero.fantascorepro.controllers;

import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.model.InfoUtenteDTO;
import com.nornero.fantascorepro.model.UpdateSettingsResult;
import com.nornero.fantascorepro.utils.FantascoreUtil;
import com.nornero.fantascorepro.utils.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profilo controller
 */
public class ProfiloController {




    private JSONParser jsonParser = new JSONParser();

    /**
     * Recupera info utente
     *
     * @return info utente dto
     */
    public InfoUtenteDTO getInfoUtente(int idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        String url = DaGame.urlServer.concat("users/")
                .concat(String.valueOf(idUtente))
                .concat("/get_info.do");

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // The user is identified only by the URL path; the parameter list is empty.
        JSONObject result =jsonParser.makeHttpRequest(url, "POST", parameters);
        // Keys missing from the response stay unset in the returned DTO.
        return  fillDTO(result);

    }

    /**
     * Aggiorna il profilo utente
     */
    public UpdateSettingsResult updateSettings(int idUtente, String username, String mail, String password) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        UpdateSettingsResult updateSettingsResult = new UpdateSettingsResult();

        String url = DaGame.urlServer.concat("users/")
                .concat(String.valueOf(idUtente))
                .concat("/update_settings.do");
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("mail", mail));
        params.add(new BasicNameValuePair("password", password));

        JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);
        try {
            // mex is read before codice. If mex is missing, neither is set and the result is
            // returned as it was created.
            updateSettingsResult.setMex(json.getString("mex"));
            updateSettingsResult.setCodice(json.getString("codice"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateSettingsResult;

    }


    /**
     * Update info utente dato un dto di info utente
     *
     * @return info utente dto
     */
    public InfoUtenteDTO updateInfoUtente(Long idUtente, InfoUtenteDTO infoUtenteDTO) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        String url = DaGame.urlServer.concat("users/")
                .concat(idUtente.toString())
                .concat("/update_info.do");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Only non-empty fields are included. For example, a DTO holding just username "bob" and
        // id 5 sends an object with those two keys, so blank fields are omitted rather than sent
        // empty.
        String json = fillJsonObject(infoUtenteDTO).toString();
        parameters.add(new BasicNameValuePair("form", json));
        JSONObject result = jsonParser.makeHttpRequest(url, "POST", parameters);
        return fillDTO(result);
    }

    private JSONObject fillJsonObject(InfoUtenteDTO infoUtenteDTO){
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject();
            // equalsIgnoreCase against "" behaves like an exact empty check. Each field is added
            // only when it is non-null and non-empty.
            if(infoUtenteDTO.getEmail() != null && !"".equalsIgnoreCase(infoUtenteDTO.getEmail()))
                jsObj.put("email", infoUtenteDTO.getEmail());
            if(infoUtenteDTO.getUsername() != null && !"".equalsIgnoreCase(infoUtenteDTO.getUsername()))
                jsObj.put("username", infoUtenteDTO.getUsername());
            if(infoUtenteDTO.getPassword() != null && !"".equalsIgnoreCase(infoUtenteDTO.getPassword()))
                jsObj.put("password", infoUtenteDTO.getPassword());
            // A Long never prints as an empty string, so the id is added whenever it is non-null.
            if(infoUtenteDTO.getId() != null && !"".equalsIgnoreCase(infoUtenteDTO.getId().toString()))
                jsObj.put("id", infoUtenteDTO.getId());
            if(infoUtenteDTO.getCodice() != null && !"".equalsIgnoreCase(infoUtenteDTO.getCodice()))
                jsObj.put("codice", infoUtenteDTO.getCodice());
            if(infoUtenteDTO.getMex() != null && !"".equalsIgnoreCase(infoUtenteDTO.getMex()))
                jsObj.put("mex", infoUtenteDTO.getMex());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is created first inside the try, so even after a failed put, the partly built
        // object is returned rather than null.
        return jsObj;
    }

    /**
     * Connetti utente
     */
    public Boolean connettiUtente(Long idUtente, String facebookId) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException{
        String url = DaGame.urlServer.concat("users/")
                .concat(idUtente.toString())
                .concat("/connetti_utente.do");

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("facebookId", facebookId));
        try {
            // The boolean returned by the request is ignored: true only means that no exception
            // was thrown.
            jsonParser.makeHttpRequestForBooolean(url, "POST", parameters);
       return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Each key is copied only when present and non-null. A wrongly typed value, for example a
     * non-numeric id, throws JSONException, which is printed and leaves the later fields unset.
     */
    private InfoUtenteDTO fillDTO(JSONObject result) {
        InfoUtenteDTO infoUtenteDTO = new InfoUtenteDTO();
        try {
            if(result.has("email") && !result.isNull("email")){
                infoUtenteDTO.setEmail(result.getString("email"));
            }
            if(result.has("id") && !result.isNull("id")){
                infoUtenteDTO.setId(result.getLong("id"));
            }
            if(result.has("username") && !result.isNull("username")){
                infoUtenteDTO.setUsername(result.getString("username"));
            }
            if(result.has("facebookid") && !result.isNull("facebookid")){
                infoUtenteDTO.setFacebookid(result.getString("facebookid"));
            }
            if(result.has("codice") && !result.isNull("codice")){
                infoUtenteDTO.setCodice(result.getString("codice"));
            }
            if(result.has("mex") && !result.isNull("mex")){
                infoUtenteDTO.setMex(result.getString("mex"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoUtenteDTO;
    }


    /**
     * The checks run in order and the first failing code is returned: "001" if either field is
     * empty, then "002", "003" and "004". For example, "abc" typed twice gives "004", and an empty
     * new password skips both password checks.
     */
    public String checkInfoUtente(String username, String email, String newpassword, String newpasswordrep) {

        if("".equals(email) || "".equals(username)){
            return "001"; // compilare tutti  campi

        } else {

            if(!FantascoreUtil.validateEmail(email)){
                return "002"; // email non valida
            }

            // newpassword is dereferenced here, so it must not be null when the email check
            // passes.
            if(!newpassword.equals("") && !newpassword.equals(newpasswordrep)){
                return "003"; // password impostate non uguali
            }

            if(!newpassword.equals("") && newpassword.length() < 6){
                return "004"; // password lunghezza minima 6 caratteri
            }

        }
        return "000";
    }

    /**
     * The response is discarded, so the caller gets no confirmation beyond the absence of an
     * exception.
     */
    public void disconnettiUtente(Long idUtente) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException, JSONException {
        String url = DaGame.urlServer.concat("users/")
                .concat(idUtente.toString())
                .concat("/disconnetti_utente.do");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        jsonParser.makeHttpRequest(url, "POST", parameters);
    }




    public Boolean checkAdmin(int userId, String nome) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException{
        // Unlike the other endpoints, the user id is not in the path but is sent as the "id" form
        // field, together with nome.
        String url = DaGame.urlServer.concat("users/check_utenteadmin.do");

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("id", String.valueOf(userId)));
        parameters.add(new BasicNameValuePair("nome", nome));

        try {
           return jsonParser.makeHttpRequestForBooolean(url, "POST", parameters);
        } catch (Exception e) {
            // Any exception leads to false, so false covers both a negative answer and a failed
            // request.
            e.printStackTrace();
        }
        return false;
    }
}
