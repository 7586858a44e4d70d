/*
 * Writes JSON into an in-memory StringWriter through the inherited JSONWriter logic.
 */
package com.valvalio.ecs.mutual.util.json;

import java.io.StringWriter;

public class JSONStringer extends JSONWriter {
    public JSONStringer() {
        super(new StringWriter());
    }

    public String toString() {
        // Returns the written text only when the inherited mode is 'd', otherwise null.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
