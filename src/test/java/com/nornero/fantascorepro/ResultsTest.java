/*
 * Drives the matchday result screens against the test server's store: each test opens a screen
 * through the home's league list or drawer, moves the matchday spinner, waits for the rows, and
 * compares them with what the store holds. Several tests hold the store's monitor, so the server's
 * answers arrive only when `answer` waits on that monitor, which lets a test check the screen
 * while a request is still open. The computing tests also read the store's `risultati`, `squadre`
 * and `leghe` rows after the admin computes a matchday. Helpers such as `points`, `coins` and
 * `sfide` turn those rows into the strings the assertions expect.
 */
package com.nornero.fantascorepro;

import static com.nornero.fantascorepro.LeagueTest.id;
import static com.nornero.fantascorepro.LeagueTest.inserisci;
import static com.nornero.fantascorepro.LeagueTest.lega;
import static com.nornero.fantascorepro.LeagueTest.righe;
import static com.nornero.fantascorepro.LeagueTest.scelta;
import static com.nornero.fantascorepro.LeagueTest.squadra;
import static com.nornero.fantascorepro.LeagueTest.toast;
import static com.nornero.fantascorepro.LeagueTest.tocca;
import static com.nornero.fantascorepro.LineupTest.list;
import static com.nornero.fantascorepro.Screens.shown;
import static com.nornero.fantascorepro.Screens.string;
import static com.nornero.fantascorepro.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.nornero.fantascorepro.activities.CalcolaGiornataActivity;
import com.nornero.fantascorepro.activities.DettaglioFormazioneActivity;
import com.nornero.fantascorepro.activities.VediRisultatiCalendarioActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Matchday results, a lineup's detail, and the computation of league and general matchdays. */
@RunWith(AppRunner.class)
public class ResultsTest {

	/**
	 * Team 3004 is at position 4 with only zeros, and the other three teams are ranked above it.
	 */
	@Test
	public void aComputedMatchdayRanksTheTeamsAndAnotherIsNotYetAvailable() {
		// Entry 2 of the league menu opens the results screen for this user's league.
		Activity results = menu("libero6", "Lega Tutti 6", 2);
		matchday(results, 2);
		// Each team's row gives six lines (position, name, points, two totals and the ***
		// separator), so 4 teams give 24 lines; the wait ends only once every row has been built.
		Screens.idleUntil(() -> shown(list(results, R.id.lisRisultati)).split("\n").length == 24);
		assertEquals("1\nMediano FC\n9\n82\n82\n***\n2\nCapo FC\n6\n73\n73\n***\n"
				+ "3\nBomber FC\n3\n63\n63\n***\n4\nLibero FC\n0\n0\n***\n***\n", shown(list(results, R.id.lisRisultati)));

		// The toast is reset so the wait below sees only the toast that matchday 6 raises.
		ShadowToast.reset();
		// Matchday 6 has not been computed, so the screen shows a toast and no rows.
		matchday(results, 6);
		Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(string(R.string.vediRisultatiNonDisponibili), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLineupDetailShowsEachVoteWithItsEventsAndTheTotal() throws Exception {
		Activity results = menu("libero6", "Lega Tutti 6", 2);
		matchday(results, 1);
		Screens.idleUntil(() -> shown(list(results, R.id.lisRisultati)).contains("Bomber FC"));
		// Tapping the team's row opens a list dialog, and its entry 0 leads to the lineup detail.
		Screens.row(results, R.id.lisRisultati, "Bomber FC");
		pick(0);
		Activity detail = Screens.next(results);
		assertEquals(DettaglioFormazioneActivity.class, detail.getClass());
		// The wait covers both the score and the 20 rows of the lineup, because they arrive
		// separately.
		Screens.idleUntil(() -> !text(detail, R.id.punteggio).isEmpty() && list(detail, R.id.lisRisultati).getAdapter().getCount() == 20);
		// a substitute for the S.V. defender, none for the midfielder, the captain twice, the modifier +2
		assertEquals("76.0", text(detail, R.id.punteggio));
		ListView rows = list(detail, R.id.lisRisultati);
		// Row 4 is the defender who got no vote, so both his vote and his total show S.V.
		assertEquals("D\nCARUSO T.\nS.V.\nS.V.\n", Screens.texts(rows.getAdapter().getView(4, null, rows)));
		View galli = rows.getAdapter().getView(10, null, rows);
		assertEquals("A\nGALLI T.\n7.0\n8.0\n", Screens.texts(galli));
		// Each event count in player 53's matchday-1 vote adds one icon to his row, so the sum
		// must equal the icon layout's child count.
		int events = 0;
		for (String event : new String[] {"golFatto", "golSubito", "rigoreParato", "rigoreSbagliato", "rigoreSegnato",
				"autorete", "ammonizione", "espulsione", "assist", "assistFermo"}) {
			// `vote` throws an AssertionError when the store has no matchday-1 vote for player 53.
			events += vote(53, 1).getInt(event);
		}
		assertEquals(events, ((ViewGroup) galli.findViewById(R.id.layImg)).getChildCount());
	}

	@Test
	public void aHeadToHeadMatchdayShowsItsMatchesAndBothLineups() throws Exception {
		Activity results = menu("libero6", "Lega Sfide 6", 2);
		// A head-to-head league opens the calendar results screen instead of the ranking screen.
		assertEquals(VediRisultatiCalendarioActivity.class, results.getClass());
		matchday(results, 1);
		Screens.idleUntil(() -> shown(list(results, R.id.lisRisultati)).contains("Libero Sfide"));
		// Each match takes four lines: home team, home total, away total, away team.
		assertEquals("Capo Sfide\n61.5\n66.0\nBomber Sfide\nMediano Sfide\n75.5\n71.0\nLibero Sfide\n", shown(list(results, R.id.lisRisultati)));
		// mode 1 ("perdere"): fewer goals win, 0 against 1 and 1 against 2
		assertEquals("3 0 0 3", points(3002, 1, 3005, 3006, 3007, 3008));

		ListView matches = list(results, R.id.lisRisultati);
		// The click goes through `getView`, so the listener receives the view the adapter builds
		// for row 0.
		matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
		pick(0);
		Activity detail = Screens.next(results);
		// Entry 0 opens the home side, Capo Sfide, whose total is 61.5.
		Screens.idleUntil(() -> "61.5".equals(text(detail, R.id.punteggio)));
		assertEquals("Bomber Sfide", text(detail, R.id.btn2));
		// The second button switches the detail to the opponent, and the score becomes Bomber
		// Sfide's 66.0.
		Screens.tap(detail, R.id.btn2);
		Screens.idleUntil(() -> "66.0".equals(text(detail, R.id.punteggio)));
		assertEquals("66.0", text(detail, R.id.punteggio));
	}

	@Test
	public void theGeneralTeamResultsShowByMatchday() {
		Activity results = general();
		matchday(results, 2);
		Screens.idleUntil(() -> "62.5".equals(text(results, R.id.punteggio)));
		assertEquals("62.5", text(results, R.id.punteggio));
		String shown = shown(list(results, R.id.lisRisultati));
		// The shown text is passed as the message, so a failure prints what the list held.
		assertTrue(shown, shown.startsWith("TITOLARI:\nP\nSANTORO P.\n6.5\n5.0\n") && shown.contains("C\nGALLO E.\nS.V.\nS.V.\n"));
	}

	@Test
	public void onlyTheDaySelectedLastShowsItsResultsAndALostConnectionIsReported() throws Exception {
		// This is the same store object whose monitor the blocks below hold.
		Object store = Screens.server().store;
		Activity results = menu("libero6", "Lega Tutti 6", 2);
		ListView rows = list(results, R.id.lisRisultati);
		onlyTheSecondDayShows(results, rows, 24);
		synchronized (store) {
			// the day's results still loading: a tap on the loading row offers nothing
			matchday(results, 1);
			// The screen's request for day 1 is released, but its next answer stays held, so the
			// list keeps only its single loading row.
			answer();
			Screens.idleUntil(() -> rows.getAdapter().getCount() == 1);
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			Screens.click(rows, 0);
			// The same dialog object means the tap on the loading row opened no new dialog.
			assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		}
		ShadowToast.reset();
		// The try-with-resources closes the outage even when the assertion fails.
		try (AutoCloseable down = Screens.unreachable()) {
			matchday(results, 3);
			assertTrue(Screens.toastShows(string(R.string.connessioneErrore)));
		}

		Activity home = Screens.home("libero6", "libero6pass");
		Screens.row(home, R.id.lisLeghe, "Lega Sfide 6");
		// Entry 2 of this league's menu opens its calendar.
		pick(2);
		Activity calendar;
		synchronized (store) {
			// the same while the head-to-head results load
			calendar = Screens.next(home);
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			Screens.click(list(calendar, R.id.lisRisultati), 0);
			assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		}
		// A head-to-head day here shows two matches of four lines each, so 8 lines.
		onlyTheSecondDayShows(calendar, list(calendar, R.id.lisRisultati), 8);
	}

	/** Day 2's rows (that many lines), then days 1 and 2 picked before the stand-in answers: day 2's rows alone show. */
	private static void onlyTheSecondDayShows(Activity screen, ListView rows, int lines) {
		matchday(screen, 2);
		// Day 2's rows are read first to get the text that must come back at the end.
		Screens.idleUntil(() -> shown(rows).split("\n").length == lines);
		String day2 = shown(rows);
		synchronized (Screens.server().store) {
			// the stand-in answers the first day only once the second is selected
			matchday(screen, 1);
			matchday(screen, 2);
		}
		// This waits until day 2's rows are rebuilt at full length; an early day-1 answer landing
		// later would make the equality below fail.
		Screens.idleUntil(() -> shown(rows).length() >= day2.length());
		assertEquals(day2, shown(rows));
	}

	@Test
	public void theGeneralTeamResultsReportALostConnectionForTheRowsAndTheScore() throws Exception {
		Activity results = general();
		// The score shown before the outage is kept so the end can check that it was not replaced.
		String score = text(results, R.id.punteggio);
		ShadowToast.reset();
		try (AutoCloseable down = Screens.unreachable()) {
			// the matchday's rows cannot load
			matchday(results, 4);
			assertTrue(Screens.toastShows(string(R.string.connessioneErrore)));
			// After the failure, the latest dialog must no longer be showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		ShadowToast.reset();
		synchronized (Screens.server().store) {
			// the lineup and its rows answer, then its score cannot load
			matchday(results, 2);
			// Two calls let two answers through: the lineup, then its rows.
			answer();
			answer();
			// Only the third request, for the score, meets the outage.
			try (AutoCloseable down = Screens.unreachable()) {
				assertTrue(Screens.describe(results), Screens.toastShows(string(R.string.connessioneErrore)));
			}
		}
		// no score of 0 takes the place of the one shown
		assertEquals(score, text(results, R.id.punteggio));
	}

	@Test
	public void theAdminComputesTheLastPlayedMatchdayOnceAndTheLeagueMovesOnToTheNext() throws Exception {
		// The coins are read before computing so that each team's gain can be checked against the
		// points it won.
		String coins = coins(3001, 3002, 3003, 3004);
		Activity home = calcola("Lega Tutti 6");
		// everyone against everyone, goals 3, 2, 1 and 4
		assertEquals("6 3 0 9", points(3001, 4, 3001, 3002, 3003, 3004));
		String[] before = coins.split(" ");
		String[] after = coins(3001, 3002, 3003, 3004).split(" ");
		String[] won = points(3001, 4, 3001, 3002, 3003, 3004).split(" ");
		for (int i = 0; i < 4; i++) {
			// Each team's coins grow by exactly the points it won, for example 3004's coins grow
			// by 9.
			assertEquals(Integer.parseInt(before[i]) + Integer.parseInt(won[i]), Integer.parseInt(after[i]));
		}

		ShadowToast.reset();
		Screens.row(home, R.id.lisLeghe, "Lega Tutti 6");
		// Entry 5 is the compute entry, and this time it only shows the already-computed toast.
		pick(5);
		Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(string(R.string.calcolaGiornataGiaCalcolata), ShadowToast.getTextOfLatestToast());
		// Computing again leaves the points as they were.
		assertEquals("6 3 0 9", points(3001, 4, 3001, 3002, 3003, 3004));

		// a new head-to-head league of the four from the real matchday 3, their Sfide teams' rosters, its calendar
		String lega = lega("capo6", 3, 1, 4);
		// The store's league id is needed to read its calendar, results and current matchday.
		int idLega = (int) id("leghe", "nome", lega);
		String[] utenti = {"capo6", "bomber6", "mediano6", "libero6"};
		int[] squadre = new int[4];
		for (int i = 0; i < 4; i++) {
			squadre[i] = (int) squadra(utenti[i], lega, "Squadra " + utenti[i]);
			// The four new teams receive the players of the Sfide teams 3005 to 3008, taken in the
			// same order as `utenti`.
			for (JSONObject rosa : Screens.server().store.where("rose", "idSquadra", 3005 + i)) {
				inserisci("rose", new JSONObject().put("idSquadra", squadre[i]).put("idCalciatore", rosa.get("idCalciatore")));
			}
		}
		Activity admin = Screens.home("capo6", "capo6pass");
		Activity calendario = scelta(LeagueMenuTest.menu(admin, lega), 6, admin);
		assertEquals(string(R.string.generaCalendarioOk), toast(() -> Screens.tap(calendario, R.id.generaCalendario)));
		// matchday 1 is computed while the real matchday 3 is the last played; then the real matchday moves on
		JSONObject stato = Screens.server().store.stato();
		synchronized (Screens.server().store) {
			// The real matchday is changed under the store's monitor, so no server answer reads it
			// halfway.
			stato.put("giornataReale", 4);
		}
		try {
			schiera(utenti, lega);
			calcola(lega);
		} finally {
			synchronized (Screens.server().store) {
				stato.put("giornataReale", 5);
			}
		}
		// Computing moves the league's current matchday from 1 to 2.
		assertEquals(2, Screens.find("leghe", "id", idLega).getInt("attuale"));
		schiera(utenti, lega);
		for (int squadra : squadre) {
			LineupTest.lineup(squadra, idLega, 2);
		}
		Activity smista = Screens.open(Screens.home("libero6", "libero6pass"), 8);
		Screens.tap(smista, R.id.formazioneLega);
		tocca(smista, R.id.lisLeghe, lega);
		ListView coppie = list(Screens.next(smista), R.id.lisSquadreFormazione);
		// Entry 8's lineup screen lists matchday 2's pairs by name only, as `sfide` builds them
		// with `punteggi` false.
		Screens.idleUntil(() -> shown(coppie).equals(sfide(idLega, 2, false)));
		assertEquals(sfide(idLega, 2, false), shown(coppie));
		calcola(lega);
		// The second computation moves the league on to matchday 3.
		assertEquals(3, Screens.find("leghe", "id", idLega).getInt("attuale"));

		Activity results = menu("libero6", lega, 2);
		for (int giornata = 1; giornata <= 2; giornata++) {
			matchday(results, giornata);
			String partite = sfide(idLega, giornata, true);
			// The expected text is rebuilt from the store for each matchday, with the computed
			// totals.
			Screens.idleUntil(() -> shown(list(results, R.id.lisRisultati)).equals(partite));
			assertEquals(partite, shown(list(results, R.id.lisRisultati)));
		}
		Activity classifica = Screens.home("libero6", "libero6pass");
		LeagueMenuTest.menu(classifica, lega).dismiss();
		// The standings screen must show all 4 teams.
		List<String> righe = righe(Screens.open(classifica, 5), R.id.lisClassificaLega, 4);
		for (int i = 0; i < 4; i++) {
			// Each team's expected standing is the sum of its points over both matchdays, for
			// example 3 + 0 gives "| 3 | ". `parseInt` needs exactly one result row per team and
			// matchday, because two rows would join as "3 3".
			String riga = utenti[i] + " | " + (Integer.parseInt(points(idLega, 1, squadre[i])) + Integer.parseInt(points(idLega, 2, squadre[i]))) + " | ";
			assertTrue(righe + " " + riga, righe.stream().anyMatch(r -> r.contains(" | " + riga)));
		}
	}

	@Test
	public void theGlobalAdminComputesTheGeneralMatchday() throws Exception {
		// The user's general coins are read before computing so that the gain can be checked.
		int before = Screens.server().store.find("utenti", "id", 3002).getInt("coinsgen");
		Activity home = Screens.home("admin", "admin2026");
		Activity profile = Screens.open(home, 13);
		// The compute button becomes visible only after the profile has loaded the admin's role.
		Screens.idleUntil(() -> profile.findViewById(R.id.calcolaGiornataGenerale).getVisibility() == View.VISIBLE);
		ShadowToast.reset();
		Screens.tap(profile, R.id.calcolaGiornataGenerale);
		Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(string(R.string.calcolaGiornataOk), ShadowToast.getTextOfLatestToast());
		// the two general lineups of matchday 4 score a goal each: a draw, whatever their modes
		assertEquals("1 1", points(0, 4, 3009, 3010));
		// The draw's single point is added to the user's general coins.
		assertEquals(before + 1, Screens.server().store.find("utenti", "id", 3002).getInt("coinsgen"));
	}

	/** The admin (capo6) computes the league's last played matchday from the league menu; gives the home. */
	private static Activity calcola(String lega) {
		Activity home = Screens.home("capo6", "capo6pass");
		Screens.row(home, R.id.lisLeghe, lega);
		pick(5);
		Activity calcola = Screens.next(home);
		assertEquals(CalcolaGiornataActivity.class, calcola.getClass());
		// `toast` returns the text that the tap shows, and it must be the success message.
		assertEquals(string(R.string.calcolaGiornataOk), toast(() -> Screens.tap(calcola, R.id.calcolaGiornata)));
		return home;
	}

	/** Each user's team of the league sends a 4-4-2 lineup of its roster, from drawer entry 7. */
	private static void schiera(String[] utenti, String lega) {
		for (String utente : utenti) {
			Activity editor = LineupTest.editor(utente, lega);
			LineupTest.module(editor, "4-4-2");
			LineupTest.fill(editor, R.id.lisTitolari);
			LineupTest.fill(editor, R.id.lisRiserve);
			LineupTest.tap(editor, R.string.insInvioFormazioneOk);
		}
	}

	/** The league matchday's matches in the calendar as the screens show them: the teams, or the teams and their computed totals. */
	private static String sfide(int idLega, int giornata, boolean punteggi) {
		// For each calendar row of the league at that matchday, this appends either "home\naway\n"
		// or "home\nhomeTotal\nawayTotal\naway\n". The totals use `String.valueOf(double)`, which
		// gives for example "66.0".
		StringBuilder sfide = new StringBuilder();
		synchronized (Screens.server().store) {
			for (JSONObject sfida : Screens.server().store.where("calendario", "idLega", idLega)) {
				if (sfida.optInt("giornata") == giornata) {
					String[] lati = new String[2];
					String[] punti = new String[2];
					for (int lato = 0; lato < 2; lato++) {
						Object squadra = sfida.opt("idSquadra" + (lato + 1));
						lati[lato] = Screens.server().store.find("squadre", "id", squadra).optString("nome");
						for (JSONObject r : Screens.server().store.where("risultati", "idSquadra", squadra)) {
							// When a team has several result rows, the last one for that matchday
							// wins; when it has none, the total stays null and `String.join`
							// writes "null".
							punti[lato] = r.optInt("giornata") == giornata ? String.valueOf(r.optDouble("punteggio")) : punti[lato];
						}
					}
					sfide.append(punteggi ? String.join("\n", lati[0], punti[0], punti[1], lati[1]) : lati[0] + "\n" + lati[1]).append('\n');
				}
			}
		}
		return sfide.toString();
	}

	/** The screen that the league menu's entry opens, from the home's list of leagues. */
	private static Activity menu(String user, String league, int entry) {
		Activity home = Screens.home(user, user + "pass");
		Screens.row(home, R.id.lisLeghe, league);
		pick(entry);
		// The returned screen is the one the chosen entry started, after it settles.
		return Screens.settle(Screens.next(home));
	}

	/** bomber6's general team results, from drawer entry 1. */
	private static Activity general() {
		Activity home = Screens.home("bomber6", "bomber6pass");
		Screens.drawer(home, 1);
		// The drawer's dialog and its list can appear after the drawer opens, so `pick` waits
		// until both exist.
		Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		pick(1);
		return Screens.settle(Screens.next(home));
	}

	/** With the stand-in held (the caller holds its store), runs the screen's answers, then lets the stand-in answer until another waits. */
	private static void answer() throws InterruptedException {
		// Work the screen has already queued runs first. Then, while the main looper has nothing
		// pending, `wait(20)` releases the store's monitor so the server can answer. The loop ends
		// once an answer posts work to the looper. The caller must hold the store's monitor, or
		// `wait` throws IllegalMonitorStateException.
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Screens.server().store.wait(20);
		}
	}

	/** Chooses the entry of the open list dialog. */
	private static void pick(int entry) {
		ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The item is clicked through the adapter's view, as a user's tap would do.
		entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
		Screens.idleUntil(() -> true);
	}

	private static void matchday(Activity screen, int giornata) {
		((Spinner) screen.findViewById(R.id.spinner)).setSelection(giornata - 1);
		Screens.idleUntil(() -> true);
	}

	private static JSONObject vote(int idCalciatore, int giornata) {
		// This returns the first vote for that player and matchday.
		for (JSONObject v : Screens.server().store.where("voti", "idCalciatore", idCalciatore)) {
			if (v.optInt("giornata") == giornata) {
				return v;
			}
		}
		throw new AssertionError("no vote");
	}

	/** The standing points of the teams in the stand-in's results of that matchday. */
	private static String points(int lega, int giornata, int... squadre) {
		// Values follow the order of the team arguments, and a team with no matching row adds
		// nothing. For example, teams 3001 to 3004 at matchday 4 give "6 3 0 9".
		List<String> punti = new ArrayList<>();
		synchronized (Screens.server().store) {
			for (int squadra : squadre) {
				for (JSONObject r : Screens.server().store.where("risultati", "idSquadra", squadra)) {
					if (r.optInt("idLega") == lega && r.optInt("giornata") == giornata) {
						punti.add(r.optString("punti"));
					}
				}
			}
		}
		return String.join(" ", punti);
	}

	private static String coins(int... squadre) {
		List<String> coins = new ArrayList<>();
		for (int squadra : squadre) {
			// Each team's `coins` field is read as text, in argument order, and the values are
			// joined with spaces.
			coins.add(Screens.server().store.find("squadre", "id", squadra).optString("coins"));
		}
		return String.join(" ", coins);
	}
}
