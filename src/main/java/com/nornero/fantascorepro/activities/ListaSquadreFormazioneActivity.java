/*
 * Lists the teams of the league stored in DaGame.idLega and opens the tapped team's lineup when
 * the current matchday lies within the league's span. onCreate needs a positive DaGame.idUtente
 * and a non-zero DaGame.idLega. If either is missing, it redirects to the splash screen or to the
 * league list and finishes. Otherwise it sets up the toolbar, drawer and list, then
 * AttemptGetSquadreLega clears the adapter, fetches the teams in the background and passes them to
 * displayDati. The chosen team is handed on through static DaGame fields before
 * VediFormazioneActivity starts.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.SquadraAdapter;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Visualizzazione delle squadre partecipanti alla lega
 *
 */

public class ListaSquadreFormazioneActivity extends AppCompatActivity implements
		FragmentDrawer.FragmentDrawerListener {

	/**
	 * Loading row at the foot of the list; displayDati removes it after the first result, empty or
	 * not.
	 */
	private View loadMoreViewSquadre;
	private ListView listaSquadre;
	private SquadraAdapter adapter;

	/**
	 * List the adapter is built over; the field is later pointed at a fresh list, so new rows
	 * arrive through adapter.add.
	 */
	private ArrayList<HashMap<String, String>> itemSquadra;

	/**
	 * True while a fetch is in progress; it stays true after an empty result, since only a
	 * non-empty result or a failure resets it.
	 */
	private boolean loadingMore;
	/**
	 * Set when the league has no teams to show; never cleared in this class.
	 */
	private boolean stopLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_squadre_formazione);

		// The login check comes before the league check, so a logged-out user always reaches the
		// splash screen, even with a league still stored.
		if(DaGame.idUtente<=0){
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			startActivity(new Intent(ListaSquadreFormazioneActivity.this,SplashScreenActivity.class));
			finish();
		} else if(DaGame.idLega == 0 ){
			startActivity(new Intent(ListaSquadreFormazioneActivity.this,ListaLegheUtenteActivity.class));
			finish();
		} else {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
			drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
			drawerFragment.setDrawerListener(this);
			getSupportActionBar().setTitle("");
			TextView title = (TextView) findViewById(R.id.toolbar_title);
			// An empty DaGame.nomeLega shows the select-a-league prompt, and any other name shows
			// the team list title. Html.fromHtml(...).toString() keeps the text of the resource
			// and drops its markup.
			if (DaGame.nomeLega.equals(""))
				title.setText(Html.fromHtml(getString(R.string.alertSelezionaLega)).toString());
			else
				title.setText(Html.fromHtml(getString(R.string.listaSquadreLegaLblTitolo)).toString());


			listaSquadre = (ListView) findViewById(R.id.lisSquadreFormazione);
			itemSquadra = new ArrayList<HashMap<String, String>>();
			adapter = new SquadraAdapter(this, itemSquadra);

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadMoreViewSquadre = inflater.inflate(R.layout.row_load_more, null, false);

			// Added before setAdapter, as older ListView versions refuse footers added after an
			// adapter is set.
			listaSquadre.addFooterView(loadMoreViewSquadre);
			listaSquadre.setAdapter(adapter);

			itemSquadra = new ArrayList<HashMap<String, String>>();

			loadingMore = false;

			// The teams reach the list on the UI thread only after onCreate returns, so the click
			// listener attached next is already in place.
			new AttemptGetSquadreLega().execute();
			addListeners();
		}
	}
	/**
	 * Aggiunta del listener al click dell'utente  per vedere la formazione della squadra
	 */
	public void addListeners() {
		listaSquadre.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> av, View arg1, int position, long arg3) {

				HashMap<String, String> item=(HashMap<String, String>) av.getItemAtPosition(position);
				// The lineup opens only when the real matchday lies within the league's start and
				// end matchdays, both inclusive. For a league running from 3 to 20, matchday 20
				// opens it, 21 shows "ended" and 2 shows "not started". The row must carry numeric
				// "id" and "idUtente" values for parseInt; the loading footer has no item and opens
				// nothing.
				if(item!=null&&DaGame.giornataReale<=DaGame.giornataFineLega&&DaGame.giornataReale>=DaGame.giornataInizioLega) {
					// The selection is passed through the static DaGame fields rather than intent
					// extras, so they are set before the activity is started.
					DaGame.idSquadra = Integer.parseInt(item.get("id"));
					DaGame.idUtenteSelezionato=Integer.parseInt(item.get("idUtente"));
					DaGame.nomeSquadraSelezionata=item.get("nome");
					Intent i = new Intent(ListaSquadreFormazioneActivity.this , VediFormazioneActivity.class);
					startActivity(i);
					finish();
				}
				else if(DaGame.giornataReale>DaGame.giornataFineLega){
					Toast.makeText(ListaSquadreFormazioneActivity.this,Html.fromHtml(getString(R.string.competizioneTerminata)), Toast.LENGTH_LONG).show();
				}
				else if(DaGame.giornataReale<DaGame.giornataInizioLega){
					Toast.makeText(ListaSquadreFormazioneActivity.this,Html.fromHtml( getString(R.string.competizioneNonIniziata)), Toast.LENGTH_LONG).show();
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

		// DaGame.classeHelp records this screen before help opens; this screen then finishes and
		// leaves the back stack.
		if (id == R.id.imgHomeHelp) {
			DaGame.classeHelp = ListaSquadreFormazioneActivity.class;
			Intent i = new Intent(ListaSquadreFormazioneActivity.this, HelpActivity.class);
			startActivity(i);
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDrawerItemSelected(View view, int position) {
		displayView(position);
	}

	/**
	 * Same drawer mapping as the league list, plus position 4, which returns to
	 * ListaLegheUtenteActivity. Position 8 starts its activity without finishing this screen, and
	 * positions 1 and 13 run a task and leave it open.
	 */
	private void displayView(int position) {
		Intent i;
		switch (position){
			case 0:
				i = new Intent(ListaSquadreFormazioneActivity.this, MainActivity.class);
				startActivity(i);
				finish();
				break;
			case 1:
				new GestioneSquadreNoLega(ListaSquadreFormazioneActivity.this).execute();
				break;
			case 2:
				i = new Intent(ListaSquadreFormazioneActivity.this, CreaLegaActivity.class);
				startActivity(i);
				finish();
				break;
			case 3:
				i = new Intent(ListaSquadreFormazioneActivity.this, SmistaCreaSquadraActivity.class);
				startActivity(i);
				finish();
				break;
			case 4:
				i = new Intent(ListaSquadreFormazioneActivity.this, ListaLegheUtenteActivity.class);
				startActivity(i);
				finish();
				break;
			case 5:
				i = new Intent(ListaSquadreFormazioneActivity.this, ClassificaLegaActivity.class);
				startActivity(i);
				finish();
				break;
			case 6:
				i = new Intent(ListaSquadreFormazioneActivity.this, ClassificaGeneraleActivity.class);
				startActivity(i);
				finish();
				break;
			case 7:
				i = new Intent(ListaSquadreFormazioneActivity.this, SmistaInviaFormazioneActivity.class);
				startActivity(i);
				finish();
				break;
			case 8:
				i = new Intent(ListaSquadreFormazioneActivity.this, SmistaVediFormazioniActivity.class);
				startActivity(i);
				break;
			case 9:
				i = new Intent(ListaSquadreFormazioneActivity.this, SmistaInserisciPronosticoActivity.class);
				startActivity(i);
				finish();
				break;
			case 10:
				i = new Intent(ListaSquadreFormazioneActivity.this, SmistaVediPronosticiActivity.class);
				startActivity(i);
				finish();
				break;
			case 11:
				i = new Intent(ListaSquadreFormazioneActivity.this, StatisticheActivity.class);
				startActivity(i);
				finish();
				break;
			case 12:
				i = new Intent(ListaSquadreFormazioneActivity.this, StatisticheOldActivity.class);
				startActivity(i);
				finish();
				break;
			case 13:
				new AsyncGoProfilo(ListaSquadreFormazioneActivity.this).execute();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/** Vai alla SmistaVediFormazioniActivity */
	private void back(){
		Intent i = new Intent(ListaSquadreFormazioneActivity.this, SmistaVediFormazioniActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Given five teams, each map is appended, the list redraws once and loadingMore becomes false.
	 * Given none, only stopLoading is set. Either way the footer goes, leaving an empty list
	 * without a loading row when the league has no teams.
	 */
	private void displayDati(ArrayList<HashMap<String,String>> arr){
		if (arr.size() == 0) {
			stopLoading = true;
		} else {
			for (int i = 0; i < arr.size(); i++) {
				adapter.add(arr.get(i));
			}
			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
		listaSquadre.removeFooterView(loadMoreViewSquadre);
	}
	/**
	 * Visualizza le diverse squadre partecipanti alla lega dell'utente
	 */
	private class AttemptGetSquadreLega extends AsyncTask<String, String, String> {
		private boolean problemi;
		private ArrayList<HashMap<String, String>> result;

		@Override
		protected void onPreExecute() {
			adapter.clear();
			loadingMore = true;
			problemi = false;
		}

		@Override
		protected String doInBackground(String... args)  {
			LegaController ll=new LegaController();
			try {
				// The league id was checked as non-zero in onCreate before this task started.
				result = ll.getSquadreLega(DaGame.idLega, 0);
			} catch (UnsupportedEncodingException |ClientProtocolException e) {
				// Toasts need the UI thread, so the message travels through publishProgress to
				// onProgressUpdate.
				publishProgress(getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				publishProgress(getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			}
			// The returned string goes unused; onPostExecute decides by problemi alone.
			return "OK";
		}

		/** Mostra sul thread UI i messaggi di errore della connessione */
		@Override
		protected void onProgressUpdate(String... values) {
			Toast.makeText(ListaSquadreFormazioneActivity.this, Html.fromHtml(values[0]), Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(String row) {
			// A failed fetch produces two toasts: the specific one already shown by
			// onProgressUpdate and this generic connection error.
			if(!problemi) {
				displayDati(result);
			} else {
				Toast.makeText(ListaSquadreFormazioneActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
			}
		}

	}
}
