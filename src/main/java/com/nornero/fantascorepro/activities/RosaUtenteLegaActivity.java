/*
 * Shows the players of one user's team in the selected league, using the league and user ids held
 * in the shared DaGame state. onCreate first checks for a signed-in user and otherwise logs out of
 * Facebook and returns to the splash screen. When a user is signed in, it sets up the toolbar and
 * navigation drawer, attaches a loading footer to the list and starts AttemptGetRosaUtenteLega.
 * That task fetches the roster through LegaController on a background thread, and displayDati adds
 * the rows to the adapter. Drawer positions and the back key move to other screens, and most of
 * those moves finish this activity.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.CalciatoreDTOAdapter;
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

public class RosaUtenteLegaActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
	private ListView listaCalciatori;
	private ArrayList<HashMap<String, String>> itemCalciatore;
	private CalciatoreDTOAdapter adapter;
	private View loadMoreViewCalciatori;
	/**
	 * Set true when a fetch starts; it is reset when rows arrive or a network error is caught.
	 */
	private boolean loadingMore;
	/**
	 * Set by displayDati when the server returns an empty roster.
	 */
	private boolean stopLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rosa_utente_lega);

		// A non-positive idUtente counts as signed out: the Facebook session is cleared, the
		// splash screen opens, and none of the list setup below runs.
		if (DaGame.idUtente <= 0) {
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			startActivity(new Intent(RosaUtenteLegaActivity.this, SplashScreenActivity.class));
			finish();
		} else {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);

			FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_navigation_drawer);
			drawerFragment.setUp(R.id.fragment_navigation_drawer,
					(DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
			drawerFragment.setDrawerListener(RosaUtenteLegaActivity.this);
			getSupportActionBar().setTitle("");
			TextView tv_title = (TextView) findViewById(R.id.toolbar_title);
			// The title shows whatever DaGame.nomeSquadraSelezionata holds when this screen opens.
			tv_title.setText(DaGame.nomeSquadraSelezionata);

			listaCalciatori = (ListView) findViewById(R.id.lisCalciatori);
			itemCalciatore = new ArrayList<HashMap<String, String>>();
			adapter = new CalciatoreDTOAdapter(this, itemCalciatore);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadMoreViewCalciatori = inflater.inflate(R.layout.row_load_more, null, false);

			// The footer is added before setAdapter because older ListView versions accept footers
			// only before an adapter is set; it stays visible until displayDati removes it.
			listaCalciatori.addFooterView(loadMoreViewCalciatori);
			listaCalciatori.setAdapter(adapter);

			// Rows reach the screen through adapter.add in displayDati, not through this field,
			// which nothing below reads again.
			itemCalciatore = new ArrayList<>();
			loadingMore = false;
			new AttemptGetRosaUtenteLega().execute();
		}
	}

	private class AttemptGetRosaUtenteLega extends AsyncTask<String, String, String> {
		private ArrayList<HashMap<String, String>> result;
		private boolean problemi;

		@Override
		protected void onPreExecute() {
			// Clearing first makes each run start from an empty list.
			RosaUtenteLegaActivity.this.adapter.clear();
			loadingMore = true;
			problemi = false;
		}

		protected String doInBackground(final String... args) {
			LegaController controller = new LegaController();
			try {
				// Both network exception groups are caught so the task still completes: problemi
				// sends onPostExecute to the error toast, and loadingMore is released.
				result = controller.getRosaUtenteLega(DaGame.idLega, DaGame.idUtenteSelezionato);
			} catch (UnsupportedEncodingException | ClientProtocolException e) {
				publishProgress(RosaUtenteLegaActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				publishProgress(RosaUtenteLegaActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			}
			// The return value is fixed; the outcome travels in result and problemi instead.
			return "OK";
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(RosaUtenteLegaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}

		protected void onPostExecute(final String risultato) {
			if (!problemi) {
				// displayDati is reached only after getRosaUtenteLega returned without one of the
				// caught exceptions.
				displayDati(result);
			} else {
				// This generic toast appears after the more specific one already published from
				// doInBackground.
				Toast.makeText(RosaUtenteLegaActivity.this,
				        Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG)
				        .show();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.imgHomeHelp) {
			// Records in the shared DaGame field which screen opened help, before HelpActivity
			// starts and this activity finishes.
			DaGame.classeHelp = RosaUtenteLegaActivity.class;
			startActivity(new Intent(RosaUtenteLegaActivity.this, HelpActivity.class));
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDrawerItemSelected(View view, int position) {
		displayView(position);
	}

	/**
	 * Positions 1 and 13 start background tasks instead of an intent. Position 8 opens its screen
	 * without finishing this one, so back returns here. Any position outside 0 to 13 does nothing.
	 */
	private void displayView(int position) {
		Intent intent = null;
		switch (position) {
		case 0:
			intent = new Intent(RosaUtenteLegaActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case 1:
			new GestioneSquadreNoLega(this).execute();
			break;
		case 2:
			intent = new Intent(RosaUtenteLegaActivity.this, CreaLegaActivity.class);
			startActivity(intent);
			finish();
			break;
		case 3:
			intent = new Intent(RosaUtenteLegaActivity.this, SmistaCreaSquadraActivity.class);
			startActivity(intent);
			finish();
			break;
		case 4:
			intent = new Intent(RosaUtenteLegaActivity.this, ListaLegheUtenteActivity.class);
			startActivity(intent);
			finish();
			break;
		case 5:
			intent = new Intent(RosaUtenteLegaActivity.this, ClassificaLegaActivity.class);
			startActivity(intent);
			finish();
			break;
		case 6:
			intent = new Intent(RosaUtenteLegaActivity.this, ClassificaGeneraleActivity.class);
			startActivity(intent);
			finish();
			break;
		case 7:
			intent = new Intent(RosaUtenteLegaActivity.this, SmistaInviaFormazioneActivity.class);
			startActivity(intent);
			finish();
			break;
		case 8:
			intent = new Intent(RosaUtenteLegaActivity.this, SmistaVediFormazioniActivity.class);
			startActivity(intent);
			break;
		case 9:
			intent = new Intent(RosaUtenteLegaActivity.this,
			        SmistaInserisciPronosticoActivity.class);
			startActivity(intent);
			finish();
			break;
		case 10:
			intent = new Intent(RosaUtenteLegaActivity.this, SmistaVediPronosticiActivity.class);
			startActivity(intent);
			finish();
			break;
		case 11:
			intent = new Intent(RosaUtenteLegaActivity.this, StatisticheActivity.class);
			startActivity(intent);
			finish();
			break;
		case 12:
			intent = new Intent(RosaUtenteLegaActivity.this, StatisticheOldActivity.class);
			startActivity(intent);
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
		// Back does not pop the activity stack; it opens the league's team list directly and
		// finishes this screen.
		back();
	}

	private void back() {
		Intent intent = new Intent(RosaUtenteLegaActivity.this, ListaSquadreLegaActivity.class);
		startActivity(intent);
		finish();
	}

	private void displayDati(ArrayList<HashMap<String, String>> result) {
		// An empty result only sets stopLoading and leaves the adapter untouched. For example,
		// three rows are added one at a time, and then a single notifyDataSetChanged redraws the
		// list.
		if (result.size() == 0) {
			stopLoading = true;
		} else {
			for (int i = 0; i < result.size(); i++) {
				adapter.add(result.get(i));
			}
			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
		// The footer is removed whether or not rows arrived, since this screen makes only one
		// fetch.
		listaCalciatori.removeFooterView(loadMoreViewCalciatori);
	}
}
