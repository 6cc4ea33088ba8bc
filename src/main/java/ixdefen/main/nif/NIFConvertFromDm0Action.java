/*
 * Converts DM map data into NIF files with a .dat extension. It handles either one chosen file or
 * every DM file in a chosen folder. The shared dialog is prepared interactively by processDialog,
 * or from a properties file by processDialogForBatch. After that, process00 passes through
 * convertWithLicenseCheck, process02 and process03, which reads the dialog's paths. Each file then
 * goes through convertOneDm (read the DM, copy its sheet rectangle, convert) and writeNif. Without
 * a license the run still proceeds, but the writer is told to save only the first part of the
 * data.
 */
package ixdefen.main.nif;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dm.DMReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * DMからNIF2に変換する。
 */
public class NIFConvertFromDm0Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  /** メニュー名。*/
  private static final String MENU_NAME = "DMからNIF2に変換";

  /**
   * Created lazily by either setup method and reused; process03 reads it, so one of those methods
   * must run first.
   */
  private NIFConvertFromDm0Dialog nifConvertFromDm0Dialog;

  public NIFConvertFromDm0Action(final boolean hasLicense, final AppMediator appMediator) {
    // The two-argument base constructor is used, so the license flag is assigned separately right
    // after.
    super(MENU_NAME, appMediator);
    super.hasLicense = hasLicense;
  }

  private void processCheckLicense() {
    // Only ever raises hasLicense; a flag passed in as true is never cleared here.
    if (AppOpt.isLicenseOK()) {
      super.hasLicense = true;
    }
  }

  @Override
  public boolean processDialog() {
    processCheckLicense();
    // The interactive path asks the user to confirm an unlicensed run, while the batch path skips
    // this confirmation.
    if (!super.hasLicense) {
      if (!super.appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
        return false;
      }
    }

    final String appName = Util.getClassName();
    final LandFrame landFrame = appMediator.getLandFrame();
    if (nifConvertFromDm0Dialog == null) {
      nifConvertFromDm0Dialog = new NIFConvertFromDm0Dialog(MENU_NAME, appName, null/*File*/, appMediator);
      nifConvertFromDm0Dialog.initialize();
      nifConvertFromDm0Dialog.pack();
      nifConvertFromDm0Dialog.setLocationToCenter(landFrame);
    } else {
      nifConvertFromDm0Dialog.initialize();
    }
    nifConvertFromDm0Dialog.setVisible(true);
    // Returns true only when the dialog was closed with OK.
    if (!nifConvertFromDm0Dialog.isOK()) {
      return false;
    }
    return true;
  }

  /**
   * バッチから起動されるとき
   */
  public void processDialogForBatch(final File propFile/*null可*/, final Reportable reportable) {
    processCheckLicense();

    final String appName = Util.getClassName();
    final LandFrame landFrame = appMediator.getLandFrame();
    if (nifConvertFromDm0Dialog == null) {
      nifConvertFromDm0Dialog = new NIFConvertFromDm0Dialog(MENU_NAME, appName, propFile, appMediator);
      nifConvertFromDm0Dialog.initialize();
      nifConvertFromDm0Dialog.pack();
      nifConvertFromDm0Dialog.setLocationToCenter(landFrame);
    } else {
      final boolean batch = true;
      nifConvertFromDm0Dialog.updateIni(batch, propFile);
      nifConvertFromDm0Dialog.initialize();
    }
  }

  @Override
  public boolean process00(final CheckInfo checkMeshData,
      final CheckInfo checkNif,
      final Rect3d targetRect) {
    convertWithLicenseCheck(checkMeshData, checkNif, targetRect);
    return true;
  }

  private void convertWithLicenseCheck(final CheckInfo checkMeshData,
      final CheckInfo checkNif,
      final Rect3d targetRect) {
    // A missing license is only reported; the conversion still runs, and writeNif limits what is
    // saved.
    if (!super.hasLicense) {
      landReport.report(4,
          super.menuName + " - ライセンスが設定されていません");
    }
    process02(checkMeshData, checkNif, targetRect);
  }



  /**
   * Public entry that skips the license warning and delegates to process03.
   */
  public void process02(final CheckInfo checkMeshData,
      final CheckInfo checkNif,
      final Rect3d targetRect) {
    process03(checkMeshData, checkNif, targetRect);
  }

  /**
   * ダイアログで指定されたファイルまたはフォルダのDMを変換する。
   */
  public void process03(final CheckInfo checkMeshData,
      final CheckInfo checkNif,
      final Rect3d targetRect) {
    // The same dialog field holds either a single DM file or a folder, depending on the selected
    // mode.
    if (nifConvertFromDm0Dialog.isFileOrFolderFile()) {
      String openPath = nifConvertFromDm0Dialog.getOpenDm();
      if (openPath == null || openPath.length() == 0) {
        landReport.report(4, "入力ファイルが指定されていません");
        return;
      }
      File dmFile = new File(openPath);
      if (!dmFile.exists()) {
        landReport.report(4, openPath + " ファイルがありません");
        return;
      }
      if (!dmFile.isFile()) {
        landReport.report(4, openPath + " はファイルではありません");
        return;
      }
      landReport.report(3, "入力ファイル " + dmFile.getAbsolutePath());
      String saveNifS = nifConvertFromDm0Dialog.getSaveNif();
      // Forces the .dat extension, so out becomes out.dat while out.dat stays unchanged.
      if (!StringUtil.isSameExtension(saveNifS, "dat")) {
        saveNifS += ".dat";
      }
      File saveFile = new File(saveNifS);
      convertOneDm(dmFile, saveFile, checkMeshData, checkNif, targetRect);
    } else {
      String openDir = nifConvertFromDm0Dialog.getOpenDm();
      if (openDir == null || openDir.length() == 0) {
        landReport.report(4, "入力フォルダが指定されていません");
        return;
      }
      File dmDir = new File(openDir);
      if (!dmDir.exists()) {
        landReport.report(4, openDir + " フォルダがありません");
        return;
      }
      if (!dmDir.isDirectory()) {
        landReport.report(4, openDir + " はフォルダではありません");
        return;
      }
      // Empty or unlisted folders are reported, and nothing is written.
      File[] dmFiles = DMFileUtil.listupDmFiles(dmDir, landReport);
      if (dmFiles == null || dmFiles.length == 0) {
        landReport.report(4, openDir + " DMフォルダにファイルがありません");
        return;
      }
      landReport.report(3,  "入力フォルダ " + dmDir.getAbsolutePath());
      String saveNifDirS = nifConvertFromDm0Dialog.getSaveNif();
      File saveNifDir = new File(saveNifDirS);
      // The output folder is not created; it must already exist.
      if (!saveNifDir.exists()) {
        landReport.report(4, saveNifDir.getAbsolutePath() + "出力のフォルダがありません");
        return;
      }
      for (int i = 0; i < dmFiles.length; i++) {
        // Each output is named from the input's body name, so abc.dm in the folder becomes abc.dat
        // in the output folder.
        final String fileName0 = StringUtil.getBodyName(dmFiles[i].getName());
        final String fileName = fileName0 + ".dat";
        final File saveFile = new File(saveNifDir, fileName);
        convertOneDm(dmFiles[i], saveFile, checkMeshData, checkNif, targetRect);
        // Cancel is checked only between files, so the file in progress is always finished first.
        if (measureCanceled) {
          return;
        }
      }
    }
  }

  /**
   * @param saveFile 保存先ファイル。
   */
  private void convertOneDm(final File dmFile,
      final File saveFile,
      final CheckInfo checkMeshData,
      final CheckInfo checkNif,
      final Rect3d targetRect) {
    measureString0 = "リード " + dmFile.getAbsolutePath();
    // A null result means the read failed, and the file is skipped without writing.
    final DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
    if (dmData == null) {
      return;
    }
    landReport.reportOpen(dmFile);
    final Rect2d sheetRect = dmData.getSheetRect();
    final NIFData nifData = new NIFData(saveFile.getAbsolutePath(), saveFile.getName());
    // The sheet rectangle is set on the NIF data before convertToNif fills it.
    nifData.setSheetRect(sheetRect);
    dmData.convertToNif(nifData, landReport);
    writeNif(saveFile, nifData);
  }

  private void writeNif(final File nifFile,
      final NIFData nifData) {
    final LandReport landReport = appMediator.getLandReport();
    final LandFrame landFrame = appMediator.getLandFrame();
    final NIFWriter nifWriter = new NIFWriter();
    // The monitor is spawned on the main frame to follow the writer's progress while the file is
    // saved.
    final Monitor monitor = new Monitor(nifWriter, nifFile.getName());
    monitor.spawn(landFrame);
    try {
      // An unlicensed run asks the writer to save only the first part of the data.
      final boolean saveFirstOnly = !hasLicense;
      final boolean saveOk = nifWriter.writeNifFile(nifFile.getAbsolutePath(), nifData, landReport, saveFirstOnly);
      if (!saveOk) {
        return;
      }
    } catch (final IncorrectFormatException ex) {
      ex.printStackTrace();
      landReport.report(4, nifFile.getAbsolutePath() + " が書き込めません " + ex.getMessage());
      return;
    } catch (final ParsingErrorException ex) {
      ex.printStackTrace();
      landReport.report(4, nifFile.getAbsolutePath() + " が書き込めません " + ex.getMessage());
      return;
    } catch (final OutOfMemoryError ex) {
      System.gc();
      landReport.report(4, "メモリ不足で処理を中断しました");
      landReport.report(2, null);
      return;
    }
  }
}
