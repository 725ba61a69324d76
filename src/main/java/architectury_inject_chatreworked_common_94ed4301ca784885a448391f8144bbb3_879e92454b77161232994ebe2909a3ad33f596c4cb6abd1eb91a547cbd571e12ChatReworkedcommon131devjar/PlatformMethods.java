/*
 * Returns the fixed loader target string "neoforge"; the method has no inputs or state.
 */
package architectury_inject_chatreworked_common_94ed4301ca784885a448391f8144bbb3_879e92454b77161232994ebe2909a3ad33f596c4cb6abd1eb91a547cbd571e12ChatReworkedcommon131devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
