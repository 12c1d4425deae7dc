/*
 * Stand-in game server (see GameServer): the players' statistics, computed from the votes of the
 * current season (table voti) or of the previous one (table voti_old, seeded in stats.json), each
 * season with the players' clubs of that season (compagine, compagineOld), and the purchase that
 * removes the ads (pubblicita).
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class StatsRoutes {

	/** The statistics summed over the matchdays, and the vote columns they add up. */
	private static final String[] TOTALI = {"golFatti", "golSubiti", "rigoriParati", "rigoriSegnati", "rigoriSbagliati",
			"assist", "assistFermo", "ammonizioni", "espulsioni", "autogol"};
	private static final String[] EVENTI = {"golFatto", "golSubito", "rigoreParato", "rigoreSegnato", "rigoreSbagliato",
			"assist", "assistFermo", "ammonizione", "espulsione", "autorete"};

	static void register(GameServer server) {
		Store store = server.store;
		server.on("users/get_lista_calciatore_statistiche.do", p -> lista(store, "voti", "compagine", p));
		server.on("users/get_lista_calciatore_statistiche_old.do", p -> lista(store, "voti_old", "compagineOld", p));
		server.on("users/get_calciatore_statistiche.do", p -> calciatore(store, "voti", "compagine", p.get("id")));
		server.on("users/get_calciatore_statistiche_old.do", p -> calciatore(store, "voti_old", "compagineOld", p.get("id")));
		server.on("users/{id}/aggiorna_pubblicita.do", p -> {
			JSONObject utente = AccountRoutes.utente(store, p);
			if (utente == null) {
				return false;
			}
			utente.put("pubblicita", Integer.parseInt(p.get("valore")));
			return true;
		});
	}

	/**
	 * The players who played in that season, of the role and club asked (a text that is no role or
	 * club, as the screen's prompts, stands for all), the highest value of the filter first.
	 */
	private static JSONArray lista(Store store, String voti, String club, Map<String, String> p) throws JSONException {
		String ruolo = p.get("ruolo"), compagine = p.get("compagine"), filtro = p.get("filtro");
		boolean perRuolo = store.find("calciatori", "ruolo", ruolo) != null;
		boolean perCompagine = store.find("calciatori", club, compagine) != null;
		List<JSONObject> righe = new ArrayList<>();
		for (JSONObject calciatore : store.table("calciatori")) {
			if (perRuolo && !calciatore.getString("ruolo").equals(ruolo)
					|| perCompagine && !calciatore.getString(club).equals(compagine)) {
				continue;
			}
			JSONObject riga = statistiche(store, voti, club, calciatore);
			if (riga.getInt("presenze") > 0) {
				righe.add(riga);
			}
		}
		righe.sort(Comparator.comparingDouble((JSONObject riga) -> riga.optDouble(filtro, 0)).reversed());
		return new JSONArray(righe);
	}

	/** One player's statistics of that season (no row for an unknown player). */
	private static JSONArray calciatore(Store store, String voti, String club, String id) throws JSONException {
		JSONObject calciatore = store.find("calciatori", "id", id);
		return calciatore == null ? new JSONArray() : new JSONArray().put(statistiche(store, voti, club, calciatore));
	}

	/** Appearances and averages over the matchdays played (fantaVoto -50 = S.V.), and the season's totals. */
	private static JSONObject statistiche(Store store, String voti, String club, JSONObject calciatore) throws JSONException {
		int presenze = 0;
		double voto = 0, fantaVoto = 0;
		int[] totali = new int[EVENTI.length];
		for (JSONObject riga : store.where(voti, "idCalciatore", calciatore.get("id"))) {
			if (riga.getDouble("fantaVoto") == -50) {
				continue;
			}
			presenze++;
			voto += riga.getDouble("voto");
			fantaVoto += riga.getDouble("fantaVoto");
			for (int i = 0; i < EVENTI.length; i++) {
				totali[i] += riga.getInt(EVENTI[i]);
			}
		}
		JSONObject statistiche = new JSONObject()
				.put("id", calciatore.getLong("id"))
				.put("ruolo", calciatore.getString("ruolo"))
				.put("nome", calciatore.getString("nome"))
				.put("compagine", calciatore.getString(club))
				.put("presenze", presenze)
				.put("mediaVoto", media(voto, presenze))
				.put("fantaMedia", media(fantaVoto, presenze))
				.put("rigoriTirati", totali[3] + totali[4]);
		for (int i = 0; i < TOTALI.length; i++) {
			statistiche.put(TOTALI[i], totali[i]);
		}
		return statistiche;
	}

	private static double media(double somma, int presenze) {
		return presenze == 0 ? 0 : Math.round(somma * 100 / presenze) / 100.0;
	}
}
