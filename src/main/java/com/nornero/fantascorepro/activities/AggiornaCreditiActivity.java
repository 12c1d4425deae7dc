/*
 * Shows the teams of the league in DaGame.idLega and lets the user change each team's remaining
 * credits, then send every value to the server. onCreate sends users without an id to the splash
 * screen and users without a league to the league list. Otherwise it builds the toolbar, drawer
 * and list and starts AttemptGetSquadreLega, whose result is stored in DaGame.resultConCrediti and
 * shown through displayDati. Tapping a row saves that team in DaGame fields and opens a shared
 * dialog, which writes the typed credits into both DaGame.resultConCrediti and the adapter item at
 * the same position. The update button then starts one AttemptAggiornaResiduiLega per entry, and
 * the fields errori and inAttesa let the last task to finish report the overall outcome.
 */
package com.nornero.fantascorepro.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.SquadraCreditiAdapter;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.FantascoreUtil;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class AggiornaCreditiActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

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
    private static final int VEDIPRONOSTICI = 10;
    private static final int STATISTICHE = 11;
    private static final int STATISTICHEOLD = 12;
    private static final int GOPROFILO = 13;

    /**
     * Counts the update tasks of the last press that ended with one of the caught exceptions.
     */
    private int errori = 0;
    /* update tasks that have not answered yet */
    private int inAttesa = 0;

    /**
     * Rows are added in the order of DaGame.resultConCrediti after a clear, so a list position
     * doubles as an index into that list; the item click and the dialog's OK button rely on this.
     */
    private SquadraCreditiAdapter adapter;
    private ListView listaSquadre;
    private ArrayList<HashMap<String, String>> itemSquadra;
    private Button aggiornaResidui;
    private ScrollView scroll;

    /* footer di caricamento della lista squadre */
    private View loadMoreViewSquadre;
    /**
     * Raised in each task's onPreExecute, lowered when a load shows its rows or when a request
     * hits one of the caught exceptions.
     */
    private boolean loadingMore;
    /**
     * Set once the server returns an empty team list.
     */
    private boolean stopLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aggiorna_crediti_residui);

        // Checks run in this order: without a positive user id the session is dropped and the
        // splash screen opened; with no league selected the user is sent to choose one; only then
        // is the screen built.
        if (DaGame.idUtente <= 0) {
            // user non logato
            FacebookSdk.sdkInitialize(getApplicationContext());
            // The SDK is initialised on the line above before logging out, because LoginManager
            // needs an initialised Facebook SDK.
            LoginManager.getInstance().logOut();
            Intent intent = new Intent(AggiornaCreditiActivity.this,
                    com.nornero.fantascorepro.activities.SplashScreenActivity.class);
            startActivity(intent);
            finish();
        } else {
            //controllo se ha una lega
            if (DaGame.idLega == 0) {
                Intent intento = new Intent(AggiornaCreditiActivity.this, com.nornero.fantascorepro.activities.ListaLegheUtenteActivity.class);
                startActivity(intento);
                finish();
            } else {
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
                titolo.setText(getString(R.string.aggiornaCreditiText));

                listaSquadre = (ListView) findViewById(R.id.lisSquadre);
                itemSquadra = new ArrayList<HashMap<String, String>>();
                adapter = new SquadraCreditiAdapter(AggiornaCreditiActivity.this, itemSquadra);

                // load more squadre
                LayoutInflater inflater = (LayoutInflater) AggiornaCreditiActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                loadMoreViewSquadre = inflater.inflate(R.layout.row_load_more, null, false);
                // The footer is added before setAdapter, because older Android versions reject a
                // ListView footer added after the adapter is set. displayDati removes it when a
                // load succeeds; after a failed load it stays.
                listaSquadre.addFooterView(loadMoreViewSquadre);
                listaSquadre.setAdapter(adapter);
                itemSquadra = new ArrayList<HashMap<String, String>>();

                loadingMore = false;
                scroll = (ScrollView) findViewById(R.id.scroll);
                aggiornaResidui = (Button) findViewById(R.id.aggiornaResidui);
                // Clearing the transformation method stops the theme from showing the button label
                // in all caps.
                aggiornaResidui.setTransformationMethod(null);
                // User id 0 is passed on to getSquadreLega with DaGame.idLega. The task starts
                // before addListener, but onPostExecute is delivered on the UI thread only after
                // onCreate returns, so the listeners are in place when rows appear.
                new AttemptGetSquadreLega(0).execute();

                addListener();
            }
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

        // This screen is finished after opening help, so DaGame.classeHelp is the only record of
        // which screen help was opened from.
        if (id == R.id.imgHomeHelp) {
            DaGame.classeHelp = AggiornaCreditiActivity.class;
            Intent intent = new Intent(AggiornaCreditiActivity.this, HelpActivity.class);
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
        // Only the VEDIFORMAZIONI case opens another screen without finishing this one; NOLEGA and
        // GOPROFILO hand the activity to tasks instead of starting an intent here.
        switch (position) {
            case HOME:
                intent = new Intent(AggiornaCreditiActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;

            case NOLEGA:
                new GestioneSquadreNoLega(AggiornaCreditiActivity.this).execute();
                break;

            case IOGIOCO:
                    intent = new Intent(AggiornaCreditiActivity.this, CreaLegaActivity.class);
                    startActivity(intent);
                    finish();
                break;

            case CREASQUADRA:
                intent = new Intent(AggiornaCreditiActivity.this, SmistaCreaSquadraActivity.class);
                startActivity(intent);
                finish();
                break;

            case LEGHE:
                intent = new Intent(AggiornaCreditiActivity.this, ListaLegheUtenteActivity.class);
                startActivity(intent);
                finish();
                break;

            case CLASSIFICALEGA:
                intent = new Intent(AggiornaCreditiActivity.this, ClassificaLegaActivity.class);
                startActivity(intent);
                finish();
                break;

            case CLASSIFICAGENERALE:
                intent = new Intent(AggiornaCreditiActivity.this, ClassificaGeneraleActivity.class);
                startActivity(intent);
                finish();
                break;

            case FORMATIME:
                intent = new Intent(AggiornaCreditiActivity.this, SmistaInviaFormazioneActivity.class);
                startActivity(intent);
                finish();
                break;

            case VEDIFORMAZIONI:
                intent = new Intent(AggiornaCreditiActivity.this, SmistaVediFormazioniActivity.class);
                startActivity(intent);
                break;

            case PRONOSTICO:
                intent = new Intent(AggiornaCreditiActivity.this, SmistaInserisciPronosticoActivity.class);
                startActivity(intent);
                finish();
                break;

            case VEDIPRONOSTICI:
                intent = new Intent(AggiornaCreditiActivity.this, SmistaVediPronosticiActivity.class);
                startActivity(intent);
                finish();
                break;

            case STATISTICHE:
                intent = new Intent(AggiornaCreditiActivity.this, StatisticheActivity.class);
                startActivity(intent);
                finish();
                break;

            case STATISTICHEOLD:
                intent = new Intent(AggiornaCreditiActivity.this, StatisticheOldActivity.class);
                startActivity(intent);
                finish();
                break;

            case GOPROFILO:
                new AsyncGoProfilo(AggiornaCreditiActivity.this).execute();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen, whatever screen came before.
        back();
    }

    // ritorna alla home
    private void back() {
        Intent intent = new Intent(AggiornaCreditiActivity.this, com.nornero.fantascorepro.activities.MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void addListener() {

        /* listener per l'alert per aggiornare crediti residui */
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_aggiorna_crediti);

        TextView lbl = (TextView) dialog.findViewById(R.id.lblCrediti);
        lbl.setText(getString(R.string.aggiornaCreditiText));
        final EditText crediti = (EditText) dialog.findViewById(R.id.crediti);
        // setCancelable(false) also blocks the back key, which is why the key listener below
        // dismisses the dialog on back itself.
        dialog.setCancelable(false);
        Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogButtonOK.setText(Html.fromHtml(getString(R.string.alertBtnOk)));
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank field is stored as "0", so confirming with an empty box sets that team's
                // credits to zero instead of keeping the old value.
                if (crediti.getText().toString().equals("")) {
                    crediti.setText("0");
                }

                /* metto i nuovi crediti nella lista usata per l'aggiornamento */
                DaGame.resultConCrediti.get(DaGame.posizioneSquadraCrediti).put("residui", crediti.getText().toString());

                // setto il nuovo valore per i residui sull'item dell'adapter
                HashMap<String, String> u = adapter.getItem(DaGame.posizioneSquadraCrediti);
                u.put("residui", crediti.getText().toString());
                // Nothing is parsed here; the update button later runs Double.parseDouble on this
                // text for every team.
                adapter.notifyDataSetChanged();
                crediti.setText("");
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }

                // Only back is consumed: it closes the dialog and leaves this screen open. Other
                // keys reach the credits field.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        /* click su una squadra */
        listaSquadre.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // prendo l'item cliccato
                @SuppressWarnings("unchecked")
                HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
                // the loading footer carries no team
                if (item == null) {
                    return;
                }
                //mostro il dialog
                dialog.show();
                FantascoreUtil.setFullScreen(dialog, AggiornaCreditiActivity.this, 90, 60);
                // setto variabili generali
                DaGame.posizioneSquadraCrediti = position;
                // Each row must carry numeric "idUtente", "id" and "residui" strings, or
                // parseInt/parseDouble throws on the tap.
                DaGame.idUtenteSelezionato = Integer.parseInt(item.get("idUtente"));
                DaGame.nomeSquadraSelezionata = item.get("nome");
                DaGame.idSquadra = Integer.parseInt(item.get("id"));
                DaGame.residuiSquadraLega = Double.parseDouble(item.get("residui"));
            }
        });

        /* listener per aggiornare i crediti */
        aggiornaResidui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts one AttemptAggiornaResiduiLega per team, each with its own progress
                // dialog. Every "id" and "residui" entry must parse, or the loop stops at that
                // team. The last task to answer tells the outcome.
                errori = 0;
                // Example: three teams raise inAttesa to 3 before any task finishes, because each
                // execute() runs onPreExecute at once on the UI thread, while every onPostExecute
                // is queued behind this loop.
                for (int i = 0; i < DaGame.resultConCrediti.size(); i++) {
                    new AttemptAggiornaResiduiLega(Integer.parseInt(DaGame.resultConCrediti.get(i).get("id"))
                            , Double.parseDouble(DaGame.resultConCrediti.get(i).get("residui"))).execute();
                }
            }
        });
    }

    /* mostro le squadre partecipanti alla lega */
    private void displayDati(ArrayList<HashMap<String, String>> items) {
        // An empty list only sets stopLoading and leaves the adapter as it is; a non-empty one is
        // appended row by row in server order before the redraw.
        if (items.size() == 0) {
            stopLoading = true;
        } else {
            for (int i = 0; i < items.size(); i++) {
                adapter.add(items.get(i));
            }

            adapter.notifyDataSetChanged();
            loadingMore = false;
        }
        /* rimuovo il footer di caricamento */
        listaSquadre.removeFooterView(loadMoreViewSquadre);
    }

    /* recupero le squadre della lega */
    private class AttemptGetSquadreLega extends AsyncTask<String, String, String> {
        /**
         * User id forwarded to getSquadreLega; onCreate passes 0.
         */
        private int idUtente;
        private ArrayList<HashMap<String, String>> result;
        private boolean problemi;

        public AttemptGetSquadreLega(int idUtente) {
            this.idUtente = idUtente;
        }

        @Override
        protected void onPreExecute() {
            // Clearing first restarts row positions at 0, which keeps them aligned with the list
            // that onPostExecute stores in DaGame.resultConCrediti.
            adapter.clear();
            loadingMore = true;
            problemi = false;
        }

        @Override
        protected String doInBackground(String... params) {
            LegaController lc = new LegaController();
            // Each of the four caught exceptions leaves result unset and sets problemi; the
            // timeout cases use the slow-connection text, the others the generic connection error.
            try {
                result = lc.getSquadreLega(DaGame.idLega, idUtente);
            } catch (UnsupportedEncodingException e) {
                publishProgress(AggiornaCreditiActivity.this.getString(R.string.connessioneErrore));
                problemi = true;
                loadingMore = false;
            } catch (ClientProtocolException e) {
                publishProgress(AggiornaCreditiActivity.this.getString(R.string.connessioneErrore));
                problemi = true;
                loadingMore = false;
            } catch (SocketTimeoutException e) {
                publishProgress(AggiornaCreditiActivity.this.getString(R.string.connessioneLenta));
                problemi = true;
                loadingMore = false;
            } catch (ConnectTimeoutException e) {
                publishProgress(AggiornaCreditiActivity.this.getString(R.string.connessioneLenta));
                problemi = true;
                loadingMore = false;
            }
            // The return value is not used; onPostExecute decides from problemi.
            return "OK";
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(AggiornaCreditiActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String file_url) {
            // On failure the user sees two toasts, the specific one from onProgressUpdate and then
            // this generic one. DaGame.resultConCrediti keeps its earlier value, while the adapter
            // stays empty after the clear in onPreExecute.
            if (!problemi) {
                /* salvo le squadre della lega in DaGame */
                DaGame.resultConCrediti = result;
                // DaGame.resultConCrediti is assigned before displayDati, so it and the adapter
                // hold the same teams in the same order.
                displayDati(result);
            } else {
                Toast.makeText(AggiornaCreditiActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /* aggiorno i crediti residui della squadre */
    private class AttemptAggiornaResiduiLega extends AsyncTask<String, String, String> {

        private double residui;
        /**
         * One task per team: the id and the credits are fixed when the button loop creates it.
         */
        private int idSquadra;
        private long result;
        private ProgressDialog pDialog;
        private boolean problemi;

        public AttemptAggiornaResiduiLega(int idSquadra, double residui) {
            this.idSquadra = idSquadra;
            this.residui = residui;
        }

        @Override
        protected void onPreExecute() {
            loadingMore = true;
            // The count is raised here, on the UI thread at execute() time, so inAttesa covers
            // every task of a press before any of them finishes.
            inAttesa++;

            problemi = false;
            pDialog = new ProgressDialog(AggiornaCreditiActivity.this);
            pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
            pDialog.setIndeterminate(false);
            // Cancelling the dialog only closes it; the request keeps running and onPostExecute
            // still runs and counts the task.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            LegaController lc = new LegaController();
            try {
                result = lc.aggiornaResiduiLega(idSquadra, residui);
            } catch (UnsupportedEncodingException e) {
                publishProgress(AggiornaCreditiActivity.this.getString(R.string.connessioneErrore));
                problemi = true;
                loadingMore = false;
            } catch (ClientProtocolException e) {
                publishProgress(AggiornaCreditiActivity.this.getString(R.string.connessioneErrore));
                problemi = true;
                loadingMore = false;
            } catch (SocketTimeoutException e) {
                publishProgress(AggiornaCreditiActivity.this.getString(R.string.connessioneLenta));
                problemi = true;
                loadingMore = false;
            } catch (ConnectTimeoutException e) {
                publishProgress(AggiornaCreditiActivity.this.getString(R.string.connessioneLenta));
                problemi = true;
                loadingMore = false;
            }
            return "OK";
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(AggiornaCreditiActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();

            // A task counts as failed only when one of the four exceptions was caught; the value
            // returned by aggiornaResiduiLega plays no part.
            if (problemi) {
                errori++;
            }

            // Only the task that brings inAttesa to 0 shows the summary. Example: with 3 teams and
            // one timeout, errori ends at 1, so the last task shows the connection error after the
            // failing task's slow-connection toast.
            if (--inAttesa == 0) {
                if (errori == 0) {
                    Toast.makeText(AggiornaCreditiActivity.this, getString(R.string.profiloAggiornamentoSuccesso), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AggiornaCreditiActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
