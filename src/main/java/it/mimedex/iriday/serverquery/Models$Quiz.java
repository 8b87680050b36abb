/*
 * Quiz definition; questionsNumber, the period fields and uniqueDateTimestamp are boxed and may be
 * null.
 */
package it.mimedex.iriday.serverquery;

public class Models$Quiz {
    public int _id;
    public int evaluationTypologyId;
    public int quizStartTypologyId;
    public Integer questionsNumber;

    public Integer periodNumber;
    public Integer periodId;

    public Integer uniqueDateTimestamp;
}
