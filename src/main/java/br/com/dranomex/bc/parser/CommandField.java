package br.com.dranomex.bc.parser;

/**
 * One field of a command or response: its name, width and padding.
 */
public interface CommandField {
    String getName();

    int getLen();

    boolean isMandatory();

    boolean isPadded();

    String getPaddedCharacter();

    boolean isRightPadded();
}
