package io.swagger.api;

/**
 * Declared by the API services for a resource that is not there.
 */
public class NotFoundException extends Exception {
    /**
     * Exception is Serializable; a fixed id keeps serialized forms stable.
     */
    private static final long serialVersionUID = 1L;
}
