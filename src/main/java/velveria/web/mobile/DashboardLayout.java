/*
 * Lays out visible children in an evenly spaced grid. onMeasure records the largest child width
 * and height, and onLayout relies on those values from the latest measure pass. onLayout picks the
 * column count whose horizontal and vertical gaps are most alike, then places each child in a cell
 * of that grid. Children marked GONE take no cell.
 */
package velveria.web.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A {@link ViewGroup} that computes the preferred number of rows and columns to place its items in based on the size available to it.
 */
@SuppressWarnings("unused")
public class DashboardLayout extends ViewGroup {

   /**
    * Set by onMeasure and used as the cell size when onLayout computes margins.
    */
   private int maxChildWidth = 0;
   private int maxChildHeight = 0;

   public DashboardLayout(Context context) {
      super(context, null);
   }

   public DashboardLayout(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   public DashboardLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      final int width = right - left;
      final int height = bottom - top;
      final int childCount = getChildCount();
      int visibleCount = 0;
      // Count only visible views
      for (int i = 0; i < childCount; ++i) {
         final View child = getChildAt(i);
         if (child.getVisibility() != View.GONE) {
            ++visibleCount;
         }
      }
      if (0 == visibleCount) {
         return;
      }
      // Try growing numbers of columns and keep the one whose horizontal and vertical margins are closest.
      int minMargins = Integer.MAX_VALUE;
      int cols = 1;
      int rows;
      int hMargin;
      int vMargin;
      while (true) {
         // Example: width 300, height 200, largest child 80x60, 4 visible. 1 col gives gaps 110
         // and -8, score 118. 2 cols gives gaps 46 and 26, score 20. 3 cols gives 15 and 26, score
         // 11, but the grid is not full, so the score becomes 110. That is no better, so the loop
         // settles on 2 columns.
         rows = (visibleCount - 1) / cols + 1;
         hMargin = (width - maxChildWidth * cols) / (cols + 1);
         vMargin = (height - maxChildHeight * rows) / (rows + 1);
         int margin = Math.abs(vMargin - hMargin);
         // Penalize grids whose last row is not full
         if (rows * cols != visibleCount) {
            margin *= 10;
         }
         // The search stops at the first column count that does not lower the score.
         if (margin >= minMargins) {
            // No improvement: go back to the previous number of columns
            --cols;
            rows = (visibleCount - 1) / cols + 1;
            hMargin = (width - maxChildWidth * cols) / (cols + 1);
            vMargin = (height - maxChildHeight * rows) / (rows + 1);
            break;
         }
         // More columns cannot help once everything fits in a single row
         if (1 == rows) {
            break;
         }
         ++cols;
         minMargins = margin;
      }
      // Negative gaps mean the children do not fit, so the gaps are dropped and the cells shrink
      // instead.
      if (hMargin < 0) {
         hMargin = 0;
      }
      if (vMargin < 0) {
         vMargin = 0;
      }
      // In the example, cells are (300-138)/2 = 81 wide and (200-78)/2 = 61 high.
      final int childWidth = (width - hMargin * (cols + 1)) / cols;
      final int childHeight = (height - vMargin * (rows + 1)) / rows;
      int visibleIndex = 0;
      for (int i = 0; i < childCount; ++i) {
         final View child = getChildAt(i);
         if (View.GONE == child.getVisibility()) {
            continue;
         }
         int rowNumber = visibleIndex / cols;
         int colNumber = visibleIndex % cols;
         ++visibleIndex;
         int leftPos = hMargin * (colNumber + 1) + childWidth * colNumber;
         int topPos = vMargin * (rowNumber + 1) + childHeight * rowNumber;
         // With no gaps, the last column and row stretch to the full edge, absorbing the pixels
         // lost to integer division.
         int rightPos = 0 != hMargin || colNumber != cols - 1 ? leftPos + childWidth : width;
         int bottomPos = 0 != vMargin || rowNumber != rows - 1 ? topPos + childHeight : height;
         child.layout(leftPos, topPos, rightPos, bottomPos);
      }

   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The maxima are reset so a child that shrank or became GONE no longer counts.
      maxChildWidth = 0;
      maxChildHeight = 0;
      final int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
      final int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
      // Each child may take up to the whole available size.
      int maxChildWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
      int maxChildHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
      final int childCount = getChildCount();
      for (int i = 0; i < childCount; ++i) {
         View child = getChildAt(i);
         if (View.GONE != child.getVisibility()) {
            child.measure(maxChildWidthSpec, maxChildHeightSpec);
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
         }
      }
      // The view asks for one cell's size, adjusted by resolveSize to fit the parent's spec.
      setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec), resolveSize(maxChildHeight, heightMeasureSpec));
   }
}
