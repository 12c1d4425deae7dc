/*
 * Stand-in game server (see GameServer): the paths of this part of the game, the teams' rosters.
 * A roster is 25 players in slot order (3 P, 8 D, 8 C, 6 A), kept as rows of "rose".
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RosterRoutes {

	/** The role of each slot, in slot order. */
	private static final String RUOLI = "PPPDDDDDDDDCCCCCCCCAAAAAA";
	private static final double BUDGET = 250.0;

	static void register(GameServer server) {
		Store store = server.store;
		server.on("users/get_calciatori_trovati.do", p -> cerca(store, p, false));
		server.on("users/get_calciatori_no_lega_quotazione.do", p -> cerca(store, p, true));
		server.on("users/insert_rosa.do", p -> {
			JSONObject squadra = store.find("squadre", "id", p.get("idSquadra"));
			List<JSONObject> rosa = rosa(store, p.get("rosa"));
			if (squadra == null || rosa == null || !squadra.optString("idLega").equals(p.get("idLega"))
					|| !squadra.optString("idUtente").equals(p.get("idUtente"))) {
				return 1;
			}
			salva(store, squadra, rosa);
			return 0;
		});
		server.on("users/show_rosa_utente_lega.do", p -> mostra(store, p, false));
		// The general team's credits are worked out here from the players' prices, not taken from the request.
		server.on("users/insert_rosa_no_lega.do", p -> {
			List<JSONObject> squadre = squadre(store, "0", p.get("idUtente"));
			List<JSONObject> rosa = rosa(store, p.get("rosa"));
			if (squadre.isEmpty() || rosa == null) {
				return 1;
			}
			double spesa = 0;
			for (JSONObject calciatore : rosa) {
				spesa += calciatore.getDouble("attuale");
			}
			double residui = Math.round((BUDGET - spesa) * 10.0) / 10.0;
			if (residui < 0) {
				return 1;
			}
			squadre.get(0).put("residui", residui);
			salva(store, squadre.get(0), rosa);
			return 0;
		});
		server.on("users/show_rosa_utente_no_lega_quotazione.do", p -> mostra(store, p, true));
	}

	/** Players whose name holds the text (any case), of the club or of every club ("TUTTE"); with prices or not. */
	private static JSONArray cerca(Store store, Map<String, String> p, boolean quotazione) throws JSONException {
		String nome = p.getOrDefault("nome", "").trim().toUpperCase();
		String compagine = p.getOrDefault("compagine", "");
		JSONArray righe = new JSONArray();
		for (JSONObject c : store.table("calciatori")) {
			if (c.getString("nome").toUpperCase().contains(nome)
					&& ("TUTTE".equals(compagine) || c.getString("compagine").equals(compagine))) {
				righe.put(quotazione ? riga(c).put("attuale", c.get("attuale")) : riga(c).put("titolare", 0));
			}
		}
		return righe;
	}

	/** The teams of the league (0 = the general ones), of the user or of everyone (idUtente 0). */
	private static List<JSONObject> squadre(Store store, String idLega, String idUtente) {
		List<JSONObject> squadre = new ArrayList<>();
		for (JSONObject squadra : store.where("squadre", "idLega", idLega)) {
			if ("0".equals(idUtente) || squadra.optString("idUtente").equals(idUtente)) {
				squadre.add(squadra);
			}
		}
		return squadre;
	}

	/** The 25 players of "id,id,...," in slot order, or null unless each is known, once, in a slot of his role. */
	private static List<JSONObject> rosa(Store store, String testo) {
		String[] ids = testo == null ? new String[0] : testo.split(",");
		List<JSONObject> rosa = new ArrayList<>();
		Set<String> visti = new HashSet<>();
		for (int i = 0; i < ids.length; i++) {
			JSONObject c = store.find("calciatori", "id", ids[i].trim());
			if (c == null || i >= RUOLI.length() || !visti.add(ids[i].trim())
					|| !c.optString("ruolo").equals(String.valueOf(RUOLI.charAt(i)))) {
				return null;
			}
			rosa.add(c);
		}
		return rosa.size() == RUOLI.length() ? rosa : null;
	}

	private static void salva(Store store, JSONObject squadra, List<JSONObject> rosa) throws JSONException {
		Object idSquadra = squadra.get("id");
		store.table("rose").removeIf(r -> r.optString("idSquadra").equals(String.valueOf(idSquadra)));
		for (JSONObject c : rosa) {
			store.table("rose").add(new JSONObject().put("idSquadra", idSquadra).put("idCalciatore", c.get("id")));
		}
	}

	/** The saved roster of the user's team in the league, by role P, D, C, A and in slot order; with prices and credits left. */
	private static JSONArray mostra(Store store, Map<String, String> p, boolean quotazione) throws JSONException {
		JSONArray righe = new JSONArray();
		for (JSONObject squadra : squadre(store, p.get("idLega"), p.get("idUtente"))) {
			for (String ruolo : new String[]{"P", "D", "C", "A"}) {
				for (JSONObject r : store.where("rose", "idSquadra", squadra.get("id"))) {
					JSONObject c = store.find("calciatori", "id", r.get("idCalciatore"));
					if (c.getString("ruolo").equals(ruolo)) {
						righe.put(quotazione ? riga(c).put("attuale", c.get("attuale")).put("residui", squadra.optDouble("residui", 0)) : riga(c));
					}
				}
			}
		}
		return righe;
	}

	private static JSONObject riga(JSONObject c) throws JSONException {
		return new JSONObject().put("id", c.get("id")).put("ruolo", c.get("ruolo"))
				.put("nome", c.get("nome")).put("compagine", c.get("compagine"));
	}
}
