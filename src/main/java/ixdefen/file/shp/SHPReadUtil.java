/*
 * Loads shape files into SHPData, either one file or every file SHPUtil lists under a folder, and
 * collects the 3D points that lie inside a rectangle from a set of files. Every load goes through
 * readShapeFile, which wraps SHPReader and turns a user cancel into null, so callers treat a
 * cancel the same way as a failed read.
 */
package ixdefen.file.shp;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.vecmath.Point3d;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * SHPデータを読み込んだり等のユーティリティメソッド.
 */
public class SHPReadUtil {

	/**
	 * ファイル（*.shp または shpを含むフォルダ）を読み込む.
	 *
	 * @param isFile
	 * @param fileOrFolder
	 * @param reportable
	 * @param window
	 * @return 何らかのエラーが発生した場合は null を返す。
	 */
	public static SHPData[] readShpFile(boolean isFile, File fileOrFolder, Reportable reportable, JFrame window){

		if( fileOrFolder == null ){
			ErrorLog.println("SHPReadUtil::readShpFile fileOrFolder is null");
			return null;
		}

		// A single file gives a one-element array and one reportOpen call.
		if( isFile ){
			File file = fileOrFolder;
			SHPData shpData = readShapeFile( file , reportable, window);
			if( shpData == null ){
				return null;
			}

			reportable.reportOpen(file, null);
			SHPData[] result =  new SHPData[1];
			result[0] = shpData;
			return result;


		}else{

			//Isfolder

			File rootDir = fileOrFolder;
			// A missing folder is reported; a null result from listupShpFiles returns null without
			// a report here.
			if(!rootDir.exists()){
				//フォルダが無いときのエラーメッセージ
				reportable.report(4, rootDir.getAbsolutePath() + " フォルダがありません");
				return null;
			}

			File[] files = SHPUtil.listupShpFiles(rootDir, reportable);

			if( files == null ){
				return null;
			}

			SHPData[] result = new SHPData[files.length];

			// Files are read and reported in list order; the first null result returns null for
			// the whole folder, after the earlier files have already been reported open.
			for( int i = 0 ; i < files.length ; i++ ){

				SHPData shpData = readShapeFile(files[i], reportable, window);

				if( shpData == null ){
					return null;
				}
				result[i] = shpData;

				//report Open
				reportable.reportOpen(files[i], null);			//報告
			}

			return result;
		}

	}

	/**
	 * shpファイルを読み込む.
	 *
	 * @param file
	 * @param reportable
	 * @param window
	 * @return 　読み込み自体に失敗した場合は null
	 */
	public static final SHPData readShapeFile(File file, Reportable reportable, Component window) {

		SHPReader shpFile = new SHPReader();

		SHPData shpData = shpFile.readShpFile(file.getAbsolutePath() , file.getName(), null, null, reportable ,false, window);


		// The cancel flag is checked after the read, so any data read before the cancel is
		// dropped.
		if( shpFile.isCanceled() ){
			//キャンセルされたときもnullを返す
			return null;
		}

		return shpData;
	}


	/**
	 * 指定した範囲のファイルから座標を抽出する.
	 *
	 * @param file
	 * @param subRect
	 * @param reportable
	 * @param window
	 * @return 座標無ければ null , 長さ0 は無い
	 */
	public static Point3d[] getPoint3dFromFile(File[] file, Rect2d subRect, Reportable reportable, Component window) {

		if( file == null || file.length == 0 ){
				return null;
		}

		ArrayList<Point3d> list = new ArrayList<>(1000000);

		for(int i = 0 ; i < file.length ; i++){

			// Only the header rectangle and type are read first, so a file outside subRect or of
			// another type is skipped without a full load.
			Rect2d fileRect = SHPReader.readShpRect(file[i]);
			if( fileRect == null ){
				//shp以外
				continue;
			}

			if( fileRect.isIntersect(subRect) == false ){
				continue;	//Rectに入ってない
			}

			int mainType = SHPReader.readShpType(file[i]);
			// Only the type codes listed below are fully loaded; every other type falls to default
			// and adds nothing.
			switch (mainType) {

			//Z付きの形状タイプ
			case 11:
			case 13:
			case 15:
			case 18:

				SHPData shpData = readShapeFile(file[i], reportable, window);
				if( shpData == null ){
					break;
				}

				SHPElem[] shpElem = shpData.getElemArray();
				if( shpElem == null ){
					break;
				}


				boolean isPolygon = shpData.isPolygon();


				for( int j = 0 ; j < shpElem.length ; j++ ){

					if( shpElem[j] instanceof SHPPoint ){
						SHPPoint shpPoint = (SHPPoint) shpElem[j];

						double x = shpPoint.getCoordX();
						double y = shpPoint.getCoordY();
						// The bounds test includes all four edges, so a point lying exactly on
						// subRect's border is kept.
						if( subRect.minX <= x  &&   x <= subRect.maxX  && 	subRect.minY <= y  &&  y <= subRect.maxY ){

							double z = shpPoint.getCoordZ();
							list.add(new Point3d(x, y, z));
						}


					}else if( shpElem[j] instanceof SHPPolyline ){
						SHPPolyline shpPolyline = (SHPPolyline) shpElem[j];

						int n = shpPolyline.getCount();
						double[] x = shpPolyline.getX();
						double[] y = shpPolyline.getY();
						double[] z = shpPolyline.getZ();

						//polygon なら始点終点が同じなので、終点を取り除く
						if( isPolygon ){
							n--;
						}

						for(int k = 0 ; k < n ; k++){
							if( subRect.minX <= x[k]  &&   x[k] <= subRect.maxX  && 	subRect.minY <= y[k]  &&  y[k] <= subRect.maxY ){
								list.add(new Point3d(x[k], y[k], z[k]));
							}
						}
					}
				}


				break;

			default:
				break;
			}

		}

		// An empty list becomes null, so a non-null result always holds at least one point.
		if( list.isEmpty() ){
			return null;
		}


		Object[] o = list.toArray();
		Point3d[] point3d = new Point3d[o.length];
		System.arraycopy(o, 0, point3d, 0, o.length);

		return point3d;
	}


}
