/*
 * Stand-in game server (see GameServer): accounts, login, Facebook sign-in, the profile, the user's
 * situation, leagues and general lineup for the home screen, and the parameters.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountRoutes {

	static void register(GameServer server) {
		Store store = server.store;
		server.on("users/get_lista_parametri.do", p -> new JSONArray(store.table("parametri")));
		server.on("exec_login.do", p -> {
			JSONObject utente = store.find("utenti", "username", p.get("username"));
			if (utente == null || !utente.getString("password").equals(p.get("password"))) {
				return esito("001", "Username o password errati");
			}
			return login(utente);
		});
		GameServer.Route registra = p -> {
			JSONObject form = new JSONObject(p.get("form"));
			String esito = libero(store, form.getString("username"), form.getString("email"), -1);
			if (esito != null) {
				return esito(esito, "Registrazione non riuscita");
			}
			JSONObject utente = new JSONObject()
					.put("username", form.getString("username"))
					.put("password", form.getString("password"))
					.put("email", form.getString("email"))
					.put("facebookid", form.optString("facebookid"))
					.put("connesso", Integer.parseInt(form.optString("connesso", "0")))
					.put("avatar", 1).put("coinsgen", 0).put("pubblicita", 0).put("admin", 0)
					.put("datains", System.currentTimeMillis());
			store.insert("utenti", utente);
			return login(utente);
		};
		server.on("exec_register.do", registra);
		server.on("exec_login_byfbid.do", p -> {
			JSONObject utente = collegato(store, p.get("facebookid"));
			return utente == null ? esito("001", "Account Facebook non collegato") : login(utente);
		});
		// Facebook sign-in: the account linked to the facebookid, or a new one under the Facebook name.
		server.on("check_facebookid.do", p -> {
			JSONObject utente = collegato(store, p.get("facebookid"));
			return utente != null ? login(utente) : registra.answer(p);
		});
		// The reminder "sends" the password: the mail is kept in the table posta.
		server.on("users/recupera_password.do", p -> {
			JSONObject utente = store.find("utenti", "username", p.get("username"));
			if (utente == null || !utente.getString("email").equalsIgnoreCase(p.get("email"))) {
				return esito("001", "Username o e-mail non corretti");
			}
			store.table("posta").add(new JSONObject().put("email", utente.getString("email"))
					.put("testo", "Username: " + utente.getString("username") + " - password: " + utente.getString("password")));
			return esito("000", utente.getString("email"));
		});
		GameServer.Route situazione = p -> {
			JSONObject utente = utente(store, p);
			JSONObject stato = store.stato();
			return new JSONObject()
					.put("coinsgen", utente.getInt("coinsgen"))
					.put("facebookId", utente.getString("facebookid"))
					.put("pubblicita", utente.getInt("pubblicita"))
					.put("giornataReale", stato.getInt("giornataReale"))
					.put("news", stato.getString("news"))
					.put("datascadenza", stato.getString("datascadenza"));
		};
		server.on("users/{id}/situazione.do", situazione);
		server.on("users/{id}/get_situazione_utente.do", situazione);
		server.on("users/{id}/get_info.do", p -> info(utente(store, p), "000", ""));
		server.on("users/{id}/update_info.do", p -> {
			JSONObject utente = utente(store, p);
			JSONObject form = new JSONObject(p.get("form"));
			String username = form.optString("username", utente.getString("username"));
			String email = form.optString("email", utente.getString("email"));
			if (!username.matches("[a-zA-Z0-9._]+")) {
				return info(utente, "005", "Caratteri non validi");
			}
			String esito = libero(store, username, email, utente.getLong("id"));
			if (esito != null) {
				// the profile's codes: 004 username taken, 002 e-mail taken
				return info(utente, esito.equals("002") ? "004" : "002", "Dati gia' in uso");
			}
			utente.put("username", username).put("email", email);
			if (form.has("password")) {
				utente.put("password", form.getString("password"));
			}
			return info(utente, "000", "Profilo aggiornato");
		});
		server.on("users/{id}/connetti_utente.do", p -> {
			JSONObject utente = utente(store, p);
			JSONObject altro = collegato(store, p.get("facebookId"));
			if (altro != null && altro != utente) {
				return false;
			}
			utente.put("facebookid", p.get("facebookId")).put("connesso", 1);
			return true;
		});
		server.on("users/{id}/disconnetti_utente.do", p -> {
			utente(store, p).put("facebookid", "").put("connesso", 0);
			return new JSONObject();
		});
		server.on("users/check_utenteadmin.do", p -> {
			JSONObject utente = store.find("utenti", "id", p.get("id"));
			return utente != null && utente.getString("username").equals(p.get("nome")) && utente.optInt("admin") == 1;
		});
		// The leagues where the user has a team (the general team, league 0, has no league row).
		server.on("users/get_leghe_utente.do", p -> {
			JSONArray leghe = new JSONArray();
			for (JSONObject squadra : store.where("squadre", "idUtente", p.get("idUtente"))) {
				JSONObject lega = store.find("leghe", "id", squadra.get("idLega"));
				if (lega == null) {
					continue;
				}
				JSONObject admin = store.find("utenti", "id", lega.get("idAdmin"));
				JSONObject formazione = ultimaFormazione(store, squadra);
				leghe.put(new JSONObject(lega.toString())
						.put("idSquadra", squadra.get("id"))
						.put("modulo", formazione == null ? "3-4-3" : formazione.getString("modulo"))
						.put("usernameadmin", admin == null ? "" : admin.getString("username")));
			}
			return leghe;
		});
		// The general team's latest lineup: 11 starters, then the 7 reserves.
	}

	static JSONObject utente(Store store, java.util.Map<String, String> p) {
		return store.find("utenti", "id", p.get("idUtentePath"));
	}

	/** The user linked to this Facebook id, or null. */
	static JSONObject collegato(Store store, String facebookid) {
		return facebookid == null || facebookid.isEmpty() ? null : store.find("utenti", "facebookid", facebookid);
	}

	/** The team's lineup of the highest matchday, or null. */
	static JSONObject ultimaFormazione(Store store, JSONObject squadra) throws JSONException {
		JSONObject ultima = null;
		for (JSONObject formazione : store.where("formazioni", "idSquadra", squadra.get("id"))) {
			if (ultima == null || formazione.optInt("giornata") >= ultima.optInt("giornata")) {
				ultima = formazione;
			}
		}
		return ultima;
	}

	/** The profile answer: the user's data with the outcome's code and message. */
	static JSONObject info(JSONObject utente, String codice, String mex) throws JSONException {
		return new JSONObject().put("id", utente.getLong("id")).put("username", utente.getString("username"))
				.put("email", utente.getString("email")).put("facebookid", utente.getString("facebookid"))
				.put("codice", codice).put("mex", mex);
	}

	/** "002" when the username is taken, "005" when the e-mail is, by a user other than the one given; else null. */
	static String libero(Store store, String username, String email, long idUtente) {
		for (JSONObject altro : store.table("utenti")) {
			if (altro.optLong("id") == idUtente) {
				continue;
			}
			if (altro.optString("username").equalsIgnoreCase(username)) {
				return "002";
			}
			if (email != null && !email.isEmpty() && altro.optString("email").equalsIgnoreCase(email)) {
				return "005";
			}
		}
		return null;
	}

	static JSONObject esito(String codice, String messaggio) throws JSONException {
		return new JSONObject().put("codiceLogin", codice).put("msgLogin", messaggio);
	}

	/** The login answer: "000" and the user's keys. */
	static JSONObject login(JSONObject utente) throws JSONException {
		return esito("000", "Benvenuto " + utente.getString("username"))
				.put("id", utente.getLong("id"))
				.put("username", utente.getString("username"))
				.put("email", utente.getString("email"))
				.put("facebookid", utente.getString("facebookid"))
				.put("avatar", utente.getLong("avatar"))
				.put("coinsgen", utente.getInt("coinsgen"))
				.put("pubblicita", utente.getInt("pubblicita"))
				.put("connesso", utente.getInt("connesso"))
				.put("datains", utente.getLong("datains"));
	}
}
