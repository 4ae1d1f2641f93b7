// Stand-in for the host platform, which is not in this repository: an id with its label, e.g. for a select's options.
package bps.core.util;

public class IdLabel {
    private final String id;
    private final String label;

    public IdLabel(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
