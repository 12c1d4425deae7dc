/*
 * Stand-in game server (see GameServer): the predictions (pronostici). A prediction names one
 * goalkeeper, defender, midfielder and forward and one club for the current real matchday, in a
 * league (idLega, idSquadra) or in the general game (idLega 0, idSquadra 0); mode 1 predicts the
 * worst of each, mode 2 the best. Once its matchday is played it is scored from the votes.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PredictionRoutes {

	/** The clubs of the prediction screen in its order: idCompagine is the 1-based position. */
	static final String[] COMPAGINI = {"ATALANTA", "BOLOGNA", "CAGLIARI", "EMPOLI", "FIORENTINA", "GENOA", "INTER",
			"JUVENTUS", "LAZIO", "MILAN", "NAPOLI", "ROMA", "SALERNITANA", "SAMPDORIA", "SASSUOLO", "SPEZIA", "TORINO",
			"UDINESE", "VENEZIA", "VERONA"};
	/** The kinds of pick in the detail's order: the four roles, then the club. */
	private static final String[] TIPI = {"P", "D", "C", "A", "S"};
	private static final String[] SCELTE = {"idPor", "idDif", "idCen", "idAtt"};
	private static final String[] NOMI = {"por", "dif", "cen", "att"};

	static void register(GameServer server) {
		Store store = server.store;
		server.on("users/get_calciatori_pronostico_trovati.do", p -> {
			JSONArray rows = new JSONArray();
			String nome = p.get("nome").trim().toUpperCase();
			String compagine = p.get("compagine");
			for (JSONObject c : store.where("calciatori", "ruolo", p.get("ruolo"))) {
				if (c.getString("nome").toUpperCase().contains(nome)
						&& ("Cerca per squadra".equals(compagine) || c.getString("compagine").equals(compagine))) {
					rows.put(medie(store, c));
				}
			}
			return rows;
		});
		server.on("users/{id}/insert_pronostico.do", p -> {
			if (scaduto(store)) {
				return -1;
			}
			int idCompagine = Integer.parseInt(p.get("idCompagine"));
			if (idCompagine < 1 || idCompagine > COMPAGINI.length) {
				return 0;
			}
			for (int r = 0; r < SCELTE.length; r++) {
				JSONObject c = store.find("calciatori", "id", p.get(SCELTE[r]));
				if (c == null || !c.getString("ruolo").equals(TIPI[r])) {
					return 0;
				}
			}
			JSONObject pronostico = corrente(store, p.get("idUtentePath"), p.get("idLega"), p.get("idSquadra"));
			if (pronostico == null) {
				pronostico = new JSONObject().put("idUtente", Long.parseLong(p.get("idUtentePath")))
						.put("idSquadra", Long.parseLong(p.get("idSquadra"))).put("idLega", Long.parseLong(p.get("idLega")))
						.put("giornata", store.stato().getInt("giornataReale"));
				store.insert("pronostici", pronostico);
			}
			for (String scelta : SCELTE) {
				pronostico.put(scelta, Long.parseLong(p.get(scelta)));
			}
			return pronostico.put("idCompagine", idCompagine).put("idModalita", Integer.parseInt(p.get("idModalita")))
					.put("creditiGiocati", Integer.parseInt(p.get("crediti"))).put("creditiFinali", 0)
					.put("dataIns", System.currentTimeMillis()).getLong("id");
		});
		server.on("users/delete_pronostico.do", p -> {
			JSONObject pronostico = corrente(store, p.get("idUtente"), p.get("idLega"), p.get("idSquadra"));
			if (pronostico == null || !pronostico.getString("id").equals(p.get("idPronostico"))) {
				return -1;
			}
			if (scaduto(store)) {
				return 0;
			}
			store.table("pronostici").remove(pronostico);
			return 1;
		});
		server.on("users/get_pronostico_giornata.do", p -> {
			JSONArray rows = new JSONArray();
			JSONObject pronostico = corrente(store, p.get("idUtente"), p.get("idLega"), p.get("idSquadra"));
			if (pronostico != null) {
				JSONObject row = new JSONObject();
				for (String key : new String[] {"id", "idUtente", "idLega", "idSquadra", "creditiGiocati", "creditiFinali",
						"idPor", "idDif", "idCen", "idAtt", "idCompagine"}) {
					row.put(key, pronostico.get(key));
				}
				for (int r = 0; r < SCELTE.length; r++) {
					JSONObject c = store.find("calciatori", "id", pronostico.get(SCELTE[r]));
					row.put(NOMI[r] + "Nome", c.getString("nome")).put(NOMI[r] + "Com", c.getString("compagine"));
				}
				rows.put(row.put("idGiornata", pronostico.get("giornata"))
						.put("comNome", COMPAGINI[pronostico.getInt("idCompagine") - 1]));
			}
			return rows;
		});
		server.on("users/get_result_pronostici.do", p -> {
			// a league: one row per team of the league; the general game: one row per user with a general team
			JSONArray rows = new JSONArray();
			for (JSONObject squadra : store.where("squadre", "idLega", p.get("idLega"))) {
				JSONObject pronostico = null;
				for (JSONObject altro : store.where("pronostici", "giornata", p.get("idGiornata"))) {
					if (altro.getString("idLega").equals(p.get("idLega")) && (p.get("idLega").equals("0")
							? altro.getString("idUtente").equals(squadra.getString("idUtente"))
							: altro.getString("idSquadra").equals(squadra.getString("id")))) {
						pronostico = altro;
					}
				}
				String nome = p.get("idLega").equals("0")
						? store.find("utenti", "id", squadra.get("idUtente")).getString("username") : squadra.getString("nome");
				JSONObject row = new JSONObject().put("id", 0).put("nome", nome)
						.put("creditiGiocati", 0).put("creditiFinali", 0).put("dataIns", 0);
				if (pronostico != null) {
					segna(store, pronostico);
					row.put("id", pronostico.getLong("id")).put("creditiGiocati", pronostico.getInt("creditiGiocati"))
							.put("creditiFinali", pronostico.getInt("creditiFinali")).put("dataIns", pronostico.getLong("dataIns"));
				}
				rows.put(row);
			}
			return rows;
		});
		server.on("users/get_dettaglio_result_pron.do", p -> {
			JSONObject pronostico = store.find("pronostici", "id", p.get("idPronostico"));
			return pronostico == null ? new JSONArray() : segna(store, pronostico);
		});
	}

	/**
	 * Scores a prediction once its matchday is played (it has votes and is before the current one): for
	 * each pick its vote (the player's fantaVoto, the club's average fantaVoto; "S.V." when it did not
	 * play) against the worst (mode 1) or best (mode 2) vote of its kind on that matchday; each pick that
	 * matches wins the credits played, stored as creditiFinali. Gives the five rows of its detail
	 * (P, D, C, A, club), their votes "*" while the matchday is not played.
	 */
	static JSONArray segna(Store store, JSONObject pronostico) throws JSONException {
		int giornata = pronostico.getInt("giornata");
		// the matchday's votes of each kind: a role's players by id, the screen's clubs by name
		Map<String, Map<String, Double>> voti = new HashMap<>();
		Map<String, List<Double>> perCompagine = new HashMap<>();
		for (JSONObject voto : store.where("voti", "giornata", giornata)) {
			if (voto.getDouble("fantaVoto") != -50) {
				JSONObject c = store.find("calciatori", "id", voto.get("idCalciatore"));
				voti.computeIfAbsent(c.getString("ruolo"), k -> new HashMap<>()).put(c.getString("id"), voto.getDouble("fantaVoto"));
				if (Arrays.asList(COMPAGINI).contains(c.getString("compagine"))) {
					perCompagine.computeIfAbsent(c.getString("compagine"), k -> new ArrayList<>()).add(voto.getDouble("fantaVoto"));
				}
			}
		}
		Map<String, Double> compagini = new HashMap<>();
		for (Map.Entry<String, List<Double>> compagine : perCompagine.entrySet()) {
			double somma = 0;
			for (double voto : compagine.getValue()) {
				somma += voto;
			}
			compagini.put(compagine.getKey(), somma / compagine.getValue().size());
		}
		voti.put("S", compagini);
		boolean giocata = giornata < store.stato().getInt("giornataReale") && !compagini.isEmpty();
		boolean peggiore = pronostico.getInt("idModalita") == 1;
		JSONArray rows = new JSONArray();
		int indovinati = 0;
		for (int r = 0; r < TIPI.length; r++) {
			boolean calciatore = r < SCELTE.length;
			String scelto = calciatore ? pronostico.getString(SCELTE[r]) : COMPAGINI[pronostico.getInt("idCompagine") - 1];
			Map<String, Double> delTipo = voti.getOrDefault(TIPI[r], new HashMap<>());
			String votoPron = "*", votoReale = "*";
			if (giocata) {
				Double reale = null;
				for (double voto : delTipo.values()) {
					reale = reale == null || (peggiore ? voto < reale : voto > reale) ? voto : reale;
				}
				votoPron = delTipo.containsKey(scelto) ? testo(delTipo.get(scelto)) : "S.V.";
				votoReale = reale == null ? "S.V." : testo(reale);
				indovinati += votoPron.equals(votoReale) ? 1 : 0;
			}
			String nome = calciatore ? store.find("calciatori", "id", scelto).getString("nome") : scelto;
			rows.put(new JSONObject().put("tipo", TIPI[r]).put("nome", nome).put("votoPron", votoPron)
					.put("votoReale", votoReale).put("idModalita", pronostico.getInt("idModalita"))
					.put("creditiGiocati", pronostico.getInt("creditiGiocati")).put("dataIns", pronostico.getLong("dataIns")));
		}
		if (giocata) {
			pronostico.put("creditiFinali", indovinati * pronostico.getInt("creditiGiocati"));
		}
		for (int i = 0; i < rows.length(); i++) {
			rows.getJSONObject(i).put("creditiFinali", pronostico.getInt("creditiFinali"));
		}
		return rows;
	}

	/** The user's prediction for the current matchday in that league and team (0, 0: the general game), or null. */
	private static JSONObject corrente(Store store, String idUtente, String idLega, String idSquadra) {
		for (JSONObject pronostico : store.where("pronostici", "idUtente", idUtente)) {
			if (pronostico.optString("idLega").equals(idLega) && pronostico.optString("idSquadra").equals(idSquadra)
					&& pronostico.optInt("giornata") == store.stato().optInt("giornataReale")) {
				return pronostico;
			}
		}
		return null;
	}

	/** A player's search row: presenze and averages over the matchdays he played. */
	private static JSONObject medie(Store store, JSONObject c) throws JSONException {
		int presenze = 0;
		double voti = 0, fantaVoti = 0;
		for (JSONObject voto : store.where("voti", "idCalciatore", c.get("id"))) {
			if (voto.getDouble("fantaVoto") != -50) {
				presenze++;
				voti += voto.getDouble("voto");
				fantaVoti += voto.getDouble("fantaVoto");
			}
		}
		return new JSONObject().put("id", c.getLong("id")).put("ruolo", c.getString("ruolo"))
				.put("nome", c.getString("nome")).put("compagine", c.getString("compagine")).put("presenze", presenze)
				.put("mediaVoto", presenze == 0 ? "-" : testo(voti / presenze))
				.put("fantaMedia", presenze == 0 ? "-" : testo(fantaVoti / presenze));
	}

	/** Past the current matchday's deadline (stato.datascadenza, "yyyy-MM-dd HH:mm:ss"). */
	private static boolean scaduto(Store store) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).compareTo(store.stato().optString("datascadenza")) > 0;
	}

	/** A vote as the screens show it, to two decimals (6.0, 6.33). */
	private static String testo(double voto) {
		return String.valueOf(Math.round(voto * 100) / 100.0);
	}
}
