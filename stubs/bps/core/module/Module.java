// Stand-in for the host platform, which is not in this repository: the interface a module of the platform implements.
package bps.core.module;

import bps.core.util.MenuItem;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;

import java.util.List;

public interface Module {
    String getId();

    String getVersion();

    List<Right> getRights();

    void onStart();

    void onClose();

    List<MenuItem> getMenu(User user);

    List<Dependency> getDependencies();
}
