/*
 * Home screen after login. It sends a user with no id back to the splash screen; otherwise it
 * builds the toolbar, the navigation drawer and the league list, then starts three background
 * loads. AttemptGetSituazioneUtente fills the news and top-link texts from tagged sections of
 * DaGame.news. AttemptGetLegheUtente fills the league list through displayDati.
 * AttemptCreaAdapterTitolariRiserveNoLega builds the starter and reserve adapters, which
 * displayDatiAdapterNoLega stores in DaGame. The session lives in DaGame's static fields, which
 * this activity saves to and restores from the instance bundle, and drawer positions and bottom
 * buttons route through displayView to other screens.
 */
package com.nornero.fantascorepro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.InserisciFormazioneAdapter;
import com.nornero.fantascorepro.adapters.LegaAdapter;
import com.nornero.fantascorepro.controllers.HomeController;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.model.SituazioneUtenteDTO;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.AttemptCreaAdapterTitolariRiserve;
import com.nornero.fantascorepro.utils.FantascoreUtil;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Receives drawer selections through onDrawerItemSelected. The views used by the listeners and
 * tasks are looked up only on the logged-in branch of onCreate, so all of them assume that branch
 * ran.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener{

    private ServiceConnection mServiceConn;

    //COSTRUTTORI DATI
    private ArrayList<HashMap<String, String>> itemLega;

    //PULSANTI
    private LinearLayout layClassifica;
    private LinearLayout layImpostazioni;
    private LinearLayout layLike;
    private LinearLayout layShare;

    //LISTE
    private ListView listaLeghe;

    //TEXTVIEW
    TextView news;
    TextView top;

    //ADAPTERS
    private LegaAdapter adapter;

    //FLAG
    private boolean stopLoading;
    private boolean loadingMore;

    //VIEW
    private View loadMoreViewLeghe;

    //ALTRI
    public String topString;
    public String topTitolo;
    TextView titolo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // DaGame keeps its state in static fields. They are rebuilt from the bundle when the
        // activity is recreated, before the logged-in user is checked.
        if (savedInstanceState != null) {
            DaGame.restoreFromBundle(savedInstanceState);
        }

        // A user id of zero or less means there is no session. The Facebook login is cleared so
        // the splash screen starts logged out, and finish() drops this screen, so none of the
        // setup below runs.
        if (DaGame.idUtente <= 0) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            Intent intent = new Intent(MainActivity.this, SplashScreenActivity.class);
            startActivity(intent);
            finish();
        } else {
            //pulsanti
            layClassifica = (LinearLayout) findViewById(R.id.layClassifica);
            // Hidden until displayDati receives at least one league.
            layClassifica.setVisibility(LinearLayout.INVISIBLE);
            layShare = (LinearLayout) findViewById(R.id.layShare);
            layLike = (LinearLayout) findViewById(R.id.layLike);
            layImpostazioni = (LinearLayout) findViewById(R.id.layImpostazioni);

            //textview
            news = (TextView) findViewById(R.id.news);
            // The scrolling movement method lets long text scroll inside the view. Both texts stay
            // gone until AttemptGetSituazioneUtente finds their tagged sections in the news
            // string.
            news.setMovementMethod(new ScrollingMovementMethod());
            news.setVisibility(TextView.GONE);
            top = (TextView) findViewById(R.id.top);
            top.setMovementMethod(new ScrollingMovementMethod());
            top.setVisibility(TextView.GONE);

            //universal image loader
            DaGame.defaultOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(500)).cacheInMemory(true).cacheOnDisc(true).build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(DaGame.defaultOptions).build();
            // ImageLoader is a process-wide singleton, and it must be initialised before any image
            // is displayed through it.
            ImageLoader.getInstance().init(config);

            //situazione utente
            AttemptGetSituazioneUtente situazioneUtente = new AttemptGetSituazioneUtente(MainActivity.this);
            // Runs off the UI thread; its onPostExecute fills the news and top views looked up
            // above.
            situazioneUtente.execute();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            // setUp ties the drawer to the layout and the toolbar. The listener set on the next
            // line sends each selection to displayView.
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);

            // The action bar title is blanked, and the username is written into the custom
            // toolbar_title view instead.
            getSupportActionBar().setTitle("");

            ((TextView) findViewById(R.id.toolbar_title)).setText(DaGame.username);

            //LISTA LEGHE
            listaLeghe = (ListView) findViewById(R.id.lisLeghe);

            itemLega = new ArrayList<HashMap<String, String>>();
            // The adapter is built over this list. Later rows reach it only through adapter.add in
            // displayDati.
            adapter = new LegaAdapter(this, itemLega);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadMoreViewLeghe = inflater.inflate(R.layout.row_load_more, null, false);
            // The load-more footer is added before setAdapter, as ListView on older platform
            // versions requires. It stays until displayDati removes it after the first load.
            listaLeghe.addFooterView(loadMoreViewLeghe);
            listaLeghe.setAdapter(adapter);
            itemLega = new ArrayList<HashMap<String, String>>();

            // loadingMore is true while a load task runs. Each task's onPreExecute sets it, and
            // its result or error path clears it.
            this.loadingMore = false;

            AttemptGetLegheUtente getLegheUtente = new AttemptGetLegheUtente();
            // Clears the adapter, then fetches the user's leagues starting from offset zero.
            getLegheUtente.execute();

            AttemptCreaAdapterTitolariRiserveNoLega getAdapterNoLega = new AttemptCreaAdapterTitolariRiserveNoLega();
            // Fetches, with 0 and the user id, the formation that belongs to no league, and stores
            // its adapters in DaGame.
            getAdapterNoLega.execute();

            // Listeners are attached only after the list and the text views above have been found,
            // because each listener dereferences those fields.
            this.addListeners();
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        if (item.getItemId() == R.id.imgHomeHelp) {
            // The calling class is stored in DaGame.classeHelp before this screen is finished.
            DaGame.classeHelp = MainActivity.class;
            Intent intent = new Intent(MainActivity.this, HelpActivity.class);
            startActivity(intent);
            finish();
        }
        // The superclass still handles every item, including the help item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Maps a drawer position to an action. Positions 1 and 13 run background tasks and keep this
     * activity, 8 opens the formation viewer without finishing, and every other position from 2 to
     * 12 starts its screen and finishes this one. Position 0 and any value above 13 reach default
     * and do nothing. The ranking button reuses this with position 5.
     */
    private void displayView(int position) {
        switch (position) {
            case 1:
                // INSERISCI SQUADRA
                GestioneSquadreNoLega gestioneSquadre = new GestioneSquadreNoLega(MainActivity.this);
                gestioneSquadre.execute();
                break;
            case 2:
                // CREA LEGA
                Intent intent = new Intent(MainActivity.this, CreaLegaActivity.class);
                startActivity(intent);
                finish();
                break;
            case 3:
                // UNISCITI A LEGA
                Intent intent1 = new Intent(MainActivity.this, SmistaCreaSquadraActivity.class);
                startActivity(intent1);
                finish();
                break;
            case 4:
                // LISTA LEGHE UTENTE
                Intent intent4 = new Intent(MainActivity.this, ListaLegheUtenteActivity.class);
                startActivity(intent4);
                finish();
                break;
            case 5:
                // VAI A CLASSIFICA LEGA
                Intent intent2 = new Intent(MainActivity.this, ClassificaLegaActivity.class);
                startActivity(intent2);
                finish();
                break;
            case 6:
                // VAI A CLASSIFICA GENERALE
                Intent intent6 = new Intent(MainActivity.this, ClassificaGeneraleActivity.class);
                startActivity(intent6);
                finish();
                break;
            case 7:
                // INSERISCI FORMAZIONE
                Intent intent3 = new Intent(MainActivity.this, SmistaInviaFormazioneActivity.class);
                startActivity(intent3);
                finish();
                break;
            case 8:
                // VEDI FORMAZIONI
                Intent intent9 = new Intent(MainActivity.this, SmistaVediFormazioniActivity.class);
                startActivity(intent9);
                break;
            case 9:
                // INSERISCI PRONOSTICO
                Intent intent5 = new Intent(MainActivity.this, SmistaInserisciPronosticoActivity.class);
                startActivity(intent5);
                finish();
                break;
            case 10:
                // VEDI PRONOSTICO
                Intent intent7 = new Intent(MainActivity.this, SmistaVediPronosticiActivity.class);
                startActivity(intent7);
                finish();
                break;
            case 11:
                // STATISTICHE UTENTE
                Intent intent8 = new Intent(MainActivity.this, StatisticheActivity.class);
                startActivity(intent8);
                finish();
                break;
            case 12:
                // STATISTICHE UTENTE OLD
                Intent intentOld = new Intent(MainActivity.this, StatisticheOldActivity.class);
                startActivity(intentOld);
                finish();
                break;
            case 13:
                // PROFILO
                AsyncGoProfilo goProfilo = new AsyncGoProfilo(MainActivity.this);
                goProfilo.execute();
                break;
            default:
                break;
        }

    }

    public void addListeners(){
        listaLeghe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idDesc) {
                // While the load-more footer is still attached, clicking it returns null here,
                // because the footer was added without data: it carries no league.
                HashMap<String, String> lega = (HashMap<String, String>)parent.getItemAtPosition(position);
                if (lega == null) {
                    return;
                }
                // Shows the league menu for the clicked row's map, then starts
                // AttemptCreaAdapterTitolariRiserve with this activity as its context.
                FantascoreUtil.showMenuLega(MainActivity.this, lega);
                AttemptCreaAdapterTitolariRiserve createAdapter = new AttemptCreaAdapterTitolariRiserve(MainActivity.this);
                createAdapter.execute();
            }
        });
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topString stays null until AttemptGetSituazioneUtente finds a <TOP> section, so
                // a click before that does nothing.
                if (topString != null){
                    top.setVisibility(TextView.VISIBLE);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(topString));
                    startActivity(browserIntent);
                }
            }
        });

        layShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "https://lh3.googleusercontent.com/ef8i9WwaRLJ4mlQwcgl45-XpJ0-TuAPaiF9qTGPRhpfo5Gvemwfe0_CDN-JPSDPW5Xs=w300-rw");
                // The invitation string and the store link are joined into one shared text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitoFb).concat("https://play.google.com/store/apps/details?id=com.nornero.fantascorepro"));
                Intent chooserIntent = Intent.createChooser(sendIntent, "");
                // NEW_TASK makes the chosen app start in a task of its own.
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooserIntent);
            }
        });

        layLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.nornero.fantascorepro"));
                startActivity(browserIntent);
            }
        });

        layImpostazioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button opens the profile the same way as drawer position 13.
                AsyncGoProfilo goProfilo = new AsyncGoProfilo(MainActivity.this);
                goProfilo.execute();
            }
        });

        layClassifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 5 opens the league ranking screen and finishes this one.
                displayView(5);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The superclass saves view state first. DaGame's static session goes into the same
        // bundle, so onCreate or onRestoreInstanceState can rebuild it once the process has been
        // recreated and the statics are empty.
        DaGame.storeOnBundle(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same bundle that onCreate has already read when the activity was recreated.
        DaGame.restoreFromBundle(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this home screen
        // stays alive rather than returning to an earlier screen.
        this.moveTaskToBack(true);
    }

    // I TOAST VANNO MOSTRATI SUL THREAD UI, ANCHE SE RICHIESTI DAI TASK IN BACKGROUND
    private void mostraToast(final int messaggio) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The string resource is parsed as HTML, so any markup in the message is rendered
                // as formatting.
                Toast.makeText(MainActivity.this, Html.fromHtml(getString(messaggio)), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called from onPostExecute, on the UI thread. An empty result sets stopLoading and leaves the
     * ranking button hidden. Otherwise each map is appended in order; for example, three leagues
     * add three rows after any existing ones and make the button visible. The footer is removed in
     * both cases, so it does not come back in this activity.
     */
    private void displayDati(ArrayList<HashMap<String, String>> result){
        if (result.size() == 0) {
            this.stopLoading = true;
        } else {
            layClassifica.setVisibility(LinearLayout.VISIBLE);
            for (int i = 0; i < result.size(); i++) {
                adapter.add(result.get(i));
            }
            adapter.notifyDataSetChanged();
            loadingMore = false;
        }
        listaLeghe.removeFooterView(loadMoreViewLeghe);
    }

    /**
     * Splits a formation into starters and reserves and stores both adapters in DaGame. A
     * non-empty result must hold at least 18 entries: indices 0 to 10 become the 11 starters and
     * 11 to 17 the 7 reserves, and entries past 17 are ignored. Only the id, ruolo and nome keys
     * are copied into fresh maps. An empty result still stores two empty adapters, so later
     * readers find empty lists rather than older adapters, and it sets stopLoading.
     */
    private void displayDatiAdapterNoLega(ArrayList<HashMap<String, String>> result){
        InserisciFormazioneAdapter adapterTitolari;
        InserisciFormazioneAdapter adapterRiserve;

        if (result.size() != 0) {
            ArrayList<HashMap<String, String>> copy = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> copyRiserve = new ArrayList<HashMap<String, String>>();

            adapterTitolari = new InserisciFormazioneAdapter(this, copy);
            adapterRiserve = new InserisciFormazioneAdapter(this, copyRiserve);

            for(int i=0; i<11; i++){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", result.get(i).get("id"));
                map.put("ruolo", result.get(i).get("ruolo"));
                map.put("nome", result.get(i).get("nome"));
                adapterTitolari.add(map);
            }

            for(int i=11; i<18; i++){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", result.get(i).get("id"));
                map.put("ruolo", result.get(i).get("ruolo"));
                map.put("nome", result.get(i).get("nome"));
                adapterRiserve.add(map);
            }

            DaGame.adapterTitolariNoLega = adapterTitolari;
            DaGame.adapterRiserveNoLega = adapterRiserve;
        } else {

            ArrayList<HashMap<String, String>> copy = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> copyRiserve = new ArrayList<HashMap<String, String>>();

            adapterTitolari = new InserisciFormazioneAdapter(this, copy);
            adapterRiserve = new InserisciFormazioneAdapter(this, copyRiserve);

            DaGame.adapterTitolariNoLega = adapterTitolari;
            DaGame.adapterRiserveNoLega = adapterRiserve;

            stopLoading = true;
        }
        loadingMore = false;
    }

    /**
     * Loads the formation kept outside any league and hands it to displayDatiAdapterNoLega on the
     * UI thread.
     */
    private class AttemptCreaAdapterTitolariRiserveNoLega extends AsyncTask<String, String, String> {
        private ArrayList<HashMap<String, String>> resultNoLega;
        private boolean problemi;

        @Override
        protected void onPreExecute() {
            loadingMore = true;
            problemi = false;
        }

        @Override
        protected String doInBackground(String... arg0) {
            LegaController controller = new LegaController();
            try {
                // Only these four exceptions are caught. Each one shows its toast through
                // mostraToast, because this code runs off the UI thread, and sets problemi. The
                // method returns "OK" whatever happened, so onPostExecute decides by problemi
                // alone.
                resultNoLega = controller.getFormazioneNoLega(0, DaGame.idUtente);
            } catch (UnsupportedEncodingException e) {
                mostraToast(R.string.connessioneErrore);
                problemi = true;
                loadingMore=false;
            } catch (ClientProtocolException e) {
                mostraToast(R.string.connessioneErrore);
                problemi = true;
                loadingMore=false;
            } catch (SocketTimeoutException e) {
                mostraToast(R.string.connessioneLenta);
                problemi = true;
                loadingMore = false;
            } catch (ConnectTimeoutException e) {
                mostraToast(R.string.connessioneLenta);
                problemi = true;
                loadingMore = false;
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (!problemi){
                displayDatiAdapterNoLega(resultNoLega);
            } else {
                // On failure, the general connection message is shown here as well, after the
                // toast chosen in doInBackground.
                Toast.makeText(MainActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the user's leagues from offset zero and passes them to displayDati.
     */
    private class AttemptGetLegheUtente extends AsyncTask<String, String, String> {
        private ArrayList<HashMap<String, String>> result;
        private boolean problemi;

        @Override
        protected void onPreExecute() {
            // Clearing first stops a rerun from adding rows that are already in the list.
            adapter.clear();
            loadingMore = true;
            problemi = false;
        }

        @Override
        protected String doInBackground(String... arg0) {
            LegaController controller = new LegaController();
            try {
                // The error handling matches the no-league task: any of the four caught exceptions
                // sets problemi, which makes onPostExecute skip displayDati.
                result = controller.getLegheUtente(DaGame.idUtente, 0);
            } catch (UnsupportedEncodingException e) {
                mostraToast(R.string.connessioneErrore);
                problemi = true;
                loadingMore=false;
            } catch (ClientProtocolException e) {
                mostraToast(R.string.connessioneErrore);
                problemi = true;
                loadingMore=false;
            } catch (SocketTimeoutException e) {
                mostraToast(R.string.connessioneLenta);
                problemi = true;
                loadingMore = false;
            } catch (ConnectTimeoutException e) {
                mostraToast(R.string.connessioneLenta);
                problemi = true;
                loadingMore = false;
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (!problemi){
                displayDati(result);
            } else {
                Toast.makeText(MainActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the user's situation, then fills the news and top texts from tagged sections of
     * DaGame.news.
     */
    class AttemptGetSituazioneUtente extends AsyncTask<String, String, String> {
        private boolean problemi = false;
        private SituazioneUtenteDTO result;
        private HomeController controller = null;
        private Activity activity;

        public AttemptGetSituazioneUtente(Activity activity) {
            this.activity = activity;
            // Each task instance builds its own controller, which doInBackground then uses once.
            controller = new HomeController();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            problemi = false;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The returned DTO is kept in result, but onPostExecute reads DaGame.news rather
                // than result.
                result = controller.getSituazioneUtente();
            } catch (UnsupportedEncodingException e) {
                mostraToast(R.string.connessioneErrore);
                problemi = true;
            } catch (ClientProtocolException e) {
                mostraToast(R.string.connessioneErrore);
                problemi = true;
            } catch (SocketTimeoutException e) {
                mostraToast(R.string.connessioneLenta);
                problemi = true;
            } catch (ConnectTimeoutException e) {
                mostraToast(R.string.connessioneLenta);
                problemi = true;
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String url) {
            if (!problemi){
                // substringBetween returns the text between the first occurrence of the tag and
                // the next one. It returns null if the tag is not found twice or DaGame.news is
                // null; for example, "<RIS>Ciao<RIS>" yields "Ciao".
                String ris = StringUtils.substringBetween(DaGame.news, "<RIS>", "<RIS>");
                topTitolo = StringUtils.substringBetween(DaGame.news, "<TOPTIT>", "<TOPTIT>");
                topString = StringUtils.substringBetween(DaGame.news, "<TOP>", "<TOP>");
                if (ris != null) {
                    news.setVisibility(TextView.VISIBLE);
                    // The section is rendered as HTML, so its markup shows as formatting in the
                    // scrolling view.
                    news.setText(Html.fromHtml(ris));
                }
                // The top link is shown only when a <TOP> section exists, and it is labelled with
                // the <TOPTIT> section, without which it is not shown.
                if (topString != null && topTitolo != null){
                    top.setVisibility(TextView.VISIBLE);
                    top.setText(Html.fromHtml(topTitolo));
                }
            }
        }
    }
}
