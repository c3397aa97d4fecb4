// Stand-in for the Open Group ARM 4.0 Java binding (org.opengroup.arm40.transaction), which no
// registry serves: the interfaces and the members this project calls. An ARM 4.0 implementation
// supplies the classes behind them.
package org.opengroup.arm40.transaction;

public interface ArmTransactionFactory {
    ArmApplicationDefinition newArmApplicationDefinition(String name, ArmIdentityProperties identityProperties,
            ArmID id);
    ArmApplication newArmApplication(ArmApplicationDefinition definition, String group, String instance,
            String[] contextValues);
    ArmIdentityPropertiesTransaction newArmIdentityPropertiesTransaction(String[] identityNames,
            String[] identityValues, String[] contextNames, String uriValue);
    ArmTransactionDefinition newArmTransactionDefinition(ArmApplicationDefinition app, String name,
            ArmIdentityPropertiesTransaction identityProperties, ArmID id);
    ArmTransaction newArmTransaction(ArmApplication app, ArmTransactionDefinition definition);
    ArmCorrelator newArmCorrelator(byte[] corrBytes);
}
