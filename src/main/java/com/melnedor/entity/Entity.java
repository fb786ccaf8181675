/*
 * Contract for serializable persistent objects exposing an identifier of type ID.
 */
package com.melnedor.entity;

import java.io.Serializable;

public interface Entity<ID> extends Serializable {
	
	ID getId();
}
