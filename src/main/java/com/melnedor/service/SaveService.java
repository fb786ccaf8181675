/*
 * Saves entities through the CrudRepository that the inherited lookup resolves from their runtime
 * class, under a read-write transaction declared on this class.
 */
package com.melnedor.service;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 保存服务
 */
@Transactional
@SuppressWarnings("unchecked")
public abstract class SaveService extends QueryService {
	protected <T> T save(T entity) {
		CrudRepository<T, ? extends Serializable> rps = (CrudRepository<T, ? extends Serializable>) getRps(entity.getClass());
		return rps.save(entity);
	}

	protected <T> List<T> save(T... entities) {
		if (entities == null || entities.length == 0) {
			return Collections.emptyList();
		} else {
			// Only the first element picks the repository, and the whole array is saved in one
			// call; null or empty input returns an empty list with no lookup.
			CrudRepository<T, ? extends Serializable> rps = (CrudRepository<T, ? extends Serializable>) getRps(entities[0].getClass());
			return (List<T>) rps.save(Arrays.asList(entities));
		}
	}
}
