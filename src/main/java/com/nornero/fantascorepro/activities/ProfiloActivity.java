/*
 * Shows and edits the signed-in user's profile: username and e-mail taken from an InfoUtenteDTO in
 * the launching Intent, a new password with confirmation, linking or unlinking a Facebook account,
 * logging out, and one extra action revealed only when the server reports the user as admin.
 * onCreate sends users without a positive DaGame.idUtente to the splash screen; otherwise it binds
 * the views, registers listeners and starts the admin check. Each server call runs in an inner
 * AsyncTask that calls a controller in doInBackground, turns exceptions into a published message
 * toasted on the UI thread plus a problemi flag, and acts on that flag and its result in
 * onPostExecute. State shared with the rest of the app lives in the static DaGame fields and the
 * FANTASCORE_PREFS shared preferences, and drawer, menu and back navigation leave for other
 * activities, most of them finishing this one.
 */
package com.nornero.fantascorepro.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.LegaController;
import com.nornero.fantascorepro.controllers.ProfiloController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.model.InfoUtenteDTO;
import com.nornero.fantascorepro.utils.DatiSessione;
import com.nornero.fantascorepro.utils.FantascoreUtil;
import com.nornero.fantascorepro.utils.GestioneSquadreNoLega;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class ProfiloActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
  	private EditText   					username ;
  	private EditText   					email ;
  	private EditText   					newPassword ;
  	private EditText   					confirmPassword ;
  	private Button	   					updateInfo ;
  	private Button	   					exitButton ;
  	private Button						calcolaGiornataGenerale ;
  	/**
  	 * authButton links a Facebook account and logoutFbButton unlinks it; onCreate and the login
  	 * callback keep exactly one of the two visible.
  	 */
  	private LoginButton 				authButton ;
    private LoginButton 				logoutFbButton ;
    /**
     * Created in onCreate and used twice: by authButton's callback registration in addListener,
     * and by onActivityResult, which passes the login result back to the Facebook SDK.
     */
    private CallbackManager 			callbackManager ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilo);
        // A missing session (idUtente 0 or negative) logs out of Facebook and moves to
        // SplashScreenActivity. None of the views are bound on this path, because everything else
        // sits in the else branch.
        if (DaGame.idUtente <= 0){
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
            startActivity(new Intent(ProfiloActivity.this,SplashScreenActivity.class));
            finish();
        }
        else{
            FacebookSdk.sdkInitialize(getApplicationContext());
            // Must exist before addListener runs, since registerCallback on authButton takes this
            // manager.
            callbackManager = CallbackManager.Factory.create();
            this.username 	    		= (EditText) this.findViewById(R.id.txtProfUsername);
            InputFilter[] FilterArray   = new InputFilter[1];
            // Caps the username field at 15 characters: with 15 already typed, a 16th keystroke is
            // dropped by the filter.
            FilterArray[0]              = new InputFilter.LengthFilter(15);
            this.username               .setFilters(FilterArray);
            this.email 		    		= (EditText) this.findViewById(R.id.txtProfEmail);
            this.updateInfo		   		= (Button) this.findViewById(R.id.btnProfUpdateInfo);
            this.updateInfo.setText(getString(R.string.profLblBtnAggiornaInfo));
            this.updateInfo.setTransformationMethod(null);
            // Expects the launching Intent to carry an InfoUtenteDTO under "info"; its username
            // and e-mail prefill the two fields.
            InfoUtenteDTO info			= (InfoUtenteDTO) this.getIntent().getSerializableExtra("info");
            this.username               .setText(info.getUsername());
            this.username               .setHint(Html.fromHtml(getString(R.string.profiloHintUsername)));
            this.email                  .setText(info.getEmail());
            this.email                  .setHint(Html.fromHtml(getString(R.string.profiloHintEmail)));
            String facebookId              = DaGame.facebookId ;
            this.authButton             = (LoginButton) this.findViewById(R.id.joinFBButton);
            this.authButton             .setHint(Html.fromHtml(getString(R.string.collegamentoFacebook)));
            this.logoutFbButton             = (LoginButton) this.findViewById(R.id.LogoutButton);
            this.logoutFbButton             .setHint(Html.fromHtml(getString(R.string.com_facebook_loginview_log_out_button)));
            this.exitButton		 		= (Button) this.findViewById(R.id.btnLogout);
            this.exitButton				.setHint(Html.fromHtml(getString(R.string.profLblLogout)));
            this.exitButton				.setTransformationMethod(null);
            // The unlink button shows only when a non-empty facebookId is held and DaGame.connesso
            // is 1. For example, facebookId "" or connesso 0 shows the link button instead.
            if (facebookId != null && DaGame.connesso == 1 && !facebookId.equals("") && DaGame.connesso == 1){
                this.authButton.setVisibility(View.GONE);
                this.logoutFbButton.setVisibility(View.VISIBLE);
            }
            else{
                this.authButton.setVisibility(View.VISIBLE);
                this.logoutFbButton.setVisibility(View.GONE);
            }
            this.newPassword 	 		= (EditText) this.findViewById(R.id.txtProfUpdatePassword);
            this.newPassword			.setHint(Html.fromHtml(getString(R.string.profiloHintNuovaPassword)));
            this.confirmPassword 		= (EditText) this.findViewById(R.id.txtProfConfirmPassword);
            this.confirmPassword		.setHint(Html.fromHtml(getString(R.string.profiloHintConfermaPassword)));
            // The admin-only button starts hidden and unclickable; AttemptCheckAdmin makes it
            // visible and clickable only after a positive server answer.
            this.calcolaGiornataGenerale = (Button) findViewById(R.id.calcolaGiornataGenerale);
            this.calcolaGiornataGenerale.setVisibility(View.GONE);
            this.calcolaGiornataGenerale.setClickable(false);
            // Runs after every view used in addListener has been found and after callbackManager
            // exists, so none of the listener targets are null.
            addListener();

            // The admin check runs once for each creation of the activity, in parallel with the
            // drawer setup below.
            new AttemptCheckAdmin().execute();

            /* INIZIO - NAVIGATION DRAWER */
            Toolbar toolbar                 = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            //Icona per aprire il drawer
            FragmentDrawer drawerFragment   = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            // Binds the drawer fragment to the layout's DrawerLayout and toolbar, and routes item
            // clicks to onDrawerItemSelected.
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
            drawerFragment.setDrawerListener(this);
            // The built-in action bar title is blanked; the screen title goes into the layout's
            // own toolbar_title TextView instead.
            getSupportActionBar().setTitle("");
            TextView titolo = (TextView) findViewById(R.id.toolbar_title);
            titolo.setText(getString(R.string.profiloTitolo));
        }
    }

    /**
     ** Funzione che inizializza il menu con delle opzioni
     * @param menu Parametro che identifica il menu che si sta gestendo
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     ** Funzione che gestisce il click sugli elementi nel menu
     * @param item Parametro che identifica gli elementi del menu sotto controllo
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.imgHomeHelp){
            // The current class is stored in DaGame.classeHelp before HelpActivity starts and this
            // activity finishes.
            DaGame.classeHelp = ProfiloActivity.class ;
            startActivity(new Intent(ProfiloActivity.this, HelpActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     ** Funzione che richiama la displayView con l'indice della voce cliccata
     * @param view Parametro che identifica la view
     * @param position Parametro che identifica l'indice cliccato
     **/
    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    /**
     ** Funzione che gestisce la voce cliccata nel drawer
     * @param position Parametro che identifica l'indice cliccato
     **/
    private void displayView(int position) {
        // Drawer index to destination: 0 main, 1 runs GestioneSquadreNoLega in place, 2 to 12 open
        // the matching activities. Indexes outside 0 to 12 are ignored.
        switch (position) {
	        case 0:
                startActivity(new Intent(ProfiloActivity.this,MainActivity.class));
                finish();
	            break;
			case 1:
		        // The only entry that starts a task instead of an activity, so this screen stays
		        // open and is not finished.
		        new GestioneSquadreNoLega(ProfiloActivity.this).execute();
				break ;
			case 2:
                startActivity(new Intent(ProfiloActivity.this,CreaLegaActivity.class));
                finish();
	            break ;
			case 3:
				startActivity(new Intent(ProfiloActivity.this,SmistaCreaSquadraActivity.class));
                finish();
				break ;
	        case 4:
	        	startActivity(new Intent(ProfiloActivity.this,ListaLegheUtenteActivity.class));
	        	finish();
	            break;
			case 5:
	        	startActivity(new Intent(ProfiloActivity.this,ClassificaLegaActivity.class));
	        	finish();
				break ;
			case 6:
	        	startActivity(new Intent(ProfiloActivity.this,ClassificaGeneraleActivity.class));
	        	finish();
				break;
			case 7:
				startActivity(new Intent(ProfiloActivity.this,SmistaInviaFormazioneActivity.class));
	        	finish();
				break ;
			case 8:
				// Unlike the other activity entries, this one does not call finish(), so
				// ProfiloActivity stays on the back stack beneath the new screen.
				startActivity(new Intent(ProfiloActivity.this,SmistaVediFormazioniActivity.class));
				break ;
	        case 9:
	        	startActivity(new Intent(ProfiloActivity.this,SmistaInserisciPronosticoActivity.class));
	        	finish();
				break ;
	        case 10:
	        	startActivity(new Intent(ProfiloActivity.this,SmistaVediPronosticiActivity.class));
	        	finish();
				break ;
	        case 11:
                startActivity(new Intent(ProfiloActivity.this,StatisticheActivity.class));
	        	finish();
				break;
	        case 12:
                startActivity(new Intent(ProfiloActivity.this, StatisticheOldActivity.class));
	        	finish();
				break;
			default:
	            break;
        }
	}

    /**************************
     * INIZIO FUNZIONI GRAFICHE
     **************************/

    private void addListener() {
        // onSuccess is reached only through callbackManager, which gets the login result from
        // onActivityResult. Cancel and error leave both buttons as they were.
        this.authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginResult != null){
                    // The Facebook user id from the access token becomes the session's facebookId
                    // and is sent to the server. The buttons swap at once, without waiting for the
                    // server reply.
                    DaGame.facebookId = loginResult.getAccessToken().getUserId();
                    new AttemptAggiornaFBid(DaGame.facebookId).execute();
                    DaGame.connesso = 1;
                    authButton.setVisibility(View.GONE);
                    logoutFbButton.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancel() {

            }
            @Override
            public void onError(FacebookException e) {

            }
        });
        this.logoutFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is read when the task is created. The session's Facebook fields are
                // cleared and the SDK logged out right after, while the request is still running.
                new AttemptDeleteFBid(DaGame.idUtente).execute();
                DaGame.facebookId = null;
                DaGame.connesso = 0;
                LoginManager.getInstance().logOut();
                startActivity(new Intent(ProfiloActivity.this,MainActivity.class));
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                finish();
            }
        });
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is asked through the shared alert layout before any session data is
                // removed.
                exit(getString(R.string.alertAttenzione),getString(R.string.homeLblUscire),R.layout.alert_categoria);
            }
        });
        this.updateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on each click, because an AsyncTask instance can be
                // executed only once.
                new AttemptAggiornaInfoUtente().execute();
            }
        });
        this.calcolaGiornataGenerale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AttemptCalcolaGiornataGenerale().execute();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login started by authButton would never reach the
        // registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	// Back always leads to MainActivity and closes this screen, whatever screen opened it.
    	back ();
    }

	private void back() {
    	startActivity(new Intent(ProfiloActivity.this,MainActivity.class));
        finish();
	}

    /** Funzione che disabilita i click dei button */
    private void disableButtons() {
        // Only updateInfo is toggled; the other buttons keep their clickable state.
        this.updateInfo.setClickable(false);
    }

    /*** Funzione che abilita i click dei button */
    private void enableButtons() {
        this.updateInfo.setClickable(true);
    }

    /*** Funzione che crea il popup per scegliere se effettuare il logout	 */
    private void exit(String titolo,String messaggio,int alertcategoria	) {
        // Builds a custom dialog from the layout id passed in, which must contain the titolo,
        // messaggio, dialogButtonSi and dialogButtonNo views looked up below.
        final Dialog dialog = new Dialog(ProfiloActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(alertcategoria);
        TextView text = (TextView) dialog.findViewById(R.id.titolo);
        text.setText(Html.fromHtml(titolo));
        text = (TextView) dialog.findViewById(R.id.messaggio);
        text.setText(Html.fromHtml(messaggio));
        // Back and outside touches cannot close the dialog; it closes only through one of its two
        // buttons.
        dialog.setCancelable(false);
        Button dialogButtonSi = (Button) dialog.findViewById(R.id.dialogButtonSi);
        dialogButtonSi.setText(Html.fromHtml(getString(R.string.alertBtnSi)));
        dialogButtonSi.setTransformationMethod(null);
        Button dialogButtonNo = (Button) dialog.findViewById(R.id.dialogButtonNo);
        dialogButtonNo.setText(Html.fromHtml(getString(R.string.alertBtnNo)));
        dialogButtonNo.setTransformationMethod(null);
        dialogButtonSi.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Confirming removes the stored id, username, password and Facebook id from
                // FANTASCORE_PREFS, logs out of Facebook and opens LoginActivity. The static
                // DaGame fields are left as they are.
                SharedPreferences sharedpreferences = getSharedPreferences("FANTASCORE_PREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.remove(DatiSessione.KEY_ID);
                editor.remove(DatiSessione.KEY_USERNAME);
                editor.remove(DatiSessione.KEY_PASSWORD);
                editor.remove(DatiSessione.KEY_FACEBOOKID);
                // apply() writes the preferences asynchronously, so the navigation below does not
                // wait for the disk write.
                editor.apply();
                LoginManager.getInstance().logOut();
                startActivity(new Intent(ProfiloActivity.this,LoginActivity.class));
                ProfiloActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialogButtonNo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
		// Called after show(), once the dialog window exists.
		FantascoreUtil.setFullScreen(dialog,ProfiloActivity.this,90,60);
    }

    public static int getImageId(Context context, String imageName) {
  	  // Looks up a drawable by name in this app's package. For example, "logo" is resolved as
  	  // "drawable/logo"; Resources.getIdentifier returns 0 when no such resource exists.
  	  return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
  }

    /************************
     * FINE FUNZIONI GRAFICHE
     ************************/

    /*****************************
     * INIZIO FUNZIONI SINCRONIZZATE
     *****************************/

    class AttemptCheckAdmin extends AsyncTask<String, String, String> {
        /**
         * result stays false unless checkAdmin returns normally, so a failed request also counts
         * as "not admin".
         */
        private boolean result 				= false ;
        private boolean problemi 			= false ;
        private ProfiloController controller = null ;
        private ProgressDialog pDialog 		;

        public AttemptCheckAdmin() {
            this.controller = new ProfiloController();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.problemi = false;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs off the UI thread, so errors are passed to the UI through publishProgress
                // and onProgressUpdate instead of a direct Toast.
                this.result = controller.checkAdmin(DaGame.idUtente, DaGame.username);
            } catch (UnsupportedEncodingException | ClientProtocolException ex) {
                publishProgress(ProfiloActivity.this.getString(R.string.connessioneErrore));
                this.problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException ex){
                publishProgress(ProfiloActivity.this.getString(R.string.connessioneLenta));
                this.problemi = true;
            }
            // onPostExecute reads the result and problemi fields, not this returned string.
            return String.valueOf(this.result);
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(ProfiloActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The button becomes usable only when the request succeeded and returned true. Any
            // error or a false answer keeps it hidden.
            if (!this.problemi){
                if (this.result == true) {
                    calcolaGiornataGenerale.setVisibility(View.VISIBLE);
                    calcolaGiornataGenerale.setClickable(true);
                }
                else{
                    calcolaGiornataGenerale.setVisibility(View.GONE);
                }
            }
            else{
                calcolaGiornataGenerale.setVisibility(View.GONE);
            }
        }
    }

    class AttemptAggiornaInfoUtente extends AsyncTask<String, String, String> {
        private boolean problemi 			= false ;
        /**
         * The request body, filled in onPreExecute on the UI thread from the current field
         * contents and read later by doInBackground.
         */
        private InfoUtenteDTO dto			= new InfoUtenteDTO () ;
        private InfoUtenteDTO result		= null ;
        private ProfiloController controller = new ProfiloController();
        private ProgressDialog pDialog 		;

        public AttemptAggiornaInfoUtente() {	}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.problemi = false;
            final String username 			= ProfiloActivity.this.username.getText().toString() ;
            final String email 				= ProfiloActivity.this.email.getText().toString() ;
            // The "new password" field is checked against the "confirm" field. Only the first
            // field's text goes into the dto.
            String nuovaPassword 				= ProfiloActivity.this.newPassword.getText().toString() ;
            final String confermaPassword 		= ProfiloActivity.this.confirmPassword.getText().toString() ;
            // Local validation runs first and returns a code string. "000" lets the request
            // proceed, and "001" to "004" each pick their own error message.
            String codice 					= controller.checkInfoUtente(username, email,nuovaPassword,confermaPassword) ;
    		// When a Facebook id is present, the validation code is ignored and the dto is always
    		// filled and sent, with a progress dialog.
    		if (DaGame.facebookId != null && !DaGame.facebookId.equals("")){
    			this.pDialog = new ProgressDialog(ProfiloActivity.this);
                this.pDialog.setMessage (Html.fromHtml(getString(R.string.profInfoInCorso))) ;
                this.pDialog.setIndeterminate(false);
                this.pDialog.setCancelable(true);
                this.pDialog.show();
                this.dto.setId((long)DaGame.idUtente);
                this.dto.setEmail(ProfiloActivity.this.email.getText().toString());
                this.dto.setUsername(ProfiloActivity.this.username.getText().toString());
                this.dto.setPassword(ProfiloActivity.this.newPassword.getText().toString());
    		}
    		else{
                // Codes are compared as strings; a code outside "000" to "004" matches no case.
                switch (codice) {
                    case "000" :
                        this.pDialog = new ProgressDialog(ProfiloActivity.this);
                        this.pDialog.setMessage (Html.fromHtml(getString(R.string.profInfoInCorso))) ;
                        this.pDialog.setIndeterminate(false);
                        this.pDialog.setCancelable(true);
                        this.pDialog.show();
                        this.dto.setId((long)DaGame.idUtente);
                        this.dto.setEmail(ProfiloActivity.this.email.getText().toString());
                        this.dto.setUsername(ProfiloActivity.this.username.getText().toString());
                        this.dto.setPassword(ProfiloActivity.this.newPassword.getText().toString());
                        break  ;
                    case "001" :
                        // A task cancelled here gets onCancelled instead of onPostExecute from
                        // AsyncTask, so no server reply is handled. The toast below gives the
                        // local reason.
                        cancel(true);
                        Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.profValorizzareCampi)), Toast.LENGTH_LONG).show();
                        break  ;
                    case "002" :
                        cancel(true);
                        Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.regMailNonValida)), Toast.LENGTH_LONG).show();
                        break  ;
                    case "003" :
                        cancel(true);
                        Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.regPasswordDifferenti)), Toast.LENGTH_LONG).show();
                        break  ;
                    case "004" :
                        cancel(true);
                        Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.regPasswordCorta)), Toast.LENGTH_LONG).show();
                        break  ;
                }
    		}
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                this.result = controller.updateInfoUtente((long)DaGame.idUtente, this.dto);
            } catch (UnsupportedEncodingException | ClientProtocolException ex) {
                publishProgress(ProfiloActivity.this.getString(R.string.connessioneErrore));
                this.problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException ex){
                publishProgress(ProfiloActivity.this.getString(R.string.connessioneLenta));
                this.problemi = true;
            }
            return "OK";
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(ProfiloActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String file_url) {
            // pDialog is set only on the paths that reach the server, and this method runs only
            // for those paths.
            this.pDialog.dismiss();
            if (!this.problemi){
                // The server's reply codes select different messages than the same strings did
                // during local validation in onPreExecute. For example, "004" here shows
                // registrazioneUtentePresente, not regPasswordCorta.
                if (this.result.getCodice().equals("000")) {
                	// The session username is refreshed from the reply, and the saved account
                	// follows the new username and password. The e-mail is not stored in DaGame here.
                	DaGame.username = this.result.getUsername() ;
                	SharedPreferences.Editor edit = getSharedPreferences("FANTASCORE_PREFS", Context.MODE_PRIVATE).edit();
                	edit.putString(DatiSessione.KEY_USERNAME, DaGame.username);
                	// An empty new-password field means the stored password is kept; only a
                	// non-empty one overwrites KEY_PASSWORD.
                	if (!this.dto.getPassword().equals("")) edit.putString(DatiSessione.KEY_PASSWORD, this.dto.getPassword());
                	edit.apply();
                    Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.profiloAggiornamentoSuccesso)), Toast.LENGTH_LONG).show();
                }
                else if (this.result.getCodice().equals("004")){
                    Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.registrazioneUtentePresente)), Toast.LENGTH_LONG).show();
                }
                else if (this.result.getCodice().equals("002")){
                    Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.registrazioneMailPresente)), Toast.LENGTH_LONG).show();
                }
                else if (this.result.getCodice().equals("005")){
                    Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.regCaratteriNonValidi)), Toast.LENGTH_LONG).show();
                }
            }
            else{
                // On connection problems the user sees the onProgressUpdate toast first, followed
                // by this generic error toast.
                Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }

    class AttemptCalcolaGiornataGenerale extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        private boolean problemi = false ;
        private LegaController controller = null ;
        /**
         * Holds the server's numeric outcome. It stays 0 if the request throws, and 0 matches
         * neither outcome checked in onPostExecute.
         */
        private long result = 0;

        public AttemptCalcolaGiornataGenerale() {
            super();
            this.controller	= new LegaController () ;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.pDialog = new ProgressDialog(ProfiloActivity.this);
            this.pDialog.setMessage (Html.fromHtml(getString(R.string.operazioneInCorso))) ;
            this.pDialog.setIndeterminate(false);
            this.pDialog.setCancelable(true);
            this.pDialog.show();
            this.problemi = false ;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Takes no user or session arguments; the action is requested for everyone at
                // once. Only the admin-visible button starts it.
                this.result = controller.calcolaGiornataGenerale();
            } catch (UnsupportedEncodingException | ClientProtocolException ex) {
                publishProgress(ProfiloActivity.this.getString(R.string.connessioneErrore));
                this.problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException ex){
                publishProgress(ProfiloActivity.this.getString(R.string.connessioneLenta));
                this.problemi = true;
            }
            return String.valueOf(this.result);
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(ProfiloActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String file_url) {
            this.pDialog.dismiss();
            if (!this.problemi)	{
                // The long is compared through its string form: 1 becomes "1" and shows the
                // success message, -1 becomes "-1" and shows the failure message, and any other
                // value such as 0 or 2 shows nothing.
                if (String.valueOf(this.result).equals("1")){
                	Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.calcolaGiornataOk)), Toast.LENGTH_LONG).show();
                }
                else if (String.valueOf(this.result).equals("-1")){
                    Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.calcolaGiornataKo)), Toast.LENGTH_LONG).show();
                }
        	}
        	else	{
        		// A connection problem shows calcolaGiornataKo in addition to the connection toast
        		// already published from doInBackground.
        		Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.calcolaGiornataKo)), Toast.LENGTH_LONG).show();
        	}
        }
    }

    class AttemptAggiornaFBid extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        private boolean problemi = false ;
        private ProfiloController	controller = null ;
        private String facebookId ;
        /**
         * Boxed Boolean holding connettiUtente's answer. It starts as false, so a request that
         * throws leaves it false.
         */
        private Boolean result = false ;

        public AttemptAggiornaFBid(String facebookId) {
            super();
            this.facebookId = facebookId;
            this.controller	= new ProfiloController () ;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.problemi = false;
            this.pDialog = new ProgressDialog(ProfiloActivity.this);
            this.pDialog.setMessage (Html.fromHtml(getString(R.string.operazioneInCorso))) ;
            this.pDialog.setIndeterminate(false);
            this.pDialog.setCancelable(true);
            this.pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Links the Facebook id captured when the task was built to the current user id.
                // DaGame.connesso is set by the login callback, not here.
                this.result = controller.connettiUtente((long)DaGame.idUtente, this.facebookId);
            } catch (UnsupportedEncodingException | ClientProtocolException ex) {
                publishProgress(ProfiloActivity.this.getString(R.string.connessioneErrore));
                this.problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException ex){
                publishProgress(ProfiloActivity.this.getString(R.string.connessioneLenta));
                this.problemi = true;
            }
            return "OK";
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(ProfiloActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String file_url) {
            this.pDialog.dismiss();
            if (!this.problemi) {
                // Only a false answer from the server shows an error. Success is silent, and
                // exceptions have already been reported through onProgressUpdate.
                if (this.result == false){
                    Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    class AttemptDeleteFBid extends AsyncTask<String, String, String> {
        private boolean problemi ;
        private ProfiloController	controller = null ;
        /**
         * User id captured by the constructor, so later changes to DaGame do not affect which
         * account gets unlinked.
         */
        private long id ;

        public AttemptDeleteFBid(long id) {
            super();
            this.id = id ;
            this.controller	= new ProfiloController () ;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.problemi = false;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The return value is not checked. Only exceptions, including JSON parsing errors,
                // count as failure here.
                controller.disconnettiUtente(this.id);
            } catch (UnsupportedEncodingException | ClientProtocolException |JSONException ex) {
                publishProgress(ProfiloActivity.this.getString(R.string.connessioneErrore));
                this.problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException ex){
                publishProgress(ProfiloActivity.this.getString(R.string.connessioneLenta));
                this.problemi = true;
            }
            return "OK";
        }

        // Toasts must be shown on the UI thread
        @Override
        protected void onProgressUpdate(String... messages) {
            Toast.makeText(ProfiloActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String file_url) {
            // This may run after the activity has finished, since the unlink click moves to
            // MainActivity right after starting the task.
            if (this.problemi){
                Toast.makeText(ProfiloActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /*****************************
     * FINE FUNZIONI SINCRONIZZATE
     *****************************/
}
