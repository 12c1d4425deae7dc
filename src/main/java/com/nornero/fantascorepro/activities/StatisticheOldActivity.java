/*
 * Shows player statistics filtered by role, team and statistic, fetched through
 * StatisticheController in background tasks, or else a purchase dialog backed by the Play Billing
 * client, depending on FantascoreUtil.dataInsValida() and DaGame.pubblicita. onCreate takes one of
 * three paths: without a user id it logs out of Facebook and returns to the splash screen;
 * otherwise it builds either the purchase dialog or the statistics screen. On the statistics path,
 * spinner listeners copy the selections into fields and DaGame. The search icon then runs
 * AttemptStatistiche to refill the list, and tapping a row runs AttemptStatisticheCalciatore to
 * open a detail dialog. Purchases go from purchase through initiatePurchase to launchBillingFlow,
 * and results return through onPurchasesUpdated and handlePurchases, which acknowledge or consume
 * and then report the product in the static PRODUCT_ID to AggiornaProdottoComprato.
 */
package com.nornero.fantascorepro.activities;

import android.app.Dialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.nornero.fantascorepro.adapters.StatisticheAdapter;
import com.nornero.fantascorepro.controllers.StatisticheController;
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

public class StatisticheOldActivity extends AppCompatActivity implements
        FragmentDrawer.FragmentDrawerListener, PurchasesUpdatedListener, ConsumeResponseListener {

    /**
     * Product code of the purchase in progress. purchase and initiatePurchase write it, and
     * handlePurchases plus the acknowledge and consume callbacks read it. Because it is static,
     * every instance of this activity shares one value.
     */
    public static String PRODUCT_ID = "";

    /**
     * loadingMore is true while AttemptStatistiche runs and goes back to false when rows arrive or
     * a request fails. stopLoading is set only when a search returns no rows.
     */
    private boolean stopLoading, loadingMore;
    /**
     * Text of the item currently selected in each spinner; these are the values AttemptStatistiche
     * sends to the controller. They start empty and then hold the selected item's text, including
     * the prompt item's text when that is selected.
     */
    private String ruoloScelto = "", compCalciatoreScelto = "", filtroScelto = "";
    private ListView lisStatistiche;
    private TextView lblFiltro, lblPresenze, istruzioni;
    private Spinner spinnerRuolo, spinnerCompCalciatore, spinnerFiltro;
    private ImageView cerca;
    /**
     * Row maps keyed by column name, such as "id", as handed to StatisticheAdapter.
     */
    private ArrayList<HashMap<String, String>> itemStatistiche;
    private LinearLayout layIstruzioni;
    private StatisticheAdapter adapter;
    private CallbackManager sCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sCallbackManager = CallbackManager.Factory.create();

        // A missing or non-positive user id sends the user back through the splash screen after a
        // Facebook logout. No layout is set on this path.
        if (DaGame.idUtente <= 0) {

            FacebookSdk.sdkInitialize(getApplicationContext());

            LoginManager.getInstance().logOut();

            startActivity(new Intent(StatisticheOldActivity.this, SplashScreenActivity.class));

            StatisticheOldActivity.this.finish();

        } else {

            // On this path the statistics layout is never inflated. The activity only hosts the
            // purchase dialog below, and DaGame.billingClient is created here so that purchase
            // finds it.
            if (!FantascoreUtil.dataInsValida() && DaGame.pubblicita == 0) {

                // The activity is the PurchasesUpdatedListener, so every billing flow result comes
                // back to onPurchasesUpdated. enablePendingPurchases lets the Play library report
                // purchases that are still pending.
                DaGame.billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
                DaGame.billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Once the connection is up, owned in-app purchases are listed and passed
                        // to handlePurchases. Only the ones whose SKU matches PRODUCT_ID are then
                        // acknowledged or consumed. A failed setup does nothing more.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Purchase.PurchasesResult queryPurchase = DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                            List<Purchase> queryPurchases = queryPurchase.getPurchasesList();

                            if (queryPurchases != null && queryPurchases.size() > 0) {

                                handlePurchases(queryPurchases);

                            }

                        }

                    }

                    @Override

                    public void onBillingServiceDisconnected() {
                    }

                });

                // Uses the shared alert_si_no layout. Title, message and both buttons are filled
                // in here because the layout serves other yes/no prompts too.
                final Dialog alertDialog = new Dialog(StatisticheOldActivity.this);

                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.setContentView(R.layout.alert_si_no);

                TextView titolo = (TextView) alertDialog.findViewById(R.id.titolo);
                titolo.setText(StatisticheOldActivity.this.getString(R.string.alertAttenzione));

                TextView messaggio = (TextView)alertDialog.findViewById(R.id.messaggio);
                messaggio.setText(StatisticheOldActivity.this.getString(R.string.provaScaduta));

                // Not cancelable, so touching outside does not close it. The only ways out are the
                // two buttons and the back key handled by the key listener below.
                alertDialog.setCancelable(false);

                Button dialogButtonSi = (Button) alertDialog.findViewById(R.id.dialogButtonSi);
                dialogButtonSi.setText(StatisticheOldActivity.this.getString(R.string.acquista));
                // Removing the transformation method drops the default all-caps styling, so the
                // label shows exactly as written in the string resource.
                dialogButtonSi.setTransformationMethod(null);
                dialogButtonSi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // Starts the billing flow for the "remove_ads" product. The dialog is
                        // dismissed first so the Play purchase sheet is not covered.
                        purchase("remove_ads");

                    }
                });

                Button dialogButtonNo = (Button) alertDialog.findViewById(R.id.dialogButtonNo);
                dialogButtonNo.setText(StatisticheOldActivity.this.getString(R.string.annulla));
                dialogButtonNo.setTransformationMethod(null);
                dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining leaves the screen entirely, because without the purchase this
                        // activity has no content to show.
                        alertDialog.dismiss();

                        startActivity(new Intent(StatisticheOldActivity.this, MainActivity.class));

                        StatisticheOldActivity.this.finish();

                    }
                });

                alertDialog.show();

                // Called after show(), when the dialog window exists, to resize it through
                // FantascoreUtil.setFullScreen with arguments 90 and 60.
                FantascoreUtil.setFullScreen(alertDialog, StatisticheOldActivity.this, 90,60);

                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back behaves like the cancel button. Because onKey returns true for
                        // every key, no key event reaches the dialog's default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            alertDialog.dismiss();

                            startActivity(new Intent(StatisticheOldActivity.this, MainActivity.class));

                            StatisticheOldActivity.this.finish();
                        }
                        return true;
                    }
                });

            } else {

                // The normal statistics screen: toolbar, navigation drawer, result list, three
                // spinners and the search icon.
                setContentView(R.layout.activity_statistiche);

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);

                getSupportActionBar().setDisplayShowHomeEnabled(true);

                // The drawer reports item taps back through onDrawerItemSelected, because this
                // activity is registered as its listener.
                FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
                drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
                drawerFragment.setDrawerListener(this);

                //Setto il titolo della schermata
                getSupportActionBar().setTitle("");

                TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
                // Html.fromHtml lets the title resource contain markup, and toString keeps only
                // its plain text.
                toolbarTitle.setText(Html.fromHtml(getString(R.string.statisticheLblTitolo)).toString());


                lisStatistiche = (ListView) findViewById(R.id.lisStatistiche);
                itemStatistiche = new ArrayList<HashMap<String, String>>();
                // The adapter is bound to the list built on the line above. AttemptStatistiche and
                // displayDati later change the rows only through adapter.clear and adapter.add.
                adapter = new StatisticheAdapter(StatisticheOldActivity.this, itemStatistiche);
                lisStatistiche.setAdapter(adapter);

                itemStatistiche = new ArrayList<HashMap<String, String>>();
                loadingMore = false;

                lblFiltro = (TextView) findViewById(R.id.lblFiltro);
                lblPresenze = (TextView) findViewById(R.id.lblPresenze);
                istruzioni = (TextView) findViewById(R.id.istruzioni);

                //Spinner
                spinnerRuolo = (Spinner) findViewById(R.id.spinnerRuolo);
                spinnerCompCalciatore = (Spinner) findViewById(R.id.spinnerCompCalciatore);
                spinnerFiltro = (Spinner) findViewById(R.id.spinnerFiltro);

                cerca = (ImageView) findViewById(R.id.imgCerca);
                layIstruzioni = (LinearLayout) findViewById(R.id.layIstruzioni);
                // The instructions panel stays hidden until a search returns rows; displayDati
                // then shows it.
                layIstruzioni.setVisibility(View.INVISIBLE);

                // Listeners are attached before the spinners get their adapters, so selection
                // events raised while the spinners are filled reach them.
                addListenerSpinner();
                addItemsOnSpinner();
                addListeners();

            }

        }

    }

    /**
     * If the shared client is connected, the purchase starts at once. Otherwise a new client is
     * built and connected, and the purchase starts only when setup reports OK; a failed setup ends
     * silently.
     */
    public void purchase(String codice) {
        if (DaGame.billingClient.isReady()) {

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

                public void onBillingServiceDisconnected() {
                }

            });

        }
    }

    /**
     * Asks Play for details of one SKU and, if at least one result comes back, launches the
     * purchase sheet for the first one. The SKU type requested is INAPP whatever the code.
     */
    private void initiatePurchase(String codice) {
        List<String> skuList = new ArrayList<>();

        PRODUCT_ID = codice;

        skuList.add(codice);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        if (codice.equals("remove_ads")) {

            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        } else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        }
        DaGame.billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // An error code, a null list or an empty list ends the attempt with no
                        // message to the user.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null && skuDetailsList.size() > 0) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            // The purchase outcome arrives asynchronously in onPurchasesUpdated,
                            // not here.
                            DaGame.billingClient.launchBillingFlow(StatisticheOldActivity.this, flowParams);

                        }

                    }
                });
    }

    /**
     * A successful flow hands its purchases to handlePurchases. ITEM_ALREADY_OWNED lists the owned
     * in-app purchases and handles them too, so an owned product is still acknowledged or consumed
     * and reported. Any other code, such as a user cancel, is ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {

            handlePurchases(purchases);

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            Purchase.PurchasesResult queryPurchase = DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);

            List<Purchase> queryPurchases = queryPurchase.getPurchasesList();

            if (queryPurchases != null) {

                handlePurchases(queryPurchases);

            }

        }


    }


    /**
     * Only purchases whose SKU equals PRODUCT_ID and whose state is PURCHASED are processed;
     * pending ones are skipped. An unacknowledged "remove_ads" is acknowledged and any other
     * product is consumed. For an already acknowledged purchase the branches swap: "remove_ads" is
     * consumed and any other product is acknowledged. Each successful call ends in
     * AggiornaProdottoComprato.
     */
    void handlePurchases(List<Purchase> purchases) {

        for (Purchase purchase : purchases) {

            if (PRODUCT_ID.equals(purchase.getSku())) {

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    if (!purchase.isAcknowledged()) {

                        if (PRODUCT_ID.equals("remove_ads")) {

                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            DaGame.billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);

                        } else {

                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            // consumeListener, not the activity's own onConsumeResponse, receives
                            // the result of these consume calls.
                            DaGame.billingClient.consumeAsync(consumeParams, consumeListener);

                        }

                    } else {

                        if (PRODUCT_ID.equals("remove_ads")) {

                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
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
    }

    /**
     * On a successful acknowledgement, reports PRODUCT_ID with the value 1 through the
     * AggiornaProdottoComprato task. Any failure code does nothing.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                new AggiornaProdottoComprato(PRODUCT_ID, 1, StatisticheOldActivity.this).execute();
            }

        }
    };

    /**
     * Same reporting as consumeListener, for consume results delivered to the activity itself as
     * ConsumeResponseListener.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            new AggiornaProdottoComprato(PRODUCT_ID, 1, StatisticheOldActivity.this).execute();
        }

    }

    /**
     * Receives the result of the consumeAsync calls in handlePurchases. It reports the product
     * only when the code is OK.
     */
    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                new AggiornaProdottoComprato(PRODUCT_ID, 1, StatisticheOldActivity.this).execute();
            }
        }
    };

    /**
     * Ends the connection of the client stored in DaGame. Because that client is shared, any other
     * holder of DaGame.billingClient loses the connection too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (DaGame.billingClient != null) {
            DaGame.billingClient.endConnection();
        }

    }

    public void addListeners() {

        cerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while the filter spinner shows its prompt, so a statistic must
                // be chosen. Role and team may stay at their prompts, and their prompt text is
                // then sent as the value.
                if (!DaGame.filtroStatistiche.equals(StatisticheOldActivity.this.getString(R.string.promptSpinnerStatisticheFiltri))) {

                    // Disabled to block a second search while one runs;
                    // AttemptStatistiche.onPostExecute enables it again.
                    cerca.setClickable(false);

                    istruzioni.setText(StatisticheOldActivity.this.getString(R.string.statisticheLblIstruzioni));

                    // The keyboard can only be hidden through a focused view's window token. With
                    // no focused view the step is skipped.
                    View view = StatisticheOldActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) StatisticheOldActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    new AttemptStatistiche().execute();

                }
            }
        });

        // Stores the tapped row's "id" in DaGame.idCalciatoreStatistiche before starting the
        // detail task, which reads it from there. A missing or non-numeric id makes
        // Integer.parseInt throw NumberFormatException.
        lisStatistiche.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);

                DaGame.idCalciatoreStatistiche = Integer.parseInt(map.get("id"));

                new AttemptStatisticheCalciatore().execute();

            }
        });

    }

    /**
     * Each listener copies the selected item's text into its field. The filter listener also
     * writes DaGame.filtroStatistiche, which the search icon checks and displayDati shows as the
     * column label.
     */
    public void addListenerSpinner() {

        spinnerRuolo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                ruoloScelto = parentView.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        spinnerCompCalciatore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                compCalciatoreScelto = parentView.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        spinnerFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                filtroScelto = parentView.getItemAtPosition(position).toString();

                DaGame.filtroStatistiche = parentView.getItemAtPosition(position).toString();

                // Going back to the prompt clears the labels and hides the instructions, but the
                // rows already in the list stay.
                if (DaGame.filtroStatistiche.equals(StatisticheOldActivity.this.getString(R.string.promptSpinnerStatisticheFiltri))) {
                    lblFiltro.setText("");
                    lblPresenze.setText("");
                    istruzioni.setText("");
                    layIstruzioni.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    // add items into spinner dynamically
    public void addItemsOnSpinner() {

        // Item 0 of each spinner is a prompt string; the rest are the literal values sent with a
        // search. Role codes here are P, D, C and A.
        List<String> ruoloSpinner = new ArrayList<String>();

        ruoloSpinner.add(getString(R.string.promptSpinnerStatisticheRuolo));
        ruoloSpinner.add("P");
        ruoloSpinner.add("D");
        ruoloSpinner.add("C");
        ruoloSpinner.add("A");

        ArrayAdapter<String> dataAdapterRuolo = new ArrayAdapter<String>(
                this, R.layout.spinner_inserisci_pronostico_item, ruoloSpinner);
        dataAdapterRuolo
                .setDropDownViewResource(R.layout.dropdown_item);
        spinnerRuolo.setAdapter(dataAdapterRuolo);

        List<String> compCalciatoreSpinner = new ArrayList<String>();

        // Team names are upper case exactly as written here, because the selected text is passed
        // unchanged as the compagine argument.
        compCalciatoreSpinner.add(getString(R.string.promptSpinnerStatisticheSquadra));
        compCalciatoreSpinner.add("ATALANTA");
        compCalciatoreSpinner.add("BENEVENTO");
        compCalciatoreSpinner.add("BOLOGNA");
        compCalciatoreSpinner.add("CAGLIARI");
        compCalciatoreSpinner.add("CROTONE");
        compCalciatoreSpinner.add("FIORENTINA");
        compCalciatoreSpinner.add("GENOA");
        compCalciatoreSpinner.add("INTER");
        compCalciatoreSpinner.add("JUVENTUS");
        compCalciatoreSpinner.add("LAZIO");
        compCalciatoreSpinner.add("MILAN");
        compCalciatoreSpinner.add("NAPOLI");
        compCalciatoreSpinner.add("PARMA");
        compCalciatoreSpinner.add("ROMA");
        compCalciatoreSpinner.add("SAMPDORIA");
        compCalciatoreSpinner.add("SASSUOLO");
        compCalciatoreSpinner.add("SPAL");
        compCalciatoreSpinner.add("TORINO");
        compCalciatoreSpinner.add("UDINESE");
        compCalciatoreSpinner.add("VERONA");


        ArrayAdapter<String> dataAdapterCompCalciatore = new ArrayAdapter<String>(
                this, R.layout.spinner_inserisci_pronostico_item, compCalciatoreSpinner);
        dataAdapterCompCalciatore
                .setDropDownViewResource(R.layout.dropdown_item);
        spinnerCompCalciatore.setAdapter(dataAdapterCompCalciatore);

        List<String> filtroSpinner = new ArrayList<String>();

        // These names double as map keys read in displayDatiCalciatore. For example, choosing
        // "golFatti" sends "golFatti" as the filter, and after a search lblFiltro reads
        // "golFatti".
        filtroSpinner.add(getString(R.string.promptSpinnerStatisticheFiltri));
        filtroSpinner.add("mediaVoto");
        filtroSpinner.add("fantaMedia");
        filtroSpinner.add("golFatti");
        filtroSpinner.add("golSubiti");
        filtroSpinner.add("rigoriParati");
        filtroSpinner.add("rigoriTirati");
        filtroSpinner.add("rigoriSegnati");
        filtroSpinner.add("rigoriSbagliati");
        filtroSpinner.add("assist");
        filtroSpinner.add("assistFermo");
        filtroSpinner.add("ammonizioni");
        filtroSpinner.add("espulsioni");
        filtroSpinner.add("autogol");

        ArrayAdapter<String> dataAdapterFiltro = new ArrayAdapter<String>(
                this, R.layout.spinner_inserisci_pronostico_item, filtroSpinner);
        dataAdapterFiltro.setDropDownViewResource(R.layout.dropdown_item);

        spinnerFiltro.setAdapter(dataAdapterFiltro);

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Records this class in DaGame.classeHelp, then opens HelpActivity and finishes this
        // screen. Other items fall through to the superclass.
        if (id == R.id.imgHomeHelp) {
            DaGame.classeHelp = getClass();
            startActivity(new Intent(StatisticheOldActivity.this, HelpActivity.class));
            StatisticheOldActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     * Maps drawer positions to destinations. Most destinations start an activity and finish this
     * one. Position 8 keeps this activity on the back stack, positions 1 and 13 run background
     * tasks without leaving, and 12 or any unlisted position does nothing.
     */
    private void displayView(int position) {

        switch (position) {
            case 0:

                startActivity(new Intent(StatisticheOldActivity.this, MainActivity.class));
                StatisticheOldActivity.this.finish();
                break;

            case 1:

                new GestioneSquadreNoLega(StatisticheOldActivity.this).execute();

                break;

            case 2:

                startActivity(new Intent(StatisticheOldActivity.this, CreaLegaActivity.class));
                StatisticheOldActivity.this.finish();
                break;

            case 3:

                startActivity(new Intent(StatisticheOldActivity.this, SmistaCreaSquadraActivity.class));
                StatisticheOldActivity.this.finish();
                break;


            case 4:

                startActivity(new Intent(StatisticheOldActivity.this, ListaLegheUtenteActivity.class));
                StatisticheOldActivity.this.finish();
                break;

            case 5:

                startActivity(new Intent(StatisticheOldActivity.this, ClassificaLegaActivity.class));
                StatisticheOldActivity.this.finish();
                break;

            case 6:

                startActivity(new Intent(StatisticheOldActivity.this, ClassificaGeneraleActivity.class));
                StatisticheOldActivity.this.finish();
                break;

            case 7:

                startActivity(new Intent(StatisticheOldActivity.this, SmistaInviaFormazioneActivity.class));
                StatisticheOldActivity.this.finish();
                break;

            case 8:

                startActivity(new Intent(StatisticheOldActivity.this, SmistaVediFormazioniActivity.class));
                break;

            case 9:

                startActivity(new Intent(StatisticheOldActivity.this, SmistaInserisciPronosticoActivity.class));
                StatisticheOldActivity.this.finish();
                break;

            case 10:

                startActivity(new Intent(StatisticheOldActivity.this, SmistaVediPronosticiActivity.class));
                StatisticheOldActivity.this.finish();
                break;

            case 11:

                // Position 11 opens StatisticheActivity, which calls the controller's non-Old
                // methods instead of getStatisticheOld and getStatisticheCalciatoreOld.
                startActivity(new Intent(StatisticheOldActivity.this, StatisticheActivity.class));
                StatisticheOldActivity.this.finish();
                break;

            case 13:

                new AsyncGoProfilo(StatisticheOldActivity.this).execute();

                break;

            default:
                break;

        }

    }

    @Override
    public void onBackPressed() {

        back();

    }

    /**
     * Back always opens MainActivity and finishes this screen instead of returning to whatever
     * screen came before.
     */
    private void back() {
        startActivity(new Intent(StatisticheOldActivity.this, MainActivity.class));
        StatisticheOldActivity.this.finish();

    }

    /**
     * Adds each row to the adapter, which onPreExecute emptied, so the list holds only this
     * search's rows. For example, three maps returned give a three-row list. An empty result only
     * sets stopLoading; the labels, panel and loadingMore stay as they were.
     */
    private void displayDati(ArrayList<HashMap<String, String>> result) {

        if (result.size() == 0) {

            stopLoading = true;

        } else {

            for (int i = 0; i < result.size(); i++) {

                adapter.add(result.get(i));
            }

            adapter.notifyDataSetChanged();

            lblFiltro.setText(DaGame.filtroStatistiche);
            lblPresenze.setText(StatisticheOldActivity.this.getString(R.string.statisticheLblPresenze));
            layIstruzioni.setVisibility(View.VISIBLE);

            loadingMore = false;

        }

    }

    /**
     * Only the first map of the result is shown, one text view per key. An empty result opens no
     * dialog.
     */
    private void displayDatiCalciatore(ArrayList<HashMap<String, String>> result) {

        if (result.size() > 0) {

            final Dialog dialog = new Dialog(StatisticheOldActivity.this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_statistiche_calciatore);
            // Not cancelable. The key listener below closes the dialog on back and swallows every
            // other key, since it returns true.
            dialog.setCancelable(false);

            TextView ruolo = (TextView) dialog.findViewById(R.id.ruolo);
            TextView nome = (TextView) dialog.findViewById(R.id.nome);
            TextView compagine = (TextView) dialog.findViewById(R.id.compagine);
            TextView presenze = (TextView) dialog.findViewById(R.id.presenze);
            TextView mediaVoto = (TextView) dialog.findViewById(R.id.mediaVoto);
            TextView fantaMedia = (TextView) dialog.findViewById(R.id.fantaMedia);
            TextView golFatti = (TextView) dialog.findViewById(R.id.golFatti);
            TextView golSubiti = (TextView) dialog.findViewById(R.id.golSubiti);
            TextView rigoriParati = (TextView) dialog.findViewById(R.id.rigoriParati);
            TextView rigoriTirati = (TextView) dialog.findViewById(R.id.rigoriTirati);
            TextView rigoriSegnati = (TextView) dialog.findViewById(R.id.rigoriSegnati);
            TextView rigoriSbagliati = (TextView) dialog.findViewById(R.id.rigoriSbagliati);
            TextView assist = (TextView) dialog.findViewById(R.id.assist);
            TextView assistFermo = (TextView) dialog.findViewById(R.id.assistFermo);
            TextView ammonizioni = (TextView) dialog.findViewById(R.id.ammonizioni);
            TextView espulsioni = (TextView) dialog.findViewById(R.id.espulsioni);
            TextView autogol = (TextView) dialog.findViewById(R.id.autogol);

            ruolo.setText(result.get(0).get("ruolo"));
            nome.setText(result.get(0).get("nome"));
            compagine.setText(result.get(0).get("compagine"));
            presenze.setText(result.get(0).get("presenze"));
            mediaVoto.setText(result.get(0).get("mediaVoto"));
            fantaMedia.setText(result.get(0).get("fantaMedia"));
            golFatti.setText(result.get(0).get("golFatti"));
            golSubiti.setText(result.get(0).get("golSubiti"));
            rigoriParati.setText(result.get(0).get("rigoriParati"));
            rigoriTirati.setText(result.get(0).get("rigoriTirati"));
            rigoriSegnati.setText(result.get(0).get("rigoriSegnati"));
            rigoriSbagliati.setText(result.get(0).get("rigoriSbagliati"));
            assist.setText(result.get(0).get("assist"));
            assistFermo.setText(result.get(0).get("assistFermo"));
            ammonizioni.setText(result.get(0).get("ammonizioni"));
            espulsioni.setText(result.get(0).get("espulsioni"));
            autogol.setText(result.get(0).get("autogol"));

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        dialog.dismiss();
                    }
                    return true;
                }
            });

            dialog.show();

            FantascoreUtil.setFullScreen(dialog, StatisticheOldActivity.this, 100,100);

        }

    }

    /** The season's statistics: the previous one here, the current one in StatisticheActivity. */
    protected ArrayList<HashMap<String, String>> caricaStatistiche(StatisticheController controller, String ruolo, String compagine, String filtro) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        // Runs on the AsyncTask background thread. The declared exceptions propagate to
        // doInBackground, which turns them into toasts.
        return controller.getStatisticheOld(ruolo, compagine, filtro);
    }

    /**
     * The detail counterpart of caricaStatistiche, taking the player id chosen in the list.
     */
    protected ArrayList<HashMap<String, String>> caricaStatisticheCalciatore(StatisticheController controller, int idCalciatore) throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
        return controller.getStatisticheCalciatoreOld(idCalciatore);
    }

    /**
     * Runs one statistics search. The spinner fields are read in the background and the rows are
     * applied on the UI thread in onPostExecute.
     */
    private class AttemptStatistiche extends AsyncTask<String, String, String> {

        /**
         * Stays null if the request throws. problemi then keeps onPostExecute from passing it to
         * displayDati.
         */
        private ArrayList<HashMap<String, String>> result;

        private boolean problemi;

        @Override
        protected void onPreExecute() {

            // Clears the previous rows on the UI thread before the request, so results from
            // different searches are never mixed.
            adapter.clear();

            loadingMore = true;

            problemi = false;

        }

        @Override
        protected String doInBackground(String... args) {

            StatisticheController statisticheController = new StatisticheController();

            try {
                result = caricaStatistiche(statisticheController, ruoloScelto, compCalciatoreScelto, filtroScelto);

            } catch (UnsupportedEncodingException | ClientProtocolException e) {

                // Encoding and protocol failures show the connection-error text; the timeout
                // branch below shows the slow-connection text. In both cases onPostExecute adds
                // the generic error toast afterwards.
                publishProgress(StatisticheOldActivity.this.getString(R.string.connessioneErrore));

                problemi = true;

                loadingMore = false;

            } catch (SocketTimeoutException | ConnectTimeoutException e) {

                publishProgress(StatisticheOldActivity.this.getString(R.string.connessioneLenta));

                problemi = true;

                loadingMore = false;

            }

            // The returned string is ignored; onPostExecute works only from the result and
            // problemi fields.
            return "OK";
        }

        // Toasts must be shown from the UI thread
        @Override
        protected void onProgressUpdate(String... values) {
            Toast.makeText(StatisticheOldActivity.this, Html.fromHtml(values[0]), Toast.LENGTH_LONG).show();
        }

        protected void onPostExecute(String file_url) {
            // Re-enables the search icon whether or not the request succeeded.
            cerca.setClickable(true);

            if (!problemi) {

                displayDati(result);

            } else {

                Toast.makeText(StatisticheOldActivity.this, Html.fromHtml(StatisticheOldActivity.this.getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Loads one player's details for the id that the list click listener stored in
     * DaGame.idCalciatoreStatistiche.
     */
    private class AttemptStatisticheCalciatore extends AsyncTask<String, String, String> {

        private ArrayList<HashMap<String, String>> resultCalciatore;

        private boolean problemi;

        @Override
        protected void onPreExecute() {

            problemi = false;

        }

        @Override
        protected String doInBackground(String... args) {

            StatisticheController statisticheController = new StatisticheController();

            try {
                // Stays null on failure. problemi then routes onPostExecute to the error toast
                // instead of displayDatiCalciatore.
                resultCalciatore = caricaStatisticheCalciatore(statisticheController, DaGame.idCalciatoreStatistiche);

            } catch (UnsupportedEncodingException | ClientProtocolException e) {

                publishProgress(StatisticheOldActivity.this.getString(R.string.connessioneErrore));

                problemi = true;

            } catch (SocketTimeoutException | ConnectTimeoutException e) {

                publishProgress(StatisticheOldActivity.this.getString(R.string.connessioneLenta));

                problemi = true;

            }

            return "OK";
        }

        // Toasts must be shown from the UI thread
        @Override
        protected void onProgressUpdate(String... values) {
            Toast.makeText(StatisticheOldActivity.this, Html.fromHtml(values[0]), Toast.LENGTH_LONG).show();
        }

        protected void onPostExecute(String file_url) {

            // On success the detail dialog opens only if at least one row came back. Failures show
            // the generic connection-error toast after any progress toast.
            if (!problemi) {

                displayDatiCalciatore(resultCalciatore);

            } else {

                Toast.makeText(StatisticheOldActivity.this, Html.fromHtml(StatisticheOldActivity.this.getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();

            }
        }

    }

}
