// Stand-in for the SalesLoft REST API v2 (api.salesloft.com/v2) and its OAuth server
// (accounts.salesloft.com/oauth), for tests and tries of the DraraLix connector. Not the real service:
// it keeps records in memory, seeded from one JSON file, and answers the calls the connector makes.
// Plain JDK 17, no dependencies, no build:   java stubs/SalesloftStandIn.java <port> [datafile]
// Port 0 picks a free port. The first stdout line is the base address, e.g. http://127.0.0.1:PORT;
// /v2/... and /oauth/... are served under it. Test helpers: GET /_stub/requests (recent requests with
// headers and bodies), POST /_stub/ratelimit?count=N (the next N /v2 requests answer 429).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SalesloftStandIn {
	static final Object MISSING = new Object();
	static final Map<String, Object> store = new LinkedHashMap<>(); // resource path -> List of records, or one Map
	static final Map<String, String> clients = new HashMap<>();     // OAuth client_id -> secret
	static final Set<String> apiKeys = new HashSet<>();             // the API keys the data file lists
	static final Map<String, Map<String, Object>> codes = new HashMap<>(), refreshTokens = new HashMap<>();
	static final Map<String, Long> accessTokens = new HashMap<>();   // issued token -> expiry (ms)
	static final Map<Object, List<Map<String, Object>>> jobData = new HashMap<>(), jobResults = new HashMap<>();
	static final Deque<Map<String, Object>> requests = new ArrayDeque<>();
	static final SecureRandom random = new SecureRandom();
	static Object meId;
	static long nextId = 1000;
	static int rateLimited = 0;

	// Writable resources: C = POST create, U = PUT /{id}, D = DELETE /{id}.
	static final Map<String, String> WRITES = table("accounts=CUD people=CUD cadence_memberships=CD activities/calls=C "
		+ "custom_fields=CD email_templates=CU external/configurations=CD external/mappings=CD groups=CUD imports=CUD "
		+ "meetings=U meetings/settings/searches=U notes=CUD opportunity_people=CD opportunity_stages=CUD pending_emails=U "
		+ "person_stages=CUD saved_list_views=CUD integrations/signals/registrations/plays=CUD "
		+ "integrations/signals/registrations=CUD tasks=CUD users=U webhook_subscriptions=CUD activities=C external_emails=C "
		+ "ongoing_actions=C conversations/calls=C cadence_imports=C cadence_exports=C");
	// Fields a create must carry: groups separated by ',', alternatives within a group by '|'.
	static final Map<String, String> REQUIRED = table("people=email_address|phone accounts=name,domain "
		+ "cadence_memberships=person_id,cadence_id custom_fields=name,field_type email_templates=title,subject groups=name "
		+ "imports=name notes=content,associated_with_type,associated_with_id tasks=subject,person_id,task_type "
		+ "opportunity_people=opportunity_id,person_id opportunity_stages=name person_stages=name saved_list_views=view,name "
		+ "webhook_subscriptions=callback_url,event_type activities/calls=person_id external/mappings=type,external_id,salesloft_id "
		+ "external/configurations=type integrations/signals/registrations=name integrations/signals/registrations/plays=name "
		+ "calendar/events=i_cal_uid cadence_imports=cadence_content cadence_exports=cadence_id external_emails=mailbox,raw");
	static final Set<String> RESERVED = Set.of("page", "per_page", "sort_by", "sort_direction",
		"include_paging_counts", "limit_paging_counts", "scoped_fields[]");
	static final Pattern RANGE = Pattern.compile("(.+)\\[(gt|gte|lt|lte|eq)\\]"), CUSTOM = Pattern.compile("custom_fields\\[(.+)\\]");

	static class Err extends RuntimeException {
		final int status; final Object body;
		Err(int status, Object body) { super(null, null, false, false); this.status = status; this.body = body; }
	}
	static Map<String, String> table(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s.split(" ")) m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		return m;
	}
	static Err notFound() { return new Err(404, Map.of("error", "Not Found")); }
	static Err invalid(String field, String msg) { return new Err(422, Map.of("errors", Map.of(field, List.of(msg)))); }

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Path data = Path.of(args.length > 1 ? args[1] : Files.exists(Path.of("stubs/seed.json")) ? "stubs/seed.json" : "seed.json");
		Map<String, Object> seed = (Map<String, Object>) new Json(Files.readString(data)).parse();
		meId = seed.get("me");
		((Map<String, Object>) seed.getOrDefault("oauth_clients", Map.of())).forEach((k, v) -> clients.put(k, String.valueOf(v)));
		((List<Object>) seed.getOrDefault("api_keys", List.of())).forEach(k -> apiKeys.add(String.valueOf(k)));
		store.putAll((Map<String, Object>) seed.get("resources"));
		for (String r : WRITES.keySet()) store.putIfAbsent(r, new ArrayList<>());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", SalesloftStandIn::handle); // default executor: one request at a time
		server.start();
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
		System.out.flush();
	}

	static void handle(HttpExchange ex) {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
			Map<String, List<String>> q = params(ex.getRequestURI().getRawQuery());
			if (!path.startsWith("/_stub/")) log(ex, body);
			try {
				if (path.startsWith("/v2/")) api(ex, method, path.substring(4).replaceAll("/+$", ""), q, body);
				else if (path.equals("/oauth/authorize") && method.equals("GET")) authorize(ex, q);
				else if (path.equals("/oauth/token") && method.equals("POST")) token(ex, body);
				else if (path.equals("/_stub/requests")) send(ex, 200, Map.of("data", new ArrayList<>(requests)));
				else if (path.equals("/_stub/ratelimit")) {
					rateLimited = Integer.parseInt(first(q, "count", "1"));
					send(ex, 200, Map.of("count", rateLimited));
				} else throw notFound();
			} catch (Err e) {
				send(ex, e.status, e.body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try { send(ex, 500, Map.of("error", String.valueOf(e))); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	static void log(HttpExchange ex, String body) {
		Map<String, Object> headers = new TreeMap<>();
		ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(", ", v)));
		requests.addLast(obj("method", ex.getRequestMethod(), "uri", ex.getRequestURI().toString(), "headers", headers, "body", body));
		while (requests.size() > 100) requests.removeFirst();
	}

	static void send(HttpExchange ex, int status, Object json) throws java.io.IOException {
		System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
		if (status == 204 || json == null) { ex.sendResponseHeaders(status, -1); return; }
		byte[] out = Json.write(json).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	// ---------------------------------------------------------------- API v2

	@SuppressWarnings("unchecked")
	static void api(HttpExchange ex, String m, String p, Map<String, List<String>> q, String body) throws Exception {
		ex.getResponseHeaders().set("x-global-request-start", String.format(Locale.ROOT, "t=%.6f", System.currentTimeMillis() / 1000.0));
		if (rateLimited > 0) {
			rateLimited--;
			ex.getResponseHeaders().set("Retry-After", "1");
			throw new Err(429, Map.of("error", "Too Many Requests"));
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
		Long exp = accessTokens.get(token);
		if (token.isEmpty() || token.startsWith("stub_at_") && (exp == null || exp < System.currentTimeMillis()))
			throw new Err(401, Map.of("error", token.isEmpty() ? "Missing Bearer token" : "Invalid or expired access token"));
		if (!token.startsWith("stub_at_") && !apiKeys.contains(token)) throw new Err(401, Map.of("error", "Invalid API key"));
		Map<String, Object> in = m.equals("POST") || m.equals("PUT") ? parseBody(body) : Map.of();
		String[] seg = p.split("/");
		Object out;
		if (p.equals("me") && m.equals("GET")) out = one(records("users"), String.valueOf(meId));
		else if (p.equals("tasks/counts") && m.equals("GET")) { send(ex, 200, list(taskCounts(), q)); return; }
		else if (p.equals("person_upserts") && m.equals("POST")) out = upsert("people", in, "upsert");
		else if (p.equals("account_upserts") && m.equals("POST")) out = upsert("accounts", in, "upsert");
		else if (p.equals("calendar/events/upsert") && m.equals("POST")) out = upsert("calendar/events", in, "upsert");
		else if (p.equals("bulk_jobs") && m.equals("POST")) out = createJob(in);
		else if (seg.length == 3 && seg[0].equals("bulk_jobs") && seg[2].equals("job_data") && m.equals("POST")) out = addJobData(seg[1], in);
		else if (seg.length == 3 && seg[0].equals("bulk_jobs") && seg[2].equals("results") && m.equals("GET")) {
			one(records("bulk_jobs"), seg[1]);
			send(ex, 200, list(jobResults.getOrDefault(seg[1], List.of()), q, false)); // in the order of the job's rows
			return;
		} else if (seg.length == 2 && seg[0].equals("bulk_jobs") && m.equals("PUT")) out = closeJob(seg[1], in);
		else if (p.startsWith("meetings/settings/") && seg.length == 3 && m.equals("PUT")) out = update("meetings/settings/searches", seg[2], in);
		else if (store.get(p) instanceof Map && m.equals("GET")) out = store.get(p);
		else if (store.get(p) instanceof List && m.equals("GET")) { send(ex, 200, list(records(p), q)); return; }
		else if (store.get(p) instanceof List && m.equals("POST") && allowed(p, 'C')) out = create(p, in);
		else {
			int cut = p.lastIndexOf('/');
			String res = cut < 0 ? "" : p.substring(0, cut), id = p.substring(cut + 1);
			if (store.get(res) instanceof List) {
				if (m.equals("GET")) out = one(records(res), id);
				else if (m.equals("PUT") && allowed(res, 'U')) out = update(res, id, in);
				else if (m.equals("DELETE") && allowed(res, 'D')) {
					records(res).remove(one(records(res), id));
					send(ex, 204, null);
					return;
				} else throw notFound();
			} else if (m.equals("GET")) { send(ex, 200, templated(p, q)); return; }
			else throw notFound();
		}
		send(ex, 200, Map.of("data", out));
	}

	// Seed keys holding {id}: cadence_stats/{id} finds by id; transcriptions/{id}/x finds by transcription_id,
	// answering one record, or a page when the records have ids of their own.
	static Object templated(String p, Map<String, List<String>> q) {
		for (String key : store.keySet()) {
			if (!key.contains("{id}")) continue;
			Matcher mt = Pattern.compile(Pattern.quote(key).replace("{id}", "\\E([^/]+)\\Q")).matcher(p);
			if (!mt.matches()) continue;
			String id = mt.group(1), field = key.endsWith("{id}") ? "id" : key.split("/")[0].replaceAll("s$", "") + "_id";
			List<Map<String, Object>> hits = new ArrayList<>();
			for (Map<String, Object> r : records(key)) if (id.equals(str(r.get(field)))) hits.add(r);
			if (!field.equals("id") && records(key).get(0).containsKey("id")) return list(hits, q);
			if (hits.isEmpty()) throw notFound();
			return Map.of("data", hits.get(0));
		}
		throw notFound();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> records(String res) { return (List<Map<String, Object>>) store.get(res); }

	static boolean allowed(String res, char op) {
		if (WRITES.getOrDefault(res, "").indexOf(op) < 0) throw notFound();
		return true;
	}

	static Map<String, Object> one(List<Map<String, Object>> recs, String id) {
		for (Map<String, Object> r : recs) if (id.equals(str(r.get("id")))) return r;
		throw notFound();
	}

	static List<Map<String, Object>> taskCounts() {
		Map<String, Map<String, Object>> counts = new TreeMap<>();
		for (Map<String, Object> t : records("tasks")) {
			if ("completed".equals(t.get("current_state"))) continue;
			Map<String, Object> c = counts.computeIfAbsent(str(t.get("task_type")), k -> new LinkedHashMap<>());
			c.put("task_type", t.get("task_type"));
			c.put("count", (Long) c.getOrDefault("count", 0L) + 1);
		}
		return new ArrayList<>(counts.values());
	}

	// ---------------------------------------------------------------- list: filter, sort, page

	static Map<String, Object> list(List<Map<String, Object>> all, Map<String, List<String>> q) { return list(all, q, true); }

	static Map<String, Object> list(List<Map<String, Object>> all, Map<String, List<String>> q, boolean sort) {
		List<Map<String, Object>> recs = new ArrayList<>(all);
		Map<String, Object> filtering = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> e : q.entrySet()) {
			String k = e.getKey();
			List<String> vs = e.getValue();
			Matcher cm = CUSTOM.matcher(k), rm = RANGE.matcher(k);
			Predicate<Map<String, Object>> keep;
			if (RESERVED.contains(k)) continue;
			if (cm.matches()) {
				List<String> alts = new ArrayList<>(vs);
				for (String v : vs) for (String part : v.split(",")) alts.add(part.trim());
				keep = r -> r.get("custom_fields") instanceof Map<?, ?> cf && cf.containsKey(cm.group(1)) && matches(cf.get(cm.group(1)), alts);
			} else if (rm.matches() && !rm.group(2).equals("eq")) {
				String name = rm.group(1), op = rm.group(2);
				if (!known(all, name)) continue;
				keep = r -> {
					Object v = resolve(r, name);
					if (v == null || v == MISSING) return false;
					int c = compare(v, vs.get(0));
					return op.equals("gt") ? c > 0 : op.equals("gte") ? c >= 0 : op.equals("lt") ? c < 0 : c <= 0;
				};
			} else {
				String name = rm.matches() ? rm.group(1) : k.endsWith("[]") ? k.substring(0, k.length() - 2) : k;
				if (name.contains("[") || !known(all, name)) continue; // unknown filters are ignored
				keep = r -> matches(resolve(r, name), vs);
			}
			recs.removeIf(keep.negate());
			filtering.put(k, vs.size() == 1 ? vs.get(0) : vs);
		}
		String by = first(q, "sort_by", null), dir = first(q, "sort_direction", "DESC");
		if (by == null || !known(all, by)) by = known(all, "updated_at") ? "updated_at" : "id";
		boolean desc = !dir.equalsIgnoreCase("asc");
		String sortBy = by;
		if (sort) recs.sort((a, b) -> {
			Object x = resolve(a, sortBy), y = resolve(b, sortBy);
			boolean nx = x == null || x == MISSING, ny = y == null || y == MISSING;
			int c = nx || ny ? Boolean.compare(nx, ny) : (desc ? -1 : 1) * compare(x, str(y));
			return c != 0 ? c : compare(a.get("id"), str(b.get("id")));
		});
		int per = Math.max(1, Math.min(100, intParam(q, "per_page", 25))), page = Math.max(1, intParam(q, "page", 1));
		int total = recs.size(), pages = (total + per - 1) / per;
		Map<String, Object> paging = obj("per_page", per, "current_page", page, "next_page", page < pages ? page + 1 : null,
			"prev_page", page > 1 ? page - 1 : null);
		if ("true".equalsIgnoreCase(first(q, "include_paging_counts", ""))) {
			paging.put("total_pages", pages);
			paging.put("total_count", total);
		}
		return obj("data", recs.subList(Math.min(total, (page - 1) * per), Math.min(total, page * per)), "metadata",
			obj("filtering", filtering, "sorting", obj("sort_by", by, "sort_direction", desc ? "DESC" : "ASC"), "paging", paging));
	}

	// A field by name; owner_id reads owner.id, user_guid reads user.guid, ids/guids read id/guid.
	static Object resolve(Map<String, Object> r, String n) {
		if (r.containsKey(n)) return r.get(n);
		for (String suffix : new String[] {"_id", "_guid"})
			if (n.endsWith(suffix) && r.get(n.substring(0, n.length() - suffix.length())) instanceof Map<?, ?> ref)
				return ref.get(suffix.substring(1));
		Object v = n.endsWith("s") ? resolve(r, n.substring(0, n.length() - 1)) : MISSING;
		return v == MISSING && n.endsWith("es") ? resolve(r, n.substring(0, n.length() - 2)) : v;
	}

	static boolean known(List<Map<String, Object>> all, String name) {
		for (Map<String, Object> r : all) if (resolve(r, name) != MISSING) return true;
		return false;
	}

	static boolean matches(Object v, List<String> wanted) {
		for (String w : wanted) {
			boolean empty = v == null || v == MISSING || v instanceof List<?> l && l.isEmpty();
			if (w.equals("_is_null") ? empty : w.equals("_is_not_null") ? !empty : equal(v, w)) return true;
		}
		return false;
	}

	static boolean equal(Object v, String w) {
		if (v instanceof List<?> l) { for (Object o : l) if (equal(o, w)) return true; return false; }
		if (v instanceof Map<?, ?> ref) v = ref.containsKey("id") ? ref.get("id") : ref.get("name");
		return v != null && v != MISSING && (str(v).equalsIgnoreCase(w) || isNumber(w) && compare(v, w) == 0);
	}

	// Numbers compare as numbers, timestamps as instants, everything else as text.
	static int compare(Object v, String w) {
		String s = str(v);
		if (isNumber(s) && isNumber(w)) return new BigDecimal(s).compareTo(new BigDecimal(w));
		Instant a = instant(s), b = instant(w);
		return a != null && b != null ? a.compareTo(b) : s.compareToIgnoreCase(w);
	}

	static boolean isNumber(String s) { return s != null && s.matches("-?\\d+(\\.\\d+)?"); }

	static Instant instant(String s) {
		if (s == null || !s.matches("\\d{4}-\\d\\d-\\d\\d.*")) return null;
		String t = s.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
		try { return OffsetDateTime.parse(t).toInstant(); } catch (Exception e) { }
		try { return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC); } catch (Exception e) { }
		try { return LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC); } catch (Exception e) { return null; }
	}

	// ---------------------------------------------------------------- writes

	static Map<String, Object> create(String res, Map<String, Object> in) {
		String required = REQUIRED.get(res);
		if (required != null) for (String group : required.split(",")) {
			boolean ok = false;
			for (String f : group.split("\\|")) ok |= in.get(f) != null && !str(in.get(f)).isBlank();
			if (!ok) throw invalid(group.split("\\|")[0], "can't be blank");
		}
		Map<String, Object> r = new LinkedHashMap<>();
		if (!records(res).isEmpty()) // a new record has the fields of the seeded ones
			records(res).get(0).forEach((k, v) -> r.put(k, v instanceof List ? new ArrayList<>() : k.equals("custom_fields") ? new LinkedHashMap<>() : null));
		r.put("id", nextId++);
		r.put("created_at", now());
		merge(res, r, in);
		records(res).add(r);
		return r;
	}

	static Map<String, Object> update(String res, String id, Map<String, Object> in) {
		Map<String, Object> r = one(records(res), id);
		merge(res, r, in);
		return r;
	}

	// Copies body fields into the record; custom_fields merge, x_id becomes x:{id} where records hold a reference.
	@SuppressWarnings("unchecked")
	static void merge(String res, Map<String, Object> r, Map<String, Object> in) {
		List<Map<String, Object>> all = records(res);
		for (Map.Entry<String, Object> e : in.entrySet()) {
			String k = e.getKey();
			Object v = e.getValue();
			if (k.equals("id") || k.equals("upsert_key")) continue;
			String base = k.endsWith("_id") ? k.substring(0, k.length() - 3) : null;
			if (k.equals("custom_fields") && v instanceof Map) {
				Map<String, Object> cf = r.get("custom_fields") instanceof Map ? (Map<String, Object>) r.get("custom_fields") : new LinkedHashMap<>();
				cf.putAll((Map<String, Object>) v);
				r.put(k, cf);
			} else if (base != null && all.stream().noneMatch(x -> x.containsKey(k)) && all.stream().anyMatch(x -> x.get(base) instanceof Map)) {
				r.put(base, v == null ? null : new LinkedHashMap<>(Map.of("id", v)));
			} else r.put(k, v);
		}
		r.put("updated_at", now());
	}

	// op: upsert, create or update. The key field is named by upsert_key (default: id, else a natural key).
	static Map<String, Object> upsert(String res, Map<String, Object> in, String op) {
		String key = in.get("upsert_key") != null ? str(in.get("upsert_key")) : in.get("id") != null ? "id"
			: res.equals("people") ? "email_address" : res.equals("accounts") ? "domain" : "i_cal_uid";
		Object value = in.get(key);
		if (!op.equals("create")) for (Map<String, Object> r : records(res))
			if (value != null && equal(resolve(r, key), str(value))) { merge(res, r, in); return r; }
		if (op.equals("update")) throw invalid(key, "not found");
		return create(res, in);
	}

	// ---------------------------------------------------------------- bulk jobs

	static Map<String, Object> createJob(Map<String, Object> in) {
		String type = in.get("type") == null ? "" : str(in.get("type"));
		if (type.isBlank()) throw invalid("type", "can't be blank");
		if (jobTarget(type) == null) throw invalid("type", "is invalid");
		Map<String, Object> job = obj("id", nextId++, "name", in.get("name"), "type", type, "state", "open", "ready_to_execute", false,
			"total", 0L, "processed", 0L, "errors", 0L, "created_at", now(), "updated_at", now(), "started_at", null, "completed_at", null);
		records("bulk_jobs").add(job);
		jobData.put(str(job.get("id")), new ArrayList<>());
		return job;
	}

	static String[] jobTarget(String type) {
		int cut = type.lastIndexOf('/');
		if (cut < 0) return null;
		String what = type.substring(0, cut), op = type.substring(cut + 1);
		String res = what.equals("person") ? "people" : what.equals("account") ? "accounts" : what;
		return store.get(res) instanceof List && Set.of("upsert", "create", "update").contains(op) ? new String[] {res, op} : null;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> addJobData(String id, Map<String, Object> in) {
		Map<String, Object> job = one(records("bulk_jobs"), id);
		if (!"open".equals(job.get("state"))) throw invalid("state", "is not open");
		if (!(in.get("data") instanceof List<?> rows)) throw invalid("data", "can't be blank");
		for (Object row : rows) if (row instanceof Map) jobData.computeIfAbsent(id, k -> new ArrayList<>()).add((Map<String, Object>) row);
		job.put("total", (long) jobData.get(id).size());
		job.put("updated_at", now());
		return job; // the connector reads the job id and state back from every bulk job answer
	}

	// ready_to_execute=true runs the job's rows at once, so the job is done when this answers.
	static Map<String, Object> closeJob(String id, Map<String, Object> in) {
		Map<String, Object> job = one(records("bulk_jobs"), id);
		if (!Boolean.TRUE.equals(in.get("ready_to_execute")) && !"true".equals(in.get("ready_to_execute"))) return job;
		if (!"open".equals(job.get("state"))) throw invalid("state", "is not open");
		String[] target = jobTarget(str(job.get("type")));
		List<Map<String, Object>> results = new ArrayList<>();
		long errors = 0;
		job.put("ready_to_execute", true);
		job.put("started_at", now());
		for (Map<String, Object> row : jobData.getOrDefault(id, List.of())) {
			Map<String, Object> result;
			try {
				result = new LinkedHashMap<>(upsert(target[0], row, target[1]));
				result.put("error", null);
			} catch (Err e) {
				errors++;
				result = new LinkedHashMap<>(row);
				result.put("id", null);
				result.put("error", Json.write(e.body)); // a JSON text: {"errors":{"field":["..."]}}
			}
			results.add(result);
		}
		jobResults.put(id, results);
		job.put("processed", (long) results.size());
		job.put("errors", errors);
		job.put("state", "done");
		job.put("completed_at", now());
		job.put("updated_at", now());
		return job;
	}

	// ---------------------------------------------------------------- OAuth

	static void authorize(HttpExchange ex, Map<String, List<String>> q) throws Exception {
		String client = first(q, "client_id", ""), redirect = first(q, "redirect_uri", ""), state = first(q, "state", null);
		if (client.isEmpty() || redirect.isEmpty()) throw oauthError(400, "invalid_request", "client_id and redirect_uri are required");
		if (!"code".equals(first(q, "response_type", ""))) throw oauthError(400, "unsupported_response_type", "response_type must be code");
		String code = randomHex();
		codes.put(code, new HashMap<>(Map.of("client_id", client, "redirect_uri", redirect, "scope", first(q, "scope", ""),
			"expires", System.currentTimeMillis() + 600_000)));
		String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code) + (state == null ? "" : "&state=" + enc(state));
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, null);
	}

	static void token(HttpExchange ex, String body) throws Exception {
		Map<String, List<String>> f = params(body);
		String client = first(f, "client_id", ""), secret = first(f, "client_secret", "");
		String basic = ex.getRequestHeaders().getFirst("Authorization");
		if (basic != null && basic.regionMatches(true, 0, "Basic ", 0, 6)) {
			String[] pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			client = URLDecoder.decode(pair[0], StandardCharsets.UTF_8);
			secret = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
		}
		if (client.isEmpty() || secret.isEmpty()) throw oauthError(401, "invalid_client", "Client authentication failed: client_id and client_secret are required");
		if (!secret.equals(clients.getOrDefault(client, secret)))
			throw oauthError(401, "invalid_client", "Client authentication failed: wrong client secret");
		clients.putIfAbsent(client, secret); // an unknown client is accepted on first use, then held to that secret
		String grant = first(f, "grant_type", "");
		Map<String, Object> grantInfo;
		if (grant.equals("authorization_code")) {
			grantInfo = codes.remove(first(f, "code", ""));
			if (grantInfo == null || (Long) grantInfo.get("expires") < System.currentTimeMillis())
				throw oauthError(400, "invalid_grant", "The authorization code is invalid, expired or already used");
			if (!client.equals(grantInfo.get("client_id"))) throw oauthError(400, "invalid_grant", "The authorization code was issued to another client");
			// A request without redirect_uri passes here. In OAuth 2.0 the authorization-code
			// token request must repeat redirect_uri whenever the authorization request carried
			// one, as every code issued here does.
			if (!grantInfo.get("redirect_uri").equals(first(f, "redirect_uri", grantInfo.get("redirect_uri").toString()))) throw oauthError(400, "invalid_grant", "The redirect_uri does not match the one used to authorize");
		} else if (grant.equals("refresh_token")) {
			grantInfo = refreshTokens.get(first(f, "refresh_token", ""));
			if (grantInfo == null || !client.equals(grantInfo.get("client_id"))) throw oauthError(400, "invalid_grant", "The refresh token is invalid");
			refreshTokens.remove(first(f, "refresh_token", ""));
		} else if (grant.equals("client_credentials")) {
			grantInfo = Map.of("client_id", client, "scope", first(f, "scope", ""));
		} else throw oauthError(400, "unsupported_grant_type", "Unsupported grant_type: " + grant);
		String access = "stub_at_" + randomHex();
		accessTokens.put(access, System.currentTimeMillis() + 7200_000L);
		Map<String, Object> out = obj("access_token", access, "token_type", "bearer", "expires_in", 7200);
		if (!grant.equals("client_credentials")) {
			String refresh = randomHex();
			refreshTokens.put(refresh, Map.of("client_id", client, "scope", grantInfo.get("scope")));
			out.put("refresh_token", refresh);
		}
		out.put("scope", grantInfo.get("scope"));
		out.put("created_at", System.currentTimeMillis() / 1000);
		send(ex, 200, out);
	}

	static Err oauthError(int status, String error, String description) {
		return new Err(status, Map.of("error", error, "error_description", description));
	}

	// ---------------------------------------------------------------- helpers

	@SuppressWarnings("unchecked")
	static Map<String, Object> parseBody(String body) {
		if (body.isBlank()) return new LinkedHashMap<>();
		try {
			if (new Json(body).parse() instanceof Map<?, ?> m) return (Map<String, Object>) m;
		} catch (RuntimeException e) { }
		throw new Err(400, Map.of("error", "The request body is not a JSON object"));
	}

	static Map<String, List<String>> params(String raw) {
		Map<String, List<String>> m = new LinkedHashMap<>();
		if (raw != null) for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
			m.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String first(Map<String, List<String>> q, String k, String dflt) { return q.containsKey(k) ? q.get(k).get(0) : dflt; }

	static int intParam(Map<String, List<String>> q, String k, int dflt) {
		try { return Integer.parseInt(first(q, k, "" + dflt)); } catch (NumberFormatException e) { return dflt; }
	}

	static String str(Object o) { return o instanceof Double d && d == Math.rint(d) && !d.isInfinite() ? "" + d.longValue() : String.valueOf(o); }
	static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
	static String now() { return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").format(LocalDateTime.now(ZoneOffset.UTC)); }

	static String randomHex() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	// Tiny JSON reader and writer: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double.
	static final class Json {
		final String s;
		int i;
		Json(String s) { this.s = s; }

		Object parse() { Object v = value(); ws(); if (i != s.length()) throw fail(); return v; }

		Object value() {
			ws();
			if (i >= s.length()) throw fail();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++; ws();
				if (s.charAt(i) == '}') { i++; return m; }
				do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != '}') throw fail();
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++; ws();
				if (s.charAt(i) == ']') { i++; return l; }
				do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != ']') throw fail();
				return l;
			}
			if (c == '"') return string();
			for (Object lit : new Object[] {true, false, null})
				if (s.startsWith(String.valueOf(lit), i)) { i += String.valueOf(lit).length(); return lit; }
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(start, i);
			if (n.isEmpty()) throw fail();
			return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
		}

		String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"'; ) {
				if (c != '\\') { b.append(c); continue; }
				c = s.charAt(i++);
				switch (c) {
					case 'n' -> b.append('\n');
					case 't' -> b.append('\t');
					case 'r' -> b.append('\r');
					case 'b' -> b.append('\b');
					case 'f' -> b.append('\f');
					case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
					default -> b.append(c);
				}
			}
			return b.toString();
		}

		void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
		void expect(char c) { if (i >= s.length() || s.charAt(i++) != c) throw fail(); }
		RuntimeException fail() { return new IllegalArgumentException("Bad JSON at offset " + i); }

		static String write(Object o) { StringBuilder b = new StringBuilder(); write(b, o); return b.toString(); }

		static void write(StringBuilder b, Object o) {
			if (o instanceof Map<?, ?> m) {
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : m.entrySet()) { b.append(sep); write(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue()); sep = ","; }
				b.append('}');
			} else if (o instanceof Collection<?> l) {
				b.append('[');
				String sep = "";
				for (Object x : l) { b.append(sep); write(b, x); sep = ","; }
				b.append(']');
			} else if (o instanceof String str) {
				b.append('"');
				for (char c : str.toCharArray()) {
					if (c == '"' || c == '\\') b.append('\\').append(c);
					else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
				}
				b.append('"');
			} else b.append(o); // numbers, booleans, null
		}
	}
}
