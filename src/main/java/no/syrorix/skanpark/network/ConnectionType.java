/*
 * Collects string constants that read as relative resource paths for the backend, three of them
 * nested under the user segment.
 */
package no.syrorix.skanpark.network;

public class ConnectionType {

    /**
     * Values are lowercase with no leading or trailing slash, so whatever joins them to a root URL
     * must supply the separator.
     */
    public static final String COUNTRY_CODES = "countrycodes";
    public static final String USER = "user";
    public static final String PIN_CHALLENGE = "user/pinchallenge";
    /**
     * The value's wording differs from the name here: verifiedpin, not pinverification. The same
     * holds for acceptedterms, extendedticket and stoppedticket, so go by the literal strings.
     */
    public static final String PIN_VERIFICATION = "user/verifiedpin";
    public static final String ACCEPT_TERMS = "acceptedterms";
    public static final String PUSH_TOKEN = "pushtoken";
    public static final String PAYMENT_METHODS = "paymentmethods";
    public static final String CREDIT_CARD = "creditcard";
    public static final String GEOJSON = "geojson";
    public static final String CLIENT_ATTEMPT = "clientattempt";
    public static final String TICKET = "ticket";
    public static final String ANSWER = "answer";
    public static final String TICKET_TYPE_DURATION = "tickettypeduration";
    public static final String PURCHASE = "purchase";
    public static final String EXTEND_TICKET = "extendedticket";
    public static final String RECURSE_SETUP_URL = "recursetupurl";
    public static final String STOP_TICKET = "stoppedticket";
    public static final String CAR = "car";
    public static final String PASSWORD_CHANGE = "user/password";
    public static final String TICKET_PRICE = "ticketprice";
    public static final String TICKET_TYPE = "tickettype";
    public static final String PARKING_GARAGE_INFO_PAGE = "parkinggarageinformationpage";
    public static final String EMAIL_MULTI_RECEIPT = "emailmultireceipt";

}
