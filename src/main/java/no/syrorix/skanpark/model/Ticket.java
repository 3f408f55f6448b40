/*
 * Gson-mapped parking ticket as sent by the server, with helpers that interpret it. Date fields
 * arrive as strings and are parsed on every call through FormatTools.convertServerDate, with parse
 * failures turned into MissingDateException. isActive combines the valid-to date with the server's
 * hasExpired flag, and the static helpers filter or search a list of tickets.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import no.syrorix.skanpark.exception.MissingDateException;
import no.syrorix.skanpark.util.FormatTools;

public class Ticket implements Serializable {
	@SerializedName("id")
	private int mTicketId;
	@SerializedName("name")
	private String name;
	@SerializedName("typeId")
	private int mTypeId;
	@SerializedName("duration")
	private int mDuration;
	@SerializedName("isStoppable")
	private boolean isStoppable;
	@SerializedName("isExtendable")
	private boolean isExtendable;
	@SerializedName("userId")
	private int mUserId;
	@SerializedName("registrationNumber")
	private String mRegistrationNumber;
	@SerializedName("creditcardMask")
	private String mCreditcardMask;
	@SerializedName("purchaseTime")
	private String mPurchaseTime;
	@SerializedName("validFrom")
	private String mValidFrom;
	@SerializedName("validTo")
	private String mValidTo;
	@SerializedName("issuer")
	private Issuer mIssuer;
	@SerializedName("hasExpired")
	private boolean hasExpired;
	@SerializedName("price")
	private Price price;
	@SerializedName("paymentMethod")
	private String mPaymentMethod;
	@SerializedName("mobile")
	private MobileData mMobileData;
	@SerializedName("companyId")
	private int mCompanyId;
	@SerializedName("additionalInformation")
	private String additionalInformation;

	public int getTicketId() {
		return mTicketId;
	}

	/**
	 * Substitutes "?" when the server sent no name.
	 */
	public String getName() {
		return name == null ? "?" : name;
	}

	public String getPurchaseTimeString() {
		return mPurchaseTime;
	}

	/**
	 * A ParseException from the server string becomes MissingDateException so callers handle one
	 * checked type; the valid-to and valid-from getters below wrap it the same way.
	 */
	public Date getPurchaseDate() throws MissingDateException {
		try {
			return FormatTools.convertServerDate(getPurchaseTimeString());
		} catch (ParseException e) {
			throw new MissingDateException("Ticket has no 'purchase' date");
		}
	}

	public String getValidTo() {
		return mValidTo;
	}

	public String getValidFrom() {
		return mValidFrom;
	}

	public Date getValidToDate() throws MissingDateException {
		try {
			return FormatTools.convertServerDate(getValidTo());
		} catch (ParseException e) {
			throw new MissingDateException("Ticket has no 'valid to' date");
		}
	}

	public Date getValidFromDate() throws MissingDateException {
		try {
			return FormatTools.convertServerDate(getValidFrom());
		} catch (ParseException e) {
			throw new MissingDateException("Ticket has no 'valid from' date");
		}
	}

	public int getTypeId() {
		return mTypeId;
	}

	/**
	 * Maps null to an empty string and upper-cases the rest, e.g. "ab123" becomes "AB123".
	 */
	public String getRegistrationNumber() {
		return mRegistrationNumber == null ? "" : mRegistrationNumber.toUpperCase();
	}

	public int getDuration() {
		return mDuration;
	}

	/**
	 * Returns a new list holding, in input order, the tickets for which isActive is true; the
	 * input list is left unchanged.
	 */
	public static List<Ticket> getActiveTickets(List<Ticket> tickets) {
		List<Ticket> activeTickets = new ArrayList<Ticket>();
		for (Ticket ticket : tickets) {
			if (ticket.isActive()) {
				activeTickets.add(ticket);
			}
		}
		return activeTickets;
	}

	public Issuer getIssuer() {
		return mIssuer;
	}

	public StopTicketRest getStopTicketRest() {
		return new StopTicketRest(mTicketId);
	}

	/**
	 * Active means the valid-to time is after now and hasExpired is false. If the valid-to date is
	 * missing or unparsable the exception is swallowed and only hasExpired decides, so such a
	 * ticket stays active until the server flags it. Example: valid-to one minute ahead with
	 * hasExpired false gives true; a past valid-to or hasExpired true gives false.
	 */
	public boolean isActive() {
		Date now = Calendar.getInstance().getTime();
		boolean active = true;
		try {
			active = getValidToDate().after(now);
		} catch (MissingDateException e) {}

		if (hasExpired || !active) {
			active = false;
		}
		return active;
	}

	public String getPaymentMethod() {
		return mPaymentMethod;
	}

	public boolean isStoppable() {
		return isStoppable;
	}

	public boolean isExtendable() {
		return isExtendable;
	}

	/**
	 * Linear search returning the first ticket with the given id, or null when none matches.
	 */
	public static Ticket getTicketById(List<Ticket> tickets, int ticketId) {
		for (Ticket ticket : tickets) {
			if (ticket.getTicketId() == ticketId) {
				return ticket;
			}
		}
		return null;
	}

	public Price getPrice() {
		return price;
	}

	/**
	 * Request body carrying only the ticket id, serialized as "ticketId".
	 */
	public static class StopTicketRest {

		@SerializedName("ticketId")
		private int mTicketId;

		public StopTicketRest(int ticketId) {
			this.mTicketId = ticketId;
		}
	}

}
