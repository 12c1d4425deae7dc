/*
 * Shows the match results of one chosen matchday and lets the user open the line-up or prediction
 * behind a result. Picking a day in the spinner starts a check task, which starts a second task to
 * fetch the rows only if the check answers "false"; displayDati then fills the list on the UI
 * thread. Both tasks read the league, competition and day from static DaGame fields, and
 * caricamento holds the newest task so that answers for a day no longer selected are dropped.
 * Other screens are reached through the drawer, the help menu item or the back key, and most of
 * these routes finish this activity.
 */
package com.nornero.fantascorepro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.RisultatoAdapter;
import com.nornero.fantascorepro.controllers.RisultatiController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class VediRisultatiActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener{

	private ListView lisRisultati;
	private ArrayList<HashMap<String, String>> itemRisultato;
	private RisultatoAdapter adapter;
	private Spinner spinner;
	private View loadMoreViewRisultati;
	/**
	 * Set when either task starts, and cleared when a request throws or when displayDati adds a
	 * non-empty list.
	 */
	private boolean loadingMore;
	/**
	 * Set by displayDati when a day returns no rows.
	 */
	private boolean stopLoading;
	// the load of the day selected last: a task of an earlier day shows nothing
	private AsyncTask<String, String, String> caricamento;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Without a positive user id the Facebook login is cleared and the splash screen opens in
		// place of this one.
		if(DaGame.idUtente <= 0){
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			startActivity(new Intent(this, SplashScreenActivity.class));
			finish();
		} 
		else {
			setContentView(R.layout.activity_vedi_risultati);
			
			TextView lblLegenda = (TextView)findViewById(R.id.lblLegenda);
			// toString() on the parsed HTML keeps only the text, so markup in the string resource
			// is dropped rather than styled.
			lblLegenda.setText(Html.fromHtml(getString(R.string.vediRisultatiLblLegenda)).toString());
			
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			
			FragmentDrawer drawerFragment = (FragmentDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
			drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
			drawerFragment.setDrawerListener(this);

			getSupportActionBar().setTitle("");

			TextView toolbar_title = (TextView)findViewById(R.id.toolbar_title);
			toolbar_title.setText(Html.fromHtml(getString(R.string.vediRisultatiLblTitolo)).toString());

			lisRisultati = (ListView)findViewById(R.id.lisRisultati);
			itemRisultato = new ArrayList<HashMap<String, String>>();
			adapter = new RisultatoAdapter(this, itemRisultato);
			LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			// The footer row is inflated once here and added to or removed from the list by the
			// loading tasks.
			loadMoreViewRisultati = inflater.inflate(R.layout.row_load_more, null, false);
			lisRisultati.setAdapter(adapter);
			itemRisultato = new ArrayList<HashMap<String, String>>();
			loadingMore = false;

			// addListenerSpinner must run before addItemsOnSpinner: the selection set there is
			// what starts the first load, so the listener has to be in place already.
			addListeners();
			addListenerSpinner();
			addItemsOnSpinner();
		}		
	}
	
	/**
	 * Each tap on a result opens a two-choice dialog, and a valid choice replaces this screen with
	 * the chosen detail screen.
	 */
	public void addListeners(){		
		lisRisultati.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				final HashMap<String,String> item = (HashMap<String, String>)parent.getItemAtPosition(position);
				// The loading footer has no result.
				if(item == null) return;
				
				// The dialog passes the row position as which, so the order of this array decides
				// the meaning: 0 is the line-up, 1 the prediction.
				String lstOpzioni[] = new String[]{
						Html.fromHtml(getString(R.string.vediRisultatiOpzione1)).toString(),
						Html.fromHtml(getString(R.string.vediRisultatiOpzione2)).toString()
				};
					
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(VediRisultatiActivity.this, R.layout.menu_oggetto, lstOpzioni);
		    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(VediRisultatiActivity.this, R.style.PauseDialog);
				final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){	
						if(which == 0){
							// The row must hold a numeric string under idFormazione, since
							// parseInt throws on null or non-numeric text; an id of 0 shows a
							// message and opens nothing.
							DaGame.idFormazione = Integer.parseInt(item.get("idFormazione"));

							if(DaGame.idFormazione != 0){
								DaGame.backDettaglioFormazioneActivity = "noCalendario";
								startActivity(new Intent(VediRisultatiActivity.this, DettaglioFormazioneActivity.class));
								finish();
							}
							else{
								Toast.makeText(VediRisultatiActivity.this, Html.fromHtml(getString(R.string.noFormazioneInserita)), Toast.LENGTH_LONG).show();
							}
						}
						
						if(which == 1){
							// The same rule holds for idPronostico.
							DaGame.idPronostico = Integer.parseInt(item.get("idPronostico"));
							
							if(DaGame.idPronostico != 0){
								DaGame.backDettaglioPronosticoActivity = "risultati";
								DaGame.arrivoDa = "vediRisultatiActivity";
								startActivity(new Intent(VediRisultatiActivity.this, DettaglioPronosticoActivity.class));
								finish();
							}
							else{
								Toast.makeText(VediRisultatiActivity.this, Html.fromHtml(getString(R.string.noPronosticoInserito)), Toast.LENGTH_LONG).show();
							}
						}					
					}
				};

				alertBuilder.setAdapter(adapter, listener);
				AlertDialog dialog = alertBuilder.create();
				dialog.show();			
			}
		});
	}
	
	public void addListenerSpinner(){
		spinner = (Spinner)findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				// ArrayAdapter ids equal positions, so the id at position+1 is the 1-based day
				// number: the first row, position 0, gives day 1.
				DaGame.giornataSelezionataLega = (int)parent.getItemIdAtPosition(position+1);
				(caricamento = new AttemptVerificaRisultatiDisponibili()).execute();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent){			
			}			
		});
	}
	
	public void addItemsOnSpinner(){
		spinner = (Spinner)findViewById(R.id.spinner);
		List<String> lstGiornate = new ArrayList<String>();
		
		// In a league there is one entry per league day, numbered from 1: days 5 to 10 give six
		// entries, Giornata 1 to Giornata 6. Without a league a fixed 38 days are listed.
		if(DaGame.idLega != 0){
			for(int i = 1; i <= (DaGame.giornataFineLega - DaGame.giornataInizioLega + 1); i++)
				lstGiornate.add("Giornata ".concat(String.valueOf(i)));
		}
		else{			
			for(int i = 1; i <= 38; i++)
				lstGiornate.add("Giornata ".concat(String.valueOf(i)));
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, lstGiornate);
		dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		spinner.setAdapter(dataAdapter);
		// The selection is 0-based while the stored day is 1-based, so day 3 selects position 2;
		// the spinner then reports this selection to the listener, which loads that day.
		spinner.setSelection(DaGame.giornataSelezionataLega-1);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.imgHomeHelp) {
			// The class of this screen is recorded in DaGame before the help screen opens.
			DaGame.classeHelp = VediRisultatiActivity.class;
			startActivity(new Intent(this, HelpActivity.class));
			finish();
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Positions follow the drawer's entries. Positions 1 and 13 run a task and position 8 opens
     * its screen, all three without finishing this one, while every other handled position closes
     * this screen after starting its own.
     */
    private void displayView(int position){
        switch (position) {
            case 0:
				startActivity(new Intent(this, MainActivity.class));
				finish();
                break;
            case 1:
            	new GestioneSquadreNoLega(this).execute();
                break;
            case 2:
				startActivity(new Intent(this, CreaLegaActivity.class));
				finish();
                break;
            case 3:
				startActivity(new Intent(this, SmistaCreaSquadraActivity.class));
				finish();
                break;
            case 4:
				startActivity(new Intent(this, ListaLegheUtenteActivity.class));
				finish();
                break;
            case 5:
				startActivity(new Intent(this, ClassificaLegaActivity.class));
				finish();
                break;
            case 6:
				startActivity(new Intent(this, ClassificaGeneraleActivity.class));
				finish();
                break;
            case 7:
				startActivity(new Intent(this, SmistaInviaFormazioneActivity.class));
				finish();
                break;
            case 8:
				startActivity(new Intent(this, SmistaVediFormazioniActivity.class));
                break;
            case 9:
				startActivity(new Intent(this, SmistaInserisciPronosticoActivity.class));
				finish();
                break;
            case 10:
				startActivity(new Intent(this, SmistaVediPronosticiActivity.class));
				finish();
                break;
            case 11:
				startActivity(new Intent(this, StatisticheActivity.class));
				finish();
                break;
            case 12:
				startActivity(new Intent(this, StatisticheOldActivity.class));
				finish();
                break;
            case 13:
            	new AsyncGoProfilo(this).execute();
                break;
            default:
                break;
        }
    }
	
	@Override
	public void onBackPressed(){
		back();
	}
	
	/**
	 * The back key always leads to MainActivity and closes this screen.
	 */
	private void back(){
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	/**
	 * Asks whether the chosen day has no results, and only on a "false" answer chains the fetch
	 * task.
	 */
	private class AttemptVerificaRisultatiDisponibili extends AsyncTask<String, String, String>{
		private boolean result;
		/**
		 * Set when the request throws one of the caught encoding, protocol or timeout errors, and
		 * read in onPostExecute.
		 */
		private boolean problemi;

		@Override
		protected void onPreExecute(){		
			// Clearing here empties the list at once, so the rows of the previous day don't stay
			// visible while the new day loads.
			adapter.clear();
			loadingMore = true;
			problemi = false;
		}
		
		@Override
		protected String doInBackground(String... args){
			RisultatiController riscontroRisultati = new RisultatiController();
			
			// Errors are reported to the user in onPostExecute, on the UI thread
			try{
				// The server expects the league's absolute day: selected day 3 with the league
				// starting on day 5 gives 3 + (5 - 1) = 7.
				result = riscontroRisultati.isEmptyCalcolaLega(DaGame.idLega, DaGame.giornataSelezionataLega+(DaGame.giornataInizioLega-1));
			
			} catch (UnsupportedEncodingException | ClientProtocolException e){
				problemi = true;
				loadingMore = false;
			} catch (SocketTimeoutException | ConnectTimeoutException e){
				problemi = true;
				loadingMore = false;
			}
				
			// The answer travels as "true" or "false"; after an error result stays false, but
			// problemi makes onPostExecute report the error instead.
			return String.valueOf(result);
		}
		
		protected void onPostExecute(String result){
			// This check comes before any message, so a stale check neither warns nor chains a
			// fetch.
			if(this != caricamento) return;
			if(problemi)
				Toast.makeText(VediRisultatiActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();					
			
			else{
				// A "true" answer shows the not-available message and ends here without fetching.
				if(result.equals("true")){
					Toast.makeText(VediRisultatiActivity.this, Html.fromHtml(getString(R.string.vediRisultatiNonDisponibili)), Toast.LENGTH_LONG).show();
					lisRisultati.removeFooterView(loadMoreViewRisultati);
				}
				else
					(caricamento = new AttemptGetElencoRisultati()).execute();
			}
		}		
	}
	
	/**
	 * Fetches the result rows of the chosen day and passes them to displayDati.
	 */
	private class AttemptGetElencoRisultati extends AsyncTask<String, String, String>{
		private ArrayList<HashMap<String, String>> result;
		private boolean problemi;
		
		@Override
		protected void onPreExecute(){
			adapter.clear();
			loadingMore = true;
			problemi = false;
			// The loading footer shows while the request runs and is removed when it answers.
			lisRisultati.addFooterView(loadMoreViewRisultati);
		}
		
		@Override
		protected String doInBackground(String... args){
			RisultatiController riscontroRisultati = new RisultatiController();			
			
			// Errors are reported to the user in onPostExecute, on the UI thread
			try{
				// Uses the same day offset as the check task, plus the competition id from DaGame.
				result = riscontroRisultati.getElencoRisultati(DaGame.idLega, DaGame.idCompetizione, DaGame.giornataSelezionataLega+(DaGame.giornataInizioLega-1));
			
			} catch (UnsupportedEncodingException | ClientProtocolException e){
				problemi = true;
				loadingMore = false;
			} catch (SocketTimeoutException | ConnectTimeoutException e){
				problemi = true;
				loadingMore = false;
			}
				
			return "OK";
		}
		
		protected void onPostExecute(String result){
			// The footer is removed before the stale check, so a superseded fetch still takes away
			// the footer it added.
			lisRisultati.removeFooterView(loadMoreViewRisultati);
			if(this != caricamento) return;
			if(!problemi)
				displayDati(this.result);
			else
				Toast.makeText(VediRisultatiActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();					
		}		
	}
	
	/**
	 * Appends each row through the adapter and refreshes the list; an empty list adds nothing and
	 * only sets stopLoading, leaving loadingMore as the task set it.
	 */
	private void displayDati(ArrayList<HashMap<String, String>> lstRisultati){
		if(lstRisultati.size() == 0)
			stopLoading = true;
		else{
			for(int i = 0; i < lstRisultati.size(); i++)
				adapter.add(lstRisultati.get(i));
			
			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
		
		lisRisultati.removeFooterView(loadMoreViewRisultati);
	}
}
