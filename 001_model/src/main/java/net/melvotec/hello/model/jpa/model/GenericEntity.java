/*
 * Implements a JPA mapped superclass that carries a generated Long id and an optimistic-lock
 * version, and implements OpenJPA's PersistenceCapable contract directly. Every getter and setter
 * goes through a static pcGet/pcSet helper, which reports the access to the attached StateManager
 * when there is one and works on the raw field when there is not. The StateManager loads and
 * flushes state through indexed pcReplaceField and pcProvideField calls, where absolute index 0 is
 * entityId and 1 is version. A static block registers the field metadata with PCRegistry when the
 * class loads. equals, hashCode and toString read through the getters, so on a managed instance
 * they notify the manager too.
 */
package net.melvotec.hello.model.jpa.model;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * Fields here are mapped into each entity subclass. JAXB binds fields directly instead of going
 * through the accessors.
 */
@MappedSuperclass
@XmlAccessorType(XmlAccessType.FIELD)
public class GenericEntity implements PersistenceCapable, java.io.Serializable {

    /**
     * Primary key that the provider fills in with its AUTO strategy. It is protected so that
     * subclasses and the object-id copy methods below can assign it directly.
     */
    @XmlElement
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    protected Long entityId;

    /**
     * Optimistic-lock version managed by the provider. When no StateManager is attached,
     * pcIsDetached uses whether it is non-null to report a detached instance.
     */
    @Version
    private Long version;


    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetEnhancementContractVersion()
     */
    @Override
    public int pcGetEnhancementContractVersion() {
        return 1674154;
    }
    /**
     * Never assigned, so it stays 0: this class is the root of the managed hierarchy and its own
     * fields start at absolute index 0.
     */
    private static int pcInheritedFieldCount;
    /**
     * Array position defines the field index (entityId 0, version 1) and must stay aligned with
     * pcFieldTypes, pcFieldFlags and every switch below.
     */
    private static String[] pcFieldNames = new String[]{"entityId", "version"};
    // Qualified names avoid illegal forward references to the class caches declared below
    private static Class[] pcFieldTypes = new Class[]{
            GenericEntity.longClass != null ? GenericEntity.longClass : (GenericEntity.longClass = classForName("java.lang.Long")),
            GenericEntity.longClass != null ? GenericEntity.longClass : (GenericEntity.longClass = classForName("java.lang.Long"))};
    /**
     * One flag byte per field, in the same order as pcFieldNames, passed to PCRegistry unchanged.
     */
    private static byte[] pcFieldFlags = new byte[]{26, 21};
    /**
     * Left null because GenericEntity has no persistence-capable parent.
     */
    private static Class pcPCSuperclass;
    /**
     * Set when version is assigned without a manager or is replaced by the manager, so
     * pcIsDetached can answer TRUE even when version itself is null.
     */
    protected transient boolean pcVersionInit;
    /**
     * Null while the instance is unmanaged; every pc query below then falls back to a default
     * instead of calling it. Transient, so Java serialization does not write it.
     */
    protected transient StateManager pcStateManager;
    /**
     * Class caches filled on first use by the static initializers and pcGetIDOwningClass through
     * classForName.
     */
    static Class longClass;
    static Class genericEntityClass;

    static {
        // Static initializers run in textual order, so the arrays above are already built here;
        // moving this block above them would register nulls. The new instance passed last is the
        // template the registry keeps for this class.
        PCRegistry.register(genericEntityClass != null ? genericEntityClass : (genericEntityClass = classForName("net.melvotec.hello.model.jpa.model.GenericEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "GenericEntity", new GenericEntity());
    }
    /**
     * Detachment marker; HelloEntity's readObject sets it to DESERIALIZED, and pcIsDetached reads
     * it.
     */
    private transient Object pcDetachedState;

    /**
     * Through pcGetentityId, a managed instance tells its StateManager about the read before the
     * value is returned.
     */
    public Long getEntityId() {
        return pcGetentityId(this);
    }

    public Long getVersion() {
        return pcGetversion(this);
    }

    /**
     * Routes the change to the StateManager when managed instead of writing the field directly.
     */
    public void setEntityId(Long entityId) {
        pcSetentityId(this, entityId);
    }

    public void setVersion(Long version) {
        pcSetversion(this, version);
    }

    /**
     * Compares id and version through the getters, so two fresh instances with null id and version
     * are equal. The canEqual call keeps the check symmetric: comparing a GenericEntity with a
     * HelloEntity fails, because HelloEntity.canEqual rejects anything that is not a HelloEntity.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GenericEntity)) return false;
        GenericEntity other = (GenericEntity) o;
        if (!other.canEqual(this)) return false;
        Object this$entityId = this.getEntityId();
        Object other$entityId = other.getEntityId();
        if (this$entityId == null ? other$entityId != null : !this$entityId.equals(other$entityId)) return false;
        Object this$version = this.getVersion();
        Object other$version = other.getVersion();
        if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof GenericEntity;
    }

    /**
     * Mirrors equals. Example: entityId 1 and version null give (1*59 + 1)*59 + 0 = 3540.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $entityId = this.getEntityId();
        result = result * PRIME + ($entityId == null ? 0 : $entityId.hashCode());
        final Object $version = this.getVersion();
        result = result * PRIME + ($version == null ? 0 : $version.hashCode());
        return result;
    }

    public String toString() {
        return "GenericEntity(entityId=" + this.getEntityId() + ", version=" + this.getVersion() + ")";
    }

    /**
     * Turns a missing class into NoClassDefFoundError, which is unchecked, so the static field
     * initializers can call it without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Subclasses override this and call super first, so every level of the hierarchy is cleared.
     */
    protected void pcClearFields() {
        this.entityId = null;
        this.version = null;
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewInstance(org.apache.openjpa.enhance.StateManager, java.lang.Object, boolean)
     */

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        // Creates a fresh instance, optionally clears it, attaches sm, then copies the key out of
        // oid. oid must be a LongId, or the cast in pcCopyKeyFieldsFromObjectId throws
        // ClassCastException.
        GenericEntity result = new GenericEntity();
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
        // Same as the overload above, without copying any key, so entityId keeps the null the
        // constructor or the clearing left.
        GenericEntity result = new GenericEntity();
        if (clear) {
            result.pcClearFields();
        }

        result.pcStateManager = sm;
        return result;
    }

    /**
     * Number of fields managed at this level; HelloEntity adds its own count to this value and
     * uses the result as its index offset.
     */
    protected static int pcGetManagedFieldCount() {
        return 2;
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceField(int)
     */
    public void pcReplaceField(int index) {
        // Converts the absolute index into a local one. A negative result would mean a superclass
        // field, which cannot exist at the root, so it is rejected. Example: index 1 gives field
        // 1, which replaces version and sets pcVersionInit.
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (field) {
                case 0:
                    // The cast assumes the manager supplies a Long for this index.
                    this.entityId = (Long) this.pcStateManager.replaceObjectField(this, index);
                    return;
                case 1:
                    this.version = (Long) this.pcStateManager.replaceObjectField(this, index);
                    // Marks the version as initialized even when the manager supplied null;
                    // pcIsDetached relies on this.
                    this.pcVersionInit = true;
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
        // Indexes are handled in array order, so an invalid index throws partway through and
        // leaves the earlier fields already replaced.
        for (int i = 0; i < fields.length; ++i) {
            this.pcReplaceField(fields[i]);
        }

    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcProvideField(int)
     */
    public void pcProvideField(int index) {
        // Opposite direction to pcReplaceField: hands the raw field value to the manager without
        // going through the getters.
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (field) {
                case 0:
                    this.pcStateManager.providedObjectField(this, index, this.entityId);
                    return;
                case 1:
                    this.pcStateManager.providedObjectField(this, index, this.version);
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
     * Copies raw values and notifies no manager; callers reach it through pcCopyFields after the
     * manager check.
     */
    protected void pcCopyField(GenericEntity fromObject, int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0) {
            throw new IllegalArgumentException();
        } else {
            switch (field) {
                case 0:
                    this.entityId = fromObject.entityId;
                    return;
                case 1:
                    this.version = fromObject.version;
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
        // A source that is not a GenericEntity fails the cast. The two checks run in this order,
        // so two unmanaged instances share a null manager, pass the first check and then fail with
        // IllegalStateException.
        GenericEntity fo = (GenericEntity) fromObject;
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

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetGenericContext()
     */
    public Object pcGetGenericContext() {
        // This query and the ones after it return null or false for an unmanaged instance instead
        // of failing.
        return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcFetchObjectId()
     */
    public Object pcFetchObjectId() {
        return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsDeleted()
     */
    public boolean pcIsDeleted() {
        return this.pcStateManager == null ? false : this.pcStateManager.isDeleted();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsDirty()
     */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        } else {
            // Runs OpenJPA's dirty check on the manager before asking whether it is dirty.
            RedefinitionHelper.dirtyCheck(this.pcStateManager);
            return this.pcStateManager.isDirty();
        }
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsNew()
     */
    public boolean pcIsNew() {
        return this.pcStateManager == null ? false : this.pcStateManager.isNew();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsPersistent()
     */
    public boolean pcIsPersistent() {
        return this.pcStateManager == null ? false : this.pcStateManager.isPersistent();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsTransactional()
     */
    public boolean pcIsTransactional() {
        return this.pcStateManager == null ? false : this.pcStateManager.isTransactional();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcSerializing()
     */
    public boolean pcSerializing() {
        return this.pcStateManager == null ? false : this.pcStateManager.serializing();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcDirty(java.lang.String)
     */
    public void pcDirty(String fieldName) {
        // Ignored when the instance is unmanaged.
        if (this.pcStateManager != null) {
            this.pcStateManager.dirty(fieldName);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetStateManager()
     */
    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetVersion()
     */
    public Object pcGetVersion() {
        // An unmanaged instance reports its raw version field; a managed one asks the manager.
        return this.pcStateManager == null ? this.version : this.pcStateManager.getVersion();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcReplaceStateManager(org.apache.openjpa.enhance.StateManager)
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        // An existing manager decides which manager replaces it, and its return value is stored.
        // Only an unmanaged instance takes sm directly.
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        } else {
            this.pcStateManager = sm;
        }

    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier, java.lang.Object)
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        // Always throws InternalException, as does the overload below, so any caller building an
        // object id from fields this way fails.
        throw new InternalException();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsToObjectId(java.lang.Object)
     */
    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new InternalException();
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer, java.lang.Object)
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm, Object oid) {
        // oid must be a LongId; its id is boxed and handed to the consumer for absolute index 0
        // (entityId), and the field itself is not written.
        fm.storeObjectField(pcInheritedFieldCount + 0, new Long(((LongId) oid).getId()));
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcCopyKeyFieldsFromObjectId(java.lang.Object)
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        // Writes the field directly; pcNewInstance calls this after attaching the manager.
        this.entityId = new Long(((LongId) oid).getId());
    }

    public Class pcGetIDOwningClass() {
        // Names GenericEntity as the class that LongIds built below refer to; HelloEntity
        // overrides this with its own class.
        return genericEntityClass != null ? genericEntityClass : (genericEntityClass = classForName("net.melvotec.hello.model.jpa.model.GenericEntity"));
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewObjectIdInstance(java.lang.Object)
     */
    public Object pcNewObjectIdInstance(Object key) {
        // Any key that is not a String fails the cast with ClassCastException.
        return new LongId(this.pcGetIDOwningClass(), (String) key);
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcNewObjectIdInstance()
     */
    public Object pcNewObjectIdInstance() {
        // Built from the raw entityId field, so the getter and the manager are not involved.
        return new LongId(this.pcGetIDOwningClass(), this.entityId);
    }

    /**
     * Both branches return the raw field; the managed branch first reports absolute index 0 so the
     * manager can act before the read.
     */
    protected static final Long pcGetentityId(GenericEntity instance) {
        if (instance.pcStateManager == null) {
            return instance.entityId;
        } else {
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
            return instance.entityId;
        }
    }

    /**
     * When managed, the field is not assigned here: the manager receives the old and new values,
     * and the field changes only if the manager writes it.
     */
    protected static final void pcSetentityId(GenericEntity instance, Long val) {
        if (instance.pcStateManager == null) {
            instance.entityId = val;
        } else {
            instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.entityId, val, 0);
        }
    }

    private static final Long pcGetversion(GenericEntity instance) {
        if (instance.pcStateManager == null) {
            return instance.version;
        } else {
            instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
            return instance.version;
        }
    }

    /**
     * Unlike pcSetentityId, the unmanaged branch also sets pcVersionInit, so calling setVersion by
     * hand, even with null, later makes pcIsDetached return TRUE.
     */
    private static final void pcSetversion(GenericEntity instance, Long val) {
        if (instance.pcStateManager == null) {
            instance.version = val;
            instance.pcVersionInit = true;
        } else {
            instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.version, val, 0);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcIsDetached()
     */
    public Boolean pcIsDetached() {
        // Gives a three-valued answer. An attached manager decides. Otherwise the result is TRUE
        // for a detached state other than DESERIALIZED or for a known version, and null when it
        // cannot tell. Example: a fresh unmanaged instance returns null, while a deserialized one
        // with version 3 returns TRUE.
        if (this.pcStateManager != null) {
            return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        } else if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        } else if (this.version != null) {
            return Boolean.TRUE;
        } else {
            return this.pcVersionInit ? Boolean.TRUE : null;
        }
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetDetachedState()
     */
    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcSetDetachedState(java.lang.Object)
     */
    public void pcSetDetachedState(Object state) {
        this.pcDetachedState = state;
    }
}
