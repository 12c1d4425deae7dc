/*
 * Shows the entry screen for viewing lineups, once a logged-in user passes the
 * trial-or-subscription check. The league path fetches the user's leagues in a background task and
 * lists them. Picking a row copies its fields into the static state in DaGame, which later screens
 * read. The general path opens the lineup view directly. When the check fails, a dialog offers the
 * "remove_ads" in-app product, and the Play Billing client stored in DaGame.billingClient runs
 * query, purchase, then acknowledge or consume before AggiornaProdottoComprato reports the
 * product.
 */
package com.nornero.fantascorepro.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
 * Registers itself as three listeners: drawer taps arrive in onDrawerItemSelected, billing
 * purchase results in onPurchasesUpdated, and the class also provides a consume callback of its
 * own.
 */
public class SmistaVediFormazioniActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, PurchasesUpdatedListener, ConsumeResponseListener{

    // columns and fields
    private CallbackManager sCallbackManager;
    /**
     * Stays hidden until displayDati adds at least one league row, so the prompt appears only when
     * there is something to select.
     */
    private TextView lblSelezionaLega;

    private ListView lisLeghe;
    /**
     * Each row is a map of string values under keys such as id, nome, inizio, fine and
     * idCompetizione, which the item click handler reads.
     */
    private ArrayList<HashMap<String, String>> itemLega;

    private Button formazioneLega;
    private Button formazioneGenerale;

    /**
     * Feeds lisLeghe; emptied in onPreExecute before each fetch and filled only by displayDati.
     */
    private LegaAdapter adapter;
    /**
     * Set to true when a league fetch starts; set back to false when rows are displayed or when
     * the fetch fails with a caught network exception.
     */
    private boolean loadingMore;
    /**
     * Set only when displayDati receives an empty list.
     */
    private boolean stopLoading;
    /**
     * Static SKU of the product being bought, set by purchase and initiatePurchase.
     * handlePurchases matches purchases against it, and the acknowledge and consume callbacks
     * report this value rather than the purchase's own SKU.
     */
    public static String PRODUCT_ID= "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sCallbackManager = CallbackManager.Factory.create();

        //checka se il login è andato a buon fine
        if(DaGame.idUtente>0){
            //controlla se esiste la data di scadenza
            if (FantascoreUtil.dataInsValida() || DaGame.pubblicita!=0) {
                // Reached only when DaGame.idUtente is positive and either the insertion date is
                // valid or DaGame.pubblicita is non-zero; otherwise the expiry dialog replaces the
                // whole screen.
                setContentView(R.layout.activity_smista_vedi_formazioni);
                ((TextView)findViewById(R.id.lblIstruzioniFormazioni)).setText(Html.fromHtml(getString(R.string.smistaVediFormazioniLblIstruzioni)));

                lisLeghe = (ListView)findViewById(R.id.lisLeghe);
                itemLega = new ArrayList<HashMap<String,String>>();
                adapter = new LegaAdapter(SmistaVediFormazioniActivity.this,itemLega);
                // The adapter is bound before any data arrives; rows are appended later through
                // adapter.add in displayDati.
                lisLeghe.setAdapter(adapter);

                itemLega = new ArrayList<HashMap<String,String>>();
                loadingMore=false;
                // Must run after setContentView, because addListener finds both buttons with
                // findViewById.
                addListener();

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                // The toolbar has to be the support action bar before getSupportActionBar is used
                // and before the drawer is wired to it.
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowHomeEnabled(true);

                FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
                drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
                // Routes drawer taps to onDrawerItemSelected, which hands them to displayView.
                drawerFragment.setDrawerListener(this);

                // The empty bar title leaves the custom toolbar_title TextView as the only visible
                // title.
                getSupportActionBar().setTitle("");
                ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.smistaFormazioniLblTitolo));

                lblSelezionaLega = (TextView)findViewById(R.id.lblSelezionaLega);
                lblSelezionaLega.setText(getString(R.string.smistaVediPronosticiLblSelezionaLega));
                // INVISIBLE rather than GONE keeps the label's space in the layout, so the list
                // does not shift when it appears.
                lblSelezionaLega.setVisibility(View.INVISIBLE);
            }else{
                // Trial expired: a purchase prompt is shown in place of the normal layout.
                Dialog alert = new Dialog(this);
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                alert.setContentView(R.layout.alert_si_no);
                ((TextView) alert.findViewById(R.id.titolo)).setText(getString(R.string.alertAttenzione));
                ((TextView) alert.findViewById(R.id.messaggio)).setText(getString(R.string.provaScaduta));
                // Touches outside cannot dismiss it; the back key is handled by the key listener
                // set below.
                alert.setCancelable(false);
                Button btnSi = (Button) alert.findViewById(R.id.dialogButtonSi);
                btnSi.setText(getString(R.string.acquista));
                // A null transformation method stops the button's default all-caps transform, so
                // the label shows as written.
                btnSi.setTransformationMethod(null);
                btnSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        // Starts buying "remove_ads"; the outcome arrives later in
                        // onPurchasesUpdated.
                        purchase("remove_ads");
                    }
                });
                Button btnNo = (Button) alert.findViewById(R.id.dialogButtonNo);
                btnNo.setText(getString(R.string.annulla));
                btnNo.setTransformationMethod(null);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        startActivity(new Intent(SmistaVediFormazioniActivity.this, MainActivity.class));
                        finish();
                    }
                });
                alert.show();
                FantascoreUtil.setFullScreen(alert, SmistaVediFormazioniActivity.this, 90, 60);
                // Returns true for every key, so the dialog consumes all key events; only back
                // acts, leaving for MainActivity.
                alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                alert.dismiss();
                                startActivity(new Intent(SmistaVediFormazioniActivity.this, MainActivity.class));
                                finish();
                                break;
                        }
                        return true;
                    }
                });

                // Built with this activity as the PurchasesUpdatedListener and stored statically,
                // so purchase() can reuse it. enablePendingPurchases must be called before build
                // with this library version.
                DaGame.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
                DaGame.billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(final BillingResult billingResult) {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // Once connected, purchases already owned for INAPP are fetched so
                            // that one left unacknowledged or unconsumed earlier can be finished
                            // now.
                            Purchase.PurchasesResult result= DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            List<Purchase> lista= result.getPurchasesList();
                            if(lista != null && lista.size()>0){
                                handlePurchases(lista);
                            }
                        }
                    }
                    // A dropped connection is not retried here; purchase() rebuilds and reconnects
                    // when the client is not ready.
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        }else{

            // No logged-in user: the Facebook session is logged out and the app returns to the
            // splash screen.
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(SmistaVediFormazioniActivity.this, SplashScreenActivity.class));
            finish();
        }
    }
    /**
     * Buys the SKU codice. If the shared client is ready, the purchase starts at once. Otherwise a
     * new client is built and connected, and the purchase starts only when setup returns OK; any
     * other setup result drops the request without feedback.
     */
    public void purchase(final String codice) {
        if( DaGame.billingClient.isReady() ){
            PRODUCT_ID=codice;
            initiatePurchase(codice);
        }else {
            DaGame.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            DaGame.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        PRODUCT_ID=codice;
                        initiatePurchase(codice);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() { }
            });
        }
    }
    /**
     * Looks up SkuDetails for the single SKU as an INAPP product and launches the Play purchase
     * sheet with the first result. A non-OK response or an empty list does nothing. The purchase
     * result comes back through onPurchasesUpdated.
     */
    private void initiatePurchase(final String codice) {
        List<String> skuList = new ArrayList<>();
        PRODUCT_ID = codice;
        skuList.add(codice);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        if(codice.equals("remove_ads")){
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }else{
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }
        DaGame.billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                DaGame.billingClient.launchBillingFlow(SmistaVediFormazioniActivity.this, flowParams);
                            }
                        }
                    }
                });
    }
    /**
     * OK with a non-null list goes to handlePurchases. ITEM_ALREADY_OWNED re-queries owned INAPP
     * purchases so an owned product is still processed. Other codes, such as a user cancel, are
     * ignored.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Purchase.PurchasesResult queryAlreadyPurchasesResult = DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if(alreadyPurchases!=null){
                handlePurchases(alreadyPurchases);
            }
        }
    }
    /**
     * Acts only on purchases whose SKU equals PRODUCT_ID and whose state is PURCHASED, so pending
     * ones are skipped. Example: "remove_ads" not yet acknowledged is acknowledged, then
     * ackPurchase reports it; if already acknowledged, it is consumed through consumeListener. For
     * any other SKU the choice is reversed: unacknowledged is consumed, acknowledged is
     * acknowledged.
     */
    void handlePurchases(List<Purchase> purchases) {
        for(Purchase purchase:purchases) {
            if(PRODUCT_ID.equals(purchase.getSku())&& purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (purchase.isAcknowledged()) {
                    if(PRODUCT_ID.equals("remove_ads")) {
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
                }else{
                    if(PRODUCT_ID.equals("remove_ads")) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        DaGame.billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                    }else{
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
    /**
     * On an OK acknowledgement, reports PRODUCT_ID with the value 1 through
     * AggiornaProdottoComprato, reading the static field at callback time.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                new AggiornaProdottoComprato(PRODUCT_ID,1,SmistaVediFormazioniActivity.this).execute();
            }
        }
    };

    /**
     * Same reporting as consumeListener for a successful consume result delivered to this
     * activity.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
            new AggiornaProdottoComprato(PRODUCT_ID,1,SmistaVediFormazioniActivity.this).execute();
        }
    }

    /**
     * The listener handlePurchases passes to consumeAsync; on OK it reports PRODUCT_ID with 1.
     */
    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                new AggiornaProdottoComprato(PRODUCT_ID,1,SmistaVediFormazioniActivity.this).execute();
            }
        }
    };
    /**
     * Ends the connection of the statically shared client, so any later use must reconnect, which
     * purchase() does when isReady is false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DaGame.billingClient != null) {
            DaGame.billingClient.endConnection();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The help item stores this class in DaGame.classeHelp before opening HelpActivity and
     * finishing; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.imgHomeHelp) {
            DaGame.classeHelp=SmistaVediFormazioniActivity.class;

            startActivity(new Intent(SmistaVediFormazioniActivity.this, HelpActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Maps a drawer position to a destination. Positions 1 and 13 run a background task and keep
     * this activity open. Position 8 and unlisted positions fall to default and do nothing. Each
     * other listed position starts its activity and finishes this one; for example, 6 opens
     * ClassificaGeneraleActivity.
     */
    private void displayView(int position){
        Intent intent;
        switch(position){
            case 0:
                intent = new Intent(SmistaVediFormazioniActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case 1:
                new GestioneSquadreNoLega(SmistaVediFormazioniActivity.this).execute();
                break;
            case 2:
                intent = new Intent(SmistaVediFormazioniActivity.this, CreaLegaActivity.class);
                startActivity(intent);
                finish();
                break;
            case 3:
                intent = new Intent(SmistaVediFormazioniActivity.this, SmistaCreaSquadraActivity.class);
                startActivity(intent);
                finish();
                break;

            case 4:
                intent = new Intent(SmistaVediFormazioniActivity.this, ListaLegheUtenteActivity.class);
                startActivity(intent);
                finish();
                break;
            case 5:
                intent = new Intent(SmistaVediFormazioniActivity.this, ClassificaLegaActivity.class);
                startActivity(intent);
                finish();
                break;
            case 6:
                intent = new Intent(SmistaVediFormazioniActivity.this, ClassificaGeneraleActivity.class);
                startActivity(intent);
                finish();
                break;
            case 7:
                intent = new Intent(SmistaVediFormazioniActivity.this, SmistaInviaFormazioneActivity.class);
                startActivity(intent);
                finish();
                break;
            case 9:
                intent = new Intent(SmistaVediFormazioniActivity.this, SmistaInserisciPronosticoActivity.class);
                startActivity(intent);
                finish();
                break;
            case 10:
                intent = new Intent(SmistaVediFormazioniActivity.this, SmistaVediPronosticiActivity.class);
                startActivity(intent);
                finish();
                break;
            case 11:
                intent = new Intent(SmistaVediFormazioniActivity.this, StatisticheActivity.class);
                startActivity(intent);
                finish();
                break;
            case 12:
                intent = new Intent(SmistaVediFormazioniActivity.this, StatisticheOldActivity.class);
                startActivity(intent);
                finish();
                break;
            case 13:
                new AsyncGoProfilo(SmistaVediFormazioniActivity.this).execute();
                break;
            default:
                break;
        }
    }

    private void addListener(){
        lisLeghe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Numeric fields go through Integer.parseInt, so a missing or non-numeric value in
                // the row throws NumberFormatException and stops the selection.
                HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
                DaGame.idLega = Integer.parseInt(item.get("id"));
                DaGame.idAdmin = Integer.parseInt(item.get("idAdmin"));
                DaGame.nomeLega = item.get("nome");
                DaGame.giornataInizioLega = Integer.parseInt(item.get("inizio"));
                DaGame.giornataFineLega = Integer.parseInt(item.get("fine"));
                DaGame.giornataAttualeLega = Integer.parseInt(item.get("attuale"));
                DaGame.idSquadraUtente = Integer.parseInt(item.get("idSquadra"));
                DaGame.modulo=item.get("modulo");
                DaGame.usernameAdmin = item.get("usernameadmin");
                DaGame.membri = Integer.parseInt(item.get("membri"));
                DaGame.idCompetizione = Integer.parseInt(item.get("idCompetizione"));
                DaGame.esisteCalendario= Integer.parseInt(item.get("esisteCalendario"));
                DaGame.idModalita= Integer.parseInt(item.get("idModalita"));

                // Example: giornataReale 5 with inizio 3 proceeds. Competition id 2 or 3 opens
                // ListaSquadreFormazioneActivity, and any other id opens the calendar variant.
                // With giornataReale 2 and inizio 3, only the not-started toast shows and the
                // screen stays. The two conditions are complementary, so exactly one branch runs.
                if(DaGame.giornataReale>=DaGame.giornataInizioLega){
                    Intent intent;
                    if(DaGame.idCompetizione==2 || DaGame.idCompetizione==3){
                        intent = new Intent(SmistaVediFormazioniActivity.this, ListaSquadreFormazioneActivity.class);
                    }else{
                        intent = new Intent(SmistaVediFormazioniActivity.this, ListaSquadreFormazioneCalendarioActivity.class);
                    }
                    startActivity(intent);
                    finish();


                }else if(DaGame.giornataReale<DaGame.giornataInizioLega) {
                    Toast.makeText(SmistaVediFormazioniActivity.this, Html.fromHtml(getString(R.string.competizioneNonIniziata)), Toast.LENGTH_LONG).show();
                }

            }
        });
        formazioneLega = (Button) findViewById(R.id.formazioneLega);
        formazioneLega.setText(Html.fromHtml(getString(R.string.smistaPronosticiBtnLega)));
        formazioneLega.setTransformationMethod(null);
        formazioneLega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // execute only queues the task; the lega mode set on the next line is in place
                // before onPostExecute can run, since both run on the UI thread and this handler
                // finishes first.
                new AttemptGetLegheUtente().execute();
                DaGame.tipoFormazione = "lega";
            }
        });
        formazioneGenerale = (Button) findViewById(R.id.formazioneGenerale);
        formazioneGenerale.setText(Html.fromHtml(getString(R.string.smistaPronosticiBtnGenerale)));
        formazioneGenerale.setTransformationMethod(null);
        formazioneGenerale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The general path needs no league choice, so it skips the list and opens the
                // lineup view directly.
                DaGame.tipoFormazione = "generale";
                Intent intent = new Intent(SmistaVediFormazioniActivity.this, VediFormazioneActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Back always returns to MainActivity and finishes this screen instead of popping the back
     * stack.
     */
    public void onBackPressed(){
        back();
    }
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }
    private void back(){
        Intent intent = new Intent(SmistaVediFormazioniActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Blocks taps on both buttons while a fetch runs; the task constructor calls this, and
     * onPostExecute calls enableButtons.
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
     * onPostExecute calls this only for a non-empty result, so its empty branch is not reached
     * from there. Rows are appended one by one, then a single notifyDataSetChanged refreshes the
     * list and the label is shown.
     */
    private void displayDati(ArrayList<HashMap<String, String>> result){
        if(result.size()==0){
            stopLoading=true;
        }else{
            for(int i=0;i<result.size();i++){
                adapter.add(result.get(i));
            }
            adapter.notifyDataSetChanged();
            loadingMore=false;
            lblSelezionaLega.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Loads the user's leagues off the UI thread, carrying success or failure to onPostExecute in
     * the problemi flag.
     */
    private class AttemptGetLegheUtente extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        private ArrayList<HashMap<String, String>> result;
        private boolean problemi;

        public AttemptGetLegheUtente(){
            // Runs on the UI thread, because the click handler creates the task, so the buttons
            // can be disabled before execute.
            disableButtons();
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // Clearing first keeps repeated taps on the league button from duplicating rows.
            adapter.clear();
            loadingMore=true;
            problemi=false;
            pDialog = new ProgressDialog(SmistaVediFormazioniActivity.this);
            pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
            pDialog.setIndeterminate(false);
            // Cancelling the dialog only hides it; the task keeps running and onPostExecute still
            // dismisses it.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Loads the user's leagues in the background thread
         */
        protected String doInBackground(String... args) {
            LegaController lega = new LegaController();
            try {
                result = lega.getLegheUtente(DaGame.idUtente,0);
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                // doInBackground runs on a worker thread, so the toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SmistaVediFormazioniActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
                    }
                });
                problemi=true;
                loadingMore=false;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SmistaVediFormazioniActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)), Toast.LENGTH_LONG).show();
                    }
                });
                problemi=true;
                loadingMore=false;
            }
            // The return value is fixed; the outcome travels in problemi and result.
            return "OK";
        }
        /**
         * After completing background task Dismiss Progress Dialog
         **/
        protected void onPostExecute(String message) {
            // Buttons are re-enabled first on every outcome. With no caught error, an empty result
            // shows the no-league message and a non-empty one goes to displayDati; a caught error
            // shows the connection toast.
            enableButtons();
            pDialog.dismiss();
            if(problemi==false){
                if(result.size()==0){
                    Toast.makeText(SmistaVediFormazioniActivity.this, getString(R.string.NonFaiParteNessunaLega), Toast.LENGTH_LONG).show();
                }else{
                    displayDati(result);
                }
            }else{
                Toast.makeText(SmistaVediFormazioniActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }
}
