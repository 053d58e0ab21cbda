package requests;

/**
 * The owner of an equation, told when the equation changes so it can drop what it evaluated.
 */
public interface EquationOwner {
    void clearOperandCache();
}
