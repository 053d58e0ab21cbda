package com.valralor.calculator.core;

import control.CalculatorRequest;

/**
 * A command with a value it needs: a history index, stack position, bit number, cursor position,
 * pasted text or a physical constant.
 */
public class CommandRequest implements CalculatorRequest {
    private static final long serialVersionUID = 1L;

    private final CalculatorCommand command;
    public final Object payload;

    public CommandRequest(CalculatorCommand command, Object payload) {
        this.command = command;
        this.payload = payload;
    }

    @Override
    public CalculatorCommand getCommand() {
        return command;
    }
}
