package io.smooch.core.model;

/**
 * The app configuration returned by the config endpoint. Parsed from and written to JSON.
 */
public class AppConfig {
}
