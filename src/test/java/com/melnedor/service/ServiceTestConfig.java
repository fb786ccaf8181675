/*
 * Spring setup for the persistence tests: an embedded H2 DataSource, a Hibernate entity manager
 * factory that scans this package and creates tables from the entities, a JPA transaction manager,
 * Spring Data repositories and an EntityService bean. Person has a generated Long id, and Member
 * has a composite MemberId. Each entity's repository is both a JpaRepository and a
 * JpaSpecificationExecutor, so it can run SearchSpecification queries. EntityService adds nothing
 * to DeleteService, so the tests exercise inherited behaviour.
 */
package com.melnedor.service;

import javax.persistence.EmbeddedId;
import javax.persistence.EntityManagerFactory;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import com.melnedor.entity.EmbeddableSameId;
import com.melnedor.entity.Entity;

/**
 * A caller's setup: H2, Hibernate, two entities with their repositories and a service.
 */
@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(considerNestedRepositories = true)
public class ServiceTestConfig {

	/**
	 * The annotation is fully qualified because the simple name Entity already refers to the
	 * imported com.melnedor.entity.Entity interface.
	 */
	@javax.persistence.Entity
	public static class Person implements Entity<Long> {
		private static final long serialVersionUID = 1L;
		/**
		 * The provider assigns the id on save, on the same instance, so tests can read ann.id only
		 * after saving.
		 */
		@Id
		@GeneratedValue
		public Long id;
		public String name;
		public Integer age;

		/**
		 * JPA needs a no-argument constructor to create instances when it loads rows.
		 */
		protected Person() {
		}

		public Person(String name, Integer age) {
			this.name = name;
			this.age = age;
		}

		@Override
		public Long getId() {
			return id;
		}
	}

	/**
	 * The pid and cid fields and their setters are inherited from EmbeddableSameId;
	 * EmbeddableIdTest checks their equality and hashing.
	 */
	@javax.persistence.Embeddable
	public static class MemberId extends EmbeddableSameId<Long> {
		private static final long serialVersionUID = 1L;

		/**
		 * JPA instantiates the embeddable through this constructor before filling its fields.
		 */
		protected MemberId() {
		}

		public MemberId(Long pid, Long cid) {
			setPid(pid);
			setCid(cid);
		}
	}

	@javax.persistence.Entity
	public static class Member implements Entity<MemberId> {
		private static final long serialVersionUID = 1L;
		/**
		 * Both MemberId columns together form the table's primary key.
		 */
		@EmbeddedId
		public MemberId id;
		public String name;

		protected Member() {
		}

		public Member(MemberId id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public MemberId getId() {
			return id;
		}
	}

	/**
	 * This nested interface becomes a repository only because considerNestedRepositories is true.
	 * JpaSpecificationExecutor adds the findAll and findOne overloads that take a Specification.
	 */
	public interface PersonRepository extends JpaRepository<Person, Long>, JpaSpecificationExecutor<Person> {
	}

	/**
	 * The repository id type is the composite MemberId, so findOne takes a MemberId.
	 */
	public interface MemberRepository extends JpaRepository<Member, MemberId>, JpaSpecificationExecutor<Member> {
	}

	/**
	 * An empty subclass gives DeleteService a concrete type that can be registered as a bean and
	 * autowired.
	 */
	public static class EntityService extends DeleteService {
	}

	@Bean
	public EntityService entityService() {
		return new EntityService();
	}

	@Bean
	public DataSource dataSource() {
		// Each build starts a new in-memory H2 database for this context.
		return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).build();
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
		HibernateJpaVendorAdapter adapter = new HibernateJpaVendorAdapter();
		// Makes Hibernate create the Person and Member tables from the entity mappings, with no
		// schema script.
		adapter.setGenerateDdl(true);
		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		factory.setJpaVendorAdapter(adapter);
		// The scan covers com.melnedor.service, which holds the nested Person, Member and MemberId
		// classes.
		factory.setPackagesToScan(getClass().getPackage().getName());
		return factory;
	}

	@Bean
	public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
		// Spring Data repositories use a transaction manager bean, looked up by the default name
		// "transactionManager".
		return new JpaTransactionManager(entityManagerFactory);
	}
}
