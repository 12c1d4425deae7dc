/*
 * Shows one team's lineup, loaded from LegaController according to the static
 * DaGame.tipoFormazione. "lega" uses the league, team and selected-user ids; "generale" uses the
 * current user. onCreate requires a positive DaGame.idUtente, wires the toolbar and navigation
 * drawer, and starts AttemptGetFormazione. Its onPostExecute hands the rows to displayDati, which
 * inserts section headers and fills the adapter. The drawer, the help menu item and the back key
 * all leave through startActivity, mostly finishing this screen.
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

public class VediFormazioneActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
	private CalciatoreDTOAdapter adapter;
	private ListView listaCalciatori;
    /**
     * Set true when a load starts and false after rows are shown or a request fails.
     */
    private boolean loadingMore;
    /**
     * Set when the server returns an empty lineup.
     */
    private boolean stopLoading;
	private ArrayList<HashMap<String, String>> itemCalciatore;
	/**
	 * Footer shown while loading; displayDati removes it whether or not rows arrived.
	 */
	private View loadMoreViewCalciatori;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vedi_formazione);
		// Without a positive user id, the user is logged out of Facebook and sent back to
		// SplashScreenActivity to restore the session.
		if(DaGame.idUtente > 0){
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        getSupportActionBar().setDisplayShowHomeEnabled(true);
	        FragmentDrawer drawerFragment = (FragmentDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
	        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
	        drawerFragment.setDrawerListener(this);
	        getSupportActionBar().setTitle("");
	        TextView titolo = (TextView)findViewById(R.id.toolbar_title);
	        // In league mode an empty DaGame.nomeLega puts a select-a-league prompt in the title.
	        // Any tipoFormazione other than the two values leaves the title unset.
	        if(DaGame.tipoFormazione.equals("lega")){
	        	if(!DaGame.nomeLega.equals("")){
	        		titolo.setText(Html.fromHtml(getString(R.string.vediFormazioneLblTitolo)).toString());
	        	}else{
	        		titolo.setText(Html.fromHtml(getString(R.string.alertSelezionaLega)).toString());
	        	}
	        }else if(DaGame.tipoFormazione.equals("generale")){
	        	titolo.setText(Html.fromHtml(getString(R.string.vediFormazioneLblTitolo)).toString());
	        }
			listaCalciatori = (ListView) findViewById(R.id.lisFormazione);
			itemCalciatore = new ArrayList<HashMap<String, String>>();
			adapter = new CalciatoreDTOAdapter(this, itemCalciatore);
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			loadMoreViewCalciatori = layoutInflater.inflate(R.layout.row_load_more, null, false);
			// The footer is added before setAdapter so that the ListView includes it.
			listaCalciatori.addFooterView(loadMoreViewCalciatori);
			listaCalciatori.setAdapter(adapter);
			itemCalciatore = new ArrayList<HashMap<String, String>>();
			loadingMore = false;
			new AttemptGetFormazione().execute();
		}else{
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			startActivity(new Intent(VediFormazioneActivity.this, SplashScreenActivity.class));
			VediFormazioneActivity.this.finish();
		}
	}
	
  	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.imgHomeHelp){
			// Records this screen in DaGame.classeHelp before opening HelpActivity.
			DaGame.classeHelp = VediFormazioneActivity.class;
			startActivity(new Intent(VediFormazioneActivity.this, HelpActivity.class));
			VediFormazioneActivity.this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

  	@Override
	public void onDrawerItemSelected(View view, int position) {
		displayView(position);
	}

	/**
	 * Maps drawer positions 0–13 to destinations. Positions 1 and 13 run tasks instead of starting
	 * an activity directly, and position 8 starts SmistaVediFormazioniActivity without finishing
	 * this one. Other positions do nothing.
	 */
	private void displayView(int position) {
		switch (position) {
		case 0:
			startActivity(new Intent(VediFormazioneActivity.this, MainActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 1:
			new GestioneSquadreNoLega(VediFormazioneActivity.this).execute();
			break;
		case 2:
			startActivity(new Intent(VediFormazioneActivity.this, CreaLegaActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 3:
			startActivity(new Intent(VediFormazioneActivity.this, SmistaCreaSquadraActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 4:
			startActivity(new Intent(VediFormazioneActivity.this, ListaLegheUtenteActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 5:
			startActivity(new Intent(VediFormazioneActivity.this, ClassificaLegaActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 6:
			startActivity(new Intent(VediFormazioneActivity.this, ClassificaGeneraleActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 7:
			startActivity(new Intent(VediFormazioneActivity.this, SmistaInviaFormazioneActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 8:
			startActivity(new Intent(VediFormazioneActivity.this, SmistaVediFormazioniActivity.class));
			break;
		case 9:
			startActivity(new Intent(VediFormazioneActivity.this, SmistaInserisciPronosticoActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 10:
			startActivity(new Intent(VediFormazioneActivity.this, SmistaVediPronosticiActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 11:
			startActivity(new Intent(VediFormazioneActivity.this, StatisticheActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 12:
			startActivity(new Intent(VediFormazioneActivity.this, StatisticheOldActivity.class));
			VediFormazioneActivity.this.finish();
			break;
		case 13:
			new AsyncGoProfilo(VediFormazioneActivity.this).execute();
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
	 * Back goes to the team list in league mode or to the lineup chooser in general mode; for any
	 * other value it only finishes.
	 */
	private void back(){
		if(DaGame.tipoFormazione.equals("lega")){
			startActivity(new Intent(VediFormazioneActivity.this, ListaSquadreFormazioneActivity.class));
		}else if(DaGame.tipoFormazione.equals("generale")){
			startActivity(new Intent(VediFormazioneActivity.this, SmistaVediFormazioniActivity.class));
		}
		VediFormazioneActivity.this.finish();
	}
	
	/**
	 * Builds the visible list with a "TITOLARI:" header before the entry at index 0 and a
	 * "RISERVE:" header before index 11, counted on the server list. Entries with ruolo "X" are
	 * not shown; their id goes into DaGame.idCapitano. Example: 16 entries with the X entry last
	 * give a header, 11 starters, a header and 4 reserves.
	 */
	private void displayDati(ArrayList<HashMap<String, String>> result){
    	// An empty list only sets stopLoading and leaves loadingMore as onPreExecute set it.
    	if(result.size() == 0){
			stopLoading = true;
		}else{
	        for(int i=0;i<result.size();i++){
	        	if(i==0){
	        		HashMap<String, String> map = new HashMap<String, String>();
	        		map.put("id", "");
	        		map.put("compagine", "");
	        		map.put("nome", "TITOLARI:");
	        		map.put("ruolo", "");
	        		map.put("titolare", "");
		    		adapter.add(map);
	        	}
	        	if(i==11){
	        		HashMap<String, String> map = new HashMap<String, String>();
	        		map.put("id", "");
	        		map.put("compagine", "");
	        		map.put("nome", "RISERVE:");
	        		map.put("ruolo", "");
	        		map.put("titolare", "");
		    		adapter.add(map);
	        	}
	        	if(!result.get(i).get("ruolo").equals("X")){
	        		adapter.add(result.get(i));
	        	}else{
	        		DaGame.idCapitano = Integer.parseInt(result.get(i).get("id"));
	        	}
			}
			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
    	listaCalciatori.removeFooterView(loadMoreViewCalciatori);
    }
    
    private class AttemptGetFormazione extends AsyncTask<String, String, String> {
		private boolean problemi;
		private ArrayList<HashMap<String, String>> result;

		@Override
		protected void onPreExecute() {
			// Clearing first keeps a repeated load from appending to earlier rows.
			adapter.clear();
			loadingMore = true;
			problemi = false;
		}
		@Override
		protected String doInBackground(String... args) {
			LegaController controller = new LegaController();
			try {
				// If tipoFormazione is neither value, no request is made and result stays null.
				if(DaGame.tipoFormazione.equals("lega")){
					result = controller.getFormazione(DaGame.idLega, DaGame.idSquadra, DaGame.idUtenteSelezionato);
				}else if(DaGame.tipoFormazione.equals("generale")){
					result = controller.getFormazioneNoLega(0, DaGame.idUtente);
				}
			} catch (UnsupportedEncodingException e) {
				publishProgress(getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			} catch (ClientProtocolException e) {
				publishProgress(getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			}catch (SocketTimeoutException e) {
				publishProgress(getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			} catch (ConnectTimeoutException e) {
				publishProgress(getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			}
			return "OK";
		}
		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(VediFormazioneActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}
		@Override
		protected void onPostExecute(String args) {
			// Rows are shown only when no exception was caught; otherwise a second
			// connection-error toast follows the one from onProgressUpdate.
			if(!problemi){
				displayDati(result);
			}else{
				Toast.makeText(VediFormazioneActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
			}
		}
	}
}
