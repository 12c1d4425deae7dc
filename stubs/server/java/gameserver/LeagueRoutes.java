/*
 * Stand-in game server (see GameServer): the paths of this part of the game: leagues, teams,
 * credits, the head-to-head calendar, the standings and the albo. The standings add up the
 * risultati rows of the current season (rows without "stagione"); rows of a past season carry its
 * label in "stagione" and make the albo of that season.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class LeagueRoutes {

	static void register(GameServer server) {
		Store store = server.store;
		server.on("users/crea_lega.do", p -> {
			if (p.get("nome").isEmpty() || num(p, "inizio") < 1 || num(p, "inizio") > num(p, "fine") || num(p, "fine") > 38
					|| num(p, "membri") < 1) {
				return 0;
			}
			if (lega(store, p.get("nome")) != null) {
				return -1;
			}
			JSONObject lega = new JSONObject().put("nome", p.get("nome")).put("password", p.get("password"))
					.put("attuale", 1).put("esisteCalendario", 0);
			for (String key : new String[]{"idAdmin", "inizio", "fine", "membri", "idCompetizione", "idModalita", "capitano", "modificatore"}) {
				lega.put(key, num(p, key));
			}
			store.insert("leghe", lega);
			return 1;
		});
		server.on("users/update_lega.do", p -> {
			JSONObject lega = store.find("leghe", "id", p.get("id"));
			JSONObject admin = store.find("utenti", "username", p.get("usernameNewAdmin"));
			JSONObject omonima = lega(store, p.get("nome"));
			if (iniziata(store, lega)) {
				return -2;
			} else if (admin == null) {
				return 2;
			} else if (omonima != null && omonima != lega) {
				return -1;
			}
			lega.put("nome", p.get("nome")).put("idAdmin", admin.getLong("id"));
			// the competition stays; a calendar, once made, fixes the matchdays and the members
			for (String key : lega.getInt("esisteCalendario") == 0 ? new String[]{"idModalita", "capitano", "modificatore", "inizio", "fine", "membri"}
					: new String[]{"idModalita", "capitano", "modificatore"}) {
				lega.put(key, num(p, key));
			}
			return 0;
		});
		server.on("users/crea_squadra.do", p -> {
			JSONObject lega = null;
			if (!p.get("nomeLega").isEmpty() || !p.get("passwordLega").isEmpty()) {
				lega = lega(store, p.get("nomeLega"));
				if (lega == null || !lega.getString("password").equals(p.get("passwordLega"))) {
					return 2;
				} else if (iniziata(store, lega)) {
					return -3;
				}
			}
			long idLega = lega == null ? 0 : lega.getLong("id");
			List<JSONObject> squadre = store.where("squadre", "idLega", idLega);
			for (JSONObject squadra : squadre) {
				if (squadra.optString("idUtente").equals(p.get("idUtente"))) {
					return lega == null ? 3 : -2;
				}
			}
			if (lega != null && squadre.size() >= lega.getInt("membri")) {
				return 3;
			}
			for (JSONObject squadra : squadre) {
				if (squadra.getString("nome").equalsIgnoreCase(p.get("nome"))) {
					return -1;
				}
			}
			store.insert("squadre", new JSONObject().put("idLega", idLega).put("idUtente", num(p, "idUtente"))
					.put("nome", p.get("nome")).put("coins", 0).put("residui", lega == null ? 250.0 : 0.0));
			return 0;
		});
		server.on("users/elimina_squadra.do", p -> {
			JSONObject squadra = store.find("squadre", "id", p.get("idSquadra"));
			if (iniziata(store, store.find("leghe", "id", p.get("idLega")))) {
				return -2;
			} else if (squadra == null) {
				return 0;
			}
			store.table("squadre").remove(squadra);
			store.table("rose").removeAll(store.where("rose", "idSquadra", squadra.get("id")));
			store.table("formazioni").removeAll(store.where("formazioni", "idSquadra", squadra.get("id")));
			return 1;
		});
		server.on("users/show_squadre.do", p -> {
			JSONArray squadre = new JSONArray();
			for (JSONObject squadra : store.where("squadre", "idLega", p.get("idLega"))) {
				if (p.get("idUtente").equals("0") || squadra.optString("idUtente").equals(p.get("idUtente"))) {
					JSONObject utente = store.find("utenti", "id", squadra.get("idUtente"));
					squadre.put(new JSONObject().put("id", squadra.getLong("id")).put("idUtente", squadra.getLong("idUtente"))
							.put("nome", squadra.getString("nome")).put("presidente", utente.getString("username"))
							.put("facebookid", utente.getString("facebookid"))
							.put("coins", numero(somma(store, squadra, null, "coins"))).put("residui", squadra.optDouble("residui", 0)));
				}
			}
			return squadre;
		});
		server.on("users/check_utente_squadre_no_lega.do", p -> {
			JSONObject squadra = squadra(store, "0", p.get("idUtente"));
			return squadra == null ? 0 : squadra.getLong("id");
		});
		server.on("users/update_nome_squadra.do", p -> {
			JSONObject squadra = store.find("squadre", "id", p.get("idSquadra"));
			if (squadra == null || p.get("nuovoNome").trim().isEmpty()) {
				return false;
			}
			for (JSONObject altra : store.where("squadre", "idLega", squadra.get("idLega"))) {
				if (altra != squadra && altra.getString("nome").equalsIgnoreCase(p.get("nuovoNome"))) {
					return false;
				}
			}
			squadra.put("nome", p.get("nuovoNome"));
			return true;
		});
		server.on("users/aggiorna_residui_lega.do", p -> {
			JSONObject squadra = store.find("squadre", "id", p.get("idSquadra"));
			if (squadra == null) {
				return 0;
			}
			squadra.put("residui", Double.parseDouble(p.get("residui")));
			return 1;
		});
		server.on("users/genera_calendario.do", p -> calendario(store, store.find("leghe", "id", p.get("idLega")), num(p, "idUtente")));
		server.on("users/show_squadre_calendario.do", p -> {
			JSONObject lega = store.find("leghe", "id", p.get("idLega"));
			int giornata = lega.getInt("attuale") - (p.get("sottraiUno").equals("true") ? 1 : 0);
			JSONArray sfide = new JSONArray();
			for (JSONObject sfida : store.where("calendario", "idLega", lega.get("id"))) {
				if (sfida.getInt("giornata") == giornata) {
					JSONObject riga = new JSONObject().put("idSfida", sfida.getLong("id"));
					for (String lato : new String[]{"1", "2"}) {
						JSONObject squadra = store.find("squadre", "id", sfida.get("idSquadra" + lato));
						JSONObject utente = store.find("utenti", "id", squadra.get("idUtente"));
						riga.put("idUtente" + lato, utente.getLong("id")).put("idSquadra" + lato, squadra.getLong("id"))
								.put("nome" + lato, squadra.getString("nome")).put("presidente" + lato, utente.getString("username"))
								.put("facebookId" + lato, utente.getString("facebookid"));
					}
					sfide.put(riga);
				}
			}
			return sfide;
		});
		server.on("users/classifica_lega.do", p -> {
			JSONObject lega = store.find("leghe", "id", p.get("idlega"));
			return pagina(classifica(store, lega.getLong("id"), null, lega.getInt("idCompetizione")), p);
		});
		server.on("users/classifica_generale.do", p -> pagina(classifica(store, 0, null, 2), p));
		server.on("users/get_albo.do", p -> {
			JSONObject lega = store.find("leghe", "id", p.get("idLega"));
			List<JSONObject> podio = classifica(store, num(p, "idLega"), p.get("stagione"), lega == null ? 2 : lega.getInt("idCompetizione"));
			JSONArray albo = new JSONArray();
			if (!podio.isEmpty()) {
				JSONObject riga = new JSONObject();
				for (int i = 0; i < 3; i++) {
					riga.put("user" + (i + 1), i < podio.size() ? podio.get(i).getString("username") : "")
							.put("squadra" + (i + 1), i < podio.size() ? podio.get(i).getString("nome") : "")
							.put("fb" + (i + 1), i < podio.size() ? podio.get(i).getString("facebookid") : "");
				}
				albo.put(riga);
			}
			return albo;
		});
	}

	/**
	 * The head-to-head rounds (the circle method; with an odd number of teams one rests each round)
	 * over every matchday of the league, the return legs swapping home and away: 1. Only the admin
	 * of a type 1 league without a calendar may make it (else 0), once every member has a team
	 * (else 2).
	 */
	private static long calendario(Store store, JSONObject lega, long idUtente) throws JSONException {
		if (lega.getLong("idAdmin") != idUtente || lega.getInt("idCompetizione") != 1 || lega.getInt("esisteCalendario") != 0) {
			return 0;
		}
		List<Long> giro = new ArrayList<>();
		for (JSONObject squadra : store.where("squadre", "idLega", lega.get("id"))) {
			giro.add(squadra.getLong("id"));
		}
		if (giro.size() < 2 || giro.size() < lega.getInt("membri")) {
			return 2;
		}
		if (giro.size() % 2 == 1) {
			giro.add(0L);
		}
		int n = giro.size();
		for (int giornata = 1; giornata <= lega.getInt("fine") - lega.getInt("inizio") + 1; giornata++) {
			int turno = (giornata - 1) % (n - 1);
			for (int k = 0; k < n / 2; k++) {
				long casa = k == 0 ? giro.get(0) : giro.get(1 + (k - 1 + turno) % (n - 1));
				long ospite = giro.get(1 + (n - 2 - k + turno) % (n - 1));
				if (casa != 0 && ospite != 0) {
					boolean ritorno = (giornata - 1) / (n - 1) % 2 == 1;
					store.insert("calendario", new JSONObject().put("idLega", lega.getLong("id")).put("giornata", giornata)
							.put("idSquadra1", ritorno ? ospite : casa).put("idSquadra2", ritorno ? casa : ospite));
				}
			}
		}
		lega.put("esisteCalendario", 1);
		return 1;
	}

	/**
	 * The standing of a league (0: the general one, by the users' coinsgen) from its risultati of a
	 * season (null: the current one), best first: by coins for type 2, else by points, then (type 1)
	 * goal difference, then goals. For a past season only the teams that played it.
	 */
	private static List<JSONObject> classifica(Store store, long idLega, String stagione, int idCompetizione) throws JSONException {
		List<JSONObject> righe = new ArrayList<>();
		for (JSONObject squadra : store.where("squadre", "idLega", idLega)) {
			JSONObject utente = store.find("utenti", "id", squadra.get("idUtente"));
			if (stagione != null && somma(store, squadra, stagione, null) == 0) {
				continue;
			}
			righe.add(new JSONObject().put("id", squadra.getLong("id")).put("nome", squadra.getString("nome"))
					.put("idutente", utente.getLong("id")).put("username", utente.getString("username"))
					.put("facebookid", utente.getString("facebookid"))
					.put("punti", numero(somma(store, squadra, stagione, "punti")))
					.put("gf", numero(somma(store, squadra, stagione, "gol"))).put("gs", numero(somma(store, squadra, stagione, "golSubiti")))
					.put(idLega == 0 && stagione == null ? "coinsgen" : "coins", idLega == 0 && stagione == null
							? utente.getInt("coinsgen") : numero(somma(store, squadra, stagione, "coins"))));
		}
		Comparator<JSONObject> ordine = idCompetizione == 2
				? Comparator.comparingDouble(r -> -r.optDouble(r.has("coins") ? "coins" : "coinsgen"))
				: Comparator.comparingDouble(r -> -r.optDouble("punti"));
		if (idCompetizione == 1) {
			ordine = ordine.thenComparingDouble(r -> r.optDouble("gs") - r.optDouble("gf"));
		}
		righe.sort(ordine.thenComparingDouble(r -> -r.optDouble("gf")));
		return righe;
	}

	/** The rows from position (0 = the first) to size of them, each with its posizione. */
	private static JSONArray pagina(List<JSONObject> righe, Map<String, String> p) throws JSONException {
		JSONArray pagina = new JSONArray();
		for (int i = num(p, "position"); i < righe.size() && i < num(p, "position") + num(p, "size"); i++) {
			pagina.put(righe.get(i).put("posizione", i + 1));
		}
		return pagina;
	}

	/** The sum of a column over the team's risultati of a season (null: the current); a null column counts the rows. */
	private static double somma(Store store, JSONObject squadra, String stagione, String colonna) throws JSONException {
		double somma = 0;
		for (JSONObject risultato : store.where("risultati", "idSquadra", squadra.get("id"))) {
			if (risultato.optString("idLega").equals(squadra.optString("idLega"))
					&& (stagione == null ? !risultato.has("stagione") : stagione.equals(risultato.optString("stagione")))) {
				somma += colonna == null ? 1 : risultato.optDouble(colonna, 0);
			}
		}
		return somma;
	}

	/** A whole number as such (the screens parse some of them as integers). */
	private static Number numero(double valore) {
		return valore == Math.rint(valore) ? (Number) Math.round(valore) : (Number) valore;
	}

	private static int num(Map<String, String> p, String key) {
		return Integer.parseInt(p.get(key).trim());
	}

	/** The league of that name (any case), or null. */
	private static JSONObject lega(Store store, String nome) {
		for (JSONObject lega : store.table("leghe")) {
			if (lega.optString("nome").equalsIgnoreCase(nome)) {
				return lega;
			}
		}
		return null;
	}

	/** The user's team in the league (0: the general team), or null. */
	private static JSONObject squadra(Store store, String idLega, String idUtente) {
		for (JSONObject squadra : store.where("squadre", "idLega", idLega)) {
			if (squadra.optString("idUtente").equals(idUtente)) {
				return squadra;
			}
		}
		return null;
	}

	/** A league has started once the real matchday reaches its first one (as the league menu reads it). */
	private static boolean iniziata(Store store, JSONObject lega) throws JSONException {
		return store.stato().getInt("giornataReale") >= lega.getInt("inizio");
	}
}
