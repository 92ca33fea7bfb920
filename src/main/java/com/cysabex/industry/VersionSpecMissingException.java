/*
 * Checked exception whose message always reports a missing industry version specification.
 */
package com.cysabex.industry;

public class VersionSpecMissingException extends Exception {
    /** serialVersionUID */
    private static final long serialVersionUID = 2436171333623980646L;
    
    public VersionSpecMissingException() {
        super("Missing Industry version specification.");
    }
}
