/*
 * Supplies a Swing table model that shows the vertices of one 3D polyline as rows, either in
 * survey mode (number, slope icon, grade, elevation difference, horizontal distance, elevation, X,
 * Y) or in chart mode (number, horizontal distance, height, latitude, longitude). The mode, the
 * column titles and whether editing is allowed are fixed once in the constructor from
 * AppOpt.getOptKeyType(). setPolyline replaces the data and fires the matching insert, delete and
 * update events. The derived columns come from getSlope, getElevDiff and getDistance, each
 * comparing a row with the row before it. Edits in setValueAt are written back to the polyline and
 * passed on to SelectManager, and processCopyToClipBoard renders every cell through getValueAt as
 * tab-separated text.
 */
package ixdefen.main;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;
import javax.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.AppOpt;
import ixdefen.util.BLBase;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 座標表のテーブルモデルです。
 */
public class CoordTableModel
    extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    /**
     * 斜度の有効桁数です。
     */
    private static final int DIGITS_SLOPE = 3;
    /**
     * 高低差の有効桁数です。
     */
    private static final int DIGITS_ELEV_DIFF = 3;
    /**
     * 測量計算の有効桁数です。
     */
    private static final int DIGITS_DEFAULT = 4;
    /**
     * 等高線の小数点以下の桁数です。
     */
    private static final int DIGITS_LEVEL = 4;

    /**
     * Used only by setValueAt, to show a warning when the entered text is not a number.
     */
    private AppMediator appMediator;

    /**
     * 選択管理です。
     */
    private SelectManager selectManager;

    /**
     * 有効な列のタイトルです。
     * 測量用座標か、海図用座標かで異なります。
     */
    private String[] columnTitlesValid;

    /**
     * 測量用列のタイトルです。
     */
    private String[] columnTitlesLand = {
        Lang.select("番号", "NO."),
        Lang.select("傾", "Slope"),
        Lang.select("勾配%", "Slope%"),
        Lang.select("標高差", "DiffZ"),
        Lang.select("水平距離", "DistXY"),
        Lang.select("標高", "Z"),
        Lang.select("測量X", "X"), // 内部ではY
        Lang.select("測量Y", "Y") // 内部ではX
    };

    /**
     * 等深線用列のタイトルです。
     */
    private String[] columnTitlesSea = {
        "番号", "水平距離", "高さ", "緯度", "経度"
    };

    /**
     * 3次元かどうかです。
     */
    private boolean is3D = true;

    /**
     * 等高線かどうかです。
     */
    private boolean isLevel = false;

    /**
     * 対象の折れ線データです。
     */
    private Polyline3d polyline;

    /**
     * 編集可能かどうかです。
     */
    private boolean canEdit = false;

    /**
     * 測量用座標かどうかです。
     * そのほかは海図用座標です。
     */
    private boolean coordIsLand = true;

    /**
     * 傾の画像です。
     */
    private ImageIcon imageUp;

    /**
     * Returned for column 1 when the slope is exactly zero, which includes segments with no
     * horizontal length.
     */
    private ImageIcon imageLevel;

    /**
     * Returned for column 1 when the slope is negative, that is, when the vertex is lower than the
     * one before it.
     */
    private ImageIcon imageDown;

    /**
     * コンストラクタです。
     */
    public CoordTableModel(AppMediator appMediator, SelectManager selectManager) {
        this.appMediator = appMediator;
        this.selectManager = selectManager;

        // 編集可能なオプション
        switch (AppOpt.getOptKeyType()) {
          // Only these option key types set canEdit; with any other type isCellEditable refuses
          // every cell.
          case 9:
          case 11:
          case 12:
          case 13:
          case 17:
          case 42:
          case 54:
          case 59:
          case 62:
            canEdit = true;
            break;
          default:
            canEdit = false;
            break;
        }

        // 海図モード
        switch (AppOpt.getOptKeyType()) {
          // Only option key type 43 selects chart mode and the five sea titles; every other type
          // uses the eight survey titles.
          case 43:
            coordIsLand = false;
            columnTitlesValid = columnTitlesSea;
            break;
          default:
            // 測量モード
            coordIsLand = true;
            columnTitlesValid = columnTitlesLand;
            break;
        }

        // The icons are loaded as resources beside this class; getValueAt returns these same
        // instances for column 1.
        imageUp = new ImageIcon(CoordTableModel.class.getResource("slopeUp.gif"));
        imageLevel = new ImageIcon(CoordTableModel.class.getResource("slopeLevel.gif"));
        imageDown = new ImageIcon(CoordTableModel.class.getResource("slopeDown.gif"));
    }

    /**
     * 列数を返します。
     */
    public int getColumnCount() {
        // The column count follows the chosen title array, so it is 8 in survey mode and 5 in
        // chart mode.
        return columnTitlesValid.length;
    }

    /**
     * 行数を返します。
     */
    public int getRowCount() {
        // A null polyline means an empty table; setPolyline leaves it null when given a count of
        // zero or less.
        if (polyline == null) {
            return 0;
        } else {
            return polyline.size();
        }
    }

    public Class getColumnClass(int columnIndex) {

        if (coordIsLand) {
            // 測量モードの場合
            switch (columnIndex) {
              case 0: // 番号
                return columnTitlesValid[0].getClass(); //String
              case 1: // 傾き
                // Column 1 in survey mode is the only column reported as ImageIcon, so the table's
                // default renderer draws the slope icon that getValueAt returns.
                return imageUp.getClass();
              case 2: // 勾配％
              case 3: // 標高差
              case 4: // 水平距離
              case 5: // 標高
              case 6: // X
              case 7: // Y
                return columnTitlesValid[0].getClass(); //String
              default:
                // An unknown column is logged and treated as String instead of throwing.
                ErrorLog.println("CoordTableModel::getColumnClass column=" + columnIndex);
                return columnTitlesValid[0].getClass(); //String
            }
        } else {
            // 海図モードの場合
            switch (columnIndex) {
              case 0: // 番号
                return columnTitlesValid[0].getClass(); //String
              case 1: // 水平距離
              case 2: // 高さ
              case 3: // 緯度
              case 4: // 経度
                return columnTitlesValid[0].getClass(); //String
              default:
                ErrorLog.println("CoordTableModel::getColumnClass column=" + columnIndex);
                return columnTitlesValid[0].getClass(); //String
            }
        }
    }

    public String getColumnName(int column) {
        if (column < columnTitlesValid.length) {
            return columnTitlesValid[column];
        } else {
            // A column past the title array is logged and given an empty header.
            ErrorLog.println("CoordTableModel::getColumnName column=" + column);
            return "";
        }
    }

    //
    // テーブルのセルの値を返します。
    //
    public Object getValueAt(int rowIndex, int columnIndex) {

        if (polyline == null) {
            return null;
        }

        int count = polyline.size();
        // A row past the polyline's size is logged through Chk and shown as an empty cell.
        if (rowIndex >= count) {
            Chk.wrt("CoordTableModel::getValueAt rowIndex=" + rowIndex + " size=" + count);
            return null;
        }

        // 列の位置を入れ替えする
        boolean replaceColumn; // XがY,YがXをとる
        switch (AppOpt.getOptKeyType()) {
          // For these types the survey X column shows the internal X array and Y shows Y; for all
          // others the columns are crossed, survey X showing internal Y and survey Y internal X,
          // as the title comments note.
          case 43:
          case 61:
          case 63:
            replaceColumn = true;
            break;
          default:
            replaceColumn = false;
            break;
        }

        boolean isDefaultFormat;
        switch (AppOpt.getOptKeyType()) {
          // These types show distance, elevation and the non-crossed coordinates with
          // Double.toString at full precision; all other types pass them through Fmt.fmt with
          // DIGITS_DEFAULT.
          case 17:
          case 18:
          case 19:
          case 20:
          case 21:
          case 26:
          case 27:
          case 28:
          case 29:
          case 30:
          case 42:
          case 44:
          case 45:
          case 51:
          case 52:
          case 53:
          case 54:
          case 55:
          case 56:
          case 57:
          case 58:
          case 59:
          case 61:
          case 62:
          case 63:
            isDefaultFormat = false; //基本書式ではない
            break;
          default:
            isDefaultFormat = true; //基本書式
            break;
        }

        if (coordIsLand) { // 測量モードの場合
            switch (columnIndex) {
              case 0: // 番号
                // Row numbers are 1-based and returned as strings.
                return Integer.toString(rowIndex + 1); // String
              case 1: // 傾き
                // A 2D polyline has no slope, and row 0 has no previous vertex, so both leave the
                // cell empty.
                if (!is3D) {
                    return null; //何も無し
                }
                if (rowIndex == 0) {
                    return null; //何も無し
                }
                // Example: from (0, 0, 10) to (3, 4, 12) the slope is 2 / 5 * 100 = 40, which is
                // positive, so the up icon is shown.
                double slope = getSlope(rowIndex);
                if (slope > 0.0) {
                    return imageUp; // 上り斜面
                } else if (slope < 0.0) {
                    return imageDown; //下り斜面
                } else {
                    return imageLevel; //水平
                }
              case 2: // 勾配％
                if (!is3D) {
                    return ""; //空白列
                }
                if (rowIndex == 0) { //始点の場合
                    return ""; //空白列
                }
                return Fmt.fmt(getSlope(rowIndex), DIGITS_SLOPE); //桁数を表示
              case 3: // 標高差
                if (!is3D) {
                    return ""; // 空白列
                }
                if (rowIndex == 0) { // 始点の場合
                    return ""; // 空白列
                }
                return Fmt.fmt(getElevDiff(rowIndex), DIGITS_DEFAULT); // 桁数を表示
              case 4: // 水平距離
                // Horizontal distance uses only X and Y, so it is shown for 2D polylines as well,
                // but never for the first row.
                if (rowIndex == 0) { // 始点の場合
                    return ""; //空白列
                }
                if (isDefaultFormat) {
                    // 座標表では4桁
                    return Fmt.fmt(getDistance(rowIndex), DIGITS_DEFAULT);
                } else {
                    return Double.toString(getDistance(rowIndex));
                }
              case 5: // 標高
                if (!is3D) {
                    return ""; // 何もない
                }
                double[] dbl_z = polyline.getZ();
                if (isDefaultFormat) {
                    // 座標表では4桁
                    return Fmt.fmt(dbl_z[rowIndex], DIGITS_DEFAULT);
                } else {
                    return Double.toString(dbl_z[rowIndex]);
                }
              case 6: // X
                // In the crossed-off layout the value always goes through Fmt.fmt, whatever
                // isDefaultFormat says.
                if (replaceColumn) {
                    // 逆にする
                    return Fmt.fmt(polyline.getX()[rowIndex], DIGITS_DEFAULT);
                } else {
                    // Without the swap, survey X is read from the internal Y array.
                    double[] dbl_y = polyline.getY();
                    if (isDefaultFormat) {
                        return Fmt.fmt(dbl_y[rowIndex], DIGITS_DEFAULT);
                    } else {
                        return Double.toString(dbl_y[rowIndex]);
                    }
                }
              case 7: // Y
                if (replaceColumn) {
                    // 逆にする
                    return Fmt.fmt(polyline.getY()[rowIndex], DIGITS_DEFAULT);
                } else {
                    // Without the swap, survey Y is read from the internal X array.
                    double[] dbl_x = polyline.getX();
                    if (isDefaultFormat) {
                        return Fmt.fmt(dbl_x[rowIndex], DIGITS_DEFAULT);
                    } else {
                        return Double.toString(dbl_x[rowIndex]);
                    }
                }
              default:
                ErrorLog.println("CoordTableModel::getValueAt columnIndex=" + columnIndex);
                return null; // String
            }
        } else { // 海図モードの場合
            switch (columnIndex) {
              case 0: // 番号
                return Integer.toString(rowIndex + 1); // String
              case 1: // 水平距離
                if (rowIndex == 0) { // 始点の場合
                    return ""; //空白列
                }
                // 座標表では4桁
                return Fmt.fmt(getDistance(rowIndex), DIGITS_LEVEL);
              case 2: // 高さ
                if (!is3D) {
                    return ""; //空白列
                }
                // 座標表では小数点以下1桁
                return Fmt.fmt(polyline.getZ()[rowIndex], 1);
              case 3: //緯度
                // Latitude comes from the internal Y array and longitude from the internal X
                // array, each formatted by BLBase.
                return BLBase.getFormatStringB(polyline.getY()[rowIndex]);
              case 4: //経度
                return BLBase.getFormatStringL(polyline.getX()[rowIndex]);
              default:
                ErrorLog.println("CoordTableModel::getValueAt columnIndex=" + columnIndex);
                return null; // String
            }
        }
    }

    /**
     * Applies a typed value to one vertex; the value is expected to be a String, as the table
     * editor supplies it.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        if (polyline == null) {
            return;
        }

        // 前後の空白を取り除く
        String str = (String) aValue;
        // Both ends are trimmed before the number check, so text such as " 12.5 " is accepted.
        str = StringUtil.removeFirstSpace(str);
        str = Util.removeLastSpace(str);

        if (Util.isNumber(str) == false) {
            // The warning quotes the value as typed, before trimming.
            appMediator.showWarningDialog("セル[" + aValue + "]に数値以外の文字が入っていました");
            return;
        }
        // doubleに変換する
        double dblNew = Util.parseDouble(str);
        // 座標を取得する
        Point3d p = new Point3d();
        // p receives a copy of the current vertex, so only the edited axis changes.
        polyline.get(rowIndex, p);

        // 変更した軸 (0:X, 1:Y, 2:Z)
        int axisModify;
        // The mapping follows the non-crossed survey layout: column 6 writes p.y and column 7
        // writes p.x. After the write, the event covers the edited row and the next one, because
        // the next row's slope, grade, difference and distance depend on this vertex; Math.min
        // keeps the range inside the table at the last row.
        switch (columnIndex) {
          case 5: // 標高
            // An unchanged value returns early, so the polyline, SelectManager and listeners are
            // not touched.
            if (p.z == dblNew) {
                return; // 変更しない
            } else {
                p.z = dblNew;
                axisModify = 2;
            }
            break;
          case 6: //X
            if (p.y == dblNew) {
                return; // 変更しない
            } else {
                p.y = dblNew;
                axisModify = 1;
            }
            break;
          case 7: //Y
            if (p.x == dblNew) {
                return; // 変更しない
            } else {
                p.x = dblNew;
                axisModify = 0;
            }
            break;
          default:
            ErrorLog.println("CoordTableModel::setValueAt column=" + columnIndex);
            return;
        }

        // 当該頂点の頂点を設定する
        polyline.setXYZ(rowIndex, p);
        // 連携するように設定する
        selectManager.updateCoord(rowIndex, p, axisModify);

        // The edited row and the next row are fired as updated.
        fireTableRowsUpdated(rowIndex, Math.min(rowIndex + 1, polyline.size() - 1));
    }

    /**
     * セルを編集可能かどうか判定します。
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        // Editing needs an edit-enabled option type and no vector mapped in SelectManager; either
        // check alone refuses every cell.
        if (canEdit == false) {
            // 編集不可の場合
            return false; //編集させない
        }

        if (selectManager.isVectorMapped()) {
            // ベクトルがマップされている
            return false; // 編集させない
        }

        // Only columns 5 to 7 can be edited, matching the columns setValueAt handles. In chart
        // mode the table has only columns 0 to 4, all refused here, so no cell can be edited.
        switch (columnIndex) {
          case 0: // 番号
            // 連続した番号がなくなる可能性があるので
            // 編集しない
            return false;
          case 1: // 傾き
          case 2: // 勾配％
          case 3: // 標高差
          case 4: // 水平距離
            return false;
          // On a contour line only the first vertex's elevation can be edited.
          case 5:
            // 標高
            if (!is3D) {
                return false; // 何もない
            } else if (isLevel) {
                // 等高線の場合
                if (rowIndex == 0) {
                    // 最初の頂点は編集できる
                    return true;
                } else {
                    // 他の頂点は編集できない
                    return false;
                }
            } else {
                // 等高線でないならば
                return true; // 編集できる
            }
          case 6:
            // X
        	return true;
          case 7:
            // Y
            return true;
          default:
            ErrorLog.println("CoordTableModel::isCelllEditable column=" + columnIndex);
            return false;
        }
    }

    /**
     * Copies the vertex into the caller's point; p is left unchanged when there is no polyline.
     */
    void getCoord(int rowIndex, Point3d p) {
        if (polyline == null) {
            return;
        }
        polyline.get(rowIndex, p);
    }

    /**
     * 新しい折れ線を設定します。
     */
    public void setPolyline(int countNew,
                            double[] x,
                            double[] y,
                            double[] z, boolean is3D, boolean isLevel) {

        // The old row count is taken before the polyline is replaced so the events can describe
        // the change.
        int countOld;
        if (polyline == null) {
            countOld = 0;
        } else {
            countOld = polyline.size();
        }

        if (countNew <= 0) {
            polyline = null;
        } else {
            polyline = new Polyline3d(countNew, x, y, z);
        }

        // The flags are set before any event fires, so listeners that redraw read the new 2D and
        // contour state.
        this.is3D = is3D;
        this.isLevel = isLevel;

        // Example: going from 5 to 3 rows fires a delete of rows 3..4 and then an update of rows
        // 0..2; going from 3 to 5 inserts rows 3..4 and then updates rows 0..4.
        if (countOld == 0) {
            // 0==>N
            if (countNew > 0) {
                fireTableRowsInserted(0, countNew - 1);
            }
        } else if (countNew == 0) {
            // N==>0
            fireTableRowsDeleted(0, countOld - 1);
        } else {
            // 0 < countOld
            if (countNew > countOld) {
                fireTableRowsInserted(countOld, countNew - 1);
            } else if (countNew < countOld) {
                fireTableRowsDeleted(countNew, countOld - 1);
            }
            // 更新
            fireTableRowsUpdated(0, countNew - 1);
        }
    }

    /**
     * 等高線かどうかを返します。
     */
    public boolean isLevel() {
        return isLevel;
    }

    /**
     * 3次元かどうかを返します。
     */
    public boolean is3D() {
        return is3D;
    }

    /**
     * 測量用座標かどうかを返します。
     */
    boolean isCoordLand() {
        return coordIsLand;
    }

    // 高低差の列 =================================================

    /**
     * インデックスが示す頂点の斜度を計算します。
     */
    private double getSlope(int rowIndex) {
        // Returns the grade in percent between this vertex and the previous one. It returns 0 when
        // there is no polyline, for row 0, for an out-of-range row, and for a segment with no
        // height change.
        if (polyline == null) {
            return 0.0;
        }


        int count = polyline.size();
        if (rowIndex <= 0 || count <= rowIndex) {
            ErrorLog.println("CoordTableModel::getSlope index=" + rowIndex + " size=" + count);
            return 0.0;
        }

        double[] z = polyline.getZ();
        double dz = z[rowIndex] - z[rowIndex - 1];

        // A level segment returns before the horizontal length is computed.
        if (dz == 0.0) {
            return 0.0;
        }

        double[] x = polyline.getX();
        double[] y = polyline.getY();
        double dx = x[rowIndex] - x[rowIndex - 1];
        double dy = y[rowIndex] - y[rowIndex - 1];
        double dxy = Math.sqrt(dx * dx + dy * dy); // 水平距離
        // Two vertices at the same X and Y would divide by zero, so a vertical step is reported as
        // 0 and shows the level icon.
        if (dxy == 0.0) {
            return 0.0;
        }

        return (dz / dxy) * 100.0;
    }

    /**
     * インデックスが示す頂点の標高差を計算します。
     */
    private double getElevDiff(int rowIndex) {
        // Example: elevations 10 then 12 give 2; the same guards as getSlope return 0 for row 0 or
        // rows out of range.
        if (polyline == null) {
            return 0.0;
        }

        int count = polyline.size();
        if (rowIndex <= 0 || count <= rowIndex) {
            ErrorLog.println("CoordTableModel::getElevDiff index=" + rowIndex + " size=" + count);
            return 0.0;
        }

        double[] z = polyline.getZ();
        return z[rowIndex] - z[rowIndex - 1];
    }

    /**
     * インデックスが示す頂点の水平距離を計算します。
     */
    private double getDistance(int rowIndex) {
        // Example: a step of 3 in X and 4 in Y gives 5; height is ignored.
        if (polyline == null) {
            return 0.0;
        }

        int count = polyline.size();
        if (rowIndex <= 0 || count <= rowIndex) {
            ErrorLog.println("CoordTableModel::getDistance index=" + rowIndex + " size=" + count);
            return 0.0;
        }

        double[] x = polyline.getX();
        double[] y = polyline.getY();
        double dx = x[rowIndex] - x[rowIndex - 1];
        double dy = y[rowIndex] - y[rowIndex - 1];
        return Math.sqrt(dx * dx + dy * dy); // 水平距離
    }

    /**
     * 折れ線をコピーして返します。
     */
    Polyline3d getPolyline3d() {
        // Returns the result of clone() rather than the instance the table holds.
        if (polyline != null) {
            return (Polyline3d) polyline.clone();
        } else {
            return null;
        }
    }

    /**
     * クリップボードにコピーする。
     */
    void processCopyToClipBoard() {
        // Builds a header line of titles, then one line per row, with tabs between cells and CRLF
        // between lines.
        Chk.wrt("CoordTableModel::processCopyToClipBoard begin");
        int countRow = getRowCount();
        if (countRow <= 0) {
            return;
        }
        int countColumn = columnTitlesValid.length;
        Chk.wrt("CoordTableModel::processCopyToClipBoard countColumn=" + countColumn);
        String str = "";
        for (int jj = 0; jj < countColumn; jj++) {
            if (jj > 0) {
                str += "\t";
            }
            str += (columnTitlesValid[jj]);
        }
        for (int ii = 0; ii < countRow; ii++) {
            str += "\r\n";
            for (int jj = 0; jj < countColumn; jj++) {
                if (jj > 0) {
                    str += "\t";
                }
                // A null cell, or a non-String cell such as a slope icon, adds nothing, but its
                // tab separator is still written, so columns stay aligned.
                Object objCell = this.getValueAt(ii, jj);
                if (objCell == null) {
                    continue;
                }
                if (objCell instanceof String) {
                    String text = (String) objCell;
                    str += text;
                }
            }
        }
        // 表の内容をクリップボードに書き出す
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection selection = new StringSelection(str);
        // The selection also serves as its own clipboard owner.
        clipboard.setContents(selection, selection);
    }

}
