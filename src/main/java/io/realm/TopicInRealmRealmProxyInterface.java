/*
 * Declares paired getters and setters for a string id, a string label and a float priority.
 */
package io.realm;

public interface TopicInRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$label();
    public void realmSet$label(String value);
    public float realmGet$priority();
    public void realmSet$priority(float value);
}
