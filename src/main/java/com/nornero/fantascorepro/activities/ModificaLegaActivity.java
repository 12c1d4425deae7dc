/*
 * Lets a league's settings be edited: onCreate fills the text fields and three spinners from the
 * static DaGame state, the spinner listeners write choices straight back into DaGame, and the
 * button starts AttemptModificaLega. That task reads the text fields on the UI thread and
 * validates them. It then sends them, with the DaGame values, to LegaController.modificaLega off
 * the UI thread and maps the returned code to a toast. A user id of zero or less skips all setup
 * and, after a Facebook logout, returns to the splash screen. The side drawer and the back key
 * route to other activities, in most cases finishing this one.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Implements the drawer listener so that FragmentDrawer selections reach onDrawerItemSelected.
 */
public class ModificaLegaActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener{


    private EditText editNome, editUsernameAdmin, editInizio, editFine, editMembri;
    private Spinner spinnerModalita, spinnerCapitano, spinnerModificatore;
    /**
     * Text snapshots taken from the edit fields in AttemptModificaLega.onPreExecute on the UI
     * thread and read again in doInBackground on the worker thread.
     */
    private String nome, usernameAdmin, inizio, fine, membri;

    private Button modificaLega;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifica_lega);

        // With no positive user id none of the views below are looked up or wired, so the activity
        // only logs out and hands over to the splash screen.
        if(DaGame.idUtente <= 0)
        {
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }
        else
        {
            // Every field is prefilled from DaGame; numbers go through String.valueOf, so a DaGame
            // value of 0 shows as "0", which validation rejects on submit.
            editNome = (EditText) findViewById(R.id.nomeLega);
            editNome.setText(DaGame.nomeLega);
            editUsernameAdmin = (EditText) findViewById(R.id.usernameAdmin);
            editUsernameAdmin.setText(DaGame.usernameAdmin);
            editInizio = (EditText) findViewById(R.id.modInizio);
            editInizio.setText(String.valueOf(DaGame.giornataInizioLega));
            editFine = (EditText) findViewById(R.id.modFine);
            editFine.setText(String.valueOf(DaGame.giornataFineLega));
            editMembri = (EditText) findViewById(R.id.membri);
            editMembri.setText(String.valueOf(DaGame.membri));

            spinnerModalita = (Spinner) findViewById(R.id.spinnerModalita);
            spinnerCapitano = (Spinner) findViewById(R.id.spinnerCapitano);
            spinnerModificatore = (Spinner) findViewById(R.id.spinnerModificatore);

            // When both flags equal 1, removing the key listener blocks keyboard input in the
            // start, end and member fields, so only the name, the admin and the spinners can
            // change; the locked values are still sent as they are.
            if(DaGame.idCompetizione == 1 && DaGame.esisteCalendario == 1)
            {
                editInizio.setKeyListener(null);
                editFine.setKeyListener(null);
                editMembri.setKeyListener(null);
            }

            // addListener must run after the spinners are looked up above, because it attaches
            // listeners to them; addItemsOnSpinner then sets adapters and selections, which may
            // fire those listeners and write the same values back into DaGame.
            addListener();
            addItemsOnSpinner();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // The drawer fragment is declared in the layout, so it is found by id and bound to the
            // drawer layout and toolbar, with this activity receiving its item clicks.
            FragmentDrawer drawerFragment = (FragmentDrawer)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);

            getSupportActionBar().setTitle("");
            TextView titolo = (TextView) findViewById(R.id.toolbar_title);
            titolo.setText(getString(R.string.modificaLegaLblTitolo));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Records this class in DaGame.classeHelp before opening HelpActivity and finishing this
        // screen.
        if(item.getItemId() == R.id.imgHomeHelp){
            DaGame.classeHelp = ModificaLegaActivity.class;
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
     * Maps drawer positions 0 to 13 to screens. Positions 1 and 13 start async tasks instead of an
     * intent and do not finish this activity. Position 8 starts its activity without finishing,
     * leaving this one on the back stack. Any other position does nothing.
     */
    private void displayView(int position) {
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
                new AsyncGoProfilo(this).execute();
                break;
            default:
                break;
        }
    }

    /**
     * Wires the submit button and the three spinners; each tap builds a new AttemptModificaLega,
     * whose constructor makes the button unclickable until the task re-enables it.
     */
    private void addListener() {
        modificaLega = (Button) findViewById(R.id.modificaLega);
        modificaLega.setText(Html.fromHtml(getString(R.string.modificaLegaLblTitolo)));
        // Clearing the transformation method stops the button's default all-caps rendering, so the
        // HTML-styled label keeps its case.
        modificaLega.setTransformationMethod(null);
        modificaLega.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new AttemptModificaLega(ModificaLegaActivity.this).execute();
            }
        });

        spinnerModalita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Spinner positions start at 0 while idModalita starts at 1: position 0 stores 1
                // and position 1 stores 2; addItemsOnSpinner subtracts 1 to select the matching
                // entry.
                DaGame.idModalita = pos+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        spinnerCapitano.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The position doubles as a flag: 0 is the No entry and 1 the Yes entry, matching
                // the list order built in addItemsOnSpinner.
                DaGame.usaCapitano = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        spinnerModificatore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Same position-as-flag mapping as the captain spinner: 0 for No, 1 for Yes.
                DaGame.modificatore = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * The list entries must stay in this order because the listeners and setSelection calls
     * convert directly between list position and DaGame value; reordering them would swap the
     * stored meanings.
     */
    public void addItemsOnSpinner() {

        List<String> listModalita = new ArrayList<>();
        listModalita.add(getString(R.string.smistaPronosticiModalitaPerdere));
        listModalita.add(getString(R.string.smistaPronosticiModalitaVincere));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item_lega, listModalita);
        dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
        spinnerModalita.setAdapter(dataAdapter);
        spinnerModalita.setSelection(DaGame.idModalita-1);

        List<String> listCapitano = new ArrayList<>();
        listCapitano.add(getString(R.string.alertBtnNo));
        listCapitano.add(getString(R.string.alertBtnSi));
        dataAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item_lega, listCapitano);
        dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
        spinnerCapitano.setAdapter(dataAdapter);
        spinnerCapitano.setSelection(DaGame.usaCapitano);

        List<String> listModificatore = new ArrayList<>();
        listModificatore.add(getString(R.string.alertBtnNo));
        listModificatore.add(getString(R.string.alertBtnSi));
        dataAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item_lega, listModificatore);
        dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
        spinnerModificatore.setAdapter(dataAdapter);
        spinnerModificatore.setSelection(DaGame.modificatore);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back always goes to MainActivity and finishes, rather than returning to whatever screen
     * opened this one.
     */
    private void back(){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Runs one league update: validation and the progress dialog on the UI thread, the network
     * call on a worker thread, then result reporting back on the UI thread. result starts at 1, a
     * value that no branch of onPostExecute reports.
     */
    class AttemptModificaLega extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;
        /**
         * True when doInBackground caught a network exception; it decides between the server-code
         * messages and the generic failure message.
         */
        private boolean problemi = false;
        private LegaController controller = null;
        private long result = 1;
        private Activity activity;

        /**
         * Disabling here, before execute, blocks a second tap while validation or the request is
         * pending.
         */
        public AttemptModificaLega(Activity activity) {
            this.activity = activity;
            controller = new LegaController();
            disableButtons();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            nome = editNome.getText().toString();
            usernameAdmin = editUsernameAdmin.getText().toString();
            inizio = editInizio.getText().toString();
            fine = editFine.getText().toString();
            membri = editMembri.getText().toString();

            // Each failed check shows its message, re-enables the button and cancels the task;
            // because cancel happens before the background work is queued, AsyncTask skips
            // doInBackground and calls onCancelled instead of onPostExecute.
            if(nome.equals("") || usernameAdmin.equals("") || inizio.equals("") || fine.equals("") || membri.equals("")){
                Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.campiMancanti)), Toast.LENGTH_LONG).show();
                enableButtons();
                cancel(true);
            }else if(!inizio.matches("\\d{1,9}") || Integer.parseInt(inizio) <= 0) {
                Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaInizioNonValido)), Toast.LENGTH_LONG).show();
                enableButtons();
                cancel(true);
            }else if(!fine.matches("\\d{1,9}") || Integer.parseInt(fine) > 38) {
                Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaFineNonValida)), Toast.LENGTH_LONG).show();
                enableButtons();
                cancel(true);
            }else if(Integer.parseInt(inizio) > Integer.parseInt(fine)) {
                Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaDateNonValide)), Toast.LENGTH_LONG).show();
                enableButtons();
                cancel(true);
            }else if(!membri.matches("\\d{1,9}") || Integer.parseInt(membri) <= 0) {
                Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaMembriNonValidi)), Toast.LENGTH_LONG).show();
                enableButtons();
                cancel(true);
            }else{
                pDialog = new ProgressDialog(ModificaLegaActivity.this);
                pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            }

            // Starts the network phase with no error recorded; only the catch blocks in
            // doInBackground set it to true.
            problemi = false;
        }

        @Override
        protected String doInBackground(String... args) {

            try{
                // Parsing cannot throw here, because the task only reaches this point after all
                // three strings matched \\d{1,9} in onPreExecute; the DaGame values are those the
                // spinners last wrote or the ones loaded for the league.
                result = controller.modificaLega(nome, usernameAdmin, Integer.parseInt(inizio), Integer.parseInt(fine), Integer.parseInt(membri), DaGame.idCompetizione, DaGame.idModalita, DaGame.usaCapitano, DaGame.modificatore, DaGame.idLega);
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
                    }
                });
                // Set on the worker thread and read in onPostExecute, which AsyncTask runs after
                // doInBackground returns; result keeps its initial 1 in this case.
                problemi = true;
            } catch (SocketTimeoutException | org.apache.http.conn.ConnectTimeoutException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)), Toast.LENGTH_LONG).show();
                    }
                });
                problemi = true;
            }
            // The string form goes to onPostExecute but is not read there; the long field result
            // drives the outcome.
            return String.valueOf(result);
        }

        @Override
        protected void onPostExecute(String finalResult) {
            // A connection problem produces two toasts: the specific one queued from
            // doInBackground and the generic modificaLegaKo one below.
            enableButtons();
            pDialog.dismiss();
            if(!problemi)
            {
                // Server codes: 0 shows modificaLegaOk, 2 modificaLegaUsernameInesistente, -1
                // creaLegaNomeGiaEsistente and -2 modificaLegaGiaIniziata; any other code shows no
                // message.
                if(result == 0){
                    Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.modificaLegaOk)), Toast.LENGTH_LONG).show();
                }else if(result == 2){
                    Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.modificaLegaUsernameInesistente)), Toast.LENGTH_LONG).show();
                }else if(result == -1) {
                    Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.creaLegaNomeGiaEsistente)), Toast.LENGTH_LONG).show();
                }else if(result == -2){
                    Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.modificaLegaGiaIniziata)), Toast.LENGTH_LONG).show();
                }
            }else{
                /**
                 * Problemi internet
                 */
                Toast.makeText(ModificaLegaActivity.this, Html.fromHtml(getString(R.string.modificaLegaKo)), Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Only the submit button is toggled; the fields and spinners stay editable while the request
     * runs.
     */
    private void disableButtons(){
        modificaLega.setClickable(false);
    }

    private void enableButtons(){
        modificaLega.setClickable(true);
    }

}
