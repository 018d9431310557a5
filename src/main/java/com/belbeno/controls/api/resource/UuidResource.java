/*
 * Abstract base that keeps a UUID string; the setter stores any value without checking it.
 */
package com.belbeno.controls.api.resource;

public abstract class UuidResource {

    private String m_uuid;

    public String getUuid() {
        return m_uuid;
    }

    public void setUuid(String uuid) {
        m_uuid = uuid;
    }

}
