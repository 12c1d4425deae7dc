/*
 * Screen for creating a fantasy league: the user fills in name, password, start and end matchday
 * and member count, and picks four options from spinners. Spinner listeners write the chosen
 * positions straight into static fields of DaGame, and the text fields are copied into this
 * activity's String fields. On a button press, the AttemptCreaLega task re-validates everything on
 * the UI thread, calls LegaController.creaLega in the background, then maps the numeric outcome to
 * a toast. The drawer, the help menu item and the back key all leave by starting another activity
 * and finishing this one, with one drawer entry as the exception.
 */
package com.nornero.fantascorepro.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class CreaLegaActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
	private EditText editNome;
	private EditText editPassword;
	private EditText editInizio;
	private EditText editFine;
	private EditText editMembri;
	private Spinner spinnerCompetizione;
	private Spinner spinnerModalita;
	private Spinner spinnerCapitano;
	private Spinner spinnerModificatore;
	private int tipoCompetizione;
	private String nome;
	private String password;
	private String inizio;
	private String fine;
	private String membri;
	private Button creaLega;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crea_lega);
		
		//** Se sono qui significa che si e' sloggato, quindi logout da facebook e torno alla SplashScreenActivity per registrarmi di nuovo
		if ( DaGame.idUtente <= 0 ) {
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			Intent intent = new Intent(CreaLegaActivity.this, SplashScreenActivity.class);
			startActivity(intent);
			finish();
		} else {
			TextView lblIstruzioni = (TextView)findViewById(R.id.lblIstruzioni);
			lblIstruzioni.setText(Html.fromHtml(getString(R.string.creaLegaLblIstruzioni)));
			
			editNome = (EditText)findViewById(R.id.nomeLega);
			editPassword = (EditText)findViewById(R.id.passwordLega);
			editInizio = (EditText)findViewById(R.id.inizio);
			editFine = (EditText)findViewById(R.id.fine);
			editMembri = (EditText)findViewById(R.id.membri);
			spinnerCompetizione = (Spinner)findViewById(R.id.spinnerCompetizione);
			spinnerModalita = (Spinner)findViewById(R.id.spinnerModalita);
			spinnerCapitano = (Spinner)findViewById(R.id.spinnerCapitano);
			spinnerModificatore = (Spinner)findViewById(R.id.spinnerModificatore);
		    spinnerCompetizione.getBackground().setColorFilter(getResources().getColor(R.color.com_facebook_blue),PorterDuff.Mode.SRC_ATOP);
		    
		    // Listeners are attached before the adapters are set, so the spinners' initial
		    // selection of position 0 (the prompt entry) is also written to DaGame. That gives 0
		    // or -1, which AttemptCreaLega treats as "not chosen".
		    addListener();
			addItemsOnSpinner();
			
		    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        getSupportActionBar().setDisplayShowHomeEnabled(true);
	 
	        FragmentDrawer drawerFragment = (FragmentDrawer)
	                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
	        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
	        drawerFragment.setDrawerListener(this);
	        
	        // Resetto la disposizione del titolo
	        getSupportActionBar().setTitle("");
	        TextView title = (TextView) findViewById(R.id.toolbar_title);
	        title.setText(getString(R.string.creaLegaLblTitolo));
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
        	// The current class is stored in DaGame.classeHelp before this activity finishes, so
        	// the help screen has a record of which screen opened it.
        	DaGame.classeHelp = CreaLegaActivity.class;
        	Intent intent = new Intent(CreaLegaActivity.this, HelpActivity.class);
        	startActivity(intent);
        	finish();
        }
 
        return super.onOptionsItemSelected(item);
    }
	
	// Click sul drawer
	@Override
	public void onDrawerItemSelected(View view, int position) {
		displayView(position);
	}
	/**
	 * Maps a drawer row index to a destination; positions 2 and any unlisted index fall to default
	 * and do nothing. Cases 1 and 13 run async tasks and leave this activity open, case 8 starts
	 * its activity without finish(), and every other case replaces this screen.
	 */
	private void displayView(int position) {
		switch (position) {
		case 0:
			Intent intent = new Intent(CreaLegaActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case 1:
			new GestioneSquadreNoLega(CreaLegaActivity.this).execute();
			break;
		case 3:
			intent = new Intent(CreaLegaActivity.this, SmistaCreaSquadraActivity.class);
			startActivity(intent);
			finish();
			break;
		case 4:
			intent = new Intent(CreaLegaActivity.this, ListaLegheUtenteActivity.class);
			startActivity(intent);
			finish();
			break;
		case 5:
			intent = new Intent(CreaLegaActivity.this, ClassificaLegaActivity.class);
			startActivity(intent);
			finish();
			break;
		case 6:
			intent = new Intent(CreaLegaActivity.this, ClassificaGeneraleActivity.class);
			startActivity(intent);
			finish();
			break;
		case 7:
			intent = new Intent(CreaLegaActivity.this, SmistaInviaFormazioneActivity.class);
			startActivity(intent);
			finish();
			break;
		case 8:
			intent = new Intent(CreaLegaActivity.this, SmistaVediFormazioniActivity.class);
			startActivity(intent);
			break;
		case 9:
			intent = new Intent(CreaLegaActivity.this, SmistaInserisciPronosticoActivity.class);
			startActivity(intent);
			finish();
			break;
		case 10:
			intent = new Intent(CreaLegaActivity.this, SmistaVediPronosticiActivity.class);
			startActivity(intent);
			finish();
			break;
		case 11:
			intent = new Intent(CreaLegaActivity.this, StatisticheActivity.class);
			startActivity(intent);
			finish();
			break;
		case 12:
			intent = new Intent(CreaLegaActivity.this, StatisticheOldActivity.class);
			startActivity(intent);
			finish();
			break;
		case 13:
			new AsyncGoProfilo(CreaLegaActivity.this).execute();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Wires the create button and the four spinner listeners; it must run after editNome and the
	 * spinners are looked up in onCreate, since it dereferences them.
	 */
	private void addListener() {
		creaLega = (Button) findViewById(R.id.creaLega);
		creaLega.setText(Html.fromHtml(getString(R.string.creaLegaBtn)));
		// A null transformation method stops the button from applying its default text
		// transformation (such as all caps) to the HTML-formatted label.
		creaLega.setTransformationMethod(null);
		creaLega.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This first check covers only the five text fields; the spinner choices are
				// checked later in onPreExecute, so a press with a blank spinner still creates the
				// task and briefly disables the button.
				if (!editNome.getText().toString().equalsIgnoreCase("") && !editPassword.getText().toString().equalsIgnoreCase("") &&
					!editInizio.getText().toString().equalsIgnoreCase("") && !editFine.getText().toString().equalsIgnoreCase("") && !editMembri.getText().toString().equalsIgnoreCase("")){
					new AttemptCreaLega(CreaLegaActivity.this).execute();
				} else {
					Toast toast = Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.campiMancanti)), Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		
		spinnerCompetizione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int val, long id) {
            	// Competition and mode store the raw position, so the prompt at index 0 stays 0
            	// and the real choices become 1..3 and 1..2.
            	DaGame.idCompetizione = val;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
		
		spinnerModalita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int val, long id) {
            	DaGame.idModalita = val;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
		
		spinnerCapitano.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int val, long id) {
            	// Subtracting one turns the three entries into -1/0/1: prompt gives -1, "No"
            	// (index 1) gives 0, "Sì" (index 2) gives 1. The modifier spinner below uses the
            	// same mapping.
            	DaGame.usaCapitano = val-1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
		
		spinnerModificatore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int val, long id) {
            	DaGame.modificatore = val-1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
	}
	
	/**
	 * Each list puts a prompt string at index 0, so a spinner's position equals the value the
	 * listeners store: positions for competition and mode, position minus one for captain and
	 * modifier. Reordering these entries changes the codes sent to creaLega.
	 */
	public void addItemsOnSpinner() {
		List<String> listCompetizione = new ArrayList<String>();
		
		listCompetizione.add(getString(R.string.promptSpinnerCompetizione));
		listCompetizione.add(getString(R.string.creaLegaCompetizioneCalendario));
		listCompetizione.add(getString(R.string.creaLegaCompetizioneTutti));
		listCompetizione.add(getString(R.string.creaLegaCompetizioneFormula));
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_lega, listCompetizione);
		dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		spinnerCompetizione.setAdapter(dataAdapter);
		
		List<String> listModalita = new ArrayList<String>();
		
		listModalita.add(getString(R.string.promptSpinnerModalita));
		listModalita.add(getString(R.string.smistaPronosticiModalitaPerdere));
		listModalita.add(getString(R.string.smistaPronosticiModalitaVincere));
		
		dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_lega, listModalita);
		dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		spinnerModalita.setAdapter(dataAdapter);
		
		List<String> listUsaCapitano = new ArrayList<String>();
		
		listUsaCapitano.add(getString(R.string.promptSpinnerCapitano));
		listUsaCapitano.add(getString(R.string.alertBtnNo));
		listUsaCapitano.add(getString(R.string.alertBtnSi));
		
		dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_lega, listUsaCapitano);
		dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		spinnerCapitano.setAdapter(dataAdapter);
		
		List<String> listModificatore = new ArrayList<String>();
		
		listModificatore.add(getString(R.string.promptSpinnerModificatore));
		listModificatore.add(getString(R.string.alertBtnNo));
		listModificatore.add(getString(R.string.alertBtnSi));
		
		dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_lega, listModificatore);
		dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		spinnerModificatore.setAdapter(dataAdapter);
	}
    
    @Override
    public void onBackPressed() {
    	back();
    }
    
    /**
     * Back always opens MainActivity and finishes, rather than returning to whatever screen came
     * before.
     */
    private void back() {
		Intent intent = new Intent(CreaLegaActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
    
    /**
     * Toggling clickability instead of enabled state keeps the button looking the same while a
     * creation request is pending.
     */
    private void disableButtons() { creaLega.setClickable(false); }
    private void enableButtons() { creaLega.setClickable(true); }
    
    //*******************************************************************************************************
    class AttemptCreaLega extends AsyncTask<String, String, String> {
		/**
		 * Created only when validation passes, so it stays null for a task cancelled in
		 * onPreExecute.
		 */
		private ProgressDialog pDialog;
		private LegaController controller = null;
	    /**
	     * Stays 0 if creaLega throws, and is read directly by onPostExecute rather than through
	     * the returned string.
	     */
	    private long result;
	    /**
	     * Set by doInBackground when a network or encoding exception occurs, so onPostExecute
	     * shows a failure toast instead of interpreting result.
	     */
	    private boolean problemi = false;
	    private Activity activity;
		
	    public AttemptCreaLega(Activity activity) {
			this.activity = activity;
			this.controller = new LegaController();
			// The button is disabled as soon as the task object is built, before execute(); every
			// rejecting branch in onPreExecute and onPostExecute re-enables it.
			disableButtons();
		}
		
	    // Before starting background thread Show Progress Dialog
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
	        
	        // The field text is copied into the activity's String fields here, on the UI thread,
	        // because doInBackground reads those fields and must not touch the views.
	        nome = editNome.getText().toString();
			password = editPassword.getText().toString();
			inizio = editInizio.getText().toString();
			fine = editFine.getText().toString();
			membri = editMembri.getText().toString();
			
			// Rechecks the text fields and also the spinner codes stored in DaGame: competition or
			// mode 0 and captain or modifier -1 all mean the prompt is still selected.
			if (nome.equals("") || password.equals("") || inizio.equals("") || fine.equals("") || membri.equals("") ||
				DaGame.idCompetizione == 0 || DaGame.idModalita == 0 || DaGame.usaCapitano == -1 || DaGame.modificatore == -1) {
				Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.campiMancanti)), Toast.LENGTH_LONG);
	            toast.show();
	            enableButtons();
				// A cancelled AsyncTask ends in onCancelled instead of onPostExecute, so the
				// missing pDialog is never dismissed and the button is re-enabled here instead.
				cancel(true);
			} else if (!inizio.matches("\\d{1,9}") || Integer.parseInt(inizio) <= 0) {
				Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaInizioNonValido)), Toast.LENGTH_LONG);
	            toast.show();
	            enableButtons();
	            cancel(true);
			} else if (!fine.matches("\\d{1,9}") || Integer.parseInt(fine) > 38) {
				Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaFineNonValida)), Toast.LENGTH_LONG);
	            toast.show();
	            enableButtons();
	            cancel(true);
			} else if (Integer.parseInt(inizio) > Integer.parseInt(fine)) {
				Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaDateNonValide)), Toast.LENGTH_LONG);
	            toast.show();
	            enableButtons();
	            cancel(true);
			} else if (!membri.matches("\\d{1,9}") || Integer.parseInt(membri) <= 0) {
				Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaMembriNonValidi)), Toast.LENGTH_LONG);
	            toast.show();
	            enableButtons();
	            cancel(true);
			} else {
		        pDialog = new ProgressDialog(CreaLegaActivity.this);
		        pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
		        pDialog.setIndeterminate(false);
		        pDialog.setCancelable(true);
		        pDialog.show();
			}
			
			// Reset on every run so an error flag from a previous task on the same object cannot
			// leak through.
			problemi = false;
	    }
		
	    // Background task
	    @Override
	    protected String doInBackground(String... args) {
	    	try {
	    		// The numeric strings were validated in onPreExecute, so these parses succeed. The
	    		// four DaGame values are read here, on the background thread, at the moment the
	    		// request is made.
	    		result = controller.creaLega(nome, password, DaGame.idUtente, Integer.parseInt(inizio), Integer.parseInt(fine), Integer.parseInt(membri), DaGame.idCompetizione, DaGame.idModalita, DaGame.usaCapitano, DaGame.modificatore);
			} catch (UnsupportedEncodingException | ClientProtocolException e) {
				// I Toast vanno mostrati sul thread UI
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG);
						toast.show();
					}
				});
	            problemi = true;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)), Toast.LENGTH_LONG);
						toast.show();
					}
				});
	            problemi = true;
			}
		
	    	// On an exception result is still 0, but onPostExecute checks problemi first, so that
	    	// 0 is not read as the server's "0".
	    	return String.valueOf(result);
	    }
	    
	    // After completing background task dismiss the progress dialog and show the result
		@Override
	    protected void onPostExecute(String esito) {
	        enableButtons();

			// Reached only when validation passed, so pDialog is non-null here.
			pDialog.dismiss();
	        if (!problemi) {
		        // Result 1 means success, and only the text fields are cleared; the spinners and
		        // DaGame values keep their choices for another league. Result 0 shows the generic
		        // failure, -1 shows "name already exists", and any other value shows no message.
		        if (String.valueOf(result).equals("1")) {
		        	Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaOk)), Toast.LENGTH_LONG);
		            toast.show();
		            
			        editNome.setText("");
			        editPassword.setText("");
			        editInizio.setText("");
			        editFine.setText("");
			        editMembri.setText("");
		        }
		    	else if (String.valueOf(result).equals("0")) {
		    		Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaKo)), Toast.LENGTH_LONG);
		            toast.show();
		        }
		        else if (String.valueOf(result).equals("-1")) {
		        	Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaNomeGiaEsistente)), Toast.LENGTH_LONG);
		            toast.show();
		        }
	        } else {
	        	// After a connection error the user sees two toasts: the specific one posted from
	        	// doInBackground and this generic failure.
	        	Toast toast=Toast.makeText(CreaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaKo)), Toast.LENGTH_LONG);
	            toast.show();	
	        }
	    }
	}
}
