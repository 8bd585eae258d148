package net.fentalio.vsfa;

public final class Manifest {
    public static final class permission {
        /**
         * The value must equal the declared permission name exactly, because checks compare the
         * full string.
         */
        public static final String sfa = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.net.azyk.sfa";
    }
}
