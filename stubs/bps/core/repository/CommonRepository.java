// Stand-in for the host platform, which is not in this repository: generic data access over the JPA EntityManager.
package bps.core.repository;

import bps.core.repository.common.Filter;
import bps.core.util.BPException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.Hibernate;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ReflectionUtils;

@Repository
@Transactional(rollbackFor = Exception.class)
public class CommonRepository {

    @Autowired
    private EntityManager entityManager;

    /** Fills table.rows with the rows that meet the filter, in the table's order. */
    public <T> void list(Class<T> entityClass, Table<T> table, Filter filter) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> query = cb.createQuery(entityClass);
        Root<T> root = query.from(entityClass);
        query.where(filter.getConditions().stream()
                .map(c -> cb.equal(root.get(c.getField()), c.getValue())).toArray(Predicate[]::new));
        if (table.getOrder() != null)
            query.orderBy(table.isAsc() ? cb.asc(root.get(table.getOrder())) : cb.desc(root.get(table.getOrder())));
        table.setRows(entityManager.createQuery(query).getResultList());
    }

    public <T> List<T> all(Class<T> entityClass) {
        CriteriaQuery<T> query = entityManager.getCriteriaBuilder().createQuery(entityClass);
        query.from(entityClass);
        return entityManager.createQuery(query).getResultList();
    }

    public <T> T get(Class<T> entityClass, Object id) {
        return entityManager.find(entityClass, id);
    }

    public <T> T getStateful(Class<T> entityClass, Object id) {
        return entityManager.find(entityClass, id);
    }

    /** Loads the entity with the given association paths (e.g. "scans.file.content"), readable after the transaction. */
    public <T> T getStateful(Class<T> entityClass, Object id, String[] paths) {
        T entity = entityManager.find(entityClass, id);
        for (String path : paths) {
            List<Object> level = new ArrayList<>();
            if (entity != null)
                level.add(entity);
            for (String property : path.split("\\.")) {
                List<Object> next = new ArrayList<>();
                for (Object o : level) {
                    Object value = PropertyAccessorFactory.forBeanPropertyAccess(o).getPropertyValue(property);
                    Hibernate.initialize(value);
                    if (value instanceof Collection)
                        next.addAll((Collection<?>) value);
                    else if (value != null)
                        next.add(value);
                }
                level = next;
            }
        }
        return entity;
    }

    /** Persists a new entity (it stays managed) or merges an existing one. */
    public void save(Object entity) {
        if (entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity) == null)
            entityManager.persist(entity);
        else
            entityManager.merge(entity);
    }

    /** Marks the row deleted where the entity has that field, else removes it. */
    public void delete(Class<?> entityClass, Object id) throws BPException {
        Object entity = entityManager.find(entityClass, id);
        if (entity == null)
            throw new BPException("NOT_FOUND", "errors.not_found", new BPException.WEP[] {});
        Field deleted = ReflectionUtils.findField(entityClass, "deleted");
        if (deleted == null) {
            entityManager.remove(entity);
        } else {
            ReflectionUtils.makeAccessible(deleted);
            ReflectionUtils.setField(deleted, entity, true);
        }
    }
}
