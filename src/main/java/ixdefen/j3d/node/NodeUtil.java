package ixdefen.j3d.node;

import javax.media.j3d.Billboard;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import com.sun.j3d.utils.geometry.Text2D;

/**
 * 3D表示の部品を作る。
 */
public class NodeUtil {

	/** 文字の基準の大きさ (Text2D の1ポイントの大きさ) */
	private static final double TEXT2D_UNIT = 1.0 / 256.0;
	/** 文字を作るフォントの大きさ */
	private static final int FONT_SIZE = 36;

	/**
	 * いつも視点を向く文字を作る。
	 * @param text 文字
	 * @param x 世界座標 X
	 * @param y 世界座標 Y
	 * @param z 世界座標 Z
	 * @param angle 文字の回転角 (ラジアン, 文字の面の中で)
	 * @param height 文字の高さ (世界座標の単位)
	 * @param color 色
	 * @param isCenter 文字の中央を位置に合わせるか (false ならば左下)
	 * @param origin 原点
	 * @return 文字の TransformGroup
	 */
	public static TransformGroup createBillboardText(String text, double x, double y, double z, double angle,
			double height, Color3f color, boolean isCenter, Vector3d origin) {
		Vector3d base = (origin == null) ? new Vector3d() : origin;
		Transform3D position = new Transform3D();
		position.setTranslation(new Vector3d(x - base.x, y - base.y, z - base.z));
		TransformGroup positionGroup = new TransformGroup(position);

		TransformGroup billboardGroup = new TransformGroup();
		billboardGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		Billboard billboard = new Billboard(billboardGroup, Billboard.ROTATE_ABOUT_POINT, new javax.vecmath.Point3f());
		billboard.setSchedulingBounds(new BoundingSphere(new Point3d(), 1.0e9));
		positionGroup.addChild(billboardGroup);
		positionGroup.addChild(billboard);

		Text2D text2D = new Text2D(text, color, "Dialog", FONT_SIZE, java.awt.Font.PLAIN);
		double scale = height / (FONT_SIZE * TEXT2D_UNIT);
		Transform3D textTransform = new Transform3D();
		textTransform.rotZ(angle);
		textTransform.setScale(scale);
		if (isCenter) {
			double width = text.length() * FONT_SIZE * TEXT2D_UNIT * 0.5 * scale;
			textTransform.setTranslation(new Vector3d(-width, -height / 2.0, 0.0));
		}
		TransformGroup textGroup = new TransformGroup(textTransform);
		textGroup.addChild(text2D);
		billboardGroup.addChild(textGroup);
		return positionGroup;
	}
}
