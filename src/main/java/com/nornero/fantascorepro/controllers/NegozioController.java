/*
 * Posts a user's new pubblicita value to the server and returns the boolean answer given by
 * JSONParser.makeHttpRequestForBooolean, or false on any exception.
 */
package com.nornero.fantascorepro.controllers;

import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

public class NegozioController {




    private JSONParser jsonParser = new JSONParser();

    /**
     * Aggiorna il valore delle pubblicita dell'utente
     */
    public boolean aggiornaPubblicita(long idUtente, int valore) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        try{
            // For example, idUtente 7 gives urlServer + "users/7/aggiorna_pubblicita.do". The
            // value is sent as its decimal string.
            String url = DaGame.urlServer.concat("users/")
                    .concat(String.valueOf(idUtente))
                    .concat("/aggiorna_pubblicita.do");

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("valore",(String.valueOf(valore))));

            return jsonParser.makeHttpRequestForBooolean(url, "POST", parameters);

        }catch (Exception e){
            // Any Exception, including the declared network ones, ends here. So false means either
            // a negative answer or a failed request, and the throws clause never takes effect.
            e.printStackTrace();
            return false;
        }
    }




}
