package org.wso2.am.choreo.extensions.token.handler.utils;

/**
 * Thrown when the user service can't be called.
 */
public class GrpcClientException extends Exception {

    public GrpcClientException(String message) {

        super(message);
    }
}
