/*
 * Registration screen that checks username, password and email locally, sends them to the server
 * in a background task and, when registration succeeds, logs the new user in and opens
 * MainActivity. Each tap of the register button builds a fresh AttemptRegister. Its constructor
 * makes the button unclickable, and onPreExecute then either shows a progress dialog or cancels
 * with a toast. doInBackground calls RegisterController and then LoginController, and
 * onPostExecute maps the final error code to a message. The button becomes clickable again on the
 * validation-failure paths and in onPostExecute, which keeps one registration in flight at a time.
 */
package com.nornero.fantascorepro.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nornero.fantascorepro.R;
import com.nornero.fantascorepro.controllers.LoginController;
import com.nornero.fantascorepro.controllers.RegisterController;
import com.nornero.fantascorepro.model.LoginResultDTO;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class RegisterActivity extends Activity {
	private EditText editUsername;
	private EditText editPassword;
	private EditText editEmail;
	private Button registerButton;
	/**
	 * Created in onCreate with this activity as its context; it supplies both the local field
	 * check and the registration request.
	 */
	private RegisterController controller;
	private LoginController loginController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		editUsername = (EditText) findViewById(R.id.txtRegisterUsername);
		// Caps the username at 15 characters while it is typed, so longer input never reaches
		// checkValori or the server.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(15);
		editUsername.setFilters(FilterArray);
		
		editPassword = (EditText) findViewById(R.id.txtRegisterPassword);
		editEmail = (EditText) findViewById(R.id.txtRegisterEmail);
		registerButton = (Button) findViewById(R.id.btnRegister);
		// Clearing the transformation shows the button label as written instead of through any
		// case transformation the theme applies.
		registerButton.setTransformationMethod(null);

		addListenerOnButton();
		
		controller = new RegisterController(this);
		loginController = new LoginController();
	}

	private void disableButtons() {
		registerButton.setClickable(false);
	}

	private void enableButtons() {
		registerButton.setClickable(true);
	}

	public void addListenerOnButton() {
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AttemptRegister().execute();
			}
		});
	}

	private void back() {
		startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
		finish();
	}

	class AttemptRegister extends AsyncTask<String, String, String> {
		private ProgressDialog pDialog;
		private String username;
		private String password;
		private String email;
		private LoginResultDTO result;
		/**
		 * Set when a network exception is caught in doInBackground; onPostExecute then adds no
		 * message, because the specific toast was already published.
		 */
		private boolean problemi;
		
		public AttemptRegister() {
			// Disabling in the constructor, before execute is called, blocks a second tap while
			// this task is still validating.
			disableButtons();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			problemi = false;
			username = editUsername.getText().toString();
			password = editPassword.getText().toString();
			email = editEmail.getText().toString();
			// checkValori returns a three-character code: "000" lets the task go on, and each
			// other listed code shows its own message and stops the task.
			String checkValori = controller.checkValori(username, password, email);
			switch (checkValori) {
			case "000":
				pDialog = new ProgressDialog(RegisterActivity.this);
				pDialog.setMessage(Html.fromHtml(getString(R.string.regInCorso)));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();
				break;
			case "001":
				Toast.makeText(RegisterActivity.this, Html.fromHtml(getString(R.string.regValorizzaCampi)), Toast.LENGTH_LONG).show();
				enableButtons();
				// A task cancelled before it starts never runs doInBackground, and AsyncTask calls
				// onCancelled instead of onPostExecute, so the button has to be re-enabled right
				// here.
				cancel(true);
				break;
			case "002":
				Toast.makeText(RegisterActivity.this, Html.fromHtml(getString(R.string.regMailNonValida)), Toast.LENGTH_LONG).show();
				enableButtons();
				cancel(true);
				break;
			case "004":
				Toast.makeText(RegisterActivity.this, Html.fromHtml(getString(R.string.regPasswordCorta)), Toast.LENGTH_LONG).show();
				enableButtons();
				cancel(true);
				break;
			case "005":
				Toast.makeText(RegisterActivity.this, Html.fromHtml(getString(R.string.regUsernameLungo)), Toast.LENGTH_LONG).show();
				enableButtons();
				cancel(true);
				break;
			case "006":
				Toast.makeText(RegisterActivity.this, Html.fromHtml(getString(R.string.regCaratteriNonValidi)), Toast.LENGTH_LONG).show();
				enableButtons();
				cancel(true);
				break;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Registers with the entered values plus two fixed extra arguments. On "000" it
				// logs in with the username the server returned and the same password, and the
				// login outcome replaces result, so onPostExecute tests the login code.
				result = controller.effettuaRegistrazione(username, password, email, "", "0");
				if ("000".equals(result.getErrorCode())) {
					result = loginController.effettuaLogin(result.getUsername(), password);
				}
			} catch (UnsupportedEncodingException | ClientProtocolException e) {
				publishProgress(RegisterActivity.this.getString(R.string.connessioneErrore));
				problemi = true;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				publishProgress(RegisterActivity.this.getString(R.string.connessioneLenta));
				problemi = true;
			}
			// Yields the error code, or null when an exception left result unset; onPostExecute
			// reads the result field directly and ignores this value.
			return result != null ? result.getErrorCode() : null;
		}

		// Toasts must be shown on the UI thread
		@Override
		protected void onProgressUpdate(String... messages) {
			Toast.makeText(RegisterActivity.this, Html.fromHtml(messages[0]), Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onPostExecute(String file_url) {
			enableButtons();
			pDialog.dismiss();
			if (!problemi) {
				// Example: registration "000" and login "000" give the success toast, open
				// MainActivity and finish this screen. Registration "002" or "005" skips the
				// login, so those codes here are the server's answers, which differ from
				// checkValori's codes of the same value.
				if ("000".equals(result.getErrorCode())) {
					Toast.makeText(RegisterActivity.this, Html.fromHtml(getString(R.string.registrazioneSuccesso)), Toast.LENGTH_LONG).show();
					startActivity(new Intent(RegisterActivity.this, MainActivity.class));
					finish();
				} else if ("002".equals(result.getErrorCode())) {
					Toast.makeText(RegisterActivity.this, Html.fromHtml(getString(R.string.registrazioneUtentePresente)), Toast.LENGTH_LONG).show();
				} else if ("005".equals(result.getErrorCode())) {
					Toast.makeText(RegisterActivity.this, Html.fromHtml(getString(R.string.registrazioneMailPresente)), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(RegisterActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
