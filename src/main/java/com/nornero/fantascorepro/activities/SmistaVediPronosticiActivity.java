/*
 * Gates access to the league-predictions picker and shows it only to users who are logged in and
 * whose trial is still valid or who have removed ads. Otherwise it offers the in-app purchase
 * "remove_ads" through a dialog backed by the shared DaGame.billingClient. Purchase results flow
 * from onPurchasesUpdated into handlePurchases, which acknowledges or consumes each matching
 * purchase; the callbacks then run AggiornaProdottoComprato. In the normal path, the league button
 * loads the user's leagues in AttemptGetLegheUtente and shows them in the list. Choosing a league
 * or the general option stores the selection in DaGame statics and opens VediPronosticiActivity.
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
import com.nornero.fantascorepro.utils.FantascoreUtil;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class SmistaVediPronosticiActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, PurchasesUpdatedListener, ConsumeResponseListener {

    private Button pronosticoLega, pronosticoGenerale;

    private ListView lisLeghe;
    private ArrayList<HashMap<String, String>> itemLega;
    private TextView lblSelezionaLega;
    private LegaAdapter adapter;
    /**
     * loadingMore is true while a league fetch is running and is cleared on error or when rows
     * arrive; stopLoading is set when a fetch returns no leagues.
     */
    private boolean loadingMore,stopLoading;

    private CallbackManager sCallbackManager;

    /**
     * Static, so it is shared by every instance and every billing callback; handlePurchases only
     * processes purchases whose SKU equals the value it holds at that moment.
     */
    public static String PRODUCT_ID = "";

    /**
     * Runs after acknowledgePurchase; only on an OK response does it report PRODUCT_ID to
     * AggiornaProdottoComprato with the value 1.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                new AggiornaProdottoComprato(PRODUCT_ID,1,SmistaVediPronosticiActivity.this).execute();
            }
        }
    };

    /**
     * Runs after consumeAsync issued by handlePurchases; like ackPurchase it reports PRODUCT_ID
     * only when the response code is OK.
     */
    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                new AggiornaProdottoComprato(PRODUCT_ID,1,SmistaVediPronosticiActivity.this).execute();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCallbackManager = CallbackManager.Factory.create();

        // A non-positive user id means no session: log out of Facebook and restart from the splash
        // screen, finishing so that back cannot return here.
        if(DaGame.idUtente<=0){
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            Intent myIntent = new Intent(this, SplashScreenActivity.class);
            startActivity(myIntent);
            finish();
        }else{
            // Trial expired and ads not removed: offer the purchase instead of the screen
            if (!FantascoreUtil.dataInsValida() && (DaGame.pubblicita == 0)) {
                // The client is stored in DaGame so purchase() and the listeners reuse it; this
                // activity is its purchases listener, and onDestroy ends its connection.
                DaGame.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
                DaGame.billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Owned INAPP purchases are rechecked once setup succeeds, so a
                            // purchase made earlier is processed even if its callback was missed.
                            Purchase.PurchasesResult queryPurchases = DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            List<Purchase> purchasesList = queryPurchases.getPurchasesList();
                            if (purchasesList != null && purchasesList.size() > 0) {
                                handlePurchases(purchasesList);
                            }
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });

                // In this branch no content view is set, so pronosticoLega, pronosticoGenerale and
                // the list stay null; the dialog is the only UI.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setContentView(R.layout.alert_si_no);

                TextView txtMessage = (TextView) dialog.findViewById(R.id.titolo);
                txtMessage.setText(getString(R.string.alertAttenzione));

                TextView txtDescription = (TextView) dialog.findViewById(R.id.messaggio);
                txtDescription.setText(getString(R.string.provaScaduta));

                // Not cancelable, so touching outside cannot dismiss it; the user must buy, cancel
                // or press back.
                dialog.setCancelable(false);

                Button btnSi = (Button) dialog.findViewById(R.id.dialogButtonSi);
                btnSi.setText(getString(R.string.acquista));
                btnSi.setTransformationMethod(null);
                btnSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Starts the purchase flow for "remove_ads"; the dialog is closed first,
                        // and the activity stays open to receive onPurchasesUpdated.
                        purchase("remove_ads");
                    }
                });

                Button btnNo = (Button) dialog.findViewById(R.id.dialogButtonNo);
                btnNo.setText(getString(R.string.annulla));
                btnNo.setTransformationMethod(null);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(SmistaVediPronosticiActivity.this, MainActivity.class));
                        finish();
                    }
                });

                dialog.show();
                FantascoreUtil.setFullScreen(dialog, this, 90, 60);

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Back behaves like the cancel button and returns to MainActivity.
                        // Returning true for every key, including non-back keys, consumes them
                        // all.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            startActivity(new Intent(SmistaVediPronosticiActivity.this, MainActivity.class));
                            finish();
                        }
                        return true;
                    }
                });

            } else {
                setContentView(R.layout.activity_smista_vedi_pronostici);

                TextView lblIstruzioni=(TextView)findViewById(R.id.lblIstruzioniPronostici);
                lblIstruzioni.setText(Html.fromHtml(getString(R.string.smistaVediPronosticiLblIstruzioni)));

                lisLeghe = (ListView) findViewById(R.id.lisLeghe);
                itemLega = new ArrayList<>();
                adapter = new LegaAdapter(this, itemLega);
                lisLeghe.setAdapter(adapter);
                itemLega = new ArrayList<>();
                loadingMore = false;
                addListener();

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
                drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
                drawerFragment.setDrawerListener(this);

                getSupportActionBar().setTitle("");
                TextView textView=(TextView) findViewById(R.id.toolbar_title);
                textView.setText(getString(R.string.smistaPronosticiLblTitolo));

                lblSelezionaLega = (TextView) findViewById(R.id.lblSelezionaLega);
                lblSelezionaLega.setText(getString(R.string.smistaVediPronosticiLblSelezionaLega));
                // Hidden until displayDati has at least one league to show.
                lblSelezionaLega.setVisibility(View.INVISIBLE);

                DaGame.arrivoDa="";
            }
        }
    }

    /**
     * If the shared client is ready, the purchase starts at once; otherwise a new client is built
     * and connected, and the purchase starts only if setup returns OK. A failed setup or a
     * disconnect does nothing, and the user gets no message.
     */
    public void purchase(final String codice){
        if(DaGame.billingClient.isReady()){
            PRODUCT_ID = codice;
            initiatePurchase(codice);
        } else{
            DaGame.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            DaGame.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        PRODUCT_ID = codice;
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
     * Looks up SkuDetails for the single SKU, then launches the billing flow with the first
     * result. An error code or an empty details list ends silently, and no flow is shown.
     */
    private void initiatePurchase(String sku) {

        List<String> skuList = new ArrayList<> ();
        PRODUCT_ID = sku;
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        if(sku.equals("remove_ads")){
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }else{
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }
        DaGame.billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                                DaGame.billingClient.launchBillingFlow(SmistaVediPronosticiActivity.this, billingParams);
                            }
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // OK with a list hands the new purchases to handlePurchases. ITEM_ALREADY_OWNED instead
        // queries the owned INAPP purchases so an existing one still gets processed. Any other
        // code, such as a user cancel, is ignored.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Purchase.PurchasesResult queryAlreadyPurchasesResult = DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if(alreadyPurchases!=null){
                handlePurchases(alreadyPurchases);
            }
        }
    }

    /**
     * Skips purchases for another SKU and those not in the PURCHASED state, such as pending ones.
     * For a matching purchase: if already acknowledged, "remove_ads" is consumed and other SKUs
     * are acknowledged; if not yet acknowledged, "remove_ads" is acknowledged and other SKUs are
     * consumed. Both paths end in ackPurchase or consumeListener.
     */
    void handlePurchases(List<Purchase>  purchases) {
        for(Purchase purchase:purchases) {
            if(PRODUCT_ID.equals(purchase.getSku())){
                if(purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED){
                    if (purchase.isAcknowledged()) {
                        if(PRODUCT_ID.equals("remove_ads")){
                            ConsumeParams consumeParams =ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            DaGame.billingClient.consumeAsync(consumeParams,consumeListener);
                        }else{
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            DaGame.billingClient.acknowledgePurchase(acknowledgePurchaseParams,ackPurchase);
                        }
                    }else {
                        if(PRODUCT_ID.equals("remove_ads")){
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken()).build();
                            DaGame.billingClient.acknowledgePurchase(acknowledgePurchaseParams,ackPurchase);
                        }else{
                            ConsumeParams consumeParams =ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            DaGame.billingClient.consumeAsync(consumeParams,consumeListener);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        new AggiornaProdottoComprato(PRODUCT_ID,1,this).execute();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Ends the shared client's connection; purchase() creates a new client later if isReady()
        // is false.
        if(DaGame.billingClient!=null){
            DaGame.billingClient.endConnection();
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
        if (id == R.id.imgHomeHelp) {
            // Records this class in DaGame.classeHelp before opening HelpActivity, and this screen
            // finishes.
            DaGame.classeHelp= SmistaVediPronosticiActivity.class;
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
     * Maps drawer positions to screens. Most cases finish this activity so back does not return
     * here. Case 8 leaves it on the stack. Cases 1 and 13 run async tasks instead of starting an
     * activity directly. Position 10 and any unlisted position do nothing.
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
                startActivity(new Intent(this,SmistaInserisciPronosticoActivity.class));
                finish();
                break;
            case 11:
                startActivity(new Intent(this,StatisticheActivity.class));
                finish();
                break;
            case 12:
                startActivity(new Intent(this,StatisticheOldActivity.class));
                finish();
                break;
            case 13:
                new AsyncGoProfilo(this).execute();
                break;
         }
    }

    private void addListener(){
        lisLeghe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Each row is a map of strings; "inizio", "idModalita", "id", "fine" and "attuale"
                // must hold integers, or Integer.parseInt throws NumberFormatException.
                HashMap<String, String> value = (HashMap<String, String>) adapterView.getItemAtPosition(position);

                // The league can be viewed only once the real matchday has reached its start. For
                // example, with giornataReale 5 and inizio 3 the selection is saved and the screen
                // opens; with inizio 7 the not-started toast is shown instead.
                if(DaGame.giornataReale>=Integer.parseInt(value.get("inizio"))){
                    // These statics carry the chosen league to VediPronosticiActivity, which is
                    // started without extras.
                    DaGame.idModalita=Integer.parseInt(value.get("idModalita"));
                    DaGame.idLegaPronostico=Integer.parseInt(value.get("id"));
                    DaGame.giornataInizioLegaPronostico=Integer.parseInt(value.get("inizio"));
                    DaGame.giornataFineLegaPronostico=Integer.parseInt(value.get("fine"));
                    DaGame.giornataAttualeLegaPronostico=Integer.parseInt(value.get("attuale"));

                    Intent myIntent = new Intent(SmistaVediPronosticiActivity.this, VediPronosticiActivity.class);
                    SmistaVediPronosticiActivity.this.startActivity(myIntent);
                    finish();
                }else if(DaGame.giornataReale<Integer.parseInt(value.get("inizio"))){
                    Toast.makeText(SmistaVediPronosticiActivity.this,Html.fromHtml(getString(R.string.competizioneNonIniziata)),Toast.LENGTH_LONG).show();
                }
            }
        });

        pronosticoLega=(Button)findViewById(R.id.pronosticoLega);
        pronosticoLega.setText(Html.fromHtml(getString(R.string.smistaPronosticiBtnLega)));
        pronosticoLega.setTransformationMethod(null);
        pronosticoLega.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The task's constructor disables both buttons before execute, so a second tap
                // cannot start a parallel fetch; onPostExecute enables them again.
                new AttemptGetLegheUtente().execute();
                DaGame.tipoPronostico="lega";
            }
        });

        pronosticoGenerale=(Button)findViewById(R.id.pronosticoGenerale);
        pronosticoGenerale.setText(Html.fromHtml(getString(R.string.smistaPronosticiBtnGenerale)));
        pronosticoGenerale.setTransformationMethod(null);
        pronosticoGenerale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // General predictions are not tied to a league or team, so both ids are reset to 0
                // before opening VediPronosticiActivity.
                DaGame.idLegaPronostico=0;
                DaGame.idSquadraPronostico=0;
                DaGame.tipoPronostico="generale";
                Intent myIntent = new Intent(SmistaVediPronosticiActivity.this, VediPronosticiActivity.class);
                SmistaVediPronosticiActivity.this.startActivity(myIntent);
                finish();
            }
        });
    }

    /**
     * Fetches the user's leagues off the UI thread. onPreExecute clears the list and shows a
     * cancelable progress dialog, doInBackground calls LegaController.getLegheUtente, and
     * onPostExecute either fills the list or shows an error.
     */
    private class AttemptGetLegheUtente extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        private ArrayList<HashMap<String, String>> result;
        private boolean problemi;

        public AttemptGetLegheUtente(){
            disableButtons();
        }

        @Override
        protected void onPreExecute() {
            // Clearing before each fetch stops repeated taps from appending duplicate leagues.
            adapter.clear();
            loadingMore=true;
            problemi=false;
            pDialog = new ProgressDialog(SmistaVediPronosticiActivity.this);
            pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            LegaController lc=new LegaController();
            try {
                // The second argument is passed as 0, so one call loads the whole result this
                // screen shows.
                result= lc.getLegheUtente(DaGame.idUtente,0);
            }catch(UnsupportedEncodingException|ClientProtocolException e){
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SmistaVediPronosticiActivity.this,Html.fromHtml(getString(R.string.connessioneErrore)),Toast.LENGTH_LONG).show();
                    }
                });
                // problemi tells onPostExecute to skip displayDati; exceptions not caught here are
                // not handled by this task.
                problemi=true;
                loadingMore=false;
            }catch (SocketTimeoutException|ConnectTimeoutException e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SmistaVediPronosticiActivity.this,Html.fromHtml(getString(R.string.connessioneLenta)),Toast.LENGTH_LONG).show();
                    }
                });
                problemi=true;
                loadingMore=false;
            }

            // The return value is unused; the outcome is passed through problemi and result.
            return "OK";
        }

        protected void onPostExecute(String file_url) {
            enableButtons();
            pDialog.dismiss();
            // After a caught exception the user sees two toasts: the specific one from
            // doInBackground and the generic connection error here.
            if(!problemi) {
                displayDati(result);
            }else{
                Toast.makeText(SmistaVediPronosticiActivity.this,Html.fromHtml(getString(R.string.connessioneErrore)),Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed(){
        back();
    }

    /**
     * Back always goes to MainActivity and finishes this screen instead of popping the back stack.
     */
    private void back(){
        startActivity(new Intent(SmistaVediPronosticiActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Uses setClickable, so the buttons look the same while a fetch runs but ignore taps.
     */
    private void disableButtons() {
        pronosticoLega.setClickable(false);
        pronosticoGenerale.setClickable(false);
    }

    private void enableButtons() {
        pronosticoLega.setClickable(true);
        pronosticoGenerale.setClickable(true);
    }

    private void displayDati(ArrayList<HashMap<String, String>> dati){
        // With no leagues, only stopLoading is set; the list stays empty, the label stays hidden,
        // and loadingMore stays true from onPreExecute.
        if(dati.size()==0){
            stopLoading=true;
        }else{
            for(int i=0;i<dati.size();i++){
                // Rows are appended in the order the controller returned them, and
                // notifyDataSetChanged refreshes the list once after all are added.
                adapter.add(dati.get(i));
            }
            adapter.notifyDataSetChanged();
            loadingMore=false;
            lblSelezionaLega.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
