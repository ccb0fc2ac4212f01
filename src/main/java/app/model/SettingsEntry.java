/*
 * Holds a named setting with an on/off flag in two mutable public fields.
 */
package app.model;

public final class SettingsEntry {

    public String name;
    public boolean enabled;

}
