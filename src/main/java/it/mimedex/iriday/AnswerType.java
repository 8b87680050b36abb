/*
 * Maps integer codes 0 to 3 to answer outcomes and maps each outcome to a three-state correctness
 * flag. get returns OPEN_ANSWER for any unknown code, and isCorrect returns null for NO_ANSWER and
 * OPEN_ANSWER, where no right or wrong verdict applies.
 */
package it.mimedex.iriday;

import unnamed.DebugLog;

public enum AnswerType {
	
	NO_ANSWER(0),
	ERROR(1),
	OPEN_ANSWER(2),
	CORRECT(3);
	
	int id;
	
	AnswerType(int id) {
		
		this.id = id;
	}
	
	public static AnswerType get(int id) {
		
		switch (id) {
		case 0:
			return NO_ANSWER;

		case 1:
			return ERROR;

		case 2:
			return OPEN_ANSWER;
			
		case 3:
			return CORRECT;

		default: {
			
			int level = DebugLog.DEFAULT_FLAG;
			
			return OPEN_ANSWER;
		}
		}
	}
	
	public Boolean isCorrect() {

		switch (this) {
			
		case NO_ANSWER:
			return null;
		case ERROR:
			return false;
		case OPEN_ANSWER:
			return null;
		case CORRECT:
			return true;
		default:
			return null;
		}
	}
}
