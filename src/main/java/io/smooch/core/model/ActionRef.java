/*
 * Holds an action's id, read through getId, with no setter in this class.
 */
package io.smooch.core.model;

/**
 * A message action, referred to by its id.
 */
public class ActionRef {

    private String id;

    public String getId() {
        return id;
    }
}
