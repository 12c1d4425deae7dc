/*
 * An Android screen where a logged-in user builds a 25-slot squad outside any league, within a
 * spending budget. A background task loads the user's saved squad, and a second task searches
 * players by name and by the team picked in the spinner. Tapping a search result copies it into
 * the shared DaGame.itemRosaScelto; tapping a squad slot of the same role then places that player
 * there and changes the budget. So the result tap must come before the slot tap. The send task
 * checks the budget sign and the role counts, then posts every slot id together with the remaining
 * budget.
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
import com.nornero.fantascorepro.adapters.CalciatoreRosaNoLegaAdapter;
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

/**
 * Also serves as the navigation drawer listener, so drawer taps are routed to displayView.
 */
public class InserisciRosaNoLegaActivity extends AppCompatActivity implements
		FragmentDrawer.FragmentDrawerListener {

	private ListView lisRosa, lisCalciatoriTrovati;
	private ArrayList<HashMap<String, String>> itemCalciatoreTrovato;
	private ImageView cerca, inviaRosa;
	private CalciatoreRosaNoLegaAdapter adapterCalciatoriTrovati, adapterRosa;
	private View loadMoreViewCalciatori;
	private boolean loadingMore, stopLoading;
	/**
	 * Working budget shown in the residui label, rounded to one decimal after every change. It
	 * starts from DaGame.residui and is overwritten by the loaded squad's value.
	 */
	private double residuiTemp = 0;
	private EditText editCalciatore;
	private Spinner spinner;
	/**
	 * Label of the spinner entry last selected, passed to the search as the team filter.
	 */
	private String compagineScelta;
	private ScrollView scroll1;
	private TextView residui;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inserisci_rosa_no_lega);

		// A non-positive user id means there is no session, so the Facebook login is cleared and
		// the splash screen opens. finish() takes this screen off the back stack so Back cannot
		// return to it.
		if (DaGame.idUtente <= 0) {
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();

			Intent intent = new Intent(InserisciRosaNoLegaActivity.this,
					SplashScreenActivity.class);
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

			// Keeps the soft keyboard closed when the screen opens, even though it contains an
			// EditText.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setTitle("");
			TextView lTitolo = (TextView) findViewById(R.id.toolbar_title);
			lTitolo.setText(Html.fromHtml(
					InserisciRosaNoLegaActivity.this.getString(R.string.inserisciRosaLblTitolo)).toString());

			// This is only a provisional value. displayDatiRosa replaces it with the server value,
			// or with 250.0 when no saved squad is returned.
			this.residuiTemp = DaGame.residui;

			this.lisRosa = (ListView) findViewById(R.id.lisRosa);
			this.itemCalciatoreTrovato = new ArrayList<HashMap<String, String>>();
			this.adapterCalciatoriTrovati = new CalciatoreRosaNoLegaAdapter(
					InserisciRosaNoLegaActivity.this,
					this.itemCalciatoreTrovato);

			ArrayList<HashMap<String, String>> itemCalciatoreSelezionato = new ArrayList<HashMap<String, String>>();
			this.adapterRosa = new CalciatoreRosaNoLegaAdapter(
					InserisciRosaNoLegaActivity.this,
					itemCalciatoreSelezionato);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			this.loadMoreViewCalciatori = inflater.inflate(
					R.layout.row_load_more, null, false);

			this.lisRosa.setAdapter(this.adapterRosa);
			this.itemCalciatoreTrovato = new ArrayList<HashMap<String, String>>();
			this.loadingMore = false;

			// Builds 25 empty placeholder slots, each with a fixed role. Indices 0-2 are P (3
			// slots), 3-10 are D (8), 11-18 are C (8) and 19-24 are A (6). An empty "nome" marks a
			// slot as free, and id "0" is what a free slot contributes to the sent id list.
			HashMap<String, String> giocatoreVuoto = null;
			for (int i = 0; i < 25; i++) {
				giocatoreVuoto = new HashMap<String, String>();
				giocatoreVuoto.put("id", "0");
				giocatoreVuoto.put("nome", "");
				giocatoreVuoto.put("compagine", "");
				giocatoreVuoto.put("attuale", "");
				if (isBetween(i, 0, 2)) {//Primi 3
					giocatoreVuoto.put("ruolo", "P");
				} else if (isBetween(i, 3, 10)) {//Dal 4° al 11°
					giocatoreVuoto.put("ruolo", "D");
				} else if (isBetween(i, 11, 18)) {//Dal 12° al 19°
					giocatoreVuoto.put("ruolo", "C");
				} else {//ultimi 6
					giocatoreVuoto.put("ruolo", "A");
				}

				this.adapterRosa.add(giocatoreVuoto);
			}
			this.adapterRosa.notifyDataSetChanged();

			this.lisCalciatoriTrovati = (ListView) findViewById(R.id.lisCalciatoriTrovati);
			this.lisCalciatoriTrovati.setAdapter(this.adapterCalciatoriTrovati);
			this.lisCalciatoriTrovati
					.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			this.editCalciatore = (EditText) findViewById(R.id.editCalciatore);
			this.cerca = (ImageView) findViewById(R.id.imgCerca);
			this.inviaRosa = (ImageView) findViewById(R.id.imgInviaRosa);
			this.scroll1 = (ScrollView) findViewById(R.id.scroll1);
			this.residui = (TextView) findViewById(R.id.residui);

			// The load runs asynchronously, so the placeholders stay visible until it returns. If
			// it returns rows, they replace the placeholders.
			new AttemptGetRosaUtenteNoLega().execute();

			this.addListeners();
			this.addListenerSpinner();
			this.addItemsOnSpinner();
		}
	}

	/**
	 * Stores the selected label as the team filter used by AttemptCerca. With "TUTTE" the label is
	 * still sent as it stands.
	 */
	public void addListenerSpinner() {
		this.spinner = (Spinner) findViewById(R.id.spinner);
		this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				InserisciRosaNoLegaActivity.this.compagineScelta = parent
						.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {

			}

		});

	}

	public void addItemsOnSpinner() {
		this.spinner = (Spinner) findViewById(R.id.spinner);
		// The list order sets the spinner positions, and "TUTTE" comes first, so it is the default
		// selection.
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

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_inserisci_pronostico_item, list);
		dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		this.spinner.setAdapter(dataAdapter);
	}

	public void addListeners() {
		this.cerca.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the search icon is blocked here. AttemptCerca's onPreExecute blocks both
				// buttons, and onPostExecute and displayDati re-enable the search.
				InserisciRosaNoLegaActivity.this.cerca.setClickable(false);
				// Hides the keyboard from whichever view has focus, so the results list is not
				// covered.
				View view = InserisciRosaNoLegaActivity.this.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				new AttemptCerca().execute();
			}
		});

		this.inviaRosa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No guard is applied here. The AttemptInviaRosa constructor disables both buttons
				// as soon as the task object is created on the UI thread.
				new AttemptInviaRosa().execute();
			}

		});

		this.lisCalciatoriTrovati
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Copies the tapped search row into the shared held-player map, replacing
						// any earlier choice. The next squad-slot tap reads this map.
						HashMap<String, String> itemSelezionato = (HashMap<String, String>) parent
								.getItemAtPosition(position);

						if (DaGame.itemRosaScelto == null) {
							DaGame.itemRosaScelto = new HashMap<String, String>();
						}

						DaGame.itemRosaScelto.clear();
						DaGame.itemRosaScelto.put("id",
								itemSelezionato.get("id"));

						DaGame.itemRosaScelto.put("ruolo",
								itemSelezionato.get("ruolo"));

						DaGame.itemRosaScelto.put("nome",
								itemSelezionato.get("nome"));

						DaGame.itemRosaScelto.put("compagine",
								itemSelezionato.get("compagine"));

						DaGame.itemRosaScelto.put("attuale",
								itemSelezionato.get("attuale"));

						// Highlights the tapped row; the list is in single-choice mode.
						view.setActivated(true);

					}

				});

		this.lisRosa
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The squad tap works in two modes, chosen by whether a player is
						// currently held.
						HashMap<String, String> itemSelezionato = (HashMap<String, String>) parent
								.getItemAtPosition(position);

						if (DaGame.itemRosaScelto == null) {
							DaGame.itemRosaScelto = new HashMap<String, String>();
						}
						// Removal mode: the slot is filled and nothing is held. The slot's price
						// is refunded and the slot is reset to empty. Example: budget 12.3 and
						// price 7.5 give round(19.8 * 10) / 10 = 19.8. Rounding to tenths keeps
						// floating-point drift out of the label.
						if (!(InserisciRosaNoLegaActivity.this.adapterRosa
								.getItem(position).get("nome")).equals("")
								&& DaGame.itemRosaScelto.size() == 0) {
							// residui arrotondati a un decimale
							InserisciRosaNoLegaActivity.this.residuiTemp = Math
									.round((InserisciRosaNoLegaActivity.this.residuiTemp
											+ Double.parseDouble(InserisciRosaNoLegaActivity.this.adapterRosa
													.getItem(position).get(
															"attuale"))) * 10.0) / 10.0;
							InserisciRosaNoLegaActivity.this.residui
									.setText(String
											.valueOf(InserisciRosaNoLegaActivity.this.residuiTemp));

							InserisciRosaNoLegaActivity.this.adapterRosa
									.getItem(position).put("id", "0");
							InserisciRosaNoLegaActivity.this.adapterRosa
									.getItem(position).put("nome", "");
							InserisciRosaNoLegaActivity.this.adapterRosa
									.getItem(position).put("compagine", "");
							InserisciRosaNoLegaActivity.this.adapterRosa
									.getItem(position).put("attuale", "");

							InserisciRosaNoLegaActivity.this.adapterRosa
									.notifyDataSetChanged();

							// Clearing an already empty map keeps the next tap in removal mode.
							DaGame.itemRosaScelto.clear();

						} else if (DaGame.itemRosaScelto != null
								&& itemSelezionato.get("ruolo").equals(
										DaGame.itemRosaScelto.get("ruolo"))) {
							// Scans all 25 slots for the held id, so the same player cannot be
							// placed twice. If the player is found, nothing changes and the player
							// stays held.
							Boolean trovato = false;
							for (int i = 0; i < 25
									&& !trovato; i++) {
								if (DaGame.itemRosaScelto.get("id").equals(
										InserisciRosaNoLegaActivity.this.adapterRosa
												.getItem(i).get("id"))) {
									trovato = true;
								}
							}
							if (!trovato) {

								// On an empty slot only the held price is subtracted. On a filled
								// slot the occupant is refunded first, which makes the tap a swap.
								// Example: budget 10.0, occupant 6.0 and held 8.5 give 10.0 + 6.0
								// - 8.5 = 7.5. The budget may go negative here; the send step
								// rejects a negative budget.
								if (InserisciRosaNoLegaActivity.this.adapterRosa
										.getItem(position).get("attuale")
										.equals("")) {
									InserisciRosaNoLegaActivity.this.residuiTemp = Math
											.round((InserisciRosaNoLegaActivity.this.residuiTemp
													- Double.parseDouble(DaGame.itemRosaScelto
															.get("attuale"))) * 10.0) / 10.0;
								} else {
									InserisciRosaNoLegaActivity.this.residuiTemp = Math
											.round((InserisciRosaNoLegaActivity.this.residuiTemp
													+ Double.parseDouble(InserisciRosaNoLegaActivity.this.adapterRosa
															.getItem(position)
															.get("attuale"))
													- Double.parseDouble(DaGame.itemRosaScelto
															.get("attuale"))) * 10.0) / 10.0;
								}
								InserisciRosaNoLegaActivity.this.residui
										.setText(String
												.valueOf(InserisciRosaNoLegaActivity.this.residuiTemp));

								// Overwrites the slot's fields in place. The slot's "ruolo" stays
								// as it was, which is equal to the held one.
								InserisciRosaNoLegaActivity.this.adapterRosa
										.getItem(position).put(
												"id",
												DaGame.itemRosaScelto
														.get("id"));
								InserisciRosaNoLegaActivity.this.adapterRosa
										.getItem(position).put(
												"nome",
												DaGame.itemRosaScelto
														.get("nome"));
								InserisciRosaNoLegaActivity.this.adapterRosa
										.getItem(position).put(
												"compagine",
												DaGame.itemRosaScelto
														.get("compagine"));
								InserisciRosaNoLegaActivity.this.adapterRosa
										.getItem(position).put(
												"attuale",
												DaGame.itemRosaScelto
														.get("attuale"));
								InserisciRosaNoLegaActivity.this.adapterRosa
										.notifyDataSetChanged();

								// Clearing the held player means the next tap on a filled slot
								// removes that player instead of placing another.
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

		if (id == R.id.imgHomeHelp) {
			// Records this screen in DaGame.classeHelp before opening help, and then closes this
			// screen.
			DaGame.classeHelp = InserisciRosaNoLegaActivity.class;
			Intent intent = new Intent(InserisciRosaNoLegaActivity.this,
					HelpActivity.class);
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
	 * Maps each drawer position to a destination. Positions 1 and 13 start background tasks
	 * instead of opening a screen directly. Position 8 is the only screen change that does not
	 * call finish(), so this screen stays on the back stack under it.
	 */
	private void displayView(int position) {
		switch (position) {
		case 0:
			Intent intent0 = new Intent(InserisciRosaNoLegaActivity.this,
					MainActivity.class);
			startActivity(intent0);
			finish();
			break;
		case 1:
			new GestioneSquadreNoLega(InserisciRosaNoLegaActivity.this)
					.execute();
			break;
		case 2:
			Intent intent2 = new Intent(InserisciRosaNoLegaActivity.this,
					CreaLegaActivity.class);
			startActivity(intent2);
			finish();
			break;
		case 3:
			Intent intent3 = new Intent(InserisciRosaNoLegaActivity.this,
					SmistaCreaSquadraActivity.class);
			startActivity(intent3);
			finish();
			break;
		case 4:
			Intent intent4 = new Intent(InserisciRosaNoLegaActivity.this,
					ListaLegheUtenteActivity.class);
			startActivity(intent4);
			finish();
			break;
		case 5:
			Intent intent5 = new Intent(InserisciRosaNoLegaActivity.this,
					ClassificaLegaActivity.class);
			startActivity(intent5);
			finish();
			break;
		case 6:
			Intent intent6 = new Intent(InserisciRosaNoLegaActivity.this,
					ClassificaGeneraleActivity.class);
			startActivity(intent6);
			finish();
			break;
		case 7:
			Intent intent7 = new Intent(InserisciRosaNoLegaActivity.this,
					SmistaInviaFormazioneActivity.class);
			startActivity(intent7);
			finish();
			break;
		case 8:
			Intent intent8 = new Intent(InserisciRosaNoLegaActivity.this,
					SmistaVediFormazioniActivity.class);
			startActivity(intent8);
			break;
		case 9:
			Intent intent9 = new Intent(InserisciRosaNoLegaActivity.this,
					SmistaInserisciPronosticoActivity.class);
			startActivity(intent9);
			finish();
			break;
		case 10:
			Intent intent10 = new Intent(InserisciRosaNoLegaActivity.this,
					SmistaVediPronosticiActivity.class);
			startActivity(intent10);
			finish();
			break;
		case 11:
			Intent intent11 = new Intent(InserisciRosaNoLegaActivity.this,
					StatisticheActivity.class);
			startActivity(intent11);
			finish();
			break;
		case 12:
			Intent intent12 = new Intent(InserisciRosaNoLegaActivity.this,
					StatisticheOldActivity.class);
			startActivity(intent12);
			finish();
			break;
		case 13:
			new AsyncGoProfilo(InserisciRosaNoLegaActivity.this).execute();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Back always opens MainActivity and closes this screen, instead of returning to whatever was
	 * on the stack before.
	 */
	private void back() {
		Intent intent = new Intent(InserisciRosaNoLegaActivity.this,
				MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Both buttons are disabled and re-enabled together, so a search and a send cannot overlap.
	 */
	private void disableButtons() {
		this.cerca.setClickable(false);
		this.inviaRosa.setClickable(false);
	}

	private void enableButtons() {
		this.cerca.setClickable(true);
		this.inviaRosa.setClickable(true);
	}

	private class AttemptCerca extends AsyncTask<String, String, String> {

		private ArrayList<HashMap<String, String>> result;
		private ProgressDialog pDialog;
		private boolean problemi;
		private String nome;

		@Override
		protected void onPreExecute() {

			// Clears the previous results before the new search is sent.
			InserisciRosaNoLegaActivity.this.adapterCalciatoriTrovati.clear();
			InserisciRosaNoLegaActivity.this.loadingMore = true;
			this.problemi = false;

			// Reads the search text on the UI thread, before doInBackground runs, because views
			// must not be touched from the worker thread.
			this.nome = InserisciRosaNoLegaActivity.this.editCalciatore
					.getText().toString();

			disableButtons();

			this.pDialog = new ProgressDialog(InserisciRosaNoLegaActivity.this);
			this.pDialog.setMessage(Html
					.fromHtml(InserisciRosaNoLegaActivity.this
							.getString(R.string.operazioneInCorso)));
			this.pDialog.setIndeterminate(false);
			this.pDialog.setCancelable(true);
			this.pDialog.show();

		}

		@Override
		protected String doInBackground(String... arg0) {
			LegaController lController = new LegaController();
			try {
				// Sends the name text and the team label. Only the exceptions caught below are
				// handled here.
				this.result = lController
						.getCalciatoriNoLegaQuotazione(this.nome, InserisciRosaNoLegaActivity.this.compagineScelta);
			} catch (UnsupportedEncodingException
					| ClientProtocolException e) {
				// publishProgress sends the message to onProgressUpdate, which runs on the UI
				// thread.
				publishProgress(InserisciRosaNoLegaActivity.this.getString(R.string.connessioneErrore));
				this.problemi = true;
				InserisciRosaNoLegaActivity.this.loadingMore = false;
			} catch (SocketTimeoutException
					| ConnectTimeoutException e) {
				publishProgress(InserisciRosaNoLegaActivity.this.getString(R.string.connessioneLenta));
				this.problemi = true;
				InserisciRosaNoLegaActivity.this.loadingMore = false;
			}
			// The returned string is ignored. The problemi flag decides what onPostExecute does.
			return "OK";
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(InserisciRosaNoLegaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(String result) {

			enableButtons();

			this.pDialog.dismiss();
			// On failure a generic error toast is shown, on top of the specific one already
			// published from the worker.
			if (!this.problemi) {
				displayDati(this.result);
			} else {
				Toast.makeText(
						InserisciRosaNoLegaActivity.this,
						Html.fromHtml(InserisciRosaNoLegaActivity.this
								.getString(R.string.connessioneErrore)),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private void displayDati(ArrayList<HashMap<String, String>> results) {
		// An empty result leaves the results list empty, because it was cleared in onPreExecute.
		if (results.size() == 0) {
			this.stopLoading = true;
		} else {
			for (int i = 0; i < results.size(); i++) {
				InserisciRosaNoLegaActivity.this.adapterCalciatoriTrovati
						.add(results.get(i));
			}

			InserisciRosaNoLegaActivity.this.adapterCalciatoriTrovati
					.notifyDataSetChanged();
			this.loadingMore = false;
		}
		InserisciRosaNoLegaActivity.this.lisCalciatoriTrovati
				.removeFooterView(this.loadMoreViewCalciatori);
		// Re-enables only the search icon, repeating what enableButtons has already done.
		InserisciRosaNoLegaActivity.this.cerca.setClickable(true);
	}

	private void displayDatiRosa(ArrayList<HashMap<String, String>> results) {
		// No rows means the user has no saved squad. The budget is reset to 250.0 both in the
		// shared DaGame value and in the label, and the 25 placeholders stay in place.
		if (results.size() == 0) {
			DaGame.residui = 250.0;
			this.residuiTemp = DaGame.residui;
			this.residui.setText("250.0");
			this.stopLoading = true;
		} else {
			// The server rows replace the placeholders. The click handlers and the send task read
			// indices 0-24, so the list must keep at least 25 rows.
			this.adapterRosa.clear();

			// The budget is read from the first row's "residui" field.
			this.residuiTemp = Double.parseDouble(results.get(0).get("residui"));
			this.residui.setText(String.valueOf(Double.parseDouble(results.get(
					0).get("residui"))));

			for (int i = 0; i < results.size(); i++) {
				InserisciRosaNoLegaActivity.this.adapterRosa.add(results.get(i));
			}

			InserisciRosaNoLegaActivity.this.adapterRosa.notifyDataSetChanged();
			this.loadingMore = false;
		}
		InserisciRosaNoLegaActivity.this.lisRosa
				.removeFooterView(this.loadMoreViewCalciatori);
	}

	/**
	 * Both bounds are inclusive: isBetween(10, 3, 10) is true and isBetween(11, 3, 10) is false.
	 */
	public static boolean isBetween(int x, int lower, int upper) {
		return lower <= x && x <= upper;
	}

	class AttemptInviaRosa extends AsyncTask<String, String, String> {
		/**
		 * This shadows the activity field. It is parsed from the label text when the task object
		 * is built, not read from the activity's residuiTemp.
		 */
		private double residuiTemp;
		private LegaController lController;
		private long result;
		private boolean problemi;
		private ProgressDialog pDialog;

		public AttemptInviaRosa() {
			this.lController = new LegaController();
			this.residuiTemp = Double
					.parseDouble(InserisciRosaNoLegaActivity.this.residui
							.getText().toString());
			// The constructor runs on the UI thread inside the click handler, so the buttons are
			// blocked before execute() is called.
			disableButtons();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.problemi = false;

			// Counts only filled slots, those with a non-empty name, grouped by role.
			int countP = 0, countD = 0, countC = 0, countA = 0;

			for (int i = 0; i < 25; i++) {
				if (!InserisciRosaNoLegaActivity.this.adapterRosa.getItem(i)
						.get("nome").equals("")) {
					if (InserisciRosaNoLegaActivity.this.adapterRosa.getItem(i)
							.get("ruolo").equals("P")) {
						countP++;
					} else if (InserisciRosaNoLegaActivity.this.adapterRosa
							.getItem(i).get("ruolo").equals("D")) {
						countD++;
					} else if (InserisciRosaNoLegaActivity.this.adapterRosa
							.getItem(i).get("ruolo").equals("C")) {
						countC++;
					} else if (InserisciRosaNoLegaActivity.this.adapterRosa
							.getItem(i).get("ruolo").equals("A")) {
						countA++;
					}
				}
			}

			// A negative budget is rejected before the role counts are checked with
			// checkValoriRosa.
			if (this.residuiTemp >= 0) {
				String esito = this.lController.checkValoriRosa(countP, countD,
						countC, countA);
				// "000" lets the send go ahead and shows the progress dialog. "001" shows the
				// incomplete-squad toast. Any other code cancels without a message. Every
				// rejection re-enables the buttons and then cancels.
				if ("000".equals(esito)) {

					this.pDialog = new ProgressDialog(
							InserisciRosaNoLegaActivity.this);
					this.pDialog.setMessage(Html
							.fromHtml(InserisciRosaNoLegaActivity.this
									.getString(R.string.operazioneInCorso)));
					this.pDialog.setIndeterminate(false);
					this.pDialog.setCancelable(true);
					this.pDialog.show();
				} else {
					if (esito.equals("001")) {
						Toast.makeText(
								InserisciRosaNoLegaActivity.this,
								Html.fromHtml(InserisciRosaNoLegaActivity.this
										.getString(R.string.insRosaNonIntegra)),
								Toast.LENGTH_LONG).show();
					}

					InserisciRosaNoLegaActivity.this.enableButtons();
					// Cancelling before the background work starts means onCancelled runs instead
					// of onPostExecute. The dialog, which exists only on the accepted path, is
					// therefore never dismissed.
					cancel(true);
				}
			} else {
				Toast.makeText(
						InserisciRosaNoLegaActivity.this,
						Html.fromHtml(InserisciRosaNoLegaActivity.this
								.getString(R.string.residuiInsufficienti)),
						Toast.LENGTH_LONG).show();

				InserisciRosaNoLegaActivity.this.enableButtons();
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... strings) {
			// Joins all 25 slot ids in slot order, each followed by a comma, so a trailing comma
			// is always present. Empty slots add "0", for example "12,0,7,".
			String ids = "";
			for (int i = 0; i < 25; i++) {
				ids = ids.concat(
						InserisciRosaNoLegaActivity.this.adapterRosa.getItem(i)
								.get("id")).concat(",");
			}
			try {

				// Sends the user id, the id list and the budget parsed from the label. The
				// returned code is checked in onPostExecute.
				this.result = this.lController.inviaRosaNoLega(0,
						DaGame.idUtente, ids, this.residuiTemp);

			} catch (UnsupportedEncodingException
					| ClientProtocolException e) {

				publishProgress(InserisciRosaNoLegaActivity.this.getString(R.string.connessioneErrore));

				this.problemi = true;

			} catch (SocketTimeoutException
					| ConnectTimeoutException e) {

				publishProgress(InserisciRosaNoLegaActivity.this.getString(R.string.connessioneLenta));

				this.problemi = true;

			}
			// onPostExecute ignores this string and reads the result field directly.
			return String.valueOf(this.result);
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(InserisciRosaNoLegaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(String risultato) {
			InserisciRosaNoLegaActivity.this.enableButtons();

			this.pDialog.dismiss();
			if (!this.problemi) {
				// A result code of 0 is treated as a successful send, and any other code as a
				// rejection.
				if (this.result == 0) {
					Toast.makeText(
							InserisciRosaNoLegaActivity.this,
							Html.fromHtml(InserisciRosaNoLegaActivity.this
									.getString(R.string.insInvioRosaOk)),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							InserisciRosaNoLegaActivity.this,
							Html.fromHtml(InserisciRosaNoLegaActivity.this
									.getString(R.string.insInvioRosaKo)),
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(
						InserisciRosaNoLegaActivity.this,
						Html.fromHtml(InserisciRosaNoLegaActivity.this
								.getString(R.string.connessioneErrore)),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private class AttemptGetRosaUtenteNoLega extends
			AsyncTask<String, String, String> {

		private ArrayList<HashMap<String, String>> result;
		private boolean problemi;

		@Override
		protected void onPreExecute() {

			InserisciRosaNoLegaActivity.this.loadingMore = true;
			this.problemi = false;
		}

		@Override
		protected String doInBackground(String... args) {
			LegaController lController = new LegaController();
			try {
				// Loads the user's saved squad together with its remaining budget. displayDatiRosa
				// then uses the rows in place of the placeholders.
				this.result = lController.getRosaUtenteNoLegaQuotazione(0, DaGame.idUtente);
			} catch (UnsupportedEncodingException
					| ClientProtocolException e) {
				publishProgress(InserisciRosaNoLegaActivity.this.getString(R.string.connessioneErrore));
				this.problemi = true;
				InserisciRosaNoLegaActivity.this.loadingMore = false;
			} catch (SocketTimeoutException
					| ConnectTimeoutException e) {
				publishProgress(InserisciRosaNoLegaActivity.this.getString(R.string.connessioneLenta));
				this.problemi = true;
				InserisciRosaNoLegaActivity.this.loadingMore = false;
			}

			return "OK";
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(InserisciRosaNoLegaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(String risultato) {

			// On failure the placeholders and the provisional budget stay on screen.
			if (!this.problemi) {
				displayDatiRosa(this.result);
			} else {
				Toast.makeText(
						InserisciRosaNoLegaActivity.this,
						Html.fromHtml(InserisciRosaNoLegaActivity.this
								.getString(R.string.connessioneErrore)),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
