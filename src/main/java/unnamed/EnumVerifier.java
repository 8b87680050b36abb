/*
 * Checks whether an int is a valid number for one of eight code enums, choosing the enum by the
 * kind byte. The eight shared instances cover kinds 0 to 7.
 */
package unnamed;

public final class EnumVerifier implements EnumValueVerifier {
	public static final EnumVerifier VERIFIER_0 = new EnumVerifier((byte) 0);
	public static final EnumVerifier VERIFIER_1 = new EnumVerifier((byte) 1);
	public static final EnumVerifier VERIFIER_2 = new EnumVerifier((byte) 2);
	public static final EnumVerifier VERIFIER_3 = new EnumVerifier((byte) 3);
	public static final EnumVerifier VERIFIER_4 = new EnumVerifier((byte) 4);
	public static final EnumVerifier VERIFIER_5 = new EnumVerifier((byte) 5);
	public static final EnumVerifier VERIFIER_6 = new EnumVerifier((byte) 6);
	public static final EnumVerifier VERIFIER_7 = new EnumVerifier((byte) 7);
	
	public final byte kind;
	
	public EnumVerifier(byte kind) {
		this.kind = kind;
	}
	
	@Override
	public final boolean isInRange(int i) {
		switch (kind) {
			case 0: return EventCode.forNumber(i) != null;
			case 1: return ReasonCode.forNumber(i) != null;
			case 2: return TypeCode.forNumber(i) != null;
			case 3: return StateCode.forNumber(i) != null;
			case 4: return ModeCode.forNumber(i) != null;
			case 5: return KindCode.forNumber(i) != null;
			case 6: return LevelCode.forNumber(i) != null;
			// Any kind outside 0 to 6, not only 7, lands here. For example, new
			// EnumVerifier((byte) 9) checks against StageCode.
			default: return StageCode.forNumber(i) != null;
		}
	}
}
