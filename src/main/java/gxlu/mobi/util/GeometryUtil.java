/*
 * Builds a map Graphic that approximates a circle of a given radius in metres around a
 * longitude/latitude point.
 */
package gxlu.mobi.util;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;

/**
 * 地图图形工具：在经纬度地图上绘制几何图形
 */
public class GeometryUtil {

	// 每度纬度对应的米数（WGS84 赤道半径 6378137 米）
	private static final double METRES_PER_DEGREE = 111319.49;

	// 圆用多少个顶点近似
	private static final int CIRCLE_POINTS = 72;

	/**
	 * 以经纬度点 centre 为圆心、radius 米为半径画圆（多边形近似），用 sym 填充。
	 * 半径换算成度：纬度方向 radius/111319.49，经度方向再除以 cos(纬度)。
	 */
	public static Graphic DrawCircle(Point centre, int radius, SimpleFillSymbol sym) {
		// For radius 500 at latitude 30: dy = 500 / 111319.49 ≈ 0.004492 degrees, and dx = dy /
		// cos(30°) ≈ 0.005187, because a degree of longitude shrinks away from the equator.
		double dy = radius / METRES_PER_DEGREE;
		double dx = dy / Math.cos(Math.toRadians(centre.getY()));
		Point[] ring = new Point[CIRCLE_POINTS];
		// The 72 vertices are 5 degrees apart, start due east and run anticlockwise. Vertex 18 is
		// the topmost, exactly dy above the centre.
		for (int i = 0; i < CIRCLE_POINTS; i++) {
			double a = 2 * Math.PI * i / CIRCLE_POINTS;
			ring[i] = new Point(centre.getX() + dx * Math.cos(a), centre.getY()
					+ dy * Math.sin(a));
		}
		return new Graphic(new Polygon(ring), sym);
	}
}
