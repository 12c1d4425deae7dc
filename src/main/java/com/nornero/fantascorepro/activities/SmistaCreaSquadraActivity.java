/*
 * Lets a signed-in user pick one of two modes, stored in DaGame.idModalitaSquadra as 1 or 2,
 * before PartecipaLegaActivity opens and this screen finishes. onCreate repeats the signed-in
 * guard of the other drawer screens: when DaGame.idUtente is not positive, it logs out of Facebook
 * and returns to the splash screen. Otherwise it wires the two buttons and sets up the toolbar and
 * navigation drawer. The drawer, help menu and back key send the user on to other screens.
 */
package com.nornero.fantascorepro.activities;

import android.content.Intent;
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

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

public class SmistaCreaSquadraActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
	private Button squadraLega;
	private Button squadraGenerale;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smista_crea_squadra);

		// With no positive user id, no buttons or toolbar are set up and the activity finishes at
		// once.
		if (DaGame.idUtente <= 0) {
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			startActivity(new Intent(SmistaCreaSquadraActivity.this, SplashScreenActivity.class));
			finish();
		} else {
			TextView lblInfo = (TextView) findViewById(R.id.lblIstruzioni);
			lblInfo.setText(Html.fromHtml(getString(R.string.smistaCreaSquadraLblIstruzioni)));

			// The buttons can be wired before the toolbar because addListener needs only the
			// content view set above.
			addListener();

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);

			FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_navigation_drawer);
			drawerFragment.setUp(R.id.fragment_navigation_drawer,
					(DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
			drawerFragment.setDrawerListener(SmistaCreaSquadraActivity.this);
			getSupportActionBar().setTitle("");
			TextView tv_title = (TextView) findViewById(R.id.toolbar_title);
			tv_title.setText(getString(R.string.partecipaLegaLblTitolo));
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
			// Stores this class in the shared DaGame field so the help screen knows which screen
			// opened it, before this activity finishes.
			DaGame.classeHelp = SmistaCreaSquadraActivity.class;
			startActivity(new Intent(SmistaCreaSquadraActivity.this, HelpActivity.class));
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDrawerItemSelected(View view, int position) {
		displayView(position);
	}

	/**
	 * Position 3 has no case because it would reopen this same screen, so it falls to default and
	 * does nothing. Position 8 opens its screen without finishing this one, unlike the other
	 * intent cases.
	 */
	private void displayView(int position) {
		Intent intent = null;
		switch (position) {
		case 0:
			intent = new Intent(SmistaCreaSquadraActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case 1:
			new GestioneSquadreNoLega(this).execute();
			break;
		case 2:
			intent = new Intent(SmistaCreaSquadraActivity.this, CreaLegaActivity.class);
			startActivity(intent);
			finish();
			break;
		case 4:
			intent = new Intent(SmistaCreaSquadraActivity.this, ListaLegheUtenteActivity.class);
			startActivity(intent);
			finish();
			break;
		case 5:
			intent = new Intent(SmistaCreaSquadraActivity.this, ClassificaLegaActivity.class);
			startActivity(intent);
			finish();
			break;
		case 6:
			intent = new Intent(SmistaCreaSquadraActivity.this, ClassificaGeneraleActivity.class);
			startActivity(intent);
			finish();
			break;
		case 7:
			intent = new Intent(SmistaCreaSquadraActivity.this, SmistaInviaFormazioneActivity.class);
			startActivity(intent);
			finish();
			break;
		case 8:
			intent = new Intent(SmistaCreaSquadraActivity.this, SmistaVediFormazioniActivity.class);
			startActivity(intent);
			break;
		case 9:
			intent = new Intent(SmistaCreaSquadraActivity.this,
			        SmistaInserisciPronosticoActivity.class);
			startActivity(intent);
			finish();
			break;
		case 10:
			intent = new Intent(SmistaCreaSquadraActivity.this, SmistaVediPronosticiActivity.class);
			startActivity(intent);
			finish();
			break;
		case 11:
			intent = new Intent(SmistaCreaSquadraActivity.this, StatisticheActivity.class);
			startActivity(intent);
			finish();
			break;
		case 12:
			intent = new Intent(SmistaCreaSquadraActivity.this, StatisticheOldActivity.class);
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

	private void addListener() {
		squadraLega = (Button) findViewById(R.id.squadraLega);
		squadraLega.setText(Html.fromHtml(getString(R.string.smistaPronosticiBtnLega)));
		// Clearing the transformation keeps the HTML-styled label as set instead of through any
		// case transformation from the theme.
		squadraLega.setTransformationMethod(null);
		squadraLega.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode travels through shared DaGame state rather than the intent, so it is
				// set before PartecipaLegaActivity starts. It is 1 here and 2 for the other
				// button.
				DaGame.idModalitaSquadra = 1;
				Intent intent = new Intent(SmistaCreaSquadraActivity.this, PartecipaLegaActivity.class);
				startActivity(intent);
				finish();
			}
		});
		squadraGenerale = (Button) findViewById(R.id.squadraGenerale);
		squadraGenerale.setText(Html.fromHtml(getString(R.string.smistaPronosticiBtnGenerale)));
		squadraGenerale.setTransformationMethod(null);
		squadraGenerale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DaGame.idModalitaSquadra = 2;
				Intent intent = new Intent(SmistaCreaSquadraActivity.this, PartecipaLegaActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		// Back goes to MainActivity and finishes this screen, whichever screen opened it.
		Intent intent = new Intent(SmistaCreaSquadraActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
	}
}
