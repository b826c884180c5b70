/*
 * Id and name pair with a checked flag that Gson skips, being transient.
 */
package org.brisarex.model;

public class ChoiceItem {
    public String id = "";
    public String name = "";
    public transient boolean checked;
}
