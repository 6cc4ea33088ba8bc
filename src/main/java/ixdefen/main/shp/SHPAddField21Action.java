/*
 * Adds chosen numeric fields from a reference polygon shapefile to target polygon shapefiles. For
 * each live target record, the value is the mean of the values from reference polygons that
 * overlap it. Target files in the dialog's folder are paired by name, ignoring case, with
 * reference files, and process00 passes control down through process01 to process07. The reference
 * bounding boxes are indexed in a RectChecker. The temporary slot of each record is shared working
 * state: target records hold a DataSet of running totals, and reference records hold cached,
 * scaled outlines. The dialog must first be built by processDialog or processDialogForBatch,
 * because every later step reads its folders and field names from it.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/** 重なる参照ポリゴンのフィールド値の平均をシェープのフィールドとして追加する */
public class SHPAddField21Action extends WelraTroAction {
	/** serialVersionUID */
	private static final long serialVersionUID =1;
	//========================================================================================
	/** メニュー種別 */
	private static final String MENU_NAME="シェープにフィールドを追加(ポリゴンとポリゴンのフィールド値平均2)";
	/** 重なりとみなす面積の比率の下限 */
	private static final double RATIO_AREA_0_DOT_001=0.01;
	//========================================================================================
	/** フィールドを追加するダイアログ */
	private SHPAddField21Dialog shpAddField21Dialog;
	//========================================================================================
	/** コンストラクタ */
	public SHPAddField21Action(boolean hasLicense,AppMediator appMediator) {
		super(MENU_NAME,hasLicense,appMediator);
	}//
	//========================================================================================
	/** ライセンス有無をチェック */
	private void processCheckLicense(){
		// Sets hasLicense only to true and never clears it, so a licence granted once stays in
		// force for later calls.
		if(OptOpt.option_fukken_co_jp_20190201()){//オプション設定があれば無条件
			hasLicense=true;
		}//
		
		if(AppOpt.isLicenseOK()){//ライセンスが有効なら
			hasLicense=true;
		}//
	}//
	/**
	  ダイアログを表示
	 */
	@Override
	public boolean processDialog(){
		//ライセンスの有無をチェック
		processCheckLicense();
		
		//ライセンス有無をチェック
		if(!hasLicense){
			// Only a warning is shown here; the caller still gets the dialog result and processing
			// is not blocked.
			appMediator.showWarningDialog(
			  menuName
			 ,"ライセンスがないので、一部のデータを改変します");
		}//
		
		//クラス名
		String className=Util.getClassName();
		//フレーム
		LandFrame landFrame=appMediator.getLandFrame();
		
		// The dialog is built, packed and centred only on the first call; later calls
		// re-initialize the same instance and keep its position.
		if(shpAddField21Dialog==null){
			//ダイアログを初期化
			shpAddField21Dialog=new SHPAddField21Dialog(
			  MENU_NAME
			 ,className
			 ,null
			 ,appMediator);
			shpAddField21Dialog.initialize();
			shpAddField21Dialog.pack();
			//ダイアログをメインフレームに対して中央に表示
			shpAddField21Dialog.setLocationToCenter(landFrame);
		}else{
			//ダイアログを表示
			shpAddField21Dialog.initialize();
		}//
		shpAddField21Dialog.setVisible(true);
		
		// Returns whether the user confirmed the dialog; closing it any other way yields false.
		if(!shpAddField21Dialog.isOK()){
			return false;
		}//
		return true;
	}//
	
	/** バッチ処理用のダイアログを表示 */
	public void processDialogForBatch(File initFile,Reportable landReport){
		//ライセンスの有無をチェック
		processCheckLicense();
		
		//クラス名
		String className=Util.getClassName();
		//フレーム
		LandFrame landFrame=appMediator.getLandFrame();
		
		// Unlike processDialog, this batch variant never shows the dialog and shows no licence
		// warning. The init file is loaded at construction or, on reuse, through
		// updateIni(true,initFile) before initialize.
		if(shpAddField21Dialog==null){
			//ダイアログを初期化
			shpAddField21Dialog=new SHPAddField21Dialog(
			  MENU_NAME
			 ,className
			 ,initFile
			 ,appMediator);
			shpAddField21Dialog.initialize();
			shpAddField21Dialog.pack();
			//ダイアログをメインフレームに対して中央に表示
			shpAddField21Dialog.setLocationToCenter(landFrame);
		}else{
			//IniをアップデイトするようにInitialize処理に指示
			shpAddField21Dialog.updateIni(true,initFile);
			//ダイアログを再度初期化
			shpAddField21Dialog.initialize();
		}//
	}//
	
	/** (メイン) */
	@Override
	public boolean process00(
	  CheckInfo		checkInfoTar
	 ,CheckInfo		checkInfoRef
	 ,Rect3d		bounds
	 ,GeoStateEdit geoStateEdit){
		//フィールド追加
		process01(
		  checkInfoTar
		 ,checkInfoRef
		 ,bounds
		);
		// Returns true whatever happens below; missing folders, files or fields are reported to
		// landReport and not signalled to the caller.
		return true;
	}//
	
	/** ライセンスを確認してフィールド追加 */
	public void process01(
	  CheckInfo		checkInfoTar
	 ,CheckInfo		checkInfoRef
	 ,Rect3d		bounds
	){
		// A missing licence is reported at level 4, but the work still goes ahead.
		if(!hasLicense){
			landReport.report(
			  4
			 ,menuName+" - ライセンスが設定されていません");
		}//
		
		process02(
		  checkInfoTar
		 ,checkInfoRef
		 ,bounds
		);
	}//
	
	/** 追加するフィールド名を報告 */
	private void process02(
	  CheckInfo		checkInfoTar
	 ,CheckInfo		checkInfoRef
	 ,Rect3d		bounds
	){
		// The same field-name array is read again in process04 and process05, so those checks rely
		// on the dialog returning it unchanged during a run.
		String[] fieldNameOpenRef=shpAddField21Dialog.getFieldNameOpenRef();
		if(fieldNameOpenRef==null){
			ErrorLog.println("SHPAddField21Action::process03 fieldNameAttention is null");
			return;
		}//
		
		landReport.report(
		  3
		 ,"参照のシェープファイルのフィールド名(対象に追加するフィールド名）");
		
		for(int ii=0;ii<fieldNameOpenRef.length;ii++){
			landReport.report(
			  3
			 ,(" "+fieldNameOpenRef[ii]));
		}//
		
		process03(
		  checkInfoTar
		 ,checkInfoRef
		 ,bounds
		);
	}//
	
	/** 対象と参照のフォルダのシェープファイルを処理 */
	private void process03(
	  CheckInfo		checkInfoTar
	 ,CheckInfo		checkInfoRef
	 ,Rect3d		bounds
	){
		//------------------------------------------------------------
		//対象のフォルダ
		//------------------------------------------------------------
		//入力フォルダ
		String openShpTar=shpAddField21Dialog.getOpenShpTar();
		//入力フォルダ
		File openFolderTar=new File(openShpTar);
		
		// Each missing folder or empty save path below stops the whole run before any file is
		// read.
		if(!openFolderTar.exists()){
			landReport.report(
			  4
			 ,openFolderTar.getAbsolutePath()
			   +" 対象のフォルダがありません");
			return;
		}//
		
		//シェープファイルのリスト
		File[] fileArrayTar=SHPUtil.listupShpFiles(openFolderTar,landReport);
		
		// A null list from listupShpFiles ends the run; any message is left to listupShpFiles,
		// which receives landReport.
		if(fileArrayTar==null){
			return;
		}//
		
		//------------------------------------------------------------
		//計算の参照とするフォルダ
		//------------------------------------------------------------
		//入力フォルダ
		String openShpRef=shpAddField21Dialog.getOpenShpRef();
		//入力フォルダ
		File openFolderRef=new File(openShpRef);
		
		if(!openFolderRef.exists()){
			landReport.report(
			  4
			 ,openFolderRef.getAbsolutePath()
			   +" 対象のフォルダがありません");
			return;
		}//
		
		//シェープファイルのリスト
		File[] fileArrayRef=SHPUtil.listupShpFiles(openFolderRef,landReport);
		
		if(fileArrayRef==null){
			return;
		}//
		
		//------------------------------------------------------------
		//保存するフォルダ
		//------------------------------------------------------------
		String saveShpTar=shpAddField21Dialog.getSaveShpTar();
		
		if(saveShpTar==null||saveShpTar.length()==0){
			landReport.report(
			  4
			 ,"保存するシェープファイルのフォルダが指定されていません");
			return;
		}//
		
		
		File saveFolderTar=new File(saveShpTar);
		
		if(!saveFolderTar.exists()){
			landReport.report(
			  4
			 ,saveFolderTar.getAbsolutePath()
			   +" 保存先のフォルダがありません");
			return;
		}//
		
		//------------------------------------------------------------
		//メイン処理
		//------------------------------------------------------------
		for(int ii=0;ii<fileArrayTar.length;ii++){
			
			
			//ログメッセージ
			measureString0
			 =(String.valueOf(ii+1)
			   +" / "
			   +fileArrayTar.length
			   +" "
			   +fileArrayTar[ii].getName());
			
			//対象ファイル名
			String fileNameTar=fileArrayTar[ii].getName();
			//参照ファイル
			File referenceShpFile=null;
			
			// Names are compared ignoring case, so a target "Area.SHP" pairs with a reference
			// "area.shp". The output is written as the target's base name plus ".shp" in the save
			// folder.
			for(int jj=0;jj<fileArrayRef.length;jj++){
				
				//参照ファイル名
				String fileNameRef=fileArrayRef[jj].getName();
				
				//ファイル名の比較
				if(fileNameRef.compareToIgnoreCase(fileNameTar)==0){
					//ファイル名が一致
					
					//対象ファイルの名前部分
					String fileNameBody=StringUtil.getBodyName(fileArrayTar[ii].getName());
					//保存先ファイル名
					File saveFileTar=new File(saveFolderTar,(fileNameBody+".shp"));
					
					
					//進捗管理
					consecutiveChecked=0;
					// The inherited progress counters are reset before each target/reference pair
					// is processed.
					consecutiveConfirm=0;
					
					//メインの精査
					process04(
					  fileArrayTar[ii]
					 ,fileArrayRef[jj]
					 ,saveFileTar
					 ,checkInfoTar
					 ,bounds);
					
					referenceShpFile=fileArrayRef[jj];
					
					// Setting jj to the array length ends the inner loop, so only the first
					// matching reference file is used.
					jj=fileArrayRef.length;
				}//
			}//for(int jj
			
			//見つからなかった
			if(referenceShpFile==null){
				landReport.report(
				  4
				 ,fileArrayTar[ii].getAbsolutePath()
				   +" 対応する参照のシェープファイルがありません");
			}//
			
			//キャンセルボタンが押された
			if(measureCanceled){
				// Cancel is checked only after each target file finishes, so the current file runs
				// to the end of process04 first.
				return;
			}//
			
		}//for(int ii
		
	}//
	
	
	/** 
	  メイン処理
	  @param fileShpTar 対象ファイル
	  @param fileShpRef 参照ファイル
	  @param fileSaveTar 保存先ファイル
	 */
	private void process04(
	  File			fileShpTar
	 ,File			fileShpRef
	 ,File			fileSaveTar
	 ,CheckInfo		checkInfoTar
	 ,Rect3d		bounds
	){
		//精査ファイル
		measureString1="リード "+fileShpTar.getAbsolutePath();
		//読み込み
		SHPData shpDataTar=SHPReadAction.readShpFile(
		  fileShpTar
		 ,appMediator
		);
		//ポインタ検査
		if(shpDataTar==null){
			return;
		}//
		
		//ポリゴンの対象チェック
		if(!shpDataTar.isPolygon()){
			landReport.report(
			  4
			 ,fileShpTar.getAbsolutePath()
			   +"はポリゴンのシェープファイルではありません");
			return;
		}//
		
		landReport.report(
		  3
		 ,fileShpTar.getName()
		   +" レコード数="
		   +Fmt.insertComma(shpDataTar.getRecordSize()));
		
		// After the record count is shown, the shared bounds grow by this target's box even if a
		// later check stops this file. The target's coordinate kind is guessed from its file
		// rectangle.
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		//------------------------------------------------------------
		//全ファイルの範囲を拡張
		//------------------------------------------------------------
		//範囲を拡張
		bounds.expand(shpDataTar.getBoundingBox());
		
		//ファイルの範囲
		Rect2d rectAutoTar=shpDataTar.getFileRect();
		//経緯度座標か
		boolean mayBeBlTar=DecimalLatitudeAndLongitude.mayBeBl(
		  rectAutoTar.minX,rectAutoTar.minY
		 ,rectAutoTar.maxX,rectAutoTar.maxY);
		
		landReport.report(
		  3
		 ,fileShpTar.getName()
		   +" 対象のシェープファイルのXY座標 "
		   +(mayBeBlTar
		     ?"十進緯度経度"
		     :"平面直角座標系"));
		
		//精査ファイル
		measureString1="リード "+fileShpRef.getAbsolutePath();
		//読み込み
		SHPData shpDataRef=SHPReadAction.readShpFile(
		  fileShpRef
		 ,appMediator
		);
		//ポインタ検査
		if(shpDataRef==null){
			return;
		}//
		
		//ポリゴンの対象チェック
		if(!shpDataRef.isPolygon()){
			landReport.report(
			  4
			 ,fileShpRef.getAbsolutePath()
			   +"はポリゴンのシェープファイルではありません");
			return;
		}//
		
		landReport.report(
		  3
		 ,fileShpRef.getName()
		   +" レコード数="
		   +Fmt.insertComma(shpDataRef.getRecordSize()));
		
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		
		//追加のフィールド名
		String[] fieldNameArray=shpAddField21Dialog.getFieldNameOpenRef();
		
		//チェック
		boolean allFound=true;
		
		// Every missing field is reported before returning, so one run lists all of them.
		for(int ii=0;ii<fieldNameArray.length;ii++){
			
			//DBFに存在するか
			boolean found=shpDataRef.hasFieldName(fieldNameArray[ii]);
			
			//存在なし
			if(!found){
				landReport.report(
				  4
				 ,fileShpRef.getAbsolutePath()
				   +" フィールド「"
				   +fieldNameArray[ii]
				   +"」がありません");
				allFound=false;
			}//
		}//
		
		if(!allFound){
			return;
		}//
		
		//ファイルの範囲
		Rect2d rectAutoRef=shpDataRef.getFileRect();
		//経緯度座標か
		boolean mayBeBlRef=DecimalLatitudeAndLongitude.mayBeBl(
		  rectAutoRef.minX,rectAutoRef.minY
		 ,rectAutoRef.maxX,rectAutoRef.maxY);
		
		landReport.report(
		  3
		 ,fileShpRef.getName()
		   +" 参照のシェープファイルのXY座標 "
		   +(mayBeBlRef
		     ?"十進緯度経度"
		     :"平面直角座標系"));
		
		//------------------------------------------------------------
		//座標系が同じか確認
		//------------------------------------------------------------
		if(mayBeBlTar!=mayBeBlRef){
			
			// A mismatch between the two coordinate kinds is only a level-6 warning, and
			// processing continues.
			landReport.report(
			  6
			 ,"対象と参照の座標系が異なる恐れがあります");
			
			appMediator.showReportLastRow();
		}//
		
		appMediator.showReportLastRow();
		
		//参照の矩形検索を作成
		RectChecker rectChecker=createRectChecker(
		  shpDataRef
		 ,mayBeBlRef);
		
		// createRectChecker returns null when the reference has no live records; it has already
		// reported this.
		if(rectChecker==null){
			return;
		}//
		
		//メイン処理
		boolean changed=process05(
		  shpDataTar
		 ,shpDataRef
		 ,rectChecker
		 ,mayBeBlTar
		 ,checkInfoTar
		);
		
		//キャンセルボタンが押された
		if(measureCanceled){
			// After a cancel nothing is written. Otherwise the output is saved only when some
			// value was set and live shapes remain, with !hasLicense passed to the writer. The
			// .prj is copied only if the write succeeded.
			return;
		}//
		
		//------------------------------------------------------------
		//修正があるか
		//------------------------------------------------------------
		if(changed){
			
			//有効なシェープがある
			if(shpDataTar.hasAliveShape()){
				
				//有効なレコード数
				int aliveRecordCount=shpDataTar.getRecordCountAlive();
				
				
				//シェープを保存
				boolean ok=SHPWriteUtil.writeShpFile(
				  shpDataTar
				 ,fileSaveTar
				 ,landReport
				 ,("レコード数="+Fmt.insertComma(aliveRecordCount))
				 ,(!hasLicense));
				
				//成功
				if(ok){
					//prjを一緒にコピー
					PRJWriter.copyPrjFile(fileShpTar,fileSaveTar,landReport);
				}//
			}//
			
		}//
	}//
	/**
	  追加するフィールドが対象に無いことを確認して属性値を追加
	  @return 属性値が設定されたか
	 */
	private boolean process05(
	  SHPData				shpDataTar
	 ,SHPData				shpDataRef
	 ,RectChecker			rectChecker
	 ,boolean				mayBeBl
	 ,CheckInfo				checkInfoTar
	){
		//追加するフィールドが対象に存在しなければ続行
		boolean reportContinue=true;
		
		//追加のフィールド名
		String[] fieldNameArray=shpAddField21Dialog.getFieldNameOpenRef();
		
		// All existing duplicates are reported before giving up, and the target is then left
		// unmodified.
		for(int ii=0;ii<fieldNameArray.length;ii++){
			//対象のフィールドが存在
			boolean found=shpDataTar.hasFieldName(fieldNameArray[ii]);
			//存在
			if(found){
				landReport.report(
				  4
				 ,shpDataTar.getFileName()
				   +" 既にフィールド「"
				   +fieldNameArray[ii]
				   +"」があります");
				reportContinue=false;
			}//
		}//
		
		//追加のフィールドが存在
		if(!reportContinue){
			return false;
		}//
		
		
		//処理
		return process06(
		  shpDataTar
		 ,shpDataRef
		 ,rectChecker
		 ,mayBeBl
		 ,fieldNameArray
		 ,checkInfoTar
		);
	}//
	
	/** メイン処理 */
	private boolean process06(
	  SHPData				shpDataTar
	 ,SHPData				shpDataRef
	 ,RectChecker			rectChecker
	 ,boolean				mayBeBl
	 ,String[]				fieldNameArray
	 ,CheckInfo				checkInfoTar
	){
		//対象のレコードの配列
		SHPRecord[] shpRecordArrayTar=shpDataTar.getRecordArrayAlive();
		//対象のレコードの配列
		if(shpRecordArrayTar==null){
			// The method returns false when there are no live target records, so nothing is saved
			// for that file.
			return false;
		}//
		
		//ワークを創出
		for(int ii=0;ii<shpRecordArrayTar.length;ii++){
			// Every live target record gets an empty DataSet before any overlap search, so the
			// later loops can cast getTemporary without a null check.
			DataSet dataSet=new DataSet(fieldNameArray.length);
			//ワークを入れる
			shpRecordArrayTar[ii].setTemporary(dataSet);
		}//
		
		for(int ii=0;ii<shpRecordArrayTar.length;ii++){
			//ログメッセージ
			measureString1
			 ="重なりを調べる "
			   +Fmt.insertComma(ii+1)
			   +" / "
			   +Fmt.insertComma(shpRecordArrayTar.length);
			
			//有効なデータがあるか
			if(shpRecordArrayTar[ii].hasAliveElem()){
				
				//重なる参照の属性値を集計
				process07(
				  ii
				 ,shpRecordArrayTar[ii]
				 ,rectChecker
				 ,mayBeBl
				 ,fieldNameArray
				 ,checkInfoTar
				);
				
				//キャンセルボタンが押された
				if(measureCanceled){
					// Breaking here still lets the fields be appended and any totals so far be
					// written back; process04 then sees measureCanceled and skips saving.
					break;
				}//
				
				//たまにメモリのステータスを出す
				if((ii%10)==0){
					appMediator.updateMemoryStatus();
				}//
			}//
		}//for(int ii
		
		//最大値を求める
		//最大平均値
		double[] maxAverage=new double[fieldNameArray.length];
		
		// maxAverage starts at 0, so a field whose averages are all negative keeps a maximum of 0
		// when sizing.
		for(int ii=0;ii<shpRecordArrayTar.length;ii++){
			DataSet dataSet=(DataSet)shpRecordArrayTar[ii].getTemporary();
			
			//算術平均値を検査
			for(int jj=0;jj<fieldNameArray.length;jj++){
				double average=dataSet.getValueAverage(jj);
				if(average>maxAverage[jj]){
					maxAverage[jj]=average;
				}//
			}//
		}//
		
		//整数部分の長さ最大値
		int[] integerPartLength=new int[maxAverage.length];
		//整数部分の長さ最大値
		for(int ii=0;ii<maxAverage.length;ii++){
			// The field length grows when needed: if the integer part length here is 4 and the
			// reference field has 2 decimals and length 6, then 4+1+2=7 replaces 6. The width and
			// decimals come from the reference DBF (dbfDataTar holds shpDataRef's data).
			integerPartLength[ii]=DBFDataUtil.getIntegerPartLength(maxAverage[ii]);
		}//
		
		//参照値のDBF
		DBFData dbfDataTar=shpDataRef.getDbfData();
		
		//フィールド長を調べる
		for(int ii=0;ii<fieldNameArray.length;ii++){
			//参照値のフィールド長
			int fieldLength=dbfDataTar.getFieldLength(fieldNameArray[ii]);
			//参照値の小数点フィールド長
			int decimalLength=dbfDataTar.getDecimalLength(fieldNameArray[ii]);
			
			//整数部分＋１＋小数部分
			int maxLength=integerPartLength[ii]+1+decimalLength;
			
			//さらなる長さが必要
			if(maxLength>fieldLength){
				
				//フィールド長を合せる
				landReport.report(
				  3
				 ,"フィールド「"+fieldNameArray[ii]
				   +"」のフィールド長を"+fieldLength
				   +"から"+maxLength+"に増やします");
				
				//フィールド長をあわせる
				fieldLength=maxLength;
			}//
			
			//フィールドを追加
			shpDataTar.appendAttribute(
			  fieldNameArray[ii]
			 ,'N'//double
			 ,fieldLength
			 ,decimalLength
			 ,null
			);
		}//for(int ii
		
		//属性値を設定したか
		boolean subtracted=false;
		
		//属性値を統合
		for(int ii=0;ii<shpRecordArrayTar.length;ii++){
			
			// Each live record got a DataSet above, so this is non-null for every record in the
			// array.
			DataSet dataSet=(DataSet)shpRecordArrayTar[ii].getTemporary();
			
			//属性値を調べる
			if(dataSet!=null){
				//算術平均値を検査
				for(int jj=0;jj<fieldNameArray.length;jj++){
					
					// Values are written only for fields that received at least one overlap; other
					// records keep what appendAttribute set, with null passed as its last
					// argument.
					if(dataSet.getCounter(jj)>0){
						//算術平均値
						double average=dataSet.getValueAverage(jj);
						
						shpRecordArrayTar[ii].setAttributeDouble(fieldNameArray[jj],average);
						subtracted=true;
					}//
				}//
			}//
		}//for(int ii
		
		//たまにメモリのステータスを出す
		appMediator.updateMemoryStatus();
		
		// The method returns true if any record received any value; this alone decides whether
		// process04 saves the file.
		return subtracted;
	}//
	
	/** 対象レコードに重なる参照レコードの属性値を集計 */
	private boolean process07(
	  int				indexTar
	 ,SHPRecord			shpRecordTar
	 ,RectChecker		rectChecker
	 ,boolean			mayBeBl
	 ,String[]			fieldNameArray
	 ,CheckInfo			checkInfoTar
	){
		//対象の矩形
		Rect2d rectTar=(Rect2d)shpRecordTar.getBoundingBox().clone();
		
		// For decimal latitude/longitude, the box and outline are multiplied by 100000 so they
		// match the scaled reference index. That index was scaled with the reference file's flag,
		// while the flag applied here is the target's.
		if(mayBeBl){
			//座標を100000倍する
			rectTar.scale(100000.0);
		}
		
		//多角形Aと枠が交差するすべての枠をリストに置き換え
		ArrayList rectHitList=new ArrayList(1000);
		
		// The RectChecker fills rectHitList with Rect2s entries whose boxes meet rectTar; each
		// entry's source is the reference SHPRecord registered in createRectChecker.
		int rectCount=rectChecker.getRectByRectangle(
		  rectTar
		 ,rectHitList
		);
		
		//当たらなかった
		if(rectCount==0){
			// The method returns false when no reference box meets the target box; the caller
			// ignores this result.
			return false;
		}//
		
		//アウトラインの配列を取得
		PolygonOutside[] polygonOutsideTar=shpRecordTar.createPolygonOutside();
		
		//ポインタ検査
		if(polygonOutsideTar==null){
			ErrorLog.println(
			  "SHPAddField21Action::process07 index="+indexTar
			 +" polygonOutsideTar is null");
			return false;
		}//
		
		if(mayBeBl){
			//座標を100000倍する
			PolygonOutsideUtil.scaleXY(polygonOutsideTar,100000.0);
		}
		
		//対象ファイルのカウンター
		int counter=0;
		//ログメッセージ
		measureCountAll=rectCount;
		
		// measureCountAll and measureCountCurrent report progress through the hit list for this
		// one target record.
		for(int indexRef=0;indexRef<rectCount;indexRef++){
			//ログメッセージ
			measureCountCurrent=indexRef;
			
			//リストからレコードを取得
			Rect2s rectFromList=(Rect2s)rectHitList.get(indexRef);
			//リストからレコードを取得
			SHPRecord shpRecordRef=(SHPRecord)rectFromList.getSource();
			
			//アウトラインを取得
			PolygonOutside[] polygonOutsideRef=(PolygonOutside[])shpRecordRef.getTemporary();
			
			//一時ワークが存在しないか
			if(polygonOutsideRef==null){
				
				//アウトラインを新規作成
				polygonOutsideRef=shpRecordRef.createPolygonOutside();
				
				// Each reference outline is built, scaled and stripped of zero-area rings once,
				// then cached in the record's temporary slot for later target records. A failure
				// is not cached, so it is retried next time.
				if(polygonOutsideRef!=null){
					
					if(mayBeBl){
						//座標を100000倍する
						PolygonOutsideUtil.scaleXY(polygonOutsideRef,100000.0);
					}//
					
					//０面積を除外
					polygonOutsideRef=PolygonOutsideUtil.removeAreaZero(polygonOutsideRef);
					
					//成功
					if(polygonOutsideRef!=null){
						
						//ワークに記憶
						shpRecordRef.setTemporary(polygonOutsideRef);
					}//
				}//
			}//
			
			//ポインタを検査
			if(polygonOutsideRef==null){
				// A reference with no usable outline is logged and skipped, without affecting the
				// totals.
				Chk.wrt(
				  "SHPAddField21Action::process07 index="+indexTar
				 +" polygonOutsideRef is null");
				continue;
			}//
			
			//交差する線分を取得
			Polyline3d[] polyline3dHit=PolygonOutsideUtil.getIntersectionRect(
			  polygonOutsideTar
			 ,polygonOutsideRef
			);
			
			//当たった
			if(polyline3dHit!=null){
				//面積を算出
				double areaXY=PolygonOutsideUtil.getArea(polygonOutsideRef);
				//交差する線分の2D面積を取得
				double areaHitXY=Polyline3dUtil.getArea2D(polyline3dHit);
				
				//１％未満をゼロとみなす
				double ratioXY=areaHitXY/areaXY;
				
				// The overlap is measured against the reference polygon's area: a hit of 1.5 on a
				// reference of 200 gives 0.0075, below 0.01, so it is ignored. Otherwise each
				// field adds one sample; an empty or non-numeric value counts as 0 and still
				// raises the count.
				if(ratioXY<RATIO_AREA_0_DOT_001){
					//重なりが小さい
					Chk.wrt(
					  "SHPAddField21Action::process07"
					 +" ratio = "+ratioXY
					);
				}else{
					
					//ワークを取得
					DataSet dataSet=(DataSet)shpRecordTar.getTemporary();
					
					//交差する枠について
					for(int ii=0;ii<fieldNameArray.length;ii++){
						
						//参照値の属性値を取得
						String attributeData=shpRecordRef.getAttributeString(fieldNameArray[ii]);
						//ゼロを初期値とする
						if(attributeData==null
						 ||attributeData.length()==0
						 ||(!StringUtil.isNumber(attributeData))){
							//ゼロを直値で流し込み
							dataSet.addValue(ii,0,areaHitXY);
						}else{
							//数値に変換
							double dataValue=StringUtil.parseDouble(attributeData);
							//平均値を算出するために加算
							dataSet.addValue(ii,dataValue,areaHitXY);
						}//
					}//
					
					//加算がされたタイミングでカウントアップ
					counter++;
				}//
				
			}//
		}//
		
		//結果をはく
		Chk.wrt(
		  "SHPAddField21Action::process07"
		 +" count = "+counter
		);
		
		// Returns true whenever some box was hit and the target outline exists, even if no
		// reference passed the 1% test.
		return true;
	}//
	
	/** レコードごとの属性値の集計 */
	private class DataSet{
		/** 属性値の合計 */
		private double[]	totalValue;
		/** 加算回数 */
		private int[]		counter;
		/** 重なり面積の合計 */
		private double[]	totalArea;
		
		/** コンストラクタ */
		DataSet(int size){
			// Each array is indexed by the position of the field in the dialog's field-name array.
			totalValue=new double[size];
			counter=new int[size];
			totalArea=new double[size];
		}//
		/** 属性値と面積を加算 */
		void addValue(int index,double value,double area){
			//属性値を足す
			totalValue[index]+=value;
			//カウンタ
			counter[index]++;
			//面積を足す
			totalArea[index]+=area;
		}//
		/** 属性値の算術平均 */
		double getValueAverage(int index){
			if(counter[index]>0){
				// The mean is unweighted, total divided by count, so values 10 and 0 give 5
				// whatever the overlap areas were. With no samples the result is 0.0.
				return totalValue[index]/counter[index];
			}//
			return 0.0;
		}//
		/** 加算回数 */
		int getCounter(int index){
			return counter[index];
		}//
	}//
	
	/** 参照レコードの枠を登録した矩形検索を作成 */
	private RectChecker createRectChecker(SHPData shpDataRef,boolean mayBeBl){
		//参照のレコードの配列
		SHPRecord[] shpRecordArrayRef=shpDataRef.getRecordArrayAlive();
		//参照のレコードの配列
		if(shpRecordArrayRef==null){
			// Without live reference records, no index is built and process04 stops for this pair.
			landReport.report(
			  4
			 ,"参照のポリゴンがありません");
			return null;
		}//
		
		//座標倍率
		double rateXY=mayBeBl?100000.0:1.0;
		
		//現在のファイルの範囲
		Rect2d rect=(Rect2d)shpDataRef.getFileRect().clone();
		//座標倍率を掛ける
		rect.scale(rateXY);
		
		//枠容れを生成
		RectChecker checker=new RectChecker(rect,shpRecordArrayRef.length);
		//２次元幅
		Rect2d rect2d=new Rect2d();
		
		// rect2d is reused for every record; addRect receives its scaled coordinates as numbers
		// along with the record, which becomes the hit's source in process07.
		for(int ii=0;ii<shpRecordArrayRef.length;ii++){
			
			//レコードの枠範囲を取得
			shpRecordArrayRef[ii].getRectangle(rect2d);
			
			//レコードの枠範囲を枠容れに追加
			checker.addRect(
			  rect2d.minX*rateXY,rect2d.minY*rateXY
			 ,rect2d.maxX*rateXY,rect2d.maxY*rateXY
			 ,shpRecordArrayRef[ii]
			);
		}//for(int ii
		
		// The checker covers the scaled file rectangle and is sized for the number of live
		// reference records.
		return checker;
	}//
	
}//
