/* Stand-in for the Places web service (nearbysearch and details), which cannot be had here: a small
 * HTTP server on 127.0.0.1 that answers from a JSON data file of places (an array of place objects,
 * each with the details fields, "types" and optional opening_hours.periods). */
package placesstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers nearby-search and details requests from a JSON array of places read once in the
 * constructor. start binds two handlers, each of which parses the query, builds a JsonObject and
 * writes it back with status 200. Nearby search returns the first twenty matches and keeps the
 * rest in a shared map under a random token, which a later request takes out page by page.
 */
public class PlacesServer {
	static final int PAGE_SIZE = 20;
	static final String[] SUMMARY = {"id", "reference", "name", "vicinity", "geometry", "types"};

	private final JsonArray places;
	private final Map<String, List<JsonObject>> pages = new ConcurrentHashMap<String, List<JsonObject>>();
	private HttpServer server;

	public PlacesServer(File data) throws IOException {
		places = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
	}

	/** Starts on 127.0.0.1 (port 0 picks a free one) and returns the origin to point the app at. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/maps/api/place/nearbysearch/json", ex -> reply(ex, nearbySearch(query(ex))));
		server.createContext("/maps/api/place/details/json", ex -> reply(ex, details(query(ex))));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	JsonObject nearbySearch(Map<String, String> q) {
		// Only the presence of key is checked here, unlike the Places service, which also rejects
		// a key that is not valid.
		if (!q.containsKey("key"))
			return status("REQUEST_DENIED");
		List<JsonObject> found;
		if (q.containsKey("pagetoken")) {
			// A token can be used at once here, unlike the Places service, where a new
			// next_page_token is accepted only after a short delay.
			found = pages.remove(q.get("pagetoken"));
			if (found == null)
				return status("INVALID_REQUEST");
		} else {
			double lat, lng, radius;
			try {
				String[] loc = q.get("location").split(",");
				lat = Double.parseDouble(loc[0]);
				lng = Double.parseDouble(loc[1]);
				radius = Double.parseDouble(q.get("radius"));
			} catch (RuntimeException e) {
				return status("INVALID_REQUEST");
			}
			// Radius has no upper limit here, unlike the Places service, which caps it at 50,000
			// metres.
			if (radius <= 0 || Math.abs(lat) > 90 || Math.abs(lng) > 180)
				return status("INVALID_REQUEST");
			found = new ArrayList<JsonObject>();
			for (JsonElement e : places) {
				JsonObject p = e.getAsJsonObject();
				JsonObject at = p.getAsJsonObject("geometry").getAsJsonObject("location");
				if (distance(lat, lng, at.get("lat").getAsDouble(), at.get("lng").getAsDouble()) <= radius && matches(p, q))
					found.add(summary(p));
			}
		}
		if (found.isEmpty())
			return status("ZERO_RESULTS");
		JsonObject r = status("OK");
		JsonArray results = new JsonArray();
		for (JsonObject p : found.subList(0, Math.min(PAGE_SIZE, found.size())))
			results.add(p);
		r.add("results", results);
		if (found.size() > PAGE_SIZE) {
			String token = UUID.randomUUID().toString();
			pages.put(token, new ArrayList<JsonObject>(found.subList(PAGE_SIZE, found.size())));
			r.addProperty("next_page_token", token);
		}
		return r;
	}

	JsonObject details(Map<String, String> q) {
		if (!q.containsKey("key"))
			return status("REQUEST_DENIED");
		if (!q.containsKey("reference"))
			return status("INVALID_REQUEST");
		for (JsonElement e : places) {
			JsonObject p = e.getAsJsonObject();
			if (q.get("reference").equals(p.get("reference").getAsString())) {
				JsonObject r = status("OK");
				JsonObject place = p.deepCopy();
				if (place.has("opening_hours"))
					place.getAsJsonObject("opening_hours").addProperty("open_now", openNow(place));
				r.add("result", place);
				return r;
			}
		}
		return status("NOT_FOUND");
	}

	static boolean matches(JsonObject p, Map<String, String> q) {
		if (q.containsKey("types")) {
			boolean typed = false;
			for (JsonElement t : p.getAsJsonArray("types"))
				typed |= t.getAsString().equals(q.get("types"));
			if (!typed)
				return false;
		}
		return !q.containsKey("name") || p.get("name").getAsString().toLowerCase(Locale.ROOT)
				.contains(q.get("name").toLowerCase(Locale.ROOT));
	}

	static JsonObject summary(JsonObject p) {
		JsonObject s = new JsonObject();
		for (String field : SUMMARY)
			if (p.has(field))
				s.add(field, p.get(field));
		if (p.has("opening_hours")) {
			JsonObject oh = new JsonObject();
			oh.addProperty("open_now", openNow(p));
			s.add("opening_hours", oh);
		}
		return s;
	}

	/** Open now by the periods, in minutes of the week; one open period without close is always open. */
	static boolean openNow(JsonObject p) {
		JsonArray periods = p.getAsJsonObject("opening_hours").getAsJsonArray("periods");
		if (periods == null)
			return false;
		Calendar c = Calendar.getInstance();
		int now = minuteOfWeek(c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE));
		for (JsonElement e : periods) {
			JsonObject period = e.getAsJsonObject();
			if (!period.has("close"))
				return true;
			int open = minuteOfWeek(period.getAsJsonObject("open")), close = minuteOfWeek(period.getAsJsonObject("close"));
			if (open <= close ? now >= open && now < close : now >= open || now < close)
				return true;
		}
		return false;
	}

	static int minuteOfWeek(JsonObject dayTime) {
		return minuteOfWeek(dayTime.get("day").getAsInt(), Integer.parseInt(dayTime.get("time").getAsString()));
	}

	static int minuteOfWeek(int day, int hhmm) {
		return day * 1440 + hhmm / 100 * 60 + hhmm % 100;
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static JsonObject status(String status) {
		JsonObject r = new JsonObject();
		r.add("results", new JsonArray());
		r.addProperty("status", status);
		return r;
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static void reply(HttpExchange ex, JsonObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Runs the stand-in by hand: PlacesServer <data file> [port]. */
	public static void main(String[] args) throws IOException {
		String origin = new PlacesServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Places stand-in at " + origin + " (-Dnearme.places.origin=" + origin + ")");
	}
}
