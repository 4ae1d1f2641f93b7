// Stand-in for the host platform, which is not in this repository: one condition of a Filter: a field equals a value.
package bps.core.repository.common;

public class Condition {
    private final String field;
    private final Object value;
    private boolean ifNotEmpty;

    private Condition(String field, Object value) {
        this.field = field;
        this.value = value;
    }

    public static Condition equal(String field, Object value) {
        return new Condition(field, value);
    }

    /** The condition is left out when its value is null or empty. */
    public Condition ifNotEmpty() {
        ifNotEmpty = true;
        return this;
    }

    boolean isActive() {
        return !ifNotEmpty || (value != null && !value.toString().isEmpty());
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
