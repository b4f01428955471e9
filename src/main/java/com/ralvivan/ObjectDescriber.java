/*
 * Builds toString text from a name and key=value pairs joined by a comma and a space.
 */
package com.ralvivan;

/**
 * 拼出 toString 的文字，如 Mask{getIndex=0, getMaskLength=8}
 */
public final class ObjectDescriber {
    private final StringBuilder text;
    /**
     * Lets the first pair skip the separator.
     */
    private boolean empty = true;

    public ObjectDescriber(String name) {
        this.text = new StringBuilder(String.valueOf(name)).append('{');
    }

    public ObjectDescriber add(String key, Object value) {
        if (!empty) {
            text.append(", ");
        }
        empty = false;
        text.append(key).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        // Adds the brace to a new string and leaves the builder as it is, so add() may still
        // follow.
        return text + "}";
    }
}
