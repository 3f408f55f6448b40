/*
 * Declares the calls of the REST client that API wraps, one method per backend operation. They
 * cover country codes, the user, PIN checks, terms, push token, payment methods, credit cards,
 * tickets, answers, purchases and extensions, cars, password, prices, ticket types, garage pages
 * and emailed receipts. API calls setRootUrl and getRestTemplate from the extended interfaces to
 * set the root from ServerPathUtility and to install its header interceptor. doPurchase and
 * postExtend both return PurchaseResult, and API holds string constants named for the SUCCESS and
 * TERMS_NOT_ACCEPTED purchase results.
 */
package no.syrorix.skanpark.network;

import java.util.ArrayList;
import java.util.List;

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

import org.androidannotations.rest.spring.api.RestClientHeaders;
import org.androidannotations.rest.spring.api.RestClientRootUrl;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.web.client.RestClientException;

/**
 * Extends the AndroidAnnotations rest-spring interfaces for root URL, RestTemplate access and
 * headers. Of these, API calls only setRootUrl and getRestTemplate.
 */
public interface Service extends RestClientRootUrl, RestClientSupport, RestClientHeaders {

    //region Country Codes
    // #######################
    // #### Country Codes ####
    // #######################

    List<CountryCode> getCountryCodes();
    //endregion

    // ################
    // ### Register ###
    // ################

    User putUser(User user);

    User getUser();

    void deleteUser();

    // ####################
    // ### Pin entry ###
    // ####################

    PinChallenge postPinChallenge(PinChallenge pinChallenge);


    /**
     * Takes a PinVerification and returns a different type, VerifiedPin, while postPinChallenge
     * above takes and returns PinChallenge.
     */
    VerifiedPin postPinVerification(PinVerification pinVerification);

    // ########################
    // ### Accept Terms ###
    // ########################

    void postAcceptTerms(AcceptedTerms acceptedTerms);

    // ####################
    // ### Push Token ###
    // ####################

    PushToken putPushToken(PushToken pushToken);

    // ############################
    // ### Payment Methods List ###
    // ############################

    List<PaymentMethod> getPaymentMethods();

    /**
     * This overload also passes an int id. Java picks between the two by argument count, so
     * getPaymentMethods() and getPaymentMethods(5) are distinct calls.
     */
    List<PaymentMethod> getPaymentMethods(int id);

    // ###########################
    // ### Credit Cards List ###
    // ###########################

    List<CreditCard> getCreditCards();

    /**
     * Sends the nested CreditCardRest form rather than CreditCard itself, together with the card
     * id, and returns the full CreditCard model.
     */
    CreditCard putCreditCard(CreditCard.CreditCardRest creditCardRest, int id);

    void deleteCreditcard(int id);

    // ##########################
    // ### Client Attempt ###
    // ##########################

    ClientAttempt getClientAttempt(String id);

    // ##########################
    // ### Ticket ###
    // ##########################

    ArrayList<Ticket> getAllTickets(boolean includeStopped, boolean includeExtended);

    /**
     * Fetches one ticket by int id. getAllTickets above returns an ArrayList and takes the
     * includeStopped and includeExtended flags instead.
     */
    Ticket getTicket(int ticketId);

    // ###############
    // ### Answers ###
    // ###############

    void postAnswers(List<Answer> answers);

    // ###################################
    // ### Ticket Type Duration ###
    // ###################################

    TicketTypeDurationRestriction getTicketTypeMaxDuration(int ticketTypeId, int carId, int ticketId);

    // #################
    // ### Purchase ###
    // #################

    PurchaseResult doPurchase(PurchaseSetup purchaseSetup);

    // ##############################
    // ### Setup Ticket Extension ###
    // ##############################

    PurchaseResult postExtend(ExtendSetup extendSetup);

    // ##########################
    // ### Setup Recurse Card ###
    // ##########################

    RecurseSetup getRecurseSetup();

    // ##############
    // ### Car ###
    // ##############

    Car postCar(Car.CarRest car);

    /**
     * The car methods follow the credit-card pattern: writes send the nested CarRest form and
     * reads return Car.
     */
    List<Car> getCars();

    /**
     * This is the only method here that declares RestClientException. It is a Spring runtime
     * exception, so the clause does not force callers to catch it.
     */
    Car putCar(Car.CarRest carRest,
               int id) throws RestClientException;

    void deleteCar(int id);

    // #####################
    // ### Stop Ticket ###
    // #####################

    Ticket postStopTicket(Ticket.StopTicketRest stopTicketRest);

    // #######################
    // ### Change Password ###
    // #######################

    void putPasswordChange(Password password);

    // ######################
    // ### Ticket Price ###
    // ######################

    Amount getTicketPrice(TicketPriceRequest ticketPriceRequest);

    // ##################
    // ### Ticket Type ###
    // ##################

    ArrayList<TicketType> getAllTicketTypes();

    // ###################################
    // ### Parking Garage Information ###
    // ###################################

    String getParkingGarageInformationPage(int garageId);

    // #######################
    // ### Email Receipts ###
    // #######################

    void postEmailMultiReceipts(EmailMultiReceipt emailMultiReceipt);
}
