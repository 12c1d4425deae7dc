/*
 * Shows the top three users and teams of the honour roll for a season picked from a spinner,
 * either for the current league or overall. onCreate wires the views, toolbar and navigation
 * drawer, then fills the spinner. Each spinner selection stores the season in DaGame.stagione and
 * starts an AttemptAlbo task, which fetches rows through LegaController off the main thread and
 * passes them to displayDati. Shared DaGame fields choose the league, the season and where back
 * navigation goes. A user without a positive DaGame.idUtente is logged out and sent to the splash
 * screen.
 */
package com.nornero.fantascorepro.activities;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nornero.fantascorepro.R;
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

public class AlboActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
	/**
	 * Three podium slots, each made of a user name, a team name and an avatar, filled from the
	 * keys user1..user3, squadra1..squadra3 and fb1..fb3 of a result row.
	 */
	private TextView user1,user2,user3,squadra1,squadra2,squadra3;
	private ImageView avatar1,avatar2,avatar3;
	private Spinner spinner;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albo);

		// A non-positive user id means there is no session, so the else branch skips all view
		// setup and leaves the fields above null.
		if (DaGame.idUtente > 0) {
			user1 = (TextView) findViewById(R.id.user1);
			user2 = (TextView) findViewById(R.id.user2);
			user3 = (TextView) findViewById(R.id.user3);
			squadra1 = (TextView) findViewById(R.id.squadra1);
			squadra2 = (TextView) findViewById(R.id.squadra2);
			squadra3 = (TextView) findViewById(R.id.squadra3);

			avatar1 = (ImageView) findViewById(R.id.avatar1);
			avatar2 = (ImageView) findViewById(R.id.avatar2);
			avatar3 = (ImageView) findViewById(R.id.avatar3);

			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
			drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
			drawerFragment.setDrawerListener(this);
			getSupportActionBar().setTitle("");
			((TextView)findViewById(R.id.toolbar_title)).setText(Html.fromHtml(getString(R.string.alboTitolo)).toString());

			// The listener goes on before the items so that the spinner's first selection of the
			// first season reaches it and starts the first load.
			addListenerSpinner();
			addItemsOnSpinner();
		} else {
			// The SDK is initialised before LoginManager is used to clear the Facebook login.
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			startActivity(new Intent(this, SplashScreenActivity.class));
			finish();
		}
	}
	
    public void addListenerSpinner() {
    	spinner = (Spinner) findViewById(R.id.spinner);
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
    			// The chosen label, for example "2019 - 2020", is stored globally and read later
    			// by AttemptAlbo.doInBackground. Each selection starts a new task.
    			DaGame.stagione = parentView.getItemAtPosition(position).toString();
    			new AttemptAlbo().execute();
    		}
    	
    		public void onNothingSelected(AdapterView<?> parentView) {
					
    		}
    	});
    }
    
    public void addItemsOnSpinner() {
    	spinner = (Spinner) findViewById(R.id.spinner);
        List<String> lista = new ArrayList<String>();
        // Newest season first, so with setSelection(0) below "2020 - 2021" is the default.
        lista.add("2020 - 2021");
        lista.add("2019 - 2020");
        lista.add("2018 - 2019");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, lista);
        dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(0);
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
		      // Records this class in DaGame.classeHelp before opening the help screen. The menu
		      // event still passes to the superclass.
		      DaGame.classeHelp = AlboActivity.class;
			  Intent goNext = new Intent(this, HelpActivity.class);
		      startActivity(goNext);
		      finish();
	  }
	
      return super.onOptionsItemSelected(item);
    }
    
    /**
     * Runs one honour roll fetch. problemi is reset before each run and set when a network
     * exception is caught, and onPostExecute uses it to choose between showing the rows and
     * showing an error toast.
     */
    private class AttemptAlbo extends AsyncTask<String, String, String> {
		private boolean problemi;
		private ArrayList<HashMap<String, String>> result;
		
		 @Override
		 protected void onPreExecute() {
			problemi = false;
		 }

		/**
		 * Loads the honour roll for the selected season
		 * */		
		@Override
		protected String doInBackground(String... args) {
			LegaController controller = new LegaController();
			try {
				// When backToAlboActivity is "lega", the roll for DaGame.idLega is requested;
				// otherwise league id 0 is sent with the same season.
				if (DaGame.backToAlboActivity.equals("lega")) {
					result = controller.getAlbo(DaGame.idLega,DaGame.stagione);
				} else {
					result = controller.getAlbo(0,DaGame.stagione);
				}
			}
	        catch (UnsupportedEncodingException | ClientProtocolException e) {
				// Toasts must be shown on the main thread, so the message is posted with
				// runOnUiThread. Because problemi is set, onPostExecute then shows the generic
				// connection error as a second toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AlboActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
	        }
			catch (SocketTimeoutException | ConnectTimeoutException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AlboActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
			}
			// The returned string is ignored. Only problemi and result carry the outcome to
			// onPostExecute.
			return "OK";
		}	

		@Override
		protected void onPostExecute(String file_url) {	
			if(!problemi)
				 AlboActivity.this.displayDati(result);
			else
				Toast.makeText(AlboActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
		}
    }
    
    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }
    
    /**
     * Maps drawer positions 0 to 13 to screens. Most positions start an activity and finish this
     * one. Position 8 keeps this activity on the back stack, positions 1 and 13 start async
     * helpers instead, and any other position does nothing.
     */
    private void displayView(int position) {
		Intent goNext;
        switch (position) {
	        case 0:
			    goNext = new Intent(AlboActivity.this, MainActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 1:
	            new GestioneSquadreNoLega(AlboActivity.this).execute();
	            break;
	        case 2:
			    goNext = new Intent(AlboActivity.this, CreaLegaActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 3:
			    goNext = new Intent(AlboActivity.this, SmistaCreaSquadraActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 4:
			    goNext = new Intent(AlboActivity.this, ListaLegheUtenteActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 5:
			    goNext = new Intent(AlboActivity.this, ClassificaLegaActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 6:
			    goNext = new Intent(AlboActivity.this, ClassificaGeneraleActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 7:
			    goNext = new Intent(AlboActivity.this, SmistaInviaFormazioneActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 8:
			    goNext = new Intent(AlboActivity.this, SmistaVediFormazioniActivity.class);
		        startActivity(goNext);
	            break;
	        case 9:
			    goNext = new Intent(AlboActivity.this, SmistaInserisciPronosticoActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 10:
			    goNext = new Intent(AlboActivity.this, SmistaVediPronosticiActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 11:
			    goNext = new Intent(AlboActivity.this, StatisticheActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 12:
			    goNext = new Intent(AlboActivity.this, StatisticheOldActivity.class);
		        startActivity(goNext);
		        finish();
	            break;
	        case 13:
	            new AsyncGoProfilo(AlboActivity.this).execute();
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
	 * Back goes to MainActivity when the roll was opened for a league ("lega") and to
	 * ClassificaGeneraleActivity otherwise, finishing this activity in both cases.
	 */
	private void back() {
		if(DaGame.backToAlboActivity.equals("lega")) {
			Intent goBack = new Intent(this, MainActivity.class);
		    startActivity(goBack);
		    finish();
		} else {
			Intent goBack = new Intent(this, ClassificaGeneraleActivity.class);
		    startActivity(goBack);
		    finish();
		}
	}
    
    /**
     * Fills the podium views from the result rows. Every row writes over the same nine views, so
     * with two rows only the second row's values stay visible. An empty list clears the views and
     * shows a toast that the league roll is not active.
     */
    private void displayDati(ArrayList<HashMap<String, String>> memoria) {
		if(memoria.size() != 0){
			for (int i = 0; i < memoria.size(); i++) {
				user1.setText(memoria.get(i).get("user1"));
				user2.setText(memoria.get(i).get("user2"));
				user3.setText(memoria.get(i).get("user3"));
				squadra1.setText(memoria.get(i).get("squadra1"));
				squadra2.setText(memoria.get(i).get("squadra2"));
				squadra3.setText(memoria.get(i).get("squadra3"));
				String fb1 = memoria.get(i).get("fb1");
				String fb2 = memoria.get(i).get("fb2");
				String fb3 = memoria.get(i).get("fb3");
				
				if(!fb1.equals("")) {
				    ImageLoader.getInstance().displayImage("https://graph.facebook.com/" + fb1 + "/picture", avatar1, DaGame.defaultOptions);
				}
				else {
					avatar1.setImageResource(R.drawable.avatar1);
				}
				
				if(!fb2.equals("")) {
				    ImageLoader.getInstance().displayImage("https://graph.facebook.com/" + fb2 + "/picture", avatar2, DaGame.defaultOptions);
				}
				else {
					avatar2.setImageResource(R.drawable.avatar1);
				}
				
				if(!fb3.equals("")) {
				    ImageLoader.getInstance().displayImage("https://graph.facebook.com/" + fb3 + "/picture", avatar3, DaGame.defaultOptions);
				}
				else {
					avatar3.setImageResource(R.drawable.avatar1);
				}
			}
		} else {
			user1.setText("");
			user2.setText("");
			user3.setText("");
			squadra1.setText("");
			squadra2.setText("");
			squadra3.setText("");
			avatar1.setImageDrawable(null);
			avatar2.setImageDrawable(null);
			avatar3.setImageDrawable(null);
			Toast.makeText(this, Html.fromHtml(getString(R.string.alboLegaNonAttiva)), Toast.LENGTH_LONG).show();
		}
	}
}
