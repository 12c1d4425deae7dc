/*
 * Asks the server whether the current league's matchday can be computed and reacts on the UI
 * thread. doInBackground stores the long code that LegaController.puoiCalcolareGiornata returns
 * for DaGame.idLega. Network failures set problemi and publish a message. onPostExecute interprets
 * the code: 1 leads to a check of the previous real matchday against the league's range, 0 and -1
 * each show their own message, and any other value shows nothing.
 */
package com.nornero.fantascorepro.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.activities.CalcolaGiornataActivity;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class AttemptPuoiCalcolareGiornata extends AsyncTask<String, String, String> {
    
    private boolean problemi;
    private Activity activity;
    /**
     * Holds the server code; 1, 0 and -1 each select a different branch in onPostExecute.
     */
    private long result;
    
    private LegaController lController = new LegaController();
    
	public AttemptPuoiCalcolareGiornata(Activity activity){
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
	    	result = lController.puoiCalcolareGiornata(DaGame.idLega);
		}
		catch(UnsupportedEncodingException | ClientProtocolException e){
			publishProgress(activity.getApplicationContext().getString(R.string.connessioneErrore));
			problemi = true;
		}
		catch(SocketTimeoutException | ConnectTimeoutException e){
			publishProgress(activity.getApplicationContext().getString(R.string.connessioneLenta));
			problemi = true;
		}
	    // The returned text is not read; onPostExecute uses the result field directly.
	    return String.valueOf(result);
    }

    // Toasts must be shown on the UI thread
    @Override
    protected void onProgressUpdate(String... messages) {
        Toast.makeText(activity, messages[0], Toast.LENGTH_LONG).show();
    }
     
    protected void onPostExecute(String file_url) {
    	//verifica problemi tecnici
    	if(!problemi){
    		//se tutto ok
    		if(result==1){
	    		//se la giornata precedente rientra nel periodo della lega
	    		if(DaGame.giornataReale-1 <= DaGame.giornataFineLega && DaGame.giornataReale-1 >= DaGame.giornataInizioLega){
	    			activity.startActivity(new Intent(activity, CalcolaGiornataActivity.class));
	    		}
	    		else if(DaGame.giornataAttualeLega > (DaGame.giornataFineLega - DaGame.giornataInizioLega)+1){
	    			Toast.makeText(activity, activity.getApplicationContext().getString(R.string.competizioneTerminata), Toast.LENGTH_LONG).show();
	    		}
	    		else if(DaGame.giornataReale-1 < DaGame.giornataInizioLega){
	    			Toast.makeText(activity, activity.getApplicationContext().getString(R.string.competizioneNonIniziata), Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else{
	    		// These are independent checks, so a code other than 0 or -1 produces no message
	    		// at all.
	    		if(result == 0) Toast.makeText(activity, activity.getApplicationContext().getString(R.string.calcolaGiornataNonPuoiCalcolare), Toast.LENGTH_LONG).show();
	    		if(result == -1)Toast.makeText(activity, activity.getApplicationContext().getString(R.string.calcolaGiornataGiaCalcolata), Toast.LENGTH_LONG).show();
	    	}
    	}
    	else Toast.makeText(activity, activity.getApplicationContext().getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
    }	
}
