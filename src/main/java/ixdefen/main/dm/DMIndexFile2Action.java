/*
 * Builds an index file from every DM file in a chosen folder. processDialog must run before
 * process00 because all settings and paths are read from its dialog. process02 and process03 echo
 * the settings and validate the folder and output name. process04 loads every DM and creates a
 * DMIndexRec. process05 fills that record with per-class-code use flags, coordinate dimension
 * kinds, sorted sheet numbers, the DM version and shift/hidden presence. process04 then writes it.
 * An unreadable DM stops the run before anything is written.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.Arrays;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMWriter;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.StringUtil;

/**
 * GeoCoachのDMメニューの「インデックスファイル作成」で動く。
 * フォルダ内にあるDM群から、インデックスファイルを作成するもの。
 */
public class DMIndexFile2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "インデックスファイル作成";

	/** インデックスファイル作成用ダイアログ */
	private DMIndexFile2Dialog dmIndexFile2Dialog;

	/**
	 * コンストラクタ。
	 */
	public DMIndexFile2Action( AppMediator appMediator ) {
		super( MENU_NAME, appMediator );
	}

	/**
	 * 動作開始用ダイアログを開き、条件を設定する。
	 * 設定値はdmIndexFile2Dialogに保持される
	 */
	@Override
	public  boolean  processDialog(){
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centred once and reused, with only initialize called again.
		if ( dmIndexFile2Dialog ==null ){
			dmIndexFile2Dialog = new DMIndexFile2Dialog( MENU_NAME, appMediator );
			dmIndexFile2Dialog.initialize();
	    	//---ダイアログの最初の設定
			dmIndexFile2Dialog.pack();
			dmIndexFile2Dialog.setLocationToCenter(landFrame);
		} else {
			dmIndexFile2Dialog.initialize();
		}
		dmIndexFile2Dialog.setVisible(true);
		if ( ! dmIndexFile2Dialog.isOK() ) return false;
		return true;
	}

	@Override
	public  boolean  process00( CheckInfo checkedInfo, CheckInfo checkedRefInfo,
			GeoStateEdit geoStateEdit  ){
		// Returns true regardless of outcome; failures are reported through landReport.
		process01( checkedInfo );
		return true;
	}
	private void process01( CheckInfo checkedInfo ){
		process02( checkedInfo );
	}
	private void process02( CheckInfo checkedInfo ){
		//--- ダイアログのその他の設定値を取得
		int coordSystemNumber = dmIndexFile2Dialog.getCoordSystemNumber();
		String planOrganization = dmIndexFile2Dialog.getPlanOrganization();
		String westYear = dmIndexFile2Dialog.getWestYear();
		String workRule = dmIndexFile2Dialog.getWorkRule();
		// These settings are logged at level 3 before the folder and output name are validated, so
		// they appear even when the run stops early.
		this.landReport.report( 3,
				"平面直角座標系 = " +coordSystemNumber );
		this.landReport.report( 3,
				"計画機関名 = " +planOrganization );
		this.landReport.report( 3,
				"西暦年号系 = " +westYear );
		this.landReport.report( 3,
				"作業規程名 = " +workRule );
		//----------------------------
		process03( checkedInfo );
		return;
	}
	private void process03( CheckInfo checkedInfo ){
		//--- DM指定
		String dmFolderFullName = dmIndexFile2Dialog.getOpenDm();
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
		//---
		String outputDmiFullName = dmIndexFile2Dialog.getSaveDmi();
		if ( (outputDmiFullName==null) || ( outputDmiFullName.length()==0) ){
			landReport.report( 4,
					"インデックスファイルが指定されていません" );
			return;
		}
		// A name without the dmi extension gets it appended, e.g. index becomes index.dmi.
		if ( ! StringUtil.isSameExtension( outputDmiFullName, "dmi" ) ){
			outputDmiFullName += ".dmi";
		}
		//---処理へ
		process04( dmFileArray,
				new File( outputDmiFullName ), checkedInfo );
		appMediator.showReportLastRow();
	}
	private void process04( File[] dmFileArray, File outputDmiFile,
			CheckInfo checkedInfo ){
		// Becomes true if any loaded DM came from an extended DM, and is passed to the writer.
		boolean isHasExtendData = false;
		DMData[] dmDataArray = new DMData[ dmFileArray.length ];
		for ( int idm=0; idm<dmFileArray.length; idm++ ){
			dmDataArray[idm] = DMReadAction.createDmData
			( dmFileArray[idm] , appMediator );
			// Returning here means the index file is never written, so a partial set of DMs cannot
			// produce an index.
			if ( dmDataArray[idm] == null ){
				this.landReport.report( 4,
						dmFileArray[idm].getAbsolutePath() + " 読めません" );
				return;
			}
			if ( dmDataArray[idm].isFromExtendDm() ) isHasExtendData = true;
			landReport.reportOpen( dmFileArray[idm] );
		}
		DMIndexRec dmIndexRec = new DMIndexRec( );
		// The dialog is queried again here; the values match those echoed in process02 because the
		// dialog is not changed in between.
		dmIndexRec.setMisc( dmIndexFile2Dialog.getCoordSystemNumber(),
				dmIndexFile2Dialog.getPlanOrganization(),
				dmIndexFile2Dialog.getWestYear(),
				dmIndexFile2Dialog.getWorkRule() );
		process05( dmFileArray, dmDataArray, dmIndexRec, checkedInfo );
		// Written only after process05 has filled the record.
		DMWriter.writeIndexFile( outputDmiFile.getAbsolutePath(),
				dmIndexRec, false, isHasExtendData, landReport );
	}
	private void process05( File[] dmFileArray, DMData[] dmDataArray,
			DMIndexRec dmIndexRec, CheckInfo checkedInfo ){
		appMediator.getLandReport();
		// Both buffers are reset so the record reflects only the DMs of this run.
		dmIndexRec.initUseDataTypeFlag(); // バッファ初期化
		dmIndexRec.initCoordDimensionKind(); // バッファ初期化
		String[] sheetNumberArray = new String[dmDataArray.length];
		boolean has_shift =false; //シフト量
		boolean has_hidden =false; //隠顕
		// Overwritten for each DM, so the last file's version is stored; -1 remains only if the
		// array is empty.
		int  dm_version=-1;
		for ( int idm=0; idm<dmDataArray.length; idm++ ){
			dmFileArray[idm].getName();
			dmFileArray[idm].length();
			dm_version = dmDataArray[idm].getVersionInt();
			sheetNumberArray[idm] = dmDataArray[idm].getSheetNumber();
			// すべてのDM要素（DMDataのDMElem）を各々取得し、レコード種別にそった
			// ビットフラグを立てる
			Object[] dmElemObjectArray = dmDataArray[idm].getElementArray();
			int dmElemCount = dmElemObjectArray.length;
			for ( int i=0; i<dmElemCount; i++ ){
				DMElem dmElem = (DMElem) dmElemObjectArray[i];
				int classCode = dmElem.getClassCode();
				int recordType = dmElem.getRecordType() ;
				// Marks that this class code occurs with this record type.
				dmIndexRec.setUseDataTypeFlag( classCode, recordType );
				// Once any element has a non-zero value the flag stays true and later elements are
				// not checked.
				if ( ! has_shift ){
					if ( dmElem.getShiftKindValue() != 0 ) has_shift = true;
				}
				if ( ! has_hidden ){
					if ( dmElem.getHiddenKind() != 0 ) has_hidden = true;
				}
				int realDataKind = dmElem.getRealDataKindInt();
				// Kinds 0 and 1 set a dimension only for DMPoint elements, 3 if is3D and otherwise
				// 2. Kind 2 sets 2, kinds 3 and 6 set 3, and other kinds leave the record
				// unchanged. These are the same pairings DMIndexFile1Action checks.
				switch ( realDataKind ){
				case 0:
				case 1:
					// 点要素は座標の次元から座標次元区分を決める
					if ( dmElem instanceof DMPoint ){
						// 要素が3次元座標のとき
						if ( dmElem.is3D() ){
							dmIndexRec.setCoordDimensionKind( classCode, 3 );
						} else {
							dmIndexRec.setCoordDimensionKind( classCode, 2 );
						}
					}
					break;
				case 2:
					dmIndexRec.setCoordDimensionKind( classCode, 2 );
					break;
				case 3:
				case 6:
					dmIndexRec.setCoordDimensionKind( classCode, 3 );
					break;
				default :
					break;
				}
			}
		}
		// Sorted as strings, so 10 comes before 9 unless the numbers are zero-padded.
		Arrays.sort( sheetNumberArray );
		dmIndexRec.setDmVersionNumber( dm_version );
		dmIndexRec.setSheetNumber( sheetNumberArray );
		dmIndexRec.setHasShift( has_shift );
		dmIndexRec.setHasHidden( has_hidden );
		return;
	}
}
