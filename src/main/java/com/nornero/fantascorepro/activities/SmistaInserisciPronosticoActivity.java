/*
 * Routes the user to the prediction-entry screen, either inside one of their leagues or in a
 * general mode not tied to a league. onCreate takes one of three paths. A user with no id is
 * logged out of Facebook and sent to the splash screen. When the trial date check passes or
 * DaGame.pubblicita is non-zero, the selection UI is built. Otherwise a purchase prompt is shown
 * and the Play Billing client is started. The league path runs AttemptGetLegheUtente to fill the
 * list, copies the tapped row into DaGame static fields, then runs AttemptGetSquadreLega, whose
 * result displayDati1 uses to open InserisciPronosticoActivity. The billing path runs purchase,
 * initiatePurchase, onPurchasesUpdated and handlePurchases, then the acknowledge or consume
 * listeners, and shares the product code through the static PRODUCT_ID.
 */
package com.nornero.fantascorepro.activities;

import android.app.AlertDialog;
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
import android.widget.ArrayAdapter;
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
import com.nornero.fantascorepro.controllers.HomeController;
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
 * Receives drawer selections, purchase updates from the billing client built with this activity as
 * listener, and consume responses.
 */
public class SmistaInserisciPronosticoActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, PurchasesUpdatedListener, ConsumeResponseListener {
    private ListView lisLeghe;
    private ArrayList<HashMap<String, String>>itemLega;
    private LegaAdapter adapter;
    /**
     * loadingMore is set true when a fetch starts and false when rows are displayed or a caught
     * exception ends the fetch; stopLoading is set when a fetch returns no rows.
     */
    private boolean loadingMore, stopLoading;
    private Button pronosticoLega, pronosticoGenerale;
    private CallbackManager sCallbackManager;
    private TextView lblSelezionaLega;
    /**
     * Set by purchase and initiatePurchase before the billing flow starts. handlePurchases reads
     * it to pick which purchases to handle, and both billing listeners pass it on as the product
     * bought. Being static, it keeps its value across instances of this screen.
     */
    public static String PRODUCT_ID = "";

    /**
     * On an OK acknowledgement it reports PRODUCT_ID with the value 1 through
     * AggiornaProdottoComprato; any other response code is ignored.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                new AggiornaProdottoComprato(PRODUCT_ID, 1, SmistaInserisciPronosticoActivity.this).execute();
            }
        }
    };

    /**
     * Reports the purchase the same way as ackPurchase, but for consumed purchases; non-OK results
     * are dropped.
     */
    ConsumeResponseListener consumeListener = new ConsumeResponseListener () {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String outToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                new AggiornaProdottoComprato(PRODUCT_ID, 1, SmistaInserisciPronosticoActivity.this).execute();
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the branch, so the callback manager exists on all three paths.
        sCallbackManager = CallbackManager.Factory.create();

        if(DaGame.idUtente > 0) {
            // The list UI is built only when FantascoreUtil.dataInsValida() is true or
            // DaGame.pubblicita is non-zero; in every other case the purchase prompt replaces it.
            if(FantascoreUtil.dataInsValida() || DaGame.pubblicita != 0) {
                setContentView(R.layout.activity_smista_inserisci_pronostico);
                TextView lblIstruzioniPronostici = (TextView)findViewById(R.id.lblIstruzioniPronostici);
                lblIstruzioniPronostici.setText(Html.fromHtml(getString(R.string.smistaPronosticiLblIstruzioni)));
                lisLeghe = (ListView)findViewById(R.id.lisLeghe);
                itemLega = new ArrayList<HashMap<String, String>>();
                // The adapter is bound with an empty list; rows arrive later through adapter.add
                // in displayDati.
                adapter = new LegaAdapter(this, itemLega);
                lisLeghe.setAdapter(adapter);
                itemLega = new ArrayList<HashMap<String, String>>();
                loadingMore = false;
                // Must follow setContentView and the lisLeghe assignment, because addListener sets
                // the list's click listener and looks up both buttons by id.
                addListener();
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                FragmentDrawer drawerFragment = (FragmentDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
                // Drawer selections come back through onDrawerItemSelected, because this activity
                // is registered as the drawer listener on the next line.
                drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
                drawerFragment.setDrawerListener(this);
                // The built-in title is blanked so only the custom toolbar_title TextView shows a
                // heading.
                getSupportActionBar().setTitle("");
                TextView lblTitolo = (TextView) findViewById(R.id.toolbar_title);
                lblTitolo.setText(getString(R.string.smistaPronosticiLblTitolo));

                lblSelezionaLega = (TextView)findViewById(R.id.lblSelezionaLega);
                lblSelezionaLega.setText(getString(R.string.smistaPronosticiLblSelezionaLega));
                // INVISIBLE rather than GONE keeps its layout space; displayDati reveals it once
                // league rows are shown.
                lblSelezionaLega.setVisibility(View.INVISIBLE);
            } else {
                // The client is stored in the static DaGame.billingClient so that purchase() and
                // onDestroy use it. Passing this activity as listener routes purchase results to
                // onPurchasesUpdated.
                DaGame.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.alert_si_no);
                TextView lblTitolo = (TextView)dialog.findViewById(R.id.titolo);
                lblTitolo.setText(getString(R.string.alertAttenzione));
                TextView lblMessaggio = (TextView)dialog.findViewById(R.id.messaggio);
                lblMessaggio.setText(getString(R.string.provaScaduta));
                // Not cancelable, so touching outside cannot close the prompt; only the two
                // buttons or the back key handler below dismiss it.
                dialog.setCancelable(false);
                Button dialogButtonSi = (Button)dialog.findViewById(R.id.dialogButtonSi);
                dialogButtonSi.setText(getString(R.string.acquista));
                dialogButtonSi.setTransformationMethod(null);
                dialogButtonSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Starts buying the "remove_ads" product; purchase() reconnects first if
                        // the client is not ready.
                        purchase("remove_ads");
                    }
                });
                Button dialogButtonNo = (Button)dialog.findViewById(R.id.dialogButtonNo);
                dialogButtonNo.setText(getString(R.string.annulla));
                dialogButtonNo.setTransformationMethod(null);
                dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Declining leaves this screen for MainActivity and finishes it, so the
                        // locked content is never shown.
                        Intent intentBack = new Intent(SmistaInserisciPronosticoActivity.this, MainActivity.class);
                        startActivity(intentBack);
                        finish();
                    }
                });
                dialog.show();
                int larghezza = 90;
                int altezza = 60;
                // Passes 90 and 60 as width and height to FantascoreUtil.setFullScreen, after
                // show() has attached the dialog's window.
                FantascoreUtil.setFullScreen(dialog, SmistaInserisciPronosticoActivity.this, larghezza, altezza);
                // Returns true for every key, so the dialog swallows all key events; only back
                // also closes it and returns to MainActivity.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            Intent intentBack = new Intent(SmistaInserisciPronosticoActivity.this, MainActivity.class);
                            startActivity(intentBack);
                            finish();
                        }
                        return true;
                    }
                });

                // On a successful connection, purchases already cached by the client are checked
                // at once. handlePurchases acts only on entries whose SKU equals PRODUCT_ID, so
                // this path handles something only if PRODUCT_ID already holds a code from an
                // earlier purchase call.
                DaGame.billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            Purchase.PurchasesResult queryPurchase = DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
                            if(queryPurchases!=null && queryPurchases.size()>0){
                                handlePurchases(queryPurchases);
                            }
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() { }
                });
            }
        } else {
            // The SDK is initialised before LoginManager is used to log out; the user is then sent
            // to the splash screen and this activity is finished.
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            Intent intentBack = new Intent(this, SplashScreenActivity.class);
            startActivity(intentBack);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * When the client is ready, the flow starts at once. Otherwise a new client replaces the
     * static one and the flow starts only after setup reports OK. A failed setup ends silently
     * with no message to the user.
     */
    public void purchase(final String codice) {
        if(DaGame.billingClient.isReady()) {
            PRODUCT_ID = codice;
            initiatePurchase(codice);
        } else {
            DaGame.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            DaGame.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        PRODUCT_ID = codice;
                        initiatePurchase(codice);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {}
            });
        }
    }

    /**
     * Asks the client for details of the single product as an INAPP item. It launches the billing
     * flow with the first detail only when the query is OK and returns at least one entry. The
     * outcome of the flow arrives later in onPurchasesUpdated.
     */
    private void initiatePurchase(String productId) {
        List<String> skuList = new ArrayList<> ();
        PRODUCT_ID = productId;
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        if(productId.equals("remove_ads")) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        } else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }

        DaGame.billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                            DaGame.billingClient.launchBillingFlow(SmistaInserisciPronosticoActivity.this, flowParams);
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> productList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productList != null) {
            handlePurchases(productList);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ){
            Purchase.PurchasesResult queryAlreadyPurchasesResult = DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if(alreadyPurchases != null){
                handlePurchases(alreadyPurchases);
            }
        }
    }

    /**
     * Handles only purchases whose SKU equals PRODUCT_ID and whose state is PURCHASED, so pending
     * purchases are skipped. For each match, the isAcknowledged flag and whether PRODUCT_ID is
     * "remove_ads" choose between acknowledgePurchase with ackPurchase and consumeAsync with
     * consumeListener. For example, an unacknowledged "remove_ads" purchase is acknowledged, and
     * an OK result then runs AggiornaProdottoComprato("remove_ads", 1, this).
     */
    void handlePurchases(List<Purchase>  purchases) {
        for(Purchase purchase:purchases) {
            if ( PRODUCT_ID.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
                if (!purchase.isAcknowledged()) {
                    if( PRODUCT_ID.equals("remove_ads")) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        DaGame.billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                    } else {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        DaGame.billingClient.consumeAsync(consumeParams, consumeListener);
                    }
                } else {
                    if( PRODUCT_ID.equals("remove_ads")) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        DaGame.billingClient.consumeAsync(consumeParams, consumeListener);
                    } else {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        DaGame.billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                    }
                }
            }
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String outToken) {
        new AggiornaProdottoComprato(PRODUCT_ID, 1, SmistaInserisciPronosticoActivity.this).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client lives in a static field, so it may be null if neither onCreate branch nor
        // purchase() built one; the check avoids calling endConnection on null.
        if (DaGame.billingClient != null) {
            DaGame.billingClient.endConnection();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always returns true so the inflated menu_main items are shown.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The help item stores this class in DaGame.classeHelp and replaces this screen with
        // HelpActivity; every selection is still passed to the superclass.
        if(id == R.id.imgHomeHelp){
            DaGame.classeHelp = SmistaInserisciPronosticoActivity.class;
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
     * Maps a drawer position to its destination. Most cases start an activity and finish this one.
     * Cases 1 and 13 start an async task and stay here. Case 8 starts its activity without
     * finishing, so this screen stays in the back stack. Position 9 and any unlisted position do
     * nothing; case 13 falls through into default, which only breaks.
     */
    private void displayView(int position) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case 1:
                new GestioneSquadreNoLega(SmistaInserisciPronosticoActivity.this).execute();
                break;
            case 2:
                intent = new Intent(this, CreaLegaActivity.class);
                startActivity(intent);
                finish();
                break;
            case 3:
                intent = new Intent(this, SmistaCreaSquadraActivity.class);
                startActivity(intent);
                finish();
                break;
            case 4:
                intent = new Intent(this, ListaLegheUtenteActivity.class);
                startActivity(intent);
                finish();
                break;
            case 5:
                intent = new Intent(this, ClassificaLegaActivity.class);
                startActivity(intent);
                finish();
                break;
            case 6:
                intent = new Intent(this, ClassificaGeneraleActivity.class);
                startActivity(intent);
                finish();
                break;
            case 7:
                intent = new Intent(this, SmistaInviaFormazioneActivity.class);
                startActivity(intent);
                finish();
                break;
            case 8:
                intent = new Intent(this, SmistaVediFormazioniActivity.class);
                startActivity(intent);
                break;
            case 10:
                intent = new Intent(this, SmistaVediPronosticiActivity.class);
                startActivity(intent);
                finish();
                break;
            case 11:
                intent = new Intent(this, StatisticheActivity.class);
                startActivity(intent);
                finish();
                break;
            case 12:
                intent = new Intent(this, StatisticheOldActivity.class);
                startActivity(intent);
                finish();
                break;
            case 13:
                new AsyncGoProfilo(this).execute();
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity and finishes this screen, rather than returning to
        // whatever screen came before.
        back();
    }

    private void back() {
        Intent intentBack = new Intent(this, MainActivity.class);
        startActivity(intentBack);
        finish();
    }

    private void addListener() {
        lisLeghe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Each value is parsed with Integer.parseInt, so a row missing one of these keys,
                // or holding a non-numeric value, throws NumberFormatException and the click
                // fails.
                HashMap item = (HashMap) parent.getItemAtPosition(i);
                // The chosen league's fields are copied into DaGame static fields;
                // idLegaPronostico and idLega both receive the same id.
                DaGame.idLegaPronostico = Integer.parseInt((String) item.get("id"));
                DaGame.idLega = Integer.parseInt((String)item.get("id"));
                DaGame.idAdmin = Integer.parseInt((String) item.get("idAdmin"));
                DaGame.nomeLega = (String)item.get("nome");
                DaGame.giornataInizioLega = Integer.parseInt((String) item.get("inizio"));
                DaGame.giornataFineLega = Integer.parseInt((String) item.get("fine"));
                DaGame.giornataAttualeLega = Integer.parseInt((String) item.get("attuale"));
                DaGame.idSquadraUtente = Integer.parseInt((String) item.get("idSquadra"));
                DaGame.modulo = (String)item.get("modulo");
                DaGame.usernameAdmin = (String)item.get("usernameadmin");
                DaGame.membri = Integer.parseInt((String) item.get("membri"));
                DaGame.idCompetizione = Integer.parseInt((String) item.get("idCompetizione"));
                DaGame.esisteCalendario = Integer.parseInt((String) item.get("esisteCalendario"));
                DaGame.idModalita = Integer.parseInt((String) item.get("idModalita"));
                // The task reads the league id from DaGame.idLegaPronostico in the background, so
                // the assignment above must happen before execute.
                new AttemptGetSquadreLega(DaGame.idUtente).execute();
            }
        });

        pronosticoLega = (Button)findViewById(R.id.pronosticoLega);
        pronosticoLega.setText(Html.fromHtml(getString(R.string.smistaPronosticiBtnLega)));
        pronosticoLega.setTransformationMethod(null);
        pronosticoLega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press builds a new task, whose constructor disables both buttons until its
                // onPostExecute re-enables them.
                new AttemptGetLegheUtente().execute();
            }
        });
        pronosticoGenerale = (Button)findViewById(R.id.pronosticoGenerale);
        pronosticoGenerale.setText(Html.fromHtml(getString(R.string.smistaPronosticiBtnGenerale)));
        pronosticoGenerale.setTransformationMethod(null);
        pronosticoGenerale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When DaGame.giornataReale equals 39, a stagioneConclusa toast is shown instead
                // of running the team check.
                if (DaGame.giornataReale != 39)
                    new AttemptVerificaSquadraNoLega().execute();
                else
                    Toast.makeText(SmistaInserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.stagioneConclusa)), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * An empty result only sets stopLoading and leaves the list untouched. Otherwise each row is
     * appended, the adapter is told to redraw, and the selection label is revealed.
     */
    private void displayDati(ArrayList<HashMap<String, String>> dati) {
        if(dati.size() == 0) {
            stopLoading = true;
        } else {
            for (int i = 0; i < dati.size(); i++) adapter.add(dati.get(i));
            adapter.notifyDataSetChanged();
            loadingMore = false;
            lblSelezionaLega.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty result only sets stopLoading, with no message shown. Otherwise DaGame.giornataReale
     * is checked against the league's inclusive start and end rounds. With start 5 and end 20: 20
     * opens InserisciPronosticoActivity, using the first row's id as idSquadraPronostico; 21 shows
     * competizioneTerminata; 4 shows competizioneNonIniziata.
     */
    private void displayDati1(ArrayList<HashMap<String, String>> dati) {
        if(dati.size() == 0) {
            stopLoading = true;
        } else if(DaGame.giornataReale <= DaGame.giornataFineLega && DaGame.giornataReale >= DaGame.giornataInizioLega) {
            DaGame.idSquadraPronostico = Integer.parseInt(dati.get(0).get("id"));
            Intent intent = new Intent(this, InserisciPronosticoActivity.class);
            startActivity(intent);
            finish();
        } else if(DaGame.giornataReale > DaGame.giornataFineLega) {
            Toast.makeText(SmistaInserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.competizioneTerminata)), Toast.LENGTH_LONG).show();
        } else if(DaGame.giornataReale < DaGame.giornataInizioLega) {
            Toast.makeText(SmistaInserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.competizioneNonIniziata)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * setClickable(false) makes both buttons ignore clicks while leagues load, so a second fetch
     * cannot run on top of the first.
     */
    private void disableButtons() {
        pronosticoLega.setClickable(false);
        pronosticoGenerale.setClickable(false);
    }

    private void enableButtons() {
        pronosticoLega.setClickable(true);
        pronosticoGenerale.setClickable(true);
    }

    /**
     * Asks HomeController about the user's teams outside any league. A result of 0 shows
     * smistaPronosticiNoSquadraFuoriLega; any other value offers a choice between the two general
     * prediction modes.
     */
    private class AttemptVerificaSquadraNoLega extends AsyncTask<String, String, String> {
        private boolean problemi;
        private ProgressDialog pDialog;
        private long result;

        @Override
        protected void onPreExecute() {
            // problemi is reset here so that an outcome from a previous run cannot leak into this
            // one.
            problemi = false;
            pDialog = new ProgressDialog(SmistaInserisciPronosticoActivity.this);
            pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
            pDialog.setIndeterminate(false);
            // Cancelling only closes the progress dialog; the task keeps running and onPostExecute
            // still fires.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            HomeController homeController = new HomeController();
            // Errors are reported to the user in onPostExecute, on the UI thread
            try {
                // Only the four caught exception types set problemi; any other exception is not
                // caught here. The returned "OK" is not used by onPostExecute.
                result = homeController.checkUtenteSquadreNoLega(DaGame.idUtente);
            } catch (UnsupportedEncodingException e) {
                problemi = true;
            } catch (org.apache.http.client.ClientProtocolException e) {
                problemi = true;
            } catch (SocketTimeoutException e) {
                problemi = true;
            } catch (org.apache.http.conn.ConnectTimeoutException e) {
                problemi = true;
            }
            return "OK";
        }

        protected void onPostExecute(String args) {
            pDialog.dismiss();
            if(!problemi) {
                if(result == 0) {
                    Toast.makeText(SmistaInserisciPronosticoActivity.this, getString(R.string.smistaPronosticiNoSquadraFuoriLega), Toast.LENGTH_LONG).show();
                } else {
                    final String items[] = {
                        Html.fromHtml(getString(R.string.smistaPronosticiModalitaPerdere)).toString(),
                        Html.fromHtml(getString(R.string.smistaPronosticiModalitaVincere)).toString()
                    };
                    ArrayAdapter<String> item = new ArrayAdapter<String>(SmistaInserisciPronosticoActivity.this, R.layout.menu_oggetto, items);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SmistaInserisciPronosticoActivity.this, R.style.PauseDialog);
                    builder.setAdapter(item, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both choices clear the league and team ids, since a general
                            // prediction belongs to no league. The first item then sets mode 1 and
                            // the second sets mode 2 before opening InserisciPronosticoActivity.
                            DaGame.idLegaPronostico = 0;
                            DaGame.idSquadraPronostico = 0;
                            if (which == 0) {
                                DaGame.idModalitaPronosticoGenerale = 1;
                                Intent intent = new Intent(SmistaInserisciPronosticoActivity.this, InserisciPronosticoActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            if (which == 1) {
                                DaGame.idModalitaPronosticoGenerale = 2;
                                Intent intent = new Intent(SmistaInserisciPronosticoActivity.this, InserisciPronosticoActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                Toast.makeText(SmistaInserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }

    private class AttemptGetLegheUtente extends AsyncTask<String, String, String> {
        private boolean problemi;
        private ArrayList<HashMap<String, String>> result;
        private ProgressDialog pDialog;

        /**
         * Runs on the thread that builds the task, the UI thread at the call site, so the buttons
         * are disabled before onPreExecute.
         */
        public AttemptGetLegheUtente() {
            disableButtons();
        }

        @Override
        protected void onPreExecute() {
            // The adapter is cleared before each fetch, so repeated presses replace the league
            // rows rather than append duplicates.
            adapter.clear();
            loadingMore = true;
            problemi = false;
            pDialog = new ProgressDialog(SmistaInserisciPronosticoActivity.this);
            pDialog.setMessage(Html.fromHtml(getString(R.string.operazioneInCorso)));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            LegaController legaController = new LegaController();
            // Errors are reported to the user in onPostExecute, on the UI thread
            try {
                result = legaController.getLegheUtente(DaGame.idUtente, 0);
            } catch (UnsupportedEncodingException e) {
                problemi = true;
                loadingMore = false;
            } catch (org.apache.http.client.ClientProtocolException e) {
                problemi = true;
                loadingMore = false;
            } catch (SocketTimeoutException e) {
                problemi = true;
                loadingMore = false;
            } catch (org.apache.http.conn.ConnectTimeoutException e) {
                problemi = true;
                loadingMore = false;
            }
            return "OK";
        }

        protected void onPostExecute(String args) {
            // Buttons are re-enabled on every outcome, including errors, before any message is
            // shown.
            enableButtons();
            pDialog.dismiss();
            if(!problemi) {
                // An empty list shows a toast here, so displayDati's empty branch is never reached
                // from this task.
                if (result.size() == 0)
                    Toast.makeText(SmistaInserisciPronosticoActivity.this, getString(R.string.NonFaiParteNessunaLega), Toast.LENGTH_LONG).show();
                else
                    displayDati(result);
            } else {
                Toast.makeText(SmistaInserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Unlike the other two tasks, this one shows no progress dialog and does not disable the
     * buttons. The user id is fixed at construction, while the league id is read from DaGame when
     * doInBackground runs.
     */
    private class AttemptGetSquadreLega extends AsyncTask<String, String, String> {
        private boolean problemi;
        private ArrayList<HashMap<String, String>> result;
        private int idUtente;

        public AttemptGetSquadreLega(final int idUtente) {
            this.idUtente = idUtente;
        }

        @Override
        protected void onPreExecute() {
            loadingMore = true;
            problemi = false;
        }

        @Override
        protected String doInBackground(String... args) {
            LegaController legaController = new LegaController();
            // Errors are reported to the user in onPostExecute, on the UI thread
            try {
                result = legaController.getSquadreLega(DaGame.idLegaPronostico, idUtente);
            } catch (UnsupportedEncodingException e) {
                problemi = true;
                loadingMore = false;
            } catch (org.apache.http.client.ClientProtocolException e) {
                problemi = true;
                loadingMore = false;
            } catch (SocketTimeoutException e) {
                problemi = true;
                loadingMore = false;
            } catch (org.apache.http.conn.ConnectTimeoutException e) {
                problemi = true;
                loadingMore = false;
            }
            return "OK";
        }

        protected void onPostExecute(String args) {
            if(!problemi) {
                // displayDati1 decides whether to open the prediction screen or show a toast about
                // the league's round range.
                displayDati1(result);
            } else {
                Toast.makeText(SmistaInserisciPronosticoActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }
}
