/*
 * Defines the persisted greeting entity: one validated helloMessage string on top of
 * GenericEntity's id and version, exposed to JAXB and to Swagger model documentation. It extends
 * the parent's PersistenceCapable handling by numbering its own field after the parent's two.
 * Absolute index 2 is therefore helloMessage, and lower indexes are passed to GenericEntity's
 * methods. writeObject and readObject keep the detached-state marker consistent across Java
 * serialization. A nested builder gives fluent construction through the one-argument constructor.
 */
package net.melvotec.hello.model.jpa.model;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.persistence.Entity;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
@XmlRootElement
@ApiModel(value = "Hello Entity",
        description = "Hello resource representation")
public class HelloEntity extends GenericEntity implements Serializable {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 6233801298404301547L;



    /**
     * Bean Validation rejects null, lengths outside 2 to 12, and any character that is not an
     * ASCII letter or digit. "Hi" passes, "A" fails on size, and "hi there" fails the pattern
     * because of the space. The setter itself checks none of this.
     */
    @XmlElement
    @NotNull(message = "message must not be null")
    @Size(min = 2,
            max = 12,
            message = "message size must be between 2 and 12")
    @Pattern(regexp = "[a-zA-Z0-9]+",
            message = "must not contain special characters")
    @ApiModelProperty(
            value = "The thing to greet",
            required = true)
    private String helloMessage;


    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetEnhancementContractVersion()
     */

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1674154;
    }
    /**
     * Evaluates to 2, so helloMessage has absolute index 2; every index calculation below
     * subtracts this value.
     */
    private static int pcInheritedFieldCount = GenericEntity.pcGetManagedFieldCount();
    /**
     * Lists only this level's field; the parent's fields are registered by GenericEntity's own
     * static block.
     */
    private static String[] pcFieldNames = new String[]{"helloMessage"};
    // Qualified names avoid illegal forward references to the class caches declared below
    private static Class[] pcFieldTypes = new Class[]{HelloEntity.stringClass != null ? HelloEntity.stringClass : (HelloEntity.stringClass = classForName("java.lang.String"))};
    private static byte[] pcFieldFlags = new byte[]{26};
    /**
     * Links this registration to GenericEntity as the persistence-capable parent.
     */
    private static Class pcPCSuperclass = HelloEntity.genericEntityClass != null ? HelloEntity.genericEntityClass : (HelloEntity.genericEntityClass = classForName("net.melvotec.hello.model.jpa.model.GenericEntity"));
    protected transient boolean pcVersionInit;
    static Class genericEntityClass;
    static Class stringClass;
    static Class helloEntityClass;

    static {
        // GenericEntity is initialized, and so registered, before this block runs, because
        // superclass initialization comes first.
        PCRegistry.register(helloEntityClass != null ? helloEntityClass : (helloEntityClass = classForName("net.melvotec.hello.model.jpa.model.HelloEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "HelloEntity", new HelloEntity());
    }

    /**
     * No-argument constructor needed by JPA; also used for the registry template and by
     * pcNewInstance.
     */
    public HelloEntity() {
    }

    @ConstructorProperties("helloMessage")
    public HelloEntity(String helloMessage) {
        // Writes the field directly, because no manager can be attached while the constructor
        // runs.
        this.helloMessage = helloMessage;
    }

    public String getHelloMessage() {
        return pcGethelloMessage(this);
    }

    public void setHelloMessage(String helloMessage) {
        pcSethelloMessage(this, helloMessage);
    }

    /**
     * Both sides must be HelloEntity instances and agree through canEqual. GenericEntity.equals
     * then compares id and version before helloMessage is compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof HelloEntity)) return false;
        HelloEntity other = (HelloEntity) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        Object this$helloMessage = this.getHelloMessage();
        Object other$helloMessage = other.getHelloMessage();
        if (this$helloMessage == null ? other$helloMessage != null : !this$helloMessage.equals(other$helloMessage)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof HelloEntity;
    }

    @Override
    public int hashCode() {
        // Folds in the parent hash. With a parent hash of 3540 (id 1, null version) and a null
        // message: (1*59 + 3540)*59 + 0 = 212341.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        final Object $helloMessage = this.getHelloMessage();
        result = result * PRIME + ($helloMessage == null ? 0 : $helloMessage.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Shows only helloMessage and reads it through the getter, so a managed instance notifies
        // its manager.
        return "HelloEntity(helloMessage=" + this.getHelloMessage() + ")";
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected void pcClearFields() {
        // Clears id and version through the parent, then the local field.
        super.pcClearFields();
        this.helloMessage = null;
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewInstance(org.apache.openjpa.enhance.StateManager, java.lang.Object, boolean)
     */

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        // Overridden so that the HelloEntity template creates HelloEntity instances. The inherited
        // pcCopyKeyFieldsFromObjectId puts the LongId value into entityId.
        HelloEntity result = new HelloEntity();
        if (clear) {
            result.pcClearFields();
        }

        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewInstance(org.apache.openjpa.enhance.StateManager, boolean)
     */

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        HelloEntity result = new HelloEntity();
        if (clear) {
            result.pcClearFields();
        }

        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // 1 + 2 = 3 managed fields across the hierarchy; a further subclass would start its fields
        // at index 3.
        return 1 + GenericEntity.pcGetManagedFieldCount();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceField(int)
     */

    public void pcReplaceField(int index) {
        // Index 0 or 1 gives a negative local index and goes to GenericEntity; index 2 gives 0 and
        // replaces helloMessage; index 3 or higher throws IllegalArgumentException.
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcReplaceField(index);
        } else {
            switch (field) {
                case 0:
                    this.helloMessage = this.pcStateManager.replaceStringField(this, index);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceFields(int[])
     */

    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            this.pcReplaceField(fields[i]);
        }

    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideField(int)
     */

    public void pcProvideField(int index) {
        // Uses the same index routing as pcReplaceField, in the opposite direction.
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcProvideField(index);
        } else {
            switch (field) {
                case 0:
                    this.pcStateManager.providedStringField(this, index, this.helloMessage);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideFields(int[])
     */

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            this.pcProvideField(fields[i]);
        }

    }

    /**
     * This overload does not override the parent's; it passes the HelloEntity source up for parent
     * indexes, which the GenericEntity overload accepts.
     */
    protected void pcCopyField(HelloEntity fromObject, int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            super.pcCopyField(fromObject, index);
        } else {
            switch (field) {
                case 0:
                    this.helloMessage = fromObject.helloMessage;
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyFields(java.lang.Object, int[])
     */

    public void pcCopyFields(Object fromObject, int[] fields) {
        // Same shared-manager checks as the parent, but the source must be a HelloEntity or the
        // cast fails.
        HelloEntity fo = (HelloEntity) fromObject;
        if (fo.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        } else if (this.pcStateManager == null) {
            throw new IllegalStateException();
        } else {
            for (int i = 0; i < fields.length; ++i) {
                this.pcCopyField(fo, fields[i]);
            }

        }
    }

    public Class pcGetIDOwningClass() {
        // Makes the inherited pcNewObjectIdInstance name HelloEntity as the owner of the ids it
        // builds.
        return helloEntityClass != null ? helloEntityClass : (helloEntityClass = classForName("net.melvotec.hello.model.jpa.model.HelloEntity"));
    }

    private static final String pcGethelloMessage(HelloEntity instance) {
        if (instance.pcStateManager == null) {
            return instance.helloMessage;
        } else {
            // Reports absolute index 2 (2 + 0) to the manager before the read.
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return instance.helloMessage;
        }
    }

    private static final void pcSethelloMessage(HelloEntity instance, String val) {
        if (instance.pcStateManager == null) {
            instance.helloMessage = val;
        } else {
            // The manager receives the old and new strings; when managed, the field is not
            // assigned here.
            instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 0, instance.helloMessage, val, 0);
        }
    }

    /**
     * Reads pcSerializing before the default fields are written, and clears the detached state
     * afterwards only if the manager reported serialization in progress. The manager and
     * detached-state fields are transient, so neither is written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        boolean serializing = this.pcSerializing();
        out.defaultWriteObject();
        if (serializing) {
            this.pcSetDetachedState(null);
        }

    }

    /**
     * Sets the DESERIALIZED marker before the fields are read, so pcIsDetached skips it and
     * decides from the restored version instead.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.pcSetDetachedState(PersistenceCapable.DESERIALIZED);
        in.defaultReadObject();
    }

    public static HelloEntityBuilder builder() {
        return new HelloEntityBuilder();
    }

    /**
     * Holds the message until build. Each build call creates a new HelloEntity, so one builder can
     * produce several independent instances.
     */
    public static class HelloEntityBuilder {
        private String helloMessage;

        HelloEntityBuilder() {
        }

        public HelloEntityBuilder helloMessage(String helloMessage) {
            this.helloMessage = helloMessage;
            return this;
        }

        public HelloEntity build() {
            // Goes through the constructor, so id and version stay null and no validation runs.
            return new HelloEntity(this.helloMessage);
        }

        public String toString() {
            return "HelloEntity.HelloEntityBuilder(helloMessage=" + this.helloMessage + ")";
        }
    }
}
