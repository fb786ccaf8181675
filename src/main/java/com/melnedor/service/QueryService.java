/*
 * Runs read-only lookups over Spring Data repositories, where each query method names an entity
 * class and getBean finds the one repository bean in the application context whose entity type
 * fits that class. Plain id, sort and paging queries go to CrudRepository or
 * PagingAndSortingRepository. Searchable queries are wrapped in a SearchSpecification and run
 * through JpaSpecificationExecutor. Beans that are found are cached per pair of repository
 * interface and entity class, so a successful context scan runs once per pair.
 */
package com.melnedor.service;

import com.melnedor.search.Searchable;
import com.melnedor.search.jpa.SearchSpecification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 查询服务
 */
@Transactional(readOnly = true)
public abstract class QueryService {
	/**
	 * Holds only successful lookups, so a missing or ambiguous repository is scanned for again on
	 * every call. The concurrent map lets threads read and fill it together, and two threads that
	 * miss the same key may both scan before one put overwrites the other.
	 */
	private final Map<CacheKey, Object> beanCache = new ConcurrentHashMap<CacheKey, Object>(32);

	@Autowired
	private ApplicationContext context;

	protected <T, ID extends Serializable> T get(Class<T> entityClass, ID id) {
		return getRps(entityClass).findOne(id);
	}

	protected <T> List<T> list(Class<T> entityClass) {
		return (List<T>) getRps(entityClass).findAll();
	}

	protected <T, ID extends Serializable> List<T> list(Class<T> entityClass, ID... ids) {
		// Null or empty ids return an empty list without resolving any repository.
		if (ids == null || ids.length == 0) {
			return Collections.emptyList();
		} else {
			CrudRepository<T, ID> rps = getRps(entityClass);
			return (List<T>) rps.findAll(Arrays.asList(ids));
		}
	}

	protected <T> List<T> list(Class<T> entityClass, Sort sort) {
		return (List<T>) getPageRps(entityClass).findAll(sort);
	}

	protected <T> Page<T> page(Class<T> entityClass, Pageable pageable) {
		return getPageRps(entityClass).findAll(pageable);
	}

	protected <T> long count(Class<T> entityClass) {
		return getRps(entityClass).count();
	}

	protected <T, ID extends Serializable> boolean exists(Class<T> entityClass, ID id) {
		return getRps(entityClass).exists(id);
	}

	protected <T> T get(Class<T> entityClass, Searchable searchable) {
		return getSpec(entityClass).findOne(new SearchSpecification<T>(searchable));
	}

	protected <T> List<T> list(Class<T> entityClass, Searchable searchable) {
		return getSpec(entityClass).findAll(new SearchSpecification<T>(searchable));
	}

	protected <T> List<T> list(Class<T> entityClass, Searchable searchable, Sort sort) {
		return getSpec(entityClass).findAll(new SearchSpecification<T>(searchable), sort);
	}

	protected <T> Page<T> page(Class<T> entityClass, Searchable searchable, Pageable pageable) {
		return getSpec(entityClass).findAll(new SearchSpecification<T>(searchable), pageable);
	}

	protected <T> long count(Class<T> entityClass, Searchable searchable) {
		return getSpec(entityClass).count(new SearchSpecification<T>(searchable));
	}

	protected <T, ID extends Serializable> CrudRepository<T, ID> getRps(Class<T> entityClass) {
		return getBean(CrudRepository.class, entityClass);
	}

	protected <T, ID extends Serializable> PagingAndSortingRepository<T, ID> getPageRps(Class<T> entityClass) {
		return getBean(PagingAndSortingRepository.class, entityClass);
	}

	protected <T> JpaSpecificationExecutor<T> getSpec(Class<T> entityClass) {
		return getBean(JpaSpecificationExecutor.class, entityClass);
	}

	/**
	 * Each bean of returnClass is viewed as that interface, and its first generic argument, the
	 * entity type, must be entityClass or a subtype of it. For example, a repository declared as
	 * JpaRepository<User, Long> matches User. If another repository's entity type is a subclass of
	 * User, both match and NoUniqueBeanDefinitionException is thrown.
	 */
	private <R, T> R getBean(Class<R> returnClass, Class<T> entityClass) {
		CacheKey key = new CacheKey(returnClass, entityClass);
		Object bean = beanCache.get(key);
		if (bean != null) {
			return (R) bean;
		}

		// 匹配类型
		ResolvableType entityType = ResolvableType.forClass(entityClass);
		String[] beanNames = context.getBeanNamesForType(returnClass);
		ArrayList<String> names = new ArrayList<String>();
		for (String beanName : beanNames) {
			ResolvableType type = ResolvableType.forClass(context.getType(beanName)).as(returnClass);
			if (entityType.isAssignableFrom(type.getGeneric(0))) {
				names.add(beanName);
			}
		}
		// Only a single match is cached, and zero matches end in NoSuchBeanDefinitionException
		// below.
		if (names.size() == 1) {
			R r = context.getBean(names.get(0), returnClass);
			beanCache.put(key, r);
			return r;
		}
		if (names.size() > 1) {
			throw new NoUniqueBeanDefinitionException(returnClass, names);
		}
		throw new NoSuchBeanDefinitionException(returnClass);
	}

	/**
	 * Pairs the requested repository interface with the entity class, so CrudRepository and
	 * JpaSpecificationExecutor lookups for one entity are cached apart.
	 */
	private class CacheKey {
		final Class<?> returnClass;
		final Class<?> entityClass;

		public CacheKey(Class<?> returnClass, Class<?> entityClass) {
			this.returnClass = returnClass;
			this.entityClass = entityClass;
		}

		@Override
		public int hashCode() {
			int hash = 17;
			hash = 31 * hash + returnClass.hashCode();
			hash = 31 * hash + entityClass.hashCode();
			return hash;
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			}
			if (!(other instanceof CacheKey)) {
				return false;
			}
			CacheKey castOther = (CacheKey) other;
			return returnClass.equals(castOther.returnClass) && entityClass.equals(castOther.entityClass);
		}
	}
}
