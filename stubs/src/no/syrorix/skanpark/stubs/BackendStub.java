// Stands in for the parking backend (REST API under /api/), the billing pages (web terminal, card
// setup), the SMS service (PINs go to the log) and the terms/privacy pages. State is kept in memory.
package no.syrorix.skanpark.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One loopback HttpServer sends each request to handle, which routes /api/ paths to api (Gson
 * replies leave transient fields out) and other paths to page (HTML files from the stubs folder).
 * A thrown Fail becomes its status, with 302 moving the message into Location and 401 adding a
 * Basic challenge; any other RuntimeException gives 400. Users are keyed by countryCode_number,
 * and the verified PIN becomes their password. One nextId counter numbers users, cars, cards and
 * tickets. In pay, a card takes effect at once, while other methods wait under a random token
 * until the terminal page is called with pay.
 */
public class BackendStub {
	static final Path DIR = Paths.get("stubs");
	static final int TERMS_VERSION = 1;
	static final DateTimeFormatter W3C = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Map<String, String> PINS = new ConcurrentHashMap<>();

	final HttpServer server;
	final JsonElement countryCodes = read("countrycodes.json"), ticketTypes = read("tickettypes.json"), zones = read("zones.geojson");
	final JsonArray otherMethods = read("paymentmethods.json").getAsJsonArray();
	final Map<String, User> users = new HashMap<>();
	final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
	final Map<String, JsonObject> attempts = new HashMap<>();
	final Map<String, Payment> payments = new HashMap<>();
	int nextId = 1;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
	}

	public static BackendStub start(int port) throws IOException {
		return new BackendStub(port);
	}

	/** The PIN last sent by SMS to +callingCode number. */
	public static String lastPin(String callingCode, String number) {
		return PINS.get(callingCode + "_" + number);
	}

	BackendStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		System.out.println("Backend stand-in on http://localhost:" + port + "/");
	}

	public void stop() {
		server.stop(0);
	}

	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static class User {
		int id;
		String email;
		boolean emailReceiptNotification, wantsExpiryNotification;
		JsonObject mobile;
		transient String password, pushToken;
		transient int terms;
		transient Map<Integer, Car> cars = new LinkedHashMap<>();
		transient Map<Integer, Card> cards = new LinkedHashMap<>();
	}

	static class Car {
		int id, userId;
		String nickname, registrationNumber;
		boolean isElectric;
	}

	static class Card {
		int id;
		String mask, nickname, expiry;
		boolean expired, expiresNextMonth;

		Card fresh() {
			YearMonth end = YearMonth.parse(expiry, DateTimeFormatter.ofPattern("MM/yy")), now = YearMonth.now();
			expired = end.isBefore(now);
			expiresNextMonth = !expired && end.isBefore(now.plusMonths(2));
			return this;
		}
	}

	static class Price {
		double fullAmount, basePriceExcludingVat, basePrice, basePriceVat, basePriceVatPercentage,
				serviceFeeExcludingVat, serviceFee, serviceFeeVat, serviceFeeVatPercentage;

		Price(JsonObject tariff, long minutes) {
			basePrice = round(tariff.get("pricePerHour").getAsDouble() * minutes / 60);
			basePriceVatPercentage = tariff.get("vat").getAsDouble();
			basePriceExcludingVat = round(basePrice * 100 / (100 + basePriceVatPercentage));
			basePriceVat = round(basePrice - basePriceExcludingVat);
			serviceFee = tariff.get("serviceFee").getAsDouble();
			serviceFeeVatPercentage = tariff.get("serviceFeeVat").getAsDouble();
			serviceFeeExcludingVat = round(serviceFee * 100 / (100 + serviceFeeVatPercentage));
			serviceFeeVat = round(serviceFee - serviceFeeExcludingVat);
			fullAmount = round(basePrice + serviceFee);
		}
	}

	static class Ticket {
		int id, typeId, duration, userId;
		String name, registrationNumber, creditcardMask, purchaseTime, validFrom, validTo, paymentMethod;
		boolean isStoppable, isExtendable, hasExpired;
		JsonObject issuer, mobile;
		Price price;
		transient JsonObject tariff;
		transient String method;
		transient int methodId;

		void setTimes(LocalDateTime from, LocalDateTime to) {
			validFrom = from.format(W3C);
			validTo = to.format(W3C);
			duration = (int) ((Duration.between(from, to).getSeconds() + 59) / 60);
			price = new Price(tariff, duration);
		}

		LocalDateTime to() {
			return LocalDateTime.parse(validTo, W3C);
		}

		Ticket fresh() {
			hasExpired = !to().isAfter(LocalDateTime.now());
			isStoppable = isExtendable = !hasExpired;
			return this;
		}
	}

	static class Payment {
		final double amount;
		final Runnable done;

		Payment(double amount, Runnable done) {
			this.amount = amount;
			this.done = done;
		}
	}

	static JsonElement read(String name) {
		try {
			return JsonParser.parseReader(Files.newBufferedReader(DIR.resolve(name), UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				String[] kv = pair.split("=", 2);
				m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		}
		return m;
	}

	void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), method = x.getRequestMethod(), out, type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("/api/")) {
				JsonElement in = JsonParser.parseReader(new InputStreamReader(x.getRequestBody(), UTF_8));
				Object result = api(x, method, path.substring(5), in.isJsonObject() ? in.getAsJsonObject() : new JsonObject());
				out = result == null ? "" : GSON.toJson(result);
				String requestType = x.getRequestHeaders().getFirst("Content-Type");
				if ("application/json+2".equals(requestType)) {
					type = requestType;
				}
			} else {
				out = page(x, method, path);
				type = "text/html; charset=utf-8";
			}
		} catch (Fail f) {
			status = f.status;
			out = f.getMessage();
			type = "text/plain; charset=utf-8";
		} catch (RuntimeException e) {
			status = 400;
			out = String.valueOf(e);
			type = "text/plain; charset=utf-8";
		}
		if (status == 302) {
			x.getResponseHeaders().set("Location", out);
			out = "";
		} else if (status == 401) {
			x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
		}
		System.out.println(method + " " + x.getRequestURI() + " -> " + status);
		byte[] bytes = out.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			x.getResponseBody().write(bytes);
		}
		x.close();
	}

	User auth(HttpExchange x) {
		String header = x.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), UTF_8).split(":", 2);
			User user = users.get(credentials[0]);
			if (user != null && credentials.length == 2 && credentials[1].equals(user.password)) {
				return user;
			}
		}
		throw new Fail(401, "Unknown user or wrong password");
	}

	static <T> T found(T value) {
		if (value == null) {
			throw new Fail(404, "Not found");
		}
		return value;
	}

	JsonObject ticketType(int id) {
		for (JsonElement type : ticketTypes.getAsJsonArray()) {
			if (type.getAsJsonObject().get("tickettypeId").getAsInt() == id) {
				return type.getAsJsonObject();
			}
		}
		throw new Fail(404, "No ticket type " + id);
	}

	Ticket ticket(User user, int id) {
		Ticket ticket = tickets.get(id);
		if (ticket == null || ticket.userId != user.id) {
			throw new Fail(404, "No ticket " + id);
		}
		return ticket.fresh();
	}

	static String base(HttpExchange x) {
		return "http://" + x.getRequestHeaders().getFirst("Host") + "/";
	}

	static String username(JsonObject mobile) {
		return mobile.get("countryCode").getAsString() + "_" + mobile.get("number").getAsString();
	}

	static JsonObject result(String result, String message, int ticketId) {
		JsonObject r = new JsonObject();
		r.addProperty("result", result);
		r.addProperty("resultMessage", message);
		r.addProperty("ticketId", ticketId);
		return r;
	}

	/**
	 * Charges amount with the ticket's payment method and runs done once paid: at once for a card,
	 * after the web terminal for the other methods.
	 */
	JsonObject pay(HttpExchange x, User user, Ticket ticket, double amount, String attemptId, String attemptType, Runnable done) {
		JsonObject attempt = new JsonObject();
		attempt.addProperty("type", attemptType);
		attempt.addProperty("ticketId", ticket.id);
		if (attemptId != null) {
			attempts.put(attemptId, attempt);
		}
		if ("CREDITCARD".equals(ticket.method)) {
			Card card = found(user.cards.get(ticket.methodId)).fresh();
			if (card.expired) {
				attempt.addProperty("status", "FAILED");
				return result("CARD_EXPIRED", "The card has expired", 0);
			}
			done.run();
			attempt.addProperty("status", "SUCCESS");
			return result("SUCCESS", null, ticket.id);
		}
		String token = UUID.randomUUID().toString();
		payments.put(token, new Payment(amount, () -> {
			done.run();
			attempt.addProperty("status", "SUCCESS");
		}));
		JsonObject r = result("SUCCESS", null, ticket.id);
		r.addProperty("completePaymentUrl", base(x) + "pages/terminal?p=" + token);
		return r;
	}

	Object api(HttpExchange x, String method, String path, JsonObject b) {
		String[] s = path.split("/", 2);
		String resource = path.startsWith("user/") ? path : s[0], id = path.startsWith("user/") || s.length < 2 ? null : s[1];
		Map<String, String> q = form(x.getRequestURI().getRawQuery());
		switch (method + " " + resource + (id == null ? "" : "/{id}")) {
		case "GET countrycodes":
			return countryCodes;
		case "GET tickettype":
			return ticketTypes;
		case "GET geojson":
			return zones;
		case "POST user/pinchallenge": {
			JsonObject mobile = b.getAsJsonObject("mobile");
			String pin = String.format("%04d", new Random().nextInt(10000));
			PINS.put(username(mobile), pin);
			System.out.println("SMS to +" + mobile.get("countryCode").getAsString() + " " + mobile.get("number").getAsString() + ": " + pin);
			return b;
		}
		case "POST user/verifiedpin": {
			JsonObject mobile = b.getAsJsonObject("mobile");
			String username = username(mobile);
			if (!b.get("pin").getAsString().equals(PINS.get(username))) {
				throw new Fail(403, "Wrong PIN");
			}
			PINS.remove(username);
			User user = users.get(username);
			if (user == null) {
				user = new User();
				user.id = nextId++;
				user.mobile = mobile;
				users.put(username, user);
			}
			user.password = b.get("pin").getAsString();
			JsonObject verified = new JsonObject();
			verified.addProperty("userId", user.id);
			return verified;
		}
		case "GET user":
			return auth(x);
		case "PUT user": {
			User user = auth(x);
			user.email = b.has("email") ? b.get("email").getAsString() : null;
			user.emailReceiptNotification = b.has("emailReceiptNotification") && b.get("emailReceiptNotification").getAsBoolean();
			user.wantsExpiryNotification = b.has("wantsExpiryNotification") && b.get("wantsExpiryNotification").getAsBoolean();
			return user;
		}
		case "DELETE user":
			users.remove(username(auth(x).mobile));
			return null;
		case "PUT user/password": {
			User user = auth(x);
			String password = b.get("newPassword").getAsString();
			if (password.isEmpty()) {
				throw new Fail(400, "Empty password");
			}
			user.password = password;
			return null;
		}
		case "POST acceptedterms":
			auth(x).terms = TERMS_VERSION;
			return null;
		case "PUT pushtoken":
			auth(x).pushToken = b.get("token").getAsString();
			return b;
		case "GET car":
			return auth(x).cars.values();
		case "POST car":
		case "PUT car/{id}": {
			User user = auth(x);
			Car car = GSON.fromJson(b, Car.class);
			car.id = id == null ? nextId++ : found(user.cars.get(Integer.parseInt(id))).id;
			car.userId = user.id;
			user.cars.put(car.id, car);
			return car;
		}
		case "DELETE car/{id}":
			found(auth(x).cars.remove(Integer.parseInt(id)));
			return null;
		case "GET creditcard": {
			List<Card> cards = new ArrayList<>(auth(x).cards.values());
			cards.forEach(Card::fresh);
			return cards;
		}
		case "PUT creditcard/{id}": {
			Card card = found(auth(x).cards.get(Integer.parseInt(id)));
			if (b.has("nickname")) {
				card.nickname = b.get("nickname").getAsString();
			}
			return card.fresh();
		}
		case "DELETE creditcard/{id}":
			found(auth(x).cards.remove(Integer.parseInt(id)));
			return null;
		case "GET recursetupurl": {
			JsonObject setup = new JsonObject();
			setup.addProperty("url", base(x) + "pages/cardsetup?u=" + auth(x).id);
			return setup;
		}
		case "GET paymentmethods/{id}":
			ticketType(Integer.parseInt(id));
			// falls through: every method can pay for every ticket type
		case "GET paymentmethods": {
			JsonArray methods = new JsonArray();
			for (Card card : auth(x).cards.values()) {
				JsonObject m = new JsonObject();
				m.addProperty("name", card.nickname == null || card.nickname.isEmpty() ? card.mask : card.nickname);
				m.addProperty("owner", "");
				m.addProperty("method", "CREDITCARD");
				m.addProperty("methodId", card.id);
				methods.add(m);
			}
			methods.addAll(otherMethods);
			return methods;
		}
		case "GET tickettypeduration": {
			JsonObject type = ticketType(Integer.parseInt(q.get("organisationId")));
			Ticket ticket = tickets.get(Integer.parseInt(q.get("garageId")));
			JsonObject restriction = new JsonObject();
			restriction.add("minMinutes", type.get("minMinutes"));
			restriction.addProperty("maxMinutes", Math.max(0, type.get("maxMinutes").getAsInt() - (ticket == null ? 0 : ticket.duration)));
			return restriction;
		}
		case "POST ticketprice": {
			JsonObject tariff = ticketType(b.get("tickettypeId").getAsInt()).getAsJsonObject("tariff");
			Ticket ticket = tickets.get(b.get("ticketId").getAsInt());
			LocalDateTime from = b.has("parkFromTime") ? LocalDateTime.parse(b.get("parkFromTime").getAsString(), W3C) : LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
			LocalDateTime to = LocalDateTime.parse(b.get("parkToTime").getAsString(), W3C);
			JsonObject amount = new JsonObject();
			amount.addProperty("amount", ticket == null ? new Price(tariff, Duration.between(from, to).toMinutes()).fullAmount
					: round(new Price(tariff, Duration.between(LocalDateTime.parse(ticket.validFrom, W3C), to).toMinutes()).fullAmount - ticket.price.fullAmount));
			return amount;
		}
		case "POST purchase": {
			User user = auth(x);
			if (user.terms != TERMS_VERSION) {
				return result("TERMS_NOT_ACCEPTED", "The terms have changed", 0);
			}
			JsonObject type = ticketType(b.get("typeId").getAsInt()), paymentMethod = b.getAsJsonObject("paymentMethod");
			Car car = found(user.cars.get(b.get("carId").getAsInt()));
			Ticket ticket = new Ticket();
			ticket.id = nextId++;
			ticket.userId = user.id;
			ticket.mobile = user.mobile;
			ticket.typeId = type.get("tickettypeId").getAsInt();
			ticket.name = type.get("name").getAsString();
			ticket.tariff = type.getAsJsonObject("tariff");
			ticket.issuer = ticket.tariff.getAsJsonObject("issuer");
			ticket.registrationNumber = car.registrationNumber;
			ticket.purchaseTime = LocalDateTime.now().format(W3C);
			ticket.method = paymentMethod.get("method").getAsString();
			ticket.methodId = paymentMethod.get("methodId").getAsInt();
			if ("CREDITCARD".equals(ticket.method)) {
				ticket.paymentMethod = ticket.creditcardMask = found(user.cards.get(ticket.methodId)).mask;
			} else {
				for (JsonElement other : otherMethods) {
					if (other.getAsJsonObject().get("method").getAsString().equals(ticket.method)) {
						ticket.paymentMethod = other.getAsJsonObject().get("name").getAsString();
					}
				}
				found(ticket.paymentMethod);
			}
			ticket.setTimes(LocalDateTime.parse(b.get("parkFromTime").getAsString(), W3C), LocalDateTime.parse(b.get("parkToTime").getAsString(), W3C));
			return pay(x, user, ticket, ticket.price.fullAmount, b.get("clientAttemptId").getAsString(), "NEW", () -> tickets.put(ticket.id, ticket));
		}
		case "GET clientattempt/{id}":
			auth(x);
			return found(attempts.get(id));
		case "GET ticket": {
			User user = auth(x);
			List<Ticket> list = new ArrayList<>();
			for (Ticket ticket : tickets.values()) {
				if (ticket.userId == user.id) {
					list.add(ticket.fresh());
				}
			}
			return list;
		}
		case "GET ticket/{id}":
			return ticket(auth(x), Integer.parseInt(id));
		case "POST stoppedticket": {
			Ticket ticket = ticket(auth(x), b.get("ticketId").getAsInt());
			if (!ticket.hasExpired) {
				LocalDateTime from = LocalDateTime.parse(ticket.validFrom, W3C), now = LocalDateTime.now().withNano(0);
				ticket.setTimes(from, now.isAfter(from) ? now : from);
			}
			return ticket.fresh();
		}
		case "POST extendedticket": {
			User user = auth(x);
			Ticket ticket = ticket(user, b.get("ticketId").getAsInt());
			LocalDateTime from = LocalDateTime.parse(ticket.validFrom, W3C), to = LocalDateTime.parse(b.get("parkToTime").getAsString(), W3C);
			if (ticket.hasExpired || !to.isAfter(ticket.to())) {
				return result("NOT_EXTENDABLE", "The ticket can't be extended to that time", 0);
			}
			double amount = round(new Price(ticket.tariff, Duration.between(from, to).toMinutes()).fullAmount - ticket.price.fullAmount);
			return pay(x, user, ticket, amount, null, "EXTEND", () -> ticket.setTimes(from, to));
		}
		case "POST emailmultireceipt": {
			User user = auth(x);
			String email = b.get("email").getAsString();
			if (email.isEmpty()) {
				throw new Fail(400, "No e-mail address");
			}
			StringBuilder mail = new StringBuilder("Mail to " + email + ": receipts");
			for (JsonElement ticketId : b.getAsJsonArray("ticketIds")) {
				Ticket ticket = ticket(user, ticketId.getAsInt());
				mail.append(String.format(" | ticket %d %s %s %s-%s NOK %.2f", ticket.id, ticket.name, ticket.registrationNumber, ticket.validFrom, ticket.validTo, ticket.price.fullAmount));
			}
			System.out.println(mail);
			return null;
		}
		default:
			throw new Fail(404, "No endpoint " + method + " /api/" + path);
		}
	}

	String page(HttpExchange x, String method, String path) throws IOException {
		Map<String, String> q = form(x.getRequestURI().getRawQuery());
		switch (method + " " + path) {
		case "GET /terms":
			return Files.readString(DIR.resolve("terms.html"));
		case "GET /privacy":
			return Files.readString(DIR.resolve("privacy.html"));
		case "GET /pages/terminal": {
			Payment payment = found(payments.get(q.get("p")));
			if (q.containsKey("pay")) {
				payments.remove(q.get("p")).done.run();
				throw new Fail(302, "tp://paymentsuccess");
			}
			return Files.readString(DIR.resolve("terminal.html")).replace("{{p}}", q.get("p")).replace("{{amount}}", String.format("%.2f", payment.amount));
		}
		case "GET /pages/cardsetup":
			return Files.readString(DIR.resolve("cardsetup.html")).replace("{{u}}", q.get("u"));
		case "POST /pages/cardsetup": {
			User user = null;
			for (User u : users.values()) {
				if (String.valueOf(u.id).equals(q.get("u"))) {
					user = u;
				}
			}
			found(user);
			Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), UTF_8));
			String number = f.get("number").replaceAll("\\D", "");
			if (number.length() < 12) {
				throw new Fail(400, "Invalid card number");
			}
			Card card = new Card();
			card.expiry = f.get("expiry").trim();
			card.fresh();
			card.id = nextId++;
			card.mask = "**** **** **** " + number.substring(number.length() - 4);
			user.cards.put(card.id, card);
			throw new Fail(302, "tp://setupsuccess/" + card.id);
		}
		default:
			throw new Fail(404, "Not found");
		}
	}
}
