/*
 * Stand-in for the OAID SDK's listener (a device identifier service, not part of this build).
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
