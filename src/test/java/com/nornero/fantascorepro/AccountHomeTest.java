/*
 * Drives the home, help and profile screens under Robolectric through AppRunner. The tests check
 * what the screens show against records in the game server's store, and what they write back to
 * it. Most tests make a fresh account with AccountTest.newUser, open home for it with
 * home(username, password), then tap views by id and read started intents, toasts and dialogs to
 * see where each action leads. Any data a test needs beyond a new user is inserted into
 * server().store under its lock before the screen opens.
 */
package com.nornero.fantascorepro;

import static com.nornero.fantascorepro.AccountTest.newUser;
import static com.nornero.fantascorepro.AccountTest.prefs;
import static com.nornero.fantascorepro.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.nornero.fantascorepro.activities.ClassificaLegaActivity;
import com.nornero.fantascorepro.activities.HelpActivity;
import com.nornero.fantascorepro.activities.LoginActivity;
import com.nornero.fantascorepro.activities.MainActivity;
import com.nornero.fantascorepro.activities.ProfiloActivity;
import com.nornero.fantascorepro.model.DaGame;

import gameserver.Store;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Home, help and the profile. */
@RunWith(AppRunner.class)
public class AccountHomeTest {

	/**
	 * JUnit applies this rule around each test. Tests below set FacebookSdk.ACCOUNT_PROPERTY, a
	 * system property that lasts for the whole JVM run unless it is cleared.
	 */
	@Rule
	public final TestRule signOutOfFacebook = signOutOfFacebook();

	/** The profile, opened from the home screen's drawer. */
	static Activity profile(Activity home) {
		// Drawer entry 13 is the profile, and the class check fails at once if the drawer order
		// changes.
		Activity profile = open(home, 13);
		assertEquals(ProfiloActivity.class, profile.getClass());
		return profile;
	}

	@Test
	public void homeShowsTheUserTheNewsAndItsLinks() throws Exception {
		String username = newUser("segreta1");
		Activity home = home(username, "segreta1");
		ListView leghe = (ListView) home.findViewById(R.id.lisLeghe);
		// The news view becoming visible and the leagues list losing its footer rows are the signs
		// these tests use to tell that home has finished loading.
		assertTrue(idleUntil(() -> home.findViewById(R.id.news).getVisibility() == View.VISIBLE && leghe.getFooterViewsCount() == 0));
		String news;
		// The store is read under its own lock, as these tests do whenever they touch
		// server().store directly.
		synchronized (server().store) {
			news = server().store.stato().getString("news");
		}
		assertEquals(username, text(home, R.id.toolbar_title));
		// The news value carries its sections between paired markers. For a<RIS>Ciao<RIS>b,
		// substringBetween gives Ciao, and fromHtml then drops any markup so the text compares
		// with what the view shows.
		assertEquals(Html.fromHtml(StringUtils.substringBetween(news, "<RIS>", "<RIS>")).toString(), text(home, R.id.news));
		assertEquals(Html.fromHtml(StringUtils.substringBetween(news, "<TOPTIT>", "<TOPTIT>")).toString(), text(home, R.id.top));
		assertEquals(0, leghe.getCount());
		// With no leagues, the standing row stays INVISIBLE, which keeps its space in the layout,
		// rather than GONE.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.layClassifica).getVisibility());

		tap(home, R.id.top);
		// getNextStartedActivity hands back and removes the oldest intent not yet read, so each
		// tap below is checked against its own intent.
		Intent top = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, top.getAction());
		assertEquals(StringUtils.substringBetween(news, "<TOP>", "<TOP>"), top.getDataString());
		tap(home, R.id.layShare);
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT, and that intent's text must
		// open with the invitoFb string.
		String invito = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(invito, invito.startsWith(context().getString(R.string.invitoFb)));
		tap(home, R.id.layLike);
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.nornero.fantascorepro", rate.getDataString());
		tap(home, R.id.layImpostazioni);
		assertEquals(ProfiloActivity.class, next(home).getClass());
	}

	@Test
	public void homeListsTheUsersLeaguesAndLoadsTheGeneralLineup() throws Exception {
		String username = newUser("segreta1");
		long idUtente = find("utenti", "username", username).getLong("id");
		Store store = server().store;
		JSONArray titolari = new JSONArray();
		JSONArray riserve = new JSONArray();
		// Ids 1 to 11 go to the starters and 12 to 18 to the reserves, which gives the 11 and 7
		// rows the test checks for later.
		for (int id = 1; id <= 18; id++) {
			(id <= 11 ? titolari : riserve).put(id);
		}
		long idLega;
		long idSquadra;
		synchronized (store) {
			// idAdmin 1 must belong to the account named admin, which the usernameadmin check
			// below expects.
			idLega = store.insert("leghe", new JSONObject().put("nome", "Lega " + username).put("password", "pw")
					.put("idAdmin", 1).put("inizio", 1).put("fine", 38).put("attuale", 5).put("membri", 8)
					.put("idCompetizione", 2).put("idModalita", 1).put("capitano", 0).put("modificatore", 0)
					.put("esisteCalendario", 0));
			idSquadra = store.insert("squadre", new JSONObject().put("idLega", idLega).put("idUtente", idUtente)
					.put("nome", "Squadra").put("coins", 0).put("residui", 250.0));
			// The league lineup is for matchday 4, and its 4-4-2 module is what the league row
			// must show.
			store.insert("formazioni", new JSONObject().put("idSquadra", idSquadra).put("idLega", idLega).put("giornata", 4)
					.put("modulo", "4-4-2").put("titolari", titolari).put("riserve", riserve));
			// A team with idLega 0 is the user's general team, outside any league. Its lineup is
			// dated to the store's giornataReale, the matchday the test expects home to load as
			// the general lineup.
			long generale = store.insert("squadre", new JSONObject().put("idLega", 0).put("idUtente", idUtente)
					.put("nome", "Generale").put("coins", 0).put("residui", 250.0));
			store.insert("formazioni", new JSONObject().put("idSquadra", generale).put("idLega", 0)
					.put("giornata", store.stato().getInt("giornataReale"))
					.put("modulo", "4-3-3").put("titolari", titolari).put("riserve", riserve));
		}
		Activity home = home(username, "segreta1");
		ListView leghe = (ListView) home.findViewById(R.id.lisLeghe);
		// The general lineup ends up in the static adapters on DaGame. So the wait checks that
		// they exist and hold 7 reserves, as well as checking the list's footer.
		assertTrue(idleUntil(() -> leghe.getFooterViewsCount() == 0 && DaGame.adapterRiserveNoLega != null
				&& DaGame.adapterRiserveNoLega.getCount() == 7));
		assertEquals(1, leghe.getCount());
		@SuppressWarnings("unchecked")
		HashMap<String, String> lega = (HashMap<String, String>) leghe.getItemAtPosition(0);
		assertEquals("Lega " + username, lega.get("nome"));
		assertEquals(String.valueOf(idSquadra), lega.get("idSquadra"));
		assertEquals("4-4-2", lega.get("modulo"));
		assertEquals("admin", lega.get("usernameadmin"));
		assertTrue(texts(leghe).contains("Lega " + username));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layClassifica).getVisibility());
		assertEquals(11, DaGame.adapterTitolariNoLega.getCount());
		// Player id 1 is the first starter, so its stored name must head the starters adapter.
		assertEquals("BARBIERI C.", DaGame.adapterTitolariNoLega.getItem(0).get("nome"));
		tapLoadingRowAfterAFailedLoad(() -> start(new Intent(context(), MainActivity.class)), R.id.lisLeghe);
	}

	@Test
	public void homeRebuiltAfterProcessDeathKeepsTheUser() throws Exception {
		String username = newUser("segreta1");
		home(username, "segreta1");
		Bundle saved = new Bundle();
		// Running setup, pause and saveInstanceState captures the bundle that a killed process
		// would leave behind.
		Robolectric.buildActivity(MainActivity.class).setup().pause().saveInstanceState(saved);
		// Zeroing the static user id mimics the statics lost with the process. The rebuilt home
		// must then neither start another screen nor finish, and must still show the username.
		DaGame.idUtente = 0;
		Activity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
		assertEquals(username, text(again, R.id.toolbar_title));
	}

	@Test
	public void homesClassificaOpensTheChosenLeaguesStanding() {
		// libero6 is an existing account that already belongs to the league Lega Tutti 6, together
		// with bomber6.
		Activity home = home("libero6", "libero6pass");
		assertTrue(idleUntil(() -> home.findViewById(R.id.layClassifica).getVisibility() == View.VISIBLE));
		row(home, R.id.lisLeghe, "Lega Tutti 6");
		// Choosing the league row opens an alert, which is dismissed here so the next tap reaches
		// the screen.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(home, R.id.layClassifica);
		Activity standing = next(home);
		assertEquals(ClassificaLegaActivity.class, standing.getClass());
		ListView rows = (ListView) standing.findViewById(R.id.lisClassificaLega);
		assertTrue(describe(standing), idleUntil(() -> shown(rows).contains("libero6") && shown(rows).contains("bomber6")));
	}

	@Test
	public void helpReturnsToTheScreenItCameFrom() throws Exception {
		String username = newUser("segreta1");
		Activity home = home(username, "segreta1");
		// Help is opened from two different screens to show that Back leads to whichever one
		// opened it.
		shadowOf(home).clickMenuItem(R.id.imgHomeHelp);
		Activity help = next(home);
		assertEquals(HelpActivity.class, help.getClass());
		assertTrue(texts(help.getWindow().getDecorView()).contains(string(R.string.helpTitolo)));
		help.onBackPressed();
		assertEquals(MainActivity.class, next(help).getClass());
		Activity profile = profile(home);
		shadowOf(profile).clickMenuItem(R.id.imgHomeHelp);
		help = next(profile);
		help.onBackPressed();
		assertEquals(ProfiloActivity.class, next(help).getClass());
	}

	@Test
	public void profileShowsTheUserAndSavesTheChanges() throws Exception {
		String username = newUser("segreta1");
		Activity profile = profile(home(username, "segreta1"));
		assertEquals(username, text(profile, R.id.txtProfUsername));
		assertEquals(username + "@test.it", text(profile, R.id.txtProfEmail));
		// Swapping the leading u for n keeps the name unique: u3k9x becomes n3k9x, because newUser
		// takes its suffix from the clock.
		String nuovo = "n" + username.substring(1);
		type(profile, R.id.txtProfUsername, nuovo);
		type(profile, R.id.txtProfEmail, nuovo + "@test.it");
		type(profile, R.id.txtProfUpdatePassword, "nuova12");
		type(profile, R.id.txtProfConfirmPassword, "nuova12");
		tap(profile, R.id.btnProfUpdateInfo);
		assertTrue(describe(profile), toastShows(string(R.string.profiloAggiornamentoSuccesso)));
		JSONObject utente = find("utenti", "username", nuovo);
		assertEquals(nuovo + "@test.it", utente.getString("email"));
		assertEquals("nuova12", utente.getString("password"));
		// An ordinary user does not get the general matchday button;
		// aGlobalAdminSeesTheGeneralMatchdayButton covers the admin side.
		assertEquals(View.GONE, profile.findViewById(R.id.calcolaGiornataGenerale).getVisibility());
		// the next start logs in with the changed account
		Activity again = launch();
		assertEquals(MainActivity.class, again.getClass());
		assertEquals(nuovo, text(again, R.id.toolbar_title));
	}

	/**
	 * Types all four profile fields, overwriting what is there, and taps save. Every case that
	 * uses it sets each field, so no value carries over from the previous case.
	 */
	static void update(Activity profile, String username, String email, String password, String conferma) {
		type(profile, R.id.txtProfUsername, username);
		type(profile, R.id.txtProfEmail, email);
		type(profile, R.id.txtProfUpdatePassword, password);
		type(profile, R.id.txtProfConfirmPassword, conferma);
		tap(profile, R.id.btnProfUpdateInfo);
	}

	@Test
	public void profileRefusesInvalidOrTakenValues() throws Exception {
		String username = newUser("segreta1");
		String email = username + "@test.it";
		Activity profile = profile(home(username, "segreta1"));
		// Each case breaks exactly one rule, so each toast names that rule. Blank password fields
		// are accepted when the rest is valid, which lets the taken-value cases reach the server,
		// and the final checks prove the password stayed segreta1.
		update(profile, username, "", "", "");
		assertTrue(toastShows(string(R.string.profValorizzareCampi)));
		update(profile, username, "non-una-mail", "", "");
		assertTrue(toastShows(string(R.string.regMailNonValida)));
		update(profile, username, email, "nuova12", "nuova13");
		assertTrue(toastShows(string(R.string.regPasswordDifferenti)));
		update(profile, username, email, "corta", "corta");
		assertTrue(toastShows(string(R.string.regPasswordCorta)));
		update(profile, "veterano", email, "", "");
		assertTrue(describe(profile), toastShows(string(R.string.registrazioneUtentePresente)));
		update(profile, username, "veterano@fantascore.test", "", "");
		assertTrue(describe(profile), toastShows(string(R.string.registrazioneMailPresente)));
		update(profile, username + " x", email, "", "");
		assertTrue(describe(profile), toastShows(string(R.string.regCaratteriNonValidi)));
		JSONObject utente = find("utenti", "username", username);
		assertEquals(email, utente.getString("email"));
		assertEquals("segreta1", utente.getString("password"));
	}

	@Test
	public void profileLinksAndUnlinksFacebook() throws Exception {
		String username = newUser("segreta1");
		Activity profile = profile(home(username, "segreta1"));
		String fbId = "fb" + System.nanoTime();
		// ACCOUNT_PROPERTY is set to a fresh id, which the first wait expects to find stored as
		// this user's facebookid.
		System.setProperty(FacebookSdk.ACCOUNT_PROPERTY, fbId);
		tap(profile, R.id.joinFBButton);
		assertTrue(idleUntil(() -> fbId.equals(find("utenti", "username", username).optString("facebookid"))));
		assertEquals(1, find("utenti", "username", username).getInt("connesso"));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.LogoutButton).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.joinFBButton).getVisibility());
		tap(profile, R.id.LogoutButton);
		assertEquals(MainActivity.class, next(profile).getClass());
		// optString also gives an empty string for a missing key, so this wait passes whether
		// facebookid is cleared or removed.
		assertTrue(idleUntil(() -> "".equals(find("utenti", "username", username).optString("facebookid"))));
		assertEquals(0, find("utenti", "username", username).getInt("connesso"));
	}

	@Test
	public void profileLogoutClearsTheSavedAccount() throws Exception {
		String username = newUser("segreta1");
		Activity profile = profile(home(username, "segreta1"));
		tap(profile, R.id.btnLogout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(string(R.string.homeLblUscire)));
		dialog.findViewById(R.id.dialogButtonSi).performClick();
		assertEquals(LoginActivity.class, next(profile).getClass());
		assertNull(prefs().getString("USERNAME", null));
		assertNull(prefs().getString("ID", null));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void profileTasksReportALostConnection() throws Exception {
		String username = newUser("segreta1");
		Activity home = home(username, "segreta1");
		// Each outage is scoped to its try block. Here, opening the profile from the drawer must
		// fail with the connection toast.
		try (AutoCloseable down = unreachable()) {
			drawer(home, 13);
			assertTrue(describe(home), toastShows(string(R.string.connessioneErrore)));
		}
		Activity profile = profile(home);
		// Facebook is linked while the server is reachable, so LogoutButton is already showing
		// when the next outage taps it.
		System.setProperty(FacebookSdk.ACCOUNT_PROPERTY, "fb" + System.nanoTime());
		tap(profile, R.id.joinFBButton);
		assertTrue(idleUntil(() -> find("utenti", "username", username).optInt("connesso") == 1));
		try (AutoCloseable down = unreachable()) {
			// Clearing the toasts first means only a toast from the following tap can satisfy the
			// check, not the earlier connection error.
			ShadowToast.reset();
			tap(profile, R.id.btnProfUpdateInfo);
			assertTrue(describe(profile), toastShows(string(R.string.connessioneErrore)));
			ShadowToast.reset();
			tap(profile, R.id.LogoutButton);
			assertTrue(describe(profile), toastShows(string(R.string.connessioneErrore)));
		}
		// The account admin with password admin2026 gets the calcolaGiornataGenerale button. The
		// wait lets the button appear before the outage starts.
		Activity admin = profile(home("admin", "admin2026"));
		assertTrue(idleUntil(() -> admin.findViewById(R.id.calcolaGiornataGenerale).getVisibility() == View.VISIBLE));
		try (AutoCloseable down = unreachable()) {
			tap(admin, R.id.calcolaGiornataGenerale);
			assertTrue(describe(admin), toastShows(string(R.string.calcolaGiornataKo)));
		}
	}

	@Test
	public void aGlobalAdminSeesTheGeneralMatchdayButton() {
		Activity profile = profile(home("admin", "admin2026"));
		assertTrue(idleUntil(() -> profile.findViewById(R.id.calcolaGiornataGenerale).getVisibility() == View.VISIBLE));
	}
}
