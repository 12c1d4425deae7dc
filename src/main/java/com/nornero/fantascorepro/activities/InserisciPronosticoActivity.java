/*
 * Lets a logged-in user build a prediction made of one player for each of the four roles P, D, C
 * and A plus one team, then send it to or delete it from the server. At start the screen loads any
 * saved prediction for the round through AttemptGetPronosticoGiornata and memorizzaDati. After
 * that, the user searches players with AttemptCerca and displayDati and taps results into the role
 * slots, then AttemptInviaPronostico or AttemptCancellaPronostico posts the choice. All of these
 * steps share the selected ids in the activity fields and DaGame.idPronostico, which the send task
 * sets and the delete task reads.
 */
package com.nornero.fantascorepro.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.CalciatorePronosticoAdapter;
import com.nornero.fantascorepro.controllers.PronosticoController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.FantascoreUtil;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Also handles the navigation drawer's item clicks through FragmentDrawerListener, which sends
 * them to displayView.
 */
public class InserisciPronosticoActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
    
    private EditText editCalciatore;
    private ListView lisCalciatoriTrovati;
    private Spinner spinnerRuolo;
    /**
     * Last value chosen in spinnerRuolo ("P", "D", "C" or "A"), kept by its selection listener and
     * passed to the search call.
     */
    private String ruoloScelto;
    private Spinner spinnerCompCalciatore;
    /**
     * Last text chosen in spinnerCompCalciatore, passed unchanged to the search call, so it can
     * also be the placeholder "Cerca per squadra".
     */
    private String compCalciatoreScelto;
    private ImageView cerca;
    private ImageView inviaPronostico;
    private ImageView cancellaPronostico;

    /**
     * True only until the first selection callback of spinnerCompaginePronostico, which fires when
     * the adapter is attached and must not count as a user choice; memorizzaDati also clears it
     * once a saved prediction is loaded.
     */
    private boolean daInizio = true;
    private Spinner spinnerCompaginePronostico;

    private TextView sceltaPor;
    private TextView sceltaDif;
    private TextView sceltaCen;
    private TextView sceltaAtt;
    private TextView sceltaCom;

    private TextView sceltaPorCom;
    private TextView sceltaDifCom;
    private TextView sceltaCenCom;
    private TextView sceltaAttCom;

    /**
     * Each role map holds the "id", "ruolo", "nome" and "compagine" of the chosen player; comPron
     * holds "id" and "nome" of the chosen team.
     */
    private HashMap<String,String> porPron;
    private HashMap<String,String> difPron;
    private HashMap<String,String> cenPron;
    private HashMap<String,String> attPron;
    private HashMap<String,String> comPron;

    /**
     * Team shown in the prediction; its id is the spinner position, so 0 means no team chosen and
     * 1 to 20 follow the alphabetical team list built in addItemsOnSpinner.
     */
    private String compaginePronosticoScelta = "";
    private int idCompaginePronosticoScelta  =  0;
    
    /**
     * Player ids sent to the server; 0 means the role slot is still empty.
     */
    private int idPorScelto = 0;
    private int idDifScelto = 0;
    private int idCenScelto = 0;
    private int idAttScelto = 0;
    
    /**
     * Search result rows; each row is a map keyed by "id", "ruolo", "nome", "compagine" and the
     * stat columns shown by the adapter.
     */
    private ArrayList<HashMap<String,String>> itemCalciatoreTrovato;

    private CalciatorePronosticoAdapter adapterCalciatoriTrovati;
    /**
     * Set while a search is in progress and cleared when results arrive or a connection error is
     * caught.
     */
    private boolean loadingMore;
    private View loadMoreViewCalciatori;
    /**
     * Set when a search returns no rows; displayDati then leaves the list empty, because the
     * search task has already cleared it.
     */
    private boolean stopLoading;

    /**
     * Credits of the saved prediction as returned by the server, 1 when none is loaded; it is sent
     * back with every submission.
     */
    private int creditiInizialiGiocati;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inserisci_pronostico);

        // A non-positive user id means no session, so the code logs out of Facebook and returns to
        // the splash screen; the else branch keeps the rest of the setup from running in that
        // case.
        if(DaGame.idUtente<= 0) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            Intent i = new Intent(this, SplashScreenActivity.class);
            startActivity(i);
            finish();
        } else {
            editCalciatore = findViewById(R.id.editCalciatore);
            // Keeps the soft keyboard closed when the screen opens, even though the search field
            // could take focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            editCalciatore.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // Default used when the server has no saved prediction; memorizzaDati overwrites it
            // with the stored value.
            creditiInizialiGiocati = 1;

            // toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // drawer - navigation
            FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);
            getSupportActionBar().setTitle("");

            // imposto il titolo
            TextView titolo = findViewById(R.id.toolbar_title);
            titolo.setText(Html.fromHtml(getString(R.string.inserisciPronosticoLblTitolo)).toString());

            // imposto la lista dei calciatori trovati
            itemCalciatoreTrovato = new ArrayList<>();
            adapterCalciatoriTrovati = new CalciatorePronosticoAdapter(this,itemCalciatoreTrovato);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Footer row for loading more results; displayDati removes it once results are shown.
            loadMoreViewCalciatori = inflater.inflate(R.layout.row_load_more, null, false);

            itemCalciatoreTrovato = new ArrayList<>();
            loadingMore = false;

            lisCalciatoriTrovati = findViewById(R.id.lisCalciatoriTrovati);
            lisCalciatoriTrovati.setAdapter(adapterCalciatoriTrovati);

            // imposto i pulsanti
            cerca       = findViewById(R.id.imgCerca);
            inviaPronostico = findViewById(R.id.imgInviaPronostico);
            cancellaPronostico = findViewById(R.id.imgCancellaPronostico);

            // imposto gli spinner
            spinnerRuolo            = findViewById(R.id.spinnerRuolo);
            spinnerCompCalciatore   = findViewById(R.id.spinnerCompCalciatore);
            spinnerCompaginePronostico = findViewById(R.id.spinnerCompaginePronostico);

            // imposto il prompt
            if(DaGame.idSquadraPronostico==0) {
                if(DaGame.idModalitaPronosticoGenerale==2)
                    spinnerCompaginePronostico.setPromptId(R.string.promptSpinnerCompagineMigliore);
                else
                    spinnerCompaginePronostico.setPromptId(R.string.promptSpinnerCompaginePeggiore);
            } else {
                if(DaGame.idSquadraPronostico!=0) {
                    if (DaGame.idModalita == 2)
                        spinnerCompaginePronostico.setPromptId(R.string.promptSpinnerCompagineMigliore);
                    else
                        spinnerCompaginePronostico.setPromptId(R.string.promptSpinnerCompaginePeggiore);
                }
            }

            // imposto le label per i giocatori scelti
            sceltaPor = findViewById(R.id.porNome);
            sceltaDif = findViewById(R.id.difNome);
            sceltaCen = findViewById(R.id.cenNome);
            sceltaAtt = findViewById(R.id.attNome);
            sceltaCom = findViewById(R.id.compagineNome);
            sceltaPorCom = findViewById(R.id.porCompagine);
            sceltaDifCom = findViewById(R.id.difCompagine);
            sceltaCenCom = findViewById(R.id.cenCompagine);
            sceltaAttCom = findViewById(R.id.attCompagine);

            // inizializzo gli array associativi
            porPron = new HashMap<>();
            difPron = new HashMap<>();
            cenPron = new HashMap<>();
            attPron = new HashMap<>();
            comPron = new HashMap<>();

            // gestisco gli eventi
            addListeners();
            addListenerSpinner();
            addItemsOnSpinner();

            // recupero il pronostico della giornata
            DaGame.idPronostico = 0;
            new AttemptGetPronosticoGiornata().execute();
        }
    }
    
    /**
     * Wires the three spinners: the role and player team spinners only store their text for the
     * next search, while the prediction team spinner updates both the stored team and comPron.
     */
    public void addListenerSpinner() {
        spinnerRuolo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ruoloScelto = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spinnerCompCalciatore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                compCalciatoreScelto = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spinnerCompaginePronostico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // aggiorno la compagine
                if(!daInizio) {
                    // Once a team is chosen, picking the placeholder at position 0 does not clear
                    // it; for example, with JUVENTUS stored as id 8, selecting position 0 leaves
                    // id 8 and the label unchanged.
                    if(idCompaginePronosticoScelta==0 || position!=0) {
                        compaginePronosticoScelta = parent.getItemAtPosition(position).toString();
                        idCompaginePronosticoScelta = position;
                    }
                }
                daInizio = false;
                // comPron is rewritten on every callback, including the first one that daInizio
                // skips; it then holds id "0" and an empty name.
                comPron.put("id",String.valueOf(idCompaginePronosticoScelta));
                comPron.put("nome",compaginePronosticoScelta);

                // aggiorno la label
                if(position!=0)
                    sceltaCom.setText(compaginePronosticoScelta);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    
    /**
     * Builds the three spinner adapters; the team lists keep a placeholder at index 0, which is
     * why a team's position doubles as its id.
     */
    public void addItemsOnSpinner() {
        List<String> listaRuoli = new ArrayList<>();
        listaRuoli.add("P");
        listaRuoli.add("D");
        listaRuoli.add("C");
        listaRuoli.add("A");
        ArrayAdapter<String> dataAdapterRuoli = new ArrayAdapter<>(this, R.layout.spinner_inserisci_pronostico_item, listaRuoli);
        dataAdapterRuoli.setDropDownViewResource(R.layout.dropdown_item);
        spinnerRuolo.setAdapter(dataAdapterRuoli);

        // The first entry is a real selectable value, so a search can be sent with "Cerca per
        // squadra" as its team filter.
        List<String> listaCompagineCalciatore = new ArrayList<>();
        listaCompagineCalciatore.add("Cerca per squadra");
        listaCompagineCalciatore.add("ATALANTA");
        listaCompagineCalciatore.add("BOLOGNA");
        listaCompagineCalciatore.add("CAGLIARI");
        listaCompagineCalciatore.add("EMPOLI");
        listaCompagineCalciatore.add("FIORENTINA");
        listaCompagineCalciatore.add("GENOA");
        listaCompagineCalciatore.add("INTER");
        listaCompagineCalciatore.add("JUVENTUS");
        listaCompagineCalciatore.add("LAZIO");
        listaCompagineCalciatore.add("MILAN");
        listaCompagineCalciatore.add("NAPOLI");
        listaCompagineCalciatore.add("ROMA");
        listaCompagineCalciatore.add("SALERNITANA");
        listaCompagineCalciatore.add("SAMPDORIA");
        listaCompagineCalciatore.add("SASSUOLO");
        listaCompagineCalciatore.add("SPEZIA");
        listaCompagineCalciatore.add("TORINO");
        listaCompagineCalciatore.add("UDINESE");
        listaCompagineCalciatore.add("VENEZIA");
        listaCompagineCalciatore.add("VERONA");
        
        ArrayAdapter<String> dataAdapterCompagine = new ArrayAdapter<>(this, R.layout.spinner_inserisci_pronostico_item, listaCompagineCalciatore);
        dataAdapterCompagine.setDropDownViewResource(R.layout.dropdown_item);
        spinnerCompCalciatore.setAdapter(dataAdapterCompagine);

        // Same twenty names in the same order as the search list, but with a localized
        // placeholder; the ids stored in idCompaginePronosticoScelta depend on this order, so
        // inserting or reordering names changes which team an id means.
        List<String> listaCompaginePronostico = new ArrayList<>();
        listaCompaginePronostico.add(getString(R.string.promptSpinnerCompagineLblIniziale));
        listaCompaginePronostico.add("ATALANTA");
        listaCompaginePronostico.add("BOLOGNA");
        listaCompaginePronostico.add("CAGLIARI");
        listaCompaginePronostico.add("EMPOLI");
        listaCompaginePronostico.add("FIORENTINA");
        listaCompaginePronostico.add("GENOA");
        listaCompaginePronostico.add("INTER");
        listaCompaginePronostico.add("JUVENTUS");
        listaCompaginePronostico.add("LAZIO");
        listaCompaginePronostico.add("MILAN");
        listaCompaginePronostico.add("NAPOLI");
        listaCompaginePronostico.add("ROMA");
        listaCompaginePronostico.add("SALERNITANA");
        listaCompaginePronostico.add("SAMPDORIA");
        listaCompaginePronostico.add("SASSUOLO");
        listaCompaginePronostico.add("SPEZIA");
        listaCompaginePronostico.add("TORINO");
        listaCompaginePronostico.add("UDINESE");
        listaCompaginePronostico.add("VENEZIA");
        listaCompaginePronostico.add("VERONA");
        
        ArrayAdapter<String> dataAdapterCompagineCapo = new ArrayAdapter<>(this, R.layout.spinner_inserisci_pronostico_item, listaCompaginePronostico);
        dataAdapterCompagineCapo.setDropDownViewResource(R.layout.dropdown_item);
        spinnerCompaginePronostico.setAdapter(dataAdapterCompagineCapo);
    }
    
    /**
     * Wires the three action images and the result list; each network action runs on its own
     * AsyncTask, which disables the buttons in onPreExecute and enables them again when it
     * finishes.
     */
    public void addListeners() {
        cerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turned off at once so that a second tap cannot start another search before the
                // task's onPreExecute disables all buttons; displayDati and onPostExecute turn it
                // back on.
                cerca.setClickable(false);

                // nascondo la tastiera
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                new AttemptCerca().execute();
            }
        });
        inviaPronostico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AttemptInviaPronostico().execute();
            }
        });
        cancellaPronostico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation in a custom yes/no dialog; deletion starts only from the
                // yes button, and setCancelable(false) means the dialog cannot be dismissed with
                // back or an outside tap.
                final Dialog dialog = new Dialog(InserisciPronosticoActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                // layout
                dialog.setContentView(R.layout.alert_si_no);

                TextView titolo = dialog.findViewById(R.id.titolo);
                titolo.setText(getString(R.string.alertAttenzione));

                TextView messaggio = dialog.findViewById(R.id.messaggio);
                messaggio.setText(getString(R.string.insCancellaPronosticDialog));

                dialog.setCancelable(false);

                Button dialogButtonSi = dialog.findViewById(R.id.dialogButtonSi);
                dialogButtonSi.setText(Html.fromHtml(getString(R.string.alertBtnSi)));
                Button dialogButtonNo = dialog.findViewById(R.id.dialogButtonNo);
                dialogButtonNo.setText(Html.fromHtml(getString(R.string.alertBtnNo)));

                dialogButtonSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AttemptCancellaPronostico().execute();
                        dialog.dismiss();
                    }
                });
                dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                // imposto la percentuale rispetto all'altezza e alla larghezza dello schermo
                FantascoreUtil.setFullScreen(dialog, InserisciPronosticoActivity.this, 90, 60);
            }
        });
        lisCalciatoriTrovati.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item that was clicked
                HashMap<String,String> itemSelezionato =  (HashMap<String,String>) parent.getItemAtPosition(position);

                if(itemSelezionato.get("ruolo").equals("P")) {
                    porPron.put("id", itemSelezionato.get("id"));
                    porPron.put("ruolo", itemSelezionato.get("ruolo"));
                    porPron.put("nome", itemSelezionato.get("nome"));
                    porPron.put("compagine", itemSelezionato.get("compagine"));

                    sceltaPor.setText(itemSelezionato.get("nome"));
                    // Shows the first three letters of the team, so the compagine value needs at
                    // least three characters; "FIORENTINA" shows as "FIO".
                    sceltaPorCom.setText(itemSelezionato.get("compagine").substring(0,3));

                    // The id must be a decimal integer, or Integer.parseInt throws inside the
                    // click handler.
                    idPorScelto = Integer.parseInt(itemSelezionato.get("id"));
                } else if(itemSelezionato.get("ruolo").equals("D")) {
                    difPron.put("id", itemSelezionato.get("id"));
                    difPron.put("ruolo", itemSelezionato.get("ruolo"));
                    difPron.put("nome", itemSelezionato.get("nome"));
                    difPron.put("compagine", itemSelezionato.get("compagine"));

                    sceltaDif.setText(itemSelezionato.get("nome"));
                    sceltaDifCom.setText(itemSelezionato.get("compagine").substring(0,3));

                    idDifScelto = Integer.parseInt(itemSelezionato.get("id"));
                } else if(itemSelezionato.get("ruolo").equals("C")) {
                    cenPron.put("id", itemSelezionato.get("id"));
                    cenPron.put("ruolo", itemSelezionato.get("ruolo"));
                    cenPron.put("nome", itemSelezionato.get("nome"));
                    cenPron.put("compagine", itemSelezionato.get("compagine"));

                    sceltaCen.setText(itemSelezionato.get("nome"));
                    sceltaCenCom.setText(itemSelezionato.get("compagine").substring(0,3));

                    idCenScelto = Integer.parseInt(itemSelezionato.get("id"));
                } else if(itemSelezionato.get("ruolo").equals("A")) {
                    attPron.put("id", itemSelezionato.get("id"));
                    attPron.put("ruolo", itemSelezionato.get("ruolo"));
                    attPron.put("nome", itemSelezionato.get("nome"));
                    attPron.put("compagine", itemSelezionato.get("compagine"));

                    sceltaAtt.setText(itemSelezionato.get("nome"));
                    sceltaAttCom.setText(itemSelezionato.get("compagine").substring(0,3));

                    idAttScelto = Integer.parseInt(itemSelezionato.get("id"));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Before it opens HelpActivity and closes this screen, it stores this class in
        // DaGame.classeHelp.
        if (item.getItemId() == R.id.imgHomeHelp){
            DaGame.classeHelp = InserisciPronosticoActivity.class;
            Intent i = new Intent(this, HelpActivity.class);
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Maps each drawer position to a screen. Positions 1 and 13 run helper tasks instead of
     * starting an activity here. Position 8 is the only one that starts its screen without
     * finish(), so this activity stays beneath it.
     */
    private void displayView(int position) {
        switch (position) {
            case 0:
                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
                finish();
                break;
            case 1:
                GestioneSquadreNoLega gestioneSquadreNoLega = new GestioneSquadreNoLega(this);
                gestioneSquadreNoLega.execute();
                break;
            case 2:
                Intent creaLeagueActivity = new Intent(this, CreaLegaActivity.class);
                startActivity(creaLeagueActivity);
                finish();
                break;
            case 3:
                Intent creaTeamActivity = new Intent(this, SmistaCreaSquadraActivity.class);
                startActivity(creaTeamActivity);
                finish();
                break;
            case 4:
                Intent listaLegheUtente = new Intent(this, ListaLegheUtenteActivity.class);
                startActivity(listaLegheUtente);
                finish();
                break;
            case 5:
                Intent classificaLega = new Intent(this, ClassificaLegaActivity.class);
                startActivity(classificaLega);
                finish();
                break;
            case 6:
                Intent classificaGenerale = new Intent(this, ClassificaGeneraleActivity.class);
                startActivity(classificaGenerale);
                finish();
                break;
            case 7:
                Intent formazioneActivity = new Intent(this, SmistaInviaFormazioneActivity.class);
                startActivity(formazioneActivity);
                finish();
                break;
            case 8:
                Intent vediFormazioneActivity = new Intent(this, SmistaVediFormazioniActivity.class);
                startActivity(vediFormazioneActivity);
                break;
            case 9:
                Intent pronosticiActivity = new Intent(this, SmistaInserisciPronosticoActivity.class);
                startActivity(pronosticiActivity);
                finish();
                break;
            case 10:
                Intent vediPronosticiActivity = new Intent(this, SmistaVediPronosticiActivity.class);
                startActivity(vediPronosticiActivity);
                finish();
                break;
            case 11:
                Intent statisticheActivity = new Intent(this, StatisticheActivity.class);
                startActivity(statisticheActivity);
                finish();
                break;
            case 12:
                Intent statisticheOldActivity = new Intent(this, StatisticheOldActivity.class);
                startActivity(statisticheOldActivity);
                finish();
                break;
            case 13:
                // apre il profilo dell'utente
                AsyncGoProfilo asyncGoProfilo = new AsyncGoProfilo(this);
                asyncGoProfilo.execute();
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
     * Back returns to SmistaInserisciPronosticoActivity and closes this screen rather than popping
     * the back stack.
     */
    private void back() {
        Intent i = new Intent(this, SmistaInserisciPronosticoActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Shared by every task, so all three actions stay blocked while any one of them is running.
     */
    private void disableButtons(){
        cerca.setClickable(false);
        inviaPronostico.setClickable(false);
        cancellaPronostico.setClickable(false);
    }

    private void enableButtons(){
        cerca.setClickable(true);
        inviaPronostico.setClickable(true);
        cancellaPronostico.setClickable(true);
    }

    /**
     * Fills the already cleared list with one header row followed by the search rows; with three
     * players found, the adapter ends up with four rows.
     */
    private void displayDati(ArrayList<HashMap<String,String>> result){
        // se non ricevo nuovi dati smetto di fare la load more
        // senza aggiornare la lista
        if(result.size()==0){
            stopLoading = true;
        } else {
            // creo la prima riga con le etichette
            HashMap<String,String> itemLabel = new HashMap<>();
            // The header uses id "0" and ruolo "R", so its values can never fill a prediction
            // slot.
            itemLabel.put("id", "0");
            itemLabel.put("ruolo", "R");
            itemLabel.put("nome", "NOME");
            itemLabel.put("compagine", "SQU");
            itemLabel.put("presenze", "PRE");
            itemLabel.put("mediaVoto", "MED");
            itemLabel.put("fantaMedia", "FMED");
            adapterCalciatoriTrovati.add(itemLabel);

            for (int i = 0; i < result.size(); i++) {
                adapterCalciatoriTrovati.add(result.get(i));
            }
            // Notify the changes to the adapter
            adapterCalciatoriTrovati.notifyDataSetChanged();
            loadingMore = false;
        }
        // rimuovo il footer di caricamento
        lisCalciatoriTrovati.removeFooterView(loadMoreViewCalciatori);

        // riabilito la ricerca
        cerca.setClickable(true);
    }

    /**
     * Copies a saved prediction into the labels and id fields; if more than one row arrives, each
     * row overwrites the last, so the final row wins. An empty result leaves the defaults in
     * place.
     */
    private void memorizzaDati(ArrayList<HashMap<String,String>> result){
        if (result.size() != 0) {
            for(int i = 0; i < result.size(); i++){

                HashMap<String,String> pronostico = result.get(i);

                // Setting this id is what lets AttemptCancellaPronostico delete the prediction;
                // while it is 0 the delete task stops with a message.
                DaGame.idPronostico = Integer.parseInt(pronostico.get("id"));

                sceltaPor.setText(pronostico.get("porNome"));
                // Every team field of the saved row must have at least three characters, as with
                // the result list.
                sceltaPorCom.setText(pronostico.get("porCom").substring(0,3));
                idPorScelto = Integer.parseInt(pronostico.get("idPor"));

                sceltaDif.setText(pronostico.get("difNome"));
                sceltaDifCom.setText(pronostico.get("difCom").substring(0,3));
                idDifScelto = Integer.parseInt(pronostico.get("idDif"));

                sceltaCen.setText(pronostico.get("cenNome"));
                sceltaCenCom.setText(pronostico.get("cenCom").substring(0,3));
                idCenScelto = Integer.parseInt(pronostico.get("idCen"));

                sceltaAtt.setText(pronostico.get("attNome"));
                sceltaAttCom.setText(pronostico.get("attCom").substring(0,3));
                idAttScelto = Integer.parseInt(pronostico.get("idAtt"));

                compaginePronosticoScelta = pronostico.get("comNome");
                // Only the id and the label are restored; the team spinner is not moved, so it
                // keeps showing its placeholder while sceltaCom shows the saved team.
                idCompaginePronosticoScelta = Integer.parseInt(pronostico.get("idCompagine"));
                sceltaCom.setText(compaginePronosticoScelta);

                creditiInizialiGiocati = Integer.parseInt(pronostico.get("creditiGiocati"));

                // Stops the first callback from the team spinner from being treated as the
                // start-up one if it arrives after the saved data.
                daInizio = false;
            }
        }
    }

    /**
     * Runs a player search with the role, the typed name and the team filter, then passes the rows
     * to displayDati on the UI thread.
     */
    private class AttemptCerca extends AsyncTask<String, String, String> {
        private boolean problemi;
        private ProgressDialog pDialog;
        private String nome;
        private ArrayList<HashMap<String,String>> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // resetto l'adapter
            adapterCalciatoriTrovati.clear();
            loadingMore = true;

            // The name is read on the UI thread in onPreExecute, because widgets must not be read
            // from doInBackground.
            nome = editCalciatore.getText().toString();
            pDialog = new ProgressDialog(InserisciPronosticoActivity.this);
            pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

            problemi = false;
            disableButtons();
        }

        @Override
        protected String doInBackground(String... args) {
            PronosticoController pController = new PronosticoController();
            // Only encoding, protocol and timeout errors are caught; each one shows a specific
            // toast through publishProgress and then the generic error toast in onPostExecute, and
            // result stays null.
            try {
                result = pController.getCalciatoriPronosticoTrovati(ruoloScelto,nome,compCalciatoreScelto);
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                publishProgress(InserisciPronosticoActivity.this.getString(R.string.connessioneErrore));
                problemi = true;
                loadingMore = false;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                publishProgress(InserisciPronosticoActivity.this.getString(R.string.connessioneLenta));
                problemi = true;
                loadingMore = false;
            }
            // The returned string is not used; onPostExecute reads the result field instead.
            return "OK";
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        /**
         * Buttons are re-enabled before the branch, so they come back on both success and failure.
         */
        protected void onPostExecute(String result) {
            enableButtons();
            pDialog.dismiss();
            if(!problemi)
                displayDati(this.result);
            else
                Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the current choice locally, then sends it, choosing the game mode by whether a
     * prediction team is set, and stores the returned prediction id on success.
     */
    class AttemptInviaPronostico extends AsyncTask<String, String, String> {
        private boolean problemi;
        private ProgressDialog pDialog;
        private PronosticoController pController = new PronosticoController();
        private long result;
        private int crediti;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            problemi = false;
            disableButtons();

            // controllo i valori del pronostico
            String ctrlValori = pController.checkValoriPronostico(idPorScelto,idDifScelto,idCenScelto,idAttScelto,idCompaginePronosticoScelta,"1");

            if("000".equals(ctrlValori)) {
                // imposto i crediti
                crediti = 1;

                pDialog = new ProgressDialog(InserisciPronosticoActivity.this);
                pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            } else if(ctrlValori.equals("001")){
                Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.insPronosticoValorizzareCrediti)), Toast.LENGTH_LONG).show();
                enableButtons();
                cancel(true);
            } else {
                if(ctrlValori.equals("002"))
                    Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.insPronosticoNonIntegro)), Toast.LENGTH_LONG).show();
                enableButtons();
                cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... args) {
            try {

                // Matches the rule used for the spinner prompt in onCreate: a set prediction team
                // uses DaGame.idModalita, otherwise idModalitaPronosticoGenerale.
                if(DaGame.idSquadraPronostico!=0) {
                    result = pController.inviaPronostico(DaGame.idUtente, DaGame.idLegaPronostico, DaGame.idSquadraPronostico, DaGame.idModalita,
                            crediti, idPorScelto, idDifScelto, idCenScelto, idAttScelto, idCompaginePronosticoScelta,creditiInizialiGiocati);
                } else {
                    result = pController.inviaPronostico(DaGame.idUtente, DaGame.idLegaPronostico, DaGame.idSquadraPronostico, DaGame.idModalitaPronosticoGenerale,
                            crediti, idPorScelto, idDifScelto, idCenScelto, idAttScelto, idCompaginePronosticoScelta,creditiInizialiGiocati);
                }
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                publishProgress(InserisciPronosticoActivity.this.getString(R.string.connessioneErrore));
                problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                publishProgress(InserisciPronosticoActivity.this.getString(R.string.connessioneLenta));
                problemi = true;
            }
            // If an exception was caught, result keeps its default 0, but problemi makes
            // onPostExecute show the connection error instead of reading it.
            return String.valueOf(result);
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        protected void onPostExecute(String result) {
            enableButtons();
            pDialog.dismiss();

            if(!problemi) {
                // A positive result is the saved prediction id and is kept so that it can be
                // deleted later; 0 shows the "Ko" message and a negative value the "Scaduto"
                // message.
                if (this.result > 0) {
                    DaGame.idPronostico = (int) this.result;
                    Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.insInvioPronosticoOk)), Toast.LENGTH_LONG).show();
                } else if (this.result == 0) {
                    Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.insInvioPronosticoKo)), Toast.LENGTH_LONG).show();
                } else if (this.result < 0) {
                    Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.insInvioPronosticoScaduto)), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deletes the prediction named by DaGame.idPronostico and, on success, clears every slot,
     * label and id so that the screen returns to its empty state.
     */
    class AttemptCancellaPronostico extends AsyncTask<String, String, String> {
        private boolean problemi;
        private ProgressDialog pDialog;
        private PronosticoController pController = new PronosticoController();
        private long result;
        private int crediti;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            problemi = false;
            disableButtons();

            // imposto i crediti
            crediti = 1;

            // No known prediction means nothing to delete, so the task is cancelled before any
            // request; a prediction is known after one was loaded at start or sent in this
            // session.
            if(DaGame.idPronostico==0) {
                Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.insCancellaPronosticoNoPronostici)), Toast.LENGTH_LONG).show();
                enableButtons();
                cancel(true);
            } else {
                pDialog = new ProgressDialog(InserisciPronosticoActivity.this);
                pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                result = pController.cancellaPronostico(DaGame.idUtente,DaGame.idLegaPronostico,DaGame.idSquadraPronostico, DaGame.idPronostico,crediti);
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                publishProgress(InserisciPronosticoActivity.this.getString(R.string.connessioneErrore));
                problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                publishProgress(InserisciPronosticoActivity.this.getString(R.string.connessioneLenta));
                problemi = true;
            }
            return String.valueOf(result);
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        protected void onPostExecute(String result) {
            enableButtons();
            pDialog.dismiss();

            if(!problemi) {
                // Here the result codes differ from sending: a positive value means deleted, 0
                // shows the "Scaduto" message and a negative value the "Ko" message.
                if (this.result > 0) {
                    Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.insCancellaPronosticoOk)), Toast.LENGTH_LONG).show();

                    // pulisco i campi
                    porPron.clear();
                    sceltaPor.setText("");
                    sceltaPorCom.setText("");
                    idPorScelto = 0;

                    difPron.clear();
                    sceltaDif.setText("");
                    sceltaDifCom.setText("");
                    idDifScelto = 0;

                    cenPron.clear();
                    sceltaCen.setText("");
                    sceltaCenCom.setText("");
                    idCenScelto = 0;

                    attPron.clear();
                    sceltaAtt.setText("");
                    sceltaAttCom.setText("");
                    idAttScelto = 0;

                    comPron.clear();
                    sceltaCom.setText("");
                    compaginePronosticoScelta = "";
                    idCompaginePronosticoScelta = 0;
                    // Reset last, so that a second delete without a new send stops in
                    // onPreExecute.
                    DaGame.idPronostico = 0;
                } else if (this.result == 0) {
                    Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.insCancellaPronosticoScaduto)), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.insCancellaPronosticoKo)), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the user's saved prediction for the round when the screen opens; it shows no
     * progress dialog and does not disable the buttons, so the user can act before it returns.
     */
    private class AttemptGetPronosticoGiornata extends AsyncTask<String, String, String> {
        private boolean problemi;
        private ArrayList<HashMap<String, String>> result;

        @Override
        protected void onPreExecute() {
            problemi = false;
        }

        @Override
        protected String doInBackground(String... args) {
            PronosticoController pController = new PronosticoController();
            try {
                // The request uses the user, the prediction team and the prediction league held in
                // DaGame.
                result = pController.getPronosticoGiornata(DaGame.idUtente,DaGame.idSquadraPronostico,DaGame.idLegaPronostico);
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                publishProgress(InserisciPronosticoActivity.this.getString(R.string.connessioneErrore));
                problemi = true;
                loadingMore = false;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                publishProgress(InserisciPronosticoActivity.this.getString(R.string.connessioneLenta));
                problemi = true;
                loadingMore = false;
            }
            return "OK";
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        protected void onPostExecute(String result) {
            // memorizzaDati is given the result only when no exception was caught, so the null
            // result left by a failed request is never read.
            if(!problemi)
                memorizzaDati(this.result);
            else
                Toast.makeText(InserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
        }
    }
}
