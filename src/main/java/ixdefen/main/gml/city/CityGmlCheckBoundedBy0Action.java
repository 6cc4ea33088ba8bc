/*
 * Checks each CityGML file for coordinates in posList elements that fall outside the spatial
 * envelope given by its lowerCorner and upperCorner, and reports the results. The dialog is built
 * or refreshed by processDialog or processDialogForBatch, and later process00 runs the chain
 * process01, process02, process03, process04, which resolves a single file or a folder of GML
 * files and then parses each one. For each file a fresh DataSet SAX handler collects the corners
 * and the outside points. process04 then reports the counts, adds the envelope box and the outside
 * points to the line and point check lists, and may write them to a point shapefile through
 * processSaveShp.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// CityGML 検査 その0
// ＞boundedBy 空間範囲

public class CityGmlCheckBoundedBy0Action extends WelraTroAction {
	private static final String MENU_NAME = "CityGMLの空間範囲チェック"; // メニュー名

	/**
	 * Parser states held in DataSet.processNumber: startElement sets one from the element's local
	 * name, characters only collects text in states 1 to 3, and endElement uses the state to
	 * decide where the parsed triples go.
	 */
	private static final int PROCESS_0_NOT = 0;
	private static final int PROCESS_1_LOWER_CORNER = 1;
	private static final int PROCESS_2_UPPER_CORNER = 2;
	private static final int PROCESS_3_POS_LIST = 3;

	private static final String ATTRIBUTE_NAME_SRSNAME = "srsName";
	private static final String ATTRIBUTE_VALUE_6668 = "http://www.opengis.net/def/crs/EPSG/0/6668";
	private static final String ATTRIBUTE_VALUE_6697 = "http://www.opengis.net/def/crs/EPSG/0/6697";
	/**
	 * Indent placed before the per-file lines in the report.
	 */
	private static final String REPORT_SPACE = "  ";
	private static final boolean IS_TEST_MODE = false; // テストモード確認用、本番でfalse

	private static final long serialVersionUID = 1L;

	private CityGmlCheckBoundedBy0Dialog cityGmlCheckBoundedBy0Dialog;

	public CityGmlCheckBoundedBy0Action(boolean arg_isBatch, AppMediator arg_appMediator) {
		super(MENU_NAME, arg_isBatch, arg_appMediator);
	}

	/**
	 * Either condition can set hasLicense to true, and nothing here sets it back to false, so once
	 * it is granted it stays granted for this object.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_kk_grp_jp_20201018()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		processCheckLicense();

		// If the user declines the confirmation the whole run is cancelled; if they accept, it
		// continues in a limited mode, where files are skipped in process03 and the shapefile is
		// flagged in processSaveShp.
		if (!hasLicense) {
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します") == false) {
				return false;
			}
		}

		String packageClassName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, sized and centred only once; later calls reuse it and only
		// re-initialize its fields.
		if (cityGmlCheckBoundedBy0Dialog == null) {
			cityGmlCheckBoundedBy0Dialog = new CityGmlCheckBoundedBy0Dialog(menuName, packageClassName, null, appMediator);
			cityGmlCheckBoundedBy0Dialog.initialize();
			cityGmlCheckBoundedBy0Dialog.pack();
			cityGmlCheckBoundedBy0Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlCheckBoundedBy0Dialog.initialize();
		}

		cityGmlCheckBoundedBy0Dialog.setVisible(true);

		if (!cityGmlCheckBoundedBy0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	public void processDialogForBatch(File batchFile, Reportable arg_landReportForBatch) {

		processCheckLicense();

		String packageClassName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// In batch mode the dialog is prepared but never shown, so the values it holds come from
		// its own initialization with the batch file.
		if (cityGmlCheckBoundedBy0Dialog == null) {
			cityGmlCheckBoundedBy0Dialog = new CityGmlCheckBoundedBy0Dialog(MENU_NAME, packageClassName, batchFile, appMediator);
			cityGmlCheckBoundedBy0Dialog.initialize();
			cityGmlCheckBoundedBy0Dialog.pack();
			cityGmlCheckBoundedBy0Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog is pointed at the new batch file before it is re-initialized.
			cityGmlCheckBoundedBy0Dialog.updateIni(true, batchFile);
			cityGmlCheckBoundedBy0Dialog.initialize();
		}
	}

	/**
	 * Always returns true; problems such as a missing input file are reported inside the chain
	 * rather than through the return value.
	 */
	@Override
	public boolean process00(CheckInfo lineInfo, CheckInfo pointInfo, Rect3d rect3d) {

		process01(lineInfo, pointInfo, rect3d);

		return true;
	}

	private void process01(CheckInfo lineInfo, CheckInfo pointInfo, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(Reportable.LEVEL_4_ERROR, menuName + " - " + "ライセンスが設定されていません");
		}

		process02(lineInfo, pointInfo, rect3d);

	}

	private void process02(CheckInfo lineInfo, CheckInfo pointInfo, Rect3d rect3d) {

		cityGmlCheckBoundedBy0Dialog.processReport(landReport);

		// In single-file mode bad input brings up a warning dialog. In folder mode an empty path
		// returns silently, and a missing path is written to the report instead.
		if (cityGmlCheckBoundedBy0Dialog.isFileOrFolderFile()) {
			// ファイル単体用
			String openStringFileOrFolder = cityGmlCheckBoundedBy0Dialog.getOpenGml();
			if (openStringFileOrFolder == null || openStringFileOrFolder.length() == 0) {
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}

			File openFileOrFolder = new File(openStringFileOrFolder);
			if (openFileOrFolder.exists() == false) {
				appMediator.showWarningDialog("ファイル[" + openStringFileOrFolder + "]がありません");
				return;
			}
			if (openFileOrFolder.isFile() == false) {
				appMediator.showWarningDialog("ファイル[" + openStringFileOrFolder + "]はファイルではありません");
				return;
			}
			measureString0 = openFileOrFolder.getName();

			File[] fileArray = { openFileOrFolder };

			process03(fileArray, lineInfo, pointInfo, rect3d);

		} else {
			String openStringFileOrFolder = cityGmlCheckBoundedBy0Dialog.getOpenGml();
			if (openStringFileOrFolder == null || openStringFileOrFolder.length() == 0) {
				return;
			}

			File openFileOrFolder = new File(openStringFileOrFolder);
			if (openFileOrFolder.exists() == false) {
				landReport.report(Reportable.LEVEL_4_ERROR, openFileOrFolder.getAbsolutePath() + "がありません");
				return;
			}

			// Expands the path into the GML files to check; a null result ends the run with
			// nothing checked.
			File[] fileArray = GMLFileUtil.listupGmlFiles(openFileOrFolder, landReport);
			if (fileArray == null) {
				return;
			}

			process03(fileArray, lineInfo, pointInfo, rect3d);
		}

	}

	private void process03(File[] fileArray, CheckInfo lineInfo, CheckInfo pointInfo, Rect3d rect3d) {

		File exportFolder = null;

		String saveShpPath = cityGmlCheckBoundedBy0Dialog.getSaveShp();
		// An empty save path means no shapefiles are written. A missing folder is reported as an
		// error, but the GML files are still checked without any export.
		if (saveShpPath != null && saveShpPath.length() > 0) {
			exportFolder = new File(saveShpPath);
			if (exportFolder.exists() == false) {
				landReport.report(Reportable.LEVEL_4_ERROR, exportFolder.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
				exportFolder = null;
			}
		}

		// These measure fields carry the progress (count, current index and caption) for each
		// file.
		measureCountAll = fileArray.length;
		for (int ii = 0; ii < fileArray.length; ii++) {
			measureString0 = (ii + 1) + " / " + fileArray.length + " " + fileArray[ii].getName();
			measureCountCurrent = ii;

			// Without a license, files whose index modulo 20 is 7, 11, 13, 17 or 19 are skipped.
			// For example, in a list of 20 files the indices 7, 11, 13, 17 and 19 are skipped, so
			// 15 files are checked.
			if (!hasLicense) {
				// ライセンスが無い場合は一部のファイルを飛ばす
				boolean isMod = false;

				switch (ii % 20) {
				case 7:
				case 11:
				case 13:
				case 17:
				case 19: {
					isMod = true;
					break;
				}
				default:
					break;
				}
				if (isMod) {
					continue;
				}
			}

			process04(fileArray[ii], exportFolder, lineInfo, pointInfo);
		}

	}

	private void process04(File arg_fileOfCityGml, File arg_exportFolder, CheckInfo lineInfo, CheckInfo pointInfo) {

		int coordSystemNumber = cityGmlCheckBoundedBy0Dialog.getCoordSystemNumber();

		// A new handler for each file, so the counts, the envelope and the outside points never
		// carry over from one file to the next.
		DataSet dataSet = new DataSet();

		try {
			landReport.reportOpen(arg_fileOfCityGml);

			SAXParserFactory spfactory = SAXParserFactory.newInstance();
			// Namespace awareness is what fills the localName argument, for example "posList" for
			// "gml:posList"; the handler compares only local names.
			spfactory.setNamespaceAware(true);
			SAXParser sparser = spfactory.newSAXParser();
			sparser.parse(arg_fileOfCityGml, dataSet);

			landReport.report(Reportable.LEVEL_3_TITLE, REPORT_SPACE + "posListの数 = " + Fmt.insertComma(dataSet.countPosList));

			landReport.report(Reportable.LEVEL_3_TITLE, REPORT_SPACE + "チェックした座標の数 = " + Fmt.insertComma(dataSet.countCoord));

			// Any outside coordinate turns the count line into an error-level entry.
			if (dataSet.countOut == 0) {
				landReport.report(Reportable.LEVEL_3_TITLE, REPORT_SPACE + "空間範囲外の座標数 = " + Fmt.insertComma(dataSet.countOut));
			} else {
				landReport.report(Reportable.LEVEL_4_ERROR, REPORT_SPACE + "空間範囲外の座標数 = " + Fmt.insertComma(dataSet.countOut));
			}

			// The box is only drawn when the parsed envelope is valid. It is converted on a clone,
			// so dataSet.rect3d keeps its parsed coordinates.
			if (dataSet.rect3d.isValid()) {
				Rect3d viewRect3d = (Rect3d) dataSet.rect3d.clone();
				viewRect3d.transformToXY(coordSystemNumber);

				Polyline3d polyline3d = viewRect3d.createPolyline3dBox1();
				Point3d point3d = viewRect3d.createPoint3d();
				String title = arg_fileOfCityGml.getName();
				title += " " + "空間範囲外の座標数 = " + Fmt.insertComma(dataSet.countOut);
				consecutiveChecked++;
				// Each valid envelope takes the next consecutiveChecked number.
				lineInfo.addInfo(consecutiveChecked, title, polyline3d, point3d, polyline3d, hasLicense);
			}

			if (!dataSet.arrayListPoint3d.isEmpty()) {

				Point3d[] pointArray = Point3dUtil.systemArraycopy(dataSet.arrayListPoint3d);
				for (int ii = 0; ii < pointArray.length; ii++) {
					Point3d showPoint3d = (Point3d) pointArray[ii].clone();
					Point3dUtil.transformToXY(showPoint3d, coordSystemNumber);

					String title = arg_fileOfCityGml.getName();
					title += " " + "空間範囲外の座標" + " " + (ii + 1);
					consecutiveConfirm++;
					// The outside points are filed under the current consecutiveChecked value, the
					// same number as the file's envelope box. Each point is converted on a clone,
					// so pointArray keeps the parsed coordinates that processSaveShp receives.
					pointInfo.addInfo(consecutiveChecked, title, showPoint3d, showPoint3d, hasLicense);
				}

				if (arg_exportFolder != null) {
					processSaveShp(arg_fileOfCityGml, pointArray, arg_exportFolder);
				}
			}

			appMediator.showReportLastRow();
		} catch (ParserConfigurationException px) {
			px.printStackTrace();
		} catch (SAXException sx) {
			sx.printStackTrace();
		} catch (IOException ix) {
			ix.printStackTrace();
		}
	}

	private void processCheckEnvelope(Attributes arg_attributes) {

		// Only the srsName attribute is examined. A value equal to either of the two accepted URIs
		// is reported at title level, and any other value is reported as an error.
		int NN = arg_attributes.getLength();
		for (int ii = 0; ii < NN; ii++) {
			String property = arg_attributes.getLocalName(ii);
			String value = arg_attributes.getValue(ii);
			Chk.wrt("CityGmlCheckBoundedBy0Action::processCheckEnvelope ii=" + ii + " localName=" + property + " value=" + value);

			if (property.compareTo(ATTRIBUTE_NAME_SRSNAME) == 0) {

				if (value.compareTo(ATTRIBUTE_VALUE_6668) == 0 || value.compareTo(ATTRIBUTE_VALUE_6697) == 0) {
					landReport.report(Reportable.LEVEL_3_TITLE, REPORT_SPACE + property + " = " + value);

				} else {
					landReport.report(Reportable.LEVEL_4_ERROR, REPORT_SPACE + property + " = " + value);
				}
			}
		}

	}

	private void processSaveShp(File arg_fileOfCityGml, Point3d[] arg_pointArray, File arg_exportFolder) {

		// One shapefile per GML file, named after the GML file's base name and placed in the
		// export folder.
		String bodyName = StringUtil.getBodyName(arg_fileOfCityGml.getName());

		File fileOfEachShp = new File(arg_exportFolder, bodyName + ".shp");
		int coordSystemNumber = cityGmlCheckBoundedBy0Dialog.getCoordSystemNumber();

		boolean isSaveXyOrBl_bl = cityGmlCheckBoundedBy0Dialog.isSaveXyOrBl_bl();
		boolean isSaveXyOrBl_xy = cityGmlCheckBoundedBy0Dialog.isSaveXyOrBl_xy();

		boolean isSave2DOr3D_2D = cityGmlCheckBoundedBy0Dialog.isSave2DOr3D_2D();
		cityGmlCheckBoundedBy0Dialog.isSave2DOr3D_3D();

		// Shape作成とファイル出力
		String[] fieldNameArray = new String[1];
		char[] fieldTypeArray = new char[1];
		// The single field is a numeric ID nine characters wide. Its decimal count stays at Java's
		// default of 0.
		int[] fieldLengthArray = new int[1];
		int[] fieldDecimalArray = new int[1];
		int[] halfWidthFlagArray = null;
		int[] fullWidthFlagArray = null;

		int index = 0;
		fieldNameArray[index] = FIELD_NAME_ID;
		fieldTypeArray[index] = 'N';
		fieldLengthArray[index] = 9;

		// シェープタイプ 1:Point 11:PointZ
		int shpTypeIndex = 0;
		// The dialog's 2D choice selects shape type 1; anything else selects 11.
		if (isSave2DOr3D_2D) {
			shpTypeIndex = 1;
		} else {
			shpTypeIndex = 11;
		}

		SHPData shpData = new SHPData(shpTypeIndex, fileOfEachShp.getName(), fileOfEachShp.getAbsolutePath(), fieldNameArray, fieldTypeArray, fieldLengthArray,
				fieldDecimalArray, halfWidthFlagArray, fullWidthFlagArray, landReport);
		shpData.setEditable();

		for (int ii = 0; ii < arg_pointArray.length; ii++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			// IDs are numbered from 1 in point order.
			shpRecord.setAttributeInt(FIELD_NAME_ID, (ii + 1));

			// The lat/long option stores the coordinates as parsed. Otherwise each point is cloned
			// and converted to the plane system chosen in the dialog, leaving arg_pointArray
			// unchanged.
			if (isSaveXyOrBl_bl) {
				shpRecord.addElement(new SHPPoint(arg_pointArray[ii].x, arg_pointArray[ii].y, arg_pointArray[ii].z, true, false, shpRecord));
			} else {
				Point3d xyPoint3d = (Point3d) arg_pointArray[ii].clone();
				Point3dUtil.transformToXY(xyPoint3d, coordSystemNumber);
				shpRecord.addElement(new SHPPoint(xyPoint3d.x, xyPoint3d.y, xyPoint3d.z, true, false, shpRecord));
			}

			shpData.addRecord(shpRecord);
		}

		int recordCount = shpData.getRecordCountAlive();
		// Nothing is written when there are no live records. The .prj file is only written after
		// writeShpFile reports success, and the true isNotCreate flag is passed whenever there is
		// no license.
		if (recordCount > 0) {
			// ライセンスが無い場合はファイルを作成しない
			boolean isNotCreate = !hasLicense; 
			if (SHPWriteUtil.writeShpFile(shpData, fileOfEachShp, landReport, "レコード数=" + Fmt.insertComma(recordCount), isNotCreate)) {
				if (isSaveXyOrBl_xy) {
					// 平面直角座標系のprjファイルを出力
					PRJWriter.writePrjFile(fileOfEachShp.getAbsolutePath(), coordSystemNumber, landReport);
				} else {
					// JGD2011のprjファイルを出力
					PRJWriter.writePrjFileJgd2011(fileOfEachShp.getAbsolutePath(), landReport);
				}
			}
		}

	}

	/**
	 * SAX handler for one file. Its state is the current element kind and the text gathered for
	 * it, which endElement converts into coordinate triples. It also keeps the envelope read so
	 * far, the counters and the list of outside points, all read by process04 after parsing.
	 */
	private class DataSet extends DefaultHandler {

		private int processNumber = PROCESS_0_NOT;

		Rect3d rect3d = new Rect3d();
		private boolean statusLower = false;
		private boolean statusUpper = false;
		private String stringText = null;

		int countPosList = 0;
		int countCoord = 0;
		int countOut = 0;
		/**
		 * Holds Point3d objects, one for each posList coordinate that is outside the envelope, in
		 * document order.
		 */
		ArrayList arrayListPoint3d = new ArrayList();

		@Override
		public void startElement(String arg_uri, String arg_localName, String arg_qName, Attributes arg_attributes) throws SAXException {

			// Any other element, including a parent such as Envelope, resets the state to 0, so
			// only text directly inside these three elements is gathered.
			if (arg_localName.compareTo("posList") == 0) {
				processNumber = PROCESS_3_POS_LIST;
			} else if (arg_localName.compareTo("lowerCorner") == 0) {
				processNumber = PROCESS_1_LOWER_CORNER;
			} else if (arg_localName.compareTo("upperCorner") == 0) {
				processNumber = PROCESS_2_UPPER_CORNER;
			} else {
				processNumber = PROCESS_0_NOT;

				if (arg_localName.compareTo("Envelope") == 0) {
					// EnvelopeのsrsNameを確認
					processCheckEnvelope(arg_attributes);
				}

			}
			// Clearing the text at each start tag makes sure that text belongs only to the
			// innermost element that is currently open.
			stringText = null;
		}

		@Override
		public void characters(char[] arg_ch, int arg_start, int arg_length) throws SAXException {
			switch (processNumber) {
			case PROCESS_1_LOWER_CORNER:
			case PROCESS_2_UPPER_CORNER:
			case PROCESS_3_POS_LIST: {
				// 複数回に分けて来ることがあるので連結する

				boolean isAllWhitespace = true;
				for (int ii = 0, kk = arg_start; ii < arg_length; ii++, kk++) {
					// Chunks that are only whitespace are dropped, for example the indentation
					// between tags. Any chunk with other content is appended unchanged, spaces
					// included.
					if (Character.isWhitespace(arg_ch[kk]) == false) {
						isAllWhitespace = false;
						break;
					}
				}

				if (isAllWhitespace) {
					return;
				}

				String tempStringText = new String(arg_ch, arg_start, arg_length);

				if (stringText == null) {
					stringText = tempStringText;
				} else {
					stringText += tempStringText;
				}

				break;
			}
			default: {
				break;
			}
			}

		}

		@Override
		public void endElement(String arg_uri, String arg_localName, String arg_qName) throws SAXException {

			// The text is non-null only after a corner or posList element received text, so other
			// end tags fall through to the reset.
			if (stringText != null) {
				String[] lineArray = StringUtil.parseSpaceToStrinng(stringText);

				// The token count must be a multiple of 3. For example, 7 tokens are logged and
				// ignored, and the element adds nothing.
				if ((lineArray.length % 3) != 0) {
					ErrorLog.println("CityGmlCheckBoundedBy0Action::DataSet::characters not 3xN " + lineArray.length);
					return;
				}

				int NN = lineArray.length / 3;
				double[] yAry = new double[NN];
				double[] xAry = new double[NN];
				double[] zAry = new double[NN];

				int currentPtr = 0;
				for (int ii = 0; ii < NN; ii++) {
					// Each triple is read in the order y, x, z, so the text "35.0 139.0 10.0"
					// gives y=35.0, x=139.0 and z=10.0.
					yAry[ii] = StringUtil.parseDouble(lineArray[currentPtr++]);
					xAry[ii] = StringUtil.parseDouble(lineArray[currentPtr++]);
					zAry[ii] = StringUtil.parseDouble(lineArray[currentPtr++]);
				}

				switch (processNumber) {
				case PROCESS_1_LOWER_CORNER: {
					// A corner uses only its first triple. A later lowerCorner or upperCorner in
					// the same file overwrites these bounds, so posList is checked against the
					// most recent ones.
					rect3d.minX = xAry[0];
					rect3d.minY = yAry[0];
					rect3d.minZ = zAry[0];
					statusLower = true;
					break;
				}
				case PROCESS_2_UPPER_CORNER: {
					rect3d.maxX = xAry[0];
					rect3d.maxY = yAry[0];
					rect3d.maxZ = zAry[0];
					statusUpper = true;
					break;
				}
				case PROCESS_3_POS_LIST: {

					// A posList only counts once both corners have been seen. One that comes
					// earlier is logged and adds nothing to countPosList, countCoord or countOut.
					if (statusLower && statusUpper) {
						for (int ii = 0; ii < NN; ii++) {
							// Points that isInsideOn rejects are recorded with x, y and z in the
							// same order, as they were parsed.
							if (!rect3d.isInsideOn(xAry[ii], yAry[ii], zAry[ii])) {
								Chk.wrt("CityGmlCheckBoundedBy0Action::DataSet::characters out");
								Point3d outPoint3d = new Point3d(xAry[ii], yAry[ii], zAry[ii]);
								arrayListPoint3d.add(outPoint3d);
								countOut++;
							}
						}
						// Counts go up per element and per triple: a posList holding 5 triples
						// adds 1 to countPosList and 5 to countCoord.
						countPosList++;
						countCoord += NN;
					} else {
						ErrorLog.println("CityGmlCheckBoundedBy0Action::DataSet::characters not yet boundary");
					}

					break;
				}
				default: {
					break;
				}
				}

			}
			stringText = null;
		}

	}

	private static final String FIELD_NAME_ID = "ID";

}
