/*
 * Reads a user-chosen range or shape file and turns it into geometry. It picks the reader from the
 * file extension, compared case-insensitively: DXF, shapefile or KML/KMZ. Depending on the entry
 * point it builds a TIN, an array of polylines, an array of outside polygons or a polygon checker.
 * createTriPointTile can also take its range from the polygons selected in the editing area. Most
 * failures add a level-4 message to the LandReport and return null, and the TIN and checker paths
 * report success at level 3. selectOpenFile keeps one lazily built JFileChooser in a static field,
 * so its filters and directory carry over between calls.
 */
package ixdefen.main;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.vecmath.Point3d;

import ixdefen.check.PolygonChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.kml.KMLData;
import ixdefen.file.kml.KMLDataUtil;
import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMLLineString;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.kml.KMLPlacemark;
import ixdefen.file.kml.KMLPlacemarkUtil;
import ixdefen.file.kml.KMLPolygon;
import ixdefen.file.kml.KMLPolygonUtil;
import ixdefen.file.kml.KMZFileFilter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/*
 * 異なる拡張子に対応
 */
public class DifferentExtensions {
  // 範囲未指定
  public final static int SOURCE_TYPE_NONE = 0;
  // 編集エリアに表示している閉じたポリゴン
  public final static int SOURCE_TYPE_SELECTED_POLYGON = 1;
  // ファイルを選択する
  public final static int SOURCE_TYPE_FILE_OPEN = 2;

  // 0m
  private final static double ELEVATION_ZERO = 0d;

  /**
   * @param sourceType
   *          ソースタイプ
   * @param fileName
   *          ファイル名
   * @param kmlIndex
   *          KML課題番号
   * @param checkInfo
   *          CheckInfo
   * @param mediator
   *          Mediator
   * @return TINを返す 取得できないときはnullを返す
   */
  public static TriPointTile createTriPointTile(int sourceType, String fileName, int kmlIndex, CheckInfo checkInfo, AppMediator mediator) {
    // Delegates with a null prefix, so success messages get no leading note.
    return createTriPointTile(sourceType, fileName, kmlIndex, null, checkInfo, mediator);
  }

  /**
   * @param sourceType
   *          ソースタイプ
   * @param fileName
   *          ファイル名
   * @param kmlIndex
   *          KML課題番号
   * @param fileName0
   *          メッセージの先頭に付ける注意書き
   * @param checkInfo
   *          CheckInfo
   * @param mediator
   *          Mediator
   * @return TINを返す 取得できないときはnullを返す
   */
  public static TriPointTile createTriPointTile(int sourceType, String fileName, int kmlIndex, String fileName0, CheckInfo checkInfo, AppMediator mediator) {
    LandReport report = mediator.getLandReport();
    TriPointTile tin;
    Polyline3d[] poly3;
    // SOURCE_TYPE_NONE returns null without any message. Any value other than NONE or
    // SELECTED_POLYGON, including SOURCE_TYPE_FILE_OPEN and unknown numbers, falls into the
    // default file branch.
    switch (sourceType) {
    case SOURCE_TYPE_NONE:
      return null;
    case SOURCE_TYPE_SELECTED_POLYGON:
      // Precondition: a closed polyline or polygon must already be selected; a null result means
      // there is nothing usable to take the range from.
      poly3 = mediator.getSelectManager().getSelectedPolygonAll();
      if (poly3 == null) {
        report.report(4, "範囲を指定する閉じたポリラインあるいはポリゴンが選択してから、このメニューを起動してください");
        return null;
      }
      // 閉じたポリライン
      tin = TINUtil.createPolygonTIN(poly3, null);
      // A null TIN means the selected shapes could not be triangulated, so no range can be
      // returned even though a selection exists.
      if (tin == null) {
        report.report(4, "範囲を指定する閉じたポリラインあるいはポリゴンからTINが作成できません");
        return null;
      }
      // checkInfo is optional. When it is given, a clone of each selected polygon is registered,
      // numbered from 1, with its first point as the location.
      if (checkInfo != null) {
        for (int i = 0; i < poly3.length; i++) {
          Polyline3d poly3d = (Polyline3d) poly3[i].clone();
          checkInfo.addInfo((i + 1), "範囲指定で、選択されているポリゴン", poly3d, poly3d.getFirstPoint(), poly3d);
        }
      }
      return tin;
    default:
      // ファイル名
      if (fileName == null || fileName.length() == 0) {
        report.report(4, "範囲指定のファイルが指定されていません");
        return null;
      }
      File targetFile = new File(fileName);
      if (!targetFile.exists()) {
        report.report(4, "範囲指定のファイル「" + targetFile.getAbsolutePath() + "」がありません");
        return null;
      }
      // The extension drives the dispatch below, so a file whose name has no extension stops here.
      String ext = StringUtil.getExtension(targetFile.getName());
      if (ext == null || ext.length() == 0) {
        report.report(4, "範囲指定のファイル「" + targetFile.getAbsolutePath() + "」から拡張子が取得できません");
        return null;
      }
      // Builds the prefix for success messages: fileName0 plus one space, or nothing. For example,
      // a note "A" gives "A 範囲指定のポリゴン...".
      String fileName00;
      if (fileName0 != null) {
        fileName00 = fileName0 + " ";
      } else {
        fileName00 = "";
      }
      /**
       * ファイルのタイプ別処理
       */
      if (ext.compareToIgnoreCase("dxf") == 0) {
        // DXF
        DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(targetFile, mediator);
        // A null DXF result returns without adding a message in this method, unlike the later
        // failures.
        if (dxfData == null) {
          return null;
        }
        // The TIN is built from the DXF content; the message below treats a null result as the
        // file having no closed polyline.
        tin = DXFDataUtil.createTriPointTile(dxfData, "TIN作成", checkInfo);
        if (tin == null) {
          report.report(4, "範囲指定のDXFファイル「" + targetFile.getAbsolutePath() + "」に閉じたポリラインがありません");
          return null;
        } else {
          report.report(3, fileName00 + "範囲指定のポリゴンのDXF " + targetFile.getAbsolutePath());
          return tin;
        }
      } else if (ext.compareToIgnoreCase("shp") == 0) {
        // SHP
        SHPData shpData = SHPReadUtil.readShapeFile(targetFile, report, null);
        // The shapefile is read with no parent frame, and a failed read returns null without a
        // message here.
        if (shpData == null) {
          return null;
        }
        // 図形はポリゴンか
        if (!shpData.isPolygon()) {
          // Only polygon shapefiles can define a range, so line or point shapefiles are rejected
          // before triangulation.
          report.report(4, "範囲指定のシェープファイル「" + targetFile.getAbsolutePath() + "」はポリゴンのシェープファイルではありません");
          return null;
        }
        // TIN作成
        tin = SHPTinUtil.createPolygonTin(shpData, "TIN作成 " + targetFile.getAbsolutePath(), checkInfo, report);
        if (tin == null) {
          report.report(4, "範囲指定のシェープファイル「" + targetFile.getAbsolutePath() + "」のポリゴンからTINが作成できません");
          return null;
        }
        report.report(3, fileName00 + "範囲指定のポリゴンのシェープファイル " + targetFile.getAbsolutePath());
        return tin;
      } else if (ext.compareToIgnoreCase("kml") == 0 || ext.compareToIgnoreCase("kmz") == 0) {
        // KMLKMZ
        // ファイルの読み込み
        KMLData[] kmlDta = KMLOpenUtil.createKmlDataFromKml(targetFile, kmlIndex, ELEVATION_ZERO, report);
        // KML and KMZ go through the same reader, with kmlIndex passed on and elevation fixed at 0
        // m.
        if (kmlDta == null) {
          report.report(4, "範囲指定の「" + targetFile.getAbsolutePath() + "」がリードできません");
          return null;
        }
        // PlaceMarkの配列
        KMLPlacemark[] kmlPlacemark = KMLDataUtil.getPlacemark(kmlDta);
        // The KML path narrows data to placemarks and then to polygons, and each stage returns
        // null with its own message when nothing is found.
        if (kmlPlacemark == null) {
          report.report(4, "範囲指定の「" + targetFile.getAbsolutePath() + "」にはPlaceMarkがありません");
          return null;
        }
        // PolygonKMLの配列
        KMLPolygon[] polygon = KMLPlacemarkUtil.getPolygon(kmlPlacemark);
        if (polygon == null) {
          report.report(4, "範囲指定の「" + targetFile.getAbsolutePath() + "」にはPolygonがありません");
          return null;
        }
        // Each KML polygon is converted to a Polyline3d for the check list, labelled with the file
        // name and numbered from 1.
        if (checkInfo != null) {
          for (int i = 0; i < polygon.length; i++) {
            Polyline3d poly3d = polygon[i].createPolyline3d();
            Point3d sp = poly3d.getFirstPoint();
            checkInfo.addInfo((i + 1), targetFile.getName() + "のポリゴン", poly3d, sp, poly3d);
          }
        }
        // One TIN is built from all the polygons in the file together.
        tin = KMLPolygonUtil.createTriPointTile(polygon);
        if (tin == null) {
          report.report(4, "範囲指定の「" + targetFile.getAbsolutePath() + "」のPolygonからTINが作れません");
          return null;
        }
        report.report(3, fileName00 + "範囲指定のポリゴン " + targetFile.getAbsolutePath());
        return tin;
      } else {
        // An unsupported extension is both reported to the user and written to the error log.
        report.report(4, "範囲指定のファイル「" + targetFile.getAbsolutePath() + "」には未対応です");
        ErrorLog.println("DifferentExtensions::createTriPointTile not yet " + targetFile.getAbsolutePath());
        return null;
      }
    }
  }

  /**
   * @param poly3File
   *          ポリラインファイル
   * @param kmlIndex
   *          KML課題番号
   * @param checkInfo
   *          CheckInfo
   * @param report
   *          LandReport
   * @return Polyline3dの配列を返す 取得できないときはnullを返す
   */
  public static Polyline3d[] createPolyline3d(File poly3File, int kmlIndex, CheckInfo checkInfo, LandReport report) {
    // ファイル名
    if (!poly3File.exists()) {
      // poly3File is dereferenced without a null check, so callers must pass a File.
      report.report(4, "ポリライン指定のファイル「" + poly3File.getAbsolutePath() + "」がありません");
      return null;
    }
    String ext = StringUtil.getExtension(poly3File.getName());
    if (ext == null || ext.length() == 0) {
      report.report(4, "ポリライン指定のファイル「" + poly3File.getAbsolutePath() + "」から拡張子が取得できません");
      return null;
    }
    /**
     * ファイルのタイプ別処理
     */
    if (ext.compareToIgnoreCase("kml") == 0 || ext.compareToIgnoreCase("kmz") == 0) {
      // KMLKMZ
      KMLData[] kmlDta = KMLOpenUtil.createKmlDataFromKml(poly3File, kmlIndex, ELEVATION_ZERO, report);
      // KML/KMZ polylines come from LineString elements and are read with elevation 0 m.
      if (kmlDta == null) {
        report.report(4, "ポリライン指定の「" + poly3File.getAbsolutePath() + "」がリードできません");
        return null;
      }
      KMLPlacemark[] kmlPlacemark = KMLDataUtil.getPlacemark(kmlDta);
      if (kmlPlacemark == null) {
        report.report(4, "ポリライン指定の「" + poly3File.getAbsolutePath() + "」にはPlaceMarkがありません");
        return null;
      }
      KMLLineString[] kmlLineString = KMLPlacemarkUtil.getLineString(kmlPlacemark);
      if (kmlLineString == null) {
        report.report(4, "ポリライン指定の「" + poly3File.getAbsolutePath() + "」にはLineStringがありません");
        return null;
      }
      // The check-list entries and the returned array each get Polyline3d objects from their own
      // createPolyline3d call.
      if (checkInfo != null) {
        for (int i = 0; i < kmlLineString.length; i++) {
          Polyline3d poly3d = kmlLineString[i].createPolyline3d();
          Point3d sp = poly3d.getFirstPoint();
          checkInfo.addInfo((i + 1), poly3File.getName() + "のLineString", poly3d, sp, poly3d);
        }
      }
      Polyline3d[] poly3Array = new Polyline3d[kmlLineString.length];
      for (int i = 0; i < kmlLineString.length; i++) {
        poly3Array[i] = kmlLineString[i].createPolyline3d();
      }
      // Success is reported through reportOpen with the number of LineStrings, not through a
      // level-3 message.
      report.reportOpen(poly3File, "LineStringの数=" + Fmt.insertComma(poly3Array.length));
      return poly3Array;
    } else if (ext.compareToIgnoreCase("dxf") == 0) {
      // DXF
      DXFData dxfData = DXFReaderUtil.readDxfFile(poly3File, report, null);
      // This path reads through DXFReaderUtil with a null parent, not through DXFReadUtil as the
      // TIN path does.
      if (dxfData == null) {
        report.report(4, poly3File.getAbsolutePath() + " リードできません");
        return null;
      }
      // Both polylines and plain lines are collected, so open shapes are accepted here.
      Polyline3d[] poly3 = DXFDataUtil.getPolylineAndLine(dxfData);
      if (poly3 == null) {
        report.report(4, poly3File.getAbsolutePath() + " ポリライン・ラインがありません");
        return null;
      }
      report.reportOpen(poly3File, "ポリライン・ラインの数=" + Fmt.insertComma(poly3.length));
      return poly3;
    } else if (ext.compareToIgnoreCase("shp") == 0) {
      // SHP
      SHPData shpData = SHPReadUtil.readShapeFile(poly3File, report, null);
      if (shpData == null) {
        return null;
      }
      // 図形はポリラインか
      if (!shpData.isPoly()) {
        // isPoly accepts polyline and polygon shapefiles, which is looser than the isPolygon test
        // used for ranges.
        report.report(4, poly3File.getAbsolutePath() + " はポリライン・ポリゴンのシェープファイルではありません");
        return null;
      }
      // 生きているレコードのポリライン
      Polyline3d[] poly3 = shpData.createPolyline3dAlive();
      // Only records still alive contribute polylines; a null result means none remain.
      if (poly3 == null) {
        report.report(4, poly3File.getAbsolutePath() + " はポリライン・ポリゴンがありません");
        return null;
      }
      report.reportOpen(poly3File, "ポリライン・ラインの数=" + Fmt.insertComma(poly3.length));
      return poly3;
    } else {
      report.report(4, "ポリライン指定のファイル「" + poly3File.getAbsolutePath() + "」には未対応です");
      ErrorLog.println("DifferentExtensions::createPolyline3d not yet " + poly3File.getAbsolutePath());
      return null;
    }
  }

  /**
   * @param targetFile
   *          ポリゴンファイル
   * @param kmlIndex
   *          KML課題番号
   * @param checkInfo
   *          CheckInfo
   * @param report
   *          LandReport
   * @param parent
   *          親のフレーム
   * @return PolygonOutsideの配列を返す 取得できないときはnullを返す
   */
  public static PolygonOutside[] createPolygonOutside(File targetFile, int kmlIndex, CheckInfo checkInfo, LandReport report, JFrame parent) {
    // ファイル名
    if (!targetFile.exists()) {
      // Only DXF and shapefiles are handled here; KML and KMZ reach the unsupported branch.
      report.report(4, targetFile.getAbsolutePath() + " ポリゴン指定のファイルがありません");
      return null;
    }
    String ext = StringUtil.getExtension(targetFile.getName());
    if (ext == null || ext.length() == 0) {
      report.report(4, targetFile.getAbsolutePath() + " ポリゴン指定のファイルから拡張子が取得できません");
      return null;
    }
    /**
     * ファイルのタイプ別処理
     */
    PolygonOutside[] polygonOutside;
    // The DXF reader gets the parent frame, unlike the TIN and polyline paths, which pass null.
    if (ext.compareToIgnoreCase("dxf") == 0) {
      // DXF
      DXFData dxfData = DXFReaderUtil.readDxfFile(targetFile, report, parent);
      if (dxfData == null) {
        report.report(4, targetFile.getAbsolutePath() + " ポリゴン指定のファイルがリードできません");
        return null;
      }
      // checkInfo is handed to DXFDataUtil, which decides what to record.
      polygonOutside = DXFDataUtil.createPolygonOutside(dxfData, checkInfo);
      if (polygonOutside == null) {
        report.report(4, targetFile.getAbsolutePath() + " ポリゴンが取得できません");
        return null;
      }
      // Writes a trace line with the number of polygons found.
      Chk.wrt("DifferentExtensions::createPolygonOutside " + targetFile.getAbsolutePath() + "　polygonOutside.length = " + polygonOutside.length);
      return polygonOutside;
    } else if (ext.compareToIgnoreCase("shp") == 0) {
      // SHP
      SHPData shpData = SHPReadUtil.readShapeFile(targetFile, report, parent);
      if (shpData == null) {
        return null;
      }
      // 図形はポリゴンか
      if (!shpData.isPolygon()) {
        report.report(4, targetFile.getAbsolutePath() + "はポリゴンのシェープではありません");
        return null;
      }
      // ポリゴンの取得 生きているレコードのみ
      SHPRecord[] recordArray = shpData.getRecordArrayAlive();
      // Only live records are used; a null array means there are none.
      if (recordArray == null) {
        report.report(4, targetFile.getAbsolutePath() + "にはレコードがありません");
        return null;
      }
      // レコードごとのポリゴンをまとめる
      ArrayList<PolygonOutside> arrayList = new ArrayList<>(recordArray.length);
      // Each record may give several polygons, and they are flattened into one list. For example,
      // records giving 2 and 3 polygons yield 5 entries.
      for (int i = 0; i < recordArray.length; i++) {
        PolygonOutside[] po1 = recordArray[i].createPolygonOutside();
        for (int j = 0; j < po1.length; j++) {
          arrayList.add(po1[j]);
        }
      }
      // Records can exist but produce no polygons; that case also returns null.
      if (arrayList.isEmpty()) {
        report.report(4, targetFile.getAbsolutePath() + " ポリゴンが取得できません");
        return null;
      }
      // The collected list is turned into the returned array.
      polygonOutside = PolygonOutsideUtil.systemArraycopy(arrayList);
      Chk.wrt("DifferentExtensions::createPolygonOutside " + targetFile.getAbsolutePath() + "　polygonOutside1.length = " + polygonOutside.length);
      return polygonOutside;
    } else {
      report.report(4, targetFile.getAbsolutePath() + " ポリゴン指定のファイルには未対応です");
      ErrorLog.println("DifferentExtensions::createPolygonOutside not yet " + targetFile.getAbsolutePath());
      return null;
    }
  }

  /**
   * ポリゴンファイルからPolygonCheckerを作成する
   * 
   * @param targetFile
   *          ポリゴンファイル
   * @param kmlIndex
   *          KML課題番号
   * @param checkInfo
   *          CheckInfo
   * @param report
   *          MonitorMulti
   * @param report1
   *          LandReport
   * @param parent
   *          親のフレーム
   * @return PolygonCheckerを返す 取得できないときはnullを返す
   */
  public static PolygonChecker createPolygonChecker(File targetFile, int kmlIndex, CheckInfo checkInfo, MonitorMulti report, LandReport report1, JFrame parent) {
    // ファイル名
    if (!targetFile.exists()) {
      // Two reporters are used: report1, a LandReport, receives the user messages, and report, a
      // MonitorMulti, is only passed to DXFDataUtil.
      report1.report(4, "ポリゴン指定のファイル「" + targetFile.getAbsolutePath() + "」がありません");
      return null;
    }
    String ext = StringUtil.getExtension(targetFile.getName());
    if (ext == null || ext.length() == 0) {
      report1.report(4, "ポリゴン指定のファイル「" + targetFile.getAbsolutePath() + "」から拡張子が取得できません");
      return null;
    }
    /**
     * ファイルのタイプ別処理
     */
    if (ext.compareToIgnoreCase("dxf") == 0) {
      // DXF
      DXFData dxfData = DXFReaderUtil.readDxfFile(targetFile, report1, parent);
      if (dxfData == null) {
        report1.report(4, "ポリゴン指定のファイル「" + targetFile.getAbsolutePath() + "」がリードできません");
        return null;
      }
      PolygonChecker polygonChecker = DXFDataUtil.createPolygonChecker(dxfData, report);
      if (polygonChecker == null) {
        report1.report(4, "ポリゴン指定のファイル「" + targetFile.getAbsolutePath() + "」からポリゴン取得できません");
        return null;
      }
      // The level-3 message gives the checker's size as the polygon count.
      report1.report(3, "ポリゴン指定ファイル " + targetFile.getAbsolutePath() + " ポリゴン数=" + polygonChecker.size());
      return polygonChecker;
    } else {
      report1.report(4, "ポリゴン指定のファイル「" + targetFile.getAbsolutePath() + "」には未対応です");
      ErrorLog.println("DifferentExtensions::createPolyline3d not yet " + targetFile.getAbsolutePath());
      return null;
    }
  }

  /**
   * The dialog is shared by all calls and created on first use; the code does no locking, so it
   * assumes Swing's single UI thread.
   */
  private static JFileChooser jFileChooserOpenFile = null;

  /**
   * 拡張子 dxf shp kml kmz のファイルを選択する
   * 
   * @param container
   *          ダイアログの親
   * @return 選択したファイル キャンセルのときはnullを返す
   */
  public static File selectOpenFile(Component container) {
    // The chooser is configured only once, so filter and directory changes below apply to the
    // first call alone.
    if (jFileChooserOpenFile == null) {
      jFileChooserOpenFile = new JFileChooser();
      // Each setFileFilter call replaces the active filter, so the SHP filter, set last, is the
      // one selected when the dialog opens.
      jFileChooserOpenFile.setFileFilter(new KMLFileFilter());
      jFileChooserOpenFile.setFileFilter(new KMZFileFilter());
      jFileChooserOpenFile.setFileFilter(new DXFFileFilter());
      jFileChooserOpenFile.setFileFilter(new SHPFileFilter());
      // カレントオープンディレクトリの設定
      LastFolder.updateCurrentDirectory(jFileChooserOpenFile, 850);
    }
    // Cancel, close or an error all give a value other than APPROVE_OPTION and return null without
    // saving a folder.
    if (jFileChooserOpenFile.showOpenDialog(container) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File selectedFile = jFileChooserOpenFile.getSelectedFile();
    if (selectedFile == null) {
      return null;
    }
    // カレントオープンディレクトリの保存
    LastFolder.setFolderName(selectedFile, 850, "dxf");
    // The folder was saved with the same 850 used when the chooser's start directory was set up,
    // so these two calls work as a pair.
    return selectedFile;
  }
}
