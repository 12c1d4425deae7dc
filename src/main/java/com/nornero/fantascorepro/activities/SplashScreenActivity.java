/*
 * Launch screen that checks connectivity and compares the installed version code with the value
 * the server returns. It then restores a saved session and routes to the main or login screen.
 * onCreate starts CheckVersionCode only when a usable connection exists; its onPostExecute reads
 * stored credentials into the activity fields and starts AttemptLoginByFbId or AttemptLogin. Those
 * tasks call the shared LoginController and choose MainActivity or LoginActivity from the returned
 * error code. Network failures in each task are reported as toasts via publishProgress and
 * recorded in a problemi flag that onPostExecute consults; session state is shared with the rest
 * of the app through static DaGame fields.
 */
package com.nornero.fantascorepro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.HomeController;
import com.nornero.fantascorepro.controllers.LoginController;
import com.nornero.fantascorepro.model.DaGame;
import com.nornero.fantascorepro.model.LoginResultDTO;
import com.nornero.fantascorepro.model.SituazioneUtenteDTO;
import com.nornero.fantascorepro.utils.Connectivity;
import com.nornero.fantascorepro.utils.DatiSessione;
import com.nornero.fantascorepro.utils.FantascoreUtil;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class SplashScreenActivity extends Activity {
	/**
	 * Filled from preferences in CheckVersionCode.onPostExecute before either login task starts,
	 * then read by those tasks in doInBackground.
	 */
	private String username,password,facebookId;
	private LoginController controller;
	/**
	 * Installed package version code; stays 0 if the package lookup fails, and is then compared as
	 * 0 against the server value.
	 */
	private int versionCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launcher fires MAIN into a task that already has other activities above its
		// root, this instance finishes at once so the existing task comes back instead of a second
		// splash starting over it.
		if (!isTaskRoot()) {
		    final Intent intent = getIntent();
		    final String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
		        finish();
		        return;
		    }
		}
		// The SDK is initialised here, before any LoginManager call the tasks make later.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_splash_screen);
		controller = new LoginController();
		NetworkInfo i = Connectivity.getNetworkInfo(this);
		// Only a connection that is up and not classed as very slow by Connectivity goes on to the
		// version check; otherwise the blocking dialog below is shown.
		if(Connectivity.isConnected(this) && !Connectivity.isConnectionVerySlow(i.getType(), i.getSubtype())){
			versionCode = 0;
			PackageManager manager = this.getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo( this.getPackageName(), 0); versionCode = info.versionCode; 
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// versionCode is set before the task starts because its onPostExecute compares against
			// it.
			new CheckVersionCode().execute();
		}else{
			final Dialog dialog = new Dialog(SplashScreenActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_ok);
            ((TextView) dialog.findViewById(R.id.titolo)).setText(getString(R.string.alertAttenzione));
            ((TextView) dialog.findViewById(R.id.messaggio)).setText(getString(R.string.connessioneAssente));
            // Not cancelable, so the only way out is OK, which dismisses the dialog and finishes
            // the splash.
            dialog.setCancelable(false);
            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setText(getString(R.string.alertBtnOk));
            dialogButton.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		dialog.dismiss();
            		SplashScreenActivity.this.finish();
            	}
            });
            dialog.show();
			FantascoreUtil.setFullScreen(dialog, SplashScreenActivity.this,90,60);
		}
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	/**
	 * Shows a non-cancelable dialog with an HTML-rendered title and message; OK dismisses it and
	 * opens the app's store listing with an ACTION_VIEW intent, and the splash is not finished.
	 */
	private void creaDialogPlaystore(Context context, String titolo, String messaggio, int layout){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        ((TextView) dialog.findViewById(R.id.titolo)).setText(Html.fromHtml(titolo));
        ((TextView) dialog.findViewById(R.id.messaggio)).setText(Html.fromHtml(messaggio));
        dialog.setCancelable(false);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setText(Html.fromHtml(getString(R.string.alertBtnOk)));
        dialogButton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		dialog.dismiss();
        		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/details?id=com.nornero.fantascorepro"));
        		startActivity(i);
        	}
        });
        dialog.show();
        FantascoreUtil.setFullScreen(dialog, SplashScreenActivity.this, 90, 60);
	}
	
	/**
	 * Restores a session from a stored Facebook id; CheckVersionCode starts it only when that id
	 * is non-empty.
	 */
	class AttemptLoginByFbId extends AsyncTask<String, String, String> {
		private boolean problemi;
		private LoginResultDTO result;
		private SituazioneUtenteDTO situazioneUtenteDTO;

		@Override
		protected void onPreExecute() {
			problemi = false;
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				// After the login call, DaGame.idUtente decides the path: a positive id fetches
				// the user situation, otherwise the login screen opens and the splash finishes.
				result = controller.effettuaLoginByFbId(facebookId);
				if(DaGame.idUtente > 0){
					situazioneUtenteDTO = controller.getSituazioneUtente();
				}else{
					startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
					SplashScreenActivity.this.finish();
				}
			} catch (UnsupportedEncodingException e) {
				Log.e("Error", facebookId);
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
			} catch (ClientProtocolException e) {
				Log.e("Error", facebookId);
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
			}catch (SocketTimeoutException e) {
				Log.e("Error", facebookId);
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
			} catch (ConnectTimeoutException e) {
				Log.e("Error", facebookId);
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
			}
			// onPostExecute ignores this value and reads the result field directly.
			return result != null ? result.getErrorCode() : null;
		}
		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(SplashScreenActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}
		@Override
		protected void onPostExecute(String args) {
			// Three outcomes. A null result logs out of Facebook and opens login. A caught network
			// problem logs out and stays on the splash. Otherwise code "000" opens MainActivity
			// and any other code logs out and opens login; for example, code "000" with no
			// exception goes to MainActivity.
			if(result != null){
				if(!problemi){
					if("000".equals(result.getErrorCode())){
						FacebookSdk.sdkInitialize(getApplicationContext());
						// A fresh CallbackManager is registered with no-op handlers before moving
						// to MainActivity.
						CallbackManager callbackManager = CallbackManager.Factory.create();
						LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
						    @Override
						    public void onSuccess(LoginResult loginResult) {}
						    @Override
						    public void onCancel() {}
						    @Override
						    public void onError(FacebookException exception) {}
						});
						startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
						SplashScreenActivity.this.finish();
					}else{
						LoginManager.getInstance().logOut();
						startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
						SplashScreenActivity.this.finish();
					}
				}else{
					LoginManager.getInstance().logOut();
				}
			}else{
				LoginManager.getInstance().logOut();
				startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
				SplashScreenActivity.this.finish();
			}
		}
		
	}
	
	/**
	 * Same flow as AttemptLoginByFbId but with the stored username and password, without the
	 * user-situation fetch and without any Facebook logout.
	 */
	class AttemptLogin extends AsyncTask<String, String, String> {
		private boolean problemi;
		private LoginResultDTO result;

		@Override
		protected void onPreExecute() {
			problemi = false;
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				result = controller.effettuaLogin(username, password);
			} catch (UnsupportedEncodingException e) {
				Log.e("Error", username);
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
			} catch (ClientProtocolException e) {
				Log.e("Error", username);
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
			}catch (SocketTimeoutException e) {
				Log.e("Error", username);
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
			} catch (ConnectTimeoutException e) {
				Log.e("Error", username);
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
			}
			return result != null ? result.getErrorCode() : null;
		}
		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(SplashScreenActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}
		@Override
		protected void onPostExecute(String args) {
			// With a non-null result and problemi set, nothing happens and the splash stays; the
			// toast from onProgressUpdate is the only feedback.
			if(result != null){
				if(!problemi){
					if("000".equals(result.getErrorCode())){
						FacebookSdk.sdkInitialize(getApplicationContext());
						CallbackManager callbackManager = CallbackManager.Factory.create();
						LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
						    @Override
						    public void onSuccess(LoginResult loginResult) {}
						    @Override
						    public void onCancel() {}
						    @Override
						    public void onError(FacebookException exception) {}
						});
						startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
						SplashScreenActivity.this.finish();
					}else{
						startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
						SplashScreenActivity.this.finish();
					}
				}
			}else{
				startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
				SplashScreenActivity.this.finish();
			}
		}
		
	}
	
	/**
	 * Fetches the server parameter list and treats the "valore" of its first entry as the required
	 * version code.
	 */
	private class CheckVersionCode extends AsyncTask<String, String, String> {
		private boolean problemi;
		private ArrayList<HashMap<String, String>> result;

		@Override
		protected void onPreExecute() {
			problemi = false;
		}
		@Override
		protected String doInBackground(String... args) {
			HomeController controller = new HomeController();
			try {
				result = controller.getListaParametri();
			} catch (UnsupportedEncodingException e) {
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
			} catch (ClientProtocolException e) {
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
			}catch (SocketTimeoutException e) {
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
			} catch (ConnectTimeoutException e) {
				publishProgress(SplashScreenActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
			}
			// The return value is constant; success is judged in onPostExecute from result and
			// problemi.
			return "OK";
		}
		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(SplashScreenActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}
		@Override
		protected void onPostExecute(String args) {
			// A null or empty list shows a connection error and goes no further. Any caught
			// exception lands here too, because result is never assigned in that case.
			if(result == null || result.size() == 0){
				Toast.makeText(SplashScreenActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
			}else{
				if(!problemi){
					// Example: a "valore" of "42" matches an installed versionCode of 42 and
					// restores the session, while 41 opens the store dialog instead. A non-numeric
					// value throws NumberFormatException here.
					int versione = Integer.parseInt(result.get(0).get("valore"));
					if(versionCode == versione){
						SharedPreferences sharedPreferences = getSharedPreferences("FANTASCORE_PREFS", Context.MODE_PRIVATE);
						// The stored id is a string defaulting to "0", so a missing key leaves
						// DaGame.idUtente at 0.
						DaGame.idUtente = Integer.parseInt(sharedPreferences.getString(DatiSessione.KEY_ID, "0"));
						username = sharedPreferences.getString(DatiSessione.KEY_USERNAME, "");
						password = sharedPreferences.getString(DatiSessione.KEY_PASSWORD, "");
						facebookId = sharedPreferences.getString(DatiSessione.KEY_FACEBOOKID, "");
						// A Facebook id takes precedence over username and password. When neither
						// is stored, the user is logged out of Facebook and sent to the login
						// screen.
						if (facebookId != null && !"".equals(facebookId)) {
							new AttemptLoginByFbId().execute();
				        }else if(username != null && !"".equals(username) && password != null && !"".equals(password)){
				        	new AttemptLogin().execute();
				        }else{
				        	LoginManager.getInstance().logOut();
							startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
				        }
					}else{
						creaDialogPlaystore(SplashScreenActivity.this, getString(R.string.alertAttenzione), getString(R.string.vaiPlayStore), R.layout.alert_ok);
					}
				}else{
					Toast.makeText(SplashScreenActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}

}
