// Stand-in for the host platform, which is not in this repository: the platform's mail service; nothing in the module sends mail yet.
package bps.module.admin.service;

import org.springframework.stereotype.Service;

@Service
public class EMailService {
}
