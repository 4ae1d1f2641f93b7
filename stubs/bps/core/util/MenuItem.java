// Stand-in for the host platform, which is not in this repository: one entry of a module's menu; an entry without url is a group, parentId names the group.
package bps.core.util;

public class MenuItem {
    private final String id;
    private final String labelKey;
    private final String url;
    private final String[] activePrefixes;
    private final String parentId;

    public MenuItem(String id, String labelKey, String url, String[] activePrefixes, String parentId) {
        this.id = id;
        this.labelKey = labelKey;
        this.url = url;
        this.activePrefixes = activePrefixes;
        this.parentId = parentId;
    }

    public MenuItem(String id, String labelKey, String url, String[] activePrefixes) {
        this(id, labelKey, url, activePrefixes, null);
    }

    public String getId() {
        return id;
    }

    public String getLabelKey() {
        return labelKey;
    }

    public String getUrl() {
        return url;
    }

    public String[] getActivePrefixes() {
        return activePrefixes;
    }

    public String getParentId() {
        return parentId;
    }
}
