/*
 * Checks CityGML polygons for consecutive vertices that lie closer together in 3D than a length
 * set in the dialog, and reports each such segment. processDialog or processDialogForBatch must
 * run first, because they create the dialog that processFiles reads its paths, length and
 * coordinate-system number from. process00 reads either one GML file or every GML file listed from
 * a folder. It decodes each Polygon element into outline polylines and gathers one DataSet per
 * short segment into a per-file list and a run-wide list. The per-file list is sorted and
 * optionally written as a shapefile with a .prj. The run-wide list is sorted and registered as
 * numbered check results, with the gml:id masked when there is no license.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Point3d;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.PolygonOutside;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;



public class CityGmlCheckPolygon3Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "CityGMLのPolygonチェック(頂点間の距離)";
	
	private static final String FIELD_NAME_ID = "ID";
	private static final String FIELD_NAME_LENGTH_3D = "LENGTH_3D";
	
	private static final int DECIMAL_PLACE_10 = 10;
	
	
	private CityGmlCheckPolygon3Dialog cityGmlCheckPolygon3Dialog;
	

	public CityGmlCheckPolygon3Action(boolean isActive, AppMediator appMediator)
	{
		super(MENU_NAME, isActive, appMediator);
	}
	
	
	/**
	 * Only ever raises hasLicense to true and never clears it, so a license seen on an earlier
	 * call stays in effect for later runs of this action.
	 */
	private void processCheckLicense()
	{
		if(OptOpt.option_kk_grp_jp_20201018() == true)
		{
			hasLicense = true;
		}
		else if(AppOpt.isLicenseOK() == true)
		{
			hasLicense = true;
		}
	}
	

	@Override
	public boolean processDialog()
	{
		
		processCheckLicense();
		
		// Without a license the user must agree that part of the output is altered
		if(hasLicense == false)
		{
			boolean isOK = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します");
			if(isOK == false){ return false; }
		}

		String classNameFolder = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred once, then reused. Later calls only
		// re-initialize it, so its settings carry over between runs.
		if(cityGmlCheckPolygon3Dialog == null)
		{
			cityGmlCheckPolygon3Dialog = new CityGmlCheckPolygon3Dialog(menuName, classNameFolder, null, appMediator);
			cityGmlCheckPolygon3Dialog.initialize();
			cityGmlCheckPolygon3Dialog.pack();
			cityGmlCheckPolygon3Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			cityGmlCheckPolygon3Dialog.initialize();
		}
		
		cityGmlCheckPolygon3Dialog.setVisible(true);
		
		boolean isOK = cityGmlCheckPolygon3Dialog.isOK();
		if(isOK == false){ return false; }

		return true;
	}
	


	/**
	 * Prepares the dialog for a batch run without showing it. The given target file becomes the
	 * input, either through the constructor or through updateIni on an existing dialog.
	 */
	public void processDialogForBatch(File fileTarget, Reportable reportable)
	{
		processCheckLicense();
		
		String classNameFolder = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if(cityGmlCheckPolygon3Dialog == null)
		{
			cityGmlCheckPolygon3Dialog = new CityGmlCheckPolygon3Dialog(MENU_NAME, classNameFolder, fileTarget, appMediator);
			cityGmlCheckPolygon3Dialog.initialize();
			cityGmlCheckPolygon3Dialog.pack();
			cityGmlCheckPolygon3Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			cityGmlCheckPolygon3Dialog.updateIni(true, fileTarget);
			cityGmlCheckPolygon3Dialog.initialize();
		}
	}
	
	
	
	/**
	 * Returns true in every case, including when input is missing or no file could be read.
	 * Problems surface only through reports and warning dialogs.
	 */
	@Override
	public boolean process00(
			CheckInfo checkInfoInput ,
			CheckInfo checkInfoOutput,
			Rect3d    rect3dError    )
	{
		checkAndProcess(checkInfoInput, checkInfoOutput, rect3dError);
		return true;
	}
	
	
	
	private void checkAndProcess(CheckInfo checkInfoInput, CheckInfo checkInfoOutput, Rect3d rect3dError)
	{
		// A missing license is only reported at level 4. The check still runs, with the masking
		// applied further down.
		if(hasLicense == false)
		{
			landReport.report(4, menuName + " - ライセンスが設定されていません");	
		}
		processFiles(checkInfoInput, checkInfoOutput, rect3dError);
	}

	
	
	private void processFiles(CheckInfo checkInfoInput, CheckInfo checkInfoOutput, Rect3d rect3dError)
	{
		
		cityGmlCheckPolygon3Dialog.processReport(landReport);
						
		File fileShpSaveFolder = null;
		String strPathPoly = cityGmlCheckPolygon3Dialog.getSaveShp();
		// A missing save folder disables shapefile output but not the check itself. A null or
		// empty path simply means no shapefile is written.
		if((strPathPoly != null) && (strPathPoly.length() > 0))
		{
			fileShpSaveFolder = new File(strPathPoly);
			if(fileShpSaveFolder.exists() == false)
			{
				landReport.report(4, fileShpSaveFolder.getAbsolutePath() + " シェープファイル保存のフォルダがありません");	
				fileShpSaveFolder = null;
			}
		}


		ArrayList listDataSetAll = new ArrayList();
		if(cityGmlCheckPolygon3Dialog.isFileOrFolderFile() == true)
		{
			String strPathFileGml = cityGmlCheckPolygon3Dialog.getOpenGml();
			// In single-file mode, a bad input path stops the run with a warning dialog. In folder
			// mode, an empty path returns silently and a missing folder is only reported.
			if((strPathFileGml == null) || (strPathFileGml.length() == 0))
			{
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			File fileGmlOpen = new File(strPathFileGml);
			if(fileGmlOpen.exists() == false)
			{
				appMediator.showWarningDialog("ファイル[" + strPathFileGml + "]がありません");
				return;
			}
			else if(fileGmlOpen.isFile() == false)
			{
				appMediator.showWarningDialog("ファイル[" + strPathFileGml + "]はファイルではありません");
				return;
			}
			
			// The single file is wrapped in a one-element array so that both modes share
			// processGmlFiles.
			File[] arrayGmlFile = new File[1];
			arrayGmlFile[0] = fileGmlOpen;
			
			measureString0 = fileGmlOpen.getName();
			processGmlFiles(arrayGmlFile, fileShpSaveFolder, listDataSetAll, checkInfoInput, checkInfoOutput, rect3dError);
		}
		else
		{
			String strPathFolderGml = cityGmlCheckPolygon3Dialog.getOpenGml();
			if((strPathFolderGml == null) || (strPathFolderGml.length() == 0))
			{
				return;
			}
			File fileGmlFolder = new File(strPathFolderGml);
			if(fileGmlFolder.exists() == false)
			{
				landReport.report(4, fileGmlFolder.getAbsolutePath() + "がありません");
				return;
			}
			File[] arrayFileGml = GMLFileUtil.listupGmlFiles(fileGmlFolder, landReport);
			if(arrayFileGml == null){ return; }
			
			processGmlFiles(arrayFileGml, fileShpSaveFolder, listDataSetAll, checkInfoInput, checkInfoOutput, rect3dError);
		}



		// Sort all short segments by length and register them as check results
		if(listDataSetAll.isEmpty() == false)
		{
			// The raw list is copied into a typed array so that Arrays.sort can use
			// DataSet.compareTo. Segments end up in ascending length, so the shortest gets number
			// 1.
			Object[] array = listDataSetAll.toArray();
			DataSet[] arrayDataSet = new DataSet[array.length];
			System.arraycopy(array, 0, arrayDataSet, 0, array.length);
			Arrays.sort(arrayDataSet);
			
			processConfirmInfo(arrayDataSet, checkInfoOutput);

		}
	}
	
	
	
	private void processGmlFiles(
			File[]    arrayFileGml     ,
			File      fileShpSaveFolder,
			ArrayList listDataSetAll   ,
			CheckInfo checkInfoInput   ,
			CheckInfo checkInfoOutput  ,
			Rect3d    rect3dError)
	{
		// Updates the progress fields before each file, so the displayed text reads, for example,
		// "2 / 5 name.gml" while the second of five files is processed.
		measureCountAll = arrayFileGml.length;
		for(int ii=0; ii<arrayFileGml.length; ii++)
		{
			measureCountCurrent = ii;
			
			measureString0 = ( (ii + 1) + " / " + arrayFileGml.length + " " + arrayFileGml[ii].getName() );

			processGmlFile(arrayFileGml[ii], fileShpSaveFolder, listDataSetAll, checkInfoInput, checkInfoOutput, rect3dError);
		}
	}

	
	
	private void processGmlFile(
			File      fileOpenGml        ,
			File      fileShpSaveFolder  ,
			ArrayList listDataSetAll     ,
			CheckInfo checkInfoInput     ,
			CheckInfo checkInfoOutput    ,
			Rect3d    rect3dError    )
	{
		// A file that cannot be parsed is skipped with only a debug line, and the remaining files
		// still run.
		Document doc = XMLUtil.readXmlFile(fileOpenGml, landReport);
		if(doc == null)
		{
			Chk.wrt("CityGmlCheckPolygon3Action::process04 fail read " + fileOpenGml.getAbsolutePath());
			return;
		}

		
		Element elementRoot = doc.getDocumentElement();
		// Matching is by local name, so Polygon elements are found whatever their namespace
		// prefix.
		Element[] elementPolygon = XMLUtil.getElementByLocalName(elementRoot, "Polygon");
		if(elementPolygon == null)
		{
			landReport.report(3, fileOpenGml.getAbsolutePath() + " 要素「Polygon」がありません");
			return;
		}
		Chk.wrt("CityGmlCheckPolygon3Action::process04 elementPolygon.length = " + Fmt.insertComma(elementPolygon.length));
		
		
		// listDataSetOne collects only this file's segments for its shapefile, while
		// listDataSetAll accumulates across all files for the final results.
		ArrayList listDataSetOne = new ArrayList();
		double length_setting = cityGmlCheckPolygon3Dialog.getLength3D();
		int coordSysNumber = cityGmlCheckPolygon3Dialog.getCoordSystemNumber();
		for(int ii=0; ii<elementPolygon.length; ii++)
		{
			boolean isBl = true;
			
			// A polygon that fails to decode is skipped, and the loop index ii still counts it.
			PolygonOutside polygonOutside = CityGmlDecode.processPolygon(elementPolygon[ii], isBl, coordSysNumber);
			if(polygonOutside == null)
			{
				Chk.wrt("CityGmlCheckPolygon3Action::process04 polygonOutside is null for ii=" + ii);
				continue;
			}

			processPolylines(fileOpenGml, length_setting, ii, elementPolygon[ii], polygonOutside, listDataSetAll, listDataSetOne, checkInfoInput, checkInfoOutput);
		}
		
		
		// A file with no short segments produces no shapefile.
		if(listDataSetOne.isEmpty() == true)
		{
			return;
		}
		Object[] array = listDataSetOne.toArray();
		DataSet[] arrayDataSet = new DataSet[array.length];
		System.arraycopy(array, 0, arrayDataSet, 0, array.length);
		Arrays.sort(arrayDataSet);
		
		
		if(fileShpSaveFolder != null)
		{
			processSaveShp(fileOpenGml, arrayDataSet, fileShpSaveFolder);
		}
		
	}
	
	
	
	/**
	 * Holds one short segment with its source file, its polygon element and its measured 3D
	 * length. Ordering is by length alone, so segments of equal length compare as 0 and their
	 * relative order after sorting is not defined by this class.
	 */
	private class DataSet implements Comparable
	{
		private File fileOpenGml;
		private Element elementPolygon;
		private PolygonOutside polygonOutside;
		private double length_tmp;
		private Polyline3d polyline3dThree;
		
		DataSet(File fileOpenGml, Element elementPolygon, PolygonOutside polygonOutside, double length_tmp, Polyline3d polyline3dThree)
		{
			this.fileOpenGml     = fileOpenGml;
			this.elementPolygon  = elementPolygon;
			this.polygonOutside  = polygonOutside;
			this.length_tmp      = length_tmp;
			this.polyline3dThree = polyline3dThree;
		}
		
		File getFileOpenGml()
		{
			return fileOpenGml;
		}
		
		double getLength_tmp()
		{
			return this.length_tmp;
		}
		
		/**
		 * DOM getAttribute returns an empty string when the attribute is absent, which the callers
		 * treat as having no id.
		 */
		String getStringID()
		{
			return elementPolygon.getAttribute("gml:id");
		}
		
		Polyline3d getPolyline3dThree()
		{
			return this.polyline3dThree;
		}
		
		@Override
		public int compareTo(Object o)
		{
			DataSet data = (DataSet)o;
			if ( this.length_tmp < data.length_tmp )
			{
				return -1;
			}
			else if ( this.length_tmp > data.length_tmp )
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	}
	

	
	// Collects every pair of consecutive vertices whose 3D distance is shorter than the setting
	private void processPolylines(File fileOpenGml, double length_setting, int ii, Element elementPolygon, PolygonOutside polygonOutside, ArrayList listDataSetAll, ArrayList listDataSetOne, CheckInfo checkInfoInput, CheckInfo checkInfoOutput)
	{
		
		// Compared against squared distances
		double length_threshold = length_setting * length_setting;
		
		
		// Each outline polyline of the polygon is scanned on its own; segments never join vertices
		// of different polylines.
		Polyline3d[] polyline3dAllWithoutRotate = polygonOutside.getPolyline3dAllWithoutRotate();
		for(int ip=0; ip<polyline3dAllWithoutRotate.length; ip++)
		{
			int coordN = polyline3dAllWithoutRotate[ip].size();
			// A polyline with fewer than two points has no segment. It is reported at level 4 and
			// skipped, and the last report row is brought into view.
			if(coordN < 2)
			{
				ErrorLog.println("CityGmlCheckPolygon3Action::process05 coordN=" + coordN);
				landReport.report(4, "2点未満のPolygonがあります");
				appMediator.showReportLastRow();
				continue;
			}
			
			
			double[] coordX = polyline3dAllWithoutRotate[ip].getX();
			double[] coordY = polyline3dAllWithoutRotate[ip].getY();
			double[] coordZ = polyline3dAllWithoutRotate[ip].getZ();
			
			// Both branches increment point1, so point1 stays equal to point2 - 1 and every
			// consecutive pair (0,1), (1,2) … (n-2,n-1) is tested once.
			int point1 = 0;
			for(int point2 = (point1 + 1); point2 < coordN; point2++)
			{
				double difX = coordX[point2] - coordX[point1];
				double difY = coordY[point2] - coordY[point1];
				double difZ = coordZ[point2] - coordZ[point1];
				
				// Comparing squares avoids a square root for segments that pass. For example, with
				// a setting of 0.1 the threshold is 0.01; a step of (0.03, 0, 0.04) gives 0.0025,
				// which is below it, so a length of 0.05 is recorded.
				double length_tmp_square = (difX * difX) + (difY * difY) + (difZ * difZ);
				// The test is strict, so a segment exactly as long as the setting is not reported.
				if(length_tmp_square >= length_threshold)
				{
					point1++;
					continue;
				}
				

				double length_tmp = Math.sqrt(length_tmp_square);
				Chk.wrt("CityGmlCheckPolygon3Action::process05 length_tmp = " + length_tmp);
				
				// The segment is stored as a two-point polyline. The same DataSet object goes into
				// both lists.
				Polyline3d polyline3dTwo = new Polyline3d(2);
				polyline3dTwo.add(coordX[point1], coordY[point1], coordZ[point1]);
				polyline3dTwo.add(coordX[point2], coordY[point2], coordZ[point2]);
				DataSet dataSet = new DataSet(fileOpenGml, elementPolygon, polygonOutside, length_tmp, polyline3dTwo);
				listDataSetAll.add(dataSet);
				listDataSetOne.add(dataSet);

				
				point1++;
			}
		}

	}
	
	
	
	private void processConfirmInfo(DataSet[] arrayDataSet, CheckInfo checkInfoOutput)
	{
		// The index ii follows the sorted order, so the number passed to addInfo is the segment's
		// 1-based rank by length.
		for (int ii=0; ii<arrayDataSet.length; ii++)
		{
			Polyline3d polyline3dThree = arrayDataSet[ii].getPolyline3dThree();
			int N = polyline3dThree.size();
			double Vx[] = polyline3dThree.getX();
			double Vy[] = polyline3dThree.getY();
			double Vz[] = polyline3dThree.getZ();
			Polyline3d polyline3d = new Polyline3d(N, Vx, Vy, Vz);
			
			// Index 1 is the segment's second vertex, which becomes the target point of the check
			// result.
			Point3d point3dTarget = new Point3d(Vx[1], Vy[1], Vz[1]);
			
			String strFileName = arrayDataSet[ii].getFileOpenGml().getName();
			String strFieldValue = arrayDataSet[ii].getStringID();
			// The label gets " gml:id=..." only when the polygon has a non-empty id. Without a
			// license the id is replaced by "***", giving for example "a.gml gml:id=***
			// 頂点間の距離=0.05...m".
			if((strFieldValue != null) && (strFieldValue.length() > 0))
			{
				String strFormat = "%s gml:id=%s";
				// The id is masked without a license
				String strLand   = (hasLicense == true) ? strFieldValue : "***";
				strFileName = String.format(strFormat, strFileName, strLand);
			}
			
			double length = arrayDataSet[ii].getLength_tmp();
			String strLabel = String.format("%s 頂点間の距離=%sm", strFileName, Fmt.fmt(length, DECIMAL_PLACE_10));
			checkInfoOutput.addInfo((ii + 1), strLabel, polyline3d, point3dTarget, polyline3d, hasLicense);
		}
	}
	
	
	private void processSaveShp(File fileGmlOpen, DataSet[] arrayDataSet, File fileShpSaveFolder)
	{
		// The shapefile takes the GML file's base name, so the output of one input file replaces
		// an earlier output of the same name in that folder.
		String strBody = StringUtil.getBodyName(fileGmlOpen.getName());
		File fileShpSave = new File(fileShpSaveFolder, strBody + ".shp");

		int coordSysNumber = cityGmlCheckPolygon3Dialog.getCoordSystemNumber();

		boolean isXyOr_bl_output = cityGmlCheckPolygon3Dialog.isSaveXyOrBl_bl();
		
		boolean isXyOr_xy_output = cityGmlCheckPolygon3Dialog.isSaveXyOrBl_xy();
		
		boolean is2D_output = cityGmlCheckPolygon3Dialog.isSave2DOr3D_2D();
		cityGmlCheckPolygon3Dialog.isSave2DOr3D_3D();
		
		
		// Width of the ID field is the longest gml:id, at least 1
		int LEN_ID = 1;
		// Ids that are null or empty leave LEN_ID unchanged. For ids of length 20 and 35, the
		// field width becomes 35.
		for(int ii=0; ii<arrayDataSet.length; ii++)
		{
			String str = arrayDataSet[ii].getStringID();
			if(str != null)
			{
				int len = str.length();
				if(len > LEN_ID)
				{
					LEN_ID = len;
				}
			}
		}

		String[] arrayFieldName = new String[2];
		char[]   arrayFieldType = new char[2];
		int[]    arrayFieldSize = new int[2];
		int[]    arrayFieldDec  = new int[2];
		
		// ii is reused as the field index. arrayFieldDec[0] keeps Java's default of 0 for the
		// character field.
		int ii = 0;
		arrayFieldName[ii] = FIELD_NAME_ID;
		arrayFieldType[ii] = 'C';
		arrayFieldSize[ii] = LEN_ID;
		
		ii++;
		arrayFieldName[ii] = FIELD_NAME_LENGTH_3D;
		arrayFieldType[ii] = 'N';
		// LENGTH_3D is numeric with width 13 and 10 decimals, matching the precision used in the
		// result labels.
		arrayFieldSize[ii] = 13;
		arrayFieldDec[ii] = DECIMAL_PLACE_10;
		
		
		// 3 = PolyLine, 13 = PolyLineZ
		int type = (is2D_output) ? 3 : 13;
		SHPData shpw = new SHPData(type, fileShpSave.getName(), fileShpSave.getAbsolutePath(),
								 arrayFieldName, arrayFieldType, arrayFieldSize, arrayFieldDec, null, null, landReport);
		shpw.setEditable();
		
		for(int ir=0; ir<arrayDataSet.length; ir++)
		{
			DataSet dataSet = arrayDataSet[ir];
			SHPRecord record = shpw.createNewRecord();
			
			String strID = dataSet.getStringID();
			if(strID != null){ record.setAttributeString(FIELD_NAME_ID, strID); }
			
			record.setAttributeDouble(FIELD_NAME_LENGTH_3D, dataSet.getLength_tmp());
			
			// The segment is cloned before any BL transform, so the DataSet keeps its original
			// coordinates for processConfirmInfo, which runs after all files are saved.
			Polyline3d polyline3dThree = (Polyline3d)(arrayDataSet[ir].getPolyline3dThree().clone());
			if(isXyOr_bl_output == true)
			{
				polyline3dThree.transformToBL(coordSysNumber);
			}
			
			SHPPolyline shpPolyline = new SHPPolyline(polyline3dThree, true, true, record);
			record.addElement(shpPolyline);
			shpw.addRecord(record);
		}

		// Only records still alive are counted, and nothing is written when the count is 0.
		int recordCount = shpw.getRecordCountAlive();
		if(recordCount > 0)
		{
			// Passes true when there is no license, so the write utility applies its license
			// handling.
			boolean isLicenseForced = (hasLicense == true) ? false : true;
			boolean isWriteSuccess = SHPWriteUtil.writeShpFile(shpw, fileShpSave, landReport, "レコード数=" + Fmt.insertComma(recordCount), isLicenseForced);
			if(isWriteSuccess == true)
			{
				// With XY output, the .prj describes the dialog's coordinate system number.
				// Otherwise a JGD2011 .prj is written, and only after a successful shapefile
				// write.
				if(isXyOr_xy_output == true)
				{
					PRJWriter.writePrjFile(fileShpSave.getAbsolutePath(), coordSysNumber, landReport);
				}
				else{ PRJWriter.writePrjFileJgd2011(fileShpSave.getAbsolutePath(), landReport); }
			}
		}
	}
	
}
