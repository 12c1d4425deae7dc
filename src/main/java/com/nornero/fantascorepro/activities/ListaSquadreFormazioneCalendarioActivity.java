/*
 * Lists the pairs of teams of the selected league and opens the lineups of the pair the user taps.
 * onCreate first checks the shared DaGame state. With no logged user it logs out of Facebook and
 * returns to the splash screen. With no league it sends the user to the league list. Otherwise it
 * builds the toolbar, drawer and list, sets the selected matchday to the league's current one and
 * starts AttemptGetSquadreLegaCalendario. That task clears the adapter and fetches the pairs
 * through LegaController off the UI thread. On success it hands them to displayDati, and a tap
 * then copies both teams' ids into DaGame before VediFormazioneCalendarioActivity starts.
 */
package com.nornero.fantascorepro.activities;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.ListaSquadreCalendarioAdapter;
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
 * Implements FragmentDrawerListener so that taps in the navigation drawer come back through
 * onDrawerItemSelected.
 */
public class ListaSquadreFormazioneCalendarioActivity extends
        AppCompatActivity implements
        FragmentDrawer.FragmentDrawerListener {

    private ListView listaSquadre;
    // footer di caricamento
    private View loadMoreViewSquadre;
    private boolean stopLoading;
    /**
     * Set to true in onPreExecute while the fetch runs, and cleared when the fetch fails or when
     * displayDati receives at least one pair.
     */
    private boolean loadingMore;

    private ArrayList<HashMap<String, String>> itemSquadra;

    private ListaSquadreCalendarioAdapter adapter;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_squadre_formazione_calendario);

        // test login
        if (DaGame.idUtente <= 0) {
            // No logged user (any id of 0 or below): the Facebook SDK is initialised so
            // LoginManager can log out, and then the splash screen starts again.
            FacebookSdk.sdkInitialize(getApplicationContext());

            LoginManager.getInstance().logOut();

            startActivity(new Intent(this, SplashScreenActivity.class));

            // finish removes this screen from the back stack, so Back from the splash screen
            // cannot return to a screen with no user.
            finish();
        } else if (DaGame.idLega == 0) {
            // Only an idLega of exactly 0 counts as no league here, while the user check above
            // rejects any id of 0 or below.
            startActivity(new Intent(this, ListaLegheUtenteActivity.class));
            finish();
        } else {
            // creazione toolbar + drawer
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // getSupportActionBar is not null here because setSupportActionBar has just installed
            // the toolbar.
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);

            // set del titolo toolbar
            getSupportActionBar().setTitle("");
            // The toolbar's own title is blanked in the line above, so the text is shown in this
            // custom TextView instead.
            TextView title = (TextView) findViewById(R.id.toolbar_title);

            // The league name only chooses which resource string is shown, and the name itself is
            // not displayed; Html.fromHtml(...).toString() strips any markup from the resource
            // text.
            if (!DaGame.nomeLega.equals("")) {
                title.setText(Html.fromHtml(
                        getString(R.string.listaSquadreLegaCalendarioLblTitolo))
                        .toString());
            } else {
                title.setText(Html.fromHtml(
                        getString(R.string.alertSelezionaLega)).toString());
            }

            // grafica layout
            listaSquadre = (ListView) findViewById(R.id.lisSquadreFormazione);
            itemSquadra = new ArrayList<HashMap<String, String>>();

            adapter = new ListaSquadreCalendarioAdapter(this, itemSquadra);
            // aggiungo il footer di caricamento
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent so it can serve as a list footer; it shows while the fetch
            // runs, and displayDati or the error branch removes it.
            loadMoreViewSquadre = inflater.inflate(R.layout.row_load_more,
                    null, false);

            // The footer is added before setAdapter because older platform ListViews reject
            // addFooterView once an adapter is set.
            listaSquadre.addFooterView(loadMoreViewSquadre);

            listaSquadre.setAdapter(adapter);

            itemSquadra = new ArrayList<HashMap<String, String>>();

            loadingMore = false;

            // la giornata selezionata parte dalla giornata attuale della lega
            DaGame.giornataSelezionataLega = DaGame.giornataAttualeLega;

            // query per prendere i dati delle squadre
            new AttemptGetSquadreLegaCalendario().execute();

            // Listeners are attached after the fetch starts, so a tap before any data arrives can
            // only hit the footer row.
            addListeners();
        }
    }

    /**
     * Reads the tapped row's pair map and opens the lineups only when the real matchday lies
     * inside the league's range; outside the range it shows a toast instead.
     */
    public void addListeners() {
        listaSquadre.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                // The rows are the HashMaps that displayDati added to the adapter, which is why
                // the cast is unchecked; the footer row yields null.
                HashMap<String, String> map = (HashMap<String, String>) listaSquadre
                        .getItemAtPosition(position);

                // Both bounds are inclusive. With start 1 and end 38, real matchdays 1 to 38 open
                // the lineups, 39 shows the competition-ended toast and 0 the not-started one.
                // The loading footer has no map and opens nothing.
                if (map != null && (DaGame.giornataReale <= DaGame.giornataFineLega)
                        && (DaGame.giornataReale >= DaGame.giornataInizioLega)) {
                    // Integer.parseInt throws NumberFormatException if a key is missing or not
                    // numeric; the four ids go into shared DaGame for the next screen.
                    DaGame.idSquadra1 = Integer.parseInt(map.get("idSquadra1"));
                    DaGame.idUtenteSelezionato1 = Integer.parseInt(
                            map.get("idUtente1"));

                    DaGame.idSquadra2 = Integer.parseInt(map.get("idSquadra2"));
                    DaGame.idUtenteSelezionato2 = Integer.parseInt(
                            map.get("idUtente2"));

                    startActivity(new Intent(
                            ListaSquadreFormazioneCalendarioActivity.this,
                            VediFormazioneCalendarioActivity.class));

                    finish();
                } else if (DaGame.giornataReale > DaGame.giornataFineLega) {
                    // Any row, including the footer, shows this toast when giornataReale is past
                    // the end; for example, 39 against an end of 38.
                    Toast.makeText(ListaSquadreFormazioneCalendarioActivity.this,
                            Html.fromHtml(getString(R.string.competizioneTerminata)), Toast.LENGTH_LONG)
                            .show();
                } else if (DaGame.giornataReale < DaGame.giornataInizioLega) {
                    Toast.makeText(ListaSquadreFormazioneCalendarioActivity.this,
                            Html.fromHtml(getString(R.string.competizioneNonIniziata)), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item is handled here; DaGame.classeHelp records this screen before the
        // help page opens.
        int id = item.getItemId();

        // llamata alla pagina di help
        if (id == R.id.imgHomeHelp) {
            // pagina di help
            DaGame.classeHelp = ListaSquadreFormazioneCalendarioActivity.class;

            startActivity(new Intent(this, HelpActivity.class));

            finish();
        }

        // Every item, help included, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    private void displayView(int position) {
        // Positions must match the drawer's item order. Most cases open an activity and finish
        // this one. Cases 1 and 13 start async tasks instead. Case 8 opens
        // SmistaVediFormazioniActivity without finishing, so this screen stays on the back stack.
        // Any other position does nothing.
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
        // Back leads explicitly to SmistaVediFormazioniActivity instead of relying on the back
        // stack, and finish then closes this screen.
        startActivity(new Intent(this, SmistaVediFormazioniActivity.class));

        finish();
    }

    // sezione delle asyncTAsk
    // recupera i dati delle squadre partecipanti alla lega
    private class AttemptGetSquadreLegaCalendario extends
            AsyncTask<String, String, String> {
        /**
         * Stays null when one of the caught exceptions aborts the request.
         */
        private ArrayList<HashMap<String, String>> result;

        // variabile per la gestione dei problemi
        private boolean problemi;

        @Override
        protected void onPreExecute() {
            // clear dell'adapter
            adapter.clear();

            // The adapter is cleared first, so starting the task again replaces the list instead
            // of appending duplicate rows.
            loadingMore = true;

            problemi = false;
        }

        @Override
        protected String doInBackground(String... params) {
            LegaController legaController = new LegaController();

            try {
                result = legaController.getSquadreLegaCalendario(
                        DaGame.idLega, false);
            } catch (UnsupportedEncodingException e) {
                // publishProgress delivers the message to onProgressUpdate on the UI thread;
                // problemi makes onPostExecute skip displayDati, which would call size() on the
                // null result.
                publishProgress(getString(R.string.connessioneErrore));

                problemi = true;

                loadingMore = false;
            } catch (ClientProtocolException e2) {
                publishProgress(getString(R.string.connessioneErrore));

                problemi = true;

                loadingMore = false;
            } catch (SocketTimeoutException e) {
                publishProgress(getString(R.string.connessioneLenta));

                problemi = true;

                loadingMore = false;
            } catch (ConnectTimeoutException e3) {
                publishProgress(getString(R.string.connessioneLenta));

                problemi = true;

                loadingMore = false;
            }

            // The returned string is not used; onPostExecute reads the problemi and result fields
            // instead.
            return "OK";
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(ListaSquadreFormazioneCalendarioActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        // dopo aver completato la richiesta visualizzo i dati o il messaggio
        // di errore
        @Override
        protected void onPostExecute(String result) {

            // On failure the user sees two toasts: the specific one from onProgressUpdate and then
            // this generic one.
            if (!problemi) {
                // la variabile result contiene le squadre della lega
                displayDati(this.result);
            } else {
                Toast.makeText(ListaSquadreFormazioneCalendarioActivity.this,
                        Html.fromHtml(getString(R.string.connessioneErrore)),
                        Toast.LENGTH_LONG).show();
                // The footer is also removed on error, so no loading row stays visible under the
                // empty list.
                listaSquadre.removeFooterView(loadMoreViewSquadre);
            }

        }
    }

    // sezione delle altre funzioni
    private void displayDati(ArrayList<HashMap<String, String>> valori) {
        // An empty result leaves the list empty but still reaches the footer removal below.
        if (valori.size() == 0) {
            stopLoading = true;
        } else {

            for (int i = 0; i < valori.size(); i++) {
                // Pairs are appended in the order the controller returned them; the adapter was
                // cleared in onPreExecute.
                adapter.add(valori.get(i));
            }

            adapter.notifyDataSetChanged();

            loadingMore = false;
        }

        listaSquadre.removeFooterView(loadMoreViewSquadre);
    }
}
