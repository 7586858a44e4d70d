/*
 * Declares how an object supplies its own JSON text.
 */
package com.valvalio.ecs.mutual.util.json;

public interface JSONString {
    public String toJSONString();
}
