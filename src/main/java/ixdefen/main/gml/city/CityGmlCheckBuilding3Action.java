/*
 * Checks CityGML buildings by comparing each one's recorded bldg:measuredHeight with the vertical
 * extent of its lod1Solid or lod2Solid outer polygons, adding each mismatch at or above a
 * threshold to checkInfoSecond and optionally saving the mismatches as a polyline shapefile. A
 * dialog must first be built by processDialog or processDialogForBatch, because process02 onward
 * reads every setting from it. process00 then calls process01 to warn about the license, process02
 * to resolve the input file or folder and the save folder, and process03 to loop over the files.
 * For each file, process04 collects the buildings and grows rectDrawing, and process10 runs
 * process11 on each building and then processSaveShp. process11 records each mismatch in
 * DataSetBuilding.segment3dVertical, which processSaveShp later reads to pick the records it
 * writes.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlBuilding;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * hasLicense, landReport, appMediator, menuName, the measure* progress fields and
 * consecutiveConfirm are not declared here and come from WelraTroAction.
 */
public class CityGmlCheckBuilding3Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME =
      "CityGMLのBuildingチェック(建築物の高さ)";
  private static final String ELEMENT_NAME_BLDG_MEASURED_HEIGHT =
      "bldg:measuredHeight";
  private static final String FIELD_NAME_ID = "ID";
  private static final String FIELD_NAME_DIFFERENCE = "DIFFERENCE";
  /**
   * Used both as the DBF decimal count of DIFFERENCE and as the digit count passed to Fmt.fmt, so
   * the formatted text matches the declared field.
   */
  private static final int DECIMAL_LENGTH_10 = 10;

  /**
   * Holds one building's source file, building and outer polygons for a single GML file.
   */
  private class DataSetBuilding {
    private File fileOpenGml = null;
    private CityGmlBuilding cityGmlBuilding = null;
    private PolygonOutside[] polygonOutside = null;
    /**
     * Stays null unless process11 finds a height difference at or above the threshold;
     * processSaveShp treats non-null as "write this building".
     */
    Segment3d segment3dVertical = null;

    DataSetBuilding(File fileOpenGml,
        CityGmlBuilding cityGmlBuilding, PolygonOutside[] polygonOutside) {
      this.fileOpenGml = fileOpenGml;
      this.cityGmlBuilding = cityGmlBuilding;
      this.polygonOutside = polygonOutside;
    }
    File getFileOpenGml() {
      return this.fileOpenGml;
    }
    CityGmlBuilding getCityGmlBuilding() {
      return this.cityGmlBuilding;
    }
    PolygonOutside[] getPolygonOutside() {
      return this.polygonOutside;
    }

  } // private class DataSetBuilding

  private CityGmlCheckBuilding3Dialog cityGmlCheckBuilding3Dialog = null;
  public CityGmlCheckBuilding3Action(
      boolean navigation, AppMediator appMediator2) {
    super(MENU_NAME, navigation, appMediator2);
  }
  /**
   * Either source is enough to grant the license; nothing here sets hasLicense back to false, so
   * it stays true once granted.
   */
  private void processCheckLicense() {
    // option_kk_grpに登録があるかチェック
    if (OptOpt.option_kk_grp_jp_20201018()) {
      hasLicense = true;
    }
    // ライセンス認証をチェック
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }
  @Override
  public boolean processDialog() {
    processCheckLicense();
    // Without a license the user must accept reduced output, and declining cancels the action
    // before the dialog opens.
    if (!hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME,
          "ライセンスが設定されていないので、出力の一部を改変します")) {
        return false;
      }
    }
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only once; later runs reuse it and only
    // re-initialize it, keeping its size and position.
    if (this.cityGmlCheckBuilding3Dialog == null) {
      this.cityGmlCheckBuilding3Dialog =
          new CityGmlCheckBuilding3Dialog(menuName, className, null, appMediator);
      this.cityGmlCheckBuilding3Dialog.initialize();
      this.cityGmlCheckBuilding3Dialog.pack();
      this.cityGmlCheckBuilding3Dialog.setLocationToCenter(landFrame);
    } else {
      this.cityGmlCheckBuilding3Dialog.initialize();
    } // if..else
    this.cityGmlCheckBuilding3Dialog.setVisible(true);
    if (!this.cityGmlCheckBuilding3Dialog.isOK()) {
      return false; // キャンセルボタンが押された
    } // if
    return true;
  } // processDialog()
  /**
   * Unlike processDialog, this neither asks for confirmation nor shows the dialog; the batch file
   * goes to the constructor on first use and to updateIni(true, ...) on reuse.
   */
  public void processDialogForBatch(File batchWelratroFile,
      Reportable reportable) {
    processCheckLicense();
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if (this.cityGmlCheckBuilding3Dialog == null) {
      this.cityGmlCheckBuilding3Dialog =
          new CityGmlCheckBuilding3Dialog(
              MENU_NAME, className, batchWelratroFile, appMediator);
          this.cityGmlCheckBuilding3Dialog.initialize();
        this.cityGmlCheckBuilding3Dialog.pack();
        this.cityGmlCheckBuilding3Dialog.setLocationToCenter(landFrame);
    } else {
        this.cityGmlCheckBuilding3Dialog.updateIni(true, batchWelratroFile);
        this.cityGmlCheckBuilding3Dialog.initialize();
    } // if..else
  } // processDialogForBatch()

  /**
   * Always returns true, even when process02 stops early because the input is missing.
   */
  @Override
  public boolean process00(
      CheckInfo checkInfoPrimary,
      CheckInfo checkInfoSecond,
      Rect3d rectDrawing) {
    process01(checkInfoPrimary, checkInfoSecond, rectDrawing);
    return true;
  } // process00()
  /**
   * @param checkInfoPrimary
   * @param checkInfoSecond
   * @param rectDrawing
   */
  private void process01(
      CheckInfo checkInfoPrimary,
      CheckInfo checkInfoSecond,
      Rect3d rectDrawing) {
    // An unlicensed run still continues; the missing license is only noted in the report.
    if (!hasLicense) {
      landReport.report(4,
          menuName + " - ライセンスが設定されていません");
    }
    process02(checkInfoPrimary, checkInfoSecond, rectDrawing);
  } // process01()
  /**
   * @param checkInfoPrimary
   * @param checkInfoSecond
   * @param rectDrawing
   */
  private void process02(
      CheckInfo checkInfoPrimary,
      CheckInfo checkInfoSecond,
      Rect3d rectDrawing) {
    cityGmlCheckBuilding3Dialog.processReport(this.landReport);
    File fileSaveShp = null;
    String saveShp = this.cityGmlCheckBuilding3Dialog.getSaveShp();
    // An empty path or a missing folder leaves fileSaveShp null, which process10 reads as "no
    // shapefile output". A missing folder is reported but does not stop the check.
    if (saveShp != null && saveShp.length() > 0) {
      fileSaveShp = new File(saveShp);
      if (!fileSaveShp.exists()) {
        landReport.report(4,
            fileSaveShp.getAbsolutePath() +
            " シェープファイル保存のフォルダがありません");
        fileSaveShp = null;
      } // if
    } // if
    // In single-file mode input problems go to warning dialogs, while in folder mode they go to
    // the report or end the run silently.
    boolean isFileOpen = cityGmlCheckBuilding3Dialog.isFileOrFolderFile();
    if (isFileOpen) {
      String gmlFileangle = cityGmlCheckBuilding3Dialog.getOpenGml();
      if (gmlFileangle == null || gmlFileangle.length() == 0) {
        appMediator.showWarningDialog("入力のファイルが指定されていません");
        return;
      } // if
      File gmlFile = new File(gmlFileangle);
      if (!gmlFile.exists()) {
        appMediator.showWarningDialog(
            "ファイル[" + gmlFileangle + "]がありません");
        return;
      } // if
      if (!gmlFile.isFile()) {
        appMediator.showWarningDialog(
            "ファイル[" + gmlFileangle + "]はファイルではありません");
        return;
      } // if
      this.measureString0 = gmlFile.getName();
      File[] files = new File[1];
      files[0] = gmlFile;
      process03(files, fileSaveShp,
          checkInfoPrimary, checkInfoSecond, rectDrawing);
    } else {
      String pathGml = cityGmlCheckBuilding3Dialog.getOpenGml();
      if (pathGml == null || pathGml.length() == 0) {
        return;
      }
      File fileGml = new File(pathGml);
      if (!fileGml.exists()) {
        landReport.report(4,
            fileGml.getAbsolutePath() + "がありません");
        return;
      } // if
      // A null list from listupGmlFiles ends the run with nothing checked.
      File[] files = GMLFileUtil.listupGmlFiles(fileGml, landReport);
      if (files == null) {
        return;
      } // if
      process03(files, fileSaveShp,
          checkInfoPrimary, checkInfoSecond, rectDrawing);
    } // if..else
    return;
  } // process02()
  /**
   * @param files
   * @param checkInfoPrimary
   * @param checkInfoSecond
   * @param rectDrawing
   */
  private void process03(
      File[] files,
      File fileSaveShp,
      CheckInfo checkInfoPrimary,
      CheckInfo checkInfoSecond,
      Rect3d rectDrawing) {
    // measureCountCurrent is zero-based, but the label is one-based. For example, the third of
    // five files gives measureCountCurrent = 2 and the label "3 / 5 name.gml".
    this.measureCountAll = files.length;
    for (int i = 0; i < files.length; i++) {
      this.measureCountCurrent = i;
      this.measureString0 = ""
          + (i + 1) + " / " + files.length + " " + files[i].getName();
      process04(files[i], fileSaveShp,
          checkInfoPrimary, checkInfoSecond, rectDrawing);
    } // for i
  } // process03()
  /**
   * @param gmlFile
   * @param checkInfoPrimary
   * @param checkInfoSecond
   * @param rectDrawing
   */
  private void process04(
      File gmlFile,
      File fileSaveShp,
      CheckInfo checkInfoPrimary,
      CheckInfo checkInfoSecond,
      Rect3d rectDrawing) {
    int coordSystemNumber = cityGmlCheckBuilding3Dialog.getCoordSystemNumber();
    boolean isTargetLod1Whole = cityGmlCheckBuilding3Dialog.isTargetLod1Whole();
    boolean isTargetLod2Whole = cityGmlCheckBuilding3Dialog.isTargetLod2Whole();
    String filterTextClass = null;
    String filterTextUsage = null;
    String[] elementNames = null;
    // LOD1 wins if both options are set; if neither is set, the file is skipped after a log line.
    if (isTargetLod1Whole) {
      elementNames = new String[] {"lod1Solid"};
    } else if (isTargetLod2Whole) {
      elementNames = new String[] {"lod2Solid"};
    } else {
      ErrorLog.println(
          "CityGmlCheckBuilding3Action::process03 not yet elementName");
      return;
    } // if
    landReport.report(3, "参照する要素...");
    for (int i = 0; i < elementNames.length; i++) {
      landReport.report(3, " " + elementNames[i]);
    } // for i
    CityGmlFile cityGmlFile =
        CityGmlFileUtil.createCityGmlFile(gmlFile, coordSystemNumber, landReport);
    if (cityGmlFile == null) {
      return;
    } // if
    CityGmlBuilding[] cityGmlBuildings = cityGmlFile.getCityGmlBuilding();
    if (cityGmlBuildings == null) {
      return;
    } // if
    ArrayList<DataSetBuilding> arrayList =
        new ArrayList<DataSetBuilding>(cityGmlBuildings.length);
    // Buildings with no outer polygons for the chosen element are dropped. rectDrawing keeps
    // growing with each kept building's bounds, so it spans all files of the run.
    for (int i = 0; i < cityGmlBuildings.length; i++) {
      PolygonOutside[] polygonOutside =
          cityGmlFile.getPolygonOutsideBuilding(
              cityGmlBuildings[i], elementNames, filterTextClass, filterTextUsage);
      if (polygonOutside != null) {
        DataSetBuilding dataSetBuilding =
            new DataSetBuilding(gmlFile, cityGmlBuildings[i], polygonOutside);
        arrayList.add(dataSetBuilding);
        rectDrawing.expand(PolygonOutsideUtil.getRect3d(polygonOutside));
      } // if
    } // for i
    landReport.report(3,
        "要素Buildingの総数 = " + Fmt.insertComma(cityGmlBuildings.length));
    // elementNames holds a single entry, so elementNames[0] names the searched element.
    if (arrayList.isEmpty()) {
      landReport.report(4,
          "参照したgmlにBuildingに" + elementNames[0] + "が含まれていません");
      return;
    } // if

    appMediator.showReportLastRow();
    // Copies the list into a typed array for process10.
    Object[] objs = arrayList.toArray();
    DataSetBuilding[] dataSetBuildings = new DataSetBuilding[objs.length];
    System.arraycopy(objs, 0, dataSetBuildings, 0, objs.length);
    process10(gmlFile, dataSetBuildings, fileSaveShp,
        checkInfoPrimary, checkInfoSecond);
  } // process04()
  /**
   * @param gmlFile
   * @param dataSetBuildings
   * @param checkInfoPrimary
   * @param checkInfoSecond
   */
  private void process10(
      File gmlFile,
      DataSetBuilding[] dataSetBuildings,
      File fileSaveShp,
      CheckInfo checkInfoPrimary,
      CheckInfo checkInfoSecond) {
    // The dialog's elevation difference acts as a tolerance, and a building is flagged only when
    // |elevDiff| is not below it.
    double minDistanceOfConsecutiveHeight =
        cityGmlCheckBuilding3Dialog.getElevationDifference();
    boolean isSaveData = fileSaveShp != null;
    int count = 0;
    // count includes every building that could be compared, not only the flagged ones.
    for (int i = 0; i < dataSetBuildings.length; i++) {
      if (process11(dataSetBuildings[i],
          minDistanceOfConsecutiveHeight,
          checkInfoPrimary, checkInfoSecond)) {
        count++;
      } // if
    } // for i
    this.landReport.report(3,
        "比較したBuildingの数 = " + Fmt.insertComma(count));
    // One shapefile per GML file is written into the save folder, named after that GML file.
    if (isSaveData) {
      processSaveShp(gmlFile, dataSetBuildings, fileSaveShp);
    } // if
  } // process10()
  /**
   * @param dataSetBuilding
   * @param minDistanceOfConsecutiveHeight
   * @return
   */
  private boolean process11(
      DataSetBuilding dataSetBuilding,
      double minDistanceOfConsecutiveHeight,
      CheckInfo checkInfoPrimary, CheckInfo checkInfoSecond) {
    // Returns true once heights could be compared, whether or not the building is flagged. It
    // returns false when measuredHeight is absent or non-numeric, or when no valid Z range was
    // found.
    boolean isCompared = false;
    CityGmlBuilding cityGmlBuilding = dataSetBuilding.getCityGmlBuilding();
    String stringHeight =
        cityGmlBuilding.getElementText(
            ELEMENT_NAME_BLDG_MEASURED_HEIGHT);
    // A missing or empty measuredHeight is skipped without a report, while non-numeric text is
    // reported below.
    if (stringHeight == null || stringHeight.length() == 0) {
      return isCompared;
    } // if
Chk.wrt("CityGmlCheckBuilding3Action::process11 A stringHeight=[" +
    stringHeight + "]");
    if (!StringUtil.isNumber(stringHeight)) {
      landReport.report(4,
        ELEMENT_NAME_BLDG_MEASURED_HEIGHT + "の文字列「" +
            stringHeight + "」は数値ではありません");
      return isCompared;
    } // if
    double doubleHeight = StringUtil.parseDouble(stringHeight);
    Rect3d rect3d = new Rect3d();
    PolygonOutside[] polygonOutside = dataSetBuilding.getPolygonOutside();
    // The same rect3d, starting empty, is handed to every polygon, and isValidZ below rejects the
    // case where it ends with no usable Z range.
    for (int j = 0; j < polygonOutside.length; j++) {
      polygonOutside[j].getRect3d(rect3d);
    } // for j
    if (!rect3d.isValidZ()) {
      ErrorLog.println(
          "CityGmlCheckBuilding3Action::process11 rect3d is not valid");
      return isCompared;
    } // if
    // For example, minZ 10.0, maxZ 22.5 and measuredHeight 12.0 give polygonHeight 12.5 and
    // elevDiff 0.5. The difference is positive when the geometry is taller than the recorded
    // height.
    double polygonHeight = rect3d.maxZ - rect3d.minZ;
Chk.wrt("CityGmlCheckBuilding3Action::process11 B heightPoly = " + polygonHeight);
    double elevDiff = polygonHeight - doubleHeight;
Chk.wrt("CityGmlCheckBuilding3Action::process11 C heightDiff = " + elevDiff);
    isCompared = true;
    // With a tolerance of 1.0, an elevDiff of 0.5 passes and the method returns true without a
    // marker. With a tolerance of 0.3, the same building is flagged.
    if (Math.abs(elevDiff) < minDistanceOfConsecutiveHeight) {
      return isCompared;
    } // if
    // The marker sits at the centre of the XY bounding box and runs from minZ + measuredHeight to
    // maxZ, so termZ - initZ equals elevDiff. In the example it runs from 22.0 to 22.5; when the
    // recorded height is greater, the segment points downward.
    double xToChk = (rect3d.minX + rect3d.maxX) / 2;
    double yToChk = (rect3d.minY + rect3d.maxY) / 2;
    Segment3d segment3dVertical =
        new Segment3d(
            xToChk, yToChk, rect3d.minZ + doubleHeight,
            xToChk, yToChk, rect3d.maxZ);
    dataSetBuilding.segment3dVertical = segment3dVertical;
    String idGml = cityGmlBuilding.getGmlId();
    // The check entry draws the full geometry height as a two-point vertical line from maxZ to
    // minZ. Its point marks where the measured height ends, and the same polyline is passed for
    // both polyline arguments.
    Polyline3d polyline3dOutsidePolygon = new Polyline3d(2);
    polyline3dOutsidePolygon.add(xToChk, yToChk, rect3d.maxZ);
    polyline3dOutsidePolygon.add(xToChk, yToChk, rect3d.minZ);
    Point3d point3dInsidePolygon =
        new Point3d(
            xToChk, yToChk, rect3d.minZ + doubleHeight);
    String header = "建築物の高さの差";
    String fileName = dataSetBuilding.getFileOpenGml().getName();
    String detail = header + " " + fileName;
    // Without a license the gml:id is replaced by "***" in the detail text.
    detail += " ID=" + (this.hasLicense ? idGml : "***");
    detail += " 高さの差=" + elevDiff;

    // consecutiveConfirm is not reset here, so entry numbers keep rising across all buildings and
    // files handled by this action instance.
    consecutiveConfirm++;
    checkInfoSecond.addInfo(
        consecutiveConfirm,
        detail,
        polyline3dOutsidePolygon,
        point3dInsidePolygon,
        polyline3dOutsidePolygon,
        hasLicense);
    return isCompared;
  } // process11()
  /**
   * @param gmlFile
   * @param dataSetBuildings
   */

  private void processSaveShp(
      File gmlFile,
      DataSetBuilding[] dataSetBuildings,
      File fileSaveShp) {
    // No shapefile is created for a GML file in which no building was flagged.
    boolean isSaveData = false;
    for (int i = 0; i < dataSetBuildings.length; i++) {
      if (dataSetBuildings[i].segment3dVertical != null) {
        isSaveData = true;
        break;
      } // if
    } // for i
    if (!isSaveData) {
      return;
    } // if
    String gmlBodyName = StringUtil.getBodyName(gmlFile.getName());
    File fileShp = new File(fileSaveShp, gmlBodyName + ".shp");
    int coordSystemNumber = cityGmlCheckBuilding3Dialog.getCoordSystemNumber();
    boolean isSaveXyOrBl_bl = cityGmlCheckBuilding3Dialog.isSaveXyOrBl_bl();
    boolean isSaveXyOrBl_xy = cityGmlCheckBuilding3Dialog.isSaveXyOrBl_xy();
    boolean isSave2DOr3D_2D = cityGmlCheckBuilding3Dialog.isSave2DOr3D_2D();
    boolean isSave2DOr3D_3D = cityGmlCheckBuilding3Dialog.isSave2DOr3D_3D();
    // In the ESRI shapefile format, type 3 is PolyLine (2D) and type 13 is PolyLineZ (3D). Any
    // choice other than 2D gives 13.
    int shpType = 0;
    if (isSave2DOr3D_2D) {
      shpType = 3;
    } else {
      shpType = 13;
    } // if
    // The ID field width is the longest non-null gml:id among all buildings of the file, flagged
    // or not, and is at least 1.
    int idMaxlength = 1;
    for (int i = 0; i < dataSetBuildings.length; i++) {
      String stringId = dataSetBuildings[i].getCityGmlBuilding().getGmlId();
      if (stringId != null) {
        int length = stringId.length();
        if (length > idMaxlength) {
          idMaxlength = length;
        } // if
      } // if
    } // for i;
    // There are two attribute fields: ID as character data and DIFFERENCE as a number of width 13
    // with 10 decimals. fieldDecimalLengths[0] keeps its default 0.
    String[] fieldNames = new String[2];
    char[] fieldTypes = new char[2];
    int[] fieldLengths = new int[2];
    int[] fieldDecimalLengths = new int[2];
    int[] shiftDecimalLengths = null;
    int[] positiveValueOnlys = null;
    int index = 0;
    fieldNames[index] = FIELD_NAME_ID;
    fieldTypes[index] = 'C';
    fieldLengths[index] = idMaxlength;
    index++;

    fieldNames[index] = FIELD_NAME_DIFFERENCE;
    fieldTypes[index] = 'N';
    fieldLengths[index] = 13;
    fieldDecimalLengths[index] = DECIMAL_LENGTH_10;
    index++;

    SHPData shpData = new SHPData(
        shpType, fileShp.getName(), fileShp.getAbsolutePath(),
        fieldNames, fieldTypes, fieldLengths, fieldDecimalLengths,
        shiftDecimalLengths, positiveValueOnlys, landReport);
    shpData.setEditable();
    for (int i = 0; i < dataSetBuildings.length; i++) {
      Segment3d segment3d = dataSetBuildings[i].segment3dVertical;
      if (segment3d != null) {
        CityGmlBuilding cityGmlBuilding = dataSetBuildings[i].getCityGmlBuilding();
        String gmlIdBuilding = cityGmlBuilding.getGmlId();

        SHPRecord shpRecord = shpData.createNewRecord();
        shpRecord.setAttributeString(FIELD_NAME_ID, gmlIdBuilding);
        // termZ - initZ is the elevDiff from process11, and its absolute value is stored, so -0.75
        // and 0.75 give the same DIFFERENCE.
        double distance = segment3d.termZ - segment3d.initZ;
        shpRecord.setAttributeString(FIELD_NAME_DIFFERENCE,
            Fmt.fmt(Math.abs(distance), DECIMAL_LENGTH_10));

        Polyline3d polyline3d = segment3d.createPolyline3d();
        // Only the BL option converts to latitude and longitude; otherwise the plane coordinates
        // of coordSystemNumber are kept.
        if (isSaveXyOrBl_bl) {
          polyline3d.transformToBL(coordSystemNumber);
        } // if
        SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
        shpRecord.addElement(shpPolyline);
        shpData.addRecord(shpRecord);
      } // if
    } // for i
    int numberOfRecord = shpData.getRecordCountAlive();
    // Writing is skipped when no record is alive.
    if (numberOfRecord > 0) {
      // ライセンス未認証の場合、隠し処理を行う
      boolean flipSwitch = false;
      // flipSwitch is true exactly when the license is missing, and it is handed to writeShpFile
      // unchanged.
      if (!hasLicense) {
        flipSwitch = true;
      } // if
      boolean status =
          SHPWriteUtil.writeShpFile(
              shpData, fileShp, landReport,
              "レコード数=" + Fmt.insertComma(numberOfRecord),
              flipSwitch);
      // A projection file is written only after the shapefile succeeds. The XY option writes one
      // for coordSystemNumber, and any other choice gets the JGD2011 file, matching the BL
      // conversion above.
      if (status) {
        if (isSaveXyOrBl_xy) {
          PRJWriter.writePrjFile(fileShp.getAbsolutePath(), coordSystemNumber,
              landReport);
        } else {
          PRJWriter.writePrjFileJgd2011(fileShp.getAbsolutePath(), landReport);
        } // if
      } // if
    } // if
  } // processSaveShp()
} // public class CityGmlCheckBuilding3Action
