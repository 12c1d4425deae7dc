package com.nornero.fantascorepro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.nornero.fantascorepro.activities.StatisticheActivity;
import com.nornero.fantascorepro.activities.StatisticheOldActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The players' statistics of the current season (drawer 11) and of the previous one (drawer 12). */
@RunWith(AppRunner.class)
public class StatsTest {

	@Test
	public void currentSeasonListsTheClubsDefendersByAverageAndOpensOnesStatistics() throws Exception {
		Activity screen = statistiche(11, "D", "INTER", "mediaVoto");
		assertEquals(StatisticheActivity.class, screen.getClass());
		// votes 1-4 of the stand-in; a matchday without a vote (S.V.) is no appearance
		assertEquals("[D INT CARUSO G. 3 6.83, D INT FARINA T. 4 5.5, D INT MARINI A. 3 5.17]", righe(screen).toString());

		Dialog dialog = tocca(screen, 0);
		assertEquals("CARUSO G. INTER 3 6.83 7.83 1 0", valori(dialog, R.id.nome, R.id.compagine, R.id.presenze,
				R.id.mediaVoto, R.id.fantaMedia, R.id.golFatti, R.id.ammonizioni));
	}

	@Test
	public void previousSeasonListsEveryRoleOfTheClubByGoalsAndOpensOnesStatistics() throws Exception {
		Activity screen = statistiche(12, null, "ATALANTA", "golFatti");
		assertEquals(StatisticheOldActivity.class, screen.getClass());
		assertEquals("[A ATA ESPOSITO T. 3 3, C ATA RIZZI M. 3 1, P ATA BARBIERI C. 3 0, D ATA VILLA A. 2 0]",
				righe(screen).toString());

		Dialog dialog = tocca(screen, 0);
		assertEquals("ESPOSITO T. 3 6.17 8.17 3 2 1 1", valori(dialog, R.id.nome, R.id.presenze, R.id.mediaVoto,
				R.id.fantaMedia, R.id.golFatti, R.id.rigoriTirati, R.id.rigoriSegnati, R.id.rigoriSbagliati));
	}

	@Test
	public void eachSeasonFindsThePlayersByTheClubsOfThatSeason() throws Exception {
		// the current season's votes 1-4 of the club's midfielders, who played for PARMA the season before
		assertEquals("[C SPE ROMANO S. 4 6.5, C SPE MARINI B. 4 5.63, C SPE CARUSO L. 3 5.17]",
				righe(statistiche(11, "C", "SPEZIA", "mediaVoto")).toString());
		assertEquals("[A SPA COSTA G. 3 2, D SPA FERRI E. 2 0]", righe(statistiche(12, null, "SPAL", "golFatti")).toString());
	}

	/** Opens the statistics at that drawer position (as a user past the trial with pubblicita) and searches. */
	private static Activity statistiche(int position, String ruolo, String compagine, String filtro) {
		Activity screen = Screens.open(Screens.home("admin", "admin2026"), position);
		scegli(screen, R.id.spinnerRuolo, ruolo);
		scegli(screen, R.id.spinnerCompCalciatore, compagine);
		scegli(screen, R.id.spinnerFiltro, filtro);
		Screens.tap(screen, R.id.imgCerca);
		ListView lista = (ListView) screen.findViewById(R.id.lisStatistiche);
		Screens.idleUntil(() -> lista.getAdapter().getCount() > 0);
		return screen;
	}

	/** Picks the spinner's entry with that text (null leaves the prompt). */
	private static void scegli(Activity screen, int id, String testo) {
		if (testo != null) {
			Screens.select(screen, id, testo);
		}
	}

	/** The rows as the list shows them: role, club, name, appearances, the chosen statistic. */
	private static List<String> righe(Activity screen) {
		ListView lista = (ListView) screen.findViewById(R.id.lisStatistiche);
		List<String> righe = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			righe.add(Screens.texts(lista.getAdapter().getView(i, null, lista)).trim().replace('\n', ' '));
		}
		return righe;
	}

	/** Taps the row and gives the player's dialog once it shows. */
	private static Dialog tocca(Activity screen, int row) {
		ListView lista = (ListView) screen.findViewById(R.id.lisStatistiche);
		Dialog before = ShadowDialog.getLatestDialog();
		lista.performItemClick(lista.getAdapter().getView(row, null, lista), row, row);
		Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	private static String valori(Dialog dialog, int... ids) {
		StringBuilder valori = new StringBuilder();
		for (int id : ids) {
			valori.append(valori.length() > 0 ? " " : "").append(((TextView) dialog.findViewById(id)).getText());
		}
		return valori.toString();
	}
}
