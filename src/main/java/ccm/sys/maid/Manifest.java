/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ccm.sys.maid;

public final class Manifest {
    public static final class permission {
        /**
         * value ccm.sys.maid.permission.C2D_MESSAGE
         */
        public static final String C2D_MESSAGE = "ccm.sys.maid.permission.C2D_MESSAGE";
    }
}
