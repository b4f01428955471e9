package com.ralvivan;

/**
 * Picks a value by an enum constant, as a switch expression would:
 * {@code Switch.of(x, Integer.class).when(A, 1).when(B, 2).otherwise(0)}.
 */
final class EnumMapper {
    private EnumMapper() {
    }

    static final class Switch<E extends Enum<E>, R> {
        private final E value;
        private boolean matched;
        private R result;

        private Switch(E value) {
            this.value = value;
        }

        static <E extends Enum<E>, R> Switch<E, R> of(E value, Class<R> resultType) {
            return new Switch<E, R>(value);
        }

        /** The first matching constant wins. */
        Switch<E, R> when(E constant, R result) {
            if (!matched && constant == value) {
                matched = true;
                this.result = result;
            }
            return this;
        }

        R otherwise(R result) {
            return matched ? this.result : result;
        }
    }
}
