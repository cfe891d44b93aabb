package com.ralvavan.dp.reader.model;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * Geometry types and document types shared by the reader's model and views. Sizes and positions
 * are doubles: page units in the document, pixels once laid out.
 */
public class Constants {

    public enum AVEDocumentType {
        AVEDocumentTypeMag, AVEDocumentTypePdf
    }

    public static class Point implements Serializable {
        private static final long serialVersionUID = 1L;
        public double x;
        public double y;

        public Point() {
        }

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Size implements Serializable {
        private static final long serialVersionUID = 1L;
        public double width;
        public double height;

        public Size(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class Rect implements Serializable {
        private static final long serialVersionUID = 1L;
        public Point origin = new Point();
        /**
         * Each rect has its own point and size; set copies the values instead of sharing the other
         * rect's objects.
         */
        public Size size = new Size(0, 0);

        public Rect() {
        }

        public Rect(double x, double y, double width, double height) {
            origin.x = x;
            origin.y = y;
            size.width = width;
            size.height = height;
        }

        public Rect(Rect rect) {
            set(rect);
        }

        public boolean isEmpty() {
            // A zero or negative width or height counts as empty.
            return size.width <= 0 || size.height <= 0;
        }

        public void set(Rect rect) {
            origin.x = rect.origin.x;
            origin.y = rect.origin.y;
            size.width = rect.size.width;
            size.height = rect.size.height;
        }

        /**
         * @return a new rect with every field multiplied by the factor
         */
        public Rect scale(double factor) {
            return new Rect(origin.x * factor, origin.y * factor, size.width * factor, size.height * factor);
        }

        /**
         * @return the smallest rect holding this one and the other
         */
        public Rect union(Rect other) {
            double left = Math.min(origin.x, other.origin.x);
            double top = Math.min(origin.y, other.origin.y);
            double right = Math.max(origin.x + size.width, other.origin.x + other.size.width);
            double bottom = Math.max(origin.y + size.height, other.origin.y + other.size.height);
            // Empty rects are not skipped: (10, 10, 5, 5) with (0, 0, 0, 0) gives (0, 0, 15, 15).
            return new Rect(left, top, right - left, bottom - top);
        }

        /**
         * @return the share, in percent, of the other rect's surface that lies inside this one
         */
        public double percentSurface(Rect other) {
            // w and h are the sides of the overlap, zero or negative when the rects do not meet.
            double w = Math.min(origin.x + size.width, other.origin.x + other.size.width) - Math.max(origin.x, other.origin.x);
            double h = Math.min(origin.y + size.height, other.origin.y + other.size.height) - Math.max(origin.y, other.origin.y);
            double surface = other.size.width * other.size.height;
            // No overlap, or another rect with no surface, gives 0 instead of dividing by zero.
            if (w <= 0 || h <= 0 || surface <= 0) {
                return 0;
            }
            // E.g. this (0, 0, 100, 100) and other (50, 50, 100, 100): overlap 50x50 = 2500 of
            // 10000, so 25.
            return w * h * 100 / surface;
        }

        public boolean contains(double x, double y) {
            // Left and top edges are inside, right and bottom outside, so two rects that touch
            // never both contain a point.
            return x >= origin.x && y >= origin.y && x < origin.x + size.width && y < origin.y + size.height;
        }

        /**
         * @return true when the rect from (left, top) to (right, bottom) lies inside this one
         */
        public boolean contains(double left, double top, double right, double bottom) {
            // Here every edge counts as inside, unlike the point test.
            return left >= origin.x && top >= origin.y && right <= origin.x + size.width && bottom <= origin.y + size.height;
        }
    }

    public static RectF convertToAndroidRect(Rect rect) {
        // RectF takes right and bottom instead of width and height; the doubles are narrowed to
        // float.
        return new RectF((float) rect.origin.x, (float) rect.origin.y, (float) (rect.origin.x + rect.size.width), (float) (rect.origin.y + rect.size.height));
    }
}
