/*
 * Registers two circles, a rectangle and a triangle under group 7, each with its own id. It then
 * checks the nearest shape of a kind, the nearest edge within a tolerance, and point containment.
 * Finally it removes a shape and checks that the removed shape no longer answers.
 */
package com.lorvazo.base.shape;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JudgeActionTest {

	@Test
	public void shapesOfEachKindAnswerUntilRemoved() {
		JudgeAction judge = new JudgeAction();
		// 圆: 圆心 (0,0) 半径 10; 圆心 (50,0) 半径 5
		judge.addShape(7, 1, new double[] { 0, 10 }, new double[] { 0, 0 }, 2, JudgeAction.CIRCLE_FLAG);
		// Circles take x as {centre, point on rim} and y as {centre, centre}, so 50 to 55 gives
		// radius 5.
		judge.addShape(7, 2, new double[] { 50, 55 }, new double[] { 0, 0 }, 2, JudgeAction.CIRCLE_FLAG);
		// 矩形: 对角 (100,100) 和 (120,140), 边 0 下, 1 右, 2 上, 3 左
		judge.addShape(7, 3, new double[] { 100, 120 }, new double[] { 100, 140 }, 2, JudgeAction.RECTANGLE_FLAG);
		// 多边形: 三角形, 边 1 是 (240,0)-(200,30)
		judge.addShape(7, 4, new double[] { 200, 240, 200 }, new double[] { 0, 0, 30 }, 3, JudgeAction.POLYGON_FLAG);

		// (38,0) 离圆 2 的边 7, 离圆 1 的边 28
		assertEquals(2, judge.getNearestPoint(7, 38, 0, JudgeAction.CIRCLE_FLAG));
		// Only one rectangle exists, so its id is returned even though (0,0) lies far from it.
		assertEquals(3, judge.getNearestPoint(7, 0, 0, JudgeAction.RECTANGLE_FLAG));
		assertEquals(4, judge.getNearestPoint(7, 230, 40, JudgeAction.POLYGON_FLAG));
		// Group 8 has no shapes, so the result is -1.
		assertEquals(-1, judge.getNearestPoint(8, 38, 0, JudgeAction.CIRCLE_FLAG));

		// (11,0) lies 1 from the rim of circle 1, within the tolerance of 2. A circle has only
		// edge 0.
		assertEquals(0, judge.getNearestLine(7, 1, 11, 0, 2, JudgeAction.CIRCLE_FLAG));
		// (123,120) lies 3 from the right edge x=120, within 5. (130,120) lies 10 away, so the
		// result is -1.
		assertEquals(1, judge.getNearestLine(7, 3, 123, 120, 5, JudgeAction.RECTANGLE_FLAG));
		assertEquals(-1, judge.getNearestLine(7, 3, 130, 120, 5, JudgeAction.RECTANGLE_FLAG));
		// Edge 1 lies on 3x+4y=720. (224,14) gives 728, a distance of 8/5 = 1.6, within 3.
		assertEquals(1, judge.getNearestLine(7, 4, 224, 14, 3, JudgeAction.POLYGON_FLAG));

		// 1 means inside and 0 outside. (3,4) is 5 from the centre, inside radius 10, while (8,8)
		// is about 11.3 away.
		assertEquals(1, judge.getArea(7, 1, 3, 4));
		assertEquals(0, judge.getArea(7, 1, 8, 8));
		assertEquals(1, judge.getArea(7, 3, 110, 130));
		assertEquals(0, judge.getArea(7, 3, 125, 130));
		assertEquals(1, judge.getArea(7, 4, 205, 5));
		// (235,25) gives 3x+4y = 805, beyond edge 1, so it is outside.
		assertEquals(0, judge.getArea(7, 4, 235, 25));

		judge.removeShape(7, 2, JudgeAction.CIRCLE_FLAG);
		// With circle 2 gone, circle 1 is the nearest, and the removed id reports 0 for its own
		// centre.
		assertEquals(1, judge.getNearestPoint(7, 38, 0, JudgeAction.CIRCLE_FLAG));
		assertEquals(0, judge.getArea(7, 2, 50, 0));
	}
}
