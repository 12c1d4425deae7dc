/*
 * Shows the overall ranking for the logged-in user. onCreate first checks DaGame.idUtente. If it
 * is not positive, it logs out of Facebook and returns to the splash screen. Otherwise it wires
 * the toolbar, the navigation drawer and the list, then starts AttemptClassificaGenerale. That
 * task clears the adapter, fetches rows through ClassificaController off the UI thread, and on
 * success passes them to displayDati, which appends them and removes the loading footer. Drawer
 * taps, the toolbar labels, the help menu item and the back key lead to other screens, and state
 * between screens travels through static fields on DaGame.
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
import com.nornero.fantascorepro.adapters.ClassificaAdapter;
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

/**
 * Implementing FragmentDrawer.FragmentDrawerListener is what lets setDrawerListener(this) deliver
 * drawer taps to onDrawerItemSelected.
 */
public class ClassificaGeneraleActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

	private ListView lisClassificaGenerale;
	private ClassificaAdapter adapter;
	/**
	 * Handed to the adapter when it is built, then reassigned to a fresh empty list. After that,
	 * rows reach the adapter only through adapter.add, never through this field.
	 */
	private ArrayList<HashMap<String, String>> itemClassifica;
	/**
	 * Footer row shown under the list while the first fetch is pending; displayDati removes it
	 * once rows or an empty result arrive.
	 */
	private View loadMoreViewClassifica;
	/**
	 * True from the start of a fetch until it fails or delivers rows.
	 */
	private boolean loadingMore;
	/**
	 * Set by displayDati when the server returns an empty list.
	 */
	private boolean stopLoading;
	private TextView titolo;
	private TextView albo;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classifica_generale);

        // A user id of zero or less counts as no session, so the Facebook login is cleared before
        // going back to the splash screen.
        if(DaGame.idUtente <= 0){
        	FacebookSdk.sdkInitialize(getApplicationContext());
       		LoginManager.getInstance().logOut();
        	startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }else{		        
	        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        getSupportActionBar().setDisplayShowHomeEnabled(true);
	        FragmentDrawer drawerFragment = (FragmentDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
	        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
	        drawerFragment.setDrawerListener(this);
	        getSupportActionBar().setTitle("");
	        titolo = (TextView) findViewById(R.id.toolbar_title);
	        albo = (TextView) findViewById(R.id.toolbar_albo);
			lisClassificaGenerale = (ListView) findViewById(R.id.lisClassificaGenerale);
			itemClassifica = new ArrayList<HashMap<String, String>>();
	    	adapter = new ClassificaAdapter(this, itemClassifica);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadMoreViewClassifica = inflater.inflate(R.layout.row_load_more, null, false);
	    	// The footer is added before setAdapter because older ListView versions accept footers
	    	// only before an adapter is attached.
	    	lisClassificaGenerale.addFooterView(loadMoreViewClassifica);
			lisClassificaGenerale.setAdapter(adapter);
			itemClassifica = new ArrayList<HashMap<String, String>>();
			loadingMore = false;
			// The fetch is started before the listeners are attached. The task's UI callbacks run
			// later on the main thread, so both are in place by then.
			new AttemptClassificaGenerale().execute();
        	addListeners();
        }
    }
	
	public void addListeners() {
	
		// Tapping the title reloads the ranking by starting a new instance of this activity and
		// finishing the current one.
		titolo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				startActivity(new Intent(ClassificaGeneraleActivity.this, ClassificaGeneraleActivity.class));
				finish();
			}
		});
		
		albo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The origin marker is stored in shared DaGame state before AlboActivity starts,
				// since this activity finishes right after.
				DaGame.backToAlboActivity = "classifica";
				startActivity(new Intent(ClassificaGeneraleActivity.this, AlboActivity.class));
				finish();
			}
		});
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
        	// Stores which screen opened help in DaGame.classeHelp, because this activity is
        	// finished and cannot be returned to through the back stack.
        	DaGame.classeHelp = ClassificaGeneraleActivity.class;
        	startActivity(new Intent(this, HelpActivity.class));
    		finish();
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    } 
	
	/**
	 * Positions follow the drawer's item order. Position 6 is this screen and does nothing.
	 * Position 8 starts its activity without finishing this one, so back returns here. Positions 1
	 * and 13 hand control to async helpers instead of starting an activity.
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
        	startActivity(new Intent(this, ClassificaLegaActivity.class));
			finish();
            break;
        case 6:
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
	 * Back always opens MainActivity and finishes this screen instead of popping the task stack.
	 */
	public void onBackPressed(){
    	back();
    }
	
	private void back(){
    	startActivity(new Intent(this,  MainActivity.class));
		finish();
    }
	
	/**
	 * The fields problemi and result are written in doInBackground and read in onPostExecute.
	 * AsyncTask makes background writes visible to the UI-thread callbacks.
	 */
	private class AttemptClassificaGenerale extends AsyncTask<String, String, String> {
		boolean problemi;
		ArrayList<HashMap<String, String>> result;

		@Override
		protected void onPreExecute() {
			// Clearing first means a rerun of the task replaces rows instead of appending
			// duplicates.
			adapter.clear();
			loadingMore = true;
			problemi = false;
		}

		@Override
		protected String doInBackground(String... args) {
			ClassificaController classificaController = new ClassificaController();
			try{
				// The user id and the constants 0 and 20 are passed to the controller unchanged.
				result = classificaController.getClassificaGenerale(DaGame.idUtente, 0, 20);
			}catch (UnsupportedEncodingException e) {
				// Each caught failure follows the same steps. publishProgress routes a message to
				// onProgressUpdate on the UI thread, and problemi keeps onPostExecute away from
				// the unset result. Encoding and protocol errors report connessioneErrore; both
				// timeout kinds report connessioneLenta.
				publishProgress(ClassificaGeneraleActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			} catch (ClientProtocolException e) {
				publishProgress(ClassificaGeneraleActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
				loadingMore = false;
			} catch (SocketTimeoutException e) {
				publishProgress(ClassificaGeneraleActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			} catch (ConnectTimeoutException e) {
				publishProgress(ClassificaGeneraleActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
				loadingMore = false;
			}
			// The returned string is ignored; success or failure reaches onPostExecute only
			// through problemi.
			return "OK";
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			// String resources are passed through Html.fromHtml, so their markup renders in the
			// toast.
			Toast.makeText(ClassificaGeneraleActivity.this, Html.fromHtml(messages[0]),Toast.LENGTH_LONG).show();
		}

		protected void onPostExecute(String file_url) {
			// On failure a second, generic connessioneErrore toast follows the specific one
			// already published. The footer stays visible because displayDati is not called.
			if(!problemi){
				displayDati(result);
			}else
				Toast.makeText(ClassificaGeneraleActivity.this, Html.fromHtml(ClassificaGeneraleActivity.this.getString(R.string.connessioneErrore)),Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Worked cases: with 20 rows, each is added, the adapter is notified once and loadingMore
	 * becomes false. With 0 rows, only stopLoading is set and the adapter stays empty. In both
	 * cases the footer is removed.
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
		lisClassificaGenerale.removeFooterView(loadMoreViewClassifica);
	}
}
