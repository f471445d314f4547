/* Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: the types its supplier classes name. */
package com.bun.miitmdid.supplier.g.a;

/** The SDK's identifier holder (no identifiers on this device). */
public class c {
}
