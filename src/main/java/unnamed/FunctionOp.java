/*
 * A single two-argument function class whose behaviour is chosen by kind, with shared instances
 * for kinds 0 through 6. apply switches on kind. Kind 0 joins an element's text onto a
 * comma-separated string. Kind 1 re-inserts an element into a set while keeping any Interceptor
 * entry outermost. Kind 2 and the default add the element through plus. Kinds 3 through 6 return
 * their first argument or null, casting the second only to enforce its type.
 */
package unnamed;

public final class FunctionOp extends ArityLambda implements BiFunction {
    /**
     * Shared instances for kinds 0 to 6; each behaves as the matching case in apply.
     */
    public static final FunctionOp STRING_JOIN = new FunctionOp(0);
    public static final FunctionOp ENTRY_INSERT = new FunctionOp(1);
    public static final FunctionOp DELEGATE = new FunctionOp(2);
    public static final FunctionOp CONST_TRUE = new FunctionOp(3);
    public static final FunctionOp IDENTITY = new FunctionOp(4);
    public static final FunctionOp NULL_CHECK = new FunctionOp(5);
    public static final FunctionOp PASS_THROUGH = new FunctionOp(6);
    public final int kind;

    /**
     * This constructor fixes kind at 7, which apply handles in its default branch, the same way as
     * kind 2.
     */
    public FunctionOp(VariantTag tag) {
        super(2);
        this.kind = 7;
    }

    @Override
    public final Object apply(Object x, Object y) {
        switch (this.kind) {
            case 0: {
                String text = (String) x;
                Entity element = (Entity) y;
                text.getClass();
                element.getClass();
                // Example: joining "a" with element b gives "a, b", while an empty string yields
                // just b's text. The getClass calls throw NullPointerException on null arguments.
                return text.length() == 0 ? element.toString() : new StringBuilder(text).append(", ").append(element).toString();
            }
            case 1: {
                ElementSet acc = (ElementSet) x;
                Entity element = (Entity) y;
                ElementSet result = element;
                acc.getClass();
                result.getClass();
                // Any entry with the element's key is removed first, so a duplicate key is
                // replaced rather than added twice. An empty remainder returns the element alone.
                ElementSet rest = acc.minus(element.getKey());
                EmptySet empty = EmptySet.INSTANCE;
                if (rest != empty) {
                    InterceptorKey key = InterceptorKey.KEY;
                    // When an Interceptor is present it is pulled out and rebuilt as the outer
                    // CombinedSet, so it stays first. For rest {I, A}, inserting E gives
                    // CombinedSet(I, CombinedSet(E, A)).
                    Interceptor interceptor = (Interceptor) rest.find(key);
                    if (interceptor == null) {
                        result = new CombinedSet(element, rest);
                    } else {
                        ElementSet remaining = rest.minus(key);
                        if (remaining == empty) {
                            result = new CombinedSet(interceptor, result);
                        } else {
                            result = new CombinedSet(interceptor, new CombinedSet(element, remaining));
                        }
                    }
                }
                return result;
            }
            case 2:
                return ((ElementSet) x).plus((Entity) y);
            case 3: {
                Boolean flag = (Boolean) x;
                flag.booleanValue();
                Entity element = (Entity) y;
                return flag;
            }
            case 4: {
                Entity element = (Entity) y;
                return x;
            }
            case 5:
                // Only a null first argument is accepted; anything else goes to
                // ExceptionHelper.throwClassCastException.
                if (x == null) {
                    Entity element = (Entity) y;
                } else {
                    ExceptionHelper.throwClassCastException();
                }
                return null;
            case 6: {
                ContextState state = (ContextState) x;
                Entity element = (Entity) y;
                return state;
            }
            default:
                return ((ElementSet) x).plus((Entity) y);
        }
    }

    /**
     * Passes 2 to ArityLambda, matching the two parameters of apply.
     */
    public FunctionOp(int kind) {
        super(2);
        this.kind = kind;
    }
}
