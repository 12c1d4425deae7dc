/*
 * Stand-in game server (see GameServer): accounts, login, the user's situation and the parameters.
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
		server.on("exec_register.do", p -> {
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
		});
		GameServer.Route situazione = p -> {
			JSONObject utente = store.find("utenti", "id", p.get("idUtentePath"));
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
