/*
 * Lets a logged-in user choose where to send a lineup: a league lineup, after the user's leagues
 * are loaded from the server into a list, or a general lineup that opens
 * InserisciFormazioneActivity. In onCreate, a user id of zero or below sends the user back to the
 * splash screen after a Facebook logout. When FantascoreUtil.dataInsValida() is false and
 * DaGame.pubblicita is zero, no layout is set and a dialog offers the remove_ads in-app product
 * through Google Play Billing instead. Purchases run from purchase to initiatePurchase, then the
 * billing flow, onPurchasesUpdated and handlePurchases, and end in acknowledge or consume
 * callbacks that run AggiornaProdottoComprato. State is shared through static DaGame fields, such
 * as the billing client and the selected league, and through the static PRODUCT_ID, which
 * handlePurchases uses to filter purchases.
 */
package com.nornero.fantascorepro.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.adapters.LegaAdapter;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.utils.AggiornaProdottoComprato;
import com.nornero.fantascorepro.utils.AsyncGoProfilo;
import com.nornero.fantascorepro.utils.AttemptCreaAdapterTitolariRiserve;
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
 * Implements FragmentDrawer.FragmentDrawerListener so drawer taps reach onDrawerItemSelected.
 * Implements PurchasesUpdatedListener because the activity is passed to setListener on each
 * billing client it builds. Its own onConsumeResponse is separate from the consumeListener field
 * that the consumeAsync calls below use.
 */
public class SmistaInviaFormazioneActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, PurchasesUpdatedListener, ConsumeResponseListener {
    private ListView lisLeghe;
    private Button formazioneLega, formazioneGenerale;
    private TextView lblSelezionaLega;
    private LegaAdapter adapter;
    /**
     * League rows as string maps, keyed by names such as id, nome, inizio, fine and attuale, which
     * the list click handler reads back.
     */
    private ArrayList<HashMap<String, String>> itemLega;
    /**
     * loadingMore is true while a league fetch runs and goes false on failure or after rows are
     * added. stopLoading is set when displayDati receives an empty list.
     */
    private boolean loadingMore, stopLoading;
    /**
     * SKU of the purchase in progress. handlePurchases acts only on purchases whose sku equals it,
     * and the acknowledge and consume callbacks pass it to AggiornaProdottoComprato.
     */
    public static String PRODUCT_ID="";
    private CallbackManager  sCallbackManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCallbackManager = CallbackManager.Factory.create();
        // A user id of zero or below means no session. The Facebook SDK is initialised so
        // LoginManager can log out, then the splash screen opens and this activity finishes
        // without inflating a layout.
        if (DaGame.idUtente<=0){
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(SmistaInviaFormazioneActivity.this, SplashScreenActivity.class));
            finish();
        }else {
        // The normal screen appears when dataInsValida() returns true or pubblicita is non-zero.
        // Otherwise only the purchase dialog is shown, and lisLeghe, the buttons and the adapter
        // are never set up.
        if (FantascoreUtil.dataInsValida() || DaGame.pubblicita!=0) {
            setContentView(R.layout.activity_smista_invia_formazione);
            TextView lblIstruzioni = (TextView) findViewById(R.id.lblIstruzioni);
            lblIstruzioni.setText(Html.fromHtml(this.getString(R.string.smistaInserisciFormazioneLblIstruzioni)));
            lisLeghe = (ListView) findViewById(R.id.lisLeghe);
            itemLega = new ArrayList <HashMap<String, String>>();
            adapter = new LegaAdapter(SmistaInviaFormazioneActivity.this, itemLega);
            lisLeghe.setAdapter(adapter);
            itemLega = new ArrayList <HashMap<String, String>>();
            loadingMore = false;
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);
            // The default action bar title is blanked because the title text goes into the
            // toolbar_title view instead.
            getSupportActionBar().setTitle("");
            TextView lblTitolo = (TextView) findViewById(R.id.toolbar_title);
            lblTitolo.setText(getString(R.string.inserisciFormazioneLblTitolo));
            lblSelezionaLega = (TextView) findViewById(R.id.lblSelezionaLega);
            lblSelezionaLega.setText(getString(R.string.smistaPronosticiLblSelezionaLega));
            // Stays invisible until displayDati adds at least one league row.
            lblSelezionaLega.setVisibility(View.INVISIBLE);
            // Must run after setContentView, since addListener looks up both buttons with
            // findViewById.
            addListener();
        }else {
            // The client is stored in DaGame so purchase, handlePurchases and onDestroy all use
            // the same instance. enablePendingPurchases is required by the billing library before
            // build, and this activity receives the purchase updates.
            DaGame.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            DaGame.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Once connected, owned in-app purchases are read from the library's cache and
                    // passed to handlePurchases, which acts only on those matching PRODUCT_ID.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        Purchase.PurchasesResult queryPurchases = DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        List<Purchase> list = queryPurchases.getPurchasesList();
                        if (list != null && list.size() > 0){
                            handlePurchases(list);
                        }
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
            // Built from the alert_si_no layout, with the yes button relabelled as buy and the no
            // button as cancel. setCancelable(false) stops a touch outside from closing it.
            final Dialog dialog = new Dialog(SmistaInviaFormazioneActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_si_no);
            TextView titolo = (TextView) dialog.findViewById(R.id.titolo);
            titolo.setText(getString(R.string.alertAttenzione));
            TextView messaggio = (TextView) dialog.findViewById(R.id.messaggio);
            messaggio.setText(getString(R.string.provaScaduta));
            dialog.setCancelable(false);
            Button acquista = (Button) dialog.findViewById(R.id.dialogButtonSi);
            acquista.setText(getString(R.string.acquista));
            acquista.setTransformationMethod(null);
            acquista.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Starts buying remove_ads. The result comes back through onPurchasesUpdated,
                    // not through this call.
                    purchase("remove_ads");
                }
            });
            Button indietro = (Button) dialog.findViewById(R.id.dialogButtonNo);
            indietro.setText(getString(R.string.annulla));
            indietro.setTransformationMethod(null);
            indietro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Declining returns to MainActivity and finishes this screen, because no
                    // lineup layout was set up here.
                    startActivity(new Intent(SmistaInviaFormazioneActivity.this, MainActivity.class));
                    finish();
                }
            });
            dialog.show();
            FantascoreUtil.setFullScreen(dialog, SmistaInviaFormazioneActivity.this,90,60);
            // Back is handled like the cancel button: dismiss, open MainActivity, finish.
            // Returning true for every key code consumes all key events while the dialog is
            // showing.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        startActivity(new Intent(SmistaInviaFormazioneActivity.this, MainActivity.class));
                        finish();
                    }
                    return true;
                }
            });}
        }
    }
    /**
     * Buys codice. If the shared client is ready, the purchase starts at once. Otherwise a new
     * client is built and connected, and the purchase starts only when setup returns OK; any other
     * setup result ends the call with nothing else done.
     */
    public void purchase(final String codice) {
        if (DaGame.billingClient.isReady()) {
            // PRODUCT_ID is set before the flow starts so handlePurchases can match the purchase
            // that comes back.
            PRODUCT_ID =codice;
            initiatePurchase(codice);
        } else {
            DaGame.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            DaGame.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        PRODUCT_ID =codice;
                        initiatePurchase(codice);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }
    /**
     * Looks up SkuDetails for the single SKU codice and launches the Play billing flow with the
     * first item returned. If the query result is not OK, or the list is null or empty, no flow
     * starts.
     */
    private void initiatePurchase(final String codice) {
        List<String> skuList = new ArrayList<>();
        SkuDetailsParams.Builder params;
        PRODUCT_ID =codice;
        skuList.add(codice);
        params = SkuDetailsParams.newBuilder();
        // Both branches request the INAPP type, so every code, remove_ads included, is queried as
        // a one-time product.
        if(codice.equals("remove_ads")){
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }
        DaGame.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0))
                               .build();
                        // launchBillingFlow needs an Activity to host the Play screen. The outcome
                        // arrives later in onPurchasesUpdated.
                        DaGame.billingClient.launchBillingFlow(SmistaInviaFormazioneActivity.this,flowParams);
                    }
                }
            }
        });
    }
    /**
     * On OK with a non-null list, the new purchases are handled. On ITEM_ALREADY_OWNED, the cached
     * owned in-app purchases are fetched and handled, so an earlier purchase can still be
     * acknowledged or consumed. Any other code, such as USER_CANCELED, leads to no action.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Purchase.PurchasesResult queryAlreadyPurchasesResult = DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List <Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if(alreadyPurchases!=null){
                handlePurchases(alreadyPurchases);
            }
        }
    }
    /**
     * After a successful acknowledgement, runs AggiornaProdottoComprato with PRODUCT_ID, the value
     * 1 and this activity. A failed acknowledgement does nothing.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                AggiornaProdottoComprato agg = new AggiornaProdottoComprato(PRODUCT_ID,1,SmistaInviaFormazioneActivity.this);
                agg.execute();
            }
        }
    };
    /**
     * For each purchase whose sku equals PRODUCT_ID and whose state is PURCHASED, either consumes
     * or acknowledges it; PENDING and other states are skipped. For remove_ads, an unacknowledged
     * purchase is acknowledged and an acknowledged one is consumed; for any other sku the choice
     * is the other way round. Example: a new remove_ads purchase arrives unacknowledged, goes to
     * acknowledgePurchase, and ackPurchase then runs AggiornaProdottoComprato.
     */
    void handlePurchases(List<Purchase> purchases) {
        for(Purchase purchase : purchases) {
            // Comparing through PRODUCT_ID means purchases of other SKUs in the list are left
            // alone, even when onBillingSetupFinished passes every owned purchase.
            if(PRODUCT_ID.equals(purchase.getSku())) {
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if(purchase.isAcknowledged()) {
                        if(PRODUCT_ID.equals("remove_ads")){
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            DaGame.billingClient.consumeAsync(consumeParams, consumeListener);
                        }else {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            DaGame.billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                        }
                    } else {
                        if(PRODUCT_ID.equals("remove_ads")){
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            DaGame.billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                        }else {
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            DaGame.billingClient.consumeAsync(consumeParams, consumeListener);
                        }
                    }
                }
            }
        }
    }

    // Listener di consumeAsync
    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        // On a successful consume, runs AggiornaProdottoComprato with PRODUCT_ID and 1, the same
        // as ackPurchase. Failed consumes are ignored.
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                AggiornaProdottoComprato agg = new AggiornaProdottoComprato(PRODUCT_ID,1,SmistaInviaFormazioneActivity.this);
                agg.execute();
            }
        }
    };
    /**
     * Same handling as consumeListener. The consumeAsync calls in this class pass consumeListener,
     * not the activity.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            AggiornaProdottoComprato agg = new AggiornaProdottoComprato(PRODUCT_ID,1,SmistaInviaFormazioneActivity.this);
            agg.execute();
        }
    }

    /**
     * Ends the connection of whichever client DaGame holds. The null check covers launches where
     * no client was ever built, such as the normal screen path.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(DaGame.billingClient != null) {
            DaGame.billingClient.endConnection();
        }
    }

    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The help icon stores this class in DaGame.classeHelp, then opens HelpActivity and finishes
     * this screen. Other items fall through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.imgHomeHelp){
            DaGame.classeHelp =SmistaInviaFormazioneActivity.class;
            startActivity(new Intent(SmistaInviaFormazioneActivity.this, HelpActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Maps drawer positions to screens. Most targets finish this activity, but position 8 leaves
     * it on the back stack. Positions 1 and 13 run AsyncTasks that are given this activity.
     * Position 7 and any unlisted value do nothing.
     */
    private void displayView(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, MainActivity.class));
                finish();
                break;
            case 1:
                GestioneSquadreNoLega ges =new GestioneSquadreNoLega(SmistaInviaFormazioneActivity.this);
                ges.execute();
                break;
            case 2:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, CreaLegaActivity.class));
                finish();
                break;
            case 3:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, PartecipaLegaActivity.class));
                finish();
                break;
            case 4:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, ListaLegheUtenteActivity.class));
                finish();
                break;
            case 5:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, ClassificaLegaActivity.class));
                finish();
                break;
            case 6:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, ClassificaGeneraleActivity.class));
                finish();
                break;
            case 8:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, SmistaVediFormazioniActivity.class));
                break;
            case 9:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, SmistaInserisciPronosticoActivity.class));
                finish();
                break;
            case 10:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, SmistaVediPronosticiActivity.class));
                finish();
                break;
            case 11:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, StatisticheActivity.class));
                finish();
                break;
            case 12:
                startActivity(new Intent(SmistaInviaFormazioneActivity.this, StatisticheOldActivity.class));
                finish();
                break;
            case 13:
                AsyncGoProfilo goProfilo=new AsyncGoProfilo(SmistaInviaFormazioneActivity.this);
                goProfilo.execute();
                break;
        }
    }
    private void addListener() {
        // A tap on a league row copies its fields into DaGame statics before deciding whether a
        // lineup may be entered, so later screens read the selected league from there.
        lisLeghe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                // value, so every row must carry all of these numeric keys.
                DaGame.idLega = Integer.parseInt(map.get("id"));
                DaGame.idAdmin = Integer.parseInt(map.get("idAdmin"));
                DaGame.nomeLega= map.get("nome");
                DaGame.giornataInizioLega= Integer.parseInt(map.get("inizio"));
                DaGame.giornataFineLega= Integer.parseInt(map.get("fine"));
                DaGame.giornataAttualeLega = Integer.parseInt(map.get("attuale"));
                DaGame.idSquadraUtente = Integer.parseInt(map.get("idSquadra"));
                DaGame.modulo = map.get("modulo");
                DaGame.usernameAdmin = map.get("usernameadmin");
                DaGame.membri= Integer.parseInt(map.get("membri"));
                DaGame.idCompetizione= Integer.parseInt(map.get("idCompetizione"));
                DaGame.esisteCalendario=Integer.parseInt(map.get("esisteCalendario"));
                DaGame.idModalita=Integer.parseInt(map.get("idModalita"));
                DaGame.usaCapitano = Integer.parseInt(map.get("capitano"));
                // A lineup is allowed only when giornataReale lies within inizio to fine,
                // inclusive. Example: with inizio 5 and fine 20, giornataReale 20 sets mode 1 and
                // runs AttemptCreaAdapterTitolariRiserve; 21 shows competizioneTerminata and 4
                // shows competizioneNonIniziata.
                if(DaGame.giornataReale<=DaGame.giornataFineLega && DaGame.giornataReale>=DaGame.giornataInizioLega) {
                    // Mode 1 marks a league lineup; the general button sets mode 2.
                    DaGame.idModalitaFormazione=1;
                    AttemptCreaAdapterTitolariRiserve attempt= new AttemptCreaAdapterTitolariRiserve(SmistaInviaFormazioneActivity.this);
                    attempt.execute();
                }else if(DaGame.giornataReale>DaGame.giornataFineLega){
                    Toast.makeText(SmistaInviaFormazioneActivity.this,Html.fromHtml(getString(R.string.competizioneTerminata)),  Toast.LENGTH_LONG).show();
                }else if(DaGame.giornataReale<DaGame.giornataInizioLega){
                    Toast.makeText(SmistaInviaFormazioneActivity.this,Html.fromHtml(getString(R.string.competizioneNonIniziata)),  Toast.LENGTH_LONG).show();
                }
            }
        });
        formazioneLega = (Button) findViewById(R.id.formazioneLega);
        formazioneLega.setText(Html.fromHtml(this.getString(R.string.smistaPronosticiBtnLega)));
        formazioneLega.setTransformationMethod(null);
        formazioneLega.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new task is created on each click because an AsyncTask instance can be
                // executed only once. Its constructor disables both buttons until onPostExecute.
                AttemptGetLegheUtente attempt=new AttemptGetLegheUtente();
                attempt.execute();
            }
        });
        formazioneGenerale = (Button) findViewById(R.id.formazioneGenerale);
        formazioneGenerale.setText(Html.fromHtml(this.getString(R.string.smistaPronosticiBtnGenerale)));
        formazioneGenerale.setTransformationMethod(null);
        formazioneGenerale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The general lineup opens for every giornataReale except 39, which shows the
                // stagioneConclusa message and keeps this screen open.
                if (DaGame.giornataReale!=39) {
                    DaGame.idModalitaFormazione=2;
                    startActivity(new Intent(SmistaInviaFormazioneActivity.this, InserisciFormazioneActivity.class));
                    finish();
                }else{
                    Toast.makeText(SmistaInviaFormazioneActivity.this,Html.fromHtml(getString(R.string.stagioneConclusa)),  Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Back always starts MainActivity and finishes this screen, rather than just popping the back
     * stack.
     */
    public void onBackPressed() {
        back();
    }
    private void back() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
    }
    /**
     * Loads the user's leagues through LegaController on a background thread and fills the list on
     * the UI thread. problemi carries a network failure from doInBackground to onPostExecute.
     */
    private class AttemptGetLegheUtente extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        private ArrayList <HashMap<String, String>> result;
        private boolean problemi;

        /**
         * The constructor runs on the UI thread inside the click handler, before execute, so the
         * buttons are disabled before any background work starts.
         */
        public AttemptGetLegheUtente() {
            disableButtons();
        }

        @Override
        protected void onPreExecute() {
            // Removes rows from any earlier load so a second tap does not append duplicates.
            adapter.clear();
            loadingMore = true;
            problemi=false;
            pDialog = new ProgressDialog(SmistaInviaFormazioneActivity.this);
            pDialog.setMessage(Html.fromHtml(SmistaInviaFormazioneActivity.this.getString(R.string.operazioneInCorso)));
            pDialog.setIndeterminate(false);
            // Back can dismiss the progress dialog, but the task keeps running, and onPostExecute
            // still dismisses the dialog and fills the list.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            LegaController leghe = new LegaController();
            try {
                result = leghe.getLegheUtente(DaGame.idUtente,0);
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SmistaInviaFormazioneActivity.this,Html.fromHtml(SmistaInviaFormazioneActivity.this.getString(R.string.connessioneErrore)),  Toast.LENGTH_LONG).show();
                    }
                });
                // problemi tells onPostExecute to skip result, which is not assigned when this
                // exception occurs.
                problemi=true;
                loadingMore=false;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SmistaInviaFormazioneActivity.this,Html.fromHtml(SmistaInviaFormazioneActivity.this.getString(R.string.connessioneLenta)),  Toast.LENGTH_LONG).show();
                    }
                });
                problemi=true;
                loadingMore=false;
            }
            // The return value is not read. onPostExecute decides from problemi and result.
            return "OK";
        }
        /**
         * Runs on the UI thread. It first re-enables the buttons and closes the dialog. An empty
         * result shows NonFaiParteNessunaLega and a non-empty one fills the list. On failure,
         * connessioneErrore is shown after the toast posted from doInBackground, so a timeout
         * shows connessioneLenta followed by connessioneErrore.
         */
        protected void onPostExecute(String file_url) {
            enableButtons();
            pDialog.dismiss();
            if (!problemi) {
                if (result.size() == 0) {
                    Toast.makeText(SmistaInviaFormazioneActivity.this,SmistaInviaFormazioneActivity.this.getString(R.string.NonFaiParteNessunaLega),  Toast.LENGTH_LONG).show();
                } else {
                    displayDati(result);
                }
            }else{
                Toast.makeText(SmistaInviaFormazioneActivity.this,Html.fromHtml(SmistaInviaFormazioneActivity.this.getString(R.string.connessioneErrore)),  Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * setClickable(false) blocks taps on both buttons while a league load is running, so a second
     * fetch cannot start over the first.
     */
    private void disableButtons(){
        formazioneLega.setClickable(false);
        formazioneGenerale.setClickable(false);
    }
    private void enableButtons(){
        formazioneLega.setClickable(true);
        formazioneGenerale.setClickable(true);
    }
    /**
     * Appends each row to the adapter, refreshes the list and shows the select-league label. An
     * empty list only sets stopLoading, although onPostExecute already handles empty results
     * before calling here.
     */
    private void displayDati(  ArrayList <HashMap<String, String>> result) {
        if (result.size() == 0) {
            stopLoading = true;
        } else {
            for (int i = 0; i < result.size(); i++) {
                adapter.add(result.get(i));
            }
            adapter.notifyDataSetChanged();
            loadingMore = false;
            lblSelezionaLega.setVisibility(View.VISIBLE);
        }
    }
}
