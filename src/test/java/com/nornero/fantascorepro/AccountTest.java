/*
 * Drives the login, registration and password reminder screens and the Facebook sign-in under
 * Robolectric. Each result is checked against the game server's store and the app's saved
 * preferences. Every test makes its own clock-named user, so tests never share an account, and
 * loginScreen clears the saved account first so that launch stops at LoginActivity. Refusals that
 * need the server are awaited with toastShows or dialogShows, while checks the screen makes by
 * itself are read straight from the latest toast.
 */
package com.nornero.fantascorepro;

import static com.nornero.fantascorepro.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.nornero.fantascorepro.activities.LoginActivity;
import com.nornero.fantascorepro.activities.MainActivity;
import com.nornero.fantascorepro.activities.RegisterActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Log in, Facebook sign-in, the password reminder and registration. */
@RunWith(AppRunner.class)
public class AccountTest {

	/** A user of the stand-in with this password; gives the username (its e-mail is username@test.it). */
	static String newUser(String password) throws Exception {
		// For example, a nanoTime of 1000000 in base 36 is lfls, which gives the username ulfls.
		String username = "u" + Long.toString(System.nanoTime(), 36);
		user(username, password, username + "@test.it", 0, 0);
		return username;
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE. The file name must match the one the app saves its account to,
		// since the tests read USERNAME, PASSWORD, ID and FACEBOOKID from it.
		return context().getSharedPreferences("FANTASCORE_PREFS", 0);
	}

	/** Waits for the open dialog that shows this text. */
	static boolean dialogShows(String text) {
		return idleUntil(() -> {
			// getLatestDialog is null until a dialog has been shown, hence the null check.
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
		});
	}

	static Activity loginScreen() {
		// Clearing the saved account stops the splash from logging in by itself, which the class
		// check then confirms.
		saveAccount(null, null, null);
		Activity login = launch();
		assertEquals(LoginActivity.class, login.getClass());
		return login;
	}

	@Rule
	public final TestRule signOutOfFacebook = signOutOfFacebook();

	@Test
	public void loginOpensHomeAndSavesTheAccount() throws Exception {
		String username = newUser("segreta1");
		Activity login = loginScreen();
		type(login, R.id.editUsername, username);
		type(login, R.id.editPassword, "segreta1");
		tap(login, R.id.btnLogin);
		Activity home = next(login);
		assertEquals(MainActivity.class, home.getClass());
		assertEquals(username, prefs().getString("USERNAME", null));
		// The password is saved as typed, and the id is saved as the server's id in string form.
		assertEquals("segreta1", prefs().getString("PASSWORD", null));
		assertEquals(find("utenti", "username", username).getString("id"), prefs().getString("ID", null));
	}

	@Test
	public void loginRefusesMissingOrWrongCredentials() throws Exception {
		String username = newUser("segreta1");
		Activity login = loginScreen();
		type(login, R.id.editUsername, username);
		// The first attempt leaves out the password and must be refused with campiMancanti before
		// any wrong-password answer is tested.
		tap(login, R.id.btnLogin);
		assertTrue(describe(login), dialogShows(string(R.string.campiMancanti)));
		type(login, R.id.editPassword, "sbagliata");
		tap(login, R.id.btnLogin);
		assertTrue(describe(login), dialogShows(string(R.string.loginCredenzialiErrate)));
		assertNull(prefs().getString("USERNAME", null));
		// a saved account that no longer logs in leads the splash to the login screen
		saveAccount(username, "vecchia1", "0");
		assertEquals(LoginActivity.class, launch().getClass());
	}

	@Test
	public void facebookSignInCreatesTheAccountAndTheSplashLogsItIn() throws Exception {
		String fbId = "fb" + System.nanoTime();
		String name = "Fb" + Long.toString(System.nanoTime(), 36);
		// The property takes an id and a display name after a colon. For the name Fbk3j it reads
		// fb<nanos>:Fb k3j, and the account must be created as Fbk3j, without the space.
		System.setProperty(FacebookSdk.ACCOUNT_PROPERTY, fbId + ":" + name.substring(0, 2) + " " + name.substring(2));
		Activity login = loginScreen();
		tap(login, R.id.authFBButton);
		assertEquals(MainActivity.class, next(login).getClass());
		JSONObject utente = find("utenti", "facebookid", fbId);
		assertEquals(name, utente.getString("username"));
		assertEquals(1, utente.getInt("connesso"));
		assertEquals(fbId, prefs().getString("FACEBOOKID", null));
		// the next start logs the Facebook account in by itself (exec_login_byfbid)
		Activity again = launch();
		assertEquals(MainActivity.class, again.getClass());
		assertTrue(describe(again), texts(again.getWindow().getDecorView()).contains(name));
		// signing in again finds the same account
		again = loginScreen();
		tap(again, R.id.authFBButton);
		assertEquals(MainActivity.class, next(again).getClass());
		synchronized (server().store) {
			// Exactly one account with that facebookid shows that a repeated sign-in reuses the
			// account instead of creating a second one.
			assertEquals(1, server().store.where("utenti", "facebookid", fbId).size());
		}
	}

	@Test
	public void facebookSignInCancelledOrNameTakenStaysOnLogin() throws Exception {
		Activity login = loginScreen();
		// This first tap comes before any ACCOUNT_PROPERTY is set in this test, and it must leave
		// the login screen in place.
		tap(login, R.id.authFBButton);
		assertEquals(LoginActivity.class, settle(login).getClass());
		String taken = newUser("segreta1");
		// The Facebook name equals an existing username, which is refused with the taken-name
		// toast.
		System.setProperty(FacebookSdk.ACCOUNT_PROPERTY, "fb" + System.nanoTime() + ":" + taken);
		tap(login, R.id.authFBButton);
		assertTrue(describe(login), toastShows(string(R.string.registrazioneUtentePresente)));
		assertEquals(LoginActivity.class, settle(login).getClass());
	}

	/** Opens the reminder dialog, fills it and sends it. */
	static void remind(Activity login, String username, String email) {
		tap(login, R.id.lblRichiediPassword);
		Dialog dialog = ShadowDialog.getLatestDialog();
		fill(dialog, R.id.username, username);
		fill(dialog, R.id.mail, email);
		dialog.findViewById(R.id.dialogButtonOK).performClick();
	}

	static void fill(Dialog dialog, int id, String text) {
		((android.widget.TextView) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void passwordReminderSendsThePasswordToTheUsersMail() throws Exception {
		String username = newUser("segreta1");
		Activity login = loginScreen();
		remind(login, username, username + "@test.it");
		assertTrue(describe(login), dialogShows(string(R.string.mexNuovaPassword) + " " + username + "@test.it"));
		synchronized (server().store) {
			// The store's posta table records each mail sent. Exactly one mail must go to the
			// user's address, and it must contain the current password.
			List<JSONObject> posta = server().store.where("posta", "email", username + "@test.it");
			assertEquals(1, posta.size());
			assertTrue(posta.get(0).getString("testo").contains("segreta1"));
		}
	}

	@Test
	public void passwordReminderRefusesWrongOrMissingFields() throws Exception {
		String username = newUser("segreta1");
		Activity login = loginScreen();
		remind(login, username, "altro@test.it");
		assertTrue(describe(login), dialogShows(string(R.string.mexUsernameMailErrati)));
		remind(login, username, "");
		// A blank email is caught before any request and reported with a toast rather than a
		// dialog.
		assertTrue(describe(login), toastShows(string(R.string.inserisciCampi)));
	}

	static Activity registerScreen() {
		Activity login = loginScreen();
		tap(login, R.id.btnRegister);
		Activity register = next(login);
		assertEquals(RegisterActivity.class, register.getClass());
		return register;
	}

	static void register(Activity register, String username, String password, String email) {
		type(register, R.id.txtRegisterUsername, username);
		type(register, R.id.txtRegisterPassword, password);
		type(register, R.id.txtRegisterEmail, email);
		tap(register, R.id.btnRegister);
	}

	@Test
	public void registrationCreatesTheAccountAndOpensHome() throws Exception {
		String username = "r" + Long.toString(System.nanoTime(), 36);
		Activity register = registerScreen();
		register(register, username, "segreta1", username + "@test.it");
		Activity home = next(register);
		assertEquals(MainActivity.class, home.getClass());
		assertEquals(string(R.string.registrazioneSuccesso), ShadowToast.getTextOfLatestToast());
		JSONObject utente = find("utenti", "username", username);
		assertEquals("segreta1", utente.getString("password"));
		assertEquals(username + "@test.it", utente.getString("email"));
		// A new account starts with pubblicita set to 0.
		assertEquals(0, utente.getInt("pubblicita"));
	}

	@Test
	public void registrationRefusesTakenOrInvalidValues() throws Exception {
		String taken = newUser("segreta1");
		String free = "r" + Long.toString(System.nanoTime(), 36);
		Activity register = registerScreen();
		register(register, taken, "segreta1", free + "@test.it");
		assertTrue(describe(register), toastShows(string(R.string.registrazioneUtentePresente)));
		register(register, free, "segreta1", taken + "@test.it");
		assertTrue(describe(register), toastShows(string(R.string.registrazioneMailPresente)));
		register(register, free, "segreta1", "non-una-mail");
		// The next three refusals are read from the latest toast at once, without waiting, so the
		// screen must raise them before it sends anything.
		assertEquals(string(R.string.regMailNonValida), ShadowToast.getTextOfLatestToast());
		register(register, free, "corta", free + "@test.it");
		assertEquals(string(R.string.regPasswordCorta), ShadowToast.getTextOfLatestToast());
		register(register, free + "!", "segreta1", free + "@test.it");
		assertEquals(string(R.string.regCaratteriNonValidi), ShadowToast.getTextOfLatestToast());
		// None of the refused attempts may have created an account with the free name.
		assertNull(find("utenti", "username", free));
	}

	@Test
	public void registrationWithoutConnectionShowsTheErrorAndFreesTheButton() throws Exception {
		String username = "r" + Long.toString(System.nanoTime(), 36);
		Activity register = registerScreen();
		try (AutoCloseable down = unreachable()) {
			register(register, username, "segreta1", username + "@test.it");
			assertTrue(describe(register), toastShows(string(R.string.connessioneErrore)));
			// Besides the toast, the register button must become clickable again so the user can
			// retry.
			assertTrue(idleUntil(() -> register.findViewById(R.id.btnRegister).isClickable()));
		}
	}
}
