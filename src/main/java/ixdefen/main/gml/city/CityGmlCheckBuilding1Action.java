/*
 * Checks CityGML Building solids for duplicated and unshared edges, reports each duplicate, and
 * can write the unshared edges to a shapefile. A dialog collects the settings. process00 then runs
 * the chain process01 → process02 → process03 → process04 → process10: resolve one GML file or
 * every GML file in a folder, read each file, and wrap every building that has solid polygons in a
 * DataSetBuilding. For each building, process11 adds every polygon edge to a per-building segment
 * list, and processSaveShp writes one shapefile per GML file from the unshared edges. The
 * inherited hasLicense flag, set by processCheckLicense, decides whether building IDs are shown or
 * masked and whether the output is written as deprecated.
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
import ixdefen.geometry.Segment3i;
import ixdefen.geometry.Segment3iUtil;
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
 * gml Building Solidデータ同一線分チェック
 * 同じ重複線分を返す
 */
public class CityGmlCheckBuilding1Action
	extends WelraTroAction
{
	private static final long serialVersionUID=1L;

	private static final String MENU_NAME="CityGMLのBuildingチェック(Solid)";

	private static final double TOLERANCE_001 = 0.001;		//  1mm, 線分比較用

	/**
	 * Count given to a segment when it is first stored; after matching, only segments whose value
	 * still equals COUNT_1 are kept as unshared edges.
	 */
	private static final int COUNT_1 = 1;
	/**
	 * Amount added to a stored segment when the same edge is met again in the reverse direction,
	 * as happens where two adjacent faces of a closed solid share that edge.
	 */
	private static final int COUNT_2 = 2;

	private static final String FIELD_NAME_ID = "ID";

	/**
	 * Created on first use and then reused, so later runs only re-initialize it; every processing
	 * step reads its settings from it.
	 */
	private CityGmlCheckBuilding1Dialog cityGmlCheckBuilding1Dialog;


	public CityGmlCheckBuilding1Action(boolean isSearch, AppMediator appMediator)
	{
		super(MENU_NAME, isSearch, appMediator);
	}


	/**
	 * Only ever sets hasLicense to true, when either the option check or the application license
	 * check passes.
	 */
	private void processCheckLicense()
	{
		if (OptOpt.option_kk_grp_jp_20201018())
		{
			hasLicense=true;
		}
		if (AppOpt.isLicenseOK())
		{
			hasLicense=true;
		}
	}


	/**
	 * With no license, the user must confirm that output will be altered; declining, or leaving
	 * the dialog without OK, returns false so no processing starts.
	 */
	public boolean processDialog()
	{
		processCheckLicense();
		if (!hasLicense)
		{
			String strConf="ライセンスが設定されていないので、出力の一部を改変します";
			if (!appMediator.showConfirmDialog(MENU_NAME,strConf)) return false;
		}

		String helpId=Util.getClassName();
		LandFrame landFrame=appMediator.getLandFrame();
		
		if (cityGmlCheckBuilding1Dialog==null)
		{
			cityGmlCheckBuilding1Dialog=new CityGmlCheckBuilding1Dialog(menuName,helpId,null,appMediator);
			cityGmlCheckBuilding1Dialog.initialize();
			cityGmlCheckBuilding1Dialog.pack();
			cityGmlCheckBuilding1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			cityGmlCheckBuilding1Dialog.initialize();
		}

		cityGmlCheckBuilding1Dialog.setVisible(true);
		if (!cityGmlCheckBuilding1Dialog.isOK()) return false;
		return true;
	}

	/**
	 * Batch variant with no confirmation: the options file goes to the dialog constructor on first
	 * creation, or is loaded through updateIni when the dialog already exists.
	 */
	public void processDialogForBatch(File opsFile,Reportable reportable)
	{
		processCheckLicense();

		String helpId=Util.getClassName();
		LandFrame landFrame=appMediator.getLandFrame();
		
		if (cityGmlCheckBuilding1Dialog==null)
		{
			cityGmlCheckBuilding1Dialog=new CityGmlCheckBuilding1Dialog(MENU_NAME,helpId,opsFile,appMediator);
			cityGmlCheckBuilding1Dialog.initialize();
			cityGmlCheckBuilding1Dialog.pack();
			cityGmlCheckBuilding1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			cityGmlCheckBuilding1Dialog.updateIni(true,opsFile);
			cityGmlCheckBuilding1Dialog.initialize();
		}

	}

	/**
	 * Always returns true; problems are reported through landReport or warning dialogs rather than
	 * through the return value.
	 */
	public boolean process00(CheckInfo checkInfo,CheckInfo checkInfoSame,Rect3d rect3dDisplay)
	{
		process01(checkInfo,checkInfoSame,rect3dDisplay);
		return true;
	}

	private void process01(CheckInfo checkInfo,CheckInfo checkInfoSame,Rect3d rect3dDisplay)
	{
		if (!hasLicense)
		{
			landReport.report(4,menuName+" - ライセンスが設定されていません");
		}
		process02(checkInfo,checkInfoSame,rect3dDisplay);
	}

	private void process02(CheckInfo checkInfo,CheckInfo checkInfoSame,Rect3d rect3dDisplay)
	{
		cityGmlCheckBuilding1Dialog.processReport(landReport);

		// Stays null when no folder is given or the folder does not exist; processSaveShp then
		// skips writing.
		File dirOutputShp=null;
		String dirOutputShpString=cityGmlCheckBuilding1Dialog.getSaveShp();
		if (dirOutputShpString!=null && dirOutputShpString.length()>0)
		{
			dirOutputShp=new File(dirOutputShpString);
			if (!dirOutputShp.exists())
			{
				landReport.report(4,dirOutputShp.getAbsolutePath()+" シェープファイル保存のフォルダがありません");
				dirOutputShp=null;
			}
		}
		
		// In file mode the input path must be an existing regular file. In folder mode every GML
		// file listed in the folder is processed in turn.
		if (cityGmlCheckBuilding1Dialog.isFileOrFolderFile())
		{
			String strFileOpenGml=cityGmlCheckBuilding1Dialog.getOpenGml();
			if (strFileOpenGml==null || strFileOpenGml.length()==0)
			{
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			File fileOpenGml=new File(strFileOpenGml);
			if (!fileOpenGml.exists())
			{
				appMediator.showWarningDialog("ファイル["+strFileOpenGml+"]がありません");
				return;
			}
			if (!fileOpenGml.isFile())
			{
				appMediator.showWarningDialog("ファイル["+strFileOpenGml+"]はファイルではありません");
				return;
			}
			measureString0=fileOpenGml.getName();
			File[] fileOpenGml_array={fileOpenGml};
			process03(fileOpenGml_array,dirOutputShp,checkInfo,checkInfoSame,rect3dDisplay);
		}
		else
		{
			String strFolderGml=cityGmlCheckBuilding1Dialog.getOpenGml();
			if (strFolderGml==null || strFolderGml.length()==0) return;
			File folderGml=new File(strFolderGml);
			if (!folderGml.exists())
			{
				landReport.report(4,folderGml.getAbsolutePath()+"がありません");
				return;
			}
			File[] gmlFiles=GMLFileUtil.listupGmlFiles(folderGml,landReport);
			if (gmlFiles==null) return;

			process03(gmlFiles,dirOutputShp,checkInfo,checkInfoSame,rect3dDisplay);
		}
	}

	private void process03(File[] fileOpenCityGml_array,File dirOutputShp,CheckInfo checkInfo,CheckInfo checkInfoSame,Rect3d rect3dDisplay)
	{
		// Progress fields: measureCountCurrent is zero-based while the label is one-based, so the
		// second of three files shows "2 / 3 name.gml".
		measureCountAll=fileOpenCityGml_array.length;
		for (int i=0;i<fileOpenCityGml_array.length;i++)
		{
			measureCountCurrent=i;
			measureString0=(i+1)+" / "+fileOpenCityGml_array.length+" "+fileOpenCityGml_array[i].getName();
			process04(fileOpenCityGml_array[i],dirOutputShp,checkInfo,checkInfoSame,rect3dDisplay);
		}
	}

	private void process04(File fileOpenGml,File dirOutputShp,CheckInfo checkInfo,CheckInfo checkInfoSame,Rect3d rect3dDisplay)
	{
		int coordSystemNumber=cityGmlCheckBuilding1Dialog.getCoordSystemNumber();
		
		// LOD1 takes precedence when both are selected; with neither selected the file is skipped.
		boolean isselectedLod1=cityGmlCheckBuilding1Dialog.isTargetLod1Whole();
		boolean isselectedLod2=cityGmlCheckBuilding1Dialog.isTargetLod2Whole();
		
		String filterValue=null;
		String[] elementName_s=null;
		if (isselectedLod1)
		{
			elementName_s=new String[]{"lod1Solid"};
		}
		else if (isselectedLod2)
		{
			elementName_s=new String[]{"lod2Solid"};
		}
		else
		{
			ErrorLog.println("CityGmlCheckBuilding1Action::process03 not yet elementName");
			return;
		}
		landReport.report(3,"参照する要素...");
		for (int i=0;i<elementName_s.length;i++)
		{
			landReport.report(3," "+elementName_s[i]);
		}
		
		// A null result means the file could not be read, and nothing further is done for it.
		CityGmlFile cityGmlFile=CityGmlFileUtil.createCityGmlFile(fileOpenGml,coordSystemNumber,landReport);
		if (cityGmlFile==null) return;

		CityGmlBuilding[] cityGmlBuilding_array=cityGmlFile.getCityGmlBuilding();
		if (cityGmlBuilding_array==null) return;

		ArrayList<DataSetBuilding> arrayList=new ArrayList<DataSetBuilding>(cityGmlBuilding_array.length);

		// Buildings that return no polygons for the chosen solid element are left out; every kept
		// building's bounds widen rect3dDisplay.
		for (int ii=0;ii<cityGmlBuilding_array.length;ii++)
		{
			PolygonOutside[] polygonOutside_array=cityGmlFile.getPolygonOutsideBuilding(cityGmlBuilding_array[ii],elementName_s,filterValue,null);
			if (polygonOutside_array==null) continue;

			DataSetBuilding dataSetBuilding=new DataSetBuilding(fileOpenGml,cityGmlBuilding_array[ii],polygonOutside_array);
			arrayList.add(dataSetBuilding);

			rect3dDisplay.expand(PolygonOutsideUtil.getRect3d(polygonOutside_array));
		}

		// This total counts all buildings in the file, including those skipped for having no
		// solid.
		landReport.report(3,"要素Buildingの総数 = "+Fmt.insertComma(cityGmlBuilding_array.length));

		if (arrayList.isEmpty())
		{
			landReport.report(4,"参照したgmlにBuildingにlod2Solidが含まれていません");
			return;
		}
		appMediator.showReportLastRow();
		
		// Copies the list into a typed array for the later steps.
		Object[] object_array=arrayList.toArray();
		DataSetBuilding[] dataSetBuilding_array=new DataSetBuilding[object_array.length];
		System.arraycopy(object_array,0,dataSetBuilding_array,0,object_array.length);

		process10(fileOpenGml,dataSetBuilding_array,dirOutputShp,checkInfo,checkInfoSame);
	}

	/**
	 * Segments are checked for every building before the shapefile is written, because
	 * processSaveShp needs each building's segment3iHole.
	 */
	private void process10(File fileOpenGml,DataSetBuilding[] dataSetBuilding_array,File dirOutputShp,CheckInfo checkInfo,CheckInfo checkInfoSame)
	{
		for (int i=0;i<dataSetBuilding_array.length;i++)
		{
			process11(dataSetBuilding_array[i],checkInfo,checkInfoSame);
		}
		processSaveShp(fileOpenGml,dataSetBuilding_array,dirOutputShp);
	}

	/**
	 * Builds a fresh segment list per building, so edges are compared only within one building. An
	 * edge met in the same direction twice is reported as a duplicate and not stored again. An
	 * edge met reversed adds COUNT_2 to the stored one. Any other edge is stored with COUNT_1.
	 */
	private void process11(DataSetBuilding dataSetBuilding,CheckInfo checkInfo,CheckInfo checkInfoSame)
	{
		ArrayList<Segment3i> arrayList=new ArrayList<Segment3i>();
		
		PolygonOutside[] polygonOutside_array=dataSetBuilding.getPolygonOutside();
		for (int ii=0;ii<polygonOutside_array.length;ii++)
		{
			Polyline3d[] polyline3d_array=polygonOutside_array[ii].getPolyline3dAllWithoutRotate();
			for (int jj=0;jj<polyline3d_array.length;jj++)
			{
				int size=polyline3d_array[jj].size();
				double[] x_array=polyline3d_array[jj].getX();
				double[] y_array=polyline3d_array[jj].getY();
				double[] z_array=polyline3d_array[jj].getZ();
				// Walks consecutive vertex pairs: a polyline of 5 points gives the 4 segments
				// (0,1), (1,2), (2,3) and (3,4).
				for (int kk=0,ll=1;ll<size;kk++,ll++)
				{
					// Looks for an already stored segment with the same start and end within the
					// tolerance, meaning the same edge in the same direction.
					Segment3i segment3i_sameDirection=Segment3iUtil.getSegment3i(arrayList,x_array[kk],y_array[kk],z_array[kk],x_array[ll],y_array[ll],z_array[ll],TOLERANCE_001);
					if (segment3i_sameDirection!=null)
					{
						Chk.wrt("CityGmlCheckBuilding1Action::process11 find same ii="+ii+" jj="+jj+" kk="+kk);
						
						String gmlId=dataSetBuilding.getCityGmlBuilding().getGmlId();

						// Two-point polyline of the duplicate edge, passed as its geometry to the
						// check result.
						Polyline3d polyline3d_same=new Polyline3d(2);
						polyline3d_same.add(x_array[kk],y_array[kk],z_array[kk]);
						polyline3d_same.add(x_array[ll],y_array[ll],z_array[ll]);

						// Midpoint of the edge, used as the marker position; for example, (0,0,0)
						// to (2,4,6) gives (1,2,3).
						Point3d point3d=new Point3d((x_array[kk]+x_array[ll])/2,(y_array[kk]+y_array[ll])/2,(z_array[kk]+z_array[ll])/2);
						String strDetail="始点・終点座標と向きが同じ線分"+" "+dataSetBuilding.getFileOpenGml().getName();
						// Without a license the building ID is masked as ***.
						if (hasLicense)
						{
							strDetail+=" ID="+gmlId;
						}
						else
						{
							strDetail+=" ID=***";
						}
						// Polygon number is one-based across all polygons of the building, and the
						// segment kk→ll is numbered ll, so the first segment is 1.
						strDetail+=" "+(ii+1)+"番目のポリゴンの"+(ll)+"番目の線分";
						// Incremented before use, so numbering continues across buildings and
						// files from the last value.
						++consecutiveConfirm;
						checkInfoSame.addInfo(consecutiveConfirm,strDetail,polyline3d_same,point3d,polyline3d_same,hasLicense);
					}
					else
					{
						Segment3i segment3i_reverseDirection=Segment3iUtil.getSegment3i(arrayList,x_array[ll],y_array[ll],z_array[ll],x_array[kk],y_array[kk],z_array[kk],TOLERANCE_001);
						if (segment3i_reverseDirection!=null)
						{
							segment3i_reverseDirection.addValue(COUNT_2);
							// The reversed match is not stored again; the stored segment now
							// records that a second face shares it.
							continue;
						}
						Segment3i segment3i=new Segment3i(x_array[kk],y_array[kk],z_array[kk],x_array[ll],y_array[ll],z_array[ll]);
						segment3i.addValue(COUNT_1);
						arrayList.add(segment3i);
					}
				}
			}
		}
		// Keeps only segments still at COUNT_1, that is, edges never met reversed. In a closed
		// cube every edge is matched by its neighbouring face, so none are kept. If one face is
		// absent, its four border edges remain.
		if (!arrayList.isEmpty())
		{
			Segment3i[] segment3i_array=Segment3iUtil.systemArraycopy(arrayList);
			ArrayList<Segment3i> arrayList_2=new ArrayList<Segment3i>(segment3i_array.length);
			for (int i=0;i<segment3i_array.length;i++)
			{
				if (segment3i_array[i].getValue()==COUNT_1)
				{
					arrayList_2.add(segment3i_array[i]);
				}
			}
			if (! arrayList_2.isEmpty())
			{
				// Left null when nothing is kept; processSaveShp treats null as no unshared edges
				// for this building.
				dataSetBuilding.segment3iHole=Segment3iUtil.systemArraycopy(arrayList_2);
			}
		}
	}

	/**
	 * Writes at most one shapefile per GML file, named after the GML file's base name. Nothing is
	 * written when no building has unshared edges or no output folder is set.
	 */
	private void processSaveShp(File fileOpenGml,DataSetBuilding[] dataSetBuilding_array,File dirOutputShp)
	{
		boolean dataIsOne=false;
		
		for (int i=0;i<dataSetBuilding_array.length;i++)
		{
			if (dataSetBuilding_array[i].segment3iHole!=null)
			{
				dataIsOne=true;
				break;
			}
		}
		if (!dataIsOne) return;

		String strBody=StringUtil.getBodyName(fileOpenGml.getName());
		// If the output folder was not given or was missing, dirOutputShp is null and no
		// shapefile is written.
		if (dirOutputShp==null) return;
		File fileOutput=new File(dirOutputShp,strBody+".shp");

		int coordSystemNumber=cityGmlCheckBuilding1Dialog.getCoordSystemNumber();
		boolean saveXyBl=cityGmlCheckBuilding1Dialog.isSaveXyOrBl_bl();  // 経緯度で出力
		boolean saveXyTrue=cityGmlCheckBuilding1Dialog.isSaveXyOrBl_xy();
		boolean save2D=cityGmlCheckBuilding1Dialog.isSave2DOr3D_2D();
		boolean save3DTrue=cityGmlCheckBuilding1Dialog.isSave2DOr3D_3D();

		// The ID field width is the longest gml ID among all buildings in the file, at least 1;
		// for example, IDs of lengths 20 and 36 give 36.
		int nn=1;
		for (int i=0;i<dataSetBuilding_array.length;i++)
		{
			String gmlId=dataSetBuilding_array[i].getCityGmlBuilding().getGmlId();
			if (gmlId!=null)
			{
				int size=gmlId.length();
				if (size>nn)
				{
					nn=size;
				}
			}
		}

		// Single text attribute "ID"; the decimal count is left at 0.
		String[] fieldName_s=new String[1];
		char[] fieldSpec_s=new char[1];
		int[] fieldSize_s=new int[1];
		int[] fieldDeci_s=new int[1];
		int idx=0;
		fieldName_s[idx]=FIELD_NAME_ID;
		fieldSpec_s[idx]='C';
		fieldSize_s[idx]=nn;
		int[] pickUpNumber_s=null;
		int[] pickUpEndElementMax_s=null;

		// 3:PolyLine, 13:PolyLineZ
		int shapeType=save2D ? 3 : 13;

		SHPData shpData=new SHPData(
			shapeType
			,fileOutput.getName()
			,fileOutput.getAbsolutePath()
			,fieldName_s,fieldSpec_s,fieldSize_s,fieldDeci_s
			,pickUpNumber_s,pickUpEndElementMax_s
			,landReport
			);
		// Makes the data accept new records.
		shpData.setEditable();

		// Each building with unshared edges becomes one record holding one polyline per edge.
		for (int i=0;i<dataSetBuilding_array.length;i++)
		{
			Segment3i[] segment3i_array=dataSetBuilding_array[i].segment3iHole;
			if (segment3i_array==null) continue;

			for (int j=0;j<segment3i_array.length;j++)
			{
				Chk.wrt("CityGmlCheckBuilding1Action::processSaveShp ii="+i+" jj="+j+" value="+segment3i_array[j].getValue());
			}
			
			String gmlId=dataSetBuilding_array[i].getCityGmlBuilding().getGmlId();

			SHPRecord shpRecord=shpData.createNewRecord();
			shpRecord.setAttributeString(FIELD_NAME_ID,gmlId);

			for (int j=0;j<segment3i_array.length;j++)
			{
                Polyline3d polyline3d=segment3i_array[j].createPolyline3d();
				if (saveXyBl)
				{
					// Converts from the plane coordinate system given by coordSystemNumber to
					// latitude/longitude before writing.
					polyline3d.transformToBL(coordSystemNumber);
				}
				SHPPolyline shpPolyline=new SHPPolyline(polyline3d,true,false,shpRecord);
				shpRecord.addElement(shpPolyline);
			}
			shpData.addRecord(shpRecord);

		}
		// Only live records are counted; with none, no file is written.
		int recordCount=shpData.getRecordCountAlive();
		if (recordCount>0)
		{
			// Without a license the writer is told to mark the output as deprecated.
			boolean isDeprecated=(!hasLicense);
			String strRecordCount="レコード数="+Fmt.insertComma(recordCount);
			if (SHPWriteUtil.writeShpFile(shpData,fileOutput,landReport,strRecordCount,isDeprecated))
			{
				// The .prj file must match the coordinates written: the coordSystemNumber system for XY
				// output, JGD2011 otherwise. It is written only when the .shp was written
				// successfully.
				if (saveXyTrue)
				{
					PRJWriter.writePrjFile(fileOutput.getAbsolutePath(),coordSystemNumber,landReport);
				}
				else
				{
					PRJWriter.writePrjFileJgd2011(fileOutput.getAbsolutePath(),landReport);
				}
			}
		}
	}

	/**
	 * Per-building bundle of source file, building, solid polygons and their bounds. segment3iHole
	 * is filled by process11 and read by processSaveShp.
	 */
	private class DataSetBuilding
	{
		private File fileOpenGml;
		
		private CityGmlBuilding cityGmlBuilding;
		private PolygonOutside[] polygonOutside;
		private Rect3d rect3d;
		private String hashString;
		
		/**
		 * Unshared edges of this building; null when none were found or the check has not yet run.
		 */
		Segment3i[] segment3iHole=null;

		DataSetBuilding(File fileOpenGml,CityGmlBuilding cityGmlBuilding,PolygonOutside[] polygonOutside_array)
		{
			this.fileOpenGml=fileOpenGml;
			this.cityGmlBuilding=cityGmlBuilding;
			this.polygonOutside=polygonOutside_array;
			this.rect3d=PolygonOutsideUtil.getRect3d(polygonOutside_array);
			// The class does not override hashCode, so this is the identity hash of the instance,
			// rendered as text.
			this.hashString=Integer.toString(hashCode());
		}
		File getFileOpenGml()
		{
			return this.fileOpenGml;
		}
		CityGmlBuilding getCityGmlBuilding()
		{
			return this.cityGmlBuilding;
		}
		PolygonOutside[] getPolygonOutside()
		{
			return this.polygonOutside;
		}
		Rect3d getRect3d()
		{
			return this.rect3d;
		}
		String getHashString()
		{
			return this.hashString;
		}
	}

}
