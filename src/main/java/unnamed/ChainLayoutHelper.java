/*
 * Links the child widgets of a helper into chains or a grid during the constraint pass in b, and
 * resolves match-constraint sizes through a measurer found on the parent. In b, chainStyle picks
 * the mode: 0 hands off to the first entry of chainHelpers, 1 and 3 to each entry in order, and 2
 * wires columnHeads and rowHeads to the helper's own anchors, then pins every child cell to its
 * column and row head. When a ratio-scaled size changes, the two resolve methods call
 * applyConstraintSize. That method fills the shared measureRequest and copies the measurer's
 * answer back onto the widget.
 */
package unnamed;

import java.util.ArrayList;

public final class ChainLayoutHelper extends j70 {
    public int chainCount = 0;
    public ConstraintWidget[] children;
    public ConstraintWidget[] rowHeads = null;
    public ConstraintWidget[] columnHeads = null;
    /**
     * Holds the grid shape as {columns, rows}. Grid mode runs only when this array and both head
     * arrays are set.
     */
    public int[] gridSize = null;
    /**
     * One request object reused by every applyConstraintSize call; each call overwrites all four
     * inputs before measuring.
     */
    public final sc measureRequest = new sc();
    /**
     * Filled from the parent's u0 the first time a widget is measured, then reused.
     */
    public ul cachedSolver = null;

    public int chainIndex = 0;
    public int topMargin = 0;
    public int bottomMargin = 0;
    public int startMargin = 0;
    public int endMargin = 0;
    public int leftMargin = 0;
    public int rightMargin = 0;

    public boolean needsRecalculation = false;

    public int firstHorizontalAnchor = -1;
    public int firstVerticalAnchor = -1;
    public int lastHorizontalAnchor = -1;
    public int lastVerticalAnchor = -1;
    public int horizontalChainStart = -1;
    public int verticalChainStart = -1;

    public float horizontalBias = 0.5f;
    public float verticalBias = 0.5f;
    public float horizontalStartBias = 0.5f;
    public float horizontalEndBias = 0.5f;
    public float verticalStartBias = 0.5f;
    public float verticalEndBias = 0.5f;

    public int horizontalGap = 0;
    public int verticalGap = 0;

    public int horizontalStyle = 2;
    public int verticalStyle = 2;

    /**
     * Selects the mode in b: 0 links the first chain only, 1 or 3 every chain, and 2 the grid; any
     * other value links nothing.
     */
    public int chainStyle = 0;
    public int headIndex = -1;

    /**
     * A value of 1 lays children out column by column; any other value lays them out row by row.
     */
    public int packingMode = 0;

    public final ArrayList chainHelpers = new ArrayList<>();

    public int childCount = 0;

    @Override
    public final void S()
    {
        // Sets F on each of the first r0 entries of q0, skipping empty slots.
        for (int i = 0; i < r0; i++) {
            ConstraintWidget value = q0[i];
            if (value != null) {
                value.F = true;
            }
        }
    }

    /**
     * Returns 0 for null. When T[1] is not MATCH_CONSTRAINT, it returns c.k() and ignores
     * spaceDim; otherwise c.s chooses one of the rules below.
     */
    public final int resolveHorizontalMatch(ConstraintWidget c, int spaceDim) {
        if (c == null) {
            return 0;
        }
        jm behavior = c.T[1];
        if (behavior == jm.MATCH_CONSTRAINT) {
            int dimRatio = c.s;
            if (dimRatio == 0) {
                spaceDim = 0;
            } else if (dimRatio == 2) {
                int spaceDim2 = (int) (c.z * spaceDim);
                if (spaceDim2 != c.k()) {
                    c.g = true;
                    applyConstraintSize(c, c.T[0], c.q(), jm.FIXED, spaceDim2);
                }
                spaceDim = spaceDim2;
            } else if (dimRatio == 1) {
                spaceDim = c.k();
            } else if (dimRatio == 3) {
                // Derives the size from q() times X, rounded half up by adding 0.5 before the
                // cast: q 200 and X 1.5 give 300.
                spaceDim = (int) ((((float) c.q()) * c.X) + 0.5f);
            } else {
                spaceDim = c.k();
            }
        } else {
            spaceDim = c.k();
        }
        return spaceDim;
    }

    /**
     * Mirror of resolveHorizontalMatch with the indices swapped: it checks T[0], uses c.r and c.w,
     * and returns values based on q() instead of k().
     */
    public final int resolveVerticalMatch(ConstraintWidget c, int spaceDim) {
        if (c == null) {
            return 0;
        }
        jm behavior = c.T[0];
        if (behavior == jm.MATCH_CONSTRAINT) {
            int dimRatio = c.r;
            if (dimRatio == 0) {
                spaceDim = 0;
            } else if (dimRatio == 2) {
                int spaceDim2 = (int) (c.w * spaceDim);
                if (spaceDim2 != c.q()) {
                    c.g = true;
                    // Re-measures with the first size fixed at the scaled value, keeping T[1] and
                    // the current k().
                    applyConstraintSize(c, jm.FIXED, spaceDim2, c.T[1], c.k());
                }
                spaceDim = spaceDim2;
            } else if (dimRatio == 1) {
                spaceDim = c.q();
            } else if (dimRatio == 3) {
                spaceDim = (int) ((((float) c.k()) * c.X) + 0.5f);
            } else {
                spaceDim = c.q();
            }
        } else {
            spaceDim = c.q();
        }
        return spaceDim;
    }

    /**
     * Finds the measurer, fills measureRequest with the two behaviours and sizes, and asks the
     * measurer to answer. It then writes the answers e, f, h and g back to the widget.
     */
    public final void applyConstraintSize(ConstraintWidget constraintWidget, jm horizontalBehaviour, int width, jm verticalBehaviour, int height) {
        // takes the measurer from the parent container when none is cached yet
        ul measurer;
        while (true) {
            measurer = cachedSolver;
            if (measurer != null) {
                break;
            }
            lm parent = U;
            if (parent == null) {
                break;
            }
            cachedSolver = parent.u0;
        }
        sc measure = measureRequest;
        measure.a = horizontalBehaviour;
        measure.b = verticalBehaviour;
        measure.c = width;
        measure.d = height;
        // The measurer's results are read back from the same request object in the lines that
        // follow.
        measurer.b(constraintWidget, measure);
        constraintWidget.O(measure.e);
        constraintWidget.L(measure.f);
        constraintWidget.E = measure.h;
        constraintWidget.I(measure.g);
    }

    @Override
    public final void b(sg0 system, boolean flag) {
        super.b(system, flag);
        lm parent = U;
        boolean reversed = parent != null && parent.v0;
        int mode = chainStyle;
        ArrayList<g20> lists = chainHelpers;
        if (mode != 0) {
            if (mode == 1) {
                int size = lists.size();
                for (int index = 0; index < size; index++) {
                    // The third argument marks the last chain: with three chains, only index 2
                    // gets true.
                    lists.get(index).b(index, reversed, index == size + -1);
                }
            } else if (mode != 2) {
                if (mode == 3) {
                    int size = lists.size();
                    for (int index = 0; index < size; index++) {
                        lists.get(index).b(index, reversed, index == size + -1);
                    }
                }
            } else if (!(gridSize == null || columnHeads == null || rowHeads == null)) {
                for (int index = 0; index < childCount; index++) {
                    // Calls D on each of the first childCount children before any anchor is
                    // linked.
                    children[index].D();
                }
                int[] dims = gridSize;
                int columns = dims[0];
                int rows = dims[1];
                float bias = horizontalBias;
                ConstraintWidget previous = null;
                for (int column = 0; column < columns; column++) {
                    // When reversed, columns are visited from the last head back: with 3 columns,
                    // step 0 uses head 2. The bias also becomes 1 - bias, so 0.3 turns into 0.7.
                    int index = reversed ? (columns - column) - 1 : column;
                    float columnBias = reversed ? 1.0f - bias : bias;
                    ConstraintWidget widget = columnHeads[index];
                    // Heads that are null or have h0 equal to 8 are skipped and never become
                    // previous, so the gap links join the nearest visible heads.
                    if (!(widget == null || widget.h0 == 8)) {
                        jl left = widget.I;
                        if (column == 0) {
                            widget.f(left, I, leftMargin);
                            widget.j0 = firstHorizontalAnchor;
                            widget.e0 = columnBias;
                        }
                        if (column == columns - 1) {
                            widget.f(widget.K, K, rightMargin);
                        }
                        // Consecutive visible heads are linked both ways. This head's left side
                        // goes to the previous K with horizontalGap, and the previous K goes back
                        // to this left side with no margin.
                        if (column > 0 && previous != null) {
                            widget.f(left, previous.K, horizontalGap);
                            previous.f(previous.K, left, 0);
                        }
                        previous = widget;
                    }
                }
                // Rows follow the same pattern with J and L, topMargin, bottomMargin and
                // verticalGap, but always in forward order and with verticalBias never mirrored.
                for (int row = 0; row < rows; row++) {
                    ConstraintWidget widget = rowHeads[row];
                    if (!(widget == null || widget.h0 == 8)) {
                        jl top = widget.J;
                        if (row == 0) {
                            widget.f(top, J, topMargin);
                            widget.k0 = firstVerticalAnchor;
                            widget.f0 = verticalBias;
                        }
                        if (row == rows - 1) {
                            widget.f(widget.L, L, bottomMargin);
                        }
                        if (row > 0 && previous != null) {
                            widget.f(top, previous.L, verticalGap);
                            previous.f(previous.L, top, 0);
                        }
                        previous = widget;
                    }
                }
                for (int column = 0; column < columns; column++) {
                    for (int row = 0; row < rows; row++) {
                        // The index is row-major by default: with 3 columns and 2 rows, the cell
                        // at column 1, row 1 is child 4. packingMode 1 makes it column-major,
                        // giving child 3.
                        int index = (row * columns) + column;
                        if (packingMode == 1) {
                            index = (column * rows) + row;
                        }
                        ConstraintWidget[] widgets = children;
                        // Indices past the end of children are skipped, so a grid larger than the
                        // child list leaves those cells empty.
                        if (index < widgets.length) {
                            ConstraintWidget widget = widgets[index];
                            if (!(widget == null || widget.h0 == 8)) {
                                ConstraintWidget columnHead = columnHeads[column];
                                ConstraintWidget rowHead = rowHeads[row];
                                if (widget != columnHead) {
                                    widget.f(widget.I, columnHead.I, 0);
                                    widget.f(widget.K, columnHead.K, 0);
                                }
                                if (widget != rowHead) {
                                    widget.f(widget.J, rowHead.J, 0);
                                    widget.f(widget.L, rowHead.L, 0);
                                }
                            }
                        }
                    }
                }
            }
        } else if (lists.size() > 0) {
            // With style 0, only the first chain is processed, and it is treated as the last.
            lists.get(0).b(0, reversed, true);
        }
        // Cleared on every call, whichever mode ran.
        needsRecalculation = false;
    }
}
