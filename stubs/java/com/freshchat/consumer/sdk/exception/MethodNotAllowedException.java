// Stand-in for the Freshchat SDK's exception (com.freshchat.consumer.sdk.exception), which is not served anywhere here.
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
    public MethodNotAllowedException(String message) {
        super(message);
    }
}
