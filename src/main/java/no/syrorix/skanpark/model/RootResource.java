/*
 * Aggregate of the account data the app works from: user, cars, tickets, ticket types, credit
 * cards, a setup object and a GeoJSON feature collection. List getters never return null; a
 * missing list becomes a fresh empty list each call, so edits made to that returned list are not
 * stored back.
 */
package no.syrorix.skanpark.model;

import com.cocoahero.android.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RootResource {
	private List<TicketType> ticketTypes;
	private User user;
	private List<Car> cars;
	private List<Ticket> tickets;
	private List<CreditCard> creditCards;
	private RecurseSetup setup;
	private FeatureCollection geoJSON;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Car> getCars() {
		return cars == null ? new ArrayList<Car>() : cars;
	}

	public void setCars(List<Car> cars) {
		this.cars = cars;
	}

	public List<TicketType> getTicketTypes() {
		return ticketTypes == null ? new ArrayList<TicketType>() : ticketTypes;
	}

	/**
	 * Keeps the caller's list and sorts it in place by name through TicketType.compareTo, so
	 * getTicketTypes returns types in ascending name order; a null argument makes the sort throw.
	 */
	public void setTicketTypes(List<TicketType> ticketTypes) {
		this.ticketTypes = ticketTypes;

		Collections.sort(ticketTypes);
	}

	public List<CreditCard> getCreditCards() {
		return creditCards == null ? new ArrayList<CreditCard>() : creditCards;
	}

	public void setCreditCards(List<CreditCard> creditCards) {
		this.creditCards = creditCards;
	}

	public List<Ticket> getTickets() {
		return tickets == null ? new ArrayList<Ticket>() : tickets;
	}

	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
	}

	public RecurseSetup getRecursiveSetup() {
		return setup;
	}

	public void setRecursiveSetup(RecurseSetup setup) {
		this.setup = setup;
	}

	public void setGeoJSON(FeatureCollection geoJSON) {
		this.geoJSON = geoJSON;
	}

	public FeatureCollection getGeoJSON() {
		return geoJSON;
	}

}
