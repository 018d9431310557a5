package com.belbeno.threat.service;

/**
 * A new version of the product was installed.
 */
public interface IProductChangeEvent extends IEvent {

    @Override
    default Type getType() {
        return Type.PRODUCT_CHANGE;
    }

    String getProductVersion();

    String getNotes();

    /**
     * @return true if the change can move the grades
     */
    boolean impactsGrade();
}
