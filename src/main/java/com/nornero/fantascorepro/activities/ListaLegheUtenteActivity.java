/*
 * Shows the leagues the logged-in user belongs to and opens a league's menu when one is tapped.
 * onCreate first checks the shared DaGame.idUtente. Without a positive id it logs out of Facebook
 * and returns to the splash screen. Otherwise it builds the toolbar, drawer and list, then starts
 * AttemptGetLegheUtente. That task clears the adapter, fetches the leagues off the UI thread and
 * hands them to displayDati, which fills the adapter and removes the loading footer. Drawer
 * positions, the help menu item and the back key lead to other screens, most of them finishing
 * this one.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.LegaAdapter;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.AttemptCreaAdapterTitolariRiserve;
import com.nornero.fantascorepro.utils.FantascoreUtil;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Visualizzazione delle leghe dell'utente
 *
 */
public class ListaLegheUtenteActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
    /**
     * Row shown at the foot of the list while leagues load; displayDati removes it once a result
     * arrives, whether or not the result holds any league.
     */
    private View loadMoreViewLeghe;
    private ListView listaLeghe;
    private LegaAdapter adapter;
    /**
     * List the adapter is built over in onCreate. The field is then pointed at a fresh list, so
     * rows reach the screen through adapter.add, not through this field.
     */
    private ArrayList<HashMap<String, String>> itemLega;
    /**
     * True from the start of a fetch until rows are shown or the fetch fails; it stays true when
     * the server returns an empty list.
     */
    private boolean loadingMore;
    /**
     * Set when a fetch returns no leagues; nothing in this class clears it again.
     */
    private boolean stopLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_leghe_utente);

        // A non-positive user id means there is no session, so the Facebook session is ended and
        // the user is sent to the splash screen. The SDK is initialized before LoginManager is
        // used.
        if(DaGame.idUtente<=0){
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(ListaLegheUtenteActivity.this,SplashScreenActivity.class));
            finish();
        }
        else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            FragmentDrawer drawerFragment = (FragmentDrawer)
                    getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            // Drawer taps come back to onDrawerItemSelected on this activity.
            drawerFragment.setDrawerListener(this);
            getSupportActionBar().setTitle("");
            TextView title = (TextView) findViewById(R.id.toolbar_title);
            title.setText(getString(R.string.listaLegaLblTitolo));

            listaLeghe = (ListView) findViewById(R.id.lisLeghe);
            itemLega=new ArrayList<>();
            adapter = new LegaAdapter(this, itemLega);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadMoreViewLeghe = inflater.inflate(R.layout.row_load_more, null, false);
            // The footer is added before setAdapter because older ListView versions accept footers
            // only before an adapter is set.
            listaLeghe.addFooterView(loadMoreViewLeghe);
            listaLeghe.setAdapter(adapter);
            itemLega = new ArrayList<>();
            loadingMore=false;

            // The task's results reach onPostExecute on the UI thread only after onCreate returns,
            // so the listener below is already attached when rows appear.
            new AttemptGetLegheUtente().execute();
            addListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The shared DaGame.classeHelp is set before help opens. This screen then finishes, so it
        // is not left on the back stack.
        if (id == R.id.imgHomeHelp) {
            DaGame.classeHelp=ListaLegheUtenteActivity.class;
            Intent i = new Intent(ListaLegheUtenteActivity.this , HelpActivity.class);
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
     * Maps a drawer position to a destination. Position 4 has no case, so it and any unlisted
     * position do nothing here. Positions 1 and 13 run tasks instead of starting an activity, and
     * they and position 8 leave this screen open.
     */
    private void displayView(int position) {
        Intent i;
        switch (position){
            case 0:
                i = new Intent(ListaLegheUtenteActivity.this, MainActivity.class);
                startActivity(i);
                finish();
                break;
            case 1:
                new GestioneSquadreNoLega(ListaLegheUtenteActivity.this).execute();
                break;
            case 2:
                i = new Intent(ListaLegheUtenteActivity.this, CreaLegaActivity.class);
                startActivity(i);
                finish();
                break;
            case 3:
                i = new Intent(ListaLegheUtenteActivity.this, SmistaCreaSquadraActivity.class);
                startActivity(i);
                finish();
                break;
            case 5:
                i = new Intent(ListaLegheUtenteActivity.this, ClassificaLegaActivity.class);
                startActivity(i);
                finish();
                break;
            case 6:
                i = new Intent(ListaLegheUtenteActivity.this, ClassificaGeneraleActivity.class);
                startActivity(i);
                finish();
                break;
            case 7:
                i = new Intent(ListaLegheUtenteActivity.this, SmistaInviaFormazioneActivity.class);
                startActivity(i);
                finish();
                break;
            case 8:
                i = new Intent(ListaLegheUtenteActivity.this, SmistaVediFormazioniActivity.class);
                startActivity(i);
                break;
            case 9:
                i = new Intent(ListaLegheUtenteActivity.this, SmistaInserisciPronosticoActivity.class);
                startActivity(i);
                finish();
                break;
            case 10:
                i = new Intent(ListaLegheUtenteActivity.this, SmistaVediPronosticiActivity.class);
                startActivity(i);
                finish();
                break;
            case 11:
                i = new Intent(ListaLegheUtenteActivity.this, StatisticheActivity.class);
                startActivity(i);
                finish();
                break;
            case 12:
                i = new Intent(ListaLegheUtenteActivity.this, StatisticheOldActivity.class);
                startActivity(i);
                finish();
                break;
            case 13:
                new AsyncGoProfilo(ListaLegheUtenteActivity.this).execute();
                break;
        }
    }
    /**
     * Aggiunta del listener al click dell'utente per vedere il menu della lega
     */
    public void addListeners() {
        listaLeghe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View arg1, int position,long arg3) {
                HashMap<String, String> item = (HashMap<String, String>) av.getItemAtPosition(position);
                // the loading footer carries no league
                if (item == null) {
                    return;
                }
                // The tapped row goes only to showMenuLega; the task that follows receives just
                // the activity.
                FantascoreUtil.showMenuLega(ListaLegheUtenteActivity.this, item);
                new AttemptCreaAdapterTitolariRiserve(ListaLegheUtenteActivity.this).execute();
            }
        });
    }
    @Override
    public void onBackPressed(){
        back();
    }
    /** Vai alla Activity MainActivity */
    private void back(){
        Intent i = new Intent(ListaLegheUtenteActivity.this,MainActivity.class);
        startActivity(i);
        finish();
    }


    /**
     * With three leagues, each map is added in order, the list redraws once and loadingMore drops
     * to false. With none, stopLoading is set and loadingMore stays true. The footer is removed in
     * both cases, so an empty result leaves an empty list with no loading row.
     */
    private void displayDati(ArrayList<HashMap<String,String>> arr){
        if (arr.size() == 0) {
            stopLoading = true;
        } else {
            for (int i = 0; i < arr.size(); i++) {
                adapter.add(arr.get(i));
            }
            adapter.notifyDataSetChanged();
            loadingMore = false;
        }
        listaLeghe.removeFooterView(loadMoreViewLeghe);
    }

    /**Visualizza le leghe a cui l'utente partecipa*/
    private class AttemptGetLegheUtente extends AsyncTask<String, String, String> {
        private boolean problemi;
        private ArrayList<HashMap<String,String>> result;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch, so the adapter is emptied and problemi is
            // reset before doInBackground can set it.
            adapter.clear();
            loadingMore = true;
            problemi = false;
        }

        @Override
        protected String doInBackground(String... args)  {
            LegaController ll=new LegaController();
            try {
                // The user id comes from the shared DaGame.idUtente, which onCreate checked as
                // positive before starting this task.
                result=ll.getLegheUtente(DaGame.idUtente,0);
            } catch (UnsupportedEncodingException |ClientProtocolException e) {
                // publishProgress passes the message to onProgressUpdate on the UI thread, because
                // a Toast cannot be shown from this background thread.
                publishProgress(getString(R.string.connessioneErrore));
                problemi = true;
                loadingMore = false;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                publishProgress(getString(R.string.connessioneLenta));
                problemi = true;
                loadingMore = false;
            }
            // onPostExecute does not read the returned string; success is signalled through
            // problemi and result.
            return "OK";
        }

        /** Mostra sul thread UI i messaggi di errore della connessione */
        @Override
        protected void onProgressUpdate(String... values) {
            Toast.makeText(ListaLegheUtenteActivity.this,Html.fromHtml(values[0]), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String row) {
            // On failure the user sees two toasts: the specific one from onProgressUpdate, then
            // this generic connection error.
            if(!problemi) {
                displayDati(result);
            } else {
                Toast.makeText(ListaLegheUtenteActivity.this,Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }

    }
}
