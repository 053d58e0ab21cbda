/*
 * Consumer that applies one capacity setting (size, smallStack, entryEmpty) to the stack of an
 * undo step's before state and, when it has one, its after state.
 */
package undo;

import com.valralor.calculator.stack.UndoData;

import java.util.function.Consumer;

/**
 * Applies a new stack capacity to the stacks an undo step holds.
 */
public final class StackResizer implements Consumer<UndoData> {
    public final Integer size;
    public final boolean smallStack;
    public final boolean entryEmpty;

    public StackResizer(Integer size, boolean smallStack, boolean entryEmpty) {
        this.size = size;
        this.smallStack = smallStack;
        this.entryEmpty = entryEmpty;
    }

    @Override
    public void accept(UndoData undoData) {
        undoData.getStateBefore().stack.updateCapacity(size, smallStack, entryEmpty);
        // An undo step may have no after state, and then only the before state is resized.
        if (undoData.getStateAfter() != null) {
            undoData.getStateAfter().stack.updateCapacity(size, smallStack, entryEmpty);
        }
    }
}
