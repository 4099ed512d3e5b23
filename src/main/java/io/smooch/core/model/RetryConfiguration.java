package io.smooch.core.model;

/**
 * How requests are retried, stored per app. Parsed from and written to JSON.
 */
public class RetryConfiguration {
}
