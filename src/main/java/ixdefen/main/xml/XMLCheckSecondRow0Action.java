/*
 * Reads one XML, GML or XSD file, or each such file in a folder, and writes its root element's
 * attributes as a sorted attribute-name/value CSV table. processDialog (interactive) or
 * processDialogForBatch (ini-driven) first configures the cached dialog. process00 then runs the
 * chain process01 → process02 → process03 → process04 → processSaveCsv, and each step reads its
 * settings from that dialog. The steps share the inherited fields hasLicense, landReport, menuName
 * and the measure* progress fields. The progress fields are updated per file so the progress
 * display can follow a folder run.
 */
package ixdefen.main.xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.file.xsd.XSDFileUtil;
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

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * XMLの2行目（ルート要素の属性）をテキストファイルへ出力するメニュークラス。
 * <p>
 * このクラスは、XMLの2行目をテキストファイルへ出力するメニューに関して以下の処理を行う。
 * <ul>
 * <li>ダイアログ表示の設定</li>
 * <li>処理ダイアログ表示</li>
 * <li>対象のファイル又はフォルダーを取得</li>
 * <li>ルート要素の属性をCSVファイルへ出力</li>
 * </ul>
 * </p>
 */
public class XMLCheckSecondRow0Action extends WelraTroAction {
    /** Serial Version UID */
    private static final long serialVersionUID = 1L;

    /** 画面に表示するメニュー名 */
    private static final String MENU_NAME = "XMLの2行目をテキストファイルへ";

    /**
     * Matched as a substring of the attribute name, so a prefixed name such as xsi:schemaLocation
     * also gets the paired output in processSaveCsv.
     */
    private final static String STRING_SCHEMA_LOCATION = "schemaLocation";

    /** 処理設定のためのダイアログ */
    private XMLCheckSecondRow0Dialog xmlCheckSecondRow0Dialog;
    
    /**
     * XMLの2行目をテキストファイルへ出力するメニューを初期化する。
     * @param use メニューを使用するかどうか
     * @param appMediator アプリケーションメディエータ
     */
    public XMLCheckSecondRow0Action( boolean use, AppMediator appMediator ) {
        super( MENU_NAME, use, appMediator );
    }

    /**
     * ライセンス設定されているかを判断
     */
    private void processCheckLicense() {
        if( AppOpt.isLicenseOK() ) {
            hasLicense = true;
        }
        if( !hasLicense ) {
            hasLicense = true;
        }
    }
    
    @Override
    public boolean processDialog() {
        // The license state is refreshed before it is tested, because the confirmation below
        // depends on hasLicense.
        processCheckLicense();
        
        if( !hasLicense ) {
            if( !appMediator.showConfirmDialog( MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します" ) ) {
                return false;
            }
        }

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once and then cached in the field. Later
        // calls only re-run initialize, and the extension, path and postfix settings are later
        // read back from this same instance.
        if( xmlCheckSecondRow0Dialog == null ) {
            /* 未作成の場合、ダイアログを新規作成 */
            xmlCheckSecondRow0Dialog = new XMLCheckSecondRow0Dialog( MENU_NAME, className, null, appMediator );
            xmlCheckSecondRow0Dialog.initialize();
            xmlCheckSecondRow0Dialog.pack();
            xmlCheckSecondRow0Dialog.setLocationToCenter( landFrame );
        } else {
            /* 作成済みの場合、初期化のみ */
            xmlCheckSecondRow0Dialog.initialize();
        }

        xmlCheckSecondRow0Dialog.setVisible( true );
        if( !xmlCheckSecondRow0Dialog.isOK() ) { return false; }

        return true;
    }
    
    /**
     * 自動処理のためダイアログを自動で設定する処理。
     * @param iniFile ini ファイル
     * @param landReport レポート出力先
     */
    public void processDialogForBatch( File iniFile, Reportable landReport ) {
        processCheckLicense();
        
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is set up here but never shown, so its ini-derived settings must be complete
        // before process00 runs. For an existing dialog the ini file is swapped in before
        // initialize.
        if( xmlCheckSecondRow0Dialog == null ) {
            /* 未作成の場合、ダイアログを新規作成 */
            xmlCheckSecondRow0Dialog = new XMLCheckSecondRow0Dialog( MENU_NAME, className, iniFile, appMediator );
            xmlCheckSecondRow0Dialog.initialize();
            xmlCheckSecondRow0Dialog.pack();
            xmlCheckSecondRow0Dialog.setLocationToCenter( landFrame );
        } else {
            /* 作成済みの場合、ini を更新して初期化 */
            xmlCheckSecondRow0Dialog.updateIni( true, iniFile );
            xmlCheckSecondRow0Dialog.initialize();
        }
    }    
    
    @Override
    public boolean process00( CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d workEnv0 ) {
        // The result is true even when a later step stops early, for example on a missing folder
        // or an unreadable file.
        process01( checkInfo, checkInfo1 );

        return true;
    }

    /**
     * 各処理をまとめた処理。
     * @param checkInfo チェック情報
     * @param checkInfo1 チェック情報
     */
    private void process01( CheckInfo checkInfo, CheckInfo checkInfo1 ) {
        /* ライセンスが設定されていない場合 */
        if( !hasLicense ) {
            // Level 4 is the level this class uses for every problem report. Processing continues
            // after this report.
            landReport.report( 4, menuName + " - ライセンスが設定されていません" );
        }

        /* 次の処理へ進む */
        process02( checkInfo, checkInfo1 );
    }

    /**
     * 拡張子を取得する処理。
     * @param checkInfo チェック情報
     * @param checkInfo1 チェック情報
     */
    private void process02( CheckInfo checkInfo, CheckInfo checkInfo1 ) {
        // Only one extension is honoured, checked in the order xml, gml, xsd. If none is selected,
        // nothing is processed and only the error log records it.
        boolean isXml = xmlCheckSecondRow0Dialog.isExtensionXml();
        boolean isGml = xmlCheckSecondRow0Dialog.isExtensionGml();
        boolean isXsd = xmlCheckSecondRow0Dialog.isExtensionXsd();
        if( isXml ) {
            landReport.report( 3, "拡張子 = xml" );
            
        } else if( isGml ) {
            landReport.report( 3, "拡張子 = gml" );
            
        } else if( isXsd ) {
            landReport.report( 3, "拡張子 = xsd" );
            
        } else {
            ErrorLog.println( "XMLCheckSecondRow0Action::process02 unknown extensiojn" );
            return;
        }
            
        // The postfix is reported here but only applied to output names in folder mode.
        String postfix = xmlCheckSecondRow0Dialog.getPostfix();
        if( postfix != null && postfix.length() > 0 ) {
            landReport.report( 3, "接尾辞 = " + postfix );
        }
        
        /* 処理対象のファイルを決定する */
        process03( checkInfo, checkInfo1 );
    }

    /**
     * ファイル一覧を作成する。
     * @param checkInfo チェック情報
     * @param checkInfo1 チェック情報
     */
    private void process03( CheckInfo checkInfo, CheckInfo checkInfo1 ) {    
        // Folder mode writes one CSV per input file into a directory. File mode writes a single
        // CSV whose path is taken directly from the save field.
        if( !xmlCheckSecondRow0Dialog.isFileOrFolderFile() ) {
            /* フォルダを処理対象とする場合 */
            String pathname = xmlCheckSecondRow0Dialog.getOpenXml();   // テキストボックスの入力値
            if( pathname == null || pathname.length() == 0 ) { return; }

            File folder = new File( pathname );
            if( !folder.exists() ) {
                landReport.report( 4, pathname + " フォルダがありません" );
                return;
            }
            if( !folder.isDirectory() ) {
                landReport.report( 4, pathname + " はフォルダではありません" );
                return;
            }

            // listFiles returns null when the path cannot be listed. This check runs before
            // extension filtering, so a folder holding only other file types passes it, and the
            // lister below handles that case.
            File[] fileList = folder.listFiles();
            if( fileList == null || fileList.length == 0 ) {
                landReport.report( 4, pathname + " フォルダにファイルがありません" );
                return;
            }
            File[] files = null;
            // The same xml, gml, xsd precedence as process02 is used here. If no branch matches,
            // files stays null and the method returns.
            if( xmlCheckSecondRow0Dialog.isExtensionXml() ) {
                files = XMLUtil.listXmlFiles( folder, landReport );
                
            } else if( xmlCheckSecondRow0Dialog.isExtensionGml() ) {
                files = GMLFileUtil.listupGmlFiles( folder, landReport );
            
            } else if( xmlCheckSecondRow0Dialog.isExtensionXsd() ) {
                files = XSDFileUtil.listupXsdFiles( folder, landReport );
            }

            if( files == null ) { return; }

            /* ディレクトリの判定 */
            File csvDir = null;
            // An empty save path leaves csvDir null. Each file is still read and checked, but no
            // CSV is written.
            String saveCsv = xmlCheckSecondRow0Dialog.getSaveCsv();
            if( saveCsv != null && saveCsv.length() > 0 ) {
                csvDir = new File( saveCsv );
                if( !csvDir.exists() ) {
                    landReport.report( 4, saveCsv + " フォルダがありません" );
                    return;
                }

            }
 
            String postfix = xmlCheckSecondRow0Dialog.getPostfix();

            // The progress text is one-based, e.g. the third of ten files shows "3/10 name.xml",
            // while measureCountCurrent holds the zero-based index 2.
            measureCountAll = files.length;
            for( int i = 0; i < files.length; i++ ) {
                measureCountCurrent = i;

                /* 進捗ダイアログへの反映 */
                String name0 = files[i].getName();
                measureString0 = (i + 1) + "/" + files.length + " " + name0;
                appMediator.showReportLastRow();

                /* 保存ファイル */
                File csvFile = null;
                if( csvDir != null ) {
                    // Output naming example: if getBodyName yields "a" and the postfix is "_r",
                    // the CSV is csvDir/a_r.csv.
                    String bodyName = StringUtil.getBodyName( files[i].getName() );
                    csvFile = new File( csvDir, bodyName + postfix + ".csv" );
                }
                
                /* XMLをCSV変換する */
                boolean ret = process04( files[i], csvFile, checkInfo );
                appMediator.showReportLastRow();

                /* 使用メモリーをステータスに出力 */
                appMediator.updateMemoryStatus();
                
                // The whole folder run stops on cancellation or at the first file that fails
                // process04, which happens when the file cannot be read or its root element has no
                // attributes.
                if( measureCanceled ) { return; }
                if( !ret ) { return; }
            }

        } else {
            /* ファイルを処理対象とする場合 */
            String pathname = xmlCheckSecondRow0Dialog.getOpenXml();
            if( pathname == null || pathname.length() == 0 ) { return; }

            File file = new File( pathname );
            if( !file.exists() ) {
                landReport.report( 4, file + " ファイルがありません" );
                return;
            }

            /* 保存ファイル */
            File csvFile = null;
            String saveCsv = xmlCheckSecondRow0Dialog.getSaveCsv();
            if( saveCsv != null && saveCsv.length() > 0 ) {
                // A save path without the csv extension gets ".csv" appended, e.g. "out" becomes
                // "out.csv".
                if( !StringUtil.isSameExtension( saveCsv, "csv" ) ) {
                    saveCsv = saveCsv + ".csv";
                }
                csvFile = new File( saveCsv );
            }
            
            /* XMLをCSV変換する */
            appMediator.showReportLastRow();
            // In file mode the success flag is ignored, because there is no loop to stop.
            process04( file, csvFile, checkInfo );
        }
    }

    /**
     * XMLのルート要素の属性からデータセット配列を生成して変換する処理。
     * @param xmlFile XMLファイル
     * @param scvFile CSVファイル
     * @param checkInfo チェック情報
     */
    private boolean process04( File xmlFile, File scvFile, CheckInfo checkInfo ) {
        /* XMLファイルの読み込み */
        Document doc = XMLUtil.readXmlFile( xmlFile, landReport );
        // A null document makes this return false, which in folder mode ends the remaining files.
        if( doc == null ) {
            Chk.wrt( "XMLCheckSecondRow0Action::process04 fail read " + xmlFile.getAbsolutePath() );
            return false;
        }
        Chk.wrt( "XMLCheckSecondRow0Action::process04 OK read " + xmlFile.getAbsolutePath() );

        /* ルートオブジェクトの取得 */
        Element member = doc.getDocumentElement();
        String localName = XMLUtil.getLocalName( member ); 
        Chk.wrt( "XMLCheckSecondRow0Action::process04 localNeme = " + localName );

        /* 属性値の取得 */
        ArrayList<DataSet> data = new ArrayList<DataSet>( 100 );
        // The DOM attribute map also holds namespace declarations such as xmlns:gml, so they
        // appear in the CSV alongside ordinary attributes.
        NamedNodeMap attrs = member.getAttributes();
        for( int ii = 0; ii < attrs.getLength(); ii++ ) {
            Attr attr = (Attr)attrs.item( ii );
            String name = attr.getName();
            String attrValue = attr.getValue();
            
            Chk.wrt( "XMLCheckSecondRow0Action::process04 ii = " + ii + " name = " + name
                   + " attr = " + attr );
            
            DataSet dataSet = new DataSet( name, attrValue );
            data.add( dataSet );
        }
        // A root element with no attributes counts as a failure, not just an empty result.
        if( data.isEmpty() ) { return false; }

        // toArray() without an argument returns Object[], so the elements are copied into a typed
        // array before sorting by name and then by value (see DataSet.compareTo).
        Object[] list = data.toArray();   // 配列作成
        DataSet[] dataSet = new DataSet[list.length];
        System.arraycopy( list, 0, dataSet, 0, list.length );
        Arrays.sort( dataSet );           // ソート

        /* 保存ファイル */
        if( scvFile != null ) {
            processSaveCsv( xmlFile, dataSet, scvFile, checkInfo );
        }
        
        return true;
    }

    /** <p>XMLファイルから抽出した属性値を保存する。</p>
     * @param xmlFile XMLファイル
     * @param dataSet データセット
     * @param scvFile CSVファイル
     * @param checkInfo チェック情報
     */
    private void processSaveCsv( File xmlFile, DataSet[] dataSet, File scvFile, CheckInfo checkInfo ) {
        if( scvFile == null ) { return; }
        
        /* 書き込むデータが無い場合は何もしない */
        if( dataSet == null || dataSet.length == 0 ) { return; }

        /* ファイルへ保存する */
        String qualifiedPathName = scvFile.getAbsolutePath();
        try {
            // FileOutputStream replaces any existing file with the same name.
            FileOutputStream fos = new FileOutputStream( scvFile );
            BufferedOutputStream bos = new BufferedOutputStream( fos );
            PrintStream ps = new PrintStream( bos );

            // The header row is not counted in lineCount, so the reported row count covers data
            // rows only.
            ps.println( "属性名,属性値" );
            int lineCount = 0;
            for( int ii = 0; ii < dataSet.length; ii++ ) {
                String[] strArray = dataSet[ii].getValue();
                // Example: a value "ns1 a.xsd ns2 b.xsd" that getValue splits into four tokens
                // gives n = 2. The rows are "xsi:schemaLocation,2", then ",ns1,a.xsd" and
                // ",ns2,b.xsd". An odd token count falls through to the generic multi-token
                // branch.
                if( 0 <= dataSet[ii].name.indexOf( STRING_SCHEMA_LOCATION ) && strArray.length % 2 == 0 ) {

                    Chk.wrt( "XMLCheckSecondRow0Action::processSaveCsv find name = " + dataSet[ii].name );
                    
                    /* 名前空間とスキーマ位置の組を1行ずつ出力する */
                    int n = strArray.length / 2;
                    
                    String line0 = "";
                    line0 = line0 + ( dataSet[ii].name );
                    line0 = line0 + ( "," );
                    line0 = line0 + ( Integer.toString( n ) );
                    ps.println( line0 ); lineCount++;
                    
                    // ii0 walks strArray linearly while jj counts pairs, so pair jj uses tokens
                    // 2*jj and 2*jj+1.
                    int ii0 = 0;
                    for( int jj = 0; jj < n; jj++ ) {
                        String line1 = "";
                        for( int kk = 0; kk < 2; kk++ ) {
                            line1 = line1 + ( "," );
                            line1 = line1 + ( strArray[ii0] );
                            ii0++;
                        }
                        ps.println( line1 ); lineCount++;
                    }
                    
                } else if( strArray.length != 1 ) {
                    String line0 = "";
                    line0 = line0 + ( dataSet[ii].name );
                    line0 = line0 + ( "," );
                    line0 = line0 + ( Integer.toString( strArray.length ) );
                    ps.println( line0 ); lineCount++;
                    
                    for( int jj = 0; jj < strArray.length; jj++ ) {
                        String line1 = "";
                        line1 = line1 + ( "," );
                        line1 = line1 + ( strArray[jj] );
                        ps.println( line1 ); lineCount++;
                    }
                    
                } else {
                    // A single token is written on one "name,value" row, with no count row.
                    String line0 = "";
                    line0 = line0 + ( dataSet[ii].name );
                    line0 = line0 + ( "," );
                    line0 = line0 + ( strArray[0] );
                    ps.println( line0 ); lineCount++;
                }
            }
            // Closing flushes the buffered stream. PrintStream suppresses write errors, so
            // checkError is the only way a failed write is detected. The IOException thrown here
            // reaches the generic catch below.
            ps.close();   // PrintStream
            if( ps.checkError() ) { throw new IOException(); }

            /* 履歴に書き込む */
            landReport.reportSave( scvFile, "行数=" + lineCount );
            
        } catch( FileNotFoundException exc ) {
            // A FileNotFoundException is raised when the target cannot be opened, for example a
            // missing directory or a locked file. Each error is both logged and shown as a warning
            // dialog.
            landReport.report( 4, qualifiedPathName + "の保存でFileNotFoundExceptionが発生しました" );
            appMediator.showWarningDialog( qualifiedPathName + "の保存でFileNotFoundExceptionが発生しました" );
            
        } catch( Exception exc ) {
            landReport.report( 4, qualifiedPathName + "の保存で何らかのエラーが発生しました" );
            appMediator.showWarningDialog( qualifiedPathName + "の保存で何らかのエラーが発生しました" );
        }
    }
    
    /** <p>属性名と属性値を保持する。</p>
     */
    private class DataSet implements Comparable {
        /**
         * Holds the raw attribute value. Tokenising is deferred to getValue, so sorting compares
         * the untokenised strings.
         */
        final String name;
        final String value;
        
        DataSet( String name, String value ) {
            this.name = name;
            this.value = value;
        }

        String[] getValue() {
            // A null value becomes a single empty token, so the caller always gets at least one
            // element and the CSV row reads "name,".
            if( value == null ) {
                String[] sa = new String[1];
                sa[0] = "";
                return sa;
            }
            return StringUtil.parseSpaceToStrinng( value );
        }

        /* Comparableインターフェースのメソッド */
        @Override
        public int compareTo( Object obj ) {
            // The ordering is by name, then by value. If either side is null, that key is skipped,
            // so two DataSets with null names are ordered by value alone. The raw Comparable cast
            // fails with ClassCastException for any argument that is not a DataSet.
            DataSet o = (DataSet)obj;
            int ret;
            
            if( name != null && o.name != null ) {
                ret = name.compareTo( o.name );
                if( ret != 0 ) { return ret; }
            }
            if( value != null && o.value != null ) {
                ret = value.compareTo( o.value );
                if( ret != 0 ) { return ret; }
            }
            return 0;
        }
    }
}
