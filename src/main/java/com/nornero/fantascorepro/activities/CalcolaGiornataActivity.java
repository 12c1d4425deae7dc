/*
 * Lets a user ask the server to calculate a matchday for the league, competition and mode held in
 * DaGame. The button set up in addListener starts an AttemptCalcolaGiornata task, which disables
 * the button, shows a progress dialog, calls LegaController.calcolaGiornata off the main thread
 * and reports the outcome in a toast. The calcolata flag remembers a success for the life of this
 * activity, so later taps are refused without a network call. The drawer, the help menu and the
 * back key lead to other screens. A user without a positive DaGame.idUtente is logged out and sent
 * to the splash screen.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class CalcolaGiornataActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
	private Button calcolaGiornata;
    /**
     * Set only when the server returns 1 and never reset in this class, so a fresh activity
     * instance is needed before another calculation can run.
     */
    private boolean calcolata = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calcola_giornata);

		if(DaGame.idUtente > 0) {
			((TextView) findViewById(R.id.lblIstruzioni)).setText(Html.fromHtml(getString(R.string.calcolaGiornataLblIstruzioni)));
			// addListener must run before enableButtons below, because addListener is what assigns
			// the calcolaGiornata field that enableButtons uses.
			addListener();

			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
			drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
			drawerFragment.setDrawerListener(this);
			getSupportActionBar().setTitle("");
			((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.calcolaGiornataLblTitolo));

			enableButtons();
		} else {
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			startActivity(new Intent(this, SplashScreenActivity.class));
			finish();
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
      if(item.getItemId() == R.id.imgHomeHelp){
		      // Records this class in DaGame.classeHelp before opening the help screen.
		      DaGame.classeHelp = CalcolaGiornataActivity.class;
			  Intent goNext = new Intent(this, HelpActivity.class);
		      startActivity(goNext);
		      finish();
	  }
	
      return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }
    
    /**
     * Same drawer mapping as the other screens. Position 8 does not finish this activity, and
     * positions 1 and 13 run async helpers.
     */
    private void displayView(int position) {
		Intent goNext;
        switch (position) {
	        case 0:
			    goNext = new Intent(CalcolaGiornataActivity.this, MainActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 1:
	            new GestioneSquadreNoLega(CalcolaGiornataActivity.this).execute();
	            break;
	        case 2:
			    goNext = new Intent(CalcolaGiornataActivity.this, CreaLegaActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 3:
			    goNext = new Intent(CalcolaGiornataActivity.this, SmistaCreaSquadraActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 4:
			    goNext = new Intent(CalcolaGiornataActivity.this, ListaLegheUtenteActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 5:
			    goNext = new Intent(CalcolaGiornataActivity.this, ClassificaLegaActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 6:
			    goNext = new Intent(CalcolaGiornataActivity.this, ClassificaGeneraleActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 7:
			    goNext = new Intent(CalcolaGiornataActivity.this, SmistaInviaFormazioneActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 8:
			    goNext = new Intent(CalcolaGiornataActivity.this, SmistaVediFormazioniActivity.class);
		        startActivity(goNext);
	            break;
	        case 9:
			    goNext = new Intent(CalcolaGiornataActivity.this, SmistaInserisciPronosticoActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 10:
			    goNext = new Intent(CalcolaGiornataActivity.this, SmistaVediPronosticiActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 11:
			    goNext = new Intent(CalcolaGiornataActivity.this, StatisticheActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 12:
			    goNext = new Intent(CalcolaGiornataActivity.this, StatisticheOldActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 13:
	            new AsyncGoProfilo(CalcolaGiornataActivity.this).execute();
	            break;
	        default:
	            break;
        }
    }
    
    private void addListener() {
		calcolaGiornata = (Button)findViewById(R.id.calcolaGiornata);
		calcolaGiornata.setText(Html.fromHtml(getString(R.string.calcolaGiornataLblTitolo)));
		// Clearing the transformation method stops the button from applying its default text
		// transformation, such as all caps, to the title.
		calcolaGiornata.setTransformationMethod(null);
		calcolaGiornata.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AttemptCalcolaGiornata().execute();
			}
		});
    }
    
    @Override
	public void onBackPressed() {
		back();
    }

	/**
	 * Back always returns to MainActivity.
	 */
	private void back() {
		Intent mainActivity = new Intent(this, MainActivity.class);
		startActivity(mainActivity);
		finish();
	}
    
    /**
     * A new task is built on each tap. Its constructor disables the button at once, and the button
     * stays unclickable until onPostExecute or the already-calculated branch of onPreExecute
     * enables it again.
     */
    class AttemptCalcolaGiornata extends AsyncTask<String, String, String> {
		private boolean problemi = false;
		private LegaController controller = null;
		private ProgressDialog pDialog;
		private long result;
		public AttemptCalcolaGiornata() {
			controller = new LegaController();
			disableButtons();
		}
		
 		/**
 		* Before starting background thread
 		* Show Progress Dialog
 		* */
		 @Override
		 protected void onPreExecute() {
			super.onPreExecute();

			// After a success, another tap shows the already-calculated toast, re-enables the
			// button and cancels the task. AsyncTask runs onCancelled instead of onPostExecute for
			// a cancelled task, so the pDialog that was never created is not dismissed.
			if(!calcolata) {
				pDialog = new ProgressDialog(CalcolaGiornataActivity.this);
				pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();
			} else {
			    Toast.makeText(CalcolaGiornataActivity.this, Html.fromHtml(getString(R.string.calcolaGiornataGiaCalcolata)), Toast.LENGTH_LONG).show();
				enableButtons();
				cancel(true);
			}
			problemi = false;
		 }

		/**
		 * Computes the matchday on the server
		 * */		
		@Override
		protected String doInBackground(String... args) {
			try {
				// The server returns a numeric code: 1 means the matchday was calculated and -1
				// means it was refused. If an exception is caught, result keeps its default of 0.
				result = controller.calcolaGiornata(DaGame.idLega,DaGame.idCompetizione,DaGame.idModalita);
			}
	        catch (UnsupportedEncodingException | ClientProtocolException e) {
				// The toast is posted to the main thread. Because problemi is set, onPostExecute
				// then also shows the calculation failure message.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CalcolaGiornataActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
	        }
			catch (SocketTimeoutException | ConnectTimeoutException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CalcolaGiornataActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
			}
			return String.valueOf(result);
		}
		/**
		* After completing background task
		* Dismiss the progress dialog	
		* **/	
		@Override
		protected void onPostExecute(String file_url) {
			// The button is re-enabled first and locked again only on success. For example, result
			// 1 gives "1", the OK toast, calcolata set to true and a locked button. Result -1
			// shows the failure toast, and any other code, such as 0, shows nothing.
			enableButtons();
			pDialog.dismiss();
			if(!problemi){
				if(String.valueOf(result).equals("1")) {
					Toast.makeText(CalcolaGiornataActivity.this, Html.fromHtml(getString(R.string.calcolaGiornataOk)), Toast.LENGTH_LONG).show();
					calcolata = true;
					disableButtons();
				}
				else if(String.valueOf(result).equals("-1")) {
					Toast.makeText(CalcolaGiornataActivity.this, Html.fromHtml(getString(R.string.calcolaGiornataKo)), Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(CalcolaGiornataActivity.this, Html.fromHtml(getString(R.string.calcolaGiornataKo)), Toast.LENGTH_LONG).show();
			}
		}
    }

	/**
	 * Only the click response changes here; the task calls these two methods around each
	 * calculation.
	 */
	private void disableButtons() {
		calcolaGiornata.setClickable(false);
	}

	private void enableButtons() {
		calcolaGiornata.setClickable(true);
	}
}
