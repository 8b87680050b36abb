/*
 * Maps stored integer codes 0 to 3 to answer outcomes, and reduces an outcome to a three-state
 * correctness flag.
 */
package it.mimedex.iriday;

import unnamed.DebugLog;
import unnamed.Lock2;

public enum AnswerResult {
    NO_ANSWER(0), ERROR(1), OPEN_ANSWER(2), CORRECT(3);

    int id;

    AnswerResult(int id_) {
        id = id_;
    }

    /**
     * Any code outside 0 to 3 falls back to OPEN_ANSWER instead of failing.
     */
    public static AnswerResult get(int id) {
        switch (id) {
            case 0:
                return NO_ANSWER;
            case 1:
                return ERROR;
            case 2:
                return OPEN_ANSWER;
            case 3:
                return CORRECT;
        }

        Lock2 lock = DbSchema.ownerLockA;
        int level = DebugLog.DEFAULT_FLAG;

        return OPEN_ANSWER;
    }

    /**
     * NO_ANSWER and OPEN_ANSWER give null, so callers must handle the undecided case as well as
     * true and false.
     */
    public Boolean isCorrect() {
        switch (this) {
            case CORRECT:
                return true;
            case ERROR:
                return false;
            default:
                return null;
        }
    }

}
