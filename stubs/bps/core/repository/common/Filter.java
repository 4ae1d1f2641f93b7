// Stand-in for the host platform, which is not in this repository: the conditions a list's rows must all meet.
package bps.core.repository.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Filter {
    private final List<Condition> conditions = new ArrayList<>();

    public Filter where(Condition... conditions) {
        Arrays.stream(conditions).filter(Condition::isActive).forEach(this.conditions::add);
        return this;
    }

    public List<Condition> getConditions() {
        return conditions;
    }
}
