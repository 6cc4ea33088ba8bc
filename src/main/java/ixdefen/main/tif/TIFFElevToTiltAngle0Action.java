/*
 * Computes slope angles from elevation GeoTIFF files one map sheet at a time and writes each
 * sheet's result as an elevation-style TIFF, a grayscale image with a world file, and a polygon
 * SHP with a PRJ. Either processDialog or processDialogForBatch must run first, because they
 * create the dialog field that every later step reads for paths, the coordinate system and
 * options. The process00 to process03 chain reports the license and coordinate system, then
 * gathers the input files and an optional range TIN. process04 splits the combined extent into
 * sheets, and process05 builds, filters and saves each sheet through process06 and processSaveShp.
 */
package ixdefen.main.tif;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

/**
 * TIFFの標高から傾斜角を図郭別に計算する
 */
public class TIFFElevToTiltAngle0Action extends WelraTroAction
{
    private static final long serialVersionUID = 1L;
    private final static String MENU_NAME = "TIFF(標高)から傾斜角(図郭別)";

    /**
     * Slope in degrees that maps to black in the image; 0 degrees maps to white and values in
     * between form a linear gray ramp.
     */
    private final static double SLOPE_ANGLE_DEGREE_70 = 70.0;
    /**
     * The alpha byte is zero, so cells that receive no point stay fully transparent in the
     * TYPE_INT_ARGB image.
     */
    private final static int ARGB_BACKGROUND = 0x00ffffff;
    /**
     * DBF attribute names written by processSaveShp; the same constants are used both to declare
     * the fields and to set their values, so the two always match.
     */
    private final static String FIELD_NAME_DEGREE_MAX = "DEGREE_MAX";
    private final static String FIELD_NAME_DEGREE_1 = "DEGREE_1";
    private final static String FIELD_NAME_DEGREE_2 = "DEGREE_2";
    private final static String FIELD_NAME_DEGREE_DIR = "DEGREE_DIR";
    /**
     * Created lazily on the first dialog call and then reused, with only initialize or updateIni
     * run on later calls; the process methods dereference it without a null check.
     */
    private TIFFElevToTiltAngle0Dialog tiffElevToTiltAngle0Dialog;

    public TIFFElevToTiltAngle0Action(boolean _flagReport0, AppMediator _appMediator)
    {
	super(MENU_NAME, _flagReport0, _appMediator);
    }

    /**
     * Only ever sets hasLicense to true and never clears it, so a license seen once stays in
     * effect for later runs of this action.
     */
    private void processCheckLicense()
    {
	if (AppOpt.isLicenseOK())
	    hasLicense = true;
    }

    @Override
    public boolean processDialog()
    {
	processCheckLicense();
	if (!hasLicense)
	    appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");

	super.measureInitialize();
	String _className = Util.getClassName();
	LandFrame landFrame = appMediator.getLandFrame();
	// ダイアログ
	if (tiffElevToTiltAngle0Dialog == null)
	{
	    tiffElevToTiltAngle0Dialog = new TIFFElevToTiltAngle0Dialog(MENU_NAME, _className, null, appMediator);
	    tiffElevToTiltAngle0Dialog.initialize();
	    tiffElevToTiltAngle0Dialog.pack();
	    tiffElevToTiltAngle0Dialog.setLocationToCenter(landFrame);
	} else
	{
	    tiffElevToTiltAngle0Dialog.initialize();
	}
	tiffElevToTiltAngle0Dialog.setVisible(true);
	if (!tiffElevToTiltAngle0Dialog.isOK())
	    return false;
	return true;
    }

    /**
     * Prepares the dialog from an ini file without showing it, so a batch run can call the process
     * methods straight afterwards. On reuse, updateIni must run before initialize so that
     * initialize picks up the new file's values.
     */
    public void processDialogForBatch(File fileIni, Reportable _reportable)
    {
	processCheckLicense();
	String _className = Util.getClassName();
	LandFrame landFrame = appMediator.getLandFrame();
	// ダイアログ
	if (tiffElevToTiltAngle0Dialog == null)
	{
	    tiffElevToTiltAngle0Dialog = new TIFFElevToTiltAngle0Dialog(MENU_NAME, _className, fileIni, appMediator);
	    tiffElevToTiltAngle0Dialog.initialize();
	    tiffElevToTiltAngle0Dialog.pack();
	    tiffElevToTiltAngle0Dialog.setLocationToCenter(landFrame);
	} else
	{
	    tiffElevToTiltAngle0Dialog.updateIni(true, fileIni);
	    tiffElevToTiltAngle0Dialog.initialize();
	}
    }

    /**
     * Always returns true, even when a later step stops early because of missing input or
     * cancellation.
     */
    @Override
    public boolean process00(CheckInfo _ckiSource, CheckInfo _ckiArea, Rect3d _rect3d)
    {
	process01(_ckiSource, _ckiArea, _rect3d);
	return true;
    }

    public void process01(CheckInfo _ckiSource, CheckInfo _ckiArea, Rect3d _rect3d)
    {
	// Only reports the missing license here; the output steps receive hasLicense themselves and
	// use it to mark their files as trial output.
	if (!hasLicense)
	    landReport.report(4, menuName + " - ライセンスが設定されていません");
	process02(_ckiSource, _ckiArea, _rect3d);
    }

    public void process02(CheckInfo _ckiSource, CheckInfo _ckiArea, Rect3d _rect3d)
    {
	int coordSystemNumber = tiffElevToTiltAngle0Dialog.getCoordSystemNumber();
	landReport.report(3, "平面直角座標系 = " + coordSystemNumber);
	process03(_ckiSource, _ckiArea, _rect3d);
    }

    public void process03(CheckInfo _ckiSource, CheckInfo _ckiArea, Rect3d _rect3d)
    {
	String openTif = tiffElevToTiltAngle0Dialog.getOpenTif();
	// In file mode the path is used as-is without an existence check; only folder mode checks that
	// the folder exists.
	if (openTif == null || openTif.length() == 0)
	{
	    appMediator.showWarningDialog("入力ファイルあるいはフォルダが指定されていません");
	    return;
	}
	File[] tifFiles = null;
	if (tiffElevToTiltAngle0Dialog.isFileOrFolderFile())
	{
	    tifFiles = new File[1];
	    tifFiles[0] = new File(openTif);
	} else
	{
	    File tifFolder = new File(openTif);
	    if (!tifFolder.exists())
	    {
		appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
		return;
	    }
	    tifFiles = TIFFileUtil.listupTifFiles(tifFolder, landReport);
	}
	if (tifFiles == null)
	    return;
	// Stays null when no range file is chosen, and process05 then skips the inside-TIN filter.
	TriPointTile triTin = null;
	if (tiffElevToTiltAngle0Dialog.isOpenFile())
	{
	    String openFile = tiffElevToTiltAngle0Dialog.getOpenFile();
	    if (openFile == null || openFile.length() == 0)
	    {
		landReport.report(4, "範囲指定のファイルが指定されていません");
		return;
	    }
	    triTin = DifferentExtensions.createTriPointTile(2, openFile, tiffElevToTiltAngle0Dialog.getCoordSystemNumber(), _ckiSource, appMediator);
	    if (triTin == null)
		return;
	}
	// 図郭別の処理へ
	process04(tifFiles, triTin, _ckiSource, _ckiArea, _rect3d);
    }

    /**
     * 全てのTIFFファイルの範囲を計算し、図郭別に処理する
     */
    public void process04(File[] _tifFiles, TriPointTile _tin, CheckInfo _ckiSource, CheckInfo _ckiArea, Rect3d _rect3d)
    {
	// Only the headers are read here, which is enough for the extents. One unreadable file stops
	// the whole run, because the union extent would otherwise be incomplete.
	TIFElevReadInfo[] tifElevReadInfos = new TIFElevReadInfo[_tifFiles.length];
	for (int ii = 0; ii < _tifFiles.length; ii++)
	{
	    tifElevReadInfos[ii] = TIFElevReadUtil.readOnlyHeader(_tifFiles[ii], landReport);
	    if (tifElevReadInfos[ii] == null)
	    {
		ErrorLog.println("TIFFElevToTiltAngle0Action::process04 tifElevReadInfo is null at ii=" + ii);
		return;
	    }
	}
	Rect2d rect2d = new Rect2d();
	for (int ii = 0; ii < tifElevReadInfos.length; ii++)
	    rect2d.expand(tifElevReadInfos[ii].getRect2dPoint());
	// Turns the union extent into the map sheets that cover it, using the dialog's map level and
	// the 2500-scale quartering option.
	SheetSet[] sheetSets = SheetUtil.calcSheetRect(tiffElevToTiltAngle0Dialog.getCoordSystemNumber(), tiffElevToTiltAngle0Dialog.getMapLevel(), tiffElevToTiltAngle0Dialog.isMapLevel2500Four(), false, rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, landReport);
	if (sheetSets == null)
	{
	    Chk.wrt("TIFFElevToTiltAngle0Action::process04 null sheetSet");
	    return;
	}
	for (int ii = 0; ii < sheetSets.length; ii++)
	{
	    measureString0 = (ii + 1) + " / " + sheetSets.length + " " + sheetSets[ii].getSheetName();
	    process05(_tifFiles, tifElevReadInfos, _tin, sheetSets[ii], _ckiSource, _ckiArea);
	    // Cancellation is checked after each sheet, so a sheet that has started still finishes
	    // writing its outputs.
	    if (measureCanceled)
		return;
	    System.gc();
	    appMediator.updateMemoryStatus();
	    appMediator.showReportLastRow();
	}
    }

    public void process05(File[] _tifFiles, TIFElevReadInfo[] _tifElevReadInfos, TriPointTile _tin, SheetSet _sheetSet, CheckInfo _ckiSource, CheckInfo _ckiArea)
    {
	// Two cell pitches of the first TIFF are added around the sheet, so cells at the sheet edge
	// can draw on elevations just outside it; selectInsideRectangle later keeps only points inside
	// the unexpanded sheet.
	double MARGIN = _tifElevReadInfos[0].getPitchX() * 2;

	Rect2d rect2dSheet = (Rect2d) _sheetSet.getRect2dSheet().clone();
	Rect2d rect2dSheetExpand = new Rect2d(rect2dSheet.minX - MARGIN, rect2dSheet.minY - MARGIN, rect2dSheet.maxX + MARGIN, rect2dSheet.maxY + MARGIN);
	// Only TIFF files that touch the expanded sheet are loaded and merged into one grid, so memory
	// use depends on the sheet rather than on the whole input set.
	File[] selectedTifFiles = TIFElevReadUtil.selectTifFileRect(_tifFiles, rect2dSheetExpand, 0, landReport, false);
	if (selectedTifFiles == null)
	    return;
	RectGridXY rectGridXyTif = TIFElevReadUtil.createRectGridXy(selectedTifFiles, _ckiSource, landReport, false);
	if (rectGridXyTif == null)
	{
	    ErrorLog.println("TIFFElevToTiltAngle0Action::process05 null rectGridXyTif");
	    return;
	}
	if (measureCanceled)
	    return;
	RectGridXY rectGridXyPart = RectGridXYUtil.createRectGridXyPart(rectGridXyTif, rect2dSheetExpand, true);
	if (rectGridXyPart == null)
	    return;
	if (measureCanceled)
	    return;
	appMediator.showReportLastRow();
	String sheetName = _sheetSet.getSheetName();// 図面名
	double pitchX = rectGridXyPart.getPitchX();
	double pitchY = rectGridXyPart.getPitchY();
	measureString1 = "傾斜角";
	// 傾斜角のGridXYを作成
	RectGridXY rectGridXyMaximumTiltAngle = RectGridXYUtil.createRectGridXyMaximumTiltAngle0(rectGridXyPart, this);
	if (rectGridXyMaximumTiltAngle == null)
	{
	    Chk.wrt("TIFFElevToTiltAngle0Action::process05 rectGridXyMaximumTiltAngle is null for sheetName " + sheetName);
	    return;
	}
	// Each point carries a RectGridXYUtil.TiltAngle as its source; the loop below uses it to read
	// the selected angle.
	Point3s[] point3sMaximumTiltAngle0 = rectGridXyMaximumTiltAngle.getPoint3sTemporaryObject();
	// 図郭内のポイントのみ
	if (point3sMaximumTiltAngle0 != null)
	    point3sMaximumTiltAngle0 = Point3sUtil.selectInsideRectangle(point3sMaximumTiltAngle0, rect2dSheet);
	if (point3sMaximumTiltAngle0 == null || point3sMaximumTiltAngle0.length == 0)
	{
	    ErrorLog.println("TIFFElevToTiltAngle0Action::process05 point3sMaximumTiltAngle0 is null");
	    return;
	}
	// 範囲内ポイントのみ
	if (_tin != null)
	{
	    // Filtering by the range TIN happens after clipping to the sheet, and a null result ends
	    // this sheet with a report.
	    point3sMaximumTiltAngle0 = Point3sUtil.selectInsideTin(point3sMaximumTiltAngle0, _tin);
	    if (point3sMaximumTiltAngle0 == null)
	    {
		landReport.report(4, "範囲指定のポリゴンの中に入るポイントがありません");
		return;
	    }
	}
	boolean angleTypeMost = tiffElevToTiltAngle0Dialog.isAngleTypeMost();
	boolean angleType1 = tiffElevToTiltAngle0Dialog.isAngleType1();
	boolean angleType2 = tiffElevToTiltAngle0Dialog.isAngleType2();
	// 選択した角度をZ値とするポイントを作成する

	ArrayList<Point3s> arrayList = new ArrayList<Point3s>(point3sMaximumTiltAngle0.length);
	for (int ii = 0; ii < point3sMaximumTiltAngle0.length; ii++)
	{
	    Object source = point3sMaximumTiltAngle0[ii].getSource();
	    if (source == null || !(source instanceof RectGridXYUtil.TiltAngle))
		continue;
	    RectGridXYUtil.TiltAngle tiltAngle = (RectGridXYUtil.TiltAngle) source;
	    // 角度の種類を選ぶ
	    double degreeZ = 0;
	    // The first selected type wins, in the order maximum, type 1, type 2. If none is set, the
	    // whole sheet is abandoned before any output is written.
	    if (angleTypeMost)
		degreeZ = tiltAngle.getDegree(0); // 最大角度
	    else if (angleType1)
		degreeZ = tiltAngle.getDegree(1);
	    else if (angleType2)
		degreeZ = tiltAngle.getDegree(2);
	    else
	    {
		ErrorLog.println("TIFFElevToTiltAngle0Action::process05 unknown tilt angle type");
		return;
	    }
	    // The source object is kept so that later steps can still reach all the angles of the
	    // point, while z now holds only the chosen one.
	    arrayList.add(new Point3s(point3sMaximumTiltAngle0[ii].x, point3sMaximumTiltAngle0[ii].y, degreeZ, point3sMaximumTiltAngle0[ii].getSource()));
	}
	if (arrayList.isEmpty())
	{
	    Chk.wrt("TIFFElevToTiltAngle0Action::process05 arrayList isEmpty");
	    return;
	}
	Point3s[] point3sArray = Point3sUtil.systemArraycopy(arrayList);
	// TIFFファイルとして保存
	String saveTifMaximumTiltAngle = tiffElevToTiltAngle0Dialog.getSaveTifMaximumTiltAngle();
	if (saveTifMaximumTiltAngle != null && saveTifMaximumTiltAngle.length() > 0)
	{
	    File saveTifFolder = new File(saveTifMaximumTiltAngle);
	    if (saveTifFolder.exists())
	    {
		File saveTifFile = new File(saveTifFolder, sheetName + ".tif");
		// The chosen angle is written as the value of each point, using the sheet grid's own
		// pitch, so one TIFF is produced per sheet.
		TIFElevSaveUtil.saveTifElev(tiffElevToTiltAngle0Dialog.getCoordSystemNumber(), pitchX, pitchY, point3sArray, -3.4028230607370965E38, saveTifFile, null, hasLicense, landReport);
	    }
	}
	// 画像ファイルとして出力
	process06(pitchX, pitchY, rectGridXyPart, point3sArray, _sheetSet, _ckiSource, _ckiArea);
	// ポリゴンのSHPファイルとして保存
	processSaveShp(sheetName, rect2dSheet, pitchX, pitchY, point3sMaximumTiltAngle0);
	// 図郭枠をポリラインとして格納する
	if (_ckiArea != null)
	{
	    Rect3d rect3d = rectGridXyPart.getRect3d();
	    Rect2d rect2d = _sheetSet.getRect2dSheet();
	    rect3d = new Rect3d(rect2d.minX, rect2d.minY, rect3d.minZ, rect2d.maxX, rect2d.maxY, rect3d.maxZ);
	    Polyline3d polyline3dRect = rect3d.createPolyline3dBox1();
	    Point3d textPoint = rect3d.createPoint3d();
	    // The counter goes up before use, so each sheet frame gets the next number in the run-wide
	    // sequence.
	    consecutiveConfirm++;
	    _ckiArea.addInfo(consecutiveConfirm, _sheetSet.getSheetName(), polyline3dRect, textPoint, polyline3dRect);
	}
    }

    /**
     * Rasterizes the chosen-angle points onto an image exactly the size of the sheet, one pixel
     * per grid cell, and saves it with a world file when an output folder is set and exists.
     */
    public void process06(double pitchX, double pitchY, RectGridXY _rectGridXy, Point3s[] _point3s, SheetSet _sheetSet, CheckInfo _ckiSource, CheckInfo _ckiArea)
    {
	Rect2d rect2dSheet = (Rect2d) _sheetSet.getRect2dSheet().clone();
	// 格納を行う
	int widthI = (int) ((rect2dSheet.maxX - rect2dSheet.minX + 1e-05) / pitchX);
	int heightI = (int) ((rect2dSheet.maxY - rect2dSheet.minY + 1e-05) / pitchY);
	BufferedImage bufferedImage = new BufferedImage(widthI, heightI, BufferedImage.TYPE_INT_ARGB);
	for (int ii = 0; ii < heightI; ii++)
	    for (int jj = 0; jj < widthI; jj++)
		bufferedImage.setRGB(jj, ii, ARGB_BACKGROUND);
	// 格納を行う
	for (int ii = 0; ii < _point3s.length; ii++)
	{
	    // Points whose z is -999 or below keep this opaque white, so cells without a value stay
	    // white instead of transparent.
	    int colorValue = Color.WHITE.getRGB();
	    Point3d point3d = new Point3d();
	    point3d.x = _point3s[ii].x;
	    point3d.y = _point3s[ii].y;
	    point3d.z = _point3s[ii].z;
	    // 70度以上=0、0度以下=255に調整
	    if (point3d.z > -999.0)
	    {
		// Linear ramp with clamping, for example z = 35 gives (1 - 0.5) * 256 = 128; z = 0 gives
		// 256, which is clamped to 255 (white); z = 70 or more gives 0 or less, which is clamped
		// to 0 (black).
		int colorValue1 = (int) ((1.0 - point3d.z / SLOPE_ANGLE_DEGREE_70) * 256);
		if (colorValue1 < 0)
		    colorValue1 = 0;
		if (colorValue1 > 255)
		    colorValue1 = 255;
		colorValue = new Color(colorValue1, colorValue1, colorValue1).getRGB();
	    }
	    // 格納
	    int ix = (int) ((_point3s[ii].x - rect2dSheet.minX + 1e-05) / pitchX);
	    int iy = (int) ((_point3s[ii].y - rect2dSheet.minY + 1e-05) / pitchY);
	    if (ix < 0 || ix >= widthI)
		continue;
	    if (iy < 0 || iy >= heightI)
		continue;
	    // Image rows run from top to bottom while y grows northward, so iy = 0 goes to the bottom
	    // row.
	    bufferedImage.setRGB(ix, heightI - iy - 1, colorValue);
	}
	// 画像保存
	String sheetName = _sheetSet.getSheetName();
	String imageFileExtension = tiffElevToTiltAngle0Dialog.getImageFileExtension();
	String savePngMaximumTiltAngle = tiffElevToTiltAngle0Dialog.getSavePngMaximumTiltAngle();
	if (savePngMaximumTiltAngle != null && savePngMaximumTiltAngle.length() > 0)
	{
	    File savePngFolder = new File(savePngMaximumTiltAngle);
	    if (savePngFolder.exists())
	    {
		File savePngFile = new File(savePngFolder, sheetName + "." + imageFileExtension);
		// The trial marking is drawn before saving, and the world file is written only when the
		// image save succeeds.
		ImageTrial.drawStringTrial(bufferedImage, hasLicense);
		if (ImageUtil.saveImageFile(bufferedImage, savePngFile, landReport))
		    TFWDataUtil.writeWorldFile(savePngFile, rect2dSheet, widthI, heightI, landReport);
		bufferedImage.flush();
	    }
	}
    }

    /**
     * Writes one rectangle polygon per valid cell inside the sheet, storing all three angles and,
     * when valid, the slope direction; the SHP is written only if at least one record was made.
     */
    private void processSaveShp(String _sheetName, Rect2d _rect2d, double _pitchX, double _pitchY, Point3s[] _point3s)
    {
	String saveShpPolygon = tiffElevToTiltAngle0Dialog.getSaveShpPolygon();
	if (saveShpPolygon == null || saveShpPolygon.length() == 0)
	    return;
	File outFolder = new File(saveShpPolygon);
	if (!outFolder.exists())
	    return;
	// フィールド名などを設定する
	File outShpFile = new File(outFolder, _sheetName + ".shp");
	// Four numeric fields: three angles with width 7 and 3 decimals, and the direction with width
	// 5 and 1 decimal.
	String[] fieldNames = new String[4];
	char[] fieldTypes = new char[4];
	int[] fieldLengths = new int[4];
	int[] fieldDecimals = new int[4];
	int[] fMinValues = null;
	int[] fMaxValues = null;
	int ii = 0;
	fieldNames[ii] = FIELD_NAME_DEGREE_MAX;
	fieldTypes[ii] = 'N';
	fieldLengths[ii] = 7;
	fieldDecimals[ii] = 3;
	ii++;
	fieldNames[ii] = FIELD_NAME_DEGREE_1;
	fieldTypes[ii] = 'N';
	fieldLengths[ii] = 7;
	fieldDecimals[ii] = 3;
	ii++;
	fieldNames[ii] = FIELD_NAME_DEGREE_2;
	fieldTypes[ii] = 'N';
	fieldLengths[ii] = 7;
	fieldDecimals[ii] = 3;
	ii++;
	fieldNames[ii] = FIELD_NAME_DEGREE_DIR;
	fieldTypes[ii] = 'N';
	fieldLengths[ii] = 5;
	fieldDecimals[ii] = 1;
	// SHPファイルを作成、編集可能状態にし、記録する
	SHPData shpData = new SHPData(15, outShpFile.getName(), outShpFile.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths, fieldDecimals, fMinValues, fMaxValues, landReport);
	shpData.setEditable();// 編集可能にする
	Point3d point3d = new Point3d();
	int count = 0;
	for (ii = 0; ii < _point3s.length; ii++)
	{
	    point3d.x = _point3s[ii].x;
	    point3d.y = _point3s[ii].y;
	    point3d.z = _point3s[ii].z;
	    if (!_rect2d.isInside(point3d.x, point3d.y))
		continue;
	    // Cells with z of -999 or below have no slope value and get no polygon, matching the white
	    // cells in the image.
	    if (point3d.z <= -999.0)
		continue;
	    // 記録する
	    Object source = _point3s[ii].getSource();
	    if (source == null || !(source instanceof RectGridXYUtil.TiltAngle))
		continue;
	    // 格納
	    SHPRecord shpRecordV = shpData.createNewRecord();
	    RectGridXYUtil.TiltAngle tiltAngle = (RectGridXYUtil.TiltAngle) source;
	    shpRecordV.setAttributeDouble(FIELD_NAME_DEGREE_MAX, tiltAngle.getDegree(0));
	    shpRecordV.setAttributeDouble(FIELD_NAME_DEGREE_1, tiltAngle.getDegree(1));
	    shpRecordV.setAttributeDouble(FIELD_NAME_DEGREE_2, tiltAngle.getDegree(2));
	    // 角度
	    if (tiltAngle.isValidDegreeSlopeDirection())
	    {
		// When the direction is not valid, DEGREE_DIR is left unset on the record and the record
		// is still added.
		double dirAngle= tiltAngle.getDegreeSlopeDirection(true);
		shpRecordV.setAttributeDouble(FIELD_NAME_DEGREE_DIR, dirAngle);
	    } else {
		Chk.wrt("TIFFElevToTiltAngle0Action::processSaveShp FIELD_NAME_DEGREE_DIR is empty");
	    }
	    // ポリゴンを格納する
	    SHPRecordUtil.addRectangle(shpRecordV, point3d.x, point3d.y, point3d.z, _pitchX, _pitchY);
	    shpData.addRecord(shpRecordV);
	    count++;
	}
	if (count > 0)
	{
	    int epsgCode = tiffElevToTiltAngle0Dialog.getCoordSystemNumber();
	    boolean isTrial = !hasLicense;
	    boolean successWriteShp = SHPWriteUtil.writeShpFile(shpData, outShpFile, landReport, "レコード数=" + Fmt.insertComma(count), isTrial);
	    // The coordinate system number is passed to PRJWriter as the code; no PRJ is written when
	    // the SHP write fails or the number is zero.
	    if (successWriteShp && epsgCode != 0)
		PRJWriter.writePrjFile(outShpFile.getAbsolutePath(), epsgCode, landReport);
	}
    }
}
