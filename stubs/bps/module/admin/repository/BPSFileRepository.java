// Stand-in for the host platform, which is not in this repository: stores files.
package bps.module.admin.repository;

import bps.module.admin.model.BPSFile;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class BPSFileRepository {

    @Autowired
    private EntityManager entityManager;

    public void save(BPSFile file) {
        entityManager.persist(file);
    }
}
