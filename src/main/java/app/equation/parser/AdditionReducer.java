/*
 * Raw BinaryOperator used as a reduction step: kind 0 sums two boxed Integers, while any other
 * kind casts both operands to FloatingPoint and combines them with add2.
 */
package app.equation.parser;

import com.valralor.calculator.numbers.FloatingPoint;

import java.util.function.BinaryOperator;

public final class AdditionReducer implements BinaryOperator {

    public final int kind;

    public AdditionReducer(int kind) { this.kind = kind; }

    @Override
    public final Object apply(Object a, Object b) {
        switch(kind) {
            case 0:
                return Integer.sum((Integer)a, (Integer)b);
            default:
                return ((FloatingPoint)a).add2((FloatingPoint)b);
        }
    }
}
