/*
 * Checks the league jobs that start from a league list, on the home screen or drawer entry 4: the
 * league menu, the teams list with its roster, rename and delete options, league editing, credits,
 * calendar generation, standings and the albo. Each test seeds users, leagues, teams and rows
 * straight into the server's store through LeagueTest's helpers, drives screens by list taps and
 * dialog items, and then reads back both toasts and store rows. Test-side store reads and writes
 * hold the store's monitor. Several steps run first inside Screens.unreachable to get the
 * connection-error toast, then again with the server reachable, so each retry also proves the
 * failed attempt changed nothing.
 */
package com.nornero.fantascorepro;

import static com.nornero.fantascorepro.LeagueTest.dialogo;
import static com.nornero.fantascorepro.LeagueTest.home;
import static com.nornero.fantascorepro.LeagueTest.id;
import static com.nornero.fantascorepro.LeagueTest.inserisci;
import static com.nornero.fantascorepro.LeagueTest.lega;
import static com.nornero.fantascorepro.LeagueTest.righe;
import static com.nornero.fantascorepro.LeagueTest.scelta;
import static com.nornero.fantascorepro.LeagueTest.squadra;
import static com.nornero.fantascorepro.LeagueTest.store;
import static com.nornero.fantascorepro.LeagueTest.testo;
import static com.nornero.fantascorepro.LeagueTest.toast;
import static com.nornero.fantascorepro.LeagueTest.tocca;
import static com.nornero.fantascorepro.LeagueTest.utente;
import static com.nornero.fantascorepro.LeagueTest.voci;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornero.fantascorepro.activities.AggiornaCreditiActivity;
import com.nornero.fantascorepro.activities.ClassificaLegaActivity;
import com.nornero.fantascorepro.activities.GeneraCalendarioActivity;
import com.nornero.fantascorepro.activities.ListaLegheUtenteActivity;
import com.nornero.fantascorepro.activities.ListaSquadreLegaActivity;
import com.nornero.fantascorepro.activities.ModificaLegaActivity;
import com.nornero.fantascorepro.activities.RosaUtenteLegaActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** League jobs reached from a league of the user's list (users/get_leghe_utente.do) and its menu. */
@RunWith(AppRunner.class)
public class LeagueMenuTest {

	/** Taps the league in the screen's list: the league menu. */
	static AlertDialog menu(Activity activity, String lega) {
		// dialogo waits for a showing AlertDialog that is not a ProgressDialog, so a loading
		// dialog opened by the tap is never returned as the menu.
		return dialogo(() -> tocca(activity, R.id.lisLeghe, lega));
	}

	/**
	 * Resolves each string id against the activity, in the given order, so the result compares
	 * directly with the menu entries read by voci.
	 */
	static String[] testi(Activity activity, int... ids) {
		String[] testi = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			testi[i] = activity.getString(ids[i]);
		}
		return testi;
	}

	@Test
	public void theLeagueMenuGivesTheAdminItsEntriesAndAMemberTheCommonOnes() throws Exception {
		String admin = utente();
		String membro = utente();
		// Arguments: inizio 10, competition 1, room for 4 members; the league's password is "pw".
		String lega = lega(admin, 10, 1, 4);
		squadra(admin, lega, "A " + admin);
		squadra(membro, lega, "M " + membro);
		Activity inizio = home(admin);
		// One load of the league list is made to fail and its loading row tapped before the real
		// visit; the list is then opened afresh from a new home screen.
		Screens.tapLoadingRowAfterAFailedLoad(() -> Screens.open(inizio, 4), R.id.lisLeghe);
		Activity leghe = Screens.open(home(admin), 4);
		assertEquals(ListaLegheUtenteActivity.class, leghe.getClass());
		// The admin sees seven entries, option 7 first and then options 1 to 6; the member, on
		// their own home screen's list, sees only options 7, 1 and 2.
		assertEquals(Arrays.asList(testi(leghe, R.string.listaLegheUtenteOpzione7, R.string.listaLegheUtenteOpzione1,
				R.string.listaLegheUtenteOpzione2, R.string.listaLegheUtenteOpzione3, R.string.listaLegheUtenteOpzione4,
				R.string.listaLegheUtenteOpzione5, R.string.listaLegheUtenteOpzione6)), voci(menu(leghe, lega)));

		Activity home = home(membro);
		assertEquals(Arrays.asList(testi(home, R.string.listaLegheUtenteOpzione7, R.string.listaLegheUtenteOpzione1,
				R.string.listaLegheUtenteOpzione2)), voci(menu(home, lega)));
	}

	@Test
	public void theTeamsListShowsARosterAndLetsAUserRenameOnlyTheirOwnTeam() throws Exception {
		String admin = utente();
		String membro = utente();
		String lega = lega(admin, 10, 3, 4);
		long propria = squadra(admin, lega, "A " + admin);
		long altrui = squadra(membro, lega, "M " + membro);
		// Only the member's team gets a roster; these player names must already be rows of the
		// calciatori table for id to find them.
		for (String nome : new String[]{"MARTINI C.", "MARCHETTI P.", "MARINI A."}) {
			inserisci("rose", new JSONObject().put("idSquadra", altrui).put("idCalciatore", id("calciatori", "nome", nome)));
		}
		Activity home = home(admin);
		Activity squadre = scelta(menu(home, lega), 1, home);
		assertEquals(ListaSquadreLegaActivity.class, squadre.getClass());
		// Rows are a team's texts joined by " | "; the admin's team must come first, its name
		// followed by the username.
		assertTrue(righe(squadre, R.id.lisSquadre, 2).get(0).startsWith("A " + admin + " | " + admin + " | "));
		AlertDialog opzioni = dialogo(() -> tocca(squadre, R.id.lisSquadre, "M " + membro));
		// A team's options dialog has four entries: item 0 renames, item 1 opens the roster and
		// item 3 deletes, as used below.
		assertEquals(4, voci(opzioni).size());
		// While unreachable, opening the roster must only give the connection-error toast; the
		// same entry is then tapped again with the server up.
		try (AutoCloseable down = Screens.unreachable()) {
			scelta(opzioni, 1, squadre);
			assertTrue(Screens.toastShows(Screens.string(R.string.connessioneErrore)));
		}
		Activity rosa = scelta(dialogo(() -> tocca(squadre, R.id.lisSquadre, "M " + membro)), 1, squadre);
		assertEquals(RosaUtenteLegaActivity.class, rosa.getClass());
		// The roster is ordered by the first column, P then D then A, not by insertion order
		// (MARTINI C. was inserted first but is listed last).
		assertEquals(Arrays.asList("P | MARCHETTI P. | INT", "D | MARINI A. | INT", "A | MARTINI C. | INT"), righe(rosa, R.id.lisCalciatori, 3));

		rosa.onBackPressed();
		Activity lista = Screens.next(rosa);
		// Rename on someone else's team is refused by a toast, while on the user's own team it
		// opens a form prefilled with the current name.
		assertEquals(testo(lista, R.string.listaSquadreLegaOpzione1Divieto),
				toast(() -> shadowOf(dialogo(() -> tocca(lista, R.id.lisSquadre, "M " + membro))).clickOnItem(0)));
		Activity rinomina = scelta(dialogo(() -> tocca(lista, R.id.lisSquadre, "A " + admin)), 0, lista);
		assertEquals("A " + admin, Screens.text(rinomina, R.id.nomeSquadra));
		Screens.type(rinomina, R.id.nomeSquadra, "Nuova " + admin);
		assertEquals(testo(rinomina, R.string.profiloAggiornamentoSuccesso), toast(() -> Screens.tap(rinomina, R.id.aggiornaNomeSquadra)));
		// The row looked up by the id squadra returned proves the new name reached the server.
		assertEquals("Nuova " + admin, Screens.find("squadre", "id", propria).optString("nome"));
	}

	@Test
	public void theAdminDeletesATeamUntilTheLeagueStarts() throws Exception {
		String admin = utente();
		String membro = utente();
		String lega = lega(admin, 10, 3, 4);
		squadra(admin, lega, "A " + admin);
		long altrui = squadra(membro, lega, "M " + membro);
		// A roster row for the team about to be deleted, so the test can see deletion remove its
		// roster too.
		inserisci("rose", new JSONObject().put("idSquadra", altrui).put("idCalciatore", 1));
		Activity home = home(admin);
		AlertDialog voci = menu(home, lega);
		Screens.tapLoadingRowAfterAFailedLoad(() -> scelta(voci, 1, home), R.id.lisSquadre);
		Activity squadre = scelta(menu(home, lega), 1, home);
		righe(squadre, R.id.lisSquadre, 2);
		// The first delete, while unreachable, gives only the connection error, so the team is
		// still there for the reachable retry below.
		try (AutoCloseable down = Screens.unreachable()) {
			assertEquals(Screens.string(R.string.connessioneErrore),
					toast(() -> shadowOf(dialogo(() -> tocca(squadre, R.id.lisSquadre, "M " + membro))).clickOnItem(3)));
		}
		assertEquals(testo(squadre, R.string.modificaLegaOk),
				toast(() -> shadowOf(dialogo(() -> tocca(squadre, R.id.lisSquadre, "M " + membro))).clickOnItem(3)));
		// The list reloads to one row, and both the squadre row and the rose rows of the deleted
		// team are gone.
		assertTrue(righe(squadre, R.id.lisSquadre, 1).get(0).startsWith("A " + admin));
		assertNull(Screens.find("squadre", "id", altrui));
		assertNull(Screens.find("rose", "idSquadra", altrui));

		// Moving inizio to 5, before the league's original start of 10, makes the league count as
		// started; deleting even the admin's own team is then refused and the list keeps its row.
		synchronized (store()) {
			store().find("leghe", "nome", lega).put("inizio", 5);
		}
		assertEquals(testo(squadre, R.string.eliminaSquadraGiaIniziata),
				toast(() -> shadowOf(dialogo(() -> tocca(squadre, R.id.lisSquadre, "A " + admin))).clickOnItem(3)));
		righe(squadre, R.id.lisSquadre, 1);
	}

	@Test
	public void editingALeagueAnswersItsCodes() throws Exception {
		String admin = utente();
		String nuovo = utente();
		String lega = lega(admin, 10, 3, 4);
		String altra = lega(nuovo, 10, 3, 4);
		squadra(admin, lega, "A " + admin);
		Activity home = home(admin);
		// Menu item 3 opens the edit form, prefilled with name, admin, inizio 10, fine 16 (inizio
		// plus 6, as lega stores it) and membri 4.
		Activity modifica = scelta(menu(home, lega), 3, home);
		assertEquals(ModificaLegaActivity.class, modifica.getClass());
		assertEquals(lega + " " + admin + " 10 16 4", Screens.texts(modifica.findViewById(R.id.nomeLega)).trim() + " "
				+ Screens.texts(modifica.findViewById(R.id.usernameAdmin)).trim() + " " + Screens.texts(modifica.findViewById(R.id.modInizio)).trim()
				+ " " + Screens.texts(modifica.findViewById(R.id.modFine)).trim() + " " + Screens.texts(modifica.findViewById(R.id.membri)).trim());
		// Checks run in order, each correcting the previous field: a too-large fine, an empty
		// admin, an unknown admin, a name taken by another league; only then a valid save.
		Screens.type(modifica, R.id.modFine, "99999999999");
		assertEquals(testo(modifica, R.string.creaLegaFineNonValida), toast(() -> Screens.tap(modifica, R.id.modificaLega)));
		Screens.type(modifica, R.id.modFine, "16");
		Screens.type(modifica, R.id.usernameAdmin, "");
		assertEquals(testo(modifica, R.string.campiMancanti), toast(() -> Screens.tap(modifica, R.id.modificaLega)));
		Screens.type(modifica, R.id.usernameAdmin, "nessuno" + System.nanoTime());
		assertEquals(testo(modifica, R.string.modificaLegaUsernameInesistente), toast(() -> Screens.tap(modifica, R.id.modificaLega)));
		Screens.type(modifica, R.id.usernameAdmin, nuovo);
		Screens.type(modifica, R.id.nomeLega, altra);
		assertEquals(testo(modifica, R.string.creaLegaNomeGiaEsistente), toast(() -> Screens.tap(modifica, R.id.modificaLega)));
		Screens.type(modifica, R.id.nomeLega, "Nuovo " + lega);
		Screens.type(modifica, R.id.modFine, "30");
		// Captain spinner position 1 is stored as capitano 1, and the admin becomes the other
		// user's id.
		LeagueTest.scegli(modifica, R.id.spinnerCapitano, 1);
		assertEquals(testo(modifica, R.string.modificaLegaOk), toast(() -> Screens.tap(modifica, R.id.modificaLega)));
		JSONObject modificata = Screens.find("leghe", "nome", "Nuovo " + lega);
		assertEquals(id("utenti", "username", nuovo) + " 30 1", modificata.optLong("idAdmin") + " " + modificata.optInt("fine") + " " + modificata.optInt("capitano"));

		synchronized (store()) {
			// Setting inizio 5 on the edited row makes the league count as started, so saving
			// again answers modificaLegaGiaIniziata.
			modificata.put("inizio", 5);
		}
		assertEquals(testo(modifica, R.string.modificaLegaGiaIniziata), toast(() -> Screens.tap(modifica, R.id.modificaLega)));
	}

	@Test
	public void theAdminSetsTheTeamsCreditsThatTheTeamsListThenShows() throws Exception {
		String admin = utente();
		String lega = lega(admin, 10, 3, 4);
		long squadra = squadra(admin, lega, "A " + admin);
		squadra(utente(), lega, "B " + admin);
		Activity home = home(admin);
		AlertDialog voci = menu(home, lega);
		Screens.tapLoadingRowAfterAFailedLoad(() -> scelta(voci, 4, home), R.id.lisSquadre);
		Activity crediti = scelta(menu(home, lega), 4, home);
		assertEquals(AggiornaCreditiActivity.class, crediti.getClass());
		righe(crediti, R.id.lisSquadre, 2);
		tocca(crediti, R.id.lisSquadre, "A " + admin);
		View dialogo = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TextView campo = (TextView) dialogo.findViewById(R.id.crediti);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Keys 7, 5 and delete typed into the credits dialog must leave "7", showing the field
		// takes key input; the field is then set directly to 75.5 to try a decimal amount.
		for (int tasto : new int[]{KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_DEL}) {
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, tasto));
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, tasto));
		}
		assertEquals("7", campo.getText().toString());
		campo.setText("75.5");
		dialogo.findViewById(R.id.dialogButtonOK).performClick();
		// Saving while unreachable must end with the progress dialog gone and only the
		// connection-error toast, never the success toast.
		try (AutoCloseable down = Screens.unreachable()) {
			Screens.tap(crediti, R.id.aggiornaResidui);
			assertTrue(Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
			assertEquals(Screens.string(R.string.connessioneErrore), ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowToast.showedToast(testo(crediti, R.string.profiloAggiornamentoSuccesso)));
		}
		assertEquals(testo(crediti, R.string.profiloAggiornamentoSuccesso), toast(() -> Screens.tap(crediti, R.id.aggiornaResidui)));
		// The residui write may land after the toast, so the store is polled until it reads 75.5.
		assertTrue(Screens.idleUntil(() -> Screens.find("squadre", "id", squadra).optDouble("residui") == 75.5));

		Activity squadre = scelta(menu(home, lega), 1, home);
		assertTrue(righe(squadre, R.id.lisSquadre, 2).get(0).endsWith("| 75.5"));
	}

	@Test
	public void theCalendarGivesEveryTeamOneMatchEachMatchdayOnceAllMembersJoined() throws Exception {
		String admin = utente();
		// inizio 5 and competition 1; lega sets fine to inizio plus 6, which gives the 7 matchdays
		// checked below.
		String lega = lega(admin, 5, 1, 4);
		Set<Long> squadre = new HashSet<>();
		squadre.add(squadra(admin, lega, "A " + admin));
		for (int i = 0; i < 2; i++) {
			squadre.add(squadra(utente(), lega, "S" + i + " " + admin));
		}
		Activity home = home(admin);
		Activity calendario = scelta(menu(home, lega), 6, home);
		assertEquals(GeneraCalendarioActivity.class, calendario.getClass());
		// With three of the four members joined, generation is refused with
		// generaCalendarioVerifica; a fourth team then lets it succeed.
		assertEquals(testo(calendario, R.string.generaCalendarioVerifica), toast(() -> Screens.tap(calendario, R.id.generaCalendario)));
		squadre.add(squadra(utente(), lega, "S3 " + admin));
		assertEquals(testo(calendario, R.string.generaCalendarioOk), toast(() -> Screens.tap(calendario, R.id.generaCalendario)));

		long idLega = id("leghe", "nome", lega);
		Set<String> incontri = new HashSet<>();
		List<String> primaGiornata = new ArrayList<>();
		synchronized (store()) {
			List<JSONObject> sfide = store().where("calendario", "idLega", idLega);
			// Four teams play two matches on each of 7 matchdays: 7 × 2 = 14 rows.
			assertEquals(14, sfide.size());
			for (int giornata = 1; giornata <= 7; giornata++) {
				Set<Long> inCampo = new HashSet<>();
				for (JSONObject sfida : sfide) {
					if (sfida.getInt("giornata") == giornata) {
						long uno = sfida.getLong("idSquadra1");
						long due = sfida.getLong("idSquadra2");
						inCampo.add(uno);
						inCampo.add(due);
						// The first 3 matchdays must hold all 6 pairs of 4 teams (4 × 3 / 2),
						// which is a full round with no repeated pair.
						if (giornata <= 3) {
							incontri.add(Math.min(uno, due) + "-" + Math.max(uno, due));
						}
						if (giornata == 1) {
							primaGiornata.add(store().find("squadre", "id", uno).getString("nome") + " | " + store().find("squadre", "id", due).getString("nome"));
						}
					}
				}
				// Two matches cover at most four ids, so equality with the four teams means every
				// team plays exactly once that matchday.
				assertEquals("matchday " + giornata, squadre, inCampo);
			}
		}
		assertEquals(6, incontri.size());
		// Once the calendar exists the admin's menu has six entries instead of seven.
		assertEquals(6, voci(menu(home(admin), lega)).size());

		// Drawer entry 8, then the league, lists matchday 1's matches as "team | team" rows in the
		// same order as the store.
		Activity smista = Screens.open(home(admin), 8);
		Screens.tap(smista, R.id.formazioneLega);
		tocca(smista, R.id.lisLeghe, lega);
		assertEquals(primaGiornata, righe(Screens.next(smista), R.id.lisSquadreFormazione, 2));
	}

	@Test
	public void theLeagueStandingOrdersTheResultsAndShowsTheCompetitionsColumns() throws Exception {
		String admin = utente();
		String calendario = lega(admin, 10, 1, 4);
		String tutti = lega(admin, 10, 2, 4);
		String[] utenti = {admin, utente(), utente()};
		// Per user: punti, gol, golSubiti and coins totals; each is stored as two equal matchday
		// halves (4 punti as 2 + 2), so the standing must sum them back.
		double[][] risultati = {{4, 3, 2, 5}, {4, 5, 5, 9}, {1, 9, 1, 12}};
		for (String lega : new String[]{calendario, tutti}) {
			for (int i = 0; i < 3; i++) {
				long squadra = squadra(utenti[i], lega, "S" + i + " " + lega);
				for (int giornata = 1; giornata <= 2; giornata++) {
					inserisci("risultati", new JSONObject().put("idLega", id("leghe", "nome", lega)).put("giornata", giornata)
							.put("idSquadra", squadra).put("idFormazione", 0).put("punteggio", 66.0).put("punti", risultati[i][0] / 2)
							.put("gol", risultati[i][1] / 2).put("golSubiti", risultati[i][2] / 2).put("coins", risultati[i][3] / 2));
				}
			}
		}
		Activity home = home(admin);
		// Tapping the league and closing its menu leaves it as the league that drawer entry 5's
		// standing shows.
		menu(home, calendario).dismiss();
		Activity classifica = Screens.open(home, 5);
		assertEquals(ClassificaLegaActivity.class, classifica.getClass());
		// Competition 1 shows punti, gol and golSubiti and hides coins; the 4-point tie must put
		// the admin before the second user.
		assertEquals(Arrays.asList("1 | " + admin + " | 4 | 3 | 2", "2 | " + utenti[1] + " | 4 | 5 | 5", "3 | " + utenti[2] + " | 1 | 9 | 1"),
				righe(classifica, R.id.lisClassificaLega, 3));
		assertEquals(View.GONE, classifica.findViewById(R.id.coins).getVisibility());

		menu(home, tutti).dismiss();
		Activity coins = Screens.open(home, 5);
		// Competition 2 ranks by coins alone, 12, 9, 5, and hides the punti column.
		assertEquals(Arrays.asList("1 | " + utenti[2] + " | 12", "2 | " + utenti[1] + " | 9", "3 | " + admin + " | 5"),
				righe(coins, R.id.lisClassificaLega, 3));
		assertEquals(View.GONE, coins.findViewById(R.id.punti).getVisibility());
		// Opening the general ranking afterwards must not change the league standing already
		// shown.
		ListView generale = (ListView) Screens.open(home, 6).findViewById(R.id.lisClassificaGenerale);
		assertTrue(Screens.idleUntil(() -> generale.getItemAtPosition(0) != null));
		assertEquals("1 | " + utenti[2] + " | 12", righe(coins, R.id.lisClassificaLega, 3).get(0));
	}

	@Test
	public void theLeagueAlboShowsThePodiumOfAPastSeason() throws Exception {
		// storico1 and "Lega degli Storici" are not seeded by this test; they must already be in
		// the server's data.
		Activity home = Screens.home("storico1", "storico1");
		Activity albo = scelta(menu(home, "Lega degli Storici"), 0, home);
		assertTrue(Screens.idleUntil(() -> ((TextView) albo.findViewById(R.id.user1)).length() > 0));
		assertEquals("storico2 Leoni Antichi storico3 Eterni Secondi storico1 Vecchia Guardia", LeagueTest.podio(albo));
	}
}
