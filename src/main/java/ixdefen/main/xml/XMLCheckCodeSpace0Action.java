/*
 * Checks that coded values in XML, GML or XSD files belong to their code lists. For each element
 * with a non-empty codeSpace attribute and non-empty text, it resolves the codeSpace against the
 * checked file's folder, loads that definition file's name texts into a set, and flags any element
 * whose text is not in the set. Control runs from processDialog or processDialogForBatch, which
 * prepare the dialog, through process00, process01, process02 and process03, then process04 for
 * each file, the recursive process05, and processSaveCsv. Flagged elements become CSV records, and
 * the geometry of their gml-id ancestor is added to the CheckInfo.
 */
package ixdefen.main.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.vecmath.Point3d;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.file.xml.XMLElementUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLのcodeSpaceをチェックする
 */
public class XMLCheckCodeSpace0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "XMLのcodeSpaceをチェック";

	/**
	 * Attribute name that marks an element as coded; process05 and processSaveCsv both read it.
	 */
	private String STRING_CODE_SPACE = "codeSpace";
	/**
	 * Local name of the elements whose texts make up a definition file's allowed values.
	 */
	private String STRING_NAME = "name";
	private static final String STRING_SCHEMA_LOCATION = "schemaLocation";

	/**
	 * The dialog is created on first use and reused after that, so the run methods read the
	 * choices from the last time it was shown or loaded.
	 */
	private XMLCheckCodeSpace0Dialog xmlCheckCodeSpace0Dialog;
	
	/**
     * コンストラクタ
     * @param enabled WelraTroAction に渡すフラグ
     * @param am AppMediator
	 */
	public XMLCheckCodeSpace0Action(boolean enabled, AppMediator am) {
		super(MENU_NAME, enabled, am);
	}
	
	/**
	 * ライセンスをチェック
	 */
    private void processCheckLicense() {
		// This only ever sets hasLicense to true; nothing here sets it back to false.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
    }

	/**
	 * ダイアログを開く
	 * @return true if OK
	 */
    @Override
    public boolean processDialog() {
    	processCheckLicense();
		if (!hasLicense) {
			// Without a license the user must confirm that some output will be altered; declining
			// ends the action before the dialog opens.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}

    	String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog with no ini file; later calls only
		// re-initialize it, keeping its size and position.
		if (xmlCheckCodeSpace0Dialog == null) {
			xmlCheckCodeSpace0Dialog = new XMLCheckCodeSpace0Dialog(MENU_NAME, className, null, appMediator);
			xmlCheckCodeSpace0Dialog.initialize();
			xmlCheckCodeSpace0Dialog.pack();
			xmlCheckCodeSpace0Dialog.setLocationToCenter(landFrame);
		}
		else {
			xmlCheckCodeSpace0Dialog.initialize();
		}
		xmlCheckCodeSpace0Dialog.setVisible(true);
		if (xmlCheckCodeSpace0Dialog.isOK()) {
			return true;
		}
		return false;
    }
    
	/**
	 * バッチ処理におけるダイアログを開く
	 * @param iniFile 設定ファイル
     *   @param reportable Reportable
	 */
    public void processDialogForBatch(File iniFile, Reportable reportable) {
    	processCheckLicense();

    	String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// A new dialog takes the batch ini file directly; an existing one is pointed at it through
		// updateIni(true, iniFile) before it is re-initialized. The dialog is not made visible
		// here.
		if (xmlCheckCodeSpace0Dialog == null) {
			xmlCheckCodeSpace0Dialog = 
				new XMLCheckCodeSpace0Dialog(MENU_NAME, className, iniFile, appMediator);
			xmlCheckCodeSpace0Dialog.initialize();
			xmlCheckCodeSpace0Dialog.pack();
			xmlCheckCodeSpace0Dialog.setLocationToCenter(landFrame);
		}
		else {
			xmlCheckCodeSpace0Dialog.updateIni(true, iniFile);
			xmlCheckCodeSpace0Dialog.initialize();
		}
    }

    /**
	 * 処理を実行する
	 * @see {@link WelraTroAction#process00(CheckInfo, CheckInfo, Rect3d)}
     * @param geoCheckInfo CheckInfo
     * @param geoCheckInfoLeft CheckInfo
     * @param rect Rect3d 対象外
	 * @return true 常に true を返す
     */
    @Override
    public boolean process00(CheckInfo geoCheckInfo, CheckInfo geoCheckInfoLeft, Rect3d rect) {

		// The rect argument is ignored, so the whole file or folder is always checked, and the
		// method returns true whatever happens.
		process01(geoCheckInfo, geoCheckInfoLeft);
		return true;
	}

	/**
	 * 本処理の開始
     * @param geoCheckInfo
     * @param geoCheckInfoLeft
	 */
	private void process01(CheckInfo geoCheckInfo, CheckInfo geoCheckInfoLeft) {
		// A missing license is only reported; the check still runs.
		if (!hasLicense) {
			landReport.report(4, this.menuName + " - ライセンスが設定されていません");
		}
		process02(geoCheckInfo, geoCheckInfoLeft);
	}
	
	/**
	 * 拡張子を報告する
	 * @param geoCheckInfo
	 * @param geoCheckInfoLeft
	 */
	private void process02(CheckInfo geoCheckInfo, CheckInfo geoCheckInfoLeft) {
		boolean isExtensionXml = xmlCheckCodeSpace0Dialog.isExtensionXml();
		boolean isExtensionGml = xmlCheckCodeSpace0Dialog.isExtensionGml();
		boolean isExtensionXsd = xmlCheckCodeSpace0Dialog.isExtensionXsd();
		
		// Priority is xml, then gml, then xsd; the first flag that is set is the one reported. If
		// none is set, the error is logged and nothing is processed.
		if (isExtensionXml) {
			landReport.report(3, "拡張子 = xml");
		}
		else if (isExtensionGml) {
			landReport.report(3, "拡張子 = gml");
		}
		else if (isExtensionXsd) {
			landReport.report(3, "拡張子 = xsd");
		}
		else {
			ErrorLog.println("XMLCheckCodeSpace0Action::process02 unknown extensiojn");
			return;
		}
		
		process03(geoCheckInfo, geoCheckInfoLeft);
	}
	
    /**
     * ファイル、またはフォルダ内のファイルを処理する
     * @param geoCheckInfo
     * @param geoCheckInfoLeft
     */
    private void process03(CheckInfo geoCheckInfo, CheckInfo geoCheckInfoLeft) {
    	
    	// The cache maps each resolved definition file path to its DataSetDef and is shared by
    	// every file in one run. A definition is reused for later files only when their codeSpace
    	// resolves to the same definition file.
    	HashMap hashMap = new HashMap();
    	// Folder mode is taken whenever the dialog does not report file mode; the else branch
    	// handles a single file.
    	if (!xmlCheckCodeSpace0Dialog.isFileOrFolderFile()) {
    		String stringOpenXml = xmlCheckCodeSpace0Dialog.getOpenXml();
    		if (stringOpenXml == null || stringOpenXml.length() == 0) {
    			return;
    		}
    		File folderOpenFolder = new File(stringOpenXml);
    		if (!folderOpenFolder.exists()) {
	        	landReport.report(4, folderOpenFolder.getAbsolutePath() + " フォルダがありません");
				return;
			}
    		if (!folderOpenFolder.isDirectory()) {
	        	landReport.report(4, stringOpenXml + " はフォルダではありません");
				return;
			}
    		File[] filesGml = GMLFileUtil.listupGmlFilesNest(folderOpenFolder, landReport);
	    	if (filesGml == null || filesGml.length == 0) {
	        	landReport.report(4, stringOpenXml + " フォルダにファイルがありません");
				return;
	    	}
	    	if (filesGml == null) {
	    		return;
	    	}

			// An empty CSV setting leaves folderSaveCsv null, so files are still checked but no
			// CSV is written and no geometry is collected.
			File folderSaveCsv = null;
			String stringSaveCsv = xmlCheckCodeSpace0Dialog.getSaveCsv();
			if (stringSaveCsv != null && stringSaveCsv.length() > 0) {
				folderSaveCsv = new File(stringSaveCsv);
	    		if (!folderSaveCsv.exists()) {
		        	landReport.report(4, stringSaveCsv + " フォルダがありません");
					return;
				}
			}
	    	
			// measureCountCurrent is zero-based while the label is one-based; the third of ten
			// files, named a.gml, shows "3/10 a.gml".
			measureCountAll = filesGml.length;
			for (int ii = 0; ii < filesGml.length; ii++) {
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + "/" + filesGml.length + " " + filesGml[ii].getName();
				appMediator.showReportLastRow();
				
				File fileSaveCsvI = null;
				if (folderSaveCsv != null) {
					// Each input gets its own CSV in the output folder, named from
					// StringUtil.getBodyName of the input name plus ".csv".
					String stringBodyName = StringUtil.getBodyName(filesGml[ii].getName());
					fileSaveCsvI = new File(folderSaveCsv, stringBodyName + ".csv");
				}
				boolean isOKI = process04(hashMap, filesGml[ii], fileSaveCsvI, geoCheckInfo);
				
				appMediator.showReportLastRow();
				appMediator.updateMemoryStatus();
				// Cancelling, or a file that cannot be read (process04 returns false), stops the
				// loop, and the remaining files are not checked.
				if (measureCanceled || !isOKI) {
					break;
				}
			}
    	}
    	else {
    		String stringOpenXml = xmlCheckCodeSpace0Dialog.getOpenXml();
    		if (stringOpenXml == null || stringOpenXml.length() == 0) {
    			return;
    		}
    		File fileOpenXml = new File(stringOpenXml);
    		if (!fileOpenXml.exists()) {
	        	landReport.report(4, fileOpenXml + " ファイルがありません");
				return;
			}
			
			File fileSaveCsv = null;
			String stringSaveCsv = xmlCheckCodeSpace0Dialog.getSaveCsv();
			if (stringSaveCsv != null && stringSaveCsv.length() > 0) {
				// A missing csv extension is appended, so "out" becomes "out.csv".
				if (!StringUtil.isSameExtension(stringSaveCsv, "csv")) {
					stringSaveCsv += ".csv";
				}
				fileSaveCsv = new File(stringSaveCsv);
			}

			appMediator.showReportLastRow();

			// The result is ignored because only one file is processed.
			process04(hashMap, fileOpenXml, fileSaveCsv, geoCheckInfo);
    	}
    }
    
    /**
     * @param fileOpenXml 
     * @param fileSaveCsv 
     * @param geoCheckInfo 
     * @return true if OK
     */
    private boolean process04(HashMap hashMap, File fileOpenXml, File fileSaveCsv, CheckInfo geoCheckInfo) {
		// Returns false only when the document cannot be read; a file with no mismatches still
		// returns true.
		Document document = XMLUtil.readXmlFile(fileOpenXml, landReport);
		if (document == null) {
			Chk.wrt("XMLCheckCodeSpace0Action::process04 fail read " + fileOpenXml.getAbsolutePath());
			return false;
		}
		else {
			Chk.wrt("XMLCheckCodeSpace0Action::process04 OK read " + fileOpenXml.getAbsolutePath());
		}
		Element element1 = document.getDocumentElement();
		String localName = XMLUtil.getLocalName(element1);
		Chk.wrt("XMLCheckCodeSpace0Action::process04 localNeme = " + localName);
		
		ArrayList arrayListElement = new ArrayList();
		process05(hashMap, fileOpenXml, element1, arrayListElement, geoCheckInfo);
		// A CSV is written only when at least one element was flagged, so files with no mismatches
		// produce no output file.
		if (!arrayListElement.isEmpty()) {
			Chk.wrt("XMLCheckCodeSpace0Action::process04 arrayListElement.size = " + arrayListElement.size());
			
			Element[] elements = XMLElementUtil.systemArraycopy(arrayListElement);
			processSaveCsv(fileOpenXml, elements, fileSaveCsv, geoCheckInfo);
		}

		return true;
	}
    
    /**
	 * codeSpace の定義に一致しない elementのListを検索
	 * @param element1
	 * @param arrayListElement
	 */
	private void process05(HashMap hashMap, File fileOpenXml, Element element1, ArrayList arrayListElement, CheckInfo geoCheckInfo) {
		// Only direct children are scanned; recursion happens through the branch below for
		// children without a codeSpace.
		NodeList nodeList = element1.getChildNodes();
		int nodeListLength = nodeList.getLength();
		for (int ii = 0; ii < nodeListLength; ii++) {
			Node node = nodeList.item(ii);
			int nodeType = node.getNodeType();

			if (nodeType == Element.ELEMENT_NODE) {
				Element element2 = (Element)node;
				
				String stringCodeSpace = XMLUtil.getAttributeStringByName(element2, STRING_CODE_SPACE);
				// Elements without a codeSpace are searched deeper, but an element with a
				// codeSpace is never descended into, so coded elements nested inside it are not
				// checked.
				if (stringCodeSpace == null || stringCodeSpace.length() <= 0) {
					process05(hashMap, fileOpenXml, element2, arrayListElement, geoCheckInfo);
				}
				else {
					String stringText = XMLUtil.getTextString(element2);
					// A coded element with empty text is skipped rather than flagged.
					if (stringText == null || stringText.length() <= 0) {
						continue;
					}
					// A codeSpace is taken as a path relative to the folder of the XML file
					// being checked. The definition file is read only once per distinct
					// resolved definition file.
					File folderParent = fileOpenXml.getParentFile();
					File file1 = new File(folderParent, stringCodeSpace);
					// The cache key is the absolute path without canonicalization, so one
					// definition reached through different ".." routes is read and cached once per
					// route.
					String stringKey = file1.getAbsolutePath();
					DataSetDef dataSetDef = (DataSetDef)hashMap.get(stringKey);
					if (dataSetDef == null) {
						Chk.wrt("XMLCheckCodeSpace0Action::process05 file1 = " + file1.getAbsolutePath());
						// The constructor reads the definition file immediately, and a failed read
						// is cached too, so it is not retried for later elements or files in the
						// same run.
						dataSetDef = new DataSetDef(stringCodeSpace, file1);
						hashMap.put(stringKey, dataSetDef);
					}

					// An unusable definition file (missing, unreadable or with no name texts)
					// causes every element that uses it to be flagged.
					if (!dataSetDef.isReady() || !dataSetDef.isDefined(stringText)) {
						Chk.wrt("XMLCheckCodeSpace0Action::process05 not match stringText " + stringText);
						arrayListElement.add(element2);
					}
				}
			}
		}
	}
	
	/**
	 * 結果を csv ファイルに保存
	 * resultV の文字列を保存する
	 * @param fileOpenXml 
	 * @param resultV
	 * @param fileSaveCsv 
	 * @param geoCheckInfo 
	 */
	private void processSaveCsv(File fileOpenXml, Element[] resultV, File fileSaveCsv, CheckInfo geoCheckInfo) {
		if (resultV == null || resultV.length == 0) {
			return;
		}
		if (fileSaveCsv == null) {
			return;
		}

		// Record order matches the order of resultV, and iiInfo (ii + 1) gives each geometry entry
		// the one-based position of its CSV record.
		String[] stringsRecord = new String[resultV.length];
		for (int ii = 0; ii < resultV.length; ii++) {
			String stringTagName = resultV[ii].getTagName();
			String stringCodeSpace = XMLUtil.getAttributeStringByName(resultV[ii], STRING_CODE_SPACE);
			String stringText = XMLUtil.getTextString(resultV[ii]);

			String stringLine = "";
			stringLine += stringTagName;
			stringLine += ",";
			stringLine += stringCodeSpace;
			stringLine += ",";
			stringLine += stringText;

			stringsRecord[ii] = stringLine;
			
			// Geometry comes from the nearest ancestor found by searchParentWithGmlID; elements
			// without one still get a CSV record but add nothing to geoCheckInfo.
			Element element1 = XMLElementUtil.searchParentWithGmlID(resultV[ii]);
			if (element1 != null) {
				Chk.wrt("XMLCheckCodeSpace0Action::processSaveCsv element1 = " + element1.toString());
				int iiInfo = ii + 1;
				String stringInfo = fileOpenXml.getAbsolutePath() + " " + stringLine;
				// Surface, curve and point geometry are tried independently, so one flagged
				// element can add up to three entries; only the first member of each result is
				// used.
				PolygonOutside[] polygonOutsideV1 = 
					CityGmlDecode.processMultiSurface(element1, false, 0, null);
				if (polygonOutsideV1 != null) {
					Polyline3d polyline3d1 = polygonOutsideV1[0].createPolyline3d();
					geoCheckInfo.addInfo(
						iiInfo,
						stringInfo,
						polyline3d1,
						polyline3d1.getFirstPoint(),
						polyline3d1);
				}
				Polyline3s[] polyline3sV1 = CityGmlDecode.processMultiCurve(element1, false, 0);
				if (polyline3sV1 != null) {
					Polyline3d polyline3d1 = (Polyline3d)polyline3sV1[0].clone();
					geoCheckInfo.addInfo(
						iiInfo,
						stringInfo,
						polyline3d1,
						polyline3d1.getFirstPoint(),
						polyline3d1);
				}
				Point3s[] point3sV1 = CityGmlDecode.processMultiPoint(element1, false, 0);
				if (point3sV1 != null) {
					Point3d point3d1 = new Point3d(point3sV1[0].x, point3sV1[0].y, point3sV1[0].z);
					geoCheckInfo.addInfo(
						iiInfo,
						stringInfo,
						point3d1,
						point3d1);
				}
			}
		}
		// hasLicense is passed to the save routine, which is where the output altered for
		// unlicensed use, announced in processDialog, depends on the license.
		TXTSavePointUtil.saveTxtFile(null, stringsRecord, fileSaveCsv, hasLicense, null, landReport);
	}
	
	/**
	 * Holds the allowed values from one definition file; it is built once per cache key in
	 * process05 and queried by exact, case-sensitive text match.
	 */
	private class DataSetDef {
		private final String stringRelativePath;
		/**
		 * Despite its name, this is the resolved definition file, not the XML file being checked.
		 */
		private final File fileOpenXml;
		/**
		 * Set to true only at the end of initialize, after a non-empty set of names has been
		 * collected.
		 */
		private boolean ready = false;
		private HashSet hashSet;
		
		DataSetDef(String stringRelativePath, File fileOpenXml) {
			this.stringRelativePath = stringRelativePath;
			this.fileOpenXml = fileOpenXml;
			
			initialize();
		}
		
    	private void initialize() {
			if (!fileOpenXml.exists()) {
				Chk.wrt("XMLCheckCodeSpace0Action::DataSetDef::initialize no file " + fileOpenXml.getAbsolutePath());
				return;
			}
			
			Document document = XMLUtil.readXmlFile(fileOpenXml, landReport);
			if (document == null) {
				Chk.wrt("XMLCheckCodeSpace0Action::DataSetDef::initialize fail read " + fileOpenXml.getAbsolutePath());
				return;
			}
			// All descendants with local name "name" are collected, wherever they sit in the
			// definition document.
			Element[] element1 = 
				XMLUtil.getElementByLocalName(document.getDocumentElement(), STRING_NAME);
			if (element1 == null) {
				ErrorLog.println("XMLCheckCodeSpace0Action::DataSetDef::initialize element1 is null for " + fileOpenXml.getAbsolutePath());
				return;
			}
			hashSet = new HashSet(element1.length);
			for (int ii = 0; ii < element1.length; ii++) {
				String stringText = XMLUtil.getTextString(element1[ii]);
				// Name elements with empty text are logged and left out of the set; if every one
				// is empty, the set is discarded below and the definition stays not ready.
				if (stringText == null || stringText.length() == 0) {
					ErrorLog.println("XMLCheckCodeSpace0Action::DataSetDef::initialize string is null for ii = " + ii);
				}
				else {
					hashSet.add(stringText);
				}
			}
			if (hashSet.isEmpty()) {
				hashSet = null;
				return;
			}
			
			ready = true;
		}
		
		boolean isReady() {
			return ready;
		}
		boolean isDefined(String string) {
			if (string == null || string.length() == 0) {
				ErrorLog.println("XMLCheckCodeSpace0Action::DataSetDef::isDefined string is null");
				return false;
			}
			// The set is null whenever initialize returned early, so an unready definition never
			// matches.
			if (hashSet == null) {
				ErrorLog.println("XMLCheckCodeSpace0Action::DataSetDef::isDefined hashSet is null");
				return false;
			}
			
			if (hashSet.contains(string)) {
				return true;
			}
			return false;
		}
	}
}
