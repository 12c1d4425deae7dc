/*
 * A roster-based lineup editor that fills an 11-slot starters list and a 7-slot reserves list and
 * submits them to the server. AttemptGetRosaUtenteLega loads the user's players into the roster
 * list. Tapping a roster row copies that player into the shared DaGame.itemScelto, and tapping a
 * starter or reserve slot of the same role moves it there. The formation spinner rebuilds the
 * starter slots from strings such as "4-4-2". AttemptInviaFormazione counts filled slots, sends
 * comma-joined ids, and on success stores both adapters in DaGame so the next visit reopens the
 * same lineup. DaGame.idModalitaFormazione picks the flow: 1 works inside a league with an
 * optional captain, and 2 works without one.
 */
package com.nornero.fantascorepro.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.InserisciFormazioneAdapter;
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

/**
 * Screen where the user builds and sends a lineup; it also handles the navigation drawer's item
 * selections.
 */
public class InserisciFormazioneActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /**
     * Roster adapter for lisRosa, filled by AttemptGetRosaUtenteLega through displayDati.
     */
    private InserisciFormazioneAdapter adapter;
    /**
     * Starter slots, each a map with id, nome, compagine, titolare and ruolo; it holds 11 entries
     * once a formation is chosen and is empty while the spinner prompt is selected.
     */
    private InserisciFormazioneAdapter adapterTitolari;
    /**
     * Reserve slots, always 7 entries: one P, two D, two C and two A, in that order.
     */
    private InserisciFormazioneAdapter adapterRiserve;
    private ArrayList<HashMap<String, String>> itemCalciatore;
    private ListView lisRosa;
    private Button inviaFormazione;
    private Spinner spinner;
    private ListView lisTitolari;
    private ListView lisRiserve;
    private TextView lblCapitano;			//Descrizione del Campo Capitano
    private TextView capitano;			//Campo Capitano
    private TextView lblTit;
    private TextView lblRis;

    /**
     * Footer row shown under the roster while it loads; displayDati removes it once the load ends.
     */
    private View loadMoreViewCalciatori;
    private boolean loadingMore;			//Flag di caricamento della rosa in corso
    private boolean stopLoading;			//Flag impostato quando la rosa caricata è vuota

    /**
     * Counts spinner selection callbacks so that the first one, fired by the initial setSelection,
     * can be told apart from a choice made by the user.
     */
    private int go = 0;
    /**
     * Defenders, midfielders and forwards parsed from the chosen formation string; they decide the
     * role of each starter slot.
     */
    private int difModulo;
    private int cenModulo;
    private int attModulo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inserisci_formazione);

        // Without a valid user id the Facebook session is logged out and the app restarts from the
        // splash screen.
        if (DaGame.idUtente <= 0) {
            FacebookSdk.sdkInitialize(getApplicationContext());

            LoginManager.getInstance().logOut();
            Intent goHome = new Intent(InserisciFormazioneActivity.this, SplashScreenActivity.class);
            startActivity(goHome);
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

            lblCapitano = (TextView) findViewById(R.id.lblCapitano);
            capitano = (TextView) findViewById(R.id.capitano);

            // The captain field is shown only in league mode when DaGame.usaCapitano is 1, and it
            // starts with the captain stored earlier.
            if (DaGame.idModalitaFormazione == 1) {
                if (DaGame.usaCapitano == 1) {
                    lblCapitano.setVisibility(View.VISIBLE);
                    capitano.setVisibility(View.VISIBLE);
                    capitano.setText(DaGame.nomeCapitano);
                }
                // An empty league name gets the select-a-league title instead of the normal lineup
                // title.
                if (DaGame.nomeLega.equals("")) {
                    title.setText(Html.fromHtml(getString(R.string.alertSelezionaLega)).toString());
                } else {
                    title.setText(Html.fromHtml(getString(R.string.inserisciFormazioneLblTitolo)).toString());
                }
            } else if (DaGame.idModalitaFormazione == 2) {
                title.setText(Html.fromHtml(getString(R.string.inserisciFormazioneLblTitolo)).toString());
            }

            lisRosa = (ListView) findViewById(R.id.lisRosa);
            itemCalciatore = new ArrayList<HashMap<String, String>>();
            adapter = new InserisciFormazioneAdapter(InserisciFormazioneActivity.this, itemCalciatore);
            ArrayList<HashMap<String, String>> itemTitolari = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> itemRiserve = new ArrayList<HashMap<String, String>>();
            adapterTitolari = new InserisciFormazioneAdapter(InserisciFormazioneActivity.this, itemTitolari);
            adapterRiserve = new InserisciFormazioneAdapter(InserisciFormazioneActivity.this, itemRiserve);
            // The footer is added before setAdapter so it appears while the first roster load
            // runs.
            loadMoreViewCalciatori = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_load_more, null, false);
            lisRosa.addFooterView(loadMoreViewCalciatori);
            lisRosa.setAdapter(adapter);
            // Single choice mode lets the tapped roster row stay highlighted through setActivated
            // in the click listener.
            lisRosa.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            itemCalciatore = new ArrayList<HashMap<String, String>>();
            loadingMore = false;

            lblTit = (TextView) findViewById(R.id.lblTit);
            lblTit.setText(getString(R.string.insFormazioneLblTit));
            lblRis = (TextView) findViewById(R.id.lblRis);
            lblRis.setText(getString(R.string.insFormazioneLblRis));
            if (DaGame.idModalitaFormazione == 1) {
                // League mode with no stored reserves adapter sends the user back to the league
                // list.
                if (DaGame.adapterRiserve == null) {
                    Intent goMainPage = new Intent(InserisciFormazioneActivity.this, ListaLegheUtenteActivity.class);
                    startActivity(goMainPage);
                    finish();
                } else {
                    // A non-empty stored adapter is reused as the same object, so later slot edits
                    // here change DaGame.adapterRiserve directly.
                    if (DaGame.adapterRiserve.getCount() > 0) {							//Se sono già presenti calciatori
                        adapterRiserve = DaGame.adapterRiserve;
                    } else {																//Se l'adapter di default non contiene nulla
                        // Builds the 7 empty reserve slots; with the inclusive isBetween, index 0
                        // is P, 1–2 are D, 3–4 are C and 5–6 are A.
                        for (int i = 0; i < 7; i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", "0");
                            map.put("nome", "");
                            map.put("compagine", "");
                            map.put("titolare", "");

                            if (i == 0) map.put("ruolo", "P");
                            else if (isBetween(i, 1, 2)) map.put("ruolo", "D");
                            else if (isBetween(i, 3, 4)) map.put("ruolo", "C");
                            else map.put("ruolo", "A");

                            adapterRiserve.add(map);
                        }
                    }
                }
            }

            // No-league mode keeps its own stored adapter, DaGame.adapterRiserveNoLega, separate
            // from the league one.
            if (DaGame.idModalitaFormazione == 2) {

                // With nothing stored yet, the same 7 empty slots are built into the fresh adapter
                // from above.
                if (DaGame.adapterRiserveNoLega == null) {					//Se è la prima volta che entro nella finestra per la modalità NO LEGA
                    for (int i = 0; i < 7; i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", "0");
                        map.put("nome", "");
                        map.put("compagine", "");
                        map.put("titolare", "");

                        if (i == 0) map.put("ruolo", "P");
                        else if (isBetween(i, 1, 2)) map.put("ruolo", "D");
                        else if (isBetween(i, 3, 4)) map.put("ruolo", "C");
                        else map.put("ruolo", "A");

                        adapterRiserve.add(map);
                    }
                } else {													//Se l'adapter di default contiene già dei calciatori
                    // A stored adapter with players is reused as the same object; an empty one
                    // falls through to building blank slots.
                    if (DaGame.adapterRiserveNoLega.getCount() > 0) {
                        adapterRiserve = DaGame.adapterRiserveNoLega;
                    } else {																//Se l'adapter di default non contiene nulla
                        for (int i = 0; i < 7; i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", "0");
                            map.put("nome", "");
                            map.put("compagine", "");
                            map.put("titolare", "");

                            if (i == 0) map.put("ruolo", "P");
                            else if (isBetween(i, 1, 2)) map.put("ruolo", "D");
                            else if (isBetween(i, 3, 4)) map.put("ruolo", "C");
                            else map.put("ruolo", "A");

                            adapterRiserve.add(map);
                        }
                    }
                }
            }

            // Refreshes the reserves view after either branch, because slots may have been added
            // through add() with no list bound yet.
            adapterRiserve.notifyDataSetChanged();

            lisTitolari = (ListView) findViewById(R.id.lisTitolari);
            lisRiserve = (ListView) findViewById(R.id.lisRiserve);
            lisRiserve.setAdapter(adapterRiserve);

            inviaFormazione = (Button) findViewById(R.id.btnConfermaFormazione);
            inviaFormazione.setText(Html.fromHtml(getString(R.string.inserisciFormazioneBtnText)));
            inviaFormazione.setTransformationMethod(null);

            // Roster loading starts before the listeners exist; its results reach the UI only in
            // onPostExecute on the main thread.
            new AttemptGetRosaUtenteLega().execute();
            spinner = (Spinner) findViewById(R.id.spinner);
            // Click listeners first, then the spinner listener, then the spinner items, so the
            // setSelection inside addItemsOnSpinner reaches the listener that is already set.
            addListeners();
            addListenerSpinner();
            addItemsOnSpinner();
        }
    }

    /**
     * Rebuilds the starter slots whenever the formation changes; the first callback instead picks
     * up the starters stored for the current mode.
     */
    public void addListenerSpinner() {

        spinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View clickedView, int position, long id) {

                    // The first callback comes from the initial selection and leaves DaGame.modulo
                    // as it is; each later one writes the newly chosen formation into it.
                    go += 1;    //Se go è maggiore di 1 vuol dire che position è stata valorizzata

                    if (go > 1) {
                        DaGame.modulo = parentView.getItemAtPosition(position).toString();
                    }

                    // On the first event the starters adapter becomes the one stored in DaGame for
                    // the current mode. It is the same object, so later slot edits change the
                    // stored one directly. With none stored yet, the empty one of onCreate stays.
                    if (go <= 1) {    //Se sono entrato nel listener con onCreate()
                        if (DaGame.idModalitaFormazione == 1) {
                            if (DaGame.adapterTitolari != null) {adapterTitolari = DaGame.adapterTitolari;}
                        } else if (DaGame.adapterTitolariNoLega != null) {
                            adapterTitolari = DaGame.adapterTitolariNoLega;
                        }
                    } else {

                        // Choosing a formation wipes every starter already placed, including on an
                        // adapter shared with DaGame.
                        adapterTitolari.clear();

                        // Selecting the prompt entry leaves the starters empty, which
                        // AttemptInviaFormazione later rejects as a missing formation.
                        if (!DaGame.modulo.equals(getString(R.string.promptSpinnerModulo))) {

                            // Reads the single digits at positions 0, 2 and 4; for "4-4-2" this
                            // gives 4 defenders, 4 midfielders and 2 forwards.
                            difModulo = Integer.parseInt(DaGame.modulo.substring(0, 1));
                            cenModulo = Integer.parseInt(DaGame.modulo.substring(2, 3));
                            attModulo = Integer.parseInt(DaGame.modulo.substring(4, 5));

                            // Traced for "4-4-2": index 0 is P, 1–4 are D (isBetween(i, 1, 4)),
                            // 5–8 are C (isBetween(i, 5, 8)), and 9–10 fall through to A.
                            for (int i = 0; i < 11; i++) {

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("id", "0");
                                map.put("nome", "");
                                map.put("compagine", "");
                                map.put("titolare", "");

                                if (i == 0) {
                                    map.put("ruolo", "P");
                                } else if (isBetween(i, 1, difModulo)) {
                                    map.put("ruolo", "D");
                                } else if (isBetween(i, difModulo + 1, difModulo + cenModulo)) {
                                    map.put("ruolo", "C");
                                } else {
                                    map.put("ruolo", "A");
                                }

                                adapterTitolari.add(map);
                            }
                        }
                    }
                    // Rebinding the adapter is needed because on the first callback
                    // adapterTitolari may have been swapped for the stored object.
                    adapterTitolari.notifyDataSetChanged();
                    lisTitolari.setAdapter(adapterTitolari);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {          return;          }
            }
        );
    }

    /**
     * Fills the spinner with the prompt and seven formations, then selects the entry that matches
     * any stored starters.
     */
    public void addItemsOnSpinner() {

        List<String> list = new ArrayList<String>();
        // The prompt sits at index 0 and is compared by text in the selection listener to mean "no
        // formation".
        list.add(getString(R.string.promptSpinnerModulo));
        list.add("3-4-3");
        list.add("3-5-2");
        list.add("4-3-3");
        list.add("4-4-2");
        list.add("4-5-1");
        list.add("5-3-2");
        list.add("5-4-1");

        ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        spinAdapter.setDropDownViewResource(R.layout.dropdown_item);
        spinner.setAdapter(spinAdapter);

        // The stored formation is selected only when the stored starters hold entries; a missing
        // or empty adapter selects the prompt.
        if (DaGame.idModalitaFormazione == 1) {                                                 //LEGA
            if (DaGame.adapterTitolari == null) {                                               //Se è la prima volta che entro (utente non mi ha mai mandato nessuna formazione)
                spinner.setSelection(list.indexOf(getString(R.string.promptSpinnerModulo)));
            } else {                                                                            //Se l'adapter dei titolari è già stato generato
                if (DaGame.adapterTitolari.getCount() == 0) {                                   //Se nell'adapter titolari non ci sono giocatori
                    spinner.setSelection(list.indexOf(getString(R.string.promptSpinnerModulo)));    //Imposta il messaggio di default
                } else {                                                                        //Se nell'adapter titolari ci sono giocatori significa che è già un modulo valido
                    spinner.setSelection(list.indexOf(DaGame.modulo));                          //Imposto il modulo DEFAULT, ovvero l'ultimo modulo caricato
                }
            }
        } else {                                                                                //NO LEGA
            if (DaGame.adapterTitolariNoLega == null) {                                         //Se è la prima volta che entro (utente non mi ha mai mandato nessuna formazione)
                spinner.setSelection(list.indexOf(getString(R.string.promptSpinnerModulo)));
            } else {                                                                            //Se l'adapter dei titolari è già stato generato
                if (DaGame.adapterTitolariNoLega.getCount() == 0) {                                 //Se nell'adapter titolari non ci sono giocatori
                    spinner.setSelection(list.indexOf(getString(R.string.promptSpinnerModulo)));    //Imposta il messaggio di default
                } else {                                                                        //Se nell'adapter titolari ci sono giocatori significa che è già un modulo valido
                    spinner.setSelection(list.indexOf(DaGame.modulo));                          //Imposto il modulo DEFAULT, ovvero l'ultimo modulo caricato
                }
            }
        }
    }

    /**
     * Wires the send button, roster selection, captain field and slot taps; every tap shares one
     * pending player in DaGame.itemScelto.
     */
    public void addListeners() {
        inviaFormazione.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In no-league mode the user first picks one of two send modes, stored in
                // DaGame.idModalitaInvioFormazione and passed to the server instead of
                // DaGame.idModalita.
                if (DaGame.idModalitaFormazione == 2) {

                    String[] items = {Html.fromHtml(getString(R.string.smistaPronosticiModalitaPerdere)).toString(), Html.fromHtml(getString(R.string.smistaPronosticiModalitaVincere)).toString()};

                    ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(InserisciFormazioneActivity.this, R.layout.menu_oggetto, items);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(InserisciFormazioneActivity.this, R.style.PauseDialog);

                    builder.setAdapter(selectAdapter, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // List position 0 maps to send mode 1 and position 1 to send mode 2;
                            // dismissing the dialog sends nothing.
                            if (which == 0) {
                                DaGame.idModalitaInvioFormazione = 1;
                                new AttemptInviaFormazione().execute();
                            }
                            if (which == 1) {
                                DaGame.idModalitaInvioFormazione = 2;
                                new AttemptInviaFormazione().execute();
                            }
                        }
                    });

                    builder.create().show();
                } else {
                    // League mode sends at once with the league, mode and captain values already
                    // held in DaGame.
                    new AttemptInviaFormazione().execute();
                }
            }
        });

        // Selecting a roster player only stages it; placing it needs a later tap on a slot of the
        // same role.
        lisRosa.setOnItemClickListener(
            new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View clickedView, int position, long l) {
                    //la posizione position parte da 0

                    HashMap<String, String> itemScelto = (HashMap<String, String>) a.getItemAtPosition(position);
                    // The load-more footer row has no map behind it, so getItemAtPosition returns
                    // null for it.
                    if (itemScelto == null) {return;}	//La riga di caricamento in fondo non è un calciatore

                    // The map is reused and cleared instead of replaced, so any code holding
                    // DaGame.itemScelto sees the new player.
                    if (DaGame.itemScelto == null) {DaGame.itemScelto = new HashMap<String, String>();}	//Non è stato ancora scelto nessun calciatore
                    DaGame.itemScelto.clear();											//Ripulisco l'oggetto per il nuovo calciatore

                    DaGame.itemScelto.put("id", itemScelto.get("id"));
                    DaGame.itemScelto.put("ruolo", itemScelto.get("ruolo"));
                    DaGame.itemScelto.put("nome", itemScelto.get("nome"));

                    // Marks the tapped row; with CHOICE_MODE_SINGLE this shows which player is
                    // waiting to be placed.
                    clickedView.setActivated(true);
                }
            }
        );

        // Tapping the captain field makes the staged player captain without placing it, so the
        // same player can still be put into a slot.
        capitano.setOnClickListener(
            new Button.OnClickListener() {
                @Override
                public void onClick(View b) {
                    // Does nothing unless a player is staged; placing a player in a slot clears
                    // the map and so ends the staging.
                    if (DaGame.itemScelto != null && DaGame.itemScelto.size() != 0) {
                        capitano.setText(DaGame.itemScelto.get("nome"));
                        // The roster id string must parse as an int, or parseInt throws.
                        DaGame.idCapitano = Integer.parseInt(DaGame.itemScelto.get("id"));
                        DaGame.nomeCapitano = DaGame.itemScelto.get("nome");
                    }
                }
            }
        );

        //Logica di inserimento nella lista dei titolari
        lisTitolari.setOnItemClickListener(
            new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View clickedView, int position, long l) {
                    //la posizione position parte da 0

                    HashMap<String, String> posizioneScelta = (HashMap<String, String>) a.getItemAtPosition(position);

                    if (DaGame.itemScelto == null) {
                        DaGame.itemScelto = new HashMap<String, String>();
                    }

                    //Se la posizione è occupata e non c'è un calciatore scelto, la svuoto
                    if (!adapterTitolari.getItem(position).get("nome").equals("") &&
                            DaGame.itemScelto.size() == 0) {

                        // Reached when the slot holds a player and nothing is staged: the tap
                        // empties the slot and keeps its role.
                        adapterTitolari.getItem(position).put("id", "0");
                        adapterTitolari.getItem(position).put("nome", "");

                        adapterTitolari.notifyDataSetChanged();
                        DaGame.itemScelto.clear();
                    } else {
                        // With a staged player, only a slot whose ruolo equals the player's ruolo
                        // accepts it; a mismatch does nothing and the player stays staged.
                        if (DaGame.itemScelto != null &&							//Se è stato scelto un calciatore
                                posizioneScelta.get("ruolo").equals(DaGame.itemScelto.get("ruolo"))				//Se il ruolo coincide con quello della posizione
                                ) {

                            boolean flag = false;
                            //Controllo la presenza del giocatore per evitare doppioni
                            for (int i = 0; i < 11 && flag == false; i++) {
                                // Duplicate scan: starter indexes 0–10 and reserve indexes 0–6 are
                                // compared by id with the staged player, and any match blocks the
                                // placement.
                                for (int j = i; j < 7 && flag == false; j++) {
                                    if (DaGame.itemScelto.get("id").equals(adapterTitolari.getItem(i).get("id")) ||
                                            DaGame.itemScelto.get("id").equals(adapterRiserve.getItem(i).get("id"))
                                            ) {
                                        flag = true;
                                    }
                                }
                                // Checks the starter at index i, which also covers indexes 7–10
                                // where the reserve check does not run.
                                if (DaGame.itemScelto.get("id").equals(adapterTitolari.getItem(i).get("id"))) {
                                    flag = true;
                                }
                            }

                            // The slot is overwritten even if it already held someone, and the
                            // staging is cleared so the next tap on a filled slot empties it.
                            if (flag == false) {
                                adapterTitolari.getItem(position).put("id", DaGame.itemScelto.get("id"));    	//Scrivo l'ID nella posizione opportuna del titolare
                                adapterTitolari.getItem(position).put("nome", DaGame.itemScelto.get("nome"));    	//Scrivo il nome nella posizione opportuna del titolare

                                adapterTitolari.notifyDataSetChanged();
                                DaGame.itemScelto.clear();
                            }
                        }
                    }
                }
            }
        );

        //Logica di inserimento nella lista delle riserve
        lisRiserve.setOnItemClickListener(
            new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View clickedView, int position, long l) {
                    //la posizione position parte da 0

                    HashMap<String, String> posizioneScelta = (HashMap<String, String>) a.getItemAtPosition(position);

                    if (DaGame.itemScelto == null) {
                        DaGame.itemScelto = new HashMap<String, String>();
                    }

                    //Se la posizione è occupata e non c'è un calciatore scelto, la svuoto
                    if (!adapterRiserve.getItem(position).get("nome").equals("") &&
                            DaGame.itemScelto.size() == 0) {

                        // Same rule as for starters: a filled slot tapped with nothing staged is
                        // emptied, and id "0" marks it as free.
                        adapterRiserve.getItem(position).put("id", "0");
                        adapterRiserve.getItem(position).put("nome", "");

                        adapterRiserve.notifyDataSetChanged();
                        DaGame.itemScelto.clear();
                    } else {
                        if (DaGame.itemScelto != null &&                                            //Se è stato scelto un calciatore
                                posizioneScelta.get("ruolo").equals(DaGame.itemScelto.get("ruolo"))               //Se il ruolo coincide con quello della posizione
                                ) {

                            // The reserve list runs the same duplicate scan across both lists, so
                            // one player cannot be both a starter and a reserve.
                            boolean flag = false;
                            //Controllo la presenza del giocatore per evitare doppioni
                            for (int i = 0; i < 11 && flag == false; i++) {
                                for (int j = i; j < 7 && flag == false; j++) {
                                    if (DaGame.itemScelto.get("id").equals(adapterTitolari.getItem(i).get("id")) ||
                                            DaGame.itemScelto.get("id").equals(adapterRiserve.getItem(i).get("id"))
                                            ) {
                                        flag = true;
                                    }
                                }
                                if (DaGame.itemScelto.get("id").equals(adapterTitolari.getItem(i).get("id"))) {
                                    flag = true;
                                }
                            }

                            // A successful placement clears the staged player; a duplicate leaves
                            // it staged so it can be placed elsewhere after the other copy is
                            // removed.
                            if (flag == false) {
                                adapterRiserve.getItem(position).put("id", DaGame.itemScelto.get("id"));    	//Scrivo l'ID nella posizione opportuna della riserva
                                adapterRiserve.getItem(position).put("nome", DaGame.itemScelto.get("nome"));    	//Scrivo il nome nella posizione opportuna della riserva

                                adapterRiserve.notifyDataSetChanged();
                                DaGame.itemScelto.clear();
                            }
                        }
                    }
                }
            }
        );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the help item is handled here; every item still reaches the superclass afterwards.
        int id = item.getItemId();

        if (id == R.id.imgHomeHelp) {

            // Records this screen in DaGame.classeHelp before the help screen opens and this one
            // finishes.
            DaGame.classeHelp = InserisciFormazioneActivity.class;

            Intent helpClick = new Intent(InserisciFormazioneActivity.this, HelpActivity.class);      //Definiamo l'attività da caricare con il click
            startActivity(helpClick);

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Maps drawer positions to destinations; position 7 has no case, so tapping it does nothing.
     */
    private void displayView(int position) {
        Intent goActivity;
        switch (position) {
            case 0:
                goActivity = new Intent(InserisciFormazioneActivity.this, MainActivity.class);
                startActivity(goActivity);
                finish();
                break;
            case 1:
                // Position 1 and position 13 run async helpers that receive this activity as
                // context and do not finish it here.
                GestioneSquadreNoLega gesSqN = new GestioneSquadreNoLega(InserisciFormazioneActivity.this);
                gesSqN.execute();
                break;
            case 2:
                goActivity = new Intent(InserisciFormazioneActivity.this, CreaLegaActivity.class);
                startActivity(goActivity);
                finish();
                break;
            case 3:
                goActivity = new Intent(InserisciFormazioneActivity.this, SmistaCreaSquadraActivity.class);
                startActivity(goActivity);
                finish();
                break;
            case 4:
                goActivity = new Intent(InserisciFormazioneActivity.this, ListaLegheUtenteActivity.class);
                startActivity(goActivity);
                finish();
                break;
            case 5:
                goActivity = new Intent(InserisciFormazioneActivity.this, ClassificaLegaActivity.class);
                startActivity(goActivity);
                finish();
                break;
            case 6:
                goActivity = new Intent(InserisciFormazioneActivity.this, ClassificaGeneraleActivity.class);
                startActivity(goActivity);
                finish();
                break;
            // Position 8 is the only Intent case that does not finish this screen, so Back from
            // there returns to this lineup.
            case 8:
                goActivity = new Intent(InserisciFormazioneActivity.this, SmistaVediFormazioniActivity.class);
                startActivity(goActivity);
                break;
            case 9:
                goActivity = new Intent(InserisciFormazioneActivity.this, SmistaInserisciPronosticoActivity.class);
                startActivity(goActivity);
                finish();
                break;
            case 10:
                goActivity = new Intent(InserisciFormazioneActivity.this, SmistaVediPronosticiActivity.class);
                startActivity(goActivity);
                finish();
                break;
            case 11:
                goActivity = new Intent(InserisciFormazioneActivity.this, StatisticheActivity.class);
                startActivity(goActivity);
                finish();
                break;
            case 12:
                goActivity = new Intent(InserisciFormazioneActivity.this, StatisticheOldActivity.class);
                startActivity(goActivity);
                finish();
                break;
            case 13:
                AsyncGoProfilo profilo = new AsyncGoProfilo(InserisciFormazioneActivity.this);
                profilo.execute();
                break;
        }
    }

    /**
     * Back leads to the lineup dispatch screen and finishes this one, instead of popping to
     * whatever came before.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        Intent goScegliFormazione = new Intent(InserisciFormazioneActivity.this, SmistaInviaFormazioneActivity.class);
        startActivity(goScegliFormazione);
        finish();
    }

    // Mostra un Toast dal thread della UI anche se chiamato da un thread in background
    private void showToastOnUiThread(final CharSequence text) {
        // Runs the toast on the main thread so the doInBackground catch blocks can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(InserisciFormazioneActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Checks the lineup, sends it, and on success saves both adapters into DaGame for the current
     * mode.
     */
    class AttemptInviaFormazione extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        /**
         * Set when the request throws; onPostExecute then shows a generic connection error
         * whatever result holds.
         */
        private boolean problemi;
        /**
         * Server reply: above 0 is success, 0, -1 and -2 pick specific messages, and other values
         * show nothing.
         */
        private long result;
        private LegaController lController = new LegaController();

        /**
         * The send button is disabled at construction, so each exit path in onPreExecute and
         * onPostExecute must re-enable it.
         */
        public AttemptInviaFormazione() {
            disableButtons();
        }

        /**
         * Validates on the main thread before anything is sent; cancel(true) here means
         * doInBackground never runs and onPostExecute is never called.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            problemi = false;
            int risTot;
            int titTot;

            // An empty starters adapter means the prompt is still selected, and no formation has
            // been chosen.
            if (adapterTitolari.getCount() == 0) {
                Toast.makeText(InserisciFormazioneActivity.this, Html.fromHtml(getString(R.string.insModuloMancante)), Toast.LENGTH_LONG).show();
                enableButtons();
                cancel(true);
            } else {
                titTot = 0;
                // A slot counts as filled when its nome is not empty, so for 11 starters plus 5
                // reserves the totals are 11 and 5.
                for (int i = 0; i < 11; i++) {
                    if (!adapterTitolari.getItem(i).get("nome").equals("")) {
                        titTot = titTot + 1;
                    }
                }

                risTot = 0;
                for (int i = 0; i < 7; i++) {
                    if (!adapterRiserve.getItem(i).get("nome").equals("")) {
                        risTot = risTot + 1;
                    }
                }

                // LegaController decides whether the counts are acceptable; only "000" goes on,
                // "001" and "002" show their messages, and any other code cancels without a
                // message.
                String esito = lController.checkValori(titTot, risTot);
                if ("000".equals(esito)) {
                    pDialog = new ProgressDialog(InserisciFormazioneActivity.this);
                    pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
                    pDialog.setIndeterminate(false);
                    // The dialog is created only on the "000" path, which is also the only path
                    // where onPostExecute runs and dismisses it.
                    pDialog.setCancelable(true);
                    pDialog.show();
                } else {
                    if (esito.equals("001")) {
                        Toast.makeText(InserisciFormazioneActivity.this, Html.fromHtml(getString(R.string.insTitolariMancanti)), Toast.LENGTH_LONG).show();
                    }
                    if (esito.equals("002")) {
                        Toast.makeText(InserisciFormazioneActivity.this, Html.fromHtml(getString(R.string.insRiserveMancanti)), Toast.LENGTH_LONG).show();
                    }
                    enableButtons();
                    cancel(true);
                }
            }
        }

        /**
         * Joins the ids in slot order, each followed by a comma, so starters 12 and 7 then nine
         * empty slots give "12,7,0,0,0,0,0,0,0,0,0,".
         */
        @Override
        protected String doInBackground(String... args) {

            String tit = "";
            for (int i = 0; i < 11; i++) {
                tit = tit.concat(adapterTitolari.getItem(i).get("id")).concat(",");
            }
            String ris = "";
            for (int i = 0; i < 7; i++) {
                ris = ris.concat(adapterRiserve.getItem(i).get("id")).concat(",");
            }

            // League mode sends league id, mode and captain; no-league mode sends 0 for both
            // league and captain and the send mode picked in the dialog.
            try {
                if (DaGame.idModalitaFormazione == 1) {
                    result = lController.inviaFormazione(DaGame.idLega, DaGame.idSquadraUtente, DaGame.idUtente, DaGame.idModalita, DaGame.idCapitano, DaGame.giornataAttualeLega, tit, ris, DaGame.modulo);
                } else {
                    if (DaGame.idModalitaFormazione == 2) {
                        result = lController.inviaFormazione(0, DaGame.idSquadraUtente, DaGame.idUtente, DaGame.idModalitaInvioFormazione, 0, DaGame.giornataAttualeLega, tit, ris, DaGame.modulo);
                    }
                }
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                showToastOnUiThread(Html.fromHtml(getString(R.string.connessioneErrore)));
                problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException ste) {
                showToastOnUiThread(Html.fromHtml(getString(R.string.connessioneLenta)));
                problemi = true;
            }
            // After an exception result keeps its earlier value, 0 on a first run, but problemi
            // makes onPostExecute ignore it.
            return String.valueOf(result);
        }

        @Override
        protected void onPostExecute(String applausiConfermati) {                // applausiConfermati = string ritornata da doInBackground()
            // The button is re-enabled before anything else, so a failed send can be retried at
            // once.
            enableButtons();
            //Chiudo la ProgressBar
            pDialog.dismiss();

            if (!problemi) {
                // Storing the adapters lets onCreate and the spinner reuse the exact lineup the
                // server accepted when the screen next opens.
                if (result > 0) {
                    if (DaGame.idModalitaFormazione == 1) {
                        DaGame.adapterTitolari = adapterTitolari;
                        DaGame.adapterRiserve = adapterRiserve;
                    } else {
                        DaGame.adapterTitolariNoLega = adapterTitolari;
                        DaGame.adapterRiserveNoLega = adapterRiserve;
                    }

                    Toast.makeText(InserisciFormazioneActivity.this, Html.fromHtml(getString(R.string.insInvioFormazioneOk)), Toast.LENGTH_LONG).show();
                } else {
                    // Each negative or zero code has its own message; values below -2 fall through
                    // with no toast.
                    if (result == 0) {
                        Toast.makeText(InserisciFormazioneActivity.this, Html.fromHtml(getString(R.string.insInvioFormazioneKo)), Toast.LENGTH_LONG).show();
                    } else {
                        if (result == -1) {
                            Toast.makeText(InserisciFormazioneActivity.this, Html.fromHtml(getString(R.string.insInvioFormazioneScaduto)), Toast.LENGTH_LONG).show();
                        } else {
                            if (result == -2) {
                                Toast.makeText(InserisciFormazioneActivity.this, Html.fromHtml(getString(R.string.insInvioFormazioneGiocatoriNoRosa)), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            } else {
                // A connection failure shows two toasts: one from doInBackground with the specific
                // cause, then this generic one.
                Toast.makeText(InserisciFormazioneActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses setClickable, so the button keeps its enabled look while taps are ignored.
     */
    private void disableButtons() {
        inviaFormazione.setClickable(false);
    }

    private void enableButtons() {
        inviaFormazione.setClickable(true);
    }

    /**
     * Loads the user's roster for the current mode, the league id in mode 1 or 0 in mode 2, into
     * the roster list.
     */
    private class AttemptGetRosaUtenteLega extends AsyncTask<String, String, String> {
        private ArrayList<HashMap<String, String>> result;
        private boolean problemi;

        /**
         * Clears the roster first so a repeated load does not append to earlier rows.
         */
        @Override
        protected void onPreExecute() {
            adapter.clear();
            loadingMore = true;
            problemi = false;
        }

        @Override
        protected String doInBackground(String... args) {
            LegaController controller = new LegaController();
            try {
                // A mode other than 1 or 2 leaves result null.
                if (DaGame.idModalitaFormazione == 1) {
                    result = controller.getRosaUtenteLega(DaGame.idLega, DaGame.idUtente);
                } else {
                    if (DaGame.idModalitaFormazione == 2) {
                        result = controller.getRosaUtenteLega(0, DaGame.idUtente);
                    }
                }
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                showToastOnUiThread(Html.fromHtml(getString(R.string.connessioneErrore)));
                problemi = true;
                loadingMore = false;
            } catch (SocketTimeoutException | ConnectTimeoutException ste) {
                showToastOnUiThread(Html.fromHtml(getString(R.string.connessioneLenta)));
                problemi = true;
                loadingMore = false;
            }//chiusa try-catch
            // The returned string is not used; success or failure is carried by problemi and
            // result.
            return "OK";
        }

        /**
         * Runs on the main thread, so the adapter can be filled here and not in doInBackground.
         */
        @Override
        protected void onPostExecute(String applausiConfermati) {                // applausiConfermati = string ritornata da doInBackground()
            if (!problemi) {
                displayDati(result);
            } else {
                Toast.makeText(InserisciFormazioneActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }//chiusa onPostExecute
    }//chiusa classe

    /**
     * Appends each returned map to the roster adapter and refreshes it once at the end.
     */
    private void displayDati(ArrayList<HashMap<String, String>> result) {
        // An empty roster sets stopLoading and adds nothing, and the footer is still removed
        // below.
        if (result.size() == 0) {
            stopLoading = true;
        } else {
            for (int i = 0; i < result.size(); i++) {
                adapter.add(result.get(i));
            }
            adapter.notifyDataSetChanged();
            loadingMore = false;
        }
        // The footer goes in both branches, so an empty roster ends with no footer at all.
        lisRosa.removeFooterView(loadMoreViewCalciatori);
    }

    /**
     * Inclusive on both ends: isBetween(2, 1, 2) and isBetween(1, 1, 2) are true, isBetween(3, 1,
     * 2) is false.
     */
    public static boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }
}
