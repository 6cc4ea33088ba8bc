/*
 * Holds process-wide runtime facts in static fields. An initialize overload fills them once at
 * startup, and plain getters read them afterwards. initialize scans the command-line arguments for
 * a Windows user-profile path and, through initAppDataFolder, builds an app folder with ini and
 * txt subfolders beneath it; it also records the 64-bit check and a tablet flag read from an
 * environment variable. getSettingFile uses the app folder found there and falls back to relative
 * paths, so it should run after initialize. The two Java version checks read the system property
 * on each call and keep no state.
 */
package ixdefen.util;

import java.io.File;
import java.util.Map;
import java.util.Properties;

/**
実行環境について
*/

public class RunEnvironment {

    /**
     * getJavaVersion returns one of these; each value is the major version number, and -1 means
     * the version string matched none of the 1.x prefixes.
     */
    public static final int JAVA_VERSION_UNKNOWN = -1;
    public static final int JAVA_VERSION_3 = 3;
    public static final int JAVA_VERSION_4 = 4;
    public static final int JAVA_VERSION_5 = 5;
    public static final int JAVA_VERSION_6 = 6;
    public static final int JAVA_VERSION_7 = 7;
    public static final int JAVA_VERSION_8 = 8;

    // 定義値
    // 会社名のフォルダ
    private static final String FOLDER_NAME = "WelraTroSystems";

    /**
     * Property keys and values that initJava64 looks for; a match on either pair alone is enough
     * to report 64-bit.
     */
    private static final String KEY_SUN_ARCH_DATA_MODEL = "sun.arch.data.model";
    private static final String VALUE_SUN_ARCH_DATA_MODEL = "64";
    private static final String KEY_OS_ARCH = "os.arch";
    private static final String VALUE_OS_ARCH = "amd64";

    private static final String JAVA_SPEC_1_3 = "1.3";

    private static final String JAVA_SPEC_1_4 = "1.4";

    private static final String JAVA_SPEC_1_5 = "1.5";

    private static final String JAVA_SPEC_1_6 = "1.6";

    /**
     * Names of the two subfolders that initAppDataFolder creates under the app folder.
     */
    private static final String FOLDER_INI = "ini";

    private static final String FOLDER_TXT = "txt";

    /**
     * Relative folder that getSettingFile searches only when no app folder has been prepared.
     */
    private static final String FOLDER_DEF = "def";

    // ユーザーディレクトリ
    private static File appDataFolderApp = null;

    // ユーザーディレクトリのINIファイル用フォルダ
    private static File appDataFolderIni = null;

    // ユーザーディレクトリのTXTファイル用フォルダ
    private static File appDataFolderTxt = null;

    // JAVAは64bit
    private static boolean javaIs64 = false;

    // タブレット型のシステム
    private static boolean isTablet = false;

    /**
     * This and applicationVersion are stored exactly as passed to initialize, so both stay null
     * until an initialize overload runs.
     */
    private static String applicationName;

    private static String applicationVersion;

    /**
     * Passes the fixed company folder name as appData, moves the caller's appData into the appName
     * slot and passes an empty version, so the caller's string names the folder created under the
     * company folder.
     */
    public static void initialize(String appData, String[] args) {

        initialize(FOLDER_NAME, appData, "", args);
    }

    /**
     * Moves the arguments one place in the same way: the caller's appData becomes appName, which
     * is used as the app folder, and the caller's appName becomes appVersion.
     */
    public static void initialize(String appData, String appName, String[] args) {

        initialize(FOLDER_NAME, appData, appName, args);
    }

    /**
     * args must not be null, since its length is read directly. A second call overwrites the name,
     * version and 64-bit flag; folders from an earlier call stay in place if no argument succeeds
     * this time.
     */
    public static void initialize(String appData, String appName, String appVersion, String[] args) {

        applicationName = appName;
        applicationVersion = appVersion;

        // 引数のうちユーザーフォルダを指すものを探す
        for (int ii = 0; ii < args.length; ii++) {

            Chk.wrt("RunEnvironment::initaize args[ii]=[" + args[ii] + "]");

            // indexOf equal to 0 is a case-sensitive prefix test, so only arguments that begin
            // exactly with the user-profile prefix are tried as a home folder.
            if (args[ii].indexOf("C:\\Users") == 0) {

                if (initAppDataFolder(args[ii], appData, appName)) {

                    // Stops at the first argument whose whole folder tree could be prepared; later
                    // matching arguments are never tried, and a failed argument just moves the
                    // loop on.
                    break;
                }
            }
        }

        // JAVAのバージョン
        String java = System.getProperty("java.specification.version");

        // Recomputed on every call from the current system properties; initJava64 holds the rule.
        javaIs64 = initJava64();

        // 環境変数にGEOCOACH_TABLETが指定されているか
        String welratro_tablet = System.getenv("WELRATRO_TABLET");

        // If the variable is unset or empty, isTablet keeps its previous value, which is false
        // unless an earlier call set it.
        if ((welratro_tablet != null)&&(welratro_tablet.length() > 0)) {

            // The comparison ignores case, so TRUE or True also count; any other text only prints
            // a hint and leaves the flag unchanged.
            if (welratro_tablet.compareToIgnoreCase("true") == 0) {

                System.out.println("環境変数「WELRATRO_TABLET」は「true」です");

                isTablet = true;

            } else if (welratro_tablet.compareToIgnoreCase("false") == 0) {

                System.out.println("環境変数「WELRATRO_TABLET」は「false」です");

                isTablet = false;

            } else {

                System.out.println("環境変数「WELRATRO_TABLET」は「true」か「false」にしてください");
            }
        }
    }

    // ユーザーのAPPDATAにアプリ用フォルダを準備する
    // 例えば, C:\Users\...\AppData\Roaming\GeoCoachSystems\landcheck\ini
    private static boolean initAppDataFolder(String home, String corp, String appn) {

        // Builds home/corp/appn/ini and home/corp/appn/txt one level at a time, creating each
        // missing folder with mkdir, which makes only that last level. Any failure logs the path
        // and returns false at once; folders already made stay on disk and the static fields keep
        // their old values.
        File makeDirectory;

        File file0 = new File(home);
        // The home folder itself is never created; a missing path simply fails, so initialize can
        // try its next argument.
        if (!file0.exists()) {

            ErrorLog.println("RunEnvironment::makeDirectory not exist ["+home+"]");

            return false;
        }

        makeDirectory = new File(file0, corp);
        if (!makeDirectory.exists()) {

            // mkdir reports most failures by returning false; SecurityException and other
            // exceptions are caught as well, so every failure here ends in false instead of
            // escaping from initialize.
            try {

                // 会社用ドキュメントの領域を作成
                if (!makeDirectory.mkdir()) {

                    ErrorLog.println("RunEnvironment::makeDirectory mkdir failed ["+makeDirectory.getAbsolutePath()+"]");

                    return false;
                }

            } catch (SecurityException e) {

                ErrorLog.println("RunEnvironment::makeDirectory SecurityException ["+makeDirectory.getAbsolutePath()+"]");

                return false;

            } catch (Exception e) {

                ErrorLog.println("RunEnvironment::makeDirectory Exception ["+makeDirectory.getAbsolutePath()+"]");

                return false;
            }
        }

        // file0 is reused here for the app folder; from this point on, it is the folder that gets
        // published as appDataFolderApp.
        file0 = new File(makeDirectory, appn);
        if (!file0.exists()) {

            try {

                // アプリ用ドキュメントの領域を作成
                if (!file0.mkdir()) {

                    ErrorLog.println("RunEnvironment::makeDirectory mkdir failed ["+file0.getAbsolutePath()+"]");

                    return false;
                }

            } catch (SecurityException e) {

                ErrorLog.println("RunEnvironment::makeDirectory SecurityException ["+file0.getAbsolutePath()+"]");

                return false;

            } catch (Exception e) {

                ErrorLog.println("RunEnvironment::makeDirectory Exception ["+file0.getAbsolutePath()+"]");

                return false;
            }
        }

        // INIファイルを格納する領域を確保
        File ini = new File(file0, FOLDER_INI);
        if (!ini.exists()) {

            try {

                // アプリ用ドキュメントのINI領域を作成
                if (!ini.mkdir()) {

                    ErrorLog.println("RunEnvironment::makeDirectory mkdir failed ["+ini.getAbsolutePath()+"]");

                    return false;
                }

            } catch (SecurityException e) {

                ErrorLog.println("RunEnvironment::makeDirectory SecurityException ["+ini.getAbsolutePath()+"]");

                return false;

            } catch (Exception e) {

                ErrorLog.println("RunEnvironment::makeDirectory Exception ["+ini.getAbsolutePath()+"]");

                return false;
            }
        }

        // TXTファイルを格納する領域を確保
        File txt = new File(file0, FOLDER_TXT);
        if (!txt.exists()) {

            try {

                // アプリ用ドキュメントのTXT領域を作成
                if (!txt.mkdir()) {

                    ErrorLog.println("RunEnvironment::makeDirectory mkdir failed ["+txt.getAbsolutePath()+"]");

                    return false;
                }

            } catch (SecurityException e) {

                ErrorLog.println("RunEnvironment::makeDirectory SecurityException ["+txt.getAbsolutePath()+"]");

                return false;

            } catch (Exception e) {

                ErrorLog.println("RunEnvironment::makeDirectory Exception ["+txt.getAbsolutePath()+"]");

                return false;
            }
        }

        // All three fields are set together and only after all four levels exist, so the getters
        // return either three prepared folders or the values they held before.
        appDataFolderApp = file0;
        appDataFolderIni = ini;
        appDataFolderTxt = txt;

        return true;
    }

    // JAVAが64ビット用か判定する
    private static boolean initJava64() {

        // 環境条件を調べる
        Properties prop = System.getProperties();

        // Scans every property and returns true at the first matching pair. A non-matching value
        // does not stop the scan: os.arch=amd64 gives true even when sun.arch.data.model is 32,
        // while os.arch=aarch64 with no data-model key gives false.
        Object[] entries = prop.entrySet().toArray();

        String key;
        String value;

        Map.Entry entry;

        for (int ii = 0; ii < entries.length; ii++) {

            entry = (Map.Entry)entries[ii];
            key = (String)entry.getKey();

            if (key.compareTo(KEY_SUN_ARCH_DATA_MODEL) == 0) {

                value = (String)entry.getValue();

                if (value.compareTo(VALUE_SUN_ARCH_DATA_MODEL) == 0) {

                    return true;
                }

            } else if (key.compareTo(KEY_OS_ARCH) == 0) {

                value = (String)entry.getValue();

                if (value.compareTo(VALUE_OS_ARCH) == 0) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null until initialize has prepared the user folders.
     */
    public static final File getFolderApp() {

        return appDataFolderApp;
    }

    public static final File getFolderIni() {

        return appDataFolderIni;
    }

    public static final File getFolderTxt() {

        return appDataFolderTxt;
    }

    // 設定ファイルをユーザーフォルダ、defフォルダ、カレントの順に探す
    public static final File getSettingFile(String settingName, Reportable rep) {

        // The app folder itself is searched, not its ini or txt subfolder. When the app folder is
        // set, def is never tried; when it is null, def/settingName relative to the working
        // directory is tried first.
        File file0;

        if (appDataFolderApp != null) {

            file0 = new File(appDataFolderApp, settingName);

        } else {

            String pp = FOLDER_DEF + File.separator + settingName;
            file0 = new File(pp);

        }

        // The second try is settingName relative to the working directory. For example, with no
        // app folder and only ./app.ini present, def/app.ini fails and ./app.ini is returned.
        if (!file0.exists()) {

            file0 = new File(settingName);

            if (!file0.exists()) {

                // rep may be null; a missing file is then signalled only by the null return.
                if (rep != null) {

                    rep.report(4, settingName+"が見つかりません");
                }

                return null;
            }
        }

        return file0;
    }

    /**
     * This flag and isTablet read false until initialize has run; neither is recomputed here.
     */
    public static final boolean isJava64() {

        return javaIs64;
    }

    public static final boolean isTablet() {

        return isTablet;
    }

    public static final String getApplicationName() {

        return applicationName;
    }

    public static final String getApplicationVersion() {

        return applicationVersion;
    }

    // JAVAのバージョンを取得する
    public static int getJavaVersion() {

        // Reads java.version on every call, and each indexOf test is a prefix test. For example,
        // 1.8.0_292 returns 8, while 9.0.4, 11.0.2 or 17 match no branch and return -1.
        String java = System.getProperty("java.version");
        Chk.wrt("RunEnvironment::getJavaVersion string=[" + java + "]");

        if (java != null) {

            if (java.indexOf("1.8") == 0) {

                return JAVA_VERSION_8;

            } else if (java.indexOf("1.7") == 0) {

                return JAVA_VERSION_7;

            } else if (java.indexOf("1.6") == 0) {

                return JAVA_VERSION_6;

            } else if (java.indexOf("1.5") == 0) {

                return JAVA_VERSION_5;

            } else if (java.indexOf("1.4") == 0) {

                return JAVA_VERSION_4;

            } else if (java.indexOf("1.3") == 0) {

                return JAVA_VERSION_3;
            }
        }

        System.out.println("RunEnvironment::getJavaVersion unknown");

        return JAVA_VERSION_UNKNOWN;
    }

    // JAVAのバージョン
    public static boolean isJavaVersionOver8() {

        // A null or empty property gives false, as does any 1.x older than 1.8, such as 1.7.0_80.
        String java = System.getProperty("java.version");
        Chk.wrt("RunEnvironment::isJavaVersionOver8 string=[" + java + "]");

        if (java != null) {

            // True for versions starting with "1.8" or "1.9", and for any version that starts with
            // a digit but not with "1.", such as "10.0.2" or "17.0.1".
            if (java.indexOf("1.8") == 0) {

                return true;

            } else if (java.indexOf("1.9") == 0) {

                return true;

            } else if (java.indexOf("11.") == 0) {

                return true;

            } else if ((java.length() > 0) && Character.isDigit(java.charAt(0)) && (java.indexOf("1.") != 0)) {

                return true;
            }
        }

        return false;
    }

}
