package ixdefen.main.jpgis;

import java.io.File;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point2sUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

/**
 * 法務局の地図XMLからKML・KMZに変換します。
 */
public class JPGISMinjiXmlToKml0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "法務局の地図XMLからKML・KMZ";
	
	/** 変換ダイアログ */
	private JPGISMinjiXmlToKml0Dialog jpgisMinjiXmlToKml0Dialog;
	
	public JPGISMinjiXmlToKml0Action(boolean flagMenu,AppMediator mediator) {
		super(MENU_NAME,flagMenu,mediator);
	}
	
	/**
	 * ライセンスがあるかチェックする。
	 */
	private void processCheckLicense() {
		if(OptOpt.option_survey_5gru_20230216()==true) hasLicense=true;
		if(OptOpt.option_ituro_sa_email_ne_jp_20230226()==true) hasLicense=true;
		if(OptOpt.option_oki_k_yoronchosashi_com_20230301()==true) hasLicense=true;
		if(OptOpt.option_hamada_chosashi_com_20230308()==true) hasLicense=true;
		if(OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320()==true) hasLicense=true;
		if(OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331()==true) hasLicense=true;
		if(AppOpt.isLicenseOK()==true) hasLicense=true;
		// 常にライセンスを有効にする。
		hasLicense=true;
	}
	
	/**
	 * ダイアログを処理する。
	 */
	@Override
	public boolean processDialog() {
		// 経過時間の計測を初期化する。
		super.measureInitialize();
		
		// ライセンスがあるかチェックする。
		processCheckLicense();
		
		// ライセンスが無ければ、一部のデータしか保存しないメッセージを表示する。
		if(!hasLicense&&!appMediator.showConfirmDialog(menuName,"ライセンスが設定されていないので、一部のデータしか保存しません")) return(false);
		
		LandFrame landFrame=appMediator.getLandFrame();
		// The dialog is built once and reused. Later openings only call initialize, so size and
		// position stay as first set.
		if(jpgisMinjiXmlToKml0Dialog==null) {
			// ダイアログを作る。
			jpgisMinjiXmlToKml0Dialog=new JPGISMinjiXmlToKml0Dialog(MENU_NAME,appMediator);
			jpgisMinjiXmlToKml0Dialog.initialize();
			jpgisMinjiXmlToKml0Dialog.pack();
			jpgisMinjiXmlToKml0Dialog.setLocationToCenter(landFrame);
		} else {
			jpgisMinjiXmlToKml0Dialog.initialize();
		}
		jpgisMinjiXmlToKml0Dialog.setVisible(true);
		if(jpgisMinjiXmlToKml0Dialog.isOK()==false) return(false);
		return(true);
	}
	
	/**
	 * KML・KMZへ変換する。
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d importZoneRect3d) {
		// Always returns true; a missing input or output folder only shows up in the report.
		process01(checkInfo,checkInfo1,importZoneRect3d);
		return(true);
	}
	
	/**
	 * ライセンスが無ければ報告して、変換を続ける。
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d importZoneRect3d) {
		if(hasLicense==false) {
			// Without a license this is only reported, and the conversion still goes on.
			landReport.report(4,new StringBuilder(String.valueOf(menuName)).append(" - ライセンスが設定されていません").toString());
		}
		process02(checkInfo,checkInfo1,importZoneRect3d);
	}
	
	/**
	 * 平面直角座標系番号を報告して、変換を続ける。
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d importZoneRect3d) {
		// 平面直角座標系番号を報告する。
		int coordSystemNumber=jpgisMinjiXmlToKml0Dialog.getCoordSystemNumber();
		landReport.report(3,new StringBuilder("平面直角座標系番号 = ").append(coordSystemNumber).toString());
		
		// XMLファイルを処理する。
		process03(checkInfo,importZoneRect3d);
	}
	
	/**
	 * フォルダ内のXMLファイルを順に変換する。
	 */
	private void process03(CheckInfo checkInfo, Rect3d importZoneRect3d) {
		// Z範囲を初期化する。
		importZoneRect3d.minZ		=-999d;
		// Only the Z bounds are reset here; the X and Y bounds stay as passed in.
		importZoneRect3d.maxZ		=-999d;
		
		// XMLファイルが無ければ、処理しない。
		LandReport landReport=appMediator.getLandReport();
		File[] xmlFiles=XMLUtil.listXmlFiles(new File(jpgisMinjiXmlToKml0Dialog.getOpenXml()),landReport);
		// A null list means no XML files are found, and the output folder is not checked.
		if(xmlFiles==null) return;
		
		// 出力フォルダが無ければ、エラーを出力する。
		String saveKmlFile=jpgisMinjiXmlToKml0Dialog.getSaveKml();
		File outputDir=new File(saveKmlFile);
		// A missing output folder stops the run before any file is converted.
		if(outputDir.exists()==false) {
			landReport.report(4,new StringBuilder(String.valueOf(outputDir.getAbsolutePath())).append(" 出力フォルダがありません").toString());
			return;
		}
		
		measureCountAll=xmlFiles.length;
		for(int ii=0;ii<xmlFiles.length;ii++) {
			// 進捗状況を表示する。
			measureString0=new StringBuilder(String.valueOf(ii+1)).append(" / ").append(xmlFiles.length).append(" ").append(xmlFiles[ii].getName()).toString();
			// The current count is zero-based, but the label is one-based: the third of 10 files
			// shows "3 / 10" while the count is 2.
			measureCountCurrent=ii;
			
			// XMLを処理する。
			process04(xmlFiles[ii],outputDir,checkInfo);
			
			// 中断されたら終了する。
			if(measureCanceled) break;
			// Cancel is seen only after a whole file is done, so the current file is always
			// finished.
			appMediator.showReportLastRow();
		}
	}
	
	/**
	 * 1つのXMLファイルをKML・KMZへ変換する。
	 * @param file
	 * @param saveDir
	 * @param checkInfo
	 */
	private void process04(File file,File saveDir,CheckInfo checkInfo) {
		// 指定されたXMLファイルを読み込む。
		String		selectZoneCode			=null;
		String		hyokotiJPGISCode		=null;
		boolean		isUsePoint2s			=false;
		boolean		isPointUsingAttribute	=false;
		boolean		isPointTorokuringAway	=false;
		String[]	usedAttributeName		=new String[] {"標高値","alti"};	// 利用する属性
		// A null result means the file could not be read, and it is skipped with no output.
		JPGISData jpgisData=JPGISReadAction.process4(file,selectZoneCode,hyokotiJPGISCode,isUsePoint2s,0,usedAttributeName,isPointUsingAttribute,isPointTorokuringAway,false,appMediator);
		if(jpgisData==null) return;
		
		// 「筆」の地物を参照する。
		JPGISFeature[] jpgisFeatureArray=jpgisData.getFeatureArrayAlive("筆");
		// A file without 筆 features writes no KML or KMZ.
		if(jpgisFeatureArray==null) {
			landReport.report(3,new StringBuilder(String.valueOf(jpgisData.getFileName())).append("には「筆」がありません").toString());
			return;
		}
		landReport.report(3,new StringBuilder(file.getName()).append(" 筆の数=").append(jpgisFeatureArray.length).toString());
		
		ArrayList<Polyline3s> polyline3sList=new ArrayList<Polyline3s>(1000);
		boolean isAppendLotNumber=jpgisMinjiXmlToKml0Dialog.isAppendLotNumber();
		// This list stays null when lot numbers are off; the null checks below rely on that.
		ArrayList<Point2s> lotNumberPoint2sList=null;
		if(isAppendLotNumber==true) {
			lotNumberPoint2sList=new ArrayList<Point2s>(1000);
		}
		
		for(int ii=0;ii<jpgisFeatureArray.length;ii++) {
			JPGISAttribute[] jpgisAttribute=jpgisFeatureArray[ii].getAttribute();
			if(jpgisAttribute!=null) {
				// 地番の文字列を取得する。
				String placeName=null;
				for(int att_ii=0;att_ii<jpgisAttribute.length;att_ii++) {
					// Only the first 地番 attribute is used.
					if(jpgisAttribute[att_ii].getLocalName().compareTo("地番")==0) {
						placeName=jpgisAttribute[att_ii].getTextString();
						break;
					}
				}
				// A parcel without a lot number is skipped whole, geometry included.
				if(placeName==null) {
					Chk.wrt(new StringBuilder("JPGISMinjiXmlToKml0Action::process04 placeName is null ii = ").append(ii).toString());
					continue;
				}
				if(placeName.length()==0) {
					Chk.wrt(new StringBuilder("JPGISMinjiXmlToKml0Action::process04 placeName length is zero ii = ").append(ii).toString());
					continue;
				}
				
				// 形状を処理する。
				JPGISGeom[] jpgisGeom=jpgisFeatureArray[ii].getJpgisGeoms();
				if(jpgisGeom==null) {
					Chk.wrt(new StringBuilder("JPGISMinjiXmlToKml0Action::process04 placeName is jpgisGeom ii = ").append(ii).toString());
					continue;
				}
				for(int geom_ii=0;geom_ii<jpgisGeom.length;geom_ii++) {
					// Only curve geometry is output; other geometry types are ignored.
					if(jpgisGeom[geom_ii] instanceof JPGISCurve) {
						JPGISCurve curve=(JPGISCurve)jpgisGeom[geom_ii];
						curve.isClosed();
						Polyline3d polyline3d=curve.createPolyline3d();
						// A curve with fewer than two points cannot form a line and is dropped.
						if(polyline3d.size()<2) {
							Chk.wrt(new StringBuilder("JPGISMinjiXmlToKml0Action::process04 polyline3d.size()=").append(polyline3d.size()).toString());
							continue;
						}
						polyline3sList.add(new Polyline3s(polyline3d,null));
					}
				}
				
				// 地区外でない、かつ別図が含まれていなければ、地番文字列の位置を求める。
				if(isAppendLotNumber==true) {
					// Parcels marked 地区外 or 別図 keep their lines but get no label.
					if(placeName.indexOf("地区外")<0&&placeName.indexOf("別図")<0) {
						PolygonOutside[] polygonOutside=jpgisFeatureArray[ii].createPolygonOutside();
						if(polygonOutside!=null) {
							// One label is added per outer polygon that has an inside point, so a
							// parcel with two outer rings gets its number twice.
							for(int pp=0;pp<polygonOutside.length;pp++) {
								Point3d point3d=polygonOutside[pp].getInsidePoint();
								if(point3d!=null) {
									lotNumberPoint2sList.add(new Point2s(point3d.x,point3d.y,placeName));
								}
							}
						}
					}
				}
			} else {
				Chk.wrt(new StringBuilder("JPGISMinjiXmlToKml0Action::process04 jpgisAttribute is null ii = ").append(ii).toString());
			}
		}
		
		// ポリラインを配列にコピーする。
		Polyline3s[] polyline3s=Polyline3sUtil.systemArraycopy(polyline3sList);
		
		// 地番の文字列を保持する2次元点の配列をコピーする。
		Point2s[]	lotNumberPoint2s=null;
		if(isAppendLotNumber==true) {
			lotNumberPoint2s=Point2sUtil.systemArraycopy(lotNumberPoint2sList);
		}
		
		// KML・KMZファイルを保存する。
		if(polyline3s!=null) {
			String saveKmlOrKmz=StringUtil.getBodyName(file.getName());
			// Both arrays share one index, polylines first and labels after: 120 polylines and 80
			// labels give 200 entries.
			int features=polyline3s.length;
			if(lotNumberPoint2s!=null) features+=lotNumberPoint2s.length;
			String[]	sourceArray		=new String[features];
			Object[]	handleArray		=new Object[features];
			
			int count=0;
			for(int ii=0;ii<polyline3s.length;ii++) {
				// A polyline takes the input file name as its source, and a label takes its lot
				// number.
				sourceArray[count]		=saveKmlOrKmz;
				handleArray[count]		=polyline3s[ii].createPolyline2d();
				count++;
			}
			if(lotNumberPoint2s!=null) {
				for(int ii=0;ii<lotNumberPoint2s.length;ii++) {
					// The source is the lot number string given when the point was made.
					sourceArray[count]=(String)lotNumberPoint2s[ii].getSource();
					handleArray[count]=lotNumberPoint2s[ii];
					count++;
				}
			}
			
			int coordSystemNumber=jpgisMinjiXmlToKml0Dialog.getCoordSystemNumber();
			String extension=".kml";
			if(jpgisMinjiXmlToKml0Dialog.isKmlOrKmzKmz()==true) {
				extension=".kmz";
			}
			// The output is named after the input file, with the extension picked in the dialog.
			File saveKmlOrKmzFile=new File(saveDir,new StringBuilder(String.valueOf(saveKmlOrKmz)).append(extension).toString());
			KMLSaveUtil.saveKmlFile(sourceArray,handleArray,coordSystemNumber,saveKmlOrKmzFile,landReport);
		}
		
		// CheckInfo を設定する。
		if(polyline3s!=null) {
			// 全体を囲むポリラインを求める。
			Rect2d rect2d=new Rect2d();
			// The check entry uses the bounding rectangle of all polylines, as an outline and a
			// center point.
			rect2d.expand(polyline3s);
			Polyline3d polyline3d=rect2d.createPolyline3d();
			// 全体を代表する点を求める。
			Point3d point3d=rect2d.createPoint3d();
			
			// 報告メッセージを作る。
			String message=new StringBuilder(file.getName()).append(" 筆のポリラインの数=").append(Fmt.insertComma(polyline3s.length)).toString();
			
			// チェック情報を追加する。
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked,message,polyline3d,point3d,polyline3d);
		}
	}
	
	/**
	 * ポリラインを保持するデータ
	 */
	private class DataSet {
		/** ライン */
		Polyline3d polyline3d;
	}
}
