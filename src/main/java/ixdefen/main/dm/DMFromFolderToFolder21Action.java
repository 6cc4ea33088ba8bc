/*
 * Rewrites every DM file found in a source folder into a destination folder with a chosen
 * coordinate unit code (1, 10 or 999) and matching XY and Z ratios. processDialog gathers the
 * folders and the unit choice through a reused dialog. process00 then runs process01 to process04
 * in turn, validating paths, looping over files, and converting and saving each one. Geom2d's map
 * tolerance is global state that is set per file before saving and restored to its default after
 * each file and again when the run ends.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;

public class DMFromFolderToFolder21Action
extends WelraTroAction {


  private static final long serialVersionUID = 1L;


  private static final String MENU_NAME = "座標値の単位を修正";


  /**
   * Built on first use and kept for later runs; process02 and process04 read the folders and unit
   * flags from it, so processDialog must have run first.
   */
  private DMFromFolderToFolder21Dialog  dmFromFolderToFolder21Dialog;


  public DMFromFolderToFolder21Action(boolean hasLicense, AppMediator appMediator) {
    super(MENU_NAME, hasLicense, appMediator);
  }


  @Override
  public boolean processDialog() {
    // A license found in the options upgrades the flag given at construction; without one the user
    // must confirm that only part of the data will be saved, and declining ends the action.
    if(AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
    if(!hasLicense) {
      if(!(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、"
          +"一部のデータしか保存しません"))) {
        return false;
      }
    }
    LandFrame landFrame = appMediator.getLandFrame();
    // Only the first call builds, packs and centres the dialog; later calls just re-initialize the
    // existing one.
    if(dmFromFolderToFolder21Dialog == null) {
      dmFromFolderToFolder21Dialog = new DMFromFolderToFolder21Dialog(
          MENU_NAME, appMediator);
      dmFromFolderToFolder21Dialog.initialize();
      dmFromFolderToFolder21Dialog.pack();
      dmFromFolderToFolder21Dialog.setLocationToCenter(landFrame);
    } else {
      dmFromFolderToFolder21Dialog.initialize();
    }
    dmFromFolderToFolder21Dialog.setVisible(true);
    if(!dmFromFolderToFolder21Dialog.isOK()) {
      return false;
    }
    return true;
  }


  @Override
  public boolean process00(
      CheckInfo inputCheckInfo, CheckInfo confirmInfo, Rect3d comprehensiveRect) {
    process01(inputCheckInfo, confirmInfo, comprehensiveRect);
    return true;
  }


  public void process01(
      CheckInfo inputCheckInfo, CheckInfo confirmInfo, Rect3d comprehensiveRect) {
    if(!hasLicense) {
      landReport.report(4,
          menuName+" - ライセンスが設定されていません");
    }
    // The finally restores the default map tolerance even if a file's conversion or save throws
    // partway through the loop.
    try{
      process02(inputCheckInfo, confirmInfo, comprehensiveRect);
    }finally{
      Geom2d.setMapToleranceDefault();
    }
  }


  private void process02(
      CheckInfo inputCheckInfo, CheckInfo confirmInfo, Rect3d comprehensiveRect) {
    String srcPath = dmFromFolderToFolder21Dialog.getOpenDm();
    // Each missing or empty path, or missing folder, is reported at level 4 and stops the run
    // before any file is read.
    if((srcPath == null) || (srcPath.length() == 0)) {
      landReport.report(4,
          "入力ファイルが指定されていません");
      return;
    }
    File srcFolder = new File(srcPath);
    if(!srcFolder.exists()) {
      landReport.report(4,
          srcPath+" 入力ファイルがありません");
      return;
    }
    String dstPath = dmFromFolderToFolder21Dialog.getSaveDm();
    if((dstPath == null) || (dstPath.length() == 0)) {
      landReport.report(4,
          "出力ファイルが指定されていません");
      return;
    }
    File dstFolder = new File(dstPath);
    if(!dstFolder.exists()) {
      landReport.report(4,
          dstFolder+" 出力フォルダがありません");
      return;
    }
    landReport.report(3,
        "入力フォルダ "+srcFolder.getAbsolutePath());
    landReport.report(3,
        "座標値の単位を 001 ミリメートルに変更する = "
            +dmFromFolderToFolder21Dialog.isProcessTo001());
    landReport.report(3,
        "座標値の単位を 010 センチメートルに変更する = "
            +dmFromFolderToFolder21Dialog.isProcessTo010());
    landReport.report(3,
        "座標値の単位を 999 メートルに変更する = "
            +dmFromFolderToFolder21Dialog.isProcessTo999());
    landReport.report(3,
        "出力フォルダ "+dstFolder.getAbsolutePath());
    // The chosen flags are echoed to the report before processing, so the log records the settings
    // used for the run.
    appMediator.showReportLastRow();
    process03(srcFolder, dstFolder);
  }


  private void process03(File srcFolder, File dstFolder) {
    File[] dmfiles = DMFileUtil.listupDmFiles(srcFolder, landReport);
    // A null list means there is nothing to convert.
    if(dmfiles == null) {
      landReport.report(4,
        srcFolder.getAbsolutePath()+" に.dmあるいは.kihがありません");
      return;
    }
    // Progress fields are updated per file, and measureCanceled is checked only after a file
    // finishes, so a cancel takes effect between files.
    measureCountAll = dmfiles.length;
    for(int i=0; i<dmfiles.length; ++i) {
      measureCountCurrent = i;
      measureString0 = (i+1)+" / "+dmfiles.length
          +" "+" "+dmfiles[i].getName();
      landReport.report(2, null);
      process04(dmfiles[i], dstFolder);
      if(measureCanceled) {
        break;
      }
    }
  }


  private void process04(File dmFile, File dstFolder) {
    DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
    if(dmData == null) {
      landReport.report(4,
          dmFile.getAbsolutePath()+" リードできません");
      return;
    }
    landReport.reportOpen(dmFile);
    boolean processTo001 = dmFromFolderToFolder21Dialog.isProcessTo001();
    boolean processTo010 = dmFromFolderToFolder21Dialog.isProcessTo010();
    boolean processTo999 = dmFromFolderToFolder21Dialog.isProcessTo999();
    // A file already in the requested unit is logged and not written to the destination; an
    // unrecognized unit goes only to the error log and the file is skipped.
    int coordUnitOrg = dmData.getCoordUnit();
    switch(coordUnitOrg) {
    case 1:
      landReport.report(3,
          " "+dmFile.getName()+" 座標値の単位=001 mm");
      if(processTo001) {
        landReport.report(6, " 変更の必要はありません");
        return;
      }
      break;
    case 10:
      landReport.report(3,
          " "+dmFile.getName()+" 座標値の単位=010 cm");
      if(processTo010) {
        landReport.report(6, " 変更の必要はありません");
        return;
      }
      break;
    case 999:
      landReport.report(3,
          " "+dmFile.getName()+" 座標値の単位=999 m");
      if(processTo999) {
        landReport.report(6, " 変更の必要はありません");
        return;
      }
      break;
    default:
      ErrorLog.println(
          "DMFromFolderToFolder21Action::process04 coordUnitOrg = "+coordUnitOrg);
      return;
    }
    // Flags are tested in the order 001, 010, 999. A unit-10 file with both 001 and 010 set has
    // already returned above because 010 matches; with only 001 set it gets unit 1 and ratios
    // 0.001.
    if(processTo001) {
      dmData.setCoordUnit(1);
      dmData.setCoordRatioXY(0.001);
      dmData.setCoordRatioZ(0.001);
      // The tolerance matching the new unit is in effect while DMWriteUtil saves the file.
      Geom2d.setMapTolerance(0.001, 0.001);
    } else if(processTo010) {
      dmData.setCoordUnit(10);
      dmData.setCoordRatioXY(0.01);
      dmData.setCoordRatioZ(0.01);
      Geom2d.setMapTolerance(0.01, 0.001);
    } else if(processTo999) {
      dmData.setCoordUnit(999);
      dmData.setCoordRatioXY(1.0);
      dmData.setCoordRatioZ(1.0);
      Geom2d.setMapTolerance(1.0, 0.001);
    } else {
      ErrorLog.println(
          "DMFromFolderToFolder21Action::process04 coordUnitOrg = "+coordUnitOrg);
      return;
    }
    // The output keeps the input's file name, placed in the destination folder.
    File fileOut = new File(dstFolder, dmFile.getName());
    DMWriteUtil.saveDmfile(dmData, fileOut, hasLicense, landReport);
    // Skipped if the save throws; process01's finally then restores the default.
    Geom2d.setMapToleranceDefault();
    appMediator.showReportLastRow();
  }


}
