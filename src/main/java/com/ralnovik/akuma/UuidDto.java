/*
 * Serializable carrier for the fields of a UUID record, with zero-initialised numeric fields and
 * null strings until they are assigned.
 */
package com.ralnovik.akuma;

import java.io.Serializable;

public class UuidDto implements Serializable {
    /**
     * Fixed so serialized instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = -6068921611998443806L;
    public int id = 0;
    public int status = 0;
    public String key;
    public String udId;
    public String hint;
    public String uuId;
    public String renewDateStr;
    public String message;
    public int code = 0;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("code:").append(this.id).append(",");
        builder.append(this.status);
        builder.append(this.udId);
        builder.append(this.hint);
        builder.append(this.uuId);
        builder.append(this.renewDateStr);
        builder.append(this.message);
        builder.append(this.code);
        return builder.toString();
    }
}
