/*
 * States of the vault screen flow, from loading through pairing, creation and unlock to the open
 * vault.
 */
package app.devices;

public enum VaultState {
    LOADING,
    PAIR,
    CREATE,
    UNLOCK,
    VAULT
}
