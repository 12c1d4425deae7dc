/*
 * Runs the login screen, which signs the user in by one of three paths, each sending its server
 * call through LoginController on an AsyncTask. The login button starts AttemptLogin with stored
 * or typed credentials. A Facebook login runs a Graph request for the user's name, then
 * AttemptCheckFacebookId. The password-recovery dialog starts AttemptRecuperaPassword, which
 * reports back in a second dialog. The tasks share the activity's fields and DaGame.facebookId,
 * and they write the "FANTASCORE_PREFS" preferences before opening MainActivity and finishing this
 * screen.
 */
package com.nornero.fantascorepro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.LoginController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.model.LoginResultDTO;
import com.nornero.fantascorepro.model.UpdatePasswordResultDTO;
import com.nornero.fantascorepro.utils.DatiSessione;
import com.nornero.fantascorepro.utils.FantascoreUtil;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner tasks get no execute() arguments. They read the activity's fields directly, so those
 * fields must be set before each task is created or executed.
 */
public class LoginActivity extends Activity {

    //Controllers
    private LoginController controller;

    //Elementi UI
    private Button loginButton;
    private Button registerButton;
    private EditText editUsername;
    private EditText editPassword;
    private LinearLayout layViewPassword;
    private TextView lblRichiediPassword;
    private LoginButton authButton;

    //Elementi dialog recupero password
    private EditText usernameRecupero;
    private EditText emailRecupero;

    /**
     * Holds the Facebook name with its spaces removed and cut to at most 15 characters, and is
     * sent as the first argument of checkFacebookId.
     */
    private String firstName = "";
    /**
     * Set by the login click from preferences or from the text fields, then read by AttemptLogin
     * in onPreExecute, doInBackground and onPostExecute.
     */
    private String username;
    private String password;
    /**
     * Written by AttemptRecuperaPassword.onPostExecute and shown by creaDialogRecuperaPassword.
     */
    private String mex = "";
    /**
     * Starts true, so the first tap on layViewPassword switches the field to masked input; each
     * later tap flips between the two input types.
     */
    public boolean showPwd = true;

    /**
     * Created in onCreate and fed by onActivityResult; without that forwarding the LoginButton
     * callback registered below would never run.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the layout is inflated, because the layout contains the
        // SDK's LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);
        callbackManager = CallbackManager.Factory.create();

        //Elementi UI
        editUsername = (EditText) findViewById(R.id.editUsername);
        editPassword = (EditText) findViewById(R.id.editPassword);
        registerButton = (Button) findViewById(R.id.btnRegister);
        // Clearing the transformation method keeps the button label's case as written instead of
        // the default all-caps rendering.
        registerButton.setTransformationMethod(null);
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setTransformationMethod(null);
        lblRichiediPassword = (TextView) findViewById(R.id.lblRichiediPassword);
        layViewPassword = (LinearLayout) findViewById(R.id.layViewPassword);
        //Bottone di login Facebook
        authButton = (LoginButton) findViewById(R.id.authFBButton);
        authButton.setHint(Html.fromHtml(getString(R.string.com_facebook_loginview_log_in_button)));
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success, a Graph "me" request for the id and name fields is sent
                // asynchronously; its callback runs when the response arrives.
                if (loginResult != null) {
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // Without a user object there is no name to work with, so the Facebook
                            // path stops here.
                            if (object == null)
                                return;
                            try {
                                // getString throws JSONException when "name" is absent, which the
                                // catch below swallows. Example: a 20-character name without
                                // spaces keeps its first 15 characters, while an 8-character name
                                // keeps all 8, since maxNumChar becomes its length.
                                firstName = object.getString("name").replace(" ", "");
                                if (!firstName.equals("")) {
                                    int maxNumChar = 15;
                                    if (firstName.length() <= 15)
                                        maxNumChar = firstName.length();
                                    firstName = firstName.substring(0, maxNumChar).replace(" ", "");
                                    // The server check starts only for a non-empty name. Its
                                    // constructor disables the login and register buttons straight
                                    // away.
                                    new AttemptCheckFacebookId().execute();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name");
                    request.setParameters(parameters);
                    request.executeAsync();
                    // The user id is kept in the static DaGame.facebookId, where
                    // AttemptCheckFacebookId sends it to the server and saves it to preferences on
                    // success.
                    DaGame.facebookId = loginResult.getAccessToken().getUserId();
                }
            }

            // Cancel and error leave the screen unchanged and show nothing.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        addListenerOnButton();

        //Controller
        controller = new LoginController();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarding the result lets the SDK deliver it to the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
        // The SDK is logged out right after every result, so it keeps no session of its own. The
        // Graph request was built with the token object taken from the login result.
        LoginManager.getInstance().logOut();
    }

    /**
     * Dialog per il recupero della password
     *
     * @param context
     */
    private void creaDialogRecuperaPassword(final Context context, String titolo, String messaggio, int id) {
        //istanziando un nuovo oggetto della classe Dialog
        // si richiama il costruttore con un parametro
        // corrispondente al Context di riferimento
        final Dialog dialog = new Dialog(context);
        //sviluppato un layout personalizzato, si nasconde
        // il titolo standard della Dialog
        //tramite il metodo requestWindowFeature(...)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // impostato il layout preparato
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout passed as id must contain titolo, messaggio and dialogButtonOK views, because
        // they are looked up and used without null checks.
        dialog.setContentView(id);

        //Da impostare il titolo ed il messaggio di warning
        TextView textTitolo = (TextView) dialog.findViewById(R.id.titolo);
        textTitolo.setText(titolo);
        final TextView textMessaggio = (TextView) dialog.findViewById(R.id.messaggio);
        textMessaggio.setText(messaggio);

        //non imposto la possibilit‡ di chiudere la dialog
        dialog.setCancelable(false);

        //impostando un bottone di chiusura perÚ funzionalmente
        // definito
        Button chiudi = (Button) dialog.findViewById(R.id.dialogButtonOK);
        chiudi.setText(getString(R.string.alertBtnOk));
        chiudi.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();//chiudendo la dialog

            }
        });

        dialog.show();
        // Sizing is applied after show(), once the dialog's window is in place.
        FantascoreUtil.setFullScreen(dialog, LoginActivity.this, 90, 60);
    }

    //Mostra un messaggio di errore sul thread UI
    private void mostraToastErrore(final int messaggio) {
        // Called from doInBackground on worker threads, so the Toast is posted to the UI thread,
        // where it has to be created.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, Html.fromHtml(getString(messaggio)), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Aggiunge un Listener ai button dell'Activity, Login e Registra un nuovo utente
     */
    public void addListenerOnButton() {

        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved credentials take precedence over typed ones. If both a non-empty username
                // and password are stored, the text fields are ignored. If either is empty, both
                // values come from the fields.
                SharedPreferences prefs = getSharedPreferences("FANTASCORE_PREFS", MODE_PRIVATE);
                username = prefs.getString(DatiSessione.KEY_USERNAME, "");
                password = prefs.getString(DatiSessione.KEY_PASSWORD, "");

                if (username == null || "".equals(username) || password == null || "".equals(password)) {
                    username = editUsername.getText().toString();
                    password = editPassword.getText().toString();
                    // Both branches start the same task; they differ only in where username and
                    // password were taken from.
                    new AttemptLogin().execute();
                } else {
                    new AttemptLogin().execute();
                }
            }
        });

        lblRichiediPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // istanziando un nuovo oggetto della classe Dialog
                // si richiama il costruttore con un parametro
                // corrispondente al Context di riferimento
                final Dialog dialog = new Dialog(LoginActivity.this);
                // sviluppato un layout personalizzato, si nasconde
                // il titolo standard della Dialog
                // tramite il metodo requestWindowFeature(...)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // impostato il layout preparato
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.alert_recuperopassword);

                //Elementi del dialog recupero password
                usernameRecupero = (EditText) dialog.findViewById(R.id.username);
                emailRecupero = (EditText) dialog.findViewById(R.id.mail);

                //Non imposto la possibilit‡ di chiudere la dialog
                dialog.setCancelable(false);

                // impostando un bottone di chiusura per˜ funzionalmente
                // definito
                Button buttonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
                buttonOk.setTransformationMethod(null);
                buttonOk.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // The task is built before the dismiss, so its field initialisers copy the
                        // entered username and e-mail while the dialog's views still hold them.
                        new AttemptRecuperaPassword().execute();
                        dialog.dismiss();//chiudendo la dialog
                    }
                });

                //Bottone di chiusura del dialog
                Button buttonClose = (Button) dialog.findViewById(R.id.dialogButtonBack);
                buttonClose.setTransformationMethod(null);
                buttonClose.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();//chiudendo la dialog
                    }
                });

                // setCancelable(false) blocks the default back handling, so this listener
                // dismisses the dialog on the back key itself and reports every key it receives as
                // handled.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return true;//indicando che l'evento Ë stato gestito
                    }
                });

                dialog.show();
                FantascoreUtil.setFullScreen(dialog, LoginActivity.this, 100, 100);
            }
        });

        layViewPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showPwd is true, the field becomes a masked text input; otherwise it uses
                // the visible-password variation.
                if (showPwd) {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwd = false;
                } else {
                    editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPwd = true;
                }
            }
        });
    }

    //Disabilita i bottoni
    private void disableButtons() {
        // Used by AttemptCheckFacebookId, which shows no progress dialog, to stop new logins or
        // registration while the Facebook check runs.
        loginButton.setClickable(false);
        registerButton.setClickable(false);
    }

    //Abilita i bottoni
    private void enableButtons() {
        loginButton.setClickable(true);
        registerButton.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Moving the task to the back keeps this activity alive and sends the app to the
        // background, instead of finishing the screen.
        moveTaskToBack(true);
    }

    /**
     * Background Async Task per il login
     */
    class AttemptLogin extends AsyncTask<String, String, String> {

        /**
         * Filled by doInBackground and read by onPostExecute; the String passed to onPostExecute
         * is not used.
         */
        private LoginResultDTO result;
        private ProgressDialog pDialog;
        /**
         * Set to true only when a connection or timeout exception was caught, in which case an
         * error toast was already shown.
         */
        private boolean problemi = false;

        /**
         * Metodo del costruttore di AttemptLogin
         */
        public AttemptLogin() {
        }

        /**
         * Prima di eseguire il login controlla che i parametri sono stati inseriti
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Controlla la validit‡ dei valori inseriti
            String esitoCheckValori = controller.checkValori(username, password);

            if ("000".equals(esitoCheckValori)) {
                pDialog = new ProgressDialog(LoginActivity.this);
                pDialog.setMessage(Html.fromHtml(getString(R.string.loginInCorso)));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            } else {
                //Dialog per mostrare i campi obbligatori
                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.alert_loginerrori);

                //Da impostare il titolo ed il messaggio di warning
                TextView textTitolo = (TextView) dialog.findViewById(R.id.titolo);
                textTitolo.setText(getString(R.string.alertAttenzione));
                TextView textMessaggio = (TextView) dialog.findViewById(R.id.messaggio);
                textMessaggio.setText(getString(R.string.campiMancanti));
                dialog.setCancelable(false);
                Button chiudi = (Button) dialog.findViewById(R.id.dialogButtonOK);
                chiudi.setText(getString(R.string.alertBtnOk));

                chiudi.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();//chiudendo la dialog
                    }
                });
                dialog.show();
                FantascoreUtil.setFullScreen(dialog, LoginActivity.this, 90, 60);
                // Cancelling in onPreExecute makes AsyncTask call onCancelled instead of
                // onPostExecute. That is why pDialog, left unset on this path, is never touched.
                cancel(true);
            }
            problemi = false;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Each caught exception shows its toast through mostraToastErrore and sets
                // problemi, so onPostExecute only closes the progress dialog.
                result = controller.effettuaLogin(username, password);
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                mostraToastErrore(R.string.connessioneErrore);
                problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                mostraToastErrore(R.string.connessioneLenta);
                problemi = true;
            }
            return result != null ? result.getErrorCode() : null;
        }

        @Override
        protected void onPostExecute(String success) {
            if (!problemi) {
                // On "000" the server id, username and password are saved. Because they are saved,
                // the next login click uses them instead of the text fields.
                if ("000".equals(result.getErrorCode())) {
                    SharedPreferences prefs = getSharedPreferences("FANTASCORE_PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(DatiSessione.KEY_ID, String.valueOf(result.getId()));
                    edit.putString(DatiSessione.KEY_USERNAME, username);
                    edit.putString(DatiSessione.KEY_PASSWORD, password);
                    edit.apply();
                    // MainActivity is started and this activity finished, so back from the main
                    // screen does not return here.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    pDialog.dismiss();
                    finish();
                } else {

                    // Every code other than "000" is reported as wrong credentials in a
                    // non-cancelable dialog.
                    pDialog.dismiss();
                    //Dialog per mostrare le credenziali errate
                    final Dialog dialog = new Dialog(LoginActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.alert_loginerrori);

                    //Da impostare il titolo ed il messaggio di warning
                    TextView textTitolo = (TextView) dialog.findViewById(R.id.titolo);
                    textTitolo.setText(getString(R.string.alertAttenzione));
                    TextView textMessaggio = (TextView) dialog.findViewById(R.id.messaggio);
                    textMessaggio.setText(getString(R.string.loginCredenzialiErrate));
                    dialog.setCancelable(false);
                    Button chiudi = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    chiudi.setText(getString(R.string.alertBtnOk));
                    chiudi.setTransformationMethod(null);
                    chiudi.setOnClickListener(new OnClickListener() {

                        public void onClick(View v) {
                            dialog.dismiss();//chiudendo la dialog
                        }
                    });
                    dialog.show();
                    FantascoreUtil.setFullScreen(dialog, LoginActivity.this, 90, 60);
                }
            } else {
                // The error toast was already posted from doInBackground, so only the progress
                // dialog is closed here.
                pDialog.dismiss();
            }
        }
    }

    /**
     * Background Async Task per il recupero della password
     */
    class AttemptRecuperaPassword extends AsyncTask<String, String, String> {

        private UpdatePasswordResultDTO result = null;
        /**
         * Field initialisers run when the task is constructed, on the UI thread at the OK click,
         * so later edits to the dialog do not reach the request.
         */
        private String usernameRec = usernameRecupero.getText().toString();
        private String emailRec = emailRecupero.getText().toString();
        private ProgressDialog pDialog;
        /**
         * A separate controller is created in the constructor and shadows the activity's own
         * controller field.
         */
        private LoginController controller;
        private boolean problemi;

        /**
         * Metodo del costruttore di AttemptRecuperaPassword
         */
        public AttemptRecuperaPassword() {
            controller = new LoginController();
        }

        /**
         * Prima di recuperare la password controlla che i parametri sono stati inseriti
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // With either field empty, a toast is shown and the task cancelled, so no progress
            // dialog is created and onPostExecute is not called.
            if (usernameRec.length() == 0 || emailRec.length() == 0) {
                Toast.makeText(LoginActivity.this, Html.fromHtml(getString(R.string.inserisciCampi)), Toast.LENGTH_LONG).show();
                cancel(true);
            } else {
                pDialog = new ProgressDialog(LoginActivity.this);
                pDialog.setMessage(Html.fromHtml(getString(R.string.verificaPassword)));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            }
            problemi = false;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // On a caught exception, result stays null and problemi is set; onPostExecute then
                // takes the error branch without reading result.
                result = controller.recuperaPassword(usernameRec, emailRec);
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                mostraToastErrore(R.string.connessioneErrore);
                problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                mostraToastErrore(R.string.connessioneLenta);
                problemi = true;
            }
            // The returned value is ignored; onPostExecute works from result and problemi.
            return "OK";
        }

        @Override
        protected void onPostExecute(String success) {
            pDialog.dismiss();
            if (!problemi) {
                // "000" builds the message from the mexNuovaPassword text, a space and the
                // server's getMsgLogin text. "001" uses the wrong-username-or-mail message. "-999"
                // and any other code fall through to the connection-error message.
                switch (result.getCodiceLogin()) {
                    case "000":
                        mex = getString(R.string.mexNuovaPassword).concat(" ").concat(result.getMsgLogin());
                        break;
                    case "001":
                        mex = getString(R.string.mexUsernameMailErrati);
                        break;
                    case "-999":
                    default:
                        mex = getString(R.string.connessioneErrore);
                        break;
                }
            } else {
                // On a connection failure the error shows as a toast here, and again as the dialog
                // text through mex.
                Toast.makeText(LoginActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
                mex = getString(R.string.connessioneErrore);
            }

            // The outcome dialog reuses the alert_loginerrori layout with the warning title and
            // the message chosen above.
            creaDialogRecuperaPassword(LoginActivity.this, getString(R.string.alertAttenzione), mex, R.layout.alert_loginerrori);
        }
    }

    /**
     * Checks the Facebook account with the server and signs in on success. It shows no progress
     * dialog; instead the buttons stay disabled from construction until onPostExecute.
     */
    class AttemptCheckFacebookId extends AsyncTask<String, String, String> {

        private LoginResultDTO result;
        private LoginController controller = new LoginController();
        private boolean problemi;

        public AttemptCheckFacebookId() {
            // The constructor runs inside the Graph callback on the UI thread, before execute(),
            // so the buttons are disabled before the request starts.
            disableButtons();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            problemi = false;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Sends the trimmed name, two empty strings, the id saved by the login callback,
                // and the fixed "1".
                result = controller.checkFacebookId(firstName, "", "", DaGame.facebookId, "1");
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                mostraToastErrore(R.string.connessioneErrore);
                problemi = true;
            } catch (SocketTimeoutException | ConnectTimeoutException e) {
                mostraToastErrore(R.string.connessioneLenta);
                problemi = true;
            }
            return result != null ? result.getErrorCode() : null;
        }

        @Override
        protected void onPostExecute(String success) {
            // The buttons are enabled again before the outcome is examined, so every path that
            // reaches onPostExecute restores them.
            enableButtons();
            if (!problemi) {
                if ("000".equals(result.getErrorCode())) {
                    SharedPreferences prefs = getSharedPreferences("FANTASCORE_PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(DatiSessione.KEY_ID, String.valueOf(result.getId()));
                    // For Facebook logins, the Facebook id is stored with the server id, and no
                    // username or password is stored.
                    edit.putString(DatiSessione.KEY_FACEBOOKID, DaGame.facebookId);
                    edit.apply();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else if ("002".equals(result.getErrorCode())) {
                    Toast.makeText(LoginActivity.this, Html.fromHtml(getString(R.string.registrazioneUtentePresente)), Toast.LENGTH_LONG).show();
                } else if ("005".equals(result.getErrorCode())) {
                    Toast.makeText(LoginActivity.this, Html.fromHtml(getString(R.string.registrazioneMailPresente)), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
