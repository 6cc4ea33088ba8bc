/*
 * Converts the DM map files in a chosen folder into CityGML files, one per feature name and 1:2500
 * map sheet. processDialog or processDialogForBatch must run first, because they set the license
 * flag and create the dialog that later steps read for the coordinate system number and the three
 * paths. process00 then runs a chain of steps. process04 checks the inputs and loads the CSV code
 * table. process10 and process11 sort every DM element into a feature-to-sheet map. process20 to
 * process23 walk that map in name order and write one file per sheet, while process24 to process26
 * build buildings and their attributes, set the model's bounds, and update the progress fields.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Coordinate;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetSetUtil;
import ixdefen.util.Util;

import org.citygml4j.CityGMLContext;
import org.citygml4j.builder.jaxb.CityGMLBuilder;
import org.citygml4j.builder.jaxb.CityGMLBuilderException;
import org.citygml4j.factory.DimensionMismatchException;
import org.citygml4j.factory.GMLGeometryFactory;
import org.citygml4j.geometry.BoundingBox;
import org.citygml4j.geometry.Point;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.core.AbstractCityObject;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.model.citygml.generics.DoubleAttribute;
import org.citygml4j.model.citygml.generics.IntAttribute;
import org.citygml4j.model.citygml.generics.StringAttribute;
import org.citygml4j.model.gml.feature.BoundingShape;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurfaceProperty;
import org.citygml4j.model.gml.geometry.primitives.AbstractSurface;
import org.citygml4j.model.gml.geometry.primitives.Envelope;
import org.citygml4j.model.gml.geometry.primitives.Polygon;
import org.citygml4j.model.module.citygml.CityGMLVersion;
import org.citygml4j.util.gmlid.DefaultGMLIdManager;
import org.citygml4j.xml.io.CityGMLOutputFactory;
import org.citygml4j.xml.io.writer.CityGMLWriteException;
import org.citygml4j.xml.io.writer.CityGMLWriter;

public class CityGmlFromDm0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the superclass and used as the confirmation title and as the dialog title in batch
	 * mode.
	 */
	private static final String MENU_NAME = "DMからCityGML";

	/**
	 * Created lazily and kept for the action's lifetime, so later runs reuse it and only call
	 * initialize again.
	 */
	private CityGmlFromDm0Dialog cityGmlFromDm0Dialog;

	/**
	 * Used both to pick each element's sheet and as the uro:mapLevel attribute value, so the
	 * grouping and the attribute always agree.
	 */
	private static final int MAP_LEVEL_2500 = 2500;
	private static final double ELEVATION_ZERO = 0.0;
	private static final int INTEGER_VALUE_ZERO = 0;

	public CityGmlFromDm0Action(boolean isBatchRequest, AppMediator appMediator) {
		super(MENU_NAME, isBatchRequest, appMediator);
	}

	/**
	 * Only sets the flag to true; nothing here sets it back to false.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	/**
	 * Returns false when the user declines unlicensed output or closes the dialog without OK. True
	 * means the dialog holds the inputs that process00 reads.
	 */
	public boolean processDialog() {
		processCheckLicense();

		if (!this.hasLicense) {
			if (!this.appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls only re-run initialize,
		// so the window keeps its size and position.
		if (cityGmlFromDm0Dialog == null) {
			cityGmlFromDm0Dialog = new CityGmlFromDm0Dialog(menuName, className, null, appMediator);
			cityGmlFromDm0Dialog.initialize();
			cityGmlFromDm0Dialog.pack();
			cityGmlFromDm0Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlFromDm0Dialog.initialize();
		}

		cityGmlFromDm0Dialog.setVisible(true);
		if (!cityGmlFromDm0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * Batch counterpart of processDialog: no confirmation and no setVisible call. sumInfoFile
	 * reaches the dialog through the constructor the first time and through updateIni(true, ...)
	 * on later calls, always before initialize.
	 */
	public void processDialogForBatch(File sumInfoFile, Reportable report) {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (cityGmlFromDm0Dialog == null) {
			cityGmlFromDm0Dialog = new CityGmlFromDm0Dialog(MENU_NAME, className, sumInfoFile, appMediator);
			cityGmlFromDm0Dialog.initialize();
			cityGmlFromDm0Dialog.pack();
			cityGmlFromDm0Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlFromDm0Dialog.updateIni(true, sumInfoFile);
			cityGmlFromDm0Dialog.initialize();
		}

	}

	/**
	 * Always returns true, even when process04 stops on a missing input; failures show only in
	 * landReport and ErrorLog.
	 */
	public boolean process00(CheckInfo checkKeika, CheckInfo checkComment, Rect3d rect3d) {
		process01(checkKeika, checkComment, rect3d);
		return true;
	}

	private void process01(CheckInfo checkKeika, CheckInfo checkComment, Rect3d rect3d) {
		// Conversion still runs without a license; only a level-4 report line, the level also used
		// for missing files, marks it.
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}

		process02(checkKeika, checkComment, rect3d);
	}

	private void process02(CheckInfo checkKeika, CheckInfo checkComment, Rect3d rect3d) {
		// The same number is read again in process11 to pick sheets and in process24 to pick the
		// EPSG code.
		int coordSystem = cityGmlFromDm0Dialog.getCoordSystemNumber();
		landReport.report(3, "平面直角座標系番号 = " + coordSystem);

		process04(checkKeika, checkComment, rect3d);
	}

	/**
	 * Checks the DM folder, the CSV file and the output folder, in that order, before any DM file
	 * is read. Any empty path stops silently, and a missing path stops with a level-4 report. The
	 * output folder must already exist; only per-feature subfolders are created later.
	 */
	private void process04(CheckInfo checkKeika, CheckInfo checkComment, Rect3d rect3d) {
		String folderSavePath0 = cityGmlFromDm0Dialog.getOpenDm();
		if (folderSavePath0 == null || folderSavePath0.length() == 0) {
			return;
		}
		File folderOpenDm = new File(folderSavePath0);
		if (!folderOpenDm.exists()) {
			landReport.report(4, folderOpenDm.getAbsolutePath() + " がありません");
			return;
		}

		// A null result stops the run, while an empty array passes through and leaves the map
		// empty, which is caught after reading.
		File[] fileOpenDm = DMFileUtil.listupDmFiles(folderOpenDm, landReport);
		if (fileOpenDm == null) {
			return;
		}

		String csvOpen = cityGmlFromDm0Dialog.getOpenCsv();
		if (csvOpen == null || csvOpen.length() == 0) {
			return;
		}
		File fileCsvOpen = new File(csvOpen);
		if (!fileCsvOpen.exists()) {
			landReport.report(4, fileCsvOpen.getAbsolutePath() + " がありません");
			return;
		}

		// The table maps DM class codes to feature names; process11 drops every element whose code
		// it cannot map.
		CityGmlFromDm0TableCodeFeature citygml = new CityGmlFromDm0TableCodeFeature();

		boolean ret = citygml.readCsvFile(fileCsvOpen, landReport);
		if (!ret) {
			return;
		}

		citygml.reportClassCode(fileCsvOpen, landReport);
		citygml.reportFeatureOrig(fileCsvOpen, landReport);

		String saveGml0 = cityGmlFromDm0Dialog.getSaveGml();
		if (saveGml0 == null || saveGml0.length() == 0) {
			return;
		}
		File folderSaveGml0 = new File(saveGml0);
		if (!folderSaveGml0.exists()) {
			landReport.report(4, folderSaveGml0.getAbsolutePath() + "がありません");
			return;
		}

		// 最初の読み込みで、フィーチャー毎・地図面毎にハッシュマップの構造に分類して入れる。

		HashMap hashMapFeature = new HashMap();

		// 読み込み
		process10(fileOpenDm, citygml, hashMapFeature, checkKeika, checkComment);

		// The map is empty when no element had a mapped feature name, a supported type and a
		// sheet; then nothing is written and only the error log records it.
		if (hashMapFeature.isEmpty()) {
			ErrorLog.println("CityGmlFromDm0Action::process04 hashMapFeature is empty");
			return;
		}

		process20(hashMapFeature, folderSaveGml0, checkKeika, checkComment);
	}

	/**
	 * Files are read in array order into one shared map, so elements of the same feature and sheet
	 * from several DM files end up in one output file. A file that fails to parse is skipped
	 * without a report line.
	 */
	private void process10(File[] fileOpenDm, CityGmlFromDm0TableCodeFeature citygml, HashMap hashMapFeature,
			CheckInfo checkKeika, CheckInfo checkComment) {
		Chk.wrt("CityGmlFromDm0Action::process10 fileOpenDm.length = " + fileOpenDm.length);

		for (int i = 0; i < fileOpenDm.length; i++) {
			DMData dmData = DMReadAction.createDmData(fileOpenDm[i], appMediator);
			if (dmData == null) {
				continue;
			}

			landReport.reportOpen(fileOpenDm[i]);

			process11(dmData, citygml, hashMapFeature, checkKeika, checkComment);
		}
	}

	private void process11(DMData dmData, CityGmlFromDm0TableCodeFeature citygml, HashMap hashMapFeature,
			CheckInfo checkKeika, CheckInfo checkComment) {
		DMElem[] dmElem = dmData.getDmElemArray();
		if (dmElem == null) {
			return;
		}

		int coordSystem = cityGmlFromDm0Dialog.getCoordSystemNumber();
		// One rectangle is reused as the out-parameter of getRectangle for every polyline in the
		// file.
		Rect2d rect2d = new Rect2d();
		for (int i = 0; i < dmElem.length; i++) {
			String featureName = citygml.getFeatureLeft(dmElem[i].getClassCode());
			if (featureName == null) {
				continue;
			}

			double px;
			double py;

			if (dmElem[i] instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline) dmElem[i];
				dmPolyline.getRectangle(rect2d);

				// A polyline is placed by the centre of its 2D bounding box; for example, x from
				// 100 to 300 gives px = 200. A polyline crossing a sheet edge therefore goes whole
				// into the one sheet holding that centre.
				px = (rect2d.minX + rect2d.maxX) / 2.0;
				py = (rect2d.minY + rect2d.maxY) / 2.0;
			} else if (dmElem[i] instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) dmElem[i];

				// Point-like elements are placed by their own coordinate.
				px = dmTuple.getCoordX();
				py = dmTuple.getCoordY();
			} else {
				// Any other element type is logged and left out of every output file.
				ErrorLog.println("CityGmlFromDm0Action::process11 not support dmElem = " + dmElem[i].toString());
				continue;
			}

			// The sheet is looked up at 1:2500 in the dialog's coordinate system; an element with
			// no sheet is logged and skipped.
			SheetSet sheetSet = SheetSetUtil.createSheetSet(coordSystem, MAP_LEVEL_2500, false, false, px, py,
					landReport);
			if (sheetSet == null) {
				ErrorLog.println("CityGmlFromDm0Action::process11 sheetSet is null");
				continue;
			}
			String sheetName = sheetSet.getSheetName();

			// Two-level grouping, feature name then sheet name; each level's entry is created on
			// first use.
			DataSetFeature dataSetFeature = (DataSetFeature) hashMapFeature.get(featureName);
			if (dataSetFeature == null) {
				dataSetFeature = new DataSetFeature(featureName);
				hashMapFeature.put(featureName, dataSetFeature);
			}

			dataSetFeature.addDmElem(sheetName, dmElem[i]);
		}
	}

	// フィーチャー毎
	private void process20(HashMap hashMapFeature, File folderSaveGml0, CheckInfo checkKeika, CheckInfo checkComment) {
		Chk.wrt("CityGmlFromDm0Action::process20 folderSaveGml0 = " + folderSaveGml0.getAbsolutePath());

		// HashMap key order is unspecified, so the names are copied out and sorted, making
		// features run in name order.
		Object[] set = hashMapFeature.keySet().toArray();
		String[] featureName = new String[set.length];
		System.arraycopy(set, 0, featureName, 0, set.length);

		Arrays.sort(featureName);

		for (int i = 0; i < featureName.length; i++) {
			// The feature-level progress text, for example "2 / 3 bldg"; process21 fills the
			// sheet-level fields.
			this.measureString0 = (i + 1) + " / " + featureName.length + " " + featureName[i];
			Chk.wrt("CityGmlFromDm0Action::process20 featureName[" + i + "] = " + featureName[i]);
			DataSetFeature dataSetFeature = (DataSetFeature) hashMapFeature.get(featureName[i]);

			process21(dataSetFeature, folderSaveGml0, checkKeika, checkComment);
		}
	}

	private void process21(DataSetFeature dataSetFeature, File folderSaveGml0, CheckInfo checkKeika,
			CheckInfo checkComment) {
		// The subfolder is named after the feature. mkdir creates only this one level, relying on
		// the output folder checked in process04. If it fails, only this feature is skipped.
		String featureName = dataSetFeature.getFratureName();
		File folderSaveGml1 = new File(folderSaveGml0, featureName);
		if (!folderSaveGml1.exists()) {
			boolean ret = folderSaveGml1.mkdir();
			if (!ret) {
				landReport.report(4, "フォルダが作成できません " + folderSaveGml1.getAbsolutePath());
				ErrorLog.println("\"CityGmlFromDm0Action::process21 faile mkdir "
						+ folderSaveGml1.getAbsolutePath());
				return;
			} else {
				landReport.report(3, "フォルダ作成 " + folderSaveGml1.getAbsolutePath());
			}
		}

		DataSetSheet[] dataSetSheet = dataSetFeature.getDataSetSheet();

		// measureCountCurrent is the zero-based index while the text is one-based: the 2nd of 5
		// sheets gives current 1, all 5 and text "2 / 5 <sheet>".
		this.measureCountAll = dataSetSheet.length;
		for (int i = 0; i < dataSetSheet.length; i++) {
			this.measureCountCurrent = i;
			this.measureString1 = (i + 1) + " / " + dataSetSheet.length + " " + dataSetSheet[i].getSheetName();
			Chk.wrt("CityGmlFromDm0Action::process20 dataSetSheet[" + i + "] = " + dataSetSheet[i].getSheetName());

			process22(dataSetFeature, dataSetSheet[i], folderSaveGml1, checkKeika, checkComment);
		}
	}

	private void process22(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, File folderSaveGml1,
			CheckInfo checkKeika, CheckInfo checkComment) {
		Chk.wrt("CityGmlFromDm0Action::process22 folderSaveGml1 = " + folderSaveGml1.getAbsolutePath());

		String sheetName = dataSetSheet.getSheetName();

		Chk.wrt("CityGmlFromDm0Action::process22 sheetName = " + sheetName);

		String featureName = dataSetFeature.getFratureName();
		// For sheet S1 and feature bldg, the file is <output>/bldg/S1_bldg.gml; an existing file
		// of that name is written again.
		String filePrefix = sheetName + "_" + featureName;
		File fileSave = new File(folderSaveGml1, filePrefix + ".gml");

		process23(dataSetFeature, dataSetSheet, fileSave, checkKeika, checkComment);
	}

	private void process23(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, File fileSave,
			CheckInfo checkKeika, CheckInfo checkComment) {
		// A builder is created for each output file; if that fails, the stack trace is printed and
		// this file is skipped with no report line.
		CityGMLContext ctx = CityGMLContext.getInstance();
		CityGMLBuilder builder = null;
		try {
			builder = ctx.createCityGMLBuilder();
		} catch (CityGMLBuilderException ex) {
			ex.printStackTrace();
			return;
		}

		CityGMLOutputFactory out = builder.createCityGMLOutputFactory(CityGMLVersion.DEFAULT);
		CityGMLWriter writer = null;
		try {
			// The file is opened here, before the model is filled; if it cannot be created, only
			// this sheet is lost.
			writer = out.createCityGMLWriter(fileSave, "UTF-8");
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
			landReport.report(4, "ファイルが作成できません " + fileSave.getAbsolutePath());
			return;
		}

		// write CityGML instance document
		CityModel cityModel = new CityModel();
		BoundingShape boundingShape = new BoundingShape();
		// Bounds are left empty here because process24 sets them once every member is known.
		cityModel.setBoundedBy(null);

		// The count of buildings added; a sheet with no qualifying polygon still produces a file
		// holding only bounds.
		int propertyCount = process24(dataSetFeature, dataSetSheet, cityModel, checkKeika, checkComment);
		if (propertyCount < 0) {
			return;
		}

		// Default prefixes and schema locations come first, then specific namespaces are pointed
		// at fixed schema paths. The urbanObject path is relative: from <output>/bldg/x.gml it
		// resolves to a schemas folder beside the output folder.
		writer.setPrefixes(CityGMLVersion.DEFAULT);
		writer.setSchemaLocations(CityGMLVersion.DEFAULT);

		writer.setSchemaLocation("https://www.geospatial.jp/iur/uro/2.0", "../../schemas/iur/uro/2.0/urbanObject.xsd");
		writer.setSchemaLocation("http://www.opengis.net/citygml/2.0",
				"http://schemas.opengis.net/citygml/2.0/cityGMLBase.xsd");
		writer.setSchemaLocation("http://www.opengis.net/gml", "http://schemas.opengis.net/gml/3.1.1/base/gml.xsd");
		writer.setIndentString("  ");

		boolean written = false;
		try {
			writer.write(cityModel);
			written = true;
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
			landReport.report(4, fileSave.getAbsolutePath() + " 書き込みに失敗しました");
		}

		try {
			writer.close();
			// The save is reported only when write and close succeed; a failed write still reaches close.
			if (written) {
				landReport.reportSave(fileSave, "地物の数=" + Fmt.insertComma(propertyCount));
			}
		} catch (CityGMLWriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the feature name. "bldg" builds buildings, "dem" only logs, and any other name
	 * adds no members but still gets an envelope. The result is the number of buildings added.
	 */
	private int process24(DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityModel cityModel,
			CheckInfo checkKeika, CheckInfo checkComment) {
		GMLGeometryFactory geometryFactory = new GMLGeometryFactory();
		DefaultGMLIdManager idManager = DefaultGMLIdManager.getInstance();

		int cnt = 0;

		// Grows with every building polygon added, giving the sheet's envelope.
		Rect3d rectMost = new Rect3d();

		String featureName = dataSetFeature.getFratureName();
		String sheetName = dataSetSheet.getSheetName();
		DMElem[] dmElem = dataSetSheet.getDmElem();
		if (dmElem != null) {
			Chk.wrt("CityGmlFromDm0Action::process24 sheetName = " + sheetName + " dmElem.length = "
					+ Fmt.insertComma(dmElem.length));
			for (int i = 0; i < dmElem.length; i++) {

				if (featureName.compareTo("bldg") == 0) {
					if (process25_brdg(sheetName, dmElem[i], cityModel, geometryFactory, rectMost, checkKeika,
							checkComment)) {
						cnt++;
					}
				} else if (featureName.compareTo("dem") == 0) {
					Chk.wrt("CityGmlFromDm0Action::process24 dem");
				}
			}
		}

		// Z values at or below -999 count as no height, the same limit process26 uses for
		// elevation, and become 0. For example, a sheet of 2D polygons gets a z range of 0 to 0.
		if (rectMost.minZ <= -999.0) {
			rectMost.minZ = 0.0;
		}
		if (rectMost.maxZ <= -999.0) {
			rectMost.maxZ = 0.0;
		}

		// The plane-rectangular system number is turned into a JGD2011 EPSG code, which is used
		// for the envelope's srsName.
		int epsg = Coordinate.getEpsgFromCoordSystemNumberJgd2011(cityGmlFromDm0Dialog.getCoordSystemNumber());
		Point point0 = new Point();
		Point point1 = new Point();

		// posList と同じ「北 東」の順
		point0.setX(rectMost.minY);
		point0.setY(rectMost.minX);
		point0.setZ(rectMost.minZ);

		point1.setX(rectMost.maxY);
		point1.setY(rectMost.maxX);
		point1.setZ(rectMost.maxZ);

		// The box is wrapped once to get a GML Envelope, srsName is set on that envelope, and it
		// is wrapped again as the model's boundedBy.
		BoundingBox bBox = new BoundingBox();
		bBox.setLowerCorner(point0);
		bBox.setUpperCorner(point1);
		BoundingShape boundingShape = new BoundingShape(bBox);
		Envelope env = boundingShape.getEnvelope();
		env.setSrsName("http://www.opengis.net/def/crs/EPSG/0/" + epsg);
		BoundingShape boundedByShape = new BoundingShape(env);

		cityModel.setBoundedBy(boundedByShape);

		return cnt;
	}

	/**
	 * Only a closed polyline whose record type is 1 becomes a building; just that case returns
	 * true, which is what process24 counts.
	 */
	private boolean process25_brdg(String sheetName, DMElem dmElem, CityModel cityModel, GMLGeometryFactory geometryFactory, Rect3d rectMost, CheckInfo checkKeika, CheckInfo checkComment) {
		if (dmElem instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline) dmElem;

			Polyline3d polyline3d = dmPolyline.createPolyline3d();

			int recordType = dmPolyline.getRecordType();
			boolean isClosed = polyline3d.isClosed();
			// 面レコード
			if (recordType == 1) {
				if (isClosed) {
					// A ring with negative signed 2D area is reversed, so every roof-edge ring is
					// written with positive area.
					if (polyline3d.getArea2D() < 0.0) {
						polyline3d.reverse();
					}

					// PosList Set
					int posListDimension = 2;
					if (dmPolyline.is3D()) {
						posListDimension = 3;
					}

					int polylineSize;
					double[] px;
					double[] py;
					double[] pz;

					polylineSize = polyline3d.size();
					px = polyline3d.getX();
					py = polyline3d.getY();
					pz = polyline3d.getZ();

					// Each vertex is written y, x, then z when 3D; for example, a closed 5-point
					// 3D ring gives 15 values.
					double[] posList = new double[polylineSize * posListDimension];
					int index = 0;
					for (int i = 0; i < polylineSize; i++) {
						posList[index] = py[i];
						index++;
						posList[index] = px[i];
						index++;
						if (posListDimension == 3) {
							posList[index] = pz[i];
							index++;
						}
					}

					Building building = new Building();
					// Attributes come from the DM element itself, not from the polygon.
					process26_attribute(sheetName, dmPolyline, building);

					try {
						// On a dimension mismatch the trace is printed, and the building is still
						// added, counted and included in the bounds, with no roof edge.
						Polygon polygon1 = geometryFactory.createLinearPolygon(posList, posListDimension);
						MultiSurface roofEdge = new MultiSurface(new AbstractSurface[] { polygon1 });

						MultiSurfaceProperty roofEdgeProperty = new MultiSurfaceProperty(roofEdge);
						building.setLod0RoofEdge(roofEdgeProperty);
					} catch (DimensionMismatchException e) {
						e.printStackTrace();
					}

					CityObjectMember member = new CityObjectMember(building);
					cityModel.addCityObjectMember(member);

					// Rect3dの計算
					rectMost.expand(polyline3d);
					return true;
				} else {
					Chk.wrt("CityGmlFromDm0Action::process25_brdg isClosed is false");
				}
			} else {
				Chk.wrt("CityGmlFromDm0Action::process25_brdg not DMElem.RECORD_TYPE_POLYGON");
			}

		} else {
			Chk.wrt("CityGmlFromDm0Action::process25_brdg not yet dmElem = " + dmElem);
		}

		return false;

	}

	/**
	 * Writes generic attributes onto the city object. uro:dmCode, uro:geometryType, uro:mapLevel
	 * and uro:shapeType are added for every element; the rest depend on the element's type and
	 * values.
	 */
	private void process26_attribute(String sheetName, DMElem dmElem, AbstractCityObject object) {
		// DMコード
		IntAttribute dmAttribute = new IntAttribute();
		dmAttribute.setName("uro:dmCode");
		dmAttribute.setValue(dmElem.getClassCode());
		object.addGenericAttribute(dmAttribute);

		int geometryType = dmElem.getRecordType();
		StringAttribute geometryTypeAttribute = new StringAttribute();
		geometryTypeAttribute.setName("uro:geometryType");
		// The record type is prefixed with "E"; record type 1 gives "E1".
		geometryTypeAttribute.setValue("E" + geometryType);
		object.addGenericAttribute(geometryTypeAttribute);

		IntAttribute mapLevelAttribute = new IntAttribute();
		mapLevelAttribute.setName("uro:mapLevel");
		mapLevelAttribute.setValue(MAP_LEVEL_2500);
		object.addGenericAttribute(mapLevelAttribute);

		int shapeType = dmElem.getFigureKind();
		IntAttribute shapeTypeAttribute = new IntAttribute();
		shapeTypeAttribute.setName("uro:shapeType");
		shapeTypeAttribute.setValue(shapeType);
		object.addGenericAttribute(shapeTypeAttribute);

		int hiddenKind = dmElem.getHiddenKind();
		// Written only for a non-zero hidden kind, and in this branch the expression always yields
		// 0.
		if (hiddenKind != INTEGER_VALUE_ZERO) {
			IntAttribute visibilityAttribute = new IntAttribute();
			visibilityAttribute.setName("uro:visibility");
			visibilityAttribute.setValue(hiddenKind == 0 ? 1 : 0);
			object.addGenericAttribute(visibilityAttribute);
		}
		boolean is3D = dmElem.is3D();
		// Written only when the element is 3D, so its value is always 1; absence means 2D.
		if (is3D) {
			IntAttribute is3dAttribute = new IntAttribute();
			is3dAttribute.setName("uro:is3d");
			is3dAttribute.setValue(is3D ? 1 : 0);
			object.addGenericAttribute(is3dAttribute);
		}

		if (dmElem instanceof DMDirection) {
			DMDirection dmDirection = (DMDirection) dmElem;
			// Degrees measured clockwise from north toward east.
			double angle = dmDirection.getAngleDegreeFromNorthToEast();

			DoubleAttribute angleAttribute = new DoubleAttribute();
			angleAttribute.setName("uro:angle");
			angleAttribute.setValue(angle);
			object.addGenericAttribute(angleAttribute);
		}

		// -999 stands for no height. Elements that are neither polylines nor tuples, or whose z is
		// at or below -999, get no elevation; a polyline uses only its first vertex's z.
		double elevation = -999.0;
		if (dmElem instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline) dmElem;
			elevation = dmPolyline.getFirstZ();
		} else if (dmElem instanceof DMTuple) {
			DMTuple dmTuple = (DMTuple) dmElem;
			elevation = dmTuple.getCoordZ();
		}

		if (elevation > -999.0) {
			DoubleAttribute elevationAttribute = new DoubleAttribute();
			elevationAttribute.setName("uro:elevation");
			elevationAttribute.setValue(elevation);
			object.addGenericAttribute(elevationAttribute);
		}

		if (dmElem instanceof DMAnnotation) {
			DMAnnotation dmAnnotation = (DMAnnotation) dmElem;

			// An empty or null label is left out, but the other annotation attributes are always
			// written.
			String label = dmAnnotation.getAnnotation();
			if (label != null && label.length() > 0) {
				StringAttribute labelAttribute = new StringAttribute();
				labelAttribute.setName("uro:label");
				labelAttribute.setValue(label);
				object.addGenericAttribute(labelAttribute);
			}

			boolean isTategaki = dmAnnotation.isTategaki();
			IntAttribute isVerticalAttribute = new IntAttribute();
			isVerticalAttribute.setName("uro:isVertical");
			isVerticalAttribute.setValue(isTategaki ? 1 : 0);
			object.addGenericAttribute(isVerticalAttribute);

			int textHeight = dmAnnotation.getTextHeight();
			IntAttribute sizeAttribute = new IntAttribute();
			sizeAttribute.setName("uro:size");
			sizeAttribute.setValue(textHeight);
			object.addGenericAttribute(sizeAttribute);

			// Rounded to whole degrees; 44.6 gives 45.
			int directionDegree = (int) Math.round(dmAnnotation.getDirectionDegree());
			IntAttribute orientationAttribute = new IntAttribute();
			orientationAttribute.setName("uro:orientation");
			orientationAttribute.setValue(directionDegree);
			object.addGenericAttribute(orientationAttribute);

			int lineSize = dmAnnotation.getLineSize();
			IntAttribute linewidthAttribute = new IntAttribute();
			linewidthAttribute.setName("uro:linewidth");
			linewidthAttribute.setValue(lineSize);
			object.addGenericAttribute(linewidthAttribute);

			int textSpace = dmAnnotation.getTextSpace();
			IntAttribute spacingAttribute = new IntAttribute();
			spacingAttribute.setName("uro:spacing");
			spacingAttribute.setValue(textSpace);
			object.addGenericAttribute(spacingAttribute);
		}

	}

	/**
	 * Holds one feature's elements, split by sheet name.
	 */
	private class DataSetFeature {
		private final String featureName;
		private HashMap hashMapSheet = new HashMap();

		DataSetFeature(String featureName) {
			this.featureName = featureName;
		}

		String getFratureName() {
			return this.featureName;
		}

		void addDmElem(String sheetName, DMElem dmElem) {
			DataSetSheet dataSetSheet = (DataSetSheet) hashMapSheet.get(sheetName);
			if (dataSetSheet == null) {
				dataSetSheet = new DataSetSheet(sheetName);
				hashMapSheet.put(sheetName, dataSetSheet);
			}

			dataSetSheet.addDmElem(dmElem);
		}

		/**
		 * Returns a new array sorted by sheet name through DataSetSheet.compareTo, so sheets are
		 * written in name order.
		 */
		DataSetSheet[] getDataSetSheet() {
			Object[] obj = hashMapSheet.values().toArray();

			DataSetSheet[] ret = new DataSetSheet[obj.length];
			System.arraycopy(obj, 0, ret, 0, obj.length);

			Arrays.sort(ret);

			return ret;
		}

		public int compareTo(Object objects) {
			DataSetFeature dataSetFeature = (DataSetFeature) objects;
			return featureName.compareTo(dataSetFeature.featureName);
		}
	}

	/**
	 * Keeps one feature's elements for one sheet in reading order: file order, then element order
	 * within each file.
	 */
	private class DataSetSheet implements Comparable {
		private final String sheetName;
		private ArrayList arrayListDmElem = new ArrayList();

		DataSetSheet(String sheetName) {
			Chk.wrt("CityGmlFromDm0Action::DataSetSheet::DataSetSheet sheetName = " + sheetName);

			this.sheetName = sheetName;
		}

		String getSheetName() {
			return this.sheetName;
		}

		void addDmElem(DMElem dmElem) {
			arrayListDmElem.add(dmElem);
		}

		/**
		 * Returns the collected elements as a DMElem array built by DMElemUtil from the list.
		 */
		DMElem[] getDmElem() {
			Object[] obj = arrayListDmElem.toArray();

			return DMElemUtil.systemArraycopy(arrayListDmElem);
		}

		// Arrays.sortで図面名順に並べるため
		public int compareTo(Object objects) {
			DataSetSheet dataSetSheet = (DataSetSheet) objects;
			return sheetName.compareTo(dataSetSheet.sheetName);
		}

	}
}
