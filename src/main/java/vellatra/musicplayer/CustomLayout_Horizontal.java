/*
 * Arranges the visible children of a ViewGroup in a single horizontal row. XML attributes read in
 * the constructor choose the mode. With the scrollview flag or wrap_content width, the row is
 * sized to and laid out at the children's summed widths. Otherwise it takes the parent's width,
 * places only the leading children that fit, and spreads the leftover width among them. Each child
 * placed by onLayout is tagged with a per-instance marker. getUnusedViews and getUnusedViewsCount
 * later remove and return every child lacking that marker, so they should run only after a layout
 * pass, or every untagged child is removed.
 */
package vellatra.musicplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

//This is a Layout that arranges its children in a horizontal sequence.
public class CustomLayout_Horizontal extends ViewGroup {

	/**
	 * Scratch rectangles reused for each child in both layout helpers: the cell a child may
	 * occupy, and the bounds Gravity.apply computes inside it, so layout allocates nothing.
	 */
	private final Rect mTmpContainerRect = new Rect();
	private final Rect mTmpChildRect = new Rect();

	/**
	 * Needed by generateLayoutParams, which builds LayoutParams from XML attributes with this
	 * context.
	 */
	private Context context;
	
	/** Set by XML. When true, the children are laid out freely instead of within the available width. */
    private boolean calculate_for_scrollview = false;

    /**
     * Set only by the XML constructor when android:layout_height is wrap_content; onMeasure then
     * takes the height from the tallest child.
     */
    private boolean height_wrap_content = false;
    /**
     * Set only by the XML constructor; like calculate_for_scrollview, it makes onMeasure sum child
     * widths and onLayout use layout_freely.
     */
    private boolean width_wrap_content = false;

    /**
     * Static, so every XML-constructed instance overwrites it, and all LayoutParams created
     * afterward, in any instance, use the latest value.
     */
    private static int default_gravity = Gravity.CENTER;
    /**
     * Static and 0 until an XML constructor runs; there it defaults to 5dp, e.g. 10px at density
     * 2.0.
     */
    private static int default_left_right_margin;

    /* use with setTag() and getTag() */
    private final String tag_for_used_children = "used" + toString();
    /**
     * Once true, unusedViewsCalculation returns the cached array without rescanning, even if
     * children were added or laid out since, until force_recalculate_unused_views is set.
     */
    private boolean unused_views_calculated = false;
    
    /** When true, the next unused views calculation runs again. */
    private boolean force_recalculate_unused_views = false;
    
    /**
     * Children removed by the last calculation, in their former child order; null until the first
     * calculation.
     */
    private View[] unused_views = null;
	
	/**
	 * Reads no attributes, so both wrap flags and the scrollview flag stay false, and the view
	 * takes its size from the parent's measure specs.
	 */
	public CustomLayout_Horizontal(Context context) {
		super(context);
		this.context = context;
	}
	public CustomLayout_Horizontal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	public CustomLayout_Horizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // app specific attributes. in res/values/attrs.xml
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomLayout_Horizontal);
        // Indices 0, 1 and 2 follow the attribute order of the CustomLayout_Horizontal styleable.
        calculate_for_scrollview = a.getBoolean(0, false);
        default_gravity = a.getInt(1, Gravity.CENTER);
        default_left_right_margin = a.getDimensionPixelSize(2, (int) (context.getResources().getDisplayMetrics().density * 5));
        a.recycle();
        
        // check for android:layout_height/width="wrap_content"
        final TypedArray ha = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height, android.R.attr.layout_width});
        // Index 0 of ha is layout_height and index 0 of wa is layout_width; the default -3 matches
        // neither WRAP_CONTENT nor MATCH_PARENT, so an absent attribute leaves the flag false.
        final TypedArray wa = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_width});
        // Anything thrown while reading a value getInt cannot convert is swallowed, leaving the
        // flag false.
        try {
            if (ha.getInt(0, -3) == ViewGroup.LayoutParams.WRAP_CONTENT) {
                height_wrap_content = true;
            }
        } catch (Throwable t) {
        }
        try {
            if (wa.getInt(0, -3) == ViewGroup.LayoutParams.WRAP_CONTENT) {
                width_wrap_content = true;
            }
        } catch (Throwable t) {
        }
        wa.recycle();
        ha.recycle();
    }

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures in two passes: first every visible child against the parent's space, then,
        // after this view's size is known, children with match_parent height against that final
        // height.
        final int count = getChildCount();

        // Measure all children but do not yet determine the height of this container.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        int childState = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final CustomLayout_Horizontal.LayoutParams lp = (CustomLayout_Horizontal.LayoutParams) child.getLayoutParams();
            if ((child.getVisibility() != GONE)) {
                // Margins and padding come off the parent spec's size while its mode is kept, e.g.
                // width 300, margins 5+5 and padding 10+10 leave 270 for the child.
                int availableSpaceX = width - lp.leftMargin - lp.rightMargin
                        - getPaddingLeft() - getPaddingRight();
                int availableSpaceY = height - lp.topMargin - lp.bottomMargin
                        - getPaddingTop() - getPaddingBottom();
                // The padding and margins are taken off once, above.
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(availableSpaceX, MeasureSpec.getMode(widthMeasureSpec)), 0, lp.width),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(availableSpaceY, MeasureSpec.getMode(heightMeasureSpec)), 0, lp.height));
                // Gathers children's too-small flags so the parent can learn that some child
                // wanted more room.
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }
        
        //Now each child knows its size. Determine the size of this container.
        
        final boolean width_from_layout = !width_wrap_content && !calculate_for_scrollview;
        // The four branches below cover every combination of content-derived width and
        // wrap_content height, so exactly one of them sets the measured size.
        final boolean width_from_content = !width_from_layout;
        final boolean height_only_wraps = width_from_layout && height_wrap_content;
        
        //wrap_content for width and height
        if ((width_wrap_content || calculate_for_scrollview) && height_wrap_content) {
        	int calculated_height = calculateHeight();
            int calculated_width = calculateWidth();
            // Wrapping each size in an EXACTLY spec of the same value makes resolveSizeAndState
            // return that size unchanged, with only the child state bits added; for the height,
            // those bits are shifted by MEASURED_HEIGHT_STATE_SHIFT.
            setMeasuredDimension(resolveSizeAndState(calculated_width, MeasureSpec.makeMeasureSpec(calculated_width, MeasureSpec.EXACTLY), childState),
            		resolveSizeAndState(calculated_height, MeasureSpec.makeMeasureSpec(calculated_height, MeasureSpec.EXACTLY), childState << MEASURED_HEIGHT_STATE_SHIFT));
            
        //wrap_content for height
        } else if (height_only_wraps) {
        	int calculated_height = calculateHeight();
        	// The width is the parent spec's size taken as is, whatever that spec's mode.
        	setMeasuredDimension(resolveSizeAndState(width, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childState),
            		resolveSizeAndState(calculated_height, MeasureSpec.makeMeasureSpec(calculated_height, MeasureSpec.EXACTLY), childState << MEASURED_HEIGHT_STATE_SHIFT));
        
        //layout size
        } else if (width_from_layout) {
        	setMeasuredDimension(resolveSizeAndState(width, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childState),
            		resolveSizeAndState(height, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), childState << MEASURED_HEIGHT_STATE_SHIFT));
        
        //wrap_content for width
        } else if (width_from_content) {
        	int calculated_width = calculateWidth();
            setMeasuredDimension(resolveSizeAndState(calculated_width, MeasureSpec.makeMeasureSpec(calculated_width, MeasureSpec.EXACTLY), childState),
            		resolveSizeAndState(height, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), childState << MEASURED_HEIGHT_STATE_SHIFT));
        }

        //Re-measure the children with match_parent height to the measured height of this layout.
        
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final CustomLayout_Horizontal.LayoutParams lp = (CustomLayout_Horizontal.LayoutParams) child.getLayoutParams();
            // Such a child gets this view's height minus vertical padding and its margins, e.g.
            // height 100, padding 4+4 and margins 2+2 give EXACTLY 88.
            if (lp.height == LayoutParams.MATCH_PARENT) {
            	
                int availableSpaceX = width - lp.leftMargin - lp.rightMargin
                        - getPaddingLeft() - getPaddingRight();
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(availableSpaceX, MeasureSpec.getMode(widthMeasureSpec)), 0, lp.width),
                        getChildMeasureSpec(childHeightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
            }
        }
    }

    /**
     * Tallest visible child plus its own vertical margins, plus vertical padding, e.g. children 40
     * with margins 3+3 and 50 with none give 50, plus padding 4+4 gives 58.
     */
    private int calculateHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                //measure of gravity compensated vertically
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childHeightSlack = lp.topMargin + lp.bottomMargin;
                int child_height = getChildAt(i).getMeasuredHeight() + childHeightSlack;
                if (child_height > height) {
                	height = child_height;
                }
            }
        }
        height += getPaddingTop() + getPaddingBottom();
        return height;
    }

    /**
     * Sums each visible child's width and horizontal margins, plus horizontal padding, e.g. widths
     * 30 and 40 with 5+5 margins each give 90.
     */
    private int calculateWidth() {
        final int count = getChildCount();
        int width = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                width += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        return width;
    }
    
    /**
     * Chooses layout_freely under the same condition that makes onMeasure derive the width from
     * the children.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	if (calculate_for_scrollview || width_wrap_content) {
    		layout_freely(t, b);
        } else {
        	layout_within_available_width(l, t, r, b);
        }    
    }
	
	/**
	 * Places every visible child left to right at its measured width, each in a cell as tall as
	 * the row, with no limit on total width.
	 */
	private void layout_freely(int top_, int bottom_) {
    	int count = getChildCount();
        int current_x = getPaddingLeft();
        final int top_padding = getPaddingTop();
        final int available_y = bottom_ - top_ - getPaddingBottom() - top_padding;
        // tallest child including its vertical margins
        int height = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childHeightSlack = lp.topMargin + lp.bottomMargin;
                int child_height = getChildAt(i).getMeasuredHeight() + childHeightSlack;
                if (child_height > height) {
                	height = child_height;
                }
            }
        }
        // If the tallest child with margins does not fit the given height, no child is laid out or
        // tagged in this pass.
        if (height > available_y) {
        	return;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
            	
            	//Place the child within the row height according to its gravity.
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                mTmpContainerRect.left = current_x + lp.leftMargin;
                int childWidth = child.getMeasuredWidth();
                mTmpContainerRect.right = mTmpContainerRect.left + childWidth;
                // The next child starts after this child's right margin, with no extra spacing
                // added.
                current_x = mTmpContainerRect.left + childWidth + lp.rightMargin;
                mTmpContainerRect.top = lp.topMargin + top_padding;
                mTmpContainerRect.bottom = mTmpContainerRect.top + height;
                // Gravity positions the child at its measured size inside the cell, e.g. CENTER
                // centers a 40px-tall child in a 50px cell.
                Gravity.apply(lp.gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), mTmpContainerRect, mTmpChildRect);
                child.layout(mTmpChildRect.left, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);
                // Overwrites any tag set elsewhere; this marker tells unusedViewsCalculation the
                // child was placed.
                child.setTag(tag_for_used_children);
            }
        }
    }

    /**
     * Walks children forward to find how many leading ones fit available_x, then lays out only
     * those i children, widened equally to fill the row; later children are not laid out.
     */
    private void layout_within_available_width(int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int current_x = getPaddingLeft();
        int right_edge = right - left - getPaddingRight();
        int top_padding = getPaddingTop();
        int bottom_edge = bottom - top - getPaddingBottom();
        int available_x = right_edge - current_x;
        int available_y = bottom_edge - top_padding;
        int i = 0;
        int childWidthSum = 0;
        int fitting_children = 0;
        //moving_forward: find how many children fit into the available width
        while (i < childCount) {
        	View child = getChildAt(i);
            int childVisibility = child.getVisibility();
            int newWidthSum;
            if (childVisibility != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // GONE children add no width and are not counted in fitting_children, but still
                // advance i.
                newWidthSum = child.getMeasuredWidth() + childWidthSum + lp.rightMargin + lp.leftMargin;
            } else {
                newWidthSum = childWidthSum;
            }
            int last_index = childCount - 1;
            // if we've walked all the children...
            if (i == last_index) {
                // At the last child, i passes the end when it is GONE or fits; a visible last
                // child that does not fit leaves i on it, so it is left out.
                if (childVisibility == GONE) {
                    i++;
                } else if (newWidthSum <= available_x) {
                    // did fit
                    i++;
                    fitting_children++;
                    childWidthSum = newWidthSum;
                }
            }
            // the first child is taken even if it overflows
            if (newWidthSum > available_x && fitting_children == 0) {
                // fitting_children of 0 means no visible child was taken yet, so the first visible
                // child is taken even if it alone is wider than the row; moving i past it makes
                // the loop place it.
                i++;
                fitting_children++;
                childWidthSum = newWidthSum;
            }
            //did fit, keep walking
            if (newWidthSum <= available_x && i < last_index) {
                // Only a fitting child before the last one continues the walk; in every other case
                // control falls through to placement and then break.
                if (childVisibility == GONE) {
                    i++;
                } else {
                    i++;
                    fitting_children++;
                }
                childWidthSum = newWidthSum;
                continue;
            }
            
            //moving_back: place the first i children
            if (i != 0) {
                //height
                int _height = 0;
                int _margin = 0;
                // Row height and vertical margin are taken as separate maxima, so they may come
                // from different children.
                for (int j = 0; j < i; j++) {
                	View fitting_child = getChildAt(j);
                    if (fitting_child.getVisibility() != GONE) {
                    	//measure of gravity compensated vertically
                        final LayoutParams lp = (LayoutParams) fitting_child.getLayoutParams();
                        int childHeightSlack = lp.topMargin + lp.bottomMargin;
                        if (childHeightSlack > _margin) {
                        	_margin = childHeightSlack;
                        }
                        if (getChildAt(j).getMeasuredHeight() > _height) {
                        	_height = getChildAt(j).getMeasuredHeight();
                        }
                    }
                }
                // If the tallest child plus the largest vertical margin exceeds the available
                // height, no child is laid out or tagged.
                if ((_margin + _height) <= available_y) {
                    // spread the remaining width over the fitting children
                    int delta_x_per_child;
                    if (childWidthSum < available_x && fitting_children > 0) {
                    	// Integer division spreads the spare width, e.g. available 300 with two
                    	// children summing 220 gives 40 each, and any remainder stays at the right
                    	// end.
                    	delta_x_per_child = (available_x - childWidthSum) / fitting_children;
                    } else {
                    	delta_x_per_child = 0;
                    }
                    for (int j = 0; j < i; j++) {
                        View fitting_child = getChildAt(j);
                        if (fitting_child.getVisibility() != GONE) {
                        	LayoutParams lp = (LayoutParams) fitting_child.getLayoutParams();
                            mTmpContainerRect.left = current_x + lp.leftMargin;
                            int childWidth = fitting_child.getMeasuredWidth();
                            // The cell grows by delta while the child keeps its measured width, so
                            // gravity decides where in the wider cell it sits.
                            mTmpContainerRect.right = mTmpContainerRect.left + childWidth + delta_x_per_child;
                            current_x = mTmpContainerRect.left + childWidth + delta_x_per_child + lp.rightMargin;
                            mTmpContainerRect.top = lp.topMargin + top_padding;
                            mTmpContainerRect.bottom = mTmpContainerRect.top + _height;
                            Gravity.apply(lp.gravity, childWidth, fitting_child.getMeasuredHeight(), mTmpContainerRect, mTmpChildRect);
                            fitting_child.layout(mTmpChildRect.left, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);
                            // Tags are only set, never cleared, so a child placed in an earlier
                            // pass but skipped now still counts as used.
                            fitting_child.setTag(tag_for_used_children);
                        }             
                    }
                }
            }
            // Runs after placement in every case, so the while loop handles a single row.
            break;
        }
    }

    /**
	 * <p>Per-child layout information associated with CustomLayout_Horizontal.</p>
	 */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * How the child is placed in the containing cell.
         */
        int gravity;

        /**
         * super reads the android:layout_* size and margins, then the left and right margins are
         * replaced by this layout's own attributes or default_left_right_margin.
         */
        LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CustomLayout_Horizontal_Layout);
            // Index 0 is gravity, index 1 the left margin and index 2 the right margin of the
            // CustomLayout_Horizontal_Layout styleable.
            gravity = a.getInt(0, default_gravity);
            rightMargin = a.getDimensionPixelSize(2, default_left_right_margin);
            leftMargin = a.getDimensionPixelSize(1, default_left_right_margin);
            a.recycle();
        }

        LayoutParams(int width, int height) {
            super(width, height);
            rightMargin = leftMargin = default_left_right_margin;
            gravity = default_gravity;
        }

        LayoutParams(ViewGroup.LayoutParams p) {
            // Copies only the source params' width and height; horizontal margins and gravity come
            // from the static defaults.
            super(p);
            rightMargin = leftMargin = default_left_right_margin;
            gravity = default_gravity;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // ViewGroup calls this while inflating XML children; using the stored context makes the
        // custom child attributes readable.
        return new LayoutParams(context, attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill both dimensions, so onMeasure measures their height a
        // second time against this view's height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    	// Rejecting other types makes ViewGroup convert them through generateLayoutParams, which
    	// the casts in onMeasure and layout depend on.
    	return p instanceof CustomLayout_Horizontal.LayoutParams;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // The layout does not scroll, so children show their pressed state at once.
        return false;
    }
    
   /**
     * Removes the children that were not laid out and returns them.
     * 
     * If you are changing view visibilities, You should recalculate with:
     * </br> force_recalculate_unused_views = true;
     * */
    protected View[] getUnusedViews() {
        // The clone keeps callers from changing the cached array, though the views in it are the
        // same objects.
        unusedViewsCalculation();
        return unused_views.clone();
    }
    
    /**
     * Removes the children that were not laid out and returns their count.
     * 
     * If you are changing view visibilities, You should recalculate with:
     * </br> force_recalculate_unused_views = true;
     * */
    protected int getUnusedViewsCount() {
        unusedViewsCalculation();
        // Runs the same removal as getUnusedViews, so calling this also removes the unused
        // children.
        return unused_views.length;
    }
    
    /** If you are changing view visibilities,
     * you should recalculate with: force_recalculate_unused_views = true;
     */
    private void unusedViewsCalculation() {
        // The force flag is cleared before scanning, so it triggers just one recalculation.
        if (!unused_views_calculated || unused_views == null || force_recalculate_unused_views) {
        	if (force_recalculate_unused_views) {
        		force_recalculate_unused_views = false;
        	}
            int count = getChildCount();
            
            // Children are first collected at their own index, since removing them during this
            // scan would shift getChildAt positions.
            View[] temp = new View[count];
            int count_index = 0;

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                Object tag = child.getTag();
                
                /* if it was never used tag will be null 
                 * if it is being inflated then tag will be null
                 * or if its been drawn its tag would be used
                 * */
                if (tag !=null && !tag.equals(tag_for_used_children)) {
                	//store these views
                    count_index += 1;
                    // Any tag other than this instance's marker, including one set elsewhere,
                    // makes the child count as unused.
                    temp[i] = child;
                } else if (tag == null) {
                    // An untagged child was never placed by onLayout, e.g. when no layout has run
                    // yet.
                    count_index += 1;
                    temp[i] = child;
                }
            }
            // Sized by the count, so the packed array has no null slots.
            unused_views = new View[count_index];
            int j = 0;
            for (int i = 0; i < count; i++) {
                if (temp[i] != null) {
                	// Removing while walking temp rather than the children keeps the indices
                	// stable.
                	removeView(temp[i]);
                	//create and update index
                    unused_views[j] = temp[i];
                    j++;
                }
            }
            // Later calls reuse this array until recalculation is forced.
            unused_views_calculated = true;
        }
    }
    
    /** Adding views does not update the calculated unused views. */
    protected void addViews(View[] views, int position) {
    	// Inserts the views at consecutive indices starting at position, keeping their array
    	// order.
    	for (int i = 0; i < views.length; i++) addView(views[i], position+i);
    }
    
    /** Adding views does not update the calculated unused views. */
    protected void addViews(View[] views) {    	
    	// Appends each view at the end in array order; each gets generated default or converted
    	// params as addView decides.
    	for (View view : views) addView(view);
    }
}
