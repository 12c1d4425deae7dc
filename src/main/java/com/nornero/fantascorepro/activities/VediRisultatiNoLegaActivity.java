/*
 * Shows the formation the logged-in user sent without a league for a chosen matchday, with each
 * player's marks and the formation's total score. Picking a round in the spinner starts a chain of
 * three background tasks. AttemptSquadreNoLega looks up the formation id for that user and round
 * and stores it in the shared DaGame.idFormazioneNoLega. AttemptDettaglioFormazione then loads
 * that formation's player rows and passes them to displayDati, which in turn starts
 * AttemptGetPunteggioFormazione to fetch and show the score. A connection error in any task is
 * shown as a toast and stops the rest of the chain, while the drawer, help item and back button
 * lead to other screens.
 */
package com.nornero.fantascorepro.activities;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.nornero.fantascorepro.adapters.DettaglioFormazioneAdapter;
import com.nornero.fantascorepro.controllers.FormazioneController;
import com.nornero.fantascorepro.controllers.HomeController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class VediRisultatiNoLegaActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener 
{
	private TextView dataIns;
	/**
	 * Set to true when a detail load comes back with no rows.
	 */
	private boolean stopLoading;
	/**
	 * Selected round as a 1-based number from 1 to 38, written by the spinner listener on the UI
	 * thread and read by AttemptSquadreNoLega in the background.
	 */
	private int giornataRealeTemp;
	/**
	 * Reset to false after rows are shown or when any task catches a connection error.
	 */
	private boolean loadingMore;
	private TextView ruolo;
	private TextView nome;
	private TextView voto;
	private TextView fantaVoto;
	private TextView lblPunteggio;
	private TextView punteggio;
	
	private ListView lisRisultati;
	/**
	 * displayDati appends header and player rows to this adapter, and AttemptDettaglioFormazione
	 * clears it before each load.
	 */
	private DettaglioFormazioneAdapter adapter;
	private ArrayList<HashMap<String, String>> itemRisultato;
	/**
	 * Footer row shown under the list until the first displayDati call removes it.
	 */
	private View loadMoreViewRisultati;
	private Spinner spinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vedi_risultati_no_lega);
		
		// Without a positive user id, the Facebook session is closed and the splash screen opens
		// in place of this one, so none of the views below are set up in that branch.
		if(DaGame.idUtente <= 0)
		{
			FacebookSdk.sdkInitialize(getApplicationContext());
	        LoginManager.getInstance().logOut();
	        startActivity(new Intent(VediRisultatiNoLegaActivity.this, SplashScreenActivity.class));
			finish();
		}
		else
		{
			Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        getSupportActionBar().setDisplayShowHomeEnabled(true);
	  
	        FragmentDrawer drawerFragment = (FragmentDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
	        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
	        drawerFragment.setDrawerListener(this);
	        
	        getSupportActionBar().setTitle("");
	        TextView toolbar_title = (TextView)findViewById(R.id.toolbar_title);
	        // Html.fromHtml turns the resource's markup into styled text, and toString then keeps
	        // only its plain characters for the title.
	        @SuppressWarnings("deprecation")
			CharSequence titleText = Html.fromHtml(getString(R.string.dettFormazioneLblTitolo)).toString();
	        toolbar_title.setText(titleText);
		
			dataIns = (TextView) findViewById(R.id.lblDataIns);
			ruolo = (TextView) findViewById(R.id.ruolo);
			nome = (TextView) findViewById(R.id.nome);
			voto = (TextView) findViewById(R.id.voto);
			fantaVoto = (TextView) findViewById(R.id.fantaVoto);
			
			lblPunteggio = (TextView) findViewById(R.id.lblPunteggio);
			@SuppressWarnings("deprecation")
			CharSequence punteggioText = Html.fromHtml(getString(R.string.dettFormazioneLblPunteggio)).toString();
			lblPunteggio.setText(punteggioText);
		
			punteggio = (TextView) findViewById(R.id.punteggio);
		
			lisRisultati = (ListView) findViewById(R.id.lisRisultati);
			itemRisultato = new ArrayList<HashMap<String, String>>();
	        adapter = new DettaglioFormazioneAdapter(VediRisultatiNoLegaActivity.this, itemRisultato);
			
			LayoutInflater layoutInflaterLoadMore = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadMoreViewRisultati = layoutInflaterLoadMore.inflate(R.layout.row_load_more, null, false);
			
			lisRisultati.addFooterView(loadMoreViewRisultati);
			lisRisultati.setAdapter(adapter);
			// The field now points at a new list made after the adapter was built; rows reach the
			// screen through adapter.add in displayDati, not through this field.
			itemRisultato = new ArrayList<HashMap<String, String>>();
			
			loadingMore = false;
			
			// The listener is attached before the adapter and selection are set, so the selection
			// made in addItemsOnSpinner can fire onItemSelected and start the first load.
			addListenerSpinner();
			addItemsOnSpinner();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	public void addListenerSpinner()
	{
		spinner = (Spinner)findViewById(R.id.spinner);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id ) 
            {
            	// ArrayAdapter uses the position as the item id, so asking for position+1 gives
            	// the 1-based round: "Giornata 1" at position 0 gives 1, and the last entry at
            	// position 37 gives 38.
            	giornataRealeTemp = (int) parent.getItemIdAtPosition(position+1);
            	// Each selection starts a new lookup chain, and tasks from an earlier selection
            	// that are still running are not cancelled.
            	new AttemptSquadreNoLega().execute();
            }
 
            @Override
            public void onNothingSelected(AdapterView<?> arg0 ) 
            {
            	
            }
        });
	}
	
	public void addItemsOnSpinner()
	{
		spinner = (Spinner)findViewById(R.id.spinner);
		List<String> list = new ArrayList<String>();
		
		// One entry per round, labelled "Giornata 1" through "Giornata 38".
		for (int i=1; i<=38; i++) 
		{
			list.add("Giornata ".concat(String.valueOf(i)));
	    }
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(VediRisultatiNoLegaActivity.this, R.layout.spinner_item, list);
		dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		spinner.setAdapter(dataAdapter);
		
		// giornataRealeTemp is 1-based while spinner positions start at 0, hence the minus one.
		spinner.setSelection(giornataRealeTemp - 1);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
    {
		if(item.getItemId() == R.id.imgHomeHelp)
		{
			// Records this class in the shared DaGame.classeHelp before opening the help screen
			// and closing this one.
			DaGame.classeHelp = VediRisultatiNoLegaActivity.class;
			startActivity(new Intent(VediRisultatiNoLegaActivity.this, HelpActivity.class));
			finish();
		}
		
		return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onDrawerItemSelected(View view, int position) 
	{
		displayView(position);
	}
	
	/**
	 * Maps drawer positions 0 to 13 to destinations. Most cases open an activity and finish this
	 * one. Cases 1 and 13 instead run a background task with this activity as context, case 8
	 * opens its screen without finishing, and any other position does nothing.
	 */
	private void displayView(int position) 
	{
		switch (position) 
		{
			case 0:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, MainActivity.class));
				finish();
				
				break;
			case 1:
				GestioneSquadreNoLega asyncTaskGestioneSquadreNoLega = new 
				GestioneSquadreNoLega(VediRisultatiNoLegaActivity.this);
				asyncTaskGestioneSquadreNoLega.execute();
				
				break;
			case 2:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, CreaLegaActivity.class));
				finish();
				
				break;
			case 3:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, SmistaCreaSquadraActivity.class));
				finish();
				
				break;
			case 4:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, ListaLegheUtenteActivity.class));
				finish();
				
				break;
			case 5:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, ClassificaLegaActivity.class));
				finish();
				
				break;
			case 6:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, ClassificaGeneraleActivity.class));
				finish();
				
				break;
			case 7:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, SmistaInviaFormazioneActivity.class));
				finish();
				
				break;
			case 8:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, SmistaVediFormazioniActivity.class));
				
				break;
			case 9:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, SmistaInserisciPronosticoActivity.class));
				finish();
				
				break;
			case 10:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, SmistaVediPronosticiActivity.class));
				finish();
				
				break;
			case 11:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, StatisticheActivity.class));
				finish();
				
				break;
			case 12:
				startActivity(new Intent(VediRisultatiNoLegaActivity.this, StatisticheOldActivity.class));
				finish();
				
				break;
			case 13:
				AsyncGoProfilo asyncTaskGoProfilo = new AsyncGoProfilo(VediRisultatiNoLegaActivity.this);
				asyncTaskGoProfilo.execute();
				
				break;
			default:
				
				break;
		}
	}
	
	/**
	 * Back skips the default behaviour: it always opens MainActivity and closes this screen.
	 */
	public void onBackPressed()
	{
		back();
	}
	
	private void back()
	{
		startActivity(new Intent(VediRisultatiNoLegaActivity.this, MainActivity.class));
		finish();
	}
	
	/**
	 * Expects rows in order with the starters first. A TITOLARI header goes before the first row
	 * and a RISERVE header before the twelfth, so rows 0 to 10 appear as starters. With an empty
	 * list no rows or date are shown, but the footer is still removed and the score is still
	 * requested.
	 */
	private void displayDati(ArrayList<HashMap<String, String>> result)
	{
		if(result.size() == 0)
			stopLoading = true;
		else
		{
			//CONVERSIONE DATA
        	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        	// The date comes from the first row only and is taken as seconds, then scaled to
        	// milliseconds; "90" becomes 90000. A non-numeric value makes parseLong throw
        	// NumberFormatException here, before the try block below.
        	Long timestamp = Long.parseLong(result.get(0).get("dataIns")) * 1000L;
	    	Timestamp timeStamp = new Timestamp(timestamp);
	    		    	
	    	try
	    	{
	    		//DA TIMESTAMP A STRING FORMATTATO
	    		Date date = new Date(timeStamp.getTime());
	    		// The pattern has no year, so only month, day and time are shown.
	    		String giorno = sdf.format(date);
	    		dataIns.setText("Formazione inviata il ".concat(giorno));
	    	}
	    	catch(Exception e)
	    	{
	          e.printStackTrace();
	        }	                
			
			for(int i=0; i<result.size(); i++)
			{
				if(i==0)
				{
					HashMap<String, String> itemDettaglioFormazioneTitolari = new HashMap<String, String>();
		        	
		        	// Header rows use the same four keys as player rows, so the adapter renders
		        	// them the same way, with blank marks.
		        	itemDettaglioFormazioneTitolari.put("ruolo", "");
		        	itemDettaglioFormazioneTitolari.put("nome", "TITOLARI:");
		        	itemDettaglioFormazioneTitolari.put("voto", "");
		        	itemDettaglioFormazioneTitolari.put("fantaVoto", "");
		        	
		        	adapter.add(itemDettaglioFormazioneTitolari);
				}
				
				if(i==11)
				{
					HashMap<String, String> itemDettaglioFormazioneRiserve = new HashMap<String, String>();
		        	
					itemDettaglioFormazioneRiserve.put("ruolo", "");
					itemDettaglioFormazioneRiserve.put("nome", "RISERVE:");
					itemDettaglioFormazioneRiserve.put("voto", "");
					itemDettaglioFormazioneRiserve.put("fantaVoto", "");
		        	
		        	adapter.add(itemDettaglioFormazioneRiserve);
				}
						
				// Each player row from the controller is added after any header for its index,
				// keeping the headers in front of their sections.
				adapter.add(result.get(i));
			}
			
			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
		
		// Runs for both empty and non-empty results; removing a footer that is already gone has no
		// effect.
		lisRisultati.removeFooterView(loadMoreViewRisultati);
		
		//CALCOLA E MOSTRA PUNTEGGIO FORMAZIONE SQUADRA NOLEGA
		AttemptGetPunteggioFormazione attemptGetPunteggioFormazione = new AttemptGetPunteggioFormazione(DaGame.idFormazioneNoLega);
		attemptGetPunteggioFormazione.execute();
	}
	
	@SuppressWarnings("unused")
	private class AttemptGetPunteggioFormazione extends AsyncTask<String, String, String>
	{	
		private boolean problemi;
		
		//PARAMETRI INPUT E OUTPUT
		private double result;
		private int idFormazione;
		
		FormazioneController fController = new FormazioneController();
		
		//CONSTRUCTOR
		public AttemptGetPunteggioFormazione(int idFormazione)
		{
			this.idFormazione = idFormazione;
		}
		
		@Override
		protected void onPreExecute() 
		{
			//NESSUN PROBLEMA
			problemi = false;
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			//CALCOLA IL PUNTEGGIO FORMAZIONE SQUADRA NOLEGA
			try 
			{
				// If a connection exception is caught, result stays at its default of 0.0, and
				// problemi keeps it from being shown.
				result = fController.getPunteggioFormazione(idFormazione, 0);
			}
			catch (UnsupportedEncodingException | ClientProtocolException e1)
			{
				publishProgress(getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			}
			catch (SocketTimeoutException | ConnectTimeoutException e) 
			{
				publishProgress(getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			}
			
			// The returned string is ignored, and success or failure is signalled only through
			// problemi.
			return "OK";
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages)
		{
			Toast.makeText(VediRisultatiNoLegaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}
		
		@Override
		protected void onPostExecute(String file_url)
		{
			//SE NON CI SONO STATI PROBLEMI VISUALIZZA IL PUNTEGGIO
			if(!problemi)
				punteggio.setText(String.valueOf(result));
		}
	}
	
	@SuppressWarnings("unused")
	private class AttemptDettaglioFormazione extends AsyncTask<String, String, String> 
	{
		private ProgressDialog pDialog;
		
		//PARAMETRI INPUT E OUTPUT
		private ArrayList<HashMap<String, String>> result;
		private int idFormazione;
		
		private boolean problemi;
		
		FormazioneController fController = new FormazioneController();
		
		//CONSTRUCTOR
		public AttemptDettaglioFormazione(int idFormazione)
		{
			this.idFormazione = idFormazione;
		}
		
		@Override
		protected void onPreExecute() 
		{
			// Clearing first keeps rows from the previous round from piling up with the new ones.
			adapter.clear();
			dataIns.setText("");
			problemi = false;			
            pDialog = new ProgressDialog(VediRisultatiNoLegaActivity.this);
            pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
            pDialog.setIndeterminate(false);
            // The user can dismiss the dialog, but no cancel listener is set, so the task still
            // runs and later calls displayDati.
            pDialog.setCancelable(true);
            pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			//CHIAMATA AL CONTROLLER DI DETTAGLIO FORMAZIONE
			try 
			{
				// Reads the shared DaGame.idFormazioneNoLega and not the idFormazione field, which
				// hold the same value when AttemptSquadreNoLega starts this task.
				result = fController.getDettaglioFormazione(DaGame.idFormazioneNoLega);
			}
			catch(UnsupportedEncodingException | ClientProtocolException e1)
			{
				publishProgress(getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			}
            catch(SocketTimeoutException | ConnectTimeoutException e)
            {
            	publishProgress(getString(R.string.connessioneLenta));
                problemi = true;
                loadingMore = false;
            }

			return "OK";
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages)
		{
			Toast.makeText(VediRisultatiNoLegaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}
		
		@Override
		protected void onPostExecute(String file_url)
		{	
			//CHIUDE L'ALERT
			pDialog.dismiss();
		
			//SE NON CI SONO STATI PROBLEMI MOSTRA RISULTATI DA RESULT
			if(!problemi)
				displayDati(result);
			else
				Toast.makeText(VediRisultatiNoLegaActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
		}
	}
	
	@SuppressWarnings("unused")
	private class AttemptSquadreNoLega extends AsyncTask<String, String, String>
	{
		//PARAMETRI DI INPUT E OUTPUT
		private long idFormazione;
		private int residui;
		private long result;
		
		private boolean problemi;
		
		@Override
		protected void onPreExecute() 
		{
			problemi = false;
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			//CHIAMATA AL CONTROLLER DI GET SQUADRE NO LEGA
			HomeController hController = new HomeController();
			
			try 
			{
				// Looks up the formation for the current user and the selected round, with 0
				// passed as the first argument. The id comes back as a long and is narrowed to int
				// when stored below.
				idFormazione = hController.getFormazioniNoLega(0, DaGame.idUtente, giornataRealeTemp);
			} 
			catch (UnsupportedEncodingException | ClientProtocolException e1)
			{
				publishProgress(getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			}
			catch (SocketTimeoutException | ConnectTimeoutException e)
			{
				publishProgress(getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			}
			
			return "OK";
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages)
		{
			Toast.makeText(VediRisultatiNoLegaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}
		
		@Override
		protected void onPostExecute(String file_url) 
		{	
			//SE NON CI SONO STATI PROBLEMI MEMORIZZA IN IDFORMAZIONENOLEGA IN DAGAME
			if(!problemi)
			{		
				DaGame.idFormazioneNoLega = (int) idFormazione;
				
				// The detail load starts only after the id is stored, because
				// AttemptDettaglioFormazione reads it from DaGame.idFormazioneNoLega.
				AttemptDettaglioFormazione attemptDettaglioFormazione = new AttemptDettaglioFormazione(DaGame.idFormazioneNoLega);
		      	attemptDettaglioFormazione.execute();
			}
			else
			{
				// Failure ends the chain here, so neither the rows nor the score are reloaded for
				// this round.
				Toast.makeText(VediRisultatiNoLegaActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
			}
		}
	}
}
