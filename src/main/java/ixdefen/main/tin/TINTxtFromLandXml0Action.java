/*
 * Converts LandXML TIN surfaces into TIN text files, either for one chosen file or for every .xml
 * file in a chosen folder. processDialog runs first: it settles hasLicense, shows the dialog and
 * checks that the input path exists. process00 then hands off to process01, which picks folder or
 * single-file mode and calls process02 once per source file. process02 parses the XML and passes
 * each Definition whose surfType is TIN to process03. process03 maps P points by id and adds one
 * TriPoint per F face to a shared list, which process02 finally writes.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//TIN
public class TINTxtFromLandXml0Action extends WelraTroAction  {

	private static final long serialVersionUID = 1L;

	/**
	 * The menu name is reused as the action label, the dialog title and the confirm-dialog title.
	 */
	private static final String MENU_NAME= "LandXML(TIN)\u304b\u3089TIN(.txt)";

	 /**
	 ダイアログ
	 */
	private TINTxtFromLandXml0Dialog tinTxtFromLandXml0Dialog;

	 /**
	 構築
	 */
	public TINTxtFromLandXml0Action(boolean hasLicenseIn,AppMediator appMediator) {
		super(MENU_NAME,appMediator);
		// The license flag given here is only a starting value, because processDialog can later
		// force it to true.
		this.hasLicense=hasLicenseIn;
	}

	/**
	 ダイアログ表示
	 */
	@Override
	public boolean processDialog(){
		// Each option check can only switch hasLicense on, never off, so once any of them matches,
		// the flag stays true for this action object.
		if(OptOpt.option_socken_jp_20180511()){	hasLicense=true;
		}
		if(OptOpt.option_toa_ct_co_jp_20180922()){hasLicense=true;
		}
		if(OptOpt.option_pasco_20201109_1()){	hasLicense=true;
		}
		if(OptOpt.option_pasco_20201109_2()){	hasLicense=true;
		}
		if(OptOpt.option_pasco_20201109_3()){	hasLicense=true;
		}
		if(OptOpt.option_pasco_co_jp_20210917()){	hasLicense=true;
		}
		if(OptOpt.option_c_aas_co_jp_20220211()){	hasLicense=true;
		}
		if(OptOpt.option_sairs_co_jp_20220519()){	hasLicense=true;
		}
		// Without a license the user must accept the partial-save notice, and declining ends the
		// action before the dialog is shown.
		if(!hasLicense){if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部の三角ポリゴンしか保存しません"))
				return false;
		   }

		LandFrame landFrame=appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later runs only re-initialize it, so
		// it keeps its position.
		if(tinTxtFromLandXml0Dialog==null){
			tinTxtFromLandXml0Dialog = new TINTxtFromLandXml0Dialog(MENU_NAME,appMediator);
			tinTxtFromLandXml0Dialog.initialize();
			tinTxtFromLandXml0Dialog.pack();

			//中央に表示
			tinTxtFromLandXml0Dialog.setLocationToCenter(landFrame);
		}else{
			tinTxtFromLandXml0Dialog.initialize();
		}

		//表示
		tinTxtFromLandXml0Dialog.setVisible(true);
		//OKか否か
		if(!tinTxtFromLandXml0Dialog.isOK()) return false;


		//入力ファイルまたはフォルダがあるか否か
		String xmlStr=tinTxtFromLandXml0Dialog.getOpenXml();
		File xmlOrFolder=new File(xmlStr);
		// Only existence is checked here, for a file or a folder alike; which of the two it must
		// be is decided by the dialog mode in process01.
		if(!xmlOrFolder.exists()){
			appMediator.showWarningDialog("入力の["+xmlStr+"]がありません");
			return false;
		}

		return true;
	}

	/**
	実行
	 */
	@Override
	public boolean process00(CheckInfo pointCheckInfoIn,CheckInfo otherCheckInfoIn,Rect3d rect3dIn){

		// Whatever process01 meets, such as missing files or a cancel, is reported inside it, so
		// this method always returns true.
		this.process01(pointCheckInfoIn,otherCheckInfoIn,rect3dIn);
		return true;
	}


	//☆☆☆	TINからTIN.txt
	private void process01(CheckInfo pointCheckInfoIn,CheckInfo otherCheckInfoIn,Rect3d rect3dIn){

		// In folder mode each source keeps its base name, so a.xml in the input folder becomes
		// a.txt in the output folder.
		if(!tinTxtFromLandXml0Dialog.isFileOrFolderFile()){
			//入力	フォルダ
			File inDirectory=new File(tinTxtFromLandXml0Dialog.getOpenXml());

			//出力
			File svDirectory=new File(tinTxtFromLandXml0Dialog.getSaveTxt());

			//.xmlファイルを得る
			File	[] xmlFileArray=XMLUtil.listXmlFiles(
					inDirectory
					,landReport
					);
			// A null listing means there is nothing to convert, and the cancel report at the end
			// is skipped as well.
			if(xmlFileArray==null){
				return;
			}

			for(int i=0;i<xmlFileArray.length;i++){
				// The progress text counts from one, for example "2 /5 b.xml" for the second of
				// five files.
				measureString0=
						(i+1)+" "+"/"+xmlFileArray.length+" "+xmlFileArray[i].getName()		;

				// Only names with an xml extension are converted, but every listed file still
				// advances the progress count.
				if(StringUtil.isSameExtension(xmlFileArray[i].getName(),"xml")){

					//名前が同じテキストファイル
					String nameStr=StringUtil.getBodyName(xmlFileArray[i].getName());
					File dstTxtFile=new File(svDirectory
							, nameStr+".txt"
							);

					this.process02(xmlFileArray[i],dstTxtFile
						,pointCheckInfoIn,otherCheckInfoIn,rect3dIn);
				}


				// Cancellation is checked only between files, so a file already being converted is
				// always finished first.
				if(measureCanceled){
					break;
				}
		}//for(int i=0;i<xmlFileArray.length;i++){


		}else{
			//入力ファイル
			File inFile=new File(tinTxtFromLandXml0Dialog.getOpenXml());
			if(!inFile.exists()){
				appMediator.showWarningDialog("入力ファイル["+inFile.getAbsolutePath()+"]がありません");
				return;
			}
			if(!inFile.isFile()){
				appMediator.showWarningDialog("入力["+inFile.getAbsolutePath()+"]はファイルではありません");
				return;
			}

			//出力ファイル
			String svStr=tinTxtFromLandXml0Dialog.getSaveTxt();
			// The .txt extension is appended when it is missing, so "out" becomes "out.txt".
			if(!StringUtil.isSameExtension(svStr,"txt"))svStr+=".txt";

			File svFile=new File(svStr);
			// A path that does not exist yet is accepted, so the writer may create a new file
			// there.
			if(svFile.exists() && svFile.isDirectory()){
				appMediator.showWarningDialog("出力["+svFile.getAbsolutePath()+"]はフォルダです");
				return;
			}

			this.process02(inFile, svFile
					,pointCheckInfoIn,otherCheckInfoIn,rect3dIn);
		}


		// The cancel notice is reached from both modes and is reported once, after the loop or the
		// single conversion ends.
		if(measureCanceled){
			landReport.report(3,"処理が途中でキャンセルされました");

		}

	}

	//☆☆☆	【xmlTIN】=>TIN.txt
	private void process02(File srcXmlFile,File dstTxtFile
		,CheckInfo pointCheckInfoIn,CheckInfo otherCheckInfoIn,Rect3d rect3dIn
		){
		landReport.report(3,srcXmlFile.getAbsolutePath()+" ... ");

		Document docF=XMLUtil.readXmlFile(srcXmlFile, 
				landReport
				);
		// A file that cannot be read is only logged, so in folder mode the loop moves on to the
		// next file.
		if(docF==null){
			Chk.wrt("TINTxtFromLandXml0Action::process02 fail read "+srcXmlFile.getAbsolutePath());
			return;
		}

		Chk.wrt("TINTxtFromLandXml0Action::process02 OK read "+srcXmlFile.getAbsolutePath());

		//☆☆☆☆定義Definition
		NodeList nodeListDefinition=docF.getElementsByTagName("Definition");
		if(nodeListDefinition==null){
			landReport.report(4, srcXmlFile.getAbsolutePath()+"には要素「Definition」がありません");
			return;
		}
		Chk.wrt("TINTxtFromLandXml0Action::process02 nodeList.getLength()="+nodeListDefinition.getLength());


		// One list collects the triangles of every TIN Definition in the file, so several surfaces
		// are merged into one output file.
		ArrayList<TriPoint> trilistA=new ArrayList<TriPoint>(1000000);

		for (int ii=0;ii<nodeListDefinition.getLength();ii++){
			Element elementDefinition=(Element) nodeListDefinition.item(ii);

			//属性surf
			String surfStr=XMLUtil.getFirstAttributeString(elementDefinition, "surfType", "");

			Chk.wrt("TINTxtFromLandXml0Action::process02\u3000ii="+ii);


			//一致するか否か
			if(surfStr!=null && surfStr.compareToIgnoreCase("TIN")==0){
				this.process03(srcXmlFile,elementDefinition,trilistA
						,pointCheckInfoIn,otherCheckInfoIn,rect3dIn
					);
			}


		}//for(int ii=0;ii<nodeListDefinition.getLength();ii++){

		// No output file is created when no TIN face was found.
		if(!trilistA.isEmpty()){
			TINTxtWriter tinTxtWriter
				=new TINTxtWriter(trilistA)
				;
			//ライセンスがないときは一部のみ保存
			boolean byLink=!hasLicense;


			// byLink is true exactly when there is no license, which makes the writer save only
			// part of the triangles.
			boolean success=tinTxtWriter.writeTxtFile(dstTxtFile.getAbsolutePath()
					,true,false,landReport
					,byLink
					);


			//見つかった項目数の表示
			if(success)
					landReport.reportSave(dstTxtFile, "三角ポリゴンの数="+trilistA.size());
		}//if(!trilistA.isEmpty()){

	}

	/**
	 * Triangles are appended to the caller's list, while the point map is local, so F ids are
	 * looked up only among the P points of this same Definition.
	 */
	private void process03(File srcXmlFile,Element elementDefinition,ArrayList arrayListTriA
			,CheckInfo pointCheckInfoIn,CheckInfo otherCheckInfoIn,Rect3d rect3dIn
			){

		//要素P
		NodeList nodeListP=elementDefinition.getElementsByTagName("P");
		if(nodeListP==null){
			Chk.wrt("TINTxtFromLandXml0Action::process03 null nodeListP");
			landReport.report(4, srcXmlFile.getAbsolutePath()+"の要素「Definition」には要素「P」がありません");
			return;
		}


		int	lengthP=nodeListP.getLength();
		landReport.report(3, " 要素「Definition」の要素「P」の数 = "+lengthP);
		Chk.wrt("TINTxtFromLandXml0Action::process03 lengthP="+lengthP);

		NodeList nodeListF=elementDefinition.getElementsByTagName("F");
		if(nodeListF==null){
			Chk.wrt("TINTxtFromLandXml0Action::process03 null nodeListF");
			landReport.report(4, srcXmlFile.getAbsolutePath()+"の要素「Definition」には要素「F」がありません");
			return;
		}

		int	lengthF=nodeListF.getLength();
		landReport.report(3, " 要素「Definition」の要素「F」の数 = "+lengthF);

		Chk.wrt("TINTxtFromLandXml0Action::process03 nodeListF.getLength()="+nodeListF.getLength());


		boolean listPoint=tinTxtFromLandXml0Dialog.isListupPoint();

		//座標格納食table
		HashMap<String,Point3d> pointHashMap=new HashMap<String,Point3d>(lengthP);

		//要素Pの取得
		for (int jj=0;jj<lengthP;jj++){
		// A repeated point id overwrites the earlier entry in the map, yet both points still widen
		// the bounding rectangle.
		Element elementP=(Element) nodeListP.item(jj);

		//属性、座標の取得
		String pointId=XMLUtil.getFirstAttributeString(elementP, "id", "");

		String valueA=XMLUtil.getTextString(elementP);

		//---Y   X   Z
		String[] axisStringArray=StringUtil.parseSpaceToStrinng(valueA);
		// P text lists Y first, then X, then Z, so "100 200 5" gives x=200, y=100, z=5.
		double xx=StringUtil.parseDouble( axisStringArray[1]);
		double yy=StringUtil.parseDouble( axisStringArray[0]);
		double zz=StringUtil.parseDouble( axisStringArray[2]);

		//座標点
		Point3d pointA=new Point3d(xx,yy,zz);


		//格納	◆Key---値
		pointHashMap.put(pointId,pointA);


		if(listPoint){
			// consecutiveChecked is a field incremented before each use, so point numbers keep
			// rising across Definitions and files.
			consecutiveChecked++;
			pointCheckInfoIn.addInfo(consecutiveChecked, "id="+pointId, pointA,pointA);
		}

		//矩形更新
		rect3dIn.expand(xx, yy, zz);

		}//★★★for (int jj=0;jj<lengthP;jj++){


		//要素Fの取得
		for (int jj=0;jj<lengthF;jj++){
			Element elementF=(Element) nodeListF.item(jj);

			//頂点idの取得
			String valueA2=XMLUtil.getTextString(elementF);

			String [] astrArray=StringUtil.parseSpaceToStrinng(valueA2);


			// The first three tokens of an F element are the ids of its three vertex points.
			Point3d pointA0=pointHashMap.get(astrArray[0]);
			Point3d pointA1=pointHashMap.get(astrArray[1]);
			Point3d pointA2=pointHashMap.get(astrArray[2]);

		// Each vertex is cloned, so triangles that share a point do not share one Point3d object
		// with each other or with the map.
		arrayListTriA.add(
			new TriPoint(
					(Point3d)pointA0.clone()
					,(Point3d)pointA1.clone()
					,(Point3d)pointA2.clone()
					)
					);
		}//for (int jj=0;jj<lengthF;jj++){
	}
}
