/*
 * Composite key holding two independently typed parts, pid and cid, usable as a JPA embeddable or
 * as a mapped superclass. Equality and hashing combine both parts, so the pair behaves as one
 * value.
 */
package com.melnedor.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.MappedSuperclass;

@Embeddable
@MappedSuperclass
public class EmbeddableId<PID, CID> implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private PID pid;
	
	private CID cid;

	public EmbeddableId() {
		super();
	}

	public EmbeddableId(PID pid, CID cid) {
		super();
		this.pid = pid;
		this.cid = cid;
	}
	
	public PID getPid() {
		return pid;
	}
	
	public void setPid(PID pid) {
		this.pid = pid;
	}

	public CID getCid() {
		return cid;
	}
	
	public void setCid(CID cid) {
		this.cid = cid;
	}
	
	public int hashCode() {
		int prime = 31;
		int result = 17;
		result = result * prime + this.pid.hashCode();
		result = result * prime + this.cid.hashCode();
		return result;
	}
	 public boolean equals(Object other) {
		 if (this == other) 
			 return true;
		 // The instanceof check admits subclasses, so an EmbeddableSameId equals an EmbeddableId
		 // holding equal parts.
		 if (!(other instanceof EmbeddableId))
			 return false;
		 EmbeddableId castOther = (EmbeddableId) other;
		 return pid.equals(castOther.pid) && cid.equals(castOther.cid);
	 }
}
