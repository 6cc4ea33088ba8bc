/*
 * Keeps one shared DMColorTable loaded from DMColorTable.csv in the settings location and exposes
 * its lookups statically. initialize must be called first; until then, each getter logs and
 * returns a dark gray default.
 */
package ixdefen.file.dm;

import java.awt.Color;
import java.io.File;

import javax.vecmath.Color3f;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

/*
 * コード表示色設定ファイルから分類毎の表示色のインスタンスを取得する
 */
public class DMColorTableUtil {

    private static final String FILE_NAME = "DMColorTable.csv";

    /**
     * Stays null until initialize runs; each initialize call replaces it.
     */
    private static DMColorTable dmColorTable_static = null;

    /*
     * FILE_NAMEを読み込み、表示色テーブルを初期化する
     */
    public static final void initialize(Reportable report) {
        Chk.wrt("DMColorTableUtil::initialize start");

        // The new table is installed before the file lookup, so if the settings file is not found,
        // lookups still succeed with the default colours.
        dmColorTable_static = new DMColorTable();

        final File file = RunEnvironment.getSettingFile(
                FILE_NAME, report);
        if (null == file)
            return;

        // The boolean result is ignored, so a failed load leaves whatever defaults or rows were
        // applied.
        dmColorTable_static.initialize(file, report);
        Chk.wrt("DMColorTableUtil::initialize end");
    }

    /**
     * Before initialize this returns Color.DARK_GRAY even when a 3D colour is requested.
     */
    public static final Color getColor(final int iCode, final boolean bColor3d) {

        if (null == dmColorTable_static) {
            ErrorLog.println("DMColorTableUtil::getColor dmColorTable_static is null");
            return Color.DARK_GRAY;
        }
        return dmColorTable_static.getColor(iCode, bColor3d);
    }

    public static final Color3f getColor3f(final int iCode, final boolean bColor3d) {

        if (null == dmColorTable_static) {
            ErrorLog.println("DMColorTableUtil::getColor3f dmColorTable_static is null");
            return FileColor.color3f_darkgray;
        }
        return dmColorTable_static.getColor3f(iCode, bColor3d);
    }

    public static final void dump() {
        if (null == dmColorTable_static) {
            ErrorLog.println("DMColorTableUtil::dump dmColorTable_static is null");
            return;
        }
        dmColorTable_static.dump();
    }

}
