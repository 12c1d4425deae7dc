/*
 * Holds the helpers the league tests share, plus tests for creating and joining leagues, renaming
 * the general team, and the general ranking with its albo. The helpers insert rows into the
 * server's Store while holding its monitor, poll through Screens.idleUntil until a toast, dialog
 * or list rows appear, and find list rows by the nome key of their data maps. Each seeded user and
 * league gets a nanoTime-based name, so rows left by earlier tests in the shared store do not
 * clash. Tests check results by reading rows back from the store.
 */
package com.nornero.fantascorepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nornero.fantascorepro.activities.AggiornaNomeSquadraActivity;
import com.nornero.fantascorepro.activities.AlboActivity;
import com.nornero.fantascorepro.activities.ClassificaGeneraleActivity;
import com.nornero.fantascorepro.activities.CreaLegaActivity;
import com.nornero.fantascorepro.activities.PartecipaLegaActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** League jobs that need no league list: create, join, the general team, the general ranking and albo. */
@RunWith(AppRunner.class)
public class LeagueTest {

	/**
	 * Callers lock this object around every read and write they make to it.
	 */
	static Store store() {
		return Screens.server().store;
	}

	/** A new user in the stand-in's state (password "password1"): its username. */
	static String utente() throws Exception {
		// nanoTime modulo 10^10 keeps at most ten digits after "lg"; pubblicita 1 and 0 days
		// registered, so the trial gate never blocks these users.
		String username = "lg" + System.nanoTime() % 10000000000L;
		Screens.user(username, "password1", username + "@fantascore.test", 1, 0);
		return username;
	}

	static long id(String table, String key, Object value) {
		// optLong gives 0 when the found row has no id.
		return Screens.find(table, key, value).optLong("id");
	}

	/** Runs the action and gives the text of the toast it shows. */
	static String toast(Runnable azione) {
		// Counts toasts before the action, so only a toast shown after it ends the wait, even one
		// repeating an earlier text; fails with "no toast" if idleUntil gives up.
		int prima = ShadowToast.shownToastCount();
		azione.run();
		assertTrue("no toast", Screens.idleUntil(() -> ShadowToast.shownToastCount() > prima));
		return ShadowToast.getTextOfLatestToast();
	}

	static String testo(Activity activity, int id) {
		return activity.getString(id);
	}

	static void scegli(Activity activity, int spinner, int posizione) {
		((Spinner) activity.findViewById(spinner)).setSelection(posizione);
		// The always-true condition only gives the main looper a turn after the selection.
		Screens.idleUntil(() -> true);
	}

	/** A league of that admin in the stand-in's state (password "pw", 7 matchdays from inizio): its name. */
	static String lega(String admin, int inizio, int idCompetizione, int membri) throws Exception {
		String nome = "L" + System.nanoTime();
		// fine is inizio plus 6, so inizio 10 gives matchdays 10 to 16; attuale starts at 1 and
		// esisteCalendario at 0.
		inserisci("leghe", new JSONObject().put("nome", nome).put("password", "pw").put("idAdmin", id("utenti", "username", admin))
				.put("inizio", inizio).put("fine", inizio + 6).put("attuale", 1).put("membri", membri).put("idCompetizione", idCompetizione)
				.put("idModalita", 1).put("capitano", 0).put("modificatore", 0).put("esisteCalendario", 0));
		return nome;
	}

	/** The user's team in the league (null: the general team) in the stand-in's state: its id. */
	static long squadra(String username, String lega, String nome) throws Exception {
		// A null league gives idLega 0, the value the general ranking test counts as general
		// teams; coins and residui start at 0.
		return inserisci("squadre", new JSONObject().put("idLega", lega == null ? 0 : id("leghe", "nome", lega))
				.put("idUtente", id("utenti", "username", username)).put("nome", nome).put("coins", 0).put("residui", 0.0));
	}

	static long inserisci(String table, JSONObject row) throws Exception {
		synchronized (store()) {
			return store().insert(table, row);
		}
	}

	static Activity home(String username) {
		return Screens.home(username, "password1");
	}

	/** Runs the action and gives the dialog of choices that it shows. */
	static AlertDialog dialogo(Runnable azione) {
		azione.run();
		// Skips a ProgressDialog that may show first, waiting for the choice dialog behind it.
		assertTrue("no dialog", Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static List<String> voci(AlertDialog dialogo) {
		List<String> voci = new ArrayList<>();
		// Reads entries straight from the adapter, so entries scrolled out of view still count.
		for (int i = 0; i < dialogo.getListView().getAdapter().getCount(); i++) {
			voci.add(dialogo.getListView().getAdapter().getItem(i).toString());
		}
		return voci;
	}

	/** What each data row of the list shows, its texts joined by " | ", once there are that many. */
	static List<String> righe(Activity activity, int lista, int quante) {
		ListView list = (ListView) activity.findViewById(lista);
		List<String> righe = new ArrayList<>();
		// Rebuilds the list on every poll, skipping positions whose item is null, and stops once
		// exactly quante rows exist; the assert then reports the last rows seen if the count never
		// matched.
		Screens.idleUntil(() -> {
			righe.clear();
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItemAtPosition(i) != null) {
					// Each row view is built fresh from the adapter and its lines joined, so lines
					// "A x" and "x" become "A x | x".
					righe.add(Screens.texts(list.getAdapter().getView(i, null, list)).trim().replace("\n", " | "));
				}
			}
			return righe.size() == quante;
		});
		assertEquals(righe.toString(), quante, righe.size());
		return righe;
	}

	/** Taps the data row of the list whose "nome" is that. */
	static void tocca(Activity activity, int lista, String nome) {
		ListView list = (ListView) activity.findViewById(lista);
		int[] posizione = {-1};
		// Polls until a row's item is a Map whose nome equals the name; on duplicate names the
		// first wins, and the name is the failure message.
		assertTrue(nome, Screens.idleUntil(() -> {
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItemAtPosition(i) instanceof Map && nome.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("nome"))) {
					posizione[0] = i;
					return true;
				}
			}
			return false;
		}));
		// Clicks by position through the list's item-click listener, with no row view.
		list.performItemClick(null, posizione[0], posizione[0]);
	}

	static Activity scelta(AlertDialog dialogo, int voce, Activity da) {
		// Picks the entry by index; Screens.next then gives the activity started from da.
		shadowOf(dialogo).clickOnItem(voce);
		return Screens.next(da);
	}

	@Test
	public void aNewLeagueMakesItsCreatorTheAdminAndATakenNameIsRefused() throws Exception {
		String username = utente();
		Activity crea = Screens.open(home(username), 2);
		assertEquals(CreaLegaActivity.class, crea.getClass());
		String nome = "Lega " + username;
		Screens.type(crea, R.id.nomeLega, nome);
		Screens.type(crea, R.id.passwordLega, "segreta");
		Screens.type(crea, R.id.inizio, "6");
		Screens.type(crea, R.id.fine, "30");
		Screens.type(crea, R.id.membri, "4");
		// Spinner positions 3, 2, 2, 1 must be stored as idCompetizione 3, idModalita 2, capitano
		// 1 and modificatore 0.
		scegli(crea, R.id.spinnerCompetizione, 3);
		scegli(crea, R.id.spinnerModalita, 2);
		scegli(crea, R.id.spinnerCapitano, 2);
		scegli(crea, R.id.spinnerModificatore, 1);
		assertEquals(testo(crea, R.string.creaLegaOk), toast(() -> Screens.tap(crea, R.id.creaLega)));
		JSONObject lega = Screens.find("leghe", "nome", nome);
		assertEquals(id("utenti", "username", username), lega.optLong("idAdmin"));
		assertEquals("6 30 4 3 2 1 0", lega.optInt("inizio") + " " + lega.optInt("fine") + " " + lega.optInt("membri") + " "
				+ lega.optInt("idCompetizione") + " " + lega.optInt("idModalita") + " " + lega.optInt("capitano") + " " + lega.optInt("modificatore"));
		// A successful create must clear the form.
		assertEquals("", Screens.text(crea, R.id.nomeLega));

		// The same name in upper case is still refused as taken.
		Screens.type(crea, R.id.nomeLega, nome.toUpperCase());
		Screens.type(crea, R.id.passwordLega, "altra");
		Screens.type(crea, R.id.inizio, "6");
		Screens.type(crea, R.id.fine, "30");
		Screens.type(crea, R.id.membri, "4");
		assertEquals(testo(crea, R.string.creaLegaNomeGiaEsistente), toast(() -> Screens.tap(crea, R.id.creaLega)));
	}

	@Test
	public void theLeagueFormRefusesBadInput() throws Exception {
		Activity crea = Screens.open(home(utente()), 2);
		String nome = "Rifiutata" + System.nanoTime();
		// Each row is password, inizio, fine and membri under a valid name: fine 39 and "3O" both
		// give creaLegaFineNonValida, and inizio 20 after fine 10 gives creaLegaDateNonValide.
		String[][] casi = {{"", "6", "30", "4"}, {"s", "6", "30", "4"}, {"s", "0", "30", "4"}, {"s", "6", "39", "4"},
				{"s", "20", "10", "4"}, {"s", "6", "30", "0"}, {"s", "99999999999", "30", "4"}, {"s", "6", "3O", "4"}, {"s", "6", "30", "99999999999"}};
		int[] messaggi = {R.string.campiMancanti, R.string.campiMancanti, R.string.creaLegaInizioNonValido, R.string.creaLegaFineNonValida,
				R.string.creaLegaDateNonValide, R.string.creaLegaMembriNonValidi, R.string.creaLegaInizioNonValido, R.string.creaLegaFineNonValida,
				R.string.creaLegaMembriNonValidi};
		for (int i = 0; i < casi.length; i++) {
			Screens.type(crea, R.id.nomeLega, nome);
			Screens.type(crea, R.id.passwordLega, casi[i][0]);
			Screens.type(crea, R.id.inizio, casi[i][1]);
			Screens.type(crea, R.id.fine, casi[i][2]);
			Screens.type(crea, R.id.membri, casi[i][3]);
			// Cases 0 and 1 run before any spinner is chosen, which is why case 1, with a
			// password, still gets campiMancanti; the spinners are set from case 2 on.
			if (i == 2) {
				scegli(crea, R.id.spinnerCompetizione, 1);
				scegli(crea, R.id.spinnerModalita, 1);
				scegli(crea, R.id.spinnerCapitano, 1);
				scegli(crea, R.id.spinnerModificatore, 1);
			}
			assertEquals(casi[i][0] + casi[i][1], testo(crea, messaggi[i]), toast(() -> Screens.tap(crea, R.id.creaLega)));
		}
		// None of the refused forms may have created the league.
		assertEquals(null, Screens.find("leghe", "nome", nome));
	}

	@Test
	public void aUserJoinsALeagueWithANewTeamOrMakesTheGeneralTeamOnce() throws Exception {
		// The team joins through lega's fixed password "pw".
		String lega = lega(utente(), 10, 1, 4);
		String username = utente();
		Activity smista = Screens.open(home(username), 3);
		Screens.tap(smista, R.id.squadraLega);
		Activity partecipa = Screens.next(smista);
		assertEquals(PartecipaLegaActivity.class, partecipa.getClass());
		assertEquals(testo(partecipa, R.string.partecipaLegaOk), entra(partecipa, lega, "pw", "Squadra " + username));
		JSONObject squadra = Screens.find("squadre", "nome", "Squadra " + username);
		assertEquals(id("leghe", "nome", lega) + " " + id("utenti", "username", username), squadra.optLong("idLega") + " " + squadra.optLong("idUtente"));

		partecipa.onBackPressed();
		smista = Screens.next(partecipa);
		Screens.tap(smista, R.id.squadraGenerale);
		Activity generale = Screens.next(smista);
		assertEquals(testo(generale, R.string.partecipaLegaOk), entra(generale, null, null, "Generale " + username));
		squadra = Screens.find("squadre", "nome", "Generale " + username);
		// The general team is stored with idLega 0 and 250.0 credits, and a second general team is
		// refused.
		assertEquals("0 250.0", squadra.optLong("idLega") + " " + squadra.optDouble("residui"));
		assertEquals(testo(generale, R.string.partecipaLegaNoAltraSquadra), entra(generale, null, null, "Seconda " + username));
	}

	@Test
	public void joiningTellsWhyATeamIsRefused() throws Exception {
		String admin = utente();
		// membri 2 leaves one place; membri 1 is full once Sola's team is added.
		String lega = lega(admin, 10, 3, 2);
		String piena = lega(admin, 10, 3, 1);
		squadra(admin, lega, "Presa " + admin);
		squadra(admin, piena, "Sola " + admin);
		String username = utente();
		Activity smista = Screens.open(home(username), 3);
		Screens.tap(smista, R.id.squadraLega);
		Activity partecipa = Screens.next(smista);
		assertEquals(testo(partecipa, R.string.partecipaLegaInesistente), entra(partecipa, lega, "sbagliata", "Nuova " + username));
		// A league with inizio 5 counts as already started.
		assertEquals(testo(partecipa, R.string.partecipaLegaGiaIniziata), entra(partecipa, lega(admin, 5, 3, 4), "pw", "Nuova " + username));
		assertEquals(testo(partecipa, R.string.partecipaLegaNoAltraSquadra), entra(partecipa, piena, "pw", "Nuova " + username));
		assertEquals(testo(partecipa, R.string.partecipaLegaNomeSquadraEsistente), entra(partecipa, lega, "pw", "PRESA " + admin));
		assertEquals(testo(partecipa, R.string.partecipaLegaOk), entra(partecipa, lega, "pw", "Nuova " + username));
		assertEquals(testo(partecipa, R.string.partecipaLegaUtenteConSquadraEsistente), entra(partecipa, lega, "pw", "Altra " + username));
		synchronized (store()) {
			// Only the admin's team and the one successful join exist: every refused attempt added
			// nothing.
			assertEquals(2, store().where("squadre", "idLega", id("leghe", "nome", lega)).size());
		}
	}

	static String entra(Activity partecipa, String lega, String password, String nomeSquadra) {
		if (lega != null) {
			Screens.type(partecipa, R.id.nomeLega, lega);
			Screens.type(partecipa, R.id.passwordLega, password);
		}
		Screens.type(partecipa, R.id.nomeSquadra, nomeSquadra);
		return toast(() -> Screens.tap(partecipa, R.id.creaLega));
	}

	@Test
	public void theGeneralTeamIsRenamedFromDrawerEntryOne() throws Exception {
		String username = utente();
		Activity home = home(username);
		// Without a general team, entry 1 gives homeSquadreNoLega; once one is seeded it opens a
		// dialog whose item 2 renames.
		assertEquals(testo(home, R.string.homeSquadreNoLega), toast(() -> Screens.drawer(home, 1)));
		long squadra = squadra(username, null, "Gen " + username);
		Activity rinomina = scelta(dialogo(() -> Screens.drawer(home, 1)), 2, home);
		assertEquals(AggiornaNomeSquadraActivity.class, rinomina.getClass());
		assertEquals("Gen " + username, Screens.text(rinomina, R.id.nomeSquadra));
		Screens.type(rinomina, R.id.nomeSquadra, "Nuova " + username);
		assertEquals(testo(rinomina, R.string.profiloAggiornamentoSuccesso), toast(() -> Screens.tap(rinomina, R.id.aggiornaNomeSquadra)));
		assertEquals("Nuova " + username, Screens.find("squadre", "id", squadra).optString("nome"));
		// "Guardia Generale" is storico1's general team, so this save gets connessioneErrore and
		// the stored name stays.
		Screens.type(rinomina, R.id.nomeSquadra, "Guardia Generale");
		assertEquals(testo(rinomina, R.string.connessioneErrore), toast(() -> Screens.tap(rinomina, R.id.aggiornaNomeSquadra)));
		assertEquals("Nuova " + username, Screens.find("squadre", "id", squadra).optString("nome"));
		Screens.type(rinomina, R.id.nomeSquadra, "Altra " + username);
		try (AutoCloseable down = Screens.unreachable()) {
			assertEquals(testo(rinomina, R.string.connessioneErrore), toast(() -> Screens.tap(rinomina, R.id.aggiornaNomeSquadra)));
		}
	}

	@Test
	public void theGeneralRankingGoesByCoinsAndItsAlboShowsAPastSeasonsPodium() throws Exception {
		String username = utente();
		squadra(username, null, "Gen " + username);
		int generali;
		synchronized (store()) {
			store().find("utenti", "username", username).put("coinsgen", 999);
			// The expected row count is the general teams in the store capped at 20, the most the
			// ranking must list.
			generali = Math.min(20, store().where("squadre", "idLega", 0).size());
		}
		Activity classifica = Screens.open(home(username), 6);
		assertEquals(ClassificaGeneraleActivity.class, classifica.getClass());
		List<String> righe = righe(classifica, R.id.lisClassificaGenerale, generali);
		// coinsgen 999 puts this user first; storico1, 2 and 3's general teams must then follow
		// one another at 30, 20 and 10.
		assertEquals("1 | Gen " + username + " | " + username + " | 999", righe.get(0));
		int primo = righe.indexOf(righe.stream().filter(r -> r.endsWith("Guardia Generale | storico1 | 30")).findFirst().orElse("?"));
		assertTrue(righe.toString(), primo > 0 && righe.get(primo + 1).endsWith("Leoni Generali | storico2 | 20")
				&& righe.get(primo + 2).endsWith("Secondi Generali | storico3 | 10"));

		Screens.tap(classifica, R.id.toolbar_albo);
		Activity albo = Screens.next(classifica);
		assertEquals(AlboActivity.class, albo.getClass());
		assertTrue(Screens.idleUntil(() -> ((TextView) albo.findViewById(R.id.user1)).length() > 0));
		assertEquals("storico2 Leoni Generali storico1 Guardia Generale storico3 Secondi Generali", podio(albo));
		// Spinner position 1 is answered with alboLegaNonAttiva and leaves the podium empty.
		assertEquals(testo(albo, R.string.alboLegaNonAttiva), toast(() -> scegli(albo, R.id.spinner, 1)));
		assertEquals("", podio(albo));
	}

	static String podio(Activity albo) {
		StringBuilder podio = new StringBuilder();
		// Texts in the order user1, squadra1, user2, squadra2, user3, squadra3, each after a
		// space, trimmed to "" when all six are empty.
		for (int id : new int[]{R.id.user1, R.id.squadra1, R.id.user2, R.id.squadra2, R.id.user3, R.id.squadra3}) {
			podio.append(' ').append(((TextView) albo.findViewById(id)).getText());
		}
		return podio.toString().trim();
	}
}
