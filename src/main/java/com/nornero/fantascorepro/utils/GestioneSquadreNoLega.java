/*
 * Runs three server queries about the current user's teams outside a league on a background
 * thread, then on the UI thread shows either a toast or a three-option menu. onPreExecute resets
 * the error state and shows a cancellable progress dialog. doInBackground fills the result,
 * residui and idFormazione fields, or records an error message id when a caught network exception
 * occurs. onPostExecute dismisses the dialog and reads those fields, sharing data with other
 * screens through static fields on DaGame.
 */
package com.nornero.fantascorepro.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.activities.AggiornaNomeSquadraActivity;
import com.nornero.fantascorepro.activities.InserisciRosaNoLegaActivity;
import com.nornero.fantascorepro.activities.VediRisultatiNoLegaActivity;
import com.nornero.fantascorepro.controllers.HomeController;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class GestioneSquadreNoLega extends AsyncTask<String, String, String> {

	//Variabili
	private ProgressDialog pDialog;
	/**
	 * Set by doInBackground on a caught exception; onPostExecute then shows messaggioErrore
	 * instead of using the fetched values.
	 */
	private boolean problemi;
	/**
	 * Used to build the dialogs and toasts and to start the activity picked from the menu.
	 */
	private Context myContext;
	/**
	 * Zero from checkUtenteSquadreNoLega leads to the no-teams toast; any other value opens the
	 * menu.
	 */
	private long result;
	private double residui;
	/**
	 * Fetched as a long but narrowed to int when copied into DaGame.idFormazioneNoLega.
	 */
	private long idFormazione;
	//Messaggio da mostrare in caso di errore
	private int messaggioErrore;
	
	//Costruttore
	public GestioneSquadreNoLega(final Context myContext_par){
		myContext = myContext_par;
	}

	/* FUNZIONE CHE REALIZZA I PROCESSI PRELIMINARI ALL'ESECUZIONE DELL'AZIONE DI BACKGROUND */
	@Override
	protected void onPreExecute(){
		//Inizializzazione attributi
		problemi = false;
		// Default message; doInBackground replaces it only on timeouts.
		messaggioErrore = R.string.connessioneErrore;
		//Barra di caricamento
		pDialog = new ProgressDialog(myContext);
		pDialog.setMessage(Html.fromHtml(myContext.getString(R.string.operazioneInCorso)));
		pDialog.setIndeterminate(false);
		// Dismissing the dialog does not stop the task, since no cancel listener is set;
		// onPostExecute still runs and calls dismiss.
		pDialog.setCancelable(true);
		pDialog.show();
	}
	
	/* FUNZIONE CHE REALIZZA L'AZIONE DI BACKGROUND */
	@Override
	protected String doInBackground(String... params) {
		//Inizializzazione controller
		final HomeController myFantaScoreController = new HomeController();
		final LegaController myLegaController = new LegaController();
		//Richiesta al server
		try {
			//Controlla se l'utente ha squadre senza lega
			result = myFantaScoreController.checkUtenteSquadreNoLega(DaGame.idUtente);
			//Recupero i residui
			residui = myLegaController.getSquadreNoLega(0, DaGame.idUtente);
			//Recupero l'id formazione
			idFormazione = myFantaScoreController.getFormazioniNoLega(0, DaGame.idUtente, DaGame.giornataReale-1);
			//Gestione delle eccezioni
		} catch (UnsupportedEncodingException | ClientProtocolException e) {
			// Encoding or protocol failures keep the generic connection error.
			messaggioErrore = R.string.connessioneErrore;
			problemi = true;
		} catch (SocketTimeoutException | ConnectTimeoutException e) {
			// Timeouts get their own message about a slow connection.
			messaggioErrore = R.string.connessioneLenta;
			problemi = true;
		}
		//Termine elaborazione
		return "OK";
	}

	/* FUNZIONE CHE REALIZZA I PROCESSI SUCCESSIVI ALL'ESECUZIONE DELL'AZIONE DI BACKGROUND */
	@Override
	protected void onPostExecute(final String file_url){
		//Chiudi la barra di caricamento
		pDialog.dismiss();
		//Utilizzo dei dati ottenuti
		if (!problemi){
			//Controllo risultato
			if (result == 0)
				Toast.makeText(myContext, myContext.getString(R.string.homeSquadreNoLega), Toast.LENGTH_LONG).show();
			else {
				//Inserisci le formazioni
				DaGame.idFormazioneNoLega = (int)idFormazione;
				//Inserisci i residui della lega
				DaGame.residui = residui;
				//Scegli azione da effettuare
				final String[] items = {myContext.getString(R.string.homeOpzione1), myContext.getString(R.string.homeOpzione2), myContext.getString(R.string.homeOpzione3)};
				// Each string in items becomes one row using the menu_oggetto layout, so a row's
				// position equals its index in items.
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(myContext, R.layout.menu_oggetto, items);
				final AlertDialog.Builder builder = new AlertDialog.Builder(myContext, R.style.PauseDialog);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int item) {
				    	// Index 0 is the first option, which opens roster entry; 1 opens results
				    	// and 2 opens the team name update.
				    	if(item == 0){
				    		final Intent inserisciRosaSquadraNoLega = new Intent(myContext, InserisciRosaNoLegaActivity.class);
				    		myContext.startActivity(inserisciRosaSquadraNoLega);
				    	}
				    	if(item == 1){
				    		final Intent vediRisultatiNoLegaIntent = new Intent(myContext, VediRisultatiNoLegaActivity.class);
				    		myContext.startActivity(vediRisultatiNoLegaIntent);
				    	}
				    	if(item == 2){
				    		// Written to DaGame before startActivity, so the value is already set
				    		// when the name-update activity starts.
				    		DaGame.backAggiornaNomeSquadraActivity = "GestioneSquadreNoLega";
				    		final Intent aggiornaNomeSquadraSquadra = new Intent(myContext, AggiornaNomeSquadraActivity.class);
				    		myContext.startActivity(aggiornaNomeSquadraSquadra);
				    	}
				    }
				});
				final AlertDialog alert = builder.create();
				alert.show();
			}
		} else
			Toast.makeText(myContext, Html.fromHtml(myContext.getString(messaggioErrore)), Toast.LENGTH_LONG).show();
	}
	
}
