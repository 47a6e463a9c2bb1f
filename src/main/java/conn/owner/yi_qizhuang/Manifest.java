/*
 * Holds the app's custom permission name as a string constant.
 */
package conn.owner.yi_qizhuang;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "conn.owner.yi_qizhuang.permission.JPUSH_MESSAGE";
    }
}
