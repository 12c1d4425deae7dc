/*
 * Lets the user fill a 25-slot squad for the selected league and submit it. The lower list holds
 * fixed role slots, and the upper list holds player search results fetched through LegaController
 * by background tasks. On create, the screen redirects away when no user or league id is set;
 * otherwise it fills the slots with placeholders, loads the saved squad and wires the listeners. A
 * player is placed in two taps: a result tap copies it into the shared DaGame.itemRosaScelto map,
 * and a tap on an empty or filled slot of the same role places it there. Submission counts the
 * filled slots per role, asks the controller to validate the counts, then sends every slot id as
 * one comma-separated string.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.CalciatoreRosaDTOAdapter;
import com.nornero.fantascorepro.controllers.LegaController;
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

public class InserisciRosaActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

	private ListView lisCalciatoriTrovati;
	private CalciatoreRosaDTOAdapter adapterCalciatoriTrovati;
	private ArrayList<HashMap<String, String>> itemCalciatoreTrovato;
	private ListView lisRosa;
	private CalciatoreRosaDTOAdapter adapterRosa;

	private ScrollView scroll1;
	private ImageView cerca;
	private ImageView inviaRosa;

	private EditText editCalciatore;

	private Spinner spinner;

	private boolean loadingMore;
	private boolean stopLoading;
	/**
	 * Footer row inflated once in onCreate; displayDati and displayDatiRosa remove it from their
	 * lists after each load.
	 */
	private View loadMoreViewCalciatori;
	/**
	 * Text of the spinner entry last reported as selected, sent with the typed name by
	 * AttemptCerca; null until the spinner reports a selection.
	 */
	private String compagineScelta; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inserisci_rosa);

		// A non-positive user id logs out of Facebook and returns to the splash screen. The SDK is
		// initialised before LoginManager is used, and finish() keeps Back from returning here.
		if (DaGame.idUtente <= 0) {
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();

			Intent intent = new Intent(this, SplashScreenActivity.class);
			startActivity(intent);
			finish();
		} else if (DaGame.idLega == 0) {
			Intent intent = new Intent(this, ListaLegheUtenteActivity.class);
			startActivity(intent);
			finish();
		} else {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			getSupportActionBar().setDisplayShowHomeEnabled(true);

			FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_navigation_drawer);
			drawerFragment.setUp(R.id.fragment_navigation_drawer,
					(DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
			drawerFragment.setDrawerListener(this);

			// Keeps the soft keyboard closed when the screen opens, even though the search box is
			// an EditText.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			getSupportActionBar().setTitle("");
			TextView title = (TextView) findViewById(R.id.toolbar_title);

			// A non-empty league name gets the screen title; an empty one shows the
			// select-a-league prompt instead.
			if (!DaGame.nomeLega.equals("")) {
				title.setText(Html.fromHtml(
						getString(R.string.inserisciRosaLblTitolo)).toString());
			} else {
				title.setText(Html.fromHtml(
						getString(R.string.alertSelezionaLega)).toString());
			}

			lisRosa = (ListView) findViewById(R.id.lisRosa);

			itemCalciatoreTrovato = new ArrayList<>();
			adapterCalciatoriTrovati = new CalciatoreRosaDTOAdapter(this, itemCalciatoreTrovato);

			ArrayList<HashMap<String, String>> itemRosa = new ArrayList<>();
			// Each adapter gets its own list, so clearing search results never touches the squad
			// slots.
			adapterRosa = new CalciatoreRosaDTOAdapter(this, itemRosa);

			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			loadMoreViewCalciatori = inflater.inflate(R.layout.row_load_more,
					null, false);

			lisRosa.setAdapter(adapterRosa);

			itemCalciatoreTrovato = new ArrayList<HashMap<String, String>>();
			loadingMore = false;

			// 25 empty slots: 3 P, 8 D, 8 C, 6 A
			for (int i = 0; i < 25; i++) {
				HashMap<String, String> map = new HashMap<>();
				
				map.put("id", "0");
				map.put("nome", "");
				map.put("compagine", "");
				map.put("titolare", "");

				// Bounds are inclusive, so i = 10 is the last D slot and i = 11 the first C slot.
				// The title flag is stored empty and is not read here.
				if(isBetween(i, 0, 2)) {
					map.put("ruolo", "P");
			    } else if(isBetween(i, 3, 10)) {
			        map.put("ruolo", "D");
			    } else if(isBetween(i, 11, 18)) {
			        map.put("ruolo", "C");
			    } else {
			        map.put("ruolo", "A");
			    }
						
				adapterRosa.add(map);
			}

			adapterRosa.notifyDataSetChanged();

			lisCalciatoriTrovati = (ListView) findViewById(R.id.lisCalciatoriTrovati);
			lisCalciatoriTrovati.setAdapter(adapterCalciatoriTrovati);
			lisCalciatoriTrovati.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			editCalciatore = (EditText) findViewById(R.id.editCalciatore);			

			cerca = (ImageView) findViewById(R.id.imgCerca);
			inviaRosa = (ImageView) findViewById(R.id.imgInviaRosa);

			scroll1 = (ScrollView) findViewById(R.id.scroll1);

			// Runs after the placeholders are added. A non-empty server result replaces all 25
			// placeholders; an empty one leaves them in place.
			new AttemptGetRosaUtenteLega().execute();

			addListeners();
			addListenerSpinner();
			addItemsOnSpinner();
		}
	}

	/**
	 * Registers the spinner callback that stores the chosen team name; onNothingSelected keeps
	 * whatever value was stored before.
	 */
	public void addListenerSpinner() {

		spinner = (Spinner) (findViewById(R.id.spinner));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				compagineScelta =   parent.getItemAtPosition(pos).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Metodo per popolare lo spinner
	 */
	public void addItemsOnSpinner() {

		spinner = (Spinner) (findViewById(R.id.spinner));

		// The first entry, "TUTTE", is passed to the search like any team name; its handling is
		// left to LegaController.
		List<String> list = new ArrayList<String>();
		list.add("TUTTE");
		list.add("ATALANTA");
		list.add("BOLOGNA");
		list.add("CAGLIARI");
		list.add("EMPOLI");
		list.add("FIORENTINA");
		list.add("GENOA");
		list.add("INTER");
		list.add("JUVENTUS");
		list.add("LAZIO");
		list.add("MILAN");
		list.add("NAPOLI");
		list.add("ROMA");
		list.add("SALERNITANA");
		list.add("SAMPDORIA");
		list.add("SASSUOLO");	
		list.add("SPEZIA");

		list.add("TORINO");
		list.add("UDINESE");
		list.add("VENEZIA");
		list.add("VERONA"); 
		// The closed spinner and its dropdown rows use different layouts.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.spinner_inserisci_pronostico_item, list);
		adapter.setDropDownViewResource(R.layout.dropdown_item);
		spinner.setAdapter(adapter);

	}


	/**
	 * Wires the search icon, the submit icon and the two-tap placement between the result list and
	 * the squad list.
	 */
	public void addListeners() {
		cerca.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once, so a fast second tap cannot start another search before
				// onPreExecute disables both icons; onPostExecute re-enables them.
				cerca.setClickable(false);

				// The keyboard is hidden through the focused view's window token, so nothing is
				// done when no view has focus.
				View inputFocusview = getCurrentFocus();
				if (inputFocusview != null) {
					InputMethodManager inputManager = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(inputFocusview.getWindowToken(), 0);
				}

				new AttemptCerca().execute();

			}
		});

		inviaRosa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the icons happens in the task's constructor, before validation runs in
				// onPreExecute.
				new AttemptInviaRosa().execute();										
			}
		});


		lisCalciatoriTrovati.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
									long id) {
				HashMap<String, String> item = (HashMap<String, String>) parent
						.getItemAtPosition(pos);

				// The shared map is created on first use and cleared, so only the latest tapped
				// player is pending. Its values are copied into it, not linked to the result row.
				if(DaGame.itemRosaScelto==null){
					DaGame.itemRosaScelto = new HashMap<>();
				}
				DaGame.itemRosaScelto.clear();

				DaGame.itemRosaScelto.put("id", item.get("id"));
				DaGame.itemRosaScelto.put("ruolo", item.get("ruolo"));
				DaGame.itemRosaScelto.put("nome", item.get("nome"));
				DaGame.itemRosaScelto.put("compagine", item.get("compagine"));

				// Highlights the tapped result row as the pending pick.
				view.setActivated(true);

			}
		});




		lisRosa.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
									long id) {

				HashMap<String, String> item = (HashMap<String, String>) parent
						.getItemAtPosition(pos);

				// Created here too, because a slot may be tapped before any search result.
				if(DaGame.itemRosaScelto==null){
					DaGame.itemRosaScelto = new HashMap<>();
				}

				// tapping a filled slot with nothing selected empties it
				if(!adapterRosa.getItem(pos).get("nome").equals("") && DaGame.itemRosaScelto.size()==0){
					adapterRosa.getItem(pos).put("id", "0");
					adapterRosa.getItem(pos).put("nome", "");
					adapterRosa.getItem(pos).put("compagine", "");

					adapterRosa.notifyDataSetChanged();
					DaGame.itemRosaScelto.clear();

				}else if(DaGame.itemRosaScelto!=null && item.get("ruolo").equals(DaGame.itemRosaScelto.get("ruolo")) ){

					// the same player cannot be placed twice
					boolean trovato = false;
					// Ids are compared as strings across all 25 slots. If the player already sits
					// in slot 20, tapping slot 21 changes nothing and the pick stays pending.
					for(int i=0;i<25 && !trovato;i++){
						if(DaGame.itemRosaScelto.get("id").equals(adapterRosa.getItem(i).get("id"))){
							trovato = true;
						}
					}

					if(!trovato) {

						adapterRosa.getItem(pos).put("id", DaGame.itemRosaScelto.get("id"));
						adapterRosa.getItem(pos).put("nome", DaGame.itemRosaScelto.get("nome"));
						adapterRosa.getItem(pos).put("compagine", DaGame.itemRosaScelto.get("compagine"));

						adapterRosa.notifyDataSetChanged();
						// Clearing the pick means the next slot tap with no new pick empties that
						// slot instead of filling it.
						DaGame.itemRosaScelto.clear();
					}
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Stores this class in DaGame.classeHelp before opening help, then finishes this screen.
		if (id == R.id.imgHomeHelp) {
			DaGame.classeHelp = InserisciRosaActivity.class;
			Intent intent = new Intent(InserisciRosaActivity.this, HelpActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDrawerItemSelected(View view, int position) {
		displayView(position);
	}

	/**
	 * Maps a drawer position to a destination. Positions 0, 2–7 and 9–12 open a screen and finish
	 * this one; 8 opens a screen without finishing; 1 and 13 start background tasks with this
	 * activity as context; any other position does nothing.
	 */
	private void displayView(int position) {
		switch (position) {
			case 0:
				Intent intentHome = new Intent(this, MainActivity.class);
				startActivity(intentHome);
				finish();
				break;
			case 1:
				new GestioneSquadreNoLega(this).execute();
				break;
			case 2:
				Intent intentLega = new Intent(this, CreaLegaActivity.class);
				startActivity(intentLega);
				finish();
				break;
			case 3:
				Intent intentSquadraLega = new Intent(this, SmistaCreaSquadraActivity.class);
				startActivity(intentSquadraLega);
				finish();
				break;
			case 4:
				Intent intentListaLega = new Intent(this, ListaLegheUtenteActivity.class);
				startActivity(intentListaLega);
				finish();
				break;
			case 5:
				Intent intentClassificaLega = new Intent(this, ClassificaLegaActivity.class);
				startActivity(intentClassificaLega);
				finish();
				break;
			case 6:
				Intent intentClassificaGenerale = new Intent(this, ClassificaGeneraleActivity.class);
				startActivity(intentClassificaGenerale);
				finish();
				break;
			case 7:
				Intent intentInviaFormazione = new Intent(this, SmistaInviaFormazioneActivity.class);
				startActivity(intentInviaFormazione);
				finish();
				break;
			case 8:
				Intent intentVediFormazioni = new Intent(this, SmistaVediFormazioniActivity.class);
				startActivity(intentVediFormazioni);
				break;
			case 9:
				Intent intentInserisciPronostici = new Intent(this, SmistaInserisciPronosticoActivity.class);
				startActivity(intentInserisciPronostici);
				finish();
				break;
			case 10:
				Intent intentVediPronostici = new Intent(this, SmistaVediPronosticiActivity.class);
				startActivity(intentVediPronostici);
				finish();
				break;
			case 11:
				Intent intentStatistiche = new Intent(this, StatisticheActivity.class);
				startActivity(intentStatistiche);
				finish();
				break;
			case 12:
				Intent intentStatisticheOld = new Intent(this, StatisticheOldActivity.class);
				startActivity(intentStatisticheOld);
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
	public void onBackPressed() {
		// Back always opens the league's squad list instead of popping the activity stack.
		back();
	}

	private void back() {
		Intent intent = new Intent(
				InserisciRosaActivity.this,
				ListaSquadreLegaActivity.class);
		startActivity(intent);
		finish();
	}

	private void disableButtons() {
		cerca.setClickable(false);
		inviaRosa.setClickable(false);
	}

	private void enableButtons() {
		cerca.setClickable(true);
		inviaRosa.setClickable(true);
	}

	/**
	 * Appends search results to the adapter, which AttemptCerca.onPreExecute cleared, so each
	 * search replaces the previous rows. An empty result leaves the list empty and sets
	 * stopLoading. The search icon is re-enabled on both paths.
	 */
	private void displayDati(ArrayList<HashMap<String, String>> results) {

		if (results.size() == 0) {

			stopLoading = true;
		} else {

			for (int i = 0; i < results.size(); i++) {
				adapterCalciatoriTrovati.add(results.get(i));
			}
			adapterCalciatoriTrovati.notifyDataSetChanged();
			loadingMore = false;
		}

		// remove the load more footer
		lisCalciatoriTrovati.removeFooterView(loadMoreViewCalciatori);

		cerca.setClickable(true);
	}

	/**
	 * Replaces every slot with the server rows only when the result is non-empty. The listeners
	 * read id, nome and ruolo from each row, and submission reads positions 0–24, so a non-empty
	 * result needs 25 rows with those keys.
	 */
	private void displayDatiRosa(ArrayList<HashMap<String, String>> results) {

		if (results.size() == 0) {

			stopLoading = true;
		} else {

			adapterRosa.clear();
			for (int i = 0; i < results.size(); i++) {
				adapterRosa.add(results.get(i));
			}
			adapterRosa.notifyDataSetChanged();
			loadingMore = false;
		}

		// remove the load more footer
		lisRosa.removeFooterView(loadMoreViewCalciatori);
	}

	/**
	 * Loads the saved squad of DaGame.idUtenteSelezionato in league DaGame.idLega; the returned
	 * "OK" string is not used.
	 */
	private class AttemptGetRosaUtenteLega extends AsyncTask<String, String, String> {

		private ArrayList<HashMap<String, String>> result;
		private boolean problemi;

		@Override
		protected void onPreExecute() {
			loadingMore = true;
			problemi = false;
		}

		protected String doInBackground(String... args) {

			LegaController lController = new LegaController();

			try {
				result = lController.getRosaUtenteLega(DaGame.idLega, DaGame.idUtenteSelezionato);
			} catch (UnsupportedEncodingException
					| ClientProtocolException e) {
				publishProgress(InserisciRosaActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				publishProgress(InserisciRosaActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			}
			return "OK";
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(InserisciRosaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}

		protected void onPostExecute(String file_url) {
			// Only a call that raised none of the caught exceptions reaches displayDatiRosa with
			// the fetched rows.
			if (!problemi) {
				displayDatiRosa(result);
			} else {
				Toast.makeText(InserisciRosaActivity.this,
						Html.fromHtml(getString(R.string.connessioneErrore)),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Searches players by the typed name and the chosen team, then fills the result list on the UI
	 * thread.
	 */
	private class AttemptCerca extends AsyncTask<String, String, String> {

		private ArrayList<HashMap<String, String>> result;
		private boolean problemi;
		private String nome;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			adapterCalciatoriTrovati.clear();
			loadingMore = true;
			problemi = false;
			
			// The name is read here, on the UI thread, so doInBackground never touches the
			// EditText.
			nome = editCalciatore.getText().toString();
			
			disableButtons();
			
			pDialog = new ProgressDialog(InserisciRosaActivity.this);
			pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
			pDialog.setIndeterminate(false);
			// Cancelling the dialog only closes it; the search keeps running and still fills the
			// list.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			LegaController lController = new LegaController();

			try {
				result = lController.getCalciatoriTrovati(nome,compagineScelta);
			} catch (UnsupportedEncodingException
					| ClientProtocolException e) {
				publishProgress(InserisciRosaActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				publishProgress(InserisciRosaActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			}
			return "OK";
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(InserisciRosaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}

		protected void onPostExecute(String file_url) {
			
			enableButtons();
			pDialog.dismiss();
			
			if (!problemi) {
				displayDati(result);
			} else {
				Toast.makeText(InserisciRosaActivity.this,
						Html.fromHtml(getString(R.string.connessioneErrore)),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Inclusive at both ends: isBetween(2, 0, 2) and isBetween(0, 0, 2) are true, while
	 * isBetween(3, 0, 2) is false.
	 */
	public static boolean isBetween(int x, int lower, int upper) {
		return lower <= x && x <= upper;
	}

	/**
	 * Validates the squad counts on the UI thread, then sends the squad in the background and
	 * reports the server's answer.
	 */
	class AttemptInviaRosa extends AsyncTask<String, String, String> {

		private long result;
		private LegaController lController = new LegaController();
		private boolean problemi;
		private ProgressDialog pDialog;

		public AttemptInviaRosa() {
			InserisciRosaActivity.this.disableButtons();
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			problemi=false;
			
			// Only slots with a non-empty name are counted, by the role of the slot. Three
			// goalkeepers, eight defenders, eight midfielders and five forwards pass 3, 8, 8, 5.
			int pCount = 0;
			int dCount = 0;
			int cCount = 0;
			int aCount = 0;

			for(int i = 0; i< 25;i++){
				if(!adapterRosa.getItem(i).get("nome").equals("")){
					if(adapterRosa.getItem(i).get("ruolo").equals("P")){
						pCount++;
					} else if(adapterRosa.getItem(i).get("ruolo").equals("D")){
						dCount++;
					} else if(adapterRosa.getItem(i).get("ruolo").equals("C")){
						cCount++;
					} else if(adapterRosa.getItem(i).get("ruolo").equals("A")){
						aCount++;
					}
				}
			}

			String valoriRosa = lController.checkValoriRosa(pCount, dCount, cCount, aCount);

			// Only "000" lets the upload go ahead with a progress dialog. "001" also shows the
			// incomplete-squad toast, and any other code just re-enables the icons. cancel(true)
			// here means onPostExecute is never called, so the null pDialog there is not reached.
			if("000".equals(valoriRosa)){	
				pDialog = new ProgressDialog(InserisciRosaActivity.this);
				pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();

			} else {				
				if(valoriRosa.equals("001")){
					Toast.makeText(InserisciRosaActivity.this,
							Html.fromHtml(getString(R.string.insRosaNonIntegra)),
							Toast.LENGTH_LONG).show();
				} 
				enableButtons();	  

				cancel(true);
			}

		}

		protected String doInBackground(String... args) {
			// comma-separated list of the 25 player ids
			String composizioneRosa = "";
			
			// Empty slots contribute "0", and every id, including the last, is followed by a
			// comma. Ids 12, 0, 7, … give "12,0,7,…,".
			for(int i=0;i<25;i++){
				composizioneRosa=composizioneRosa.concat(adapterRosa.getItem(i).get("id")).concat(",");
			}
			
			try {

				// The controller returns a numeric status for the league, team and selected user;
				// 0 gives the success toast and any other value the failure toast.
				result = lController.inviaRosa(DaGame.idLega, DaGame.idSquadra,DaGame.idUtenteSelezionato,
						composizioneRosa);

			} catch (UnsupportedEncodingException
					| ClientProtocolException e) {
				publishProgress(InserisciRosaActivity.this.getString(R.string.connessioneErrore));
				problemi=true;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				publishProgress(InserisciRosaActivity.this.getString(R.string.connessioneLenta));
				problemi=true;
			}
			return String.valueOf(result);
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(InserisciRosaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}

		protected void onPostExecute(String file_url) {
			
			enableButtons();
			pDialog.dismiss();
			
			// A caught exception sets problemi, so the general connection-error toast follows the
			// one published from doInBackground.
			if (!problemi){

				if (result == 0) {
					Toast.makeText(InserisciRosaActivity.this,
							Html.fromHtml(getString(R.string.insInvioRosaOk)),
							Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(InserisciRosaActivity.this,
							Html.fromHtml(getString(R.string.insInvioRosaKo)),
							Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(InserisciRosaActivity.this,
						Html.fromHtml(getString(R.string.connessioneErrore)),
						Toast.LENGTH_LONG).show();
			}

		}
	}


}
