/*
 * Holds the C2D_MESSAGE permission name as a string constant for code to reference.
 */
package horoscope.rashifal.risingmaker.dwivedi.sandeep.rashifal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "horoscope.rashifal.examplemaker.examplename.rashifal.permission.C2D_MESSAGE";
    }
}
