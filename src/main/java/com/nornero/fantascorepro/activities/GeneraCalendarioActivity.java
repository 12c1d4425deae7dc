/*
 * Lets a logged-in user generate the calendar of the current league, DaGame.idLega, through
 * LegaController on a background AsyncTask. It also routes drawer, help and back actions to other
 * screens. onCreate wires the button, toolbar and drawer only when DaGame.idUtente is positive. A
 * click runs AttemptGeneraCalendario: its constructor disables the button, onPreExecute checks the
 * round range, doInBackground calls the server, and onPostExecute re-enables the button and
 * reports the result. The shared puoiCliccare flag drops to 0 after a successful generation, so
 * later clicks start nothing.
 */
package com.nornero.fantascorepro.activities;

import android.app.Activity;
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

public class GeneraCalendarioActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener{ 

	private Button generaCalendario;
	/**
	 * 1 lets a click start generation. It is set to 0 only when the server returns 1, and nothing
	 * sets it back while this activity lives.
	 */
	int puoiCliccare = 1;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_genera_calendario);

        // A non-positive user id counts as not logged in. The Facebook session is logged out and
        // the splash screen replaces this activity, so the button and drawer are never set up.
        if(DaGame.idUtente <= 0) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(GeneraCalendarioActivity.this, SplashScreenActivity.class));
            finish();
        } else {
            TextView lblIstruzioni = (TextView) findViewById(R.id.lblIstruzioni);
            lblIstruzioni.setText(Html.fromHtml(getString(R.string.generaCalendarioLblIstruzioni)));

            addListener();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);

            getSupportActionBar().setTitle("");
            TextView title = (TextView) findViewById(R.id.toolbar_title);
            title.setText(getString(R.string.generaCalendarioLblTitolo));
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
		switch (item.getItemId()){
		case R.id.imgHomeHelp:
			// Records this screen so HelpActivity's back action can return here.
			DaGame.classeHelp = GeneraCalendarioActivity.class;
			startActivity(new Intent(GeneraCalendarioActivity.this, HelpActivity.class));
            finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Maps drawer positions to screens. Position 2 and any unlisted value hit the default and do
     * nothing. Positions 1, 8 and 13 do not finish this activity. Positions 1 and 13 run async
     * tasks instead of starting an activity here.
     */
    private void displayView(int position){

        switch (position){
            case 0:
                startActivity(new Intent(GeneraCalendarioActivity.this, MainActivity.class));
                finish();
                break;
            case 13:
                AsyncGoProfilo goProfilo = new AsyncGoProfilo(GeneraCalendarioActivity.this);
                goProfilo.execute();
                break;
            case 1:
                GestioneSquadreNoLega squadreNoLega = new GestioneSquadreNoLega(this);
                squadreNoLega.execute();
                break;
            case 3:
                startActivity(new Intent(GeneraCalendarioActivity.this, SmistaCreaSquadraActivity.class));
                finish();
                break;
            case 4:
                startActivity(new Intent(GeneraCalendarioActivity.this, ListaLegheUtenteActivity.class));
                finish();
                break;
            case 5:
                startActivity(new Intent(GeneraCalendarioActivity.this, ClassificaLegaActivity.class));
                finish();
                break;
            case 6:
                startActivity(new Intent(GeneraCalendarioActivity.this, ClassificaGeneraleActivity.class));
                finish();
                break;
            case 7:
                startActivity(new Intent(GeneraCalendarioActivity.this, SmistaInviaFormazioneActivity.class));
                finish();
                break;
            case 8:
                startActivity(new Intent(GeneraCalendarioActivity.this, SmistaVediFormazioniActivity.class));
                break;
            case 9:
                startActivity(new Intent(GeneraCalendarioActivity.this, SmistaInserisciPronosticoActivity.class));
                finish();
                break;
            case 10:
                startActivity(new Intent(GeneraCalendarioActivity.this, SmistaVediPronosticiActivity.class));
                finish();
                break;
            case 11:
                startActivity(new Intent(GeneraCalendarioActivity.this, StatisticheActivity.class));
                finish();
                break;
            case 12:
                startActivity(new Intent(GeneraCalendarioActivity.this, StatisticheOldActivity.class));
                finish();
                break;
            default:
                break;
        }

    }
	
	 private void addListener(){
			generaCalendario = (Button) findViewById(R.id.generaCalendario);
		
			// Clearing the transformation method stops the button from applying its default
			// all-caps transform, so the HTML text shows as written.
			generaCalendario.setTransformationMethod(null);
			generaCalendario.setText(Html.fromHtml(getString(R.string.generaCalendarioBtn)));
			generaCalendario.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When puoiCliccare is 0, the click is ignored and no task is created.
					if (puoiCliccare == 1) {
						new AttemptGeneraCalendario(GeneraCalendarioActivity.this).execute();
					}
				}
			});
	 }

	/**
	 * A non-static inner class, so it reads and writes the outer puoiCliccare and toggles the
	 * outer generaCalendario button.
	 */
	class AttemptGeneraCalendario extends AsyncTask<String, String, String> {
	 
		 private ProgressDialog pDialog;
		 private long result;
		 private boolean problemi = false;
		 private LegaController controller = null;
		 private Activity activity;
		 
		 public AttemptGeneraCalendario(Activity activity){
			 this.activity = activity;
			 controller = new LegaController();
			 // Runs on the UI thread when the click creates the task, before execute(). The button
			 // is already unclickable when onPreExecute runs.
			 disableButtons();
		 }
		 
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Counts rounds inclusively. For example, start 1 and end 38 gives 38-1+1 = 38. Start
            // 5 and end 3 gives -1, so the task is cancelled.
            int numeroGiornate = DaGame.giornataFineLega - DaGame.giornataInizioLega + 1;
            if (numeroGiornate < 1) {
            	Toast toast = Toast.makeText(GeneraCalendarioActivity.this, Html.fromHtml(getString(R.string.generaCalendarioGiornate)), Toast.LENGTH_LONG);
    			toast.show();
            	enableButtons();
            	// Cancelling during onPreExecute keeps doInBackground and onPostExecute from
            	// running. That is why the button is re-enabled here and no progress dialog is
            	// created on this path.
            	cancel(true);
            } else {
	            pDialog = new ProgressDialog(GeneraCalendarioActivity.this);
	            pDialog.setMessage(Html.fromHtml(getString(R.string.generaCalendarioInCorso)));
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(true);
	            pDialog.show();
            }
            // Reset so that a flag left over from a previous run cannot affect this one.
            problemi = false;
        }
 
        /**
         * Generate the league calendar in background;
         * errors are reported to the user in onPostExecute
         * */
        @Override
        protected String doInBackground(String... args) {
        	
        	try {
        		// result holds the server's code, which onPostExecute reads. If one of the four
        		// caught exceptions is thrown, result keeps its previous value and problemi makes
        		// onPostExecute ignore it.
        		result = controller.generaCalendario(DaGame.idLega, DaGame.idUtente);
        	} catch (UnsupportedEncodingException e) {
    			problemi = true;
			} catch (ClientProtocolException e) {
    			problemi = true;
			} catch (SocketTimeoutException e) {
    			problemi = true;
			} catch (ConnectTimeoutException e){
    			problemi = true;
			}
        	// The returned string is not read by onPostExecute.
        	return "OK";
        }
 
        /**
         * After completing background task Dismiss the progress dialog
         * and show the result
         * **/
        protected void onPostExecute(String file_url) {
        	
        	// Re-enables the button on every completed run, including failures, so the user can
        	// retry.
        	enableButtons();
        	pDialog.dismiss();

        	if (!problemi) {
	        	// 1 means the calendar was generated. Only this code blocks further clicks through
	        	// puoiCliccare.
	        	if (result == 1) {
	        		puoiCliccare = 0;
	        		Toast toast = Toast.makeText(GeneraCalendarioActivity.this, Html.fromHtml(getString(R.string.generaCalendarioOk)), Toast.LENGTH_LONG);
	    			toast.show();
	        	} else if (result == 2){
	        		Toast toast = Toast.makeText(GeneraCalendarioActivity.this, Html.fromHtml(getString(R.string.generaCalendarioVerifica)), Toast.LENGTH_LONG);
	    			toast.show();
	        	} else {
	        		Toast toast = Toast.makeText(GeneraCalendarioActivity.this, Html.fromHtml(getString(R.string.generaCalendarioKo)), Toast.LENGTH_LONG);
	    			toast.show();
	        	}
        	} else {
        		// Shown for any of the caught network or encoding exceptions.
        		Toast toast = Toast.makeText(GeneraCalendarioActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG);
    			toast.show();
        	}
        }
    }
	
	@Override
	public void onBackPressed(){
		back();
	}
	
	/**
	 * Back always goes to MainActivity, whatever screen came before.
	 */
	private void back(){
		startActivity(new Intent(GeneraCalendarioActivity.this, MainActivity.class));
		finish();
	}

	private void disableButtons(){
		// Only the clickable flag changes, so the button still looks enabled while the task runs.
		generaCalendario.setClickable(false);
	}
	
	private void enableButtons(){
		generaCalendario.setClickable(true);
	}

}
