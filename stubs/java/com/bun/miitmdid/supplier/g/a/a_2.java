/* Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves: the types its supplier classes name. */
package com.bun.miitmdid.supplier.g.a;

/** The SDK's vendor-service connection (no vendor service on this device). */
public class a_2 {
}
