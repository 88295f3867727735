/*
 * Adds the helloMessage metamodel attribute and inherits the id and version attributes from
 * GenericEntity_.
 */
package net.melvotec.hello.model.jpa.model;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(HelloEntity.class)
public class HelloEntity_ extends GenericEntity_ {
	public static volatile SingularAttribute<HelloEntity, String> helloMessage;

}
