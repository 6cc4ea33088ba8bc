package ixdefen.util;

import java.io.File;
import java.net.URL;

/**The interface for output report.*/
public interface Reportable {
    /**
     * These are category codes for report(int, ...).
     */
    final int NONE = 0;
    final int DEBUG = 1;
    final int SEPARATOR = 2;

    final int REPORT = 3;
    final int WARNING = 4;
    final int GOODNEWS = 5;
    final int ATTENTION = 6;

    /** REPORT (3) の別名 */
    final int LEVEL_03 = REPORT;
    /** WARNING (4) の別名 */
    final int LEVEL_04 = WARNING;

    /**
     * The same codes under the names some checks use: a title line and an error line.
     */
    final int LEVEL_3_TITLE = REPORT;
    final int LEVEL_4_ERROR = WARNING;

    /**
     * SIZE is 7, one past the highest code. A new category must come before it or extend it.
     */
    final int SIZE = ATTENTION + 1;

    public void report(String message);
    public void report(int category, String message);
    public void report(int category, int resultCategory, String message);

    public void reportOpen(File reportFile, String charset);
    public void reportOpen(URL reportUrl, String charset);
    public void reportSave(File reportFile, String charset);

    public void showLastRow();
}
