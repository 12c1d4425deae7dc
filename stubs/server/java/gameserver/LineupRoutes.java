/*
 * Stand-in game server (see GameServer): lineups, their scores from the players' votes (voti), and
 * the matchday computation (risultati, standing points and coins).
 *
 * The stand-in's rules: a starter without a vote (S.V.) gives way to the first unused reserve of his
 * role who has one; a lineup's total is the sum of its players' fantasy votes, the captain's counted
 * twice in a league that uses the captain, plus with the modifier +1, +2 or +3 when four or more
 * defenders play with a mean vote of 6, 6.5 or 7 and over. Goals: 66 points make 1, each 6 more
 * another. A team beats another with more goals (fewer in mode 1, "perdere"): 3 points, a draw 1, and
 * a team without lineup loses. Head-to-head leagues (competition 1) play their calendar, "Tutti"
 * leagues (2) and the general game play everyone, "Formula" leagues (3) give 10-8-6-5-4-3-2-1 by the
 * day's order. The coins won are the points. Once a league's matchday is computed, the league
 * stands at the next one (attuale).
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class LineupRoutes {

	private static final double SV = -50.0;
	private static final int[] FORMULA = {10, 8, 6, 5, 4, 3, 2, 1};
	private static final String[] EVENTI = {"golFatto", "golSubito", "rigoreParato", "rigoreSbagliato", "rigoreSegnato",
			"autorete", "ammonizione", "espulsione", "assist", "assistFermo"};

	static void register(GameServer server) {
		Store store = server.store;
		server.on("users/get_formazione.do", p -> {
			JSONObject lega = store.find("leghe", "id", p.get("idLega"));
			return righe(store, formazione(store, p.get("idSquadra"), lega.get("id"), lega.get("attuale")), lega);
		});
		server.on("users/get_formazione_no_lega.do", p -> {
			JSONObject squadra = squadra(store, 0, p.get("idUtente"));
			return righe(store, squadra == null ? null : formazione(store, squadra.get("id"), 0, store.stato().get("giornataReale")), null);
		});
		server.on("users/{id}/conferma_formazione.do", p -> conferma(store, p));
		server.on("users/get_formazioni_no_lega.do", p -> {
			JSONObject squadra = squadra(store, 0, p.get("idUtente"));
			JSONObject f = squadra == null ? null : formazione(store, squadra.get("id"), 0, p.get("idGiornata"));
			return f == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("id", f.get("id")));
		});
		server.on("users/get_dettaglio_result_form.do", p -> dettaglio(store, store.find("formazioni", "id", p.get("idFormazione"))));
		server.on("users/get_punteggio_formazione.do", p -> {
			JSONObject f = store.find("formazioni", "id", p.get("idFormazione"));
			return f == null ? 0.0 : punteggio(store, f);
		});
		server.on("users/is_empty_calcola_lega.do", p -> risultati(store, p.get("idLega"), giornataLega(store, p.get("idLega"), p.get("idGiornata"))).isEmpty());
		server.on("users/get_result_giornata.do", p -> classificaGiornata(store, p.get("idLega"), Integer.parseInt(p.get("idGiornata"))));
		server.on("users/get_result_giornata_calendario.do", p -> sfide(store, p.get("idLega"), Integer.parseInt(p.get("idGiornataLega")), true));
		server.on("users/show_squadre_calendario.do", p -> {
			JSONObject lega = store.find("leghe", "id", p.get("idLega"));
			return sfide(store, p.get("idLega"), lega.getInt("attuale") - ("true".equals(p.get("sottraiUno")) ? 1 : 0), false);
		});
		server.on("users/puoi_calcolare_giornata.do", p -> {
			JSONObject lega = store.find("leghe", "id", p.get("idLega"));
			int giorno = store.stato().getInt("giornataReale") - 1;
			if (!risultati(store, lega.get("id"), giorno - lega.getInt("inizio") + 1).isEmpty()) {
				return -1L;
			}
			return store.find("voti", "giornata", giorno) != null ? 1L : 0L;
		});
		server.on("users/calcola_giornata_lega.do", p -> {
			JSONObject lega = store.find("leghe", "id", p.get("idLega"));
			int giorno = store.stato().getInt("giornataReale") - 1;
			int giornata = lega == null ? 0 : giorno - lega.getInt("inizio") + 1;
			if (giornata < 1 || giorno > lega.getInt("fine") || store.find("voti", "giornata", giorno) == null
					|| !risultati(store, lega.get("id"), giornata).isEmpty()) {
				return -1L;
			}
			calcola(store, lega, giornata);
			lega.put("attuale", giornata + 1);
			return 1L;
		});
		// The general matchday: the general teams' lineups of the last played matchday, each in its own
		// mode, against each other; computing it again finds it done and changes nothing.
		server.on("users/calcola_giornata_generale.do", p -> {
			int giorno = store.stato().getInt("giornataReale") - 1;
			if (store.find("voti", "giornata", giorno) == null) {
				return -1L;
			}
			if (risultati(store, 0, giorno).isEmpty()) {
				List<JSONObject> esiti = new ArrayList<>();
				for (JSONObject squadra : store.where("squadre", "idLega", 0)) {
					JSONObject f = formazione(store, squadra.get("id"), 0, giorno);
					if (f != null) {
						esiti.add(esito(store, squadra, f, giorno, f.optInt("idModalita")));
					}
				}
				controTutti(esiti);
				salva(store, esiti);
			}
			return 1L;
		});
		// The seed's leagues played their first matchdays before: those are computed as they were then.
		try {
			for (JSONObject lega : new ArrayList<>(store.table("leghe"))) {
				for (int giornata = 1; giornata <= lega.optInt("giornateCalcolate"); giornata++) {
					calcola(store, lega, giornata);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's team in the league (0: the general team), or null. */
	private static JSONObject squadra(Store store, long idLega, Object idUtente) {
		for (JSONObject s : store.where("squadre", "idUtente", idUtente)) {
			if (s.optLong("idLega") == idLega) {
				return s;
			}
		}
		return null;
	}

	/** The team's lineup for the league matchday (the real one in the general game), or null. */
	private static JSONObject formazione(Store store, Object idSquadra, Object idLega, Object giornata) {
		for (JSONObject f : store.where("formazioni", "idSquadra", idSquadra)) {
			if (f.optString("idLega").equals(String.valueOf(idLega)) && f.optString("giornata").equals(String.valueOf(giornata))) {
				return f;
			}
		}
		return null;
	}

	/** The rows of a computed matchday (league-relative; real in the general game, league 0). */
	private static List<JSONObject> risultati(Store store, Object idLega, int giornata) {
		List<JSONObject> righe = new ArrayList<>();
		for (JSONObject r : store.where("risultati", "idLega", idLega)) {
			if (r.optInt("giornata") == giornata) {
				righe.add(r);
			}
		}
		return righe;
	}

	private static int giornataLega(Store store, String idLega, String giorno) throws JSONException {
		JSONObject lega = store.find("leghe", "id", idLega);
		return Integer.parseInt(giorno) - (lega == null ? 0 : lega.getInt("inizio") - 1);
	}

	/** The real matchday of a lineup. */
	private static int giorno(Store store, JSONObject f) throws JSONException {
		JSONObject lega = store.find("leghe", "id", f.get("idLega"));
		return f.getInt("giornata") + (lega == null ? 0 : lega.getInt("inizio") - 1);
	}

	/** The player's vote row of the real matchday, if he played. */
	private static JSONObject voto(Store store, Object idCalciatore, int giorno) {
		for (JSONObject v : store.where("voti", "idCalciatore", idCalciatore)) {
			if (v.optInt("giornata") == giorno && v.optDouble("fantaVoto") != SV) {
				return v;
			}
		}
		return null;
	}

	private static String ruolo(Store store, Object idCalciatore) {
		return store.find("calciatori", "id", idCalciatore).optString("ruolo");
	}

	/** The vote rows of the players who count: each starter who played, or the reserve who stands in. */
	private static List<JSONObject> inCampo(Store store, JSONObject f, int giorno) throws JSONException {
		List<JSONObject> giocano = new ArrayList<>();
		JSONArray titolari = f.getJSONArray("titolari");
		JSONArray riserve = f.getJSONArray("riserve");
		boolean[] entrata = new boolean[riserve.length()];
		for (int i = 0; i < titolari.length(); i++) {
			JSONObject voto = voto(store, titolari.get(i), giorno);
			for (int r = 0; voto == null && r < riserve.length(); r++) {
				if (!entrata[r] && ruolo(store, riserve.get(r)).equals(ruolo(store, titolari.get(i)))) {
					voto = voto(store, riserve.get(r), giorno);
					entrata[r] = voto != null;
				}
			}
			if (voto != null) {
				giocano.add(voto);
			}
		}
		return giocano;
	}

	static double punteggio(Store store, JSONObject f) throws JSONException {
		JSONObject lega = store.find("leghe", "id", f.get("idLega"));
		double totale = 0;
		double difesa = 0;
		int difensori = 0;
		for (JSONObject v : inCampo(store, f, giorno(store, f))) {
			totale += v.getDouble("fantaVoto");
			if (lega != null && lega.optInt("capitano") == 1 && v.optLong("idCalciatore") == f.optLong("idCapitano")) {
				totale += v.getDouble("fantaVoto");
			}
			if ("D".equals(ruolo(store, v.get("idCalciatore")))) {
				difensori++;
				difesa += v.getDouble("voto");
			}
		}
		if (lega != null && lega.optInt("modificatore") == 1 && difensori >= 4) {
			double media = difesa / difensori;
			totale += media >= 7 ? 3 : media >= 6.5 ? 2 : media >= 6 ? 1 : 0;
		}
		return totale;
	}

	/** A lineup's players as get_formazione.do lists them: 11 starters, the reserves, the captain as "X". */
	private static JSONArray righe(Store store, JSONObject f, JSONObject lega) throws JSONException {
		JSONArray righe = new JSONArray();
		if (f == null) {
			return righe;
		}
		for (String lista : new String[] {"titolari", "riserve"}) {
			JSONArray ids = f.getJSONArray(lista);
			for (int i = 0; i < ids.length(); i++) {
				JSONObject c = store.find("calciatori", "id", ids.get(i));
				righe.put(new JSONObject().put("id", c.get("id")).put("ruolo", c.get("ruolo")).put("nome", c.get("nome"))
						.put("compagine", c.get("compagine")).put("titolare", lista.equals("titolari") ? 1 : 0));
			}
		}
		JSONObject capitano = store.find("calciatori", "id", f.optLong("idCapitano"));
		if (lega != null && lega.optInt("capitano") == 1 && capitano != null) {
			righe.put(new JSONObject().put("id", capitano.get("id")).put("ruolo", "X").put("nome", capitano.get("nome"))
					.put("compagine", capitano.get("compagine")).put("titolare", 0));
		}
		return righe;
	}

	/** A lineup's players with their votes and events of its matchday (-50.0: no vote). */
	private static JSONArray dettaglio(Store store, JSONObject f) throws JSONException {
		JSONArray righe = new JSONArray();
		if (f == null) {
			return righe;
		}
		int giorno = giorno(store, f);
		for (String lista : new String[] {"titolari", "riserve"}) {
			JSONArray ids = f.getJSONArray(lista);
			for (int i = 0; i < ids.length(); i++) {
				JSONObject c = store.find("calciatori", "id", ids.get(i));
				JSONObject v = null;
				for (JSONObject voto : store.where("voti", "idCalciatore", c.get("id"))) {
					v = voto.optInt("giornata") == giorno ? voto : v;
				}
				JSONObject riga = new JSONObject().put("ruolo", c.get("ruolo")).put("nome", c.get("nome"))
						.put("titolare", lista.equals("titolari") ? 1 : 0)
						.put("voto", String.valueOf(v == null ? SV : v.getDouble("voto")))
						.put("fantaVoto", String.valueOf(v == null ? SV : v.getDouble("fantaVoto")))
						.put("gdv", 0).put("dataIns", f.get("dataIns"));
				for (String evento : EVENTI) {
					riga.put(evento, v == null ? 0 : v.getInt(evento));
				}
				righe.put(riga);
			}
		}
		return righe;
	}

	/** Stores a lineup for the current matchday: its id, -1 past the deadline, -2 with a player not in the roster, 0 without a team. */
	private static long conferma(Store store, Map<String, String> p) throws Exception {
		if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(store.stato().getString("datascadenza")).getTime() < System.currentTimeMillis()) {
			return -1;
		}
		long idLega = Long.parseLong(p.get("idLega"));
		JSONObject squadra = squadra(store, idLega, p.get("idUtentePath"));
		if (squadra == null) {
			return 0;
		}
		Object giornata = idLega == 0 ? store.stato().get("giornataReale") : store.find("leghe", "id", idLega).get("attuale");
		JSONArray titolari = lista(p.get("titolari"));
		JSONArray riserve = lista(p.get("riserve"));
		for (JSONArray lista : new JSONArray[] {titolari, riserve}) {
			for (int i = 0; i < lista.length(); i++) {
				if (!inRosa(store, squadra.get("id"), lista.get(i))) {
					return -2;
				}
			}
		}
		JSONObject f = formazione(store, squadra.get("id"), idLega, giornata);
		if (f == null) {
			f = new JSONObject().put("idSquadra", squadra.get("id")).put("idLega", idLega).put("giornata", giornata);
			store.insert("formazioni", f);
		}
		f.put("modulo", p.get("modulo")).put("idCapitano", Long.parseLong(p.get("capitano")))
				.put("dataIns", System.currentTimeMillis() / 1000).put("titolari", titolari).put("riserve", riserve)
				.put("idModalita", Integer.parseInt(p.get("idModalita")));
		return f.getLong("id");
	}

	private static JSONArray lista(String ids) {
		JSONArray lista = new JSONArray();
		for (String id : ids.split(",")) {
			if (!id.isEmpty()) {
				lista.put(Long.parseLong(id));
			}
		}
		return lista;
	}

	private static boolean inRosa(Store store, Object idSquadra, Object idCalciatore) {
		for (JSONObject r : store.where("rose", "idSquadra", idSquadra)) {
			if (r.optString("idCalciatore").equals(String.valueOf(idCalciatore))) {
				return true;
			}
		}
		return false;
	}

	/** One team's result of a matchday, before the points. */
	private static JSONObject esito(Store store, JSONObject squadra, JSONObject f, int giornata, int modalita) throws JSONException {
		double punteggio = f == null ? 0 : punteggio(store, f);
		return new JSONObject().put("idLega", squadra.get("idLega")).put("giornata", giornata).put("idSquadra", squadra.get("id"))
				.put("idFormazione", f == null ? 0 : f.get("id")).put("punteggio", punteggio)
				.put("gol", punteggio < 66 ? 0 : (int) ((punteggio - 66) / 6) + 1)
				.put("golSubiti", 0).put("punti", 0).put("coins", 0).put("idModalita", modalita);
	}

	/** The points a team takes from a match with another. */
	private static int punti(JSONObject a, JSONObject b) {
		if (a.optLong("idFormazione") == 0) {
			return 0;
		}
		if (b.optLong("idFormazione") == 0) {
			return 3;
		}
		int scarto = a.optInt("gol") - b.optInt("gol");
		scarto = a.optInt("idModalita") == 1 ? -scarto : scarto;
		return scarto > 0 ? 3 : scarto == 0 ? 1 : 0;
	}

	/** The day's order: a lineup before none, then more goals and a higher total (fewer and lower in mode 1). */
	private static int merito(JSONObject a, JSONObject b) {
		int c = Boolean.compare(b.optLong("idFormazione") != 0, a.optLong("idFormazione") != 0);
		int verso = a.optInt("idModalita") == 1 ? 1 : -1;
		c = c != 0 ? c : verso * Integer.compare(a.optInt("gol"), b.optInt("gol"));
		return c != 0 ? c : verso * Double.compare(a.optDouble("punteggio"), b.optDouble("punteggio"));
	}

	private static void controTutti(List<JSONObject> esiti) throws JSONException {
		for (JSONObject a : esiti) {
			int punti = 0;
			for (JSONObject b : esiti) {
				punti += a == b ? 0 : punti(a, b);
			}
			a.put("punti", punti);
		}
	}

	/** Computes a league matchday (league-relative) by the league's competition and mode. */
	private static void calcola(Store store, JSONObject lega, int giornata) throws JSONException {
		List<JSONObject> esiti = new ArrayList<>();
		for (JSONObject squadra : store.where("squadre", "idLega", lega.get("id"))) {
			esiti.add(esito(store, squadra, formazione(store, squadra.get("id"), lega.get("id"), giornata), giornata, lega.optInt("idModalita")));
		}
		if (lega.optInt("idCompetizione") == 1) {
			for (JSONObject sfida : store.where("calendario", "idLega", lega.get("id"))) {
				JSONObject a = null;
				JSONObject b = null;
				for (JSONObject e : esiti) {
					a = e.optString("idSquadra").equals(sfida.optString("idSquadra1")) ? e : a;
					b = e.optString("idSquadra").equals(sfida.optString("idSquadra2")) ? e : b;
				}
				if (sfida.optInt("giornata") == giornata && a != null && b != null) {
					a.put("punti", punti(a, b)).put("golSubiti", b.getInt("gol"));
					b.put("punti", punti(b, a)).put("golSubiti", a.getInt("gol"));
				}
			}
		} else if (lega.optInt("idCompetizione") == 3) {
			esiti.sort(LineupRoutes::merito);
			for (int i = 0; i < esiti.size() && i < FORMULA.length; i++) {
				esiti.get(i).put("punti", esiti.get(i).optLong("idFormazione") == 0 ? 0 : FORMULA[i]);
			}
		} else {
			controTutti(esiti);
		}
		salva(store, esiti);
	}

	/** Stores the day's rows in their order, and adds the coins won to the teams (and to the users, general game). */
	private static void salva(Store store, List<JSONObject> esiti) throws JSONException {
		esiti.sort(Comparator.<JSONObject>comparingInt(e -> -e.optInt("punti")).thenComparing(LineupRoutes::merito));
		for (int i = 0; i < esiti.size(); i++) {
			JSONObject e = esiti.get(i);
			e.put("posizione", i + 1).put("coins", e.getInt("punti"));
			store.insert("risultati", e);
			JSONObject squadra = store.find("squadre", "id", e.get("idSquadra"));
			squadra.put("coins", squadra.optInt("coins") + e.getInt("coins"));
			if (e.optLong("idLega") == 0) {
				JSONObject utente = store.find("utenti", "id", squadra.get("idUtente"));
				utente.put("coinsgen", utente.optInt("coinsgen") + e.getInt("coins"));
			}
		}
	}

	/** A computed league matchday as get_result_giornata.do lists it (real matchday given); -30: not sent. */
	private static JSONArray classificaGiornata(Store store, String idLega, int giorno) throws JSONException {
		List<JSONObject> righe = risultati(store, idLega, giornataLega(store, idLega, String.valueOf(giorno)));
		righe.sort(Comparator.comparingInt(r -> r.optInt("posizione")));
		JSONArray out = new JSONArray();
		for (JSONObject r : righe) {
			JSONObject pronostico = pronostico(store, idLega, r.get("idSquadra"), giorno);
			int formazione = r.optLong("idFormazione") == 0 ? -30 : (int) Math.round(r.getDouble("punteggio"));
			int crediti = pronostico == null ? -30 : pronostico.optInt("creditiFinali");
			out.put(new JSONObject().put("posizione", r.get("posizione"))
					.put("nome", store.find("squadre", "id", r.get("idSquadra")).get("nome"))
					.put("puntiClassifica", r.get("punti"))
					.put("puntiTotali", (formazione == -30 ? 0 : formazione) + (crediti == -30 ? 0 : crediti))
					.put("puntiFormazione", formazione).put("puntiPronostico", crediti)
					.put("idSquadra", r.get("idSquadra")).put("idFormazione", r.get("idFormazione"))
					.put("idPronostico", pronostico == null ? 0 : pronostico.get("id")));
		}
		return out;
	}

	private static JSONObject pronostico(Store store, Object idLega, Object idSquadra, int giorno) {
		for (JSONObject p : store.where("pronostici", "idSquadra", idSquadra)) {
			if (p.optString("idLega").equals(String.valueOf(idLega)) && p.optInt("giornata") == giorno) {
				return p;
			}
		}
		return null;
	}

	/** The calendar's matches of a league matchday, with the two sides' teams, or with their results. */
	private static JSONArray sfide(Store store, String idLega, int giornata, boolean risultati) throws JSONException {
		JSONObject lega = store.find("leghe", "id", idLega);
		JSONArray out = new JSONArray();
		for (JSONObject sfida : store.where("calendario", "idLega", idLega)) {
			if (sfida.optInt("giornata") != giornata) {
				continue;
			}
			JSONObject riga = new JSONObject().put("idSfida", sfida.get("id"));
			for (String lato : new String[] {"1", "2"}) {
				JSONObject squadra = store.find("squadre", "id", sfida.get("idSquadra" + lato));
				riga.put("idSquadra" + lato, squadra.get("id")).put("nome" + lato, squadra.get("nome"));
				if (risultati) {
					JSONObject f = formazione(store, squadra.get("id"), idLega, giornata);
					JSONObject pronostico = pronostico(store, idLega, squadra.get("id"), giornata + lega.getInt("inizio") - 1);
					String punti = "-";
					for (JSONObject r : risultati(store, idLega, giornata)) {
						punti = r.optString("idSquadra").equals(squadra.optString("id")) ? String.valueOf(r.getDouble("punteggio")) : punti;
					}
					riga.put("punti" + lato, punti).put("idFormazione" + lato, f == null ? 0 : f.get("id"))
							.put("idPronostico" + lato, pronostico == null ? 0 : pronostico.get("id"));
				} else {
					JSONObject utente = store.find("utenti", "id", squadra.get("idUtente"));
					riga.put("idUtente" + lato, utente.get("id")).put("presidente" + lato, utente.get("username"))
							.put("facebookId" + lato, utente.get("facebookid"));
				}
			}
			out.put(riga);
		}
		return out;
	}
}
