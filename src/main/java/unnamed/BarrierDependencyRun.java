/*
 * Resolves the position of a constraint barrier in a dependency graph. applyToWidget runs first:
 * it sets the barrier node's anchor type from barrierType and makes the node depend on the
 * matching edge of each referenced widget. It also links the barrier's own start and end anchors
 * to that node. apply later sets the node from those dependencies' values plus the margin, and
 * update copies the node value into the widget's horizontal or vertical dimension.
 */
package unnamed;

import java.util.Iterator;

public final class BarrierDependencyRun extends WidgetRun {
    public BarrierDependencyRun(ConstraintWidget constraintWidget) {
        super(constraintWidget);
    }

    /**
     * Types 0 and 2 take the smallest dependency value, and types 1 and 3 take the largest.
     * Example: values 10, 40 and 25 with margin 8 give 18 for type 0 and 48 for type 1. With no
     * dependencies the minimum stays -1 and the maximum 0, so the node resolves to margin - 1 or
     * margin.
     */
    @Override
    public final void apply(Dependency dependency) {
        DependencyNode dependencyNode;
        int max;
        Barrier barrier = (Barrier) this.widget;
        int i = barrier.barrierType;
        Iterator<DependencyNode> it = this.node.dependencies.iterator();
        // -1 marks "no minimum yet", so the first value always replaces it.
        int i2 = -1;
        int i3 = 0;
        while (it.hasNext()) {
            int i4 = it.next().value;
            if (i2 == -1 || i4 < i2) {
                i2 = i4;
            }
            if (i3 < i4) {
                i3 = i4;
            }
        }
        if (i == 0 || i == 2) {
            dependencyNode = this.node;
            max = barrier.margin + i2;
        } else {
            dependencyNode = this.node;
            max = barrier.margin + i3;
        }
        dependencyNode.resolve(max);
    }

    /**
     * Does nothing unless the widget is a Barrier. Types map to anchors as 0 LEFT, 1 RIGHT, 2 TOP
     * and 3 BOTTOM. Any other type returns without linking, although the node has already been
     * marked resolved.
     */
    @Override
    public final void applyToWidget() {
        ConstraintWidget constraintWidget = this.widget;
        boolean z = constraintWidget instanceof Barrier;
        DependencyNode dependencyNode = this.node;
        if (z) {
            dependencyNode.resolved = true;
            Barrier barrier = (Barrier) constraintWidget;
            int i = barrier.barrierType;
            boolean allowsGoneWidgets = barrier.allowsGoneWidgets;
            int i2 = 0;
            if (i != 0) {
                if (i == 1) {
                    dependencyNode.type = AnchorType.RIGHT;
                    for (int i3 = 0; i3 < barrier.widgetCount; i3++) {
                        ConstraintWidget constraintWidget2 = barrier.widgets[i3];
                        // A referenced widget with visibility 8 is skipped unless
                        // allowsGoneWidgets is set. Each kept widget's end edge is linked both
                        // ways: the edge lists the barrier node as a target, and the barrier node
                        // lists the edge as a dependency.
                        if (allowsGoneWidgets || constraintWidget2.visibility != 8) {
                            DependencyNode dependencyNode2 = constraintWidget2.horizontalAnchors.end;
                            dependencyNode2.targets.add(dependencyNode);
                            dependencyNode.dependencies.add(dependencyNode2);
                        }
                    }
                    // Links the barrier's own start and end anchors after all referenced widgets,
                    // so those anchors wait on the barrier node.
                    linkDependency(this.widget.horizontalAnchors.start);
                    linkDependency(this.widget.horizontalAnchors.end);
                    return;
                }
                if (i == 2) {
                    dependencyNode.type = AnchorType.TOP;
                    while (i2 < barrier.widgetCount) {
                        ConstraintWidget constraintWidget3 = barrier.widgets[i2];
                        if (allowsGoneWidgets || constraintWidget3.visibility != 8) {
                            DependencyNode dependencyNode3 = constraintWidget3.verticalAnchors.start;
                            dependencyNode3.targets.add(dependencyNode);
                            dependencyNode.dependencies.add(dependencyNode3);
                        }
                        i2++;
                    }
                    linkDependency(this.widget.verticalAnchors.start);
                    linkDependency(this.widget.verticalAnchors.end);
                    return;
                }
                if (i != 3) {
                    return;
                }
                dependencyNode.type = AnchorType.BOTTOM;
                while (i2 < barrier.widgetCount) {
                    ConstraintWidget[] constraintWidgetArr = barrier.widgets;
                    ConstraintWidget constraintWidget4 = constraintWidgetArr[i2];
                    if (allowsGoneWidgets || constraintWidget4.visibility != 8) {
                        DependencyNode dependencyNode4 = constraintWidget4.verticalAnchors.end;
                        dependencyNode4.targets.add(dependencyNode);
                        dependencyNode.dependencies.add(dependencyNode4);
                    }
                    i2++;
                }
                linkDependency(this.widget.verticalAnchors.start);
                linkDependency(this.widget.verticalAnchors.end);
            } else {
                dependencyNode.type = AnchorType.LEFT;
                while (i2 < barrier.widgetCount) {
                    ConstraintWidget constraintWidget5 = barrier.widgets[i2];
                    if (allowsGoneWidgets || constraintWidget5.visibility != 8) {
                        DependencyNode dependencyNode5 = constraintWidget5.horizontalAnchors.start;
                        dependencyNode5.targets.add(dependencyNode);
                        dependencyNode.dependencies.add(dependencyNode5);
                    }
                    i2++;
                }
                linkDependency(this.widget.horizontalAnchors.start);
                linkDependency(this.widget.horizontalAnchors.end);
            }
        }
    }

    @Override
    public final void clear() {
        this.dimension = null;
        this.node.clear();
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }

    /**
     * Links in the opposite direction from the referenced edges. The given node becomes a
     * dependent of the barrier node, so it is updated from the barrier's value.
     */
    public final void linkDependency(DependencyNode dependencyNode) {
        DependencyNode dependencyNode2 = this.node;
        dependencyNode2.targets.add(dependencyNode);
        dependencyNode.dependencies.add(dependencyNode2);
    }

    /**
     * Types 0 and 1 write the node value to horizontalDimension, and any other type writes it to
     * verticalDimension. A widget that is not a Barrier is left unchanged.
     */
    @Override
    public final void update() {
        int i;
        ConstraintWidget constraintWidget = this.widget;
        if (constraintWidget instanceof Barrier) {
            int i2 = ((Barrier) constraintWidget).barrierType;
            if (i2 != 0 && i2 != 1) {
                constraintWidget.verticalDimension = this.node.value;
                return;
            }
            i = this.node.value;
        } else {
            return;
        }
        constraintWidget.horizontalDimension = i;
    }
}
