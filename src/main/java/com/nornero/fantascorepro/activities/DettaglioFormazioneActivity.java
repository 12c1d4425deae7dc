/*
 * Shows one submitted fantasy-football lineup: its players, grouped into starters and reserves,
 * its submission time and its total score. Two AsyncTasks fetch the lineup rows and the score
 * through FormazioneController, in parallel, and write into the views found in onCreate. The ids
 * to load come from static DaGame state. When DaGame.idCompetizione is 1, two buttons switch
 * between the lineups in idFormazione1 and idFormazione2; otherwise the buttons are hidden and
 * only idFormazione is loaded. A user id of zero or less sends the user back to the splash screen
 * before any view is set up.
 */
package com.nornero.fantascorepro.activities;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.DettaglioFormazioneAdapter;
import com.nornero.fantascorepro.controllers.FormazioneController;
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

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Also receives navigation drawer clicks through FragmentDrawerListener and turns each position
 * into a screen change.
 */
public class DettaglioFormazioneActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener
{
	//View
	private TextView nome, ruolo, dataIns, voto, fantaVoto, punteggio, lblPunteggio;
	/**
	 * List of player rows backed by the adapter, with a loading row as its footer until the first
	 * lineup answer is shown.
	 */
	private ListView lisRisultati;
	private Button btn1, btn2;
	private RelativeLayout layButtons;
	
	//Oggetti supporto
	private boolean loadingMore, stopLoading;
	/**
	 * Footer row inflated from row_load_more. displayDati removes it on every call and nothing
	 * adds it back, so later reloads show no loading row.
	 */
	private View loadMoreViewRisultati;
	/**
	 * Holds the rows on screen. AttemptDettaglioFormazione clears it before each load, and
	 * displayDati refills it with header rows mixed in.
	 */
	private DettaglioFormazioneAdapter adapter;
	private ArrayList<HashMap<String, String>> itemRisultato;
	
	//LifeCycle methods
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dettaglio_formazione);		
		
		// With no logged-in user the Facebook session is closed and the splash screen is opened.
		// The SDK is initialised first so that LoginManager can be used, and finish() stops this
		// screen from staying on the stack.
		if(DaGame.idUtente <= 0)
		{
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			startActivity(new Intent(DettaglioFormazioneActivity.this, SplashScreenActivity.class));
			finish();
		}
		else
		{
            dataIns = (TextView)findViewById(R.id.lblDataIns);
            ruolo = (TextView)findViewById(R.id.ruolo);
            nome = (TextView)findViewById(R.id.nome);
            voto = (TextView)findViewById(R.id.voto);
            fantaVoto = (TextView)findViewById(R.id.fantaVoto);
            lblPunteggio = (TextView)findViewById(R.id.lblPunteggio);
            // Html.fromHtml followed by toString keeps only the plain text of the string resource
            // and drops its markup.
            lblPunteggio.setText(Html.fromHtml(getString(R.string.dettFormazioneLblPunteggio)).toString());
            punteggio =(TextView)findViewById(R.id.punteggio);
            layButtons = (RelativeLayout)findViewById(R.id.layButtons);
            btn1 = (Button)findViewById(R.id.btn1);
            btn2 = (Button)findViewById(R.id.btn2);

            // Inizializzo la toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Recupero un riferimento al fragment drawer
            FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

            // Setup del drawer
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);

            // The built-in title is blanked so that only the custom toolbar_title TextView shows
            // the heading.
            getSupportActionBar().setTitle("");
            TextView toptext = (TextView) findViewById(R.id.toolbar_title);
            toptext.setText(Html.fromHtml(getString(R.string.dettFormazioneLblTitolo)).toString());

            lisRisultati = (ListView)findViewById(R.id.lisRisultati);
            itemRisultato = new ArrayList<HashMap<String, String>>();
            adapter = new DettaglioFormazioneAdapter(this, itemRisultato);

            // Footer view
            LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
            loadMoreViewRisultati = inflater.inflate(R.layout.row_load_more, null, false);

            // The footer is added before setAdapter because older ListView versions accept footers
            // only while no adapter is set.
            lisRisultati.addFooterView(loadMoreViewRisultati);
            lisRisultati.setAdapter(adapter);
            itemRisultato = new ArrayList<HashMap<String, String>>();
            loadingMore = false;

            // Setting the listeners makes the buttons clickable, so it comes before the loads,
            // which disable them until the lineup answers.
            addListener();

            // Competition 1 has two lineups and a pair of switch buttons. The first lineup is
            // shown when it exists, otherwise the second one is loaded without checking whether
            // its id is also 0.
            if(DaGame.idCompetizione == 1)
            {
                if(DaGame.idFormazione1 != 0)
                {
                    new AttemptDettaglioFormazione(DaGame.idFormazione1).execute();
                    new AttemptGetPunteggioFormazione(DaGame.idFormazione1).execute();
                    // The selected button is fully opaque (255) and the other is drawn at 192 of
                    // 255, about 75%, so the highlight follows the lineup being loaded.
                    btn1.getBackground().setAlpha(255);
                    btn2.getBackground().setAlpha(192);
                }
                else
                {
                    new AttemptDettaglioFormazione(DaGame.idFormazione2).execute();
                    new AttemptGetPunteggioFormazione(DaGame.idFormazione2).execute();
                    btn1.getBackground().setAlpha(192);
                    btn2.getBackground().setAlpha(255);
                }
            }
            else
            {
                // In single-lineup competitions the button bar is hidden and the lineup id comes
                // from DaGame.idFormazione.
                layButtons = (RelativeLayout)findViewById(R.id.layButtons);
                layButtons.setVisibility(View.GONE);

                new AttemptDettaglioFormazione(DaGame.idFormazione).execute();
                new AttemptGetPunteggioFormazione(DaGame.idFormazione).execute();
            }
        }
	}
	
	//Supporto methods
	private void addListener()
	{
		// Listeners and labels are set only for the two-lineup competition. In other competitions
		// the buttons stay hidden.
		if(DaGame.idCompetizione == 1)
		{
			btn1.setText(DaGame.nome1);
			btn2.setText(DaGame.nome2);
			
			btn1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View thisView)
				{
					// An id of 0 means no lineup was submitted: the toast is shown, and the
					// highlight and the list stay on the lineup shown.
					if(DaGame.idFormazione1 != 0)
					{
						new AttemptDettaglioFormazione(DaGame.idFormazione1).execute();
						new AttemptGetPunteggioFormazione(DaGame.idFormazione1).execute();
						btn1.getBackground().setAlpha(255);
						btn2.getBackground().setAlpha(192);
					}
					else
						Toast.makeText(DettaglioFormazioneActivity.this, Html.fromHtml(getString(R.string.noFormazioneInserita)), Toast.LENGTH_LONG).show();
				}
			});
			
			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View thisView)
				{
					if(DaGame.idFormazione2 != 0)
					{
						new AttemptDettaglioFormazione(DaGame.idFormazione2).execute();
						new AttemptGetPunteggioFormazione(DaGame.idFormazione2).execute();
						btn1.getBackground().setAlpha(192);
						btn2.getBackground().setAlpha(255);
					}
					else
						Toast.makeText(DettaglioFormazioneActivity.this, Html.fromHtml(getString(R.string.noFormazioneInserita)), Toast.LENGTH_LONG).show();
				}
			});
		}
	}


	/**
	 * Inflates the main menu, which holds the help item handled below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Gestisco l'evento click sul tasto dell'aiuto
		if (item.getItemId() == R.id.imgHomeHelp)
		{
			// Stores this class in the shared DaGame state before this screen is finished and the
			// help screen is opened.
			DaGame.classeHelp = DettaglioFormazioneActivity.class;
			startActivity(new Intent(DettaglioFormazioneActivity.this, HelpActivity.class));
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDrawerItemSelected(View view, int position)
	{
		displayView(position);
	}

	private void displayView(int position)
	{
		// Each position starts its screen and finishes this one. The exceptions are 1 and 13,
		// which run tasks and leave this screen open, and 8, which starts the lineup chooser and
		// leaves this screen on the back stack.
		switch (position)
		{
			case 0:											//HomePage
				startActivity(new Intent(this, MainActivity.class));
				finish();
				break;
			case 1:											//Crea squadra no lega
				new GestioneSquadreNoLega(this).execute();
				break;
			case 2:											//Crea lega
				startActivity(new Intent(this, CreaLegaActivity.class));
				finish();
				break;
			case 3:											//Vedi/Crea squadre
				startActivity(new Intent(this, SmistaCreaSquadraActivity.class));
				finish();
				break;
			case 4:											//Vedi leghe
				startActivity(new Intent(this, ListaLegheUtenteActivity.class));
				finish();
				break;
			case 5:											//Vedi classifica
				startActivity(new Intent(this, ClassificaLegaActivity.class));
				finish();
				break;
			case 6:											//Vedi classifica generale
				startActivity(new Intent(this, ClassificaGeneraleActivity.class));
				finish();
				break;
			case 7:											//Inserisci formazione
				startActivity(new Intent(this, SmistaInviaFormazioneActivity.class));
				finish();
				break;
			case 8:											//Vedi formazione
				startActivity(new Intent(this, SmistaVediFormazioniActivity.class));
				break;
			case 9:											//Inserisci pronostico
				startActivity(new Intent(this, SmistaInserisciPronosticoActivity.class));
				finish();
				break;
			case 10:                                        //Vedi pronostico
				startActivity(new Intent(this, SmistaVediPronosticiActivity.class));
				finish();
				break;
			case 11:										//Statistiche
				startActivity(new Intent(this, StatisticheActivity.class));
				finish();
				break;
            case 12:                                        //Storico statistiche
                startActivity(new Intent(this, StatisticheOldActivity.class));
                finish();
                break;
			case 13:							            //Gestione profilo
				new AsyncGoProfilo(this).execute();
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		back();
	}

	private void back()
	{
		// The saved origin picks the results screen to go back to: "noCalendario" opens
		// VediRisultatiActivity and "calendario" opens the calendar version. Any other value only
		// finishes this screen.
		if(DaGame.backDettaglioFormazioneActivity.equals("noCalendario"))
			startActivity(new Intent(DettaglioFormazioneActivity.this, VediRisultatiActivity.class));
		else if(DaGame.backDettaglioFormazioneActivity.equals("calendario"))
			startActivity(new Intent(DettaglioFormazioneActivity.this, VediRisultatiCalendarioActivity.class));
		
		finish();
	}
	
	/**
	 * Called from the detail task's constructor, which runs on the UI thread where the click
	 * happens, so a second tap cannot start another load before onPostExecute calls enableButtons.
	 */
	private void disableButtons()
	{
		btn1.setClickable(false);
		btn2.setClickable(false);
	}
	
	private void enableButtons()
	{
		btn1.setClickable(true);
		btn2.setClickable(true);
	}
	
	private void displayDati(ArrayList<HashMap<String, String>> lista)
	{
		// An empty answer adds no rows and sets stopLoading. The footer is still removed at the
		// end of the method.
		if(lista.size() == 0)
			stopLoading = true;
		else
		{
			// Imposto il testo della data
			SimpleDateFormat dtFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
			// The server sends dataIns as Unix seconds taken from the first row. For example
			// "1500000000" becomes 1500000000000 ms, which is then formatted with the device's
			// default time zone and with no year.
			Long dateInMillis = Long.parseLong(lista.get(0).get("dataIns")) * 1000;
			Timestamp dataTimestamp = new Timestamp(dateInMillis);
			String dataText;
			
			// Only the formatting and the label update are inside the try. The number is parsed
			// before it.
			try
			{
				dataText = dtFormat.format(new Date(dataTimestamp.getTime()));
				dataIns.setText("Formazione inviata il ".concat(dataText));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Headers are added just before indexes 0 and 11, so the first 11 rows are listed as
			// starters. A 15-row lineup gives 17 adapter rows: a header, 11 players, a header and
			// 4 reserves.
			for (int i=0; i<lista.size(); i++)
			{
				if(i==0)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ruolo", "");
					map.put("nome", "TITOLARI:");
					map.put("voto", "");
					map.put("fantaVoto", "");
					  
					adapter.add(map);
				}
				if(i==11)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ruolo", "");
					map.put("nome", "RISERVE:");
					map.put("voto", "");
					map.put("fantaVoto", "");
					  
					adapter.add(map);
				}
				
				adapter.add(lista.get(i));
			}
			// One notify after the whole loop refreshes the ListView once instead of once per row.
			adapter.notifyDataSetChanged();

			loadingMore = false;
		}
		
		// Rimuovo la riga di loading
		lisRisultati.removeFooterView(loadMoreViewRisultati);
	}

	//AttemptDettaglioFormazione
	private class AttemptDettaglioFormazione extends AsyncTask<String, String, String>
	{
		//Dichiaro i componenti utilizzati
        private ArrayList<HashMap<String, String>> result;
        /**
         * The dialog is created in onPreExecute and dismissed in onPostExecute, both on the UI
         * thread.
         */
        private ProgressDialog pDialog;
        FormazioneController fController = new FormazioneController();
        private int idFormazione;
        
        //Variabili locali
       	private boolean problemi;
        
        /**
         * Each instance loads one lineup id and is started once with execute().
         */
        public AttemptDettaglioFormazione(int idFormazione)
        {
        	this.idFormazione = idFormazione;
        	
        	disableButtons();
        }
		
        @Override
        protected void onPreExecute()
        {
        	// The old rows are dropped before the request starts, so while the dialog is up the
        	// list is empty instead of showing the previous lineup.
        	adapter.clear();
        	
        	problemi = false;

        	//Imposto e avvio la ProgressDialog
			pDialog = new ProgressDialog(DettaglioFormazioneActivity.this);
			pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
			pDialog.setIndeterminate(false);
			// Cancelling the dialog only hides it. The task is not cancelled and still fills the
			// list when it finishes.
			pDialog.setCancelable(true);
			pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) 
        {
        	// Only the four network exception types below are caught. Any of them leaves result
        	// unset and sets problemi.
        	try
        	{
        		//Chiamo il metodo del Controller per ricercare la formazione
            	result = fController.getDettaglioFormazione(idFormazione);
        	}
        	catch (UnsupportedEncodingException | ClientProtocolException e)
        	{
        		// I Toast vanno mostrati sul thread UI
        		runOnUiThread(new Runnable()
        		{
        			@Override
        			public void run()
        			{
        				Toast.makeText(DettaglioFormazioneActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
        			}
        		});
    			// doInBackground always returns "OK", so the outcome travels to onPostExecute
    			// through problemi, which AsyncTask reads after this method ends.
    			problemi = true;
    			loadingMore = false;
        	}
        	catch (SocketTimeoutException | ConnectTimeoutException e)
        	{
        		runOnUiThread(new Runnable()
        		{
        			@Override
        			public void run()
        			{
        				Toast.makeText(DettaglioFormazioneActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)), Toast.LENGTH_LONG).show();
        			}
        		});
        		problemi = true;
    			loadingMore = false;
        	}
        	
        	return "OK";
        }
        
        @Override
        protected void onPostExecute(String result)
        {
        	// Buttons are re-enabled on success and on failure alike, so the user can retry after
        	// a network error.
        	enableButtons();
        	
			pDialog.dismiss();
        	
        	// On failure the list stays empty and a second error toast is shown after the one
        	// posted from doInBackground.
        	if(!problemi)
        		displayDati(this.result);
            else
            	Toast.makeText(DettaglioFormazioneActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
        }
    }
	
	//AttemptGetPunteggioFormazione
	private class AttemptGetPunteggioFormazione extends AsyncTask<String, String, String>
	{
		//Dichiaro i componenti utilizzati
        private double result;
        /**
         * Runs alongside AttemptDettaglioFormazione with no shared dialog and no button locking,
         * so the score can arrive before or after the player rows.
         */
        FormazioneController fController = new FormazioneController();
        private int idFormazione;
        
        //Variabili locali
       	private boolean problemi;
        
        public AttemptGetPunteggioFormazione(int idFormazione)
        {
        	this.idFormazione = idFormazione;
        }
		
        @Override
        protected void onPreExecute()
        {
        	// Reset per run so that the flag only reflects this request.
        	problemi = false;
        }

        @Override
        protected String doInBackground(String... args) 
        {
        	try
        	{
        		//Chiamo il metodo del Controller per ricercare il punteggio della formazione
            	result = fController.getPunteggioFormazione(idFormazione, DaGame.idLega);
        	}
        	catch (UnsupportedEncodingException | ClientProtocolException e)
        	{
        		// I Toast vanno mostrati sul thread UI
        		runOnUiThread(new Runnable()
        		{
        			@Override
        			public void run()
        			{
        				Toast.makeText(DettaglioFormazioneActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
        			}
        		});
    			problemi = true;
    			loadingMore = false;
        	}
        	catch (SocketTimeoutException | ConnectTimeoutException e)
        	{
        		runOnUiThread(new Runnable()
        		{
        			@Override
        			public void run()
        			{
        				Toast.makeText(DettaglioFormazioneActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)), Toast.LENGTH_LONG).show();
        			}
        		});
        		problemi = true;
    			loadingMore = false;
        	}
        	
        	return "OK";
        }
        
        @Override
        protected void onPostExecute(String result)
        {
        	// On failure the score label keeps whatever text it already had. On success the double
        	// is shown as Java prints it, so 72.5 becomes "72.5" and 70 becomes "70.0".
        	if(!problemi)
        		punteggio.setText(String.valueOf(this.result));
        }
    }
}
