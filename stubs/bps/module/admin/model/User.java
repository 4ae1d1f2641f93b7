// Stand-in for the host platform, which is not in this repository: the logged-in account, with the rights (roles) that Spring Security gave it.
package bps.module.admin.model;

import java.util.Arrays;

import org.springframework.security.core.Authentication;

public class User {
    private final Authentication authentication;

    public User(Authentication authentication) {
        this.authentication = authentication;
    }

    public boolean hasRight(String right) {
        return authentication.getAuthorities().stream().anyMatch(a -> a.getAuthority().equals("ROLE_" + right));
    }

    public boolean hasAtLeastRight(String... rights) {
        return Arrays.stream(rights).anyMatch(this::hasRight);
    }
}
