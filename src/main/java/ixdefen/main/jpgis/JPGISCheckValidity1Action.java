/*
 * Runs an XML or GML validity check on one file or on a folder of files, and records each parser
 * error, fatal error and warning. The dialog collects the settings. process00 then calls process01
 * through process06 in order: report the settings, pick and sort the input files, parse each file
 * with a validating SAX parser, and write the collected messages to a CSV file and to the
 * CheckInfo. The inner handler and the parse step share arrayListError, which exists only while
 * one file is being parsed and reported. Without a license, a folder run skips five of every
 * twenty files.
 */
package ixdefen.main.jpgis;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.xml.XMLFileUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.file.xsd.XSDLocationUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class JPGISCheckValidity1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "XML妥当性検査1";
	/**
	 * Messages for the file being parsed, in the order the handler receives them. process04
	 * creates the list fresh for each file, and it is set to null after each file and after each
	 * whole run, so it is null outside a parse.
	 */
	private ArrayList arrayListError;
	/**
	 * Built on the first dialog call and reused afterwards; process02 through process04 read the
	 * chosen settings from it.
	 */
	private JPGISCheckValidity1Dialog jpgisCheckValidity1Dialog;
	public JPGISCheckValidity1Action(boolean staticMeasurement, AppMediator appMediator) {
		super(MENU_NAME, staticMeasurement, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true, never back to false, and either check is enough on its
	 * own.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_kk_grp_jp_20201018()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * The user is first asked whether to go on without a license, and a refusal ends here before
	 * the dialog opens. The result is whether the dialog closed with OK.
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のファイルの検査をスキップします")==false) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centered once; later calls only reset its contents with
		// initialize.
		if (jpgisCheckValidity1Dialog == null) {
			jpgisCheckValidity1Dialog = new JPGISCheckValidity1Dialog(MENU_NAME, className, null, appMediator);
			jpgisCheckValidity1Dialog.initialize();
			jpgisCheckValidity1Dialog.pack();
			jpgisCheckValidity1Dialog.setLocationToCenter(landFrame);
		} else {
			jpgisCheckValidity1Dialog.initialize();
		}
		jpgisCheckValidity1Dialog.setVisible(true);
		if (!jpgisCheckValidity1Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * Prepares the dialog from iniFile without showing it or asking about the license. On a reused
	 * dialog, updateIni loads iniFile before initialize, so the new settings are the ones read.
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (jpgisCheckValidity1Dialog == null) {
			jpgisCheckValidity1Dialog = new JPGISCheckValidity1Dialog(MENU_NAME, className, iniFile, appMediator);
			jpgisCheckValidity1Dialog.initialize();
			jpgisCheckValidity1Dialog.pack();
			jpgisCheckValidity1Dialog.setLocationToCenter(landFrame);
		} else {
			jpgisCheckValidity1Dialog.updateIni(true, iniFile);
			jpgisCheckValidity1Dialog.initialize();
		}
	}
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoXml, Rect3d rect3d) {
		this.process01(checkInfo, checkInfoXml);
		return true;
	}
	/**
	 * The finally clears arrayListError even if a later step throws.
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoXml) {
		if (!hasLicense) {
			landReport.report(4, menuName + " - ライセンスが設定されていません");
		}
		try {
			this.process02(checkInfo, checkInfoXml);
		} finally {
			arrayListError = null;
		}
	}
	/**
	 * Reports the chosen settings. If neither extension or neither schema type is selected, it
	 * logs to ErrorLog and stops before any file is read.
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkInfoXml) {
		boolean extensionXml = jpgisCheckValidity1Dialog.isExtensionXml();
		boolean extensionGml = jpgisCheckValidity1Dialog.isExtensionGml();
		if (extensionXml) {
			landReport.report(3, "拡張子 = xml");
		} else if (extensionGml) {
			landReport.report(3, "拡張子 = gml");
		} else {
			ErrorLog.println("JPGISCheckValidity1Action::process02 unknown extension");
			return;
		}

		boolean fileOrFolderFile   = jpgisCheckValidity1Dialog.isFileOrFolderFile();
		boolean fileOrFolderFolder = jpgisCheckValidity1Dialog.isFileOrFolderFolder();
		boolean childFolder        = jpgisCheckValidity1Dialog.isChildFolder();
		if (fileOrFolderFile) {
			landReport.report(3, "入力のファイル指定あるいはフォルダ指定 = ファイル");
		} else {
			landReport.report(3, "入力のファイル指定あるいはフォルダ指定 = フォルダ");
			landReport.report(3, "子フォルダ、孫フォルダも = " + childFolder);
		}

		boolean schemaDtd = jpgisCheckValidity1Dialog.isSchemaDtd();
		boolean schemaXsd = jpgisCheckValidity1Dialog.isSchemaXsd();
		if (schemaDtd) {
			landReport.report(3, "スキーマ = DTD .dtd");
		} else if (schemaXsd) {
			landReport.report(3, "スキーマ = XML Schema .xsd");
		} else {
			ErrorLog.println("JPGISCheckValidity1Action::process02 unknown schema");
			return;
		}

		process03(checkInfo, checkInfoXml);
	}
	private void process03(CheckInfo checkInfo, CheckInfo checkInfoXml) {
		if (!jpgisCheckValidity1Dialog.isFileOrFolderFile()) {
			{
				String xmlFile = jpgisCheckValidity1Dialog.getOpenXml();
				// An empty path ends the run silently, with no report.
				if ((xmlFile == null)||(xmlFile.length()==0)) {
					return;
				}
				File folder = new File(xmlFile);
				if (!folder.exists()) {
					landReport.report(4, xmlFile + " フォルダがありません");
					return;
				}
				if (!folder.isDirectory()) {
					landReport.report(4, xmlFile + " はフォルダではありません");
					return;
				}
				File[] files = folder.listFiles();
				if ((files == null)||(files.length==0)) {
					landReport.report(4, xmlFile + " フォルダにファイルがありません");
					return;
				}

				boolean childFolder = jpgisCheckValidity1Dialog.isChildFolder();
				File[] listupFiles = null;
				// If neither extension is selected, listupFiles stays null and the method returns
				// below.
				if (jpgisCheckValidity1Dialog.isExtensionXml()) {
					if (childFolder) {
						listupFiles = XMLFileUtil.listupXmlFilesNest(folder, landReport);
					} else {
						listupFiles = XMLUtil.listXmlFiles(folder, landReport);
					}
				} else if (jpgisCheckValidity1Dialog.isExtensionGml()) {
					if (childFolder) {
						listupFiles = GMLFileUtil.listupGmlFilesNest(folder, landReport);
					} else {
						listupFiles = GMLFileUtil.listupGmlFiles(folder, landReport);
					}
				}
				if (listupFiles == null) {
					return;
				}

				// Indices after sorting drive the progress text, the unlicensed skip pattern and,
				// for index 0, the parser-name report in process04.
				File[] sortFiles = FileFileUtil.sortFile(listupFiles);

				File folderSave = null;
				String saveCsv = jpgisCheckValidity1Dialog.getSaveCsv();
				// With no output folder given, folderSave stays null. A named folder that does not
				// exist ends the run before any file is checked.
				if ((saveCsv != null)&&(saveCsv.length() > 0)) {
					folderSave = new File(saveCsv);
					if (!folderSave.exists()) {
						landReport.report(4, saveCsv + " フォルダがありません");
						return;
					}
				}

				measureCountAll = sortFiles.length;
				for (int ii = 0; ii < sortFiles.length; ii++) {
					measureCountCurrent = ii;
					// Progress text; for example, the third of 10 files, named a.xml, shows 3/10
					// a.xml.
					measureString0 = (ii+1) + "/" + sortFiles.length + " " + sortFiles[ii].getName();
					if (hasLicense == false) {
						// Without a license, some files are skipped
						boolean next = false;
						// Indices 7, 11, 13, 17 and 19 of each block of 20 are skipped. For
						// example, index 27 gives 27 % 20 = 7 and is skipped, while index 0 never
						// is.
						switch (ii % 20) {
						case  7: case 11: case 13: case 17: case 19:
							next = true;
							break;
						}
						if (next) continue;
					}
					landReport.reportOpen(sortFiles[ii]);
					appMediator.showReportLastRow();
					String outBody = StringUtil.getBodyName(sortFiles[ii].getName());
					// One CSV per input file, named from the input's body name plus .csv.
					File outputName = new File(folderSave, outBody + ".csv");
					boolean process04 = this.process04(ii, sortFiles[ii], outputName, checkInfoXml);
					appMediator.showReportLastRow();
					appMediator.updateMemoryStatus();
					// A cancel, or a parser setup or read failure in process04, stops the rest of
					// the folder; files already done keep their reports and CSV files.
					if (measureCanceled) return;
					if (process04 == false) return;
				}
				return;
			}
		}
		/*
		 * 単一ファイル指定
		 */
		{
			String xmlFile = jpgisCheckValidity1Dialog.getOpenXml();
			if ((xmlFile == null)||(xmlFile.length()==0)) {
				return;
			}
			File openXmlTarget = new File(xmlFile);
			if (!openXmlTarget.exists()) {
				landReport.report(4, openXmlTarget + " ファイルがありません");
				return;
			}
			File outputName = null;
			String saveCsv = jpgisCheckValidity1Dialog.getSaveCsv();
			if ((saveCsv != null)&&(saveCsv.length() > 0)) {
				// A path not ending in csv gets .csv appended, so result becomes result.csv. With
				// no path, outputName stays null and messages go only to the CheckInfo.
				if (StringUtil.isSameExtension(saveCsv, "csv") == false) {
					saveCsv = saveCsv + ".csv";
				}
				outputName = new File(saveCsv);
			}
			appMediator.showReportLastRow();
			// Index 0 makes process04 report the parser name and the schema locations for this
			// file.
			this.process04(0, openXmlTarget, outputName, checkInfoXml);
		}
	}
	private boolean process04(int measureCountCurrent, File xmlFile, File outputName, CheckInfo checkInfoXml) {
		// The capacity of 1000 only sizes the list at the start; it grows when a file has more
		// messages.
		arrayListError = new ArrayList(1000);
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			if (saxParserFactory==null) {
				ErrorLog.println("JPGISCheckValidity1Action::process04 saxParserFactory is null");
				return false;
			}
			// External general entities and XInclude are turned off for both schema types, and
			// external parameter entities only in the XSD branch.
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setXIncludeAware(false);
			if (jpgisCheckValidity1Dialog.isSchemaDtd()) {
				// DTD mode uses the parser's own validation against the DTD that the document
				// declares.
				saxParserFactory.setValidating(true);
				saxParserFactory.setNamespaceAware(true);
			} else if (jpgisCheckValidity1Dialog.isSchemaXsd()) {
				saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxParserFactory.setValidating(false);
				saxParserFactory.setNamespaceAware(true);
				// A Schema from newSchema() with no sources validates against the schemas named by
				// each document's own location hints, so the plain validating flag stays off.
				saxParserFactory.setSchema(SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema").newSchema());
			} else {
				ErrorLog.println("JPGISCheckValidity1Action::process04 unknown");
				return false;
			}
			SAXParser saxParser = saxParserFactory.newSAXParser();
			if (saxParser==null) {
				ErrorLog.println("JPGISCheckValidity1Action::process04 saxParser is null");
				return false;
			}
			// Only the first file of a run reports the parser class and its XSD locations.
			// toString usually gives class@hash and only the part before @ is kept, so Foo@1a2b
			// becomes Foo; if @ is missing or comes first, the whole text stays.
			if (measureCountCurrent == 0) {
				String sax = saxParser.toString();
				if (sax != null && sax.length() > 0) {
					int sto = sax.indexOf("@");
					if (sto > 0) {
						sax = sax.substring(0, sto);
					}
					landReport.report(3, " SAXパーサー名 = " + sax);
				}

				XSDLocationUtil.reportXsdFile(xmlFile, landReport);
				appMediator.showReportLastRow();
			}
			// The handler only records each issue and rethrows nothing. A file that is not
			// well-formed still ends parse with the error that fatalError recorded; it is reported
			// below like any other. Any other SAXException is caught below and returns false, which
			// ends a folder run at this file.
			try {
				saxParser.parse(xmlFile, new ParseErrorHandler());
			} catch (SAXParseException e) {
				// An exception with no message recorded is treated as a real failure and rethrown
				// to the catch below.
				if (arrayListError.isEmpty()) throw e;
			}
			if (arrayListError.isEmpty()) {
				landReport.report(5, xmlFile.getName() + " エラー・警告無し");
			} else {
				landReport.report(4, xmlFile.getName() + " エラー・警告有り");
				// process05 must run here, inside the try, because the finally below sets
				// arrayListError to null.
				process05(xmlFile, outputName, checkInfoXml);
			}
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return false;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			arrayListError = null;
		}
		return true;
	}
	/**
	 * Writes the messages to outputName when one is given; otherwise it only passes them to the
	 * CheckInfo. A failure to create or write the file is reported and shown in a warning dialog,
	 * and the method returns normally, so a folder run goes on to the next file.
	 */
	private void process05(File xmlFile, File outputName, CheckInfo checkInfoXml) {
		if (outputName != null) {
			String nameForLog = outputName.getAbsolutePath();
			try {
				FileOutputStream fos = new FileOutputStream(outputName);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				PrintStream printStream = new PrintStream(bos);
				this.process06(xmlFile, printStream, checkInfoXml);
				printStream.close();
				landReport.reportSave(outputName);
				LastFolder.setFolderName(new File(nameForLog), 289, "csv");
			} catch (java.io.FileNotFoundException e) {
				landReport.report(4, nameForLog + "の保存でFileNotFoundExceptionが発生しました");
				appMediator.showWarningDialog(nameForLog + "の保存でFileNotFoundExceptionが発生しました");
				return;
			} catch (Exception e) {
				landReport.report(4, nameForLog + "の保存で何らかのエラーが発生しました");
				appMediator.showWarningDialog(nameForLog + "の保存で何らかのエラーが発生しました");
				return;
			}
		} else {
			this.process06(xmlFile, null, checkInfoXml);
		}
	}
	/**
	 * Each message becomes one CSV line prefixed by the file name, such as
	 * a.xml,ERROR,[12行5桁],"msg". It also becomes a CheckInfo entry numbered from 1 in list order.
	 */
	private void process06(File xmlFile, PrintStream printStream, CheckInfo checkInfoXml) {
		if (arrayListError.isEmpty() == true) {
			return;
		}
		Object[] objects = arrayListError.toArray();
		String filename = xmlFile.getName();
		for (int iii=0; iii < objects.length; iii++) {
			String error = (String)objects[iii];
			if (printStream != null) {
				printStream.println(filename + "," + error);
			}
			if (checkInfoXml != null) {
				checkInfoXml.addInfo(iii+1, filename + " " + error, null, null);
			}
		}
	}

	/**
	 * Turns each SAX callback into one entry of the form LABEL,[line行column桁],"message" and
	 * appends it to arrayListError.
	 */
	private class ParseErrorHandler extends DefaultHandler {
		/**
		 * Validation errors. Only this method uses getLocalizedMessage; the other two use
		 * getMessage.
		 */
		public void error(SAXParseException saxParseException) throws org.xml.sax.SAXException {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("ERROR,");
			stringBuffer.append("[");
			stringBuffer.append(saxParseException.getLineNumber() + "行");
			stringBuffer.append(saxParseException.getColumnNumber() + "桁");
			stringBuffer.append("],");
			stringBuffer.append("\"");
			stringBuffer.append(saxParseException.getLocalizedMessage());
			stringBuffer.append("\"");
			arrayListError.add(stringBuffer.toString());
		}
		/**
		 * Recorded under the FATAL ERROR label; the file still counts as having errors, and
		 * process05 writes it out like the others.
		 */
		public void fatalError(SAXParseException saxParseException) throws org.xml.sax.SAXException {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("FATAL ERROR,");
			stringBuffer.append("[");
			stringBuffer.append(saxParseException.getLineNumber() + "行");
			stringBuffer.append(saxParseException.getColumnNumber() + "桁");
			stringBuffer.append("],");
			stringBuffer.append("\"");
			stringBuffer.append(saxParseException.getMessage());
			stringBuffer.append("\"");
			arrayListError.add(stringBuffer.toString());
		}
		/**
		 * Warnings alone are enough to mark a file as having errors or warnings and to write its
		 * CSV.
		 */
		public void warning(SAXParseException saxParseException) throws org.xml.sax.SAXException {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("WARNING,");
			stringBuffer.append("[");
			stringBuffer.append(saxParseException.getLineNumber() + "行");
			stringBuffer.append(saxParseException.getColumnNumber() + "桁");
			stringBuffer.append("],");
			stringBuffer.append("\"");
			stringBuffer.append(saxParseException.getMessage());
			stringBuffer.append("\"");
			arrayListError.add(stringBuffer.toString());
		}
	}

}
