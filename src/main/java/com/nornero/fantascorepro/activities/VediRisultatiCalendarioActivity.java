/*
 * Shows the results of one league matchday at a time and opens the lineup or prediction details
 * behind a chosen result. The spinner lists the matchdays; picking one stores the day in DaGame
 * and starts AttemptGetElencoRisultati, whose rows reach RisultatoCalendarioAdapter through
 * displayDati. Clicking a row offers two options, copies that row's ids and names into DaGame and
 * runs AttemptVerificaRisultatiDisponibili, which asks RisultatiController whether the day can be
 * shown yet before opening DettaglioFormazioneActivity or DettaglioPronosticoActivity. No Intent
 * here carries extras: what the next screen needs goes through static DaGame fields, and most
 * navigation finishes this activity.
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
import com.nornero.fantascorepro.adapters.RisultatoCalendarioAdapter;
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

/**
 * Implements FragmentDrawerListener so the navigation drawer reports the chosen entry through
 * onDrawerItemSelected, which maps it to a screen in displayView.
 */
public class VediRisultatiCalendarioActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    // layouts
    private Spinner spinner;
    /**
     * Shows the adapter's rows followed by a load-more footer, which displayDati removes once a
     * load answers.
     */
    private ListView lisRisultati;
    
    // lista risultati e caricamento
    private RisultatoCalendarioAdapter adapter;
    /**
     * Footer row inflated from row_load_more; it has no data, so getItemAtPosition returns null
     * for it, which the click handler checks.
     */
    private View loadMoreViewRisultati;
    private ArrayList<HashMap<String, String>> itemRisultato;
    /**
     * Set true when either background task starts; reset only when a day's load brings rows or a
     * request fails, so an empty answer leaves it true.
     */
    private boolean loadingMore;
    /**
     * Set when a day's load answers with no rows.
     */
    private boolean stopLoading;
    // the results task of the day selected last: one of an earlier day shows nothing
    private AttemptGetElencoRisultati elenco;
    
    // dettaglio
    private String tipoDettaglio;

    /**
     * Without a logged-in user (idUtente <= 0) signs out of Facebook and goes to the splash screen
     * without building any layout; otherwise builds toolbar, drawer, list and spinner, in that
     * order.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // utente non loggato
        if (DaGame.idUtente <= 0) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(VediRisultatiCalendarioActivity.this, SplashScreenActivity.class));
            // Finishing drops this screen from the stack, so Back on the splash screen cannot
            // return to an empty activity.
            finish();
        }

        // contenuto
        else {

            // layout
            setContentView(R.layout.activity_vedi_risultati_calendario);

            // testo legenda in fondo
            TextView lblLegenda          = (TextView)findViewById(R.id.lblLegenda);
            // The string resource holds HTML; toString keeps only the decoded plain text, dropping
            // any styling.
            lblLegenda.setText(Html.fromHtml(getString(R.string.vediRisultatiCalendarioLblLegenda)).toString());
            
    		// toolbar
    		final android.support.v7.widget.Toolbar mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
    		this.setSupportActionBar(mToolbar);
    		getSupportActionBar().setDisplayShowHomeEnabled(true);

    		// drawer
    		FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
    		// setUp binds the drawer fragment to the layout and toolbar; setDrawerListener(this)
    		// routes each choice to onDrawerItemSelected.
    		drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
            drawerFragment.setDrawerListener(this);
            
    		// titolo
    		getSupportActionBar().setTitle("");
    		// The standard title is blanked above, so the custom toolbar_title view is the only
    		// title shown.
    		TextView title = (TextView) findViewById(R.id.toolbar_title);
    		title.setText(Html.fromHtml(getString(R.string.vediRisultatiLblTitolo)).toString());

            // listview risultati
            lisRisultati    = (ListView) findViewById(R.id.lisRisultati);

            // lista risultati e caricamento
			itemRisultato = new ArrayList<>();
            // The adapter wraps this list, and all later adds and clears go through the adapter.
            adapter = new RisultatoCalendarioAdapter(this, itemRisultato);		
			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadMoreViewRisultati = li.inflate(R.layout.row_load_more, null, false);
			// The footer is added before setAdapter, since older Android versions only accept
			// footers added before the adapter is set.
			lisRisultati.addFooterView(loadMoreViewRisultati);
			lisRisultati.setAdapter(adapter);
			itemRisultato = new ArrayList<>();
			loadingMore = false;            

			// pulsanti
            addListeners();
            // The selection listener is attached before addItemsOnSpinner sets the adapter and
            // selection, so the initial selection the Spinner reports after layout starts the
            // first load.
            addListenerSpinner();
            addItemsOnSpinner();
        }
    }

    //---------------------------//
    // gestione click sulla lista //
    //---------------------------//
    public void addListeners() {
    
        // click su un elemento
        lisRisultati.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(AdapterView<?> listView, View convertView, int position, long id) {

            	// recupero oggetto
                final HashMap<String,String> item = (HashMap<String,String>) listView.getItemAtPosition(position);
                // la riga di caricamento non ha risultato
                if (item == null) return;
               
                // opzioni
                final String[] options = {Html.fromHtml(getString(R.string.vediRisultatiOpzione1)).toString(), Html.fromHtml(getString(R.string.vediRisultatiOpzione2)).toString()};
                // Option 0 opens the lineups, option 1 the predictions; onClick below receives
                // that index.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(VediRisultatiCalendarioActivity.this, R.layout.menu_oggetto, options);    

                AlertDialog.Builder builder = new AlertDialog.Builder(VediRisultatiCalendarioActivity.this, R.style.PauseDialog);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                // tipoDettaglio tells the verification task's onPostExecute which detail to open.
                // The row map must hold numeric idFormazione1/2 or idPronostico1/2 strings: a
                // missing key passes null to parseInt, which throws NumberFormatException.
                public void onClick(DialogInterface dialog, int indice) {
                           
                	// dettaglio formazioni
                	if (indice == 0) {

                		// var
                		tipoDettaglio = "formazione";

                		// preparo invio
                        DaGame.idFormazione1       = Integer.parseInt(item.get("idFormazione1"));
                        DaGame.idFormazione2       = Integer.parseInt(item.get("idFormazione2"));
                        DaGame.nome1               = item.get("nome1");
                        DaGame.nome2               = item.get("nome2");                    		

                        // passo alla verifica circa la possibilità di vedere i risultati
                        new AttemptVerificaRisultatiDisponibili().execute();    
                           
                	}
                
                	// dettaglio pronostici
                	if (indice == 1) {
                           
                		// var
                		tipoDettaglio = "pronostico";
                		   
                		// preparo invio
                		DaGame.idPronostico1       = Integer.parseInt(item.get("idPronostico1"));
                		DaGame.idPronostico2       = Integer.parseInt(item.get("idPronostico2"));
                		DaGame.nome1               = item.get("nome1");
                		DaGame.nome2               = item.get("nome2");
                		
                        // passo alla verifica circa la possibilità di vedere i risultati
                		new AttemptVerificaRisultatiDisponibili().execute();
                   
                	}
                }
                });
                builder.create().show(); 

            }
        });
    }
    
    //---------------------------------//
    // selezione giornata con la lista //
    //---------------------------------//
    public void addListenerSpinner() {
        spinner = (Spinner) findViewById(R.id.spinner);
        // Each selection replaces the current list with the chosen day's results.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // ArrayAdapter ids equal positions, so this is position + 1, a 1-based day counted
                // from the league start: position 0 ("Giornata 1") gives 1. The new task is kept
                // in elenco so only its answer is shown.
                DaGame.giornataSelezionataLega = (int) parentView.getItemIdAtPosition(position + 1);
                (elenco = new AttemptGetElencoRisultati()).execute();
            }

            // With nothing selected no load starts and the last list stays.
            public void onNothingSelected(AdapterView<?> parentView) {}
            }
        );

    }   
    /**
     * Builds the day labels and then restores the stored day, which triggers the first load
     * through the listener.
     */
    public void addItemsOnSpinner() {
        spinner = (Spinner) findViewById(R.id.spinner);
        List<String> list = new ArrayList<>();
        
        // lega
        if (DaGame.idLega != 0) {
            // With a league, one entry per league day: days 5 to 20 give 20 - 5 + 1 = 16 entries,
            // "Giornata 1" to "Giornata 16", numbered from the league's first day rather than by
            // championship day.
            for (int i = 1; i <= DaGame.giornataFineLega-DaGame.giornataInizioLega+1; i++)
            	list.add("Giornata ".concat(String.valueOf(i)));            
        }
        
        // senza lega
        else {
            // Without a league the list has a fixed 38 days.
            for (int i = 1; i <= 38; i++)
            	list.add("Giornata ".concat(String.valueOf(i)));            
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
        spinner.setAdapter(dataAdapter);
        
        // The stored day is 1-based and the position 0-based: day 3 selects position 2.
        spinner.setSelection(DaGame.giornataSelezionataLega-1);

    }

    //--------------------//
    // menu opzioni       //
    //--------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }    
    /**
     * The help item records this class in DaGame.classeHelp before leaving; other items fall
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
        	case R.id.imgHomeHelp:
        		DaGame.classeHelp = VediRisultatiCalendarioActivity.class;
        		startActivity(new Intent(VediRisultatiCalendarioActivity.this, HelpActivity.class));
        		finish();
        		break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    //--------------------//
    // gestione drawer //
    //--------------------//
    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }    
    /**
     * Drawer positions map to screens by index, so reordering the drawer entries means changing
     * these cases too. Positions 1 and 13 run background tasks with this activity as context and
     * leave it open.
     */
    private void displayView(int position) {
        switch (position) {
       		case 0:
       			startActivity(new Intent(VediRisultatiCalendarioActivity.this, MainActivity.class));
                finish();
       			break;
        	case 1:
        		new GestioneSquadreNoLega(VediRisultatiCalendarioActivity.this).execute();
        		break;
        	case 2:
        		startActivity(new Intent(VediRisultatiCalendarioActivity.this, CreaLegaActivity.class));
        		finish();
        		break;
        	case 3:
        		startActivity(new Intent(VediRisultatiCalendarioActivity.this, SmistaCreaSquadraActivity.class));
                finish();
        		break;
            case 4:
                startActivity(new Intent(VediRisultatiCalendarioActivity.this, ListaLegheUtenteActivity.class));
                finish();
                break;
            case 5:
                startActivity(new Intent(VediRisultatiCalendarioActivity.this, ClassificaLegaActivity.class));
                finish();
                break;
            case 6:
                startActivity(new Intent(VediRisultatiCalendarioActivity.this, ClassificaGeneraleActivity.class));
                finish();
                break;
        	case 7: 
        		startActivity(new Intent(VediRisultatiCalendarioActivity.this, SmistaInviaFormazioneActivity.class));
                finish();
        		break;
        	case 8:
        		startActivity(new Intent(VediRisultatiCalendarioActivity.this, SmistaVediFormazioniActivity.class));
        		break;
            case 9:
                startActivity(new Intent(VediRisultatiCalendarioActivity.this, SmistaInserisciPronosticoActivity.class));
                finish();
                break;
            case 10:
                startActivity(new Intent(VediRisultatiCalendarioActivity.this, SmistaVediPronosticiActivity.class));
                finish();
                break;
            case 11:
            	startActivity(new Intent(VediRisultatiCalendarioActivity.this, StatisticheActivity.class));
            	finish();
            	break;
            case 12:
                startActivity(new Intent(VediRisultatiCalendarioActivity.this, StatisticheOldActivity.class));
                finish();
                break;
            case 13:
            	new AsyncGoProfilo(VediRisultatiCalendarioActivity.this).execute();
            	break;
            // Positions outside 0..13 do nothing.
            default:
                break;
        }
    }
    
    //--------------------------------------//
    // tasto back device                    //
    //--------------------------------------//    
    @Override
    public void onBackPressed() {
        back();
    }
    /**
     * Back always opens MainActivity and finishes, instead of returning to whatever screen came
     * before.
     */
    private void back()
    {
        startActivity(new Intent(VediRisultatiCalendarioActivity.this, MainActivity.class)); 
        finish();
    }  
    
    //---------------------------//
    // metodi per riempire liste //
    //---------------------------//    	
	private void displayDati(ArrayList<HashMap<String,String>> result) {
	
		// nessun dato successivo
		if (result.size() == 0)
			stopLoading =  true;

		// dati da aggiungere
		else {
			// This appends to whatever the adapter already holds. AttemptGetElencoRisultati clears
			// it first, and only the task of the day selected last gets here, so a new day
			// replaces the old one.
			for(int i = 0; i < result.size(); i++) 
				adapter.add(result.get(i)); 
			adapter.notifyDataSetChanged();
			// Reached only when rows were added; on an empty answer stopLoading is set instead and
			// loadingMore stays true. The footer is removed in both cases.
			loadingMore = false;
		}

		// barra caricamento
		lisRisultati.removeFooterView(loadMoreViewRisultati);


	}	

    //--------------------------------------------------------------------------//
    // accesso sequenziale alle funzionalità di display dettaglio dei pronostici //
	// o delle formazioni                                                        //
    //--------------------------------------------------------------------------//          
    private class AttemptVerificaRisultatiDisponibili extends AsyncTask<String, String, String> {
    	/**
    	 * Holds whether the selected day's league calculation is still empty; "true" means the
    	 * results cannot be viewed yet. It stays false when a request fails, but onPostExecute
    	 * checks problemi first.
    	 */
    	private boolean result;
    	private boolean problemi;

        @Override
        protected void onPreExecute() {
        	
        	// var
        	loadingMore = true;
        	problemi = false;

        }

        @Override
        protected String doInBackground(String... args) 
        {
            // eseguo
            RisultatiController controller = new RisultatiController();

            // The controller gets the championship day, not the league day:
            // giornataSelezionataLega + giornataInizioLega - 1, so league day 3 of a league
            // starting on day 5 becomes 3 + 4 = 7. Only the four caught exceptions become a
            // connection error; the boolean is returned as "true" or "false".
            try {

                // eseguo
            	result = controller.isEmptyCalcolaLega(DaGame.idLega, DaGame.giornataSelezionataLega+(DaGame.giornataInizioLega-1));
                
            } catch (UnsupportedEncodingException | ClientProtocolException e) {

                // l'errore viene mostrato in onPostExecute
                problemi = true;
                loadingMore = false;

            } catch (SocketTimeoutException | ConnectTimeoutException e) {

                // l'errore viene mostrato in onPostExecute
                problemi = true;
                loadingMore = false;

            } 

            // fine
            return String.valueOf(result);
        }
        
        /**
         * Checks in order: connection error, day not yet available, then the detail chosen in
         * tipoDettaglio. The ids read here were copied into DaGame by the click handler before
         * execute.
         */
        @Override
        protected void onPostExecute(String result) {

        	// caso 0: problemi connessione
        	if (problemi) {

                // allert
                Toast.makeText(VediRisultatiCalendarioActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
        		
        	}

        	else if (result.equals("true")) {

            	// caso 1: la giornata non puo' ancora essere vista
            	Toast.makeText(VediRisultatiCalendarioActivity.this, Html.fromHtml(getString(R.string.vediRisultatiNonDisponibili)), Toast.LENGTH_LONG).show();

            }
            else {

            	// dettaglio formazioni
            	if (tipoDettaglio.equals("formazione")) {
            		
	            	// caso 2: posso guardare il dettaglio delle formazioni di questa giornata
	            	if (DaGame.idFormazione1 != 0) {
	                    // Either non-zero id opens the same screen; only when both are 0 is the
	                    // user told no lineup was sent.
	                    DaGame.backDettaglioFormazioneActivity = "calendario";
	                    startActivity(new Intent(VediRisultatiCalendarioActivity.this, DettaglioFormazioneActivity.class));
	            		finish();
	            	}
	
	            	// caso 3: posso guardare il dettaglio di questa formazione
	            	else if (DaGame.idFormazione2 != 0) {
	                    DaGame.backDettaglioFormazioneActivity = "calendario";
	                    startActivity(new Intent(VediRisultatiCalendarioActivity.this, DettaglioFormazioneActivity.class));
	            		finish();
	            	}
	
	            	// caso 4: non ho inserito formazioni
	            	else
	            		Toast.makeText(VediRisultatiCalendarioActivity.this, Html.fromHtml(getString(R.string.noFormazioneInserita)), Toast.LENGTH_LONG).show();
            	}

            	
        		// dettaglio pronostici
            	else if (tipoDettaglio.equals("pronostico")) {
            		
	            	// caso 2: posso guardare il dettaglio del pronostico di questa giornata
	            	if (DaGame.idPronostico1 != 0) {
	                    // Besides the return marker, the prediction screen is told it was reached
	                    // from this activity and that the prediction is of league type; again
	                    // either non-zero id is enough.
	                    DaGame.backDettaglioPronosticoActivity = "calendario";
	                    DaGame.arrivoDa = "vediRisultatiActivity";
	                    DaGame.tipoPronostico = "lega";
	                    startActivity(new Intent(VediRisultatiCalendarioActivity.this, DettaglioPronosticoActivity.class));
	                    finish();
	            	}
	
	            	// caso 3: posso guardare il dettaglio di questo pronostico
	            	else if (DaGame.idPronostico2 != 0) {
	                    DaGame.backDettaglioPronosticoActivity = "calendario";
	                    DaGame.arrivoDa = "vediRisultatiActivity";
	                    DaGame.tipoPronostico = "lega";
	                    startActivity(new Intent(VediRisultatiCalendarioActivity.this, DettaglioPronosticoActivity.class));
	                    finish();
	            	}
	
	            	// caso 4: non ho inserito pronostici
	            	else
	            		Toast.makeText(VediRisultatiCalendarioActivity.this, Html.fromHtml(getString(R.string.noPronosticoInserito)), Toast.LENGTH_LONG).show();
            	}

            }
        }
    }
    
    //-----------------------------//
    // get elenco risultati        //
    //-----------------------------// 
    private class AttemptGetElencoRisultati extends AsyncTask<String, String, String> 
    {
    	/**
    	 * Rows returned for the selected day; still null if the request failed, in which case
    	 * problemi keeps displayDati from running. The field shares its name with the
    	 * onPostExecute parameter, hence this.result there.
    	 */
    	private ArrayList<HashMap<String,String>> result;
    	private boolean problemi;

        @Override
        protected void onPreExecute() 
        {
    		// rimuovo eventuali elementi precedenti
    		adapter.clear();
    		// Clearing runs on the UI thread before the request, so the old day's rows vanish at
    		// once, even if the new request later fails.
    		loadingMore = true;
    		problemi = false;
        }

        @Override
        protected String doInBackground(String... args) 
        {
            // eseguo
            RisultatiController controller = new RisultatiController();

            // Passes both the league day and the championship day derived from it: league day 3
            // with a start on day 5 sends 3 and 7. doInBackground always returns "OK"; the outcome
            // travels in problemi and result.
            try {
            	
                // eseguo
                result = controller.getElencoRisultatiCalendario(DaGame.idLega, DaGame.giornataSelezionataLega, DaGame.giornataSelezionataLega+(DaGame.giornataInizioLega-1));
                
            } catch (UnsupportedEncodingException | ClientProtocolException e) {

                // l'errore viene mostrato in onPostExecute
                problemi = true;
                loadingMore = false;

            } catch (SocketTimeoutException | ConnectTimeoutException e) {

                // l'errore viene mostrato in onPostExecute
                problemi = true;
                loadingMore = false;

            } 

            // fine
            return "OK";
        }
        
        /**
         * The String argument is always "OK". A task that is no longer elenco returns before
         * anything else, so neither the rows nor the error toast of an earlier day appear.
         */
        @Override
        protected void onPostExecute(String result) {

        	// another day was selected meanwhile
        	if (this != elenco) return;

        	// caso 0: problemi connessione
        	if (problemi) {

                // allert
                Toast.makeText(VediRisultatiCalendarioActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
        		
        	}

        	else {
        	
	    		// riempio la listview
	    		displayDati(this.result);
	
	            }
        }
    }

}
