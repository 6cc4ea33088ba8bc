/*
 * Builds the input range for a PatchJGD run from the DM files in a chosen folder. processDialog
 * shows the option dialog, and process00 then runs process01, process02 and process03 in turn.
 * process02 reads each DM file, records each file's box in checkInfo and merges sheet and bounding
 * boxes into one range. It then widens that range by one grid step on every side and aligns it
 * with expandRound. process03 writes the result to the chosen text file together with the grid
 * size and coordinate system number.
 */
package ixdefen.main.dm;

import java.io.File;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.out.OUTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.OptOpt;

/**
 * メインメニューから呼ばれるクラス
 * <br>指定フォルダのDMファイルの範囲から、PatchJGDの入力ファイルを作成する
 */
public class DMPatchJgdToSampling0Action extends WelraTroAction {

  /** serialVersionUID  */
  private static final long serialVersionUID = 1L;

  /** MainMenuにこのメニュー名を送るために、この名前を使う */
  public static final String MENU_NAME = "DMの範囲でPatchJGDの入力ファイル作成";

  /**
   * Created on the first processDialog call; process02 and process03 read the folder, grid, save
   * path and coordinate system from it, so processDialog must run first.
   */
  private DMPatchJgdToSampling0Dialog dmPatchJgdToSampling0Dialog;

  /**
   * コンストラクタ
   * 
   * @param hasOption オプション権限があるかどうか
   * @param appMediator アプリミディエータ
   */
  public DMPatchJgdToSampling0Action(
      boolean hasOption,
      AppMediator appMediator) {
    super(MENU_NAME, hasOption, appMediator);
  }

  @Override
  public boolean processDialog() {

    // Either check sets the inherited hasLicense flag; neither one clears it.
    if (OptOpt.option_kk_atec_jp_20191210()) {
      hasLicense=true;
    }
    if (AppOpt.isLicenseOK()) {
      hasLicense=true;
    }

    LandFrame landFrame = appMediator.getLandFrame();
    if (dmPatchJgdToSampling0Dialog == null) {
      dmPatchJgdToSampling0Dialog = new DMPatchJgdToSampling0Dialog(
          menuName, appMediator);
      dmPatchJgdToSampling0Dialog.initialize();
      dmPatchJgdToSampling0Dialog.pack();
      dmPatchJgdToSampling0Dialog.setLocationToCenter(landFrame);
    } else {
      dmPatchJgdToSampling0Dialog.initialize();
    }
    dmPatchJgdToSampling0Dialog.setVisible(true);
    if (!dmPatchJgdToSampling0Dialog.isOK()) { // 「ＯＫ」以外で閉じたとき、処理しない
      return false;
    }
    return true;
  }

  /**
   *  処理メソッド<br>
   *  DMの範囲ポリゴンを作成し、ファイルを保存する<br>
   * @param checkInfo チェックインフォ
   * @param checkInfoCSV CSV用チェックインフォ
   * @param checkRect チェック範囲
   * @return 正常処理<br>
   */
  @Override
  public boolean process00(
      CheckInfo checkInfo,
      CheckInfo checkInfoCSV,
      Rect3d checkRect) {
    // Always returns true; a missing folder or an empty save path just ends processing early.
    process01(checkInfo, checkInfoCSV, checkRect);
    return true;
  }

  /**
   * 処理メソッド1<br>
   * 指定DMフォルダ内のDM範囲を計算する<br>
   * @param checkInfo チェックインフォ
   * @param checkInfoCSV CSV用チェックインフォ
   * @param checkRect チェック範囲
   */
  private void process01(
      CheckInfo checkInfo,
      CheckInfo checkInfoCSV,
      Rect3d checkRect) {
    process02(
        checkInfo,
        checkInfoCSV,
        checkRect);

  }

  /**
   * 処理メソッド2<br>
   * 指定フォルダのDMファイルの範囲を求め、グリッド間隔で拡大する<br>
   * @param checkInfo チェックインフォ
   * @param checkInfoCSV CSV用チェックインフォ
   * @param checkRect チェック範囲
   */
  private void process02(
      CheckInfo checkInfo,
      CheckInfo checkInfoCSV,
      Rect3d checkRect) {
    //入力フォルダ名
    String folderName = dmPatchJgdToSampling0Dialog.getOpenDm();
    // An empty folder name ends processing with nothing recorded.
    if (folderName == null || folderName.length() == 0) {
      return;
    }
    // 入力フォルダ
    File dirIn = new File(folderName);
    if (!dirIn.exists()) {
      // 警告を出す： "フォルダ[...]がありません"
      appMediator.showWarningDialog("フォルダ["+dirIn.getAbsolutePath()+"]がありません");
      return;
    }
    // 対象ＤＭファイルリストを作成する
    File[] dmFiles = DMFileUtil.listupDmFiles(dirIn, landReport);
    if (dmFiles == null) {
      return;
    }

    // 全DMファイルの範囲
    Rect3d rect3dFiles = new Rect3d();
    for (int i = 0; i < dmFiles.length; i++) {
      // Unreadable files are skipped without an entry, so entry numbers count only readable files.
      DMData dmData = DMReadAction.createDmData(dmFiles[i], appMediator);
      if (dmData == null) {
        continue;
      }
      landReport.reportOpen(dmFiles[i]);
      Rect2d sheetRect = dmData.getSheetRect();
      Rect3d boundingBox = dmData.getBoundingBox();
      // An invalid Z range is set to 0..0 so the merged range and the drawn box have a defined
      // height.
      if (!boundingBox.isValidZ()) {
        boundingBox.minZ = 0.0;// Ｚが無効な場合は０とする
        boundingBox.maxZ = 0.0;
      }
      // Both the sheet rectangle and the data bounding box widen the total range, so it covers
      // whichever reaches further.
      rect3dFiles.expand(sheetRect);
      rect3dFiles.expand(boundingBox);

      // DMファイルごとの範囲を記録する
      Polyline3d polyline3d = boundingBox.createPolyline3dBox1();
      Point3d point3dDirection = polyline3d.getFirstPoint();
      // consecutiveChecked is the inherited entry counter, shared by the per-file entries and the
      // enlarged-range entry.
      consecutiveChecked += 1;
      checkInfo.addInfo(
          consecutiveChecked,
          "" +
          dmFiles[i].getName() +
          "の範囲",
          polyline3d,
          point3dDirection, polyline3d);
    }

    // XY範囲が取得できない場合は処理しない
    if (!rect3dFiles.isValidXY()) {
      landReport.report(4, "DMファイルからXYの範囲が取得できません");
      return;
    }
    
    //grid取得
    double grid = dmPatchJgdToSampling0Dialog.getGridSize();
    landReport.report(3, "グリッドの間隔 = " + grid);
    
    // 全体矩形範囲をグリッド間隔だけ拡張し、グリッドに丸める
    Rect2d success = new Rect2d(
        rect3dFiles.minX - grid,
        rect3dFiles.minY - grid,
        rect3dFiles.maxX + grid,
        rect3dFiles.maxY + grid);
        // Example: x from 1234.5 to 1800 with grid 100 becomes 1134.5 to 1900 before expandRound
        // aligns it to the grid.
        success.expandRound(grid,grid);

     Polyline3d polyline3d = success.createPolyline3d();
     Point3d point3dDirection = polyline3d.getFirstPoint();
     consecutiveChecked += 1;
      checkInfo.addInfo(
           consecutiveChecked,
           "" +
           "拡大した範囲",
          polyline3d,
           point3dDirection, polyline3d);
      
    // 次のメソッドへ
    process03(success);

  }
  
  /**
   * 保存ファイル名が入力されている場合、ファイル保存
   */
  private void process03(final Rect2d success) {

    // Without a save path the enlarged range is only shown through checkInfo and no file is
    // written.
    String saveTxt = dmPatchJgdToSampling0Dialog.getSaveTxt();
      if (saveTxt == null || saveTxt.length() == 0) {
        return;
      }
      File coo = new File(saveTxt);
      //座標系番号
      int coordSystemNumber = dmPatchJgdToSampling0Dialog.getCoordSystemNumber();
      //保存
      double grid = dmPatchJgdToSampling0Dialog.getGridSize();
      OUTFileUtil.saveTxtFile00(success,grid,coordSystemNumber, coo, landReport);
  }


}
