package no.syrorix.skanpark.model;

import java.io.Serializable;

/**
 * JSON model for REST call.
 */
public class AcceptedTerms implements Serializable {
}
