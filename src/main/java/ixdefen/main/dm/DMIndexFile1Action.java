/*
 * Reads an index file and a folder of DM files, both chosen in a dialog, and can check each DM
 * element against the index. The check compares the element's real-data kind with the coordinate
 * dimension kind that the index records for the element's class code. processDialog must run
 * first, because process01 reads both paths from the dialog it creates. process01 validates the
 * inputs and reads the index, process02 loads every DM, and process10/process11 check one file at
 * a time. Mismatches are grouped and counted per report key and can be registered in checkedInfo.
 * Their running number is held in the inherited consecutiveChecked field.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import javax.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/**
 * GeoCoachのDMメニューの「インデックスファイルをチェック」で動くクラス。
 * フォルダ内のDM群と、そのDM群に対応するインデックスファイルが指定された時に動く。
 * DM群とインデックスファイルの内容（座標次元区分）の整合性をチェックするもの。
 */
public class DMIndexFile1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "インデックスファイルをチェック";

	/** インデックスファイル1チェック用ダイアログ */
	private DMIndexFile1Dialog dmIndexFile1Dialog;

	/**
	 * コンストラクタ。
	 */
	public DMIndexFile1Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * 動作開始用ダイアログを開き、条件を設定する。
	 * 設定値はdmIndexFile1Dialogに保持される
	 */
	@Override
    public  boolean  processDialog(){
		//---ライセンス
        if( !AppOpt.isLicenseOK()){
			// The licence check comes before the dialog is built, so without a licence the dialog
			// never appears and the action stops.
			appMediator.showWarningDialog( MENU_NAME,
					"ライセンスが設定されていないので、この機能は使えません" );
			return false;
        }
		//---
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once; later calls just re-initialize the
		// same instance.
		if ( dmIndexFile1Dialog ==null ){
			dmIndexFile1Dialog = new DMIndexFile1Dialog( MENU_NAME, appMediator );
			dmIndexFile1Dialog.initialize();
	   		//---ダイアログの最初の設定
			dmIndexFile1Dialog.pack();
			dmIndexFile1Dialog.setLocationToCenter(landFrame);
    		} else {
    			dmIndexFile1Dialog.initialize();
    		}
		dmIndexFile1Dialog.setVisible(true);
		if ( ! dmIndexFile1Dialog.isOK() ) return false;
		return true;
	}

	@Override
    public  boolean  process00( CheckInfo checkedInfo, CheckInfo checkedRefInfo,
			GeoStateEdit geoStateEdit  ){
		// Always returns true, even when process01 stops early; input problems surface only as
		// level-4 entries in landReport.
		process01( checkedInfo );
		return true;
	}
	private void process01( CheckInfo checkedInfo ){
		String dmiFullName = dmIndexFile1Dialog.getOpenDmi();
		// A null or empty path is reported at level 4 and ends the run before any file is touched.
		if ( (dmiFullName==null) || ( dmiFullName.length()==0) ){
			landReport.report( 4,
					"インデックスファイルが指定されていません" );
			return;
		}
		File dmiFile = new File( dmiFullName );
		if ( ! dmiFile.exists() ){
			landReport.report( 4,
					dmiFile.getAbsolutePath() + " インデックスファイルがありません" );
			return;
		}
		DMReader dmReader =  new DMReader();
		DMIndexRec dmIndexRec ;
		try {
			// On a DMFormatException the stack trace is printed and the run ends without loading
			// any DM.
			dmIndexRec = dmReader.readIndexFile(
					dmiFile.getAbsolutePath(), landReport );
			if ( dmIndexRec == null ) return; //いちおう
		} catch (DMFormatException e) {
			e.printStackTrace();
			return;
		}
		//--- DMフォルダ指定
		String dmFolderFullName = dmIndexFile1Dialog.getOpenKih();
		if ( (dmFolderFullName==null) || ( dmFolderFullName.length()==0) ){
			landReport.report( 4,
					"DMのフォルダが指定されていません" );
			return;
		}
		File dmFolderFile = new File( dmFolderFullName );
		if ( ! dmFolderFile.exists() ){
			landReport.report( 4,
					dmFolderFile.getAbsolutePath() + " DMのフォルダがありません" );
			return;
		}
		File[] dmFileArray = DMFileUtil.listupDmFiles( dmFolderFile, landReport );
		if ( dmFileArray == null ) {
			landReport.report( 4,
					dmFolderFile.getAbsolutePath() + " に.dmあるいは.kihがありません" );
			return;
		}
		//---処理へ
		process02( dmFileArray, dmIndexRec, checkedInfo );
		// Reached only when the index and folder were both valid; the early returns above skip it.
		appMediator.showReportLastRow();
	}
	/**
	 * DMをすべて読み込み、指定があれば実データ区分をチェックする
	 */
	private void process02( File[] dmFileArray, DMIndexRec dmIndexRec,
			CheckInfo checkedInfo ){
		DMData[] dmDataArray = new DMData[ dmFileArray.length ];
		for ( int idm=0; idm<dmFileArray.length; idm++ ){
			dmDataArray[idm] = DMReadAction.createDmData
				( dmFileArray[idm] , appMediator );
			// One unreadable DM stops the whole check, so no file is checked; reportOpen has only
			// been called for files read before it.
			if ( dmDataArray[idm] == null  ) return;
			landReport.reportOpen( dmFileArray[idm] );
		}
		// Without this option the DMs are loaded and opened in the report but nothing is compared.
		if ( dmIndexFile1Dialog.isCheckRealDataKind() ){
			process10( dmDataArray, dmIndexRec, checkedInfo );
		}
		return;
	}
	/** 各図郭データごとに次の処理へ */
	private void  process10( DMData[] dmDataArray, DMIndexRec dmIndexRec,
			CheckInfo checkedInfo ){
		for( int idm=0; idm<dmDataArray.length; idm++ ){
			// Reset per DM so checkedInfo numbering restarts at 1 for each file.
			consecutiveChecked = 0;
			process11( dmDataArray[idm], dmIndexRec, checkedInfo );
		}
		return;
	}
	/**
	 * 実データ区分別に数えるための補助リスト。
	 */
	private class DataSet implements Comparable {
		String fileName;
		int classCode;
		int realDataKind;
		/* インデックスファイルが持つ座標次元区分。 チェックに使う */
		int coordDimensionKind;
		/**
		 * 問題のDM名と分類コードと実データ区分、
		 * インデックスファイルでの座標次元区分を並べた報告用の文字列。
		 */
		String stringReport;
		/**
		 * 個数
		 */
		int counter=0;

		DataSet( String fileName, int classCode, int realDataKind, int coordDimensionKind,
				String stringReport ){
			this.fileName = fileName;
			this.classCode = classCode;
			this.realDataKind = realDataKind;
			this.coordDimensionKind = coordDimensionKind;
			this.stringReport = stringReport;
		}
		@Override
		public int compareTo( Object theObject ){
			DataSet otherDataSet = (DataSet)theObject;
			int c = fileName.compareToIgnoreCase( otherDataSet.fileName );
			if ( c != 0 ) return c;
			if ( classCode < otherDataSet.classCode ) return -1;
			if ( classCode > otherDataSet.classCode ) return 1;
			return 0;
		}
	}
	/**
	 * DM要素の実データ区分チェック用。
	 * 実データ区分とインデックスファイルの座標次元区分に矛盾が無いかチェックする。
	 */
	private void process11( DMData dmData, DMIndexRec dmIndexRec, CheckInfo checkedInfo ){
		DMElem[] dmElemArray = dmData.getDmElemArray();
		if ( dmElemArray == null ) return;
		// Keyed by the full report string, so each distinct file, class code, real-data kind and
		// dimension combination gets exactly one DataSet.
		HashMap map = new HashMap();
		for ( int ielem=0; ielem<dmElemArray.length; ielem++ ){
			int classCode = dmElemArray[ielem].getClassCode() ;
			int coordDimensionKind = dmIndexRec.getCoordDimensionKindDmi( classCode );
			// インデックスファイルに座標次元区分が無い分類コードは対象外
			if ( coordDimensionKind == 0 ) continue; 
			boolean isNG = false;
			int realDataKind = dmElemArray[ielem].getRealDataKindInt();
			// Kind 2 requires dimension 2, and kinds 3 and 6 require dimension 3; every other kind
			// passes. For example, real-data kind 6 with index dimension 2 is counted as a
			// mismatch.
			switch ( realDataKind ){
			case 2:
				if ( coordDimensionKind != 2 ){
					Chk.wrt( "DMIndexFile1Action::process11"
							+ " classCode=" + classCode
							+ " coordDimensionKind=" + coordDimensionKind
							+ " realDataKind=" + realDataKind
					);
					isNG = true;
				}
				break;
			case 3:
			case 6:
				if ( coordDimensionKind != 3 ){
					Chk.wrt( "DMIndexFile1Action::process11"
							+ " classCode=" + classCode
							+ " coordDimensionKind=" + coordDimensionKind
							+ " realDataKind=" + realDataKind
					);
					isNG = true;
				}
				break;
			default :
				break;
			}
			if ( ! isNG ) continue;
			// The key doubles as the report text, e.g. file name, class code 1101, real-data kind
			// 3 and index dimension 2.
			String dataSetKey = dmData.getFileName() 
			+ " 分類コード=" + classCode
			+ " 実データ区分=" + realDataKind
			+ " インデックスファイルでの座標次元区分=" + coordDimensionKind;
			DataSet dataSet = (DataSet) map.get( dataSetKey );
			if ( dataSet == null ){
				dataSet = new DataSet( dmData.getFileName(), classCode, realDataKind,
						coordDimensionKind, dataSetKey );
				map.put( dataSetKey, dataSet );
			}
			dataSet.counter ++ ;
			// Only polylines (at their first point) and tuples (at their reference point) are
			// registered; other mismatching element types are counted but not listed, and they do
			// not advance consecutiveChecked.
			if ( dmIndexFile1Dialog.isListupToCheckedList() ){  // チェックリスト用の格納
				// 問題の要素の位置を登録する
				if ( dmElemArray[ielem]  instanceof DMPolyline ){
					DMPolyline dmPolyline = (DMPolyline) dmElemArray[ielem];
					Polyline3d polyline3d = dmPolyline.createPolyline3d();
					Point3d point3d = polyline3d.getFirstPoint();
					consecutiveChecked ++;
					checkedInfo.addInfo( consecutiveChecked, dataSetKey, polyline3d, point3d, polyline3d );
				} else if ( dmElemArray[ielem] instanceof DMTuple ){
					DMTuple dmTuple = (DMTuple)dmElemArray[ielem];
					Point3d point3d = dmTuple.getReferPoint();
					consecutiveChecked ++;
					checkedInfo.addInfo( consecutiveChecked, dataSetKey,
							point3d, point3d );
				}
			}
		}
		//---適宜エラー報告
		if ( ! map.isEmpty() ){
			// The values are copied into a DataSet[] so Arrays.sort can use DataSet.compareTo.
			Object[] dsetObjectArray = map.values().toArray();
			DataSet[] dataSetArray = new DataSet[ dsetObjectArray.length ];
			System.arraycopy( dsetObjectArray, 0,
					dataSetArray, 0, dsetObjectArray.length );
			Arrays.sort( dataSetArray );
			// 組ごとの要素数を報告する
			for ( int id=0; id<dataSetArray.length; id++ ){
				this.landReport.report( 4,
						dataSetArray[id].stringReport
						+ " 要素数=" + Fmt.insertComma( dataSetArray[id].counter )  );
			}
		}
		// One summary line per DM: level 5 ending in 無 when nothing mismatched, otherwise level 4
		// ending in 有.
		if ( map.isEmpty() ){
			landReport.report( 5, dmData.getFullName()
					+  " DMの実データ区分と、インデックスファイルの座標次元区分 無" );
		} else {
			landReport.report( 4, dmData.getFullName()
					+  " DMの実データ区分と、インデックスファイルの座標次元区分 有" );
		}
		return;
	}
}
