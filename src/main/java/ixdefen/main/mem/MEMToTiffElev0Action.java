/*
 * Converts folders of MEM elevation files into one elevation TIFF per folder, plus an optional KML
 * outline. processDialog runs first: it settles the license flag and shows the dialog. process00
 * then reads the input and output paths from that same dialog. The input folder tree is walked
 * depth first. Every folder holding MEM files has all of its points pooled into one list, which is
 * saved as a TIFF named after the folder. All outputs land directly in the chosen TIFF and KML
 * folders, keyed only by the source folder's name.
 */
package ixdefen.main.mem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.mem.MEMData;
import ixdefen.file.mem.MEMFileUtil;
import ixdefen.file.mem.MEMReaderUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.StringUtil;

/**
 * MEMファイルを、TIF標高ファイル＋KMLファイルに変換する。
 * フォルダを指定する。
 */
public class MEMToTiffElev0Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;
  /** メニュー名。*/
  public static final String MENU_NAME = "数値地図50mメッシュ(標高)からTIFF(標高)へ変換(フォルダ別)";

  /**
   * Built on the first processDialog call and reused afterwards; convertFolder and
   * checkOutputAndConvert read their paths from it, so it must be set before process00 runs.
   */
  private MEMToTiffElev0Dialog memToTiffElev0Dialog;

  public MEMToTiffElev0Action(final boolean hasLicense, final AppMediator appMediator) {
    super(MEMToTiffElev0Action.MENU_NAME, hasLicense, appMediator);
  }

  @Override
  public boolean processDialog() {
    measureInitialize();
    // The global license check can only switch hasLicense on, never off; an unlicensed user must
    // confirm that some data will be altered.
    if (AppOpt.isLicenseOK()) {
      super.hasLicense = true;
    }
    if (!super.hasLicense) {
      if (!super.appMediator.showConfirmDialog(MEMToTiffElev0Action.MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
        return false;
      }
    }
    final LandFrame landFrame = appMediator.getLandFrame();
    // The first call builds, packs and centres the dialog, while later calls only re-initialize
    // the existing one.
    if (memToTiffElev0Dialog == null) {
      memToTiffElev0Dialog = new MEMToTiffElev0Dialog(MEMToTiffElev0Action.MENU_NAME, appMediator);
      memToTiffElev0Dialog.initialize();
      memToTiffElev0Dialog.pack();
      memToTiffElev0Dialog.setLocationToCenter(landFrame);
    } else {
      memToTiffElev0Dialog.initialize();
    }
    memToTiffElev0Dialog.setVisible(true);
    // Returns true only when the dialog was closed with OK.
    if (!memToTiffElev0Dialog.isOK()) {
      return false;
    }
    return true;
  }

  /**
   * Only checkMeshData is used; checkNif and targetRect are ignored by this conversion.
   */
  @Override
  public boolean process00(final CheckInfo checkMeshData,
      final CheckInfo checkNif,
      final Rect3d targetRect) {
    runConvert(checkMeshData);
    return true;
  }

  private void runConvert(final CheckInfo checkMeshData) {
    convertFolder(checkMeshData);
  }

  private void convertFolder(final CheckInfo checkMeshData) {
    String openDirS = memToTiffElev0Dialog.getOpenMem();
    File openDir = new File(openDirS);
    // A missing input path or a plain file is reported at level 4 and nothing is converted.
    if (!openDir.exists()) {
      landReport.report(4, "MEM入力フォルダ" + openDir.getAbsolutePath() + "がありません");
      return;
    }
    if (!openDir.isDirectory()) {
      landReport.report(4, "MEM入力" + openDir.getAbsolutePath() + "はフォルダではありません");
      return;
    }
    checkOutputAndConvert(openDir, checkMeshData);
  }

  /**
   * @param openDir 入力フォルダ
   */
  private void checkOutputAndConvert(final File openDir, final CheckInfo checkMeshData) {
    final String saveTifDirS = memToTiffElev0Dialog.getSaveTif();
    // An empty TIFF folder setting ends the run without any report.
    if (saveTifDirS == null || saveTifDirS.length() == 0) {
      return;
    }
    final File saveTifDir = new File(saveTifDirS);
    if (!saveTifDir.exists()) {
      landReport.report(4, "TIF出力フォルダ" + saveTifDir.getAbsolutePath() + "がありません");
      return;
    }
    File saveKmlDir = null;
    final String saveKmlDirS = memToTiffElev0Dialog.getSaveKml();
    // KML output is optional: if the KML folder is missing, this is reported and the run continues
    // with TIFF output only.
    if (saveKmlDirS != null && saveKmlDirS.length() > 0) {
      saveKmlDir = new File(saveKmlDirS);
      if (!saveKmlDir.exists()) {
        landReport.report(4, "KML出力フォルダ" + saveKmlDir.getAbsolutePath() + "がありません");
        saveKmlDir = null;
      }
    }
    convertFolderTree(openDir, saveTifDir, saveKmlDir, checkMeshData);
  }

  private void convertFolderTree(final File openDir,
      final File saveTifDir,
      final File saveKmlDir,
      final CheckInfo checkMeshData) {
    //MEMファイルをファイルリストにまとめる。
    final File[] memFiles = MEMFileUtil.listupMemFiles(openDir, null);
    // The current folder is converted before its subfolders. For example, in/a and in/a/b, each
    // holding MEM files, yield tifDir/a.tif and tifDir/b.tif.
    if (memFiles != null) {
      final String dirName = openDir.getName();
      final String tifName = dirName + ".tif";
      final File saveTif = new File(saveTifDir, tifName);
      File saveKml = null;
      if (saveKmlDir != null) {
        final String kmlName = dirName + ".kml";
        saveKml = new File(saveKmlDir, kmlName);
      }
      convertMemFiles(openDir, memFiles, saveTif, saveKml, checkMeshData);
    }
    // listFiles returns null on an I/O error, and in that case the walk below this folder stops.
    final File[] subFiles = openDir.listFiles();
    if (subFiles != null) {
      for (int i = 0; i < subFiles.length; i++) {
        if (subFiles[i].isDirectory()) {
          convertFolderTree(subFiles[i], saveTifDir, saveKmlDir, checkMeshData);
        }
      }
    }
  }

  /**
   * @param memFiles フォルダ配下に見つかったMEMファイル
   * @param saveTif === まとめ出力ファイル。
   * @param saveKml === まとめKMLファイル。
   */
  private void convertMemFiles(final File openDir,
      final File[] memFiles,
      final File saveTif,
      final File saveKml,
      final CheckInfo checkMeshData) {
    // Sized for a million points to limit list regrowth while all files of the folder are merged.
    final List<Point3d> point3dList = new ArrayList<Point3d>(1000000);
    // The progress fields show the folder path, the file count and the zero-based index of the
    // file being read.
    measureString0 = openDir.getAbsolutePath();
    measureCountAll = memFiles.length;
    for (int i = 0; i < memFiles.length; i++) {
      measureCountCurrent = i;
      final MEMData memData = MEMReaderUtil.readMemFile(memFiles[i], landReport);
      // Unreadable files are skipped, and a file with no point array adds nothing to the list.
      if (memData == null) {
        continue;
      }
      int validCount = memData.getValidCount();
      final Point3d[] point3BLs = memData.getPoint3dBL();
      if (point3BLs != null) {
        for (int j = 0; j < point3BLs.length; j++) {
          point3dList.add(point3BLs[j]);
        }
      }
    }
    // A folder with no readable points produces neither a TIFF nor a KML.
    if (point3dList.isEmpty()) {
      return;
    }

    final Point3d[] point3ds = Point3dUtil.systemArraycopy(point3dList);
    // Projection code, border, sampling step and no-data value are passed to the TIFF writer as
    // fixed values; hasLicense is passed along so that unlicensed output can be altered.
    final int epsg = 6668;
    final double border = 0.000625;//==50m
    final double samplingS = 0.0004166666666666667;//50m
    final double noValue = -3.4028230607370965E38;
    TIFElevSaveUtil.saveTifElev(epsg, border, samplingS, point3ds, noValue, saveTif, null,
        super.hasLicense, landReport);

    // The KML holds the bounding rectangle of all merged points as a polyline and a point, with
    // its id taken from the file body name, so a.kml gives a.
    if (saveKml != null) {
      Rect2d rect2d = new Rect2d();
      rect2d.expand(point3ds);
      Polyline2d polyline2d = rect2d.createPolyline2d();
      Point2d point2d = rect2d.createPoint2d();
      String nameBody = StringUtil.getBodyName(saveKml.getName());
      Object[] objects = new Object[]{polyline2d, point2d};
      KMLSaveUtil.saveKmlFile(nameBody/*id*/, objects, 0, saveKml, landReport);
    }

    // Runs once per converted folder, after its outputs are written.
    appMediator.showReportLastRow();
  }
}
