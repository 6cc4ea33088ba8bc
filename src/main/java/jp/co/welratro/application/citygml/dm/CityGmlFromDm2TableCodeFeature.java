/*
 * Loads a CSV table that maps a four-digit class code plus an E number (E1 to E10) to a table
 * name, a column 4 feature string and a column 5 value, and answers lookups on it. readCsvFile
 * parses each usable row into a DataSet and stores it at dataSets[classCode][eNumber], and it
 * keeps the file so later messages can name it. getFeatureLeft and getFeatureRight return the
 * parts of the column 4 string on either side of ':', and getLodTag returns column 5. The two
 * report methods list what is stored. All of these see only what readCsvFile has stored, so it has
 * to run first.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVDataUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
  * データプロダクト仕様の表「地物の定義」を読む。
  *
  */
public class CityGmlFromDm2TableCodeFeature {

    /** 表「地物の定義」のcsvファイル　読み込んだファイル */
    private File fileOpenCsv;

    /** 分類コードと地物のリスト
      *
      * 分類コードは４桁、０を省略しない。
      *
      * 配列サイズは10000
      */
    private DataSet[][] dataSets = new DataSet[10000][];

    /** インスタンスを生成する */
    public CityGmlFromDm2TableCodeFeature() {

        // Every code from 0 to 9999 gets its own row of 11 slots, so later writes and lookups
        // never meet a null inner array. Slot 0 is never filled, because readCsvFile skips any row
        // whose E number resolves to 0.
        for (int code=0 ; code < dataSets.length ; code++) {

            // 配列サイズはE1からE10　、添字の11
            dataSets[code] = new DataSet[11];
        }
    }

    /** 表「地物の定義」読込
      *
      * @param fileOpenCsv    表「地物の定義」csvファイル
      *
      * @param writer    出力先
      *
      * @return  エラーの場合false
      */
    public boolean readCsvFile(File fileOpenCsv, Reportable writer) {

        // Kept so the getters can name the file in their messages.
        this.fileOpenCsv = fileOpenCsv;

        final CSVData csvData =
                CSVDataUtil.readCsvFile(fileOpenCsv, 0, null, writer);

        // A null result means the file could not be read, and nothing more is reported here.
        if (csvData == null) return false;

        final int rowCount = csvData.getRowCount();

        if (rowCount == 0) {

            writer.report(4,
                    fileOpenCsv.getAbsolutePath() + " は空のようです");
            return false;
        }

        if (rowCount == 0) {

            writer.report(4,
                    fileOpenCsv.getAbsolutePath() + " データの行がありません");
            return false;
        }

        // Counts only rows that were actually stored. If it is still zero after the loop, the
        // whole read fails.
        int countRow = 0;

        for (int row=0 ; row < rowCount ; row++ ) {

            // Rows with fewer than four columns are dropped before any column is read.
            final int colCount = csvData.getColumnCount(row);

            // 4列未満の行は読み飛ばす
            if (colCount < 4) {

                continue;
            }

            // Columns 1 to 4 must all be non-empty, and column 5 may be missing or empty. Any other
            // row is skipped silently, without a report and without being counted.
            final String string0 = csvData.getString(row,0);
            if (string0 == null || string0.length() == 0) {
                continue;
            }

            final String string1 = csvData.getString(row,1);
            if (string1 == null || string1.length() == 0) {
                continue;
            }

            final String string2 = csvData.getString(row,2);
            if (string2 == null || string2.length() == 0) {
                continue;
            }
            final String string3 = csvData.getString(row,3);
            if (string3 == null || string3.length() == 0) {
                continue;
            }
            //  5列は存在しない場合がある
            final String string4 = csvData.getString(row,4);

            // A first column that is not exactly four characters, or that
            // StringUtil.isIntegerNumber rejects, goes only to Chk.wrt. The row is skipped without
            // a report to writer and is not counted. So "0012" passes but "12" does not.
            if (string0.length() != 4) {

                // 分類コードの０番は除かない４桁

                Chk.wrt("CityGmlFromDm2TableCodeFeature::readCsvFile" +
                        " rowIndex = " + row +
                        " string0 = [" + string0 + "]");

            } else if (!StringUtil.isIntegerNumber(string0)) {

                Chk.wrt("CityGmlFromDm2TableCodeFeature::readCsvFile" +
                        " rowIndex = " + row +
                        " string0 = [" + string0 + "]");

            } else {

                // The parsed value selects the row of dataSets, so "0012" lands at index 12.
                final int classCode = StringUtil.parseInt(string0);

                int recordTypeIndex = 0;

                // Only the second character is read as the digit, and the first character is not
                // checked. A value of one character or less leaves the index at 0, so the row is
                // reported and skipped below.
                if (string1 == null || string1.length() <= 1) {

                } else {
                    // 2列目「E数字」の数字をレコードタイプとする
                    switch (string1.charAt(1)) {
                        // "E10" gives 10 because a '0' follows the '1', while "E1" gives 1.
                        case '1' : recordTypeIndex =
                                (string1.length() > 2 && string1.charAt(2) == '0') ? 10 : 1;
                                break;
                        case '2' : recordTypeIndex = 2; break;
                        case '3' : recordTypeIndex = 3; break;
                        case '4' : recordTypeIndex = 4; break;
                        case '5' : recordTypeIndex = 5; break;
                        case '6' : recordTypeIndex = 6; break;
                        case '7' : recordTypeIndex = 7; break;
                        case '8' : recordTypeIndex = 8; break;
                        case '9' : recordTypeIndex = 9; break;
                        // Any other second character, as in "E0" or "EX", keeps the index at 0 so
                        // the row is reported below.
                        default :
                            Chk.wrt("CityGmlFromDm2TableCodeFeature::readCsvFile" +
                                    " rowIndex = " + row +
                                    " string1 = [" + string1 + "]");
                    }
                }

                // This is the only per-row problem sent to writer. The read as a whole still
                // succeeds if other rows were stored.
                if (recordTypeIndex == 0) {

                    writer.report(4,
                            fileOpenCsv.getAbsolutePath()
                            + " " + (row+1) + "行2列の値「"
                            + string1 + "」が処理できません");
                    continue;
                }

                // A later row with the same code and E number replaces the earlier entry, and both
                // rows are still counted in countRow.
                dataSets[classCode][recordTypeIndex] =
                                 new DataSet(string2, string3, string4);

                countRow++;
            }
        }

        // Reached when every row was skipped, for example a file holding only a header row of
        // fewer than four columns.
        if (countRow == 0) {

            writer.report(4,
                    fileOpenCsv.getAbsolutePath()
                    + " 有効な行がありません");
            return false;
        }

        // Success is reported together with the number of stored rows, formatted by
        // Fmt.insertComma.
        writer.reportOpen(fileOpenCsv,
          "分類コード、対応するCityGML又はi-URの地物が定義されている行数="
                          + Fmt.insertComma(countRow));
        return true;
    }

    /** 分類コードを書き出す
      *
      */
    public final void reportClassCode(File fileOpenCsv, Reportable writer) {

        Chk.wrt("CityGmlFromDm2TableCodeFeature::reportFeatureOrig called");

        writer.report(3,
                fileOpenCsv.getAbsolutePath() + "　有効な行");

        // Walks codes in ascending order and E numbers within each code, so the listing comes out
        // sorted by code, then by E number. Empty slots print nothing.
        for (int cmclCode=0 ; cmclCode < dataSets.length ; cmclCode++) {

            for (int type=0 ; type < dataSets[cmclCode].length ; type++) {

                if (dataSets[cmclCode][type] == null) {

                } else {
                    // The code is printed without leading zeros, so code 0012 with E3 starts its
                    // line as "  12,E3,". A missing left or right part leaves its field empty
                    // between the commas.
                    String string = "  ";

                    string += Integer.toString(cmclCode);
                    string += ",";
                    string += "E" + type;
                    string += ",";
                    string += dataSets[cmclCode][type].tableName;
                    string += ",";
                    string += dataSets[cmclCode][type].tableFeatureOrig;
                    string += ",";
                    if (dataSets[cmclCode][type].tableFeatureLeft == null) {

                    } else {
                        string += dataSets[cmclCode][type].tableFeatureLeft;
                    }
                    string += ",";
                    if (dataSets[cmclCode][type].tableFeatureRight == null) {

                    } else {
                        string += dataSets[cmclCode][type].tableFeatureRight;
                    }

                    writer.report(3, string);
                }
            }
        }
    }

    /** 指定の列（3なら4列目、それ以外は5列目）の値を重複なく昇順で書き出す
      *
      */
    public final void reportFeatureOrig(File fileOpenCsv,
                                 int column,
                                 Reportable writer) {

        Chk.wrt("CityGmlFromDm2TableCodeFeature::reportFeatureOrig called");

        // Collects each distinct non-empty value once. Null and empty values are left out.
        final HashSet<String> set = new HashSet<String>();

        for (int cmclCode=0 ; cmclCode < dataSets.length ; cmclCode++) {

            for (int type=0 ; type < dataSets[cmclCode].length ; type++) {

                if (dataSets[cmclCode][type] == null) {

                    continue;
                }

                if (dataSets[cmclCode][type] == null) {

                    continue;
                }

                final String string;

                // A column value of 3 selects the column 4 string, and any other value selects
                // column 5. The header below prints column+1, so 3 shows as column 4 and 4 shows
                // as column 5.
                if (column == 3) {

                    string = dataSets[cmclCode][type].tableFeatureOrig;

                } else {
                    string = dataSets[cmclCode][type].lodTag;
                }

                if (string == null || string.length() <= 0) {

                } else if (set.contains(string)) {

                } else {
                    set.add(string);
                }
            }
        }

        // When no value was found, nothing is written, not even the header.
        if (set.isEmpty()) {

            return;
        }

        final String[] list = StringUtil.systemArraycopy(set);

        // Sorted in String natural order before being printed one value per line, each indented by
        // two spaces.
        Arrays.sort(list);

        writer.report(3,
                fileOpenCsv.getAbsolutePath() + "　" +
                (column+1) + "列目(昇順)");

        for (int i=0 ; i < list.length ; i++) {

            writer.report(3, "  " + list[i]);
        }
    }

    /** 表「地物の定義」csvファイル　読み込んだファイル
      *
      * @return 表「地物の定義」csvファイル　読み込んだファイル
      */
    public File getFileOpenCsv() {
        // Null until readCsvFile has been called.
        return fileOpenCsv;
    }

    /** データの列の型
      *
      */
    private class DataSet {

        /** 3列目に書かれている値 */
        final String tableName;

        /** ４列目に書かれている文字列 */
        final String tableFeatureOrig;

        /** ４列目の:の左側 */
        final String tableFeatureLeft;

        /** ４列目の:の右側 */
        final String tableFeatureRight;

        /** ５列目　地物のＬＯＤの扱い */
        final String lodTag;

        /**
         * Splits column 4 once, at construction, so the getters only read the finished fields.
         */
        DataSet(final String tableName,
                final String tableFeatureOrig,
                final String lodTag) {

            this.tableName = tableName;

            // An empty column 4 leaves all three column 4 fields null, and both side getters then
            // report it as undefined.
            if (tableFeatureOrig == null ||
                tableFeatureOrig.length() <= 0) {

                this.tableFeatureOrig  = null;
                this.tableFeatureLeft  = null;
                this.tableFeatureRight = null;

            } else {

                this.tableFeatureOrig  = tableFeatureOrig;

                final String[] array = StringUtil.parseAnyToString(tableFeatureOrig, ":");

                // Only a split result with exactly two entries fills the left and right fields.
                // Any other result leaves both null, so getFeatureLeft and getFeatureRight report
                // column 4 as undefined for this entry while tableFeatureOrig keeps the full text.
                if (array == null || array.length != 2) {

                    Chk.wrt("CityGmlFromDm2TableCodeFeature::DataSet::DataSet" +
                            " no left and right" +
                            " for string3 = " + tableFeatureOrig);

                    this.tableFeatureLeft  = null;
                    this.tableFeatureRight = null;

                } else {
                    this.tableFeatureLeft  = array[0];
                    this.tableFeatureRight = array[1];
                }
            }

            // Column 5 is stored unchanged, with no check.
            this.lodTag = lodTag;
        }
    }

    /** 分類コードとｅ状態名から、対応するCityGMLオブジェクト名が決まる
      * @param classCode    分類コード
      * @param eNumber      Ｅ数字
      * @param writer       出力先
      * @return 地物名
      */
    public String getFeatureLeft(final int classCode,
                                 final int eNumber,
                                 final Reportable writer) {

        // 分類コードとｅ状態名から、対応するCityGML Facility名が決まる
        if (classCode <= 0
            || 10000 <= classCode) {
            ErrorLog.println(
                "CityGmlFromDm2TableCodeFeature::getFeatureLeft" +
                " error classCode = " + classCode);
            return null;
        }

        // Only E1 to E10 (1 to 10) and class codes 1 to 9999 are accepted. Out-of-range values go
        // only to ErrorLog, not to writer, and give null. An entry stored under code 0000 can
        // therefore never be returned here.
        if (eNumber <= 0
            || 11 <= eNumber) {
            ErrorLog.println(
                "CityGmlFromDm2TableCodeFeature::getFeatureLeft" +
                " error recordType = " + eNumber);
            return null;
        }

        // An empty slot means no stored row had this code and E number.
        final DataSet dataSet = dataSets[classCode][eNumber];

        if (dataSet == null) {

            writer.report(4,
                fileOpenCsv.getAbsolutePath()
                + " 分類コード=" +  classCode + "　レコードタイプ=E" +
                eNumber + " が定義されていません");
            return null;
        }

        // Null here means column 4 was empty or did not split into exactly two parts.
        final String string = dataSet.tableFeatureLeft;

        if (string == null || string.length() == 0) {

            writer.report(4,
                    fileOpenCsv.getAbsolutePath()
                    + " 分類コード=" +  classCode + "　レコードタイプ=E" +
                    eNumber + " の4列目が定義されていません");
            return null;
        }

        // Returns the text before ':' from column 4.
        return string;
    }

    /** 分類コードとｅ状態名から、対応するCityGMLオブジェクト名が決まる
      * @param classCode   分類コード
      * @param eNumber     Ｅ数字
      * @param writer      出力先
      * @return 地物名
      */
    public String getFeatureRight(final int classCode,
                                  final int eNumber,
                                  final Reportable writer) {

        // 分類コードとｅ状態名から、対応するCityGML Facility名が決まる
        if (classCode <= 0
            || 10000 <= classCode) {
            ErrorLog.println(
                "CityGmlFromDm2TableCodeFeature::getFeatureRight" +
                " error classCode = " + classCode);
            return null;
        }

        // Same ranges as getFeatureLeft: codes 1 to 9999 and E1 to E10, with errors going only to
        // ErrorLog.
        if (eNumber <= 0
            || 11 <= eNumber) {
            ErrorLog.println(
                "CityGmlFromDm2TableCodeFeature::getFeatureRight" +
                " error recordType = " + eNumber);
            return null;
        }

        // Reads the same slot as getFeatureLeft, so a missing entry is reported the same way.
        final DataSet dataSet = dataSets[classCode][eNumber];

        if (dataSet == null) {

            writer.report(4,
                fileOpenCsv.getAbsolutePath()
                + " 分類コード=" +  classCode + "　レコードタイプ=E" +
                eNumber + " が定義されていません");
            return null;
        }

        // The right part is null in exactly the cases where the left part is.
        final String string = dataSet.tableFeatureRight;

        if (string == null || string.length() == 0) {

            writer.report(4,
                    fileOpenCsv.getAbsolutePath()
                    + " 分類コード=" +  classCode + "　レコードタイプ=E" +
                    eNumber + " の4列目が定義されていません");
            return null;
        }

        // Returns the text after ':' from column 4.
        return string;
    }

    /** 分類コードとｅ状態名から、地物のＬＯＤの扱いが決まる
      * @param classCode 分類コード
      * @param eNumber   Ｅ数字
      * @param writer    出力先
      * @return 地物のＬＯＤの扱い
      */
    public String getLodTag(final int classCode,
                            final int eNumber,
                            final Reportable writer) {

        if (classCode <= 0
            || 10000 <= classCode) {
            ErrorLog.println(
                "CityGmlFromDm2TableCodeFeature::getLodTag" +
                " error classCode = " + classCode);
            return null;
        }

        // Same range rules as the two feature getters, with errors going only to ErrorLog.
        if (eNumber <= 0
            || 11 <= eNumber) {
            ErrorLog.println(
                "CityGmlFromDm2TableCodeFeature::getLodTag" +
                " error recordType = " + eNumber);
            return null;
        }

        // Looks up the slot that readCsvFile filled for this code and E number.
        final DataSet dataSet = dataSets[classCode][eNumber];

        if (dataSet == null) {

            writer.report(4,
                fileOpenCsv.getAbsolutePath()
                + " 分類コード=" +  classCode + "　レコードタイプ=E" +
                eNumber + " が定義されていません");
            return null;
        }

        final String lodTag = dataSet.lodTag;

        // Rows loaded by readCsvFile may have no column 5, so this fails for those rows as well
        // as when the slot is empty.
        if (lodTag == null || lodTag.length() == 0) {

            writer.report(4,
                    fileOpenCsv.getAbsolutePath()
                    + " 分類コード=" +  classCode + "　レコードタイプ=E" +
                    eNumber + " の5列目が定義されていません");
            return null;
        }

        // Returns column 5 exactly as read, with no splitting.
        return lodTag;
    }
}
