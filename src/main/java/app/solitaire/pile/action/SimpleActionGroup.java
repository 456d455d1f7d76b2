/*
 * Collects actions in arrival order and wraps them in a composite built on first request, so
 * additions made after that do not change the built composite.
 */
package app.solitaire.pile.action;

import java.util.ArrayList;
import java.util.List;

public class SimpleActionGroup implements ActionGroup {
    public final List<BaseAction> actions;
    public CompositeAction composite;
    public final boolean keepOpen;
    public boolean undoable;

    public SimpleActionGroup(boolean keepOpen) {
        this.actions = new ArrayList();
        this.undoable = true;
        this.keepOpen = keepOpen;
    }

    @Override
    public CompositeAction getComposite() {
        if (this.composite == null) {
            // Built once with the current undoable flag; CompositeAction copies the list, so
            // actions added afterwards stay out of it.
            this.composite = new CompositeAction(this.actions, this.undoable);
        }
        return this.composite;
    }

    @Override
    public boolean isKeepOpen() {
        return this.keepOpen;
    }

    @Override
    public boolean allFinished() {
        // An empty group counts as finished.
        for (BaseAction action : this.actions) {
            if (!action.isDone()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void addAction(BaseAction action) {
        this.actions.add(action);
    }
}
