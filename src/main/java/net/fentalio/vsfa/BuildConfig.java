package net.fentalio.vsfa;

public final class BuildConfig
{
    /**
     * Boolean indicating if the app is in debug mode or not.
     */
    public static final boolean DEBUG = false;

    /**
     * The application's package name.
     */
    public static final String APPLICATION_ID = "net.fentalio.sfa";

    /**
     * The build type's name.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * The "flavor" string to apply (or null).
     */
    public static final String FLAVOR = "jML_AI2FangXiaoAiLenz";

    public static final String FLAVOR_default = "jML_AI2";
    public static final String FLAVOR_server = "FangXiao";
    public static final String FLAVOR_ai = "AiLenz";

    public static final int VERSION_CODE = 14618;
    public static final String VERSION_NAME = "4.1.14618(JML.AI2)";

    public  static final Boolean IS_DEV_FOR_BX = false;
    public  static final Boolean IS_DEV_FOR_BX_SFA = false ||IS_DEV_FOR_BX ;
    public static final Boolean IS_DEV_FOR_BX_TGB = false ||IS_DEV_FOR_BX_SFA;
    public  static final Boolean IS_DEV_FOR_JML = true;
    public  static final Boolean IS_DEV_FOR_JMLJXS = false ||IS_DEV_FOR_BX_TGB;
    public  static final Boolean IS_DEV_FOR_JMLMF = false ||IS_DEV_FOR_JMLJXS;
    public  static final Boolean IS_DEV_FOR_JMLMP = false ||IS_DEV_FOR_JMLMF;
    public  static final Boolean IS_DEV_FOR_JMLMP_JXS = false ||IS_DEV_FOR_JMLMP;
    public  static final Boolean IS_DEV_FOR_JML_AI2 = false || IS_DEV_FOR_JML;
    public  static final Boolean IS_DEV_FOR_LH = false ||IS_DEV_FOR_JMLMP_JXS ;
    public  static final Boolean IS_DEV_FOR_Server90 = false ||IS_DEV_FOR_LH;
    public  static final Boolean IS_DEV_FOR_Server_SFA_FangXiao = false ||IS_DEV_FOR_JML_AI2;
    public  static final Boolean IS_DEV_FOR_WeiLongCx = false ||IS_DEV_FOR_Server90;
}
