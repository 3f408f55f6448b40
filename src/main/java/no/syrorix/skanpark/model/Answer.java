/*
 * Gson request body pairing a question id with its answer text; the id is serialized under the
 * "questionId" key.
 */
package no.syrorix.skanpark.model;

import com.google.gson.annotations.SerializedName;

/**
 * JSON model for REST call.
 */
public class Answer {

  @SerializedName("questionId")
  private int id;

  @SerializedName("answer")
  private String answer;

  public Answer(int id, String answer) {
    this.id = id;
    this.answer = answer;
  }
}
