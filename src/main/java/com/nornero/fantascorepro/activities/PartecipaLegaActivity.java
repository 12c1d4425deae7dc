/*
 * Lets a logged-in user join a league with a new team. The screen reads a league name, a league
 * password and a team name, and its button starts a background task that sends them through
 * LegaController.creaSquadra and turns the numeric answer into a toast. Static DaGame fields drive
 * it: idUtente decides whether the screen opens at all, and idModalitaSquadra decides which fields
 * are shown and required (1 needs all three, 2 only the team name). The task copies the field
 * texts on the UI thread before the request runs, and the button stays unclickable while it runs.
 */
package com.nornero.fantascorepro.activities;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class PartecipaLegaActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
    private EditText editNome;
    private EditText editPassword;
    private EditText editNomeSquadra;

    private Button creaSquadra;

    /**
     * Both start as empty strings, and in mode 2 onPreExecute never assigns them, so creaSquadra
     * then receives empty strings for league name and password.
     */
    private String nome = "";
    private String password = "";
    /**
     * Stays null until a task copies the team name in onPreExecute.
     */
    private String nomeSquadra;
    /**
     * Shared between the running task and onDestroy, and each new task replaces it with a fresh
     * dialog.
     */
    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partecipa_lega);

        // A non-positive user id means there is no session, so the user is logged out of Facebook
        // and sent to the splash screen. The SDK is initialised before logOut is called. The else
        // branch is skipped, so no views, listeners or drawer are wired on this path.
        if (DaGame.idUtente <= 0) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();

            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }else{
            //riferimento ad html in strings.xml
            ((TextView) findViewById(R.id.lblIstruzioni)).setText(Html
                    .fromHtml(getString(R.string.partecipaLegaLblIstruzioni)));

            editNome = ((EditText) findViewById(R.id.nomeLega));

            editPassword = ((EditText) findViewById(R.id.passwordLega));

            // Mode 2 hides name and password but keeps their layout space, since INVISIBLE is used
            // rather than GONE. The click handler checks only the team name in this mode.
            if (DaGame.idModalitaSquadra == 2){
                editNome.setVisibility(View.INVISIBLE);
                editPassword.setVisibility(View.INVISIBLE);
            }
            editNomeSquadra = ((EditText) findViewById(R.id.nomeSquadra));

            addListener();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // setDrawerListener(this) routes drawer taps to onDrawerItemSelected and then to
            // displayView.
            FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);

            // The action bar's own title is blanked, and the visible title goes into the custom
            // toolbar_title view.
            getSupportActionBar().setTitle("");
            ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.partecipaLegaLblTitolo));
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
            // The shared DaGame.classeHelp field is set before HelpActivity starts. Every item,
            // including this one, still falls through to the superclass call below.
            DaGame.classeHelp = PartecipaLegaActivity.class;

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
     * Positions follow the drawer's item order. Most branches open a screen and finish this one.
     * Case 8 leaves this activity on the back stack, and cases 1 and 13 start async tasks handed
     * this activity without finishing it. Any other position does nothing.
     */
    private void displayView(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            case 1:
                new GestioneSquadreNoLega(PartecipaLegaActivity.this).execute();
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
                startActivity(new Intent(this, SmistaInviaFormazioneActivity.class));
                finish();
                break;

            case 8:
                startActivity(new Intent(this, SmistaVediFormazioniActivity.class));
                break;

            case 9:
                startActivity(new Intent(this, SmistaInserisciPronosticoActivity.class));
                finish();
                break;

            case 10:
                startActivity(new Intent(this, SmistaVediPronosticiActivity.class));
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
                new AsyncGoProfilo(PartecipaLegaActivity.this).execute();
                break;
        }
    }

    private void addListener() {
        creaSquadra = ((Button) findViewById(R.id.creaLega));
        //riferimento ad html in strings.xml
        creaSquadra.setText(Html.fromHtml(getString(R.string.partecipaLegaBtn)));
        //setto questo a null così le maiuscole non vengono forzate
        creaSquadra.setTransformationMethod(null);
        // Mode 1 needs all three fields non-empty, and mode 2 only the team name.
        // equalsIgnoreCase("") only tests for emptiness, so text made only of spaces passes. With
        // any other mode value, a click does nothing at all.
        creaSquadra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DaGame.idModalitaSquadra == 1){
                    if (!editNome.getText().toString().equalsIgnoreCase("")
                            && !editPassword.getText().toString().equalsIgnoreCase("")
                            && !editNomeSquadra.getText().toString().equalsIgnoreCase("")) {
                        // The task constructor disables the button at once, on the UI thread,
                        // before execute is even called.
                        new AttemptCreaSquadra(PartecipaLegaActivity.this).execute();
                    } else {
                        Toast.makeText(PartecipaLegaActivity.this,
                                Html.fromHtml(getString(R.string.campiMancanti)),
                                Toast.LENGTH_LONG).show();
                    }
                }else if (DaGame.idModalitaSquadra == 2){
                    if (!editNomeSquadra.getText().toString().equalsIgnoreCase("")) {
                        new AttemptCreaSquadra(PartecipaLegaActivity.this).execute();
                    } else {
                        Toast.makeText(PartecipaLegaActivity.this,
                                Html.fromHtml(getString(R.string.campiMancanti)),
                                Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back always opens SmistaCreaSquadraActivity and finishes this screen, instead of returning
     * to whatever was underneath.
     */
    private void back(){
        startActivity(new Intent(this, SmistaCreaSquadraActivity.class));
        finish();
    }

    /**
     * setClickable(false) blocks taps but leaves the button looking enabled.
     */
    private void disableButtons() {
        creaSquadra.setClickable(false);
    }

    private void enableButtons() {
        creaSquadra.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog goes with the screen, so a request that answers later finds it
        // already closed.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reads and writes the enclosing activity's fields and views. onPreExecute takes a snapshot of
     * the inputs, doInBackground calls the controller, and onPostExecute turns the outcome into
     * messages.
     */
    class AttemptCreaSquadra extends AsyncTask<String, String, String> {
        /**
         * Stays null when the controller throws. onPostExecute reads it only when problemi is
         * false, which is the case where the call returned.
         */
        private Long result;
        /**
         * Reset in onPreExecute and set in doInBackground when a caught exception occurs.
         * onPostExecute uses it to choose between the result codes and the connection error.
         */
        private boolean problemi = false;
        private LegaController controller = null;
        private Activity activity;
        // messaggio di errore di connessione, mostrato sul thread UI
        private int messaggioErrore;

        public AttemptCreaSquadra(Activity activity) {
            this.activity = activity;

            controller = new LegaController();

            // The constructor runs on the thread that creates the task, which here is the click
            // handler on the UI thread.
            disableButtons();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The views are read here because doInBackground runs off the UI thread and must only
            // use the copied strings.
            if (DaGame.idModalitaSquadra == 1) {
                nome = editNome.getText().toString();
                password = editPassword.getText().toString();
            }
            nomeSquadra = editNomeSquadra.getText().toString();

            pDialog = new ProgressDialog(PartecipaLegaActivity.this);
            pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
            pDialog.setIndeterminate(false);
            // The user can dismiss the dialog with back while the request keeps running. The
            // button stays unclickable until onPostExecute.
            pDialog.setCancelable(true);
            pDialog.show();

            problemi = false;
        }

        @Override
        protected String doInBackground(String ... messaggio) {
            try {
                // Returns a code that onPostExecute maps to a message.
                result = controller.creaSquadra(DaGame.idUtente, nomeSquadra, nome, password);
            } catch (UnsupportedEncodingException|ClientProtocolException e) {
                // Encoding and protocol failures give the generic connection message, while
                // timeouts below give the slow-connection one. No other exception types are caught
                // here.
                messaggioErrore = R.string.connessioneErrore;
                problemi = true;
            }catch(SocketTimeoutException|ConnectTimeoutException s){
                messaggioErrore = R.string.connessioneLenta;
                problemi = true;
            }

            // onPostExecute ignores this string. The outcome travels in result, problemi and
            // messaggioErrore instead.
            return "OK";
        }

        @Override
        protected void onPostExecute(String messaggio) {
            //Abilito tutti i control
            enableButtons();

            // If the activity was destroyed meanwhile, onDestroy has already dismissed this same
            // dialog.
            pDialog.dismiss();

            if (!problemi) {
                // Long result compared with int literals is unboxed. 0 is success, and 1, 2, 3,
                // -1, -2 and -3 each map to a specific refusal message. For example, 2 shows
                // partecipaLegaInesistente, and a value outside these shows no toast.
                if (result == 0) {
                    Toast.makeText(PartecipaLegaActivity.this,
                            Html.fromHtml(getString(R.string.partecipaLegaOk)),
                            Toast.LENGTH_LONG).show();

                    // enableButtons ran above, so after a successful join the button is disabled
                    // again and the same request cannot be sent a second time from this screen.
                    creaSquadra.setClickable(false);
                } else if (result == 1) {
                    Toast.makeText(PartecipaLegaActivity.this,
                            Html.fromHtml(getString(R.string.partecipaLegaKo)),
                            Toast.LENGTH_LONG).show();
                } else if (result == 2) {
                    Toast.makeText(PartecipaLegaActivity.this,
                            Html.fromHtml(getString(R.string.partecipaLegaInesistente)),
                            Toast.LENGTH_LONG).show();
                } else if (result == 3) {
                    Toast.makeText(PartecipaLegaActivity.this,
                            Html.fromHtml(getString(R.string.partecipaLegaNoAltraSquadra)),
                            Toast.LENGTH_LONG).show();
                } else if (result == -1) {
                    Toast.makeText(PartecipaLegaActivity.this,
                            Html.fromHtml(getString(R.string.partecipaLegaNomeSquadraEsistente)),
                            Toast.LENGTH_LONG).show();
                } else if (result == -2) {
                    Toast.makeText(PartecipaLegaActivity.this,
                            Html.fromHtml(getString(R.string.partecipaLegaUtenteConSquadraEsistente)),
                            Toast.LENGTH_LONG).show();
                }else if (result == -3) {
                    Toast.makeText(PartecipaLegaActivity.this,
                            Html.fromHtml(getString(R.string.partecipaLegaGiaIniziata)),
                            Toast.LENGTH_LONG).show();
                }
            }else{
                // Two toasts are queued: first the specific connection message chosen in
                // doInBackground, then the generic creaLegaKo one.
                Toast.makeText(PartecipaLegaActivity.this,
                        Html.fromHtml(getString(messaggioErrore)),
                        Toast.LENGTH_LONG).show();
                Toast.makeText(PartecipaLegaActivity.this,
                        Html.fromHtml(getString(R.string.creaLegaKo)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
