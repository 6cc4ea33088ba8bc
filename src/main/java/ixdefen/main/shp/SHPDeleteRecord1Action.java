/*
 * Removes shapefile records whose value in one chosen attribute field meets the conditions set in
 * a dialog, then optionally saves the remaining records as a new shapefile. processDialog
 * (interactive) or processDialogForBatch (from an ini file) prepares the shared dialog. process00
 * then runs a fixed chain, process01 through process05. The chain logs the settings, resolves the
 * input as a single file or a folder of shapefiles, reads each one and marks matching alive
 * records as deleted. When an output path is given it writes the result and copies the projection
 * file. Every step reads its options from the dialog field, so one of the dialog methods must run
 * before process00.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class SHPDeleteRecord1Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    public final static String MENU_NAME = "シェープのレコードを削除";

    /**
     * An all-asterisk value such as "***" matches the asterisk rule only if every character equals
     * this one.
     */
    private final static char CHAR_ASTERISK = '*';

    /**
     * Created lazily on the first dialog call and reused afterwards; later calls only
     * re-initialize it, so its window position is kept.
     */
    private SHPDeleteRecord1Dialog shpDeleteRecord1Dialog;

    public SHPDeleteRecord1Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * Can only switch hasLicense on, never off; either check passing is enough.
     */
    private void processCheckLicense() {
        if (OptOpt.option_fukken_co_jp_20190201()) {
            hasLicense = true;
        }
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    @Override
    public boolean processDialog() {
        
        processCheckLicense();

        // Declining the prompt cancels; accepting runs with hasLicense still false, which later
        // logs a warning and passes debug=true to the writer.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を出力しません")) {
                return false;
            }
        }

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // create instance
        if (shpDeleteRecord1Dialog == null) {
            // Interactive use passes a null ini file.
            shpDeleteRecord1Dialog = new SHPDeleteRecord1Dialog(MENU_NAME, className, null, appMediator);
            shpDeleteRecord1Dialog.initialize();
            shpDeleteRecord1Dialog.pack();
            shpDeleteRecord1Dialog.setLocationToCenter(landFrame);
        } else {
            shpDeleteRecord1Dialog.initialize();
        }

        // 表示
        shpDeleteRecord1Dialog.setVisible(true);

        // ＯＫなら
        if (!shpDeleteRecord1Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * Unlike processDialog, this asks for no confirmation and never shows the dialog; settings
     * come only from iniFile, and batchReport is not used here.
     */
    public void processDialogForBatch(File iniFile, Reportable batchReport) {
        processCheckLicense();
        
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // create instance
        if (shpDeleteRecord1Dialog == null) {
            shpDeleteRecord1Dialog = new SHPDeleteRecord1Dialog(MENU_NAME, className, iniFile, appMediator);
            shpDeleteRecord1Dialog.initialize();
            shpDeleteRecord1Dialog.pack();
            shpDeleteRecord1Dialog.setLocationToCenter(landFrame);
        } else {
            // An existing dialog reloads the new ini file before initialize, so settings from an
            // earlier batch run are replaced.
            shpDeleteRecord1Dialog.updateIni(true, iniFile);
            shpDeleteRecord1Dialog.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo cv0, CheckInfo cv1, Rect3d rect0) {
        // Always returns true; problems are only written to landReport.
        process01(cv0, cv1, rect0);
        return true;
    }

    private void process01(CheckInfo cv0, CheckInfo cv1, Rect3d rect0) {
        // A missing license is only logged at level 4; processing still continues.
        if (!hasLicense) {
            landReport.report(4, menuName
                    + " - ライセンスが設定されていません");
        }

        process02(cv0, cv1, rect0);
    }

    private void process02(CheckInfo cv0, CheckInfo cv1, Rect3d rect0) {
        // Settings are logged before any file is touched so the report shows which rules were
        // applied; process05 reads the same values again.
        landReport.report(3, "フィールド名 = 「" + shpDeleteRecord1Dialog.getFieldName() + "」");

        boolean blankspace = shpDeleteRecord1Dialog.isBlankSpace();
        landReport.report(3, "フィールドの内容が空白 = " + blankspace);

        boolean halfAsterisk = shpDeleteRecord1Dialog.isHalfAsterisk();
        landReport.report(3, "フィールドの内容が全て半角アスタリスク「*」 = " + halfAsterisk);

        boolean minmax = shpDeleteRecord1Dialog.isMinMax();
        landReport.report(3, "フィールドの値の範囲 = " + minmax);
        if (minmax) {
            landReport.report(3, " 最小値 =" + shpDeleteRecord1Dialog.getMinMaxMin());
            landReport.report(3, " 最大値 =" + shpDeleteRecord1Dialog.getMinMaxMax());
        }

        boolean same = shpDeleteRecord1Dialog.isSameString();
        landReport.report(3, "文字列が一致 = " + same);
        if (same) {
            String[] strs = shpDeleteRecord1Dialog.getSameString();
            // A null or empty string list logs no entries.
            if (strs != null && 0 < strs.length) {
                for (int i = 0; i < strs.length; i++) {
                    landReport.report(3, " 「" + strs[i] + "」");
                }
            }
        }

        process03(cv0, cv1, rect0);
    }

    private void process03(CheckInfo cv0, CheckInfo cv1, Rect3d rect0) {
        // A false result selects folder mode; the file mode follows after this block.
        if (!shpDeleteRecord1Dialog.isFileOrFolderFile()) {

            String openShp = null;
            String saveShp = null;
            
            openShp = shpDeleteRecord1Dialog.getOpenShp();
            // An empty input path returns silently here, while file mode reports it.
            if (openShp == null || openShp.length() == 0) {
                return;
            }
            File fileOpenShp = new File(openShp);
            if (!fileOpenShp.exists()) {
                landReport.report(4, fileOpenShp.getAbsolutePath() + "がありません");
                return;
            }
            
            // フォルダ
            File fileList[] = SHPUtil.listupShpFiles(fileOpenShp, landReport);
            // listupShpFiles returns null on error or when no shapefile is found, which ends
            // folder mode.
            if (fileList == null) { // エラー、あるいはファイルなし
                return;
            }

            File fileSaveShpFolder = null;
            saveShp = shpDeleteRecord1Dialog.getSaveShp();
            // The output folder is optional; without it each file is still read and marked, but
            // nothing is written.
            if (saveShp != null && saveShp.length() > 0) {
                fileSaveShpFolder = new File(saveShp);
                // The output folder must already exist; it is not created.
                if (!fileSaveShpFolder.exists()) {
                    landReport.report(4, fileSaveShpFolder.getAbsolutePath() + "がありません");
                    return;
                }
            }

            for (int f = 0; f < fileList.length; f++) {

                // Progress text, e.g. "2 / 5 roads.shp".
                measureString0 = (f + 1) + " / " + fileList.length + " " + fileList[f].getName();

                String filename = StringUtil.getBodyName(fileList[f].getName());

                File fileSaveShp = null;
                if (fileSaveShpFolder != null) {
                    // Each output file reuses the input's body name with ".shp" in the chosen
                    // folder.
                    fileSaveShp = new File(fileSaveShpFolder, filename + ".shp");
                }

                process04(fileList[f], fileSaveShp, cv0, cv1, rect0);
                
                // Refreshes the report view after every file so progress is visible during long
                // folder runs.
                appMediator.showReportLastRow();
            }

            return;
        }

        // ファイルの場合

        String openShp = null;
        String saveShp = null;

        openShp = shpDeleteRecord1Dialog.getOpenShp();
        if (openShp == null || openShp.length() == 0) {
            landReport.report(4, "入力のTIN(.txt)ファイルが指定されていません");
            return;
        }
        File fileOpenShp = new File(openShp);
        if (!fileOpenShp.exists()) {
            landReport.report(4, "ファイル[" + openShp + "]がありません");
            return;
        }
        // A directory path is rejected in file mode.
        if (!fileOpenShp.isFile()) {
            landReport.report(4, "ファイル[" + openShp + "]はファイルではありません");
            return;
        }

        File fileSaveShp = null;
        saveShp = shpDeleteRecord1Dialog.getSaveShp();
        if (saveShp != null && saveShp.length() > 0) {
            // Appends ".shp" unless the extension already is shp in any case: "out" becomes
            // "out.shp", "out.SHP" stays, "out.dbf" becomes "out.dbf.shp".
            String ext = StringUtil.getExtension(saveShp);
            if (ext == null
                    || ext.compareToIgnoreCase("shp") != 0) {
                saveShp = saveShp + ".shp";
            }
            fileSaveShp = new File(saveShp);
        }

        measureString0 = fileOpenShp.getName();

        process04(fileOpenShp, fileSaveShp, cv0, cv1, rect0);
    }

    private void process04(File fileShp, File fileSaveShp, CheckInfo cv0, CheckInfo cv1, Rect3d rect0) {
        // A null result ends processing of this file.
        SHPData data = SHPReadAction.readShpFile(fileShp, appMediator);
        if (data == null) {
            return;
        }

        String fieldName = shpDeleteRecord1Dialog.getFieldName();
        // A file lacking the field is skipped untouched.
        if (!data.hasFieldName(fieldName)) {
            landReport.report(4, data.getFullName() + "にはフィールド「" + fieldName + "」がありません");
            return;
        }

        // Only alive records are examined, so records already deleted are neither tested nor
        // counted.
        SHPRecord recs[] = data.getRecordArrayAlive();
        if (recs == null) {
            landReport.report(4, data.getFullName() + "にはレコードがありません");
            return;
        }
        
        int NUM_deleted = process05(recs);

        // If every record was removed nothing is saved, and the file is reported at level 6.
        if (!data.hasAliveShape()) {
            landReport.report(6, data.getFullName() + " レコードが残りません");
            return;
        }
        
        if (fileSaveShp != null) {
            // 保存
            data.getRecordCountAlive();
            boolean debug = !hasLicense;

            String msg ="";
                   msg += "元のレコード数="+Fmt.insertComma(recs.length);
                   msg += " 削除したレコード数="+Fmt.insertComma(NUM_deleted);
                   // Saved count is alive minus deleted, e.g. 120 alive and 15 deleted gives 105.
                   msg += " 保存したレコード数="+Fmt.insertComma(recs.length-NUM_deleted);

                   // The .prj file is copied next to the output only when writing succeeded.
                   if( SHPWriteUtil.writeShpFile(data, fileSaveShp, landReport, msg, debug) ){
            	       // 上手く出力できた場合
            	       PRJWriter.copyPrjFile(fileShp, fileSaveShp, landReport);
            	   }
        }
    }

    // 条件に合うレコードに削除印を付け、その数を返す
    private int process05(SHPRecord[] recs) {
        // Range bounds and the string list are fetched only when their rule is enabled; otherwise
        // they stay 0.0 and null.
        String fieldName =shpDeleteRecord1Dialog.getFieldName();
        
        boolean blankspace =shpDeleteRecord1Dialog.isBlankSpace();
        boolean halfasterisk =shpDeleteRecord1Dialog.isHalfAsterisk();
        boolean minmax =shpDeleteRecord1Dialog.isMinMax();
        double min =minmax?shpDeleteRecord1Dialog.getMinMaxMin():0.0d;
        double max=minmax?shpDeleteRecord1Dialog.getMinMaxMax():0.0d;
        boolean sameString =shpDeleteRecord1Dialog.isSameString();
        String []strings=sameString?shpDeleteRecord1Dialog.getSameString():null;

        int NUM_deleted=0;
        
        // Rules are tried in order (blank, asterisk, range, string match), and each is skipped
        // once delete is true, so a record is counted at most once.
        for (int i = 0; i < recs.length; i++) {
            boolean delete = false;
            
            String s = recs[i].getAttributeString(fieldName);

            // 空白文字列
            if (blankspace) {
                // Only null or zero-length values count as blank; a value of spaces is not blank
                // here.
                if (s == null || s.length() == 0) {
                    delete = true;
                }
            }
            if (delete) {
            } else {
                // A null value with the blank rule off is never deleted, since the other rules
                // need text.
                if (s == null) {
                    // 次へ
                    continue;
                }
                int len = s.length();

                // 空白じゃ無い場合
                if (len > 0) {

                    // 文字がアスタリスクのみ
                    if (!delete && halfasterisk) {
                        if (len > 0) {
                            boolean asterisk = true;
                            for (int j = 0; j < len; j++) {
                                if (s.charAt(j) != CHAR_ASTERISK) {
                                    asterisk = false;
                                    break;
                                }
                            }
                            if (asterisk) {
                                delete = true;
                            }
                        }
                    }

                    // 値の範囲
                    if (!delete && minmax) {
                        // Non-numeric values never match the range; both bounds are inclusive, so
                        // with min 0 and max 10, "0", "5.5" and "10" are deleted but "10.1" is
                        // kept.
                        if (StringUtil.isNumber(s)) {
                            double number = StringUtil.parseDouble(s);
                            if (min <= number && number <= max) {
                                delete = true;
                            }
                        }
                    }

                    // 文字列が一致
                    if (!delete && sameString) {
                        if (strings != null) {
                            for (int j = 0; j < strings.length; j++) {
                                // Whole-value match ignoring case: "abc" matches "ABC" but not
                                // "abc ".
                                if (s.compareToIgnoreCase(strings[j]) == 0) {
                                    delete = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (delete) {
                recs[i].setDeleted( null );
                NUM_deleted++;
            }

        }
        
        // Returns the number of records marked during this call, which process04 uses for the
        // saved count.
        return NUM_deleted;
    }
}
