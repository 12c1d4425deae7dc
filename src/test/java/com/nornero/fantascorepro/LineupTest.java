/*
 * Robolectric tests for the lineup screens, driven against the test server's store. Each test
 * reaches a screen through the helpers at the bottom, acts on it, then checks the toast it shows
 * or the lineup row stored for a team, league and matchday. editor, lineups and leagues open
 * drawer entries 7 and 8 and wait for each list to load, because row lookups need the rows
 * present. fill places roster players into slots by role, and tap sends the lineup and matches the
 * toast. Tests that edit the store hold its lock while writing and restore the seeded data in
 * finally, so later tests see it unchanged.
 */
package com.nornero.fantascorepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.ListView;

import com.nornero.fantascorepro.activities.InserisciFormazioneActivity;
import com.nornero.fantascorepro.activities.VediFormazioneActivity;
import com.nornero.fantascorepro.activities.VediFormazioneCalendarioActivity;
import com.nornero.fantascorepro.model.DaGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Sending lineups (league and general) and viewing a league's lineups. */
@RunWith(AppRunner.class)
public class LineupTest {

	@Test
	public void aLeagueLineupIsPickedFromTheRosterAndSent() throws Exception {
		// just before, the user looks at another team's lineup and its captain
		Activity teams = lineups("bomber6", "Lega Tutti 6");
		// Waits for all four teams, since Screens.row can only find a row once the list has
		// loaded.
		Screens.idleUntil(() -> list(teams, R.id.lisSquadreFormazione).getAdapter().getCount() == 4);
		Screens.row(teams, R.id.lisSquadreFormazione, "Mediano FC");
		// The drawer is opened from the lineups screen itself, so the editor is reached with that
		// screen still behind it.
		Activity editor = editor(Screens.next(teams), "Lega Tutti 6");
		// Each send is refused with the message for the first missing part, in order: module, then
		// starters, then reserves. Each later step supplies what the previous message asked for.
		tap(editor, R.string.insModuloMancante);
		module(editor, "4-4-2");
		tap(editor, R.string.insTitolariMancanti);
		List<String> titolari = fill(editor, R.id.lisTitolari);
		tap(editor, R.string.insRiserveMancanti);
		List<String> riserve = fill(editor, R.id.lisRiserve);
		tap(editor, R.string.insInvioFormazioneOk);
		// The first accepted send stores idCapitano 0 because no captain has been chosen yet.
		assertEquals(0, lineup(3002, 3001, 5).getInt("idCapitano"));
		// Selects the eleventh starter (index 10) in the roster list and then taps the captain
		// button, which makes that player captain.
		Screens.row(editor, R.id.lisRosa, name(titolari.get(10)));
		Screens.tap(editor, R.id.capitano);

		// Sending again stores the captain. The arrays below must hold the same ids in the same
		// slot order that fill placed them.
		tap(editor, R.string.insInvioFormazioneOk);
		JSONObject f = lineup(3002, 3001, 5);
		assertEquals("[" + String.join(",", titolari) + "]", f.getJSONArray("titolari").toString());
		assertEquals("[" + String.join(",", riserve) + "]", f.getJSONArray("riserve").toString());
		assertEquals("4-4-2", f.getString("modulo"));
		// getString reads the id as text so that it can be compared with the String id returned by
		// fill.
		assertEquals(titolari.get(10), f.getString("idCapitano"));
	}

	@Test
	public void theSavedLineupLoadsAndTheServerRefusesItLateOrWithAPlayerNoLongerInTheRoster() throws Exception {
		// mediano6 already has a lineup saved for matchday 5, so the editor opens filled with it.
		Activity editor = editor("mediano6", "Lega Tutti 6");
		JSONObject saved = lineup(3003, 3001, 5);
		// Snapshot of the whole stored row, used at the end to prove that neither refused send
		// changed it.
		String before = saved.toString();
		String starters = Screens.shown(list(editor, R.id.lisTitolari));
		assertTrue(starters, starters.contains(name(saved.getJSONArray("titolari").get(0))));
		assertTrue(Screens.describe(editor), Screens.texts(editor.findViewById(R.id.capitano)).contains(name(saved.get("idCapitano"))));

		// The server reads this state on its own thread, so every write goes through the store's
		// lock. The finally block puts the real deadline back even if the assertion throws.
		JSONObject stato = Screens.server().store.stato();
		String deadline = stato.getString("datascadenza");
		synchronized (Screens.server().store) {
			stato.put("datascadenza", "2020-01-01 18:00:00");
		}
		try {
			tap(editor, R.string.insInvioFormazioneScaduto);
		} finally {
			synchronized (Screens.server().store) {
				stato.put("datascadenza", deadline);
			}
		}
		// Removes the roster row of the seventh reserve (index 6), so the sent lineup holds a
		// player outside the roster. The row is added back in finally.
		List<JSONObject> rosa = Screens.server().store.table("rose");
		JSONObject sold = Screens.server().store.find("rose", "idCalciatore", saved.getJSONArray("riserve").get(6));
		synchronized (Screens.server().store) {
			rosa.remove(sold);
		}
		try {
			tap(editor, R.string.insInvioFormazioneGiocatoriNoRosa);
		} finally {
			synchronized (Screens.server().store) {
				rosa.add(sold);
			}
		}
		// Neither the late send nor the send with the removed player replaced the saved lineup.
		assertEquals(before, lineup(3003, 3001, 5).toString());
	}

	@Test
	public void theGeneralLineupIsSentInTheChosenMode() throws Exception {
		Activity home = Screens.home("bomber6", "bomber6pass");
		Activity smista = Screens.open(home, 7);
		Screens.tap(smista, R.id.formazioneGenerale);
		Activity editor = Screens.next(smista);
		// A roster of 25 rows means the general roster has loaded.
		Screens.idleUntil(() -> list(editor, R.id.lisRosa).getAdapter().getCount() == 25);
		module(editor, "3-5-2");
		List<String> titolari = fill(editor, R.id.lisTitolari);
		fill(editor, R.id.lisRiserve);

		// For a general lineup, the send button first opens a dialog listing the modes.
		Screens.tap(editor, R.id.btnConfermaFormazione);
		ListView modes = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Picks the first mode. It is stored below as idModalita 1.
		modes.performItemClick(modes.getChildAt(0), 0, 0);
		Screens.toastShows(Screens.string(R.string.insInvioFormazioneOk));
		assertEquals(Screens.describe(editor), Screens.string(R.string.insInvioFormazioneOk), ShadowToast.getTextOfLatestToast());
		// A general lineup belongs to no league, so it is looked up with league 0.
		JSONObject f = lineup(3009, 0, 5);
		assertEquals("[" + String.join(",", titolari) + "]", f.getJSONArray("titolari").toString());
		assertEquals(1, f.getInt("idModalita"));
	}

	@Test
	public void theLineupsOfALeagueShowTeamByTeamOrMatchByMatch() throws Exception {
		Activity teams = lineups("libero6", "Lega Tutti 6");
		Screens.idleUntil(() -> list(teams, R.id.lisSquadreFormazione).getAdapter().getCount() == 4);
		Screens.row(teams, R.id.lisSquadreFormazione, "Mediano FC");
		Activity lineup = Screens.next(teams);
		// Team by team, a row opens the single-lineup screen.
		assertEquals(VediFormazioneActivity.class, lineup.getClass());
		JSONObject f = lineup(3003, 3001, 5);
		Screens.idleUntil(() -> list(lineup, R.id.lisFormazione).getAdapter().getCount() > 18);
		String shown = Screens.shown(list(lineup, R.id.lisFormazione));
		// Rows render as a section heading, a role letter, then the player. The first stored
		// starter comes right after "TITOLARI:" and "P".
		assertTrue(shown, shown.startsWith("TITOLARI:\nP\n" + name(f.getJSONArray("titolari").get(0))));
		assertTrue(shown, shown.contains("RISERVE:\nP\n" + name(f.getJSONArray("riserve").get(0))));
		String captain = name(f.get("idCapitano"));
		// (?s) lets .* cross lines. The captain's name is followed by one three-character line and
		// then a "(C)" line.
		assertTrue(shown, shown.matches("(?s).*\n" + java.util.regex.Pattern.quote(captain) + "\n...\n\\(C\\)\n.*"));
		// First and last index are equal, so exactly one player is marked captain.
		assertEquals(shown, shown.indexOf("(C)"), shown.lastIndexOf("(C)"));

		Activity matches = lineups("libero6", "Lega Sfide 6");
		Screens.idleUntil(() -> list(matches, R.id.lisSquadreFormazione).getAdapter().getCount() == 2);
		// The matches league lists two rows, one per match, and each row shows both of its teams.
		assertEquals("Capo Sfide\nMediano Sfide\nBomber Sfide\nLibero Sfide\n", Screens.shown(list(matches, R.id.lisSquadreFormazione)));
		ListView rows = list(matches, R.id.lisSquadreFormazione);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Activity both = Screens.next(matches);
		// Match by match, a row opens the screen with both teams' lineups, one list each.
		assertEquals(VediFormazioneCalendarioActivity.class, both.getClass());
		Screens.idleUntil(() -> list(both, R.id.lisFormazione2).getAdapter().getCount() > 18);
		assertTrue(Screens.shown(list(both, R.id.lisFormazione1)).contains(name(lineup(3005, 3002, 5).getJSONArray("titolari").get(0))));
		assertTrue(Screens.shown(list(both, R.id.lisFormazione2)).contains(name(lineup(3007, 3002, 5).getJSONArray("titolari").get(0))));
	}

	@Test
	public void aFirstLineupOpensAndALostConnectionIsReported() throws Exception {
		Activity smista = Screens.open(Screens.home("bomber6", "bomber6pass"), 7);
		// as in a new process whose home could not load the general lineup: none stored yet
		DaGame.adapterTitolariNoLega = null;
		DaGame.adapterRiserveNoLega = null;
		Activity editor;
		// Screens.unreachable cuts the server off until the try block closes it.
		try (AutoCloseable down = Screens.unreachable()) {
			Screens.tap(smista, R.id.formazioneGenerale);
			editor = Screens.next(smista);
			assertTrue(Screens.describe(editor), Screens.toastShows(Screens.string(R.string.connessioneErrore)));
			// the roster's loading row stays: a tap on it picks nobody
			Screens.click(list(editor, R.id.lisRosa), 0);
		}
		// The connection is back here, and choosing a module still fills the 11 starter slots
		// after the failed load.
		module(editor, "4-4-2");

		// Going back from the editor lands on the choice screen, where the league lineup is picked
		// next.
		editor.onBackPressed();
		Activity leagues = Screens.next(editor);
		Screens.tap(leagues, R.id.formazioneLega);
		Screens.idleUntil(() -> list(leagues, R.id.lisLeghe).getAdapter().getCount() > 0);
		// Clears earlier toasts so that toastShows has to see a new connection-error toast.
		ShadowToast.reset();
		try (AutoCloseable down = Screens.unreachable()) {
			Screens.row(leagues, R.id.lisLeghe, "Lega Tutti 6");
			assertTrue(Screens.toastShows(Screens.string(R.string.connessioneErrore)));
		}
	}

	@Test
	public void theLineupsOfALeagueReportALostConnectionAndTheirLoadingRowOpensNothing() throws Exception {
		Activity smista = leagues("libero6");
		try (AutoCloseable down = Screens.unreachable()) {
			Screens.row(smista, R.id.lisLeghe, "Lega Tutti 6");
			Activity teams = Screens.next(smista);
			assertTrue(Screens.toastShows(Screens.string(R.string.connessioneErrore)));
			// Position 0 is the loading row left by the failed load. Tapping it must start no
			// activity.
			Screens.click(list(teams, R.id.lisSquadreFormazione), 0);
			assertNull(shadowOf(teams).getNextStartedActivity());
		}
		Activity teams = lineups("libero6", "Lega Tutti 6");
		Screens.idleUntil(() -> list(teams, R.id.lisSquadreFormazione).getAdapter().getCount() == 4);
		ShadowToast.reset();
		try (AutoCloseable down = Screens.unreachable()) {
			Screens.row(teams, R.id.lisSquadreFormazione, "Mediano FC");
			Activity lineup = Screens.next(teams);
			assertTrue(Screens.describe(lineup), Screens.toastShows(Screens.string(R.string.connessioneErrore)));
		}

		Activity sfide = leagues("libero6");
		// Holding the store's lock keeps the server from answering, so the matches list still
		// shows only its loading row when that row is tapped.
		synchronized (Screens.server().store) {
			// the stand-in answers only once the loading row is tapped
			Screens.row(sfide, R.id.lisLeghe, "Lega Sfide 6");
			Activity matches = Screens.next(sfide);
			Screens.click(list(matches, R.id.lisSquadreFormazione), 0);
			assertNull(shadowOf(matches).getNextStartedActivity());
		}
		Activity again = leagues("libero6");
		ShadowToast.reset();
		try (AutoCloseable down = Screens.unreachable()) {
			Screens.row(again, R.id.lisLeghe, "Lega Sfide 6");
			Activity matches = Screens.next(again);
			assertTrue(Screens.describe(matches), Screens.toastShows(Screens.string(R.string.connessioneErrore)));
		}
	}

	/** The lineup editor of the user's team in the league, from drawer entry 7. */
	static Activity editor(String user, String league) {
		// Every test user's password is the username followed by "pass".
		return editor(Screens.home(user, user + "pass"), league);
	}

	private static Activity editor(Activity screen, String league) {
		Activity smista = Screens.open(screen, 7);
		Screens.tap(smista, R.id.formazioneLega);
		Screens.idleUntil(() -> list(smista, R.id.lisLeghe).getAdapter().getCount() > 0);
		Screens.row(smista, R.id.lisLeghe, league);
		Activity editor = Screens.next(smista);
		assertEquals(InserisciFormazioneActivity.class, editor.getClass());
		// Returns only once the roster has loaded its 25 players, so callers can fill slots right
		// away.
		Screens.idleUntil(() -> list(editor, R.id.lisRosa).getAdapter().getCount() == 25);
		return editor;
	}

	/** The league's lineups, from drawer entry 8. */
	private static Activity lineups(String user, String league) {
		Activity smista = leagues(user);
		Screens.row(smista, R.id.lisLeghe, league);
		return Screens.next(smista);
	}

	/** Drawer entry 8 with the user's leagues listed. */
	private static Activity leagues(String user) {
		Activity smista = Screens.open(Screens.home(user, user + "pass"), 8);
		Screens.tap(smista, R.id.formazioneLega);
		Screens.idleUntil(() -> list(smista, R.id.lisLeghe).getAdapter().getCount() > 0);
		return smista;
	}

	static void module(Activity editor, String modulo) {
		// The module is chosen by its spinner text. Waiting for 11 starter slots shows that the
		// module was applied.
		Screens.select(editor, R.id.spinner, modulo);
		Screens.idleUntil(() -> list(editor, R.id.lisTitolari).getAdapter().getCount() == 11);
	}

	/** Fills each slot of the list with the next roster player of its role: the ids placed. */
	@SuppressWarnings("unchecked")
	static List<String> fill(Activity editor, int slots) {
		// For each slot it takes the first roster player whose "ruolo" matches and who is not
		// already in the starters or reserves. It clicks that player and then the slot, in that
		// order. The placed ids are read again from both lists each time, so a player just placed
		// is skipped. If no free player of the slot's role is left, the slot stays empty and the
		// returned list is shorter.
		ListView rosa = list(editor, R.id.lisRosa);
		ListView lista = list(editor, slots);
		List<String> placed = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			String ruolo = ((HashMap<String, String>) lista.getAdapter().getItem(i)).get("ruolo");
			for (int j = 0; j < rosa.getAdapter().getCount(); j++) {
				HashMap<String, String> player = (HashMap<String, String>) rosa.getAdapter().getItem(j);
				if (player.get("ruolo").equals(ruolo) && !ids(editor, R.id.lisTitolari).contains(player.get("id"))
						&& !ids(editor, R.id.lisRiserve).contains(player.get("id"))) {
					Screens.click(rosa, j);
					Screens.click(lista, i);
					placed.add(player.get("id"));
					break;
				}
			}
		}
		return placed;
	}

	@SuppressWarnings("unchecked")
	private static List<String> ids(Activity editor, int slots) {
		List<String> ids = new ArrayList<>();
		Adapter adapter = list(editor, slots).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((HashMap<String, String>) adapter.getItem(i)).get("id"));
		}
		return ids;
	}

	/** Taps the send button, and waits for the toast with that message. */
	static void tap(Activity editor, int message) {
		// Clears earlier toasts so the wait below can only end on the toast produced by this send.
		ShadowToast.reset();
		Screens.tap(editor, R.id.btnConfermaFormazione);
		// Waits for any toast, then requires it to be exactly the expected message.
		Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Screens.describe(editor), Screens.string(message), ShadowToast.getTextOfLatestToast());
	}

	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The stand-in's lineup of the team for that matchday. */
	static JSONObject lineup(int squadra, int lega, int giornata) {
		// The lock keeps the server thread from changing the table while it is scanned.
		synchronized (Screens.server().store) {
			for (JSONObject f : Screens.server().store.where("formazioni", "idSquadra", squadra)) {
				if (f.optInt("idLega") == lega && f.optInt("giornata") == giornata) {
					return f;
				}
			}
		}
		// Reached when no stored row matches the team, league and matchday, so the test fails.
		throw new AssertionError("no lineup");
	}

	static String name(Object idCalciatore) throws Exception {
		return Screens.server().store.find("calciatori", "id", idCalciatore).getString("nome");
	}
}
