/*
 * Shows the ranking of the currently selected league. onCreate sends a user without a positive
 * DaGame.idUtente back to the splash screen after a Facebook logout, and a user with DaGame.idLega
 * of 0 to the league list. Otherwise it hides header columns that do not apply to
 * DaGame.idCompetizione, sets the toolbar title, sets up the drawer and list, and starts
 * AttemptClassificaLega. That task fetches rows through ClassificaController in the background and
 * passes them on success to displayDati, which fills the adapter and drops the loading footer.
 * Drawer, help and back navigation start other activities, and the shared DaGame static fields
 * carry the selection state between screens.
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
import com.nornero.fantascorepro.adapters.ClassificaLegaAdapter;
import com.nornero.fantascorepro.controllers.ClassificaController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ClassificaLegaActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

	private ListView lisClassificaLega;
	/**
	 * Unlike the general ranking, this screen uses ClassificaLegaAdapter to render league rows.
	 */
	private ClassificaLegaAdapter adapter;
	/**
	 * Passed to the adapter and then replaced by a new empty list, so rows arrive only through
	 * adapter.add.
	 */
	private ArrayList<HashMap<String, String>> itemClassifica;
	/**
	 * Loading row appended under the list; it is removed in displayDati but left in place when the
	 * fetch fails.
	 */
	private View loadMoreViewClassifica;
	/**
	 * Raised in onPreExecute and cleared when the fetch fails or returns rows.
	 */
	private boolean loadingMore;
	/**
	 * Becomes true only when the server answers with no rows.
	 */
	private boolean stopLoading;
		
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classifica_lega);
        
        // A non-positive user id means no session, so the Facebook login is cleared and the splash
        // screen is shown.
        if(DaGame.idUtente <= 0){
        	FacebookSdk.sdkInitialize(getApplicationContext());
       		LoginManager.getInstance().logOut();
        	startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }else{
        	// A league id of 0 means no league is selected yet, so the user is sent to pick one
        	// from the league list.
        	if(DaGame.idLega == 0){
    			startActivity(new Intent(this, ListaLegheUtenteActivity.class));
    			finish();
    		}else{
    			TextView punti, gf, gs, coins;
    			punti = (TextView) findViewById(R.id.punti);
    			gf = (TextView) findViewById(R.id.gf);
    			gs = (TextView) findViewById(R.id.gs);
    			coins = (TextView) findViewById(R.id.coins);
    			// Header columns depend on the competition type. With 1, coins is hidden. With 3,
    			// gs and coins are hidden. With 2, only coins stays visible. Any other value keeps
    			// all four columns.
    			if(DaGame.idCompetizione == 1){
    				coins.setVisibility(View.GONE);
    			}
    			if(DaGame.idCompetizione == 3){
    				gs.setVisibility(View.GONE);
    				coins.setVisibility(View.GONE);
    			}
    			if(DaGame.idCompetizione == 2){
    				punti.setVisibility(View.GONE);
    				gf.setVisibility(View.GONE);
    				gs.setVisibility(View.GONE);
    			}
    			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    	        setSupportActionBar(toolbar);
    	        getSupportActionBar().setDisplayShowHomeEnabled(true);
    	        FragmentDrawer drawerFragment = (FragmentDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
    	        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
    	        drawerFragment.setDrawerListener(this);
    	        getSupportActionBar().setTitle("");
    	        TextView titolo = (TextView) findViewById(R.id.toolbar_title);
    	        // The title is a fixed string resource chosen by whether nomeLega is empty.
    	        // Converting the result of Html.fromHtml with toString drops its styling, leaving
    	        // plain text.
    	        if(!DaGame.nomeLega.equals("")){  	        		    	        	
    	        	titolo.setText(Html.fromHtml(getString(R.string.classificaLegaLblTitolo)).toString());
        	    } else{
        	    	titolo.setText(Html.fromHtml(getString(R.string.alertSelezionaLega)).toString());
        	    }
    			lisClassificaLega = (ListView) findViewById(R.id.lisClassificaLega);
    			itemClassifica = new ArrayList<HashMap<String, String>>();
    	    	adapter = new ClassificaLegaAdapter(this, itemClassifica);
    	    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    	loadMoreViewClassifica = inflater.inflate(R.layout.row_load_more, null, false);
    	    	// The footer must be attached before setAdapter because older ListView versions
    	    	// reject footers added afterwards.
    	    	lisClassificaLega.addFooterView(loadMoreViewClassifica);
    	    	lisClassificaLega.setAdapter(adapter);
    	    	itemClassifica = new ArrayList<HashMap<String, String>>();
    	    	loadingMore = false;
    	    	// Rows are loaded only on this branch; the redirect branches finish before any
    	    	// fetch starts.
    	    	new AttemptClassificaLega().execute();
    		}
        }
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if(id == R.id.imgHomeHelp){
        	// Records this class in DaGame.classeHelp before opening help, since this activity
        	// finishes and leaves the back stack.
        	DaGame.classeHelp = ClassificaLegaActivity.class;
        	startActivity(new Intent(this, HelpActivity.class));
    		finish();
        }
        // Items other than help fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }
	
	/**
	 * Indices match the drawer order shared with the general ranking screen. Position 5 is this
	 * screen and does nothing, and 6 opens the general ranking. Position 8 keeps this activity
	 * alive, so back from that screen returns here. Positions 1 and 13 run async helpers instead
	 * of starting an activity directly.
	 */
	private void displayView(int position) {
        switch (position) {        
        case 0:
        	startActivity(new Intent(this, MainActivity.class));
			finish();
            break;
        case 1:
        	new GestioneSquadreNoLega(this).execute();
            break;
        case 2:
        	startActivity(new Intent(this, CreaLegaActivity.class));
			finish();
            break;
        case 3:
        	startActivity(new Intent(this, SmistaCreaSquadraActivity.class));
			finish();
            break;
        case 4:
        	startActivity(new Intent(this, ListaLegheUtenteActivity.class));
			finish();
            break;
        case 5:
        	break;
        case 6:
        	startActivity(new Intent(this, ClassificaGeneraleActivity.class));
			finish();
            break;
        case 7:
        	startActivity(new Intent(this, SmistaInviaFormazioneActivity.class));
			finish();
            break;
        case 8:
        	startActivity(new Intent(this, SmistaVediFormazioniActivity.class));
            break;
        case 9:
        	startActivity(new Intent(this, SmistaInserisciPronosticoActivity.class));
			finish();
            break;
        case 10:
        	startActivity(new Intent(this, SmistaVediPronosticiActivity.class));
			finish();
            break;
        case 11:
        	startActivity(new Intent(this, StatisticheActivity.class));
			finish();
            break;
        case 12:
        	startActivity(new Intent(this, StatisticheOldActivity.class));
			finish();
            break;
        case 13:
        	new AsyncGoProfilo(this).execute();
            break;
        default:
            break;
        }
    }
	
	/**
	 * Back leads to MainActivity, not to whichever screen opened this one.
	 */
	public void onBackPressed(){
    	back();
    }
	
	private void back(){
    	startActivity(new Intent(this,  MainActivity.class));
		finish();
    }
	
	/**
	 * problemi and result are set on the worker thread and read on the UI thread in onPostExecute,
	 * which AsyncTask orders after doInBackground.
	 */
	private class AttemptClassificaLega extends AsyncTask<String, String, String> {
		boolean problemi;
		ArrayList<HashMap<String, String>> result;

		@Override
		protected void onPreExecute() {
			// Emptying the adapter up front keeps repeated runs from stacking duplicate rows.
			adapter.clear();
			loadingMore = true;
			problemi = false;
		}

		@Override
		protected String doInBackground(String... args) {
			ClassificaController classificaController = new ClassificaController();
			try{
				// The league id, the constants 0 and 40, and the competition id are forwarded to
				// the controller. The competition id is the same value that decided which header
				// columns are visible.
				result = classificaController.getClassificaLega(DaGame.idLega, 0, 40, DaGame.idCompetizione);
			}catch (UnsupportedEncodingException e) {
				// Every caught exception posts a toast message through publishProgress, marks
				// problemi, and resets loadingMore. Encoding and protocol failures use
				// connessioneErrore, while both timeouts use connessioneLenta.
				publishProgress(ClassificaLegaActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			} catch (ClientProtocolException e) {
				publishProgress(ClassificaLegaActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			} catch (SocketTimeoutException e) {
				publishProgress(ClassificaLegaActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			} catch (ConnectTimeoutException e) {
				publishProgress(ClassificaLegaActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			}
			// This constant is not read; onPostExecute decides between success and failure by
			// problemi alone.
			return "OK";
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			// messages[0] holds an HTML-capable string resource, rendered through Html.fromHtml.
			Toast.makeText(ClassificaLegaActivity.this, Html.fromHtml(messages[0]),Toast.LENGTH_LONG).show();
		}

		protected void onPostExecute(String file_url) {
			// On failure the user sees the specific toast posted from the background thread, then
			// this generic connessioneErrore toast.
			if(!problemi){
				displayDati(result);
			}else
				Toast.makeText(ClassificaLegaActivity.this, Html.fromHtml(ClassificaLegaActivity.this.getString(R.string.connessioneErrore)),Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Example: 12 rows are added one by one, the adapter is refreshed once and loadingMore clears.
	 * An empty list only sets stopLoading. Either way the loading footer is removed.
	 */
	private void displayDati(ArrayList<HashMap<String, String>> result){
		if(result.size() == 0){
			stopLoading = true;
		}else{
			for (int i  = 0; i < result.size(); i++){
				adapter.add(result.get(i));
			}
			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
		lisClassificaLega.removeFooterView(loadMoreViewClassifica);
	}
}
