/*
 * Stand-in game server's state (see GameServer): tables of rows held in memory, seeded from
 * seed.json (tables of rows) and from the tab-separated files beside it (one table each).
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Store {

	/** The seed files: the game's own, then each part's rows (ids kept apart by range). */
	private static final String[] SEEDS = {"seed.json", "league.json", "roster.json", "lineup.json", "prediction.json", "stats.json"};

	private final Map<String, List<JSONObject>> tables = new HashMap<>();

	public static Store seeded() throws IOException {
		Store store = new Store();
		try {
			for (String file : SEEDS) {
				String text = read(file);
				JSONObject seed = new JSONObject(text == null ? "{}" : text);
				for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
					String name = names.next();
					JSONArray rows = seed.getJSONArray(name);
					for (int i = 0; i < rows.length(); i++) {
						store.table(name).add(rows.getJSONObject(i));
					}
				}
			}
			store.loadTsv("calciatori");
			store.loadTsv("voti");
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		return store;
	}

	/** The rows of a table; a table that was never written is empty. */
	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first row whose key holds the value (compared as text), or null. */
	public JSONObject find(String table, String key, Object value) {
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.optString(key, null))) {
				return row;
			}
		}
		return null;
	}

	/** Every row whose key holds the value (compared as text). */
	public List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.optString(key, null))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Adds the row with the next free id, and gives that id back. */
	public long insert(String table, JSONObject row) throws org.json.JSONException {
		long id = 0;
		for (JSONObject other : table(table)) {
			id = Math.max(id, other.optLong("id"));
		}
		row.put("id", id + 1);
		table(table).add(row);
		return id + 1;
	}

	/** The game's global state: giornataReale, datascadenza, news. */
	public JSONObject stato() {
		return table("stato").get(0);
	}

	private void loadTsv(String name) throws IOException, org.json.JSONException {
		String[] lines = read(name + ".tsv").split("\n");
		String[] columns = lines[0].trim().split("\t");
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].trim().isEmpty()) {
				continue;
			}
			String[] cells = lines[i].trim().split("\t");
			JSONObject row = new JSONObject();
			for (int c = 0; c < columns.length; c++) {
				String cell = cells[c];
				row.put(columns[c], cell.matches("-?\\d+") ? (Object) Long.valueOf(cell)
						: cell.matches("-?\\d+\\.\\d+") ? (Object) Double.valueOf(cell) : cell);
			}
			table(name).add(row);
		}
	}

	private static String read(String resource) throws IOException {
		try (InputStream in = Store.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0; ) {
				out.write(chunk, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
