package com.nornero.fantascorepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.nornero.fantascorepro.activities.InserisciRosaActivity;
import com.nornero.fantascorepro.activities.InserisciRosaNoLegaActivity;
import com.nornero.fantascorepro.model.DaGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/** The rosters: a league team's, filled by the league's admin, and the user's general team's, bought with credits. */
@RunWith(AppRunner.class)
public class RosterTest {

	@Before
	public void noPlayerPicked() {
		Screens.server();
		DaGame.itemRosaScelto = null;
	}

	@Test
	public void theAdminFillsALeagueTeamsRosterAndItComesBack() {
		Activity screen = rosaLega(2002, "Allenatori United");
		List<HashMap<String, String>> verona = search(screen, "", "VERONA");
		assertEquals(9, verona.size());
		assertTrue(verona.stream().allMatch(c -> c.get("compagine").equals("VERONA")));
		fill(screen, verona);
		fill(screen, search(screen, "", "TUTTE"));
		List<String> ids = column(screen, "id");

		tap(screen, R.id.imgInviaRosa, R.string.insInvioRosaOk);
		assertEquals(ids, saved(2002));
		Activity again = rosaLega(2002, "Allenatori United");
		assertTrue(Screens.idleUntil(() -> column(again, "id").equals(ids)));
		assertEquals("VERONA", column(again, "compagine").get(0));
	}

	@Test
	public void aLeagueRosterTakesEachPlayerOnceInASlotOfHisRoleAndOnlyWhole() throws Exception {
		Activity screen = rosaLega(2001, "Presidenti FC");
		search(screen, "", "TUTTE");
		pick(screen, "2"); // a D into a P slot
		slot(screen, 0);
		assertEquals("0", column(screen, "id").get(0));
		pick(screen, "1");
		slot(screen, 0);
		pick(screen, "1"); // the same P again
		slot(screen, 1);
		assertEquals("[1, 0]", column(screen, "id").subList(0, 2).toString());
		fill(screen, rows(screen, R.id.lisCalciatoriTrovati));
		// with the server unreachable, searching and loading report the connection error
		offline(() -> Screens.tap(screen, R.id.imgCerca));
		offline(() -> Screens.start(new Intent(Screens.context(), InserisciRosaActivity.class)));
		slot(screen, 24); // with no player picked: empties the last A slot

		tap(screen, R.id.imgInviaRosa, R.string.insRosaNonIntegra);
		assertEquals(new ArrayList<String>(), saved(2001));
	}

	@Test
	public void theUserBuysTheGeneralRosterWithin250Credits() throws Exception {
		Activity screen = rosaGenerale(Screens.home("generale", "generale1"));
		assertEquals("250.0", residui(screen));
		// each club that the screen lists finds its players
		Spinner clubs = (Spinner) screen.findViewById(R.id.spinner);
		for (int i = 1; i < clubs.getCount(); i++) {
			String club = String.valueOf(clubs.getItemAtPosition(i));
			List<HashMap<String, String>> found = search(screen, "", club);
			assertEquals(club, 9, found.size());
			assertTrue(club, found.stream().allMatch(c -> c.get("compagine").equals(club)));
		}
		List<HashMap<String, String>> tutti = search(screen, "", "TUTTE");
		tutti.sort(Comparator.comparingDouble(c -> Double.parseDouble(c.get("attuale"))));
		fill(screen, tutti.subList(0, 1));
		assertEquals("248.0", residui(screen));
		fill(screen, tutti);
		assertEquals("119.0", residui(screen));
		List<HashMap<String, String>> gentile = search(screen, "gentile", "TUTTE");
		assertEquals(4, gentile.size());
		pick(screen, "22"); // GENTILE P. (19) swapped for the D of slot 3 (2)
		slot(screen, 3);
		assertEquals("GENTILE P.", column(screen, "nome").get(3));
		assertEquals("102.0", residui(screen));
		List<String> ids = column(screen, "id");
		// with the server unreachable, searching and loading report the connection error
		offline(() -> Screens.tap(screen, R.id.imgCerca));
		offline(() -> Screens.start(new Intent(Screens.context(), InserisciRosaNoLegaActivity.class)));

		tap(screen, R.id.imgInviaRosa, R.string.insInvioRosaOk);
		assertEquals(ids, saved(2003));
		synchronized (Screens.server().store) {
			assertEquals(102.0, Screens.server().store.find("squadre", "id", 2003).optDouble("residui"), 0);
		}
		// back from the help: the saved roster and credits load again, and emptying a slot refunds it
		shadowOf(screen).clickMenuItem(R.id.imgHomeHelp);
		Activity help = Screens.next(screen);
		help.onBackPressed();
		Activity again = Screens.next(help);
		assertTrue(Screens.idleUntil(() -> residui(again).equals("102.0")));
		assertEquals(ids, column(again, "id"));
		slot(again, 3);
		assertEquals("121.0", residui(again));
	}

	@Test
	public void aGeneralRosterOverTheCreditsIsRefused() {
		Activity screen = rosaGenerale(Screens.home("spendaccione", "spendaccione1"));
		List<HashMap<String, String>> tutti = search(screen, "", "TUTTE");
		tutti.sort(Comparator.comparingDouble(c -> -Double.parseDouble(c.get("attuale"))));
		fill(screen, tutti);
		assertTrue(residui(screen), Double.parseDouble(residui(screen)) < 0);

		tap(screen, R.id.imgInviaRosa, R.string.residuiInsufficienti);
		assertEquals(new ArrayList<String>(), saved(2004));
	}

	/** The admin of the seeded league opens a team's roster as ListaSquadreLegaActivity leaves it (admin option 2). */
	private static Activity rosaLega(int idSquadra, String nomeSquadra) {
		Screens.home("presidente", "presidente1");
		DaGame.idLega = 2001;
		DaGame.nomeLega = "Lega dell'asta";
		DaGame.idAdmin = 2001;
		DaGame.idSquadra = idSquadra;
		DaGame.idUtenteSelezionato = idSquadra;
		DaGame.nomeSquadraSelezionata = nomeSquadra;
		return Screens.start(new Intent(Screens.context(), InserisciRosaActivity.class));
	}

	/** Drawer entry 1 (GestioneSquadreNoLega), then the menu's first option; gives the roster screen once it has loaded. */
	private static Activity rosaGenerale(Activity from) {
		Screens.drawer(from, 1);
		AlertDialog[] menu = new AlertDialog[1];
		assertTrue(Screens.describe(from), Screens.idleUntil(() -> (menu[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				&& menu[0].isShowing() && menu[0].getListView() != null));
		shadowOf(menu[0]).clickOnItem(0);
		Activity screen = Screens.next(from);
		assertEquals(InserisciRosaNoLegaActivity.class, screen.getClass());
		Screens.idleUntil(() -> !residui(screen).isEmpty());
		return screen;
	}

	/** Types the name, picks the club and searches; gives the players found. */
	private static List<HashMap<String, String>> search(Activity screen, String nome, String club) {
		Screens.type(screen, R.id.editCalciatore, nome);
		Screens.select(screen, R.id.spinner, club);
		Screens.tap(screen, R.id.imgCerca);
		Screens.idleUntil(() -> screen.findViewById(R.id.imgCerca).isClickable());
		List<HashMap<String, String>> found = rows(screen, R.id.lisCalciatoriTrovati);
		assertTrue(found.stream().allMatch(c -> c.get("nome").contains(nome.toUpperCase())));
		return found;
	}

	/** Places each player found in the first empty slot of his role, while the roster has one and lacks him. */
	private static void fill(Activity screen, List<HashMap<String, String>> players) {
		for (HashMap<String, String> player : players) {
			List<HashMap<String, String>> rosa = rows(screen, R.id.lisRosa);
			for (int i = 0; i < rosa.size(); i++) {
				if (rosa.get(i).get("nome").isEmpty() && rosa.get(i).get("ruolo").equals(player.get("ruolo"))
						&& !column(screen, "id").contains(player.get("id"))) {
					pick(screen, player.get("id"));
					slot(screen, i);
					break;
				}
			}
		}
	}

	private static void pick(Activity screen, String id) {
		ListView found = (ListView) screen.findViewById(R.id.lisCalciatoriTrovati);
		for (int i = 0; i < found.getCount(); i++) {
			if (rows(screen, R.id.lisCalciatoriTrovati).get(i).get("id").equals(id)) {
				found.performItemClick(found.getAdapter().getView(i, null, found), i, i);
			}
		}
	}

	private static void slot(Activity screen, int position) {
		ListView rosa = (ListView) screen.findViewById(R.id.lisRosa);
		rosa.performItemClick(rosa.getAdapter().getView(position, null, rosa), position, position);
	}

	/** Does the action with the server unreachable: the failure and the task's end each show a toast, the connection error last. */
	static void offline(Runnable action) throws Exception {
		ShadowToast.reset();
		try (AutoCloseable down = Screens.unreachable()) {
			action.run();
			assertTrue(Screens.idleUntil(() -> ShadowToast.shownToastCount() == 2));
		}
		assertEquals(Screens.string(R.string.connessioneErrore), ShadowToast.getTextOfLatestToast());
	}

	/** Taps the view and waits for the toast with the message. */
	private static void tap(Activity screen, int id, int message) {
		Screens.tap(screen, id);
		assertTrue(Screens.describe(screen), Screens.toastShows(screen.getString(message)));
	}

	@SuppressWarnings("unchecked")
	private static List<HashMap<String, String>> rows(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		List<HashMap<String, String>> rows = new ArrayList<>();
		for (int i = 0; i < view.getCount(); i++) {
			rows.add((HashMap<String, String>) view.getItemAtPosition(i));
		}
		return rows;
	}

	private static List<String> column(Activity screen, String key) {
		List<String> values = new ArrayList<>();
		for (HashMap<String, String> row : rows(screen, R.id.lisRosa)) {
			values.add(row.get(key));
		}
		return values;
	}

	private static String residui(Activity screen) {
		return Screens.text(screen, R.id.residui);
	}

	/** The players the stand-in holds for the team, in order. */
	private static List<String> saved(int idSquadra) {
		List<String> ids = new ArrayList<>();
		synchronized (Screens.server().store) {
			for (JSONObject row : Screens.server().store.where("rose", "idSquadra", idSquadra)) {
				ids.add(row.optString("idCalciatore"));
			}
		}
		return ids;
	}
}
