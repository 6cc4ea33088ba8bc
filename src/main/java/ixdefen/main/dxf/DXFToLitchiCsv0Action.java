/*
 * Converts DXF polylines into Litchi mission waypoint CSV files and KML files. processDialog shows
 * the settings dialog, which is created once and kept. process00 then runs process02, which checks
 * the optional output folders and the input, and passes one DXF file, or each DXF file listed from
 * a folder, to processDxfFile. That method reads the file and hands each layer to
 * writeLayerOutputs. There, plane coordinates are converted to latitude and longitude and written
 * as CSV rows built from a template row, plus a KML file. Every later step reads its settings back
 * from the stored dialog.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * DXFのポリラインからLitchiのミッションのCSVとKMLを出力する
 */
public class DXFToLitchiCsv0Action extends WelraTroAction {
	private static final long serialVersionUID=1L;

	/**
	 * Used as the action name, the dialog title and the title of the license confirmation.
	 */
	private static final String MENU_NAME="DXFからLitchiのCSV";
	
	//
	//csvヘッダと1行の例
	//
	private static final String CSV_ROW_0="latitude,longitude,"
			+ "altitude(m),heading(deg),curvesize(m),rotationdir,gimbalmode,gimbalpitchangle,"
			+ "actiontype1,actionparam1,"
			+ "actiontype2,actionparam2,"
			+ "actiontype3,actionparam3,"
			+ "actiontype4,actionparam4,"
			+ "actiontype5,actionparam5,"
			+ "actiontype6,actionparam6,"
			+ "actiontype7,actionparam7,"
			+ "actiontype8,actionparam8,"
			+ "actiontype9,actionparam9,"
			+ "actiontype10,actionparam10,"
			+ "actiontype11,actionparam11,"
			+ "actiontype12,actionparam12,"
			+ "actiontype13,actionparam13,"
			+ "actiontype14,actionparam14,"
			+ "actiontype15,actionparam15,"
			+ "altitudemode,"
			+ "speed(m/s),"
			+ "poi_latitude,poi_longitude,poi_altitude(m),poi_altitudemode,"
			+ "photo_timeinterval,photo_distinterval";
	/**
	 * Template row whose fields fill every CSV column that the switch in writeLayerOutputs does
	 * not override. Its 46 fields line up with the 46 header columns, so field index 38 is
	 * altitudemode and 39 is speed(m/s).
	 */
	private static final String CSV_ROW_1="35.203008097877074,132.51095212200363,"
		+ "65,91.21978538855512,0.0,0,0,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "-1,0,"
		+ "1,"
		+ "0,"
		+ "0,0,0,0,"
		+ "-1,-1";
	
	/**
	 * Decimal places for latitude and longitude; the 3-place value is used for altitude and speed.
	 */
	private static final int DECIMAL_LENGTH_8=8;
	private static final int DECIMAL_LENGTH_3=3;

	/**
	 * Created lazily by processDialog and kept between runs, so process02 must only run after a
	 * dialog has been shown.
	 */
	private DXFToLitchiCsv0Dialog dxfToLitchiCsv0Dialog;
	
	/**
	 * 
	 * <p>コンストラクタ
	 *
	 * @param hasLicense
	 * @param appMediator
	 */
	public DXFToLitchiCsv0Action(boolean hasLicense,AppMediator appMediator) {
		super(MENU_NAME,hasLicense,appMediator);
	}

	/**
	 * 本メソッドでダイアログ設定を行う
	 *
	 * @return
	 */
	public boolean processDialog() {
		// Without a license the user must confirm first; declining returns false before any dialog
		// appears.
		if (!hasLicense) { //ライセンスが設定されていなくて(ライセンスチェック不合格)
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		
		LandFrame landFrame=appMediator.getLandFrame();
		// The first call builds, sizes and centres the dialog; later calls only re-initialize it,
		// so it keeps its size and position.
		if (dxfToLitchiCsv0Dialog==null) {
			dxfToLitchiCsv0Dialog=new DXFToLitchiCsv0Dialog(MENU_NAME,appMediator);
			dxfToLitchiCsv0Dialog.initialize();
			dxfToLitchiCsv0Dialog.pack();
			dxfToLitchiCsv0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfToLitchiCsv0Dialog.initialize();
		}
		dxfToLitchiCsv0Dialog.setVisible(true);
		
		// A cancelled dialog returns false, so the caller should not proceed to process00.
		if (!dxfToLitchiCsv0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * <p>処理の開始
	 *
	 * @param checkInfo
	 * @param otherCheckInfo
	 * @param rect3d
	 */
	public boolean process00(CheckInfo checkInfo,CheckInfo otherCheckInfo,Rect3d rect3d) {
		// Returns true even when processing stopped early; failures are only reported through
		// landReport or warning dialogs.
		runAction(checkInfo,otherCheckInfo,rect3d);
		return true;
	}

	/**
	 * 選択の処理を呼ぶ
	 *
	 * @param checkInfo
	 * @param otherCheckInfo
	 * @param rect3d
	 */
	private void runAction(CheckInfo checkInfo,CheckInfo otherCheckInfo,Rect3d rect3d) {
			process02(checkInfo,otherCheckInfo,rect3d);
	}
	
	/**
	 * 
	 * <p>選択の処理
	 *
	 * @param checkInfo
	 * @param otherCheckInfo
	 * @param rect3d
	 */
	public void process02(CheckInfo checkInfo,CheckInfo otherCheckInfo,Rect3d rect3d) {
		
		int coordSystemNum=dxfToLitchiCsv0Dialog.getCoordSystemNumber();
		landReport.report(3,"平面直角座標系 = "+coordSystemNum);
		
		//CSV保存フォルダ(任意)
		File folderCSVSave;
		String strFolderCSVSave=dxfToLitchiCsv0Dialog.getSaveCsv();
		// An empty path disables CSV output only, and the run continues. A path that does not
		// exist stops the whole run before any DXF is read.
		if (strFolderCSVSave==null||strFolderCSVSave.length()<=0) {
			folderCSVSave=null;
		} else { //指定されている
			folderCSVSave=new File(strFolderCSVSave);
			if (!folderCSVSave.exists()) {
				landReport.report(4,folderCSVSave.getAbsolutePath()+" LitchiのミッションのCSV（出力フォルダ）がありません");
				return;
			}
		}

		//KML保存フォルダ(任意)
		File folderKMLSave;
		String strFolderKMLSave=dxfToLitchiCsv0Dialog.getSaveKml();
		if (strFolderKMLSave==null||strFolderKMLSave.length()<=0) {
			folderKMLSave=null;
		} else { //指定されている
			folderKMLSave=new File(strFolderKMLSave);
			if (!folderKMLSave.exists()) {
				landReport.report(4,folderKMLSave.getAbsolutePath()+" KML（出力フォルダ）がありません");
				return;
			}

		}
			
		// False means the input path names a folder of DXF files; true means a single DXF file.
		if (!dxfToLitchiCsv0Dialog.isFileOrFolderFile()) {
			//DXFフォルダ
			String strFolder=dxfToLitchiCsv0Dialog.getOpenDxf();
			if (strFolder==null||strFolder.length()==0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません"); //※ここのみ「フォルダ」
				return;
			}
			File folder=new File(strFolder);
			if (!folder.exists()) {
				appMediator.showWarningDialog("フォルダ["+strFolder+"]がありません");
				return;
			}
			if (!folder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ["+strFolder+"]はフォルダではありません");
				return;
			}
			
			// listFiles returns null on an I/O error or for a non-directory, so both cases are
			// handled together with an empty folder.
			File[] files=folder.listFiles();
			if (files==null||files.length==0) {
				appMediator.showWarningDialog("フォルダ["+strFolder+"]にファイルがありません");
				return;
			}

			//DXFフォルダからファイルリストを作成
			landReport.report(3,"入力フォルダ "+folder.getAbsolutePath());
			// DXFFileUtil builds the list of files actually processed; an empty result ends the
			// run without a dialog.
			File[] listFile=DXFFileUtil.listupDxfFiles(folder,landReport);
			if (listFile==null||listFile.length==0) {
				return;
			}
			
			//ファイルごとに出力
			for (int ii=0;ii<listFile.length;++ii) {
				// Progress text in the inherited field, e.g. "2 / 5 b.dxf" for the second of five
				// files.
				measureString0=(ii+1)+" / "+listFile.length+" "+listFile[ii].getName();
				processDxfFile(listFile[ii],folderCSVSave,folderKMLSave,
						checkInfo,otherCheckInfo,rect3d);
				
				// Collects garbage after each file, since each DXF is fully loaded, then refreshes
				// the memory display.
				System.gc();
				appMediator.updateMemoryStatus();
			}
			
		} else {
			//DXFファイル
			
			String strFile=dxfToLitchiCsv0Dialog.getOpenDxf();
			if (strFile==null||strFile.length()==0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません"); //※ここのみ「ファイル」
				return;
			}
			File file=new File(strFile);
			if (!file.exists()) {
				appMediator.showWarningDialog("ファイル["+strFile+"]がありません");
				return;
			}
			if (!file.isFile()) {
				appMediator.showWarningDialog("ファイル["+strFile+"]はファイルではありません");
				return;
			}
			landReport.report(3,"入力ファイル "+file.getAbsolutePath());

			processDxfFile(file,folderCSVSave,folderKMLSave,
					checkInfo,otherCheckInfo,rect3d);
			
		}
	}
	
	/**
	 * 
	 * <p>DXFファイルから出力
	 *
	 * @param fileDxf
	 * @param folderCSVSave
	 * @param folderKMLSave
	 * @param checkInfo
	 * @param otherCheckInfo
	 * @param rect3d
	 */
	private void processDxfFile(File fileDxf,File folderCSVSave,File folderKMLSave,
			CheckInfo checkInfo,CheckInfo otherCheckInfo,Rect3d rect3d) {
		
		//------------------------------------
		//DXFファイル読み込み
		//------------------------------------
		
		DXFData dxfData=DXFReaderUtil.readDxfFile(fileDxf,landReport,appMediator.getLandFrame());
		// A file that cannot be read is skipped; in folder mode the loop goes on with the next
		// file.
		if (dxfData==null) {
			return;
		}
		
		landReport.reportOpen(fileDxf);
		
		//------------------------------------
		//レイヤごとに出力
		//------------------------------------
		
		DXFLayer[] dxfLayerArray=dxfData.getDxfLayer();
		if (dxfLayerArray==null) {
			ErrorLog.println("DXFToLitchiCsv0Action::process03 no dxfLayer");
			return;
		}
		
		// Each layer is written independently, so one skipped layer does not stop the others in
		// the file.
		for (int ii=0;ii<dxfLayerArray.length;++ii) {
			writeLayerOutputs(fileDxf,dxfLayerArray[ii],folderCSVSave,folderKMLSave,
					checkInfo);
		}
	}
	
	/**
	 * 
	 * <p>1つのレイヤからCSVとKMLを出力する
	 *
	 * @param fileDxf
	 * @param dxfLayer
	 * @param folderCSVSave
	 * @param folderKMLSave
	 * @param checkInfo
	 */
	private void writeLayerOutputs(File fileDxf,DXFLayer dxfLayer,File folderCSVSave,File folderKMLSave,
			CheckInfo checkInfo) {
		DXFPolyline[] dxfPolylineArray=dxfLayer.getPolylineArray();
		// Layers without polylines are skipped silently.
		if (dxfPolylineArray==null||dxfPolylineArray.length==0) {
			return;
		}
		
		String layerName=dxfLayer.getLayerName();
		
		Chk.wrt("DXFToLitchiCsv0Action::process04 layerName="+layerName+ //$NON-NLS-1$
				"dxfPolyline.length="+dxfPolylineArray.length); //$NON-NLS-1$
		
		//------------------------------------
		//レイヤ中のポリライン数を確認
		//------------------------------------
		
		if (dxfPolylineArray.length!=1) {
			// Only a layer with exactly one polyline becomes a mission; a layer with two or more
			// is reported and skipped.
			landReport.report(6,fileDxf.getName()
					+" レイヤ="+layerName
					+" ポリラインの数="+Fmt.insertComma(dxfPolylineArray.length));
			return;
		}
		
		//高度
		double altitude=dxfToLitchiCsv0Dialog.getValueAltitude();
		//速さ m/s
		double speed=dxfToLitchiCsv0Dialog.getValueSpeed();

		//ポリライン
		Polyline3d polyline3d=dxfPolylineArray[0].createPolyline3d();
		int polyline3dLength=polyline3d.size();
		double[] xx=polyline3d.getX();
		double[] yy=polyline3d.getY();
		double[] zz=polyline3d.getZ();
		
		double[] latitude=new double[polyline3dLength];
		double[] longitude=new double[polyline3dLength];
		
		
		//座標系の変換
		int coordSystemNum=dxfToLitchiCsv0Dialog.getCoordSystemNumber();
		for (int ii=0;ii<polyline3dLength;++ii) {
			// calcBL leaves its result in the static fields radianB and radianL, so they must be
			// read right after each call, before the next one.
			if (!BL2XY.calcBL(xx[ii],yy[ii],coordSystemNum)) {
				// One failed point drops the whole layer: no CSV or KML is written for it.
				ErrorLog.println("DXFToLitchiCsv0Action::process04 "
						+"cannot get BL for ii="+ii);
				
				//失敗したらこのレイヤはこれ以上処理しない
				return;
			}
			latitude[ii]=Math.toDegrees(BL2XY.radianB);
			longitude[ii]=Math.toDegrees(BL2XY.radianL);
		}
		
		//------------------------------------
		// csv出力
		//------------------------------------
		
		//固定データ
		String[] strArray=StringUtil.parseCommaToString(CSV_ROW_1);
		// Outputs are named body name, underscore, layer name, e.g. body "site" and layer "R1"
		// give site_R1.csv and site_R1.kml.
		String subname=StringUtil.getBodyName(fileDxf.getName())+"_";
		String fileName=subname+dxfLayer.getLayerName();
		
		if (folderCSVSave!=null) {
			File fileCSV=new File(folderCSVSave,fileName+".csv");
	
			//csv全体
			try (FileOutputStream fos=new FileOutputStream(fileCSV);
					BufferedOutputStream bos=new BufferedOutputStream(fos);
					PrintStream ps=new PrintStream(bos);) {
				//まず、ヘッダ1行
				ps.println(CSV_ROW_0);
				// Counts data rows, not the header, for the save report.
				int rowCount=0;
				for (int ii=0;ii<polyline3dLength;++ii) {
					String line="";
					for (int kk=0;kk<strArray.length;++kk) {
						// Columns 0-4, 38 and 39 are computed; every other index copies the
						// template field. A null field becomes an empty cell, so each row keeps
						// all its columns.
						switch (kk) {
						case 0: //緯度
							line+=Fmt.fmt(latitude[ii],DECIMAL_LENGTH_8);
							break;
						case 1: //経度
							line+=","+Fmt.fmt(longitude[ii],DECIMAL_LENGTH_8);
							break;
						case 2: //高度
							// Every waypoint gets the same altitude from the dialog; the polyline
							// Z values are not used.
							line+=","+Fmt.fmt(altitude,DECIMAL_LENGTH_3);
							break;
						case 3: //方位角
							line+=","+"0.0";
							break;
						case 4: //curvesize
							line+=","+"0.0";
							break;
						// Writes 0.0 here instead of the template's altitudemode value.
						case 38: //altitudemode
							line+=","+"0.0";
							break;
						case 39: //速さ
							line+=","+Fmt.fmt(speed,DECIMAL_LENGTH_3);
							break;
						default: //その他の欄
							line+=",";
							if (strArray[kk]!=null) {
								line+=strArray[kk];
							}
						}
						
					}
					ps.println(line);
					++rowCount;
				}
				// PrintStream hides write errors, so checkError is read after closing and turned
				// into an IOException. This reports the failure instead of a saved file.
				ps.close();
				if (ps.checkError()) {
					throw new IOException();
				}
				landReport.reportSave(fileCSV,"データ数="+Fmt.insertComma(rowCount));
			} catch (FileNotFoundException e) {
				landReport.report(4,fileCSV.getAbsolutePath()+"を保存のため開くことができません");
			} catch (IOException e) {
				landReport.report(4,fileCSV.getAbsolutePath()+"保存でエラーが発生しました");
			}
		} //folderCSVSave!=null
		
		//------------------------------------
		// KML出力
		//------------------------------------
		if (folderKMLSave!=null) {
			// KML is built from the 2D polyline and the plane coordinate system number, not from
			// the converted latitude and longitude arrays.
			File kmlFile=new File(folderKMLSave,fileName+".kml");
			KMLSaveUtil.saveKmlFile(fileName,polyline3d.createPolyline2d(),coordSystemNum,kmlFile,landReport);
		}
	}
	
}
