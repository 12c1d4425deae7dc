/*
 * Lists the teams of the selected league and offers actions on a team through a dialog whose
 * options depend on whether the logged user is the league admin. onCreate applies the same DaGame
 * login and league checks. It then builds the toolbar, drawer and list with a loading footer,
 * starts AttemptGetSquadreLega and calls addListener. Tapping a team stores its user id, name and
 * team id in DaGame and shows the dialog. The chosen option reads those values to rename the
 * user's own team or view the roster, or, for the admin only, to edit the roster or delete the
 * team. Deletion runs AttemptEliminaSquadra, which reloads the list when the controller reports
 * success.
 */
package com.nornero.fantascorepro.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.SquadraAdapter;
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
 * Implements FragmentDrawerListener so that drawer taps arrive in onDrawerItemSelected.
 */
public class ListaSquadreLegaActivity extends AppCompatActivity implements
        FragmentDrawer.FragmentDrawerListener {

    private ListView listaSquadre;
    // footer di caricamento
    private View loadMoreViewSquadre;
    private boolean stopLoading;
    /**
     * True while AttemptGetSquadreLega runs; it is cleared on a caught exception or when
     * displayDati receives teams.
     */
    private boolean loadingMore;

    private ArrayList<HashMap<String, String>> itemSquadra;

    /**
     * Inside addListener a local ArrayAdapter of dialog options shadows this field, so there the
     * name adapter means the options and not the team list.
     */
    private SquadraAdapter adapter;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_squadre_lega);

        // test login
        if (DaGame.idUtente <= 0) {
            // With no logged user the Facebook SDK is initialised so LoginManager can log out
            // before the splash screen restarts the login.
            FacebookSdk.sdkInitialize(getApplicationContext());

            LoginManager.getInstance().logOut();

            startActivity(new Intent(this, SplashScreenActivity.class));

            finish();
        } else if (DaGame.idLega == 0) {
            // Only an idLega of exactly 0 sends the user to choose a league.
            startActivity(new Intent(this, ListaLegheUtenteActivity.class));
            finish();
        } else {
            // creazione toolbar + drawer
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayShowHomeEnabled(true);

            FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);

            // set del titolo toolbar
            getSupportActionBar().setTitle("");
            TextView title = (TextView) findViewById(R.id.toolbar_title);

            // The league name only selects which resource string is used as the title.
            if (!DaGame.nomeLega.equals("")) {
                title.setText(Html.fromHtml(
                        getString(R.string.listaSquadreLegaLblTitolo))
                        .toString());
            } else {
                title.setText(Html.fromHtml(
                        getString(R.string.alertSelezionaLega)).toString());
            }

            // grafica layout
            listaSquadre = (ListView) findViewById(R.id.lisSquadre);
            itemSquadra = new ArrayList<HashMap<String, String>>();

            adapter = new SquadraAdapter(this, itemSquadra);
            // aggiungo il footer di caricamento
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent for use as a list footer; displayDati removes it once the
            // teams arrive.
            loadMoreViewSquadre = inflater.inflate(R.layout.row_load_more,
                    null, false);

            // Added before setAdapter, since older platform ListViews reject footers after an
            // adapter is attached.
            listaSquadre.addFooterView(loadMoreViewSquadre);

            listaSquadre.setAdapter(adapter);

            itemSquadra = new ArrayList<HashMap<String, String>>();

            loadingMore = false;

            // query per prendere i dati delle squadre
            new AttemptGetSquadreLega(0).execute();

            // addListener builds the option list once, from DaGame.idAdmin and idUtente as they
            // are now, and the dialog reuses it for every tap.
            addListener();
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
        // Only the help item is handled here; DaGame.classeHelp records this class before the help
        // page opens.
        int id = item.getItemId();

        // llamata alla pagina di help
        if (id == R.id.imgHomeHelp) {
            // pagina di help
            DaGame.classeHelp = ListaSquadreLegaActivity.class;

            startActivity(new Intent(this, HelpActivity.class));

            finish();
        }

        // Every item, including help, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    private void displayView(int position) {
        // Positions follow the drawer's item order. Cases 1 and 13 run async tasks. Case 8 opens
        // SmistaVediFormazioniActivity without finishing this screen. The other numbered cases
        // finish after starting their activity, and any other position is ignored.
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
                startActivity(new Intent(this, ClassificaGeneraleActivity.class));

                finish();
                break;
            case 7:
                startActivity(new Intent(this,
                        SmistaInviaFormazioneActivity.class));

                finish();
                break;
            case 8:
                startActivity(new Intent(this,
                        SmistaVediFormazioniActivity.class));

                break;
            case 9:
                startActivity(new Intent(this,
                        SmistaInserisciPronosticoActivity.class));

                finish();
                break;

            case 10:
                startActivity(new Intent(this,
                        SmistaVediPronosticiActivity.class));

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

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // Back goes explicitly to MainActivity and closes this screen, instead of using the back
        // stack.
        startActivity(new Intent(ListaSquadreLegaActivity.this, MainActivity.class));

        finish();
    }

    /**
     * Builds one dialog and attaches a list listener that fills DaGame with the tapped team before
     * the user picks an option.
     */
    public void addListener() {
        final CharSequence[] opzioni;

        // in base al fatto che sono l'admin i popup saranno differenti
        if (DaGame.idAdmin == DaGame.idUtente) {
            // The admin gets four options, at indexes 0 to 3; other users get only the first two,
            // so indexes 2 and 3 cannot be picked by them.
            opzioni = new String[]{
                    Html.fromHtml(getString(R.string.listaSquadreLegaOpzione1)).toString(),
                    Html.fromHtml(getString(R.string.listaSquadreLegaOpzione2)).toString(),
                    Html.fromHtml(getString(R.string.listaSquadreLegaOpzione3)).toString(),
                    Html.fromHtml(getString(R.string.listaSquadreLegaOpzione4)).toString()};
        } else {
            opzioni = new String[]{
                    Html.fromHtml(getString(R.string.listaSquadreLegaOpzione1)).toString(),
                    Html.fromHtml(getString(R.string.listaSquadreLegaOpzione2)).toString()};
        }

        // Uses the menu_oggetto row layout for each option; this local name shadows the team-list
        // adapter field.
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this,
                R.layout.menu_oggetto, opzioni);

        AlertDialog.Builder dialogo = new AlertDialog.Builder(this,
                R.style.PauseDialog);

        // item is the index into opzioni: 0 is rename, 1 is the roster, and 2 and 3 are for the
        // admin only. The admin test is repeated here against the current DaGame values.
        dialogo.setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // Renaming is allowed only when the tapped team belongs to the logged user;
                    // otherwise a refusal toast appears and the screen stays open.
                    if (DaGame.idUtenteSelezionato == DaGame.idUtente) {
                        // Stores this screen's name in DaGame before the rename screen opens.
                        DaGame.backAggiornaNomeSquadraActivity = "ListaSquadreLegaActivity";

                        startActivity(new Intent(
                                ListaSquadreLegaActivity.this,
                                AggiornaNomeSquadraActivity.class));

                        finish();
                    } else {
                        Toast.makeText(
                                ListaSquadreLegaActivity.this,
                                Html.fromHtml(getString(R.string.listaSquadreLegaOpzione1Divieto)),
                                Toast.LENGTH_LONG).show();
                    }
                }

                if (item == 1) {
                    // reset dei capitani
                    DaGame.idCapitano = 0;
                    // All three captain ids are zeroed before the roster screen opens, so none
                    // carries over from an earlier selection.
                    DaGame.idCapitano1 = 0;
                    DaGame.idCapitano2 = 0;

                    startActivity(new Intent(
                            ListaSquadreLegaActivity.this,
                            RosaUtenteLegaActivity.class));

                    finish();
                }

                // Only the admin's list has a third option; for other users the index range stops
                // at 1.
                if (DaGame.idAdmin == DaGame.idUtente) {
                    if (item == 2) {
                        startActivity(new Intent(
                                ListaSquadreLegaActivity.this,
                                InserisciRosaActivity.class));

                        finish();
                    }
                }

                if (DaGame.idAdmin == DaGame.idUtente) {
                    // The delete request starts at once and uses DaGame.idSquadra from the most
                    // recent tap.
                    if (item == 3) {
                        // query

                        new AttemptEliminaSquadra().execute();
                    }
                }
            }
        });

        // Created once and shown again on each tap, so the options cannot change while this screen
        // lives.
        final AlertDialog dialog = dialogo.create();

        listaSquadre.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                // The row is read as a raw HashMap, so each value is cast to String below; the
                // footer row yields null.
                @SuppressWarnings("rawtypes")
                HashMap map = (HashMap) listaSquadre
                        .getItemAtPosition(position);

                // the loading footer carries no team
                if (map == null) {
                    return;
                }

                // show() only queues the dialog. The DaGame fields below are set within this same
                // call, before the user can choose an option.
                dialog.show();

                // Integer.parseInt throws NumberFormatException if idUtente or id is missing or
                // not numeric.
                DaGame.idUtenteSelezionato = Integer.parseInt((String) map.get("idUtente"));
                DaGame.nomeSquadraSelezionata = (String) map.get("nome");

                // id della squadra in DaGame
                DaGame.idSquadra = Integer.parseInt((String) map.get("id"));
            }
        });
    }

    // sezione delle asyncTAsk
    // recupera i dati delle squadre partecipanti alla lega
    private class AttemptGetSquadreLega extends
            AsyncTask<String, String, String> {
        // variabile id utente da cui partire
        private int idUtente;

        /**
         * Stays null when a caught exception aborts the request.
         */
        private ArrayList<HashMap<String, String>> result;

        // variabile per la gestione dei problemi
        private boolean problemi;

        /**
         * The id is passed to getSquadreLega as its second argument; both callers in this class
         * pass 0.
         */
        public AttemptGetSquadreLega(int idUtente) {
            this.idUtente = idUtente;
        }

        @Override
        protected void onPreExecute() {
            // clear dell'adapter
            adapter.clear();

            // Clearing the adapter first means a reload after a deletion replaces the rows instead
            // of duplicating them.
            loadingMore = true;

            problemi = false;
        }

        @Override
        protected String doInBackground(String... params) {
            LegaController legaController = new LegaController();

            try {
                result = legaController.getSquadreLega(DaGame.idLega, idUtente);
            } catch (UnsupportedEncodingException e) {
                // The message goes to onProgressUpdate on the UI thread, and problemi makes
                // onPostExecute skip displayDati, which would call size() on the null result.
                publishProgress(ListaSquadreLegaActivity.this.getString(R.string.connessioneErrore));

                problemi = true;

                loadingMore = false;
            } catch (ClientProtocolException e2) {
                publishProgress(ListaSquadreLegaActivity.this.getString(R.string.connessioneErrore));

                problemi = true;

                loadingMore = false;
            } catch (SocketTimeoutException e) {
                publishProgress(ListaSquadreLegaActivity.this.getString(R.string.connessioneLenta));

                problemi = true;

                loadingMore = false;
            } catch (ConnectTimeoutException e3) {
                publishProgress(ListaSquadreLegaActivity.this.getString(R.string.connessioneLenta));

                problemi = true;

                loadingMore = false;
            }

            // The returned string is ignored; onPostExecute reads the fields.
            return "OK";
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(ListaSquadreLegaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        // dopo aver completato la richiesta visualizzo i dati o il messaggio
        // di errore
        @Override
        protected void onPostExecute(String result) {

            // On failure two toasts appear: the specific message from onProgressUpdate, then this
            // generic one.
            if (!problemi) {
                // la variabile result contiene le squadre della lega
                displayDati(this.result);
            } else {
                Toast.makeText(ListaSquadreLegaActivity.this,
                        Html.fromHtml(
                                getString(R.string.connessioneErrore)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // elimina la squadra selezionata
    private class AttemptEliminaSquadra extends
            AsyncTask<String, String, String> {

        /**
         * Status returned by eliminaSquadra. 1 shows the success toast and reloads the list, -2
         * shows the eliminaSquadraGiaIniziata message, and any other value shows a connection
         * error.
         */
        private long result;

        // variabile per la gestione dei problemi
        private boolean problemi;

        @Override
        protected void onPreExecute() {

            // Only problemi is reset; this task leaves the adapter and the footer alone.
            problemi = false;
        }

        @Override
        protected String doInBackground(String... params) {
            LegaController legaController = new LegaController();

            try {
                result = legaController.eliminaSquadra(DaGame.idSquadra, DaGame.idLega);
            } catch (UnsupportedEncodingException e) {
                // publishProgress shows this message on the UI thread; problemi sends
                // onPostExecute to its generic error toast.
                publishProgress(ListaSquadreLegaActivity.this.getString(R.string.connessioneErrore));

                problemi = true;

                loadingMore = false;
            } catch (ClientProtocolException e2) {
                publishProgress(ListaSquadreLegaActivity.this.getString(R.string.connessioneErrore));

                problemi = true;

                loadingMore = false;
            } catch (SocketTimeoutException e) {
                publishProgress(ListaSquadreLegaActivity.this.getString(R.string.connessioneLenta));

                problemi = true;

                loadingMore = false;
            } catch (ConnectTimeoutException e3) {
                publishProgress(ListaSquadreLegaActivity.this.getString(R.string.connessioneLenta));

                problemi = true;

                loadingMore = false;
            }

            return "OK";
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(ListaSquadreLegaActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        // dopo aver completato la richiesta visualizzo eventuali messaggi sul
        // risultato
        @Override
        protected void onPostExecute(String result) {

            if (!problemi) {
                // For example, a status of 1 gives the success toast and a fresh
                // AttemptGetSquadreLega, while 0 falls through to the connection error toast.
                if (this.result == 1) {
                    Toast.makeText(
                            ListaSquadreLegaActivity.this,
                            Html.fromHtml(getString(R.string.modificaLegaOk)),
                            Toast.LENGTH_LONG).show();

                    // Reloads from user id 0. The footer was removed after the first load and is
                    // not added again, so no loading row appears during the reload.
                    new AttemptGetSquadreLega(0).execute();
                } else if (this.result == -2) {
                    Toast.makeText(
                            ListaSquadreLegaActivity.this,
                            Html.fromHtml(getString(R.string.eliminaSquadraGiaIniziata)),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            ListaSquadreLegaActivity.this,
                            Html.fromHtml(getString(R.string.connessioneErrore)),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ListaSquadreLegaActivity.this,
                        Html.fromHtml(
                                getString(R.string.connessioneErrore)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // sezione delle altre funzioni
    private void displayDati(ArrayList<HashMap<String, String>> valori) {
        // An empty result leaves the list empty, and the footer is still removed below.
        if (valori.size() == 0) {
            stopLoading = true;
        } else {

            for (int i = 0; i < valori.size(); i++) {
                // Teams are appended in the order the controller returned them; onPreExecute has
                // already cleared the old rows.
                adapter.add(valori.get(i));
            }

            adapter.notifyDataSetChanged();

            loadingMore = false;
        }

        // The footer is removed in both branches, so the loading row disappears after any
        // successful fetch.
        listaSquadre.removeFooterView(loadMoreViewSquadre);
    }
}
