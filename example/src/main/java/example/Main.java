/*
 * Runs two passes over the command-line messages with one EntityManager and one started Camel
 * context. The first pass persists each message in its own transaction and prints either the
 * generated id and version or each validation message. The second pass queries by message text and
 * sends every match through JAXB and through the XStream marshal and unmarshal routes. Camel is
 * stopped before the factory is closed in the finally block.
 */
package example;

import java.io.StringWriter;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import net.melvotec.hello.model.jpa.model.HelloEntity;
import net.melvotec.hello.model.jpa.model.HelloEntity_;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;

import utils.XStreamDataFormatWithGoodClassLoader;

/**
 * Stores each message given on the command line as a HelloEntity, then finds each stored one back
 * and shows it as JAXB XML, as XML from the XStream data format and as unmarshalled again.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("hello");
        CamelContext camel = new DefaultCamelContext();
        camel.addRoutes(new RouteBuilder() {
            @Override
            public void configure() {
                from("direct:marshal").marshal(new XStreamDataFormatWithGoodClassLoader());
                from("direct:unmarshal").unmarshal(new XStreamDataFormatWithGoodClassLoader());
            }
        });
        camel.start();
        try {
            EntityManager em = emf.createEntityManager();
            for (String message : args) {
                HelloEntity entity = HelloEntity.builder().helloMessage(message).build();
                // A transaction per message means a refused message does not undo the ones stored
                // before it.
                em.getTransaction().begin();
                try {
                    em.persist(entity);
                    em.getTransaction().commit();
                    System.out.println("stored " + message + ": id " + entity.getEntityId() + ", version " + entity.getVersion());
                } catch (ConstraintViolationException e) {
                    // The rollback ends the failed transaction so the same manager can begin the
                    // next one.
                    em.getTransaction().rollback();
                    for (ConstraintViolation<?> violation : e.getConstraintViolations()) {
                        System.out.println("refused " + message + ": " + violation.getMessage());
                    }
                }
            }

            CriteriaBuilder cb = em.getCriteriaBuilder();
            Marshaller jaxb = JAXBContext.newInstance(HelloEntity.class).createMarshaller();
            ProducerTemplate template = camel.createProducerTemplate();
            // Each message is looked up by its text, so repeated arguments match repeated rows:
            // "Hi Hi" stores two rows and then prints both of them twice. A refused message
            // matches no row stored by this run.
            for (String message : args) {
                CriteriaQuery<HelloEntity> query = cb.createQuery(HelloEntity.class);
                Root<HelloEntity> root = query.from(HelloEntity.class);
                query.where(cb.equal(root.get(HelloEntity_.helloMessage), message));
                for (HelloEntity entity : em.createQuery(query).getResultList()) {
                    StringWriter xml = new StringWriter();
                    jaxb.marshal(entity, xml);
                    System.out.println("JAXB: " + xml);
                    String xstream = template.requestBody("direct:marshal", entity, String.class);
                    System.out.println("XStream: " + xstream);
                    // HelloEntity.class converts the unmarshalled body to that type; the printed
                    // id and version show what the XStream round trip kept.
                    HelloEntity back = template.requestBody("direct:unmarshal", xstream, HelloEntity.class);
                    System.out.println("unmarshalled: " + back + ", id " + back.getEntityId() + ", version " + back.getVersion());
                }
            }
            em.close();
        } finally {
            camel.stop();
            emf.close();
        }
    }
}
