/*
 * Sends a purchase update for one product to the shop controller off the UI thread, then reacts on
 * the UI thread. The constructor fixes the product code, the value to store and the activity.
 * doInBackground records a success flag and a failure flag in fields. onPostExecute reads those
 * two fields to choose between a failure message and a confirmation that also copies the value
 * into DaGame and opens the main screen. Only the code "remove_ads" triggers any work; any other
 * code leaves result false and ends in the failure message.
 */
package com.nornero.fantascorepro.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.activities.MainActivity;
import com.nornero.fantascorepro.controllers.NegozioController;
import com.nornero.fantascorepro.model.DaGame;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class AggiornaProdottoComprato extends AsyncTask<String, String, String> {
	 
    /**
     * result starts false, so an unknown code or a caught exception leaves it false; problemi is
     * reset in onPreExecute.
     */
    private boolean problemi, result = false;
    private NegozioController controller = new NegozioController();
    private String codice;
    private int valore;
    private Activity activity;
    
    public AggiornaProdottoComprato(String codice, int valore, Activity activity) {
        this.codice = codice;
        this.valore = valore;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        problemi = false;
    }

    @Override
    protected String doInBackground(String... args) {
    	
    	try{
	    	// A code with no matching case falls through without calling the controller.
	    	switch(codice){
				case "remove_ads":
					result = controller.aggiornaPubblicita(DaGame.idUtente, valore);
					break;
			}
    	}
    	catch (UnsupportedEncodingException | ClientProtocolException e){
    		Toast.makeText(activity, activity.getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
			problemi = true;
		} 
		catch(SocketTimeoutException | ConnectTimeoutException e){
			Toast.makeText(activity, activity.getString(R.string.connessioneLenta), Toast.LENGTH_LONG).show();
			problemi = true;
		}
    	
        // The returned string is not read; onPostExecute decides from the problemi and result
        // fields instead.
        return "OK";
    }
     
    protected void onPostExecute(String file_url) {
    	//verifica problemi tecnici
    	if(!problemi){
    		//controlla la variabile result
    		if(result){
    			switch(codice){
    				case "remove_ads":
    					Toast.makeText(activity, activity.getString(R.string.negozioAcquistoOk), Toast.LENGTH_LONG).show();
    					// The shared value changes only after the controller reports success, so
    					// DaGame does not hold an unconfirmed value.
    					DaGame.pubblicita = valore;
    					activity.startActivity(new Intent(activity, MainActivity.class));
    					break;
    			}
    		}
    		else Toast.makeText(activity, activity.getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
    	}
    	else Toast.makeText(activity, activity.getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
    }

}
