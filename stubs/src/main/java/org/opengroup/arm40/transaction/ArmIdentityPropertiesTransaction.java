// Stand-in for the Open Group ARM 4.0 Java binding (org.opengroup.arm40.transaction), which no
// registry serves: the interfaces and the members this project calls. An ARM 4.0 implementation
// supplies the classes behind them.
package org.opengroup.arm40.transaction;

public interface ArmIdentityPropertiesTransaction extends ArmIdentityProperties {
}
