/* Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: the types its supplier classes name. */
package com.bun.miitmdid.supplier;

/** A device's advertising identifiers. */
public interface InnerIdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    void shutDown();
}
