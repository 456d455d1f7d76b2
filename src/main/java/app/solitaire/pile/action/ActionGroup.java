/*
 * Gathers actions so they can be checked together and then run or undone as one composite.
 */
package app.solitaire.pile.action;

public interface ActionGroup {
    void addAction(BaseAction action);

    boolean allFinished();

    CompositeAction getComposite();

    boolean isKeepOpen();
}
