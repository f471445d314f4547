/* Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: the types its supplier classes name. */
package com.bun.miitmdid.utils;

import com.bun.miitmdid.supplier.InnerIdSupplier;

/** Hears whether the device supports the identifiers, and their supplier. */
public interface SupplierListener {
    void OnSupport(boolean isSupport, InnerIdSupplier supplier);
}
