/*
 * Specializes the two-part key so both parts share one type; it adds no state or behaviour.
 */
package com.melnedor.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.MappedSuperclass;

@Embeddable
@MappedSuperclass
public class EmbeddableSameId<T> extends EmbeddableId<T, T> implements Serializable {

	private static final long serialVersionUID = 1L;
}
