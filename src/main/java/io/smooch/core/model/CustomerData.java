package io.smooch.core.model;

/**
 * The payment customer of an app user. Parsed from and written to JSON.
 */
public class CustomerData {
}
