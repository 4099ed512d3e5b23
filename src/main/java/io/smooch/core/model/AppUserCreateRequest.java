package io.smooch.core.model;

/**
 * The JSON body of a create-user request. Parsed from and written to JSON.
 */
public class AppUserCreateRequest {
}
