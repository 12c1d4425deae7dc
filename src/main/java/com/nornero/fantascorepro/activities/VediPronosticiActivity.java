/*
 * Shows the signed-in user's predictions for one matchday, chosen from a spinner, in a list that
 * has a loading footer row. onCreate sends a user without an id back to the splash screen;
 * otherwise it sets up the labels, toolbar, drawer, list and adapter, and picks a default day in
 * DaGame.giornataSelezionataPronostico. Selecting a spinner entry, including the initial selection
 * made in addItemsOnSpinner, starts AttemptGetElencoPronostici, which clears the adapter, fetches
 * rows through PronosticoController off the UI thread, and hands them to displayDati if it is
 * still the latest load. Tapping a row stores its id in DaGame and opens
 * DettaglioPronosticoActivity when the day and deadline allow it. All state shared with other
 * screens passes through DaGame's static fields.
 */
package com.nornero.fantascorepro.activities;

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
import com.nornero.fantascorepro.adapters.ResultPronosticoAdapter;
import com.nornero.fantascorepro.controllers.PronosticoController;
import com.nornero.fantascorepro.controllers.RisultatiController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Implements the drawer listener so that taps on navigation entries arrive in
 * onDrawerItemSelected.
 */
public class VediPronosticiActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
	
	/**
	 * Shows one row per prediction map, with loadMoreViewPronostici as its footer.
	 */
	private ListView lisPronostici;
	
	private ResultPronosticoAdapter adapter;
	
	private ArrayList<HashMap<String, String>> itemPronostico;

	/**
	 * Set true when a load starts, and false when a load fails or when rows arrive.
	 */
	private boolean loadingMore;
	/**
	 * Set true when a load returns no rows.
	 */
	private boolean stopLoading;
	// The latest day's load: an earlier one still running shows nothing when it ends.
	private AttemptGetElencoPronostici elencoCorrente;

	/**
	 * Footer row shown while a day is loading. displayDati removes it, and nothing in this class
	 * adds it back, so it appears only until the first load finishes.
	 */
	private View loadMoreViewPronostici;
	
	private Spinner spinner;

    /** Called when the activity is first created. */
   	public void onCreate(Bundle icicle) {	
   		super.onCreate(icicle);
   		setContentView(R.layout.activity_vedi_pronostici);
   		
   		// A missing or non-positive user id means no session: the Facebook SDK is initialised
   		// before LoginManager is used, the user is logged out, and the app returns to the splash
   		// screen.
   		if (DaGame.idUtente <= 0) {
   			FacebookSdk.sdkInitialize(this.getApplicationContext());
   	    	LoginManager.getInstance().logOut();
   	    	startActivity(new Intent(VediPronosticiActivity.this, SplashScreenActivity.class));
   			finish();
   		}
   		else {
   			TextView nomeUtente = (TextView) findViewById(R.id.lblNome);
   			// A league id of 0 means general predictions, so the column shows the user name;
   			// otherwise it shows the team name.
   			if (DaGame.idLegaPronostico == 0) {
   				nomeUtente.setText(Html.fromHtml(getString(R.string.vediPronosticiLblNomeUtente)).toString());
   			}
   			else {
   				nomeUtente.setText(Html.fromHtml(getString(R.string.vediPronosticiLblNomeSquadra)).toString());
   			}
   			
			TextView lblData = (TextView) findViewById(R.id.lblDataIns);
			lblData.setText(Html.fromHtml(getString(R.string.vediPronosticiLblDataIns)).toString());
			
			TextView lblPrec = (TextView) findViewById(R.id.lblCrediti);
   			lblPrec.setText(Html.fromHtml(getString(R.string.vediPronosticiLblCrediti)).toString());
   			
   			TextView lblDett = (TextView) findViewById(R.id.lblDettaglio);
   			lblDett.setText(Html.fromHtml(getString(R.string.vediPronosticiLblDettaglio)).toString());
   			
   			//Toolbar
   			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
   			setSupportActionBar(toolbar);
   			getSupportActionBar().setDisplayShowHomeEnabled(true);

   			FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
   			drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
   			drawerFragment.setDrawerListener(this);
   			// Clears the default title so that only the custom toolbar_title text is visible.
   			getSupportActionBar().setTitle("");
   			
   			TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
   			toolbarTitle.setText(Html.fromHtml(getString(R.string.vediPronosticiLblTitolo)).toString());
   			
   			lisPronostici = (ListView) findViewById(R.id.lisPronostici);

   			itemPronostico = new ArrayList<HashMap<String, String>>();
			
			adapter = new ResultPronosticoAdapter(this, itemPronostico);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadMoreViewPronostici = inflater.inflate(R.layout.row_load_more, null, false);
	
			// The footer is added before setAdapter because older platform versions accept footers
			// only before the adapter is set.
			lisPronostici.addFooterView(loadMoreViewPronostici);
			lisPronostici.setAdapter(adapter);
			itemPronostico = new ArrayList<HashMap<String, String>>();

			loadingMore = false;
			
			// Returning from the detail screen keeps the day that was already selected. Otherwise
			// the default is the league's current day for "lega" and the real matchday for
			// "generale".
			if (!DaGame.arrivoDa.equals("DettaglioPronosticoActivity"))
			{
				if (DaGame.tipoPronostico.equals("lega")) {
					DaGame.giornataSelezionataPronostico = DaGame.giornataAttualeLegaPronostico;
				}
				else if (DaGame.tipoPronostico.equals("generale")) {
					DaGame.giornataSelezionataPronostico = DaGame.giornataReale;
				}
			}
			
			// The selection listener is registered before the spinner is filled, so the initial
			// selection also triggers a load.
			addListeners();
			addListenerSpinner();
			addItemsOnSpinner();
   		}
   	}
	
	public void addListeners() {
		
		//Dettagli pronostici su una riga
		lisPronostici.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				HashMap<String, String> o = (HashMap<String, String>) parent.getItemAtPosition(position);
				// The loading footer carries no prediction.
				if (o == null) {
					return;
				}
				// An id of 0 marks a matchday with no prediction entered, which leads to the
				// noPronosticoInserito toast below.
				DaGame.idPronostico = Integer.parseInt(o.get("id"));
				
				if (DaGame.idPronostico != 0) {
					if (DaGame.tipoPronostico.equals("lega")) {
						// Formatting the current time as yyyy-MM-dd HH:mm:ss lets a plain string
						// compareTo against dataScadenza follow time order, as long as
						// dataScadenza uses the same format.
						String dataOrdine = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
						
						// Converts the league day to a real matchday as selected + start - 1.
						// Example: a league starting at real day 5 with league day 3 selected
						// gives day 7; if giornataReale is 8, then 7 <= 7 and the detail opens at
						// once. For a day not yet played, a passed deadline still opens the
						// detail, after a toast, while an open deadline only shows a toast.
						if (DaGame.giornataSelezionataPronostico+(DaGame.giornataInizioLegaPronostico - 1) <= DaGame.giornataReale - 1)
						{
							DaGame.backDettaglioPronosticoActivity = "pronostici";
							DaGame.arrivoDa = "vediPronosticiActivity";
							startActivity(new Intent(VediPronosticiActivity.this, DettaglioPronosticoActivity.class));
				    		finish();
						}
						else
						{
							if(DaGame.dataScadenza.compareTo(dataOrdine)<0) {
								lisPronostici.removeFooterView(loadMoreViewPronostici);
								Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.vediRisultatiNonDisponibili)), Toast.LENGTH_LONG).show();
								
								DaGame.backDettaglioPronosticoActivity = "pronostici";
								DaGame.arrivoDa = "vediPronosticiActivity";
								startActivity(new Intent(VediPronosticiActivity.this, DettaglioPronosticoActivity.class));
					    		finish();
							}
							else {
								lisPronostici.removeFooterView(loadMoreViewPronostici);
								Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.vediPronosticiNonVisualizzabili)), Toast.LENGTH_LONG).show();
							}
						}
					}
					else if (DaGame.tipoPronostico.equals("generale")) {
						
						// General predictions can be viewed for any day up to and including the
						// real matchday.
						if (DaGame.giornataSelezionataPronostico <= DaGame.giornataReale) {
							DaGame.backDettaglioPronosticoActivity = "pronostici";
							DaGame.arrivoDa = "vediPronosticiActivity";
							startActivity(new Intent(VediPronosticiActivity.this, DettaglioPronosticoActivity.class));
				    		finish();
						}
						else {
							lisPronostici.removeFooterView(loadMoreViewPronostici);
							Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.vediRisultatiNonDisponibili)), Toast.LENGTH_LONG).show();
						}	
					}
				}
				else {
					Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.noPronosticoInserito)), Toast.LENGTH_LONG).show();
				}
			}
        });
	}

	public void addListenerSpinner() {
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter uses the position as its item id, so the id at position+1 is the
				// 1-based matchday. Example: "Giornata 1" at position 0 gives 1.
				DaGame.giornataSelezionataPronostico = (int)parent.getItemIdAtPosition(position+1);
				
				if (DaGame.tipoPronostico.equals("lega")) {
					DaGame.backDettaglioPronosticoActivity = "pronostici";
					DaGame.arrivoDa = "vediPronosticiActivity";
					
					// League days are converted to real matchdays before fetching; general days
					// are already real matchdays.
					new AttemptGetElencoPronostici(DaGame.giornataSelezionataPronostico+(DaGame.giornataInizioLegaPronostico - 1)).execute();
				}
				else if (DaGame.tipoPronostico.equals("generale")) {
					DaGame.backDettaglioPronosticoActivity = "pronostici";
					DaGame.arrivoDa = "vediPronosticiActivity";
					
					new AttemptGetElencoPronostici(DaGame.giornataSelezionataPronostico).execute();
				}
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/**
	 * Builds one "Giornata n" entry for each league day, for example 10 entries for a league from
	 * day 5 to day 14, or 38 entries when no league is set. It then selects the entry for
	 * giornataSelezionataPronostico.
	 */
	public void addItemsOnSpinner() {
		spinner = (Spinner) findViewById(R.id.spinner);
		List<String> list = new ArrayList<String>();
		
		if (DaGame.idLegaPronostico != 0) {
			for (int i=1; i <= (DaGame.giornataFineLegaPronostico - DaGame.giornataInizioLegaPronostico) + 1; i++) {
				list.add("Giornata ".concat(String.valueOf(i)));
			}
		}
		else {
			for (int i=1; i <= 38; i++) {
				list.add("Giornata ".concat(String.valueOf(i)));
			}
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
		dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		spinner.setAdapter(dataAdapter);
		
		// The check uses the league span even for general predictions. A day that fits is selected
		// at index day - 1. Otherwise a league falls back to its first entry, and general day 39
		// maps to index 37, the last of the 38 entries.
		if (((DaGame.giornataFineLegaPronostico - DaGame.giornataInizioLegaPronostico) + 1) >= DaGame.giornataSelezionataPronostico) {
			spinner.setSelection(DaGame.giornataSelezionataPronostico - 1);
		}
		else {
			if (DaGame.tipoPronostico.equals("lega")) {
				spinner.setSelection(0);
			}
			else {
				if (DaGame.giornataSelezionataPronostico != 39) {
					spinner.setSelection(DaGame.giornataSelezionataPronostico - 1);
				}
				else if (DaGame.giornataSelezionataPronostico == 39) {
					spinner.setSelection(DaGame.giornataSelezionataPronostico - 2);
				}
			}
		}	
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.imgHomeHelp) {
			// Records this class in DaGame.classeHelp before opening the help screen.
			DaGame.classeHelp = VediPronosticiActivity.class;
    		startActivity(new Intent(VediPronosticiActivity.this, HelpActivity.class));
    		finish();
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
	public void onDrawerItemSelected(View view, int position) {
		displayView(position);
	}
	
	/**
	 * Maps drawer positions to destinations, and most of them finish this activity. Cases 1 and 13
	 * run async tasks instead, and case 8 starts its activity without finishing this one.
	 */
	private void displayView(int position) {
		switch (position) {
		case 0:
			startActivity(new Intent(VediPronosticiActivity.this, MainActivity.class));
			finish();
			break;
		case 1:
			new GestioneSquadreNoLega(VediPronosticiActivity.this).execute();
			break;
		case 2:
			startActivity(new Intent(VediPronosticiActivity.this, CreaLegaActivity.class));
			finish();
			break;
		case 3:
			startActivity(new Intent(VediPronosticiActivity.this, SmistaCreaSquadraActivity.class));
			finish();
			break;
        case 4:
    		startActivity(new Intent(VediPronosticiActivity.this, ListaLegheUtenteActivity.class));
    		finish();
			break;
		case 5:
			startActivity(new Intent(VediPronosticiActivity.this, ClassificaLegaActivity.class));
			finish();
			break;
		case 6:
			startActivity(new Intent(VediPronosticiActivity.this, ClassificaGeneraleActivity.class));
			finish();
			break;
		case 7:
			startActivity(new Intent(VediPronosticiActivity.this, SmistaInviaFormazioneActivity.class));
			finish();
			break;
		case 8:
			startActivity(new Intent(VediPronosticiActivity.this, SmistaVediFormazioniActivity.class));
			break;
		case 9:
			startActivity(new Intent(VediPronosticiActivity.this, SmistaInserisciPronosticoActivity.class));
			finish();
			break;
		case 10:
			startActivity(new Intent(VediPronosticiActivity.this, SmistaVediPronosticiActivity.class));
			finish();
			break;
		case 11:
			startActivity(new Intent(VediPronosticiActivity.this, StatisticheActivity.class));
			finish();
			break;
		case 12:
			startActivity(new Intent(VediPronosticiActivity.this, StatisticheOldActivity.class));
			finish();
			break;
		case 13:
			new AsyncGoProfilo(VediPronosticiActivity.this).execute();
			break;
		default:
			break;
		}		
	}

    @Override
	public void onBackPressed() {
    	back();
	}

    /**
     * Back always goes to SmistaVediPronosticiActivity and finishes this activity, instead of
     * using the default back stack.
     */
    private void back() {
		startActivity(new Intent(VediPronosticiActivity.this, SmistaVediPronosticiActivity.class));
		finish();
    }
	
	/**
	 * Loads the prediction rows for one real matchday number, given to the constructor, for the
	 * current user, league and team in DaGame.
	 */
	private class AttemptGetElencoPronostici extends AsyncTask<String, String, String> {

		private ArrayList<HashMap<String, String>> result;
		private int idGiornataCalcolo;
		/**
		 * Set on a network or encoding failure; result stays null in that case.
		 */
		private boolean problemi;
		
		public AttemptGetElencoPronostici(int idGiornataCalcolo) {
			this.idGiornataCalcolo = idGiornataCalcolo;
		}

		@Override
		protected void onPreExecute() {
			// Clearing first, and showing only the latest load, keeps rows from different days from
			// mixing.
			adapter.clear();
			elencoCorrente = this;
			loadingMore = true;
			problemi = false;
		}

		@Override
		protected String doInBackground(String... args) {
			// Each exception type shows its own toast on the UI thread. doInBackground then
			// returns "OK" whatever happened, so onPostExecute relies on problemi rather than on
			// the return value.
			PronosticoController pr = new PronosticoController();
			try {
				result = pr.getElencoPronostici(DaGame.idUtente, DaGame.idLegaPronostico, DaGame.idSquadraPronostico, idGiornataCalcolo);
			} catch (UnsupportedEncodingException | ClientProtocolException e) {
				// Toasts must be shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
				loadingMore = false;	
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
				loadingMore = false;
			}
			return "OK";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A newer load has replaced this one, so its rows would belong to another day.
			if (this != elencoCorrente) {
				return;
			}
			if (!problemi) {
			    displayDati(this.result);
			}
			else {
				Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
			}
		}
	}
	    
	/**
	 * Asks RisultatiController whether league results exist for a matchday. If they do, it loads
	 * that day's predictions; if not, it removes the footer and shows a toast.
	 */
	private class AttemptVerificaRisultatiDisponibili extends AsyncTask<String, String, String> {

		private boolean result;
		private int idGiornataCalcolo;
		private boolean problemi;

		public AttemptVerificaRisultatiDisponibili(int idGiornataCalcolo) {
			this.idGiornataCalcolo = idGiornataCalcolo;
		}
		
		@Override
		protected void onPreExecute() {
			adapter.clear();
			loadingMore = true;
			problemi = false;
		}

		@Override
		protected String doInBackground(String... args) {
			RisultatiController rc = new RisultatiController();
			try {
				// result keeps its default false if the call throws, but problemi is set then, so
				// onPostExecute takes the error branch.
				result = rc.isEmptyCalcolaLega(DaGame.idLegaPronostico, idGiornataCalcolo);
			} catch (UnsupportedEncodingException | ClientProtocolException e) {
				// Toasts must be shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
				loadingMore = false;	
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
				loadingMore = false;
			}
			
			// The boolean is returned as text and compared with "true" in onPostExecute.
			return String.valueOf(result);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!problemi) {
			    if (result.equals("true"))
			    {
			    	DaGame.backDettaglioPronosticoActivity = "pronostici";
					DaGame.arrivoDa = "vediPronosticiActivity";
					// Uses the selection stored in DaGame when the check finishes, converted to a
					// real matchday, not idGiornataCalcolo.
					new AttemptGetElencoPronostici(DaGame.giornataSelezionataPronostico+(DaGame.giornataInizioLegaPronostico - 1)).execute();
			    }
			    else {
			    	lisPronostici.removeFooterView(loadMoreViewPronostici);
			    	Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.vediRisultatiNonDisponibili)), Toast.LENGTH_LONG).show();
			    }
			}
			else {
				Toast.makeText(VediPronosticiActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * An empty result only sets stopLoading. Otherwise each row is appended in order and the list
	 * is refreshed. The footer is removed in both cases, and removing it again when it is already
	 * gone has no effect.
	 */
	private void displayDati(ArrayList<HashMap<String, String>> res) {
		if (res.size() == 0) {
			stopLoading = true;
		}
		else {
			for (int i = 0; i < res.size(); i++) {
				adapter.add(res.get(i));
			}
			
			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
		
		lisPronostici.removeFooterView(loadMoreViewPronostici);		
	}
}
