/*
 * Lays children out in rows from left to right, starting a new row whenever the next view would
 * pass the width inside the padding, and shares each row's spare width equally among its views.
 * onMeasure measures the children and picks the layout's width; in scroll or wrap-content mode it
 * uses calculateHeight, which applies the row rules without placing anything, to get the height.
 * onLayout then places the views, first removing the old separator line views and then inserting
 * new ones between rows. Views that onLayout places get a per-instance tag, and getUnusedViews
 * takes the untagged ones out of the layout and returns them. Default child margins and gravity
 * live in static fields that each constructor overwrites, so LayoutParams built later read the
 * values of the most recently built layout.
 */
package vellatra.musicplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class CustomLayout extends ViewGroup {
    /**
     * Scratch rects that onLayout reuses for each child's slot and for the gravity result, so no
     * Rect is allocated per child.
     */
    private final Rect mTmpContainerRect = new Rect();
    private final Rect mTmpChildRect = new Rect();
    private final boolean draw_line_after_each_row;
    private final boolean calculate_for_scrollview;
    private final boolean layout_all_views;
    private final boolean draw_line_at_the_top_and_bottom_too;
    private final boolean width_is_biggest_child_width;
    private final boolean show_in_full_size_or_dont_show;
    private final boolean width_wrap_when_possible;
    /**
     * One params object shared by every line view: full width, line_depth tall.
     */
    private final ViewGroup.LayoutParams layoutParams;
    /**
     * Static, so all instances share these: each constructor overwrites them, and every
     * LayoutParams built afterwards reads the latest values.
     */
    private static int default_gravity;
    private static int default_left_right_margin;
    private static int default_top_bottom_margin;
    private final int line_color;
    private final int line_depth;
    /**
     * Holds only the top line view; the per-row lines stay in locals and are found again later by
     * their tag.
     */
    private View lineView;
    /**
     * Set when the layout_height read in the constructor is WRAP_CONTENT; then onMeasure takes the
     * height from calculateHeight, and onLayout does not stop at the bottom edge.
     */
    private boolean wrap_content = false;
    /**
     * Cache flags for unusedViewsCalculation: the list is built once and reused until it is forced
     * to rebuild.
     */
    private boolean unused_views_calculated = false;
    private boolean force_recalculate_unused_views = false;
    /**
     * Unique to each instance because toString includes the identity hash; it is compared with
     * equals, so a view marked by another CustomLayout counts as unused here.
     */
    private final String tag_for_used_children = "used" + toString();
    private View[] unused_views = null;
    /**
     * Marks views left out of a row's height and placement; the checks use != on this exact String
     * object, so only tags set by this instance match.
     */
    private final String avoid = "avoid" + toString();

    public CustomLayout(Context context) {
        this(context, null);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The numeric arguments are positions in the R.styleable.CustomLayout array and must
        // follow the order in which its attributes are declared.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomLayout);
        calculate_for_scrollview = a.getBoolean(0, false);
        default_gravity = a.getInt(1, Gravity.CENTER);
        // 5dp: at density 2.75 the default margin is 13 px.
        default_left_right_margin = a.getDimensionPixelSize(2, (int) (context.getResources().getDisplayMetrics().density * 5));
        default_top_bottom_margin = a.getDimensionPixelSize(3, 0);
        draw_line_after_each_row = a.getBoolean(4, false);
        layout_all_views = a.getBoolean(6, false);
        line_color = a.getColor(7, Color.parseColor("#ffffff"));
        // The default line thickness is 1dp truncated to int: 2 px at density 2.75, and 0 px below
        // density 1.
        line_depth = a.getDimensionPixelSize(8, (int) context.getResources().getDisplayMetrics().density);
        draw_line_at_the_top_and_bottom_too = a.getBoolean(5, false);
        width_is_biggest_child_width = a.getBoolean(12, false);
        show_in_full_size_or_dont_show = a.getBoolean(11, false);
        width_wrap_when_possible = a.getBoolean(13, false);

        a.recycle();

        // Index 0 below is layout_height, the first entry of this array, so only the height
        // decides wrap_content.
        TypedArray t = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height, android.R.attr.layout_width});

        try {
            // The default -3 matches neither MATCH_PARENT nor WRAP_CONTENT. A value that cannot be
            // read as an int lands in the catch and leaves wrap_content false.
            if (t.getInt(0, -3) == ViewGroup.LayoutParams.WRAP_CONTENT)
                wrap_content = true;
        } catch (Throwable ignored) {
        }
        t.recycle();

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, line_depth);
    }

    /**
     * Measures in two passes: first each visible child whose width is not MATCH_PARENT, then, once
     * the layout's own width has been chosen from those sizes, the MATCH_PARENT ones. The height
     * comes from calculateHeight or straight from the spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        // A view too wide for the last width is looked at again at this one.
        for (int i = 0; i < count; ++i) getChildAt(i).setTag(R.id.avoid, null);
        // The room inside the padding; with lines at both top and bottom, two line thicknesses are
        // also kept out of the height.
        int u_width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int u_height;
        if (draw_line_after_each_row && draw_line_at_the_top_and_bottom_too) {
            u_height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() - line_depth * 2;
        } else {
            u_height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        }
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childState = 0;
        int visibility;
        int w;
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            visibility = child.getVisibility();
            // In show_in_full_size_or_dont_show mode every visible child goes to the else branch,
            // so MATCH_PARENT children are not stretched there.
            if (visibility != GONE && !show_in_full_size_or_dont_show && lp.width != LayoutParams.MATCH_PARENT) {
                // The room inside the padding and the margins, which are taken off once.
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(u_width - lp.leftMargin - lp.rightMargin, widthMode), 0, lp.width),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(u_height - lp.topMargin - lp.bottomMargin, heightMode), 0, lp.height));
                // Folds each child's too-small bits in, so the final measured size carries them.
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            } else {
                if (visibility != GONE && show_in_full_size_or_dont_show) {
                    // Integer.MAX_VALUE >> 1 is the largest size a MeasureSpec can hold, so each
                    // child reports its natural size, unlimited by this layout's width.
                    measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, MeasureSpec.AT_MOST), 0,
                            MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, MeasureSpec.AT_MOST), 0);
                    childState = combineMeasuredStates(childState, child.getMeasuredState());
                }
            }
        }
        // Both choices read measured widths, so they must come after the first pass; when both
        // flags are set, the biggest child wins.
        if (width_is_biggest_child_width) {
            w = getBiggestChildWidth();
        } else {
            if (width_wrap_when_possible) {
                w = get_wrapped_width(MeasureSpec.getSize(widthMeasureSpec));
            } else {
                w = 0;
            }
        }
        // A w of 0 means no narrower width was chosen, and MATCH_PARENT children get the full spec
        // width inside the padding.
        u_width = ((w == 0) ? MeasureSpec.getSize(widthMeasureSpec) : w) - getPaddingLeft() - getPaddingRight();
        // This pass comes after w is known, so MATCH_PARENT children take the chosen width rather
        // than the spec width.
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (!show_in_full_size_or_dont_show && lp.width == LayoutParams.MATCH_PARENT) {
                if (child.getVisibility() != GONE) {
                    // The margins are cleared on the child's own params, so the view spans the
                    // full inner width; the change stays for later passes.
                    lp.rightMargin = 0;
                    lp.leftMargin = 0;
                    child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(u_width, widthMode), 0, lp.width),
                            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(u_height - lp.topMargin - lp.bottomMargin, heightMode), 0, lp.height));
                }
            }
        }
        // In scroll or wrap mode the height is the row walk's result at the chosen width; it is
        // passed as EXACTLY, so resolveSizeAndState returns it unchanged.
        if (calculate_for_scrollview || wrap_content) {
            int h = (w == 0) ? calculateHeight(MeasureSpec.getSize(widthMeasureSpec)) : calculateHeight(w);
            // The width resolves AT_MOST the spec size: a larger w, which getBiggestChildWidth can
            // return, is cut to the spec size and flagged MEASURED_STATE_TOO_SMALL.
            setMeasuredDimension(
                    resolveSizeAndState((w == 0) ? MeasureSpec.getSize(widthMeasureSpec) : w, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), childState),
                    resolveSizeAndState(h, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), childState << MEASURED_HEIGHT_STATE_SHIFT));
        } else {
            // Here the height is the spec size in every mode.
            setMeasuredDimension(
                    resolveSizeAndState((w == 0) ? MeasureSpec.getSize(widthMeasureSpec) : w, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), childState),
                    resolveSizeAndState(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
        }
    }

    /**
     * width receives the full spec width. The sum of single-row widths, with the padding, is
     * returned only if it is under the width inside the padding, otherwise 0. With 300 px, 10 px
     * padding per side and two 100 px children with 5 px margins, it returns 240.
     */
    private int get_wrapped_width(int width) {
        int u_width = width - getPaddingRight() - getPaddingLeft();
        final int count = getChildCount();
        int u_width_sum = 0;
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            // Line views are skipped by their tag, and MATCH_PARENT children are left out because
            // onMeasure gives them the full inner width anyway.
            if (child.getLayoutParams().width != LayoutParams.MATCH_PARENT && child.getVisibility() != GONE && child.getTag(R.id.key_for_custom_layout_line_view_tag) == null) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                u_width_sum += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        // Strictly less: when the sum equals the inner width, it returns 0 and the full spec width
        // is used.
        if (u_width_sum < u_width) {
            return u_width_sum + getPaddingLeft() + getPaddingRight();
        } else {
            return 0;
        }
    }

    /**
     * Returns the widest visible non-line child plus its margins, plus the padding. Children of 80
     * and 120 px with 5 px margins and 10 px padding per side give 130 + 20 = 150. With no such
     * child it returns only the padding sum, which onMeasure reads as no choice only when both
     * paddings are 0.
     */
    private int getBiggestChildWidth() {
        final int count = getChildCount();
        int bigger_child_width = 0;
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            int child_width = 0;
            if (child.getVisibility() != GONE && child.getTag(R.id.key_for_custom_layout_line_view_tag) == null) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child_width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                if (child_width > bigger_child_width) {
                    bigger_child_width = child_width;
                }
            }
        }
        return bigger_child_width + getPaddingLeft() + getPaddingRight();
    }

    /**
     * Applies onLayout's row rules without placing anything and returns the total height with
     * padding and line thicknesses. Example: width 300, no padding, three 100 px views 40 px tall
     * with 5 px side margins. The running widths 110 and 220 fit, but 330 does not, so the first
     * row holds two views and ends at 40. The third view forms a second row, which ends at 80, the
     * result. With lines after each row, a line_depth follows the first row but not the last.
     */
    private int calculateHeight(int width) {
        final int count = getChildCount();

        final int parentMaxX = width - getPaddingRight();
        final int parentPaddingLeft = getPaddingLeft();
        int parentLeft = parentPaddingLeft;
        int childTop = getPaddingTop();

        int previousViewRight = 0;
        int u_width = parentMaxX - parentLeft;
        int biggest_item_height = 0;
        int line_position_for_draw = 0;
        boolean no_need_add_line_height_in_beginning = false;
        int i = 0;
        // line_position_for_draw is the index of the first view in the row being built; i moves
        // past a view only once that view is known to belong to the row.
        while (i < count) {
            if (draw_line_at_the_top_and_bottom_too && draw_line_after_each_row && !no_need_add_line_height_in_beginning) {
                no_need_add_line_height_in_beginning = true;
                childTop += line_depth;
            }
            final View child = getChildAt(i);
            final int visibility = child.getVisibility();
            if (visibility != GONE && child.getTag(R.id.key_for_custom_layout_line_view_tag) == null) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                previousViewRight += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }

            // The last view closes the row: when it fits or is gone, i moves to count so the else
            // branch below includes it.
            if (i == count - 1 && (visibility == GONE || previousViewRight <= u_width)) {
                i++;
            }
            // a single view wider than the row still takes a row of its own
            if ((previousViewRight > u_width) && (i == line_position_for_draw)) {
                if (show_in_full_size_or_dont_show) {
                    child.setTag(R.id.avoid, avoid);
                }
                i++;
            }
            // Otherwise the row ends before i. A view that overflowed a non-empty row is not
            // passed, so previousViewRight restarts at 0 and the next loop counts it as the first
            // view of a new row.
            if (previousViewRight <= u_width && i < count - 1) {
                i++;
            } else {
                for (int a = line_position_for_draw; a < i; ++a) {
                    final View view = getChildAt(a);
                    // Gone and avoid-tagged views add no height, so a row holding only one avoided
                    // view adds 0, plus any line.
                    if (view.getVisibility() != GONE && ((view.getTag(R.id.avoid) != avoid))) {
                        final LayoutParams lp = (LayoutParams) view.getLayoutParams();
                        final int newItemHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                        if (newItemHeight > biggest_item_height) {
                            biggest_item_height = newItemHeight;
                        }
                    }
                }
                childTop += biggest_item_height;
                // A line follows every row except the last one, and the last one too when lines at
                // top and bottom are on; i == count marks the final row.
                if (draw_line_after_each_row && (i != count || draw_line_at_the_top_and_bottom_too)) {
                    childTop += line_depth;
                }
                previousViewRight = 0;
                biggest_item_height = 0;
                line_position_for_draw = i;
            }
        }
        return childTop + getPaddingBottom();
    }

    /**
     * Places the rows that calculateHeight counts, using the same overflow rules, and inserts the
     * line views between them.
     */
    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lines from the previous pass are removed first, because fresh ones are inserted for the
        // current rows and would otherwise be read as views.
        for (int i = 0; i < getChildCount(); ++i) {
            final View view = getChildAt(i);
            if (view.getTag(R.id.key_for_custom_layout_line_view_tag) != null) {
                removeViewInLayout(view);
                // Steps back so the view that slid into the removed index is not skipped.
                i--;
            }
        }
        final int parentMaxX = r - l - getPaddingRight();
        final int parentMaxY = b - t - getPaddingBottom();
        final int parentPaddingLeft = getPaddingLeft();
        final int parentPaddingTop = getPaddingTop();
        int childTop = parentPaddingTop;
        int u_width = parentMaxX - parentPaddingLeft;
        int u_height = parentMaxY - parentPaddingTop;
        int count = getChildCount();
        int previousViewRight = 0;
        int item_in_row_count = 0;
        int line_position_for_draw = 0;
        int i = 0;
        while (i < count) {
            // The top line goes in at index 0 before any child; i and line_position_for_draw both
            // step past it, and count is read again because the child list grew.
            if (i == 0 && draw_line_at_the_top_and_bottom_too && draw_line_after_each_row) {
                lineView = new View(getContext());
                lineView.setBackgroundColor(line_color);
                addViewInLayout(lineView, line_position_for_draw, layoutParams, true);
                lineView.layout(parentPaddingLeft, childTop, parentMaxX, childTop + line_depth);
                lineView.setTag(R.id.key_for_custom_layout_line_view_tag, tag_for_used_children);
                line_position_for_draw++;
                i++;
                count = getChildCount();
                childTop += line_depth;
                continue;
            }
            final View child = getChildAt(i);
            final int visibility = child.getVisibility();
            // row width including the current view
            int current_row_width;
            if (visibility != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                current_row_width = previousViewRight + child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            } else {
                current_row_width = previousViewRight;
            }
            // When the last view is visible and fits, it joins the row here, so the closing branch
            // below includes it.
            if (i == count - 1) {
                if (visibility == GONE) {
                    i++;
                } else if (current_row_width <= u_width) {
                    i++;
                    item_in_row_count++;
                    previousViewRight = current_row_width;
                }
            }
            // a single view wider than the row still takes a row of its own
            if ((current_row_width > u_width) && (item_in_row_count == 0)) {
                // In show_in_full_size_or_dont_show mode such a view is tagged avoid, so it gets
                // neither height nor bounds in its row.
                if (show_in_full_size_or_dont_show) {
                    child.setTag(R.id.avoid, avoid);
                }
                i++;
                item_in_row_count++;
                previousViewRight = current_row_width;
            }
            int rowBottom;
            // The row continues: rowBottom stays at childTop, so the assignment at the end of the
            // loop leaves childTop unchanged.
            if (current_row_width <= u_width && i < count - 1) {
                if (visibility == GONE) {
                    i++;
                } else {
                    i++;
                    item_in_row_count++;
                }
                rowBottom = childTop;
            } else {
                // Reached with an empty row, as when the last view is gone and no visible view
                // comes before it in the row; i is then count, so the loop ends.
                if (item_in_row_count == 0) {
                    previousViewRight = current_row_width;
                    continue;
                }
                int biggest_height_in_row = 0;
                for (int a = line_position_for_draw; a < i; ++a) {
                    final View view = getChildAt(a);
                    if (view.getVisibility() != GONE && (view.getTag(R.id.avoid) != avoid)) {
                        final LayoutParams lp = (LayoutParams) view.getLayoutParams();
                        final int newItemHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                        if (newItemHeight > biggest_height_in_row) {
                            biggest_height_in_row = newItemHeight;
                        }
                    }
                }
                rowBottom = childTop + biggest_height_in_row;
                // Unless one of these modes lets the content grow, a row whose bottom passes
                // u_height ends the pass: that row and all later views are not laid out here and
                // get no used tag from it.
                if (!layout_all_views && !calculate_for_scrollview && !wrap_content) {
                    if (rowBottom > u_height) {
                        return;
                    }
                }
                // spread the free space of the row evenly between its views
                int free_width_then_split = 0;
                // With u_width 300 and a 220 px row of two views, each view gets 40. A gap of 81
                // px gives 40 each, and the 1 px remainder stays at the right edge. A lone view
                // wider than the row gets 0.
                if (previousViewRight < u_width) {
                    free_width_then_split = (u_width - previousViewRight) / item_in_row_count;
                }
                int childLeft = parentPaddingLeft;

                for (; line_position_for_draw < i; ++line_position_for_draw) {
                    final View view = getChildAt(line_position_for_draw);
                    if (view.getVisibility() != GONE && (view.getTag(R.id.avoid) != avoid)) {
                        final LayoutParams lp = (LayoutParams) view.getLayoutParams();
                        // A slot starts after the left margin and spans the measured width, the
                        // share and the right margin; the next slot starts where this one ends.
                        // With no padding, a 100 px view, 5 px margins and a share of 40, the slot
                        // runs from 5 to 150. Vertically the slot is the whole row, so top and
                        // bottom margins count only toward the row height.
                        mTmpContainerRect.left = childLeft + lp.leftMargin;
                        final int measuredWidth = view.getMeasuredWidth();
                        childLeft = mTmpContainerRect.left + measuredWidth + free_width_then_split + lp.rightMargin;
                        mTmpContainerRect.right = childLeft;
                        mTmpContainerRect.top = childTop;
                        mTmpContainerRect.bottom = rowBottom;
                        // Gravity.apply fits the measured size into the slot according to the
                        // child's gravity and writes the result to mTmpChildRect.
                        Gravity.apply(lp.gravity, measuredWidth,
                                view.getMeasuredHeight(), mTmpContainerRect, mTmpChildRect);
                        view.layout(mTmpChildRect.left, mTmpChildRect.top,
                                mTmpChildRect.right, mTmpChildRect.bottom);
                        // Marks the view as placed by this instance; unusedViewsCalculation treats
                        // views without this mark as unused, and nothing here clears it.
                        view.setTag(R.id.key_for_used_child_tag, tag_for_used_children);
                    }
                }
                // The line goes right after the row's views, at line_position_for_draw, which now
                // equals i. Both indices step past it so it is never read as a child, and the
                // row's bottom moves down by line_depth.
                if (draw_line_after_each_row && (line_position_for_draw != count || draw_line_at_the_top_and_bottom_too)) {
                    View line = new View(getContext());
                    line.setBackgroundColor(line_color);
                    // Passing true keeps this insertion from requesting another layout pass.
                    addViewInLayout(line, line_position_for_draw, layoutParams, true);
                    line.layout(parentPaddingLeft, rowBottom, parentMaxX, rowBottom + line_depth);
                    line.setTag(R.id.key_for_custom_layout_line_view_tag, tag_for_used_children);
                    line_position_for_draw++;
                    i++;
                    count = getChildCount();
                    rowBottom += line_depth;
                }
                // Resetting here makes the assignment at the end of the loop start the next row at
                // 0.
                current_row_width = 0;
                item_in_row_count = 0;
            }
            previousViewRight = current_row_width;
            childTop = rowBottom;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get MATCH_PARENT in both directions and the default
        // margins, so onMeasure measures them in its full-width pass.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        // Params of any other class fail this check, and ViewGroup then converts them through
        // generateLayoutParams(lp); the casts in onMeasure and onLayout rely on that conversion.
        return lp instanceof LayoutParams;
    }

    /**
     * Returns a copy of the cached array, so a caller changing it leaves the cache intact; the
     * views themselves are shared. The first call also removes those views from this layout.
     */
    protected View[] getUnusedViews() {
        unusedViewsCalculation();
        return unused_views.clone();
    }

    // calculate unused views
    private void unusedViewsCalculation() {
        // calculate unused components
        if (!unused_views_calculated || unused_views == null || force_recalculate_unused_views) {
            // The force flag is cleared, so the call after a forced rebuild uses the cache again.
            if (force_recalculate_unused_views) {
                force_recalculate_unused_views = false;
            }
            final int count = getChildCount();
            // Indexed by child position and left null for kept views, so removal can wait until
            // after counting.
            View[] views = new View[count];
            int view_count = 0;
            for (int i = 0; i < count; ++i) {
                final View view = getChildAt(i);
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                Object tag = view.getTag(R.id.key_for_used_child_tag);
                // A view counts as unused when its used tag is missing or was set by another
                // instance, unless its params opt out.
                if (tag != null && !tag.equals(tag_for_used_children) && !lp.do_not_include_in_unused_views) {
                    view_count++;
                    views[i] = view;
                } else {
                    if (tag == null && !lp.do_not_include_in_unused_views) {
                        view_count++;
                        views[i] = view;
                    }
                }
            }
            unused_views = new View[view_count];
            int num = 0;
            // Removal happens in this second loop so that getChildAt indices stay fixed while the
            // views are chosen.
            for (int i = 0; i < count; ++i) {
                if (views[i] != null) {
                    removeView(views[i]);
                    unused_views[num] = views[i];
                    num++;
                }
            }
            unused_views_calculated = true;
        }
    }

    /**
     * Puts the views at the front in array order, views[0] at index 0. Each view must have no
     * parent yet, or ViewGroup throws IllegalStateException; params of another class are converted
     * by generateLayoutParams.
     */
    void addViews(View[] views) {
        for (int i = 0; i < views.length; i++) {
            addViewInLayout(views[i], i, views[i].getLayoutParams(), false);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false lets children show their pressed state at once instead of after a delay.
        return false;
    }


    /**
     * Per-child settings: gravity inside the row slot, margins, and whether getUnusedViews may
     * hand the view back.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        final int gravity;
        boolean do_not_include_in_unused_views = false;


        /**
         * Params built in code get CENTER gravity and the static default margins, whatever default
         * gravity the layout's XML set.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
            gravity = Gravity.CENTER;
            rightMargin = default_left_right_margin;
            leftMargin = default_left_right_margin;
            topMargin = default_top_bottom_margin;
            bottomMargin = default_top_bottom_margin;
        }

        LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CustomLayout_Layout);
            // Indices are positions in R.styleable.CustomLayout_Layout; missing attributes fall
            // back to the static defaults of the most recently constructed CustomLayout.
            gravity = a.getInt(0, default_gravity);
            rightMargin = a.getDimensionPixelSize(3, default_left_right_margin);
            leftMargin = a.getDimensionPixelSize(1, default_left_right_margin);
            topMargin = a.getDimensionPixelSize(2, default_top_bottom_margin);
            bottomMargin = a.getDimensionPixelSize(4, default_top_bottom_margin);
            do_not_include_in_unused_views = a.getBoolean(5, false);
            a.recycle();
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            // Only width and height come from source; any margins it had are replaced by the
            // defaults, and gravity is CENTER.
            super(source);
            gravity = Gravity.CENTER;
            rightMargin = default_left_right_margin;
            leftMargin = default_left_right_margin;
            topMargin = default_top_bottom_margin;
            bottomMargin = default_top_bottom_margin;
        }
    }
}
