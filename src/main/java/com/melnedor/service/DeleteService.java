/*
 * Deletes entities through the CrudRepository that QueryService resolves for an entity class,
 * either by id or by entity instance. The array overload hands its work to the Iterable overload,
 * and null or empty input deletes nothing.
 */
package com.melnedor.service;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

import org.springframework.data.repository.CrudRepository;

/**
 * 删除服务
 */
@SuppressWarnings("unchecked")
public abstract class DeleteService extends SaveService {
	protected <T, ID extends Serializable> void delete(Class<T> entityClass, ID... ids) {
		if (ids != null && ids.length > 0) {
			CrudRepository<T, ID> rps = getRps(entityClass);
			for (ID id : ids) {
				rps.delete(id);
			}
		}
	}

	protected <T> void delete(T entity) {
		if (entity != null) {
			CrudRepository<T, ? extends Serializable> rps = (CrudRepository<T, ? extends Serializable>) getRps(entity.getClass());
			rps.delete(entity);
		}
	}

	protected <T> void delete(T... entities) {
		if (entities != null && entities.length > 0) {
			delete(Arrays.asList(entities));
		}
	}

	protected <T> void delete(Iterable<T> entities) {
		if (entities != null) {
			Iterator<T> iterator = entities.iterator();

			if (iterator.hasNext()) {
				// The first element's runtime class picks the repository, which then receives the
				// whole iterable, so all elements should belong to that same repository.
				CrudRepository<T, ? extends Serializable> rps = (CrudRepository<T, ? extends Serializable>) getRps(iterator.next().getClass());
				rps.delete(entities);
			}
		}
	}

}
