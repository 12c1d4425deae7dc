/*
 * Robolectric tests for the prediction screens against the test server's Store. Each test
 * registers a new user whose name ends in System.nanoTime(), so its rows never mix with another
 * test's. Helpers insert teams and predictions straight into STORE under its lock, drive the
 * screens through Screens, and read stored rows back. pronostici turns a user's predictions into
 * one string with a fixed key order so that one assertion covers them. righe renders whichever
 * list the given screen shows.
 */
package com.nornero.fantascorepro;

import static com.nornero.fantascorepro.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.nornero.fantascorepro.activities.DettaglioPronosticoActivity;
import com.nornero.fantascorepro.activities.InserisciPronosticoActivity;
import com.nornero.fantascorepro.activities.SmistaInserisciPronosticoActivity;
import com.nornero.fantascorepro.activities.SmistaVediPronosticiActivity;
import com.nornero.fantascorepro.activities.VediPronosticiActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.Store;

import java.time.Duration;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Predictions: make one (general and in a league), delete it, view a matchday's predictions and one
 * prediction's scored detail. The users are registered now, inside the 15-day trial; the seeded league
 * "Lega dei Pronostici" (best mode) and user "indovino" hold predictions of the played matchday 4.
 * The choice screens also call the rosters' users/check_utente_squadre_no_lega.do and the leagues'
 * users/get_leghe_utente.do and users/show_squadre.do.
 */
@RunWith(AppRunner.class)
public class PredictionTest {

	/**
	 * The one store the server serves from. Writes here are wrapped in synchronized (STORE)
	 * because the server thread reads it.
	 */
	private static final Store STORE = Screens.server().store;

	@Test
	public void aGeneralPredictionIsSentAndLoadsAgain() throws Exception {
		String username = "gen" + System.nanoTime();
		long idUtente = registra(username);
		Activity inserisci = generale(Screens.home(username, "segreta1"), 1);
		// Roles go by spinner position. The search text only has to find the player, which scegli
		// then takes from row 1.
		scegli(inserisci, 0, "GENTILE A");
		scegli(inserisci, 1, "caruso g");
		scegli(inserisci, 2, "ferri");
		scegli(inserisci, 3, "SANTORO F");
		// Club at spinner position 17. It is stored below as idCompagine 17 and shows as TORINO on
		// reload.
		seleziona(inserisci, R.id.spinnerCompaginePronostico, 17);
		invia(inserisci, "Pronostico inviato con successo!");
		// A general prediction is stored with league 0 and team 0. Mode item 1 (best) is stored as
		// idModalita 2.
		assertEquals("[{\"idLega\":0,\"idSquadra\":0,\"giornata\":5,\"idModalita\":2,\"idPor\":46,\"idDif\":67,\"idCen\":86,"
				+ "\"idAtt\":162,\"idCompagine\":17}]", pronostici(idUtente));

		Screens.drawer(inserisci, 9);
		// Opening the screen again loads the saved prediction into its fields.
		Activity ancora = generale(inserisci, 1);
		assertTrue(Screens.describe(ancora), Screens.idleUntil(() -> text(ancora, R.id.compagineNome).equals("TORINO")));
		assertEquals("GENTILE A. FIO CARUSO G. INT FERRI M. LAZ SANTORO F. TOR", text(ancora, R.id.porNome) + " "
				+ text(ancora, R.id.porCompagine) + " " + text(ancora, R.id.difNome) + " " + text(ancora, R.id.difCompagine)
				+ " " + text(ancora, R.id.cenNome) + " " + text(ancora, R.id.cenCompagine) + " " + text(ancora, R.id.attNome)
				+ " " + text(ancora, R.id.attCompagine));
		invia(ancora, "Pronostico inviato con successo!");
		assertEquals("sent again, it replaces the matchday's one", 1, STORE.where("pronostici", "idUtente", idUtente).size());

		// each club that the search lists finds its players of the role
		Spinner clubs = (Spinner) ancora.findViewById(R.id.spinnerCompCalciatore);
		ListView trovati = (ListView) ancora.findViewById(R.id.lisCalciatoriTrovati);
		// Clears the name, so each search below filters by club alone.
		Screens.type(ancora, R.id.editCalciatore, "");
		// Starts at position 1, skipping the spinner's first entry.
		for (int i = 1; i < clubs.getCount(); i++) {
			String club = String.valueOf(clubs.getItemAtPosition(i));
			seleziona(ancora, R.id.spinnerCompCalciatore, i);
			Screens.tap(ancora, R.id.imgCerca);
			// The search counts as finished once the search button is clickable again. Every row
			// from 1 on must belong to the chosen club.
			assertTrue(club + "\n" + righe(ancora), Screens.idleUntil(() -> ancora.findViewById(R.id.imgCerca).isClickable()
					&& trovati.getCount() > 1 && IntStream.range(1, trovati.getCount())
					.allMatch(r -> club.equals(((Map<?, ?>) trovati.getItemAtPosition(r)).get("compagine")))));
		}
	}

	@Test
	public void anIncompletePredictionIsRefusedAndALeagueOneTakesTheLeaguesMode() throws Exception {
		String username = "lega" + System.nanoTime();
		long idUtente = registra(username);
		// Enrols the user in seeded league 4000 so that the league appears in the list.
		long idSquadra = iscrivi(idUtente, 4000);
		Activity smista = Screens.open(Screens.home(username, "segreta1"), 9);
		Screens.tap(smista, R.id.pronosticoLega);
		Activity inserisci = Screens.next(tocca(smista, R.id.lisLeghe, "Lega dei Pronostici"));
		assertEquals(InserisciPronosticoActivity.class, inserisci.getClass());
		scegli(inserisci, 0, "BARBIERI C");
		scegli(inserisci, 1, "VILLA A");
		scegli(inserisci, 2, "FERRI M");
		scegli(inserisci, 3, "MESSINA C");
		// With no club chosen, the send is refused and nothing is stored.
		invia(inserisci, "Scegli portiere, difensore, centrocampista, attaccante e squadra.");
		assertEquals("[]", pronostici(idUtente));

		seleziona(inserisci, R.id.spinnerCompaginePronostico, 1);
		invia(inserisci, "Pronostico inviato con successo!");
		// No mode dialog was shown. idModalita 2 comes from the league's mode, and idSquadra is
		// the user's team in that league.
		assertEquals("[{\"idLega\":4000,\"idSquadra\":" + idSquadra + ",\"giornata\":5,\"idModalita\":2,\"idPor\":1,\"idDif\":2,"
				+ "\"idCen\":86,\"idAtt\":26,\"idCompagine\":1}]", pronostici(idUtente));
	}

	@Test
	public void thePredictionIsDeletedOnlyOnConfirmationAndBeforeTheDeadline() throws Exception {
		String username = "canc" + System.nanoTime();
		long idUtente = registra(username);
		// Seeds a saved general prediction for matchday 5, so the screen opens with its players.
		pronostico(idUtente, 5, 1);
		Activity inserisci = generale(Screens.home(username, "segreta1"), 0);
		assertTrue(Screens.describe(inserisci), Screens.idleUntil(() -> text(inserisci, R.id.porNome).equals("BARBIERI C.")));
		// with the server unreachable, a search reports the connection error (the screen's load too, at the end)
		RosterTest.offline(() -> Screens.tap(inserisci, R.id.imgCerca));

		// Answering No keeps the stored prediction.
		cancella(inserisci, R.id.dialogButtonNo);
		assertEquals(1, STORE.where("pronostici", "idUtente", idUtente).size());
		JSONObject stato = STORE.stato();
		String scadenza = stato.getString("datascadenza");
		// A deadline in the past makes the server refuse the delete. The real one is restored in
		// finally.
		synchronized (STORE) {
			stato.put("datascadenza", "2020-01-01 18:00:00");
		}
		try {
			cancella(inserisci, R.id.dialogButtonSi);
			assertToast("Tempo scaduto: il pronostico non può più essere cancellato.");
			assertEquals(1, STORE.where("pronostici", "idUtente", idUtente).size());
		} finally {
			synchronized (STORE) {
				stato.put("datascadenza", scadenza);
			}
		}
		cancella(inserisci, R.id.dialogButtonSi);
		assertToast("Pronostico cancellato.");
		assertEquals(0, STORE.where("pronostici", "idUtente", idUtente).size());
		// After a successful delete, the screen's fields are emptied.
		assertEquals("", text(inserisci, R.id.porNome) + text(inserisci, R.id.compagineNome));

		// Deleting when nothing is stored gets its own message.
		cancella(inserisci, R.id.dialogButtonSi);
		assertToast("Non hai ancora inserito un pronostico.");
		RosterTest.offline(() -> Screens.start(new Intent(Screens.context(), InserisciPronosticoActivity.class)));
	}

	@Test
	public void aLeaguesPredictionsShowByMatchdayOnceTheLeagueHasStarted() throws Exception {
		String username = "vedi" + System.nanoTime();
		long idUtente = registra(username);
		// Two leagues: one not yet started and the one with seeded predictions.
		iscrivi(idUtente, 4001);
		iscrivi(idUtente, 4000);
		Activity smista = Screens.open(Screens.home(username, "segreta1"), 10);
		Screens.tap(smista, R.id.pronosticoLega);
		tocca(smista, R.id.lisLeghe, "Lega di Primavera");
		assertToast("La competizione non è ancora iniziata.");
		// The not-started league shows a toast and opens no screen.
		assertNull(shadowOf(smista).getNextStartedActivity());
		Screens.tapLoadingRowAfterAFailedLoad(() -> Screens.next(tocca(smista, R.id.lisLeghe, "Lega dei Pronostici")), R.id.lisPronostici);

		Activity vedi = Screens.next(tocca(smista, R.id.lisLeghe, "Lega dei Pronostici"));
		assertEquals(VediPronosticiActivity.class, vedi.getClass());
		assertTrue(righe(vedi), Screens.idleUntil(() -> righe(vedi).contains("Squadra " + username)));
		// The screen opens on matchday 5.
		assertEquals("Giornata 5", ((Spinner) vedi.findViewById(R.id.spinner)).getSelectedItem());
		// [^|]* matches one column without crossing into the next. Gli Indovini has 0/0 for this
		// matchday.
		assertTrue(righe(vedi), righe(vedi).matches("(?s).*Gli Indovini \\| [^|]* \\| 0/0\n.*"));
		seleziona(vedi, R.id.spinner, 3);
		// At spinner position 3, the seeded predictions give Gli Indovini 1/3.
		assertTrue(righe(vedi), Screens.idleUntil(() -> righe(vedi).matches("(?s).*Gli Indovini \\| [^|]* \\| 1/3\n.*")));
	}

	@Test
	public void theGeneralPredictionsOpenToTheirDetailScoredOnceTheMatchdayIsPlayed() throws Exception {
		String username = "dett" + System.nanoTime();
		long idUtente = registra(username);
		pronostico(idUtente, 5, 1);
		Activity smista = Screens.open(Screens.home(username, "segreta1"), 10);
		assertEquals(SmistaVediPronosticiActivity.class, smista.getClass());
		Screens.tap(smista, R.id.pronosticoGenerale);
		Activity vedi = Screens.next(smista);
		assertTrue(righe(vedi), Screens.idleUntil(() -> righe(vedi).contains(username)));
		// two matchdays picked in quick succession: only the second one's rows show
		String quinta = righe(vedi);
		Spinner giornate = (Spinner) vedi.findViewById(R.id.spinner);
		giornate.getOnItemSelectedListener().onItemSelected(giornate, null, 3, 3);
		giornate.getOnItemSelectedListener().onItemSelected(giornate, null, 4, 4);
		assertTrue(righe(vedi), Screens.idleUntil(() -> righe(vedi).contains(username)));
		assertEquals(quinta, righe(vedi));

		Activity corrente = Screens.next(tocca(vedi, R.id.lisPronostici, username));
		assertEquals(DettaglioPronosticoActivity.class, corrente.getClass());
		assertTrue(Screens.describe(corrente), Screens.idleUntil(() -> text(corrente, R.id.txtPor).equals("BARBIERI C.")));
		// The user's matchday is not played yet, so the worst-player label and the credits show
		// "---".
		assertEquals("Portiere peggiore --- Crediti vinti: ---", text(corrente, R.id.lblPorReale) + " "
				+ text(corrente, R.id.txtPegPor) + " " + text(corrente, R.id.lblVin));

		// Going back reopens the predictions list screen.
		corrente.onBackPressed();
		Activity ancora = Screens.next(corrente);
		assertTrue(righe(ancora), Screens.idleUntil(() -> righe(ancora).contains(username)));
		seleziona(ancora, R.id.spinner, 3);
		// At position 3, the seeded user indovino's row reads 1/4.
		assertTrue(righe(ancora), Screens.idleUntil(() -> righe(ancora).matches("(?s).*\nindovino \\| [^|]* \\| 1/4\n.*")));
		Activity giocata = Screens.next(tocca(ancora, R.id.lisPronostici, "indovino"));
		assertTrue(Screens.describe(giocata), Screens.idleUntil(() -> text(giocata, R.id.txtPor).equals("CONTI R.")));
		// For a played matchday, each role shows the chosen player's mark next to the marks in the
		// other columns, followed by the club and the credits won.
		assertEquals("CONTI R. 3.0 Portiere peggiore 3.0 | GENTILE P. 3.5 3.5 | CARUSO L. 2.5 2.5 | RUSSO C. 5.0 4.5"
				+ " | SPEZIA 5.17 5.17 | Crediti vinti: 4", text(giocata, R.id.txtPor) + " " + text(giocata, R.id.txtVotoPor)
				+ " " + text(giocata, R.id.lblPorReale) + " " + text(giocata, R.id.txtPegPor) + " | "
				+ text(giocata, R.id.txtDif) + " " + text(giocata, R.id.txtVotoDif) + " " + text(giocata, R.id.txtPegDif) + " | "
				+ text(giocata, R.id.txtCen) + " " + text(giocata, R.id.txtVotoCen) + " " + text(giocata, R.id.txtPegCen) + " | "
				+ text(giocata, R.id.txtAtt) + " " + text(giocata, R.id.txtVotoAtt) + " " + text(giocata, R.id.txtPegAtt) + " | "
				+ text(giocata, R.id.txtCom) + " " + text(giocata, R.id.txtVotoCom) + " " + text(giocata, R.id.txtPegCom) + " | "
				+ text(giocata, R.id.lblVin));
		// Hit and miss colours are read from the layouts' ColorDrawable backgrounds, as ARGB hex.
		assertEquals("a hit shows green, a miss red", "ff009688 ffba3c3c", Integer.toHexString(colore(giocata, R.id.layPor))
				+ " " + Integer.toHexString(colore(giocata, R.id.layAtt)));
	}

	/** A user registered now (inside the trial), with a general team; gives the user's id. */
	private static long registra(String username) throws Exception {
		// Every test user shares the password "segreta1". The general team below has league 0.
		long id = Screens.user(username, "segreta1", username + "@fantascore.test", 0, 0);
		synchronized (STORE) {
			STORE.insert("squadre", new JSONObject().put("idLega", 0).put("idUtente", id).put("nome", "Liberi " + username)
					.put("coins", 0).put("residui", 250.0));
			return id;
		}
	}

	/** The user's team in a seeded league; gives its id. */
	private static long iscrivi(long idUtente, long idLega) throws Exception {
		synchronized (STORE) {
			// The team is named "Squadra " plus the username, which is the text the league
			// predictions list is searched for.
			return STORE.insert("squadre", new JSONObject().put("idLega", idLega).put("idUtente", idUtente)
					.put("nome", "Squadra " + STORE.find("utenti", "id", idUtente).getString("username")).put("coins", 0)
					.put("residui", 250.0));
		}
	}

	/** A general prediction of the user made earlier: BARBIERI C., VILLA A., ... and ATALANTA. */
	private static void pronostico(long idUtente, int giornata, int idModalita) throws Exception {
		synchronized (STORE) {
			// Player ids 1, 2, 5, 8 and club 1, with the given matchday and mode.
			STORE.insert("pronostici", new JSONObject().put("idUtente", idUtente).put("idSquadra", 0).put("idLega", 0)
					.put("giornata", giornata).put("idPor", 1).put("idDif", 2).put("idCen", 5).put("idAtt", 8)
					.put("idCompagine", 1).put("idModalita", idModalita).put("creditiGiocati", 1).put("creditiFinali", 0)
					.put("dataIns", System.currentTimeMillis()));
		}
	}

	/** The user's predictions as the stand-in holds them (the keys the screens set). */
	private static String pronostici(long idUtente) throws Exception {
		// Builds a JSON-like array by hand. A comma is added only once the builder holds more than
		// "[", and no rows give "[]". row.get throws if a key is missing.
		StringBuilder out = new StringBuilder("[");
		synchronized (STORE) {
			for (JSONObject row : STORE.where("pronostici", "idUtente", idUtente)) {
				out.append(out.length() > 1 ? "," : "").append("{");
				String sep = "";
				for (String key : new String[] {"idLega", "idSquadra", "giornata", "idModalita", "idPor", "idDif", "idCen",
						"idAtt", "idCompagine"}) {
					out.append(sep).append('"').append(key).append("\":").append(row.get(key));
					sep = ",";
				}
				out.append("}");
			}
		}
		return out.append("]").toString();
	}

	/** From a screen with the drawer, the general prediction in a mode (0 worst, 1 best): the prediction screen. */
	private static Activity generale(Activity activity, int modalita) {
		// Drawer entry 9 opens the screen that chooses where to predict.
		Activity smista = Screens.open(activity, 9);
		assertEquals(SmistaInserisciPronosticoActivity.class, smista.getClass());
		// Remembers the current dialog, so the wait below ends only when the mode dialog is new
		// and shows its list.
		AlertDialog prima = ShadowAlertDialog.getLatestAlertDialog();
		Screens.tap(smista, R.id.pronosticoGenerale);
		assertTrue(Screens.describe(smista), Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != prima
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(modalita);
		Activity inserisci = Screens.next(smista);
		assertEquals(InserisciPronosticoActivity.class, inserisci.getClass());
		return inserisci;
	}

	/** Searches a role (0 P .. 3 A) by name and taps the first player found. */
	private static void scegli(Activity inserisci, int ruolo, String nome) {
		// The role is chosen first, so the search looks within that role.
		seleziona(inserisci, R.id.spinnerRuolo, ruolo);
		Screens.type(inserisci, R.id.editCalciatore, nome);
		Screens.tap(inserisci, R.id.imgCerca);
		ListView trovati = (ListView) inserisci.findViewById(R.id.lisCalciatoriTrovati);
		assertTrue(Screens.describe(inserisci), Screens.idleUntil(() -> trovati.getAdapter().getCount() > 1));
		// Clicks row 1, the first player found. The wait above made sure it exists.
		trovati.performItemClick(trovati.getAdapter().getView(1, null, trovati), 1, 1);
	}

	private static void invia(Activity inserisci, String toast) {
		// Clears earlier toasts so assertToast sees only the toast from this send.
		ShadowToast.reset();
		Screens.tap(inserisci, R.id.imgInviaPronostico);
		assertToast(toast);
	}

	/** Taps delete and answers the confirmation with that button. */
	private static void cancella(Activity inserisci, int risposta) {
		ShadowToast.reset();
		// The delete button opens a confirmation dialog with its own Yes and No buttons.
		Screens.tap(inserisci, R.id.imgCancellaPronostico);
		Dialog conferma = ShadowDialog.getLatestDialog();
		assertEquals("Vuoi cancellare il pronostico inserito?", Screens.texts(conferma.findViewById(R.id.messaggio)).trim());
		conferma.findViewById(risposta).performClick();
		// Runs the main looper so the button's handlers and posted work finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Either answer must close the dialog.
		assertFalse(conferma.isShowing());
	}

	private static void assertToast(String toast) {
		// Waits for the toast, then requires it to be the latest one and exact.
		Screens.toastShows(toast);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void seleziona(Activity activity, int spinner, int posizione) {
		((Spinner) activity.findViewById(spinner)).setSelection(posizione);
		// Idles 100 ms so that the spinner's selection listener and the load it starts can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps the list's row that shows the text; gives the screen. */
	private static Activity tocca(Activity activity, int lista, String testo) {
		// Waits until the row's text is listed. Returning the same screen lets callers chain
		// Screens.next.
		assertTrue(righe(activity), Screens.idleUntil(() -> righe(activity).contains(testo)));
		Screens.row(activity, lista, testo);
		return activity;
	}

	/** The rows that the screen's list shows, their texts joined by " | ", one a line. */
	private static String righe(Activity activity) {
		// The list is chosen by screen type: found players on the prediction screen, predictions
		// on the view screen, and the league list otherwise.
		ListView list = (ListView) activity.findViewById(activity instanceof InserisciPronosticoActivity
				? R.id.lisCalciatoriTrovati : activity instanceof VediPronosticiActivity ? R.id.lisPronostici : R.id.lisLeghe);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row's texts are joined with " | " in place of newlines, one row per line.
			out.append(Screens.texts(list.getAdapter().getView(i, null, list)).trim().replace("\n", " | ")).append('\n');
		}
		return out.toString();
	}

	private static int colore(Activity activity, int id) {
		// The view's background must be a ColorDrawable, or the cast throws.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}
}
