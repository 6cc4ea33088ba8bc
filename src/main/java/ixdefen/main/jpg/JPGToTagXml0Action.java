/*
 * Exports the embedded tag metadata of one JPEG file, or of every JPEG file in a folder, into one
 * XML file and/or one CSV file per image. processDialog, or processDialogForBatch in batch mode,
 * prepares the dialog that holds the input path and output folders and sets the licence flag.
 * process00 then runs a chain of stages ending in process03, which validates the paths and
 * dispatches each image. The XML path reads the image's metadata through an ImageIO reader and
 * writes its DOM trees recursively in Shift_JIS, while the CSV path reads the EXIF fields through
 * Apache Commons Imaging and writes one row per field. One of the dialog methods must run before
 * process00, because process03 reads the dialog field without a null check.
 */
package ixdefen.main.jpg;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.IImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The dialog is held in a field, so its settings persist between runs of the same action object.
 */
public class JPGToTagXml0Action extends WelraTroAction {
	private static final long serialVersionUID=1L;
	private static final String MENU_NAME = "JPEGのタグ情報をXMLへ";
	/**
	 * Every metadata tree of an image is written as a child of this single root element.
	 */
	private static final String XML_ROOT_STRING = "JPEG_TAG_INFORMATION";

	private JPGToTagXml0Dialog jpgToTagXml0Dialog;

	/** 処理の実体のコンストラクタ
	 * @param otpVisible
	 *            ツリーメニューとツールボタンのvisible値
	 * @param appMediator
	 *            メイン、位置情報クラス、表示クラス間の調停クラス
	 */
	public JPGToTagXml0Action(boolean otpVisible, AppMediator appMediator) {
		super(MENU_NAME, otpVisible,appMediator);
	}
	
	
	// 無料ライセンスか有料ライセンスかのチェック
	private void processCheckLicense(){
		// Only sets the flag to true; nothing in this class sets it back to false.
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}
	
	
	/** 実行の前に呼び出される、条件データを入力するダイアログ
	 */
	@Override
	public boolean processDialog() {

		
		// 無料ライセンスか有料ライセンスかのチェック
		processCheckLicense();
		// ライセンス無しで一部データを改変する場合のダイアログ
		if (!hasLicense) {
			// Declining the confirmation makes processDialog return false, so the action does not
			// run.
			boolean exec = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if (!exec) {
				return false;
			}
		}

		String classNameAction = Util.getClassName();
		
		// ダイアログを呼び出す前の準備
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so its size and position are kept.
		if (jpgToTagXml0Dialog == null) {
			jpgToTagXml0Dialog = new JPGToTagXml0Dialog(MENU_NAME, classNameAction, null, appMediator);
			jpgToTagXml0Dialog.initialize();
			jpgToTagXml0Dialog.pack();
			jpgToTagXml0Dialog.setLocationToCenter(landFrame);
			
		} else {
			jpgToTagXml0Dialog.initialize();
		}

		// ダイアログを呼び出す
		jpgToTagXml0Dialog.setVisible(true);
		
		// A false result from isOK ends the action before any processing.
		if(!jpgToTagXml0Dialog.isOK()){
			return false;
		}
		
		// 処理継続の場合のみ、実行される
		return true;
	}

	/** 一括処理の実行の前に呼び出される、条件データを入力するダイアログの準備
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		
		// 無料ライセンスか有料ライセンスかのチェック
		processCheckLicense();
		
		// Unlike processDialog, no licence confirmation is asked and the dialog is never made
		// visible; its conditions come from fileIni.
		String classNameAction = Util.getClassName();
		
		// ダイアログを呼び出す前の準備
		LandFrame landFrame = appMediator.getLandFrame();
		
		if (jpgToTagXml0Dialog == null) {
			jpgToTagXml0Dialog = new JPGToTagXml0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
			jpgToTagXml0Dialog.initialize();
			jpgToTagXml0Dialog.pack();
			jpgToTagXml0Dialog.setLocationToCenter(landFrame);
			
		} else {
			// An existing dialog is pointed at the new ini file before it is re-initialized, so
			// the batch settings replace the previous ones.
			jpgToTagXml0Dialog.updateIni(true, fileIni);
			jpgToTagXml0Dialog.initialize();
		}
	}
	
	/**
	 * Always returns true; problems are reported through landReport rather than through the return
	 * value.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// 第０段処理
		process01(checkInfo, confirmInfo, rect3d);
		return true;
	}

	
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo,Rect3d rect3d) {
		
		// Without a licence the run is reported but still continues.
		if(!hasLicense){
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		
		// 第1段処理
		process02(checkInfo, confirmInfo,rect3d);
	}
	
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo,Rect3d rect3d) {
		
		// 第2段処理
		process03(checkInfo, confirmInfo, rect3d);
		
	}


	
	/**
	 * Output folders are checked before the input, and any failed check reports and returns before
	 * a single file is written; if neither output is enabled, the input is still validated but
	 * nothing is saved.
	 */
	private void process03(CheckInfo checkInfo, CheckInfo confirmInfo,Rect3d rect3d) {
		
		// 第3段処理
		File xmlDir = null;
		if(jpgToTagXml0Dialog.isSaveXml()){
			String saveXml=jpgToTagXml0Dialog.getSaveXml();
			if(saveXml==null||saveXml.length()==0){
				landReport.report(4, "XML出力フォルダが指定されていません");
				return;
			}
			xmlDir = new File(saveXml);
			// Only existence is checked, not whether the path is a directory.
			if(!xmlDir.exists()){
				landReport.report(4, saveXml+" XML出力フォルダがありません");
				return;
			}
			landReport.report(3, "XML出力フォルダ "+xmlDir.getAbsolutePath());
		}
		File csvDir = null;
		if(jpgToTagXml0Dialog.isSaveCsv()){
			String saveCsv=jpgToTagXml0Dialog.getSaveCsv();
			if(saveCsv==null||saveCsv.length()==0){
				landReport.report(4, "CSV出力フォルダが指定されていません");
				return;
			}
			csvDir = new File(saveCsv);
			if(!csvDir.exists()){
				landReport.report(4, saveCsv+" CSV出力フォルダがありません");
				return;
			}
			landReport.report(3, "CSV出力フォルダ "+csvDir.getAbsolutePath());
		}			
		
		if(jpgToTagXml0Dialog.isFileOrFolderFile()){
			String openJpg=jpgToTagXml0Dialog.getOpenJpg();
			if(openJpg==null||openJpg.length()==0){
				landReport.report(4, "入力ファイルが指定されていません");
				return;
			}
			File fileOpenJpg = new File(openJpg);
			if(!fileOpenJpg.exists()){
				landReport.report(4, openJpg+" ファイルがありません");
				return;
			}
			if(!fileOpenJpg.isFile()){
				landReport.report(4, openJpg+" ファイルではありません");
				return;
			}
			// 単一ファイルの処理
			if(xmlDir!=null){
				processSaveXml0(fileOpenJpg,xmlDir);
			}
			if(csvDir!=null){
				processSaveCsv0(fileOpenJpg,csvDir);
			}
		}else{
			String openJpg=jpgToTagXml0Dialog.getOpenJpg();
			if(openJpg==null||openJpg.length()==0){
				landReport.report(4, "入力フォルダが指定されていません");
				return;
			}
			File fileOpenJpgFolder = new File(openJpg);
			if(!fileOpenJpgFolder.exists()){
				landReport.report(4, openJpg+" フォルダがありません");
				return;
			}
			if(!fileOpenJpgFolder.isDirectory()){
				landReport.report(4, openJpg+" フォルダではありません");
				return;
			}
			// A null result is treated as a folder without JPG files.
			File[] files=JPGFileUtil.listupJpgFiles(fileOpenJpgFolder, landReport);
			if(files==null){
				landReport.report(4, openJpg+" フォルダにJPGファイルがありません");
				return;
			}
			landReport.report(3, "JPG入力フォルダ "+fileOpenJpgFolder.getAbsolutePath());
			// All files get the XML pass first and then a separate CSV pass, so the progress
			// counters run to completion twice; for example, the third of 10 files shows "3 / 10
			// name" while measureCountCurrent is 2.
			if(xmlDir!=null){
				measureCountAll=files.length;
				for(int ii=0;ii<files.length;ii++){
					measureCountCurrent=ii;
					measureString0=(ii+1)+" / "+files.length+" "+files[ii].getName();
					processSaveXml0(files[ii],xmlDir);
				}
			}
			if(csvDir!=null){
				measureCountAll=files.length;
				for(int ii=0;ii<files.length;ii++){
					measureCountCurrent=ii;
					measureString0=(ii+1)+" / "+files.length+" "+files[ii].getName();
					processSaveCsv0(files[ii],csvDir);
				}
			}
		}
		
	}

	/**
	 * The reader is chosen by the file extension, so "photo.jpg" looks up readers for "jpg"; only
	 * the first reader offered is used.
	 */
	private void processSaveXml0(File fileOpenJpg,File xmlDir){
		Chk.wrt("JPGToTagXml0Action::processSaveXml0 fileOpenJpg "+fileOpenJpg.getAbsolutePath());
		ImageReader imageReader = null;
		{
			Iterator iterator = ImageIO.getImageReadersByFormatName(StringUtil.getFileExtension(fileOpenJpg.getName()));
			if (iterator == null) {
				Chk.wrt("JPGToTagXml0Action::processSaveXml0 null iterator");
				return;
			}
			// 拡張子に対応するリーダーが無い場合は null とする
			imageReader = iterator.hasNext() ? (ImageReader) iterator.next() : null;
		}
		if (imageReader == null) {
			Chk.wrt("JPGToTagXml0Action::processSaveXml0 null imageReader");
			return;
		}
		
		ImageInputStream iis = null;
		try {
			iis = ImageIO.createImageInputStream(fileOpenJpg);
		} catch (IOException e2) {
			e2.printStackTrace();
			Chk.wrt("JPGToTagXml0Action::processSaveXml0 IOException for createImageInputStream");
			return;
		}
		
		// The stream is read forward only, and metadata must not be ignored because metadata is
		// the only thing read.
		imageReader.setInput(iis, true, false);
		
		IIOMetadata iioMetadata = null;
		try {
			// Index 0 means only the first image in the file is examined.
			iioMetadata = imageReader.getImageMetadata(0);
		} catch (IOException e1) {
			landReport.report(6, fileOpenJpg.getAbsolutePath()+" エラー が発生しました "+e1.getMessage());
			Chk.wrt("JPGToTagXml0Action::processSaveXml0 IOException for getImageMetadata");
			e1.printStackTrace();
			return;
		} finally {
			imageReader.dispose();
			try {
				if (iis != null) {
					iis.close();
				}
			} catch (IOException e3) {
				Chk.wrt("JPGToTagXml0Action::processSaveXml0 IOException for close");
			}
		}
		
		// Reached only when the metadata was read without an exception.
		processSaveXml1(fileOpenJpg,iioMetadata,xmlDir);
	}
	

	private void processSaveXml1(File fileOpenJpg,IIOMetadata iioMetadata,File xmlDir){

		String fileBodyName=StringUtil.getBodyName(fileOpenJpg.getName());
		
		// The output keeps the input's base name with an .xml extension, so IMG_01.jpg becomes
		// IMG_01.xml inside xmlDir.
		File fileToSaveXml = new File(xmlDir,fileBodyName+".xml");
		
		processSaveXml2(iioMetadata,fileToSaveXml,landReport);
		
		
	}
	
	
	private void processSaveXml2(IIOMetadata iioMetadata,File fileToSaveXml,Reportable reportable){
		PrintStream ps=null;
		try {
			FileOutputStream fos = new FileOutputStream(fileToSaveXml);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
			// The charset matches the encoding named in the XML declaration; auto-flush is off, so
			// output reaches the file when the stream is closed.
			ps = new PrintStream(bos, false, "Shift_JIS");
			processSaveXml3(iioMetadata, ps);
 			ps.close();
			// The save is reported only after close has flushed the buffered output.
			landReport.reportSave(fileToSaveXml);
			
		} catch (FileNotFoundException | UnsupportedEncodingException e) {
			// UnsupportedEncodingException would be thrown if the Shift_JIS charset were
			// unavailable.
			reportable.report(4, fileToSaveXml.getAbsolutePath()+"を保存のために開くことができません");
		}
		
	}
	
	private void processSaveXml3(IIOMetadata iioMetadata,PrintStream ps){

		ps.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");
		ps.println("<"+XML_ROOT_STRING+">");
		
		// The native format name is only logged; the trees written come from the two name lists
		// below.
		String getNativeMetadataFormatName=iioMetadata.getNativeMetadataFormatName();
		Chk.wrt("JPGToTagXml0Action::processSaveXml3 getNativeMetadataFormatName = ["+getNativeMetadataFormatName+"]");
		String[] formatName=iioMetadata.getMetadataFormatNames();
		if(formatName!=null){
			for(int ii=0;ii<formatName.length;ii++){
				Chk.wrt("JPGToTagXml0Action::processSaveXml3 ii="+ii+" formatName=["+formatName[ii]+"]");
				Node node=iioMetadata.getAsTree(formatName[ii]);
				processSaveXml4(node,1,ps);
			}			
		}
		String[] extraformatName=iioMetadata.getExtraMetadataFormatNames();
		if(extraformatName!=null){

			Chk.wrt("JPGToTagXml0Action::processSaveXml3 iioMetadata.getExtraMetadataFormatNames formatName.length = "+extraformatName.length);
			for(int ii=0;ii<extraformatName.length;ii++){
				Chk.wrt("JPGToTagXml0Action::processSaveXml3 ii="+ii+" formatName=["+extraformatName[ii]+"]");
				Node node=iioMetadata.getAsTree(extraformatName[ii]);
				processSaveXml4(node,1,ps);
			}			
		}else{
			Chk.wrt("JPGToTagXml0Action::processSaveXml3 iioMetadata.getExtraMetadataFormatNames is zero");
		}
			
		
		ps.println("</"+XML_ROOT_STRING+">");
	}
	/**
	 * Writes a node as an element whose name and attributes come from the node, then recurses into
	 * its children one level deeper. For example, a level-1 node "root" with one childless child
	 * "a" produces a tab and "<root>", two tabs and "<a/>", then a tab and "</root>".
	 */
	private void processSaveXml4(Node node, int level, PrintStream ps){
		
		indent(level,ps);
		
		String nodeName=node.getNodeName();
		
		ps.print("<"+nodeName);
		
		if(node.hasAttributes()){
			NamedNodeMap nodeMap = node.getAttributes();
			int length = nodeMap.getLength();
			for(int ii=0;ii<length;ii++){
				Node nodeAttribute = nodeMap.item(ii);
				// Attribute values are escaped, while element and attribute names are written as
				// they are.
				ps.print(" "+nodeAttribute.getNodeName()+"=\""+escapeXml(nodeAttribute.getNodeValue())+"\"");
			}
		}
		if(node.hasChildNodes()){
			ps.println(">");
			
			NodeList nodeList = node.getChildNodes();
			int length = nodeList.getLength();
			for(int ii=0;ii<length;ii++){
				Node node2 = nodeList.item(ii);
				processSaveXml4(node2, level+1, ps);
			}
			
			indent(level,ps);
			ps.println("</"+nodeName+">");
		}else{
			// A node without children is written as a self-closing element.
			ps.println("/>");
		}
		
		
	}

	// 属性値に含まれるXMLの特殊文字をエスケープする
	private String escapeXml(String value){
		if(value==null){
			return null;
		}
		// Ampersands are replaced first so that entities created by the later replacements are not
		// escaped again; for example, "<" becomes "&lt;" rather than "&amp;lt;".
		return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}

	/**
	 * Level 0 writes nothing, and level 2 writes two tab characters.
	 */
	private void indent(int level, PrintStream ps){
		for(int ii=0;ii<level;ii++){
			ps.print('\t');
		}
	}
	

	/**
	 * Reads the file again with Commons Imaging, independently of the ImageIO reader used for the
	 * XML.
	 */
	private void processSaveCsv0(File fileOpenJpg,File csvDir){
		
		if(csvDir==null){
			return;
		}
		
		IImageMetadata iImageMetadata=null;
		try {
			iImageMetadata = Imaging.getMetadata(fileOpenJpg);
		} catch (ImageReadException e2) {
			e2.printStackTrace();
			return;
		} catch (IOException e2) {
			e2.printStackTrace();
			return;
		}
		if(iImageMetadata==null){
			landReport.report(6, fileOpenJpg.getAbsolutePath()+" IImageMetadata が取得できません");
			Chk.wrt("JPGToTagXml0Action::processSaveCsv0 iImageMetadata is null");
			return;
		}
		
		// Metadata of any other type is skipped with only a log line and no report.
		if(!(iImageMetadata instanceof JpegImageMetadata)){
			Chk.wrt("JPGToTagXml0Action::processSaveCsv0 iImageMetadata is not JpegImageMetadata");
			return;
		}    
		
		JpegImageMetadata jpegImageMetadata = (JpegImageMetadata) iImageMetadata;
		// getExif can return null when the image has no EXIF data, which the next line allows for.
		TiffImageMetadata tiffImageMetadata = jpegImageMetadata.getExif();

		// EXIF が無い場合はフィールド無しとして扱う
		List<TiffField>list=tiffImageMetadata==null?null:tiffImageMetadata.getAllFields();
		if (list==null||list.isEmpty( )) {
			Chk.wrt("JPGToTagXml0Action::processSaveCsv0 list is null");
			return;

		}else{
			String fileBodyName=StringUtil.getBodyName(fileOpenJpg.getName());
			// Like the XML file, the CSV takes the input's base name, so IMG_01.jpg becomes
			// IMG_01.csv.
			File fileMapCsv = new File(csvDir,fileBodyName+".csv");
			processSaveCsv1(list,fileMapCsv);
			
		}
		
	}
	
	private void processSaveCsv1(List list,File fileMapCsv){
		
		int list_size = list.size();
		
		PrintStream csvPs=null;
		int rows = 0;
		try {
			FileOutputStream fosCsv = new FileOutputStream(fileMapCsv);
			BufferedOutputStream bosCsv = new BufferedOutputStream(fosCsv);
			// No charset is given here, so the platform default encoding is used, unlike the
			// Shift_JIS of the XML output.
			csvPs = new PrintStream(bosCsv);

			// CSVのタイトルを出力する
			csvPs.println("Tag,TagName,ValueDescription");
			// CSVの本体を出力する
			for (int ii = 0; ii < list_size; ii++) {

				TiffField tiffField=(TiffField) list.get(ii);
				
				String line="";
				// The numeric tag is written unquoted, while the two text columns are quoted.
				line+=tiffField.getTag();
				line+=",";
				// Embedded quotes are doubled in the CSV manner, so a name such as He said "hi"
				// becomes "He said ""hi""". String.valueOf turns a null into the text "null".
				line+="\""+String.valueOf(tiffField.getTagName()).replace("\"","\"\"")+"\"";
				line+=",";
				line+="\""+String.valueOf(tiffField.getValueDescription()).replace("\"","\"\"")+"\"";
				csvPs.println(line);
				// Counts data lines only, excluding the header; the total is formatted by
				// Fmt.insertComma in the save report.
				rows++;
			}
			csvPs.close();
			landReport.reportSave(fileMapCsv,"データ行="+Fmt.insertComma(rows));
			
		} catch (FileNotFoundException e) {
			landReport.report(4, fileMapCsv.getAbsolutePath()+"を保存のために開くことができません");
			return;
		}
	}

}
