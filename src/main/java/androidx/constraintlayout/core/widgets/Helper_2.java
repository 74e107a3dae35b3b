package androidx.constraintlayout.core.widgets;

/**
 * Callbacks through which a widget container updates and collects helper widgets.
 */
public interface Helper_2 {
    void updateConstraints(ConstraintWidgetContainer container);
    void add(ConstraintWidget widget);
    void removeAllIds();
}
