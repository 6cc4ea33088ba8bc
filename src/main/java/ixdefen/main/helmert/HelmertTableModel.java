/*
 * Adapts a HelmertData set to a read-only Swing table with one row per HelmertPair: destination
 * name and coordinates, source name and coordinates, then three residuals rounded to the data's
 * decimal place. Column titles come from one of three arrays, chosen by the option key type and
 * the UI language. Callers swap data through setHelmertData, which compares old and new row counts
 * to fire matching insert, delete and update events, or call fireUpdated to repaint everything.
 */
package ixdefen.main.helmert;

import javax.swing.table.AbstractTableModel;

import ixdefen.file.helmert.HelmertData;
import ixdefen.file.helmert.HelmertPair;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;

/**
 * HelmertTableModel
 * ヘルマート変換テーブルデータモデル
 */
public class HelmertTableModel extends AbstractTableModel {

    // 日本語表題
    private final String[] columnTitlesJ = new String[] { "街区点名称",
            "街区点X", "街区点Y", "筆界点名称", "筆界点X", "筆界点Y", "残差X", "残差Y", "残差L" };

    // 英語表題
    private final String[] columnTitlesE = new String[] { "DST NAME", "DST X",
            "DST Y", "SRC NAME", "SRC X", "SRC Y", "DIFF X", "DIFF Y", "DIFF L" };

    // 日本語表題（移動先・移動元）
    private final String[] columnTitlesW = new String[] { "移動先名",
            "移動先X", "移動先Y", "移動元名", "移動元X", "移動元Y", "残差X", "残差Y", "残差L" };

    /**
     * Current data; null stands for an empty table, and the row count, value lookup and setter
     * each check for it first.
     */
    private HelmertData helmertData;

    private AppMediator appMediator;

    /**
     * コンストラクタ
     */
    public HelmertTableModel(AppMediator appMediator) {
        this.appMediator = appMediator;
    }

    /**
     * 列数
     */
    public int getColumnCount() {
        // The count follows the language only; all three title arrays hold nine entries, so the
        // result is nine either way.
        if (Lang.isJapanese()) {
            return columnTitlesJ.length;
        } else {
            return columnTitlesE.length;
        }
    }

    /**
     * 行数
     */
    public int getRowCount() {
        if (helmertData == null) {
            return 0;
        } else {
            return helmertData.size();
        }
    }

    /**
     * 列クラス
     */
    public Class getColumnClass(int columnIndex) {
        // Every column reports String's class, taken from the first title.
        return (columnTitlesJ[0].getClass());
    }

    /**
     * 列タイトル
     */
    public String getColumnName(int columnIndex) {

        boolean isJ = true;
        // Option key types 22, 25 and 64 select the destination/source titles whatever the
        // language; any other value uses the language-based titles.
        switch (AppOpt.getOptKeyType()) {
        case 22:
        case 25:
        case 64:
            isJ = false;
            break;
        }

        if (isJ) {

            if (Lang.isJapanese()) {
                // An index past the title array is logged and gets an empty title.
                if (columnIndex < columnTitlesJ.length) {
                    return columnTitlesJ[columnIndex];
                } else {
                    ErrorLog.println("HelmertTableModel::getColumnName J column="
                            + columnIndex);
                    return "";
                }
            } else {
                if (columnIndex < columnTitlesE.length) {
                    return columnTitlesE[columnIndex];
                } else {
                    ErrorLog.println("HelmertTableModel::getColumnName E column="
                            + columnIndex);
                    return "";
                }
            }
        } else {

            if (columnIndex < columnTitlesW.length) {
                return columnTitlesW[columnIndex];
            } else {
                ErrorLog.println("HelmertTableModel::getColumnName W column="
                        + columnIndex);
                return "";
            }
        }
    }

    /**
     * 値
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

        if (helmertData == null) {
            return null;
        }

        int rowSize = helmertData.size();
        // A row at or beyond the current size is written to the check log and yields null.
        if (rowIndex >= rowSize) {
            Chk.wrt("HelmertTableModel::getValueAt rowIndex=" + rowIndex
                    + " size=" + rowSize);
            return null;
        }

        HelmertPair pair = helmertData.getPair(rowIndex);

        switch (columnIndex) {
        case 0:
            return pair.getDstName();
        case 1:
            // The X column shows the pair's Y value and the Y column its X, for both points; the
            // residuals swap the same way, so column 6 is the Y residual and column 7 the X
            // residual.
            return pair.getDstY();
            // 設定値と逆転
        case 2:
            return pair.getDstX();
        case 3:
            return pair.getSrcName();
        case 4:
            return pair.getSrcY();
        case 5:
            return pair.getSrcX();

        case 6:
            return pair.getDiffY(helmertData.getDecimalPlace());
        case 7:
            return pair.getDiffX(helmertData.getDecimalPlace());
        case 8:
            return pair.getDiffL(helmertData.getDecimalPlace());

        default:
            ErrorLog.println("HelmertTableModel::getValueAt columnIndex="
                    + columnIndex);
            return null;
        }
    }

    /**
     * 値変更
     */
    public void setValueAt(Object obj, int rowIndex, int columnIndex) {
        if (helmertData == null) {
            return;
        }

        int rowSize = helmertData.size();
        if (rowIndex >= rowSize) {
            Chk.wrt("HelmertTableModel::setValueAt rowIndex=" + rowIndex
                    + " size=" + rowSize);
            return;
        }
    }

    /**
     * セルを編集可能にするかどうかを指定します。
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // 編集禁止
        return false;
    }

    /**
     * ヘルマートデータの設定
     */
    public void setHelmertData(HelmertData helmertData, int oldSize) {

        // A negative oldSize means the row count held before the swap is used, with null data
        // counting as zero.
        if (oldSize < 0) {
            if (this.helmertData == null) {
                oldSize = 0;
            } else {
                oldSize = this.helmertData.size();
            }
        }
        // The field is replaced before firing, since listeners read rows back through getRowCount
        // and getValueAt.
        this.helmertData = helmertData;

        int size;
        if (helmertData == null) {
            size = 0;
        } else {
            size = helmertData.size();
        }

        // Events follow the size change: old 5, new 3 fires rows 3–4 deleted then 0–2 updated; old
        // 3, new 5 fires 3–4 inserted then 0–4 updated; old 0 fires only an insert, new 0 only a
        // delete, and both zero fire nothing.
        if (oldSize == 0) {
            if (size > 0) {
                fireTableRowsInserted(0, size - 1);
            }
        } else if (size == 0) {
            fireTableRowsDeleted(0, oldSize - 1);
        } else {
            if (size > oldSize) {
                fireTableRowsInserted(oldSize, size - 1);
            } else if (size < oldSize) {
                fireTableRowsDeleted(size, oldSize - 1);
            }
            fireTableRowsUpdated(0, size - 1);
        }
    }

    /**
     * データ全体の更新を通知
     */
    void fireUpdated() {
        helmertData.size();
        // Tells listeners that every cell and the row count may have changed.
        fireTableDataChanged();
    }
}
