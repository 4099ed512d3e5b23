package io.smooch.core.model;

/**
 * The result of a client upgrade or an auth code login. Parsed from and written to JSON.
 */
public class UpgradeData {
}
