/*
 * Implements Service with one RestTemplate.exchange call per endpoint. Each URL is rootUrl
 * followed by a ConnectionType path, and each request is built by entity. entity copies the stored
 * headers and the current authentication into every request, so setHeader and the three auth
 * setters affect all later calls. Trailing exchange arguments fill the {…} path and query
 * variables in order. Methods that return nothing pass null as the response type, so no reply body
 * is decoded.
 */
package no.syrorix.skanpark.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.skanpark.model.AcceptedTerms;
import no.syrorix.skanpark.model.Amount;
import no.syrorix.skanpark.model.Answer;
import no.syrorix.skanpark.model.Car;
import no.syrorix.skanpark.model.ClientAttempt;
import no.syrorix.skanpark.model.CountryCode;
import no.syrorix.skanpark.model.CreditCard;
import no.syrorix.skanpark.model.EmailMultiReceipt;
import no.syrorix.skanpark.model.ExtendSetup;
import no.syrorix.skanpark.model.Password;
import no.syrorix.skanpark.model.PaymentMethod;
import no.syrorix.skanpark.model.PinChallenge;
import no.syrorix.skanpark.model.PinVerification;
import no.syrorix.skanpark.model.PurchaseResult;
import no.syrorix.skanpark.model.PurchaseSetup;
import no.syrorix.skanpark.model.PushToken;
import no.syrorix.skanpark.model.RecurseSetup;
import no.syrorix.skanpark.model.Ticket;
import no.syrorix.skanpark.model.TicketPriceRequest;
import no.syrorix.skanpark.model.TicketType;
import no.syrorix.skanpark.model.TicketTypeDurationRestriction;
import no.syrorix.skanpark.model.User;
import no.syrorix.skanpark.model.VerifiedPin;
import no.syrorix.skanpark.network.java.util.ArrayList_Ticket;
import no.syrorix.skanpark.network.java.util.ArrayList_TicketType;
import no.syrorix.skanpark.network.java.util.List_Car;
import no.syrorix.skanpark.network.java.util.List_CountryCode;
import no.syrorix.skanpark.network.java.util.List_CreditCard;
import no.syrorix.skanpark.network.java.util.List_PaymentMethod;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class Service_ implements Service {
	
	/**
	 * Starts empty, so until setRootUrl runs each URL is just the ConnectionType path.
	 */
	private String rootUrl;
	private RestTemplate restTemplate;
	/**
	 * entity copies this map into every request. Entries are only overwritten by setHeader with
	 * the same name and never removed.
	 */
	private HashMap<String, String> availableHeaders = new HashMap<String, String>();
	private HashMap<String, String> availableCookies = new HashMap<String, String>();
	/**
	 * Null means no Authorization header is sent. setAuthentication, setHttpBasicAuth and
	 * setBearerAuth each replace the previous value.
	 */
	private HttpAuthentication authentication;
	
	public Service_(Context context) {
		rootUrl = "";
		restTemplate = new RestTemplate();
		// Uses the shared Gson from GsonSingleton, so every JSON body here goes through the same
		// Gson object.
		GsonHttpMessageConverter gsonConverter = new GsonHttpMessageConverter(GsonSingleton.getInstance());
		// Accepts both plain JSON and the API's versioned JSON media type, so replies labelled
		// with either type are decoded by Gson.
		gsonConverter.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON, MediaType.parseMediaType(API.MEDIA_TYPE_JSON_VERSION_2)));
		// Clearing first drops RestTemplate's default converters, leaving only the two added
		// below. RestTemplate uses the first converter that can handle a type, so String results
		// go to the string converter ahead of Gson.
		restTemplate.getMessageConverters().clear();
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		restTemplate.getMessageConverters().add(gsonConverter);
	}
	
	/**
	 * Headers given to setHeader go out on this and every later call.
	 */
	private HttpEntity<Object> entity(Object body) {
		// A new HttpHeaders for each call, so nothing set on one request carries over into the
		// next.
		HttpHeaders httpHeaders = new HttpHeaders();
		for (Map.Entry<String, String> header : availableHeaders.entrySet()) {
			// set replaces any earlier value, so each name carries one value.
			httpHeaders.set(header.getKey(), header.getValue());
		}
		// Authorization is written after the custom headers, so it overrides an Authorization
		// entry stored with setHeader.
		if (authentication != null) {
			httpHeaders.setAuthorization(authentication);
		}
		// A null body gives a request with headers only, as the GET and DELETE calls use.
		return new HttpEntity<Object>(body, httpHeaders);
	}
	
	@Override
	public List<CountryCode> getCountryCodes() {
		// A class literal cannot name List<CountryCode>, so the response type is List_CountryCode,
		// which the return shows is a List<CountryCode>. Gson decodes the JSON array into it.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.COUNTRY_CODES), HttpMethod.GET, entity(null), List_CountryCode.class).getBody();
	}
	
	@Override
	public User putUser(User u) {
		// PUT sends the user as JSON and returns the user object decoded from the reply.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.USER), HttpMethod.PUT, entity(u), User.class).getBody();
	}
	
	@Override
	public User getUser() {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.USER), HttpMethod.GET, entity(null), User.class).getBody();
	}
	
	@Override
	public void deleteUser() {
		// With a null response type no body is read and nothing is returned. An error status still
		// goes to the template's error handler.
		restTemplate.exchange(rootUrl.concat(ConnectionType.USER), HttpMethod.DELETE, entity(null), null);
	}
	
	@Override
	public PinChallenge postPinChallenge(PinChallenge p) {
		// The same PinChallenge type is sent as the body and decoded from the reply.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.PIN_CHALLENGE), HttpMethod.POST, entity(p), PinChallenge.class).getBody();
	}
	
	@Override
	public VerifiedPin postPinVerification(PinVerification p) {
		// The reply is decoded into VerifiedPin, which carries the user id.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.PIN_VERIFICATION), HttpMethod.POST, entity(p), VerifiedPin.class).getBody();
	}
	
	@Override
	public void postAcceptTerms(AcceptedTerms a) {
		restTemplate.exchange(rootUrl.concat(ConnectionType.ACCEPT_TERMS), HttpMethod.POST, entity(a), null);
	}
	
	@Override
	public PushToken putPushToken(PushToken pushToken) {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.PUSH_TOKEN), HttpMethod.PUT, entity(pushToken), PushToken.class).getBody();
	}
	
	@Override
	public List<PaymentMethod> getPaymentMethods() {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.PAYMENT_METHODS), HttpMethod.GET, entity(null), List_PaymentMethod.class).getBody();
	}
	
	@Override
	public List<PaymentMethod> getPaymentMethods(int id) {
		// {id} is a URI template variable, so getPaymentMethods(5) requests the payment-methods
		// path followed by /5.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.PAYMENT_METHODS + "/{id}"), HttpMethod.GET, entity(null), List_PaymentMethod.class, id).getBody();
	}
	
	@Override
	public List<CreditCard> getCreditCards() {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.CREDIT_CARD), HttpMethod.GET, entity(null), List_CreditCard.class).getBody();
	}
	
	@Override
	public CreditCard putCreditCard(CreditCard.CreditCardRest creditCardRest, int id) {
		// The body is the CreditCard.CreditCardRest form, but the reply is decoded as a full
		// CreditCard.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.CREDIT_CARD + "/{id}"), HttpMethod.PUT, entity(creditCardRest), CreditCard.class, id).getBody();
	}
	
	@Override
	public void deleteCreditcard(int id) {
		restTemplate.exchange(rootUrl.concat(ConnectionType.CREDIT_CARD + "/{id}"), HttpMethod.DELETE, entity(null), null, id);
	}
	
	@Override
	public ClientAttempt getClientAttempt(String id) {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.CLIENT_ATTEMPT + "/{id}"), HttpMethod.GET, entity(null), ClientAttempt.class, id).getBody();
	}
	
	@Override
	public ArrayList<Ticket> getAllTickets(boolean includeStopped, boolean includeExtended) {
		// Booleans are expanded as text: getAllTickets(true, false) adds
		// includeStopped=true&includeExtended=false to the ticket path.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.TICKET + "?includeStopped={includeStopped}&includeExtended={includeExtended}"), HttpMethod.GET, entity(null), ArrayList_Ticket.class, includeStopped, includeExtended).getBody();
	}
	
	@Override
	public Ticket getTicket(int ticketId) {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.TICKET + "/{ticketId}"), HttpMethod.GET, entity(null), Ticket.class, ticketId).getBody();
	}
	
	@Override
	public void postAnswers(List<Answer> answers) {
		// The whole list is sent as a single JSON array.
		restTemplate.exchange(rootUrl.concat(ConnectionType.ANSWER), HttpMethod.POST, entity(answers), null);
	}
	
	@Override
	public TicketTypeDurationRestriction getTicketTypeMaxDuration(int ticketTypeId, int carId, int ticketId) {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.TICKET_TYPE_DURATION + "?organisationId={ticketTypeId}&startTime={carId}&garageId={ticketId}"), HttpMethod.GET, entity(null), TicketTypeDurationRestriction.class, ticketTypeId, carId, ticketId).getBody();
	}
	
	@Override
	public PurchaseResult doPurchase(PurchaseSetup purchaseSetup) {
		// Purchase and extend both reply with a PurchaseResult.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.PURCHASE), HttpMethod.POST, entity(purchaseSetup), PurchaseResult.class).getBody();
	}
	
	@Override
	public PurchaseResult postExtend(ExtendSetup extendSetup) {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.EXTEND_TICKET), HttpMethod.POST, entity(extendSetup), PurchaseResult.class).getBody();
	}
	
	@Override
	public RecurseSetup getRecurseSetup() {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.RECURSE_SETUP_URL), HttpMethod.GET, entity(null), RecurseSetup.class).getBody();
	}
	
	@Override
	public Car postCar(Car.CarRest car) {
		// Posts the CarRest form and reads back a full Car.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.CAR), HttpMethod.POST, entity(car), Car.class).getBody();
	}
	
	@Override
	public List<Car> getCars() {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.CAR), HttpMethod.GET, entity(null), List_Car.class).getBody();
	}
	
	@Override
	public Car putCar(Car.CarRest carRest, int id) throws RestClientException {
		// RestClientException is unchecked, so this declaration does not change callers. exchange
		// can throw it from any method here.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.CAR + "/{id}"), HttpMethod.PUT, entity(carRest), Car.class, id).getBody();
	}
	
	@Override
	public void deleteCar(int id) {
		restTemplate.exchange(rootUrl.concat(ConnectionType.CAR + "/{id}"), HttpMethod.DELETE, entity(null), null, id);
	}
	
	@Override
	public Ticket postStopTicket(Ticket.StopTicketRest s) {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.STOP_TICKET), HttpMethod.POST, entity(s), Ticket.class).getBody();
	}
	
	@Override
	public void putPasswordChange(Password p) {
		restTemplate.exchange(rootUrl.concat(ConnectionType.PASSWORD_CHANGE), HttpMethod.PUT, entity(p), null);
	}
	
	@Override
	public Amount getTicketPrice(TicketPriceRequest ticketPriceRequest) {
		// Only reads a price, but uses POST with TicketPriceRequest as the JSON body.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.TICKET_PRICE), HttpMethod.POST, entity(ticketPriceRequest), Amount.class).getBody();
	}
	
	@Override
	public ArrayList<TicketType> getAllTicketTypes() {
		return restTemplate.exchange(rootUrl.concat(ConnectionType.TICKET_TYPE), HttpMethod.GET, entity(null), ArrayList_TicketType.class).getBody();
	}
	
	@Override
	public String getParkingGarageInformationPage(int garageId) {
		// A String response type is handled by the string converter, which comes first, so the
		// page arrives as raw text rather than parsed JSON.
		return restTemplate.exchange(rootUrl.concat(ConnectionType.PARKING_GARAGE_INFO_PAGE + "/{garageId}"), HttpMethod.GET, entity(null), String.class, garageId).getBody();
	}
	
	@Override
	public void postEmailMultiReceipts(EmailMultiReceipt emailMultiReceipt) {
		restTemplate.exchange(rootUrl.concat(ConnectionType.EMAIL_MULTI_RECEIPT), HttpMethod.POST, entity(emailMultiReceipt), null);
	}
	
	@Override
	public String getRootUrl() {
		return rootUrl;
	}
	
	@Override
	public void setRootUrl(String rootUrl) {
		// Every later call prepends this value exactly as given, with no slash added between it
		// and the path.
		this.rootUrl = rootUrl;
	}
	
	@Override
	public RestTemplate getRestTemplate() {
		return restTemplate;
	}
	
	@Override
	public void setRestTemplate(RestTemplate restTemplate) {
		// A replacement template does not get the converters set up by the constructor; it keeps
		// whatever converters it already has.
		this.restTemplate = restTemplate;
	}
	
	@Override
	public String getCookie(String name) {
		return availableCookies.get(name);
	}
	
	@Override
	public void setCookie(String name, String value) {
		availableCookies.put(name, value);
	}
	
	@Override
	public String getHeader(String name) {
		return availableHeaders.get(name);
	}
	
	@Override
	public void setHeader(String name, String value) {
		// Setting an existing name again overwrites its value. The header then goes out on all
		// later calls.
		availableHeaders.put(name, value);
	}
	
	@Override
	public void setAuthentication(HttpAuthentication auth) {
		this.authentication = auth;
	}
	
	@Override
	public void setHttpBasicAuth(String user, String password) {
		// Replaces any bearer or custom authentication set earlier.
		authentication = new HttpBasicAuthentication(user, password);
	}
	
	@Override
	public void setBearerAuth(String token) {
		// An anonymous HttpAuthentication whose header value is the word Bearer, a space and the
		// token; token abc gives "Bearer abc".
		authentication = new HttpAuthentication() {
			@Override
			public String getHeaderValue() {
				return "Bearer " + token;
			}
		};
	}
	
}
