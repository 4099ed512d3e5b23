package io.smooch.core.model;

/**
 * The uploaded file as the server describes it. Parsed from and written to JSON.
 */
public class FileInfo {
}
