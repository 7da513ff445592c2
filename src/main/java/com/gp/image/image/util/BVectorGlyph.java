/*
 * Stores closed outlines as flat point arrays split into shapes. Shape n runs from ishapes[n] up
 * to the index before the next shape's start, or up to npoints - 1 for the last shape, and boxes
 * holds four ints per shape. getSb and getSe give these inclusive bounds, which isOnBorder uses to
 * walk one shape; isInside computes the same bounds inline. isInside counts ray crossings, and
 * isOnBorder tests closeness to vertices and axis-aligned edges.
 */
package com.gp.image.image.util;

public final class BVectorGlyph {

  public int[] xpoints, ypoints;
  public int npoints;
  public int[] ishapes, boxes;
  public int nshapes;

  public int getSe(int nshape) {
    return (nshape + 1 == nshapes ? npoints : ishapes[nshape + 1]) - 1;
  }

  public int getSb(int nshape) {
    return ishapes[nshape];
  }

  /**
   * With c true the arrays are copied and trimmed to the counts; otherwise they are shared with
   * vec, so later edits to either show in both.
   */
  BVectorGlyph(BFontVectorizer vec, boolean c) {

    npoints = vec.npoints;
    nshapes = vec.nshapes;

    if (c) {
      xpoints = new int[vec.npoints];
      System.arraycopy(vec.xpoints, 0, xpoints, 0, npoints);
      ypoints = new int[vec.npoints];
      System.arraycopy(vec.ypoints, 0, ypoints, 0, npoints);
      ishapes = new int[vec.nshapes];
      System.arraycopy(vec.ishapes, 0, ishapes, 0, nshapes);
      boxes = new int[vec.nshapes << 2];
      System.arraycopy(vec.boxes, 0, boxes, 0, nshapes << 2);
    } else {
      xpoints = vec.xpoints;
      ypoints = vec.ypoints;
      ishapes = vec.ishapes;
      boxes = vec.boxes;
    }
  }

  BVectorGlyph(int maxpoints) {

    xpoints = new int[maxpoints];
    ypoints = new int[maxpoints];
    npoints = 0;

    // Room for 64 shapes, with four box entries each.
    ishapes = new int[64];
    boxes = new int[256];
    nshapes = 0;
  }

  public boolean isOnBorder(int n, int x, int y) {

    int sb = getSb(n);
    int se = getSe(n);

    for (int i = sb; i < se; i++) {

      int x1 = xpoints[i];
      int y1 = ypoints[i];

      // A point within 2 pixels of a vertex on both axes counts as on the border.
      if ((Math.abs(x - x1) < 3) && (Math.abs(y - y1) < 3)) {
        return true;
      }

      int x2 = xpoints[i + 1];
      int y2 = ypoints[i + 1];

      // Edges shorter than 3 on both axes are skipped, since their endpoints already cover them.
      if ((Math.abs(x2 - x1) < 3) && (Math.abs(y2 - y1) < 3)) {
        continue;
      }

      if ((x2 == x1) && (Math.abs(x - x2) < 3) && ((y > y2) == (y1 > y))) {
        return true;
      }

      if ((y2 == y1) && (Math.abs(y - y2) < 3) && ((x > x2) == (x1 > x))) {
        return true;
      }

    }

    // The loop stops before se, so the last vertex is tested here.
    if ((Math.abs(x - xpoints[se]) < 3) && (Math.abs(y - ypoints[se]) < 3)) {
      return true;
    }

    return false;
  }

  public int getVertexIndex(int x, int y) {

    for (int i = 0; i < npoints; i++) {
      if ((xpoints[i] == x) && (ypoints[i] == y)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Relies on ishapes ascending; returns the shape with the greatest start not above n, and the
   * last shape for any n past its start.
   */
  public int getShapeIndex(int n) {
    for (int i = 1; i < nshapes; i++) {
      if (n < ishapes[i]) {
        return i - 1;
      }
    }

    return nshapes - 1;
  }

  public boolean isInside(int n, int x, int y) {
    int sb = ishapes[n];
    int se = ((n + 1 == nshapes) ? npoints : ishapes[n + 1]) - 1;

    int k;

    // Starts the walk at the first vertex off row y, so a vertex on the ray is met as the end of
    // an edge before it is met as the start of one.
    for (k = sb; (k <= se) && (ypoints[k] == y); k++) {
    }

    int nmin = 0, nmax = 0, ymin = 0;

    for (int i = sb; i <= se; i++) {
      // j is the next vertex, wrapping from se back to sb to close the outline.
      int j = (k == se) ? sb : (k + 1);
      int dx = xpoints[j] - xpoints[k];
      int dy = ypoints[j] - ypoints[k];

      if (dy != 0) {
        int Dx = x - xpoints[k];
        int Dy = y - ypoints[k];

        // A vertex on the ray right of x is counted by both of its edges. ymin keeps the row the
        // incoming edge came from, and nmin takes one count back when the outgoing edge leaves on
        // the other side. So a pass-through counts once and a touch counts twice.
        if ((ypoints[j] == y) && (xpoints[j] >= x)) {
          ymin = ypoints[k];
        }

        if ((ypoints[k] == y) && (xpoints[k] >= x) && ((ymin > y) != (ypoints[j] > y))) {
          nmin--;
        }

        // Dy lies between 0 and dy, so the edge spans row y; B becomes dx * Dy / dy rounded to
        // nearest. For example, 5 / 3 gives 1 with the remainder doubled to 4 > 3, so B is 2.
        if ((Dy * dy >= 0) && (((Dy <= dy) && (Dy >= 0)) || ((Dy >= dy) && (Dy <= 0)))) {
          int m = dx * Dy;
          int A = m % dy;
          int B = m / dy;
          A <<= 1;

          if (Math.abs(A) > Math.abs(dy)) {
            if (B < 0) {
              B--;
            } else {
              B++;
            }
          }

          if (B >= Dx) {
            nmax++;
          }
        }
      }

      k = j;
    }

    // An odd number of crossings right of x means (x, y) is inside.
    int num = nmin + nmax;

    if ((num & 1) == 0) {
      return false;
    } else {
      return true;
    }
  }

}
