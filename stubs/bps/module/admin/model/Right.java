// Stand-in for the host platform, which is not in this repository: a right that a module declares; a user holding it has the role of that name.
package bps.module.admin.model;

public class Right {
    private final String name;

    public Right(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
