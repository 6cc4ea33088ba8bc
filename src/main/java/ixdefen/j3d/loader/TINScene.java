package ixdefen.j3d.loader;

import com.sun.j3d.loaders.SceneBase;

import java.awt.Color;
import java.util.ArrayList;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import ixdefen.geometry.TriPoint;
import ixdefen.util.ErrorLog;

/**
 * TINの表示。三角形(TriPoint)のリストを区画ごとの Shape3D にする。
 * <p>グラフは切り離せる BranchGroup の下に、標高のオフセットを掛ける TransformGroup、
 * 表示を切り替える Switch、区画ごとの Shape3D の BranchGroup を持つ。</p>
 */
public class TINScene extends SceneBase {

	/** 色の指定がないときの色 */
	static final Color COLOR_DEFAULT = new Color(200, 200, 160);

	private final Color color;
	private final float transparency;
	private final Texture2D[] texture2D;
	private final boolean isCullBack;
	private final TransformGroup transformGroup = new TransformGroup();
	private final Switch switchWhole = new Switch();
	private final BranchGroup shapeGroup = new BranchGroup();
	private final ArrayList<Shape3D> shapeList = new ArrayList<Shape3D>();
	/** 標高のオフセット (m) */
	private double elevOffset = 0.0;

	/** 既定の色で、不透明 */
	public TINScene() {
		this(null, 0.0f, true);
	}

	/**
	 * @param color 色. null ならば既定の色
	 * @param transparency 透明度 (0は不透明、1は透明)
	 * @param isCullBack 裏面を描かない
	 */
	public TINScene(Color color, float transparency, boolean isCullBack) {
		super();
		this.color = (color == null) ? COLOR_DEFAULT : color;
		this.transparency = Math.max(0.0f, Math.min(transparency, 1.0f));
		this.texture2D = null;
		this.isCullBack = isCullBack;
		createBaseGraph(true);
	}

	/**
	 * テクスチャを貼るTIN。
	 * @param color 色. null ならば既定の色
	 * @param texture2D テクスチャ (区画ごと)
	 * @param isCullBack 裏面を描かない
	 * @param isVisible 初めから表示する
	 */
	public TINScene(Color color, Texture2D[] texture2D, boolean isCullBack, boolean isVisible) {
		super();
		this.color = (color == null) ? COLOR_DEFAULT : color;
		this.transparency = 0.0f;
		this.texture2D = texture2D;
		this.isCullBack = isCullBack;
		createBaseGraph(isVisible);
	}

	private void createBaseGraph(boolean isVisible) {
		shapeGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		shapeGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		switchWhole.setCapability(Switch.ALLOW_SWITCH_WRITE);
		switchWhole.setCapability(Switch.ALLOW_SWITCH_READ);
		switchWhole.addChild(shapeGroup);
		switchWhole.setWhichChild(isVisible ? Switch.CHILD_ALL : Switch.CHILD_NONE);
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		transformGroup.addChild(switchWhole);
		BranchGroup scene = new BranchGroup();
		scene.setCapability(BranchGroup.ALLOW_DETACH);
		scene.addChild(transformGroup);
		setSceneGroup(scene);
	}

	/**
	 * 三角形を、色を変えずに加える。
	 * @param triPointList TriPoint のリスト
	 * @param index 区画の番号 (テクスチャがあればテクスチャの番号)
	 * @param offsetVector 世界座標へのオフセット (座標から引く)
	 */
	public void addTriPoint(ArrayList triPointList, int index, Vector3d offsetVector) {
		addTriPoint(triPointList, index, 0, offsetVector);
	}

	/**
	 * 三角形を加える。
	 * @param triPointList TriPoint のリスト
	 * @param index 区画の番号 (テクスチャがあればテクスチャの番号)
	 * @param colorLevel 色の明るさの段階 (0は指定の色、1段ごとに暗くする)
	 * @param offsetVector 世界座標へのオフセット (座標から引く)
	 */
	public void addTriPoint(ArrayList triPointList, int index, int colorLevel, Vector3d offsetVector) {
		if (triPointList == null || triPointList.isEmpty()) {
			return;
		}
		if (offsetVector == null) {
			ErrorLog.println("TINScene::addTriPoint null offsetVector");
			return;
		}
		Texture2D texture = null;
		if (texture2D != null && texture2D.length > 0) {
			texture = texture2D[index % texture2D.length];
		}
		int format = GeometryArray.COORDINATES | GeometryArray.NORMALS;
		if (texture != null) {
			format |= GeometryArray.TEXTURE_COORDINATE_2;
		}
		int count = triPointList.size();
		TriangleArray triangleArray = new TriangleArray(count * 3, format);
		Vector3d normal = new Vector3d();
		Vector3f normalf = new Vector3f();
		int vertex = 0;
		for (int ii = 0; ii < count; ii++) {
			TriPoint triPoint = (TriPoint)triPointList.get(ii);
			if (!triPoint.getNormalVector(normal)) {
				normal.set(0.0, 0.0, 1.0);
			}
			normalf.set(normal);
			Point3d[] apex = { triPoint.apex0, triPoint.apex1, triPoint.apex2 };
			float[] texCoord = triPoint.getTexture();
			for (int kk = 0; kk < 3; kk++) {
				triangleArray.setCoordinate(vertex, new Point3d(apex[kk].x - offsetVector.x,
					apex[kk].y - offsetVector.y, apex[kk].z - offsetVector.z));
				triangleArray.setNormal(vertex, normalf);
				if (texture != null && texCoord != null) {
					triangleArray.setTextureCoordinate(0, vertex, new float[] { texCoord[kk * 2], texCoord[kk * 2 + 1] });
				}
				vertex++;
			}
		}
		Shape3D shape3d = new Shape3D(triangleArray, createAppearance(colorLevel, texture));
		shape3d.setCapability(Shape3D.ALLOW_PICKABLE_WRITE);
		shape3d.setCapability(Shape3D.ALLOW_PICKABLE_READ);
		shape3d.setCapability(Shape3D.ENABLE_PICK_REPORTING);
		shape3d.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		shape3d.setCapability(Shape3D.ALLOW_BOUNDS_READ);
		BranchGroup branchGroup = new BranchGroup();
		branchGroup.addChild(shape3d);
		shapeGroup.addChild(branchGroup);
		shapeList.add(shape3d);
	}

	private Appearance createAppearance(int colorLevel, Texture2D texture) {
		float scale = (float)Math.pow(0.85, Math.max(colorLevel, 0));
		Color3f diffuse = new Color3f(color.getRed() / 255f * scale, color.getGreen() / 255f * scale, color.getBlue() / 255f * scale);
		Material material = new Material();
		material.setDiffuseColor(diffuse);
		material.setAmbientColor(diffuse);
		material.setSpecularColor(new Color3f(0f, 0f, 0f));
		material.setLightingEnable(true);
		Appearance appearance = new Appearance();
		appearance.setMaterial(material);
		PolygonAttributes polygonAttributes = new PolygonAttributes();
		polygonAttributes.setCullFace(isCullBack ? PolygonAttributes.CULL_BACK : PolygonAttributes.CULL_NONE);
		polygonAttributes.setBackFaceNormalFlip(!isCullBack);
		appearance.setPolygonAttributes(polygonAttributes);
		if (transparency > 0.0f) {
			appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.NICEST, transparency));
		}
		if (texture != null) {
			appearance.setTexture(texture);
			TextureAttributes textureAttributes = new TextureAttributes();
			textureAttributes.setTextureMode(TextureAttributes.MODULATE);
			appearance.setTextureAttributes(textureAttributes);
		}
		return appearance;
	}

	/** 表示するか */
	public void setVisible(boolean isVisible) {
		switchWhole.setWhichChild(isVisible ? Switch.CHILD_ALL : Switch.CHILD_NONE);
	}

	/** 表示しているか */
	public boolean isVisible() {
		return switchWhole.getWhichChild() == Switch.CHILD_ALL;
	}

	/** ピックの対象にするか */
	public void setPickable(boolean isPickable) {
		for (int ii = 0; ii < shapeList.size(); ii++) {
			shapeList.get(ii).setPickable(isPickable);
		}
	}

	/**
	 * 標高のオフセット。TINを上下に動かして表示する（地図と重なって見えなくなるのを防ぐ）。
	 * @param elevOffset オフセット (m)
	 */
	public void setElevOffset(double elevOffset) {
		this.elevOffset = elevOffset;
		Transform3D transform3D = new Transform3D();
		transform3D.setTranslation(new Vector3d(0.0, 0.0, elevOffset));
		transformGroup.setTransform(transform3D);
	}

	/** 標高のオフセット (m) */
	public double getElevOffset() {
		return elevOffset;
	}
}
