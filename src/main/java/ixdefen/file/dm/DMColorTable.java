/*
 * Holds the display colours for classification codes 0 to 9999, with a separate 2D and 3D colour
 * per code, each kept both as an AWT Color and as a Color3f. The constructor fills every code with
 * defaults: dark gray for 2D and light gray for 3D. initialize then overwrites code ranges from
 * CSV rows, so it must run after construction and before lookups for the file's colours to appear.
 * The getters index these arrays directly and fall back to the same defaults for out-of-range
 * codes.
 */
package ixdefen.file.dm;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

import javax.vecmath.Color3f;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

public class DMColorTable extends FileColor {

    /**
     * Array size and exclusive upper bound for codes; valid indices are 0 to 9999.
     */
    private static final int MAX_CODE = 10000;

    private final Color3f[] color3f2D = new Color3f[MAX_CODE];
    private final Color3f[] color3f3D = new Color3f[MAX_CODE];
    private final Color[] color2D = new Color[MAX_CODE];
    private final Color[] color3D = new Color[MAX_CODE];

    /**
     * Pre-fills every slot, so a code the CSV never mentions, including code 0, still returns a
     * default colour rather than null.
     */
    public DMColorTable() {
        for (int i = 0; i < MAX_CODE; i++) {
            color3f2D[i] = color3f_darkgray;
            color3f3D[i] = color3f_lightgray;
            color2D[i] = color_darkgray;
            color3D[i] = color_lightgray;
        }
    }

    /**
     * Returns false only for a null file, a null read result or fewer than two rows; bad data rows
     * are reported and skipped, and the method still returns true.
     */
    public boolean initialize(final File fileOpenCsv, final Reportable report) {

        if (null == fileOpenCsv) {
            ErrorLog.println("DMColorTable::initialize fileOpenCsv is null");
            report.report(4, "DMの要素の表示色を指定するファイル指定されていません");
            return false;
        }

        // A missing file is only reported here; the read below is still attempted and decides the
        // outcome.
        if (fileOpenCsv.exists() == false)
            report.report(4,
                    fileOpenCsv.getAbsolutePath() + " DMの要素の表示色を指定するファイルがありません");

        final Vector data = CSVData.read(fileOpenCsv.getAbsolutePath(), report);
        if (null == data)
            return false;

        final int nRow = data.size();
        // Row 0 is the header, so at least two rows are needed for any setting data.
        if (2 > nRow) {
            report.report(4, fileOpenCsv.getAbsolutePath() + " 設定データがありません");
            return false;
        }

        // 1行目は読み飛ばす
        for (int i = 1; i < nRow; i++) {
            final Vector column = (Vector) data.get(i);
            final int nColumn = column.size();
            // A row counts as empty only if every cell is null or zero-length; such rows are
            // skipped silently.
            boolean bEmptyLine = true;

            for (int j = 0; j < nColumn; j++) {
                final String s = (String) column.get(j);
                if (s != null && s.length() > 0) {
                    bEmptyLine = false;
                    break;
                }
            }

            if (bEmptyLine)
                continue;

            // Columns are start code, end code, 2D colour and 3D colour, so rows with fewer than
            // four cells are skipped.
            if (4 > column.size()) {
                report.report(4, fileOpenCsv.getAbsolutePath() + "の"
                        + (i + 1) + "行の項目数が" + column.size() + "で、4未満になっています");
                continue;
            }

            int code_start = Util.parseInt((String) column.get(0));
            // Code 0 is rejected here even though the getters accept it, so code 0 keeps its
            // default colour.
            if (code_start <= 0 || MAX_CODE <= code_start) {
                report.report(4, fileOpenCsv.getAbsolutePath() + "の"
                        + (i + 1) + "行の分類コード=["
                        + (String) column.get(0) + "]に対応していません");
                continue;
            }

            int code_end = Util.parseInt((String) column.get(1));
            if (code_end <= 0 || MAX_CODE <= code_end) {
                report.report(4, fileOpenCsv.getAbsolutePath() + "の"
                        + (i + 1) + "行の分類コード=["
                        + (String) column.get(1) + "]に対応していません");
                continue;
            }

            // The range is inclusive at both ends, so start equal to end sets a single code.
            if (code_start > code_end) {
                report.report(4, fileOpenCsv.getAbsolutePath() + "の"
                        + (i + 1) + "行の開始コードが終了コードより大きくなっています");
                continue;
            }
            // Each colour string is converted twice, to Color3f and to Color, and each result
            // fills its own array; for row "10,12,C2,C3" codes 10, 11 and 12 get C2 in both 2D
            // arrays and C3 in both 3D arrays. A later row with an overlapping range overwrites
            // the earlier colours.
            final Color3f c3fc2d = decideColor3f((String) column.get(2));
            if (null != c3fc2d)
                for (int j = code_start; j <= code_end; j++)
                    color3f2D[j] = c3fc2d;
            else
                report.report(4, fileOpenCsv.getAbsolutePath() + "の"
                        + (i + 1) + "行の2D色=[" + column.get(2) + "]に対応していません");

            final Color3f c3fc3d = decideColor3f((String) column.get(3));
            if (null != c3fc3d)
                for (int j = code_start; j <= code_end; j++)
                    color3f3D[j] = c3fc3d;
            else
                report.report(4, fileOpenCsv.getAbsolutePath() + "の"
                        + (i + 1) + "行の3D色=[" + column.get(3) + "]に対応していません");

            final Color color2d = decideColor((String) column.get(2));
            if (null != color2d)
                for (int j = code_start; j <= code_end; j++)
                    color2D[j] = color2d;
            else
                report.report(4, fileOpenCsv.getAbsolutePath() + "の"
                        + (i + 1) + "行の2D色=[" + column.get(2) + "]に対応していません");

            final Color color3d = decideColor((String) column.get(3));
            if (null != color3d)
                for (int j = code_start; j <= code_end; j++)
                    color3D[j] = color3d;
            else
                report.report(4, fileOpenCsv.getAbsolutePath() + "の"
                        + (i + 1) + "行の3D色=[" + column.get(3) + "]に対応していません");

        }
        return true;

    }

    /**
     * Codes below 0 or at 10000 and above are logged and get the same defaults the constructor
     * uses: light gray for 3D, dark gray for 2D.
     */
    public final Color3f getColor3f(final int iCode, final boolean bColor3d) {

        if (0 > iCode || MAX_CODE <= iCode) {
            ErrorLog.println("DMColorTable::getColor3f code=" + iCode);

            if (bColor3d) {
                return FileColor.color3f_lightgray;
            }
            return FileColor.color3f_darkgray;
        }

        if (bColor3d) {
            return color3f3D[iCode];
        }
        return color3f2D[iCode];
    }

    /**
     * Same bounds and fallback as getColor3f, returning the AWT Color arrays.
     */
    public final Color getColor(final int iCode, final boolean bColor3d) {

        if (0 > iCode || MAX_CODE <= iCode) {
            ErrorLog.println("DMColorTable::getColor code=" + iCode);

            if (bColor3d) {
                return color_lightgray;
            }
            return color_darkgray;
        }

        if (bColor3d) {
            return color3D[iCode];
        }
        return color2D[iCode];
    }

    /**
     * Writes all 10000 codes, showing only the Color3f values.
     */
    public final void dump() {
        for (int i = 0; i < MAX_CODE; i++)
            Chk.wrt("DMColorTable::dump code=" + i
                    + " 2D=" + color3f2D[i]
                    + " 3D=" + color3f3D[i]);
    }
}
