/*
 * Converts the polygons of one input shapefile into per-sheet outputs: a plg text file, a polygon
 * shapefile, or both. processDialog shows the dialog, and process00 then reads the input through
 * createPolygonChecker. It computes the sheets covering the polygons' bounding box, clips the
 * polygons to each sheet, pairs outer and inner rings, and writes them. The dialog field is shared
 * state: every later step reads folders, coordinate system and map level from it, so processDialog
 * must have run before process00.
 */
package ixdefen.main.shp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.vecmath.Point3d;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.TextPlacing;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;

/**
	指定したshpをplgに変換します
 */
public class SHPPolygonToPlgCsvAction extends WelraTroAction{

	private static final long serialVersionUID=1L;

	/** メニューと標題欄に表示する処理名 */
	private static final String MENU_NAME = "シェープファイルを水部のplg.txtに変換";
	/** 水部で出力するplgファイルの後ろに付ける文字列 */
	private static final String POST_OUTPUT_WATER = "_plg.txt";
	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE_2 = 2;
	
	
	/** 微小面積とみなす面積：1㎡ */
	private static final double AREA_SMALL = 1.0;

	/** ファイル指定・出力先指定のウィンドウ */
	private SHPPolygonToPlgCsvDialog shpPolygonToPlgCsvDialog;
	
	public SHPPolygonToPlgCsvAction(boolean hasLicence,AppMediator appMediator){
		super(MENU_NAME,hasLicence,appMediator);
	}

	/**
		入力・出力ファイル指定のウィンドウを表示します
		@return true:処理をする　false;処理をしない
	 */
	public boolean processDialog(){
		// The option can only switch hasLicense on; nothing here ever sets it back to false.
		if(AppOpt.isLicenseOK())hasLicense=true;

		if(!hasLicense){
			appMediator.showWarningDialog(MENU_NAME,"ライセンスが設定されていないので、出力データの一部が変化します");
		}

		super.measureInitialize();
		LandFrame landFrame=appMediator.getLandFrame();
		
		// The dialog is built once and then reused; later calls only re-initialize it, so its size
		// and position are kept.
		if(shpPolygonToPlgCsvDialog==null){
			shpPolygonToPlgCsvDialog=new SHPPolygonToPlgCsvDialog(MENU_NAME,appMediator);
			shpPolygonToPlgCsvDialog.initialize();
			shpPolygonToPlgCsvDialog.pack();
			shpPolygonToPlgCsvDialog.setLocationToCenter(landFrame);
		}else{
			shpPolygonToPlgCsvDialog.initialize();
		}

		shpPolygonToPlgCsvDialog.setVisible(true);

		// process00 reads its inputs from this same dialog afterwards, so a true result means
		// those values are ready.
		if(!shpPolygonToPlgCsvDialog.isOK())return false;
		return true;
	}

	/**
		シェープファイルのポリゴンを図郭ごとに出力します
		@return 処理ができた
	*/
	public boolean process00(CheckInfo errorInfo,CheckInfo pointInfo,Rect3d rect3d){
		// Always returns true; every failure inside is only reported through landReport or the
		// debug log.
		runProcess(errorInfo,pointInfo,rect3d);
		return true;
	}
	/**
		シェープファイルのポリゴンを図郭ごとに出力します
	*/
	private void runProcess(CheckInfo errorInfo,CheckInfo pointInfo,Rect3d rect3d){
		outputPolygons(errorInfo,pointInfo,rect3d);

		return;
	}
	

	/**
		ポリゴンを出力します
	 */
	private void outputPolygons(CheckInfo errorInfo,CheckInfo pointInfo,Rect3d rect3d){
		// フォルダを取得する
		// 水部
		String folderSearchStr=null;
		// An empty path leaves the folder null, which turns that output off. A folder that does
		// not exist is reported and also set to null, so the other output can still go ahead.
		File folderOutputWaterTxt=null;
		folderSearchStr=shpPolygonToPlgCsvDialog.getFolderOutputWaterTxt9();
		if(folderSearchStr!=null && folderSearchStr.length()>0){
			folderOutputWaterTxt=new File(folderSearchStr);
		}
		if(folderOutputWaterTxt!=null && !folderOutputWaterTxt.exists()){
			landReport.report(4,"フォルダ["+folderOutputWaterTxt+"]がありません");
			folderOutputWaterTxt=null;
		}

		File folderOutputWaterShp=null;
		folderSearchStr=shpPolygonToPlgCsvDialog.getFolderOutputWaterShp9();
		if(folderSearchStr!=null && folderSearchStr.length()>0){
			folderOutputWaterShp=new File(folderSearchStr);
		}
		if(folderOutputWaterShp!=null && !folderOutputWaterShp.exists()){
			landReport.report(4,"フォルダ["+folderOutputWaterShp+"]がありません");
			folderOutputWaterShp=null;
		}

		// The input is read only if at least one output folder is usable. A null checker covers
		// both "no output" and "read failed", and it stops all processing with a single message.
		PolygonChecker polygonChecker=(folderOutputWaterTxt==null && folderOutputWaterShp==null)
			?null:createPolygonChecker(true);
		if(polygonChecker==null){
			landReport.report(4,"水部のポリゴンが作成できません");
			return;
		}

		int coordSystem=shpPolygonToPlgCsvDialog.getCoordSystemNumber();
		int mapLevel=shpPolygonToPlgCsvDialog.getMapLevel();
		boolean mapLevel2500Four=shpPolygonToPlgCsvDialog.isMapLevel2500Four();
		// The sheet list spans the bounding box of all input polygons, so it can include sheets
		// that no polygon touches; outputSheet reports those as empty.
		Rect2d rect2d=polygonChecker.getBoundary();
		double minX=rect2d.minX;
		double minY=rect2d.minY;
		double maxX=rect2d.maxX;
		double maxY=rect2d.maxY;
	
		// 図郭の一覧を作成する
		SheetSet[] sheetSet=SheetUtil.calcSheetRect(
			coordSystem,mapLevel,mapLevel2500Four,false,
			minX,minY,maxX,maxY,landReport);
		// A null sheet list is only written to the debug log; the user gets no report.
		if(sheetSet==null){
			Chk.wrt("CSVToSheetTin0Action::process10 null sheetSet");
			return;
		}

		// water is always true from here, so only the water suffixes _plg.txt and _plg.shp are
		// produced.
		for(int ii=0;ii<sheetSet.length;ii++){
			// 水部のポリゴンを必要に応じて出力する
			outputSheet(true,sheetSet[ii].getSheetName(),sheetSet[ii].getRect2dSheet(),
				polygonChecker,folderOutputWaterTxt,folderOutputWaterShp,errorInfo,pointInfo);
		}
	}

	/**
		図郭内のポリゴンをplg.txtとshpに出力します

		@param water 水部の場合true:湛水域の場合false
		@param sheetName 図郭名
		@param rect2dSheet 図郭の枠線
		@param polygonChecker 入力ポリゴンのリポジトリ
		@param folderOutputTxt plg.txtの出力先 nullでないとき出力する
		@param folderOutputShp shpの出力先 nullでないとき出力する
		@param errorInfo エラー情報の出力用
		@param pointInfo 確認情報の出力用
	 */
	private void outputSheet(
		boolean water,
		String sheetName,
		Rect2d rect2dSheet,
		PolygonChecker polygonChecker,
		File folderOutputTxt,
		File folderOutputShp,
		CheckInfo errorInfo,
		CheckInfo pointInfo){

		LandReport landReport=appMediator.getLandReport();

		// 図郭の外周を作成する
		PolygonOutside sheetPolygonOutside=new PolygonOutside(rect2dSheet);
		// 図郭の外周の内側のポリゴンの一覧を作成する
		ArrayList polygonOutside0List=new ArrayList(1000);
		int polygonCount=polygonChecker.getPolygonByRectangle(rect2dSheet,polygonOutside0List);
		// 図郭で切ったポリゴンを作成する
		ArrayList polygonOutsideList=new ArrayList(1000);
		for(int ii=0;ii<polygonCount;ii++){
			PolygonOutside polygonOutside0=(PolygonOutside)polygonOutside0List.get(ii);
			// ポリゴンと図郭の交差部分を作成する
			Polyline3d[] polygonOutside1=
				PolygonOutsideUtil.getIntersectionSingle0(polygonOutside0,sheetPolygonOutside,false);
			// A polygon whose intersection with the sheet comes back null is skipped.
			if(polygonOutside1==null)continue;
			// ポリゴンOutside1を切り離して独立のポリゴンにする
			PolygonOutside[] polygonOutside1Array=PolygonCheckerUtil.createPolygonOutside(polygonOutside1);
			if(polygonOutside1Array==null){
				Chk.wrt("SHPPolygonToPlgCsvAction::process03 null polygonOutside1 ii="+ii);
				continue;
			}
			for(int ik=0;ik<polygonOutside1Array.length;ik++){
				// Each clipped piece keeps its source polygon's temporary object. The shapefile
				// output casts it to SHPRecord to copy attributes and to find the field
				// definitions.
				polygonOutside1Array[ik].setTemporary(polygonOutside0.getTemporary());
				polygonOutsideList.add(polygonOutside1Array[ik]);
			}
		}

		if(polygonOutsideList.isEmpty()){
			String waterString="水部";
			if(!water)waterString="湛水域";
			landReport.report(3,sheetName+"の図郭内の"+waterString+"ポリゴンはありません");
			return;
		}

		// 外周と内周の組を作成する
		PolygonOutside[] polygonOutside0=
			PolygonOutsideUtil.systemArraycopy(polygonOutsideList);
		// Groups the clipped rings into outer/inner pairs; both outputs write this paired array,
		// while polygonOutsideList still holds the unpaired pieces.
		polygonOutside0=PolygonOutsideUtil.getOutsideInsidePair(polygonOutside0);

		if(folderOutputTxt!=null){
			// PolylineをTXTに出力する
			File polylineTxtFile=new File(folderOutputTxt,sheetName.toLowerCase()+POST_OUTPUT_WATER);
			// Sets the inherited measureString1 to the file about to be saved.
			measureString1="保存 "+polylineTxtFile.getAbsolutePath();
			try{
				FileOutputStream fileOutputStream=new FileOutputStream(polylineTxtFile);
				PrintStream printStream=new PrintStream(fileOutputStream);
				writeOutsides(polygonOutside0,sheetName,printStream,polylineTxtFile,errorInfo,pointInfo);
				printStream.close();
				// PrintStream does not throw on write errors, so checkError after close turns them
				// into an IOException. On either failure the method returns, which also skips the
				// shapefile for this sheet.
				if(printStream.checkError())throw new IOException();
			}catch(FileNotFoundException exception){
				landReport.report(4,"ファイル"+polylineTxtFile.getAbsolutePath()+"を開くことができません");
				return;
			}catch(IOException exception){
				landReport.report(4,"ファイル"+polylineTxtFile.getAbsolutePath()+"の保存で何らかの問題が発生しました");
				return;
			}
		}else{
			if(folderOutputShp==null)return;
		}

		if(folderOutputShp!=null){
			// The field schema comes from the first piece's source record; this holds for all
			// pieces, since they come from the one input shapefile.
			PolygonOutside shpPolygonOutside=(PolygonOutside)polygonOutsideList.get(0);
			SHPRecord shpRecord=(SHPRecord)shpPolygonOutside.getTemporary();
			if(shpRecord==null){
				ErrorLog.println("SHPPolygonToPlgCsvAction::process03 null shpRecord");
				return;
			}
			SHPData shpData=shpRecord.getShpData();
	
			File polygonShpFile=null;
			if(water){
				// Names are built from the lower-cased sheet name; for example, sheet "AB12" gives
				// "ab12_plg.shp", and its text file is "ab12_plg.txt".
				polygonShpFile=new File(folderOutputShp,sheetName.toLowerCase()+"_plg.shp");
			}else{
				polygonShpFile=new File(folderOutputShp,sheetName.toLowerCase()+"_t_plg.shp");
			}
			measureString1="保存 "+polygonShpFile.getAbsolutePath();
	
			SHPData polygonShpData=createShpData(polygonShpFile,shpData);
	
			// One shapefile record is written per outer/inner pair, so the record count equals
			// polygonOutside0.length.
			for(int ii=0;ii<polygonOutside0.length;ii++){
				addRecord(polygonOutside0[ii],polygonShpData);
			}
	
			processSaveShp(polygonShpData,polygonShpFile);
		}
	}

	/**
		外周・内周のポリゴンの一覧をファイルに出力します
		@param polygonOutside0 外周・内周のポリゴンの一覧
		@param sheetName 図郭名
		@param printStream PolylineのTXTのストリーム
		@param polylineTxtFile Polyline3dを出力するファイル
		@param infoErrWindow エラー情報の出力用
		@param infoConfirmWindow 確認情報の出力用
	*/
	private void writeOutsides(PolygonOutside[] polygonOutside0,
		String sheetName,
		PrintStream printStream,
		File polylineTxtFile,
		CheckInfo infoErrWindow,
		CheckInfo infoConfirmWindow){

		Chk.wrt("SHPPolygonToPlgCsvAction::process04 polygonOutside0.length = "+polygonOutside0.length);

		LandReport landReport=appMediator.getLandReport();
		// Outer and inner rings share one running ID, starting at 1 and in write order. For
		// example, an outer ring with two holes followed by another outer ring gets IDs 1, 2, 3
		// and then 4.
		int recordCount=0;
		for(int ii=0;ii<polygonOutside0.length;ii++){
			PolygonOutside polygonOutside=polygonOutside0[ii];

			// 外周のポリゴンを出力する
			Polyline3d outlinePolygon3d=polygonOutside.createPolyline3d();
			Point3d insidePoint=polygonOutside.getInsidePoint();

			double area2=outlinePolygon3d.getArea2D();
			// Outer rings under 1 m² are still written; they are only listed in the error info
			// with ID 0. Inner rings are not area-checked.
			if(area2<AREA_SMALL){
				infoErrWindow.addInfo(0,
					"水部ポリゴンデータの外周 微小面積="+area2+"平方メートル"+" 図郭="+sheetName+" "+Fmt.getCoord(insidePoint,false),
					outlinePolygon3d,
					insidePoint);
			}

			// Falling back to the first point keeps writeRing from getting a null label point,
			// since it reads insidePoint.x without checking.
			if(insidePoint==null){
				// ラベル位置が計算できないときは始点を使う
				insidePoint=polygonOutside.getFirstPoint();
				infoErrWindow.addInfo(0,
					"水部ポリゴンデータの作成でラベル位置の計算ができません"+" 図郭="+sheetName+" "+Fmt.getCoord(insidePoint,false),
					outlinePolygon3d,
					insidePoint,
					outlinePolygon3d);
			}

			recordCount=recordCount+1;
			writeRing(true,recordCount,insidePoint,polygonOutside.size(),polygonOutside.getX(),polygonOutside.getY(),printStream);

			infoConfirmWindow.addInfo(recordCount,
				"水部ポリゴン "+sheetName+" ID="+recordCount+" 外周 "+ Fmt.getCoord(insidePoint,false),
				outlinePolygon3d,
				insidePoint,
				outlinePolygon3d);

			// 内周のポリゴンを出力する
			int polygonOutsideCount=polygonOutside.getInsideSize();
			for(int jj=0;jj<polygonOutsideCount;jj++){
				Polyline3d polygon3d=polygonOutside.createInsidePolyline3d(jj);

				// Inner rings get their label point from TextPlacing on their own coordinates, not
				// from the PolygonOutside.
				Point3d insideP=TextPlacing.getInsidePoint(polygon3d.size(),polygon3d.getX(),
					polygon3d.getY(),polygon3d.getZ());
				if(insideP==null){
					insideP=polygon3d.getFirstPoint();
					infoErrWindow.addInfo(0,
						"水部ポリゴンデータの作成でラベル位置の計算ができません"+" 図郭="+sheetName+" "+ Fmt.getCoord(insideP,false),
						polygon3d,
						insideP);
				}

				recordCount=recordCount+1;
				writeRing(false,recordCount,insideP,polygon3d.size(),polygon3d.getX(),polygon3d.getY(),printStream);

				infoConfirmWindow.addInfo(recordCount,
					"水部ポリゴン "+sheetName+" ID="+recordCount+" 内周 "+ Fmt.getCoord(insideP,false),
					polygon3d,
					insideP,
					polygon3d);
			}
		}

		// A final "end" closes the file after the per-ring "end" lines. The save is reported only
		// if the stream has seen no error so far.
		printStream.println("end");
		if(!printStream.checkError())landReport.reportSave(polylineTxtFile,"ポリゴン数="+recordCount);
	}

	/**
		ポリゴンをファイルに出力します
		外周は逆順に、内周は順に座標を出力します
		@param outline 外周の場合true　内周の場合false
		@param pointNumber ポイントファイルに出力する点番号
		@param insidePoint ポイントファイルにラベルを出力する箇所
		@param pointSize ポイント数
		@param pointsX Ｘ座標の配列
		@param pointsY Ｙ座標の配列
		@param printStream PolylineのTXTのストリーム
	*/
	private void writeRing(boolean outline,
		int pointNumber,Point3d insidePoint,
		int pointSize,double[] pointsX,double[] pointsY,
		PrintStream printStream){

		// ポイントを作成して出力する

		printStream.println(
			pointNumber+","+
			Fmt.fmt(insidePoint.x,DECIMAL_PLACE_2)+","+
			Fmt.fmt(insidePoint.y,DECIMAL_PLACE_2));

		// ポリゴンの座標を出力する
		double outlineX=0;
		double outlineY=0;
		// The block is a label line "id,x,y", then one "x,y" line per vertex with two decimals,
		// then "end". Outer rings are written last vertex first and inner rings in stored order;
		// for example, an outer ring A,B,C,A is written A,C,B,A.
		if(outline){
			for(int ii=pointSize-1;ii>=0;ii--){
				outlineX=pointsX[ii];
				outlineY=pointsY[ii];
				printStream.println(
					Fmt.fmt(outlineX,DECIMAL_PLACE_2)+","+
					Fmt.fmt(outlineY,DECIMAL_PLACE_2));
			}
		}else{
			for(int ii=0;ii<pointSize;ii++){
				outlineX=pointsX[ii];
				outlineY=pointsY[ii];
				printStream.println(
					Fmt.fmt(outlineX,DECIMAL_PLACE_2)+","+
					Fmt.fmt(outlineY,DECIMAL_PLACE_2));
			}
		}
		printStream.println("end");
	}
	
	/**
		ポリゴンからSHPデータを作成する
		@param polygonOutsidePair ポリゴンの一覧
		@param polygonShpData SHPデータに入れる
	 */
	private void addRecord(PolygonOutside polygonOutsidePair,SHPData polygonShpData){
	
		// The record is created by the output SHPData but joins it only through addRecord below.
		SHPRecord shpNewRecord=polygonShpData.createNewRecord();
		SHPRecord shpExistRecord=(SHPRecord)polygonOutsidePair.getTemporary();
		// Attributes are copied only when a source record is attached; otherwise the new record
		// keeps whatever createNewRecord gave it.
		if(shpExistRecord!=null){
			shpNewRecord.copyAttribute(shpExistRecord);
		}
		Polyline3d[] polyline3dArray=polygonOutsidePair.getPolyline3dAll();
		for(int kk=0;kk<polyline3dArray.length;kk++){
			// Each ring is cloned before being reversed, so the PolygonOutside used for the text
			// output is left untouched. Unlike the text file, every ring is reversed here, outer
			// and inner alike.
			Polyline3d polyline3d=(Polyline3d)polyline3dArray[kk].clone();
			polyline3d.reverse();
			SHPPolyline shpElement=new SHPPolyline(polyline3d,false,true,shpNewRecord);
			shpNewRecord.addElement(shpElement);
		}
		polygonShpData.addRecord(shpNewRecord);
		// The record number is the data size after adding, so records are numbered 1..n in the
		// order they were added.
		shpNewRecord.setRecordNumber(polygonShpData.size());

	}

	/**
		作成するSHPデータを設定します
		SHPを作成する元のSHPデータからコピーします

		@param outputShpFile 出力するSHPファイル
		@param existShpData 元のSHPデータ
	*/
	private SHPData createShpData(File outputShpFile,SHPData existShpData){
		LandReport landReport=appMediator.getLandReport();
		DBFData existDbfData=existShpData.getDbfData();
		String[] fieldNameOrg=existDbfData.getFieldNames();
		char[] fieldTypeOrg=existDbfData.getFieldType();
		int[] fieldLengthOrg=existDbfData.getFieldLength();
		int[] decimalLengthOrg=existDbfData.getDecimalLength();
		int[] workAreaIDOrg=existDbfData.getWorkAreaID();
		int[] mdxFieldOrg=existDbfData.getMdxField();

		// The schema is copied element by element into new arrays, so the output's field
		// definitions are separate arrays from the input DBF's. All six arrays are sized by the
		// field-name count.
		String[] fieldName=new String[fieldNameOrg.length];
		char[] fieldType=new char[fieldNameOrg.length];
		int[] fieldLength=new int[fieldNameOrg.length];
		int[] decimalLength=new int[fieldNameOrg.length];
		int[] workAreaID=new int[fieldNameOrg.length];
		int[] mdxField=new int[fieldNameOrg.length];

		for(int ii=0;ii<fieldNameOrg.length;ii++){
			fieldName[ii]=fieldNameOrg[ii];
			fieldType[ii]=fieldTypeOrg[ii];
			fieldLength[ii]=fieldLengthOrg[ii];
			decimalLength[ii]=decimalLengthOrg[ii];
			workAreaID[ii]=workAreaIDOrg[ii];
			mdxField[ii]=mdxFieldOrg[ii];
		}

		// 5はポリゴンのシェープタイプ
		SHPData shpData=new SHPData(SHPData.SHAPE_TYPE_5_POLYGON,outputShpFile.getName(),
			outputShpFile.getAbsolutePath(),
			fieldName,fieldType,fieldLength,decimalLength,
			workAreaID,mdxField,landReport);
		// Called before any record is added through addRecord.
		shpData.setEditable();

		return shpData;
	}

	/**
		SHPデータをファイルに保存します

		@param shpData 保存するSHPデータ
		@param shpFile 保存先ファイル
	*/
	private void processSaveShp(SHPData shpData,File shpFile){

		boolean appendDemo=false;
		// Without a license the writer is called with appendDemo set to true.
		if(!hasLicense)appendDemo=true;

		boolean writeShpFileOK=SHPWriteUtil.writeShpFile(shpData,shpFile,landReport,
			"レコード数="+shpData.getRecordSize(),appendDemo);
		if(writeShpFileOK){
			// The .prj is written only after the shapefile itself was saved, using the coordinate
			// system number chosen in the dialog.
			int coordSystem=shpPolygonToPlgCsvDialog.getCoordSystemNumber();
			// シェープファイルの座標系を表す
			PRJWriter.writePrjFile(shpFile.getAbsolutePath(),coordSystem,landReport);

		}
	}

	/**
		入力のシェープファイルからPolygonCheckerを作成します
		@param water 水部の場合true 湛水域の場合false
		@return 入力ポリゴンのPolygonChecker
	 */
	private PolygonChecker createPolygonChecker(boolean water){
		LandReport landReport=appMediator.getLandReport();

		// 入力ファイルを読み込む
		String inputShpFileName=shpPolygonToPlgCsvDialog.getShpWater9999();

		// A missing file name is reported at level 3; a missing, unreadable or empty file is
		// reported at level 4.
		if(inputShpFileName==null || inputShpFileName.length()==0){
			landReport.report(3,"入力のシェープファイルが指定されていません");
			return null;
		}
		File inputShpFile=new File(inputShpFileName);
		if(!inputShpFile.exists()){
			landReport.report(4,"ファイル["+inputShpFileName+"]がありません");
			return null;
		}
		
		// 入力のシェープファイルを読み込む
		SHPData shpDataExit=SHPReadAction.readShpFile(inputShpFile,appMediator);
		if(shpDataExit==null){
			landReport.report(4,"ファイル["+inputShpFileName+"]が読み込めません");
			return null;
		}

		SHPPolyline[] polylineArray=shpDataExit.getPolylineArray();
		// A null polyline array is treated as a file with no records.
		if(polylineArray==null){
			landReport.report(4,
				"ファイル["+inputShpFileName+"]にはレコードがありません");
			return null;
		}
		
		// エラーチェックができるPolyline3dの配列に直す
		ArrayList resultList=new ArrayList(polylineArray.length);
		for(int ii=0;ii<polylineArray.length;ii++){
			Polyline3d polyline3d=polylineArray[ii].createPolyline3d();
			// Repeated points are removed before the closure test, so that test runs on the
			// cleaned ring.
			polyline3d.removeSamePoint();
			// 閉じていないポリゴンは始点を追加して閉じる
			if(!polyline3d.isClosedStrict()){
				Point3d point0=polyline3d.getFirstPoint();
				polyline3d.add(point0);
				landReport.report(4,
					shpDataExit.getFileName()+"に閉じていないポリゴンがあります "+Fmt.getCoord(point0,false));
			}
			// The source SHPRecord is carried along with each ring, which is how attributes can
			// later be copied into the clipped output records.
			Polyline3s polyline3sNew=new Polyline3s(polyline3d,polylineArray[ii].getShpRecord());
			resultList.add(polyline3sNew);
		}

		// ポリゴンに一括りで処理するクラスをつくる
		boolean closed=false;
		boolean errorToLandReport=true;
		// The rings are passed with closed=false, and errors go to landReport.
		PolygonChecker polygonChecker=PolygonCheckerUtil.createPolygonChecker(
			resultList,closed,errorToLandReport,null);

		return polygonChecker;
	}


}
