// Stand-in for the host platform, which is not in this repository: a module's dependency on another module.
package bps.core.module;

public interface Dependency {
}
