/*
 * Declares the JPA static metamodel attributes for GenericEntity's id and version, for type-safe
 * criteria queries.
 */
package net.melvotec.hello.model.jpa.model;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(GenericEntity.class)
public class GenericEntity_ {
	public static volatile SingularAttribute<GenericEntity, Long> entityId;
	public static volatile SingularAttribute<GenericEntity, Long> version;
}
