/*
 * Renames a team: either the league team picked from the league team list, or the team held in
 * DaGame.nomeSquadraNoLega and DaGame.idSquadraNoLega. DaGame.backAggiornaNomeSquadraActivity
 * decides which one in three places: the name shown at start, the id sent to updateNomeSquadra,
 * and the screen that back returns to. onCreate wires the button in addListener before
 * enableButtons touches it. Each press starts AttemptAggiornaNomeSquadra, which keeps the button
 * unclickable until the reply arrives and then reports the outcome with a toast.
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
import android.widget.Button;
import android.widget.EditText;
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

public class AggiornaNomeSquadraActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /* posizioni delle voci del drawer */
    private static final int HOME = 0;
    private static final int NOLEGA = 1;
    private static final int IOGIOCO = 2;
    private static final int CREASQUADRA = 3;
    private static final int LEGHE = 4;
    private static final int CLASSIFICALEGA = 5;
    private static final int CLASSIFICAGENERALE = 6;
    private static final int FORMATIME = 7;
    private static final int VEDIFORMAZIONI = 8;
    private static final int PRONOSTICO = 9;
    private static final int STATISTICHE = 11;
    private static final int STATISTICHEOLD = 12;
    private static final int GOPROFILO = 13;

    public EditText nomeSquadra;
    private Button aggiornaNomeSquadra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aggiorna_nome_squadra);

        // A missing user id drops the session and returns to the splash screen; none of the views
        // below are set up in that case.
        if (DaGame.idUtente <= 0) {
            // user non logato
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            Intent intent = new Intent(AggiornaNomeSquadraActivity.this,
                    com.nornero.fantascorepro.activities.SplashScreenActivity.class);
            startActivity(intent);
            finish();
        } else {
            // backAggiornaNomeSquadraActivity must not be null here, in back() or in the task,
            // since equals is called on it. Any value other than "ListaSquadreLegaActivity"
            // selects the NoLega name and id and a return to MainActivity.
            nomeSquadra = (EditText) findViewById(R.id.nomeSquadra);
            /* riempio le label */
            if (DaGame.backAggiornaNomeSquadraActivity.equals("ListaSquadreLegaActivity")) {
                nomeSquadra.setText(DaGame.nomeSquadraSelezionata);
            } else{
                nomeSquadra.setText(DaGame.nomeSquadraNoLega);
            }

            // addListener assigns aggiornaNomeSquadra, so it must run before enableButtons at the
            // end of onCreate and before any task calls disableButtons.
            addListener();

            // toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // drawer
            FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().
                    findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);

            // titolo toolbar
            getSupportActionBar().setTitle("");
            TextView titolo = (TextView) findViewById(R.id.toolbar_title);
            titolo.setText(getString(R.string.AggiornaNomeSquadraTitolo));

            enableButtons();
        }
    }

    /* menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.imgHomeHelp) {
            // This screen is finished after opening help, so DaGame.classeHelp is the record of
            // which screen help was opened from.
            DaGame.classeHelp = AggiornaNomeSquadraActivity.class;
            Intent intent = new Intent(AggiornaNomeSquadraActivity.this, HelpActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /* drawer */
    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    private void displayView(int position) {
        Intent intent;
        // Only VEDIFORMAZIONI starts a screen without finishing this one; NOLEGA and GOPROFILO
        // hand the activity to tasks instead of an intent.
        switch (position) {
            case HOME:
                intent = new Intent(AggiornaNomeSquadraActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;

            case NOLEGA:
                new GestioneSquadreNoLega(AggiornaNomeSquadraActivity.this).execute();
                break;

            case IOGIOCO:
                intent = new Intent(AggiornaNomeSquadraActivity.this, CreaLegaActivity.class);
                startActivity(intent);
                finish();
                break;

            case CREASQUADRA:
                intent = new Intent(AggiornaNomeSquadraActivity.this, SmistaCreaSquadraActivity.class);
                startActivity(intent);
                finish();
                break;

            case LEGHE:
                intent = new Intent(AggiornaNomeSquadraActivity.this, ListaLegheUtenteActivity.class);
                startActivity(intent);
                finish();
                break;

            case CLASSIFICALEGA:
                intent = new Intent(AggiornaNomeSquadraActivity.this, ClassificaLegaActivity.class);
                startActivity(intent);
                finish();
                break;

            case CLASSIFICAGENERALE:
                intent = new Intent(AggiornaNomeSquadraActivity.this, ClassificaGeneraleActivity.class);
                startActivity(intent);
                finish();
                break;

            case FORMATIME:
                intent = new Intent(AggiornaNomeSquadraActivity.this, SmistaInviaFormazioneActivity.class);
                startActivity(intent);
                finish();
                break;

            case VEDIFORMAZIONI:
                intent = new Intent(AggiornaNomeSquadraActivity.this, SmistaVediFormazioniActivity.class);
                startActivity(intent);
                break;

            case PRONOSTICO:
                intent = new Intent(AggiornaNomeSquadraActivity.this, SmistaInserisciPronosticoActivity.class);
                startActivity(intent);
                finish();
                break;

            case STATISTICHE:
                intent = new Intent(AggiornaNomeSquadraActivity.this, StatisticheActivity.class);
                startActivity(intent);
                finish();
                break;

            case STATISTICHEOLD:
                intent = new Intent(AggiornaNomeSquadraActivity.this, StatisticheOldActivity.class);
                startActivity(intent);
                finish();
                break;

            case GOPROFILO:
                new AsyncGoProfilo(AggiornaNomeSquadraActivity.this).execute();
                break;
        }
    }

    private void addListener() {

        aggiornaNomeSquadra = (Button) findViewById(R.id.aggiornaNomeSquadra);
        aggiornaNomeSquadra.setText(Html.fromHtml(getString(R.string.AggiornaNomeSquadraTitolo)));
        // Clearing the transformation method keeps the HTML-formatted label from being shown in
        // all caps by the theme.
        aggiornaNomeSquadra.setTransformationMethod(null);
        aggiornaNomeSquadra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed; an empty name is not rejected here and reaches
                // updateNomeSquadra unchanged. Creating the task disables the button before
                // execute() is called.
                new AttemptAggiornaNomeSquadra(nomeSquadra.getText().toString()).execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    // ritorna alla lista squadre della lega o alla home
    private void back() {
        // Follows the same flag as onCreate: "ListaSquadreLegaActivity" returns to that list, any
        // other value to MainActivity.
        if (DaGame.backAggiornaNomeSquadraActivity.equals("ListaSquadreLegaActivity")){
            Intent intent = new Intent(AggiornaNomeSquadraActivity.this, ListaSquadreLegaActivity.class);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(AggiornaNomeSquadraActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // aggiorna nome squadra
    private class AttemptAggiornaNomeSquadra extends AsyncTask<String, String, String> {
        /**
         * result keeps its default false when an exception is caught, so doInBackground then
         * returns "false".
         */
        private boolean problemi = false;
        private String nome;
        private boolean result;

        public AttemptAggiornaNomeSquadra(String nome) {
            this.nome = nome;

            // Disabling in the constructor happens on the UI thread before execute(), so further
            // taps cannot start another rename until onPostExecute enables the button again.
            disableButtons();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            problemi = false;
        }

        @Override
        protected String doInBackground(String... args) {
            LegaController squadraController = new LegaController();
            try {
                // The id follows the same flag as the name shown in onCreate: DaGame.idSquadra for
                // a team from the league list, DaGame.idSquadraNoLega otherwise.
                if (DaGame.backAggiornaNomeSquadraActivity.equals("ListaSquadreLegaActivity")){
                    result = squadraController.updateNomeSquadra(DaGame.idSquadra, nome);
                }else{
                    result = squadraController.updateNomeSquadra(DaGame.idSquadraNoLega, nome);
                }
            } catch (UnsupportedEncodingException e) {
                publishProgress(AggiornaNomeSquadraActivity.this.getString(R.string.connessioneErrore));
                problemi = true;
            } catch (ClientProtocolException e) {
                publishProgress(AggiornaNomeSquadraActivity.this.getString(R.string.connessioneErrore));
                problemi = true;
            } catch (SocketTimeoutException e) {
                publishProgress(AggiornaNomeSquadraActivity.this.getString(R.string.connessioneLenta));
                problemi = true;
            } catch (ConnectTimeoutException e) {
                publishProgress(AggiornaNomeSquadraActivity.this.getString(R.string.connessioneLenta));
                problemi = true;
            }
            return String.valueOf(result);
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(AggiornaNomeSquadraActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Re-enabled first, so the button works again whatever the outcome.
            enableButtons();

            // String.valueOf on a boolean yields only "true" or "false", so one of the two toasts
            // below always shows. A caught exception adds the generic error after the specific
            // toast from onProgressUpdate.
            if (!problemi) {
                if (String.valueOf(result).equals("true")) {
                    Toast.makeText(AggiornaNomeSquadraActivity.this, Html.fromHtml(getString(R.string.profiloAggiornamentoSuccesso)),
                            Toast.LENGTH_LONG).show();
                } else if (String.valueOf(result).equals("false")) {
                    Toast.makeText(AggiornaNomeSquadraActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(AggiornaNomeSquadraActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void disableButtons() {
        // setClickable(false) makes the button ignore taps while its listener stays attached;
        // enableButtons restores it.
        aggiornaNomeSquadra.setClickable(false);
    }

    private void enableButtons() {
        aggiornaNomeSquadra.setClickable(true);
    }
}
