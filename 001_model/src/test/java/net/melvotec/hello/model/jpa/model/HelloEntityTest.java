/*
 * Tests HelloEntity against a JPA persistence unit, Bean Validation, the generated metamodel, Java
 * serialization and JAXB. One EntityManagerFactory is opened before all tests and closed after
 * them. The persist and count helpers each use their own short-lived EntityManager, so tests work
 * with committed rows. Tests share the database and delete nothing, so each test uses its own
 * message texts and compares counts before and after rather than absolute numbers.
 */
package net.melvotec.hello.model.jpa.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.xml.bind.JAXBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HelloEntityTest {
    /**
     * Shared by every test; it is usable only between open and close.
     */
    private static EntityManagerFactory emf;

    @BeforeClass
    public static void open() {
        emf = Persistence.createEntityManagerFactory("hello");
    }

    @AfterClass
    public static void close() {
        emf.close();
    }

    /**
     * Stores one entity built from message in its own transaction and returns it carrying the
     * generated id and version. If persist or commit throws, as on a validation failure, the
     * transaction can still be active. The finally block then rolls it back so nothing is stored
     * and the manager can be closed.
     */
    private static HelloEntity persist(String message) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            HelloEntity entity = HelloEntity.builder().helloMessage(message).build();
            em.persist(entity);
            em.getTransaction().commit();
            return entity;
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    /**
     * Counts all HelloEntity rows with a JPQL aggregate in a fresh manager, so it reflects
     * committed data.
     */
    private static long count() {
        EntityManager em = emf.createEntityManager();
        try {
            return em.createQuery("select count(h) from HelloEntity h", Long.class).getSingleResult();
        } finally {
            em.close();
        }
    }

    @Test
    public void storesFindsAndUpdates() {
        HelloEntity first = persist("Store1");
        HelloEntity second = persist("Store2");
        assertNotNull(first.getEntityId());
        assertNotEquals(first.getEntityId(), second.getEntityId());
        // A freshly persisted entity is expected to start at version 1.
        assertEquals(Long.valueOf(1), first.getVersion());

        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        HelloEntity found = em.find(HelloEntity.class, first.getEntityId());
        assertEquals("Store1", found.getHelloMessage());
        // No merge is needed: the found instance is managed, so the change is flushed at commit
        // and the version moves from 1 to 2.
        found.setHelloMessage("Changed1");
        em.getTransaction().commit();
        em.close();

        // A new manager keeps the read from returning the instance held by the previous
        // persistence context.
        em = emf.createEntityManager();
        HelloEntity reread = em.find(HelloEntity.class, first.getEntityId());
        assertEquals("Changed1", reread.getHelloMessage());
        assertEquals(Long.valueOf(2), reread.getVersion());
        em.close();
    }

    @Test
    public void refusesInvalidMessages() {
        // Each pair is an input and the single violation message expected; "a" has length 1, below
        // the minimum of 2.
        String[][] cases = {
                {null, "message must not be null"},
                {"a", "message size must be between 2 and 12"},
                {"hi!", "must not contain special characters"}};
        long before = count();
        for (String[] c : cases) {
            try {
                persist(c[0]);
                fail("stored " + c[0]);
            } catch (ConstraintViolationException e) {
                ConstraintViolation<?> violation = e.getConstraintViolations().iterator().next();
                assertEquals(1, e.getConstraintViolations().size());
                assertEquals(c[1], violation.getMessage());
            }
        }
        // An unchanged count shows that none of the refused messages left a row behind.
        assertEquals(before, count());
    }

    @Test
    public void queriesByMessageThroughTheMetamodel() {
        HelloEntity stored = persist("Query1");
        persist("Query2");
        EntityManager em = emf.createEntityManager();
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<HelloEntity> query = cb.createQuery(HelloEntity.class);
        Root<HelloEntity> root = query.from(HelloEntity.class);
        // The metamodel attribute gives a typed path, so a renamed field fails at compile time
        // rather than in the query.
        query.where(cb.equal(root.get(HelloEntity_.helloMessage), "Query1"));
        List<HelloEntity> rows = em.createQuery(query).getResultList();
        assertEquals(1, rows.size());
        // The row comes from a different manager than stored, so this holds through
        // HelloEntity.equals, not identity.
        assertEquals(stored, rows.get(0));
        em.close();
    }

    @Test
    public void mergesADetachedSerializedEntityIntoItsOwnRow() throws Exception {
        HelloEntity stored = persist("Merge1");
        long before = count();

        // Writing and reading back the entity yields a detached copy with the same id and version,
        // tied to no persistence context.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(stored);
        }
        HelloEntity copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (HelloEntity) in.readObject();
        }
        copy.setHelloMessage("Merged1");

        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        // The copy carries an existing id, so merge updates that row instead of inserting one, as
        // the unchanged count and the version rising by one confirm.
        HelloEntity merged = em.merge(copy);
        em.getTransaction().commit();
        em.close();

        assertEquals(stored.getEntityId(), merged.getEntityId());
        assertEquals(Long.valueOf(stored.getVersion() + 1), merged.getVersion());
        assertEquals(before, count());
    }

    @Test
    public void equalityRules() {
        // Both objects have the same id and version, yet the GenericEntity must not equal the
        // HelloEntity in either direction, which keeps equals symmetric across the hierarchy.
        GenericEntity generic = new GenericEntity();
        generic.setEntityId(7L);
        generic.setVersion(1L);
        HelloEntity hello = new HelloEntity("Hi");
        hello.setEntityId(7L);
        hello.setVersion(1L);
        HelloEntity same = new HelloEntity("Hi");
        same.setEntityId(7L);
        same.setVersion(1L);

        assertFalse(generic.equals(hello));
        assertFalse(hello.equals(generic));
        assertTrue(hello.equals(same) && same.equals(hello));
        assertEquals(hello.hashCode(), same.hashCode());

        // Equality also depends on version and message: changing either alone, here to version 2
        // or message "Ho", breaks it both ways.
        same.setVersion(2L);
        assertFalse(hello.equals(same) || same.equals(hello));
        same.setVersion(1L);
        same.setHelloMessage("Ho");
        assertFalse(hello.equals(same) || same.equals(hello));
    }

    @Test
    public void marshalsAndUnmarshalsXml() throws Exception {
        HelloEntity hello = new HelloEntity("Hi");
        hello.setEntityId(3L);
        hello.setVersion(1L);
        JAXBContext context = JAXBContext.newInstance(HelloEntity.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(hello, xml);
        assertTrue(xml.toString(), xml.toString().contains("<helloMessage>Hi</helloMessage>"));
        // The unmarshalled object must equal the original, so id and version have to survive the
        // XML round trip along with the message.
        assertEquals(hello, context.createUnmarshaller().unmarshal(new StringReader(xml.toString())));
    }
}
