/*
 * Reads buildings from one or more CityGML files picked in a file dialog and turns their surfaces
 * into triangle (TIN) layers in the 3D scene. processDialog must run first, because it creates the
 * chooser and settings panel and validates the choice; the process methods then read the files
 * selected in that chooser. For each file, process10 reads the features in turn. For each
 * building, process11 picks a geometry source by priority, and process12 converts its rings into
 * triangles collected in a per-file list. process20 then tiles those triangles, adds a scene node
 * and registers a TINMediator. The chooser and panel fields are shared across calls, and inherited
 * progress and counter fields are updated along the way.
 */
package jp.co.welratro.application.citygml;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import ixdefen.file.gml.GMLFileFilter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;

import org.citygml4j.CityGMLContext;
import org.citygml4j.builder.jaxb.CityGMLBuilderException;
import org.citygml4j.model.citygml.CityGML;
import org.citygml4j.model.citygml.CityGMLClass;
import org.citygml4j.model.citygml.building.AbstractBoundarySurface;
import org.citygml4j.model.citygml.building.BoundarySurfaceProperty;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.building.BuildingPartProperty;
import org.citygml4j.model.citygml.core.AbstractCityObject;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.model.gml.feature.BoundingShape;
import org.citygml4j.model.gml.geometry.AbstractGeometry;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurfaceProperty;
import org.citygml4j.model.gml.geometry.complexes.CompositeSurface;
import org.citygml4j.model.gml.geometry.primitives.AbstractRing;
import org.citygml4j.model.gml.geometry.primitives.AbstractRingProperty;
import org.citygml4j.model.gml.geometry.primitives.AbstractSolid;
import org.citygml4j.model.gml.geometry.primitives.AbstractSurface;
import org.citygml4j.model.gml.geometry.primitives.DirectPosition;
import org.citygml4j.model.gml.geometry.primitives.Envelope;
import org.citygml4j.model.gml.geometry.primitives.Exterior;
import org.citygml4j.model.gml.geometry.primitives.Interior;
import org.citygml4j.model.gml.geometry.primitives.LinearRing;
import org.citygml4j.model.gml.geometry.primitives.OrientableSurface;
import org.citygml4j.model.gml.geometry.primitives.Polygon;
import org.citygml4j.model.gml.geometry.primitives.Solid;
import org.citygml4j.model.gml.geometry.primitives.SolidProperty;
import org.citygml4j.model.gml.geometry.primitives.SurfaceProperty;
import org.citygml4j.xml.io.reader.CityGMLReadException;
import org.citygml4j.xml.io.reader.CityGMLReader;

/**
 * 開く TIN(.gml) CityGML
 * CityGMLの建物をTINとして読み込む。
 */
public class CityGmlReadAsTinTxt0Action extends WelraTroAction {
	/**
	 * 直列化のバージョン
	 */
	private static final long serialVersionUID = 1;

	/**
	 * メニュー表示
	 */
	private static final String MENU_NAME = "開く TIN(.gml) CityGML";

	/**
	 * TINソース ID
	 */
	private static final int TIN_SOURCE_ID = 20;
	
	/**
	 * JFileChooser
	 */
	private JFileChooser jFileChooser;
	
	/**
	 * CityGmlReadAsTinTxt0Panel
	 */
	private CityGmlReadAsTinTxt0Panel cityGmlReadAsTinTxt0Panel;

	/**
	 * コンストラクタ
	 * @param appMediator
	 */
	public CityGmlReadAsTinTxt0Action(AppMediator appMediator) {
		// Only registers the menu text; the chooser and panel are built on the first processDialog
		// call, not here.
		super(MENU_NAME, appMediator);
	}

	/**
	 * CityGML読込の設定ダイアログ
	 * @return 設定が終了すれば true、途中でキャンセルすれば false
	 */
	public boolean processDialog() {
		measureInitialize();
		// このアプリのフィールドのJFileChooserをnull のときだけ生成する。
		if (jFileChooser == null) {
			// The chooser and its accessory panel are created once and kept in fields. Later calls
			// reuse the same panel settings and chooser state, and process01 reads the files
			// selected here.
			jFileChooser = new JFileChooser();
			// ダイアログのタイトル
			jFileChooser.setDialogTitle(menuName);
			// カレントディレクトリ
			LastFolder.updateCurrentDirectory(jFileChooser, 970);
			// JPanel
			cityGmlReadAsTinTxt0Panel = new CityGmlReadAsTinTxt0Panel(menuName, jFileChooser, appMediator);
			// cityGmlReadAsTinTxt0Panelの使用前の初期化
			cityGmlReadAsTinTxt0Panel.initialize();
			// ファイル チューザにアクセサリ コンポーネントを設定する
			jFileChooser.setAccessory(cityGmlReadAsTinTxt0Panel);
			// ファイル フィルター
			jFileChooser.setFileFilter(new GMLFileFilter());
			// 複数選択可能にする
			jFileChooser.setMultiSelectionEnabled(true);
		}
		// cityGmlReadAsTinTxt0Panelの使用前の有効化
		cityGmlReadAsTinTxt0Panel.updateEnabled();
		// ファイルを選択する。
		LandFrame landFrame = appMediator.getLandFrame();
		// Cancel or close returns false before anything is validated or saved, so the stored panel
		// values and last folder stay unchanged.
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// ダイアログで設定した.gmlを使用する
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			/* 正常系では到達できない。 */
			return false;
		}
		// When the panel settings are invalid, updateIni and setFolderName are skipped, so nothing
		// is remembered from this attempt.
		if (!cityGmlReadAsTinTxt0Panel.checkValid(menuName, appMediator)) {
			return false;
		}
		// CityGmlReadAsTinTxt0Panelの初期値を保存する。
		cityGmlReadAsTinTxt0Panel.updateIni(false, null);
		// Remembers the folder of the selected file only after validation has passed.
		LastFolder.setFolderName(file, 970, "gml");
		return true;
	}

	/**
	 * 選択されたファイルの処理
	 * @param outerProduct01 チェック情報
	 * @param averagePointD チェック情報
	 * @param rect3d 3次元矩形
	 * @return 常に true
	 */
	public boolean process00(CheckInfo outerProduct01, CheckInfo averagePointD, Rect3d rect3d) {
		// Read errors are reported inside process10 and do not change the result, so the caller
		// always gets true.
		process01(outerProduct01, averagePointD, rect3d);
		return true;
	}
	
	/**
	 * 選択された各ファイルの処理
	 * @param outerProduct01 チェック情報
	 * @param averagePointD チェック情報
	 * @param rect3d 3次元矩形
	 */
	public void process01(CheckInfo outerProduct01, CheckInfo averagePointD, Rect3d rect3d) {
		// 選択されたファイル
		File[] files = jFileChooser.getSelectedFiles();
		// Depends on processDialog having run first, because jFileChooser is only created there.
		if (files == null) {
			// 正常系ではここに到達しない。
			return;
		}
		for (int i=0;i<files.length;i++) {
			// Progress text for the current file; for example, the second of three files named
			// a.gml gives "2 / 3 リード a.gml".
			measureString0 = (i + 1) + " / " + files.length + " リード " + files[i].getName();
			// TriPointのテーブルを初期化する。
			consecutiveChecked = 0;
			// Both counters are reset for each file, so the check-list numbering in process12
			// restarts at 1 per file.
			consecutiveConfirm = 0;
			// A fresh list per file keeps each file as its own layer; the large initial capacity
			// avoids repeated growth while big files are read.
			ArrayList arrayListTriPointAll = new ArrayList(1000000);
			// 1ファイル毎にTriPointを一時保存する。
			process10(files[i], arrayListTriPointAll, outerProduct01, averagePointD, rect3d);
			// ArrayList<TriPoint> → TriPoint[]、TINMediatorにまとめて実行する。
			if (!arrayListTriPointAll.isEmpty()) {
				// The list is turned into an array only when at least one triangle was produced;
				// an empty or failed file builds no layer.
				TriPoint[] triPoints = TriPointUtil.systemArraycopy(arrayListTriPointAll);
				process20(files[i], triPoints);
			}
		}
	}
	
	/**
	 * 選択された各ファイルごとの処理
	 * @param file 
	 * @param arrayListTriPointAll 
	 * @param outerProduct01 チェック情報
	 * @param averagePointD チェック情報
	 * @param rect3d 3次元矩形
	 */
	public void process10(File file, ArrayList arrayListTriPointAll, CheckInfo outerProduct01, CheckInfo averagePointD, Rect3d rect3d) {
		// Starts from the coordinate system chosen in the panel for every file; a CityModel whose
		// bounds are not latitude/longitude sets it to 0 for the rest of that file.
		int epsgCode = cityGmlReadAsTinTxt0Panel.getCoordSystemNumber();
		new SimpleDateFormat("[HH:mm:ss] ");
		CityGMLContext cityGMLContext = CityGMLContext.getInstance();
		CityGMLReader cityGMLReader = null;
		try {
			// A new reader is created for each file; the loop below asks it for one feature at a
			// time.
			cityGMLReader = cityGMLContext.createCityGMLBuilder().createCityGMLInputFactory().createCityGMLReader(file);
			// Totals buildings across every CityModel feature in the file, and is reported once
			// the file is fully read.
			int buildingCount = 0;			// LOD毎でなくBuildingの合計個数。
			while (cityGMLReader.hasNext()) {
				CityGML citygml = cityGMLReader.nextFeature();
				// Features that are not a CityModel are read and skipped.
				if (citygml.getCityGMLClass() == CityGMLClass.CITY_MODEL) {
					// CityModel -> Building
					CityModel cityModel = (CityModel)citygml;
					// CityModel.BoundedByの範囲が緯度経度でなければ、座標系番号を0にする。
					BoundingShape boundingShape = cityModel.getBoundedBy();
					if (boundingShape != null) {
						Envelope envelope = boundingShape.getEnvelope();
						if (envelope != null) {
							DirectPosition directPositionLower = envelope.getLowerCorner();
							DirectPosition directPositionUpper = envelope.getUpperCorner();
							// Both corners are needed; if either is missing, the coordinate system
							// from the panel is kept.
							if ((directPositionLower != null) && (directPositionUpper != null)) {
								List posListLower = directPositionLower.getValue();
								List posListUpper = directPositionUpper.getValue();
								// The dimension comes from the lower corner only and decides
								// whether Z is read from both corners; each corner must hold at
								// least two values.
								int dim = posListLower.size();
								Double lowerX = (Double)posListLower.get(0);
								Double lowerY = (Double)posListLower.get(1);
								Double lowerZ = null;	// 2次元ならZなし
								if (dim > 2) {
									lowerZ = (Double)posListLower.get(2);
								}
								Double upperX = (Double)posListUpper.get(0);
								Double upperY = (Double)posListUpper.get(1);
								Double upperZ = null;
								if (dim > 2) {
									upperZ = (Double)posListUpper.get(2);
								}
								// X and Y are swapped into the rectangle, and a missing Z becomes
								// -999.0. For example, a 2-D lower corner (35.6, 139.7) gives minX
								// 139.7, minY 35.6 and minZ -999.0.
								Rect3d rect3dCityModel = new Rect3d(lowerY, lowerX, (lowerZ != null ? lowerZ : -999.0), upperY, upperX, (upperZ != null ? upperZ : -999.0));
								Chk.wrt("CityGmlReadAsTinTxt0Action::process10 rect3d = " + rect3dCityModel.toString());
								// Only the X/Y range is tested. Once set to 0, the code stays 0
								// for any later CityModel in the same file, because nothing
								// restores it.
								if (!DecimalLatitudeAndLongitude.mayBeBl(rect3dCityModel.minX, rect3dCityModel.minY, rect3dCityModel.maxX, rect3dCityModel.maxY)) {
									// 緯度経度ではない。
									epsgCode = 0;
								}
							}
						}
					}
					// The progress counts every member, including non-buildings. Starting at -1
					// makes the first shown value 0; with 1,234 members it runs from "0 / 1,234"
					// to "1,233 / 1,234".
					measureCountAll = cityModel.getCityObjectMember().size();	// CityModel内の、Building以外も含めた合計個数
					measureCountCurrent = -1;
					for (CityObjectMember cityObjectMember : cityModel.getCityObjectMember()) {
						measureCountCurrent++;
						measureString1 = Fmt.insertComma(measureCountCurrent) + " / " + Fmt.insertComma(measureCountAll);
						AbstractCityObject abstractCityObject = cityObjectMember.getCityObject();
						// Only building members are converted; other city objects only advance the
						// progress count.
						if (abstractCityObject.getCityGMLClass() == CityGMLClass.BUILDING) {
							process11(file, epsgCode, (Building)abstractCityObject, arrayListTriPointAll, outerProduct01, averagePointD);
							buildingCount++;
						}
					}
				}
			}
			// Closing here and clearing the field keeps the finally block from closing the reader
			// a second time after a successful read.
			cityGMLReader.close();
			cityGMLReader = null;
			// Reached only when the whole file was read without a reader or builder error.
			landReport.reportOpen(file, "BUILDINGの数=" + Fmt.insertComma(buildingCount));
		} catch (CityGMLBuilderException | CityGMLReadException e) {
			// On a read or builder error the error is reported. Triangles collected before the
			// error are discarded, so process01 builds no layer.
			e.printStackTrace();
			arrayListTriPointAll.clear();
			landReport.report(4, file.getAbsolutePath() + " 読み込みでエラーが発生しました " + e.getMessage());
		} finally {
			// The reader is still non-null here only when an exception came before the normal
			// close.
			if (cityGMLReader != null) {
				try {
					cityGMLReader.close();
				} catch (CityGMLReadException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Buildingごとの処理
	 * @param file
	 * @param epsgCode
	 * @param building
	 * @param arrayListTriPointAll
	 * @param outerProduct01 チェック情報
	 * @param averagePointD チェック情報
	 */
	private void process11(File file, int epsgCode, Building building, ArrayList arrayListTriPointAll, CheckInfo outerProduct01, CheckInfo averagePointD) {
		building.getId();
		// consistsOfBuildingPartを優先して表示する。
		// 次にBoundedBySurface、それもなければLod0RoofEdge、Lod0FootPrint、Lod1Solidを使う。
		boolean isPolygon = false;
		// Sources are tried in priority order. Building parts come first, then the building's own
		// boundary surfaces, then the LOD0 roof edge, LOD0 footprint and LOD1 solid.
		List consistsOfBuildingPart = building.getConsistsOfBuildingPart();
		if ((consistsOfBuildingPart != null) && (consistsOfBuildingPart.size() > 0)) {
			int sizeOfBuildingPartProperty = consistsOfBuildingPart.size();
			for (int i=0;i<sizeOfBuildingPartProperty;i++) {
				BuildingPartProperty buildingPartProperty = (BuildingPartProperty)consistsOfBuildingPart.get(i);
				List boundedBySurface = buildingPartProperty.getBuildingPart().getBoundedBySurface();
				if (boundedBySurface != null) {
					int sizeOfMultiSurface = boundedBySurface.size();
					for (int j=0;j<sizeOfMultiSurface;j++) {
						BoundarySurfaceProperty boundarySurfaceProperty = (BoundarySurfaceProperty)boundedBySurface.get(j);
						AbstractBoundarySurface abstractBoundarySurface = boundarySurfaceProperty.getBoundarySurface();
						// In the building-part path only LOD2 geometry is used; a boundary surface
						// without it is skipped, and LOD3 and LOD4 are not searched here.
						if (abstractBoundarySurface.getLod2MultiSurface() == null) {
							continue;
						}
						MultiSurface multiSurface = abstractBoundarySurface.getLod2MultiSurface().getGeometry();
						List surfaceMember = multiSurface.getSurfaceMember();
						int sizeSurfaceProperty = surfaceMember.size();
						for (int k=0;k<sizeSurfaceProperty;k++) {
							SurfaceProperty surfaceProperty = (SurfaceProperty)surfaceMember.get(k);
							AbstractSurface abstractSurface = surfaceProperty.getGeometry();
							// Only oriented surfaces whose base is a polygon are used. Their holes
							// are not read, and process12 gets null for the interiors.
							if(abstractSurface instanceof OrientableSurface){
								OrientableSurface orientableSurface = (OrientableSurface)abstractSurface;
								AbstractGeometry abstractGeometry = orientableSurface.getBaseSurface().getGeometry();
								if (abstractGeometry instanceof Polygon) {
									Polygon polygon = (Polygon)abstractGeometry;
									ArrayList<Polyline3d> arrayListExterior = new ArrayList<Polyline3d>();
									AbstractRingProperty abstractRingProperty = polygon.getExterior();
									if (abstractRingProperty instanceof Exterior) {
										Exterior exterior = (Exterior)abstractRingProperty;
										AbstractRing abstractRing = exterior.getRing();
										if (abstractRing instanceof LinearRing) {
											LinearRing linearRing = (LinearRing)abstractRing;
											Polyline3d polyline3dExterior = CityGmlReadUtil.createPolyline3d(linearRing, epsgCode, landReport);
											arrayListExterior.add(polyline3dExterior);
										}
									}
									process12(file, arrayListExterior, null, arrayListTriPointAll, "ConsistsOfBuildingPart", outerProduct01, averagePointD);
									// A single polygon from any part is enough to make this path
									// win; the method returns below without looking at any other
									// source.
									isPolygon = true;
								}
							}
						}
					}
				}
			}
		}
		if (isPolygon) {
			return;
		}
		// BoundedBySurfaceを表示する。
		List boundedBySurface = building.getBoundedBySurface();
		// Second source, used only when the building parts gave no polygon.
		if ((boundedBySurface != null) && (boundedBySurface.size() > 0)) {
			int sizeOfMultiSurface = boundedBySurface.size();
			for (int j=0;j<sizeOfMultiSurface;j++) {
				Object object0 = boundedBySurface.get(j);
				if (object0 instanceof BoundarySurfaceProperty) {
					BoundarySurfaceProperty boundarySurfaceProperty = (BoundarySurfaceProperty)object0;
					AbstractBoundarySurface abstractBoundarySurface = boundarySurfaceProperty.getBoundarySurface();
					// LOD2、LOD3、LOD4の順に探す。
					MultiSurfaceProperty multiSurface = null;
					// Picks the first non-null of LOD2, LOD3 and LOD4 for each boundary surface. A
					// surface that has both LOD2 and LOD3 therefore contributes only its LOD2
					// geometry.
					if (multiSurface == null) {
						multiSurface = abstractBoundarySurface.getLod2MultiSurface();
					}
					if (multiSurface == null) {
						multiSurface = abstractBoundarySurface.getLod3MultiSurface();
					}
					if (multiSurface == null) {
						multiSurface = abstractBoundarySurface.getLod4MultiSurface();
					}
					if (multiSurface != null) {
						MultiSurface multiSurfaceGeometry = multiSurface.getGeometry();
						List surfaceMember = multiSurfaceGeometry.getSurfaceMember();
						int sizeSurfaceProperty = surfaceMember.size();
						for (int k=0;k<sizeSurfaceProperty;k++) {
							SurfaceProperty surfaceProperty = (SurfaceProperty)surfaceMember.get(k);
							AbstractSurface abstractSurface = surfaceProperty.getGeometry();
							// Only members that are plain polygons are converted here; other
							// surface types are passed over without a message.
							if(abstractSurface instanceof Polygon){
								Polygon polygon = (Polygon)abstractSurface;
								ArrayList<Polyline3d> arrayListExterior = new ArrayList<Polyline3d>();
								AbstractRingProperty abstractRingProperty = polygon.getExterior();
								Chk.wrt("CityGmlReadAsTinTxt0Action::process11 abstractRingProperty = " + abstractRingProperty.toString());
								if (abstractRingProperty instanceof Exterior) {
									Exterior exterior = (Exterior)abstractRingProperty;
									AbstractRing abstractRing1 = exterior.getRing();
									Chk.wrt("CityGmlReadAsTinTxt0Action::process11 abstractRing1 = " + abstractRing1.toString());
									if (abstractRing1 instanceof LinearRing) {
										LinearRing linearRing = (LinearRing)abstractRing1;
										Polyline3d polyline3dExterior = CityGmlReadUtil.createPolyline3d(linearRing, epsgCode, landReport);
										arrayListExterior.add(polyline3dExterior);
									}
								}
								// 内周は複数存在するときがある。
								ArrayList<Polyline3d> arrayListInterior = new ArrayList<Polyline3d>();
								// Every hole ring is collected, and a ring whose polyline comes
								// back null is dropped.
								List listInterior = polygon.getInterior();
								if ((listInterior != null) && (listInterior.size() > 0)) {
									Chk.wrt("CityGmlReadAsTinTxt0Action::process11 interior list size = " + listInterior.size());
									for (int l=0;l<listInterior.size();l++) {
										Interior interior = (Interior)listInterior.get(l);
										AbstractRing abstractRing1 = interior.getRing();
										Chk.wrt("CityGmlReadAsTinTxt0Action::process11 interior abstractRing1 = " + abstractRing1.toString());
										if (abstractRing1 instanceof LinearRing) {
											LinearRing linearRing = (LinearRing)abstractRing1;
											Polyline3d polyline3dInterior = CityGmlReadUtil.createPolyline3d(linearRing, epsgCode, landReport);
											if (polyline3dInterior != null) {
												arrayListInterior.add(polyline3dInterior);
											}
										}
									}
								}
								// Each polygon is triangulated on its own, with its exterior and
								// its holes together.
								process12(file, arrayListExterior, arrayListInterior, arrayListTriPointAll, "BoundedBySurface", outerProduct01, averagePointD);
								isPolygon = true;
							}
						}
					}
				} else {
					// An entry of another type logs the object and ends work on the whole
					// building. Later entries and the LOD0/LOD1 sources are not used, even if
					// earlier surfaces already added triangles.
					ErrorLog.println("CityGmlReadAsTinTxt0Action::process11 not yet object0 = " + object0.toString());
					return;
				}
			}
		}
		if (isPolygon) {
			return;
		}
		// The same two lists go to the roof edge, footprint and solid steps below. This method
		// clears them before each later step reads new rings.
		ArrayList<Polyline3d> arrayListExterior = new ArrayList<Polyline3d>();
		ArrayList<Polyline3d> arrayListInterior = new ArrayList<Polyline3d>();
		// The remaining three sources do not exclude each other; when a building has a roof edge,
		// a footprint and an LOD1 solid, all three add triangles.
		MultiSurfaceProperty multiSurfaceProperty = building.getLod0RoofEdge();
		if (multiSurfaceProperty != null) {
			int countPolygon = CityGmlReadUtil.createPolyline3dFromMultiSurfaceProperty(multiSurfaceProperty, arrayListExterior, arrayListInterior, epsgCode, landReport);
			if (countPolygon > 0) {
				// Only the roof-edge rings go through Polyline3dUtil.reverse before triangulation;
				// the footprint and solid rings are passed as read.
				Polyline3dUtil.reverse(arrayListExterior);
				Polyline3dUtil.reverse(arrayListInterior);
				process12(file, arrayListExterior, arrayListInterior, arrayListTriPointAll, "Lod0RoofEdge", outerProduct01, averagePointD);
			}
		}
		multiSurfaceProperty = building.getLod0FootPrint();
		if (multiSurfaceProperty != null) {
			// Clears the roof-edge rings so the footprint step triangulates only its own rings.
			arrayListExterior.clear();
			arrayListInterior.clear();
			int countPolygon = CityGmlReadUtil.createPolyline3dFromMultiSurfaceProperty(multiSurfaceProperty, arrayListExterior, arrayListInterior, epsgCode, landReport);
			if (countPolygon > 0) {
				process12(file, arrayListExterior, arrayListInterior, arrayListTriPointAll, "Lod0FootPrint", outerProduct01, averagePointD);
			}
		}
		SolidProperty solidProperty = building.getLod1Solid();
		if (solidProperty != null) {
			AbstractSolid abstractSolid = solidProperty.getSolid();
			if (abstractSolid instanceof Solid) {
				Solid solid = (Solid)abstractSolid;
				SurfaceProperty surfaceProperty = solid.getExterior();
				AbstractSurface abstractSurface = surfaceProperty.getGeometry();
				if ((abstractSurface != null) && (abstractSurface instanceof CompositeSurface)) {
					CompositeSurface compositeSurface = (CompositeSurface)abstractSurface;
					List surfaceMember = compositeSurface.getSurfaceMember();
					int size = surfaceMember.size();
					for (int j=0;j<size;j++) {
						Object object0 = surfaceMember.get(j);
						int countPolygon = 0;
						if (object0 instanceof SurfaceProperty) {
							// Cleared for each solid member, so each process12 call sees only the
							// rings of one surface.
							arrayListExterior.clear();
							arrayListInterior.clear();
							countPolygon = CityGmlReadUtil.createPolyline3dFromSurfaceProperty((SurfaceProperty)object0, arrayListExterior, arrayListInterior, epsgCode, landReport);
						}
						if (countPolygon > 0) {
							process12(file, arrayListExterior, arrayListInterior, arrayListTriPointAll, "Lod1Solid", outerProduct01, averagePointD);
						}
					}
				}
			}
		}
	}
	
	/**
	 * arrayListInteriorはnullとして使える。
	 * @param file
	 * @param arrayListExterior 外周点列
	 * @param arrayListInterior 内周点列
	 * @param arrayListTriPointAll TriPointListAll
	 * @param partName BoundedBySurface、ConsistsOfBuildingPart など
	 * @param outerProduct01 チェック情報
	 * @param averagePointD チェック情報
	 */
	private void process12(File file, ArrayList arrayListExterior, ArrayList arrayListInterior, ArrayList arrayListTriPointAll, String partName, CheckInfo outerProduct01, CheckInfo averagePointD) {
		// Without an exterior ring nothing is triangulated, even when interior rings are present.
		if (arrayListExterior.isEmpty()) {
			Chk.wrt("CityGmlReadAsTinTxt0Action::process12 arrayListExterior is empty");
			return;
		}
		Polyline3d[] polyline3dExteriors = Polyline3dUtil.systemArraycopy(arrayListExterior);
		Polyline3d[] polyline3dInteriors = Polyline3dUtil.systemArraycopy(arrayListInterior);
		boolean alreadyPolyline3dExterior = false;
		// Listing the rings in the check information is optional and controlled by the panel; it
		// does not affect triangulation.
		if ((polyline3dExteriors != null) && cityGmlReadAsTinTxt0Panel.isListupExterior()) {
			for (int i=0;i<polyline3dExteriors.length;i++) {
				Polyline3d polyline3d = (Polyline3d)polyline3dExteriors[i].clone();
				Point3d point3dFirst = polyline3d.getFirstPoint();
				consecutiveChecked++;
				outerProduct01.addInfo(consecutiveChecked, file.getName() + " " + partName + " ポリゴン(外周) 頂点数=" + polyline3d.size(), polyline3d, point3dFirst, polyline3d);
				alreadyPolyline3dExterior = true;
			}
		}
		if ((polyline3dInteriors != null) && cityGmlReadAsTinTxt0Panel.isListupInterior()) {
			for (int i=0;i<polyline3dInteriors.length;i++) {
				Polyline3d polyline3d = (Polyline3d)polyline3dInteriors[i].clone();
				Point3d point3dFirst = polyline3d.getFirstPoint();
				// Interior entries share the number of the last exterior entry. For example, from
				// 5 with two exteriors and one interior, the entries get 6, 7 and 7; with exterior
				// listing off, each interior takes a new number.
				if (!alreadyPolyline3dExterior) {
					consecutiveChecked++;
				}
				outerProduct01.addInfo(consecutiveChecked, file.getName() + " " + partName + " ポリゴン(内周) 頂点数=" + polyline3d.size(), polyline3d, point3dFirst, polyline3d);
			}
		}
		// 外周、内周からTriPointを生成する。
		TriPoint[] triPoints = TINUtil.createVerticalTriPoint(polyline3dExteriors, polyline3dInteriors);
		// A null result adds nothing for this polygon, and the file keeps its other triangles.
		if (triPoints == null) {
			return;
		}
		// Triangles are only collected here; they become a layer in process20 after the whole file
		// is read.
		for (int i=0;i<triPoints.length;i++) {
			arrayListTriPointAll.add(triPoints[i]);
		}
	}

	/**
	 * TIN画面レイヤーの生成、保存
	 * @param file TINファイル
	 * @param triPoints 三角形の点
	 */
	private void process20(File file, TriPoint[] triPoints) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a scene the triangles of this file are dropped and no layer or tree node is
		// made.
		if (trunkScene == null) {
			return;
		}
		// The tile's bounding rectangle is cloned before it is handed to the scene, so the scene
		// and the tile do not share one rectangle object.
		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoints);
		trunkScene.addMapRectangle((Rect3d)triPointTile.getRect3d().clone(), false);
		Vector3d offsetVector = appMediator.getOffsetVector();
		// 新Tile TINScene
		TINScene tinScene = new TINScene();
		// Walks every tile list index, skipping empty ones, so each non-empty list becomes a part
		// of the same TINScene using the application's offset vector.
		for (int i=0;i<36;i++) {
			ArrayList arrayListTriPoint = triPointTile.getTriPointList(i);
			if ((arrayListTriPoint == null) || (arrayListTriPoint.size() == 0)) {
				continue;
			}
			tinScene.addTriPoint(arrayListTriPoint, i, 0, offsetVector);
		}
		// tinSceneの設定
		tinScene.setVisible(true);	// タイルごと
		tinScene.setPickable(true);
		// The scene group is compiled only after every tile list and both flags have been applied,
		// and before it joins the trunk scene.
		tinScene.getSceneGroup().compile();
		trunkScene.addTinGroup(tinScene.getSceneGroup());
		// Derives the offset code from the scene's elevation offset; the operation tree node is
		// built with it below.
		int offsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());
		// ファイルごと
		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, TIN_SOURCE_ID, file.getName(), file, appMediator);
		// The mediator and its tree node are both inserted at index 0, in the mediator list and in
		// the data tree.
		appMediator.addTinMediator(0, tinMediator);
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(0, tinMediator.createOperationTree(0, dataManager.getDefaultTreeModel(), offsetCode, false));
	}
}
