/*
 * Shifts the X, Y and Z coordinates of LAS point clouds by per-file offsets that are read from the
 * CSV files in a chosen folder. The dialog methods set up lasTranslate1Dialog, and processing
 * reads its paths, so one of them must run before process00. process00 runs process01 and then
 * process02. process02 builds the offset map with processOpenCsv0 and then walks either every .las
 * file in an input folder or a single file. process03 looks up each file in the map, shifts its
 * points in place, records the bounding boxes before and after the shift, and saves the result
 * when an output folder is given.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

//
// LASが存在するフォルダーを指定して、その全てのLASファイルを処理する
//
public class LASTranslate1Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used as the action's menu text, the dialog title and the prefix of license messages.
	 */
	private static final String MENU_NAME="LASのXYZ座標を平行移動(CSV指定)";				

	/**
	 * Created lazily on first use and then reused, so later calls only re-initialize it.
	 */
	private LASTranslate1Dialog lasTranslate1Dialog=null;

	
	public LASTranslate1Action(boolean showProgress0, AppMediator am0) 
	{
		super(MENU_NAME,showProgress0, am0);	
	}
	
	
	/**
	 * Only ever sets hasLicense to true and never resets it, so a true value from an earlier call
	 * stays for the life of this action.
	 */
	private void processCheckLicense()
	{
		if(OptOpt.optionAerotech()){
			hasLicense=true;
		}  
		if(AppOpt.isLicenseOK()){
			hasLicense=true;
		}		
	}
	

	@Override
	public boolean 	processDialog()
	{  
		processCheckLicense();
		if(!hasLicense){
			  boolean be=appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータが保存されません");
			  if(!be){ return false;}
		}
		
		String iniFileName= Util.getClassName();
		LandFrame landFrame=appMediator.getLandFrame();			
		if(this.lasTranslate1Dialog==null){
			this.lasTranslate1Dialog=new LASTranslate1Dialog(MENU_NAME,iniFileName,null,appMediator);
			this.lasTranslate1Dialog.initialize();
			this.lasTranslate1Dialog.pack();
			this.lasTranslate1Dialog.setLocationToCenter(landFrame);
	    }else{
	    	this.lasTranslate1Dialog.initialize();
	    }
		this.lasTranslate1Dialog.setVisible(true);
		if(!this.lasTranslate1Dialog.isOK()) return false;	

		return true;
	}		
	
	
	/**
	 * Batch counterpart of processDialog: the dialog gets batFile and is never shown, and there is
	 * no license confirmation. When the dialog is reused, updateIni reloads settings from batFile
	 * before initialize runs.
	 */
	public void processDialogForBatch(File batFile,Reportable bReport)
	{  
		processCheckLicense();
		
		
		// バッチの場合
		String iniFileName=Util.getClassName();
		LandFrame landFrame=appMediator.getLandFrame();			
		if(this.lasTranslate1Dialog==null){
			this.lasTranslate1Dialog=new LASTranslate1Dialog(MENU_NAME,iniFileName,batFile,appMediator);		
			lasTranslate1Dialog.initialize();
			lasTranslate1Dialog.pack();
			lasTranslate1Dialog.setLocationToCenter(landFrame);
		}else{
			lasTranslate1Dialog.updateIni(true,batFile);
			lasTranslate1Dialog.initialize();
		}
		return;  // setVisibleではなくProcessを呼び出す
	}	
	

 	@Override
	public boolean 	process00(CheckInfo previewInfo,CheckInfo completedInfo, Rect3d rect) 
 	{
		process01(previewInfo,completedInfo,rect);
		return true;
 	}
	
	
	/**
	 * A missing license is reported but does not stop processing; hasLicense is later passed to
	 * the writer.
	 */
	public  void  process01(CheckInfo previewInfo,CheckInfo completedInfo, Rect3d rect)
	{
		if(!hasLicense){
			landReport.report(4,menuName+" - ライセンスが設定されていません");
		}
		process02(previewInfo,completedInfo,rect);
	}	
	
	
	public  void  process02(CheckInfo previewInfo,CheckInfo completedInfo,  Rect3d rect)
	{
		// The CSV settings are loaded before any LAS file is touched, and nothing runs if no valid
		// setting exists.
		HashMap map=processOpenCsv0();
		if(map==null) return;
		
		File lasIn,lasOut;
		File[]lasInArray;
		
		
		
		// A false value selects folder mode, where every .las file listed in the input folder is
		// processed.
		if(this.lasTranslate1Dialog.isFileOrFolderFile()==false){
			
			// フォルダを処理する 
			
			String lasInStr=this.lasTranslate1Dialog.getOpenLas();
		    if(lasInStr==null||lasInStr.length()==0){
		    	landReport.report(4,"入力フォルダが指定されていません");
		    	return;
		    }
		    lasIn=new File(lasInStr);
		    if(lasIn.exists()==false){
		    	landReport.report(4,"フォルダ["+lasIn+"]がありません");
		    	return;
		    }
		    if(lasIn.isDirectory()==false){
		    	landReport.report(4,"フォルダ["+lasIn+"]はフォルダではありません");
		    	return;
		    }
		    
		    lasInArray=LASFileUtil.listupLasFiles(lasIn,landReport);
		    if(lasInArray==null||lasInArray.length==0){
		    	landReport.report(4,"フォルダ["+lasIn+"]に.lasファイルがありません");
		    	return;
		    }

		    landReport.report(3,"入力フォルダ "+lasIn.getAbsolutePath());
		    
		    
		    // The output folder is optional; with none, process03 only records the preview
		    // bounding box and saves nothing.
		    lasOut=null;
		    String lasOutStr=this.lasTranslate1Dialog.getSaveLas();
		    if(lasOutStr!=null&&lasOutStr.length()>0){
		    	lasOut=new File(lasOutStr);  // フォルダ
			    if(lasOut.exists()==false){
			    	landReport.report(4,"フォルダ["+lasOutStr+"]がありません");
			    	return;
			    }
			    if(lasOut.isDirectory()==false){
			    	landReport.report(4,"フォルダ["+lasOutStr+"]はフォルダではありません");
			    	return;
			    }
			    landReport.report(3,"LAS出力フォルダ "+lasOut.getAbsolutePath());
		     }
		     // Progress text looks like "3 / 10 a.las". The per-file measure fields are reset, and
		     // measureCanceled is checked after each file, so a cancel takes effect between files.
		     for(int i=0;i<lasInArray.length;i++){
		    	 super.measureString0=""+(i+1)+" / "+lasInArray.length+" "+lasInArray[i].getName();
		    	 this.measureString1=null;
		    	 this.measureCountAll=0;
		    	 this.measureCountCurrent=0;
		    	 process03(""+(i+1)+" / "+lasInArray.length+" "+lasInArray[i].getName()+" ",lasInArray[i],map,lasOut,previewInfo,completedInfo); 
		    	 System.gc();
		    	 if(super.measureCanceled) return;
		     }		    
		}else{
			
			// LASファイル1つのみを処理する 
			
			
			String lasInStr=this.lasTranslate1Dialog.getOpenLas();
		    if(lasInStr==null||lasInStr.length()==0){
		    	landReport.report(4,"入力ファイルが指定されていません");
		    	return;
		    }
		    lasIn=new File(lasInStr);
		    if(lasIn.exists()==false){
		    	landReport.report(4,lasIn.getAbsolutePath()+"がありません");
		    	return;
		    }

		    // In single-file mode the save path names a file, but only its parent folder is used;
		    // the written name still comes from the CSV save column.
		    lasOut=null;
		    String lasOutStr=this.lasTranslate1Dialog.getSaveLas();
		    
		    if(lasOutStr!=null&&lasOutStr.length()>0){
		    	lasOut=new File(lasOutStr).getParentFile();		    	
		    }
		    process03(""+lasIn.getName()+" ",lasIn,map,lasOut,previewInfo,completedInfo);
		}
		
	}	
	 
	 
	
	
	
	
	/**
	 * Handles one LAS file: finds its CSV entry, reads all of its points into memory, translates
	 * them, reports bounding boxes and optionally writes the shifted copy.
	 */
	private void process03(String baseStr,File lasIn,HashMap map,File outFolderOrNull,CheckInfo previewInfo,CheckInfo completedInfo)
	{
		// The first CSV column is matched against this body name as an exact, case-sensitive
		// HashMap key; a file without an entry is reported and skipped.
		String bodyNameOpen=StringUtil.getBodyName(lasIn.getName());
		LASTranslate1Action.DataSet dataSet=(LASTranslate1Action.DataSet)map.get(bodyNameOpen);
		if(dataSet==null){
			landReport.report(4,lasIn.getAbsolutePath()+" 平行移動の設定ファイルにファイル名がありません");
			return;
		}
		
		
		LASData lasData=null;
	    lasData=LASReaderUtil.readLasFile(lasIn,null, landReport,false,appMediator.getLandFrame());
	    if(lasData==null){
	    	ErrorLog.println("LASTranslate1Action::process03 null lasData");
	    	return; 
	    }
	    LASPoint[] lasPoint=lasData.getLasPoint(); 
	    if(lasPoint==null){
	    	ErrorLog.println("LASTranslate1Action::process03 null lasPoint");
	    	return; 
	    }
	    landReport.report(3,"ポイント数="+Fmt.insertComma(lasPoint.length));
			
		appMediator.showReportLastRow();
		
		double dx=dataSet.translateX;
		double dy=dataSet.translateY;
		double dz=dataSet.translateZ;
		Rect3d rect3d;
		Rect3d rect3dTrans;
		Polyline3d polyline3d;
		Point3d point3d;
		
		
		
		rect3d=new Rect3d();	
		rect3dTrans=new Rect3d();	
		// In a single pass each point grows the original box, is shifted, then grows the shifted
		// box. For example, (100, 200, 10) with offsets (5, -3, 0.5) becomes (105, 197, 10.5). The
		// points are changed in the array held by lasData, so the writer receives the shifted
		// coordinates.
		for(int j=0;j<lasPoint.length;j++){
			rect3d.expand(lasPoint[j].x,lasPoint[j].y,lasPoint[j].z);
			lasPoint[j].x+=dx;
			lasPoint[j].y+=dy;
			lasPoint[j].z+=dz;
			rect3dTrans.expand(lasPoint[j].x,lasPoint[j].y,lasPoint[j].z);
		}
		
		
		// 最初のbboxを表示する
		polyline3d=rect3d.createPolyline3dBox1();
		point3d=rect3d.createPoint3d();
		// consecutiveChecked numbers the preview entries across all processed files; the same box
		// polyline is passed in both polyline slots.
		super.consecutiveChecked++;
		previewInfo.addInfo(consecutiveChecked,
				""+lasIn.getName()+" 点数="+Fmt.insertComma(lasPoint.length),
				polyline3d,point3d,polyline3d);
		if(outFolderOrNull==null){
			appMediator.showReportLastRow();
			return;
		}
		
		
		
		String bodyNameSave=dataSet.bodyNameSave;
		
		// bodyNameSave defaults to the input body name when the CSV row has no fifth column.
		File lasOut=new File(outFolderOrNull,bodyNameSave+".las");
		
		landReport.report(3,lasOut.getAbsolutePath()+" 保存開始...");	
		appMediator.showReportLastRow();
	
		
		LASHeader lasHeader=lasData.getLasHeader();
			
		byte[] generationSoftware=null;
		// The generation-software bytes of the source header are carried over only when that
		// dialog option is checked; otherwise null is passed.
		if(lasTranslate1Dialog.isGenerationSoftwareOpen()) generationSoftware=lasHeader.getGenerationSoftware0();
		
		
		long numberOfVariableLengthRecords=lasHeader.getNumberOfVariableLengthRecords();
		int pointDataFormatID1=lasHeader.getPointDataFormatID1();
		byte[] variableLengthRecord=lasHeader.getVariableLengthRecord(); 
	    LASWriter lasWriter=new LASWriter();
	    this.measureString1="保存 "+lasOut.getAbsolutePath();
		// The writer receives the source header fields, the license flag and this action for
		// progress reporting; only a positive count is reported as a save.
		int count=lasWriter.saveLasFile1(lasHeader,lasPoint,generationSoftware,numberOfVariableLengthRecords,pointDataFormatID1,variableLengthRecord,lasOut,hasLicense,this);
		
		if(count>0) landReport.reportSave(lasOut,"点数="+Fmt.insertComma(lasPoint.length));
		
		
		
		// 保存後のbboxを表示する
		polyline3d=rect3dTrans.createPolyline3dBox1();
		point3d=rect3dTrans.createPoint3d();
		super.consecutiveConfirm++;
		completedInfo.addInfo(consecutiveConfirm,
				""+lasOut.getName()+" 点数="+Fmt.insertComma(lasPoint.length),
				polyline3d,point3d,polyline3d);
		appMediator.showReportLastRow();
	}
	
	
	
	
	
	
	
	// CSVファイルを読み込み, HashMapに記憶する
	private HashMap  processOpenCsv0()
	{
		String csvFolderStr=lasTranslate1Dialog.getOpenCsv();
	    if(csvFolderStr==null||csvFolderStr.length()==0){
	    	landReport.report(4,"平行移動量を指定するCSVファイルのフォルダが指定されていません");
	    	return null;
	    }
	    
		File csvFolderFile=new File(csvFolderStr);
	    if(csvFolderFile.exists()==false){
	    	landReport.report(4,csvFolderFile.getAbsolutePath()+" がありません");
	    	return null;
	    }
	    if(csvFolderFile.isDirectory()==false){
	    	landReport.report(4,csvFolderFile.getAbsolutePath()+" フォルダではありません");
	    	return null;
	    }

	    
	    File[] files=CSVFileUtil.listupCsvFiles(csvFolderFile,landReport);
	    // Only null is rejected here; an empty list yields an empty map, which is then reported as
	    // having no valid settings.
	    if(files==null){
	    	landReport.report(4,csvFolderFile.getAbsolutePath()+" にはCSVファイルがありません");
	    	return null;
	    }
	    
	    
	    
	    // One map is shared by all CSV files, so a name repeated in a later file counts as a
	    // duplicate as well.
	    HashMap hashMap=new HashMap();
	    for(int i=0;i<files.length;i++){
	    	processOpenCsv1(files[i],hashMap);
	    }
	    if(hashMap.isEmpty()){
	    	landReport.report(4,csvFolderFile.getName()+" 有効な設定がありません");
	    	return null;
	    }
	    
	    landReport.reportOpen(csvFolderFile,"設定行数="+hashMap.size());
	    Object[] objects=hashMap.values().toArray();
	    // Sorting uses DataSet.compareTo and affects only the report order; the returned map is
	    // unchanged.
	    Arrays.sort(objects);
	    
	    
	    landReport.report(3," 元のLASファイル名順");
	    for(int j=0;j<objects.length;j++){
	    	DataSet dataSet=(LASTranslate1Action.DataSet)objects[j];
	    	String str=" ";
	    	str+=" OPEN="+dataSet.bodyNameOpen;
	    	str+=" X="+dataSet.translateX;
	    	str+=" Y="+dataSet.translateY;
	    	str+=" Z="+dataSet.translateZ;
	    	str+=" SAVE="+dataSet.bodyNameSave;	    	
	    	landReport.report(3,str);
	    }

	    return hashMap;
	}
	
	
	/**
	 * Column layout: 0 is the original LAS body name, 1 to 3 are dx, dy and dz, and 4 is the save
	 * body name. Empty or non-numeric offsets stay 0, and an empty save name keeps the key. For
	 * example, row "A01,10.5,-2,,B01" gives dx=10.5, dy=-2, dz=0 and save name B01.
	 */
	private void processOpenCsv1(File file,HashMap hashMap) 
	{
		if(file.exists()==false){
	    	landReport.report(4,file.getAbsolutePath()+" がありません");
	    	return;
	    }
	    CSVData csvData=new CSVData();

	    if(csvData.readCsvFile(file.getAbsolutePath(),
	    					   file.getName(),
	    					   landReport)==false){
	    	return;
	    }
	    
	    
	    // read
	    int rowCount=csvData.getRowCount();
	    if(rowCount<1){
	    	landReport.report(4,file.getAbsolutePath()+" 行がありません");
	    	return;
	    }
	    int validCount=0;
	    for(int i=0;i<rowCount;i++){
		    
	    	int columnCount=csvData.getColumnCount(i);
	    	
	    	if(csvData.getColumnCount(i)<1) continue;	    // データなし
	    	String key=csvData.getString(i,0);			// 元のLASの名前
	    	if(key==null||key.length()==0) continue; 	// データなし
	    	
	    	double dx=0,dy=0,dz=0;
	    	String saveName=key;	    	
	    	
	    	if(columnCount>1){
	    		String s=csvData.getString(i,1);
	    	    if(s!=null&&s.length()>0&&StringUtil.isNumber(s)) dx=StringUtil.parseDouble(s);
	    	}
	    	
	    	if(columnCount>2){
	    		String s=csvData.getString(i,2);
	    	    if(s!=null&&s.length()>0&&StringUtil.isNumber(s)) dy=StringUtil.parseDouble(s);
	    	}

	    	if(columnCount>3){
	    		String s=csvData.getString(i,3);
	    	    if(s!=null&&s.length()>0&&StringUtil.isNumber(s)) dz=StringUtil.parseDouble(s);
	    	}

	    	if(columnCount>4){
	    		String s=csvData.getString(i,4);
	    	    if(s!=null&&s.length()>0) saveName=s;
	    	}
	    	
	    	
	    	LASTranslate1Action.DataSet dataSet=new DataSet(key,dx,dy,dz,saveName);
	    	
	    	// The first occurrence of a name wins; later ones are only reported, with a 1-based
	    	// row number.
	    	if(hashMap.containsKey(key)==false){
			    hashMap.put(key,dataSet);
			    validCount++;
		    }else{
		    	 landReport.report(4,file.getName()+" "+(i+1)+"行1列="+key+"が重複しています");
		    	
		     }
	    	 	    	
	    }
	    // validCount covers only the rows this file added, while the setting count in
	    // processOpenCsv0 is the total across all files.
	    landReport.reportOpen(file,"設定行数="+validCount);
	} // processOpenCsv1
	
	@SuppressWarnings("unchecked")
	private class DataSet implements Comparable
	{
		final String bodyNameOpen;
		final double translateX,translateY,translateZ;
		final String bodyNameSave;
		
		DataSet(String bodyNameOpen0,double translateX0,double translateY0,double translateZ0,String bodyNameSave0)
		{
			bodyNameOpen=bodyNameOpen0;
			translateX=translateX0;
			translateY=translateY0;
			translateZ=translateZ0;
			bodyNameSave=bodyNameSave0;
		}
		
		@Override
		public int 	compareTo(Object arg0)
		{
			LASTranslate1Action.DataSet dataSet=(LASTranslate1Action.DataSet)arg0;
			return bodyNameOpen.compareTo(dataSet.bodyNameOpen);			
		}
	}
	
	
	
}
