/* libjudgeModule: the native side of com.lorvazo.base.shape.JudgeAction.
 * Shapes are kept in a list, one per group id and shape id, with their flag.
 * Circle: centre (point 0) and a point on its rim (point 1).
 * Rectangle: two opposite corners. Polygon: its points in order. */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define CIRCLE 1
#define RECTANGLE 2

typedef struct shape {
	int group, id, flag, n;
	double *x, *y;
	struct shape *next;
} shape;

static shape *shapes = NULL;

static shape **find(int group, int id)
{
	shape **p = &shapes;
	while (*p && ((*p)->group != group || (*p)->id != id))
		p = &(*p)->next;
	return p;
}

static void drop(shape **p)
{
	shape *s = *p;
	*p = s->next;
	free(s->x);
	free(s->y);
	free(s);
}

/* distance from (px, py) to the segment (ax, ay)-(bx, by) */
static double seg_dist(double px, double py, double ax, double ay, double bx, double by)
{
	double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy, t = 0;
	if (len > 0) {
		t = ((px - ax) * dx + (py - ay) * dy) / len;
		t = t < 0 ? 0 : t > 1 ? 1 : t;
	}
	return hypot(px - ax - t * dx, py - ay - t * dy);
}

/* corner i of a shape's outline: a rectangle's four corners go round from point 0 */
static void corner(const shape *s, int i, double *x, double *y)
{
	if (s->flag == RECTANGLE) {
		*x = (i == 0 || i == 3) ? s->x[0] : s->x[1];
		*y = (i < 2) ? s->y[0] : s->y[1];
	} else {
		*x = s->x[i];
		*y = s->y[i];
	}
}

static int edges(const shape *s)
{
	return s->flag == CIRCLE ? 1 : s->flag == RECTANGLE ? 4 : s->n;
}

/* distance from (px, py) to edge i of a shape; a circle's only edge is its rim */
static double edge_dist(const shape *s, int i, double px, double py)
{
	double ax, ay, bx, by;
	if (s->flag == CIRCLE)
		return fabs(hypot(px - s->x[0], py - s->y[0]) - hypot(s->x[1] - s->x[0], s->y[1] - s->y[0]));
	corner(s, i, &ax, &ay);
	corner(s, (i + 1) % edges(s), &bx, &by);
	return seg_dist(px, py, ax, ay, bx, by);
}

/* index of the edge nearest (px, py), its distance in *d */
static int nearest_edge(const shape *s, double px, double py, double *d)
{
	int i, best = 0;
	*d = edge_dist(s, 0, px, py);
	for (i = 1; i < edges(s); i++) {
		double e = edge_dist(s, i, px, py);
		if (e < *d) {
			*d = e;
			best = i;
		}
	}
	return best;
}

JNIEXPORT void JNICALL Java_com_lorvazo_base_shape_JudgeAction_addShape(JNIEnv *env, jobject obj,
		jint group, jint id, jdoubleArray xArray, jdoubleArray yArray, jint count, jint flag)
{
	shape **p = find(group, id);
	shape *s = malloc(sizeof(shape));
	s->group = group;
	s->id = id;
	s->flag = flag;
	s->n = count;
	s->x = malloc(sizeof(double) * count);
	s->y = malloc(sizeof(double) * count);
	(*env)->GetDoubleArrayRegion(env, xArray, 0, count, s->x);
	(*env)->GetDoubleArrayRegion(env, yArray, 0, count, s->y);
	s->next = NULL;
	if ((*env)->ExceptionCheck(env)) {
		drop(&s);
		return;
	}
	/* a shape added again under the same ids replaces the old one */
	if (*p)
		drop(p);
	s->next = shapes;
	shapes = s;
}

JNIEXPORT jint JNICALL Java_com_lorvazo_base_shape_JudgeAction_getNearestPoint(JNIEnv *env, jobject obj,
		jint group, jdouble x, jdouble y, jint flag)
{
	shape *s;
	int best = -1;
	double bestDist = 0, d;
	for (s = shapes; s; s = s->next) {
		if (s->group != group || s->flag != flag)
			continue;
		nearest_edge(s, x, y, &d);
		if (best == -1 || d < bestDist) {
			best = s->id;
			bestDist = d;
		}
	}
	return best;
}

JNIEXPORT jint JNICALL Java_com_lorvazo_base_shape_JudgeAction_getNearestLine(JNIEnv *env, jobject obj,
		jint group, jint id, jdouble x, jdouble y, jint maxDistance, jint flag)
{
	shape *s = *find(group, id);
	double d;
	int i;
	if (!s || s->flag != flag)
		return -1;
	i = nearest_edge(s, x, y, &d);
	return d <= maxDistance ? i : -1;
}

JNIEXPORT jint JNICALL Java_com_lorvazo_base_shape_JudgeAction_getArea(JNIEnv *env, jobject obj,
		jint group, jint id, jdouble x, jdouble y)
{
	shape *s = *find(group, id);
	int i, j, in = 0;
	if (!s)
		return 0;
	if (s->flag == CIRCLE)
		return hypot(x - s->x[0], y - s->y[0]) <= hypot(s->x[1] - s->x[0], s->y[1] - s->y[0]);
	if (s->flag == RECTANGLE)
		return (x - s->x[0]) * (x - s->x[1]) <= 0 && (y - s->y[0]) * (y - s->y[1]) <= 0;
	/* polygon: count the edges a ray to the right of the point crosses */
	for (i = 0, j = s->n - 1; i < s->n; j = i++)
		if ((s->y[i] > y) != (s->y[j] > y)
				&& x < s->x[j] + (y - s->y[j]) * (s->x[i] - s->x[j]) / (s->y[i] - s->y[j]))
			in = !in;
	return in;
}

JNIEXPORT void JNICALL Java_com_lorvazo_base_shape_JudgeAction_removeShape(JNIEnv *env, jobject obj,
		jint group, jint id, jint flag)
{
	shape **p = find(group, id);
	if (*p && (*p)->flag == flag)
		drop(p);
}
