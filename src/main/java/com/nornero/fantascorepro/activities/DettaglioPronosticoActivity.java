/*
 * Shows one saved prediction: five rows placed in the Por, Dif, Cen, Att and Com slots, each with
 * a predicted vote and a real vote, plus credits won and the time it was sent. onCreate reads
 * static DaGame fields to choose which prediction id to load. It then starts an
 * AttemptDettaglioPronostico task, which fetches rows through PronosticoController off the UI
 * thread and hands them to displayDati in onPostExecute to fill the views. When idCompetizione is
 * 1, btn1 and btn2 switch between two prediction ids, and each click starts a new task. The
 * drawer, the menu and the back key leave for other screens; back picks its target from
 * DaGame.backDettaglioPronosticoActivity.
 */
package com.nornero.fantascorepro.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.PronosticoController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * onCreate registers this activity as the drawer listener, so drawer taps arrive in
 * onDrawerItemSelected.
 */
public class DettaglioPronosticoActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener{
	
	/***** Progetto:	 Fantascore Pro							        *****/
	/***** Obiettivo:	 Visualizzare un pronostico						*****/
	/***** Ingresso:   Variabili presenti in DaGame						*****/
	
	//Variabili
	private Button btn1;
	/**
	 * When idCompetizione is 1, btn1 and btn2 pick the first or second prediction. The shown one
	 * gets a fully opaque background (alpha 255) and the other about three quarters (192 of 255).
	 */
	private Button btn2;
	private LinearLayout layPor; //Layout parent calciatore portiere
	private LinearLayout layDif; //Layout parent calciatore difensore
	private LinearLayout layCen; //Layout parent calciatore centrocampista
	private LinearLayout layAtt; //Layout parent calciatore attaccante
	private LinearLayout layCom; //Layout parent calciatore commissario tecnico
	private RelativeLayout layButtons; //Pulsantiera scelta pronostico
	private TextView txtPor; //Textview calciatore portiere
	private TextView txtDif; //Textview calciatore difensore
	private TextView txtCen; //Textview calciatore centrocampista
	private TextView txtAtt; //Textview calciatore attaccante
	private TextView txtCom; //Textview calciatore commissario tecnico
	private TextView txtVotoPor; //Textview voto calciatore portiere
	private TextView txtVotoDif; //Textview voto calciatore difensore
	private TextView txtVotoCen; //Textview voto calciatore centrocampista
	private TextView txtVotoAtt; //Textview voto calciatore attaccante
	private TextView txtVotoCom; //Textview voto calciatore commissario tecnico
	private TextView txtPegPor; //Textview voto reale calciatore portiere
	private TextView txtPegDif; //Textview voto reale calciatore difensore
	private TextView txtPegCen; //Textview voto reale calciatore centrocampista
	private TextView txtPegAtt; //Textview voto reale calciatore attaccante
	private TextView txtPegCom; //Textview voto reale calciatore commissario tecnico
	private TextView lblPorReale; //Label voto reale calciatore portiere
	private TextView lblDifReale; //Label voto reale calciatore difensore
	private TextView lblCenReale; //Label voto reale calciatore centrocampista
	private TextView lblAttReale; //Label voto reale calciatore attaccante
	private TextView lblComReale; //Label voto reale calciatore commissario tecnico
	private TextView lblVinti; //Label crediti vinti
	private TextView dataIns; //Label data inserimento pronostico

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dettaglio_pronostico);
		
		// A zero or negative user id logs out of Facebook, opens the splash screen and finishes
		// this one, so none of the view setup in the else branch runs.
		if (DaGame.idUtente <= 0)
		{
			// The SDK is initialised before LoginManager is used.
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			startActivity(new Intent(DettaglioPronosticoActivity.this, SplashScreenActivity.class));
			finish();
		}
		else
		{
			dataIns = (TextView) findViewById(R.id.lblDataIns);
			TextView lblPor = (TextView) findViewById(R.id.lblPor);
			// Html.fromHtml(...).toString() turns the HTML in the string resource into plain text,
			// dropping tags and styling; every label here uses the same pattern.
			lblPor.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPor)).toString());
			
			TextView lblDif = (TextView) findViewById(R.id.lblDif);
			lblDif.setText(Html.fromHtml(getString(R.string.dettPronosticoLblDif)).toString());
			
			TextView lblCen = (TextView) findViewById(R.id.lblCen);
			lblCen.setText(Html.fromHtml(getString(R.string.dettPronosticoLblCen)).toString());
			
			TextView lblAtt = (TextView) findViewById(R.id.lblAtt);
			lblAtt.setText(Html.fromHtml(getString(R.string.dettPronosticoLblAtt)).toString());
			
			TextView lblCom = (TextView) findViewById(R.id.lblCom);
			lblCom.setText(Html.fromHtml(getString(R.string.dettPronosticoLblCom)).toString());
			
			lblVinti = (TextView) findViewById(R.id.lblVin);
			lblVinti.setText(Html.fromHtml(getString(R.string.dettPronosticoLblVinti)).toString());
			
			lblPorReale = (TextView) findViewById(R.id.lblPorReale);
			lblDifReale = (TextView) findViewById(R.id.lblDifReale);
			lblCenReale = (TextView) findViewById(R.id.lblCenReale);
			lblAttReale = (TextView) findViewById(R.id.lblAttReale);
			lblComReale = (TextView) findViewById(R.id.lblComReale);
			
			txtPor = (TextView) findViewById(R.id.txtPor);
			txtDif = (TextView) findViewById(R.id.txtDif);
			txtCen = (TextView) findViewById(R.id.txtCen);
			txtAtt = (TextView) findViewById(R.id.txtAtt);
			txtCom = (TextView) findViewById(R.id.txtCom);
			txtPegPor = (TextView) findViewById(R.id.txtPegPor);
			txtPegDif = (TextView) findViewById(R.id.txtPegDif);
			txtPegCen = (TextView) findViewById(R.id.txtPegCen);
			txtPegAtt = (TextView) findViewById(R.id.txtPegAtt);
			txtPegCom = (TextView) findViewById(R.id.txtPegCom);
			txtVotoPor = (TextView) findViewById(R.id.txtVotoPor);
			txtVotoDif = (TextView) findViewById(R.id.txtVotoDif);
			txtVotoCen = (TextView) findViewById(R.id.txtVotoCen);
			txtVotoAtt = (TextView) findViewById(R.id.txtVotoAtt);
			txtVotoCom = (TextView) findViewById(R.id.txtVotoCom);
			layPor = (LinearLayout) findViewById(R.id.layPor);
			layDif = (LinearLayout) findViewById(R.id.layDif);
			layCen = (LinearLayout) findViewById(R.id.layCen);
			layAtt = (LinearLayout) findViewById(R.id.layAtt);
			layCom = (LinearLayout) findViewById(R.id.layCom);
			layButtons = (RelativeLayout) findViewById(R.id.layButtons);
			
			btn1 = (Button) findViewById(R.id.btn1);
			btn2 = (Button) findViewById(R.id.btn2);
			
			/** se mi arriva da vediRisultatiActivity (non dal calendario risultati) ed il tipo di risultati è per lega mostro solo i risultati della giornata giocata riferiti al mio pronostico senza navigazione */
			if (DaGame.tipoPronostico.equals("lega"))
			{
				// DaGame.tipoPronostico and DaGame.arrivoDa must be non-null, because equals is
				// called on them. A league prediction reached from any screen other than the two
				// named here starts no load, and the views keep their layout text.
				if (DaGame.arrivoDa.equals("vediRisultatiActivity"))
				{
					// Competition 1 keeps the btn1/btn2 switch. The first id is shown when it is
					// non-zero, otherwise the second, and the matching button is drawn opaque.
					if (DaGame.idCompetizione == 1) //___________________________________________________________________________________
					{						
						// An idPronostico1 of 0 means there is no first prediction; the second id
						// is then loaded without being checked for 0.
						if (DaGame.idPronostico1 != 0)
						{
							/** utente ha inserito il primo pronostico */
							new AttemptDettaglioPronostico(DaGame.idPronostico1, 0).execute();
							btn1.getBackground().setAlpha(255);
							btn2.getBackground().setAlpha(192);
						} else {
							/** altrimenti mostro il secondo pronostico */
							new AttemptDettaglioPronostico(DaGame.idPronostico2, 0).execute();
							btn1.getBackground().setAlpha(192);
							btn2.getBackground().setAlpha(255);
						}
					}
					else
					{
						// Other competitions have a single prediction id, so the switch is hidden
						// and the round argument is 0.
						layButtons = (RelativeLayout) findViewById(R.id.layButtons);
						layButtons.setVisibility(View.GONE);
						
						/** altre competizioni___________________________________________________ */
						new AttemptDettaglioPronostico(DaGame.idPronostico, 0).execute();
					}
				}
				else if (DaGame.arrivoDa.equals("vediPronosticiActivity"))
				{
					/** se mi arriva da vediPronosticiActivity mostro solo i pronostici inseriti per me senza navigazione */
					layButtons = (RelativeLayout) findViewById(R.id.layButtons);
					layButtons.setVisibility(View.GONE);
					
					// Same single-id load as for other competitions, with round 0.
					new AttemptDettaglioPronostico(DaGame.idPronostico, 0).execute();
					
				}
			}
			else
			{
				// Non-league predictions hide the switch and pass the selected round along with
				// the id.
				layButtons = (RelativeLayout) findViewById(R.id.layButtons);
				layButtons.setVisibility(View.GONE);
				
				/** pronostico non di lega_________________________ */
				new AttemptDettaglioPronostico(DaGame.idPronostico, DaGame.giornataSelezionataPronostico).execute();
			}

			/** gestisco la barra toolbar menu e fragment_navigation_drawer_____________________________________________________________ */
			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
			// getSupportActionBar returns the toolbar installed by this call, so the two must run
			// in this order.
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayShowHomeEnabled(true);

			// The drawer fragment comes from the layout. setUp links it to the DrawerLayout and
			// the toolbar, and setDrawerListener routes item taps to onDrawerItemSelected.
			FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
			drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
			drawerFragment.setDrawerListener(this);
			/** _______________________________________________________________________________________________________________________ */
			
			getSupportActionBar().setTitle("");
			
			// With the action bar title empty, the toolbar_title TextView is the only visible
			// title.
			TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
			toolbar_title.setText(Html.fromHtml(getString(R.string.dettPronosticoLblTitolo)).toString());

			// For competitions other than 1, addListener sets nothing, so btn1 and btn2 get no
			// text and no listeners.
			addListener();
			
		}
	}

    /**
     * Sets the button texts from DaGame.nome1 and nome2. Each click loads its own prediction id,
     * or shows noPronosticoInserito when that id is 0. The opacity swap runs in both cases, so a
     * button can look selected while the views still show the previous prediction.
     */
    private void addListener() {
		
			if (DaGame.idCompetizione == 1)
			{
				btn1.setText(DaGame.nome1);
				btn2.setText(DaGame.nome2);
				
	    		btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (DaGame.idPronostico1 != 0)
						{
							new AttemptDettaglioPronostico(DaGame.idPronostico1, 0).execute();
						}
						else
						{
							Toast.makeText(DettaglioPronosticoActivity.this, Html.fromHtml(getString(R.string.noPronosticoInserito)), Toast.LENGTH_LONG).show();
						}
						btn1.getBackground().setAlpha(255);
						btn2.getBackground().setAlpha(192);
						}
	    		});
	    		
	    		btn2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (DaGame.idPronostico2 != 0)
						{
							new AttemptDettaglioPronostico(DaGame.idPronostico2, 0).execute();
						}
						else
						{
							Toast.makeText(DettaglioPronosticoActivity.this, Html.fromHtml(getString(R.string.noPronosticoInserito)), Toast.LENGTH_LONG).show();
						}
						btn1.getBackground().setAlpha(192);
						btn2.getBackground().setAlpha(255);
						
					}
	    		});		
			}
		}
	
	
	/**Metodi barra menu*/


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id) {
		case R.id.imgHomeHelp:
			// DaGame.classeHelp records this class before HelpActivity starts, and finish() then
			// removes this screen from the back stack.
			DaGame.classeHelp = DettaglioPronosticoActivity.class;
			Intent intent = new Intent(DettaglioPronosticoActivity.this, HelpActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break; 
		}
		// The help case also reaches super, whose result is returned for every item.
		return super.onOptionsItemSelected(item);
	}
	/**Fine metodi barra menu*/

	/**Metodi navigation drawer*/
	@Override
	public void onDrawerItemSelected(View view, int position) {	
		// The drawer position is passed on unchanged; displayView maps it to a screen.
		displayView(position);
	}
	
	/**
	 * Apro la schermata scelta dal navigation drawer
	 * */
	private void displayView(int position) {
		// Positions 0 to 13 each open something. Most cases call finish() so this screen leaves
		// the back stack; cases 1, 8 and 13 leave it in place, and any other position does
		// nothing.
		switch (position) {
			case 0:
				Intent intent = new Intent(DettaglioPronosticoActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				// Case 1, like case 13, runs a task built with this activity instead of starting
				// an Intent here.
				GestioneSquadreNoLega nol = new GestioneSquadreNoLega(this);
				nol.execute();
				break;
			case 2:
				intent = new Intent(DettaglioPronosticoActivity.this, CreaLegaActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				Intent smistaCreaSquadraActivity = new Intent(DettaglioPronosticoActivity.this, SmistaCreaSquadraActivity.class);
				startActivity(smistaCreaSquadraActivity);
				finish();
				break;
			case 4:
				intent = new Intent(DettaglioPronosticoActivity.this, ListaLegheUtenteActivity.class);
				startActivity(intent);
				finish();
				break;
			case 5:
				intent = new Intent(DettaglioPronosticoActivity.this, ClassificaLegaActivity.class);
				startActivity(intent);
				finish();
				break;
			case 6:
				intent = new Intent(DettaglioPronosticoActivity.this, ClassificaGeneraleActivity.class);
				startActivity(intent);
				finish();
				break;
			case 7:
				Intent inviaFormazioneActivity = new Intent(DettaglioPronosticoActivity.this, SmistaInviaFormazioneActivity.class);
				startActivity(inviaFormazioneActivity);
				finish();
				break;
			case 8:
				Intent vediFormazioniActivity = new Intent(DettaglioPronosticoActivity.this, SmistaVediFormazioniActivity.class);
				startActivity(vediFormazioniActivity);
				break;
			case 9:
				Intent inserisciPronosticoActivity = new Intent(DettaglioPronosticoActivity.this, SmistaInserisciPronosticoActivity.class);
				startActivity(inserisciPronosticoActivity);
				finish();
				break;
			case 10:
				Intent vediPronosticiActivity = new Intent(DettaglioPronosticoActivity.this, SmistaVediPronosticiActivity.class);
				startActivity(vediPronosticiActivity);
				finish();
				break;
			case 11:
				Intent statisticheActivity = new Intent(DettaglioPronosticoActivity.this, StatisticheActivity.class);
				startActivity(statisticheActivity);
				finish();
				break;
			case 12:
				Intent statisticheOldActivity = new Intent(DettaglioPronosticoActivity.this, StatisticheOldActivity.class);
				startActivity(statisticheOldActivity);
				finish();
				break;
			case 13:
				AsyncGoProfilo profilo = new AsyncGoProfilo(DettaglioPronosticoActivity.this);
				profilo.execute();
				break;
			
			default:
			break;
		}
	}
	/**Fine metodi navigation drawer*/
	
	
	/**Metodi tasto back android*/
	@Override
	public void onBackPressed() {
		// The system default is replaced; back() chooses where to go.
		back();
	}
	/**Torno alla schermata che mi ha chiamato*/
	private void back() {
		
		// arrivoDa is set first so the next screen can tell it came from here; onCreate above
		// reads this same field to pick what to load.
		DaGame.arrivoDa = "DettaglioPronosticoActivity";
		
		// backDettaglioPronosticoActivity must be non-null. "risultati", "pronostici" and
		// "calendario" open VediRisultatiActivity, VediPronosticiActivity and
		// VediRisultatiCalendarioActivity. Any other value starts nothing, and finish() still
		// closes this screen.
		if (DaGame.backDettaglioPronosticoActivity.equals("risultati"))
		{
			Intent intent = new Intent(DettaglioPronosticoActivity.this, VediRisultatiActivity.class);
			startActivity(intent);
		}
		else if (DaGame.backDettaglioPronosticoActivity.equals("pronostici"))
		{
			Intent intent = new Intent(DettaglioPronosticoActivity.this, VediPronosticiActivity.class);
			startActivity(intent);
		}
		else if (DaGame.backDettaglioPronosticoActivity.equals("calendario"))
		{
			Intent intent = new Intent(DettaglioPronosticoActivity.this, VediRisultatiCalendarioActivity.class);
			startActivity(intent);
		}
		
		finish();
		/**Fine metodi tasto back android*/
	}
	

	/**
	 * Fills the views from result. Rows 0 to 4 go to the Por, Dif, Cen, Att and Com slots, and
	 * each row is a map read by the keys nome, votoPron and votoReale. idModalita, creditiFinali
	 * and dataIns are read from row 0 only. A non-empty list needs at least five rows, or get(4)
	 * throws. For an empty list only labels and dashes are set, so names, slot colours and the
	 * send date keep whatever an earlier load wrote.
	 */
	private void displayDati(ArrayList<HashMap<String, String>> result) {
		
		//Risultato ritornato
		if (result.size() != 0)
		{
			// The fifth row's votoPron picks the layout. Any value other than "*" gives the filled
			// view; "*" gives the dashed view, which still shows the names and the send date.
			if (!result.get(4).get("votoPron").equals("*"))
			{
				txtPor.setText(result.get(0).get("nome"));
				txtDif.setText(result.get(1).get("nome"));
				txtCen.setText(result.get(2).get("nome"));
				txtAtt.setText(result.get(3).get("nome"));
				txtCom.setText(result.get(4).get("nome"));
				// Credits follow the label after one space: a creditiFinali of "12" shows as the
				// label text plus " 12".
				lblVinti.setText(Html.fromHtml(getString(R.string.dettPronosticoLblVinti)).toString().concat(" ").concat(result.get(0).get("creditiFinali")));
				txtVotoPor.setText(result.get(0).get("votoPron"));
				txtVotoDif.setText(result.get(1).get("votoPron"));
				txtVotoCen.setText(result.get(2).get("votoPron"));
				txtVotoAtt.setText(result.get(3).get("votoPron"));
				txtVotoCom.setText(result.get(4).get("votoPron"));
				txtPegPor.setText(result.get(0).get("votoReale"));
				txtPegDif.setText(result.get(1).get("votoReale"));
				txtPegCen.setText(result.get(2).get("votoReale"));
				txtPegAtt.setText(result.get(3).get("votoReale"));
				txtPegCom.setText(result.get(4).get("votoReale"));
				// In the scored branch the label set comes from the row's idModalita: "1" picks
				// the Peg labels and any other value picks the Mig labels. The other branches leave
				// the labels untouched for values other than 1 and 2, and with no row the mode
				// comes from DaGame.idModalita.
				if (result.get(0).get("idModalita").equals("1"))
				{
					lblPorReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegPor)).toString());
					lblDifReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegDif)).toString());
					lblCenReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegCen)).toString());
					lblAttReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegAtt)).toString());
					lblComReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegCom)).toString());
				}
				else
				{
					lblPorReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigPor)).toString());
					lblDifReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigDif)).toString());
					lblCenReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigCen)).toString());
					lblAttReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigAtt)).toString());
					lblComReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigCom)).toString());
				}
				
				// Votes are compared as strings, so "6" and "6.0" count as different. A match
				// paints the slot #009688 and anything else #BA3C3C, with each slot checked
				// against its own row.
				if (result.get(0).get("votoPron").equals(result.get(0).get("votoReale")))
					layPor.setBackgroundColor(Color.parseColor("#009688"));
				else
					layPor.setBackgroundColor(Color.parseColor("#BA3C3C"));
				
				if (result.get(1).get("votoPron").equals(result.get(1).get("votoReale")))
					layDif.setBackgroundColor(Color.parseColor("#009688"));
				else
					layDif.setBackgroundColor(Color.parseColor("#BA3C3C"));
				
				if (result.get(2).get("votoPron").equals(result.get(2).get("votoReale")))
					layCen.setBackgroundColor(Color.parseColor("#009688"));
				else
					layCen.setBackgroundColor(Color.parseColor("#BA3C3C"));
				
				if (result.get(3).get("votoPron").equals(result.get(3).get("votoReale")))
					layAtt.setBackgroundColor(Color.parseColor("#009688"));
				else
					layAtt.setBackgroundColor(Color.parseColor("#BA3C3C"));
				
				if (result.get(4).get("votoPron").equals(result.get(4).get("votoReale")))
					layCom.setBackgroundColor(Color.parseColor("#009688"));
				else
					layCom.setBackgroundColor(Color.parseColor("#BA3C3C"));
				
				SimpleDateFormat fmt;
				// The pattern has no year, so the text reads like "03-15 20:45:00" in 24-hour
				// time, in the device's default time zone.
				fmt = new SimpleDateFormat("MM-dd HH:mm:ss"); 
				// dataIns is read as a decimal count of milliseconds since the epoch. A
				// non-numeric value throws NumberFormatException here, before the try.
				Long dato = Long.parseLong(result.get(0).get("dataIns"));
				// Timestamp and Date are built from the same millisecond value, so the value
				// passed to the formatter is the parsed number unchanged.
				Timestamp timestamp = new Timestamp (dato); 
				Date date; 
				
				try{ 
					date = new Date (timestamp.getTime()); 
					String dateStr = fmt.format(date); 
					dataIns.setText("Pronostico inviato il ".concat(dateStr));
				}catch (Exception e){ e.printStackTrace();}
				
			}
			else
			{
				// Same labels as the scored branch, from the row's mode.
				if (result.get(0).get("idModalita").equals("1"))
				{
					lblPorReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegPor)).toString());
					lblDifReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegDif)).toString());
					lblCenReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegCen)).toString());
					lblAttReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegAtt)).toString());
					lblComReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegCom)).toString());
				}
				else if (result.get(0).get("idModalita").equals("2"))
				{
					lblPorReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigPor)).toString());
					lblDifReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigDif)).toString());
					lblCenReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigCen)).toString());
					lblAttReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigAtt)).toString());
					lblComReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigCom)).toString());
				}
				
				txtPor.setText(result.get(0).get("nome"));
				txtDif.setText(result.get(1).get("nome"));
				txtCen.setText(result.get(2).get("nome"));
				txtAtt.setText(result.get(3).get("nome"));
				txtCom.setText(result.get(4).get("nome"));
				// Votes and real votes get "---" because the prediction has no score yet.
				txtVotoPor.setText("---");
				txtVotoDif.setText("---");
				txtVotoCen.setText("---");
				txtVotoAtt.setText("---");
				txtVotoCom.setText("---");
				txtPegPor.setText("---");
				txtPegDif.setText("---");
				txtPegCen.setText("---");
				txtPegAtt.setText("---");
				txtPegCom.setText("---");
				// The credits label keeps its prefix, followed by " ---".
				lblVinti.setText(Html.fromHtml(getString(R.string.dettPronosticoLblVinti)).toString().concat(" ---"));
				
				SimpleDateFormat fmt;
				fmt = new SimpleDateFormat("MM-dd HH:mm:ss"); 
				// Same parsing and formatting as in the filled view, with the same need for a
				// numeric dataIns.
				Long dato = Long.parseLong(result.get(0).get("dataIns"));
				Timestamp timestamp = new Timestamp (dato); 
				Date date; 
				
				try{ 
					date = new Date (timestamp.getTime()); 
					String dateStr = fmt.format(date); 
					dataIns.setText("Pronostico inviato il ".concat(dateStr));
				}catch (Exception e){ e.printStackTrace();}			
			}
		}
		else
		{
			
			if (DaGame.idModalita == 1)
			{
				lblPorReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegPor)).toString());
				lblDifReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegDif)).toString());
				lblCenReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegCen)).toString());
				lblAttReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegAtt)).toString());
				lblComReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblPegCom)).toString());
			}
			else if (DaGame.idModalita == 2)
			{
				lblPorReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigPor)).toString());
				lblDifReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigDif)).toString());
				lblCenReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigCen)).toString());
				lblAttReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigAtt)).toString());
				lblComReale.setText(Html.fromHtml(getString(R.string.dettPronosticoLblMigCom)).toString());
			}
			
			// Only votes and credits are reset here; the name fields are not touched.
			txtVotoPor.setText("---");
			txtVotoDif.setText("---");
			txtVotoCen.setText("---");
			txtVotoAtt.setText("---");
			txtVotoCom.setText("---");
			txtPegPor.setText("---");
			txtPegDif.setText("---");
			txtPegCen.setText("---");
			txtPegAtt.setText("---");
			txtPegCom.setText("---");
			lblVinti.setText(Html.fromHtml(getString(R.string.dettPronosticoLblVinti)).toString().concat(" ---"));
		}

	}
	
	
	/**
	 * Called from the task's constructor, so both buttons stop taking clicks from the moment a
	 * load is created until onPostExecute calls enableButtons.
	 */
	private void disableButtons() {
		btn1.setClickable(false);
		btn2.setClickable(false);
	}
	private void enableButtons() {
		btn1.setClickable(true);
		btn2.setClickable(true);
	}
	

	
	
	/**
	 * Performs one fetch of a prediction. The constructor runs on the UI thread and onPreExecute
	 * shows a progress dialog. doInBackground calls PronosticoController.getDettaglioPronostico
	 * off the UI thread, and onPostExecute closes the dialog and either fills the views or shows
	 * an error. Each load creates a new instance, since an AsyncTask runs only once.
	 */
	private class AttemptDettaglioPronostico extends AsyncTask<String, String, String> {
		
		/**
		 * Holds the rows from the controller. It stays null when an exception is caught, so
		 * onPostExecute checks problemi before passing it on.
		 */
		private ArrayList<HashMap<String, String>> result;
		/**
		 * Set in doInBackground when a network exception is caught; AsyncTask makes that write
		 * visible to onPostExecute.
		 */
		private boolean problemi;
		private int idPronostico;
		private int idGiornata;
		private ProgressDialog pDialog;
		
		public AttemptDettaglioPronostico(int idPronostico, int idGiornata) {
			this.idPronostico = idPronostico;
			this.idGiornata = idGiornata;
			disableButtons();
		}

		@Override
		protected void onPreExecute() {

			// Reset on each run, before the background work starts.
			problemi = false;
			//Creo un processdialog
			pDialog = new ProgressDialog(DettaglioPronosticoActivity.this);
			pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
			pDialog.setIndeterminate(false);
			// Because the dialog is cancelable, back closes it but does not stop the task.
			// onPostExecute still runs, and dismiss on an already closed dialog does nothing.
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			PronosticoController pronos = new PronosticoController();
			
			// The caught exceptions fall into two groups, encoding or protocol errors and
			// timeouts. Each group shows its own toast and sets problemi.
			try
			{
				result = pronos.getDettaglioPronostico(idPronostico);
			}
			catch (UnsupportedEncodingException
					| ClientProtocolException e)
			{
				//I Toast vanno mostrati sul thread UI
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DettaglioPronosticoActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
			}
			catch (SocketTimeoutException | ConnectTimeoutException e)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DettaglioPronosticoActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)), Toast.LENGTH_LONG).show();
					}
				});
				problemi = true;
			}
			
			// The returned string carries no information; onPostExecute decides from problemi and
			// result.
			return "OK";
		}


		@Override
		protected void onPostExecute(String message) {
			
			// Buttons are re-enabled and the dialog closed before either branch, so both happen on
			// success and on failure.
			enableButtons();
			pDialog.dismiss();
			
			//Risultato ritornato
			if (!problemi)
			{
				// displayDati runs on the UI thread here, as it must, since it changes views. On
				// failure a generic error toast follows the specific one already shown from
				// doInBackground.
				displayDati(result);
			}
			else
				Toast.makeText(DettaglioPronosticoActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
		
		}

	}
	
}
