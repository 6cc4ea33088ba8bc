/*
 * Merges every .kml or .kmz file found in one chosen folder into a single .kml or .kmz output
 * file. A modal dialog collects the input type, input folder, output type and output path. The run
 * then passes through process00, process01, process02 and processOpenAndSave, which checks the
 * folder and path, and ends in processMerge, which writes the result. Each step reads its choices
 * from the shared kmlToKmlOneFile0Dialog field, so processDialog or processDialogForBatch must run
 * before process00. The landReport, hasLicense and menuName members come from WelraTroAction.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Feature;
import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.io.IOException;

import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMZFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * KMLファイル→KMLファイル(1ファイルにする)
 *
 */
public class KMLToKmlOneFile0Action extends WelraTroAction {
    /**
     * コンストラクタ
     * @param isBatchAction       true:バッチ処理
     * @param appMediator
     */
    public KMLToKmlOneFile0Action(boolean isBatchAction, AppMediator appMediator) {
        super(MENU_NAME, isBatchAction, appMediator);
    }

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "KMLからKML(1ファイルにする)";

    /**
     * Built on the first dialog call and reused afterwards, so the window keeps its inputs and
     * position between runs; process02 and later steps read every choice from it.
     */
    private KMLToKmlOneFile0Dialog kmlToKmlOneFile0Dialog;

    /**
     * ライセンスの設定確認
     */
    private void processCheckLicense() {
        // Whatever AppOpt reports, this method always ends with the inherited hasLicense set to
        // true.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

        // ライセンスの有無に関わらず有効にする
        hasLicense = true;
    }

    @Override
    public boolean processDialog() {

        // ライセンスの設定確認
        processCheckLicense();

        if (!hasLicense) {
            // ライセンスが設定されていないときは、ダイアログを表示して、メニュー起動時に処理を中止するか確認する
            if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します") == false) {
                return false;
            }
        }

        // The class name from Util.getClassName is handed to the dialog as classNameAction, and
        // the dialog pairs it with the menu name to build its DialogInit settings store.
        String fileNameIni =  Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog; later calls only reset it through
        // initialize, so the previous inputs stay in the fields.
        if (kmlToKmlOneFile0Dialog == null) {
            kmlToKmlOneFile0Dialog = new KMLToKmlOneFile0Dialog(MENU_NAME, fileNameIni, null, appMediator);
            kmlToKmlOneFile0Dialog.initialize();
            kmlToKmlOneFile0Dialog.pack();
            kmlToKmlOneFile0Dialog.setLocationToCenter(landFrame);
        }
        else {
            kmlToKmlOneFile0Dialog.initialize();
        }
        // The dialog is modal, so this call blocks until OK or Cancel disposes it.
        kmlToKmlOneFile0Dialog.setVisible(true);

        // isOK is true only after the OK button passed checkValid and saved the settings.
        if (!kmlToKmlOneFile0Dialog.isOK()) return false;

        return true;
    }

    /**
     * バッチ処理用のダイアログ表示
     * @param fileIni   初期設定ファイル(null可)
     * @param landReport ログ出力
     */
    public void processDialogForBatch(File fileIni, Reportable landReport) {
        // ライセンスの設定
        processCheckLicense();

        // The batch path never shows the dialog; its inputs come from fileIni, or from the default
        // settings file when fileIni is null.
        String fileNameIni =  Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (kmlToKmlOneFile0Dialog == null) {
            kmlToKmlOneFile0Dialog = new KMLToKmlOneFile0Dialog(MENU_NAME, fileNameIni, fileIni, appMediator);
            kmlToKmlOneFile0Dialog.initialize();
            kmlToKmlOneFile0Dialog.pack();
            kmlToKmlOneFile0Dialog.setLocationToCenter(landFrame);
        }
        else {
        	// A new dialog already loads fileIni in its constructor, so only an existing one needs
        	// this reload before initialize.
        	kmlToKmlOneFile0Dialog.updateIni(true, fileIni);
        	kmlToKmlOneFile0Dialog.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoC, Rect3d rect3d) {

        // ライセンスの確認、拡張子のログの出力
        process01(checkInfo, checkInfoC, rect3d);

        return true;
    }

    /**
     * ライセンス確認
     * 入出力ファイルの拡張子のログの出力
     * @param checkInfo       選択されたファイルの判定情報
     * @param checkInfoRef    参照ファイルの判定情報
     * @param rect3d      矩形領域
     */
    public void process01(CheckInfo checkInfo, CheckInfo checkInfoRef, Rect3d rect3d) {

        // This class reports every problem at level 4 and progress information at level 3.
        if (!hasLicense) {
            // ライセンスの設定がない場合のログの出力
            landReport.report(4, menuName + " - ライセンスが設定されていません");
        }

        process02(checkInfo, checkInfoRef, rect3d);
    }

    /**
     * 入出力ファイルの拡張子のログの出力
     * @param checkInfo       選択されたファイルの判定情報
     * @param checkInfoRef    参照ファイルの判定情報
     * @param rect3d      矩形領域
     */
    public void process02(CheckInfo checkInfo, CheckInfo checkInfoRef, Rect3d rect3d) {

        // Only the .kml radio decides the logged text; when it is not selected, ".kmz" is logged.
        boolean isOpenKml = kmlToKmlOneFile0Dialog.isOpenKmlOrKmzKml();
        kmlToKmlOneFile0Dialog.isOpenKmlOrKmzKmz();
        landReport.report(3, "入力のファイルの拡張子 = " + (isOpenKml ? ".kml" : ".kmz"));

        boolean isSaveKml = kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKml();
        kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKmz();
        landReport.report(3, "出力のファイルの拡張子 = " + (isSaveKml ? ".kml" : ".kmz"));


        processOpenAndSave(checkInfo, checkInfoRef);
    }

    /**
     * KMLのオープンと変換・保存
     * @param checkInfo       選択されたファイルの判定情報
     * @param checkInfoRef    参照ファイルの判定情報
     */
    private void processOpenAndSave(CheckInfo checkInfo, CheckInfo checkInfoRef) {

        boolean isOpenKml = kmlToKmlOneFile0Dialog.isOpenKmlOrKmzKml();
        boolean isOpenKmz = kmlToKmlOneFile0Dialog.isOpenKmlOrKmzKmz();
        boolean isSaveKml = kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKml();
        boolean isSaveKmz = kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKmz();

        // ------------------------------
        // 入力フォルダ
        // ------------------------------
        String openKml = kmlToKmlOneFile0Dialog.getOpenKml();
        // A null or empty folder path is reported and the run stops with no output written.
        if (openKml == null || openKml.length() == 0) {
            landReport.report(4, "入力フォルダが指定されていません");
            return;
        }

        File folderOpen = new File(openKml);
        if (!folderOpen.exists()) {
            landReport.report(4, openKml + " フォルダがありません");
            return;
        }
        if (!folderOpen.isDirectory()) {
            landReport.report(4, openKml + " フォルダではありません");
            return;
        }

        // 入力フォルダからKML(KMZ)ファイルを取得する
        File [] fileOpenKmlArray;
        // The input radio picks the filter, and a null list from it is reported as a folder with
        // no matching files; the final else is reached only when neither radio is selected.
        if (isOpenKml) {
            fileOpenKmlArray = KMLFileFilter.listupKmlFiles(folderOpen, landReport);
            if (fileOpenKmlArray == null) {
                landReport.report(4, openKml + " フォルダに.kmlファイルがありません");
                return;
            }
        }
        else if (isOpenKmz){
            fileOpenKmlArray = KMZFileFilter.listupKmzFiles(folderOpen, landReport);
            if (fileOpenKmlArray == null) {
                landReport.report(4, openKml + " フォルダに.kmzファイルがありません");
                return;
            }
        }
        else {
            ErrorLog.println("KMLToKmlOneFile0Action::process03 unknown open extension");
            return;
        }
        landReport.report(3, "入力フォルダ " + folderOpen.getAbsolutePath());

        // ------------------------------
        // 出力ファイル(Kmlファイル)
        // ------------------------------
        String saveKml = kmlToKmlOneFile0Dialog.getSaveKml();
        if (saveKml == null || saveKml.length() == 0) {
            landReport.report(4, "出力のファイルが指定されていません");
            return;
        }

        // The extension is appended when the check is false, so with .kml selected "merged"
        // becomes "merged.kml", and with .kmz selected it becomes "merged.kmz".
        if (isSaveKml) {
            if (StringUtil.isSameExtension(saveKml, "kml") == false) {
                saveKml += ".kml";
            }
        }
        else if (isSaveKmz) {
            if (StringUtil.isSameExtension(saveKml, "kmz") == false) {
                saveKml += ".kmz";
            }
        }
        else {
            ErrorLog.println("KMLToKmlOneFile0Action::process03 unknown save extension");
            return;
        }

        // KMLファイルの統合
        File fileSaveKml = new File(saveKml);
        processMerge(fileOpenKmlArray, fileSaveKml, checkInfo, checkInfoRef);
    }

    /**
     * KMLファイルの統合
     * @param fileOpenKmlArray
     * @param fileSaveKml
     * @param checkInfo
     * @param checkInfoRef
     */
    private void processMerge(File[] fileOpenKmlArray, File fileSaveKml, CheckInfo checkInfo, CheckInfo checkInfoRef) {
        // Set once any root feature is collected; the output file is written only when it is true.
        boolean save = false;
        Kml kml = new Kml();
        // Every merged feature is added as a child of this single top-level Folder of the new
        // document.
        Folder folderW = kml.createAndSetFolder();

        for (int ii = 0; ii < fileOpenKmlArray.length; ii++) {

            // A KMZ gives every KML it holds, a KML file gives one.
            Kml[] kmlArray = null;
            // Only the .kml radio is tested here, so any other selection reads the file as a KMZ
            // archive.
            if (kmlToKmlOneFile0Dialog.isOpenKmlOrKmzKml()) {
                Kml fileOpenKml = Kml.unmarshal(fileOpenKmlArray[ii]);
                if (fileOpenKml != null) {
                    kmlArray = new Kml[] { fileOpenKml };
                }
            }
            else {
                try {
                    kmlArray = Kml.unmarshalFromKmz(fileOpenKmlArray[ii]);
                }
                catch (IOException e) {
                    // On an IOException kmlArray stays null, so the file is reported as unreadable
                    // below and skipped while the other files are still merged.
                    ErrorLog.println("KMLToKmlOneFile0Action::process04 " + e.getMessage());
                }
            }
            if (kmlArray == null || kmlArray.length == 0) {
                landReport.report(4, fileOpenKmlArray[ii].getAbsolutePath() + " KMLとして読めません");
                continue;
            }
            Chk.wrt("KMLToKmlOneFile0Action::process04 fileOpenKml " + fileOpenKmlArray[ii].getAbsolutePath());

            landReport.reportOpen(fileOpenKmlArray[ii]);

            // A KMZ can yield several Kml roots; each root that has a feature is added, and a root
            // without one is skipped without a report.
            for (Kml fileOpenKml : kmlArray) {
                Feature featureF = fileOpenKml.getFeature();
                if (featureF != null) {
                    save = true;

                    // An unnamed feature takes the body name of its source file, so every unnamed
                    // root from the same KMZ gets the same name.
                    if (featureF.getName() == null) {
                        String name = StringUtil.getBodyName(fileOpenKmlArray[ii].getName());
                        featureF.setName(name);
                        Chk.wrt("KMLToKmlOneFile0Action::process04 feature.setName ii = " + ii + " bodyName = " + name);
                    }
                    folderW.addToFeature(featureF);
                }
            }
        }

        boolean isSaveKml = kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKml();
        kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKmz();
        // When no input gave a feature, nothing is written and no save is reported.
        if (save) {
            try {
                // The output extension was already aligned with this choice in processOpenAndSave.
                if (isSaveKml){
                    kml.marshal(fileSaveKml);
                }
                else {
                    kml.marshalAsKmz(fileSaveKml.getAbsolutePath());
                }

                Chk.wrt("KMLToKmlOneFile0Action::process04 save " + fileSaveKml.getAbsolutePath());
                landReport.reportSave(fileSaveKml);
            }
            catch (Exception e) {
                e.printStackTrace();
                landReport.report(4, fileSaveKml.getAbsolutePath() + " ファイルを保存できません");
            }
        }
    }
}
