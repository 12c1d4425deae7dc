/*
 * Shows the lineups of two teams in the same league. On creation it checks for a logged-in user,
 * then sets up the toolbar, the navigation drawer and two player lists, and starts a background
 * task that downloads both lineups. The task reads the league, team and user ids from the static
 * DaGame state and fetches each lineup through LegaController. Back on the UI thread it passes the
 * results to displayDati1 and displayDati2, which fill the two adapters with section headers and
 * players. Drawer picks, the help menu item and the back key each lead to another screen.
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
import com.nornero.fantascorepro.adapters.CalciatoreCalendarioAdapter;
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

/**
 * Receives drawer selections through FragmentDrawerListener, which registers this activity as the
 * listener in onCreate.
 */
public class VediFormazioneCalendarioActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /**
     * Widgets and data for the first team's lineup; the fields ending in 2 mirror them for the
     * second team.
     */
    private ListView listaCalciatori1;
    private ArrayList<HashMap<String, String>> itemCalciatore1;
    private CalciatoreCalendarioAdapter adapter1;
    private View loadMoreViewCalciatori1;

    private ListView listaCalciatori2;
    private ArrayList<HashMap<String, String>> itemCalciatore2;
    private CalciatoreCalendarioAdapter adapter2;
    private View loadMoreViewCalciatori2;

    /**
     * Set true when the download starts and cleared on a download error or after a non-empty
     * lineup is shown.
     */
    private boolean loadingMore;
    /**
     * Set when a downloaded lineup comes back with no entries.
     */
    private boolean stopLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedi_formazione_calendario);

        // A non-positive user id means no session, so the Facebook login is cleared and the user
        // is sent to the splash screen. The else branch keeps the rest of the setup from running
        // on an activity that is already finishing.
        if(DaGame.idUtente <= 0){
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }
        else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // The drawer fragment comes from the layout, so setContentView must run before this
            // lookup.
            FragmentDrawer drawerFragment = (FragmentDrawer)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);

            getSupportActionBar().setTitle("");
            TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
            // An empty league name selects the prompt to pick a league as the title instead of the
            // screen title. Converting the HTML string to plain text drops any markup before it is
            // shown.
            if (!DaGame.nomeLega.equals("")) {
                mTitle.setText(Html.fromHtml(getString(R.string.vediFormazioneCalendarioLblTitolo)).toString());
            } else {
                mTitle.setText(Html.fromHtml(getString(R.string.alertSelezionaLega)).toString());
            }

            //FORMAZIONE 1
            //Aggancio listview calciatori
            listaCalciatori1 = (ListView) findViewById(R.id.lisFormazione1);
            itemCalciatore1 = new ArrayList<HashMap<String, String>>();
            adapter1 = new CalciatoreCalendarioAdapter(VediFormazioneCalendarioActivity.this, itemCalciatore1);

            //Aggiunge la possibilita' di fare il load more
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The footer row is shown while the lineup loads and is removed in displayDati1 once
            // data arrives.
            loadMoreViewCalciatori1 = inflater.inflate(R.layout.row_load_more, null, false);

            // The footer is added before setAdapter, as older ListView versions require.
            listaCalciatori1.addFooterView(loadMoreViewCalciatori1);
            listaCalciatori1.setAdapter(adapter1);
            itemCalciatore1 = new ArrayList<HashMap<String, String>>();
            //Fine calciatori

            //FORMAZIONE 2
            //Aggancio listview calciatori
            listaCalciatori2 = (ListView) findViewById(R.id.lisFormazione2);
            itemCalciatore2 = new ArrayList<HashMap<String, String>>();
            adapter2 = new CalciatoreCalendarioAdapter(VediFormazioneCalendarioActivity.this, itemCalciatore2);

            //Aggiunge la possibilita' di fare il load more
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadMoreViewCalciatori2 = inflater.inflate(R.layout.row_load_more, null, false);

            listaCalciatori2.addFooterView(loadMoreViewCalciatori2);
            listaCalciatori2.setAdapter(adapter2);
            itemCalciatore2 = new ArrayList<HashMap<String, String>>();
            //Fine calciatori

            loadingMore = false;

            //Formazioni
            AttemptGetFormazione attemptGetFormazione = new AttemptGetFormazione();
            // Both lineups are requested by this one task, so the lists fill only after both
            // network calls have returned.
            attemptGetFormazione.execute();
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
        int id = item.getItemId();

        // Only the help item is handled here, and every other id goes to the superclass. The
        // current class is stored in the shared DaGame state before the help screen opens and this
        // screen is finished.
        if(id == R.id.imgHomeHelp){
            DaGame.classeHelp = VediFormazioneCalendarioActivity.class;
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
     * Maps drawer positions 0 to 13 to destinations; any other position does nothing. Most
     * positions start an activity and finish this one. Positions 1 and 13 run async helpers
     * instead and leave this screen open.
     */
    private void displayView(int position) {
        switch (position) {
            case 0:
                // home
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case 1:
                //scarica squadre
                GestioneSquadreNoLega gestioneSquadreNoLega = new GestioneSquadreNoLega(VediFormazioneCalendarioActivity.this);
                gestioneSquadreNoLega.execute();
                break;
            case 2:
                startActivity(new Intent(this, CreaLegaActivity.class));
                finish();
                break;
            case 3:
                // squadre
                startActivity(new Intent(this, SmistaCreaSquadraActivity.class));
                finish();
                break;
            case 4:
                //Leghe
                startActivity(new Intent(this, ListaLegheUtenteActivity.class));
                finish();
                break;
            case 5:
                //Classifica
                startActivity(new Intent(this, ClassificaLegaActivity.class));
                finish();
                break;
            case 6:
                //Classifiche
                startActivity(new Intent(this, ClassificaGeneraleActivity.class));
                finish();
                break;
            case 7:
                // invio formazioni
                startActivity(new Intent(this, SmistaInviaFormazioneActivity.class));
                finish();
                break;
            case 8:
                // vedi formazioni
                startActivity(new Intent(this, SmistaVediFormazioniActivity.class));
                // This position starts its activity without finishing, so this screen stays on the
                // back stack.
                break;
            case 9:
                // pronostici
                startActivity(new Intent(this, SmistaInserisciPronosticoActivity.class));
                finish();
                break;
            case 10:
                // vedi pronostici
                startActivity(new Intent(this, SmistaVediPronosticiActivity.class));
                finish();
                break;
          case 11:
                // statistiche
                startActivity(new Intent(this, StatisticheActivity.class));
                finish();
                break;
            case 12:
                // statistiche
                startActivity(new Intent(this, StatisticheOldActivity.class));
                finish();
                break;
            case 13:
                //Profilo
                AsyncGoProfilo asyncGoProfilo = new AsyncGoProfilo(VediFormazioneCalendarioActivity.this);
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
     * Back always leads to the team list for calendar lineups, whatever screen came before.
     */
    private void back(){
        startActivity(new Intent(this, ListaSquadreFormazioneCalendarioActivity.class));
        finish();
    }

    /**
     * Formazioni
     */
    private class AttemptGetFormazione extends AsyncTask<String, String, String> {

        /**
         * Raw lineups for team 1 and team 2. A field stays null if its fetch never completes.
         */
        private ArrayList<HashMap<String, String>> result1;
        private ArrayList<HashMap<String, String>> result2;
        /**
         * Carries the outcome to onPostExecute, because doInBackground returns the same string
         * whether or not it fails.
         */
        private boolean problemi;
        // Messaggio da mostrare sul thread UI in caso di errore
        private int messaggioErrore;

        @Override
        protected void onPreExecute() {
            // Clearing first means a rerun never shows rows left over from an earlier download.
            adapter1.clear();
            adapter2.clear();
            loadingMore = true;
            problemi = false;
            // Starts from the generic connection error, so every failure has a message even when
            // no catch branch changes it.
            messaggioErrore = R.string.connessioneErrore;
        }

        @Override
        protected String doInBackground(String... args) {
            //Chiamo controller
            LegaController legaController = new LegaController();
            try {
                // The fetches run one after the other. If the first one throws, the second is
                // skipped and both results are ignored because problemi is set.
                result1 = legaController.getFormazione(DaGame.idLega, DaGame.idSquadra1, DaGame.idUtenteSelezionato1);
                result2 = legaController.getFormazione(DaGame.idLega, DaGame.idSquadra2, DaGame.idUtenteSelezionato2);
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                messaggioErrore = R.string.connessioneErrore;
                problemi = true;
                loadingMore = false;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                messaggioErrore = R.string.connessioneLenta;
                problemi = true;
                loadingMore = false;
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            // On error, neither list is filled and both load-more footers stay visible; only the
            // toast appears.
            if (!problemi) {
                displayDati1(result1);
                displayDati2(result2);
            }
            else {
                Toast.makeText(VediFormazioneCalendarioActivity.this, Html.fromHtml(getString(messaggioErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Fine formazioni
     */

    /**
     * Calciatori
     */
    private void displayDati1(ArrayList<HashMap<String, String>> formazioneScaricata){
        // An empty lineup adds nothing and leaves loadingMore unchanged, but the footer is still
        // removed below.
        if (formazioneScaricata.size() == 0) {
            stopLoading = true;
        } else {
            for(int i=0;i<formazioneScaricata.size();i++) {
                // Headers are placed by position in the downloaded list, not by the number of rows
                // shown. The TITOLARI header goes before entry 0 and the RISERVE header before
                // entry 11. For example, with 18 entries and the captain marker at index 17, the
                // adapter ends up with 1 + 11 + 1 + 6 = 19 rows.
                if(i==0){
                    HashMap<String,String> calciatore = new HashMap<>();
                    // Header rows carry empty strings for every key the adapter reads, so they
                    // pass through the same row layout as players.
                    calciatore.put("id", "");
                    calciatore.put("compagine", "");
                    calciatore.put("nome", "TITOLARI:");
                    calciatore.put("ruolo", "");
                    calciatore.put("titolare", "");
                    adapter1.add(calciatore);
                }

                if(i==11){
                    HashMap<String,String> calciatore = new HashMap<>();
                    calciatore.put("id", "");
                    calciatore.put("compagine", "");
                    calciatore.put("nome", "RISERVE:");
                    calciatore.put("ruolo", "");
                    calciatore.put("titolare", "");
                    adapter1.add(calciatore);
                }

                // An entry whose role is X is not a player row. Its id is parsed as the first
                // team's captain into DaGame.idCapitano1, and Integer.parseInt throws if that id
                // is not numeric. Every entry must have a ruolo value, or equals is called on
                // null.
                if(!formazioneScaricata.get(i).get("ruolo").equals("X")) {
                    adapter1.add(formazioneScaricata.get(i));
                }
                else {
                    DaGame.idCapitano1 = Integer.parseInt(formazioneScaricata.get(i).get("id"));
                }
            }

            // One refresh after all rows are added avoids redrawing the list on every add.
            adapter1.notifyDataSetChanged();
            loadingMore = false;
        }

        // Runs whether the lineup was empty or not, so the spinner row disappears once a download
        // has been handled.
        listaCalciatori1.removeFooterView(loadMoreViewCalciatori1);
    }

    /**
     * Same logic as displayDati1, applied to the second team's list and adapter, with the captain
     * id stored in DaGame.idCapitano2.
     */
    private void displayDati2(ArrayList<HashMap<String, String>> formazioneScaricata){
        if (formazioneScaricata.size() == 0) {
            stopLoading = true;
        } else {
            for(int i=0;i<formazioneScaricata.size();i++) {
                if(i==0){
                    HashMap<String,String> calciatore = new HashMap<>();
                    calciatore.put("id", "");
                    calciatore.put("compagine", "");
                    calciatore.put("nome", "TITOLARI:");
                    calciatore.put("ruolo", "");
                    calciatore.put("titolare", "");
                    adapter2.add(calciatore);
                }

                if(i==11){
                    HashMap<String,String> calciatore = new HashMap<>();
                    calciatore.put("id", "");
                    calciatore.put("compagine", "");
                    calciatore.put("nome", "RISERVE:");
                    calciatore.put("ruolo", "");
                    calciatore.put("titolare", "");
                    adapter2.add(calciatore);
                }

                if(!formazioneScaricata.get(i).get("ruolo").equals("X")) {
                    adapter2.add(formazioneScaricata.get(i));
                }
                else {
                    // The second team's captain marker goes to its own DaGame field, so the two
                    // lineups never overwrite each other's captain.
                    DaGame.idCapitano2 = Integer.parseInt(formazioneScaricata.get(i).get("id"));
                }
            }

            adapter2.notifyDataSetChanged();
            loadingMore = false;
        }

        // Removes the second list's footer in both the empty and non-empty cases, as for the first
        // list.
        listaCalciatori2.removeFooterView(loadMoreViewCalciatori2);
    }
    /**
     * Fine calciatori
     */
}
