/*
 * Loads the user's line-up for the current league and team and turns it into two adapters stored
 * in DaGame, one for starters and one for reserves, while also recording the captain.
 * doInBackground asks LegaController for the list using DaGame.idLega, idSquadraUtente and
 * idUtente, flagging problemi and publishing a message on network errors. onPostExecute either
 * hands the list to displayDatiAdapter or shows a connection error. Only when the host activity's
 * simple class name is SmistaInviaFormazioneActivity does it move on to
 * InserisciFormazioneActivity and finish the host.
 */
package com.nornero.fantascorepro.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.activities.InserisciFormazioneActivity;
import com.nornero.fantascorepro.adapters.InserisciFormazioneAdapter;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class AttemptCreaAdapterTitolariRiserve extends AsyncTask<String, String, String> {

    private boolean problemi;
    private Activity activity;
    private ArrayList<HashMap<String, String>> result;
    
    public AttemptCreaAdapterTitolariRiserve(Activity activity){
    	this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        problemi = false;
    }

    @Override
    protected String doInBackground(String... args) {
    	
        //creazione controller
        LegaController lController = new LegaController();
        try{
        	result = lController.getFormazione(DaGame.idLega, DaGame.idSquadraUtente, DaGame.idUtente);
        }
        catch(UnsupportedEncodingException | ClientProtocolException e){
        	publishProgress(activity.getApplicationContext().getString(R.string.connessioneErrore));
			problemi = true;
		}
    	catch(SocketTimeoutException | ConnectTimeoutException e){
			publishProgress(activity.getApplicationContext().getString(R.string.connessioneLenta));
			problemi = true;
		}
        
        return "OK";
    }

    // Toasts must be shown on the UI thread
    @Override
    protected void onProgressUpdate(String... messages) {
        Toast.makeText(activity, messages[0], Toast.LENGTH_LONG).show();
    }
     
    protected void onPostExecute(String file_url) {
    	
    	if(!problemi) displayDatiAdapter(result);
    	else Toast.makeText(activity, activity.getApplicationContext().getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
	    
	}
    
    private void displayDatiAdapter(ArrayList<HashMap<String, String>> giocatori){
	    //nessun capitano se la formazione non ne ha (non quello della formazione vista prima)
	    DaGame.idCapitano = 0;
	    DaGame.nomeCapitano = "";
	    // A non-empty list must hold at least 11 entries, because the first loop reads indexes 0
	    // to 10 without checking the size.
	    if(giocatori.size() != 0){
	    	ArrayList<HashMap<String, String>> formazioneTitolare = new ArrayList<>();
	    	ArrayList<HashMap<String, String>> formazioneRiserve = new ArrayList<>();
			// Each adapter wraps a fresh empty list and is filled through add, so the DaGame
			// adapters are replaced on every run.
			DaGame.adapterTitolari = new InserisciFormazioneAdapter(activity, formazioneTitolare);
			DaGame.adapterRiserve = new InserisciFormazioneAdapter(activity, formazioneRiserve);
			//titolari
			for(int i = 0; i < 11; i++){
				HashMap<String, String> map = new HashMap<>();
				// Only the id, ruolo and nome keys are copied; any other keys in the server rows
				// are dropped.
				map.put("id", giocatori.get(i).get("id"));
				map.put("ruolo", giocatori.get(i).get("ruolo"));
				map.put("nome", giocatori.get(i).get("nome"));
				DaGame.adapterTitolari.add(map);
			}
			//riserve
			for(int i = 11; i < giocatori.size(); i++){
				// Every entry from index 11 on must have a "ruolo" value, since equals is called
				// on it directly.
				if(!giocatori.get(i).get("ruolo").equals("X")){
					HashMap<String, String> map = new HashMap<>();
					map.put("id", giocatori.get(i).get("id"));
					map.put("ruolo", giocatori.get(i).get("ruolo"));
					map.put("nome", giocatori.get(i).get("nome"));
					DaGame.adapterRiserve.add(map);
				}
				if(giocatori.get(i).get("ruolo").equals("X")){
					// The captain's id must be numeric text or parseInt throws; if several "X"
					// entries exist, the last one wins.
					DaGame.idCapitano = Integer.parseInt(giocatori.get(i).get("id"));
					DaGame.nomeCapitano = giocatori.get(i).get("nome");
				}
			}
		}
		else{
			// An empty line-up still replaces both adapters with empty ones, so nothing from an
			// earlier line-up remains visible.
			ArrayList<HashMap<String, String>> formazioneTitolare = new ArrayList<>();
			ArrayList<HashMap<String, String>> formazioneRiserve = new ArrayList<>();
			DaGame.adapterTitolari = new InserisciFormazioneAdapter(activity, formazioneTitolare);
			DaGame.adapterRiserve = new InserisciFormazioneAdapter(activity, formazioneRiserve);
		}
		// The check uses the simple class name string, so renaming that activity silently disables
		// the navigation.
		if(activity.getClass().getSimpleName().equals("SmistaInviaFormazioneActivity"))
		{
			activity.startActivity(new Intent(activity, InserisciFormazioneActivity.class));
			activity.finish();
	    }
	}

}
